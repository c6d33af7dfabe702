/*
 * ViewPager2 adapter that hands out prebuilt fragments by index and can link a TabLayout to the
 * pager. Titles are optional and are applied to tabs only when their count matches the fragment
 * count.
 */
package com.valdavel.audio.editing.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.valdavel.audio.editing.base.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

public class FragmentAdapter2 extends FragmentStateAdapter {
    /**
     * Unlike FragmentAdapter, a null list is stored as given, so getItemCount would throw on it.
     */
    private final ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;

    public FragmentAdapter2(@NonNull FragmentActivity fragmentActivity, ArrayList<BaseFragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    public FragmentAdapter2(@NonNull FragmentActivity fragmentActivity, ArrayList<BaseFragment> fragments, ArrayList<String> titles) {
        super(fragmentActivity);
        this.fragments = fragments;
        this.titles = titles;
    }

    public FragmentAdapter2(@NonNull Fragment fragment, ArrayList<BaseFragment> fragments) {
        super(fragment);
        this.fragments = fragments;
    }

    public FragmentAdapter2(@NonNull Fragment fragment, ArrayList<BaseFragment> fragments, ArrayList<String> titles) {
        super(fragment);
        this.fragments = fragments;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance for the index rather than building a new fragment.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * Call this after the adapter is set on viewPager2, because TabLayoutMediator.attach needs the
     * pager to already have an adapter.
     */
    public void setupWithViewPager(TabLayout tabLayout, ViewPager2 viewPager2) {
        // The true argument makes the mediator rebuild tabs when the adapter's data changes.
        new TabLayoutMediator(tabLayout, viewPager2, true,
                (tab, position) -> {
                    // On a size mismatch, tabs are created without text.
                    if (titles != null && titles.size() == fragments.size()) {
                        tab.setText(titles.get(position));
                    }
                }).attach();
    }
}
