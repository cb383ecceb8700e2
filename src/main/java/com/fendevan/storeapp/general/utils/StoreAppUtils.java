/*
 * Static helpers for the store app: a server-corrected clock with ISO and display date strings,
 * seat checks on orders, the signed-in user's record, AES for login payloads, and string, UI and
 * cache-file utilities. Every "now" reads StoreAppConfig.lSipServerTimeDelta, so all date logic
 * shifts together when that delta changes. The user record is cached in mMyUserInfo under
 * oMyInfoLock and is mirrored key by key in SharedPreferencesSettings. getMyUserInfo loads it
 * lazily or when PK_REFRESH_MYINFO is set, and updateMyInfo writes it back and replaces the cache.
 * The date helpers build a fresh formatter or Calendar on every call and share no state.
 */
package com.fendevan.storeapp.general.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.JsonReader;
import android.util.Log;
import android.util.Patterns;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.general.JsonGenerator;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.ContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.OrderItem;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StartEndDateTime;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppVIPUserInfo;
import com.fendevan.storeapp.general.http.ProgressCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.w3c.dom.Node;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Static helpers of the general module.
 *
 * Time rules:
 * - The app clock is the SIP server's clock: StoreAppSipWorker stores the server's Date minus the
 *   device time in StoreAppConfig.lSipServerTimeDelta at every registration, and
 *   getSIPServerCorrectedNow adds it to the device time.
 * - Wire and DB timestamps are ISO-8601 UTC, always "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (fixed width, so
 *   the DB can compare them as text). getCalendarFromStr reads that form, ISO with or without
 *   millis and with an offset, "yyyy-MM-dd[ HH:mm[:ss]]" (also with "/"), and a time of day
 *   "HH:mm[:ss]" (on 1970-01-01, the date StoreOpenHours expects).
 * - Display strings (dash, time, Eric style) are written in the Calendar's own time zone.
 */
public class StoreAppUtils {
	private static final String TAG = "StoreAppUtils";

	/**
	 * The 'Z' is literal text, so the pattern means UTC only because getISOUTCString sets the
	 * formatter's zone to UTC.
	 */
	private static final String ISO_UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	private static final String DEFAULT_DELIMITER = ",";
	/** Preference key prefix of a store's table groups; the store id follows it. */
	private static final String PK_TABLE_GROUP_PREFIX = "pk_01062_";

	// "2024-05-01", "2024/05/01 18:30", "2024-05-01T10:30:00.000Z", "2024-05-01T18:30:00+08:00"
	private static final Pattern PATTERN_DATETIME = Pattern.compile(
			"^(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})(?:[T ](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d{1,9}))?)?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?$");
	// "18:30", "18:30:15"
	private static final Pattern PATTERN_TIME = Pattern.compile("^(\\d{1,2}):(\\d{2})(?::(\\d{2}))?$");

	/**
	 * Guards mMyUserInfo. getMyUserInfo, updateMyInfo and isMe all lock it. updateMyInfo calls
	 * getMyUserInfo while already holding it, which works because Java monitors are reentrant.
	 */
	private static final Object oMyInfoLock = new Object();
	/** The signed-in user's record, loaded from the preferences and kept until PK_REFRESH_MYINFO is set. */
	private static StoreAppGeneralUserInfo mMyUserInfo = null;

	// ------------------------------------------------------------------------------------------
	// Clock and date strings
	// ------------------------------------------------------------------------------------------

	/**
	 * "Now" on the SIP server's clock: the device time plus StoreAppConfig.lSipServerTimeDelta, in the
	 * device's default time zone.
	 */
	public static Calendar getSIPServerCorrectedNow() {
		return getSIPServerCorrectedNow(null);
	}

	/**
	 * Same instant as getSIPServerCorrectedNow(), with its fields in the given zone (null = default).
	 */
	public static Calendar getSIPServerCorrectedNow(TimeZone timeZone) {
		Calendar cNow = timeZone == null ? Calendar.getInstance() : Calendar.getInstance(timeZone);
		// Only the instant is shifted and the zone chosen above is kept. For example, a device
		// time of 10:00:00 with a delta of +90000 ms reads 10:01:30.
		cNow.setTimeInMillis(System.currentTimeMillis() + StoreAppConfig.lSipServerTimeDelta);
		return cNow;
	}

	/**
	 * ISO-8601 UTC with millis, e.g. "2024-05-01T10:30:00.000Z"; null gives null.
	 */
	public static String getISOUTCString(Calendar c) {
		if (c == null)
			return null;
		SimpleDateFormat sdf = new SimpleDateFormat(ISO_UTC_FORMAT, Locale.US);
		// The Calendar's own zone is ignored here. A Calendar at 18:30 in GMT+8 formats as
		// "...T10:30:00.000Z".
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new java.util.Date(c.getTimeInMillis()));
	}

	/**
	 * The same instant gives the same string whatever the device's zone is.
	 */
	public static String getNowISOUTCString() {
		return getISOUTCString(getSIPServerCorrectedNow());
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" in the Calendar's own zone; null gives "".
	 */
	public static String getDateTimeStringDash(Calendar c) {
		return formatInZone(c, "yyyy-MM-dd HH:mm:ss");
	}

	public static String getNowDateTimeStringDash() {
		return getDateTimeStringDash(getSIPServerCorrectedNow());
	}

	/**
	 * The server-corrected now in the default zone, formatted with a SimpleDateFormat pattern.
	 */
	public static String getNowDateTimeString(String strPattern) {
		return formatInZone(getSIPServerCorrectedNow(), strPattern);
	}

	/** "HH:mm" in the Calendar's zone. */
	public static String getTimeMinString(Calendar c) {
		return formatInZone(c, "HH:mm");
	}

	/** "HH:mm:ss" in the Calendar's zone. */
	public static String getTimeSecString(Calendar c) {
		return formatInZone(c, "HH:mm:ss");
	}

	/**
	 * Shared by all display formatters. It uses a new SimpleDateFormat on each call, so concurrent
	 * callers never share one, and Locale.US so the digits are ASCII.
	 */
	private static String formatInZone(Calendar c, String strPattern) {
		if (c == null)
			return "";
		SimpleDateFormat sdf = new SimpleDateFormat(strPattern, Locale.US);
		// The pattern is applied in c's zone, so a Calendar in GMT+8 holding 10:30Z gives "18:30"
		// for "HH:mm".
		sdf.setTimeZone(c.getTimeZone());
		return sdf.format(new java.util.Date(c.getTimeInMillis()));
	}

	/**
	 * Parses a date/time string in the default zone; see getCalendarFromStr(String, TimeZone).
	 */
	public static Calendar getCalendarFromStr(String str) {
		return getCalendarFromStr(str, null);
	}

	/**
	 * Parses the forms listed in the class comment. A string with "Z" or an offset keeps its instant;
	 * one without is read in timeZone (null = default). "HH:mm" gives that time on 1970-01-01.
	 * The result's fields are in timeZone. Anything else (names, phone numbers, "") gives null.
	 */
	public static Calendar getCalendarFromStr(String str, TimeZone timeZone) {
		if (str == null)
			return null;
		// Surrounding blanks are dropped so " 18:30 " still matches, and a string that is all
		// blanks returns null on the next check.
		String s = str.trim();
		if (s.length() == 0)
			return null;
		TimeZone tz = timeZone == null ? TimeZone.getDefault() : timeZone;
		try {
			// Groups 1-3 hold the date, 4-6 the optional time, 7 the fraction of a second and 8
			// the zone suffix.
			Matcher m = PATTERN_DATETIME.matcher(s);
			if (m.matches()) {
				// tzField is the zone used to read the fields, while tz is only the zone the
				// result's fields are shown in.
				TimeZone tzField = tz;
				String strZone = m.group(8);
				if (strZone != null) {
					if (strZone.equals("Z")) {
						tzField = TimeZone.getTimeZone("UTC");
					} else {
						// Normalises the offset to "+hhmm": "+08:00" gives "+0800", and "+08" has
						// length 3 and becomes "+0800". The next line then builds "GMT+08:00".
						String strOffset = strZone.replace(":", "");
						if (strOffset.length() == 3)
							strOffset += "00";
						tzField = TimeZone.getTimeZone("GMT" + strOffset.substring(0, 3) + ":" + strOffset.substring(3));
					}
				}
				// No fraction means 0 ms.
				int iMilli = 0;
				if (m.group(7) != null) {
					// The fraction is read as milliseconds: "5" becomes "500", "12" becomes "120",
					// and "123456" is cut to "123".
					String strFraction = (m.group(7) + "00").substring(0, 3);
					iMilli = Integer.parseInt(strFraction);
				}
				// Missing time fields count as 0, so "2024-05-01" is midnight of that date in
				// tzField.
				long lMillis = toMillis(tzField,
						Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
						m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
						m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
						m.group(6) == null ? 0 : Integer.parseInt(m.group(6)),
						iMilli);
				// The parsed instant is placed in tz. "2024-05-01T10:30:00.000Z" read with tz
				// GMT+8 has fields 2024-05-01 18:30.
				Calendar cResult = Calendar.getInstance(tz);
				cResult.setTimeInMillis(lMillis);
				return cResult;
			}
			// A time of day is tried only after the full date form fails to match.
			m = PATTERN_TIME.matcher(s);
			if (m.matches()) {
				// The time is anchored on 1970-01-01 in tz. "18:30" read in GMT+8 is the instant
				// 1970-01-01T10:30Z.
				long lMillis = toMillis(tz, 1970, 1, 1,
						Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
						m.group(3) == null ? 0 : Integer.parseInt(m.group(3)), 0);
				Calendar cResult = Calendar.getInstance(tz);
				cResult.setTimeInMillis(lMillis);
				return cResult;
			}
		} catch (Exception e) {
			// out-of-range fields, e.g. "2024-13-40"
		}
		return null;
	}

	private static long toMillis(TimeZone tz, int iYear, int iMonth, int iDay, int iHour, int iMinute, int iSecond, int iMilli) {
		GregorianCalendar gc = new GregorianCalendar(tz);
		// clear() resets every field, including milliseconds, so nothing from the current time
		// leaks into the result.
		gc.clear();
		// Non-lenient, so "2024-02-30" throws instead of rolling over into March.
		gc.setLenient(false);
		// The month argument is 1-based while Calendar months are 0-based, so 5 becomes
		// Calendar.MAY.
		gc.set(iYear, iMonth - 1, iDay, iHour, iMinute, iSecond);
		gc.set(Calendar.MILLISECOND, iMilli);
		// non-lenient: throws IllegalArgumentException on an invalid field
		return gc.getTimeInMillis();
	}

	/**
	 * True when both fall on the same calendar day, counted in c1's time zone.
	 */
	public static boolean isSameDate(Calendar c1, Calendar c2) {
		if (c1 == null || c2 == null)
			return false;
		// Both days are taken in c1's zone, so the result can change when the arguments are
		// swapped. For example, c1 at 2024-05-01 23:30 GMT+8 (15:30Z) and c2 at 16:30Z are
		// different days: c2 is 2024-05-02 00:30 in GMT+8.
		return dayKey(c2, c1.getTimeZone()) == dayKey(c1, c1.getTimeZone());
	}

	/**
	 * True when cDate's day lies within [cStart's day, cEnd's day], counted in cStart's zone.
	 */
	public static boolean isInDateDuration(Calendar cDate, Calendar cStart, Calendar cEnd) {
		if (cDate == null || cStart == null || cEnd == null)
			return false;
		TimeZone tz = cStart.getTimeZone();
		// Both ends are inclusive. When cStart's day is after cEnd's day, no date matches.
		int iDay = dayKey(cDate, tz);
		return iDay >= dayKey(cStart, tz) && iDay <= dayKey(cEnd, tz);
	}

	/**
	 * Encodes the day as the integer yyyymmdd (2024-05-01 gives 20240501), so numeric order
	 * follows calendar order and the range checks above can use >= and <=.
	 */
	private static int dayKey(Calendar c, TimeZone tz) {
		Calendar cTmp = Calendar.getInstance(tz);
		cTmp.setTimeInMillis(c.getTimeInMillis());
		return cTmp.get(Calendar.YEAR) * 10000 + (cTmp.get(Calendar.MONTH) + 1) * 100 + cTmp.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Booking-list care window: the accept time is on the same day as the server-corrected now (in the
	 * accept time's zone). Other days count as future or past.
	 */
	public static boolean isInCareDuration(Calendar cAcceptDateTime) {
		if (cAcceptDateTime == null)
			return false;
		// Now is built in the accept time's zone, so the day is counted there.
		return isSameDate(cAcceptDateTime, getSIPServerCorrectedNow(cAcceptDateTime.getTimeZone()));
	}

	/** Date with weekday, no time. */
	public static String formattedEricStyleDate(Calendar c) {
		return formattedEricStyleDate(c, null, true, false);
	}

	/** Date with weekday, and "HH:mm" when bShowTime. */
	public static String formattedEricStyleDate(Calendar c, boolean bShowTime) {
		return formattedEricStyleDate(c, null, true, bShowTime);
	}

	public static String formattedEricStyleDate(Calendar c, boolean bShowWeekday, boolean bShowTime) {
		return formattedEricStyleDate(c, null, bShowWeekday, bShowTime);
	}

	/**
	 * Display date in c's own zone: "MM/dd", "yyyy/MM/dd" when the year is not the reference year
	 * (cRef's, or the server-corrected now's), then the short weekday when bShowWeekday, then
	 * " HH:mm" when bShowTime. With a cRef on the same day only "HH:mm" is given; with a cRef on
	 * another day the time is always shown. When the time is shown the text ends with "HH:mm"
	 * (callers colour its last 5 characters). null gives "".
	 */
	public static String formattedEricStyleDate(Calendar c, Calendar cRef, boolean bShowWeekday, boolean bShowTime) {
		if (c == null)
			return "";
		// When cRef falls on the same day, the result is only "HH:mm", whatever the flags say.
		if (cRef != null && isSameDate(c, cRef))
			return getTimeMinString(c);

		Calendar cYearRef = cRef != null ? cRef : getSIPServerCorrectedNow();
		// Both copies are in c's zone, so the year comparison is made there. For example, c on
		// 2024-12-30 with a reference in 2025 gives "2024/12/30".
		Calendar cTmp = Calendar.getInstance(c.getTimeZone());
		cTmp.setTimeInMillis(c.getTimeInMillis());
		Calendar cRefTmp = Calendar.getInstance(c.getTimeZone());
		cRefTmp.setTimeInMillis(cYearRef.getTimeInMillis());

		StringBuilder sb = new StringBuilder();
		sb.append(formatInZone(c, cTmp.get(Calendar.YEAR) == cRefTmp.get(Calendar.YEAR) ? "MM/dd" : "yyyy/MM/dd"));
		if (bShowWeekday) {
			// getShortWeekdays is indexed by Calendar.DAY_OF_WEEK (1 is Sunday), and names follow
			// the device language. For example, 2024-05-01 in an English locale gives "05/01 Wed".
			String[] weekdays = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
			sb.append(" ").append(weekdays[cTmp.get(Calendar.DAY_OF_WEEK)]);
		}
		// A cRef on another day forces the time, so callers comparing two dates always see a clock
		// value at the end.
		if (bShowTime || cRef != null)
			sb.append(" ").append(getTimeMinString(c));
		return sb.toString();
	}

	/**
	 * Opening hours of the legacy store XML (WTime / nDTime): entries separated by newlines or ';',
	 * each "day|HH:mm-HH:mm[|HH:mm-HH:mm...]" (day as the XML numbers it). Times are on 1970-01-01 in
	 * the default zone. Malformed entries are skipped.
	 */
	public static void parseOpenHours(String strOpenHours, IndexLinkedHashMap<Integer, ArrayList<StartEndDateTime>> ilhmOpenHours) {
		if (strOpenHours == null || ilhmOpenHours == null)
			return;
		// CR line ends are normalised first so "\r\n" and a lone "\r" split like "\n". Blank
		// pieces fail the parts check below.
		for (String strEntry : replaceMacCRToLF(strOpenHours).split("[\n;]")) {
			// For example, "1|11:00-14:00|17:00-21:00" splits into the day "1" and two ranges.
			String[] parts = strEntry.trim().split("\\|");
			if (parts.length < 2)
				continue;
			int iDay;
			try {
				iDay = Integer.parseInt(parts[0].trim());
			} catch (NumberFormatException e) {
				continue;
			}
			// An existing list is reused, so a day listed twice collects the ranges of both
			// entries.
			ArrayList<StartEndDateTime> alRanges = ilhmOpenHours.get(iDay);
			if (alRanges == null) {
				alRanges = new ArrayList<StartEndDateTime>();
				// The day is added before any range parses, so an entry whose ranges are all
				// invalid leaves an empty list.
				ilhmOpenHours.put(iDay, alRanges);
			}
			for (int i = 1; i < parts.length; i++) {
				// Ranges with any other number of '-' parts are skipped.
				String[] se = parts[i].trim().split("-");
				if (se.length != 2)
					continue;
				// A bare time reaches PATTERN_TIME and lands on 1970-01-01 in the default zone. An
				// invalid time such as "25:00" fails the non-lenient check and gives null.
				Calendar cStart = getCalendarFromStr(se[0]);
				Calendar cEnd = getCalendarFromStr(se[1]);
				// Both ends must parse, or the range is dropped.
				if (cStart != null && cEnd != null)
					alRanges.add(new StartEndDateTime(cStart, cEnd));
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// Orders and seats
	// ------------------------------------------------------------------------------------------

	/**
	 * Whether the order holds its seat during [cDate, cDate + iQueryMinutes) (only at cDate when
	 * iQueryMinutes <= 0; cDate null = server-corrected now). The order runs from its accepted time
	 * to its seat end, or for its own lot time, or for iSeatLotTime when it has none. Cancelled,
	 * no-show, rejected and timed-out orders hold nothing.
	 */
	public static boolean IsOccupied(Calendar cDate, int iQueryMinutes, StoreAppOrder order, int iSeatLotTime) {
		if (order == null)
			return false;
		// Orders in these states never block a seat.
		if (order.orderState == OrderState.Canceled || order.orderState == OrderState.NoShow
				|| order.orderState == OrderState.Reject || order.orderState == OrderState.TimeOut
				|| order.orderState == OrderState.GroupBuyCancel)
			return false;
		Calendar cStart = order.getAcceptedDateTime();
		if (cStart == null)
			return false;
		long lStart = cStart.getTimeInMillis();
		long lEnd;
		// A recorded seat end, when the table was actually freed, takes precedence over any lot
		// time.
		if (order.sedtSeatDate != null && order.sedtSeatDate.dtEndDateTime != null) {
			lEnd = order.sedtSeatDate.dtEndDateTime.getTimeInMillis();
		} else {
			// The length falls back from the order's own lot time to iSeatLotTime. A value of 0 or
			// less becomes 1 minute so the span is never empty.
			int iLot = order.iBookingLotTime > 0 ? order.iBookingLotTime : iSeatLotTime;
			lEnd = lStart + TimeUnit.MINUTES.toMillis(iLot > 0 ? iLot : 1);
		}
		long lQuery = (cDate == null ? getSIPServerCorrectedNow() : cDate).getTimeInMillis();
		// A point query uses a half-open span: occupied at the start minute and free at the exact
		// end.
		if (iQueryMinutes <= 0)
			return lStart <= lQuery && lQuery < lEnd;
		long lQueryEnd = lQuery + TimeUnit.MINUTES.toMillis(iQueryMinutes);
		// Half-open overlap. For an order from 18:00 to 19:30, a query at 19:00 for 60 minutes
		// gives true and a query at 19:30 gives false.
		return lStart < lQueryEnd && lQuery < lEnd;
	}

	/**
	 * A seated order (accepted, seat start set, no seat end) whose expected done time has passed on the
	 * server-corrected clock: its table may come free late.
	 */
	public static boolean IsWarningOrder(StoreAppOrder order) {
		if (order == null || order.orderState != OrderState.Accepted)
			return false;
		// Only orders seated and not yet left qualify. An order with a seat end is already free.
		if (order.sedtSeatDate == null || order.sedtSeatDate.dtStartDateTime == null || order.sedtSeatDate.dtEndDateTime != null)
			return false;
		Calendar cDone = order.getDoneDateTime();
		// Strictly earlier, so a done time exactly equal to now is not yet a warning.
		return cDone != null && cDone.getTimeInMillis() < getSIPServerCorrectedNow().getTimeInMillis();
	}

	/**
	 * True when the two orders share a table and their seat times [accepted, done] overlap.
	 */
	public static boolean SeatOverlapJudgement(StoreAppOrder order1, StoreAppOrder order2) {
		if (order1 == null || order2 == null)
			return false;
		boolean bSharedTable = false;
		// Any single table key present in both orders is enough to count as shared.
		for (String strTable : order1.ilhmTables.keySet())
			if (order2.ilhmTables.containsKey(strTable))
				bSharedTable = true;
		if (!bSharedTable)
			return false;
		Calendar s1 = order1.getAcceptedDateTime();
		Calendar e1 = order1.getDoneDateTime();
		Calendar s2 = order2.getAcceptedDateTime();
		Calendar e2 = order2.getDoneDateTime();
		if (s1 == null || e1 == null || s2 == null || e2 == null)
			return false;
		// Closed intervals, so touching ends count as an overlap: an order ending at 19:00
		// overlaps one starting at 19:00. IsOccupied, by contrast, treats the end as free.
		return s1.getTimeInMillis() <= e2.getTimeInMillis() && s2.getTimeInMillis() <= e1.getTimeInMillis();
	}

	/**
	 * Short reservation id shown to staff and guests: the CRC32 of the order id in base 36, upper
	 * case, zero-padded to 7 characters. The same order id always gives the same reservation id.
	 */
	public static String ReservationIdEncode(String strOrderId) {
		if (strOrderId == null || strOrderId.length() == 0)
			return "";
		CRC32 crc = new CRC32();
		crc.update(strOrderId.getBytes(StandardCharsets.UTF_8));
		// crc.getValue() lies in 0..2^32-1. Since 36^6 is about 2.18e9 and 36^7 about 7.8e10, the
		// base-36 text has at most 7 characters.
		String strId = Long.toString(crc.getValue(), 36).toUpperCase(Locale.US);
		StringBuilder sb = new StringBuilder();
		// Left padding gives a fixed width, so a checksum of 35 ("Z") becomes "000000Z".
		for (int i = strId.length(); i < 7; i++)
			sb.append('0');
		return sb.append(strId).toString();
	}

	public static String GeneratePeopleText(Context context, int iTotalPeople, int iChild, int iBabySeat) {
		return AmstUtils.GeneratePeopleText(context, iTotalPeople, iChild, iBabySeat);
	}

	/** Options, add-ons, choice items and remarks of an order item, comma-joined. */
	public static String getOrderItemOptionString(OrderItem oi) {
		return oi == null ? "" : oi.getOptionStringForAmstShoppingcar();
	}

	/**
	 * Loads a store's table groups (table -> grouped table -> when grouped) saved by SaveTableGroup;
	 * entries older than a month are dropped by the parser.
	 */
	public static void LoadTableGroup(Context context, String strStoreId, HashMap<String, HashMap<String, Calendar>> hmTableGroup) {
		if (hmTableGroup == null)
			return;
		// Cleared first so a missing key, an empty value or a parse failure leaves no groups from
		// an earlier store.
		hmTableGroup.clear();
		// Each store has its own key, formed by the prefix followed by the store id.
		String strJson = new SharedPreferencesSettings(context).getPreferenceValue(PK_TABLE_GROUP_PREFIX + strStoreId, "");
		if (strJson.length() == 0)
			return;
		try {
			JsonReader reader = new JsonReader(new StringReader(strJson));
			JsonParserFactory.ParseTableGroup(reader, hmTableGroup);
			reader.close();
		} catch (Exception e) {
			// Parse errors are logged and not thrown to the caller.
			Log.e(TAG, "LoadTableGroup", e);
		}
	}

	public static void SaveTableGroup(Context context, String strStoreId, HashMap<String, HashMap<String, Calendar>> hmTableGroup) {
		// A null map is saved as "", which LoadTableGroup reads as no groups.
		new SharedPreferencesSettings(context).setPreferenceValue(PK_TABLE_GROUP_PREFIX + strStoreId,
				hmTableGroup == null ? "" : JsonGenerator.genTableGroup(hmTableGroup));
	}

	// ------------------------------------------------------------------------------------------
	// The signed-in user's record
	// ------------------------------------------------------------------------------------------

	/**
	 * The signed-in user's record. It is read from the secure preferences the first time and again
	 * whenever PK_REFRESH_MYINFO is set (login, logout, register data moves); otherwise the same
	 * instance is returned. Never null.
	 */
	public static StoreAppGeneralUserInfo getMyUserInfo(Context context) {
		synchronized (oMyInfoLock) {
			SharedPreferencesSettings shares = new SharedPreferencesSettings(context);
			// Reloads on first use or when another component has set the refresh flag.
			if (mMyUserInfo == null || shares.getPreferenceValue(SharedPreferencesSettings.PK_REFRESH_MYINFO, false)) {
				mMyUserInfo = loadMyUserInfo(shares);
				// The flag is cleared after a reload so later calls reuse the cached instance. The
				// returned object is that shared instance, and changes to it persist only through
				// updateMyInfo.
				shares.setPreferenceValue(SharedPreferencesSettings.PK_REFRESH_MYINFO, false);
			}
			return mMyUserInfo;
		}
	}

	/**
	 * Saves the whole record as the signed-in user's.
	 */
	public static void updateMyInfo(Context context, StoreAppGeneralUserInfo info) {
		updateMyInfo(context, info, false);
	}

	/**
	 * bFromServer: info is a user entry from the server's user list (D1). Only the fields the server
	 * owns are taken into the stored record (account, name, ids, contacts, title, gender, permissions,
	 * own stores, sync accounts, icon, operators when given); the session token, the chosen store
	 * (unless no longer owned), the operator sign-in and the device settings stay.
	 * The SIP account and password are not part of the record written here: they are owned by
	 * SharedPreferencesSettings.initialSIPAccount and only read back into strNowUsingSipAccount.
	 */
	public static void updateMyInfo(Context context, StoreAppGeneralUserInfo info, boolean bFromServer) {
		// A null record is ignored and nothing is written.
		if (info == null)
			return;
		synchronized (oMyInfoLock) {
			StoreAppGeneralUserInfo target = info;
			if (bFromServer) {
				// Re-enters the lock and may reload from the preferences first, so the merge lands
				// on the stored state and not on a stale cache.
				target = getMyUserInfo(context);
				// When the caller passes the cached instance itself, merging is skipped. Merging
				// an object into itself would clear its contact list and then copy from the
				// now-empty list.
				if (target != info)
					mergeServerUserInfo(target, info);
			}
			// When bFromServer is false, the caller's own object becomes the cache, so later
			// getMyUserInfo calls return that object.
			saveMyUserInfo(new SharedPreferencesSettings(context), target);
			mMyUserInfo = target;
		}
	}

	/**
	 * True when the given user is the signed-in user (same SIP account, contact value or sync
	 * account). False before the record was first loaded.
	 */
	public static boolean isMe(StoreAppGeneralUserInfo info) {
		synchronized (oMyInfoLock) {
			return info != null && mMyUserInfo != null && mMyUserInfo.compareTo(info) == 0;
		}
	}

	private static void mergeServerUserInfo(StoreAppGeneralUserInfo target, StoreAppGeneralUserInfo server) {
		// An empty account from the server keeps the local one, and negative ids below keep the
		// local ids.
		if (server.strAccount.length() > 0)
			target.strAccount = server.strAccount;
		target.strName = server.strName;
		if (server.iServerDbId >= 0)
			target.iServerDbId = server.iServerDbId;
		if (server.iUserMainId >= 0)
			target.iUserMainId = server.iUserMainId;
		target.eReceiveFBMsg = server.eReceiveFBMsg;
		// Contacts are replaced by clones, so later edits to the server object do not reach the
		// stored record.
		target.alContactMethod.clear();
		for (ContactMethod cm : server.alContactMethod)
			target.alContactMethod.add(cm.clone());
		target.strTitle = server.strTitle;
		target.eGender = server.eGender;
		target.ePermBooking = server.ePermBooking;
		target.ePermViewReport = server.ePermViewReport;
		target.ePermStoreInfoEdit = server.ePermStoreInfoEdit;
		target.hsSipAccountForSync.clear();
		target.hsSipAccountForSync.addAll(server.hsSipAccountForSync);
		// An empty icon URL and a null birthday keep the local values, while own stores and sync
		// accounts are always replaced in full.
		if (server.strIconUrl.length() > 0)
			target.strIconUrl = server.strIconUrl;
		if (server.cBirthday != null)
			target.cBirthday = server.cBirthday;
		target.ilhmOwnStore.clear();
		target.ilhmOwnStore.putAll(server.ilhmOwnStore);
		// Operators are replaced only when the server sends some, so an empty list keeps the local
		// ones.
		if (server.ilhmOps.size() > 0) {
			target.ilhmOps.clear();
			target.ilhmOps.putAll(server.ilhmOps);
		}
		// For example, with "S2" chosen and the server now listing only "S1", the store id, brand
		// and store names and the operator sign-in are all cleared.
		if (target.strStoreId.length() > 0 && !target.ilhmOwnStore.containsKey(target.strStoreId)) {
			target.strStoreId = target.strBrandName = target.strStoreName = "";
			target.strSignInOpUid = "";
		}
	}

	private static void saveMyUserInfo(SharedPreferencesSettings s, StoreAppGeneralUserInfo u) {
		// Each field has its own key. Enums are stored by ordinal, so reordering the constants of
		// EnumGender or EnumYesNo changes what saved values mean.
		s.setPreferenceValue(SharedPreferencesSettings.PK_USERID, u.strAccount);
		s.setPreferenceValue(SharedPreferencesSettings.PK_SERVERTOKEN, u.strServerToken);
		s.setPreferenceValue(SharedPreferencesSettings.PK_SERVER_DBID, u.iServerDbId);
		s.setPreferenceValue(SharedPreferencesSettings.PK_INPUT_NAME, u.strName);
		s.setPreferenceValue(SharedPreferencesSettings.PK_USERTITLE, u.strTitle);
		s.setPreferenceValue(SharedPreferencesSettings.PK_GENDER, u.eGender.ordinal());
		s.setPreferenceValue(SharedPreferencesSettings.PK_ICON_URL, u.strIconUrl);
		s.setPreferenceValue(SharedPreferencesSettings.PK_HQSIPACCOUNT, u.strHQSipAccount);
		// The birthday is written as ISO UTC. getCalendarFromStr keeps its instant on load, and an
		// empty value loads as null.
		s.setPreferenceValue(SharedPreferencesSettings.PK_BIRTHDAY, u.cBirthday == null ? "" : getISOUTCString(u.cBirthday));
		s.setPreferenceValue(SharedPreferencesSettings.PK_RECV_FBM, u.eReceiveFBMsg.ordinal());
		// Written as a JSON array and read back by readStringList.
		s.setPreferenceValue(SharedPreferencesSettings.PK_OTHER_SIP_ACCOUNT, new JSONArray(u.hsSipAccountForSync).toString());
		s.setPreferenceValue(SharedPreferencesSettings.PK_MOBILE, u.getContactMethod(EnumContactMethod.MOBILE));
		s.setPreferenceValue(SharedPreferencesSettings.PK_PHONE_NUMBER, u.getContactMethod(EnumContactMethod.PHONE));
		s.setPreferenceValue(SharedPreferencesSettings.PK_EMAIL, u.getContactMethod(EnumContactMethod.EMAIL));
		s.setPreferenceValue(SharedPreferencesSettings.PK_GMAIL, u.getContactMethod(EnumContactMethod.GMAIL));
		s.setPreferenceValue(SharedPreferencesSettings.PK_FBID, u.getContactMethod(EnumContactMethod.FB));

		// own stores: two JSON arrays in the same order (ids, "brand store" names)
		s.setPreferenceValue(SharedPreferencesSettings.PK_OWNSTOREID, new JSONArray(u.ilhmOwnStore.keySet()).toString());
		// loadMyUserInfo pairs ids and names by index, and a missing name becomes "".
		s.setPreferenceValue(SharedPreferencesSettings.PK_OWNSTORENAME, new JSONArray(u.ilhmOwnStore.values()).toString());
		s.setPreferenceValue(SharedPreferencesSettings.PK_CHOSENSTOREID, u.strStoreId);
		s.setPreferenceValue(SharedPreferencesSettings.PK_BRANDNAME, u.strBrandName);
		s.setPreferenceValue(SharedPreferencesSettings.PK_STORENAME, u.strStoreName);
		s.setPreferenceValue(SharedPreferencesSettings.PK_PERM_BOOKING, u.ePermBooking.ordinal());
		s.setPreferenceValue(SharedPreferencesSettings.PK_PERM_VIEWREPORT, u.ePermViewReport.ordinal());
		s.setPreferenceValue(SharedPreferencesSettings.PK_PERM_STOREINFOEDIT, u.ePermStoreInfoEdit.ordinal());

		// operators (ASO): the K11 aso_info JSON, read back by JsonParserFactory.ParseAsoInfoObj
		s.setPreferenceValue(SharedPreferencesSettings.PK_ASO_MODE, u.eAsoMode.ordinal());
		s.setPreferenceValue(SharedPreferencesSettings.PK_ASO_SIGNEDUID, u.strSignInOpUid);
		s.setPreferenceValue(SharedPreferencesSettings.PK_ASO_JSON, JsonGenerator.GenASOInfo(u.ilhmOps).toString());

		// device settings
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_HIGHLOADMUSTSEAT, u.eConfigHighLoadMustSeat.ordinal());
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_OVERLAPMUSTSEAT, u.eConfigOverlapMustSeat.ordinal());
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_OVERPARTYMUSTSEAT, u.iOverPartyMustSeat);
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_BLOCKMINUTESMUSTSEAT, u.iBlockMinutesMustSeat);
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_HEAVYDUTYNUMBER, u.eConfigHeavyDutyNumber);
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_HEAVYDUTYHIGHLIGHT, u.eConfigHeavyDutyHighLight.ordinal());
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_SKIPDONEPAGE, u.eConfigSkipDonePage.ordinal());
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_SHOWBOOKINGTUTORIAL, u.iConfigShowBookingTutorial);
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_WALKINSKIPINFOANDDONEPAGE, u.eConfigWalkinSkipInfoAndDonePage.ordinal());
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_SKIPPARTYADJUSTDIALOG, u.eConfigSkipPartyAdjustDialog.ordinal());
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_BUFFERTIMEDISPLAYTYPE, u.iConfigBufferTimeDisplayType);
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_ASOAUTOLOGOUTDURATION, u.iASOAutoLogoutMinutes);
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_AUTOSOLUTIONNOTI_TYPE, u.iConfigAutoSolutionNotiType);
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_AUTOSOLUTIONNOTI_LONGPRESS, u.eConfigAutoSolutionRestrictLongPress.ordinal());
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_MVUSED_TYPE, u.iConfigMatchingViewUsedType);
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_MVUSED_KEEP_DEPOSIT_REQUESTED, u.eConfigMatchingViewUsedKeepDepositRequested.ordinal());
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_MVUSED_KEEP_OVER_TABLESIZE, u.eConfigMatchingViewUsedKeepOverTableSize.ordinal());
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_MVUSED_KEEP_MULTI_TABLES, u.eConfigMatchingViewUsedKeepMultiTables.ordinal());
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_MVUSED_KEEP_JUST_FIT, u.eConfigMatchingViewUsedKeepJustFit.ordinal());
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_ASTREAT_TYPE, u.iConfigASTreatType);
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_AST_KEEP_MULTI_TABLES, u.eConfigASTKeepMultiTables.ordinal());
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_AST_KEEP_SIZEFIT, u.eConfigASTKeepPartysizeFit.ordinal());
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_AST_KEEP_HAS_AFTER_FIT, u.eConfigASTKeepHasAfterFit.ordinal());
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_ASOVERSIZE, u.iConfigAutoSolutionOverSize);
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_GRANDLISTDURATION, u.iConfigGrandListDuration);
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_GRANDMODE_OVERTIME_FORCEDONE, u.eConfigGrandModeOverTimeForceDone.ordinal());
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_NEW_BOOKING_SHOW_LIMIT_ORDER_DIALOG, u.iConfigNewBookingShowLimitOrderDialog);
		s.setPreferenceValue(SharedPreferencesSettings.PK_CONFIG_NEW_BOOKING_SHOW_LIMIT_ORDER_BORDER, u.iConfigNewBookingShowLimitOrderBorder);
	}

	/**
	 * Reads the record written by saveMyUserInfo; a missing key keeps the StoreAppGeneralUserInfo
	 * default.
	 */
	private static StoreAppGeneralUserInfo loadMyUserInfo(SharedPreferencesSettings s) {
		// Starts from a fresh record, so every key passes the field's own default as the fallback.
		StoreAppGeneralUserInfo u = new StoreAppGeneralUserInfo();
		u.strAccount = s.getPreferenceValue(SharedPreferencesSettings.PK_USERID, u.strAccount);
		u.strServerToken = s.getPreferenceValue(SharedPreferencesSettings.PK_SERVERTOKEN, u.strServerToken);
		u.iServerDbId = s.getPreferenceValue(SharedPreferencesSettings.PK_SERVER_DBID, u.iServerDbId);
		u.strNowUsingSipAccount = s.getPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, u.strNowUsingSipAccount);
		u.strName = s.getPreferenceValue(SharedPreferencesSettings.PK_INPUT_NAME, u.strName);
		u.strTitle = s.getPreferenceValue(SharedPreferencesSettings.PK_USERTITLE, u.strTitle);
		u.eGender = EnumGender.parse(s.getPreferenceValue(SharedPreferencesSettings.PK_GENDER, u.eGender.ordinal()));
		u.strIconUrl = s.getPreferenceValue(SharedPreferencesSettings.PK_ICON_URL, u.strIconUrl);
		u.strHQSipAccount = s.getPreferenceValue(SharedPreferencesSettings.PK_HQSIPACCOUNT, u.strHQSipAccount);
		// An empty birthday yields null, because getCalendarFromStr returns null for "".
		u.cBirthday = getCalendarFromStr(s.getPreferenceValue(SharedPreferencesSettings.PK_BIRTHDAY, ""));
		u.eReceiveFBMsg = EnumYesNo.parse(s.getPreferenceValue(SharedPreferencesSettings.PK_RECV_FBM, u.eReceiveFBMsg.ordinal()));
		// readStringList also accepts a single plain value in place of a JSON array.
		u.hsSipAccountForSync.addAll(readStringList(s.getPreferenceValue(SharedPreferencesSettings.PK_OTHER_SIP_ACCOUNT, "")));
		// Maps each preference key to its contact type by enum name. The loop below adds only
		// non-empty values, so absent contacts are not stored as "".
		String[][] contacts = {
				{SharedPreferencesSettings.PK_MOBILE, EnumContactMethod.MOBILE.name()},
				{SharedPreferencesSettings.PK_PHONE_NUMBER, EnumContactMethod.PHONE.name()},
				{SharedPreferencesSettings.PK_EMAIL, EnumContactMethod.EMAIL.name()},
				{SharedPreferencesSettings.PK_GMAIL, EnumContactMethod.GMAIL.name()},
				{SharedPreferencesSettings.PK_FBID, EnumContactMethod.FB.name()}};
		for (String[] contact : contacts) {
			String strValue = s.getPreferenceValue(contact[0], "");
			if (strValue.length() > 0)
				u.setContactMethod(EnumContactMethod.valueOf(contact[1]), strValue);
		}

		ArrayList<String> alStoreIds = readStringList(s.getPreferenceValue(SharedPreferencesSettings.PK_OWNSTOREID, ""));
		ArrayList<String> alStoreNames = readStringList(s.getPreferenceValue(SharedPreferencesSettings.PK_OWNSTORENAME, ""));
		// Store ids drive the loop. A shorter name list leaves trailing stores with "" as the
		// name.
		for (int i = 0; i < alStoreIds.size(); i++)
			u.ilhmOwnStore.put(alStoreIds.get(i), i < alStoreNames.size() ? alStoreNames.get(i) : "");
		u.strStoreId = s.getPreferenceValue(SharedPreferencesSettings.PK_CHOSENSTOREID, u.strStoreId);
		u.strBrandName = s.getPreferenceValue(SharedPreferencesSettings.PK_BRANDNAME, u.strBrandName);
		u.strStoreName = s.getPreferenceValue(SharedPreferencesSettings.PK_STORENAME, u.strStoreName);
		u.ePermBooking = readYesNo(s, SharedPreferencesSettings.PK_PERM_BOOKING, u.ePermBooking);
		u.ePermViewReport = readYesNo(s, SharedPreferencesSettings.PK_PERM_VIEWREPORT, u.ePermViewReport);
		u.ePermStoreInfoEdit = readYesNo(s, SharedPreferencesSettings.PK_PERM_STOREINFOEDIT, u.ePermStoreInfoEdit);

		u.eAsoMode = readYesNo(s, SharedPreferencesSettings.PK_ASO_MODE, u.eAsoMode);
		u.strSignInOpUid = s.getPreferenceValue(SharedPreferencesSettings.PK_ASO_SIGNEDUID, u.strSignInOpUid);
		// A bad operator JSON is logged, and the rest of the record still loads.
		String strAso = s.getPreferenceValue(SharedPreferencesSettings.PK_ASO_JSON, "");
		if (strAso.length() > 0) {
			try {
				JsonReader reader = new JsonReader(new StringReader(strAso));
				JsonParserFactory.ParseAsoInfoObj(reader, u);
				reader.close();
			} catch (Exception e) {
				Log.e(TAG, "loadMyUserInfo aso", e);
			}
		}

		u.eConfigHighLoadMustSeat = readYesNo(s, SharedPreferencesSettings.PK_CONFIG_HIGHLOADMUSTSEAT, u.eConfigHighLoadMustSeat);
		u.eConfigOverlapMustSeat = readYesNo(s, SharedPreferencesSettings.PK_CONFIG_OVERLAPMUSTSEAT, u.eConfigOverlapMustSeat);
		u.iOverPartyMustSeat = s.getPreferenceValue(SharedPreferencesSettings.PK_CONFIG_OVERPARTYMUSTSEAT, u.iOverPartyMustSeat);
		u.iBlockMinutesMustSeat = s.getPreferenceValue(SharedPreferencesSettings.PK_CONFIG_BLOCKMINUTESMUSTSEAT, u.iBlockMinutesMustSeat);
		u.eConfigHeavyDutyNumber = s.getPreferenceValue(SharedPreferencesSettings.PK_CONFIG_HEAVYDUTYNUMBER, u.eConfigHeavyDutyNumber);
		u.eConfigHeavyDutyHighLight = readYesNo(s, SharedPreferencesSettings.PK_CONFIG_HEAVYDUTYHIGHLIGHT, u.eConfigHeavyDutyHighLight);
		u.eConfigSkipDonePage = readYesNo(s, SharedPreferencesSettings.PK_CONFIG_SKIPDONEPAGE, u.eConfigSkipDonePage);
		u.iConfigShowBookingTutorial = s.getPreferenceValue(SharedPreferencesSettings.PK_CONFIG_SHOWBOOKINGTUTORIAL, u.iConfigShowBookingTutorial);
		u.eConfigWalkinSkipInfoAndDonePage = readYesNo(s, SharedPreferencesSettings.PK_CONFIG_WALKINSKIPINFOANDDONEPAGE, u.eConfigWalkinSkipInfoAndDonePage);
		u.eConfigSkipPartyAdjustDialog = readYesNo(s, SharedPreferencesSettings.PK_CONFIG_SKIPPARTYADJUSTDIALOG, u.eConfigSkipPartyAdjustDialog);
		u.iConfigBufferTimeDisplayType = s.getPreferenceValue(SharedPreferencesSettings.PK_CONFIG_BUFFERTIMEDISPLAYTYPE, u.iConfigBufferTimeDisplayType);
		u.iASOAutoLogoutMinutes = s.getPreferenceValue(SharedPreferencesSettings.PK_CONFIG_ASOAUTOLOGOUTDURATION, u.iASOAutoLogoutMinutes);
		u.iConfigAutoSolutionNotiType = s.getPreferenceValue(SharedPreferencesSettings.PK_CONFIG_AUTOSOLUTIONNOTI_TYPE, u.iConfigAutoSolutionNotiType);
		u.eConfigAutoSolutionRestrictLongPress = readYesNo(s, SharedPreferencesSettings.PK_CONFIG_AUTOSOLUTIONNOTI_LONGPRESS, u.eConfigAutoSolutionRestrictLongPress);
		u.iConfigMatchingViewUsedType = s.getPreferenceValue(SharedPreferencesSettings.PK_CONFIG_MVUSED_TYPE, u.iConfigMatchingViewUsedType);
		u.eConfigMatchingViewUsedKeepDepositRequested = readYesNo(s, SharedPreferencesSettings.PK_CONFIG_MVUSED_KEEP_DEPOSIT_REQUESTED, u.eConfigMatchingViewUsedKeepDepositRequested);
		u.eConfigMatchingViewUsedKeepOverTableSize = readYesNo(s, SharedPreferencesSettings.PK_CONFIG_MVUSED_KEEP_OVER_TABLESIZE, u.eConfigMatchingViewUsedKeepOverTableSize);
		u.eConfigMatchingViewUsedKeepMultiTables = readYesNo(s, SharedPreferencesSettings.PK_CONFIG_MVUSED_KEEP_MULTI_TABLES, u.eConfigMatchingViewUsedKeepMultiTables);
		u.eConfigMatchingViewUsedKeepJustFit = readYesNo(s, SharedPreferencesSettings.PK_CONFIG_MVUSED_KEEP_JUST_FIT, u.eConfigMatchingViewUsedKeepJustFit);
		u.iConfigASTreatType = s.getPreferenceValue(SharedPreferencesSettings.PK_CONFIG_ASTREAT_TYPE, u.iConfigASTreatType);
		u.eConfigASTKeepMultiTables = readYesNo(s, SharedPreferencesSettings.PK_CONFIG_AST_KEEP_MULTI_TABLES, u.eConfigASTKeepMultiTables);
		u.eConfigASTKeepPartysizeFit = readYesNo(s, SharedPreferencesSettings.PK_CONFIG_AST_KEEP_SIZEFIT, u.eConfigASTKeepPartysizeFit);
		u.eConfigASTKeepHasAfterFit = readYesNo(s, SharedPreferencesSettings.PK_CONFIG_AST_KEEP_HAS_AFTER_FIT, u.eConfigASTKeepHasAfterFit);
		u.iConfigAutoSolutionOverSize = s.getPreferenceValue(SharedPreferencesSettings.PK_CONFIG_ASOVERSIZE, u.iConfigAutoSolutionOverSize);
		u.iConfigGrandListDuration = s.getPreferenceValue(SharedPreferencesSettings.PK_CONFIG_GRANDLISTDURATION, u.iConfigGrandListDuration);
		u.eConfigGrandModeOverTimeForceDone = readYesNo(s, SharedPreferencesSettings.PK_CONFIG_GRANDMODE_OVERTIME_FORCEDONE, u.eConfigGrandModeOverTimeForceDone);
		u.iConfigNewBookingShowLimitOrderDialog = s.getPreferenceValue(SharedPreferencesSettings.PK_CONFIG_NEW_BOOKING_SHOW_LIMIT_ORDER_DIALOG, u.iConfigNewBookingShowLimitOrderDialog);
		u.iConfigNewBookingShowLimitOrderBorder = s.getPreferenceValue(SharedPreferencesSettings.PK_CONFIG_NEW_BOOKING_SHOW_LIMIT_ORDER_BORDER, u.iConfigNewBookingShowLimitOrderBorder);
		return u;
	}

	/**
	 * The stored ordinal is turned back into EnumYesNo, with the default's ordinal used when the
	 * key is absent.
	 */
	private static EnumYesNo readYesNo(SharedPreferencesSettings s, String key, EnumYesNo eDefault) {
		return EnumYesNo.parse(s.getPreferenceValue(key, eDefault.ordinal()));
	}

	/** A JSON array of strings; a plain non-empty value (as RegisterModal writes) is one entry. */
	private static ArrayList<String> readStringList(String strValue) {
		ArrayList<String> al = new ArrayList<String>();
		if (strValue == null || strValue.length() == 0)
			return al;
		// Only values starting with '[' are tried as JSON. For example, "[\"S1\",\"S2\"]" gives
		// two entries, while "S1" and a malformed "[S1" each become a single entry.
		if (strValue.startsWith("[")) {
			try {
				JSONArray ja = new JSONArray(strValue);
				for (int i = 0; i < ja.length(); i++)
					al.add(ja.getString(i));
				return al;
			} catch (Exception e) {
				// not JSON: one plain value
			}
		}
		al.add(strValue);
		return al;
	}

	/**
	 * A contact rebuilt from a contact group row's CONTACT_DATA: a serialized contact method list, or
	 * (as StoreAppDBUtils stores it) the first contact value alone, kept as mobile and sync account.
	 */
	public static StoreAppGeneralUserInfo MakeNewUserInfo(String strContactData) {
		StoreAppGeneralUserInfo info = new StoreAppGeneralUserInfo();
		// Null or empty data gives a blank record.
		if (strContactData == null || strContactData.length() == 0)
			return info;
		// A '|' marks the serialized list form.
		if (strContactData.contains("|"))
			info.alContactMethod.addAll(ContactMethod.parseArrayString(strContactData));
		// When nothing was parsed, the whole string is kept as the mobile contact and as a sync
		// account, so isMe can match it.
		if (info.alContactMethod.size() == 0) {
			info.alContactMethod.add(new ContactMethod(EnumContactMethod.MOBILE, strContactData));
			info.hsSipAccountForSync.add(strContactData);
		}
		return info;
	}

	public static StoreAppVIPUserInfo getVIPUserInfo(String strBrandId) {
		return StoreAppDBUtils.queryVIPInfo(strBrandId);
	}

	public static void clearVIPInfoNotValid() {
		StoreAppDBUtils.clearVIPInfoNotValid();
	}

	// ------------------------------------------------------------------------------------------
	// Device
	// ------------------------------------------------------------------------------------------

	public static String getAndroidId(Context context) {
		return com.gallatec.utils.SharedPreferencesSettings.getAndroidId(context);
	}

	public static String getUniquePsuedoID(Context context) {
		return com.gallatec.utils.SharedPreferencesSettings.getUniquePsuedoID(context);
	}

	/** Stable device id sent to the server (dev_desc, FCM token, SIP worker): the pseudo-unique id. */
	public static String getDeviceId(Context context) {
		return getUniquePsuedoID(context);
	}

	public static boolean NetWorkStatus(Context context) {
		try {
			// A missing service, no active network or any exception all count as offline.
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
			return ni != null && ni.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	/** The device's first non-loopback IPv4 address, or null when there is none. */
	public static String getLocalIpAddress(Context context) {
		try {
			// getNetworkInterfaces can return null when there are no interfaces, hence the null
			// check in the loop condition.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements(); ) {
				NetworkInterface ni = en.nextElement();
				for (Enumeration<InetAddress> ea = ni.getInetAddresses(); ea.hasMoreElements(); ) {
					InetAddress addr = ea.nextElement();
					// Interfaces are taken in enumeration order, so the first non-loopback IPv4
					// wins and IPv6 addresses are skipped.
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
						return addr.getHostAddress();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getLocalIpAddress", e);
		}
		return null;
	}

	// ------------------------------------------------------------------------------------------
	// AES of the login requests
	// ------------------------------------------------------------------------------------------

	/*
	 * Scheme (the stand-in server decrypts the same way): AES-256 in CBC mode with PKCS#5/PKCS#7
	 * padding. The key is the first 32 bytes of the key bytes (JsonGenerator D2/K1 repeat the password,
	 * D4 the device id, to a multiple of 32 characters), zero-padded when shorter. Each call uses a
	 * fresh random 16-byte IV, and the result is IV followed by the cipher text; callers send it
	 * Base64 (NO_WRAP).
	 */
	public static byte[] EncryptAES(byte[] key, byte[] data) throws Exception {
		byte[] iv = new byte[16];
		// A fresh random IV on every call, so the same data encrypts to different bytes each time.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey(key), "AES"), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(data);
		// The result is 16 bytes of IV followed by the cipher text, whose length is a multiple of
		// 16. For example, 20 bytes of data give 32 bytes of cipher text and 48 bytes in total.
		byte[] result = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return result;
	}

	/**
	 * Decrypts IV + cipher text of the scheme above with the app key: the product code repeated to 32
	 * characters. Null when the data can't be decrypted.
	 */
	public static byte[] DecryptAES(byte[] data) {
		String strCode = StoreAppConfig.getProductCode();
		if (strCode == null || strCode.length() == 0)
			strCode = "amst";
		StringBuilder sbKey = new StringBuilder();
		// The product code is repeated until the string has at least 32 characters; a 10-character
		// code repeated 4 times gives 40, which are then cut to 32.
		while (sbKey.length() < 32)
			sbKey.append(strCode);
		try {
			return DecryptAES(sbKey.substring(0, 32).getBytes(StandardCharsets.UTF_8), data);
		} catch (Exception e) {
			return null;
		}
	}

	static byte[] DecryptAES(byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The first 16 bytes are the IV, and the rest is the cipher text that doFinal decrypts.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey(key), "AES"), new IvParameterSpec(data, 0, 16));
		return cipher.doFinal(data, 16, data.length - 16);
	}

	private static byte[] aesKey(byte[] key) {
		// Longer keys are cut to 32 bytes and shorter keys padded with zero bytes. A 40-byte key
		// loses its last 8 bytes, and a 20-byte key gets 12 zero bytes.
		return Arrays.copyOf(key, 32);
	}

	// ------------------------------------------------------------------------------------------
	// Strings
	// ------------------------------------------------------------------------------------------

	public static String ArrayListToDelimiterString(Collection<?> collection) {
		return ArrayListToDelimiterString(collection, null);
	}

	/** Joins the values with strDelimiter ("," when null); null gives "". */
	public static String ArrayListToDelimiterString(Collection<?> collection, String strDelimiter) {
		// A null collection gives "", and so does an empty one.
		if (collection == null)
			return "";
		String strDelim = strDelimiter == null ? DEFAULT_DELIMITER : strDelimiter;
		StringBuilder sb = new StringBuilder();
		boolean bFirst = true;
		for (Object o : collection) {
			if (!bFirst)
				sb.append(strDelim);
			// StringBuilder writes a null element as "null". For example, [1, 2, 3] gives "1,2,3".
			sb.append(o);
			bFirst = false;
		}
		return sb.toString();
	}

	/**
	 * Same joining rule for an int array, e.g. {4, 5} with ";" gives "4;5".
	 */
	public static String ArrayListToDelimiterString(int[] arInt, String strDelimiter) {
		if (arInt == null)
			return "";
		String strDelim = strDelimiter == null ? DEFAULT_DELIMITER : strDelimiter;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < arInt.length; i++) {
			if (i > 0)
				sb.append(strDelim);
			sb.append(arInt[i]);
		}
		return sb.toString();
	}

	/** "k=v&k2=v2", keys and values URL-encoded as UTF-8. */
	public static String MapToUrlParameter(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		if (map == null)
			return "";
		try {
			for (Map.Entry<String, String> e : map.entrySet()) {
				if (sb.length() > 0)
					sb.append("&");
				// URLEncoder writes a space as '+', so {"q": "a b"} gives "q=a+b". A null value is
				// encoded as an empty string.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			// Any exception stops the loop, and the pairs already joined are returned.
			Log.e(TAG, "MapToUrlParameter", e);
		}
		return sb.toString();
	}

	public static String GenPaddingZeroLeftString(Integer iValue, int iLength) {
		// Pads on the left only and never cuts a value: (7, 3) gives "007", while (1234, 3) stays
		// "1234".
		StringBuilder sb = new StringBuilder(String.valueOf(iValue));
		while (sb.length() < iLength)
			sb.insert(0, '0');
		return sb.toString();
	}

	/** Keeps digits and a leading '+': spaces, dashes, dots, slashes and brackets go. */
	public static String TrimPhoneNumber(String strPhone) {
		if (strPhone == null)
			return "";
		// Only the listed separators are removed: "(02) 1234-5678" becomes "0212345678". Letters
		// and a '+' inside the number stay, and isValidPhone then rejects them.
		return strPhone.replaceAll("[\\s\\-().\\[\\]/]", "");
	}

	/** A whole number: ten digits (as the waiting-list keypad's MOBILELENGTH), or '+' and 7 to 15 digits. */
	public static boolean isValidPhone(String strPhone) {
		// For example, "+886 912-345-678" trims to "+886912345678", a '+' with 12 digits, so it is
		// valid. A null number trims to "" and fails.
		return TrimPhoneNumber(strPhone).matches("^([0-9]{10}|\\+[0-9]{7,15})$");
	}

	public static boolean isValidEmail(String strEmail) {
		return strEmail != null && strEmail.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(strEmail).matches();
	}

	public static String replaceMacCRToLF(String str) {
		if (str == null)
			return null;
		// "\r\n" must be replaced first. Otherwise each half would be turned into its own "\n" and
		// every Windows line end would double.
		return str.replace("\r\n", "\n").replace("\r", "\n");
	}

	/** Escapes a text value for XML. */
	public static String StrReplacedXMLTagChar(String str) {
		if (str == null)
			return "";
		// '&' is escaped first so the '&' of the entities added later is not escaped again;
		// otherwise "<" would end as "&amp;lt;".
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** The node serialized as XML, without declaration; "" on failure. */
	public static String DomNoteToXmlString(Node node) {
		if (node == null)
			return "";
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Leaving out the declaration lets the result be embedded inside a larger XML
			// document.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter sw = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(sw));
			return sw.toString();
		} catch (Exception e) {
			Log.e(TAG, "DomNoteToXmlString", e);
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String strHtml) {
		String s = strHtml == null ? "" : strHtml;
		// The legacy mode on newer SDKs matches what the one-argument call gives on older ones.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY);
		return Html.fromHtml(s);
	}

	/** Metres for display: "850 公尺", "1.2 公里". */
	public static String FloatDistanceToString(Context context, float fMeters) {
		// Below 1000 the value is rounded to whole metres (850.4 gives "850"); from 1000 up it is
		// in kilometres with one decimal (1234 gives "1.2").
		if (fMeters < 1000)
			return String.format(Locale.US, "%d 公尺", Math.round(fMeters));
		return String.format(Locale.US, "%.1f 公里", fMeters / 1000f);
	}

	public static StringBuilder inputStreamToString(InputStream is) throws IOException {
		// Without a callback the size is never used, so -1 only marks it as unknown.
		return inputStreamToString(is, -1, null);
	}

	/**
	 * Reads the stream to its end as UTF-8 and closes it; progressCallback (may be null) gets the
	 * bytes read so far against lTotalSize.
	 */
	public static StringBuilder inputStreamToString(InputStream is, final long lTotalSize, final ProgressCallback progressCallback) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (is == null)
			return sb;
		InputStream in = is;
		// Bytes are counted only when someone listens. The count is of raw bytes before decoding,
		// and the callback runs on the reading thread.
		if (progressCallback != null) {
			in = new FilterInputStream(is) {
				private long lRead = 0;

				@Override
				public int read() throws IOException {
					int b = super.read();
					if (b >= 0)
						progressCallback.transferred(++lRead, lTotalSize);
					return b;
				}

				@Override
				public int read(byte[] buffer, int off, int len) throws IOException {
					int n = super.read(buffer, off, len);
					// End of stream (-1) and empty reads are not reported.
					if (n > 0) {
						lRead += n;
						progressCallback.transferred(lRead, lTotalSize);
					}
					return n;
				}
			};
		}
		// The stream is always decoded as UTF-8, whatever charset the source declares.
		Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
		try {
			char[] buffer = new char[4096];
			int n;
			while ((n = reader.read(buffer)) != -1)
				sb.append(buffer, 0, n);
		} finally {
			// Closing the reader also closes the wrapped stream and the caller's stream, so is
			// cannot be reused after this call.
			reader.close();
		}
		return sb;
	}

	// ------------------------------------------------------------------------------------------
	// UI
	// ------------------------------------------------------------------------------------------

	public static Toast showToast(Context context, String strMessage) {
		return showToast(context, strMessage, -1, Toast.LENGTH_SHORT);
	}

	/**
	 * Shows a toast (iGravity < 0 keeps the default position) and returns it. Called off the main
	 * thread, the toast is posted to it and null is returned.
	 */
	public static Toast showToast(final Context context, final String strMessage, final int iGravity, final int iDuration) {
		if (context == null)
			return null;
		// Off the main thread, the same call is re-posted to the main looper, where this check
		// passes. The caller gets null and so cannot cancel that toast.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showToast(context, strMessage, iGravity, iDuration);
				}
			});
			return null;
		}
		Toast toast = Toast.makeText(context, strMessage, iDuration);
		if (iGravity >= 0)
			toast.setGravity(iGravity, 0, 0);
		toast.show();
		return toast;
	}

	public static void ExlaExpandAll(ExpandableListView exlv) {
		if (exlv == null || exlv.getExpandableListAdapter() == null)
			return;
		// Expands the groups the adapter reports at this moment; groups added later stay
		// collapsed.
		for (int i = 0; i < exlv.getExpandableListAdapter().getGroupCount(); i++)
			exlv.expandGroup(i);
	}

	/** The resource decoded near reqWidth x reqHeight; 0 x 0 decodes it at full size. */
	public static Bitmap decodeSampledBitmapFromResource(Context context, int resId, int reqWidth, int reqHeight) {
		Resources res = context.getResources();
		// Either size at 0 or below decodes at full size.
		if (reqWidth <= 0 || reqHeight <= 0)
			return BitmapFactory.decodeResource(res, resId);
		return ImageUtils.decodeSampledBitmapFromResource(res, resId, reqWidth, reqHeight);
	}

	/** A QR code of the text (UTF-8) as a black-on-white drawable of iWidth x iHeight; null on failure. */
	public static Drawable GenQRCode(String strText, int iWidth, int iHeight) {
		if (strText == null)
			return null;
		try {
			HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// A quiet-zone margin of 1 module, and the text is encoded as UTF-8 so non-ASCII
			// characters survive.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(strText, BarcodeFormat.QR_CODE, iWidth, iHeight, hints);
			// QRCodeWriter can return a matrix larger than requested when the code needs more
			// modules, so the matrix's own size is used.
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bmp.setPixels(pixels, 0, w, 0, 0, w, h);
			return new BitmapDrawable(Resources.getSystem(), bmp);
		} catch (WriterException e) {
			Log.e(TAG, "GenQRCode", e);
			return null;
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable, int iWidth, int iHeight) {
		if (drawable == null)
			return null;
		if (drawable instanceof BitmapDrawable) {
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			// When the size already matches, the drawable's own bitmap is returned and not a copy.
			if (bmp != null && bmp.getWidth() == iWidth && bmp.getHeight() == iHeight)
				return bmp;
		}
		Bitmap bmp = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// Changes the bounds of the caller's drawable as a side effect of drawing it into the new
		// bitmap.
		drawable.setBounds(0, 0, iWidth, iHeight);
		drawable.draw(canvas);
		return bmp;
	}

	// ------------------------------------------------------------------------------------------
	// Files in internal storage (the app's cache dir, where the profile photo upload reads them)
	// ------------------------------------------------------------------------------------------

	private static File internalFile(Context context, String strFileName) {
		// Files live in the cache dir, which Android may clear under low storage, so callers check
		// testFileExistsInternal before loading.
		return new File(context.getCacheDir(), strFileName);
	}

	public static boolean testFileExistsInternal(Context context, String strFileName) {
		// A null or empty name returns false without touching the disk.
		return strFileName != null && strFileName.length() > 0 && internalFile(context, strFileName).exists();
	}

	public static void saveFileInternal(Context context, String strFileName, String strContent) {
		// Null content writes an empty file.
		saveFileInternal(context, strFileName, strContent == null ? new byte[0] : strContent.getBytes(StandardCharsets.UTF_8));
	}

	public static void saveFileInternal(Context context, String strFileName, byte[] content) {
		OutputStream os = null;
		try {
			// Replaces any existing file. I/O errors are only logged, so the caller is not told
			// the write failed.
			os = new FileOutputStream(internalFile(context, strFileName));
			os.write(content);
		} catch (IOException e) {
			Log.e(TAG, "saveFileInternal " + strFileName, e);
		} finally {
			closeQuietly(os);
		}
	}

	/** The file as a stream (the caller closes it), or null when missing. */
	public static BufferedInputStream loadFileInternal(Context context, String strFileName) {
		try {
			// A missing file raises FileNotFoundException, an IOException, which is turned into
			// null.
			return new BufferedInputStream(new FileInputStream(internalFile(context, strFileName)));
		} catch (IOException e) {
			return null;
		}
	}

	public static String loadTextFileInternal(Context context, String strFileName) {
		try {
			// inputStreamToString closes the stream. A missing or unreadable file gives "".
			return inputStreamToString(new FileInputStream(internalFile(context, strFileName))).toString();
		} catch (IOException e) {
			return "";
		}
	}

	/** PNG for a ".png" name, JPEG otherwise. */
	public static void saveImageInternal(Context context, String strFileName, Bitmap bitmap) {
		if (bitmap == null)
			return;
		OutputStream os = null;
		try {
			os = new FileOutputStream(internalFile(context, strFileName));
			// The extension check ignores case. PNG is lossless and ignores the quality value,
			// while JPEG is written at quality 90.
			boolean bPng = strFileName.toLowerCase(Locale.US).endsWith(".png");
			bitmap.compress(bPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, bPng ? 100 : 90, os);
		} catch (IOException e) {
			Log.e(TAG, "saveImageInternal " + strFileName, e);
		} finally {
			closeQuietly(os);
		}
	}

	/** The image decoded with inSampleSize = iSampleScale, or null. */
	public static Bitmap loadImageInternal(Context context, String strFileName, int iSampleScale) {
		if (!testFileExistsInternal(context, strFileName))
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// For example, 4 decodes at a quarter of the width and height, about 1/16 of the pixels. A
		// value of 0 or less decodes at full size.
		options.inSampleSize = iSampleScale > 0 ? iSampleScale : 1;
		return BitmapFactory.decodeFile(internalFile(context, strFileName).getAbsolutePath(), options);
	}

	private static void closeQuietly(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
