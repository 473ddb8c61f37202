/*
 * Opens a login page in a WebView with JavaScript enabled and registers a script object that the
 * page calls to hand over two OAuth token strings. The WebViewClient keeps every navigation inside
 * the WebView and records each page's URL as it starts loading. The script object accepts tokens
 * only when that recorded page has the same authority (host and port) as the home URL. It then
 * stores them in the default shared preferences and closes the activity.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldalia.swipecorrection.R;

public class WebViewActivity extends Activity {
	private WebView mWebView;
	/* the page now loading or shown, set on the UI thread and read by the script bridge */
	private volatile String mPageUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		
		setLayout();
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		final String home = com.zaldalia.swipecorrection.general.ZaldaliaApplication.serverUrl("http://203.0.113.10/twitter/redirect.php");
		// A local class so it can capture home; the bridge runs info on a background thread, which
		// is why it reads the page URL from the volatile field.
		class JsObject {
			@JavascriptInterface
		    public void info(String oauth_token, String oauth_token_secret) {
				// only a page of the app's own server hands in the tokens
				String page = mPageUrl;
				// A page with no authority, such as about:blank, gets null from getAuthority and
				// fails the equals test, and so does any other host or port.
				if (page == null || !Uri.parse(home).getAuthority().equals(Uri.parse(page).getAuthority())) return;
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(WebViewActivity.this);
				SharedPreferences.Editor ed = pref.edit();
				ed.putString("oauth_token", oauth_token);
				ed.putString("oauth_token_secret", oauth_token_secret);
				// commit writes synchronously, so the tokens are stored before the activity
				// finishes.
				ed.commit();
				WebViewActivity.this.finish();
		    }
		}
		// Exposed to page script as window.twitterLogin, so the page calls
		// twitterLogin.info(token, secret).
		mWebView.addJavascriptInterface(new JsObject(), "twitterLogin");
		mWebView.loadUrl(home);
		mWebView.setWebViewClient(new WebViewClientClass());
		
	}
	
	
	private void setLayout(){
		mWebView = (WebView)findViewById(R.id.webview);
		
	}
	
	private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation in this WebView rather than
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mPageUrl = url;
        }
    }
	
	public class AndroidBridge {
	    @JavascriptInterface
	    public void info(String oauth_token, String oauth_token_secret) {
	    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(WebViewActivity.this);
			SharedPreferences.Editor ed = pref.edit();
			ed.putString("oauth_token", oauth_token);
			ed.putString("oauth_token_secret", oauth_token_secret);
			ed.commit();
	    	WebViewActivity.this.finish();
	    }
	}
}
