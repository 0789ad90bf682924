/*
 * Carries one message rule as plain serializable data: the fields hold the trigger code, display
 * style, texts, link, time window, target subscriptions and repeat frequency, and the getters only
 * return them. Deciding when to show a message is left to the caller, which must read the codes
 * and parse the time and day strings itself.
 */
package com.garlavo.android.nfl.library.bean.messaging;

import java.io.Serializable;

/**
 * One in-app message rule: when it triggers, what it shows, and for which time range,
 * subscriptions and how often.
 */
public class AppMessage implements Serializable {

    /**
     * Fixed so that serialized messages stay readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private int id;

    /** 0 app open, 1-4 no access to coach film, game, Red Zone, network, 5 geo, 6 trial end, 7 app off. */
    private int trigger;

    private int style;

    private String message;

    private String buttonText;

    private boolean noThanks;

    /** True: never shown. */
    private boolean optOut;

    private String link;

    /** "yyyy-MM-dd'T'HH:mm:ss.SSS"; blank for no limit. */
    private String startTime;

    private String endTime;

    /** The subscriptions it is for, comma separated. */
    private String currentSKU;

    /** Days left on the subscription. */
    private String currentSKUTime;

    /** 0 once ever, 1 daily, 2 weekly, 3 every time. */
    private int frequency;

    public int getId() {
        return id;
    }

    public int getTrigger() {
        return trigger;
    }

    public int getStyle() {
        return style;
    }

    public String getMessage() {
        return message;
    }

    public String getButtonText() {
        return buttonText;
    }

    public boolean isNoThanks() {
        return noThanks;
    }

    public boolean isOptOut() {
        return optOut;
    }

    public String getLink() {
        return link;
    }

    /**
     * Raw text; blank means no limit, so parse it only when it is not blank.
     */
    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCurrentSKU() {
        return currentSKU;
    }

    /**
     * Returned as raw text, so a caller needing a number must parse it and handle blank or
     * non-numeric values.
     */
    public String getCurrentSKUTime() {
        return currentSKUTime;
    }

    public int getFrequency() {
        return frequency;
    }
}
