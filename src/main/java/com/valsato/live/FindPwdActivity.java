/*
 * Runs a three-step password-recovery flow in one container. onCreate adds the first step under
 * tag "fm1". goToStep moves forward or back by hiding whichever step is visible and showing the
 * target, adding it the first time it is used. Going back from the first step or forward from the
 * third finishes the activity. The steps share data through the public findPwdData field and
 * report themselves through onFragment, so back presses can go to the current step first.
 */
package com.valsato.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valsato.live.listener.FragmentListener;
import com.valsato.live.bean.FindPwdData;
import com.valsato.live.fragment.BaseFragment;
import com.valsato.live.fragment.FindPwdFragment1;
import com.valsato.live.fragment.FindPwdFragment2;
import com.valsato.live.fragment.FindPwdFragment3;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_find_pass)
public class FindPwdActivity extends BaseActivity implements FragmentListener{
    private FindPwdFragment1 step1Fragment;
    private FindPwdFragment2 step2Fragment;
    private FindPwdFragment3 step3Fragment;

    private FragmentManager fragmentManager;
    /**
     * Set by onFragment. It is null until a fragment reports itself, and until then back presses
     * go straight to the activity.
     */
    private BaseFragment currentFragment;

    //全局寄存本过程数据
    public FindPwdData findPwdData = new FindPwdData();

    @Override
    protected void enableReceiver() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        step1Fragment = new FindPwdFragment1();
        step2Fragment = new FindPwdFragment2();
        step3Fragment = new FindPwdFragment3();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_find_pwd_fragment, step1Fragment, "fm1");
        transaction.commit();
    }

    private void switchStep(String step, boolean next) {
        // Example: goToStep("fm2", false) shows step 1 again. A tag that matches no case does
        // nothing.
        switch (step) {
            case "fm1":
                if (next) {
                    showFragment(step2Fragment, "fm2");
                } else {
                    this.finish();
                }
                break;
            case "fm2":
                if (next) {
                    showFragment(step3Fragment, "fm3");
                } else {
                    showFragment(step1Fragment, "fm1");
                }
                break;
            case "fm3":
                if (next) {
                    this.finish();
                } else {
                    showFragment(step2Fragment, "fm2");
                }
                break;
        }
    }
    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        // A fragment that is already added is only shown again, which keeps its state. It is not
        // added a second time, because the manager rejects a fragment that is already added.
        if (fragment.isAdded()) {
            transaction.show(fragment);
            transaction.commit();
        } else {
            transaction.add(R.id.fl_find_pwd_fragment, fragment, tag);
            transaction.show(fragment);
            transaction.commit();
        }
    }

    private void hideFragments(FragmentTransaction transaction) {
        // Only visible fragments are hidden, so fragments never added are left alone.
        if (step1Fragment.isVisible()) {
            transaction.hide(step1Fragment);
        }
        if (step2Fragment.isVisible()) {
            transaction.hide(step2Fragment);
        }
        if (step3Fragment.isVisible()) {
            transaction.hide(step3Fragment);
        }
    }

    @Override
    public void onFragment(BaseFragment fragment) {
        currentFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets the first chance; if its onBackPressed returns true, the press
        // is consumed.
        if (currentFragment == null || !currentFragment.onBackPressed()) {
            //调用Activity本身
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                //退回上一步
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Public entry point for the step fragments. step is the caller's own tag and next picks the
     * direction.
     */
    public void goToStep(String step, boolean next) {
        switchStep(step, next);
    }
}
