package org.cocos2dx.javascript

import ad.ImClient
import adconfig.AdSettings
import adview.NativeAdView
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import api.ConfigApi
import api.UserApi
import callback.HttpCodec
import com.pelritro.taoyuanshenghuo.application.App
import com.pelritro.taoyuanshenghuo.game.fragment.check.FragmentStoryList
import com.pelritro.taoyuanshenghuo.game.model.VmAccountInfo
import com.pelritro.taoyuanshenghuo.game.overlay.OverlayInstallAgreement
import com.pelritro.taoyuanshenghuo.remote.model.VmConf
import compliance.InsertAdManager
import compliance.PrivacyManager
import compliance.RealNameChecker
import helper.ConfigGate
import io.reactivex.disposables.CompositeDisposable
import network.ResultCallback
import org.cocos2dx.javascript.bridge.NativeCallCocosBridge
import org.cocos2dx.lib.Cocos2dxActivity
import request.ResultObserver
import service.ActiveApi

/**
 * The launcher: the game's surface, with the native pages and overlays opened over it as fragments
 * (open and disposable come from the app's BaseActivity, under the engine's activity).
 */
class AppActivity : Cocos2dxActivity() {

    private var staticAdContainer: FrameLayout? = null
    private var staticAd: NativeAdView? = null
    private val activeTimer = Handler(Looper.getMainLooper())

    /** Each minute the game is in front counts as a minute of active time on the server. */
    private val reportActive = object : Runnable {
        override fun run() {
            if (PrivacyManager.isAgreed()) {
                ActiveApi.addActiveSchedule().subscribe(ResultObserver())
            }
            activeTimer.postDelayed(this, 60_000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NativeCallCocosBridge.attach(this)
        // First run: the agreement is asked before anything it covers starts.
        if (PrivacyManager.isAgreed()) {
            onAgreed()
        } else if (savedInstanceState == null) {
            open(OverlayInstallAgreement.createWithCallback(AgreementCallback(this)))
        }
    }

    override fun onResume() {
        super.onResume()
        // Interstitials queued while a video ad was showing.
        InsertAdManager.showPendingInserts()
        activeTimer.postDelayed(reportActive, 60_000)
    }

    override fun onPause() {
        activeTimer.removeCallbacks(reportActive)
        super.onPause()
    }

    override fun onDestroy() {
        closeStaticAd()
        NativeCallCocosBridge.detach(this)
        super.onDestroy()
    }

    /** Shows a native ad of width x height pixels in the middle of the screen until closeStaticAd. */
    fun showStaticAd(width: Int, height: Int, origin: String) {
        if (ConfigGate.isEnabled()) {
            return
        }
        closeStaticAd()
        val container = FrameLayout(this)
        addContentView(container, FrameLayout.LayoutParams(width, height, Gravity.CENTER))
        val density = resources.displayMetrics.density
        val ad = NativeAdView.create(
            this,
            origin,
            0,
            container,
            AdSettings.rewardNativeSetting(),
            (width / density).toInt(),
            (height / density).toInt()
        )
        ad.load()
        staticAdContainer = container
        staticAd = ad
    }

    fun closeStaticAd() {
        staticAd?.destroy()
        staticAd = null
        staticAdContainer?.let { (it.parent as? FrameLayout)?.removeView(it) }
        staticAdContainer = null
    }

    /**
     * Shows an interstitial: at once when now is true, else only when InsertAdManager's skip count
     * has reached its threshold (each skipped chance counts one).
     */
    fun showInsertAd(now: Boolean) {
        if (ConfigGate.isEnabled()) {
            return
        }
        if (!now && !InsertAdManager.shouldShowInsertAd()) {
            InsertAdManager.incrementInsertSkip()
            return
        }
        InsertAdManager.resetInsertSkip()
        val insert = ImClient(this)
        if (insert.isShowingVideoAd()) {
            // Shown when this activity is back in front, after the video.
            InsertAdManager.addPendingInsert(insert)
        } else {
            insert.show(now, false)
        }
    }

    /**
     * Runs once the privacy agreement is stored: the server config, the account, and the real-name
     * check before play.
     */
    private fun onAgreed() {
        ConfigApi.getConfig().subscribe(ConfigCallback(this))
        UserApi.getAccountInfo().subscribe(AccountCallback(disposable))
        RealNameChecker.queryRealNameStatus(this)
    }

    /** 1 = agreed: stored, then what it covers starts; 0 = declined: the app closes. */
    class AgreementCallback(private val activity: AppActivity) : HttpCodec<Int> {
        override fun back(value: Int) {
            if (value == 1) {
                PrivacyManager.markAgreed()
                App.instance().onPrivacyAgreed()
                activity.onAgreed()
            } else {
                activity.finish()
            }
        }
    }

    /** In review mode (ConfigGate) the stories are the screen, in place of the game. */
    class ConfigCallback(private val activity: AppActivity) : ResultCallback<VmConf>(activity.disposable) {
        override fun onSuccess(conf: VmConf) {
            VmConf.remember(conf)
            if (ConfigGate.isEnabled()) {
                activity.open(FragmentStoryList())
            }
        }
    }

    /** The account becomes the user that the customer service SDK logs in with. */
    class AccountCallback(disposable: CompositeDisposable) : ResultCallback<VmAccountInfo>(disposable) {
        override fun onSuccess(info: VmAccountInfo) {
            val userId = info.userId ?: return
            val userName = info.userName ?: ""
            val known = App.user()
            App.setUser(userId, userName)
            // The same user already logged in at start (App.onPrivacyAgreed).
            if (known?.userId() != userId || known.userName() != userName) {
                PrivacyManager.loginCustomerService()
            }
        }
    }
}
