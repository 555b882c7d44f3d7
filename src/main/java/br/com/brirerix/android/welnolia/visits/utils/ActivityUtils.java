/*
 * Static helpers that show a message dialog or a progress dialog through a fragment manager under
 * fixed tags, so the progress dialog can later be checked for and dismissed by tag. A toast helper
 * runs on the activity's UI thread.
 */
package br.com.brirerix.android.welnolia.visits.utils;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import br.com.brirerix.android.welnolia.visits.R;
import br.com.brirerix.android.welnolia.visits.ui.dialogs.DefaultDialogFragment;
import br.com.brirerix.android.welnolia.visits.ui.dialogs.DefaultDialogFragment_;

public class ActivityUtils {
    /**
     * All message dialogs share one tag; the progress helpers locate their dialog only through
     * PROGRESS_DIALOG_TAG.
     */
    private static final String CONFIRMATION_DIALOG_TAG = "confirmationDialog";
    private static final String PROGRESS_DIALOG_TAG = "progressDialog";

    /**
     * Non-cancelable dialog with a title, a message and a single OK button.
     */
    public static void showMessageDialog(FragmentManager supportFragmentManager, Integer titleResourceId, int messageResourceId) {
        DefaultDialogFragment_.builder().title(titleResourceId).messageResourceId(messageResourceId)
                .positiveButtonResourceId(R.string.dialog_ok).cancelable(false).build()
                .show(supportFragmentManager, CONFIRMATION_DIALOG_TAG);
    }

    public static void showProgressDialog(FragmentManager supportFragmentManager, int titleResourceId,
                                          int messageResourceId) {
        // Non-cancelable progress dialog; no button is configured, so it stays open until
        // dismissProgressDialog is called.
        DefaultDialogFragment_.builder().cancelable(false).title(titleResourceId).progress(true)
                .messageResourceId(messageResourceId).build().show(supportFragmentManager, PROGRESS_DIALOG_TAG);
    }

    public static boolean isShowingProgressDialog(FragmentManager supportFragmentManager) {
        // True while any fragment under the progress tag is registered with this manager.
        return supportFragmentManager.findFragmentByTag(PROGRESS_DIALOG_TAG) != null;
    }

    public static void dismissProgressDialog(FragmentManager supportFragmentManager) {
        // The cast requires the fragment under this tag to be a DefaultDialogFragment. This does
        // nothing when no fragment has the tag. State loss is allowed because ActivityLogin
        // dismisses it from onSaveInstanceState, which runs after onStop from API 28 on.
        DefaultDialogFragment progressDialog = (DefaultDialogFragment) supportFragmentManager
            .findFragmentByTag(PROGRESS_DIALOG_TAG);

        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    public static void showToast(final Activity activity, final int messageId) {
        // runOnUiThread runs at once on the UI thread and posts otherwise, so this may be called
        // from a background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
