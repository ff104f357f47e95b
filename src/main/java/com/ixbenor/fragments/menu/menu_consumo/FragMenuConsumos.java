/*
 * Shows a month-by-month list of the user's parking stays, blue-zone stays, electric recharges and
 * sanctions, with paid, pending and overall totals, and lets the user email tickets for a date
 * range. onCreateView wires the UI and, when nothing is cached yet, starts CnnGetEstancias. Its
 * listener stores the four raw lists and calls pintarDatos. pintarDatos resets mlistConsumos and
 * the three BigDecimal totals, then runs the pintarDatos* helpers the filter selects; each helper
 * appends ItemConsumo rows whose date falls inside the selected month and adds its own sums to the
 * shared totals. The month arrows and the filter dialog change mdatFechaSeleccionada or
 * selectedFilterIndex and repaint from the cached lists without a new request, while the mail
 * popup's pickers fill the t* fields that CnnSendTickets sends.
 */
package com.ixbenor.fragments.menu.menu_consumo;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnGetEstancias;
import com.ixbenor.connections.CnnSendTickets;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Consumo.ItemConsumo;
import com.ixbenor.objects.ElectricEstancia.ItemElectricEstancia;
import com.ixbenor.objects.Estancia.ItemEstancia;
import com.ixbenor.objects.Filtro.ItemFiltro;
import com.ixbenor.objects.Sancion.ItemSancion;
import com.ixbenor.objects.ZonaAzulEstancia.ItemZonaAzulEstancia;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Fragment holding both the cached server lists and the derived display state. mAppAmersam and
 * mActivity are set in onCreate, and onCreateView and the paint methods dereference them, so
 * nothing here works before onCreate has run.
 */
public class FragMenuConsumos extends Fragment{

    /**
     * Application object cast from getApplicationContext in onCreate. It supplies the date
     * helpers, the login token, the font and the filter list used throughout.
     */
    private AppAmersam mAppAmersam;
    private ActMainFrag mActivity;
    /**
     * Month being shown. It is set to day 1 of the current month on the first load and moved one
     * month at a time by the arrows. pintarDatos derives its date window from it, and the mail
     * popup seeds its first picker from it.
     */
    private Date mdatFechaSeleccionada;

    /**
     * Raw lists exactly as the server listener delivered them. They are kept across repaints, so a
     * change of month or filter only rebuilds mlistConsumos. mlistEstancias being null is also
     * what onCreateView checks to decide whether a fetch is needed.
     */
    private ArrayList<ItemEstancia> mlistEstancias;
    private ArrayList<ItemZonaAzulEstancia> mlistZonaAzulEstancias;
    private ArrayList<ItemSancion> mlistSanciones; 

    /**
     * Electric entries; only pintarDatoRecarga reads this list.
     */
    private ArrayList<ItemElectricEstancia> mlistElectricEstancias;

    /**
     * Rebuilt from scratch on every pintarDatos call. It is the adapter's backing list, and item
     * clicks index into it by position, so it must not be reordered once the adapter is set.
     */
    private ArrayList<ItemConsumo> mlistConsumos;

    /**
     * Totals for the current repaint, reset to zero in pintarDatos and then only added to by the
     * helpers. Each amount goes into exactly one of paid or pending and also into the total, so
     * mdecTotal equals mdecTotalPagado plus mdecTotalPendiente.
     */
    private BigDecimal mdecTotal;

    private BigDecimal mdecTotalPagado;
    private BigDecimal mdecTotalPendiente;


    //Datos que se envian por parametro

     private int tTipo;
     /**
      * Date range for the ticket email, kept in DatePicker form, so months are zero-based. They
      * are re-seeded each time the mail popup opens and updated by the pickers' listeners, and the
      * send button reads them. tTipo, set to 0 when the popup opens, is sent along with them.
      */
     private int tDay1;
     private int tDay2;
     private int tMonth1;
     private int tMonth2;
     private int tYear1;
     private int tYear2;

    /**
     * The fragment's list view; its adapter is replaced on every repaint.
     */
    private ListView lv;
    private ItemEstanciaAdapter adapter;
    /**
     * A new popup is created on each mail-button tap; closePopupDates dismisses the most recent
     * one.
     */
    private PopupWindow popupWindow;
    private View popupView;

    /**
     * Shown instead of the list when a repaint yields no rows.
     */
    private ImageView noResults;
    private ImageView ivFilter;
    private ItemFiltro selectedfiltro;

    /**
     * Position chosen in the filter dialog, passed directly as the filter code to pintarDatos. It
     * starts at position 0 and is kept on the fragment, so it is reused when onCreateView redraws
     * from cached data.
     */
    private int selectedFilterIndex = 0; 

    //OnListener para la obtención de las estancias
    CnnGetEstancias.OnGetEstanciasListener setOnGetEstanciasListener = new CnnGetEstancias.OnGetEstanciasListener() {
        // Callback for CnnGetEstancias. Code 0 stores all lists and repaints; any other code hides
        // the progress dialog and shows an error dialog chosen by the code. Exceptions thrown in
        // this handler end in the catch, which hides the progress dialog only while the fragment
        // still has an activity.
        @Override
        public void OnGetEstancias(int intCodigo, String strMensaje, ArrayList<ItemEstancia> listEstancias, ArrayList<ItemZonaAzulEstancia> listZonaAzulEstancias, ArrayList<ItemSancion> listSanciones, ArrayList<ItemElectricEstancia> listElectricEstancias) {
            try{
                if(intCodigo==0){
                    //CORRECTO
                    mlistEstancias= listEstancias;

                    // Entries with a blank minutes field get one computed by tiempoTranscurrido
                    // from the entry and exit times, so the list and the ticket have a duration to
                    // show. The items are changed in place inside the cached list, so the value
                    // persists across later repaints.
                    for(ItemEstancia i: mlistEstancias){
                        String value = i.getMinutos();
                        // trim makes whitespace-only values count as blank too. A null minutes
                        // value would throw here and land in the catch.
                        if(value.trim().equals("")){
                            i.setMinutos(mAppAmersam.tiempoTranscurrido(i.getFechaHoraEntrada(),i.getFechaHoraSalida(),false,true));
                        }
                    }

                    mlistZonaAzulEstancias= listZonaAzulEstancias;

                    mlistSanciones = listSanciones;
                    mlistElectricEstancias = listElectricEstancias;

                    // Repaints using the filter already chosen. pintarDatos catches its own
                    // exceptions, so the progress dialog below is still hidden if the repaint
                    // fails.
                    pintarDatos(FragMenuConsumos.this.getView(), selectedFilterIndex);
                    ((ActMainFrag) FragMenuConsumos.this.getActivity()).hideProgressDialog();

                } else{
                    //INCORRECTO
                    ((ActMainFrag) FragMenuConsumos.this.getActivity()).hideProgressDialog();
                    // Codes 2 and 9 show fixed messages for an invalid and a blocked user; any
                    // other non-zero code falls through to the generic branch.
                    if(intCodigo==2){
                        //Error, usuario no valido
                        final Dialog dialog = new Dialog(getActivity());
                        // requestWindowFeature has to run before show and setContentView, because
                        // Android rejects window features once content exists. The lookups of
                        // alert_title and the buttons must come after setContentView, because
                        // Dialog.findViewById searches the content view.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater inflater = (LayoutInflater) FragMenuConsumos.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setTitle(R.string.error);
                        dialog.show();
                        dialog.setContentView(dialogView);
                        // A transparent window background lets the inflated layout's own shape
                        // show; the window then spans the screen width and wraps its height.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                        ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioNoValido);
                        ((Button) dialog.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        ((ImageView) dialog.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }else if(intCodigo==9){
                        //Error, usuario bloqueado
                        final Dialog dialog = new Dialog(getActivity());
                        // Same dialog build as the invalid-user branch, carrying the blocked-user
                        // text.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater inflater = (LayoutInflater) FragMenuConsumos.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setTitle(R.string.error);
                        dialog.show();
                        dialog.setContentView(dialogView);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                        ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
                        ((Button) dialog.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        ((ImageView) dialog.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }else{
                        //Error, producido al obtener datos
                        final Dialog dialog = new Dialog(getActivity());
                        // Generic failure uses the same dialog build; its text and title are
                        // chosen below.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater inflater = (LayoutInflater) FragMenuConsumos.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setTitle(R.string.error);
                        dialog.show();
                        dialog.setContentView(dialogView);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        TextView textTitle = ((TextView) dialog.findViewById(R.id.alert_title));
                        TextView textText = ((TextView) dialog.findViewById(R.id.alert_text));
                        // A non-empty server message takes precedence over the default
                        // errorGetEstancias text.
                        if(strMensaje!=null && !strMensaje.equals("")){
                            textText.setText(strMensaje);
                        }else{
                            textText.setText(R.string.errorGetEstancias);
                        }
                        // Code 1 is shown as a notice with a cloud icon instead of an error title;
                        // its text still follows the rule above.
                        if(intCodigo==1){
                            ((ImageView) dialog.findViewById(R.id.alert_image)).setImageResource(R.drawable.ic_cloud);
                            textTitle.setText(R.string.aviso);
                        }else{
                            textTitle.setText(R.string.error);
                        }
                        ((Button) dialog.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        ((ImageView) dialog.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }catch(Exception e){
                // getActivity returns null once the fragment is detached, so the cast and the call
                // are skipped in that case.
                if(FragMenuConsumos.this.getActivity()!=null){
                    ((ActMainFrag)FragMenuConsumos.this.getActivity()).hideProgressDialog();
                }
                e.printStackTrace();
            }
        }
    };

    CnnSendTickets.OnSendTicketsListener setOnSendTicketsListener = new CnnSendTickets.OnSendTicketsListener() {
        // Callback for CnnSendTickets. The progress dialog is hidden first; then code 0 closes the
        // date popup and confirms, 5 reports no tickets, 9 a blocked user, and any other code a
        // send error.
        @Override
        public void OnSendTickets(int intCodigo) {
            try{
                ((ActMainFrag) FragMenuConsumos.this.getActivity()).hideProgressDialog();
                if(intCodigo==0){
                    //Correcto
                    closePopupDates();
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) FragMenuConsumos.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.custom_dialog_email_sended, null, false);
                    // The confirmation can be dismissed by tapping outside it, while the error
                    // dialogs here need a button.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.aviso);
                    ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.okayCorreoTiquet);
                    ((Button) dialog.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    ((ImageView) dialog.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                }else if(intCodigo==5){

                //Error, ningun ticket
                final Dialog dialog = new Dialog(getActivity());
                // Code 5 reports that the range held no tickets; the date popup stays open so the
                // range can be changed.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) FragMenuConsumos.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();
                dialog.setContentView(dialogView);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorNingunTicket);
                ((Button) dialog.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                ((ImageView) dialog.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            }else if(intCodigo==9){
                    //Error, usuario bloqueado
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) FragMenuConsumos.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
                    ((Button) dialog.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    ((ImageView) dialog.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }else{
                    //Error, producido al enviar los tickets
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) FragMenuConsumos.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorCorreoTiquet);

                    // This dialog relabels OK with button_ok and wires only that button.
                    Button buttonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    buttonOK.setText(R.string.button_ok);
                    buttonOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            }catch(Exception e){
                // Exceptions, such as the cast failing once the fragment has no activity, are only
                // printed.
                e.printStackTrace();
            }
        }
    };

    /**
     * Appends a type-1 row for each parking stay whose exit time lies inside the window, and adds
     * its euro amount to paid or pending plus the total. A null mlistEstancias leaves the list and
     * the totals untouched.
     */
    private void pintarDatosParking(Date fechaD,Date fechaH,int filtro) {
            Log.d("Consumos","pintar datos parking");
            // The sums are kept in locals and merged into the fields only after the loop, so the
            // shared totals change once per helper call.
            BigDecimal totalDou = new BigDecimal("0");
            BigDecimal totalPagado = new BigDecimal("0");
            BigDecimal totalPendiente = new BigDecimal("0");
            if(mlistEstancias!=null){
                for(int i=0;i< mlistEstancias.size();i++){
                // Both bounds are strict, so an exit exactly equal to fechaD or fechaH is left
                // out. Because fechaH is one day past the month's last day, an exit on that last
                // day is kept. A null exit time would throw and abort the whole repaint through
                // the catch in pintarDatos.
                if (mlistEstancias.get(i).getFechaHoraSalida().after(fechaD)) {
                    if (mlistEstancias.get(i).getFechaHoraSalida().before(fechaH)){
                        // The row carries the stay id, an empty code, type 1, the parking id as
                        // text and its description, the times, the amounts, vehicle and charge
                        // details, minutes, the paid flag and colour. Parking rows also carry the
                        // points string and the currency-formatted totals, and no zone discount.
                        mlistConsumos.add(new ItemConsumo(
                                mlistEstancias.get(i).getId(),
                                "",
                                1,
                                String.valueOf(mlistEstancias.get(i).getParkingId()),
                                mlistEstancias.get(i).getParkingDescripcion(),
                                mlistEstancias.get(i).getFechaHoraEntrada(),
                                mlistEstancias.get(i).getFechaHoraSalida(),
                                mlistEstancias.get(i).getTotal(),
                                mlistEstancias.get(i).getTotalEuros(),
                                mlistEstancias.get(i).getTotalPuntos(),
                                mlistEstancias.get(i).getCiudad(),
                                mlistEstancias.get(i).getMatricula(),
                                mlistEstancias.get(i).isElectrico(),
                                mlistEstancias.get(i).getConsumo(),
                                mlistEstancias.get(i).getTiempoRecarga(),
                                mlistEstancias.get(i).getVehiculoDescripcion(),
                                mlistEstancias.get(i).getVehiculoBrand(),
                                mlistEstancias.get(i).getVehiculoModel(),
                                mlistEstancias.get(i).getMinutos(),
                                mlistEstancias.get(i).isCobrado(),
                                mlistEstancias.get(i).getColor(),
                                mlistEstancias.get(i).getTotalPuntos().toString(),
                                mlistEstancias.get(i).getTotalWithCurrency(),
                                mlistEstancias.get(i).getTotalPuntosWithCurrency(),
                                null
                        ));

                            // A stay whose euro amount can't be added (BigDecimal.add throws on
                            // null) is logged and left out of the sums, while its row stays in the
                            // list. The paid or pending add runs first, so such a failure leaves
                            // all three sums unchanged.
                            try {
                                if(mlistEstancias.get(i).isCobrado()){
                                    totalPagado = totalPagado.add(mlistEstancias.get(i).getTotalEuros());
                                }else{
                                    totalPendiente = totalPendiente.add(mlistEstancias.get(i).getTotalEuros());
                                }
                                totalDou = totalDou.add(mlistEstancias.get(i).getTotalEuros());
                            }catch(Exception e){
                                Log.d("Error","error "+e.getMessage());
                            }
                        }
                    }
                }
                // Merged into the shared fields only when the list exists; the else branch only
                // logs, so the totals stay as pintarDatos reset them.
                mdecTotalPagado = mdecTotalPagado.add(totalPagado);
                mdecTotalPendiente = mdecTotalPendiente.add(totalPendiente);
                mdecTotal = mdecTotal.add(totalDou);
            }else{
                Log.d("Consumos","estancias es null");
            }


    }

    /**
     * Uses the same window test for blue-zone stays and gives type-2 rows that also carry
     * getZoneDiscount. Every blue-zone stay is included, electric or not. The sums here have no
     * try, so a failing amount aborts the whole repaint through the catch in pintarDatos.
     */
    private void pintarDatosZonaAzul(Date fechaD,Date fechaH,int filtro) {

        BigDecimal totalDouZA = new BigDecimal("0");
        BigDecimal totalPagadoZA = new BigDecimal("0");
        BigDecimal totalPendienteZA = new BigDecimal("0");
        if(mlistZonaAzulEstancias!=null){
            for(int i=0;i< mlistZonaAzulEstancias.size();i++){
            if (mlistZonaAzulEstancias.get(i).getFechaHoraSalida().after(fechaD)) {
                if (mlistZonaAzulEstancias.get(i).getFechaHoraSalida().before(fechaH)) {

                            mlistConsumos.add(new ItemConsumo(
                                    mlistZonaAzulEstancias.get(i).getId(),
                                    "",
                                    2,
                                    String.valueOf(mlistZonaAzulEstancias.get(i).getCalleId()),
                                    mlistZonaAzulEstancias.get(i).getCalleDescripcion(),
                                    mlistZonaAzulEstancias.get(i).getFechaHoraEntrada(),
                                    mlistZonaAzulEstancias.get(i).getFechaHoraSalida(),
                                    mlistZonaAzulEstancias.get(i).getTotal(),
                                    mlistZonaAzulEstancias.get(i).getTotalEuros(),
                                    mlistZonaAzulEstancias.get(i).getTotalPuntos(),
                                    mlistZonaAzulEstancias.get(i).getCiudad(),
                                    mlistZonaAzulEstancias.get(i).getMatricula(),
                                    mlistZonaAzulEstancias.get(i).isElectrico(),
                                    mlistZonaAzulEstancias.get(i).getConsumo(),
                                    mlistZonaAzulEstancias.get(i).getTiempoRecarga(),
                                    mlistZonaAzulEstancias.get(i).getVehiculoDescripcion(),
                                    mlistZonaAzulEstancias.get(i).getVehiculoBrand(),
                                    mlistZonaAzulEstancias.get(i).getVehiculoModel(),
                                    mlistZonaAzulEstancias.get(i).getMinutos(),
                                    mlistZonaAzulEstancias.get(i).isCobrado(),
                                    mlistZonaAzulEstancias.get(i).getColor(),
                                    "",
                                    "",
                                    "",
                                    mlistZonaAzulEstancias.get(i).getZoneDiscount()
                                ));


                            if(mlistZonaAzulEstancias.get(i).isCobrado()){
                                totalPagadoZA = totalPagadoZA.add(mlistZonaAzulEstancias.get(i).getTotalEuros());
                            }else{
                                totalPendienteZA = totalPendienteZA.add(mlistZonaAzulEstancias.get(i).getTotalEuros());
                            }
                            totalDouZA = totalDouZA.add(mlistZonaAzulEstancias.get(i).getTotalEuros());

                        }
                    }
                }

                    // Blue-zone sums are merged here; under FILTRO_TODO they add to what the
                    // parking and sanction helpers already put in.
                    mdecTotalPagado = mdecTotalPagado.add(totalPagadoZA);
                    mdecTotalPendiente = mdecTotalPendiente.add(totalPendienteZA);
                    mdecTotal = mdecTotal.add(totalDouZA);

                }
            }

    /**
     * Fills the recharge rows from two sources. From the blue-zone list it takes only electric
     * stays, and only when filtro is FILTRO_RECARGA_ELECTRICA; from the electric list it takes
     * every in-window entry flagged electric, as type-3 rows. Neither kind carries a zone
     * discount.
     */
    private void pintarDatoRecarga(Date fechaD,Date fechaH,int filtro) {

        BigDecimal totalDouZA = new BigDecimal("0");
        BigDecimal totalPagadoZA = new BigDecimal("0");
        BigDecimal totalPendienteZA = new BigDecimal("0");
        if(mlistZonaAzulEstancias!=null){
            for(int i=0;i< mlistZonaAzulEstancias.size();i++){
                if (mlistZonaAzulEstancias.get(i).getFechaHoraSalida().after(fechaD)) {
                    if (mlistZonaAzulEstancias.get(i).getFechaHoraSalida().before(fechaH)) {

                        // The filtro check keeps blue-zone electric stays from being listed twice
                        // under FILTRO_TODO, because pintarDatosZonaAzul has already added every
                        // blue-zone stay there. In that case only the electric list contributes
                        // rows from this method.
                        if(mlistZonaAzulEstancias.get(i).isElectrico() && filtro == ActMainFrag.FILTRO_RECARGA_ELECTRICA) {
                    mlistConsumos.add(new ItemConsumo(
                            mlistZonaAzulEstancias.get(i).getId(),
                            "",
                            2,
                            String.valueOf(mlistZonaAzulEstancias.get(i).getCalleId()),
                            mlistZonaAzulEstancias.get(i).getCalleDescripcion(),
                            mlistZonaAzulEstancias.get(i).getFechaHoraEntrada(),
                            mlistZonaAzulEstancias.get(i).getFechaHoraSalida(),
                            mlistZonaAzulEstancias.get(i).getTotal(),
                            mlistZonaAzulEstancias.get(i).getTotalEuros(),
                            mlistZonaAzulEstancias.get(i).getTotalPuntos(),
                            mlistZonaAzulEstancias.get(i).getCiudad(),
                            mlistZonaAzulEstancias.get(i).getMatricula(),
                            mlistZonaAzulEstancias.get(i).isElectrico(),
                            mlistZonaAzulEstancias.get(i).getConsumo(),
                            mlistZonaAzulEstancias.get(i).getTiempoRecarga(),
                            mlistZonaAzulEstancias.get(i).getVehiculoDescripcion(),
                            mlistZonaAzulEstancias.get(i).getVehiculoBrand(),
                            mlistZonaAzulEstancias.get(i).getVehiculoModel(),
                            mlistZonaAzulEstancias.get(i).getMinutos(),
                            mlistZonaAzulEstancias.get(i).isCobrado(),
                            mlistZonaAzulEstancias.get(i).getColor(),
                            "",
                            "",
                            "",
                            null
                    ));


                    if(mlistZonaAzulEstancias.get(i).isCobrado()){
                        totalPagadoZA = totalPagadoZA.add(mlistZonaAzulEstancias.get(i).getTotalEuros());
                    }else{
                        totalPendienteZA = totalPendienteZA.add(mlistZonaAzulEstancias.get(i).getTotalEuros());
                    }
                    totalDouZA = totalDouZA.add(mlistZonaAzulEstancias.get(i).getTotalEuros());
                        }

                    }
                }
            }
            // The local sums are added into the shared totals here and reset, so the electric
            // loop below adds only its own stays.
            mdecTotalPagado = mdecTotalPagado.add(totalPagadoZA);
            mdecTotalPendiente = mdecTotalPendiente.add(totalPendienteZA);
            mdecTotal = mdecTotal.add(totalDouZA);
            totalDouZA = totalPagadoZA = totalPendienteZA = new BigDecimal("0");
        }
        // This loop runs even when the blue-zone list was null, because its null check is
        // separate.
        if(mlistElectricEstancias!=null){
            for(int i=0;i< mlistElectricEstancias.size();i++){
                if (mlistElectricEstancias.get(i).getFechaHoraSalida().after(fechaD)) {
                    if (mlistElectricEstancias.get(i).getFechaHoraSalida().before(fechaH)) {

                        // Entries whose isElectrico is false are skipped even though they come
                        // from the electric list.
                        if(mlistElectricEstancias.get(i).isElectrico()) {
                            mlistConsumos.add(new ItemConsumo(
                                    mlistElectricEstancias.get(i).getId(),
                                    "",
                                    3,
                                    String.valueOf(mlistElectricEstancias.get(i).getCalleId()),
                                    mlistElectricEstancias.get(i).getCalleDescripcion(),
                                    mlistElectricEstancias.get(i).getFechaHoraEntrada(),
                                    mlistElectricEstancias.get(i).getFechaHoraSalida(),
                                    mlistElectricEstancias.get(i).getTotal(),
                                    mlistElectricEstancias.get(i).getTotalEuros(),
                                    mlistElectricEstancias.get(i).getTotalPuntos(),
                                    mlistElectricEstancias.get(i).getCiudad(),
                                    mlistElectricEstancias.get(i).getMatricula(),
                                    mlistElectricEstancias.get(i).isElectrico(),
                                    mlistElectricEstancias.get(i).getConsumo(),
                                    mlistElectricEstancias.get(i).getTiempoRecarga(),
                                    mlistElectricEstancias.get(i).getVehiculoDescripcion(),
                                    mlistElectricEstancias.get(i).getVehiculoBrand(),
                                    mlistElectricEstancias.get(i).getVehiculoModel(),
                                    mlistElectricEstancias.get(i).getMinutos(),
                                    mlistElectricEstancias.get(i).isCobrado(),
                                    mlistElectricEstancias.get(i).getColor(),
                                    "",
                                    "",
                                    "",
                                    null
                            ));


                            if(mlistElectricEstancias.get(i).isCobrado()){
                                totalPagadoZA = totalPagadoZA.add(mlistElectricEstancias.get(i).getTotalEuros());
                            }else{
                                totalPendienteZA = totalPendienteZA.add(mlistElectricEstancias.get(i).getTotalEuros());
                            }
                            totalDouZA = totalDouZA.add(mlistElectricEstancias.get(i).getTotalEuros());
                        }

                    }
                }
            }
            // The locals were zeroed before this loop, so only electric-list amounts are merged
            // here.
            mdecTotalPagado = mdecTotalPagado.add(totalPagadoZA);
            mdecTotalPendiente = mdecTotalPendiente.add(totalPendienteZA);
            mdecTotal = mdecTotal.add(totalDouZA);
        }
    }

    /**
     * Appends type-4 rows for sanctions whose getFechaHora lies strictly inside the window. 0 goes
     * where stays pass their id, and the sanction code fills the code slot. The street number and
     * street fill the location fields, the cancellation time takes the exit slot, and the amount
     * fills both total fields. Points are zero and the vehicle fields are blank.
     */
    private void pintarDatosSanciones(Date fechaD,Date fechaH,int filtro) {
        BigDecimal totalDouZA = new BigDecimal("0");
        BigDecimal totalPagadoZA = new BigDecimal("0");
        BigDecimal totalPendienteZA = new BigDecimal("0");
        if(mlistSanciones!=null){
            for(int i=0;i< mlistSanciones.size();i++) {
                if (mlistSanciones.get(i).getFechaHora().after(fechaD)) {
                    if (mlistSanciones.get(i).getFechaHora().before(fechaH)) {
                        mlistConsumos.add(new ItemConsumo(
                                0,
                                mlistSanciones.get(i).getCodigo(),
                                4,
                                mlistSanciones.get(i).getNumCalle(),
                                mlistSanciones.get(i).getCalle(),
                                mlistSanciones.get(i).getFechaHora(),
                                mlistSanciones.get(i).getFechaHoraAnulacion(),
                                mlistSanciones.get(i).getImporte(),
                                mlistSanciones.get(i).getImporte(),
                                new BigDecimal("0"),
                                mlistSanciones.get(i).getCiudad(),
                                mlistSanciones.get(i).getMatricula(),
                                false,
                                "0","0","","","","",
                                mlistSanciones.get(i).isCobrado(),
                                "", "", "", "",
                                null));


                        // isCobrado decides between paid and pending, and the amount also counts
                        // toward the overall total, as for stays.
                        if(mlistSanciones.get(i).isCobrado()){
                            totalPagadoZA = totalPagadoZA.add(mlistSanciones.get(i).getImporte());
                        }else{
                            totalPendienteZA = totalPendienteZA.add(mlistSanciones.get(i).getImporte());
                        }
                        totalDouZA = totalDouZA.add(mlistSanciones.get(i).getImporte());
                    }

                    }
                }
            // These merges sit inside the null check, so a missing sanctions list leaves the
            // totals unchanged.
            mdecTotalPagado = mdecTotalPagado.add(totalPagadoZA);
            mdecTotalPendiente = mdecTotalPendiente.add(totalPendienteZA);
            mdecTotal = mdecTotal.add(totalDouZA);
            }

        }

    /**
     * Rebuilds the whole display for mdatFechaSeleccionada and the given filter code. It computes
     * the month window, clears the list and totals, runs the helpers the filter selects, sorts,
     * installs a new adapter and writes the three formatted totals. A code matching none of the
     * branches yields an empty list and zero totals. Any exception is printed and leaves whatever
     * the earlier steps had already set on screen.
     */
    private void pintarDatos(View view, int filtro) {
		// Bucle que pasa todas las estancias a la lista
        try{
            // getMonth is reduced by one because getDate takes the zero-based Calendar month, as
            // the call with Calendar.MONTH in onCreateView shows. fechaD is day 1 of the selected
            // month. fechaH starts as its last day from getActualMaximum, for example day 30 in a
            // 30-day month, and is then pushed to day 1 of the next month.
            Date fechaD=mAppAmersam.getDate(mAppAmersam.getYear(mdatFechaSeleccionada), mAppAmersam.getMonth(mdatFechaSeleccionada)-1, 1);
            Date fechaH=mAppAmersam.getDate(mAppAmersam.getYear(mdatFechaSeleccionada), mAppAmersam.getMonth(mdatFechaSeleccionada)-1, mAppAmersam.getCalendar(mdatFechaSeleccionada).getActualMaximum(Calendar.DAY_OF_MONTH));
            //Le sumamos un dia para que incluya la estancia de fin de mes
            fechaH=mAppAmersam.addDay(fechaH, 1);

            Log.d("*FECHA*", "desde: " + fechaD);
            Log.d("*FECHA*", "hasta: " + fechaH);

            // A fresh list and zero totals on each call mean repeated repaints never accumulate;
            // the helpers only ever add to these.
            mlistConsumos = new ArrayList<>();
            mdecTotal = new BigDecimal("0");
            mdecTotalPagado = new BigDecimal("0");
            mdecTotalPendiente = new BigDecimal("0");

        // With FILTRO_TODO the helpers run in sequence and each adds its own part to the shared
        // totals. Their order has no effect on the display because the list is sorted afterwards.
        if(filtro == ActMainFrag.FILTRO_TODO){
            //Si se quiere ver todos los tipos de estancias

                pintarDatosParking(fechaD,fechaH,filtro);

                pintarDatosSanciones(fechaD,fechaH,filtro);

                pintarDatosZonaAzul(fechaD,fechaH,filtro);

                pintarDatoRecarga(fechaD,fechaH,filtro);

            }else if(filtro == ActMainFrag.FILTRO_PARKING){
    		    //Si se quiere ver estancias en parking

                pintarDatosParking(fechaD,fechaH,filtro);

            }else if(filtro == ActMainFrag.FILTRO_ZONA_AZUL){
                //Si se quiere ver estancias en zona azul

                pintarDatosZonaAzul(fechaD,fechaH,filtro);
            }else if(filtro == ActMainFrag.FILTRO_SANCIONES){
                //Si se quiere ver sanciones

                pintarDatosSanciones(fechaD,fechaH,filtro);
            }else if(filtro == ActMainFrag.FILTRO_RECARGA_ELECTRICA){
                //Si se quiere ver recargas
                pintarDatoRecarga(fechaD,fechaH,filtro);
            }
            // Sorts by entry time, newest first: the comparator compares o2 against o1, so a row
            // entered later sorts ahead. A null entry time would throw here and abort the repaint.
            Collections.sort(mlistConsumos, new Comparator<ItemConsumo>() {
                @Override
                public int compare(ItemConsumo o1, ItemConsumo o2) {
                    return o2.getFechaHoraEntrada().compareTo(o1.getFechaHoraEntrada());
                }
            });

            // The adapter wraps mlistConsumos itself, which is what lets onItemClick use the
            // clicked position as an index into that list.
            adapter = new ItemEstanciaAdapter(getActivity(), mlistConsumos);
            // The totals below use the pattern #,##0.00 with the default locale's symbols; in an
            // English locale 1234.5 becomes "1,234.50 €". The footer, hidden in onCreateView, is
            // made visible from here on.
            lv.setAdapter(adapter);
            ((TextView) view.findViewById(R.id.EstanciasTotalMes)).setText(new DecimalFormat("#,##0.00").format(mdecTotal) + " €");
            ((TextView) view.findViewById(R.id.tvTotalPagado)).setText(new DecimalFormat("#,##0.00").format(mdecTotalPagado) + " €");
            ((TextView) view.findViewById(R.id.tvTotalPendiente)).setText(new DecimalFormat("#,##0.00").format(mdecTotalPendiente) + " €");
            ((LinearLayout) view.findViewById(R.id.EstanciasLayoutPie)).setVisibility(View.VISIBLE);
            // An empty result swaps the list for the no-results image, while the footer stays
            // visible showing zero totals.
            if(mlistConsumos.size() == 0){
                lv.setVisibility(View.GONE);
                noResults.setVisibility(View.VISIBLE);
            }else {

                lv.setVisibility(View.VISIBLE);
                noResults.setVisibility(View.GONE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the month header and decides whether the next-month arrow is shown. The label joins
     * getMonthName for the month number with the year and upper-cases the result.
     */
    private void pintarMesesCabecera(View view) {
        //Cabecera
        ImageView imgMesAnterior = (ImageView) view.findViewById(R.id.EstanciasMesAnterior);
        TextView txtFecha = (TextView) view.findViewById(R.id.EstanciasMesActual);
        ImageView imgSiguiente = (ImageView) view.findViewById(R.id.EstanciasMesSiguiente);
        mAppAmersam.addMonth(mdatFechaSeleccionada, -1);
        txtFecha.setText((mAppAmersam.getMonthName(mAppAmersam.getMonth(mdatFechaSeleccionada), false)+" "+mAppAmersam.getYear(mdatFechaSeleccionada)).toUpperCase());
        mAppAmersam.addMonth(mdatFechaSeleccionada, 1);
        // The arrow is shown only when the date returned by addMonth(mdatFechaSeleccionada, 1) is
        // earlier than now, which stops forward paging past the present month. INVISIBLE rather
        // than GONE keeps the arrow's space, so the header layout doesn't shift.
        if(mAppAmersam.addMonth(mdatFechaSeleccionada, 1).before(new Date())){
            imgSiguiente.setVisibility(View.VISIBLE);
        }else{
            imgSiguiente.setVisibility(View.INVISIBLE);
        }
    }


	//Metodo para obtener el index de un item por su id
	private int getIndex(final ArrayList<ItemConsumo> List, final int intID){
		// Linear scan returning the first position whose getId equals intID, or -1 when none
		// matches or the list is empty.
		for(int i=0;i<List.size();i++){
			if(intID==List.get(i).getId()){
				return i;
			}
		}
		return -1;
	}


    /**
     * popupWindow is assigned only in the botonMail handler. This is called from the send-success
     * callback, which only follows a send started inside that popup.
     */
    public void closePopupDates(){
        popupWindow.dismiss();
    }

    /**
     * Inflates the layout and hands it to the activity hooks and font setup. It then wires the
     * mail button, list clicks, month arrows and filter icon. Finally it either starts the first
     * load or repaints from the cached lists.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View myView = inflater.inflate(R.layout.frag_menu_estancias, container, false);

        mActivity.setActiveView(myView);
        mActivity.lockUnlockNavigationDrawer(myView);
        mActivity.hideShowNotificacionEstanciaIcon(myView);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(myView);
        mActivity.hideSoftKeyboardOnTouch(myView);
        mActivity.setFragmentVisible(ActMainFrag.OPCION_MENU_CONSUMO);
        mAppAmersam.applyFont(mActivity, myView, mAppAmersam.getFontFile());

        selectedfiltro = new ItemFiltro(0,mActivity.getResources().getString(R.string.filtrar));

        // Each tap builds a new full-screen, focusable popup holding two date pickers plus close
        // and send buttons.
        myView.findViewById(R.id.botonMail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //DatePicker
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                // popupView is kept in a field alongside popupWindow; the pickers and buttons are
                // looked up inside it.
                popupView = inflater.inflate(R.layout.frag_popup_send_tickets,null);
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable());
                popupWindow.showAtLocation(FragMenuConsumos.this.getView(),Gravity.NO_GRAVITY,0,0);

                DatePicker dPicker1 = (DatePicker) popupView.findViewById(R.id.date_picker1);
                DatePicker dPicker2 = (DatePicker) popupView.findViewById(R.id.date_picker2);

                ImageView imgClose = (ImageView) popupView.findViewById(R.id.imgClose);
                Button botonEnviar = (Button) popupView.findViewById(R.id.botonEnviar);

                //Cerrar con la X
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing with the X discards picker changes; the fields are re-seeded on
                        // the next opening.
                        popupWindow.dismiss();

                    }
                });

                // The first picker starts at the selected month, with the day from getDay of
                // mdatFechaSeleccionada; the second starts at today. getMonth minus one gives the
                // zero-based month that DatePicker expects.
                Calendar calendar = Calendar.getInstance();
                tYear1 = mAppAmersam.getYear(mdatFechaSeleccionada);
                tMonth1 = mAppAmersam.getMonth(mdatFechaSeleccionada)-1;
                tDay1 = mAppAmersam.getDay(mdatFechaSeleccionada);
                tYear2 =calendar.get(Calendar.YEAR);
                tMonth2 = calendar.get(Calendar.MONTH);
                tDay2 = calendar.get(Calendar.DAY_OF_MONTH);

                // tTipo is assigned only here, so every request from this screen sends 0.
                tTipo = 0;

                // The listeners copy each change into the shared fields, so the send button reads
                // whatever the pickers show at the moment of the tap.
                dPicker1.init(tYear1, tMonth1, tDay1, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                        tYear1 = year;
                        tMonth1 = month;
                        tDay1 = day;
                    }
                });
                // Spinner-style pickers without the calendar view.
                dPicker1.setCalendarViewShown(false);

                //El segundo lo pongo a la fecha del sistema
                dPicker2.init(tYear2, tMonth2, tDay2, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                        tYear2 = year;
                        tMonth2 = month;
                        tDay2 = day;
                    }
                });
                dPicker2.setCalendarViewShown(false);

                // A start date after the end date is rejected with a warning; otherwise the user
                // is asked to confirm before sending.
                botonEnviar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //Comprobamos que la fecha inicial no es posterior a la final

                        GregorianCalendar gc1 = new GregorianCalendar(tYear1,tMonth1,tDay1);
                        GregorianCalendar gc2 = new GregorianCalendar(tYear2,tMonth2,tDay2);

                        // GregorianCalendar takes the same zero-based month the pickers give, so
                        // the two dates compare correctly. Equal dates pass because after is
                        // strict: the 5th to the 5th is accepted, while the 6th to the 5th is
                        // refused.
                        if(gc1.after(gc2)){
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            LayoutInflater inflater = (LayoutInflater) FragMenuConsumos.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View dialogView = inflater.inflate(R.layout.custom_dialog_warning, null, false);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setTitle(R.string.error);
                            dialog.show();
                            dialog.setContentView(dialogView);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                            ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorFecha);
                            ((Button) dialog.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            ((ImageView) dialog.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                        }else{
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            LayoutInflater inflater = (LayoutInflater) FragMenuConsumos.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View dialogView = inflater.inflate(R.layout.custom_dialog_email, null, false);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setTitle(R.string.error);
                            dialog.show();
                            dialog.setContentView(dialogView);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            ImageView img = ((ImageView) dialog.findViewById(R.id.alert_image));
                            ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.ticketConfirmarTitulo);
                            ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.ticketConfirmarTextoVarios);
                            // Confirming shows the progress dialog and starts CnnSendTickets with
                            // the login token and both dates; the send listener above hides the
                            // progress dialog and reports the result. The confirmation dialog is
                            // dismissed in finally, even if starting the request throws.
                            Button buttonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                            buttonOK.setText(R.string.siMayus);
                            buttonOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try{
                                        ((ActMainFrag) FragMenuConsumos.this.getActivity()).showProgressDialog(getResources().getString(R.string.enviandoTiquetPorMail));
                                        // Arguments go in the order day1, day2, month1, month2,
                                        // year1, year2, with months still zero-based as the
                                        // pickers gave them.
                                        new CnnSendTickets((ActMainFrag) FragMenuConsumos.this.getActivity(), setOnSendTicketsListener).sendTickets(mAppAmersam.getLoginTokenUsuario(),tTipo,tDay1,tDay2,tMonth1,tMonth2,tYear1,tYear2);

                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }finally{
                                        dialog.dismiss();
                                    }
                                }
                            });
                            ((ImageView) dialog.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                        }

                    }
                });
            }
        });

        //Aplicamos un listener al listView que al pulsar abre el detalle del ticket
        lv = (ListView) myView.findViewById(R.id.ListEstancias);
        // The clicked position indexes mlistConsumos directly, which holds because the adapter was
        // built from that same list after sorting. The row's fields are passed to
        // FragMenuConsumosTicket.newInstance and shown through showNormalReplaceFragment.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ((ActMainFrag) FragMenuConsumos.this.getActivity()).showNormalReplaceFragment(FragMenuConsumosTicket.newInstance(mlistConsumos.get(i).getTipo(),mlistConsumos.get(i).getParkingDescripcion(),mlistConsumos.get(i).getFechaHoraEntrada(),mlistConsumos.get(i).getFechaHoraSalida(),mlistConsumos.get(i).getTotal(),mlistConsumos.get(i).getTotalEuros(),mlistConsumos.get(i).getTotalPuntos(),mlistConsumos.get(i).getCiudad(),mlistConsumos.get(i).getMatricula(),mlistConsumos.get(i).getId(),mlistConsumos.get(i).getMstrCodigo(),mlistConsumos.get(i).isElectrico(),mlistConsumos.get(i).getConsumo(),mlistConsumos.get(i).getTiempoRecarga(),mlistConsumos.get(i).getVehiculoDescripcion(),mlistConsumos.get(i).getVehiculoBrand(),mlistConsumos.get(i).getVehiculoModel(),mlistConsumos.get(i).isCobrado(),mlistConsumos.get(i).getMinutos(),mlistConsumos.get(i).getTotalWithCurrency(),mlistConsumos.get(i).getTotalWithCurrency(),mlistConsumos.get(i).getDescuento(),mlistConsumos.get(i).getStayZoneDiscount()), null);


            }
        });

		((ImageView) myView.findViewById(R.id.EstanciasMesAnterior)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves back one month and repaints from the cached lists. No new request is made,
				// so every month is drawn from the lists loaded once.
				mdatFechaSeleccionada = mAppAmersam.addMonth(mdatFechaSeleccionada, -1);
                pintarMesesCabecera(getView());
                pintarDatos(FragMenuConsumos.this.getView(), selectedFilterIndex);

            }
        });

		((ImageView) myView.findViewById(R.id.EstanciasMesSiguiente)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves forward one month, repainting the same way; pintarMesesCabecera shows this
				// arrow only while the following month has already begun.
				mdatFechaSeleccionada = mAppAmersam.addMonth(mdatFechaSeleccionada, 1);
                pintarMesesCabecera(getView());
                pintarDatos(FragMenuConsumos.this.getView(), selectedFilterIndex);
            }
        });

        // The footer stays hidden until pintarDatos fills in the totals and shows it.
        myView.findViewById(R.id.EstanciasLayoutPie).setVisibility(LinearLayout.GONE);
        RelativeLayout layoutPromo = (RelativeLayout) myView.findViewById(R.id.EstanciasLayoutPromocion);

        noResults = (ImageView) myView.findViewById(R.id.ivNoResults);

        //Si no tenemos Estancias, las obtenemos
        if(mlistEstancias==null){
            // First visit: select day 1 of the current month, draw the header, start the fetch and
            // show the progress dialog, which the fetch listener hides. Calendar.MONTH goes in
            // unchanged because getDate takes zero-based months.
            mdatFechaSeleccionada = mAppAmersam.getDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), 1);
            pintarMesesCabecera(myView);
            //Obtenemos las estancias
            new CnnGetEstancias(myView.getContext(), setOnGetEstanciasListener).getEstancias(((AppAmersam) getActivity().getApplicationContext()).getLoginTokenUsuario());
            ((ActMainFrag) getActivity()).showProgressDialog(getResources().getString(R.string.cargando));
        }else{
            // With cached lists the screen repaints at once, using the saved month and filter and
            // no network request.
            pintarMesesCabecera(myView);

            pintarDatos(myView, selectedFilterIndex);
        }


        //Dialog para filtrar por tipo
        ivFilter = (ImageView) myView.findViewById(R.id.ivFilter); 
        ivFilter.setOnClickListener(new View.OnClickListener(){

           @Override 
           public void onClick(View v){
            showFilterDialog();
           }
        });

        return myView;
    }

    /**
     * Runs before onCreateView, so the application and activity references are ready when the view
     * is built. Both casts require the hosting activity to be an ActMainFrag whose application is
     * an AppAmersam.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }

    @Override
    public void onDestroyView() { 
        super.onDestroyView();
    }

    /**
     * Single-choice list of getFiltroTipos with the current filter pre-checked. The checked
     * position is used as the filter code itself, so the order of getFiltroTipos has to match the
     * values of the ActMainFrag filter constants.
     */
    private void showFilterDialog(){
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) FragMenuConsumos.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.custom_dialog_city_filter, null, false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();
            dialog.setContentView(dialogView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.filtrarPorTipo);

            final ListView lv = (ListView) dialog.findViewById(R.id.lvCities);
            // The platform single-choice row layout gives each entry a radio button.
            lv.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_single_choice, mAppAmersam.getFiltroTipos()));
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // setSelection scrolls to the current filter and setItemChecked marks it, so reopening
            // the dialog shows the last choice.
            lv.setSelection(selectedFilterIndex);
            lv.setItemChecked(selectedFilterIndex, true);


            (dialog.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int selectedIndex = lv.getCheckedItemPosition();

                    selectedFilterIndex = selectedIndex;
                    // Repaints from cached data with the new filter; cancel leaves the previous
                    // filter in place.
                    pintarDatos(FragMenuConsumos.this.getView(), selectedFilterIndex);
                    dialog.dismiss();
                }
            });
            (dialog.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });


            mActivity.hideProgressDialog();
    }

}
