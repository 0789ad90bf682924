/*
 * Tablet list of red zone weeks whose rows reflect live state, availability, selection and media
 * permission. The context supplies the selected week id and season plus the date format. An
 * optional account, set through setBaseAccount, decides whether a selected replay row shows its
 * playing indicator. Each getView call resets visibility, enabled state, background and texts, so
 * reused rows carry nothing over.
 */
package com.garlavo.android.nfl.library.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlavo.android.nfl.library.adapter.bean.RedzoneContext;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassConfigration;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.shaw.R;

import java.util.ArrayList;

public class RedZoneAdapter_Tablet extends BaseAdapter {
    private final RedzoneContext mRedzoneContext;
    private BaseAccount mAccount;
    private ArrayList<RedZoneWeeks.RedZoneWeek> mList;
    private RedZoneWeeks mWeeks;
    private String mSeason;

    public RedZoneAdapter_Tablet(RedzoneContext context) {
        mRedzoneContext = context;
    }

    public void setRedZoneWeeks(ArrayList<RedZoneWeeks.RedZoneWeek> list, RedZoneWeeks redZoneWeeks, String season) {
        mSeason = season;
        mWeeks = redZoneWeeks;
        mList = list;
    }

    /**
     * The account is read only by hasPermission; without one, a selected row keeps its video icon.
     */
    public void setBaseAccount(BaseAccount account){
        mAccount = account;
    }

    public RedZoneWeeks getWeeks(){
        return mWeeks;
    }

    public String getSeason(){
        return mSeason;
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            view = mRedzoneContext.layoutInflater.inflate(R.layout.nl_item_redzone_title_row_tablet, parent, false);
            holder = new AdapterHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AdapterHolder) view.getTag();
        }
        // Visibility is reset first because a reused row may have been hidden by the Adobe Pass
        // check below.
        view.setVisibility(View.VISIBLE);

        RedZoneWeeks.RedZoneWeek redZoneWeek = getItem(position);
        String id = redZoneWeek.getId();
        // A row is selected when the context id is set and equals this week's id, and the
        // adapter's season matches the context season ignoring case.
        boolean isSelected = mRedzoneContext.id != null && mRedzoneContext.id.equals(id) && mSeason.equalsIgnoreCase(mRedzoneContext.season);

        int videoVisibility = View.GONE;
        int playingVisibility = View.GONE;
        int containerBackgroundRes = R.drawable.nl_comp_redzone_title_state_tablet;
        String title = null;
        String description = null;
        boolean isEnabled = true;

        // Live rows leave title and description null, which clears them, and hide both icons. An
        // available week gets the live background, with a selected variant; an unavailable one
        // disables the row.
        if(redZoneWeek.isLive()){
            if(redZoneWeek.isAvailable()){
                if(isSelected){
                    containerBackgroundRes = R.drawable.nl_comp_redzone_title_live_sel_state_tablet;
                }else{
                    containerBackgroundRes = R.drawable.nl_comp_redzone_title_live_state_tablet;
                }
            }else{
                isEnabled = false;
                containerBackgroundRes = R.drawable.nl_redzone_live_content_disabled_tablet;
            }
        }else{
            // Rows that are not live show the video icon, the description and the formatted date.
            // Selection changes the background, and with permission the playing indicator replaces
            // the video icon.
            videoVisibility = View.VISIBLE;
            title = redZoneWeek.getDescription();
            description = mRedzoneContext.dateFormat.format(redZoneWeek.getWeekTime());

            if(isSelected){
                containerBackgroundRes = R.drawable.nl_redzone_content_sel_tablet;

                if(hasPermission()){
                    playingVisibility = View.VISIBLE;
                    videoVisibility = View.GONE;
                }
            }

            // With Adobe Pass in use, rows that are not live are hidden but still counted by
            // getCount.
            if(NFLAdobePassConfigration.isUsingAdobepass()) view.setVisibility(View.GONE);
        }

        // Every property is set on each bind so a reused row cannot keep a disabled state or icon
        // from its previous week.
        view.setEnabled(isEnabled);
        holder.container.setBackgroundResource(containerBackgroundRes);
        holder.video.setVisibility(videoVisibility);
        holder.playing.setVisibility(playingVisibility);
        holder.title.setText(title);
        holder.description.setText(description);

        return view;
    }

    /**
     * True only when an account is set and its checkMediaPermission call with these arguments
     * returns 0.
     */
    private boolean hasPermission(){
        return mAccount != null
                && mAccount.checkMediaPermission(2, false) == 0;
    }

    private static class AdapterHolder {

        public View video;
        public View playing;
        public View container;
        public TextView title;
        public TextView description;

        public AdapterHolder(View view) {
            video = view.findViewById(R.id.item_redzone_video);
            playing = view.findViewById(R.id.item_redzone_playing);
            container = view.findViewById(R.id.item_redzone_container);
            title = (TextView) view.findViewById(R.id.item_redzone_title);
            description = (TextView) view.findViewById(R.id.item_redzone_description);
        }
    }
}
