/*
 * Shows a list of saved addresses. Each row takes a CmdRespMetadata_addrinfo from its map under
 * "addrinfo" and shows its note as the title and addr as the description, beside a fixed icon. Row
 * views are looked up once and kept in a ViewHolder tag for reuse. The list is held by reference
 * and read on every getView call.
 */
package com.rennenex.ngj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_addrinfo;

import java.util.ArrayList;
import java.util.HashMap;

public class MyListAdapter_UserAddr extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private ArrayList<HashMap<String, Object>> mListItem;

    public MyListAdapter_UserAddr(Context _context, ArrayList<HashMap<String, Object>> _listItem) {
        mLayoutInflater = LayoutInflater.from(_context);
        mListItem = _listItem;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mListItem == null ? 0 : mListItem.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, because rows are bound straight from mListItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ViewHolder holder;
        if (converView == null) {
            holder = new ViewHolder();
            converView = mLayoutInflater.inflate(R.layout._list_item_user_addr, null);
            holder.topDivLineForTopRow = converView.findViewById(R.id.topDivLineForTopRow);
            holder.bottomEmptyViewForTopRow = converView.findViewById(R.id.bottomEmptyViewForTopRow);
            holder.listIcon = (ImageView) converView.findViewById(R.id.listIcon);
            holder.listAddrName = (TextView) converView.findViewById(R.id.listAddrName);
            holder.listAddrDiscript = (TextView) converView.findViewById(R.id.listAddrDiscript);
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }

        // Both top-row spacer views are hidden on every row, whether new or recycled.
        holder.topDivLineForTopRow.setVisibility(View.GONE);
        holder.bottomEmptyViewForTopRow.setVisibility(View.GONE);

        // The icon is set on every call, so every row shows the same image.
        holder.listIcon.setImageResource(R.drawable.icon_list_cydz_1);
        // Binding is skipped when the position is beyond the list or no addrinfo is stored. The
        // cast throws if the value is of another type.
        if (mListItem != null && mListItem.size() > position) {
            CmdRespMetadata_addrinfo addrinfo = (CmdRespMetadata_addrinfo) mListItem.get(position).get("addrinfo");
            if (addrinfo != null) {
                // Text is set even when note or addr is null, and a TextView shows null as empty.
                holder.listAddrName.setText(addrinfo.note);
                holder.listAddrDiscript.setText(addrinfo.addr);
            }
        }

        return converView;
    }

    private static class ViewHolder {
        private View topDivLineForTopRow;
        private View bottomEmptyViewForTopRow;
        private ImageView listIcon;
        private TextView listAddrName;
        private TextView listAddrDiscript;
    }
}
