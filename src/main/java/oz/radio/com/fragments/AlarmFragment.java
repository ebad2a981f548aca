/*
 * Lets the user pick a radio station and a time of day, then schedule or cancel a wake-up alarm
 * through Alarma. The alarm is kept as one JSON string in shared preferences under
 * oz.radio.radioz.StationAlarm, holding station, activo, hora and minuto. seleccionarRadio writes
 * the chosen station, crearAlarma toggles activo and schedules or cancels, and onCreateView
 * restores the screen from the record. The hora and min fields hold the time being edited, which
 * the four arrow buttons change with wrap-around.
 */
package oz.radio.com.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

import oz.radio.com.MainActivity;
import oz.radio.com.R;
import oz.radio.com.adapters.StationsAlarmAdapter;
import oz.radio.com.util.Alarma;

public class AlarmFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Opened in onCreateView; seleccionarRadio and crearAlarma read it, so they rely on the view
     * having been created first.
     */
    public SharedPreferences pref;

    private TextView text_hora, text_min;
    TextView t_alarm_text;

    /**
     * Time being edited, kept within 0-23 and 0-59 by the arrow handlers; crearAlarma receives
     * these values.
     */
    int hora = 0, min = 0;
    Button b_activar_alarma;


    public static AlarmFragment newInstance() {
        return new AlarmFragment();
    }

    public AlarmFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Builds the screen and wires the arrow and toggle buttons. It then restores the saved alarm
     * so the labels, the toggle text and the hidden controls match what is stored.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_alarm,container,false);
        pref = getActivity().getSharedPreferences(getString(R.string.preferences), Context.MODE_PRIVATE);
        // The cast requires the host to be MainActivity, which supplies the toolbar setup and
        // createBannerAds.
        MainActivity mainActivity = (MainActivity) getContext();





        text_hora = view.findViewById(R.id.alarm_hora);
        text_min = view.findViewById(R.id.alarm_min);
        t_alarm_text  = view.findViewById(R.id.alarm_text);
        b_activar_alarma = view.findViewById(R.id.activar_alarma);


        androidx.appcompat.widget.Toolbar toolbar = view.findViewById(R.id.toolbar_alarm);
        mainActivity.setSupportActionBar(toolbar);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        ImageButton b_aumentar_hora = view.findViewById(R.id.arriba_hora);
        ImageButton b_aumentar_min = view.findViewById(R.id.arriba_min);
        ImageButton b_disminuir_hora = view.findViewById(R.id.abajo_hora);
        ImageButton b_disminuir_min = view.findViewById(R.id.abajo_min);

        // This finds the same view as t_alarm_text; the restore code below uses this local, and
        // crearAlarma uses the field.
        TextView textAlarm = view.findViewById(R.id.alarm_text);

        RecyclerView recycler = view.findViewById(R.id.lista_alarma);
        recycler.setLayoutManager(new GridLayoutManager(view.getContext(), 1));
        StationsAlarmAdapter adapter = new StationsAlarmAdapter((MainActivity) view.getContext(),this);
        recycler.setAdapter(adapter);


        // The banner is built in code with the unit id from resources, placed in the adView
        // container and handed to MainActivity to load.
        AdView adView = new AdView(mainActivity);
        adView.setAdUnitId(getString(R.string.banner_admob));
        LinearLayout adContainer = view.findViewById(R.id.adView);
        adContainer.addView(adView);
        mainActivity.createBannerAds(adView);

        b_aumentar_hora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hour up wraps from 23 back to 0.
                if (puedeAumentar(hora, "hora")){
                    hora++;
                }else {
                    hora = 0;

                }
                text_hora.setText(agregarCero(hora));
            }
        });

        b_aumentar_min.setOnClickListener(new View.OnClickListener() {
   @Override
            public void onClick(View v) {
                        // Minute up past 59 resets to 0 and carries into the hour, which itself
                        // wraps from 23 to 0, so 23:59 becomes 00:00.
                        if(puedeAumentar(min, "minuto")){
                            min++;
                        }else{
                            min = 0;
                                if(puedeAumentar(hora,"hora")){
                                    hora++;
                                }else{
                                    hora = 0;
                                }
                            // Only the carry branch changes the hour, so only it refreshes the
                            // hour label.
                            text_hora.setText(agregarCero(hora));
                        }
                        text_min.setText(agregarCero(min));
                }

        });

        b_disminuir_hora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hour down wraps from 0 to 23.
                if (puedeDisminuir(hora)){
                    hora--;
                }else{
                    hora = 23 ;
                }
                text_hora.setText(agregarCero(hora));
            }
        });

        b_disminuir_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minute down from 0 borrows from the hour: 07:00 becomes 06:59, and 00:00 becomes
                // 23:59.
                if(puedeDisminuir(min)){
                    min--;
                }else{
                    min = 59 ;
                    if(puedeDisminuir(hora)){
                        hora--;
                    }else{
                        hora = 23 ;
                    }
                    text_hora.setText(agregarCero(hora));
                }

                text_min.setText(agregarCero(min));
            }
        });

        b_activar_alarma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // crearAlarma returns true only when it has just activated the alarm;
                // deactivation, a missing record or a JSON error all show the controls again.
                if(crearAlarma(hora, min)){
                    ocultar(b_aumentar_hora,b_aumentar_min,b_disminuir_hora,b_disminuir_min, recycler);
                }else{
                    mostrar(b_aumentar_hora,b_aumentar_min,b_disminuir_hora,b_disminuir_min, recycler);
                }
            }
        });

        // When no alarm was ever stored, this default comes back and the restore block is skipped,
        // leaving 00:00 and the controls visible.
        String pref_alarm = pref.getString("oz.radio.radioz.StationAlarm", "");
        String s_activado = getResources().getString(R.string.activado);
        String s_desactivado = getResources().getString(R.string.desactivado);
        if (pref_alarm != "") {
            try {
                JSONObject alarm = new JSONObject(pref_alarm);

                // When active, the toggle shows the deactivate text, the time and station controls
                // are hidden, and the stored station name is shown.
                if(alarm.getBoolean("activo")){
                    b_activar_alarma.setText(s_desactivado);
                    ocultar(b_aumentar_hora,b_aumentar_min,b_disminuir_hora,b_disminuir_min, recycler);
                    JSONObject station = alarm.getJSONObject("station");
                    textAlarm.setText(station.getString("name"));
                    textAlarm.setVisibility(View.VISIBLE);


                }else{
                    b_activar_alarma.setText(s_activado);
                    mostrar(b_aumentar_hora,b_aumentar_min,b_disminuir_hora,b_disminuir_min, recycler);
                    textAlarm.setVisibility(View.GONE);
                }

                // The fields are reloaded too, so the next arrow press continues from the saved
                // time rather than from 00:00.
                text_hora.setText(agregarCero(alarm.getInt("hora")));
                text_min.setText(agregarCero(alarm.getInt("minuto")));
                hora = alarm.getInt("hora");
                min = alarm.getInt("minuto");

            }catch (JSONException err){
              err.printStackTrace();
            }

        }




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
     * Pads to two digits for display: 7 gives "07" and 23 gives "23".
     */
    public String  agregarCero(int num){
        String cad;
        if(num < 10){
            cad =  "0" + num;
        }else {
            cad =  ""+ num;
        }

        return cad;
    }

    /**
     * GONE removes the views from layout, so the remaining controls close up the space.
     */
    public void ocultar(View ...views){
        for(View v: views){
            v.setVisibility(View.GONE);
        }
    }

    public void mostrar(View ...views){
        for(View v: views){
             v.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Marks the tapped station row and stores the row's JSON tag as the alarm's station. The
     * stored record is reset to inactive at 00:00, while the on-screen hora and min fields stay as
     * they are.
     */
    public void seleccionarRadio(View item, View prevSelectedItem){


        // On the first pick there is no earlier row whose check mark needs clearing.
        if(prevSelectedItem!= null){
            ImageView imageView = prevSelectedItem.findViewById(R.id.tocar1);
            imageView.setVisibility(View.GONE);
        }
        ImageView imageView = item.findViewById(R.id.tocar1);
        imageView.setVisibility(View.VISIBLE);

        JSONObject station = (JSONObject) item.getTag();
        // Defaults to an empty JSON object so the first selection can create the record.
        String pref_alarm = pref.getString("oz.radio.radioz.StationAlarm", "{}");

        try {
            JSONObject alarm = new JSONObject(pref_alarm);
            alarm.put("station", station);
            alarm.put("activo", false);
            alarm.put("hora", 0);
            alarm.put("minuto", 0);

            // commit writes synchronously, so a following crearAlarma reads the new station.
            pref.edit().putString("oz.radio.radioz.StationAlarm", alarm.toString()).commit();
            System.out.println(alarm.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Toggles the stored alarm. If inactive, it schedules through Alarma, saves activo true with
     * hora and minuto, shows the station name and returns true. If active, it cancels, saves
     * activo false and returns false. With no stored record, meaning no station has been chosen
     * yet, it shows a toast and returns false; a JSON error also ends in false.
     */
    public boolean crearAlarma(int hora, int min){

        String s_desactivado = getResources().getString(R.string.desactivado);
        String s_activar = getResources().getString(R.string.activado);

                String pref_alarm = pref.getString("oz.radio.radioz.StationAlarm", "");
                if(pref_alarm != ""){
                    try {
                        JSONObject alarm = new JSONObject(pref_alarm);


                        if(!alarm.getBoolean("activo")){
                            // The station entry is handed over as its JSON text.
                            Alarma.programarAlarma(alarm.getString("station"), hora, min, getContext(), false);

                            alarm.put("activo", true);
                            alarm.put("hora", hora);
                            alarm.put("minuto", min);

                            b_activar_alarma.setText(s_desactivado);
                            pref.edit().putString("oz.radio.radioz.StationAlarm", alarm.toString()).commit();

                            JSONObject station = alarm.getJSONObject("station");

                            t_alarm_text.setText(station.getString("name"));
                            t_alarm_text.setVisibility(View.VISIBLE);

                            return true;

                        }else{
                            // hora and minuto stay stored after cancelling, so reopening the
                            // screen shows the last alarm time.
                            Alarma.cancelarAlarma(getContext());

                            alarm.put("activo", false);
                            b_activar_alarma.setText(s_activar);

                            pref.edit().putString("oz.radio.radioz.StationAlarm", alarm.toString()).commit();
                            t_alarm_text.setVisibility(View.GONE);

                            return false;
                        }

                    }catch (JSONException err){
                        err.printStackTrace();
                    }

                }else {
                    // aquí un Toast
                   Toast.makeText(getActivity(), getResources().getString(R.string.mensaje_error_alarma), Toast.LENGTH_SHORT).show();
                }
        return false;
    }

    /**
     * Says whether a value may rise by one without wrapping: minutes below 59, hours below 23.
     * Callers pass the literals "minuto" or "hora", and any other label gives false.
     */
    public boolean puedeAumentar(int minuto, String tiempo){

        if(tiempo == "minuto"){
            if(minuto < 59){
                return true;
            }else return false;
        }else if (tiempo == "hora"){
            if(minuto < 23){
                return true;
            }else return false;

        }else return false;
    }

    /**
     * Returns true above 0, so 0 is where callers wrap to 59 or 23.
     */
    public boolean puedeDisminuir(int minuto){
            if(minuto > 0){
                return true;
            }else return false;
    }

}
