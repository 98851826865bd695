package ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;

/**
 * Stands between a dialog and the listeners of its page, handing each click and the dismiss on.
 * Once attached, the click listener is let go when the dialog's window goes away, so a dialog
 * message still queued cannot keep the page alive. The dismiss arrives after that, so its listener
 * is kept until it has run.
 */
public class DialogListenerHolder implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnDismissListener dismissListener;

    private DialogListenerHolder(DialogInterface.OnClickListener clickListener,
                                 DialogInterface.OnDismissListener dismissListener) {
        this.clickListener = clickListener;
        this.dismissListener = dismissListener;
    }

    public static DialogListenerHolder create(DialogInterface.OnClickListener clickListener,
                                              DialogInterface.OnDismissListener dismissListener) {
        return new DialogListenerHolder(clickListener, dismissListener);
    }

    public void attach(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) return;
        dialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(
                new ViewTreeObserver.OnWindowAttachListener() {
                    @Override
                    public void onWindowAttached() {
                    }

                    @Override
                    public void onWindowDetached() {
                        clickListener = null;
                    }
                });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (clickListener != null) clickListener.onClick(dialog, which);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DialogInterface.OnDismissListener listener = dismissListener;
        dismissListener = null;
        if (listener != null) listener.onDismiss(dialog);
    }
}
