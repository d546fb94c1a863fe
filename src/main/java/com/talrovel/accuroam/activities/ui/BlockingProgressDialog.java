/*
 * Shows a modal, untitled progress dialog with a transparent window, built from the
 * progress_dialog layout with fonts applied by FontUtils. A cancelable dialog answers the back key
 * by finishing the host activity. A non-cancelable one leaves back to Dialog's default handling,
 * which setCancelable(false) makes ignore it. The message and title setters write straight into
 * the layout's text views.
 */
package com.talrovel.accuroam.activities.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.talrovel.accuroam.R;
import com.brisanix.android.accordion.utils.FontUtils;

public class BlockingProgressDialog extends Dialog {
	private final Activity activity;
	/**
	 * Kept alongside setCancelable because onKeyUp reads it to decide whether back finishes the
	 * activity.
	 */
	private final boolean cancelable;
	
	public BlockingProgressDialog(Activity activity) {
		this(activity, true);
	}
	public BlockingProgressDialog(Activity activity, boolean cancelable) {
		super(activity);
		
		this.activity = activity;
		this.cancelable = cancelable;
		setCancelable(cancelable);

		// Must run before setContentView below, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//remove background
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		setContentView(R.layout.progress_dialog);
		FontUtils.applyFonts(findViewById(R.id.top_view), activity.getAssets());
	}
	
	public final void setMessageRes(int resourceId) {
		((TextView) findViewById(R.id.message)).setText(getContext().getString(resourceId));
	}
	
	public final void setMessageText(String text) {
		((TextView) findViewById(R.id.message)).setText(text);
	}

	@Override 
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    // Returning true consumes the back key, so super.onKeyUp and Dialog's own back handling
	    // never run for a cancelable dialog.
	    if(cancelable && keyCode == KeyEvent.KEYCODE_BACK) {
	        activity.finish();
	        return true;
	    }
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void setTitle(int resourceId) {
		((TextView) findViewById(R.id.yes_no_view_title)).setText(getContext().getResources().getString(resourceId));
	}
	
	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.yes_no_view_title)).setText(title);
	}
	
}
