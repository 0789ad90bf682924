/*
 * Lists the audio feeds a game can be requested with, each pairing the feed code used in requests
 * with a string resource for its display name. getNameResource loads that string; the home and
 * away variants then fill it through String.format with both team names, while the national radio
 * and Univision entries return it unformatted.
 */
package com.garlavo.android.nfl.library.bean;

import android.content.res.Resources;

import com.garlavo.android.nfl.shaw.R;

import java.io.Serializable;

public enum AudioType implements Serializable {

    NATIONAL_RADIO("ww", R.string.AUDIO_TYPE_NATIONAL_RADIO),
    HOME("home", R.string.AUDIO_TYPE_HOME) {
        @Override
        public String getNameResource(Resources resources, String homeTeam, String awayTeam) {
            String format = super.getNameResource(resources, homeTeam, awayTeam);
            return format(format, homeTeam, awayTeam);
        }
    },
    /**
     * Passes the away team first, so the first placeholder in the away strings gets the away team
     * and the second the home team; with home "A" and away "B" it formats with ("B", "A").
     */
    AWAY("away", R.string.AUDIO_TYPE_AWAY) {
        @Override
        public String getNameResource(Resources resources, String homeTeam, String awayTeam) {
            String format = super.getNameResource(resources, homeTeam, awayTeam);
            return format(format, awayTeam, homeTeam);
        }
    },
    HOME_SAP("homesap", R.string.AUDIO_TYPE_HOME_SAP) {
        @Override
        public String getNameResource(Resources resources, String homeTeam, String awayTeam) {
            String format = super.getNameResource(resources, homeTeam, awayTeam);
            return format(format, homeTeam, awayTeam);
        }
    },
    AWAY_SAP("awaysap", R.string.AUDIO_TYPE_AWAY_SAP) {
        @Override
        public String getNameResource(Resources resources, String homeTeam, String awayTeam) {
            String format = super.getNameResource(resources, homeTeam, awayTeam);
            return format(format, awayTeam, homeTeam);
        }
    },
    UNIVISION("uni", R.string.AUDIO_TYPE_UNIVISION);

    private final String feed;

    private final int nameResource;

    private AudioType(String feed, int nameResource) {
        this.feed = feed;
        this.nameResource = nameResource;
    }

    public String getFeed() {
        return feed;
    }

    /**
     * The base version ignores both team arguments and returns the resource text as is.
     */
    public String getNameResource(Resources resources, String homeTeam, String awayTeam) {
        return resources.getString(nameResource);
    }

    private static String format(String format, String team1, String team2) {
        return String.format(format, team1, team2);
    }
}
