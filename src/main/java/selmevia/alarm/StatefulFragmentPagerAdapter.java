/*
 * Pager adapter that keeps one fragment per page position and the saved instance state of each
 * page it removes, so a page rebuilt after scrolling away gets its state back. instantiateItem and
 * destroyItem queue their adds and removes on one shared transaction, which finishUpdate commits.
 * saveState and restoreState carry both per-position lists across recreation of the host.
 * setPrimaryItem gives menu visibility and the user-visible hint to the current page alone.
 */
package selmevia.alarm;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public abstract class StatefulFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Opened lazily by whichever of instantiateItem or destroyItem runs first in an update batch;
     * finishUpdate commits it and resets it to null.
     */
    private FragmentTransaction currentTransaction = null;
    /**
     * Indexed by page position, with null for positions never destroyed.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
    /**
     * Indexed by page position; a null entry means the page has no live fragment and must be
     * rebuilt.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private Fragment currentPrimary = null;

    public StatefulFragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment f = (Fragment) object;

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // Pads with nulls so set() can reach the position; for example, size 1 and position 3
        // grows the list to size 4 before index 3 is written.
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }

        // The state is captured before the remove is queued, while the fragment is still attached
        // to the manager.
        savedStates.set(position, fragmentManager.saveFragmentInstanceState(f));
        fragments.set(position, null);
        currentTransaction.remove(f);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // State loss is tolerated so a commit that lands after the host saved its state does
            // not throw.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            // Runs the commit at once so added fragments have views before the pager matches them
            // in isViewFromObject.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A live fragment already cached for this position is reused without touching the
        // transaction.
        if (fragments.size() > position) {
            Fragment f = fragments.get(position);

            if (f != null) {
                return f;
            }
        }

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // The day pager subclass supplies the date for each page
        EightdayActivity.DayPagerAdapter dayAdapter = (EightdayActivity.DayPagerAdapter) this;
        Fragment fragment;

        // While the static blankPages flag is set, pages are plain empty fragments with no date
        // arguments.
        if (EightdayActivity.blankPages) {
            fragment = new Fragment();
        } else {
            Bundle dateBundle = dayAdapter.getDateBundle(position);
            int day = dateBundle.getInt("day");
            int month = dateBundle.getInt("month");
            int year = dateBundle.getInt("year");
            fragment = new EightDayFragment();
            Bundle args = new Bundle();
            args.putInt("month", month);
            args.putInt("year", year);
            args.putInt("day", day);
            fragment.setArguments(args);
        }

        // Saved state must be applied before the fragment is added, since the framework rejects it
        // once the fragment is added.
        if (savedStates.size() > position) {
            Fragment.SavedState savedState = savedStates.get(position);

            if (savedState != null) {
                fragment.setInitialSavedState(savedState);
            }
        }

        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // New pages start hidden; setPrimaryItem switches them on when they become the current
        // page.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        currentTransaction.add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Compares by identity, so the fragment's view must already exist; finishUpdate's
        // executePendingTransactions ensures that.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // A null state, as returned by saveState when nothing was kept, leaves both lists
        // untouched.
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] states = bundle.getParcelableArray("states");
            savedStates.clear();
            fragments.clear();
            if (states != null) {
                for (int i = 0; i < states.length; i++) {
                    savedStates.add((Fragment.SavedState) states[i]);
                }
            }
            Iterable<String> keys = bundle.keySet();
            for (String key : keys) {
                // Fragments were stored under "f" plus their position, so "f2" restores into index
                // 2.
                if (key.startsWith("f")) {
                    int position = Integer.parseInt(key.substring(1));
                    Fragment f = null;

                    // The fragment manager may fail to find the fragment; the exception is
                    // swallowed and the key is logged below instead.
                    try {
                        f = fragmentManager.getFragment(bundle, key);
                    } catch (Exception e) {
                    }

                    if (f != null) {
                        while (fragments.size() <= position) {
                            fragments.add(null);
                        }
                        f.setMenuVisibility(false);
                        fragments.set(position, f);
                    } else {
                        Log.w("alarm", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

    @Override
    public Parcelable saveState() {
        // Stays null when there are no saved states and no live fragments, and null is what is
        // returned then.
        Bundle state = null;

        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] states = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(states);
            state.putParcelableArray("states", states);
        }

        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);

            if (f != null) {
                if (state == null) {
                    state = new Bundle();
                }
                String key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }

        return state;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        // Nothing is toggled when the same fragment is reported again.
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                currentPrimary.setMenuVisibility(false);
                currentPrimary.setUserVisibleHint(false);
            }

            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }

            currentPrimary = fragment;
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }
}
