/*
 * Shows the start dashboard: a grid of menu tiles, a notification bell and a version card,
 * revealed only after several async loads finish. The first resume runs initViews, which builds
 * the fixed tiles, starts the duty-plan and sign-me status requests and binds the version card.
 * Each finished load sets its own flag, and a one-second poll (checkReadyAndSetup) waits for all
 * four flags. Then setupMenu inserts the conditional tiles and attaches the adapter, and the
 * loading animation gives way to the content. Taps are dispatched by matching the tile title
 * against string resources.
 */
package app.dashboard

import android.Manifest
import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.TooltipCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.AdminActivity
import com.telvilor.sitemanTicketSystem.BenachrichtigungenActivity
import com.telvilor.sitemanTicketSystem.ChangeLogActivity
import com.telvilor.sitemanTicketSystem.DienstplanActivity
import com.telvilor.sitemanTicketSystem.FeedbackActivity
import com.telvilor.sitemanTicketSystem.MainActivity
import com.telvilor.sitemanTicketSystem.SignMeActivity
import com.telvilor.sitemanTicketSystem.TutorialActivity
import com.telvilor.sitemanTicketSystem.ZwischenablageActivity
import com.telvilor.sitemanTicketSystem.widgets.AppWidgetInfo
import com.telvilor.sitemanTicketSystem.widgets.AppWidgetMenu
import com.onesignal.OneSignal
import app.config.AppConfig
import app.model.DashboardItem
import app.model.ContactDetail
import app.model.UnreadCountResponse
import app.remote.AbsenceResponse
import app.remote.AbsenceService
import app.remote.ApiClientFactory
import app.remote.NotificationApi
import app.remote.SignMeApi
import app.remote.SignMeStatus
import app.remote.SiteshopApi
import app.ui.AppPrefs
import app.ui.ConfirmDialogHelper
import app.ui.GpsTracker
import app.ui.LoadingDialog
import app.ui.SignMeStatusMapper
import app.ui.UiSupport
import app.ui.AppInfoCards
import app.ui.UpdateChecker
import app.ui.LocalFiles
import app.ui.DrawableUtil
import app.ui2.ContactDetailsAdapter
import app.ui2.DashboardAdapter
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DashboardFragment : Fragment() {

    /**
     * Inflated once in onCreateView and kept, so later onCreateView calls return the same view and
     * the references found in initViews stay valid.
     */
    private var rootView: View? = null
    private var notificationIcon: ImageView? = null
    private var notificationProgressBar: ProgressBar? = null
    private var menuRecyclerView: RecyclerView? = null
    private var nestedScrollView: NestedScrollView? = null
    /**
     * Tile list shared with DashboardAdapter: buildMenuItems replaces it, setupMenu inserts into
     * it before the adapter is created, and updateGpsItem edits entries in place.
     */
    private var menuItems: ArrayList<DashboardItem> = ArrayList()
    /**
     * Sign-me status word from the server; it stays "NOT_KNOWN" when no response carries one, and
     * is passed to SignMeStatusMapper together with the two booleans below when the sign-me tile
     * is tapped.
     */
    private var userStatus = "NOT_KNOWN"
    private var signMeEnabled = false
    private var signMeAllowed = false
    /**
     * Set true by both sign-me callbacks, success or failure, so the ready check is released
     * either way.
     */
    private var signMeLoaded = false
    /**
     * True only when the sign-me status call returned a successful response; decides whether
     * setupMenu adds the sign-me tile.
     */
    private var signMeOffered = false

    private var dashboardHolder: LinearLayout? = null
    private var dashboardProgressBar: LottieAnimationView? = null
    /**
     * Counts the tiles added after the first one: admin (optional), GPS (always) and shop
     * (optional), so it ends between 1 and 3. setupMenu inserts the sign-me and duty-plan tiles at
     * this index.
     */
    private var menuIndexOffset = 0
    /**
     * Set by the absence-status callbacks, not by the unread-count request; one of the four ready
     * flags.
     */
    private var notificationsLoaded = false
    private var hasDutyPlan = false
    private var menuBuilt = false
    private var versionLoaded = false

    companion object {
        /**
         * Lives in the companion object, so it outlasts fragment instances: once true, later
         * resumes skip initViews until setShown(false) is called.
         */
        private var dashboardShown = false
        fun setShown(value: Boolean) {
            dashboardShown = value
        }
    }

    /**
     * Resets the ready flags before the loads start, so the poll waits for fresh results instead
     * of reusing earlier ones. The view lookups come first because the ready check later uses the
     * holder, progress animation and recycler view found here.
     */
    private fun initViews() {
        dashboardHolder = rootView?.findViewById(R.id.dashboard_holder)
        dashboardProgressBar = rootView?.findViewById(R.id.dashboard_progress_bar)

        menuIndexOffset = 0
        notificationsLoaded = false
        hasDutyPlan = false
        menuBuilt = false
        versionLoaded = false
        signMeLoaded = false

        nestedScrollView = rootView?.findViewById(R.id.nestedScrollView)
        rootView?.findViewById<ImageView>(R.id.dashboard_logout_icon)?.let {
            TooltipCompat.setTooltipText(it, context?.getString(R.string.abmeldung))
        }
        rootView?.findViewById<ImageView>(R.id.dashboard_logout_icon)?.setOnClickListener { onLogoutClick(it) }

        notificationIcon = rootView?.findViewById(R.id.dashboard_benachrichtigungen_icon)
        notificationIcon?.let {
            TooltipCompat.setTooltipText(it, context?.getString(R.string.benachrichtigungen))
        }
        notificationIcon?.setOnClickListener { openNotifications(it) }
        notificationProgressBar = rootView?.findViewById(R.id.dashboard_benachrichtigungen_icon_progress_bar)

        menuRecyclerView = rootView?.findViewById(R.id.dashboard_funktionen_recycler_view)
        // A zero change duration lets notifyItemChanged from updateGpsItem redraw the GPS tile
        // without a cross-fade.
        menuRecyclerView?.itemAnimator?.setChangeDuration(0L)

        buildMenuItems()

        // The card binder reports completion through onFinished, which sets versionLoaded, the
        // third ready flag.
        AppInfoCards.bindCards(rootView?.findViewById<MaterialCardView>(R.id.dashboard_version_include), null, object : AppInfoCards.Companion.OnCardsBoundListener {
            override fun onFinished() { versionLoaded = true }
        })

        updateSubTitleVisibility()

        // Whenever the tracker finishes sending a position, the GPS tile subtitle is refreshed
        // from AppPrefs.lastGpsUpdate.
        GpsTracker.instance(context)?.setListener(object : GpsTracker.OnSendCompleteListener {
            override fun onDone() { updateGpsItem() }
        })
    }

    private fun onLogoutClick(view: View) {
        // The session data is cleared only after the user confirms the dialog.
        ConfirmDialogHelper.showLogoutConfirm(UiSupport.helper.getActivityFromContext(activity)) { clearSessionData() }
    }

    private fun openNotifications(view: View) {
        view.context?.startActivity(Intent(view.context, BenachrichtigungenActivity::class.java))
    }

    private fun updateSubTitleVisibility() {
        // The subtitle is visible only while the test system is in use.
        rootView?.findViewById<MaterialTextView>(R.id.dashboard_sub_title)?.visibility =
            if (UiSupport.helper.shouldUseTestSystem()) View.VISIBLE else View.GONE
    }

    private fun updateWelcomeText() {
        // Line breaks in the greeting are turned into spaces.
        rootView?.findViewById<MaterialTextView>(R.id.dashboard_willkommen)?.text =
            UiSupport.helper.getGreeting(AppPrefs.loginFirstName, context)?.replace("\n", " ")
    }

    /**
     * Restarts the hosting activity with its own intent; does nothing when no activity can be
     * resolved.
     */
    private fun recreateActivity() {
        val currentActivity = UiSupport.helper.getActivityFromContext(activity)
        if (currentActivity != null) {
            currentActivity.finish()
            startActivity(currentActivity.intent)
        }
    }

    /**
     * Recomputes the GPS subtitle the same way buildMenuItems does (dash resource when
     * lastGpsUpdate is blank) and notifies the adapter only if the text changed, so repeated
     * tracker callbacks with the same time cause no rebind. Nothing happens while the list has no
     * tile with id 1.
     */
    private fun updateGpsItem() {
        val gpsIndex = findGpsIndex()
        if (gpsIndex != -1) {
            val subtitle = if (UiSupport.helper.isBlank(AppPrefs.lastGpsUpdate)) context?.getString(R.string.bindestrich) else AppPrefs.lastGpsUpdate
            if (menuItems[gpsIndex].subtitle != subtitle) {
                menuItems[gpsIndex].subtitle = subtitle
                menuRecyclerView?.adapter?.notifyItemChanged(gpsIndex)
            }
        }
    }

    private fun onLogoutComplete() { recreateActivity() }

    /**
     * Builds the tiles known up front in display order and fires the two status requests that
     * setupMenu depends on. Their callbacks run later, so the result flags are read only by the
     * polled ready check, never here.
     */
    private fun buildMenuItems() {
        menuIndexOffset = 0
        menuItems = ArrayList()
        menuItems.add(DashboardItem(context?.getString(R.string.dashboard_meine_daten), context?.getString(R.string.dashboard_meine_daten_text), R.drawable.resource_meine_daten))

        // Admin tile only when the lower-cased login email is contained in AppConfig.adminUsers.
        if (AppConfig.adminUsers.contains(AppPrefs.userEmail.lowercase())) {
            menuItems.add(DashboardItem(context?.getString(R.string.dashboard_admin), context?.getString(R.string.dashboard_admin_text), R.drawable.resource_admin))
            menuIndexOffset++
        }

        val gpsSubtitle = if (UiSupport.helper.isBlank(AppPrefs.lastGpsUpdate)) context?.getString(R.string.bindestrich) else AppPrefs.lastGpsUpdate
        // The trailing 1 is the id by which findGpsIndex and the click handler find this tile; its
        // subtitle is the last GPS update text or a dash.
        menuItems.add(DashboardItem(context?.getString(R.string.dashboard_gps_update_title), gpsSubtitle, R.drawable.resource_gps_position, 1))
        menuIndexOffset++

        if (AppPrefs.isShopVisible) {
            menuItems.add(DashboardItem(context?.getString(R.string.dashboard_siteshop), context?.getString(R.string.dashboard_siteshop_text), R.drawable.resource_shop))
            menuIndexOffset++
        }

        // The change-log tile is left out while the test system is in use.
        if (!UiSupport.helper.shouldUseTestSystem()) {
            menuItems.add(DashboardItem(context?.getString(R.string.dashboard_change_log), context?.getString(R.string.dashboard_change_log_text), R.drawable.resource_change_log))
        }

        menuItems.add(DashboardItem(context?.getString(R.string.dashboard_update), context?.getString(R.string.dashboard_update_text), R.drawable.resource_update))
        menuItems.add(DashboardItem(context?.getString(R.string.zwischenablage_titel), context?.getString(R.string.zwischenablage_text), R.drawable.resource_clipboard))

        val appWidgetManager = context?.getSystemService(Context.APPWIDGET_SERVICE) as AppWidgetManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager?.isRequestPinAppWidgetSupported == true) {
            menuItems.add(DashboardItem(context?.getString(R.string.dashboard_widget), context?.getString(R.string.dashboard_widget_text), R.drawable.resource_widgets))
        }

        menuItems.add(DashboardItem(context?.getString(R.string.feedback_titel), context?.getString(R.string.dashboard_feedback_text), R.drawable.resource_verbesserung))
        menuItems.add(DashboardItem(context?.getString(R.string.dashboard_tutorial), context?.getString(R.string.dashboard_tutorial_text), R.drawable.resource_tutorial))

        ApiClientFactory.instance.client(context).service(AbsenceService::class.java)
            .status()
            .enqueue(object : Callback<AbsenceResponse> {
                override fun onResponse(call: Call<AbsenceResponse>, response: Response<AbsenceResponse>) {
                    // The duty-plan tile is wanted only when the body says isActive is true; a
                    // null body or error response counts as inactive. Both callbacks set
                    // notificationsLoaded, so the ready check is released even on failure.
                    hasDutyPlan = response.body()?.isActive == true
                    notificationsLoaded = true
                }
                override fun onFailure(call: Call<AbsenceResponse>, t: Throwable) {
                    notificationsLoaded = true
                    hasDutyPlan = false
                }
            })

        // Sign-me: registered means sign-me is set up, verified that signing is allowed; the status word tells a
        // registration or verification under way
        ApiClientFactory.instance.client(context).service(SignMeApi::class.java)
            .getSigningStatus()
            .enqueue(object : Callback<SignMeStatus> {
                override fun onResponse(call: Call<SignMeStatus>, response: Response<SignMeStatus>) {
                    // On an error response the body is null, so both booleans become false and
                    // userStatus keeps its previous value.
                    signMeEnabled = response.body()?.registrated == true
                    signMeAllowed = response.body()?.verified == true
                    response.body()?.status?.let { userStatus = it }
                    signMeOffered = response.isSuccessful
                    signMeLoaded = true
                }
                override fun onFailure(call: Call<SignMeStatus>, t: Throwable) {
                    signMeOffered = false
                    signMeLoaded = true
                }
            })

        // Marks the build done and starts polling; the poll keeps reposting until all four flags
        // are true.
        menuBuilt = true
        scheduleReadyCheck()
    }

    /**
     * Runs once the ready check passes. Both tiles go to index menuIndexOffset, sign-me first, so
     * the duty-plan tile inserted after it pushes sign-me one place down. Example: with no admin
     * and no shop tile the offset is 1, giving [Meine Daten, duty plan, sign-me, GPS, ...].
     */
    private fun setupMenu() {
        // The sign-me tile only when the service answered with the user's sign-me status
        if (signMeOffered) {
            menuItems.add(menuIndexOffset, DashboardItem(context?.getString(R.string.sign_me_title), context?.getString(R.string.dashboard_sign_me_text), R.drawable.resource_unterschreiben))
        }
        if (hasDutyPlan) {
            menuItems.add(menuIndexOffset, DashboardItem(context?.getString(R.string.dienstplan_titel), context?.getString(R.string.dienstplan_text), R.drawable.resource_dienstplan))
        }

        menuRecyclerView?.let { recyclerView ->
            recyclerView.adapter = DashboardAdapter(menuItems).apply {
                setOnItemClickListener(object : DashboardAdapter.ItemClickListener {
                    @SuppressLint("NewApi")
                    override fun onItemClick(dashboardModel: DashboardItem) {
                        // The GPS tile's title is dashboard_gps_update_title, not the
                        // dashboard_gps_update string matched below, so it is recognised by id 1
                        // and mapped onto that action. Every other tile is matched by its title
                        // text, so a new tile reacts to taps only if its title equals one of these
                        // strings.
                        val action = if (dashboardModel.id == 1) context?.getString(R.string.dashboard_gps_update) else dashboardModel.title
                        when (action) {
                            context?.getString(R.string.dashboard_meine_daten) -> showMeineDatenSheet(UiSupport.helper.getActivityFromContext(context))
                            context?.getString(R.string.dashboard_admin) -> {
                                // Leaves a callback on AdminActivity that restarts this fragment's
                                // activity through onLogoutComplete.
                                AdminActivity.pendingRunnable = Runnable { onLogoutComplete() }
                                context?.startActivity(Intent(context, AdminActivity::class.java))
                            }
                            context?.getString(R.string.dashboard_change_log) -> startActivity(Intent(context, ChangeLogActivity::class.java))
                            context?.getString(R.string.feedback_titel) -> context?.startActivity(Intent(context, FeedbackActivity::class.java))
                            context?.getString(R.string.dashboard_gps_update) -> {
                                // Without the location permission it is asked for first, as the photos ask for the camera
                                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                                } else {
                                    showGpsUpdate()
                                }
                            }
                            context?.getString(R.string.dashboard_siteshop) -> {
                                // The loading dialog is handed to DashboardSiteshopCallback, which
                                // dismisses it on every outcome.
                                val dialog = LoadingDialog(context)
                                dialog.show()
                                ApiClientFactory.instance.client(context).service(SiteshopApi::class.java)
                                    .authToken()
                                    .enqueue(DashboardSiteshopCallback(this@DashboardFragment, dialog))
                            }
                            context?.getString(R.string.dashboard_tutorial) -> startActivity(Intent(context, TutorialActivity::class.java))
                            context?.getString(R.string.dashboard_update) -> UpdateChecker().checkForUpdate(UiSupport.helper.getActivityFromContext(context), true)
                            // The dialog offers two widget kinds; each Runnable asks the launcher
                            // to pin that provider, and with a null manager the request does
                            // nothing.
                            context?.getString(R.string.dashboard_widget) -> context?.let { ctx ->
                                val appWidgetManager = ctx.getSystemService(Context.APPWIDGET_SERVICE) as AppWidgetManager?
                                ConfirmDialogHelper.showWidgetPinDialog(UiSupport.helper.getActivityFromContext(ctx),
                                    Runnable { requestAppWidgetInfoPin(appWidgetManager, ctx) },
                                    Runnable { requestAppWidgetMenuPin(appWidgetManager, ctx) })
                            }
                            context?.getString(R.string.dienstplan_titel) -> context?.startActivity(Intent(context, DienstplanActivity::class.java))
                            context?.getString(R.string.sign_me_title) -> {
                                // The start step is derived from the three sign-me values loaded
                                // in buildMenuItems and handed over through a static setter before
                                // the activity starts.
                                SignMeActivity.setStartStep(SignMeStatusMapper.mapSignMeStatus(signMeEnabled, signMeAllowed, userStatus))
                                context?.startActivity(Intent(context, SignMeActivity::class.java))
                            }
                            context?.getString(R.string.zwischenablage_titel) -> context?.startActivity(Intent(context, ZwischenablageActivity::class.java))
                        }
                    }

                    private fun requestAppWidgetInfoPin(appWidgetManager: AppWidgetManager?, context: Context) {
                        appWidgetManager?.requestPinAppWidget(ComponentName(context, AppWidgetInfo::class.java), null, null)
                    }

                    private fun requestAppWidgetMenuPin(appWidgetManager: AppWidgetManager?, context: Context) {
                        appWidgetManager?.requestPinAppWidget(ComponentName(context, AppWidgetMenu::class.java), null, null)
                    }
                })
            }
        }
    }

    /**
     * Registered in a property initializer, so it exists before the fragment is created, as
     * registerForActivityResult requires. A grant goes straight to showGpsUpdate; a denial shows a
     * snackbar in the activity's coordinator layout.
     */
    private val locationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) showGpsUpdate()
        else UiSupport.helper.showSnackbar(activity?.findViewById(R.id.coordinatorLayout), getString(R.string.dashboard_gps_berechtigung))
    }

    /**
     * Builds a Location from the stored last latitude and longitude and passes it to
     * ConfirmDialogHelper.updateLocation with false as the third argument.
     */
    private fun showGpsUpdate() {
        val activity = UiSupport.helper.getActivityFromContext(context)
        val location = Location("")
        location.latitude = AppPrefs.lastGpsLat.toDouble()
        location.longitude = AppPrefs.lastGpsLon.toDouble()
        ConfirmDialogHelper.updateLocation(activity, location, false)
    }

    /**
     * Shows the small spinner, then chooses the bell from the unread count: a missing body or a
     * count of 0 gives the plain bell in the icon tint, any other count gives the new-notification
     * bell in the primary colour. A failed request also falls back to the plain bell, and in every
     * case the spinner hides 500 ms later.
     */
    private fun loadNotificationIcon() {
        notificationProgressBar?.visibility = View.VISIBLE
        ApiClientFactory.instance.client(context).service(NotificationApi::class.java)
            .unreadCount()
            .enqueue(object : Callback<UnreadCountResponse> {
                override fun onResponse(call: Call<UnreadCountResponse>, response: Response<UnreadCountResponse>) {
                    if ((response.body()?.count ?: 0) == 0) {
                        notificationIcon?.let {
                            ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(ContextCompat.getColor(it.context, R.color.color_icon_tint)))
                            it.setImageDrawable(DrawableUtil.load(it.context, R.drawable.resource_benachrichtigung))
                        }
                    } else {
                        notificationIcon?.let {
                            ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(ContextCompat.getColor(it.context, R.color.color_primary)))
                            it.setImageDrawable(DrawableUtil.load(it.context, R.drawable.resource_benachrichtigung_neu))
                        }
                    }
                    scheduleHideProgress()
                }
                override fun onFailure(call: Call<UnreadCountResponse>, t: Throwable) {
                    notificationIcon?.let {
                        ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(ContextCompat.getColor(it.context, R.color.color_icon_tint)))
                        it.setImageDrawable(DrawableUtil.load(it.context, R.drawable.resource_benachrichtigung))
                    }
                    scheduleHideProgress()
                }
            })
    }

    /**
     * Keeps six preference values across AppPrefs.clearAll: they are read first, the store is
     * cleared, then they are written back, so a read moved below clearAll would lose its value.
     * Local files are then cleared, the push-notification external user id is removed,
     * MainActivity is refreshed and the activity restarted.
     */
    private fun clearSessionData() {
        val settingsSessionToken = AppPrefs.sec
        val settingsSessionTest = AppPrefs.secTest
        val settingsUserName = AppPrefs.userName
        val settingsBuildType = AppPrefs.appBuildType
        val isFirstStart = AppPrefs.isFirstStart
        val clipboardItems = AppPrefs.clipboardList

        AppPrefs.clearAll()

        AppPrefs.isFirstStart = isFirstStart
        AppPrefs.appBuildType = settingsBuildType
        AppPrefs.sec = settingsSessionToken
        AppPrefs.secTest = settingsSessionTest
        AppPrefs.userName = settingsUserName
        AppPrefs.clipboardList = clipboardItems

        LocalFiles.clearAll(UiSupport.helper.getActivityFromContext(context))
        OneSignal.removeExternalUserId()

        MainActivity.refresh()
        recreateActivity()
    }

    /**
     * Returns the index of the first tile with id 1, or -1 when there is none.
     */
    private fun findGpsIndex(): Int {
        for ((index, item) in menuItems.withIndex()) {
            if (item.id == 1) return index
        }
        return -1
    }

    private fun scheduleReadyCheck() {
        // Posting to the main looper makes the check and the later menu setup run on the UI
        // thread.
        Handler(Looper.getMainLooper()).postDelayed(Runnable { checkReadyAndSetup() }, 1000)
    }

    /**
     * While any of the four flags is false it reposts itself one second later; once all are true
     * it builds the final menu and swaps the loading animation for the dashboard. Example: if the
     * last load finishes 2.3 s after buildMenuItems, the third check, at 3 s, passes.
     */
    private fun checkReadyAndSetup() {
        when {
            !(notificationsLoaded && menuBuilt && versionLoaded && signMeLoaded) -> { scheduleReadyCheck() }
            else -> {
                setupMenu()
                dashboardHolder?.visibility = View.VISIBLE
                dashboardProgressBar?.visibility = View.GONE
            }
        }
    }

    private fun scheduleHideProgress() {
        Handler(Looper.getMainLooper()).postDelayed(Runnable { hideProgress() }, 500)
    }

    private fun hideProgress() { notificationProgressBar?.visibility = View.GONE }

    private fun onRevisit() { }

    /**
     * Opens a bottom sheet listing the stored name, email, mobile and company. The name is shown
     * only when first and last name both have values, otherwise "-"; email, mobile and company
     * rows appear only when they have values. Nothing happens when activity is null. Collapsing is
     * skipped, and any row action closes the sheet through DashboardMenuListener.
     */
    fun showMeineDatenSheet(activity: AppCompatActivity?) {
        if (activity == null) return
        val view = LayoutInflater.from(activity).inflate(
            R.layout.bottom_dialog_dashboard_meine_daten,
            activity.findViewById(android.R.id.content),
            false
        )
        val dialog = BottomSheetDialog(activity, R.style.BottomSheetDialog)
        val recyclerView = view.findViewById<RecyclerView>(R.id.dialog_meine_daten_recycler_view)

        val items = ArrayList<ContactDetail>()
        val firstName = AppPrefs.loginFirstName
        val lastName = AppPrefs.loginLastName
        val name = if (UiSupport.helper.hasValue(firstName) && UiSupport.helper.hasValue(lastName)) "$firstName $lastName" else "-"
        val email = AppPrefs.userEmail.lowercase()
        val mobile = AppPrefs.userMobile
        val company = AppPrefs.userCompany

        items.add(ContactDetail("", context?.getString(R.string.dashboard_name), UiSupport.helper.orDash(name), R.drawable.resource_name, null))
        if (UiSupport.helper.hasValue(email)) {
            items.add(ContactDetail("Teilen-E-Mail", context?.getString(R.string.dashboard_e_mail), UiSupport.helper.orDash(email), R.drawable.resource_email, null))
        }
        if (UiSupport.helper.hasValue(mobile)) {
            items.add(ContactDetail("Teilen-Telefon", context?.getString(R.string.mobil), UiSupport.helper.orDash(mobile), R.drawable.resource_mobil, null))
        }
        if (UiSupport.helper.hasValue(company)) {
            items.add(ContactDetail("", context?.getString(R.string.dashboard_unternehmen), UiSupport.helper.orDash(company), R.drawable.resource_unternehmen, null))
        }

        val adapter = ContactDetailsAdapter(items, null)
        adapter.setActionListener(DashboardMenuListener(dialog))
        recyclerView?.adapter = adapter

        dialog.setContentView(view)
        val behavior = dialog.behavior
        behavior.setState(3)
        behavior.setSkipCollapsed(true)
        dialog.show()
    }

    /**
     * Inflates the layout only on the first call; returning the cached view keeps the view
     * references set in initViews valid.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dashboard, container, false)
        }
        return rootView
    }

    /**
     * Only the first resume per process runs initViews; later ones call the empty onRevisit. The
     * bell and the greeting are refreshed on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (!dashboardShown) {
            initViews()
            dashboardShown = true
        } else {
            onRevisit()
        }
        loadNotificationIcon()
        updateWelcomeText()
    }

    /**
     * Returns the helper's answer for the dashboard's scroll view.
     */
    fun canScrollDashboard(): Boolean = UiSupport.helper.scrollToTopIfScrollable(nestedScrollView)
}
