/*
 * Sample picker that leads into makeup. A thumbnail strip selects one of five sample images,
 * highlighting the chosen one in red and showing it in the large view. GotoMakeup decodes the
 * chosen sample and stores it as the shared input image. It then loads the sample's face points
 * from a raw text resource, scaled to that image's size, and sets reset flags when the sample
 * changed. It also creates the native makeup object on first use before starting MakeupActivity.
 * onDestroy releases that native object and clears MakeupActivity's static data.
 */
package com.quavato.faceanalysis;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.Galbedex.GalbedexMakeup;
import com.quavato.virtualmakeupcnfree.MakeupActivity;
import com.quavato.virtualmakeupcnfree.R;
import com.quavato.virtualmakeupcnfree.VirtualMakeupCN;

import java.io.IOException;
import java.io.InputStream;

public class SampleGalleryActivity extends Activity {
	private SampleImgViewTouch displayview;
	private HorizontalScrollView menu1;
	private LinearLayout gallery_linear;
	
	/**
	 * Imgid, Fdpid and ThumbImgid are parallel arrays indexed by selectedSample. Every sample
	 * needs an entry in all three.
	 */
	private Integer[] Imgid = {
		    R.drawable.sample_1,
		    R.drawable.sample_2,
		    R.drawable.sample_3,
		    R.drawable.sample_4,
		    R.drawable.sample_5
		};
	
	private Integer[] Fdpid = {
		    R.raw.sample_1,
		    R.raw.sample_2,
		    R.raw.sample_3,
		    R.raw.sample_4,
		    R.raw.sample_5
		};
	
	private Integer[] ThumbImgid = {
		    R.drawable.thumbsample_1,
		    R.drawable.thumbsample_2,
		    R.drawable.thumbsample_3,
		    R.drawable.thumbsample_4,
		    R.drawable.thumbsample_5
		};	
	
	/**
	 * Index into the three parallel arrays; it is changed only by thumbnail clicks.
	 */
	private int selectedSample=0;
	/**
	 * Starts at -1 so the first GotoMakeup always sees a change and sets the reset flags.
	 */
	private int oldselectedSample = -1;
	private ImageButton[] ThumbButton;	
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.samplegallery);
        
        displayview = (SampleImgViewTouch)findViewById(R.id.ImageView0001);
        // These shared statics are reset so the sample view starts without point or line overlays.
        ImgViewTouch.showfdp = false;
        ImgViewTouch.showline = false;
        ImgViewTouch.whichwnd = 1;
        displayview.setImageResource(Imgid[0], true);
        
        gallery_linear = (LinearLayout)findViewById(R.id.sampleImagesLayout01);
        menu1 = (HorizontalScrollView)findViewById(R.id.ImageGallery001);
        
        LoadSampleImages();
    }
    
    @Override
    protected void onDestroy() {
    	    	
    	// The native object is destroyed before the reference is cleared, so the next GotoMakeup
    	// creates and initializes a fresh one.
    	if(MakeupActivity.mMakeup != null){
    		MakeupActivity.mMakeup.MakeupDestroy();
    		MakeupActivity.mMakeup = null;
    	}
    	
    	// The remaining MakeupActivity statics are dropped so their data can be reclaimed once
    	// this screen is gone.
    	if(MakeupActivity.makeupImage != null){
    		MakeupActivity.makeupImage = null;
    	}    	
    	    	    	
    	if(MakeupActivity.vmcolor != null){
    		MakeupActivity.vmcolor = null;
    	}
    	
    	if(MakeupActivity.resultimagarray != null){
    		MakeupActivity.resultimagarray = null;
    	}
    	
    	if(MakeupActivity.usedmakeup != null){
    		MakeupActivity.usedmakeup = null;
    	}
    	
    	super.onDestroy();
    }    
    
	private void LoadSampleImages(){
//		build the sample thumbnail strip at the bottom of the screen
		ThumbButton = new ImageButton[ThumbImgid.length];
		
		// Each button's tag is its index, which the click listener reads back as selectedSample.
		for(int i = 0; i < ThumbButton.length; i++){
			ThumbButton[i] = new ImageButton(this);
			ThumbButton[i].setTag(i);
			ThumbButton[i].setOnClickListener(ThumbbtnClicked);
			Drawable thumb = getResources().getDrawable(ThumbImgid[i]);
			thumb.setBounds(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
			// LightingColorFilter ignores alpha in its add colour, so adding 0xff000000 adds
			// nothing and leaves the colours unchanged. The 0xffff0000 used for the selected
			// button adds full red.
			ThumbButton[i].getBackground().setColorFilter(new LightingColorFilter(0xffffffff, 0xff000000));
			ThumbButton[i].getBackground().setAlpha(100);
			ThumbButton[i].setImageDrawable(thumb);
			gallery_linear.addView(ThumbButton[i]);
		}
		
		// Sample 0 starts highlighted to match selectedSample's initial 0.
		ThumbButton[0].getBackground().setColorFilter(new LightingColorFilter(0xffffffff, 0xffff0000));
		ThumbButton[0].getBackground().setAlpha(255);
	}
	
	View.OnClickListener ThumbbtnClicked = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {	    	 
    		selectedSample = (Integer)v.getTag();
    		// All buttons are reset to the unselected look before the chosen one is tinted, so
    		// exactly one stays highlighted.
    		for(int i = 0; i < ThumbButton.length; i++){
    			ThumbButton[i].getBackground().setColorFilter(new LightingColorFilter(0xffffffff, 0xff000000));
    			ThumbButton[i].getBackground().setAlpha(100);
    		}
    		ThumbButton[selectedSample].getBackground().setColorFilter(new LightingColorFilter(0xffffffff, 0xffff0000));
    		ThumbButton[selectedSample].getBackground().setAlpha(255);
    		gallery_linear.invalidate();
    		
    		// For index 2 or above, the strip scrolls so the previous thumbnail sits at the left
    		// edge, e.g. sample 3 scrolls to thumbnail 2. Indices 0 and 1 scroll to the start. The
    		// scroll is posted so it runs after this click handler returns.
    		if(selectedSample > 1){
	    		menu1.postDelayed(new Runnable(){
					@Override
	                public void run() {
	                    menu1.smoothScrollTo(ThumbButton[selectedSample-1].getLeft(), 0);                                   
	                }
	            }, 5L);
    		}else{
	    		menu1.postDelayed(new Runnable(){
					@Override
	                public void run() {
	                	menu1.smoothScrollTo(ThumbButton[0].getLeft(), 0);
	                }
	            }, 5L);
    		}
    		    		
            displayview.setImageResource(Imgid[selectedSample]);
	    }
	};
	
	public void GotoMakeup(View view){

		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 1 decodes at full resolution, so the stored size matches the sample image.
		options.inSampleSize = 1;
	    Bitmap image = BitmapFactory.decodeResource(this.getResources(), Imgid[selectedSample], options);
	    
        // This must come before LoadFaceFDP, which scales the points by the img_width and
        // img_height set here.
        MyFaceAnalysis.setInputImage(image);
        
        LoadFaceFDP();
        
        // MakeupActivity is told to reset only when a different sample is chosen; reopening the
        // same sample keeps its state.
        if(oldselectedSample != selectedSample){
        	MakeupActivity.makeupresetflag = true;
        	MakeupActivity.usedresetflag = true;
		}
		oldselectedSample = selectedSample;
        
        // The native makeup object is created and initialized once and reused until onDestroy
        // destroys it.
        if(MakeupActivity.mMakeup == null){
    	    MakeupActivity.mMakeup = new GalbedexMakeup();
    		MakeupActivity.mMakeup.MakeupInit(VirtualMakeupCN.mMakeupResPath);
    	}
	    
	    Intent intent = new Intent(this , MakeupActivity.class);
	    intent.putExtra("FromWhere", 1);
	    startActivity(intent);
    }
	
	private void LoadFaceFDP() {
		InputStream inputStream = getResources().openRawResource(Fdpid[selectedSample]);

        StringBuilder Fdpdatafile = new StringBuilder();
        // A new StringBuilder has capacity 16, so the file is read 16 bytes at a time.
        byte[] bytes = new byte[Fdpdatafile.capacity()];

	    try {
			while(true){
				int numRead = inputStream.read(bytes);
		        if(numRead < 0)
		        	break;
		        Fdpdatafile.append(new String(bytes,0,numRead));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try { inputStream.close(); } catch (IOException e) { }
		}
	    
		String temp = Fdpdatafile.toString();
		// Lines must end with "\r\n"; with other line endings the whole file stays one string and
		// only its first point is read.
		String[] fdpdata = temp.split("\r\n");
		
		PointF fdpoint = new PointF();
		
		// each line holds one normalized "x y" point
		int k = 0;
		for(String outputdata : fdpdata){
			// Each line must hold x and y separated by one space, or parsing or the [1] access
			// fails.
			String[] output = outputdata.split(" ");
			fdpoint.x = Float.parseFloat(output[0]);
			fdpoint.y = Float.parseFloat(output[1]);
						
			// Normalized values are scaled by image size and truncated, e.g. x 0.5 with width 640
			// gives 320.
			ImgViewTouch.FDPX[k] = (int)(fdpoint.x * MyFaceAnalysis.img_width);
			ImgViewTouch.FDPY[k] = (int)(fdpoint.y * MyFaceAnalysis.img_height);
    		k++;    		
		}
		
		// Distance between the midpoint of points 26 and 30 and the midpoint of points 18 and 22.
		// For example, x midpoints 320 and 120 with equal y give 200.
		float dx = (ImgViewTouch.FDPX[26] + ImgViewTouch.FDPX[30])/2 - (ImgViewTouch.FDPX[18] + ImgViewTouch.FDPX[22])/2;
	    float dy = (ImgViewTouch.FDPY[26] + ImgViewTouch.FDPY[30])/2 - (ImgViewTouch.FDPY[18] + ImgViewTouch.FDPY[22])/2;
	    FaceAnalysisActivity.eye_distance = (int)FloatMath.sqrt(dx*dx + dy*dy);

		// Marks the shared point data as present and keeps the overlays hidden.
		ImgViewTouch.Detected = 1;
        ImgViewTouch.showfdp = false;
		ImgViewTouch.showline = false;

	}
	
	@Override
	protected void onResume(){
		// Each time the gallery returns, any point selection is cleared and the overlays hidden.
		ImgViewTouch.selectedPt = -1;
		ImgViewTouch.showfdp = false;
		ImgViewTouch.showline = false;
		super.onResume();
	}
}
