package sh.whisper.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's alert dialogs: a title (or none), a message and one or two buttons. Each method builds
 * the dialog; the caller shows it. A button without its own listener just closes the dialog.
 */
public class DialogUtils {

    private static AlertDialog.Builder builder(Context context, String title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }
        return builder;
    }

    /** One button that closes the dialog. */
    public static AlertDialog createAlertDialog(Context context, String title, CharSequence message, String buttonText) {
        return builder(context, title, message).setPositiveButton(buttonText, null).create();
    }

    public static AlertDialog createDialog(Context context, String title, CharSequence message, String buttonText) {
        return createAlertDialog(context, title, message, buttonText);
    }

    public static AlertDialog createDialog(Context context, String title, CharSequence message, String buttonText,
                                           DialogInterface.OnClickListener onClick) {
        return builder(context, title, message).setPositiveButton(buttonText, onClick).create();
    }

    public static AlertDialog createDialog(Context context, String title, CharSequence message, String positiveText,
                                           String negativeText, DialogInterface.OnClickListener onPositive,
                                           DialogInterface.OnClickListener onNegative) {
        return builder(context, title, message)
                .setPositiveButton(positiveText, onPositive)
                .setNegativeButton(negativeText, onNegative)
                .create();
    }

    /** One button with its action; used to report a result. */
    public static AlertDialog createMessageDialog(Context context, String title, CharSequence message, String buttonText,
                                                  DialogInterface.OnClickListener onClick) {
        return createDialog(context, title, message, buttonText, onClick);
    }

    /** One button; leaving the dialog in any other way calls onCancel. */
    public static AlertDialog createInfoDialog(Context context, String title, CharSequence message, String buttonText,
                                               DialogInterface.OnClickListener onClick,
                                               DialogInterface.OnCancelListener onCancel) {
        return builder(context, title, message)
                .setPositiveButton(buttonText, onClick)
                .setOnCancelListener(onCancel)
                .create();
    }

    /** OK and Cancel. */
    public static AlertDialog createConfirmDialog(Context context, String title, CharSequence message,
                                                  DialogInterface.OnClickListener onConfirm) {
        return createConfirmDialog(context, title, message, onConfirm, null);
    }

    public static AlertDialog createConfirmDialog(Context context, String title, CharSequence message,
                                                  DialogInterface.OnClickListener onConfirm,
                                                  DialogInterface.OnClickListener onCancel) {
        return createDialog(context, title, message, context.getString(android.R.string.ok),
                context.getString(android.R.string.cancel), onConfirm, onCancel);
    }

    public static AlertDialog createConfirmDialog(Context context, String title, CharSequence message, String confirmText,
                                                  DialogInterface.OnClickListener onConfirm) {
        return createDialog(context, title, message, confirmText, context.getString(android.R.string.cancel),
                onConfirm, null);
    }

    /** The confirm button and Cancel; Cancel, back and outside taps call onCancel. */
    public static AlertDialog createConfirmDialog(Context context, String title, CharSequence message, String confirmText,
                                                  DialogInterface.OnClickListener onConfirm,
                                                  DialogInterface.OnCancelListener onCancel) {
        return builder(context, title, message)
                .setPositiveButton(confirmText, onConfirm)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(onCancel)
                .create();
    }

    public static AlertDialog createConfirmDialog(Context context, String title, CharSequence message, String confirmText,
                                                  String cancelText, DialogInterface.OnClickListener onConfirm) {
        return createDialog(context, title, message, confirmText, cancelText, onConfirm, null);
    }

    public static AlertDialog createConfirmDialog(Context context, String title, CharSequence message, String confirmText,
                                                  String cancelText, DialogInterface.OnClickListener onConfirm,
                                                  DialogInterface.OnClickListener onCancel) {
        return createDialog(context, title, message, confirmText, cancelText, onConfirm, onCancel);
    }
}
