/*
 * An immutable holder for one tab element's page, text and options attributes, as read by
 * ConfigManager.load.
 */
package com.garlavo.framework.application.config;

/**
 * A tab of a tab group in the config: the page it opens, its label, and the name of the config key
 * whose value lists the countries the tab is hidden in.
 */
public class Tab {

    private final String mDefaultPage;
    private final String mText;
    /**
     * Holds the key's name, such as "noGamesCountries", not the country list; the list is that
     * key's config value.
     */
    private final String mOptions;

    public Tab(String defaultPage, String text, String options) {
        mDefaultPage = defaultPage;
        mText = text;
        mOptions = options;
    }

    public String getDefaultPage() {
        return mDefaultPage;
    }

    public String getText() {
        return mText;
    }

    public String getOptions() {
        return mOptions;
    }
}
