/*
 * Gson fills date and its list of entries; either stays null when it is absent from the JSON.
 */
package app.remote

import com.google.gson.annotations.SerializedName

/**
 * The absences of one day.
 */
class AbsenceListItem {
    @SerializedName("date") var date: String? = null
    @SerializedName("entries") var entries: ArrayList<AbsenceEntry>? = null
}
