// Stand-in for material-dialogs 0.9.x: the dialog's three buttons.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
