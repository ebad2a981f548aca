/*
 * Sleep-timer screen that lets the user pick a duration in 5-minute steps between 0 and 180
 * minutes, shown as HH:MM. Activating or deactivating passes the minutes, their text and the new
 * state to the host activity through OnSleepFragmentListener; the fragment itself only tracks the
 * active flag and hides the adjust buttons while active. A nonzero value stored under the sleep
 * preference key restores the active state when the view is built. A notification from
 * SleepObservable turns it back off.
 */
package oz.radio.com.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;

import java.util.Observable;
import java.util.Observer;

import oz.radio.com.MainActivity;
import oz.radio.com.R;
import oz.radio.com.observable.SleepObservable;

/**
 * A simple {@link Fragment} subclass.
 */
public class SleepFragment extends Fragment implements  Observer{

    /**
     * The upper bound is checked before adding, so counting up from 0 in steps of 5 stops exactly
     * at 180 (175 + 5).
     */
    public static final int MINUTES_MAX = 180;
    public static final int STEP = 5;

    public ImageButton addButton;
    public ImageButton substractButton;
    public ImageButton resetButton;
    public Button activateButton;
    public TextView minutesView ;

    /**
     * Every change recomputes tminutes from minutes, which keeps the shown HH:MM text in step with
     * the count.
     */
    protected int minutes=0;
    protected String tminutes="00:00";

    private OnSleepFragmentListener mListener;
    /**
     * Decides what the activate button does; only activateButtons and deactivateButtons set and
     * clear it.
     */
    protected boolean active=false;
    SharedPreferences pref;


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment SleepFragment.
     */
    public static SleepFragment newInstance() {
        SleepFragment fragment = new SleepFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sleep, container, false);
        // The host must be MainActivity for the preferences, banner and action bar calls.
        final MainActivity activity = (MainActivity) getContext();
        pref=activity.getSharedPreferences(getString(R.string.preferences), Context.MODE_PRIVATE);

        final Toolbar toolbar = view.findViewById(R.id.toolbar);

        minutesView =  view.findViewById(R.id.minutos);
        addButton =  view.findViewById(R.id.aumentar);
        substractButton =  view.findViewById(R.id.disminuir);
        resetButton = view.findViewById(R.id.reset);
        activateButton =  view.findViewById(R.id.activar_alarma);


        AdView adViewSleep =new AdView(activity);
        adViewSleep.setAdUnitId(getString(R.string.banner_admob));
        LinearLayout layoutSleep=view.findViewById(R.id.adView);
        layoutSleep.addView(adViewSleep);
        activity.createBannerAds(adViewSleep);


        // Registered here and removed in onDetach, so update can deactivate the timer while the
        // fragment is attached.
        SleepObservable.getInstance().addObserver(this);

        // A nonzero saved duration is shown and the fragment starts in the active state, without
        // calling the listener again.
        if( pref.getInt("oz.radio.radioz.Sleep", 0) !=0 ){
			minutes=pref.getInt("oz.radio.radioz.Sleep", 0);
			tminutes=minutesToString(minutes);
            minutesView.setText(tminutes);
            activateButtons();
        }



        final SleepFragment self = this;
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!active){

                    // A zero duration is refused with a toast, so the listener is never asked to
                    // activate zero minutes.
                    if(minutes<=0){
                      Toast.makeText(self.getContext(),getString(R.string.sleep_in_zero),Toast.LENGTH_SHORT).show();
                    }else{
                        activateButtons();
                        // active is already true here and false in the other branch, so the
                        // listener always receives the new state.
                        mListener.onActivateSleep(minutes,tminutes,active);
                    }
                }else{
                    deactivateButtons();
                    mListener.onActivateSleep(minutes,tminutes,active);
                }
            }
        });

        substractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSubstract(STEP);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAdd(STEP);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();

            }
        });

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSleepFragmentListener) {
            // Assigned only when the host implements OnSleepFragmentListener.
            mListener = (MainActivity) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        SleepObservable.getInstance().deleteObserver(this);
    }

    public void setSubstract(int step){



        // Steps down only from a positive value: 5 becomes 0, and 0 stays 0.
        if(minutes > 0 )
            minutes  -= step;

        tminutes = minutesToString(minutes);
        minutesView.setText(tminutes);

    }

    public void setAdd(int step){

        if(minutes < MINUTES_MAX )
            minutes+=step;

         tminutes = minutesToString(minutes);
         minutesView.setText(tminutes);

    }

    public void reset(){
        minutes=0;
        tminutes = minutesToString(minutes);
        minutesView.setText(tminutes);
    }


    /**
     * Splits the value into hours and remaining minutes, both zero-padded: 95 gives 1 and 35,
     * shown as "01:35", and 180 gives "03:00".
     */
    public String minutesToString(int minutes){
        int horas=minutes/60;
        int min =minutes % 60;
        return String.format("%02d:%02d",horas,min );
    }


    public interface OnSleepFragmentListener {
        void onActivateSleep(int minutos,String  horas , boolean active);
    }

    /**
     * Applies one visibility to any number of views.
     */
    public void setVisibilities(int visibility , View ... buttons) {
        for(View button : buttons) {
            button.setVisibility(visibility);
        }
    }


    public void activateButtons() {
        active=true;
        activateButton.setText(R.string.activado);
        // INVISIBLE rather than GONE keeps the layout in place while the timer runs.
        setVisibilities(View.INVISIBLE, addButton, substractButton, resetButton);
    }

    public void deactivateButtons() {
        active=false;
        setVisibilities(View.VISIBLE, addButton, substractButton, resetButton);
        activateButton.setText(R.string.desactivado);
    }






    /**
     * Any notification, whatever its argument, returns the controls to the inactive state; the
     * listener is not called.
     */
    @Override
    public void update(Observable observable, Object o) {
        deactivateButtons();
    }
}
