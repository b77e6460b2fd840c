/*
 * Shows the push message list: onCreate sets up the binding, SettingViewModel, the back button, a
 * loading overlay and a RecyclerView with PushListAdapter, then asks TMS NewMsg for messages, with
 * a TaskDispatcher holding the view model as the callback. The pushMessages LiveData feeds
 * PushListUpdater through SwitchingObserverWrapper, and updateEmptyState hides the loader and
 * switches between the list and the empty view.
 */
package kr.co.zenlator.m

import app.ui.listeners.ClickHandler
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.backend.TaskDispatcher
import com.tms.sdk.api.request.NewMsg
import app.listeners.BaseActivity
import app.listeners.PushListUpdater
import app.listeners.SwitchingObserverWrapper
import app.review.PushListAdapter
import app.review.SettingViewModel
import viewbinding.PushListBinding

class PushListActivity : BaseActivity() {

    lateinit var binding: PushListBinding
    lateinit var viewModel: SettingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a restore redirect nothing is inflated or requested.
        if (redirectToIntroIfRestored(savedInstanceState)){
            return
        }

        binding = PushListBinding.inflate(layoutInflater)
        viewModel = ViewModelProvider(this).get(
            SettingViewModel::class.java)

        setContentView(binding.root)
        val root = binding.root
        setupSystemBars(root)

        // The overlay is registered with the base class first so setLoadingVisible(true) can show
        // it until updateEmptyState hides it.
        setLoading(binding.loadingView.loadingLayout)

        binding.navBar.titleTv.text = "알림목록"
        binding.navBar.navLeftBack.setOnClickListener(ClickHandler(4, this))
        setLoadingVisible(true)

        val layoutManager = LinearLayoutManager(this)
        binding.pushList.layoutManager = layoutManager
        binding.pushList.adapter = PushListAdapter(this)

        viewModel.pushMessages.observe(this, SwitchingObserverWrapper(PushListUpdater(binding, this), 0))

        // Load the push message list from the TMS server
        NewMsg(App.instance.applicationContext)
            .request("P", "-1", "-1", "1", "50", TaskDispatcher(27, viewModel))
    }

    /**
     * Delegates to the companion function with this activity.
     */
    fun updateEmptyState(isEmpty: Boolean) = updateEmptyState(this, isEmpty)

    companion object {
        const val DEFAULT_FLAG: Int = 0
        // The list and the empty view always get opposite visibility: isEmpty true hides the list
        // and shows the empty view, and the loader is hidden in both cases.
        fun updateEmptyState(activityInstance: PushListActivity, isEmpty: Boolean) {
            val activityBinding = activityInstance.binding
            activityInstance.setLoadingVisible(false)
            activityBinding.pushList.visibility = when {
                !isEmpty -> View.VISIBLE
                else -> View.GONE
            }
            activityBinding.emptyView.root.visibility = when {
                isEmpty -> View.VISIBLE
                else -> View.GONE
            }
        }
    }
}
