/*
 * Base class for fragments that show a progress spinner over their content. onViewCreated records
 * the view with id root as the container. showProgress reuses a progressBar already in that
 * container or inflates one and appends it; hideProgress hides the bar and removes it from the
 * container. mProgressBar and mViewGroup are shared by both methods, so hideProgress acts on
 * whatever the last showProgress used.
 */
package ru.taltalio.altair.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ru.taltalio.altair.R;

public class BaseFragment extends Fragment {
    ProgressBar mProgressBar;
    ViewGroup mViewGroup;
    public static final String TAG = BaseFragment.class.getSimpleName();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewGroup = (ViewGroup) view.findViewById(R.id.root);

    }

    public void showProgress(ViewGroup root) {
        Log.d(TAG, "showProgress root");

        // A non-null argument replaces the container found in onViewCreated and stays the target
        // for later calls; null keeps the current container.
        if (root != null) {
            mViewGroup = root;
        }
        if (mViewGroup != null) {
            mProgressBar = (ProgressBar) mViewGroup.findViewById(R.id.progressBar);
            Log.d(TAG, "showProgress " + mViewGroup);

            // A bar already in the container is reused instead of adding a second one; it is made
            // visible below.
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                mProgressBar = (ProgressBar) View.inflate(getActivity(), R.layout.progress_bar, null);
                Log.d(TAG, "mProgressBar " + mProgressBar);
                // Adding at index getChildCount puts the bar last, so it draws above the other
                // children, and in a RelativeLayout it is centered. For any other container type
                // the inflated bar is not added to the layout, but it is still set visible.
                if (mViewGroup instanceof RelativeLayout) {
                    RelativeLayout rl = (RelativeLayout) mViewGroup;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    rl.addView(mProgressBar, rl.getChildCount(), layoutParams);
                } else if (mViewGroup instanceof FrameLayout) {
                    FrameLayout rl = (FrameLayout) mViewGroup;
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    rl.addView(mProgressBar, rl.getChildCount(), layoutParams);
                }
            }
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        Log.d(TAG, "hideProgress");

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mViewGroup != null) {
            // After removal the next showProgress will not find the bar by id, so it will inflate
            // and add a new one.
            mViewGroup.removeView(mProgressBar);
        }
    }
}
