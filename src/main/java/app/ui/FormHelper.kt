/*
 * Fills the title spinners from a JSON tree that maps categories to titles. It also joins the
 * report text and extra answers into one newline-separated string, and shows a stored solution
 * read-only after an asynchronous request. fillSpinners links the first spinner's selection to a
 * refill of the second, and both use the same captured tree and category list. All view arguments
 * may be null and are then skipped.
 */
package app.ui

import android.R as AndroidR
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatSpinner
import app.remote.ApiClientFactory
import app.remote.PathApi
import com.google.gson.JsonObject
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.custom.CustomAppCompatEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

/**
 * Form helpers of the fault-clearing and activity steps: the title spinners filled from the
 * server's title tree ({"category": ["title", ...]}), the report text with the extra answers, the
 * solution stored on the server, and the creator name of new tickets.
 */
object FormHelper {

    val instance get() = this

    /**
     * Name of the signed-in user as sent as creator.
     */
    fun currentUser(): String {
        // Example: first name "" and last name "B" give " B", which is trimmed to "B". If both are
        // empty the result is "", and the user name is used instead.
        val name = (AppPrefs.getLoginFirstName() + " " + AppPrefs.getLoginLastName()).trim()
        return name.ifEmpty { AppPrefs.getUserName() }
    }

    /**
     * Sent with the title lookups so the server can answer in the app's language.
     */
    fun getRequestParameter(): String = Locale.getDefault().language

    /**
     * Same as getRequestParameter: the default locale's language code, such as "de".
     */
    fun getQueryParameter(): String = getRequestParameter()

    /**
     * With two spinners the first gets the categories and the second the titles of the chosen
     * category; with one spinner it gets all titles. Unsuccessful responses leave the spinners
     * as they are.
     */
    fun fillSpinners(response: Response<JsonObject>, first: AppCompatSpinner?, second: AppCompatSpinner?) {
        val tree = response.body()
        // A successful response without a body is treated like a failed one.
        if (!response.isSuccessful || tree == null) return
        if (second == null) {
            // With a single spinner, all titles of all categories go into one flat list in key
            // order; the category names themselves are not shown.
            setItems(first, tree.keySet().flatMap { titlesOf(tree, it) })
            return
        }
        // The categories are copied into a list so that the listener's position indexes the same
        // order the first adapter shows.
        val categories = ArrayList(tree.keySet())
        setItems(first, categories)
        first?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Every category change replaces the second spinner's adapter, which also resets
                // its selection to the first title.
                setItems(second, titlesOf(tree, categories[position]))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                setItems(second, emptyList())
            }
        }
        // The second spinner is filled at once with the first category's titles, so it has content
        // before the first selection callback arrives. With no categories it keeps its old items.
        if (categories.isNotEmpty()) setItems(second, titlesOf(tree, categories[0]))
    }

    fun fillSpinner(response: Response<JsonObject>, first: AppCompatSpinner?, second: AppCompatSpinner?) =
        fillSpinners(response, first, second)

    /**
     * The free text, followed (withExtras) by the answers about technician on site, DNOC call
     * (with the name while its field is shown), NAVIEW and the use case, one per line.
     */
    fun buildSolutionText(
        text: CustomAppCompatEditText?,
        techOnSite: AppCompatSpinner?,
        dnocCall: AppCompatSpinner?,
        dnocNameHolder: LinearLayout?,
        dnocName: CustomAppCompatEditText?,
        naviewDone: AppCompatSpinner?,
        withExtras: Boolean,
        usecase: String
    ): String {
        val lines = ArrayList<String>()
        // Blank free text adds no line, so the result may start directly with the extra answers.
        val freeText = text?.text?.toString().orEmpty().trim()
        if (freeText.isNotEmpty()) lines.add(freeText)
        // The text field's context is tried first. If both views are null, no strings can be
        // loaded and the extras are skipped even when withExtras is true.
        val context = text?.context ?: techOnSite?.context
        if (withExtras && context != null) {
            lines.add(context.getString(R.string.formular_techniker_vor_ort, UiSupport.getSpinnerText(techOnSite)))
            lines.add(context.getString(R.string.formular_dnoc_anruf, UiSupport.getSpinnerText(dnocCall)))
            // Only VISIBLE counts: an INVISIBLE or GONE holder leaves the name out even if its
            // field has text.
            if (dnocNameHolder?.visibility == View.VISIBLE) {
                lines.add(context.getString(R.string.formular_dnoc_name, dnocName?.text?.toString().orEmpty().trim()))
            }
            lines.add(context.getString(R.string.formular_naview, UiSupport.getSpinnerText(naviewDone)))
            if (usecase.isNotBlank()) lines.add(context.getString(R.string.formular_usecase, usecase))
        }
        // Example: text "Fuse replaced", withExtras true, a hidden name holder and a blank use
        // case give four lines. These are the text and the on-site, DNOC-call and NAVIEW answers.
        // With nothing to add, the result is "".
        return lines.joinToString("\n")
    }

    fun composeText(
        text: CustomAppCompatEditText?,
        techOnSite: AppCompatSpinner?,
        dnocCall: AppCompatSpinner?,
        dnocNameHolder: LinearLayout?,
        dnocName: CustomAppCompatEditText?,
        naviewDone: AppCompatSpinner?,
        withExtras: Boolean,
        usecase: String
    ): String = buildSolutionText(text, techOnSite, dnocCall, dnocNameHolder, dnocName, naviewDone, withExtras, usecase)

    /**
     * Shows the solution already stored for the ticket, read-only: its title in the first field,
     * its text in the second. Nothing changes when none is stored or the request fails.
     */
    fun loadServerSolution(
        ticketId: Int,
        holder: LinearLayout?,
        first: CustomAppCompatEditText?,
        second: CustomAppCompatEditText?
    ) {
        // The call is asynchronous: this returns at once, and the fields change later in
        // onResponse.
        ApiClientFactory.getClient(holder?.context).create(PathApi::class.java)
            .fetch("get_ticket_status", ticketId, getRequestParameter())
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    val solution = response.body()?.get("solution")
                    // A "solution" that is JSON null, a string or an array is treated like a
                    // missing one.
                    if (!response.isSuccessful || solution == null || !solution.isJsonObject) return
                    val fields = solution.asJsonObject
                    first?.setText(stringOf(fields, "title"))
                    // The text is the first non-empty field among how_repaired, final_solution,
                    // workaround and description, in that order, else "". For example, an empty
                    // how_repaired and a set workaround show the workaround.
                    second?.setText(listOf("how_repaired", "final_solution", "workaround", "description")
                        .map { stringOf(fields, it) }.firstOrNull { it.isNotEmpty() }.orEmpty())
                    first?.isEnabled = false
                    second?.isEnabled = false
                    holder?.visibility = View.VISIBLE
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {}
            })
    }

    fun setupSolution(
        ticketId: Int,
        holder: LinearLayout?,
        first: CustomAppCompatEditText?,
        second: CustomAppCompatEditText?
    ) = loadServerSolution(ticketId, holder, first, second)

    private fun titlesOf(tree: JsonObject, category: String): List<String> {
        // Any value other than an array gives no titles. Inside the array, objects, arrays and
        // JSON null are dropped, so ["A", {}, 7] gives ["A", "7"].
        val value = tree.get(category) ?: return emptyList()
        if (!value.isJsonArray) return emptyList()
        return value.asJsonArray.filter { it.isJsonPrimitive }.map { it.asString }
    }

    private fun stringOf(fields: JsonObject, key: String): String {
        val value = fields.get(key)
        // A missing key or an object or array value gives "", which loadServerSolution treats as
        // not set.
        return if (value != null && value.isJsonPrimitive) value.asString else ""
    }

    private fun setItems(spinner: AppCompatSpinner?, items: List<String>) {
        val context = spinner?.context ?: return
        // A fresh adapter is made on each call. The closed spinner uses the platform's simple item
        // layout and the open list uses R.layout.item_spinner.
        val adapter = ArrayAdapter(context, AndroidR.layout.simple_spinner_item, items)
        adapter.setDropDownViewResource(R.layout.item_spinner)
        spinner.adapter = adapter
    }
}
