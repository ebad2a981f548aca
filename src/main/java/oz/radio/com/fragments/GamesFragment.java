/*
 * Shows a list of games bundled as HTML assets and opens the tapped one in GameActivity.
 * onCreateView adds a banner ad to the app bar, sets the toolbar on MainActivity, fills the list
 * with four pairs of asset URL and cover image, and binds them through ListGamesAdapter. A tap
 * looks up the game by its position and passes its URL to GameActivity as the url extra.
 */
package oz.radio.com.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import oz.radio.com.GameActivity;
import oz.radio.com.MainActivity;
import oz.radio.com.R;
import oz.radio.com.adapters.ListGamesAdapter;
import oz.radio.com.util.GamePojo;

public class GamesFragment extends Fragment {

    /**
     * The list is a field that lives as long as the fragment; each onCreateView empties it before
     * adding the four games, so recreating the view does not repeat them.
     */
    private  List<GamePojo> list= new ArrayList<>();
    private ListGamesAdapter adapter;
    private RecyclerView recyclerView;

    public static GamesFragment newInstance() {
        return new GamesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game,container,false);
        MainActivity mainActivity = (MainActivity) getContext();


        // The banner is created in code with the unit id from resources, placed inside the app bar
        // and handed to MainActivity to load.
        AdView adView = new AdView(mainActivity);
        adView.setAdUnitId(getString(R.string.banner_admob));

        AppBarLayout adContainer = view.findViewById(R.id.appbar_game);
        adContainer.addView(adView);
        mainActivity.createBannerAds(adView);


        list.clear();
        list.add(new GamePojo("file:///android_asset/CrappyBird/index.html", "portada_crappy.jpg"));
        list.add(new GamePojo("file:///android_asset/hextris/index.html", "portada_hextris.jpg"));
        list.add(new GamePojo("file:///android_asset/missile-game/index.html", "portada_missile.jpg"));
        list.add(new GamePojo("file:///android_asset/0hh1/index.html", "portada_0hh1.jpg"));


        recyclerView =  view.findViewById(R.id.list_games);

        androidx.appcompat.widget.Toolbar toolbar = view.findViewById(R.id.toolbar);
        mainActivity.setSupportActionBar(toolbar);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adapter = new ListGamesAdapter(view.getContext(), list);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), GameActivity.class);
                // The position indexes the same list the adapter was given, so rows map to games
                // in the order they were added above.
                String url = list.get(position).getUrl();
                intent.putExtra("url",url);
                startActivity(intent);
            }
        });


        return view;
    }



}
