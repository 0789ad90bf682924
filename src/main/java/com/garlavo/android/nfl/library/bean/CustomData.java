/*
 * Keeps the session-wide data loaded for the app: seasons, MVPD list, account, countries, location
 * settings and messages, plus the selected season and week. A Builder checks the required parts
 * and derives the default season and week indices from the seasons. The constructor then starts
 * the current selection at those defaults. Selecting another season later resets the week to that
 * season's default. The instance is reached through getCurrentInstance, which casts whatever the
 * base class holds.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassConfigration;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.messaging.AppMessages;
import com.garlavo.framework.application.BaseCustomData;

import java.io.Serializable;

public class CustomData extends BaseCustomData implements Serializable {

    private static final long serialVersionUID = 811038060272436326L;

    private final Seasons mSeasons;
    private final NLMvpd[] mMvpds;
    private final BaseAccount mAccount;
    private final Countries mCountries;
    private final LocationInformation mLocationInformation;
    private final AppMessages mAppMessages;

    /**
     * Fixed at build time; the current indices below start from these and then change only through
     * their setters.
     */
    private final int mDefaultWeekIndex;
    private final int mDefaultSeasonIndex;

    private int mCurrWeekIndex;
    private int mCurrSeasonIndex;
    private boolean mGameRewindIsBlock;
    /**
     * Boxed so it stays null until setRedZoneLive is called, which callers can tell apart from
     * false.
     */
    private Boolean mHasRedZoneLive;
    
    private String mCurrentWeekLabel;
    private String mCurrentSeason;
    private String mCurrentWeek;
    
    /**
     * Transient, so serialization does not write it and a deserialized copy holds null until it is
     * set again.
     */
    private transient WeeklyGames mWeeklyGames;
    
    private NFLAdobePassConfigration mAdobeConfig;




    /**
     * Public, but only build runs validate and fill; called directly it copies whatever the
     * builder holds, with both default indices left at 0 unless fill already ran.
     */
    public CustomData(Builder builder) {
        super();
        this.mSeasons = builder.seasons;
        this.mMvpds = builder.mvpds;
        this.mAccount = builder.account;
        this.mCountries = builder.countries;
        this.mLocationInformation = builder.locationInformation;
        this.mAppMessages = builder.appMessages;

        this.mDefaultWeekIndex = builder.defaultWeekIndex;
        this.mDefaultSeasonIndex = builder.defaultSeasonIndex;

        this.mCurrWeekIndex = builder.defaultWeekIndex;
        this.mCurrSeasonIndex = builder.defaultSeasonIndex;
    }

    /**
     * The cast throws ClassCastException if the base class holds some other BaseCustomData
     * subtype.
     */
    public static CustomData getCurrentInstance() {
        return (CustomData) BaseCustomData.getCurrentInstance();
    }

    public String getCurrentWeekLabel() {
        return mCurrentWeekLabel;
    }

    public void setCurrentWeekLabel(String currentWeekLabel) {
        this.mCurrentWeekLabel = currentWeekLabel;
    }

    public String getCurrentSeason() {
        return mCurrentSeason;
    }

    public void setCurrentSeason(String currentSeason) {
        this.mCurrentSeason = currentSeason;
    }

    public String getCurrentWeek() {
        return mCurrentWeek;
    }

    public void setCurrentWeek(String currentWeek) {
        this.mCurrentWeek = currentWeek;
    }

    public WeeklyGames getWeeklyGames() {
        return mWeeklyGames;
    }

    public void setWeeklyGames(WeeklyGames mWeeklyGames) {
        this.mWeeklyGames = mWeeklyGames;
    }

    public Boolean hasRedZoneLive() {
        return mHasRedZoneLive;
    }

    public void setRedZoneLive(Boolean hasRedZoneLive) {
        this.mHasRedZoneLive = hasRedZoneLive;
    }

    public boolean isGameRewindIsBlock() {
        return mGameRewindIsBlock;
    }

    public void setGameRewindIsBlock(boolean gameRewindIsBlock) {
        this.mGameRewindIsBlock = gameRewindIsBlock;
    }
    
    public AppMessages getAppMessages() {
        return mAppMessages;
    }

    public Seasons getSeasons() {
        return mSeasons;
    }

    public int getDefaultSeasonIndex() {
        return mDefaultSeasonIndex;
    }

    public int getDefaultWeekIndex() {
        return mDefaultWeekIndex;
    }

    public int getCurrSeasonIndex() {
        return mCurrSeasonIndex;
    }

    public int getCurrWeekIndex() {
        return mCurrWeekIndex;
    }

    public BaseAccount getAccount() {
        return mAccount;
    }

    public NLMvpd[] getMvpds() {
        return mMvpds;
    }

    public Countries getCountries() {
        return mCountries;
    }

    /**
     * Builder validation makes countries non-null for instances made through build.
     */
    public Countries.Country[] getCountriesList() {
        return mCountries.getCountries();
    }

    public LocationInformation getLocationInformation() {
        return mLocationInformation;
    }

    /**
     * Only a real change resets the week: choosing season 2 while on season 1 sets the week to
     * season 2's default week index, while choosing season 1 again keeps the current week.
     */
    public void setCurrSeasonIndex(int currSeasonIndex) {
        if (this.mCurrSeasonIndex != currSeasonIndex) {
            this.mCurrSeasonIndex = currSeasonIndex;
            this.mCurrWeekIndex = getDefaultWeekIndex(mSeasons, currSeasonIndex);
        }
    }

    /**
     * No range check; the value is stored as given.
     */
    public void setCurrWeekIndex(int currWeekIndex) {
        this.mCurrWeekIndex = currWeekIndex;
    }

    /**
     * An index outside the season array throws ArrayIndexOutOfBoundsException.
     */
    private static final int getDefaultWeekIndex(Seasons seasons, int defaultSeason) {
        return seasons.getSeason()[defaultSeason].getDefaultWeekIndex();
    }
    public NFLAdobePassConfigration getAdobeConfig(){
    	return this.mAdobeConfig;
    }
    public void setAdobeConfig(NFLAdobePassConfigration adobeConfig){
    	this.mAdobeConfig = adobeConfig;
    }

    /**
     * Seasons, countries and account are required; MVPDs, location information and messages may
     * stay null.
     */
    public static class Builder {

        Seasons seasons;
        NLMvpd[] mvpds;
        Countries countries;
        BaseAccount account;
        LocationInformation locationInformation;
        AppMessages appMessages;
        int defaultWeekIndex;
        int defaultSeasonIndex;

        public Builder setSeasons(Seasons seasons) {
            this.seasons = seasons;
            return this;
        }

        public Builder setMvpds(NLMvpd[] mvpds) {
            this.mvpds = mvpds;
            return this;
        }

        public Builder setCountries(Countries countries) {
            this.countries = countries;
            return this;
        }

        public Builder setAccount(BaseAccount account) {
            this.account = account;
            return this;
        }

        public Builder setLocationInformation(LocationInformation locationInformation) {
            this.locationInformation = locationInformation;
            return this;
        }
        
        public Builder setAppMessage(AppMessages appMessages){
        	this.appMessages = appMessages;
        	return this;
        }

        public CustomData build() throws IllegalStateException {
            // Validates first so fill never reads a null seasons.
            validate();
            fill();
            return new CustomData(this);
        }

        /**
         * The season index comes from the seasons data and the week index from that season, so
         * nothing set earlier on the builder decides them.
         */
        private void fill() {
            int defaultSeasonIndex = seasons.getDefaultSeasonIndex();
            this.defaultWeekIndex = CustomData.getDefaultWeekIndex(seasons, defaultSeasonIndex);
            this.defaultSeasonIndex = defaultSeasonIndex;
        }

        private void validate() throws IllegalStateException {
            if (seasons == null) {
                throw new IllegalStateException("Seasons must be specificed.");
            }
            if (countries == null) {
                throw new IllegalStateException("Countries must be specificed.");
            }
            if (account == null) {
                throw new IllegalStateException("Account must be specificed.");
            }

        }
    }

}
