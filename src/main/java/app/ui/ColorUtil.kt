/*
 * Chooses a readable text color for a background color and converts color strings to ints, falling
 * back to white from the app resources when a color is missing or unparsable.
 */
package app.ui

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.telvilor.SitemanTicketSystem.R

class ColorUtil {

    companion object {

        /**
         * calculateLuminance yields 0 for black and 1 for white, so black gets white text and
         * white gets the default text color.
         */
        private fun isDarkColor(color: Int): Boolean {
            return androidx.core.graphics.ColorUtils.calculateLuminance(color) < 0.5
        }

        fun getContrastTextColor(color: Int?, context: Context): Int {
            return if ((color == null) || isDarkColor(color)) {
                ContextCompat.getColor(context, R.color.color_white)
            } else {
                ContextCompat.getColor(
                    context,
                    R.color.color_text_appearance_default
                )
            }
        }

        /**
         * A string that Color.parseColor rejects, such as "abc", throws and yields white.
         */
        fun parseHexColor(hexcolor: String, context: Context): Int {
            var color: Int
            try {
                color = Color.parseColor(hexcolor)
            } catch (ex: Exception) {
                color = ContextCompat.getColor(context, R.color.color_white)
            }

            return color
        }

    }

}
