/*
 * Turns MainActivity's static size list into rows such as "1280 x 720"; a tap stores the row's
 * position under DefaultResolution and returns to a fresh MainActivity.
 */
package com.serenegiant.usbcamera;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tony.molink.util.FormatParser;

import java.util.ArrayList;
import java.util.List;

/** Lists the camera's frame sizes; the chosen index is saved for MainActivity's preview and photos. */
public class SetActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> sizes = new ArrayList<>();
        // A null list gives an empty screen rather than a crash.
        if (MainActivity.mPreviewSizes != null) {
            for (FormatParser.PreviewSize size : MainActivity.mPreviewSizes) {
                // Rows are added in list order, so a row's position is that size's index in
                // mPreviewSizes.
                sizes.add(size.width + " x " + size.height);
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, sizes));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // commit writes synchronously, so the restarted MainActivity reads the new index.
        getSharedPreferences("DefaultResolution", Context.MODE_PRIVATE).edit()
                .putInt("DefaultResolution", position).commit();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
