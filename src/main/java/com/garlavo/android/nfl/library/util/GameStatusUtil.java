/*
 * Decides from a game's extras and the vip flag whether a game counts as upcoming, which video
 * stream to play and which audio feed to use. Blocked games for non-vip users get no video stream
 * and are steered to audio, while getAudioType returns a feed only in that case. When a game has
 * no extras, the stream is chosen from the caller's flags alone, the game counts as upcoming, and
 * no audio is picked.
 */
package com.garlavo.android.nfl.library.util;

import com.garlavo.android.nfl.library.bean.AudioType;
import com.garlavo.android.nfl.library.bean.WeeklyGamesExtras;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.stream.StreamType;

import java.util.List;

public class GameStatusUtil {

    private GameStatusUtil() {
        // empty
    }

    /**
     * Returns true when extras are missing. A blocked game for a non-vip user counts as upcoming
     * only without audio. Otherwise it counts as upcoming only while not published. The game must
     * be non-null.
     */
    public static boolean isSupportUpcoming(Game game, boolean vip) {
        WeeklyGamesExtras.GameExtras gameExtras = game.getGameExtras();
        if (gameExtras == null) {
            return true;
        }
        if (!vip && gameExtras.isBlocked()) {
            if (gameExtras.isHasAudio()) {
                return false;
            }
        } else {
            if (gameExtras.isPublish()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the game is null, when the game is blocked and the user is not vip, or
     * when the status or readiness maps to no stream.
     */
    public static StreamType getStreamType(final Game game, boolean isLive, boolean isCondenseGame, boolean vip) {
        StreamType pickStreamType = null;
        if (game != null) {
            final WeeklyGamesExtras.GameExtras gameExtras = game.getGameExtras();
            if (gameExtras == null) {
                // Without extras, isLive takes precedence over isCondenseGame, and archive is the
                // fallback.
                if (isLive) {
                    pickStreamType = StreamType.LIVE_VIDEO;
                } else if (isCondenseGame) {
                    pickStreamType = StreamType.CONDENSED_VIDEO;
                } else {
                    pickStreamType = StreamType.ARCHIVE_VIDEO;
                }
            } else if (vip || !gameExtras.isBlocked()) {
                if (isLive) {
                    final int status = gameExtras.getStatus();
                    // In the live path, status 0 or 1 gives LIVE_VIDEO only when published, 2
                    // gives DVR, 3 gives archive, and any other value gives null.
                    switch (status) {
                        case 0:
                        case 1:
                            if (gameExtras.isPublish()) {
                                pickStreamType = StreamType.LIVE_VIDEO;
                            }
                            break;
                        case 2:
                            pickStreamType = StreamType.DVR_VIDEO;
                            break;
                        case 3:
                            pickStreamType = StreamType.ARCHIVE_VIDEO;
                            break;
                        default:
                            break;
                    }
                } else if (isCondenseGame) {
                    // Condensed video is offered only once the extras report it as ready, with no
                    // fallback stream.
                    if (gameExtras.isCondenseReady()) {
                        pickStreamType = StreamType.CONDENSED_VIDEO;
                    }
                } else {
                    final int status = gameExtras.getStatus();
                    // Outside the live path, statuses 0 through 2 all play as DVR and 3 as
                    // archive.
                    switch (status) {
                        case 0:
                        case 1:
                        case 2:
                            pickStreamType = StreamType.DVR_VIDEO;
                            break;
                        case 3:
                            pickStreamType = StreamType.ARCHIVE_VIDEO;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        return pickStreamType;
    }

    /**
     * Chooses audio only for blocked games and non-vip users. HOME is preferred when listed,
     * otherwise the first listed type is used, and a null or empty list gives null.
     */
    public static AudioType getAudioType(Game game, boolean vip) {
        AudioType pickAudioType = null;

        final WeeklyGamesExtras.GameExtras gameExtras = game.getGameExtras();
        if (gameExtras != null && !vip && gameExtras.isBlocked()) {
            List<AudioType> audioTypes = gameExtras.getAudioTypes();
            if (audioTypes != null && !audioTypes.isEmpty()) {
                if (audioTypes.contains(AudioType.HOME)) {
                    pickAudioType = AudioType.HOME;
                } else {
                    pickAudioType = audioTypes.get(0);
                }
            }
        }

        return pickAudioType;
    }
}
