/*
 * Extends the sample image view with its own pan and pinch-zoom handling, which edits the
 * inherited matrix directly. It also draws a concealer brush: a circle over the image at
 * Concealerpoint, shown when the static flags select it. setImageBitmap centres the brush, and
 * MovePoint shifts it by screen distances converted through the current zoom. onDraw maps the
 * brush back to screen coordinates on each frame. The static fields are shared by every instance.
 */
package com.quavato.virtualmakeupcnfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quavato.faceanalysis.SampleImgViewTouch;

/**
 * The makeup and decoration screens' image: pans and pinch-zooms like the sample view, and draws
 * the concealer brush. Its points and window state are its own, apart from ImgViewTouch's.
 */
public class ImgViewTouchMakeup extends SampleImgViewTouch {
	
	/**
	 * 81 entries each, one per point index.
	 */
	public static float[] FDPX = new float[81];
	public static float[] FDPY = new float[81];
	/**
	 * onDraw shows the brush only when this is 2; the initial -1 matches nothing here.
	 */
	public static int whichwnd = -1;
	public static boolean concealerdraw = false;
	// The concealer brush centre, in image coordinates.
	public static PointF Concealerpoint = new PointF();
	
	private final int NONE = 0;
	private final int DRAG = 1;
	private final int ZOOM = 2;
	private int mode = NONE;
	/**
	 * Snapshot of the matrix at the gesture's start; each move rebuilds from it, so offsets and
	 * scales are applied once instead of compounding.
	 */
	private Matrix TouchTmpMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing when the pinch began; it is the divisor of the zoom ratio.
	 */
	private float oldDist = 1f;

	public ImgViewTouchMakeup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A 301x400 bitmap puts the brush at (150, 200), because the halves use integer division.
	 */
	@Override
	public void setImageBitmap(Bitmap bm, boolean initpos) {
		// A refitted image starts with the brush at its centre.
		if (initpos)
			Concealerpoint.set(bm.getWidth() / 2, bm.getHeight() / 2);
		super.setImageBitmap(bm, initpos);
	}

	public float getScaleValue() {
		float[] value = new float[9];
		matrix.getValues(value);
		// Only the x scale entry is read, for example 2 when the image is shown at double size.
		return value[Matrix.MSCALE_X];
	}

	/**
	 * mx and my are screen pixels; the brush moves by them in image coordinates.
	 */
	public void MovePoint(int mx, int my) {
		float scale = getScaleValue();
		// At scale 2, a 10-pixel move shifts the brush by 5 image pixels.
		Concealerpoint.offset(mx / scale, my / scale);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (whichwnd == 2 && MakeupActivity.selectedMakeup == 1 && concealerdraw) {
			int[] ConcealerSize = {9, 12, 18};
			float[] pt = {Concealerpoint.x, Concealerpoint.y};
			// The brush centre goes from image to screen coordinates through the current matrix,
			// so the circle follows panning and zooming while its radius stays in screen pixels.
			matrix.mapPoints(pt);
			Paint paint = new Paint();
			paint.setStrokeWidth(2);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			// selectedSize picks a radius of 9, 12 or 18; an index outside 0 to 2 throws.
			canvas.drawCircle(pt[0], pt[1], ConcealerSize[MakeupActivity.selectedSize], paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A third finger is consumed and ignored, which leaves the current mode as it was.
		if (event.getPointerCount() > 2)
			return true;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			TouchTmpMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers 20 pixels apart or closer don't start a zoom, and the mode stays DRAG from
			// the first finger.
			if (oldDist > 20f) {
				TouchTmpMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(TouchTmpMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM && event.getPointerCount() == 2) {
				float newDist = spacing(event);
				// Changes of 10 pixels or less are ignored; for example, fingers going from 100 to
				// 150 apart scale the image by 1.5 about their starting midpoint.
				if (Math.abs(newDist - oldDist) > 10f && newDist > 20f) {
					matrix.set(TouchTmpMatrix);
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			// Applied on every move, whether or not the matrix changed.
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture; the remaining finger won't drag until a new
			// ACTION_DOWN.
			mode = NONE;
			restore();
			break;
		}
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Euclidean distance between the first two pointers, for example (0,0) and (30,40) give
		// 50.
		return (float) Math.sqrt(x * x + y * y);
	}
}
