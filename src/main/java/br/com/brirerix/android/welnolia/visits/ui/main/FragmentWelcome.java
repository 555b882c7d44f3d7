/*
 * Shows a single welcome tip whose text comes from a string resource, optionally with a bitmap
 * drawn where the message holds a '#'. The factory methods set the resource ids directly on
 * fields, onSaveInstanceState stores them, and onCreateView reads them back before building the
 * text.
 */
package br.com.brirerix.android.welnolia.visits.ui.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import br.com.brirerix.android.welnolia.visits.R;

public class FragmentWelcome extends Fragment {
    private int messageResId;
    /**
     * Null means a text-only tip; a non-null value selects the image path in onCreateView.
     */
    private Integer imageResId;

    public static FragmentWelcome newInstance(int messageResId) {
        FragmentWelcome welcomeFragment = new FragmentWelcome();
        welcomeFragment.messageResId = messageResId;

        return welcomeFragment;
    }

    /**
     * Builds the text-only instance first, then adds the image id.
     */
    public static FragmentWelcome newInstance(int messageResId, Integer imageResId) {
        FragmentWelcome welcomeFragment = newInstance(messageResId);
        welcomeFragment.imageResId = imageResId;

        return welcomeFragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("messageResId", this.messageResId);

        // The key is written only when an image is set, so a missing key later reads back as 0.
        if (imageResId != null) {
            outState.putInt("imageResId", imageResId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restaura os recursos salvos quando o fragmento é recriado
        if (savedInstanceState != null) {
            // The ids live only in fields, not in the arguments, so after recreation they hold
            // their defaults unless restored from this bundle.
            messageResId = savedInstanceState.getInt("messageResId");

            // Zero is never a valid resource id, so it is treated as "no image" and imageResId
            // stays null.
            if (savedInstanceState.getInt("imageResId", 0) != 0) {
                imageResId = savedInstanceState.getInt("imageResId");
            }
        }

        View view = inflater.inflate(R.layout.welcome_tip, container, false);

        TextView text = view.findViewById(R.id.welcome_tip_message);

        if (null != imageResId) {
            text.setText(setTextWithImage(), TextView.BufferType.SPANNABLE);
        } else {
            text.setText(getActivity().getString(messageResId));
        }

        return view;
    }

    private SpannableStringBuilder setTextWithImage() {
        String text = getActivity().getString(messageResId);
        // Only the first '#' is located; replacing each '#' with a single space keeps the string
        // length, so the index stays valid. Example: "Tap # here" gives position 4, and the image
        // covers the space at index 4 up to 5.
        int position = text.indexOf("#");
        text = text.replace("#", " ");

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageResId);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ImageSpan span = new ImageSpan(getContext(), bitmap);
        builder.setSpan(span, position, position + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }
}
