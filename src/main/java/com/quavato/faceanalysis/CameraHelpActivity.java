package com.quavato.faceanalysis;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.quavato.virtualmakeupcnfree.R;

import java.io.File;

/**
 * Shows the camera guide and captures a photo into a pre-created MediaStore entry. It then opens
 * FaceAnalysisActivity with that image's path.
 */
public class CameraHelpActivity extends Activity {

    public static final int CAMERA = 1;
    public static final int CROP = 2;
    File pathToPicture;
    private HelpImgViewTouch helpview;
    
    /**
     * Static so the path set in Camera() is still there in onActivityResult if the activity is
     * recreated within the same process; the saved state brings it back after the process died.
     */
    private static String mfilepath = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.selectedcamera);
        if (savedInstanceState != null) mfilepath = savedInstanceState.getString("mfilepath");
        
        helpview = (HelpImgViewTouch)findViewById(R.id.cameraguide);
        helpview.setImageResource(R.drawable.cameraguide_zh, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mfilepath", mfilepath);
    }

    /**
     * The MediaStore row is inserted before the camera starts so the camera writes into its Uri.
     * The title is the current time in milliseconds plus ".jpg".
     */
    public void Camera(View view) {
        String filename = System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, filename);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        mfilepath = getRealPathFromURI(mImageUri);

		Intent intent = new Intent();
    	intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
    	intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
    	startActivityForResult(intent, CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA && resultCode == RESULT_OK) {
        	// DATA is listed twice. Only column 0 is read.
        	String[] IMAGE_PROJECTION = { MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATA };
            Uri uriImages = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        	// On any exception a toast tells of it. The activity then stays open and nothing is started.
        	Cursor cursorImages = null;
        	try{
                // Use the Cursor to find the most recent image
                cursorImages = getContentResolver()
                    .query(uriImages, IMAGE_PROJECTION, null, null, MediaStore.Images.Media._ID);
                
                // The last row in _ID order is the newest image. If its path differs from the
                // pre-created one, that file is deleted and the pre-created path is passed on
                // instead.
                if (cursorImages != null && cursorImages.moveToLast()) {                         	                	
                	String mimagepath = cursorImages.getString(0);                	
                	
                	if(mfilepath != null && !mfilepath.equals(mimagepath)){
                    	File fromFile = new File(mimagepath);
                    	fromFile.delete();
                    	mimagepath = mfilepath;
                	}
                    
            		// The media scanner rescans both files, so the deletion above is reflected.
            		MediaScannerConnection.scanFile(this, new String[] { cursorImages.getString(0), mimagepath }, null, null);
                	
                    Intent intent = new Intent(CameraHelpActivity.this , FaceAnalysisActivity.class);
                    // "From" = 1 tells FaceAnalysisActivity that the image came from the camera.
                    intent.putExtra("From",1);
                    intent.putExtra("Image", mimagepath);
                                        
                    startActivity(intent);                                        
                    CameraHelpActivity.this.finish();                   
                }                  
                           
        	}catch(Exception e){                             
        		Toast.makeText(this, "Fail to Take Photo", Toast.LENGTH_SHORT).show();
        	}finally{
        		if (cursorImages != null) cursorImages.close();
        	}
        	            
        }           
        else if (requestCode == CAMERA && resultCode == RESULT_CANCELED){        	        	       
        	// On cancel the pre-created file is deleted. The MediaStore row inserted in Camera()
        	// is left in place.
        	File fromFile = new File(mfilepath);
        	fromFile.delete();
        } 
    }
    
    /**
     * Returns the DATA file path of the first row for the Uri. Assumes the query returns at least
     * one row.
     */
    public String getRealPathFromURI(Uri contentUri){
        String [] proj={MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery( contentUri,
                        proj,     // Which columns to return
                        null,     // WHERE clause; which rows to return (all rows)
                        null,     // WHERE clause selection arguments (none)
                        null);     // Order-by clause (ascending by name)
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }
}
