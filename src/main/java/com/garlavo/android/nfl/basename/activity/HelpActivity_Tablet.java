/*
 * Shows a full-screen help image on tablets that closes on any tap of its container. The
 * background drawable follows orientation: it is set once at creation and again on each
 * configuration change. An analytics settings event is sent when the screen opens.
 */
package com.garlavo.android.nfl.basename.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.garlavo.android.nfl.library.analytic.param.SettingsParams;
import com.garlavo.android.nfl.library.util.OrientationUtil;
import com.garlavo.android.nfl.shaw.R;

public class HelpActivity_Tablet extends NFLActivity implements View.OnClickListener {

    private View mBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nl_page_help_tablet);

        initComponent();

        // Applies the background for the orientation at launch; later changes arrive through
        // onConfigurationChanged.
        updateBackground(getResources().getConfiguration());

        getAnalyticsTracker().trackSettings(new SettingsParams(8));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateBackground(newConfig);
    }

    /**
     * Only the container registers this listener, so any tap on it closes the screen.
     */
    @Override
    public void onClick(View view) {
        finish();
    }

    private void initComponent() {
        findViewById(R.id.container).setOnClickListener(this);
        mBackground = findViewById(R.id.background);
    }

    private void updateBackground(Configuration c) {
        boolean land = OrientationUtil.isLandscape(c);
        int id;
        // Anything not reported as landscape gets the portrait drawable.
        if(land){
            id = R.drawable.nl_help_background_land_tablet;
        }else {
            id = R.drawable.nl_help_background_port_tablet;
        }
        mBackground.setBackgroundResource(id);
    }
}
