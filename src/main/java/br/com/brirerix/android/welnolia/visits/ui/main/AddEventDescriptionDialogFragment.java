/*
 * Asks for a free-text description in an AlertDialog titled by the event type. It reports OK or
 * cancel to the target fragment, which must implement AddEventDescriptionListener. The caller sets
 * the event type before showing the dialog, and the type is kept across recreation through the
 * saved instance state.
 */
package br.com.brirerix.android.welnolia.visits.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.brirerix.android.welnolia.common.model.enumerations.EventType;
import br.com.brirerix.android.welnolia.visits.R;

/**
 * Pede a descrição de um evento de jornada ou visita e responde ao fragmento alvo.
 */
public class AddEventDescriptionDialogFragment extends DialogFragment {

    private static final String EVENT_TYPE = "eventType";

    private EventType eventType;

    public interface AddEventDescriptionListener {
        void onAddEventDescriptionOk(String eventDescription);

        void onAddEventDescriptionCancel();
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without saved state, the value set through setEventType stays; with saved state, the
        // saved value replaces it.
        if (savedInstanceState != null) {
            eventType = (EventType) savedInstanceState.getSerializable(EVENT_TYPE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EVENT_TYPE, eventType);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_add_event_description, null);
        EditText descriptionField = view.findViewById(R.id.event_description);

        // OK passes the field's text as is, which can be an empty string; Cancel reports a cancel.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(getTitle())
                .setView(view)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> getListener().onAddEventDescriptionOk(descriptionField.getText().toString()))
                .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> getListener().onAddEventDescriptionCancel())
                .create();
    }

    /**
     * Pressing Back or touching outside cancels the dialog without a button press, so this path
     * also reports a cancel to the listener.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        getListener().onAddEventDescriptionCancel();
    }

    private AddEventDescriptionListener getListener() {
        // The target fragment must be set and must implement the interface, or the callbacks
        // throw.
        return (AddEventDescriptionListener) getTargetFragment();
    }

    private int getTitle() {
        // Example: BEGIN_VISIT gives the begin_visit title, while END_VISIT and any type not
        // listed fall through to end_visit.
        switch (eventType) {
            case BEGIN_JOURNEY:
                return R.string.begin_journey;
            case END_JOURNEY:
                return R.string.end_journey;
            case BEGIN_VISIT:
                return R.string.begin_visit;
            default:
                return R.string.end_visit;
        }
    }
}
