/*
 * When the animation it listens to ends, this moves the shared FaceAnalysisActivity.editmenu down
 * by its own height, stops it taking clicks and hides it.
 */
package com.quavato.faceanalysis;

import android.view.View;
import android.view.animation.Animation;

class EditmenuFadeOutEventListener extends Animation implements Animation.AnimationListener{

	@Override
	public void onAnimationEnd(Animation animation) {
        // Both edges shift by the view's height, e.g. top 500 and height 100 become top 600,
        // keeping the same size.
        FaceAnalysisActivity.editmenu.layout(FaceAnalysisActivity.editmenu.getLeft(),
                FaceAnalysisActivity.editmenu.getTop() + FaceAnalysisActivity.editmenu.getHeight(),
        		FaceAnalysisActivity.editmenu.getRight(),
        		FaceAnalysisActivity.editmenu.getBottom() + FaceAnalysisActivity.editmenu.getHeight());		
        FaceAnalysisActivity.editmenu.setClickable(false);
        // GONE also removes the menu from layout, not only from view.
        FaceAnalysisActivity.editmenu.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}        
 
}
