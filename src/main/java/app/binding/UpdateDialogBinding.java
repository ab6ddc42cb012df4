/*
 * Binds the dialog_update layout's two buttons. inflate builds the tree unattached and passes its
 * root to bind, which finds btnCancel and then btnUpdate and stores both with the LinearLayout
 * root; a caller may also bind a tree it inflated itself.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evmerel.safehearing.R;

/**
 * Binding for the check-update dialog.
 */
public final class UpdateDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatButton cancelButton;

    @NonNull
    public final AppCompatButton updateButton;

    private UpdateDialogBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton cancelButton, @NonNull AppCompatButton updateButton) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.updateButton = updateButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UpdateDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UpdateDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Unattached inflation returns the root view itself; a true attachToParent then relies on
        // a non-null parent for addView.
        View root = inflater.inflate(R.layout.dialog_update, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UpdateDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups run in this order and stop at the first absence: with both buttons missing,
            // id still holds btnCancel and only that name reaches the message.
            id = R.id.btnCancel;
            AppCompatButton cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.btnUpdate;
            AppCompatButton updateButton = ViewBindings.findChildViewById(rootView, id);
            if (updateButton == null) {
                break missingId;
            }

            return new UpdateDialogBinding((LinearLayout) rootView, cancelButton, updateButton);
        }
        // getResourceName yields the full package:type/entry name, and the failure is raised as
        // NullPointerException with that name appended.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
