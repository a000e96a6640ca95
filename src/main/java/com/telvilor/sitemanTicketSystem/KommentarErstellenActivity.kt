/*
 * Lets the user write and send a comment for a ticket or maintenance object whose id and type are
 * set in the companion object before the screen starts. The subject list is loaded from the server
 * into a spinner. The chosen subject decides two things: whether a free-text comment is shown or
 * an appointment form (contact, date, time, two checkboxes), and which template text and comment
 * type are filled in. The send button checks the visible form, shows the loading dialog and queues
 * the matching request. Both callbacks dismiss the dialog, and on success the screen closes and
 * the companion's success action is posted.
 */
package com.telvilor.sitemanTicketSystem

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatSpinner
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import androidx.appcompat.app.AppCompatActivity
import app.model.CommentTemplate
import app.remote.ApiClientFactory
import app.remote.MaintenanceApi
import app.remote.TicketService
import app.ui.DateTimePickers
import app.ui.LoadingDialog
import app.ui.UiSupport
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.custom.CustomAppCompatEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class KommentarErstellenActivity : AppCompatActivity() {

    private var backArrow: ImageView? = null
    private var loadingDialog: LoadingDialog? = null

    private var subjectSpinner: AppCompatSpinner? = null
    private var subjectProgress: ProgressBar? = null
    private var commentHolder: LinearLayout? = null
    private var commentEdit: CustomAppCompatEditText? = null
    private var commentTypeEdit: CustomAppCompatEditText? = null
    private var formatHolder: LinearLayout? = null
    private var italicButton: MaterialButton? = null
    private var boldButton: MaterialButton? = null
    private var preview: MaterialTextView? = null
    private var appointmentHolder: LinearLayout? = null
    private var contactEdit: CustomAppCompatEditText? = null
    private var dateButton: MaterialButton? = null
    private var timeButton: MaterialButton? = null
    private var customerReachedCheck: MaterialCheckBox? = null
    private var appointmentOkCheck: MaterialCheckBox? = null
    private var internalExternalCheck: MaterialCheckBox? = null
    private var hintText: MaterialTextView? = null
    private var sendButton: MaterialButton? = null

    /**
     * Id of the subject last picked in the spinner, and -1 until one is picked or when the
     * template has no id. It is sent along with ticket comments.
     */
    private var selectedSubjectId = -1

    /**
     * Shared by every send request. A failed call only dismisses the loading dialog and leaves the
     * screen open with its input, while a call with a non-2xx response shows an error snackbar.
     */
    private val sendCallback = object : Callback<Response<Void>> {
        override fun onFailure(call: Call<Response<Void>>, t: Throwable) {
            loadingDialog?.dismiss()
        }

        override fun onResponse(call: Call<Response<Void>>, response: Response<Response<Void>>) {
            loadingDialog?.dismiss()

            if (response.isSuccessful) {
                // The companion's success action runs on the main thread 200 ms later, after this
                // activity has started finishing.
                onSuccessAction?.let { Handler(Looper.getMainLooper()).postDelayed(it, 200L) }

                // This uses the companion's coordinatorLayout, not this screen's layout, because
                // finish() closes this screen right after.
                UiSupport.helper.showSnackbar(coordinatorLayout, getString(R.string.kommentare_senden_erfolgreich))
                finish()
            } else {
                UiSupport.helper.showSnackbar(
                        findViewById(R.id.coordinatorLayout),
                        getString(R.string.kommentare_senden_nicht_erfolgreich)
                )
            }
        }
    }

    /**
     * Fills the subject spinner once the subjects request completes. A missing body, for example
     * on a non-2xx response, gives an empty spinner. In both outcomes the progress bar is hidden.
     */
    private val subjectsCallback = object : Callback<ArrayList<CommentTemplate>> {
        override fun onFailure(call: Call<ArrayList<CommentTemplate>>, t: Throwable) {
            subjectProgress?.visibility = View.GONE
        }

        override fun onResponse(call: Call<ArrayList<CommentTemplate>>, response: Response<ArrayList<CommentTemplate>>) {
            populateSubjects(response.body() ?: ArrayList())

            subjectProgress?.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView, so the layout is inflated with it.
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_kommentar_erstellen)

        initViews()
    }

    /**
     * Methode, um den Text in [commentEdit] mit einem Tag zu umschließen.
     * Wenn ein Teil markiert ist, wird der Tag dort eingefügt während der Rest des Textes erhalten bleibt.
     * Ist nichts markiert, werden leere Tags an das Ende des Textes angehängt.
     *
     * @param startTag Der Text, welcher vor dem ersten Zeichen gesetzt werden soll
     * @param endTag Der Text, welcher hinter dem letzten Zeichen gesetzt werden soll
     */
    private fun insertTag(startTag: String, endTag: String) {
        // Selection start and end can be reversed when the user drags backwards, so min/max gives
        // an ordered range. With no edit text both become 0 and the empty-tag branch runs.
        val selectionStart: Int = minOf(commentEdit?.selectionStart ?: 0, commentEdit?.selectionEnd ?: 0)
        val selectionEnd: Int = maxOf(commentEdit?.selectionStart ?: 0, commentEdit?.selectionEnd ?: 0)

        val commentTextBeforeInsertion = commentEdit?.text.toString()

        if (selectionStart == selectionEnd) {
            // Leere Tags einfügen, falls keine Auswahl vorhanden ist
            val textWithEmptyTags = commentTextBeforeInsertion + startTag + endTag

            commentEdit?.setText(textWithEmptyTags)
        } else {
            // Example: text "abc def" with 4..7 selected and bold gives "abc " + "<b>" + "def" +
            // "</b>" + "" = "abc <b>def</b>".
            val selection = commentEdit?.text.toString().substring(selectionStart, selectionEnd)
            val selectionStartText = commentTextBeforeInsertion.substring(0, selectionStart)
            val selectionEndText = commentTextBeforeInsertion.substring(selectionEnd, commentEdit?.text.toString().length)

            // Tags einfügen, sodass der markierte Text trotzdem erhalten bleibt
            val newCommentText =
                    selectionStartText + startTag + selection + endTag + selectionEndText

            commentEdit?.setText(newCommentText)
        }

        // The cursor goes to the trimmed length of the new text, or 0 if it is blank, rather than
        // to its raw length.
        commentEdit?.setSelection(commentLength())
    }

    /**
     * Binds all views and wires their listeners, then starts the subject request last. It reads
     * formatMode, objectType and objectId, so the companion values must be set before onCreate.
     */
    private fun initViews() {
        loadingDialog = LoadingDialog(this)
        backArrow = findViewById(R.id.kommentar_erstellen_activity_back_arrow)
        backArrow?.setOnClickListener { onBackPressed() }
        subjectSpinner = findViewById(R.id.kommentar_erstellen_betreff_spinner)
        subjectProgress = findViewById(R.id.kommentar_erstellen_betreff_progress_bar)
        commentTypeEdit = findViewById(R.id.kommentar_erstellen_comment_type_edit_text)
        commentHolder = findViewById(R.id.kommentar_erstellen_kommentar_holder)
        commentEdit = findViewById(R.id.kommentar_erstellen_edit_text)
        formatHolder = findViewById(R.id.kommentar_erstellen_text_formatierung_holder)
        italicButton = findViewById(R.id.kommentar_erstellen_style_holder_i)
        boldButton = findViewById(R.id.kommentar_erstellen_style_holder_b)
        preview = findViewById(R.id.kommentar_erstellen_kommentar_vorschau)
        // The buttons wrap the selection in HTML tags. They are only rendered in the preview,
        // which is active in format mode 1.
        italicButton?.setOnClickListener { insertTag("<i>", "</i>") }
        boldButton?.setOnClickListener { insertTag("<b>", "</b>") }

        // Textformatierung mit Vorschau nur im Formatierungsmodus 1
        if (formatMode == 1) {
            // Eingabe eines Kommentares auf eine bestimmte Länge begrenzen
            commentEdit?.filters = commentEdit?.filters?.plus(InputFilter.LengthFilter(4000))

            formatHolder?.visibility = View.VISIBLE
            commentEdit?.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Each change re-parses the whole text as HTML in compact mode, so the preview
                    // shows the effect of the <b>/<i> tags inserted by insertTag.
                    val formattedText = HtmlCompat.fromHtml(s.toString(), HtmlCompat.FROM_HTML_MODE_COMPACT)

                    preview?.text = formattedText
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable?) {}
            })
        }

        appointmentHolder = findViewById(R.id.kommentar_erstellen_terminwunsch_holder)
        contactEdit = findViewById(R.id.kommentar_erstellen_kontaktperson_edit_text)
        dateButton = findViewById(R.id.kommentar_erstellen_neuer_termin_datum)
        timeButton = findViewById(R.id.kommentar_erstellen_neuer_termin_uhrzeit)
        customerReachedCheck = findViewById(R.id.kommentar_erstellen_kunde_erreicht)
        appointmentOkCheck = findViewById(R.id.kommentar_erstellen_termin_ok)
        internalExternalCheck = findViewById(R.id.kommentar_erstellen_intern_extern)
        hintText = findViewById(R.id.kommentar_erstellen_intern_extern_hinweis)
        // The hint text switches between two strings. The same checkbox state is sent as 1 when
        // checked and 2 when not.
        internalExternalCheck?.setOnCheckedChangeListener { _, isChecked ->
            hintText?.text = if (isChecked) {
                getString(R.string.kommentare_partner_hinweis_aus)
            } else {
                getString(R.string.kommentare_partner_hinweis_an)
            }
        }
        sendButton = findViewById(R.id.kommentar_erstellen_kommentar_absenden)
        sendButton?.setOnClickListener {
            val subject = UiSupport.helper.getSpinnerText(subjectSpinner) // Der Betreff des Kommentars
            val comment = commentEdit?.text.toString() // Der Inhalt des Kommentares

            // The visible holder tells which mode is active. populateSubjects shows the comment
            // holder for normal subjects and the appointment holder for subjects with isTimeShift
            // == 1.
            if (commentHolder?.visibility == View.VISIBLE) {
                // Falls der Kommentar nur einen Leerraum oder einen leeren Text behinhaltet, muss der Nutzer eine Warnung erhalten und darf den Kommentar nicht absenden dürfen
                if (UiSupport.helper.isBlank(comment)) {
                    UiSupport.helper.showSnackbar(
                            findViewById(R.id.coordinatorLayout),
                            getString(R.string.kommentare_erstellen_leer)
                    )

                    return@setOnClickListener
                }

                sendComment(subject, comment, internalExternalCheck?.isChecked == true)
            } else {
                // Falls der Text in [contactEdit] leer ist, muss der Nutzer eine Warnung erhalten
                if (UiSupport.helper.isBlank(contactEdit?.text.toString())) {
                    UiSupport.helper.showSnackbar(
                            findViewById(R.id.coordinatorLayout),
                            getString(R.string.kommentare_erstellen_kontaktperson_leer)
                    )

                    return@setOnClickListener
                }

                // Warnungen bei leerem Datum oder leerer Uhrzeit
                if (dateButton?.text.toString() == getString(R.string.kommentare_erstellen_terminwunsch_neuer_termin_datum)) {
                    UiSupport.helper.showSnackbar(
                            findViewById(R.id.coordinatorLayout),
                            getString(R.string.kommentare_erstellen_terminwunsch_neuer_termin_datum_leer)
                    )

                    return@setOnClickListener
                }
                if (timeButton?.text.toString() == getString(R.string.kommentare_erstellen_terminwunsch_neuer_termin_uhrzeit)) {
                    UiSupport.helper.showSnackbar(
                            findViewById(R.id.coordinatorLayout),
                            getString(R.string.kommentare_erstellen_terminwunsch_neuer_termin_uhrzeit_leer)
                    )

                    return@setOnClickListener
                }

                // Date and time are joined with a single space exactly as the buttons display
                // them, so the format is whatever DateTimePickers writes there.
                val dateTime = "${dateButton?.text} ${timeButton?.text}"
                val contactPerson = contactEdit?.text.toString()

                sendAppointmentComment(
                        subject,
                        dateTime,
                        contactPerson,
                        internalExternalCheck?.isChecked == true
                )
            }
        }

        DateTimePickers().setupDatePicker(dateButton)
        DateTimePickers().setupTimePicker(timeButton)

        // Betreffe in das Spinner einfügen
        loadSubjects()
    }

    /**
     * Only the object types "Ticket" and "Wartung" start a request. Both use the same callback,
     * and objectId is passed as the object to list subjects for.
     */
    private fun loadSubjects() {
        when (objectType) {
            "Ticket" -> {
                ApiClientFactory.getClient(this).createService(TicketService::class.java)
                        .getTicketCommentSubjects(objectId)
                        .enqueue(subjectsCallback)
            }

            "Wartung" -> {
                ApiClientFactory.getClient(this).createService(MaintenanceApi::class.java)
                        .getCommentSubjects(objectId)
                        .enqueue(subjectsCallback)
            }
        }
    }

    /**
     * Titles that are null are skipped, so the result can be shorter than the input list.
     */
    private fun subjectNames(list: ArrayList<CommentTemplate>): Array<String> {
        val names = ArrayList<String>()

        list.forEach { it.title?.let { title -> names.add(title) } }

        return names.toTypedArray()
    }

    /**
     * The spinner's context is needed for the adapter, so nothing happens without a spinner.
     * Templates without a title are removed first, which keeps spinner positions aligned with
     * subjects: for [A, no title, B], subjects is [A, B], names is ["A", "B"], and position 1 maps
     * to B.
     */
    private fun populateSubjects(list: ArrayList<CommentTemplate>) {
        val context = subjectSpinner?.context ?: return
        val subjects = ArrayList(list.filter { it.title != null })
        val names = subjectNames(subjects)
        val adapter = ArrayAdapter(
                context,
                android.R.layout.simple_spinner_item,
                names
        ).apply { setDropDownViewResource(R.layout.item_spinner) }

        subjectSpinner?.adapter = adapter
        subjectSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Missing template fields fall back to an empty text, no appointment (0), the type
                // "-" and the subject id -1.
                val commentText = subjects[position].template ?: ""
                val appointment: Int = subjects[position].isTimeShift ?: 0
                val type: String = subjects[position].commentType ?: "-"

                // Kommentartyp übernehmen
                commentTypeEdit?.setText(type)

                // Betreff-ID speichern
                selectedSubjectId = subjects[position].id ?: -1

                // Appointment subjects hide the free-text comment and show the contact/date/time
                // form. Any other value shows the comment field again and hides the appointment
                // form.
                if (appointment == 1) {
                    commentHolder?.visibility = View.GONE
                    appointmentHolder?.visibility = View.VISIBLE
                } else {
                    // Kommentartext übernehmen
                    commentHolder?.visibility = View.VISIBLE
                    appointmentHolder?.visibility = View.GONE
                    // Picking a non-appointment subject replaces whatever was typed with that
                    // subject's template text.
                    commentEdit?.setText(commentText)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * The comment is sent with objectId, the subject title and visibility 1 (checked) or 2
     * (unchecked). Only the ticket endpoint also receives selectedSubjectId. Only "Ticket" and
     * "Wartung" start a request, and either result goes to sendCallback.
     */
    private fun sendComment(subject: String, comment: String, intExt: Boolean) {
        loadingDialog?.show()

        when (objectType) {
            "Ticket" -> {
                ApiClientFactory.getClient(this).createService(TicketService::class.java)
                        .setTicketComment(
                                objectId,
                                subject,
                                comment,
                                if(intExt) 1 else 2,
                                selectedSubjectId
                        )
                        .enqueue(sendCallback)
            }

            "Wartung" -> {
                ApiClientFactory.getClient(this).createService(MaintenanceApi::class.java)
                        .setComment(objectId, subject, comment, if(intExt) 1 else 2)
                        .enqueue(sendCallback)
            }
        }
    }

    /**
     * This always goes through TicketService, whatever objectType is. The two checkboxes are
     * converted with booleanToInt, and the date/time string goes in the time parameter.
     */
    private fun sendAppointmentComment(subject: String, time: String, name: String, intExt: Boolean) {
        loadingDialog?.show()

        ApiClientFactory.getClient(this).createService(TicketService::class.java)
                .setTicketCommentWithTimestamp(
                        objectId,
                        subject,
                        time,
                        name,
                        UiSupport.helper.booleanToInt(customerReachedCheck?.isChecked),
                        UiSupport.helper.booleanToInt(appointmentOkCheck?.isChecked),
                        if(intExt) 1 else 2,
                        selectedSubjectId
                )
                .enqueue(sendCallback)
    }

    /**
     * Returns 0 for blank text, otherwise the length without leading and trailing whitespace. For
     * "  ab " that is 2.
     */
    private fun commentLength(): Int {
        return if (UiSupport.helper.isBlank(commentEdit?.text.toString())) {
            0
        } else {
            commentEdit?.text.toString().trim().length
        }
    }

    /**
     * Static state that the caller sets before starting this activity. It is read during onCreate
     * and on send.
     */
    companion object {

        /**
         * Layout used for the success snackbar shown while this activity finishes.
         */
        var coordinatorLayout: CoordinatorLayout? = null
        /**
         * Run once, 200 ms after a successful send. Null means nothing runs.
         */
        var onSuccessAction: Runnable? = null

        /**
         * Only the value 1 enables the 4000-character limit, the formatting buttons' holder and
         * the live HTML preview.
         */
        var formatMode = 0
        var objectId = -1
        /**
         * The value "Ticket" or "Wartung" selects which endpoints are used. objectId is passed
         * unchanged, including its default of -1.
         */
        var objectType = ""
    }
}
