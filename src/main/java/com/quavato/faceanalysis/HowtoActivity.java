/*
 * Full-screen, portrait help screen that shows one of two images in a HelpImgViewTouch. A button
 * toggles between them. Back returns to SelectImage.
 */
package com.quavato.faceanalysis;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.quavato.virtualmakeupcnfree.R;

public class HowtoActivity extends Activity {
	
	private HelpImgViewTouch howtoview;
	private Button backbutton;	
	private Button warningbtn;
	
	/**
	 * showwarning is true while the warning image is shown; it starts false, matching the howtouse
	 * image set in onCreate.
	 */
	private boolean showwarning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.howto);
      
        howtoview = (HelpImgViewTouch)findViewById(R.id.howto);
        howtoview.setImageResource(R.drawable.howtouse, true);    
	    backbutton = (Button)findViewById(R.id.backbtn);
	    backbutton.getBackground().setAlpha(0);
	    warningbtn = (Button)findViewById(R.id.warningbtn);
	    // Alpha 100 of 255 leaves this button's background partly see-through, unlike the fully
	    // hidden back button.
	    warningbtn.getBackground().setAlpha(100);
	    showwarning = false;
    }
	
	public void Back(View view){
	    Intent intent = new Intent(HowtoActivity.this, SelectImage.class);
		// With CLEAR_TOP, if SelectImage is already in the task, the activities above it are
		// finished instead of a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	public void ShowWarning(View view){
		// The button text always names the page not on screen, so a tap on "Howtouse" switches
		// back.
		showwarning = ! showwarning;
		if(showwarning){
			warningbtn.setText(R.string.Howtouse);
	        howtoview.setImageResource(R.drawable.warning_cn, true);    
		}
		else{
			warningbtn.setText(R.string.Warning);
	        howtoview.setImageResource(R.drawable.howtouse, true);    
		}
	}      
}
