/*
 * Wraps the Noah SDK in a lazily created singleton that holds the current Youkai activity, the
 * user id, the root view that hosts the banner and a retry budget. getInstance must run before
 * setUserId, offer, banner or closeBanner, because they read s_instance directly. resume connects
 * to Noah each time the activity resumes. The static methods post SDK and view work to the
 * activity's UI thread. The callbacks re-show a requested banner and send the stored user id after
 * a connect, retry failed connects or commits, and clear the banner flag when Noah hides its
 * banner.
 */
package jp.co.dalravo.youkai_hyakkitan;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.noahapps.sdk.Noah;

/**
 * Noahを管理する。
 */
public class NoahManager implements Noah.OnBannerListener, Noah.OnCommittedListener, Noah.OnConnectedListener, Noah.OnGUIDListener {

    private static final String TAG = NoahManager.class.getSimpleName();

    private static final String NOAH_APP_ID = "YOUR_NOAH_APP_ID"; // Noahアプリ設定画面で登録したアプリID
    private static final String NOAH_SECRET = "YOUR_NOAH_SECRET"; // Noahアプリ設定画面で登録した認証キー
    private static final String NOAH_OFFER_ID = "YOUR_NOAH_OFFER_ID";

    /**
     * Limits automatic retries after a failed (901) connect or commit. Connects and commits share
     * this one budget, and only resume refills it.
     */
    private static final int RETRY_COUNT = 3;

    /**
     * Public and mutable, so callers can turn d() logging on at runtime. It is separate from the
     * isDebug value passed to Noah.setDebugMode.
     */
    public static boolean DEBUG = false;
    static public void d(String tag, String message) {
        if( DEBUG ) {
            Log.d(tag, message);
        }
    }

    static NoahManager s_instance = null;

    // 外部とのインターフェース
    private Youkai mActivity = null;
    /**
     * Kept so it can be sent again with setGUID after each successful connect. It is also the user
     * id passed to startOfferActivity.
     */
    private String mUserId = null;

    // 内部
    private int mRetry = RETRY_COUNT;
    /**
     * True from banner() until closeBanner() or a 903 callback. While it is set, showBanner and a
     * successful connect build the banner view.
     */
    private boolean bannerOpenFlg = false;
    private ViewGroup mRootView = null;
    /**
     * The LinearLayout wrapper now in mRootView, or null when none is shown.
     */
    private ViewGroup mBanner = null;

    private NoahManager() {
    }

    public static NoahManager getInstance() {
        if( s_instance == null ) {
            s_instance = new NoahManager();
        }
        return s_instance;
    }

    /**
     * 初期化する
     */
    public void initialize(Youkai activity, boolean isDebug, ViewGroup rootView ) {
        mRootView = rootView;
        Noah.setDebugMode(isDebug);
        setActivity(activity);
        // Noah's callbacks go to the activity passed in, not to this manager. resume registers
        // them again for each new activity.
        setCallback(activity);
    }

    private void setActivity(Youkai activity) {
        mActivity = activity;
    }

    private void setCallback(Youkai activity) {
        Noah.setOnBannerListener(activity);
        Noah.setOnCommittedListener(activity);
        Noah.setOnConnectedListener(activity);
        Noah.setOnGUIDListener(activity);
    }

    /**
     * オファーが有効か
     */
    public static boolean isOfferEnabled() {
        d(TAG, "Noah isOfferEnabled: " + Noah.getOfferFlag());
        return Noah.getOfferFlag();
    }

    /**
     * 「ユーザID」を設定する。
     */
    public static void setUserId(String userId) {
        // The id is stored before the activity check, so with no activity yet onConnect can still
        // send it after a later successful connect.
        s_instance.mUserId = userId;
        if (s_instance.mActivity == null) {
            d(TAG, "Noah mActivity is null.");
            return;
        }
        s_instance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                d(TAG, "Noah setUserId(" + s_instance.mUserId + ") 2");
                Noah.setGUID(s_instance.mUserId);
            }
        });
    }

    /**
     * オファーウォールを表示する。
     */
    public static void offer() {
        d(TAG, "Noah offer()");
        // When offers are disabled the call only logs. The user id passed on is null if setUserId
        // was never called.
        if (Noah.getOfferFlag()) {
            Noah.startOfferActivity(s_instance.mUserId, 0, "offer");
        } else {
            d(TAG, "Noah offer disabled");
        }
    }

    /**
     * アプリ内にバナーを表示する。
     */
    public static void banner() {
        // The flag is set first, so if the banner cannot be shown yet, onConnect calls showBanner
        // again after the next successful connect.
        s_instance.bannerOpenFlg = true;
        s_instance.showBanner();
    }

    /**
     * アプリ内にバナーを表示する。
     */
    public void showBanner() {
        // Does nothing unless banner() set the flag and neither closeBanner nor a 903 callback has
        // cleared it since.
        if( s_instance.bannerOpenFlg == true ) {
            d(TAG, "Noah banner:");
            if (s_instance.mActivity == null) {
                d(TAG, "Noah mActivity is null.");
                return;
            }
            s_instance.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The banner is wrapped in a new LinearLayout that replaces the one shown before.
                    // The top and center rules apply only when mRootView is a RelativeLayout.
                    View bannerView = Noah.getBanner(100);
                    // With no banner view or no root view nothing changes, and any earlier wrapper
                    // stays in place.
                    if (bannerView != null && s_instance.mRootView != null) {

                        // Removing the old wrapper first keeps at most one banner in mRootView
                        // when showBanner runs repeatedly, e.g. after each reconnect.
                        if (s_instance.mBanner != null) {
                            s_instance.mBanner.removeAllViews();
                            s_instance.mRootView.removeView(s_instance.mBanner);
                        }
                        s_instance.mBanner = new LinearLayout(s_instance.mActivity);
                        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                        s_instance.mBanner.setLayoutParams(layoutParam);
                        s_instance.mBanner.addView(bannerView);
                        s_instance.mRootView.addView(s_instance.mBanner);
                    }
                }
            });
        }
    }

    /**
     * バナーが表示可能か
     */
    public static boolean isBannerEnabled() {
        d(TAG, "Noah isBannerEnabled: " + Noah.getBannerFlag());
        return Noah.getBannerFlag();
    }

    /**
     * バナーを閉じる
     */
    public static void closeBanner() {
        d(TAG, "Noah closeBanner()");
        // The flag is cleared at once on the calling thread. A connect that completes before the
        // posted removal runs therefore does not rebuild the banner.
        s_instance.bannerOpenFlg = false;
        if (s_instance.mActivity == null) {
            d(TAG, "Noah mActivity is null.");
            return;
        }
        s_instance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Noah.closeBanner();
                if( s_instance.mBanner != null && s_instance.mRootView != null ) {
                    s_instance.mBanner.removeAllViews();
                    s_instance.mRootView.removeView(s_instance.mBanner);
                    s_instance.mBanner = null;
                }
            }
        });
    }

    //////////////////////////////////
    public void resume(Youkai activity) {
        d(TAG, "Noah resume");
        // Each resume restores the full retry budget before connecting, so failures in an earlier
        // session do not reduce it.
        mRetry = RETRY_COUNT;

        setActivity(activity);
        setCallback(activity);

        Noah.connect(activity, NOAH_APP_ID, NOAH_SECRET, 0, NOAH_OFFER_ID);
    }

    //////////////////////////////////
    public void pause() {
        d(TAG, "Noah pause()");
        Noah.onPause();
    }

    //////////////////////////////////
    public String errorLog(int code) {
        // Unknown codes give an empty string. The result is used only in debug log lines.
        String logString = "";
        switch( code ) {
            case 600: logString = "コミット済み"; break;
            case 700: logString = "ポイント不足"; break;
            case 701: logString = "ポイント不正 値がマイナスの場合"; break;
            case 800: logString = "未接続"; break;
            case 900: logString = "成功"; break;
            case 901: logString = "失敗"; break;
            // Banner
            case 902: logString = "Noahの機能通知選択で実行ボタンを押した"; break;
            case 903: logString = "Noahの機能が非表示になる"; break;
            case 904: logString = "NoahBannerが入れ替わる"; break;
            default: break;
        }

        return logString;
    }

    //////////////////////////////////
    @Override
    public void onBanner(int code) {
        d(TAG, "Noah onBanner: " + code + " " + errorLog(code));
        switch( code ) {
            case 903:
                // Clearing the flag on 903 stops the banner from being rebuilt on the next
                // successful connect.
                if( s_instance.bannerOpenFlg == true ) {
                    s_instance.bannerOpenFlg = false;
                }
                break;
            default:
                break;
        }
    }

    //////////////////////////////////
    @Override
    public void onCommit(int code, String str) {
        d(TAG, "Noah onCommit: " + code + " " + errorLog(code) + " string: " + str);
        switch( code ) {
            case 901:
                // A 901 commit result retries with the same offer id while the shared mRetry count
                // is above zero. The result of each retry arrives here again.
                if (mRetry > 0) {
                    mRetry--;
                    Noah.commit(NOAH_OFFER_ID);
                }
                break;
            default:
                break;
        }
    }

    //////////////////////////////////
    @Override
    public void onConnect(int code) {
        d(TAG, "Noah onConnect: " + code + " " + errorLog(code) + " message: " + Noah.getLastErrorMessage());
        switch( code ) {
            case 900:
                // On 900, re-show a banner that was requested earlier and send any stored,
                // non-empty user id.
                if( s_instance.bannerOpenFlg == true ) {
                    s_instance.showBanner();
                }
                if (s_instance.mUserId != null && !"".equals(s_instance.mUserId) && s_instance.mActivity != null) {
                    s_instance.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            d(TAG, "Noah setUserId(" + s_instance.mUserId + ") 3");
                            Noah.setGUID(s_instance.mUserId);
                        }
                    });
                }
                break;

            case 901:
                // On 901, reconnect with the last activity. With RETRY_COUNT 3 this allows at most
                // three reconnects after the first failure, and fewer if commit retries used part
                // of the budget.
                if (mRetry > 0) {
                    mRetry--;
                    Noah.connect(mActivity, NOAH_APP_ID, NOAH_SECRET, 0, NOAH_OFFER_ID);
                }
                break;

            default:
                break;
        }
    }

    //////////////////////////////////
    @Override
    public void onGUID(int code) {
        d(TAG, "Noah onGUID: " + code + " " + errorLog(code));
    }
}
