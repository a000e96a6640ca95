/*
 * Feeds a ViewPager2 from a list of TabItem entries. The page count is the list size, and each
 * page returns the fragment already stored in its TabItem.
 */
package app.ui2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import java.util.ArrayList

import app.model.TabItem

class TicketPagerAdapter(
    fm: FragmentManager,
    lifecycle: Lifecycle,
    list: ArrayList<TabItem>
) : FragmentStateAdapter(fm, lifecycle) {
    private var fragmentItems: ArrayList<TabItem>

    init {
        fragmentItems = list
    }

    override fun createFragment(position: Int): Fragment {
        return fragmentItems[position].fragment
    }

    override fun getItemCount(): Int {
        return fragmentItems.size
    }
}
