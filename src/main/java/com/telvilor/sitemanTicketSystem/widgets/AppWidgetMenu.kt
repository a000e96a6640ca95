/*
 * Shows a menu widget whose entries open MainActivity and then navigate to tickets, maintenance,
 * history or the dashboard, or shows a login entry when no location token is stored. createViews
 * loads the preference file into AppPrefs, sets which entries are visible, and binds each entry to
 * a PendingIntent that broadcasts a fixed action string back to this provider. onReceive starts
 * MainActivity for any of these actions and, for every action except "login", posts the matching
 * MainActivityHolder navigation to the main thread 100 ms later. onUpdate and the companion's
 * onResume/onStop rebuild all instances through createViews.
 */
package com.telvilor.sitemanTicketSystem.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RemoteViews

import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.MainActivity

import app.ui.Logger
import app.ui.MainActivityHolder
import app.ui.AppPrefs

/**
 * Implementation of App Widget functionality.
 */
class AppWidgetMenu : AppWidgetProvider() {

    companion object {

        /**
         * openTickets and openMaintenance only navigate, whereas openDashboard and openHistory
         * also mark their bottom navigation item as checked.
         */
        private fun openTickets() {
            MainActivityHolder.navigateTickets()
        }

        private fun openMaintenance() {
            MainActivityHolder.navigateMaintenance()
        }

        private fun openDashboard() {
            MainActivityHolder.navigateDashboard()
            // If bottomNav, its menu or the item is null, only the navigation takes effect.
            MainActivity.bottomNav?.menu?.findItem(R.id.menu_dashboard)?.isChecked = true
        }

        private fun openHistory() {
            MainActivityHolder.navigateHistory()
            MainActivity.bottomNav?.menu?.findItem(R.id.menu_verlauf)?.isChecked = true
        }

        /**
         * Five clickable areas each get their own action. Every view pushed must carry all five
         * again, because a full update replaces earlier bindings.
         */
        private fun bindClicks(context: Context, views: RemoteViews) {
            views.setOnClickPendingIntent(R.id.widgetLoginHolder, createPendingIntent(context, "login"))
            views.setOnClickPendingIntent(R.id.widgetMenuTicket, createPendingIntent(context, "tickets"))
            views.setOnClickPendingIntent(R.id.widgetMenuWartung, createPendingIntent(context, "wartungen"))
            views.setOnClickPendingIntent(R.id.widgetMenuVerlauf, createPendingIntent(context, "verlauf"))
            views.setOnClickPendingIntent(R.id.widgetMenuDashboard, createPendingIntent(context, "dashboard"))
        }

        /**
         * All five PendingIntents share request code 0 and are told apart by their action string,
         * with FLAG_IMMUTABLE added only from API 23.
         */
        private fun createPendingIntent(context: Context, action: String): PendingIntent {
            val flags = if (Build.VERSION.SDK_INT >= 23) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            val intent = Intent(context, AppWidgetMenu::class.java).apply {
                this.action = action
            }
            return PendingIntent.getBroadcast(context, 0, intent, flags)
        }

        /**
         * Rebuilds every placed menu widget, and does nothing when the context or the
         * AppWidgetManager is null.
         */
        private fun updateAllWidgets(context: Context?, caller: String) {
            if (context == null) return
            val appWidgetManager = context.getSystemService(Context.APPWIDGET_SERVICE) as AppWidgetManager?

            Logger.log("AppWidgetMenu.$caller() - Versuche alle Widgets zu aktualiseren..")
            appWidgetManager?.getAppWidgetIds(ComponentName(context, AppWidgetMenu::class.java))?.forEach { appWidgetId ->
                appWidgetManager.updateAppWidget(appWidgetId, createViews(context))
            }
        }

        private fun createViews(context: Context): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.widget_app_menu)
            // Loads the preference file into AppPrefs before the login and visibility checks below
            // read it.
            AppPrefs.setPreferences(
                context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
            )
            // A non-null location token shows the menu entries: tickets per the tickets flag, and
            // maintenance when either maintenance flag is set. Otherwise only the login holder is
            // visible.
            if (AppPrefs.getLocationToken() != null) {
                val ticketsVisibility = if (AppPrefs.isTicketsVisible()) View.VISIBLE else View.GONE
                val maintenanceVisibility =
                    if (!AppPrefs.isMaintenanceVisible() && !AppPrefs.isMaintenanceQmVisible()) View.GONE else View.VISIBLE
                views.setViewVisibility(R.id.widgetMenuTicket, ticketsVisibility)
                views.setViewVisibility(R.id.widgetMenuWartung, maintenanceVisibility)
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
         * Public refresh entry points that tolerate a null context.
         */
        fun onResume(context: Context?) {
            updateAllWidgets(context, "onResume")
        }

        fun onStop(context: Context?) {
            updateAllWidgets(context, "onStop")
        }
    }

    /**
     * Per-instance rebuild used by onUpdate, producing the same views as updateAllWidgets.
     */
    private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // Construct the RemoteViews object
        val registeredViews = createViews(context)

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, registeredViews)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The base onReceive handles the standard widget broadcasts, and the menu actions pass
        // through it to the when below.
        super.onReceive(context, intent)

        if (context == null) return
        when (intent?.action) {
            "tickets" -> {
                // The activity is started first and navigation is posted 100 ms later on the main
                // looper, so it runs after this receiver has returned and after the start request
                // was issued.
                launchMainActivity(context)
                Handler(Looper.getMainLooper()).postDelayed({ openTickets() }, 100L)
            }
            "dashboard" -> {
                launchMainActivity(context)
                Handler(Looper.getMainLooper()).postDelayed({ openDashboard() }, 100L)
            }
            "verlauf" -> {
                launchMainActivity(context)
                Handler(Looper.getMainLooper()).postDelayed({ openHistory() }, 100L)
            }
            "wartungen" -> {
                launchMainActivity(context)
                Handler(Looper.getMainLooper()).postDelayed({ openMaintenance() }, 100L)
            }
            "login" -> {
                launchMainActivity(context)
            }
        }

        val registeredViews = RemoteViews(context.packageName, R.layout.widget_app_menu)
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

    /**
     * Starts MainActivity from the receiver's context. Navigation for the chosen entry is
     * scheduled separately in onReceive.
     */
    private fun launchMainActivity(context: Context) {
        val intent = Intent(context, MainActivity::class.java).apply {
            if (Build.VERSION.SDK_INT <= 23 || Build.VERSION.SDK_INT >= 28) {
                // The new-task flag is left out on API 24 to 27
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
        context.startActivity(intent)
    }
}
