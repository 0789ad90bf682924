/*
 * Decides whether a country is blacked out for a tab in the "main" group from ConfigManager. It
 * finds the tab, resolves its options into a country string, and tests whether the country appears
 * in it. Only the first matching tab is consulted, and no match, a null country or a null country
 * string all mean not blacked out.
 */
package com.garlavo.android.nfl.library.util;

import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Tab;

import java.util.ArrayList;

public class GeoBlackoutUtil {

	public static final String TABS_GROUP = "main";
	private static final String REDZONE = "redzone";
	private static final String NETWORK = "network";

	/**
	 * Matches the tab by exact default page. defaultPage must be non-null, and every tab's default
	 * page must be non-null in the two methods below.
	 */
	public static boolean isBlackout(String defaultPage, String country) {
		boolean blackout = false;
		ArrayList<Tab> tabs = ConfigManager.getTabs(TABS_GROUP);
		for (int i = 0; i < tabs.size(); i++) {
			if (defaultPage.equals(tabs.get(i).getDefaultPage())) {
				String countries = ConfigManager.getValue(tabs.get(i).getOptions());
				// Matching is by substring, so the country code only has to appear somewhere in
				// the resolved string.
				if (country != null && countries != null && countries.contains(country)) {
					blackout = true;
				}
				// if find the defaultPage, break
				break;
			}
		}
		return blackout;
	}

	/**
	 * Uses the first tab whose default page contains "redzone", even when its country string does
	 * not list the country.
	 */
	public static boolean isRedzoneBlackout(String country) {
		boolean blackout = false;
		ArrayList<Tab> tabs = ConfigManager.getTabs(TABS_GROUP);
		for (Tab tab : tabs) {
			String defaultPage = tab.getDefaultPage();
			// contains redzone
			if (defaultPage.contains(REDZONE)) {
				String countries = ConfigManager.getValue(tab.getOptions());
				if (country != null && countries != null && countries.contains(country)) {
					blackout = true;
				}
				break;
			}
		}
		return blackout;
	}

	/**
	 * Same lookup as the redzone check, for the first tab whose default page contains "network".
	 */
	public static boolean isNetworkBlackout(String country) {
		boolean blackout = false;
		ArrayList<Tab> tabs = ConfigManager.getTabs(TABS_GROUP);
		for (Tab tab : tabs) {
			String defaultPage = tab.getDefaultPage();
			// contains network
			if (defaultPage.contains(NETWORK)) {
				String countries = ConfigManager.getValue(tab.getOptions());
				if (country != null && countries != null && countries.contains(country)) {
					blackout = true;
				}
				break;
			}
		}
		return blackout;
	}

}
