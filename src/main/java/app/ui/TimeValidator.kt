/*
 * Validates typed time or date text by parsing it strictly with SimpleDateFormat.
 */
package app.ui

import java.text.ParseException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Checks typed times and dates against a pattern.
 */
class TimeValidator {
    companion object {
        /**
         * True when the whole text parses strictly with the pattern (e.g. "HH:mm").
         */
        fun matchesFormat(text: String, pattern: String): Boolean {
            val format = SimpleDateFormat(pattern, Locale.GERMANY)
            // Strict parsing rejects out-of-range fields, e.g. "25:70" with "HH:mm".
            format.isLenient = false
            val position = ParsePosition(0)
            return try {
                // The end-index check rejects trailing text: "12:30x" parses "12:30" up to index
                // 5, which is not the length 6, so the result is false.
                format.parse(text, position) != null && position.index == text.length
            } catch (e: ParseException) {
                false
            }
        }
    }
}
