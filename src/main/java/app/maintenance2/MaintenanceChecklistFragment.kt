/*
 * Loads the checklists of the maintenance named by MaintenanceStepsFragment.wartungItem through
 * MaintenanceApi and shows one ChecklistChildFragment page per checklist in a tabbed ViewPager2.
 * onResume starts initViews only when that maintenance id differs from the one stored, and
 * initViews sets the id before it starts the asynchronous load. A successful response replaces the
 * shared checklist list and rebuilds the pages. The FAB popup either opens a checklist through
 * ChecklistNavigator or deletes the selected one, and a deletion changes the shared list locally
 * and rebuilds the pages from it. The list, the pages, the id and the result launcher live in the
 * companion object, so every instance shares them.
 */
package app.maintenance2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import app.model.Checklist
import app.model.TabItem
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.MaintenanceApi
import app.ui.ChecklistNavigator
import app.ui.ConfirmDialogHelper
import app.ui.LoadingDialog
import app.ui.Logger
import app.ui.PopupMenuStyler
import app.ui.SnackbarHelper
import app.ui.TabSetup
import app.ui.UiSupport
import app.ui2.ChecklistChildAdapter
import app.ui2.TicketPagerAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MaintenanceChecklistFragment : Fragment() {

    private var rootView: View? = null
    private var checklistHolder: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var emptyText: MaterialTextView? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null
    private var fab: FloatingActionButton? = null

    /**
     * Title of the checklist under the selected tab, or its position as text when the title is
     * null; an index outside the list, for example 0 on an empty list, yields an empty string.
     */
    private val selectedTitle: String
        get() = try {
            checklists[selectedTabPosition()].title
                ?: selectedTabPosition().toString()
        } catch (e: Exception) {
            ""
        }

    private fun initViews() {
        checklistHolder = rootView?.findViewById(R.id.wartung_check_holder)
        progressBar = rootView?.findViewById(R.id.wartung_check_progress_bar)
        checklistHolder?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE

        tabLayout = rootView?.findViewById(R.id.fragment_root_tab_layout)
        viewPager = rootView?.findViewById(R.id.fragment_root_view_pager)
        emptyText = rootView?.findViewById(R.id.wartung_checklist_empty)

        val details = MaintenanceStepsFragment
        // Stored before the load because loadChecklists reads it and onResume compares against it;
        // with no maintenance item the id is -1.
        currentChecklistId = details.wartungItem?.maintenanceId ?: -1

        // With protocols allowed the flags are false, true, false; with protocols disallowed and
        // not read-only they are true, false, true.
        val showCategory = !details.isProtokollAllowed && !details.isReadOnly
        val showItemNumbers = details.isProtokollAllowed
        val showStatus = !details.isProtokollAllowed

        loadChecklists(showCategory, showItemNumbers, showStatus)

        fab = rootView?.findViewById(R.id.wartung_check_fab)

        // The lambda reads the fragment's context when it is clicked, not when the listener is
        // set.
        fab?.setOnClickListener { view -> showPopupMenu(view, context) }
    }

    @SuppressLint("RestrictedApi")
    private fun showPopupMenu(view: View, context: Context?) {
        if (context == null) return

        val popupContext = PopupMenuStyler.createPopupThemeContext(context)
        val popup = PopupMenu(popupContext, view)
        val menu = popup.menu
        // setOptionalIconsVisible exists only on the MenuBuilder implementation, hence the type check and the
        // RestrictedApi suppression.
        if (menu is MenuBuilder) {
            menu.setOptionalIconsVisible(true)
        }

        // The add entry is always present with order 1, so it comes before the delete entry.
        popup.menu.add(
            Menu.NONE,
            ITEM_ADD_ID,
            1,
            context.getString(R.string.wartung_checkliste_eintrag_checkliste_hinzufuegen_2)
        )
            .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_plus))

        // Delete is offered only while the shared list holds at least one checklist.
        if (!checklists.isEmpty()) {
            popup.menu.add(
                Menu.NONE,
                ITEM_DELETE_ID,
                2,
                context.getString(R.string.wartung_checkliste_eintrag_checkliste_loeschen)
            )
                .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_delete))
        }

        popup.setOnMenuItemClickListener { item -> onMenuItemSelected(context, item) }
        PopupMenuStyler.tintMenuIcons(popup, context)
    }

    private fun onMenuItemSelected(context: Context, item: MenuItem): Boolean {
        when (item.itemId) {
            // The maintenance id, not a checklist id, is passed to the navigator.
            ITEM_ADD_ID -> ChecklistNavigator(context).openChecklist(
                currentChecklistId
            )
            ITEM_DELETE_ID -> ConfirmDialogHelper.showDeleteConfirm(
                UiSupport.getActivityFromContext(context),
                selectedTitle,
                selectedTabPosition()
            ) { deleteSelectedChecklist() }
        }
        // Returns true for every item, so each click counts as handled.
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wartung_check, container, false)
        } else {
            // On later calls the retained view goes through UiSupport.removeFromParent before it
            // is returned again.
            UiSupport.removeFromParent(rootView)
        }

        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result launcher must be registered while the fragment is being created, so this is
        // done in onCreate; the companion keeps the launcher of the most recently created
        // instance. Only RESULT_OK results are forwarded to ChecklistChildAdapter.listener, and
        // other results are dropped.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                ChecklistChildAdapter.listener?.onResult(result.data)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val id = MaintenanceStepsFragment.wartungItem?.maintenanceId ?: -1
        // For example, after id 17 has been loaded, a resume that still sees 17 skips the reload,
        // and one that sees 18 rebuilds everything.
        if (id != currentChecklistId) {
            initViews()
            Logger.log("Wartung Check - Initialisiere ID: $id - Weil diese noch nicht geladen wurde!")
        } else {
            Logger.log("Wartung Check - ID ist noch gleich! Keine Initialisierung nötig!")
        }
    }

    fun reloadWithDelay() {
        checklistHolder?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE
        // After 300 ms on the main thread it reloads with all three flags false, so the child
        // pages get no item numbers, no editing and no status, and the load does not show the FAB.
        Handler(Looper.getMainLooper()).postDelayed({ loadChecklists(false, false, false) }, 300)
    }

    private fun loadChecklists(
        includeCategories: Boolean,
        showItemNumbers: Boolean,
        showStatus: Boolean
    ) {
        ApiClientFactory.getClient(context).create(MaintenanceApi::class.java)
            .getChecklists(currentChecklistId)
            .enqueue(object : Callback<ArrayList<Checklist>> {
                // A network failure leaves the shared list and pages unchanged; it only swaps the
                // spinner for the holder and hides the FAB.
                override fun onFailure(call: Call<ArrayList<Checklist>>, t: Throwable) {
                    checklistHolder?.visibility = View.VISIBLE
                    progressBar?.visibility = View.GONE
                    fab?.visibility = View.INVISIBLE
                }

                override fun onResponse(
                    call: Call<ArrayList<Checklist>>,
                    response: Response<ArrayList<Checklist>>
                ) {
                    handleLoadResponse(
                        response,
                        includeCategories,
                        showItemNumbers,
                        showStatus
                    )
                }
            })
    }

    private fun deleteSelectedChecklist() {
        val dialog = LoadingDialog(context)
        dialog.show()

        ApiClientFactory.getClient(context).create(MaintenanceApi::class.java)
            .deleteChecklist(currentChecklistId, selectedChecklistId())
            .enqueue(DeleteChecklistCallback(dialog, this))
    }

    private fun handleLoadResponse(
        response: Response<ArrayList<Checklist>>,
        includeCategories: Boolean,
        showItemNumbers: Boolean,
        showStatus: Boolean
    ) {
        // A null body is treated as an empty list.
        var list = response.body()
        if (list == null) {
            list = ArrayList()
        }

        // Every successful load replaces the shared list and pages, an empty one too, so no
        // checklist of the maintenance shown before stays behind.
        if (response.isSuccessful) {
            checklists = list
            populateTabs(list, includeCategories, showItemNumbers, showStatus)
        }
        // This runs after populateTabs, so the tabs and pager it made visible are hidden again
        // when the result is empty. After a failed response the old pages and the shared list are
        // kept but hidden.
        if (response.isSuccessful && !list.isEmpty()) {
            emptyText?.visibility = View.GONE
        } else {
            tabLayout?.visibility = View.GONE
            viewPager?.visibility = View.GONE
            emptyText?.visibility = View.VISIBLE
            if (response.isSuccessful && includeCategories) {
                fab?.show()
            }
        }

        checklistHolder?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
    }

    private fun populateTabs(
        list: ArrayList<Checklist>,
        includeCategories: Boolean,
        showItemNumbers: Boolean,
        showStatus: Boolean
    ) {
        // Each call replaces the shared page list with a new one, so pages from an earlier build
        // are not reused.
        pageItems = ArrayList()
        var index = 0

        list.forEach { item ->
            val fragment = ChecklistChildFragment()
            fragment.setChecklistId(item.checklistId ?: -1)
            fragment.setDescription(item.checklistType ?: "")
            fragment.setItems(item.groups ?: ArrayList())
            // The child's item-number flag receives includeCategories, and its editable flag
            // receives showItemNumbers.
            fragment.setShowItemNumbers(includeCategories)
            fragment.setEditable(showItemNumbers)
            fragment.setShowStatus(showStatus)
            // An untitled third checklist is named "2", but TabItem gets the raw title, which may
            // be null.
            fragment.setName(item.title ?: index.toString())
            fragment.setPosition(index++)
            fragment.bindChecklist(item)
            fragment.setCoordinator(SnackbarHelper.host)
            pageItems.add(TabItem(fragment, item.title))
        }

        val activity = UiSupport.getActivityFromContext(context)
        // Without an activity the page list is filled, but no adapter is set and the tabs stay as
        // they were.
        if (activity != null) {
            // The adapter is built on this fragment's child fragment manager and lifecycle, so
            // child pages are owned by this fragment.
            val adapter =
                TicketPagerAdapter(childFragmentManager, lifecycle, pageItems)
            viewPager?.adapter = adapter
            TabSetup().setupTabs(tabLayout, viewPager, pageItems)
            tabLayout?.setVisibility(View.VISIBLE)
            viewPager?.setVisibility(View.VISIBLE)
            if (includeCategories) {
                fab?.show()
            }
        }
    }

    private fun selectedChecklist(): Checklist? {
        return try {
            // A selected tab position outside the list, such as -1 or any index on an empty list,
            // throws and is turned into null.
            checklists[selectedTabPosition()]
        } catch (e: Exception) {
            null
        }
    }

    private fun selectedChecklistId(): Int {
        return try {
            // Gives -1 when the checklist has no id or the position is outside the list;
            // deleteSelectedChecklist sends that value unchanged.
            checklists[selectedTabPosition()].checklistId ?: -1
        } catch (e: Exception) {
            -1
        }
    }

    private fun selectedTabPosition(): Int {
        return try {
            // TabLayout reports -1 when no tab is selected, so callers that index the list with it
            // fall through to their fallback values.
            if (tabLayout != null) tabLayout?.selectedTabPosition ?: 0 else 0
        } catch (e: Exception) {
            0
        }
    }

    fun getTabLayout(): TabLayout? {
        return tabLayout
    }

    /**
     * Rebuilds the pages from the given list with the same flag rules as initViews, without
     * reloading and without touching the shared list.
     */
    fun showChecklists(list: ArrayList<Checklist>) {
        val details = MaintenanceStepsFragment

        populateTabs(
            list,
            !details.isProtokollAllowed && !details.isReadOnly,
            details.isProtokollAllowed,
            !details.isProtokollAllowed
        )
        // This applies the same empty-state handling as a load, after populateTabs has run.
        if (list.isEmpty()) {
            tabLayout?.visibility = View.GONE
            viewPager?.visibility = View.GONE
            emptyText?.visibility = View.VISIBLE
        } else emptyText?.visibility = View.GONE
    }

    /**
     * The loading dialog is dismissed on every outcome. A transport failure shows no message.
     */
    private class DeleteChecklistCallback(
        private val dialog: LoadingDialog,
        private val fragment: MaintenanceChecklistFragment
    ) : Callback<Response<Void>> {

        override fun onFailure(call: Call<Response<Void>>, t: Throwable) {
            dialog.dismiss()
        }

        override fun onResponse(call: Call<Response<Void>>, response: Response<Response<Void>>) {
            dialog.dismiss()
            if (response.isSuccessful) {
                // The selected tab is read when the response arrives, not when the deletion was
                // confirmed.
                val selectedChecklist = fragment.selectedChecklist()
                if (selectedChecklist != null) {
                    // The pages are rebuilt from the shared list after the removal, with no new
                    // request to the server.
                    checklists.remove(selectedChecklist)
                    fragment.showChecklists(checklists)
                    UiSupport.showToast(fragment.context?.getString(R.string.wartung_checkliste_loeschen))
                } else {
                    UiSupport.showToast(fragment.context?.getString(R.string.wartung_checklist_fehler_2))
                }
            } else {
                // A non-success HTTP status shows the message produced by ErrorParser from the
                // response.
                UiSupport.showToast(ErrorParser.parse(response))
            }
        }
    }

    /**
     * These values are static, so all instances share them and they outlive any single fragment.
     * Only this class can replace the lists, while currentChecklistId starts at 0 and can be
     * written from anywhere.
     */
    companion object {
        /**
         * These ids tell the two popup entries apart in onMenuItemSelected.
         */
        private const val ITEM_ADD_ID = 1
        private const val ITEM_DELETE_ID = 2
        var resultLauncher: ActivityResultLauncher<Intent>? = null
            private set

        var pageItems: ArrayList<TabItem> = ArrayList<TabItem>()
            private set
        var checklists = ArrayList<Checklist>()
            private set
        var currentChecklistId = 0
    }
}
