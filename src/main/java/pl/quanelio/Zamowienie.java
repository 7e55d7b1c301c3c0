/*
 * Shows a two-tab screen. onCreate inflates the layout, attaches a SectionsPagerAdapter to the
 * ViewPager, and links the PagerSlidingTabStrip to that pager so tabs and swipes stay in step. The
 * adapter builds one of two fragment classes per page, and each fragment inflates its own layout.
 * Tab titles come from string resources in upper case.
 */
package pl.quanelio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import java.util.Locale;

public class Zamowienie extends FragmentActivity {

    PagerSlidingTabStrip tabs;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zamowienie);


        getActionBar();
        // The adapter is given the support FragmentManager, which owns the page fragments it
        // creates.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.zamowienie_viewpager);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);


        // The adapter must be set before setViewPager, because the strip reads the page count and
        // titles from the pager's adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabs.setViewPager(mViewPager);
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener());


    }




    /**
     * The class is non-static so that getPageTitle can call the activity's getString.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Position 0 stores section number 1 (position + 1), while position 1 stores 3
            // (position + 2). Both classes use the same argument key.
            switch (position) {
                case 0:
                    fragment = new DummySectionFragment();
                    Bundle args = new Bundle();
                    args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position + 1);
                    fragment.setArguments(args);
                    break;
                case 1:
                    fragment = new DummySectionFragment2();
                    Bundle args2 = new Bundle();
                    args2.putInt(DummySectionFragment2.ARG_SECTION_NUMBER, position + 2);
                    fragment.setArguments(args2);
                    break;
            }
            // Null is returned for any position other than 0 or 1, but getCount limits the pager
            // to those two.
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the device's default locale, so case mapping follows the
            // user's language.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.title_section2).toUpperCase(l);

            }
            return null;
        }

    }



    /**
     * The class is public static with a no-argument constructor so the framework can recreate the
     * fragment itself, for example after the activity is restored.
     */
    public static class DummySectionFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        public static final String ARG_SECTION_NUMBER = "section_number";

        public DummySectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_zamowienie_fragment1, container, false);

            return rootView;
        }
    }

    public static class DummySectionFragment2 extends Fragment {

        public static final String ARG_SECTION_NUMBER = "section_number";

        public DummySectionFragment2() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_zamowienie_fragment2, container, false);

            return rootView;
        }
    }



}
