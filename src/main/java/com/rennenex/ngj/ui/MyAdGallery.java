/*
 * A compound view that inflates its layout and, once initMyAdGallery receives a non-empty ad list
 * and its loader collaborators, fills a Gallery with one image per ad. It rebuilds an
 * indicator-dot row whenever the selection changes. Images are sized from the screen width and
 * fetched through MyImageView.procImgLoader using the supplied binder, loader and cache. Item taps
 * are forwarded by index to the MyAdGalleryListener.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_adinfo;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.service.CmdDataService;
import com.rennenex.sdk.utils.ImgCacheManage;
import com.rennenex.sdk.utils.MyLoger;

import java.util.ArrayList;

public class MyAdGallery extends LinearLayout {
	private Context mContext;
	private static String tag = MyAdGallery.class.getSimpleName();
	
	private ArrayList<CmdRespMetadata_adinfo> arrAdInfoList;
	private int intWidth;
	/**
	 * Set only after a successful setup. Once true, later initMyAdGallery calls are ignored, so
	 * the ad list cannot be replaced.
	 */
	private boolean isShowed;
	
	private MyAdGalleryListener myListener;
	private CmdDataService.CmdDataBinder mCmdDataServiceBinder;
	private ImgCacheManage mImgCacheManage;
	private ImgLoader mImgLoader;
	

    private RelativeLayout layTitleCommGallery;
    private Gallery myCommGallery;
    
    public MyAdGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        
        arrAdInfoList = new ArrayList<CmdRespMetadata_adinfo>();
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.comm_gallery_view, this);
    }
    
	public void setOnMyAdGalleryListener(MyAdGalleryListener _lisetener)
	{
		myListener = _lisetener;
	}


    public void initMyAdGallery(ArrayList<CmdRespMetadata_adinfo> _arrAdInfoList,
    		CmdDataService.CmdDataBinder _mCmdDataServiceBinder,
    		ImgCacheManage _mImgCacheManage,
    		ImgLoader _mImgLoader)
    {
    	if(!isShowed)
    	{
    		mCmdDataServiceBinder = _mCmdDataServiceBinder;
    		mImgCacheManage = _mImgCacheManage;
    		mImgLoader = _mImgLoader;

    		WindowManager   wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE); 
    		// Screen width in pixels, used as each image's width; the image height is half of it.
    		intWidth = wm.getDefaultDisplay().getWidth(); 
    		
    		this.arrAdInfoList = _arrAdInfoList;
    		
    		// A null or empty list returns before isShowed is set, so a later call with data can
    		// still build the gallery. The collaborators and width are already stored by this
    		// point.
    		if(arrAdInfoList==null || arrAdInfoList.size()==0)
    			return;
    		
    		myCommGallery = (Gallery) findViewById(R.id.myCommGallery);
    		layTitleCommGallery = (RelativeLayout) findViewById(R.id.layTitleCommGallery);

    		initMyGallery();
    		
    		isShowed = true;
    	}
    }
    
    
    private void initMyGallery() { 
      
        myCommGallery.setSpacing(0);
        myCommGallery.setUnselectedAlpha(0.8f);
          
        myCommGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		MyLoger.v(tag, "onItemClick >>position = " + position);
        		
        		// Called without a null check, so the listener must be registered before the
        		// gallery can be tapped.
        		myListener.onMyGalleryPicClicked(position);        		
        	}
		});
        
        myCommGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        	  // Swiping moves the highlighted dot to the newly selected position.
        	  showInfoLayForGallery(position);
          }
          public void onNothingSelected(AdapterView<?> parent) { }
        });
          
        BaseAdapter adapter = new BaseAdapter(){

        	public int getCount() {
        		return arrAdInfoList.size();
        	}
        	public Object getItem(int position) {
        		// The item is just its index; getView reads the ad directly from the list.
        		return position;  
        	}     
        	public long getItemId(int position) {
        		return position; 
        	}            
        	public View getView(int position, View convertView, ViewGroup parent) {            
        		CmdRespMetadata_adinfo getAdInfo = arrAdInfoList.get(position);

        		// A new view is built on every call and convertView is not reused. Each image
        		// shows the placeholder first, then procImgLoader is handed the ad's URL.
        		MyImageView myImageView = new MyImageView(mContext);
        		myImageView.setMyPartid(1);

        		myImageView.setImageResource(R.drawable.default_img_720_360);
        		myImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        		// On a 720 px wide screen this gives 720 × 360 px items.
        		myImageView.setLayoutParams(new Gallery.LayoutParams(intWidth, intWidth/2));

        		myImageView.procImgLoader(mCmdDataServiceBinder, mImgLoader, mImgCacheManage, getAdInfo.imgurl, 2.0);

        		return myImageView;            
        	}                    
        };
        
        myCommGallery.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
        // Highlights the first dot straight away, so the dots appear without waiting for a
        // selection callback.
        showInfoLayForGallery(0);
    }
	
	// Rebuilds the page indicator dots, highlighting the current index
	private void showInfoLayForGallery(final int _currentIndex) {
		// Clears the previous dot row so repeated selections do not stack rows on top of each
		// other.
		if(layTitleCommGallery.getChildCount()>0)
    	{
    		layTitleCommGallery.removeAllViews();
    	}
		
		// A single ad gets no dots, only the cleared area.
		if(arrAdInfoList!=null && arrAdInfoList.size()>1)
    	{
    		final LinearLayout layDotsCommGallery = new LinearLayout(mContext);
    		layDotsCommGallery.setId(8808);
    		RelativeLayout.LayoutParams lp_lay = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    		lp_lay.rightMargin = getResources().getDimensionPixelSize(R.dimen.my_margin_15);
    		lp_lay.addRule(RelativeLayout.CENTER_IN_PARENT);
    		// Re-applies the right margin set above and adds a bottom margin; the left and top
    		// margins stay zero.
    		lp_lay.setMargins(0, 0, lp_lay.rightMargin, getResources().getDimensionPixelSize(R.dimen.my_margin_25));
    		layDotsCommGallery.setLayoutParams(lp_lay);
    		layDotsCommGallery.setOrientation(LinearLayout.HORIZONTAL);
    		layTitleCommGallery.addView(layDotsCommGallery);
    		
    		for(int i=0; i<arrAdInfoList.size(); i++)
    		{
    			final ImageView img = new ImageView(mContext);
        		LinearLayout.LayoutParams lp_img = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        		
    			// Every dot but the last gets a right gap. With 3 ads and index 1 selected, dots 0
    			// and 1 are spaced, and only dot 1 uses the highlighted drawable.
    			if(i!=arrAdInfoList.size()-1)
    			{
    				lp_img.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.my_margin_18);
    			}
    			img.setLayoutParams(lp_img);
    			
    			if(_currentIndex==i)
    			{
    				img.setImageResource(R.drawable.icon_ym_jd);
				}
    			else
    			{
    				img.setImageResource(R.drawable.icon_ym);
				}
    			
    			layDotsCommGallery.addView(img);
    		}
    	}
	     
	}
	
    
    /**
     * Receives the adapter position of a tapped ad image.
     */
    public interface MyAdGalleryListener
	{
		void onMyGalleryPicClicked(int currentIndex);
	}

}
