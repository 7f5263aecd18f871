/*
 * Every row's click and a cancel call the listener directly, so setListener has to come before the
 * sheet is shown. The agree button closes the sheet first and then reports the box's state.
 */
package dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.peldavio.someday.R;

// The terms sheet of email sign-up: links to the terms, the privacy and the religious policy, a
// marketing consent box and the agree button. Cancelling it reports onDismissed.
public class ModalBottomSheet extends BottomSheetDialogFragment {
    public interface SheetListener {
        void onUseRuleClicked();

        void onPrivacyPolicyClicked();

        void onReligiousPolicyClicked();

        void onMarketingConsentChanged(boolean isChecked);

        void onDismissed();
    }

    private SheetListener listener;

    public void setListener(SheetListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_modal_bottom_sheet, container, false);
        // The box is read only when agree is pressed, so the state reported is the one at that
        // moment; toggling it alone tells the listener nothing.
        final CheckBox marketing = view.findViewById(R.id.ui_marketing_consent);
        view.findViewById(R.id.ui_use_rule).setOnClickListener(v -> listener.onUseRuleClicked());
        view.findViewById(R.id.ui_privacy_policy).setOnClickListener(v -> listener.onPrivacyPolicyClicked());
        view.findViewById(R.id.ui_religious_policy).setOnClickListener(v -> listener.onReligiousPolicyClicked());
        // Closing with dismiss does not go through onCancel, so agreeing never reports
        // onDismissed.
        view.findViewById(R.id.ui_agree).setOnClickListener(v -> {
            dismiss();
            listener.onMarketingConsentChanged(marketing.isChecked());
        });
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onDismissed();
    }
}
