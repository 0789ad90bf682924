/*
 * Abstract account state (subscription string, team, VIP flag, location type, preview window,
 * no-product-access and free-game flags) that computeSubscription reduces to one SUBSCRIPTION_
 * code. checkMediaPermission(Game, ...) and getCoachType map that code to result codes, and each
 * subclass maps it by feed type in its own checkMediaPermission. startPreview opens a preview
 * window that reuses a start time persisted through SettingsUtil when it falls on the same
 * calendar day, and isPreviewExpired reads the same persisted value. Accounts are built only
 * through Builder.build, which validates packages and config, derives the country and free-country
 * flag, and then calls the subclass newInstance.
 */
package com.garlavo.android.nfl.library.bean.account;

import android.content.Context;

import com.garlavo.android.nfl.library.bean.WeeklyGamesExtras;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class BaseAccount implements Serializable {

    private static final long serialVersionUID = 8142723413927724165L;

    public static final String SKU_PLAY_OFF = "PLAYOFFS";

    public static final String SKU_TEAM = Subscription.TEAM;

    public static final String SKU_FREE = "FREE";

    public static final String SKU_WEEKLY = Subscription.WEEKLY;

    public static final String SKU_SEASON_PLUS = "SEASON_PLUS";

    public static final String SKU_UNKNOWN = "UNKNOWN";

    public static final String COUNTRY_CODE_CA = "CA";

    public static final String COUNTRY_CODE_GB = "GB";

    /**
     * Returned by remainingPreviewMillis once less than one second of a running preview is left.
     */
    public static final long PREVIEW_TIME_REMAINING_END = 0L;

    /**
     * Returned by remainingPreviewMillis when the user has a subscription or no preview has been
     * started.
     */
    public static final long PREVIEW_TIME_REMAINING_NONE = -1L;

    public static final int LOCATION_TYPE_NONE = 0;

    public static final int LOCATION_TYPE_VALID = 2;

    public static final int LOCATION_TYPE_INVALID_COUNTRIES = 3;

    protected static final int SUBSCRIPTION_NONE = 0;

    protected static final int SUBSCRIPTION_PREVIEW = 1;

    protected static final int SUBSCRIPTION_SEASON = 2;

    protected static final int SUBSCRIPTION_SEASON_PLUS = 3;

    protected static final int SUBSCRIPTION_SEASON_TEAM = 4;

    protected static final int SUBSCRIPTION_SEASON_TEAM_NONE = 5;

    protected static final int SUBSCRIPTION_NO_PRODUCT_ACCESS = 6;

    protected static final int SUBSCRIPTION_FREE_GAME = 7;


    /**
     * Result codes 0 to 4 are distinct values returned one at a time and compared by equality, not
     * combined as bit flags.
     */
    public static final int CHECK_PERMISSION_SUCCESS = 0;

    public static final int CHECK_PERMISSION_NO_ACCESS = 1;

    public static final int CHECK_PERMISSION_ERROR_LOCATION = 1 << 1;

    public static final int CHECK_PERMISSION_NO_PLAYOFF_ACCESS = 4;

    public static final int CHECK_PERMISSION_NO_PRODUCT_ACCESS = 3;


    public static final int MESSAGE_TYPE_GAME = 1;

    public static final int MESSAGE_TYPE_NETWORK = 1 << 1;

    public static final int MESSAGE_TYPE_REDZONE = 3;

    public static final int MESSAGE_TYPE_COACH_FILM = 4;


    public static final int PERMISSION_TYPE_REDZONE = 2;

    public static final int PERMISSION_TYPE_NETWORK = 1;

    /**
     * Values returned by getCoachType.
     */
    public static final int PERMISSION_COACH_TYPE_ALL = 0;

    public static final int PERMISSION_COACH_TYPE_NONE = 1;

    public static final int PERMISSION_COACH_TYPE_SELECTED = 1 << 1;  


    protected String mUsername;

    protected String mSubscription;

    protected String mTeamAbbr;

    protected Date mExpiration;

    protected final String mCountry;

    protected final long mPreviewDuration;

    protected final NFLPackages mPackages;

    protected final AccountConfig mConfig;

    /**
     * Starts at 0 (LOCATION_TYPE_NONE), so a non-VIP account fails checkLocation until
     * setLocationType supplies LOCATION_TYPE_VALID.
     */
    protected int mLocationType;

    protected boolean mIsVIP;

    /**
     * Epoch millis; -1 means no preview has been started, which remainingPreviewMillis and
     * hasPermission test for.
     */
    protected long mPreviewStartTime;

    /**
     * Epoch millis; it starts at 0 and endPreview sets it to -1, both of which leave the "at least
     * 1000 ms left" preview checks false.
     */
    protected long mPreviewEndTime;

    /**
     * When true, computeSubscription reports no product access ahead of the subscription string,
     * and hasMediaPermission returns false.
     */
    protected boolean mIsNoProductAccess;

    /**
     * When true, the persisted sample time is ignored: isPreviewExpired reports not expired for
     * any positive duration, and startPreview always opens a fresh window.
     */
    protected final boolean mResetSampleTime;

    protected final boolean mSupportLiveGame;

    protected boolean mWatchingFreeGame;


    /**
     * True when every non-null package has the FREE SKU, which includes an empty or missing
     * package list.
     */
    protected boolean mIsFreeCountry;


    protected BaseAccount(Builder<?> builder) {       
        this.mResetSampleTime = builder.resetSampleTime;
        this.mSupportLiveGame = builder.supportLiveGame;
        this.mPreviewDuration = builder.previewDuration;
        this.mCountry = builder.country;
        this.mPackages = builder.packages;
        this.mConfig = builder.config;

        this.mIsFreeCountry = builder.isFreeCountry;

        this.mPreviewStartTime = -1;
        this.mIsNoProductAccess = false;
    }

    /**
     * When an override returns true, canPreview skips the expiry check and hasPermission counts
     * any started preview.
     */
    public boolean canInfinitePreview() {
        return false;
    }

    public abstract int checkMediaPermission(int feedType, boolean main);


    /**
     * VIP status bypasses the location test entirely.
     */
    protected boolean checkLocation() {
        return this.mIsVIP || (mLocationType == LOCATION_TYPE_VALID);
    }


    /**
     * The comparison ignores case, and a package whose SKU is null gives false.
     */
    public static boolean isTeamPackage(NFLPackages.NFLPackage pkg) {
        return BaseAccount.SKU_TEAM.equalsIgnoreCase(pkg.getSku());
    }

    public static boolean isFreePackage(NFLPackages.NFLPackage pkg) {
        return BaseAccount.SKU_FREE.equalsIgnoreCase(pkg.getSku());
    }

    /**
     * Example: a TEAM subscriber watching their own team's game with country "ca" gets
     * PERMISSION_COACH_TYPE_NONE unless VIP, in which case the result is
     * PERMISSION_COACH_TYPE_SELECTED.
     */
    public int getCoachType(Game game) {
        switch (computeSubscription(game)) {
            case SUBSCRIPTION_SEASON:
                return PERMISSION_COACH_TYPE_SELECTED;

            case SUBSCRIPTION_SEASON_TEAM:
                if (mIsVIP || !COUNTRY_CODE_CA.equalsIgnoreCase(mCountry)) {
                    return PERMISSION_COACH_TYPE_SELECTED;
                }
                return PERMISSION_COACH_TYPE_NONE;

            case SUBSCRIPTION_NO_PRODUCT_ACCESS:
                return PERMISSION_COACH_TYPE_NONE;

            case SUBSCRIPTION_FREE_GAME:
            case SUBSCRIPTION_SEASON_PLUS:
            case SUBSCRIPTION_PREVIEW:
                return PERMISSION_COACH_TYPE_ALL;

            case SUBSCRIPTION_NONE:
            case SUBSCRIPTION_SEASON_TEAM_NONE:
            default:
                return PERMISSION_COACH_TYPE_NONE;
        }
    }

    /**
     * Location and blackout are checked before the subscription, so a blocked game reports
     * CHECK_PERMISSION_ERROR_LOCATION even to a user with no subscription. Example: a non-VIP
     * SEASON user in GB gets the location error for a live current-season playoff game but success
     * for the same game when live is false.
     */
    public int checkMediaPermission(Game game, boolean live, boolean supportBlackoutAudio) {
        if (!checkLocation() || !checkBlock(game, supportBlackoutAudio)) {
            return CHECK_PERMISSION_ERROR_LOCATION;
        }

        if (live && !mSupportLiveGame) {
            return CHECK_PERMISSION_NO_ACCESS;
        }

        switch (computeSubscription(game)) {
            case SUBSCRIPTION_NONE:
            case SUBSCRIPTION_SEASON_TEAM_NONE:
                return CHECK_PERMISSION_NO_ACCESS;

            case SUBSCRIPTION_PREVIEW:
            case SUBSCRIPTION_SEASON:
            case SUBSCRIPTION_SEASON_PLUS:
            case SUBSCRIPTION_FREE_GAME:
                // live playoff games of the current season are restricted in GB and CA for non-VIP users
                if (live && game.isCurrentSeason() && game.isPlayoff() && !mIsVIP
                        && (COUNTRY_CODE_GB.equalsIgnoreCase(mCountry) || COUNTRY_CODE_CA.equalsIgnoreCase(mCountry))) {
                    return CHECK_PERMISSION_ERROR_LOCATION;
                }
                return CHECK_PERMISSION_SUCCESS;

            // The CA test here does not look at the VIP flag, so a CA team subscriber gets the
            // location error even as a VIP.
            case SUBSCRIPTION_SEASON_TEAM:
                if (!COUNTRY_CODE_CA.equalsIgnoreCase(mCountry)) {
                    return CHECK_PERMISSION_SUCCESS;
                }
                return CHECK_PERMISSION_ERROR_LOCATION;

            case SUBSCRIPTION_NO_PRODUCT_ACCESS:
                return CHECK_PERMISSION_NO_PRODUCT_ACCESS;

            default:
                return CHECK_PERMISSION_NO_ACCESS;
        }
    }


    /**
     * Returning false makes checkMediaPermission report a location error rather than a missing
     * subscription.
     */
    protected boolean checkBlock(Game game, boolean checkAudio) {
        return game.isAccessable(mIsVIP, checkAudio);
    }


    /**
     * The checks are ordered by precedence, so the first matching state wins.
     */
    protected int computeSubscription(Game game) {
        // A preview with at least one second left outranks everything, including no product
        // access; 500 ms left does not count.
        if (mPreviewEndTime - System.currentTimeMillis() >= 1000) {
            return SUBSCRIPTION_PREVIEW;
        }

        // Free-game status applies only when a game is given and its extras report isFGOW; a null
        // game skips this check.
        if (mWatchingFreeGame && game != null) {

            WeeklyGamesExtras.GameExtras extra = game.getGameExtras();
            if (extra != null && extra.isFGOW())
                return SUBSCRIPTION_FREE_GAME;
        }

        if (mIsNoProductAccess)
            return SUBSCRIPTION_NO_PRODUCT_ACCESS;

        // Any other non-blank string, for example "WEEKLY" or "MONTHLY", falls through to
        // SUBSCRIPTION_SEASON.
        if (StringUtil.isAllBlankSpace(mSubscription))
            return SUBSCRIPTION_NONE;
        else if (SKU_SEASON_PLUS.equalsIgnoreCase(mSubscription))
            return SUBSCRIPTION_SEASON_PLUS;
        else if (Subscription.TEAM.equalsIgnoreCase(mSubscription)) {
            // With a null game or no team set, a TEAM subscription always yields
            // SUBSCRIPTION_SEASON_TEAM_NONE.
            if (game != null && mTeamAbbr != null) {
                if (mTeamAbbr.equalsIgnoreCase(game.getAwayTeam().getId())) {
                    return SUBSCRIPTION_SEASON_TEAM;
                }
                if (mTeamAbbr.equalsIgnoreCase(game.getHomeTeam().getId())) {
                    return SUBSCRIPTION_SEASON_TEAM;
                }
            }
            return SUBSCRIPTION_SEASON_TEAM_NONE;
        } else
            return SUBSCRIPTION_SEASON;
    }

    /**
     * Reports false for a subscriber who fails the location check, and every check that calls this
     * inherits that gate.
     */
    public boolean hasSubscription()
    {
        return checkLocation() ? !StringUtil.isAllBlankSpace(mSubscription) : false;
    }

    /**
     * Adds a location gate: a non-VIP user outside a valid location counts as expired whatever the
     * stored sample time is.
     */
    public boolean isStrictPreviewExpired(final Context context) {
        if (!mIsVIP) {
            if (mLocationType != LOCATION_TYPE_VALID) {
                return true;
            }
        }
        return isPreviewExpired(context);
    }

    /**
     * A duration of zero or less, including the builder default of -1, always counts as expired.
     * Otherwise the preview expires only when a stored start falls on today's date and less than a
     * second is left; for example, a start at 10:00 with 600000 ms is expired at 10:09:59.5. A
     * missing start or one from another day counts as not expired.
     */
    public boolean isPreviewExpired(final Context context) {
        if (mPreviewDuration <= 0) {
            return true;
        }
        if (mResetSampleTime) {
            return false;
        }

        Long startTime = SettingsUtil.getSampleTime(context);
        if ((startTime != null) && (startTime >= 0)) {
            // The current date fields are read before setTimeInMillis reuses the same calendar for
            // the stored start.
            Calendar calendar = DateUtil.getCurrCalendar();
            long now = calendar.getTimeInMillis();
            int currDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            int currMonth = calendar.get(Calendar.MONTH);
            int currYear = calendar.get(Calendar.YEAR);

            calendar.setTimeInMillis(startTime);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            if ((currDayOfMonth == dayOfMonth && currMonth == month && currYear == year)) {
                return (startTime + mPreviewDuration - now < 1000);
            }
        }

        return false;
    }

    /**
     * Location is checked first, then expiry, and the expiry check is skipped only when infinite
     * preview is allowed.
     */
    public boolean canPreview(Context context) {
        if (!mIsVIP) {
            if (mLocationType != LOCATION_TYPE_VALID) {
                return false;
            }
        }

        if (!canInfinitePreview()) {
            if (isPreviewExpired(context)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Whole minutes by integer division: 90000 ms gives "1", and the default -1 gives "0".
     */
    public String getSampleTime() {
        return String.valueOf(mPreviewDuration / 1000 / 60);
    }

    /**
     * Any value under one second is clamped to 0; after endPreview the start is -1, so the result
     * is -1.
     */
    public long remainingPreviewMillis() {
        long remainingMillis = PREVIEW_TIME_REMAINING_NONE;
        if (!hasSubscription() && mPreviewStartTime >= 0) {
            remainingMillis = mPreviewEndTime - System.currentTimeMillis();
            if (remainingMillis < 1000) {
                remainingMillis = PREVIEW_TIME_REMAINING_END;
            }
        }
        return remainingMillis;
    }

    /**
     * Coach film messages do not depend on permission: they are shown unless the subscription is
     * SEASON_PLUS. Other types need hasPermission, except that network (2) and redzone (3)
     * messages are also allowed while watching a free game.
     */
    public boolean canShowMessage(int type) {
        if (type == MESSAGE_TYPE_COACH_FILM) {
            if (SKU_SEASON_PLUS.equalsIgnoreCase(mSubscription)) {
                return false;
            }
            return true;
        }
        if (hasPermission() || (mWatchingFreeGame && (type == MESSAGE_TYPE_NETWORK || type == MESSAGE_TYPE_REDZONE))) {
            return true;
        }
        return false;
    }

    /**
     * With infinite preview, any start time above 0 counts, whether or not time remains.
     */
    public boolean hasPermission() {
        if (canInfinitePreview()) {
            return hasSubscription() || (mPreviewStartTime > 0);
        } else {
            return hasMediaPermission();
        }
    }

    /**
     * No product access wins over both a subscription and a running preview.
     */
    public boolean hasMediaPermission() {
        if (!mIsNoProductAccess) {
            if (hasSubscription())
                return true;
            return ((mPreviewEndTime - System.currentTimeMillis()) >= 1000);
        }
        return false;
    }

    /**
     * When the stored start is from today, the earlier window is reused instead of granting a new
     * full duration. For example, a start stored at 09:00 with a 10-minute duration gives an end
     * of 09:10, so a call at 09:30 leaves 0 remaining. Otherwise, or when the reset flag is set, a
     * new window starts now and its start is persisted.
     */
    public void startPreview(Context context) {
        if (!mResetSampleTime) {
            Long startTime = SettingsUtil.getSampleTime(context);
            boolean timeReset = (startTime == null) || (startTime < 0);
            if (!timeReset) {
                Calendar calendar = DateUtil.getCurrCalendar();
                int currDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                int currMonth = calendar.get(Calendar.MONTH);
                int currYear = calendar.get(Calendar.YEAR);

                calendar.setTimeInMillis(startTime);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                // The day comparison uses calendar fields in the calendar's own time zone, not a
                // 24-hour span.
                timeReset = !(currDayOfMonth == dayOfMonth &&
                        currMonth == month &&
                        currYear == year);
            }
            if (!timeReset)
            {
                mPreviewStartTime = startTime;
                mPreviewEndTime = mPreviewStartTime + mPreviewDuration;
                return;
            }
        }

        mPreviewStartTime = System.currentTimeMillis();
        mPreviewEndTime = mPreviewStartTime + mPreviewDuration;
        SettingsUtil.setSampleTime(context, mPreviewStartTime);
    }

    public void endPreview() {
        mPreviewEndTime = -1;
        mPreviewStartTime = -1;
    }

    public boolean isNoProductAccess() {
        return this.mIsNoProductAccess;
    }

    /**
     * Setting true clears the subscription, and setting false does not bring it back;
     * setSubscription is needed for that.
     */
    public void setNoProductAccess(boolean isNoProductAccess) {
        if (isNoProductAccess) {
            this.mSubscription = null;
        }
        this.mIsNoProductAccess = isNoProductAccess;
    }

    public String getUserName() {
        return mUsername;
    }

    public void setUserName(String userName) {
        this.mUsername = userName;
    }

    public String getSubscription() {
        return mSubscription;
    }

    public void setTeam(String team) {
        this.mTeamAbbr = team;
    }

    public void setExpiration(Date expiration) {
        this.mExpiration = expiration;
    }

    /**
     * The team abbreviation is trimmed and upper-cased only if setTeam ran before this call; a
     * later setTeam value is stored as given. This call also clears the no-product-access flag.
     */
    public void setSubscription(String subscription) {
        mIsNoProductAccess = false;
        this.mSubscription = subscription;
        if (this.mSubscription != null) {
            if (SKU_TEAM.equalsIgnoreCase(this.mSubscription)) {
                if (mTeamAbbr != null) {
                    mTeamAbbr = mTeamAbbr.trim().toUpperCase();
                }
            }
        }
    }

    public String getCountry() {
        return mCountry;
    }    

    public NFLPackages getPackages() {
        return mPackages;
    }

    /**
     * mPackages is non-null here because Builder.validate requires it.
     */
    public ArrayList<NFLPackages.NFLPackage> getPackagesList() {
        return mPackages.getPackages();
    }

    public Date getExpiration() {
        return mExpiration;
    }

    public AccountConfig getConfig() {
        return mConfig;
    }

    public long getPreviewDuration() {
        return mPreviewDuration;
    }

    public int getLocationType() {
        return mLocationType;
    }

    public void setLocationType(int locationType) {
        this.mLocationType = locationType;
    }

    public boolean isVIP() {
        return mIsVIP;
    }

    public boolean isUserInFreeCountry()
    {
        return mIsFreeCountry;
    }

    public void setVIP(boolean isVIP) {
        this.mIsVIP = isVIP;
    }

    public boolean isGbBlackout() {
        return false;
    }    

    /**
     * Converts the configured seconds to milliseconds; mConfig is non-null because validate
     * requires it.
     */
    public long getSessionPollInterval()
    {
        return mConfig.getSessionPollInterval() * 1000L;
    }

    /**
     * True only for the TEAM subscription string, compared without regard to case.
     */
    public boolean needPlayoffUpsell() {
        return Subscription.TEAM.equalsIgnoreCase(mSubscription);
    }

    public boolean isWatchingFreeGame() {
        return mWatchingFreeGame;
    }

    public void setWatchingFreeGame(boolean isWatchingFreeGame) {
        mWatchingFreeGame = isWatchingFreeGame;
    }

    /**
     * The package-private fields are read directly by the BaseAccount constructor.
     */
    public static abstract class Builder<T extends BaseAccount> {      

        boolean resetSampleTime;

        boolean supportLiveGame;

        /**
         * Left at -1 when not set, which makes isPreviewExpired always report expired.
         */
        long previewDuration = -1;

        String country;

        NFLPackages packages;

        AccountConfig config;

        boolean isFreeCountry;


        protected Builder() {
        }

        public Builder<T> setResetSampleTime(boolean resetSampleTime) {
            this.resetSampleTime = resetSampleTime;
            return this;
        }

        public Builder<T> setSupportLiveGame(boolean supportLiveGame) {
            this.supportLiveGame = supportLiveGame;
            return this;
        }

        public Builder<T> setPreviewDuration(long previewDuration) {
            this.previewDuration = previewDuration;
            return this;
        }

        public Builder<T> setPackages(NFLPackages packages) {
            this.packages = packages;
            return this;
        }

        public Builder<T> setConfig(AccountConfig config) {
            this.config = config;
            return this;
        }

        /**
         * validate must run before fill, because fill dereferences packages.
         */
        public T build() throws IllegalStateException {
            validate();
            fill();
            return newInstance();
        }

        protected abstract T newInstance();

        protected void fill() {
            // The country is read from packages, which validate has already required to be
            // non-null.
            this.country = packages.getCountryCode();
            // Starts true and is cleared by any non-null package whose SKU is not FREE; for
            // example, [FREE, SEASON] gives false.
            isFreeCountry = true;
            if (packages != null) {
                final ArrayList<NFLPackages.NFLPackage> pcks = packages.getPackages();
                if (pcks != null) {
                    for (NFLPackages.NFLPackage pkg : pcks) {
                        if (pkg != null) {
                            if (!SKU_FREE.equalsIgnoreCase(pkg.getSku())) {
                                isFreeCountry = false;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Only packages and config are required; the other builder values keep their defaults.
         */
        protected void validate() throws IllegalStateException {
            if (packages == null) {
                throw new IllegalStateException("Packages must be specificed.");
            }

            if (config == null) {
                throw new IllegalStateException("Config must be specificed.");
            }
        }

    }

}
