/*
 * Shows each RedZoneWeek as a row with its description as title and its week time formatted by the
 * context's dateFormat. setRedZoneWeeks stores the row list, the whole RedZoneWeeks object and the
 * season together. Only the list drives the rows, and the other two are kept just for their
 * getters.
 */
package com.garlavo.android.nfl.library.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlavo.android.nfl.library.adapter.bean.RedzoneContext;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.shaw.R;

import java.util.ArrayList;

public class RedZoneAdapter extends BaseAdapter {
    private final RedzoneContext mRedzoneContext;
    private ArrayList<RedZoneWeeks.RedZoneWeek> mList;
    private RedZoneWeeks mWeeks;
    private String mSeason;

    public RedZoneAdapter(RedzoneContext context) {
        mRedzoneContext = context;
    }

    /**
     * Only swaps the references and does not call notifyDataSetChanged, so a bound list redraws
     * only when the caller triggers it.
     */
    public void setRedZoneWeeks(ArrayList<RedZoneWeeks.RedZoneWeek> list, RedZoneWeeks redZoneWeeks, String season) {
        mSeason = season;
        mWeeks = redZoneWeeks;
        mList = list;
    }

    public RedZoneWeeks getWeeks(){
        return mWeeks;
    }

    public String getSeason(){
        return mSeason;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is not reached before setRedZoneWeeks.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public RedZoneWeeks.RedZoneWeek getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        AdapterHolder holder;
        // A row is inflated only when there is no view to reuse; the holder in the tag avoids
        // repeated lookups.
        if (convertView == null) {
            view = mRedzoneContext.layoutInflater.inflate(R.layout.nl_item_redzone_title_row, parent, false);
            holder = new AdapterHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AdapterHolder) view.getTag();
        }

        RedZoneWeeks.RedZoneWeek redZoneWeek = getItem(position);

        holder.title.setText(redZoneWeek.getDescription());
        // getWeekTime is passed directly to the context's dateFormat.format.
        holder.description.setText(mRedzoneContext.dateFormat.format(redZoneWeek.getWeekTime()));

        return view;
    }

    private static class AdapterHolder {

        public final TextView title;
        public final TextView description;

        public AdapterHolder(View view) {
            title = (TextView) view.findViewById(R.id.item_Redzone_Title);
            description = (TextView) view.findViewById(R.id.item_Redzone_Content);
        }
    }
}
