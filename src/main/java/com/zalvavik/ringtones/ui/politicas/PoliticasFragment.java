/*
 * Displays a static screen by inflating the fragment_politicas layout without attaching it; the
 * fragment keeps no state and wires up no listeners or other behavior.
 */
package com.zalvavik.ringtones.ui.politicas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalvavik.ringtones.R;

public class PoliticasFragment extends Fragment {

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_politicas, container, false);
    }
}
