/*
 * Stores promotions on the device, each as a JPEG file in the promotions folder plus a database
 * row that points to that file by name. guardarPromociones walks the list, calls eliminarPromocion
 * to clear any earlier copy, writes the image bytes, then inserts a row that holds the file name
 * instead of the bytes. Both methods open their own DAO and close it themselves. Both report
 * failure only through their boolean result, never by throwing.
 */
package com.ixbenor.objects.ComercioPromocion;

import android.content.Context;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.dao.DAO;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ComercioPromocion {

    /**
     * Saves every promotion as an image file plus a database row. A promotion that already exists
     * is deleted first, file and row, and then written again. Returns false when any delete or
     * write fails or when the loop is broken outside the inner try. Because blnGuardado stays false
     * after a failure, every later item is skipped as well.
     */
    public static boolean guardarPromociones( Context context, ArrayList<ItemComercioPromocion> itemComercioPromocion ) {
        boolean blnGuardado = true;
        AppAmersam appAmersam = ((AppAmersam) context.getApplicationContext());
        int i;

        try{
            for (i = 0; i < itemComercioPromocion.size(); i++) {
                // A fresh DAO is opened for each item and closed at the end of the same iteration,
                // so no connection is held across items.
                DAO webServiceDAO = new DAO( context );
                webServiceDAO.openDB();

                try{
                    if(webServiceDAO.ComercioPromociones().existe( itemComercioPromocion.get(i).getId() )){
                        // The delete result overwrites blnGuardado, so an existing item whose
                        // delete succeeds sets it back to true even after an earlier item failed.
                        blnGuardado = eliminarPromocion( context, itemComercioPromocion.get(i).getId() );
                    }
                    if (blnGuardado) {
                        // The file name comes from the promotion id alone, for example id 42 gives
                        // "42.jpg", so rewriting a promotion reuses the same path.
                        String nombreFichero = itemComercioPromocion.get(i).getId() + ".jpg";

                        // The folder is created before each write, so the first save works even
                        // when the folder does not exist yet.
                        appAmersam.createFolder(appAmersam.getComercioPromocionesFolder());
                        // The folder path and file name are joined with no separator, so the
                        // folder string must already end with one.
                        File file = new File(appAmersam.getComercioPromocionesFolder() + nombreFichero);
                        file.createNewFile();
                        FileOutputStream fOut = new FileOutputStream(file);
                        fOut.write(itemComercioPromocion.get(i).getImagen());
                        fOut.close();

                        // The saved row gets null image bytes and the file name instead, so the
                        // picture lives only in the file and is loaded through nombreFichero.
                        webServiceDAO.ComercioPromociones().setComercioPromocion( new ItemComercioPromocion( itemComercioPromocion.get(i).getId(),
                                null,
                                nombreFichero,
                                itemComercioPromocion.get(i).getFechaInicial(),
                                itemComercioPromocion.get(i).getFechaFinal(),
                                itemComercioPromocion.get(i).getCiudad(),
                                itemComercioPromocion.get(i).getParkings() ));
                    }
                }catch( Exception e ){
                    e.printStackTrace();
                    blnGuardado = false;
                }
                webServiceDAO.closeDB();
            }
        }catch( Exception e ){
            e.printStackTrace();
            blnGuardado = false;
        }finally {
            // Returning from finally means no exception leaves the method; a null list, for
            // instance, fails at size(), is caught above and comes back as false.
            return blnGuardado;
        }
    }

    /**
     * Looks up the row first to learn its file name, then deletes the file and the row; an id with
     * no row does nothing and still returns true.
     */
    public static boolean eliminarPromocion( Context context, int idPromocion ) {
        AppAmersam appAmersam = ((AppAmersam) context.getApplicationContext());
        DAO webServiceDAO = new DAO( context );
        boolean blnEliminado = true;

        try{
            webServiceDAO.openDB();
            ItemComercioPromocion itemPromocion = webServiceDAO.ComercioPromociones().getComercioPromocion( idPromocion );
            if(itemPromocion != null){
                // The boolean from File.delete is not checked, so a missing or undeletable file
                // does not make the method return false.
                new File(appAmersam.getComercioPromocionesFolder() + itemPromocion.getNombreFichero()).delete();
                webServiceDAO.ComercioPromociones().deleteComercioPromocion( itemPromocion.getId() );
            }
        }catch( Exception e ){
            blnEliminado = false;
            e.printStackTrace();
        }finally{
            // The DAO is closed on every path, including after a failed lookup, before the result
            // is returned.
            webServiceDAO.closeDB();
            return blnEliminado;
        }
    }
}
