package app.callback;

import android.content.DialogInterface;

// Called by DialogHelper when its dialog closes with a chosen result (a list or an index).
public interface DialogCallback {
    void onResult(DialogInterface dialog, int which, Object result);
}
