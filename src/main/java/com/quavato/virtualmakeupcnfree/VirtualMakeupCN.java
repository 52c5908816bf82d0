/*
 * Splash screen that forces fullscreen portrait, starts an update check, applies the device's
 * current locale, and blinks a start label through a Handler that re-posts itself every 300 ms. If
 * external storage is mounted, it records the storage root and copies bundled model and makeup
 * files into folders under it, exposing those folder paths in public static fields. A touch-down
 * opens SelectImage, and the back key ends the process. The blink loop keeps running until
 * onDestroy clears isRun and removes pending messages.
 */
package com.quavato.virtualmakeupcnfree;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalvono.dev.sdk.ZalvonoApiUpdateClient;

import com.Galbedex.GalbedexResCopy;
import com.quavato.faceanalysis.SelectImage;

import java.io.File;
import java.util.Locale;

public class VirtualMakeupCN extends Activity {
 
	/**
	 * Counts blink ticks; DrawBlink reads it modulo 3 to decide whether the label shows.
	 */
	private int counter;
	private TextView startText;
	private TextView copyrightText;
	private TextView versionText;
	private Button upgradeBtn;
	/**
	 * Stays null if storage was never mounted, because it is only assigned when isSdPresent
	 * succeeds; being static, it outlives this activity instance.
	 */
	public static String mSdCardPath;
	GalbedexResCopy rescopy;
	public static String mFitModelPath;
	public static String mMakeupResPath;
	boolean isSDcard = false;
	private String ProgramName = "Makeup";
	boolean blinkOn = false;
	/**
	 * Read by the handler before each tick; once false, the loop stops re-posting.
	 */
	private boolean isRun = true;
	private String languageToLoad;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		ZalvonoApiUpdateClient updateClient = new ZalvonoApiUpdateClient(this, "YOUR_ZALVONO_APP_KEY");
		updateClient.requestClient();

		// The "zh" locale built here is replaced on the next line by the current configuration's
		// locale, so languageToLoad ends up holding the device's language.
		languageToLoad = "zh";
		Locale locale = new Locale(languageToLoad);
		locale = this.getResources().getConfiguration().locale;
		// setDefault is static, so this sets the JVM-wide default locale to the device locale.
		locale.setDefault(locale);
		languageToLoad = locale.getLanguage();
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		
		setContentView(R.layout.main);
 
		startText = (TextView) findViewById(R.id.starttextView1);
		
		copyrightText = (TextView) findViewById(R.id.copyright1);
		copyrightText.setVisibility(View.GONE);
		
		versionText = (TextView) findViewById(R.id.versiontextView);
		versionText.setVisibility(View.GONE);
		
		upgradeBtn = (Button) findViewById(R.id.upgradebtn);
		upgradeBtn.setVisibility(View.GONE);
		
		counter = 0;
		
		// Posts the first tick; each later tick is posted by handleMessage itself.
		mHandler.sendEmptyMessageDelayed(0, 300);
		
		isSDcard = isSdPresent();
		if (isSDcard) {
			mSdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath(); 
			ResourceCopy();
		}else {
	        Toast.makeText(this, "Please Check SDcard!", 10).show();
	        super.onDestroy();
	        finish();
		}
	}
	/**
	 * Tick loop: every message with what 0 toggles the label and schedules the next one, 300 ms
	 * later.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		if (isRun) {
			DrawBlink();
			// Re-posting only inside the isRun check is what lets onDestroy end the loop.
			mHandler.sendEmptyMessageDelayed(0, 300);
		}
		};
	};
	
	private void DrawBlink() {
		   // Trace: counter 1 shows, 2 shows, 3 hides, so in each 900 ms cycle the label is
		   // visible 600 ms and hidden 300 ms.
		   counter++;
		   if (counter % 3 == 0) {
			   startText.setVisibility(View.INVISIBLE);
		   } else {
			   startText.setVisibility(View.VISIBLE);
		   }
	}
	@Override
    protected void onDestroy() {
        // Both steps are needed: clearing the flag stops re-posting, and removeMessages drops a
        // tick that is already queued so it cannot touch the views after destroy.
        isRun = false;
        mHandler.removeMessages(0);
        super.onDestroy();
     }
	@Override
	public void onBackPressed() {
		// System.exit ends the whole process, clearing the static paths as well.
		System.exit(0);
		super.onBackPressed();
	}
	
	/**
	 * Each ACTION_DOWN starts SelectImage, and the event is then still passed to the superclass.
	 */
	public boolean onTouchEvent(MotionEvent event) { 
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			Intent intent = new Intent(this, SelectImage.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	
	private boolean isSdPresent() {
		// MEDIA_MOUNTED means storage is mounted with read and write access, which the copies
		// below need.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
		
	private void ResourceCopy() {

		// The copier is handed this activity in ResourceCopy(this) before any SaveResource call.
		rescopy = new GalbedexResCopy();
		rescopy.ResourceCopy(this);
		
		// Example: a root of "/storage/emulated/0" gives
		// "/storage/emulated/0/GalbedexCN/Fitmodel"; mkdirs also creates the missing parents and
		// must run before the saves that target this folder.
		mFitModelPath = mSdCardPath+"/GalbedexCN/Fitmodel";
	   	File path = new File(mFitModelPath);
    	path.mkdirs();
		rescopy.SaveResource("fitmodel/Finfoz.znraw", mFitModelPath +"/Finfoz.znraw");
		rescopy.SaveResource("fitmodel/ZN_FaceBoost.vcmodel", mFitModelPath +"/ZN_FaceBoost.vcmodel");
		rescopy.SaveResource("fitmodel/ZN_FaceFit.vcmodel1", mFitModelPath +"/ZN_FaceFit.vcmodel1");
		rescopy.SaveResource("fitmodel/ZN_FaceFit.vcmodel2", mFitModelPath +"/ZN_FaceFit.vcmodel2");
		rescopy.SaveResource("fitmodel/ZN_LeyeBoost.vcmodel", mFitModelPath +"/ZN_LeyeBoost.vcmodel");
		rescopy.SaveResource("fitmodel/ZN_MouthBoost.vcmodel", mFitModelPath +"/ZN_MouthBoost.vcmodel");
		rescopy.SaveResource("fitmodel/ZN_ReyeBoost.vcmodel", mFitModelPath +"/ZN_ReyeBoost.vcmodel");
	
		// Makeup resources go into a separate tree; each asset keeps its file name under this
		// folder.
		mMakeupResPath = mSdCardPath+"/GalbedexCN/Makeup/Resources";
	   	File makeuppath = new File(mMakeupResPath);
	   	makeuppath.mkdirs();
		
		rescopy.SaveResource("Resources/Makeup/blush.znraw", mMakeupResPath +"/blush.znraw");
		rescopy.SaveResource("Resources/Makeup/Cheek_classic.znraw", mMakeupResPath +"/Cheek_classic.znraw");
		rescopy.SaveResource("Resources/Makeup/Cheek_cutie.znraw", mMakeupResPath +"/Cheek_cutie.znraw");
		rescopy.SaveResource("Resources/Makeup/Cheek_sexy.znraw", mMakeupResPath +"/Cheek_sexy.znraw");
		rescopy.SaveResource("Resources/Makeup/Cheek_juicy.znraw", mMakeupResPath +"/Cheek_juicy.znraw");
		rescopy.SaveResource("Resources/Makeup/enhance.znraw", mMakeupResPath +"/enhance.znraw");
		rescopy.SaveResource("Resources/Makeup/Eyeline.znraw", mMakeupResPath +"/Eyeline.znraw");
		rescopy.SaveResource("Resources/Makeup/Eyeline_up.znraw", mMakeupResPath +"/Eyeline_up.znraw");
		rescopy.SaveResource("Resources/Makeup/Eyeline2.znraw", mMakeupResPath +"/Eyeline2.znraw");
		rescopy.SaveResource("Resources/Makeup/Eyepencil.znraw", mMakeupResPath +"/Eyepencil.znraw");
		rescopy.SaveResource("Resources/Makeup/Eyepencil3.znraw", mMakeupResPath +"/Eyepencil3.znraw");
		rescopy.SaveResource("Resources/Makeup/Eyepencil_taup.znraw", mMakeupResPath +"/Eyepencil_taup.znraw");
		rescopy.SaveResource("Resources/Makeup/Eyepencil2.znraw", mMakeupResPath +"/Eyepencil2.znraw");
		rescopy.SaveResource("Resources/Makeup/Foundation.znraw", mMakeupResPath +"/Foundation.znraw");
		rescopy.SaveResource("Resources/Makeup/Foundation_cut.znraw", mMakeupResPath +"/Foundation_cut.znraw");
		rescopy.SaveResource("Resources/Makeup/Lipgloss.znraw", mMakeupResPath +"/Lipgloss.znraw");
		rescopy.SaveResource("Resources/Makeup/LipHighlight.znraw", mMakeupResPath +"/LipHighlight.znraw");
		rescopy.SaveResource("Resources/Makeup/Lipline.znraw", mMakeupResPath +"/Lipline.znraw");
		rescopy.SaveResource("Resources/Makeup/Lipstick.znraw", mMakeupResPath +"/Lipstick.znraw");
		rescopy.SaveResource("Resources/Makeup/T_Zone.znraw", mMakeupResPath +"/T_Zone.znraw");

		// The Eyeshadow subfolder is created first, and its files are copied with
		// SaveResourceOverwrite instead of SaveResource.
		File eyeshadowspath = new File(mMakeupResPath+"/Eyeshadow");
		eyeshadowspath.mkdirs();
		rescopy.SaveResourceOverwrite("Resources/Makeup/Eyeshadow/pattern1.zntraw", mMakeupResPath +"/Eyeshadow/pattern1.zntraw");
		rescopy.SaveResourceOverwrite("Resources/Makeup/Eyeshadow/pattern2.zntraw", mMakeupResPath +"/Eyeshadow/pattern2.zntraw");
		rescopy.SaveResourceOverwrite("Resources/Makeup/Eyeshadow/pattern3.zntraw", mMakeupResPath +"/Eyeshadow/pattern3.zntraw");
		rescopy.SaveResourceOverwrite("Resources/Makeup/Eyeshadow/pattern4.zntraw", mMakeupResPath +"/Eyeshadow/pattern4.zntraw");
		rescopy.SaveResourceOverwrite("Resources/Makeup/Eyeshadow/eyelash.zntraw2", mMakeupResPath +"/Eyeshadow/eyelash.zntraw2");

	 	// These folders are created empty; mkdirs returns false when a folder already exists, and
	 	// that result is ignored.
	 	File path1 = new File(mSdCardPath+"/GalbedexCN/FaceAnalysis");
    	path1.mkdirs();
	 	// Names starting with a dot are hidden by default in many file listings.
	 	File path2 = new File(mSdCardPath+"/GalbedexCN/FaceAnalysis/.SavedFdp");
    	path2.mkdirs();
	 	File path3 = new File(mSdCardPath+"/GalbedexCN/Makeup");
    	path3.mkdirs();
	 	File path4 = new File(mSdCardPath+"/GalbedexCN/Makeup/.temp");
    	path4.mkdirs();
	 	File path5 = new File(mSdCardPath+"/GalbedexCN/Makeup/.Share");
    	path5.mkdirs();
	}
	/**
	 * Dialog id that onCreateDialog maps to the progress dialog.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private ProgressDialog mProgressDialog;


	/**
	 * For id 0 it builds a horizontal, non-cancelable progress dialog and keeps it in
	 * mProgressDialog; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
	  switch (id) {
	  case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
	    mProgressDialog = new ProgressDialog(this);
	    mProgressDialog.setMessage("Downloading file..");
	    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    mProgressDialog.setCancelable(false);
	    mProgressDialog.show();
	    return mProgressDialog;
	  default:
	  return null;
	  }
	}




}
