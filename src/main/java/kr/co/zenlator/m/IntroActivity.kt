/*
 * Startup screen: it points every server base URL at the domain saved in preferences, clears App's
 * cached session state, inflates and binds its layout, and then starts an asynchronous root check.
 * Window insets go to a TaskDispatcher, and system bars are managed by SystemBarsHelper. markReady
 * signals completion by setting introFinished on the view model, so viewModel must be assigned
 * before it is called.
 */
package kr.co.zenlator.m

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.activity.enableEdgeToEdge
import app.backend.TaskDispatcher
import app.listeners.BaseActivity
import app.binding.LayoutBinding
import app.listeners.ServerConfig
import app.listeners.RootCheckCallback
import app.log.Logger
import app.review.IntroViewModel
import app.device.SystemBarsHelper
import androidx.core.view.ViewCompat
import com.eltenor.jaltatix.android.JaltaTixException
import kr.ds.util.CheckDebugNativeLib

class IntroActivity : BaseActivity() {

    companion object {

        const val DEFAULT_FLAG = 0

        fun markReady(introActivity: IntroActivity) {
            Logger.d()
            introActivity.viewModel.introFinished.value = true
        }
    }

    /**
     * Created on first use, which is the root check at the end of onCreate.
     */
    val rootChecker: CheckDebugNativeLib by lazy { CheckDebugNativeLib() }
    lateinit var binding: LayoutBinding
    lateinit var viewModel: IntroViewModel
    var systemBars: SystemBarsHelper? = null
    @JvmField var jaltaTixError: JaltaTixException? = null

    @JvmField val jaltaTixArgument = "https://inspect.shop.example/jaltatix-inspect/authCheck.call"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //set server path
        var domain = ServerConfig.prefs().getString("pref_server", ServerConfig.defaultServer)
        // A null preference becomes "", so BASE_URL is just "/". A domain "d" gives BASE_URL "d/",
        // while apiBaseUrl and webBaseUrl stay "d".
        if (domain == null) domain = ""
        Logger.d()
        ServerConfig.BASE_URL = "$domain/"
        ServerConfig.apiBaseUrl = domain
        ServerConfig.webBaseUrl = domain

        // Clears state before the layout is built, so later code sees the app as not ready and
        // holding no intro, login or transport data.
        App.instance.run {
            isReady = false
            cache.run {
                introInfo = null
                loginInfo = null
                transport = null
            }
        }

        // The view is inflated with no parent. A null result throws, and a root that is not a
        // RelativeLayout fails the cast.
        val view = layoutInflater.inflate(2131558428, null, false)
            ?: throw NullPointerException("rootView")
        val layout = view as RelativeLayout
        binding = LayoutBinding(4, layout)
        setContentView(layout)

        enableEdgeToEdge()

        systemBars = SystemBarsHelper(this, binding.root as RelativeLayout)

        ViewCompat.setOnApplyWindowInsetsListener(binding.root, TaskDispatcher(14, this))

        // Runs last, after the binding and insets listener exist, so the callback can use them.
        rootChecker.isRootedAsync(this, RootCheckCallback(this, 3))
    }
}
