/*
 * Runs the ticket closure screen. On resume it compares the current ticket's id with a
 * companion-held id, and only when they differ does setup rebuild the flags, listeners and
 * server-driven sections; the note and document info is then refreshed from local backups.
 * Priority-two tickets get a supply choice and a two-question form, each sent through
 * TicketStatusUtil behind a loading dialog, and a successful send disables that form's button.
 * Priority-one tickets ask the server whether the delay block should show and for the MGA count,
 * and the delay block loads reason groups into two linked spinners before sending the chosen
 * reason id with a free-text justification. Other code reads the outcome through the is...
 * getters, which report the flags and whether the send buttons are disabled.
 */
package app.ticket

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.MangelticketsActivity
import com.telvilor.sitemanTicketSystem.custom.CustomAppCompatEditText
import app.model.ActivityLauncher
import app.model.BlockReason
import app.model.DokumenteActivityParcelable
import app.model.FotosActivityParcelable
import app.model.MgaCount
import app.model.ReasonGroup
import app.model.ReasonVisibility
import app.model.Ticket2
import app.remote.ApiClientFactory
import app.remote.TicketService
import app.ui.AppPrefs
import app.ui.DrawableUtil
import app.ui.LoadingDialog
import app.ui.Logger
import app.ui.TicketStatusUtil
import app.ui.TicketStatusUtil.StatusCallback
import app.ui.TicketViewHelper
import app.ui.TimeValidator
import app.ui.UiSupport
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import org.json.JSONObject

/**
 * Keeps rootView across onCreateView calls, so views, listeners and flag fields persist while this
 * instance lives; setup runs again only when a different ticket id is current.
 */
class TicketClosureFragment : Fragment() {

    /**
     * Because ticketId lives in the companion, every instance of this fragment reads and writes
     * the same value, and the value outlasts any single instance.
     */
    companion object {
        // Id of the ticket the closure views were last set up for
        private var ticketId: Int = 0

        /**
         * Setting the current ticket's id here makes the next onResume skip setup, and any other
         * value makes onResume run setup.
         */
        fun updateTicketId(id: Int) {
            ticketId = id
        }
    }

    /**
     * Inflated once and then reused; every findViewById in this class searches this same tree, so
     * lookups return null until onCreateView has run.
     */
    private var rootView: View? = null
    /**
     * Filled in by setup and read by updateNotesInfo; while it is null that method changes
     * nothing.
     */
    private var photoNotesInfo: MaterialTextView? = null
    /**
     * Filled in by setup and read by updateDocumentsInfo; while it is null that method changes
     * nothing.
     */
    private var documentsInfo: MaterialTextView? = null
    /**
     * Rounded and then hidden in setup; no code in this class makes it visible again.
     */
    private var closeButtonCard: MaterialCardView? = null

    /**
     * True only when a priority-two ticket is set up while sparePartsNeeded is on; isSupplyVisible
     * reports it.
     */
    private var supplyVisible = false

    /**
     * Set whenever the supply radio group reports a checked change and cleared only by setup.
     */
    private var supplyChosen = false

    /**
     * Decides which field submitNokiaWaitTime validates and sends: true means the wait time field
     * and false means the material field. It starts false, so with no option checked the material
     * field is used.
     */
    private var nokiaSelected = false

    /**
     * Set on the first check in question group 1; a radio group cannot be unchecked by the user,
     * so the flag stays true until setup clears it.
     */
    private var question1Answered = false

    /**
     * Same as question1Answered for group 2; submitQuestions sends only when both flags are true.
     */
    private var question2Answered = false

    /**
     * Within this class it changes only in the showReasonForDelay callbacks, so it holds the
     * server's answer on whether the delay block should show.
     */
    private var delaySent = false

    /**
     * Reason groups in the order parseCategories appended them; spinner positions index straight
     * into this list, so title position N means categories[N].
     */
    private val categories = ArrayList<ReasonGroup>()

    /**
     * Rebuilds the closure state for TicketStepsFragment.currentTicket. Every flag and the
     * category list are reset first, so nothing carries over from the ticket shown before. With no
     * current ticket the id becomes -1.
     */
    private fun setup() {
        supplyVisible = false
        supplyChosen = false
        nokiaSelected = false
        question1Answered = false
        question2Answered = false
        delaySent = false
        categories.clear()

        val currentTicket = TicketStepsFragment.currentTicket
        ticketId = currentTicket?.ticketId ?: -1

        // These lookups are repeated on every setup, but they return the same views because
        // rootView is kept.
        photoNotesInfo = rootView?.findViewById(R.id.ticket_abschluss_fotos_notizen_info_text)
        documentsInfo = rootView?.findViewById(R.id.ticket_abschluss_dokumente_info_text)

        rootView?.findViewById<MaterialTextView?>(R.id.ticket_abschluss_abmelden_info_text)

        closeButtonCard = rootView?.findViewById(R.id.ticket_abschluss_abmelden_button)
        // The new shape is built from the card's current model, so each setup applies the rounding
        // to the result of the previous one.
        closeButtonCard?.let { closeCard ->
            closeCard.shapeAppearanceModel = TicketViewHelper.Companion.cardShapeWithRoundedMargins(closeCard.shapeAppearanceModel)
        }

        val notesAndPhotoOpenButton = rootView?.findViewById<MaterialCardView?>(R.id.ticket_abschluss_fotos_button)
        // The lambda captures currentTicket as it was at setup time, while openPhotos reads the id
        // from the shared ticketId at click time.
        notesAndPhotoOpenButton?.setOnClickListener {
            openPhotos(currentTicket, this@TicketClosureFragment, it)
        }

        val documentOpenButton = rootView?.findViewById<MaterialCardView?>(R.id.ticket_abschluss_dokumente_button)
        documentOpenButton?.setOnClickListener {
            openDocuments(currentTicket, this@TicketClosureFragment, it)
        }

        // Hidden on every setup, whatever the ticket's priority.
        closeButtonCard?.visibility = View.GONE

        // The supply choice and the two questions apply only to priority-two tickets. The supply
        // block also needs the shared sparePartsNeeded flag to be on.
        if (TicketViewHelper.isPriorityTwo(currentTicket)) {
            if (TicketStepsFragment.sparePartsNeeded) {
                supplyVisible = true
                rootView?.findViewById<LinearLayout>(R.id.ticket_abschluss_beistellung_holder)?.visibility =
                    View.VISIBLE

                val radioTelvilorOrNokia =
                    rootView?.findViewById<RadioGroup?>(R.id.ticket_abschluss_beistellung_radio_group)

                val resourceReplacementHolder = rootView?.findViewById<LinearLayout?>(
                    R.id.ticket_abschluss_nokia_wartezeit_nach_bestellung_holder
                )

                val materialSelectHolder =
                    rootView?.findViewById<LinearLayout?>(R.id.ticket_abschluss_nokia_material_details_holder)

                val materialOrTemporarySelectedButton =
                    rootView?.findViewById<MaterialButton?>(R.id.ticket_abschluss_nokia_auswahl_button)

                // One button serves both supply options; nokiaSelected at click time decides which
                // value is checked and sent.
                materialOrTemporarySelectedButton?.setOnClickListener {
                    submitNokiaWaitTime(it, this@TicketClosureFragment, materialOrTemporarySelectedButton)
                }

                // Each check swaps which input holder is visible and shows the submit button; see
                // onSupplyChoice.
                radioTelvilorOrNokia?.setOnCheckedChangeListener { _, radioIdChecked ->
                    onSupplyChoice(
                        this@TicketClosureFragment,
                        resourceReplacementHolder,
                        materialSelectHolder,
                        materialOrTemporarySelectedButton,
                        radioIdChecked
                    )
                }
            }

            // The question block is shown for every priority-two ticket, whether or not the supply
            // block is.
            val nokiaHolder =
                rootView?.findViewById<LinearLayout>(R.id.ticket_abschluss_nokia_fragen_holder)
            nokiaHolder?.visibility = View.VISIBLE

            val question1Radio = rootView?.findViewById<RadioGroup>(R.id.ticket_abschluss_frage_1)
            val question2Radio = rootView?.findViewById<RadioGroup>(R.id.ticket_abschluss_frage_2)
            val question1And2Send =
                rootView?.findViewById<MaterialButton?>(R.id.ticket_abschluss_nokia_fragen_button)
            question1And2Send?.setOnClickListener {
                submitQuestions(it, this@TicketClosureFragment, question1Radio, question2Radio, question1And2Send)
            }

            // Only records that an answer exists; the actual yes or no is read from the group in
            // submitQuestions.
            question1Radio?.setOnCheckedChangeListener { _, radioIdChecked ->
                onQuestion1Changed(this, radioIdChecked)
            }

            question2Radio?.setOnCheckedChangeListener { _, radioIdChecked ->
                onQuestion2Changed(this, radioIdChecked)
            }
        }

        // Both requests below are asynchronous and use the ticketId set above; setup returns
        // before either answers, and their callbacks only change visibility, flags and the count
        // text.
        if (TicketViewHelper.isPriorityOne(currentTicket)) {
            val vftHolder =
                rootView?.findViewById<LinearLayout?>(R.id.ticket_abschluss_verzoegerung_vodafone_holder)
            val ticketApi =
                ApiClientFactory.Companion.getClient(context)
                    .create(TicketService::class.java)
            ticketApi.showReasonForDelay(ticketId).enqueue(object : Callback<ReasonVisibility?> {

                override fun onFailure(
                    call: Call<ReasonVisibility?>,
                    t: Throwable
                ) {
                    // A failed request hides the delay block and clears the flag, the same as a
                    // negative answer.
                    vftHolder?.visibility = View.GONE
                    setDelaySent(false)
                }

                override fun onResponse(
                    call: Call<ReasonVisibility?>,
                    response: Response<ReasonVisibility?>
                ) {
                    // A missing body, as with a non-2xx response in Retrofit, counts as false.
                    val showBlock = (response.body()?.isReasonVisible) ?: false
                    if (showBlock) {
                        // The flag is set before showDelaySection starts loading the reason
                        // groups.
                        setDelaySent(true)
                        showDelaySection()
                    } else {
                        vftHolder?.visibility = View.GONE
                        setDelaySent(false)
                    }
                }
            })

            val mangelHolder =
                rootView?.findViewById<LinearLayout?>(R.id.ticket_abschluss_mga_liste_holder)
            val mangelCount =
                rootView?.findViewById<MaterialTextView?>(R.id.ticket_abschluss_mga_liste_count)

            ticketApi.getTicketMgaCount(ticketId).enqueue(object : Callback<MgaCount?> {
                override fun onFailure(
                    call: Call<MgaCount?>,
                    t: Throwable
                ) {
                    // On failure the count text is left as it was and only the holder is hidden.
                    mangelHolder?.visibility = View.GONE
                }

                override fun onResponse(
                    call: Call<MgaCount?>,
                    response: Response<MgaCount?>
                ) {
                    val counter = response.body()
                    // A missing body or count becomes 0. For example, a count of 3 is formatted
                    // into the text and shows the holder, while 0 or a negative value hides it.
                    val ticketExist = (counter?.mgaCount) ?: 0
                    mangelCount?.text =
                        context?.getString(R.string.ticket_abschluss_mangeltickets_anzahl, ticketExist)
                    mangelHolder?.visibility =
                        if (ticketExist <= 0) View.GONE else View.VISIBLE
                }
            })

            val mangelOpenButton =
                rootView?.findViewById<MaterialCardView?>(R.id.ticket_abschluss_mga_liste_oeffnen)
            mangelOpenButton?.setOnClickListener {
                openMangelList(currentTicket, this@TicketClosureFragment, it)
            }
        }
    }

    /**
     * Starts the document screen for the shared ticketId with item type "Ticket"; a null ticket
     * passes owner 0 and a null ticket number.
     */
    private fun openDocuments(ticket: Ticket2?, fragment: TicketClosureFragment, it: View) {
        val customerId = ticket?.ticketOwner ?: 0
        val ticketNumber = ticket?.ticketNumber

        val documentParcelable =
            DokumenteActivityParcelable(ticketId, "Ticket", customerId, ticketNumber)
        ActivityLauncher().startDokumenteActivity(
            this@TicketClosureFragment.context,
            documentParcelable
        )
    }

    /**
     * Builds the same values as openDocuments for the photo screen, plus a flag that is true only
     * when the ticket type is exactly "M"; a null ticket gives false.
     */
    private fun openPhotos(ticket: Ticket2?, fragment: TicketClosureFragment, it: View) {
        val customerId = ticket?.ticketOwner ?: 0
        val ticketNumber = ticket?.ticketNumber

        val currentTicketType = ticket?.ticketType

        val fotosActivityParcelable =
            FotosActivityParcelable(
                ticketId,
                "Ticket",
                customerId,
                ticketNumber,
                currentTicketType == "M"
            )

        ActivityLauncher().startFotosActivity(
            this@TicketClosureFragment.context,
            fotosActivityParcelable
        )
    }

    /**
     * Any checked id counts as an answer, including the no option.
     */
    private fun onQuestion1Changed(
        fragment: TicketClosureFragment,
        radioIdChecked: Int
    ) {
        question1Answered = true
    }

    private fun onQuestion2Changed(
        fragment: TicketClosureFragment,
        radioIdChecked: Int
    ) {
        question2Answered = true
    }

    /**
     * Checks both answers locally before any network call, then shows the loading dialog and sends
     * both answers as booleans. The callback dismisses the dialog and either disables the send
     * button, which isNokiaQuestionButtonDisabled then reports, or shows the server's error
     * message.
     */
    private fun submitQuestions(
        it: View,
        fragment: TicketClosureFragment,
        question1Radio: RadioGroup?,
        question2Radio: RadioGroup?,
        question1And2Send: MaterialButton?
    ) {
        // Question 1 is checked first, so when neither is answered only its warning appears; each
        // warning fills the question title into the same template string.
        if (!question1Answered) {
            UiSupport.helper.showToastLong(
                context?.getString(
                    R.string.ticket_steps_warnung_lokal_4,
                    context?.getString(R.string.ticket_abschluss_fragen_frage_1)
                ), 5000
            )
            return
        }

        if (!question2Answered) {
            UiSupport.helper.showToastLong(
                context?.getString(
                    R.string.ticket_steps_warnung_lokal_4,
                    context?.getString(R.string.ticket_abschluss_fragen_frage_2)
                ), 5000
            )
            return
        }

        // The dialog is created before the callback so the callback can dismiss it whichever way
        // the request ends.
        val loading = LoadingDialog(context)
        val statusUtil = TicketStatusUtil(context,
            object : StatusCallback {
                override fun onStatusResult(success: Boolean, errorMessage: String) {
                    loading.dismissAfter(200)
                    if (success) {
                        question1And2Send?.isEnabled = false
                    } else {
                        UiSupport.helper.showToastLong(errorMessage, 5000)
                    }
                }
            })

        loading.show()
        // Only the yes button counts as true, so a no answer sends false; the early returns above
        // ensure that each group has a checked button by this point.
        val question1 = question1Radio?.checkedRadioButtonId == R.id.ticket_abschluss_frage_1_ja
        val question2 =
            question2Radio?.checkedRadioButtonId == R.id.ticket_abschluss_frage_2_ja
        statusUtil.sendBooleanFlags(ticketId, question1, question2)
    }

    /**
     * The item id, subtitle and item type go through static setters on MangelticketsActivity's
     * companion, not through Intent extras, and they are all set before startActivity is called.
     */
    private fun openMangelList(ticket: Ticket2?, fragment: TicketClosureFragment, it: View) {
        MangelticketsActivity.Companion.setItemId(ticketId)

        val ticketNumber = ticket?.ticketNumber
        MangelticketsActivity.Companion.setSubtitle(ticketNumber)

        MangelticketsActivity.Companion.setItemType("Ticket")
        context?.startActivity(Intent(fragment.context, MangelticketsActivity::class.java))
    }

    /**
     * Validates the field that belongs to the checked option, then sends one value with a task
     * type. On success the button is disabled, which isNokiaChoiceButtonDisabled then reports.
     */
    private fun submitNokiaWaitTime(
        it: View,
        fragment: TicketClosureFragment,
        materialOrTemporarySelectedButton: MaterialButton?
    ) {
        // With the wait time option, an empty field is rejected first, and only a non-empty value
        // is then checked against the HH:mm format.
        if (nokiaSelected && nokiaWaitTimeText().trim().isEmpty()) {
            UiSupport.helper.showToastLong(
                context?.getString(R.string.ticket_abschluss_wartezeit_hint), 5000
            )
            return
        }

        if (nokiaSelected) {
            if (!TimeValidator.Companion.matchesFormat(nokiaWaitTimeText(), "HH:mm")) {
                UiSupport.helper.showToastLong(
                    context?.getString(R.string.ticket_steps_warnung_lokal_7),
                    5000
                )
                return
            }
        }

        // With the other option, or when no option has been checked yet, the material text is
        // required instead.
        if (!nokiaSelected) {
            if (nokiaMaterialText().trim().isEmpty()) {
                UiSupport.helper.showToastLong(
                    context?.getString(R.string.ticket_status_util_text_6),
                    5000
                )
                return
            }
        }

        val loading = LoadingDialog(context)
        val statusUtil = TicketStatusUtil(context, object : StatusCallback {
            override fun onStatusResult(success: Boolean, errorMessage: String) {
                loading.dismissAfter(200)

                if (success) {
                    materialOrTemporarySelectedButton?.isEnabled = false
                } else {
                    UiSupport.helper.showToastLong(errorMessage, 5000)
                }
            }
        })

        loading.show()

        // The inverse of nokiaSelected, which picks both the task type and the value below.
        val temporarySelected = !nokiaSelected

        // Task type 2 sends the material text and type 1 sends the wait time. For example, a wait
        // time of "02:30" is sent as sendMaterialProvidedBy(ticketId, 1, "02:30").
        val taskType = if (temporarySelected) 2 else 1

        val value =
            if (temporarySelected) nokiaMaterialText() else nokiaWaitTimeText()
        statusUtil.sendMaterialProvidedBy(ticketId, taskType, value)
    }

    /**
     * Returns the field text, or "" when UiSupport reports it blank; if the field is missing,
     * field?.text is null and toString gives "null", which then goes through the same blank check.
     */
    private fun nokiaMaterialText(): String {
        val field =
            rootView?.findViewById<CustomAppCompatEditText?>(R.id.ticket_abschluss_nokia_material_edit_text)
        val nokiaMaterial = field?.text.toString()
        return if (UiSupport.helper.isBlank(nokiaMaterial)) "" else nokiaMaterial
    }

    /**
     * Same pattern as nokiaMaterialText, applied to the wait time field.
     */
    private fun nokiaWaitTimeText(): String {
        val field =
            rootView?.findViewById<CustomAppCompatEditText?>(R.id.ticket_abschluss_nokia_wartezeit_nach_bestellung_edit_text)
        val nokiaWaitTime = field?.text.toString()
        return if (UiSupport.helper.isBlank(nokiaWaitTime)) "" else nokiaWaitTime
    }

    /**
     * Shows one input holder and hides the other, then sets nokiaSelected and the button icon to
     * match. An id that matches neither option changes only supplyChosen and the button's
     * visibility.
     */
    private fun onSupplyChoice(
        fragment: TicketClosureFragment,
        resourceReplacementHolder: LinearLayout?,
        materialSelectHolder: LinearLayout?,
        materialOrTemporarySelectedButton: MaterialButton?,
        radioIdChecked: Int
    ) {
        when (radioIdChecked) {
            R.id.ticket_abschluss_beistellung_radio_group_telvilor -> {
                resourceReplacementHolder?.visibility = View.GONE
                materialSelectHolder?.visibility = View.VISIBLE

                // The flag is written through the fragment argument; setup passes this, so it is
                // the same instance.
                fragment.nokiaSelected = false

                materialOrTemporarySelectedButton?.icon =
                    DrawableUtil.Companion.getDrawable(
                        context,
                        R.drawable.resource_entstoerung
                    )
            }

            R.id.ticket_abschluss_beistellung_radio_group_nokia -> {
                resourceReplacementHolder?.visibility = View.VISIBLE
                materialSelectHolder?.visibility = View.GONE

                fragment.nokiaSelected = true

                materialOrTemporarySelectedButton?.icon =
                    DrawableUtil.Companion.getDrawable(
                        context,
                        R.drawable.resource_status_onhold_abgelehnt
                    )
            }
        }

        fragment.supplyChosen = true

        materialOrTemporarySelectedButton?.visibility = View.VISIBLE
    }

    /**
     * Runs on every resume. For example, a stored id of 42 with current ticket 42 skips setup,
     * while no current ticket gives -1 and runs setup unless -1 is already stored.
     */
    override fun onResume() {
        super.onResume()
        val actualTicket = TicketStepsFragment.currentTicket
        val actualTicketId = actualTicket?.ticketId ?: -1

        if (actualTicketId != ticketId) {
            setup()
            Logger.log("Ticket Abschluss - Initialisiere ID: " + actualTicketId + " - Weil diese noch nicht geladen wurde!")
        } else {
            Logger.log("Ticket Abschluss - ID ist noch gleich! Keine Initialisierung nötig!")
        }

        // Both info lines are refreshed on every resume, whether or not setup ran, so they match
        // the backups saved at that moment.
        updateNotesInfo()
        updateDocumentsInfo()
    }

    /**
     * Counts locally saved document backups for the shared id. A count of 0 uses the icon tint and
     * text 4, 1 uses the primary colour and text 5, and 2 or more uses text 6 with the count, so 3
     * fills in 3.
     */
    private fun updateDocumentsInfo() {
        val existingDocuments =
            AppPrefs.loadDocumentBackups(ticketId, "Ticket")

        val docsInfoIcon =
            rootView?.findViewById<MaterialTextView?>(R.id.ticket_abschluss_dokumente_info)

        // Both the colour change and the text change sit inside this block, so neither happens
        // before setup has found the info view.
        documentsInfo?.let { docsInfo ->
            val readText: String? = when {
                existingDocuments.size == 0 -> {
                    UiSupport.helper.setTextColorRes(
                        docsInfoIcon,
                        R.color.color_icon_tint
                    )
                    context?.getString(R.string.ticket_abschluss_info_text_4)
                }

                existingDocuments.size == 1 -> {
                    UiSupport.helper.setTextColorRes(
                        docsInfoIcon,
                        R.color.color_primary
                    )
                    context?.getString(R.string.ticket_abschluss_info_text_5)
                }

                else -> {
                    UiSupport.helper.setTextColorRes(
                        docsInfoIcon,
                        R.color.color_primary
                    )
                    context?.getString(
                        R.string.ticket_abschluss_info_text_6,
                        existingDocuments.size
                    )
                }
            }
            docsInfo.text = readText
        }
    }

    /**
     * Same scheme as updateDocumentsInfo applied to note backups, using info texts 1, 2 and 3.
     */
    private fun updateNotesInfo() {
        val existingNotes =
            AppPrefs.loadNoteBackups(ticketId, "Ticket")

        val notesInfoIcon =
            rootView?.findViewById<MaterialTextView?>(R.id.ticket_abschluss_fotos_notizen_info)

        photoNotesInfo?.let { notesInfo ->
            val readText: String? = when {
                existingNotes.size == 0 -> {
                    UiSupport.helper.setTextColorRes(
                        notesInfoIcon,
                        R.color.color_icon_tint
                    )
                    context?.getString(R.string.ticket_abschluss_info_text_1)
                }

                existingNotes.size == 1 -> {
                    UiSupport.helper.setTextColorRes(
                        notesInfoIcon,
                        R.color.color_primary
                    )
                    context?.getString(R.string.ticket_abschluss_info_text_2)
                }

                else -> {
                    UiSupport.helper.setTextColorRes(
                        notesInfoIcon,
                        R.color.color_primary
                    )
                    context?.getString(
                        R.string.ticket_abschluss_info_text_3,
                        existingNotes.size
                    )
                }
            }
            notesInfo.text = readText
        }
    }

    /**
     * Reveals the delay block, starts loading the reasons and binds the send button; within this
     * class it runs only from the showReasonForDelay callback, so at most once per setup.
     */
    private fun showDelaySection() {
        val vftHolder =
            rootView?.findViewById<LinearLayout?>(R.id.ticket_abschluss_verzoegerung_vodafone_holder)
        vftHolder?.visibility = View.VISIBLE

        val progressBar =
            rootView?.findViewById<ProgressBar?>(R.id.ticket_abschluss_verzoegerung_dropdown_title_progress_bar)

        loadDelayCategories(progressBar)

        val delayTaskButtonSend =
            rootView?.findViewById<MaterialButton?>(R.id.ticket_abschluss_verzoegerung_senden_button)
        delayTaskButtonSend?.setOnClickListener {
            sendDelay(it, delayTaskButtonSend)
        }
    }

    /**
     * On failure only the progress bar is hidden and the spinners get no adapters; a missing body
     * is parsed as an empty object, which adds no groups.
     */
    private fun loadDelayCategories(progressBar: ProgressBar?) {
        val ticketApi =
            ApiClientFactory.Companion.getClient(context)
                .create(TicketService::class.java)

        ticketApi.getReasonsForDelay(ticketId).enqueue(object : Callback<JsonObject?> {

            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                progressBar?.visibility = View.GONE
            }

            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                parseCategories(response.body() ?: JsonObject())
                progressBar?.visibility = View.GONE
            }
        })
    }

    /**
     * Converts the Gson tree to org.json so its keys can be walked. Each top-level key becomes a
     * ReasonGroup and each array item a BlockReason, so {"A":[{"id":5,"reason":"x"}]} gives group
     * "A" holding reason 5.
     */
    private fun parseCategories(liste: JsonObject) {
        val json = Gson().toJson(liste)
        val root = JSONObject(json)

        // Any exception ends the loop, keeping the groups added so far but skipping setupSpinners,
        // so the spinners stay without adapters.
        try {
            for (key in root.keys()) {
                val reasonArray = root.getJSONArray(key)
                val reasons = ArrayList<BlockReason>()
                for (i in 0 until reasonArray.length()) {
                    val reasonObj = reasonArray.getJSONObject(i)
                    val id = reasonObj.getInt("id")
                    val reason = reasonObj.getString("reason")
                    reasons.add(BlockReason(id, reason))
                }
                // Groups are appended; setup clears the list first, so a second load after setup
                // would add duplicates.
                categories.add(ReasonGroup(key, reasons))
            }
            setupSpinners()
        } catch (e: Exception) {
            // malformed data leaves the spinners without reasons
        }
    }

    /**
     * Fills the title spinner with group keys; selecting a title rebuilds the category spinner
     * from that group's reasons, so both positions stay aligned with categories.
     */
    private fun setupSpinners() {
        val titleSpinner = rootView?.findViewById<AppCompatSpinner?>(
            R.id.ticket_abschluss_verzoegerung_dropdown_title_spinner
        )
        val categorySpinner = rootView?.findViewById<AppCompatSpinner?>(
            R.id.ticket_abschluss_verzoegerung_dropdown_kategorie_spinner
        )

        val context = titleSpinner?.context
        titleSpinner?.let { titleView ->
            context ?: return

            val titleAdapter: ArrayAdapter<String?> = ArrayAdapter<String?>(
                context,
                android.R.layout.simple_spinner_item, categoryNames()
            )
            titleAdapter.setDropDownViewResource(R.layout.item_spinner)
            titleView.adapter = titleAdapter

            titleView.onItemSelectedListener = object
                : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The category spinner is cleared before its new adapter is set, so reasons
                    // from the previously selected group do not remain.
                    UiSupport.helper.clearSpinner(categorySpinner)
                    val categoryContext = categorySpinner?.context ?: return

                    val categoryAdapter: ArrayAdapter<String?> = ArrayAdapter<String?>(
                        categoryContext,
                        android.R.layout.simple_spinner_item,
                        reasonNames(position)
                    )
                    categoryAdapter.setDropDownViewResource(R.layout.item_spinner)
                    categorySpinner?.adapter = categoryAdapter
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
    }

    /**
     * Returns the group keys in list order, which keeps title positions equal to indexes into
     * categories.
     */
    private fun categoryNames(): Array<String?> {
        val list = ArrayList<String?>()
        for (b in categories) {
            list.add(b.key)
        }
        return list.toTypedArray<String?>()
    }

    /**
     * An out-of-range position yields an empty array instead of throwing, which leaves the
     * category spinner empty.
     */
    private fun reasonNames(i: Int): Array<String?> {
        return try {
            val list = ArrayList<String?>()
            for (b in categories[i].inhalt) {
                list.add(b.reason)
            }
            list.toTypedArray<String?>()
        } catch (e: Exception) {
            emptyArray<String?>()
        }
    }

    /**
     * Requires a non-blank justification; the reason id is not checked here, so -1 is sent when
     * nothing is selected.
     */
    private fun sendDelay(it: View, delayTaskButtonSend: MaterialButton?) {
        if (delayReasonText().trim().isEmpty()) {
            UiSupport.helper.showToastLong(
                context?.getString(R.string.ticket_abschluss_verzoegerungsgrund_hint), 5000
            )
            return
        }

        val loading = LoadingDialog(context)
        val statusUtil = TicketStatusUtil(context, object : StatusCallback {
            override fun onStatusResult(success: Boolean, errorMessage: String) {
                loading.dismissAfter(200)
                if (success) {
                    delayTaskButtonSend?.isEnabled = false
                } else {
                    UiSupport.helper.showToastLong(errorMessage, 5000)
                }
            }
        })

        loading.show()
        statusUtil.sendReason(ticketId, selectedReasonId(), delayReasonText())
    }

    private fun delayReasonText(): String {
        val field =
            rootView?.findViewById<CustomAppCompatEditText?>(R.id.ticket_abschluss_verzoegerung_begruendung_edit_text)
        val reason = field?.text.toString()
        return if (UiSupport.helper.isBlank(reason)) "" else reason
    }

    /**
     * Maps both spinner positions back to categories. For example, title 1 and category 0 returns
     * categories[1].inhalt[0].code, while a missing or unselected spinner gives -1, the lookup
     * throws, and -1 is returned.
     */
    private fun selectedReasonId(): Int {
        val titleSpinner = rootView?.findViewById<AppCompatSpinner?>(
            R.id.ticket_abschluss_verzoegerung_dropdown_title_spinner
        )
        val categorySpinner = rootView?.findViewById<AppCompatSpinner?>(
            R.id.ticket_abschluss_verzoegerung_dropdown_kategorie_spinner
        )
        val titlePosition = titleSpinner?.selectedItemPosition ?: -1
        val categoryPosition = categorySpinner?.selectedItemPosition ?: -1

        return try {
            categories[titlePosition].inhalt[categoryPosition].code
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * Public so other code can change the flag that isDelaySent reports.
     */
    fun setDelaySent(sent: Boolean) {
        this.delaySent = sent
    }

    /**
     * Inflates only on the first call. Later calls detach the kept view from its old parent so it
     * can be attached again, which keeps the listeners and field state from setup.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            rootView =
                inflater.inflate(R.layout.fragment_ticket_abschluss, container, false)
        } else {
            // Without this detach, returning a view that still has a parent would fail when the
            // fragment attaches it again.
            UiSupport.helper.removeFromParent(rootView)
        }
        return rootView
    }

    /**
     * True only when the send button exists and is disabled, which in this class happens after a
     * successful sendDelay; it is false before the view is inflated.
     */
    val isDelayButtonDisabled: Boolean
        get() {
            val delaySend =
                rootView?.findViewById<MaterialButton?>(R.id.ticket_abschluss_verzoegerung_senden_button)
            return delaySend != null && !delaySend.isEnabled
        }

    /**
     * True only after a successful submitQuestions has disabled the question send button.
     */
    val isNokiaQuestionButtonDisabled: Boolean
        get() {
            val replacementEndSend =
                rootView?.findViewById<MaterialButton?>(R.id.ticket_abschluss_nokia_fragen_button)
            return replacementEndSend != null && !replacementEndSend.isEnabled
        }

    /**
     * True only after a successful submitNokiaWaitTime has disabled the shared supply button.
     */
    val isNokiaChoiceButtonDisabled: Boolean
        get() {
            val button =
                rootView?.findViewById<MaterialButton?>(R.id.ticket_abschluss_nokia_auswahl_button)
            return button != null && !button.isEnabled
        }

    /**
     * Reports whether any supply option was checked since the last setup.
     */
    fun isSupplyChosen(): Boolean {
        return supplyChosen
    }

    /**
     * Reports whether setup showed the supply block for the current ticket.
     */
    fun isSupplyVisible(): Boolean {
        return supplyVisible
    }

    /**
     * Reports the server's answer on showing the delay block, or whatever was last passed to
     * setDelaySent.
     */
    fun isDelaySent(): Boolean {
        return delaySent
    }
}
