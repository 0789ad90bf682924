/*
 * Full-screen help page over a fixed background image. A tap on its container closes it, and a
 * settings analytics event is recorded when it opens.
 */
package com.garlavo.android.nfl.shaw.basename.activity;

import android.os.Bundle;
import android.view.View;

import com.garlavo.android.nfl.basename.activity.NFLActivity;
import com.garlavo.android.nfl.library.analytic.param.SettingsParams;
import com.garlavo.android.nfl.shaw.R;

public class HelpActivity_Shaw extends NFLActivity implements View.OnClickListener {
    private View mBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shaw_nl_page_help);
        initComponent();
        updateBackground();
        // Recorded in onCreate, so each recreation of the activity records it again.
        getAnalyticsTracker().trackSettings(new SettingsParams(8));
    }

    @Override
    public void onClick(View v) {
        // Only the container has this listener, so a tap on it is what closes the page.
        finish();
    }

    private void initComponent() {
        findViewById(R.id.container).setOnClickListener(this);
        mBackground = findViewById(R.id.background);
    }

    private void updateBackground() {
        mBackground.setBackgroundResource(R.drawable.shaw_nl_help_background);
    }
}
