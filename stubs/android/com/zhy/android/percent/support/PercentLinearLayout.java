// Stand-in for zhy's percent-support-extends PercentLinearLayout (stubs/android): a plain LinearLayout; the percent layout attributes are not read (no layout here uses them).
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
