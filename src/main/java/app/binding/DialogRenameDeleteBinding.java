/*
 * Binds the rename/delete dialog layout, whose root is a CardView, to typed fields for its two
 * buttons, its edit text and its two text views. Callers either use one of the inflate overloads,
 * which both end in bind, or pass an already inflated view straight to bind. bind looks up each
 * child by id in a fixed order. It throws a NullPointerException naming the first id it cannot
 * find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evmerel.safehearing.R;

public final class DialogRenameDeleteBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final AppCompatButton cancelButton;

    @NonNull
    public final AppCompatButton saveButton;

    @NonNull
    public final AppCompatEditText renameEditText;

    @NonNull
    public final AppCompatTextView deleteDescriptionText;

    @NonNull
    public final AppCompatTextView titleText;

    private DialogRenameDeleteBinding(@NonNull CardView rootView, @NonNull AppCompatButton btnCancel,
            @NonNull AppCompatButton btnSave, @NonNull AppCompatEditText edtRename,
            @NonNull AppCompatTextView tvDeleteDescription, @NonNull AppCompatTextView tvTitle) {
        this.rootView = rootView;
        this.cancelButton = btnCancel;
        this.saveButton = btnSave;
        this.renameEditText = edtRename;
        this.deleteDescriptionText = tvDeleteDescription;
        this.titleText = tvTitle;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogRenameDeleteBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogRenameDeleteBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the returned view is the dialog root rather than the parent.
        // The parent only supplies layout params, and addView below does any attaching. When
        // attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.dialog_rename_delete, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogRenameDeleteBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its id before searching, so a break leaves id holding the lookup that
        // failed. For example, if btnCancel is found but btnSave is not, the message names the
        // btnSave id and the remaining three views are never searched.
        missingId: {
            id = R.id.btnCancel;
            AppCompatButton btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnSave;
            AppCompatButton btnSave = ViewBindings.findChildViewById(rootView, id);
            if (btnSave == null) {
                break missingId;
            }

            id = R.id.edtRename;
            AppCompatEditText edtRename = ViewBindings.findChildViewById(rootView, id);
            if (edtRename == null) {
                break missingId;
            }

            id = R.id.tvDeleteDescription;
            AppCompatTextView tvDeleteDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvDeleteDescription == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // Reached only when all five children were found; the cast throws ClassCastException
            // if the root is not a CardView.
            return new DialogRenameDeleteBinding((CardView) rootView, btnCancel, btnSave, edtRename,
                    tvDeleteDescription, tvTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
