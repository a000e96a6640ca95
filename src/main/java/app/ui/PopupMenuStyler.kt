/*
 * Styles an androidx PopupMenu with the app's colors. createPopupThemeContext wraps a context in
 * the popup style. tintMenuIcons recolors each item's icon and title and then shows the menu.
 * Showing the menu is the last step of tintMenuIcons, so all items must already be in the menu
 * when it is called.
 */
package app.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import com.telvilor.SitemanTicketSystem.R

class PopupMenuStyler private constructor() {
    companion object PopupMenuStylerCompanion {
        /**
         * Returns a wrapper of the given context that carries R.style.PopUpTheme; views built with
         * it resolve attributes from that style.
         */
        fun createPopupThemeContext(context: Context): ContextThemeWrapper {
            return ContextThemeWrapper(context, R.style.PopUpTheme)
        }

        fun tintMenuIcons(popupMenu: PopupMenu, context: Context) {
            val entries = popupMenu.menu
            var index = 0
            while (index < entries.size()) {
                val menuItem = entries.getItem(index)
                // mutate() gives this item its own drawable state, so the color filter does not
                // carry over to other users of the same icon resource. Items with no icon skip
                // tinting.
                val icon = menuItem.icon?.mutate()
                if (icon != null) {
                    icon.colorFilter = PorterDuffColorFilter(
                        ContextCompat.getColor(context, R.color.color_icon_tint),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
                // The span runs from 0 to the full title length, so every character is drawn in
                // color_text.
                val title = SpannableString(menuItem.title)
                title.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_text)),
                    0,
                    title.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                menuItem.title = title
                index++
            }
            popupMenu.show()
        }
    }
}
