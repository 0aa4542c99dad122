/*
 * Shows one interval-type filter parameter as a pair of from and to number fields inside the base
 * filter dialog. The parameter's first value holds the bounds and the unit. The fields are filled
 * from that value only when the parameter is already applied. Apply writes the parsed bounds into
 * that value, marks the value and the parameter applied, and passes the parameter position to the
 * target fragment. Cancel clears both flags.
 */
package ru.taltalio.altair.ui.fragments.filters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.filters.IntervalValue;
import ru.taltalio.altair.db.model.filters.Parameter;

public class IntervalDialogFragment extends BaseFilterDialogFragment {


    public static final String FILTER_TYPE_ID = "filter_type_id";
    public static final String CATEGORY_ID = "category_id";
    private Parameter mParameter;
    private int mFilterTypeId;
    private int mCategoryId;
    private int filterId;
    private boolean isApplyCount;
    private EditText mEtFrom;
    private EditText mEtTo;
    private TextView mUnits;

    private int parameterPosition;


    IntervalValue mIntervalValue;

    public static DialogFragment getInstance(Bundle args) {
        DialogFragment fragment = new IntervalDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (getArguments() != null) {
            mParameter = (Parameter) getArguments().getSerializable("parameter");
            isApplyCount = getArguments().getBoolean("isApplyCount");
            filterId = getArguments().getInt("type_filter");
            parameterPosition = getArguments().getInt("parameter_pos");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        View innerView = inflater.inflate(R.layout.dialog_interval, (ViewGroup) v.findViewById(R.id.container), true);
        // The first entry of the parameter's values must be an IntervalValue; an empty list or
        // another type throws here.
        mIntervalValue = (IntervalValue) mParameter.getValues().get(0);

        mUnits = (TextView) innerView.findViewById(R.id.units);
        mEtFrom = (EditText) innerView.findViewById(R.id.et_from);
        mEtTo = (EditText) innerView.findViewById(R.id.et_to);


        setTitleDialog(mParameter.getTitle());
        // When the parameter is not applied, the from and to fields are not filled from the stored
        // bounds.
        if (mParameter.getApplyed()) {
            mEtFrom.setText("" + mIntervalValue.getFrom());
            mEtTo.setText("" + mIntervalValue.getTo());
        }
        mUnits.setText("" + mIntervalValue.getUnit());
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void apply() {
        // The flags are set before parsing, so the parameter counts as applied even when neither
        // field parses.
        mIntervalValue.setChecked(true);
        mParameter.setApplyed(true);
        try {
            // A failed parse, such as an empty field, "abc" or a number beyond int range, is
            // swallowed and leaves the stored bound unchanged; "250" sets it to 250.
            mIntervalValue.setFrom(Integer.parseInt(mEtFrom.getEditableText().toString()));
        } catch (Exception e) {

        }
        try {
            mIntervalValue.setTo(Integer.parseInt(mEtTo.getEditableText().toString()));
        } catch (Exception e) {

        }
        Log.d("filter", "is checkede " + mParameter.getApplyed());

        Intent data = new Intent();
        data.putExtra("position", parameterPosition);
        // A target fragment must be set; the opener reads the position extra to refresh its list.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
    }

    @Override
    protected void cancel() {
        // Only the flags are reset; bounds stored by an earlier apply stay in the value.
        mParameter.setApplyed(false);
        mIntervalValue.setChecked(false);
    }
}
