/*
 * Hooks drawable state changes to switch a colour filter on at press and off at release.
 */
package com.tony.molink.views;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView drawn brighter while it is pressed. */
public class BrightImageView extends ImageView {

    public BrightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Multiplier 0xFFFFFF keeps each channel, and 0x50 is added with a clamp at 255, so
        // 0x202020 shows as 0x707070.
        setColorFilter(isPressed() ? new LightingColorFilter(0xFFFFFF, 0x505050) : null);
    }
}
