/*
 * Parses a schedule listing into entries grouped by calendar day. parse keeps the text after the
 * first '=' minus the last character and reads it as a JSON array of entries. It formats each
 * start time and groups entries in a TreeMap keyed by midnight of their date, so the days come out
 * in order. Each day's entries are then sorted by start time, and the index of today's group is
 * kept for callers.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.StringUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkEpgs implements CommonParser.ISpecialObject {

	private static final LongComparator LONG_COMPARATOR = new LongComparator();
	private static final EpgComparator EPG_COMPARATOR = new EpgComparator();

	private int initEpg4Days;
	private ArrayList<Epgs4Day> epg4days = null;

	public ArrayList<Epgs4Day> getEpg4days() {
		return epg4days;
	}

	public int getInitEpg4Days() {
		return initEpg4Days;
	}

	@Override
	public void parse(String rawData) throws NotFoundException, ParserException {
		if (StringUtil.isBlankSpace(rawData))
			throw new NotFoundException();
		// With no '=' in the text, indexOf returns -1 and the slice starts at the first character.
		rawData = rawData.trim();
		// the JSON array follows the '=' and the last character is dropped
		String jsonString = rawData.substring(rawData.indexOf('=') + 1,
				rawData.length() - 1).trim();

		try {
			JSONArray array = new JSONArray(jsonString);

			int length = array.length();
			// Today's year, month and day are captured before c2 is reused for each entry below.
			Calendar c2 = DateUtil.getCurrCalendar();
			int year2, month2, day2;
			int todayYear2 = c2.get(Calendar.YEAR);
			int todayMonth2 = c2.get(Calendar.MONTH);
			int todayDay2 = c2.get(Calendar.DAY_OF_YEAR);

			DateFormat dF = DateUtil.createDateFormater("MMMM d, yyyy");
			DateFormat tF = DateUtil.createDateFormater("hh:mm aa 'ET'");

			TreeMap<Long, Epgs4Day> epgs = new TreeMap<Long, Epgs4Day>(
					LONG_COMPARATOR);
			Epgs4Day todayPes4Day = null;
			for (int i = 0; i < length; i++) {
				JSONObject obj = array.getJSONObject(i);
				Epg epg = new Epg();
				// st and t are required, so a missing one raises JSONException, reported as
				// ParserException; c is optional and stays null when absent.
				epg.st = obj.getLong("st");
				epg.t = obj.getString("t");
				if (obj.has("c"))
					epg.c = obj.getString("c");

				c2.setTimeInMillis(epg.st);
				epg.time = tF.format(c2.getTime());

				year2 = c2.get(Calendar.YEAR);
				month2 = c2.get(Calendar.MONTH);
				day2 = c2.get(Calendar.DAY_OF_YEAR);
				// Clearing and setting only the date fields gives midnight of that date, so
				// entries on the same day share one map key.
				c2.clear();
				c2.set(Calendar.YEAR, year2);
				c2.set(Calendar.MONTH, month2);
				c2.set(Calendar.DAY_OF_YEAR, day2);
				Epgs4Day epgs4Day = epgs.get(c2.getTimeInMillis());
				if (epgs4Day == null) {
					epgs4Day = new Epgs4Day();
					epgs4Day.day = dF.format(c2.getTime());
					epgs4Day.epgs = new ArrayList<NetworkEpgs.Epg>();
					if (todayDay2 == day2 && todayMonth2 == month2
							&& todayYear2 == year2) {
						todayPes4Day = epgs4Day;
					}

					epgs.put(c2.getTimeInMillis(), epgs4Day);
				}
				epgs4Day.epgs.add(epg);

			}// for
			// An empty array is reported as NotFoundException and leaves any earlier results in
			// place.
			if (epgs.isEmpty())
				throw new NotFoundException();
			else {
				// sort
				epg4days = new ArrayList<NetworkEpgs.Epgs4Day>();
				Collection<Epgs4Day> col = epgs.values();
				int i = 0;
				for (Epgs4Day epgs4days2 : col) {
					Collections.sort(epgs4days2.epgs, EPG_COMPARATOR);
					epg4days.add(epgs4days2);
					if (todayPes4Day == epgs4days2) {
						// Keeps its previous value, 0 on a new object, when no entry falls on
						// today.
						initEpg4Days = i;
					}
					i++;
				}
			}
		} catch (JSONException e) {
			throw new ParserException(e);
		}
	}

	private static class LongComparator implements Comparator<Long> {

		@Override
		public int compare(Long lhs, Long rhs) {
			// Compares the long values, since == on two boxed Long objects would compare
			// references.
			return (lhs > rhs ? 1 : (lhs.longValue() == rhs.longValue() ? 0 : -1));
		}

	}

	private static class EpgComparator implements Comparator<Epg> {

		@Override
		public int compare(Epg lhs, Epg rhs) {
			long l = lhs.st;
			long r = rhs.st;
			return (l < r ? -1 : (l == r ? 0 : 1));
		}

	}

	public static class Epgs4Day {
		private String day;
		private ArrayList<Epg> epgs;

		public String getDay() {
			return day;
		}

		public ArrayList<Epg> getEpgs() {
			return epgs;
		}
	}

	public static class Epg {
		private long st;
		private String t;
		private String c;
		private String time;// hh:mm aa 'ET'

		public long getSt() {
			return st;
		}

		public String getT() {
			return t;
		}

		public String getC() {
			return c;
		}

		public String getTime() {
			return time;
		}

	}

}
