package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds the included empty view only; there is no inflate. rootView and llEmptyViewMain are the
 * same LinearLayout, whose text and image EmptyRecyclerView fills.
 */
public final class LayoutEmptyViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout llEmptyViewMain;

    private LayoutEmptyViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llEmptyViewMain) {
        this.rootView = rootView;
        this.llEmptyViewMain = llEmptyViewMain;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutEmptyViewBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        LinearLayout llEmptyViewMain = (LinearLayout) rootView;

        return new LayoutEmptyViewBinding((LinearLayout) rootView, llEmptyViewMain);
    }
}
