package app.ui2

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.model.TutorialItem
import app.ui.GlideLoader
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import java.util.ArrayList

/**
 * Adapter for displaying tutorial entries in the tutorial activity. Each
 * tutorial includes a headline, descriptive text, optional image and optional
 * animation. When no media is provided the corresponding view is hidden.
 */
class TutorialAdapter(private val items: ArrayList<TutorialItem>) : RecyclerView.Adapter<TutorialAdapter.TutorialViewHolder>() {

    override fun onBindViewHolder(holder: TutorialViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.title.text = items[position].title
        // Underline the tutorial title.
        holder.title.paintFlags = holder.title.paintFlags or android.graphics.Paint.UNDERLINE_TEXT_FLAG
        holder.text.text = items[position].text

        // Load the image asynchronously if one is provided; otherwise hide the view.
        if (items[position].imageUrl != null) {
            // The view is shown here; the image is handed to a custom target that only sets the
            // drawable.
            holder.image.visibility = View.VISIBLE
            GlideLoader.with(holder.image.context)
                .load(items[position].imageUrl)
                .into(holder.imageTarget ?: TutorialImageTarget(holder).also { holder.imageTarget = it })
        } else {
            // Without an image the view is hidden; the branch above shows it again.
            holder.image.visibility = View.GONE
        }

        // A null, empty or whitespace-only URL hides the animation instead of loading it.
        if (items[position].animationUrl != null && items[position].animationUrl?.trim()?.isNotEmpty() == true) {
            try {
                holder.animation.visibility = View.VISIBLE
                holder.animation.setAnimationFromUrl(items[position].animationUrl)
                val speed = items[position].animationSpeed
                if (speed != null) {
                    // Speed is applied only when given, otherwise the view's current speed stays.
                    holder.animation.speed = speed.toFloat()
                }
            } catch (e: Exception) {
                // If the URL or speed throws, only the animation is hidden; the title, text and
                // image are already bound.
                holder.animation.visibility = View.GONE
            }
        } else {
            holder.animation.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TutorialViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tutorial_activity, parent, false)
        return TutorialViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    class TutorialViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: MaterialTextView = view.findViewById(R.id.tutorial_item_titel)
        val text: MaterialTextView = view.findViewById(R.id.tutorial_item_text)
        val image: ImageView = view.findViewById(R.id.tutorial_item_bild)
        val animation: LottieAnimationView = view.findViewById(R.id.tutorial_item_bild_animation)
        // one target per row, so a new load cancels the one still running for the row's last item
        var imageTarget: TutorialImageTarget? = null
    }
}
