/*
 * Pages through the station catalog of the shared Stations instance, with the first load fetching
 * two pages' worth.
 */
package oz.radio.com.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import oz.radio.com.fragments.StationsFragment;
import oz.radio.com.models.Station;
import oz.radio.com.util.Stations;

public class StationsAdapter extends AbstractStationsAdapter {

    public StationsAdapter(Context ctx, StationsFragment frag, RecyclerView.LayoutManager lm) {
        super(ctx, lm);
    }

    @Override
    public void toFirstPage() {
        this.page = 0;
        // The page is 0 here, so the offset is 0; only a full double page (200 stations) turns on
        // further requests and scrolling, otherwise both flags keep their previous values.
        stations = getStations(PAGE_SIZE * 2, page);
        if (stations.size() >= PAGE_SIZE * 2) {
            canRequest = true;
            canScroll = true;
        }
    }

    @Override
    List<Station> getStations(int pageSize, int offset) {
        Stations instance = Stations.getInstance();
        return instance.getStationsPaginate(pageSize, offset);
    }
}
