/*
 * Replaces the WebView's JavaScript alert and confirm prompts with Android AlertDialogs built on
 * the stored context, and forwards page-load progress to an optional Handler. Each dialog settles
 * the pending JsResult from its buttons or its cancel listener. Both prompt overrides return true,
 * so the WebView waits for that result instead of showing its own prompt.
 */
package com.fendevan.storeapp.general.http;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fendevan.storeapp.general.R;

public class GeneralWebChromeClient extends WebChromeClient {
    Context context;
    Handler handler;

    public GeneralWebChromeClient(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // An alert has only an OK button, and cancelling it by the back key or an outside touch
        // still confirms the result, so the page resumes exactly as after OK.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.confirm();
                    }
                })
                .setPositiveButton(R.string.dialog_ok_message, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // For confirm, cancelling the dialog reports false to the page, the same as the Cancel
        // button; only OK reports true.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .setPositiveButton(R.string.dialog_ok_message, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setNegativeButton(R.string.dialog_cancel_message, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                .show();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (null != handler) {
            // The progress value, 0 to 100, travels as the message's what field, so the handler
            // must read msg.what; a null handler simply skips the update.
            handler.sendEmptyMessage(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }
}
