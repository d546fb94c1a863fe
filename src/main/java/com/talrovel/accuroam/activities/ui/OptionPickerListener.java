/*
 * Opens a single-choice dialog of the given option names, preselecting the stored choice, and
 * hands the selection to PickerSelectionListener.
 */
package com.talrovel.accuroam.activities.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.model.AutoConnectMode;

public final class OptionPickerListener implements AdapterView.OnItemClickListener {
	final Context context;
	private final Enum defaultOption;
	private int titleRes;
	private String[] options;
	
	public OptionPickerListener(Context context, String[] optionNames, Enum defaultOption) {
		this.context = context;
		this.defaultOption = defaultOption;
		this.titleRes = R.string.auto_wifi_options_title;
		this.options = optionNames.clone();
	}
	
	/**
	 * Maps a list index to AutoConnectMode by ordinal, so the option names must follow the order
	 * of AutoConnectMode.values().
	 */
	protected static Enum optionAt(int i) {
		return AutoConnectMode.values()[i];
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// The stored value's ordinal picks the preselected row, which matches the names only if
		// they follow the enum's declaration order.
		Enum e = AppPreferences.getEnum(context, defaultOption);
		new AlertDialog.Builder(context)
		  .setTitle(titleRes)
		  .setSingleChoiceItems(options, e.ordinal(), new PickerSelectionListener(this))
		  .create().show();
	}
}
