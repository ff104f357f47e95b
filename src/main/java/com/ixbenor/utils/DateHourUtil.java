package com.ixbenor.utils;

import com.ixbenor.app.AppAmersam;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Compares "dd/MM/yyyy HH:mm:ss" strings against the current time by fixed character positions.
 */
public class DateHourUtil {

    private static DateHourUtil instance;

    public static DateHourUtil getInstance() {
        if (instance == null) {
            instance = new DateHourUtil();
        }
        return instance;
    }

    private static final String DATER_FORMAT = "dd/MM/yyyy HH:mm:ss";

    /**
     * Set by checkDate and read by checkTime, so checkDate must run first; the shared field also
     * makes calls from several threads unsafe.
     */
    private Boolean currentDayIsMax;

    public DateHourUtil() {
    }

    /**
     * Verificar si la fecha enviada no es anterior a la fecha actual
     */
    public Boolean checkDateTime(String date) {
        if (checkDate(date)) {
            return checkTime(date);
        } else {
            return false;
        }
    }

    private Boolean checkDate(String date) {
        /** reiniciar el indicador del día máximo **/
        currentDayIsMax = false;

        int currentYearMax = Integer.parseInt(date.substring(6, 10));
        int currentMonthMax = Integer.parseInt(date.substring(3, 5));
        int currentDayMax = Integer.parseInt(date.substring(0, 2));

        /** cargar la fecha actual **/
        DateFormat dateFormat = getDateFormat();
        String currentDate = dateFormat.format(new Date());

        int currentYear = Integer.parseInt(currentDate.substring(6, 10));
        int currentMonth = Integer.parseInt(currentDate.substring(3, 5));
        int currentDay = Integer.parseInt(currentDate.substring(0, 2));

        // Compares year, month and day one at a time rather than as a whole date; a later year
        // accepts any month and day.
        if (currentYear <= currentYearMax) {
            if (currentMonth <= currentMonthMax) {
                // A later year or month makes any day acceptable; without this, a current day above
                // the limit day would be rejected.
                if (currentYear < currentYearMax || currentMonth < currentMonthMax) {
                    return true;
                }

                if (currentDay == currentDayMax) {
                    currentDayIsMax = true;
                } else {
                    currentDayIsMax = false;
                }

                boolean isWithinLimitDay = true;

                if (currentDay <= currentDayMax) {
                    isWithinLimitDay = true;
                } else {
                    isWithinLimitDay = false;
                }
                return isWithinLimitDay;
            } else {
                boolean isLaterYear = false;
                // A limit month before the current month is only accepted in a later year.
                if (currentYear < currentYearMax) {
                    isLaterYear = true;
                    return isLaterYear;
                } else {
                    isLaterYear = false;
                    return isLaterYear;
                }
            }
        } else {
            return false;
        }
    }

    private Boolean checkTime(String date) {
        if (currentDayIsMax) {
            // Hour and minute are read at positions 11 and 14, the same as for the current date.
            int currentHourMax = Integer.parseInt(date.substring(11, 13));
            int currentMinuteMax = Integer.parseInt(date.substring(14, 16));

            /** cargar la fecha actual **/
            DateFormat dateFormat = getDateFormat();
            String currentDate = dateFormat.format(new Date());

            int currentHour = Integer.parseInt(currentDate.substring(11, 13));
            int currentMinute = Integer.parseInt(currentDate.substring(14, 16));

            if (currentHour < currentHourMax) {
                return true;
            } else if (currentHour == currentHourMax) {
                if (currentMinute <= currentMinuteMax) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        // Hour and minute are checked only when the day equals the limit day.
        return true;
    }

    /**
     * capturar el formato en que se enviara la fecha
     */
    private DateFormat getDateFormat() {
        DateFormat dateFormat = new SimpleDateFormat(DATER_FORMAT);
        return dateFormat;
    }

    /**
     * Obtener la fecha con el nombre del mes
     */
    public String getDaterFormatNameMonth(String fechaObtenida, AppAmersam app) {
        /**obtener el dia sin el 0, ejemlo 05 dia **/
        String dateFormat = String.valueOf(Integer.parseInt(fechaObtenida.substring(8, 10))) + " ";

        /** Capturar el nombre del mes **/
        String month = app.getMonthName(Integer.parseInt(fechaObtenida.substring(5, 7)), false);
        dateFormat += month;

        /** obtener los últimos digitos del año **/
        dateFormat += " /" + fechaObtenida.substring(2, 4);

        return dateFormat;
    }
}
