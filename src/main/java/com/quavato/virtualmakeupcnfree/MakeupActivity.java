/*
 * Runs the makeup editor for one face photo. Tapping a category sets the engine's part and product
 * codes (mpart, mproduct) and a slot index (makeuporder), then builds a menu of colors, patterns,
 * looks, eyelashes or concealer sizes. Each pick is rendered by the static mMakeup engine on a
 * worker thread behind a progress dialog. A Handler on the UI thread then copies the result pixels
 * into makeupImage and clears makeupworking, which blocks overlapping renders until then. Each
 * applied product is also recorded in its static usedmakeup slot, so a later instance can replay
 * it after re-sending the image and the 81 feature points.
 */
package com.quavato.virtualmakeupcnfree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.Toast;

import com.Galbedex.GalbedexMakeup;
import com.quavato.faceanalysis.ImgViewTouch;
import com.quavato.faceanalysis.MyFaceAnalysis;
import com.quavato.faceanalysis.SelectImage;
import com.quavato.faceanalysis.TrackballButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class MakeupActivity extends Activity {
	/**
	 * Shows the photo and the concealer marker, and supplies the zoom scale that ConcealerOK uses
	 * to size a concealer dab.
	 */
	private ImgViewTouchMakeup displayview;
	private HorizontalScrollView bottommenu;
	private ScrollView makeuppart;
	private Button HideButton;
	private SeekBar intensity;
	private static ImageButton removemakeup;
	private LinearLayout makeuppart_linear, colormenu, color_linear,
			pattern_linear, intensity_linear;
	private TrackballButton trackballmove;
	private Button beforeafter,removeall, morebutton;
	private static LinearLayout remove_linear;
	private TableLayout trackball;
	private HorizontalScrollView patternmenu;
	private ScrollView colormenu_scroll;
	
	
	/**
	 * Rendered result, kept as an RGB_565 copy of inputImage. ShowMakeupResult and ConcealerOK
	 * rebuild it, and before/after, save and share read it.
	 */
	public static Bitmap makeupImage = null;
	/**
	 * One record per product slot, indexed by makeuporder: 0 foundation, 1 powder, 2 blusher, 3
	 * lipstick, 4 lipgloss, 5 lipliner, 6 eyeshadow, 7 eyeliner, 8 eyepencil, 9 mascara, 10
	 * concealer. The array is static, so it outlives a single activity instance.
	 */
	public static Used[] usedmakeup = null;
	/**
	 * While true, onCreate wipes every slot and MakeupInit clears the engine instead of replaying
	 * the slots. MakeupInit sets it false after the first initialisation.
	 */
	public static boolean usedresetflag = true;
	/**
	 * True means onCreate must send the image and points to the engine again on a worker thread.
	 * False means onCreate only displays the result the engine already holds.
	 */
	public static boolean makeupresetflag = true;
	private Bitmap inputImage = null;
	/**
	 * Set true when a render starts and cleared by ShowMakeupResult. Every click handler that
	 * triggers a render checks it first, so a second tap during a render is ignored.
	 */
	private boolean makeupworking = false;
	/**
	 * True while the untouched photo is on screen instead of the rendered one.
	 */
	private boolean mbefore;
	
	/**
	 * Shared engine. It takes the pixels and points once, then takes product settings.
	 * GetResultimage returns an ARGB array with one entry per pixel of inputImage.
	 */
	public static GalbedexMakeup mMakeup = null;
	/**
	 * Selects what the intensity slider re-renders: LOOKMAKEUP rescales the whole selected look,
	 * and PARTMAKEUP re-applies just the current product.
	 */
	private int msliderflag = 1;
	private int PARTMAKEUP = 1;
	private int LOOKMAKEUP = 0;
	public int fromwhere;

	/**
	 * Engine codes taken from the category switch: mpart 0 is the face, 1 the eyes, 2 the lips;
	 * mselecthowto is a pattern index. looksnum and stylenum are parse cursors for LoadLookItemxml
	 * and must start at -1.
	 */
	int mpart, mproduct,mselecthowto, looksnum,stylenum;
	/**
	 * mintensity runs 0 to 100, like the slider. selectedlooks and selectedeyelash are -1 when
	 * nothing is chosen.
	 */
	int mintensity = 50, mcolorcount = 0,mselectedcolor = 0,selectedlooks = -1,selectedeyelash = -1;
	public static Integer selectedMakeup = -1;
	/**
	 * Index into the concealer sizes 9, 12 and 18 used by ConcealerOK.
	 */
	public static Integer selectedSize = 0;
	int[] colorary = null;
	/**
	 * Palette of the product whose menu is open, as [entry][color][r, g, b]. vmname holds the
	 * matching product names in the same order.
	 */
	public static int[][][] vmcolor = null;
	static String[] vmname = null;
	private ProgressDialog mprogress;
	public static int[] resultimagarray = null;
	
	private MakeupLooks[] mlooks ;
	public Style[] style ;
	public static PointF eye_center = new PointF();
	public static int eye_distance,face_width;
	public static float eye_angle;

	private Button[] MakeupButton,lookButton;
	private ImageButton[] colorButton,sizeButton,patternButton, eyelashButton;
	private Point iconsize = new Point();
	/**
	 * Slot in usedmakeup for the product being edited. The category switch sets it, and
	 * ApplyLookMakeup rewrites it for each style.
	 */
	static int makeuporder;
	private int screenX, screenY;

	boolean showmenu = true;
	private PointF old = new PointF();
	/**
	 * Halves finger motion on the trackball; for example, a 10 px drag moves the concealer point 5
	 * px.
	 */
	private final float TOUCH_SCALE = 0.5f;
	/**
	 * Parallel to the category labels in setMakeupButton: a button's tag indexes both arrays, so
	 * both arrays must keep 12 entries in that order.
	 */
	int[] icons_off = { R.drawable.look_off, R.drawable.concealer_off,
			R.drawable.foundation_off, R.drawable.powder_off,
			R.drawable.blusher_off, R.drawable.lipstick_off,
			R.drawable.lipgloss_off, R.drawable.lipliner_off,
			R.drawable.eyeshadow_off, R.drawable.eyeliner_off,
			R.drawable.eyepencil_off, R.drawable.mascara_off };
	int[] icons_on = { R.drawable.look_on, R.drawable.concealer_on,
			R.drawable.foundation_on, R.drawable.powder_on,
			R.drawable.blusher_on, R.drawable.lipstick_on,
			R.drawable.lipgloss_on, R.drawable.lipliner_on,
			R.drawable.eyeshadow_on, R.drawable.eyeliner_on,
			R.drawable.eyepencil_on, R.drawable.mascara_on };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full screen and locked to portrait, so screenX and screenY stay the width and height
		// used to size the color chips.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Get the dimensions of the screen.
		screenX = getResources().getDisplayMetrics().widthPixels;
		screenY = getResources().getDisplayMetrics().heightPixels;

		// Layout View
		setContentView(R.layout.makeup);

		displayview = (ImgViewTouchMakeup) findViewById(R.id.ImageView01);
		makeuppart = (ScrollView) findViewById(R.id.MakeupPartScroll01);
		makeuppart_linear = (LinearLayout) findViewById(R.id.MakeupPartLinearLayout);
		morebutton = (Button)findViewById(R.id.morebutton);
		morebutton.setVisibility(View.GONE);
		colormenu = (LinearLayout) findViewById(R.id.ColorLinearLayout02);
		morebutton.getBackground().setAlpha(100);

		// Color
		colormenu_scroll = (ScrollView) findViewById(R.id.ColorScrollView01);
		color_linear = (LinearLayout) findViewById(R.id.ColorLinearLayout01);

		// Pattern
		patternmenu = (HorizontalScrollView) findViewById(R.id.PatternScrollView01);
		pattern_linear = (LinearLayout) findViewById(R.id.PatternLinearLayout01);
		HideButton = (Button) findViewById(R.id.menuhidebtn);
		HideButton.getBackground().setAlpha(100);

		//intensity
		intensity_linear=(LinearLayout)findViewById(R.id.IntensityLinearLayout01);
		intensity = (SeekBar) findViewById(R.id.intensity);
		intensity.setThumbOffset(1);
		
		//remove
		remove_linear=(LinearLayout)findViewById(R.id.RemoveLinearLayout01);
		removemakeup= (ImageButton) findViewById(R.id.removebtn);
		beforeafter = (Button) findViewById(R.id.BeforeAfter);
		beforeafter.getBackground().setAlpha(100);
		removeall = (Button) findViewById(R.id.Removeall);
		removeall.getBackground().setAlpha(100);
		
		// Trackball
		bottommenu = (HorizontalScrollView) findViewById(R.id.ScrollView02);
		trackball = (TableLayout) findViewById(R.id.TableLayout01);

		trackballmove = (TrackballButton) findViewById(R.id.Trackball01);
		trackballmove.setOnTouchListener(TrackBallListener);

		
		// Copies the 81 detected feature points into this view's static arrays, so it draws the
		// same points that were found during face analysis.
		for(int i=0; i<81; i++){
			ImgViewTouchMakeup.FDPX[i] = ImgViewTouch.FDPX[i];
			ImgViewTouchMakeup.FDPY[i] = ImgViewTouch.FDPY[i];
		}
		

		inputImage = MyFaceAnalysis.getInputImage();
		
		displayview.setImageBitmap(inputImage, true);
		ImgViewTouchMakeup.whichwnd = 2;
		
		// The slots are created only once per process because the array is static; 11 covers
		// makeuporder values 0 to 10.
		if (usedmakeup == null) {
			usedmakeup = new Used[11];
			for (int i = 0; i < usedmakeup.length; i++) {
				usedmakeup[i] = new Used();
			}
		}
		

        mbefore = false;
		looksnum = -1;
		stylenum =-1;

		LoadLookItemxml(R.xml.looks);
		setMakeupButton();
		
		fromwhere = getIntent().getIntExtra("FromWhere", 0);

		// Each slot is reset to unused, pattern 0, intensity 50 and a single white color.
		// haspattern is set true only for slots 1, 3, 4 and 5.
		if (usedresetflag){
			for (int i = 0; i < usedmakeup.length; i++) {
				usedmakeup[i].used = false;
				usedmakeup[i].howto = 0;
				usedmakeup[i].intensity = 50;
				 usedmakeup[i].haspattern = false;
				 usedmakeup[i].name = "";
					 usedmakeup[i].colornum = 1;
					 usedmakeup[i].color = new int[usedmakeup[i].colornum][];
					 for(int j=0;j<usedmakeup[i].color.length;j++){
						 usedmakeup[i].color[j] = new int[3];
						 usedmakeup[i].color[j][0] = 255;
						 usedmakeup[i].color[j][1] = 255;
						 usedmakeup[i].color[j][2] = 255;
					 }
				
				if(i==1 || i==3 || i==4 ||i==5) {
					usedmakeup[i].haspattern = true;
				}else{
					usedmakeup[i].haspattern = false;
				}
				usedmakeup[i].selectedeyelash = -1;
			}	
		}
		
		// Until the first render, the result image is the photo itself, so before/after, save and
		// share always have a bitmap.
		makeupImage = inputImage;
		// On a fresh start, the engine setup runs off the UI thread and makeupInithandler
		// dismisses the dialog and shows the result. Otherwise the engine still holds an image, so
		// its current result is shown straight away.
		if(makeupresetflag){
		
		mprogress = ProgressDialog.show(MakeupActivity.this, "",
				"Please Wait....", true);
		Thread thread2 = new Thread(new Runnable() {
			public void run() {
				MakeupInit();
				makeupresetflag = false;
				makeupInithandler.sendEmptyMessage(0);
			}
		});
		thread2.start();
		}else{
			ShowMakeupResult();
		}
		makeupworking = false;
	}
	
	/**
	 * Runs on the worker thread. It sends the pixels row by row, with a stride equal to the width,
	 * and passes height before width. The feature points are truncated to ints, then the stored
	 * slots are replayed, or the engine is cleared while usedresetflag is set.
	 */
	protected void MakeupInit(){	
		int[] imagearray = new int[inputImage.getHeight()*inputImage.getWidth()];
		inputImage.getPixels(imagearray, 0, inputImage.getWidth(), 0, 0, inputImage.getWidth(), inputImage.getHeight());
		mMakeup.MakeupSetImage(imagearray, inputImage.getHeight(), inputImage.getWidth());
		int tmpx[] = new int[81];
		int tmpy[] = new int[81];
		
		for (int k = 0; k < 81 ; k++) {
			tmpx[k] = (int) ImgViewTouch.FDPX[k];
			tmpy[k] = (int) ImgViewTouch.FDPY[k];
		}
		mMakeup.MakeupSetSetfdp(tmpx, tmpy);
		
		ApplyUsedMakeup(usedresetflag);
		usedresetflag = false;
		imagearray = null;
	}

	/**
	 * Created on the UI thread, so handleMessage runs there. The worker thread may not touch
	 * views, so the dialog and the display are handled here.
	 */
	private Handler makeupInithandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            mprogress.dismiss();
        		ShowMakeupResult();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the 12 category buttons, each tagged with its index. It also records the icon size in
	 * iconsize, which the look, concealer, pattern and eyelash menus later use for their own
	 * sizing, so this must run before any of them.
	 */
	private void setMakeupButton() {
		int[] menus = { R.string.Looks, R.string.Concealer, R.string.Foundation,
				R.string.Powder, R.string.Blusher, R.string.Lipstick,
				R.string.Lipgloss, R.string.Lipliner, R.string.Eyeshadow,
				R.string.Eyeliner, R.string.Eyepencil, R.string.Mascara };

		MakeupButton = new Button[menus.length];
		
		for (int i = 0; i < MakeupButton.length; i++) {
			MakeupButton[i] = new Button(this);

			MakeupButton[i].setTag(i);
			MakeupButton[i].setOnClickListener(MakeupbtnClicked);

			MakeupButton[i].setText(menus[i]);
			MakeupButton[i].setTextColor(Color.WHITE);
			MakeupButton[i].setTextSize(14);
			MakeupButton[i].setSingleLine(false);
			
			Drawable img = getResources().getDrawable(icons_off[i]);
			iconsize.x = img.getIntrinsicWidth();
			iconsize.y = img.getIntrinsicHeight();
			img.setBounds(0, 0, iconsize.x, iconsize.y);
			// A multiply of white and an add of black leaves the background unchanged, and alpha 0
			// hides it. This is the unselected look; the selected button instead adds red at alpha
			// 60.
			MakeupButton[i].getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
			MakeupButton[i].getBackground().setAlpha(0);
			MakeupButton[i].setCompoundDrawables(null, img, null, null);
			MakeupButton[i].setWidth((int)(iconsize.x*1.8));
			makeuppart_linear.addView(MakeupButton[i]);
			
		}
		
	}
	
	/**
	 * Unhighlights every category, highlights the tapped one and clears the sub-menus. The switch
	 * then sets mpart, mproduct and makeuporder and builds the matching menu. For example, tag 8
	 * gives part 1, product 0, slot 6 and the eyeshadow palette.
	 */
	View.OnClickListener MakeupbtnClicked = new View.OnClickListener() {

		public void onClick(View v) {
			selectedMakeup = ((Integer) v.getTag()).intValue();
			for (int i = 0; i < MakeupButton.length; i++) {
				Drawable img = getResources()
						.getDrawable(icons_off[i]);
				iconsize.x = img.getIntrinsicWidth();
				iconsize.y = img.getIntrinsicHeight();
				img.setBounds(0, 0, iconsize.x, iconsize.y);
				
				MakeupButton[i].getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
				MakeupButton[i].getBackground().setAlpha(0);
				MakeupButton[i].setCompoundDrawables(null, img, null, null);
			}

			Drawable img = getResources().getDrawable(icons_on[selectedMakeup]);
			img.setBounds(0, 0, iconsize.x, iconsize.y);
			MakeupButton[selectedMakeup].setCompoundDrawables(null, img, null,
					null);
			MakeupButton[selectedMakeup].getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFFFF0000));
			MakeupButton[selectedMakeup].getBackground().setAlpha(60);
			makeuppart_linear.invalidate();
			
			// For tags above 2, the list scrolls so the chosen button sits two rows below the top;
			// tag 5 scrolls to button 3. The scroll is posted with a 5 ms delay, so it runs after
			// this handler returns.
			if(selectedMakeup>2){
				   makeuppart.postDelayed(new Runnable() {
					    public void run() {
					    	makeuppart.smoothScrollTo(0, MakeupButton[selectedMakeup-2].getTop());
					    }
					   }, 5L);
			}else{
				   makeuppart.postDelayed(new Runnable() {
					    public void run() {
					    	makeuppart.smoothScrollTo(0, MakeupButton[0].getTop());
					    }
					   }, 5L);
				
			}
			// Reset
			
		    pattern_linear.removeAllViews();
		    intensity_linear.removeAllViews();
			remove_linear.removeAllViews();
			colormenu.setVisibility(View.VISIBLE);
			colormenu_scroll.smoothScrollTo(0, 0);
			color_linear.removeAllViews();
			trackball.setVisibility(View.GONE);
			bottommenu.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.VISIBLE);
			
			
			List<String> itemscolor = new ArrayList<String>();
			List<String> itemsname = new ArrayList<String>();
			

			// Only the Looks category puts the slider into look mode; every product category puts
			// it into part mode.
			if(selectedMakeup==LOOKMAKEUP){
				msliderflag=LOOKMAKEUP;
			}else{
				msliderflag=PARTMAKEUP;
			}
			
			switch (selectedMakeup) {
			case 0: // Looks
				
				ShowLooksMenu();
				break;
			case 1: //concealer
				
				mpart = 0;
				mproduct = 3;
				makeuporder = 10;
				ShowConcealerMenu();
				break;
			case 2: // Foundation
				mpart = 0;
				mproduct = 0;
				makeuporder = 0;
				LoadItemxml(R.xml.foundation, itemscolor,
						itemsname);
				ShowColorMenu(itemscolor, itemsname);
				break;
			case 3: // Powder
				mpart = 0;
				mproduct = 2;
				makeuporder = 1;
				LoadItemxml(R.xml.powder, itemscolor,
						itemsname);
				ShowColorMenu(itemscolor, itemsname);
				break;
			case 4: // Blusher
				mpart = 0;
				mproduct = 1;
				makeuporder = 2;
				LoadItemxml(R.xml.blusher, itemscolor,
						itemsname);
				ShowColorMenu(itemscolor, itemsname);
				break;
			case 5: // Lipstick
				mpart = 2;
				mproduct = 0;
				makeuporder = 3;
				LoadItemxml(R.xml.lipstick, itemscolor,
						itemsname);
				ShowColorMenu(itemscolor, itemsname);
				break;
			case 6: // Lipgloss
				mpart = 2;
				mproduct = 2;
				makeuporder = 4;
				LoadItemxml(R.xml.lipgloss, itemscolor,
						itemsname);
				ShowColorMenu(itemscolor, itemsname);
				break;
			case 7: // Lipliner
				mpart = 2;
				mproduct = 1;
				makeuporder = 5;
				LoadItemxml(R.xml.lippencil, itemscolor,
						itemsname);
				ShowColorMenu(itemscolor, itemsname);
				break;
			case 8: // Eyeshadow
				mpart = 1;
				mproduct = 0;
				makeuporder = 6;
				LoadItemxml(R.xml.eyeshadow, itemscolor,
						itemsname);
				ShowColorMenu(itemscolor, itemsname);
				break;
			case 9: //Eyeliner
				mpart = 1;
				mproduct = 2;
				makeuporder = 7;
				LoadItemxml(R.xml.eyeliner, itemscolor,
						itemsname);
				ShowColorMenu(itemscolor, itemsname);
				break;
			case 10: //eyepencil
				mpart = 1;
				mproduct = 1;
				makeuporder = 8;
				LoadItemxml(R.xml.eyepencil, itemscolor,
						itemsname);
				ShowColorMenu(itemscolor, itemsname);
				break;
			case 11: //Mascara
				mpart = 1;
				mproduct = 3;
				makeuporder = 9;
				ShowEyelashMenu();
				break;
			}			
		}
	};
	
	/**
	 * Shows three look buttons, labelled with mlooks[0] to mlooks[2], so the looks XML must define
	 * at least three items. A look chosen earlier in this instance is highlighted and scrolled
	 * into view again.
	 */
	protected void ShowLooksMenu(){
		
		int[] icons = {R.drawable.cutie,R.drawable.innocent,R.drawable.lively};
	
		lookButton = new Button[icons.length];
		
		for (int i = 0; i < lookButton.length; i++) {
			lookButton[i] = new Button(this);
            
			lookButton[i].setTag(i);
			lookButton[i].setOnClickListener(LooksClicked);
			lookButton[i].getBackground().setAlpha(0);
			lookButton[i].getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
			Drawable img = getResources().getDrawable(icons[i]);
			img.setBounds(0, 0, img.getIntrinsicWidth(),
					img.getIntrinsicHeight());
			lookButton[i].setCompoundDrawables(null, img, null, null);
			lookButton[i].setWidth((int) (iconsize.x * 1.8));
			lookButton[i].setTextColor(Color.WHITE);
			lookButton[i].setText(mlooks[i].name);
			color_linear.addView(lookButton[i]);
			}
		
		if (selectedlooks != -1) {
			lookButton[selectedlooks].getBackground().setColorFilter(new LightingColorFilter(0xFFFF0000, 0xFFFF0000));
			lookButton[selectedlooks].getBackground().setAlpha(60);
			   colormenu.postDelayed(new Runnable() {
				    public void run() {
				    	colormenu_scroll.smoothScrollTo(0, lookButton[selectedlooks].getTop());
			
				    }
				   }, 5L);

		}
		
	}
	
	/**
	 * Tapping the look that is already selected does nothing. A new look is highlighted, rendered
	 * at a neutral 50 and the slider is reset to 50 in look mode.
	 */
	View.OnClickListener LooksClicked = new View.OnClickListener() {

		public void onClick(View v) {
       		if (!makeupworking){

			
			int selected = (Integer) v.getTag();
			
			if(selected != selectedlooks){
				selectedlooks = selected;

			for (int i = 0; i < lookButton.length; i++) {
				lookButton[i].getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
				lookButton[i].getBackground().setAlpha(0);
			}

			lookButton[selectedlooks].getBackground().setColorFilter(new LightingColorFilter(0xFFFF0000, 0xFFFF0000));
			lookButton[selectedlooks].getBackground().setAlpha(60);
			// Keeps the chosen look one row below the top; look 2 scrolls to button 1.
			if(selectedlooks>1){
				   colormenu.postDelayed(new Runnable() {
					    public void run() {
					    	colormenu_scroll.smoothScrollTo(0, lookButton[selectedlooks-1].getTop());
				
					    }
					   }, 5L);
			}else{
				   colormenu.postDelayed(new Runnable() {
					    public void run() {
					    	colormenu_scroll.smoothScrollTo(0, lookButton[0].getTop());
				
					    }
					   }, 5L);
				
			}
			color_linear.invalidate();
			
			makeupworking = true;
			
			SetLooksMakeup(50);
			
			intensity_linear.removeAllViews();
			intensity_linear.setVisibility(View.VISIBLE);
			intensity_linear.addView(intensity);
			intensity.setProgress(50);
			intensity.setOnSeekBarChangeListener(IntensityChanged);
			
			
			}

       		}
		}
	};
	
    /**
     * Runs ApplyLookMakeup on a worker thread. makeuphandler then dismisses the dialog, shows the
     * result and clears makeupworking.
     */
    protected void SetLooksMakeup(final int mlookintensity){
    	mprogress = ProgressDialog.show(MakeupActivity.this, "",
                "Please Wait....", true);
        Thread thread2 = new Thread(new Runnable() {
            public void run() {
            	
                ApplyLookMakeup(mlookintensity);
        		makeuphandler.sendEmptyMessage(0);
            }
        });
        thread2.start();
    	
    }

	
	/**
	 * Replaces every product with the styles of the selected look. It marks all slots unused and
	 * clears the engine, then sends each style with its intensity rescaled by the slider. Each
	 * style's settings are copied into its slot, so ApplyUsedMakeup can replay them later.
	 */
	protected void ApplyLookMakeup(int lookintensity){
		
		for (int i = 0; i < usedmakeup.length; i++) {
				usedmakeup[i].used = false;

		}
		
		for(int j=0;j<3;j++){
			for(int k=0;k<3;k++){
				usedmakeup[j].used = false;
			}
		}

		// The call with -1 and 0 is the same full removal used by RemoveAllMakeup and
		// ApplyUsedMakeup.
		mMakeup.MakeupRemove(-1,0);
		for (int i = 0; i <mlooks[selectedlooks].style.length; i++) {
		mpart = mlooks[selectedlooks].style[i].part;
		mproduct = mlooks[selectedlooks].style[i].product;
		mselectedcolor = mlooks[selectedlooks].style[i].colorno;
		mselecthowto = mlooks[selectedlooks].style[i].howto;
		mintensity =  mlooks[selectedlooks].style[i].intensity;
		mcolorcount =  mlooks[selectedlooks].style[i].color.length;
		colorary = new int[mcolorcount];

		// A slider value of 50 keeps the style's own intensity. Higher values move it toward 100
		// and lower values toward 0. For a style intensity of 40: slider 75 gives 40 + 60 × 25 /
		// 50 = 70, and slider 25 gives 40 − 40 × 25 / 50 = 20.
		if(lookintensity>=50){
			mintensity = (int) (mintensity + (100-mintensity)*(lookintensity-50)/50.0f);
		}else if(lookintensity<50){
			mintensity = (int) (mintensity + mintensity*(lookintensity-50)/50.0f);
		}
		
		for (int j = 0; j < mcolorcount; j++) {
			colorary[j] = Setrgb(mlooks[selectedlooks].style[i].color[j][0],
					mlooks[selectedlooks].style[i].color[j][1],
					mlooks[selectedlooks].style[i].color[j][2]);
			
		}
		// the last style of the look triggers rendering
		if(i==mlooks[selectedlooks].style.length-1) {
			mMakeup.SetMakeupInfo(mpart, mproduct,
					colorary, mselecthowto, mintensity, mcolorcount, true);
		}else {
			mMakeup.SetMakeupInfo(mpart, mproduct,
					colorary, mselecthowto, mintensity, mcolorcount, false);
		}
		
		 // Maps the style's part and product back to the same slot numbers the category switch
		 // uses. A pair not listed here leaves makeuporder at its previous value.
		 if(mpart==0){
			   if(mproduct==0){
				    makeuporder = 0; //Foundation
				   }else if(mproduct==1){
					   makeuporder = 2; //Blusher
				   }else if(mproduct==2){
					   makeuporder = 1; //powder
				   }
		   }else if(mpart==1){
			   if(mproduct == 0){
				   makeuporder = 6; //Eyeshadow 
			   }else if (mproduct == 1) {
				   makeuporder = 8; //Eyepencil
			   }else if(mproduct ==2){
				   makeuporder = 7; //Eyeliner
			   }
		   }else if(mpart ==2){
			   if(mproduct == 0){
				   makeuporder = 3; //Lipstick
			   }else if(mproduct == 1){
				   makeuporder = 5; //Lippencil
			   }else if(mproduct == 2){
				   makeuporder = 4; //Lipgloss
			   }
		   }
		 
			usedmakeup[makeuporder].used = true;
			usedmakeup[makeuporder].part = mpart;
			usedmakeup[makeuporder].product = mproduct;
			usedmakeup[makeuporder].howto = mselecthowto;
			usedmakeup[makeuporder].intensity = mintensity;
			usedmakeup[makeuporder].selectedcolor = mselectedcolor;
			usedmakeup[makeuporder].colornum = mcolorcount;
			usedmakeup[makeuporder].color =new int[mcolorcount][];
			for (int j = 0; j < mcolorcount; j++) {
				usedmakeup[makeuporder].color[j] = new int[3];
				usedmakeup[makeuporder].color[j][0] = mlooks[selectedlooks].style[i].color[j][0];
				usedmakeup[makeuporder].color[j][1] = mlooks[selectedlooks].style[i].color[j][1];
				usedmakeup[makeuporder].color[j][2] = mlooks[selectedlooks].style[i].color[j][2];
				
			}
			
		}//end Style
	}
	
	/**
	 * With mreset set, the engine is only cleared. Otherwise every used slot is re-sent in slot
	 * order. Only the highest used slot gets the final true flag; for example, with slots 0 and 3
	 * used, slot 0 passes false and slot 3 passes true. If no slot is used, nothing is sent.
	 */
	protected void ApplyUsedMakeup(boolean mreset){
		if(!mreset){	

			for(int j=0;j<3;j++){
				for(int k=0;k<3;k++){
					usedmakeup[j].used = false;
				}
			}
		
		int mlastcount = 0;
		for(int i =0; i<usedmakeup.length;i++){
			if (usedmakeup[i].used){
				mlastcount = i;
			}
		}
		
		for (int i = 0; i < usedmakeup.length; i++) {
			if (usedmakeup[i].used) {
				mpart = usedmakeup[i].part;
				mproduct = usedmakeup[i].product;
				mselecthowto = usedmakeup[i].howto;
				mintensity = usedmakeup[i].intensity;
				mselectedcolor = usedmakeup[i].selectedcolor;
				
				mcolorcount = usedmakeup[i].colornum;
				colorary = new int[mcolorcount];

				for (int j = 0; j < mcolorcount; j++) {
					colorary[j] = Setrgb(usedmakeup[i].color[j][0],
							usedmakeup[i].color[j][1],
							usedmakeup[i].color[j][2]);
				}
				
			
				if(i==mlastcount){
					// A chosen eyelash is sent as part 1, product 3, with its style index in the
					// howto position, just before the final call. This lets it be included in that
					// last render.
					if(selectedeyelash != -1) {
						mMakeup.SetMakeupInfo(1, 3,
								colorary, selectedeyelash, mintensity, mcolorcount ,false);
					}
					mMakeup.SetMakeupInfo(mpart, mproduct,
							colorary, mselecthowto, mintensity, mcolorcount , true);
					mbefore = true;
				}else{
					mMakeup.SetMakeupInfo(mpart, mproduct,
							colorary, mselecthowto, mintensity, mcolorcount , false);
				}
				
				

				
			}
		}
	}else{
		
		mMakeup.MakeupRemove(-1,0);
	}
	}
	
	
	/**
	 * Packs the channels into an opaque ARGB int, keeping only the low 8 bits of each. For
	 * example, (200, 100, 50) gives 0xFFC86432, and 256 becomes 0.
	 */
	int Setrgb(int r, int g, int b) {
		r &= 0x000000FF;
		g &= 0x000000FF;
		b &= 0x000000FF;

		int color = b;
		color |= g << 8;
		color |= r << 16;
		color |= 0xFF000000;

		return color;
	}
	
	/**
	 * Fetches the engine's pixels and writes them over a mutable RGB_565 copy of the photo; the
	 * array must hold width × height entries. Clearing makeupworking here ends every render cycle.
	 */
	private void ShowMakeupResult() {
		resultimagarray = null;
		resultimagarray = mMakeup.GetResultimage();
		
		makeupImage = inputImage.copy(Bitmap.Config.RGB_565, true);
		makeupImage.setPixels(resultimagarray, 0, inputImage.getWidth(), 0, 0,
				inputImage.getWidth(), inputImage.getHeight());
		
		displayview.setImageBitmap(makeupImage, false);
		makeupworking = false;
	}
	
	/**
	 * Flips between the photo and the current result without re-rendering.
	 */
	private void ShowBeforeAfter(){
		mbefore = !mbefore;
		if (mbefore) {
			displayview.setImageBitmap(inputImage, false);
		} else {
			displayview.setImageBitmap(makeupImage, false);
		}
	}
	
	/**
	 * Shows the three concealer sizes and highlights the static selectedSize. It turns on the
	 * marker in the display view and swaps the bottom menu for the trackball, which positions the
	 * marker. The remove button appears only if slot 10 already holds concealer. ConcealerOK
	 * applies it.
	 */
	private void ShowConcealerMenu() {
		int[] concealericon = { R.drawable.concealer9, R.drawable.concealer12,
				R.drawable.concealer18 };

		sizeButton = new ImageButton[concealericon.length];
		for (int i = 0; i < sizeButton.length; i++) {
			
			sizeButton[i] = new ImageButton(this);
			sizeButton[i].setTag(i);
			sizeButton[i].setOnClickListener(SelectSizeClicked);
			sizeButton[i].getBackground().setAlpha(0);
			sizeButton[i].getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
			
			Drawable img = getResources().getDrawable(concealericon[i]);
			
			img.setBounds(0, 0, iconsize.x, iconsize.y );
			sizeButton[i].setImageDrawable(img);
			sizeButton[i].setMaxWidth((int) (iconsize.x * 1.8));
			color_linear.addView(sizeButton[i]);
		}
		
		sizeButton[selectedSize].getBackground().setColorFilter(new LightingColorFilter(0xFFFF0000, 0xFFFF0000));
		sizeButton[selectedSize].getBackground().setAlpha(60);
		color_linear.invalidate();
		ImgViewTouchMakeup.concealerdraw = true;
		displayview.invalidate();

		if(usedmakeup[makeuporder].used ){
			remove_linear.removeAllViews();
			remove_linear.setVisibility(View.VISIBLE);
			remove_linear.addView(removemakeup);
			
		}
		bottommenu.setVisibility(View.GONE);
		trackball.setVisibility(View.VISIBLE);
		trackballmove.ResetmovePoint();
		
	}
	
    /**
     * Only changes the chosen size and redraws the marker; nothing is rendered until ConcealerOK.
     */
    View.OnClickListener SelectSizeClicked = new View.OnClickListener() {
    	
        public void onClick(View v) {
        	selectedSize = (Integer)v.getTag();
    		for (int i = 0; i < sizeButton.length; i++) {
    			sizeButton[i].getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
    			sizeButton[i].getBackground().setAlpha(0);
    		}
       		
    		sizeButton[selectedSize].getBackground().setColorFilter(new LightingColorFilter(0xFFFF0000, 0xFFFF0000));
    		sizeButton[selectedSize].getBackground().setAlpha(60);
			color_linear.invalidate();
			ImgViewTouchMakeup.concealerdraw = true;
            displayview.invalidate();
        
        }
    };
	
	/**
	 * Turns the palette strings into vmcolor, builds one chip button per entry and, for the four
	 * patterned slots, adds pattern buttons. If the slot was already used, it restores the saved
	 * intensity, color and pattern highlights.
	 */
	protected void ShowColorMenu(List<String> itemscolor,List<String> itemsname) {
		
		String[] itemsArr = itemscolor.toArray(new String[itemscolor.size()]);
		vmcolor = new int[itemscolor.size()][][];
		
		String[] itemsNameArr = itemsname.toArray(new String[itemscolor.size()]);
		vmname = new String[itemsname.size()];
		
		int i = 0;
		for(String itemname : itemsNameArr){
			vmname[i] = itemname;
			i++;
		}
		
		i=0;
		// An entry is either "r g b" or several of those joined by "/". For example, "200 120
		// 90/180 100 80" gives two colors of three channels each.
		for(String item : itemsArr){
			String t[] = item.split("/");
			int multicolor = t.length;
			if(multicolor>1){	
				String out[] = item.split("/");
				vmcolor[i] = new int[out.length][];
				
				for(int j=0;j<vmcolor[i].length;j++){
					vmcolor[i][j] = new int[3];
					String rgb[] = out[j].split(" ");
					vmcolor[i][j][0] = Integer.parseInt(rgb[0]);
					vmcolor[i][j][1] = Integer.parseInt(rgb[1]);
					vmcolor[i][j][2] = Integer.parseInt(rgb[2]);
				}
			}else{
				vmcolor[i] = new int[1][];
				vmcolor[i][0] = new int[3];
				String rgb[] = item.split(" ");
				vmcolor[i][0][0] = Integer.parseInt(rgb[0]);
				vmcolor[i][0][1] = Integer.parseInt(rgb[1]);
				vmcolor[i][0][2] = Integer.parseInt(rgb[2]);
				
			}
			i++;
		}

		colorButton = new ImageButton[itemscolor.size()];

		// Each chip is 20% of the screen width, halved below 300 px, and 1.2 times as tall. A 720
		// px screen gives 144 × 172 chips, and a 240 px screen gives 24 × 28.
		Point boxsize = new Point();
		if(screenX<300){
			boxsize.x = (int) (screenX*0.2/2.0);
		}else {
			boxsize.x = (int) (screenX*0.2);
		}
		boxsize.y = (int) (boxsize.x * 1.2);
		
		for (i = 0; i < colorButton.length; i++) {
			
			//drawcolorchip
			colorButton[i] = new ImageButton(this);
			colorButton[i].setTag(i);
			colorButton[i].setOnClickListener(ColorbtnClicked);
			
			Bitmap bitmap = Bitmap.createBitmap(boxsize.x, boxsize.y, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			canvas.setBitmap(bitmap);
			 
			Paint mpaint = new Paint();
			// Blusher, eyeshadow and eyeliner (slots 2, 6, 7) draw each color as a vertical
			// stripe; with a 144 px chip and 3 colors, each stripe is 48 px wide. Other products
			// draw the same full circle for every color, so only the last color is visible.
			int colorcount = vmcolor[i].length;
			for(int j=0;j<colorcount;j++){
				mpaint.setARGB(255, vmcolor[i][j][0], vmcolor[i][j][1], vmcolor[i][j][2]);
				mpaint.setAntiAlias(true);
				int width = boxsize.x/colorcount;
				if(makeuporder != 2 && makeuporder != 6 && makeuporder != 7)
					canvas.drawCircle(boxsize.x/2.0f,boxsize.y/2.0f,boxsize.x/2.0f,mpaint);
				else
					canvas.drawRect(new RectF(width*j, 0, width*(j+1), boxsize.y), mpaint);
			}
			
			Drawable img = new BitmapDrawable(bitmap);
			img.setBounds(0, 0, boxsize.x, boxsize.y);
			colorButton[i].setImageDrawable(img);
			
			colorButton[i].getBackground().setAlpha(0);
			colorButton[i].getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
			color_linear.addView(colorButton[i]);
		}
		// Pattern buttons exist only for blusher, eyeshadow, eyeliner and eyepencil. Each gets its
		// product's icon set, and three buttons are built in every case.
		if(makeuporder == 2 || makeuporder == 6 || makeuporder == 7 || makeuporder == 8 ){

			pattern_linear.removeAllViews();
			patternButton=null;
			
			int[] blushericons = { R.drawable.blusher_1, R.drawable.blusher_2, R.drawable.blusher_3};
			int[] eyeshadowicons = { R.drawable.eyeshadow_1, R.drawable.eyeshadow_2, R.drawable.eyeshadow_3, R.drawable.eyeshadow_4 };
			int[] eyepencilicons = { R.drawable.eyepencil_1, R.drawable.eyepencil_2, R.drawable.eyepencil_3};
			int[] eyelinericons = { R.drawable.eyeliner_1, R.drawable.eyeliner_2, R.drawable.eyeliner_3};

			patternButton = new ImageButton[3];
		
		for (i = 0; i < patternButton.length; i++) {
			patternButton[i] = new ImageButton(this);
			patternButton[i].setTag(i);
			patternButton[i].setOnClickListener(PatternbtnClicked);
			patternButton[i].getBackground().setAlpha(0);
			patternButton[i].getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
			
			Drawable img = null;
			if(makeuporder == 2){
				img = getResources().getDrawable(blushericons[i]);
			}if(makeuporder == 6) {
				img = getResources().getDrawable(eyeshadowicons[i]);
			}if(makeuporder == 7)  {
				img = getResources().getDrawable(eyelinericons[i]);
			}if(makeuporder == 8)  {
				img = getResources().getDrawable(eyepencilicons[i]);
			}
			
			img.setBounds(0, 0, iconsize.x, iconsize.y);
			patternButton[i].setImageDrawable(img);
			pattern_linear.addView(patternButton[i]);
			
		}
		
		patternmenu.setVisibility(View.VISIBLE);
		
	}else{
		patternmenu.setVisibility(View.GONE);
	}
		
		// If this slot was applied before, the slider shows its stored intensity and the remove
		// button appears. Each panel gets the same shift by its own width that Menuhide applies
		// when showing it.
		if(usedmakeup[makeuporder].used ){
			
			intensity_linear.setVisibility(View.VISIBLE);
			Animation FadeIn= AnimationUtils.loadAnimation(this, R.anim.fadeinleft);
			intensity_linear.startAnimation(FadeIn);
			
	        intensity_linear.layout(intensity_linear.getLeft() + intensity_linear.getWidth(), intensity_linear.getTop(),
	        		intensity_linear.getRight() + intensity_linear.getWidth(),intensity_linear.getBottom());
			
			
			intensity_linear.addView(intensity);
			intensity.setProgress(usedmakeup[makeuporder].intensity);
			intensity.setOnSeekBarChangeListener(IntensityChanged);
		
			
			remove_linear.setVisibility(View.VISIBLE);
			FadeIn= AnimationUtils.loadAnimation(this, R.anim.fadeinright);
			remove_linear.startAnimation(FadeIn);
			
			remove_linear.layout(remove_linear.getLeft() - remove_linear.getWidth(), remove_linear.getTop(),
			        		remove_linear.getRight() - remove_linear.getWidth(),remove_linear.getBottom());
			
			remove_linear.addView(removemakeup);

			mselectedcolor=usedmakeup[makeuporder].selectedcolor;
			colorButton[mselectedcolor].getBackground().setColorFilter(new LightingColorFilter(0xFFFF0000, 0xFFFF0000));
			colorButton[mselectedcolor].getBackground().setAlpha(60);

			// Keeps the saved color three rows below the top; color 6 scrolls to button 3.
			if(mselectedcolor > 3){
				   colormenu.postDelayed(new Runnable() {
					    public void run() {
					    	colormenu_scroll.smoothScrollTo(0, colorButton[mselectedcolor-3].getTop());
					    }
					   }, 5L);
			}else{
				   colormenu.postDelayed(new Runnable() {
					    public void run() {
					    	colormenu_scroll.smoothScrollTo(0, colorButton[0].getTop());
					    }
					   }, 5L);
				
			}
			
			
			if(makeuporder == 2 || makeuporder == 6 || makeuporder == 7 || makeuporder == 8 ){
				for (int k = 0; k < patternButton.length; k++) {
					patternButton[k].getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
					patternButton[k].getBackground().setAlpha(0);
				}

				patternButton[usedmakeup[makeuporder].howto].getBackground().setColorFilter(new LightingColorFilter(0xFFFF0000, 0xFFFF0000));
				patternButton[usedmakeup[makeuporder].howto].getBackground().setAlpha(60);
			}
		}
	}
    
	/**
	 * Highlights the tapped chip, shows the slider at 50 and the remove button, then renders the
	 * product with that color and the current pattern index.
	 */
	View.OnClickListener ColorbtnClicked = new View.OnClickListener() {

		public void onClick(View v) {
       		if (!makeupworking){
    	   
			mselectedcolor = (Integer) v.getTag();

			for (int j = 0; j < colorButton.length; j++) {
				colorButton[j].getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
				colorButton[j].getBackground().setAlpha(0);
			}

			colorButton[mselectedcolor].getBackground().setColorFilter(new LightingColorFilter(0xFFFF0000, 0xFFFF0000));
			colorButton[mselectedcolor].getBackground().setAlpha(60);
			color_linear.invalidate();
			
			

			if(mselectedcolor > 3){
				   colormenu.postDelayed(new Runnable() {
					    public void run() {
					    	colormenu_scroll.smoothScrollTo(0, colorButton[mselectedcolor-3].getTop());
					    }
					   }, 5L);
			}else{
				   colormenu.postDelayed(new Runnable() {
					    public void run() {
					    	colormenu_scroll.smoothScrollTo(0, colorButton[0].getTop());
					    }
					   }, 5L);
				
			}

				// The slider, and the intensity applied, are reset to 50 for a new color.
				intensity_linear.removeAllViews();
				intensity_linear.setVisibility(View.VISIBLE);
				intensity_linear.addView(intensity);
				
				intensity.setProgress(50);
				mintensity = 50;
				intensity.setOnSeekBarChangeListener(IntensityChanged);
				
				
				remove_linear.removeAllViews();
				remove_linear.setVisibility(View.VISIBLE);
				remove_linear.addView(removemakeup);
			// mpart*3 + mproduct is 1 for blusher (0,1), 3 for eyeshadow (1,0), 4 for eyepencil
			// (1,1) and 5 for eyeliner (1,2). These are the four products that show pattern
			// buttons. The product's own slot gives the howto highlighted below.
			int selectedmakeup = mpart*3 + mproduct;
			
			// Re-highlights the pattern stored in this product's slot and shows the pattern row.
			if(selectedmakeup == 1 || selectedmakeup == 3 || selectedmakeup == 4 || selectedmakeup == 5){
				for (int k = 0; k < patternButton.length; k++) {
					patternButton[k].getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
					patternButton[k].getBackground().setAlpha(0);
				}

				patternButton[usedmakeup[makeuporder].howto].getBackground().setColorFilter(new LightingColorFilter(0xFFFF0000, 0xFFFF0000));
				patternButton[usedmakeup[makeuporder].howto].getBackground().setAlpha(60);
				pattern_linear.invalidate();
				patternmenu.setVisibility(View.VISIBLE);
			}
			
			
			makeupworking = true;
			
			MakeupApply();

       		}
		}
	};
	
	/**
	 * Renders again with the tapped pattern and whatever palette index mselectedcolor currently
	 * holds.
	 */
	View.OnClickListener PatternbtnClicked = new View.OnClickListener() {
		
		public void onClick(View v) {
       		if (!makeupworking){

			mselecthowto = (Integer) v.getTag();

			for (int i = 0; i < patternButton.length; i++) {
				patternButton[i].getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
				patternButton[i].getBackground().setAlpha(0);
			}
			patternButton[mselecthowto].getBackground().setColorFilter(new LightingColorFilter(0xFFFF0000, 0xFFFF0000));
			patternButton[mselecthowto].getBackground().setAlpha(60);
			pattern_linear.invalidate();

			
			makeupworking = true;
			
			MakeupApply();

       		}
		}
	};
	/**
	 * Shows the four eyelash styles. If one is already chosen, it is highlighted, given a remove
	 * button and scrolled into view after 10 ms.
	 */
	protected void ShowEyelashMenu() {
		int[] icons = { R.drawable.eyelash_01, R.drawable.eyelash_02,
				R.drawable.eyelash_03, R.drawable.eyelash_04 };

		eyelashButton = new ImageButton[icons.length];
		for (int i = 0; i < eyelashButton.length; i++) {
			eyelashButton[i] = new ImageButton(this);
			eyelashButton[i].setTag(i);
			eyelashButton[i].setOnClickListener(EyelashClicked);
			eyelashButton[i].getBackground().setAlpha(0);
			eyelashButton[i].getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
			
			Drawable img = getResources().getDrawable(icons[i]);
			img.setBounds(0, 0, iconsize.x, iconsize.y);
			eyelashButton[i].setImageDrawable(img);
			eyelashButton[i].setMaxWidth((int) (iconsize.x * 1.8));
			color_linear.addView(eyelashButton[i]);
		}
		
		if(selectedeyelash != -1) {
			eyelashButton[selectedeyelash].getBackground().setColorFilter(new LightingColorFilter(0xFFFF0000, 0xFFFF0000));
			eyelashButton[selectedeyelash].getBackground().setAlpha(60);
			remove_linear.removeAllViews();
			remove_linear.setVisibility(View.VISIBLE);
			remove_linear.addView(removemakeup);
			   colormenu.postDelayed(new Runnable() {
				    public void run() {
				    	colormenu_scroll.smoothScrollTo(0, eyelashButton[selectedeyelash].getTop());
					    }
					   }, 10L);
			
		}

	}
	
	/**
	 * The remove button appears on any tap, but a render starts only when the tapped style differs
	 * from the current one.
	 */
	View.OnClickListener EyelashClicked = new View.OnClickListener() {

		public void onClick(View v) {
       		if (!makeupworking){

			
			remove_linear.removeAllViews();
			remove_linear.setVisibility(View.VISIBLE);
			remove_linear.addView(removemakeup);
			
			int selected = (Integer) v.getTag();
			for (int i = 0; i < eyelashButton.length; i++) {
				eyelashButton[i].getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
				eyelashButton[i].getBackground().setAlpha(0);
			}

			eyelashButton[selected].getBackground().setColorFilter(new LightingColorFilter(0xFFFF0000, 0xFFFF0000));
			eyelashButton[selected].getBackground().setAlpha(60);
			color_linear.invalidate();

			
			if(selected != selectedeyelash){
				selectedeyelash = selected;

			
			makeupworking = true;
			
			EyelashApply();

			}
       		}
		}
	};

	/**
	 * Acts only when the thumb is released, so dragging does not start one render per tick. A
	 * release during a running render is ignored.
	 */
	private SeekBar.OnSeekBarChangeListener IntensityChanged = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(!makeupworking){
				mintensity = seekBar.getProgress();
			makeupworking = true;
			
			if(msliderflag == LOOKMAKEUP){
				SetLooksMakeup(mintensity);
			}else{
				MakeupApply();
			}
		}
		}
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	/**
	 * Shared completion for product, look and eyelash renders; ShowMakeupResult clears
	 * makeupworking here.
	 */
	private Handler makeuphandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mprogress.dismiss();
		    
			ShowMakeupResult();
		    
		}  
	};
	
	protected void EyelashApply(){
		mprogress = ProgressDialog.show(MakeupActivity.this, "",
				"Please Wait....", true);
		Thread thread2 = new Thread(new Runnable() {
			public void run() {

				ApplyEyeLash();
				makeuphandler.sendEmptyMessage(0);
			}
		});
		thread2.start();

		
	}
	/**
	 * Runs on the worker thread with the part and product set by the Mascara category (1 and 3).
	 * It passes a single white color and the eyelash index in the howto position. Only the used
	 * flag of slot 9 is set; the style is kept in selectedeyelash, which ApplyUsedMakeup reads.
	 */
	public void ApplyEyeLash(){
		mcolorcount = 1;
		colorary = new int[mcolorcount];
		for (int i = 0; i < mcolorcount; i++) {

			colorary[i] = Setrgb(255,255,255);
		}
		mMakeup.MakeupApply(mpart, mproduct, colorary, selectedeyelash, mintensity,
				mcolorcount);
		usedmakeup[makeuporder].used = true;
	}
	
	/**
	 * Runs ApplyMakeup on a worker thread. makeuphandler then shows the result and releases
	 * makeupworking.
	 */
	protected void MakeupApply(){
		
		mprogress = ProgressDialog.show(MakeupActivity.this, "",
				"Please Wait....", true);
		Thread thread2 = new Thread(new Runnable() {
			public void run() {

				ApplyMakeup();
				makeuphandler.sendEmptyMessage(0);
			}
		});
		thread2.start();

		
	}
	
	/**
	 * Runs on the worker thread and needs vmcolor from the open color menu. After the engine call,
	 * it records the full setting in the current slot, so ShowColorMenu can restore it and
	 * ApplyUsedMakeup can replay it.
	 */
	protected void ApplyMakeup(){
		mcolorcount = vmcolor[mselectedcolor].length;
		colorary = new int[mcolorcount];
		for (int i = 0; i < mcolorcount; i++) {

			colorary[i] = Setrgb(vmcolor[mselectedcolor][i][0], vmcolor[mselectedcolor][i][1],
					vmcolor[mselectedcolor][i][2]);
		}
		mMakeup.MakeupApply(mpart, mproduct, colorary, mselecthowto, mintensity,
				mcolorcount);

		usedmakeup[makeuporder].used = true;
		usedmakeup[makeuporder].part = mpart;
		usedmakeup[makeuporder].product = mproduct;
		usedmakeup[makeuporder].howto = mselecthowto;
		usedmakeup[makeuporder].intensity = mintensity;
		usedmakeup[makeuporder].selectedcolor = mselectedcolor;
		
		usedmakeup[makeuporder].colornum = mcolorcount;
		usedmakeup[makeuporder].color =new int[mcolorcount][];
		for (int i = 0; i < mcolorcount; i++) {
			usedmakeup[makeuporder].color[i] = new int[3];
			usedmakeup[makeuporder].color[i][0] = vmcolor[mselectedcolor][i][0];
			usedmakeup[makeuporder].color[i][1] = vmcolor[mselectedcolor][i][1];
			usedmakeup[makeuporder].color[i][2] = vmcolor[mselectedcolor][i][2];
		}
		usedmakeup[makeuporder].name = vmname[mselectedcolor];
		
	}
	
	/**
	 * Toggles the five control panels. Hiding fades them out, and FadeEventListener then moves
	 * each off toward its edge. Showing fades them back in, shifts the pattern, intensity and
	 * remove panels back by one width or height, and requests a new layout for the category list.
	 */
	public void Menuhide(View view) {
		showmenu = !showmenu;
		if (showmenu) {
			Animation FadeIn;
			makeuppart.requestLayout();
			
			FadeIn = AnimationUtils.loadAnimation(this, R.anim.fadeinleft);
			makeuppart.startAnimation(FadeIn);
			makeuppart.bringToFront();

			FadeIn = AnimationUtils.loadAnimation(this, R.anim.fadeinright);
			colormenu.startAnimation(FadeIn);
			colormenu.bringToFront();
			
			FadeIn = AnimationUtils.loadAnimation(this, R.anim.fadeintop);
			patternmenu.startAnimation(FadeIn);
	        patternmenu.layout(patternmenu.getLeft(), patternmenu.getTop()  + patternmenu.getHeight(), 
	        		patternmenu.getRight(),  patternmenu.getBottom() + patternmenu.getHeight());
			patternmenu.bringToFront();
			
			FadeIn = AnimationUtils.loadAnimation(this, R.anim.fadeinleft);
			intensity_linear.startAnimation(FadeIn);
	        intensity_linear.layout(intensity_linear.getLeft() + intensity_linear.getWidth(), intensity_linear.getTop(),
	        			intensity_linear.getRight() + intensity_linear.getWidth(),intensity_linear.getBottom());
			intensity_linear.bringToFront();
			
			FadeIn = AnimationUtils.loadAnimation(this, R.anim.fadeinright);
			remove_linear.startAnimation(FadeIn);
			remove_linear.layout(remove_linear.getLeft() - remove_linear.getWidth(), remove_linear.getTop(),
	        		remove_linear.getRight() - remove_linear.getWidth(),   remove_linear.getBottom());
			remove_linear.bringToFront();
			
			HideButton.setText(R.string.MenuHide);
		} else {
			Animation FadeOut;
			
			FadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeoutleft);
			makeuppart.startAnimation(FadeOut);
			FadeOut.setAnimationListener(new FadeEventListener(view));
			
			FadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeoutright);
			colormenu.startAnimation(FadeOut);
			FadeOut.setAnimationListener(new FadeEventListener(view));
			
			
			FadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeouttop);
			patternmenu.startAnimation(FadeOut);
			FadeOut.setAnimationListener(new FadeEventListener(view));
			
			FadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeoutleft);
			intensity_linear.startAnimation(FadeOut);
			FadeOut.setAnimationListener(new FadeEventListener(view));
			
			FadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeoutright);
			remove_linear.startAnimation(FadeOut);
			FadeOut.setAnimationListener(new FadeEventListener(view));
			
			HideButton.setText(R.string.MenuShow);
		}
	}

	/**
	 * Runs when a fade-out ends and moves each panel by its own size: the category list and
	 * intensity panel to the left, the color and remove panels to the right, and the pattern row
	 * up.
	 */
	class FadeEventListener extends Animation implements
			Animation.AnimationListener {
		View view;

		public FadeEventListener(View view) {
			this.view = view;
		}

		public void onAnimationEnd(Animation animation) {
			
			makeuppart.layout(makeuppart.getLeft() - makeuppart.getWidth(), makeuppart.getTop(),
            		makeuppart.getRight() - makeuppart.getWidth(),   makeuppart.getBottom());
			
			colormenu.layout(colormenu.getLeft() + colormenu.getWidth(), colormenu.getTop(),
			        		colormenu.getRight() + colormenu.getWidth(),colormenu.getBottom());

			patternmenu.layout(patternmenu.getLeft(), patternmenu.getTop() - patternmenu.getHeight(), 
		        		patternmenu.getRight(),  patternmenu.getBottom() - patternmenu.getHeight());
			
			intensity_linear.layout(intensity_linear.getLeft() - intensity_linear.getWidth(), intensity_linear.getTop(),
	        		intensity_linear.getRight() - intensity_linear.getWidth(),intensity_linear.getBottom());

			remove_linear.layout(remove_linear.getLeft() + remove_linear.getWidth(), remove_linear.getTop(),
	        		remove_linear.getRight() + remove_linear.getWidth(),   remove_linear.getBottom());
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item ids 0 to 3 and submenu ids 9 and 10 must match the cases in
		// onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.GotoHome).setIcon(R.drawable.home);
		SubMenu submenu = menu.addSubMenu(0, 1, 0, R.string.Save_1).setIcon(R.drawable.ic_menu_save);
		menu.add(0, 2, 0, R.string.Share).setIcon(R.drawable.ic_menu_share);
		menu.add(0, 3, 0, R.string.UsedProduct);
		submenu.add(1, 9, 0, R.string.Result_Image);
		submenu.add(1, 10, 1, R.string.Decoration);

		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Home returns to image selection and clears the activities above it. Id 1 only opens the save
	 * submenu, where 9 saves the result and 10 opens decoration. Share and the used-product popup
	 * are the other ids.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
    	case 0:
    		Intent intent = new Intent(this, SelectImage.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(intent);
    		break;
		case 1:
			return true;
		case 2:
			ShareResult();
			
			break;
		case 3:
			new UsedProductPopup(this).show();
			break;
			
        case 9:
            SaveResult();
            
            break;
            
        case 10:
            Intent decointent = new Intent(this,DecorationActivity.class);
            startActivity(decointent);
            break;
			
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void BeforeAfter(View view) {
	  ShowBeforeAfter();
	}
	public void RemoveAll(View view) {
		  RemoveAllMakeup();
		}

	public void GotoStore(View view) {
	
	}
	
	/**
	 * Resets every slot's flag, pattern and intensity, forgets the selected look and eyelash, and
	 * clears the engine. The result is shown synchronously, so makeupworking is set just before
	 * ShowMakeupResult clears it again. Colors and names in the slots are kept.
	 */
	private void RemoveAllMakeup(){
		
		if(!makeupworking){
		for (int i = 0; i < usedmakeup.length; i++) {
			usedmakeup[i].used = false;
			usedmakeup[i].howto = 0;
			usedmakeup[i].intensity = 50;

		}
		selectedlooks = -1;
		selectedeyelash = -1;
		
		
		mMakeup.MakeupRemove(-1,0);
		
		resultimagarray = null;
		resultimagarray = mMakeup.GetResultimage();
		
		makeupworking = true;
		ShowMakeupResult();
		
		intensity_linear.removeAllViews();
		patternmenu.setVisibility(View.GONE);
		colormenu.setVisibility(View.GONE);
		remove_linear.removeAllViews();

		
		for (int i = 0; i < MakeupButton.length; i++) {
			MakeupButton[i].getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
			MakeupButton[i].getBackground().setAlpha(0);
		}

		makeuppart.invalidate();
		
		}
	}
	 /**
	  * Writes the result as a quality-100 JPEG named from a yyyyMMdd-HHmmss time stamp. If that
	  * fails, it shows a toast and stops before the point file is written.
	  */
	 private void SaveResult(){
	        
			
			File path = new File(VirtualMakeupCN.mSdCardPath+"/GalbedexCN/Makeup");
			SimpleDateFormat sdf = new SimpleDateFormat("/yyyyMMdd-HHmmss");
			GregorianCalendar todayDate = new GregorianCalendar();
			String filename = sdf.format(todayDate.getTime()) + ".jpg";
			// filename begins with "/", so joining it directly to the folder path gives a valid
			// file path.
			String filepath = path + filename;
			File f = new File(filepath);
			
			try (OutputStream os = new FileOutputStream(f)) {
				makeupImage.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Save Failed", Toast.LENGTH_SHORT).show();
				return;
			}

			File path1 = new File(VirtualMakeupCN.mSdCardPath+"/GalbedexCN/FaceAnalysis/.SavedFdp");
			
			String folder = "Makeup";

			// filename starts with "/", which imagename leaves out, so the points go to
			// "Makeup_<stamp>.pts", the name FindSavedFdpFile looks for.
			String imagename = filename.substring(1, filename.lastIndexOf("."));
			File ptsfile= new File(path1, folder + "_" + imagename + ".pts");
			StringBuilder featurepoint = new StringBuilder();
			// Writes 81 lines of "x y" followed by CRLF, each scaled by the image size; a point at
			// x = 120 in a 480 px wide image is written as 0.25. Errors while writing this file
			// are silently ignored.
			for(int i=0; i<81; i++){
				featurepoint.append(ImgViewTouch.FDPX[i]/MyFaceAnalysis.img_width);
				featurepoint.append(" ");
				featurepoint.append(ImgViewTouch.FDPY[i]/MyFaceAnalysis.img_height);
				featurepoint.append("\r\n");
			}
			
			try {
				FileOutputStream fos= new FileOutputStream(ptsfile);
				fos.write(featurepoint.toString().getBytes());
				fos.close();
			} catch (FileNotFoundException fe) {
			} catch (SecurityException su) {
			} catch (Exception e) {
			}
			
			// The media scanner picks up the new image.
			MediaScannerConnection.scanFile(this, new String[] { filepath }, null, null);
			
			Toast.makeText(getApplicationContext(), "Save Done", Toast.LENGTH_SHORT)
					.show();
	    }
	   
	 /**
	  * Overwrites the same share.jpg each time, then offers it to any app that handles
	  * ACTION_SEND, as a file URI with subject and message extras. mkdir creates only the last
	  * folder level.
	  */
	 private void ShareResult(){

			File path = new File(VirtualMakeupCN.mSdCardPath+"/GalbedexCN/Makeup/.Share");
			path.mkdir();
			
			String filepath = path +"/" + "share.jpg";
			File f = new File(filepath);
			
			try (OutputStream os = new FileOutputStream(f)) {
				makeupImage.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Share Failed", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent sendIntent = new Intent(Intent.ACTION_SEND);	

			sendIntent.setType("image/*");
			sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
			sendIntent.putExtra("subject", "TEST MMS");
			sendIntent.putExtra("sms_body", "Virtual Makeup Face.");
			Uri dataUri = Uri.parse("file://" + filepath);
			sendIntent.putExtra(Intent.EXTRA_STREAM, dataUri);
			startActivity(sendIntent);
			
		}
	 
	/**
	 * Removes the current product from the engine, then updates the slot and menu for one of three
	 * cases: concealer, mascara, or a colored product.
	 */
	public void RemoveMakeup(View view) {
		
	    if(!makeupworking){
		
			mMakeup.MakeupRemove(mpart, mproduct);
			
			if(makeuporder == 10){
				usedmakeup[makeuporder].used = false;
				
				resultimagarray = null;
				resultimagarray = mMakeup.GetResultimage();

				remove_linear.removeAllViews();
			
				makeupworking = true;
					
				ShowMakeupResult();
			}else if(makeuporder == 9){
				usedmakeup[makeuporder].used = false;
				resultimagarray = null;
				resultimagarray = mMakeup.GetResultimage();
				
				eyelashButton[selectedeyelash].getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
				eyelashButton[selectedeyelash].getBackground().setAlpha(0);
				color_linear.invalidate();
				selectedeyelash = -1;
				
				remove_linear.removeAllViews();

				
					makeupworking = true;
						
					ShowMakeupResult();
			}else{
			
			// A colored product has its slot reset and its chip and pattern highlights cleared.
			usedmakeup[makeuporder].used = false;
			usedmakeup[makeuporder].howto = 0;
			usedmakeup[makeuporder].intensity = 50;
			resultimagarray = null;
			resultimagarray = mMakeup.GetResultimage();
			

			colorButton[mselectedcolor].getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
			colorButton[mselectedcolor].getBackground().setAlpha(0);
			color_linear.invalidate();

			if(makeuporder == 2 || makeuporder == 6 || makeuporder == 7 || makeuporder == 8){
				for (int i1 = 0; i1 < patternButton.length; i1++) {
					patternButton[i1].getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
					patternButton[i1].getBackground().setAlpha(0);
				}

				patternButton[usedmakeup[makeuporder].howto].getBackground().setColorFilter(new LightingColorFilter(0xFFFF0000, 0xFFFF0000));
				patternButton[usedmakeup[makeuporder].howto].getBackground().setAlpha(0);
			}
			pattern_linear.invalidate();
			
			intensity_linear.removeAllViews();
			remove_linear.removeAllViews();
				makeupworking = true;
					
				ShowMakeupResult();
			}
	    }
	}
	
	   /**
	    * Reads the looks resource. <Looks Num> sizes mlooks, each <Item LookName Num> fills the
	    * next look and sizes its styles, and each <Style> fills the next style. The counters start
	    * at -1 and stylenum returns to -1 at </Item>, so this must run only once per onCreate. A
	    * parse error shows a toast and leaves the looks partly filled.
	    */
	   protected void LoadLookItemxml(int looks) {
			try {
				XmlPullParser xpp = getResources().getXml(looks);
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:				
						String sTag = xpp.getName();
						if (sTag.equals("Looks")) {
							String lnum = xpp.getAttributeValue(null, "Num");
							mlooks = new MakeupLooks[Integer.parseInt(lnum)];
							for(int i=0; i<mlooks.length; i++){
								mlooks[i] = new MakeupLooks();
							}
						}
						 if (xpp.getName().equals("Item")) {
							 looksnum++;
							 mlooks[looksnum].name = xpp.getAttributeValue(null, "LookName");
							 String Num = xpp.getAttributeValue(null, "Num");
							 mlooks[looksnum].style = new MakeupLooks.Style[Integer.parseInt(Num)];
							 for(int i=0; i<mlooks[looksnum].style.length; i++){
								 mlooks[looksnum].style[i] = new MakeupLooks.Style();
							 }
						 }
						 
						 if (xpp.getName().equals("Style")) {
							 stylenum++;

							 // Vmcode is "part product number", and the third number is stored as
							 // both the item and the color index. Missing Howto or Intensity
							 // attributes leave those fields at 0.
							 String Vmcode = xpp.getAttributeValue(null, "Vmcode");
							 if(Vmcode!=null){
								 String[] code = Vmcode.split(" ");
								 mlooks[looksnum].style[stylenum].part = Integer.parseInt(code[0]);
								 mlooks[looksnum].style[stylenum].product = Integer.parseInt(code[1]);
								 mlooks[looksnum].style[stylenum].itemno = Integer.parseInt(code[2]);
								 mlooks[looksnum].style[stylenum].colorno = Integer.parseInt(code[2]);
							 }
							 String Color = xpp.getAttributeValue(null, "Color");
							 if(Color!=null){
							 String t[] = Color.split("/");
							int multicolor = t.length;
							if(multicolor>1){	
								String out[] = Color.split("/");
								mlooks[looksnum].style[stylenum].color = new int[out.length][];
								
								for(int j=0;j<mlooks[looksnum].style[stylenum].color.length;j++){
									mlooks[looksnum].style[stylenum].color[j] = new int[3];
									String rgb[] = out[j].split(" ");
									mlooks[looksnum].style[stylenum].color[j][0] = Integer.parseInt(rgb[0]);
									mlooks[looksnum].style[stylenum].color[j][1] = Integer.parseInt(rgb[1]);
									mlooks[looksnum].style[stylenum].color[j][2] = Integer.parseInt(rgb[2]);
								}
							}else{
								mlooks[looksnum].style[stylenum].color = new int[1][];
								mlooks[looksnum].style[stylenum].color[0] = new int[3];
								String rgb[] = Color.split(" ");
								mlooks[looksnum].style[stylenum].color[0][0] = Integer.parseInt(rgb[0]);
								mlooks[looksnum].style[stylenum].color[0][1] = Integer.parseInt(rgb[1]);
								mlooks[looksnum].style[stylenum].color[0][2] = Integer.parseInt(rgb[2]);
								
							}
							 }//end if(color)
							 
							 String Howto = xpp.getAttributeValue(null, "Howto");
							 if(Howto != null){
							 mlooks[looksnum].style[stylenum].howto = Integer.parseInt(Howto);
							 }
							 
							 String Intensity = xpp.getAttributeValue(null, "Intensity");
							 if(Intensity != null){
							 mlooks[looksnum].style[stylenum].intensity = Integer.parseInt(Intensity);
							 }
						 } 
						 break;
					case XmlPullParser.TEXT:
						break;
					case XmlPullParser.END_TAG:
						sTag = xpp.getName();
						if (sTag.equals("Item")) {
							stylenum = -1;
						}
						break;
					} // end switch
					eventType = xpp.next();
				} // end while
			} // end try
			catch (Exception e) {
				Toast.makeText(this, "Fail : " + e.toString(), 4000).show();
			} // end catch
		}
  
	/**
	 * Adds each <Item>'s Pname and Color to the two lists in document order, so the lists stay
	 * parallel; a missing attribute adds null.
	 */
	protected void LoadItemxml(int id,  List<String> itemscolor,List<String> itemsname) {
		try {
			XmlPullParser xpp = getResources().getXml(id);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("Item")) {
						String itemName = xpp.getAttributeValue(null, "Pname");
						itemsname.add(itemName);
						String color = xpp.getAttributeValue(null, "Color");
						itemscolor.add(color);
					}
					break;
				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.END_TAG:
					break;
				} // end switch
				eventType = xpp.next();
			} // end while
		} // end try
		catch (Exception e) {
			Toast.makeText(this, "\uc2e4\ud328 : " + e.toString(), 4000).show();
		} // end catch
	}
	
	/**
	 * Applies concealer at the marker synchronously on the UI thread, then rebuilds the displayed
	 * bitmap as ShowMakeupResult does and marks slot 10 used.
	 */
	public void ConcealerOK(View view) {

		float mscale = displayview.getScaleValue();
		// The base size is divided by the zoom and doubled, so it stays the same on screen. Size
		// 12 at scale 2.0 gives 12 image pixels, and size 9 at scale 0.5 gives 36.
		int sizer = new int[]{9,12,18}[selectedSize];
		int concealsize = (int) (sizer / mscale * 2);
		mMakeup.MakeupConcealer((int) ImgViewTouchMakeup.Concealerpoint.x, (int) ImgViewTouchMakeup.Concealerpoint.y,
				concealsize);
		
		resultimagarray = null;
		resultimagarray = mMakeup.GetResultimage();
		makeupImage = inputImage.copy(Bitmap.Config.RGB_565, true);
		makeupImage.setPixels(resultimagarray, 0, inputImage.getWidth(), 0, 0,
				inputImage.getWidth(), inputImage.getHeight());
		displayview.setImageBitmap(makeupImage, false);
		remove_linear.removeAllViews();
		remove_linear.setVisibility(View.VISIBLE);
		remove_linear.addView(removemakeup);
		
		usedmakeup[makeuporder].used = true;
		
		
       
	}
	
	/**
	 * Moves the concealer marker by the finger's movement since the last event. Because old is
	 * updated on every event, including the press, the first move is measured from the press
	 * point. A 9 px step becomes 4.5, which is truncated to 4 for the marker.
	 */
	View.OnTouchListener TrackBallListener = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				float dx = (event.getX() - old.x) * TOUCH_SCALE;
				float dy = (event.getY() - old.y) * TOUCH_SCALE;
				
				displayview.MovePoint((int)dx, (int)dy);
				trackballmove.DrawTrackballPoint(((event.getX() - old.x) * TOUCH_SCALE),((event.getY() - old.y) * TOUCH_SCALE));
			}
			old.x = event.getX();
			old.y = event.getY();
			return true;
		}

	};
	
	/**
	 * One product setting: part and product codes, color index, pattern, intensity, and rows of r,
	 * g, b.
	 */
	public static class Style {
		int part, product, itemno, colorno, howto,intensity;
        int[][] color;
	}
	/**
	 * The stored state of one product slot. color holds colornum rows of r, g, b, and name is the
	 * palette name of the chosen color.
	 */
	public static class Used {
		boolean used = false;
		boolean haspattern;
		int part, product, howto, intensity, selectedmakeup, selectedcolor,selectedeyelash ,colornum;
		String name;
        int[][] color;

		Used() {
		}
	}

}
