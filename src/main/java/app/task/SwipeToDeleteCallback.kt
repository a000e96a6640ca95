/*
 * ItemTouchHelper callback for a RecyclerView: drags are disabled, swipes in either direction are
 * reported per row, and while a row moves, the strip it exposes is painted red. Attach it with
 * ItemTouchHelper.attachToRecyclerView.
 */
package app.task

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe left or right removes a list entry: a red background is drawn under the moving row and
 * the listener is told which row was swiped.
 */
class SwipeToDeleteCallback(context: Context, private val listener: OnSwipeListener) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    private val background = ColorDrawable(Color.parseColor("#D32F2F"))

    interface OnSwipeListener {
        fun onItemSwiped(viewHolder: RecyclerView.ViewHolder)
    }

    /**
     * Returning false refuses every move; the drag flags are 0 anyway.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Direction is ignored; the listener must update the adapter, or the swiped row stays
        // blank.
        listener.onItemSwiped(viewHolder)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val item = viewHolder.itemView
        when {
            // Right swipe: red fills from the left edge for dX pixels, e.g. left 0 and dX 120.7
            // give a strip from 0 to 120.
            dX > 0 -> background.setBounds(item.left, item.top, item.left + dX.toInt(), item.bottom)
            dX < 0 -> background.setBounds(item.right + dX.toInt(), item.top, item.right, item.bottom)
            else -> background.setBounds(0, 0, 0, 0)
        }
        // Drawn before the child views, so the row, which super shifts by dX, covers the red.
        background.draw(c)
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
