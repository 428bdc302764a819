package com.peltanix.userapp.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Bold text in the platform's bold typeface (no font file ships with the app).
 */
public class LatoBold extends TextView {

    public LatoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so it replaces any typeface the layout attributes gave.
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
