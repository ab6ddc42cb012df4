/*
 * Binds a Toolbar layout to typed fields for its four image views and its title text view, and
 * exposes the toolbar itself both as the root and as toolbar. bind looks up the children by id in
 * order, mixing ids from the app R class and com.module.R. It throws a NullPointerException naming
 * the first missing one.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evmerel.safehearing.R;

public final class ToolbarBinding implements ViewBinding {
    @NonNull
    private final Toolbar rootView;

    @NonNull
    public final AppCompatImageView ivInApp;

    @NonNull
    public final AppCompatImageView ivRateHome;

    @NonNull
    public final AppCompatImageView ivSelectAll;

    @NonNull
    public final AppCompatImageView ivSettings;

    /**
     * Same object as rootView; bind casts the root once for this field and again for the
     * constructor's first argument.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppCompatTextView tvToolbarTitle;

    private ToolbarBinding(@NonNull Toolbar rootView, @NonNull AppCompatImageView ivInApp,
            @NonNull AppCompatImageView ivRateHome, @NonNull AppCompatImageView ivSelectAll,
            @NonNull AppCompatImageView ivSettings, @NonNull Toolbar tbMain,
            @NonNull AppCompatTextView tvToolbarTitle) {
        this.rootView = rootView;
        this.ivInApp = ivInApp;
        this.ivRateHome = ivRateHome;
        this.ivSelectAll = ivSelectAll;
        this.ivSettings = ivSettings;
        this.toolbar = tbMain;
        this.tvToolbarTitle = tvToolbarTitle;
    }

    @Override
    @NonNull
    public Toolbar getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out with id still holding its value. For example, a missing
        // ivSelectAll makes the message name ivSelectAll without searching ivSettings or
        // tvToolbarTitle.
        missingId: {
            id = R.id.ivInApp;
            AppCompatImageView ivInApp = ViewBindings.findChildViewById(rootView, id);
            if (ivInApp == null) {
                break missingId;
            }

            id = R.id.ivRateHome;
            AppCompatImageView ivRateHome = ViewBindings.findChildViewById(rootView, id);
            if (ivRateHome == null) {
                break missingId;
            }

            id = R.id.ivSelectAll;
            AppCompatImageView ivSelectAll = ViewBindings.findChildViewById(rootView, id);
            if (ivSelectAll == null) {
                break missingId;
            }

            // ivSettings and tvToolbarTitle use com.module.R ids while the first three lookups use
            // the app R class, so the layout has to carry ids from both.
            id = com.module.R.id.ivSettings;
            AppCompatImageView ivSettings = ViewBindings.findChildViewById(rootView, id);
            if (ivSettings == null) {
                break missingId;
            }

            // This cast leaves id unchanged, so a non-Toolbar root fails with ClassCastException
            // rather than the missing-id message, and only after the first four lookups succeed.
            Toolbar tbMain = (Toolbar) rootView;

            id = com.module.R.id.tvToolbarTitle;
            AppCompatTextView tvToolbarTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvToolbarTitle == null) {
                break missingId;
            }

            return new ToolbarBinding((Toolbar) rootView, ivInApp, ivRateHome, ivSelectAll,
                    ivSettings, tbMain, tvToolbarTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
