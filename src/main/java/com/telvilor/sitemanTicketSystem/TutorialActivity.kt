/*
 * Runs the first-start tutorial: four pages in a ViewPager2, the first three with animations and
 * the last with a drawable. The skip button jumps to the final page, and the forward button
 * advances one page. On the final page the forward button sets the first-start flag through
 * AppPrefs, closes the tutorial and opens MainActivity. onCreate must give AppPrefs its
 * SharedPreferences before setupViews, because the forward handler writes through it. The back key
 * is ignored, so the forward button is the only way out.
 */
package com.telvilor.sitemanTicketSystem

import app.ui2.TutorialAdapter
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.telvilor.SitemanTicketSystem.BuildConfig
import com.telvilor.SitemanTicketSystem.R
import app.model.TutorialItem
import androidx.appcompat.app.AppCompatActivity
import app.ui.AppPrefs

class TutorialActivity : AppCompatActivity() {

    // Hides the skip button on the last page
    private class PageChangeListener(
        private val adapter_list: ArrayList<TutorialItem>,
        private val bottomSheetTutorialSkipFloatingActionButton: FloatingActionButton?
    ) : ViewPager2.OnPageChangeCallback() {
        /**
         * Fires repeatedly while dragging and settling, with position being the leftmost visible
         * page; with four items the button hides only when position is 3.
         */
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            if (position == adapter_list.size - 1) {
                bottomSheetTutorialSkipFloatingActionButton?.hide()
            } else {
                bottomSheetTutorialSkipFloatingActionButton?.show()
            }
        }
    }

    private fun setupViews() {
        val tutorialViewPager: ViewPager2? = findViewById(R.id.tutorialViewPager)
        val bottomSheetTutorialSkipFloatingActionButton: FloatingActionButton? =
            findViewById(R.id.tutorialSkipFab)
        val bottomSheetTutorialWeiterFloatingActionButton: ImageButton?
        bottomSheetTutorialWeiterFloatingActionButton = findViewById(R.id.tutorialWeiterFab)
        val liste = ArrayList<TutorialItem>()
        liste.add(
            TutorialItem(
                getString(R.string.tutorial_header_text_1),
                animationURL = "https://assets10.lottiefiles.com/packages/lf20_GsFUFN.json",
                text = getString(R.string.tutorial_item_text_1, BuildConfig.VERSION_NAME)
            )
        )
        liste.add(
            TutorialItem(
                getString(R.string.tutorial_header_text_2),
                animationURL = "https://assets10.lottiefiles.com/packages/lf20_4kA0aR.json",
                animationSpeed = 2f,
                text = getString(R.string.tutorial_item_text_2)
            )
        )
        liste.add(
            TutorialItem(
                getString(R.string.tutorial_header_text_3),
                animationURL = "https://assets5.lottiefiles.com/packages/lf20_kZer1u.json",
                text = getString(R.string.tutorial_item_text_3)
            )
        )
        liste.add(
            TutorialItem(
                getString(R.string.tutorial_header_text_4),
                drawable = ContextCompat.getDrawable(this, R.drawable.resource_telvilor_mit_text),
                text = getString(R.string.tutorial_item_text_4)
            )
        )
        // Adapter and page listener are attached only when the pager exists; the buttons below are
        // still wired and use safe calls on the pager.
        if (tutorialViewPager != null) {
            tutorialViewPager.adapter = TutorialAdapter(liste)
            tutorialViewPager.registerOnPageChangeCallback(
                PageChangeListener(
                    liste,
                    bottomSheetTutorialSkipFloatingActionButton
                )
            )
        }
        bottomSheetTutorialSkipFloatingActionButton?.setOnClickListener {
            // Smooth-scrolls to the last index, 3 with four pages.
            tutorialViewPager?.setCurrentItem(
                liste.size - 1, true
            )
        }
        bottomSheetTutorialWeiterFloatingActionButton?.setOnClickListener {
            val pos =
                tutorialViewPager?.currentItem ?: 0
            if (pos == liste.size - 1) {
                // Sets the first-start flag to true before leaving.
                AppPrefs.setFirstStart(true)
                val intent = Intent(this@TutorialActivity, MainActivity::class.java)
                // finish and startActivity both run; finishing first removes the tutorial from the
                // back stack, so going back from MainActivity does not return here.
                finish()
                startActivity(intent)
            } else {
                // The one-argument call animates the move; from page 1 this goes to page 2.
                tutorialViewPager?.setCurrentItem(pos + 1)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_tutorial)
        // Must run before setupViews, whose forward button writes through AppPrefs.
        AppPrefs.setPreferences(getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE))
        setupViews()
    }

    /**
     * Empty on purpose in effect: the back key does nothing while the tutorial is shown.
     */
    override fun onBackPressed() {}
}
