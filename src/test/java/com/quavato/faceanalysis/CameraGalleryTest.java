/*
 * Exercises the two ways SelectImage gets a photo. On the camera path, CameraHelpActivity prepares
 * a media-store file and hands its Uri to the capture intent; the file then either opens face
 * analysis or is deleted on cancel. On the gallery path, a picked Uri is resolved to a file, and
 * non-images are refused with a toast. A provider registered under the media authority backs every
 * insert and query, and paths are read back through it.
 */
package com.quavato.faceanalysis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quavato.virtualmakeupcnfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import stubs.CameraApp;
import stubs.MediaStoreProvider;

/** Camera and Gallery, from the splash's touch into SelectImage. */
@RunWith(RobolectricTestRunner.class)
public class CameraGalleryTest {

	private SelectImage select;

	@Before
	public void openSelectImage() {
		// Registered before the splash starts, so the app's MediaStore inserts and queries reach
		// this provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		select = FaceAnalysisTest.startAndTouch();
	}

	/** SelectImage's Camera, then the guide screen's Camera button; returns the guide screen's controller. */
	private ActivityController<CameraHelpActivity> pressCamera() {
		select.findViewById(R.id.camerabtn).performClick();
		// The guide screen is built from the intent SelectImage started, and its first Button in
		// view order is pressed as its Camera button.
		ActivityController<CameraHelpActivity> guide = Robolectric.buildActivity(CameraHelpActivity.class,
				shadowOf(select).getNextStartedActivity()).setup();
		button(guide.get().getWindow().getDecorView()).performClick();
		return guide;
	}

	/**
	 * Depth-first search in child order; returns the first Button found, or null when the tree has
	 * none.
	 */
	private static View button(View view) {
		if (view instanceof Button) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = button(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	private String path(Uri row) {
		// Reads the file path the media row stores in its DATA column; only the first row is used.
		Cursor cursor = select.getContentResolver().query(row, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		return cursor.getString(0);
	}

	private static void assertFaceAnalysis(Intent intent, int from, String image) {
		assertEquals(FaceAnalysisActivity.class.getName(), intent.getComponent().getClassName());
		// -1 is the default, so a missing From extra fails against any real source: 1 for camera
		// and 0 for gallery in these tests.
		assertEquals(from, intent.getIntExtra("From", -1));
		assertEquals(image, intent.getStringExtra("Image"));
	}

	@Test
	public void cameraPhotoOpensFaceAnalysis() throws Exception {
		// A row made before the capture, so the test can check that the prepared file is new and
		// that this older file survives.
		File older = new File(path(select.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues())));
		CameraHelpActivity guide = pressCamera().get();
		Intent capture = shadowOf(guide).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The prepared file is the media row behind the EXTRA_OUTPUT Uri.
		String prepared = path((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		// A 40x30 JPEG at quality 90 serves as the camera's picture; its exact bytes must end up
		// in the prepared file.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);

		CameraApp.capture(guide, capture, photo.toByteArray());

		// From 1 marks the camera path, and the Image extra must be the prepared path itself.
		assertFaceAnalysis(shadowOf(guide).getNextStartedActivity(), 1, prepared);
		assertArrayEquals(photo.toByteArray(), Files.readAllBytes(new File(prepared).toPath()));
		assertTrue(guide.isFinishing());
		assertTrue(older.exists());
		// The media scanner must have been told about the new photo.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(prepared));
	}

	@Test
	public void cancelledCaptureDeletesThePreparedFile() {
		CameraHelpActivity guide = pressCamera().get();
		Intent capture = shadowOf(guide).getNextStartedActivity();
		File prepared = new File(path((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		assertTrue(prepared.exists());

		// Cancelling must delete the file the guide screen prepared and start nothing.
		shadowOf(guide).receiveResult(capture, Activity.RESULT_CANCELED, null);

		assertFalse(prepared.exists());
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void cancelAfterTheProcessDiedStillDeletesThePreparedFile() throws Exception {
		ActivityController<CameraHelpActivity> guide = pressCamera();
		File prepared = new File(path((Uri) shadowOf(guide.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		Bundle state = new Bundle();
		guide.saveInstanceState(state);
		// Clears the static mfilepath, so only the saved Bundle still knows where the prepared
		// file is.
		Field path = CameraHelpActivity.class.getDeclaredField("mfilepath");
		path.setAccessible(true);
		path.set(null, null);

		// A new instance restored from that Bundle receives the cancelled CAMERA result directly.
		CameraHelpActivity again = Robolectric.buildActivity(CameraHelpActivity.class).setup(state).get();
		again.onActivityResult(CameraHelpActivity.CAMERA, Activity.RESULT_CANCELED, null);

		assertFalse(prepared.exists());
	}

	@Test
	public void galleryPickOpensFaceAnalysisOnlyOnImages() {
		// An empty media row; the path it stores is what face analysis should receive, with From
		// 0.
		Uri row = select.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		select.findViewById(R.id.gallerybtn).performClick();
		Intent pick = shadowOf(select).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
		assertFaceAnalysis(shadowOf(select).getNextStartedActivity(), 0, path(row));

		select.findViewById(R.id.gallerybtn).performClick();
		pick = shadowOf(select).getNextStartedActivity();
		// A plain file Uri to a .txt file must be refused with the NotImage toast, and no activity
		// may start.
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/notes.txt")));
		assertEquals(select.getString(R.string.NotImage), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(select).getNextStartedActivity());

		// a row the media store no longer has: the Uri's own path is judged
		ShadowToast.reset();
		select.findViewById(R.id.gallerybtn).performClick();
		pick = shadowOf(select).getNextStartedActivity();
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "99")));
		// Toasts were reset just before, so this NotImage toast comes from this pick and not the
		// previous one.
		assertEquals(select.getString(R.string.NotImage), ShadowToast.getTextOfLatestToast());
	}
}
