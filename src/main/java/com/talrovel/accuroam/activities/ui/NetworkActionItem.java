/*
 * Holds the data for one settings-style row: title, summary, hint, its view, and either a click
 * action or a checkbox bound to a boolean preference. Click rows get their listener wrapped in
 * GatedClickListener, which consults isEnabled. Checkbox rows read their initial checked state
 * from AppPreferences and get a listener that saves each new state and mirrors it into the checked
 * field.
 */
package com.talrovel.accuroam.activities.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.talrovel.accuroam.AppPreferences;

public final class NetworkActionItem {
	private CompoundButton.OnCheckedChangeListener checkedListener = null;
	private AdapterView.OnItemClickListener clickListener;
	/**
	 * Package-visible so PrefCheckedListener and ToggleCheckedListener can update it after each
	 * change.
	 */
	boolean checked;
	private ReadyCheck enabledCondition;
	private Integer iconRes;
	private String hint;
	private Integer badgeRes;
	private String title;
	private String summary;
	private View view;
	private String prefKey;
	
	private NetworkActionItem(View view, String title, String summary) {
		// Passes a null hint to the base constructor, so both listeners stay null.
		this(view, title, summary, (String) null);
	}
	
	public NetworkActionItem(View view, String title, String summary, AdapterView.OnItemClickListener clickListener) {
		// The null fifth argument selects the click-plus-hint constructor, so the listener is
		// still wrapped in GatedClickListener, with no hint.
		this(view, title, summary, clickListener, null);
	}
	
	public NetworkActionItem(View view, String title, String summary, AdapterView.OnItemClickListener clickListener,
			ReadyCheck enabledCondition, String hint) {
		this(view, title, summary, clickListener);
		this.enabledCondition = enabledCondition;
		this.hint = hint;
	}
	
	public NetworkActionItem(View view, String title, String summary, AdapterView.OnItemClickListener clickListener,
			String hint) {
		this(view, title, summary, hint);
		// The wrapper holds this item and checks isEnabled on each click, so an enabledCondition
		// assigned after this line still gates clicks.
		this.clickListener = new GatedClickListener(this, clickListener);
	}
	
	public NetworkActionItem(View view, String title, String summary, String hint) {
		super();
		this.clickListener = null;
		this.checked = false;
		this.enabledCondition = null;
		this.iconRes = null;
		this.hint = null;
		this.badgeRes = null;
		
		this.title = title;
		this.summary = summary;
		this.hint = hint;
		this.view = view;
	}
	
	private NetworkActionItem(View view, String title, String summary, String prefKey, Context context) {
		// The byte argument only selects the overload below; its value is never read.
		this(view, title, summary, prefKey, context, (byte) 0);
	}
	
	private NetworkActionItem(View view, String title, String summary, String prefKey, Context context,
			byte ignored) {
		this(view, title, summary);
		this.prefKey = prefKey;
	    this.hint = null;
	    PreferenceToggleListener toggleListener = new PreferenceToggleListener(context, prefKey);
	    this.checkedListener = new PrefCheckedListener(this, toggleListener);
	    // The initial checked state comes from the stored preference, so the row shows the saved
	    // value before any toggle.
	    this.checked = AppPreferences.getBoolean(context, prefKey);
	}
	
	public NetworkActionItem(View view, String title, String summary, String prefKey, Context context,
			CompoundButton.OnCheckedChangeListener checkedListener, String hint) {
		this(view, title, summary);
		this.prefKey = prefKey;
	    this.hint = hint;
	    PreferenceToggleListener listener = new PreferenceToggleListener(context, prefKey);
	    this.checkedListener = new ToggleCheckedListener(this, listener,
	        checkedListener);
	    this.checked = AppPreferences.getBoolean(context, prefKey);
	}
	
	public NetworkActionItem(View view, String title, String summary, String prefKey, Context context,
			ReadyCheck enabledCondition, String hint) {
		this(view, title, summary, prefKey, context);
		this.enabledCondition = enabledCondition;
		this.hint = hint;
	}
	
	public final String getSummary() {
		return summary;
	}
	public final Integer getBadgeRes() {
		return badgeRes;
	}
	public final Integer getIconRes() {
		return iconRes;
	}
	public final CompoundButton.OnCheckedChangeListener getCheckedListener() {
		return checkedListener;
	}
	public final AdapterView.OnItemClickListener getClickListener() {
		return clickListener;
	}
	public final View getView() {
		return view;
	}
	public final String getTitle() {
		return title;
	}
	public final boolean isChecked() {
		return checked;
	}

	/**
	 * An item with no ready condition counts as enabled.
	 */
	public final boolean isEnabled() {
		return enabledCondition == null || enabledCondition.isReady();
	}
}
