/*
 * Registration screen that waits for the database started by DbInitService, blocks SIMs whose IMSI
 * lacks the configured prefix, warns when a configured package is installed, and drives
 * registration through the terms, progress and SOC sub-activities. Each sub-activity result
 * becomes a RegistrationStep kept in pendingAction, which onWindowFocusChanged performs once the
 * window regains focus after the returning screen closes. Failures carry a RegistrationFailure
 * ordinal in resultIntent's reason extra, which handleRegistrationResult turns into the error
 * shown by the failure dialog, while RESULT_OK sets the activity result and finishes.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.Notifications;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.BlockingProgressDialog;
import com.talrovel.accuroam.activities.ui.WebViewMessageDialog;
import com.talrovel.accuroam.model.RegistrationSms;
import com.talrovel.accuroam.util.NavigationUtils;
import com.talrovel.accuroam.service.DbInitService;
import com.talrovel.accuroam.service.ImsiChangedException;
import com.talrovel.accuroam.service.ImsiNotDetectedException;
import com.talrovel.accuroam.util.AppRegistration;
import com.talrovel.accuroam.util.NetworkUtils;
import com.brisanix.android.accordion.utils.FontUtils;

import java.util.List;
import java.util.UUID;

public class RegisterActivity extends Activity
{
	public static final String TAG = AppPreferences.getTag(RegisterActivity.class);

	/**
	 * Request codes for the three sub-activities, matched in onActivityResult.
	 */
	private static final int ACTIVITY_REQUEST_TERMS_AND_CONDITIONS = 768;
	private static final int ACTIVITY_REQUEST_REGISTRATION_PROGRESS = 1024;
	private static final int ACTIVITY_REQUEST_REGISTRATION_SOC = 1792;

	/**
	 * Terms result besides RESULT_OK and failure; it only clears pendingAction, so registration
	 * neither continues nor fails.
	 */
	private static final int RESULT_CODE_ELIGIBLE = 10001;

	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_DB_INIT_PROGRESS = 1234;
	private static final int DIALOG_REGISTRATION_FAILED = 12345;
	private static final int DIALOG_REGISTRATION_SUCCESS = 123456;
	private static final int DIALOG_COMPETITOR_PRESENT = 123458;
	private static final int DIALOG_REGISTRATION_NOT_ALLOWED = 123469;

	/**
	 * Last result from the progress or SOC activity; forced to 0 on a terms or SOC decline so
	 * handleRegistrationResult takes its failure branch.
	 */
	private int resultCode = 0;

	/**
	 * Holds the reason extra and, for one failure kind, a message extra; replaced by the progress
	 * activity's data, which may be null.
	 */
	private Intent resultIntent = new Intent();

	/**
	 * Consumed and reset to NONE by onWindowFocusChanged.
	 */
	private RegistrationStep pendingAction = RegistrationStep.NONE;

	/**
	 * Selects the failure dialog text; null gives the generic message.
	 */
	private RegistrationFailure registrationError;

	/**
	 * Non-null only while it must be registered, because onPause unregisters whatever is set here.
	 */
	BroadcastReceiver dbReadyReceiver;

	/**
	 * Builds the SMS from the configured lead text, a random UUID nonce, the IMSI and the device
	 * id. ImsiNotDetectedException propagates; ImsiChangedException fails only for a null IMSI,
	 * and any other exception only when the IMSI is null or empty.
	 */
	private static RegistrationSms buildRegistrationRequest(Context context) throws ImsiNotDetectedException
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);

		// Starts empty, so a generic exception thrown by getImsi itself leaves length 0 and ends
		// in ImsiNotDetectedException.
		String imsi = "";
		try
		{
			imsi = NetworkUtils.getImsi(context);
			NetworkUtils.checkImsiChanged(context, false);
		}
		catch (ImsiChangedException e)
		{
			if (imsi == null)
			{
				throw new ImsiNotDetectedException("IMSI is absent");
			}
		}
		catch (ImsiNotDetectedException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (imsi == null || imsi.length() == 0)
			{
				throw new ImsiNotDetectedException("IMSI is absent");
			}
		}
		// A new nonce per call, so each updateSmsMessage shows different SMS text.
		String nonce = UUID.randomUUID().toString();
		String hash = tm.getDeviceId();
		RegistrationSms request = new RegistrationSms(context.getString(R.string.registration_sms_configurable_lead_text), nonce, imsi, hash);
		
		return request;
	}

	/**
	 * 	Shows the registration SMS text.
	 */	
	final void updateSmsMessage() 
	{
		try
		{
			RegistrationSms request = buildRegistrationRequest(this);

			((TextView) findViewById(R.id.registration_sms_message_content)).setText(request.getMessage());
		}
		catch (ImsiNotDetectedException exception)
		{
			// A missing IMSI is reported as the no-SIM failure.
			registrationError = RegistrationFailure.NO_SIM_CARD_PRESENT;
			showDialog(DIALOG_REGISTRATION_FAILED);
		}
	}

	/**
	 * Drops the reference so onPause will not unregister it; always returns null.
	 */
	static BroadcastReceiver clearDbReadyReceiver(RegisterActivity activity)
	{
		activity.dbReadyReceiver = null;
		return null;
	}

	/**
	 * 	@return false if the IMSI of the loaded SIM card does not start with the prefix configured in resources.
	 */
	private boolean isImsiAllowed()
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			// A null IMSI, or any exception while reading it, counts as allowed.
			if (imsi != null)
			{
				// strip off leading + signs from IMSIs
				try
				{
					// An IMSI made only of '+' signs makes charAt fail on the empty string; that
					// is logged and the empty string goes on to the prefix check.
					while (imsi.charAt(0) == '+')
					{
						imsi = imsi.substring(1);
					}
				}
				catch (Exception e)
				{
					Log.i(RegisterActivity.TAG, "Error parsing IMSI: " + e.getMessage());
				}
				String allowedPrefix = getString(R.string.allowed_prefix);
				if (!imsi.startsWith(allowedPrefix))
				{
					return false;
				}
			}
		}
		catch (Exception e)
		{
			// no check is performed
			Log.e(TAG, "Could not access TelephonyManager.");
		}
		return true;
	}

	/**
	 * The terms come first: until they are accepted, the terms screen is shown, and accepting
	 * them (request 768) comes back here.
	 */
	final void startRegistrationProgress()
	{
		if (!AppRegistration.isTermsAccepted(this))
		{
			startActivityForResult(new Intent(this, TermsAndConditionsActivity.class), ACTIVITY_REQUEST_TERMS_AND_CONDITIONS);
			return;
		}
		Intent intent = new Intent(this, RegistrationProgressActivity.class);
		startActivityForResult(intent, ACTIVITY_REQUEST_REGISTRATION_PROGRESS);
	}

	/**
	 * On failure, the reason extra is an ordinal of RegistrationFailure, and a missing extra gives
	 * the first constant. Reordering that enum changes which error is shown. A null resultIntent
	 * maps to UNKNOWN.
	 */
	final void handleRegistrationResult()
	{
		if (resultCode == RESULT_OK)
		{
			// Success hands resultIntent back to the caller before finishing.
			setResult(resultCode, resultIntent);
			finish();
		} // Error dialog in case of registration errors, including SOC subscription failure.
		else
		{
			if (resultIntent == null)
			{
				registrationError = RegistrationFailure.UNKNOWN; 
			} else
			{
				registrationError = RegistrationFailure.values()[resultIntent.getIntExtra("reason", 0)];
			}
			// The failure dialog waits for the next focus gain.
			pendingAction = RegistrationStep.SHOW_REGISTRATION_DIALOG_FAILURE;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case ACTIVITY_REQUEST_TERMS_AND_CONDITIONS:
				if (resultCode == RESULT_OK)
				{
					// Acceptance is persisted and the registration restart deferred to the next
					// focus gain.
					AppPreferences.setBoolean(this, "termsAccepted", true);
					pendingAction = RegistrationStep.CALL_REGISTRATION_WITH_ACCEPTED_TERMS_AND_CONDITIONS;
				}
				else if (resultCode == RESULT_CODE_ELIGIBLE)
				{
					pendingAction = RegistrationStep.NONE;
				}
				else
				{
					// A decline fails with TERMS_AND_CONDITIONS_DECLINED.
					this.resultCode = 0;
					resultIntent.putExtra("reason", RegistrationFailure.TERMS_AND_CONDITIONS_DECLINED.ordinal());
					handleRegistrationResult();
				}
				break;
			case ACTIVITY_REQUEST_REGISTRATION_PROGRESS:
				this.resultCode = resultCode;
				if (resultCode == RESULT_OK)
				{
					pendingAction = RegistrationStep.SHOW_REGISTRATION_DIALOG_SUCCESS;
				}
				else if (data != null && data.hasExtra("signUpToSocRequired"))
				{
					// Only the presence of signUpToSocRequired is checked, and only for a non-OK
					// result.
					pendingAction = RegistrationStep.SHOW_SOC_SIGNUP_REQUEST;
				} //error dialog in case of registration errors, including SOC subscription failure.
				else
				{
					// The reason and message extras then come from the progress activity; null
					// data gives UNKNOWN.
					resultIntent = data;
					handleRegistrationResult();
				}
				break;
			case ACTIVITY_REQUEST_REGISTRATION_SOC:
				this.resultCode = resultCode;
				if (resultCode != RESULT_OK)
				{
					this.resultCode = 0;
					// SOC decline fails with SOC_DECLINED, with resultCode forced to 0 first.
					resultIntent.putExtra("reason", RegistrationFailure.SOC_DECLINED.ordinal());
					handleRegistrationResult();
				}
				else
				{
					// Signed up: registration goes on.
					pendingAction = RegistrationStep.CALL_REGISTRATION_WITH_ACCEPTED_TERMS_AND_CONDITIONS;
				}
				break;
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Asks for a 32-bit RGBA window surface once the window is attached.
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		boolean registered = AppRegistration.isRegistered(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not registered: starts DbInitService and blocks with the non-cancelable progress dialog
		// until the database is ready.
		if (!registered)
		{
			// onResume registers it, so it is registered once.
			dbReadyReceiver = new DbReadyReceiver(this);

			Intent dbInitService = new Intent(this, DbInitService.class);
			startService(dbInitService);
			showDialog(DIALOG_DB_INIT_PROGRESS);
		}
		else
		// database already initialized
		if (pendingAction == RegistrationStep.NONE && AppPreferences.isRegistrationAuto(this))
		{
			startRegistrationProgress();
		}
		setContentView(R.layout.register_view);

		Button registerButton = (Button) findViewById(R.id.register_view_register_button);
		// enabled only once the database is ready
		registerButton.setEnabled(registered);
		registerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startRegistrationProgress();
			}
		});

		FontUtils.applyFonts(findViewById(R.id.register_view_welcome_title), getAssets());

		FontUtils.applyFonts(findViewById(R.id.register_view_welcome_message), getAssets());
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case DIALOG_REGISTRATION_SUCCESS:
				dialog = new RegistrationSuccessDialog(this, this);
				break;
			case DIALOG_REGISTRATION_FAILED:
				// Generic text when no error is set; MESSAGE_SERVER_RESPONSE_FIXED_FAILURE uses
				// resultIntent's message extra, falling back to the generic text; every other
				// failure uses its own string resource.
				String alternativeRegistrationError = getString(R.string.registration_failed_generic);
				String message = alternativeRegistrationError;
				if (registrationError != null)
				{
					if (registrationError != RegistrationFailure.MESSAGE_SERVER_RESPONSE_FIXED_FAILURE)
					{
						message = getString(registrationError.getMessageResId());
					}
					else
					{
						message = resultIntent.getStringExtra("message");
						if (message == null)
						{
							message = alternativeRegistrationError;
						}
					}
				}
				WebViewMessageDialog messageDialog = new WebViewMessageDialog(this, getString(R.string.registration_failed_title), message, NavigationUtils.CSS_STYLE);
				messageDialog.setOnDismissListener(new RegisterDismissListener(this));
				dialog = messageDialog;
				break;
			case DIALOG_DB_INIT_PROGRESS:
				BlockingProgressDialog progress = new BlockingProgressDialog(this);
				progress.setTitle(getString(R.string.app_name));
				progress.setMessageText(getString(R.string.db_init_progress_bar_title));
				progress.setCancelable(false);
				dialog = progress;
				break;
			case DIALOG_COMPETITOR_PRESENT:
				dialog = new UninstallDialog(this, this);
				break;
			case DIALOG_REGISTRATION_NOT_ALLOWED:
				dialog = new ImsiBlockedDialog(this, this);
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPause()
	{
		// onResume nulls the receiver on each path that does not register it, so this unregisters
		// only a registered one.
		if (dbReadyReceiver != null)
		{
			unregisterReceiver(dbReadyReceiver);
		}
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// display error if the SIM card is not allowed
		if (!isImsiAllowed())
		{
			// The receiver is not registered on this path, so onPause must not unregister it.
			dbReadyReceiver = null;
			showDialog(DIALOG_REGISTRATION_NOT_ALLOWED);
		}
		else
		{
			// Scans all installed packages for the configured name; a match shows the uninstall
			// dialog but the rest of this method still runs.
			String uninstallPackage = getString(R.string.uninstall_package);
			
			boolean isCompetitorPresent = false;
			PackageManager manager = getPackageManager();
			
			List<ApplicationInfo> applicationInfos = manager.getInstalledApplications(0);
			for (ApplicationInfo applicationInfo : applicationInfos)
			{
				if (applicationInfo.packageName.equals(uninstallPackage))
				{
					isCompetitorPresent = true;
					break;
				}
			}
			if (isCompetitorPresent)
			{
				showDialog(DIALOG_COMPETITOR_PRESENT);
			}
			// Registered: shows the SMS text, enables the button, discards the cached init dialog
			// and the receiver, and clears the notification.
			if (AppRegistration.isRegistered(this))
			{
				updateSmsMessage();
				((Button) findViewById(R.id.register_view_register_button)).setEnabled(true);
				removeDialog(DIALOG_DB_INIT_PROGRESS);
				dbReadyReceiver = null;
				// remove notification as it is not needed any more
				Notifications.cancelNotification(this, 5);
			}
			else
			{
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.mobily.accuroam.service.ACTION_DB_READY");
				// Registers the receiver created in onCreate, and again after onPause took it off.
				registerReceiver(dbReadyReceiver, filter);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && pendingAction != RegistrationStep.NONE)
		{
			// pendingAction is reset before acting, so each step runs once; e.g. after a
			// successful progress result, the next focus gain shows the success dialog once.
			RegistrationStep pendingAction = this.pendingAction;
			this.pendingAction = RegistrationStep.NONE;
			switch (pendingAction)
			{
				case SHOW_SOC_SIGNUP_REQUEST:
					startActivityForResult(new Intent(this, RegistrationSocActivity.class), ACTIVITY_REQUEST_REGISTRATION_SOC);
					break;
				case CALL_REGISTRATION_WITH_ACCEPTED_TERMS_AND_CONDITIONS:
					startRegistrationProgress();
					break;
				case SHOW_REGISTRATION_DIALOG_SUCCESS:
					showDialog(DIALOG_REGISTRATION_SUCCESS);
					break;
				case SHOW_REGISTRATION_DIALOG_FAILURE:
					showDialog(DIALOG_REGISTRATION_FAILED);
					break;
			}
		}
	}


}
