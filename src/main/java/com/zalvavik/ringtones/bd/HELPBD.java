/*
 * Opens the local SQLite database named bd at schema version 1 and creates the favoritos table the
 * first time the database is built.
 */
package com.zalvavik.ringtones.bd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HELPBD extends SQLiteOpenHelper {
    private static final String NOMBRE_BASE_DE_DATOS = "bd";
    private static final String NOMBRE_TABLA = "favoritos";

    private static final int VERSION_BASE_DE_DATOS = 1;

    public HELPBD(Context contexto) {
        super(contexto, NOMBRE_BASE_DE_DATOS, null, VERSION_BASE_DE_DATOS);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // nombre is the primary key, so two favorites cannot share a name, while id has no
        // uniqueness rule; IF NOT EXISTS skips creation when the table is already there.
        String query=  "CREATE TABLE IF NOT EXISTS %s(id text , nombre text primary key, size text, url text, type text)";
        query = String.format(query, NOMBRE_TABLA);
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Este método sirve para actualizar en caso de que hagamos cambios y la versión cambie
    }
}
