/*
 * Runs face analysis end to end on synthetic JPEGs written to DCIM. A drawn face must get points
 * near its eyes and mouth, and a blank wall must fail detection and offer rotation. Saved .pts
 * files must replace detection, and the edit and go-to-makeup controls must move, reset and save
 * the points. The engine's work shows a progress dialog, so each step waits in settle until that
 * dialog is gone. The points are read from ImgViewTouch's static arrays.
 */
package com.quavato.faceanalysis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.quavato.virtualmakeupcnfree.MakeupActivity;
import com.quavato.virtualmakeupcnfree.R;
import com.quavato.virtualmakeupcnfree.VirtualMakeupCN;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Face analysis and the way to makeup, on photos picked in the gallery. */
@RunWith(RobolectricTestRunner.class)
public class FaceAnalysisTest {

	private SelectImage select;
	private File sd;

	@Before
	public void openSelectImage() {
		select = startAndTouch();
		// Mounted by startAndTouch, so DCIM and the app's folders live under this directory.
		sd = Environment.getExternalStorageDirectory();
	}

	/** Launches the splash with an SD card and touches it: the SelectImage it opens. */
	public static SelectImage startAndTouch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup() takes the splash through create, start and resume, which also makes the folders
		// that later steps write into.
		VirtualMakeupCN splash = Robolectric.buildActivity(VirtualMakeupCN.class).setup().get();
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (10,10) is enough for the splash to start SelectImage.
		splash.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		return Robolectric.buildActivity(SelectImage.class, shadowOf(splash).getNextStartedActivity()).setup().get();
	}

	/** Runs the main thread until no progress dialog shows (the engine's work is done). */
	public static void settle() throws InterruptedException {
		// At most 1000 rounds of 10 ms, about 10 seconds; on timeout it returns without failing,
		// so a stuck engine shows up in later assertions.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog shown = ShadowDialog.getLatestDialog();
			// Done when the latest dialog is not a progress dialog (including when there is none)
			// or is already dismissed.
			if (!(shown instanceof ProgressDialog) || !shown.isShowing()) return;
			Thread.sleep(10);
		}
	}

	/** A 300x400 JPEG in DCIM: a skin oval with dark eyes and mouth, or the plain ground. */
	private File photo(String name, boolean face) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The ground colour fills everything. With face set, the oval spans x 50 to 250 and y 60
		// to 340, the eyes are radius-10 discs at (108,183) and (192,183), and the mouth oval is
		// centred at (150,265). These are the numbers the detection test checks.
		canvas.drawColor(Color.rgb(60, 90, 130));
		if (face) {
			Paint paint = new Paint();
			paint.setColor(Color.rgb(225, 175, 145));
			canvas.drawOval(new RectF(50, 60, 250, 340), paint);
			paint.setColor(Color.rgb(40, 30, 30));
			canvas.drawCircle(108, 183, 10, paint);
			canvas.drawCircle(192, 183, 10, paint);
			paint.setColor(Color.rgb(150, 50, 60));
			canvas.drawOval(new RectF(120, 255, 180, 275), paint);
		}
		File file = new File(sd, "DCIM/" + name);
		// mkdirs makes DCIM when it is missing; the bitmap is then written as a quality-90 JPEG.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Gallery, pick the file: face analysis opens on it and runs. */
	private FaceAnalysisActivity open(File image) throws Exception {
		select.findViewById(R.id.gallerybtn).performClick();
		// The picked file comes back as a file Uri in a RESULT_OK intent, the way a gallery answer
		// does.
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(image)));
		FaceAnalysisActivity face = Robolectric.buildActivity(FaceAnalysisActivity.class,
				shadowOf(select).getNextStartedActivity()).setup().get();
		// Returns only after the progress dialog is gone, so callers see the detection's outcome.
		settle();
		return face;
	}

	@Test
	public void madeFaceGetsItsPointsOnItsEyesAndMouth() throws Exception {
		open(photo("face.jpg", true));

		// Detected equal to 1 marks a successful detection.
		assertEquals(1, ImgViewTouch.Detected);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		float[] x = ImgViewTouch.FDPX, y = ImgViewTouch.FDPY;
		// Points 18 and 22 straddle the left eye, and their midpoint must be within 4 pixels of
		// (108,183). Points 26 and 30 do the same for the right eye's x, and 39 and 45 for the
		// mouth's x of 150. Point 48 must be within 6 pixels of the mouth's y of 265.
		assertEquals(108, (x[18] + x[22]) / 2, 4);
		assertEquals(183, (y[18] + y[22]) / 2, 4);
		assertEquals(192, (x[26] + x[30]) / 2, 4);
		assertEquals(150, (x[39] + x[45]) / 2, 4);
		assertEquals(265, y[48], 6);
		// Points 61 and 75 stay inside the oval's width of 50 to 250, and point 68 lies between
		// the mouth's lower edge at 275 and just past the chin at 340.
		assertTrue(x[61] > 50 && x[75] < 250 && y[68] > 275 && y[68] < 345);
		assertTrue(ImgViewTouch.showfdp && ImgViewTouch.showline);
	}

	@Test
	public void noFaceShowsDetectFailThenRotatesAndRetries() throws Exception {
		FaceAnalysisActivity face = open(photo("wall.jpg", false));

		AlertDialog fail = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(face.getString(R.string.DetectFail), shadowOf(fail).getTitle());
		// The positive button rotates the photo and runs detection again.
		fail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// A 300x400 photo turned a quarter turn is 400 wide; the blank photo fails again, with a
		// fresh dialog.
		assertEquals(400, MyFaceAnalysis.getInputImage().getWidth());
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(fail, again);
		// The negative button gives up and finishes face analysis.
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(face.isFinishing());
	}

	@Test
	public void unreadableOrUndecodableImageShowsDetectFail() throws Exception {
		// A path with no file and a zero-byte file must both end in DetectFail.
		FaceAnalysisActivity face = open(new File(sd, "DCIM/gone.jpg"));
		assertEquals(face.getString(R.string.DetectFail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		File empty = new File(sd, "empty.jpg");
		assertTrue(empty.createNewFile());
		open(empty);
		// face is the first activity and is used here only for its strings; the second open builds
		// its own activity.
		assertEquals(face.getString(R.string.DetectFail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void savedPointsAreReusedWithoutDetection() throws Exception {
		File wall = photo("wall.jpg", false);
		StringBuilder pts = new StringBuilder();
		// 81 lines of normalised x and y, where point k has x = k/100 and y = 0.5. For example,
		// point 80 gives 0.80 x 300 = 240 and 0.5 x 400 = 200.
		for (int k = 0; k < 81; k++) pts.append(k / 100f).append(" 0.5\r\n");
		// DCIM/wall.jpg maps to DCIM_wall.pts in .SavedFdp, which the splash launch created; the
		// wall has no face, so success here means detection was skipped.
		Files.write(new File(sd, "GalbedexCN/FaceAnalysis/.SavedFdp/DCIM_wall.pts").toPath(), pts.toString().getBytes());

		open(wall);

		// No dialog at all: neither a progress dialog nor DetectFail.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1, ImgViewTouch.Detected);
		assertEquals(0.8f * 300, ImgViewTouch.FDPX[80], 0.01f);
		assertEquals(200, ImgViewTouch.FDPY[80], 0.01f);
	}

	@Test
	public void gotoMakeupSavesThePointsAndOpensMakeupOnThePhoto() throws Exception {
		FaceAnalysisActivity face = open(photo("face.jpg", true));

		((ViewGroup) face.findViewById(R.id.LinearLayout02)).getChildAt(1).performClick();

		// Button 1 of LinearLayout02 writes 81 lines of x/300 and y/400 before it opens makeup.
		List<String> saved = Files.readAllLines(new File(sd, "GalbedexCN/FaceAnalysis/.SavedFdp/DCIM_face.pts").toPath());
		assertEquals(81, saved.size());
		assertEquals(ImgViewTouch.FDPX[18] / 300, Float.parseFloat(saved.get(18).split(" ")[0]), 1e-4);
		assertEquals(ImgViewTouch.FDPY[48] / 400, Float.parseFloat(saved.get(48).split(" ")[1]), 1e-4);
		Intent next = shadowOf(face).getNextStartedActivity();
		assertEquals(MakeupActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(MakeupActivity.class, next).setup();
		settle();
		// With no product applied, the makeup result equals the input photo pixel for pixel.
		int[] photo = new int[300 * 400];
		MyFaceAnalysis.getInputImage().getPixels(photo, 0, 300, 0, 0, 300, 400);
		assertArrayEquals(photo, MakeupActivity.resultimagarray);

		// again, with the engine made: the result is shown at once and stays what save and share write
		((ViewGroup) face.findViewById(R.id.LinearLayout02)).getChildAt(1).performClick();
		Robolectric.buildActivity(MakeupActivity.class, shadowOf(face).getNextStartedActivity()).setup();
		// On the second pass, the makeup bitmap must be separate from the input image.
		assertNotSame(MyFaceAnalysis.getInputImage(), MakeupActivity.makeupImage);
	}

	@Test
	public void editedPointMovesWithTheTrackballAndResetRestoresIt() throws Exception {
		FaceAnalysisActivity face = open(photo("face.jpg", true));
		float[] detected = ImgViewTouch.FDPX.clone();
		ImgViewTouch view = (ImgViewTouch) face.findViewById(R.id.ImageView01);
		// mapRadius(1) is the image's on-screen scale when fitted; the zoom is judged against it
		// later.
		float full = view.getImageMatrix().mapRadius(1);

		((ViewGroup) face.findViewById(R.id.LinearLayout003)).getChildAt(0).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		// Button 0 of LinearLayout003 opens the edit help popup, and its back button closes it.
		assertTrue(help instanceof EditHelpPopup && help.isShowing());
		help.findViewById(R.id.backbtn).performClick();
		assertFalse(help.isShowing());
		((ViewGroup) face.findViewById(R.id.LinearLayout003)).getChildAt(1).performClick();
		// Button 1 of LinearLayout003 zooms in.
		assertTrue(view.getImageMatrix().mapRadius(1) > full);
		face.findViewById(R.id.prevbtn).performClick();
		// Previous selects point 9, and next then selects point 6.
		assertEquals(9, ImgViewTouch.selectedPt);
		face.findViewById(R.id.nextbtn).performClick();
		assertEquals(6, ImgViewTouch.selectedPt);
		// Drawing once runs the view's onDraw before the trackball is used.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		android.view.View ball = face.findViewById(R.id.Trackball01);
		long now = SystemClock.uptimeMillis();
		ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// A 50-pixel drag to the right on the trackball must move the selected point.
		ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 100, 0));
		assertFalse(java.util.Arrays.equals(detected, ImgViewTouch.FDPX));

		((ViewGroup) face.findViewById(R.id.LinearLayout02)).getChildAt(0).performClick();
		// Button 0 of LinearLayout02 restores exactly the detected points.
		assertArrayEquals(detected, ImgViewTouch.FDPX, 0);
		face.findViewById(R.id.gotonextbtn).performClick();
		assertEquals(10, ImgViewTouch.selectedPt);
		face.findViewById(R.id.okbtn).performClick();
		// gotonext selects point 10, and OK leaves no point selected (-1).
		assertEquals(-1, ImgViewTouch.selectedPt);
	}
}
