/*
 * Exercises the makeup screen on the bundled sample models. Each test goes through the splash,
 * SelectImage, the sample gallery and GotoMakeup, waits for the engine in settle, and then
 * snapshots the input photo's pixels. Products and colour chips are picked by child index in their
 * menus. Their effect is judged by RGB distance between MakeupActivity.resultimagarray and that
 * snapshot, at face points read from ImgViewTouch's static arrays. Later tests cover before/after,
 * remove-all, the sliding menu, saving, sharing, the used-product list, patterns and the
 * decoration screen.
 */
package com.quavato.virtualmakeupcnfree;

import static com.quavato.faceanalysis.FaceAnalysisTest.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.quavato.faceanalysis.FaceAnalysisActivity;
import com.quavato.faceanalysis.ImgViewTouch;
import com.quavato.faceanalysis.MyFaceAnalysis;
import com.quavato.faceanalysis.SampleGalleryActivity;
import com.quavato.faceanalysis.SelectImage;

import stubs.WallpaperService;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/** A sample model in the makeup screen, its products, and decoration. */
@RunWith(RobolectricTestRunner.class)
public class MakeupTest {

	private MakeupActivity makeup;
	/**
	 * The input photo's pixels, row by row with width pixels per row, taken once the makeup screen
	 * has settled.
	 */
	private int[] original;
	private int width;
	/**
	 * These alias the arrays that ImgViewTouch.FDPX and FDPY hold when the test object is made;
	 * they see later values only while those fields keep the same arrays.
	 */
	private final float[] x = ImgViewTouch.FDPX, y = ImgViewTouch.FDPY;

	/** Splash, SelectImage's Sample, a thumbnail, GotoMakeup: the makeup screen on that sample. */
	private void openSample(int thumb) throws Exception {
		// Storage is mounted and the splash launched first, so resources and folders exist before
		// the sample opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(VirtualMakeupCN.class).setup();
		// SelectImage is built directly, without the splash's touch.
		SelectImage select = Robolectric.buildActivity(SelectImage.class).setup().get();
		select.findViewById(R.id.samplebtn).performClick();
		SampleGalleryActivity gallery = Robolectric.buildActivity(SampleGalleryActivity.class,
				shadowOf(select).getNextStartedActivity()).setup().get();
		((ViewGroup) gallery.findViewById(R.id.sampleImagesLayout01)).getChildAt(thumb).performClick();
		gallery.findViewById(R.id.gotomakeupbtn).performClick();
		// The makeup screen gets the intent the gallery started, which carries the chosen sample.
		makeup = Robolectric.buildActivity(MakeupActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
		settle();
		// The snapshot waits for settle, so the engine has loaded the photo.
		Bitmap photo = MyFaceAnalysis.getInputImage();
		width = photo.getWidth();
		original = new int[width * photo.getHeight()];
		photo.getPixels(original, 0, width, 0, 0, width, photo.getHeight());
	}

	/** Clicks child i of a menu (MakeupPartLinearLayout: the products; ColorLinearLayout01: chips, looks...). */
	private void tap(int menu, int i) throws Exception {
		((ViewGroup) makeup.findViewById(menu)).getChildAt(i).performClick();
		// settle after each click lets the engine finish rendering before any result is read.
		settle();
	}

	private void click(int id) throws Exception {
		makeup.findViewById(id).performClick();
		settle();
	}

	/** Moves the intensity slider to progress and lets go of it: the product or look is applied again. */
	private SeekBar slide(int progress) throws Exception {
		SeekBar slider = (SeekBar) makeup.findViewById(R.id.intensity);
		slider.setProgress(progress);
		// setProgress alone doesn't end a drag, so the listener's stop-tracking callback is called
		// directly to make the screen apply the new intensity.
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		settle();
		return slider;
	}

	private int result(float px, float py) {
		// Points are truncated to whole pixels in row-major order; for example, width 300 and
		// (10.7, 2.9) give index 2 x 300 + 10 = 610.
		return MakeupActivity.resultimagarray[(int) py * width + (int) px];
	}

	private int before(float px, float py) {
		return original[(int) py * width + (int) px];
	}

	private static int distance(int a, int b) {
		// Sum of the absolute red, green and blue differences, ignoring alpha, from 0 to 765; for
		// example, 0xFFC81E32 against black gives 200 + 30 + 50 = 280.
		return Math.abs((a >> 16 & 255) - (b >> 16 & 255)) + Math.abs((a >> 8 & 255) - (b >> 8 & 255)) + Math.abs((a & 255) - (b & 255));
	}

	private Bitmap shown() {
		// The bitmap the main image view shows, used to tell the made-up result from the plain
		// photo.
		return ((BitmapDrawable) ((ImageView) makeup.findViewById(R.id.ImageView01)).getDrawable()).getBitmap();
	}

	@Test
	public void sampleModelOpensMakeupWithItsPoints() throws Exception {
		// Thumbnail 2 is the third sample, whose points come from the raw resource sample_3.
		openSample(2);

		Scanner points = new Scanner(makeup.getResources().openRawResource(R.raw.sample_3));
		// The first stored value is point 0's x as a fraction of the width, truncated to a whole
		// pixel.
		assertEquals((int) (points.nextFloat() * width), x[0], 0);
		// Before any product, the result equals the photo, and the view shows the result bitmap.
		assertArrayEquals(original, MakeupActivity.resultimagarray);
		assertSame(MakeupActivity.makeupImage, shown());
	}

	@Test
	public void lipstickChipColoursTheLipsAndRemoveRestoresThem() throws Exception {
		openSample(0);
		// The midpoint of points 42 and 48 is taken as the middle of the lips.
		float lipX = (x[42] + x[48]) / 2, lipY = (y[42] + y[48]) / 2;

		// Menu child 5 is lipstick, kept in usedmakeup slot 3; chip 0 is its first colour.
		tap(R.id.MakeupPartLinearLayout, 5);
		tap(R.id.ColorLinearLayout01, 0);

		int red = 0xFFC81E32;
		// The lips must move toward the chip's red, while a pixel 5 above point 18 stays
		// untouched.
		assertTrue(distance(result(lipX, lipY), red) < distance(before(lipX, lipY), red));
		assertEquals(before(x[18], y[18] - 5), result(x[18], y[18] - 5));
		assertSame(MakeupActivity.makeupImage, shown());
		// a new chip starts again at the slider's 50
		SeekBar slider = slide(100);
		tap(R.id.ColorLinearLayout01, 1);
		// The slider was set to 100 first, so 50 here shows that the new chip reset it.
		assertEquals(50, slider.getProgress());
		assertEquals(50, MakeupActivity.usedmakeup[3].intensity);
		// Remove clears the current product and must restore the photo exactly.
		click(R.id.removebtn);
		assertArrayEquals(original, MakeupActivity.resultimagarray);
	}

	@Test
	public void lookReplacesTheProductsAndItsSliderScalesIt() throws Exception {
		openSample(0);
		tap(R.id.MakeupPartLinearLayout, 5);
		tap(R.id.ColorLinearLayout01, 0);

		// Menu child 0 holds looks; chip 2 applies one that replaces the lipstick just set.
		tap(R.id.MakeupPartLinearLayout, 0);
		tap(R.id.ColorLinearLayout01, 2);

		boolean[] used = new boolean[11];
		for (int i = 0; i < 11; i++) used[i] = MakeupActivity.usedmakeup[i].used;
		// The look turns on slots 0, 2, 3, 6 and 7 and leaves the rest off.
		assertArrayEquals(new boolean[] {true, false, true, true, false, false, true, true, false, false, false}, used);
		// The cheek probe is 10 pixels to the right of point 64.
		int coral = 0xFFEB6450, cheekX = (int) x[64] + 10, cheekY = (int) y[64];
		// Just below point 48 the colour must move toward coral, and the cheek must already change
		// at the look's default strength.
		assertTrue(distance(result(x[48], y[48] + 3), coral) < distance(before(x[48], y[48] + 3), coral));
		int cheek = distance(result(cheekX, cheekY), before(cheekX, cheekY));
		assertTrue(cheek > 0);
		slide(100);
		// At slider 100 the cheek changes more than at the default, so the slider scales the whole
		// look.
		assertTrue(distance(result(cheekX, cheekY), before(cheekX, cheekY)) > cheek);
	}

	@Test
	public void concealerSmoothsTheDiscWhereTheTrackballMovedIt() throws Exception {
		openSample(0);
		// Menu child 1 is concealer, which shows the trackball table.
		tap(R.id.MakeupPartLinearLayout, 1);
		assertEquals(View.VISIBLE, makeup.findViewById(R.id.TableLayout01).getVisibility());

		ImgViewTouchMakeup view = (ImgViewTouchMakeup) makeup.findViewById(R.id.ImageView01);
		// Screen pixels per image pixel, used to turn the wanted image offset into a finger
		// movement.
		float scale = view.getScaleValue();
		View ball = makeup.findViewById(R.id.Trackball01);
		long now = SystemClock.uptimeMillis();
		ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The finger moves 2 x scale times the gap from the brush to point 20 on each axis; the
		// next assertion expects the brush to land within 2 pixels of that point.
		ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE,
				100 + 2 * scale * (x[20] - ImgViewTouchMakeup.Concealerpoint.x), 100 + 2 * scale * (y[20] - ImgViewTouchMakeup.Concealerpoint.y), 0));
		assertEquals(x[20], ImgViewTouchMakeup.Concealerpoint.x, 2);
		// OK applies the concealer disc at the brush; it is recorded in slot 10.
		click(R.id.okbtn);

		assertTrue(MakeupActivity.usedmakeup[10].used);
		// The pixel under point 20 changes, while the lips at point 48 stay as they were.
		assertNotEquals(before(x[20], y[20]), result(x[20], y[20]));
		assertEquals(before(x[48], y[48]), result(x[48], y[48]));
		click(R.id.removebtn);
		assertArrayEquals(original, MakeupActivity.resultimagarray);
	}

	@Test
	public void eyelashIsDrawnAboveTheLids() throws Exception {
		openSample(0);
		// Menu child 11 with chip 3 draws eyelashes.
		tap(R.id.MakeupPartLinearLayout, 11);
		tap(R.id.ColorLinearLayout01, 3);

		int changed = 0;
		for (int i = 0; i < original.length; i++) {
			if (original[i] == MakeupActivity.resultimagarray[i]) continue;
			changed++;
			// i / width is the row; each changed row must lie above y[22] and below y[18] - (x[16]
			// - x[20]).
			assertTrue(i / width < y[22] && i / width > y[18] - (x[16] - x[20]));
		}
		// More than 20 changed pixels, so lashes were drawn at all.
		assertTrue(changed > 20);
	}

	@Test
	public void beforeAfterShowsThePhotoAndRemoveAllClearsEverything() throws Exception {
		// Sample 1 gets lipstick chip 1, and menu child 8 gets chip 0; they are kept in slots 3
		// and 6.
		openSample(1);
		tap(R.id.MakeupPartLinearLayout, 5);
		tap(R.id.ColorLinearLayout01, 1);
		tap(R.id.MakeupPartLinearLayout, 8);
		tap(R.id.ColorLinearLayout01, 0);

		assertFalse(Arrays.equals(original, MakeupActivity.resultimagarray));
		// BeforeAfter shows the input photo, and a second press returns to the result bitmap.
		click(R.id.BeforeAfter);
		assertSame(MyFaceAnalysis.getInputImage(), shown());
		click(R.id.BeforeAfter);
		assertSame(MakeupActivity.makeupImage, shown());
		// Remove all restores the photo and turns both slots off.
		click(R.id.Removeall);
		assertArrayEquals(original, MakeupActivity.resultimagarray);
		assertFalse(MakeupActivity.usedmakeup[3].used || MakeupActivity.usedmakeup[6].used);

		View products = makeup.findViewById(R.id.MakeupPartScroll01);
		// The product strip's left edge before hiding, to check that it returns to the same place.
		int left = products.getLeft();
		click(R.id.menuhidebtn);
		// Two seconds let the slide finish; hidden means the strip's right edge is at or left of
		// 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(products.getRight() <= 0);
		// While the strip is hidden, the button reads MenuShow.
		assertEquals(makeup.getString(R.string.MenuShow), ((Button) makeup.findViewById(R.id.menuhidebtn)).getText().toString());
		click(R.id.menuhidebtn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(left, products.getLeft());
	}

	@Test
	public void decorationPutsACoverOnTheMadeUpPhotoAndSavesAJpeg() throws Exception {
		openSample(0);
		tap(R.id.MakeupPartLinearLayout, 5);
		tap(R.id.ColorLinearLayout01, 0);
		// Option item 10 opens decoration on the made-up photo.
		shadowOf(makeup).clickMenuItem(10);
		DecorationActivity decoration = Robolectric.buildActivity(DecorationActivity.class,
				shadowOf(makeup).getNextStartedActivity()).setup().get();

		((ViewGroup) decoration.findViewById(R.id.LinearLayout002)).getChildAt(1).performClick();
		// Child 1 of LinearLayout002 puts a cover on, and save writes a JPEG into the Makeup
		// folder.
		decoration.findViewById(R.id.savebtn).performClick();

		File[] saved = new File(Environment.getExternalStorageDirectory(), "GalbedexCN/Makeup").listFiles((dir, name) -> name.endsWith(".jpg"));
		// Exactly one .jpg file must exist: the decoration save.
		assertEquals(1, saved.length);
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		// The saved picture is 3:4; for example, width 300 gives height 400.
		assertEquals(width * 4 / 3, jpeg.getHeight());
		int covered = 0;
		// Every fourth pixel in each direction is compared; more than 100 pixels differing by over
		// 60 means a cover was drawn.
		for (int py = 0; py < jpeg.getHeight(); py += 4)
			for (int px = 0; px < width; px += 4)
				if (distance(jpeg.getPixel(px, py), MakeupActivity.makeupImage.getPixel(px, py)) > 60) covered++;
		assertTrue(covered > 100);
		// Below point 48 the JPEG still matches the result within 30, so the lips show through the
		// cover.
		assertTrue(distance(jpeg.getPixel((int) x[48], (int) y[48] + 3), result(x[48], y[48] + 3)) < 30);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));

		// The folder is then removed, and a second save must not report success.
		assertNoSaveDoneWithoutTheFolder(() -> decoration.findViewById(R.id.savebtn).performClick());
	}

	/** The Makeup folder is gone (the user deleted it): saving must not report "Save Done". */
	private void assertNoSaveDoneWithoutTheFolder(Runnable save) {
		File folder = new File(Environment.getExternalStorageDirectory(), "GalbedexCN/Makeup");
		// renameTo must succeed, so the save really finds no folder.
		assertTrue(folder.renameTo(new File(folder.getPath() + ".gone")));
		// Toasts are cleared first, so an earlier "Save Done" can't satisfy the check.
		ShadowToast.reset();
		save.run();
		// Any other toast, or none at all, passes.
		assertNotEquals("Save Done", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedResultIsAJpegWhosePointsAreReusedWhenReopened() throws Exception {
		openSample(0);
		tap(R.id.MakeupPartLinearLayout, 5);
		tap(R.id.ColorLinearLayout01, 0);
		// Option item 9 saves the result.
		shadowOf(makeup).clickMenuItem(9);

		File[] saved = new File(Environment.getExternalStorageDirectory(), "GalbedexCN/Makeup").listFiles((dir, name) -> name.endsWith(".jpg"));
		assertEquals(1, saved.length);
		assertEquals(width, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
		// The JPEG's name without .jpg is the stamp that the saved points file shares.
		String stamp = saved[0].getName().replace(".jpg", "");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "GalbedexCN/FaceAnalysis/.SavedFdp/Makeup_" + stamp + ".pts").isFile());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));

		// The points before reopening, for comparison with what the saved file gives back.
		float[] points = x.clone();
		SelectImage select = Robolectric.buildActivity(SelectImage.class).setup().get();
		select.findViewById(R.id.gallerybtn).performClick();
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(saved[0])));
		// The latest dialog before face analysis starts; it must still be the latest after settle,
		// so no progress dialog appeared and detection was skipped.
		Dialog last = ShadowDialog.getLatestDialog();
		Robolectric.buildActivity(FaceAnalysisActivity.class, shadowOf(select).getNextStartedActivity()).setup();
		settle();
		assertSame(last, ShadowDialog.getLatestDialog());
		// The reloaded points must be within 1 pixel of the originals.
		assertArrayEquals(points, x, 1);

		// Saving from the makeup menu must not report success either once the folder is gone.
		assertNoSaveDoneWithoutTheFolder(() -> shadowOf(makeup).clickMenuItem(9));
	}

	@Test
	public void shareSendsTheResultAndHomeReturnsToSelectImage() throws Exception {
		openSample(0);
		// Option item 2 shares, and item 0 goes home.
		shadowOf(makeup).clickMenuItem(2);
		Intent send = shadowOf(makeup).getNextStartedActivity();
		File shared = new File(Environment.getExternalStorageDirectory(), "GalbedexCN/Makeup/.Share/share.jpg");
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The attached stream is share.jpg in the .Share folder, and it is non-empty.
		assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(shared.length() > 0);

		shadowOf(makeup).clickMenuItem(0);
		Intent home = shadowOf(makeup).getNextStartedActivity();
		assertEquals(SelectImage.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void usedProductsListTheAppliedProductsWithMascara() throws Exception {
		openSample(0);
		tap(R.id.MakeupPartLinearLayout, 5);
		tap(R.id.ColorLinearLayout01, 1);
		tap(R.id.MakeupPartLinearLayout, 11);
		tap(R.id.ColorLinearLayout01, 0);

		// The options menu is built into a RoboMenu, and item 3 is selected on it, which opens the
		// used-product popup.
		Menu menu = new RoboMenu(makeup);
		makeup.onCreateOptionsMenu(menu);
		makeup.onOptionsItemSelected(menu.findItem(3));
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup instanceof UsedProductPopup && popup.isShowing());
		ViewGroup table = popup.findViewById(R.id.usedproductlist);
		StringBuilder listed = new StringBuilder();
		// Rows without children are skipped; each listed row's first Button carries a product
		// name.
		for (int i = 0; i < table.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) table.getChildAt(i);
			if (row.getChildCount() > 0) listed.append(((Button) row.getChildAt(0)).getText()).append(';');
		}
		// Lipstick then mascara, in that order, each followed by a semicolon.
		assertEquals(makeup.getString(R.string.Lipstick) + ";" + makeup.getString(R.string.Mascara) + ";", listed.toString());
	}

	@Test
	public void patternButtonsShowTheProductsIconsAndKeepItsChosenPattern() throws Exception {
		openSample(0);
		// Menu child 9 is eyeliner, whose first pattern button shows the icon eyeliner_1.
		tap(R.id.MakeupPartLinearLayout, 9);
		ImageButton eyeliner = (ImageButton) ((ViewGroup) makeup.findViewById(R.id.PatternLinearLayout01)).getChildAt(0);
		assertEquals(R.drawable.eyeliner_1, shadowOf(eyeliner.getDrawable()).getCreatedFromResId());

		// Product 4 gets chip 0 and pattern 2; switching to product 3 and back must rebuild the
		// buttons with pattern 2 still marked.
		tap(R.id.MakeupPartLinearLayout, 4);
		tap(R.id.ColorLinearLayout01, 0);
		tap(R.id.PatternLinearLayout01, 2);
		tap(R.id.MakeupPartLinearLayout, 3);
		tap(R.id.MakeupPartLinearLayout, 4);
		ViewGroup patterns = (ViewGroup) makeup.findViewById(R.id.PatternLinearLayout01);
		// The chosen pattern's background has alpha 60, and the others have 0.
		assertEquals(60, patterns.getChildAt(2).getBackground().getAlpha());
		assertEquals(0, patterns.getChildAt(0).getBackground().getAlpha());
	}

	/**
	 * The WallpaperService shadow keeps the bitmap the app sets, read below as
	 * WallpaperService.wallpaper.
	 */
	@Test
	@Config(shadows = WallpaperService.class)
	public void decorationShakePicksACoverAndWallpaperAndShareUseTheResult() throws Exception {
		openSample(0);
		shadowOf(makeup).clickMenuItem(10);
		ActivityController<DecorationActivity> controller = Robolectric.buildActivity(DecorationActivity.class,
				shadowOf(makeup).getNextStartedActivity());
		SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before setup, so the activity can find it when it starts.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		DecorationActivity decoration = controller.setup().get();
		ImageView view = decoration.findViewById(R.id.ImageView01);
		// Decoration starts on the makeup result itself.
		assertSame(MakeupActivity.makeupImage, ((BitmapDrawable) view.getDrawable()).getBitmap());

		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A still reading, then 200 ms later a strong reading of 30 on each axis, together make a
		// shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[3]).build());
		Thread.sleep(200);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {30, 30, 30}).build());
		Bitmap covered = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Near the top centre the shown picture now differs from the result, so a cover was
		// picked.
		assertNotEquals(MakeupActivity.makeupImage.getPixel(width / 2, 10), covered.getPixel(width / 2, 10));

		decoration.findViewById(R.id.wallpaperbtn).performClick();
		settle();
		// Wallpaper toasts "Done" and sets a picture as tall as the display.
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		assertEquals(decoration.getResources().getDisplayMetrics().heightPixels, WallpaperService.wallpaper.getHeight());
		decoration.findViewById(R.id.sharebtn).performClick();
		Intent send = shadowOf(decoration).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Share sends a file as wide as the result.
		assertEquals(width, BitmapFactory.decodeFile(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).getWidth());
	}
}
