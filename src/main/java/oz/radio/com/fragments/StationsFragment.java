/*
 * Station list tab: a RecyclerView backed by StationsAdapter that moves between pages as the user
 * scrolls, plus a floating button that jumps back to the top. Adapter events (station taps,
 * favourite clicks, filtering start and stop) are forwarded to the host activity through
 * OnStationsFragmentListener. A station tap is first saved as JSON under the last-station
 * preference key that HomeFragment reads. The fragment also implements StationsInterface and
 * passes itself to the adapter.
 */
package oz.radio.com.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import oz.radio.com.MainActivity;
import oz.radio.com.R;
import oz.radio.com.adapters.AbstractStationsAdapter;
import oz.radio.com.adapters.StationsAdapter;
import oz.radio.com.models.Station;
import oz.radio.com.util.Stations;
import oz.radio.com.util.StationsInterface;

public class StationsFragment extends Fragment implements StationsInterface {

    public SharedPreferences pref;
    private OnStationsFragmentListener listener;
    public StationsAdapter adapter;
    View rootView;

    public static StationsFragment newInstance() {
        return new StationsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView   = inflater.inflate(R.layout.fragment_stations, container, false);
        final MainActivity activity = (MainActivity) getActivity();
        Stations.getInstance().setContext(getContext());

        pref=activity.getSharedPreferences(getString(R.string.preferences), Context.MODE_PRIVATE);

        RecyclerView list = rootView.findViewById(R.id.list_stations);
        // The layout manager comes from the RecyclerView as set up in the layout file, and all the
        // paging arithmetic below reads from it.
        final RecyclerView.LayoutManager layoutM = list.getLayoutManager();
        final FloatingActionButton Fbutton = rootView.findViewById(R.id.f_button_up);

        adapter  = new StationsAdapter(getContext(),this,layoutM);
        adapter.onListener(new AbstractStationsAdapter.Listener() {
            @Override
            public void onStartFiltering() {
                startFiltering();
            }
            @Override
            public void onStopFiltering() {
                stopFiltering();
            }
            @Override
            public void onClickStation(final Station item) {

                // Stored with commit before forwarding, so the key read by HomeFragment's play
                // button and footer already holds this station.
                pref.edit().putString("oz.radio.radioz.LastStation", item.toJson().toString()).commit();
                clickStation( item );


            }
            @Override
            public void onClickFav(View view) {
                clickFav(view);
            }

            @Override
            public void onCount(int count) {

            }
        });
        list.setAdapter(adapter);

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutM.getChildCount();
                int totalItemCount = layoutM.getItemCount();
                // Paging runs only when items are present and while the adapter allows scrolling.
                if (totalItemCount > 0) {
                    if (adapter.canScroll) {
                        int pastVisiblesItems = 0;
                        View firstChild = layoutM.getChildAt(0);
                        // With no child laid out, the first position stays 0, which blocks forward
                        // paging because that needs a position above 0.
                        if (firstChild != null)
                            pastVisiblesItems = layoutM.getPosition(firstChild);
                        // load the next page when within two screens of the end
                        if (!adapter.isFiltering() && (visibleItemCount * 2) + pastVisiblesItems >= totalItemCount && pastVisiblesItems > 0) {

                            // Example: with 10 visible, the first visible at 31 and 50 items, 20 +
                            // 31 >= 50, so the next page is requested when allowed. With 60
                            // stations and 20 returned by scroll, the view jumps to 60 - 20 - 20 =
                            // 20.
                            if (adapter.canRequest && adapter.page >= 0) {
                                adapter.page++;
                                final int removeItems = adapter.scroll(false, totalItemCount);

                                layoutM.scrollToPosition((adapter.stations.size() - removeItems) - (visibleItemCount * 2));

                            }
                            return;
                        } else if (!adapter.isFiltering() && pastVisiblesItems <= visibleItemCount) {

                            // Reached when the first visible item is within one screen of the top.
                            // page is lowered before scroll(true) runs, and a result of -1 leaves
                            // the position unchanged.
                            if (adapter.page > 0) {
                                adapter.page--;
                                int removeItems = adapter.scroll(true, totalItemCount);

                                if (removeItems != -1)
                                    layoutM.scrollToPosition((adapter.stations.size() - removeItems) + (visibleItemCount * 2));


                            }


                        }
                    }
                }
            }
        });

        Fbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // metodo para ir al inicio del recyclerlist

                if(adapter.page == 0) {
                    layoutM.scrollToPosition(0);
                }else{
                    // On a later page, the adapter is also returned to its first page and redrawn.
                    layoutM.scrollToPosition(0);
                    adapter.toFirstPage();
                    adapter.notifyDataSetChanged();

                }
                // After the hide animation, the button is set INVISIBLE explicitly.
                Fbutton.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                    @Override
                    public void onHidden(FloatingActionButton fab) {
                        super.onHidden(fab);
                        fab.setVisibility(View.INVISIBLE);
                    }
                });

            }
        });
        return rootView;
    }


    @Override
    public void clickFav(View view) {
        // These methods forward adapter events to the host activity assigned in onAttach.
        listener.onClickFav(view);
    }

    @Override
    public void clickStation(Station item) {
        listener.onClickStation(item);
    }

    public void startFiltering() {
        listener.onStartFiltering();
    }

    public void stopFiltering() {
        listener.onStopFiltering();
    }


    public interface OnStationsFragmentListener {
        void onClickFav(View view);
        void onClickStation(Station item);
        void onStartFiltering();
        void onStopFiltering();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnStationsFragmentListener; otherwise attaching fails with a
            // ClassCastException.
            listener = (OnStationsFragmentListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString()+" must implement ");
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

}
