/*
 * Runs a background task whose result string is delivered to a listener on the main thread. Each
 * registerGCM call starts a new task.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;

public class CnnGCMRegister {

    private Context mcontext;

    private OnGCMRegisterListener setOnGCMRegisterListener;

    /**
     * Constructor
     *
     * @param context
     */
    public CnnGCMRegister(Context context, OnGCMRegisterListener onGCMRegisterListener) {
        this.setOnGCMRegisterListener = onGCMRegisterListener;
        mcontext = context;
    }

    public void registerGCM() {
        cAsyncRegisterGCM asyncRegisterGCM = new cAsyncRegisterGCM();
        asyncRegisterGCM.execute();
    }

    //region AsyncTask
    private class cAsyncRegisterGCM extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPostExecute(String regId) {
            super.onPostExecute(regId);

            // There is no null check here, so a null listener given to the constructor throws when
            // the task finishes.
            setOnGCMRegisterListener.OnGCMRegister(regId);
        }

        @Override
        protected String doInBackground(String... params) {
            // No registration id is obtained; an empty id is returned
            String msg = "";
            return msg;
        }
    }
    //endregion

    public abstract static class OnGCMRegisterListener {
        public abstract void OnGCMRegister(String regId);
    }
}
