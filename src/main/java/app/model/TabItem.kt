package app.model

import androidx.fragment.app.Fragment

/**
 * One tab of a pager: its page and its title.
 */
class TabItem(val fragment: Fragment, val title: String?)
