package br.com.brirerix.android.welnolia.visits.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.brirerix.android.welnolia.visits.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that pages through four welcome tips in a ViewPager, with next and previous buttons and a
 * step image that follows the scroll position. "See later" only closes the dialog; OK first calls
 * dontShowTipsAnymore on the host and then closes it. The host context must implement
 * WelcomeTipsListener, which onAttach checks.
 */
public class WelcomeDialogFragment extends DialogFragment {

    /**
     * Host callback, set in onAttach and used only by the OK button.
     */
    private WelcomeTipsListener mListener;

    public interface WelcomeTipsListener {
        public void dontShowTipsAnymore();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Failure is rethrown with a message naming the context that lacks the interface.
            mListener = (WelcomeTipsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " deve implementar WelcomeTipsListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_welcome, container);
        final ImageView currentStep = view.findViewById(R.id.welcome_bar_step);

        final ViewPager viewPager = view.findViewById(R.id.dialog_welcome_view_pager);
        // getFragments builds a new list on each call; here it serves only for its size (four), so
        // every page is kept alive while the dialog shows.
        viewPager.setOffscreenPageLimit(getFragments().size());
        // The child fragment manager is used because the tip fragments are nested inside this
        // dialog fragment.
        viewPager.setAdapter(new WelcomeDialogAdapter(getChildFragmentManager(), getFragments()));

        final Dialog dialog = getDialog();
        // Requests a dialog window with no title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final ImageButton nextTipBtn = view.findViewById(R.id.btn_next_tip);
        nextTipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager keeps the requested index within the adapter's range, so pressing past
                // either end stays on the edge page.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        final ImageButton previousTipBtn = view.findViewById(R.id.btn_previous_tip);
        previousTipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });

        Button seeLaterBtn = view.findViewById(R.id.btn_see_it_later);
        seeLaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button okBtn = view.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.dontShowTipsAnymore();
                dismiss();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // On position 0 only the previous button is hidden and the next button keeps its
                // earlier state; on a middle position both are shown. The last page is detected
                // with getChildCount, the pager's count of child views, not the adapter count.
                boolean isFirstFragment = (position == 0),
                        isLastFragment = (position + 1 == viewPager.getChildCount());

                if (isFirstFragment || isLastFragment) {
                    if (isFirstFragment) {
                        previousTipBtn.setVisibility(View.INVISIBLE);
                    }
                    if (isLastFragment) {
                        nextTipBtn.setVisibility(View.INVISIBLE);
                    }
                } else {
                    previousTipBtn.setVisibility(View.VISIBLE);
                    nextTipBtn.setVisibility(View.VISIBLE);
                }

                // Example: position 2 gives "welcome_bar_step_03". getIdentifier returns 0 when no
                // drawable has that name; the fixed "0" prefix fits positions 0 to 8.
                String stepDrawableName = "welcome_bar_step_0" + (position + 1);
                Resources resources = getActivity().getResources();
                final int resourceId = resources.getIdentifier(stepDrawableName, "drawable",
                        getActivity().getPackageName());
                currentStep.setImageResource(resourceId);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        return view;
    }

    /**
     * Pages in display order; the second and fourth also carry images, so those strings need a '#'
     * to mark where the image goes.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(FragmentWelcome.newInstance(R.string.welcome_tip_01));
        fragments.add(FragmentWelcome.newInstance(R.string.welcome_tip_02, R.drawable.play_small));
        fragments.add(FragmentWelcome.newInstance(R.string.welcome_tip_03));
        fragments.add(FragmentWelcome.newInstance(R.string.welcome_tip_04, R.drawable.stop_small));

        return fragments;
    }

    /**
     * Pager adapter that hands back the given fragments by position; the count is the list size.
     */
    public class WelcomeDialogAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments;

        public WelcomeDialogAdapter(FragmentManager fm, List<Fragment> _fragments) {
            super(fm);
            this.fragments = _fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }
}
