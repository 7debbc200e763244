/*
 * Logs in by typing an email on LoginScreen and clicking its button, then builds MainActivity from
 * the intent that click started, so the main screen gets whatever LoginScreen put in it. For each
 * pager page it waits until that page's fragment has published a list view with an adapter, then
 * prints the page title and one line per row. The static listView fields are read through
 * suppliers because a fragment sets its field only once its page is created, so a value captured
 * earlier could still be null.
 */
package com.pritatia;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.pritatia.intro.LoginScreen;
import com.pritatia.main.MainActivity;
import com.pritatia.showsync.concert.main.ConcertFragment;
import com.pritatia.showsync.demo.main.DemoFragment;
import com.pritatia.showsync.fanproject.main.FanProjectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Supplier;

/**
 * The app's start under Robolectric, run by ./start while stubs/engine is served: logs in from
 * LoginScreen and prints what the main screen's three lists show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("fan@example.com");
        login.findViewById(R.id.login_button).performClick();
        // getNextStartedActivity takes the intent the login click queued, so MainActivity starts
        // exactly as LoginScreen asked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
        // Pages 0, 1 and 2 are read against the concert, fan project and demo fragments in that
        // order.
        print(pager, 0, () -> ConcertFragment.listView);
        print(pager, 1, () -> FanProjectFragment.listView);
        print(pager, 2, () -> DemoFragment.listView);
    }

    private static void print(ViewPager pager, int page, Supplier<ListView> list) {
        pager.setCurrentItem(page);
        // Selecting the page does not fill the list at once, so this waits until both the view and
        // its adapter exist before anything is counted.
        Engine.until(() -> list.get() != null && list.get().getAdapter() != null);
        System.out.println(pager.getAdapter().getPageTitle(page) + ":");
        // Rows are rendered by Engine.row from the adapter's own views, so the printed text is
        // what the list would show.
        for (int i = 0; i < list.get().getAdapter().getCount(); i++) {
            System.out.println("  " + Engine.row(list.get(), i));
        }
    }
}
