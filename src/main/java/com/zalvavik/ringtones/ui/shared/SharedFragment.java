/*
 * Shows one button whose label comes from texto() and whose tap starts the Intent that intent()
 * returns. Subclasses override these two hooks to reuse the layout for other actions. By default
 * it shares the app name and store link through a chooser.
 */
package com.zalvavik.ringtones.ui.shared;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalvavik.ringtones.BuildConfig;
import com.zalvavik.ringtones.R;

public class SharedFragment extends Fragment {

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_button, container, false);
        Button boton = root.findViewById(R.id.boton);
        boton.setText(texto());
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // intent() is built at tap time, not when the view is created.
                startActivity(intent());
            }
        });
        return root;
    }

    protected int texto() {
        return R.string.share_app;
    }

    //compartir la app: su nombre y su enlace en la tienda
    protected Intent intent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The package ID is appended to store_url directly, with no separator added.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + ": " + getString(R.string.store_url) + BuildConfig.APPLICATION_ID);
        // The chooser asks the user to pick a target app each time, titled with share_app.
        return Intent.createChooser(intent, getString(R.string.share_app));
    }
}
