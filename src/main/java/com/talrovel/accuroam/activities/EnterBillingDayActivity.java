/*
 * Lets the user view and edit the billing day kept in the "billing_day" preference. The field
 * starts with the stored day, or empty if none is stored, and gets a text watcher. The OK and
 * cancel listeners receive the field to save or discard the entry.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;

public class EnterBillingDayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cancelled is the default result, so any other result comes only from a later setResult
		// call.
		setResult(Activity.RESULT_CANCELED);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.enter_billing_day);

		int billingDay = AppPreferences.getInt(this, "billing_day", -1);
		EditText billingDayEditText = (EditText)findViewById(R.id.billingDayEditText);
		// -1 marks no stored day; any value from 0 up is shown as text, so 15 shows "15".
		billingDayEditText.setText(billingDay >= 0 ? String.valueOf(billingDay) : "");
		billingDayEditText.addTextChangedListener(new BillingDayTextWatcher(billingDayEditText));

		Button okButton = (Button)findViewById(R.id.billingDayOkButton);
		okButton.setOnClickListener(new SaveBillingDayClickListener(this, billingDayEditText));

		Button cancelButton = (Button)findViewById(R.id.billingDayCancelButton);
		cancelButton.setOnClickListener(new CancelBillingDayClickListener(this));

		View v = findViewById(R.id.top_view);
		com.brisanix.android.accordion.utils.FontUtils.applyFonts(v, getAssets());
	}
}
