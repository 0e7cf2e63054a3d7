/*
 * Passes a BaseFragment to the listener through its single callback.
 */
package com.valsato.live.listener;

import com.valsato.live.fragment.BaseFragment;

public interface FragmentListener {
    void onFragment(BaseFragment fragment);
}
