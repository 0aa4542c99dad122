/*
 * Looks up a filter Parameter by its string id in the Filter singleton on a loader thread and
 * returns it as is, with no network request and no error wrapping.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import ru.taltalio.altair.db.model.filter.Filter;
import ru.taltalio.altair.db.model.filter.Parameter;

public class FilterParameterLoader extends AsyncTaskLoader<Parameter> {

    String parameterId;

    public FilterParameterLoader(Context context, String parameterId) {
        super(context);
        this.parameterId = parameterId;
    }

    @Override
    public Parameter loadInBackground() {

        return Filter.getInstance().getParameter(parameterId);
    }
}
