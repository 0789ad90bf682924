/*
 * Builds the phone layout of a game tab on the shared base. After the base has inflated and shown
 * the tab, it reports a game analytics event whose type comes from the subclass's getEventType.
 */
package com.garlavo.android.nfl.library.holder;

import android.view.ViewGroup;

import com.garlavo.android.nfl.library.analytic.param.GameParams;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.connection.image.ImageTaskContext;

public abstract class BaseTabHolder extends BaseTabHolder_Base
{
    @Override
    int getLayout()
    {
        return R.layout.nl_comp_games_video_game_base_tab_holder;
    }

    @Override
    public void show(NFLFragment fragment, TaskContext taskContext, ImageTaskContext imageContext, ViewGroup container, String season, Game game)
    {
        // The base show runs first, so the container exists before tracking. The event fires on
        // every show call, not only the first.
        super.show(fragment, taskContext, imageContext, container, season, game);

        GameParams params = new GameParams();
        params.type = getEventType();
        fragment.getAnalyticsTracker().trackGame(params);
    }
}
