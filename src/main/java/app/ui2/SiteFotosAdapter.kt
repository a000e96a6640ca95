/*
 * Shows site photos as fixed-width cards and loads each thumbnail with Glide into a target kept on
 * the holder, hiding the row's progress bar when the load ends either way. Tapping a loaded photo
 * stores the adapter's list with ImageActivity and starts it at the tapped index. This is the same
 * hand-off OnlineFotosAdapter uses, except that the ImageItem list is passed directly.
 */
package app.ui2

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.ImageActivity
import app.model.ActivityLauncher
import app.model.FotoSelection
import app.model.ImageItem
import app.ui.GlideLoader
import app.ui.UiSupport

class SiteFotosAdapter(private var items: ArrayList<ImageItem>) :
    RecyclerView.Adapter<SiteFotosAdapter.SiteFotoHolder>() {

    class SiteFotoHolder(val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        val progressBar: ProgressBar
        val image: ImageView
        // one target per row, so a new load cancels the one still running for the row's last photo
        var thumbnailTarget: CustomTarget<Drawable>? = null

        init {
            progressBar = itemView.findViewById(R.id.item_fotos_progress_bar)
            image = itemView.findViewById(R.id.item_fotos_image)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SiteFotoHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_view_site_fotos, parent, false)
        // Each card is the screen width minus margin_64. For example, a 1080 px screen with
        // margin_64 resolving to 168 px gives 912 px.
        view.layoutParams.width = UiSupport.helper.getScreenWidth() -
                    UiSupport.helper.getDimensionPixels(R.dimen.margin_64)
        return SiteFotoHolder(view)
    }

    override fun onBindViewHolder(holder: SiteFotoHolder, position: Int) {
        UiSupport.helper.setItemWidthMargins(holder.bindingAdapterPosition, holder.rootView, itemCount)

        var imageUrl: Any? = null
        // The catch turns an out-of-range binding position, such as NO_POSITION (-1), into a null
        // URL.
        try {
            imageUrl = items[holder.bindingAdapterPosition].thumbnailUrl
        } catch (_: Exception) { }

        // A null URL ends the bind before any load, leaving the progress bar and the image as they
        // were.
        if (imageUrl == null) return

        GlideLoader.with(holder.image.context)
            .load(imageUrl)
            .into(holder.thumbnailTarget ?: object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    holder.image.setImageDrawable(resource)
                    // The click listener is set only once a thumbnail has loaded, and a failed
                    // load sets none here.
                    holder.rootView.setOnClickListener {
                        holder.rootView.setEnabled(false)

                        var dateString = ""
                        // The date is read at click time, and any exception or a null date gives
                        // "". The index passed is the row's position at that moment.
                        try {
                            dateString = items[holder.bindingAdapterPosition].date ?: ""
                        } catch (_: Exception) { }

                        val selection = FotoSelection(dateString, holder.bindingAdapterPosition)

                        // The adapter's own list goes to ImageActivity, so the selection index
                        // points into the same order the rows show.
                        ImageActivity.storeImages(items)
                        ActivityLauncher().startImageActivity(holder.image.context, selection)
                        holder.rootView.setEnabled(true)
                    }
                    holder.progressBar.setVisibility(View.GONE)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    // A failed load only hides the progress bar, and no error image is shown.
                    holder.progressBar.setVisibility(View.GONE)
                }

                // Clearing leaves the current drawable in place.
                override fun onLoadCleared(placeholder: Drawable?) {}
            }.also { holder.thumbnailTarget = it })
    }

    override fun getItemCount(): Int = items.size
}
