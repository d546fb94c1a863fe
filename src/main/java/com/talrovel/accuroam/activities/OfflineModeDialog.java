package com.talrovel.accuroam.activities;

import android.content.Context;

import com.talrovel.accuroam.R;

/**
 * Offline warning with one OK button. onButtonClicked adds no action.
 */
final class OfflineModeDialog extends com.talrovel.accuroam.activities.ui.MessageDialog
	{
	final NetworksListActivity activity;
	
	OfflineModeDialog(final NetworksListActivity activity, final Context context)
		{
		super(context,R.string.offline_mode_title,R.string.offline_map_disable_warning,R.string.button_okay);
		this.activity = activity;
		}

	@Override
	protected final void onButtonClicked()
		{
		}
	}
