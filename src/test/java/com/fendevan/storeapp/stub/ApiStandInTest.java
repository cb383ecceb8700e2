/*
 * Drives the app's request path end to end over HTTP on the loopback: JsonGenerator builds each
 * body, HttpUtils posts it to a StoreAppConfig URL and JsonParserFactory turns the reply into an
 * OinJsonResponse, checked field by field. setUp builds an Activity, fixes ANDROID_ID, sets
 * network_mode loopback and starts ApiStandIn on the port of the cert URL plus a PrinterStandIn;
 * tearDown stops both. Most tests first log in with D2 and pass the token from str3 to later
 * calls, while the engine test drives StoreAppCustomInfoProcessEngine and reads its results from
 * Handler messages pumped on the main looper. The B11 test adds a SipStandIn linked to the API
 * server, and the printer test writes ESC/POS bytes to the printer over a socket.
 */
package com.fendevan.storeapp.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.fendevan.storeapp.general.JsonGenerator;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumVIPSystem;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.HttpMultiPart;
import com.fendevan.storeapp.general.datastructure.HttpMultiPartFile;
import com.fendevan.storeapp.general.datastructure.HttpMultiPartString;
import com.fendevan.storeapp.general.datastructure.IWorkdayJudgement;
import com.fendevan.storeapp.general.datastructure.OinJsonResponse;
import com.fendevan.storeapp.general.datastructure.PrinterCmdSetEscPos;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StringHolder;
import com.fendevan.storeapp.general.datastructure.WDWeeklyFilter;
import com.fendevan.storeapp.general.engine.PrinterEngine;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.http.HttpResult;
import com.fendevan.storeapp.general.http.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The app's own request code (JsonGenerator, HttpUtils, JsonParserFactory, the engine) against the
 * API stand-in in network_mode "loopback", and the app's ESC/POS commands against the printer
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiStandInTest {
	/**
	 * The tests expect this login to succeed against the seed, to list two own stores and to map
	 * to SIP account 70000001.
	 */
	private static final String OWNER = "owner@store.example";
	private static final String OWNER_PW = "demo1234";

	private Activity activity;
	private Seed seed;
	private ApiStandIn api;
	private PrinterStandIn printer;

	/** Keeps a copy of every message it handles. */
	private static class RecordingHandler extends Handler {
		/**
		 * Read by awaitResult after each idle of the main looper, which is where handleMessage
		 * runs.
		 */
		final List<Message> messages = new ArrayList<>();

		RecordingHandler() {
			// Bound to the main looper, so messages sent to it are handled only when the test
			// idles that looper.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// A copy is kept because the looper recycles msg once handleMessage returns, which
			// would clear its what and obj.
			messages.add(Message.obtain(msg));
		}
	}

	@Before
	public void setUp() throws Exception {
		// setup() takes the Activity through create, start and resume.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the device id of D2 (dev_desc) is made from ANDROID_ID, which Robolectric leaves unset
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		StoreAppConfig.InitialConfig(activity, "loopback", "15060", "udp", "ownerapp", EnumVIPSystem.Amst);
		// The API server is started on this URL's port, so the port comes from the config; the
		// host check fails early when loopback mode is not in effect.
		URL url = new URL(StoreAppConfig.getOinCertURL());
		assertEquals("127.0.0.1", url.getHost());
		seed = Seed.load((String) null);
		api = new ApiStandIn(seed, url.getPort());
		api.start();
		// The tests reach the printer through its getHost and getPort rather than a fixed port.
		printer = new PrinterStandIn(0);
		printer.start();
	}

	@After
	public void tearDown() {
		// The null checks cover a setUp that failed before starting the servers, since JUnit still
		// runs @After then.
		if (api != null)
			api.stop();
		if (printer != null)
			printer.stop();
	}

	/** Runs the main looper until the handler got a message after LOADING_DATA (at most 10 s). */
	private Message awaitResult(RecordingHandler handler) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			// Two messages is the earliest a result can show, since the first must be
			// LOADING_DATA; with LOADING_DATA then LOAD_DONE this returns LOAD_DONE, and with more
			// it returns the newest.
			if (handler.messages.size() > 1) {
				assertEquals(EnumProcessMessages.LOADING_DATA.ordinal(), handler.messages.get(0).what);
				return handler.messages.get(handler.messages.size() - 1);
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no reply within 10 s");
	}

	private OinJsonResponse post(String strUrl, String strBody) throws Exception {
		// Fails on any status but 200, so the refusals tested below are errors in the JSON body,
		// not HTTP errors.
		HttpResult<String> result = HttpUtils.getInstance().postJson(strUrl, strBody);
		assertEquals(200, result.getCode());
		return JsonParserFactory.parseJsonResponse(activity, result.getValue());
	}

	private String login() throws Exception {
		// The engine test shows what staffAppLogin holds: str1 and str2 are the SIP account and
		// password, str3 is a 32-character token that later calls pass along.
		OinJsonResponse r = post(StoreAppConfig.getOinCertURL(), JsonGenerator.D2(activity, OWNER, OWNER_PW));
		assertTrue(r.bResult);
		return r.staffAppLogin.str3;
	}

	@Test
	public void d2LoginThroughTheEngine() throws Exception {
		StoreAppCustomInfoProcessEngine engine = StoreAppCustomInfoProcessEngine.GetInstance(activity);

		RecordingHandler ok = new RecordingHandler();
		// The result comes as Handler messages, which awaitResult pumps off the main looper.
		engine.ProcessOinCert(activity, OWNER, OWNER_PW, ok);
		Message msg = awaitResult(ok);
		assertEquals(EnumProcessMessages.LOAD_DONE.ordinal(), msg.what);
		StringHolder account = (StringHolder) msg.obj;
		assertEquals("70000001", account.str1);
		assertEquals("sip-pw-70000001", account.str2);
		assertEquals(32, account.str3.length());

		RecordingHandler wrong = new RecordingHandler();
		// Each attempt gets its own handler, so a late message from an earlier call cannot be
		// taken for this one's result.
		engine.ProcessOinCert(activity, OWNER, "not-the-password", wrong);
		msg = awaitResult(wrong);
		assertEquals(EnumProcessMessages.LOAD_FAILED.ordinal(), msg.what);
		// A wrong password gives LOAD_FAILED with the server's error code as obj; an unknown
		// account gives D2_ERR001 in the same way.
		assertEquals("D2_ERR002", msg.obj);

		RecordingHandler unknown = new RecordingHandler();
		engine.ProcessOinCert(activity, "nobody@store.example", OWNER_PW, unknown);
		msg = awaitResult(unknown);
		assertEquals("D2_ERR001", msg.obj);
	}

	@Test
	public void d1ListsTheAccountWithItsStores() throws Exception {
		String strToken = login();
		OinJsonResponse r = post(StoreAppConfig.getOinGetUserInfoURL(), JsonGenerator.D1(OWNER, strToken));
		assertTrue(r.bResult);
		assertEquals(1, r.alD1Result.size());
		assertEquals(OWNER, r.alD1Result.get(0).strAccount);
		assertEquals(2, r.alD1Result.get(0).ilhmOwnStore.size());
		assertEquals(2, r.alD1Result.get(0).ilhmOps.size());

		// A token the server does not know is refused in the body, bResult false with
		// TOKEN_FAILED, while HTTP still answers 200 as post requires.
		r = post(StoreAppConfig.getOinGetUserInfoURL(), JsonGenerator.D1(OWNER, "expired"));
		assertFalse(r.bResult);
		assertEquals("TOKEN_FAILED", r.errorCode);
	}

	@Test
	public void b1ShowsTheK4bChange() throws Exception {
		String strToken = login();
		OinJsonResponse r = post(StoreAppConfig.getOinGetStoreInfoURL(), JsonGenerator.B1("1001", strToken));
		assertTrue(r.bResult);
		StoreAppCustomInfo store = r.ilhmStoreAppCustomInfo.get("1001");
		assertNotNull(store);
		assertEquals("信義店", store.strName);
		// The seed gives store 1001 a default booking lot time of 90, one filter per weekday and
		// two Tuesday shifts, all checked again after the update.
		assertEquals(90, store.mSeatManagement.getStoreDefaultBookingLotTime());
		// the seed's 5 tables (the seat management lists their areas as well)
		assertTrue(store.mSeatManagement.getFilteredItems().size() >= 5);
		assertEquals(7, store.workdayFilter.getAlWorkDayFilter().size());
		int iTuesdayShifts = tuesday(store).getOpenHours().size();
		assertEquals(2, iTuesdayShifts);

		// the app's own K4b body of the store it parsed, with two settings changed
		store.mSeatManagement.setStoreDefaultBookingLotTime(75);
		store.strBookingDesc = "保留15分鐘";
		r = post(StoreAppConfig.getOinUpsertBookingHoursURL(), JsonGenerator.K4b(strToken, store));
		assertTrue(r.bResult);

		r = post(StoreAppConfig.getOinGetStoreInfoURL(), JsonGenerator.B1("1001", strToken));
		StoreAppCustomInfo again = r.ilhmStoreAppCustomInfo.get("1001");
		assertEquals(75, again.mSeatManagement.getStoreDefaultBookingLotTime());
		assertEquals("保留15分鐘", again.strBookingDesc);
		assertEquals(7, again.workdayFilter.getAlWorkDayFilter().size());
		assertEquals(iTuesdayShifts, tuesday(again).getOpenHours().size());
		// The first Tuesday shift's running milliseconds must be the same before and after, so the
		// update did not alter the opening hours.
		assertEquals(tuesday(store).getOpenHours().get(0).getRunningMilliSeconds(), tuesday(again).getOpenHours().get(0).getRunningMilliSeconds());

		// a store of another account is refused
		r = post(StoreAppConfig.getOinGetStoreInfoURL(), JsonGenerator.B1("9999", strToken));
		// 9999 is not a store of this account, so B1 is refused in the body.
		assertFalse(r.bResult);
	}

	@Test
	public void loginStatusAndProfileImageUpload() throws Exception {
		// YES for the account goes out as a GET, and the server's record for it must then read Y.
		HttpResult<String> result = HttpUtils.getInstance().get(StoreAppConfig.getSendLoginStatusURL("70000001", EnumYesNo.YES));
		assertEquals(200, result.getCode());
		assertEquals("Y", api.loginStatus("70000001"));

		// the body of ProcessUploadPrintClub: parts pid, sipid and file
		File file = new File(activity.getCacheDir(), "printclub.jpg");
		// Each byte is i*7 cut to 8 bits, e.g. byte 37 is 259, stored as 3, so the server's copy
		// can be compared byte for byte and any reordering or truncation shows.
		byte[] image = new byte[3000];
		for (int i = 0; i < image.length; i++)
			image[i] = (byte) (i * 7);
		Files.write(file.toPath(), image);
		ArrayList<HttpMultiPart> parts = new ArrayList<>();
		parts.add(new HttpMultiPartString("pid", "ownerapp"));
		parts.add(new HttpMultiPartString("sipid", "70000001"));
		parts.add(new HttpMultiPartFile("file", file));
		result = HttpUtils.getInstance().multipart(StoreAppConfig.getUploadPrintClubURL(), null, parts);
		assertEquals(200, result.getCode());
		assertTrue(result.getValue().contains("success"));
		// The server keeps the upload per sipid, and it must equal the bytes written to the file.
		assertTrue(java.util.Arrays.equals(image, api.uploadedImage("70000001")));
	}

	@Test
	public void b11OrderIsKeptBySipAndCountedByE1() throws Exception {
		// Started before the try and stopped in finally, so a failed assertion does not leave it
		// running.
		SipStandIn sip = new SipStandIn(seed, 25060);
		sip.start();
		try {
			// Links the two servers so an order made through B11 is also kept by the SIP server,
			// as ordersOf then checks.
			api.setSipLink(sip);
			OinJsonResponse login = post(StoreAppConfig.getOinCertURL(), JsonGenerator.D2(activity, OWNER, OWNER_PW));
			String strSip = login.staffAppLogin.str1;
			String strToken = login.staffAppLogin.str3;

			Calendar cNow = Calendar.getInstance();
			OinJsonResponse r = post(StoreAppConfig.getOinApiB11URL(),
					JsonGenerator.B11(activity, "push-token", "1001", 3, 1, 0, "", "", "0912345678", "", EnumGender.NONE, "", cNow));
			assertTrue(r.bResult);
			assertEquals(1, r.alOrder.size());
			// Waiting numbers count per day: the first B11 for store 1001 gets 1 and the next one
			// gets 2.
			assertEquals("1", r.alOrder.get(0).strWaitId);
			assertEquals("陳小明", r.alOrder.get(0).mReceiver.strName);
			List<Map<String, Object>> alKept = sip.ordersOf("1001");
			assertEquals(1, alKept.size());
			assertEquals(r.alOrder.get(0).orderId, alKept.get(0).get("order_id"));

			// the next waiting number of the day
			r = post(StoreAppConfig.getOinApiB11URL(),
					JsonGenerator.B11(activity, "push-token", "1001", 2, 0, 0, "", "", "0987654321", "", EnumGender.NONE, "", cNow));
			assertEquals("2", r.alOrder.get(0).strWaitId);

			Calendar cStart = Calendar.getInstance();
			cStart.add(Calendar.DAY_OF_MONTH, -30);
			Calendar cEnd = Calendar.getInstance();
			cEnd.add(Calendar.DAY_OF_MONTH, 365);
			r = post(StoreAppConfig.getOinOrderSyncURL(), JsonGenerator.E1(strSip, strToken, cStart, cEnd));
			assertTrue(r.bResult);
			// The E1 window runs from 30 days back to 365 days ahead, so both orders made now are
			// counted.
			assertEquals(2, r.iTotalOrder);

			// too many people for one order
			r = post(StoreAppConfig.getOinApiB11URL(),
					JsonGenerator.B11(activity, "push-token", "1001", 30, 0, 0, "", "", "0912345678", "", EnumGender.NONE, "", cNow));
			// The refusal comes as an error code in the body of a 200 reply.
			assertEquals("B11_ERROR02", r.errorCode);
		} finally {
			sip.stop();
		}
	}

	/**
	 * Returns the weekly filter whose weekday is 3, the value of Calendar.TUESDAY; other filter
	 * kinds are skipped and a missing one fails the test.
	 */
	private static IWorkdayJudgement tuesday(StoreAppCustomInfo store) {
		for (IWorkdayJudgement j : store.workdayFilter.getAlWorkDayFilter())
			if (j instanceof WDWeeklyFilter && ((WDWeeklyFilter) j).getWeekDay() == 3)
				return j;
		throw new AssertionError("no Tuesday");
	}

	@Test
	public void printerAnswersTheProbeAndKeepsTheTicket() throws Exception {
		try (Socket socket = new Socket(printer.getHost(), printer.getPort())) {
			OutputStream out = socket.getOutputStream();
			// These three bytes are the ESC/POS real-time status request (DLE EOT 1); the printer
			// must answer with one byte, 0x16.
			out.write(new byte[] {0x10, 0x04, 0x01});
			out.flush();
			InputStream in = socket.getInputStream();
			assertEquals(0x16, in.read());
		}

		// a ticket made with the app's ESC/POS command set: text bitmap, QR code (as a bit image), cut
		PrinterCmdSetEscPos command = new PrinterCmdSetEscPos();
		command.addSetStandardMode();
		command.addSetLeftMargin(20);
		command.addTextBitmap("候位編號 7", 380, 24);
		String strLink = StoreAppConfig.getYumiiOrdershareWithOrderIdUrl("1001W20260101120000000");
		command.addQRCode(strLink);
		command.addCR(4);
		command.addPaperCut();
		// The ticket goes over a second connection that closes when the try ends; the printer then
		// holds it as its first job.
		try (Socket socket = new Socket(printer.getHost(), printer.getPort())) {
			OutputStream out = socket.getOutputStream();
			out.write(PrinterEngine.AAListIntegerToByteArray(command.getData()));
			out.flush();
		}
		PrinterStandIn.Job job = printer.awaitJob(0, 5000);
		assertNotNull(job);
		assertEquals(1, printer.jobs().size());
		// Beyond the strip count, the job must show one paper cut, two images (the text bitmap and
		// the QR bit image) and one QR code whose text is the link.
		assertEquals(1 + 9, job.bitmapStrips());
		assertEquals(1, job.paperCuts());
		assertEquals(2, job.images().size());
		assertEquals(1, job.qrCodes().size());
		assertEquals(strLink, job.qrCodes().get(0));
	}
}
