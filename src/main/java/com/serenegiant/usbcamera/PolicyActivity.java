/*
 * Takes the title and the body from two string arrays by the same index, so both arrays must list
 * the policies in the same order.
 */
package com.serenegiant.usbcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tioxing.help.R;

/** One policy, by extra "index": 1 the user agreement, 0 the privacy policy. Back: MainActivity. */
public class PolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0; the index must lie within both arrays or the lookup throws.
        int index = getIntent().getIntExtra("index", 0);
        setTitle(getResources().getStringArray(R.array.policy_titles)[index]);
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.tv_text)).setText(getResources().getStringArray(R.array.policy_texts)[index]);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
