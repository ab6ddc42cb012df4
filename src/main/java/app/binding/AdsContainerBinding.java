/*
 * Wraps a banner layout whose root is itself a RelativeLayout, exposing that one view both as the
 * root and as flBanner.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class AdsContainerBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Same object as rootView, because bind passes the single root view for both constructor
     * arguments.
     */
    @NonNull
    public final RelativeLayout flBanner;

    private AdsContainerBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout ads) {
        this.rootView = rootView;
        this.flBanner = ads;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdsContainerBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException when the view is not a RelativeLayout.
        RelativeLayout ads = (RelativeLayout) rootView;

        return new AdsContainerBinding((RelativeLayout) rootView, ads);
    }
}
