/*
 * Pins down StoreAppUtils behaviour under Robolectric: the server-corrected clock, ISO-UTC and
 * zoneless date strings, day comparisons and display formats, the saved user record with its
 * server merge and logout, and the login AES output layout. The tests touch static state
 * (StoreAppConfig.lSipServerTimeDelta, the default TimeZone and the cached user record), so setUp
 * resets all three before every test and tearDown restores the first two. The user-record tests
 * follow one order: write with updateMyInfo, raise PK_REFRESH_MYINFO, then read with
 * getMyUserInfo, which tells a cached answer from one read back from the preferences.
 */
package com.fendevan.storeapp.general.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// a plain Application: these rules need no app start-up
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreAppUtilsTest {
    /**
     * Fixed zones with known offsets for the worked examples: Taipei is UTC+8 all year, and New
     * York is UTC-4 in May and UTC-5 in December.
     */
    private static final TimeZone TAIPEI = TimeZone.getTimeZone("Asia/Taipei");
    private static final TimeZone NEW_YORK = TimeZone.getTimeZone("America/New_York");
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Robolectric application context, passed to every preferences and settings call.
     */
    private Context context;
    /**
     * Default zone captured in setUp so tearDown can put it back; TimeZone.setDefault is JVM-wide
     * and would otherwise leak into later test classes.
     */
    private TimeZone tzDefault;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // a device always has one; the secure preferences are keyed by it
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The delta is static, so a value left by an earlier test would shift every clock read
        // here; zero makes the corrected clock equal the device clock until a test sets it.
        StoreAppConfig.lSipServerTimeDelta = 0;
        // a default zone that is neither UTC nor one under test, so no zone leaks by chance
        tzDefault = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // start every test from what is stored, not from a record cached by an earlier test
        new SharedPreferencesSettings(context).setPreferenceValue(SharedPreferencesSettings.PK_REFRESH_MYINFO, true);
    }

    /**
     * Undoes the two JVM-wide changes a test may make, the static server delta and the default
     * zone, so that other test classes start unaffected.
     */
    @After
    public void tearDown() {
        StoreAppConfig.lSipServerTimeDelta = 0;
        TimeZone.setDefault(tzDefault);
    }

    /**
     * Builds a Calendar in zone tz from a one-based month; for example, at(TAIPEI, 2024, 5, 1, 18,
     * 30, 0, 7) is 2024-05-01 18:30:00.007 Taipei, which is 10:30:00.007 UTC.
     */
    private static Calendar at(TimeZone tz, int y, int mo, int d, int h, int mi, int s, int ms) {
        Calendar c = Calendar.getInstance(tz);
        // clear() drops the current time set by getInstance, so no field that is not set below
        // keeps today's value.
        c.clear();
        c.set(y, mo - 1, d, h, mi, s);
        c.set(Calendar.MILLISECOND, ms);
        // Forces Calendar's lazy field resolution so the instant is fixed here, before callers
        // read it or compare it across zones.
        c.getTimeInMillis();
        return c;
    }

    @Test
    public void clockFollowsTheSipServerDeltaAndItsConsumersUseIt() {
        // Two days and three hours: the server's Taipei day is then always at least two days ahead
        // of the device's, whatever hour the test runs.
        long lDelta = TimeUnit.DAYS.toMillis(2) + TimeUnit.HOURS.toMillis(3);
        StoreAppConfig.lSipServerTimeDelta = lDelta;

        // lBefore and lAfter bracket the calls, so the corrected now must lie between lBefore +
        // lDelta and lAfter + lDelta; with lBefore = 1000 and lAfter = 1005, only 1000 + lDelta to
        // 1005 + lDelta passes.
        long lBefore = System.currentTimeMillis();
        Calendar cNow = StoreAppUtils.getSIPServerCorrectedNow();
        Calendar cNowTaipei = StoreAppUtils.getSIPServerCorrectedNow(TAIPEI);
        long lAfter = System.currentTimeMillis();
        assertTrue(cNow.getTimeInMillis() >= lBefore + lDelta && cNow.getTimeInMillis() <= lAfter + lDelta);
        assertEquals(TAIPEI, cNowTaipei.getTimeZone());
        // The Taipei variant keeps its zone but must be the same instant, give or take the time
        // between the two calls.
        assertTrue(Math.abs(cNowTaipei.getTimeInMillis() - cNow.getTimeInMillis()) <= lAfter - lBefore);

        // The ISO string carries the delta too: formatting the corrected now and parsing it back
        // must land in the same shifted window.
        long lIso = StoreAppUtils.getCalendarFromStr(StoreAppUtils.getNowISOUTCString()).getTimeInMillis();
        assertTrue(lIso >= lBefore + lDelta && lIso <= System.currentTimeMillis() + lDelta);

        // the booking list's "today" is the server's day, not the device's
        Calendar cServerToday = StoreAppUtils.getSIPServerCorrectedNow(TAIPEI);
        Calendar cDeviceToday = Calendar.getInstance(TAIPEI);
        // The device's Taipei now is 51 hours behind the server's, so it falls on an earlier day
        // and must not count.
        assertTrue(StoreAppUtils.isInCareDuration(cServerToday));
        assertFalse(StoreAppUtils.isInCareDuration(cDeviceToday));
    }

    @Test
    public void isoUtcStringsRoundTripAcrossZonesAndSortAsText() {
        // Taipei is UTC+8, so 18:30:00.007 local time is 10:30:00.007Z, with the millis always
        // written as three digits.
        Calendar cTaipei = at(TAIPEI, 2024, 5, 1, 18, 30, 0, 7);
        String strIso = StoreAppUtils.getISOUTCString(cTaipei);
        assertEquals("2024-05-01T10:30:00.007Z", strIso);

        // Parsing into another zone keeps the instant but changes the fields: in New York (UTC-4
        // in May) the same instant reads 06:30.
        Calendar cBackTaipei = StoreAppUtils.getCalendarFromStr(strIso, TAIPEI);
        Calendar cBackNewYork = StoreAppUtils.getCalendarFromStr(strIso, NEW_YORK);
        assertEquals(cTaipei.getTimeInMillis(), cBackTaipei.getTimeInMillis());
        assertEquals(cTaipei.getTimeInMillis(), cBackNewYork.getTimeInMillis());
        assertEquals(NEW_YORK, cBackNewYork.getTimeZone());
        assertEquals("2024-05-01 18:30:00", StoreAppUtils.getDateTimeStringDash(cBackTaipei));
        assertEquals("2024-05-01 06:30:00", StoreAppUtils.getDateTimeStringDash(cBackNewYork));
        assertEquals("06:30", StoreAppUtils.getTimeMinString(cBackNewYork));

        // what servers send: no millis, an offset
        long lExpected = at(UTC, 2024, 5, 1, 10, 30, 0, 0).getTimeInMillis();
        // Three spellings of one instant: Z with no millis, +08:00 with a colon and -0400 without
        // one, each 10:30 UTC.
        assertEquals(lExpected, StoreAppUtils.getCalendarFromStr("2024-05-01T10:30:00Z", NEW_YORK).getTimeInMillis());
        assertEquals(lExpected, StoreAppUtils.getCalendarFromStr("2024-05-01T18:30:00+08:00").getTimeInMillis());
        assertEquals(lExpected, StoreAppUtils.getCalendarFromStr("2024-05-01T06:30:00.000-0400").getTimeInMillis());

        // the DB compares these strings as text: fixed width keeps text order = time order
        String[] sorted = {
                StoreAppUtils.getISOUTCString(at(NEW_YORK, 2023, 12, 31, 20, 0, 0, 5)),  // 2024-01-01T01:00:00.005Z
                StoreAppUtils.getISOUTCString(at(UTC, 2024, 1, 1, 1, 0, 0, 50)),
                StoreAppUtils.getISOUTCString(at(TAIPEI, 2024, 1, 1, 9, 0, 1, 0))};      // 2024-01-01T01:00:01.000Z
        // Sorting a copy and comparing it to the time-ordered array shows that text order matches
        // time order; .005 < .050 holds as text only because the millis are zero-padded to three
        // digits.
        String[] copy = sorted.clone();
        Arrays.sort(copy);
        assertArrayEquals(sorted, copy);
    }

    @Test
    public void zonelessStringsAreReadInTheGivenZoneAndNonDatesAreNull() {
        // A string without a zone is read as wall time in the given zone, so the same text in New
        // York (UTC-4) is 12 hours later than in Taipei (UTC+8).
        Calendar cTaipei = StoreAppUtils.getCalendarFromStr("2024-05-01 18:30:00", TAIPEI);
        Calendar cNewYork = StoreAppUtils.getCalendarFromStr("2024-05-01 18:30:00", NEW_YORK);
        assertEquals(at(TAIPEI, 2024, 5, 1, 18, 30, 0, 0).getTimeInMillis(), cTaipei.getTimeInMillis());
        assertEquals(TimeUnit.HOURS.toMillis(12), cNewYork.getTimeInMillis() - cTaipei.getTimeInMillis());
        // A bare date parses to local midnight of that day.
        assertEquals("2024-05-01 00:00:00", StoreAppUtils.getDateTimeStringDash(StoreAppUtils.getCalendarFromStr("2024-05-01", NEW_YORK)));
        // Formatting with getDateTimeStringDash and parsing the result back in the same zone gives
        // the same text again.
        assertEquals(StoreAppUtils.getDateTimeStringDash(cTaipei),
                StoreAppUtils.getDateTimeStringDash(StoreAppUtils.getCalendarFromStr(StoreAppUtils.getDateTimeStringDash(cTaipei), TAIPEI)));

        // a time of day lands on 1970-01-01 in the zone (StoreOpenHours relies on day 1)
        Calendar cTime = StoreAppUtils.getCalendarFromStr("23:30", TAIPEI);
        assertEquals(1970, cTime.get(Calendar.YEAR));
        assertEquals(1, cTime.get(Calendar.DAY_OF_YEAR));
        assertEquals(23, cTime.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, cTime.get(Calendar.MINUTE));

        // search tokens that are not dates
        assertNull(StoreAppUtils.getCalendarFromStr("0912345678"));
        assertNull(StoreAppUtils.getCalendarFromStr("Tom"));
        assertNull(StoreAppUtils.getCalendarFromStr(""));
        assertNull(StoreAppUtils.getCalendarFromStr(null));
        // A well-formed but impossible date also gives null rather than rolling over into a later
        // month.
        assertNull(StoreAppUtils.getCalendarFromStr("2024-13-40"));
        // A null Calendar formats to null, in line with the null returned for strings that cannot
        // be parsed.
        assertNull(StoreAppUtils.getISOUTCString(null));
    }

    @Test
    public void daysAndDisplayDatesAreCountedInTheCalendarsOwnZone() {
        // 01:00 on May 2 in Taipei is 17:00 on May 1 in UTC, the same instant.
        Calendar cTaipei = at(TAIPEI, 2024, 5, 2, 1, 0, 0, 0);
        Calendar cUtcSameInstant = at(UTC, 2024, 5, 1, 17, 0, 0, 0);
        // The test expects the same date even though the UTC calendar's own fields say May 1,
        // while Taipei 23:59:59 on May 1 is a different date.
        assertTrue(StoreAppUtils.isSameDate(cTaipei, cUtcSameInstant));
        assertFalse(StoreAppUtils.isSameDate(cTaipei, at(TAIPEI, 2024, 5, 1, 23, 59, 59, 0)));
        // A duration whose start and end are the same Taipei midnight is treated as that whole
        // day, and the UTC calendar's instant at 01:00 Taipei falls inside it.
        assertTrue(StoreAppUtils.isInDateDuration(cUtcSameInstant, at(TAIPEI, 2024, 5, 2, 0, 0, 0, 0), at(TAIPEI, 2024, 5, 2, 0, 0, 0, 0)));

        // The time is shown in cTaipei's zone (01:00, not UTC's 17:00), and alone, because the
        // second calendar is on the same day.
        assertEquals("01:00", StoreAppUtils.formattedEricStyleDate(cTaipei, cUtcSameInstant, false, false));
        // With no second calendar and the last flag true, the full date and time are written.
        String strFull = StoreAppUtils.formattedEricStyleDate(cTaipei, null, false, true);
        assertEquals("2024/05/02 01:00", strFull);
        // In the two-flag form, only the last five characters are checked when the second flag is
        // true; when it is false, the time is left out entirely.
        String strDeadline = StoreAppUtils.formattedEricStyleDate(cTaipei, true, true);
        assertEquals("01:00", strDeadline.substring(strDeadline.length() - 5));
        assertFalse(StoreAppUtils.formattedEricStyleDate(cTaipei, true, false).contains("01:00"));
    }

    @Test
    public void userRecordIsSavedAndLoadedBack() {
        // This read comes from the preferences, because setUp raised PK_REFRESH_MYINFO.
        StoreAppGeneralUserInfo me = StoreAppUtils.getMyUserInfo(context);
        me.strAccount = "staff01";
        me.strServerToken = "token-abc";
        me.iServerDbId = 42;
        me.strName = "王小明";
        me.strTitle = "店長";
        me.setContactMethod(EnumContactMethod.MOBILE, "0912345678");
        me.hsSipAccountForSync.add("0987654321");
        me.ilhmOwnStore.clear();
        // The store names hold a comma, a space and a bar, so separator-like characters must
        // survive the save.
        me.ilhmOwnStore.put("S1", "品牌 台北店");
        me.ilhmOwnStore.put("S2", "品牌, 新竹|店");
        me.strStoreId = "S2";
        me.strStoreName = "新竹|店";
        me.ePermBooking = EnumYesNo.YES;
        me.eAsoMode = EnumYesNo.YES;
        // Points at the operator whose uid is put in ilhmOps below; the nested record, including
        // its Calendar, must survive the save too.
        me.strSignInOpUid = "01";
        StoreAppGeneralUserInfo op = new StoreAppGeneralUserInfo();
        op.strUid = "01";
        op.strName = "小華";
        op.strAsoPassword = "1234";
        op.iAsoBgColor = 3;
        op.cLastAso = at(TAIPEI, 2024, 5, 1, 18, 0, 0, 0);
        me.ilhmOps.put(op.strUid, op);
        me.iConfigGrandListDuration = 90;
        me.eConfigGrandModeOverTimeForceDone = EnumYesNo.YES;
        me.iConfigNewBookingShowLimitOrderDialog = 3;
        StoreAppUtils.updateMyInfo(context, me);

        // Without a refresh request the same instance comes back, so a caller's edits are visible
        // at once.
        assertSame(me, StoreAppUtils.getMyUserInfo(context));
        assertTrue(StoreAppUtils.isMe(me));

        // as after a restart: read from the preferences again
        new SharedPreferencesSettings(context).setPreferenceValue(SharedPreferencesSettings.PK_REFRESH_MYINFO, true);
        StoreAppGeneralUserInfo back = StoreAppUtils.getMyUserInfo(context);
        // The refresh flag forces a read from the preferences, giving a new object whose fields
        // are then checked one by one.
        assertNotSame(me, back);
        assertEquals("staff01", back.strAccount);
        assertEquals("token-abc", back.strServerToken);
        assertEquals(42, back.iServerDbId);
        assertEquals("王小明", back.strName);
        assertEquals("店長", back.strTitle);
        assertEquals("0912345678", back.getContactMethod(EnumContactMethod.MOBILE));
        assertTrue(back.hsSipAccountForSync.contains("0987654321"));
        // Key order is checked, so the store map must keep insertion order through the save.
        assertEquals(Arrays.asList("S1", "S2"), Arrays.asList(back.ilhmOwnStore.keySet().toArray()));
        assertEquals("品牌, 新竹|店", back.ilhmOwnStore.get("S2"));
        assertEquals("S2", back.strStoreId);
        assertEquals("新竹|店", back.strStoreName);
        assertEquals(EnumYesNo.YES, back.ePermBooking);
        assertEquals(EnumYesNo.YES, back.eAsoMode);
        assertEquals("01", back.strSignInOpUid);
        StoreAppGeneralUserInfo opBack = back.ilhmOps.get("01");
        assertEquals("小華", opBack.strName);
        assertEquals("1234", opBack.strAsoPassword);
        assertEquals(3, opBack.iAsoBgColor);
        // Only the instant of cLastAso is compared; the zone it comes back in is not checked.
        assertEquals(op.cLastAso.getTimeInMillis(), opBack.cLastAso.getTimeInMillis());
        assertEquals(90, back.iConfigGrandListDuration);
        assertEquals(EnumYesNo.YES, back.eConfigGrandModeOverTimeForceDone);
        assertEquals(3, back.iConfigNewBookingShowLimitOrderDialog);
        // This field is never set above, so it must come back as the int default 0.
        assertEquals(0, back.iConfigNewBookingShowLimitOrderBorder);
    }

    @Test
    public void serverUserListMergesAndLoginLogoutReachTheRecord() {
        // Registers a SIP account first; the record read next reports it as the one in use.
        SharedPreferencesSettings.initialSIPAccount(context, "0911000111", "sippw");
        StoreAppGeneralUserInfo me = StoreAppUtils.getMyUserInfo(context);
        assertEquals("0911000111", me.strNowUsingSipAccount);
        me.strAccount = "staff01";
        me.strServerToken = "token-abc";
        me.ilhmOwnStore.clear();
        me.ilhmOwnStore.put("S1", "A");
        me.ilhmOwnStore.put("S2", "B");
        me.strStoreId = "S2";
        me.iConfigBufferTimeDisplayType = 2;
        StoreAppUtils.updateMyInfo(context, me);

        // D1 entry: server fields win, the session token and device settings stay
        StoreAppGeneralUserInfo fromServer = new StoreAppGeneralUserInfo();
        fromServer.strAccount = "staff01";
        fromServer.strName = "新名字";
        fromServer.iServerDbId = 7;
        fromServer.ilhmOwnStore.put("S2", "B2");
        // With the third argument true, the record is merged: fromServer carries no token or
        // buffer display type, yet the stored ones survive.
        StoreAppUtils.updateMyInfo(context, fromServer, true);
        new SharedPreferencesSettings(context).setPreferenceValue(SharedPreferencesSettings.PK_REFRESH_MYINFO, true);
        StoreAppGeneralUserInfo merged = StoreAppUtils.getMyUserInfo(context);
        assertEquals("新名字", merged.strName);
        assertEquals(7, merged.iServerDbId);
        assertEquals("token-abc", merged.strServerToken);
        assertEquals("S2", merged.strStoreId);
        // S1 is gone, so the server's store list replaces the stored one rather than being added
        // to it; S2 stays chosen because it is still listed.
        assertEquals(1, merged.ilhmOwnStore.size());
        assertEquals(2, merged.iConfigBufferTimeDisplayType);
        assertEquals("0911000111", merged.strNowUsingSipAccount);

        // a store the server no longer lists is no longer the chosen one
        StoreAppGeneralUserInfo moved = new StoreAppGeneralUserInfo();
        moved.strAccount = "staff01";
        moved.strName = "新名字";
        moved.ilhmOwnStore.put("S3", "C");
        StoreAppUtils.updateMyInfo(context, moved, true);
        // No refresh flag is raised here, so the merge must have updated the cached record itself.
        assertEquals("", StoreAppUtils.getMyUserInfo(context).strStoreId);

        // logout clears the stored user; the next read sees it
        SharedPreferencesSettings.clearCurrentRegisterRelatedData(context);
        // This read also has no refresh request, so the clear must reach the cached record too.
        StoreAppGeneralUserInfo after = StoreAppUtils.getMyUserInfo(context);
        assertEquals("", after.strName);
        assertEquals(0, after.ilhmOwnStore.size());
        assertEquals("", after.strNowUsingSipAccount);
        // With the record emptied, isPassedCert reports false.
        assertFalse(after.isPassedCert());
    }

    @Test
    public void loginAesIsIvThenCbcCipherTextUnderTheFirst32KeyBytes() throws Exception {
        // A 64-byte key, of which only the first 32 bytes are used, giving an AES-256 key.
        byte[] key = "pw12pw12pw12pw12pw12pw12pw12pw12pw12pw12pw12pw12pw12pw12pw12pw12".getBytes(StandardCharsets.UTF_8);
        byte[] plain = "{\"account\":\"staff01\",\"password\":\"pw12\"}".getBytes(StandardCharsets.UTF_8);
        byte[] enc1 = StoreAppUtils.EncryptAES(key, plain);
        byte[] enc2 = StoreAppUtils.EncryptAES(key, plain);
        // Two encryptions of the same input differ, so each call uses a fresh IV.
        assertFalse(Arrays.equals(enc1, enc2));

        // what the server does
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes of the output are the IV and the rest is the CBC cipher text;
        // decrypting with the truncated key must give the input back.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 32), "AES"), new IvParameterSpec(enc1, 0, 16));
        assertArrayEquals(plain, cipher.doFinal(enc1, 16, enc1.length - 16));
    }
}
