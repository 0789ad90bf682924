/*
 * Backs a tablet list of RedZone weeks by turning each week into one title row whose background,
 * enabled state and text depend on whether the week is live, available and currently selected.
 * setRedZoneWeeks supplies the rows, the full weeks object and the season string. getView reads
 * these together with the shared RedzoneContext, which holds the inflater, the date format and the
 * id and season of the selected week. Rows are recycled through a tag-stored holder.
 */
package com.garlavo.android.nfl.shaw.library.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlavo.android.nfl.library.adapter.bean.RedzoneContext;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.shaw.R;

import java.util.ArrayList;

/**
 * Holds no data until setRedZoneWeeks is called; until then getCount reports zero rows.
 */
public class RedZoneAdapter_Shaw_Tablet extends BaseAdapter
{
    private ArrayList<RedZoneWeeks.RedZoneWeek> mList;

    private RedZoneWeeks mWeeks;

    private String mSeason;

    /**
     * Shared with callers; its id and season decide which row is drawn as selected, and its
     * inflater and dateFormat are used for every row.
     */
    private final RedzoneContext mRedzoneContext;

    public RedZoneAdapter_Shaw_Tablet(RedzoneContext redzoneContext)
    {
        mRedzoneContext = redzoneContext;
    }

    /**
     * Stores the given references as they are; the list drives the row count and items, while all
     * and season are only handed back through the getters or used in the selection test.
     */
    public void setRedZoneWeeks(ArrayList<RedZoneWeeks.RedZoneWeek> weeks, RedZoneWeeks all, String season)
    {
        mSeason = season;
        mWeeks = all;
        mList = weeks;
    }

    public void setBaseAccount(BaseAccount baseAccount)
    {

    }

    public RedZoneWeeks getWeeks()
    {
        return mWeeks;
    }

    public String getSeason()
    {
        return mSeason;
    }


    @Override
    public int getCount()
    {
        // A null list counts as empty, so getView is not reached for any position.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public RedZoneWeeks.RedZoneWeek getItem(int i)
    {
        return mList != null ? mList.get(i) : null;
    }

    @Override
    public long getItemId(int i)
    {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        AdapterHolder holder;
        // Inflates and caches the child views only for a fresh row; recycled rows reuse the holder
        // from their tag.
        if (view == null)
        {
            view = mRedzoneContext.layoutInflater.inflate(R.layout.nl_item_redzone_title_row_tablet, viewGroup, false);
            holder = new AdapterHolder(view);
            view.setTag(holder);
        }
        else
            holder = (AdapterHolder) view.getTag();

        view.setVisibility(View.VISIBLE);

        final RedZoneWeeks.RedZoneWeek item = getItem(i);

        String id = item.getId();
        // A row is selected only when its id equals the context id and the adapter season matches
        // the context season, ignoring case; the id check runs first, so the season is compared
        // only on an id match.
        boolean selected = mRedzoneContext.id != null && mRedzoneContext.id.equals(id)
                && mSeason.equalsIgnoreCase(mRedzoneContext.season);
        String title = null;

        String description = null;

        int background = R.drawable.nl_redzone_content_tablet;

        boolean enable = true;
        // Single-pass block: a live week breaks out after choosing its background, so the non-live
        // steps below never run for it and its title and description stay null.
        do
        {
            if (item.isLive())
            {
                if (item.isAvailable())
                {
                    if (selected)
                        background = R.drawable.nl_comp_redzone_title_live_sel_state_tablet;
                    else
                        background = R.drawable.nl_comp_redzone_title_live_state_tablet;
                }
                else
                {
                    enable = false;
                    background = R.drawable.nl_redzone_live_content_disabled_tablet;
                }
                break;
            }

            // Past weeks are never clickable; they show the week description and its formatted
            // week time, with a selected background if they match the context.
            enable = false;
            title = item.getDescription();

            description = mRedzoneContext.dateFormat.format(item.getWeekTime());

            if (selected)
                background = R.drawable.nl_redzone_content_sel_tablet;
        } while (false);

        // Live and available rows stay enabled; every other row is disabled.
        view.setEnabled(enable);


        holder.container.setBackgroundResource(background);

        holder.video.setVisibility(View.GONE);
        holder.playing.setVisibility(View.GONE);

        // Null text for live rows blanks any text left over from a recycled view.
        holder.title.setText(title);
        holder.description.setText(description);

        return view;
    }

    private static class AdapterHolder
    {
        public View container;

        public View video;

        public View playing;

        public TextView title;

        public TextView description;

        public AdapterHolder(View convertView)
        {
            video = convertView.findViewById(R.id.item_redzone_video);
            playing = convertView.findViewById(R.id.item_redzone_playing);

            container = convertView.findViewById(R.id.item_redzone_container);

            title = (TextView) convertView.findViewById(R.id.item_redzone_title);
            description = (TextView) convertView.findViewById(R.id.item_redzone_description);
        }
    }

}
