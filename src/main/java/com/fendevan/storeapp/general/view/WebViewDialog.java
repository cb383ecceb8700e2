/*
 * Dialog nearly the size of the screen that hosts a WebView loading a URL by GET or POST, with
 * optional parameters. The chrome client reports load progress to WebLoadDoneHandler, which
 * switches between progress bar and page and turns cancelling on or off. When a finished URL
 * contains one of three configured partial URLs, the page HTML is passed to the HTMLOUT JavaScript
 * interface and the dialog closes. A main-frame load error and a user cancel both broadcast
 * AMST_WEB_RESPONSE, limited to the app's package.
 */
package com.fendevan.storeapp.general.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.R;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.http.GeneralWebChromeClient;
import com.fendevan.storeapp.general.http.WebViewDialogJavaScriptInterface;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

public class WebViewDialog extends Dialog {
	/**
	 * Used both as the broadcast action and as the key of the result extra.
	 */
	public static String AMST_WEB_RESPONSE = "AMST_WEB_RESPONSE";
	private WebView wv;
	private Activity context;
	private ViewSwitcher vs_WebViewDialog;
	private ProgressBar pb_WebViewDialog_progress;

	/**
	 * When true, SSL errors are ignored and the load proceeds; it is false here, so any SSL error
	 * cancels the load.
	 */
	private boolean DISABLE_SSL_CHECK_FOR_TESTING=false;
	public WebViewDialog(Activity c, String path) {
		// With no parameters, the path is loaded by GET as given.
		this(c, path, null, false);
	}

	public WebViewDialog(Activity c, String path,IndexLinkedHashMap<String, String> param){
		this(c,path,param,false,false);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public WebViewDialog(Activity c, String path, IndexLinkedHashMap<String, String> param, boolean isPost, boolean domainChgae) {
		super(c);
		context = c;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_dialoglayout);

		vs_WebViewDialog = (ViewSwitcher) findViewById(R.id.vs_WebViewDialog);
		pb_WebViewDialog_progress = (ProgressBar) findViewById(R.id.pb_WebViewDialog_progress);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = dm.widthPixels;
		// Full screen width and 90% of screen height, for example 1800 px on a 2000 px tall
		// display.
		lp.height = (int) (dm.heightPixels * 0.90);
		getWindow().setAttributes(lp);

		wv = (WebView) findViewById(R.id.wv_WebViewDialog);

		wv.setInitialScale(120);
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Scripts in the page reach this object as window.HTMLOUT; onPageFinished calls it under
		// this exact name.
		wv.addJavascriptInterface(new WebViewDialogJavaScriptInterface(context), "HTMLOUT");
		wv.setWebViewClient(new MyWebViewClient());
		// The chrome client gets the progress handler, which reads msg.what as the load
		// percentage.
		wv.setWebChromeClient(new GeneralWebChromeClient(context, webLoadDoneHandler));
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 啟用縮放功能
		webSettings.setSupportZoom(true);
		// 顯示縮放控件
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		// Clears every stored cookie before the first load when the domain changes.
		if (domainChgae) {
			CookieManager.getInstance().removeAllCookies(null);
		}

		if (param != null) {
			if (isPost) {
				// For POST the query string is sent as the body bytes; for GET it is appended raw
				// after "?".
				wv.postUrl(path, StoreAppUtils.MapToUrlParameter(param).getBytes());
			} else {
				wv.loadUrl(path + "?" + StoreAppUtils.MapToUrlParameter(param));
			}
		} else {
			wv.loadUrl(path);
		}
		this.setOnCancelListener(new MyOnCancelListener());
		// The dialog stays uncancelable until the handler sees progress reach 100 or a main-frame
		// error occurs.
		this.setCancelable(false);
	}
	public WebViewDialog(Activity c, String path, IndexLinkedHashMap<String, String> param,boolean isPost)	{
		this( c,  path,  param,  isPost, false);
	}

	@Override
	public void show() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		super.show();
		// Unlike ToGoPopHintDialog, context is not null-checked here; the constructors store the
		// Activity they receive.
		getWindow().getDecorView().setSystemUiVisibility(
				context.getWindow().getDecorView().getSystemUiVisibility());
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Otherwise cancel() aborts the load, so the page never shows content over an invalid
			// certificate.
			if(DISABLE_SSL_CHECK_FOR_TESTING) {
				handler.proceed();
			}else {
				super.onReceivedSslError(view, handler, error);
				handler.cancel();
			}
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(BuildConfigWrapper.inDebug()) Log.d("WebViewDialog", "onPageFinished url="+url);
			// A plain substring match, so a partial URL found anywhere in the finished URL
			// triggers the capture.
			if( url.indexOf(StoreAppConfig.getCathyPayCardReceiverPartialURL())>=0
					|| url.indexOf(StoreAppConfig.getNewebPayCardReceiverPartialURL())>=0 || url.indexOf(StoreAppConfig.getContactsRedirectPartialURL())>=0){
				// The page is hidden, its full HTML is sent to HTMLOUT.showHTML, and then the
				// dialog closes; any exception from dismiss is ignored.
				wv.setVisibility(View.GONE);
				wv.loadUrl("javascript:window.HTMLOUT.showHTML(document.documentElement.outerHTML);");
				try {	dismiss(); } catch (Exception e) { }
			}
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			// Errors on subresources such as images are ignored; only a main-page failure ends the
			// flow.
			if (!request.isForMainFrame()) {
				return;
			}
			// State 2 stops the progress handler from switching views again, since it acts only on
			// states 0 and 1.
			iLastState=2;
			setCancelable(true);
			// The hint dialog has only an OK button; confirming it broadcasts an empty result and
			// an empty errormsg, then closes this dialog.
			new ToGoPopHintDialog(context, context.getResources().getString(R.string.warning),
					context.getResources().getString(R.string.cdpay_web_error_desc), null,
					new HintDialogEvent() {
						@Override
						public void doConfirm() {
							Intent webIntent = new Intent();
							webIntent.setAction(AMST_WEB_RESPONSE);
							webIntent.setPackage(context.getPackageName());
							Bundle b = new Bundle();
							b.putString(AMST_WEB_RESPONSE, "");
							b.putString("errormsg", "");
							webIntent.putExtras(b);
							context.sendBroadcast(webIntent);
							WebViewDialog.this.dismiss();
						}
					}).show();
		}
	}

	/**
	 * 處理網頁讀取時的進度條
	 */
	private int iLastState = 0;
	private WebLoadDoneHandler webLoadDoneHandler = new WebLoadDoneHandler();
	@SuppressLint("HandlerLeak")
	private class WebLoadDoneHandler extends Handler {

		public WebLoadDoneHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Progress of 100 or more shows the page once and allows cancelling; 0 to 99 returns
			// to the progress bar, updates it and blocks cancelling; negative values are ignored.
			if (msg.what >= 100) {
				// 網頁讀完了
				if (iLastState == 0) {
					// 切換以顯示網頁
					vs_WebViewDialog.showNext();
					iLastState = 1;
				}
				setCancelable(true);
			} else if (msg.what >= 0) {
				// 讀取中
				if (iLastState == 1) {
					// 切換以顯示進度條
					vs_WebViewDialog.showPrevious();
					iLastState = 0;
				}
				// 更新進度資訊
				if (pb_WebViewDialog_progress != null) {
					pb_WebViewDialog_progress.setProgress(msg.what);
				}
				setCancelable(false);
			}
		}
	}

    public void ClearCookies(){
        // Clears all cookies, as the constructor does when domainChgae is true.
        CookieManager.getInstance().removeAllCookies(null);
    }

	private class MyOnCancelListener implements OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) {
			// The cancel broadcast carries an empty result and, unlike the load-error path, no
			// errormsg extra.
			Intent webIntent = new Intent();
			webIntent.setPackage(context.getPackageName());
			webIntent.setAction(AMST_WEB_RESPONSE);
			Bundle b = new Bundle();
			b.putString(AMST_WEB_RESPONSE, "");
			webIntent.putExtras(b);
			context.sendBroadcast(webIntent);
		}
	}
}
