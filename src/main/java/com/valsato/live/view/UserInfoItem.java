/*
 * Builds a two-line row, a title and a content text, inflated into a percent-based relative
 * layout. The attribute constructor reads text and colors from XML and writes them into the views,
 * and the setters change the views directly afterwards.
 */
package com.valsato.live.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valsato.live.R;
import com.zhy.android.percent.support.PercentRelativeLayout;

public class UserInfoItem extends PercentRelativeLayout {
    private TextView titleView;
    private TextView contentView;

    /**
     * Created from code, the row keeps only the layout's own text and colors; no attribute values
     * or defaults are applied.
     */
    public UserInfoItem(Context context) {
        super(context);
        initView();
    }

    public UserInfoItem(Context context, AttributeSet attrs) {
        // Passes 0 as defStyleAttr, so values come only from the XML attributes and any style set
        // on the tag.
        this(context, attrs,0);
    }

    public UserInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        // If a color is absent, the title uses #474747 and the content uses #999999.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserInfoItem,defStyleAttr,0);
        String title = typedArray.getString(R.styleable.UserInfoItem_item_title);
        String content = typedArray.getString(R.styleable.UserInfoItem_item_content);
        int titleColor = typedArray.getColor(R.styleable.UserInfoItem_item_title_color, Color.parseColor("#474747"));
        int contentColor = typedArray.getColor(R.styleable.UserInfoItem_item_content_color, Color.parseColor("#999999"));
        typedArray.recycle();
        // Missing strings become empty text, so both views are always given a value, never null.
        if (title==null) title = "";
        if (content==null) content = "";
        titleView.setText(title);
        titleView.setTextColor(titleColor);
        contentView.setText(content);
        contentView.setTextColor(contentColor);
    }

    private void initView() {
        // Inflating with this as the root attaches the row's views as children, so the lookups
        // below search them.
        View parent = View.inflate(getContext(),R.layout.item_user_info, this);
        titleView = parent.findViewById(R.id.tv_user_info_title);
        contentView = parent.findViewById(R.id.tv_user_info_content);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setContentColor(int color) {
        contentView.setTextColor(color);
    }
}
