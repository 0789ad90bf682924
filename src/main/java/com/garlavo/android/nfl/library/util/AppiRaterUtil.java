/*
 * Decides when to show a rate-the-app dialog and records the user's answer. Callers report app
 * opens and crashes through onAppRatingEvents, which increments counters. showAppRatingPrompt
 * checks the enable switch and any earlier permanent answer, then checkRules tests days since the
 * first check, opens, crashes and a 24-hour cool-down after "later". All state lives in a
 * SharedPreferences file named after the package, while thresholds come from ConfigManager and are
 * read once when the helper is created at class load.
 */
package com.garlavo.android.nfl.library.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.util.DialogHelper;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.Date;

public class AppiRaterUtil {
	private static final String TAG = "ReviewLogger";

	/**
	 * Minimum wait after the user picks the negative ("later") button before the prompt may appear
	 * again.
	 */
	private static final long PROMPT_TIME_DURATION = 1000L * 60 * 60 * 24; // 24 hours
	
	private static final String APPLINE_PHONE = "rateApp_appLink_phone";
	private static final String APPLINE_TABLET = "rateApp_appLink_tablet";
	
	public static final int EVENT_TYPE_APPLICATION_OPEN = 1;
	public static final int EVENT_TYPE_APPLICATION_CRASH = 2;

	/**
	 * Created at class load, so config thresholds and the logging flag are read once and later
	 * config changes are not picked up.
	 */
	private static AppiRaterHelper sAppReterHelper = new AppiRaterHelper();

	/**
	 * isDebugMode is a final false field in AppiRater, so the permanent-answer check and every
	 * rule gate always run.
	 */
	public static void showAppRatingPrompt(final Context context) {
		if(sAppReterHelper.appiRater.enable){
			final boolean isDebugMode = sAppReterHelper.appiRater.isDebugMode;
			final SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			if(!isDebugMode){
				boolean hasOptRating = sAppReterHelper.hasOptRating(sp);
				boolean hasOptNoThanks = sAppReterHelper.hasOptNoThanks(sp);
				sAppReterHelper.logger.i("[App_Rating] hasOptRating:" + hasOptRating);
				sAppReterHelper.logger.i("]App_Rating] hasOptNoThanks:" + hasOptNoThanks);
				// Once the user has rated or declined, the prompt is never shown again.
				if(hasOptRating || hasOptNoThanks){
					return;
				}
			}
			// checkRules can write the first-check timestamp as a side effect, even when it
			// returns false.
			if (sAppReterHelper.checkRules(context, sp, isDebugMode)) {
				createRatingPrompt(context, sp);
			}
		}
	}
	
	/**
	 * Returns whether the counter commit succeeded; an unknown type writes nothing and returns
	 * false.
	 */
	public static boolean onAppRatingEvents (Context context,int type) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		boolean result = false;
		switch (type) {
		case EVENT_TYPE_APPLICATION_OPEN:
			result =  sAppReterHelper.onApplicationOpen(sp);
			break;

		case EVENT_TYPE_APPLICATION_CRASH:
			result =  sAppReterHelper.onApplicationCrash(sp);
			break;

		default:
			break;
		}
		return result;
	}

	/**
	 * Positive marks the app as rated and opens the store link, negative records the time for the
	 * cool-down, and neutral marks a permanent decline; any button then dismisses the dialog.
	 */
	private static void createRatingPrompt(final Context context , final SharedPreferences sp) {
		DialogHelper.showAlertDialog(context, R.string.RATE_APP_TITLE, R.string.RATE_APP_MESSAGE, false,
				new int[]{R.string.RATE_APP_NOW, R.string.RATE_APP_LATER, R.string.RATE_APP_NO_THANKS}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {

						case DialogInterface.BUTTON_POSITIVE:
							sAppReterHelper.storeOptReview(sp);
							// A per-device-type configured link is preferred; if it is blank, the
							// link is built from a string resource followed by the package name.
							String marketLink = ConfigManager.getValue(DeviceTypeHelper.isPhone(context) ? APPLINE_PHONE : APPLINE_TABLET);
							if (StringUtil.isAllBlankSpace(marketLink)) {
								marketLink = context.getString(R.string.RATE_APP_MARKET_LINK) + context.getPackageName();
							}
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink));
							context.startActivity(intent);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							sAppReterHelper.createRetingPromptDate(sp);
							break;

						case DialogInterface.BUTTON_NEUTRAL:
							sAppReterHelper.storePromptNoThanks(sp);
							break;

						default:
							break;
						}
						dialog.dismiss();
					}
				}
				);
	}




	/**
	 *
	 *App rating helper.
	 */
	private static class AppiRaterHelper{
		private static final long ONE_DAY = 24 * 60 * 60 * 1000;
		private static final String RATING_NOTHANKS = "reviewhelper.nothanks";
		private static final String RETING_APPOPEN = "reviewhelper.appopen";
		private static final String RATING_CRASH = "reviewhelper.crash";
		private static final String RATING_SHOWPROMPT = "reviewhelper.showprompt";
		private static final String RATING_APP_INSTALL = "reviewhelper.firstinstall";
		private static final String RATING_RATER = "reviewhelper.opt";
		/**
		 * Boolean.valueOf returns true only for the text "true" ignoring case, so a missing or
		 * other value turns logging off.
		 */
		private final Logger logger = new Logger(Boolean.valueOf(ConfigManager.getValue("logging")));
		private final AppiRater appiRater = new AppiRater(logger);;
		private boolean onApplicationOpen(SharedPreferences sp){
			int appOpen = getApplicationOpen(sp) + 1;
			return sp.edit().putInt(RETING_APPOPEN, appOpen).commit();
		}
		private boolean onApplicationCrash(SharedPreferences sp){
			int appCrash = getApplicationCrash(sp) + 1;
			return sp.edit().putInt(RATING_CRASH, appCrash).commit();
		}
		/**
		 * Gates run in order: days of use, open count, crash count and cool-down, and each is
		 * skipped in debug mode. For example, with daysUsed 3, appOpens 5 and maxCrashes 2, a user
		 * on day 4 with 6 opens, 1 crash and no "later" press passes. If they pressed "later" 10
		 * hours ago, the result is false until 24 hours have passed.
		 */
		private boolean checkRules(Context context , SharedPreferences sp ,boolean isDebugMode){
			boolean checkDaysUse = checkDaysUse(sp);
			if(!checkDaysUse && !isDebugMode){
				return false;
			}
			int appOpen = getApplicationOpen(sp);
			boolean checkAppOpen = appOpen >= appiRater.appOpens;
			logger.i("[App_Rating] appOpen:" + appOpen + " [Target]:" + appiRater.appOpens);
			if(!checkAppOpen && !isDebugMode){
				return false;
			}
			int appCrash = getApplicationCrash(sp);
			boolean checkCrash = appCrash <= appiRater.maxCrashes;
			logger.i("[App_Rating] appCrash:" + appCrash + " [Target]:" + appiRater.maxCrashes);
			if(!checkCrash && !isDebugMode){
				return false;
			}
			long currentDate = System.currentTimeMillis();
			// A value of 0 means the user has never pressed "later", so no cool-down applies.
			long promptDate = sp.getLong(RATING_SHOWPROMPT, 0);
			if(promptDate > 0){
				logger.i("[App_Rating] promptDate:" + new Date(promptDate));
				if(((currentDate - promptDate) >= PROMPT_TIME_DURATION) && !isDebugMode){
					return true;
				}
				return false;
			}
			return true;
		}

		/**
		 * The first call stores "now" as the install stamp, so days are counted from the first
		 * check rather than from the real install. The division truncates, so 47 hours counts as 1
		 * day.
		 */
		private boolean checkDaysUse(SharedPreferences sp){
			long currentTimeMillis = System.currentTimeMillis();
			long installStamp = sp.getLong(RATING_APP_INSTALL, 0);
			if(installStamp == 0){
				installStamp = currentTimeMillis;
				storeAppInstallStamp(sp, currentTimeMillis);
			}
			int appUseDays = (int) ((currentTimeMillis - installStamp) / ONE_DAY);
			logger.i("[App_Rating] daysUse:" + appUseDays + " [Target]" + appiRater.daysUsed);
			return appUseDays >= appiRater.daysUsed;
		}


		private boolean createRetingPromptDate(SharedPreferences sp){
			return sp.edit().putLong(RATING_SHOWPROMPT, System.currentTimeMillis()).commit();
		}

		private boolean storeOptReview(SharedPreferences sp){
			return sp.edit().putBoolean(RATING_RATER, true).commit();
		}

		private boolean storePromptNoThanks(SharedPreferences sp){
			return sp.edit().putBoolean(RATING_NOTHANKS, true).commit();
		}

		private boolean storeAppInstallStamp(SharedPreferences sp,long currentTimeMillis){
			return sp.edit().putLong(RATING_APP_INSTALL, currentTimeMillis).commit();
		}


		private boolean hasOptRating(SharedPreferences sp){
			return sp.getBoolean(RATING_RATER, false);
		}

		private boolean hasOptNoThanks(SharedPreferences sp){
			return sp.getBoolean(RATING_NOTHANKS, false);
		}

		private int getApplicationOpen(SharedPreferences sp){
			return sp.getInt(RETING_APPOPEN, 0);
		}

		private int getApplicationCrash(SharedPreferences sp){
			return sp.getInt(RATING_CRASH, 0);
		}

		/**
		 * The object to store App_Rating info.
		 */
		private final class AppiRater{
			/**
			 * A missing or non-numeric value gives false for enable and 0 for the thresholds.
			 * Integer.valueOf throws on null or bad text, which formatStringToInteger catches and
			 * turns into 0, so a threshold of 0 makes its gate pass at once.
			 */
			private final boolean enable = Boolean.valueOf(ConfigManager.getValue("rateApp_enable"));
			private final int daysUsed = formatStringToInteger(ConfigManager.getValue("rateApp_daysUsed"));
			private final int appOpens = formatStringToInteger(ConfigManager.getValue("rateApp_appOpens"));
			private final int maxCrashes = formatStringToInteger(ConfigManager.getValue("rateApp_maxCrashes"));
			private final boolean isDebugMode = false;
			public AppiRater(Logger logger){
				if(logger != null && logger.canPrintLogger()){
					logger.i("App_Rating[T]: enable:" + enable
							+ " | appOpens:" + appOpens
							+ " | daysUsed:" + daysUsed
							+ " | maxCrashes:" + maxCrashes
							);
				}
			}

			private int formatStringToInteger(String data){
				int integer = 0;
				try {
					integer = Integer.valueOf(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return integer;
			}
		}

	}

	/**
	 * Wraps Log.i so messages are written only when logging was enabled at construction.
	 */
	private static class Logger{
		private final boolean mLogger;
		public Logger(boolean needLog) {
			mLogger = needLog;
		}
		public boolean canPrintLogger(){
			return mLogger;
		}
		public void i(String logSt){
			if(mLogger){
				Log.i(TAG, logSt);
			}
		}
	}

}
