/*
 * Shows the saved clipboard entries in a list where the user can swipe, pin, copy or delete them,
 * and opens a bottom sheet with one entry's details. AppPrefs holds the stored list. refreshList
 * loads it, sorts it and puts a new ClipboardAdapter on the recycler view. Each swipe, pin toggle,
 * delete or clear-all writes the changed list back with AppPrefs.saveClipboard. onCreate calls
 * initViews after setContentView, and the view fields must be set before refreshList runs.
 */
package com.telvilor.sitemanTicketSystem

import app.ui2.ClipboardAdapter
import app.ui2.ContactDetailsAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import app.model.ContactDetail
import app.model.HistoryEntry
import app.task.SwipeToDeleteCallback
import app.ui.AppPrefs
import app.ui.ConfirmDialogHelper
import app.ui.ContactActions
import app.ui.DividerDrawableTask
import app.ui.UiSupport

class ZwischenablageActivity : AppCompatActivity() {

    /**
     * The view fields are filled in initViews; if an id is not found the field stays null and
     * every ?. call on it does nothing.
     */
    private var coordinatorLayout: CoordinatorLayout? = null
    private var backArrow: ImageView? = null
    private var clearAllIcon: ImageView? = null
    private var emptyText: MaterialTextView? = null
    private var recyclerView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView, so the inflated layout uses it.
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_zwischenablage)
        initViews()
    }

    private fun initViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout)
        backArrow = findViewById(R.id.zwischenablage_activity_back_arrow)
        clearAllIcon = findViewById(R.id.zwischenablage_activity_alle_loeschen)
        emptyText = findViewById(R.id.zwischenablage_activity_empty)
        recyclerView = findViewById(R.id.zwischenablage_activity_recycler_view)

        DividerDrawableTask(this, recyclerView).execute()

        ItemTouchHelper(
            SwipeToDeleteCallback(
                this,
                object : SwipeToDeleteCallback.OnSwipeListener {
                    override fun onItemSwiped(viewHolder: RecyclerView.ViewHolder) {
                        // Returns without changes if no adapter is set yet or the adapter is not a
                        // ClipboardAdapter.
                        val adapter = recyclerView?.adapter as ClipboardAdapter? ?: return

                        val position = viewHolder.adapterPosition

                        // Eintrag entfernen
                        adapter.items.removeAt(position)

                        // Immer speichern
                        AppPrefs.saveClipboard(adapter.items)

                        // RecyclerView aktualisieren
                        recyclerView?.adapter?.notifyItemRemoved(position)
                        // Rebinding the rows from the removed position onward keeps their bound
                        // positions current after the shift.
                        recyclerView?.adapter?.notifyItemRangeChanged(position, recyclerView?.adapter?.itemCount ?: 0)

                        // Waiting 300 ms lets the removal animation play before the empty text or
                        // clear-all icon changes.
                        Handler(Looper.getMainLooper()).postDelayed({
                            updateEmptyState(adapter)
                        }, 300)
                    }
                }
            )
        ).attachToRecyclerView(recyclerView)

        backArrow?.setOnClickListener { onBackPressed() }
        clearAllIcon?.setOnClickListener {
            // Saves an empty list and reloads it, so refreshList takes its empty branch and hides
            // the recycler view.
            ConfirmDialogHelper.confirmClearAll(this) {
                AppPrefs.saveClipboard(ArrayList())
                refreshList()
            }
        }

        refreshList()
    }

    /**
     * Only switches the empty text and the clear-all icon; unlike refreshList it leaves the
     * recycler view's visibility unchanged.
     */
    private fun updateEmptyState(adapter: ClipboardAdapter) {
        if (adapter.items.isEmpty()) {
            emptyText?.visibility = View.VISIBLE
            clearAllIcon?.visibility = View.GONE
        } else {
            emptyText?.visibility = View.GONE
            clearAllIcon?.visibility = View.VISIBLE
        }
    }

    /**
     * Each call builds a new adapter, so every listener below works on that call's own sorted
     * list.
     */
    private fun refreshList() {
        val list = AppPrefs.loadClipboard()

        // On an empty list it returns early and leaves the previous adapter on the recycler view,
        // which is then hidden.
        if (list.isEmpty()) {
            emptyText?.visibility = View.VISIBLE
            clearAllIcon?.visibility = View.GONE
            recyclerView?.visibility = View.GONE
            return
        }

        clearAllIcon?.visibility = View.VISIBLE
        recyclerView?.visibility = View.VISIBLE

        // Entries with isRead true come first, newest timestamp first within each group. For
        // example, (false,5), (true,1), (true,3) become (true,3), (true,1), (false,5). The
        // ArrayList copy can be changed by the callbacks below.
        val sorted = ArrayList(list.sortedWith(compareByDescending<HistoryEntry> { it.isRead }.thenByDescending { it.timestamp }))

        recyclerView?.let { view ->
            val adapter = ClipboardAdapter(sorted)

            adapter.setOnEntryClickListener(object : ClipboardAdapter.OnEntryClickListener {
                override fun onEntryClick(model: HistoryEntry, index: Int) {
                    // Passes the same sorted list and index so that deleting from the sheet
                    // removes the matching row.
                    showDetailsDialog(model, sorted, index)
                }
            })

            adapter.setOnCopyListener(object : ClipboardAdapter.OnCopyListener {
                override fun onCopy(text: String) {
                    ContactActions.copyText(
                        this@ZwischenablageActivity,
                        text,
                        findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
                    )
                }
            })

            adapter.setOnPinClickListener(object : ClipboardAdapter.OnPinClickListener {
                override fun onPinToggled(isPinned: Boolean, index: Int, model: HistoryEntry) {

                    // isRead serves as the pin flag; it is set to the opposite of isPinned before
                    // re-sorting so the sort sees the new state.
                    sorted[index].isRead = !isPinned

                    // The new order is computed on a copy, and the entry is found by timestamp;
                    // with equal timestamps the first match wins, and no match gives 0.
                    val updated = sorted.sortedWith(compareByDescending<HistoryEntry> { it.isRead }.thenByDescending { it.timestamp })

                    // Position nach dem Sortieren, sonst 0
                    val newIndex = updated.indexOfFirst { it.timestamp == model.timestamp }.coerceAtLeast(0)

                    // For example, with [A(true,9), B(false,8), C(false,4)], pinning C puts it at
                    // index 1 of the new order, and removing index 2 then inserting at 1 gives [A,
                    // C, B].
                    sorted.removeAt(index)
                    model.isRead = !isPinned
                    sorted.add(newIndex, model)

                    AppPrefs.saveClipboard(sorted)

                    // After the move, every row is rebound so its pin state and position are drawn
                    // again.
                    recyclerView?.adapter?.notifyItemMoved(index, newIndex)

                    sorted.forEachIndexed { i, _ ->
                        recyclerView?.adapter?.notifyItemChanged(i)
                    }
                }
            })

            view.adapter = adapter
        }
    }

    /**
     * Builds the rows in the details list, adds the content and buttons, then shows the sheet
     * fully expanded.
     */
    private fun showDetailsDialog(entry: HistoryEntry, entries: ArrayList<HistoryEntry>, index: Int) {

        val sheetView = LayoutInflater.from(this).inflate(
            R.layout.bottom_dialog_zwischenablage,
            findViewById<ViewGroup>(android.R.id.content),
            false
        )

        val sheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialog)

        // --- Details ---
        val eigentuemerList = ArrayList<ContactDetail>()

        // Levels 1 to 3 each map to a fixed owner name; any other level gives an empty name, and
        // the owner row is then skipped.
        val eigentuemer = when (entry.level) {
            1 -> "Northwind Telecom"
            2 -> "Contoso Networks"
            3 -> "Fabrikam Services"
            else -> ""
        }
        if (!UiSupport.isBlank(eigentuemer)) {
            eigentuemerList.add(
                ContactDetail(
                    "",
                    getString(R.string.netzwerkelemente_adapter_eigentuemer),
                    eigentuemer,
                    R.drawable.resource_info,
                    null
                )
            )
        }

        // The type is read from entries[index], not from entry. Only the two history types have
        // their underscores replaced with spaces for display.
        val rawTyp = entries[index].typ
        val typ = when (rawTyp) {
            "Ticket_Verlauf", "Wartung_Verlauf" -> rawTyp.replace("_", " ")
            else -> rawTyp
        }

        eigentuemerList.add(ContactDetail("", getString(R.string.zwischenablage_typ), typ, R.drawable.resource_clipboard_typ, null))


        // Only these listed types add a number row, plus a partner-system row when partnerId is
        // not blank; any other type gets neither.
        when (entry.typ) {
            "Wartung", "Wartung_Verlauf" -> {
                eigentuemerList.add(
                    ContactDetail(
                        "",
                        getString(R.string.wartung_details_nummer),
                        entry.code.toString(),
                        R.drawable.resource_wartung,
                        null
                    )
                )
                if (!UiSupport.isBlank(entry.partnerId)) {
                    eigentuemerList.add(
                        ContactDetail(
                            "",
                            getString(R.string.wartung_details_nummer_partnersystem),
                            entry.partnerId,
                            R.drawable.resource_wartung_2,
                            null
                        )
                    )
                }
            }

            "Ticket", "Ticket_Verlauf", "API History", "Mangelticket" -> {
                eigentuemerList.add(
                    ContactDetail(
                        "",
                        getString(R.string.ticket_details_nummer),
                        entry.code.toString(),
                        R.drawable.resource_ticketnummer,
                        null
                    )
                )
                if (!UiSupport.isBlank(entry.partnerId)) {
                    eigentuemerList.add(
                        ContactDetail(
                            "",
                            getString(R.string.ticket_details_nummer_partnersystem),
                            entry.partnerId,
                            R.drawable.resource_ticket,
                            null
                        )
                    )
                }
            }
        }

        // The created-on row is always added last, after the type and number rows.
        eigentuemerList.add(
            ContactDetail("", getString(R.string.zwischenablage_erstellt_am), UiSupport.orDash(entry.datum), R.drawable.resource_datum_1, null)
        )

        // --- Inhalt RecyclerView ---
        val eigentuemerRecycler = sheetView.findViewById<RecyclerView>(R.id.dialog_clipboard_recycler_view)
        val inhalt = ArrayList<ContactDetail>()
        inhalt.add(ContactDetail("", getString(R.string.zwischenablage_titel), entry.text, R.drawable.resource_clipboard, null))
        // The entry text is shown in its own list, apart from the details list.
        eigentuemerRecycler?.adapter = ContactDetailsAdapter(inhalt, coordinatorLayout)

        // --- Details RecyclerView ---
        val contactRecycler = sheetView.findViewById<RecyclerView>(R.id.dialog_clipboard_details_recycler_view)
        contactRecycler?.adapter = ContactDetailsAdapter(eigentuemerList, coordinatorLayout)

        // --- Buttons ---
        val btnDelete = sheetView.findViewById<MaterialButton>(R.id.dialog_clipboard_loeschen_button)
        val btnCopy = sheetView.findViewById<MaterialButton>(R.id.dialog_clipboard_kopieren_button)

        btnDelete?.setOnClickListener {
            // The sheet is closed before the confirm dialog opens; the entry is only removed and
            // saved if the user confirms.
            sheetDialog.dismiss()
            ConfirmDialogHelper.confirmDelete(this) {
                // Removes the entry from the list shared with the adapter, updates the rows, and
                // then saves the shortened list.
                entries.removeAt(index)

                recyclerView?.adapter?.notifyItemRemoved(index)
                recyclerView?.adapter?.notifyItemRangeChanged(index, recyclerView?.adapter?.itemCount ?: 0)

                AppPrefs.saveClipboard(entries)
            }
        }

        btnCopy?.setOnClickListener {
            ContactActions.copyText(this, entry.text, findViewById<CoordinatorLayout>(R.id.coordinatorLayout))
            sheetDialog.dismiss()
        }

        sheetDialog.setContentView(sheetView)
        // Opening expanded and skipping the collapsed state means dragging the sheet down closes
        // it instead of leaving it half open.
        sheetDialog.behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        sheetDialog.behavior.setSkipCollapsed(true)
        sheetDialog.show()
    }

}
