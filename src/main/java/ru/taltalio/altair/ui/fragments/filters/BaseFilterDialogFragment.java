/*
 * Provides the shared frame for filter dialogs: a titled layout with a content container, an
 * apply/cancel button row and a progress row that can replace the button row. Subclasses call this
 * onCreateView first and then inflate their own content into the container. They also supply
 * apply() and cancel(); each button click runs the matching hook and then dismisses the dialog.
 * While a count request runs, or when their data changes, subclasses use setProgress,
 * updateButtonText and setTitleDialog to update the frame.
 */
package ru.taltalio.altair.ui.fragments.filters;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.taltalio.altair.R;

public abstract class BaseFilterDialogFragment extends DialogFragment {

    private Button mBtnApply;
    private Button mBtnClose;
    private TextView mTitleView;
    private LinearLayout mBoxButtons;
    private LinearLayout mBoxProgress;

    /**
     * Builds a CheckListDialogFragment and attaches args as its arguments.
     */
    public static DialogFragment getInstance(Bundle args) {
        DialogFragment fragment = new CheckListDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_base_filter, container, false);
        mBtnClose = (Button) v.findViewById(R.id.btn_cancel);
        mBtnApply = (Button) v.findViewById(R.id.btn_apply);
        mTitleView = (TextView) v.findViewById(R.id.title);
        mBoxButtons = (LinearLayout)v.findViewById(R.id.box_btns);
        mBoxProgress = (LinearLayout)v.findViewById(R.id.box_progress);
        // The button row starts visible and the progress row hidden; setProgress swaps the two.
        mBoxButtons.setVisibility(View.VISIBLE);
        mBoxProgress.setVisibility(View.GONE);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hook runs before dismiss(), so a subclass still has its views and arguments
                // when it restores or reports its state.
                cancel();
                dismiss();
            }
        });

        mBtnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
                dismiss();
            }
        });


        return v;
    }




    protected abstract void apply() ;

    protected abstract void cancel();

    public void updateButtonText(String title) {
        mBtnApply.setText(title);
    }

    /**
     * Puts back the R.string.apply label, undoing an earlier updateButtonText.
     */
    public void clearButtonText() {
        mBtnApply.setText(getString(R.string.apply));
    }



    public void setTitleDialog(String title) {
        mTitleView.setText(title);
    }

    public void setProgress(boolean isShow) {
        if (isShow) {
            mBoxProgress.setVisibility(View.VISIBLE);
            mBoxButtons.setVisibility(View.GONE);
        } else {
            mBoxProgress.setVisibility(View.GONE);
            mBoxButtons.setVisibility(View.VISIBLE);
        }
    }

    public Button getBtnCancel() {
        return mBtnClose;
    }

}
