package com.selvimex.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Fragment whose real layout sits in a ViewStub and is inflated lazily: at once when the page is
 * visible, otherwise when the fragment first resumes. Subclasses build their view in
 * onCreateViewAfterViewStubInflated.
 */
public abstract class BaseViewStubFragment extends Fragment {

    private ViewStub viewStub;
    private Bundle savedState;
    private boolean hasInflated;

    protected abstract void onCreateViewAfterViewStubInflated(View inflatedView, Bundle savedInstanceState);

    protected abstract int getViewStubLayoutResource();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        viewStub = new ViewStub(inflater.getContext(), getViewStubLayoutResource());
        root.addView(viewStub, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        savedState = savedInstanceState;
        hasInflated = false;
        if (getUserVisibleHint()) {
            inflateStub();
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hasInflated) {
            inflateStub();
        }
    }

    private void inflateStub() {
        hasInflated = true;
        View inflatedView = viewStub.inflate();
        onCreateViewAfterViewStubInflated(inflatedView, savedState);
    }
}
