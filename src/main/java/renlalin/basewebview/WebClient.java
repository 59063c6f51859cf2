package renlalin.basewebview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The tab's WebViewClient: page start and finish go to the tab; tel: and rtsp links go out to the
 * phone's apps, a direct video file plays in a page of its own, any other link loads in the tab.
 */
public class WebClient extends WebViewClient {
	private final TabControl tab;

	public WebClient(TabControl tab) {
		this.tab = tab;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		tab.finishLoadingSrarted(url, view);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		tab.finishLoadingFinished(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("tel:") || url.startsWith("rtsp")) {
			tab.onUrlClicked(url);
			return true;
		}
		String path = url.toLowerCase().split("[?#]")[0];
		if (path.endsWith(".mp4") || path.endsWith(".3gp") || path.endsWith(".webm")) {
			tab.loadVideoPage(url);
			return true;
		}
		tab.onLoadUrl(url);
		return false;
	}
}
