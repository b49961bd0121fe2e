/*
 * Shows a web page either from a URL or from an HTML body. start puts one of the two into the
 * intent. onCreate inflates the layout, then readIntent copies both extras and initViews sets up
 * the title bar, WebView settings, clients and download handling before loading. Progress and
 * title updates from the WebChromeClient drive the progress bar and the title bar. Back presses
 * walk the WebView history before the screen closes.
 */
package com.pelledor.geshang.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelledor.geshang.R;
import com.pelledor.geshang.net.AppLog;
import com.pelledor.geshang.view.customView.MyTitleBar;

public class WebActivity extends BaseActivity {
	private MyTitleBar titleBar;
	private ProgressBar progressBar;
	private WebView webView;
	private String url;
	private String body;
	private String title;

	/**
	 * isUrl picks the extra key, so only one of url and body is set. NEW_TASK lets a context that
	 * is not an activity launch this screen.
	 */
	public static void start(Context context, String str, boolean isUrl) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra(isUrl ? "url" : "body", str);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// readIntent must run before initViews, because initViews reads url, body and title.
		readIntent();
		initViews();
	}

	@Override
	protected void readIntent() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		body = intent.getStringExtra("body");
		// Placeholder title shown until the page reports its own.
		title = "打开网页中";
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initViews() {
		titleBar = (MyTitleBar) findViewById(R.id.title_bar);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		webView = (WebView) findViewById(R.id.web_view);
		// The forward button starts hidden and is shown from onProgressChanged only when the
		// history can go forward.
		titleBar.getRightButton().setVisibility(View.GONE);
		titleBar.setTitle(title);
		titleBar.setOnNavIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setOnRightButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppLog.logDebug("Open url: %s", url);
				// Only http and https links stay in this WebView; other schemes go to the app that
				// handles them.
				if (url.toLowerCase().startsWith("http")) {
					view.loadUrl(url);
					// Returning true tells the WebView this method has handled the navigation
					// itself.
					return true;
				} else {
					AppLog.logError("Unsupported url: %s\nJumping to system default browser", url);
					openInOtherApp(url);
					// Also returns true when no app takes the link, so the WebView never tries to
					// load a scheme it cannot show.
					return true;
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			// Ask the user before granting geolocation to the page
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				// OK, cancel and dismissing the dialog each answer the callback once. Retain is
				// false, so the choice is not remembered for later requests.
				new AlertDialog.Builder(WebActivity.this)
						.setMessage(origin + " 请求获取您的位置信息")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								callback.invoke(origin, false, false);
							}
						})
						.show();
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides and the title and forward button are refreshed. For
				// example, after going back one page canGoForward is true and the button appears.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
					title = view.getTitle();
					titleBar.setTitle(title);
					titleBar.getRightButton().setVisibility(webView.canGoForward() ? View.VISIBLE : View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String _title) {
				super.onReceivedTitle(view, _title);
				title = _title;
				titleBar.setTitle(title);
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String useragent, String contentDisposition, String mimetype, long length) {
				// Downloads are not fetched here; the URL is handed to another app.
				openInOtherApp(url);
			}
		});

		// A non-null body wins and is rendered as HTML with no base URL; otherwise the url extra
		// is loaded.
		if (body == null) {
			webView.loadUrl(url);
		} else {
			webView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
		}
	}

	private void openInOtherApp(String url) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// A link no installed app can handle is only logged, so the screen stays open.
			AppLog.logError("No app opens url: %s", url);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
			// The title is read from the history entry just reached, so the bar shows the previous
			// page's title.
			titleBar.setTitle(webView.getTitle());
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((ViewGroup) webView.getParent()).removeView(webView);
		webView.destroy();
	}
}
