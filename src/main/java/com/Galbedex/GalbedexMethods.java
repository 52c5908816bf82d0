/*
 * Drives two native libraries and copies their outputs into public arrays that callers read. The
 * static block loads each library in its own try, so one failing does not stop the other from
 * loading. One group of natives is the FDT group: init, set image, and read back a face rectangle
 * and three points for face 0. GetFaceInfo or SetFaceInfo copies those points into Leye, Reye and
 * Mouth. SetFaceObjPoint pushes the same points into the FEX group. FDPExtraction then runs, and
 * GetFDPoint copies 81 resulting points into FDPX and FDPY.
 */
package com.Galbedex;

import android.graphics.RectF;
import android.widget.Toast;

import com.quavato.faceanalysis.MyFaceAnalysis;

public class GalbedexMethods {
	
	static {
		try{
			System.loadLibrary("FaceDetectionJNI_1.0");
		}
		catch(UnsatisfiedLinkError e){
	        Toast.makeText(MyFaceAnalysis.getAppContext(),
	                "Fail to Load FaceDetectionJNI_1.0", Toast.LENGTH_LONG).show();
		}
	    try{
	        System.loadLibrary("FaceFeatureJNI_1.0");
	    }
	    catch(UnsatisfiedLinkError e){
	        Toast.makeText(MyFaceAnalysis.getAppContext(),
	                "Fail to Load FaceFeatureJNI_1.0", Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Leye, Reye and Mouth each hold one point as [x, y], filled from native point indices 0, 1
	 * and 2.
	 */
	public int[] Leye = new int[2];
	public int[] Reye = new int[2];
	public int[] Mouth = new int[2];
	
	/**
	 * Index k of FDPX and FDPY holds the x and y of native point k; GetFDPoint fills all 81.
	 */
	public int[] FDPX = new int[81];
	public int[] FDPY = new int[81];
	
    public int FaceInit(String mdetrespath){
    	return ZNFDTInit(mdetrespath);
    }
    
    public int FaceSetImage(int[] intary, int height, int width){
    	return ZNFDTSetImage(intary, height, width);
    }

    /**
     * mfacenum is not used; face 0 is always read. Right and bottom are built from origin plus
     * size, e.g. x 10 and width 50 give left 10 and right 60.
     */
    public void GetFaceInfo(int mfacenum, RectF mrect ){
    	
		mrect.left = GetFaceX(0);
		mrect.top = GetFaceY(0);
		mrect.right = mrect.left + GetFaceWidth(0);
		mrect.bottom = mrect.top + GetFaceHeight(0);	
		
		Leye[0] = GetFacePointX(0, 0);
		Leye[1] = GetFacePointY(0, 0);
		
		Reye[0] = GetFacePointX(0, 1);
		Reye[1] = GetFacePointY(0, 1);
		
		Mouth[0] = GetFacePointX(0, 2);
		Mouth[1] = GetFacePointY(0, 2);

    }
    
    /**
     * Same point copy as GetFaceInfo, without filling a rectangle.
     */
    public void SetFaceInfo(int mfacenum){
    	Leye[0] = GetFacePointX(0, 0);
		Leye[1] = GetFacePointY(0, 0);
		
		Reye[0] = GetFacePointX(0, 1);
		Reye[1] = GetFacePointY(0, 1);
		
		Mouth[0] = GetFacePointX(0, 2);
		Mouth[1] = GetFacePointY(0, 2);
		
    }
    
    public int FaceDestroy(){
    	return ZNFDTDestroy();
    } 
    
    public int FeatureInit(String mdetrespath){
    	return ZNFEXInit(mdetrespath);
    }
    
    public int FeatureDestroy(){
    	return ZNFEXDestroy();
    }
    
    public int FeatureSetImage(int[] intary, int height, int width){
    	return ZNFEXSetImage(intary, height, width);
    }
    
    /**
     * All three x coordinates go in one native call and all three y coordinates in a second one,
     * so Leye, Reye and Mouth must be filled before this.
     */
    public void SetFaceObjPoint(){
    	ZNSetFacePointX(Leye[0],Reye[0],Mouth[0]);
    	ZNSetFacePointY(Leye[1],Reye[1],Mouth[1]);    	
    }
    
    public int FDPExtraction(){
    	return ZNFDPExtraction();
    }
    
    public void GetFDPoint(){
    	
    	// The bound 81 matches the length of FDPX and FDPY.
    	for(int k = 0; k < 81; k++){
    		FDPX[k] = ZNGetFDPX(k);
    		FDPY[k] = ZNGetFDPY(k);
    	}
    	
    	
    }
        
    private native int ZNFDTInit(String detResPath);
    private native int ZNFDTSetImage(int[] intary, int height, int width);    
    private native int ZNFDTDestroy();
    private native int ZNFEXInit(String featResPath);
    private native int ZNFEXDestroy();
    private native int ZNFEXSetImage(int[] intary, int height, int width);
    private native int ZNSetFacePointX(int leyex, int reyex, int mouthx);
    private native int ZNSetFacePointY(int leyey, int reyey, int mouthy);
    private native int ZNFDPExtraction();
    private native int GetFaceX(int mfacenum);
    private native int GetFaceY(int mfacenum);
    private native int GetFaceWidth(int mfacenum);
    private native int GetFaceHeight(int mfacenum);
    private native int GetFacePointX(int mfacenum, int mpointnum);
    private native int GetFacePointY(int mfacenum, int mpointnum);
    private native int ZNGetFDPX(int mpointnum);
    private native int ZNGetFDPY(int mpointnum);

    
}
