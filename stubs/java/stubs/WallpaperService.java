// A stand-in for the device's wallpaper service, not the real one: Robolectric 4.18.1's own
// WallpaperManager shadow names a class that SDK 35 lacks and cannot load, so this one keeps the
// bitmap an app sets. Use: @Config(shadows = stubs.WallpaperService.class)
package stubs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class WallpaperService {

	public static Bitmap wallpaper;

	@Implementation
	protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
		wallpaper = fullImage;
		return 1;
	}
}
