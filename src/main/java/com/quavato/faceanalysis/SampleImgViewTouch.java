/*
 * Shows an image through a matrix that every instance shares, because the matrices are static
 * fields that only the first constructor to run creates. On the first layout, or when a new image
 * is set with initpos true, init stores the drawable and initImgPos scales the image to cover the
 * view and centres it. With initpos false the view keeps the shared matrix as it stands. restore
 * runs matrixTuning on the shared matrix to bound its scale and translation, then applies it.
 * savedMatrix2 holds a copy of the last accepted matrix, and matrixTuning falls back to it when
 * the scale grows past 10.
 */
package com.quavato.faceanalysis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class SampleImgViewTouch extends ImageView{
	
	// Matrix
	protected static Matrix matrix = null;
	private static Matrix TouchTmpMatrix = null;
	private static Matrix savedMatrix2 = null;
	public static int Detected = -1;
	public static int selectedPt = -1;
	public static boolean showfdp=false;
	public static boolean showline=false;
	/**
	 * When this is 0, matrixTuning skips keeping the image against the view edges; any other
	 * value, including the default -1, keeps it there.
	 */
	public static int whichwnd = -1;
	
	// Member variables
	Context mContext;
	private Drawable drawable = null;
	private final String TAG = "ImgViewChild";
	
	private final int WIDTH = 0;
	private final int HEIGHT = 1;
	/**
	 * Set once the matrix has been fitted, so later layout passes keep the current matrix instead
	 * of fitting the image again.
	 */
	private boolean isInit = false;
	
	public PointF Pickpoint = new PointF();

	public SampleImgViewTouch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
		Log.i(TAG, "ImgViewTouch1");
		// ImageView applies setImageMatrix only with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		if (matrix == null)
			matrix = new Matrix();
		if (TouchTmpMatrix == null)
			TouchTmpMatrix = new Matrix();
		if (savedMatrix2 == null)
			savedMatrix2 = new Matrix();
	}

	public SampleImgViewTouch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		Log.i(TAG, "ImgViewTouch2");
	}

	public SampleImgViewTouch(Context context) {
		this(context, null);
		Log.i(TAG, "ImgViewTouch3");
	}

	////////////////////////////////////// Life Cycle and Basic functions //////////////////////////////////////

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.i(TAG, "onLayout");
        super.onLayout(changed, left, top, right, bottom);

        // This runs after super.onLayout so getWidth and getHeight hold the laid-out size, and it
        // runs only on the first pass.
        if (!isInit) {
            init();
            invalidate();
            isInit = true;
        }

    }

	public void setImageBitmap(Bitmap bm, boolean initpos) {
		
		Log.i(TAG, "setImageBitmap");
		
		super.setImageBitmap(bm);
		
		if (initpos) {
			isInit = false;
			init();
			invalidate();
		} else {
			// Marking the view as set up stops the next onLayout from refitting, so the new image
			// appears under the shared matrix unchanged.
			isInit = true;
			savedMatrix2.set(matrix);
			setImageMatrix(savedMatrix2);
			invalidate();
		}
	}
	
	public void setImageResource(int resId, boolean initpos) {
		
		Log.i(TAG, "setImageBitmap");
		
		super.setImageResource(resId);
		
		if (initpos) {
			isInit = false;
			init();
			invalidate();
		} else {
			isInit = true;
			savedMatrix2.set(matrix);
			setImageMatrix(savedMatrix2);
			invalidate();
		}
		
	}

	protected void init() {
		
		Log.i(TAG, "init");
		drawable = getDrawable();
		initImgPos();

		setImageMatrix(matrix);
		savedMatrix2.set(matrix);
		
		
	}
	
	public void initImgPos() {
		
		Log.i(TAG, "initImgPos");
		
		// Init values;
		float[] value = new float[9];
		matrix.getValues(value);

		// Display width and height
		int width = getWidth();
		int height = getHeight();

		if (drawable != null) {
			// Image width and height
			int imageWidth = drawable.getIntrinsicWidth();
			int imageHeight = drawable.getIntrinsicHeight();

			// Compute current picture width and height.
			int curWidth = (int) (imageWidth * value[Matrix.MSCALE_X]);
			int curHeight = (int) (imageHeight * value[Matrix.MSCALE_Y]);

			// Both branches take the larger ratio, so the image covers the view on both axes and
			// overflows on one. For a 1000x800 view and a 500x500 image the ratios are 2 and 1.6,
			// which gives scale 2 and a 1000x1000 image.
			if (imageWidth <= width && imageHeight <= height) {
				// Only zoom in the image
				float xratio = (float) width / imageWidth;
				float yratio = (float) height / imageHeight;
				value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = Math.max(xratio, yratio);
			} else {
				// Only zoom out the image
				float xratio = (float) width / imageWidth;
				float yratio = (float) height / imageHeight;
				value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = Math.max(xratio, yratio);
			}

			// Compute to be placed matrix
			int scaleWidth = (int) (imageWidth * value[Matrix.MSCALE_X]);
			int scaleHeight = (int) (imageHeight * value[Matrix.MSCALE_Y]);

			value[Matrix.MTRANS_X] = 0;
			value[Matrix.MTRANS_Y] = 0;
			// With the numbers above, MTRANS_X is 500 - 500 = 0 and MTRANS_Y is 400 - 500 = -100,
			// so the overflow is split evenly between the top and bottom edges.
			value[Matrix.MTRANS_X] = (float) width / 2 - (float) scaleWidth / 2;
			value[Matrix.MTRANS_Y] = (float) height / 2 - (float) scaleHeight / 2;

			// Save the matrix and set the picture.
			matrix.setValues(value);

			setImageMatrix(matrix);
			savedMatrix2.set(matrix);
		}
		
	}

	
	/**
	 * The parameter shadows the static field, and restore passes that field itself. The method
	 * reads savedMatrix2 as the last accepted state and overwrites both matrices at the end.
	 */
	private void matrixTuning(Matrix matrix) {
		
		Log.i(TAG, "matrixTuning");
		
		// Init values;
		float[] value = new float[9];
		matrix.getValues(value);

		float[] savedValue = new float[9];
		savedMatrix2.getValues(savedValue);

		// Display's width and height
		int width = getWidth();
		int height = getHeight();

		// Image's width and height
		Drawable drawable = getDrawable();
		if (drawable != null) {
			// Image's width and height
			int imageWidth = drawable.getIntrinsicWidth();
			int imageHeight = drawable.getIntrinsicHeight();

			// Scaled Image's width and height
			int scaleWidth = (int) (imageWidth * value[Matrix.MSCALE_X]);
			int scaleHeight = (int) (imageHeight * value[Matrix.MSCALE_Y]);

			if(whichwnd != 0)
			{
				// Translation is kept within [view size - scaled size, 0] so no gap shows at an
				// edge. For example, with width 1000 and scaled width 1200, an MTRANS_X of -300
				// becomes -200. These bounds use the scale from before the corrections below.
				if (value[Matrix.MTRANS_X] < width - scaleWidth) {
					value[Matrix.MTRANS_X] = width - scaleWidth;
				}

				if (value[Matrix.MTRANS_Y] < height - scaleHeight) {
					value[Matrix.MTRANS_Y] = height - scaleHeight;
				}

				if (value[Matrix.MTRANS_X] > 0) {
					value[Matrix.MTRANS_X] = 0;
				}

				if (value[Matrix.MTRANS_Y] > 0) {
					value[Matrix.MTRANS_Y] = 0;
				}
			}

			// Suppose zoomIn
			if (value[Matrix.MSCALE_X] > 10.0F
					|| value[Matrix.MSCALE_Y] > 10.0F) {
				// Beyond 10x the step is rejected, and scale and translation return to the last
				// saved values.
				value[Matrix.MSCALE_X] = savedValue[Matrix.MSCALE_X];
				value[Matrix.MSCALE_Y] = savedValue[Matrix.MSCALE_Y];
				value[Matrix.MTRANS_X] = savedValue[Matrix.MTRANS_X];
				value[Matrix.MTRANS_Y] = savedValue[Matrix.MTRANS_Y];

			}

			// Suppose zoomOut
			if (imageWidth <= width && imageHeight <= height) {
				// Only zoom in the image
				if (value[Matrix.MSCALE_X] < 1.0F) {
					// An image that fits inside the view is never shown below its natural size.
					value[Matrix.MSCALE_X] = 1.0F;
				}

				if (value[Matrix.MSCALE_Y] < 1.0F) {
					value[Matrix.MSCALE_Y] = 1.0F;
				}
			} else {
				// Only zoom out the image when initialize
				if (scaleWidth < width && scaleHeight < height) {
					// A scaled image that is smaller than the view on both axes is refitted: by
					// height for a portrait image, otherwise by width, then shrunk if that axis
					// still overflows. For a 1000x800 view, a 2000x3000 image at 0.2 (400x600)
					// refits to 800/3000, about 0.267, giving 533x800.
					int target = 0;
					if (imageWidth < imageHeight) {
						target = HEIGHT;
					}

					if (target == WIDTH) {
						value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float) width
								/ imageWidth;
					}
					if (target == HEIGHT) {
						value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float) height
								/ imageHeight;
					}

					scaleWidth = (int) (imageWidth * value[Matrix.MSCALE_X]);
					scaleHeight = (int) (imageHeight * value[Matrix.MSCALE_Y]);

					if (scaleWidth > width) {
						value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float) width
								/ imageWidth;
					}
					if (scaleHeight > height) {
						value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float) height
								/ imageHeight;
					}
				}
			}
			
			scaleWidth = (int) (imageWidth * value[Matrix.MSCALE_X]);
			scaleHeight = (int) (imageHeight * value[Matrix.MSCALE_Y]);
			
			// Any axis narrower than the view is centred, which overrides the edge bound above. In
			// the example MTRANS_X becomes 500 - 266.5 = 233.5.
			if(scaleWidth < width){
				value[Matrix.MTRANS_X] = (float) width / 2 - (float) scaleWidth / 2;
			}
			if(scaleHeight < height){
				value[Matrix.MTRANS_Y] = (float) height / 2 - (float) scaleHeight / 2;
			}

			matrix.setValues(value);
			savedMatrix2.set(matrix);

		}
		
	}
	
	public void restore()
	{
		matrixTuning(matrix);
		
		// This copies again so savedMatrix2 matches even when there is no drawable and
		// matrixTuning writes nothing.
		savedMatrix2.set(matrix);

		setImageMatrix(matrix);
	}

}
