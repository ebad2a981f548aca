/*
 * Lists the favorite stations so one can be picked for the alarm, reusing the station row layout
 * and holder. Taps go to the fragment with the previously tapped row, and the row matching the
 * station saved for the alarm shows its playing marker.
 */
package oz.radio.com.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import oz.radio.com.MainActivity;
import oz.radio.com.R;
import oz.radio.com.fragments.AlarmFragment;

public class StationsAlarmAdapter extends RecyclerView.Adapter<AbstractStationsAdapter.ViewHolder> {
    MainActivity context;
    JSONArray lista;
    AlarmFragment frag;

    View lastView;

    public StationsAlarmAdapter(MainActivity context, AlarmFragment frag) {
        super();
        this.context = context;
        this.frag = frag;
        try {
            // The favorites are read once here, so later changes need a new adapter.
            lista = new JSONArray(frag.pref.getString("oz.radio.radioz.Favorites", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public AbstractStationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_stations_item, parent, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The fragment receives the tapped row and the previous one, so this call must
                // come before lastView is replaced.
                frag.seleccionarRadio(view, lastView);
                lastView = view;
            }
        });
        return new AbstractStationsAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AbstractStationsAdapter.ViewHolder holder, int position) {
        JSONObject json = null;
        try {
            json = (JSONObject) lista.get(position);
            holder.stationName.setText(parseText(json.getString("name")));
            holder.fav.setTag(json);
            holder.group.setTag(json);
            // The root view is tagged too because the click listener is attached to the root
            // rather than the group.
            holder.parentView.setTag(json);
            holder.city.setText(parseText(json.getString("city")));
            holder.tag.setText(parseText(json.getString("category")));
            holder.fav.setSelected(true);
            holder.tocar1.setVisibility(View.GONE);
            // Cargar la emisora seleccionada
            String LastStationStr = frag.pref.getString("oz.radio.radioz.StationAlarm", "");
            if (!LastStationStr.equals("")) {
                JSONTokener tokener = new JSONTokener(LastStationStr);
                // The saved alarm value is an object whose station field holds name, city and
                // category; the row is marked only when all three match.
                JSONObject lastStationJson = (JSONObject) tokener.nextValue();
                JSONObject lastStation = lastStationJson.getJSONObject("station");
                if (json.getString("name").equals(lastStation.getString("name")) &&
                        json.getString("city").equals(lastStation.get("city")) &&
                        json.getString("category").equals(lastStation.get("category"))) {
                    holder.tocar1.setVisibility(View.VISIBLE);
                    lastView = holder.parentView;
                }
            }
        } catch (JSONException e) {
            // A missing field or malformed JSON leaves the row partly filled and only prints the
            // error.
            e.printStackTrace();
        }
    }

    /**
     * Capitalizes the first character and turns underscores into spaces, so "hip_hop" shows as
     * "Hip hop".
     */
    public String parseText(String p) {
        if (p.isEmpty())
            return p;
        StringBuilder b = new StringBuilder(p);
        return b.substring(0, 1).toUpperCase() + b.substring(1).replace('_', ' ');
    }

    @Override
    public int getItemCount() {
        return lista.length();
    }
}
