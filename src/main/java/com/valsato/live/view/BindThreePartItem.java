/*
 * Builds a row that inflates an icon, a title and a button into a percent-based relative layout.
 * When created with an AttributeSet, it resolves each value from XML with a fallback and writes it
 * into the child views. Later setter calls overwrite those values directly on the views. The
 * button background is a per-instance GradientDrawable, and both the constructor and
 * setButtonBgColor change its fill color.
 */
package com.valsato.live.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsato.live.R;
import com.zhy.android.percent.support.PercentRelativeLayout;

public class BindThreePartItem extends PercentRelativeLayout {
    private ImageView iconView;
    private TextView titleView;
    private Button contentButton;

    /**
     * Rows created from code only inflate the layout, so no attribute defaults are applied: icon
     * visibility, colors and button background stay as the layout defines them.
     */
    public BindThreePartItem(Context context) {
        super(context);
        initView();
    }

    public BindThreePartItem(Context context, AttributeSet attrs) {
        // Passes 0 as defStyleAttr, so values come only from the XML attributes and any style set
        // on the tag.
        this(context, attrs,0);
    }

    public BindThreePartItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView must run before the attributes are read so the child views exist to receive
        // them.
        initView();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BindThreePartItem,defStyleAttr,0);
        Drawable icon = typedArray.getDrawable(R.styleable.BindThreePartItem_item_icon);
        String title = typedArray.getString(R.styleable.BindThreePartItem_item_title);
        String content = typedArray.getString(R.styleable.BindThreePartItem_item_btn_text);
        int titleColor = typedArray.getColor(R.styleable.BindThreePartItem_item_title_color, Color.parseColor("#474747"));
        int contentColor = typedArray.getColor(R.styleable.BindThreePartItem_item_btn_text_color, Color.parseColor("#FFFFFF"));
        int bgColor = typedArray.getColor(R.styleable.BindThreePartItem_item_btn_bg_color,getResources().getColor(R.color.bg_title_color));
        typedArray.recycle();
        // Missing string attributes become empty text rather than null, so both views are always
        // given a value.
        if (title==null) title = "";
        if (content==null) content = "";
        // Without an item_icon attribute the icon is set to GONE, so it takes no space in the row
        // rather than just being invisible.
        if (icon!=null) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(icon);
        } else {
            iconView.setVisibility(GONE);
        }
        titleView.setText(title);
        titleView.setTextColor(titleColor);
        contentButton.setText(content);
        contentButton.setTextColor(contentColor);
        // This background must be a GradientDrawable, or the cast below throws ClassCastException.
        // The cast then fills it with bgColor; mutate() keeps that fill to this item.
        contentButton.setBackground(getResources().getDrawable(R.drawable.bg_bind_btn).mutate());
        ((GradientDrawable) contentButton.getBackground()).setColor(bgColor);
    }


    private void initView() {
        // Inflating with this as the root attaches the layout's views as children and returns
        // this, so the lookups below search those children.
        View view = View.inflate(getContext(), R.layout.item_bind_three_part_account,this);
        iconView = view.findViewById(R.id.iv_bind_three_part_icon);
        titleView = view.findViewById(R.id.tv_bind_three_part_title);
        contentButton = view.findViewById(R.id.tv_bind_three_part_content);
    }

    /**
     * No setIcon overload changes visibility, so an icon hidden because item_icon was absent stays
     * hidden.
     */
    public void setIcon(int res) {
        iconView.setImageResource(res);
    }

    public void setIcon(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setButtonTitle(String content) {
        contentButton.setText(content);
    }

    public void setButtonTitleColor(int color) {
        contentButton.setTextColor(color);
    }

    /**
     * Relies on the button background being a GradientDrawable, as the attribute constructor sets
     * it; because that drawable was mutated, the new fill affects only this row.
     */
    public void setButtonBgColor(int color) {
        ((GradientDrawable) contentButton.getBackground()).setColor(color);
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        contentButton.setOnClickListener(listener);
    }
}
