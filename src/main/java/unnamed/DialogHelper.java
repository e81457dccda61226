package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.alnolix.pos.AbsMPOSActivity;
import com.alnolix.pos.R;

/**
 * Builds and shows the dialogs of the screens. Every method shows the dialog it builds and
 * returns it, so the caller can dismiss it or change its message later. A resource id of 0
 * leaves that part (message, icon, button) out.
 */
public class DialogHelper {

    /**
     * Indeterminate wait dialog. cancelListener is called when a cancelable dialog is cancelled
     * with back.
     */
    public static ProgressDialog showProgress(Context context, int title, int message, int icon,
                                              boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        if (title != 0)
            dialog.setTitle(title);
        if (message != 0)
            dialog.setMessage(context.getString(message));
        if (icon != 0)
            dialog.setIcon(icon);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /**
     * Message with a single button that only closes it.
     */
    public static AlertDialog showAlert(Context context, int title, int message, int button) {
        return build(context, title, context.getString(message), null, button, null, 0, null, true, null);
    }

    /**
     * Same as showAlert, with a message already composed by the caller.
     */
    public static AlertDialog showResult(Context context, int title, String message, int button) {
        return build(context, title, message, null, button, null, 0, null, true, null);
    }

    /**
     * Shows a view built by the caller, with a single closing button.
     */
    public static AlertDialog showView(Context context, View view, int title, int button) {
        return build(context, title, null, view, button, null, 0, null, true, null);
    }

    /**
     * Message with a positive and an optional negative button (0 for none), each with its own
     * listener; the dialog closes after either listener.
     */
    public static AlertDialog showMessage(Context context, int title, int message,
                                          int positiveButton, DialogInterface.OnClickListener positiveListener,
                                          int negativeButton, DialogInterface.OnClickListener negativeListener,
                                          boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return build(context, title, context.getString(message), null, positiveButton, positiveListener,
                negativeButton, negativeListener, cancelable, cancelListener);
    }

    /**
     * As the nine-argument showMessage, with the negative button given before the positive one.
     */
    public static AlertDialog showDialog(Context context, int title, int message,
                                         int negativeButton, DialogInterface.OnClickListener negativeListener,
                                         int positiveButton, DialogInterface.OnClickListener positiveListener,
                                         boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return showMessage(context, title, message, positiveButton, positiveListener,
                negativeButton, negativeListener, cancelable, cancelListener);
    }

    /**
     * The terminal is not connected (result code 9).
     */
    public static AlertDialog showNotice(Activity activity) {
        return showAlert(activity, R.string.termutils_err_dialog_title, R.string.termutils_not_connected_msg, R.string.ok_string);
    }

    /**
     * Connection to the terminal failed: "retry" connects again to the paired terminal, the other
     * button only closes the dialog.
     */
    public static AlertDialog createConnectionDialog(final AbsMPOSActivity activity) {
        return build(activity, R.string.termutils_err_dialog_title, activity.getString(R.string.termutils_not_connected_msg), null,
                R.string.attivazione_alert_dialog_riprova, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity.terminal != null)
                            activity.connectBluetooth();
                    }
                }, R.string.chiudi, null, false, null);
    }

    /**
     * The terminal service failed or the connection was lost; listener runs when it is closed.
     */
    public static AlertDialog showErrorDialog(Context context, DialogInterface.OnClickListener listener) {
        return build(context, R.string.termutils_err_dialog_title, context.getString(R.string.termutils_not_connected_msg), null,
                R.string.chiudi, listener, 0, null, false, null);
    }

    private static AlertDialog build(Context context, int title, CharSequence message, View view,
                                     int positiveButton, DialogInterface.OnClickListener positiveListener,
                                     int negativeButton, DialogInterface.OnClickListener negativeListener,
                                     boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != 0)
            builder.setTitle(title);
        if (message != null)
            builder.setMessage(message);
        if (view != null)
            builder.setView(view);
        if (positiveButton != 0)
            builder.setPositiveButton(positiveButton, positiveListener);
        if (negativeButton != 0)
            builder.setNegativeButton(negativeButton, negativeListener);
        builder.setCancelable(cancelable);
        builder.setOnCancelListener(cancelListener);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
