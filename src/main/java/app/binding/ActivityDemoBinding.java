/*
 * Ties the activity_demo layout to typed fields. Both inflate overloads build the view tree and
 * pass its root to bind, which finds the five child views by id and keeps them, with the root, in
 * an immutable instance. Binding a tree that already exists goes through the same bind, so both
 * paths apply the same checks, and a child that cannot be found stops construction with an
 * exception naming its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evmerel.safehearing.R;

/**
 * Binding for the status-changed screen built from stored ad data.
 */
public final class ActivityDemoBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatTextView description;

    @NonNull
    public final AppCompatImageView logo;

    @NonNull
    public final AppCompatTextView navigateButton;

    @NonNull
    public final LinearLayout skipButton;

    @NonNull
    public final AppCompatTextView skipButtonText;

    /**
     * Private, so instances come only from bind, after every view has been found non-null.
     */
    private ActivityDemoBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView description, @NonNull AppCompatImageView logo, @NonNull AppCompatTextView navigateButton, @NonNull LinearLayout skipButton, @NonNull AppCompatTextView skipButtonText) {
        this.rootView = rootView;
        this.description = description;
        this.logo = logo;
        this.navigateButton = navigateButton;
        this.skipButton = skipButton;
        this.skipButtonText = skipButtonText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDemoBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and is not attached
        // anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDemoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the layout root itself, which bind needs; attaching
        // through inflate would return the parent instead. A true attachToParent therefore needs a
        // non-null parent for addView.
        View root = inflater.inflate(R.layout.activity_demo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDemoBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so on a break it holds the first id that was not found;
        // for example, a missing ivLogo leaves R.id.ivLogo here and the message names that
        // resource.
        int id;
        missingId: {
            id = R.id.tvDescription;
            AppCompatTextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.ivLogo;
            AppCompatImageView logo = ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            id = R.id.tvNavigate;
            AppCompatTextView navigateButton = ViewBindings.findChildViewById(rootView, id);
            if (navigateButton == null) {
                break missingId;
            }

            id = R.id.tvSkip;
            LinearLayout skipButton = ViewBindings.findChildViewById(rootView, id);
            if (skipButton == null) {
                break missingId;
            }

            id = R.id.tvSkipText;
            AppCompatTextView skipButtonText = ViewBindings.findChildViewById(rootView, id);
            if (skipButtonText == null) {
                break missingId;
            }

            return new ActivityDemoBinding((LinearLayout) rootView, description, logo, navigateButton, skipButton, skipButtonText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
