/*
 * Manages one browser tab. It inflates the phone_tab layout around a UiWebView, attaches WebClient
 * and InnerWebChrom callbacks, and reports address, loading and title changes to the shared
 * DataTag mData, but only while the tab is shown. Each page start or finish calls
 * onRecieveUrlData, which asks CommentsServer for the page's like and comment data and then fills
 * the comment list or the recent-comments list. The field counter tags every such request, so a
 * response for a page that has since been replaced is dropped. The tab also saves a JPEG snapshot
 * on pause, runs pull-to-refresh through onMove, and shows fullscreen video through a custom view.
 */
package renlalin.basewebview;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.zalbera.browsers.BasePageData;
import com.zalbera.browsers.DataTag;
import com.zalbera.browsers.MainActivity;
import com.zalbera.browsers.R;
import com.zalbera.browsers.WebFragment;
import com.zalbera.browsers.WebPage;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cyvedex.adam.server.CommentsServer;

import renlalin.comments.core.AddWaap;
import renlalin.comments.core.CommentListAdapter;
import renlalin.comments.core.CommentModel;
import renlalin.comments.core.FeedManger;
import renlalin.comments.core.PageData;
import renlalin.comments.core.ParseCmmentsToList;
import renlalin.comments.core.RecentCommentAdapter;
import renlalin.components.dialogs.LinksDialog;
import renlalin.ui.controls.SliderControl;

public class TabControl implements AddWaap.OnCommentSend {
    /**
     * Starts at a random value from 0 to 999, and each new tab takes the next number as its id.
     */
    static int counterId = (int) (Math.random() * 1000);
    public final boolean isOpen;
    /**
     * The server's likeState strings: "none" maps to -1 and "like" maps to 1 in PageData; any
     * other value, such as "dislike", maps to 0.
     */
    static final String LIKESTATE_NEG = "none";
    static final String LIKE_STATE_0 = "dislike";
    static final String LIKE_STATE_1 = "like";
    final String tag = "testhaarezt";
    private String title = "Web Page";
    ViewGroup webParent;
    ProgressBar progress;
    private int id;
    int getCommentsCount;
    boolean loading;
    /**
     * Generation number of the page-data request. onRecieveUrlData increments it, and a server
     * response whose captured number no longer matches is ignored.
     */
    int counter = 0;
    int saveImageCount;
    private Bitmap fIcon;
    ImageView refreshImage;
    String mUrl = "";
    FrameLayout parent;
    WebChromeClient webChromeClient;
    DataTag mData;
    int progressCount;
    PageData pageData = new PageData();
    Message message;
    Handler handler = new Handler();
    CommentListAdapter adapter;
    private boolean isShown;
    int current;
    float downY;
    boolean startScroll;
    private UiWebView mWebView;
    FrameLayout customView;
    WebPage webPage;
    LinearLayout tabLayout;
    WebFragment mWebFragment;
    /**
     * Hides the progress bar; onProgressUpdate posts it 500 ms after progress reaches 100.
     */
    Runnable progressRDelayed = new Runnable() {
        public void run() {
            progress.setVisibility(View.GONE);
        }
    };
    private UUID mUUID;
    private BasePageData baseData = new BasePageData();
    /**
     * Comment id to hand to mData.setAdapter on the next comment download; onSend sets it and
     * downloadComment clears it after one use.
     */
    String cuurentCommentId;
    Bitmap bitmap;
    Activity mContext;
    boolean scrollTupal = false;
    /**
     * A double tap cancels a pull-to-refresh in progress by disarming startScroll.
     */
    GestureDetector detector = new GestureDetector(mContext,
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    startScroll = false;
                    return false;
                }
            });

    public LinearLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Builds the tab, then restores title, icon and URL from a saved WebPage, or replaces the page
     * with a fresh WebPage when none is given.
     */
    public TabControl(MainActivity context, DataTag data, WebPage webpage,
                      boolean isOpened) {
        this(context, data, isOpened);
        if (webpage != null) {
            webPage = webpage;
            title = webPage.getTitle();
            fIcon = webPage.getIcon();
            mUrl = webPage.getUrl();
        } else {
            webPage = new WebPage();
        }
    }

    public TabControl(MainActivity context, DataTag data, boolean isOpenned) {
        id = counterId++;
        mData = data;
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(MainActivity.LAYOUT_INFLATER_SERVICE);

        tabLayout = (LinearLayout) inflater.inflate(R.layout.phone_tab, null);
        tabLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView = (UiWebView) tabLayout.findViewById(R.id.uiWebView1);
        // The WebView's original container is kept so setWebViewBack can put the WebView back
        // after it has been moved elsewhere.
        webParent = (ViewGroup) mWebView.getParent();
        mWebView.setSettings(this);
        mWebView.setDrawingCacheEnabled(true);
        mWebView.setWebViewClient(new WebClient(this));
        mWebView.setWebChromeClient(webChromeClient = new InnerWebChrom(this));
        progress = (ProgressBar) tabLayout.findViewById(R.id.pageLoad);
        if (webPage == null)
            webPage = new WebPage();
        mWebFragment = new WebFragment();
        mWebFragment.setRetainInstance(true);
        mWebFragment.setControl(this);
        mWebFragment.setWebviewLayout(tabLayout, mWebView);
        isOpen = isOpenned;
        refreshImage = (ImageView) tabLayout.findViewById(R.id.image_refresh);
    }

    /**
     * Passes the shown state to the WebPage record. A tab that becomes shown resumes its WebView,
     * which onPause had paused.
     */
    public void setShowing(boolean state) {
        this.isShown = state;
        webPage.setState(isShown, mContext);
        if (isShown) {
            mWebView.onResume();
        }

    }

    public boolean isShown() {
        return isShown;
    }

    /**
     * Runs when a page starts loading. It marks the tab as loading, resets pageData for the new
     * URL and clears mUUID, so a comment sent for the previous page no longer triggers a refresh,
     * then requests the new page's data.
     */
    public void finishLoadingSrarted(String url, WebView webView) {
        loading = true;
        mUrl = webView.getUrl();
        pageData.setUrl(webView.getUrl());
        pageData.reset();
        webPage.onChangeUrl(mContext, mUrl, isShown(), title);
        // Concatenating with "" turns a null URL into the string "null".
        pageData.setUrl(webView.getUrl() + "");
        mUUID = null;
        if (isShown) {
            mData.refrehAdress(webView.getUrl());
            mData.onCurrentTabLoading();
        }
        onRecieveUrlData();
    }

    /**
     * Runs when a page finishes loading. Page data is requested again only when the WebView's URL
     * differs from the one pageData holds, so a load whose start already fetched that URL is not
     * fetched twice.
     */
    public void finishLoadingFinished(WebView view, String url) {
        loading = false;
        mUrl = mWebView.getUrl();
        title = view.getTitle();
        webPage.onChangeUrl(mContext, mUrl, isShown, title);
        if (mWebView.getUrl() != null
                && !mWebView.getUrl().equals(pageData.getUrl()))
            onRecieveUrlData();
        pageData.setUrl(view.getUrl());
        final TabControl control = this;
        // The title and address updates are posted to the view's thread and run after the current
        // callback returns.
        view.post(new Runnable() {
            @Override
            public void run() {
                mData.setPositionTitle(control, view.getTitle());
                if (isShown) {
                    mData.refrehAdress(view.getUrl());
                    mData.onCurrentFinished();
                }

            }
        });
    }

    /**
     * Copies the WebView's drawing cache into bitmap, writes it on the thread pool as a JPEG at
     * quality 80 to "f<uuid>.jpg" in external pictures, then pauses the WebView. createBitmap
     * makes a copy, so destroyDrawingCache does not wipe the image before the write. If the cache
     * is null, bitmap keeps the previous snapshot, which is written again.
     */
    @SuppressLint("NewApi")
    public void onPause() {
        saveImageCount++;
        mWebView.setDrawingCacheEnabled(true);
        mWebView.buildDrawingCache();
        Bitmap drawingCache = mWebView.getDrawingCache();
        if (drawingCache != null)
            bitmap = Bitmap.createBitmap(drawingCache);
        mWebView.destroyDrawingCache();
        mWebView.setDrawingCacheEnabled(false);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (bitmap != null) {
                    File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "f" + webPage.getUuid() + ".jpg");
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mWebView.onPause();
    }

    /**
     * Records the URL in the WebPage record and in pageData before the WebView starts loading.
     */
    public void loadUrl(String string) {
        mUrl = string;
        webPage.onChangeUrl(mContext, mUrl, isShown(), title);
        pageData.setUrl(mUrl);
        mWebView.loadUrl(string);
    }

    public boolean isVideo() {
        return customView != null;
    }

    /**
     * Handles a back press. An open fullscreen video is closed first; otherwise the WebView goes
     * back in its history. Returns false only when neither applies, so the caller can handle the
     * press itself.
     */
    public boolean ifGoBack(boolean keep) {
        boolean consumed = true;
        if (customView != null) {
            webChromeClient.onHideCustomView();
        } else if (mWebView.canGoBack())
            mWebView.goBack();
        else
            consumed = false;

        return consumed;
    }

    /**
     * The WebView is destroyed 500 ms later, on its own thread, after its child views are removed.
     */
    public void onDestroy() {
        mWebView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mWebView.removeAllViews();
                mWebView.destroy();
            }
        }, 500);
    }

    /**
     * The page loads the first time the tab is shown, and the fragment's isLoad flag stops later
     * reloads. An empty CommentListAdapter is created when the tab has none, so mData always gets
     * a list.
     */
    public void onShowingTab() {
        if (!mWebFragment.isLoad) {
            loadUrl(mUrl);
        }
        mWebFragment.isLoad = true;
        mData.refrehAdress(mUrl);
        if (adapter == null)
            adapter = new CommentListAdapter(mContext, new ArrayList<CommentModel>());
        mData.setAdapter(adapter, null);
    }

    /**
     * Only "tel:" links, which open the dialer, and "rtsp" links, which open a VIEW intent, are
     * handled here; other URLs do nothing.
     */
    public void onUrlClicked(String url) {
        if (url.startsWith("tel:")) {
            Intent dial = new Intent("android.intent.action.DIAL", Uri.parse(url));
            mContext.startActivity(dial);
        } else if (url.startsWith("rtsp")) {
            Intent video = new Intent("android.intent.action.VIEW", Uri.parse(url));
            mContext.startActivity(video);
        }
    }

    /**
     * requestFocusNodeHref fills the message's data bundle with the "url" and "src" of the pressed
     * node; when the message is dispatched, a LinksDialog opens if either key is present.
     */
    public void onLongClickLink() {
        message = Message.obtain(new Handler(), new Runnable() {

            @Override
            public void run() {
                Bundle dataBundle = message.getData();
                if (dataBundle.get("url") != null || dataBundle.get("src") != null) {
                    LinksDialog mDialog = new LinksDialog(mContext);
                    mDialog.createDialog(dataBundle);
                }
            }
        });
        mWebView.requestFocusNodeHref(message);
    }

    /**
     * Uses the current generation number, so the result is applied unless a newer page load starts
     * meanwhile.
     */
    public void refreshComment() {
        downloadComment(counter);
    }

    /**
     * Each call bumps counter and captures it in count. For example, if loads A and B start and
     * set counter to 4 and then 5, A's late response carries 4 and is discarded.
     */
    public void onRecieveUrlData() {
        counter++;
        final int count = counter;
        CommentsServer.getUrl(mUrl,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // ignore responses of an outdated request
                        if (count != counter)
                            return;
                        // This local value shadows the field and holds the page's comment count;
                        // it stays 0 when parsing fails before the count is read, which leads to
                        // the recent-comments list.
                        int counter = 0;
                        try {
                            JSONObject jb = (JSONObject) response.get("url");
                            int likes = jb.getInt("numOfLikes");
                            int dislikes = jb.getInt("numOfDislikes");
                            pageData.setLikes(likes);
                            pageData.setDislike(dislikes);
                            pageData.setCommentsCount(jb.getInt("numOfComments"));
                            pageData.setUrlId(jb.getString("_id"));
                            counter = pageData.getCommentCount();
                            // currentUserLike is optional; a missing likeState or the literal
                            // "null" leaves the user's like state unchanged, but its _id is still
                            // read.
                            jb = response.optJSONObject("currentUserLike");
                            if (jb != null) {
                                String state = jb.optString("likeState");
                                if (state != null && !state.equals("null")) {
                                    if (state.equals(LIKESTATE_NEG))
                                        pageData.setFirstUserLike(-1);
                                    else
                                        pageData.setFirstUserLike(state
                                                .equals(LIKE_STATE_1) ? 1 : 0);
                                }
                                pageData.setLikeId(jb.getString("_id"));
                            }
                            mData.onUpdatePageData(TabControl.this);
                        } catch (JSONException e) {
                            pageData.setDislike(0);
                            pageData.setLikes(0);
                            pageData.setFirstUserLike(-1);
                        }
                        // Comments are downloaded with the same generation number, so their
                        // response is checked against counter too.
                        if (counter > 0)
                            downloadComment(count);
                        else {
                            List<CommentModel> listComment = FeedManger
                                    .getInstance(null).getRecentComments();
                            // With no recent comments cached yet, the list is read again after 2
                            // seconds; the adapter is built even if it is still empty, and mData
                            // gets it only if the tab is shown then.
                            if (listComment.size() == 0) {
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        adapter = new RecentCommentAdapter(
                                                mContext, FeedManger.getInstance(
                                                null).getRecentComments());
                                        if (isShown) {
                                            SliderControl.isRecentComment = true;
                                            mData.setAdapter(adapter);
                                        }

                                    }
                                }, 2000);
                            } else {
                                adapter = new RecentCommentAdapter(mContext,
                                        FeedManger.getInstance(null).getRecentComments());
                                if (isShown) {
                                    SliderControl.isRecentComment = true;
                                    mData.setAdapter(adapter);
                                }
                            }
                        }
                    }

                    // The failure handlers only call the superclass, so on a failed request
                    // pageData keeps whatever it held.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
    }

    /**
     * Fetches comments by the server's URL id. The result is used only when count still equals
     * counter and the parsed list is non-empty; otherwise the current adapter stays.
     */
    private void downloadComment(final int count) {
        CommentsServer.getUrlComment(pageData.getUrlId(),
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                        if (count != counter)
                            return;
                        List<CommentModel> listComments = ParseCmmentsToList
                                .getList(response, pageData.getUrl(), pageData
                                        .getUrlId());
                        if (listComments.size() > 0) {
                            adapter = new CommentListAdapter(mContext,
                                    listComments);
                            if (isShown) {
                                mData.setAdapter(adapter, cuurentCommentId);
                                cuurentCommentId = null;
                            }

                        }
                    }
                });
    }

    public PageData getPageData() {
        return pageData;
    }

    public int getId() {
        return id;
    }

    /**
     * Loads an HTML page holding one centered, autoplaying video whose source is url. For example,
     * "a&b" is written into the src attribute as "a&amp;b".
     */
    public void loadVideoPage(String url) {
        String video = "margin: auto;\n"
                + "    margin-top: auto;\n"
                + "    position: absolute;\n"
                + "    top: 0;\n"
                + "    right: 0;\n"
                + "    left: 0;\n"
                + "    bottom: 0;\n"
                + "    max-height: 100%;\n" + "    max-width: 100%;";

        // the url is placed inside an HTML attribute, so it is escaped
        String safeUrl = url == null ? null : url.replace("&", "&amp;").replace("\"", "&quot;")
                .replace("<", "&lt;").replace(">", "&gt;");
        String page = "<html><head>" + "<meta name=\"viewport\" "
                + "content=\"width=device-width\"></head>"
                + "<body><video style=\"" + video + "\"" + "controls=\"\" "
                + "autoplay=\"1\" " + "name=\"media\"><source src=\"" + safeUrl
                + "\"></video><script>var vid=" + "" +
                "document.getElementsByTagName('video')[0].play();</script></body></html>";

        // url is also the base and history URL, so relative resources resolve against it and back
        // navigation shows it.
        mWebView.loadDataWithBaseURL(url, page, "text/html", "UTF-8", url);
    }

    public int getProgress() {
        return progressCount;
    }

    /**
     * Toggles loading. A running load is stopped and then handled as finished, so the title and
     * address update; otherwise the current URL is loaded again.
     */
    public void stopOrstartLoad() {
        if (loading) {
            mWebView.stopLoading();
            finishLoadingFinished(mWebView, getUrl());
        } else
            loadUrl(getUrl());
    }

    public boolean isNext() {
        return mWebView.canGoForward();
    }

    public void goForword() {
        if (mWebView != null && mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    /**
     * Puts the WebView back into its original container. Every child of its current parent is
     * removed, not just the WebView.
     */
    public void setWebViewBack() {
        if (mWebView != null && webParent != null) {
            if (mWebView.getParent() != null)
                ((ViewGroup) mWebView.getParent()).removeAllViews();
            webParent.addView(mWebView);
        }
    }

    public String getUuid() {
        return webPage.getUuid().toString();
    }

    /**
     * Copies like counts and the member's like flag onto the first comment in the adapter with the
     * same id, then refreshes the list. adapter must already be set.
     */
    public void updateComment(CommentModel com) {
        for (CommentModel model : adapter.getArray()) {
            if (model.getCommentId().equals(com.getCommentId())) {
                model.setCommentLike(com.getCommentLike());
                model.setCommentUnLike(com.getCommentUnLike());
                model.setMemberLike(com.isMemberLike());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Deletes the snapshot written by onPause, using the same "f<uuid>.jpg" name, and removes the
     * stored page record.
     */
    public void onRemove() {
        File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "f" + webPage.getUuid() + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        webPage.removePage(mContext);
    }

    public void setRecreatedState() {
    }

    public UiWebView getWebView() {
        return mWebView;
    }

    public WebFragment getFragment() {
        return mWebFragment;
    }

    /**
     * If the WebView's URL has changed without pageData knowing, the title change is handled as a
     * finished load, which also fetches the new page's data.
     */
    public void setTitle(String title_page) {
        title = title_page;
        webPage.setTitle(title_page);
        if (mWebView != null && mWebView.getUrl() != null &&
                pageData != null && !mWebView.getUrl().equals(pageData.getUrl()))
            finishLoadingFinished(mWebView, mWebView.getUrl());
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Each update shows the bar and cancels any pending hide; only a value above 99 schedules the
     * hide. For example, 60 then 100 hides the bar 500 ms after the 100, unless another update
     * arrives first.
     */
    public void onProgressUpdate(int newProgress) {
        progressCount = newProgress;
        progress.setProgress(newProgress);
        progress.setVisibility(View.VISIBLE);
        handler.removeCallbacks(progressRDelayed);
        if (newProgress > 99)
            handler.postDelayed(progressRDelayed, 500);
    }

    public void restoreState(DataTag dataTag) {
        mData = dataTag;
    }

    public void onCreateWindow(boolean isUserGesture, Message resultMsg) {
    }

    /**
     * Records a newly requested URL and zeroes likes and dislikes before any server data arrives.
     */
    public void onLoadUrl(String url) {
        mUrl = url;
        pageData.setUrl(url);
        pageData.setLikes(0);
        pageData.setDislike(0);
        if (isShown) {
            mData.refrehAdress(url);
            mData.onCurrentTabLoading();
        }
    }

    /**
     * Applies only to the comment site id set through setCommentMuuid, which each page start
     * clears. The comment is kept for highlighting, and the comments are fetched again.
     */
    @Override
    public void onSend(UUID site, String comment) {
        if (mUUID != null && site == mUUID) {
            cuurentCommentId = comment;
            refreshComment();
        }
    }

    public void setCommentMuuid(UUID uuid) {
        mUUID = uuid;
    }

    public void receiveIcon(Bitmap icon) {
        fIcon = icon;
        webPage.setIcon(icon, mContext);
    }

    /**
     * Refills and returns the same BasePageData instance on every call, so callers share one
     * object.
     */
    public BasePageData getPageBaseData() {
        baseData.icon = fIcon;
        baseData.url = mUrl;
        baseData.title = title;
        baseData.uuId = getUuid();
        return baseData;
    }

    public Bitmap getScreenShot() {
        return null;
    }

    public Bitmap getfIcon() {
        return fIcon;
    }

    /**
     * Pull-to-refresh. A call with isMove true records the start Y and arms tracking. During later
     * moves, a downward pull under 20 px sets alpha to flow*0.0007; a longer pull sets
     * flow*0.0015. For example, flow 400 gives alpha 0.6 and rotation -133°. The refresh fires
     * once flow*0.0015 exceeds 1, which is past about 667 px. An upward move of more than 8 px
     * disarms tracking. Returns true while a downward pull is consumed.
     */
    public boolean onMove(MotionEvent event, boolean isMove) {
        boolean handled = true;
        if (isMove) {
            downY = event.getY();
            startScroll = true;
        } else {
            if (startScroll && event.getAction() == MotionEvent.ACTION_MOVE) {
                float flow = event.getY() - downY;
                if (flow > 0) {
                    if (flow < 20) {
                        refreshImage.setAlpha(flow * .7f * .001f);
                        refreshImage.setRotation(-flow / 6f);
                    } else {
                        refreshImage.setAlpha(flow * 1.5f * .001f);
                        refreshImage.setRotation(-flow / 3f);
                    }
                    if (flow * 1.5f * .001f > 1) {
                        refreshPageAndAnimation();
                        startScroll = false;
                        return false;
                    }
                    detector.onTouchEvent(event);
                    return true;
                } else if (flow < -8) {
                    startScroll = false;
                    return false;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_UP)
                stopRefreshAnimation(0);
            detector.onTouchEvent(event);
            handled = false;
        }
        return handled;
    }

    /**
     * Reloads the page, spins the icon 500° backwards over one second, and starts fading it out
     * after 900 ms.
     */
    private void refreshPageAndAnimation() {
        loadUrl(getUrl());
        ObjectAnimator spin = ObjectAnimator.ofFloat(refreshImage, "rotation",
                refreshImage.getRotation() - 500f);
        spin.setDuration(1000);
        spin.start();
        stopRefreshAnimation(900);
    }

    /**
     * The fade lasts alpha*1000 ms, capped at 1000. For example, alpha 0.6 fades in 600 ms after
     * delay ms.
     */
    private void stopRefreshAnimation(long delay) {
        float duration = refreshImage.getAlpha() * 1000f;
        if (duration > 1000)
            duration = 1000f;
        ObjectAnimator fader = ObjectAnimator.ofFloat(refreshImage, "alpha", 0);
        fader.setDuration((long) duration);
        fader.setStartDelay(delay);
        fader.start();
    }

    public void startMotion() {
        scrollTupal = false;
    }


    /**
     * Fullscreen video support. Showing hides baseRelativeLayout and adds the video view to
     * parent_container; hiding reverses both, tells the WebView and mData, and clears customView,
     * so isVideo becomes false.
     */
    class InnerWebChrom extends WChromeClient {
        WebChromeClient.CustomViewCallback customViewCallback;
        RelativeLayout baseLayout;

        public InnerWebChrom(TabControl tabControl) {
            super(tabControl);
        }

        @Override
        public void onShowCustomView(View view,
                                     WebChromeClient.CustomViewCallback callback) {
            // The view passed in must be a FrameLayout, since it is cast to one.
            customView = (FrameLayout) view;
            parent = (FrameLayout) ((MainActivity) mContext).findViewById(R.id.parent_container);
            baseLayout = (RelativeLayout) ((MainActivity) mContext).findViewById(R.id.baseRelativeLayout);
            baseLayout.setVisibility(View.GONE);
            parent.addView(customView);
            customView.setVisibility(View.VISIBLE);
            customViewCallback = callback;
            mData.onShowCustomView();
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // The null check makes extra hide calls do nothing once the video view is gone.
            if (customView != null) {
                customView.setVisibility(View.GONE);
                baseLayout.setVisibility(View.VISIBLE);
                parent.removeView(customView);
                customViewCallback.onCustomViewHidden();
                mData.onHideCustomView();
                customView = null;
            }
        }
    }
}
