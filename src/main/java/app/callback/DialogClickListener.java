package app.callback;

import android.content.DialogInterface;

// Called by DialogHelper when a button of its dialog is pressed (which = button number).
public interface DialogClickListener {
    void onClick(DialogInterface dialog, int which);
}
