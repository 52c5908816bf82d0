/*
 * Runs the face-point step of the makeup flow: it loads a photo, finds 81 facial feature points
 * for it and lets the user correct them before handing off to MakeupActivity. The image is decoded
 * at reduced size, turned upright from its EXIF tag and kept in MyFaceAnalysis, while the points
 * live in the static ImgViewTouch.FDPX/FDPY arrays that the view, the detector and the save file
 * all share. Points come from a saved .pts file when one exists for the image, otherwise from the
 * detector on a background task, and a failed detection offers a 90 degree turn and a retry.
 * Buttons choose which face region is edited, the trackball nudges the selected point, and going
 * to makeup smooths, clamps and saves the points as fractions of the image size.
 */
package com.quavato.faceanalysis;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.Galbedex.GalbedexMakeup;
import com.Galbedex.GalbedexMethods;
import com.quavato.virtualmakeupcnfree.MakeupActivity;
import com.quavato.virtualmakeupcnfree.R;
import com.quavato.virtualmakeupcnfree.VirtualMakeupCN;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class FaceAnalysisActivity extends Activity {

	private Bitmap faceinputimage;
	private ImgViewTouch displayview;
	private HorizontalScrollView enlargepart;
	private LinearLayout enlargepart_linear;
	static HorizontalScrollView editmenu;
	private LinearLayout editmenu_linear;
	static TableLayout trackball;
	private TrackballButton trackballmove;
	private ImageButton[] menuButton;
	private Button[] menuButton2;
	/**
	 * Index into the position buttons (0 help, 1 to 5 the regions below); set to FULL by DrawMenu
	 * and to -1 on back.
	 */
	static int currentposition = -1;
	/**
	 * Region that GotoNextPosition opens next; it cycles 1 to 5 and back to 1.
	 */
	private int nextposition = -1;
	private ImageButton gotonextbtn;
	/**
	 * Last state acted on by ShowMoveControlButton, so it reacts only when showMovemenu changes.
	 */
	static private boolean oldshowMovemenu = false;
	public static boolean showMovemenu = false;
	
	/**
	 * Factor from finger movement on the trackball to point movement in the image.
	 */
	private final float TOUCH_SCALE = 0.2f;
	private float oldX;
	private float oldY;
	/**
	 * Icons indexed by position, matching the RIGHTEYE..FULL constants; index 0 is the help
	 * button.
	 */
	int[] posicons_off = {R.drawable.help_off, R.drawable.r_eyepos_off, R.drawable.l_eyepos_off,
			R.drawable.mouthpos_off, R.drawable.faceline_off, 
			R.drawable.enlarge_off};

	int[] posicons_on = {R.drawable.help_off, R.drawable.r_eyepos_on,
			R.drawable.l_eyepos_on, R.drawable.mouthpos_on, R.drawable.faceline_on,
			R.drawable.enlarge_on};

	private final int RIGHTEYE = 1;
	private final int LEFTEYE = 2;
	private final int MOUTH = 3;
	private final int FACE = 4;
	private final int FULL = 5;
	
	private int[] eye_center;
	/**
	 * Length between the midpoint of points 26 and 30 and the midpoint of points 18 and 22, set
	 * after loading or detecting points.
	 */
	public static int eye_distance;
	
	/**
	 * Total turn in degrees applied on top of the EXIF turn; grows by 90 on each retry and is
	 * written to the .pts file when not zero.
	 */
	private int image_rotate = 0;
	
	ProgressDialog pd;
	public final static int FACEANALYSIS_PROGRESS = 1001;
	boolean facedetected = false;
	MyProgressDialog mprogress;
	
	int mFrom;
	String mInputimagename;
	private int screenX, screenY;
	
	GalbedexMethods mfacedetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.faceanalysis);

		displayview = (ImgViewTouch) findViewById(R.id.ImageView01);
		enlargepart = (HorizontalScrollView) findViewById(R.id.EnlargePart);
		enlargepart_linear = (LinearLayout) findViewById(R.id.LinearLayout003);
		editmenu = (HorizontalScrollView) findViewById(R.id.ScrollView02);
		editmenu_linear = (LinearLayout) findViewById(R.id.LinearLayout02);
		trackball = (TableLayout) findViewById(R.id.TableLayout01);
		trackballmove = (TrackballButton) findViewById(R.id.Trackball01);
		gotonextbtn = (ImageButton) findViewById(R.id.gotonextbtn);
		// Alpha 100 of 255 leaves the button background partly see-through.
		gotonextbtn.getBackground().setAlpha(100);
		trackballmove.setOnTouchListener(TrackBallListener);
		
		eye_center = new int[2];
		
		Intent intent = getIntent();
		mFrom = intent.getIntExtra("From", 0);
		// Only sources 0 and 1 carry an image path; any other value leaves mInputimagename null.
		if(mFrom==0 || mFrom == 1) {
			mInputimagename = intent.getStringExtra("Image");
		}
		
		// An image already held in MyFaceAnalysis is reused as is, so loading, detection and the
		// saved-file lookup run only when none is held.
		if(MyFaceAnalysis.getInputImage()==null) 
			LoadImage(mFrom);
		else displayview.setImageBitmap(MyFaceAnalysis.getInputImage(), true);
		
		ImgViewTouch.whichwnd = 0;
		
		screenX = getResources().getDisplayMetrics().widthPixels;
		screenY = getResources().getDisplayMetrics().heightPixels;
		
		DrawMenu();
		// Set to true while showMovemenu starts false, so the first ShowMoveControlButton call
		// with false runs its edit-menu branch.
		oldshowMovemenu = true;
	}

	@Override
	protected void onResume() {
		// Going to makeup hides points and lines and clears the selection; coming back here shows
		// them again.
		ImgViewTouch.selectedPt = -1;
		ImgViewTouch.showfdp = true;
		ImgViewTouch.showline = true;
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Makeup state lives in MakeupActivity statics, so it is torn down here with this screen;
		// the engine is destroyed before its reference is dropped.
		if (MakeupActivity.mMakeup != null) {
			MakeupActivity.mMakeup.MakeupDestroy();
			MakeupActivity.mMakeup = null;
		}
		if (MakeupActivity.makeupImage != null) {
			MakeupActivity.makeupImage = null;
		}
		if (MakeupActivity.vmcolor != null) {
			MakeupActivity.vmcolor = null;
		}
		if (MakeupActivity.resultimagarray != null) {
			MakeupActivity.resultimagarray = null;
		}
		if (MakeupActivity.usedmakeup != null) {
			MakeupActivity.usedmakeup = null;
		}
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// These are static or screen state that would otherwise carry into the next launch of this
		// screen.
		ImgViewTouch.selectedPt = -1;
		currentposition = -1;
		nextposition = -1;
		
		super.onBackPressed();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Any other EXIF value, flips included, gives 0, so the image is left unturned.
	 */
	public int exifOrientationToDegrees(int exifOrientation)
	{        
	    if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {return 90;} 
	    else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {return 180;} 
	    else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {return 270;}            
	    return 0;    
	}
	
	private void LoadImage(int mFrom) {
		// Available memory picks the target size: under 100 MiB gives 640 pixels, else 800.
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		int IMAGE_MAX_SIZE = 0;
		if((mi.availMem / 1048576L) < 100L) {
			IMAGE_MAX_SIZE = 640;
		} else 
			IMAGE_MAX_SIZE = 800;
		
		//Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// First pass reads only the size, without allocating pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mInputimagename, o);
		
		double scale = 1;
		if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
			// Sample size is the power of two nearest, on a log scale, to the shrink ratio.
			// Example: a 3200 pixel side with limit 800 gives ratio 0.25, log 0.25 / log 0.5 = 2,
			// so scale 4; a 1000 pixel side gives 0.8, exponent 0.32 rounds to 0, so scale 1 and
			// the image is decoded full size.
			scale = Math.pow(
					2,
					(int) Math.round(Math.log(IMAGE_MAX_SIZE
							/ (double) Math.max(o.outHeight, o.outWidth))
							/ Math.log(0.5)));
		}
		
		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = (int) scale;
		Bitmap bitmap = BitmapFactory.decodeFile(mInputimagename, o2);
		ExifInterface exif;
		try 
		{
			exif = new ExifInterface(mInputimagename);
			int exifOrientation = exif.getAttributeInt(
	                ExifInterface.TAG_ORIENTATION, 
	                ExifInterface.ORIENTATION_NORMAL);

			int exifDegree = exifOrientationToDegrees(exifOrientation);
			Matrix m = new Matrix();
			m.postRotate(exifDegree);
			// The EXIF turn is applied here so detection and saved points always refer to the
			// upright image.
			faceinputimage = Bitmap.createBitmap(bitmap, 0, 0, 
					bitmap.getWidth(), bitmap.getHeight(), m, true);
			MyFaceAnalysis.setInputImage(faceinputimage);
		} catch (Exception e) 
		{
			// Without EXIF the decoded image is used unturned; it is null when the file can't be read
			// or decoded.
			faceinputimage = bitmap;
			MyFaceAnalysis.setInputImage(bitmap);
			e.printStackTrace();
		}
		
		// Clears the detected flag before loading so ShowFaceResult reports failure unless points
		// are later set.
		ImgViewTouch.Detected = 0;
		ImgViewTouch.whichwnd = 0;
		displayview.setImageBitmap(faceinputimage, true);
		MakeupActivity.makeupresetflag = true;
		MakeupActivity.usedresetflag = true;
		InitData();		
		
		facedetected = false;
		// Only source 0 looks up saved points; other sources always run detection.
		if(mFrom == 0) facedetected = FindSavedFdpFile();
		if (!facedetected) 
		{
			FaceAnalysis();
			// Detection runs asynchronously, so this is set before its result is known; the
			// outcome is read from ImgViewTouch.Detected.
			facedetected = true;
		}
		else 
		{
			// Saved points were stored after the retry turns, so the same turn is applied to the
			// image again to match them.
			if(image_rotate != 0)
			{
				Matrix m = new Matrix();
				m.postRotate(image_rotate);
				faceinputimage = Bitmap.createBitmap(
						MyFaceAnalysis.getInputImage(), 0, 0, MyFaceAnalysis.img_width, MyFaceAnalysis.img_height, m, true);
				MyFaceAnalysis.setInputImage(faceinputimage);
			}
			ShowFaceResult();
		}
	}
	
	/**
	 * Builds the save name from the last folder and file name without extension, e.g. a path
	 * ending in /Camera/IMG_1.jpg gives Camera_IMG_1.pts in the .SavedFdp folder;
	 * SaveFaceFeaturePoint builds the same name.
	 */
	private boolean FindSavedFdpFile() 
	{
		File path  = new File(VirtualMakeupCN.mSdCardPath + "/GalbedexCN/FaceAnalysis/.SavedFdp");
		
		String[] temp = mInputimagename.split("/");
		String folder = temp[temp.length-2];
		String imagename = temp[temp.length-1].substring(0, temp[temp.length-1].lastIndexOf("."));
		
		File ptsfile = new File(path, folder + "_" + imagename + ".pts");

		if (ptsfile.exists()) 
		{
			return LoadFdpFile(ptsfile);
		}
		
		return false;
	}
	
	/**
	 * Reads the file written by SaveFaceFeaturePoint: one "x y" line per point as fractions of the
	 * image size, plus an optional "Image_Rotate n" line.
	 */
	private boolean LoadFdpFile(File ptsfile) {
		StringBuilder Fdpdatafile = new StringBuilder();
		int i;
		
		try (BufferedReader br = new BufferedReader(new FileReader(ptsfile))) {
			String line;
			
			while ((line = br.readLine()) != null) {
				Fdpdatafile.append(line);
				Fdpdatafile.append("\r\n");
			}
		} catch (IOException e) {
			return false;
		}

		String temp = Fdpdatafile.toString();

		PointF fdpoint = new PointF();
		int cnt = 0;

		// Lines were rejoined with CRLF and split again; an empty file gives one empty line, which
		// fails the two-token test below.
		String[] data = temp.split("\r\n");
		for(String str : data) {
			String[] output = str.split(" ");
			// Any line without exactly two space-separated tokens rejects the whole file, though
			// points read before it are already written into the shared arrays.
			if (output.length != 2) {
				return false;
			} 
			else 
			{
				if(output[0].contentEquals("Image_Rotate")) 
				{
					image_rotate = Integer.parseInt(output[1]);
				}
				else {
					fdpoint.x = Float.parseFloat(output[0]);
					fdpoint.y = Float.parseFloat(output[1]);
					ImgViewTouch.FDPX[cnt] = fdpoint.x
								* MyFaceAnalysis.img_width;
					ImgViewTouch.FDPY[cnt] = fdpoint.y
								* MyFaceAnalysis.img_height;
					cnt++;
				}
			}
		}
		
		// Saved points are fractions of the rotated image, but they were just multiplied by the
		// unrotated size. A 90 or 270 turn, plus any whole turns, swaps width and height, so x is
		// rescaled by height/width and y by width/height. Example: unrotated 600x800, saved x 0.5
		// gives 300, then 300/600*800 = 400, half of the rotated width.
		if (image_rotate % 180 == 90)
		{
			for (i = 0; i < 81; i++)
			{
				float fdpX = ImgViewTouch.FDPX[i];
				float fdpY = ImgViewTouch.FDPY[i];
				ImgViewTouch.FDPX[i] = (fdpX / MyFaceAnalysis.img_width) * MyFaceAnalysis.img_height;
				ImgViewTouch.FDPY[i] = (fdpY / MyFaceAnalysis.img_height) * MyFaceAnalysis.img_width;
			}
		}
		float dx = (ImgViewTouch.FDPX[26] + ImgViewTouch.FDPX[30])/2.0f - (ImgViewTouch.FDPX[18] + ImgViewTouch.FDPX[22])/2.0f;
		float dy = (ImgViewTouch.FDPY[26] + ImgViewTouch.FDPY[30])/2.0f - (ImgViewTouch.FDPY[18] + ImgViewTouch.FDPY[22])/2.0f;
		eye_distance = (int) FloatMath.sqrt(dx*dx + dy*dy);
		// Marks points as present so ShowFaceResult displays them instead of the failure dialog.
		ImgViewTouch.Detected = 1;
		
		return true;
	}
	
	private void FaceAnalysis() {
		// Runs ZNFindFace off the UI thread; the progress dialog and result display happen in the
		// task's UI callbacks.
		new ZNFaceAnalysisAsync().execute("");
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		default :
			return null;
		case FACEANALYSIS_PROGRESS :
			pd = ProgressDialog.show(FaceAnalysisActivity.this, "", "Face Analysis....", true);
			return pd;
		}
	}
	
	/**
	 * Two detector stages run in order: face finding (FaceInit, FaceSetImage, SetFaceInfo), then
	 * feature fitting (FeatureInit, FeatureSetImage, SetFaceObjPoint, FDPExtraction, GetFDPoint).
	 * Each Init or extraction step must return 1, and FaceSetImage must return above 0, or
	 * Detected is set to 0 and the stage is torn down.
	 */
	public void ZNFindFace() 
	{
		if(MyFaceAnalysis.getInputImage() != null) 
		{
			mfacedetector = new GalbedexMethods();

			int res = mfacedetector.FaceInit(VirtualMakeupCN.mFitModelPath);
			if (res != 1) 
			{
				///error open normal face analysis detection
				ImgViewTouch.Detected = 0;
				mfacedetector.FaceDestroy();
				return;
			}
			
			int mheight = MyFaceAnalysis.img_height;
			int mwidth = MyFaceAnalysis.img_width;

			int imagearray[] = new int[mheight * mwidth];
			// Copies ARGB pixels row by row with stride mwidth into the array both stages read.
			faceinputimage.getPixels(imagearray, 0, mwidth, 0, 0, mwidth, mheight);
			
			res = mfacedetector.FaceSetImage(imagearray, mheight, mwidth);
			if (res > 0) 
			{
				mfacedetector.SetFaceInfo(0);
				mfacedetector.FaceDestroy();

				res = mfacedetector.FeatureInit(VirtualMakeupCN.mFitModelPath);
				if (res != 1) 
				{
					///error open normal face analysis detection
					ImgViewTouch.Detected = 0;
					mfacedetector.FeatureDestroy();
					imagearray = null;
					return;
				}

				mfacedetector.FeatureSetImage(imagearray, mheight, mwidth);
				mfacedetector.SetFaceObjPoint();

				res = mfacedetector.FDPExtraction();
				if (res != 1) 
				{
					///error open normal face analysis detection
					ImgViewTouch.Detected = 0;
					mfacedetector.FeatureDestroy();
					imagearray = null;
					return;
				}

				mfacedetector.GetFDPoint();

				for (int i = 0; i < 81; i++) 
				{
					ImgViewTouch.FDPX[i] = mfacedetector.FDPX[i];
					ImgViewTouch.FDPY[i] = mfacedetector.FDPY[i];
				}
				// Point 53 is always overwritten with point 48 after copying.
				ImgViewTouch.FDPX[53] = ImgViewTouch.FDPX[48];
				ImgViewTouch.FDPY[53] = ImgViewTouch.FDPY[48];
				ImgViewTouch.Detected = 1;
				
				float dx = (ImgViewTouch.FDPX[26] + ImgViewTouch.FDPX[30])/2.0f - (ImgViewTouch.FDPX[18] + ImgViewTouch.FDPX[22])/2.0f;
				float dy = (ImgViewTouch.FDPY[26] + ImgViewTouch.FDPY[30])/2.0f - (ImgViewTouch.FDPY[18] + ImgViewTouch.FDPY[22])/2.0f;
				eye_distance = (int) FloatMath.sqrt(dx*dx + dy*dy);

				mfacedetector.FeatureDestroy();
			} 
			else 
			{
				mfacedetector.FaceDestroy();

				ImgViewTouch.Detected = 0;
			}
			mfacedetector.FaceDestroy();
			imagearray = null;
		}	
	}
	
	/**
	 * Runs on a background thread and writes the shared point arrays there; ShowFaceResult reads
	 * them in onPostExecute, after the work has finished.
	 */
	class ZNFaceAnalysisAsync extends AsyncTask<String, String, String>
	{
		@Override 
		protected void onPreExecute() 
		{ 
			super.onPreExecute();
			showDialog(FACEANALYSIS_PROGRESS);
		}
		
		@Override
		protected String doInBackground(String... params) {
			ZNFindFace();
			
			return null;
		}
		
		@Override
        protected void onPostExecute(String unused) 
		{
			dismissDialog(FACEANALYSIS_PROGRESS);
			ShowFaceResult();
	    }
	}
	
	/**
	 * On failure the user can turn the image 90 degrees and detect again, any number of times, or
	 * leave this screen.
	 */
	protected void ShowFaceResult() {
		if (ImgViewTouch.Detected > 0) 
		{
			ImgViewTouch.showfdp = true;
			ImgViewTouch.showline = true;
			displayview.setImageBitmap(faceinputimage, true);
		} 
		else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.DetectFail);
			alert.setMessage(R.string.DetectFailMessage);
			alert.setCancelable(true);
			alert.setPositiveButton(R.string.RotateImage,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							ImageRotate();
							FaceAnalysis();
						}
					});
			alert.setNegativeButton(R.string.GotoBefore,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							finish();
						}
					});
			alert.show();
		}
	}
	
	/**
	 * Each turn rebuilds the bitmap from the current one, so turns add up, e.g. two retries give
	 * 180, and image_rotate records the total.
	 */
	protected void ImageRotate() {
		if(MyFaceAnalysis.getInputImage()!=null) 
		{
			Matrix m = new Matrix();
			m.postRotate(90);
			Bitmap rotateimg = Bitmap.createBitmap(faceinputimage, 0, 0,
					faceinputimage.getWidth(), faceinputimage.getHeight(), m, true);
			MyFaceAnalysis.setInputImage(rotateimg);
			faceinputimage = MyFaceAnalysis.getInputImage();
			displayview.setImageBitmap(faceinputimage, true);
			image_rotate += 90;
		}
	}
	
	private void InitData() {
		// With no image, face analysis finds no face and DetectFail is shown.
		if (faceinputimage == null) return;
		eye_center[0] = faceinputimage.getWidth() / 2;
		eye_center[1] = faceinputimage.getHeight() / 2;
	}
	
	/**
	 * Builds six region buttons, one per posicons index, starting with FULL highlighted and
	 * RIGHTEYE as next, then two bottom buttons that each take half of the screen width.
	 */
	private void DrawMenu() {
		int i;

		menuButton = new ImageButton[posicons_off.length];
		for (i = 0; i < menuButton.length; i++) {
			menuButton[i] = new ImageButton(this);
			menuButton[i].setTag(i);
			menuButton[i].setOnClickListener(PositionbtnClicked);
			menuButton[i].getBackground().setAlpha(0);
			// Multiply by white and add black leaves the background as is; the highlighted state
			// adds red instead and raises alpha to 60.
			menuButton[i].getBackground().setColorFilter(
					new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
			menuButton[i].setImageResource(posicons_off[i]);
			enlargepart_linear.addView(menuButton[i]);
		}
		currentposition = FULL;
		nextposition = RIGHTEYE;
		menuButton[currentposition].getBackground().setColorFilter(
				new LightingColorFilter(0xFFFFFFFF, 0xFFFF0000));
		menuButton[currentposition].getBackground().setAlpha(60);
		menuButton[currentposition].setImageResource(posicons_on[currentposition]);
		
		int[] menu2 = { R.string.FDP_Reset, R.string.GotoMakeup};
		menuButton2 = new Button[menu2.length];
		for (i = 0; i < menuButton2.length; i++) {
			menuButton2[i] = new Button(this);
			menuButton2[i].setTag(i);
			menuButton2[i].setOnClickListener(BottomMenuClicked);
			menuButton2[i].setText(menu2[i]);
			menuButton2[i].getBackground().setAlpha(100);
			menuButton2[i].setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) menuButton2[i].getLayoutParams();
			param.width = screenX / menuButton2.length;
			menuButton2[i].setLayoutParams(param);
			editmenu_linear.addView(menuButton2[i]);
		}
	}
	
	/**
	 * Repaints every button as off, then the tapped one as on. The help button only opens the help
	 * popup; any region button moves the view to that region, resets the trackball and sets the
	 * next region, so 5 wraps to 1.
	 */
	View.OnClickListener PositionbtnClicked = new View.OnClickListener() {
		public void onClick(View v) {
			currentposition = (Integer) v.getTag();
			for (int i = 0; i < menuButton.length; i++) {
				menuButton[i].getBackground().setColorFilter(
						new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
				menuButton[i].getBackground().setAlpha(0);
				menuButton[i].setImageResource(posicons_off[i]);
			}
			menuButton[currentposition].getBackground().setColorFilter(
					new LightingColorFilter(0xFFFFFFFF, 0xFFFF0000));
			menuButton[currentposition].getBackground().setAlpha(60);
			menuButton[currentposition].setImageResource(posicons_on[currentposition]);
			enlargepart_linear.invalidate();

			if (currentposition == 0) 
			{
				EditHelpPopup edithelppopup = new EditHelpPopup(FaceAnalysisActivity.this);
				edithelppopup.show();
			} 
			else 
			{
				displayview.SetImgPos(currentposition);
				trackballmove.ResetmovePoint();
				nextposition = currentposition + 1;
				if (nextposition == menuButton.length)
					nextposition = RIGHTEYE;
			}
			
			moveScrollCenter();
		}
	};
	
	/**
	 * Scrolls so the button two left of the current one is at the left edge, or to the start for
	 * positions 0 to 2; posted with a 5 ms delay so it runs after the click handling returns, and
	 * reads currentposition when it runs.
	 */
	protected void moveScrollCenter() {
		if (currentposition > 2) {

			enlargepart.postDelayed(new Runnable() {
				@Override
				public void run() {
					enlargepart.smoothScrollTo(menuButton[currentposition-2].getLeft(), 0);
				}			
			}, 5);
		} 
		else {
			enlargepart.postDelayed(new Runnable() {
				@Override
				public void run() {
					enlargepart.smoothScrollTo(menuButton[0].getLeft(), 0);
				}			
			}, 5);
		}
	}
	
	View.OnClickListener BottomMenuClicked = new View.OnClickListener() {
		public void onClick(View v) {
			int selected = (Integer) v.getTag();
			switch (selected) {
			case 0: ///FDP Reset
			{
				// Reset has no meaning for FULL or help, so both fall back to the right eye; only
				// the chosen button is repainted.
				if (currentposition == posicons_off.length - 1)
					currentposition = RIGHTEYE;
				if (currentposition == 0) {
					currentposition = RIGHTEYE;
				}
				menuButton[currentposition].getBackground().setColorFilter(
						new LightingColorFilter(0xFFFFFFFF, 0xFFFF0000));
				menuButton[currentposition].getBackground().setAlpha(60);
				menuButton[currentposition].setImageResource(posicons_on[currentposition]);
				displayview.ResetFdpoint();
				displayview.SetImgPos(currentposition);
				trackballmove.ResetmovePoint();
			}
			break;
			case 1: /// to Makeup
			{
				// Points, lines and selection are hidden before leaving; onResume turns them back
				// on.
				ImgViewTouch.showfdp = false;
				ImgViewTouch.showline = false;
				ImgViewTouch.selectedPt = -1;
				GotoMakeup();
			}
			break;
			}
		}
	};
	
	/**
	 * Smooths the edited points through Spline into 81 points, keeps them inside the image (x at
	 * most the width, y from 0 to the height), saves them, then opens makeup.
	 */
	protected void GotoMakeup() 
	{
		Spline spline = new Spline();
		spline.SetFacialPoint(ImgViewTouch.FDPX, ImgViewTouch.FDPY);

		for (int i = 0; i < 81; i++) 
		{
			ImgViewTouch.FDPX[i] = spline.FDP81X[i];
			ImgViewTouch.FDPY[i] = spline.FDP81Y[i];
			
			if(ImgViewTouch.FDPX[i] > MyFaceAnalysis.img_width) ImgViewTouch.FDPX[i] = MyFaceAnalysis.img_width;
			if(ImgViewTouch.FDPY[i] < 0) ImgViewTouch.FDPY[i] = 0;
			if(ImgViewTouch.FDPY[i] > MyFaceAnalysis.img_height) ImgViewTouch.FDPY[i] = MyFaceAnalysis.img_height;
		}
		
		SaveFaceFeaturePoint();
		
		// The makeup engine is created once and kept in a MakeupActivity static; onDestroy here
		// releases it.
		if (MakeupActivity.mMakeup == null) 
		{
			MakeupActivity.mMakeup = new GalbedexMakeup();
			MakeupActivity.mMakeup.MakeupInit(VirtualMakeupCN.mMakeupResPath);
		}	
		
		Intent intent = new Intent(this, MakeupActivity.class);
		// FromWhere 0 marks this screen as the caller.
		intent.putExtra("FromWhere", 0); 
		startActivity(intent);
	}
	
	View.OnTouchListener TrackBallListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Events are ignored unless the move controls are shown; true is always returned so
			// the view keeps receiving the gesture.
			if (showMovemenu) {
				float x = event.getX();
				float y = event.getY();

				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Movement is measured from the previous event, including the down event, and
					// truncated to whole pixels: a 12 pixel drag step gives 2.4, so the point
					// moves 2.
					float dx = (x - oldX) * TOUCH_SCALE;
					float dy = (y - oldY) * TOUCH_SCALE;
					displayview.MovePoint((int) dx, (int) dy);
					trackballmove.DrawTrackballPoint((x - oldX) * 0.5f,
							(y - oldY) * 0.5f);
				}
				oldX = x;
				oldY = y;
			}
			return true;
		}
	};
	
	/**
	 * Static so other classes can call it after changing showMovemenu; it swaps the edit menu and
	 * trackball with fade animations, and the attached listeners finish hiding the faded-out view.
	 */
	public static void ShowMoveControlButton() {
		if (oldshowMovemenu != showMovemenu) {
			if (showMovemenu) {
				Animation FadeOutBottom = AnimationUtils.loadAnimation(
						MyFaceAnalysis.getAppContext(),
						R.anim.fadeoutbottom);
				editmenu.startAnimation(FadeOutBottom);
				FadeOutBottom
						.setAnimationListener(new EditmenuFadeOutEventListener());
				trackball.setClickable(true);
				trackball.setVisibility(View.VISIBLE);
				trackball.requestFocus();
				trackball.bringToFront();
				trackball.requestLayout();
				Animation FadeInBottom = AnimationUtils.loadAnimation(
						MyFaceAnalysis.getAppContext(),
						R.anim.fadeinbottom);
				trackball.startAnimation(FadeInBottom);
			} else {
				editmenu.setClickable(true);
				editmenu.setVisibility(View.VISIBLE);
				editmenu.requestFocus();
				editmenu.bringToFront();
				Animation FadeInBottom = AnimationUtils.loadAnimation(
						MyFaceAnalysis.getAppContext(),
						R.anim.fadeinbottom);
				editmenu.startAnimation(FadeInBottom);
				Animation FadeOutBottom = AnimationUtils.loadAnimation(
						MyFaceAnalysis.getAppContext(),
						R.anim.fadeoutbottom);
				trackball.startAnimation(FadeOutBottom);
				FadeOutBottom.setAnimationListener(new FadeOutEventListener());
			}
			oldshowMovemenu = showMovemenu;
		}
	}

	
	/**
	 * Takes a View, the shape Android needs for a layout onClick handler; it clears the selection,
	 * shows the full face and hides the reset button.
	 */
	public void FDPEditOK(View view)
	{
		ImgViewTouch.selectedPt = -1;
		displayview.SetImgPos(posicons_off.length-1);
		menuButton2[0].setVisibility(View.GONE);
	}
	
	/**
	 * Steps the selected point back inside the current region's range, wrapping to its last point:
	 * right eye 6 to 9, left eye 10 to 13, mouth 14 to 21, face 22 to 26, full 0 to 26. Example: 6
	 * in the right eye becomes 5, which is below 6, so 9.
	 */
	public void PrevFDP(View view)
	{
		trackballmove.ResetmovePoint();
		ImgViewTouch.selectedPt -- ;
		
		if(currentposition == RIGHTEYE) {
			if(ImgViewTouch.selectedPt < 6) ImgViewTouch.selectedPt = 9;
		} else if(currentposition == LEFTEYE) {
			if(ImgViewTouch.selectedPt < 10) ImgViewTouch.selectedPt = 13;
		} else if(currentposition == MOUTH) {
			if(ImgViewTouch.selectedPt < 14) ImgViewTouch.selectedPt = 21;
		} else if(currentposition == FACE) {
			if(ImgViewTouch.selectedPt < 22) ImgViewTouch.selectedPt = 26;
		} else if(currentposition == FULL) {
			if(ImgViewTouch.selectedPt < 0) ImgViewTouch.selectedPt = 26;
		}
		
		displayview.invalidate();
	}
	
	/**
	 * Same ranges as PrevFDP in the other direction, wrapping to each range's first point, e.g. 9
	 * in the right eye becomes 6.
	 */
	public void NextFDP(View view)
	{
		trackballmove.ResetmovePoint();
		ImgViewTouch.selectedPt ++;
		
		if(currentposition == RIGHTEYE) {
			if(ImgViewTouch.selectedPt > 9) ImgViewTouch.selectedPt = 6;
		} else if(currentposition == LEFTEYE) {
			if(ImgViewTouch.selectedPt > 13) ImgViewTouch.selectedPt = 10;
		} else if(currentposition == MOUTH) {
			if(ImgViewTouch.selectedPt > 21) ImgViewTouch.selectedPt = 14;
		} else if(currentposition == FACE) {
			if(ImgViewTouch.selectedPt > 26) ImgViewTouch.selectedPt = 22;
		} else if(currentposition == FULL) {
			if(ImgViewTouch.selectedPt > 26) ImgViewTouch.selectedPt = 0;
		}
		
		displayview.invalidate();
	}
	
	public void GotoNextPosition(View view) 
	{
		// Reuses the region button's click handler, so highlight, view position and the next
		// region all update as for a tap.
		menuButton[nextposition].performClick();
	}
	
	/**
	 * Writes the format LoadFdpFile reads: each point divided by the image size, then the rotation
	 * line only when a turn was made.
	 */
	private void SaveFaceFeaturePoint() 
	{
		File path  = new File(VirtualMakeupCN.mSdCardPath + "/GalbedexCN/FaceAnalysis/.SavedFdp");
		
		String[] temp = mInputimagename.split("/");
		String folder = temp[temp.length-2];
		String imagename = temp[temp.length-1].substring(0, temp[temp.length-1].lastIndexOf("."));
		
		File ptsfile = new File(path, folder + "_" + imagename + ".pts");
		
		StringBuilder featurepoint = new StringBuilder();
		for(int i=0; i < 81; i++)
		{
			featurepoint.append(ImgViewTouch.FDPX[i]/MyFaceAnalysis.img_width);
			featurepoint.append(" ");
			featurepoint.append(ImgViewTouch.FDPY[i]/MyFaceAnalysis.img_height);
			featurepoint.append("\r\n");
		}
		if(image_rotate != 0)
		{
			featurepoint.append("Image_Rotate");
			featurepoint.append(" ");
			featurepoint.append(image_rotate);
			featurepoint.append("\r\n");
		}
		
		// Write failures are caught and dropped, so going to makeup proceeds whether or not the
		// points were saved.
		try (FileOutputStream fos = new FileOutputStream(ptsfile))
		{
			fos.write(featurepoint.toString().getBytes());
		}
		catch (FileNotFoundException e) 
		{
		}
		catch (SecurityException e) 
		{	
		}
		catch (Exception e) 
		{	
		}
	}
}
