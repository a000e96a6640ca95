/*
 * Gathers app-wide UI and utility helpers on one companion object, reachable as UiSupport, Helper
 * or AppSettings. The one piece of shared state is the activity stored by setActivity. Dimension
 * lookups, the online check with its error text, session error messages and getSortOptions all
 * read it, and they return 0, an empty list or a null message while it is unset. Messages are
 * passed on to SnackbarHelper, and the margin helpers combine an item's position and the item
 * count with dimension resources. Dates are formatted and parsed with dd.MM.yyyy patterns in the
 * German locale, so parseDate and isSentToday expect text shaped like getCurrentDateTime's output.
 */
package app.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatSpinner
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.BuildConfig
import com.telvilor.SitemanTicketSystem.R
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.shape.ShapeAppearanceModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Has no instance members; every helper sits in the companion, so callers use the class name or
 * one of the two aliases and never create an instance.
 */
class UiSupport{

    companion object {

        /**
         * The one mutable field shared by all callers; only setActivity writes it and only
         * getActivityOrNull reads it. It keeps its value until setActivity is called again.
         */
        private var currentActivity: AppCompatActivity? = null

        /**
         * Replaces the shared activity. Passing null clears it, after which getDimensionPixels
         * returns 0, getSortOptions returns an empty list and checkOnlineWithLayout reports
         * offline.
         */
        fun setActivity(activity: AppCompatActivity?) {
            currentActivity = activity
        }

        fun getActivityOrNull(): AppCompatActivity? {

            return currentActivity
        }

        /**
         * Stores nothing; it only narrows the context. An AppCompatActivity comes back as itself,
         * and any other context, including a ContextThemeWrapper around an activity, gives null.
         * getActivityFromContext unwraps such wrappers first.
         */
        fun setActivityContext(context: Context?): AppCompatActivity? {

            return if (context is AppCompatActivity) {
                context
            } else {
                null
            }
        }

        /** The callers' access form for the members of this companion. */
        val helper get() = this

        /** Like setActivityContext, but looks through wrapped contexts down to the Activity. */
        fun getActivityFromContext(context: Context?): AppCompatActivity? {
            var c = context
            // Peels one ContextWrapper layer per loop pass and stops at an AppCompatActivity or a
            // non-wrapper context. A theme wrapper around an activity yields the activity. The
            // application context is a ContextWrapper too, so it unwraps to its base, which is not
            // an activity, and the result is null.
            while (c is ContextWrapper && c !is AppCompatActivity) c = c.baseContext
            return setActivityContext(c)
        }

        /**
         * The result depends on the build type and two AppPrefs values. For "_test_system" it is
         * true when getUseAdminSystem() is -1 or isAdminSystem() is false. For "release" or
         * "debug" it is true only when getUseAdminSystem() is not -1 and isAdminSystem() is false.
         * For example, a release build with the value -1 gives false.
         */
        fun shouldUseTestSystem(): Boolean {

            val isTestBuild = BuildConfig.BUILD_TYPE == "_test_system"
            if (isTestBuild) {
                return AppPrefs.getUseAdminSystem() == -1 || !AppPrefs.isAdminSystem()
            }

            if (isReleaseBuild()) {
                return AppPrefs.getUseAdminSystem() != -1 && !AppPrefs.isAdminSystem()
            }

            // Reached only when the build type is none of "_test_system", "release" and "debug";
            // isTestBuild is false on this path, so the result here is false.
            return isTestBuild
        }

        fun isReleaseBuild(): Boolean {

            // Compares exact strings, so "debug" counts as a release build here, and any other
            // build type name gives false.
            return BuildConfig.BUILD_TYPE == "release" || BuildConfig.BUILD_TYPE == "debug"
        }

        fun isTestSystem(): Boolean {

            // Depends only on the simulation flag in AppPrefs and not on the build type checks
            // above; it can differ from shouldUseTestSystem.
            return AppPrefs.isSimulationMode()
        }

        /**
         * A null value maps to 0, the same as false.
         */
        fun booleanToInt(value: Boolean?): Int {

            return if (value == true) {
                1
            } else {
                0
            }
        }

        /**
         * Resource strings are used when a context is given; with a null context the fixed
         * fallbacks "Ja"/"Nein" are returned. A null value reads as false.
         */
        fun booleanToText(value: Boolean?, context: Context?): String {

            val text: String

            if (value == true) {
                text = context?.getString(R.string.ja) ?: "Ja"
            } else {
                text = context?.getString(R.string.nein) ?: "Nein"
            }

            return text
        }

        fun isBooleanSet(value: Boolean?): Boolean {

            return value != null
        }

        fun isFloatSet(value: Float?): Boolean {

            return value != null
        }

        fun isIntSet(value: Int?): Boolean {

            return value != null
        }

        fun isPositive(value: Int?): Boolean {

            // Null is replaced by -1, so it fails both this test and isNonNegative. For example, 0
            // gives false here but true in isNonNegative.
            return (value ?: -1) > 0
        }

        fun isNonNegative(value: Int?): Boolean {

            return (value ?: -1) >= 0
        }

        fun isBlank(value: String?): Boolean {

            // Also counts the literal text "null" as blank, which catches a null turned into text
            // by toString(), as getSpinnerText does. Whitespace-only text is blank too.
            return value == null || value == "null" || value.trim().isEmpty()
        }

        fun isBlankText(value: String?) = isBlank(value)

        /**
         * The exact negation of isBlank, including the "null" text rule.
         */
        fun hasValue(value: String?): Boolean {

            return value != null && value != "null" && !value.trim().isEmpty()
        }

        fun orDash(value: String?): String {

            // Applies the same blank rule as isBlank, written out inline, and substitutes "-" so
            // empty fields still show a placeholder.
            return if (value == null || value == "null" || value.trim().isEmpty()) "-" else value
        }

        fun orEmpty(value: String?): String {

            // The extra null test only lets Kotlin treat value as non-null in the else branch. Any
            // blank input, including "null", gives "".
            return if (isBlank(value) || value == null) "" else value
        }

        /**
         * Only ever hides the view: a view set to GONE for a blank value stays GONE when it later
         * gets text. The text, blank or not, is assigned in both cases.
         */
        fun setTextOrHide(textView: MaterialTextView?, value: String?) {

            if (isBlank(value) && textView != null) {
                textView.visibility = View.GONE
            }

            textView?.text = value
        }

        fun setVisibleOrGone(visible: Boolean, view: View?) {

            view?.visibility = if (visible) View.VISIBLE else View.GONE
        }

        /**
         * Walks the view tree depth first. A MaterialTextView child is skipped together with its
         * subtree, so it keeps its own enabled state. The root view is changed even when it is a
         * MaterialTextView.
         */
        fun setEnabledRecursive(view: View?, enabled: Boolean) {

            view?.isEnabled = enabled

            if (view is ViewGroup) {
                val group = view
                for (i in 0 until group.childCount) {
                    val child = group.getChildAt(i)
                    if (child != null && child !is MaterialTextView) {
                        setEnabledRecursive(child, enabled)
                    }
                }
            }
        }

        fun removeFromParent(view: View?) {

            // The nullable cast gives null for a view without a parent, so removeView is called
            // only for an attached view.
            val group = view?.parent as ViewGroup?
            if (view != null && group != null) {
                group.removeView(view)
            }
        }

        /**
         * Posting defers the read of measuredHeight until the view's queued work has run, and the
         * animation then runs from that height down to 0, ending as GONE.
         */
        fun collapseView(view: View?) {

            if (view != null) {
                view.post {
                    // Von der aktuellen Höhe auf 0 animieren, danach ausblenden
                    animateHeight(view, view.measuredHeight, 0, View.GONE)
                }
            }
        }

        @SuppressLint("ObsoleteSdkInt")
        fun expandView(view: View?) {

            if (view != null) {
                view.post {
                    // Zielhöhe bei Breite des Elternelements messen
                    val parent = view.parent as View
                    view.measure(
                        View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    val targetHeight = view.measuredHeight
                    // The height is set to 0 (1 below API 21) before the view becomes visible, so
                    // the first frame shows it collapsed rather than at full height.
                    view.layoutParams.height =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 0 else 1
                    view.visibility = View.VISIBLE
                    animateHeight(view, 0, targetHeight, View.VISIBLE)
                }
            }
        }

        /**
         * Animates layoutParams.height from fromHeight to toHeight over 300 ms with a decelerating
         * curve and requests a layout on each frame. The end height is a fixed pixel value rather
         * than WRAP_CONTENT, so an expanded view does not resize itself when its content changes
         * later.
         */
        private fun animateHeight(view: View, fromHeight: Int, toHeight: Int, endVisibility: Int) {

            val animator = ValueAnimator.ofInt(fromHeight, toHeight)
            animator.addUpdateListener { animation ->
                view.layoutParams.height = animation.animatedValue as Int
                view.requestLayout()
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // Pins the exact final height and applies the visibility: a collapse ends with
                    // 0 and GONE, an expand with the measured height and VISIBLE. onAnimationEnd
                    // also fires after a cancel, so a cancelled animation still snaps to these
                    // values.
                    view.layoutParams.height = toHeight
                    view.visibility = endVisibility
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            animator.duration = 300L
            animator.interpolator = DecelerateInterpolator()
            animator.start()
        }

        /**
         * The bytes are read as UTF-8. Base64.decode throws IllegalArgumentException on text that
         * is not valid Base64.
         */
        fun decodeBase64(data: String): String {

            return String(Base64.decode(data, Base64.DEFAULT), Charsets.UTF_8)
        }

        fun encodeBase64(data: String): String {

            // Base64.DEFAULT inserts line breaks every 76 output characters and ends the output
            // with a newline. For example, encoding "a" gives "YQ==\n", which decodeBase64 turns
            // back into "a".
            return Base64.encodeToString(data.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        }

        fun getAuthHeader(): String {

            // Builds the header value as "Token " plus the stored simulation token; the stored
            // value is not checked here.
            return "Token " + AppPrefs.getSimulationToken()
        }

        fun getSessionHeader(): String {

            // Same format as getAuthHeader, but built from the location token.
            return "Token " + AppPrefs.getLocationToken()
        }

        fun getStringOrEmpty(context: Context?, stringId: Int): String {

            return context?.getString(stringId) ?: ""
        }

        fun containsValue(list: List<String>, value: String): Boolean {

            // Matches with == (string equality), the same as list.contains(value); it returns
            // false for an empty list.
            for (item in list) {
                if (item == value) {
                    return true
                }
            }

            return false
        }

        fun getScreenWidth(): Int {

            // Reads the system resources, so the value is the display width in pixels, not the
            // width of the current activity or window.
            return Resources.getSystem().displayMetrics.widthPixels
        }

        /**
         * Returns 0 while no activity is set, so every margin and width computed from it comes out
         * as 0 until setActivity has run.
         */
        fun getDimensionPixels(resId: Int): Int {

            val currentActivity = getActivityOrNull()

            return if (currentActivity != null) {
                val resources = (currentActivity as Activity).resources
                // getDimensionPixelSize rounds to whole pixels and gives at least 1 for any
                // non-zero size.
                resources?.getDimensionPixelSize(resId) ?: 0
            } else {
                0
            }
        }

        fun dimenPx(resId: Int) = getDimensionPixels(resId)

        fun getDimensionFloat(resId: Int): Float {

            val currentActivity = getActivityOrNull()

            return if (currentActivity != null) {
                val resources = (currentActivity as Activity).resources
                // Unlike getDimensionPixels, keeps the fractional pixel value, for example 10.5f.
                resources?.getDimension(resId) ?: 0f
            } else {
                0f
            }
        }

        /**
         * Corner family 1 is CornerFamily.CUT. setAllCorners first sets the size to margin_4, then
         * setAllCornerSizes overwrites every corner with margin_8, so the model has cut corners of
         * margin_8. With no activity set, both sizes are 0f.
         */
        fun buildShapeAppearanceModel(defaultShapeAppearanceModel: ShapeAppearanceModel): ShapeAppearanceModel {

            return try {
                ShapeAppearanceModel.builder()
                    .setAllCorners(1, getDimensionFloat(R.dimen.margin_4))
                    .setAllCornerSizes(getDimensionFloat(R.dimen.margin_8))
                    .build()
            } catch (e: OutOfMemoryError) {
                // The passed model is returned only for OutOfMemoryError; any other exception from
                // the builder propagates to the caller.
                defaultShapeAppearanceModel
            }
        }

        fun applyShapeDefaults(model: ShapeAppearanceModel) = buildShapeAppearanceModel(model)

        /**
         * The view must carry RecyclerView.LayoutParams, or the cast throws ClassCastException.
         * Only a single item gets a new width: the screen width minus margin_32. For example, on a
         * 1080 px screen with margin_32 at 84 px the width is 996 px. With several items, the
         * width is left as it was.
         */
        fun setItemWidthMargins(position: Int, view: View, totalItems: Int) {

            val layoutParams = view.getLayoutParams() as RecyclerView.LayoutParams
            // A lone item gets margin_16 on both sides, and the width above matches that: two
            // margin_16 margins plus the card fill the screen width.
            if (totalItems == 1) {
                // Nur ein Element → volle Breite mit Standardmargin
                layoutParams.marginStart = getDimensionPixels(R.dimen.margin_16)
                layoutParams.marginEnd = getDimensionPixels(R.dimen.margin_16)
                layoutParams.width = getScreenWidth() - getDimensionPixels(R.dimen.margin_32)
            } else {
                // With several items, the outer edges get margin_16 and inner edges margin_8. Two
                // neighbours therefore sit margin_8 + margin_8 apart.
                if (position == 0) {
                    // Erstes Element → Standardmargin links, halber Rechts
                    layoutParams.marginStart = getDimensionPixels(R.dimen.margin_16)
                    layoutParams.marginEnd = getDimensionPixels(R.dimen.margin_8)
                } else if (position == totalItems - 1) {
                    // Letztes Element → Halber Standardmargin links, normaler rechts
                    layoutParams.marginStart = getDimensionPixels(R.dimen.margin_8)
                    layoutParams.marginEnd = getDimensionPixels(R.dimen.margin_16)
                } else {
                    // Mittlere Elemente → Halber Standardmargin links und rechts
                    layoutParams.marginStart = getDimensionPixels(R.dimen.margin_8)
                    layoutParams.marginEnd = getDimensionPixels(R.dimen.margin_8)
                }
            }
            view.setLayoutParams(layoutParams)
        }

        /**
         * Treats the list as two columns. Even positions get the outer margin at the start and odd
         * positions at the end; for example, position 3 gets margin_8 start and margin_16 end.
         * totalItems is not considered, so a lone item at position 0 still gets unequal sides.
         */
        fun setItemMarginsHorizontal(position: Int, view: View) {

            // Margins holen und die LayoutParams anpassen
            val layoutParams = view.getLayoutParams() as RecyclerView.LayoutParams

            // Margins anpassen für die ersten und mittleren Elemente
            if (isEvenIndex(position)) {
                layoutParams.setMarginStart(getDimensionPixels(R.dimen.margin_16)) // Linker Margin: 16dp
                layoutParams.setMarginEnd(getDimensionPixels(R.dimen.margin_8)) // Zwischenabstand: 8dp (halb so groß)
            } else {
                layoutParams.setMarginStart(getDimensionPixels(R.dimen.margin_8)) // Zwischenabstand: 8dp
                layoutParams.setMarginEnd(getDimensionPixels(R.dimen.margin_16)) // Rechter Margin: 16dp
            }

            // Layout-Parameter wieder setzen
            view.setLayoutParams(layoutParams)
        }

        /**
         * Each branch sets only the margin it names, and the other keeps whatever the LayoutParams
         * already held. For example, position 0 of three gets only topMargin = margin_8, and its
         * bottomMargin is left untouched.
         */
        fun setVerticalMargins(position: Int, view: View, totalItems: Int) {

            // Margins holen und die LayoutParams anpassen
            val layoutParams = view.getLayoutParams() as RecyclerView.LayoutParams

            // Margins anpassen für die ersten und mittleren Elemente
            if (totalItems == 1) {
                layoutParams.topMargin =
                    getDimensionPixels(R.dimen.margin_8) // Oberer Margin: 8dp (halb so groß)
                layoutParams.bottomMargin =
                    getDimensionPixels(R.dimen.margin_8) // Unterer Margin: 8dp (halb so groß)
            } else if (position == 0) {
                layoutParams.topMargin =
                    getDimensionPixels(R.dimen.margin_8) // Oberer Margin: 8dp (einheitlich klein)
            } else if (position == totalItems - 1) {
                layoutParams.bottomMargin =
                    getDimensionPixels(R.dimen.margin_16) // Unterer Margin: 16dp (einheitlich groß)
            } else {
                layoutParams.bottomMargin =
                    getDimensionPixels(R.dimen.margin_8) // Unterer Margin: 8dp (einheitlich klein)
            }

            // Layout-Parameter wieder setzen
            view.setLayoutParams(layoutParams)
        }

        /**
         * With three or more items, a middle position matches none of the branches and keeps its
         * current start and end margins. Only the single, first and last items are changed.
         */
        fun setHorizontalMargins(position: Int, view: View, totalItems: Int) {

            // Margins holen und die LayoutParams anpassen
            val layoutParams = view.getLayoutParams() as RecyclerView.LayoutParams

            // Margins anpassen für die ersten und mittleren Elemente
            if (totalItems == 1) {
                layoutParams.setMarginStart(getDimensionPixels(R.dimen.margin_16)) // Linker Margin: 16dp
                layoutParams.setMarginEnd(getDimensionPixels(R.dimen.margin_16)) // Rechter Margin: 16dp
            } else if (position == 0) {
                layoutParams.setMarginStart(getDimensionPixels(R.dimen.margin_16)) // Linker Margin: 16dp
                layoutParams.setMarginEnd(getDimensionPixels(R.dimen.margin_4)) // Rechter Margin: 4dp (halb so groß)
            } else if (position == totalItems - 1) {
                layoutParams.setMarginStart(getDimensionPixels(R.dimen.margin_4)) // Linker Margin: 4dp (halb so groß)
                layoutParams.setMarginEnd(getDimensionPixels(R.dimen.margin_16)) // Rechter Margin: 16dp
            }

            // Layout-Parameter wieder setzen
            view.setLayoutParams(layoutParams)
        }

        /**
         * The view must carry LinearLayout.LayoutParams. As in setItemWidthMargins, only a single
         * item gets the screen width minus margin_32. The middle branch sets both margins, so
         * every item has both values set.
         */
        fun setLinearMarginsWithWidth(position: Int, view: View, totalItems: Int) {

            // Margins holen und die LayoutParams anpassen
            val layoutParams = view.getLayoutParams() as LinearLayout.LayoutParams

            // Margins anpassen für die ersten und mittleren Elemente
            if (totalItems == 1) {
                layoutParams.topMargin = getDimensionPixels(R.dimen.margin_16) // Oberer Margin: 16dp
                layoutParams.bottomMargin =
                    getDimensionPixels(R.dimen.margin_16) // Unterer Margin: 16dp
                layoutParams.width =
                    getScreenWidth() - getDimensionPixels(R.dimen.margin_32) // Einheitliche Breite mit einem Standardabstand von 16dp
            } else if (position == 0) {
                layoutParams.topMargin =
                    getDimensionPixels(R.dimen.margin_16) // Oberer Margin: 16dp
                layoutParams.bottomMargin =
                    getDimensionPixels(R.dimen.margin_8) // Unterer Margin: 8dp (halb so groß)
            } else if (position == totalItems - 1) {
                layoutParams.topMargin =
                    getDimensionPixels(R.dimen.margin_8) // Oberer Margin: 8dp (halb so groß)
                layoutParams.bottomMargin =
                    getDimensionPixels(R.dimen.margin_16) // Unterer Margin: 16dp
            } else {
                layoutParams.topMargin = getDimensionPixels(R.dimen.margin_8) // Oberer Margin: 8dp
                layoutParams.bottomMargin =
                    getDimensionPixels(R.dimen.margin_8) // Unterer Margin: 8dp
            }

            // Layout-Parameter wieder setzen
            view.setLayoutParams(layoutParams)
        }

        /**
         * Follows the same rules as setVerticalMargins but for LinearLayout.LayoutParams, so a
         * first or middle item keeps its previous top margin, and a last item keeps its previous
         * top margin as well.
         */
        fun setLinearVerticalMargins(position: Int, view: View, totalItems: Int) {

            // Margins holen und die LayoutParams anpassen
            val layoutParams = view.getLayoutParams() as LinearLayout.LayoutParams

            // Margins anpassen für die ersten und mittleren Elemente
            if (totalItems == 1) {
                layoutParams.topMargin =
                    getDimensionPixels(R.dimen.margin_8) // Oberer Margin: 8dp (halb so groß)
                layoutParams.bottomMargin =
                    getDimensionPixels(R.dimen.margin_8) // Unterer Margin: 8dp (halb so groß)
            } else if (position == 0) {
                layoutParams.topMargin =
                    getDimensionPixels(R.dimen.margin_8) // Oberer Margin: 8dp (einheitlich klein)
            } else if (position == totalItems - 1) {
                layoutParams.bottomMargin =
                    getDimensionPixels(R.dimen.margin_16) // Unterer Margin: 16dp (einheitlich groß)
            } else {
                layoutParams.bottomMargin =
                    getDimensionPixels(R.dimen.margin_8) // Unterer Margin: 8dp (einheitlich klein)
            }

            // Layout-Parameter wieder setzen
            view.setLayoutParams(layoutParams)
        }

        /**
         * Uses margin_16 at the list's outer edges. Middle and last items set only bottomMargin
         * and keep their current top margins.
         */
        fun setRecyclerVerticalMargins(position: Int, view: View, totalItems: Int) {

            // Margins holen und die LayoutParams anpassen
            val layoutParams = view.getLayoutParams() as RecyclerView.LayoutParams

            // Margins anpassen für die ersten und mittleren Elemente
            if (totalItems == 1) {
                layoutParams.topMargin =
                    getDimensionPixels(R.dimen.margin_16) // Oberer Margin: 16dp
                layoutParams.bottomMargin =
                    getDimensionPixels(R.dimen.margin_16) // Unterer Margin: 16dp
            } else if (position == 0) {
                layoutParams.topMargin =
                    getDimensionPixels(R.dimen.margin_16) // Oberer Margin: 16dp
            } else if (position == totalItems - 1) {
                layoutParams.bottomMargin =
                    getDimensionPixels(R.dimen.margin_16) // Unterer Margin: 16dp (einheitlich groß)
            } else {
                layoutParams.bottomMargin =
                    getDimensionPixels(R.dimen.margin_8) // Unterer Margin: 8dp (einheitlich klein)
            }

            // Layout-Parameter wieder setzen
            view.setLayoutParams(layoutParams)
        }

        /**
         * Uses Kotlin remainder rules: -3 % 2 is -1, so odd negative indexes are false and even
         * negative ones true.
         */
        private fun isEvenIndex(index: Int): Boolean {

            return index % 2 == 0
        }

        /**
         * Checks connectivity without showing any message.
         */
        fun isOnlineQuiet(): Boolean {

            return isOnline(false)
        }

        fun isOnlineOptionalError(showError: Boolean): Boolean {

            return isOnline(showError)
        }

        private fun isOnline(showError: Boolean): Boolean {

            return checkOnlineWithLayout(showError, null)
        }

        /**
         * Checks the shared activity rather than a passed context. While no activity is set,
         * isNetworkAvailable gets null and returns false, so this reports offline, and the message
         * it shows is null.
         */
        fun checkOnlineWithLayout(showError: Boolean, layout: CoordinatorLayout?): Boolean {

            if (!isNetworkAvailable(getActivityOrNull())) {
                if (showError) {
                    val currentActivity: AppCompatActivity? = getActivityOrNull()
                    showSnackbar(layout, currentActivity?.getString(R.string.error_no_internet_connection))
                }

                return false
            }

            return true
        }

        /**
         * On API 29 and higher, the active network counts when it has a cellular, Wi-Fi, VPN or
         * Ethernet transport; whether internet is validated is not checked. Below API 29, the
         * older NetworkInfo must be both available and connected. A null context gives false on
         * both paths.
         */
        fun isNetworkAvailable(context: Context?): Boolean {

            var result: Boolean

            val connectivityManager =
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val capabilities =
                    connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
                if (capabilities == null) {

                    return false
                }

                result = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } else {
                val networkInfo = connectivityManager?.getActiveNetworkInfo()
                result = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()
            }

            return result
        }

        /**
         * Despite the name, no Toast is created here; the message goes to
         * SnackbarHelper.showMessage.
         */
        fun showToast(message: String?) {

            SnackbarHelper.showMessage(message)
        }

        fun showMessage(message: String?) = showToast(message)

        /**
         * The second argument is passed on unchanged to SnackbarHelper.showMessageFor as its
         * duration; openUpdateTarget passes 5000.
         */
        fun showToastLong(message: String?, unused: Int) {

            SnackbarHelper.showMessageFor(message, unused)
        }

        fun showMessage(message: String?, durationMs: Int) = showToastLong(message, durationMs)

        fun showSnackbar(message: String?, durationMs: Int) = showToastLong(message, durationMs)

        /**
         * When withText is false, the button text and action are ignored and the message is shown
         * like showToast. Otherwise an indefinite snackbar waits for the button. It needs
         * SnackbarHelper.host, and when that is null nothing is shown and the action never runs. A
         * null message is shown as "null".
         */
        fun showActionSnackbar(
            message: String?,
            withText: Boolean,
            buttonText: String,
            action: Runnable?
        ) {

            if (!withText) {
                showToast(message)
            } else {

                val layout = SnackbarHelper.host

                if (layout != null) {
                    val snackbar = Snackbar.make(
                        layout,
                        message.toString(),
                        Snackbar.LENGTH_INDEFINITE
                    )

                    // The action runs before the dismiss, inside the button's click callback on
                    // the UI thread; a null action just dismisses.
                    snackbar.setAction(buttonText) {
                        if (action != null) {
                            action.run()
                        }
                        snackbar.dismiss()
                    }

                    // makeMultiline is an extension declared inside SnackbarHelper, so with()
                    // brings it into scope; it must run before show().
                    with(SnackbarHelper) { snackbar.makeMultiline() }
                    snackbar.show()
                }
            }
        }

        fun showSnackbarLength(message: String?, layout: CoordinatorLayout?, unused: Int) {

            SnackbarHelper.showMessageInFor(message, layout, unused)
        }

        fun showSnackbar(layout: CoordinatorLayout?, message: String?, durationMs: Int) = showSnackbarLength(message, layout, durationMs)

        fun showError(layout: CoordinatorLayout?, t: Throwable?) {

            SnackbarHelper.showError(t, layout)
        }

        fun showError(message: String?) = showToast(message)

        fun showSnackbar(layout: CoordinatorLayout?, message: String?) {

            SnackbarHelper.showMessageIn(message, layout)
        }

        fun handleApiError(error: String?, message: String?): Boolean {

            return handleApiError(error, message, null)
        }

        /**
         * Only the exact, case-sensitive error text "Unauthorized" counts as an invalid session.
         * That case shows a fixed resource message instead of the given one and returns true.
         * Every other error, null included, shows the given message and returns false.
         */
        fun handleApiError(error: String?, message: String?, layout: CoordinatorLayout?): Boolean {

            var unauthorizedRequest = false

            if ("Unauthorized" == error) {
                val currentActivity: AppCompatActivity? = getActivityOrNull()

                showSnackbar(layout, currentActivity?.getString(R.string.error_sitzung_ungueltig))
                unauthorizedRequest = true

            } else {
                showSnackbar(layout, message)
            }

            return unauthorizedRequest
        }

        /**
         * Sets osmdroid's base path and tile cache to the same app-specific external folder
         * "osmdroid" and sends the application id as the HTTP user agent. A null context leaves
         * the configuration unchanged.
         */
        fun configureOsmdroid(ctx: Context?) {

            if (ctx == null) {

                return
            }

            val basePath = File(ctx.getExternalFilesDir("osmdroid"), "")

            val androidConfig: org.osmdroid.config.IConfigurationProvider = org.osmdroid.config.Configuration.getInstance()

            androidConfig.setUserAgentValue(BuildConfig.APPLICATION_ID)
            androidConfig.setOsmdroidBasePath(basePath)
            androidConfig.setOsmdroidTileCache(basePath)
        }

        /**
         * Any exception while parsing or starting the intent, such as ActivityNotFoundException
         * when no app handles the URI, leads to an error message that includes the value. With a
         * null activity, the ?. operator skips the start and no message appears.
         */
        fun openUrlOrToast(activity: AppCompatActivity?, value: String) {

            try {
                val webpage = Uri.parse(value)
                val intent = Intent(Intent.ACTION_VIEW, webpage)

                activity?.startActivity(intent)
            } catch (e: Exception) {
                showToast(activity?.getString(R.string.util_fehler_beim_laden, value))
            }
        }

        /**
         * Works the same as openUrlOrToast, but the error goes to the given CoordinatorLayout
         * through showSnackbar.
         */
        fun openUrl(activity: AppCompatActivity?, layout: CoordinatorLayout?, value: String) {

            try {
                val webpage = Uri.parse(value)
                val intent = Intent(Intent.ACTION_VIEW, webpage)

                activity?.startActivity(intent)
            } catch (e: Exception) {
                showSnackbar(layout, activity?.getString(R.string.util_fehler_beim_laden, value))
            }
        }

        fun getCurrentDate(): String {

            return SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(Date())
        }

        /**
         * HH yields 00 to 23, so toInt() always gets two digits; for example, 09:45 gives 9.
         */
        private fun getCurrentHour(): Int {

            return SimpleDateFormat("HH", Locale.GERMAN).format(Date()).toInt()
        }

        /**
         * Replaces the day with 01 and keeps the current month and year, giving the first day of
         * the running month in dd.MM.yyyy form.
         */
        fun getFirstOfMonthDate(): String {

            return "01." + SimpleDateFormat("MM.yyyy", Locale.GERMAN).format(Date())
        }

        fun getCurrentDateTime(): String {

            return SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN).format(Date())
        }
        /**
         * Another name for getCurrentDateTime; it returns the current time as dd.MM.yyyy HH:mm.
         */
        fun getResolveArgument() = getCurrentDateTime()
        fun isResponseCodeShown() = shouldUseTestSystem()

        /**
         * sendedAt must match dd.MM.yyyy HH:mm. SimpleDateFormat.parse throws ParseException on
         * other text, so the ?: return false covers only a null result. filterType 2 adds one day
         * and 3 adds two days before the isToday check, so with type 2 something sent yesterday
         * counts, and any other filterType means sent today.
         */
        fun isSentToday(sendedAt: String, filterType: Int): Boolean {

            val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN)

            val date = sdf.parse(sendedAt) ?: return false
            val timestamp = date.time

            // Vergleichswert je nach gewähltem Filterintervall verschieben
            val compareTime: Long = when (filterType) {
                2 -> timestamp + 86400000L  // + 1 Tag
                3 -> timestamp + 172800000L  // + 2 Tage
                else -> timestamp  // Originalzeit beibehalten
            }

            // ✅ Prüfen, ob das verschobene Datum heute ist
            return DateUtils.isToday(compareTime)
        }

        /**
         * Returns null for null or unparsable text instead of throwing. SimpleDateFormat is
         * lenient by default, so a day value of 32 rolls over into the next month rather than
         * failing.
         */
        fun parseDate(value: String?): Date? {

            if (value == null) {
                return null
            }

            try {
                return SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN).parse(value)
            } catch (e: Exception) {
                return null
            }
        }

        /**
         * Replaces the adapter with an empty one, so the selection becomes invalid. getSpinnerText
         * then gets null from getItemAtPosition(-1), its toString() gives "null", and the method
         * returns "".
         */
        fun clearSpinner(spinner: AppCompatSpinner?) {

            // Returns early when the spinner or its context is null, which is why the !! below
            // cannot throw.
            spinner?.context ?: return

            val adapter = ArrayAdapter(
                spinner.context!!,
                android.R.layout.simple_spinner_item,
                arrayOf<String>()
            )
            // simple_spinner_item draws the closed spinner, and item_spinner is used for each row
            // of the open dropdown.
            adapter.setDropDownViewResource(R.layout.item_spinner)

            spinner.setAdapter(adapter)
        }

        fun setSpinnerSingleItem(spinner: AppCompatSpinner?, value: String?) {

            spinner?.context ?: return

            val adapter = ArrayAdapter(
                spinner.context!!,
                android.R.layout.simple_spinner_item,
                arrayListOf(value)
            )
            adapter.setDropDownViewResource(R.layout.item_spinner)

            spinner.setAdapter(adapter)
        }

        /**
         * Any exception from setSelection is ignored and the previous selection stays.
         */
        fun setSpinnerSelection(spinner: AppCompatSpinner?, index: Int) {

            try {
                spinner?.setSelection(index)
            } catch (e: Exception) {
            }
        }

        /**
         * A null spinner or an empty selection gives a null item, whose toString() is "null".
         * isBlank treats that as blank, so the method returns "" rather than "null".
         */
        fun getSpinnerText(spinner: AppCompatSpinner?): String {

            val text = spinner?.getItemAtPosition(spinner.getSelectedItemPosition())

            return if (!isBlank(text.toString())) {
                text.toString()
            } else {
                ""
            }
        }

        /**
         * Blank items, text that is not an integer such as "12a", and numbers outside the Int
         * range all give 0. A result of 0 therefore cannot be told apart from a real item "0".
         */
        fun getSpinnerNumber(spinner: AppCompatSpinner?): Int {

            val number = spinner?.getItemAtPosition(spinner.getSelectedItemPosition())

            return try {
                if (!isBlank(number.toString())) {
                    number.toString().toInt()
                } else {
                    0
                }
            } catch (e: Exception) {
                0
            }
        }

        /**
         * Chooses the list by exact type: "Ticket" gives eight options, "Ticket_Verlauf" six, and
         * any other text three. The entries are returned in this fixed order, and with no activity
         * set the list is empty.
         */
        fun getSortOptions(type: String): ArrayList<String> {

            val currentActivity: AppCompatActivity? = getActivityOrNull()

            if (currentActivity == null) {

                return ArrayList<String>()
            }

            if (type == "Ticket") {
                return arrayListOf(
                    currentActivity.getString(R.string.sortieren_nach_behoben_bis),
                    currentActivity.getString(R.string.sortieren_nach_partner),
                    currentActivity.getString(R.string.sortieren_nach_plz),
                    currentActivity.getString(R.string.sortieren_nach_prioritaet),
                    currentActivity.getString(R.string.sortieren_nach_stadt),
                    currentActivity.getString(R.string.sortieren_nach_ticketart),
                    currentActivity.getString(R.string.sortieren_nach_vor_ort_bis),
                    currentActivity.getString(R.string.ticket_details_geplante_ankunft_eta)
                )
            }

            if (type == "Ticket_Verlauf") {
                return arrayListOf(
                    currentActivity.getString(R.string.sortieren_nach_behoben_am),
                    currentActivity.getString(R.string.sortieren_nach_partner),
                    currentActivity.getString(R.string.sortieren_nach_plz),
                    currentActivity.getString(R.string.sortieren_nach_prioritaet),
                    currentActivity.getString(R.string.sortieren_nach_stadt),
                    currentActivity.getString(R.string.sortieren_nach_ticketart)
                )
            }
            return arrayListOf(
                currentActivity.getString(R.string.sortieren_nach_partner),
                currentActivity.getString(R.string.sortieren_nach_plz),
                currentActivity.getString(R.string.sortieren_nach_stadt)
            )
        }

        fun isOne(value: Int?): Boolean {
            // Null gives false; only exactly 1 gives true.
            return value?.let { it == 1 } ?: false
        }


        /**
         * Returns the language code of the first configured locale, for example "de" or "en". A
         * null context also gives "de", and the !! throws if the locale list is empty.
         */
        fun getLanguage2(context: Context?): String {

            if (context == null) {
                return "de"
            }

            return ConfigurationCompat.getLocales(context.resources.configuration).get(0)!!.language
        }

        /**
         * Chooses one of six resources by getCurrentHour and fills each with name and a space
         * followed by a fixed symbol. For example, at 14:59 the hour is 14 and the third greeting
         * is used, while at 05:30 the hour 5 falls through to the last branch. A null context
         * gives null.
         */
        fun getGreeting(name: String?, context: Context?): String? {

            var greeting: String? = null
            // 06:00 - 09:59 Uhr
            // 10:00 - 11:59 Uhr
            // 12:00 - 14:59 Uhr
            // 15:00 - 17:59 Uhr
            // 18:00 - 23:59 Uhr

            // 00:00 - 05:59 Uhr

            val currentHour = getCurrentHour()

            if (6 <= currentHour && currentHour < 10) {
                greeting =
                    context?.getString(R.string.admin_begruessung_1, name, " " + "\uD83D\uDE03")
            } else if (10 <= currentHour && currentHour < 12) {
                greeting =
                    context?.getString(R.string.admin_begruessung_2, name, " " + "\uD83D\uDE42")
            } else if (12 <= currentHour && currentHour < 15) {
                greeting =
                    context?.getString(R.string.admin_begruessung_3, name, " " + "\uD83D\uDE0A")
            } else if (15 <= currentHour && currentHour < 18) {
                greeting = context?.getString(R.string.admin_begruessung_4, name, " " + "☕")
            } else if (18 <= currentHour && currentHour < 24) {
                greeting = context?.getString(R.string.admin_begruessung_5, name, " " + "\uD83E\uDD71")
            } else {
                greeting = context?.getString(R.string.admin_begruessung_6, name, " " + "\uD83D\uDE34")
            }

            return greeting
        }

        /**
         * Only the exact strings "Minor" and "Major" get their own colors; any other value,
         * including null or "minor", gets color_critical.
         */
        fun getPriorityColor(priority: String?, context: Context): Int {

            val priorityColor: Int

            if (priority == "Minor") {
                priorityColor = ContextCompat.getColor(context, R.color.color_minor)
            } else if (priority == "Major") {
                priorityColor = ContextCompat.getColor(context, R.color.color_major)
            } else {
                priorityColor = ContextCompat.getColor(context, R.color.color_critical)
            }

            return priorityColor
        }

        /**
         * Sets a fresh drawable from the resource on each call; a null view or context leaves
         * everything unchanged.
         */
        fun setGreyBackground(v: MaterialTextView?) {

            if (v?.context == null) {
                return
            }

            // Das Drawable setzen
            val drawable =
                ContextCompat.getDrawable(v.context!!, R.drawable.custom_ticket_background_grey)
            v.background = drawable
        }

        /**
         * Each click flips textView between shown and hidden and swaps the arrow icon on button.
         * With a null button no listener is set.
         */
        fun setToggleListener(button: View?, textView: View?) {

            button?.setOnClickListener { view -> toggleVisibility(textView, button, view) }
        }

        fun setTextColorRes(textView: MaterialTextView?, colorRes: Int) {

            if (textView == null) {
                return
            }

            val context = textView.context ?: return

            val color = ContextCompat.getColor(context, colorRes)

            TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(color))
        }

        fun setTextTint(textView: MaterialTextView?, colorRes: Int) = setTextColorRes(textView, colorRes)

        private fun toggleVisibility(textView: View?, button: View?, view: View) {

            // INVISIBLE counts as hidden and is opened like GONE. A null textView gives a null
            // visibility, which matches no branch, so the click changes nothing. Open content
            // shows the up arrow and closed content the down arrow.
            when (textView?.visibility) {
                View.VISIBLE -> {
                    setVisibleOrGone(false, textView)
                    if (button is MaterialTextView) {
                        DrawableUtil.setTextViewIcon(
                            button,
                            R.drawable.resource_pfeil_runter,
                            3
                        )
                    } else if (button is MaterialButton) {
                        button.setIcon(
                            DrawableUtil.loadIcon(
                                button.getContext(),
                                R.drawable.resource_pfeil_runter
                            )
                        )
                    }
                }

                View.GONE, View.INVISIBLE -> {
                    setVisibleOrGone(true, textView)
                    if (button is MaterialTextView) {
                        DrawableUtil.setTextViewIcon(
                            button,
                            R.drawable.resource_pfeil_hoch,
                            3
                        )
                    } else if (button is MaterialButton) {
                        button.setIcon(
                            DrawableUtil.loadIcon(
                                button.getContext(),
                                R.drawable.resource_pfeil_hoch
                            )
                        )
                    }
                }
            }
        }

        /**
         * Sets the state directly instead of toggling, so repeated calls with the same flag leave
         * the same result. It uses the same icons as toggleVisibility: up arrow when open, down
         * arrow when closed. Arrows that are neither MaterialTextView nor MaterialButton keep
         * their look.
         */
        fun setExpandedState(open: Boolean, arrow: View?, textView: View?) {

            if (open) {
                if (textView != null) {
                    textView.visibility = View.VISIBLE
                }

                if (arrow is MaterialTextView) {
                    DrawableUtil.setTextViewIcon(arrow, R.drawable.resource_pfeil_hoch, 3)
                } else if (arrow is MaterialButton) {
                    arrow.setIcon(DrawableUtil.loadIcon(arrow.getContext(), R.drawable.resource_pfeil_hoch))
                }
            } else {
                if (textView != null) {
                    textView.visibility = View.GONE
                }

                if (arrow is MaterialTextView) {
                    DrawableUtil.setTextViewIcon(arrow, R.drawable.resource_pfeil_runter, 3)
                } else if (arrow is MaterialButton) {
                    arrow.setIcon(DrawableUtil.loadIcon(arrow.getContext(), R.drawable.resource_pfeil_runter))
                }
            }
        }

        /**
         * canScrollVertically(-1) is true only when the content is scrolled away from the top. The
         * return value reports that at once, while the scroll itself runs later in the posted
         * block. A null view gives false.
         */
        fun scrollToTopIfScrollable(view: NestedScrollView?): Boolean {

            val canScroll = view != null && view.canScrollVertically(-1)
            if (canScroll && view != null) {
                view.post {
                    scrollToTop(view)
                }
            }
            return canScroll
        }

        private fun scrollToTop(scrollView: NestedScrollView) {

            // Type 0 is ViewCompat.TYPE_TOUCH, so a touch-driven nested scroll in progress is
            // stopped before the 400 ms smooth scroll to the top starts.
            scrollView.stopNestedScroll(0)
            scrollView.smoothScrollTo(0, 0, 400)
        }

        /**
         * ColorDrawable(0) is fully transparent, so only the dialog's own layout background shows.
         * The width is set to a share of the activity's display width and the height is left
         * unchanged. Exceptions are logged and not rethrown.
         */
        fun setDialogWidth(dialog: androidx.appcompat.app.AlertDialog?, activity: Activity?) {

            dialog?.window?.setBackgroundDrawable(ColorDrawable(0))

            try {
                val window = dialog?.window
                val layoutParams = window?.attributes
                val displayMetrics = activity?.resources?.displayMetrics

                if (displayMetrics != null) {
                    // Truncates toward zero: for example, 1080 px times 0.82 is 885.6, which gives
                    // 885 px.
                    val width = (displayMetrics.widthPixels * 0.82).toInt() // Schmaler
                    layoutParams?.width = width
                    dialog?.window?.attributes = layoutParams
                }
            } catch (e: Exception) {
                Logger.log(e.toString())
            }
        }

        /**
         * SHOW_IMPLICIT marks the request as not explicitly asked for by the user. The input
         * method only opens for a view that has focus.
         */
        fun showKeyboard(editText: EditText) {

            val imm =
                editText.context?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }

        /**
         * Uses the field's window token. A field that is not attached to a window has no token,
         * and then no keyboard is hidden.
         */
        fun hideKeyboard(editText: EditText) {

            val imm =
                editText.context?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(editText.windowToken, 0)
        }

        /**
         * Posting defers the call until the field's queued work, such as layout and focus changes,
         * has run; a null field is ignored.
         */
        fun showKeyboardDelayed(editText: EditText?) {

            if (editText != null) {
                editText.post { showKeyboard(editText) }
            }
        }

        fun hideKeyboardDelayed(editText: EditText?) {

            if (editText != null) {
                editText.post { hideKeyboard(editText) }
            }
        }

        /**
         * With a null layout, the ?. operator skips the whole call, including the color lookups,
         * so the !! are never reached. The runnable runs on every pull-to-refresh, and this code
         * never calls setRefreshing(false).
         */
        fun setRefreshAction(layout: SwipeRefreshLayout?, runnable: Runnable) {

            layout?.setColorSchemeColors(
                ContextCompat.getColor(layout.context!!, R.color.color_primary),
                ContextCompat.getColor(layout.context!!, R.color.color_primary_dark)
            )

            layout?.setOnRefreshListener { runRunnable(runnable) }
        }

        private fun runRunnable(action: Runnable) {

            action.run()
        }

        /**
         * Always posts to the main looper, so the runnable runs on the UI thread after delayMs
         * even when called from another thread. No handler is kept, so the post cannot be removed
         * through this class.
         */
        fun runDelayed(runnable: Runnable, delayMs: Long) {

            Handler(Looper.getMainLooper())
                .postDelayed({ runOnHandler(runnable) }, delayMs)
        }

        private fun runOnHandler(action: Runnable) {

            action.run()
        }

        /**
         * Returns true whenever AppPrefs flags a critical update, even when no snackbar can be
         * shown because the activity is null or SnackbarHelper has no host.
         */
        fun checkUpdate(currentActivity: AppCompatActivity?): Boolean {

            if (AppPrefs.isCriticalUpdate()) {
                showCriticalUpdateDialog(currentActivity)
                return true
            }

            return false
        }

        private fun showCriticalUpdateDialog(myCurrentActivity: AppCompatActivity?) {

            if (myCurrentActivity == null) {

                return
            }

            val message = myCurrentActivity.getString(R.string.app_update_critical)
            val buttonText = myCurrentActivity.getString(R.string.dashboard_update)

            // Uses an indefinite snackbar with an action, so the message stays until the update
            // button is tapped.
            showActionSnackbar(message, true, buttonText, Runnable {
                openUpdateTarget(
                    myCurrentActivity
                )
            })
        }

        /**
         * On the test system, the user gets an info message, with 5000 passed as its duration.
         * Otherwise the store entry for this app's own application id is opened.
         */
        private fun openUpdateTarget(activity: AppCompatActivity) {

            if (shouldUseTestSystem()) {
                val infoMessage = activity.getString(R.string.app_update_testsystem)
                showToastLong(infoMessage, 5000)
            } else {
                openPlayStore(activity, BuildConfig.APPLICATION_ID)
            }
        }

        /**
         * url is used as the package id. The market: scheme is tried first; if starting it throws,
         * for example because no store app is installed, the web address is tried, and if that
         * also fails an error message is shown. A null activity opens nothing and shows nothing.
         */
        fun openPlayStore(activity: AppCompatActivity?, url: String) {

            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$url")
                )
                activity?.startActivity(intent)
            } catch (e: Exception) {
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$url")
                    )
                    activity?.startActivity(intent)
                } catch (e2: Exception) {
                    showToast(activity?.getString(R.string.app_update_fehler))
                }
            }
        }
    }
}

/** The same members, under the name that files in app.ui use. */
typealias Helper = UiSupport
/**
 * A second alias of UiSupport; it reaches the same companion members as UiSupport and Helper.
 */
typealias AppSettings = UiSupport
