/*
 * Per-game extra flags parsed from XML, keyed by game id, with a status code and a bit mask of
 * audio feeds. initAudioTypes must be called before getAudioTypes returns a list. It turns the
 * mask into an ordered list of audio choices and drops the home and away feeds when the two teams
 * are AFC and NFC.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WeeklyGamesExtras implements CommonParser.IXMLObject {

    @AutoFill(key = "game", path = "games")
    private GameExtras[] gameExtras;

    public GameExtras[] getGamesExtras() {
        return gameExtras;
    }

    public static class GameExtras implements CommonParser.IXMLObject, Serializable {
        private static final long serialVersionUID = 5174659711062870335L;
        private static final String TEAM_ABBR_AFC = "AFC";
        private static final String TEAM_ABBR_NFC = "NFC";
        /**
         * The XML keys "ID", "blocked" and "condenseReady" differ from the field names.
         */
        @AutoFill(key = "ID")
        private String id;
        private boolean isFGOW;
        private boolean isPublish;
        private boolean hasAudio;
        @AutoFill(key = "blocked")
        private boolean isBlocked;
        @AutoFill(key = "condenseReady")
        private boolean isCondenseReady;
        /**
         * 游戏状态
         */
        private int status;
        /**
         * 音频位标志
         */
        private int audioFeeds;
        /**
         * 音频类型
         */
        @AutoFill(ignore = true)
        private List<AudioType> mAudioTypes;


        /**
         * Status codes; isLive checks only for STATUS_LIVE.
         */
        public static final int STATUS_UPCOMING = 0;
        public static final int STATUS_LIVE = 1;
        public static final int STATUS_DVR = 2;
        public static final int STATUS_FINAL = 3;

        public boolean isFGOW() {
            return isFGOW;
        }

        public boolean isPublish() {
            return isPublish;
        }

        public boolean isHasAudio() {
            return hasAudio;
        }

        public boolean isBlocked() {
            return isBlocked;
        }

        public boolean isCondenseReady() {
            return isCondenseReady;
        }

        public String getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public boolean isLive() {
            return STATUS_LIVE == status;
        }

        /**
         * 根据audioFeeds位标志初始化音频类型；两队缩写为AFC与NFC时不包含主客队音频
         */
        public void initAudioTypes(String teamAbbr1, String teamAbbr2) {
            // Both abbreviations are trimmed and upper-cased, so " afc" and "nfc" match in either
            // order; if either is null, home and away audio are kept.
            boolean isProBowl = false;
            if (teamAbbr1 != null && teamAbbr2 != null) {
                isProBowl = compare(teamAbbr1.trim().toUpperCase(), teamAbbr2.trim().toUpperCase(), TEAM_ABBR_AFC, TEAM_ABBR_NFC);
            }
            initAudioTypes(isProBowl);

        }

        /**
         * The order is fixed: national radio (bit 8), home, away, home SAP (bit 2), away SAP (bit
         * 1), Univision (bit 4). Example: audioFeeds 10 is 8 plus 2, which gives NATIONAL_RADIO,
         * HOME, AWAY, HOME_SAP; with isProBowl set and audioFeeds 0 the list is empty. Each call
         * replaces the list.
         */
        public void initAudioTypes(boolean isProBowl) {
            // 3 is only the starting capacity; the list can grow to six entries.
            ArrayList<AudioType> list = new ArrayList<AudioType>(3);
            if ((audioFeeds & 8) != 0) {
                list.add(AudioType.NATIONAL_RADIO);
            }

            if (!isProBowl) {
                list.add(AudioType.HOME);
                list.add(AudioType.AWAY);
            }

            if ((audioFeeds & 2) != 0) {
                list.add(AudioType.HOME_SAP);
            }
            if ((audioFeeds & 1) != 0) {
                list.add(AudioType.AWAY_SAP);
            }
            if ((audioFeeds & 4) != 0) {
                list.add(AudioType.UNIVISION);
            }
            mAudioTypes = list;
        }


        /**
         * Null until an initAudioTypes overload has run.
         */
        public List<AudioType> getAudioTypes() {
            return mAudioTypes;
        }

        /**
         * 判断两组值是否相同（不区分顺序）
         *
         * @return 如果相等则返回true,否则返回false.
         */
        private static final boolean compare(String l1, String l2, String r1, String r2) {
            // Matches l1 with r1 and l2 with r2, or the crossed pairs; l1 and l2 must be non-null
            // because equals is called on them.
            return (l1.equals(r1) && l2.equals(r2)) || (l1.equals(r2) && l2.equals(r1));
        }


        public void setFGOW(boolean isFGOW) {
            this.isFGOW = isFGOW;
        }

        public void setPublish(boolean isPublish) {
            this.isPublish = isPublish;
        }

        public void setHasAudio(boolean hasAudio) {
            this.hasAudio = hasAudio;
        }

        public void setBlocked(boolean isBlocked) {
            this.isBlocked = isBlocked;
        }

        public void setCondenseReady(boolean isCondenseReady) {
            this.isCondenseReady = isCondenseReady;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setId(String id) {
            this.id = id;
        }

    }
}
