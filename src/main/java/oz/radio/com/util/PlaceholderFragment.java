/*
 * Maps a tab position to the fragment shown for it.
 */
package oz.radio.com.util;

import androidx.fragment.app.Fragment;

import oz.radio.com.fragments.AlarmFragment;
import oz.radio.com.fragments.GamesFragment;
import oz.radio.com.fragments.SleepFragment;
import oz.radio.com.fragments.StationsFragment;

/**
 * Creates the fragment for the given tab index.
 */
public class PlaceholderFragment  {


    /**
     * Indices start at 1: 1 gives stations, 2 games, 3 alarm and 4 sleep. Any other value,
     * including 0, returns null.
     */
    public static Fragment newInstance(int index) {
        Fragment fragment = null;
        if (index == 1)
        {
            fragment = new StationsFragment();
        }
        else if (index == 2)
        {
            fragment = new GamesFragment();
        }
        else if (index == 3)
        {
            fragment = new AlarmFragment();
        }
        else if (index == 4)
        {
            fragment = new SleepFragment();
        }
        return fragment;
    }

}
