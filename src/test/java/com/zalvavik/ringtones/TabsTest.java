/*
 * Drives MainActivity2's other tabs through the bottom navigation, checking each tab's text or the
 * intent its button starts, then counts interstitial traffic. MainActivity2.clicks is static, so
 * setUp zeroes it before launch; launch itself is a first destination change and leaves it at 1.
 * pedidosDeAnuncios counts ad requests by the log line the ads library writes for each one. It
 * clears the log afterwards, so each call counts only what happened since the previous call.
 */
package com.zalvavik.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The privacy-policy, share-the-app and more-apps tabs, and the ads' counts. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    MainActivity2 main;

    @Before
    public void setUp() {
        MainActivity2.clicks = 0;
        main = AppStart.launch();
    }

    //the Mobile Ads SDK logs each ad request that it makes on a test device
    static int pedidosDeAnuncios() {
        // Idling first lets requests posted to the main looper run and log before they are
        // counted.
        ShadowLooper.idleMainLooper();
        int pedidos = 0;
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Ads")) {
            if (log.msg.equals("This request is sent from a test device.")) {
                pedidos++;
            }
        }
        ShadowLog.clear();
        return pedidos;
    }

    /**
     * The share and more-apps tabs both put their button under the same id, boton, so one helper
     * serves both.
     */
    Intent tocarBoton(int destino) {
        PlayerTest.navegar(main, destino);
        PlayerTest.tocar(main, R.id.boton);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void privacyPolicyTabShowsThePolicy() {
        PlayerTest.navegar(main, R.id.navigation_politicas);
        assertEquals("Privacy policy", main.getSupportActionBar().getTitle().toString());
        assertEquals(main.getString(R.string.politicas), ((TextView) main.findViewById(R.id.text_politicas)).getText().toString());
    }

    @Test
    public void shareTabOffersTheAppsStoreLink() {
        Intent chooser = tocarBoton(R.id.navigation_shared);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=com.tonosmessenger.ringtones.free"));
    }

    @Test
    public void moreAppsTabOpensTheMakersStorePage() {
        Intent intent = tocarBoton(R.id.navigation_more);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(main.getString(R.string.more_apps_url), intent.getDataString());
    }

    @Test
    public void everyFourthDestinationChangeReachesTheInterstitial() {
        // launch leaves the count at 1, and each navegar adds 1.
        assertEquals(1, MainActivity2.clicks);
        PlayerTest.navegar(main, R.id.navigation_more);
        PlayerTest.navegar(main, R.id.navigation_home);
        assertEquals(3, MainActivity2.clicks);

        //the fourth goes to the interstitial, and the count starts again from two
        PlayerTest.navegar(main, R.id.navigation_more);
        assertEquals(2, MainActivity2.clicks);
    }

    @Test
    public void everyThirdPlayTapLoadsAnInterstitial() {
        // Called once to drain and discard the requests made during launch, so the counts below
        // start from zero.
        pedidosDeAnuncios();
        HomeTest.tocarPlay(main, 0);
        // The first play tap moves clicks from 1 to 2 with no interstitial. The next tap reaches
        // the third, resets the count to 0 and makes one more ad request than the banner alone.
        assertEquals(2, MainActivity2.clicks);
        assertEquals(1, pedidosDeAnuncios());   //the player's banner

        HomeTest.tocarPlay(main, 0);
        assertEquals(0, MainActivity2.clicks);
        assertEquals(2, pedidosDeAnuncios());   //the banner and the interstitial
    }

    @Test
    public void adsControllerLoadsAnInterstitial() {
        pedidosDeAnuncios();
        new AdsController().showInterstitial(main);
        assertEquals(1, pedidosDeAnuncios());
    }
}
