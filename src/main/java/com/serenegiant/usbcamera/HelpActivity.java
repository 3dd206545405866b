/*
 * Displays the fixed help string in the shared one-TextView layout; back either reopens
 * MainActivity or only closes, depending on how the activity was launched.
 */
package com.serenegiant.usbcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tioxing.help.R;

/** The help text. Extra "activity" = 1: opened from MainActivity, which back starts again. */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.tv_text)).setText(R.string.help_text);
    }

    @Override
    public void onBackPressed() {
        // Without the extra the default 0 applies, so back only finishes.
        if (getIntent().getIntExtra("activity", 0) == 1) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
