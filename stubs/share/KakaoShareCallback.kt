// Stand-in for the Kakao SDK's share client (com.kakao.sdk:v2-share, not served here): takes the
// share service's answer (the template's JSON) and hands the callback the KakaoTalk share intent,
// kakaolink://send with the template, or the error.
package share

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.kakao.sdk.share.model.SharingResult
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONObject

class KakaoShareCallback(
    val callback: (SharingResult?, Throwable?) -> Any,
    val holder: KakaoLinkHolder,
    val context: Context,
    val serverCallbackArgs: Map<String, String>?,
) : SingleObserver<String> {
    override fun onSubscribe(d: Disposable) {}

    override fun onError(e: Throwable) {
        callback(null, e)
    }

    override fun onSuccess(templateJson: String) {
        val uri = Uri.Builder().scheme("kakaolink").authority("send")
            .appendQueryParameter("template_json", templateJson)
        serverCallbackArgs?.let { uri.appendQueryParameter("lcba", JSONObject(it).toString()) }
        val intent = holder.intentClient.resolver.resolveActivity(context, Intent(Intent.ACTION_VIEW, uri.build()))
        if (intent == null) {
            callback(null, ActivityNotFoundException("KakaoTalk is not installed"))
        } else {
            callback(SharingResult(intent), null)
        }
    }
}
