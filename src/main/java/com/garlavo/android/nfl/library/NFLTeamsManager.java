/*
 * Keeps a process-wide registry of football teams and resolves each team's images from drawable
 * fields found by name through reflection. initialize must run with the resource package before
 * the singleton is created, because the private constructor builds the built-in teams and the
 * named team constructors read sRDrawableClass. The registry fills three maps keyed by id,
 * abbreviation and upper-cased full name, plus a set of abbreviations flagged as not normal;
 * addNewTeam later merges configured teams into the same maps. Lookups fall back to a shared
 * placeholder team rather than null, and NFLTeam.getResPath turns a team's resource id back into
 * an image file path.
 */
package com.garlavo.android.nfl.library;

import com.garlavo.android.nfl.library.bean.AppConfig;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class NFLTeamsManager {
    /**
     * Nested R class loaded by initialize; while it is null, every getDrawableResource call ends
     * in an IllegalArgumentException wrapping the NullPointerException.
     */
    private static Class<?> sRDrawableClass;

    public static void initialize(String resPackageName) {
        try {
            // The "$" names the nested drawable class in binary form, so package "a.b" loads
            // "a.b.R$drawable"; a wrong package fails at once with IllegalStateException.
            sRDrawableClass = Class.forName(resPackageName + ".R$drawable");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads a static int field of the drawable class by name, for example "nl_team_logo_gb"; the
     * result is -1 when no such field exists, while any other reflection failure is rethrown
     * unchecked.
     */
    private static int getDrawableResource(String resName) {
        int result = -1;
        try {
            result = sRDrawableClass.getField(resName).getInt(null);
        } catch (NoSuchFieldException e) {
            // missing drawable: keep -1
        } catch (SecurityException e) {
            throw new IllegalStateException(e);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    /**
     * Immutable description of one team: display strings plus one drawable id per image slot, all
     * public final fields set once by a constructor.
     */
    public static final class NFLTeam {
        public final String id;
        public final String abbr;
        public final String name;
        public final String city;
        public final String team;
        public final int res_Logo;
        public final int res_Schedule_L;
        public final int res_Schedule_L_D;
        public final int res_Schedule_R;
        public final int res_Schedule_R_D;
        public final int res_Helmet_L;
        public final int res_Helmet_R;
        /**
         * False for the placeholder, the Pro Bowl entries and configured teams marked external.
         */
        public final boolean isNormal;
        /**
         * The five-argument constructor sets it true, and addNewTeam passes true; the built-in
         * teams get false.
         */
        public final boolean updated;

        /**
         * Placeholder team with empty strings, not normal, and every image slot on the default
         * drawable compiled into this app, so it needs no reflection and works before initialize.
         */
        public NFLTeam() {
            this.isNormal = false;
            this.updated = false;
            this.id = "";
            this.abbr = "";
            this.name = "";
            this.city = "";
            this.team = "";
            this.res_Logo = R.drawable.nl_team_default_image;
            this.res_Schedule_L = R.drawable.nl_team_default_image;
            this.res_Schedule_L_D = R.drawable.nl_team_default_image;
            this.res_Schedule_R = R.drawable.nl_team_default_image;
            this.res_Schedule_R_D = R.drawable.nl_team_default_image;
            this.res_Helmet_L = R.drawable.nl_team_default_image;
            this.res_Helmet_R = R.drawable.nl_team_default_image;
        }

        public NFLTeam(String id, String abbr, String name, boolean isNormal) {
            this.isNormal = isNormal;
            this.updated = false;
            this.id = id;
            this.abbr = abbr;
            this.name = name;
            // the full name is split at its last space into city and team
            int index = name.lastIndexOf(" ");
            this.city = name.substring(0, index);
            this.team = name.substring(index + 1);
            // Lower-cased with a fixed locale so the field name does not depend on the device
            // locale; "NYG" becomes "nyg" and the logo field is "nl_team_logo_nyg".
            String key = abbr.toLowerCase(Locale.US);
            // A missing drawable is stored here as -1, with no per-slot sentinel.
            this.res_Logo = NFLTeamsManager.getDrawableResource("nl_team_logo_" + key);
            this.res_Schedule_L = NFLTeamsManager.getDrawableResource("nl_team_schedule_left_" + key);
            this.res_Schedule_L_D = NFLTeamsManager.getDrawableResource("nl_team_schedule_left_d_"
                    + key);
            this.res_Schedule_R = NFLTeamsManager.getDrawableResource("nl_team_schedule_right_"
                    + key);
            this.res_Schedule_R_D = NFLTeamsManager.getDrawableResource("nl_team_schedule_right_d_"
                    + key);
            this.res_Helmet_L = NFLTeamsManager.getDrawableResource("nl_team_helmet_left_" + key);
            this.res_Helmet_R = NFLTeamsManager.getDrawableResource("nl_team_helmet_right_" + key);
        }

        public NFLTeam(String id, String abbr, String cityName, String teamName, boolean isNormal) {
            this(id, abbr, cityName, teamName, isNormal, true);
        }

        /**
         * Builds a team from separate city and team names; a null city makes the full name just
         * the team name. Each image slot whose lookup is not positive gets its own negative
         * sentinel, so getResPath can still tell the slots apart.
         */
        public NFLTeam(String id, String abbr, String cityName, String teamName, boolean isNormal,
                       boolean updated) {
            this.isNormal = isNormal;
            this.updated = updated;
            this.id = id;
            this.abbr = abbr;
            String key = abbr.toLowerCase(Locale.US);
            this.name = cityName != null ? cityName + " " + teamName : teamName;
            this.city = cityName;
            this.team = teamName;

            int _res_Logo = NFLTeamsManager.getDrawableResource("nl_team_logo_" + key);
            int _res_Schedule_L = NFLTeamsManager.getDrawableResource("nl_team_schedule_left_" + key);
            int _res_Schedule_L_D = NFLTeamsManager.getDrawableResource("nl_team_schedule_left_d_"
                    + key);
            int _res_Schedule_R = NFLTeamsManager.getDrawableResource("nl_team_schedule_right_"
                    + key);
            int _res_Schedule_R_D = NFLTeamsManager.getDrawableResource("nl_team_schedule_right_d_"
                    + key);
            int _res_Helmet_L = NFLTeamsManager.getDrawableResource("nl_team_helmet_left_" + key);
            int _res_Helmet_R = NFLTeamsManager.getDrawableResource("nl_team_helmet_right_" + key);

            // A missing right helmet, for instance, ends up as -7 rather than the -1 returned by
            // getDrawableResource.
            if (_res_Logo > 0) {
                this.res_Logo = _res_Logo;
            } else {
                this.res_Logo = DRAWABLE_NULL_LOGO;
            }
            if (_res_Schedule_L > 0) {
                this.res_Schedule_L = _res_Schedule_L;
            } else {
                this.res_Schedule_L = DRAWABLE_NULL_Schedule_L;
            }
            if (_res_Schedule_R > 0) {
                this.res_Schedule_R = _res_Schedule_R;
            } else {
                this.res_Schedule_R = DRAWABLE_NULL_Schedule_R;
            }
            if (_res_Schedule_L_D > 0) {
                this.res_Schedule_L_D = _res_Schedule_L_D;
            } else {
                this.res_Schedule_L_D = DRAWABLE_NULL_Schedule_L_D;
            }
            if (_res_Schedule_R_D > 0) {
                this.res_Schedule_R_D = _res_Schedule_R_D;
            } else {
                this.res_Schedule_R_D = DRAWABLE_NULL_Schedule_R_D;
            }
            if (_res_Helmet_L > 0) {
                this.res_Helmet_L = _res_Helmet_L;
            } else {
                this.res_Helmet_L = DRAWABLE_NULL_Helmet_L;
            }
            if (_res_Helmet_R > 0) {
                this.res_Helmet_R = _res_Helmet_R;
            } else {
                this.res_Helmet_R = DRAWABLE_NULL_Helmet_R;
            }
        }

        /**
         * Maps a resource id from one of this team's slots, or a slot sentinel, to a PNG path
         * under the directory configured as "locTeamImages"; for abbreviation "GB" and the logo
         * slot the result ends in "/nl_team_logo_gb.png". Branches are tested in order and the
         * first match wins. An id matching no slot returns a message string rather than null, so a
         * null check cannot detect that case.
         */
        public String getResPath(int resource) {
            String key = abbr.toLowerCase(Locale.US);
            String path = ConfigManager.getValue("locTeamImages");
            path += "/";
            if (resource == DRAWABLE_NULL_LOGO || resource == res_Logo) {
                return path + "nl_team_logo_" + key + ".png";
            } else if (resource == DRAWABLE_NULL_Schedule_L || resource == res_Schedule_L) {
                return path + "nl_team_schedule_left_" + key + ".png";
            } else if (resource == DRAWABLE_NULL_Schedule_L_D || resource == res_Schedule_L_D) {
                return path + "nl_team_schedule_left_d_" + key + ".png";
            } else if (resource == DRAWABLE_NULL_Schedule_R || resource == res_Schedule_R) {
                return path + "nl_team_schedule_right_" + key + ".png";
            } else if (resource == DRAWABLE_NULL_Schedule_R_D || resource == res_Schedule_R_D) {
                return path + "nl_team_schedule_right_d_" + key + ".png";
            } else if (resource == DRAWABLE_NULL_Helmet_L || resource == res_Helmet_L) {
                return path + "nl_team_helmet_left_" + key + ".png";
            } else if (resource == DRAWABLE_NULL_Helmet_R || resource == res_Helmet_R) {
                return path + "nl_team_helmet_right_" + key + ".png";
            } else {
                return "can not find path!";
            }
        }

        /**
         * Real ids pass the positive test in the constructor, so these negative values appear only
         * for missing images and identify which slot was missing.
         */
        private static final int DRAWABLE_NULL_LOGO = -1;
        private static final int DRAWABLE_NULL_Schedule_L = -2;
        private static final int DRAWABLE_NULL_Schedule_L_D = -3;
        private static final int DRAWABLE_NULL_Schedule_R = -4;
        private static final int DRAWABLE_NULL_Schedule_R_D = -5;
        private static final int DRAWABLE_NULL_Helmet_L = -6;
        private static final int DRAWABLE_NULL_Helmet_R = -7;
    }

    /**
     * Abbreviations of teams added as not normal; matched exactly, so case matters.
     */
    private final HashSet<String> mAbnormalAbbrs = new HashSet<String>();
    /**
     * A later put with the same key replaces the earlier team: id "8600" ends up mapped to RIC and
     * "8700" to SAN, so getAllNFLTeams omits AFC and NFC.
     */
    private final HashMap<String, NFLTeam> mId2NFLTeam = new HashMap<String, NFLTeam>();
    private final HashMap<String, NFLTeam> mAbbr2NFLTeam = new HashMap<String, NFLTeam>();
    /**
     * Keys are full names upper-cased with Locale.US, such as "NEW YORK GIANTS".
     */
    private final HashMap<String, NFLTeam> mName2NFLTeam = new HashMap<String, NFLTeam>();
    /**
     * Shared fallback returned by lookups instead of null; callers must not treat it as a real
     * team.
     */
    private final NFLTeam mTempTeam;

    private static NFLTeamsManager sInstance;

    public static synchronized void createInstance() {
        createInstance(false);
    }

    /**
     * With true, a new instance replaces the existing one, dropping any teams merged by
     * addNewTeam.
     */
    public static synchronized void createInstance(boolean igoreHasInstance) {
        if (NFLTeamsManager.sInstance == null || igoreHasInstance) {
            NFLTeamsManager.sInstance = new NFLTeamsManager();
        }
    }

    /**
     * Not synchronized; throws NullPointerException until createInstance has run.
     */
    public static NFLTeamsManager getInstance() {
        if (NFLTeamsManager.sInstance == null) {
            throw new NullPointerException(
                    "NFLTeamsManager instance is null,please call createInstance(...) first.");
        }
        return NFLTeamsManager.sInstance;
    }

    /**
     * Each configured team is added with the update flag and counts as normal unless marked
     * external; an entry reusing an existing id or abbreviation replaces that team in the matching
     * map.
     */
    public void addNewTeam(AppConfig.AppConfig_TeamExt teamExt) {
        if (teamExt != null && teamExt.team != null) {
            for (AppConfig.AppConfig_TeamExt.Team t : teamExt.team) {
                add(t.id, t.abbr, t.cityName, t.teamName, !t.external, true);
            }
        }
    }

    /**
     * Built-in teams come first, then the four Pro Bowl entries, then aliases, which must follow
     * the teams they point to.
     */
    private NFLTeamsManager() {
        add("3800", "ARI", "Arizona Cardinals");
        add("0200", "ATL", "Atlanta Falcons");
        add("0325", "BAL", "Baltimore Ravens");
        add("0610", "BUF", "Buffalo Bills");
        add("0750", "CAR", "Carolina Panthers");
        add("0810", "CHI", "Chicago Bears");
        add("0920", "CIN", "Cincinnati Bengals");
        add("1050", "CLE", "Cleveland Browns");
        add("1200", "DAL", "Dallas Cowboys");
        add("1400", "DEN", "Denver Broncos");
        add("1540", "DET", "Detroit Lions");
        add("1800", "GB", "Green Bay Packers");
        add("2120", "HOU", "Houston Texans");
        add("2200", "IND", "Indianapolis Colts");
        add("2250", "JAC", "Jacksonville Jaguars");
        add("2310", "KC", "Kansas City Chiefs");
        add("2700", "MIA", "Miami Dolphins");
        add("3000", "MIN", "Minnesota Vikings");
        add("3200", "NE", "New England Patriots");
        add("3300", "NO", "New Orleans Saints");
        add("3410", "NYG", "New York Giants");
        add("3430", "NYJ", "New York Jets");
        add("2520", "OAK", "Oakland Raiders");

        add("3700", "PHI", "Philadelphia Eagles");
        add("3900", "PIT", "Pittsburgh Steelers");
        add("4400", "SD", "San Diego Chargers");
        add("4500", "SF", "San Francisco 49ers");
        add("4600", "SEA", "Seattle Seahawks");
        add("2510", "STL", "St. Louis Rams");
        add("4900", "TB", "Tampa Bay Buccaneers");
        add("2100", "TEN", "Tennessee Titans");
        add("5110", "WAS", "Washington Redskins");

        // These use the city/team form, so city "AFC" with "Pro Bowl Team" gives the name key "AFC
        // PRO BOWL TEAM", and all four are recorded as not normal.
        add("8600", "AFC", "AFC", "Pro Bowl Team", false);
        add("8700", "NFC", "NFC", "Pro Bowl Team", false);
        add("8600", "RIC", "RIC", "Pro Bowl Team", false);
        add("8700", "SAN", "SAN", "Pro Bowl Team", false);

        // Extra abbreviations point at the same team object; only the abbreviation map gains keys.
        alias("ARI", "ARZ");
        alias("BAL", "BLT");
        alias("HOU", "HST");
        alias("JAC", "JAX");
        alias("STL", "SL");
        alias("CLE", "CLV");

        mTempTeam = new NFLTeam();
    }

    /**
     * Returns the id map's live values view, so it reflects later addNewTeam calls.
     */
    public Collection<NFLTeam> getAllNFLTeams() {
        return mId2NFLTeam.values();
    }

    public NFLTeam getNFLTeamById(String teamID) {
        NFLTeam nflTeam = mId2NFLTeam.get(teamID);
        if (nflTeam == null) {
            nflTeam = mTempTeam;
        }
        return nflTeam;
    }

    public NFLTeam getNFLTeamByAbbr(String abbr) {
        NFLTeam nflTeam = mAbbr2NFLTeam.get(abbr);
        if (nflTeam == null) {
            nflTeam = mTempTeam;
        }
        return nflTeam;
    }

    /**
     * Returns null only when either argument is null; otherwise trims both parts, joins them with
     * one space and upper-cases, so " Green Bay" and "Packers " find "GREEN BAY PACKERS", and an
     * unknown name gives the placeholder.
     */
    public NFLTeam getNFLTeamByName(String cityName, String teamName) {
        NFLTeam nflTeam = null;
        if (cityName != null && teamName != null) {
            nflTeam = mName2NFLTeam.get((cityName.trim() + " " + teamName.trim()).toUpperCase(Locale.US));
            if (nflTeam == null) {
                nflTeam = mTempTeam;
            }
        }
        return nflTeam;
    }

    /**
     * True for any abbreviation not recorded as abnormal, including unknown ones and aliases.
     */
    public boolean isNormalTeam(String abbr) {
        return !mAbnormalAbbrs.contains(abbr);
    }

    private void add(String id, String abbr, String name) {
        add(id, abbr, name, true);
    }

    /**
     * The name key is the whole name upper-cased, so getNFLTeamByName must match it exactly apart
     * from case and outer spaces.
     */
    private void add(String id, String abbr, String name, boolean isNormal) {
        NFLTeam nflTeam = new NFLTeam(id, abbr, name, isNormal);
        if (!isNormal) {
            mAbnormalAbbrs.add(abbr);
        }
        mId2NFLTeam.put(id, nflTeam);
        mAbbr2NFLTeam.put(abbr, nflTeam);
        mName2NFLTeam.put(name.toUpperCase(Locale.US), nflTeam);
    }

    private void add(String id, String abbr, String cityName, String teamName, boolean isNormal) {
        add(id, abbr, cityName, teamName, isNormal, false);
    }

    /**
     * The abbreviation is upper-cased unless blank, so abbreviation lookups for configured teams
     * need upper case. The name key is added only when both parts are non-blank, so a team without
     * a city is reachable by id and abbreviation only.
     */
    private void add(String id, String abbr, String cityName, String teamName, boolean isNormal, boolean update) {
        if (!StringUtil.isBlankSpace(abbr)) {
            abbr = abbr.toUpperCase(Locale.US);
        }

        NFLTeam nflTeam = new NFLTeam(id, abbr, cityName, teamName, isNormal, update);
        if (!isNormal) {
            mAbnormalAbbrs.add(abbr);
        }
        mId2NFLTeam.put(id, nflTeam);
        mAbbr2NFLTeam.put(abbr, nflTeam);
        if (!StringUtil.isBlankSpace(cityName) && !StringUtil.isBlankSpace(teamName)) {
            mName2NFLTeam.put((cityName + " " + teamName).toUpperCase(Locale.US), nflTeam);
        }
    }

    /**
     * The target is found through getNFLTeamByAbbr, so it must already be added.
     */
    private void alias(String abbr, String... alias) {
        NFLTeam nflTeam = getNFLTeamByAbbr(abbr);
        for (String s : alias) {
            mAbbr2NFLTeam.put(s, nflTeam);
        }
    }
}
