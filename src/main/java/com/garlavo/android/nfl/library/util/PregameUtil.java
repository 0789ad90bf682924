/*
 * Lets one screen wait for its game to become playable. registerReceiver stores the game's id in a
 * static field and registers the receiver for the pregame-ready action. trySendBroadcast later
 * checks a fresh WeeklyGames against that id and broadcasts the matching Game once it is playable,
 * and unregisterReceiver clears the id. Only one id is kept, so a later registration replaces the
 * earlier game.
 */
package com.garlavo.android.nfl.library.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.bean.WeeklyGamesExtras;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.common.application.extra.Extras;

public class PregameUtil {
    /**
     * Id of the game being waited for, or null when there is none; read by applyWeeklyGames.
     */
    private static String sCurrentGameId;

    private PregameUtil() {
    }

    public static void trySendBroadcast(Context context, WeeklyGames weeklyGames) {
        if (context == null) {
            return;
        }
        Game gameToPlay = applyWeeklyGames(weeklyGames);
        if (gameToPlay != null) {
            Intent intent = new Intent(Extras.key(K.PREGAME_READY_RECEIVER.ACTION));
            intent.putExtra(Extras.key(K.PREGAME_READY_RECEIVER.GAME), gameToPlay);
            context.sendBroadcast(intent);
        }
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, Game game) {
        setCurrentGame(game);

        if (context != null) {
            IntentFilter filter = new IntentFilter(Extras.key(K.PREGAME_READY_RECEIVER.ACTION));
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        setCurrentGame(null);

        if (context != null && receiver != null) {
            try {
                // Android throws IllegalArgumentException for a receiver that is not registered,
                // so a repeated unregister is ignored.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    private static void setCurrentGame(Game game) {
        sCurrentGameId = game == null ? null : game.getId();
    }

    /**
     * Only the first game with the current id is judged. It is returned when its extras say it is
     * published or its status is 2 or 3. A match with null extras or any other status gives null,
     * as do a missing id, a missing list or no match.
     */
    private static Game applyWeeklyGames(WeeklyGames weeklyGames) {
        String gameId = sCurrentGameId;
        if (gameId == null || weeklyGames == null) {
            return null;
        }

        Game[] games = weeklyGames.getGames();
        Game game;
        if (games == null) {
            game = null;
        } else {
            for (Game g : games) {
                if (g != null && gameId.equals(g.getId())) {
                    WeeklyGamesExtras.GameExtras extras = g.getGameExtras();
                    if (extras != null) {
                        boolean canPlay = false;
                        if (extras.isPublish()) {
                            canPlay = true;
                        } else {
                            switch (extras.getStatus()) {
                                case 2:
                                case 3:
                                    canPlay = true;
                                    break;
                            }
                        }
                        if (canPlay) {
                            game = g;
                            return game;
                        }
                    }
                    return null;
                }
            }
            return null;
        }
        return game;
    }
}
