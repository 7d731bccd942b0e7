/*
 * Shows a full-screen splash layout without a title bar for three seconds after initializing the
 * OneSignal push SDK with the app id from the app's resources, then opens MainActivity2. The
 * window feature and flags are set before setContentView, which is when they take effect.
 */
package com.zalvavik.ringtones;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.onesignal.OneSignal;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logging set to help debug issues.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        // OneSignal Initialization
        OneSignal.initWithContext(SplashActivity.this);
        OneSignal.setAppId(getString(R.string.onesignal_app_id));

        //ocultar el titulo
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //ocultar la barra de estado
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Definir layout
        setContentView(R.layout.activity_splash);

        // Runs 3000 ms with ticks every 1000 ms that do nothing; only onFinish acts.
        new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                startActivity(new Intent(SplashActivity.this, MainActivity2.class));
                // Finishing removes the splash from the back stack, so back from MainActivity2
                // does not return here.
                finish();
            }

        }.start();

    }
}
