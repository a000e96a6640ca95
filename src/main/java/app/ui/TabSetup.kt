/*
 * Attaches a TabLayoutMediator so the tab strip follows the pager. Each tab is labelled with the
 * title of the item at its position, so items needs an entry for every page.
 */
package app.ui

import app.model.TabItem
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import androidx.viewpager2.widget.ViewPager2

/**
 * Joins a TabLayout to its ViewPager2, the tab texts taken from the items' titles.
 */
class TabSetup {
    fun setupTabs(tabLayout: TabLayout?, viewPager: ViewPager2?, items: List<TabItem>) {
        // If either view is missing, nothing is attached.
        if (tabLayout == null || viewPager == null) return
        TabLayoutMediator(tabLayout, viewPager) { tab, position -> tab.text = items[position].title }.attach()
    }

    fun attach(tabLayout: TabLayout?, viewPager: ViewPager2?, items: List<TabItem>) =
        setupTabs(tabLayout, viewPager, items)
}
