/*
 * Builds a message dialog whose setters only store values in fields; nothing reaches the views
 * until updateViews runs. The first show() creates the dialog, which binds views and calls
 * updateViews from onCreate. show() then calls updateViews again, so values set between shows
 * appear on the next show. updateViews switches between a two-button row and a single button,
 * applies an optional border to the root background, and copies texts, gravity and listeners into
 * the views.
 */
package com.valsato.live.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsato.live.R;

public class MessageDialog extends Dialog {
    private LinearLayout rootLayout;
    private LinearLayout titleBar;
    private TextView titleView;
    private TextView messageView;
    private LinearLayout doubleButtonLayout;
    private Button positiveButton;
    private Button negativeButton;
    private Button singleButton;

    /**
     * A width of zero or less means no border; -1 keeps it off until setStroke2 gives a positive
     * width.
     */
    private int strokeWidth = -1;
    private int strokeColor = Color.TRANSPARENT;
    /**
     * True shows the positive and negative buttons; false shows only the single button.
     */
    private boolean doubleMode = true;
    private boolean titleBarHidden = false;
    private String title = "";
    private String message = "";
    private String positiveText = "";
    private String negativeText = "";
    private String singleText="";
    private int gravity = Gravity.CENTER;
    private View.OnClickListener positiveListener = null;
    private View.OnClickListener negativeListener = null;
    private View.OnClickListener singleListener = null;

    public MessageDialog(Context context) {
        super(context, R.style.NormalDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_normal);
        bindViews();
        updateViews();
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.normal_dialog_root);
        titleBar = findViewById(R.id.tv_normal_dialog_titlebar);
        titleView = findViewById(R.id.tv_normal_dialog_title);
        messageView = findViewById(R.id.tv_normal_dialog_msg);
        doubleButtonLayout = findViewById(R.id.btn_normal_dialog_double);
        positiveButton = findViewById(R.id.btn_normal_dialog_btn1);
        negativeButton = findViewById(R.id.btn_normal_dialog_btn2);
        singleButton = findViewById(R.id.btn_normal_dialog_single);
    }

    private void updateViews() {
        if (doubleMode) {
            doubleButtonLayout.setVisibility(View.VISIBLE);
            singleButton.setVisibility(View.GONE);
        } else {
            doubleButtonLayout.setVisibility(View.GONE);
            singleButton.setVisibility(View.VISIBLE);
        }
        // For example, setStroke2(2, Color.WHITE) draws a 2px #e0e0e0 border, and that replacement
        // is stored back into strokeColor so it holds on later updates. The root background must
        // be a GradientDrawable for the casts in both branches.
        if (strokeWidth > 0) {
            if (strokeColor==Color.WHITE) strokeColor=Color.parseColor("#e0e0e0");
            ((GradientDrawable) rootLayout.getBackground()).setStroke(strokeWidth,strokeColor);
        } else {
            ((GradientDrawable) rootLayout.getBackground()).setStroke(0, 0);
        }
        titleView.setText(title);
        messageView.setText(message);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
        singleButton.setText(singleText);
        messageView.setGravity(gravity);
        // Lets a message taller than the view scroll inside it.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Null listeners are skipped, so setting a listener field to null leaves the listener
        // attached on an earlier show in place.
        if (positiveListener != null) positiveButton.setOnClickListener(positiveListener);
        if (negativeListener != null) negativeButton.setOnClickListener(negativeListener);
        if (singleListener != null) singleButton.setOnClickListener(singleListener);
        if (titleBarHidden) titleBar.setVisibility(View.GONE);else titleBar.setVisibility(View.VISIBLE);
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public MessageDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }


    public MessageDialog setPositiveListener(View.OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public MessageDialog setNegativeListener(View.OnClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    public MessageDialog setTitleBarHidden(boolean hidden) {
        this.titleBarHidden = hidden;
        return this;
    }

    public MessageDialog setStroke2(int width, int color) {
        this.strokeWidth = width;
        this.strokeColor = color;
        return this;
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public void show() {
        super.show();
        // Must run after super.show(): on the first call, that is what triggers onCreate and binds
        // the views updateViews writes to; calling it earlier would hit null views.
        updateViews();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
