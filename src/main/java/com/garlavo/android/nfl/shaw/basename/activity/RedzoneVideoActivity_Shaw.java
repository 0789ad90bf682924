/*
 * Plays Redzone video full screen: it loads the video layout, places a new RedzoneVideoFragment in
 * the container, and finishes when the fragment reports completion.
 */
package com.garlavo.android.nfl.shaw.basename.activity;

import android.os.Bundle;

import com.garlavo.android.nfl.basename.activity.NFLActivity;
import com.garlavo.android.nfl.library.fragment.component.RedzoneVideoFragment;
import com.garlavo.android.nfl.shaw.R;

public class RedzoneVideoActivity_Shaw extends NFLActivity implements RedzoneVideoFragment.EventsListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_video);
        initComponent();
    }

    @Override
    public void onCompletion() {
        finish();
    }

    @SuppressWarnings("ConstantConditions")
    private void initComponent() {
        // Replace rather than add puts exactly one video fragment in the container.
        final RedzoneVideoFragment fragment = new RedzoneVideoFragment();
        fragment.setArgumentsByActivity(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragments_container, fragment)
                .commit();
    }

}
