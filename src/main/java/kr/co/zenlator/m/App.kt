/*
 * Sets up process-wide state when the application starts. It publishes itself in a static field
 * and fills the shared SDK options and manager. When an API or service key exists, it builds a
 * registration request from the stored device ID, the decoded secret and the session key, and
 * queues it with two more tasks on the manager's executor. It then saves the options to shared
 * preferences, registers activity callbacks, starts Airbridge and the Kakao SDKs, and launches
 * appIdCookieTask on an IO coroutine. One comparison of ServerConfig.defaultServer with the "prd"
 * entry picks the production or staging keys for both the SDK and Airbridge.
 */
package kr.co.zenlator.m

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import android.util.Log
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import app.cache.SessionCache
import app.config.ConfigStore
import app.config.ResourceConfig
import app.device.AppUtils
import app.log.Logger as DiagnosticLog
import app.hooks.StartupHook
import app.lifecycle.ActivityCallbacks
import app.listeners.AirbridgeKey
import app.listeners.ServerConfig
import app.listeners.appIdCookieTask
import app.listeners.ServerKey
import app.log.Logger
import model.DeviceInfo as DeviceProfile
import model.EventPayload as RegisterRequest
import app.network.AppStateTracker
import app.network.NetworkClient
import app.registry.HookRegistry
import app.sdk.SdkConfig
import app.analytics.EventLogger as SdkManager
import app.analytics.ServiceHolder as SdkManagerHolder
import app.sdk.SdkOptions
import app.analytics.LocationAndDeviceTask as SdkTask
import app.tasks.TaskRunnable
import app.dynamite.RequestExecutor as TextHelper
import co.ab180.airbridge.Airbridge
import co.ab180.airbridge.AirbridgeConfig
import com.kakao.ad.tracker.KakaoAdTracker
import com.kakao.sdk.common.KakaoSdk
import com.kakao.sdk.user.AppLifecycleObserver
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class App : Application() {
    companion object {
        /**
         * Holds the running Application and lives as long as the process. It is set in init, so it
         * is usable from construction onward; reading it earlier throws because it is lateinit.
         */
        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        lateinit var instance: App
    }

    init {
        instance = this
    }

    /**
     * Per-process session data. IntroActivity clears its intro, login and transport entries each
     * time it starts.
     */
    val cache = SessionCache()
    /**
     * Never set to true here; IntroActivity resets it to false on each start.
     */
    var isReady: Boolean = false

    override fun onCreate() {
        super.onCreate()
        HookRegistry.instance.hooks.add(StartupHook(15))
        Logger.d()

        val builder = SdkOptions()
        // Uses the PRD key only when the default server equals the "prd" entry; any other server
        // gets the STAGE key.
        val apiKey =
            (if (ServerConfig.defaultServer == ServerConfig.servers["prd"]) ServerKey.PRD else ServerKey.STAGE).key
        // An empty key is only logged, so SdkOptions.apiKey keeps its previous value and the
        // service-key fallback below may still supply one.
        if (!TextHelper.isEmpty(apiKey)) {
            SdkOptions.apiKey = apiKey
        } else {
            Log.e(SdkConfig.TAG, "Api Key is Empty. Please register api key.")
        }
        builder.let {
            it.usePushActivity = true
            it.pushActivity = LandingActivity::class.java.name
            it.openDeepLink = true
            it.smallIconName = resources.getResourceName(2131231008)
            it.connectTimeOut = 30
            it.readTimeOut = 40
            // channelImportance is set only above API 24; on older devices it keeps its initial
            // value, and that value is still saved below.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                it.channelImportance = 4
            }
        }
        val config = SdkConfig()
        SdkConfig.options = builder

        // The manager is filled field by field in order. sharedPreferences must come after
        // configStore because it is taken from configStore.preferences.
        val manager = SdkManagerHolder.instance
        manager.configStore = ConfigStore(this)
        SdkManager.context = applicationContext
        manager.networkClient = NetworkClient()
        manager.resourceConfig = ResourceConfig(this)
        manager.sharedPreferences = manager.configStore.preferences
        manager.stateTracker = AppStateTracker(this)

        val storedApiKey = SdkOptions.apiKey
        // Uses the API key if it is non-empty, otherwise the resource service key. If both are
        // empty, registration is skipped and only the warning in the else branch is logged.
        val security =
            if (storedApiKey != null && !storedApiKey.isEmpty()) {
                SdkOptions.apiKey
            } else {
                manager.resourceConfig.serviceKey()
            }

        if (security != null && !security.isEmpty()) {
            val savedId = manager.configStore.getString(ConfigStore.KEY_DEVICE_ID, null)
            val savedSecret = manager.decode(manager.configStore.getString(ConfigStore.KEY_SECRET, null))
            val resetEditor = manager.sharedPreferences.edit()
            // 저장된 값이 빈 키의 값과 같으면 초기화
            if (manager.resourceConfig.serviceKey() == TextHelper.encode("")) {
                if (savedSecret != null && savedSecret == TextHelper.encode("")) {
                    ConfigStore.putString(resetEditor, ConfigStore.KEY_SECRET, "")
                    ConfigStore.putString(resetEditor, ConfigStore.KEY_DEVICE_ID, "")
                    resetEditor.apply()
                }
                if (savedId != null && savedId == TextHelper.encode("")) {
                    ConfigStore.putString(resetEditor, ConfigStore.KEY_DEVICE_ID, "")
                    resetEditor.apply()
                }
            }

            // A missing or empty device ID falls back to generatedId; for example, a stored ""
            // makes userId equal generatedId, which is also passed separately.
            val deviceId = manager.configStore.getString(ConfigStore.KEY_DEVICE_ID, null)
            val secret = manager.decode(manager.configStore.getString(ConfigStore.KEY_SECRET, null))
            val sessionKey = manager.configStore.getString(ConfigStore.KEY_SESSION, null)
            val appVersion = AppUtils.getAppVersionName()
            val generatedId = manager.generateId()
            val userId = if (deviceId != null && !deviceId.isEmpty()) deviceId else generatedId
            // Only the app version name is filled; every other profile field is null.
            val profile = DeviceProfile(
                appVersion, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null
            )
            // An empty or missing secret is sent as null rather than an empty string.
            val request = RegisterRequest(
                security, "MA", null, generatedId, userId, null, null, null,
                if (secret != null && !secret.isEmpty()) secret else null,
                profile
            )
            SdkManager.setSessionKey(sessionKey)

            val executor = manager.executor
            executor.execute(TaskRunnable(16, request))
            executor.execute(SdkTask(manager, 1))
            executor.execute(SdkTask(manager, 0))
            // History is reset to an empty JSON array right after the tasks are submitted, without
            // waiting for them.
            val historyEditor = manager.sharedPreferences.edit()
            ConfigStore.putString(historyEditor, ConfigStore.KEY_HISTORY, "[]")
            historyEditor.apply()
        } else {
            Log.w(
                SdkManager.TAG,
                "Authentication failure. Check the Service Key and PackageName in SDK configuration."
            )
        }

        // SDK 설정값 저장
        val store = manager.configStore
        // Runs whether or not registration happened, so the options are saved even after an
        // authentication failure.
        Log.i(ConfigStore.TAG, store.context.getString(2131886169, config.toString()))
        val editor = store.preferences.edit()
        val context = store.context
        // Preference keys come from string resources, so renaming a resource moves where a value
        // is stored. The API key is stored as it is and may be null.
        ConfigStore.putString(editor, context.getString(2131886155), SdkOptions.apiKey)
        editor.putBoolean(context.getString(2131886159), SdkConfig.options.openDeepLink)
        editor.putBoolean(context.getString(2131886165), SdkConfig.options.usePushActivity)
        ConfigStore.putString(editor, context.getString(2131886164), SdkConfig.options.pushActivity)
        ConfigStore.putString(editor, context.getString(2131886166), SdkConfig.options.smallIconName)
        // Passing null to putString removes this key from the preferences.
        editor.putString(context.getString(2131886163), null)
        editor.putInt(context.getString(2131886161), SdkConfig.options.connectTimeOut)
        editor.putInt(context.getString(2131886160), SdkConfig.options.readTimeOut)
        editor.putInt(context.getString(2131886162), SdkConfig.options.channelImportance)
        editor.apply()

        registerActivityLifecycleCallbacks(ActivityCallbacks.instance)

        // appNameKey and tokenKey use the same test, so both are the PRD pair or both the STAGE
        // pair.
        val isPrd = ServerConfig.defaultServer == ServerConfig.servers["prd"]
        val appNameKey = if (isPrd) AirbridgeKey.PRD else AirbridgeKey.STAGE
        val tokenKey =
            if (ServerConfig.defaultServer == ServerConfig.servers["prd"]) AirbridgeKey.PRD else AirbridgeKey.STAGE
        AirbridgeConfig.Builder(appNameKey.appId, tokenKey.apiKey).apply {
            setTrackAirbridgeLinkOnly(false)
            // Sessions time out after 30 minutes, which is 1800 seconds.
            setSessionTimeoutSeconds(TimeUnit.MINUTES.toSeconds(30))
        }.build()
            .also { Airbridge.init(this, it) }

        // The guard keeps the ad tracker from being initialized a second time in the same process.
        if (!KakaoAdTracker.isInitialized) {
            KakaoAdTracker.init(applicationContext, ServerConfig.kakaoTrackId)
        }
        // 카카오 SDK 초기화
        val kakaoPlusAppKey = getString(2131886306)
        KakaoSdk.init(this, kakaoPlusAppKey)
        // 카카오 AppLifecycleObserver 등록
        try {
            // Java 리플렉션을 사용하여 getInstance() 호출
            val observer = AppLifecycleObserver::class.java.getDeclaredMethod("getInstance")
                .invoke(AppLifecycleObserver::class.java)
            // Any failure, such as a missing method or a result that is not a
            // LifecycleEventObserver, is caught and logged, so startup continues without the
            // observer.
            ProcessLifecycleOwner.get().lifecycle.addObserver(observer as LifecycleEventObserver)
        } catch (e: Exception) {
            DiagnosticLog.error("Failed to register AppLifecycleObserver $e")
        }
        // The scope is not kept, so the task runs detached and onCreate returns without waiting
        // for it.
        CoroutineScope(Dispatchers.IO).launch { appIdCookieTask(this@App) }
    }

}
