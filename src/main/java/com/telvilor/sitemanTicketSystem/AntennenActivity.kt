/*
 * Pages through the antennas in the companion's antennas list, with one NetworkElementFragment per
 * antenna, starting at selectedIndex. Callers must fill antennas and set selectedIndex before
 * launch, because setupViews indexes the list immediately. The subtitle shows the current
 * antenna's owner and is hidden when that owner is null or blank. The same show-or-hide logic runs
 * again in the page-change callback on every swipe.
 */
package com.telvilor.sitemanTicketSystem

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import app.model.Antenna
import app.model.TabItem
import app.seldetia.NetworkElementFragment
import app.ui.UiSupport
import app.ui2.TicketPagerAdapter
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

@Suppress("DEPRECATION")
class AntennenActivity : AppCompatActivity() {

    private var viewPager: ViewPager2? = null
    private var subTitle: MaterialTextView? = null
    companion object {
        /**
         * Shared static state that outlives the activity; it is read only during setupViews.
         */
        var selectedIndex = 0
        var antennas = ArrayList<Antenna>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_antennen)
        setupViews()
    }

    private fun setupViews() {
        subTitle = findViewById(R.id.antennen_sub_title)
        // A null owner becomes an empty string, which the blank check below hides.
        val text = antennas[selectedIndex].owner ?: ""
        subTitle?.text = text
        if(UiSupport.helper.isBlank(text)){
            subTitle?.visibility = View.GONE
        } else {
            subTitle?.visibility = View.VISIBLE
        }
        val backArrow = findViewById<ImageView>(R.id.antennen_back_arrow)
        backArrow?.setOnClickListener { view ->
            onBackPressed()
        }
        val tabItems = ArrayList<TabItem>()
        antennas.forEach {
            val fragment = NetworkElementFragment().apply {
                setAntenna(it)
            }
            tabItems.add(TabItem(fragment, ""))
        }
        viewPager = findViewById(R.id.antennen_container_viewpager)
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Repeats the initial subtitle logic for the newly selected antenna.
                val text = antennas[position].owner ?: ""
                subTitle?.text = text
                if(UiSupport.helper.isBlank(text)){
                    subTitle?.visibility = View.GONE
                } else {
                    subTitle?.visibility = View.VISIBLE
                }
            }
        })
        val activity = UiSupport.helper.getActivityFromContext(this)
        activity?.let {
            val adapter = TicketPagerAdapter(it.supportFragmentManager, it.lifecycle, tabItems)
            viewPager?.adapter = adapter
            // An empty list maps to -1, the ViewPager2 default, because 0 is rejected. Otherwise
            // every page stays alive.
            viewPager?.offscreenPageLimit = if (tabItems.size < 1) -1 else tabItems.size
            // The pager saves no state of its own, so the position always comes from
            // selectedIndex.
            viewPager?.setSaveEnabled(false)
        }
        // Jumps straight to the chosen antenna without a scroll animation.
        viewPager?.setCurrentItem(selectedIndex, false)
    }

}
