/*
 * Passes page title, progress and icon from the WebView to a TabControl, and answers new-window
 * requests by opening a page through the app data and handing its WebView back.
 */
package renlalin.basewebview;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalbera.browsers.DataTag;
import com.zalbera.browsers.MainActivity;

public class WChromeClient extends WebChromeClient {
	 private static final String TAG = "TestLifePage";
	 
	 TabControl mTab;

	@Override
	public void onReceivedTitle(WebView view, String title) {
		mTab.setTitle(title);
	}

	public WChromeClient(TabControl tab) {
		mTab =tab;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		super.onJsConfirm(view, url, message, result);
		// Returning false leaves the confirm dialog to WebView's default handling.
		return false;
	}
	boolean update;
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		 
		 // The flag has hysteresis: on above 60, off below 50, so progress 70 then 55 keeps it on
		 // and 40 turns it off.
		 if (newProgress > 60 && !update) {
			 update = true;
		 }
		 else if (newProgress < 50 && update) {
			 update = false;
		 }
		 
		 mTab.onProgressUpdate(newProgress);
	}


	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		 
		    final WebView.WebViewTransport trans = (WebView.WebViewTransport) resultMsg.obj;
			mTab.onCreateWindow(isDialog, resultMsg);
			MainActivity.mData.addNewWindowPage();
			WebView wv = DataTag.getCurrentTab().getWebView();
			// The transport must hold the WebView before the message is sent; returning true tells
			// WebView a window was created.
			trans.setWebView(wv);
			resultMsg.sendToTarget();
			
			wv.getSettings();
			return true;
		 
	}
	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
		mTab.receiveIcon(icon);
	}

}
