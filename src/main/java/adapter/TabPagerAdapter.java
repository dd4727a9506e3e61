/*
 * Pages a list of tab fragments that can be swapped out as a whole. The adapter's list can be
 * replaced, and reset takes out of the FragmentManager every fragment it holds. getItemPosition
 * answers POSITION_NONE, so each notifyDataSetChanged makes the pager drop its pages and build
 * them again from the current list. Calling reset before setFragments means the manager holds no
 * leftover fragments when the new pages are built.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of tab fragments. reset() takes the pages added so far out of the FragmentManager, so
 * that setFragments can put a new set in.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    public FragmentManager fragmentManager;
    public List<Fragment> fragments;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
    }

    /**
     * This removes every fragment the manager holds, not only the pages this adapter made.
     */
    public void reset() {
        if (fragmentManager.getFragments().isEmpty()) {
            notifyDataSetChanged();
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The loop iterates a copy of the manager's list rather than the list itself.
        for (Fragment fragment : new ArrayList<>(fragmentManager.getFragments())) {
            transaction.remove(fragment);
        }
        // The commit runs synchronously, so the fragments are gone before notifyDataSetChanged
        // makes the pager build pages again. Allowing state loss lets it run even after the host
        // has saved its state.
        transaction.commitNowAllowingStateLoss();
        notifyDataSetChanged();
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so the pager never keeps a page across a data change.
        return POSITION_NONE;
    }
}
