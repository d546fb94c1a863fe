/*
 * Message dialog with the offline mode title, a warning that the offline map is disabled and an OK
 * button.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.MessageDialog;

final class OfflineModeDialog extends MessageDialog
	{
	OfflineModeDialog(final Context context)
		{
		super(context,R.string.offline_mode_title,R.string.offline_map_disable_warning,R.string.button_okay);
		}

	/**
	 * The button adds no action of its own.
	 */
	@Override
	protected final void onButtonClicked()
		{
		}
	}
