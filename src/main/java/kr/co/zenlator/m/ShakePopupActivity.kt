/*
 * Shows a popup that lets the user turn the shake gesture on or off, with an image loaded by Glide
 * from the intro cache's shakeInfo. onCreate sends a restored instance to IntroActivity instead.
 * Otherwise it binds the required views, sets the toggle from the "is_shake_enabled" preference
 * with default true, and attaches the shakeListener field and the click listeners for the close
 * button and the image.
 */
package kr.co.zenlator.m

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.viewbinding.ViewBindings as AppConstants
import com.bumptech.glide.Glide
import app.listeners.BaseActivity
import app.listeners.ServerConfig
import app.listeners.ShakePopupClickListener
import app.listeners.ShakeToggleListener
import app.log.LogHolder
import popup.ShakePopupBinding

class ShakePopupActivity : BaseActivity() {
    lateinit var binding: ShakePopupBinding
    /**
     * Created with argument 1, while the settings screen's shake row uses a ShakeToggleListener
     * created with 0.
     */
    val shakeListener = ShakeToggleListener(1)

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null saved state means the system recreated this activity. The code logs the class
        // name, opens IntroActivity with CLEAR_TOP and SINGLE_TOP, and finishes, so no view is
        // bound.
        if (savedInstanceState != null) {
            LogHolder.logger.d(localClassName)
            Intent(this, IntroActivity::class.java)
                .apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP }
                .also { startActivity(it) }
            finish()
            return
        }
        val view = layoutInflater.inflate(2131558434, null, false)
        var missingId = 2131361937
        run {
            val closeBtn = AppConstants.findChildViewById(view, 2131361937) ?: return@run
            missingId = 2131362080
            // Checked for presence only; the reference is not stored in the binding.
            AppConstants.findChildViewById(view, 2131362080) as ImageView? ?: return@run
            missingId = 2131362359
            val toggle = AppConstants.findChildViewById(view, 2131362359) as SwitchCompat? ?: return@run

            binding = ShakePopupBinding(view as RelativeLayout, closeBtn, toggle, 26)
            setContentView(binding.root)
            setupSystemBars(binding.root)

            val isShakeEnabled =
                ServerConfig.getPrefs().getBoolean("is_shake_enabled", true)

            binding.shakeToggle.apply {
                // The checked state is set before the listener is attached, so the stored value
                // does not trigger shakeListener.
                isChecked = isShakeEnabled
                setOnCheckedChangeListener(shakeListener)
            }

            binding.shakePopCloseBtn.setOnClickListener(ShakePopupClickListener(this, 0))

            val shakeImg = findViewById<ImageView>(R.id.img_qr_main)

            shakeImg.setOnClickListener(ShakePopupClickListener(this, 1))

            // The image found by R.id.img_qr_main gets the load, and Glide.with(this) ties the
            // request to this activity's lifecycle.
            Glide.with(this).load(
                App.instance.cache.introInfo?.shakeInfo?.imageUrl
            )
                .into(shakeImg)
            return
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
}
