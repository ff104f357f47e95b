/*
 * Shows a ticket summary for a stay: entry and exit times, amounts, vehicle, and optional
 * electric-charge and discount details, with an option to have the ticket emailed. The static
 * factory turns the raw dates and amounts into display strings once and stores them with the other
 * values in the fragment's arguments. onCreateView then only reads those strings and shows or
 * hides sections according to intTipo, blnElectrico, cobrado and whether a zone discount was
 * passed. onCreate caches the application object used for fonts and the login token, and
 * onCreateView caches the host activity that the send listener later uses to hide its progress
 * dialog.
 */
package com.ixbenor.fragments.menu.menu_consumo;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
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
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.ZonaAzulEstancia.StayZoneDiscount;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class FragMenuConsumosTicket extends Fragment {
    /**
     * Application object, set in onCreate; onCreateView and the email send depend on it being set
     * first.
     */
    private AppAmersam mAppAmersam;
    /**
     * Host activity, set in onCreateView; the send-ticket callback uses it to hide the progress
     * dialog shown when sending starts.
     */
    private ActMainFrag mActivity;

    /**
     * Builds the fragment with every value already formatted as display text, so onCreateView does
     * no date or number formatting. Dates that fail to format end up as empty strings plus their
     * fixed suffix.
     */
    public static FragMenuConsumosTicket newInstance(int intTipo, String strParking, Date timeTicket, Date timeTipo4, BigDecimal decTotalEstancia,
                                                     BigDecimal decTotalPagar, BigDecimal decConsumoSaldo, String strCiudad,
                                                     String strMatricula, int intId, String strCodigo, boolean blnElectrico,
                                                     String strConsumo, String tiempoCarga, String carDescription,
                                                     String carBrand, String carModel, boolean cobrado, String minutos,
                                                     String total,
                                                     String totalEuros,
                                                     String totalPuntos, StayZoneDiscount zoneDiscount) {
        FragMenuConsumosTicket myFragment = new FragMenuConsumosTicket();

        Bundle args = new Bundle();
        args.putInt("intTipo", intTipo);
        args.putString("strParking", strParking);
        // Elapsed time between entry and exit as hours and minutes, with any leftover seconds
        // rounded up. For example, 1h 29m 10s becomes "01:30h".
        args.putString("timeTipo", tiempoTranscurrido(timeTicket, timeTipo4, false, true) + "h");
        // Exit time and exit date in one string, separated by "h" and three spaces. The type-4
        // layout shows it in the time field.
        args.putString("timeTipo4", dateToString(timeTipo4, "HH:mm").trim() + "h   " + dateToString(timeTipo4, "dd/MM/yyyy"));
        args.putString("dateEntry", dateToString(timeTicket, "dd/MM/yyyy"));
        args.putString("timeEntry", dateToString(timeTicket, "HH:mm:ss") + "h");
        args.putString("dateExit", dateToString(timeTipo4, "dd/MM/yyyy"));
        args.putString("timeExit", dateToString(timeTipo4, "HH:mm:ss") + "h");
        // The pattern always keeps two decimals and groups thousands using the default locale's
        // symbols. Under an English locale, 1234.5 becomes "1,234.50 €".
        args.putString("decTotalEstancia", new DecimalFormat("#,##0.00").format(decTotalEstancia) + " €");
        args.putString("decTotalPagar", new DecimalFormat("#,##0.00").format(decTotalPagar) + " €");
        args.putString("decConsumoSaldo", new DecimalFormat("#,##0.00").format(decConsumoSaldo) + " €");
        args.putString("strCiudad", strCiudad);
        args.putString("strMatricula", strMatricula);
        args.putInt("intId", intId);
        args.putString("strCodigo", strCodigo);
        args.putString("strConsumo", strConsumo);
        args.putString("tiempoCarga", tiempoCarga);
        args.putString("carDescription", carDescription);
        args.putString("carBrand", carBrand);
        args.putString("carModel", carModel);
        args.putString("minutos", minutos);
        args.putBoolean("cobrado", cobrado);
        args.putBoolean("blnElectrico", blnElectrico);
        args.putString("total", total);
        args.putString("totalEuros", totalEuros);
        args.putString("totalPuntos", totalPuntos);
        // The discount may be null. onCreateView checks for that to decide whether the discount
        // section is shown.
        args.putParcelable("zone_discount", zoneDiscount);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Formats a date with the given pattern. Any exception, such as one caused by a null date, is
     * swallowed and an empty string is returned.
     */
    private static String dateToString(Date d, String strDateFormat) {

        try {
            // SimpleDateFormat built from a pattern alone uses the default locale and time zone.
            DateFormat dateFormat = new SimpleDateFormat(strDateFormat);
            Log.d("CONVERSIO DATA", " ------> 2     : " + dateFormat.format(d));
            return dateFormat.format(d);

        } catch (Exception e) {
        }
        return "";
    }


    /**
     * Returns the time from dI to dE as "HH:mm", or as "HH:mm:ss" when seconds is true. The
     * difference is split into whole hours, then leftover minutes, then leftover seconds. If the
     * seconds part is above zero, the minutes are rounded up, so the minutes field never shows
     * less than the true duration.
     */
    public static String tiempoTranscurrido(Date dI, Date dE, boolean seconds, boolean holdpalabra) {

        long TMiliseconds = 0;
        long TSeconds = 0;
        long TMinutos = 0;
        long THoras = 0;

        String hora = "";
        String minuto = "";
        String segundo = "";

        try {
            // Pasamos cada uno de los tiempos a milisegundos.
            Calendar fechaEntrada = Calendar.getInstance();
            fechaEntrada.setTime(dI);

            Calendar fechaSalida = Calendar.getInstance();
            fechaSalida.setTime(dE);

            // Al tener el mismo formato, se resta la hora inicial a la hora fnal.
            TMiliseconds = fechaSalida.getTimeInMillis() - fechaEntrada.getTimeInMillis();

            //Guardamos en la variable el número de horas Transcurridas (1hora = 60 * 60000 milisegundos)
            THoras = (int) (TMiliseconds / (3600000));
            //Obtenemos el número de minutos, el sobrante que no se pudo capturar en horas.
            TMinutos = (int) (TMiliseconds - (3600000 * THoras)) / 60000;
            //De la misma forma, tomamos el tiempo sobrane del los minutos.
            TSeconds = (int) (TMiliseconds - (3600000 * THoras) - TMinutos * 60000) / 1000;

            // A negative span (exit before entry) truncates toward zero, and the negative parts
            // are then clamped. For example, -90 s gives 0 hours, -1 minute and -30 seconds, which
            // all become 0, so the result is "00:00".
            if (THoras < 0) {
                THoras = 0;
            }
            if (TMinutos < 0) {
                TMinutos = 0;
            }
            if (TSeconds < 0) {
                TSeconds = 0;
            }

            // Rounding up can reach 60 minutes, which carries into the hour. For example, 0h 59m
            // 30s becomes "01:00". The seconds field itself is not cleared, so the seconds format
            // still shows the original seconds.
            if (TSeconds > 0) {
                TMinutos++;
                if (TMinutos == 60) {
                    TMinutos = 0;
                    THoras++;
                }
            }

            // Values of nine or less get a leading zero. Hours above 99 are printed in full, so
            // the hour field can be longer than two digits.
            hora = THoras <= 9 ? "0" + THoras : "" + THoras;
            minuto = TMinutos <= 9 ? "0" + TMinutos : "" + TMinutos;
            segundo = TSeconds <= 9 ? "0" + TSeconds : "" + TSeconds;

            if (seconds) {
                return hora + ":" + minuto + ":" + segundo;
            } else {
                return hora + ":" + minuto;
            }

        } catch (Exception e) {
            // Failures such as a null date land here and give an all-zero time in the requested
            // format.
            e.printStackTrace();
            if (seconds) {
                return "00" + ":" + "00" + ":" + "00";
            } else {
                return "00" + ":" + "00";
            }
        } catch (Throwable t) {
            // On errors, return the parts formatted so far
            if (seconds) {
                return hora + ":" + minuto + ":";
            } else {
                return hora + ":" + minuto;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be an ActMainFrag, because the following calls cast getActivity() to it to
        // set up the drawer, notification icons and keyboard handling for this view.
        final View activeView = inflater.inflate(R.layout.frag_end, container, false);
        ((ActMainFrag) getActivity()).setActiveView(activeView);
        ((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(activeView); //Bloquejem/desbloquejem el drawer layout en funció de la pantalla...
        ((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(activeView);
        ((ActMainFrag) getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(activeView);
        ((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(activeView);
        // mAppAmersam is non-null here because the fragment lifecycle calls onCreate before
        // onCreateView.
        mAppAmersam.applyFont(getActivity(), activeView, mAppAmersam.getFontFile());//Apliquem la font passada com a paràmetre a la jerarquia de componentws que conté el container

        mActivity = (ActMainFrag) getActivity();
        ((ImageView) activeView.findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow pops the fragment back stack, returning to the screen that added
                // this fragment.
                getFragmentManager().popBackStack();
            }
        });

        ((TextView) activeView.findViewById(R.id.TiquetParkingDescripcion)).setText(getArguments().getString("strParking"));
        TextView tempsAparcat = activeView.findViewById(R.id.TiquetTiempo);
        TextView tiquetFecha = activeView.findViewById(R.id.TiquetFecha);
        TextView tiquetTotalPagar = activeView.findViewById(R.id.TiquetTotalPagar);
        TextView tiquetCiudad = activeView.findViewById(R.id.TiquetCiudad);
        // Only an exactly empty city string hides the city line. Any other value, including null,
        // is passed to setText.
        if (Objects.equals(getArguments().getString("strCiudad"), "")) {
            tiquetCiudad.setVisibility(View.GONE);
        } else {
            ((TextView) activeView.findViewById(R.id.TiquetCiudad)).setText(getArguments().getString("strCiudad"));
        }


        // Type 4 turns the ticket into a different layout. Its labels change, and the stay-date
        // rows, billable-time rows and vehicle rows are hidden. It shows the total stay amount,
        // the exit time and date, and the entry date, instead of the amount to pay, the elapsed
        // time and the exit date.
        if (getArguments().getInt("intTipo") == 4) {
            ((TextView) activeView.findViewById(R.id.ticketTitulo)).setText(R.string.ticketTitulo);
            ((TextView) activeView.findViewById(R.id.TiquetEntradaPre)).setText(R.string.ticketIntroduccion);
            ((TextView) activeView.findViewById(R.id.TiquetTiempoPre)).setText(R.string.ticketAnulacion);
            activeView.findViewById(R.id.fecha_estancia_1).setVisibility(View.GONE);
            activeView.findViewById(R.id.fecha_estancia_2).setVisibility(View.GONE);
            activeView.findViewById(R.id.fecha_estancia_3).setVisibility(View.GONE);

            activeView.findViewById(R.id.temps_tarifable).setVisibility(View.GONE);
            activeView.findViewById(R.id.TiquetTiempoTarifable).setVisibility(View.GONE);

            activeView.findViewById(R.id.vehicle_1).setVisibility(View.GONE);
            activeView.findViewById(R.id.vehicle_2).setVisibility(View.GONE);

            //vista calendari
            tiquetTotalPagar.setText(getArguments().getString("decTotalEstancia"));
            tempsAparcat.setText(getArguments().getString("timeTipo4"));
            tiquetFecha.setText(getArguments().getString("dateEntry"));
        } else {
            // Every type other than 4 shows the elapsed hours and minutes, the exit date and the
            // amount to pay.
            tempsAparcat.setText(getArguments().getString("timeTipo"));
            tiquetFecha.setText(getArguments().getString("dateExit"));
            tiquetTotalPagar.setText(getArguments().getString("decTotalPagar"));
        }
        // The amount's colour reflects cobrado: the verde colour when it is set, naranja
        // otherwise. This applies to whichever amount the type branch above chose.
        if (getArguments().getBoolean("cobrado")) {
            tiquetTotalPagar.setTextColor(getResources().getColor(R.color.verde));
        } else {
            tiquetTotalPagar.setTextColor(getResources().getColor(R.color.naranja));
        }

        ((TextView) activeView.findViewById(R.id.TiquetTiempoTarifable)).setText(getArguments().getString("minutos") + "h");
        ((TextView) activeView.findViewById(R.id.TiquetEntradaFecha)).setText(getArguments().getString("dateEntry"));
        ((TextView) activeView.findViewById(R.id.TiquetEntradaHora)).setText(getArguments().getString("timeEntry"));
        ((TextView) activeView.findViewById(R.id.TiquetSalidaFecha)).setText(getArguments().getString("dateExit"));
        ((TextView) activeView.findViewById(R.id.TiquetSalidaHora)).setText(getArguments().getString("timeExit"));

        ((TextView) activeView.findViewById(R.id.TiquetMatricula)).setText(getArguments().getString("strMatricula"));

        ((TextView) activeView.findViewById(R.id.tvCarDescription)).setText(getArguments().getString("carDescription"));
        // The brand logo URL is brands_url plus the brand name lowercased, with spaces replaced by
        // underscores, plus ".png". For example, "Land Rover" becomes "land_rover.png". A null
        // brand throws inside this try, so the logo is simply not loaded.
        try {
            ImageView imagen = (ImageView) activeView.findViewById(R.id.ivBrand);
            Picasso.get().
                    // Cargamos la imagen
                            load(
                            getString(R.string.brands_url) +
                                    getArguments().getString("carBrand").toLowerCase().
                                            replace(" ", "_") + ".png")
                    // en el imageView
                    .into(imagen);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((TextView) activeView.findViewById(R.id.TiquetEnviarPorCorreo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog is built in code on each tap, so every tap creates a new
                // dialog.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View dialogView = inflater.inflate(R.layout.custom_dialog_email, null, false);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setTitle(R.string.error);
                // The content view is set after show(), and the window background and width are
                // adjusted after that. The transparent background lets the custom layout's own
                // shape show, and the width fills the screen.
                dialog.show();
                dialog.setContentView(dialogView);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ImageView alert_image = (ImageView) dialog.findViewById(R.id.alert_image);

                ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.ticketConfirmarTitulo);
                ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.ticketConfirmarTextoUno);

                Button btnDialogOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                btnDialogOK.setText(R.string.siMayus);
                btnDialogOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The progress dialog opened here is closed by setOnSendTicketListener
                            // when CnnSendTicket reports back.
                            mActivity.showProgressDialog(getResources().getString(R.string.enviandoTiquetPorMail));
                            CnnSendTicket cnnSendTicket = new CnnSendTicket(mActivity, setOnSendTicketListener);
                            // The request sends the user's login token plus the ticket id, code
                            // and type taken from the fragment arguments.
                            cnnSendTicket.sendTicket(mAppAmersam.getLoginTokenUsuario(), getArguments().getInt("intId"), getArguments().getString("strCodigo"), getArguments().getInt("intTipo"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // The confirmation dialog closes whether the send was started or
                            // threw.
                            dialog.dismiss();
                        }
                    }
                });
                ImageView btnDialogNO = (ImageView) dialog.findViewById(R.id.dialogButtonNO);

                btnDialogNO.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });


        //ELECTRICO ONE
        final TextView consumo = activeView.findViewById(R.id.TiquetConsumoElectrico);
        final TextView tiempoCarga = activeView.findViewById(R.id.TiquetTiempoRecarga);
        final LinearLayout liniarConsumo = activeView.findViewById(R.id.layoutConsumo);
        // This runs after the type-4 branch, so for an electric ticket the charging title replaces
        // any title set there. The consumption and charge time get " kw" and " h" suffixes.
        if (getArguments().getBoolean("blnElectrico")) {
            liniarConsumo.setVisibility(View.VISIBLE);
            ((TextView) activeView.findViewById(R.id.ticketTitulo)).setText(R.string.recargaElectricaTitulo);
            consumo.setText(getArguments().getString("strConsumo") + " kw");
            tiempoCarga.setText(getArguments().getString("tiempoCarga") + " h");
        } else {
            liniarConsumo.setVisibility(View.GONE);
        }
        final LinearLayout liniarParking = activeView.findViewById(R.id.linearPriceParking);
        LinearLayout liniarPrice = activeView.findViewById(R.id.liniarPrice);
        // Type 1 replaces the generic price block with the parking price block, which shows the
        // euro total and the points discount, and relabels the billable-time caption. All other
        // types keep the generic price block.
        if (getArguments().getInt("intTipo") == 1) {
            ((TextView) activeView.findViewById(R.id.temps_tarifable)).setText(R.string.tiempoTranscurrido2);

            liniarParking.setVisibility(View.VISIBLE);
            liniarPrice.setVisibility(View.GONE);

            final TextView totalAmount = activeView.findViewById(R.id.totalAmountParking);
            final TextView discountAmount = activeView.findViewById(R.id.discountAmountParking);
            totalAmount.setText(getArguments().getString("totalEuros"));
            discountAmount.setText(getArguments().getString("totalPuntos"));
        } else {
            liniarParking.setVisibility(View.GONE);
            liniarPrice.setVisibility(View.VISIBLE);
        }
        // Discount
        if (getArguments().getParcelable("zone_discount") != null) {
            // When a discount was passed, its amount is shown and the info icon opens a dialog
            // with its details. Without one, the discount container and its label are hidden.
            final StayZoneDiscount zone_discount =
                    getArguments().getParcelable("zone_discount");
            // Logs the discount through its toString for debugging.
            Log.d("FragZonaAzulEnd", "zone_discount: " + zone_discount.toString());

            TextView discountText = activeView.findViewById(R.id.discountAmount);
            discountText.setText(zone_discount.getDiscountedAmountStringWithCurrency());

            final ImageView discountInfo = activeView.findViewById(R.id.discountInfo);
            discountInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDiscountDialog(zone_discount);
                }

                // Builds a fresh dialog on each tap, filled from the captured discount: amount
                // with currency, discounted value, description and name.
                private void showDiscountDialog(final StayZoneDiscount discount) {
                    final Dialog discountDialog = new Dialog(getActivity());
                    discountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    final LayoutInflater inflater = (LayoutInflater) getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View discountDialogView = inflater.inflate(
                            R.layout.custom_dialog_discount_info,
                            null, false);

                    discountDialog.setCanceledOnTouchOutside(true);
                    // As with the email dialog, show() comes before setContentView, and the window
                    // is then made transparent and full width.
                    discountDialog.show();
                    discountDialog.setContentView(discountDialogView);
                    discountDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(
                                    android.graphics.Color.TRANSPARENT
                            )
                    );
                    discountDialog.getWindow().setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );

                    ( (TextView) discountDialog.findViewById(R.id.discountAmount))
                            .setText(discount.getDiscountedAmountStringWithCurrency());
                    ( (TextView) discountDialog.findViewById(R.id.discountValue) )
                            .setText(discount.getDiscountedValue());
                    ( (TextView) discountDialog.findViewById(R.id.discountDescription) )
                            .setText(discount.getDescription());
                    ( (TextView) discountDialog.findViewById(R.id.discountTitle) )
                            .setText(discount.getName());

                    // The close icon only dismisses this dialog and has no other effect.
                    ImageView discountDialogNo = discountDialog.findViewById(R.id.dialogButtonNO);
                    discountDialogNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            discountDialog.dismiss();
                        }
                    });
                }
            });
        } else {
            ( (LinearLayout) activeView.findViewById(R.id.discountContainer) )
                    .setVisibility(View.GONE);
            ( (TextView) activeView.findViewById(R.id.discountLabel) )
                    .setVisibility(View.GONE);
        }

        // All views are configured from the arguments before returning. Nothing here reads
        // savedInstanceState.
        return activeView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Caches the application object, cast to AppAmersam, which onCreateView uses for the font
        // and the send request uses for the login token.
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
    }

    /**
     * Callback passed to CnnSendTicket when the user confirms sending. It is created when the
     * fragment instance is created, so it exists before any send starts.
     */
    CnnSendTicket.OnSendTicketListener setOnSendTicketListener = new CnnSendTicket.OnSendTicketListener() {
        @Override
        public void OnSendTicket(int intErrorId) {

            try {
                // Hides the progress dialog first, whatever the outcome, so it never stays on
                // screen behind the result dialog.
                mActivity.hideProgressDialog();
                // An intErrorId of 0 means success. Any other value shows an error dialog.
                if (intErrorId != 0) {
                    Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View dialogView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                    // The error dialog cannot be dismissed by tapping outside it. Only its two
                    // buttons close it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(dialogView);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorCorreoTiquet);

                    Button btnDialogAceptar = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    btnDialogAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    ImageView btnDialogCancelar = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                    btnDialogCancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // On success, a confirmation dialog is shown that can also be closed by
                    // tapping outside it.
                    Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View dialogView = inflater.inflate(R.layout.custom_dialog_email_sended, null, false);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(dialogView);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.informacion);
                    ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.ticket_sent_correctly);


                    Button btnDialogAceptar = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    btnDialogAceptar.setText(R.string.accept);
                    btnDialogAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    ImageView btnDialogCancelar = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                    btnDialogCancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            } catch (Exception e) {
                // Exceptions from building either result dialog are only logged, so no dialog
                // appears in that case.
                e.printStackTrace();
            }

        }
    };

}
