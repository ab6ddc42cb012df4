/*
 * Binds the headphone screen, which has a RelativeLayout root, to typed fields for its images, its
 * button, its text views, and two nested bindings for the banner container and the toolbar. bind
 * finds each child by id in declaration order and builds AdsContainerBinding and ToolbarBinding
 * from the views found under rlAds and tbMain. It throws a NullPointerException naming the first
 * missing id. Several fields are named differently from their layout ids: tvAppTitle,
 * tvConnectHeadphone and tvStatusMessage hold the views with ids tvHeaderSafeHeadphone,
 * tvHeadphoneConnectMsg and tvRecordingStartStopView. The class offers only bind, so the layout
 * has to be inflated elsewhere.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evmerel.safehearing.R;

public final class HeadphoneBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AppCompatImageView appCompatImageView;

    @NonNull
    public final AppCompatButton btnRecordingPlayStop;

    @NonNull
    public final AppCompatImageView ivHeadphoneServiceEnableDisable;

    @NonNull
    public final AppCompatImageView ivHeadphoneSetting;

    @NonNull
    public final AppCompatImageView ivRecordList;

    /**
     * Nested binding over the view with id rlAds; its flBanner and its root are that same
     * RelativeLayout.
     */
    @NonNull
    public final AdsContainerBinding layoutBanner;

    /**
     * Nested binding over the view with id tbMain, whose own children are looked up again inside
     * ToolbarBinding.bind.
     */
    @NonNull
    public final ToolbarBinding layoutToolbar;

    @NonNull
    public final AppCompatTextView tvAppTitle;

    @NonNull
    public final AppCompatTextView tvConnectHeadphone;

    @NonNull
    public final AppCompatTextView tvHeadphoneEnableDisable;

    @NonNull
    public final AppCompatTextView tvHeadphoneSetting;

    @NonNull
    public final AppCompatTextView tvRecordListShow;

    @NonNull
    public final AppCompatTextView tvStatusMessage;

    /**
     * Private, so instances come only from bind, which has already checked every argument against
     * null.
     */
    private HeadphoneBinding(@NonNull RelativeLayout rootView,
            @NonNull AppCompatImageView appCompatImageView,
            @NonNull AppCompatButton btnRecordingPlayStop,
            @NonNull AppCompatImageView ivHeadphoneServiceEnableDisable,
            @NonNull AppCompatImageView ivHeadphoneSetting,
            @NonNull AppCompatImageView ivRecordList, @NonNull AdsContainerBinding rlAds,
            @NonNull ToolbarBinding tbMain, @NonNull AppCompatTextView tvHeaderSafeHeadphone,
            @NonNull AppCompatTextView tvHeadphoneConnectMsg,
            @NonNull AppCompatTextView tvHeadphoneEnableDisable,
            @NonNull AppCompatTextView tvHeadphoneSetting,
            @NonNull AppCompatTextView tvRecordListShow,
            @NonNull AppCompatTextView tvRecordingStartStopView) {
        this.rootView = rootView;
        this.appCompatImageView = appCompatImageView;
        this.btnRecordingPlayStop = btnRecordingPlayStop;
        this.ivHeadphoneServiceEnableDisable = ivHeadphoneServiceEnableDisable;
        this.ivHeadphoneSetting = ivHeadphoneSetting;
        this.ivRecordList = ivRecordList;
        this.layoutBanner = rlAds;
        this.layoutToolbar = tbMain;
        this.tvAppTitle = tvHeaderSafeHeadphone;
        this.tvConnectHeadphone = tvHeadphoneConnectMsg;
        this.tvHeadphoneEnableDisable = tvHeadphoneEnableDisable;
        this.tvHeadphoneSetting = tvHeadphoneSetting;
        this.tvRecordListShow = tvRecordListShow;
        this.tvStatusMessage = tvRecordingStartStopView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HeadphoneBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block sends each failed lookup straight to the error path below, with id
        // still set to the missing view, so the later lookups are skipped.
        missingId: {
            id = R.id.appCompatImageView;
            // ViewBindings.findChildViewById searches rootView's child views and their subtrees,
            // never rootView itself, and returns null when nothing matches.
            AppCompatImageView appCompatImageView = ViewBindings.findChildViewById(rootView, id);
            if (appCompatImageView == null) {
                break missingId;
            }

            id = R.id.btnRecordingPlayStop;
            AppCompatButton btnRecordingPlayStop = ViewBindings.findChildViewById(rootView, id);
            if (btnRecordingPlayStop == null) {
                break missingId;
            }

            id = R.id.ivHeadphoneServiceEnableDisable;
            AppCompatImageView ivHeadphoneServiceEnableDisable = ViewBindings.findChildViewById(rootView, id);
            if (ivHeadphoneServiceEnableDisable == null) {
                break missingId;
            }

            id = R.id.ivHeadphoneSetting;
            AppCompatImageView ivHeadphoneSetting = ViewBindings.findChildViewById(rootView, id);
            if (ivHeadphoneSetting == null) {
                break missingId;
            }

            id = R.id.ivRecordList;
            AppCompatImageView ivRecordList = ViewBindings.findChildViewById(rootView, id);
            if (ivRecordList == null) {
                break missingId;
            }

            id = R.id.rlAds;
            View rlAds = ViewBindings.findChildViewById(rootView, id);
            if (rlAds == null) {
                break missingId;
            }
            // A nested bind can fail on its own terms: an rlAds view that is not a RelativeLayout
            // gives a ClassCastException rather than the missing-id message.
            AdsContainerBinding binding_rlAds = AdsContainerBinding.bind(rlAds);

            // This id comes from com.module.R rather than the app R class, so the toolbar is
            // matched by that package's id value.
            id = com.module.R.id.tbMain;
            View tbMain = ViewBindings.findChildViewById(rootView, id);
            if (tbMain == null) {
                break missingId;
            }
            // ToolbarBinding.bind checks the toolbar's own children first; if one is missing, its
            // exception names that child and the remaining headphone views are not checked.
            ToolbarBinding binding_tbMain = ToolbarBinding.bind(tbMain);

            id = R.id.tvHeaderSafeHeadphone;
            AppCompatTextView tvHeaderSafeHeadphone = ViewBindings.findChildViewById(rootView, id);
            if (tvHeaderSafeHeadphone == null) {
                break missingId;
            }

            id = R.id.tvHeadphoneConnectMsg;
            AppCompatTextView tvHeadphoneConnectMsg = ViewBindings.findChildViewById(rootView, id);
            if (tvHeadphoneConnectMsg == null) {
                break missingId;
            }

            id = R.id.tvHeadphoneEnableDisable;
            AppCompatTextView tvHeadphoneEnableDisable = ViewBindings.findChildViewById(rootView, id);
            if (tvHeadphoneEnableDisable == null) {
                break missingId;
            }

            id = R.id.tvHeadphoneSetting;
            AppCompatTextView tvHeadphoneSetting = ViewBindings.findChildViewById(rootView, id);
            if (tvHeadphoneSetting == null) {
                break missingId;
            }

            id = R.id.tvRecordListShow;
            AppCompatTextView tvRecordListShow = ViewBindings.findChildViewById(rootView, id);
            if (tvRecordListShow == null) {
                break missingId;
            }

            id = R.id.tvRecordingStartStopView;
            AppCompatTextView tvRecordingStartStopView = ViewBindings.findChildViewById(rootView, id);
            if (tvRecordingStartStopView == null) {
                break missingId;
            }

            // Reached only when all thirteen lookups succeed; the root cast throws
            // ClassCastException if the layout root is not a RelativeLayout.
            return new HeadphoneBinding((RelativeLayout) rootView, appCompatImageView,
                    btnRecordingPlayStop, ivHeadphoneServiceEnableDisable, ivHeadphoneSetting,
                    ivRecordList, binding_rlAds, binding_tbMain, tvHeaderSafeHeadphone,
                    tvHeadphoneConnectMsg, tvHeadphoneEnableDisable, tvHeadphoneSetting,
                    tvRecordListShow, tvRecordingStartStopView);
        }
        // getResourceName turns the numeric id into its full resource name; for example, a missing
        // tvRecordListShow gives a message ending in "id/tvRecordListShow".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
