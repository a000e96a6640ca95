/*
 * Gson model for one network element record: owner, number, type, vendor and model, approver and
 * responsibility units, lifecycle, status and monitoring state. Every field is nullable, so any
 * key absent from the JSON leaves its field null. Several Kotlin names differ from their JSON
 * keys; for example, IPAddress maps to ipAddress and ISTTyp maps to istTyp. A renamed JSON key
 * therefore needs a change only in @SerializedName.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NetworkElement {
    /**
     * id is private and has no accessor, so only reflection such as Gson can reach it.
     */
    @SerializedName("id")
    @Expose
    private var id: Int? = null

    @SerializedName("owner")
    @Expose
    var owner: String? = null

    @SerializedName("number")
    @Expose
    var number: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("IPAddress")
    @Expose
    var ipAddress: String? = null

    @SerializedName("ISTTyp")
    @Expose
    var istTyp: String? = null

    /**
     * The three KAT approver keys, numbered 1 to 3, map to three separate properties rather than
     * to a list, so adding a fourth needs a new field.
     */
    @SerializedName("KAT1_approver_area_unit")
    @Expose
    var kat1ApproverAreaUnit: String? = null

    @SerializedName("KAT2_approver_area_unit")
    @Expose
    var kat2ApproverAreaUnit: String? = null

    @SerializedName("KAT3_approver_area_unit")
    @Expose
    var kat3ApproverAreaUnit: String? = null

    @SerializedName("life_cycle")
    @Expose
    var lifeCycle: Int? = null

    @SerializedName("model")
    @Expose
    var model: String? = null

    @SerializedName("monitoring_state")
    @Expose
    var monitoringState: Boolean? = null

    @SerializedName("number_of_customers")
    @Expose
    var numberOfCustomers: Int? = null

    @SerializedName("one_repo_system")
    @Expose
    var oneRepoSystem: String? = null

    @SerializedName("parent")
    @Expose
    var parent: String? = null

    @SerializedName("primary_NEM")
    @Expose
    var primaryNem: String? = null

    @SerializedName("responsible_area_unit")
    @Expose
    var responsibleAreaUnit: String? = null

    @SerializedName("responsible_first_level")
    @Expose
    var responsibleFirstLevel: String? = null

    @SerializedName("sperrung")
    @Expose
    var sperrung: Boolean? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("cmdb_type")
    @Expose
    var cmdbType: String? = null

    @SerializedName("vendor")
    @Expose
    var vendor: String? = null

    @SerializedName("zone_short")
    @Expose
    var zoneShort: String? = null

    @SerializedName("alias_NE_name")
    @Expose
    var aliasNeName: String? = null
}
