/*
 * Lists the user's notifications from the server and lets the user delete one by swiping or all of
 * them after a confirmation. Every reload goes through loadNotifications, which detaches the
 * adapter, fetches the list asynchronously and binds a new adapter on the notifications field.
 * Swipe-refresh, both delete paths and the static refreshAction all end in that method. The swipe
 * callback indexes the same notifications field by adapter position. refreshAction lets other code
 * trigger a reload while this activity exists, and onDestroy sets it back to null.
 */
package com.telvilor.sitemanTicketSystem

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.model.Notification
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.NotificationApi
import app.task.SwipeToDeleteCallback
import app.ui.ConfirmDialogHelper
import app.ui.DividerDrawableTask
import app.ui.LoadingDialog
import app.ui.UiSupport
import app.ui2.NotificationAdapter
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.onesignal.OneSignal
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BenachrichtigungenActivity : AppCompatActivity() {

    private var coordinatorLayout: CoordinatorLayout? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var backArrow: ImageView? = null
    private var deleteAllButton: ImageView? = null
    private var emptyView: MaterialTextView? = null
    private var recyclerView: RecyclerView? = null
    private var notifications: ArrayList<Notification> = arrayListOf()

    /**
     * This is null before initViews runs and after onDestroy, so callers must check for null.
     */
    companion object BenachrichtigungenCompanion {
        val refreshAction: Runnable? get() = REFRESH_ACTION
        private var REFRESH_ACTION: Runnable? = null
    }

    /**
     * Shows a loading dialog while the server deletes all notifications, and dismisses it on every
     * outcome. An error response shows the message that ErrorParser extracts, and a network
     * failure shows a fixed text.
     */
    private fun deleteAllNotifications() {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        ApiClientFactory.getClient(this)
            .create(NotificationApi::class.java)
            .deleteAll()
            .enqueue(object : Callback<Response<Void>> {
                override fun onFailure(call: Call<Response<Void>>, t: Throwable) {
                    loadingDialog.dismiss()
                    UiSupport.showSnackbar(coordinatorLayout, getString(R.string.benachrichtigungen_loeschen_fehler_3))
                }
                override fun onResponse(call: Call<Response<Void>>, response: Response<Response<Void>>) {
                    if (response.isSuccessful) {
                        // On success the OneSignal notifications on the device are cleared, and
                        // the list reloads after 200 ms.
                        OneSignal.clearOneSignalNotifications()
                        UiSupport.showSnackbar(coordinatorLayout, getString(R.string.benachrichtigungen_loeschen_2))
                        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({ loadNotifications() }, 200)
                    } else {
                        UiSupport.showSnackbar(coordinatorLayout, ErrorParser.getErrorMessage(response))
                    }
                    loadingDialog.dismiss()
                }
            })
    }

    private fun initViews() {
        // Pulling down reloads the list through the same path as every other refresh.
        swipeRefresh = findViewById<SwipeRefreshLayout?>(R.id.benachrichtigungen_swipe_refresh_layout).also { layout -> UiSupport.setRefreshAction(layout) { loadNotifications() } }

        coordinatorLayout = findViewById(R.id.coordinatorLayout)
        backArrow = findViewById<ImageView>(R.id.benachrichtigungen_activity_back_arrow)?.apply { setOnClickListener { onBackPressed() } }
        deleteAllButton = findViewById<ImageView>(R.id.benachrichtigungen_activity_alle_loeschen)?.apply {
            setOnClickListener {
                // Deletion runs only after the user confirms in the dialog.
                ConfirmDialogHelper.show(this@BenachrichtigungenActivity) { deleteAllNotifications() }
            }
        }
        emptyView = findViewById(R.id.benachrichtigungen_empty)

        recyclerView = findViewById(R.id.benachrichtigungen_recycler_view)
        DividerDrawableTask(this, recyclerView).execute()

        ItemTouchHelper(
            SwipeToDeleteCallback(this, object : SwipeToDeleteCallback.OnSwipeListener {
                override fun onItemSwiped(viewHolder: RecyclerView.ViewHolder) {
                    // The position is read before anything is removed, because the same index
                    // picks the notification id, the entry in the local list and the row to
                    // remove.
                    val position = viewHolder.adapterPosition
                    val notificationId = notifications[position].notificationId

                    (viewHolder as NotificationAdapter.NotificationViewHolder).deleteNotification(
                        notificationId,
                        this@BenachrichtigungenActivity,
                        coordinatorLayout
                    ) { loadNotifications() }

                    notifications.removeAt(position)

                    recyclerView?.adapter?.notifyItemRemoved(position)
                    // Rebinds the rows from the removed position onward so that they pick up their
                    // shifted positions.
                    recyclerView?.adapter?.notifyItemRangeChanged(position, recyclerView?.adapter?.itemCount ?: 0)

                    // Checks the then-current list after 300 ms, showing the empty text and hiding
                    // the delete-all button once the last notification is gone.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (notifications.isEmpty()) {
                            emptyView?.visibility = View.VISIBLE
                            deleteAllButton?.visibility = View.INVISIBLE
                        } else {
                            emptyView?.visibility = View.GONE
                            deleteAllButton?.visibility = View.VISIBLE
                        }
                    }, 300)
                }
            })
        ).attachToRecyclerView(recyclerView)

        loadNotifications()
        // The runnable captures this activity, which is why onDestroy clears it.
        REFRESH_ACTION = Runnable { loadNotifications() }
    }

    /**
     * Starts the spinner, restores the normal empty text and detaches the adapter, so the old rows
     * disappear while the request runs. A network failure shows the error text. A successful
     * response replaces notifications with the body, or with an empty list when the body is null.
     * Then it either shows the empty state with delete-all hidden or binds a new adapter whose
     * callback calls this method again.
     */
    private fun loadNotifications() {
        val refresh = swipeRefresh
        refresh?.isRefreshing = true
        emptyView?.text = getString(R.string.benachrichtigungen_leer)
        emptyView?.visibility = View.GONE
        recyclerView?.adapter = null

        ApiClientFactory.getClient(this)
            .create(NotificationApi::class.java)
            .getAll()
            .enqueue(object : Callback<ArrayList<Notification>> {
                override fun onFailure(call: Call<ArrayList<Notification>>, t: Throwable) {
                    swipeRefresh?.isRefreshing = false
                    emptyView?.text = getString(R.string.error_benachrichtigungen)
                    emptyView?.visibility = View.VISIBLE
                }

                override fun onResponse(call: Call<ArrayList<Notification>>, response: Response<ArrayList<Notification>>) {
                    if (response.isSuccessful) {
                        notifications = response.body() ?: arrayListOf()
                        if (notifications.isEmpty()) {
                            emptyView?.visibility = View.VISIBLE
                            deleteAllButton?.visibility = View.INVISIBLE
                        } else {
                            emptyView?.visibility = View.GONE
                            deleteAllButton?.visibility = View.VISIBLE
                            recyclerView?.adapter = NotificationAdapter(
                                notifications,
                                this@BenachrichtigungenActivity,
                                coordinatorLayout
                            ) { loadNotifications() }
                        }
                    }
                    // The spinner stops on every response, whether or not it succeeded.
                    swipeRefresh?.isRefreshing = false
                }
            })
    }

    /**
     * Back always finishes this activity directly.
     */
    override fun onBackPressed() { finish() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_benachrichtigungen)
        initViews()
    }

    override fun onDestroy() {
        REFRESH_ACTION = null
        super.onDestroy()
    }
}
