package oz.radio.com.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import oz.radio.com.MainActivity;
import oz.radio.com.R;
import oz.radio.com.adapters.AbstractStationsAdapter;
import oz.radio.com.adapters.FavoriteStationsAdapter;
import oz.radio.com.models.Station;
import oz.radio.com.util.StationsInterface;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FavoritesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FavoritesFragment extends Fragment implements StationsInterface {
    public SharedPreferences pref;
    public FavoriteStationsAdapter adapter;
    MainActivity activity;
    RelativeLayout list_empty;

    public FavoritesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FavoritesFragment.
     */
    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both the preferences and the click handlers depend on the host being MainActivity.
        activity = (MainActivity) getActivity();
        pref = activity.getSharedPreferences(getString(R.string.preferences), Context.MODE_PRIVATE);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);

        list_empty = view.findViewById(R.id.list_empty);

        final RecyclerView recyclerView = view.findViewById(R.id.list_stations);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // The adapter is built once and kept across view recreation; the listener below reads
        // list_empty from the field, so it shows or hides the placeholder of the current view.
        if(adapter== null){
            adapter = new FavoriteStationsAdapter(getContext(),layoutManager);
            adapter.onListener(new AbstractStationsAdapter.Listener() {
                @Override
                public void onStartFiltering() {

                }

                @Override
                public void onCount(int i) {
                    // Shows the empty-list placeholder whenever the adapter reports zero stations.
                    if (i > 0) {
                        list_empty.setVisibility(View.GONE);
                    } else {
                        list_empty.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickStation(Station item) {
                    // Station and favourite clicks are sent to the activity, which handles
                    // playback and favourites.
                    activity.onClickStation(item);
                }

                @Override
                public void onClickFav(View view) {
                    activity.onClickFav(view);
                }

                @Override
                public void onStopFiltering() {

                }
            });
        }

        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Required by StationsInterface; clicks go through the adapter listener, so nothing is done
     * here.
     */
    @Override
    public void clickStation(Station item) {

    }

    @Override
    public void clickFav(View view) {

    }
}
