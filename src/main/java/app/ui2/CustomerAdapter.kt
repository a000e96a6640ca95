/*
 * Binds a list of CustomerInfo records to RecyclerView rows, one row per record, each showing
 * name, site id, site name and region. The view holder looks up the four text views once, when a
 * row is inflated. onBindViewHolder then fills them with each record's values, passed through
 * UiSupport.helper.orDash.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

import java.util.ArrayList

import app.model.CustomerInfo
import app.ui.UiSupport

class CustomerAdapter(liste: ArrayList<CustomerInfo>) : RecyclerView.Adapter<CustomerAdapter.CustomerViewHolder>() {
    private var customers: ArrayList<CustomerInfo>

    class CustomerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // These are nullable because findViewById returns null when the inflated layout lacks the
        // id. The binds below use ?., so such a row simply skips that field.
        val name: MaterialTextView?
        val siteId: MaterialTextView?
        val siteName: MaterialTextView?
        val region: MaterialTextView?

        init {
            name = view.findViewById(R.id.item_customers_name)
            siteId = view.findViewById(R.id.item_customers_site_id)
            siteName = view.findViewById(R.id.item_customers_site_name)
            region = view.findViewById(R.id.item_customers_region)
        }
    }

    init {
        // The caller's list is kept by reference, so getItemCount and every bind read its current
        // contents.
        customers = liste
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_recycler_view_mitnutzer,
            parent,
            false
        )
        return CustomerAdapter.CustomerViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomerViewHolder, position: Int) {
        val customer = customers[position]
        val name = customer.name
        val siteId = customer.siteId
        val site = customer.siteName
        val region = customer.region

        holder.name?.text = UiSupport.helper.orDash(name)
        holder.siteId?.text = UiSupport.helper.orDash(siteId)
        holder.siteName?.text = UiSupport.helper.orDash(site)
        holder.region?.text = UiSupport.helper.orDash(region)
    }

    override fun getItemCount(): Int {
        return customers.size
    }
}
