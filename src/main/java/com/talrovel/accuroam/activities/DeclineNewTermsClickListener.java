package com.talrovel.accuroam.activities;

import android.view.View;

final class AcceptTermsClickListener2 implements View.OnClickListener
	{
	final AcceptNewTermsAndConditionsActivity activity;

	AcceptTermsClickListener2(final AcceptNewTermsAndConditionsActivity activity)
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
