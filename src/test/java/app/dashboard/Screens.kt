/*
 * Helpers that let dashboard tests read what a screen shows. rows measures and lays out a
 * RecyclerView so its row views exist, and texts walks a view tree depth first, collecting the
 * strings of visible TextViews and handing nested lists back to rows; said first advances the main
 * looper.
 */
package app.dashboard

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.StandIn
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Small view helpers of the dashboard-screen tests: lay a list out and read the texts a view shows. */
object Screens {

    /** Waits until [list] has rows and lays them out at 360dp width. */
    fun rows(list: RecyclerView, min: Int = 1): List<View> {
        // With min 0, as texts passes it, the condition already holds, so nothing waits for rows.
        StandIn.idleUntil { (list.adapter?.itemCount ?: 0) >= min }
        // The AT_MOST height lets the list grow to fit its rows, up to 20000 px; rows beyond that
        // bound are never laid out and are missing from the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The texts of [list]'s rows, once it has some. */
    fun listed(list: RecyclerView): List<String> = rows(list).flatMap { texts(it) }

    /** The texts shown in [root] half a second on, while a snackbar (3 s) is still up. */
    fun said(root: View): List<String> {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        return texts(root)
    }

    /** Every text shown in [view] and its children, nested lists included. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        // This check must come before the ViewGroup branch: an unlaid list has no children to
        // walk.
        view is RecyclerView -> rows(view, 0).flatMap { texts(it) }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
