package app.ui;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/*
 * Entry points that return the app's GlideRequests for a context, view or fragment.
 */
public final class GlideLoader {

    public static GlideRequests with(@NonNull Context context) {
        // The cast holds only when Glide is set up to create GlideRequests. Otherwise each of
        // these methods throws ClassCastException.
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests with(@NonNull View view) {
        return (GlideRequests) Glide.with(view);
    }

    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }
}
