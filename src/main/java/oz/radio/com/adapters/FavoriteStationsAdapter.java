/*
 * Lists the favorite stations, stored as a JSON array string in shared preferences, loading the
 * whole list at once instead of in pages.
 */
package oz.radio.com.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import oz.radio.com.models.Station;
import oz.radio.com.util.Stations;

public class FavoriteStationsAdapter extends AbstractStationsAdapter {

    public FavoriteStationsAdapter(Context ctx, RecyclerView.LayoutManager lm) {
        super(ctx, lm);
    }

    @Override
    public void toFirstPage() {
        stations = getStations(0, 0);
        notifyDataSetChanged();
    }

    /**
     * Both arguments are ignored; with no stored favorites the default empty array is parsed.
     */
    @Override
    List<Station> getStations(int pageSize, int offset) {
        String favoritos = pref.getString(
                "oz.radio.radioz.Favorites", "[]");
        return Stations.transformToModel(favoritos);
    }
}
