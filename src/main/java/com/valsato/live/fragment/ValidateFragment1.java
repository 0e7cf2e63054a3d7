/*
 * Introductory validation step with no input: its button reports a forward result to
 * ValidateActivity and the back key reports a backward one, each keyed by this fragment's tag.
 */
package com.valsato.live.fragment;

import android.content.Context;
import android.view.View;

import com.valsato.live.R;
import com.valsato.live.ValidateActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.fragment_validate_1)
public class ValidateFragment1 extends BaseFragment {

    private ValidateActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ValidateActivity) getActivity();
    }

    @Event(R.id.btn_validate_1_next)
    private void toNextFragment(View view) {
        String tag = this.getTag();
        activity.onFragmentResult(tag, true);
    }

    @Override
    public boolean onBackPressed() {
        String tag = this.getTag();
        // Always consumes the back key after handing the result to the activity.
        activity.onFragmentResult(tag, false);
        return true;
    }

}
