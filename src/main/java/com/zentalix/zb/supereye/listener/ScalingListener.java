/*
 * Turns one-finger drags and two-finger pinches on an ImageView into changes to the Matrix passed
 * in, and closes the given dialog after a quick tap. A first finger saves the matrix and touch
 * point; a second finger records the finger spacing and midpoint. Each move rebuilds the matrix
 * from that saved copy plus the total translation or scale, so small steps never add up. CheckView
 * keeps the x scale between 1 and 10, with preMatrix holding the last accepted state.
 */
package com.zentalix.zb.supereye.listener;

import android.app.AlertDialog;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ScalingListener implements View.OnTouchListener {
	private Matrix matrix;
	private AlertDialog dialog;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private long maxwitch, maxHeight;
	/**
	 * DRAG is set on the first finger down, ZOOM once a second finger lands more than 10 px away,
	 * and NONE when either finger lifts.
	 */
	private int mode = NONE;
	private Matrix preMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF down = new PointF();
	private PointF mid = new PointF();
	private float oldDist;
	private long downTime;
	private long upTime;
	/**
	 * Cleared by CheckView when a pinch leaves the scale range, so that move's matrix is not
	 * shown.
	 */
	private boolean iszoom = true;
	float minScaleR = 1f;
	static final float MAX_SCALE = 10f;
	public ScalingListener(Matrix matrix,AlertDialog dialog) {
		this.matrix = matrix;
		this.dialog = dialog;
	}

	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		maxwitch = v.getWidth() * 3;
		maxHeight = v.getHeight() * 3;
		Log.i("maxwitch", "" + maxwitch);
		// Masking strips the pointer index bits, so a second finger going down or up matches the
		// POINTER cases whichever index it has.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			mode = DRAG;
			// The snapshot makes each drag offset relative to the state at touch-down.
			savedMatrix.set(matrix);
			down.set(event.getX(), event.getY());
			downTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// A start spacing of 10 px or less is ignored because it becomes the divisor of the
			// scale ratio; the mode then stays DRAG.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				preMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:

			// After one of two fingers lifts, moves do nothing until a fresh ACTION_DOWN.
			mode = NONE;
			break;

		case MotionEvent.ACTION_UP:
			upTime = System.currentTimeMillis();
			// A touch lasting at most 100 ms closes a showing dialog, so down at 0 ms and up at 80
			// ms dismisses it, while 150 ms leaves it open.
			if (upTime - downTime <= 0.1 * 1000 && dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Finger moving from (100,100) to (130,90) gives a translation of (30,-10) from
				// the saved state.
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - down.x, event.getY()
						- down.y);
				view.setImageMatrix(matrix);
			} else if (mode == ZOOM) {
				canZoom();
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Fingers 100 px apart at the start and 150 px now give a scale of 1.5 around
					// the midpoint recorded at pointer down.
					float tScale = (newDist / oldDist);
					matrix.postScale(tScale, tScale, mid.x, mid.y);
				}
				CheckView();
			}
			if (iszoom) {
				view.setImageMatrix(matrix);
			}
			break;
		}
		return true;
	}

	private void CheckView() {
		float p[] = new float[9];
		matrix.getValues(p);
		// p[0] is the x scale. Outside 1..10 the matrix goes back to the last scale inside the
		// limits, the one the view shows, and iszoom keeps it from being applied.
		if (p[0] < minScaleR) {
			Log.d("", "当前缩放级别:" + p[0] + ",最小缩放级别:" + minScaleR);
			matrix.set(preMatrix);
			iszoom = false;
		} else if ((p[0] > MAX_SCALE)) {
			Log.d("", "当前缩放级别:" + p[0] + ",最大缩放级别:" + MAX_SCALE);
			matrix.set(preMatrix);
			iszoom = false;
		} else {
			preMatrix.set(matrix);
			iszoom = true;
		}
	}

	@SuppressWarnings("deprecation")
	private float spacing(MotionEvent event) {
		// Uses only pointers 0 and 1, whatever other fingers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		// Writes the average of the two pointers into the given point.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private boolean canZoom() {
		return true;
	}
}
