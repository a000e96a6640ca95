/*
 * Shows a list of step icons, each with its title as tooltip, and reports taps on enabled steps to
 * a StepListener. The enabled flag lives in the StepItem list, which enableStep changes, while
 * card colors are set separately by applyState on a holder. clickItem looks up a bound holder
 * through the recyclerView given to the constructor and replays a tap on it.
 */
package app.ui2

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.TooltipCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.telvilor.SitemanTicketSystem.R

import app.model.StepItem
import app.ui.UiSupport

class StepsNavigationAdapter(private val items: ArrayList<StepItem>, private val recyclerView: RecyclerView?) :
    RecyclerView.Adapter<StepsNavigationAdapter.StepsViewHolder>() {

    private var listener: StepListener? = null

    class StepsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: MaterialCardView = view.findViewById(R.id.item_ticket_steps_navigation_karte)
        val icon: ImageView = view.findViewById(R.id.item_ticket_steps_navigation_image)
    }

    fun setListener(listener: StepListener?) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: StepsViewHolder, position: Int) {

        holder.icon.setImageResource(items[position].iconRes)
        TooltipCompat.setTooltipText(holder.card, items[position].title)

        holder.card.setOnClickListener { view: View -> this.onItemClick(position, view) }

    }

    // Disabled steps only show a hint instead of notifying the listener
    private fun onItemClick(position: Int, view: View) {

        if (items[position].enabled) {

            listener?.onStepClicked(items[position].title, position)

        } else {
            // Step numbers are one-based for the user, so position 2 is shown as step 3 together
            // with its title.
            val format = view.context?.getString(R.string.step_text_deaktiviert, position + 1, items[position].title)

            UiSupport.helper.showToast(format)

        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepsViewHolder {
        val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_steps_navigation, parent, false)
        return StepsViewHolder(view)
    }

    /**
     * Works only for a row that currently has a bound holder; for an off-screen position or a null
     * recyclerView the lookup yields null and nothing happens. The replayed tap goes through
     * onItemClick, so a disabled step shows its toast.
     */
    fun clickItem(position: Int) {
        (recyclerView?.findViewHolderForAdapterPosition(position) as StepsViewHolder?)?.card?.performClick()

    }

    interface StepListener {
        fun onStepClicked(name: String, position: Int)
    }

    override fun getItemCount(): Int {

        return items.size
    }

    companion object StepStyler {

        /**
         * Every step whose title equals stepName is enabled, not only the first, and a null name
         * matches none. Only the list entries change; the cards' colors still come from
         * applyState.
         */
        fun enableStep(steps: ArrayList<StepItem>, stepName: String?) {

            for (step in steps) {
                if (step.title == stepName) {
                    step.enabled = true
                }
            }
        }

        fun applyState(holder: StepsViewHolder?, enabled: Boolean) {

            // Returning on null lets callers pass a findViewHolderForAdapterPosition result for a
            // row that is not laid out.
            if (holder == null) return
            val context = holder.card.context

            // Enabled steps get the toolbar color, a margin_1_2 stroke and the icon tint color;
            // disabled ones get the primary color, no stroke and a white icon.
            if (enabled) {

                holder.card.setCardBackgroundColor(
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_tool_bar))
                )
                holder.card.setStrokeWidth(UiSupport.helper.getDimensionPixels(R.dimen.margin_1_2))
                ImageViewCompat.setImageTintList(holder.icon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_icon_tint)))

            } else {

                holder.card.setCardBackgroundColor(
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_primary))
                )
                holder.card.setStrokeWidth(0)
                ImageViewCompat.setImageTintList(holder.icon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_white)))

            }

        }

    }

}
