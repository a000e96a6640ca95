/*
 * Provides helpers that tests use to act on screens under Robolectric. They find a RecyclerView
 * row by its visible text, read or tap entries of the last popup menu, press a dialog's positive
 * button, and turn the last started intent into a running activity.
 */
package app

import android.app.Activity
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuAdapter
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Steps a user takes on the screens: rows found by their text, popup-menu entries, dialog buttons, started screens. */
object Screens {

    /** The row of [list] that shows [text], after laying the list out 720 px wide so it binds its rows. */
    fun row(list: RecyclerView, text: String): View {
        layOut(list)
        // Only rows that are laid out as children are searched. If no row shows text, first throws
        // NoSuchElementException.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }
    }

    /** Lays [view] out 720 px wide and as tall as it needs, as a screen's scrolling would show it all. */
    fun layOut(view: View) {
        // AT_MOST 8000 lets a list bind more rows than a phone screen would show. Rows beyond 8000
        // px still stay unbound.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 720, view.measuredHeight)
    }

    /**
     * Collects text depth-first from every TextView under the view, so button and edit-text texts
     * count as well.
     */
    fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else listOfNotNull((view as? TextView)?.text?.toString())

    /** The menu of the popup the app showed last. */
    fun popupMenu(activity: Activity): Menu =
        ((shadowOf(activity.application).latestPopupWindow.contentView as ListView).adapter as MenuAdapter).adapterMenu

    /** Taps the entry [id] of the popup menu the app showed last. */
    fun pick(activity: Activity, id: Int) = popupMenu(activity).performIdentifierAction(id, 0)

    /** Taps the positive button of the dialog shown last. */
    fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()

    /** The screen [from] started last, created and shown. */
    inline fun <reified T : Activity> started(from: Activity): T =
        Robolectric.buildActivity(T::class.java, shadowOf(from).nextStartedActivity).setup().get()
}
