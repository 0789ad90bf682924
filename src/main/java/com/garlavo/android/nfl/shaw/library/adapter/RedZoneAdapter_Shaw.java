/*
 * Shows a list of RedZone weeks as display-only rows with each week's description and its week
 * time formatted by the context's date format. setRedZoneWeeks supplies the list that drives the
 * rows, plus a RedZoneWeeks object and season that are only stored for callers to read back. Rows
 * are recycled through AdapterHolder kept in the view tag.
 */
package com.garlavo.android.nfl.shaw.library.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlavo.android.nfl.library.adapter.bean.RedzoneContext;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.shaw.R;

import java.util.ArrayList;

/**
 * Adapter that provides the RedZone views based on the {@code RedzoneContext} given.
 *
 */
public class RedZoneAdapter_Shaw extends BaseAdapter {

    private final RedzoneContext mRedzoneContext;
    private RedZoneWeeks mWeeks;
    private String mSeason;
    private ArrayList<RedZoneWeeks.RedZoneWeek> mList;

    public RedZoneAdapter_Shaw(final RedzoneContext redzoneContext) {
        this.mRedzoneContext = redzoneContext;
    }

    /**
     * Only the weeks list feeds the rows; the adapter is not notified, so callers must refresh the
     * list after calling this.
     */
    public void setRedZoneWeeks(final ArrayList<RedZoneWeeks.RedZoneWeek> weeks, final RedZoneWeeks redZoneWeeks,
                                final String season) {
        mWeeks = redZoneWeeks;
        mSeason = season;
        mList = weeks;
    }

    public RedZoneWeeks getWeeks() {
        return mWeeks;
    }

    public String getSeason() {
        return mSeason;
    }

    @Override
    public int getCount() {
        // No list set means an empty adapter, so getView is not asked for rows.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public RedZoneWeeks.RedZoneWeek getItem(final int position) {
        // Returns null when no list is set, though getCount is then 0 so the list should not ask.
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AdapterHolder holder;
        if (convertView == null) {
            convertView = mRedzoneContext.layoutInflater.inflate(R.layout.nl_item_redzone_title_row, parent, false);
            holder = new AdapterHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AdapterHolder) convertView.getTag();
        }
        final RedZoneWeeks.RedZoneWeek week = getItem(position);
        // Every row is marked disabled with a fixed background and hidden video view, regardless
        // of its previous state when recycled.
        convertView.setEnabled(false);
        convertView.setBackgroundResource(R.drawable.nl_network_shows_cell_bg);
        holder.title.setText(week.getDescription());
        // The week time goes through the context's shared date format, so row text follows
        // whatever pattern that format was built with.
        holder.description.setText(mRedzoneContext.dateFormat.format(week.getWeekTime()));
        holder.video.setVisibility(View.GONE);
        return convertView;
    }

    private static class AdapterHolder {
        public final TextView title;
        public final TextView description;
        public final View video;

        public AdapterHolder(final View parent) {
            this.title = (TextView) parent.findViewById(R.id.item_Redzone_Title);
            this.description = (TextView) parent.findViewById(R.id.item_Redzone_Content);
            this.video = parent.findViewById(R.id.item_Redzone_Video);
        }
    }
}
