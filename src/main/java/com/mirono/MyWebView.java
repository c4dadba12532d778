/*
 * Wraps the com.tencent.smtt WebView for pages hosted by a LuaActivity. The constructor configures
 * settings, cookies, the JavaScript bridge, the download handler, the long-press menus and both
 * client objects. Taps record the touch point in onTouchEvent, and a long press later uses it to
 * place the popup menu anchor. The chrome client and the page client share the progress animator
 * fields and flags: a page start resets them, and progress updates move the bar through a slow
 * 0-90 run, a quick run to 100 and a fade. Lua code receives callbacks through LuaEvents,
 * LuaWebEvents and the onScrollChanged function, and calls setProgressBar, bindRefreshLayout and
 * setVideoViewParent to turn on the progress bar, pull-to-refresh and fullscreen video.
 */
package com.mirono;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.InputDialog;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import com.mirono.util.ImageUtils;
import com.mirono.util.SharedPreUtil;
import com.mirono.util.TieUtils;
import com.mirono.util.UiUtils;
import com.luajava.LuaException;
import com.luajava.LuaFunction;
import com.luastudio.apk.R;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissions;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient.CustomViewCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.JavascriptInterface;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebResourceError;
import com.tencent.smtt.sdk.WebResourceRequest;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Registers itself with the owning LuaActivity so the activity's gc pass reaches gc(), which tears
 * the view down through destroy().
 */
public class MyWebView extends WebView implements LuaGcable {

    /**
     * Owning activity, used for dialogs, toasts, system services, starting activities and running
     * Lua functions by name.
     */
    private LuaActivity mContext;

    /**
     * Replaced by each showLoadDialog call and dismissed by the image-info task once the bitmap
     * has been written and measured.
     */
    private ProgressDialog mLoadDialog;

    /**
     * Invisible 1x1 child view that each long press moves to the touch point, so that a PopupMenu
     * anchored to it opens where the finger was.
     */
    private View mMenuPositionView;
    /**
     * Coordinates of the last ACTION_DOWN relative to the view, with no scroll offset; the
     * long-press handler adds getScrollY() to the y value.
     */
    private float downX;
    private float downY;

    /**
     * Kept in a field so canelPlayVideo can call its onHideCustomView directly.
     */
    private MyWebChromeClient mMyWebChromeClient;
    private MyWebClient mMyWebClient;

    /**
     * Supplied from outside by setProgressBar; every progress animator targets this bar, so
     * loading feedback appears only once it is set.
     */
    private ProgressBar mProgressbar;

    // 视频全屏参数
    private View mVideoView;
    /**
     * Container that receives the fullscreen video view; onShowCustomView refuses fullscreen while
     * this is null.
     */
    private FrameLayout mVideoViewParent;
    /**
     * Callback saved when fullscreen starts and notified in onHideCustomView so the page leaves
     * its fullscreen state.
     */
    private CustomViewCallback mCustomViewCallBack;

    /**
     * True from the start of a page load until the run to 100 ends; progress updates drive the bar
     * only while it is set, so the finishing animation runs once per load.
     */
    private boolean one_progress_animation;
    /**
     * The three animators start out null and are created on first use; the cancel calls in
     * initProgressAnimation and onProgressChanged are wrapped in try/catch because of this.
     */
    private ObjectAnimator anim_progress_full;
    private ObjectAnimator anim_progress_eighty;
    private ObjectAnimator anim_progress_alpha;

    /**
     * Inflated the first time the page asks for a video loading view and returned again on later
     * requests.
     */
    private LinearLayout mVideoLoadView;

    /**
     * Records whether the 0-to-90 animation has already been started for the current load, so
     * later progress updates do not restart it; the fade's end handler clears it.
     */
    private boolean isProgressAnimation;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private WebSettings mSettings;

    /**
     * Public one-shot flag: when set, the next history update clears the back/forward list and
     * resets the flag to false.
     */
    public boolean needClearHistory;
    private boolean isRefresh;
    /**
     * Set to true when the error overlay is shown and back to false when onPageStarted removes it.
     */
    private boolean isErrorPage;

    /**
     * When false, openAppByUrl reports every non-web URL as handled without launching anything, so
     * such links do nothing.
     */
    private boolean mSupportOpenApp = true;
    private boolean mProgressBarEnabled = true;
    /**
     * Turns the whole long-press menu on or off; when off, the long-click listener returns false
     * at once.
     */
    private boolean mMenuEnabled = true;

    /**
     * Lua-side handlers for menu actions, JavaScript bridge results and progress-time script
     * injection; the menu actions check it for null before calling.
     */
    private LuaEvents mLuaEvents;
    private LuaWebEvents mLuaWebEvents;

    public TieUtils MyUtil = new TieUtils();

    /**
     * Must be given a LuaActivity, because registering for gc, the Lua directory and runFunc all
     * depend on that type.
     */
    public MyWebView(LuaActivity context) {
        super(context);

        //注册Gc
        context.regGc(this);

        mContext = context;

        mSettings = getSettings();
        mSettings.setDomStorageEnabled(true);

        mSettings.setAppCacheEnabled(true);

        // App cache files go in the app's cache directory, and geolocation data goes in a private
        // directory called "Geolocation" created by getDir.
        mSettings.setAppCachePath(mContext.getCacheDir().toString());
        mSettings.setGeolocationDatabasePath(mContext.getDir("Geolocation", Context.MODE_PRIVATE).toString());

        mSettings.setAllowFileAccess(true);

        mSettings.setDatabaseEnabled(true);

        mSettings.setSaveFormData(true);

        mSettings.setSupportZoom(true);

        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        mSettings.setDefaultTextEncodingName("UTF-8");
        mSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setBuiltInZoomControls(true);

        mSettings.setDisplayZoomControls(false);

        mSettings.setAllowContentAccess(true);

        mSettings.setBlockNetworkImage(false);

        mSettings.setAllowFileAccessFromFileURLs(false);
        mSettings.setAllowUniversalAccessFromFileURLs(false);

        mSettings.setMediaPlaybackRequiresUserGesture(true);

        mSettings.setAllowContentAccess(true);
        mSettings.setJavaScriptEnabled(true);

        //设置缓存模式
        if (MyUtil.isNetworkConnected(context)) {
            //根据cache-control获取数据。
            mSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            //没网，则从本地获取，即离线加载
            mSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }


        // Both calls are guarded together, so if either throws, the trace is printed and the
        // constructor continues with the remaining setup.
        try {
            //滚动到最边缘的回弹效果
            setOverScrollMode(OVER_SCROLL_NEVER);

            //允许https页面加载http资源
            mSettings.setMixedContentMode(0);

        } catch (Exception e) {
            e.printStackTrace();
        }


        //长按
        mMenuPositionView = new View(mContext);
        // Sized 1x1 at the origin; onLongClick repositions it with setX and setY rather than
        // changing these layout params.
        mMenuPositionView.setLayoutParams(new AbsoluteLayout.LayoutParams(1, 1, 0, 0));
        addView(mMenuPositionView);



        setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        setFocusableInTouchMode(true);
        setFocusable(true);
        setSaveEnabled(true);

        // Cookies are accepted for this view, third-party cookies included.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        cookieManager.setAcceptThirdPartyCookies(this, true);

        // Page scripts reach the inner JsInterface object as the global JsInterface, for example
        // JsInterface.callLuaFunction("name").
        addJavascriptInterface(new JsInterface(), "JsInterface");

        mMyWebChromeClient = new MyWebChromeClient();
        setWebChromeClient(mMyWebChromeClient);

        setWebViewClient(new MyWebClient());

        // Every download the page starts comes here, and the WebView itself saves nothing.
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, final String mimetype, long contentLength) {
                // If one particular external package is installed, the URL is sent to a named
                // activity in it as ACTION_SEND plain text, and no dialog is shown.
                if (TieUtils.isInstalled(mContext, "com.dv.adm.pay")) {
                    Intent intent = new Intent()
                            .setAction(Intent.ACTION_SEND)
                            .setType("text/*")
                            .putExtra(Intent.EXTRA_TEXT, url)
                            .setClassName("com.dv.adm.pay", "com.dv.adm.pay.AEditor");
                    mContext.startActivity(intent);
                } else {
                    // The dialog lists the size formatted by Formatter, the MIME type and the URL;
                    // it has only a download button, so dismissing it cancels the download.
                    AlertDialog dialog = new AlertDialog.Builder(mContext)
                            .setTitle("下载文件")
                            .setMessage("文件大小:" + Formatter.formatFileSize(mContext, contentLength) + "\n\n文件类型:" + mimetype + "\n\n下载链接:" + url)
                            .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // DownloadManager saves the file under the public Downloads
                                    // folder, named by TieUtils.getUrlFileName, over mobile or
                                    // Wi-Fi, and its notification stays after completion.
                                    DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                                    Uri uri = Uri.parse(url);
                                    String fileName = TieUtils.getUrlFileName(url);
                                    DownloadManager.Request request = new DownloadManager.Request(uri);

                                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                                    request.setTitle(fileName);
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                                    downloadManager.enqueue(request);
                                }
                            })
                            .create();
                    Window window = dialog.getWindow();
                    assert window != null;
                    window.setGravity(Gravity.CENTER);
                    window.setWindowAnimations(R.style.OpenAnimation);
                    dialog.show();
                }
            }
        });


        // Uses the hit-test result for the element under the long press to choose between the link
        // menu and the image menu; other element types get no menu.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {


                if (mMenuEnabled) {

                    // With no hit-test result the long press is reported as not handled.
                    WebView.HitTestResult result = getHitTestResult();
                    if (result == null) {
                        return false;
                    }


                    int type = result.getType();
                    PopupMenu popupMenu;


                    // The anchor is a child that scrolls with the content, so the scroll offset is
                    // added to the view-relative touch y; a touch at y=300 with scrollY=1200 puts
                    // the anchor at y=1500.
                    mMenuPositionView.setX(downX);
                    mMenuPositionView.setY(downY + getScrollY());

                    switch (type) {
                        // Plain link: four entries; clicks are dispatched on the item title text,
                        // so the strings given to menu.add and the case labels must stay
                        // identical.
                        case HitTestResult.SRC_ANCHOR_TYPE:
                            //彈出
                            popupMenu = new PopupMenu(mContext, mMenuPositionView, Gravity.RIGHT);

                            Menu menu = popupMenu.getMenu();
                            menu.add("复制链接");
                            menu.add("分享链接");
                            menu.add("屏蔽广告");
                            menu.add("审查元素");

                            //弹出式菜单的菜单项点击事件
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.toString()) {
                                        case "复制链接":
                                            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                            cm.setPrimaryClip(ClipData.newPlainText("Label", result.getExtra()));
                                            mContext.toast("复制完成");
                                            break;
                                        case "分享链接":
                                            TieUtils.shareText(mContext, result.getExtra());
                                            break;
                                        // Passes the host of the current page; if the current URL
                                        // cannot be parsed, the whole URL string is passed as the
                                        // host argument.
                                        case "屏蔽广告":
                                            if (mLuaEvents == null) break;
                                            String url = result.getExtra();
                                            try {
                                                mLuaEvents.onShieldingLinkAd(MyWebView.this, url, new URL(getUrl()).getHost());
                                            } catch (MalformedURLException e) {
                                                mLuaEvents.onShieldingLinkAd(MyWebView.this, url, getUrl());
                                            }
                                            break;
                                        case "审查元素":
                                            if (mLuaEvents == null) break;
                                            mLuaEvents.onReviewLinkElement(MyWebView.this, result.getExtra());
                                            break;
                                    }

                                    // Returning false marks the menu click as not consumed.
                                    return false;
                                }

                            });
                            //得有这个才能显示出来
                            popupMenu.show();
                            break;
                        // Images, including images wrapped in links, use the larger image menu.
                        case HitTestResult.IMAGE_TYPE:
                        case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:

                            //彈出
                            MenuClick_img(MyWebView.this, result);
                            break;

                        default:

                            break;
                    }
                }
                // Returning false leaves the long click unconsumed, whichever branch ran.
                return false;
            }
        });
    }


    /**
     * Builds the eight-entry image menu at the anchor already placed by onLongClick;
     * result.getExtra() gives the image URL, and view is passed on to the Lua handlers.
     */
    public void MenuClick_img(final MyWebView view, final HitTestResult result) {


        PopupMenu popupMenu = new PopupMenu(mContext, mMenuPositionView, Gravity.RIGHT);

        Menu menu = popupMenu.getMenu();
        menu.add("保存图片");
        menu.add("查看图片");
        menu.add("以图搜图");
        menu.add("复制链接");
        menu.add("分享链接");
        menu.add("分享图片");
        menu.add("屏蔽广告");
        menu.add("审查元素");

        //弹出式菜单的菜单项点击事件
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.toString()) {
                    case "保存图片":
                        saveBitmapByUrl(result.getExtra());
                        break;
                    case "查看图片":
                        SeeImage seeImage = new SeeImage(result.getExtra());
                        seeImage.show();
                        break;
                    case "以图搜图":
                        // Replaces the current page with an external reverse-image-search page,
                        // passing the image URL as the URL-encoded keyword parameter.
                        loadUrl("http://pic.sogou.com/pic/ris_searchList.jsp?statref=home&v=5&keyword=" + Uri.encode(result.getExtra()) + "&ul=1");
                        break;
                    case "复制链接":
                        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText("Label", result.getExtra()));
                        mContext.toast("复制完成");
                        break;
                    case "分享链接":
                        TieUtils.shareText(mContext, result.getExtra());
                        break;
                    case "分享图片":
                        shareImageByUrl(result.getExtra());
                        break;
                    case "屏蔽广告":
                        if (mLuaEvents == null) break;
                        String url = result.getExtra();
                        try {
                            mLuaEvents.onShieldingImgAd(view, url, new URL(getUrl()).getHost());
                        } catch (MalformedURLException e) {
                            mLuaEvents.onShieldingImgAd(view, url, getUrl());
                        }
                        break;
                    case "审查元素":
                        if (mLuaEvents == null) break;
                        mLuaEvents.onReviewImgElement(view, result.getExtra());
                        break;
                }

                return false;
            }

        });

        //得有这个才能显示出来
        popupMenu.show();
    }

    /**
     * Full-screen image viewer for one URL: show() builds the dialog and starts a background
     * download, and close() dismisses it and recycles the loaded bitmap.
     */
    private class SeeImage {
        private String mUrl;
        private Dialog mSeeImageDialog;
        private ProgressBar mSeeImageProgressBar;
        private ImageView mSeeImageView;
        private ImageView mShareView;
        private ImageView mSaveView;
        private ImageView mSearchView;
        private ImageView mInfoView;
        /**
         * Null until the download succeeds; the share and info buttons do nothing while it is
         * null.
         */
        private Bitmap see_bitmap;

        SeeImage(String url) {
            mUrl = url;
        }

        /**
         * Everything runs inside one catch-all: closing before the image has loaded throws on
         * recycle after the dialog is already dismissed, and a second close throws at dismiss;
         * both are silently ignored.
         */
        public void close() {
            try {
                mSeeImageDialog.dismiss();
                mSeeImageDialog = null;
                mSaveView = null;
                mSeeImageProgressBar = null;
                mShareView = null;

                see_bitmap.recycle();
                this.see_bitmap = null;
                System.gc();
            } catch (Exception ignored) {

            }
        }

        /**
         * The dialog is shown before its views are looked up, and listeners are attached only
         * after that; the image download starts last.
         */
        public void show() {
            mSeeImageDialog = new Dialog(mContext, R.style.full_screen_dialog);
            mSeeImageDialog.setContentView(R.layout.see_image_dialog);

            mSeeImageDialog.show();
            Window window = mSeeImageDialog.getWindow();
            assert window != null;
            window.setWindowAnimations(R.style.OpenAnimation);
            mSeeImageProgressBar = mSeeImageDialog.findViewById(R.id.see_image_progress_bar);
            mSeeImageView = mSeeImageDialog.findViewById(R.id.see_image_view);

            // A back press or outside cancel goes through close(), so the bitmap is recycled as
            // well.
            mSeeImageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    close();
                }
            });

            mShareView = mSeeImageDialog.findViewById(R.id.share_view);
            mSaveView = mSeeImageDialog.findViewById(R.id.save_view);
            mSearchView = mSeeImageDialog.findViewById(R.id.search_view);
            mInfoView = mSeeImageDialog.findViewById(R.id.info_view);

            mSeeImageDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            mShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (see_bitmap != null) {
                        shareImageByBitmap(see_bitmap);
                    }
                }
            });

            mSaveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving downloads the image again from its URL instead of writing the bitmap
                    // already held.
                    saveBitmapByUrl(mUrl);
                }
            });

            mSearchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loads the reverse search in the WebView behind the viewer and closes the
                    // viewer.
                    loadUrl("http://pic.sogou.com/pic/ris_searchList.jsp?statref=home&v=5&keyword=" + Uri.encode(mUrl) + "&ul=1");
                    close();
                }
            });

            mInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Information needs the decoded bitmap, so it is unavailable until loading
                    // finishes.
                    if (see_bitmap == null) return;
                    showLoadDialog("Loading..");

                    // Writes the bitmap as a PNG named by the current time in milliseconds under
                    // the external cache's .tmp folder, then reports file size, pixel dimensions
                    // and MD5 from that file.
                    AsyncTask<Bitmap, Integer, String> asyncTask = new AsyncTask<Bitmap, Integer, String>() {
                        @Override
                        protected String doInBackground(Bitmap... bitmaps) {
                            return ImageUtils.saveBitmap(mContext.getExternalCacheDir() + "/.tmp/" + System.currentTimeMillis() + ".png", bitmaps[0], mContext);
                        }

                        @Override
                        protected void onPostExecute(final String path) {
                            super.onPostExecute(path);

                            mLoadDialog.dismiss();

                            //获取尺寸
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // Bounds-only decoding fills outWidth and outHeight without allocating
                            // pixels.
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, opts);

                            final String[] infos = {"体积:" + Formatter.formatFileSize(mContext, new File(path).length())
                                    , "尺寸:" + opts.outWidth + "x" + opts.outHeight
                                    , "MD5:" + LuaUtil.getFileMD5(path)};

                            new AlertDialog.Builder(mContext)
                                    .setTitle("图片信息")
                                    .setItems(infos, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                            cm.setPrimaryClip(ClipData.newPlainText("Label", infos[which]));
                                        }
                                    })
                                    .show();
                        }
                    };
                    asyncTask.execute(see_bitmap);
                }
            });

            // A failed download comes back as null, because IOException is swallowed in the
            // background; onPostExecute then shows "加载失败" and closes the viewer.
            AsyncTask<String, Integer, Bitmap> asyncTask = new AsyncTask<String, Integer, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... url) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = LuaBitmap.getHttpBitmap(url[0]);
                    } catch (IOException ignored) {
                    }

                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);

                    if (bitmap == null) {
                        mContext.toast("加载失败");
                        close();
                    } else if (mSeeImageDialog != null) {
                        see_bitmap = bitmap;
                        mSeeImageProgressBar.setVisibility(View.GONE);
                        mSeeImageView.setImageBitmap(bitmap);
                    }
                }
            };
            asyncTask.execute(mUrl);
        }
    }


    //滑动刷新
    public void bindRefreshLayout(SwipeRefreshLayout refreshLayout) {
        // A pull on the layout reloads the page; onScrollChanged keeps the gesture enabled only at
        // the top, and the page client ends the spinner when loading finishes.
        mSwipeRefreshLayout = refreshLayout;
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
    }


    /**
     * Leaves fullscreen video through the chrome client's own hide path; this does nothing when no
     * video is fullscreen.
     */
    public void canelPlayVideo() {
        mMyWebChromeClient.onHideCustomView();
    }

    /**
     * Blanks the page, stops loading, clears history and detaches both clients before child views
     * and the drawing cache are released, with super.destroy() last.
     */
    @Override
    public void destroy() {
        loadUrl("about:blank");
        stopLoading();
        clearHistory();
        setTag(null);

        setWebChromeClient(null);
        setWebViewClient(null);

        System.gc();
        removeAllViews();
        destroyDrawingCache();
        super.destroy();

    }

    @Override
    public void gc() {
        destroy();
    }

    /**
     * Turns on the drawing cache just long enough to read the colour of the pixel at (8, 8), then
     * recycles the bitmap and turns the cache off again.
     */
    public int getFirstPixel() {

        setDrawingCacheEnabled(true);
        Bitmap src = getDrawingCache(true);

        int firstPixelColor = src.getPixel(8, 8);
        src.recycle();
        setDrawingCacheEnabled(false);
        return firstPixelColor;
    }

    public ProgressBar getProgressBar() {
        return mProgressbar;
    }

    public boolean getProgressBarEnabled() {
        return mProgressBarEnabled;
    }

    /**
     * True while a fullscreen custom view is shown; onShowCustomView sets mVideoView and
     * onHideCustomView clears it.
     */
    public boolean inPlayVideo() {
        return mVideoView != null;
    }

    /**
     * Runs the script with no result callback, so its value is discarded.
     */
    public void loadJs(final String js) {
        evaluateJavascript(js, null);
    }

    /**
     * Repeats the script every 100 ms until time milliseconds have passed; time=1000 gives about
     * ten runs. The interval handle is stored in the page global loadJsInterval.
     */
    public void loadJs(final String js, int time) {
        String js1 = "loadJsInterval=setInterval(function(){ " + js + " },100)\n" +
                "setTimeout(function(){clearInterval(loadJsInterval)}," + time + ")";
        evaluateJavascript(js1, null);
    }

    @Override
    public void loadUrl(String url) {
        //页面展示的是mht里保存的页面
        if (url.startsWith("@MHT(")) {
            url = url.substring(5, url.length() - 1);
            super.loadUrl("file://" + mContext.getLuaDir() + "/mht/" + url + ".mht");
        } else {
            super.loadUrl(url);
        }
    }

    /**
     * Optional Lua callback that receives the new and old scroll positions as (l, t, oldl, oldt);
     * a LuaException it raises is printed and not rethrown.
     */
    public LuaFunction onScrollChanged;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        if (onScrollChanged != null) {
            try {
                onScrollChanged.call(l, t, oldl, oldt);
            } catch (LuaException e) {
                e.printStackTrace();
            }
        }

        // Pull-to-refresh is enabled only when the page is scrolled to the top; once scrolled down
        // it is disabled, unless a refresh is running, so an active spinner is not cut off.
        if (mSwipeRefreshLayout != null) {
            if (getScrollY() == 0) {
                mSwipeRefreshLayout.setEnabled(true);
            } else if (!mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setEnabled(false);
            }
        }
    }

    /**
     * Records only the ACTION_DOWN position for the long-press menu, and every event still goes to
     * the WebView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }

        return super.onTouchEvent(event);
    }

    /**
     * Downloads and saves the image in the background through ImageUtils.saveImageByUrl; a null
     * path means failure and gives the "保存失败" toast.
     */
    public void saveBitmapByUrl(String url) {

        AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... url) {
                ImageUtils imageUtils = new ImageUtils();
                return imageUtils.saveImageByUrl(url[0], mContext);
            }

            @Override
            protected void onPostExecute(String path) {
                super.onPostExecute(path);
                if (path == null) {
                    mContext.toast("保存失败");
                } else {
                    mContext.toast("保存到了:" + path);
                }
            }
        };
        asyncTask.execute(url);
    }

    public void setLuaEvents(LuaEvents luaEvents) {
        mLuaEvents = luaEvents;
    }

    public void setLuaWebEvents(LuaWebEvents luaEvents) {
        mLuaWebEvents = luaEvents;
    }


    /**
     * Read on each long press, so a change takes effect from the next press.
     */
    public void setMenuEnabled(boolean menuEnabled) {
        mMenuEnabled = menuEnabled;
    }

    /**
     * Must be called before pages load if progress animation is wanted; initProgressAnimation
     * skips everything while this bar is null.
     */
    public void setProgressBar(ProgressBar pb) {
        mProgressbar = pb;
    }

    public void setProgressBarEnabled(boolean progressBarEnabled) {
        mProgressBarEnabled = progressBarEnabled;
    }


    public void setSupportOpenApp(boolean supportOpenApp) {
        mSupportOpenApp = supportOpenApp;
    }


    /**
     * Without this container, fullscreen video requests are refused at once.
     */
    public void setVideoViewParent(FrameLayout videoViewParent) {
        mVideoViewParent = videoViewParent;
    }


    public void shareImageByBitmap(final Bitmap bitmap) {

        AsyncTask<Bitmap, Integer, String> asyncTask = new AsyncTask<Bitmap, Integer, String>() {
            @Override
            protected String doInBackground(Bitmap... bitmap) {
                return ImageUtils.saveBitmap(Environment.getExternalStorageDirectory() + "/.tmp/" + System.currentTimeMillis() + ".png", bitmap[0], mContext);
            }

            @Override
            protected void onPostExecute(String path) {
                super.onPostExecute(path);
                if (path == null) {
                    mContext.toast("分享失败");
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                    intent.setType("image/*");
                    mContext.startActivity(Intent.createChooser(intent, "分享到"));
                }
            }
        };
        asyncTask.execute(bitmap);
    }


    /**
     * Same as shareImageByBitmap, except the image is first downloaded from the URL into the same
     * timestamped .tmp path.
     */
    public void shareImageByUrl(String url) {

        AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... url) {
                ImageUtils imageUtils = new ImageUtils();
                return imageUtils.saveImageByUrl(url[0], Environment.getExternalStorageDirectory() + "/.tmp/" + System.currentTimeMillis() + ".png", mContext);
            }

            @Override
            protected void onPostExecute(String path) {
                super.onPostExecute(path);
                if (path == null) {
                    mContext.toast("分享失败");
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                    intent.setType("image/*");
                    mContext.startActivity(Intent.createChooser(intent, "分享到"));
                }
            }
        };
        asyncTask.execute(url);
    }


    /**
     * Set by onShowFileChooser; public so the chosen Uris can be handed back to the page from
     * outside this class.
     */
    public ValueCallback<Uri[]> mUploadCallbackAboveL;

    /**
     * Handles fullscreen video, JS prompts, progress animation, titles, file choosers and
     * geolocation prompts, and shares its animation state with MyWebClient.
     */
    private class MyWebChromeClient extends WebChromeClient {

        /**
         * Restores portrait orientation and the status bar, empties and hides the container, then
         * tells the page; the mVideoView check makes repeated calls do nothing.
         */
        @Override
        public void onHideCustomView() {
            if (mVideoView != null) {
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                UiUtils.setStatusBarVisible(mContext, true);
                mVideoView.setVisibility(View.GONE);
                mVideoViewParent.removeAllViews();
                mVideoView = null;
                mVideoViewParent.setVisibility(View.GONE);
                mCustomViewCallBack.onCustomViewHidden();
            }
        }

        /**
         * Prompt answers are stored per page URL through SharedPreUtil; a new answer typed in the
         * dialog is saved for that URL as well as returned to the page.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

            SharedPreUtil data = new SharedPreUtil(mContext, "web_view_jsprompt", url);

            String value = data.getString();

            if (value != "") {
                result.confirm(value);
            } else {
                // One-element array so the anonymous listeners can share a flag; the cancel
                // listener reports cancel only when the prompt was not already confirmed.
                final boolean[] isReturnResult = {false};
                InputDialog inputDialog = new InputDialog(mContext);

                inputDialog
                        .setTitle("网页提示")
                        .setHint(message)
                        .setContentText(defaultValue)
                        .setPositiveButton("好了", new InputDialog.DialogListener() {
                            @Override
                            public void onClick(String value, EditText contentText) {
                                result.confirm(value);
                                data.setString(value);
                                isReturnResult[0] = true;
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show()
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (!isReturnResult[0]) {
                                    result.cancel();
                                }
                            }
                        });
            }
            // Returning true means this client answers the prompt itself, through result.confirm
            // or result.cancel.
            return true;
        }


        /**
         * The Lua injection hook runs on every progress update, so it is called several times
         * during one load.
         */
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {

            if (mLuaEvents != null) {
                mLuaEvents.onInjectionJavaScript(MyWebView.this);
            }

            // Works only while the bar is enabled and the per-load flag set by
            // initProgressAnimation is still true.
            if (mProgressBarEnabled && one_progress_animation) {

                // At 100 the slow animation is cancelled and the bar runs from its current value
                // to 100; the end of that run starts the fade and clears the per-load flag.
                if (newProgress >= 100) {
                    try {
                        anim_progress_eighty.cancel();
                    } catch (Exception ignored) {
                    }
                    startProgressAnimation_full(getProgressBar().getProgress(), 100);
                }

                // The first update of a load that is not 80 starts the slow 0-to-90 animation, and
                // the flag set next keeps later updates from restarting it.
                if ((newProgress != 80) & (!isProgressAnimation)) {
                    startProgressAnimation(0, 90);
                    isProgressAnimation = true;
                }
            }
        }


        /**
         * The page shows this view while a video is loading; it is inflated once and reused.
         */
        @Override
        public View getVideoLoadingProgressView() {
            if (mVideoLoadView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                mVideoLoadView = (LinearLayout) inflater.inflate(
                        R.layout.video_load_view, null);
            }
            return mVideoLoadView;
        }

        /**
         * Lua receives the title before the default handling runs.
         */
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            if (mLuaWebEvents != null) {
                mLuaWebEvents.onReceivedTitle(webView, title);
            }

            super.onReceivedTitle(webView, title);
        }

        //显示 设置可横屏
        @Override
        public void onShowCustomView(View view, CustomViewCallback customViewCallback) {


            // A second fullscreen request, or one with no container, is refused by telling the
            // page at once that the custom view is hidden.
            if (mVideoView != null || mVideoViewParent == null) {
                customViewCallback.onCustomViewHidden();
                return;
            }
            // Landscape orientation is forced and the status bar hidden while the video is
            // fullscreen; onHideCustomView undoes both.
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mVideoView = view;
            mCustomViewCallBack = customViewCallback;

            mVideoViewParent.addView(view);

            mVideoViewParent.setVisibility(View.VISIBLE);

            //隐藏状态栏
            UiUtils.setStatusBarVisible(mContext, false);
        }

        //为标签<input type="file" />启动文件管理器
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadCallback, WebChromeClient.FileChooserParams params) {
            // Opens a chooser for any openable content type with request code 1; returning true
            // tells the WebView the callback will be completed later.
            mUploadCallbackAboveL = uploadCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(intent, "File Browser"), 1);
            return true;
        }

        /**
         * Fades the bar out over 800 ms, then resets it to 0 and clears isProgressAnimation so the
         * next load can animate again.
         */
        private void startDismissAnimation() {

            anim_progress_alpha = ObjectAnimator.ofFloat(getProgressBar(), "alpha", 1f, 0f);
            anim_progress_alpha.setDuration(800);
            anim_progress_alpha.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    getProgressBar().setProgress(0);
                    isProgressAnimation = false;

                }
            });
            anim_progress_alpha.start();
        }

        /**
         * Decelerating run from a to b over 1500 ms; it is always called with 0 and 90, leaving
         * room for the final run to 100.
         */
        private void startProgressAnimation(int a, int b) {
            anim_progress_eighty = ObjectAnimator
                    .ofInt(getProgressBar(), "progress", a, b);
            anim_progress_eighty.setDuration(1500);
            anim_progress_eighty
                    .setInterpolator(new DecelerateInterpolator());
            anim_progress_eighty.start();
        }

        /**
         * Quick 300 ms run to b, then the fade, and the per-load flag is cleared so later progress
         * updates for this load do nothing.
         */
        private void startProgressAnimation_full(int a, int b) {

            anim_progress_full = ObjectAnimator
                    .ofInt(getProgressBar(), "progress", a, b);
            anim_progress_full.setDuration(300);
            anim_progress_full.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {


                    startDismissAnimation();

                    one_progress_animation = false;

                }
            });
            anim_progress_full.start();
        }


        //允许定位某个地方view
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            // The page title is shown in the question; the third invoke argument is true, so the
            // WebView is asked to remember either answer for that origin.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("位置信息");
            builder.setMessage("允许 " + getTitle() + " 获取您的地理位置信息吗？").setCancelable(true).setPositiveButton("允许", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, true, true);

                }
            }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, false, true);
                }
            });
            AlertDialog dialog = builder.create();
            Window window = dialog.getWindow();
            assert window != null;
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.OpenAnimation);
            dialog.show();
        }
    }

    /**
     * Handles history clearing, progress reset, the pull-to-refresh spinner, direct image URLs,
     * error overlays and routing of non-web URLs to apps.
     */
    class MyWebClient extends WebViewClient {

        /**
         * Clearing here, after the new entry is recorded, leaves the page just loaded as the only
         * history entry.
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);

            if (needClearHistory) {
                needClearHistory = false;
                view.clearHistory();
            }
        }

        /**
         * Makes the bar opaque and visible, cancels all three animators, resets the bar to 0 and
         * marks a new load; a null animator throws inside the try and is ignored.
         */
        private void initProgressAnimation() {
            if (mProgressBarEnabled && (getProgressBar() != null)) {

                mProgressbar.setAlpha(1);
                if (mProgressbar.getVisibility() == View.GONE) {
                    mProgressbar.setVisibility(View.VISIBLE);
                }
                one_progress_animation = true;
                try {
                    anim_progress_full.cancel();
                    anim_progress_eighty.cancel();
                    anim_progress_alpha.cancel();
                } catch (Exception ignored) {
                }
                isProgressAnimation = false;
                getProgressBar().setProgress(0);
            }
        }


        /**
         * Lua receives the finish event first, then the pull-to-refresh spinner is stopped if it
         * is showing.
         */
        @Override
        public void onPageFinished(WebView webView, String url) {

            if (mLuaWebEvents != null) {
                mLuaWebEvents.onPageFinished(webView, url);
            }
            if (mSwipeRefreshLayout != null) {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }

        /**
         * Overlay shown over the page after a main-frame load error; it is inflated once and
         * removed at the next page start.
         */
        FrameLayout errorView;

        /**
         * The spinner is shown only while pull-to-refresh is enabled, which onScrollChanged allows
         * only at the top of the page.
         */
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            if (mSwipeRefreshLayout != null) {
                if (mSwipeRefreshLayout.isEnabled()) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            }

            if (mLuaWebEvents != null) {
                mLuaWebEvents.onPageStarted(MyWebView.this, url, bitmap);
            }


            initProgressAnimation();


            //是否为错误页
            if (errorView != null) {

                //移除错误页
                removeView(errorView);
                errorView = null;
                isErrorPage = false;
            }

            //若地址直接指向图片，则用图片查看器打开
            AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {

                // Kept so onPostExecute can open the viewer for the URL that was checked.
                private String pageUrl;

                // Opens a separate connection with a 5 s connect timeout only to read the
                // Content-Type, then closes the stream; any IOException gives null, and the page
                // loads normally.
                @Override
                protected String doInBackground(String... url) {

                    pageUrl = url[0];
                    String type = null;
                    try {
                        URLConnection conn = new URL(url[0]).openConnection();
                        conn.setConnectTimeout(5000);
                        type = conn.getContentType();
                        conn.getInputStream().close();
                    } catch (IOException ignored) {

                    }

                    return type;
                }

                @Override
                protected void onPostExecute(String type) {
                    super.onPostExecute(type);

                    // Only the exact types image/jpeg, image/jpg and image/png match; a value with
                    // parameters, such as "image/png; charset=x", or any other image type, is left
                    // to the WebView.
                    if (type != null && (type.equals("image/jpeg") | type.equals("image/jpg") | type.equals("image/png"))) {
                        // The load is stopped and the image opens in the full-screen viewer.
                        stopLoading();
                        SeeImage seeImage = new SeeImage(pageUrl);
                        seeImage.show();
                    }
                }
            };
            asyncTask.execute(url);


            // The parent handler runs after the checks above.
            super.onPageStarted(webView, url, bitmap);
        }


        //证书出错时不继续加载
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        }


        /**
         * Older callback, acted on only below Android 6.0; from 6.0 on, the request-based overload
         * handles errors.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            //低于 Android 6.0 时在此显示本地错误页
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                isErrorPage = true;

                // The page body is emptied by script so the failed content does not show around
                // the overlay.
                loadUrl("javascript:document.body.innerHTML=''");

                if (errorView == null) {
                    errorView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.error_view, null);
                }

                addView(errorView);

                //设置错误页充满容器
                ViewGroup.LayoutParams layoutParams = errorView.getLayoutParams();
                // The overlay is sized to the WebView's current width and height, not to the page
                // content.
                layoutParams.width = getWidth();
                layoutParams.height = getHeight();
                errorView.setLayoutParams(layoutParams);
            }
        }

        /**
         * Reacts only when the failed request is the main frame and matches the current URL, so
         * failed sub-resources such as images or scripts leave the page as it is.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError webResourceError) {
            super.onReceivedError(view, request, webResourceError);

            if ((request.isForMainFrame()) & (request.getUrl().toString().equals(getUrl()))) {

                isErrorPage = true;

                loadUrl("javascript:document.body.innerHTML=''");

                if (errorView == null) {
                    errorView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.error_view, null);
                }


                addView(errorView);

                //设置错误页充满容器
                ViewGroup.LayoutParams layoutParams = errorView.getLayoutParams();
                layoutParams.width = getWidth();
                layoutParams.height = getHeight();
                errorView.setLayoutParams(layoutParams);
            }
        }

        /**
         * Removes the overlay only; errorView and isErrorPage keep their values until the next
         * onPageStarted clears them.
         */
        public void removeErrorView() {
            removeView(errorView);
        }

        /**
         * http, https, content and file URLs load in the WebView (false); any other scheme, such
         * as tel:123 or mailto:a@b, goes to openAppByUrl, whose return value decides.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            String overrideUrl = request.getUrl().toString();

            boolean notHttp = !overrideUrl.startsWith("http://");
            boolean notHttps = !overrideUrl.startsWith("https://");

            boolean notContent = !overrideUrl.startsWith("content://");
            boolean notFile = !overrideUrl.startsWith("file://");

            if ((notHttp & notHttps & notContent & notFile)) {
                //打开系统应用
                return openAppByUrl(overrideUrl);
            }
            return false;
        }

        /**
         * The older string-based overload, with the same scheme rules as the request-based one.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String overrideUrl) {


            boolean notHttp = !overrideUrl.startsWith("http://");
            boolean notHttps = !overrideUrl.startsWith("https://");

            boolean notContent = !overrideUrl.startsWith("content://");
            boolean notFile = !overrideUrl.startsWith("file://");
            if ((notHttp & notHttps & notContent & notFile)) {
                //打开系统应用
                return openAppByUrl(overrideUrl);
            }
            return false;
        }

        /**
         * Returns true when the URL is handled outside the WebView; tel: links open the dialer at
         * once, without asking.
         */
        private boolean openAppByUrl(String overrideUrl) {

            if (!mSupportOpenApp) return true;//不打开应用

            if (overrideUrl.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(overrideUrl));
                mContext.startActivity(intent);
                return true;
            }

            //打开系统应用
            boolean notHttp = !overrideUrl.startsWith("http");//some web pages tried to open custom uri scheme such as mailto: tel: ...
            boolean notFile = !overrideUrl.startsWith("file");//some web pages tried to open custom uri scheme such as mailto: tel: ...
            // Only URLs that do not begin with "http" or "file" are sent to apps; a URL such as
            // "file:x", which missed the earlier prefix checks, falls to the final return false.
            if ((notHttp & notFile)) {
                try {
                    if (overrideUrl.startsWith("intent://")) {

                        try {
                            Intent intent = Intent.parseUri(overrideUrl,
                                    Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            if (mContext.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                                //打开应用

                                AlertDialog dialog = new AlertDialog.Builder(mContext)
                                        .setTitle("提示")
                                        .setMessage("是否打开应用?")
                                        .setPositiveButton("打开", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // -1 is passed as the request code, so no result is
                                                    // expected back.
                                                    mContext.startActivityIfNeeded(intent, -1);
                                                } catch (Exception e) {
                                                    mContext.toast("未安装");
                                                }
                                            }
                                        })
                                        .setNeutralButton("复制Url", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                                cm.setPrimaryClip(ClipData.newPlainText("Label", overrideUrl));
                                                mContext.toast("复制完成");
                                            }
                                        })
                                        .create();

                                Window window = dialog.getWindow();
                                assert window != null;
                                window.setWindowAnimations(R.style.OpenAnimation);
                                dialog.show();
                            }
                            return true;
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            mContext.toast("未安装");
                        }
                    }

                    // Other schemes stop the current load and ask before sending an ACTION_VIEW
                    // intent; a launch failure in the click handler shows "未安装".
                    boolean notWeb = !overrideUrl.startsWith("http");//自动打开app仅用于非web协议uri。
                    if (notWeb) {
                        try {
                            stopLoading();
                            AlertDialog dialog = new AlertDialog.Builder(mContext)
                                    .setTitle("提示")
                                    .setMessage("是否打开应用?")
                                    .setPositiveButton("打开", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(overrideUrl));
                                                mContext.startActivity(intent);
                                            } catch (Exception e) {
                                                mContext.toast("未安装");
                                            }
                                        }
                                    })
                                    .create();
                            Window window = dialog.getWindow();
                            assert window != null;
                            window.setWindowAnimations(R.style.OpenAnimation);
                            dialog.show();

                            // True tells the WebView not to load the URL itself, whatever the user
                            // then chooses.
                            return true;
                        } catch (Exception e) {
                            mContext.toast("未安装");

                            e.printStackTrace();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // False lets the WebView try to load the URL itself.
            return false;
        }
    }


    /**
     * Lua-side handlers: the link and image menus call the shielding and review methods,
     * JsInterface forwards the page's element results, and onProgressChanged calls the injection
     * hook.
     */
    interface LuaEvents {
        void onShieldingLinkAd(MyWebView view, String url, String host);

        void onReviewLinkElement(MyWebView view, String url);

        void onShieldingImgAd(MyWebView view, String url, String host);

        void onReviewImgElement(MyWebView view, String url);

        /**
         * Receives the view together with the element and description sent by page script through
         * JsInterface.
         */
        void onShieldingElement(MyWebView view, String element, String description);

        /**
         * Receives only the element and description, without the view, also from page script.
         */
        void onReviewElementComplete(String element, String description);

        /**
         * Called on every progress update of every load, so the implementation may run many times
         * per page.
         */
        void onInjectionJavaScript(MyWebView webView);
    }

    /**
     * Page lifecycle hooks; onPageStarted receives this MyWebView, while the other two receive the
     * WebView passed to the client callback.
     */
    interface LuaWebEvents {

        void onPageStarted(MyWebView webView, String url, Bitmap bitmap);

        void onReceivedTitle(WebView webView, String title);

        void onPageFinished(WebView webView, String url);
    }


    //js调用Lua
    private class JsInterface {

        /**
         * Runs the named Lua function on the activity; any exception is swallowed, so the calling
         * script gets neither an error nor a return value.
         */
        @JavascriptInterface
        public void callLuaFunction(String name) {
            try {
                mContext.runFunc(name);
            } catch (Exception ignored) {
            }

        }

        /**
         * Same as the one-argument form, but passes a single string argument to the Lua function.
         */
        @JavascriptInterface
        public void callLuaFunction(String name, String arg) {
            try {
                mContext.runFunc(name, arg);
            } catch (Exception ignored) {
            }
        }

        /**
         * Lets page script return the result of an element review to the Lua handler.
         */
        @JavascriptInterface
        public void onReviewElementComplete(String element, String description) {
            mLuaEvents.onReviewElementComplete(element, description);
        }

        /**
         * Lets page script report an element to shield, together with this view, to the Lua
         * handler.
         */
        @JavascriptInterface
        public void onShieldingElement(String element, String description) {
            mLuaEvents.onShieldingElement(MyWebView.this, element, description);
        }
    }


    /**
     * Creates a new ProgressDialog on every call and overwrites the field, so only the latest
     * dialog can be dismissed through it.
     */
    public void showLoadDialog(String text) {
        mLoadDialog = new ProgressDialog(mContext);
        mLoadDialog.setMessage(text);
        mLoadDialog.show();
    }
}
