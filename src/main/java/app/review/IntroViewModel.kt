package app.review

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.backend.TaskDispatcher
import app.device.AppUtils
import app.observer.ObserverAdapter
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kr.co.zenlator.m.api.requestIntroInfo
import kr.co.zenlator.m.api.requestLoginInfo
import kr.co.zenlator.m.response.IntroInfoResponse
import kr.co.zenlator.m.response.LoginInfoResponse
import kr.co.zenlator.m.response.SystemInfoResponse

/**
 * The intro's state: system info (maintenance), intro info (update), login check, then on to Main.
 */
class IntroViewModel : ViewModel() {
    val disposables = CompositeDisposable()

    /** The answers of the intro's requests (InfoResponseCallback 2, 0, 1); null when one failed. */
    val systemInfo = MutableLiveData<SystemInfoResponse?>()
    val introInfo = MutableLiveData<IntroInfoResponse?>()
    val loginInfo = MutableLiveData<LoginInfoResponse?>()

    /** true once the update check lets the intro go on (IntroActivityAction 1). */
    val ready = MutableLiveData<Boolean>()
    val introFinished get() = ready

    /** true when the intro is done: LiveDataObserver 2 opens Main. */
    val moveToMain = MutableLiveData<Boolean>()

    /**
     * What the intro lands on (IntroObserverLambda 2): the system info while a maintenance window
     * is on, else the intro info, which the system info without maintenance asks for.
     */
    val landingEvent = MediatorLiveData<Any?>().apply {
        addSource(systemInfo) { info ->
            if (info != null && info.isValid() && info.isCheckingSystem()) value = info else requestIntro()
        }
        addSource(introInfo) { value = it }
    }

    /** Ready: the stored member is logged in again (IntroObserverLambda 0). */
    val syncLoginEvent: LiveData<Boolean> get() = ready

    /** The login check answered (IntroObserverLambda 1). */
    val loginEvent: LiveData<LoginInfoResponse?> get() = loginInfo

    fun requestIntro() = subscribe(requestIntroInfo(AppUtils.getAppVersionName()), 0)

    fun requestLogin(mbrNo: String, chkKey: String) = subscribe(requestLoginInfo(mbrNo, chkKey), 1)

    private fun subscribe(call: Single<out Any>, kind: Int) {
        val observer = ObserverAdapter(TaskDispatcher(20, InfoResponseCallback(this, kind)))
        call.subscribe(observer)
        disposables.add(observer)
    }

    override fun onCleared() {
        disposables.clear()
    }
}
