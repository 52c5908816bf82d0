/*
 * Checks the splash screen. With storage mounted, it copies the engine's files to external
 * storage, keeps an existing Lipstick file but replaces a pattern file, makes the working folders
 * and blinks its start text. Without storage, it toasts and finishes. A touch leads to
 * SelectImage, and from there to the how-to screen and back.
 */
package com.quavato.virtualmakeupcnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.quavato.faceanalysis.HowtoActivity;
import com.quavato.faceanalysis.SelectImage;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchCopiesResourcesKeepingOldFilesButPatternsAndBlinks() throws Exception {
		// Mounted storage lets the splash get past the SD check that the second test trips.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		File kept = new File(sd, "GalbedexCN/Makeup/Resources/Lipstick.znraw");
		File pattern = new File(sd, "GalbedexCN/Makeup/Resources/Eyeshadow/pattern1.zntraw");
		pattern.getParentFile().mkdirs();
		// Both files get the three bytes "old" before launch, so their contents afterwards show
		// which one was copied over.
		Files.write(kept.toPath(), "old".getBytes());
		Files.write(pattern.toPath(), "old".getBytes());

		VirtualMakeupCN splash = Robolectric.buildActivity(VirtualMakeupCN.class).setup().get();

		File model = new File(sd, "GalbedexCN/Fitmodel/ZN_FaceBoost.vcmodel");
		// The face model asset must have been written and be non-empty.
		assertTrue(model.length() > 0);
		assertEquals("old", new String(Files.readAllBytes(kept.toPath())));
		// Longer than three bytes means the asset replaced the pattern file.
		assertTrue(pattern.length() > 3);
		for (String dir : new String[] {"FaceAnalysis/.SavedFdp", "Makeup/.temp", "Makeup/.Share"})
			assertTrue(dir, new File(sd, "GalbedexCN/" + dir).isDirectory());

		View start = splash.findViewById(R.id.starttextView1);
		// 900 ms in, the start text is hidden, and 300 ms later it shows again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(View.INVISIBLE, start.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, start.getVisibility());
	}

	@Test
	public void launchWithoutSdCardToastsAndFinishes() {
		// No mounted state is set here, so the splash finds no SD card.
		VirtualMakeupCN splash = Robolectric.buildActivity(VirtualMakeupCN.class).setup().get();
		assertEquals("Please Check SDcard!", ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
		// Nothing may be created when storage is missing.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "GalbedexCN").exists());
	}

	@Test
	public void touchOpensSelectImageWhoseHowtoTogglesWarningAndGoesBack() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		VirtualMakeupCN splash = Robolectric.buildActivity(VirtualMakeupCN.class).setup().get();
		long now = SystemClock.uptimeMillis();
		// onTouchEvent is called directly with a single ACTION_DOWN, without going through
		// dispatch.
		splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Intent toSelect = shadowOf(splash).getNextStartedActivity();
		assertEquals(SelectImage.class.getName(), toSelect.getComponent().getClassName());

		SelectImage select = Robolectric.buildActivity(SelectImage.class, toSelect).setup().get();
		// The Camera, Gallery and Sample buttons must all show.
		for (int id : new int[] {R.id.camerabtn, R.id.gallerybtn, R.id.samplebtn})
			assertEquals(View.VISIBLE, select.findViewById(id).getVisibility());
		select.findViewById(R.id.howtobtn).performClick();
		Intent toHowto = shadowOf(select).getNextStartedActivity();
		assertEquals(HowtoActivity.class.getName(), toHowto.getComponent().getClassName());

		HowtoActivity howto = Robolectric.buildActivity(HowtoActivity.class, toHowto).setup().get();
		Button warning = howto.findViewById(R.id.warningbtn);
		View image = howto.findViewById(R.id.howto);
		// Each press swaps both label and picture: first to the warning picture with Howtouse as
		// the label, then back to the how-to picture with Warning.
		warning.performClick();
		assertEquals(howto.getString(R.string.Howtouse), warning.getText().toString());
		assertEquals(R.drawable.warning_cn, shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId());
		warning.performClick();
		assertEquals(howto.getString(R.string.Warning), warning.getText().toString());
		assertEquals(R.drawable.howtouse, shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId());

		howto.findViewById(R.id.backbtn).performClick();
		Intent back = shadowOf(howto).getNextStartedActivity();
		assertEquals(SelectImage.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP brings back the existing SelectImage and closes whatever is above it.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
