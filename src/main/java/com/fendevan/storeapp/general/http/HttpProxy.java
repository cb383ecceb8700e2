/*
 * Declares the HTTP operations the app uses: downloads that yield an Asset, GET, POST, HEAD, SOAP
 * and multipart requests, plus cookie access. Every request method throws IOException on failure
 * and returns an HttpResult carrying status code, body value and response headers.
 */
package com.fendevan.storeapp.general.http;

import com.fendevan.storeapp.general.datastructure.HttpMultiPart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public interface HttpProxy {
    HttpResult<Asset> download(String url, String cookie, long offset, ProgressCallback callback) throws IOException;

    HttpResult<Asset> download(String url, String cookie, ProgressCallback callback) throws IOException;

    HttpResult get(String url) throws IOException;

    HttpResult<String> multipart(String url, ProgressCallback callback, ArrayList<HttpMultiPart> parts) throws IOException;

    HttpResult<String> head(String url) throws IOException;

    HttpResult<String> SOAPPost(String url, String XMLContent) throws IOException;

    HttpResult post(String postURL, String nameValuePairs) throws IOException;

    void clearCookies();

    String getCookie(String url);

    void setCookie(String url, String name, String value, String path, Date expirydate);
}
