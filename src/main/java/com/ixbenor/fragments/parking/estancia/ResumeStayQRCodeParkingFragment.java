/*
 * Shows a summary of a QR parking stay that is in progress and runs a clock of the time elapsed
 * since entry. It first picks the stay record from the local database: the active stay matching
 * the "plate" argument when one is given, otherwise the single stored stay. It then fills in the
 * city, parking name, entry time and date, plate, brand logo and model, and wires the back, help,
 * car-location and QR buttons. The clock state lives in the "timeSharedPref" preferences, which
 * iniTimer seeds from the entry timestamp and a task updates once per second. onStop cancels the
 * timer and onStart rebuilds it, so the clock is recomputed from the entry time when the fragment
 * returns.
 */
package com.ixbenor.fragments.parking.estancia;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.dao.DAO;
import com.ixbenor.data.StayManager;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Estancia.ItemQrStayParking;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;
import com.ixbenor.utils.CircleStatesUtil;
import com.ixbenor.utils.CustomDialogsUtil;
import com.ixbenor.utils.LocationUtil;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class ResumeStayQRCodeParkingFragment extends Fragment{

    private AppAmersam appAmersam;
    private ItemQrStayParking itemQrStayParking = null;
    private ImageView buttonBack;
    private TextView city;
    private TextView locationParking;
    private TextView enterHour;
    private TextView enterDate;
    private TextView registrationCar;
    private ImageView imageBrand;
    private TextView brandModel;
    private RelativeLayout buttonInfoHelp;
    private RelativeLayout buttonLocationCar;
    private LinearLayout buttonOpenQR;
    /**
     * A java.util.Timer cannot schedule again once cancelled, so onStart replaces it with a new
     * instance before calling iniTimer.
     */
    Timer timer = new Timer();
    /**
     * There is no java.util import for this type, so it is the package's own TimerTask class; it
     * extends java.util.TimerTask, so Timer.schedule accepts it.
     */
    TimerTask timerTask;
    private ProgressBar circleStatesProgressBar;
    public TextView timerTextView;

    /**
     * Hours are whole elapsed hours with no 24-hour cap; minutes and seconds run from 0 to 59. The
     * ticking task keeps its running copy in preferences, not in these fields.
     */
    public int actualHours;
    public int actualMinuts;
    public int actualSeconds;

    String currentPlate = "";
    /**
     * Set by onStop so the next onStart knows a timer was cancelled. It is false on the first
     * onStart, when onViewCreated starts the timer instead.
     */
    private boolean timerStopped = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the bundle is null and the lookup throws, so the catch leaves an empty
        // plate, which means "use the single stored stay" both when loading and for the QR button.
        try {
            Bundle bundle = getArguments();
            currentPlate = bundle.getString("plate");
        }catch (Exception e){
            currentPlate = "";
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.frag_resume_stay_qr_code_parking, container, false);
        buttonBack =  rootview.findViewById(R.id.vehiclesEnabledParkingBackButton);
        city = rootview.findViewById(R.id.resumeSQCPCityTv);
        locationParking = rootview.findViewById(R.id.resumeSQCPLocationParkingTv);
        enterHour = rootview.findViewById(R.id.resumeSQCPEnterHourTv);
        enterDate = rootview.findViewById(R.id.resumeSQCPEnterDateTv);
        registrationCar = rootview.findViewById(R.id.resumeSQCPRegistrationCarTv);
        imageBrand = rootview.findViewById(R.id.resumeSQCPBrandIv);
        brandModel = rootview.findViewById(R.id.resumeSQCPBrandModelTv);
        buttonInfoHelp = rootview.findViewById(R.id.resumeSQCPButtonInfoHelLayout);
        buttonLocationCar = rootview.findViewById(R.id.resumeSQCPButtonLocationCarLayout);
        buttonOpenQR = rootview.findViewById(R.id.resumeSQCPButtonOpenQRLayout);
        circleStatesProgressBar = rootview.findViewById(R.id.circleStatesProgressBar);

        return rootview;
    }

    /**
     * The order matters: loadData fills itemQrStayParking, which the views, the listeners and the
     * timer all read.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
        initializeViews();
        initializeListener();
        iniTimer();
    }

    public void iniTimer(){
        // If itemQrStayParking is null the string stays empty, the parse throws ParseException,
        // and no timer task is scheduled.
        String Date = "";
        try {
            Date = itemQrStayParking.getEntryDate()+" "+itemQrStayParking.getEntryTime();
            Log.d("timer", "time: "+ Date);
        }catch (Exception e){}
        DateFormat format_date = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        try {
            Date d1 = format_date.parse(Date);
            // TIEMPO ENTRE PARKING Y ACTUAL
            long diff = Calendar.getInstance().getTimeInMillis() - d1.getTime();

            // Example: a diff of 3,723,000 ms gives sec = 3723 % 60 = 3, min = 62 % 60 = 2 and
            // hours = 1. Hours are not wrapped, so 26 hours stays 26.
            int sec = (int) (diff / 1000 % 60);
            int min = (int) (diff / (60 * 1000) % 60);
            long hors = (int) (diff / (60 * 60 * 1000) % 24);
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);

            timerTextView = (TextView) getView().findViewById(R.id.circleStatesProgressTimeTv);

            actualHours = (int) hours;
            actualMinuts = min;
            actualSeconds = sec;

            // This seeds the values the ticking task reads on its first run. apply() updates the
            // in-memory preferences at once, so that read already sees these values.
            SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("timeSharedPref", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("hour", (int) hours);
            editor.putInt("min", (int) min);
            editor.putInt("sec", (int) sec);
            editor.apply();


            try {
                timerUI();
            }catch (Exception e){Log.d("parking", "Error timer: "+ e.getMessage());}


        } catch (ParseException e) {
            e.printStackTrace();
            Log.d("Error", e.getMessage());
        }
    }

    public void timerUI(){
        // The anonymous subclass overrides run, so the loop in the package-level TimerTask.run
        // never executes here; only this body runs on each tick.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer calls run on its own background thread, so the view work is posted to
                // the UI thread. Both null checks skip the tick once the fragment is detached.
                final Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        SharedPreferences preferences = getActivity().getSharedPreferences("timeSharedPref", 0);
                        int hours = preferences.getInt("hour", 0);
                        int minutes = preferences.getInt("min", 0);
                        int seconds = preferences.getInt("sec", 0);
                        int currentProgress = 0;
                        // Progress is elapsed seconds as a percentage of 24 hours, computed with
                        // integers before the float conversion. Example: 3 hours is 10,800 s, and
                        // 1,080,000 / 86,400 gives 12, with the fraction dropped.
                        int seconds1 = hours * 60 * 60;
                        int seconds2 = minutes * 60;
                        int seconds3 = seconds;
                        int seconds4 = seconds1 + seconds2 + seconds3;
                        try {
                            currentProgress = seconds4 * 100;
                            float currentProgress2 = currentProgress / (60 * 60 * 24);
                            circleStatesProgressBar.setProgress((int) (currentProgress2));
                        }catch (Exception e){
                            Log.d("Error", e.getMessage());
                        }
                        // Advances one second with carry: 59 s becomes 0 s plus a minute, and 59
                        // minutes rolling over becomes 0 plus an hour. Hours have no limit.
                        seconds++;
                        if (seconds == 60) {
                            seconds = 0;
                            minutes++;

                            if (minutes == 60) {
                                minutes = 0;
                                hours++;
                            }
                        }
                        try {
                            Log.d("Timer", "hours: " + hours);
                            Log.d("Timer", "minutes: " + minutes);
                            Log.d("Timer", "seconds: " + seconds);

                            // commit() writes synchronously, so the next tick reads the advanced
                            // values. Each field is padded to two digits, so 1, 2 and 3 show as
                            // "01:02:03"; hours of 100 or more show in full.
                            SharedPreferences appPreferences = getActivity().getApplicationContext().getSharedPreferences("timeSharedPref", 0);
                            SharedPreferences.Editor editor = appPreferences.edit();
                            editor.putInt("hour", hours);
                            editor.putInt("min", minutes);
                            editor.putInt("sec", seconds);
                            editor.commit();
                            String hoursStr = hours < 10 ? "0" + String.valueOf(hours) : String.valueOf(hours);
                            String minutesStr = minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes);
                            String secondsStr = seconds < 10 ? "0" + String.valueOf(seconds) : String.valueOf(seconds);

                            timerTextView.setText(hoursStr + ":" + minutesStr + ":" + secondsStr);
                        }catch (Exception e){
                            Log.d("Error", e.getMessage());
                        }

                    }
                });

            }
        };

        // The first tick runs at once and then every 1000 ms. Because each tick increments before
        // it displays, the first text shown is one second past the seeded value.
        timer.schedule(timerTask,0,1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the shared CircleStatesUtil finish flag whenever the fragment starts; the back
        // button clears it before leaving.
        CircleStatesUtil.getInstance().setFinishTask(true);
        // Only after a previous onStop: the cancelled timer is replaced and iniTimer recomputes
        // the elapsed time from the entry timestamp rather than resuming the stored counters.
        if (timerStopped) {
            timerStopped = false;
            timer.cancel();
            timer = new Timer();
            iniTimer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        timerStopped = true;
        // timerTask is still null if iniTimer never reached timerUI, for example after a parse
        // failure; the resulting exception is caught so onStop completes.
        try {
            timerTask.cancel();
            timer.cancel();
        }catch (Exception e){
        }
    }

    private void loadData() {
        // 1: cajón lateral bloqueado y cerrado
        ((ActMainFrag)getActivity()).getDrawerLayout().setDrawerLockMode(1);

        // Marks a QR parking stay as in progress in StayManager.
        StayManager.getInstance().setStayQrParkingInProgress(getActivity(), true);

        appAmersam =  (AppAmersam) getActivity().getApplication();
        // Registers this fragment as the application's current fragment.
        AppAmersam.setFragmentNow(this);

        queryDataInDataBase();

    }
    /**
     * Consultamos a la base de datos para cargar
     * los datos de la estancia
     */
    private void queryDataInDataBase(){
        // openDB must come before any query and closeDB after the last one.
        DAO daoStayQrParking =  new DAO(appAmersam);
        daoStayQrParking.openDB();
        // With no plate, the single record returned by queryDataInTableQrStayParking is used.
        if(currentPlate.equals("")) {
            itemQrStayParking = daoStayQrParking.getDaoQrStayParking().queryDataInTableQrStayParking();
        }else {
            DAO daoActiveStays = new DAO(appAmersam);
            daoActiveStays.openDB();
            ArrayList<ItemQrStayParking> listQrStay = daoStayQrParking.getDaoQrStayParking().getActiveStayQr();
            daoActiveStays.closeDB();

            // Scans the active stays for this registration. If several match, the last one wins;
            // if none match, the stored record is used instead.
            for(int i = 0; i < listQrStay.size(); i++) {
                if (listQrStay.get(i).getRegistrationCar().equals(currentPlate)){
                    itemQrStayParking = listQrStay.get(i);
                }
            }
            if (itemQrStayParking == null ){
                itemQrStayParking = daoStayQrParking.getDaoQrStayParking().queryDataInTableQrStayParking();
            }
        }
        daoStayQrParking.closeDB();
    }

    /**
     * Each setter catches its own exception, so a null item or field leaves that text blank and
     * the other fields are still filled.
     */
    private void initializeViews() {
        initializeViewsLocation();
        initializeViewsTime();
        initializeViewsVehicle();
    }

    /**
     * Rellenamos la información referente a la localización
     */
    private void initializeViewsLocation() {
        //  CIUDAD  //
        try {city.setText(itemQrStayParking.getCity());
        } catch (Exception e) {city.setText("");}
        //  APARCAMIENTO  //
        try {locationParking.setText(itemQrStayParking.getParkingName());
        } catch (Exception e) {locationParking.setText("");}
    }

    /**
     * Rellenamos la información referente a la hora de entrada
     */
    private void initializeViewsTime() {
        //  HORA DE ENTRADA  //
        try { enterHour.setText(itemQrStayParking.getEntryTime());
        } catch (Exception e) {Log.d("Error", e.getMessage());enterHour.setText("");}
        //  FECHA DE ENTRADA  //
        try {enterDate.setText((itemQrStayParking.getEntryDate()));
        } catch (Exception e) {enterDate.setText("");}
    }
    /**
     * Rellenamos la información referente al vehículo
     */
    private void initializeViewsVehicle() {
        //  MATRICULA //
        try {registrationCar.setText(itemQrStayParking.getRegistrationCar()); }
        catch (Exception e) {registrationCar.setText(""); }
        //  IMAGEN MARCA VEHICULO //
        try {String b = getResources().getString(R.string.brands_url) +
                itemQrStayParking.getVehicleBrand().toLowerCase().replace(" ", "_") + ".png";
            // The logo URL is the brands_url string plus the brand lowercased with spaces turned
            // into underscores and ".png" appended, so "Alfa Romeo" becomes "alfa_romeo.png". A
            // null brand throws and leaves the image unchanged.
            Picasso.get().load(b).into(imageBrand);
        }
        catch (Exception e) {e.printStackTrace();
        }
        //  MARCA Y MODELO DEL VEHICULO  //
        try {brandModel.setText(getString(R.string.qr_stay_brand_model_vehicle, itemQrStayParking.getVehicleBrand(), itemQrStayParking.getVehicleModel()));
        } catch (Exception e) {
            brandModel.setText("");
        }
    }

    /**
     * Asignamos los listener a los botones
     */
    private void initializeListener() {
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the finish flag set in onStart, then replaces this fragment with the
                // start screen.
                CircleStatesUtil.getInstance().setFinishTask(false);
                ((ActMainFrag) getActivity()).showNormalReplaceFragment(new FragInicio(), null);
            }
        });

        buttonInfoHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the info-and-help dialog.
                CustomDialogsUtil.getInstance().showCustomDialogInfoAndHelp(getActivity());
            }
        });

        buttonLocationCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks LocationUtil to start locating the car for the current activity.
                LocationUtil.getInstance().initializeCurrentLocationCar(getActivity());
            }
        });

        buttonOpenQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The dialog opens only when the loaded stay has a non-empty QR code. The
                    // value sent as its plate argument is then re-read from the database.
                    if (itemQrStayParking.getQrCode() != null && !itemQrStayParking.getQrCode().equals("")) {
                        String plate = "";

                        // Without a plate, the QR code is taken from the vehicle whose matricula
                        // equals the stored stay's registration; it stays empty if no vehicle
                        // matches.
                        if (currentPlate.equals("")) {
                            //  CONSULTAMOS LA BASE DE DATOS DE NUEVO //
                            DAO d = new DAO((AppAmersam) getActivity().getApplication());
                            d.openDB();
                            ItemQrStayParking qr = d.getDaoQrStayParking().queryDataInTableQrStayParking();
                            ArrayList<ItemVehiculo> vehiculos = d.Vehiculos().getVehiculos();
                            for (int i = 0; i < vehiculos.size(); i++) {
                                if (vehiculos.get(i).getMatricula().equals(qr.getRegistrationCar())) {
                                    plate = vehiculos.get(i).getQrCode();
                                }
                            }
                            d.closeDB();
                        }else{
                            //  CONSULTAMOS LA BASE DE DATOS DE NUEVO //
                            DAO d = new DAO(appAmersam);
                            d.openDB();
                            // With a plate, the stored record is loaded first and then replaced by
                            // the last active stay matching currentPlate, whose QR code is passed
                            // on. If nothing matches, the stored record is kept and the QR value
                            // stays empty.
                            itemQrStayParking = d.getDaoQrStayParking().queryDataInTableQrStayParking();
                            ArrayList<ItemVehiculo> vehiculos = new ArrayList<>();

                            ArrayList<ItemQrStayParking> listQrStay = d.getDaoQrStayParking().getActiveStayQr();
                            for (int i = 0; i < listQrStay.size(); i++) {
                                if (listQrStay.get(i).getRegistrationCar().equals(currentPlate)) {
                                    itemQrStayParking = listQrStay.get(i);
                                    plate = itemQrStayParking.getQrCode();
                                }
                            }
                            d.closeDB();
                        }
                        CustomDialogsUtil.getInstance().showCustomDialogQrCodeStay(getActivity(), plate, itemQrStayParking.getEntryTime(), itemQrStayParking.getEntryDate(),
                                itemQrStayParking.getRegistrationCar(), itemQrStayParking.getVehicleBrand(), itemQrStayParking.getVehicleModel());
                    }
                } catch (Exception e){
                    Log.d("Error", "Error: "+e.getMessage());
                }
            }
        });
    }

    /**
     * Inicializamos los círculos para visualizar el tiempo de la estancia
     */
    private void initializeCircleStates(){
        float valor = (float) (0.026);
        // Converts the stay's entry date-hour string with appAmersam.stringToDate and passes it,
        // with the fixed 0.026 value, to CircleStatesUtil to set up the circles.
        Date dateEntry = appAmersam.stringToDate(itemQrStayParking.getDateHourEntry());
        CircleStatesUtil.getInstance().initializeCircleStates(getActivity(), dateEntry, valor);
    }

    private void stopTime(){
        // Delegates stopping to CircleStatesUtil for the current activity.
        CircleStatesUtil.getInstance().stopTimer(getActivity());
    }
}
