/*
 * Drives a circular stay display: a shared singleton starts a java.util.Timer that ticks once a
 * second and posts UI work to the main thread. Each tick shows the time elapsed since an entry
 * date, moves a progress bar one step per whole minute, and builds up a euro amount at a fixed
 * rate per minute. Counters and flags live under preference keys through StorageUtil rather than
 * in fields, and StayManager receives the formatted time and price. initializeCircleStates must
 * run first to set the bar maximum and start the timer. Once the euro counter reaches the cap,
 * checkInStatesMax stops the timer, stores the final values and redraws the views from them.
 */
package com.ixbenor.utils;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.data.StayManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

public class CircleStatesUtil {

    private static CircleStatesUtil instance;

    /**
     * The instance is created lazily on the first call, so every caller shares one timer and one
     * isFinishTask flag.
     */
    public static CircleStatesUtil getInstance() {
        if (instance == null) {
            instance = new CircleStatesUtil();
        }
        return instance;
    }

    /**
     * The tick period is one second; the seconds counter rolls into a minute after 60 ticks, so it
     * depends on this value.
     */
    private static final int PERIOD_TIMER = 1000;
    private static final int DELAY_TIMER = 0;
    private static final int SECONDS_MINUTE = 60;
    /**
     * 156 minutes equals 2 h 36 min, which matches TIME_MAX_STRING and is the progress shown when
     * the euro cap is reached.
     */
    private static final int MINUTES_MAX = 156;
    private static final float EUROS_MAX = 4.000f;
    private static final String EUROS_MAX_STRING = "4.000 €";
    private static final String KEY_MAX_MINUTES_INITIALS = "key_max_minutes_initials";
    private static final String KEY_PROGRESS_BAR_INCREASED = "key_progress_bar_increased";
    private static final String KEY_EUROS_INCREASED = "key_euros_increased";
    private static final String KEY_SAVE_MINUTES_UPDATED = "key_save_minutes_updated";
    private static final String KEY_COUNTER_SECONDS = "key_seconds";
    private static final String KEY_COUNTER_MINUTES = "key_minutes";
    private static final String KEY_COUNTER_EUROS = "key_euros";
    private static final String KEY_IS_UPGRADE = "key_is_upgrade";
    private static final String KEY_STOP_TIMER = "key_stop_timer";
    /**
     * The decimal comma matches the formatting elsewhere, where String.format output has its point
     * replaced by a comma.
     */
    private static final String EUROS_INITIALS = "0,000 €";
    private static final String NO_POINT_SYMBOL = ",";
    private static final String POINT_SYMBOL = ".";
    private static final String EMPTY_SYMBOL = "";
    private static final String HOUR_SYMBOL = "h";
    private static final String TWO_POINTS_SYMBOL = ":";
    private static final String PRICE_INITIAL = "0";
    private static final String TIME_MAX_STRING = "02:36:00";

    private Timer timer;
    /**
     * When true, stopTimer also calls finishAndRemoveTask on the activity; checkInStatesMax clears
     * it around its own stop so the screen stays open.
     */
    private boolean isFinishTask;

    public void setFinishTask(boolean isTimerToFinish) {
        this.isFinishTask = isTimerToFinish;
    }

    /**
     * On the first run the upgrade flag is unset, so the price is reset to "0" and the maximum is
     * stored. Later runs take the stored maximum instead. In both cases the timer then starts, and
     * building its task zeroes the seconds, minutes and euros counters.
     */
    public void initializeCircleStates(Activity activity, Date enterDateHour, float eurosMinute) {
        if (!isUpgrade(activity)) {
            StayManager.getInstance().setPrice(activity, PRICE_INITIAL);
            initializeStatesProgressBarCircle(activity);
        } else {
            updateStatesProgressBarCircle(activity);
        }
        startTimer(activity, enterDateHour, eurosMinute);
    }

    /**
     * Does nothing when no timer exists, so finishAndRemoveTask can only follow a running timer.
     * Setting the field to null lets startTimer build a new Timer, because a cancelled
     * java.util.Timer cannot schedule again.
     */
    public void stopTimer(Activity activity) {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            if (isFinishTask) {
                activity.finishAndRemoveTask();
            }
        }
    }

    private void startTimer(Activity activity, Date enterDateHour, float eurosMinute) {
        if (timer == null) {
            timer = new Timer();
        }
        // A zero delay runs the first tick at once. Fixed-rate scheduling then aims at one tick
        // per second of wall time, running late ticks back to back.
        timer.scheduleAtFixedRate(new TimerTask(activity, enterDateHour, eurosMinute), DELAY_TIMER,
                PERIOD_TIMER);
    }

    /**
     * Saving the upgrade flag as true sends the next initializeCircleStates down the update path
     * instead of resetting the price.
     */
    public void initializeStatesProgressBarCircle(Activity activity) {
        ProgressBar progressBarCircle = activity.findViewById(R.id.circleStatesProgressBar);
        progressBarCircle.setMax(MINUTES_MAX);
        saveMaxMinutesInitials(activity);
        saveUpgrade(activity, true);
        saveMinutesUpdated(activity, false);

        TextView timeTv = activity.findViewById(R.id.circleStatesProgressEurosTv);
        timeTv.setText(EUROS_INITIALS);
    }

    public void updateStatesProgressBarCircle(Activity activity) {
        ProgressBar progressBarCircle = activity.findViewById(R.id.circleStatesProgressBar);
        // Returns 0 when no maximum was stored, for example after cleanStorageCircleStates. In
        // that case the bar maximum becomes 0 until a tick resets it to 156.
        int timeFinishMinute = queryMaxMinutesInitials(activity);
        progressBarCircle.setMax(timeFinishMinute);
        saveMinutesUpdated(activity, true);
    }

    /**
     * Removing the upgrade flag makes isUpgrade return false, so the next initializeCircleStates
     * performs a fresh start.
     */
    public void cleanStorageCircleStates(Activity activity) {
        StorageUtil.getInstance().deletePreferenceValue(activity, KEY_COUNTER_SECONDS);
        StorageUtil.getInstance().deletePreferenceValue(activity, KEY_COUNTER_MINUTES);
        StorageUtil.getInstance().deletePreferenceValue(activity, KEY_COUNTER_EUROS);
        StorageUtil.getInstance().deletePreferenceValue(activity, KEY_IS_UPGRADE);
        StorageUtil.getInstance().deletePreferenceValue(activity, KEY_SAVE_MINUTES_UPDATED);
        StorageUtil.getInstance().deletePreferenceValue(activity, KEY_MAX_MINUTES_INITIALS);
        StorageUtil.getInstance().deletePreferenceValue(activity, KEY_PROGRESS_BAR_INCREASED);
        StorageUtil.getInstance().deletePreferenceValue(activity, KEY_EUROS_INCREASED);
        StorageUtil.getInstance().deletePreferenceValue(activity, KEY_STOP_TIMER);
    }

    /**************************************************************************
     ***************************** CONSULTAS **********************************
     **************************************************************************/
    /**
     * consultar el contador de los segundos, retorna 0 en caso de que no tenga valor
     *
     * @return int
     */
    public int queryCounterSeconds(Activity activity) {
        int counterSeconds =
                StorageUtil.getInstance().getPreferencesInt(activity, KEY_COUNTER_SECONDS, 0);
        return counterSeconds;
    }

    /**
     * consultar el contador de los minutos, retorna 0 en caso de que no tenga valor
     *
     * @return int
     */
    public int queryCounterMinutes(Activity activity) {
        int counterMinutes =
                StorageUtil.getInstance().getPreferencesInt(activity, KEY_COUNTER_MINUTES, 0);
        return counterMinutes;
    }

    /**
     * consultar el contador de los euros, retorna 0 en caso de que no tenga valor
     *
     * @return float
     */
    public float queryCounterEuros(Activity activity) {
        float counterEuros =
                StorageUtil.getInstance().getPreferencesFloat(activity, KEY_COUNTER_EUROS, 0);
        return counterEuros;
    }

    /**
     * consultar si hay que actualizar los minutos del timer,
     * retorna false en caso de que no tenga valor
     *
     * @return boolean
     */
    public boolean isUpgrade(Activity activity) {
        boolean resultIsUpgrade =
                StorageUtil.getInstance().getPreferencesBoolean(activity, KEY_IS_UPGRADE, false);
        return resultIsUpgrade;
    }

    /**
     * consultar cantidad de minutos máximos del Tiempo Máximo
     *
     * @return int
     */
    private int queryMaxMinutesInitials(Activity activity) {
        // Defaults to 0 when nothing has been saved under the key.
        int counterMinutes =
                StorageUtil.getInstance().getPreferencesInt(activity, KEY_MAX_MINUTES_INITIALS, 0);
        return counterMinutes;
    }

    /**
     * consultar el progreso alcanzado del progress bar
     *
     * @return int
     */
    private int queryProgressBarIncreased(Activity activity) {
        int progressBarIncreased =
                StorageUtil.getInstance().getPreferencesInt(activity, KEY_PROGRESS_BAR_INCREASED, 0);
        return progressBarIncreased;
    }

    /**************************************************************************
     ****************************** GUARDAR ***********************************
     **************************************************************************/
    /**
     * guardar el contador de los segundos
     */
    public void saveCounterSeconds(Activity activity, int counterSeconds) {
        StorageUtil.getInstance().putPreferenceInt(activity, KEY_COUNTER_SECONDS, counterSeconds);
    }

    /**
     * guardar el contador de los minutos
     */
    public void saveCounterMinutes(Activity activity, int counterMinutes) {
        StorageUtil.getInstance().putPreferenceInt(activity, KEY_COUNTER_MINUTES, counterMinutes);
    }

    /**
     * guardar el contador de los euros
     */
    public void saveCounterEuros(Activity activity, float counterEuros) {
        StorageUtil.getInstance().putPreferenceFloat(activity, KEY_COUNTER_EUROS, counterEuros);
    }

    /**
     * guardar si deben ser actualizados los minutos del timer
     */
    public void saveUpgrade(Activity activity, boolean isUpgrade) {
        StorageUtil.getInstance().putPreferenceBoolean(activity, KEY_IS_UPGRADE, isUpgrade);
    }

    /**
     * guardar si el minutes sean actualizados para no volver a setear el MAX del progres bar
     */
    public void saveMinutesUpdated(Activity activity, boolean minutesUpdated) {
        StorageUtil.getInstance()
                .putPreferenceBoolean(activity, KEY_SAVE_MINUTES_UPDATED, minutesUpdated);
    }

    /**
     * guardar si el timer debe parar
     */
    public void saveStopTimer(Activity activity, boolean stops) {
        StorageUtil.getInstance().putPreferenceBoolean(activity, KEY_STOP_TIMER, stops);
    }

    /**
     * guardar la cantidad de minutos máximos iniciales
     */
    private void saveMaxMinutesInitials(Activity activity) {
        StorageUtil.getInstance()
                .putPreferenceInt(activity, KEY_MAX_MINUTES_INITIALS, MINUTES_MAX);
    }

    /**
     * guardar el contador del progressbar al llegar al final del timer
     */
    private void saveProgressBarIncreased(Activity activity, int progressBarIncreased) {
        StorageUtil.getInstance()
                .putPreferenceInt(activity, KEY_PROGRESS_BAR_INCREASED, progressBarIncreased);
    }

    /**
     * guardar el campo de euros del progressbar al llegar al final del timer
     */
    private void saveEurosIncreased(Activity activity, float eurosIncreased) {
        StorageUtil.getInstance()
                .putPreferenceFloat(activity, KEY_EUROS_INCREASED, eurosIncreased);
    }

    /**
     * This is an inner class, so it calls the outer save and query methods and shares their
     * preference-backed counters. It keeps the activity, entry date and rate for every tick.
     */
    private class TimerTask extends java.util.TimerTask {
        private final Activity activity;
        private final Date enterDateHour;
        private final float eurosMinute;

        public TimerTask(Activity activity, Date enterDateHour, float eurosMinute) {
            this.activity = activity;
            this.enterDateHour = enterDateHour;
            this.eurosMinute = eurosMinute;

            // The counters are zeroed when the task is built, which happens when it is scheduled,
            // before its first run.
            initializeCounters(activity);
        }

        private void initializeCounters(Activity activity) {
            saveCounterSeconds(activity, 0);
            saveCounterMinutes(activity, 0);
            saveCounterEuros(activity, 0);
        }

        @Override
        public void run() {
            // run executes on the timer thread. All view work is posted through runOnUiThread, and
            // nothing is posted when the activity or entry date is null.
            if (activity != null && enterDateHour != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The order matters. increaseTime first rewrites the minutes, euros and
                        // seconds from the wall clock, then increaseProgressBar adds one second,
                        // then the cap is checked. Any exception is printed and the next tick
                        // proceeds.
                        try {
                            /** aumentar el tiempo **/
                            increaseTime(activity);

                            /** aumentar el progress bar circle**/
                            increaseProgressBar(activity);

                            checkInStatesMax(activity);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * aumentar el tiempo hasta alcanzar el tiempo maximo
         */
        private void increaseTime(Activity activity) {
            // getProgressTime has side effects beyond building the string: it overwrites the
            // minute, euro, progress and seconds state from the elapsed wall time.
            String time = getProgressTime(enterDateHour, new Date());

            TextView timeTv = activity.findViewById(R.id.circleStatesProgressTimeTv);
            timeTv.setText(activity.getString(R.string.qr_stay_time_symbol_hour, time, HOUR_SYMBOL));

            // The same text goes to StayManager so that loadDataFinalStatesTimer can redisplay it.
            StayManager.getInstance()
                    .setFinalTime(activity, activity.getString(R.string.qr_stay_time_symbol_hour, time
                            , HOUR_SYMBOL));
        }

        /**
         * aumentar el progress bar
         */
        private void increaseProgressBar(Activity activity) {
            /** aumentar los segundos **/
            saveCounterSeconds(activity, queryCounterSeconds(activity) + 1);

            /** si los segundos llegan a 60, se suma un minuto, y los segundos pasan a 0 **/
            if (queryCounterSeconds(activity) == SECONDS_MINUTE) {
                /** incrementar minuto **/
                saveCounterMinutes(activity, (queryCounterMinutes(activity) + 1));

                // Reached only when the clock-derived seconds were 59. For example, at 1:59
                // elapsed the seconds go 59 to 60 and the minutes go 1 to 2, the bar shows 2,
                // euros are added and the seconds return to 0.
                ProgressBar progressBarIncrement = activity.findViewById(R.id.circleStatesProgressBar);
                progressBarIncrement.setProgress((queryCounterMinutes(activity)));

                // Saved so that loadDataFinalStatesTimer can restore the bar position later.
                saveProgressBarIncreased(activity, queryCounterMinutes(activity));

                /** aumentar los eurors **/
                increaseEuros(activity);

                /** colocar los segundos en cero **/
                saveCounterSeconds(activity, 0);
            }
        }

        /**
         * aumentar el dinero hasta alcanzar la cantidad de euros permitida
         */
        private void increaseEuros(Activity activity) {
            TextView timeTv = activity.findViewById(R.id.circleStatesProgressEurosTv);
            // Adds one minute's rate on top of the amount that updateProgressBarAndEuros set from
            // the clock earlier in the same tick.
            saveCounterEuros(activity, queryCounterEuros(activity) + eurosMinute);

            // Uses the default locale with three decimals; 1.5 becomes "1.500" and then "1,500".
            // If the locale already prints a comma, the replace changes nothing.
            String valorMinutosFormateado =
                    String.format("%.3f", queryCounterEuros(activity)).replace(POINT_SYMBOL,
                            NO_POINT_SYMBOL);
            timeTv.setText(activity.getString(R.string.qr_stay_euros_symbol, valorMinutosFormateado));

            /** guardar el campo euros que se trae en el progressbar **/
            saveEurosIncreased(activity, queryCounterEuros(activity));

            // The price handed over here keeps the comma form, such as "1,500".
            StayManager.getInstance()
                    .setPrice(activity, valorMinutosFormateado.replace(POINT_SYMBOL, NO_POINT_SYMBOL));

            // The cap is checked straight after adding. run then calls checkInStatesMax again on
            // the same tick; that repeat finds the timer null and only rewrites the same final
            // values.
            checkInStatesMax(activity);
        }

        /**
         * Splits the elapsed milliseconds into hours, minutes and seconds. For example, 3,907,000
         * ms gives 1 hour with 307,000 left, then 5 minutes with 7,000 left, then 7 seconds, so
         * the result is "01:05:07".
         */
        private String getProgressTime(Date enterDate, Date currentDate) {
            String hourString = EMPTY_SYMBOL;
            String minuteString = EMPTY_SYMBOL;
            String secondString = EMPTY_SYMBOL;
            try {
                Calendar calendarEnterDate = Calendar.getInstance();
                calendarEnterDate.setTime(enterDate);
                Calendar calendarCurrentDate = Calendar.getInstance();
                calendarCurrentDate.setTime(currentDate);

                long enterDateTimeMillis = calendarEnterDate.getTimeInMillis();
                long currentDateTimeMillis = calendarCurrentDate.getTimeInMillis();

                long timeStart = enterDateTimeMillis;
                long timeFinish = currentDateTimeMillis;

                long totalTime = timeFinish - timeStart;

                // Integer division truncates toward zero. An entry date in the future therefore
                // gives zero or negative parts.
                long hora = (int) (totalTime / (3600 * 1000));

                totalTime = totalTime - hora * 3600 * 1000;

                // The cast applies to totalTime before the division. The remainder here is under
                // an hour, so it fits in an int.
                long minuto = (int) totalTime / (60 * 1000);
                totalTime = totalTime - ((int) minuto) * 60 * 1000;

                long segundos = ((int) totalTime) / 1000;

                /** actualizar en el timer el progressbar y euros **/
                updateProgressBarAndEuros(minuto, hora);

                /** setear que no se debe actualizar mas el Progresbar **/
                saveMinutesUpdated(activity, false);

                // Storing the clock's seconds lets the +1 in increaseProgressBar reach 60 exactly
                // when the clock shows :59.
                saveCounterSeconds(activity, (int) segundos);

                /** si las hora retorna negativa, se coloca cero **/
                if (hora < 0) {
                    // Clamping only affects the returned text; updateProgressBarAndEuros and the
                    // seconds counter already received the raw, possibly negative values.
                    hora = 0;
                }

                /** si los minutos retirnan negativos, se coloca cero **/
                if (minuto < 0) {
                    minuto = 0;
                }

                /** si los segundos retornan negativos, se cloca cero **/
                if (segundos < 0) {
                    segundos = 0;
                }

                /** verificar si hay que colocar cero en el inicio de la hora **/
                if (hora <= 9) {
                    // Values of 9 or less get a leading zero. Hours of 100 or more print in full,
                    // with no cap.
                    hourString = "0" + hora;
                } else {
                    hourString = "" + hora;
                }

                /** verificar si hay que colocar cero en el inicio de los minutos **/
                if (minuto <= 9) {
                    minuteString = "0" + minuto;
                } else {
                    minuteString = "" + minuto;
                }

                if (segundos <= 9) {
                    secondString = "0" + segundos;
                } else {
                    secondString = "" + segundos;
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                // Any exception here, including one from the view updates in
                // updateProgressBarAndEuros, gives "00:00:00" and skips the seconds save.
                return "00" + TWO_POINTS_SYMBOL + "00" + TWO_POINTS_SYMBOL + "00";
            }
            return hourString + TWO_POINTS_SYMBOL + minuteString + TWO_POINTS_SYMBOL
                    + secondString;
        }

        /**
         * actualizar el progressbar y los euros cuando la task coge el valor real.
         */
        private void updateProgressBarAndEuros(long enterMinutes, long enterHour) {
            /** (+) aumentar minutos obtenidos **/
            int enterMinutesHour = ((int) enterHour * 60);
            // Total minutes come from hours times 60 plus the minutes part; 1 h 5 min gives 65,
            // which sets both the bar progress and the euro amount.
            int currentMinutes = ((int) enterMinutes + enterMinutesHour);
            saveCounterMinutes(activity, currentMinutes);

            /** actualizar progressbar **/
            ProgressBar progressBarIncrement = activity.findViewById(R.id.circleStatesProgressBar);
            // Resets the maximum to 156 on every tick, whatever maximum
            // updateStatesProgressBarCircle loaded.
            progressBarIncrement.setMax(MINUTES_MAX);
            progressBarIncrement.setProgress(currentMinutes);

            /** actualizar euros **/
            saveCounterEuros(activity, (currentMinutes * eurosMinute));

            TextView timeTv = activity.findViewById(R.id.circleStatesProgressEurosTv);
            // Same formatting as in increaseEuros. For example, 65 minutes at 0.025 per minute
            // gives "1.625", shown as "1,625".
            String valorMinutosFormateado =
                    String.format("%.3f", queryCounterEuros(activity)).replace(POINT_SYMBOL
                            , NO_POINT_SYMBOL);
            timeTv.setText(activity.getString(R.string.qr_stay_euros_symbol, valorMinutosFormateado));

            // Unlike increaseEuros, this converts the comma back to a point, so StayManager
            // receives "1.625".
            StayManager.getInstance().setPrice(activity, valorMinutosFormateado.replace(NO_POINT_SYMBOL
                    , POINT_SYMBOL));
        }
    }

    /**
     * Compares the stored euro counter with the 4.0 cap, so the cap is reached however the euros
     * built up. Below the cap nothing changes.
     */
    public void checkInStatesMax(Activity activity) {
        /** si los euros alcanzan el máximo, se detiene el timer y se cargan los valores finales **/
        if (queryCounterEuros(activity) >= EUROS_MAX) {
            // Clearing the flag before stopping keeps the activity open. Setting it back to true
            // afterwards only matters if a later timer is stopped.
            setFinishTask(false);
            stopTimer(activity);

            // The final progress and time are forced to the maximum of 156 and "02:36:00",
            // whatever time has actually passed.
            saveProgressBarIncreased(activity, MINUTES_MAX);

            StayManager.getInstance()
                    .setFinalTime(activity, activity.getString(R.string.qr_stay_time_symbol_hour, TIME_MAX_STRING
                            , HOUR_SYMBOL));

            // Clamps the amount to exactly 4.0, so any overshoot from the last per-minute addition
            // is discarded.
            saveCounterEuros(activity, EUROS_MAX);

            StayManager.getInstance().setPrice(activity, EUROS_MAX_STRING);

            setFinishTask(true);

            saveStopTimer(activity, true);

            loadDataFinalStatesTimer(activity);
        }
    }

    /**
     * Redraws the views only from stored state: the saved bar progress, which defaults to 0, and
     * StayManager's final time and price. It works without a running timer.
     */
    public void loadDataFinalStatesTimer(Activity activity) {
        /** cargar progress final **/
        ProgressBar progressBarIncrement = activity.findViewById(R.id.circleStatesProgressBar);
        progressBarIncrement.setProgress(queryProgressBarIncreased(activity));

        /** cargar los valores de la clase de StayManager **/
        TextView timerTv = activity.findViewById(R.id.circleStatesProgressTimeTv);
        timerTv.setText(StayManager.getInstance().getFinalTime(activity));
        TextView priceTv = activity.findViewById(R.id.circleStatesProgressEurosTv);
        priceTv.setText(StayManager.getInstance().getPrice(activity));
    }
}
