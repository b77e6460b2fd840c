package app.review

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kr.co.zenlator.m.data.PushNewMsg
import kr.co.zenlator.m.response.OpenSourceResponse

/**
 * The settings screen's licence list and the push list screen's messages.
 */
class SettingViewModel : ViewModel() {
    val openSourceInfo = MutableLiveData<OpenSourceResponse?>()

    /** The kept TMS messages (TaskDispatcher 27 posts them as `messages`). */
    val pushMessages = MutableLiveData<List<PushNewMsg.Msg>?>()
    val messages get() = pushMessages

    val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        compositeDisposable.clear()
    }
}
