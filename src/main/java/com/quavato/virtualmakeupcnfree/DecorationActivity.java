/*
 * Shows the makeup photo cropped to 3:4 with a magazine cover drawn on top, and lets the user save
 * it, share it or set it as wallpaper. The cover comes from a scrolling thumbnail menu or is
 * picked at random when the phone is shaken. Both paths update the highlight and call
 * BlendMagazine, which replaces resultimage; Share, Save and Wallpaper all read that field. The
 * accelerometer listener is registered in onStart and removed in onStop. The wallpaper is set on a
 * worker thread, and a Handler closes the progress dialog when it finishes.
 */
package com.quavato.virtualmakeupcnfree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Random;

public class DecorationActivity extends Activity implements SensorEventListener {
	private ImgViewTouchMakeup displayview;
	private Bitmap resultimage = null, wallpaperbitmap = null;
	/**
	 * Reused for every thumbnail to hold one fifth of that drawable's intrinsic size.
	 */
	private Point iconsize = new Point();
	private ImageButton MenuButton[];
	private ScrollView submenu;
	private LinearLayout submenu_linear;
	boolean showmenu = true;
	/**
	 * Index into both MenuButton and the Covers array in BlendMagazine; both hold 12 entries, so
	 * any button index is a valid cover.
	 */
	private Integer selected;
	private Button ShareButton, SaveButton, HideButton, WallButton;
	private ProgressDialog mprogress;
	private DisplayMetrics dm;

	// 加速度傳感器相關
	private SensorManager sensorManager;
	private Sensor accelerometerSensor;
	/**
	 * Compared against speed, which is in units of sensor change per millisecond times 10000.
	 */
	private final int SHAKE_THRESHOLD = 800; // 開放搖一搖功能
	/**
	 * Starts at 0, so on the first event the gap is the whole epoch time in milliseconds and the
	 * computed speed is near zero, which never triggers a blend.
	 */
	private long lastTime;
	private float speed;
	private float lastX, lastY, lastZ;
	private final int DATA_X = SensorManager.DATA_X;
	private final int DATA_Y = SensorManager.DATA_Y;
	private final int DATA_Z = SensorManager.DATA_Z;
	private float x, y, z;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 移除視窗最上方的通知列
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Fix orientation to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		setContentView(R.layout.decoration);
		displayview = (ImgViewTouchMakeup) findViewById(R.id.ImageView01);
		displayview.setImageBitmap(MakeupActivity.makeupImage, true);
		ImgViewTouchMakeup.whichwnd = 3;

		// A mutable copy, so Share, Save and Wallpaper have an image to use before any magazine
		// has been picked.
		resultimage = MakeupActivity.makeupImage.copy(Config.RGB_565, true);

		submenu = (ScrollView) findViewById(R.id.ScrollView002);
		submenu_linear = (LinearLayout) findViewById(R.id.LinearLayout002);

		ShareButton = (Button) findViewById(R.id.sharebtn);
		ShareButton.getBackground().setAlpha(100);
		SaveButton = (Button) findViewById(R.id.savebtn);
		SaveButton.getBackground().setAlpha(100);
		WallButton = (Button) findViewById(R.id.wallpaperbtn);
		WallButton.getBackground().setAlpha(100);
		HideButton = (Button) findViewById(R.id.menuhidebtn);
		HideButton.getBackground().setAlpha(100);

		// Must run after submenu_linear is looked up, because the buttons are added to it.
		ShowSubmenu();
		// Default magazine
		selected = 0;
		// 取得加速度傳感器
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// This is null on devices without an accelerometer; onStart checks for that before
		// registering.
		accelerometerSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	@Override
	protected void onDestroy() {
		if (resultimage != null)
			resultimage.recycle();
		if (wallpaperbitmap != null)
			wallpaperbitmap.recycle();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (accelerometerSensor != null)
			sensorManager.registerListener(this, accelerometerSensor,
					SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			long currentTime = System.currentTimeMillis();
			long gapOfTime = (currentTime - lastTime);
			// Samples are taken at most once every 100 ms; events in between are dropped and do
			// not move lastTime.
			if (gapOfTime > 100) {
				lastTime = currentTime;
				x = event.values[DATA_X];
				y = event.values[DATA_Y];
				z = event.values[DATA_Z];

				/* Calculating Shaking Speed */
				speed = Math.abs(x + y + z - lastX - lastY - lastZ) / gapOfTime
						* 10000;
				/* Shaking Phone Effect */
				if (speed > SHAKE_THRESHOLD) {
					BlendRandomMagazine();
				}
				// Stored whether or not a blend happened, so the next sample is compared with this
				// one.
				lastX = event.values[DATA_X];
				lastY = event.values[DATA_Y];
				lastZ = event.values[DATA_Z];
			}
		}
	}

	@Override
	public void onBackPressed() {
		ImgViewTouchMakeup.whichwnd = 2;
		super.onBackPressed();
	}

	private void BlendRandomMagazine() {
		Random rand = new Random();
		// Randomly pick a magazine
		selected = rand.nextInt(MenuButton.length);
		for (int i = 0; i < MenuButton.length; i++) {
			// A white multiply with a black add leaves the colors unchanged, and alpha 0 hides the
			// background, which clears any earlier highlight.
			MenuButton[i].getBackground().setColorFilter(
					new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
			MenuButton[i].getBackground().setAlpha(0);
		}
		// Highlight the selected button
		MenuButton[selected].getBackground().setColorFilter(
				new LightingColorFilter(0xFFFF0000, 0xFFFF0000));
		MenuButton[selected].getBackground().setAlpha(60);
		submenu_linear.invalidate();
		// Keep menu button show in the screen
		if (selected > 2) {
			// For selected button, scroll to two buttons above it for better
			// view.
			submenu.postDelayed(new Runnable() {
				@Override
				public void run() {
					submenu.smoothScrollTo(0,
							MenuButton[selected - 2].getTop());
				}
			}, 5);
		} else {
			// For the top buttons.
			submenu.postDelayed(new Runnable() {
				@Override
				public void run() {
					submenu.smoothScrollTo(0, MenuButton[0].getTop());
				}
			}, 5);
		}
		BlendMagazine(selected);
	}

	private void ShowSubmenu() {
		int[] menupic = { R.drawable.thumbmagazine_1,
				R.drawable.thumbmagazine_2, R.drawable.thumbmagazine_3,
				R.drawable.thumbmagazine_4, R.drawable.thumbmagazine_5,
				R.drawable.thumbmagazine_6, R.drawable.thumbmagazine_7,
				R.drawable.thumbmagazine_8, R.drawable.thumbmagazine_9,
				R.drawable.thumbmagazine_10, R.drawable.thumbmagazine_11,
				R.drawable.thumbmagazine_12 };

		// Built from menupic, so the button count follows that array, and its order must match
		// Covers in BlendMagazine.
		MenuButton = new ImageButton[menupic.length];
		for (int i = 0; i < MenuButton.length; i++) {
			MenuButton[i] = new ImageButton(this);
			// The tag holds the index; MenuClicked reads it back to know which cover to blend.
			MenuButton[i].setTag(i);
			MenuButton[i].setOnClickListener(MenuClicked);
			MenuButton[i].getBackground().setAlpha(0);
			MenuButton[i].getBackground().setColorFilter(
					new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
			Drawable thumb = getResources().getDrawable(menupic[i]);
			// For example, a 500x650 thumbnail is shown at 100x130.
			iconsize.x = thumb.getIntrinsicWidth() / 5;
			iconsize.y = thumb.getIntrinsicHeight() / 5;
			thumb.setBounds(0, 0, iconsize.x, iconsize.y);
			MenuButton[i].setImageDrawable(thumb);
			submenu_linear.addView(MenuButton[i]);
		}
	}

	OnClickListener MenuClicked = new OnClickListener() {
		public void onClick(View v) {
			// Does the same highlight and scroll as BlendRandomMagazine, but takes the index from
			// the clicked button's tag.
			selected = (Integer) v.getTag();
			for (int i = 0; i < MenuButton.length; i++) {
				MenuButton[i].getBackground().setColorFilter(
						new LightingColorFilter(0xFFFFFFFF, 0xFF000000));
				MenuButton[i].getBackground().setAlpha(0);
			}
			MenuButton[selected].getBackground().setColorFilter(
					new LightingColorFilter(0xFFFF0000, 0xFFFF0000));
			MenuButton[selected].getBackground().setAlpha(60);
			submenu_linear.invalidate();
			// Keep menu button show in the screen
			if (selected > 2) {
				// For selected button
				submenu.postDelayed(new Runnable() {
					@Override
					public void run() {
						submenu.smoothScrollTo(0,
								MenuButton[selected - 2].getTop());
					}
				}, 5);
			} else {
				// For the top buttons.
				submenu.postDelayed(new Runnable() {
					@Override
					public void run() {
						submenu.smoothScrollTo(0, MenuButton[0].getTop());
					}
				}, 5);
			}
			BlendMagazine(selected);
		}
	};

	protected void BlendMagazine(int selected) {

		int[] Covers = { R.drawable.magazine_01, R.drawable.magazine_02,
				R.drawable.magazine_03, R.drawable.magazine_04,
				R.drawable.magazine_05, R.drawable.magazine_06,
				R.drawable.magazine_07, R.drawable.magazine_08,
				R.drawable.magazine_09, R.drawable.magazine_10,
				R.drawable.magazine_11, R.drawable.magazine_12};

		// A fresh copy of the source is taken on every call, so a new cover replaces the old one
		// instead of being drawn over it.
		Bitmap sourceimage = MakeupActivity.makeupImage.copy(Config.RGB_565,
				true);

		int sourceX = 0, sourceY = 0, destWidth = 0, destHeight = 0;
		float ratio = (float) sourceimage.getWidth()
				/ (float) sourceimage.getHeight();
		// Crops a centered 3:4 region. Example: 1000x1000 has ratio 1 > 0.75, so destHeight is
		// 1000, destWidth is 750 and sourceX is 125. For 600x1000 (ratio 0.6), destWidth is 600,
		// destHeight is 799 and sourceY is 100. The first branch needs the float ratio to equal
		// 0.75 exactly.
		if (ratio == 3f / 4f) {
			sourceX = 0;
			sourceY = 0;
			destWidth = sourceimage.getWidth();
			destHeight = sourceimage.getHeight();
		} else if (ratio < 3f / 4f) {
			sourceX = 0;
			destWidth = sourceimage.getWidth();
			destHeight = (int) (destWidth * 1.3333f);
			sourceY = (int) ((sourceimage.getHeight() - destHeight) / 2.0);
		} else if (ratio > 3f / 4f) {
			destHeight = sourceimage.getHeight();
			destWidth = (int) (destHeight * 0.75f);
			sourceX = (int) ((sourceimage.getWidth() - destWidth) / 2f);
			sourceY = 0;
		}
		resultimage = Bitmap.createBitmap(sourceimage, sourceX, sourceY,
				destWidth, destHeight);
		Canvas comboImage = new Canvas(resultimage);
		Bitmap magazinebitmap = BitmapFactory.decodeResource(getResources(),
				Covers[selected]);
		// Scales the cover so its width matches the crop's width. The same factor is used on both
		// axes, so the cover's height follows its own aspect. Example: a 750-wide crop and a
		// 1500-wide cover give 0.5.
		float imgscale = ((float) resultimage.getWidth() / (float) magazinebitmap
				.getWidth());

		comboImage.scale(imgscale, imgscale);
		comboImage.drawBitmap(magazinebitmap, 0f, 0f, null);
		
		displayview.setImageBitmap(resultimage, true);

		sourceimage.recycle();
		magazinebitmap.recycle();
	}

	public void Share(View v) {
		
		// Always writes the same share.jpg in a hidden .Share folder, overwriting the last share.
		// The folder is not created here; if it is missing, FileOutputStream throws, and the catch
		// shows a toast and returns.
		File path = new File(VirtualMakeupCN.mSdCardPath + "/GalbedexCN/Makeup/" + ".Share");
		String filepath = path + "/share.jpg";
			
		File file = new File(filepath);
		// Try-with-resources closes the stream even when compress or flush fails.
		try (OutputStream outStream = new FileOutputStream(file)) {
			resultimage.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Share Failed", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// set Type
		sendIntent.setType("image/*");

		sendIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// set MMS subject
		sendIntent.putExtra("subject", "TEST MMS");
		// set MMS content
		sendIntent.putExtra("sms_body", "Virtual Makeup Face.");

		// The saved file is handed to the chosen app as a file URI in EXTRA_STREAM.
		Uri dataUri = Uri.parse("file://" + filepath);
		sendIntent.putExtra(Intent.EXTRA_STREAM, dataUri);
		startActivity(sendIntent);
	}
	
	public void Save(View v) {
		
		File path = new File(VirtualMakeupCN.mSdCardPath
				+ "/GalbedexCN/Makeup");
		// The pattern begins with a slash, so the formatted name already carries the separator
		// that joins it to path. Two saves within the same second write to the same file.
		SimpleDateFormat sdf = new SimpleDateFormat("/yyyyMMdd-HHmmss");
		GregorianCalendar todayDate = new GregorianCalendar();

		String filename = sdf.format(todayDate.getTime()) + ".jpg";
		String filepath = path + filename;

		File file = new File(filepath);
		try (OutputStream outStream = new FileOutputStream(file)) {
			resultimage.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Save Failed", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Ask the media scanner to scan the new file
		MediaScannerConnection.scanFile(this, new String[] { filepath }, null, null);
		
		Toast.makeText(getApplicationContext(), "Save Done", Toast.LENGTH_SHORT).show();
	}
	
	public void Wallpaper(View v) {
		// The canvas is twice as wide as the image, filled white, and the image is drawn starting
		// at half its width, so it sits centered with white margins.
		Bitmap wallpaper = Bitmap.createBitmap(
				(int) (resultimage.getWidth() * 2f), resultimage.getHeight(),
				Bitmap.Config.ARGB_8888);
		wallpaper.eraseColor(Color.WHITE);
		Canvas c = new Canvas(wallpaper);
		c.drawBitmap(resultimage, (int) (resultimage.getWidth() * 0.5f), 0, null);
		// Scales to the screen height and keeps the aspect. Example: a 750x1000 image gives a
		// 1500x1000 canvas, and a screen height of 1920 gives 2880x1920.
		float widthscale = (float) dm.heightPixels / resultimage.getHeight();
		wallpaperbitmap = Bitmap.createScaledBitmap(wallpaper,
				(int) (wallpaper.getWidth() * widthscale), dm.heightPixels,
				true);
		SetWallpaper();
		wallpaper.recycle();
	}

	// Set Wallpaper will spend some time, so I make very simple progress bar
	// for user to wait its done.
	private void SetWallpaper() {
		// The indeterminate dialog stays up until setwallpaperhandler receives a message.
		mprogress = ProgressDialog.show(this, "", "Please Wait....", true);
		Thread thread2 = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The blocking call runs off the UI thread. It reads the wallpaperbitmap
					// field, so that field must be set before this thread starts.
					setWallpaper(wallpaperbitmap);
					setwallpaperhandler.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					setwallpaperhandler.sendEmptyMessage(1);
				}
			}
		});
		thread2.start();
	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs there and can dismiss
	 * the dialog and show a toast. what 0 means success and 1 means failure.
	 */
	private Handler setwallpaperhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mprogress.dismiss();
			Toast.makeText(getApplicationContext(), msg.what == 0 ? "Done" : "Failed", Toast.LENGTH_SHORT)
					.show();
		}

	};

	public void HideMenu(View v) {
		// Only animates the menu and swaps the button's label and icon; it does not change the
		// submenu's visibility here.
		showmenu = !showmenu;
		if (showmenu) {
			if (submenu.getVisibility() == View.VISIBLE) {
				Animation FadeInRight = AnimationUtils.loadAnimation(this,
						R.anim.fadeinright);
				submenu.startAnimation(FadeInRight);
			}
			HideButton.setText(R.string.MenuHide);
			Drawable icon = getResources().getDrawable(R.drawable.ic_menu_hide);
			icon.setBounds(0, 0, icon.getIntrinsicWidth(),
					icon.getIntrinsicHeight());
			HideButton.setCompoundDrawables(null, icon, null, null);
		} else {
			if (submenu.getVisibility() == View.VISIBLE) {
				// fadeoutright
				Animation FadeOutRight = AnimationUtils.loadAnimation(this,
						R.anim.fadeoutright);
				submenu.startAnimation(FadeOutRight);
			}
			// When the menu is hidden, shaking is the way left to change the magazine, so this
			// hint is shown.
			Toast.makeText(getApplicationContext(), "Shake Phone! Change Magazine", Toast.LENGTH_SHORT).show();
			HideButton.setText(R.string.MenuShow);
			Drawable icon = getResources().getDrawable(R.drawable.ic_menu_show);
			icon.setBounds(0, 0, icon.getIntrinsicWidth(),
					icon.getIntrinsicHeight());
			HideButton.setCompoundDrawables(null, icon, null, null);
		}
	}

}
