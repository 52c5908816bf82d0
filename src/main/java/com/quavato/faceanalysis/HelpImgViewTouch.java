package com.quavato.faceanalysis;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The help screens' zoomable image: the sample view, under the name their layouts use.
 */
public class HelpImgViewTouch extends SampleImgViewTouch {

	public HelpImgViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
