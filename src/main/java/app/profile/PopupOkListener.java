package app.profile;

import android.content.DialogInterface;

import com.peldavio.someday.activity.MainActivity;

/**
 * OK on the like-limit dialog opens page 5. Nothing happens if getActivity() returns null.
 */
final class PopupOkListener implements DialogInterface.OnClickListener {
    final PopupCallback callback;

    PopupOkListener(PopupCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick( DialogInterface dialog, int which) {
        MainActivity main = (MainActivity) this.callback.fragment.getActivity();
        if (main != null) {
            main.openPage(5, null);
        }
    }
}
