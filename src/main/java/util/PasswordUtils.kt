/*
 * Validates input on a registration form and creates random passwords. isValidDate accepts only
 * complete dd.MM.yyyy dates before now. hasCharType counts every non-whitespace character that is
 * neither a letter nor a digit as special, not only those in SPECIAL. generatePassword draws its
 * characters from the fixed sets below using one SecureRandom.
 */
package util

import java.security.SecureRandom
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Checks of the sign-me registration form and the password generator.
 */
object PasswordUtils {
    /**
     * The letter sets leave out I, O and l, and the digits leave out 0 and 1.
     */
    private const val UPPER = "ABCDEFGHJKLMNPQRSTUVWXYZ"
    private const val LOWER = "abcdefghijkmnopqrstuvwxyz"
    private const val DIGITS = "23456789"
    private const val SPECIAL = "!#$%&*+-=?@_"
    private val random = SecureRandom()

    /** A strict "dd.MM.yyyy" date that lies in the past. */
    fun isValidDate(text: String): Boolean {
        val format = SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY)
        // Non-lenient parsing rejects impossible dates, so 31.02.2020 fails instead of rolling
        // over into March.
        format.isLenient = false
        val position = ParsePosition(0)
        val date = format.parse(text.trim(), position) ?: return false
        // The whole trimmed text must be consumed, so 01.02.2020x fails. A date parses to
        // midnight, so today's date counts as already past.
        return position.index == text.trim().length && date.before(Date())
    }

    /** kind: "uppercase", "lowercase", "digit" or "special". */
    fun hasCharType(password: String, kind: String): Boolean = when (kind) {
        "uppercase" -> password.any { it.isUpperCase() }
        "lowercase" -> password.any { it.isLowerCase() }
        "digit" -> password.any { it.isDigit() }
        "special" -> password.any { !it.isLetterOrDigit() && !it.isWhitespace() }
        else -> false
    }

    /** A random password with at least one character of each requested class. */
    fun generatePassword(length: Int, upper: Boolean, lower: Boolean, digits: Boolean, special: Boolean): String {
        val sets = listOfNotNull(UPPER.takeIf { upper }, LOWER.takeIf { lower }, DIGITS.takeIf { digits },
            SPECIAL.takeIf { special })
        if (sets.isEmpty()) return ""
        val all = sets.joinToString("")
        // One character is taken from each chosen set, then the rest come from all of them.
        // Shuffling stops the guaranteed characters from always leading. If length is below the
        // number of sets, the result is longer than length: for example, length 2 with all four
        // sets gives 4 characters.
        val chars = sets.map { it[random.nextInt(it.length)] }.toMutableList()
        while (chars.size < length) chars.add(all[random.nextInt(all.length)])
        chars.shuffle(random)
        return chars.joinToString("")
    }
}
