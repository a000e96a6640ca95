package app.model

import androidx.annotation.DrawableRes

/**
 * One entry of the step navigation; enabled changes as the steps are reached.
 */
class StepItem(val title: String, @DrawableRes val iconRes: Int, var enabled: Boolean)
