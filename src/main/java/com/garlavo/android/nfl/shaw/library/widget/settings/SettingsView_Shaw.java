/*
 * Two-page settings layout. The main page holds account, scores, links, help and sign-out rows,
 * and the account page shows the username and subscription state. Inflation wires the clicks and
 * the checkbox and calls reset(). initialize() must run afterwards to load the current account and
 * tracker and to fill the version and device-ID rows, and setEventsListener() lets the host close
 * the view and receive help and sign-out requests. The scores checkbox saves the display-scores
 * setting and broadcasts the change, except while mBlockChecked is set during a sync from storage.
 */
package com.garlavo.android.nfl.shaw.library.widget.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.SettingsParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.DeviceUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

/**
 * Layout displaying the settings menu.
 *
 */
public class SettingsView_Shaw extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private View mMainPage;
	private View mAccountPage;

	private Button mBackButton;
	private TextView mSettingsTitle;

	private TextView mUsername;
	private TextView mSubscription;

	private CheckBox mScoresToggle;

	private Button mDoneButton;

	/**
	 * True only inside resetScores(), so a setChecked made by code does not save or broadcast the
	 * setting.
	 */
	private boolean mBlockChecked;
	private EventsListener mEventsListener;
	/**
	 * Null until initialize() runs, and both the account click and initVersion read it.
	 */
	private BaseAccount mAccount;
	private AnalyticsTracker mAnalyticsTracker;
	
	public SettingsView_Shaw(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mMainPage = findViewById(R.id.setting_page_main);
		mAccountPage = findViewById(R.id.setting_page_my_account);

		mBackButton = (Button) findViewById(R.id.settings_back_btn);
		mSettingsTitle = (TextView) findViewById(R.id.settings_title);

		mUsername = (TextView) findViewById(R.id.settings_username);
		mSubscription = (TextView) findViewById(R.id.settings_subscription);

		mScoresToggle = (CheckBox) findViewById(R.id.settings_scores_toggle);

		mDoneButton = (Button) findViewById(R.id.settings_done_btn);

		findViewById(R.id.settings_my_account).setOnClickListener(this);
		findViewById(R.id.settings_scores).setOnClickListener(this);

		findViewById(R.id.settings_my_account).setOnClickListener(this);
		findViewById(R.id.settings_terms_conditions).setOnClickListener(this);
		findViewById(R.id.settings_privacy_policy).setOnClickListener(this);
		findViewById(R.id.settings_sign_out).setOnClickListener(this);
		findViewById(R.id.settings_help).setOnClickListener(this);

		mSettingsTitle.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		mDoneButton.setOnClickListener(this);

		mScoresToggle.setOnCheckedChangeListener(this);
		
		// reset() reads no account data, so it can run here before initialize().
		reset();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.settings_title:
				dismiss();
				break;

			case R.id.settings_back_btn:
				// Back only acts when the account page is showing, and it then returns to the main
				// page.
				if (mMainPage.getVisibility() != View.VISIBLE) {
					reset();
				}

				break;

			case R.id.settings_done_btn:
				dismiss();
				break;

			case R.id.settings_scores:
				// Flipping the checkbox fires onCheckedChanged, which saves and broadcasts the new
				// value before it is logged.
				boolean checked = !mScoresToggle.isChecked();
				mScoresToggle.setChecked(checked);
				trackEvent(6, checked);
				break;
			case R.id.settings_my_account:
				// A blank username ends the preview, broadcasts the account action and closes the
				// popup. Otherwise the account page opens, and both branches log the same event
				// type.
				if (StringUtil.isAllBlankSpace(mAccount.getUserName())) {
					mAccount.endPreview();
					getContext().sendBroadcast(new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
					dismiss();
					trackEvent(4);
				} else {
					showAccount();
					trackEvent(4);
				}
				break;

			case R.id.settings_terms_conditions:
				openLink("tosURL");
				trackEvent(0);
				break;

			case R.id.settings_privacy_policy:
				openLink("privacyURL");
				trackEvent(1);
				break;

			case R.id.settings_help:
				// Dismissal is requested before help, so the popup is closed before the listener
				// shows help.
				dismiss();

				if (mEventsListener != null) {
					mEventsListener.onRequestShowHelp();
				}

				break;

			case R.id.settings_sign_out:
				if (mEventsListener != null) {
					mEventsListener.onSignout();
				}

				dismiss();
				break;

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only changes made by the user reach storage and the broadcast.
		if (!mBlockChecked) {
			Context context = getContext();
			SettingsUtil.setDisplayScores(context, isChecked);
			context.sendBroadcast(new Intent(Extras.key(K.SCORES_RECEIVER.ACTION)));
		}
	}

	/**
	 * Must follow inflation, because initVersion appends the account's country and so needs
	 * mAccount set first.
	 */
	public void initialize(AnalyticsTracker tracker) {
		mAccount = CustomData.getCurrentInstance().getAccount();
		mAnalyticsTracker = tracker;

		Context context = getContext();
		initVersion(context);
		initDeviceId(context);
	}
	
	public void setEventsListener(EventsListener eventsListener) {
		mEventsListener = eventsListener;
	}

	public void reset() {
		mMainPage.setVisibility(View.VISIBLE);
		mAccountPage.setVisibility(View.GONE);

		mBackButton.setVisibility(View.GONE);
		// A disabled title fires no clicks, so tapping the title closes the popup only on the
		// account page, where showAccount() enables it.
		mSettingsTitle.setEnabled(false);
		mSettingsTitle.setText(R.string.SETTINGS_TITLE_MAIN);

		resetScores();
	}
	
	private void showAccount() {
		mMainPage.setVisibility(View.GONE);
		mAccountPage.setVisibility(View.VISIBLE);

		mBackButton.setVisibility(View.VISIBLE);
		mSettingsTitle.setEnabled(true);

		// For example "jdoe" is shown as " jdoe", and a null name is shown as a single space.
		setTextWithSpace(mUsername, mAccount.getUserName());

		// The subscription text is chosen from the account's hasSubscription() result.
		int subscription = mAccount.hasSubscription() ? R.string.SETTINGS_ACCOUNT_SUBSCRIPTION_OK : R.string.SETTINGS_ACCOUNT_SUBSCRIPTION_NO;
		mSubscription.setText(subscription);
	}
	
	public void resetScores() {
		// The flag wraps setChecked so that the listener it fires skips saving and broadcasting.
		mBlockChecked = true;
		mScoresToggle.setChecked(SettingsUtil.getDisplayScores(getContext()));
		mBlockChecked = false;
	}

	private void openLink(String key) {
		try {
			Intent browser = new Intent(Intent.ACTION_VIEW);
			// The URL comes from a config key. Any exception, such as ActivityNotFoundException
			// when no app handles the intent, is ignored, and the popup is still dismissed.
			browser.setData(Uri.parse(ConfigManager.getValue(key)));
			getContext().startActivity(browser);
		} catch (Exception e) {
			// Do nothing.
		}

		dismiss();
	}

	private void dismiss() {
		// Without a listener the view cannot close itself, and this call does nothing.
		if (mEventsListener != null) {
			mEventsListener.onRequestDismissSettings();
		}
	}

	private void setTextWithSpace(TextView textView, String text) {
		textView.setText(" ");
		if (text != null) {
			textView.append(text);
		}
	}

	private void initVersion(Context context) {
		TextView version = (TextView) findViewById(R.id.setting_info_version);

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The text is the version label, a space and the versionName, followed by " (country)"
			// only when the country is not blank. An exception partway through leaves whatever
			// text was already set.
			version.setText(context.getString(R.string.SETTINGS_VERSION) + " " + packageInfo.versionName);

			String country = mAccount.getCountry();
			if (!StringUtil.isAllBlankSpace(country)) {
				version.append(" (");
				version.append(country);
				version.append(")");
			}

		} catch (Exception e) {
			// Do nothing.
		}
	}

	private void initDeviceId(Context context) {
		TextView deviceId = (TextView) findViewById(R.id.setting_info_device_id);

		try {
			String deviceIdValue = DeviceUtil.getDeviceId(context);
			// A null ID or any exception hides the row.
			if (deviceIdValue != null) {
				deviceId.setText(R.string.SETTINGS_DEVICE_ID);
				deviceId.append(" ");
				deviceId.append(deviceIdValue);
				deviceId.setVisibility(View.VISIBLE);
				return;
			}

		} catch (Exception e) {
			// Do nothing.
		}

		deviceId.setVisibility(View.GONE);
	}

	private void trackEvent(int type, boolean displayScores) {
		// Events are dropped while no tracker is set, which is the case before initialize() runs.
		if (mAnalyticsTracker != null) {
			SettingsParams params = new SettingsParams(type);
			params.displayScore = displayScores;

			mAnalyticsTracker.trackSettings(params);
		}
	}

	private void trackEvent(int type) {
		if (mAnalyticsTracker != null) {
			mAnalyticsTracker.trackSettings(new SettingsParams(type));
		}
	}

	public static interface EventsListener {
		void onRequestDismissSettings();

		void onRequestShowHelp();

		void onSignout();
	}
}
