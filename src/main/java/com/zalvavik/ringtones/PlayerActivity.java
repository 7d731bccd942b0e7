/*
 * Plays the ringtones of the shared AdapterListRingstones.listRing one at a time, starting at the
 * index passed as the "posicion" extra. The user can step back and forward, stop and restart,
 * seek, download, share, set the tone as a system sound and mark it as a favorite. Every start of
 * playback goes through preparar, which rebuilds the static MediaPlayer for the current index, and
 * a UI-thread loop copies the player position into the seek bar each second. Downloads go through
 * DownloadManager; follow-up work such as sharing or opening the set-as dialog waits in pendientes
 * under the download id until the completion broadcast arrives. Favorites are kept both as a
 * SharedPreferences key and as a database row.
 */
package com.zalvavik.ringtones;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zalvavik.ringtones.adapters.AdapterListRingstones;
import com.zalvavik.ringtones.bd.Bd_Controller;
import com.zalvavik.ringtones.items.Ringtone;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.HashMap;

public class PlayerActivity extends AppCompatActivity {
    /**
     * The view and player fields are static, so every instance of this screen shares them and they
     * keep their values after it closes. onCreate reassigns the views, position and progress each
     * time.
     */
    static TextView titulo;

    /**
     * preparar releases this player and creates a new one on every call.
     */
    static MediaPlayer player = new MediaPlayer();

    /**
     * Index into AdapterListRingstones.listRing of the tone on screen. The back and next buttons
     * keep it between 0 and size - 1.
     */
    static int position = 0;
    /**
     * Playback position in whole seconds. The polling loop and user seeks write it, and preparar
     * reads it as the start offset. Back and next reset it to 0, so a newly chosen tone starts at
     * its beginning.
     */
    static int progress = 0;
    static SeekBar seekBar;
    static ImageButton play;
    /**
     * Starts true because onCreate begins playback. It is true while the play button shows the
     * stop icon.
     */
    static boolean run = true;

    /**
     * The tone preparar last loaded. Every action button reads it, and the definir callback
     * compares against it by identity.
     */
    Ringtone ringtone = null;
    //bd
    static Bd_Controller bd_controller;
    /**
     * Holds one "favorite_" + id key per favorite tone; only whether the key is present is
     * checked.
     */
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;
    //what waits for each download of this screen to finish
    final HashMap<Long, Runnable> pendientes = new HashMap<Long, Runnable>();
    final BroadcastReceiver descargado = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The system broadcasts every finished download, so ids not queued here find no entry
            // and are ignored. remove makes each callback run at most once, and a missing id extra
            // is read as -1.
            Runnable accion = pendientes.remove(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            if (accion != null) {
                accion.run();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Registered before any download can be queued and unregistered in onDestroy, so
        // completions of downloads started from this screen reach pendientes.
        registerReceiver(descargado, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        FirebaseApp.initializeApp(this);
        MobileAds.initialize(this, getString(R.string.admob_application_id));
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // Reset because progress is static and may still hold the last screen's value; otherwise
        // the first tone would not start at its beginning.
        progress = 0;
        seekBar = findViewById(R.id.seekBar2);
        titulo = findViewById(R.id.titulo);
        position = getIntent().getIntExtra("posicion", 0);

        //bd
        bd_controller = new Bd_Controller(this);
        sharedPreferences = getSharedPreferences("preferencias",Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        ImageButton back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back only when not already on the first tone, and clears progress so the
                // previous tone plays from 0.
                if (position > 0) {
                    progress = 0;
                    position--;
                    preparar();
                }
            }
        });
        ImageButton next = findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound is the last index of the shared list; with 5 tones, next stops
                // at index 4.
                if (position < AdapterListRingstones.listRing.size() - 1) {
                    progress = 0;
                    position++;
                    preparar();
                }
            }
        });

        play = findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When stopping, the prepared listener is cleared first, so a prepare still in
                // flight cannot start playback after the user pressed stop. Restarting goes
                // through preparar, which builds a new player that resumes at progress seconds.
                if (run) {
                    play.setBackgroundResource(R.drawable.ic_baseline_play_circle_filled_24);
                    player.setOnPreparedListener(null);
                    player.stop();
                    run = false;
                } else {
                    preparar();
                    run = true;
                }
            }
        });
        ImageButton salir = findViewById(R.id.salir);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // When write access to external storage is missing, asks for the storage, phone-state and
        // audio-settings permissions together with request code 1. onCreate carries on without
        // waiting for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS}, 1);
        }



        // Must run before the favorite check at the end of onCreate, which reads the ringtone set
        // here.
        preparar();


        final Handler mHandler = new Handler();
        // Called on the UI thread, so the runnable runs at once and then reposts itself through
        // mHandler every 1000 ms; the isDestroyed check ends the loop. Positions are in
        // milliseconds, so 12500 ms shows as 12 on a seek bar whose maximum preparar sets in
        // seconds.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    progress = (player.getCurrentPosition() / 1000);
                    seekBar.setProgress(progress);
                }
                if (!isDestroyed()) {
                    mHandler.postDelayed(this, 1000);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (player != null) {
                    // Only user drags (fromUser true) seek the player. The poll's setProgress
                    // calls arrive with false, so the poll does not seek the player onto its own
                    // position. A drag to 30 seeks to 30000 ms.
                    if (b) {
                        progress = i;
                        player.seekTo(progress * 1000);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ImageButton descargar = findViewById(R.id.descargar);
        descargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descargar();

            }
        });

        ImageButton shared = findViewById(R.id.shared);
        shared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same name and public Downloads path that descargar gives as the download
                // destination.
                final File file1 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ringtone.name+ringtone.type.replace("/","."));
                // descargar runs first, and its id is stored with the callback. This click and the
                // completion broadcast both run on the main thread, so the entry is in place
                // before the receiver looks it up. A new download is queued even when the file
                // already exists.
                pendientes.put(descargar(), new Runnable() {
                    @Override
                    public void run() {
                        // Try to invoke the intent.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("audio/mp3");
                        // The file is shared as a content URI from the app's FileProvider, whose
                        // authority is the package name plus ".fileprovider", and the receiving
                        // app is granted read access to it.
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PlayerActivity.this, getPackageName() + ".fileprovider", file1));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(intent, "Share"));
                    }
                });
            }
        });

        ImageButton definir = findViewById(R.id.definir);
        definir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android M, nothing happens. From M on, the app needs the write-settings
                // permission to change default sounds; without it the user is sent to the system
                // screen for this package (request code 200) and must tap again after granting it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(getApplicationContext())) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 200);

                    } else {
                        // If the tone is already in Downloads, the dialog opens at once; otherwise
                        // the tone is downloaded first and the dialog opens from the completion
                        // callback.
                        File file1 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ringtone.name+ringtone.type.replace("/","."));
                        if(file1.exists()){
                            showAlertDialog();
                        }else{
                            // Captures the tone being set, since back or next can change ringtone
                            // before the download ends.
                            final Ringtone elegido = ringtone;
                            pendientes.put(descargar(), new Runnable() {
                                @Override
                                public void run() {
                                    //only while its tone is still the one on screen
                                    if (ringtone == elegido) {
                                        showAlertDialog();
                                    }
                                }
                            });
                        }
                    }

                }
            }
        });

        ImageButton favorito = findViewById(R.id.favorito);
        favorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key's presence is the favorite flag. Each branch updates the preference with
                // a synchronous commit, mirrors the change in the database through bd_controller
                // and then swaps the icon.
                if(!sharedPreferences.contains("favorite_"+ringtone.id)){
                    editor.putBoolean("favorite_"+ringtone.id, true);
                    editor.commit();
                    bd_controller.crearFavorito(ringtone);
                    favorito.setImageResource(R.drawable.ic_yes_favorite);
                }else{
                    editor.remove("favorite_"+ringtone.id);
                    editor.commit();
                    bd_controller.eliminarFavorito(ringtone);
                    favorito.setImageResource(R.drawable.ic_favorite);
                }
            }
        });

        // Sets the starting icon for the tone that was opened; this depends on preparar having
        // already set ringtone.
        if(sharedPreferences.contains("favorite_"+ringtone.id)){
            favorito.setImageResource(R.drawable.ic_yes_favorite);
        }
    }

    /**
     * Stops and releases the current player, loads the tone at position and prepares it
     * asynchronously. Playback begins in onPrepared, which seeks to the start offset, sizes the
     * seek bar in seconds and shows the stop icon. The offset is read from progress when preparar
     * is called: progress 12 gives a start at 12000 ms even if progress changes during
     * preparation. Any setup exception is printed and leaves the new player unprepared, with
     * nothing playing.
     */
    void preparar() {
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        player = new MediaPlayer();
        // This line sits outside the try, so an out-of-range position, such as a bad "posicion"
        // extra, throws IndexOutOfBoundsException to the caller.
        ringtone = AdapterListRingstones.listRing.get(position);
        titulo.setText(ringtone.name);
        try {
            // STREAM_MUSIC makes playback follow the media volume.
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(ringtone.url);
            final int inicio = progress * 1000;
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.seekTo(inicio);
                    seekBar.setMax(player.getDuration() / 1000);
                    player.start();
                    play.setBackgroundResource(R.drawable.ic_baseline_stop_circle_24);
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Queues a download of the current tone's url into public Downloads, shows a notification
     * during the download and after it completes, allows Wi-Fi or mobile data, and returns the id
     * that callers use as the pendientes key. The file name is the tone name followed by its type
     * with "/" replaced by ".": name "Bell" with type "audio/mp3" gives "Bellaudio.mp3". The
     * shared, definir and showAlertDialog paths build the same name with the same rule, so all
     * four must stay in step.
     */
    long descargar(){
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(ringtone.url));
            request.setTitle("Downloading: " + ringtone.name);
            request.setDescription("Downloading: " + ringtone.name+ringtone.type.replace("/","."));
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.allowScanningByMediaScanner();

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,ringtone.name+ringtone.type.replace("/","."));
            DownloadManager manager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
            return manager.enqueue(request);
    }

    @Override
    protected void onDestroy() {
        // After unregistering, downloads still running finish without their pendientes callbacks.
        // Clearing the prepared listener stops a prepare still in flight from starting the static
        // player once the screen is gone. The player is stopped but not released; the next
        // preparar releases it.
        unregisterReceiver(descargado);
        player.setOnPreparedListener(null);
        player.stop();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            }
        }

    }
    /**
     * Offers Ringtone, Notification or Alarm, which map through which 0, 1 and 2 to TYPE_RINGTONE,
     * TYPE_NOTIFICATION and TYPE_ALARM. Picking one dismisses the dialog and queues another
     * download of the tone into the app's own external files directory. It then registers the
     * public Downloads copy in MediaStore and makes that entry the default sound of the chosen
     * type. The three branches follow the same steps with their own flags, type and toast.
     */
    private void showAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this); // Context, this, etc.
        builder.setTitle("Set As");
        builder.setSingleChoiceItems(new String[]{"Ringtone", "Notification", "Alarm"}, 9, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Built from ringtone at the moment of the click, so it names whichever tone is on
                // screen when the choice is made.
                String myFileName = ringtone.name + ringtone.type.replace("/", ".");
                switch (which) {
                    case 0:
                        File ringtoneFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), myFileName);
                        dialog.dismiss();
                        DownloadManager downloadmanager2 = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        Uri uri1 = Uri.parse(ringtone.url);
                        DownloadManager.Request request2 = new DownloadManager.Request(uri1);
                        request2.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                        File file2 = new File(getExternalFilesDir(null) + "/" + myFileName);
                        System.out.println("fsdsdfsdf.....");
                        request2.setDestinationUri(Uri.fromFile(file2));
                        downloadmanager2.enqueue(request2);
                        System.out.println("Ringtone Dowloaded...");
                        ContentValues values1 = new ContentValues();
                        values1.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
                        values1.put(MediaStore.MediaColumns.TITLE, "ring");
                        values1.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                        values1.put(MediaStore.MediaColumns.SIZE, myFileName.length());
                        values1.put(MediaStore.MediaColumns.ARTIST, R.string.app_name);
                        values1.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        values1.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values1.put(MediaStore.Audio.Media.IS_ALARM, true);
                        values1.put(MediaStore.Audio.Media.IS_MUSIC, false);
                        Uri uri4 = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                        // Any existing MediaStore row for this path is deleted before the insert,
                        // so choosing again does not add a second row for the same file.
                        getContentResolver().delete(uri4, MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()});
                        Uri newUri1 = getContentResolver().insert(uri4, values1);
                        try {
                            // Any failure is caught and printed, so the success toast appears only
                            // when setting the default did not throw.
                            RingtoneManager.setActualDefaultRingtoneUri(PlayerActivity.this, RingtoneManager.TYPE_RINGTONE, newUri1);
                            Toast.makeText(getApplicationContext(), "Ringtone Set Successfully...", Toast.LENGTH_LONG).show();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        break;
                    case 1:
                        dialog.dismiss();
                        File notificationFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), myFileName);
                        dialog.dismiss();
                        DownloadManager downloadmanager1 = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        Uri uri = Uri.parse(ringtone.url);
                        DownloadManager.Request request1 = new DownloadManager.Request(uri);
                        request1.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                        File file1 = new File(getExternalFilesDir(null) + "/" + myFileName);
                        System.out.println("fsdsdfsdf.....");
                        request1.setDestinationUri(Uri.fromFile(file1));
                        downloadmanager1.enqueue(request1);
                        System.out.println("Ringtone Dowloaded...");
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, notificationFile.getAbsolutePath());
                        values.put(MediaStore.MediaColumns.TITLE, "ring");
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                        values.put(MediaStore.MediaColumns.SIZE, myFileName.length());
                        values.put(MediaStore.MediaColumns.ARTIST, R.string.app_name);
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_ALARM, true);
                        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                        Uri uri2 = MediaStore.Audio.Media.getContentUriForPath(notificationFile.getAbsolutePath());
                        // The same delete-then-insert as in the ringtone branch.
                        getContentResolver().delete(uri2, MediaStore.MediaColumns.DATA + "=?", new String[]{notificationFile.getAbsolutePath()});
                        Uri newUri = getContentResolver().insert(uri2, values);
                        try {
                            // Sets the notification default; on failure the toast is skipped.
                            RingtoneManager.setActualDefaultRingtoneUri(PlayerActivity.this, RingtoneManager.TYPE_NOTIFICATION, newUri);
                            Toast.makeText(getApplicationContext(), "Notification Sound Set Successfully...", Toast.LENGTH_LONG).show();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        break;
                    case 2:
                        File alarmFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), myFileName);
                        dialog.dismiss();
                        DownloadManager downloadmanager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        Uri uri3 = Uri.parse(ringtone.url);
                        DownloadManager.Request request = new DownloadManager.Request(uri3);
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                        File file = new File(getExternalFilesDir(null) + "/" + myFileName);
                        System.out.println("fsdsdfsdf.....");
                        request.setDestinationUri(Uri.fromFile(file));
                        downloadmanager.enqueue(request);
                        System.out.println("Ringtone Dowloaded...");
                        ContentValues values2 = new ContentValues();
                        values2.put(MediaStore.MediaColumns.DATA, alarmFile.getAbsolutePath());
                        values2.put(MediaStore.MediaColumns.TITLE, "ring");
                        values2.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                        values2.put(MediaStore.MediaColumns.SIZE, myFileName.length());
                        values2.put(MediaStore.MediaColumns.ARTIST, R.string.app_name);
                        values2.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        values2.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        values2.put(MediaStore.Audio.Media.IS_ALARM, true);
                        values2.put(MediaStore.Audio.Media.IS_MUSIC, true);
                        Uri uri5 = MediaStore.Audio.Media.getContentUriForPath(alarmFile.getAbsolutePath());
                        // The same delete-then-insert as in the ringtone branch.
                        getContentResolver().delete(uri5, MediaStore.MediaColumns.DATA + "=?", new String[]{alarmFile.getAbsolutePath()});
                        Uri newUri2 = getContentResolver().insert(uri5, values2);
                        try {
                            // Sets the alarm default; on failure the toast is skipped.
                            RingtoneManager.setActualDefaultRingtoneUri(PlayerActivity.this, RingtoneManager.TYPE_ALARM, newUri2);
                            Toast.makeText(getApplicationContext(), "Alarm Sound Set Successfully...", Toast.LENGTH_LONG).show();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        break;
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
