/*
 * Picks which in-app message to show for a trigger and launches MessageActivity with it. At class
 * load a static block groups CustomData's current AppMessages by trigger code, so messages loaded
 * afterwards are not seen by this class. showNFLMessage walks a trigger's messages in list order,
 * skips opted-out or suppressed ones, and checks the time window, the subscription SKU with days
 * remaining, and the display frequency. The first message that passes is shown now or has its id
 * stored for showNFLMessageImmediately. Suppression, pending ids and frequency stamps live in the
 * SharedPreferences file named after the package, and only updateNFLMessage writes the stamps.
 */
package com.garlavo.android.nfl.library.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;

import com.garlavo.android.nfl.basename.activity.MessageActivity;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.messaging.AppMessage;
import com.garlavo.android.nfl.library.bean.messaging.AppMessages;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class NFLMessageUtil {

	/**
	 * Trigger codes are matched against AppMessage.getTrigger(); codes 6 and 7 have no name in
	 * Logger.getTigger and log as an empty string.
	 */
	public static final int TIGGER_APP_OPEN = 0;

	public static final int TIGGER_NO_ACCESS_COACH_FILE = 1;

	public static final int TIGGER_NO_ACCESS_GAME = 2;

	public static final int TIGGER_NO_ACCESS_REDZONE = 3;

	public static final int TIGGER_NO_ACCESS_NETWORK = 4;

	public static final int TIGGER_NO_ACCESS_GEO_RESTRICTION = 5;

	public static final int TIGGER_TRAIL_VIDEO_COMPLETE = 6;

	public static final int TIGGER_APPLICATION_NOT_AVAILABLE = 7;

	/**
	 * A stored suppression value must equal this string exactly for the message to be skipped.
	 */
	private static final String STRING_SUPPRESSED = "DON'T ASK ME AGAIN";

	/**
	 * SUPPRESSION and FREQUENCY are key prefixes; the message id is appended, e.g.
	 * "nflmessagehelper.frequency12".
	 */
	private static final String SUPPRESSION = "nflmessagehelper.suppression";

	private static final String FREQUENCY = "nflmessagehelper.frequency";

	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms.
	 */
	private static final long ONE_DAY = 24 * 3600 * 1000L;

	private static final long ONE_WEEK = 7 * ONE_DAY;

	/**
	 * Any frequency outside these four makes checkFrequency fail and clears the stored stamp.
	 */
	private static final int FREQUENCY_ONCE_EVER = 0;
	private static final int FREQUENCY_ONCE_A_DAY = 1;
	private static final int FREQUENCY_ONCE_A_WEEK = 2;
	private static final int FREQUENCY_EVERY_TIME = 3;

	private static final String FORMAT_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSS";

	/**
	 * Trigger code to messages in the order they appear in AppMessages; a trigger with no messages
	 * has no entry, so lookups return null.
	 */
	private static SparseArray<ArrayList<AppMessage>> sAppMessageTigger;
	static {
		ArrayList<AppMessage> tiggerList;
		AppMessages sAppMessages = CustomData.getCurrentInstance().getAppMessages();
		sAppMessageTigger = new SparseArray<ArrayList<AppMessage>>();
		if (sAppMessages != null && sAppMessages.getAppMessage() != null) {
			AppMessage[] appMessages = sAppMessages.getAppMessage();
			for (AppMessage msg : appMessages) {
				int tigger = msg.getTrigger();
				tiggerList = sAppMessageTigger.get(tigger);
				if (tiggerList == null) {
					tiggerList = new ArrayList<AppMessage>();
					sAppMessageTigger.put(tigger, tiggerList);
				}
				tiggerList.add(msg);
			}
		}
	}

	/**
	 * Boolean.valueOf(String) is true only for "true" in any case, so a missing or other "logging"
	 * value turns logging off.
	 */
	private static Logger sLogger = new Logger(Boolean.valueOf(ConfigManager.getValue("logging")));

	private static class Logger {

		private final String TAG = "MsgLogger";

		private boolean sLog = false;

		public Logger(boolean log) {
			sLog = log;
		}

		public void log(String msg) {
			if (sLog) {
				Log.i(TAG, msg);
			}
		}

		public void logWarning(String msg) {
			if (sLog) {
				Log.w(TAG, msg);
			}
		}

		public void logRule(int tigger) {
			log("[Msg_checkRules] trigger:" + getTigger(tigger));
			log("/*****************************/");
		}

		private String getTigger(int tigger) {
			String tiggerName = "";
			switch (tigger) {
			case TIGGER_APP_OPEN:
				tiggerName = "TIGGER_APP_OPEN";
				break;
			case TIGGER_NO_ACCESS_COACH_FILE:
				tiggerName = "TIGGER_NO_ACCESS_COACH_FILE";
				break;
			case TIGGER_NO_ACCESS_GAME:
				tiggerName = "TIGGER_NO_ACCESS_GAME";
				break;
			case TIGGER_NO_ACCESS_REDZONE:
				tiggerName = "TIGGER_NO_ACCESS_REDZONE";
				break;
			case TIGGER_NO_ACCESS_NETWORK:
				tiggerName = "TIGGER_NO_ACCESS_NETWORK";
				break;
			case TIGGER_NO_ACCESS_GEO_RESTRICTION:
				tiggerName = "TIGGER_NO_ACCESS_GEO_RESTRICTION";
				break;
			}
			return tiggerName;
		}
	}

	/**
	 * Copy of the display fields of an AppMessage, Serializable so it can travel as an Intent
	 * extra to MessageActivity.
	 */
	public static class MessageInfo implements Serializable {

		private static final long serialVersionUID = -748231525871751682L;

		private int id;

		private int style;

		private String message;

		private String buttonText;

		private Boolean noThanks;

		private Boolean optOut;

		private String link;

		public MessageInfo(AppMessage appMsg) {
			id = appMsg.getId();
			style = appMsg.getStyle();
			message = appMsg.getMessage();
			buttonText = appMsg.getButtonText();
			noThanks = appMsg.isNoThanks();
			optOut = appMsg.isOptOut();
			link = appMsg.getLink();
		}

		public int getId() {
			return id;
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

		public Boolean getNoThanks() {
			return noThanks;
		}

		public Boolean getOptOut() {
			return optOut;
		}

		public String getLink() {
			return link;
		}

		/**
		 * Builds a JavaScript argument list; the numbers and strings are quoted and the two flags
		 * are raw. E.g. id 3, style 1, message it's gives '3','1','it\'s',… and a null flag prints
		 * as null.
		 */
		public String getJavaScription() {
			return "'" + this.id + "','" + this.style + "','" + escape(this.message) + "','" + escape(this.buttonText)
					+ "'," + this.noThanks + "," + this.optOut + ",'" + escape(this.link) + "'";
		}

		private static String escape(String value) {
			// String.valueOf turns a null field into "null". Backslashes are doubled before quotes
			// are escaped so the added escapes are not doubled again.
			return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
		}

	}

	public static AppMessage showNFLMessage(Context context, int tigger) {
		return showNFLMessage(context, tigger, true);
	}

	/**
	 * Returns the first message that passes all checks, or null; later messages for the trigger
	 * are not evaluated once one passes.
	 */
	public static AppMessage showNFLMessage(Context context, int tigger, boolean showMessage) {
		ArrayList<AppMessage> appMsgRules = getTiggerRules(tigger);
		boolean success = false;
		if (appMsgRules != null) {
			sLogger.logRule(tigger);
			for (AppMessage appMsg : appMsgRules) {
				boolean hasSuppressed = checkHasSuppressed(context, appMsg);
				if (hasSuppressed) {
					sLogger.log("suppressed");
					continue;
				}

				success = checkRules(context, appMsg);
				sLogger.logWarning("success: " + success);
				if (success) {
					if (showMessage) {
						startMessage(context, appMsg);
					} else {
						// Deferring overwrites any id already pending, so only the latest deferred
						// message is remembered.
						showNFLMessageLater(context, appMsg.getId());
					}
					return appMsg;
				}
			}
		}
		return null;
	}

	public static void showNFLMessageLater(Context context, int appMsgID) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		sp.edit().putString("show.appmessage", String.valueOf(appMsgID)).commit();
	}

	public static void showNFLMessageImmediately(Context context) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String rememberMsg = sp.getString("show.appmessage", null);
		if (rememberMsg != null) {
			// The key is removed before the lookup, so a pending id is used once even when no
			// TIGGER_APP_OPEN message matches it; other triggers' lists are not searched.
			sp.edit().remove("show.appmessage").commit();
			ArrayList<AppMessage> appMsgRules = getTiggerRules(TIGGER_APP_OPEN);
			if (appMsgRules != null) {
				for (AppMessage appMsg : appMsgRules) {
					if (appMsg.getId() == Integer.valueOf(rememberMsg)) {
						startMessage(context, appMsg);
						break;
					}
				}
			}
		}
	}

	/**
	 * Stored value is "id#currentMillis"; checkFrequency reads the millis after '#'.
	 */
	public static void updateNFLMessage(Context context, String id) {
		SharedPreferences shared = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String sb = id + "#" + System.currentTimeMillis();
		shared.edit().putString(FREQUENCY + id, sb).commit();
	}

	private static boolean checkRules(Context context, AppMessage rule) {
		boolean result = false;

		sLogger.log("@@    checkRules[ID]: " + rule.getId() + "    @@");
		// Checks run in order and stop at the first failure, so a message outside its time window
		// never reads the account or preferences.
		boolean ckeckTimeRang = ckeckTimeRang(rule.getStartTime(), rule.getEndTime());
		if (ckeckTimeRang) {
			boolean checkedSKU = checkedSKU(rule.getCurrentSKU(), rule.getCurrentSKUTime());
			if (checkedSKU) {
				result = checkFrequency(context, rule.getId(), rule.getFrequency());
			}
		}

		return result;
	}

	private static boolean ckeckTimeRang(String startTime, String endTime) {
		sLogger.log("timeRang[Target]: " + startTime + " / " + endTime);

		// A blank start or end disables the window entirely; otherwise both bounds are inclusive.
		if (StringUtil.isBlankSpace(startTime) || StringUtil.isBlankSpace(endTime)) {
			return true;
		}

		Calendar calendar = DateUtil.getCurrCalendar();
		long currentTime = calendar.getTime().getTime();
		Date startDate = DateUtil.parse(startTime, FORMAT_TIME);
		Date endDate = DateUtil.parse(endTime, FORMAT_TIME);
		if (currentTime < startDate.getTime() || currentTime > endDate.getTime()) {
			return false;
		}
		return true;
	}

	private static boolean checkedSKU(String currentSKU, String currentSKUTime) {
		sLogger.log("currentSKU/currentSKUTime[Target]: " + currentSKU + " / " + currentSKUTime);

		// Days left is truncated by integer division, e.g. 36 hours to expiry gives 1; with no
		// expiration date it stays -1, so any currentSKUTime of 0 or more fails.
		int subscriptionLeftDay = -1;
		BaseAccount account = CustomData.getCurrentInstance().getAccount();
		Date expirateDate = account.getExpiration();
		if (expirateDate != null) {
			Date date = Calendar.getInstance(TimeZone.getTimeZone("GTM")).getTime();
			subscriptionLeftDay = (int) ((expirateDate.getTime() - date.getTime()) / ONE_DAY);
		}
		// A blank SKU list targets every user, subject only to the day threshold when one is set.
		if (StringUtil.isBlankSpace(currentSKU)
				&& (StringUtil.isBlankSpace(currentSKUTime) || Integer.valueOf(currentSKUTime).intValue() <= subscriptionLeftDay)) {
			return true;
		}
		String userSubcription = account.getSubscription();
		sLogger.log("currentSKU/currentSKUTime: " + userSubcription + " / " + subscriptionLeftDay);
		String[] subcriptions = currentSKU.split(",");
		// Comma-separated SKUs are compared exactly with the user's subscription; the first match
		// alone decides. E.g. SKUs "a,b", user "b", time "30", 10 days left gives false.
		for (String subcription : subcriptions) {
			if (!StringUtil.isBlankSpace(subcription) && subcription.equals(userSubcription)) {
				if (StringUtil.isBlankSpace(currentSKUTime) || Integer.valueOf(currentSKUTime).intValue() <= subscriptionLeftDay) {
					return true;
				}
				break;
			}
		}
		return false;
	}

	private static boolean checkHasSuppressed(Context context, AppMessage appRule) {
		// An opt-out flag on the rule itself suppresses it without reading preferences.
		if (appRule.isOptOut()) {
			sLogger.log("suppress_optOut:" + appRule.getId());
			return true;
		}

		String storeMsg = getStoredMsg(context, SUPPRESSION + appRule.getId());
		if (!StringUtil.isBlankSpace(storeMsg)) {
			sLogger.log("suppress_optOut: " + storeMsg);
		}
		return STRING_SUPPRESSED.equals(storeMsg);
	}

	private static boolean checkFrequency(Context context, int identifier, int frequency) {
		boolean result = true;
		sLogger.log("frequency:" + frequency + "\n{ONCE_EVER = 0,ONCE_A_DAY = 1,ONCE_A_WEEK = 2,EVERY_TIME = 3}");
		if (frequency == FREQUENCY_EVERY_TIME) {
			return result;
		}

		String msgStoredName = FREQUENCY + identifier;
		String storeMsg = getStoredMsg(context, msgStoredName);
		boolean hasStoredID = storeMsg != null;

		long storedStamp = -1;
		if (hasStoredID) {
			// A value that does not split into exactly two parts leaves the stamp at -1, so the
			// day and week checks below pass.
			String[] parts = storeMsg.split("#");
			if (parts != null && parts.length == 2) {
				storedStamp = Long.valueOf(parts[1]);
			}
		}
		switch (frequency) {
		// ONCE_EVER looks only at whether a stamp exists, not its age.
		case FREQUENCY_ONCE_EVER:
			result = !hasStoredID;
			break;
		case FREQUENCY_ONCE_A_DAY:
			// E.g. a stamp 25 hours old gives 90,000,000 > 86,400,000, so the message may show
			// again.
			result = hasStoredID ? System.currentTimeMillis() - storedStamp > ONE_DAY : true;
			break;
		case FREQUENCY_ONCE_A_WEEK:
			result = hasStoredID ? System.currentTimeMillis() - storedStamp > ONE_WEEK : true;
			break;
		default:
			result = false;
			clearStoredMsg(context, msgStoredName);
			break;
		}
		return result;
	}

	private static boolean clearStoredMsg(Context context, String name) {
		SharedPreferences shared = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return shared.edit().remove(name).commit();
	}

	private static String getStoredMsg(Context context, String name) {
		SharedPreferences shared = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return shared.getString(name, null);
	}

	private static ArrayList<AppMessage> getTiggerRules(int tigger) {
		return sAppMessageTigger.get(tigger);
	}

	private static void startMessage(Context context, AppMessage appMsg) {
		MessageInfo msgWebView = new MessageInfo(appMsg);
		Intent intent = new Intent();
		intent.setClass(context, MessageActivity.class);
		// The MessageInfo copy, not the AppMessage, is passed so the extra is Serializable.
		intent.putExtra(Extras.key(K.MESSAGE.MESSAGE), msgWebView);
		context.startActivity(intent);
	}

}
