/*
 * Runs each test twice through the parameterized runner. With favoritos false, the player opened
 * from home is PlayerActivity. With favoritos true, setUp marks every ringtone as favourite and
 * moves to the favourites tab, so the same rows open PlayerActivityFavorite. setUp also plays the
 * device's part: permissions granted, write-settings left undecided, Downloads placed under
 * external storage, a 30 s media entry for each url, and a cleared FileProvider cache. The helpers
 * tap views, switch tabs and read the title, draining the main looper afterwards so that posted
 * effects are visible. reproductor picks the static player field of whichever activity class is in
 * use.
 */
package com.zalvavik.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalvavik.ringtones.items.Ringtone;
import com.zalvavik.ringtones.ui.home.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** What the player screens do, in PlayerActivity from the home tab and in PlayerActivityFavorite from the favourites tab. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayerTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "favoritos={0}")
    public static Collection<Object[]> data() {
        // Each row is one set of constructor arguments, and the name pattern labels the runs
        // favoritos=false and favoritos=true.
        return Arrays.asList(new Object[][]{{false}, {true}});
    }

    /**
     * Chosen per run; it decides which activity class abrir expects and which static player
     * reproductor reads.
     */
    final boolean favoritos;
    MainActivity2 main;

    public PlayerTest(boolean favoritos) {
        this.favoritos = favoritos;
    }

    static void tocar(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    static void navegar(Activity main, int destino) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(destino);
        ShadowLooper.idleMainLooper();
    }

    static String titulo(Activity player) {
        return ((TextView) player.findViewById(R.id.titulo)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        main = AppStart.launch();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        //as on a device, writing the settings waits for the user to allow it
        escribirAjustes(AppOpsManager.MODE_DEFAULT);
        //as on a device, the public folders such as Downloads are in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        //FileProvider keeps the folders that it has read in a static cache, while each test has folders of its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection opens it. Without clearing, a root cached in an earlier
        // test would still point at that test's folders.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        //the device's part: every ringtone's url is a playable source of 30 s
        for (Ringtone ring : HomeFragment.listRing) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ring.url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        // These static flags outlive any activity, so each test sets them again before opening a
        // player.
        PlayerActivity.run = true;
        PlayerActivityFavorite.run = true;
        if (favoritos) {
            //every ringtone becomes a favourite, so both lists hold the catalogue in its order
            for (int fila = 0; fila < HomeFragment.listRing.size(); fila++) {
                // Opens a player for each row and taps favourite once; a second tap would remove
                // it again, as FavoriteTest shows.
                tocar(HomeTest.tocarPlay(main, fila), R.id.favorito);
            }
            // Later taps through tocarPlay read lista from the favourites tab, which is why abrir
            // gets PlayerActivityFavorite in this run.
            navegar(main, R.id.navigation_favorite);
        }
    }

    Activity abrir(int fila) {
        Activity player = HomeTest.tocarPlay(main, fila);
        assertEquals(favoritos ? PlayerActivityFavorite.class : PlayerActivity.class, player.getClass());
        return player;
    }

    MediaPlayer reproductor() {
        return favoritos ? PlayerActivityFavorite.player : PlayerActivity.player;
    }

    @Test
    public void playsWithItsSeekBarStopsStartsAgainAndLeaves() {
        Activity player = abrir(0);
        assertEquals("Classic Bell", titulo(player));
        assertTrue(reproductor().isPlaying());
        SeekBar seekBar = player.findViewById(R.id.seekBar2);
        // A maximum of 30 means the bar counts whole seconds of the 30000 ms source registered in
        // setUp.
        assertEquals(30, seekBar.getMax());

        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        //the bar follows the player within its one-second update
        assertEquals(reproductor().getCurrentPosition() / 1000, seekBar.getProgress(), 1);
        // Calls the listener directly with fromUser true, as a drag would, so the player seeks to
        // 20 × 1000 = 20000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20, true);
        ShadowLooper.idleMainLooper();
        assertEquals(20000, reproductor().getCurrentPosition());

        tocar(player, R.id.play);
        assertFalse(reproductor().isPlaying());
        tocar(player, R.id.play);
        assertTrue(reproductor().isPlaying());

        tocar(player, R.id.salir);
        assertTrue(player.isFinishing());
        // Under Robolectric, finishing does not destroy the activity, so onDestroy is invoked by
        // hand before checking that polling stops.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(player);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        //a screen that is gone polls the player no more
        seekBar.setProgress(0);
        // Moving the player to 25 s and idling 2 s would bring the bar to 25 if any update were
        // still scheduled; it stays at 0.
        shadowOf(reproductor()).setCurrentPosition(25000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, seekBar.getProgress());
    }

    @Test
    public void nextAndBackMoveWithinTheListAndStopAtItsEnds() {
        Activity player = abrir(0);
        tocar(player, R.id.back);
        assertEquals("Classic Bell", titulo(player));
        MediaPlayer anterior = reproductor();
        //a slow source loads without holding the screen, and the last player is let go
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HomeFragment.listRing.get(1).url), new ShadowMediaPlayer.MediaInfo(30000, 2000));
        long antes = SystemClock.uptimeMillis();
        player.findViewById(R.id.next).performClick();
        assertTrue(SystemClock.uptimeMillis() - antes < 2000);
        ShadowLooper.idleMainLooper();
        assertEquals("Digital Beep", titulo(player));
        // END is the shadow's state after release, so the previous MediaPlayer was released when
        // next moved on.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(anterior).getState());
        //a stop tapped while it loads holds
        tocar(player, R.id.play);
        // Two seconds let the delayed preparation finish, yet the player must still be stopped
        // because play was tapped while it loaded.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(reproductor().isPlaying());
        tocar(player, R.id.play);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(reproductor().isPlaying());

        // Five taps from row 1 would go past row 4; next stops on the last row, Soft Chime.
        for (int i = 0; i < 5; i++) {
            tocar(player, R.id.next);
        }
        assertEquals("Soft Chime", titulo(player));
        tocar(player, R.id.back);
        assertEquals("Old Phone", titulo(player));
    }

    static DownloadManager.Request descarga(Context context, long id) {
        // The tests pass 0 as the id of the first request a fresh test makes.
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
    }

    @Test
    public void downloadAsksForTheFileInDownloads() {
        Activity player = abrir(2);
        tocar(player, R.id.descargar);

        DownloadManager.Request request = descarga(player, 0);
        assertEquals("Downloading: Marimba", shadowOf(request).getTitle());
        assertEquals(Uri.parse("https://ringtones.example.com/marimba.mp3"), shadowOf(request).getUri());
        // The file name is the ringtone's name followed by audio.mp3, the same form the share and
        // set-as tests use.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/Marimbaaudio.mp3"));
    }

    /** The device's part of a download: the file lands in Downloads and DownloadManager says so. */
    static void terminarDescarga(Activity player, long id, String archivo) throws IOException {
        // Creates an empty file in the same Downloads folder that setUp placed inside external
        // storage, then sends the completion broadcast carrying the request id, as DownloadManager
        // would.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), archivo);
        file.getParentFile().mkdirs();
        file.createNewFile();
        player.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shareDownloadsThenOffersTheFile() throws IOException {
        Activity player = abrir(2);
        tocar(player, R.id.shared);

        assertEquals("Downloading: Marimba", shadowOf(descarga(player, 0)).getTitle());
        //the file is offered once it is there, as a uri that the receiving app may open
        assertNull(shadowOf(player).getNextStartedActivity());
        terminarDescarga(player, 0, "Marimbaaudio.mp3");
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.zalvavik.ringtones.fileprovider/downloads/Marimbaaudio.mp3", stream.toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    void escribirAjustes(int modo) {
        // Sets the WRITE_SETTINGS app-op for this app's uid and package. MODE_DEFAULT is the
        // undecided state of a fresh install, and MODE_ALLOWED is the user's consent.
        shadowOf(main.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), modo);
    }

    /** The device's MediaStore: keeps the rows that the app inserts. */
    public static class MediaStoreDelDispositivo extends ContentProvider {
        /**
         * Rows in insertion order; the list size doubles as the id of the newest row, starting at
         * 1.
         */
        final List<ContentValues> filas = new ArrayList<ContentValues>();

        public Uri insert(Uri uri, ContentValues values) {
            filas.add(values);
            // The first insert returns uri/1, the second uri/2, and so on, so a test can match a
            // settings value to the row count.
            return ContentUris.withAppendedId(uri, filas.size());
        }

        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // delete, query, getType and update have no effect; only insert holds state.
            return 0;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void setAsWithoutWriteSettingsAsksForIt() {
        Activity player = abrir(1);
        tocar(player, R.id.definir);

        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:com.zalvavik.ringtones", intent.getDataString());
        // No Set As dialog is shown while the permission is missing; the settings screen is asked
        // for instead, aimed at this app's package.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void setAsRingtoneNotificationOrAlarmSetsThatDefault() throws IOException {
        escribirAjustes(AppOpsManager.MODE_ALLOWED);
        MediaStoreDelDispositivo mediaStore = new MediaStoreDelDispositivo();
        // Registered under the MediaStore authority so that the app's inserts land in
        // mediaStore.filas.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        Activity player = abrir(1);
        String[] ajustes = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        String[] avisos = {"Ringtone Set Successfully...", "Notification Sound Set Successfully...", "Alarm Sound Set Successfully..."};
        // Option index 0, 1 and 2 pairs with ajustes and avisos at the same index, and the dialog
        // is opened anew on each pass.
        for (int opcion = 0; opcion < 3; opcion++) {
            tocar(player, R.id.definir);
            if (opcion == 0) {
                //with the file missing, the dialog waits for its download
                assertNull(ShadowDialog.getLatestDialog());
                // Only the first pass completes download 0; later passes find Digital
                // Beepaudio.mp3 already in Downloads and show the dialog at once.
                terminarDescarga(player, 0, "Digital Beepaudio.mp3");
            }
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Set As", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            // Clicking position opcion acts as the user picking ringtone, notification or alarm.
            dialog.getListView().performItemClick(null, opcion, opcion);
            ShadowLooper.idleMainLooper();

            assertFalse(dialog.isShowing());
            ContentValues fila = mediaStore.filas.get(opcion);
            File registrado = new File(fila.getAsString(MediaStore.MediaColumns.DATA));
            assertEquals("Digital Beepaudio.mp3", registrado.getName());
            assertTrue(registrado.exists());
            // The setting holds the uri of the row just inserted, so its id equals the row count:
            // 1 on the first pass, then 2, then 3.
            assertEquals(mediaStore.filas.size(), ContentUris.parseId(Uri.parse(Settings.System.getString(player.getContentResolver(), ajustes[opcion]))));
            assertEquals(avisos[opcion], ShadowToast.getTextOfLatestToast());
        }
    }
}
