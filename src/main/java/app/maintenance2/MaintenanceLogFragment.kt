/*
 * Shows the signing reports fetched for the maintenance item selected in MaintenanceStepsFragment,
 * in a collapsible list with a spinner shown while loading. bindViews looks up the views, copies
 * the item's id into the shared companion currentId and starts a load. loadProtocols enqueues the
 * Retrofit call, and showResponse either fills the RecyclerView or shows the empty text. onResume
 * rebinds when the selected id has changed; otherwise it reloads only from the second resume on,
 * and only while MaintenanceAdapter.refreshEnabled is set. hasUnsignedPage reports the first row
 * whose PDF flag is off, and scheduleReload refetches after a short delay.
 */
package app.maintenance2

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.remote.ApiClientFactory
import app.remote.MaintenanceLogService
import app.remote.SigningReport
import app.ui.Logger
import app.ui.TicketViewHelper
import app.ui.UiSupport
import app.ui2.MaintenanceAdapter
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MaintenanceLogFragment : Fragment() {
	private lateinit var rootView: View
	private var protocolHolder: LinearLayout? = null
	private var progressBar: ProgressBar? = null
	private var toggleButton: MaterialTextView? = null
	private var emptyText: MaterialTextView? = null
	private var recyclerView: RecyclerView? = null
	/**
	 * Set to true on each resume with an unchanged id and cleared when the id changes, so an
	 * unchanged-id reload happens only from the second such resume on.
	 */
	private var loaded: Boolean = false

	private fun bindViews() {
		val id: Int? = MaintenanceStepsFragment.wartungItem?.maintenanceId
		// A missing item becomes -1, which loadProtocols treats as nothing to load, so the spinner
		// stays visible.
		currentId = id ?: -1

		protocolHolder = rootView.findViewById(R.id.wartung_protokoll_holder)
		progressBar = rootView.findViewById(R.id.wartung_protokoll_progress_bar)
		protocolHolder?.visibility = View.GONE
		progressBar?.visibility = View.VISIBLE

		toggleButton = rootView.findViewById(R.id.wartungsprotokoll_toggle_button)
		emptyText = rootView.findViewById(R.id.wartungsprotokoll_erstellt_leer)
		recyclerView = rootView.findViewById(R.id.wartungsprotokoll_recycler_view)
		val toggleContainer: LinearLayout? = rootView.findViewById(R.id.wartungsprotokoll_erstellt_layout)
		UiSupport.helper.setToggleListener(toggleButton, toggleContainer)
		// The section starts expanded each time the views are bound.
		UiSupport.helper.setExpandedState(true, toggleButton, toggleContainer)

		loadIfNeeded()

		// The reload button reruns the whole bind, which resets the spinner and sets this listener
		// again.
		rootView.findViewById<MaterialButton>(R.id.wartungsprotokoll_neu_laden_button)?.setOnClickListener {
			bindViews()
		}
	}

	private fun loadIfNeeded() {
		// The value passed becomes the adapter's editable flag. For example, with abschlussAllowed
		// false and isReadOnly true, the simple flow passes true and the other flow passes false.
		if (MaintenanceStepsFragment.isSimpleFlow) {
			loadProtocols(!MaintenanceStepsFragment.abschlussAllowed)
			return
		}
		loadProtocols(!MaintenanceStepsFragment.abschlussAllowed && !MaintenanceStepsFragment.isReadOnly)
	}

	private fun loadProtocols(refresh: Boolean) {
		// With no item the method returns without touching any view.
		if (currentId == -1) return

		val call = ApiClientFactory.instance
			.getClient(this.context)
			.createService(MaintenanceLogService::class.java)
			.getProtocols(currentId, UiSupport.getSessionHeader())

		call.enqueue(object : Callback<java.util.ArrayList<SigningReport>> {
			override fun onFailure(call: Call<java.util.ArrayList<SigningReport>>, t: Throwable) {
				// On failure the holder is shown again with whatever the list held before.
				protocolHolder?.visibility = View.VISIBLE
				progressBar?.visibility = View.GONE
			}

			override fun onResponse(
				call: Call<java.util.ArrayList<SigningReport>>,
				response: Response<java.util.ArrayList<SigningReport>>
			) {
				showResponse(response, refresh)
				UiSupport.helper.runDelayed({ onRefresh(refresh) }, 250)

				protocolHolder?.visibility = View.VISIBLE
				progressBar?.visibility = View.GONE
			}
		})
	}

	private fun showResponse(response: Response<java.util.ArrayList<SigningReport>>, refresh: Boolean) {
		// A null body, as Retrofit gives for an unsuccessful response, is treated like an empty
		// list.
		val reports: java.util.ArrayList<SigningReport> = response.body() ?: ArrayList()
		if (reports.isEmpty()) {
			emptyText?.visibility = View.VISIBLE
			recyclerView?.visibility = View.GONE
			toggleButton?.setText(R.string.wartungsprotokoll_ausgewaehlt)
		} else {
			emptyText?.visibility = View.GONE
			recyclerView?.visibility = View.VISIBLE
			// The header shows the report count; for 3 reports the string is formatted with 3.
			toggleButton?.text = toggleButton?.resources?.getString(R.string.wartungsprotokoll_ausgewaehlt_content, reports.size)

			val adapter = MaintenanceAdapter(
				reports,
				currentId,
				coordinatorLayout = null,
				onSuccess = { loadProtocols(refresh) },
				editable = refresh
			)
			recyclerView?.adapter = adapter
		}
	}

	private fun onRefresh(refresh: Boolean) {
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// The inflated view is kept and reused across view recreation, and removeFromParent is
		// called on it before it is returned again.
		if (!::rootView.isInitialized) {
			rootView = inflater.inflate(R.layout.fragment_wartungsprotokoll, container, false)
		} else {
			UiSupport.helper.removeFromParent(rootView)
		}
		return rootView
	}

	override fun onResume() {
		super.onResume()

		val old = currentId
		// Compared against the companion currentId, which all instances share and setCurrentId can
		// overwrite.
		val new: Int = MaintenanceStepsFragment.wartungItem?.maintenanceId ?: -1
		if (new != old) {
			loaded = false
			// Pending work on the adapter's shared handler is dropped before rebinding for the new
			// item.
			MaintenanceAdapter.handler.removeCallbacksAndMessages(null)
			bindViews()
			Logger.logInfo("Wartungsprotokoll - Initialisiere ID: $new - Weil diese noch nicht geladen wurde!")
		} else {
			Logger.logInfo("Wartungsprotokoll - ID ist noch gleich! Keine Initialisierung nötig!")

			if (loaded && MaintenanceAdapter.refreshEnabled) {
				Logger.logInfo("Wartungsprotokoll - Jetzt die Wartungsprotokoll Liste neu laden")
				loadIfNeeded()
			}

			loaded = true
			// Re-arms refresh, so clearing refreshEnabled elsewhere skips just the next
			// unchanged-id reload.
			MaintenanceAdapter.refreshEnabled = true
		}
	}

	fun hasUnsignedPage(): Boolean {
		// Without an adapter the count is 0 and the method returns false.
		val adapter = recyclerView?.adapter as MaintenanceAdapter?
		val count = adapter?.itemCount ?: 0

		for (index in 0 until count) {
			// One-based page number used in the message when the row has no file URL; index 0
			// gives "1".
			val position = index + 1

			// A row with no bound holder (scrolled out of view or not laid out yet) is bound to a spare
			// one, so every page is checked.
			val holder = (recyclerView?.findViewHolderForAdapterPosition(index)
				?: adapter?.createViewHolder(recyclerView!!, adapter.getItemViewType(index))?.also { adapter.bindViewHolder(it, index) }) as MaintenanceAdapter.MaintenanceViewHolder?
			if (holder != null && !holder.isPdfEnabled) {
				var text = holder.fileUrl
				if (UiSupport.helper.isBlank(text)) {
					text = "$position"
				}

				val msg = context?.getString(
					R.string.wartungsprotokoll_seite_unterschreiben_fehler,
					text
				)
				UiSupport.helper.showToastLong(msg, 5000)
				// Only the first unsigned page is reported, because the loop stops here.
				return true
			}
		}

		return false
	}

	fun scheduleReload() {
		protocolHolder?.visibility = View.GONE
		progressBar?.visibility = View.VISIBLE
		// After a 300 ms delay on the main looper, the list is reloaded as non-editable.
		Handler(Looper.getMainLooper()).postDelayed({ reloadProtocols() }, 300)
	}

	private fun reloadProtocols() {
		this.loadProtocols(false)
	}

	companion object {
		/**
		 * Starts at 0, not -1, so the first onResume with no item still sees a change and runs
		 * bindViews.
		 */
		private var currentId: Int = 0

		fun setCurrentId(id: Int) {
			// Changes both the id that onResume compares against and the id that the next load
			// requests.
			currentId = id
		}
	}
}
