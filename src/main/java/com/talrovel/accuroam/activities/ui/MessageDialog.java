package com.talrovel.accuroam.activities.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talrovel.accuroam.R;
import com.brisanix.android.accordion.utils.FontUtils;

/**
 * Message dialog with one close button. Every close path calls onButtonClicked once, after dismiss.
 */
public abstract class MessageDialog extends Dialog {
	public MessageDialog(Context context, int titleId, int messageId, int buttonId) {
		this(context, context.getString(titleId), context.getString(messageId), context.getString(buttonId));
	}
	
	public MessageDialog(Context context, String title, String message, String buttonText) {
		super(context);

		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//remove background
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		setContentView(R.layout.message_view);
		// Cancel is turned off so the dialog only closes through the button or the back key, both
		// of which call onButtonClicked.
		setCancelable(false);
		
		((TextView) findViewById(R.id.message_view_title)).setText(title);
		((TextView) findViewById(R.id.message_view_message)).setText(message);
		
		Button button = (Button) findViewById(R.id.message_view_close_button);
		button.setText(buttonText);
		button.setOnClickListener(new CloseButtonListener(this));
		FontUtils.applyFonts(findViewById(R.id.top_view), context.getAssets());
	}
	
	/** Called when the dialog is closed */
	protected abstract void onButtonClicked();
	
	/**
	 * Back closes the dialog the same way as the close button, so onButtonClicked still runs.
	 */
	@Override
	public void onBackPressed() {
		dismiss();
		onButtonClicked();
	}
}
