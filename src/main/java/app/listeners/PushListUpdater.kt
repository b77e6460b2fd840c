/*
 * Updates the push list screen from an observed value: a null or empty list shows the empty state,
 * and a non-empty list hides it and replaces the adapter's items.
 */
package app.listeners

import app.review.PushListAdapter
import kr.co.zenlator.m.PushListActivity
import viewbinding.PushListBinding

/**
 * PushListActivity에서 ViewModel observer가 발동했을 때 실행되는 코드 템플릿.
 */
class PushListUpdater (binding: PushListBinding, val activity: PushListActivity): kotlin.jvm.internal.Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        activity
            .let {
                // The cast accepts null; a non-null value that is not a List throws
                // ClassCastException here.
                val list = p1 as List<*>?
                if (list != null) {
                    if (list.isEmpty()) {
                        it.updateEmptyState(true)
                    } else {
                        it.updateEmptyState(false)
                        (it.binding.recyclerView.adapter as? PushListAdapter)?.also { adapter ->
                            adapter.items = list as List<kr.co.zenlator.m.data.PushNewMsg.Msg>
                            // The whole list is redrawn; without a PushListAdapter only the empty
                            // state changes.
                            adapter.notifyDataSetChanged()
                        }
                    }
                } else {
                    it.updateEmptyState(true)
                }
            }
    }
}
