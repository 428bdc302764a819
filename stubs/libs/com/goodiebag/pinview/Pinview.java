// Stand-in for the goodiebag Pinview library (not served here): a row of 6 one-digit numeric boxes sharing its width.
package com.goodiebag.pinview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

public class Pinview extends LinearLayout {
    public interface PinViewEventListener {
        void onDataEntered(Pinview pinview, boolean fromUser);
    }

    /**
     * The length is fixed at six and layout attributes are ignored, whereas the real Pinview reads
     * its pin length and styling from attributes.
     */
    private final EditText[] boxes = new EditText[6];
    private PinViewEventListener listener;
    private boolean fromUser = true;

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < boxes.length; i++) {
            final int next = i + 1;
            EditText box = new EditText(context);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setGravity(Gravity.CENTER);
            box.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) return;
                    if (next < boxes.length) boxes[next].requestFocus();
                    else if (listener != null) listener.onDataEntered(Pinview.this, fromUser);
                }
            });
            boxes[i] = box;
            addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public int getPinLength() {
        return boxes.length;
    }

    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (EditText box : boxes) value.append(box.getText());
        return value.toString();
    }

    public void setValue(String value) {
        fromUser = false;
        for (int i = 0; i < boxes.length; i++)
            boxes[i].setText(i < value.length() ? value.substring(i, i + 1) : "");
        fromUser = true;
        boxes[Math.min(value.length(), boxes.length - 1)].requestFocus();
    }

    public void setPinViewEventListener(PinViewEventListener listener) {
        this.listener = listener;
    }
}
