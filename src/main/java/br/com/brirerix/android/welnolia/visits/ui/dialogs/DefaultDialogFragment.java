/*
 * Builds one AlertDialog from the resource ids in its fields. The fields must be filled before
 * onCreate, because onCreate applies cancelable and onCreateDialog reads the rest.
 */
package br.com.brirerix.android.welnolia.visits.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Diálogo de mensagem (com o botão positivo avisando a Activity, que implementa
 * DialogActionListener) ou de progresso. Os argumentos são injetados por DefaultDialogFragment_.
 */
public class DefaultDialogFragment extends DialogFragment {

    /**
     * Boxed, so null means the dialog has no title.
     */
    protected Integer title;
    protected int messageResourceId;
    /**
     * 0 means no positive button.
     */
    protected int positiveButtonResourceId;
    protected boolean cancelable = true;
    protected boolean progress;

    public interface DialogActionListener {
        void onDialogButtonClick(DialogFragment dialogFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(cancelable);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setMessage(messageResourceId);
        if (title != null) {
            builder.setTitle(title);
        }
        // The spinner is set as the dialog's view and is shown together with the message.
        if (progress) {
            builder.setView(new ProgressBar(requireActivity()));
        }
        if (positiveButtonResourceId != 0) {
            // If the host Activity does not implement DialogActionListener, this click throws
            // ClassCastException.
            builder.setPositiveButton(positiveButtonResourceId,
                    (dialog, which) -> ((DialogActionListener) requireActivity()).onDialogButtonClick(this));
        }
        return builder.create();
    }
}
