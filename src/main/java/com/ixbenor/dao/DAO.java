/*
 * Manages one local SQLite database for the app. It builds the schema and hands a single shared
 * connection to six table-specific DAO objects. The constructor builds those DAOs without a
 * database; openDB opens the file through an inner SQLiteOpenHelper and passes the same
 * SQLiteDatabase to each DAO, and closeDB closes it. Schema changes live in numbered upgrade
 * steps: onCreate runs all of them after creating the base tables, and onUpgrade runs only those
 * above the stored version, so new and upgraded installs reach the same columns. clearAll wraps
 * its own open and close around the table deletes.
 */
package com.ixbenor.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Callers reach the table DAOs through the accessor methods below. openDB is the only place here
 * that hands each DAO the connection, so it has to run before they are used.
 */
public class DAO {

    /**
     * File name that SQLiteOpenHelper opens in the app's private database directory; changing it
     * makes the app start on a new, empty database.
     */
    private final String DATABASE_NAME = "amersamapp";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a higher value triggers
     * onUpgrade, and a lower one makes the default onDowngrade throw. Each schema change therefore
     * needs this raised as well as a matching branch in onUpgrade.
     */
    private static int DATABASE_VERSION = 16;

    private DAOVehiculo moDAOVehiculos;
    private DAONotificacion moDAONotificaciones;
    private DAOComercioPromocion moDAOComercioPromociones;
    private DAOComercioPromocionParking moDAOComercioPromocionParkings;
    private DAOZonaAzulEstacionamiento moDAOZonaAzulEstacionamiento;
    private DAOQrStayParking daoQrStayParking;


    /**
     * Kept for openDB, which builds a new helper from it on every call.
     */
    private Context mContext = null;

    /**
     * The one connection shared by all six DAOs; closeDB closes it but leaves the reference set.
     */
    private SQLiteDatabase moSQLiteDatabase;
    private cSQLiteOpenHelper moSQLiteOpenHelper;

    public DAO(Context context) {

        mContext = context;

        moDAOVehiculos = new DAOVehiculo();
        moDAONotificaciones = new DAONotificacion();
        moDAOComercioPromocionParkings = new DAOComercioPromocionParking(context);
        // The promotions DAO receives the parking DAO instance, so the parking DAO must be built
        // first; swapping these two lines would pass null.
        moDAOComercioPromociones = new DAOComercioPromocion(context,moDAOComercioPromocionParkings);
        moDAOZonaAzulEstacionamiento = new DAOZonaAzulEstacionamiento(context);
        daoQrStayParking = new DAOQrStayParking();

    }

    public DAOVehiculo Vehiculos() {
        return (moDAOVehiculos);
    }

    public DAONotificacion Notificaciones() {
        return (moDAONotificaciones);
    }
    public DAOComercioPromocion ComercioPromociones() {
        return (moDAOComercioPromociones);
    }
    public DAOComercioPromocionParking ComercioPromocionParkings() {
        return (moDAOComercioPromocionParkings);
    }
    public DAOZonaAzulEstacionamiento ZonaAzulEstacionamiento() {
        return (moDAOZonaAzulEstacionamiento);
    }

    public DAOQrStayParking getDaoQrStayParking() {
        return daoQrStayParking;
    }

    /**
     * getWritableDatabase is where the helper calls onCreate for a missing file or onUpgrade for
     * an older version, so schema work happens on the first openDB, not in the constructor. If
     * opening or a migration throws, the exception leaves this method before any DAO is handed a
     * connection.
     */
    public void openDB() {

        moSQLiteOpenHelper = new cSQLiteOpenHelper(mContext,DATABASE_NAME,null,DATABASE_VERSION);
        moSQLiteDatabase = moSQLiteOpenHelper.getWritableDatabase();
        // All six DAOs get the same object, so closing it through any path affects all of them.
        moDAOVehiculos.setSQLiteDatabase(moSQLiteDatabase);
        moDAONotificaciones.setSQLiteDatabase(moSQLiteDatabase);
        moDAOComercioPromociones.setSQLiteDatabase(moSQLiteDatabase);
        moDAOComercioPromocionParkings.setSQLiteDatabase(moSQLiteDatabase);
        moDAOZonaAzulEstacionamiento.setSQLiteDatabase(moSQLiteDatabase);
        daoQrStayParking.setSQLiteDatabase(moSQLiteDatabase);
    }

    /**
     * The null check only covers the case where openDB never ran; the field is not cleared after
     * closing.
     */
    public void closeDB() {
        if (moSQLiteDatabase != null) { moSQLiteDatabase.close(); }
    }
    /**
     * Opens its own connection and closes it at the end, replacing whatever moSQLiteDatabase held
     * before. A caller that had an open connection must call openDB again afterwards.
     */
    public void clearAll(){
        openDB();
        Vehiculos().deleteVehiculos();
        Notificaciones().deleteNotificaciones();
        ComercioPromociones().deleteComercioPromociones();
        ZonaAzulEstacionamiento().deleteAll();
        getDaoQrStayParking().deleteTableQrStayParking();
        closeDB();
    }


    /**
     * Inner non-static helper, created only from a DAO instance. SQLiteOpenHelper runs onCreate
     * and onUpgrade inside a transaction, so an exception that escapes either one rolls back the
     * schema change and leaves the stored version unchanged.
     */
    private class cSQLiteOpenHelper extends SQLiteOpenHelper{

        public cSQLiteOpenHelper(Context context,String DATABASE_NAME,SQLiteDatabase.CursorFactory cf,int version)
        {
            super(context,DATABASE_NAME,cf,version);
        }

        /**
         * Runs only when the database file has no version yet. It creates the six tables with
         * their original columns and then applies every upgrade step in order, so the final schema
         * matches one reached by upgrading from version 1.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            // vehiculos
            db.execSQL("CREATE TABLE " + "vehiculos" + " ("
                    + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "descripcion" + " TEXT, "
                    + "matricula" + " TEXT, "
                    + "id_pais" + " INTEGER, "
                    + "defecto" + " TEXT)");

            // notificaciones
            db.execSQL("CREATE TABLE " + "notificaciones" + " ("
                    + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "titulo" + " TEXT, "
                    + "descripcion" + " TEXT, "
                    + "archivada" + " INT)");

            // comercio promociones
            db.execSQL("CREATE TABLE " + "comercio_promociones" + " ("
                    + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "fichero" + " TEXT, "
                    + "fecha_inicial" + " TEXT, "
                    + "fecha_final" + " TEXT, "
                    + "id_ciudad" + " INTEGER)");

            // comercio promocion parkings
            db.execSQL("CREATE TABLE " + "comercio_promocion_parking" + " ("
                    + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "id_comercio_promocion" + " INTEGER, "
                    + "id_parking" + " INTEGER, "
                    + "id_ciudad" + " INTEGER)");

            // zona azul estacionamiento
            db.execSQL("CREATE TABLE " + "zona_azul_estacionamiento" + " ("
                    + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "id_vehiculo" + " INTEGER, "
                    + "matricula" + " TEXT, "
                    + "fecha_hora_entrada" + " TEXT, "
                    + "fecha_hora_limite" + " TEXT, "
                    + "id_calle" + " INTEGER, "
                    + "calle_descripcion" + " TEXT, "
                    + "id_ciudad" + " INTEGER, "
                    + "ciudad_nombre" + " TEXT)");

            // qr stay parking
            db.execSQL("CREATE TABLE " + "qr_stay_parking" + " ("
                    + "id_stay" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "city" + " TEXT, "
                    + "parking_latitude" + " DOUBLE, "
                    + "parking_longitude" + " DOUBLE, "
                    + "date_hour_entry" + " TEXT, "
                    + "date_hour_max" + " TEXT, "
                    + "date_hour_exit" + " TEXT, "
                    + "id_vehicle" + " INTEGER, "
                    + "registration_car" + " TEXT, "
                    + "vehicle_brand" + " TEXT, "
                    + "vehicle_model" + " TEXT, "
                    + "total_time" + " TEXT, "
                    + "total_euros" + " TEXT, "
                    + "qr_code" + " TEXT)");

            // Order matters because each ALTER targets tables created above. upgrade_2 to
            // upgrade_6 have no try/catch, so a failure in any of them aborts the whole creation;
            // upgrade_7 onward log the error and continue.
            upgrade_2(db);
            upgrade_3(db);
            upgrade_4(db);
            upgrade_5(db);
            upgrade_6(db);
            upgrade_7(db);
            upgrade_8(db);
            upgrade_9(db);
            upgrade_10(db);
            upgrade_11(db);

        }

        /**
         * The checks are independent ifs, not else-if, so every step above the stored version
         * runs, lowest first. Example: oldVersion 8 runs upgrade_8, upgrade_9, upgrade_10 and
         * upgrade_11; oldVersion 1 runs all ten.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Log.d("DATABASE UPGRADE","OldVersion:" + String.valueOf(oldVersion));
            Log.d("DATABASE UPGRADE","NewVersion:" + String.valueOf(newVersion));

            if (oldVersion < 2) {
                upgrade_2(db);
            }

            if (oldVersion < 3) {
                upgrade_3(db);
            }

            if (oldVersion < 4) {
                upgrade_4(db);
            }

            if (oldVersion < 5) {
                upgrade_5(db);
            }

            if (oldVersion < 6) {
                upgrade_6(db);
            }

            if (oldVersion < 7) {
                upgrade_7(db);
            }

            if (oldVersion < 8) {
                upgrade_8(db);
            }

            if (oldVersion < 9) {
                upgrade_9(db);
            }

            if (oldVersion < 10) {
                upgrade_10(db);
            }

            // The bound is 13, not 11, so databases stored at versions 10, 11 or 12 all get
            // upgrade_11. At oldVersion 13, 14 or 15 no step runs, and only the stored version
            // moves to 16.
            if (oldVersion < 13) {
                upgrade_11(db);
            }

        }

        /**
         * Adds coordinate columns to zona_azul_estacionamiento; SQLite ALTER TABLE ADD appends a
         * nullable column, so existing rows read NULL there.
         */
        private void upgrade_2(SQLiteDatabase db) {

            // zona azul estacionamiento
            db.execSQL("ALTER TABLE " + "zona_azul_estacionamiento" + " ADD "
                    + "latitud" + " DOUBLE");

            db.execSQL("ALTER TABLE " + "zona_azul_estacionamiento" + " ADD "
                    + "longitud" + " DOUBLE");
        }

        private void upgrade_3(SQLiteDatabase db) {

            // vehiculos
            db.execSQL("ALTER TABLE " + "vehiculos" + " ADD "
                    + "electrico" + " TEXT");

            // zona azul estacionamiento
            db.execSQL("ALTER TABLE " + "zona_azul_estacionamiento" + " ADD "
                    + "electrico" + " TEXT");

            // zona azul estacionamiento
            db.execSQL("ALTER TABLE " + "zona_azul_estacionamiento" + " ADD "
                    + "id_estacion" + " INTEGER");
        }

        private void upgrade_4(SQLiteDatabase db) {

            // vehiculos
            db.execSQL("ALTER TABLE " + "vehiculos" + " ADD "
                    + "parking" + " TEXT");
        }

        /**
         * Adds five vehiculos columns without try blocks. If any of them already exists, SQLite
         * rejects the duplicate name, the exception leaves onUpgrade, the transaction rolls back
         * and openDB throws.
         */
        private void upgrade_5(SQLiteDatabase db) {

            // vehiculos
            db.execSQL("ALTER TABLE " + "vehiculos" + " ADD "
                    + "id_brand" + " INTEGER");

            // vehiculos
            db.execSQL("ALTER TABLE " + "vehiculos" + " ADD "
                    + "id_model" + " INTEGER");

            // vehiculos
            db.execSQL("ALTER TABLE " + "vehiculos" + " ADD "
                    + "brand" + " TEXT");

            // vehiculos
            db.execSQL("ALTER TABLE " + "vehiculos" + " ADD "
                    + "model" + " TEXT");

            // vehiculos
            db.execSQL("ALTER TABLE " + "vehiculos" + " ADD "
                    + "color" + " TEXT");
        }

        private void upgrade_6(SQLiteDatabase db) {

            // vehiculos
            db.execSQL("ALTER TABLE " + "vehiculos" + " ADD "
                    + "eco_label" + " TEXT");

        }

        /**
         * From here each ALTER is caught and logged. A column that already exists only produces a
         * warning, and the rest of the migration still runs.
         */
        private void upgrade_7(SQLiteDatabase db) {
            try {
                // vehiculos
                db.execSQL("ALTER TABLE " + "vehiculos" + " ADD "
                        + "resident" + " TEXT");
            } catch (SQLiteException e) {
                Log.w("SQL ERROR", "Altering " + "vehiculos" + ": " + e.getMessage());
            }

        }

        /**
         * Each column has its own try block, so a failure on one still lets the next columns be
         * added.
         */
        private void upgrade_8(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE " + "zona_azul_estacionamiento" + " ADD "
                        + "desc_vehiculo" + " TEXT ");
            } catch (SQLiteException e) {
                Log.w("SQL ERROR", "Altering " + "zona_azul_estacionamiento" + ": " + e.getMessage());
            }

            try {
                db.execSQL("ALTER TABLE " + "zona_azul_estacionamiento" + " ADD "
                        + "brand_vehiculo" + " TEXT");
            } catch (SQLiteException e) {
                Log.w("SQL ERROR", "Altering " + "zona_azul_estacionamiento" + ": " + e.getMessage());
            }

            try {
                db.execSQL("ALTER TABLE " + "zona_azul_estacionamiento" + " ADD "
                        + "model_vehiculo" + " TEXT");
            } catch (SQLiteException e) {
                Log.w("SQL ERROR", "Altering " + "zona_azul_estacionamiento" + ": " + e.getMessage());
            }
        }

        private void upgrade_9(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE " + "zona_azul_estacionamiento" + " ADD "
                        + "zona_color" + " TEXT ");
            } catch (SQLiteException e) {
                Log.w("SQL ERROR", "Altering " + "zona_azul_estacionamiento" + ": " + e.getMessage());
            }

            try {
                db.execSQL("ALTER TABLE " + "zona_azul_estacionamiento" + " ADD "
                        + "info" + " TEXT");
            } catch (SQLiteException e) {
                Log.w("SQL ERROR", "Altering " + "zona_azul_estacionamiento" + ": " + e.getMessage());
            }
        }

        /**
         * Adds qr_code to vehiculos; this is separate from the qr_code column that qr_stay_parking
         * gets at creation.
         */
        private void upgrade_10(SQLiteDatabase db) {
            try {
                // vehiculos
                db.execSQL("ALTER TABLE " + "vehiculos" + " ADD "
                        + "qr_code" + " TEXT");
            } catch (SQLiteException e) {
                Log.w("SQL ERROR", "Altering " + "vehiculos" + ": " + e.getMessage());
            }



        }

        /**
         * Adds eight TEXT columns to qr_stay_parking, each in its own try block. onCreate also
         * calls it after creating that table, so a fresh install ends with these eight columns as
         * well as an upgraded one.
         */
        private void upgrade_11(SQLiteDatabase db) {
            try {
                // qr stay parking
                db.execSQL("ALTER TABLE " + "qr_stay_parking" + " ADD "
                        + "discount_amount" + " TEXT");
            } catch (SQLiteException e) {
                Log.w("SQL ERROR", "Altering " + "qr_stay_parking" + ": " + e.getMessage());
            }

            try {
                // qr stay parking
                db.execSQL("ALTER TABLE " + "qr_stay_parking" + " ADD "
                        + "amount_without_discount" + " TEXT");
            } catch (SQLiteException e) {
                Log.w("SQL ERROR", "Altering " + "qr_stay_parking" + ": " + e.getMessage());
            }

            try {
                // qr stay parking
                db.execSQL("ALTER TABLE " + "qr_stay_parking" + " ADD "
                        + "amount_with_discount" + " TEXT");
            } catch (SQLiteException e) {
                Log.w("SQL ERROR", "Altering " + "qr_stay_parking" + ": " + e.getMessage());
            }

            try {
                // qr stay parking
                db.execSQL("ALTER TABLE " + "qr_stay_parking" + " ADD "
                        + "entry_date" + " TEXT");
            } catch (SQLiteException e) {
                Log.w("SQL ERROR", "Altering " + "qr_stay_parking" + ": " + e.getMessage());
            }

            try {
                // qr stay parking
                db.execSQL("ALTER TABLE " + "qr_stay_parking" + " ADD "
                        + "entry_time" + " TEXT");
            } catch (SQLiteException e) {
                Log.w("SQL ERROR", "Altering " + "qr_stay_parking" + ": " + e.getMessage());
            }

            try {
                // qr stay parking
                db.execSQL("ALTER TABLE " + "qr_stay_parking" + " ADD "
                        + "exit_date" + " TEXT");
            } catch (SQLiteException e) {
                Log.w("SQL ERROR", "Altering " + "qr_stay_parking" + ": " + e.getMessage());
            }

            try {
                // qr stay parking
                db.execSQL("ALTER TABLE " + "qr_stay_parking" + " ADD "
                        + "exit_time" + " TEXT");
            } catch (SQLiteException e) {
                Log.w("SQL ERROR", "Altering " + "qr_stay_parking" + ": " + e.getMessage());
            }

            try {
                // qr stay parking
                db.execSQL("ALTER TABLE " + "qr_stay_parking" + " ADD "
                        + "parking_name" + " TEXT");
            } catch (SQLiteException e) {
                Log.w("SQL ERROR", "Altering " + "qr_stay_parking" + ": " + e.getMessage());
            }


        }

    }
}
