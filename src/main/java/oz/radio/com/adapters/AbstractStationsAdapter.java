package oz.radio.com.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import oz.radio.com.MainActivity;
import oz.radio.com.R;
import oz.radio.com.models.Station;
import oz.radio.com.util.Stations;

/**
 * Base adapter for station lists. Subclasses supply the first page through toFirstPage and each
 * page of data through getStations; while a search is running, stations holds the filtered result.
 */
abstract public class AbstractStationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    MainActivity context;
    RecyclerView.LayoutManager layoutManager;
    public List<Station> stations;
    public int page = 0;
    public boolean canRequest = true;
    private boolean filtering = false;
    public boolean canScroll = false;
    /**
     * Vista seleccionada para poner el efecto de que funciona el boton PLAY.
     */
    View lastView;
    /**
     * Variable que tiene la "escucha" que se notifica al momento del cambio de estado o click del elemento.
     */
    Listener listener;
    /**
     * Preferencia del sistema.
     */
    public SharedPreferences pref;
    /**
     * Define la accion a realizar de filtrado al momento de hacer la accion de busqueda.
     */
    Filter filter;
    /**
     * Define cuantas emisoras se va a traer en cada paginación de emisoras.
     */
    int PAGE_SIZE = 100;
    /**
     * Objeto que tiene la animación de carga de emisoras.
     */
    SimpleItemAnimator animation = new DefaultItemAnimator();

    /**
     * Método constructor de adaptador.
     *
     * @param context       Vista desde el cual se invoca el adapatador.
     * @param layoutManager Manejador de vista.
     */
    public AbstractStationsAdapter(Context context, RecyclerView.LayoutManager layoutManager) {
        // The cast fails unless the adapter is created from MainActivity, which the click
        // listeners and the preferences depend on.
        this.context = (MainActivity) context;
        pref = this.context.getSharedPreferences(
                context.getString(R.string.preferences), Context.MODE_PRIVATE
        );
        this.layoutManager = layoutManager;
        // toFirstPage runs during construction, before any subclass field is initialised, so it
        // may use only fields declared here.
        layoutManager.scrollToPosition(0);
        toFirstPage();
        filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                // toString throws on a null constraint, so a null query never reaches the
                // empty-text check below.
                String search = charSequence.toString().toLowerCase();
                if (listener != null)
                    listener.onStartFiltering();
                // Only a query longer than three characters filters; "rock" filters, "roc"
                // restores the first page.
                if (!search.equals("") && !search.equals(null) && search.length() > 3) {
                    setFiltering(true);
                    List<Station> newStations = new ArrayList<>();
                    List<Station> database = Stations.getInstance().getStationsDb();
                    // El texto buscado se compara de forma literal.
                    String query = "(.*)" + Pattern.quote(search) + "(.*)";
                    for (Station model : database) {
                        if (
                                model.getName().toLowerCase().matches(query) ||
                                        model.getCategory().toLowerCase().matches(query) ||
                                        model.getCity().toLowerCase().matches(query)
                                ) {
                            newStations.add(model);
                        }
                    }
                    results.values = newStations;
                    results.count = newStations.size();
                }
                // Clearing the search leaves values null: publishResults reloads the first page.
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The list is replaced on the UI thread, and notifyDataSetChanged then rebinds
                // every row.
                if (filterResults.values == null) {
                    toFirstPage();
                    setFiltering(false);
                } else
                    stations = (List<Station>) filterResults.values;
                if (listener != null)
                    listener.onStopFiltering();
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Define el lugar de la página desde el cual se harán las peticiones del scroll.
     */
    abstract public void toFirstPage();

    /**
     * Método que permite el scroll a los elementos de la lista.
     *
     * @param isUp  True si el scroll es para arriba, false si no.
     * @param count Número de elementos a los que se les hizo scroll.
     * @return Número de emisoras obtenidas, -1 si no se movió la lista o 0 si no hay más emisoras.
     */
    public int scroll(boolean isUp, int count) {
        // page is never changed in this class, so both directions read relative to the current
        // page index.
        int index = this.page;
        // Set to false before loading so a second scroll cannot start a request while this one
        // runs; it stays false when nothing comes back.
        canRequest = false;
        if (isUp && index > 0) {
            index = index - 1;
        }
        // The offset is in items, not pages: page 2 with a page size of 100 starts at item 200.
        List<Station> stationNew = getStations(PAGE_SIZE, index * PAGE_SIZE);
        if (stationNew == null || stationNew.size() <= 0) {
            canRequest = false;
            return 0;
        }
        int newCount;
        // When more than one page was scrolled, the surplus is trimmed from the list. For example,
        // count 150 gives newCount 50.
        if (count > PAGE_SIZE)
            newCount = count - PAGE_SIZE;
        else {
            newCount = stationNew.size();
        }
        int posSeek = stationNew.size();
        if (isUp) {
            if (this.page != 0) {
                if (count > PAGE_SIZE) {
                    deleteItems(newCount, true);
                }
                this.stations = Stations.join(stationNew, stations);
            } else {
                // On the first page there is nothing above to prepend, so -1 tells the caller the
                // list did not move.
                posSeek = -1;
            }
            canRequest = true;
        } else {
            if ((index - 1) == 0 && stations.size() > PAGE_SIZE) {
                posSeek = -1;
            } else {
                if (count >= PAGE_SIZE) {
                    deleteItems(newCount, isUp);
                }
                // The return value is discarded, so any appending depends on what join does with
                // its first argument.
                Stations.join(stations, stationNew);
            }
            // A short page means the end of the data, so further requests stay blocked.
            if (stationNew.size() >= PAGE_SIZE) {
                canRequest = true;
            }
        }
        notifyDataSetChanged();
        return posSeek;
    }

    /**
     * Método que obtiene las emisoras.
     *
     * @param pageSize    Cantidad de emisoras a solicitar
     * @param offset      Posición desde la cual se solicitan las emisoras
     * @return List<Station> Lista de emisoras
     */
    abstract List<Station> getStations(int pageSize, int offset);

    @Override
    public long getItemId(int position) {
        // getItemId is overridden but setHasStableIds is not called here, so RecyclerView ignores
        // these ids.
        return stations.get(position).getId();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Método usado para "crear" o especificar la vista desde el cual se realiza el inflate.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_stations_item, parent, false);
        /**
         * Declaración de función al hacer el click en cada una de las emisoras.
         */
        RelativeLayout group_station = itemView.findViewById(R.id.group_station);
        group_station.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The tag is set in onBindViewHolder, so it always holds the station bound to this
                // row.
                Station model = (Station) view.getTag();
                if (lastView != null) {
                    // The play marker is moved from the previously chosen row to this one, so only
                    // one row shows it.
                    RelativeLayout g = (RelativeLayout) lastView.getParent();
                    ImageView img = g.findViewById(R.id.tocar1);
                    img.setVisibility(View.GONE);
                }
                RelativeLayout group = (RelativeLayout) view.getParent();
                ImageView tocar = group.findViewById(R.id.tocar1);
                tocar.setVisibility(View.VISIBLE);
                lastView = view;
                // The listener must be set through onListener before rows are clicked; it is not
                // null-checked here.
                listener.onClickStation(model);
            }
        });

        /**
         * Listener por el cual de hace click en marcar la emisora como favorita.
         */
        ImageButton fav = itemView.findViewById(R.id.item1);
        fav.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                listener.onClickFav(view);
            }
        });
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        try {
            Station model = stations.get(position);
            // Any nonzero favourite value counts as a favourite.
            boolean isFav = model.getFavorite() == 0 ? false : true;
            viewHolder.stationName.setText(parseText(model.getName()));
            viewHolder.fav.setTag(model);
            viewHolder.group.setTag(model);
            viewHolder.city.setText(parseText(model.getCity()));
            viewHolder.tag.setText(parseText(model.getCategory()));
            viewHolder.fav.setSelected(isFav);
            viewHolder.tocar1.setVisibility(View.GONE);
            // Buscar emisora que se esta reproduciendo.
            String LastStationStr = pref.getString(
                    "oz.radio.radioz.LastStation", "");
            // The saved playing station is reparsed for every bound row, and its name, city and
            // category are compared to mark the playing row.
            if (!LastStationStr.equals("")) {
                JSONTokener tokener = new JSONTokener(LastStationStr);
                // Throws ClassCastException, which the catch does not handle, if the stored value
                // is not a JSON object.
                JSONObject lastStation = (JSONObject) tokener.nextValue();
                if (model.getName().equals(lastStation.getString("name")) &&
                        model.getCity().equals(lastStation.get("city")) &&
                        model.getCategory().equals(lastStation.get("category"))) {
                    viewHolder.tocar1.setVisibility(View.VISIBLE);
                    lastView = viewHolder.group;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Método que obtiene el tamaño de la lista dependiendo del número de items.
     *
     * @return Tamaño de la lista.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (stations != null)
            count = stations.size();
        // The listener is called on every count query, so it must be set before the RecyclerView
        // first asks for the item count.
        listener.onCount(count);
        return count;
    }

    /**
     * Obtiene un color de los recursos según la versión de Android.
     *
     * @param id ID de recurso del color.
     * @return Valor int del color.
     */
    public int theColor(int id) {
        // Below API 23 the deprecated Resources.getColor is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Elimina los items del estándar de la paginación para el Scroll.
     *
     * @param newCount    Tamaño de los elementos que se van a mostrar.
     * @param isDecrement Indica si se va hacia arriba (true) o hacia abajo (false).
     */
    public boolean deleteItems(int newCount, boolean isDecrement) {
        // Builds a new list that keeps only non-favourite stations inside the range that stays. If
        // newCount is not smaller than the list size, the list is emptied.
        List<Station> newStations = new ArrayList<Station>();
        if (newCount < stations.size()) {
            for (int i = 0; i < stations.size(); i++) {
                Station model = stations.get(i);
                // When scrolling down, the first newCount items are dropped. When scrolling up,
                // the last newCount items are dropped.
                if (!isDecrement && newCount <= i && model.getFavorite() == 0)
                    newStations.add(model);
                else if (isDecrement && i < (stations.size() - newCount) && model.getFavorite() == 0)
                    newStations.add(model);
            }
        }
        stations = newStations;
        // Always returns false.
        return false;
    }

    /**
     * Método que pone en mayúscula la primera letra y reemplaza los guiones bajos por espacios.
     *
     * @param p String de origen.
     * @return String modificado.
     */
    public String parseText(String p) {
        // An empty string, such as a station's missing city, is returned as it is. For example,
        // "pop_rock" becomes "Pop rock".
        if (p.isEmpty())
            return p;
        StringBuilder b = new StringBuilder(p);
        return b.substring(0, 1).toUpperCase() + b.substring(1).replace('_', ' ');
    }

    public boolean isFiltering() {
        return filtering;
    }

    public void setFiltering(boolean filtering) {
        this.filtering = filtering;
    }

    /**
     * Define la escucha de eventos que se llevan acabo en el componente
     *
     * @param listener
     */
    public void onListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Eventos que notifica el adaptador.
     */
    public interface Listener {
        void onClickStation(Station p);

        void onClickFav(View v);

        void onCount(int count);

        void onStartFiltering();

        void onStopFiltering();
    }
    /** View Holder **/
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView stationName, city, tag;
        ImageButton fav;
        ImageView tocar1;
        RelativeLayout group;
        View parentView;

        public ViewHolder(View item) {
            super(item);
            stationName = item.findViewById(R.id.item0);
            fav = item.findViewById(R.id.item1);
            city = item.findViewById(R.id.city);
            tag = item.findViewById(R.id.category);
            tocar1 = item.findViewById(R.id.tocar1);
            group = item.findViewById(R.id.group_station);
            parentView = item;
        }
    }
}
