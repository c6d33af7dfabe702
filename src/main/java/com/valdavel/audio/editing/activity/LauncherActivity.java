/*
 * Runs the full-screen splash flow at app start. It fetches ad settings from the server, writes
 * them into AdConfig's static fields, then after a short delay either loads a splash ad or opens
 * MainActivity. Control passes from init to queryAdMethod or initAdConfig, then showMain, then
 * loadSplashAd, then goToMainActivity. Ad errors, timeouts, skips and SDK init failure all end at
 * goToMainActivity. Both query methods share loadCount for retries, and onDestroy clears the
 * handler and the splash container.
 */
package com.valdavel.audio.editing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.valdavel.audio.editing.BuildConfig;
import com.valdavel.audio.editing.R;
import com.valdavel.audio.editing.ad.AdActivity;
import com.valdavel.audio.editing.ad.AdConfig;
import com.valdavel.audio.editing.ad.TTAdManagerHolder;
import com.valdavel.audio.editing.ad.UIUtils;
import com.valdavel.audio.editing.base.BaseActivity;
import com.valdavel.audio.editing.entity.AdConfigModel;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.rxjava3.observers.ResourceObserver;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;

public class LauncherActivity extends BaseActivity  {

    /**
     * Timeout in milliseconds passed to loadSplashAd; if no ad arrives within 3000 ms, onTimeout
     * opens the main screen.
     */
    private static final int AD_TIME_OUT = 3000;

    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;

    /**
     * Attempt counter for the config request. It starts at 1 and both query methods share it.
     */
    private int loadCount = 1;
    private TTAdNative mTTAdNative;
    /**
     * When true, loadSplashAd asks for an ad four fifths of the screen height; it starts false.
     */
    private boolean mIsHalfSize = false;
    /**
     * Runs the delayed showMain step on the main thread; onDestroy removes its pending callbacks.
     */
    private final Handler mHandler = new Handler();

    /**
     * Window features must be requested before any content is set, so the no-title and full-screen
     * requests come before super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去除状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was brought forward rather than
        // started fresh, so the launcher finishes at once instead of running the splash flow
        // again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // These static AdActivity fields are reset on every fresh start, before any config is
        // fetched.
        AdActivity.lastWatchVideo = 0;
        AdActivity.onlyOneVideo = true;
        // If the stored app id is not "1" and a splash code id is set, only that app id's config
        // is queried. Otherwise the full lookup runs, keyed by the package name, and it also fills
        // in the code ids.
        if (!"1".equals(AdConfig.getAdAppId()) && !TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            initAdConfig();
        } else {
            queryAdMethod();
        }
    }

    /**
     * showMain calls this only when ads are enabled, so full analytics init depends on adDisable.
     */
    private void initUmeng() {
        UMConfigure.init(this,AdConfig.UmengId,getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE,"");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * Turns off the exit animation. Every finish call in this class goes through here, including
     * the one in goToMainActivity.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }

    /**
     * 去往主页面
     */
    private void showMain() {
        // A missing splash code id turns ads off before the delayed check, so no ad load is tried
        // without a slot id.
        if (TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            AdConfig.adDisable = true;
        }
        // The decision runs 500 ms later on mHandler; if the activity is destroyed first,
        // onDestroy drops this callback.
        mHandler.postDelayed(() -> {
            if (!AdConfig.adDisable) {
                initUmeng();
                Log.i("广告TAG","开始初始化");
                // If the ad SDK is already initialised, the splash ad loads at once. Otherwise
                // TTAdManagerHolder.init loads it on success, or turns ads off and opens the main
                // screen on failure.
                if (TTAdSdk.isInitSuccess()){
                    Log.i("广告TAG","初始化成功1");
                    loadSplashAd();
                }else{
                    TTAdManagerHolder.init(new TTAdSdk.InitCallback() {
                        @Override
                        public void success() {
                            Log.i("广告TAG","初始化成功");
                            loadSplashAd();
                        }

                        @Override
                        public void fail(int code, String msg) {
                            Log.i("广告TAG","初始化失败");
                            AdConfig.adDisable = true;
                            goToMainActivity();
                        }
                    });
                }
            } else {
                // With ads disabled, neither analytics nor the ad SDK is started and the main
                // screen opens directly.
                goToMainActivity();
            }
        }, 500);
    }


    /**
     * 查询后台所有广告
     */
    private void queryAdMethod(){
        // Posts a form with the package name as key. RxLife.toMain delivers results on the main
        // thread and ends the subscription with the activity's lifecycle.
        RxHttp.postForm("api/queryConfigByKey")
                .add("key","com.valdavel.audio.editing")
                .asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new ResourceObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel bean) {
                        // Entries are read only when the code is 200 and the obj map is non-null.
                        // A non-200 code or a null map sets adDisable from closeAd alone, where 1
                        // means off.
                        if(bean.getCode() == 200) {
                            Map<String, String> config = bean.getObj();
                            if (config != null) {
                                // Each config entry is copied to an AdConfig setting under a
                                // different name, e.g. the "huawei" entry becomes the splash code
                                // id. A missing key passes null to the setter.
                                AdConfig.setAdAppId(config.get("appName"));
                                AdConfig.setSplashCodeId(config.get("huawei"));
                                AdConfig.setVideoCodeId(config.get("vivo"));
                                AdConfig.setDialogCodeId(config.get("xiaomi"));
                                AdConfig.setBannerCodeId(config.get("oppo"));
                                AdConfig.setBannerCodeId_600x150(config.get("three"));
                                String channel = getString(R.string.channel);
                                // closeAd -1 means the per-channel version entry decides; "huawei"
                                // and "vivo" then follow closeAd directly, other channels compare
                                // their entry with the version name.
                                if (bean.getCloseAd() == -1){
                                    AdConfig.adDisable = BuildConfig.VERSION_NAME.equalsIgnoreCase(config.get(getString(R.string.channel)));
                                }else if ("huawei".equals(channel) || "vivo".equals(channel)) {
                                    AdConfig.adDisable = bean.getCloseAd() == 1;
                                }else {
                                    AdConfig.adDisable = BuildConfig.VERSION_NAME.equalsIgnoreCase(config.get(getString(R.string.channel)));
                                }
                                // Vacation is taken from the response, then status "0" forces it
                                // to 0, then a meizu entry of "1" or "2" overrides both. For
                                // example, vacation 2 with status "0" and meizu "1" goes 2, then
                                // 0, then ends as 1.
                                AdConfig.vacation = bean.getVacation();
                                String status = config.get("status");
                                if ("0".equals(status)) {
                                    AdConfig.vacation = 0;
                                }
                                String meizu = config.get("meizu");
                                if ("1".equals(meizu)) {
                                    AdConfig.vacation = 1;
                                }else if ("2".equals(meizu)) {
                                    AdConfig.vacation = 2;
                                }
                                String baidu = config.get("baidu");
                                if (!TextUtils.isEmpty(baidu)) {
                                    try {
                                        // The baidu entry is read as minutes: "5" gives 60 × 1000
                                        // × 5 = 300000 ms. An empty or missing entry, or a
                                        // non-number (whose exception is caught), leaves
                                        // WatchVideoDelay unchanged.
                                        AdActivity.WatchVideoDelay = 60*1000*Integer.parseInt(baidu);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }else{
                                AdConfig.adDisable = bean.getCloseAd() == 1;
                            }
                        }else{
                            AdConfig.adDisable = bean.getCloseAd() == 1;
                        }
                        // showMain runs after every delivered response, so the flow moves on even
                        // when ads end up disabled.
                        showMain();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // loadCount starts at 1. The first failure raises it to 2 and retries, the
                        // second raises it to 3 and retries, and the third sees 3 > 2 and calls
                        // showMain with whatever adDisable already holds.
                        if (loadCount > 2) {
                            showMain();
                        }else{
                            loadCount++;
                            queryAdMethod();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 查询指定appName的广告配置
     */
    private void initAdConfig() {
        // Same request as queryAdMethod, but keyed by the stored app id. It does not reassign the
        // ad code ids, so the ones already in AdConfig stay in use.
        RxHttp.postForm("api/queryConfigByKey")
                .add("key",AdConfig.getAdAppId())
                .asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new ResourceObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel bean) {
                        if(bean.getCode() == 200) {
                            Map<String, String> config = bean.getObj();
                            if (config != null) {
                                String status = config.get("status");
                                // Status "0" together with the version name as this channel's
                                // entry forces ads off; other cases use the same channel rules as
                                // the full lookup.
                                if ("0".equals(status) && BuildConfig.VERSION_NAME.equalsIgnoreCase(config.get(getString(R.string.channel)))) {
                                    AdConfig.adDisable = true;
                                }else{
                                    String channel = getString(R.string.channel);
                                    if (bean.getCloseAd() == -1){
                                        AdConfig.adDisable = BuildConfig.VERSION_NAME.equalsIgnoreCase(config.get(getString(R.string.channel)));
                                    }else if ("huawei".equals(channel) || "vivo".equals(channel)) {
                                        AdConfig.adDisable = bean.getCloseAd() == 1;
                                    }else {
                                        AdConfig.adDisable = BuildConfig.VERSION_NAME.equalsIgnoreCase(config.get(getString(R.string.channel)));
                                    }
                                }
                                // Vacation and the baidu delay follow the same order and parsing
                                // as in queryAdMethod.
                                AdConfig.vacation = bean.getVacation();
                                if ("0".equals(status)) {
                                    AdConfig.vacation = 0;
                                }
                                String meizu = config.get("meizu");
                                if ("1".equals(meizu)) {
                                    AdConfig.vacation = 1;
                                }else if ("2".equals(meizu)) {
                                    AdConfig.vacation = 2;
                                }
                                String baidu = config.get("baidu");
                                if (!TextUtils.isEmpty(baidu)) {
                                    try {
                                        AdActivity.WatchVideoDelay = 60*1000*Integer.parseInt(baidu);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }else{
                                AdConfig.adDisable = bean.getCloseAd() == 1;
                            }
                        }else{
                            AdConfig.adDisable = bean.getCloseAd() == 1;
                        }
                        showMain();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // This shares loadCount with queryAdMethod, and init starts only one of
                        // the two, so the launcher makes at most three attempts before moving on.
                        if (loadCount > 2) {
                            showMain();
                        }else{
                            loadCount++;
                            initAdConfig();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 加载开屏广告
     */
    final void loadSplashAd(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // Width in dp and px and height in px come from UIUtils; the express height is the px
        // height converted back to dp.
        float expressViewWidth = UIUtils.getScreenWidthDp(this);
        int imgAccepterWidth = UIUtils.getScreenWidthInPx(this);
        int imgAccepterHeight = UIUtils.getScreenHeight(this);
        float expressViewHeight = UIUtils.px2dip( this, imgAccepterHeight);

        // Both heights shrink to four fifths, e.g. 2000 px becomes (int)(2000 * 4 / 5f) = 1600 px.
        if (mIsHalfSize) {
            expressViewHeight = expressViewHeight * 4/5.f;
            imgAccepterHeight = (int) (imgAccepterHeight * 4/ 5.f);
        }

        // Each call creates a fresh ad loader from TTAdManagerHolder.get() for this activity.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        AdSlot advertSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getSplashCodeId())
                .setExpressViewAcceptedSize(expressViewWidth,expressViewHeight)
                .setImageAcceptedSize(imgAccepterWidth, imgAccepterHeight)
                .build();
        // Ad load errors and the AD_TIME_OUT timeout both go straight to the main screen.
        mTTAdNative.loadSplashAd(advertSlot, new TTAdNative.SplashAdListener(){

            @Override
            public void onError(int i, String s) {
                Log.d("广告TAG", String.valueOf(s));
                goToMainActivity();
            }

            @Override
            public void onTimeout() {
                goToMainActivity();
            }

            @Override
            public void onSplashAdLoad(final TTSplashAd ad) {
                Log.d("广告TAG", "开屏广告请求成功");
                if (ad == null) {
                    return;
                }
                //获取SplashView
                final View splashView = ad.getSplashView();
                // The splash view is added only if it exists, the container is bound and the
                // activity is not finishing. Otherwise the main screen opens, but the interaction
                // listener below is still set.
                if (splashView != null && mSplashContainer != null  && !LauncherActivity.this.isFinishing()) {
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(splashView);
                    mSplashContainer.setVisibility(View.VISIBLE);

                    // With ads flagged off, both the container and the splash view are set
                    // non-clickable and disabled while the ad is still displayed.
                    if (AdConfig.adDisable) {
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);

                        splashView.setClickable(false);
                        splashView.setEnabled(false);
                    }
                } else {
                    goToMainActivity();
                }

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    // Skip and onAdTimeOver both open the main screen; clicks and shows are only
                    // logged.
                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG", "onAdSkip");
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG", "onAdTimeOver");
                        goToMainActivity();
                    }
                });
                // Download-type ads get a download listener: hasShow turns true on the first
                // progress callback, and the other events do nothing.
                if(ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD){
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;
                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if(!hasShow){
                                hasShow =true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }
            }
        }, AD_TIME_OUT);
    }

    /**
     * 跳转到主页面
     */
    final void goToMainActivity(){
        // MainActivity is started before this activity finishes, so pressing back from the main
        // screen does not return to the splash.
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // A delayed step to the main screen or the ad no longer runs once the launcher is gone.
        mHandler.removeCallbacksAndMessages(null);
        // Removing all views detaches the splash ad view from the container before the activity is
        // torn down.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_launcher;
    }
}
