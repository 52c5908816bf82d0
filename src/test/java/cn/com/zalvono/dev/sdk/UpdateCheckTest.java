/*
 * Drives the launch's update check against a local HTTP server on port 8080. The server's answer
 * text is the package name, a release number, a download URL and a message. The AsyncTask executor
 * is replaced by a plain thread so that launch can join it. The main looper is then idled so the
 * task's result reaches the UI before dialogs are inspected.
 */
package cn.com.zalvono.dev.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.quavato.virtualmakeupcnfree.VirtualMakeupCN;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.UpdateServer;

/** The update check of the launch against the update server stand-in on 127.0.0.1:8080. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	/**
	 * Expected back unchanged as the data of the VIEW intent that the dialog's positive button
	 * starts.
	 */
	private static final String URL = "http://127.0.0.1:8080/download/virtualmakeupcnfree-2.apk";

	private UpdateServer server;

	/**
	 * The last thread started by the overridden executor; launch joins it.
	 */
	private Thread task;

	@Before
	public void setUp() {
		// With storage mounted, the splash gets past its SD check and goes on to the update check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the update check's AsyncTask runs on a thread the test can wait for
		ShadowPausedAsyncTask.overrideExecutor(r -> (task = new Thread(r)).start());
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private void serve(String release) throws Exception {
		// Any earlier server is stopped first so port 8080 is free for the new one.
		if (server != null) {
			server.stop();
		}
		// For example, "2 <URL> <message>" makes the answer the package name, release 2, the URL
		// and the message, separated by spaces.
		server = new UpdateServer(8080, "com.quavato.virtualmakeupcnfree " + release);
		server.start();
	}

	private VirtualMakeupCN launch() throws Exception {
		// Cleared so that getLatestAlertDialog reflects only this launch; otherwise the second
		// half of dialogOnlyForNewerRelease would still see the first dialog.
		ShadowAlertDialog.reset();
		VirtualMakeupCN activity = Robolectric.buildActivity(VirtualMakeupCN.class).setup().get();
		// Waits at most 30 seconds and returns without failing on timeout.
		task.join(30000);
		// Runs the work the task queued on the main thread, such as showing the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void dialogOnlyForNewerRelease() throws Exception {
		serve("2 " + URL + " 新版本：更多妆容");
		VirtualMakeupCN activity = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("新版本：更多妆容", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(URL, intent.getDataString());

		// the app's own version (1): no dialog, also right after an answer that offered a client
		serve("1 " + URL + " same");
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void serverDownLeavesNoResultAndNoDialog() throws Exception {
		// There is no serve call here, so nothing listens on 8080, and both the launch's check and
		// the direct request fail to connect.
		VirtualMakeupCN activity = launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ApiInvoker invoker = new ZalvonoApiUpdateClient(activity, null).requestNewClient();
		// invoke catches the connection failure, so getRet stays null.
		invoker.invoke();
		assertNull(invoker.getRet());
	}

}
