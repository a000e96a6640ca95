/*
 * Resolves drawable resource ids, turning every failure into null, and places the result on one
 * side of a TextView. The many differently named functions all forward to getDrawable or
 * setDrawable. shrinkToLimit works apart from the rest: it scales an oversized bitmap drawable
 * down to MAX_SIDE.
 */
package app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Loads drawables and puts them beside a TextView's text. Positions: 1 start, 2 top, 3 end,
 * 4 bottom; any other position (or res -1) removes all compound drawables.
 */
class DrawableUtil {
    companion object {
        /** Largest side a bitmap may have to be drawn (texture limit). */
        private const val MAX_SIDE = 4096

        /**
         * Returns the companion itself, so callers can write instance.getDrawable(...) as well as
         * the direct call.
         */
        val instance get() = this

        fun getDrawable(context: Context?, res: Int): Drawable? {
            // Ids 0 and -1 both count as no resource and return null without a lookup, as does a
            // null context.
            if (context == null || res == -1 || res == 0) return null
            // A missing or unloadable resource makes ContextCompat throw; catching it means
            // callers only ever see null.
            return try { ContextCompat.getDrawable(context, res) } catch (e: Exception) { null }
        }

        fun load(context: Context?, res: Int): Drawable? = getDrawable(context, res)
        fun loadDrawable(context: Context?, res: Int): Drawable? = getDrawable(context, res)
        fun loadIcon(context: Context?, res: Int): Drawable? = getDrawable(context, res)

        fun setDrawable(textView: TextView?, res: Int, position: Int) {
            val tv = textView ?: return
            // Example: position 3 loads the resource and sets it as the end drawable while start,
            // top and bottom are cleared. Position 0 skips the lookup, so all four slots get null.
            val drawable = if (position in 1..4) getDrawable(tv.context, res) else null
            // The relative variant puts slot 1 at the start and slot 3 at the end, so they swap
            // sides in right-to-left layouts; intrinsic bounds keep the drawable at its own size.
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (position == 1) drawable else null,
                if (position == 2) drawable else null,
                if (position == 3) drawable else null,
                if (position == 4) drawable else null
            )
        }

        fun applyDrawable(textView: TextView?, res: Int, position: Int) = setDrawable(textView, res, position)
        fun setTextDrawable(textView: TextView?, res: Int, position: Int) = setDrawable(textView, res, position)
        fun setCompoundDrawable(textView: TextView?, res: Int, position: Int) = setDrawable(textView, res, position)
        fun applyStyle(textView: TextView?, res: Int, position: Int) = setDrawable(textView, res, position)
        fun setTextViewIcon(textView: TextView?, res: Int, position: Int) = setDrawable(textView, res, position)

        /**
         * Scales a bitmap drawable down so that neither side exceeds the drawable limit.
         */
        fun shrinkToLimit(drawable: Drawable, context: Context): Drawable {
            // Only bitmap drawables can be scaled; vector and other drawables are returned as they
            // are.
            val bitmap = (drawable as? BitmapDrawable)?.bitmap ?: return drawable
            val largest = maxOf(bitmap.width, bitmap.height)
            if (largest <= MAX_SIDE) return drawable
            // Example: an 8192 x 2048 bitmap gives a scale of 4096 / 8192 = 0.5 and becomes 4096 x
            // 1024. Both sides use one factor, so the aspect ratio is kept.
            val scale = MAX_SIDE.toFloat() / largest
            // coerceAtLeast(1) keeps a very thin side from truncating to 0, which
            // createScaledBitmap rejects. The last argument turns on filtering for a smoother
            // result.
            val scaled = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1),
                (bitmap.height * scale).toInt().coerceAtLeast(1), true)
            return BitmapDrawable(context.resources, scaled)
        }
    }
}
