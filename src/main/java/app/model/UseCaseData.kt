/*
 * Gson model that flattens several use-case field sets into one object, with regions grouped by
 * the JSON key prefix: usecase_vendor, usecase_fieldservice, usecase_beauftragung and
 * usecase_maengelanzeige, plus the unprefixed usecase key. Every property is nullable and starts
 * as null, so a response carrying only one use case's keys leaves all other fields null.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UseCaseData {
    //region 'usecase_vendor'
    @SerializedName("usecase_vendor_reference")
    @Expose
    var vendorReference: String? = null

    @SerializedName("usecase_vendor_sw_level")
    @Expose
    var vendorSwLevel: String? = null

    @SerializedName("usecase_vendor_solution_note")
    @Expose
    var vendorSolutionNote: String? = null

    @SerializedName("usecase_vendor_test_object")
    @Expose
    var vendorTestObject: String? = null

    @SerializedName("usecase_vendor_test_case")
    @Expose
    var vendorTestCase: String? = null

    @SerializedName("usecase_vendor_trouble_report_type")
    @Expose
    var vendorTroubleReportType: String? = null

    @SerializedName("usecase_vendor_fault_type")
    @Expose
    var vendorFaultType: String? = null

    /**
     * The two fault-kind flags are separate nullable Booleans, so both, one or neither may be
     * true, and null means the key was absent rather than false.
     */
    @SerializedName("usecase_vendor_sporadic_fault")
    @Expose
    var vendorSporadicFault: Boolean? = null

    @SerializedName("usecase_vendor_reproducible_fault")
    @Expose
    var vendorReproducibleFault: Boolean? = null

    /**
     * The three blocking-status flags follow the same three-state pattern: true, false, or null
     * when the response omits the key.
     */
    @SerializedName("usecase_vendor_blocking_status_fsa")
    @Expose
    var vendorBlockingStatusFsa: Boolean? = null

    @SerializedName("usecase_vendor_blocking_status_rollout")
    @Expose
    var vendorBlockingStatusRollout: Boolean? = null

    @SerializedName("usecase_vendor_blocking_status_inst_acc")
    @Expose
    var vendorBlockingStatusInstAcc: Boolean? = null
    //endregion

    //region 'usecase_fieldservice'
    @SerializedName("usecase")
    @Expose
    var usecase: String? = null

    @SerializedName("usecase_fieldservice_project_id")
    @Expose
    var fieldserviceProjectId: String? = null

    @SerializedName("usecase_fieldservice_project_number")
    @Expose
    var fieldserviceProjectNumber: String? = null

    /**
     * Arrival and fixed-date values stay raw strings; this model does no date parsing or format
     * check.
     */
    @SerializedName("usecase_fieldservice_arrive_on_site")
    @Expose
    var fieldserviceArriveOnSite: String? = null

    @SerializedName("usecase_fieldservice_fixed_date_start")
    @Expose
    var fieldserviceFixedDateStart: String? = null

    /**
     * The property name leaves out the key's number_of part, so the JSON key appears only in this
     * annotation.
     */
    @SerializedName("usecase_fieldservice_number_of_failed_cells")
    @Expose
    var fieldserviceFailedCells: Int? = null
    //endregion

    //region 'usecase_beauftragung'
    @SerializedName("usecase_beauftragung_fixed_date_start")
    @Expose
    var beauftragungFixedDateStart: String? = null

    /**
     * Start and end are independent nullable strings, so nothing here requires both to be present
     * or end to follow start.
     */
    @SerializedName("usecase_beauftragung_fixed_date_end")
    @Expose
    var beauftragungFixedDateEnd: String? = null

    @SerializedName("usecase_beauftragung_project_id")
    @Expose
    var beauftragungProjectId: String? = null

    @SerializedName("usecase_beauftragung_project_number")
    @Expose
    var beauftragungProjectNumber: String? = null

    @SerializedName("usecase_beauftragung_action_taken")
    @Expose
    var beauftragungActionTaken: String? = null

    @SerializedName("usecase_beauftragung_craft")
    @Expose
    var beauftragungCraft: String? = null

    @SerializedName("usecase_beauftragung_additional_info")
    @Expose
    var beauftragungAdditionalInfo: String? = null

    /**
     * Both warranty fields, here and in the next region, are Boolean?, where null means the key
     * was absent, not that there is no warranty.
     */
    @SerializedName("usecase_beauftragung_warranty")
    @Expose
    var beauftragungWarranty: Boolean? = null
    //endregion

    //region 'usecase_maengelanzeige'
    @SerializedName("usecase_maengelanzeige_craft")
    @Expose
    var maengelanzeigeCraft: String? = null

    @SerializedName("usecase_maengelanzeige_warranty")
    @Expose
    var maengelanzeigeWarranty: Boolean? = null

    @SerializedName("usecase_maengelanzeige_additional_info")
    @Expose
    var maengelanzeigeAdditionalInfo: String? = null
    //endregion

    //region 'usecase_vendor'
    @SerializedName("usecase_vendor_vendor")
    @Expose
    var vendorVendor: String? = null

    /**
     * A second region with the same label continues the usecase_vendor fields; Gson binds by
     * annotation, so field order and the region split do not affect parsing.
     */
    @SerializedName("usecase_vendor_category")
    @Expose
    var vendorCategory: String? = null

    @SerializedName("usecase_vendor_product")
    @Expose
    var vendorProduct: String? = null

    @SerializedName("usecase_vendor_release")
    @Expose
    var vendorRelease: String? = null

    @SerializedName("usecase_vendor_location")
    @Expose
    var vendorLocation: String? = null

    @SerializedName("usecase_vendor_technician_vf")
    @Expose
    var vendorTechnicianVf: String? = null

    @SerializedName("usecase_vendor_phone_vf")
    @Expose
    var vendorPhoneVf: String? = null

    @SerializedName("usecase_vendor_technician_vendor_name")
    @Expose
    var vendorTechnicianVendorName: String? = null

    @SerializedName("usecase_vendor_technician_vendor_phone")
    @Expose
    var vendorTechnicianVendorPhone: String? = null
    //endregion
}
