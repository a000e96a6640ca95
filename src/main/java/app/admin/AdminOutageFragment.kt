/*
 * Builds an outage-report email form. Three spinners pick the environment, service and outage
 * state, and the subject and a details block are generated from them whenever any spinner changes.
 * The send button splits the recipient fields on semicolons and checks that recipients, subject
 * and message are non-empty and that no placeholder marker remains. It then hands everything to a
 * mail app through a mailto intent. Two other buttons open fixed dashboard addresses in a custom
 * tab, and the views are wired once, on the first onResume.
 */
package app.admin

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatSpinner
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.custom.CustomAppCompatEditText
import app.ui.AppPrefs
import app.ui.CustomTabsLauncher
import app.ui.UiSupport

class AdminOutageFragment : Fragment() {
    private var rootView: View? = null
    private var progressBar: ProgressBar? = null
    private var contentHolder: LinearLayout? = null

    /**
     * Readable from outside but set only here. The shared listener overwrites both fields, so
     * manual edits are replaced whenever any spinner changes.
     */
    var subjectEdit: CustomAppCompatEditText? = null
        private set
    var messageEdit: CustomAppCompatEditText? = null
        private set

    private var environmentSpinner: AppCompatSpinner? = null
    private var serviceSpinner: AppCompatSpinner? = null
    private var outageSpinner: AppCompatSpinner? = null

    var coordinatorLayout: CoordinatorLayout? = null
    private var initialized = false

    /**
     * One listener is shared by all three spinners. It rebuilds the subject and details from the
     * current selections, so both always reflect all three spinners together.
     */
    private val itemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            subjectEdit?.setText(buildSubject())
            messageEdit?.setText(buildDetails())
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /**
     * Appends a sign-off with the stored login first and last name. ACTION_SENDTO with a bare
     * mailto: URI restricts the chooser to email apps, and recipients are passed as string arrays,
     * as EXTRA_EMAIL and EXTRA_CC expect.
     */
    private fun sendEmail(context: Context?, to: Array<String>, cc: Array<String>, subject: String, body: String) {
        try {
            val finalBody = "$body\n\n\nBest regards,\n${AppPrefs.loginFirstName} ${AppPrefs.loginLastName}"

            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, to)
                putExtra(Intent.EXTRA_CC, cc)
                putExtra(Intent.EXTRA_SUBJECT, subject)
                putExtra(Intent.EXTRA_TEXT, finalBody)
            }

            // If no app can handle the intent, startActivity throws ActivityNotFoundException,
            // which the catch below turns into a snackbar.
            context?.startActivity(intent)
        } catch (_: Exception) {
            UiSupport.showSnackbar(coordinatorLayout, context?.getString(R.string.kontakt_util_keine_email_app))
        }
    }

    private fun buildDetails(): String {
        val environment = UiSupport.getSpinnerText(environmentSpinner)
        val service = UiSupport.getSpinnerText(serviceSpinner)
        val outage = UiSupport.getSpinnerText(outageSpinner)

        // The template lines start at column 0, and trimIndent drops the blank first and last
        // lines. Environment "A", service "B" and outage "C" give three lines: "Environment: A",
        // "Service: B", "Outage / no outage: C".
        return """
Environment: $environment
Service: $service
Outage / no outage: $outage
        """.trimIndent()
    }

    private fun buildSubject(): String {
        val environment = UiSupport.getSpinnerText(environmentSpinner)
        val service = UiSupport.getSpinnerText(serviceSpinner)

        // Environment "A" and service "B" give "# Noa / Environment: A / Service: B".
        return "# Noa / Environment: $environment / Service: $service"
    }

    private fun initViews() {
        progressBar = rootView?.findViewById(R.id.admin_stoerung_progress_bar)
        contentHolder = rootView?.findViewById(R.id.admin_stoerung_holder)

        // The spinners' adapters come from the layout. Only their drop-down row layout is replaced
        // below, through a cast to ArrayAdapter.
        environmentSpinner = rootView?.findViewById(R.id.admin_stoerung_environment_spinner)
        environmentSpinner?.onItemSelectedListener = itemSelectedListener

        serviceSpinner = rootView?.findViewById(R.id.admin_stoerung_service_spinner)
        serviceSpinner?.onItemSelectedListener = itemSelectedListener

        outageSpinner = rootView?.findViewById(R.id.admin_stoerung_outage_spinner)
        outageSpinner?.onItemSelectedListener = itemSelectedListener

        (environmentSpinner?.adapter as ArrayAdapter<*>?)?.setDropDownViewResource(R.layout.item_spinner)
        (serviceSpinner?.adapter as ArrayAdapter<*>?)?.setDropDownViewResource(R.layout.item_spinner)
        (outageSpinner?.adapter as ArrayAdapter<*>?)?.setDropDownViewResource(R.layout.item_spinner)

        val toEdit = rootView?.findViewById<CustomAppCompatEditText>(R.id.admin_stoerung_an_edit_text)
        val ccEdit = rootView?.findViewById<CustomAppCompatEditText>(R.id.admin_stoerung_cc_edit_text)
        subjectEdit = rootView?.findViewById(R.id.admin_stoerung_betreff_edit_text)
        // The subject is filled before messageEdit is looked up; the listener's first selection
        // callback later rewrites both fields.
        subjectEdit?.setText(buildSubject())

        messageEdit = rootView?.findViewById(R.id.admin_stoerung_nachricht_edit_text)
        // Free-text field for the report. Its template holds the placeholder marker three times,
        // and sending is refused until every one is replaced.
        val issueEdit = rootView?.findViewById<CustomAppCompatEditText>(R.id.admin_stoerung_nachricht_edit_text_2)
        val emailButton = rootView?.findViewById<MaterialButton>(R.id.admin_stoerung_e_mail_button)
        val portainerButton = rootView?.findViewById<MaterialButton>(R.id.admin_stoerung_portainer_button)
        val grafanaButton = rootView?.findViewById<MaterialButton>(R.id.admin_stoerung_grafana_button)

        toEdit?.setText("noc-team@operator.example")
        // The CC list is semicolon-separated to match the split performed on send.
        ccEdit?.setText("contact.one@operator.example;contact.two@operator.example;staff.one@company.example;staff.two@company.example;staff.three@company.example;staff.four@company.example;contact@partner-one.example;contact@partner-two.example;staff.five@company.example;staff.six@company.example;staff.seven@company.example;staff.eight@company.example")
        messageEdit?.setText(buildDetails())
        issueEdit?.setText(
            "Issue: [AUSFÜLLEN!]\n" +
                    "Description: [AUSFÜLLEN!]\n" +
                    "Some Examples with timestamp: [AUSFÜLLEN!]"
        )

        emailButton?.setOnClickListener {
            // Splitting on ";" turns "a;b" into ["a", "b"] and an empty field into [""]. Spaces
            // around the separators stay inside the entries.
            val to =
                UiSupport.orEmpty(toEdit?.text.toString())
                    .split(";")
                    .toTypedArray()
            val cc =
                UiSupport.orEmpty(ccEdit?.text.toString())
                    .split(";")
                    .toTypedArray()

            val subject = UiSupport.orEmpty(subjectEdit?.text.toString())
            val details = buildDetails()
            val issue = UiSupport.orEmpty(issueEdit?.text.toString())
            // The sent message joins freshly generated details, not messageEdit's text, and the
            // issue text with a single space.
            val message = "$details $issue"

            // Joining back and trimming catches the [""] case: an empty field produces "", which
            // shows the hint snackbar.
            if (to.joinToString(";").trim().isEmpty()) {
                UiSupport.showSnackbar(coordinatorLayout, context?.getString(R.string.wartung_checklist_hint))
                return@setOnClickListener
            }

            if (cc.joinToString(";").trim().isEmpty()) {
                UiSupport.showSnackbar(coordinatorLayout, context?.getString(R.string.wartung_checklist_hint))
                return@setOnClickListener
            }

            if (subject.trim().isEmpty()) {
                UiSupport.showSnackbar(coordinatorLayout, context?.getString(R.string.wartung_checklist_hint))
                return@setOnClickListener
            }

            if (message.trim().isEmpty()) {
                UiSupport.showSnackbar(coordinatorLayout, context?.getString(R.string.wartung_checklist_hint))
                return@setOnClickListener
            }

            // Any leftover placeholder marker, for example "Issue: [AUSFÜLLEN!]" left unchanged,
            // blocks sending with a dedicated snackbar.
            if (message.contains("[AUSFÜLLEN!]")) {
                UiSupport.showSnackbar(coordinatorLayout, context?.getString(R.string.admin_stoerung_platzhalter))
                return@setOnClickListener
            }

            sendEmail(context, to, cc, subject, message)
        }

        // Opens a fixed dashboard address in a custom tab, using the activity resolved from the
        // fragment's context.
        portainerButton?.setOnClickListener {
            CustomTabsLauncher.openUrl(
                UiSupport.getActivityFromContext(context),
                coordinatorLayout,
                "http://203.0.113.10:9000/"
            )
        }

        // Same as above, for a second dashboard on another port of the same host.
        grafanaButton?.setOnClickListener {
            CustomTabsLauncher.openUrl(
                UiSupport.getActivityFromContext(context),
                coordinatorLayout,
                "http://203.0.113.10:3000/"
            )
        }

        // Content is revealed only after all views and listeners are wired.
        progressBar?.visibility = View.GONE
        contentHolder?.visibility = View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates once and reuses the cached view tree on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_admin_stoerung, container, false)
        }

        return rootView
    }

    override fun onResume() {
        super.onResume()

        // initViews runs only on the first resume, so prefilled texts are not reset when the user
        // comes back from the mail app.
        if (!initialized) {
            initViews()
            initialized = true
        }
    }
}
