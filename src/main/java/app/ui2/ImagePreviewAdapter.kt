/*
 * Shows image thumbnails as list rows and reports a tapped image to a listener. Binding resets the
 * row, then loads the item's thumbnailUrl through GlideLoader into a per-holder
 * ImagePreviewTarget. Only when that thumbnail arrives does the row show it and become tappable. A
 * tap then loads the item's full url, shrinks it with DrawableUtil.shrinkToLimit and passes it
 * with the item's date and position to the ImageSelectListener set through setListener.
 */
package app.ui2

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.telvilor.SitemanTicketSystem.R

import app.model.ImageItem
import app.ui.DrawableUtil
import app.ui.GlideLoader
import app.ui.UiSupport

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class ImagePreviewAdapter(private val items: ArrayList<ImageItem>) : RecyclerView.Adapter<ImagePreviewAdapter.ImagePreviewViewHolder>() {

    /**
     * Optional; when it is null, taps still load the full image but nobody receives it.
     */
    private var listener: ImageSelectListener? = null

    class ImagePreviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val root: View = view

        val image: ImageView = root.findViewById(R.id.item_image_preview)

        val progressBar: ProgressBar = root.findViewById(R.id.item_image_preview_progress_bar)

        /**
         * Kept on the holder and reused for every bind, so Glide clears the earlier request on
         * this target when a new one starts, and a recycled row does not later receive a stale
         * thumbnail.
         */
        var thumbnailTarget: CustomTarget<Drawable>? = null

    }

    fun getListener(): ImageSelectListener? {

        return listener

    }

    fun setListener(listener: ImageSelectListener?) {

        this.listener = listener

    }

    // A single item gets wide margins on both sides; otherwise only the list edges get the wide margin
    private fun applyMargins(position: Int, root: View, imageCount: Int) {

        val lp = root.getLayoutParams() as RecyclerView.LayoutParams

        // For example, with three images position 0 gets margin_16 start and margin_8 end,
        // position 1 gets margin_8 on both sides, and position 2 gets margin_8 start and margin_16
        // end.
        when {
            imageCount == 1 -> {
                lp.setMarginStart(UiSupport.helper.getDimensionPixels(R.dimen.margin_16))
                lp.setMarginEnd(UiSupport.helper.getDimensionPixels(R.dimen.margin_16))
            }

            position == 0 -> {
                lp.setMarginStart(UiSupport.helper.getDimensionPixels(R.dimen.margin_16))
                lp.setMarginEnd(UiSupport.helper.getDimensionPixels(R.dimen.margin_8))
            }

            position == imageCount - 1 -> {
                lp.setMarginStart(UiSupport.helper.getDimensionPixels(R.dimen.margin_8))
                lp.setMarginEnd(UiSupport.helper.getDimensionPixels(R.dimen.margin_16))
            }

            else -> {
                lp.setMarginStart(UiSupport.helper.getDimensionPixels(R.dimen.margin_8))
                lp.setMarginEnd(UiSupport.helper.getDimensionPixels(R.dimen.margin_8))
            }

        }
        // Setting the params back on the view is what makes the changed margins take effect in the
        // next layout.
        root.setLayoutParams(lp)

    }

    override fun onBindViewHolder(holder: ImagePreviewViewHolder, position: Int) {

        // Uses adapterPosition, the holder's current position in the data, for both the margins
        // and the item lookup below.
        applyMargins(holder.adapterPosition, holder.root, getItemCount())

        // Clearing the image and click listener and showing the progress bar first means a
        // recycled row shows no old picture and ignores taps until its own thumbnail is ready.
        holder.image.setImageDrawable(null)
        holder.root.setOnClickListener(null)
        holder.progressBar.setVisibility(View.VISIBLE)

        val target = holder.thumbnailTarget ?: ImagePreviewTarget(holder, this).also { holder.thumbnailTarget = it }

        GlideLoader.with(holder.image.context)
            .load(items[holder.adapterPosition].thumbnailUrl)
            .into(target)

    }

    private class ImagePreviewTarget(private val holder: ImagePreviewViewHolder, private val adapter: ImagePreviewAdapter) : CustomTarget<Drawable>() {

        /**
         * On failure only the progress bar is hidden; no click listener is set, so a row whose
         * thumbnail failed stays untappable until it is bound again.
         */
        override fun onLoadFailed(placeholder: Drawable?) {
            super.onLoadFailed(placeholder)
            holder.progressBar.setVisibility(View.GONE)
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {

            val shrinkDrawable = DrawableUtil.shrinkToLimit(resource, holder.root.context)
            holder.image.setImageDrawable(shrinkDrawable)
            // The click listener is attached only here, which ties tapping to a loaded thumbnail.
            holder.root.setOnClickListener { v -> onHolderClick(holder, adapter, v) }
            holder.progressBar.setVisibility(View.GONE)

        }

        override fun onLoadCleared(placeholder: Drawable?) {}

        companion object {

            // Loads the full image and hands it to the listener; the item stays disabled while loading
            private fun onHolderClick(holder: ImagePreviewViewHolder, adapter: ImagePreviewAdapter, view: View) {
                val position = holder.adapterPosition
                // adapterPosition is NO_POSITION when the row's item is no longer in the adapter's
                // data, for example after a removal still waiting for layout; such taps are
                // ignored.
                if (position == RecyclerView.NO_POSITION) return
                val item = adapter.items[position]
                holder.root.setEnabled(false)

                GlideLoader.with(holder.image.context)
                    .load(item.url)
                    .into(object : CustomTarget<Drawable>() {
                        override fun onLoadFailed(placeholder: Drawable?) {
                            super.onLoadFailed(placeholder)
                            // Re-enabling on failure lets the user tap again to retry the
                            // full-size load.
                            holder.root.setEnabled(true)
                        }

                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            val shrinkDrawable = DrawableUtil.shrinkToLimit(resource, holder.root.context)
                            // A missing date is passed as an empty string; the position is read
                            // when the tap happened, not when loading ends.
                            adapter.getListener()?.onImageSelected(shrinkDrawable, item.date ?: "", position)
                            holder.root.setEnabled(true)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })

            }

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImagePreviewViewHolder {
        val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_image_preview, parent, false)
        return ImagePreviewViewHolder(view)

    }

    override fun getItemCount(): Int {

        return items.size
    }

    interface ImageSelectListener {
        fun onImageSelected(shrinkedDrawable: Drawable?, date: String, position: Int)
    }

}
