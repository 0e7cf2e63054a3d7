/*
 * Fills a list of friend rows, each showing an avatar loaded by xUtils and a name, from a
 * caller-owned List of FriendItem. Rows are recycled through a view holder whose fields xUtils
 * injects by view id, and one ImageOptions built in the constructor is shared by every row.
 */
package com.valsato.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsato.live.R;
import com.valsato.live.bean.FriendItem;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FriendAdapter extends BaseAdapter {

    private List<FriendItem> friends;

    private ImageOptions imageOptions;

    private LayoutInflater inflater;

    public FriendAdapter(Context context, List<FriendItem> friends) {
        // Avatars are decoded at 32dp square with a 32dp corner radius; the default avatar shows
        // both while loading and when the load fails, and decoded images stay in the memory cache
        // across scrolling.
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(32), DensityUtil.dip2px(32))
                .setRadius(DensityUtil.dip2px(32))
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.friend_avater_default)
                .setFailureDrawableId(R.mipmap.friend_avater_default)
                .setUseMemCache(true)
                .setIgnoreGif(false)
                .build();

        // The list is kept by reference, so changes the caller makes reach the view only after
        // notifyDataSetChanged.
        this.friends = friends;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        FriendViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_friend, parent, false);
            holder = new FriendViewHolder();
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (FriendViewHolder) view.getTag();
        }

        x.image().bind(holder.avatarView, friends.get(position).getFriendAvatar(), imageOptions);
        holder.nameView.setText(friends.get(position).getFriendName());
        // Reset on every bind so a recycled row never keeps an earlier friend's name for screen
        // readers.
        view.setContentDescription("亲友：" + friends.get(position).getFriendName());
        return view;
    }

    private class FriendViewHolder {

        @ViewInject(R.id.iv_friend_icon)
        private ImageView avatarView;

        @ViewInject(R.id.tv_friend_name)
        private TextView nameView;
    }
}
