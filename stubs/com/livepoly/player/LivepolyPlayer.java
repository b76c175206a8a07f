// Stand-in for the vendor video view: no renderer is rebuilt; it draws a plain dark frame with one line of status text.
package com.livepoly.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class LivepolyPlayer extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile String text = "";

    public LivepolyPlayer(Context context) {
        this(context, null);
    }

    public LivepolyPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(28);
    }

    /** Sets the status line; callable from any thread. */
    void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(16, 16, 16));
        canvas.drawText(text, 16, canvas.getHeight() / 2, paint);
    }

    /** The current frame as a bitmap (320x240 before the view is laid out). */
    public Bitmap getBitmapVideo() {
        Bitmap b = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : 320, getHeight() > 0 ? getHeight() : 240,
                Bitmap.Config.ARGB_8888);
        onDraw(new Canvas(b));
        return b;
    }

    /** Where the video is drawn, in screen coordinates. */
    public Rect getDstScreen() {
        int[] xy = new int[2];
        getLocationOnScreen(xy);
        return new Rect(xy[0], xy[1], xy[0] + getWidth(), xy[1] + getHeight());
    }
}
