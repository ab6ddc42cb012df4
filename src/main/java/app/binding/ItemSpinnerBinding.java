/*
 * Binds a spinner item layout that consists of a single AppCompatTextView, exposing it both as the
 * root and as textView.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.evmerel.safehearing.R;

public final class ItemSpinnerBinding implements ViewBinding {
    @NonNull
    private final AppCompatTextView rootView;

    /**
     * Same object as rootView, because bind passes the root for both arguments.
     */
    @NonNull
    public final AppCompatTextView textView;

    private ItemSpinnerBinding(@NonNull AppCompatTextView rootView,
            @NonNull AppCompatTextView textView) {
        this.rootView = rootView;
        this.textView = textView;
    }

    @Override
    @NonNull
    public AppCompatTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSpinnerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the returned view is the text view itself. addView attaches it
        // only when asked, and that needs a non-null parent.
        View root = inflater.inflate(R.layout.item_spinner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSpinnerBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // There are no children to look up; a root of any other class throws ClassCastException
        // here.
        AppCompatTextView textView = (AppCompatTextView) rootView;

        return new ItemSpinnerBinding((AppCompatTextView) rootView, textView);
    }
}
