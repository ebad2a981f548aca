/*
 * Runs the home screen of the radio player: a footer with the current or last station, a play
 * toggle, a music volume bar, a search box that feeds the host activity, and a two-tab pager of
 * station lists. It follows PlayerService in two ways: through a binding, which hands over the
 * service object to query and command, and through a broadcast receiver that reports loading
 * results. A station tap goes through clickStation, which fills the footer, starts or redirects
 * the service, and runs a 16-second loading countdown that a loaded or failed broadcast cancels.
 * Binding happens in onAttach and onResume and ends in onStop or onDestroy, with isBindService
 * marking a live binding.
 */
package oz.radio.com.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import oz.radio.com.MainActivity;
import oz.radio.com.R;
import oz.radio.com.models.Station;
import oz.radio.com.services.PlayerService;
import oz.radio.com.util.Stations;

public class HomeFragment extends Fragment {

    /**
     * Audio service used to read and set the STREAM_MUSIC volume behind the seek bar.
     */
    AudioManager manager;
    public ProgressBar loadingSearch;
    ViewPager pager;
    HomeAdapter homeAdapter;
    public TextView currentStationName,mensaje;
    private OnHomeInteractionListener listener;
    public ImageButton play;
    /**
     * Set only while bound to the service; when it is null, startServicePlayer and clickStation
     * start the service instead of calling it.
     */
    public PlayerService playerService;
    public RelativeLayout footer;
    IntentFilter intentFilter;
    RelativeLayout loading;
    TextView contLoading;
    /**
     * Loading countdown created in onViewCreated; startProgress, stopProgressBar, onStop and the
     * receiver all use it, so they rely on the view having been created first.
     */
    CountDownTimer  contPercent;
    public SharedPreferences pref;



    /**
     * True from onServiceConnected until unbinding or the service's own shutdown. unbindService is
     * only called while it is set, because binds made with flag 0 may never connect.
     */
    boolean isBindService=false;

    /**
     * Receives the bound service; this same connection object is passed to every bindService and
     * unbindService call in the fragment.
     */
    ServiceConnection connectPlayerService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            PlayerService.BinderPlayer binderPlayer = (PlayerService.BinderPlayer)iBinder;
            playerService = binderPlayer.getService();
            // When the service shuts itself down, the play button, spinner and bound flag are
            // reset and the reference dropped, so the UI does not show playback that has stopped
            // and the next play starts the service again.
            binderPlayer.onDestroy(new PlayerService.Listener() {
                @Override
                public void onDestroy() {
                    playerService = null;
                    stopProgressBar();
                    play.setSelected(false);
                    isBindService=false;
                }
            });


            // Restores the screen when the fragment binds to a service that is already playing or
            // still loading, for example after returning to the app: the footer is shown, the
            // button is selected, and the countdown restarts from the beginning only while
            // loading.
            if(playerService.isPlaying() || playerService.isCargandoStation()){
                mensaje.setVisibility(View.GONE);
                play.setSelected(true);
                footer.setVisibility(View.VISIBLE);
                if(playerService.isCargandoStation()){
                    startProgress();
                }else
                    stopProgressBar();

                try {
                    currentStationName.setText(binderPlayer.getService().getStation().getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            isBindService=true;
        }



        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the service is lost without an unbind; the UI goes back to stopped, so a
            // later play starts a new service.
            playerService=null;
            play.setSelected(false);
            isBindService=false;
        }


    };

    public interface OnHomeInteractionListener {
        void onSearch(CharSequence cs);
    }

    /**
     * Handles the single action registered in intentFilter. The three boolean extras are checked
     * independently, so one intent can trigger more than one block.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("oz.radi.com.radioz.broadcast.string")) {
                // A service start marks the button as playing but hides the footer until a station
                // reports as loaded.
                if (intent.getBooleanExtra("start_service", false) == true) {

                    footer.setVisibility(View.GONE);
                    play.setSelected(true);



                }
                // The station loaded: the footer shows the name from the "name" extra, and the
                // countdown is cancelled before its retry message can appear.
                if (intent.getBooleanExtra("cancion_cargada", false)) {

                    mensaje.setVisibility(View.GONE);
                    footer.setVisibility(View.VISIBLE);
                    stopProgressBar();

                    play.setSelected(true);
                    currentStationName.setText(intent.getStringExtra("name"));

                }
                // Loading failed: the footer is replaced by the failure message, and the play
                // button keeps its selected state.
                if (intent.getBooleanExtra("cancion_no_cargada", false)) {

                    footer.setVisibility(View.GONE);
                    mensaje.setVisibility(View.VISIBLE);
                    mensaje.setText(getResources().getString(R.string.message_fail));
                    stopProgressBar();


                }
            }

        }
    };






    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The cast requires the host to be MainActivity, which supplies the action bar and
        // createBannerAds.
        final MainActivity activity = (MainActivity) getActivity();
        Stations.getInstance().setContext(getContext());

        // This is the same preferences file that StationsFragment writes the last tapped station
        // into.
        pref=activity.getSharedPreferences(getString(R.string.preferences),Context.MODE_PRIVATE);
        manager= (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        SeekBar barra = v.findViewById(R.id.barra_vol);
        mensaje=v.findViewById(R.id.mensaje);
        play = v.findViewById(R.id.button_play);
        footer = v.findViewById(R.id.footer_station_frag);


        Toolbar toolbar = v.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);


        AdView adViewHome =new AdView(activity);
        adViewHome.setAdUnitId(getString(R.string.banner_admob));
        // The banner is appended to the inflated root, which must therefore be a LinearLayout.
        LinearLayout layout=(LinearLayout)v;
        layout.addView(adViewHome);
        activity.createBannerAds(adViewHome);


        loadingSearch =v.findViewById(R.id.barra_cargando_buscador);


        EditText entrada=v.findViewById(R.id.searchFilter);
        entrada.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
              // Every keystroke sends the whole current text to the host, which was cast to
              // OnHomeInteractionListener in onAttach.
              listener.onSearch(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state stands for playing. Tapping while selected stops the service,
                // whose destroy listener then clears playerService.
                if(v.isSelected()){

                    stopProgressBar();
                    v.setSelected(false);
                    Intent intentService = new Intent(getContext(), PlayerService.class);

                    getActivity().stopService(intentService);


                }else{

                    // StationsFragment stores the last station as JSON on each tap. With an empty
                    // value nothing is started, yet the button still turns selected.
                    String last = pref.getString("oz.radio.radioz.LastStation", "");
                    if(!last.equals("")){
                        startServicePlayer(last);
                    }

                    v.setSelected(true);
                }

            }
        });


        currentStationName = v.findViewById(R.id.cur_station);



        intentFilter= new IntentFilter();
        intentFilter.addAction("oz.radi.com.radioz.broadcast.string");

        contLoading = v.findViewById(R.id.cargando_conteo);
        loading =v.findViewById(R.id.barra_cargando);


        // Runs for 16000 ms and ticks every 100 ms; this is the window within which a loaded or
        // failed broadcast is expected.
        contPercent=new CountDownTimer(16000,100) {
            public void onTick(long millisUntilFinished) {

                    // Counts elapsed tenths of a second: with 16000 ms left this gives 160 - 160 =
                    // 0, with 11000 ms it gives 50, and with 6000 ms it gives 100. Later ticks
                    // exceed 100 and are skipped, so the label stays at 100% for the last six
                    // seconds.
                    long porcentaje = 160-(millisUntilFinished / 100);
                    String porc = String.valueOf(porcentaje);
                if(porcentaje <= 100)
                    contLoading.setText(porc + "%  ");



            }

            // Reached only if nothing cancelled the countdown, meaning no loaded or failed
            // broadcast arrived within 16 seconds; the label is reset and a retry message is
            // shown.
            public void onFinish() {
                contLoading.setText("0%  ");
                stopProgressBar();
                mensaje.setText(getResources().getString(R.string.message_try));
                mensaje.setVisibility(View.VISIBLE);

            }
        };



        // The seek bar range matches the stream's own steps, from 0 to its maximum, and starts at
        // the current level.
        int maxVol=manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVol=manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        barra.setMax(maxVol);
        barra.setProgress(currentVol);

        barra.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // A flags value of 0 changes the volume without showing the system volume panel.
                manager.setStreamVolume(AudioManager.STREAM_MUSIC,i,0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });




        // Shows the saved station's name in the footer at startup without starting playback; a
        // malformed saved value only logs the JSON error.
        if(pref.getString("oz.radio.radioz.LastStation", "") != ""){


            try {
                JSONObject jso = (JSONObject) new JSONTokener(pref.getString("oz.radio.radioz.LastStation", "")).nextValue();


                    currentStationName.setText(jso.getString("name"));
                    footer.setVisibility(View.VISIBLE);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);

        // The adapter survives view re-creation, and the child fragment manager ties the two tab
        // fragments to this fragment.
        if (homeAdapter == null)   homeAdapter = new HomeAdapter(getChildFragmentManager());
        pager = v.findViewById(R.id.pager);
        pager.setAdapter(homeAdapter);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_home, container, false);
    }



    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts sent while the fragment is paused
        // are not received.
        getActivity().unregisterReceiver(mReceiver);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling keeps onFinish from touching views after the fragment is gone.
        if(contPercent!=null)
            contPercent.cancel();


        if(isBindService) {
            isBindService = false;
            getContext().unbindService(connectPlayerService);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // The binding ends when the screen stops and is renewed in onResume.
        contPercent.cancel();
        if(isBindService) {
            isBindService = false;
            getContext().unbindService(connectPlayerService);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getContext().registerReceiver(mReceiver, intentFilter);
        Intent intent = new Intent(getContext(), PlayerService.class);
        // Flag 0 binds only to a service that is already running and never creates one; if it
        // connects, onServiceConnected restores the UI.
        getContext().bindService(intent, connectPlayerService, 0);

        // Hides the overlay if the service is no longer loading, which covers a load that finished
        // while the receiver was unregistered.
        if(playerService!=null && ! playerService.isCargandoStation())
            stopProgressBar();

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Intent intentPlayer = new Intent(context, PlayerService.class);
        // Attempts an early binding with the same no-create flag, so an already running service is
        // picked up as soon as the fragment attaches.
        context.bindService(intentPlayer, connectPlayerService, 0);

        try {
            // The host activity must implement OnHomeInteractionListener; otherwise attaching
            // fails with a ClassCastException.
            listener = (OnHomeInteractionListener)context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString()+" must implement ");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    /**
     * Supplies two tabs, all stations at position 0 and favourites at position 1, with titles
     * taken from string resources.
     */
    public class HomeAdapter extends FragmentPagerAdapter {


        public HomeAdapter(FragmentManager fm) {
            super(fm);
        }

         @Override
        public CharSequence getPageTitle(int position) {
            switch (position){
                case 0:
                    return getString(R.string.estaciones);
                case 1:
                    return getString(R.string.favorites);

            }
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    return StationsFragment.newInstance();
                case 1:
                    return FavoritesFragment.newInstance();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }



    public void startProgress(){
        contPercent.start();
        loading.setVisibility(View.VISIBLE);
    }


    public void stopProgressBar(){
        loading.setVisibility(View.GONE);
        contPercent.cancel();
    }


    /**
     * val is a View visibility constant. The change is posted to the UI thread so callers on other
     * threads can use it, and it is dropped when no activity is attached.
     */
    public void setLoadingSearch(final int val) {
        final Activity activity = getActivity();
        if (activity != null) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingSearch.setVisibility(val);
                }
            });
        }
    }



    public void startServicePlayer(String station){
        // Only starts the service when not yet connected; clickStation tells a connected service to
        // switch through playStation instead.
        if(playerService== null){
            // Any running instance is stopped first, so the fresh start carries this station in
            // its "station" extra.
            Intent intentService = new Intent(getContext(), PlayerService.class);
            getContext().stopService(intentService);
            intentService.putExtra("station",station);
            getContext().startService(intentService);
            // Binding without auto-create right after startService delivers playerService through
            // onServiceConnected.
            getContext().bindService(intentService, connectPlayerService, 0);

        }
    }



    /**
     * click en una estacion
     * @param item
     */
    public void clickStation(Station item) {

        // The footer is updated at once, before the service reports anything.
        mensaje.setText("");
        mensaje.setVisibility(View.GONE);
        footer.setVisibility(View.VISIBLE);
        play.setSelected(true);
        currentStationName.setText(item.getName());

        // Without a bound service, the station goes to startServicePlayer as a JSON string;
        // otherwise the running service switches to it directly.
        if(playerService==null){
            startServicePlayer(item.toJson().toString());
        }else{
            playerService.playStation(item.toJson());
        }

        // Started on both paths and cancelled by the loaded or failed broadcast.
        startProgress();

    }










}
