// A stand-in for the device's camera app, for Robolectric, which has none; it is not the real camera.
// It answers an ACTION_IMAGE_CAPTURE intent the activity started: writes the given photo bytes through
// the intent's EXTRA_OUTPUT Uri (ContentResolver.openOutputStream) and returns RESULT_OK.
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Shadows;

import java.io.IOException;
import java.io.OutputStream;

public class CameraApp {

	public static void capture(Activity activity, Intent capture, byte[] photo) throws IOException {
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		OutputStream out = activity.getContentResolver().openOutputStream(output);
		out.write(photo);
		out.close();
		Shadows.shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
	}
}
