/*
 * Shows a plain-text numbered list of addresses and phones parsed from a JSON array string passed
 * in the "addr" intent extra. Parsing happens once in onCreate, and the up arrow in the action bar
 * returns to the previous screen.
 */
package ru.taltalio.altair.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltalio.altair.R;

public class AllAddresActivity extends AppCompatActivity {
    private String addr, res;
    private TextView addressesText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_addres);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addressesText = (TextView) findViewById(R.id.adddrrfkdgnbf);
        res = "";
        addr = getIntent().getStringExtra("addr");
        try {
            final JSONArray arr = new JSONArray(addr);

            // Element 0 is skipped, so the first entry shown is arr[1], numbered "1.", and an
            // array of length 1 or less yields an empty text.
            for (int i = 1; i < arr.length(); i++) {

                final JSONObject obj = (JSONObject) arr.get(i);

                res += i + ". ";
                res += obj.getString("address");
                res += "\n";

                final String phone = obj.getString("phones");

                if (!phone.equals("null") && phone != null && !phone.equals("")) {
                    // Brackets and double quotes are stripped, so ["111","222"] is displayed as
                    // 111,222.
                    final String editPhone3 = phone.replace("[", "").replace("]", "").replaceAll("\"", "");
                    res += "  тел. " +editPhone3;
                    res += "\n";
                }

            }
        } catch (final JSONException e) {
            // On a parse error, any lines already appended to res are still shown below.
            e.printStackTrace();
        }

        addressesText.setText(res);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
