package app.databinding;

import android.view.View;

// Base of the hand-written view bindings: a root view and lookups of the views under it.
public abstract class BindingBase {
    private final View root;

    BindingBase(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    <T extends View> T v(int id) {
        return root.findViewById(id);
    }
}
