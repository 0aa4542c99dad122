/*
 * Callback reporting a checklist value's position, value and new checked state.
 */
package ru.taltalio.altair.ui.fragments.filters;

import ru.taltalio.altair.db.model.filters.Value;

public interface IParameterListener {
    void parameterChecked(int pos, Value value, boolean isChecked);
}
