package com.peltanix.userapp.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Regular text in the platform's default typeface (no font file ships with the app).
 */
public class LatoNormal extends TextView {

    /**
     * The only constructor, so this view can be inflated from a layout but not built from a
     * Context alone.
     */
    public LatoNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
