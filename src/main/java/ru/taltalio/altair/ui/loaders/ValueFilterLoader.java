/*
 * Supplies a fixed list of checkbox filter values, built in memory on each load.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import ru.taltalio.altair.db.model.filters.CheckboxValue;

public class ValueFilterLoader extends AsyncTaskLoader<List<CheckboxValue>> {

  public ValueFilterLoader(Context context, int filterTypeId, int categoryId) {
    super(context);
  }

  @Override
  public List<CheckboxValue> loadInBackground() {
    List<CheckboxValue> list = new ArrayList<>();
    // Twenty entries, i from 0 to 19; for example, entry 3 has the title "Value title 3" and the
    // value "Value value 3".
    for(int i=0; i<20; i++) {
      CheckboxValue checkboxValue = new CheckboxValue();
      checkboxValue.setTitle("Value title " + i);
      checkboxValue.setValue("Value value " + i);
      list.add(checkboxValue);
    }
    return list;
  }
}
