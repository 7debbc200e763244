/*
 * Sets up a three-page ViewPager whose fragments a FragmentPagerAdapter builds on demand, plus an
 * options menu whose items start other activities. PAGE_TITLES supplies both the page count and
 * each page's title, so a new page needs an entry there and a matching case in getItem. Unhandled
 * menu items fall through to the superclass.
 */
package com.pritatia.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.pritatia.R;
import com.pritatia.pickcolor.PickColorMain;
import com.pritatia.showsync.concert.main.ConcertFragment;
import com.pritatia.showsync.demo.main.DemoFragment;
import com.pritatia.showsync.fanproject.main.FanProjectFragment;

/**
 * The main screen: concerts, fan projects and demos on three pages, and a menu that opens the
 * pick-colour screen and the settings.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Its length is the page count, and its order must match the cases in getItem.
     */
    private static final String[] PAGE_TITLES = {"Concerts", "Fan Projects", "Demos"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        ViewPager pager = (ViewPager) findViewById(R.id.main_pager);
        // FragmentPagerAdapter keeps each built fragment in the fragment manager and reuses it, so
        // getItem runs only for a page that has no fragment yet.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 gets the concert page and 1 the fan project page. Any other position
                // gets the demo page. Each page passes its own number (1, 2 or 3) to newInstance.
                switch (position) {
                    case 0:
                        return ConcertFragment.newInstance(1);
                    case 1:
                        return FanProjectFragment.newInstance(2);
                    default:
                        return DemoFragment.newInstance(3);
                }
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The pager asks only for positions below getCount, so the index stays in range.
                return PAGE_TITLES[position];
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.pick_color:
                startActivity(new Intent(this, PickColorMain.class));
                return true;
            case R.id.settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                // Any other item, including ones the superclass adds, goes to the default
                // handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
