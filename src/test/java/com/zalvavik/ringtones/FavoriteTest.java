/*
 * Checks that marking a ringtone as favourite in the player shows up in four places, and that a
 * second tap clears all of them. The four places are the preference key favorite_2,
 * Bd_Controller's favourites, the heart icon in every player and the favourites tab. icono reads
 * which drawable resource the favourite button was built from. favoritos switches tabs so that the
 * list is built again.
 */
package com.zalvavik.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalvavik.ringtones.bd.Bd_Controller;
import com.zalvavik.ringtones.items.Ringtone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    static int icono(Activity player) {
        return shadowOf(((ImageButton) player.findViewById(R.id.favorito)).getDrawable()).getCreatedFromResId();
    }

    static ListAdapter favoritos(MainActivity2 main) {
        // Going to home first makes the favourites selection a fresh entry into that tab even when
        // it is already shown, so FavoriteFragment.onResume reads the favourites from the database
        // again.
        PlayerTest.navegar(main, R.id.navigation_home);
        PlayerTest.navegar(main, R.id.navigation_favorite);
        return ((ListView) main.findViewById(R.id.lista)).getAdapter();
    }

    @Test
    public void favouriteOnShowsEverywhereAndOffRemovesIt() {
        MainActivity2 main = AppStart.launch();
        // Row 1 of the catalogue is Digital Beep, and the assertions below pair it with the
        // preference key favorite_2.
        Activity player = HomeTest.tocarPlay(main, 1);
        SharedPreferences preferencias = player.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        Bd_Controller bd = new Bd_Controller(player);
        assertEquals(R.drawable.ic_favorite, icono(player));

        PlayerTest.tocar(player, R.id.favorito);
        assertTrue(preferencias.getBoolean("favorite_2", false));
        assertEquals("Digital Beep", bd.obtenerFavoritos().get(0).name);
        assertEquals(R.drawable.ic_yes_favorite, icono(player));
        assertEquals(R.drawable.ic_yes_favorite, icono(HomeTest.tocarPlay(main, 1)));
        ListAdapter lista = favoritos(main);
        assertEquals(1, lista.getCount());
        assertEquals("Digital Beep", ((Ringtone) lista.getItem(0)).name);

        PlayerTest.tocar(player, R.id.favorito);
        assertFalse(preferencias.contains("favorite_2"));
        assertTrue(bd.obtenerFavoritos().isEmpty());
        assertEquals(R.drawable.ic_favorite, icono(player));
        assertEquals(0, favoritos(main).getCount());
    }
}
