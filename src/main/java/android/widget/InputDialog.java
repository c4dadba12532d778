/*
 * Builds an input dialog around one EditText that is set as the AlertDialog.Builder's view. Each
 * setter returns this so calls chain, and show must come last for builder settings to reach the
 * dialog. Both buttons go through one adapter that, at click time, passes the listener the field's
 * current text and the field itself.
 */
package android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class InputDialog {

    private final AlertDialog.Builder mBuilder;
    /**
     * Created before the builder so it can be passed in as the builder's view; every button reads
     * from this same field.
     */
    private final EditText mContentText;

    public InputDialog(Context context) {
        mContentText = new EditText(context);
        mBuilder = new AlertDialog.Builder(context).setView(mContentText);
    }

    public InputDialog setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public InputDialog setHint(String hint) {
        mContentText.setHint(hint);
        return this;
    }

    public InputDialog setContentText(String text) {
        mContentText.setText(text);
        return this;
    }

    public InputDialog setPositiveButton(String text, DialogListener listener) {
        mBuilder.setPositiveButton(text, onClick(listener));
        return this;
    }

    public InputDialog setNegativeButton(String text, DialogListener listener) {
        mBuilder.setNegativeButton(text, onClick(listener));
        return this;
    }

    // A button without a listener cancels the dialog.
    private DialogInterface.OnClickListener onClick(final DialogListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener == null) {
                    dialog.cancel();
                } else {
                    // Reads the text when the button is pressed, so whatever the user typed
                    // reaches the listener.
                    listener.onClick(mContentText.getText().toString(), mContentText);
                }
            }
        };
    }

    public AlertDialog show() {
        return mBuilder.show();
    }

    public interface DialogListener {
        void onClick(String value, EditText contentText);
    }
}
