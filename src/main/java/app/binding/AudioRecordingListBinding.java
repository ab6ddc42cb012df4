/*
 * Binds the activity_audio_recording_list layout. bind finds the included toolbar and builds its
 * ToolbarBinding, takes five icon and title views straight from that binding, then finds the list
 * and the included empty layout and binds the latter too. Only three ids are checked here
 * (toolbar, recordingListView, emptyLayout); the rest come from the nested bindings, whose own
 * checks run inside their bind calls.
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
import com.evmerel.safehearing.customeview.EmptyRecyclerView;

import com.evmerel.safehearing.R;

/**
 * Binding for the recordings list. The toolbar icons are taken from the included toolbar: back is its ivSettings, delete its ivRateHome, share its ivInApp.
 */
public final class AudioRecordingListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final AppCompatImageView settingsIcon;

    @NonNull
    public final AppCompatImageView deleteIcon;

    @NonNull
    public final AppCompatImageView shareIcon;

    @NonNull
    public final AppCompatImageView selectAllIcon;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final EmptyRecyclerView recordingListView;

    @NonNull
    public final LayoutEmptyViewBinding emptyLayout;

    /**
     * The icon and title arguments are the same view objects the toolbar binding holds, so a
     * change made through either field shows in both.
     */
    private AudioRecordingListBinding(@NonNull LinearLayout rootView, @NonNull ToolbarBinding toolbar, @NonNull AppCompatImageView settingsIcon, @NonNull AppCompatImageView deleteIcon, @NonNull AppCompatImageView shareIcon, @NonNull AppCompatImageView selectAllIcon, @NonNull AppCompatTextView titleText, @NonNull EmptyRecyclerView recordingListView, @NonNull LayoutEmptyViewBinding emptyLayout) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.settingsIcon = settingsIcon;
        this.deleteIcon = deleteIcon;
        this.shareIcon = shareIcon;
        this.selectAllIcon = selectAllIcon;
        this.titleText = titleText;
        this.recordingListView = recordingListView;
        this.emptyLayout = emptyLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AudioRecordingListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AudioRecordingListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the returned view is the layout's own root; a caller passing
        // attachToParent true must also pass a parent.
        View root = inflater.inflate(R.layout.activity_audio_recording_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AudioRecordingListBinding bind(@NonNull View rootView) {
        int id;
        // Each id is stored before its lookup, so after a break it names the first view that was
        // absent, and the message's resource name comes from it.
        missingId: {
            id = R.id.toolbar;
            View toolbarView = ViewBindings.findChildViewById(rootView, id);
            if (toolbarView == null) {
                break missingId;
            }
            // This runs before the list and empty-layout checks, so anything ToolbarBinding.bind
            // throws for an incomplete toolbar surfaces before the later ids are looked at.
            ToolbarBinding toolbar = ToolbarBinding.bind(toolbarView);

            // No id lookups from here to the list: these read fields of the toolbar binding, so id
            // still holds R.id.toolbar until the next assignment.
            AppCompatImageView settingsIcon = toolbar.ivSettings;

            AppCompatImageView deleteIcon = toolbar.ivRateHome;

            AppCompatImageView shareIcon = toolbar.ivInApp;

            AppCompatImageView selectAllIcon = toolbar.ivSelectAll;

            AppCompatTextView titleText = toolbar.tvToolbarTitle;

            id = R.id.recordingListView;
            EmptyRecyclerView recordingListView = ViewBindings.findChildViewById(rootView, id);
            if (recordingListView == null) {
                break missingId;
            }

            id = R.id.emptyLayout;
            View emptyLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (emptyLayoutView == null) {
                break missingId;
            }
            // LayoutEmptyViewBinding.bind casts the found view to LinearLayout, so the included
            // empty layout must have that type at its root.
            LayoutEmptyViewBinding emptyLayout = LayoutEmptyViewBinding.bind(emptyLayoutView);

            return new AudioRecordingListBinding((LinearLayout) rootView, toolbar, settingsIcon, deleteIcon, shareIcon, selectAllIcon, titleText, recordingListView, emptyLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
