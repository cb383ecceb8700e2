/*
 * Implements HttpProxy on HttpURLConnection and HttpsURLConnection, using a shared instance and a
 * static SSL socket factory built from either the platform trust store or certificates read from a
 * PEM stream. Every public request method turns its string URL into a URL and funnels into the
 * six-argument request. That method maps the logical method name to a real HTTP verb, sets headers
 * and timeouts, writes the body and hands the connection to getResponse. For a 200 reply,
 * getResponse yields a String for text, XML or JSON content or an Asset of raw bytes otherwise;
 * other codes give an empty string.
 */
package com.fendevan.storeapp.general.http;

import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.HttpMultiPart;
import com.fendevan.storeapp.general.datastructure.HttpMultiPartWriter;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpUtils implements HttpProxy {
    /**
     * Connect timeout of 20 000 ms; timeoutSocket below is the read timeout of 60 000 ms. Both are
     * applied to each connection in request.
     */
    private static int timeoutConnection = 20000;
    private static int timeoutSocket = 60000;
    /**
     * Chunk size for reading binary bodies in getResponse; progress is reported once per read.
     */
    private static final int BUFFERSIZE = 8192;
    /**
     * Extra trusted certificates for this instance; null makes the constructor fall back to the
     * platform default trust store.
     */
    private KeyStore keyStore;
    /**
     * Shared instance. getInstance() creates it with the default trust store; the stream variant
     * replaces it only when none exists or the existing one has no key store.
     */
    private static HttpUtils instance = null;
    /**
     * Socket factory applied to every HTTPS connection; being static, it is overwritten by
     * whichever HttpUtils was constructed most recently, for all instances.
     */
    private static SSLSocketFactory sf = null;
    /**
     * Logical method names passed to request. JSON, XML, SOAPPOST and MULTIPART are not HTTP
     * verbs; request sends them as POST, and DOWNLOAD as GET.
     */
    public static String STR_JSON = "JSON";
    public static String STR_XML = "XML";
    public static String STR_GET = "GET";
    public static String STR_POST = "POST";
    public static String STR_MULTIPART = "MULTIPART";
    public static String STR_SOAPPOST = "SOAPPOST";
    public static String STR_HEAD = "HEAD";
    public static String STR_DOWNLOAD = "DOWNLOAD";

    /**
     * Lazily creates a default-trust instance on the first call. If a custom key store instance
     * was made first, that one is returned instead.
     */
    public static HttpUtils getInstance() {
        if (null == instance) {
            instance = new HttpUtils(null, true);
        }
        return instance;
    }

    /**
     * Builds a key store from every certificate in the PEM text, then creates the shared instance
     * with it unless an instance holding a key store already exists. The stream is closed in the
     * finally block whether parsing succeeds or not.
     */
    public static HttpUtils getInstance(InputStream is, boolean check) {
        KeyStore keyStore = null;
        try {
            CertificateFactory cf;
            cf = CertificateFactory.getInstance("X.509");
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null arguments creates an empty in-memory key store ready for
            // setCertificateEntry.
            keyStore.load(null, null);
            StringBuilder strBuilderPem = StoreAppUtils.inputStreamToString(is);
            String strPem = strBuilderPem.toString();
            // Splitting on the BEGIN marker leaves any text before the first certificate in
            // element 0, which the loop skips. Each later element lost its marker in the split, so
            // the marker is put back before parsing. Example: a file with two certificates splits
            // into three elements, stored under aliases ca1 and ca2.
            String[] strArrCerttify = strPem.split("-----BEGIN CERTIFICATE-----");
            for (int i = 1; i < strArrCerttify.length; i++) {
                strArrCerttify[i] = "-----BEGIN CERTIFICATE-----" + strArrCerttify[i];
                ByteArrayInputStream is_cert = new ByteArrayInputStream(strArrCerttify[i].getBytes(StandardCharsets.UTF_8));
                // A certificate that fails to parse is logged and skipped, so the remaining ones
                // are still added.
                try {
                    Certificate ca = cf.generateCertificate(is_cert);
                    if (BuildConfigWrapper.inDebug()) {
                        Log.d("orin", "adding ca Number" + i);
                    }
                    if (BuildConfigWrapper.inDebug()) {
                        Log.d("orin", "ca=" + ((X509Certificate) ca).getSubjectDN());
                    }
                    keyStore.setCertificateEntry("ca" + i, ca);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When an instance with a key store already exists, the certificates just loaded are
            // not used and the existing instance is returned.
            if (null == instance || null == instance.keyStore) {
                instance = new HttpUtils(keyStore, check);
            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns null if no instance existed yet and the key store setup threw before one was
        // created.
        return instance;
    }

    /**
     * Builds a TLS context whose trust managers come from keyStore and publishes its socket
     * factory in the static sf. If anything throws, sf keeps its previous value, possibly null,
     * and request then leaves the connection's default factory in place.
     */
    public HttpUtils(KeyStore keyStore, boolean check) {
        this.keyStore = keyStore;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            String strTrustByDefaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            if (BuildConfigWrapper.inDebug()) {
                Log.d("Orin", "strTrustByDefaultAlgorithm=" + strTrustByDefaultAlgorithm);
            }
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(strTrustByDefaultAlgorithm);
            // A null key store initialises the TMF with the default trust store.
            tmf.init(this.keyStore);
            sc.init(null, tmf.getTrustManagers(), null);
            sf = sc.getSocketFactory();
        } catch (Exception ex) {
            if (BuildConfigWrapper.inDebug()) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public HttpResult<Asset> download(String targetURL, String cookie, long offset, ProgressCallback progressCallback) throws IOException {
        // Passes 0 as the offset, so the request carries no Range header and asks for gzip.
        return request(new URL(targetURL), HttpUtils.STR_DOWNLOAD, cookie, 0L, progressCallback, null);
    }

    @Override
    public HttpResult<Asset> download(String targetURL, String cookie, ProgressCallback progressCallback) throws IOException {
        // A 200 reply on the DOWNLOAD path yields an Asset. Other status codes yield an empty
        // String value, so callers should check getCode before using getValue.
        return (HttpResult<Asset>) request(targetURL, HttpUtils.STR_DOWNLOAD, cookie, progressCallback);
    }

    public HttpResult<String> get(String targetURL, ProgressCallback progressCallback) throws IOException {
        return (HttpResult<String>) request(targetURL, HttpUtils.STR_GET, null, progressCallback);
    }

    @Override
    public HttpResult<String> get(String targetURL) throws IOException {
        URL url = new URL(targetURL);
        return (HttpResult<String>) request(url, HttpUtils.STR_GET, null, 0, null, null);
    }

    public HttpResult<String> post(String targetURL, String postData, ProgressCallback progressCallback) throws IOException {
        return (HttpResult<String>) request(targetURL, HttpUtils.STR_POST, postData, progressCallback);
    }

    @Override
    public HttpResult<String> post(String targetURL, String postData) throws IOException {
        return (HttpResult<String>) request(targetURL, HttpUtils.STR_POST, postData, null);
    }

    @Override
    public HttpResult<String> multipart(String targetURL, ProgressCallback progressCallback,
                                        ArrayList<HttpMultiPart> parts) throws IOException {
        return (HttpResult<String>) request(targetURL, HttpUtils.STR_MULTIPART, progressCallback, parts);
    }

    @Override
    public HttpResult<String> head(String targetURL) throws IOException {
        URL url = new URL(targetURL);
        return (HttpResult<String>) request(url, HttpUtils.STR_HEAD, null, 0, null, null);
    }

    @Override
    public HttpResult<String> SOAPPost(String targetURL, String XMLContent) throws IOException {
        URL url = new URL(targetURL);
        // Sent as POST with Content-Type text/xml plus a SOAPAction header; the XML is written as
        // UTF-8.
        return (HttpResult<String>) request(url, HttpUtils.STR_SOAPPOST, XMLContent, 0, null, null);
    }

    public HttpResult<String> postJson(String targetURL, String JSONData) throws IOException {
        URL url = new URL(targetURL);
        // Posts the string as a UTF-8 body with Content-Type application/json; a null or empty
        // string sends no body.
        return (HttpResult<String>) request(url, HttpUtils.STR_JSON, JSONData, 0, null, null);
    }

    /**
     * Convenience overload for string URLs: a malformed URL throws MalformedURLException, an
     * IOException, before any connection is opened.
     */
    public HttpResult request(String targetURL, String httpMethod, String data, ProgressCallback progressCallback) throws IOException {
        URL url = new URL(targetURL);
        return this.request(url, httpMethod, data, 0, progressCallback, null);
    }

    /**
     * Multipart overload: data is null because the body is built only from the parts.
     */
    public HttpResult request(String targetURL, String httpMethod, ProgressCallback progressCallback,
                              ArrayList<HttpMultiPart> parts) throws IOException {
        URL url = new URL(targetURL);
        return this.request(url, httpMethod, null, 0, progressCallback, parts);
    }

    /**
     * JSON, XML, SOAPPOST and MULTIPART go out as POST with their own Content-Type, and DOWNLOAD as
     * GET. Any failure is rethrown as an IOException and the connection is always disconnected.
     */
    public HttpResult request(URL url, String method,
                              String data,
                              long offset, ProgressCallback progressCallback,
                              ArrayList<HttpMultiPart> parts) throws IOException {
        URLConnection connection = null;
        HttpURLConnection urlConnection = null;
        OutputStream httpOutputStream = null;
        HttpResult httpResult;
        // This sets a JVM-wide system property, so keep-alive is turned off for all later
        // connections in the process, not only this one.
        System.setProperty("http.keepAlive", "false");
        try {
            try {
                // The scheme check ignores case; any other scheme is cast to HttpURLConnection,
                // and a non-HTTP scheme then fails the cast and reaches the caller as IOException.
                if (url.getProtocol().equalsIgnoreCase("https")) {
                    connection = (HttpsURLConnection) url.openConnection();
                    ((HttpsURLConnection) connection).setRequestMethod(HttpUtils.STR_MULTIPART.equalsIgnoreCase(method) ||
                            HttpUtils.STR_SOAPPOST.equalsIgnoreCase(method) ||
                            HttpUtils.STR_XML.equalsIgnoreCase(method) ||
                            HttpUtils.STR_JSON.equalsIgnoreCase(method) ? HttpUtils.STR_POST :
                            HttpUtils.STR_DOWNLOAD.equalsIgnoreCase(method) ? HttpUtils.STR_GET : method);
                    // If the constructor could not build a factory, the connection keeps the
                    // platform default.
                    if (null != sf) {
                        ((HttpsURLConnection) connection).setSSLSocketFactory(sf);
                    }
                    ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // A host passes only if its name appears as a substring of the
                            // store-info URL or of the URL from getYumiiUrl, and it also passes
                            // the platform's default hostname check. Example: host api.example.com
                            // is accepted when either configured URL contains that text and the
                            // certificate matches it.
                            boolean ok = StoreAppConfig.getStoreInfoURL().contains(hostname);
                            if (ok == false) {
                                ok = StoreAppConfig.getYumiiUrl().contains(hostname);
                            }
                            return ok && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    });
                    urlConnection = (HttpsURLConnection) connection;
                } else {
                    connection = (HttpURLConnection) url.openConnection();
                    ((HttpURLConnection) connection).setRequestMethod(HttpUtils.STR_MULTIPART.equalsIgnoreCase(method) ||
                            HttpUtils.STR_SOAPPOST.equalsIgnoreCase(method) ||
                            HttpUtils.STR_XML.equalsIgnoreCase(method) ||
                            HttpUtils.STR_JSON.equalsIgnoreCase(method) ? HttpUtils.STR_POST :
                            HttpUtils.STR_DOWNLOAD.equalsIgnoreCase(method) ? HttpUtils.STR_GET : method);
                    ((HttpURLConnection) connection).setInstanceFollowRedirects(false);
                    // Redirect following is turned off only for plain HTTP, so a 3xx reply there
                    // reaches getResponse as a non-200 result; HTTPS keeps the connection default.
                    urlConnection = (HttpURLConnection) connection;
                }
                connection.setReadTimeout(HttpUtils.timeoutSocket);
                connection.setConnectTimeout(HttpUtils.timeoutConnection);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                // This adds a header literally named charset; it does not set a charset on
                // Content-Type.
                connection.setRequestProperty("charset", "UTF-8");

                // A positive offset asks for the rest of the resource from that byte; for example,
                // offset 1024 sends Range: bytes=1024-. Accept-Encoding: gzip is sent only when no
                // range is requested.
                if (offset > 0) {
                    connection.setRequestProperty("Range", "bytes=" + offset + "-");
                } else {
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                }

                // Branches test the logical name, not the mapped verb. Each body-carrying kind
                // sets its Content-Type before getOutputStream, because opening the output stream
                // connects and headers can no longer be changed after that.
                if (HttpUtils.STR_GET.equalsIgnoreCase(method)) {
                    connection.setDoInput(true);
                } else if (HttpUtils.STR_POST.equalsIgnoreCase(method)) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    httpOutputStream = connection.getOutputStream();
                } else if (HttpUtils.STR_MULTIPART.equalsIgnoreCase(method)) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            "multipart/form-data; boundary=" + HttpMultiPart.boundary);
                    // The boundary is sent as a parameter of Content-Type and also as a
                    // separate header.
                    connection.setRequestProperty("boundary", HttpMultiPart.boundary);
                    httpOutputStream = connection.getOutputStream();
                } else if (HttpUtils.STR_SOAPPOST.equalsIgnoreCase(method)) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            "text/xml");
                    // SOAPPOST differs from XML only by this SOAPAction header.
                    connection.setRequestProperty("SOAPAction",
                            "http://schemas.microsoft.com/sqlserver/2004/SOAPsqlbatch");
                    httpOutputStream = connection.getOutputStream();
                } else if (HttpUtils.STR_XML.equalsIgnoreCase(method)) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            "text/xml");
                    httpOutputStream = connection.getOutputStream();
                } else if (HttpUtils.STR_JSON.equalsIgnoreCase(method)) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            "application/json");
                    httpOutputStream = connection.getOutputStream();
                }

                // MULTIPART is handled separately because its body comes from parts, not data. A
                // null or empty data writes nothing, giving a POST with an empty body.
                if (HttpUtils.STR_POST.equalsIgnoreCase(method) ||
                        HttpUtils.STR_SOAPPOST.equalsIgnoreCase(method) ||
                        HttpUtils.STR_XML.equalsIgnoreCase(method) ||
                        HttpUtils.STR_JSON.equalsIgnoreCase(method)) {
                    if (null == data || data.length() <= 0) {
                        data = "";
                    }
                    if (data.length() > 0) {
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(httpOutputStream, "UTF-8"));
                        writer.write(data);
                        writer.flush();
                        // Closing the writer also closes the underlying httpOutputStream, so the
                        // close below is a second close of the same stream.
                        writer.close();
                    }
                } else if (HttpUtils.STR_MULTIPART.equalsIgnoreCase(method)) {
                    // The parts are serialized by HttpMultiPartWriter straight into the request
                    // body stream.
                    HttpMultiPartWriter httpMultiPart = new HttpMultiPartWriter(parts);
                    httpMultiPart.write(httpOutputStream);
                }

                // Closing the output completes the request body. For methods without a body,
                // getInputStream sends the request and waits for the reply. HttpURLConnection
                // throws from getInputStream on 4xx and 5xx codes, so such GET, HEAD or DOWNLOAD
                // failures surface as IOException rather than as a result.
                if (httpOutputStream != null)
                    httpOutputStream.close();
                else
                    connection.getInputStream();

                // The response is read fully here, before the finally block disconnects the
                // connection.
                httpResult = getResponse(method, connection, progressCallback);
            } catch (Exception ex) {
                if (BuildConfigWrapper.inDebug()) {
                    ex.printStackTrace();
                }
                // Every exception, including runtime ones such as ClassCastException or
                // NumberFormatException, is wrapped, so callers see only IOException.
                throw new IOException(ex);
            }

            return httpResult;
        } finally
        {
            // Runs whether the request succeeded or threw. urlConnection is still null if opening
            // failed, and instanceof then skips the disconnect.
            if (urlConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) urlConnection).disconnect();
            } else if (urlConnection instanceof HttpURLConnection) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Reads the status and headers, then builds the value. For a 200 reply, HEAD gets an empty
     * string, and text, XML or JSON content gets the decoded string; DOWNLOAD and all other
     * content types get an Asset with the bytes. Any other status gets an empty string without
     * reading the body.
     */
    private HttpResult getResponse(String strReqType, URLConnection connection, ProgressCallback progressCallback) throws IOException {

        int responseCode;
        // Both branches call the same getResponseCode; any connection that is not HTTP is rejected
        // as an internal error.
        if (connection instanceof HttpsURLConnection) {
            responseCode = ((HttpsURLConnection) connection).getResponseCode();
        } else if (connection instanceof HttpURLConnection) {
            responseCode = ((HttpURLConnection) connection).getResponseCode();
        } else {
            throw new IOException("Http Response internal error.");
        }
        Map<String, List<String>> headers = connection.getHeaderFields();

        if (responseCode == HttpURLConnection.HTTP_OK) {
            if (HttpUtils.STR_HEAD.equalsIgnoreCase(strReqType)) {
                return new HttpResult<>(responseCode, "", headers);
            }
            // When Content-Range is present, its first value is parsed as a long for totalSize,
            // and the Asset's size and byte range stay unset. Otherwise totalSize is
            // Content-Length, and the range becomes 0 to totalSize minus 1; for example, 5000
            // bytes gives start 0 and end 4999.
            List<String> str_contentRang = headers.get("Content-Range");
            Asset asset = new Asset();
            long totalSize;
            if (str_contentRang != null) {
                totalSize = Long.parseLong(str_contentRang.get(0));
            } else {
                totalSize = connection.getContentLength();
                asset.setTotalSize(totalSize);
                asset.setStartByte(0);
                asset.setEndByte(asset.getTotalSize() - 1);
            }

            InputStream input;
            String str_contentEncoding = connection.getContentEncoding();
            // A gzip Content-Encoding is unwrapped here, so both the text path and the byte path
            // read decompressed data.
            if (str_contentEncoding != null && str_contentEncoding.contains("gzip")) {
                input = new GZIPInputStream(connection.getInputStream());
            } else {
                input = connection.getInputStream();
            }

            String content_type = connection.getContentType();
            // A 200 reply with no Content-Type at all is treated as a failure.
            if (content_type == null) {
                throw new IOException("No Content.");
            } else if (!HttpUtils.STR_DOWNLOAD.equalsIgnoreCase(strReqType) && (content_type.contains("text") ||
                    content_type.contains("xml") ||
                    content_type.contains("json"))) {
                // Text is detected by substring match, so text/html, application/xml and
                // application/json all qualify. A DOWNLOAD request never takes this path, even for
                // text content.
                StringBuilder retString = StoreAppUtils.inputStreamToString(input, totalSize, progressCallback);
                return new HttpResult<>(responseCode, retString.toString(), headers);
            } else {
                // The raw first Content-Disposition value, not a parsed file name, is stored as
                // the file name; an empty string is stored when the header is absent.
                List<String> str_contentDisposition = headers.get("Content-Disposition");
                if (str_contentDisposition != null) {
                    asset.setFileName(str_contentDisposition.get(0));
                } else {
                    asset.setFileName("");
                }

                ByteArrayOutputStream bytearrayoutputstream =
                        new ByteArrayOutputStream();

                byte[] buffer = new byte[BUFFERSIZE];
                int current = 0;
                int nRead = 0;

                // The whole body is buffered in memory. Progress receives the running byte count
                // after each read; for example, a 20 000-byte body read in full 8192-byte chunks
                // reports 8192, 16384 and then 20000.
                while ((nRead = input.read(buffer, 0, buffer.length)) != -1) {
                    bytearrayoutputstream.write(buffer, 0, nRead);
                    current += nRead;
                    if (null != progressCallback) {
                        progressCallback.transferred(current, totalSize);
                    }
                }
                bytearrayoutputstream.flush();
                asset.setData(bytearrayoutputstream.toByteArray());
                return new HttpResult<>(responseCode, asset, headers);
            }
        } else {
            // For non-200 codes the body is never read, and the value is always an empty string;
            // only the code and headers carry information.
            String content_type = connection.getContentType();
            StringBuilder inputString = new StringBuilder();

            if (content_type == null) {
            } else if (!(content_type.contains("text") ||
                    content_type.contains("xml") ||
                    content_type.contains("json"))) {
            } else {
            }

            return new HttpResult<>(responseCode, inputString.toString(), headers);
        }
    }

    @Override
    public void clearCookies() {
    }

    @Override
    public String getCookie(String url) {
        return null;
    }

    @Override
    public void setCookie(String url, String key, String value, String path, Date expires) {
    }
}
