/*
 * Page script in a WebView can call showHTML to hand an HTML string back to the app. The string is
 * rebroadcast under WebViewDialog.AMST_WEB_RESPONSE, both as the intent action and as the extra
 * key.
 */
package com.fendevan.storeapp.general.http;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.fendevan.storeapp.general.view.WebViewDialog;

/**
 * This class serve for JavascriptInterface used for WebView!
 *
 */
public class WebViewDialogJavaScriptInterface {

    Context context;

    public WebViewDialogJavaScriptInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void showHTML(String html) {
        Intent intent = new Intent();
        intent.setAction(WebViewDialog.AMST_WEB_RESPONSE);
        // Limiting the intent to this app's own package keeps the page content from reaching other
        // apps' receivers.
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString(WebViewDialog.AMST_WEB_RESPONSE, html);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }
}
