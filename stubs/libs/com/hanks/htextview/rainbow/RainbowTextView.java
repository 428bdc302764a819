// Stand-in for htextview's RainbowTextView (not served here): a TextView that shows its text in rainbow colours.
package com.hanks.htextview.rainbow;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class RainbowTextView extends TextView {
    private static final int[] COLORS = {Color.RED, 0xFFFF7F00, Color.YELLOW, Color.GREEN, Color.BLUE, 0xFF4B0082, 0xFF8B00FF};

    public RainbowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Colours each character once and stays still; the real view animates a moving gradient.
     */
    public void animateText(CharSequence text) {
        SpannableString rainbow = new SpannableString(text);
        for (int i = 0; i < rainbow.length(); i++)
            rainbow.setSpan(new ForegroundColorSpan(COLORS[i % COLORS.length]), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(rainbow);
    }
}
