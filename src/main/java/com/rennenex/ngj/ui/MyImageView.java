/*
 * An ImageView that shows a remote image scaled to its width. It looks in a memory cache first,
 * then in a file cache, and otherwise asks the data service to download the image. The answer
 * comes back as a Message through MyImageViewHandler to procImgLoaderResp. mImgSeqid ties the view
 * to its latest request, so answers to older requests are ignored once the view has been given
 * another URL.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.service.CmdDataService;
import com.rennenex.sdk.dataservice.msg.MsgImgNetdata;
import com.rennenex.sdk.dataservice.msg.MsgImgNetdataResp;
import com.rennenex.sdk.utils.CommonUtils;
import com.rennenex.sdk.utils.ImgCacheManage;
import com.rennenex.sdk.utils.ImgUtils;

import java.lang.ref.WeakReference;

public class MyImageView extends ImageView {
	/**
	 * Sequence id of the outstanding request, or -1 when the image came from a cache.
	 */
	private long mImgSeqid = -1;
	private boolean mImgLoading = false;
	private String mImgUrl;// 图片Url地址
	private MyImageViewHandler mMsgHandler;
	private ImgCacheManage mImgCacheManage;

	/**
	 * Target width in dp set through setImgViewWidth; 0 means the view's laid-out pixel width is
	 * used.
	 */
	private int mImgViewWidth = 0;
	/**
	 * Width-to-height ratio the view should show; 0 keeps the image's own ratio.
	 */
	private double mImgViewRatio = 0.0;
	private int myPartid = 0;

	public void setMyPartid(int _partId) {
		myPartid = _partId;
	}

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public String getImgUrl() {
		return mImgUrl;
	}

	public boolean getImgLoading() {
		return mImgLoading;
	}

	public void procImgLoader(CmdDataService.CmdDataBinder _cmdDataServiceBinder, ImgLoader _imgLoader, ImgCacheManage _imgCacheManage, String _imageUrl, double _imgViewRatio) {
		// Does nothing unless the binder and the loader are present and the URL is not empty.
		if (_cmdDataServiceBinder != null && _imgLoader != null) {
			if (!TextUtils.isEmpty(_imageUrl)) {
				if (mMsgHandler == null) {
					mMsgHandler = new MyImageViewHandler(this);
				}

				Message msg;
				mImgCacheManage = _imgCacheManage;
				mImgUrl = _imageUrl;
				mImgViewRatio = _imgViewRatio;

				Drawable drawable = null;
				int iImgWidth = 0;
				// The width is also part of the cache key. A set dp width is converted to pixels,
				// and a laid-out width is already in pixels. Before layout with no set width it
				// stays 0, which makes zoomImage decode the file at its own size.
				if (mImgViewWidth > 0) {
					iImgWidth = mImgViewWidth;
				} else if (getWidth() > 0) {
					iImgWidth = getWidth();
				}
				int pxWdith = 0;
				if (iImgWidth > 0) {
					pxWdith = mImgViewWidth > 0 ? CommonUtils.dip2px(getContext(), iImgWidth) : iImgWidth;
				}

				if (mImgCacheManage != null) {
					drawable = mImgCacheManage.getImageCache(_imageUrl, pxWdith);
					if (drawable == null) {
						// A file cache hit is decoded and copied into the memory cache, so the
						// next call for the same URL and width skips decoding.
						String filepath = mImgCacheManage.getImageFileCache(_imageUrl, pxWdith);
						if (filepath != null) {
							drawable = zoomImage(filepath, pxWdith);

							if (drawable != null) {
								mImgCacheManage.putImageCache(_imageUrl, pxWdith, drawable);
							}
						}
					}
				}

				if (drawable != null) {
					setImageDrawable(drawable);
					mImgSeqid = -1;
					mImgLoading = false;
				} else {
					mImgLoading = true;
					msg = _imgLoader.makeRequestMessage(mMsgHandler, 0, 0, _imageUrl, myPartid, true, -1, -1, true, false);
					// The id is kept so that procImgLoaderResp can tell this request's answer
					// apart from answers to earlier ones.
					mImgSeqid = ((MsgImgNetdata) (msg.obj)).seqid;
					_cmdDataServiceBinder.sendImgRequest(msg);
				}
			}
		}
	}

	private boolean procImgLoaderResp(MsgImgNetdataResp _msgImgNetdataResp) {
		int iImgWidth;
		// An answer whose seqid differs leaves the view and mImgLoading unchanged.
		if (mImgSeqid == _msgImgNetdataResp.seqid) {
			if (_msgImgNetdataResp.error == 0) {
				Drawable drawable = null;

				// Recomputed because the view may have been laid out since the request was sent.
				iImgWidth = 0;
				if (mImgViewWidth > 0) {
					iImgWidth = mImgViewWidth;
				} else if (getWidth() > 0) {
					iImgWidth = getWidth();
				}
				int pxWdith = 0;
				if (iImgWidth > 0) {
					pxWdith = mImgViewWidth > 0 ? CommonUtils.dip2px(getContext(), iImgWidth) : iImgWidth;
				}

				if (mImgCacheManage != null) {
					// Checks memory again, since the same URL at this width may have been decoded
					// while the download was pending.
					drawable = mImgCacheManage.getImageCache(_msgImgNetdataResp.dataurl, pxWdith);
				}
				if (drawable == null) {
					drawable = zoomImage(_msgImgNetdataResp.cachefilename, pxWdith);

					if (drawable != null) {
						if (mImgCacheManage != null) {
							mImgCacheManage.putImageCache(_msgImgNetdataResp.dataurl, pxWdith, drawable);
							mImgCacheManage.putImageFileCache(_msgImgNetdataResp.dataurl, pxWdith, _msgImgNetdataResp.cachefilename);
						}
					}
				}

				if (drawable != null) {
					setImageDrawable(drawable);
				}
			}

			// Cleared for a matching answer even when error is nonzero; in that case the current
			// drawable is kept.
			mImgLoading = false;
		}

		return true;
	}

	public void setImgViewWidth(int _imgViewWidth) {
		mImgViewWidth = _imgViewWidth;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

	private void OnMessageHandler(Message _msg) {
		switch (_msg.what) {
		case 32769:
			MsgImgNetdataResp msgImgNetdataResp = (MsgImgNetdataResp) (_msg.obj);
			procImgLoaderResp(msgImgNetdataResp);
			break;
		}
	}

	/**
	 * Static, and holds the view only through a WeakReference, so queued answers do not keep a
	 * discarded view reachable. Once the view has been collected, messages are dropped.
	 */
	static class MyImageViewHandler extends Handler {
		WeakReference<MyImageView> mActivity;

		public MyImageViewHandler(MyImageView activity) {
			mActivity = new WeakReference<MyImageView>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity != null && mActivity.get() != null) {
				mActivity.get().OnMessageHandler(msg);
			}
		}

	}

	/**
	 * Returns null when nothing could be decoded. With a positive width, the height follows the
	 * image's ratio: width 480 and ratio 1.5 give floor(480/1.5) = 320. If a view ratio is set and
	 * differs from the image's ratio by more than 0.0001, the height comes from the view ratio
	 * instead (2.0 gives 240) and the cutting variant is used. Each ImgUtils call is retried with
	 * argument 2 when argument 0 returns null.
	 */
	private Drawable zoomImage(String _filepath, int _pxWdith) {
		Drawable drawable = null;
		double ratio;
		if (_pxWdith > 0) {
			ratio = ImgUtils.getImageWidthHeightRatio(_filepath);
			int pxWdith = _pxWdith;
			int pxHeight = (int) Math.floor(pxWdith / ratio);
			Bitmap bmp = null;
			if (mImgViewRatio > 0 && (mImgViewRatio - ratio > 0.0001 || mImgViewRatio - ratio < -0.0001)) {
				pxHeight = (int) Math.floor(pxWdith / mImgViewRatio);
				bmp = ImgUtils.cut2zoomFileOnlyHeight(_filepath, 0, pxWdith, pxHeight, 0);
				if (bmp == null) {
					bmp = ImgUtils.cut2zoomFileOnlyHeight(_filepath, 2, pxWdith, pxHeight, 0);
				}
			} else {
				bmp = ImgUtils.zoomFileOnlyHeight(_filepath, 0, pxWdith, pxHeight);
				if (bmp == null) {
					bmp = ImgUtils.zoomFileOnlyHeight(_filepath, 2, pxWdith, pxHeight);
				}
			}
			if (bmp != null) {
				drawable = new BitmapDrawable(bmp);
			}
		} else {
			drawable = ImgUtils.File2Drawable(_filepath, 0);
			if (drawable == null) {
				drawable = ImgUtils.File2Drawable(_filepath, 2);
			}
		}

		return drawable;
	}
}
