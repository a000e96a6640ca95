package app.model

import androidx.annotation.DrawableRes

/**
 * One row of a details list. type ("", "Kopieren", "E-Mail", "Telefon", "Adresse", "Teilen-E-Mail",
 * "Teilen-Telefon") decides what a tap does; style is the row's icon; action runs on tap when set.
 */
class ContactDetail(val type: String, val title: String?, val content: String, @DrawableRes val style: Int,
                    val action: Runnable?)
