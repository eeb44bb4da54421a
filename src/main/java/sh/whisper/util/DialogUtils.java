/*
 * Builds AlertDialogs for the whole app from one shared builder that sets the message and an
 * optional title. The many overloads differ only in which buttons they add and which listeners
 * they pass. Most of them delegate to the two-button createDialog, and they fill in the platform's
 * OK, Cancel, Yes and No strings when the caller gives no text. The list dialog and the
 * radio-choice dialog add their own content. None of them calls show().
 */
package sh.whisper.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's alert dialogs: a title (or none), a message and one or two buttons. Each method builds
 * the dialog; the caller shows it. A button without its own listener just closes the dialog.
 */
public class DialogUtils {

    /**
     * A null title leaves the dialog without a title bar. The message is set even when it is null
     * or empty.
     */
    private static AlertDialog.Builder builder(Context context, String title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }
        return builder;
    }

    /** One button that closes the dialog. */
    public static AlertDialog createAlertDialog(Context context, String title, CharSequence message, String buttonText) {
        // A null listener still gives a working button, because AlertDialog closes the dialog on
        // any button tap.
        return builder(context, title, message).setPositiveButton(buttonText, null).create();
    }

    public static AlertDialog createDialog(Context context, String title, CharSequence message, String buttonText) {
        // The same dialog as createAlertDialog, under the name the other overloads use.
        return createAlertDialog(context, title, message, buttonText);
    }

    public static AlertDialog createDialog(Context context, String title, CharSequence message, String buttonText,
                                           DialogInterface.OnClickListener onClick) {
        // Tapping the button runs onClick and then closes the dialog. onClick may be null.
        return builder(context, title, message).setPositiveButton(buttonText, onClick).create();
    }

    public static AlertDialog createDialog(Context context, String title, CharSequence message, String positiveText,
                                           String negativeText, DialogInterface.OnClickListener onPositive,
                                           DialogInterface.OnClickListener onNegative) {
        // Either button closes the dialog after its listener runs. Back or an outside tap calls
        // neither listener.
        return builder(context, title, message)
                .setPositiveButton(positiveText, onPositive)
                .setNegativeButton(negativeText, onNegative)
                .create();
    }

    /** One button with its action; used to report a result. */
    public static AlertDialog createMessageDialog(Context context, String title, CharSequence message, String buttonText,
                                                  DialogInterface.OnClickListener onClick) {
        // The same as the one-button createDialog.
        return createDialog(context, title, message, buttonText, onClick);
    }

    /** One button; leaving the dialog in any other way calls onCancel. */
    public static AlertDialog createInfoDialog(Context context, String title, CharSequence message, String buttonText,
                                               DialogInterface.OnClickListener onClick,
                                               DialogInterface.OnCancelListener onCancel) {
        // A button tap dismisses the dialog rather than cancelling it, so onCancel hears only of
        // back and outside taps.
        return builder(context, title, message)
                .setPositiveButton(buttonText, onClick)
                .setOnCancelListener(onCancel)
                .create();
    }

    /** OK and Cancel. */
    public static AlertDialog createConfirmDialog(Context context, String title, CharSequence message,
                                                  DialogInterface.OnClickListener onConfirm) {
        // Cancel gets no listener and only closes the dialog.
        return createConfirmDialog(context, title, message, onConfirm, null);
    }

    public static AlertDialog createConfirmDialog(Context context, String title, CharSequence message,
                                                  DialogInterface.OnClickListener onConfirm,
                                                  DialogInterface.OnClickListener onCancel) {
        // The labels come from the platform's strings, so they follow the device language. Back
        // does not call onCancel, only the Cancel button does.
        return createDialog(context, title, message, context.getString(android.R.string.ok),
                context.getString(android.R.string.cancel), onConfirm, onCancel);
    }

    public static AlertDialog createConfirmDialog(Context context, String title, CharSequence message, String confirmText,
                                                  DialogInterface.OnClickListener onConfirm) {
        // Only the confirm label is the caller's. Cancel uses the platform string and just closes.
        return createDialog(context, title, message, confirmText, context.getString(android.R.string.cancel),
                onConfirm, null);
    }

    /** The confirm button and Cancel; Cancel, back and outside taps call onCancel. */
    public static AlertDialog createConfirmDialog(Context context, String title, CharSequence message, String confirmText,
                                                  DialogInterface.OnClickListener onConfirm,
                                                  DialogInterface.OnCancelListener onCancel) {
        // Cancel calls dialog.cancel() instead of only closing. That sends the Cancel button, back
        // and outside taps to the same onCancel.
        return builder(context, title, message)
                .setPositiveButton(confirmText, onConfirm)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(onCancel)
                .create();
    }

    public static AlertDialog createConfirmDialog(Context context, String title, CharSequence message, String confirmText,
                                                  String cancelText, DialogInterface.OnClickListener onConfirm) {
        // The same as createDialog with the confirm and cancel labels, and without a cancel
        // listener.
        return createDialog(context, title, message, confirmText, cancelText, onConfirm, null);
    }

    public static AlertDialog createConfirmDialog(Context context, String title, CharSequence message, String confirmText,
                                                  String cancelText, DialogInterface.OnClickListener onConfirm,
                                                  DialogInterface.OnClickListener onCancel) {
        // The same as the two-button createDialog, with its arguments in the same order.
        return createDialog(context, title, message, confirmText, cancelText, onConfirm, onCancel);
    }

    // The older screens call the same dialogs by these names.

    public static AlertDialog buildAlertWithOK(Context context, String title, CharSequence message, String okText) {
        // The same as createAlertDialog.
        return createAlertDialog(context, title, message, okText);
    }

    public static AlertDialog buildAlertWithOK(Context context, String title, CharSequence message, String okText,
                                               DialogInterface.OnClickListener onOk) {
        // The same as the one-button createDialog.
        return createDialog(context, title, message, okText, onOk);
    }

    /** Yes and No. */
    public static AlertDialog createYesNoDialog(Context context, String title, CharSequence message,
                                                DialogInterface.OnClickListener onYes,
                                                DialogInterface.OnClickListener onNo) {
        // The labels are the platform's own yes and no strings, so they follow the device
        // language.
        return createDialog(context, title, message, context.getString(android.R.string.yes),
                context.getString(android.R.string.no), onYes, onNo);
    }

    /** A list of items and no buttons; onItem gets the index of the tapped item. */
    public static AlertDialog createItemsOnlyDialog(Context context, String title, CharSequence[] items,
                                                    DialogInterface.OnClickListener onItem) {
        // This is built without the shared builder, so it has no message, only the title and the
        // list. AlertDialog closes it once onItem has run.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(items, onItem);
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.create();
    }

    /**
     * A message above one radio button per label, with two buttons. The radio button ids are the
     * label indexes, so onChoice gets the index of the chosen label; checkedIndex -1 checks none.
     */
    public static AlertDialog createChoiceDialog(Context context, String title, CharSequence message,
                                                 String positiveText, String negativeText, String[] labels,
                                                 int checkedIndex, DialogInterface.OnClickListener onPositive,
                                                 RadioGroup.OnCheckedChangeListener onChoice) {
        RadioGroup group = new RadioGroup(context);
        // The padding is 16 dp in pixels. At density 2.0 that is 32 px at the sides, 16 px on top
        // and none below the buttons.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        group.setPadding(padding, padding / 2, padding, 0);
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(context);
            // Ids start at 0, so the id that onChoice receives is the label's index in the array.
            button.setId(i);
            button.setText(labels[i]);
            group.addView(button);
        }
        if (checkedIndex >= 0) {
            // The check is set before the listener is attached, so this first check never reaches
            // onChoice.
            group.check(checkedIndex);
        }
        // onChoice fires on every change of selection, before either button is tapped. The
        // positive button gets only the button's own arguments, so the caller has to keep the last
        // choice.
        group.setOnCheckedChangeListener(onChoice);
        return builder(context, title, message)
                .setView(group)
                .setPositiveButton(positiveText, onPositive)
                .setNegativeButton(negativeText, null)
                .create();
    }
}
