/*
 * Application subclass that holds process-wide static state: the application context and the
 * current input bitmap with its width and height.
 */
package com.quavato.faceanalysis;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

public class MyFaceAnalysis extends Application {
    private static Context context;
    private static Bitmap bitmapimage = null;
    public static int img_width;
    public static int img_height;
    public static int sellanguage;

    @Override
    public void onCreate(){
        // Static code elsewhere, such as the native library loaders, shows toasts through this
        // context.
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return MyFaceAnalysis.context;
    }
    
    public static void setInputImage(Bitmap inputImage){
    	bitmapimage = inputImage;
    	
        // On null, the bitmap is cleared but img_width and img_height keep their previous values.
        if (bitmapimage != null){
        	img_width = bitmapimage.getWidth();
        	img_height = bitmapimage.getHeight();
        }    	
    }   
    
    public static Bitmap getInputImage(){
    	return bitmapimage;
    }
}
