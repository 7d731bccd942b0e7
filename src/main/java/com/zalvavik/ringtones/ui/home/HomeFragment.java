/*
 * Shows the ringtone catalog in a list, with a search box that filters it as the user types.
 * onCreateView inflates the layout, gets the list's adapter from crearAdapter, and then hooks the
 * text field so that each change passes the current text to that adapter's filter. The default
 * crearAdapter reads the catalog from a raw JSON resource and also stores it in the static
 * listRing. Subclasses can override crearAdapter to show another list, but the adapter they return
 * must be Filterable, or the cast in the listener fails.
 */
package com.zalvavik.ringtones.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalvavik.ringtones.R;
import com.zalvavik.ringtones.adapters.AdapterListRingstones;
import com.zalvavik.ringtones.items.Ringtone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class HomeFragment extends Fragment {
    /**
     * Static, so every instance sees the same list; it is replaced each time this class's
     * crearAdapter runs.
     */
    public static ArrayList<Ringtone> listRing = new ArrayList<Ringtone>();
    protected ListView lista;
    protected EditText buscar;

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        lista = root.findViewById(R.id.lista);
        lista.setAdapter(crearAdapter());

        buscar = root.findViewById(R.id.buscar);
        buscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The adapter is looked up at each keystroke, not captured once, so a subclass that
            // swaps adapters later is still filtered.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((Filterable) lista.getAdapter()).getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return root;
    }

    protected BaseAdapter crearAdapter() {
        listRing = leerCatalogo(getContext());
        return new AdapterListRingstones(getContext(), listRing);
    }

    //el catalogo de tonos: un arreglo JSON en res/raw
    static ArrayList<Ringtone> leerCatalogo(Context context) {
        ArrayList<Ringtone> rings = new ArrayList<Ringtone>();
        try (InputStream in = context.getResources().openRawResource(R.raw.ringtones)) {
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            // Every element needs the string keys id, name, size, url and type; a missing key
            // throws JSONException, which ends the loop but keeps the entries already added.
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                rings.add(new Ringtone(o.getString("id"), o.getString("name"), o.getString("size"),
                        o.getString("url"), o.getString("type")));
            }
        } catch (IOException | JSONException e) {
            // On a read or parse error, only the rings parsed so far are returned, which may be an
            // empty list.
            System.out.println(e);
        }
        return rings;
    }
}
