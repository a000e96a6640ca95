/*
 * Pages horizontally through the network elements in the companion list, opening on selectedIndex.
 * setupViews builds one NetworkElementItem fragment per element and hands them to a ViewPager2
 * through TicketPagerAdapter. It keeps the subtitle in step with the current element's number on
 * each page change and hides the subtitle when the number is blank. Callers must fill netzelements
 * and selectedIndex before starting the activity, because both are read only during onCreate.
 */
package com.telvilor.sitemanTicketSystem

import app.ui2.TicketPagerAdapter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import fragment.NetworkElementItem
import androidx.appcompat.app.AppCompatActivity
import app.model.NetworkElement
import app.model.TabItem
import app.ui.UiSupport

class NetzelementeActivity : AppCompatActivity() {
    private var subTitleView: MaterialTextView? = null
    private var viewPager: ViewPager2? = null

    private fun setupViews() {
        subTitleView = findViewById(R.id.netzelement_sub_title)
        // A null number becomes an empty string, so it is hidden like a blank one; for example "
        // " trims to empty and the subtitle goes GONE.
        val number = netzelements[selectedIndex].number ?: ""
        subTitleView?.text = number
        if (number.trim().isEmpty())
            subTitleView?.visibility = View.GONE
        else
            subTitleView?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.netzelement_back_arrow)?.setOnClickListener { onBackPressed() }
        val tabs = ArrayList<TabItem>()
        for (element in netzelements) {
            val fragment = NetworkElementItem()
            fragment.setElement(element)
            tabs.add(TabItem(fragment, ""))
        }
        viewPager = findViewById(R.id.netzelement_container_viewpager)
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val number = netzelements[position].number ?: ""
                subTitleView?.text = number
                if (UiSupport.isBlank(number))
                    subTitleView?.visibility = View.GONE
                else
                    subTitleView?.visibility = View.VISIBLE
            }
        })
        val activity = UiSupport.getActivityFromContext(this)
        if (activity != null) {
            viewPager?.adapter = TicketPagerAdapter(activity.supportFragmentManager, activity.lifecycle, tabs)
            // Keeps every page alive once created: three elements give a limit of 3, while an
            // empty list falls back to -1, ViewPager2's default constant, since the pager does not
            // accept 0.
            viewPager?.offscreenPageLimit = if (tabs.size < 1) -1 else tabs.size
            // The pager neither saves nor restores its own state, so the starting page always
            // comes from selectedIndex below.
            viewPager?.setSaveEnabled(false)
        }
        // Passing false jumps without animation, so the first page the user sees is the selected
        // element.
        viewPager?.setCurrentItem(selectedIndex, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_netzelemente)
        setupViews()
    }

    companion object {
        /**
         * Index into netzelements of the page to open first.
         */
        var selectedIndex = 0
        var netzelements = ArrayList<NetworkElement>()
    }
}
