/*
 * Lists notifications as cards, choosing an icon by notificationType and showing the type when the
 * subject is blank. Each card is styled as seen (normal text, outlined white badge) or unseen
 * (bold text, raised coloured badge). Tapping an unseen card sends an asynchronous markAsSeen
 * request, which on success sets seen to 1 and restyles that holder in place. The tap also stores
 * the notification, layout, activity and reload runnable in BenachrichtigungenViewActivity's
 * companion fields and starts that screen. The holder also offers deleteNotification, which calls
 * the delete endpoint and reports the result in a snackbar.
 */
package app.ui2

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import app.model.Notification
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.NotificationApi
import app.ui.UiSupport
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.BenachrichtigungenActivity
import com.telvilor.sitemanTicketSystem.BenachrichtigungenViewActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale

/* Adapter */
class NotificationAdapter(
    private var items         : ArrayList<Notification>,
    private val activity      : BenachrichtigungenActivity,
    private val layout        : CoordinatorLayout?,
    private val reloadRunnable: Runnable
) : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

    /* ViewHolder */
    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The item layout's root must be a MaterialCardView, or this cast throws.
         */
        val card      : MaterialCardView   = itemView as MaterialCardView
        val subjectView : MaterialTextView = itemView.findViewById(R.id.benachrichtigungen_item_subject)
        val messageView : MaterialTextView = itemView.findViewById(R.id.benachrichtigungen_item_message)
        val sentAtView  : MaterialTextView = itemView.findViewById(R.id.benachrichtigungen_item_sended_at)
        val typeCard  : MaterialCardView   = itemView.findViewById(R.id.benachrichtigungen_item_notification_type_card)
        val typeIcon  : ImageView          = itemView.findViewById(R.id.benachrichtigungen_item_notification_type)

        /**
         * Runs the runnable on the UI thread 200 ms later, using a new Handler on every call.
         */
        private fun postWithDelay(runnable: Runnable) {
            Handler(Looper.getMainLooper()).postDelayed(runnable, 200)
        }

        /**
         * With a null activity no request is made. A success only shows a confirmation snackbar,
         * while an HTTP error or network failure also schedules reloadRunnable after 200 ms.
         */
        fun deleteNotification(notificationid: Int, context: AppCompatActivity?, layout: CoordinatorLayout?, reloadRunnable: Runnable) {
            context ?: return

            val api = ApiClientFactory.instance
                .forContext(context)
                .create(NotificationApi::class.java)

            // The Call's body type is itself a Response<Void?>, and isSuccessful is checked on the
            // outer Retrofit response.
            api.delete(notificationid).enqueue(object : Callback<Response<Void?>?> {
                override fun onResponse(call: Call<Response<Void?>?>, response: Response<Response<Void?>?>) {
                    if (response.isSuccessful) {
                        UiSupport.helper.showSnackbar(layout, context.getString(R.string.benachrichtigungen_loeschen))
                    } else {
                        postWithDelay(reloadRunnable)
                        // The snackbar text comes from ErrorParser applied to the failed response.
                        UiSupport.helper.showSnackbar(layout, ErrorParser.instance.parse(response))
                    }
                }
                override fun onFailure(call: Call<Response<Void?>?>, throwable: Throwable) {
                    postWithDelay(reloadRunnable)
                    UiSupport.helper.showSnackbar(layout, context.getString(R.string.benachrichtigungen_loeschen_fehler_2))
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_view_benachrichtigungen, parent, false)
        return NotificationViewHolder(view)
    }

    // Fill the visual card with data from the model
    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val context      = holder.card.context

        // "Ticket" maps to resource_ticket and "Wartung" to resource_wartung. Any other value,
        // null included, maps to resource_unreaded_message.
        holder.typeIcon.setImageDrawable(

            ContextCompat.getDrawable(holder.card.context, when(items[position].notificationType) {
                "Ticket"  -> R.drawable.resource_ticket
                "Wartung" -> R.drawable.resource_wartung
                else      -> R.drawable.resource_unreaded_message
            })
        )

        val subject      = items[position].subject
        val shortMessage = items[position].message

        val sentAt           = items[position].sentAt
        val notificationType = items[position].notificationType

        with(UiSupport.helper) {
            // When helper.isBlank reports the subject blank, the card's title shows
            // notificationType instead.
            holder.subjectView.text = if (isBlank(subject)) notificationType else subject
            holder.messageView.text = shortMessage

            holder.messageView.ellipsize = TextUtils.TruncateAt.END
            holder.messageView.maxLines  = 2

            // A null sentAt is passed as "", which matches no recent-day case and is shown
            // unchanged.
            holder.sentAtView.text  = formatSentAt(sentAt ?: "", context)

            // Both styles are applied on every bind, in both states, so a recycled holder never
            // keeps another item's bold or badge look.
            styleText(isOne(items[position].seen), holder)
            styleCard(isOne(items[position].seen), holder)

            // The click captures the bind-time position and holder, and itemClickedSync reads
            // items by that position.
            holder.card.setOnClickListener { itemClickedSync(position, holder, it) }
        }
    }

    /**
     * isSentToday is tried with 1, then 2, then 3, and the first match picks the matching string
     * resource filled with the HH:mm time. A null context yields null, and no match returns sentAt
     * unchanged.
     */
    private fun formatSentAt(sentAt: String, context: Context?): String? {
        val helper = UiSupport.helper
        return when {
            helper.isSentToday(sentAt, 1) -> context?.getString(R.string.benachrichtigungen_heute, formatDate(sentAt, "HH:mm"))
            helper.isSentToday(sentAt, 2) -> context?.getString(R.string.benachrichtigungen_gestern, formatDate(sentAt, "HH:mm"))
            helper.isSentToday(sentAt, 3) -> context?.getString(R.string.benachrichtigungen_vorgestern, formatDate(sentAt, "HH:mm"))
            else -> sentAt
        }
    }

    /**
     * Parses the value as "dd.MM.yyyy HH:mm" and re-formats it. For example, a value whose time
     * part is 09:30 becomes "09:30" with pattern HH:mm. Any parse exception or null result returns
     * the input unchanged.
     */
    private fun formatDate(value: String?, newFormatValue: String?): String? {
        val oldFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN)
        val newFormat = SimpleDateFormat(newFormatValue, Locale.GERMAN)
        return try {
            with(oldFormat.parse(value)) { this?.let { newFormat.format(it) } } ?: value
        } catch (exception: Exception) {
            value
        }
    }

    /**
     * Seen cards get a stroke, no elevation, a white background and a grey icon tint. Unseen cards
     * get stroke width 0, margin_2 elevation, the primary background and a white icon tint.
     */
    private fun styleCard(isSeen: Boolean, holder: NotificationViewHolder) {
        val context = holder.typeCard.context ?: return
        val helper  = UiSupport.helper

        if (isSeen) {
            holder.typeCard.setStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_stroke_v2)))
            holder.typeCard.strokeWidth  = helper.getDimensionPixels(R.dimen.margin_1_2)
            holder.typeCard.cardElevation      = 0F
            holder.typeCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_white))
            ImageViewCompat.setImageTintList(holder.typeIcon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_google_grey)))
        } else {
            holder.typeCard.strokeWidth    = 0
            holder.typeCard.cardElevation       = helper.getDimensionFloat(R.dimen.margin_2)
            holder.typeCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_primary))
            ImageViewCompat.setImageTintList(holder.typeIcon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_white)))
        }
    }

    /**
     * Passing null as the typeface keeps the default family and changes only its style.
     */
    private fun styleText(isSeen: Boolean, holder: NotificationViewHolder) {
        if (isSeen) {
            holder.subjectView.setTypeface(null, Typeface.NORMAL)
            holder.messageView.setTypeface(null, Typeface.NORMAL)
            holder.sentAtView.setTypeface(null, Typeface.NORMAL)
        } else {
            holder.subjectView.setTypeface(null, Typeface.BOLD)
            holder.messageView.setTypeface(null, Typeface.BOLD)
            holder.sentAtView.setTypeface(null, Typeface.BOLD)
        }
    }


    /**
     * Updates the model and holder only after the server confirms. A failure leaves seen
     * unchanged, so the card stays bold and the next tap retries. The holder is restyled directly
     * without a notify call.
     */
    private fun markRead(position: Int, context: AppCompatActivity?, holder: NotificationViewHolder) {
        val notificationId = items[position].notificationId

        val api = ApiClientFactory.instance
            .forContext(context)
            .create(NotificationApi::class.java)

        api.markAsSeen(notificationId).enqueue(object : Callback<Response<Void?>?> {
            override fun onResponse(call: Call<Response<Void?>?>, response: Response<Response<Void?>?>) {
                if (response.isSuccessful) {
                    items[position].seen = 1

                    styleText(true, holder)
                    styleCard(true, holder)

                }
            }

            override fun onFailure(call: Call<Response<Void?>?>, throwable: Throwable) {
                // No user feedback on mark-as-read failure
            }
        })
    }

    /**
     * markRead is asynchronous, so the detail screen starts without waiting for the seen update.
     */
    private fun itemClickedSync(position: Int, holder: NotificationViewHolder, view: View) {
        val context : AppCompatActivity? = UiSupport.helper.getActivityFromContext(view.context)

        if (!UiSupport.helper.isOne(items[position].seen)) markRead(position, context, holder)

        // The detail screen reads its input from these companion fields rather than Intent extras,
        // so they must be set before startActivity. The activity is held weakly so the detail
        // screen's reference does not keep the list activity alive.
        val accessors = BenachrichtigungenViewActivity
        with (accessors) {
            notification = items[position]
            layoutHolder = layout
            activityRef = WeakReference(activity)
            pendingAction = reloadRunnable
        }

        // If no activity can be found from the view's context, nothing starts, but the companion
        // fields stay set.
        context?.startActivity(Intent(context, BenachrichtigungenViewActivity::class.java))
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
