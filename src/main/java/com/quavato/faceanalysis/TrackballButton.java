/*
 * An image button that draws a pink dot over a trackball image and shifts it by accumulated
 * offsets, hiding it once it lies 80 pixels or more from the image centre. DrawTrackballPoint adds
 * a step and redraws, and ResetmovePoint recentres the dot.
 */
package com.quavato.faceanalysis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.widget.ImageButton;

import com.quavato.virtualmakeupcnfree.R;

public class TrackballButton extends ImageButton{
	private Point trackballcenter=new Point();
	private float trackball_distance=80.0f;
	private PointF move = new PointF();
	private PointF oldmove = new PointF();
    private Paint paint = new Paint();
    private float distance=0.0f;
    private boolean showpoint = true;
	Drawable trackballImage = getResources().getDrawable(R.drawable.trackball2);

    public TrackballButton(Context context,AttributeSet attrs) {
        super(context,attrs);
        // The centre is half the drawable's intrinsic size.
        trackballcenter.set(trackballImage.getIntrinsicWidth()/2,trackballImage.getIntrinsicHeight()/2);
        move.set(trackballcenter.x,trackballcenter.y);
        // After this, move and oldmove are one PointF, so offsets added to oldmove also shift the
        // drawn dot.
        oldmove=move;
        setImageDrawable(trackballImage);
        paint.setColor(Color.rgb(0xff,0x69,0xB4));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		if(showpoint){
			canvas.drawCircle(move.x, move.y, 10, paint);
        }
    }
    /**
     * Offsets accumulate. With the centre at (100,100) and a total step of (60,60), the distance
     * is about 84.9, so the dot is hidden.
     */
    public void DrawTrackballPoint(float x,float y){
		oldmove.x+=x;
		oldmove.y+=y;
		float dx=trackballcenter.x-oldmove.x;
		float dy=trackballcenter.y-oldmove.y;
		distance=FloatMath.sqrt(dx*dx+dy*dy);
		if(distance<trackball_distance){
			showpoint = true;
			move=oldmove;
		}else if(distance>=trackball_distance){
			showpoint = false;
		}else{
			showpoint = false;
		}
		invalidate();
    }
    public void ResetmovePoint(){
		move.set(trackballcenter.x,trackballcenter.y);
		// Re-links the two fields to the same object, as the constructor does.
		oldmove=move;
		showpoint = true;
		invalidate();
	}
}
