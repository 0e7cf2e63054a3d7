/*
 * Backs a suggestion dropdown in which each row shows a SuggestItem's name and, when present, its
 * address. The Filterable contract is met with a filter that changes nothing, so the rows shown
 * are whatever the caller puts in the shared list, and changes reach the view through
 * notifyDataSetChanged.
 */
package com.valsato.live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valsato.live.R;
import com.valsato.live.bean.SuggestItem;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SuggestAdapter extends BaseAdapter implements Filterable {

    private List<SuggestItem> items;

    private Filter filter;

    private LayoutInflater inflater;

    public SuggestAdapter(Context context, List<SuggestItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the name rather than the SuggestItem, so code that turns a selected item into text
     * through toString, as the default Filter does, gets the name.
     */
    @Override
    public Object getItem(int position) {
        return items.get(position).getName();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new SuggestViewHolder();
            view = inflater.inflate(R.layout.item_suggest, parent, false);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (SuggestViewHolder) convertView.getTag();
            view = convertView;
        }

        SuggestItem item = items.get(position);
        holder.nameView.setText(item.getName());
        // Visibility is set in both branches because a recycled row may have been hidden by an
        // earlier item with no address.
        if (TextUtils.isEmpty(item.getAddress())) {
            holder.addressView.setVisibility(View.GONE);
        } else {
            holder.addressView.setVisibility(View.VISIBLE);
            holder.addressView.setText(item.getAddress());
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        // Created on the first request, with the same instance returned afterwards.
        if (filter == null) {
            // Filtering is a no-op; suggestions are supplied externally
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    return null;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                }
            };
        }

        return filter;
    }


    private class SuggestViewHolder {

        @ViewInject(R.id.tv_suggest_item_name)
        private TextView nameView;

        @ViewInject(R.id.tv_suggest_item_address)
        private TextView addressView;
    }
}
