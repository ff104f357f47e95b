/*
 * Builds and shows the app's custom dialogs through static calls; each inflates a layout, fills
 * its views, gives the window a transparent background and stretches it to the screen width. The
 * error and confirmation dialogs report their accept path through DialogListener. The EV point and
 * cluster dialogs draw a map in a fragment looked up in the host Activity and open Google Maps
 * navigation. The EV loading and EV error dialogs are returned so callers can close them later. No
 * state is kept between calls except that map fragment, which both map dialogs reach by the same
 * id in the Activity's fragment manager and remove again on dismiss.
 */
package com.ixbenor.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.ixbenor.R;
import com.ixbenor.api.models.Cluster;
import com.ixbenor.api.models.EVPoint;
import com.ixbenor.api.models.RelatedEVStayTicket;
import com.ixbenor.fragments.carga_electrica.RelatedTicketAdapter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class DialogHelper {
    /**
     * Operation shown by the EV loading dialog
     */
    public enum EVLoadingType {
        /**
         * Selects the connecting image, title and message in showEvLoading.
         */
        EV_CONNECTING,
        /**
         * Also the set shown for null, since showEvLoading tests only for EV_CONNECTING.
         */
        EV_DISCONNECTING
    }

    /**
     * Callback run when a dialog is closed through its accept control; showErrorDialog also calls
     * it from the close icon, so there it means closed rather than agreed.
     */
    public interface DialogListener {
        void onAccept();
    }


    /**
     * Shows an error dialog
     * @param context
     * @param error_msg
     */
    public static void showErrorDialog(final Context context, final String error_msg) {
        // Delegates with a null listener, so both controls only dismiss the dialog.
        showErrorDialog(context, error_msg, null);
    }


    /**
     * Shows an error dialog
     * @param context
     * @param error_msg
     * @param dialogListener
     */
    public static void showErrorDialog(final Context context, final String error_msg, final DialogListener dialogListener) {
        final Dialog dialog = new Dialog(context);
        // requestWindowFeature must run before any content is set on the dialog, or the platform
        // throws; here it removes the default title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root means the layout's root layout_ attributes are not applied by
        // the inflater; the window size is set explicitly further down instead.
        View layoutError = inflater.inflate(R.layout.custom_dialog_warning, null, false);

        // Outside touches do not close this dialog; the back key still can, and that path
        // dismisses without calling the listener.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setTitle(R.string.error);
        // The dialog is shown before its content is set; the findViewById lookups below must stay
        // after setContentView, because Dialog.findViewById searches only the content that call
        // installs.
        dialog.show();
        dialog.setContentView(layoutError);
        // A transparent window background leaves only the inflated layout's own background visible
        // instead of the default dialog frame; setLayout then widens the window to the screen and
        // sizes its height to the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


        TextView alert_title = (TextView) dialog.findViewById(R.id.alert_title);
        alert_title.setText(R.string.error);

        TextView alert_text = (TextView) dialog.findViewById(R.id.alert_text);
        alert_text.setText(error_msg);

        Button yes = (Button) dialog.findViewById(R.id.dialogButtonOK);
        yes.setText(R.string.accept);

        // The OK button and the close icon both call the listener before dismissing, so a caller
        // gets onAccept whichever of the two is tapped.
        yes.setOnClickListener(v -> {
            if (dialogListener != null) {
                dialogListener.onAccept();
            }
            dialog.dismiss();
        });

        ImageView no = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
        no.setOnClickListener(v -> {
            if (dialogListener != null) {
                dialogListener.onAccept();
            }
            dialog.dismiss();
        });
    }


    /**
     * Shows a confirmation dialog asking to finish the stay
     *
     * @param context
     * @param titulo
     * @param mensaje
     * @param showAlertBox
     * @param alertBoxMessage
     * @param listener
     * @param onDismiss
     */
    public static void showConfirmationDialog(final Context context, final String titulo, final String mensaje, final boolean showAlertBox, final String alertBoxMessage, final DialogListener listener, DialogInterface.OnDismissListener onDismiss) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutAviso = inflater.inflate(R.layout.custom_dialog_finish_stay, null, false);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.aviso);
        dialog.show();
        dialog.setContentView(layoutAviso);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The dismiss listener runs on every close, from either control or the back key; on OK it
        // comes after onAccept, because dismiss is called after the listener.
        dialog.setOnDismissListener(onDismiss);
        // Only when showAlertBox is true is the extra warning box made visible and given
        // alertBoxMessage; otherwise it keeps the visibility and text set in the layout.
        if (showAlertBox) {
            LinearLayout alertBox = (LinearLayout) dialog.findViewById(R.id.alertBox);
            alertBox.setVisibility(View.VISIBLE);

            TextView alert_title = (TextView) dialog.findViewById(R.id.alertBoxText);
            alert_title.setText(alertBoxMessage);
        }

        TextView alert_title = (TextView) dialog.findViewById(R.id.alert_title);
        alert_title.setText(titulo);

        TextView alert_text = (TextView) dialog.findViewById(R.id.alert_text);
        alert_text.setText(mensaje);

        Button yes = (Button) dialog.findViewById(R.id.dialogButtonOK);
        yes.setText(R.string.siFinalizarEstancia);
        ImageView alert_image = (ImageView) dialog.findViewById(R.id.alert_image);
        alert_image.setImageResource(R.drawable.ic_finalizar_estancia);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called with no null check here, so callers of this method must
                // pass a non-null one.
                listener.onAccept();
                dialog.dismiss();
            }
        });

        ImageView no = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon only dismisses, so the OK button is the sole path that calls the
                // listener.
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows an information dialog about an EVPoint
     *
     * @param context
     * @param point
     */
    public static void showEvPointInfo(final Context context, final EVPoint point, final DialogListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutMapa = inflater.inflate(R.layout.custom_dialog_ev_point_map_info, null, false);

        // Views are looked up on the inflated layout rather than on the dialog, because the layout
        // becomes the dialog's content only just before show().
        TextView name = (TextView) layoutMapa.findViewById(R.id.name);
        TextView description = (TextView) layoutMapa.findViewById(R.id.description);
        ImageView no = (ImageView) layoutMapa.findViewById(R.id.dialogButtonNO);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAccept();
                }
                dialog.dismiss();
            }
        });

        name.setText(point.getName());
        description.setText(point.getLocation());

        // The context must be an Activity; the map is the fragment with id ParkingsMapaStation in
        // its fragment manager, and the dismiss listener below removes that same fragment.
        MapFragment mapFragment = (MapFragment) ((Activity) context).getFragmentManager().
                findFragmentById(R.id.ParkingsMapaStation);

        // getMapAsync calls back once the map is ready; clear() removes any markers already on
        // that map before this point's marker is added and the camera is centred on it at zoom 15.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();

                LatLng center = new LatLng(point.getLat(), point.getLng());
                googleMap.addMarker(new MarkerOptions()
                        .position(center)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_electric))
                        .title(point.getName()));
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center,
                        (float) 15));

                // setMyLocationEnabled needs a location permission, so the my-location layer is
                // switched on only when fine or coarse location is granted; with both denied the
                // map shows just the marker.
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                googleMap.setMyLocationEnabled(true);
            }
        });

        RelativeLayout comollegarcoche = (RelativeLayout) layoutMapa.findViewById(R.id.como_llegar_coche);
        comollegarcoche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a point at 40.4, -3.7 gives "google.navigation:q=40.4,-3.7&mode=d",
                // which asks for driving directions; the walking row below differs only in mode=w,
                // and setPackage sends the intent only to the Google Maps app.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + point.getLat() + "," + point.getLng() + "&mode=d");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                context.startActivity(mapIntent);
            }
        });

        RelativeLayout comollegarpie = (RelativeLayout) layoutMapa.findViewById(R.id.como_llegar_pie);
        comollegarpie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + point.getLat() + "," + point.getLng() + "&mode=w");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                context.startActivity(mapIntent);
            }
        });

        dialog.setContentView(layoutMapa);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Destruir el mapa al cerrar el dialog
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The fragment is fetched again by id instead of reusing mapFragment; the removal
                // goes through commit(), which the fragment manager carries out later on the main
                // thread, not inside this call.
                MapFragment f = (MapFragment) ((Activity) context).getFragmentManager()
                        .findFragmentById(R.id.ParkingsMapaStation);
                ((Activity) context).getFragmentManager().beginTransaction().remove(f).commit();
            }
        });
        // Unlike the error and confirmation dialogs, this one closes on an outside touch, and that
        // path also runs the dismiss listener that removes the map.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(R.string.aviso);
        dialog.show();
    }

    /**
     * Shows a information dialog about a cluster
     *
     * @param context
     * @param cluster
     */
    public static void showEvClusterInfo(final Context context, final Cluster cluster) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutMapa = inflater.inflate(R.layout.custom_dialog_station_map, null, false);

        TextView name = (TextView) layoutMapa.findViewById(R.id.name);
        TextView description = (TextView) layoutMapa.findViewById(R.id.description);
        TextView email = (TextView) layoutMapa.findViewById(R.id.email);
        TextView tel = (TextView) layoutMapa.findViewById(R.id.phone);
        TextView distance = (TextView) layoutMapa.findViewById(R.id.distance);
        TextView total_ev_points = (TextView) layoutMapa.findViewById(R.id.total_ev_points);
        TextView free_ev_points = (TextView) layoutMapa.findViewById(R.id.free_ev_points);
        // The close icon only dismisses; this method takes no listener.
        ImageView no = (ImageView) layoutMapa.findViewById(R.id.dialogButtonNO);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Email and phone rows are hidden when null or empty, so no blank line is left in the
        // card.
        if(cluster.getEmail() != null && !cluster.getEmail().isEmpty()){
            email.setVisibility(View.VISIBLE);
            email.setText(cluster.getEmail());
        }else{
            email.setVisibility(View.GONE);
        }

        if(cluster.getPhone() != null && !cluster.getPhone().isEmpty()){
            tel.setVisibility(View.VISIBLE);
            tel.setText(cluster.getPhone());
        }else{
            tel.setVisibility(View.GONE);
        }

        name.setText(cluster.getName());
        description.setText(cluster.getDescription());
        // Distance is shown only when positive: below 1000 it is printed in metres, e.g. 850 gives
        // "850 m"; from 1000 up it is divided by 1000 and labelled km; zero or negative hides the
        // row.
        if (cluster.getDistance() > 0) {
            if (cluster.getDistance() < 1000) {
                distance.setText(cluster.getDistance() + " m");
            } else {
                distance.setText(cluster.getDistance() / 1000 + " km");
            }
            distance.setVisibility(View.VISIBLE);
        } else {
            distance.setVisibility(View.GONE);
        }
        // Each count is joined to an empty string because TextView.setText(int) would read a bare
        // int as a string resource id.
        total_ev_points.setText(cluster.getEvPoints().size() + "");
        free_ev_points.setText(cluster.getFreeEVPoints().size() + "");

        MapFragment mapFragment = ((MapFragment) ((Activity) context).getFragmentManager().
                findFragmentById(R.id.ParkingsMapaStation));

        // Same map handling as in showEvPointInfo, but with the default marker icon and no
        // my-location layer.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();

                LatLng center = new LatLng(cluster.getLat(), cluster.getLng());
                googleMap.addMarker(new MarkerOptions()
                        .position(center)
                        .title(cluster.getName()));
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center,
                        (float) 15));
            }
        });

        RelativeLayout comollegarcoche = (RelativeLayout) layoutMapa.findViewById(R.id.como_llegar_coche);
        comollegarcoche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coordinates come from the cluster; as for EV points, mode=d requests driving
                // and the walking row uses mode=w.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + cluster.getLat() + "," + cluster.getLng() + "&mode=d");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                context.startActivity(mapIntent);
            }
        });

        RelativeLayout comollegarpie = (RelativeLayout) layoutMapa.findViewById(R.id.como_llegar_pie);
        comollegarpie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + cluster.getLat() + "," + cluster.getLng() + "&mode=w");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                context.startActivity(mapIntent);
            }
        });

        dialog.setContentView(layoutMapa);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Destruir el mapa al cerrar el dialog
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                MapFragment f = (MapFragment) ((Activity) context).getFragmentManager()
                        .findFragmentById(R.id.ParkingsMapaStation);
                ((Activity) context).getFragmentManager().beginTransaction().remove(f).commit();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(R.string.aviso);
        dialog.show();
    }

    /**
     * Loading info for connecting and disconnecting evPoint.
     *
     * @param context
     */
    public static Dialog showEvLoading(Context context, EVLoadingType type) {
        final Dialog dialog = new Dialog(context);
        // Neither outside touches nor the back key close this dialog, so it stays up until the
        // caller dismisses the returned Dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View loadingDialog = inflater.inflate(R.layout.custom_dialog_ev_loading, null, false);

        // Only EV_CONNECTING selects the connecting image and texts; any other value, null
        // included, gets the disconnecting set.
        if (type == EVLoadingType.EV_CONNECTING) {
            ((ImageView) loadingDialog.findViewById(R.id.image)).setImageResource(R.drawable.ev_car_connecting);
            ((TextView) loadingDialog.findViewById(R.id.title)).setText(R.string.ev_wait_for_connection_title);
            ((TextView) loadingDialog.findViewById(R.id.message)).setText(R.string.ev_wait_for_connection);
        } else {
            ((ImageView) loadingDialog.findViewById(R.id.image)).setImageResource(R.drawable.ev_car_disconnecting);
            ((TextView) loadingDialog.findViewById(R.id.title)).setText(R.string.ev_disconnecting_from_ev_title);
            ((TextView) loadingDialog.findViewById(R.id.message)).setText(R.string.ev_disconnecting_from_ev);
        }

        dialog.setContentView(loadingDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Repeats the earlier outside-touch setting; the dialog stays non-cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Returned because nothing in the dialog can close it, so the caller holds the only way to
        // dismiss it.
        return dialog;
    }

    /**
     * Error dialog for ev connection
     *
     * @param context
     * @param error
     */
    public static Dialog showEvError(Context context, final String title, final String error) {
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View errorDialog = inflater.inflate(R.layout.custom_dialog_ev_error, null, false);

        TextView t = errorDialog.findViewById(R.id.title);
        TextView m = errorDialog.findViewById(R.id.message);

        // A null or empty title or message hides its TextView instead of leaving a blank gap.
        if (title != null && !title.isEmpty()) {
            t.setText(title);
        } else {
            t.setVisibility(View.GONE);
        }
        if (error != null && !error.isEmpty()) {
            m.setText(error);
        } else {
            m.setVisibility(View.GONE);
        }

        Button back = errorDialog.findViewById(R.id.back);
        // The back button is wired before the content is set, since it is found on the inflated
        // layout.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(errorDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Dialog.setCanceledOnTouchOutside(true) also makes the dialog cancelable again, so from
        // here an outside touch and the back key close it as well as the back button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Returned so the caller can dismiss it or attach listeners after it is shown.
        return dialog;
    }

    /**
     * Shows a dialog with the name and payload of a related ticket
     *
     * @param context
     * @param ev_stay_ticket
     */
    public static void showRelatedTicketInfo(Context context, RelatedEVStayTicket ev_stay_ticket) {
        final Dialog dialog = new Dialog(context);
        // No button is wired in this dialog, so an outside touch or the back key are the ways to
        // close it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutError = inflater.inflate(R.layout.custom_dialog_related_ticket, null, false);

        TextView title = layoutError.findViewById(R.id.title);
        ListView list_view = layoutError.findViewById(R.id.payloadItemsList);

        title.setText(ev_stay_ticket.getName());

        // The list content comes entirely from the ticket's payload through RelatedTicketAdapter,
        // while the title shows the ticket's name.
        list_view.setAdapter(new RelatedTicketAdapter(ev_stay_ticket.getPayload()));

        dialog.setContentView(layoutError);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
