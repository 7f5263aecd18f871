/*
 * Starts a mail app through an ACTION_SENDTO mailto intent addressed to the support address from
 * the string resources, with the subject and body as extras. sendInquiry, showInquiry and
 * showDialog all forward to sendMail unchanged. INSTANCE, instance and Companion refer to one
 * shared object.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/** Opens the mail app addressed to the support mailbox, with an inquiry's subject and body filled in. */
public class AlertHelper {
    public static final AlertHelper INSTANCE = new AlertHelper();
    public static final AlertHelper instance = INSTANCE;
    public static final AlertHelper Companion = INSTANCE;

    public void sendMail(Context context, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(com.peldavio.someday.R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so application or service contexts get the flag.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "메일 앱이 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    public void sendInquiry(Context context, String subject, String body) {
        sendMail(context, subject, body);
    }

    public void showInquiry(Context context, String subject, String body) {
        sendMail(context, subject, body);
    }

    public void showDialog(Context context, String subject, String body) {
        sendMail(context, subject, body);
    }
}
