/*
 * Edits one interval parameter of the shared Filter, chosen by the parameterId argument, using its
 * first value as an IntervalValue. Apply parses the typed bounds according to the value's
 * inputType, and a blank field falls back to fromInt or toInt. It then marks value 0 as set,
 * updates the filter state, notifies the target fragment, hides the keyboard and goes back. Not
 * set unsets the parameter's values instead. Both paths call getTargetFragment, so the creator
 * must set a target, as FilterFragment does with request code 10.
 */
package ru.taltalio.altair.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.filter.Filter;
import ru.taltalio.altair.db.model.filter.IntervalValue;
import ru.taltalio.altair.db.model.filter.Value;

public class FilterIntervalValueFragment extends Fragment {
    TextView notSet;
    EditText from;
    TextView unitFrom;
    EditText to;
    TextView unitTo;

    TextView apply;

    /**
     * Key into the Filter singleton; stays null when no arguments were given.
     */
    String parameterId;

    public static FilterIntervalValueFragment getInstance(Bundle arg) {
        FilterIntervalValueFragment fragment = new FilterIntervalValueFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();

        if (arg != null) {
            parameterId = arg.getString("parameterId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.filter_interval_value, container, false);

        notSet = (TextView) view.findViewById(R.id.layoutNotSet);
        from = (EditText) view.findViewById(R.id.from);
        unitFrom = (TextView) view.findViewById(R.id.unitFrom);
        to = (EditText) view.findViewById(R.id.to);
        unitTo = (TextView) view.findViewById(R.id.unitTo);

        apply = (TextView) view.findViewById(R.id.apply);

        // Runs on each view creation, before the value below is read.
        Filter.getInstance().getParameter(parameterId).clearIntervalValues();

        // Only the first value is used, and every cast below requires it to be an IntervalValue.
        final Value value = Filter.getInstance().getParameter(parameterId).values.get(0);

        notSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter.getInstance().getParameter(parameterId).unsetValues();

                Filter.getInstance().updateFilterState();

                // The target is told first so it recounts products with the unset parameter, then
                // the editor closes.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);

                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String strFrom = from.getText().toString();
                String strTo = to.getText().toString();


                // An empty field means the lower bound was not entered, so it falls back to
                // fromInt; e.g. integer input "15" gives fromIntNew = 15 and from = 15.
                if (!strFrom.equals("")) {

                    // An inputType other than "integer" or "float" leaves the New fields
                    // unchanged; non-numeric text makes the parse throw NumberFormatException.
                    if (((IntervalValue) value).inputType.equals("integer")) {
                        ((IntervalValue) value).fromIntNew = Integer.parseInt(strFrom);
                    } else if (((IntervalValue) value).inputType.equals("float")) {
                        ((IntervalValue) value).fromFloatNew = Float.parseFloat(strFrom);
                    }
                    ((IntervalValue) value).from = ((IntervalValue) value).fromIntNew;
                } else {
                    ((IntervalValue) value).from = ((IntervalValue) value).fromInt;
                }

                // Same handling for the upper bound, with toInt as the fallback when the field is
                // blank.
                if (!strTo.equals("")) {
                    if (((IntervalValue) value).inputType.equals("integer")) {
                        ((IntervalValue) value).toIntNew = Integer.parseInt(strTo);
                    } else if (((IntervalValue) value).inputType.equals("float")) {
                        ((IntervalValue) value).toFloatNew = Float.parseFloat(strTo);
                    }
                    ((IntervalValue) value).to = ((IntervalValue) value).toIntNew;
                } else {
                    ((IntervalValue) value).to = ((IntervalValue) value).toInt;
                }


                // The filter state is updated before the target is notified, because the target's
                // recount runs only when Filter reports isSet.
                Filter.getInstance().getParameter(parameterId).setValue(0);

                Filter.getInstance().updateFilterState();

                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);

                // Both fields are passed because either one may hold the keyboard focus.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(from.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(to.getWindowToken(), 0);

                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        // Both unit labels show the same unit, taken from the interval value.
        unitFrom.setText(((IntervalValue) value).unit);
        unitTo.setText(((IntervalValue) value).unit);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }
}
