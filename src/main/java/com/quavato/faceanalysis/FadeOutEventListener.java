/*
 * On animation end, shifts the shared FaceAnalysisActivity.trackball down by its own height, makes
 * it unclickable and hides it.
 */
package com.quavato.faceanalysis;

import android.view.View;
import android.view.animation.Animation;

class FadeOutEventListener extends Animation implements Animation.AnimationListener{

	@Override
	public void onAnimationEnd(Animation animation) {
		// Top and bottom both grow by the height, so the view keeps its size but sits one height
		// lower.
		FaceAnalysisActivity.trackball.layout(FaceAnalysisActivity.trackball.getLeft(),
				FaceAnalysisActivity.trackball.getTop() + FaceAnalysisActivity.trackball.getHeight(),
				FaceAnalysisActivity.trackball.getRight(),
				FaceAnalysisActivity.trackball.getBottom() + FaceAnalysisActivity.trackball.getHeight());
        FaceAnalysisActivity.trackball.setClickable(false);
        FaceAnalysisActivity.trackball.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}        
 
}
