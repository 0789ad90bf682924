/*
 * Stand-in data for the app's backend (see StubServer): teams, seasons and weeks, games whose
 * kick-offs are set relative to the server's start so that final, live and upcoming games exist on
 * any day, users, packages and countries. Plain, small and made up.
 */
package stub.server;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class StubData {

    /** The zone of every date and time in the feeds (the app shows them as ET). */
    static final ZoneId ZONE = ZoneId.of("America/New_York");

    static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    /** Team id, abbreviation, city and nickname, as NFLTeamsManager knows them. */
    static final String[][] TEAMS = {
            {"3800", "ARI", "Arizona", "Cardinals"}, {"0200", "ATL", "Atlanta", "Falcons"},
            {"0325", "BAL", "Baltimore", "Ravens"}, {"0610", "BUF", "Buffalo", "Bills"},
            {"0750", "CAR", "Carolina", "Panthers"}, {"0810", "CHI", "Chicago", "Bears"},
            {"0920", "CIN", "Cincinnati", "Bengals"}, {"1050", "CLE", "Cleveland", "Browns"},
            {"1200", "DAL", "Dallas", "Cowboys"}, {"1400", "DEN", "Denver", "Broncos"},
            {"1540", "DET", "Detroit", "Lions"}, {"1800", "GB", "Green Bay", "Packers"},
            {"2120", "HOU", "Houston", "Texans"}, {"2200", "IND", "Indianapolis", "Colts"},
            {"2250", "JAC", "Jacksonville", "Jaguars"}, {"2310", "KC", "Kansas City", "Chiefs"},
            {"2700", "MIA", "Miami", "Dolphins"}, {"3000", "MIN", "Minnesota", "Vikings"},
            {"3200", "NE", "New England", "Patriots"}, {"3300", "NO", "New Orleans", "Saints"},
            {"3410", "NYG", "New York", "Giants"}, {"3430", "NYJ", "New York", "Jets"},
            {"2520", "OAK", "Oakland", "Raiders"}, {"3700", "PHI", "Philadelphia", "Eagles"},
            {"3900", "PIT", "Pittsburgh", "Steelers"}, {"4400", "SD", "San Diego", "Chargers"},
            {"4500", "SF", "San Francisco", "49ers"}, {"4600", "SEA", "Seattle", "Seahawks"},
            {"2510", "STL", "St. Louis", "Rams"}, {"4900", "TB", "Tampa Bay", "Buccaneers"},
            {"2100", "TEN", "Tennessee", "Titans"}, {"5110", "WAS", "Washington", "Redskins"}};

    static String[] team(String abbr) {
        for (String[] t : TEAMS) {
            if (t[1].equals(abbr)) {
                return t;
            }
        }
        return null;
    }

    /**
     * A user the sign-in checks against; subscription and team change when a purchase goes through,
     * subscription and mso (a TV provider's) when a test takes them away.
     */
    static final class User {
        final String name, password, email, firstName;
        final boolean vip, redzone;
        String subscription, team, mso;
        long expiration;

        User(String name, String password, String firstName, String subscription, String team, boolean vip,
                String mso, boolean redzone) {
            this.name = name;
            this.password = password;
            this.email = name + "@example.com";
            this.firstName = firstName;
            this.subscription = subscription;
            this.team = team;
            this.vip = vip;
            this.mso = mso;
            this.redzone = redzone;
        }
    }

    static Map<String, User> users(long now) {
        Map<String, User> users = new LinkedHashMap<>();
        for (User u : new User[]{
                new User("season", "season1", "Sam", "SEASON_PLUS", null, false, null, false),
                new User("team", "team1", "Tia", "TEAM", "GB", false, null, false),
                new User("nosub", "nosub1", "Ned", null, null, false, null, false),
                new User("vip", "vip1", "Val", "SEASON", null, true, null, false),
                new User("shawgo", "shawgo1", "Gus", null, null, false, "shawgo", false),
                new User("shawrz", "shawrz1", "Rae", null, null, false, "shawgo", true)}) {
            u.expiration = now + 180 * DAY;
            users.put(u.name, u);
        }
        return users;
    }

    /** Packages: id, sku, product type, team abbreviation (TEAM only), name, amount. */
    static final String[][] PACKAGES = {
            {"101", "SEASON_PLUS", "season", null, "Season Pass Plus", "39.99"},
            {"102", "TEAM", "team", "GB", "Team Pass", "19.99"},
            {"103", "TEAM", "team", "SEA", "Team Pass", "19.99"},
            {"104", "FREE", "free", null, "Free Games", "0.00"},
            {"105", "PLAYOFFS", "playoffs", null, "Playoffs Pass", "9.99"}};

    static String[] pkg(String id) {
        for (String[] p : PACKAGES) {
            if (p[0].equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Countries (id, name) and their states (id, name). */
    static final String[][][] COUNTRIES = {
            {{"US", "United States"}, {"NY", "New York"}, {"WA", "Washington"}, {"WI", "Wisconsin"}, {"TX", "Texas"}},
            {{"CA", "Canada"}, {"AB", "Alberta"}, {"BC", "British Columbia"}, {"ON", "Ontario"}, {"QC", "Quebec"}},
            {{"GB", "United Kingdom"}},
            {{"MX", "Mexico"}}};

    /** One week of a season, with its games. */
    static final class Week {
        final String season, type, label;
        final int value;
        final List<Game> games = new ArrayList<>();

        Week(String season, String type, int value, String label) {
            this.season = season;
            this.type = type;
            this.value = value;
            this.label = label;
        }
    }

    /** A game; its state follows from the time it is asked at and its kick-off. */
    static final class Game {
        final String id, home, away;
        final Week week;
        volatile long kickoff;
        final int seed;
        boolean freeGame, geoBlocked;

        Game(Week week, String id, String home, String away, long kickoff, int seed) {
            this.week = week;
            this.id = id;
            this.home = home;
            this.away = away;
            this.kickoff = kickoff;
            this.seed = seed;
        }

        /** Real minutes since kick-off (negative before it). */
        long elapsed(long now) {
            return (now - kickoff) / MINUTE;
        }

        boolean isFinal(long now) {
            return elapsed(now) >= 195;
        }

        boolean isLive(long now) {
            long e = elapsed(now);
            return e >= 0 && e < 195;
        }

        boolean isPregame(long now) {
            long e = elapsed(now);
            return e >= -60 && e < 0;
        }

        boolean hasStarted(long now) {
            return elapsed(now) >= 0;
        }

        /** Game clock minutes played (0-60): quarters of 45 real minutes, a 15 minute halftime after the second. */
        int gameMinute(long now) {
            long e = Math.max(0, elapsed(now));
            if (e >= 195) {
                return 60;
            }
            if (e >= 105) {
                return (int) (30 + (e - 105) / 3);
            }
            return (int) Math.min(30, e / 3);
        }

        /** Seconds of game clock played. */
        int gameSeconds(long now) {
            long e = Math.max(0, (now - kickoff) / 1000);
            return (int) Math.min(3600, e < 5400 ? e / 3 : e < 6300 ? 1800 : 1800 + (e - 6300) / 3);
        }

        boolean isHalftime(long now) {
            long e = elapsed(now);
            return e >= 90 && e < 105;
        }

        /** Period as the weekly games feed gives it: none, Pregame, 1-4, Halftime, Final. */
        String period(long now) {
            if (isFinal(now)) {
                return "Final";
            }
            if (isHalftime(now)) {
                return "Halftime";
            }
            if (isLive(now)) {
                return String.valueOf(Math.min(4, gameMinute(now) / 15 + 1));
            }
            return isPregame(now) ? "Pregame" : null;
        }

        /** Scoring plays of the whole game: minute, home (1) or away (0), 7 or 3 points. */
        int[][] scoring() {
            int[][] plays = new int[5][];
            for (int i = 0; i < plays.length; i++) {
                int minute = 4 + i * 12 + (seed * 7 + i * 3) % 9;
                plays[i] = new int[]{minute, (seed + i + i / 2) % 2, (seed + i) % 3 == 0 ? 3 : 7};
            }
            return plays;
        }

        int score(boolean home, long now) {
            int minute = gameMinute(now), total = 0;
            if (!hasStarted(now)) {
                return 0;
            }
            for (int[] p : scoring()) {
                if (p[0] <= minute && (p[1] == 1) == home) {
                    total += p[2];
                }
            }
            return total;
        }

        /** Extras status: 0 upcoming, 1 live, 2 DVR (final within a day), 3 final. */
        int extrasStatus(long now) {
            if (isLive(now)) {
                return 1;
            }
            if (isFinal(now)) {
                return now - kickoff < DAY ? 2 : 3;
            }
            return 0;
        }

        ZonedDateTime kickoffTime() {
            return Instant.ofEpochMilli(kickoff).atZone(ZONE);
        }
    }

    final long anchor;
    final String season, lastSeason;
    final List<Week> weeks = new ArrayList<>();
    /** Current-season week shown first; last week that is all final. */
    final int currentWeek, rewindWeek;

    /** Builds the data set around {@code now}: the current week has final, live, pre-game and upcoming games. */
    StubData(long now) {
        ZonedDateTime hour = Instant.ofEpochMilli(now).atZone(ZONE).truncatedTo(ChronoUnit.HOURS);
        anchor = hour.toInstant().toEpochMilli();
        int year = hour.getYear();
        season = String.valueOf(year);
        lastSeason = String.valueOf(year - 1);
        int seed = 0;
        addWeek(lastSeason, "REG", 1, "Week 1", new long[]{-365 * DAY, -365 * DAY, -364 * DAY, -364 * DAY}, seed += 4);
        addWeek(lastSeason, "POST", 1, "Wild Card", new long[]{-300 * DAY, -300 * DAY}, seed += 4);
        addWeek(season, "PRE", 1, "Preseason Week 1", new long[]{-35 * DAY, -35 * DAY, -34 * DAY, -34 * DAY}, seed += 4);
        addWeek(season, "REG", 1, "Week 1", new long[]{-14 * DAY, -14 * DAY, -13 * DAY, -13 * DAY}, seed += 4);
        addWeek(season, "REG", 2, "Week 2", new long[]{-7 * DAY, -7 * DAY, -6 * DAY, -6 * DAY}, seed += 4);
        rewindWeek = 2;
        Week current = addWeek(season, "REG", 3, "Week 3", new long[]{
                -26 * HOUR, -5 * HOUR, -4 * HOUR, -HOUR, -2 * HOUR, HOUR, 3 * HOUR, 26 * HOUR}, 4);
        currentWeek = 3;
        current.games.get(6).freeGame = true;
        current.games.get(4).geoBlocked = true;
        addWeek(season, "REG", 4, "Week 4", new long[]{7 * DAY, 7 * DAY, 8 * DAY, 8 * DAY}, seed += 4);
        addWeek(season, "POST", 1, "Wild Card", new long[]{21 * DAY, 21 * DAY}, seed + 4);
        // the next round's games are not set yet: its schedule has none
        addWeek(season, "POST", 2, "Divisional", new long[0], seed + 8);
    }

    private Week addWeek(String season, String type, int value, String label, long[] offsets, int seed) {
        Week week = new Week(season, type, value, label);
        for (int i = 0; i < offsets.length; i++) {
            long kickoff = anchor + offsets[i];
            ZonedDateTime t = Instant.ofEpochMilli(kickoff).atZone(ZONE);
            // the app reads the feed's time with a 12-hour field and no AM/PM marker, so no game
            // starts in the noon hour: a past one moves an hour earlier, a coming one to a minute
            // before noon, keeping its state (a game in its pre-game show stays in it)
            if (t.getHour() == 12) {
                kickoff += offsets[i] < 0 ? -HOUR : -MINUTE;
                t = Instant.ofEpochMilli(kickoff).atZone(ZONE);
            }
            String id = t.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format(Locale.US, "%02d", i);
            int pair = (seed + i * 2) % TEAMS.length;
            week.games.add(new Game(week, id, TEAMS[pair][1], TEAMS[(pair + 1) % TEAMS.length][1], kickoff, seed + i));
        }
        weeks.add(week);
        return week;
    }

    List<Week> weeks(String season) {
        List<Week> list = new ArrayList<>();
        for (Week w : weeks) {
            if (w.season.equals(season)) {
                list.add(w);
            }
        }
        return list;
    }

    Week week(String season, String type, String value) {
        for (Week w : weeks) {
            if (w.season.equals(season) && w.type.equalsIgnoreCase(type) && String.valueOf(w.value).equals(value)) {
                return w;
            }
        }
        return null;
    }

    Game game(String id) {
        for (Week w : weeks) {
            for (Game g : w.games) {
                if (g.id.equals(id)) {
                    return g;
                }
            }
        }
        return null;
    }

    /** Red Zone weeks of a season: date (yyyyMMdd), start and end (HH:mm), description. */
    List<String[]> redZoneWeeks(String season) {
        List<String[]> list = new ArrayList<>();
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyyMMdd");
        if (season.equals(lastSeason)) {
            ZonedDateTime d = Instant.ofEpochMilli(anchor - 365 * DAY).atZone(ZONE);
            list.add(new String[]{"1", d.format(day), "13:00", "20:00", "Week 1"});
            list.add(new String[]{"2", d.plusDays(7).format(day), "13:00", "20:00", "Week 2"});
        } else if (season.equals(this.season)) {
            ZonedDateTime a = Instant.ofEpochMilli(anchor).atZone(ZONE);
            list.add(new String[]{"1", a.minusDays(14).format(day), "13:00", "20:00", "Week 1"});
            list.add(new String[]{"2", a.minusDays(7).format(day), "13:00", "20:00", "Week 2"});
            // this week's window is on the air now
            String start = a.getHour() == 0 ? "00:00" : String.format(Locale.US, "%02d:00", a.getHour() - 1);
            String end = a.getHour() >= 20 ? "23:59" : String.format(Locale.US, "%02d:00", a.getHour() + 4);
            list.add(new String[]{"3", a.format(day), start, end, "Week 3"});
        }
        return list;
    }
}
