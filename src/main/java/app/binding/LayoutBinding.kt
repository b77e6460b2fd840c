package app.binding

import android.view.View

/**
 * The intro screen's view binding (kind 4: layout activity_intro, 2131558428). The intro looks up
 * no child views, so it holds the root only.
 */
class LayoutBinding(val kind: Int, val root: View)
