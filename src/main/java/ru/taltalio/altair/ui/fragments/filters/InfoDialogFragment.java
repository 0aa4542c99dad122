package ru.taltalio.altair.ui.fragments.filters;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import ru.taltalio.altair.db.model.filters.Parameter;

/**
 * Shows the tips text of a filter parameter, passed in the arguments under "parameter", with the
 * parameter's title as the dialog title.
 */
public class InfoDialogFragment extends DialogFragment {

    public static InfoDialogFragment getInstance(Bundle args) {
        InfoDialogFragment fragment = new InfoDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Parameter parameter = (Parameter) getArguments().getSerializable("parameter");
        return new AlertDialog.Builder(getActivity())
                .setTitle(parameter.getTitle())
                .setMessage(parameter.getTips())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
