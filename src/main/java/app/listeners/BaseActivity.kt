/*
 * Gives activities a shared base. onCreate turns on edge-to-edge drawing and attaches a
 * shake-detector callback, while onResume and onPause start and stop that detector only when a
 * subclass has set listenSensors. Subclasses call setupSystemBars with their root view to build
 * systemBarController and install a window-insets listener, and call setLoading once to register
 * the overlay that setLoadingVisible later shows or hides. redirectToIntroIfRestored lets a
 * subclass's onCreate send the user to the intro screen when the activity is being recreated from
 * saved state.
 */
package app.listeners

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import app.ui.callbacks.LambdaDispatcher
import kr.co.zenlator.m.IntroActivity
import app.backend.TaskDispatcher
import app.log.Logger
import app.device.ShakeDetector
import app.device.SystemBarsHelper

/**
 * 공통 액티비티 베이스
 * 시스템 바 제어와 로딩 오버레이를 한 곳에서 관리한다.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Set only by setupSystemBars, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var systemBarController: SystemBarsHelper
    private var loadingView: View? = null
    protected var listenSensors: Boolean = false
    /**
     * Lazy, but onCreate reads it, so the detector is created for every activity even when
     * listenSensors stays false.
     */
    private val sensorHelperLazy = lazy { ShakeDetector(this) }

    /**
     * savedInstanceState가 있는 경우 인트로로 재시작한다.
     * FLAG_ACTIVITY_CLEAR_TOP으로 기존 액티비티 스택을 정리해 복원을 막는다.
     */
    fun redirectToIntroIfRestored(savedInstanceState: Bundle?): Boolean =
        if (savedInstanceState != null) {
            Logger.d()
            startActivity(
                Intent(this, IntroActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP),
            )
            // Closing every activity of this affinity keeps the user from returning with back to
            // restored screens.
            finishAffinity()
            // True tells the caller to stop its own setup.
            true
        } else {
            false
        }

    fun setupSystemBars(root: ViewGroup) {
        systemBarController = SystemBarsHelper(this, root).also {
            ViewCompat.setOnApplyWindowInsetsListener(root, TaskDispatcher(13, this))
        }
    }

    fun setLoading(view: View): Unit = view.run {
        // The overlay starts hidden until setLoadingVisible(true) is called.
        loadingView = this@run
        visibility = View.GONE
    }

    fun setLoadingVisible(visible: Boolean) {
        // Does nothing if setLoading was never called.
        loadingView?.run {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // 흔들기 감지 콜백 연결
        sensorHelperLazy.value.callback = LambdaDispatcher(4, this)
    }

    override fun onPause() {
        super.onPause()
        if (listenSensors) sensorHelperLazy.value.stop()
    }

    override fun onResume() {
        super.onResume()
        if (listenSensors) sensorHelperLazy.value.start()
    }
}
