/*
 * Shows push messages as RecyclerView rows, one row for each entry in items. onCreateViewHolder
 * inflates the row layout, checks each required child view and packs the found views into a
 * MsgBinding held by a PushViewHolder. onBindViewHolder then fills that binding from the message
 * at the position. items is read again on every count and bind, and a null list counts as empty.
 */
package app.review

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import app.listeners.ReviewItemClickListener
import kr.co.zenlator.m.PushListActivity
import kr.co.zenlator.m.data.PushNewMsg
import bindings.MsgBinding

class PushListAdapter(val activity: PushListActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: List<PushNewMsg.Msg>? = emptyList()
    @Override
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.getContext())
        // attachToRoot is false, so RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        val root: View = inflater.inflate(2131558471, parent, false)
        // id always holds the child currently being checked, so a failed lookup makes the
        // exception name exactly the missing view.
        var id: Int = 2131361945
        // Children are looked up one at a time, and the first null drops out of the nesting to the
        // throw below. This ConstraintLayout and the two Guidelines are only checked for presence
        // and are not kept.
        if ((ViewBindings.findChildViewById(root, 2131361945) as ConstraintLayout?) != null) {
            id = 2131361960
            val textView: TextView? = ViewBindings.findChildViewById(root, 2131361960) as TextView?
            if (textView != null) {
                id = 2131361970
                val textView2: TextView? = ViewBindings.findChildViewById(root, 2131361970) as TextView?
                if (textView2 != null) {
                    id = 2131361995
                    val view3: View? = ViewBindings.findChildViewById(root, 2131361995)
                    if (view3 != null) {
                        id = 2131361996
                        val view4: View? = ViewBindings.findChildViewById(root, 2131361996)
                        if (view4 != null) {
                            id = 2131362061
                            if ((ViewBindings.findChildViewById(root, 2131362061) as Guideline?) != null) {
                                id = 2131362062
                                if ((ViewBindings.findChildViewById(root, 2131362062) as Guideline?) != null) {
                                    id = 2131362149
                                    val imageView: ImageView? =
                                        ViewBindings.findChildViewById(root, 2131362149) as ImageView?
                                    if (imageView != null) {
                                        id = 2131362392
                                        val textView4: TextView? =
                                            ViewBindings.findChildViewById(root, 2131362392) as TextView?
                                        if (textView4 != null) {
                                            // Once every child is found, the root itself is cast
                                            // to ConstraintLayout; a root of another type throws
                                            // ClassCastException here.
                                            val layout = root as ConstraintLayout
                                            val binding = MsgBinding()
                                            binding.root = layout
                                            binding.dateView = textView
                                            binding.messageView = textView2
                                            binding.topDivider = view3
                                            binding.bottomDivider = view4
                                            binding.readMark = imageView
                                            binding.titleView = textView4
                                            return PushViewHolder(binding, activity)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns id into its resource
        // name for the message.
        val res: Resources = root.getResources()
        val sb = StringBuilder("Missing required view with ID: ")
        val name: String = res.getResourceName(id)
        throw NullPointerException(sb.append(name).toString())
    }

    @Override
    override fun getItemCount(): Int {
        if (items == null) return 0
        return items!!.size
    }

    @Override
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        // Holders of any other type are skipped without binding.
        val viewHolder: PushViewHolder? = holder as? PushViewHolder
        val _viewHolder: PushViewHolder = if (viewHolder != null) viewHolder else return
        var msg: PushNewMsg.Msg? = null
        val itemsCopy: List<PushNewMsg.Msg>? = items
        if (itemsCopy != null) {
            // A null list or an out-of-range position leaves msg null, and the row is then left
            // unbound with whatever it showed before.
            val lastIndex: Int = itemsCopy.lastIndex
            if (pos >= 0 && pos <= lastIndex) {
                msg = itemsCopy.get(pos)
            }
        }
        // isLast calls itemCount, which reads items again; with 3 items, pos 2 gives 3 == 3. It
        // decides the dividers: the last row shows only the bottom divider, and every other row
        // shows only the top one.
        val isLast = itemCount == pos + 1
        if (msg != null) {
            val binding: MsgBinding = _viewHolder.binding

            // Parse date from format YYYYMMDD to YYYY.MM.DD
            val dateStr = msg.regDate
            // Only the first 8 characters are used, so abcdefghij becomes abcd.ef.gh; a null
            // string or one under 8 characters shows an empty date.
            val formattedDate = if (dateStr != null && dateStr.length >= 8) {
                val year = dateStr.substring(0, 4)
                val month = dateStr.substring(4, 6)
                val day = dateStr.substring(6, 8)
                "$year.$month.$day"
            } else {
                ""
            }

            (binding.dateView as TextView).setText(formattedDate)
            (binding.titleView as TextView).setText(msg.pushTitle)
            (binding.messageView as TextView).setText(msg.pushMsg)

            // Show red dot unless readYn is Y
            val readYn = msg.readYn
            // A null or blank value counts as unread. The match ignores case, so y also hides the
            // mark, while any other value, such as N, shows it.
            val isRead =
                if (readYn != null && !readYn.isBlank()) readYn.equals("Y", ignoreCase = true) else false
            (binding.readMark as ImageView).setVisibility(if (isRead) View.GONE else View.VISIBLE)

            (binding.topDivider as View).setVisibility(if (isLast) View.GONE else View.VISIBLE)
            (binding.bottomDivider as View).setVisibility(if (isLast) View.VISIBLE else View.GONE)
            // A new listener is set on every bind, so a recycled row never keeps the click target
            // of the message it showed earlier.
            val listener =
                ReviewItemClickListener(msg, _viewHolder, binding, 2)
            _viewHolder.itemView.setOnClickListener(listener)
        }
    }
}
