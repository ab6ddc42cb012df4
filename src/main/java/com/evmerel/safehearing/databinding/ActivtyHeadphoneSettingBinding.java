/*
 * Binds the activity_headphone_setting layout, whose root is a RelativeLayout. bind runs twelve id
 * lookups in a fixed order, wraps the included view in its own AdsContainerBinding, and stores the
 * root a second time as rlView; inflate only builds the tree and defers to bind. Every public
 * field is final and non-null once construction succeeds, so callers need no null checks.
 */
package com.evmerel.safehearing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.binding.AdsContainerBinding;

import com.evmerel.safehearing.R;

/**
 * Binding for the headphone settings screen. rlView is the root itself.
 */
public final class ActivtyHeadphoneSettingBinding implements ViewBinding {
    /**
     * The RelativeLayout inflated from the layout; every other view here lies beneath it.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Nested binding built from the included view found under R.id.includeLayout.
     */
    @NonNull
    public final AdsContainerBinding includeLayout;

    @NonNull
    public final AppCompatImageView ivDropDown;

    @NonNull
    public final AppCompatImageView ivFilterNoise;

    @NonNull
    public final AppCompatImageView ivHeadphone;

    @NonNull
    public final AppCompatImageView ivSettings;

    /**
     * Same object as rootView, exposed publicly; getRoot returns it too.
     */
    @NonNull
    public final RelativeLayout rlView;

    @NonNull
    public final RecyclerView rvMicrophone;

    @NonNull
    public final AppCompatSeekBar sbVolume;

    @NonNull
    public final AppCompatTextView tvFilterNoise;

    @NonNull
    public final AppCompatTextView tvHeadphoneName;

    @NonNull
    public final AppCompatTextView tvHeadphoneStatus;

    @NonNull
    public final AppCompatTextView tvMicrophoneSpinner;

    @NonNull
    public final AppCompatTextView tvVolume;

    /**
     * Private, with fourteen arguments in the order bind passes them; rootView and rlView receive
     * the same view.
     */
    private ActivtyHeadphoneSettingBinding(@NonNull RelativeLayout rootView, @NonNull AdsContainerBinding includeLayout, @NonNull AppCompatImageView ivDropDown, @NonNull AppCompatImageView ivFilterNoise, @NonNull AppCompatImageView ivHeadphone, @NonNull AppCompatImageView ivSettings, @NonNull RelativeLayout rlView, @NonNull RecyclerView rvMicrophone, @NonNull AppCompatSeekBar sbVolume, @NonNull AppCompatTextView tvFilterNoise, @NonNull AppCompatTextView tvHeadphoneName, @NonNull AppCompatTextView tvHeadphoneStatus, @NonNull AppCompatTextView tvMicrophoneSpinner, @NonNull AppCompatTextView tvVolume) {
        this.rootView = rootView;
        this.includeLayout = includeLayout;
        this.ivDropDown = ivDropDown;
        this.ivFilterNoise = ivFilterNoise;
        this.ivHeadphone = ivHeadphone;
        this.ivSettings = ivSettings;
        this.rlView = rlView;
        this.rvMicrophone = rvMicrophone;
        this.sbVolume = sbVolume;
        this.tvFilterNoise = tvFilterNoise;
        this.tvHeadphoneName = tvHeadphoneName;
        this.tvHeadphoneStatus = tvHeadphoneStatus;
        this.tvMicrophoneSpinner = tvMicrophoneSpinner;
        this.tvVolume = tvVolume;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivtyHeadphoneSettingBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience overload with no parent, so the root takes no container layout params and
        // stays unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivtyHeadphoneSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false makes inflate return the RelativeLayout root itself, which bind needs; attaching
        // happens afterwards by addView, so a true attachToParent requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_headphone_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivtyHeadphoneSettingBinding bind(@NonNull View rootView) {
        // id is reassigned just before each lookup, so a break leaves it on the first view that
        // was missing. For instance, a layout lacking both sbVolume and tvVolume reports sbVolume,
        // because its lookup comes earlier.
        int id;
        missingId: {
            id = R.id.includeLayout;
            View includeLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (includeLayoutView == null) {
                break missingId;
            }
            // Anything AdsContainerBinding.bind throws propagates straight from this call instead
            // of going through the missingId message below.
            AdsContainerBinding includeLayout = AdsContainerBinding.bind(includeLayoutView);

            id = R.id.ivDropDown;
            AppCompatImageView ivDropDown = ViewBindings.findChildViewById(rootView, id);
            if (ivDropDown == null) {
                break missingId;
            }

            id = R.id.ivFilterNoise;
            AppCompatImageView ivFilterNoise = ViewBindings.findChildViewById(rootView, id);
            if (ivFilterNoise == null) {
                break missingId;
            }

            id = R.id.ivHeadphone;
            AppCompatImageView ivHeadphone = ViewBindings.findChildViewById(rootView, id);
            if (ivHeadphone == null) {
                break missingId;
            }

            id = R.id.ivSettings;
            AppCompatImageView ivSettings = ViewBindings.findChildViewById(rootView, id);
            if (ivSettings == null) {
                break missingId;
            }

            // rlView is not looked up: findChildViewById searches only below the given root, so
            // the root is reused by a cast, and id keeps its previous value, R.id.ivSettings,
            // until the next assignment.
            RelativeLayout rlView = (RelativeLayout) rootView;

            id = R.id.rvMicrophone;
            RecyclerView rvMicrophone = ViewBindings.findChildViewById(rootView, id);
            if (rvMicrophone == null) {
                break missingId;
            }

            id = R.id.sbVolume;
            AppCompatSeekBar sbVolume = ViewBindings.findChildViewById(rootView, id);
            if (sbVolume == null) {
                break missingId;
            }

            id = R.id.tvFilterNoise;
            AppCompatTextView tvFilterNoise = ViewBindings.findChildViewById(rootView, id);
            if (tvFilterNoise == null) {
                break missingId;
            }

            id = R.id.tvHeadphoneName;
            AppCompatTextView tvHeadphoneName = ViewBindings.findChildViewById(rootView, id);
            if (tvHeadphoneName == null) {
                break missingId;
            }

            id = R.id.tvHeadphoneStatus;
            AppCompatTextView tvHeadphoneStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvHeadphoneStatus == null) {
                break missingId;
            }

            id = R.id.tvMicrophoneSpinner;
            AppCompatTextView tvMicrophoneSpinner = ViewBindings.findChildViewById(rootView, id);
            if (tvMicrophoneSpinner == null) {
                break missingId;
            }

            id = R.id.tvVolume;
            AppCompatTextView tvVolume = ViewBindings.findChildViewById(rootView, id);
            if (tvVolume == null) {
                break missingId;
            }

            // The root is cast a second time for rootView; a root that is not a RelativeLayout
            // would already have failed at the rlView cast.
            return new ActivtyHeadphoneSettingBinding((RelativeLayout) rootView, includeLayout, ivDropDown, ivFilterNoise, ivHeadphone, ivSettings, rlView, rvMicrophone, sbVolume, tvFilterNoise, tvHeadphoneName, tvHeadphoneStatus, tvMicrophoneSpinner, tvVolume);
        }
        // getResourceName turns the stored id into its package:type/entry name for the message,
        // which is raised as NullPointerException so callers see which required view the layout
        // lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
