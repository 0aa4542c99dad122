/*
 * Shows the item_shop layout on its own in a plain Activity, with no data bound to it.
 */
package ru.taltalio.altair.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import ru.taltalio.altair.R;

public class TestItemShop extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_shop);
    }
}
