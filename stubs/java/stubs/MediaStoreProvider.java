// A stand-in for the device's MediaStore provider (authority "media", images only), for Robolectric,
// which has none; it is not the real provider. Rows live in memory; insert makes an empty file on the
// external storage (<sd>/DCIM/Camera/<id>.jpg) whose path is the row's _data, as the device's does.
// Register: Robolectric.setupContentProvider(stubs.MediaStoreProvider.class, "media");
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

	/** _data of row id i+1; the order of insertion, oldest first. */
	private final List<String> paths = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File file = new File(dir, (paths.size() + 1) + ".jpg");
		try {
			file.createNewFile();
		} catch (IOException e) {
			return null;
		}
		paths.add(file.getPath());
		return ContentUris.withAppendedId(uri, paths.size());
	}

	/** The table's rows, or the one row of a row Uri; only _data has a value. Rows come in _id order when
	 *  that is the sort order asked for, else newest first (a provider promises no order). */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		boolean all = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		for (int n = 0; n < paths.size(); n++) {
			int i = MediaStore.Images.Media._ID.equals(sortOrder) ? n : paths.size() - 1 - n;
			if (all || ContentUris.parseId(uri) == i + 1) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					if (projection[c].equals(MediaStore.Images.Media.DATA)) row[c] = paths.get(i);
				}
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String path = paths.get((int) ContentUris.parseId(uri) - 1);
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
