/*
 * Downloads and parses the in-app message rules. The URL comes from a config key chosen by whether
 * the device is a phone or a tablet, and the request uses a cached copy when the network fetch
 * fails. The method returns null when the URL is blank or when the connection, lookup or parse
 * throws; those exceptions are only printed.
 */
package com.garlavo.android.nfl.library.util;

import android.content.Context;

import com.garlavo.android.nfl.library.bean.messaging.AppMessages;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

public class NFLMessageHelper {

	private static final String TRIGGERULES_TABLET = "triggerRules_tablet";
	private static final String TRIGGERULES_PHONE = "triggerRules_phone";

	public static AppMessages getNFLMessage(Context context) {
		AppMessages messages = null;
		String url = null;
		if (DeviceTypeHelper.isPhone(context))
			url = ConfigManager.getValue(TRIGGERULES_PHONE);
		else
			url = ConfigManager.getValue(TRIGGERULES_TABLET);

		if (!StringUtil.isBlankSpace(url)) {
			HttpDataTask task = new HttpDataTask();
			// READ_CACHE_ON_ERROR lets an earlier response be parsed when the server cannot be
			// reached.
			task.cacheMode = HttpDataTask.CacheMode.READ_CACHE_ON_ERROR;
			task.uri = url;
			try {
				messages = CommonParser.parseFromString(HttpDataService.getRemoteData(task), new AppMessages());
			} catch (ConnectionException e) {
				e.printStackTrace();
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (ParserException e) {
				e.printStackTrace();
			}
		}
		return messages;
	}

}
