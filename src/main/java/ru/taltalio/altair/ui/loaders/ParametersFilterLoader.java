/*
 * Builds the list of filter parameters off the main thread: loadInBackground asks the FilterHelper
 * singleton for filter 1 and returns that filter's parameters.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import ru.taltalio.altair.db.model.filters.Parameter;
import ru.taltalio.altair.ui.helpers.FilterHelper;

public class ParametersFilterLoader extends AsyncTaskLoader<List<Parameter>> {

    public ParametersFilterLoader(Context context) {
        super(context);
    }

    @Override
    public List<Parameter> loadInBackground() {
        List<Parameter> res = new ArrayList<>();
        res = FilterHelper.getInstance().getFilter(1).getParameters();
        return res;
    }

}
