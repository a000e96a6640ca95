/*
 * Pages through the alarms in the companion's alarms list, with one AlarmDetailFragment per alarm,
 * starting at selectedIndex. Callers must fill alarms and set selectedIndex before launch, because
 * setupViews indexes the list at once; an empty list or an out-of-range index throws there. The
 * subtitle shows the current alarm's perceived severity and is refreshed from the page-change
 * callback as the user swipes.
 */
package com.telvilor.sitemanTicketSystem

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import app.alarms.AlarmDetailFragment
import app.model.Alarm
import app.model.TabItem
import app.ui.UiSupport
import app.ui2.TicketPagerAdapter
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

@Suppress("DEPRECATION")
class AlarmActivity : AppCompatActivity() {

    private var viewPager: ViewPager2? = null
    private var subTitle: MaterialTextView? = null
    companion object {
        /**
         * Shared static state that outlives the activity; it is read only during setupViews.
         */
        var selectedIndex = 0
        var alarms = ArrayList<Alarm>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_alarm)
        setupViews()
    }

    private fun setupViews() {
        subTitle = findViewById<MaterialTextView>(R.id.alarme_sub_title)
        subTitle?.let {
            // Sets the subtitle for the starting alarm before the pager exists; after that, the
            // callback below keeps it in step.
            it.text = getString(R.string.alarm_schweregrad_content, alarms[selectedIndex].getPerceivedSeverity())
        }
        val backArrow = findViewById<ImageView>(R.id.alarme_back_arrow)
        backArrow?.setOnClickListener { view ->
            onBackPressed()
        }
        val tabItems = ArrayList<TabItem>()
        alarms.forEach {
            val fragment = AlarmDetailFragment().apply {
                setAlarm(it)
            }
            // Empty titles, since this screen has no tab layout to show them.
            tabItems.add(TabItem(fragment, ""))
        }
        viewPager = findViewById(R.id.alarm_container_viewpager)
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                subTitle?.let {
                    it.text = getString(R.string.alarm_schweregrad_content, alarms[position].getPerceivedSeverity())
                }
            }
        })
        val activity = UiSupport.helper.getActivityFromContext(this)
        activity?.let {
            val adapter = TicketPagerAdapter(it.supportFragmentManager, it.lifecycle, tabItems)
            viewPager?.adapter = adapter
            // ViewPager2 rejects a limit below 1 other than -1 (its default), so an empty list
            // maps to -1. With three alarms the limit is 3, which keeps every page alive.
            viewPager?.offscreenPageLimit = if (tabItems.size < 1) -1 else tabItems.size
            // The pager saves no state of its own, so its position always comes from
            // selectedIndex.
            viewPager?.setSaveEnabled(false)
        }
        // Passing false jumps straight to the chosen alarm without a scroll animation.
        viewPager?.setCurrentItem(selectedIndex, false)
    }

}
