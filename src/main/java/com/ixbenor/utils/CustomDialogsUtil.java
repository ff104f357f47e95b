/*
 * Builds and shows the app's custom dialogs from one shared singleton: the list of active city
 * names, a novelty message, a QR code for a parking stay with swipe paging, parking information, a
 * car picker that turns parking on or off per car, the list of active stays, and a loading
 * overlay. Each show method inflates a layout, shows the dialog, then sets its content and window
 * size before it looks up views and wires clicks. State lives on the singleton and outlives each
 * dialog: dialogCurrent, the page index, and two static counters. showCustomDialogActivateCars
 * must record dialogCurrent before its requests start, because the response listener shows errors
 * in that dialog's context and dismisses it. showProgressDialog and hideProgressDialog pair up
 * through the same field.
 */
package com.ixbenor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnSetEnabledParkingCar;
import com.ixbenor.dao.DAO;
import com.ixbenor.data.ParkingManager;
import com.ixbenor.fragments.parking.Tutorial.OnSwipeTouchListener;
import com.ixbenor.objects.Ciudad.ItemCiudadActiva;
import com.ixbenor.objects.Estancia.ItemQrStayParking;
import com.ixbenor.objects.Novelties;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-dialog objects apart from dialogCurrent and page, so any state a dialog needs after
 * it is shown lives in its own final locals captured by the listeners.
 */
public class CustomDialogsUtil {

    /**
     * Created lazily on the first getInstance call; every later call returns this same object, so
     * page and dialogCurrent carry over from one dialog to the next.
     */
    private static CustomDialogsUtil instance = null;

    // Singleton accessor
    public static CustomDialogsUtil getInstance()  {

        if (instance == null)
            instance = new CustomDialogsUtil();

        return instance;
    }

    /**
     * Shows the names of the active cities in a dialog that only its close icon dismisses, because
     * touches outside are ignored.
     */
    public void showCustomDialogCitiesAvailable(Activity activityRun) {

        final Activity activity = activityRun;
        final Dialog dialog = new Dialog(activity);

        // Window features must be requested before content is added, so this comes ahead of show
        // and setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the root's layout size is not applied, and the window size
        // is set explicitly after show.
        View view = inflater.inflate(R.layout.custom_dialog_cities_available, null, false);

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        dialog.setContentView(view);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Must run after setContentView, because it finds the city container through
        // dialog.findViewById.
        initializeViewsNamesCitiesAvailable(activity, dialog);

        ImageView close = (ImageView) dialog.findViewById(R.id.imageClose);
        close.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Reads the active cities from the application object, asks ViewsDynamicUtil for that many
     * text views inside namesCitiesAvailableLayout, and puts one name in each. With no active
     * cities, zero views are requested and nothing is set.
     */
    private void initializeViewsNamesCitiesAvailable(Activity activityRun, Dialog dialogRun) {

        // Get the application object.
        AppAmersam app = (AppAmersam) activityRun.getApplicationContext();

        // Get an ArrayList with the names of the cities active.
        List<String> listItems = new ArrayList<>();
        // Names keep the list's order. With three active cities, three text views are built and
        // the first one gets the first city's name.
        for (ItemCiudadActiva item : app.getCiudadesActivasObjects())
            listItems.add(item.getMstrNombre());

        // Get the linear layout to inflate dynamically the TextViews.
        LinearLayout llCities = (LinearLayout) dialogRun.findViewById(R.id.namesCitiesAvailableLayout);

        // Inflate the TextViews.
        List<TextView> tvCities = ViewsDynamicUtil.getInstance().buildTextViewsBluesInLayout(activityRun,
                llCities, listItems.size());

        // Assign to each TextView the name of each city.
        for (int i = 0; i < listItems.size(); i++)
            tvCities.get(i).setText(listItems.get(i));
    }

    /**
     * Unlike the other dialogs, this one fills the screen in both directions.
     */
    public void showCustomDialogInfoNovelty(Activity activityRun, Novelties novelties) {

        final Activity activity = activityRun;
        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.custom_dialog_info_novelty, null, false);

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        initializeViewsInfoNovelty(dialog, novelties);

        ImageView close = (ImageView) dialog.findViewById(R.id.noveltyInfoButtonCloseIv);
        close.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Copies the novelty's title and message into the dialog's two text views, so novelties must
     * not be null.
     */
    private void initializeViewsInfoNovelty(Dialog dialogRun, Novelties novelties) {

        TextView tvTitle = (TextView) dialogRun.findViewById(R.id.noveltyInfoTitleTv);
        TextView tvMessage = (TextView) dialogRun.findViewById(R.id.noveltyInfoMessageTv);

        tvTitle.setText(novelties.getTitleNovelty());
        tvMessage.setText(novelties.getMessageNovelty());
    }

    /**
     * Has two modes. An empty qrCodeCar means the dialog shows the first active stay from the
     * database and allows swiping through the others. Any other value shows exactly the parameters
     * passed in, with the paginator hidden and no swipe handling.
     */
    public void showCustomDialogQrCodeStay(Activity activityRun, String qrCodeCar, String mstrHoraEntrada, String mstrFechaEntrada,
                                           String mstrMatricula, String mstrMarca, String mstrModelo) {

        final Activity activity = activityRun;
        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.custom_dialog_qr_stay, null, false);

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Active stays are read once when the dialog opens. Only the empty-code branch uses them.
        DAO dao = new DAO(activity);
        dao.openDB();
        ArrayList<ItemQrStayParking> itemsStays = new ArrayList<>();
        itemsStays = dao.getDaoQrStayParking().getActiveStayQr();
        dao.closeDB();

        TextView tvHourEnter = (TextView) dialog.findViewById(R.id.vQrEndStayParkingHourEnterTv);
        TextView tvDateEnter = (TextView) dialog.findViewById(R.id.vQrEndStayParkingDateEnterTv);
        TextView tvRegistration = (TextView) dialog.findViewById(R.id.vQrEndStayParkingRegistrationCarTv);
        ImageView ivBrand = (ImageView) dialog.findViewById(R.id.vQrEndStayParkingBrandIv);
        TextView tvBrandModel = (TextView) dialog.findViewById(R.id.vQrEndStayParkingBrandModelTv);
        ImageView paginatorIv = (ImageView) dialog.findViewById(R.id.imageViewPaginator2);

        if(qrCodeCar.equals("")) {

            // With no active stays, get(0) throws. The empty catch then leaves every field at its
            // layout default, but the swipe listener is still attached below.
            try {
                tvHourEnter.setText(itemsStays.get(0).getEntryTime());
                tvDateEnter.setText(itemsStays.get(0).getEntryDate());
                tvRegistration.setText(itemsStays.get(0).getRegistrationCar());
                // These are fallbacks. If no stored vehicle has the stay's plate, the brand and
                // model passed in are shown.
                String brand = mstrMarca;
                String model = mstrModelo;

                DAO dao1 = new DAO(activity);
                dao1.openDB();
                ArrayList<ItemVehiculo> vehiculos = dao1.Vehiculos().getVehiculos();

                // Every vehicle is checked and the last one matching the plate wins. Its QR code
                // replaces the empty qrCodeCar, so with no match the QR loader receives "".
                for(int i = 0; i < vehiculos.size(); i++) {
                    if(vehiculos.get(i).getMatricula().equals(itemsStays.get(0).getRegistrationCar())) {
                        brand = vehiculos.get(i).getMstrBrand();
                        model = vehiculos.get(i).getMstrModel();
                        qrCodeCar = vehiculos.get(i).getQrCode();
                    }
                }
                dao1.closeDB();

                tvBrandModel.setText(brand + " " + model);
                initializeViewQrCode(dialog, qrCodeCar);



                // Builds the brand image URL as brands_url plus the lowercased brand with spaces
                // turned into underscores plus ".png". For example, "Land Rover" becomes
                // land_rover.png.
                Picasso.get().load(activity.getApplication().getApplicationContext()
                        .getResources().getString(R.string.brands_url) + brand.toLowerCase().replace(" ", "_") + ".png").into(ivBrand);

            }catch (Exception e){
            }

            // A left swipe moves to the next stay and a right swipe to the previous one; vertical
            // swipes do nothing.
            view.setOnTouchListener(new OnSwipeTouchListener(activity) {
                public void onSwipeTop() {
                }
                public void onSwipeRight() {
                    paginate(false, activity, dialog);
                }
                public void onSwipeLeft() {
                    paginate(true, activity, dialog);
                }
                public void onSwipeBottom() {
                }
            });
        }else{
            // A single stay given by the caller has nothing to page through, so the paginator
            // indicator is hidden.
            paginatorIv.setVisibility(View.GONE);

            tvHourEnter.setText(mstrHoraEntrada);
            tvDateEnter.setText(mstrFechaEntrada);
            tvRegistration.setText(mstrMatricula);
            tvBrandModel.setText(mstrMarca + " " + mstrModelo);

            // If mstrMarca is null, toLowerCase throws here and the catch only prints the trace,
            // leaving ivBrand empty while the text fields stay filled.
            try {
                Picasso.get().load(activity.getApplication().getApplicationContext()
                        .getResources().getString(R.string.brands_url) + mstrMarca.toLowerCase().replace(" ", "_")
                        + ".png").into(ivBrand);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Besides loading the code image, this records the dialog as dialogCurrent.
            initializeViewQrCode(dialog, qrCodeCar);
        }

        ImageView close = (ImageView) dialog.findViewById(R.id.imageClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Index into the active stays that paginate shows and moves; it starts at 0 when the singleton
     * is created.
     */
    private int page = 0;

    /**
     * Opens on the first active stay and lets swipes page through the rest. Brand, model and QR
     * code come from the stored vehicle whose plate matches the stay.
     */
    public void showCustomDialogQrCodeStay(Activity activityRun) {

        final Activity activity = activityRun;
        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.custom_dialog_qr_stay, null, false);

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        DAO dao = new DAO(activity);
        dao.openDB();
        ArrayList<ItemQrStayParking> itemsStays = dao.getDaoQrStayParking().getActiveStayQr();
        dao.closeDB();

        TextView tvHourEnter = (TextView) dialog.findViewById(R.id.vQrEndStayParkingHourEnterTv);
        TextView tvDateEnter = (TextView) dialog.findViewById(R.id.vQrEndStayParkingDateEnterTv);
        TextView tvRegistration = (TextView) dialog.findViewById(R.id.vQrEndStayParkingRegistrationCarTv);
        ImageView ivBrand = (ImageView) dialog.findViewById(R.id.vQrEndStayParkingBrandIv);
        TextView tvBrandModel = (TextView) dialog.findViewById(R.id.vQrEndStayParkingBrandModelTv);

        try {
            tvHourEnter.setText(itemsStays.get(0).getEntryTime());
            tvDateEnter.setText(itemsStays.get(0).getEntryDate());
            tvRegistration.setText(itemsStays.get(0).getRegistrationCar());

            // If no vehicle matches the plate, these stay empty: the brand and model line reads as
            // a single space, and the image URL becomes brands_url followed by ".png".
            String brand = "";
            String model = "";
            String qrCode = "";

            DAO dao1 = new DAO(activity);
            dao1.openDB();
            ArrayList<ItemVehiculo> vehiculos = dao1.Vehiculos().getVehiculos();
            for(int i = 0; i < vehiculos.size(); i++) {
                if(vehiculos.get(i).getMatricula().equals(itemsStays.get(0).getRegistrationCar())) {
                    brand = vehiculos.get(i).getMstrBrand();
                    model = vehiculos.get(i).getMstrModel();
                    qrCode = vehiculos.get(i).getQrCode();
                }
            }
            dao1.closeDB();

            tvBrandModel.setText(brand + " " + model);
            initializeViewQrCode(dialog, qrCode);

            Picasso.get().load(activity.getApplication().getApplicationContext()
                    .getResources().getString(R.string.brands_url) + brand.toLowerCase().replace(" ", "_") + ".png").into(ivBrand);

        }catch (Exception e){
        }

        // Attached outside the try, so swiping still works even when filling the first stay
        // failed.
        view.setOnTouchListener(new OnSwipeTouchListener(activity) {
            public void onSwipeTop() {
            }
            public void onSwipeRight() {
                paginate(false, activity, dialog);
            }
            public void onSwipeLeft() {
                paginate(true, activity, dialog);
            }
            public void onSwipeBottom() {
            }
        });

        ImageView close = (ImageView) dialog.findViewById(R.id.imageClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Steps page one stay forward when right is true and back otherwise, then redraws that stay's
     * time, date, plate, brand and model, QR code and brand image in the given dialog. Stays are
     * re-read from the database on every swipe, so stays that ended in the meantime drop out.
     */
    public void paginate(boolean right, Context context, Dialog dialog){

        TextView tvHourEnter = (TextView) dialog.findViewById(R.id.vQrEndStayParkingHourEnterTv);
        TextView tvDateEnter = (TextView) dialog.findViewById(R.id.vQrEndStayParkingDateEnterTv);
        TextView tvRegistration = (TextView) dialog.findViewById(R.id.vQrEndStayParkingRegistrationCarTv);
        ImageView ivBrand = (ImageView) dialog.findViewById(R.id.vQrEndStayParkingBrandIv);
        TextView tvBrandModel = (TextView) dialog.findViewById(R.id.vQrEndStayParkingBrandModelTv);
        ImageView paginatorIv = (ImageView) dialog.findViewById(R.id.imageViewPaginator2);

        DAO dao = new DAO(context);
        dao.openDB();
        ArrayList<ItemQrStayParking> itemsStays = new ArrayList<>();
        itemsStays = dao.getDaoQrStayParking().getActiveStayQr();
        dao.closeDB();

        // With no active stay left there is nothing to show; a page beyond a list that shrank
        // since the last swipe moves back to its last stay.
        if(itemsStays.isEmpty()) {
            return;
        }
        page = Math.min(page, itemsStays.size()-1);

        if(right){
            // page is one field on the singleton, shared by every QR stay dialog and never reset
            // when a new one opens. The index is clamped to 0..size-1 against the stays re-read on
            // each swipe.
            if(page < itemsStays.size()-1) {
                // With 3 stays and page 2, a forward swipe leaves page at 2; from page 0, a
                // backward swipe leaves it at 0.
                page++;
            }
        }else{
            if(page > 0) {
                page--;
            }
        }

        ItemQrStayParking qrStay = itemsStays.get(page);

        // A null entry in the list skips the redraw entirely and leaves the previous stay on
        // screen.
        if(qrStay != null){
            String brand;
            // If anything here throws, the method logs it and returns before the image load, so
            // ivBrand keeps the previous stay's brand.
            try{
                tvHourEnter.setText(qrStay.getEntryTime());
                tvDateEnter.setText(qrStay.getEntryDate());
                tvRegistration.setText(qrStay.getRegistrationCar());

                // brand is declared outside the try because the image load after it needs the
                // value.
                brand = "";
                String model = "";
                String qrCode = "";

                DAO dao1 = new DAO(context);
                dao1.openDB();
                ArrayList<ItemVehiculo> vehiculos = dao1.Vehiculos().getVehiculos();
                for(int i = 0; i < vehiculos.size(); i++) {
                    // As in the open methods, the last vehicle whose plate matches supplies the
                    // brand, model and QR code.
                    if(vehiculos.get(i).getMatricula().equals(qrStay.getRegistrationCar())) {
                        brand = vehiculos.get(i).getMstrBrand();
                        model = vehiculos.get(i).getMstrModel();
                        qrCode = vehiculos.get(i).getQrCode();
                    }
                }
                dao1.closeDB();

                tvBrandModel.setText(brand + " " + model);
                initializeViewQrCode(dialog, qrCode);
            }catch(Exception ex){
                Log.d("Error", "Error paginate " + ex.getMessage());
                return;
            }

            // Uses the same URL scheme as the open methods. A failed load request is swallowed and
            // the text already set stays.
            try{
                Picasso.get().load(context.getApplicationContext()
                        .getResources().getString(R.string.brands_url) + brand.toLowerCase().replace(" ", "_") + ".png").into(ivBrand);
            }catch (Exception e){

            }
        }
    }

    /**
     * Loads the QR code image through QRCodeUtil, records this dialog as dialogCurrent, and clears
     * the finish-task flag on CircleStatesUtil. Every QR stay path therefore replaces whatever
     * dialogCurrent held before.
     */
    private void initializeViewQrCode(Dialog dialogRun, String qrCode) {

        ImageView ivQrCode = (ImageView) dialogRun.findViewById(R.id.qrCodeStayIv);
        QRCodeUtil.getInstance().loadQRCode(qrCode, ivQrCode);

        setDialogCurrent(dialogRun);
        CircleStatesUtil.getInstance().setFinishTask(false);
    }

    /**
     * Unlike the other dialogs here, this one can be dismissed by touching outside it, as well as
     * through its OK and back buttons.
     */
    public void showCustomDialogInfoAndHelp(Activity activityRun) {

        final Activity activity = activityRun;
        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.custom_dialog_info, null, false);

        dialog.setCanceledOnTouchOutside(true);

        dialog.show();

        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView title = (TextView) dialog.findViewById(R.id.alert_title);
        title.setText(R.string.informacion);

        TextView alert_text = (TextView) dialog.findViewById(R.id.alert_text);
        String info = "";

        // When ParkingManager has an instance, the text is five formatted lines in order: name,
        // phone, mail, total places and free places. The numbers are turned into strings before
        // formatting. Without an instance, a single fallback message is shown.
        if (ParkingManager.getInstance() != null)  {

            info += activity.getString(R.string.qr_stay_resume_message_information_name, ParkingManager.getInstance().getParkingName(activity));
            info += activity.getString(R.string.qr_stay_resume_message_information_phone, ParkingManager.getInstance().getParkingPhone(activity));
            info += activity.getString(R.string.qr_stay_resume_message_information_mail, ParkingManager.getInstance().getParkingMail(activity));
            info += activity.getString(R.string.qr_stay_resume_message_information_places, String.valueOf(ParkingManager.getInstance().getParkingPlaces(activity)));
            info += activity.getString(R.string.qr_stay_resume_message_information_places_free, String.valueOf(ParkingManager.getInstance().getParkingFreePlaces(activity)));

        }  else  {

            info += activity.getString(R.string.qr_stay_resume_message_not_information);
        }

        alert_text.setText(info);

        // Dialog Ok button.
        Button okButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
        okButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Dialog Back ImageView.
        ImageView backButton = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
        backButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns the dialog last recorded by initializeViewQrCode, the confirm button or
     * showProgressDialog. The parking listener reads it for its context.
     */
    public Dialog getDialogCurrent() {
        return dialogCurrent;
    }

    public void setDialogCurrent(Dialog dialogCurrent) {
        this.dialogCurrent = dialogCurrent;
    }

    /**
     * Holds one dialog at a time, so each setter call replaces what the previous caller stored.
     */
    private Dialog dialogCurrent = null;

    /**
     * Lists the stored vehicles with a select toggle per row. Confirm sends one enable or disable
     * request per vehicle, and the shared listener hides the loading overlay and closes the dialog
     * once enough responses arrive.
     */
    public void showCustomDialogActivateCars(final Activity activityRun) {

        final Activity activity = activityRun;

        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View vistaDialog = inflater.inflate(R.layout.activate_cars_menu, null, false);

        // The loading and opaque overlays start hidden and are shown only while confirm's requests
        // are pending.
        final RelativeLayout loadingLayout = (RelativeLayout) vistaDialog.findViewById(R.id.loadingLayout);
        loadingLayout.setVisibility(View.GONE);

        final ConstraintLayout layoutOpaque = (ConstraintLayout) vistaDialog.findViewById(R.id.layoutOpaque);
        layoutOpaque.setVisibility(View.GONE);

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        dialog.setContentView(vistaDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        ProgressBar pbLoading = (ProgressBar) dialog.findViewById(R.id.progressBar);

        final ListView lv = (ListView) dialog.findViewById(R.id.ListVehiculos);
        ArrayList<ItemVehiculo> vehiculos;
        DAO dao1 = new DAO(activity);
        dao1.openDB();
        vehiculos = dao1.Vehiculos().getVehiculos();
        dao1.closeDB();

        // Rows follow the order getVehiculos returns, and confirm relies on that when it pairs row
        // j with vehicle j.
        lv.setAdapter(new CarParkingAdapter(activity, vehiculos));

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Each row keeps its selection as the text "0" or "1" in textViewSelected, and the
                // button background mirrors it. For example, "0" becomes "1" with a green button.
                Button selectCar = (Button) itemView.findViewById(R.id.buttonSelect);
                TextView tvSelected = (TextView) itemView.findViewById(R.id.textViewSelected);

                // Any text other than "0" counts as selected and switches back to "0" with a gray
                // button.
                if(tvSelected.getText().equals("0")){
                    tvSelected.setText("1");
                    selectCar.setBackgroundResource(R.drawable.green_button);
                }else{
                    tvSelected.setText("0");
                    selectCar.setBackgroundResource(R.drawable.gray_button);
                }
            }
        });

        ImageView close = (ImageView) dialog.findViewById(R.id.imageClose);
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        Button confirm = (Button) dialog.findViewById(R.id.confirmButton);
        confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Overlays are shown first so the user sees progress while the requests run.
                try{
                    loadingLayout.setVisibility(View.VISIBLE);
                    layoutOpaque.setVisibility(View.VISIBLE);
                }catch(Exception e){
                    Log.d("Error", "error " + e.getMessage());
                }

                final AppAmersam app = (AppAmersam) activity.getApplicationContext();

                // The outer index continues from where the inner loop stopped.
                int j;
                // After the inner loop, j equals the number of vehicles, so the outer loop repeats
                // only while that number plus one is below the row count. With 3 vehicles and 3
                // rows, it makes a single pass.
                for(int i = 0; i < lv.getCount(); i = j + 1){
                    DAO dao1 = new DAO(activity);
                    dao1.openDB();
                    ArrayList<ItemVehiculo> vehiculos = dao1.Vehiculos().getVehiculos();

                    // Recorded before any request goes out, because the listener needs this dialog
                    // for its error context and to dismiss it.
                    dialogCurrent = dialog;

                    // Resets the counters, expecting one response per stored vehicle.
                    CustomDialogsUtil.actuarNumberOfCalls = 0;
                    CustomDialogsUtil.numberOfCalls = vehiculos.size();

                    for (j = 0; j < vehiculos.size(); j++) {
                        try {

                            // Row views are taken from the list's current child views by position
                            // j. A null child throws inside the try, and that vehicle is logged
                            // and skipped with no request sent.
                            TextView tvSelected = (TextView) lv.getChildAt(j).findViewById(R.id.textViewSelected);
                            TextView tvRegistation = (TextView) lv.getChildAt(j).findViewById(R.id.textViewPlate);

                            if (tvSelected.getText().equals("1")) {

                                // The plate is read from the row's text, not from the vehicle
                                // object, and the login token comes from the application object.
                                // Each request reports back through
                                // setOnSetEnabledParkingCarListener.
                                new CnnSetEnabledParkingCar(activity, setOnSetEnabledParkingCarListener).setEnabledParkingCar(tvRegistation.getText().toString(), app.getLoginTokenUsuario(), true);
                                // Only marks the loaded vehicle object; the list shown in the
                                // dialog is not redrawn.
                                vehiculos.get(j).setParking(true);
                            } else {

                                new CnnSetEnabledParkingCar(activity, setOnSetEnabledParkingCarListener).setEnabledParkingCar(tvRegistation.getText().toString(), app.getLoginTokenUsuario(), false);
                                vehiculos.get(j).setParking(false);
                            }
                        } catch (Exception e) {

                            Log.d("Error", "Error select car: " + e.getMessage());
                        }
                    }

                    dao1.closeDB();
                }
            }
        });

        // Despite the variable name, this button marks every row selected and green. No request is
        // sent until confirm is pressed.
        Button cancel = (Button) dialog.findViewById(R.id.buttonSelectAll);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                for(int i = 0; i < lv.getCount(); i++){
                    try{

                        Button selectCar = (Button) lv.getChildAt(i).findViewById(R.id.buttonSelect);
                        selectCar.setBackgroundResource(R.drawable.green_button);
                        TextView tvSelected = (TextView) lv.getChildAt(i).findViewById(R.id.textViewSelected);
                        tvSelected.setText("1");
                    }catch(Exception e){
                        Log.d("Error: ", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Static counters shared by every request batch: actuarNumberOfCalls counts responses received
     * and numberOfCalls holds the number expected.
     */
    private static int actuarNumberOfCalls = 0;
    private static int numberOfCalls = 0;

    // Listener for the asynchronous calls that enable or disable parking for a car.
    CnnSetEnabledParkingCar.OnSetEnabledParkingCarListener setOnSetEnabledParkingCarListener
            = new CnnSetEnabledParkingCar.OnSetEnabledParkingCarListener() {

        @Override
        public void OnSetEnabledParking(int error, String mstrError) {

            // Counted before the result is checked, so failed responses also move the batch toward
            // completion.
            actuarNumberOfCalls += 1;

            // An error value of 0 or 2 shows nothing; any other value opens a warning that shows
            // mstrError.
            if (error == 0 || error == 2) {

            } else {

                // Built on dialogCurrent's context, so it relies on confirm having set
                // dialogCurrent before the requests started.
                Dialog customDialog = new Dialog(getDialogCurrent().getContext());
                customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflater = (LayoutInflater) getDialogCurrent().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                final View vistaDialog = inflater.inflate(R.layout.custom_dialog_warning, null, false);

                customDialog.setCanceledOnTouchOutside(false);

                // The title is also written into the layout's alert_title, because the no-title
                // feature hides the window title.
                customDialog.setTitle(R.string.error);

                customDialog.show();
                customDialog.setContentView(vistaDialog);
                customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView title = (TextView) customDialog.findViewById(R.id.alert_title);
                title.setText(R.string.error);

                TextView alert_text = (TextView) customDialog.findViewById(R.id.alert_text);
                alert_text.setText(mstrError);

                // Dialog Ok button.
                Button okButton = (Button) customDialog.findViewById(R.id.dialogButtonOK);
                okButton.setText(R.string.button_ok);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });

                // Dialog image close.
                ImageView BackButton = (ImageView) customDialog.findViewById(R.id.dialogButtonNO);
                BackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });
            }

            Log.d("activateCar", "CustomDialogsUtil.actuarNumberOfCalls: " + actuarNumberOfCalls);
            Log.d("activateCar", "CustomDialogsUtil.numberOfCalls: " + numberOfCalls);

            // The batch ends when the responses equal the vehicle count, or at the third response.
            // For example, with 2 vehicles it ends on the second response, and with 5 vehicles on
            // the third.
            if(actuarNumberOfCalls == numberOfCalls || actuarNumberOfCalls == 3){

                // Resetting here means later responses count up from 0 again.
                actuarNumberOfCalls = 0;
                try{

                    RelativeLayout loadingLayout = (RelativeLayout) dialogCurrent.findViewById(R.id.loadingLayout);
                    loadingLayout.setVisibility(View.GONE);

                    ConstraintLayout layoutOpaque = (ConstraintLayout) dialogCurrent.findViewById(R.id.layoutOpaque);
                    layoutOpaque.setVisibility(View.GONE);
                }catch(Exception e){
                    Log.d("activateCar", "error: " + e.getMessage());
                }

                // Dismissed even if hiding the overlays threw, because the catch only logs.
                dialogCurrent.dismiss();
            }
        }
    };

    /**
     * Shows the active stays in a list. The adapter also receives the dialog, so rows can act on
     * it.
     */
    public void showCustomDialogActiveCars(final Activity activityRun) {

        final Activity activity = activityRun;

        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View vistaDialog = inflater.inflate(R.layout.custom_dialog_active_cars, null, false);

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        dialog.setContentView(vistaDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        final ListView lv = (ListView) dialog.findViewById(R.id.ListVehiculos);
        // Stays are read once when the dialog opens; the list is not refreshed while it is open.
        ArrayList<ItemQrStayParking> itemsStays = new ArrayList<>();
        DAO dao1 = new DAO(activity);
        dao1.openDB();
        itemsStays = dao1.getDaoQrStayParking().getActiveStayQr();
        dao1.closeDB();

        lv.setAdapter(new activeCarsAdapter(activity, itemsStays, dialog));

        ImageView close = (ImageView) dialog.findViewById(R.id.imageClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Nothing is shown when dialogRun is null. The progress dialog becomes dialogCurrent, so
     * hideProgressDialog dismisses it.
     */
    public void showProgressDialog(String textDialog, Dialog dialogRun) {

        if (dialogRun != null)  {

            // Uses dialogRun's context, so the loader opens in the same window context as the
            // dialog it covers.
            Dialog progressDialog = new Dialog(dialogRun.getContext());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = (LayoutInflater) progressDialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_loading, null, false);

            TextView alertText = (TextView) view.findViewById(R.id.tvText);
            alertText.setText(textDialog);

            progressDialog.setCanceledOnTouchOutside(false);
            // Neither an outside touch nor the back key closes it, so hideProgressDialog is the
            // only way it closes.
            progressDialog.setCancelable(false);

            progressDialog.setContentView(view);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            // Unlike the other dialogs, this one sets its content and window size before show.
            progressDialog.show();
            // This replaces any earlier dialogCurrent, so hideProgressDialog dismisses this loader
            // rather than the dialog recorded before it.
            setDialogCurrent(progressDialog);
        }
    }

    public void hideProgressDialog()  {

        // Dismisses whichever dialog was last recorded as current, the progress dialog once
        // showProgressDialog has run.
        if (dialogCurrent != null)  {

            // dialogCurrent is not cleared afterwards, so a later call dismisses the same dialog
            // again unless something else has been recorded in between.
            dialogCurrent.dismiss();
        }
    }
}
