/*
 * Glide target that puts each loaded drawable into the holder's image view. When a load is
 * cleared, it does nothing, so the last drawable stays shown.
 */
package app.ui2

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import app.ui2.TutorialAdapter.TutorialViewHolder

class TutorialImageTarget(private val holder: TutorialViewHolder) : CustomTarget<Drawable>() {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        holder.image.setImageDrawable(resource)
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}
