/*
 * Supplies four pager pages, each a PlaceholderFragment built with a one-based section number,
 * titled from the names array passed in. It also keeps a map from position to the fragment
 * currently instantiated, added in instantiateItem and removed in destroyItem.
 */
package oz.radio.com.adapters;

import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import oz.radio.com.util.PlaceholderFragment;

public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
    String[] names;
    SparseArrayCompat<Fragment> registeredFragments = new SparseArrayCompat<>();

    public SectionsPagerAdapter(FragmentManager fm, String[] text) {
        super(fm);
        names = text;
    }

    @Override
    public Fragment getItem(int position) {
        return PlaceholderFragment.newInstance(position + 1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment restored from saved state rather than one just
        // built by getItem, so registering here covers both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The names array needs at least four entries; positions outside 0 to 3 get a null title.
        switch (position) {
            case 0:
                return names[0];
            case 1:
                return names[1];
            case 2:
                return names[2];
            case 3:
                return names[3];
        }
        return null;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
