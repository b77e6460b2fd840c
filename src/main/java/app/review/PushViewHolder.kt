/*
 * A row holder that keeps a MsgBinding and the activity; its item view is the binding's root, cast
 * to ConstraintLayout.
 */
package app.review

import androidx.recyclerview.widget.RecyclerView
import androidx.constraintlayout.widget.ConstraintLayout
import kr.co.zenlator.m.PushListActivity
import bindings.MsgBinding

class PushViewHolder(val binding: MsgBinding, val callback: PushListActivity) :
    RecyclerView.ViewHolder(binding.root as ConstraintLayout) {
    val context get() = itemView.context
}
