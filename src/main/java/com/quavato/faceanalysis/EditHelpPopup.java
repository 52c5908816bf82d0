/*
 * Dialog that shows the edit help image with an invisible close button. Closing it, by that button
 * or by Back, first sets the shared ImgViewTouch.whichwnd to 0 and then dismisses.
 */
package com.quavato.faceanalysis;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.quavato.virtualmakeupcnfree.R;

public class EditHelpPopup extends Dialog implements View.OnClickListener{
	
    private Button closeButton;
    private HelpImgViewTouch helpview;
		        
    public EditHelpPopup(FaceAnalysisActivity context) {
        super(context);
        
        // Android requires requestWindowFeature before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.edithelp);
		
        helpview = (HelpImgViewTouch)findViewById(R.id.edithelp);
        helpview.setImageResource(R.drawable.edithelp_zh, true);
		closeButton = (Button) findViewById(R.id.backbtn);
		// Alpha 0 hides the button's background while it still takes clicks.
		closeButton.getBackground().setAlpha(0);
		closeButton.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			// Back to previous screen.
			ImgViewTouch.whichwnd = 0;
			EditHelpPopup.this.dismiss();
		}		
	}
	
	@Override
	public void onBackPressed(){
			ImgViewTouch.whichwnd = 0;
		    super.onBackPressed();
	}
}
