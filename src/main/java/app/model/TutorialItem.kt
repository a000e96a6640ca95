/*
 * The constructor arguments animationURL and drawable are stored as animationUrl and imageUrl;
 * imageUrl holds the Drawable, and both stay null when not given.
 */
package app.model

import android.graphics.drawable.Drawable

/**
 * One page of the tutorial: a Lottie animation (with optional speed) or an image, plus its text.
 */
class TutorialItem(val title: String, animationURL: String? = null, val animationSpeed: Float? = null,
                   drawable: Drawable? = null, val text: String) {
    val animationUrl: String? = animationURL
    val imageUrl: Drawable? = drawable
}
