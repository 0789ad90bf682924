/*
 * Launch screen that prepares shared state, hosts a SplashFragment and hands off to the right main
 * screen. onCreate locks phones to portrait, clears the image memory cache and creates the teams
 * manager. It adds the fragment only on first launch so a restored one is not duplicated. The
 * background follows orientation through updateBackground. When the fragment calls onCompletion,
 * the activity finishes and starts the main activity chosen by VersionUtil.isShaw() and device
 * type, passing on whether a valid location was found.
 */
package com.garlavo.android.nfl.basename.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.fragment.component.SplashFragment;
import com.garlavo.android.nfl.library.util.DeviceTypeHelper;
import com.garlavo.android.nfl.library.util.OrientationUtil;
import com.garlavo.android.nfl.library.util.VersionUtil;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.basename.activity.MainActivity_Shaw;
import com.garlavo.android.nfl.shaw.basename.activity.MainActivity_Shaw_Tablet;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.connection.image.ImageFetcher;

public class SplashActivity extends FragmentActivity implements SplashFragment.EventsListener {

    private static final String TAG_SPLASH_FRAGMENT = "TAG_SPLASH_FRAGMENT";
    private View mBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DeviceTypeHelper.isPhone(this)) {
            DeviceTypeHelper.setRequestOritationPortrait(this);
        }

        ImageFetcher.clearMemoryCache();
        NFLTeamsManager.createInstance(true);

        setContentView(R.layout.page_splash);
        initComponent(savedInstanceState == null);

        // Background set from the current configuration at creation, and again in
        // onConfigurationChanged when the activity handles rotation itself.
        updateBackground(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateBackground(newConfig);
    }

    @Override
    public void onCompletion(boolean hasValidLocation) {
        // Finishing keeps the splash out of the back stack, so back from the main screen does not
        // return here.
        finish();
        Class<?> cls;
        // e.g. isShaw true on a tablet picks MainActivity_Shaw_Tablet; otherwise a phone picks
        // MainActivity.
        if (VersionUtil.isShaw()) {
            cls = DeviceTypeHelper.isPhone(this) ?
                    MainActivity_Shaw.class
                    : MainActivity_Shaw_Tablet.class;
        } else {
            cls = DeviceTypeHelper.isPhone(this) ?
                    MainActivity.class
                    : MainActivity_Tablet.class;
        }

        Intent intent = new Intent(this, cls);
        intent.putExtra(Extras.key(K.MAIN.HAS_VALID_LOCATION), hasValidLocation);
        startActivity(intent);
    }

    private void initComponent(boolean firstLaunch) {
        mBackground = findViewById(R.id.background);

        if (firstLaunch) {
            SplashFragment splash = new SplashFragment();
            // Added with no container, so the fragment has no place in the layout; on recreation
            // the fragment manager restores it, which is why firstLaunch guards this.
            getSupportFragmentManager().beginTransaction().add(splash, TAG_SPLASH_FRAGMENT).commit();
        }
    }

    private void updateBackground(Configuration c) {
        boolean land = OrientationUtil.isLandscape(c);
        int id;
        // Tablet drawables serve both device types, chosen only by orientation; phones locked to
        // portrait get the portrait one.
        if (land) {
            id = R.drawable.splash_background_land_tablet;
        } else {
            id = R.drawable.splash_background_port_tablet;
        }
        mBackground.setBackgroundResource(id);
    }

}
