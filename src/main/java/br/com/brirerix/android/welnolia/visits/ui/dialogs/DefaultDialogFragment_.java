/*
 * Builder path for DefaultDialogFragment. builder() collects values in a Bundle, build() attaches
 * that Bundle as the fragment's arguments, and onCreate copies the arguments into the parent's
 * fields before the parent's own onCreate runs. Because the values live in the arguments, the
 * framework hands them back when it recreates the fragment, and the same copy runs again.
 */
package br.com.brirerix.android.welnolia.visits.ui.dialogs;

import android.os.Bundle;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Subclasse criada por builder(): os argumentos do builder viram os campos de
 * DefaultDialogFragment antes do seu onCreate.
 */
public final class DefaultDialogFragment_ extends DefaultDialogFragment {

    public static final String TITLE_ARG = "title";
    public static final String MESSAGE_RESOURCE_ID_ARG = "messageResourceId";
    public static final String POSITIVE_BUTTON_RESOURCE_ID_ARG = "positiveButtonResourceId";
    public static final String CANCELABLE_ARG = "cancelable";
    public static final String PROGRESS_ARG = "progress";

    public static DefaultDialogFragment_.FragmentBuilder_ builder() {
        return new DefaultDialogFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because the parent passes the cancelable field to
        // setCancelable there.
        injectFragmentArguments_();
        super.onCreate(savedInstanceState);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ == null) {
            return;
        }
        // The title travels as a Serializable, so an Integer fits, including null; an absent key
        // leaves title null.
        if (args_.containsKey(TITLE_ARG)) {
            title = (Integer) args_.getSerializable(TITLE_ARG);
        }
        // Each read falls back to the field's current value, so unset keys keep the class
        // defaults; for example, cancelable stays true.
        messageResourceId = args_.getInt(MESSAGE_RESOURCE_ID_ARG, messageResourceId);
        positiveButtonResourceId = args_.getInt(POSITIVE_BUTTON_RESOURCE_ID_ARG, positiveButtonResourceId);
        cancelable = args_.getBoolean(CANCELABLE_ARG, cancelable);
        progress = args_.getBoolean(PROGRESS_ARG, progress);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<DefaultDialogFragment_.FragmentBuilder_, DefaultDialogFragment> {

        @Override
        public DefaultDialogFragment build() {
            // Example: builder().messageResourceId(m).cancelable(false).build() gives a dialog
            // with message m, no title, no positive button because the id stays 0, and no way to
            // cancel it.
            DefaultDialogFragment_ fragment_ = new DefaultDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DefaultDialogFragment_.FragmentBuilder_ title(Integer title) {
            args.putSerializable(TITLE_ARG, title);
            return this;
        }

        public DefaultDialogFragment_.FragmentBuilder_ messageResourceId(int messageResourceId) {
            args.putInt(MESSAGE_RESOURCE_ID_ARG, messageResourceId);
            return this;
        }

        public DefaultDialogFragment_.FragmentBuilder_ positiveButtonResourceId(int positiveButtonResourceId) {
            args.putInt(POSITIVE_BUTTON_RESOURCE_ID_ARG, positiveButtonResourceId);
            return this;
        }

        public DefaultDialogFragment_.FragmentBuilder_ cancelable(boolean cancelable) {
            args.putBoolean(CANCELABLE_ARG, cancelable);
            return this;
        }

        public DefaultDialogFragment_.FragmentBuilder_ progress(boolean progress) {
            args.putBoolean(PROGRESS_ARG, progress);
            return this;
        }
    }
}
