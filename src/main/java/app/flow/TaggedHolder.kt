/*
 * Packs many unrelated callbacks into one class: [type] decides what [value] holds and so which
 * members apply. The possibilities include a menu presenter, cascading popup, toolbar, swipe
 * behavior, pooled-entry deque, latch, network target, event recorder, session tracker, flow block
 * or consent-source map. Each callback casts [value] to the type it needs, so calling a member
 * that does not match the holder's type throws ClassCastException. The consent map round-trips
 * through toString and parse, and the session methods share the tracker's prefs: maybeStartSession
 * marks a session pending and startSession clears the mark.
 */
package app.flow

import A1.CharTables
import Z.MenuContributor
import Z.ViewCompatRegistry
import a0.ViewCommand
import android.app.ActivityManager
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.F_2
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.internal.measurement.A3_2
import com.google.android.gms.internal.measurement.x4_2
import com.google.android.material.behavior.SwipeDismissBehavior
import e1.PooledEntry
import o4.SafeCollector
import p2.ConsentSource
import p2.ConsentType
import p2.DelayedRunnable
import p2.EventCallback
import p2.EventRecorder
import p2.FeatureFlags
import p2.MeasurementService
import p2.NetworkCallbackTarget
import p2.NetworkResponseListener
import p2.SessionTracker
import t2.CanceledListener
import t2.FailureListener
import t2.SuccessListener
import x.CascadingPopup
import x.MenuCallback
import x.MenuEntry
import x.MenuModel
import x.PresenterCallback
import x.ShowingMenu
import x.SubMenuHolder
import y.ActionPresenter
import y.MenuHoverListener
import y.ProgressListener
import java.io.IOException
import java.util.ArrayDeque
import java.util.EnumMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.coroutineContext

// Multi-purpose holder; what [value] holds depends on [type].
open class TaggedHolder : Flow<Any?>, NetworkResponseListener, EventCallback, SuccessListener<Any?>,
    FailureListener, CanceledListener, MenuHoverListener, ViewCommand, PresenterCallback, ProgressListener,
    MenuCallback {

    @JvmField
    val type: Int

    @JvmField
    var value: Any? = null

    /**
     * Stores [value] as given, with no copy and no check against [type].
     */
    constructor(type: Int, value: Any?) {
        this.type = type
        this.value = value
    }

    /**
     * Sets a default [value] for the type: 4 stays null, 8 gets an empty deque pool, 9 a latch of
     * count 1, and every other type an empty consent map.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            4 -> {
            }
            8 -> {
                CharTables.chars
                value = ArrayDeque<Any?>(0)
            }
            9 -> value = CountDownLatch(1)
            else -> value = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
        }
    }

    /**
     * Type 2 consent holder. The map is copied, so later puts here do not change the caller's map.
     */
    constructor(map: EnumMap<ConsentType, ConsentSource>) {
        type = 2
        val copy = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
        value = copy
        copy.putAll(map)
    }

    /**
     * A closing submenu closes its whole root menu first, then the presenter's callback, if any,
     * is told.
     */
    override fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean) {
        if (menu is SubMenuHolder) {
            menu.parentMenu.getRootMenu().close(false)
        }
        val callback = (value as ActionPresenter).callback
        callback?.onCloseMenu(menu, allMenusAreClosing)
    }

    /**
     * Only when behavior.r(view) returns true, moves the view one full width sideways and hides
     * it. For example, with d equal to 0 and RTL layout, or 1 and LTR, the view moves to the left.
     */
    override fun perform(view: View): Boolean {
        val behavior = value as SwipeDismissBehavior<*>
        val canDismiss = behavior.r(view)
        var isRtl = 0
        if (canDismiss) {
            ViewCompatRegistry.views
            if (view.layoutDirection == 1) {
                isRtl = 1
            }
            val direction = behavior.d
            view.offsetLeftAndRight(if (direction == 0 && isRtl != 0 || direction == 1 && isRtl == 0) -view.width else view.width)
            view.alpha = 0.0f
            return true
        }
        return false
    }

    /**
     * Clears every pending hover callback, then schedules DelayedRunnable 200 ms later for the
     * menu after the hovered one. The next menu is null if the hovered menu is the last one.
     */
    override fun onItemHoverEnter(menu: MenuModel, item: MenuEntry) {
        val popup = value as CascadingPopup
        val handler = popup.hoverHandler
        val noMenu: ShowingMenu? = null
        handler.removeCallbacksAndMessages(null)
        val menus = popup.showingMenus
        val size = menus.size
        var index = 0
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === (menus[index] as ShowingMenu).menu) {
                break
            }
            index++
        }
        // A menu that is not in showingMenus schedules nothing.
        if (index == -1) {
            return
        }
        index++
        val nextMenu = if (index < menus.size) menus[index] as ShowingMenu else noMenu
        val runnable = DelayedRunnable(this, nextMenu, item, menu, 6)
        val uptime = SystemClock.uptimeMillis() + 200L
        // The hovered menu is used as the token, so onItemHoverExit can cancel just this post.
        popup.hoverHandler.postAtTime(runnable, menu, uptime)
    }

    /**
     * [value] must be a suspend block. It runs against a SafeCollector bound to the caller's
     * context.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            (value as suspend FlowCollector<Any?>.() -> Unit).invoke(safeCollector)
        } finally {
            // Runs even when the block throws, so the collector's intercepted continuation is
            // always released.
            safeCollector.releaseIntercepted()
        }
    }

    override fun onStateChanged(state: Int) {}

    /**
     * While no overflow menu is showing, each contributor in toolbar.G.b is notified first; then
     * the toolbar's O callback, if set, receives the change.
     */
    override fun onMenuModeChange(menu: MenuModel) {
        val toolbar = value as Toolbar
        val presenter = toolbar.a_4.t
        if (presenter == null || !presenter.isOverflowMenuShowing()) {
            for (provider in toolbar.G.b as CopyOnWriteArrayList<MenuContributor>) {
                (provider as F_2).a.s()
            }
        }
        val callback = toolbar.O
        callback?.onMenuModeChange(menu)
    }

    /**
     * Forwards every argument unchanged to the wrapped network target.
     */
    override fun onResponse(url: String?, status: Int, error: IOException?, body: ByteArray?, headers: Map<*, *>?) {
        (value as NetworkCallbackTarget).onNetworkResponse(url, status, error, body, headers)
    }

    override fun onItemHoverExit(menu: MenuModel, item: MenuEntry) {
        (value as CascadingPopup).hoverHandler.removeCallbacksAndMessages(menu)
    }

    override fun onSelected(position: Int) {}

    /**
     * Returns false whatever the menu or item.
     */
    override fun onMenuItemSelected(menu: MenuModel, item: MenuItem): Boolean {
        val callback = (value as Toolbar).O
        return false
    }

    override fun onProgress(position: Int, offset: Float) {}

    /**
     * Returns false for the presenter's own menu. Any other menu must be a SubMenuHolder and is
     * passed to the callback, or gets false when there is no callback.
     */
    override fun onOpenSubMenu(menu: MenuModel): Boolean {
        val presenter = value as ActionPresenter
        val ownMenu = presenter.menu
        val opened = false
        if (menu === ownMenu) {
            return false
        }
        (menu as SubMenuHolder).item
        val callback = presenter.callback
        return if (callback != null) callback.onOpenSubMenu(menu) else opened
    }

    /**
     * Synchronized so concurrent releases do not corrupt the deque. Key and payload are cleared,
     * so a pooled entry keeps no references while idle.
     */
    @Synchronized
    fun release(entry: PooledEntry) {
        entry.key = null
        entry.payload = null
        (value as ArrayDeque<PooledEntry>).offer(entry)
    }

    /**
     * Works from the current wall-clock time: an expired session is marked pending. It starts at
     * once only when the process has ActivityManager's foreground importance, 100.
     */
    fun startSessionIfForeground() {
        val tracker = value as SessionTracker
        tracker.checkOnWorkerThread()
        val prefs = tracker.prefs()
        tracker.service as MeasurementService
        if (prefs.isSessionExpired(System.currentTimeMillis())) {
            tracker.prefs().sessionStartPending.set(true)
            val info = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(info)
            if (info.importance == 100) {
                tracker.log().verbose.logMessage("Detected application was in foreground")
                startSession(false, System.currentTimeMillis())
            }
        }
    }

    /**
     * Success, failure and cancel each count down the count-1 latch, so whichever comes first
     * releases a waiter.
     */
    override fun onCanceled() {
        (value as CountDownLatch).countDown()
    }

    override fun onFailure(e: Exception) {
        (value as CountDownLatch).countDown()
    }

    override fun onSuccess(result: Any?) {
        (value as CountDownLatch).countDown()
    }

    /**
     * Maps a numeric origin code to a source: -20 and 0 give API, -10 gives MANIFEST, 30 gives
     * INITIALIZATION, and any other code, such as 5, gives UNSET.
     */
    fun setSource(consentType: ConsentType, code: Int) {
        var source = ConsentSource.UNSET
        if (code != -20) {
            if (code == -10) {
                source = ConsentSource.MANIFEST
            } else if (code != 0) {
                if (code == 30) {
                    source = ConsentSource.INITIALIZATION
                }
            } else {
                source = ConsentSource.API
            }
        } else {
            source = ConsentSource.API
        }
        (value as EnumMap<ConsentType, ConsentSource>).put(consentType, source)
    }

    fun putSource(consentType: ConsentType, source: ConsentSource) {
        (value as EnumMap<ConsentType, ConsentSource>).put(consentType, source)
    }

    /**
     * An expired session is marked pending. The last-activity time is updated every time, and a
     * pending mark, new or left over, starts the session.
     */
    fun maybeStartSession(fromBackground: Boolean, timeMillis: Long) {
        val tracker = value as SessionTracker
        tracker.checkOnWorkerThread()
        tracker.checkInitialized()
        if (tracker.prefs().isSessionExpired(timeMillis)) {
            tracker.prefs().sessionStartPending.set(true)
            x4_2.a()
            val service = tracker.service as MeasurementService
            if (service.config.isFeatureEnabled(null, FeatureFlags.sessionExpiryReset)) {
                service.sessionStore().refresh()
            }
        }
        tracker.prefs().lastActivityTime.set(timeMillis)
        if (tracker.prefs().sessionStartPending.get()) {
            startSession(fromBackground, timeMillis)
        }
    }

    /**
     * Does nothing, not even the activity time, when measurement is off. The session id is the
     * time in whole seconds, so 5_250 ms gives 5. The id is stored as "_sid", the pending mark is
     * cleared and an "_s" event is logged.
     */
    fun startSession(fromBackground: Boolean, timeMillis: Long) {
        val tracker = value as SessionTracker
        tracker.checkOnWorkerThread()
        val service = tracker.service as MeasurementService
        if (!service.isMeasurementEnabled()) {
            return
        }
        tracker.prefs().lastActivityTime.set(timeMillis)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val log = tracker.log()
        log.verbose.logValue(elapsedRealtime, "Session started, time")
        val sessionId = timeMillis / 1000L
        tracker.events().setUserProperty(timeMillis, sessionId, "auto", "_sid")
        tracker.prefs().sessionId.set(sessionId)
        tracker.prefs().sessionStartPending.set(false)
        val bundle = Bundle()
        bundle.putLong("_sid", sessionId)
        // "_aib" is added only when that flag is on and the start came from background.
        if (service.config.isFeatureEnabled(null, FeatureFlags.backgroundSessionMarker) && fromBackground) {
            bundle.putLong("_aib", 1L)
        }
        tracker.events().logEvent("auto", "_s", bundle, timeMillis)
        A3_2.b.get()
        if (service.config.isFeatureEnabled(null, FeatureFlags.sessionReferrer)) {
            val referrer = tracker.prefs().firstReferrer.get()
            if (!TextUtils.isEmpty(referrer)) {
                val referrerBundle = Bundle()
                referrerBundle.putString("_ffr", referrer)
                tracker.events().logEvent("auto", "_ssr", referrerBundle, timeMillis)
            }
        }
    }

    /**
     * Type 2 encodes as "1" followed by one source code per ConsentType in declaration order. A
     * missing entry is written as UNSET's code, so the result always has one more character than
     * there are consent types.
     */
    override fun toString(): String {
        when (type) {
            2 -> {
                val builder = StringBuilder("1")
                for (consentType in ConsentType.values()) {
                    var source = (value as EnumMap<*, *>)[consentType] as ConsentSource?
                    if (source == null) {
                        source = ConsentSource.UNSET
                    }
                    builder.append(source.code)
                }
                return builder.toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * Only a call with an empty or null origin is accepted; it is logged as an "_err" event with
     * the current time. A non-empty origin throws.
     */
    override fun onEvent(origin: String?, name: String?, params: Bundle?) {
        val empty = TextUtils.isEmpty(origin)
        val recorder = value as EventRecorder
        if (!empty) {
            recorder.service as MeasurementService
            throw IllegalStateException("Unexpected call on client side")
        }
        recorder.logEventInternal("auto", "_err", params, true, true, System.currentTimeMillis())
    }

    companion object {
        @JvmStatic
        fun bind(view: View): TaggedHolder {
            val animationView: LottieAnimationView? = com.bumptech.glide.d_2.h(view, 2131362110)
            if (animationView == null) {
                val resourceName = view.resources.getResourceName(2131362110)
                throw NullPointerException("Missing required view with ID: " + resourceName)
            }
            return TaggedHolder(10, view as RelativeLayout)
        }

        // Reads the "1"-prefixed form written by toString(); anything else yields an empty map.
        @JvmStatic
        fun parse(text: String): TaggedHolder {
            val map = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
            // The text needs more characters than there are consent types. Extra trailing
            // characters are ignored.
            if (text.length > ConsentType.values().size && text[0] == '1') {
                val types = ConsentType.values()
                var index = 1
                for (consentType in types) {
                    val next = index + 1
                    val charAt = text[index]
                    val sources = ConsentSource.values()
                    val length = sources.size
                    var i = 0
                    var source: ConsentSource
                    // A character that matches no source code is read as UNSET.
                    while (true) {
                        if (i >= length) {
                            source = ConsentSource.UNSET
                            break
                        }
                        source = sources[i]
                        if (source.code == charAt) {
                            break
                        }
                        i++
                    }
                    map[consentType] = source
                    index = next
                }
                // The map is copied again by the map constructor.
                return TaggedHolder(map)
            }
            return TaggedHolder(2)
        }
    }
}
