/*
 * Builds a non-cancelable dialog from dialog_agreement, fills in title, icon and content, and
 * routes both buttons through one handler. The setters return the dialog for chaining, and the
 * listener is read at click time, so it can be set any time before a click.
 */
package com.tony.molink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tioxing.help.R;

/**
 * A dialog with a title, a text whose link spans can be clicked, and two buttons (tv_dialog_ok,
 * tv_dialog_no). A click on either closes the dialog and hands the button to the listener.
 */
public class AgreementDialog extends Dialog {
    private View.OnClickListener mOnClickListener;

    public AgreementDialog(Context context, CharSequence content, Drawable icon, String title) {
        super(context);
        // A window feature must be requested before content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_agreement);
        // Back and outside taps then don't close it, so only the two buttons can.
        setCancelable(false);
        TextView titleView = findViewById(R.id.tv_dialog_title);
        titleView.setText(title);
        titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        TextView contentView = findViewById(R.id.tv_dialog_content);
        contentView.setText(content);
        // Without this movement method the content's ClickableSpans would get no clicks.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.tv_dialog_ok).setOnClickListener(this::onButtonClick);
        findViewById(R.id.tv_dialog_no).setOnClickListener(this::onButtonClick);
    }

    public AgreementDialog setBtName(String ok, String no) {
        ((TextView) findViewById(R.id.tv_dialog_ok)).setText(ok);
        ((TextView) findViewById(R.id.tv_dialog_no)).setText(no);
        return this;
    }

    public AgreementDialog setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
        return this;
    }

    private void onButtonClick(View v) {
        // Dismissed before the listener runs; with no listener a click only closes the dialog, and
        // a listener tells the buttons apart by v's id.
        dismiss();
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }
}
