/*
 * Runs a three-step verification flow inside one container. Each step reports back through
 * onFragmentResult with its tag and whether to move forward. All three fragments are created once
 * and then hidden or shown rather than replaced, so they stay in memory between switches. Back
 * presses go first to the fragment most recently registered through onFragment.
 */
package com.valsato.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valsato.live.account.ToastUtil;
import com.valsato.live.fragment.BaseFragment;
import com.valsato.live.fragment.ValidateFragment1;
import com.valsato.live.fragment.ValidateFragment2;
import com.valsato.live.fragment.ValidateFragment3;
import com.valsato.live.listener.FragmentListener;

import org.xutils.view.annotation.ContentView;

/**
 * 认证Activity
 */
@ContentView(R.layout.activity_validate)
public class ValidateActivity extends BaseActivity implements FragmentListener {


    /**
     * 实名认证Fragment
     */
    private ValidateFragment1 fragment1;

    /**
     * The second step, shown once step one reports success.
     */
    private ValidateFragment2 fragment2;

    private ValidateFragment3 fragment3;

    /**
     * 当前展示的Fragment
     */
    private BaseFragment currentFragment;

    /**
     * Fragment管理器
     */
    private FragmentManager fragmentManager;

    /**
     * Left empty, unlike the other activities, so this screen never sets receiverEnabled.
     */
    @Override
    protected void enableReceiver() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment1 = new ValidateFragment1();
        fragment2 = new ValidateFragment2();
        fragment3 = new ValidateFragment3();

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The first step is added without addToBackStack; none of the transactions here use the
        // back stack.
        transaction.add(R.id.fl_validate_fragment, fragment1, "fm1");
        transaction.commit();
    }

    /**
     * 根据Tag特征进行分发
     * @param tag
     * @param next
     */
    private void dispatchFragmentResult(String tag, boolean next) {
        // "fm1" moves forward only with next; otherwise it shows "请先完成实名认证!" (finish real-name
        // verification first). "fm2" can go forward or back. "fm3" closes the activity whatever
        // next is. Unknown tags are ignored.
        switch (tag) {
            case "fm1":
                if (next) {
                    showFragment(fragment2, "fm2");
                }
                else {
                    ToastUtil.showToast("请先完成实名认证!");
                }
                break;
            case "fm2":
                if (next) {
                    showFragment(fragment3, "fm3");
                }
                else {
                    showFragment(fragment1, "fm1");
                }
                break;
            case "fm3":
                finish();
                break;
        }
    }

    /**
     * 添加或切换fragment
     * @param fragment
     * @param tag
     */
    private void showFragment(Fragment fragment, String tag) {
        // Hides the current step and shows the target in a single transaction, so only one step is
        // visible.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);

        // The isAdded check stops the same fragment from being added twice, which FragmentManager
        // rejects with an exception.
        if (fragment.isAdded()) {
            transaction.show(fragment);
            transaction.commit();
        }
        else {
            transaction.add(R.id.fl_validate_fragment, fragment, tag);
            transaction.show(fragment);
            transaction.commit();
        }
    }

    /**
     * 隐藏所有Fragment
     * @param transaction
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        // Only visible fragments are hidden. A fragment that has not been added yet is not
        // visible, so it is skipped.
        if (fragment1.isVisible()) {
            transaction.hide(fragment1);
        }
        if (fragment2.isVisible()) {
            transaction.hide(fragment2);
        }
        if (fragment3.isVisible()) {
            transaction.hide(fragment3);
        }
    }

    /**
     * Steps call this to become the target of the back press.
     */
    @Override
    public void onFragment(BaseFragment fragment) {
        this.currentFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        // If the current fragment returns true, the back press stops there. Otherwise the activity
        // pops its back stack, or closes when the stack is empty.
        if (currentFragment == null || !currentFragment.onBackPressed()) {
            // 如果fragment栈中还有fragment，则弹出栈
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // 如果fragmentManager栈中管理的fragment的数量为0
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Steps report their result here; the work is done by dispatchFragmentResult.
     */
    public void onFragmentResult(String tag, boolean next) {
        dispatchFragmentResult(tag, next);
    }


}
