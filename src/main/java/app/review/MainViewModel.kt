package app.review

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.device.AppUtils
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kr.co.zenlator.m.response.LoginInfoResponse

/**
 * The main screen's state. The splash and the page each report when they are done; the screen
 * switches to the web view when both are ([webViewReady]), and tells the page its push state when
 * that is known too ([pushCheckReady]). The flags combine as [FlagPredicate] says.
 */
class MainViewModel : ViewModel() {
    /** The splash has ended (MainActivity.markSplashFinished). */
    val splashFinished = MutableLiveData(false)

    /** The default splash has started fading out. */
    val splashHidden = MutableLiveData(false)

    /** A page has finished loading. */
    val pageFinished = MutableLiveData(false)

    /** The marketing-push state is known (MainActivity.mktPushValue). */
    val refreshTrigger = MutableLiveData(false)

    val loginInfo = MutableLiveData<LoginInfoResponse?>()

    /** WebTaskRunnable's name for [loginInfo]. */
    val liveData: MutableLiveData<LoginInfoResponse?> get() = loginInfo

    val disposables = CompositeDisposable()

    val orFlagLeft: LiveData<Boolean> get() = splashHidden
    val orFlagRight: LiveData<Boolean> get() = splashFinished

    /** The splash is leaving: fading out or gone (FlagPredicate mode 0). */
    val readyState: LiveData<Boolean> = combine(splashHidden, splashFinished) { FlagPredicate(this, 0).invoke() }

    val andFlagLeft: LiveData<Boolean> get() = readyState
    val andFlagRight: LiveData<Boolean> get() = pageFinished

    /** The splash is leaving and the page is there (FlagPredicate mode 1). */
    val webViewReady: LiveData<Boolean> = combine(readyState, pageFinished) { FlagPredicate(this, 1).invoke() }

    /** The web view is shown and the push state is known. */
    val pushCheckReady: LiveData<Boolean> =
        combine(webViewReady, refreshTrigger) { webViewReady.value == true && refreshTrigger.value == true }

    private fun combine(a: LiveData<Boolean>, b: LiveData<Boolean>, value: () -> Boolean): LiveData<Boolean> =
        MediatorLiveData<Boolean>().apply { AppUtils.observeSources(this, arrayOf(a, b)) { this.value = value() } }

    override fun onCleared() {
        disposables.clear()
    }
}
