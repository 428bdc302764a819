// Stand-in for the SPager library (not served here): a ViewPager that builds a fragment pager adapter over the pages added to it.
package com.alfianyusufabdullah;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class SPager extends ViewPager {
    private FragmentManager fragmentManager;
    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> pages = new ArrayList<>();

    public SPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void addPages(String title, Fragment page) {
        titles.add(title);
        pages.add(page);
    }

    @SuppressWarnings("deprecation") // the library's support-library adapter resumed every loaded page, as this constructor does
    public void build() {
        setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
    }
}
