package app.review

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kr.co.zenlator.m.response.ReviewResponse
import kr.co.zenlator.m.response.ReviewWriteResponse

/**
 * State of the review screen: the form data that was loaded, the result of a write (new or edit)
 * and the result of a delete. Each is null after a failed request.
 */
class ReviewViewModel : ViewModel() {
    val review = MutableLiveData<ReviewResponse?>()
    val reviewWrite = MutableLiveData<ReviewWriteResponse?>()
    val reviewWriteResult = MutableLiveData<ReviewWriteResponse?>()

    val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
