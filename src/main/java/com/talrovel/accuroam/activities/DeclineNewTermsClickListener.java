/*
 * Click handler for declining the updated terms: it only hands off to a managed dialog of the
 * owning activity, leaving preferences and the activity result untouched, unlike the accept
 * listener.
 */
package com.talrovel.accuroam.activities;

import android.view.View;

final class DeclineNewTermsClickListener implements View.OnClickListener
	{
	final AcceptNewTermsAndConditionsActivity activity;

	DeclineNewTermsClickListener(final AcceptNewTermsAndConditionsActivity activity)
		{
		this.activity = activity;
		}

	@Override
    public final void onClick(final View v)
		{
		// Only shows dialog 103043 and changes no state here.
		activity.showDialog(103043);
		}
	}
