package com.tony.molink.dialog;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link span in its own text and background colours, without underline; a click calls
 * onSpanClick. The pressed colours are kept beside the normal ones: no movement method here tells
 * a span that it is pressed, so it is drawn in the normal colours.
 */
public abstract class QMUITouchableSpan extends ClickableSpan {
    private final int mNormalTextColor;
    private final int mPressedTextColor;
    private final int mNormalBackgroundColor;
    private final int mPressedBackgroundColor;

    public QMUITouchableSpan(int normalTextColor, int pressedTextColor, int normalBackgroundColor, int pressedBackgroundColor) {
        mNormalTextColor = normalTextColor;
        mPressedTextColor = pressedTextColor;
        mNormalBackgroundColor = normalBackgroundColor;
        mPressedBackgroundColor = pressedBackgroundColor;
    }

    public abstract void onSpanClick(View widget);

    @Override
    public final void onClick(View widget) {
        onSpanClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mNormalTextColor);
        ds.bgColor = mNormalBackgroundColor;
        ds.setUnderlineText(false);
    }
}
