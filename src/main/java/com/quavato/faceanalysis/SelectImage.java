/*
 * Start screen offering four paths: the camera flow, picking a gallery picture, browsing samples,
 * or reading instructions. The four public methods that take a View have the shape of click
 * handlers. Each one starts another activity, and Gallery alone waits for a result.
 * onActivityResult turns the picked URI into a file path, through the media store when it can and
 * from the URI's own path otherwise. It passes that path as the "Image" extra, with "From" set to
 * 0, to FaceAnalysisActivity.
 */
package com.quavato.faceanalysis;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.quavato.virtualmakeupcnfree.R;

import java.io.File;

public class SelectImage extends Activity {

	private static final int SELECT_PICTURE = 1;

	private String selectedImagePath,filemanagerstring;

	String mSdCardPath;

	public File savepath;
	
	File pathToPicture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

       super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

       setContentView(R.layout.selectimage);
       
		// Initialize the screen objects
       
       Button camerabtn = (Button) findViewById(R.id.camerabtn);
		// An alpha of 120 out of 255 makes each button background partly transparent.
		camerabtn.getBackground().setAlpha(120);
		
       Button gallerybtn = (Button) findViewById(R.id.gallerybtn);
		gallerybtn.getBackground().setAlpha(120);
		
       Button examplebtn = (Button) findViewById(R.id.samplebtn);
		examplebtn.getBackground().setAlpha(120);
		
       Button howtobtn= (Button) findViewById(R.id.howtobtn);
		howtobtn.getBackground().setAlpha(120);
		
	}
	
	public void Camera(View view) {
		MyFaceAnalysis.setInputImage(null);
		
		Intent i = new Intent(SelectImage.this, CameraHelpActivity.class);
		startActivity(i);
	}
	
	public void Gallery(View view) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		// SELECT_PICTURE tags this request so onActivityResult can recognise its result.
		startActivityForResult(intent, SELECT_PICTURE);	
	}
	
	public void Sample(View view) {
		
		MyFaceAnalysis.setInputImage(null);
		Intent i = new Intent(SelectImage.this, SampleGalleryActivity.class);
		startActivity(i);
	}

	public void Howto(View view) {
		Intent i = new Intent(SelectImage.this, HowtoActivity.class);
		startActivity(i);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			MyFaceAnalysis.setInputImage(null);
			if (requestCode == SELECT_PICTURE) {
				
				Uri selectedImageUri = data.getData();
				// Two candidates are kept: the media store path, which can be null, and the URI's
				// own path, which serves as the fallback.
				selectedImagePath = getPath(selectedImageUri);
				filemanagerstring = selectedImageUri.getPath();
				
				if(filemanagerstring != null)
				{
					// The extension is checked only when the media store gave no path. For
					// example, /x/photo.JPG yields jpg. A path with no dot yields the whole path
					// lowercased, which never matches, so the pick is rejected with a toast.
					if(selectedImagePath == null)
					{
						String fileExtension = filemanagerstring.substring(filemanagerstring.lastIndexOf(".")+1, filemanagerstring.length()).toLowerCase();
   						
					      if(fileExtension.equals("jpg") || fileExtension.equals("jpeg") || fileExtension.equals("png") || fileExtension.equals("bmp")){
					    	 
					      }
					      else{
					    	  Toast.makeText(SelectImage.this, R.string.NotImage, Toast.LENGTH_SHORT).show();
					    	  return;
					      }
					}
				}

				MyFaceAnalysis.setInputImage(null);
				
				Intent faceAnalysis = new Intent(SelectImage.this, FaceAnalysisActivity.class);
				faceAnalysis.putExtra("From", 0);
				// The media store path is preferred; otherwise the URI's own path is sent.
				if(selectedImagePath != null){
					faceAnalysis.putExtra("Image", selectedImagePath);					
				}else{
					faceAnalysis.putExtra("Image", filemanagerstring);
				}
				startActivity(faceAnalysis);
			}
		}
	}

	/*
	 * get the local path of the selected image
	 * if it is found from the local media databased then the path should be text otherwise its from file manager
	 * and will be pointing towards the URI path
	 */
	public String getPath(Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};
		// This returns the DATA column of the first row, or null when the query gives no cursor,
		// no row or no such column.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if(cursor!=null)
		{
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if(column_index >= 0 && cursor.moveToFirst())
			return cursor.getString(column_index);		
		}
		return null;
		
	}

}
