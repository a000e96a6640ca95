/*
 * Holds one alarm record decoded from JSON by Gson: each private field is bound to a payload key
 * through @SerializedName and read back through a matching hand-written get-method. Gson fills the
 * fields by reflection, so a key missing from the payload leaves its field null, and every getter
 * can return null. Timestamps such as event_time and clearTime stay raw strings and are never
 * parsed or checked here. No field is var and none has a setter, so a decoded alarm is read-only.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The fields are private, so Kotlin generates no accessors for them, and that is why the explicit
 * getX methods below can use those JVM names. Making most of these fields public would generate a
 * getter with the same signature, and the compiler would report a platform declaration clash.
 */
class Alarm {
    /**
     * Each key string must match the payload key exactly, including case, because the annotation
     * string alone decides which JSON key fills the field.
     */
    @SerializedName("notification_identifier")
    @Expose
    private val notificationIdentifier: String? = null

    @SerializedName("event_type")
    @Expose
    private val eventType: String? = null

    @SerializedName("probable_cause")
    @Expose
    private val probableCause: String? = null

    @SerializedName("event_time")
    @Expose
    private val eventTime: String? = null

    /**
     * The property iPtime and its key IP_time differ in case. The property can be renamed freely,
     * but changing the string changes which key is read.
     */
    @SerializedName("IP_time")
    @Expose
    private val iPtime: String? = null

    @SerializedName("qualified_time")
    @Expose
    private val qualifiedTime: String? = null

    @SerializedName("perceived_severity")
    @Expose
    private val perceivedSeverity: String? = null

    @SerializedName("specific_problem")
    @Expose
    private val specificProblem: String? = null

    /**
     * Boolean? rather than Boolean keeps three states: true, false, and null when the key is
     * absent or sent as null.
     */
    @SerializedName("acknowledge_state")
    @Expose
    private val acknowledgeState: Boolean? = null

    @SerializedName("cleared")
    @Expose
    private val cleared: Boolean? = null

    /**
     * Int?, so a missing alert_count reads as null, not 0. Callers pick their own default, for
     * example getAlertCount() ?: 0.
     */
    @SerializedName("alert_count")
    @Expose
    private val alertCount: Int? = null

    @SerializedName("event_source")
    @Expose
    private val eventSource: String? = null

    @SerializedName("resource_ist_typ")
    @Expose
    private val resourceISTTyp: String? = null

    @SerializedName("resource_location_identifier")
    @Expose
    private val resourceLocationIdentifier: String? = null

    @SerializedName("resource_operational_state")
    @Expose
    private val resourceOperationalState: String? = null

    @SerializedName("service_affecting_event_flag")
    @Expose
    private val serviceAffectingEventFlag: Boolean? = null

    @SerializedName("MO_product_info")
    @Expose
    private val MOProductInfo: String? = null

    @SerializedName("note")
    @Expose
    private val note: String? = null

    @SerializedName("network_element_number")
    @Expose
    private val networkElementNumber: String? = null

    @SerializedName("event_qualification")
    @Expose
    private val eventQualification: String? = null

    @SerializedName("MO_service_info")
    @Expose
    private val MOServiceInfo: String? = null

    /**
     * Read through getModifyDate, whose name drops the x prefix of both the field and the key.
     */
    @SerializedName("x_modify_date")
    @Expose
    private val xModifyDate: String? = null

    @SerializedName("MO_class_name")
    @Expose
    private val MOClassName: String? = null

    @SerializedName("adapter_name")
    @Expose
    private val adapterName: String? = null

    @SerializedName("MO_alarm_flag")
    @Expose
    private val MOAlarmFlag: Boolean? = null

    @SerializedName("update_time")
    @Expose
    private val updateTime: String? = null

    @SerializedName("terminated")
    @Expose
    private val terminated: Boolean? = null

    @SerializedName("no_of_active_cells")
    @Expose
    private val noOfActiveCells : Int? = null



    /**
     * From here the keys switch between snake_case, camelCase (additionalInformation, clearTime)
     * and mixed-case prefixes (MOComponent, MO_CustomerInfo, TTTime). Each string mirrors the
     * payload key literally, so none of them may be changed to a common style.
     */
    @SerializedName("acknowledged_time")
    @Expose
    private val acknowledgedTime: String? = null

    @SerializedName("additionalInformation")
    @Expose
    private val additionalInformation: String? = null

    @SerializedName("additional_text")
    @Expose
    private val additionalText: String? = null

    @SerializedName("autoOperatorNote")
    @Expose
    private val autoOperatorNote: String? = null

    @SerializedName("clearTime")
    @Expose
    private val clearTime: String? = null

    /**
     * Declared as a single String, not a list. A JSON array under this key makes Gson throw a
     * syntax exception instead of converting it.
     */
    @SerializedName("correlatedNotifications")
    @Expose
    private val correlatedNotifications: String? = null

    @SerializedName("error_message")
    @Expose
    private val errorMessage: String? = null

    @SerializedName("firstAcknowledgeTime")
    @Expose
    private val firstAcknowledgeTime: String? = null

    @SerializedName("MOComponent")
    @Expose
    private val MOComponent: String? = null

    @SerializedName("MOTTInfo")
    @Expose
    private val MOTTInfo: String? = null

    @SerializedName("MO_CustomerInfo")
    @Expose
    private val MOCustomerInfo: String? = null

    @SerializedName("MO_CustomerLabel")
    @Expose
    private val MOCustomerLabel: String? = null

    @SerializedName("TTTime")
    @Expose
    private val TTTime: String? = null



    /**
     * Every getter returns its field unchanged, null included, and none supplies a default.
     */
    fun getTerminated(): Boolean? {
        return terminated
    }

    fun getEventSource(): String? {
        return eventSource
    }

    fun getResourceOperationalState(): String? {
        return resourceOperationalState
    }

    /**
     * The getter has an is prefix but returns Boolean?, so it can return null. A test such as
     * isServiceAffectingEventFlag() == true treats null as false.
     */
    fun isServiceAffectingEventFlag(): Boolean? {
        return serviceAffectingEventFlag
    }

    fun getPerceivedSeverity(): String? {
        return perceivedSeverity
    }

    fun getNotificationIdentifier(): String? {
        return notificationIdentifier
    }

    fun getResourceISTTyp(): String? {
        return resourceISTTyp
    }

    fun getQualifiedTime(): String? {
        return qualifiedTime
    }

    fun getIPtime(): String? {
        return iPtime
    }

    fun getSpecificProblem(): String? {
        return specificProblem
    }

    fun getAlertCount(): Int? {
        return alertCount
    }

    fun getEventType(): String? {
        return eventType
    }

    fun getResourceLocationIdentifier(): String? {
        return resourceLocationIdentifier
    }

    fun getMOAlarmFlag(): Boolean? {
        return MOAlarmFlag
    }

    fun getAdapterName(): String? {
        return adapterName
    }

    fun getNetworkElementNumber(): String? {
        return networkElementNumber
    }

    fun getMOServiceInfo(): String? {
        return MOServiceInfo
    }

    fun getMOClassName(): String? {
        return MOClassName
    }

    fun getAdditionalInformation(): String? {
        return additionalInformation
    }

    fun getAutoOperatorNote(): String? {
        return autoOperatorNote
    }

    fun getClearTime(): String? {
        return clearTime
    }

    fun getCorrelatedNotifications(): String? {
        return correlatedNotifications
    }

    fun getFirstAcknowledgeTime(): String? {
        return firstAcknowledgeTime
    }

    fun getMOComponent(): String? {
        return MOComponent
    }

    fun getMOTTInfo(): String? {
        return MOTTInfo
    }

    fun getMOCustomerInfo(): String? {
        return MOCustomerInfo
    }

    fun getMOCustomerLabel(): String? {
        return MOCustomerLabel
    }

    fun getTTTime(): String? {
        return TTTime
    }

    fun getAcknowledgedTime(): String? {
        return acknowledgedTime
    }

    fun getNote(): String? {
        return note
    }

    fun getErrorMessage(): String? {
        return errorMessage
    }

    fun getAcknowledgeState(): Boolean? {
        return acknowledgeState
    }

    fun getCleared(): Boolean? {
        return cleared
    }

    fun getAdditionalText(): String? {
        return additionalText
    }

    fun getModifyDate(): String? {
        return xModifyDate
    }

    fun getUpdateTime(): String? {
        return updateTime
    }

    fun getEventQualification(): String? {
        return eventQualification
    }

    fun getMOProductInfo(): String? {
        return MOProductInfo
    }

    fun getProbableCause(): String? {
        return probableCause
    }

    fun getEventTime(): String? {
        return eventTime
    }

    fun getNoOfActiveCells(): Int? {
        return noOfActiveCells
    }


}
