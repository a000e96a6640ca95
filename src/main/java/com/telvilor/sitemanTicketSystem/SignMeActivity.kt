/*
 * Runs a card-based registration and identity-verification flow against SignMeApi, showing one
 * card or form at a time in a single layout. The companion's startStep picks the entry point: a
 * card, or a polling loop behind a LoadingDialog. Registration goes from the form through local
 * validation, the registration call and RegistrationCallback to a status poll every 5 s until the
 * account is registered. Then the inbox card and email app lead to the verify card. Verification
 * goes from the email request through VerificationCallback to a URL poll every second; the stored
 * URL is opened from identityConfirm, and the verified flag is checked on demand. Two main-looper
 * handlers carry the pending poll runnables, and onDestroy clears both.
 */
package com.telvilor.sitemanTicketSystem

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.PopupMenu
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.custom.CustomAppCompatEditText
import androidx.appcompat.app.AppCompatActivity
import app.remote.ApiClientFactory
import app.remote.CountryCode
import app.remote.ErrorParser
import app.remote.SignMeApi
import app.remote.SignMeStatus
import app.remote.SigningUrl
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.ui.AppPrefs
import app.ui.CustomTabsLauncher
import app.ui.LoadingDialog
import util.PasswordUtils
import app.ui.PopupMenuStyler
import app.ui.UiSupport
import java.util.Locale

/**
 * Sign-me: registration, email verification and verification status.
 *
 * [setStartStep] decides what happens on entry:
 *   0 = alles_ok card  ·  1 = registrieren card  ·  2 = poll registration status
 *   3 = verifizieren card  ·  4 = poll verification URL
 */
class SignMeActivity : AppCompatActivity() {

    // region View refs
    private var mainCoordinatorLayout: CoordinatorLayout? = null
    private var backArrowView: ImageView? = null
    /**
     * An ImageView that only opens the overflow menu through webView(); it does not display web
     * content.
     */
    private var webView: ImageView? = null
    private var allesOkCard: MaterialCardView? = null
    private var allesOkCloseButton: MaterialButton? = null
    private var registerCard: MaterialCardView? = null
    private var registerFormHolder: LinearLayout? = null
    private var registerInboxCard: MaterialCardView? = null
    private var verifyCard: MaterialCardView? = null
    private var registerYesButton: MaterialButton? = null
    private var identityCard: MaterialCardView? = null
    private var identityConfirmButton: MaterialButton? = null
    private var registerNoButton: MaterialButton? = null
    private var verifyYesButton: MaterialButton? = null
    private var verifyNoButton: MaterialButton? = null
    private var registerSubmitButton: MaterialButton? = null
    private var inboxCheckButton: MaterialButton? = null
    // endregion

    // region View refs — registration form
    private var firstNameInput: CustomAppCompatEditText? = null
    private var lastNameInput: CustomAppCompatEditText? = null
    private var titleInput: CustomAppCompatEditText? = null
    private var birthDateInput: CustomAppCompatEditText? = null
    private var birthPlaceInput: CustomAppCompatEditText? = null
    private var mobileInput: CustomAppCompatEditText? = null
    private var passwordInput: CustomAppCompatEditText? = null
    private var passwordToggleButton: ImageView? = null
    private var generatePasswordButton: MaterialButton? = null
    private var streetInput: CustomAppCompatEditText? = null
    private var postalCodeInput: CustomAppCompatEditText? = null
    private var cityInput: CustomAppCompatEditText? = null
    private var countrySpinner: AppCompatSpinner? = null
    private var stateSpinner: AppCompatSpinner? = null
    private var privacyCheckBox: MaterialCheckBox? = null
    private var linkDataPrivacyButton: MaterialButton? = null
    // endregion

    // region View refs — verification status
    private var verifyStatusButton: MaterialButton? = null
    private var verifyStatusText: MaterialTextView? = null
    private var verifyStatusCard: LinearLayout? = null
    // endregion

    // region State
    // true, solange das Passwort verborgen ist
    private var state = true
    /**
     * Backs both spinners. getSelectedCountryCode looks names up here, so it must stay the list
     * the adapters were built from; loadCountries replaces it with the server list or the
     * fallback.
     */
    private var listCountryCodeEntity = ArrayList<CountryCode>()
    /**
     * Separate handlers per loop, so each poll chain has its own queue; stopPolling clears both.
     */
    private val registrationPollHandler = Handler(Looper.getMainLooper())
    private val verificationPollHandler = Handler(Looper.getMainLooper())

    /**
     * Set only by pollVerificationStatusApi once it receives a non-blank URL; identityConfirm
     * opens it.
     */
    private var signingUrl = ""

    /**
     * Opened from the privacy link button and from overflow menu item 2.
     */
    private val datenschutzUrl = "https://www.d-trust.net/de/datenschutz-sign-me.html"
    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so that inflation of the layout uses it.
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_sign_me)

        mainCoordinatorLayout = findViewById(R.id.coordinatorLayout)

        backArrowView = findViewById(R.id.signMeBackArrow)
        webView = findViewById(R.id.signMeWeb)

        allesOkCard = findViewById(R.id.signMeAllesOkKarte)
        allesOkCloseButton = findViewById(R.id.signMeSchliessenButton)

        registerCard = findViewById(R.id.signMeRegistrierenKarte)
        registerFormHolder = findViewById(R.id.signMeRegistrierenFormularLayoutHolder)
        registerInboxCard = findViewById(R.id.signMeRegistrierenPosteingangKarte)

        verifyCard = findViewById(R.id.signMeVerifizierenKarte)

        registerYesButton = findViewById(R.id.signMeRegistrierenButtonJa)
        identityCard = findViewById(R.id.signMeIdentitaetBestaetigenKarte)
        identityConfirmButton = findViewById(R.id.signMeIdentitaetBestaetigenButton)
        registerNoButton = findViewById(R.id.signMeRegistrierenButtonNein)

        verifyYesButton = findViewById(R.id.signMeVerifizierenButtonJa)
        verifyNoButton = findViewById(R.id.signMeVerifizierenButtonNein)

        registerSubmitButton = findViewById(R.id.signMeRegistrierenFormularButton)
        inboxCheckButton = findViewById(R.id.signMePosteingangPruefenButton)

        firstNameInput = findViewById(R.id.signMeRegistrierenFormularVorname)
        lastNameInput = findViewById(R.id.signMeRegistrierenFormularNachname)
        titleInput = findViewById(R.id.signMeRegistrierenFormularAkademischerTitel)
        birthDateInput = findViewById(R.id.signMeRegistrierenFormularGeburtsdatum)
        birthPlaceInput = findViewById(R.id.signMeRegistrierenFormularGeburtsort)
        mobileInput = findViewById(R.id.signMeRegistrierenFormularHandyNummer)
        passwordInput = findViewById(R.id.signMeRegistrierenFormularPasswort)
        // Passwort-Feld IMMER versteckt starten (PasswordTransformationMethod)
        passwordInput?.transformationMethod = PasswordTransformationMethod()
        passwordToggleButton = findViewById(R.id.signMeRegistrierenFormularPasswortToggle)
        generatePasswordButton = findViewById(R.id.signMeRegistrierenFormularPasswortGenerierenButton)

        streetInput = findViewById(R.id.signMeRegistrierenFormularAnschriftStrasseHausnummer)
        // PLZ-Feld kein Passwort-Maskieren, sondern normaler Text
        postalCodeInput = findViewById(R.id.signMeRegistrierenFormularAnschriftPostleitzahl)
        postalCodeInput?.transformationMethod = null  // kein Masking für PLZ
        postalCodeInput?.typeface = Typeface.DEFAULT  // normale Schriftart
        cityInput = findViewById(R.id.signMeRegistrierenFormularAnschriftWohnort)
        countrySpinner = findViewById(R.id.signMeRegistrierenFormularAnschriftLand)
        stateSpinner = findViewById(R.id.signMeRegistrierenFormularAnschriftStaat)
        privacyCheckBox = findViewById(R.id.signMeRegistrierenFormularDatenschutz)
        linkDataPrivacyButton = findViewById(R.id.signMeRegistrierenFormularDatenschutzButton)

        verifyStatusButton = findViewById(R.id.signMeVerifizierungsstatusButton)
        verifyStatusText = findViewById(R.id.signMeVerifizierungsstatusText)
        verifyStatusCard = findViewById(R.id.signMeVerifizierungsstatusHolder)

        backArrowView?.setOnClickListener { back(it) }
        webView?.setOnClickListener { webView(it) }

        // The form is prefilled with the stored login name and mobile number; the user can still
        // edit them.
        firstNameInput?.setText(AppPrefs.getLoginFirstName())
        lastNameInput?.setText(AppPrefs.getLoginLastName())
        mobileInput?.setText(AppPrefs.getUserMobile())

        // Every card starts hidden so that the when below decides alone what is shown. With a
        // startStep outside 0..4, such as the default -1, every card stays hidden.
        allesOkCard?.visibility = View.GONE
        registerCard?.visibility = View.GONE
        registerFormHolder?.visibility = View.GONE
        registerInboxCard?.visibility = View.GONE
        verifyCard?.visibility = View.GONE
        identityCard?.visibility = View.GONE
        verifyStatusCard?.visibility = View.GONE

        allesOkCloseButton?.setOnClickListener { closeSignMeActivity(it) }
        registerYesButton?.setOnClickListener { registrierenJa(it) }
        registerNoButton?.setOnClickListener { registrierenNein(it) }
        verifyYesButton?.setOnClickListener { verifizierenJa(it) }
        verifyNoButton?.setOnClickListener { verifizierenNein(it) }
        verifyStatusButton?.setOnClickListener { verifizierungsstatusButton(it) }
        identityConfirmButton?.setOnClickListener { identityConfirm(it) }
        registerSubmitButton?.setOnClickListener { registrierenFormular(it) }
        passwordToggleButton?.setOnClickListener { passwortToggle(it) }
        generatePasswordButton?.setOnClickListener { passwortGenerieren(it) }
        linkDataPrivacyButton?.setOnClickListener { linkDatenschutz(it) }
        inboxCheckButton?.setOnClickListener { inboxCheck(it) }

        val loadingDialog: LoadingDialog

        // startStep lives in the companion, so it keeps its value across launches until
        // setStartStep is called again.
        when (startStep) {
            0 -> allesOkCard?.visibility = View.VISIBLE
            1 -> registerCard?.visibility = View.VISIBLE
            2 -> {
                // Finish is passed as the dialog's delayed close action with 10000 ms, bounding
                // the wait on the registration poll started below; the poll dismisses the dialog
                // when it stops.
                loadingDialog = LoadingDialog(this)
                loadingDialog.show()
                loadingDialog.setCloseActionDelayed(10000) {
                    finish()
                }
                pollRegistrationStatusApi(loadingDialog)
            }
            3 -> verifyCard?.visibility = View.VISIBLE
            4 -> {
                // Same bounded wait as step 2, but for the verification-URL poll.
                loadingDialog = LoadingDialog(this)
                loadingDialog.show()
                loadingDialog.setCloseActionDelayed(10000) {
                    finish()
                }
                pollVerificationStatusApi(loadingDialog)
            }
        }

    }

    override fun onDestroy() {
        // Pending re-polls are removed before teardown. Requests already in flight can still call
        // back, which is why both poll callbacks check isFinishing or isDestroyed before posting
        // again.
        stopPolling()
        super.onDestroy()
    }

    private fun back(view: View) {
        onBackPressed()
    }

    private fun webView(view: View) {
        showSignMeOverflowMenu(view, this)
    }

    private fun registrierenJa(view: View) {
        // Country loading is asynchronous. The form is shown at once, and its spinners fill when
        // the request answers or fails.
        loadCountries()

        registerCard?.visibility = View.GONE
        registerFormHolder?.visibility = View.VISIBLE
    }

    private fun registrierenNein(view: View) {
        finish()
    }

    private fun verifizierenJa(view: View) {
        // On success, VerificationCallback chains into the verification-URL poll.
        requestVerificationEmailApi()
    }

    private fun verifizierenNein(view: View) {
        finish()
    }

    private fun verifizierungsstatusButton(view: View) {
        // A single status request, not a loop; the user presses the button again to re-check.
        pollVerificationStatus()
    }

    private fun identityConfirm(view: View) {
        // Only reachable after pollVerificationStatusApi stored a URL and made identityCard
        // visible.
        identityCard?.visibility = View.GONE
        verifyStatusCard?.visibility = View.VISIBLE
        CustomTabsLauncher.open(this, mainCoordinatorLayout, signingUrl)
    }

    /**
     * Checks run in a fixed order and return at the first failure, so only one snackbar appears
     * per press. The title field is the only text input without a check. For example, "abcdefg1!"
     * passes the length test (9) but stops at the uppercase test.
     */
    private fun registrierenFormular(view: View) {
        // Vorname darf nicht leer sein
        if (validateField(firstNameInput, getString(R.string.sign_me_registrieren_fehler_vorname))) return

        // Nachname darf nicht leer sein
        if (validateField(lastNameInput, getString(R.string.sign_me_registrieren_fehler_nachname))) return

        // Geburtsdatum darf nicht leer sein
        if (validateField(birthDateInput, getString(R.string.sign_me_registrieren_fehler_geburtsdatum))) return

        // Geburtsdatum muss valide sein
        if (!PasswordUtils.isValidDate(birthDateInput?.text.toString())) {
            UiSupport.showSnackbar(mainCoordinatorLayout, getString(R.string.sign_me_registrieren_fehler_geburtsdatum_valid))
            return
        }

        // Geburtsort darf nicht leer sein
        if (validateField(birthPlaceInput, getString(R.string.sign_me_registrieren_fehler_geburtsort))) return

        // Handynummer darf nicht leer sein
        if (validateField(mobileInput, getString(R.string.sign_me_registrieren_fehler_handy_nummer))) return

        // Passwort darf nicht leer sein
        if (validateField(passwordInput, getString(R.string.login_error_passwort))) return

        // Passwort muss mindestens 8 Zeichen haben
        val strongPassword = passwordInput?.text.toString()
        if (strongPassword.trim().length < 8) {
            UiSupport.showSnackbar(mainCoordinatorLayout, getString(R.string.sign_me_registrieren_fehler_passwort_min))
            return
        }

        // Passwort muss mindestens einen Großbuchstaben enthalten
        if (!PasswordUtils.hasCharType(strongPassword, "uppercase")) {
            UiSupport.showSnackbar(mainCoordinatorLayout, getString(R.string.sign_me_registrieren_fehler_passwort_uppercase))
            return
        }

        // Passwort muss mindestens einen Kleinbuchstaben enthalten
        if (!PasswordUtils.hasCharType(strongPassword, "lowercase")) {
            UiSupport.showSnackbar(mainCoordinatorLayout, getString(R.string.sign_me_registrieren_fehler_passwort_lowercase))
            return
        }

        // Passwort muss mindestens eine Zahl enthalten
        if (!PasswordUtils.hasCharType(strongPassword, "digit")) {
            UiSupport.showSnackbar(mainCoordinatorLayout, getString(R.string.sign_me_registrieren_fehler_passwort_digit))
            return
        }

        // Passwort muss mindestens ein Sonderzeichen enthalten
        if (!PasswordUtils.hasCharType(strongPassword, "special")) {
            UiSupport.showSnackbar(mainCoordinatorLayout, getString(R.string.sign_me_registrieren_fehler_passwort_special))
            return
        }

        // Straße & Hausnummer darf nicht leer sein
        if (validateField(streetInput, getString(R.string.sign_me_registrieren_fehler_anschrift_strasse_hausnummer))) return

        // Postleitzahl darf nicht leer sein
        if (validateField(postalCodeInput, getString(R.string.sign_me_registrieren_fehler_anschrift_postleitzahl))) return

        // Wohnort darf nicht leer sein
        if (validateField(cityInput, getString(R.string.sign_me_registrieren_fehler_anschrift_wohnort))) return

        // Datenschutz-Checkbox muss angekreuzt sein
        if (privacyCheckBox?.isChecked == false) {
            UiSupport.showSnackbar(mainCoordinatorLayout, getString(R.string.sign_me_registrieren_fehler_datenschutz))
            return
        }

        // Values are read again after validation; title may be blank here because it was never
        // checked.
        val firstName = UiSupport.orEmpty(firstNameInput?.text.toString())
        val lastName = UiSupport.orEmpty(lastNameInput?.text.toString())
        val title = UiSupport.orEmpty(titleInput?.text.toString())
        val birthDate = UiSupport.orEmpty(birthDateInput?.text.toString())
        val birthPlace = UiSupport.orEmpty(birthPlaceInput?.text.toString())
        val mobile = UiSupport.orEmpty(mobileInput?.text.toString())
        val password = UiSupport.orEmpty(passwordInput?.text.toString())
        val street = UiSupport.orEmpty(streetInput?.text.toString())
        val postalCode = UiSupport.orEmpty(postalCodeInput?.text.toString())
        val city = UiSupport.orEmpty(cityInput?.text.toString())
        // Both codes are resolved from the spinner's displayed name. They go to
        // sendRegistrationApi as country and taxCountry.
        val countryCode = getSelectedCountryCode(countrySpinner)
        val debtorCountryCode = getSelectedCountryCode(stateSpinner)

        // Arguments are positional: title lands in the parameter named school, and mobile and
        // password come last. The order must match sendRegistrationApi and SignMeApi.registration.
        sendRegistrationApi(
            firstName,
            lastName,
            title,
            birthDate,
            birthPlace,
            street,
            postalCode,
            city,
            countryCode,
            debtorCountryCode,
            mobile,
            password
        )
    }

    /**
     * Returns true when the field is blank, after showing the snackbar. This lets callers write
     * "if (validateField(...)) return".
     */
    private fun validateField(field: CustomAppCompatEditText?, errorMessage: String): Boolean {
        val value = field?.text.toString()
        if (UiSupport.isBlank(value)) {
            UiSupport.showSnackbar(mainCoordinatorLayout, errorMessage)
            return true
        }
        return false
    }

    /**
     * state true means the password is masked. Each press swaps the transformation method and the
     * icon, then flips state.
     */
    private fun passwortToggle(view: View) {
        if (state) {
            // Normal-Transformation wenn EINBLENDEN
            passwordInput?.transformationMethod = null
            passwordToggleButton?.setImageResource(R.drawable.resource_passwort_ausblenden)
        } else {
            // PasswordTransformationMethod wenn AUSBLENDEN
            passwordInput?.transformationMethod = PasswordTransformationMethod()
            passwordToggleButton?.setImageResource(R.drawable.resource_passwort_einblenden)
        }
        state = !state
        // After the switch the cursor is placed at the length of the trimmed text, or at 0 when
        // the field is blank.
        val selection = if (UiSupport.isBlank(passwordInput?.text.toString())) 0 else passwordInput?.text.toString().trim().length
        passwordInput?.setSelection(selection)
    }

    private fun passwortGenerieren(view: View) {
        // The password is generated with length argument 10 and all four flags true. The masking
        // state is left as it is, so a hidden field shows the new password masked.
        passwordInput?.setText(PasswordUtils.generatePassword(10, true, true, true, true))
        val selection = if (UiSupport.isBlank(passwordInput?.text.toString())) 0 else passwordInput?.text.toString().trim().length
        passwordInput?.setSelection(selection)
    }

    private fun linkDatenschutz(view: View) {
        CustomTabsLauncher.open(this, mainCoordinatorLayout, datenschutzUrl)
    }

    /**
     * If no app handles the email intent, startActivity throws and the catch shows a snackbar. The
     * cards swap only after the activity has started.
     */
    private fun inboxCheck(view: View) {
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_APP_EMAIL)
            startActivity(intent)
            registerInboxCard?.visibility = View.GONE
            verifyCard?.visibility = View.VISIBLE
        } catch (e: Exception) {
            UiSupport.showSnackbar(mainCoordinatorLayout, getString(R.string.kontakt_util_keine_email_app))
        }
    }

    /**
     * setOptionalIconsVisible belongs to the restricted MenuBuilder API, hence the suppression.
     */
    @SuppressLint("RestrictedApi")
    private fun showSignMeOverflowMenu(anchor: View, activity: Context?) {
        if (activity == null) return

        val popupContext = PopupMenuStyler.createPopupThemeContext(activity)
        val wrapper = PopupMenu(popupContext, anchor)

        val menu = wrapper.menu
        // Icons are forced visible only when the menu is the AppCompat MenuBuilder; otherwise the
        // items keep their icons but may not show them.
        if (menu is MenuBuilder) menu.setOptionalIconsVisible(true)

        wrapper.menu.add(0, 1, 1, activity.getString(R.string.sign_me_homepage))
            .setIcon(ContextCompat.getDrawable(activity, R.drawable.resource_web))
        wrapper.menu.add(0, 2, 2, activity.getString(R.string.sign_me_datenschutz))
            .setIcon(ContextCompat.getDrawable(activity, R.drawable.resource_datenschutz))

        // The item ids 1 and 2 given in add() are the keys matched here; returning true marks
        // every click as handled.
        wrapper.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                1 -> CustomTabsLauncher.open(this, mainCoordinatorLayout, "https://cloud.sign-me.de/signature/start")
                2 -> CustomTabsLauncher.open(this, mainCoordinatorLayout, datenschutzUrl)
            }
            true
        }

        PopupMenuStyler.tintMenuIcons(wrapper, activity)
    }

    private fun closeSignMeActivity(view: View) {
        // Same behaviour as the back arrow.
        onBackPressed()
    }

    /**
     * Re-enqueues itself through registrationPollHandler every 5000 ms while registrated is false.
     * A null body counts as not registered and keeps the loop going. The loop stops on success
     * (inbox card shown), an HTTP error (snackbar for 8000 ms) or a network failure; each of these
     * dismisses the shared dialog. For example, two false answers and then true make three
     * requests with about 10 s of delays between them.
     */
    private fun pollRegistrationStatusApi(loadingDialog: LoadingDialog) {
        ApiClientFactory.getClient(this).create(SignMeApi::class.java).getSigningStatus()
            .enqueue(object : Callback<SignMeStatus> {
                override fun onResponse(call: Call<SignMeStatus>, response: Response<SignMeStatus>) {
                    if (!response.isSuccessful) {
                        val msg = getString(R.string.sign_me_registrieren_fehlgeschlagen, ErrorParser.parseErrorNonNull(response))
                        UiSupport.showSnackbar(mainCoordinatorLayout, msg, 8000)
                        loadingDialog.dismiss()
                        return
                    }
                    val statusEntity = response.body()
                    val status: Boolean = statusEntity?.registrated ?: false

                    if (status) {
                        UiSupport.showSnackbar(mainCoordinatorLayout, getString(R.string.sign_me_registrieren_erfolgreich))
                        registerFormHolder?.visibility = View.GONE
                        registerInboxCard?.visibility = View.VISIBLE
                        loadingDialog.dismiss()
                    } else {
                        // Stops rescheduling once the activity is finishing, so the chain ends
                        // after finish() from the close action.
                        if (isFinishing || isDestroyed) return
                        registrationPollHandler.postDelayed({
                            pollRegistrationStatusApi(loadingDialog)
                        }, 5000)
                    }
                }

                override fun onFailure(call: Call<SignMeStatus>, t: Throwable) {
                    loadingDialog.dismiss()
                }
            })
    }

    private fun stopPolling() {
        // Only queued runnables are removed; a request already in flight still delivers its
        // callback.
        registrationPollHandler.removeCallbacksAndMessages(null)
        verificationPollHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The three-entry fallback is used when the server answers with a null or empty body, and also
     * when the call fails.
     */
    private fun loadCountries() {
        // Ersatzliste, falls der Server keine Länder liefert
        val countries = ArrayList<CountryCode>()
        countries.add(CountryCode("DE", "Deutschland"))
        countries.add(CountryCode("CZ", "Tschechien"))
        countries.add(CountryCode("PL", "Polen"))

        ApiClientFactory.getClient(this).create(SignMeApi::class.java).getCountryCodes()
            .enqueue(object : Callback<ArrayList<CountryCode>> {
                override fun onResponse(call: Call<ArrayList<CountryCode>>, response: Response<ArrayList<CountryCode>>) {
                    // An unsuccessful response has no body, so it also ends up on the fallback
                    // through populateAllSpinnerEntry.
                    listCountryCodeEntity = response.body() ?: ArrayList()
                    populateAllSpinnerEntry(countries)
                }

                override fun onFailure(call: Call<ArrayList<CountryCode>>, t: Throwable) {
                    populateAllSpinnerEntry(countries)
                }
            })
    }


    private fun populateAllSpinnerEntry(countries: ArrayList<CountryCode>) {
        // For example, an empty server list makes the spinners show Deutschland, Tschechien and
        // Polen, with codes DE, CZ and PL.
        if (listCountryCodeEntity.isEmpty()) listCountryCodeEntity = countries
        val names = ArrayList<String>()
        listCountryCodeEntity.forEach { item: CountryCode ->
            names.add(item.name)
        }
        // Both spinners get the same names and entries, so an index means the same country in
        // both.
        fillSpinner(countrySpinner, names, listCountryCodeEntity)
        fillSpinner(stateSpinner, names, listCountryCodeEntity)
    }

    private fun fillSpinner(spinner: AppCompatSpinner?, names: ArrayList<String>, entries: ArrayList<CountryCode>) {
        // A missing spinner is skipped; its context is needed for the adapter.
        val context: Context = spinner?.context ?: return
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, names)
        adapter.setDropDownViewResource(R.layout.item_spinner)
        spinner.adapter = adapter

        // Spinner mit aktueller Sprache vorbelegen
        val currentLang = UiSupport.getLanguage2(context).lowercase(Locale.ROOT)

        names.forEachIndexed { index, _ ->
            val countryCode = entries[index].code.lowercase(Locale.ROOT)
            if (currentLang == countryCode) spinner.setSelection(index)
        }
    }

    /**
     * Linear search by display name; the first match wins. When no name matches, an empty string
     * is returned and sent as it is.
     */
    private fun getSelectedCountryCode(spinner: AppCompatSpinner?): String {
        val selectedName = UiSupport.getSpinnerText(spinner)
        for (item in listCountryCodeEntity) {
            if (item.name == selectedName) return item.code
        }
        return ""
    }

    private fun sendRegistrationApi(
        firstName: String,
        lastName: String,
        school: String,
        birthDate: String,
        birthPlace: String,
        street: String,
        zipCode: String,
        location: String,
        country: String,
        taxCountry: String,
        mobile: String,
        password: String
    ) {
        // This dialog has no close action yet. RegistrationCallback adds one only after the server
        // accepts the registration, then hands the same dialog to the poll.
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        ApiClientFactory.getClient(this).create(SignMeApi::class.java)
            .registration(
                firstName,
                lastName,
                school,
                birthDate,
                birthPlace,
                street,
                zipCode,
                location,
                country,
                taxCountry,
                mobile,
                password
            )
            .enqueue(RegistrationCallback(loadingDialog, this))
    }

    /**
     * A success with verified true swaps the status card for the all-ok card. A success with false
     * updates the status text. An HTTP error puts the parsed error into the text. A network
     * failure leaves the screen unchanged.
     */
    private fun pollVerificationStatus() {
        ApiClientFactory.getClient(this).create(SignMeApi::class.java).getSigningStatus()
            .enqueue(object : Callback<SignMeStatus> {
                override fun onResponse(call: Call<SignMeStatus>, response: Response<SignMeStatus>) {
                    val statusEntity = response.body()
                    val status: Boolean = statusEntity?.verified ?: false
                    if (response.isSuccessful) {
                        if (status) {
                            UiSupport.showSnackbar(mainCoordinatorLayout, getString(R.string.sign_me_bereit))
                            verifyStatusCard?.visibility = View.GONE
                            allesOkCard?.visibility = View.VISIBLE
                        } else {
                            verifyStatusText?.text = getString(R.string.sign_me_status_verifizierung_text_2)
                        }
                    } else {
                        verifyStatusText?.text = ErrorParser.parseErrorNonNull(response)
                    }
                }

                override fun onFailure(call: Call<SignMeStatus>, t: Throwable) {
                }
            })
    }

    /**
     * A nested class with an explicit activity reference. Kotlin lets it reach the activity's
     * private pollRegistrationStatusApi and mainCoordinatorLayout.
     */
    class RegistrationCallback(
        private val loadingDialog: LoadingDialog,
        private val signMeActivity: SignMeActivity
    ) : Callback<Any?> {

        override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
            if (response.isSuccessful) {
                // The first poll starts 500 ms after success, and the close action is set to 9500
                // ms. Together that is 10000 ms, the same bound as the entry path in onCreate.
                Handler(Looper.getMainLooper()).postDelayed({
                    loadingDialog.setCloseActionDelayed(9500) {
                        signMeActivity.finish()
                    }
                    signMeActivity.pollRegistrationStatusApi(loadingDialog)
                }, 500)
            } else {
                // Rejection ends the flow here. The form stays visible, so the user can correct it
                // and submit again.
                loadingDialog.dismiss()
                val msg = signMeActivity.getString(R.string.sign_me_registrieren_fehlgeschlagen, ErrorParser.parseErrorNonNull(response))
                UiSupport.showSnackbar(signMeActivity.mainCoordinatorLayout, msg, 8000)
            }
        }

        override fun onFailure(call: Call<Any?>, t: Throwable) {
            val msg = signMeActivity.getString(R.string.sign_me_registrieren_fehlgeschlagen, t)
            UiSupport.showSnackbar(signMeActivity.mainCoordinatorLayout, msg, 8000)
            loadingDialog.dismiss()
        }
    }

    /**
     * Polls every 1000 ms until the body carries a URL that is non-blank after trimming. For
     * example, a URL of "  " keeps the loop going. An HTTP error shows a snackbar and stops; a
     * network failure only dismisses the dialog.
     */
    private fun pollVerificationStatusApi(loadingDialog: LoadingDialog) {
        ApiClientFactory.getClient(this).create(SignMeApi::class.java).getVerificationUrl()
            .enqueue(object : Callback<SigningUrl?> {
                override fun onResponse(call: Call<SigningUrl?>, response: Response<SigningUrl?>) {
                    if (!response.isSuccessful) {
                        val msg = getString(R.string.sign_me_verifizierung_fehlgeschlagen, ErrorParser.parseErrorNonNull(response))
                        UiSupport.showSnackbar(mainCoordinatorLayout, msg, 8000)
                        loadingDialog.dismiss()
                        return
                    }
                    val urlResponseEntity = response.body()
                    val url = urlResponseEntity?.url ?: ""

                    // Only a non-blank URL ends polling. It is stored for identityConfirm, which
                    // opens it later; the loading dialog closes, so its close action no longer runs.
                    if (url.trim().length > 0) {
                        signingUrl = url
                        loadingDialog.dismiss()
                        UiSupport.showSnackbar(mainCoordinatorLayout, getString(R.string.sign_me_verifizierung_erfolgreich))
                        verifyCard?.visibility = View.GONE
                        identityCard?.visibility = View.VISIBLE
                    } else {
                        // The same finishing guard as the registration poll, so the loop stops
                        // after the close action finishes the activity.
                        if (isFinishing || isDestroyed) return
                        verificationPollHandler.postDelayed({
                            pollVerificationStatusApi(loadingDialog)
                        }, 1000)
                    }
                }

                override fun onFailure(call: Call<SigningUrl?>, t: Throwable) {
                    loadingDialog.dismiss()
                }
            })
    }

    private fun requestVerificationEmailApi() {
        // Like sendRegistrationApi, this shows a dialog without a close action;
        // VerificationCallback adds the 9500 ms close action on success.
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        ApiClientFactory.getClient(this).create(SignMeApi::class.java).startVerification()
            .enqueue(VerificationCallback(loadingDialog, this))
    }

    /**
     * Mirrors RegistrationCallback, but chains into pollVerificationStatusApi and uses the
     * verification error text.
     */
    class VerificationCallback(
        private val loadingDialog: LoadingDialog,
        private val signMeActivity: SignMeActivity
    ) : Callback<Any?> {

        override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
            if (response.isSuccessful) {
                Handler(Looper.getMainLooper()).postDelayed({
                    loadingDialog.setCloseActionDelayed(9500) {
                        signMeActivity.finish()
                    }
                    signMeActivity.pollVerificationStatusApi(loadingDialog)
                }, 500)
            } else {
                loadingDialog.dismiss()
                val msg = signMeActivity.getString(R.string.sign_me_verifizierung_fehlgeschlagen, ErrorParser.parseErrorNonNull(response))
                UiSupport.showSnackbar(signMeActivity.mainCoordinatorLayout, msg, 8000)
            }
        }

        override fun onFailure(call: Call<Any?>, t: Throwable) {
            val msg = signMeActivity.getString(R.string.sign_me_verifizierung_fehlgeschlagen, t)
            UiSupport.showSnackbar(signMeActivity.mainCoordinatorLayout, msg, 8000)
            loadingDialog.dismiss()
        }
    }

    companion object {
        /**
         * Defaults to -1, which matches no branch in onCreate. It must be set through setStartStep
         * before the activity is launched.
         */
        private var startStep = -1

        fun setStartStep(step: Int) {
            startStep = step
        }
    }
}
