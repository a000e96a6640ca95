/*
 * Stores and reads app settings, login details, map state, filters, tokens and JSON-encoded lists
 * in one SharedPreferences instance held by the companion object. Nothing works until init or
 * setPreferences has handed over an instance: before that, every getter returns its default and
 * every setter does nothing. Most settings have a getter and a setter, some also have a property
 * that forwards to them, and several functions are aliases that forward to another one under a
 * second name. Lists of HistoryEntry, FileEntry and Int are turned into JSON with Gson and stored
 * as strings under keys built from a prefix plus the caller's type and number.
 */
package app.ui

import android.content.SharedPreferences
import app.model.FileEntry
import app.model.HistoryEntry
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Has no state or members of its own; everything lives in the companion, so Kotlin callers write
 * AppPrefs.member and Java callers go through the Settings2 companion instance.
 */
class AppPrefs {

    companion object Settings2 {
        /**
         * Set at most once, by the first init call with a non-null argument; every accessor
         * reaches it through a safe call, so while it is null the getters fall back to their
         * default values and the setters write nothing.
         */
        private var prefs: SharedPreferences? = null

        /**
         * Joins the parts with an underscore only before the number, e.g.
         * ("dokumente_backup_liste_", "A", 3) gives "dokumente_backup_liste_A_3"; the first part
         * has to carry its own trailing separator.
         */
        private fun buildKey(first: String, second: String, number: Int): String {
            return(first + second + "_" + number.toString())
        }

        fun getUserName(): String {
            return(prefs?.getString("user_name", "") ?: "")
        }

        @get:JvmName("userNameValue") @set:JvmName("userNameValue") var userName: String get() = getUserName(); set(value) = setUserName(value)

        fun setUserName(typ: String) {
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a getter called right after the setter already sees the new value.
            prefs?.edit()?.putString("user_name", typ)?.apply()
        }

        /**
         * A subclass of TypeToken keeps the full generic type ArrayList<HistoryEntry> available at
         * runtime, which Gson needs to build HistoryEntry elements instead of generic maps.
         */
        private class ClipboardListType: TypeToken<ArrayList<HistoryEntry>>()
        /**
         * The key includes the current user name, so each user name has its own list, and changing
         * the user name makes a different list visible; if the key is missing, the elvis operator
         * returns an empty list before Gson is called.
         */
        fun getClipboardList(): ArrayList<HistoryEntry> {
            val gson = Gson()
            val prefList = gson.fromJson<ArrayList<HistoryEntry>>(
                prefs?.getString("user_clipboard_list_" + getUserName(), null) ?: return(ArrayList()),
                ClipboardListType().type
            )
            return(prefList ?: ArrayList())
        }

        @get:JvmName("clipboardListValue") @set:JvmName("clipboardListValue") var clipboardList: ArrayList<HistoryEntry> get() = getClipboardList(); set(value) = setClipboardList(value)

        /**
         * Ignores every call after prefs has a value, so a second instance passed in later is
         * dropped; a first call with null leaves prefs unset, and a later call can still fill it.
         */
        fun init(prefs: SharedPreferences?) {
            if(this.prefs == null) this.prefs = prefs
        }

        /**
         * Alias for init, with the same once-only behaviour.
         */
        fun setPreferences(prefs: SharedPreferences?) = init(prefs)

        /**
         * setUpdateRunning writes this same key, so the two setters overwrite each other's value.
         */
        fun setCriticalUpdate(value: Boolean) {
            prefs?.edit()?.putBoolean("critical_update", value)?.apply()
        }

        fun isCriticalUpdate(): Boolean {
            return(prefs?.getBoolean("critical_update", false) ?: false)
        }

        fun getLastGpsUpdate(): String {
            return(prefs?.getString("last_gps_update", "") ?: "")
        }

        /**
         * Read-only property; the value can be written only through setLastGpsUpdate.
         */
        @get:JvmName("lastGpsUpdateValue") val lastGpsUpdate: String get() = getLastGpsUpdate()

        fun setLastGpsUpdate(value: String) {
            prefs?.edit()?.putString("last_gps_update", value)?.apply()
        }

        /**
         * Stored as Float, so 0.0 means nothing has been saved yet, and it is also what callers
         * get before init.
         */
        fun getLastGpsLat(): Float {
            return(prefs?.getFloat("last_gps_update_lat", 0.0F) ?: 0.0F)
        }

        @get:JvmName("lastGpsLatValue") val lastGpsLat: Float get() = getLastGpsLat()

        fun setLastGpsLat(value: Float) {
            prefs?.edit()?.putFloat("last_gps_update_lat", value)?.apply()
        }

        fun getLastGpsLon(): Float {
            return(prefs?.getFloat("last_gps_update_lon", 0.0F) ?: 0.0F)
        }

        @get:JvmName("lastGpsLonValue") val lastGpsLon: Float get() = getLastGpsLon()

        fun setLastGpsLon(value: Float) {
            prefs?.edit()?.putFloat("last_gps_update_lon", value)?.apply()
        }

        fun setUserEmail(typ: String) {
            prefs?.edit()?.putString("user_email", typ)?.apply()
        }

        fun setUserCompany(typ: String) {
            prefs?.edit()?.putString("user_company", typ)?.apply()
        }

        fun setUserMobile(typ: String) {
            prefs?.edit()?.putString("user_mobil_nummer", typ)?.apply()
        }

        fun getUserCompany(): String {
            return(prefs?.getString("user_company", "") ?: "")
        }

        @get:JvmName("userCompanyValue") @set:JvmName("userCompanyValue") var userCompany: String get() = getUserCompany(); set(value) = setUserCompany(value)

        fun getUserMobile(): String {
            return(prefs?.getString("user_mobil_nummer", "") ?: "")
        }

        @get:JvmName("userMobileValue") @set:JvmName("userMobileValue") var userMobile: String get() = getUserMobile(); set(value) = setUserMobile(value)

        fun getUserEmail(): String {
            return(prefs?.getString("user_email", "") ?: "")
        }

        @get:JvmName("userEmailValue") @set:JvmName("userEmailValue") var userEmail: String get() = getUserEmail(); set(value) = setUserEmail(value)

        fun getLoginFirstName(): String {
            return(prefs?.getString("login_vorname", "") ?: "")
        }

        @get:JvmName("loginFirstNameValue") @set:JvmName("loginFirstNameValue") var loginFirstName: String get() = getLoginFirstName(); set(value) = setLoginFirstName(value)

        fun setLoginFirstName(vorname: String) {
            prefs?.edit()?.putString("login_vorname", vorname)?.apply()
        }

        fun getLoginLastName(): String {
            return(prefs?.getString("login_nachname", "") ?: "")
        }

        @get:JvmName("loginLastNameValue") @set:JvmName("loginLastNameValue") var loginLastName: String get() = getLoginLastName(); set(value) = setLoginLastName(value)

        fun setLoginLastName(nachname: String) {
            prefs?.edit()?.putString("login_nachname", nachname)?.apply()
        }

        /**
         * Defaults to 10 when no value has been stored.
         */
        fun getMapSearchDistance(): Int {
            return(prefs?.getInt("karte_such_distanz", 10) ?: 10)
        }

        fun setMapSearchDistance(value: Int) {
            prefs?.edit()?.putInt("karte_such_distanz", value)?.apply()
        }

        fun getMapYear(): String {
            return(prefs?.getString("karte_jahr", "") ?: "")
        }

        fun setMapYear(jahr: String) {
            prefs?.edit()?.putString("karte_jahr", jahr)?.apply()
        }

        fun getMapWeek(): String {
            return(prefs?.getString("karte_kw", "") ?: "")
        }

        fun setMapWeek(kw: String) {
            prefs?.edit()?.putString("karte_kw", kw)?.apply()
        }

        fun setMapZoom(value: Double) {
            prefs?.edit()?.putString("karte_zoom", value.toString())?.apply()
        }

        fun getMapZoom(): Double {
            return(prefs?.getString("karte_zoom", "6.5")?.toDouble() ?: 6.5)
        }

        fun setMapLat(value: Double) {
            prefs?.edit()?.putString("karte_lat", value.toString())?.apply()
        }

        /**
         * Same string round trip as the zoom value; the default coordinate is used until setMapLat
         * has stored one.
         */
        fun getMapLat(): Double {
            return(prefs?.getString("karte_lat", "51.075275")?.toDouble() ?: 51.075275)
        }

        fun setMapLon(value: Double) {
            prefs?.edit()?.putString("karte_lon", value.toString())?.apply()
        }

        fun getMapLon(): Double {
            return(prefs?.getString("karte_lon", "10.427356")?.toDouble() ?: 10.427356)
        }

        fun setMapTicketsVisible(value: Boolean) {
            prefs?.edit()?.putBoolean("karte_tickets_anzeigen", value)?.apply()
        }

        fun isMapTicketsVisible(): Boolean {
            return(prefs?.getBoolean("karte_tickets_anzeigen", false) ?: false)
        }

        fun setMapTicketsNearVisible(value: Boolean) {
            prefs?.edit()?.putBoolean("karte_tickets_anzeigen_nah", value)?.apply()
        }

        fun isMapTicketsNearVisible(): Boolean {
            return(prefs?.getBoolean("karte_tickets_anzeigen_nah", false) ?: false)
        }

        fun setMapMaintenancesVisible(value: Boolean) {
            prefs?.edit()?.putBoolean("karte_wartungen_anzeigen", value)?.apply()
        }

        fun isMapMaintenancesVisible(): Boolean {
            return(prefs?.getBoolean("karte_wartungen_anzeigen", false) ?: false)
        }

        fun setTechnicianHistoryCount(value: Int) {
            prefs?.edit()?.putInt("filter_tickets_verlauf_techniker", value)?.apply()
        }

        /**
         * Defaults to 0, while getTicketHistoryCount below defaults to 25.
         */
        fun getTechnicianHistoryCount(): Int {
            return(prefs?.getInt("filter_tickets_verlauf_techniker", 0) ?: 0)
        }

        fun setTicketHistoryCount(value: Int) {
            prefs?.edit()?.putInt("filter_tickets_verlauf_anzahl_tickets", value)?.apply()
        }

        fun getTicketHistoryCount(): Int {
            return(prefs?.getInt("filter_tickets_verlauf_anzahl_tickets", 25) ?: 25)
        }

        fun setTicketsVisible(value: Boolean) {
            prefs?.edit()?.putBoolean("tickets_anzeigen", value)?.apply()
        }

        fun isTicketsVisible(): Boolean {
            return(prefs?.getBoolean("tickets_anzeigen", false) ?: false)
        }

        fun isAdminOpenTicket(): Boolean {
            return(prefs?.getBoolean("admin_open_ticket", false) ?: false)
        }

        @get:JvmName("isAdminOpenTicketValue") @set:JvmName("isAdminOpenTicketValue") var isAdminOpenTicket: Boolean get() = isAdminOpenTicket(); set(value) = setAdminOpenTicket(value)

        fun setAdminOpenTicket(value: Boolean) {
            prefs?.edit()?.putBoolean("admin_open_ticket", value)?.apply()
        }

        fun isAdminSystem(): Boolean {
            return(prefs?.getBoolean("admin_system", false) ?: false)
        }

        @get:JvmName("isAdminSystemValue") @set:JvmName("isAdminSystemValue") var isAdminSystem: Boolean get() = isAdminSystem(); set(value) = setAdminSystem(value)

        fun setAdminSystem(value: Boolean) {
            prefs?.edit()?.putBoolean("admin_system", value)?.apply()
        }

        fun setMaintenanceVisible(value: Boolean) {
            prefs?.edit()?.putBoolean("wartung_anzeigen", value)?.apply()
        }

        fun isMaintenanceVisible(): Boolean {
            return(prefs?.getBoolean("wartung_anzeigen", false) ?: false)
        }

        fun setMaintenanceQmVisible(value: Boolean) {
            prefs?.edit()?.putBoolean("wartung_qm_anzeigen", value)?.apply()
        }

        fun isMaintenanceQmVisible(): Boolean {
            return(prefs?.getBoolean("wartung_qm_anzeigen", false) ?: false)
        }

        fun setShopVisible(value: Boolean) {
            prefs?.edit()?.putBoolean("siteshop_anzeigen", value)?.apply()
        }

        fun isShopVisible(): Boolean {
            return(prefs?.getBoolean("siteshop_anzeigen", false) ?: false)
        }

        @get:JvmName("isShopVisibleValue") val isShopVisible: Boolean get() = isShopVisible()

        /**
         * Writes the list as JSON under buildKey(sharedTyp, typ, number); with sharedTyp
         * "fotos_notizen_backup_liste_", typ "A" and number 3, loadNoteBackups(3, "A") reads the
         * same key back.
         */
        fun saveUploads(list: ArrayList<FileEntry>, sharedTyp: String, number: Int, typ: String) {
            val gson = Gson()
            val json = gson.toJson(list)
            prefs?.edit()?.putString(buildKey(sharedTyp, typ, number), json)?.apply()
        }

        /**
         * Alias for saveUploads with the same argument order.
         */
        fun saveList(list: ArrayList<FileEntry>, sharedTyp: String, number: Int, typ: String) = saveUploads(list, sharedTyp, number, typ)

        private class NoteListType: TypeToken<ArrayList<FileEntry>>()
        /**
         * If the key is missing, getString returns null and Gson returns null for null input, so
         * the elvis gives an empty list instead.
         */
        fun loadNoteBackups(number: Int, typ: String): ArrayList<FileEntry> {
            val gson = Gson()
            val prefList = gson.fromJson<ArrayList<FileEntry>>(
                prefs?.getString(buildKey("fotos_notizen_backup_liste_", typ, number), null),
                NoteListType().type
            )
            return(prefList ?: ArrayList())
        }

        private class DocumentListType: TypeToken<ArrayList<FileEntry>>()
        /**
         * Reads the list stored under the "dokumente_backup_liste_" prefix, using the same
         * null-to-empty-list handling as loadNoteBackups.
         */
        fun loadDocumentBackups(number: Int, typ: String): ArrayList<FileEntry> {
            val gson = Gson()
            val prefList = gson.fromJson<ArrayList<FileEntry>>(
                prefs?.getString(buildKey("dokumente_backup_liste_", typ, number), null),
                DocumentListType().type
            )
            return(prefList ?: ArrayList())
        }

        fun setSec(x: String) {
            prefs?.edit()?.putString("sec", x)?.apply()
        }

        fun getSec(): String {
            return(prefs?.getString("sec", "") ?: "")
        }

        @get:JvmName("secValue") @set:JvmName("secValue") var sec: String get() = getSec(); set(value) = setSec(value)

        /**
         * Returns null, not an empty string, when nothing is stored, so callers can tell whether a
         * token is present.
         */
        fun getLocationToken(): String? {
            return(prefs?.getString("siteman_standort_token", null))
        }

        @get:JvmName("locationTokenValue") @set:JvmName("locationTokenValue") var locationToken: String? get() = getLocationToken(); set(value) = setLocationToken(value)

        /**
         * Passing null to putString removes the key, so a later getLocationToken returns null
         * again.
         */
        fun setLocationToken(x: String?) {
            prefs?.edit()?.putString("siteman_standort_token", x)?.apply()
        }

        fun getOriginalToken(): String? {
            return(prefs?.getString("siteman_original_token", null))
        }

        /**
         * Read-only property; writes go through setOriginalToken.
         */
        @get:JvmName("originalTokenValue") val originalToken: String? get() = getOriginalToken()

        fun setOriginalToken(x: String?) {
            prefs?.edit()?.putString("siteman_original_token", x)?.apply()
        }

        fun getSimulationToken(): String? {
            return(prefs?.getString("siteman_simulations_token", null))
        }

        @get:JvmName("simulationTokenValue") @set:JvmName("simulationTokenValue") var simulationToken: String? get() = getSimulationToken(); set(value) = setSimulationToken(value)

        fun setSimulationToken(x: String?) {
            prefs?.edit()?.putString("siteman_simulations_token", x)?.apply()
        }

        fun isSimulationMode(): Boolean {
            return(prefs?.getBoolean("siteman_simulations_modus", false) ?: false)
        }

        @get:JvmName("isSimulationModeValue") @set:JvmName("isSimulationModeValue") var isSimulationMode: Boolean get() = isSimulationMode(); set(value) = setSimulationMode(value)

        fun setSimulationMode(x: Boolean) {
            prefs?.edit()?.putBoolean("siteman_simulations_modus", x)?.apply()
        }

        /**
         * Returns "release" until another build type has been stored.
         */
        fun getAppBuildType(): String {
            return(prefs?.getString("app_build_typ", "release") ?: "release")
        }

        @get:JvmName("appBuildTypeValue") @set:JvmName("appBuildTypeValue") var appBuildType: String get() = getAppBuildType(); set(value) = setAppBuildType(value)

        fun setAppBuildType(typ: String) {
            prefs?.edit()?.putString("app_build_typ", typ)?.apply()
        }

        fun getSecTest(): String {
            return(prefs?.getString("sec_test", "") ?: "")
        }

        @get:JvmName("secTestValue") @set:JvmName("secTestValue") var secTest: String get() = getSecTest(); set(value) = setSecTest(value)

        fun setSecTest(x: String) {
            prefs?.edit()?.putString("sec_test", x)?.apply()
        }

        /**
         * Each removal uses its own editor and apply; the simulation mode flag is removed as well,
         * so isSimulationMode reads false afterwards, while sec, sec_test and the user data stay.
         */
        fun clearTokens() {
            prefs?.edit()?.remove("siteman_standort_token")?.apply()
            prefs?.edit()?.remove("siteman_original_token")?.apply()
            prefs?.edit()?.remove("siteman_simulations_modus")?.apply()
            prefs?.edit()?.remove("siteman_simulations_token")?.apply()
        }

        fun setFilterStationNumber(typ: String, value: String) {
            prefs?.edit()?.putString("filter_standortnummer_$typ", value)?.apply()
        }

        /**
         * getTypeList and getSiteId forward to the filter list and station number getters under
         * other names.
         */
        fun getTypeList(typ: String) = getFilterList(typ)
        fun getSiteId(typ: String) = getFilterStationNumber(typ)
        fun isTest() = UiSupport.shouldUseTestSystem()
        /**
         * Writes the same key as setCriticalUpdate.
         */
        fun setUpdateRunning(value: Boolean) = setCriticalUpdate(value)

        fun getFilterStationNumber(typ: String): String {
            return(prefs?.getString("filter_standortnummer_$typ", "") ?: "")
        }

        fun setFilterEta(eta: Int) {
            prefs?.edit()?.putInt("filter_eta", eta)?.apply()
        }

        fun getFilterEta(): Int {
            return(prefs?.getInt("filter_eta", 0) ?: 0)
        }

        /**
         * Gives Gson the runtime element type Int for the filter lists.
         */
        private class TicketFilterListType: TypeToken<ArrayList<Int>>()
        /**
         * Each typ value gets its own key, e.g. typ "offen" is stored under "filter_filter_offen".
         */
        fun setFilterList(typ: String, list: ArrayList<Int>) {
            val gson = Gson()
            val json = gson.toJson(list)
            prefs?.edit()?.putString("filter_filter_$typ", json)?.apply()
        }

        /**
         * A missing key leads to a null result from Gson and then to an empty list.
         */
        fun getFilterList(typ: String): ArrayList<Int> {
            val gson = Gson()
            val prefList = gson.fromJson<ArrayList<Int>>(
                prefs?.getString("filter_filter_$typ", null),
                TicketFilterListType().type
            )
            return(prefList ?: ArrayList())
        }

        /**
         * Uses the user name at the time of the call to build the key, so the user name should be
         * set before the list is saved, or the list ends up under "user_clipboard_list_" with
         * nothing after it.
         */
        fun setClipboardList(list: ArrayList<HistoryEntry>) {
            val gson = Gson()
            val json = gson.toJson(list)
            prefs?.edit()?.putString("user_clipboard_list_" + getUserName(), json)?.apply()
        }

        /**
         * saveClipboard and loadClipboard forward to setClipboardList and getClipboardList.
         */
        fun saveClipboard(list: ArrayList<HistoryEntry>) = setClipboardList(list)

        fun loadClipboard() = getClipboardList()

        fun setFilter(typ: String, value: String) {
            prefs?.edit()?.putString("filter_$typ", value)?.apply()
        }

        fun getFilter(typ: String): String {
            return(prefs?.getString("filter_$typ", "") ?: "")
        }

        fun setFirstStart(x: Boolean) {
            prefs?.edit()?.putBoolean("first_start", x)?.apply()
        }

        /**
         * Returns false when the flag has never been written.
         */
        fun isFirstStart(): Boolean {
            return(prefs?.getBoolean("first_start", false) ?: false)
        }

        @get:JvmName("isFirstStartValue") @set:JvmName("isFirstStartValue") var isFirstStart: Boolean get() = isFirstStart(); set(value) = setFirstStart(value)

        /**
         * Returns -1 when no value is stored, which tells an unset value apart from 0 or 1.
         */
        fun getUseAdminSystem(): Int {
            return(prefs?.getInt("use_admin_system", -1) ?: -1)
        }

        @get:JvmName("useAdminSystemValue") @set:JvmName("useAdminSystemValue") var useAdminSystem: Int get() = getUseAdminSystem(); set(value) = setUseAdminSystem(value)

        fun setUseAdminSystem(value: Int) {
            prefs?.edit()?.putInt("use_admin_system", value)?.apply()
        }

        fun setWidgetTickets(value: Int) {
            prefs?.edit()?.putInt("widget_tickets", value)?.apply()
        }

        fun getWidgetTickets(): Int {
            return(prefs?.getInt("widget_tickets", 0) ?: 0)
        }

        fun setWidgetMaintenances(value: Int) {
            prefs?.edit()?.putInt("widget_wartungen", value)?.apply()
        }

        fun getWidgetMaintenances(): Int {
            return(prefs?.getInt("widget_wartungen", 0) ?: 0)
        }

        /**
         * Removes every key in this preferences file, including tokens, filters and the JSON
         * lists; the prefs reference itself stays set, so later calls keep working on the now
         * empty file.
         */
        fun clearAll() {
            prefs?.edit()?.clear()?.apply()
        }
    }
}

/** The same members, under the name that files in app.ui use. */
typealias LocationPrefs = AppPrefs
