/*
 * Game entry filled by CommonParser from short keys (d, t, s, p, home, away, c, y), then finished
 * by initialize. initialize checks the id and teams, then derives the kickoff time, status, live
 * period, sort level, period text and redzone text from the parsed strings. The constructor first
 * sets those derived fields to their unknown values through reset, so initialize must run after
 * parsing before the getters mean anything. Access checks combine a caller's vip flag with the
 * GameExtras attached later through setGameExtras.
 */
package com.garlavo.android.nfl.library.bean.game;

import com.garlavo.android.nfl.library.bean.WeeklyGamesExtras;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.StringUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

public class Game implements CommonParser.IXMLObject, Serializable {

    public static final int S_UNKNOWN = -1;

    public static final int TIME_NONE = -1;

    public static final int S_UPCOMING = 0;

    public static final int S_LIVE = 1;

    public static final int S_FINAL = 2;

    /**
     * Levels form a rank: others -100000, upcoming -4, final -3, final in overtime -2, pregame -1.
     * Live periods rank at twice the period number, with halftime's 5 falling between period 2's 4
     * and period 3's 6.
     */
    private static final int LEVEL_OHTERS = -100000;

    private static final int LEVEL_FINAL_OVERTIME = -2;

    private static final int LEVEL_FINAL = -3;

    private static final int LEVEL_UPCOMING = -4;

    private static final int LEVEL_PREGAME = -1;

    private static final int LEVEL_HALFTIME = 5;

    /**
     * Sentinels for livePeriod that sit beside real period numbers; NONE is the value set by
     * reset.
     */
    public static final int LIVE_PERIOD_HALFTIME = -1;

    public static final int LIVE_PERIOD_NONE = -2;

    private static final boolean REDZONE_LIMIT_PERIOD = false;

    private static final long serialVersionUID = 2057370063884330872L;

    /**
     * Compares ids ignoring case; false when either game or either id is null.
     */
    public static boolean isSame(Game game, Game temp) {
        return (game != null && temp != null && game.id != null && temp.id != null) ? game.id
                .equalsIgnoreCase(temp.id) : false;
    }

    @SuppressWarnings("unused")
    private boolean gbBlackout;

    private String elias;

    private String id;

    @SuppressWarnings("unused")
    @AutoFill(key = "d")
    private String date;

    @SuppressWarnings("unused")
    @AutoFill(key = "t")
    private String timeText;

    /**
     * Read from "s", but every successful initialize overwrites it with one of the S_ values.
     */
    @AutoFill(key = "s")
    private int status;

    private int level;

    private int livePeriod;

    private long time;

    private String periodText;

    @SuppressWarnings("unused")
    @AutoFill(key = "p")
    private String period;

    @SuppressWarnings("unused")
    @AutoFill(key = "home")
    private GameTeam homeTeam;

    @SuppressWarnings("unused")
    @AutoFill(key = "away")
    private GameTeam awayTeam;

    @SuppressWarnings("unused")
    @AutoFill(key = "c")
    private String periodLabel;

    @SuppressWarnings("unused")
    @AutoFill(key = "y")
    private String redzone;

    /**
     * Fields marked ignore are left alone by the parser and set only through code.
     */
    @AutoFill(ignore = true)
    private String redzoneText;

    @AutoFill(ignore = true)
    private WeeklyGamesExtras.GameExtras gameExtras;

    @AutoFill(ignore = true)
    private boolean withGeo;

    private boolean isPlayoff;

    private boolean isCurrentSeason;

    private boolean isPregame;

    private boolean isOvertime;

    @AutoFill(ignore = true)
    private int listIndex;

    public Game() {
        reset();
    }

    /**
     * Returns false, changing only withGeo, when the id is blank or either team or team id is
     * missing. livePeriods holds display templates indexed by period, with the fifth used for
     * overtime. The templates may contain ${c} for the label and ${otPeriod}.
     */
    public boolean initialize(String[] livePeriods, boolean playoff,
                              boolean currentSeason, boolean geo) {
        boolean ret = false;
        withGeo = geo;
        if (!StringUtil.isBlankSpace(id) && awayTeam != null && homeTeam != null
                && !StringUtil.hasBlankSpace(awayTeam.getId(), homeTeam.getId())) {
            isPlayoff = playoff;
            isCurrentSeason = currentSeason;
            try {
                // Joins "d" and "t" into the "yyyy-MM-dd HH:mm:ss" form. Any parse failure is
                // swallowed, and time keeps its previous value, TIME_NONE after reset.
                String time = date + " " + timeText;
                this.time = DateUtil.parse(time, "yyyy-MM-dd HH:mm:ss").getTime();
            } catch (Exception ex) {
            }

            if (period != null) {
                period = period.trim();
                try {
                    livePeriod = Integer.valueOf(period);
                    status = S_LIVE;
                    String temp = null;
                    // Overtime: period 6 uses livePeriods[4], livePeriod becomes 2 and ${otPeriod}
                    // becomes "2"; period 5 gives livePeriod 1 and an empty ${otPeriod}. The level
                    // below uses the reduced number, so period 5 ranks as 2.
                    if (livePeriod > 4) {
                        temp = livePeriods[4]
                                .replace("${c}", !StringUtil.isBlankSpace(periodLabel) ? periodLabel
                                        + " " : "");
                        livePeriod -= 4;
                        temp = temp.replace("${otPeriod}", livePeriod == 1 ? "" : String.valueOf(livePeriod));
                    } else if (livePeriod > 0) {
                        // Periods 1 to 4 pick templates 0 to 3.
                        temp = livePeriods[(livePeriod - 1) % 5]
                                .replace("${c}", !StringUtil.isBlankSpace(periodLabel) ? periodLabel
                                        + " " : "");
                    } else {
                        // A period of 0 or below shows the label if present, else no text, and
                        // ranks at twice its value.
                        if (!StringUtil.isBlankSpace(periodLabel)) {
                            temp = periodLabel;
                        } else {
                            temp = null;
                        }
                    }

                    level = livePeriod * 2;

                    periodText = temp;
                } catch (NumberFormatException e) {
                    // For a non-numeric period, "FINAL" is checked first, then "HALFTIME".
                    // Anything else is treated as not started.
                    final String defaultText = period.toUpperCase(Locale.US);
                    if (defaultText.contains("FINAL")) {
                        status = S_FINAL;
                        isOvertime = defaultText.contains("OVERTIME") || defaultText.contains("OT");
                        if (isOvertime) {
                            level = LEVEL_FINAL_OVERTIME;
                        } else {
                            level = LEVEL_FINAL;
                        }
                        // Strips overtime markers in any case, so "FINAL OT" and "Final Overtime"
                        // both display as "FINAL".
                        periodText = defaultText.replaceAll("[Oo][Vv][Ee][Rr][Tt][Ii][Mm][Ee]",
                                "").replaceAll("[Oo][Tt]", "").trim();
                    } else if (defaultText.contains("HALFTIME")) {
                        status = S_LIVE;
                        livePeriod = LIVE_PERIOD_HALFTIME;
                        level = LEVEL_HALFTIME;
                        // Halftime keeps the trimmed original text rather than the upper-cased
                        // one.
                        periodText = period;
                    } else {
                        // Passes the upper-cased text for the pregame test and the original text
                        // for display.
                        computeUpcoming(defaultText, period);
                    }
                }
            } else {
                // No period at all means upcoming, and never pregame.
                computeUpcoming(null, null);
            }

            redzoneText = parseRedzone();
            ret = true;
        }

        return ret;
    }

    public boolean isWithGeo() {
        return withGeo;
    }

    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    public int getListIndex() {
        return listIndex;
    }

    public String getRedzoneText() {
        return redzoneText;
    }

    /**
     * Expects "<team> <yards>" split on a single space, and only 20 yards or less produces text.
     * The team whose getB() is 1 comes first and must differ from the team named. With away "AAA"
     * having getB() 1, home "BBB" and redzone "bbb 12", it yields "AAA @ BBB 12". Any parse error
     * leaves the result null.
     */
    private String parseRedzone() {
        String redzoneText = null;
        if (redzone != null) {
            try {
                String[] temp = redzone.trim().split(" ");
                if (temp.length == 2) {
                    int yard = Integer.parseInt(temp[1]);
                    if (yard <= 20) {
                        String posTeam = temp[0].toUpperCase(Locale.US);
                        String awayId = this.awayTeam.getId().trim().toUpperCase(Locale.US);
                        String homeId = this.homeTeam.getId().trim().toUpperCase(Locale.US);
                        if (this.awayTeam.getB() == 1 && homeId.equals(posTeam)) {
                            redzoneText = awayId + " @ " + homeId + " " + yard;
                        } else if (this.homeTeam.getB() == 1 && awayId.equals(posTeam)) {
                            redzoneText = homeId + " @ " + awayId + " " + yard;
                        }
                    }
                }
            } catch (Exception ex) {
                // nop
            }
        }

        return redzoneText;
    }

    public boolean isPlayoff() {
        return isPlayoff;
    }

    public boolean isCurrentSeason() {
        return isCurrentSeason;
    }

    public boolean isPregame() {
        return isPregame;
    }

    public boolean isOvertime() {
        return isOvertime;
    }

    public int getS() {
        return status;
    }

    public int getLevel() {
        return level;
    }

    public int getLivePeriod() {
        return livePeriod;
    }

    public long getTime() {
        return time;
    }

    public String getPeriodText() {
        return periodText;
    }

    public boolean isGbBlackout() {
        return gbBlackout;
    }

    public String getC() {
        return periodLabel;
    }

    public String getD() {
        return date;
    }

    public String getElias() {
        return elias;
    }

    public String getId() {
        return id;
    }

    public String getP() {
        return period;
    }

    public String getT() {
        return timeText;
    }

    public String getY() {
        return redzone;
    }

    public GameTeam getHomeTeam() {
        return homeTeam;
    }

    public GameTeam getAwayTeam() {
        return awayTeam;
    }

    private void reset() {
        isPregame = false;
        isOvertime = false;
        status = S_UNKNOWN;
        level = LEVEL_OHTERS;
        livePeriod = LIVE_PERIOD_NONE;
        time = TIME_NONE;
        periodText = null;
    }

    /**
     * Pregame takes its level and the raw text. Otherwise the kickoff time is formatted when
     * known; when it is not, periodText keeps its earlier value, null after reset.
     */
    private void computeUpcoming(String upperCasedText, String defaultText) {
        status = S_UPCOMING;
        isPregame = upperCasedText != null && upperCasedText.contains("PREGAME");
        if (isPregame) {
            level = LEVEL_PREGAME;
            periodText = defaultText;
        } else {
            level = LEVEL_UPCOMING;
            if (time != TIME_NONE) {
                periodText = DateUtil.format(new Date(time), "EEE MMM d, h:mm aa 'ET'", true);
            }
        }
    }

    public void setGameExtras(WeeklyGamesExtras.GameExtras gameExtras) {
        this.gameExtras = gameExtras;
    }

    public WeeklyGamesExtras.GameExtras getGameExtras() {
        return gameExtras;
    }

    /**
     * Accessible for vip users, games with no extras and unblocked games. A blocked game is also
     * accessible when it is live with audio and the caller supports blackout audio.
     */
    public boolean isAccessable(boolean vip, boolean supportBlackoutAudio) {
        return vip || gameExtras == null || !gameExtras.isBlocked() || (supportBlackoutAudio && gameExtras.isLive() && gameExtras.isHasAudio());
    }

    /**
     * vip users are never treated as blocked.
     */
    public boolean isBlocked(boolean vip) {
        return vip ? false : isBlocked();
    }

    public boolean isBlocked() {
        return gameExtras != null && gameExtras.isBlocked();
    }

    public boolean isAudioGame(boolean vip) {
        return vip ? false : isAudioGame();
    }

    /**
     * True only for a blocked game that is live and has audio; the vip overload above returns
     * false for vip users.
     */
    public boolean isAudioGame() {
        return gameExtras != null && gameExtras.isBlocked() && gameExtras.isLive() && gameExtras.isHasAudio();
    }

    /**
     * Gives "[id] @(away vs home) on [date]", or just "[id]" when a team is missing, and null for
     * a null or empty id.
     */
    public String generateGameDescription() {
        String message = null;
        if (this.id != null && this.id.length() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            sb.append(this.id);
            sb.append(']');
            if (this.homeTeam != null && this.awayTeam != null) {
                sb.append(" @");
                sb.append('(');
                sb.append(this.awayTeam.getId());
                sb.append(" vs ");
                sb.append(this.homeTeam.getId());
                sb.append(')');

                sb.append(" on ");
                sb.append('[');
                sb.append(this.date);
                sb.append(']');
            }

            message = sb.toString();
        }

        return message;
    }
}
