// Stand-in for the Airbridge SDK's result callback (co.ab180.airbridge, not served here).
package co.ab180.airbridge

interface AirbridgeCallback<T> {
    fun onSuccess(result: T)
    fun onFailure(throwable: Throwable)
    fun onComplete()
}
