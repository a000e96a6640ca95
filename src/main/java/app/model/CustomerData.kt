/*
 * Gson model of a ticket's customer. It holds the company, an address split into street, house
 * number, postal code and city, and the customer's own ticket number. It also holds the customer
 * numbers, identifiers, product and service, responsibility and the customer's SLA. Every field is
 * a nullable string with a private setter, so only deserialisation fills it and a missing key
 * stays null.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Customer block of a ticket.
 */
class CustomerData {
    @Expose @SerializedName("company_name") var companyName: String? = null
        private set
    @Expose @SerializedName("street") var street: String? = null
        private set
    /**
     * The house number is a string, so values with letters are kept as they were sent.
     */
    @Expose @SerializedName("house_number") var houseNumber: String? = null
        private set
    @Expose @SerializedName("postal_code") var postalCode: String? = null
        private set
    @Expose @SerializedName("city") var city: String? = null
        private set
    @Expose @SerializedName("ticket_number_customer") var ticketNumberCustomer: String? = null
        private set
    @Expose @SerializedName("main_customer_number") var mainCustomerNumber: String? = null
        private set
    @Expose @SerializedName("customer_number") var customerNumber: String? = null
        private set
    @Expose @SerializedName("commercial_identifier") var commercialIdentifier: String? = null
        private set
    @Expose @SerializedName("customer_identifier") var customerIdentifier: String? = null
        private set
    @Expose @SerializedName("technical_identifier") var technicalIdentifier: String? = null
        private set
    @Expose @SerializedName("commercial_product") var commercialProduct: String? = null
        private set
    @Expose @SerializedName("commercial_service") var commercialService: String? = null
        private set
    @Expose @SerializedName("responsibility") var responsibility: String? = null
        private set
    @Expose @SerializedName("sla_customer") var slaCustomer: String? = null
        private set
}
