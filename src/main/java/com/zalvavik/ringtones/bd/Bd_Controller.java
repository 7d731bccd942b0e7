/*
 * Reads and writes the favoritos table through the HELPBD helper, mapping Ringtone fields to the
 * id, nombre, size, url and type columns.
 */
package com.zalvavik.ringtones.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvavik.ringtones.items.Ringtone;

import java.util.ArrayList;

public class Bd_Controller {
    private HELPBD ayudanteBaseDeDatos;
    private  String NOMBRE_TABLA= "favoritos";
    public Bd_Controller(Context context ){
        ayudanteBaseDeDatos = new HELPBD(context );
    }

    public int eliminarFavorito(Ringtone ring ){


        SQLiteDatabase db = ayudanteBaseDeDatos.getWritableDatabase();

        String where = "id = ?";
        // Deletes every row whose id matches; the result is the number of rows removed, 0 when
        // none match.
        String[] whereArgs = { String.valueOf(ring.id) };


        return db.delete(NOMBRE_TABLA, where, whereArgs);
    }

    public long crearFavorito(Ringtone ring) {


        SQLiteDatabase db = ayudanteBaseDeDatos.getWritableDatabase();
        ContentValues valoresParaInsertar = new ContentValues();

        valoresParaInsertar.put("id", ring.id);
        valoresParaInsertar.put("nombre", ring.name);
        valoresParaInsertar.put("size", ring.size);
        valoresParaInsertar.put("url", ring.url);
        valoresParaInsertar.put("type", ring.type);

        // Returns the new row id, or -1 if the insert fails, for example when a row with the same
        // nombre, the primary key, already exists.
        return db.insert(NOMBRE_TABLA, null, valoresParaInsertar);
    }

    public ArrayList<Ringtone> obtenerFavoritos() {
        ArrayList<Ringtone> ringsFAV = new ArrayList<Ringtone>();

        SQLiteDatabase db = ayudanteBaseDeDatos .getReadableDatabase();

        String[] columnasAConsultar = {"id", "nombre","size", "url", "type" };

        Cursor cursor = db.query(
                NOMBRE_TABLA, columnasAConsultar, null, null, null, null, null);
        if (cursor == null) {

            return ringsFAV;
        }

        // An empty table yields an empty list, with the cursor closed first.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return ringsFAV;
        }

        do {

            // Columns are read by index in the order of columnasAConsultar, which matches the
            // Ringtone constructor's parameter order.
            Ringtone ring = new Ringtone(cursor.getString(0),cursor.getString(1),
                    cursor.getString(2),cursor.getString(3),cursor.getString(4) );

            ringsFAV.add(ring);
        } while (cursor.moveToNext());
        cursor.close();

        return ringsFAV;
    }
}
