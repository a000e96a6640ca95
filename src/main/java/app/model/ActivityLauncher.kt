/*
 * Pairs a start method with a read method for each of five screens. The start method wraps a
 * Parcelable in an Intent under the key "intent_extra_data" and launches the target activity. The
 * receiving activity calls the matching get method on its own Intent to read the same key back. If
 * the Intent is null or has no such extra, every get method returns a placeholder object instead
 * of null.
 */
package app.model

import android.content.Context
import android.content.Intent
import com.telvilor.sitemanTicketSystem.DokumentActivity
import com.telvilor.sitemanTicketSystem.FotoActivity
import com.telvilor.sitemanTicketSystem.ImageActivity
import com.telvilor.sitemanTicketSystem.KommentarActivity
import com.telvilor.sitemanTicketSystem.VerhinderungActivity

//region models: Entry points & putExtra's
class ActivityLauncher {

    //region: Dokumente
    fun getDokumenteExtra(intent: Intent?): DokumenteActivityParcelable {
        // getParcelableExtra yields null both for a null intent (through ?.) and for a missing
        // key, and either case falls through to this placeholder.
        return intent?.getParcelableExtra("intent_extra_data") ?: DokumenteActivityParcelable(-1, "",0, null)
    }

    /**
     * A null context silently skips the start.
     */
    fun startDokumenteActivity(context: Context?, dokumenteActivityParcelable: DokumenteActivityParcelable) {
        context ?: return
        // This extra key must match the one read in getDokumenteExtra exactly; if it does not, the
        // receiver silently gets the placeholder.
        val intent = Intent(context, DokumentActivity::class.java)
        intent.putExtra("intent_extra_data", dokumenteActivityParcelable)
        context?.startActivity(intent)
    }
    //endregion

    //region: FotoActivity
    fun getFotosExtra(intent: Intent?): FotosActivityParcelable {
        // Same fallback pattern as the Dokumente reader, with a fifth Boolean argument set to
        // false.
        return intent?.getParcelableExtra("intent_extra_data") ?: FotosActivityParcelable(-1, "",0, null, false)
    }

    fun startFotosActivity(context: Context?, fotosActivityParcelable: FotosActivityParcelable) {
        context ?: return
        val intent = Intent(context, FotoActivity::class.java)
        intent.putExtra("intent_extra_data", fotosActivityParcelable)
        context?.startActivity(intent)
    }
    //endregion

    //region: ImageActivity
    fun getImageExtra(intent: Intent?): FotoSelection {
        // This placeholder takes only two arguments, an empty string and 0, and has no -1
        // argument.
        return intent?.getParcelableExtra("intent_extra_data") ?: FotoSelection("",0)
    }

    fun startImageActivity(context: Context?, imageActivityParcelable: FotoSelection) {
        context ?: return
        val intent = Intent(context, ImageActivity::class.java)
        intent.putExtra("intent_extra_data", imageActivityParcelable)
        context?.startActivity(intent)
    }
    //endregion

    //region: Kommentare
    fun getKommentarExtra(intent: Intent?): KommentarActivityParcelable {
        return intent?.getParcelableExtra("intent_extra_data") ?: KommentarActivityParcelable(-1, "",0, null)
    }

    fun startKommentarActivity(context: Context?, kommentarActivityParcelable: KommentarActivityParcelable) {
        context ?: return
        val intent = Intent(context, KommentarActivity::class.java)
        intent.putExtra("intent_extra_data", kommentarActivityParcelable)
        context?.startActivity(intent)
    }
    //endregion

    //region: Verhinderungen
    fun getVerhinderungExtra(intent: Intent?): VerhinderungActivityParcelable {
        return intent?.getParcelableExtra("intent_extra_data") ?: VerhinderungActivityParcelable(-1, "",0, null)
    }

    fun startVerhinderungActivity(context: Context?, verhinderungActivityParcelable: VerhinderungActivityParcelable) {
        context ?: return
        val intent = Intent(context, VerhinderungActivity::class.java)
        intent.putExtra("intent_extra_data", verhinderungActivityParcelable)
        context?.startActivity(intent)
    }
    //endregion
}
