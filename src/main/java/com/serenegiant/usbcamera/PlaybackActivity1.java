/*
 * Reads the capture directory's file names once in onCreate and lists them; a tap decodes that
 * file into a bitmap and shows it in a dialog titled with its name.
 */
package com.serenegiant.usbcamera;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.serenegiant.usbcameracommon.UVCCameraHandler;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** Lists the captured files, newest first; a chosen photo is shown. */
public class PlaybackActivity1 extends ListActivity {
    /**
     * Adapter rows and this array share positions, so onListItemClick indexes it with the clicked
     * position.
     */
    private String[] mNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // File.list gives null when the directory is missing or unreadable.
        mNames = UVCCameraHandler.getCaptureDir().list();
        if (mNames == null) {
            mNames = new String[0];
        }
        // the names are the times of capture
        Arrays.sort(mNames, Collections.reverseOrder());
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mNames));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ImageView photo = new ImageView(this);
        // decodeFile yields null for a file it can't decode, and the dialog then opens with an
        // empty image.
        photo.setImageBitmap(BitmapFactory.decodeFile(new File(UVCCameraHandler.getCaptureDir(), mNames[position]).getPath()));
        new AlertDialog.Builder(this).setTitle(mNames[position]).setView(photo).show();
    }

    @Override
    public void onBackPressed() {
        // MainActivity finishes when it opens this list, so back starts it anew.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
