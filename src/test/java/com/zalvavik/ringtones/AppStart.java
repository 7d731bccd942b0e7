/*
 * Boots the app inside Robolectric the way a device would. launch builds SplashActivity and
 * advances the main looper's clock 3 s so that the splash's delayed start fires. start then reads
 * the intent the splash recorded and builds that activity. The other test classes reuse launch and
 * start to reach MainActivity2 and the player screens, so they all depend on one order: an
 * activity must have asked for a start before start is called. The single @Test prints the action
 * bar title, the bottom menu's titles and the ringtone names in the list.
 */
package com.zalvavik.ringtones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalvavik.ringtones.items.Ringtone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start, not a test: Robolectric is Android's host here. It launches SplashActivity, lets its 3 s pass,
 *  starts the activity that the splash asked for and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    static Activity start(Activity from) {
        // getNextStartedActivity removes the recorded intent, so a second call without a new start
        // returns null and the next line throws a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Activity started = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            ShadowLooper.idleMainLooper();
            return started;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static MainActivity2 launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return (MainActivity2) start(splash);
    }

    @Test
    public void start() {
        AppCompatActivity main = launch();
        System.out.println("== " + main.getSupportActionBar().getTitle() + " ==");
        Menu menu = ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("[" + menu.getItem(i).getTitle() + "]");
        }
        ListView lista = main.findViewById(R.id.lista);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            System.out.println("  > " + ((Ringtone) lista.getAdapter().getItem(i)).name);
        }
    }
}
