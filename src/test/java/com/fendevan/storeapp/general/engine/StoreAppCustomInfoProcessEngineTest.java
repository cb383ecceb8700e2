/*
 * Tests StoreAppCustomInfoProcessEngine end to end under Robolectric. setUp configures
 * StoreAppConfig in loopback mode, takes the port from the configured store-info URL, binds a JDK
 * HttpServer to it, and then clears the cached own-store map of the engine instance. Each test
 * registers a canned JSON reply for one path with answer and calls a Process method with a
 * RecordingHandler. awaitResult then pumps the main looper until a message after the initial
 * LOADING_DATA arrives. Finally the test checks the recorded request bodies, the final message's
 * what and obj, and what the engine cached.
 */
package com.fendevan.storeapp.general.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumVIPSystem;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drives Process* calls through HttpUtils to a local HTTP server on the loopback address that
 * network_mode "loopback" names, and back to the caller's Handler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreAppCustomInfoProcessEngineTest {
    /**
     * Bound in setUp and stopped in tearDown; each test adds its own contexts through answer.
     */
    private HttpServer server;
    /**
     * Synchronized because the server's handler thread appends while the test thread reads.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;
    /**
     * Its ilhmOwnStore is cleared before and after every test so that stores cached by one test
     * cannot affect another's assertions.
     */
    private StoreAppCustomInfoProcessEngine engine;

    /** Keeps a copy of every message it handles. */
    private static class RecordingHandler extends Handler {
        final List<Message> messages = new ArrayList<>();

        RecordingHandler() {
            // Bound to the main looper, so its messages are delivered only when awaitResult idles
            // that looper.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) copies the message, because the looper recycles the original
            // after handleMessage returns and would reset its fields.
            messages.add(Message.obtain(msg));
        }
    }

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a device has an ANDROID_ID; Robolectric's settings start without one
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The URL is read only after InitialConfig; the host assertion confirms that loopback mode
        // points it at 127.0.0.1.
        StoreAppConfig.InitialConfig(activity, "loopback", "15060", "udp", "ownerapp", EnumVIPSystem.Amst);
        URL api = new URL(StoreAppConfig.getOinGetStoreInfoURL());
        assertEquals("127.0.0.1", api.getHost());
        // Binds to the port taken from the configured URL, so both tested endpoints reach this
        // server; backlog 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", api.getPort()), 0);
        server.start();
        engine = StoreAppCustomInfoProcessEngine.GetInstance(activity);
        engine.ilhmOwnStore.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
        engine.ilhmOwnStore.clear();
    }

    /** Answers every POST to the path with the JSON reply and records path and body. */
    private void answer(final String path, final String jsonReply) {
        // Each path gets its own context, and HttpServer rejects registering the same path twice
        // on one server.
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Reads until read returns 0 or -1, which collects the whole request body.
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
                // Recorded as "path body", for example "/store/B1_get_store_info {...}", which the
                // tests match with startsWith and contains.
                requests.add(exchange.getRequestURI().getPath() + " " + new String(body.toByteArray(), StandardCharsets.UTF_8));
                byte[] reply = jsonReply.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                // Every reply goes out as status 200 with a fixed length, even the fail reply, so
                // only the JSON result field signals a refusal.
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                // Closing the response stream completes the exchange.
                out.close();
            }
        });
    }

    /** Runs the main looper until the handler got a message after LOADING_DATA (at most 10 s). */
    private Message awaitResult(RecordingHandler handler) throws InterruptedException {
        // A wall-clock deadline is used because the HTTP call runs on another thread, and idling
        // the looper does not advance that thread.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // More than one message means LOADING_DATA arrived first, followed by at least one
            // outcome; the last message received is taken as the result.
            if (handler.messages.size() > 1) {
                assertEquals(EnumProcessMessages.LOADING_DATA.ordinal(), handler.messages.get(0).what);
                return handler.messages.get(handler.messages.size() - 1);
            }
            // The short sleep lets the background request progress before the looper is idled
            // again.
            Thread.sleep(20);
        }
        throw new AssertionError("no result within 10 s, messages: " + handler.messages.size());
    }

    @Test
    public void storeInfoReplyReachesTheHandlerAndIsKept() throws Exception {
        answer("/store/B1_get_store_info", "{\"version\":\"2.0\",\"result\":\"success\",\"response\":{\"store_basic_info\":"
                + "{\"store_main_id\":\"101\",\"brand_name\":\"Brand\",\"store_name\":\"Main Street\"}}}");
        IndexLinkedHashMap<String, String> ilhmStoreIds = new IndexLinkedHashMap<>();
        ilhmStoreIds.put("101", "Main Street");
        RecordingHandler handler = new RecordingHandler();

        engine.ProcessGetOinStoreInfo(activity, ilhmStoreIds, "", handler);
        Message result = awaitResult(handler);

        assertEquals(EnumProcessMessages.LOAD_DONE.ordinal(), result.what);
        assertTrue(result.obj instanceof IndexLinkedHashMap);
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith("/store/B1_get_store_info {"));
        // The request body must carry the id from the map key, 101, as store_id.
        assertTrue(requests.get(0), requests.get(0).contains("\"store_id\":\"101\""));
        // The engine caches the parsed store under that key, with brand and name taken from
        // store_basic_info.
        StoreAppCustomInfo store = engine.ilhmOwnStore.get("101");
        assertNotNull(store);
        assertEquals("Brand", store.strBrandName);
        assertEquals("Main Street", store.strName);
    }

    @Test
    public void serverRefusalReachesTheHandlerAsLoadFailedWithItsCode() throws Exception {
        answer("/store/secure/oinapp/K5b_update_table_info",
                "{\"version\":\"2.0\",\"result\":\"fail\",\"response\":{\"code\":\"k5b_error01\"}}");
        RecordingHandler handler = new RecordingHandler();

        // An empty seat list still produces one request, keyed by store_main_id.
        engine.ProcessOinUpdateTableInfo(activity, "token", "101", new ArrayList<StoreAppSeatInfo>(), handler);
        Message result = awaitResult(handler);

        assertEquals(EnumProcessMessages.LOAD_FAILED.ordinal(), result.what);
        // The server's code k5b_error01 arrives upper-cased in the message's obj.
        assertEquals("K5B_ERROR01", result.obj);
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).contains("\"store_main_id\":\"101\""));
    }
}
