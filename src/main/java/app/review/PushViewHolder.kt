package app.review

import recycler.RecyclerHolderBase
import androidx.constraintlayout.widget.ConstraintLayout
import kr.co.zenlator.m.PushListActivity
import bindings.MsgBinding

/**
 * binding.root must be a ConstraintLayout, or construction throws.
 */
class PushViewHolder(val binding: MsgBinding, val callback: PushListActivity) :
    RecyclerHolderBase(binding.root as ConstraintLayout)
