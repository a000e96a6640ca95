package app.model

import androidx.annotation.DrawableRes

/**
 * One tile of the dashboard; the subtitle is updated when counts arrive.
 */
class DashboardItem(val title: String?, var subtitle: String?, @DrawableRes val iconRes: Int, val id: Int = 0)
