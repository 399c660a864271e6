/*
 * Runs a purchase in a full-screen WebView. The launching Intent's app version, user id, item
 * type, product id and payload are checked, URL-encoded and POSTed to the URL stored in INIPC. The
 * page then reports the outcome back through a JavaScript bridge. Apart from the early finish in
 * onCreate, each outcome (bridge callback, back press, invalid extras or encoding failure) goes
 * through didFinishInipayPurchase(), which packs the result and finishes. Non-web links from the
 * page open as ACTION_VIEW intents, and matching .apk links are downloaded with a progress dialog
 * and handed to the installer.
 */
package kr.co.Solrerio.FunGolf.plugin.inipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import kr.co.Solrerio.FunGolf.plugin.ApkInstallManager;
import kr.co.Solrerio.FunGolf.plugin.R;
import kr.co.Solrerio.FunGolf.plugin.util.FLog;
import kr.pe.syyeop.android.util.SyAppStatus;
import kr.pe.syyeop.android.util.SyWebServiceRequester;
import kr.pe.syyeop.android.util.core.SyAndroidUtil;

public class INIpayPurchaseActivity extends Activity {

    /**
     * Request code callers pass when starting this activity for a result; the activity itself
     * never reads it.
     */
    public final static int PURCHASE_REQUEST_CODE = 2065;

    /**
     * Request extra keys. All five values must be present and non-empty, and the item type must
     * not be -1, or the activity finishes with FAIL_INVALID_INTENT.
     */
    public final static String REQ_IEK_STR_APP_VER = "doqqjwjs"; // "AppVersion"
    public final static String REQ_IEK_STR_USER_ID = "dbwjdkdlel"; // "UserId"
    public final static String REQ_IEK_INT_ITEM_TYPE = "dkdlxpaxkdlq"; // "ItemType"
    public final static String REQ_IEK_STR_PRODUCT_ID = "vmfjejrxmdkdlel"; // "ProductId"
    public final static String REQ_IEK_STR_PAYLOAD = "vpdlfhem"; // "Payload"

    /**
     * Response extra keys filled by didFinishInipayPurchase(). RES_IEK_STR_PAYLOAD uses the same
     * key string as REQ_IEK_STR_PAYLOAD.
     */
    public final static String RES_IEK_INT_RESULT = "flwjfxmtmxmfld"; // "Result"
    public final static String RES_IEK_STR_RESULT_DESC = "flwjfxmtmxmflddleldp"; // "ResultDesc"
    public final static String RES_IEK_STR_INIPAY_STATUS = "tmxpdltjtm"; // "InipayStatus"
    public final static String RES_IEK_STR_TID = "xldkdlel"; // "Tid"
    public final static String RES_IEK_STR_PAYLOAD = "vpdlfhem"; // "Payload"

    //////////////////////////////////////////////
    // web view, java script interface
    //////////////////////////////////////////////
    private WebView _wvMain;
    private TextView _tvTestUrl;
    /**
     * The bridge object is exposed to page scripts under this name, so the page calls
     * android.onFinishPurchase(...).
     */
    private static final String JS_INSERFACE_NAME = "android";
    /**
     * The page calls these methods when payment ends. Bridge calls arrive on a WebView background
     * thread, so the handling is posted to the UI thread before it touches the activity.
     */
    private class INIpayJavascriptsInterface {

        @JavascriptInterface
        public void onFinishPurchase(final String resultCode) {
            // The one-argument form passes empty tid and payload. A lone "00" therefore maps to
            // FAIL_SUCCESS_PARAM_EMPTY, and an empty code maps to FAIL_USER_CANCEL.
            onFinishPurchase(resultCode, "", "");
        }

        @JavascriptInterface
        public void onFinishPurchase(final String resultCode, final String tid, final String payload) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 사용자가 결제 완료를 선택한 경우 팝업창을 닫기 위해 해당 메소드 실행된다.
                    if (TextUtils.isEmpty(resultCode) && TextUtils.isEmpty(tid) && TextUtils.isEmpty(payload)) {
                        // 사용자가 결제창을 닫은 경우 , 삼성월랫 결제창에서 뒤로가기 버튼을 클릭한 경우
                        didFinishInipayPurchase(INIPC.RESULT.FAIL_USER_CANCEL);
                    }
                    else {
                        // pStatus stays empty for the invalid-user and invalid-item cases and for
                        // a success missing tid or payload. Otherwise it carries the page's code.
                        String pStatus = "";
                        int nResultCode;

                        // Examples: ("00", "T1", "P1") gives SUCCESS with status "00"; ("01", "",
                        // "") gives FAIL_USER_CANCEL with status "01"; an unlisted code such as
                        // "99" gives FAIL_INIPAY_PURCHASE with status "99".
                        if (resultCode.equals(INIPC.WTA_RESULT_CODE.SUCCESS) == true) {
                            // 결제 성공 (결제 승인 request 수행)
                            // 사용자가 결제정보 창에서 완료를 선택했을때, 삼성월랫 거래 여부와 관계없이 "00" 으로 반환된다.
                            if ((TextUtils.isEmpty(tid) == false) && (TextUtils.isEmpty(payload) == false)) {
                                nResultCode = INIPC.RESULT.SUCCESS;
                                pStatus = INIPC.WTA_RESULT_CODE.SUCCESS;
                            }
                            else {
                                nResultCode = INIPC.RESULT.FAIL_SUCCESS_PARAM_EMPTY;
                            }
                        }
                        else if (resultCode.equals(INIPC.WTA_RESULT_CODE.USER_CANCEL) == true) {
                            // 결제창에서 중지("NotInTrade" 오류) (삼성월렛 거래중 뒤로가기 / 라디오 버튼 선택후 뒤로가기 버튼)
                            nResultCode = INIPC.RESULT.FAIL_USER_CANCEL;
                            pStatus = resultCode;
                        }
                        else if (resultCode.equals(INIPC.WTA_RESULT_CODE.FAIL_INVALID_USER) == true) {
                            // 회원코드 수신 실패
                            nResultCode = INIPC.RESULT.FAIL_INVALID_USER;
                        }
                        else if (resultCode.equals(INIPC.WTA_RESULT_CODE.FAIL_INVALID_ITEM) == true) {
                            // ProductCode 수신 실패
                            nResultCode = INIPC.RESULT.FAIL_INVALID_PRODUCT;
                        }
                        else {
                            // PurchaseData 수신 실패, 거래 승인전에는 "tid", "Payload" 정상적으로 없는 상태
                            nResultCode = INIPC.RESULT.FAIL_INIPAY_PURCHASE;
                            pStatus = resultCode;
                        }
                        // tid and payload are passed along even on failure; null values become
                        // empty strings there.
                        didFinishInipayPurchase(nResultCode, pStatus, tid, payload);
                    }
                }
            });
        }
    }

    /**
     * Routes page navigation. http, https and javascript: URLs load in this WebView, matching .apk
     * links are downloaded, and any other scheme becomes an external ACTION_VIEW intent.
     */
    private class INIpayWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            FLog.d("shouldOverrideUrlLoading:" + url);
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
                // Only .apk links containing that host are downloaded. After the download starts
                // the method returns true, so the WebView does not navigate to the file.
                if (url.contains("mpay.unionpay.com") && url.endsWith(".apk")) {
                    // the apk is downloaded from the link as given, so an https link stays https
                    startDownloadApk(url);
                } else {
                    view.loadUrl(url);
                    return false;
                }
            } else {
                Intent intent = null;
                try {
                    FLog.d("[INIPAYMOBILE] intent url : " +  url);
                    // Parses an intent: URI. On a syntax error it logs and returns false, leaving
                    // the URL to the WebView.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    FLog.d("[INIPAYMOBILE] intent getDataString : " + intent.getDataString());
                    FLog.d("[INIPAYMOBILE] intent getPackage : " + intent.getPackage());
                } catch (URISyntaxException ex) {
                    FLog.e("[INIPAYMOBILE] URI syntax error : " + url + ":" + ex.getMessage());
                    return false;
                }
                // Only the parsed data string is kept. The rebuilt ACTION_VIEW intent drops the
                // package, extras and other fields of the parsed intent.
                Uri uri = Uri.parse(intent.getDataString());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                }catch (ActivityNotFoundException e){
                    FLog.e("[INIPAYMOBILE] INIPAYMOBILE, ActivityNotFoundException INPUT >> " + url );
                    FLog.e("[INIPAYMOBILE] INIPAYMOBILE, uri.getScheme()" + intent.getDataString() );
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            String errorMsg = "request : ("+ errorCode +")" + description;
            view.loadData("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/></head><body>"+ errorMsg +"</body></html>", "text/html", "utf-8");
        }
    }

    private class INIpayWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            FLog.v("Progress: " + String.valueOf(newProgress));
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Prepares the WebView before any load. It turns off DNS caching and clears the cache, history
     * and session cookies. It then enables cookies, zoom and JavaScript, blocks long presses, and
     * attaches both clients and the bridge. It must run after _wvMain is found in onCreate.
     */
    private void inipayWebViewSetting() {
        final WebSettings webSettings = _wvMain.getSettings();

        // Both the system property and the security property set the Java DNS cache lifetime to
        // zero seconds, so host lookups are not reused.
        System.setProperty("networkaddress.cache.ttl", "0");
        java.security.Security.setProperty("networkaddress.cache.ttl", "0");

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        _wvMain.clearCache(true);
        _wvMain.clearHistory();
        _wvMain.clearView();

        // Accepts first-party cookies, and third-party cookies from API 21. Session cookies left
        // from earlier use are removed, then the cookie store is synced.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (SyAndroidUtil.isApiLevel21OrLater()) {
            cookieManager.setAcceptThirdPartyCookies(_wvMain, true);
        }
        cookieManager.removeSessionCookie();
        cookieSyncManager.sync();

        // Deletes the app databases with these names; deleteDatabase returns false when one does
        // not exist.
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");

        if (SyAndroidUtil.isApiLevel21OrLater()) {
            // From API 21, pages loaded over HTTPS may load HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        _wvMain.setHapticFeedbackEnabled(false);
        _wvMain.setLongClickable(false);
        // Returning true consumes every long click, which suppresses the WebView's selection and
        // context menu.
        _wvMain.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        _wvMain.setWebChromeClient(new INIpayWebChromeClient());
        _wvMain.setWebViewClient(new INIpayWebViewClient());
        _wvMain.getSettings().setJavaScriptEnabled(true);
        // The bridge is registered before any page loads, so page scripts can reach it from the
        // first load.
        _wvMain.addJavascriptInterface(new INIpayJavascriptsInterface(), JS_INSERFACE_NAME);
    }
    //////////////////////////////////////////////
    //////////////////////////////////////////////
    //////////////////////////////////////////////

    private ApkInstallManager _apkInstallManager;
    // 연속 호출시 무시하기 위해
    private boolean _isFirstRequest = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The do/while(false) lets break skip the rest of setup after finish().
        do {
            // When appOnceCreated() is false, the activity finishes without a result Intent. The
            // caller then receives RESULT_CANCELED (0) with no data.
            if (SyAppStatus.appOnceCreated() == false) {
                finish();
                break;
            }

            // requestWindowFeature() must come before setContentView(), or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.inipay_purchase__activity);

            _tvTestUrl = findViewById(R.id.inipay_purchase__tv_testUrl);

            _wvMain = findViewById(R.id.inipay_purchase__wv_main);
            inipayWebViewSetting();
            // The test URL label is looked up but always hidden.
            _tvTestUrl.setVisibility(View.GONE);

            //////////////////////////////////////////////
            // 필수 체크
            // intent 값들이 제대로 전달되었는지
            //////////////////////////////////////////////
            if (checkPurchaseParam(getIntent()) == true) {
                startPurchase();
            }
            else {
                // 빈 intent, app version, user id, item type, product id, payload
                didFinishInipayPurchase(INIPC.RESULT.FAIL_INVALID_INTENT);
            }
        } while (false);
    }

    /**
     * Runs when an Intent reaches an existing instance. The new extras overwrite the stored
     * fields, but startPurchase() ignores them once a POST has been sent. Invalid extras still
     * finish the activity with FAIL_INVALID_INTENT.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //////////////////////////////////////////////
        // 필수 체크
        // intent 값들이 제대로 전달되었는지
        //////////////////////////////////////////////
        if (checkPurchaseParam(intent) == true) {
            startPurchase();
        }
        else {
            // 빈 intent, app version, user id, item type, product id, payload
            didFinishInipayPurchase(INIPC.RESULT.FAIL_INVALID_INTENT);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never navigates the WebView's history; it always reports user cancel and finishes.
        didFinishInipayPurchase(INIPC.RESULT.FAIL_USER_CANCEL);
    }

    // check parameters
    private boolean checkPurchaseParam(final Intent intent) {
        boolean ret = false;

        do {
            if (intent == null) {
                FLog.w("intent is empty");
                ret = false;
                break;
            }
            // The fields are overwritten before validation, so even an invalid Intent replaces
            // earlier values.
            _appVer = intent.getStringExtra(REQ_IEK_STR_APP_VER);
            _userId = intent.getStringExtra(REQ_IEK_STR_USER_ID);
            // -1 is the missing-value default, so an item type explicitly sent as -1 is also
            // rejected.
            _itemType = intent.getIntExtra(REQ_IEK_INT_ITEM_TYPE, -1);
            _productId = intent.getStringExtra(REQ_IEK_STR_PRODUCT_ID);
            _payload = intent.getStringExtra(REQ_IEK_STR_PAYLOAD);

            // Checks run in field order and only the first empty value is logged.
            // TextUtils.isEmpty treats null and "" alike.
            if (TextUtils.isEmpty(_appVer)) {
                FLog.w("app ver is empty");
                ret = false;
            }
            else if (TextUtils.isEmpty(_userId)) {
                FLog.w("user id is empty");
                ret = false;
            }
            else if (_itemType == -1) {
                FLog.w("invalid item type");
                ret = false;
            }
            else if (TextUtils.isEmpty(_productId)) {
                FLog.w("product id is empty");
                ret = false;
            }
            else if (TextUtils.isEmpty(_payload)) {
                FLog.w("payload id is empty");
                ret = false;
            }
            else {
                ret = true;
            }
        } while (false);

        return ret;
    }

    private String _appVer;
    private String _userId;
    private int _itemType;
    private String _productId;
    private String _payload;

    private void startPurchase() {
        do {
            // _isFirstRequest becomes true only after a POST is sent, so every later call is
            // ignored. It stays false when the URL was empty, so a later Intent can still start
            // the purchase.
            if (_isFirstRequest == true) {
                FLog.w("already first request");
                break;
            }

            try {
                // If the URL is null or empty, about:blank is loaded and no result is set. The
                // activity stays open until back is pressed, which reports FAIL_USER_CANCEL.
                final String urlString = INIPC.s_payUrl;
                if (TextUtils.isEmpty(urlString)) {
                    _wvMain.loadUrl("about:blank");
                }
                else {
                    // The body is form-urlencoded in UTF-8 with five fields; item_type is added as
                    // an int.
                    SyWebServiceRequester.UrlEncodedParam urlParams = new SyWebServiceRequester.UrlEncodedParam("UTF-8");
                    urlParams.add("app_version", _appVer);
                    urlParams.add("user_id", _userId);
                    urlParams.add("item_type", _itemType);
                    urlParams.add("product_id", _productId);
                    urlParams.add("payload", _payload);
                    final String postParam = urlParams.doUrlEncoding();
                    // postUrl() sends a POST. getBytes() uses the platform default charset, which
                    // is UTF-8 on Android.
                    _wvMain.postUrl(urlString, postParam.getBytes());
                    FLog.i("webview url:" + urlString);
                    FLog.d("post param:" + postParam);
                    _isFirstRequest = true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                didFinishInipayPurchase(INIPC.RESULT.FAIL_START_POST_PARAM_ENCODING);
            }
        } while (false);
    }

    /**
     * Non-null only while a download runs; stopApkDownload() dismisses and clears it.
     */
    private ProgressDialog _pdDownloadProgress;

    private void startDownloadApk(final String srcUrl) {
        _pdDownloadProgress = new ProgressDialog(this);
        _pdDownloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        _pdDownloadProgress.setTitle(R.string.etc__msg_downloading);
        _pdDownloadProgress.show();

        final String saveFileDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        final String[] strs = srcUrl.split("/");
        final String saveFileFullName = strs[strs.length - 1];

        _apkInstallManager = new ApkInstallManager();
        _apkInstallManager.startApkDownload(srcUrl, saveFileDir, saveFileFullName);
        _apkInstallManager.setApkDownloadListener(new ApkInstallManager.ApkDownloadListener() {
            // The field is cleared before stopApkDownload(), so stop() is not called on the
            // finished manager, while mgr is still used for installing. The dialog is dismissed
            // either way.
            public void didFinishDownload(ApkInstallManager mgr, int resultCode, String downloadFilePath) {
                _apkInstallManager = null;
                stopApkDownload();
                if (resultCode == ApkInstallManager.RESULT.SUCCESS_APK_DOWNLOAD) {
                    mgr.startApkInstall(INIpayPurchaseActivity.this);
                } else {
                    AlertDialog ad = new AlertDialog.Builder(INIpayPurchaseActivity.this).setMessage(R.string.etc__msg_failed_download_file)
                            .setNegativeButton(R.string.etc__ok, null).create();
                    ad.show();
                }
            }

            public void onProgressUpdate(float progressRate) {
                if (_pdDownloadProgress != null) {
                    // The rate is truncated toward zero, so 42.9 shows as 42. ProgressDialog's
                    // default maximum is 100.
                    _pdDownloadProgress.setProgress((int) progressRate);
                }
            }
        });
    }

    /**
     * Each part is null-checked and then cleared, so calls after the first do nothing.
     */
    private void stopApkDownload() {
        if (_apkInstallManager != null) {
            _apkInstallManager.stop();
            _apkInstallManager = null;
        }
        if (_pdDownloadProgress != null) {
            if (_pdDownloadProgress.isShowing() == true) {
                _pdDownloadProgress.dismiss();
            }
            _pdDownloadProgress = null;
        }
    }

    /**
     * Shortcut for failures, with empty status, tid and payload.
     */
    private void didFinishInipayPurchase(final int resultCode) {
        didFinishInipayPurchase(resultCode, "", "", "");
    }

    /**
     * The same int goes to setResult() and to the RES_IEK_INT_RESULT extra. Read it as an
     * INIPC.RESULT code: -1 means FAIL_INVALID_INTENT even though it equals Activity.RESULT_OK.
     */
    private void didFinishInipayPurchase(final int resultCode, final String pStatus, final String tid, final String payload) {
        final String resultString = INIPC.RESULT.resultString(resultCode);
        // Null tid and payload become empty strings; pStatus is stored as given.
        final String sTid = (tid == null) ? "" : tid;
        final String sPayload = (payload == null) ? "" : payload;

        FLog.v("purchase result : " + resultString + ", tid : " + sTid);

        Intent intent = new Intent();
        intent.putExtra(RES_IEK_INT_RESULT, resultCode);
        intent.putExtra(RES_IEK_STR_RESULT_DESC, resultString);
        intent.putExtra(RES_IEK_STR_INIPAY_STATUS, pStatus);
        intent.putExtra(RES_IEK_STR_TID, sTid);
        intent.putExtra(RES_IEK_STR_PAYLOAD, sPayload);
        setResult(resultCode, intent);

        // Any running download is stopped and its dialog dismissed before finishing, so no dialog
        // outlives the activity.
        stopApkDownload();
        finish();
    }
}
