/*
 * Tablet tab holder: it gives the base the tablet layout and sends no analytics on show.
 */
package com.garlavo.android.nfl.library.holder;

import com.garlavo.android.nfl.shaw.R;

public abstract class BaseTabHolder_Tablet extends BaseTabHolder_Base
{
    @Override
    int getLayout()
    {
        return R.layout.nl_comp_games_video_game_base_tab_holder_tablet;
    }
}
