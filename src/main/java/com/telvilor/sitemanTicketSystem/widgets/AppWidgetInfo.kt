/*
 * Shows a home-screen widget with ticket and maintenance counts read from AppPrefs, or a login
 * prompt when no location token is stored. The companion builds RemoteViews in createViews. That
 * method loads the preference file into AppPrefs, picks which holders show, and binds tap handlers
 * whose PendingIntents broadcast back to this same provider. onReceive turns those broadcasts into
 * opening MainActivity or rebuilding every instance, while onUpdate and the companion's
 * onResume/onStop rebuild views the same way. onAppWidgetOptionsChanged also hides the icon or the
 * refresh button based on a column count derived from the widget's minimum width.
 */
package com.telvilor.sitemanTicketSystem.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews

import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.MainActivity

import app.ui.Logger
import app.ui.AppPrefs

/**
 * Implementation of App Widget functionality.
 */
class AppWidgetInfo : AppWidgetProvider() {

    companion object {

        /**
         * Wires the whole widget root to "click_open_app" and the refresh button to
         * "click_refresh", and both broadcasts return to onReceive. Every RemoteViews pushed must
         * carry these bindings, because a full update replaces the earlier ones.
         */
        private fun bindClicks(context: Context, views: RemoteViews) {
            views.setOnClickPendingIntent(R.id.widget, createPendingIntent(context, "click_open_app"))
            views.setOnClickPendingIntent(R.id.widgetRefresh, createPendingIntent(context, "click_refresh"))
        }

        /**
         * The request code is 0 for every action, but the PendingIntents stay distinct because
         * intent matching compares the action string, so the two click actions never overwrite
         * each other.
         */
        private fun createPendingIntent(context: Context, action: String): PendingIntent {
            // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT
            // alone.
            val flags = if (Build.VERSION.SDK_INT >= 23) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            val intent = Intent(context, AppWidgetInfo::class.java).apply {
                this.action = action
            }
            return PendingIntent.getBroadcast(context, 0, intent, flags)
        }

        /**
         * Rebuilds every placed instance of this provider with fresh views, and does nothing when
         * the context or the AppWidgetManager is null.
         */
        private fun updateAllWidgets(context: Context?, caller: String) {
            if (context == null) return
            val appWidgetManager = context.getSystemService(Context.APPWIDGET_SERVICE) as AppWidgetManager?

            Logger.log("AppWidgetMenu.$caller() - Versuche alle Widgets zu aktualiseren..")
            appWidgetManager?.getAppWidgetIds(ComponentName(context, AppWidgetInfo::class.java))?.forEach { appWidgetId ->
                appWidgetManager.updateAppWidget(appWidgetId, createViews(context))
            }
        }

        private fun createViews(context: Context): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.widget_app_info)
            // AppPrefs is given the preference file before any getter runs, so the checks below
            // read stored values.
            AppPrefs.setPreferences(
                context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
            )
            // A non-null location token counts as logged in, so the counts are shown. The
            // maintenance holder stays visible when either the maintenance flag or the maintenance
            // QM flag is set. Without a token, only the login holder is shown.
            if (AppPrefs.getLocationToken() != null) {
                val ticketsVisibility = if (AppPrefs.isTicketsVisible()) View.VISIBLE else View.GONE
                val maintenanceVisibility =
                    if (!AppPrefs.isMaintenanceVisible() && !AppPrefs.isMaintenanceQmVisible()) View.GONE else View.VISIBLE
                views.setViewVisibility(R.id.widgetTicketsHolder, ticketsVisibility)
                views.setViewVisibility(R.id.widgetWartungenHolder, maintenanceVisibility)
                views.setTextViewText(R.id.widgetTickets, AppPrefs.getWidgetTickets().toString())
                views.setTextViewText(R.id.widgetWartungen, AppPrefs.getWidgetMaintenances().toString())
                views.setViewVisibility(R.id.widgetValuesHolder, View.VISIBLE)
                views.setViewVisibility(R.id.widgetLoginHolder, View.GONE)
            } else {
                views.setViewVisibility(R.id.widgetValuesHolder, View.GONE)
                views.setViewVisibility(R.id.widgetLoginHolder, View.VISIBLE)
            }
            bindClicks(context, views)
            return views
        }

        /**
         * Public refresh entry points that accept a null context, in which case nothing is
         * updated.
         */
        fun onResume(context: Context?) {
            updateAllWidgets(context, "onResume")
        }

        fun onStop(context: Context?) {
            updateAllWidgets(context, "onStop")
        }
    }

    /**
     * Per-instance rebuild used by onUpdate, and it sets no width-based visibility for the icon or
     * the refresh button.
     */
    private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // Construct the RemoteViews object
        val registeredViews = createViews(context)

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, registeredViews)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        if (context == null) return
        if (appWidgetManager == null) return
        // Reads the options stored in the manager rather than using newOptions.
        val options = appWidgetManager.getAppWidgetOptions(appWidgetId)

        val minWidth: Int = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)

        val registeredViews = createViews(context)
        // Example: a minWidth of 111 gives 2 columns, which hides both refresh and icon. A width
        // of 200 gives 3, which hides only the icon. A width of 110 or less gives 1, and 251 or
        // more gives 4 or more, and in both cases both views are shown.
        val columns = columnsFor(minWidth)
        if (columns == 2 || columns == 3) {
            // Within this branch only a value of 2 is below 3.
            if (columns < 3) {
                registeredViews.setViewVisibility(R.id.widgetRefresh, View.GONE)
            } else {
                registeredViews.setViewVisibility(R.id.widgetRefresh, View.VISIBLE)
            }
            registeredViews.setViewVisibility(R.id.widgetIcon, View.GONE)
        } else {
            registeredViews.setViewVisibility(R.id.widgetRefresh, View.VISIBLE)
            registeredViews.setViewVisibility(R.id.widgetIcon, View.VISIBLE)
        }
        appWidgetManager.updateAppWidget(appWidgetId, registeredViews)

        super.onAppWidgetOptionsChanged(
            context,
            appWidgetManager,
            appWidgetId,
            newOptions
        )
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The base onReceive dispatches the standard widget broadcasts to onUpdate and the other
        // callbacks, while the custom click actions pass through it to the when below.
        super.onReceive(context, intent)

        if (context == null) return
        // A null or unknown action matches no branch.
        when (intent?.action) {
            "click_open_app" -> {
                launchApp(context)
            }
            "click_refresh" -> {
                refreshWidgets(context)
            }
        }

        val registeredViews = RemoteViews(context.packageName, R.layout.widget_app_info)
        bindClicks(context, registeredViews)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onEnabled(context: Context) {
    }

    override fun onDisabled(context: Context) {
    }

    private fun launchApp(context: Context) {
        val intent = Intent(context, MainActivity::class.java).apply {
            if (Build.VERSION.SDK_INT <= 23 || Build.VERSION.SDK_INT >= 28) {
                // The new-task flag is left out on API 24 to 27
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
        context.startActivity(intent)
    }

    /**
     * The ComponentName overload pushes one set of views to all instances of this provider at
     * once.
     */
    private fun refreshWidgets(context: Context) {
        val appWidgetManager = context.getSystemService(Context.APPWIDGET_SERVICE) as AppWidgetManager?

        appWidgetManager?.updateAppWidget(ComponentName(context, AppWidgetInfo::class.java), createViews(context))
    }

    private fun columnsFor(px: Int): Int {
        // Number of widget columns that fit into the given width, at least 1
        var columns = 2
        // Stops at the first count where 70 * columns - 30 reaches px, then returns one less.
        // Worked example: for px 180, 110 < 180 raises columns to 3, then 180 < 180 fails, so the
        // result is 2.
        while (70 * columns - 30 < px) columns++
        return columns - 1
    }
}
