/*
 * Pairs a TC with an applied flag for the filter screen as an IFilter; the flag changes only
 * through setApplyed.
 */
package ru.taltalio.altair.db.model.filters;

import ru.taltalio.altair.db.model.TC;
import ru.taltalio.altair.ui.fragments.filters.IFilter;

public class FilterTC implements IFilter{

    private TC tc;
    private boolean isApplyed;

    public TC getTc() {
        return tc;
    }

    public void setTc(TC tc) {
        this.tc = tc;
    }

    public boolean isApplyed() {
        return isApplyed;
    }

    public void setApplyed(boolean applyed) {
        isApplyed = applyed;
    }
}
