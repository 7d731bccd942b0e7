package com.zalvavik.ringtones.ui.favorite;

import android.widget.BaseAdapter;
import android.widget.Filterable;

import com.zalvavik.ringtones.adapters.AdapterListRingstonesFavorites;
import com.zalvavik.ringtones.bd.Bd_Controller;
import com.zalvavik.ringtones.ui.home.HomeFragment;

public class FavoriteFragment extends HomeFragment {

    @Override
    public void onResume() {
        super.onResume();
        //los favoritos cambian en el reproductor: se leen de nuevo cada vez que se muestra la lista
        lista.setAdapter(crearAdapter());
        ((Filterable) lista.getAdapter()).getFilter().filter(buscar.getText());
    }

    @Override
    protected BaseAdapter crearAdapter() {
        return new AdapterListRingstonesFavorites(getContext(), new Bd_Controller(getContext()).obtenerFavoritos());
    }
}
