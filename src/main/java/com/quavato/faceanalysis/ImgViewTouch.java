/*
 * Shows a photo in an ImageView through an explicit image matrix, with one-finger pan, two-finger
 * pinch zoom and an overlay of editable face feature points. Feature points live in the static
 * FDPX/FDPY arrays in image pixels. The subset chosen by Nutpoint is projected through the current
 * transform into fdp_x/fdp_y screen positions, which drive drawing, hit testing and point moves,
 * so every matrix change is followed by a reprojection. The matrices are static and shared: matrix
 * is the working transform, TouchTmpMatrix the snapshot at gesture start, and savedMatrix2 the
 * tuned transform the view displays. The static whichwnd picks behavior: 0 enables point editing
 * and unclamped panning, and 2 can draw a concealer brush outline.
 */
package com.quavato.faceanalysis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quavato.virtualmakeupcnfree.MakeupActivity;

public class ImgViewTouch extends ImageView{
	/**
	 * Static, so every instance shares one working transform; touch handling rebuilds it from
	 * TouchTmpMatrix and matrixTuning adjusts it in place.
	 */
	private static Matrix matrix = null;
	/**
	 * Snapshot taken at ACTION_DOWN or at pinch start; each MOVE restarts from it, so offsets and
	 * scale are measured from the gesture start rather than accumulated per event.
	 */
	private static Matrix TouchTmpMatrix = null;
	/**
	 * The tuned transform the view shows; MovePoint and ResetFdpoint invert or apply it to map
	 * between screen and image pixels, and matrixTuning falls back to it when zoom passes 10x.
	 */
	private static Matrix savedMatrix2 = null;
	/**
	 * Feature points in image pixel coordinates, 81 slots, indexed through Nutpoint.
	 */
	public static float[] FDPX = new float[81];
	public static float[] FDPY = new float[81];
	/**
	 * DrawFDPoint draws nothing unless this is above zero.
	 */
	public static int Detected = -1;
	/**
	 * An index into ShowNutpoint (and FACEINDEX), not an fdp_x slot; -1 means no selection.
	 */
	public static int selectedPt = -1;
	public static boolean showfdp = false;
	public static boolean showline = false;
	/**
	 * 0 turns on point hit testing and drawing and skips edge clamping in matrixTuning; 2 allows
	 * the concealer outline in onDraw.
	 */
	public static int whichwnd = -1;
	private Drawable d;
	private float newDist;	
	private int p_count;

	/**
	 * Each group lists fdp_x/fdp_y slots (positions in Nutpoint), not FDPX slots, in the order
	 * DrawPolyline joins them as spline knots.
	 */
	private int[] NLeyebrDown = {0,4,3};			//Left Eyebrow DownLine(3Pts)
	private int[] NReyebrDown = {5,9,8};			//Right Eyebrow DownLine(3Pts)
	private int[] NLeyeUp = {10,11,12};			//Left Eye UpLine(3Pts)
	private int[] NLeyeDown = {12,13,10};			//Left Eye DownLine(3Pts)
	private int[] NReyeUp = {14,15,16};			//Right Eye UpLine(3Pts)
	private int[] NReyeDown = {16,17,14};			//Right Eye DownLine(3Pts)	
	private int[] NMouthUp = {18,19,20,21,22};	//Mouth UpLine(5Pts)
	private int[] NMouthMid1 = {22,23,18};		//Mouth MidLine(3Pts)
	private int[] NMouthMid2 = {22,24,18};		//Mouth MidLine(3Pts)
	private int[] NMouthDown = {22,25,18};		//Mouth DownLine(3Pts)
	private int[] NFaceLine = {26,27,28,29,30};	//Face Line Line(5Pts)

	/**
	 * Maps each of the 31 fdp_x/fdp_y slots to an FDPX/FDPY slot; its length sizes the
	 * screen-coordinate arrays.
	 */
	public int[] Nutpoint = {0,1,3,4,6,8,9,11,12,14,16,18,20,22,24,26,28,30,39,41,42,43,45,48,53,58,61,64,68,72,75};
	/**
	 * The 27 fdp slots that are drawn and hit-tested; selectedPt holds a position in this array,
	 * so FACEINDEX must keep the same length and order.
	 */
	public int[] ShowNutpoint = {0,4,3,5,9,8,10,12,11,13,14,16,15,17,18,20,22,19,21,23,24,25,26,27,28,29,30};
	/*
	 * 0 : FaceFeatureIdx
	 * 1 : Right Eye Group
	 * 2 : Left Eye Group
	 * 3 : Mouth Group
	 * 4 : Face Group
	 * 5 : All
	 */
	private int[] FACEINDEX = {5,5,5,5,5,5,1,1,1,1,2,2,2,2,3,3,3,3,3,3,3,3,4,4,4,4,4};
	
	
	private final String TAG = "ImgViewChild";	
	private final int NONE = 0;
	private final int DRAG = 1;
	private final int ZOOM = 2;	
	/**
	 * NONE until a finger goes down, DRAG for one finger, ZOOM only after a second finger lands
	 * more than 20 px from the first.
	 */
	private int mode = NONE;
	
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing at pinch start; the zoom factor is the current spacing divided by this.
	 */
	private float oldDist = 1f;
	private final int WIDTH = 0;
	private final int HEIGHT = 1;
	
	
	Context mContext;
	/**
	 * false means the next onLayout runs init; setImage* with initpos clears it so the fit is
	 * redone once the view has its real size.
	 */
	private boolean isInit = false;
	
	/**
	 * Snapshot of FDPX/FDPY taken by initImgPos and copied back by ResetFdpoint.
	 */
	private float[] orgFDPX = new float[81];
	private float[] orgFDPY = new float[81];
	/**
	 * Screen coordinates of each Nutpoint entry under the current transform; initImgPos,
	 * matrixTuning, SetImgPos and ResetFdpoint recompute them after changing the matrix.
	 */
	private float[] fdp_x = new float[Nutpoint.length];
	private float[] fdp_y = new float[Nutpoint.length];

	
	/**
	 * Zoom targets in image pixels, rebuilt by SetFacePartPositions and framed by SetImgPos.
	 */
	private Rect Reye = new Rect();
	private Rect Leye = new Rect();
	private Rect Mouth = new Rect();
	private Rect Face = new Rect();
	/**
	 * Center, in view coordinates, of the concealer outline drawn by onDraw.
	 */
	public PointF Pickpoint = new PointF();
	private boolean concealerdraw = false;
	
	/**
	 * Chains to the two-argument form with null attributes, which chains to the three-argument
	 * form, so all setup happens there.
	 */
	public ImgViewTouch(Context context) {
		this(context, null);
		Log.i(TAG,"ImgViewTouch3");
	}

	public ImgViewTouch(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle); 
		mContext = context; 
		Log.i(TAG,"ImgViewTouch1");
		setScaleType(ScaleType.MATRIX);
		// Only the first instance allocates the static matrices; later instances reuse them and
		// share one transform.
		if(matrix == null){
			matrix = new Matrix();
		}
		if(TouchTmpMatrix == null){
			TouchTmpMatrix = new Matrix();
		}
		if(savedMatrix2 == null){
			savedMatrix2 = new Matrix();
		}
	}	
	public ImgViewTouch(Context context, AttributeSet attrs) { 
		this(context, attrs, 0);
		Log.i(TAG,"ImgViewTouch2");
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
		Log.i(TAG,"onLayout");
		super.onLayout(changed, left, top, right, bottom);
		// getWidth and getHeight are zero before layout, so the first fit waits for the first
		// layout pass.
		if(!isInit) {
			init();
			invalidate();
			isInit = true;
		}
	}
				
    /**
     * initpos true refits the image and re-snapshots the feature points; false keeps the current
     * transform and marks init done so a later layout does not reset it.
     */
    public void setImageBitmap (Bitmap bm, boolean initpos){
        Log.i(TAG,"setImageBitmap");
        super.setImageBitmap(bm);
        if(initpos){
        	isInit = false;
        	init();
        	invalidate();
        }else{
        	isInit = true;
        	// Re-applies the shared transform unchanged; with initpos false d keeps the drawable
        	// cached at the last init.
        	savedMatrix2.set(matrix); 
        	setImageMatrix(savedMatrix2);
        	invalidate();
        }
    }
	
    /**
     * Same two paths as setImageBitmap, for a resource id.
     */
    public void setImageResource(int resId, boolean initpos) {
        Log.i(TAG,"setImageBitmap");
        super.setImageResource(resId);
        if(initpos){
        	isInit = false;
        	init();
        	invalidate();
        }else{
        	isInit = true;
        	savedMatrix2.set(matrix); 
        	setImageMatrix(savedMatrix2);
        	invalidate();
        }
    }
	
	protected void init(){
		Log.i(TAG,"init");	
		// Caches the drawable for initImgPos, SetImgPos and MovePoint.
		d = getDrawable();
		initImgPos();			
		setImageMatrix(matrix);
        savedMatrix2.set(matrix);
	}
		
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(whichwnd == 0){
			DrawFDPoint(canvas);
		}
		if(whichwnd == 2 && MakeupActivity.selectedMakeup == 1){
			// Outline radius in pixels per brush size; selectedSize must be 0, 1 or 2.
			int[] ConcealerSize = {9,12,18};
			Paint paint = new Paint();
			paint.setStrokeWidth(2); 
			paint.setColor(Color.WHITE); 
			paint.setStyle(Paint.Style.STROKE);
			paint.setTextSize(24);
			if(concealerdraw) canvas.drawCircle(Pickpoint.x, Pickpoint.y,ConcealerSize[MakeupActivity.selectedSize], paint);
		}
	}
	
	/**
	 * Draws a circle at each ShowNutpoint screen position, red and larger for the selection, then
	 * the feature splines, and on every redraw shows or hides the move controls according to
	 * whether a point is selected.
	 */
	private void DrawFDPoint(Canvas canvas){
		if(Detected > 0){
			Paint paint = new Paint();
			Paint selpaint = new Paint();
			Paint line = new Paint();
			paint.setStrokeWidth(2); 
			paint.setColor(Color.WHITE); 
			paint.setStyle(Paint.Style.STROKE);
			paint.setTextSize(24);
			selpaint.setStrokeWidth(2); 
			selpaint.setColor(Color.RED); 
			selpaint.setStyle(Paint.Style.STROKE);
			line.setStrokeWidth(1); 
			line.setColor(Color.WHITE); 
			line.setStyle(Paint.Style.STROKE);
			if(showfdp){				
				for(int i=0;i<ShowNutpoint.length;i++){
					int pos_x = (int) fdp_x[ShowNutpoint[i]];
					int pos_y = (int) fdp_y[ShowNutpoint[i]];
					// Compared with i because selectedPt indexes ShowNutpoint, not fdp_x.
					if(i==selectedPt){
						canvas.drawCircle(pos_x, pos_y, 10, selpaint);
					}else{
						canvas.drawCircle(pos_x, pos_y, 6, paint);
					}
				}
				if(selectedPt == -1){
					FaceAnalysisActivity.showMovemenu = false;
					FaceAnalysisActivity.ShowMoveControlButton();
				}else{
					FaceAnalysisActivity.showMovemenu = true;
					FaceAnalysisActivity.ShowMoveControlButton();
				}
			}
			
			// The tension argument replaces the interior diagonal of the spline system, so 2.7, 3
			// and 4 give each line a different curvature.
			if(showline){
				DrawPolyline(canvas,line,NLeyebrDown, 3f);
				DrawPolyline(canvas,line,NReyebrDown, 3f);
				DrawPolyline(canvas,line,NLeyeUp, 2.7f);
				DrawPolyline(canvas,line,NLeyeDown, 3f);
				DrawPolyline(canvas,line,NReyeUp, 2.7f);
				DrawPolyline(canvas,line,NReyeDown, 3f);
				DrawPolyline(canvas,line,NMouthUp, 3f);
				DrawPolyline(canvas,line,NMouthMid1, 3f);
				DrawPolyline(canvas,line,NMouthMid2, 3f);
				DrawPolyline(canvas,line,NMouthDown, 2.7f);
				DrawPolyline(canvas,line,NFaceLine, 4f);		
							
			}
		}
	}
	
	/**
	 * Fits the drawable so it covers the view: the uniform scale is the larger of the width and
	 * height ratios, and the scaled image is centered, so one axis overflows equally on both
	 * sides. Example: view 720x1280, image 1000x1000 gives ratios 0.72 and 1.28, scale 1.28,
	 * scaled size 1280x1280, translation x 360-640 = -280 and y 0.
	 */
	public void initImgPos(){
		Log.i(TAG,"initImgPos");

			float[] value = new float[9];
	        matrix.getValues(value);
	        
			int width = getWidth();
	        int height = getHeight();
	       
	        if(d != null){
	        	int imageWidth  = d.getIntrinsicWidth();
	            int imageHeight = d.getIntrinsicHeight();
	            
	            int scaledX = (int) (imageWidth *value[Matrix.MSCALE_X]);
	            int scaledY = (int) (imageHeight * value[Matrix.MSCALE_Y]);
	            	            	            
	            // Either branch uses the larger ratio, so images are scaled up or down until they
	            // cover the view.
	            if(imageWidth > width || imageHeight > height){
	            	float xratio = (float)width/(float)imageWidth;
	            	float yratio = (float)height/(float)imageHeight;
		            value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = Math.max(xratio, yratio);
	            }
	            else{
	            	float xratio = (float)width/(float)imageWidth;
	            	float yratio = (float)height/(float)imageHeight;
	            	value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = Math.max(xratio, yratio);
	            }
	            
	            int scaleWidth = (int)(imageWidth * value[Matrix.MSCALE_X]);
	            int scaleHeight = (int)(imageHeight * value[Matrix.MSCALE_Y]);
	            value[Matrix.MTRANS_X]=0;
	            value[Matrix.MTRANS_Y]=0;
	            
	            value[Matrix.MTRANS_X] = (width /2.0f) - ((float)scaleWidth /2.0f);
	        	value[Matrix.MTRANS_Y] = (height /2.0f) - ((float)scaleHeight /2.0f);
				
	        	// Projects each Nutpoint feature into screen space as image coordinate times scale
	        	// plus translation.
	        	for (int i=0 ; i<Nutpoint.length ; i++){
					fdp_x[i] = FDPX[Nutpoint[i]]*value[Matrix.MSCALE_X];
					fdp_y[i] = FDPY[Nutpoint[i]]*value[Matrix.MSCALE_Y];					
					fdp_x[i] += value[Matrix.MTRANS_X];
					fdp_y[i] += value[Matrix.MTRANS_Y];
				}
	        	SetFacePartPositions();
	        	// All 81 points are snapshotted here, so ResetFdpoint undoes edits made since the
	        	// last fit.
	        	for (int i=0 ; i<81 ; i++){
	        		orgFDPX[i] = FDPX[i];
	        		orgFDPY[i] = FDPY[i];
	        	}
				matrix.setValues(value);
				setImageMatrix(matrix);
		        savedMatrix2.set(matrix); 
	        }		
	}
	
	/**
	 * Builds the eye, mouth and face rectangles in image pixels from fixed FDPX/FDPY slots, padded
	 * on all four sides: both eyes by the x distance between two eye slots, the mouth by its
	 * width, the face by half its width. Example: slots at x 200 and 260 give eyewidth 60, so Reye
	 * spans x 140 to 320.
	 */
	private void SetFacePartPositions(){
		
		int eyewidth = (int)(FDPX[16]-FDPX[20]);
		int mouthwidth = (int)(FDPX[39]-FDPX[45]);
		int facewidth = (int)((FDPX[75]-FDPX[61])/2);
		Reye.set((int)FDPX[20]-eyewidth,(int)FDPY[18]-eyewidth, (int)FDPX[16]+eyewidth,(int)FDPY[22]+eyewidth);
		Leye.set((int)FDPX[24]-eyewidth,(int)FDPY[26]-eyewidth, (int)FDPX[28]+eyewidth,(int)FDPY[30]+eyewidth);
		Mouth.set((int)FDPX[45]-mouthwidth,(int)FDPY[42]-mouthwidth, (int)FDPX[39]+mouthwidth, (int)FDPY[58]+mouthwidth);
		// The face top uses the smaller y of two slots, i.e. the higher point on screen.
		Face.set((int)FDPX[61]-facewidth,(int)Math.min(FDPY[4],FDPY[12])-facewidth, (int)FDPX[75]+facewidth, (int)FDPY[68]+facewidth);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {					
		
		dumpEvent(event);
		p_count = event.getPointerCount();
		// Three or more fingers are consumed with no change to the transform.
		if(p_count > 2){
			return true;    			
		}else{
			if(whichwnd == 0){
				// In edit mode every event re-runs hit testing: a touch within 30 px of a point
				// selects it and ends handling before pan or zoom, and any other touch clears the
				// selection.
				selectedPt = ptInFDP(event.getX(), event.getY());				
		    	if (selectedPt != -1){
		    		// FACEINDEX maps the selection to a group code; for example ShowNutpoint index
		    		// 6 gives group 1.
		    		FaceAnalysisActivity.currentposition  = FACEINDEX[selectedPt];
		    		invalidate();
		    		return true;
		    	}
		    	invalidate();
			}
			switch (event.getAction() & MotionEvent.ACTION_MASK) {	 					
			    //Action down - Top priority 1 point
			    case MotionEvent.ACTION_DOWN:					
			    	TouchTmpMatrix.set(matrix);        			 
			        start.set(event.getX(), event.getY());        								        								        								
			        mode = DRAG;
			        break;
			    // Action pointer down - Top priority 2 point
			    case MotionEvent.ACTION_POINTER_DOWN:        			 
			    	
			        if (p_count == 2) { 
			            oldDist = spacing(event);        		 
			            // Keeps oldDist, the divisor of the zoom factor, away from zero.
			            if (oldDist > 20f) {        	
			            	TouchTmpMatrix.set(matrix);
			                midPoint(mid, event);
			                mode = ZOOM;        		 
			            }
			        }        	                			
			        break;        		 
			    // Action move
			    case MotionEvent.ACTION_MOVE:        	
			        if (mode == DRAG) {        	
			        	matrix.set(TouchTmpMatrix);
			            // Applies the total offset from the down point to the snapshot, not the
			            // step since the last move.
			            matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);			                        
			        } else if (mode == ZOOM && p_count == 2) {
			        	newDist = spacing(event);			        	
			            // Ignores spacing changes of 10 px or less and spacings of 20 px or less;
			            // example: oldDist 200 and newDist 300 give scale 1.5 around the midpoint
			            // recorded at pinch start.
			            if (Math.abs(newDist-oldDist) > 10f && newDist > 20f) {
			            	matrix.set(TouchTmpMatrix);
				        	float scale = newDist / oldDist;
				        	matrix.postScale(scale, scale, mid.x, mid.y);				        	
				        } 
			        }			        			       			       
			        break;
			        		 
			    case MotionEvent.ACTION_UP:
			    case MotionEvent.ACTION_POINTER_UP:
			    	// Lifting any finger ends the gesture, so a finger still down does not pan
			    	// until the next ACTION_DOWN.
			    	mode = NONE;			    	
			    	restore();
			        break;
			   
			}
			// Runs on every event: tunes matrix in place, copies it into savedMatrix2, and the
			// view displays that copy.
			matrixTuning(matrix);
			setImageMatrix(savedMatrix2);
		}
	    return true;    
	}	
	
	/**
	 * Returns the ShowNutpoint position of the point nearest (x, y) among those with squared
	 * distance below 900, that is within 30 px, or -1; on equal distances the earlier position
	 * wins.
	 */
	private int ptInFDP(float x, float y){
    	float minvalue = 900.0f;
    	int minindex = -1;
    	for(int k=0;k<ShowNutpoint.length;k++){
    		float mlength = (fdp_x[ShowNutpoint[k]]-x)*(fdp_x[ShowNutpoint[k]]-x) + (fdp_y[ShowNutpoint[k]]-y)*(fdp_y[ShowNutpoint[k]]-y);
    		if(mlength < minvalue){
    			minvalue = mlength;
    			minindex = k;
    		}
    	}
    	return minindex;
    }
	 
	/**
	 * Distance between pointers 0 and 1; callers only use it with two pointers down.
	 */
	private float spacing(MotionEvent event) {
	    float x = event.getX(0) - event.getX(1);
	    float y = event.getY(0) - event.getY(1);
	    return FloatMath.sqrt(x * x + y * y);
	}
	 
	/**
	 * Writes the midpoint of pointers 0 and 1 into the given point.
	 */
	private void midPoint(PointF point, MotionEvent event) {
	    float x = event.getX(0) + event.getX(1);
	    float y = event.getY(0) + event.getY(1);
	     point.set(x / 2, y / 2);
	}
	 
	/**
	 * Bounds a transform after a gesture step, then reprojects the feature points and stores the
	 * result in savedMatrix2. Outside edit mode it keeps the image edges at or beyond the view
	 * edges; in every mode it rejects zoom past 10x, keeps small images at least native size,
	 * snaps over-shrunk large images to fit, and centers any axis narrower than the view.
	 */
	private void matrixTuning(Matrix matrix){
		Log.i(TAG,"matrixTuning");
		float[] value = new float[9];
        matrix.getValues(value);
        float[] savedValue = new float[9];
        savedMatrix2.getValues(savedValue);
		int width = getWidth();
        int height = getHeight();
        
        Drawable d = getDrawable();
        if(d != null){
        	int imageWidth  = d.getIntrinsicWidth();
            int imageHeight = d.getIntrinsicHeight();
            
            int scaledX = (int) (imageWidth *value[Matrix.MSCALE_X]);
            int scaledY = (int) (imageHeight * value[Matrix.MSCALE_Y]);
            // Keeps translation between view size minus scaled size and 0; example: view width 720
            // and scaled width 1000 allow x from -280 to 0. When the image is narrower, the
            // centering below overrides this.
            if(whichwnd != 0){
            	if(value[Matrix.MTRANS_X] < width - scaledX){            		
            		value[Matrix.MTRANS_X] = width - scaledX;            		
            	}
            
            	if(value[Matrix.MTRANS_Y] < height - scaledY){            		
            		value[Matrix.MTRANS_Y] = height - scaledY;
            	}
            
            	if(value[Matrix.MTRANS_X] > 0){
            		value[Matrix.MTRANS_X] = 0;            		
            	}
            
            	if(value[Matrix.MTRANS_Y] > 0){
            		value[Matrix.MTRANS_Y] = 0;            		
            	}
            }
            // Zoom past 10x on either axis is undone by restoring the last displayed scale and
            // translation.
            if(value[Matrix.MSCALE_X] > 10.f || value[Matrix.MSCALE_Y] > 10.f){
            	value[Matrix.MSCALE_X] = savedValue[Matrix.MSCALE_X];
            	value[Matrix.MSCALE_Y] = savedValue[Matrix.MSCALE_Y];
            	value[Matrix.MTRANS_X] = savedValue[Matrix.MTRANS_X];
            	value[Matrix.MTRANS_Y] = savedValue[Matrix.MTRANS_Y];            
            }
            //if the image fits inside the view -> never scale below 1
            if(imageWidth <= width && imageHeight <= height) {
            	// An image that fits natively cannot be shrunk below its own pixel size.
            	if(value[Matrix.MSCALE_X] < 1.0f)	value[Matrix.MSCALE_X] = 1.0f;
            	if(value[Matrix.MSCALE_Y] < 1.0f)	value[Matrix.MSCALE_Y] = 1.0f;
            }else if(scaledX < width && scaledY < height) {
            	// Landscape or square images fit the width ratio, portrait ones the height ratio;
            	// the checks after it switch to the other ratio if the chosen one still overflows.
            	boolean fitType = false;
            	if(imageWidth < imageHeight) {
            		fitType = true;
            	}
            	
            	if(!fitType) {
            		//fit width ratio
            		value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float)width / (float)imageWidth;
            	}
            	
            	if(fitType) {
            		//fit height ratio
            		value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float)height / (float)imageHeight;
            	}
            	
            	// after recalculating, keep the scaled image within the view
            	scaledX = (int) (imageWidth *value[Matrix.MSCALE_X]);
            	scaledY = (int) (imageHeight * value[Matrix.MSCALE_Y]);
            	
            	if(scaledX > width ) {
            		value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float)width / (float)imageWidth;
            	}
            	
            	if(scaledY > height) {
            		value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float)height / (float)imageHeight;
            	}
            }
                              
            // Recomputed after the scale changes above, so centering uses the final size.
            scaledX = (int)(imageWidth * value[Matrix.MSCALE_X]);
            scaledY = (int)(imageHeight * value[Matrix.MSCALE_Y]);
            
            if(scaledX < width){
            	value[Matrix.MTRANS_X] = (width /2.0f) - ((float)scaledX /2.0f);
            }
            	            	
            if(scaledY < height){
            	value[Matrix.MTRANS_Y] = (height /2.0f) - ((float)scaledY /2.0f);
            }			
            for (int i=0 ; i<Nutpoint.length ; i++){
				fdp_x[i] = FDPX[Nutpoint[i]]*value[Matrix.MSCALE_X];
				fdp_y[i] = FDPY[Nutpoint[i]]*value[Matrix.MSCALE_Y];					
				fdp_x[i] += value[Matrix.MTRANS_X];
				fdp_y[i] += value[Matrix.MTRANS_Y];				
			}			
            matrix.setValues(value);
	        savedMatrix2.set(matrix); 
        }		
	}
	/**
	 * Re-tunes the working transform and shows it; called when a gesture ends.
	 */
	public void restore(){
		matrixTuning(matrix);
		savedMatrix2.set(matrix);
		setImageMatrix(matrix);
	}	
	
	/**
	 * Logs the action name and each pointer's id and position at debug level; names covers action
	 * codes 0 to 9.
	 */
	private void dumpEvent(MotionEvent event) {
	    String[] names = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
	            "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
	    StringBuilder sb = new StringBuilder();
	    int action = event.getAction();
	    int actionCode = action & MotionEvent.ACTION_MASK;
	    sb.append("event ACTION_" ).append(names[actionCode]);
	    if (actionCode == MotionEvent.ACTION_POINTER_DOWN
	            || actionCode == MotionEvent.ACTION_POINTER_UP) {
	        sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
	        sb.append(")" );
	    }
	    sb.append("[" );
	    for (int i = 0; i < event.getPointerCount(); i++) {
	        sb.append("#" ).append(i);
	        sb.append("(pid " ).append(event.getPointerId(i));
	        sb.append(")=" ).append((int) event.getX(i));
	        sb.append("," ).append((int) event.getY(i));
	        if (i + 1 < event.getPointerCount())
	            sb.append(";" );
	    }
	    sb.append("]" );
	    Log.d(TAG, sb.toString());
	}
	
	/**
	 * Zooms to frame one face part: positions 1 to 4 select Reye, Leye, Mouth or Face, anything
	 * else frames the whole drawable. The scale is the larger view-to-rect ratio so the rect
	 * covers the view, and the rect is centered.
	 */
	public void SetImgPos(int position){
		Log.i(TAG,"SetImgPos");		
		float[] value = new float[9];
        matrix.getValues(value);
        int width = getWidth();
        int height = getHeight();
        if(d != null){
        	Rect mrect = new Rect();
        	// Each part preselects the first ShowNutpoint position whose FACEINDEX entry equals
        	// the part code: 6, 10, 14 and 22.
        	if(position == 1){
        		mrect = Reye;
        		selectedPt = 6;
        	}else if(position == 2){
        		mrect = Leye;
        		selectedPt = 10;
        	}else if(position == 3){
        		mrect = Mouth;
        		selectedPt = 14;
        	}else if(position == 4){
        		mrect = Face;
        		selectedPt = 22;
        	}else{
        		// Any other position clears the selection and uses the drawable's full bounds.
        		selectedPt = -1;
        		mrect.left = 0;
        		mrect.right = d.getIntrinsicWidth();
        		mrect.top = 0;
        		mrect.bottom = d.getIntrinsicHeight();
        	}        	
            
            int scaledX = (int) (mrect.width() *value[Matrix.MSCALE_X]);
            int scaledY = (int) (mrect.height() * value[Matrix.MSCALE_Y]);
            	            	            
            if(mrect.width() > width || mrect.height() > height){
            	float xratio = (float)width/(float)mrect.width();
            	float yratio = (float)height/(float)mrect.height();
	            value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = Math.max(xratio, yratio);
            }
            else{
            	float xratio = (float)width/(float)mrect.width();
            	float yratio = (float)height/(float)mrect.height();
            	value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = Math.max(xratio, yratio);
            }
            
            int scaleWidth = (int)(mrect.width() * value[Matrix.MSCALE_X]);
            int scaleHeight = (int)(mrect.height() * value[Matrix.MSCALE_Y]);
            
            // Centers the scaled rect, then shifts by rect.left and rect.top times scale; example:
            // rect x 100 to 300 in a 720-wide view gives scale 3.6 and translation 0 - 360 = -360,
            // so rect.left lands at screen x 0.
            value[Matrix.MTRANS_X] = (width /2.0f) - ((float)scaleWidth /2.0f);
        	value[Matrix.MTRANS_Y] = (height /2.0f) - ((float)scaleHeight /2.0f);
			
        	value[Matrix.MTRANS_X] -= mrect.left*value[Matrix.MSCALE_X];
        	value[Matrix.MTRANS_Y] -= (mrect.top*1.0)*value[Matrix.MSCALE_Y];
        	for (int i=0 ; i<Nutpoint.length ; i++){
				fdp_x[i] = FDPX[Nutpoint[i]]*value[Matrix.MSCALE_X];
				fdp_y[i] = FDPY[Nutpoint[i]]*value[Matrix.MSCALE_Y];					
				fdp_x[i] += value[Matrix.MTRANS_X];
				fdp_y[i] += value[Matrix.MTRANS_Y];
			}
        	
			// matrixTuning is not called here, so edge clamping and the 10x limit only apply at
			// the next touch.
			matrix.setValues(value);
	        savedMatrix2.set(matrix); 
			setImageMatrix(matrix);
			invalidate();
        }	
	}
	
	/**
	 * Nudges the selected point by (mx, my) screen pixels and writes it back to FDPX/FDPY;
	 * requires a valid selectedPt, because selpoint comes from ShowNutpoint[selectedPt].
	 */
	public void MovePoint(int mx, int my){
		float mtmpx, mtmpy;
		int selpoint = ShowNutpoint[selectedPt];
		// Two selections slide along the line from another fdp slot (7 or 11) through the point,
		// using only mx; example: slope 0.5 and mx 4 move it 4 right and 2 down.
		if(selectedPt == 22){
			float m =(fdp_y[selpoint]-fdp_y[7])/(fdp_x[selpoint]-fdp_x[7]);
			fdp_x[selpoint] += mx;
			fdp_y[selpoint] += mx*m;
		}else if(selectedPt == 26){
			float m =(fdp_y[selpoint]-fdp_y[11])/(fdp_x[selpoint]-fdp_x[11]);
			fdp_x[selpoint] += mx;
			fdp_y[selpoint] += mx*m;
		}else{
			fdp_x[selpoint] += mx;
			fdp_y[selpoint] += my;
		}
        // Inverts the displayed transform: image coordinate = (screen - translation) / scale.
        float[] savedValue = new float[9];
        savedMatrix2.getValues(savedValue);
		mtmpx = fdp_x[selpoint] - savedValue[Matrix.MTRANS_X];
		mtmpy = fdp_y[selpoint] - savedValue[Matrix.MTRANS_Y];
		FDPX[Nutpoint[selpoint]] = mtmpx/savedValue[Matrix.MSCALE_X];
		FDPY[Nutpoint[selpoint]] = mtmpy/savedValue[Matrix.MSCALE_Y];
		// Clamps each axis to the drawable bounds and recomputes the screen coordinate so both
		// stay consistent.
		if(FDPX[Nutpoint[selpoint]] < 0){
			FDPX[Nutpoint[selpoint]] = 0;
			fdp_x[selpoint] = FDPX[Nutpoint[selpoint]]*savedValue[Matrix.MSCALE_X] + savedValue[Matrix.MTRANS_X];
		}
		if(FDPX[Nutpoint[selpoint]] > d.getIntrinsicWidth()){
			FDPX[Nutpoint[selpoint]] = d.getIntrinsicWidth();
			fdp_x[selpoint] = FDPX[Nutpoint[selpoint]]*savedValue[Matrix.MSCALE_X] + savedValue[Matrix.MTRANS_X];
		}
		if(FDPY[Nutpoint[selpoint]] < 0){
			FDPY[Nutpoint[selpoint]] = 0;
			fdp_y[selpoint] = FDPY[Nutpoint[selpoint]]*savedValue[Matrix.MSCALE_Y] + savedValue[Matrix.MTRANS_Y];
		}
		if(FDPY[Nutpoint[selpoint]] > d.getIntrinsicHeight()){
			FDPY[Nutpoint[selpoint]] = d.getIntrinsicHeight();
			fdp_y[selpoint] = FDPY[Nutpoint[selpoint]]*savedValue[Matrix.MSCALE_Y] + savedValue[Matrix.MTRANS_Y];
		}
		// Selection 15 is fdp slot 20; slots 19 and 21 move by the same offset, without clamping.
		if(selectedPt == 15){
			fdp_x[selpoint-1] += mx;
			fdp_y[selpoint-1] += my;
			mtmpx = fdp_x[selpoint-1] - savedValue[Matrix.MTRANS_X];
			mtmpy = fdp_y[selpoint-1] - savedValue[Matrix.MTRANS_Y];
			FDPX[Nutpoint[selpoint-1]] = mtmpx/savedValue[Matrix.MSCALE_X];
			FDPY[Nutpoint[selpoint-1]] = mtmpy/savedValue[Matrix.MSCALE_Y];								
			fdp_x[selpoint+1] += mx;
			fdp_y[selpoint+1] += my;
			mtmpx = fdp_x[selpoint+1] - savedValue[Matrix.MTRANS_X];
			mtmpy = fdp_y[selpoint+1] - savedValue[Matrix.MTRANS_Y];
			FDPX[Nutpoint[selpoint+1]] = mtmpx/savedValue[Matrix.MSCALE_X];
			FDPY[Nutpoint[selpoint+1]] = mtmpy/savedValue[Matrix.MSCALE_Y];								
		}
		// Selection 19 is fdp slot 23; slot 24 moves with it, without clamping.
		if(selectedPt == 19){
			fdp_x[selpoint+1] += mx;
			fdp_y[selpoint+1] += my;
			mtmpx = fdp_x[selpoint+1] - savedValue[Matrix.MTRANS_X];
			mtmpy = fdp_y[selpoint+1] - savedValue[Matrix.MTRANS_Y];
			FDPX[Nutpoint[selpoint+1]] = mtmpx/savedValue[Matrix.MSCALE_X];
			FDPY[Nutpoint[selpoint+1]] = mtmpy/savedValue[Matrix.MSCALE_Y];								
			
		}
		// Flags the makeup state and rebuilds the face-part rects so SetImgPos frames the edited
		// points.
		MakeupActivity.makeupresetflag = true;
		SetFacePartPositions();
		invalidate();
	}
	
	/**
	 * Samples a spline through the group's screen points, 10 samples per segment; with 3 knots
	 * that is 20 samples, or 40 floats.
	 */
	public void DrawPolyline(Canvas canvas, Paint paint, int[] group, float tension){
		int count = group.length;
        int interval = 10;
        int drawnum = (count-1)*interval;
        float[] mpoint = new float[count*2];
        float[] mdrawpoint = new float[drawnum*2];        
        for(int k=0;k<count;k++){
        	mpoint[k*2+0] = fdp_x[group[k]];
        	mpoint[k*2+1] = fdp_y[group[k]];
        }
        NaturalSpline2(mpoint, mdrawpoint, count, tension, interval);
        // drawLines reads four floats per segment, so samples are joined in pairs (0-1, 2-3, ...),
        // and the last knot is not sampled because weight stops at 0.9.
        canvas.drawLines(mdrawpoint, paint);        
	}

    /**
     * Fits a cubic spline through the knots separately for x and for y, using the knot index as
     * the parameter, and writes interval samples per segment into interleaved x,y slots. It needs
     * count of at least 2; tension replaces the 4 on the interior diagonal.
     */
    public void NaturalSpline2(float[] mpoint, float[] mdrawpoint, int count, float tension, int interval)
    {
        int n = count - 1;
        float[] p = new float[count];
        float[] gamma = new float[count];
        float[] delta = new float[count];
        float[] D = new float[count];
        int i;
        float cubicA,cubicB,cubicC,cubicD,mvalue;
        for (i=0;i<count;i++)
        	p[i] = mpoint[i*2+0];
        // We solve the equation [2 1 ] [D[0]]   [3(x[1] - x[0]) ]
        //                       |1 4 1 | |D[1]|   |3(x[2] - x[0]) |
        //                              .... |. .|   |. |
        //                       | 1 4 1| | . | |3(x[n] - x[n-2])|
        //                       | 1 2| | D[n]| |3(x[n] - x[n-1])|
        // by using row operations to convert the matrix to upper triangular
        // and then back sustitution.  The D[i] are the derivatives at the knots.
        gamma[0] = 0.5f;
        // Forward elimination factors; example with 3 knots and tension 3: gamma is 0.5, then
        // 1/(3-0.5) = 0.4, then 1/(2-0.4) = 0.625.
        for (i=1;i<n;i++)
        	gamma[i] = 1.0f /(tension -gamma[i -1]);
        gamma[n] = 1.0f /(2 -gamma[n -1]);
        delta[0] = 3 *(p[1] -p[0]) *gamma[0];
        for (i=1;i<n;i++)
        	delta[i] =(3 *(p[i +1] -p[i -1]) -delta[i -1]) *gamma[i];
        delta[n] =(3 *(p[n] -p[n -1]) -delta[n -1]) *gamma[n];
        D[n] = delta[n];
        for (i=n -1;i>=0;i--)
        	D[i] = delta[i] -gamma[i] *D[i +1];

        // now compute the coefficients of the cubics
        for (i=0;i<count-1;i++)
        {
            // Converts knot values and slopes into value(t) = A + B t + C t^2 + D t^3 for t from 0
            // to 1 on this segment.
            cubicD = 2 *(p[i] -p[i +1]) +D[i] +D[i +1];
            cubicC = 3 *(p[i +1] -p[i]) -2 *D[i] -D[i +1];
            cubicB = D[i];
            cubicA = p[i];
            for (float k=0;k<interval;k++)
            {
            	float weight = k/interval;
            	mvalue = ((cubicD *weight +cubicC) *weight +cubicB) *weight +cubicA;
            	// x goes to even slots; the second pass writes y to odd slots.
            	mdrawpoint[((int)(i*interval+k))*2+0] = mvalue;
            }
        }
        
        // Repeats the same solve on the y coordinates; gamma depends only on tension and count, so
        // it comes out unchanged.
        for (i=0;i<count;i++)
        	p[i] = mpoint[i*2+1];
        // We solve the equation [2 1 ] [D[0]]   [3(x[1] - x[0]) ]
        //                       |1 4 1 | |D[1]|   |3(x[2] - x[0]) |
        //                              .... |. .|   |. |
        //                       | 1 4 1| | . | |3(x[n] - x[n-2])|
        //                       | 1 2| | D[n]| |3(x[n] - x[n-1])|
        // by using row operations to convert the matrix to upper triangular
        // and then back sustitution.  The D[i] are the derivatives at the knots.
        gamma[0] = 0.5f;
        for (i=1;i<n;i++)
        	gamma[i] = 1.0f /(tension -gamma[i -1]);
        gamma[n] = 1.0f /(2 -gamma[n -1]);
        delta[0] = 3 *(p[1] -p[0]) *gamma[0];
        for (i=1;i<n;i++)
        	delta[i] =(3 *(p[i +1] -p[i -1]) -delta[i -1]) *gamma[i];
        delta[n] =(3 *(p[n] -p[n -1]) -delta[n -1]) *gamma[n];
        D[n] = delta[n];
        for (i=n -1;i>=0;i--)
        	D[i] = delta[i] -gamma[i] *D[i +1];

        // now compute the coefficients of the cubics
        for (i=0;i<count-1;i++)
        {
            cubicD = 2 *(p[i] -p[i +1]) +D[i] +D[i +1];
            cubicC = 3 *(p[i +1] -p[i]) -2 *D[i] -D[i +1];
            cubicB = D[i];
            cubicA = p[i];
            for (float k=0;k<interval;k++)
            {
            	float weight = k/interval;
            	mvalue = ((cubicD *weight +cubicC) *weight +cubicB) *weight +cubicA;
            	mdrawpoint[((int)(i*interval+k))*2+1] = mvalue;
            }
        }             
    }

    
    /**
     * Restores all 81 feature points from the last initImgPos snapshot and reprojects them with
     * the displayed transform; the face-part rects are left as they were.
     */
    public void ResetFdpoint(){
    	float[] savedValue = new float[9];
		savedMatrix2.getValues(savedValue);
    	for(int i=0;i<FDPX.length;i++){
    		FDPX[i] = orgFDPX[i];
    		FDPY[i] = orgFDPY[i];    		
    	}
    	for (int i=0 ; i<Nutpoint.length ; i++){
			fdp_x[i] = FDPX[Nutpoint[i]]*savedValue[Matrix.MSCALE_X];
			fdp_y[i] = FDPY[Nutpoint[i]]*savedValue[Matrix.MSCALE_Y];					
			fdp_x[i] += savedValue[Matrix.MTRANS_X];
			fdp_y[i] += savedValue[Matrix.MTRANS_Y];
		}
    	invalidate();
    }
}
