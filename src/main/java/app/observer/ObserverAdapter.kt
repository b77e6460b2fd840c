package app.observer

import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import io.reactivex.rxjava3.plugins.RxJavaPlugins

/**
 * Subscribes a Single to one success consumer (the app's TaskDispatcher); the requests map their
 * own failures to Result values, so an error reaching here goes to RxJava's error handler. It is a
 * Disposable, kept in the view model's CompositeDisposable.
 */
class ObserverAdapter(private val consumer: Consumer<in Any>) : DisposableSingleObserver<Any>() {
    override fun onSuccess(value: Any) {
        consumer.accept(value)
    }

    override fun onError(e: Throwable) {
        RxJavaPlugins.onError(e)
    }
}
