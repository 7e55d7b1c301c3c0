/*
 * Opens the app's SQLite database under a file name read from config.txt on external storage, and
 * builds, clears and seeds its schema on request. The constructor reads and sanitises that name
 * before passing it to SQLiteOpenHelper, then stores the resolved name and the Context in static
 * fields that the instance methods read. onCreate and onUpgrade change no tables; in this class
 * tables and views are built only by create_all, which recreate_all also calls, and both take
 * their SQL from string resources through the stored Context. The remaining methods delete
 * incomplete rows, remove single records by id, insert default configuration and status rows, and
 * reset ses_zo to one placeholder row.
 */
package pl.quanelio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * All instances share the static name and Context below, so the most recently constructed instance
 * decides which Context every schema method uses to load its SQL.
 */
public class sec_SQLiteOpenHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper as the schema version; because onUpgrade is empty, raising it
     * runs the upgrade callback without altering any table or view.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Set from getDatabaseName() in the constructor, after sanitising, so get_db_name reports the
     * file name actually opened, such as smarterp1.db, rather than the raw text of config.txt.
     */
    private static String DATABASE_NAME;
    /**
     * Read by the drop and create methods to load SQL from string resources; each new instance
     * replaces it.
     */
    private static Context ctx;

    // database file name is read from config.txt on external storage; the file is created with a default name if missing
    private static String readFromFile(Context cont) {
        // Stays empty when reading fails for any reason other than a missing file, or when the
        // default file cannot be written; databaseFileName then turns the empty result into the
        // default name.
        String ret = "";
        try {
            // The path is the external storage root plus /config.txt; a missing file raises
            // FileNotFoundException and control moves to the branch that creates the file.
            FileInputStream inputStream = new FileInputStream(new File(Environment.getExternalStorageDirectory() + "/config.txt"));
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();
                // Lines are joined with no separator, so a file holding shop.db followed by a
                // newline yields shop.db, while two lines my and db.db become mydb.db.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            // For a missing file, the default name is written first and then read back through the
            // same loop, so the returned value is whatever the new file holds.
            Log.e("login activity", "File not found: " + e.toString());
            try {
                // FileWriter creates config.txt here, and would truncate it if it existed, so the
                // file ends up holding only the default name.
                FileWriter fw = new FileWriter(Environment.getExternalStorageDirectory() + "/config.txt");
                // This default matches the fallback in databaseFileName, so a fresh install and a
                // rejected name both open the same database file.
                fw.write("smarterp1.db");
                fw.close();
                FileInputStream inputStream = new FileInputStream(new File(Environment.getExternalStorageDirectory() + "/config.txt"));
                if ( inputStream != null ) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString;
                    StringBuilder stringBuilder = new StringBuilder();
                    while ( (receiveString = bufferedReader.readLine()) != null ) {
                        stringBuilder.append(receiveString);
                    }
                    inputStream.close();
                    ret = stringBuilder.toString();
                }
            } catch (IOException ee) {
                // A failure either to create or to re-read the file is logged, and ret stays
                // empty.
                Log.wtf("Exception", "File write failed: " + ee.toString());
            }
        } catch (IOException e) {
            // Other read errors are only logged, and the caller receives the empty string.
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        return ret;
    }

    // only the last name element is used, so the database stays in the application's own database folder
    private static String databaseFileName(String name) {
        // getName keeps the text after the last separator, so /sdcard/x/shop.db gives shop.db and
        // ../other.db gives other.db; a bare / gives an empty name and falls through to the
        // default below.
        String fileName = new File(name).getName();
        // An empty name, or one that would refer to a folder rather than a file, gets the default
        // name instead.
        if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            return "smarterp1.db";
        }
        return fileName;
    }

    public sec_SQLiteOpenHelper(Context context) {
        // The file name is an argument to the superclass constructor, so readFromFile and
        // databaseFileName must both finish first; SQLiteOpenHelper opens the file lazily, on the
        // first getReadableDatabase or getWritableDatabase call.
        super(context, databaseFileName(readFromFile(context)), null, DATABASE_VERSION);
        // getDatabaseName returns the sanitised name given to super, so the static value matches
        // the file that will be opened.
        DATABASE_NAME = getDatabaseName();
        ctx = context;
    }

    public String get_db_name() { return DATABASE_NAME; }
    /**
     * Views are dropped before tables and created after them, so recreate_all runs in the order
     * views, tables, tables, views.
     */
    public void drop_all(SQLiteDatabase db) { drop_views(db); drop_tables(db); }
    public void create_all(SQLiteDatabase db) { create_tables(db); create_views(db); }
    /**
     * Only drops and rebuilds the schema on the given handle; insert_def is not called here, so
     * default configuration and status rows have to be inserted separately afterwards.
     */
    public void recreate_all(SQLiteDatabase db) { drop_all(db); create_all(db); }

    /**
     * Runs each resource statement in turn with no transaction of its own; if one throws, the
     * later ones are skipped, and the earlier ones stay applied unless the caller holds a
     * transaction around the call.
     */
    public void drop_tables(SQLiteDatabase db) {
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_sec_conf));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_sec_st));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_doctype));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_ad));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_kh));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_grc));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_fplat));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_katalog));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_pn));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_rl));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_sm));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_sm_mag));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_tw));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_jm));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_tw_jm));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_vat));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_dk));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_dp));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_zo));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_zp));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_ck));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_cn));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_mg));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_mz));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_dw));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_pw));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_lk));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_zd));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_rz));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_op));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_lc));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_wl));
        db.execSQL(ctx.getResources().getString(R.string.DROP_TABLE_ses_tw_op));
    }
    /**
     * The SQL text comes from the string resource of the same name, so changing a table's columns
     * means editing that resource; adding or removing a table also needs a matching line in
     * drop_tables so recreate_all covers it.
     */
    public void create_tables(SQLiteDatabase db) {
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_sec_conf));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_sec_st));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_doctype));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_ad));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_kh));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_grc));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_fplat));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_katalog));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_pn));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_rl));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_sm));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_sm_mag));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_tw));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_jm));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_tw_jm));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_vat));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_zo));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_zp));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_dk));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_dp));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_ck));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_cn));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_mg));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_mz));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_dw));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_pw));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_lk));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_zd));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_rz));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_op));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_lc));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_wl));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_TABLE_ses_tw_op));

    }
    /**
     * Lists the same views as create_views in the same order; a new view needs an entry in both
     * methods.
     */
    public void drop_views(SQLiteDatabase db) {
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_lista_zamowien));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_lista_dokmagazynu));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_lista_doksp));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_lista_platnosci));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_lista_naleznosci));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_lista_towarow));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_sm_list_sum));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_tw_list_sum5));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_tw_list_sum6));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_tw_list_sum7));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_tw_list_sum8));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_zo_list_ext2));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_dk_list_ext2));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_kh_details4));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_kh_list));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_pn_list));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_pn_list2));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_pn_list3));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_sm_list));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_sm_list2));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_sm_list3));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_sm_list4));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_tw_list2));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_tw_list2a));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_tw_list2b));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_tw_list3));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_tw_list4));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_zo_list4));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_dk_list4));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_zo_list5));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_zo_details));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_zp_list));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_zp_list2));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_zp_list3));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_zp_list4));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_dp_list4));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_barcode_wz));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_barcode_in));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_barcode_out));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_tw_details));
        db.execSQL(ctx.getResources().getString(R.string.DROP_VIEW_tasks));

    }
    /**
     * Called by create_all only after create_tables, so each view statement runs once every table
     * statement has already run.
     */
    public void create_views(SQLiteDatabase db) {
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_lista_zamowien));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_lista_dokmagazynu));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_lista_doksp));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_lista_platnosci));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_lista_naleznosci));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_lista_towarow));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_sm_list_sum));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_tw_list_sum5));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_tw_list_sum6));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_tw_list_sum7));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_tw_list_sum8));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_zo_list_ext2));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_dk_list_ext2));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_kh_details4));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_kh_list));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_pn_list));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_pn_list2));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_pn_list3));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_sm_list));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_sm_list2));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_sm_list3));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_sm_list4));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_tw_list2));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_tw_list2a));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_tw_list2b));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_tw_list3));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_tw_list4));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_zo_list4));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_dk_list4));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_zo_list5));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_zo_details));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_zp_list));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_zp_list2));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_zp_list3));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_zp_list4));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_dp_list4));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_barcode_wz));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_barcode_in));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_barcode_out));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_tw_details));
        db.execSQL(ctx.getResources().getString(R.string.CREATE_VIEW_tasks));
    }

    public void drop_temp_kh(SQLiteDatabase db) {
        //usun kontrahentow bez kodu wraz z ich adresami
        db.execSQL("DELETE FROM ses_ad WHERE idkh IN (SELECT idkh FROM ses_kh WHERE kod IS null);");
        // Runs after the address delete, whose subquery reads kod from ses_kh; reversing the two
        // would remove the kontrahent rows before their addresses could be matched.
        db.execSQL("DELETE FROM ses_kh WHERE kod IS null;");
    }
    public void drop_temp_zo(SQLiteDatabase db) {
        //usun zamowienia bez kontrahenta wraz z ich pozycjami
        db.execSQL("DELETE FROM ses_zp WHERE _ID in ( SELECT zp._ID AS _ID FROM ses_zp AS zp LEFT JOIN ses_zo AS zo ON zp.idzo = zo.idzo WHERE zo.khid IS null )");
        // Because of the LEFT JOIN, the position delete above also removes ses_zp rows whose idzo
        // matches no ses_zo row at all, since the joined khid is then null; it has to run before
        // this line, which removes the orders that subquery relies on.
        db.execSQL("DELETE FROM ses_zo WHERE khid IS null;");
    }
    /**
     * Deletes ses_pn rows with typ 0 and _STATUS of 20 or below, so a row with status 20 is
     * removed and one with 40 stays; rows with any other typ are kept whatever their status.
     */
    public void drop_temp_pn(SQLiteDatabase db) {
        //usun pn temporary values
        db.execSQL("DELETE FROM ses_pn WHERE _STATUS <= 20 and typ = 0");
    }
    /**
     * idkh is bound as an argument, not spliced into the SQL text; a null id matches no rows,
     * because a comparison with NULL is never true in SQL, so nothing is deleted.
     */
    public void drop_kh(SQLiteDatabase db, String idkh) {
        db.execSQL("DELETE FROM ses_ad WHERE idkh = ?;", new Object[]{idkh});
        db.execSQL("DELETE FROM ses_kh WHERE idkh = ?;", new Object[]{idkh});
    }
    /**
     * Removes the order header and then its positions; both deletes key on the same idzo, so
     * swapping them would not change the result.
     */
    public void drop_zo(SQLiteDatabase db, String idzo) {
        db.execSQL("DELETE FROM ses_zo WHERE idzo = ?;", new Object[]{idzo});
        db.execSQL("DELETE FROM ses_zp WHERE idzo = ?;", new Object[]{idzo});
    }
    /**
     * OR IGNORE skips any row that breaks a constraint on sec_conf, so where that table enforces
     * unique keys, a repeated call keeps the values already stored instead of resetting them to
     * these literals.
     */
    public void insert_def(SQLiteDatabase db) {
        //dla ustawien serwera
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('username', '')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('password', '')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('password_stored', '')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('hostname', '203.0.113.10')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('port', '11000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('baza', 'demo')");

        // Each lits- key joins the prefix to a table name, and all of them start with the same
        // value; this group also covers ses_doctype and the keys ending in id, which the lets-
        // group does not.
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-sec_conf', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-sec_st', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_doctype', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_ad', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_ck', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_cn', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_fplat', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_grc', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_jm', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_katalog', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_kh', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_pn', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_rl', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_sm', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_sm_mag', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_tw', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_tw_jm', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_vat', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_zo', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_zp', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_dk', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_dp', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_zoid', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_dkid', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_khid', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_adid', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_pnid', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lits-ses_rlid', '19530101000000')");

        // The lets- group has 21 keys against 28 in the lits- group; a table meant to appear in
        // both groups needs its own line in each.
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-sec_conf', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-sec_st', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-ses_ad', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-ses_ck', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-ses_cn', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-ses_fplat', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-ses_grc', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-ses_jm', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-ses_katalog', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-ses_kh', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-ses_pn', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-ses_rl', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-ses_sm', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-ses_sm_mag', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-ses_tw', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-ses_tw_jm', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-ses_vat', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-ses_zo', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-ses_zp', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-ses_dk', '19530101000000')");
        db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) VALUES ('lets-ses_dp', '19530101000000')");

        //dla sec_st (tabela statusow)
        db.execSQL("INSERT OR IGNORE INTO sec_st (wartosc, kod, opis) VALUES (20, 'robocze', 'wersja robocza, zam\u00f3wienie nie wystawione')");
        // Status values rise in steps of 20 from 20 to 160; drop_temp_pn compares _STATUS with 20,
        // the value given to robocze in the row above.
        db.execSQL("INSERT OR IGNORE INTO sec_st (wartosc, kod, opis) VALUES (40, 'wystawione', 'zam\u00f3wienie gotowe do wys\u0142ania')");
        db.execSQL("INSERT OR IGNORE INTO sec_st (wartosc, kod, opis) VALUES (60, 'odebrane', 'odebrane przez serwer')");
        db.execSQL("INSERT OR IGNORE INTO sec_st (wartosc, kod, opis) VALUES (80, 'przyj\u0119te', 'zapisany w buforze Handlu')");
        db.execSQL("INSERT OR IGNORE INTO sec_st (wartosc, kod, opis) VALUES (100, 'realizowane', 'wystawiono WZ do cz\u0119\u015bci towaru')");
        db.execSQL("INSERT OR IGNORE INTO sec_st (wartosc, kod, opis) VALUES (120, 'zako\u0144czone', 'zam\u00f3wienie zosta\u0142o zako\u0144czone')");
        db.execSQL("INSERT OR IGNORE INTO sec_st (wartosc, kod, opis) VALUES (140, 'anulowane', 'anulowane')");
        db.execSQL("INSERT OR IGNORE INTO sec_st (wartosc, kod, opis) VALUES (160, 'usuni\u0119te', 'usuni\u0119te')");

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // setLocale sets the locale SQLite uses for LOCALIZED collation on this database; no
        // tables are created at this point, so the schema has to come from create_all.
        db.setLocale(Locale.getDefault());
    }
    /**
     * Left empty, so a change in DATABASE_VERSION leaves the existing tables and views as they
     * are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    //****** ZO
    public void insert_zo(SQLiteDatabase db) {
        /* usun wszystkie zamowienia
        * utworz pusty rekord zamowienia (idzo = -1)
        * */

        db.execSQL("DELETE FROM ses_zo;");
        // Every ses_zo row was deleted just before, so the explicit _ID of -1 cannot clash with an
        // existing row; ses_zp is not touched, so positions keep their idzo values.
        db.execSQL("INSERT INTO ses_zo (_ID, idzo) VALUES (-1, -1);");
    }

}
