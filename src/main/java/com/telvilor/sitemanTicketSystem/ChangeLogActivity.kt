/*
 * Loads the change log from the server, in the language returned by UiSupport.helper.getLanguage2,
 * and lists it. The flow runs onCreate, bindViews, then loadChangeLog, whose callback hides the
 * progress bar on every outcome. On a network failure, the empty view shows an error text. A
 * successful response with no entries shows the empty view with its layout text, and otherwise a
 * ChangeLogAdapter fills the list.
 */
package com.telvilor.sitemanTicketSystem

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import androidx.appcompat.app.AppCompatActivity
import app.model.ChangeLog
import app.remote.ApiClientFactory
import app.remote.TicketApi
import app.ui.UiSupport
import app.ui2.ChangeLogAdapter

class ChangeLogActivity : AppCompatActivity() {

    private var backArrow: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var emptyView: MaterialTextView? = null


    private fun bindViews() {

        backArrow = findViewById(R.id.change_log_activity_back_arrow)
        backArrow?.setOnClickListener { onBackArrowClick(it) }

        progressBar = findViewById(R.id.change_log_progress_bar)
        emptyView = findViewById(R.id.change_log_empty)

        loadChangeLog()
    }

    private fun onBackArrowClick(view: View) {

        onBackPressed()
    }

    private fun loadChangeLog() {

        val api = ApiClientFactory.get(this)
            .create(TicketApi::class.java)

        api.getStsChangeLog(
            UiSupport.helper.getLanguage2(this)
        ).enqueue(object : Callback<ChangeLog> {

            override fun onFailure(
                call: Call<ChangeLog>,
                t: Throwable
            ) {

                progressBar?.visibility = View.GONE

                emptyView?.text = getString(R.string.error_change_log)
                emptyView?.visibility = View.VISIBLE
            }

            override fun onResponse(
                call: Call<ChangeLog>,
                response: Response<ChangeLog>
            ) {

                // A non-success HTTP response shows neither the list nor the empty view; only the
                // progress bar is hidden.
                if (response.isSuccessful) {

                    // A null body or null list is treated as empty, so the empty view appears.
                    val entries =
                        response.body()?.changeLog ?: ArrayList()

                    if (entries.isEmpty()) {

                        emptyView?.visibility = View.VISIBLE

                    } else {

                        // The recycler view is looked up only here, when there are entries to
                        // show.
                        val recyclerView =
                            findViewById<RecyclerView>(R.id.change_log_recycler_view)

                        recyclerView?.adapter =
                            ChangeLogAdapter(entries)
                    }
                }

                progressBar?.visibility = View.GONE
            }

        })
    }

    /**
     * Finishes directly rather than using the default back handling.
     */
    override fun onBackPressed() {

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setTheme(R.style.AppTheme)

        setContentView(R.layout.activity_change_log)

        bindViews()
    }
}
