/*
 * Draws an on/off switch whose state is one boolean. A touch is turned into performClick when the
 * finger lifts, which flips the state, redraws and tells the listener. setBtnStatus changes the
 * state silently, for showing a stored value. The switch asks for 52 by 28 dp. It is painted as a
 * rounded track, green when on and light grey when off, with a white knob at the right or left
 * end.
 */
package com.zentalix.zb.supereye.v2.definedwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** An on/off switch drawn as a track with a knob; a tap (or click) toggles it. */
public class SlipButton extends View {
    public interface OnChangedListener {
        void onChanged(boolean checkState);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean on;
    private OnChangedListener listener;

    public SlipButton(Context context) {
        super(context);
        setClickable(true);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnChangeListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /** Sets the state without notifying the listener. */
    public void setBtnStatus(boolean on) {
        this.on = on;
        invalidate();
    }

    public boolean isOn() {
        return on;
    }

    @Override
    public boolean performClick() {
        // The superclass call runs any OnClickListener, the click sound and accessibility events
        // before the state flips.
        super.performClick();
        on = !on;
        invalidate();
        if (listener != null) {
            listener.onChanged(on);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled switch neither toggles nor consumes the gesture.
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Consuming ACTION_DOWN is what makes the ACTION_UP arrive. An up event toggles even after
        // the finger has moved off the view.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // resolveSize respects exact or at-most sizes from the parent. At density 2 the wish is
        // 104 by 56 pixels.
        setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the height, so the track's ends are semicircles. For example, 104x56
        // gives r = 28, a knob centre at x = 76 when on or 28 when off, and a knob radius of 26.
        float w = getWidth(), h = getHeight(), r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(on ? Color.rgb(76, 175, 80) : Color.LTGRAY);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(on ? w - r : r, r, r - 2, paint);
    }
}
