/*
 * Hosts the bottom-navigation screen. It initializes Firebase and the Mobile Ads SDK, loads a
 * banner, ties the navigation controller to the action bar and the bottom bar, and counts
 * destination changes to show an interstitial from time to time. The interstitial and the counter
 * are public static, so they outlive this instance and other classes can reach them. The
 * interstitial is created and first loaded in onCreate, before the listener that shows it is
 * registered.
 */
package com.zalvavik.ringtones;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;

public class MainActivity2 extends AppCompatActivity {
    /**
     * Created and loaded in onCreate. The navigation listener shows it and then requests the next
     * ad at once, so a new one is loading for the next show.
     */
    public static InterstitialAd mInterstitialAd;
    /**
     * Counts destination changes since the last interstitial. Starting from 0, the first three
     * changes raise it to 3. The fourth change shows the ad and leaves the count at 2, so after
     * that every second change shows one.
     */
    public static int clicks=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        BottomNavigationView navView = findViewById(R.id.nav_view);

        FirebaseApp.initializeApp(this);
        MobileAds.initialize(this, getString(R.string.admob_application_id));

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // These five top-level destinations get no Up arrow in the action bar.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home,R.id.navigation_politicas,R.id.navigation_shared,R.id.navigation_more,R.id.navigation_favorite)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);


                navController.addOnDestinationChangedListener( new NavController.OnDestinationChangedListener() {
                    @Override
                    public void onDestinationChanged(@NonNull NavController controller,
                                                     @NonNull NavDestination destination, @Nullable Bundle arguments) {
                        if(clicks<3){
                            clicks++;
                            System.out.println("------- suma ----------");
                        }else{
                            clicks=0;
                            mInterstitialAd.show();
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());
                            clicks++;
                            clicks++;
                        }
                    }
                });

    }

}
