/*
 * Builds a dialog that summarizes the makeup recorded in MakeupActivity.usedmakeup, one table row
 * per category. The constructor walks the ten categories by index. Each used category gets three
 * cells: a label button with its icon, a colour swatch drawn into a bitmap, and a text block with
 * the product's settings. A row is still added for unused categories, but it stays empty. The
 * close button is the only clickable view and dismisses the dialog.
 */
package com.quavato.virtualmakeupcnfree;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quavato.faceanalysis.MyFaceAnalysis;

public class UsedProductPopup extends Dialog implements View.OnClickListener {
	private Button closeButton;
	/**
	 * icons and menus are parallel arrays indexed the same way as MakeupActivity.usedmakeup, so
	 * their order must match, and usedmakeup needs at least menus.length entries.
	 */
	int[] icons = {
			R.drawable.foundation_on, R.drawable.powder_on, R.drawable.blusher_on, R.drawable.lipstick_on, R.drawable.lipgloss_on, R.drawable.lipliner_on,
			R.drawable.eyeshadow_on, R.drawable.eyeliner_on, R.drawable.eyepencil_on, R.drawable.mascara_on
	};
	int[] menus = {
			R.string.Foundation, R.string.Powder, R.string.Blusher, R.string.Lipstick, R.string.Lipgloss, R.string.Lipliner,
			R.string.Eyeshadow, R.string.Eyeliner, R.string.Eyepencil, R.string.Mascara
	};
	
	private Drawable icon;
	private int selectedmakeup;

	/**
	 * Holds the current icon's intrinsic size, which is then reused as the swatch bitmap size, so
	 * both cells line up.
	 */
	private Point boxsize = new Point();

	public UsedProductPopup(Context context) {
		super(context);
		setContentView(R.layout.usedproduct);
		closeButton = (Button) findViewById(R.id.popup_menu_close);
		closeButton.setOnClickListener(this);
		TableLayout usedproducttable = (TableLayout)findViewById(R.id.usedproductlist);
		for (int i=0;i<menus.length;i++){
			TableRow tr = new TableRow(context);
			tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
			if (MakeupActivity.usedmakeup[i].used){
				Button itemButton = new Button(context);
				itemButton.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
				// The cast works because TableRow.LayoutParams extends LinearLayout.LayoutParams;
				// weights of 2, 1 and 4 across the three cells split the row width 2:1:4.
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)itemButton.getLayoutParams();
				param.weight = 2;
				itemButton.setLayoutParams(param);
				itemButton.setText(menus[i]);
				icon=MyFaceAnalysis.getAppContext().getResources().getDrawable(icons[i]);
				boxsize.x=icon.getIntrinsicWidth();
				boxsize.y=icon.getIntrinsicHeight();               
				icon.setBounds(0, 0, boxsize.x, boxsize.y);
				itemButton.setCompoundDrawables(null,icon,null,null);
				itemButton.getBackground().setAlpha(40);
				itemButton.setSingleLine(false);
				itemButton.setClickable(false);
				
				itemButton.setWidth((int)(boxsize.x*1.8));
				
				tr.addView(itemButton);
				ImageButton colorButton = new ImageButton(context);
				colorButton.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT));
				LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams)colorButton.getLayoutParams();
				param1.weight = 1;
				colorButton.setLayoutParams(param1);
				//color button
				Bitmap bitmap = Bitmap.createBitmap(boxsize.x, boxsize.y, Bitmap.Config.ARGB_8888);  
	            Canvas canvas = new Canvas();  
	            canvas.setBitmap(bitmap);  
	            Paint mpaint = new Paint();  
	            int width;
	            int colorcount = MakeupActivity.usedmakeup[i].colornum;
	            // If colornum is 0, the loop never runs, so no division by zero occurs and the
	            // swatch stays transparent.
	            for (int j=0;j<colorcount;j++){
	            	mpaint.setARGB(255, MakeupActivity.usedmakeup[i].color[j][0],MakeupActivity.usedmakeup[i].color[j][1],MakeupActivity.usedmakeup[i].color[j][2]);
                mpaint.setAntiAlias(true);
                // Integer stripe width: a 60 px box with 3 colours gives 20 px stripes at 0–20,
                // 20–40 and 40–60; any remainder at the right edge is left undrawn.
                width = boxsize.x/colorcount;
                // The code is part*3+product, e.g. part 1 with product 0 gives 3. Codes 1, 3 and 4
                // get vertical stripes; any other code gets a full circle. Each later circle is
                // drawn opaque over the same area, so it covers the earlier colours.
                selectedmakeup=MakeupActivity.usedmakeup[i].part*3+MakeupActivity.usedmakeup[i].product;
                if ((selectedmakeup==1) || (selectedmakeup==3) || (selectedmakeup==4) ){
                	canvas.drawRect(new RectF(j*width, 0,(j+1)*width, boxsize.y),  mpaint);
                }else{
                	canvas.drawCircle(boxsize.x/2f, boxsize.y/2f,boxsize.x/2f, mpaint);
                }
	            }
	    				Drawable swatch = new BitmapDrawable(bitmap);
	    				swatch.setBounds(0, 0, boxsize.x, boxsize.y);
	    				colorButton.setImageDrawable(swatch);
	    				colorButton.getBackground().setAlpha(40);
	    				colorButton.setClickable(false);
	    				colorButton.setMaxWidth((int)(boxsize.x*1.8));
					tr.addView(colorButton);
					TextView explainText = new TextView(context);
					explainText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT));
					LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams)explainText.getLayoutParams();
					param2.weight = 4;
					param2.leftMargin = 10;
					explainText.setLayoutParams(param2);
					// Pattern shows the howto field, and selColor shows the selectedcolor index.
					explainText.setText(String.format("%s\nIntensity: %d\nPattern: %d\n selColor: %d",
							MakeupActivity.usedmakeup[i].name,MakeupActivity.usedmakeup[i].intensity,
							MakeupActivity.usedmakeup[i].howto,MakeupActivity.usedmakeup[i].selectedcolor));
					explainText.setTextColor(Color.BLACK);
					tr.addView(explainText);
			}
			// Runs for every category, so unused ones still add an empty row to the table.
			usedproducttable.addView(tr,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	/**
	 * Only the close button registers this listener, so any other view is ignored.
	 */
	public void onClick(View v) {
		if (v == closeButton)
			dismiss();	
	}
}
