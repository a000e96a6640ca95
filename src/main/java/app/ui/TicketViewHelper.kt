/*
 * Gathers stateless helpers for ticket and maintenance screens. They count maintenances, compare
 * ids with LocationPrefs, build a quick-access bottom sheet, shape and style cards, map severity
 * levels to colours, defer RadioGroup and LinearLayout changes, and copy Ticket and Maintenance
 * into Ticket2 and MaintenanceSummary. In the sheet, showQuickAccessSheet wires three cards to
 * onDocumentClick, onProtokollClick and onMangelTicketClick. Each of these dismisses the shared
 * dialog and then starts an activity through ActivityLauncher. Most extension helpers accept a
 * nullable receiver and do nothing on null. Most of them have a @JvmName twin that takes that
 * receiver as a plain first parameter.
 */
package app.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.ShapeAppearanceModel
import com.telvilor.SitemanTicketSystem.R
import java.util.ArrayList
import app.model.Maintenance
import app.model.MaintenancePlan
import app.model.MaintenanceSummary
import app.model.SortedOption
import app.model.Ticket
import app.model.Ticket2
import app.model.TicketSummary
import app.model.ActivityLauncher
import app.model.DokumenteActivityParcelable
import app.model.FotosActivityParcelable
import app.model.KommentarActivityParcelable
import com.google.android.material.shape.TriangleEdgeTreatment
import app.ui2.ActionSortAdapter
import app.task.RoundedCornerTreatment

/**
 * Holds no state of its own, and every helper sits in the companion object, so callers use them
 * without creating an instance.
 */
class TicketViewHelper {

    companion object {

        //LIST FUNCTIONS

        fun countTickets(arrayList: ArrayList<MaintenancePlan>): Int {

            // Adds up maintenances over all plans, and a plan whose maintenances list is null adds
            // 0. For example, plans holding 3, null and 2 entries give 5, and an empty plan list
            // gives 0.
            var size = 0

            for (model in arrayList) {

                val list = model.maintenances

                size += list?.size ?: 0
            }

            return size
        }

        /**
         * True when id appears in the list LocationPrefs returns for the given type key, and that
         * list is fetched again on each call.
         */
        fun isInTypeList(
            id: Int,
            type: String
        ) = id in LocationPrefs.getTypeList(type)

        //FUNCTIONS

        fun AppCompatActivity?.showQuickAccessSheet(
            typ: String,
            id: Int,
            status: Int,
            ticketNumber: String,
            wartungAnytime: Boolean = false,
            manuell: Boolean = false,
            usecase: String,
            ticketType: String
        ) {

            // A null activity shows nothing, because the rest needs a live activity for inflating,
            // strings and the dialog theme. Inflating against android.R.id.content with
            // attachToRoot false gives the layout its parameters without adding it to the
            // activity's view.
            if (this == null)
                return

            //SHEET
            val view = LayoutInflater.from(this)
                .inflate(
                    R.layout.bottom_dialog_schnellzugriff,
                    findViewById(android.R.id.content),
                    false
                )

            // This one dialog is handed to all three card listeners and to every adapter built
            // below, so any of them can dismiss it.
            val bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialog)

            //VIEW

            val dialogSchnellzugriffCard =
                view.findViewById<RecyclerView>(R.id.dialog_schnellzugriff_recycler_view)

            // typ is compared case-sensitively with the exact strings "Ticket" and "Wartung". Any
            // other value gets only the option numbered 2 in the list below.
            val isTicketTyp = typ == "Ticket"
            val isWartungTyp = typ == "Wartung"

            // Status 1 is the only status that adds the options numbered 4 to 7.
            val isStatusOne = status == 1

            //DOKUMENTE

            val dialogSchnellzugriffDokumente =
                view.findViewById<MaterialCardView>(R.id.dialog_schnellzugriff_dokumente)

            //FOTOS

            val dialogSchnellzugriffFotos =
                view.findViewById<MaterialCardView>(R.id.dialog_schnellzugriff_fotos)

            //KOMMENTARE

            val dialogSchnellzugriffKommentare =
                view.findViewById<MaterialCardView>(R.id.dialog_schnellzugriff_kommentare)

            // Each card listener passes the same id, typ, status and ticket number on to its
            // handler. The safe calls skip any card that the inflated layout lacks.
            dialogSchnellzugriffDokumente?.setOnClickListener {

                onDocumentClick(
                    bottomSheetDialog,
                    id,
                    typ,
                    status,
                    ticketNumber,
                    this,
                    it
                )

            }

            dialogSchnellzugriffFotos?.setOnClickListener {

                // The photos card also passes ticketType, which onProtokollClick turns into a
                // boolean.
                onProtokollClick(
                    bottomSheetDialog,
                    id,
                    typ,
                    status,
                    ticketNumber,
                    ticketType,
                    this,
                    it
                )

            }

            dialogSchnellzugriffKommentare?.setOnClickListener {

                onMangelTicketClick(
                    bottomSheetDialog,
                    id,
                    typ,
                    status,
                    ticketNumber,
                    this
                )

            }

            //LIST

            val list: ArrayList<SortedOption> = arrayListOf()

            // Options are appended in number order. For "Ticket" with status 1 the list is 1, 2,
            // 4, 5, 6, 7, and for "Wartung" with status 1 it is 2, 4, 5. With any other status
            // "Ticket" gets 1, 2 and "Wartung" gets only 2.
            if (isTicketTyp) {

                SortedOption(
                    1,
                    this.getString(R.string.verhinderung_title),
                    R.drawable.resource_status_onhold
                ).also { list.add(it) }

            }

            SortedOption(
                2,
                this.getString(R.string.zurueckweisung_title),
                R.drawable.resource_zurueckweisung
            ).also { list.add(it) }

            // Options 4 and 5 share one condition but stay separate entries, each a SortedOption
            // built from its number, a string resource and a drawable.
            if ((isTicketTyp || isWartungTyp) && isStatusOne) {

                SortedOption(
                    4,
                    this.getString(R.string.ticket_entstoerung_mangel_ticket_erstellen),
                    R.drawable.resource_mangelticket
                ).also { list.add(it) }

            }

            if ((isTicketTyp || isWartungTyp) && isStatusOne) {

                SortedOption(
                    5,
                    this.getString(R.string.ticket_entstoerung_mangel_tickets_oeffnen),
                    R.drawable.resource_status_ticket_mit_mga
                ).also { list.add(it) }

            }

            if (isTicketTyp && isStatusOne) {

                SortedOption(
                    6,
                    this.getString(R.string.kein_fehler),
                    R.drawable.resource_kein_fehler
                ).also { list.add(it) }

            }

            // Option 7, like option 6, appears only for "Ticket" with status 1.
            if (isTicketTyp && isStatusOne) {

                SortedOption(
                    7,
                    this.getString(R.string.neu_laden_vodafone),
                    R.drawable.resource_refresh
                ).also { list.add(it) }

            }

            //ADAPTER

            dialogSchnellzugriffCard?.adapter =
                ActionSortAdapter(
                    list,
                    typ,
                    id,
                    status,
                    ticketNumber,
                    wartungAnytime,
                    manuell,
                    bottomSheetDialog,
                    usecase,
                    ticketType
                )

            // For "Wartung" the adapter set above is in place first, and WartungStatusUtil is then
            // asked for the details of id. When its callback reports a protocol, option 3 is
            // appended after the others in the same list, and a new adapter replaces the old one.
            if (isWartungTyp) {

                WartungStatusUtil.DetailCallback { hasProtocol, protocolCount, progressStatus ->

                    if (hasProtocol) {

                        // progressStatus may be null, and the safe call then hands null on to
                        // AppSettings.isOne.
                        val protocolsFinished =
                            AppSettings.isOne(progressStatus?.protocolsFinished)

                        SortedOption(
                            3,
                            this.getString(R.string.wartungsprotokoll_title),
                            R.drawable.resource_wartungsprotokoll
                        ).also { list.add(it) }

                        // The rebuilt adapter gets protocolsFinished in the argument position
                        // where the first adapter received manuell, while all other arguments stay
                        // the same.
                        dialogSchnellzugriffCard?.adapter =
                            ActionSortAdapter(
                                list,
                                typ,
                                id,
                                status,
                                ticketNumber,
                                wartungAnytime,
                                protocolsFinished,
                                bottomSheetDialog,
                                usecase,
                                ticketType
                            )

                    }
                }.also {
                    // The callback is created first, then WartungStatusUtil is built with this
                    // activity and that callback, and only after that does fetchDetail(id) start
                    // the lookup.
                    WartungStatusUtil(this, it).fetchDetail(id)
                }

            }

            //SHOW

            bottomSheetDialog.setContentView(view)

            // Opening fully expanded with the collapsed state skipped means a downward drag hides
            // the sheet instead of stopping at a peek height.
            bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetDialog.behavior.skipCollapsed = true

            bottomSheetDialog.show()
        }

        @JvmName("showQuickAccessSheetOf") fun showQuickAccessSheet(activity: AppCompatActivity?, typ: String, id: Int, status: Int, ticketNumber: String, wartungAnytime: Boolean = false, manuell: Boolean = false, usecase: String, ticketType: String) = activity.showQuickAccessSheet(typ, id, status, ticketNumber, wartungAnytime, manuell, usecase, ticketType)

        /**
         * Compares ignoring case with the site id that LocationPrefs holds for type, so "ab12"
         * matches "AB12".
         */
        fun matchesSite(siteId: String, type: String) = siteId.equals(
            other = LocationPrefs.getSiteId(type),
            ignoreCase = true
        )

        /**
         * Sets the checked button without notifying anyone. Because the listener is removed before
         * clearCheck and check, neither call reports a change, and the group has no change
         * listener once this returns.
         */
        private fun checkRadioSilently(radioGroup: RadioGroup, checkedId: Int) {
            // Remove the listener
            radioGroup.setOnCheckedChangeListener(null)
            // First clear selection
            radioGroup.clearCheck()
            // Then check the desired button
            radioGroup.check(checkedId)
        }

        /**
         * Only direct children are toggled, so nested views and the layout itself keep their
         * enabled state.
         */
        private fun setChildrenEnabled(layout: LinearLayout, enabled: Boolean) {

            for (i in 0 until layout.childCount) {

                val view = layout.getChildAt(i)

                view?.isEnabled = enabled
            }
        }

        /**
         * Dismisses the sheet first, then wraps id, typ, state and ticket number in a
         * DokumenteActivityParcelable and starts the Dokumente activity with it.
         */
        fun onDocumentClick(
            bottomSheetDialog: BottomSheetDialog,
            id: Int,
            typ: String,
            state: Int,
            ticketNumber: String,
            appContext: AppCompatActivity,
            view: View
        ) {

            bottomSheetDialog.dismiss()

            DokumenteActivityParcelable(
                id,
                typ,
                state,
                ticketNumber
            ).also { document ->

                ActivityLauncher().startDokumenteActivity(appContext, document)

            }

        }

        /**
         * Follows the same order as onDocumentClick: dismiss the sheet, then start the Kommentar
         * activity with a KommentarActivityParcelable.
         */
        private fun onMangelTicketClick(
            bottomSheetDialog: BottomSheetDialog,
            id: Int,
            typ: String,
            state: Int,
            ticketNumber: String,
            appContext: AppCompatActivity,
        ) {

            bottomSheetDialog.dismiss()

            KommentarActivityParcelable(
                id,
                typ,
                state,
                ticketNumber
            ).also { comment ->

                ActivityLauncher().startKommentarActivity(appContext, comment)

            }

        }

        /**
         * Dismisses the sheet and starts the Fotos activity. The parcelable's last flag is true
         * only when ticketType is exactly "M".
         */
        private fun onProtokollClick(
            bottomSheetDialog: BottomSheetDialog,
            id: Int,
            typ: String,
            state: Int,
            ticketNumber: String,
            ticketType: String,
            appContext: AppCompatActivity,
            view: View,
        ) {

            bottomSheetDialog.dismiss()

            FotosActivityParcelable(
                id,
                typ,
                state,
                ticketNumber,
                ticketType == "M"
            ).also { photos ->

                ActivityLauncher().startFotosActivity(appContext, photos)

            }

        }

        /**
         * Builds a shape with triangular notches on the left edge (margin_8) and the right edge
         * (margin_6), plus all corners rounded by margin_8. Passing true to TriangleEdgeTreatment
         * cuts each triangle into the card instead of pointing it outward. An OutOfMemoryError
         * while building returns the caller's default shape unchanged.
         */
        fun cardShapeWithMargins(defaultShapeAppearanceModel: ShapeAppearanceModel): ShapeAppearanceModel = try {

            ShapeAppearanceModel.Builder()
                .setLeftEdge(
                    TriangleEdgeTreatment(
                        AppSettings.getDimensionFloat(R.dimen.margin_8),
                        true
                    )
                )
                .setRightEdge(
                    TriangleEdgeTreatment(
                        AppSettings.getDimensionFloat(R.dimen.margin_6),
                        true
                    )
                )
                .setAllCornerSizes(AppSettings.getDimensionFloat(R.dimen.margin_8))
                .build()

        } catch (e: OutOfMemoryError) {

            defaultShapeAppearanceModel
        }

        /**
         * Works like cardShapeWithMargins, but keeps only the right notch and rounds only the left
         * corners. The right corners keep the builder's default size, and the same fallback
         * applies.
         */
        fun cardShapeWithMarginsAlt(defaultShapeAppearanceModel: ShapeAppearanceModel): ShapeAppearanceModel = try {

            ShapeAppearanceModel.Builder()
                .setRightEdge(
                    TriangleEdgeTreatment(
                        AppSettings.getDimensionFloat(R.dimen.margin_6),
                        true
                    )
                )
                .setTopLeftCornerSize(AppSettings.getDimensionFloat(R.dimen.margin_8))
                .setBottomLeftCornerSize(AppSettings.getDimensionFloat(R.dimen.margin_8))
                .build()

        } catch (e: OutOfMemoryError) {

            defaultShapeAppearanceModel
        }

        /**
         * Uses RoundedCornerTreatment sized by margin_16 for both edges and rounds all corners by
         * margin_8. It returns the given default shape on OutOfMemoryError.
         */
        fun cardShapeWithRoundedMargins(defaultShapeAppearanceModel: ShapeAppearanceModel): ShapeAppearanceModel = try {

            ShapeAppearanceModel.Builder()
                .setLeftEdge(RoundedCornerTreatment(AppSettings.getDimensionFloat(R.dimen.margin_16)))
                .setRightEdge(RoundedCornerTreatment(AppSettings.getDimensionFloat(R.dimen.margin_16)))
                .setAllCornerSizes(AppSettings.getDimensionFloat(R.dimen.margin_8))
                .build()

        } catch (e: OutOfMemoryError) {

            defaultShapeAppearanceModel
        }

        /**
         * The one-sided form of the shape above: only the right edge is treated, and only the two
         * left corners are rounded by margin_8.
         */
        fun cardShapeWithRoundedMarginsAlt(defaultShapeAppearanceModel: ShapeAppearanceModel): ShapeAppearanceModel = try {

            ShapeAppearanceModel.Builder()
                .setRightEdge(RoundedCornerTreatment(AppSettings.getDimensionFloat(R.dimen.margin_16)))
                .setTopLeftCornerSize(AppSettings.getDimensionFloat(R.dimen.margin_8))
                .setBottomLeftCornerSize(AppSettings.getDimensionFloat(R.dimen.margin_8))
                .build()

        } catch (e: OutOfMemoryError) {

            defaultShapeAppearanceModel
        }

        /**
         * A null ticket compares null with 1 and gives false, so none of the three priority checks
         * throws. A ticket with severityLevel 2 is true only for isPriorityTwo.
         */
        fun Ticket2?.isPriorityOne() = this?.severityLevel == 1

        @JvmName("isPriorityOneOf") fun isPriorityOne(ticket: Ticket2?) = ticket.isPriorityOne()

        fun Ticket2?.isPriorityTwo() = this?.severityLevel == 2

        @JvmName("isPriorityTwoOf") fun isPriorityTwo(ticket: Ticket2?) = ticket.isPriorityTwo()

        fun Ticket2?.isPriorityThree() = this?.severityLevel == 3

        /**
         * Shows the card with an icon chosen by owner code 1, 2 or 3. A null card, icon or owner,
         * or any other code, leaves the icon and the card, including its visibility, as they were.
         */
        fun MaterialCardView?.applyOwnerIcon(icon: ImageView?, owner: Int?) {

            if (this == null)
                return

            if (icon == null)
                return

            if (owner == null)
                return

            when (owner) {

                1 -> {

                    icon.setImageResource(R.drawable.owner_vodafone_icon)

                    visibility = View.VISIBLE
                }

                2 -> {

                    icon.setImageResource(R.drawable.owner_nokia_icon)

                    visibility = View.VISIBLE
                }

                // Only owner 3 also pads the icon by margin_5 and sets the tool bar background and
                // a primary-coloured stroke margin_1_2 wide. Codes 1 and 2 do not reset these, so
                // a card styled for owner 3 keeps them.
                3 -> {

                    val padding = AppSettings.getDimensionPixels(R.dimen.margin_5)

                    icon.setImageResource(R.drawable.resource_telvilor_bunt_svg)
                    icon.setPadding(padding, padding, padding, padding)

                    setCardBackgroundColor(
                        ContextCompat.getColor(context, R.color.color_tool_bar)
                    )

                    setStrokeColor(
                        ColorStateList.valueOf(
                            ContextCompat.getColor(context, R.color.color_primary)
                        )
                    )

                    strokeWidth = AppSettings.getDimensionPixels(R.dimen.margin_1_2)

                    visibility = View.VISIBLE

                }
            }

        }

        @JvmName("applyOwnerIconOf") fun applyOwnerIcon(card: MaterialCardView?, icon: ImageView?, owner: Int?) = card.applyOwnerIcon(icon, owner)

        fun MaterialCardView?.loadOwnerLogo(icon: ImageView?, owner: Int?) {

            // The context comes from the card itself, so a null card returns before any work is
            // done.
            val context = this?.context

            if (this == null || context == null)
                return

            if (icon == null)
                return

            if (owner == null)
                return

            // Content padding is set before the owner is checked against 1 to 3. An unknown owner
            // therefore still gets zero padding before the early return below.
            if (owner == 3) {

                val padding = AppSettings.getDimensionPixels(R.dimen.margin_16)

                this.setContentPadding(padding, padding, padding, padding)

            } else {

                this.setContentPadding(0, 0, 0, 0)
            }

            // These defaults stay in place for an unknown owner. resolvedIcon then remains null,
            // and the method returns without loading anything.
            var link = ""
            var color = -1
            var resolvedIcon: Drawable? = null

            when (owner) {

                1 -> {

                    link = "https://www.carrier-a.example/"

                    color = ContextCompat.getColor(context, R.color.color_vodafone)

                    resolvedIcon = ContextCompat.getDrawable(context, R.drawable.owner_vodafone)
                }

                2 -> {

                    link = "https://www.carrier-b.example/"

                    color = ContextCompat.getColor(context, R.color.color_nokia)

                    resolvedIcon = ContextCompat.getDrawable(context, R.drawable.owner_nokia)
                }

                3 -> {

                    link = "https://www.vendor.example/"

                    color = ContextCompat.getColor(context, R.color.color_white)

                    resolvedIcon = ContextCompat.getDrawable(context, R.drawable.logo)
                }
            }

            if (resolvedIcon == null)
                return

            try {

                // Glide loads the already resolved drawable into a custom target, and the card is
                // only changed once onResourceReady runs. That callback sets the icon, the
                // background colour and visibility. It also adds a click listener that passes this
                // owner's link to CustomTabsLauncher.openUrl.
                GlideLoader.with(context)
                    .load(resolvedIcon)
                    .into(object : CustomTarget<Drawable>() {

                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {

                            icon.setImageDrawable(resource)

                            this@loadOwnerLogo.setCardBackgroundColor(color)

                            this@loadOwnerLogo.visibility = View.VISIBLE

                            this@loadOwnerLogo.setOnClickListener {

                                CustomTabsLauncher.openUrl(context, link)
                            }
                        }

                        // Nothing is done when the load is cleared, so the icon keeps its last
                        // drawable.
                        override fun onLoadCleared(placeholder: Drawable?) = Unit

                        // A failed load hides the card completely.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)

                            this@loadOwnerLogo.visibility = View.GONE
                        }
                    })

            } catch (e: Exception) {

                // Exceptions thrown while starting the load are only logged. Failures reported
                // afterwards arrive through onLoadFailed instead.
                Logger.error("" + e)
            }

        }

        @JvmName("loadOwnerLogoOf") fun loadOwnerLogo(card: MaterialCardView?, icon: ImageView?, owner: Int?) = card.loadOwnerLogo(icon, owner)

        /**
         * Maps severity 1 to 7 to a colour resource each. Null, 0, 8 or any other value falls back
         * to the grey colour.
         */
        fun Int?.priorityColor(context: Context) = when (this) {

            1 -> ContextCompat.getColor(context, R.color.color_prioritaet_1)

            2 -> ContextCompat.getColor(context, R.color.color_prioritaet_2)

            3 -> ContextCompat.getColor(context, R.color.color_prioritaet_3)

            4 -> ContextCompat.getColor(context, R.color.color_prioritaet_4)

            5 -> ContextCompat.getColor(context, R.color.color_prioritaet_5)

            6 -> ContextCompat.getColor(context, R.color.color_prioritaet_6)

            7 -> ContextCompat.getColor(context, R.color.color_prioritaet_7)

            else -> ContextCompat.getColor(context, R.color.color_google_grey)
        }

        @JvmName("priorityColorOf") fun priorityColor(level: Int?, context: Context) = level.priorityColor(context)

        /**
         * Posts the silent check to the group's message queue, so it runs later on the UI thread
         * and not during the caller's current work. A null group does nothing.
         */
        fun RadioGroup?.checkRadioLater(checkedId: Int) {

            this?.post {

                checkRadioSilently(this, checkedId)
            }
        }

        @JvmName("checkRadioLaterOf") fun checkRadioLater(group: RadioGroup?, checkedId: Int) = group.checkRadioLater(checkedId)

        /**
         * Defers enabling or disabling the direct children in the same way, and nothing happens
         * for a null layout.
         */
        fun LinearLayout?.setChildrenEnabledLater(enabled: Boolean) {

            this?.post {

                setChildrenEnabled(this, enabled)
            }
        }

        @JvmName("setChildrenEnabledLaterOf") fun setChildrenEnabledLater(layout: LinearLayout?, enabled: Boolean) = layout.setChildrenEnabledLater(enabled)

        @JvmOverloads
        fun toTicketModel(
            ticketModel: Ticket,
            wartungAnytime: Boolean,
            plan: TicketSummary? = null
        ) = Ticket2(

            ticketId = ticketModel.ticketId,

            title = ticketModel.title,

            ticketNumber = ticketModel.ticketNumber,

            siteIdOwner = ticketModel.siteIdOwner,

            siteId = ticketModel.siteId,

            ticketOwner = ticketModel.ticketOwner,

            street = if (plan == null) ticketModel.street else plan.street,

            postalcode = if (plan == null) ticketModel.postalcode else plan.postalcode,

            city = if (plan == null) ticketModel.city else plan.city,

            resolvedUntil = ticketModel.resolvedUntil,

            onSiteUntil = ticketModel.onSiteUntil,

            assignedToEta = ticketModel.assignedToEta,

            resolvedAt = ticketModel.resolvedAt,

            severityLevel = ticketModel.severityLevel,

            ticketType = ticketModel.ticketType,

            wsg84North = ticketModel.wsg84north,

            wsg84West = ticketModel.wsg84west,

            status = ticketModel.status,

            readonly = if (plan == null)
                (if (wartungAnytime) true else ticketModel.readonly)
            else
                true,

            info = if (plan == null) ticketModel.info else "",

            fixedDate = ticketModel.fixedDate,

            usecase = ticketModel.useCase?.usecase
        )

        /**
         * Copies maintenance fields into a MaintenanceSummary with a new empty icons list.
         * readonly becomes true when wartungAnytime is set, and otherwise it takes the
         * maintenance's own readonly value.
         */
        fun toWartungModel(
            wartungModel: Maintenance,
            wartungAnytime: Boolean
        ) = MaintenanceSummary(

            maintenanceId = wartungModel.maintenanceId,

            maintenanceNumber = wartungModel.maintenanceNumber,

            siteIdOwner = wartungModel.siteIdOwner,

            title = wartungModel.title,

            street = wartungModel.street,

            postalcode = wartungModel.postalcode,

            city = wartungModel.city,

            carriedOutUntil = wartungModel.carriedOutUntil,

            carriedOutAt = wartungModel.carriedOutAt,

            wsg84north = wartungModel.wsg84north,

            wsg84west = wartungModel.wsg84west,

            maintenanceOwner = wartungModel.maintenanceOwner,

            status = wartungModel.status,

            readonly = if (wartungAnytime) true else wartungModel.readonly,

            qualityCheck = wartungModel.qualityCheck,

            icons = arrayListOf(),

            fixedDate = wartungModel.fixedDate,

            siteId = wartungModel.siteId,

            ticketNumber = wartungModel.ticketNumber
        )

        /**
         * Declared as a getter, not a stored value, so LocationPrefs.isTest() is read on every
         * access and the result follows any change to that setting.
         */
        val ticketTypeCode get() = if (LocationPrefs.isTest())
            "Q"
        else
            "M"

    }
}
