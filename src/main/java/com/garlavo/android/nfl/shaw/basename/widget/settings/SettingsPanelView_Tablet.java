/*
 * Builds the settings panel shown in a tablet popup: once the layout is inflated it wires three
 * link rows to this view and fills in the app version and device id lines. Clicks open a URL read
 * from ConfigManager for the terms or privacy row, record a settings analytics event, and then ask
 * the registered listener to dismiss the popup. Call initialize before clicks are expected if
 * events should be tracked, and setRequestDismissPopupWindowListener so the popup closes after a
 * click.
 */
package com.garlavo.android.nfl.shaw.basename.widget.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.SettingsParams;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.util.DeviceUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

public class SettingsPanelView_Tablet extends RelativeLayout implements View.OnClickListener {
    
	
    /** 
     * here is the interface trigger when one of the info link clicked, the PopupWindow need to be dismiss.  
     */
    public interface IRequestDismissPopupWindow {
    	/*
    	 * fire event when one of the info link clicked, the PopupWindow need to be dismiss.
    	 */
    	void onRequesetDismissPopupWindow();
    }
    
    
    
    /**
     * Stays null until initialize is called; trackEvent silently skips tracking while it is null.
     */
    private AnalyticsTracker mAnalyticsTracker;															//analytic
    /**
     * Notified after every handled click; may be null, in which case nothing is dismissed.
     */
    private IRequestDismissPopupWindow mListener;														//listener 
    
    
    public SettingsPanelView_Tablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs after the child views exist, so findViewById can find the link rows and info text views
     * here but not in the constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        this.findViewById(R.id.terms_conditions).setOnClickListener(this);
        this.findViewById(R.id.privacy_policy).setOnClickListener(this);
        this.findViewById(R.id.account).setOnClickListener(this);

        final Context context = getContext();
        setInformationText(R.id.setting_info_version, R.string.SETTINGS_VERSION, getVersionText(context));
        setInformationText(R.id.setting_info_device_id, R.string.SETTINGS_DEVICE_ID, getDeviceIdText(context));
    }

    /**
     * Writes the title resource, a space, then the value, falling back to "UNKNOWN" when the value
     * is null, e.g. title T and null value give "T UNKNOWN".
     */
    private void setInformationText(final int viewId, final int titleString, final String value) {
        final TextView text = (TextView) findViewById(viewId);
        text.setText(titleString);
        text.append(" ");
        if (value != null) {
            text.append(value);
        } else {
            text.append("UNKNOWN");
        }
    }
    
    
    
    
    //=====================================
    //
    //		public method
    //
    //=====================================
    
    
	
	/*
     * initialize needed parameter before use
     */
    public void initialize(final TaskContext mTaskContext, final AnalyticsTracker tracker) {
        mAnalyticsTracker = tracker;
    }	
	
	
	
	/*
	 * supporting three info links: ToS, Privacy_Policy and account.
	 */
    @Override
    public void onClick(final View view) {
    	// The account row only records an event and opens no link; any click, matched or not,
    	// falls through to the dismiss request below.
    	final int id = view.getId();
    	switch (id) {
    	case R.id.terms_conditions:
          openLink("tosURL");
    	  trackEvent(0);
    	  break;
            
    	case R.id.privacy_policy:
          openLink("privacyURL");
    	  trackEvent(1);
    	  break;
        
    	case R.id.account:
    	  trackEvent(4);
    	  break;
        
    	}
        // Dismissal comes after the link was started, so the popup closes while the browser
        // activity opens.
        if (mListener != null) {
        	mListener.onRequesetDismissPopupWindow();
        }
    }

    
    
    /*
     * set listener when onRequesetDismissPopupWindow.
     */
    public void setRequestDismissPopupWindowListener(IRequestDismissPopupWindow listener) {
    	mListener = listener;
    }
    
    
    
    
    //=====================================
    //
    //		private method
    //
    //=====================================
    
    
    /*
     * track when Event kind of settings happen.
     */
    private void trackEvent(final int kind) {
        // Each event kind is wrapped in a SettingsParams; with no tracker set the click still
        // works but nothing is recorded.
        if (mAnalyticsTracker != null) {
            mAnalyticsTracker.trackSettings(new SettingsParams(kind));
        }
    }
    
    
    
    /*
     * open information link.
     */
    private void openLink(final String key) {
        // The key names a config value holding the URL; any exception from the lookup, parsing or
        // activity launch is swallowed, so a click with no usable link still goes on to dismiss
        // the popup.
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigManager.getValue(key))));
        } catch (Exception ignore) {
        	
        }
    }
    
    
    
    /*
     * version string of application, also include country code with it. 
     */
    private static String getVersionText(final Context context) {
        // Null version becomes "UNKNOWN"; a non-blank account country is appended in parentheses,
        // e.g. version V and country C give "V (C)".
        String value = DeviceUtil.getAppVersionName(context);
        if (value == null) {
            value = "UNKNOWN";
        }

        // set country code.
        try {
            // Any exception while reading the account leaves the version text without a country.
            final String country = NFLAccountManager.getAccount().getCountry();
            if (!StringUtil.isBlankSpace(country)) {
                value = value + " (" + country + ")";
            }
        } catch (Exception ignore) {
        }

        return value;
    }
    
    
    
    
    /*
     * the device id.
     */
    private static String getDeviceIdText(final Context context) {
        // Unlike the version, a blank (not only null) device id is replaced with "UNKNOWN".
        String value = DeviceUtil.getDeviceId(context);
        if(StringUtil.isBlankSpace(value)) {
            value = "UNKNOWN";
        }
        return value;
    }
    
}
