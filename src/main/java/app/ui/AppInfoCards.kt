/*
 * Writes two lines into a card's text views: the build's version name and code, and whether the
 * test or the live system is used. It then calls the listener at once, on the same thread. A null
 * card or missing text view skips the texts but still notifies the listener, so a waiting caller
 * always gets its callback unless a lookup throws.
 */
package app.ui

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.BuildConfig
import com.telvilor.SitemanTicketSystem.R

/**
 * Fills the included version card (layout include_version_karte): the app's version name and
 * code, and whether the app talks to the test or the live system.
 */
class AppInfoCards {

    companion object {

        interface OnCardsBoundListener {
            fun onFinished()
        }

        /**
         * The listener is told once the card is filled; the dashboard waits for it before it
         * leaves its loading state.
         */
        fun bindCards(card: View?, layout: CoordinatorLayout?, listener: OnCardsBoundListener?) {
            val context = card?.context
            card?.findViewById<MaterialTextView>(R.id.version_karte_version)?.text =
                context?.getString(R.string.version_karte_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
            card?.findViewById<MaterialTextView>(R.id.version_karte_system)?.text =
                context?.getString(
                    if (UiSupport.shouldUseTestSystem()) R.string.version_karte_testsystem
                    else R.string.version_karte_livesystem
                )
            // Called after both texts are set, so the listener sees a filled card.
            listener?.onFinished()
        }

        /**
         * Behaves exactly like bindCards under a second name.
         */
        fun setupVersionCard(card: View?, layout: CoordinatorLayout?, listener: OnCardsBoundListener?) =
            bindCards(card, layout, listener)
    }
}
