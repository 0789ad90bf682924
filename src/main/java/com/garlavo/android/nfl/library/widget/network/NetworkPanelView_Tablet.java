/*
 * Shows a tablet panel that lists one clickable title row per day from a NetworkEpgs result, keeps
 * exactly one row highlighted, and reports day selections and taps on the live view to an
 * EventsListener. The loading, error and content children are looked up once after inflation and
 * switched by the three show methods. When content is rebuilt, the day that was selected before is
 * selected again by matching its day text; with no earlier selection, the row at getInitEpg4Days()
 * is selected. Automatic selections pass hide=false to the listener, and user clicks pass
 * hide=true.
 */
package com.garlavo.android.nfl.library.widget.network;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.library.bean.NetworkEpgs;
import com.garlavo.android.nfl.shaw.R;

import java.util.ArrayList;

public class NetworkPanelView_Tablet extends LinearLayout implements View.OnClickListener {

    private LayoutInflater mLayoutInflater;

    private View mLoading;

    private TextView mError;

    private LinearLayout mContent;

    private TextView mCurrentView;

    private View mLiveView;

    public NetworkPanelView_Tablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLoading = findViewById(R.id.loading);
        mLiveView = findViewById(R.id.network_live_view);
        mError = findViewById(R.id.error);
        mContent = findViewById(R.id.network_content);
        // Only the live view is wired here; day rows get this listener as they are inflated in
        // showEpgContent.
        mLiveView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mLiveView) {
            if (mEventsListener != null) mEventsListener.onLiveClicked();
        } else if (mCurrentView != v) {
            performCheck((TextView) v, (NetworkEpgs.Epgs4Day) v.getTag(), true);
        }
    }

    private EventsListener mEventsListener;

    public void setEventsListener(EventsListener netWorkEvent) {
        mEventsListener = netWorkEvent;
    }

    public void showEpgLoading() {
        mLoading.setVisibility(VISIBLE);
        mError.setVisibility(GONE);
        mContent.setVisibility(GONE);
    }

    public void showEpgError(String error) {
        mLoading.setVisibility(GONE);
        mError.setVisibility(VISIBLE);
        mContent.setVisibility(GONE);
        mError.setText(error);
    }

    public void showEpgContent(NetworkEpgs result, boolean refreshing) {
        mLoading.setVisibility(GONE);
        mError.setVisibility(GONE);
        mContent.setVisibility(VISIBLE);
        // Rows are rebuilt from scratch on every call, so no earlier row stays in the container.
        mContent.removeAllViews();
        int initEpg4Days = result.getInitEpg4Days();
        ArrayList<NetworkEpgs.Epgs4Day> epg4DaysList = result.getEpg4days();
        String lastDay = null;
        // mCurrentView still points at a row just removed above; its tag is read only to carry the
        // selected day over the rebuild.
        if (mCurrentView != null) lastDay = ((NetworkEpgs.Epgs4Day) mCurrentView.getTag()).getDay();
        View view;
        boolean found = false;
        int c = epg4DaysList.size();
        for (int i = 0; i < c; i++) {
            NetworkEpgs.Epgs4Day epgs4Day = epg4DaysList.get(i);
            view = mLayoutInflater.inflate(R.layout.nl_item_network_title_row_tablet, mContent, false);
            String day = epgs4Day.getDay();
            ((TextView) view).setText(day);
            view.setTag(epgs4Day);
            view.setOnClickListener(this);
            mContent.addView(view);
            // Only the first match is selected. For example, lastDay "Sun" with rows "Sat", "Sun",
            // "Sun" selects index 1 only. If nothing matches, no new row is highlighted.
            if (!found) {
                if (lastDay != null) {
                    found = lastDay.equals(day);
                } else {
                    // For example, initEpg4Days 2 selects the third row; a negative or too-large
                    // index selects none.
                    found = initEpg4Days == i;
                }
                if (found) {
                    performCheck((TextView) view, epgs4Day, false);
                }
            }
        }
    }

    private void performCheck(TextView view, NetworkEpgs.Epgs4Day epgs4Day, boolean hide) {
        // mCurrentView is null before the first selection, and setChecked ignores null.
        setChecked(mCurrentView, false);
        setChecked(view, true);
        mCurrentView = view;
        if (mEventsListener != null) mEventsListener.onEpgSelected(epgs4Day, hide);
    }

    private void setChecked(TextView view, boolean checked) {
        if (view != null) {
            // Setting a background resource can replace the view's padding with the drawable's
            // padding, so the left padding is saved here and restored after the swap. Top, right
            // and bottom are forced to 0.
            int paddingLeft = view.getPaddingLeft();
            if (checked) {
                view.setBackgroundResource(R.drawable.nl_redzone_content_sel_tablet);
                view.setTextColor(Color.WHITE);
            } else {
                view.setBackgroundResource(R.drawable.nl_comp_redzone_title_state_tablet);
                view.setTextColor(getResources().getColorStateList(R.color.nl_comp_network_epg_title_state_tablet));
            }
            view.setPadding(paddingLeft, 0, 0, 0);
        }
    }

    public interface EventsListener {
        void onLiveClicked();

        /**
         * hide is true for a user click and false for the selection made while content is shown.
         */
        void onEpgSelected(NetworkEpgs.Epgs4Day epgs4Day, boolean hide);
    }
}
