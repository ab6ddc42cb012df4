/*
 * Binds one audio-record list item, which has a CardView root, to typed fields for its main
 * ConstraintLayout, six icons, a progress bar, two text views and two plain views. inflate creates
 * the item without attaching it unless asked and hands the root to bind. bind finds each of the
 * twelve children by id in order and throws a NullPointerException naming the first one missing.
 * Fields are named differently from their ids; for example, timeText holds tvItemTime and
 * longPressSelectionView holds viewLongPressSelection.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evmerel.safehearing.R;

public final class ItemAudioRecordBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    /**
     * Holds the view with id clMainView, which is looked up as a child of the card and is not the
     * root.
     */
    @NonNull
    public final ConstraintLayout mainLayout;

    @NonNull
    public final AppCompatImageView closeIcon;

    @NonNull
    public final AppCompatImageView deleteIcon;

    @NonNull
    public final AppCompatImageView moreIcon;

    @NonNull
    public final AppCompatImageView playPauseIcon;

    @NonNull
    public final AppCompatImageView renameIcon;

    @NonNull
    public final AppCompatImageView shareIcon;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final AppCompatTextView timeText;

    @NonNull
    public final AppCompatTextView titleText;

    /**
     * Typed only as View, so the views with ids viewLongPressSelection and viewMoreOption can be
     * of any widget class.
     */
    @NonNull
    public final View longPressSelectionView;

    @NonNull
    public final View moreOptionView;

    /**
     * Private constructor; bind is the only path here that creates instances.
     */
    private ItemAudioRecordBinding(@NonNull CardView rootView,
            @NonNull ConstraintLayout clMainView, @NonNull AppCompatImageView ivClose,
            @NonNull AppCompatImageView ivDelete, @NonNull AppCompatImageView ivMore,
            @NonNull AppCompatImageView ivPlayPause, @NonNull AppCompatImageView ivRename,
            @NonNull AppCompatImageView ivShare, @NonNull ProgressBar progressBar,
            @NonNull AppCompatTextView tvItemTime, @NonNull AppCompatTextView tvItemTitle,
            @NonNull View viewLongPressSelection, @NonNull View viewMoreOption) {
        this.rootView = rootView;
        this.mainLayout = clMainView;
        this.closeIcon = ivClose;
        this.deleteIcon = ivDelete;
        this.moreIcon = ivMore;
        this.playPauseIcon = ivPlayPause;
        this.renameIcon = ivRename;
        this.shareIcon = ivShare;
        this.progressBar = progressBar;
        this.timeText = tvItemTime;
        this.titleText = tvItemTitle;
        this.longPressSelectionView = viewLongPressSelection;
        this.moreOptionView = viewMoreOption;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    /**
     * Only this three-argument inflate exists, so callers always pass a parent, which may be null,
     * and an attach flag.
     */
    @NonNull
    public static ItemAudioRecordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so root is the item view itself and the parent contributes layout
        // params only. When attachToParent is true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.item_audiio_record, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAudioRecordBinding bind(@NonNull View rootView) {
        int id;
        // Each step records its id before the lookup, so breaking out leaves id on the first view
        // not found. For example, if ivClose exists but ivDelete does not, the thrown message
        // names ivDelete and nothing after it is searched.
        missingId: {
            id = R.id.clMainView;
            ConstraintLayout clMainView = ViewBindings.findChildViewById(rootView, id);
            if (clMainView == null) {
                break missingId;
            }

            id = R.id.ivClose;
            AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.ivDelete;
            AppCompatImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
            if (ivDelete == null) {
                break missingId;
            }

            id = R.id.ivMore;
            AppCompatImageView ivMore = ViewBindings.findChildViewById(rootView, id);
            if (ivMore == null) {
                break missingId;
            }

            id = R.id.ivPlayPause;
            AppCompatImageView ivPlayPause = ViewBindings.findChildViewById(rootView, id);
            if (ivPlayPause == null) {
                break missingId;
            }

            id = R.id.ivRename;
            AppCompatImageView ivRename = ViewBindings.findChildViewById(rootView, id);
            if (ivRename == null) {
                break missingId;
            }

            id = R.id.ivShare;
            AppCompatImageView ivShare = ViewBindings.findChildViewById(rootView, id);
            if (ivShare == null) {
                break missingId;
            }

            id = R.id.progressBar;
            // As with every lookup, a view of another class under this id throws
            // ClassCastException at this assignment rather than the missing-id error.
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.tvItemTime;
            AppCompatTextView tvItemTime = ViewBindings.findChildViewById(rootView, id);
            if (tvItemTime == null) {
                break missingId;
            }

            id = R.id.tvItemTitle;
            AppCompatTextView tvItemTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvItemTitle == null) {
                break missingId;
            }

            id = R.id.viewLongPressSelection;
            View viewLongPressSelection = ViewBindings.findChildViewById(rootView, id);
            if (viewLongPressSelection == null) {
                break missingId;
            }

            id = R.id.viewMoreOption;
            View viewMoreOption = ViewBindings.findChildViewById(rootView, id);
            if (viewMoreOption == null) {
                break missingId;
            }

            // Reached only when all twelve lookups returned non-null; casting the root throws
            // ClassCastException if it is not a CardView.
            return new ItemAudioRecordBinding((CardView) rootView, clMainView, ivClose, ivDelete,
                    ivMore, ivPlayPause, ivRename, ivShare, progressBar, tvItemTime, tvItemTitle,
                    viewLongPressSelection, viewMoreOption);
        }
        // The name comes from the root's Resources, so the message shows the full resource name of
        // the missing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
