package com.zalvavik.ringtones.ui.more;

import android.content.Intent;
import android.net.Uri;

import com.zalvavik.ringtones.R;
import com.zalvavik.ringtones.ui.shared.SharedFragment;

public class MoreFragment extends SharedFragment {

    @Override
    protected int texto() {
        return R.string.more_apps;
    }

    //la pagina de las apps del desarrollador en la tienda
    @Override
    protected Intent intent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_apps_url)));
    }
}
