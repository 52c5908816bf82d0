/*
 * Wraps a native makeup library behind plain Java calls. The static block loads the library once,
 * when the class is first used; if loading fails, it shows a toast through the application context
 * instead of throwing. Each public method passes its arguments unchanged to a private native
 * method and returns that method's int or array result. The one exception is MakeupSetSetfdp,
 * which makes two native calls in a fixed order and returns 1 whatever they report.
 */
package com.Galbedex;

import android.widget.Toast;

import com.quavato.faceanalysis.MyFaceAnalysis;

public class GalbedexMakeup {
	
	static {
		try{
			// If the library is missing, the error is caught, so the class still loads, but any
			// later call to a native method here throws UnsatisfiedLinkError.
			System.loadLibrary("FaceMakeupJNI_1.0");
		}
		catch(UnsatisfiedLinkError e){
			// The toast needs the context that MyFaceAnalysis stores in its Application onCreate,
			// so this class must not be first used before the application is created.
			Toast.makeText(MyFaceAnalysis.getAppContext(),
	                "Fail to Load FaceMakeupJNI_1.0", Toast.LENGTH_LONG).show();
		}
	}
	
    public int MakeupInit(String mmakeuprespath){
    	return ZNMakeupInit(mmakeuprespath);
    }
    
    public int MakeupDestroy(){
    	return ZNMakeupDestroy();
    }

    public int MakeupSetImage(int[] intary, int height, int width){
    	return ZNMakeupSetImage(intary, height, width);
    }
    
    public int MakeupSetSetfdp(int[] fdpx, int[] fdpy){  	
    	// The x and y point arrays are handed over first, and ZNMakeupSetData is called only after
    	// them; both native results are dropped.
    	ZNMakeupSetfdp(fdpx, fdpy);
    	ZNMakeupSetData();
    	return 1;    	
    }

    public int[] GetResultimage(){
    	return ZNGetResultimage();
    }
    
    public int MakeupApply(int part, int m_product, int[] colorary, int m_selecthowto, int mintensity, int mcolorcount){
    	return ZNMakeupApply(part, m_product, colorary, m_selecthowto, mintensity, mcolorcount);
    }      
    
    public int SetMakeupInfo(int part, int m_product, int[] colorary, int m_selecthowto, int mintensity, int mcolorcount, boolean makeupdp){
    	return ZNSetMakeupInfo(part, m_product, colorary, m_selecthowto, mintensity, mcolorcount, makeupdp);
    }
    
    public int MakeupRemove(int part, int m_product){
    	return ZNMakeupRemove(part, m_product);
    }
    
    public int MakeupConcealer(int ptx, int pty, int psize){
    	return ZNMakeupConcealer(ptx, pty, psize);
    }
    
    private native int ZNMakeupInit(String resPath);
    private native int ZNMakeupSetData();
    private native int ZNMakeupDestroy();
    private native int ZNMakeupSetImage(int[] intary, int height, int width);  
    private native int ZNMakeupSetfdp(int[] fdpx, int[] fdpy);
    private native int[] ZNGetResultimage();
    private native int ZNMakeupApply(int part, int m_product, int[] colorary, int m_selecthowto, int mintensity, int mcolorcount);
    private native int ZNSetMakeupInfo(int part, int m_product, int[] colorary, int m_selecthowto, int mintensity, int mcolorcount, boolean makeupdp);
    private native int ZNMakeupRemove(int part, int m_product);
    private native int ZNMakeupConcealer(int ptx, int pty, int psize);
    
}
