/*
 * Covers the home tab: the splash timing, the search filter over the five-ringtone catalogue, and
 * the play button that opens the player at a row. buscar sets the search text and drains the
 * looper, so the filter's result is published before any count is read. tocarPlay builds the row's
 * view directly from the adapter, clicks its play button and starts the activity that the click
 * asked for.
 */
package com.zalvavik.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavik.ringtones.items.Ringtone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static void buscar(Activity main, String texto) {
        ((EditText) main.findViewById(R.id.buscar)).setText(texto);
        ShadowLooper.idleMainLooper();
    }

    /**
     * fila indexes the adapter as it currently stands, so after a search it is a position in the
     * filtered list.
     */
    static Activity tocarPlay(Activity main, int fila) {
        ListView lista = main.findViewById(R.id.lista);
        lista.getAdapter().getView(fila, null, lista).findViewById(R.id.btn_play).performClick();
        return AppStart.start(main);
    }

    @Test
    public void splashStartsMainAfterThreeSeconds() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2.9 s is just short of the splash's 3 s delay, so no start is recorded yet. peek leaves
        // the queue untouched for the check after the final 100 ms.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void searchNarrowsTheCatalogueAndAnEmptySearchRestoresIt() {
        Activity main = AppStart.launch();
        ListView lista = main.findViewById(R.id.lista);
        assertEquals(5, lista.getAdapter().getCount());

        buscar(main, "BELL");
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Classic Bell", ((Ringtone) lista.getAdapter().getItem(0)).name);

        buscar(main, "");
        assertEquals(5, lista.getAdapter().getCount());
    }

    @Test
    public void playButtonOpensThePlayerAtItsRow() {
        Activity player = tocarPlay(AppStart.launch(), 2);
        assertEquals(2, player.getIntent().getIntExtra("posicion", -1));
        assertEquals("Marimba", ((TextView) player.findViewById(R.id.titulo)).getText().toString());
    }

    @Test
    public void nextAfterASearchStaysOnTheLastFilteredRow() {
        Activity main = AppStart.launch();
        // With e as the filter, the fourth matching row is the last one, Soft Chime, so next has
        // nowhere to go.
        buscar(main, "e");
        Activity player = tocarPlay(main, 3);
        TextView titulo = player.findViewById(R.id.titulo);
        assertEquals("Soft Chime", titulo.getText().toString());

        player.findViewById(R.id.next).performClick();
        assertEquals("Soft Chime", titulo.getText().toString());
    }
}
