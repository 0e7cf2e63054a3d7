/*
 * Base for every fragment here. It binds the layout, the annotated views and the click handlers
 * through xUtils injection, and it reports itself to the hosting activity each time it starts or
 * becomes visible again. The host is captured in onCreate, before onStart uses it.
 */
package com.valsato.live.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsato.live.listener.FragmentListener;

import org.xutils.x;

public abstract class BaseFragment extends Fragment {

    /**
     * Assigned in onCreate only when the activity implements FragmentListener; otherwise it stays
     * null.
     */
    protected FragmentListener host;
    // Set once the view has been injected in onCreateView
    private boolean viewInjected = false;

    public abstract boolean onBackPressed();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewInjected = true;
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injects into the existing view only when onCreateView above did not run, so views are
        // never bound twice.
        if (!viewInjected) {
            x.view().inject(this, this.getView());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getActivity() instanceof FragmentListener) {
            host = (FragmentListener) this.getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        host.onFragment(this);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            host.onFragment(this);
        }
    }
}
