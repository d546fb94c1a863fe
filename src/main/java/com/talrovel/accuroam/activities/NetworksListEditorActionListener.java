/*
 * Editor listener for the networks list search field. On a key-down event it hides the soft
 * keyboard, sends the typed text to the activity's message handler and shows dialog 916, which the
 * search result callbacks remove.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class NetworksListEditorActionListener implements TextView.OnEditorActionListener
	{
	final NetworksListActivity activity;

	NetworksListEditorActionListener(final NetworksListActivity activity)
		{
		this.activity = activity;
		}

	@Override
    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent evt)
		{
		boolean isSearch = false;
		// Editor actions that come with no key event, or key-up events, return false so the widget
		// applies its default handling.
		if (evt!=null && (evt.getAction() == KeyEvent.ACTION_DOWN))
			{
			final InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			Message msg = new Message();
			// The text travels as the message object; an empty field still sends an empty string.
			msg.obj = v.getText().toString();
			activity.messageHandler.sendMessage(msg);
			activity.showDialog(916);
			isSearch = true;
			}
		return isSearch;
		}
	}
