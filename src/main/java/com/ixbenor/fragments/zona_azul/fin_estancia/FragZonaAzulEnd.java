/*
 * Builds the receipt screen shown when a stay ends. newInstance turns the dates, the elapsed time,
 * the amounts and the car data into display strings stored in the arguments Bundle. onCreateView
 * copies those strings into the layout's text views, shows the electric-charge row and the
 * discount block only when their arguments call for them, and wires an email flow. That flow asks
 * for confirmation, shows a progress dialog and calls CnnSendTicket. Its reply reaches
 * setOnSendTicketListener, which hides the progress dialog and shows an error or success dialog.
 * onCreate must run before any click, because it sets mActivity and mAppAmersam, which the
 * handlers use.
 */
package com.ixbenor.fragments.zona_azul.fin_estancia;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnSendTicket;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.ZonaAzulEstancia.StayZoneDiscount;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FragZonaAzulEnd extends Fragment {
    /**
     * Application object, set in onCreate; it supplies the login token for the ticket request.
     */
    private AppAmersam mAppAmersam;

    /**
     * Host activity, set in onCreate; it is used for navigation and for the progress dialog in the
     * click handlers and in the send callback.
     */
    private ActMainFrag mActivity;

    /**
     * Passed unchanged as the last argument of sendTicket.
     */
    private final int FILTRO_ZONA_AZUL = 2;

    /**
     * All formatting happens here, so onCreateView only reads back ready-made strings. Every
     * amount must be non-null, because DecimalFormat.format rejects null with an
     * IllegalArgumentException.
     */
    public static FragZonaAzulEnd newInstance(final int mintId, final String mstrParking, final Date dateEntrada, final Date dateSalida, final BigDecimal mdecTotal,
                                              final BigDecimal mdecTotalEuros, final BigDecimal mdecTotalPuntos, final BigDecimal totalElectrico, final String mstrMatricula, final String mstrCiudad, final boolean mblnElectrico,
                                              final String mstrConsumo, final String mstrTiempoCarga, final String carDescription, final String carBrand, final String carModel, final String minutos, StayZoneDiscount discount) {
        Bundle args = new Bundle();
        args.putInt("mintId", mintId);
        args.putString("mstrParking", mstrParking);
        // dateToString returns "" on any failure, so a null date is shown as an empty date, or as
        // just "h" for the time fields.
        args.putString("dateEntrada", dateToString(dateEntrada,"dd/MM/yyyy"));
        args.putString("timeEntrada", dateToString(dateEntrada,"HH:mm:ss")+"h");
        args.putString("dateSalida", dateToString(dateSalida,"dd/MM/yyyy"));
        args.putString("timeSalida", dateToString(dateSalida,"HH:mm:ss")+"h");
        // Hours and minutes only, with no seconds. For example, entry 10:00:00 and exit 11:35:20
        // give "01:35h".
        args.putString("interval", tiempoTranscurrido(dateEntrada,dateSalida,false,true)+"h");
        // Two decimals with grouping, then the euro sign. For example, 1234.5 becomes "1,234.50 €"
        // in an English locale; the separators follow the device's default locale.
        args.putString("mdecTotal",new DecimalFormat("#,##0.00").format(mdecTotal)+" €");
        args.putString("mdecTotalEuros",new DecimalFormat("#,##0.00").format(mdecTotalEuros)+" €");
        args.putString("mdecTotalPuntos",new DecimalFormat("#,##0.00").format(mdecTotalPuntos)+" €");
        args.putString("totalElectrico",new DecimalFormat("#,##0.00").format(totalElectrico)+" €");
        args.putString("mstrMatricula", mstrMatricula);
        args.putString("mstrCiudad", mstrCiudad);
        args.putBoolean("mblnElectrico", mblnElectrico);
        args.putString("mstrConsumo", mstrConsumo+" kw");
        args.putString("mstrTiempoCarga", mstrTiempoCarga+"h");
        args.putString("carDescription", carDescription);
        args.putString("carBrand", carBrand);
        args.putString("carModel", carModel);
        args.putString("minutos", minutos+"h");
        // Can be null; onCreateView then hides the whole discount block.
        args.putParcelable("zone_discount", discount);

        FragZonaAzulEnd fragZonaAzulEnd = new FragZonaAzulEnd();
        fragZonaAzulEnd.setArguments(args);
        return fragZonaAzulEnd;
    }

    /**
     * Requires the Bundle built by newInstance, since every field is read from it by key. It also
     * requires the host to be an ActMainFrag, because of the casts below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_end, container, false);

        ((ActMainFrag) getActivity()).setActiveView(view);
        ((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(view);
        ((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(view);
        ((ActMainFrag) getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(view);
        ((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(view);

        ((AppAmersam) getActivity().getApplication()).applyFont(getActivity(), view, ((AppAmersam) getActivity().getApplication()).getFontFile());

        // The parking price row never appears on this screen.
        LinearLayout linearLayoutPrice = (LinearLayout) view.findViewById(R.id.linearPriceParking);
        linearLayoutPrice.setVisibility(View.GONE);

        ImageView imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow replaces this screen with the start screen.
                mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true);
            }
        });

        ((TextView) view.findViewById(R.id.TiquetParkingDescripcion)).setText(getArguments().getString("mstrParking"));
        ((TextView) view.findViewById(R.id.TiquetFecha)).setText(getArguments().getString("dateEntrada"));
        ((TextView) view.findViewById(R.id.TiquetCiudad)).setText(getArguments().getString("mstrCiudad"));
        ((TextView) view.findViewById(R.id.TiquetEntradaFecha)).setText(getArguments().getString("dateEntrada"));
        ((TextView) view.findViewById(R.id.TiquetEntradaHora)).setText(getArguments().getString("timeEntrada"));
        ((TextView) view.findViewById(R.id.TiquetSalidaFecha)).setText(getArguments().getString("dateSalida"));
        ((TextView) view.findViewById(R.id.TiquetSalidaHora)).setText(getArguments().getString("timeSalida"));
        ((TextView) view.findViewById(R.id.TiquetTiempo)).setText(getArguments().getString("interval"));
        ((TextView) view.findViewById(R.id.TiquetTiempoTarifable)).setText(getArguments().getString("minutos"));
        ((TextView) view.findViewById(R.id.TiquetMatricula)).setText(getArguments().getString("mstrMatricula"));

        ((TextView) view.findViewById(R.id.TiquetTotalPagar)).setText(getArguments().getString("mdecTotalEuros"));
        ((TextView) view.findViewById(R.id.tvCarDescription)).setText(getArguments().getString("carDescription"));

        // The logo URL is the brands_url resource plus the brand in lower case, with spaces turned
        // into underscores, plus ".png". For example, "Land Rover" gives "land_rover.png". A null
        // brand throws inside the try, which leaves the logo empty.
        try{
            ImageView ivBrand = (ImageView) view.findViewById(R.id.ivBrand);
            Picasso.get().load(getString(R.string.brands_url)+getArguments().getString("carBrand").toLowerCase().replace(" ","_")+".png").into(ivBrand);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tapping the email link only opens a confirmation dialog; nothing is sent until its
        // accept button is pressed.
        TextView TiquetEnviarPorCorreo = (TextView) view.findViewById(R.id.TiquetEnviarPorCorreo);
        TiquetEnviarPorCorreo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
                final View dialogView = inflater.inflate(R.layout.custom_dialog_email, null, false);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                dialog.setContentView(dialogView);
                // A transparent window background lets only the inflated layout draw, and
                // MATCH_PARENT makes the dialog full width.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView tvTitle = (TextView) dialog.findViewById(R.id.alert_title);
                tvTitle.setText(R.string.ticketConfirmarTitulo);
                TextView tvDescription = (TextView) dialog.findViewById(R.id.alert_text);
                tvDescription.setText(R.string.ticketConfirmarTextoUno);

                Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                ((Button) dialog.findViewById(R.id.dialogButtonOK)).setText(R.string.accept);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress dialog appears before the request, and the callback is the
                        // one that hides it. The request carries the login token, the stay id from
                        // the arguments, an empty string and FILTRO_ZONA_AZUL. Any exception here
                        // is only printed.
                        try{
                            FragZonaAzulEnd.this.mActivity.showProgressDialog(getResources().getString(R.string.enviandoTiquetPorMail));
                            dialog.dismiss();
                            (new CnnSendTicket(mActivity, setOnSendTicketListener)).sendTicket(mAppAmersam.getLoginTokenUsuario(), getArguments().getInt("mintId"), "", FILTRO_ZONA_AZUL);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                // The close icon dismisses the dialog without sending anything.
                ImageView dialogImageNO = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                dialogImageNO.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        TextView tvConsumo = (TextView) view.findViewById(R.id.TiquetConsumoElectrico);
        TextView tvRecarga = (TextView) view.findViewById(R.id.TiquetTiempoRecarga);
        LinearLayout layoutConsumo = (LinearLayout) view.findViewById(R.id.layoutConsumo);
        // The consumption and recharge row appears only for an electric stay; otherwise it is
        // removed from the layout.
        if(getArguments().getBoolean("mblnElectrico")){
            layoutConsumo.setVisibility(View.VISIBLE);
            tvRecarga.setText(getArguments().getString("mstrTiempoCarga"));
            String importe = getArguments().getString("totalElectrico");

            // Puts the formatted charge amount after the consumption, as in "12.5 kw / 3.40 €".
            // Without an amount, only the consumption is shown.
            if(importe!=null) tvConsumo.setText(getArguments().getString("mstrConsumo")+" / "+importe);
            else tvConsumo.setText(getArguments().getString("mstrConsumo"));
        } else layoutConsumo.setVisibility(View.GONE);

        // A discount adds its amount to the receipt and an info icon that opens a detail dialog.
        // Without one, both the container and its label are hidden.
        if(getArguments().getParcelable("zone_discount") != null){
            final StayZoneDiscount zoneDiscount = getArguments().getParcelable("zone_discount");
            Log.d("FragZonaAzulEnd", "zone_discount: " + zoneDiscount.toString());
            ((TextView)view.findViewById(R.id.discountAmount)).setText(zoneDiscount.getDiscountedAmountStringWithCurrency());
            ((ImageView)view.findViewById(R.id.discountInfo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDiscountDialog(zoneDiscount);
                }
                // Fills the dialog with the discount's amount, value, description and name. It
                // closes on the close icon or on a touch outside.
                private void showDiscountDialog(StayZoneDiscount zoneDiscount){
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
                    final View dialogView = inflater.inflate(R.layout.custom_dialog_discount_info, null, false);

                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView tvAmount = (TextView) dialog.findViewById(R.id.discountAmount);
                    tvAmount.setText(zoneDiscount.getDiscountedAmountStringWithCurrency());
                    TextView tvValue = (TextView) dialog.findViewById(R.id.discountValue);
                    tvValue.setText(zoneDiscount.getDiscountedValue());
                    TextView tvDescription = (TextView) dialog.findViewById(R.id.discountDescription);
                    tvDescription.setText(zoneDiscount.getDescription());
                    TextView tvTitle = (TextView) dialog.findViewById(R.id.discountTitle);
                    tvTitle.setText(zoneDiscount.getName());

                    ImageView dialogImageNO = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                    dialogImageNO.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        } else {
            ((LinearLayout)view.findViewById(R.id.discountContainer)).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.discountLabel)).setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Callback that CnnSendTicket calls with the result code. Zero means the email was sent; any
     * other value is treated as a failure.
     */
    CnnSendTicket.OnSendTicketListener setOnSendTicketListener = new CnnSendTicket.OnSendTicketListener() {
        @Override
        public void OnSendTicket(int intResultado) {
            try{
                mActivity.hideProgressDialog();
                // On failure, an error dialog appears. Touching outside does not close it, so the
                // user must press OK or the close icon, and the receipt screen stays open.
                if(intResultado != 0){
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
                    final View dialogView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);

                    // Unlike the success dialog, this one cannot be dismissed by a touch outside.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView tvTitle = (TextView) dialog.findViewById(R.id.alert_title);
                    tvTitle.setText(R.string.error);
                    TextView tvDescription = (TextView) dialog.findViewById(R.id.alert_text);
                    tvDescription.setText(R.string.errorCorreoTiquet);
                    Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    ImageView dialogImageNO = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                    dialogImageNO.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // On success, an information dialog appears. Closing it leaves this screen.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
                    final View dialogView = inflater.inflate(R.layout.custom_dialog_email_sended, null, false);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setTitle(R.string.error);
                    dialog.show();

                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView tvTitle = (TextView) dialog.findViewById(R.id.alert_title);
                    tvTitle.setText(R.string.informacion);
                    TextView tvDescription = (TextView) dialog.findViewById(R.id.alert_text);
                    tvDescription.setText(R.string.ticket_sent_correctly);

                    final Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    dialogButton.setText(R.string.accept);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });
                    ImageView dialogImageNO = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                    dialogImageNO.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The dismiss listener covers every way of closing: OK, the close icon or a
                    // touch outside. Each one leads to the start screen.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true);
                        }
                    });
                }
            } catch (Exception e){
                // For example, if the fragment is detached when the reply arrives, getActivity()
                // returns null, and the resulting exception is only printed.
                e.printStackTrace();
            }
        }
    };

    /**
     * Sets the two fields that the click handlers and the send callback rely on. It also closes
     * any progress dialog the activity is showing when this fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object must be an AppAmersam; otherwise this cast throws a
        // ClassCastException.
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();

        mActivity = (ActMainFrag) getActivity();
        mActivity.hideProgressDialog();
    }

    /**
     * Creates a new SimpleDateFormat on each call, using the default locale. Any exception, such
     * as one from a null date, makes it return an empty string.
     */
    private static String dateToString(Date date, String format) {
        try	{
            DateFormat formatter = new SimpleDateFormat(format);
            Log.d("CONVERSIO DATA"," ------> 2     : "+formatter.format(date));
            return formatter.format(date);
        }  catch(Exception e) {
            return "";
        }
    }

    /**
     * Splits the difference between the two dates into zero-padded hours and minutes, plus seconds
     * when segundo is true. Hours are not wrapped at 24, so 26 h 5 min gives "26:05". A null date
     * falls into the catch block, which returns all zeros in the same layout.
     */
    public static String tiempoTranscurrido(Date fechaInicial, Date fechaFinal, boolean segundo, boolean hora){
        String horaCompleta = "";
        try	{
            Calendar calendar1 = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();
            calendar1.setTime(fechaInicial);
            calendar2.setTime(fechaFinal);
            calendar1.get(Calendar.SECOND);
            calendar2.get(Calendar.SECOND);

            long miliseconds1 = calendar1.getTimeInMillis();
            long miliseconds2 = calendar2.getTimeInMillis();
            // Milliseconds from the start date to the end date; this is negative if the end date
            // comes first.
            long diff = miliseconds2 - miliseconds1;

            // Integer division keeps whole hours only. For example, diff 5,720,000 ms gives 1 hour
            // and leaves a rest of 2,120,000 ms.
            long diffHours = (int) (diff / (60 * 60 * 1000));
            // Remainder after removing whole hours
            long rest = diff - (60 * 60 * 1000) * diffHours;
            // Continuing the example, 2,120,000 / 60,000 gives 35 minutes. The rest is under an
            // hour in magnitude, so the int cast does not truncate it.
            long diffMinutes = (int) rest / (60 * 1000);
            // Seconds stay 0 unless segundo is set. In the example, they would be (2,120,000 -
            // 2,100,000) / 1000 = 20.
            long diffSeconds = 0;
            if(segundo){
                diffSeconds = (int) (rest - (60 * 1000) * diffMinutes) / 1000;
            }

            String diffHoursS = "";
            String diffMinutesS = "";
            String diffSecondsS = "";

            // A negative difference gives negative parts, and these are clamped to zero. For
            // example, -90,000 ms gives 0 hours and -1 minute, so the result is "00:00".
            if(diffHours < 0){
                diffHours = 0;
            }
            if(diffSeconds < 0){
                diffSeconds = 0;
            }
            if(diffMinutes < 0){
                diffMinutes = 0;
            }

            // Values from 0 to 9 get a leading zero, so every part has at least two digits.
            if(diffHours <= 9){
                diffHoursS = "0"+String.valueOf(diffHours);
            }else{
                diffHoursS = String.valueOf(diffHours);
            }
            if(diffMinutes <= 9){
                diffMinutesS = "0"+String.valueOf(diffMinutes);
            }else{
                diffMinutesS = String.valueOf(diffMinutes);
            }
            if(diffSeconds <= 9){
                diffSecondsS = "0"+String.valueOf(diffSeconds);
            }else{
                diffSecondsS = String.valueOf(diffSeconds);
            }

            // The pattern is HH:MM:SS with seconds and HH:MM without them.
            if(segundo){
                horaCompleta = diffHoursS+":"+diffMinutesS+":"+diffSecondsS;
            }else{
                horaCompleta = diffHoursS+":"+diffMinutesS;
            }

        }  catch(Exception e) {
            e.printStackTrace();

            // The fallback value matches the pattern that the caller asked for.
            if(segundo){
                horaCompleta = "00:00:00";
            }else{
                horaCompleta = "00:00";
            }
        }
        return horaCompleta;
    }
}
