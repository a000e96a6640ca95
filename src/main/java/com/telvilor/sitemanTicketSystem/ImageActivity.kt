/*
 * Full-screen viewer for one image of a statically held list. The caller stores the list with
 * setImages or storeImages, then starts the activity with an extra naming the position and
 * subtitle. initViews loads that entry through GlideLoader and fills a preview strip from the same
 * list. Tapping a preview swaps in its drawable and date without starting a new load.
 */
package com.telvilor.sitemanTicketSystem

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isGone
import androidx.recyclerview.widget.RecyclerView
import app.model.ActivityLauncher
import app.model.ImageItem
import app.ui.GlideLoader
import app.ui.UiSupport
import app.ui2.ImagePreviewAdapter
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

/**
 * Bild Aktivitaet: zeigt ein Bild der zuvor uebergebenen Liste in voller Groesse; die Vorschauleiste
 * darunter blaettert durch alle Bilder der Liste.
 */
class ImageActivity : AppCompatActivity() {

    companion object {
        /**
         * Callers hand the list over before startActivity; the FotoSelection extra names the
         * position of the image to show and its subtitle.
         */
        private var images = ArrayList<ImageItem>()

        /**
         * Both setters keep the given list itself, so later changes by the caller show here too.
         */
        fun setImages(list: ArrayList<ImageItem>) { images = list }
        fun storeImages(list: ArrayList<ImageItem>) { images = list }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_image)
        initViews()
    }

    private fun initViews() {
        val selection = ActivityLauncher().getImageExtra(intent)

        val subTitle = findViewById<MaterialTextView>(R.id.image_activity_sub_title)
        subTitle?.text = selection.subtitle
        subTitle?.isGone = UiSupport.helper.isBlank(selection.subtitle)

        findViewById<ImageView>(R.id.image_activity_back_arrow)?.setOnClickListener { onBackPressed() }

        // The url is a local File (own photos) or a URL string (online and site photos).
        val image = findViewById<ImageView>(R.id.image_activity_image)
        // An out-of-range position or an empty list leaves the image empty instead of failing.
        val url = images.getOrNull(selection.position)?.url
        if (image != null && url != null) {
            GlideLoader.with(this).load(url).into(image)
        }

        // A tapped preview becomes the shown image, and its date (the caller's subtitle) the subtitle.
        val previews = ImagePreviewAdapter(images)
        previews.setListener(object : ImagePreviewAdapter.ImageSelectListener {
            override fun onImageSelected(shrinkedDrawable: Drawable?, date: String, position: Int) {
                // A first image still loading must not replace the picked one.
                image?.let { GlideLoader.with(this@ImageActivity).clear(it) }
                // The drawable handed over by the preview adapter is shown directly, without a new
                // load.
                image?.setImageDrawable(shrinkedDrawable)
                subTitle?.text = date
                subTitle?.isGone = UiSupport.helper.isBlank(date)
            }
        })
        findViewById<RecyclerView>(R.id.image_activity_preview_recycler_view)?.apply {
            adapter = previews
            // The strip starts scrolled to the shown image.
            scrollToPosition(selection.position)
        }
    }
}
