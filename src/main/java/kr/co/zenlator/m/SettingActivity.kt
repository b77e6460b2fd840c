/*
 * Builds the notification and app settings screen: account state, two push switches, the
 * shake-gesture switch, cache clear, app reset and a version row that offers an update when the
 * cached latest version is newer. onCreate binds every required view into a SettingBinding and
 * creates the SettingViewModel. It then either starts a GetConfig request behind a loading overlay
 * when NetworkStatus reports a connection, or fills the screen at once with both push flags off.
 * bindSettings reads the login cache, the intro cache and shared preferences to fill the rows.
 * returnToMain hands control back to MainActivity with a link extra, and result shows a toast.
 */
package kr.co.zenlator.m

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBindings as AppConstants
import com.tms.sdk.api.request.GetConfig
import databinding.SettingBinding
import databinding.SettingSectionBinding
import app.device.AppUtils
import app.ui.callbacks.LambdaDispatcher
import app.listeners.BaseActivity
import app.listeners.ServerConfig
import app.listeners.SettingClickListener
import app.listeners.SettingSwitchListener
import app.listeners.ShakeToggleListener
import app.listeners.SwitchingObserverWrapper
import loading.LoadingBinding
import app.device.NetworkStatus
import androidx.lifecycle.ViewModelProvider
import rows.SettingRowBinding
import app.backend.TaskDispatcher
import toolbar.NavBarBinding
import app.review.SettingViewModel

class SettingActivity : BaseActivity() {

    /**
     * Assigned only after every lookup in onCreate succeeds; bindSettings and the listeners read
     * it, so they must not run before that.
     */
    lateinit var binding: SettingBinding
    lateinit var viewModel: SettingViewModel

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * receivePush drives the purchase-notification switch and receiveMarketingPush the marketing
     * switch; the offline path in onCreate passes false for both.
     */
    fun bindSettings(
        receivePush: Boolean,
        receiveMarketingPush: Boolean
    ) {
        // 계정
        App.instance.cache.loginInfo?.userInfo.let {
            // A logged-in user sees the name followed by "님" and a logout button, and a null
            // mbr_nm leaves just "님". Without userInfo the screen shows a login prompt and a login
            // button, and the account row is hidden.
            if (it != null) {
                binding.nameText.text = String.format((it.mbr_nm ?: "") + "님")
                binding.loginButton.text = "로그아웃"
                binding.loginButton.setOnClickListener(SettingClickListener(this, 5))
                binding.accountRow.root.visibility = View.VISIBLE
            } else {
                binding.nameText.text = "로그인하세요"
                binding.loginButton.text = "로그인"
                binding.loginButton.setOnClickListener(SettingClickListener(this, 6))
                binding.accountRow.root.visibility = View.GONE
            }
        }

        // 사용자 접근 권한
        binding.apply {
            // This notice row never shows a switch, and its visibility depends only on
            // NetworkStatus: it is hidden when a connection is reported and shown otherwise.
            pushRow.titleText.text = "기기의 알림 설정이 현재 OFF 입니다."
            pushRow.descText.text = "기기 설정 > 앱/애플리케이션 > 예시스토어 설정에서 알림설정을 변경해 주세요." +
                    "\n* 기기 알림 설정 메뉴는 제조사에 따라 다를 수 있습니다."
            pushRow.switchView.visibility = View.GONE
            pushRow.root.visibility =
                if (NetworkStatus(this@SettingActivity).isConnected()) View.GONE else View.VISIBLE

            marketingRow.titleText.text = "구매 정보 알림 받기"
            marketingRow.descText.text = "구매하신 상품의 배송 상황과 상품문의 등 구매와 관련된 앱 알림을 보내 드립니다."
            // The state comes from the caller; SettingSwitchListener is given this row's binding
            // with index 0, while eventRow below gets index 1.
            marketingRow.switchView.isChecked = receivePush
            marketingRow.switchView.setOnClickListener(SettingSwitchListener(this@SettingActivity, marketingRow, 0))

            eventRow.titleText.text = "쇼핑/혜택 알림 받기"
            eventRow.descText.text = "특가 정보 및 이벤트/기획전/재입고알림 등 마케팅(광고성) 앱 알림을 보내 드립니다."
            eventRow.switchView.isChecked = receiveMarketingPush
            eventRow.switchView.setOnClickListener(SettingSwitchListener(this@SettingActivity, eventRow, 1))

            accountRow.root.visibility = View.GONE

            shakeRow.titleText.text = "흔들기 제스처 사용"
            shakeRow.descText.text =
                "휴대폰을 흔들어 이벤트/기획전/상품 화면으로 바로 이동할 수 있습니다. 본 설정은 해당 기기에서만 유효하며, 설정 해제 시 설정된 화면으로 이동하지 않습니다."
            // Read from shared preferences with default true, so a device that never stored the
            // key shows the gesture as enabled; ShakePopupActivity reads the same key.
            val isShakeEnabled = ServerConfig.getPrefs().getBoolean("is_shake_enabled", true)
            shakeRow.switchView.isChecked = isShakeEnabled
            // The listener is attached after isChecked is set, so applying the stored value does
            // not trigger it.
            shakeRow.switchView.setOnCheckedChangeListener(ShakeToggleListener(0))

            cacheSection.titleText.text = "캐시 삭제"
            cacheSection.descText.text = "임시 저장된 캐시를 삭제합니다."
            cacheSection.actionText.text = "삭제"
            cacheSection.actionText.setOnClickListener(SettingClickListener(this@SettingActivity, 4))

            initSection.titleText.text = "앱 초기화"
            initSection.descText.text = "앱데이터 및 로그인 정보가 삭제됩니다."
            initSection.actionText.text = "초기화"
            initSection.actionText.setOnClickListener(SettingClickListener(this@SettingActivity, 0))

            val localVersion = AppUtils.getAppVersionName()
            // A missing intro cache or version becomes an empty string, which parses to [0] below
            // and so is not newer than any non-negative local version.
            val latestVersion =
                App.instance.cache.introInfo?.appInfo?.latestVersion.orEmpty()
            versionSection.actionText.text = localVersion

            // Each dot-separated part becomes an int, and a part that is not a number counts as 0,
            // so "1.2b" parses as [1, 0].
            val localNums = localVersion.split(".").map { it.toIntOrNull() ?: 0 }
            val latestNums = latestVersion.split(".").map { it.toIntOrNull() ?: 0 }
            val maxSize = maxOf(localNums.size, latestNums.size)

            // 앞자리부터 비교해 처음 달라지는 자리로 판단
            var hasUpdate = false
            // Shorter lists are padded with zeros, so "2.0" and "2" compare equal. Local "1.2.10"
            // against latest "1.3" first differs at index 1, where 3 > 2, so an update is offered
            // even though the local list is longer.
            for (index in 0 until maxSize) {
                val local = localNums.getOrElse(index) { 0 }
                val latest = latestNums.getOrElse(index) { 0 }
                if (latest != local) {
                    // Only the first differing part decides, so local "1.4" against latest "1.3.9"
                    // stops at index 1 with hasUpdate false.
                    hasUpdate = latest > local
                    break
                }
            }

            // When an update exists the title shows the latest version string and becomes
            // clickable. Otherwise only the description is made visible and no listener is set.
            if (hasUpdate) {
                versionSection.titleText.text = String.format("$latestVersion 버전 업데이트")
                versionSection.titleText.visibility = View.VISIBLE
                versionSection.titleText.setOnClickListener(SettingClickListener(this@SettingActivity, 2))
            } else {
                versionSection.descText.visibility = View.VISIBLE
            }

        }
        // Observed with this activity as the lifecycle owner, so LiveData delivers updates only
        // while the activity is active and drops the observer when it is destroyed.
        viewModel.openSourceInfo.observe(this, SwitchingObserverWrapper(LambdaDispatcher(6, this), 1))

        binding.backButton.setOnClickListener(SettingClickListener(this, 3))
        binding.toolbar.backView.setOnClickListener(SettingClickListener(this, 1))

    }

    /**
     * toLogin chooses the extra_link value, either the login page path or a JavaScript logout
     * link, and extra_is_landing is always set. CLEAR_TOP with SINGLE_TOP reuses an existing
     * MainActivity, clears activities above it and delivers the intent to it. finish() then closes
     * this screen.
     */
    fun returnToMain(toLogin: Boolean) {
        val i = Intent(this, MainActivity::class.java).apply {
            putExtra("extra_is_landing", true)
            putExtra(
                "extra_link",
                if (toLogin) "/login/login.action" else "javascript:overpass.link('LOGOUT')"
            )
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        startActivity(i)
        finish()
    }

    /** Tells the screen that the cache clear ended. */
    fun result(failed: Boolean) {
        Toast.makeText(this, if (failed) R.string.setting_cache_clear_failed else R.string.setting_cache_cleared, Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returns early when redirectToIntroIfRestored reports true for this saved state, so no
        // view is bound on that path.
        if (redirectToIntroIfRestored(savedInstanceState)) return

        val view = layoutInflater.inflate(2131558433, null, false)
        // Same missingId pattern as the other screens: the id is advanced before each lookup, so
        // the exception after the run block names the first absent view. Row and section views are
        // wrapped with bind() as soon as they are found.
        var missingId = 2131361865
        run {
            val eventRowView = AppConstants.findChildViewById(view, 2131361865) ?: return@run
            val eventRow = SettingRowBinding.bind(eventRowView)
            missingId = 2131361866
            val marketingRowView = AppConstants.findChildViewById(view, 2131361866) ?: return@run
            val marketingRow = SettingRowBinding.bind(marketingRowView)
            missingId = 2131361913
            val cacheView = AppConstants.findChildViewById(view, 2131361913) ?: return@run
            val cacheSection = SettingSectionBinding.bind(cacheView)
            missingId = 2131361945
            val scrollView = AppConstants.findChildViewById(view, 2131361945) as NestedScrollView? ?: return@run
            missingId = 2131361959
            val initView = AppConstants.findChildViewById(view, 2131361959) ?: return@run
            val initSection = SettingSectionBinding.bind(initView)
            missingId = 2131362109
            val loadingView = AppConstants.findChildViewById(view, 2131362109) ?: return@run
            val loading = LoadingBinding.bind(loadingView)
            missingId = 2131362111
            val loginButton = AppConstants.findChildViewById(view, 2131362111) as TextView? ?: return@run
            missingId = 2131362231
            val backButton = AppConstants.findChildViewById(view, 2131362231) as LinearLayout? ?: return@run
            missingId = 2131362309
            val shakeRowView = AppConstants.findChildViewById(view, 2131362309) ?: return@run
            val shakeRow = SettingRowBinding.bind(shakeRowView)
            missingId = 2131362315
            val pushRowView = AppConstants.findChildViewById(view, 2131362315) ?: return@run
            val pushRow = SettingRowBinding.bind(pushRowView)
            missingId = 2131362354
            val toolbarView = AppConstants.findChildViewById(view, 2131362354) ?: return@run
            val toolbar = NavBarBinding.bind(toolbarView)
            missingId = 2131362399
            val accountRowView = AppConstants.findChildViewById(view, 2131362399) ?: return@run
            val accountRow = SettingRowBinding.bind(accountRowView)
            missingId = 2131362422
            val nameText = AppConstants.findChildViewById(view, 2131362422) as TextView? ?: return@run
            missingId = 2131362423
            val versionView = AppConstants.findChildViewById(view, 2131362423) ?: return@run

            // The version section is built by hand from three children of versionView. Unlike the
            // outer lookups, a missing child throws at once with its own id instead of leaving
            // through missingId.
            val versionActionText = AppConstants.findChildViewById(versionView, 2131361954) as TextView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + versionView.resources.getResourceName(2131361954)
                )
            val versionDescText = AppConstants.findChildViewById(versionView, 2131362184) as TextView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + versionView.resources.getResourceName(2131362184)
                )
            val versionTitleText = AppConstants.findChildViewById(versionView, 2131362420) as TextView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + versionView.resources.getResourceName(2131362420)
                )
            val versionSection = SettingSectionBinding(versionActionText, versionDescText, versionTitleText)

            binding = SettingBinding(
                view as LinearLayout, eventRow, marketingRow, cacheSection, scrollView, initSection,
                loading, loginButton, backButton, shakeRow, pushRow, toolbar, accountRow, nameText,
                versionSection
            )
            // Created before bindSettings can run, because bindSettings observes
            // viewModel.openSourceInfo.
            viewModel = ViewModelProvider(this).get(SettingViewModel::class.java)
            setContentView(binding.root)
            setupSystemBars(binding.root)
            setLoading(binding.loading.loadingLayout)

            binding.toolbar.titleText.text = "알림설정"
            // On the connected path the content stays hidden while the config request runs; this
            // method neither calls bindSettings nor reveals the scroll view on that path.
            binding.scrollView.visibility = View.GONE

            if (NetworkStatus(this).isConnected()) {
                setLoadingVisible(true)
                GetConfig(this).request(TaskDispatcher(16, this))
            } else {
                binding.scrollView.visibility = View.VISIBLE
                // Offline, the screen is shown at once with both push flags treated as off.
                bindSettings(receivePush = false, receiveMarketingPush = false)
            }
            return
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
}
