/*
 * Binds the rows of one checklist group and writes every answer straight into its ChecklistItem.
 * onBindViewHolder first detaches the listeners left from the previous row, then shows one editor
 * per item type: radio buttons, a free-text field, or an attachment list built by bindAttachments.
 * Adding an attachment crosses activities through static state: the button stores a ResultListener
 * in picked and in the companion fields, then starts a document picker through the host's
 * launcher. The host passes the result back, upload copies and sends the file, and the returned
 * number is appended to the item's value. The defect-ticket button likewise fills
 * MangelticketActivity's static fields before starting it.
 */
package app.ui2

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.ChecklistenActivity
import com.telvilor.sitemanTicketSystem.MangelticketActivity
import app.maintenance2.MaintenanceChecklistFragment
import app.maintenance2.MaintenanceStepsFragment
import app.model.ChecklistItem
import app.remote.ApiClientFactory
import app.remote.ChecklistAttachmentApi
import app.remote.ErrorParser
import app.task.AsyncTaskException
import app.ui.CopyUriToFileTask
import app.ui.CustomTabsLauncher
import app.ui.UiSupport
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * Inner adapter of one checklist group: one row per item. A "choice" item is answered with one of
 * its choices, an "attachment" item with the numbers of its uploaded files (comma-separated), any
 * other item type with free text; items that allow it also take a comment. The
 * answers are written into the ChecklistItem, where ChecklistExporter reads them through the
 * holders.
 */
class ChecklistChildAdapter(
    private var items: ArrayList<ChecklistItem>,
    private var isEditable: Boolean,
    private var isExpandable: Boolean,
    private var isSelectable: Boolean,
    private var isMultiLine: Boolean,
    private var coordinatorLayout: CoordinatorLayout?
) : RecyclerView.Adapter<ChecklistChildAdapter.ItemHolder>() {

    /**
     * Receives the result of an activity started from a checklist item.
     */
    fun interface ResultListener {
        fun onResult(data: Intent?)
    }

    companion object {
        /**
         * The item that started an activity; MaintenanceChecklistFragment hands the activity
         * result to it, ChecklistenActivity to the adapter of that item.
         */
        var listener: ResultListener? = null
        /**
         * The adapter whose attachment button was pressed last; every press overwrites it and
         * nothing here clears it.
         */
        var SELECTED_ADAPTER_ACCESSOR: ChecklistChildAdapter? = null
    }

    // The attachment item of this adapter that started the picker
    private var picked: ResultListener? = null

    /**
     * Runs the listener of the last attachment press in this adapter; before any press picked is
     * null and the result is dropped.
     */
    fun handleActivityResult(data: Intent?) = picked?.onResult(data)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_view_checkliste_child, parent, false)
        return ItemHolder(itemView)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        // Kept on the holder so its getters and buildValue read this item's current answers.
        holder.item = item
        holder.marginParams = RecyclerView.LayoutParams(holder.itemView.layoutParams as RecyclerView.LayoutParams)
        holder.titleText?.text = item.title

        // A choice item whose choices are null or empty is edited as free text instead.
        val choices = item.choices ?: ArrayList()
        val isChoice = item.itemType == "choice" && choices.isNotEmpty()
        val isAttachment = item.itemType == "attachment"

        // Listeners are removed before the views are filled, so filling them does not write back.
        holder.choiceGroup?.setOnCheckedChangeListener(null)
        // A recycled holder still holds the previous item's buttons.
        holder.choiceGroup?.removeAllViews()
        // The watchers close over the item they were made for; left attached, the next setText
        // would write into that earlier item.
        holder.valueEdit?.removeTextChangedListener(holder.valueWatcher)
        holder.commentEdit?.removeTextChangedListener(holder.commentWatcher)

        if (isChoice) {
            holder.choiceGroup?.visibility = View.VISIBLE
            holder.valueEdit?.visibility = View.GONE
            choices.forEachIndexed { index, choice ->
                val button = RadioButton(holder.itemView.context)
                // Ids start at 1 so that checkedId - 1 is the index: with choices "a" and "b",
                // checking the second gives id 2 and the value "b".
                button.id = index + 1
                button.text = choice
                // Only an exact match is preselected; a value not among the choices leaves no
                // button checked.
                button.isChecked = choice == item.value
                button.isEnabled = isEditable
                holder.choiceGroup?.addView(button)
            }
            // Attached after the buttons are checked, so the preselection does not write. A
            // cleared group reports -1, which getOrNull turns into a null value.
            holder.choiceGroup?.setOnCheckedChangeListener { _, checkedId ->
                item.value = choices.getOrNull(checkedId - 1)
            }
        } else if (isAttachment) {
            holder.choiceGroup?.visibility = View.GONE
            holder.valueEdit?.visibility = View.GONE
            // The hidden text field has no watcher at this point, so it cannot write into this
            // item.
            bindAttachments(holder, item)
        } else {
            holder.choiceGroup?.visibility = View.GONE
            holder.valueEdit?.visibility = View.VISIBLE
            holder.valueEdit?.setText(item.value ?: "")
            holder.valueEdit?.isEnabled = isEditable
            // Multi-line input depends only on the adapter's isMultiLine flag and applies to all
            // free-text items alike.
            holder.valueEdit?.inputType = if (isMultiLine)
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            else
                InputType.TYPE_CLASS_TEXT
            // A new watcher is made on each bind and kept on the holder, so the next bind can
            // remove it.
            holder.valueWatcher = textWatcher { item.value = it }
            holder.valueEdit?.addTextChangedListener(holder.valueWatcher)
        }
        holder.attachmentList?.visibility = if (isAttachment) View.VISIBLE else View.GONE
        // Without edit rights the list still shows; only the add button is hidden.
        holder.attachmentButton?.visibility = if (isAttachment && isEditable) View.VISIBLE else View.GONE

        if (UiSupport.isOne(item.commentAllowed)) {
            holder.commentEdit?.visibility = View.VISIBLE
            holder.commentEdit?.setText(item.comment ?: "")
            holder.commentEdit?.isEnabled = isEditable
            holder.commentWatcher = textWatcher { item.comment = it }
            holder.commentEdit?.addTextChangedListener(holder.commentWatcher)
        } else {
            // A hidden comment field had its watcher removed above, so old text in it writes
            // nothing.
            holder.commentEdit?.visibility = View.GONE
        }

        // An item naming possible defect-ticket titles offers a defect ticket for itself, with
        // those titles and priorities, for the maintenance whose checklist this is.
        val mgaTitles = item.possibleMgaTitles ?: ArrayList()
        holder.mangelButton?.visibility = if (mgaTitles.isEmpty()) View.GONE else View.VISIBLE
        // The listener is set even while the button is hidden; the maintenance is read when the
        // button is tapped, not at bind time.
        holder.mangelButton?.setOnClickListener { view ->
            MangelticketActivity.ticketId = MaintenanceStepsFragment.wartungItem?.maintenanceId ?: -1
            MangelticketActivity.mode = "Wartung_Checkliste"
            MangelticketActivity.subtitle = MaintenanceStepsFragment.wartungItem?.maintenanceNumber
            MangelticketActivity.itemId = item.itemId ?: -1
            // Both lists are handed over as new copies of the item's lists.
            MangelticketActivity.headings = ArrayList(mgaTitles)
            MangelticketActivity.checklistNumbers = ArrayList(item.possiblePriorities ?: ArrayList())
            // The activity reads the static fields set just above, so they must be filled before
            // the start.
            view.context.startActivity(Intent(view.context, MangelticketActivity::class.java))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Lists the item's attachments. Adding picks a file through the launcher of the screen and
     * uploads it; its number joins the list and the value. Delete removes it online first.
     */
    private fun bindAttachments(holder: ItemHolder, item: ChecklistItem) {
        // E.g. the value "3, 7,x" gives [3, 7]: parts are trimmed and non-numbers dropped, and a
        // null value gives an empty list. After the next change the value becomes "3,7".
        val numbers = ArrayList(item.value?.split(",")?.mapNotNull { it.trim().toIntOrNull() } ?: emptyList())
        val adapter = ChecklistAttachmentAdapter(numbers, isEditable)
        // Rewrites the value from numbers and redraws the list; both adding and deleting go
        // through it.
        val changed = {
            item.value = numbers.joinToString(",")
            adapter.notifyDataSetChanged()
        }
        val context = holder.itemView.context
        // One service per bind, shared by the open, delete and upload actions of this item.
        val api = ApiClientFactory.getClient(context).create(ChecklistAttachmentApi::class.java)
        adapter.openListener = ChecklistAttachmentAdapter.OnOpenListener { id ->
            api.getAttachment(id).enqueue(answer { CustomTabsLauncher.openUrlInLayout(context, coordinatorLayout, it.link ?: "") })
        }
        adapter.deleteListener = ChecklistAttachmentAdapter.OnDeleteListener { id ->
            api.deleteAttachment(id).enqueue(answer { numbers.remove(id); changed() })
        }
        holder.attachmentList?.adapter = adapter
        holder.attachmentButton?.setOnClickListener {
            // Replaced on every press, so the result goes to the item whose button was pressed
            // last; the closure adds to that item's numbers.
            picked = ResultListener { data -> upload(context, api, data) { numbers.add(it); changed() } }
            // Both statics are set before the picker starts, because the result comes back through
            // the host, which looks them up.
            SELECTED_ADAPTER_ACCESSOR = this
            listener = picked
            val activity = UiSupport.getActivityFromContext(context)
            // Inside ChecklistenActivity that activity's launcher is used, otherwise the one of
            // MaintenanceChecklistFragment; a null launcher starts nothing.
            val launcher = if (activity is ChecklistenActivity) ChecklistenActivity.RESULT_LAUNCHER_ACCESSOR else MaintenanceChecklistFragment.resultLauncher
            try {
                // Opens the system document picker, limited to openable files of any type.
                launcher?.launch(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"))
            } catch (e: Exception) {
                UiSupport.showSnackbar(coordinatorLayout, context.getString(R.string.fotos_keine_galerie_app))
            }
        }
    }

    // Copies the picked file and uploads it for the maintenance shown; added gets its number
    private fun upload(context: Context, api: ChecklistAttachmentApi, data: Intent?, added: (Int) -> Unit) {
        // Without an activity for the context, the upload is skipped silently.
        val activity = UiSupport.getActivityFromContext(context) ?: return
        CopyUriToFileTask(activity, data?.data, object : CopyUriToFileTask.OnCopiedListener {
            override fun onCopied(file: File?) {
                // A failed copy shows the error and sends nothing.
                if (file == null) return UiSupport.showSnackbar(coordinatorLayout, activity.getString(R.string.dokumente_speichern_fehler))
                // Sent as the multipart field "file" under the copied file's name, with a wildcard
                // media type.
                val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("*/*".toMediaTypeOrNull()))
                // The maintenance id is read at upload time and is -1 when no maintenance is set;
                // an answer without documentId adds nothing.
                api.uploadAttachment(file.name, MaintenanceStepsFragment.wartungItem?.maintenanceId ?: -1, part)
                    .enqueue(answer { response -> response.documentId?.let(added) })
            }
        }).execute()
    }

    // Hands a successful answer's body on; errors and failures are shown in the layout
    private fun <T> answer(onBody: (T) -> Unit) = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            // A successful answer without a body also counts as an error and shows the parsed
            // error message.
            if (response.isSuccessful && body != null) onBody(body) else UiSupport.showSnackbar(coordinatorLayout, ErrorParser.getErrorMessage(response))
        }

        // Network failures go to showError together with the throwable.
        override fun onFailure(call: Call<T>, t: Throwable) = UiSupport.showError(coordinatorLayout, t)
    }

    private fun textWatcher(onChanged: (String) -> Unit): TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Reports the whole text after each change; a null Editable is reported as an empty
            // string.
            onChanged(s?.toString() ?: "")
        }
    }

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Every view is looked up once and may be null if the layout lacks it; all uses are
         * null-safe.
         */
        val titleText: MaterialTextView? = itemView.findViewById(R.id.checklist_child_item_titel)
        val choiceGroup: RadioGroup? = itemView.findViewById(R.id.checklist_child_item_auswahl)
        val valueEdit: EditText? = itemView.findViewById(R.id.checklist_child_item_wert)
        val commentEdit: EditText? = itemView.findViewById(R.id.checklist_child_item_kommentar)
        val mangelButton: MaterialButton? = itemView.findViewById(R.id.checklist_child_item_mangelticket)
        val attachmentButton: MaterialButton? = itemView.findViewById(R.id.checklist_child_item_anhang_hinzufuegen)
        val attachmentList: RecyclerView? = itemView.findViewById(R.id.checklist_child_item_anhaenge)
        var valueWatcher: TextWatcher? = null
        var commentWatcher: TextWatcher? = null

        var item: ChecklistItem? = null

        /**
         * The layout params as bound; ChecklistExporter restores the height from them when a
         * hidden item is shown again.
         */
        var marginParams: RecyclerView.LayoutParams? = null

        /**
         * These read through to the bound item, so they give the latest typed answers, and all are
         * null before the first bind. flag is the item's required value.
         */
        val itemId: Int? get() = item?.itemId
        val value: String? get() = item?.value
        val flag: Int? get() = item?.required
        val comment: String? get() = item?.comment

        /**
         * The value to send for this item. A required item without a value stops the export with
         * an AsyncTaskException naming the item and the checklist.
         */
        fun buildValue(holder: ItemHolder, value: String?, position: Int, required: Boolean, checklistTitle: String): String {
            if (required && value.isNullOrBlank()) {
                // Position is 0-based: the third row without a title is named "3".
                val title = holder.item?.title ?: (position + 1).toString()
                throw AsyncTaskException(
                    holder.itemView.context.getString(R.string.wartung_checkliste_pflichtfeld_fehlt, title, checklistTitle)
                )
            }
            // A missing value of an optional item is sent as an empty string.
            return value ?: ""
        }
    }
}
