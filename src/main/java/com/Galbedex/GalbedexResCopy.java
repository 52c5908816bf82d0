package com.Galbedex;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the engine's model and makeup files from the app's assets to the SD card.
 */
public class GalbedexResCopy {
	
	private AssetManager assets;

	public void ResourceCopy(Context context) {
		assets = context.getAssets();
	}

	/**
	 * A file already at dest is kept.
	 */
	public void SaveResource(String asset, String dest) {
		if (!new File(dest).exists())
			SaveResourceOverwrite(asset, dest);
	}

	public void SaveResourceOverwrite(String asset, String dest) {
		try {
			InputStream in = assets.open(asset);
			OutputStream out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
