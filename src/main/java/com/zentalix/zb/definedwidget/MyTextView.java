package com.zentalix.zb.definedwidget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView that can show one part of its text in another colour. */
public class MyTextView extends TextView {
    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows fullText with the first occurrence of part at or after fromIndex in blue. */
    public void setPartTextColor(String fullText, String part, int fromIndex) {
        SpannableString text = new SpannableString(fullText);
        int start = part == null ? -1 : fullText.indexOf(part, fromIndex);
        if (start >= 0) {
            text.setSpan(new ForegroundColorSpan(Color.BLUE), start, start + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }
}
