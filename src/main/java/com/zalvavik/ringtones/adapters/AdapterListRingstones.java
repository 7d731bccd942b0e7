/*
 * Supplies ringtone rows to a list and lets the list be narrowed by name. Each row's play button
 * opens PlayerActivity with that row's position, and the shared MainActivity2.clicks counter
 * decides when a full-screen ad is also requested. The static listRing holds what is shown, while
 * RingFilterList keeps the constructor's list; the filter builds results from RingFilterList and
 * publishResults swaps them into listRing, so getCount, getItem and positions follow the latest
 * filter.
 */
package com.zalvavik.ringtones.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvavik.ringtones.MainActivity2;
import com.zalvavik.ringtones.PlayerActivity;
import com.zalvavik.ringtones.R;
import com.zalvavik.ringtones.items.Ringtone;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class AdapterListRingstones extends BaseAdapter implements Filterable {
    /**
     * Static, so one list is shared by every instance and by other classes; each constructor call
     * and each filter result overwrites it.
     */
    public static ArrayList<Ringtone> listRing;
    Context context;
    ValueFilter valueFilter=null;
    /**
     * The unfiltered list; every filter pass starts from it, so shortening a query widens the
     * results again.
     */
    private ArrayList<Ringtone> RingFilterList;
    public AdapterListRingstones (Context context, ArrayList<Ringtone> listRing) {
        this.context = context;
        this.listRing = listRing;
        this.RingFilterList = listRing;
    }
    @Override
    public int getCount() {
        return listRing.size();
    }
    @Override
    public Object getItem(int position) {
        return listRing.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        View v = LayoutInflater.from(context).inflate(R.layout.item_music, null);

        TextView txt_nombre = v.findViewById(R.id.name_cancion);
        txt_nombre.setText(listRing.get(position).name );

        ImageButton btn_escuchar =  v.findViewById(R.id.btn_play);

        btn_escuchar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PlayerActivity.class);
                // The position indexes the current, possibly filtered, listRing.
                intent.putExtra("posicion",position);


                /** Show FulScreen Ad */
                if (MainActivity2.clicks>= 2) {
                    MainActivity2.clicks = 0;
                    loadInterstitialAd();


                } else {
                    MainActivity2.clicks = MainActivity2.clicks + 1;
                }

                // The player starts either way; the ad loads in the background and shows over it
                // once loading finishes.
                context.startActivity(intent);

            }
        });

        return v ;
    }
    private void loadInterstitialAd() {
        final InterstitialAd mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
            }

        });
    }
    @Override
    public Filter getFilter() {
        // Created once and reused by later getFilter calls.
        if(valueFilter==null) {

            valueFilter=new ValueFilter();
        }

        return valueFilter;
    }
    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results=new FilterResults();
            // A null or empty query restores the full original list.
            if(constraint != null && constraint.length()>0){
                ArrayList<Ringtone> filterList=new ArrayList<Ringtone>();
                for(int i=0;i<RingFilterList.size();i++){
                    // Case-insensitive substring match: query "ro" matches "Rock" because "ROCK"
                    // contains "RO".
                    if((RingFilterList.get(i).name.toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {

                        // Matches are copied into new Ringtone objects, so changes to filtered
                        // items do not reach RingFilterList.
                        Ringtone ring = new Ringtone(RingFilterList.get(i).id, RingFilterList.get(i).name,
                                RingFilterList.get(i).size, RingFilterList.get(i).url, RingFilterList.get(i).type);
                        filterList.add(ring);
                    }
                }
                results.count=filterList.size();
                results.values=filterList;
            }else{
                results.count=RingFilterList.size();
                results.values=RingFilterList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            listRing=(ArrayList<Ringtone>) results.values;
            notifyDataSetChanged();
        }
    }
}
