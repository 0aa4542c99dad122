/*
 * Shows a title-less dialog that lists the sort options passed in its arguments, marks one as
 * checked and lets the user pick another. A row tap in SortAdapter clears every check, checks the
 * tapped Sort and reports it through ISortListener, which stores its id in mCurrentSort. Apply
 * sends that value as EXTRA_SORT in an Intent to the target fragment's onActivityResult with
 * RESULT_OK. Cancel clears the checks and dismisses without sending a result.
 */
package ru.taltalio.altair.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Sort;
import ru.taltalio.altair.ui.adapters.GeneralAdapter;
import ru.taltalio.altair.ui.adapters.holders.SortAdapterHolder;

public class SortDialogFragment extends DialogFragment {

    public static final String EXTRA_CUR_SORT = "cur_sort";
    public static final String EXTRA_SORT = "sort";
    public static final String EXTRA_KEY_ARRAY_VALUE = "array_value";

    private Button mBtnCancel;
    private Button mBtnApply;
    private ListView mListView;
    private SortAdapter mAdapter;
    private int mCurrentSort;
    /**
     * Raw list of Sort items read from the arguments and handed to the adapter. It stays null when
     * the dialog has no arguments.
     */
    private ArrayList mList;
    private int mOldSort;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Params: 1. style 2. theme
        setStyle(STYLE_NO_TITLE, 0);
        // Without arguments mCurrentSort keeps its default of 0 and mList stays null.
        if (getArguments() != null) {
            mList = (ArrayList) getArguments().getSerializable(EXTRA_KEY_ARRAY_VALUE);
            mCurrentSort = getArguments().getInt(EXTRA_CUR_SORT);
            mOldSort = mCurrentSort;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_sort, container, false);
        mBtnCancel = (Button) v.findViewById(R.id.btn_cancel);
        mBtnApply = (Button) v.findViewById(R.id.btn_apply);
        mListView = (ListView) v.findViewById(R.id.list_view);
        mAdapter = new SortAdapter(getActivity(), new ISortListener() {
            @Override
            public void onSelectSort(Sort sort) {
                mCurrentSort = sort.getId();
            }
        });
        mAdapter.setData(mList);
        // The Sort objects carry their own checked flag, so old checks are cleared before the
        // current one is set. Otherwise two rows could show the tick.
        mAdapter.clearChecked();
        // mCurrentSort is used here as a list position, so a value of 2 checks the third item.
        // setData must run first so the item exists.
        mAdapter.getItem(mCurrentSort).setChecked(true);
        mListView.setAdapter(mAdapter);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.clearChecked();
                dismiss();
            }
        });

        mBtnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_SORT, mCurrentSort);
                // A target fragment must be set by the caller, because the result is delivered
                // straight to its onActivityResult and not through the activity.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                dismiss();
            }
        });

        return v;
    }

    public static class SortAdapter extends GeneralAdapter<Sort, SortAdapterHolder> {

        private ISortListener mISortListener;

        public SortAdapter(Context context, ISortListener sortListener) {
            super(context);
            mISortListener = sortListener;
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_sort;
        }

        @Override
        public void handler(final int position, Sort item, SortAdapterHolder holder) {
            holder.sort.setText(item.getTitle());
            final int pos = position;
            boolean isCheck = item.isChecked();
            if(isCheck) {
                holder.iv_check.setImageResource(R.drawable.ic_action_done);
            } else {
                holder.iv_check.setImageDrawable(null);
            }

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Sort curSort = getItem(pos);
                    // The steps run in order: clear all checks, check this item, report it, then
                    // redraw. notifyDataSetChanged rebinds every row, so only the new choice shows
                    // the icon.
                    clearChecked();
                    curSort.setChecked(true);
                    mISortListener.onSelectSort(curSort);
                    notifyDataSetChanged();
                }
            });
        }

        public void clearChecked() {
            // Walks positions 0 to getCount()-1. With no data the loop does nothing.
            for (int i = 0; i < getCount(); i++) {
                getItem(i).setChecked(false);
            }
        }

        @Override
        public SortAdapterHolder getViewHolder() {
            return new SortAdapterHolder();
        }

        @Override
        public void init(View view, SortAdapterHolder holder) {
            holder.sort = (TextView) view.findViewById(R.id.sort);
            holder.root = view.findViewById(R.id.root);
            holder.iv_check = (ImageView) view.findViewById(R.id.iv_check);
        }
    }

    /**
     * Callback through which the adapter hands the tapped Sort back to the dialog.
     */
    public interface ISortListener {
        public void onSelectSort(Sort sort);
    }

}
