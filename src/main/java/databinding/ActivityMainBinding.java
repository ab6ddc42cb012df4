/*
 * Binds the activity_main layout to typed fields: the root, which is the drawer itself, the
 * included headphone screen bound through HeadphoneBinding, and the drawer's rows as
 * LinearLayouts. Both inflate overloads inflate without attaching, add the view to the parent only
 * when asked, and then go through bind like any other caller. bind looks up each child by id in a
 * fixed order. At the first one not found, it leaves the labeled block and throws a
 * NullPointerException naming that id, so a returned binding never has a null field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.binding.HeadphoneBinding;
import com.evmerel.safehearing.customeview.MIDrawerView;

import com.evmerel.safehearing.R;

/**
 * Binding for the main screen: the drawer, the included headphone screen and the drawer rows.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Same object as drawerLayout, because bind passes the root view for both.
     */
    @NonNull
    private final MIDrawerView rootView;

    @NonNull
    public final MIDrawerView drawerLayout;

    /**
     * Bound from the include's own root view, so its fields come from the included layout.
     */
    @NonNull
    public final HeadphoneBinding includeMain;

    @NonNull
    public final LinearLayout llCheckUpdate;

    @NonNull
    public final LinearLayout llConsent;

    @NonNull
    public final LinearLayout llInApp;

    @NonNull
    public final LinearLayout llLicenses;

    @NonNull
    public final LinearLayout llPrivacy;

    @NonNull
    public final LinearLayout llRateApp;

    @NonNull
    public final LinearLayout llShareApp;

    /**
     * Private, so instances come only from bind, after every required view was found.
     */
    private ActivityMainBinding(@NonNull MIDrawerView rootView, @NonNull MIDrawerView drawerLayout, @NonNull HeadphoneBinding includeMain, @NonNull LinearLayout llCheckUpdate, @NonNull LinearLayout llConsent, @NonNull LinearLayout llInApp, @NonNull LinearLayout llLicenses, @NonNull LinearLayout llPrivacy, @NonNull LinearLayout llRateApp, @NonNull LinearLayout llShareApp) {
        this.rootView = rootView;
        this.drawerLayout = drawerLayout;
        this.includeMain = includeMain;
        this.llCheckUpdate = llCheckUpdate;
        this.llConsent = llConsent;
        this.llInApp = llInApp;
        this.llLicenses = llLicenses;
        this.llPrivacy = llPrivacy;
        this.llRateApp = llRateApp;
        this.llShareApp = llShareApp;
    }

    @Override
    @NonNull
    public MIDrawerView getRoot() {
        return rootView;
    }

    /**
     * With no parent, the view is inflated without a parent's layout parameters and left
     * unattached.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false even when attaching. The parent only supplies layout parameters
        // here, and the addView below does the attaching.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Holds the id looked up last, so after a break it names the view that was missing.
        int id;
        missingId: {
            // The root itself is the drawer; a root of any other type fails this cast with a
            // ClassCastException.
            MIDrawerView drawerLayout = (MIDrawerView) rootView;

            id = R.id.includeMain;
            // Looks for the id among the root's children and their descendants.
            View includeMainView = ViewBindings.findChildViewById(rootView, id);
            if (includeMainView == null) {
                break missingId;
            }
            HeadphoneBinding includeMain = HeadphoneBinding.bind(includeMainView);

            id = R.id.llCheckUpdate;
            LinearLayout llCheckUpdate = ViewBindings.findChildViewById(rootView, id);
            if (llCheckUpdate == null) {
                break missingId;
            }

            id = R.id.llConsent;
            LinearLayout llConsent = ViewBindings.findChildViewById(rootView, id);
            if (llConsent == null) {
                break missingId;
            }

            id = R.id.llInApp;
            LinearLayout llInApp = ViewBindings.findChildViewById(rootView, id);
            if (llInApp == null) {
                break missingId;
            }

            id = R.id.llLicenses;
            LinearLayout llLicenses = ViewBindings.findChildViewById(rootView, id);
            if (llLicenses == null) {
                break missingId;
            }

            id = R.id.llPrivacy;
            LinearLayout llPrivacy = ViewBindings.findChildViewById(rootView, id);
            if (llPrivacy == null) {
                break missingId;
            }

            id = R.id.llRateApp;
            LinearLayout llRateApp = ViewBindings.findChildViewById(rootView, id);
            if (llRateApp == null) {
                break missingId;
            }

            id = R.id.llShareApp;
            LinearLayout llShareApp = ViewBindings.findChildViewById(rootView, id);
            if (llShareApp == null) {
                break missingId;
            }

            return new ActivityMainBinding((MIDrawerView) rootView, drawerLayout, includeMain, llCheckUpdate, llConsent, llInApp, llLicenses, llPrivacy, llRateApp, llShareApp);
        }
        // getResourceName gives package:type/entry. For example, a missing llPrivacy yields
        // "Missing required view with ID: com.evmerel.safehearing:id/llPrivacy".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
