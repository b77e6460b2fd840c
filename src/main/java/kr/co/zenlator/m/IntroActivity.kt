package kr.co.zenlator.m

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.activity.enableEdgeToEdge
import app.backend.TaskDispatcher
import app.base.BaseActivity
import app.binding.LayoutBinding
import app.listeners.AppConstants
import app.listeners.RootCheckCallback
import app.log.Logger
import app.review.IntroViewModel
import app.device.SystemBarsHelper
import app.view.ViewInsets
import com.barun.jaltatix.android.JaltaTixException
import kr.ds.util.CheckDebugNativeLib

class IntroActivity : BaseActivity() {

    companion object {

        const val DEFAULT_FLAG = 0

        fun markReady(introActivity: IntroActivity) {
            Logger.d()
            introActivity.viewModel.introFinished.value = true
        }
    }

    val rootChecker: CheckDebugNativeLib by lazy { CheckDebugNativeLib() }
    lateinit var binding: LayoutBinding
    lateinit var viewModel: IntroViewModel
    var systemBars: SystemBarsHelper? = null
    var jaltaTixException: JaltaTixException? = null

    val authCheckUrl = "https://inspect.shop.example/jaltatix-inspect/authCheck.call"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //set server path
        var domain = AppConstants.preferences().getString("pref_server", AppConstants.defaultServer)
        if (domain == null) domain = ""
        Logger.d()
        AppConstants.baseUrl = "$domain/"
        AppConstants.domain = domain
        AppConstants.webDomain = domain

        App.instance.run {
            isReady = false
            cache.run {
                first = null
                second = null
                third = null
            }
        }

        val view = layoutInflater.inflate(2131558428, null, false)
            ?: throw NullPointerException("rootView")
        val layout = view as RelativeLayout
        binding = LayoutBinding(4, layout)
        setContentView(layout)

        enableEdgeToEdge()

        systemBars = SystemBarsHelper(this, binding.root as RelativeLayout)

        ViewInsets.setInsetsListener(binding.root as RelativeLayout, TaskDispatcher(14, this))

        rootChecker.isRootedAsync(this, RootCheckCallback(this, 3))
    }
}
