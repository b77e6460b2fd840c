// Stand-in for the Kakao SDK's share client (com.kakao.sdk:v2-share, not served here), under the
// names the app reaches it by: the intent client that tells whether KakaoTalk can take a share,
// and the share service. There is no Kakao server: the service turns the template into its JSON,
// and KakaoShareCallback makes the KakaoTalk intent from it.
package share

import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.kakao.sdk.template.model.FeedTemplate
import io.reactivex.rxjava3.core.Single

class KakaoLinkHolder {
    val intentClient = IntentClient()
    val service = Service()

    class IntentClient {
        val resolver = Resolver()
    }

    class Resolver {
        /** The intent when an installed app (KakaoTalk) takes it, else null. */
        fun resolveActivity(context: Context, intent: Intent): Intent? =
            if (context.packageManager.resolveActivity(intent, 0) != null) intent else null
    }

    class Service {
        fun send(template: FeedTemplate): Single<String> = Single.fromCallable { Gson().toJson(template) }
    }

    companion object {
        val instance by lazy { KakaoLinkHolder() }
    }
}
