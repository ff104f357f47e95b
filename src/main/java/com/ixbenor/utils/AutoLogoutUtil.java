/*
 * Forces a logout when a server return code is 401: it warns the user with a custom dialog on the
 * current main activity and wipes stored preferences and the commerce promotions folder. The
 * singleton keeps the app reference in a static field that every getInstance call overwrites, and
 * executeLogout does nothing while that reference is null. The dialog is only posted to the UI
 * thread, so the data wipe does not wait for the user. Both dialog buttons then close every
 * activity of the task.
 */
package com.ixbenor.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.main.ActMainFrag;

import java.io.File;
import java.util.Objects;

@SuppressWarnings("unused")
public class AutoLogoutUtil {

    private static AutoLogoutUtil instance = null;

    private static AppAmersam appAmersam;

    private static final String EMPTY = "";
    /**
     * Same value as the HTTP 401 Unauthorized status.
     */
    private static final int RET_CODE_AUTO_LOG_OUT = 401;

    public static AutoLogoutUtil getInstance(AppAmersam _appAmersam) {
        appAmersam = _appAmersam;
        if (instance == null)
            instance = new AutoLogoutUtil();
        return (instance);
    }

    /**
     * Returns true and starts the logout only for 401. Any other code, such as 200, returns false
     * with no side effects.
     */
    public boolean checkResponseServiceForExecuteLogout(int _nConfRet) {
        boolean mblnLogOut = false;
        switch (_nConfRet) {
            case RET_CODE_AUTO_LOG_OUT:
                mblnLogOut = true;
                executeLogout();
                break;
        }
        return mblnLogOut;
    }

    private void executeLogout() {
        if (appAmersam != null) {
            // runOnUiThread runs the dialog code at once on the UI thread and queues it otherwise.
            // So the cleanup below may finish before the dialog is even visible.
            showAlertWarningLogout();
            cleanPersistenceData();
        }
    }

    private void showAlertWarningLogout() {
        // With no current activity no dialog appears, yet the caller still clears the stored data.
        if (AppAmersam.getmActivity() != null) {
            final ActMainFrag mAct = AppAmersam.getmActivity();
            mAct.runOnUiThread(() -> {
                Dialog mDialog = new Dialog(mAct);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater mInflater = (LayoutInflater) mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mShowView = mInflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                // Outside touches cannot dismiss the dialog, but setCancelable is never called, so
                // the back key can still close it without finishing the activities.
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setTitle(R.string.error);
                mDialog.show();
                mDialog.setContentView(mShowView);
                // A transparent window background lets the inflated layout's own shape show.
                // requireNonNull throws if the dialog has no window.
                Objects.requireNonNull(mDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                mDialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // This runs after setContentView because findViewById on a dialog searches its
                // content view and would return null before it.
                setListenersButtonsAlertWarningLogout(mAct, mDialog);
            });
        }
    }

    private void cleanPersistenceData() {
        if (appAmersam != null) {
            appAmersam.clearAllPreferences();

            // Eliminar carpeta de promociones de comercio
            appAmersam.deleteFolder(new File(appAmersam.getComercioPromocionesFolder()));
        }
    }

    private void setListenersButtonsAlertWarningLogout(final ActMainFrag mAct, final Dialog mDialog) {
        TextView textViewTitle = mDialog.findViewById(R.id.alert_title);
        textViewTitle.setText(R.string.logoutTitle);
        TextView textViewMessage = mDialog.findViewById(R.id.alert_text);
        textViewMessage.setText(R.string.logoutBody);
        
        Button buttonOk = mDialog.findViewById(R.id.dialogButtonOK);
        // finishAffinity closes this activity and those below it in the same task. Both buttons
        // share this exit, so the user cannot keep using the cleared session.
        buttonOk.setOnClickListener(v -> mAct.finishAffinity());

        ImageView buttonNo = mDialog.findViewById(R.id.dialogButtonNO);
        buttonNo.setOnClickListener(view -> mAct.finishAffinity());
    }

}
