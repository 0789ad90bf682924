/*
 * Hosts RedzoneVideoFragment, which is configured from this activity and placed in
 * fragments_container; when the fragment reports completion through EventsListener, the activity
 * finishes.
 */
package com.garlavo.android.nfl.basename.activity;

import android.os.Bundle;

import com.garlavo.android.nfl.library.fragment.component.RedzoneVideoFragment;
import com.garlavo.android.nfl.shaw.R;

public class RedzoneVideoActivity extends NFLActivity implements RedzoneVideoFragment.EventsListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_video);
        initComponent();
    }

    @Override
    public void onCompletion() {
        finish();
    }

    private void initComponent() {
        RedzoneVideoFragment fragment = new RedzoneVideoFragment();
        fragment.setArgumentsByActivity(this);
        // replace removes whatever occupies fragments_container, including a fragment restored
        // after recreation, so only one video fragment remains.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragments_container, fragment, "RedzoneVideoFragment").commit();
    }
}
