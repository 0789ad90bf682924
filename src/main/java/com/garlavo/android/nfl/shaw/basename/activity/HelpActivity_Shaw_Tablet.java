/*
 * Tablet help page that closes on a tap of its container and logs a settings event, like the phone
 * version. It picks its background by orientation. The background is set in onCreate from the
 * current configuration and again in onConfigurationChanged, which runs only when the activity
 * handles the change itself instead of being recreated.
 */
package com.garlavo.android.nfl.shaw.basename.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.garlavo.android.nfl.basename.activity.NFLActivity;
import com.garlavo.android.nfl.library.analytic.param.SettingsParams;
import com.garlavo.android.nfl.library.util.OrientationUtil;
import com.garlavo.android.nfl.shaw.R;

public class HelpActivity_Shaw_Tablet extends NFLActivity implements View.OnClickListener {
    private View mBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shaw_nl_page_help_tablet);
        initComponent();
        // Uses the configuration at creation so the first image already matches the orientation.
        updateBackground(getResources().getConfiguration());
        getAnalyticsTracker().trackSettings(new SettingsParams(8));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Without this call, a rotation handled without recreation would keep the image chosen at
        // creation.
        updateBackground(newConfig);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private void initComponent() {
        findViewById(R.id.container).setOnClickListener(this);
        mBackground = findViewById(R.id.background);
    }

    private void updateBackground(Configuration configuration) {
        // Any configuration that isLandscape rejects gets the portrait image.
        boolean isLand = OrientationUtil.isLandscape(configuration);
        int resId;
        if (isLand) {
            resId = R.drawable.nl_help_background_land_tablet;
        } else {
            resId = R.drawable.nl_help_background_port_tablet;
        }
        mBackground.setBackgroundResource(resId);
    }
}
