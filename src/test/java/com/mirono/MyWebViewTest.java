/*
 * Each test writes the Lua script below to a temporary folder and starts LuaActivity on it. It
 * then takes three handles: the MyWebView the script set as content, the platform WebView at its
 * child 0, and that view's shadow, through which tests call the clients directly. The script logs
 * each event callback as a text line that events() reads back. A loopback HTTP server serves a
 * small PNG for the image cases, and AsyncTask work runs inline so downloads finish inside the
 * call that starts them.
 */
package com.mirono;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import android.support.v4.widget.SwipeRefreshLayout;

import com.luastudio.apk.R;
import com.mirono.util.SharedPreUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

// Each job of MyWebView as a Lua script in LuaActivity drives it; the system WebView's shadow plays the page.
@RunWith(RobolectricTestRunner.class)
public class MyWebViewTest {

    /**
     * recorder hands back, for any name, a function that logs the name and its arguments joined by
     * spaces. A proxy call such as onPageFinished(view, url) becomes the line 'onPageFinished
     * <view> <url>'. It serves as both event interfaces and, wrapped in LuaFunction, as the scroll
     * callback. onActivityResult packs the returned data URI into a one-element Uri[] for the
     * view's upload callback.
     */
    private static final String SCRIPT = """
            log = {}
            function events() return table.concat(log, "\\n") end
            local recorder = setmetatable({}, {__index = function(_, name) return function(...)
                local line = name
                for _, v in ipairs({...}) do line = line .. " " .. tostring(v) end
                log[#log + 1] = line
            end end})
            function hello(arg) recorder.hello(arg) end
            function fails() error("broken script") end
            function onActivityResult(request, result, data)
                local uris = luajava.bindClass("java.lang.reflect.Array"):newInstance(luajava.bindClass("android.net.Uri"), 1)
                uris[1] = data:getData()
                webView.mUploadCallbackAboveL:onReceiveValue(uris)
            end
            webView = luajava.newInstance("com.mirono.MyWebView", activity)
            activity:setContentView(webView)
            webView:setLuaEvents(luajava.createProxy("com.mirono.MyWebView$LuaEvents", recorder))
            webView:setLuaWebEvents(luajava.createProxy("com.mirono.MyWebView$LuaWebEvents", recorder))
            webView.onScrollChanged = luajava.newInstance("com.luajava.LuaFunction", recorder.scroll)
            """;

    private static String server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<LuaActivity> controller;
    private LuaActivity activity;
    private MyWebView web;
    private android.webkit.WebView system;
    private ShadowWebView page;

    @BeforeClass
    public static void serveImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2-wide, 3-high RGB image of zero pixels; the viewer test checks height 3 to show it
        // was decoded.
        ImageIO.write(new BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only paths under /img.png are served, so other paths such as /missing.png get the
        // server's 404, which the failure tests rely on.
        http.createContext("/img.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        http.start();
        // Port 0 was bound, so the port the system actually chose is read back here.
        server = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @Before
    public void startScript() throws Exception {
        // Runs AsyncTask work on the calling thread; the test about early closing swaps in a queue
        // instead.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File script = folder.newFile("main.lua");
        Files.write(script.toPath(), SCRIPT.getBytes(StandardCharsets.UTF_8));
        // setup takes the activity through create, start and resume; create runs the script, which
        // builds the view.
        controller = Robolectric.buildActivity(LuaActivity.class, new Intent(Intent.ACTION_MAIN, Uri.fromFile(script))).setup();
        activity = controller.get();
        web = (MyWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The error page is added after this child, so index 0 stays the platform view.
        system = (android.webkit.WebView) web.getChildAt(0);
        page = shadowOf(system);
    }

    private String events() {
        // The script's events() joins the log with newlines.
        return (String) activity.runFunc("events");
    }

    private static void idle() {
        // Runs what is due now on the paused main looper without moving the clock; delayed work
        // needs idleFor.
        shadowOf(getMainLooper()).idle();
    }

    private WebViewClient client() {
        return page.getWebViewClient();
    }

    private WebChromeClient chrome() {
        return page.getWebChromeClient();
    }

    private String clip() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Text of the primary clip's first item; fails if nothing was ever copied.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private Intent started() {
        // Each call consumes one started intent, and gives null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Checks for a chooser and unwraps the intent it offers.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private PopupMenu longPress(int type, String extra) {
        page.setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        web.performLongClick();
        // When no menu was shown, this is still the previous popup, which the disabled-menu checks
        // rely on.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu popup, String title) {
        Menu menu = popup.getMenu();
        // Every item with a matching title is clicked, and with no match nothing happens. Idling
        // afterwards lets posted toasts and dialogs appear before asserting.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
            }
        }
        idle();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Only the URL and the main-frame flag vary; the rest describes a plain user-initiated
        // GET.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void pageLoadReachesTheScriptAndClearsHistoryOnRequest() {
        // From here on, the shadow's loadUrl runs the client's page-load callbacks, which reach
        // the script.
        page.performSuccessfulPageLoadClientCallbacks();
        web.loadUrl("@MHT(home)");
        idle();
        // The script lives in the temp root, which is LuaActivity's Lua dir, so @MHT(home)
        // resolves to mht/home.mht under it.
        String url = "file://" + folder.getRoot() + "/mht/home.mht";
        assertEquals(url, page.getLastLoadedUrl());
        String events = events();
        // (?s) lets .* cross newlines, so this checks that started, title and finished appear in
        // that order, with the loaded URL on the started line.
        assertTrue(events, events.matches("(?s).*onPageStarted \\S+.* " + url + ".*onReceivedTitle .*onPageFinished .*"));
        assertTrue(events, events.contains("onInjectionJavaScript"));

        client().doUpdateVisitedHistory(system, url, false);
        assertFalse(page.wasClearHistoryCalled());
        // History is cleared only while this flag is set, and the flag is reset so later visits
        // keep their history.
        web.needClearHistory = true;
        client().doUpdateVisitedHistory(system, url, false);
        assertTrue(page.wasClearHistoryCalled());
        assertFalse(web.needClearHistory);
    }

    @Test
    public void progressBarShowsFillsAndFadesUnlessDisabled() {
        // Peak progress ever set, since the bar goes back to 0 once the load is finished.
        int[] highest = {0};
        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal) {
            @Override
            public synchronized void setProgress(int progress) {
                highest[0] = Math.max(highest[0], progress);
                super.setProgress(progress);
            }
        };
        bar.setVisibility(View.GONE);
        web.setProgressBar(bar);
        // Disabled, a load neither shows the bar nor sets any progress.
        web.setProgressBarEnabled(false);
        page.performSuccessfulPageLoadClientCallbacks();
        web.loadUrl("file:///a.html");
        idle();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(0, highest[0]);

        web.setProgressBarEnabled(true);
        web.loadUrl("file:///b.html");
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Two seconds of clock let the finish run out: progress hits 100, the bar fades to alpha 0
        // and is reset to 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(100, highest[0]);
        assertEquals(0f, bar.getAlpha(), 0f);
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void pullRefreshesAndScrollingTogglesIt() throws Exception {
        SwipeRefreshLayout layout = new SwipeRefreshLayout(activity);
        ((ViewGroup) web.getParent()).removeView(web);
        layout.addView(web);
        activity.setContentView(layout);
        web.bindRefreshLayout(layout);
        // The end of a pull: the layout calls its refresh listener.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(layout)).onRefresh();
        assertEquals(1, page.getReloadInvocations());

        // The spinner follows the page: on at start, off at finish.
        client().onPageStarted(system, "file:///a.html", null);
        assertTrue(layout.isRefreshing());
        client().onPageFinished(system, "file:///a.html");
        assertFalse(layout.isRefreshing());

        // Off the top, pull-to-refresh is disabled and the script's scroll callback gets new and
        // old positions, here 0 50 0 0; back at the top it is enabled again.
        web.scrollTo(0, 50);
        assertFalse(layout.isEnabled());
        assertTrue(events(), events().contains("scroll 0 50 0 0"));
        web.scrollTo(0, 0);
        assertTrue(layout.isEnabled());
    }

    @Test
    public void linkMenuCopiesSharesAndReportsToTheScript() {
        web.loadUrl("https://news.example/page");
        // An anchor long press shows the link menu; each choice acts on the hit URL, not on the
        // page.
        PopupMenu popup = longPress(android.webkit.WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://ads.example/x");
        choose(popup, "复制链接");
        assertEquals("https://ads.example/x", clip());
        assertEquals("复制完成", toast());
        choose(popup, "分享链接");
        assertEquals("https://ads.example/x", chosen(started()).getStringExtra(Intent.EXTRA_TEXT));
        // The ad-block choice reports the link together with the current page's host; review
        // reports the link alone.
        choose(popup, "屏蔽广告");
        choose(popup, "审查元素");
        // After about:blank, the same choice reports about:blank in place of a host, as the last
        // log line shows.
        web.loadUrl("about:blank");
        choose(popup, "屏蔽广告");
        String events = events();
        assertTrue(events, events.contains(" https://ads.example/x news.example\n"));
        assertTrue(events, events.matches("(?s).*onReviewLinkElement \\S+.* https://ads.example/x\n.*"));
        assertTrue(events, events.endsWith(" https://ads.example/x about:blank"));

        web.setMenuEnabled(false);
        // No new popup appears, so the latest menu stays the old one: with the menu off, or on a
        // hit carrying no link or image.
        assertSame(popup, longPress(android.webkit.WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://ads.example/y"));
        web.setMenuEnabled(true);
        assertSame(popup, longPress(android.webkit.WebView.HitTestResult.UNKNOWN_TYPE, null));
        // With no LuaEvents set, the ad-block choice still runs without throwing.
        web.setLuaEvents(null);
        choose(popup, "屏蔽广告");
    }

    @Test
    public void imageMenuSavesSearchesSharesAndReportsToTheScript() {
        String image = server + "/img.png";
        web.loadUrl("https://news.example/page");
        PopupMenu popup = longPress(android.webkit.WebView.HitTestResult.IMAGE_TYPE, image);
        // Saving downloads the served PNG into the public Pictures directory under its URL file
        // name, and toasts that path.
        choose(popup, "保存图片");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "img.png");
        assertEquals("保存到了:" + saved, toast());
        assertTrue(saved.length() > 0);
        choose(popup, "复制链接");
        assertEquals(image, clip());
        choose(popup, "分享链接");
        assertEquals(image, chosen(started()).getStringExtra(Intent.EXTRA_TEXT));
        // Sharing the image shares a stream URI that points at a non-empty local copy.
        choose(popup, "分享图片");
        Uri shared = chosen(started()).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(shared.getPath()).length() > 0);
        choose(popup, "屏蔽广告");
        choose(popup, "审查元素");
        String events = events();
        // Ad-block is logged with the image URL and the page host, immediately followed by review
        // with the image URL.
        assertTrue(events, events.matches("(?s).*onShieldingImgAd \\S+.* " + image + " news.example\nonReviewImgElement \\S+.* " + image));
        choose(popup, "以图搜图");
        // Search by image loads a search page with the encoded image URL as its keyword.
        assertEquals("http://pic.sogou.com/pic/ris_searchList.jsp?statref=home&v=5&keyword=" + Uri.encode(image) + "&ul=1", page.getLastLoadedUrl());

        PopupMenu anchor = longPress(android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, image);
        // An image inside a link gets the image menu, with the save entry first.
        assertEquals("保存图片", anchor.getMenu().getItem(0).getTitle());
        // Viewing opens the image viewer dialog.
        choose(anchor, "查看图片");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void imageViewerShowsAnImagePageAndItsButtonsWork() {
        String image = server + "/img.png?w=2&ul=0";
        // A page start on the PNG URL, query included, opens the viewer in place of the page.
        client().onPageStarted(system, image, null);
        idle();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.see_image_view)).getDrawable()).getBitmap();
        // Height 3 proves the served 2x3 image was decoded and shown; the spinner is hidden once
        // the image arrives.
        assertEquals(3, shown.getHeight());
        assertEquals(View.GONE, viewer.findViewById(R.id.see_image_progress_bar).getVisibility());

        viewer.findViewById(R.id.share_view).performClick();
        idle();
        assertNotNull(chosen(started()).getParcelableExtra(Intent.EXTRA_STREAM));
        viewer.findViewById(R.id.save_view).performClick();
        idle();
        assertTrue(toast().startsWith("保存到了:"));

        viewer.findViewById(R.id.info_view).performClick();
        idle();
        ShadowAlertDialog info = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("图片信息", info.getTitle());
        CharSequence[] items = info.getItems();
        // The viewer keeps its download as the first file in .tmp under the external cache dir.
        // The info list holds the size at index 1 and that file's MD5 at index 2.
        File tmp = new File(activity.getExternalCacheDir(), ".tmp").listFiles()[0];
        assertEquals("尺寸:2x3", items[1]);
        assertEquals("MD5:" + LuaUtil.getFileMD5(tmp.getPath()), items[2]);
        // Tapping an info item copies its text.
        info.clickOnItem(2);
        assertEquals(items[2], clip());

        // Search loads the search page with the full image URL as keyword, and closes the viewer.
        viewer.findViewById(R.id.search_view).performClick();
        assertEquals(image, Uri.parse(page.getLastLoadedUrl()).getQueryParameter("keyword"));
        assertFalse(viewer.isShowing());
    }

    @Test
    public void imageViewerTappedOrClosedBeforeItsImageArrives() {
        List<Runnable> loads = new ArrayList<>();
        // Loads are queued, not run, so the info tap and the cancel happen before the image
        // exists; running them afterwards must leave the viewer closed.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        choose(longPress(android.webkit.WebView.HitTestResult.IMAGE_TYPE, server + "/img.png"), "查看图片");
        Dialog viewer = ShadowDialog.getLatestDialog();
        viewer.findViewById(R.id.info_view).performClick();
        viewer.cancel();
        loads.forEach(Runnable::run);
        idle();
        assertFalse(viewer.isShowing());
    }

    @Test
    public void imageViewerClosesWhenTheImageFailsToLoad() {
        // The server answers /missing.png with 404, so the viewer toasts the load failure and
        // closes.
        choose(longPress(android.webkit.WebView.HitTestResult.IMAGE_TYPE, server + "/missing.png"), "查看图片");
        assertEquals("加载失败", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void savingAndSharingTellTheirResult() {
        // A failed download toasts a save failure, and a failed share toasts a share failure.
        web.saveBitmapByUrl(server + "/missing.png");
        idle();
        assertEquals("保存失败", toast());
        web.shareImageByUrl(server + "/missing.png");
        idle();
        assertEquals("分享失败", toast());
        web.shareImageByBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        idle();
        Intent share = chosen(started());
        assertEquals("image/*", share.getType());
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void downloadsGoToTheDownloadAppOrTheDownloadManager() {
        String url = server + "/files/report.pdf?from=page#top";
        // Without the download app installed, the listener asks first, showing the MIME type and
        // the URL.
        page.getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 2048);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载文件", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("文件类型:application/pdf\n\n下载链接:" + url));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Accepting enqueues a DownloadManager request titled report.pdf, the URL's file name with
        // query and fragment dropped.
        assertEquals("report.pdf", shadowOf(shadowOf(manager).getRequest(0)).getTitle());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.dv.adm.pay";
        // Once that package is installed, the same download is sent straight to its editor
        // activity as ACTION_SEND, with the URL as text.
        shadowOf(activity.getPackageManager()).installPackage(app);
        page.getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 2048);
        Intent send = started();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.dv.adm.pay.AEditor", send.getComponent().getClassName());
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksToAppsDialOrAskFirst() {
        // http(s), file and content URLs stay in the WebView through both shouldOverrideUrlLoading
        // overloads.
        assertFalse(client().shouldOverrideUrlLoading(system, request("https://news.example/", true)));
        assertFalse(client().shouldOverrideUrlLoading(system, "file:///a.html"));
        assertFalse(client().shouldOverrideUrlLoading(system, "content://media/1"));

        // tel: links open the dialer directly.
        assertTrue(client().shouldOverrideUrlLoading(system, request("tel:10086", true)));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // Other schemes ask first, and open ACTION_VIEW on the link once accepted.
        assertTrue(client().shouldOverrideUrlLoading(system, "market://details?id=app"));
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=app", view.getDataString());

        // With app opening off, such links are still consumed, but nothing is started.
        web.setSupportOpenApp(false);
        assertTrue(client().shouldOverrideUrlLoading(system, "tel:10086"));
        assertNull(started());
    }

    @Test
    public void intentLinksAskOnlyWhenAnAppHandlesThem() throws Exception {
        String link = "intent://open#Intent;scheme=demo;package=com.demo;end";
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // No app resolves the link yet, so it is consumed silently without a new dialog.
        assertTrue(client().shouldOverrideUrlLoading(system, link));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // Registered as the parsed intent with the browsable category added, the form under which
        // the lookup then succeeds.
        Intent handled = Intent.parseUri(link, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.demo";
        app.activityInfo.name = "com.demo.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(handled, app);
        assertTrue(client().shouldOverrideUrlLoading(system, link));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否打开应用?", shadowOf(ask).getMessage());
        // The neutral button copies the link instead of opening it.
        press(ask, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(link, clip());
        assertEquals("复制完成", toast());
    }

    @Test
    public void errorPageCoversThePageUntilTheNextStart() {
        String url = "https://down.example/";
        web.loadUrl(url);
        int children = web.getChildCount();
        // An error on another URL, or on a sub-frame of the current one, leaves the view alone;
        // only a main-frame error for the loaded URL adds the error page.
        client().onReceivedError(system, request(url + "frame.html", true), null);
        client().onReceivedError(system, request(url, false), null);
        assertEquals(children, web.getChildCount());
        client().onReceivedError(system, request(url, true), null);
        assertEquals(children + 1, web.getChildCount());
        View error = web.getChildAt(children);
        assertTrue(error instanceof FrameLayout);
        // The next page start takes the error page out again.
        client().onPageStarted(system, "file:///next.html", null);
        assertNull(error.getParent());
    }

    @Test
    public void jsPromptAsksOnceThenAnswersFromStore() {
        JsPromptResult first = new JsPromptResult(result -> { });
        // A first prompt shows the input dialog with the message as hint and the default value as
        // text, and returns true so the dialog supplies the answer.
        assertTrue(chrome().onJsPrompt(system, "https://a.example/", "name?", "guest", first));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网页提示", shadowOf(dialog).getTitle());
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("name?", input.getHint());
        assertEquals("guest", input.getText().toString());
        input.setText("tom");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("tom", first.getStringResult());
        assertFalse(shadowOf(first).wasCancelled());

        JsPromptResult again = new JsPromptResult(result -> { });
        // A repeat prompt for the same URL is answered from the stored value, without a new
        // dialog.
        chrome().onJsPrompt(system, "https://a.example/", "name?", "guest", again);
        assertEquals("tom", again.getStringResult());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        JsPromptResult other = new JsPromptResult(result -> { });
        chrome().onJsPrompt(system, "https://b.example/", "age?", "", other);
        // Cancelling a prompt for another URL cancels its result.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(other).wasCancelled());
    }

    @Test
    public void pageScriptsCallLuaAndLuaRunsPageScripts() throws Exception {
        // The bridge the page sees as JsInterface; its methods are found by reflection on the
        // registered object's class.
        Object bridge = page.getJavascriptInterface("JsInterface");
        Class<?> type = bridge.getClass();
        // callLuaFunction runs the named Lua global, with or without one string argument, so the
        // recorder logs both calls.
        type.getMethod("callLuaFunction", String.class).invoke(bridge, "hello");
        type.getMethod("callLuaFunction", String.class, String.class).invoke(bridge, "hello", "world");
        type.getMethod("onReviewElementComplete", String.class, String.class).invoke(bridge, "div", "ad");
        type.getMethod("onShieldingElement", String.class, String.class).invoke(bridge, "img", "banner");
        String events = events();
        assertTrue(events, events.contains("hello\nhello world\nonReviewElementComplete div ad\nonShieldingElement "));
        assertTrue(events, events.endsWith(" img banner"));

        web.loadJs("go()");
        assertEquals("go()", page.getLastEvaluatedJavascript());
        // With a time, the code repeats every 100 ms via setInterval and is cleared after the
        // given milliseconds, 500 here.
        web.loadJs("go()", 500);
        assertEquals("loadJsInterval=setInterval(function(){ go() },100)\nsetTimeout(function(){clearInterval(loadJsInterval)},500)",
                page.getLastEvaluatedJavascript());
    }

    @Test
    public void runFuncSkipsMissingFunctionsAndToastsLuaErrors() {
        // A missing global returns null quietly; a Lua error returns null and toasts a message
        // ending in the error text.
        assertNull(activity.runFunc("noSuchFunction"));
        assertNull(activity.runFunc("fails"));
        assertTrue(toast(), toast().endsWith("broken script"));
    }

    @Test
    public void fullScreenVideoTakesOverAndGivesBack() {
        List<String> hidden = new ArrayList<>();
        // With no video parent set, the request is declined and its hide callback fires at once.
        chrome().onShowCustomView(new View(activity), () -> hidden.add("no parent"));
        assertFalse(web.inPlayVideo());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        FrameLayout parent = new FrameLayout(activity);
        web.setVideoViewParent(parent);
        View video = new View(activity);
        // With a parent, the video fills it, the orientation turns landscape and the window goes
        // fullscreen.
        chrome().onShowCustomView(video, () -> hidden.add("first"));
        assertTrue(web.inPlayVideo());
        assertSame(video, parent.getChildAt(0));
        assertEquals(View.VISIBLE, parent.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // A second request while playing is declined the same way, so only its callback has run so
        // far.
        chrome().onShowCustomView(new View(activity), () -> hidden.add("second"));
        assertEquals(List.of("no parent", "second"), hidden);

        // Stopping removes the video, hides the parent, returns to portrait, clears fullscreen,
        // and only then calls the first callback.
        web.canelPlayVideo();
        assertFalse(web.inPlayVideo());
        assertEquals(0, parent.getChildCount());
        assertEquals(View.GONE, parent.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(List.of("no parent", "second", "first"), hidden);
        assertTrue(chrome().getVideoLoadingProgressView() instanceof LinearLayout);
    }

    @Test
    public void fileChooserResultReachesTheScriptAndThePage() {
        List<Uri[]> received = new ArrayList<>();
        // Keeps the callback in mUploadCallbackAboveL and starts a chooser for GET_CONTENT of any
        // type, with request code 1.
        assertTrue(chrome().onShowFileChooser(system, received::add, null));
        assertNotNull(web.mUploadCallbackAboveL);
        // peek leaves the entry in place so the following get can read its request code.
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Intent content = chosen(chooser);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("*/*", content.getType());

        Uri file = Uri.parse("content://files/photo.png");
        // The result goes through the script's onActivityResult, which hands the picked URI to the
        // stored callback.
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, received.get(0)[0]);
    }

    @Test
    public void geolocationAsksTheUser() {
        List<String> answers = new ArrayList<>();
        chrome().onGeolocationPermissionsShowPrompt("https://map.example", (origin, allow, retain) -> answers.add(origin + allow + retain));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("位置信息", shadowOf(dialog).getTitle());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        chrome().onGeolocationPermissionsShowPrompt("https://map.example", (origin, allow, retain) -> answers.add(origin + allow + retain));
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Both answers are retained (third value true); positive grants and negative denies.
        assertEquals(List.of("https://map.exampletruetrue", "https://map.examplefalsetrue"), answers);
    }

    @Test
    public void destroyingTheActivityTearsTheViewDown() {
        // Destroying the activity tears the WebView down: blank page, cleared history, destroyed
        // view and both clients dropped.
        controller.destroy();
        assertEquals("about:blank", page.getLastLoadedUrl());
        assertTrue(page.wasClearHistoryCalled());
        assertTrue(page.wasDestroyCalled());
        assertNull(page.getWebViewClient());
        assertNull(page.getWebChromeClient());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstPixelIsReadFromTheDrawnView() {
        // Native graphics mode draws for real, so the pixel read from the rendered view is the red
        // background.
        web.setBackgroundColor(Color.RED);
        idle();
        assertEquals(Color.RED, web.getFirstPixel());
    }

    @Test
    public void loadDialogShowsItsText() {
        // The load dialog is a ProgressDialog that carries the given text.
        web.showLoadDialog("Loading..");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        assertEquals("Loading..", shadowOf((ProgressDialog) dialog).getMessage());
    }

    @Test
    public void certificateErrorsStopTheLoad() {
        boolean[] proceeded = {false};
        // The handler only records proceed, so the flag staying false shows that SSL errors are
        // not let through.
        client().onReceivedSslError(system, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        }, null);
        assertFalse(proceeded[0]);
    }

    @Test
    public void cacheModeFollowsTheNetwork() {
        // Online, the view keeps the default cache mode; a view built with no active network
        // prefers the cache.
        assertEquals(WebSettings.LOAD_DEFAULT, system.getSettings().getCacheMode());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MyWebView offline = new MyWebView(activity);
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, ((android.webkit.WebView) offline.getChildAt(0)).getSettings().getCacheMode());
    }

    @Test
    public void storedPromptAnswerDefaultsToTheEmptyLiteral() {
        // An unprompted URL reads as the preferences default; assertSame checks it is the very
        // literal passed as that default.
        assertSame("", new SharedPreUtil(activity, "web_view_jsprompt", "https://none.example/").getString());
    }
}
