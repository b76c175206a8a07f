/*
 * Shows a default ProgressBar centred inside a LinearLayout.
 */
package com.zentalix.zb.definedwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/** A centred spinning progress indicator. */
public class LoadingProgressBar extends LinearLayout {
    public LoadingProgressBar(Context context) {
        // Delegates with null attributes so that code-built and XML-inflated bars get the same
        // centring and child.
        this(context, null);
    }

    public LoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
    }
}
