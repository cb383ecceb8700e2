/*
 * Holds one HTTP response: its status code, a body of type T such as a String or Asset, and the
 * header map. All three are set once in the constructor and read only through getters.
 */
package com.fendevan.storeapp.general.http;

import java.util.List;
import java.util.Map;

public class HttpResult<T> {
    private int code;
    private T value;
    private Map<String, List<String>> mHttpResponeHeader;

    public HttpResult(int code, T value, Map<String, List<String>> httpResponeHeader) {
        this.code = code;
        this.value = value;
        mHttpResponeHeader = httpResponeHeader;
    }

    public int getCode() {
        return code;
    }

    public T getValue() {
        return value;
    }

    public Map<String, List<String>> getHttpResponseHeader() {
        return  mHttpResponeHeader;
    }
}
