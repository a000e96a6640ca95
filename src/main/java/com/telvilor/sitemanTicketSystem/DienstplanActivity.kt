/*
 * Shows a shift plan tab and an absence tab in a ViewPager2 with a TabLayout. onCreate sets the
 * layout, then initViews finds every view before it calls setupPager. This order lets the absence
 * fragment receive the coordinator layout and lets the pager and tabs exist when they are wired.
 */
package com.telvilor.sitemanTicketSystem

import app.absence.AbsenceFragment
import absence.ShiftPlanFragment
import app.ui2.TicketPagerAdapter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.telvilor.SitemanTicketSystem.R
import app.model.TabItem
import app.ui.TabSetup

class DienstplanActivity : AppCompatActivity() {
    private var backArrow: ImageView? = null
    private var coordinatorLayout: CoordinatorLayout? = null
    private var viewPager: ViewPager2? = null
    private var tabLayout: TabLayout? = null

    private fun setupPager() {
        // Insertion order sets tab order: shift plan first, absence second.
        val fragments = ArrayList<TabItem>()

        val shiftPlanFragment = ShiftPlanFragment()
        val shiftPlanTitle = getString(R.string.dienstplan_schichtplan)
        fragments.add(TabItem(shiftPlanFragment, shiftPlanTitle))
        val absenceFragment = AbsenceFragment()
        // Relies on initViews having found the coordinator layout before setupPager runs.
        absenceFragment.coordinatorLayout = coordinatorLayout
        val absenceTitle = getString(R.string.dienstplan_abwesenheit)
        fragments.add(TabItem(absenceFragment, absenceTitle))

        // The adapter is bound to this activity's fragment manager and lifecycle.
        val pagerAdapter = TicketPagerAdapter(supportFragmentManager, lifecycle, fragments)
        viewPager?.adapter = pagerAdapter

        // The tabs are built from the same list as the pages, so each title matches its page.
        TabSetup().setupTabs(tabLayout, viewPager, fragments)
    }

    private fun initViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout)
        tabLayout = findViewById(R.id.fragment_root_tab_layout)
        viewPager = findViewById(R.id.fragment_root_view_pager)
        backArrow = findViewById(R.id.dienstplan_activity_back_arrow)
        backArrow?.setOnClickListener { onBackArrowClickedAccessor(it) }
        setupPager()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_dienstplan)
        initViews()
    }

    private fun onBackArrowClickedAccessor(view: View) {
        // Uses the default back handling, with no discard prompt.
        onBackPressed()
    }
}
