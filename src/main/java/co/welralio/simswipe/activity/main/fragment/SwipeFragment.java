/*
 * Shows the swipe page from fragment_swipe with no behaviour of its own; newInstance gives a fresh
 * instance with no arguments.
 */
package co.welralio.simswipe.activity.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.welralio.simswipe.R;

/**
 * Swipe page
 */
public class SwipeFragment extends Fragment {

    public static SwipeFragment newInstance() {
        return new SwipeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_swipe, container, false);
    }
}
