/*
 * Message dialog with the help error title and text and a close button; pressing the button
 * finishes the owning license activity, so the user leaves it.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.MessageDialog;

final class LicenseErrorDialog extends MessageDialog
	{
	final LicenseActivity activity;
	
	LicenseErrorDialog(final LicenseActivity activity, final Context context)
		{
		super(context,R.string.help_dialog_error_title,R.string.help_dialog_error_message,R.string.button_close);
		this.activity = activity;
		}

	@Override
	protected final void onButtonClicked()
		{
		activity.finish();
		}
	}
