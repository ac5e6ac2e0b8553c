/*
 * Holds the WebView and progress view inside an owner view, loads a URL, and hides the progress
 * once a page finishes. Every link the user follows becomes an Intent for the subclass's
 * doStartActivity. Mail links become ACTION_SEND with address, body, subject and copy fields, and
 * all others become ACTION_VIEW. Back presses step back through WebView history while any exists.
 */
package com.norbetra.antiradar.widget.delegate;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.util.UIHelper;

import uz.radaraniqlovchi.azizbek.R;

public abstract class DelegateWebContainer implements BackPressHandler {

	private final WebView webView;
	private final View progress;

	public DelegateWebContainer(View owner, String url) {
		webView = (WebView) owner.findViewById(R.id.webview);
		progress = owner.findViewById(R.id.progress);
		setupWebView(url);
	}

	private void setupWebView(String url) {
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				UIHelper.show(webView);
				UIHelper.setGone(progress);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (MailTo.isMailTo(url)) {
					MailTo mt = MailTo.parse(url);
					doStartActivity(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() }).putExtra(Intent.EXTRA_TEXT, mt.getBody())
							.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject()).putExtra(Intent.EXTRA_CC, mt.getCc()).setType("message/rfc822"));
					view.reload();
					return true;
				}

				doStartActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
				// Returning true stops the WebView from loading the link itself.
				return true;
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.loadUrl(url);
	}

	protected abstract void doStartActivity(Intent intent);

	public WebView getWebView() {
		return webView;
	}

	@Override
	public boolean onBackPressed() {
		// Returning false lets the caller handle back when there is no history.
		if (!webView.canGoBack())
			return false;

		webView.goBack();
		return true;
	}
}
