package app.ui

import android.content.Context
import android.util.TypedValue

/** Theme colours, read the way Material's MaterialColors.getColor reads them. */
object ColorUtils {
    /** The colour the context's theme gives [attr], or [defaultValue] when the theme has none. */
    fun getColor(context: Context, attr: Int, defaultValue: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return defaultValue
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }
}
