/*
 * Static helpers over the local SQLite store through sec_SQLite. Each public method opens its own
 * sec_SQLite connection and closes it at the end. The insert_temp methods add a header row to
 * ses_zo, ses_dk, ses_mg, ses_kh or ses_pn and give it a negative id derived from its _ID.
 * insert_pn_from_dk builds a ses_pn payment from a ses_dk document, and sec_last_sync formats the
 * newest stored sync timestamp. sec_updZoData and sec_updDkData move an order's or document's
 * lines to a new price list, discount and price type through reprice and price, then recompute
 * each line's net and VAT values.
 */
package pl.quanelio;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class sec_flying_methods {

    /**
     * Quotes a value as an SQL string literal, doubling any single quotes; String.valueOf turns
     * null into the text null, so a null is written as the literal 'null', not SQL NULL.
     */
    private static String sqlText(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Writes the value bare when, once trimmed, it is an optionally negative integer or decimal
     * such as -12 or 3.50; otherwise it is quoted as text, so 1e3 or 12,5 stay text. A null
     * becomes SQL NULL.
     */
    private static String sqlNumber(String value) {
        if (value == null) {
            return "null";
        }
        String v = value.trim();
        return v.matches("-?\\d+(\\.\\d+)?") ? v : sqlText(value);
    }

    /**
     * Returns the newest stored sync timestamp, formatted for display, or an empty string when
     * there is none. In LIKE the underscore matches any one character, so 'l_ts-se%' covers both
     * the lits-sec_ and lits-ses_ keys that sec_sync writes. The fourteen-digit yyyyMMddHHmmss
     * values compare as text in time order, so max gives the latest.
     */
    public static String sec_last_sync(Context context) {
        String rs = "";
        sec_SQLite sec_db = new sec_SQLite(context, false);
        Cursor mCursor = sec_db.select_one_field("sec_conf",
                "max(wartosc)",
                "klucz LIKE 'l_ts-se%'");
        String ts = mCursor.isNull(0) ? null : mCursor.getString(0);
        mCursor.close();
        sec_db.close();
        if (ts != null) {
            // Slices the first twelve digits into yyyy-MM-dd, HH:mm and drops the seconds; a value
            // shorter than twelve characters would throw here.
            rs = ts.substring(0, 4) + "-" + ts.substring(4, 6) + "-" + ts.substring(6, 8) + ", " + ts.substring(8, 10) + ":" + ts.substring(10, 12);
        }
        return rs;
    }

    /**
     * Creates a new local order and returns its idzo, which is the negated _ID of the inserted
     * row. A row with _ID 7 gets idzo -7 and kod [ZO][7], and the later updates find it by _ID =
     * -idzoL. A nonzero idkhL also copies that buyer's settings into the order.
     */
    public static long insert_temp_zo(Context context, long idkhL) {

        sec_SQLite sec_db = new sec_SQLite(context, true);

        sec_db.drop_temp_kh();

        // The row's real idzo depends on its _ID, which is only known after the insert, so it
        // starts at 0.
        sec_db.execSQL("INSERT INTO ses_zo (_STATUS, idzo) VALUES (null, 0);");

        // Reads MAX(_ID) straight after the insert and takes the largest _ID as that of the new
        // row.
        Cursor mCursor = sec_db.select_one_field("ses_zo",
                "MAX(_ID)",
                null);

        long idzoL = 0;
        if (mCursor != null) {
            idzoL = mCursor.getLong(0);
            idzoL = idzoL * (-1);
            mCursor.close();

        }

        //ustaw parametry nowego ZO
        if (idkhL != 0) {
            // Each subquery gives NULL when the buyer has no matching row, so payment form,
            // discount, price group and price type can stay NULL. The discount is the ses_cn entry
            // with typ 15 whose idpd is the buyer.
            String query = "UPDATE ses_zo SET";
            query += " khid = " + Long.toString(idkhL) + ", ";
            query += " formaplatn = (" + "SELECT formaplatn FROM ses_kh " + "WHERE idkh = " + Long.toString(idkhL) + "), ";
            query += " rabat = (" + "SELECT cena FROM ses_cn WHERE typ = 15 AND idpd = " + Long.toString(idkhL) + "), ";
            query += " grupacen = (" + "SELECT grupacen FROM ses_kh " + "WHERE idkh = " + Long.toString(idkhL) + "), ";
            query += " typceny = (" + "SELECT typceny FROM ses_kh " + "WHERE idkh = " + Long.toString(idkhL) + ")";
            query += " WHERE _ID = " + Long.toString(idzoL * (-1));
            sec_db.execSQL(query);
            // The buyer's address is his first one, as picking the buyer in the order's header sets it.
            sec_db.execSQL("UPDATE ses_zo SET khadid = (SELECT idad FROM ses_ad WHERE idkh = ?) WHERE _ID = ?", new Object[] {idkhL, -idzoL});
        }

        // idzo is written here and again, together with kod, by update_obj below; both calls match
        // the row by its _ID.
        sec_db.update_one_field("ses_zo", "idzo", Long.toString(idzoL), "_ID = " + Long.toString(idzoL*(-1)));
        String[] h = {"idzo", "kod"};
        String[] v = {Long.toString(idzoL), "[ZO][" + Long.toString(idzoL * (-1)) + "]"};
        sec_db.update_obj("ses_zo", h, v, "_ID = " + Long.toString(idzoL * (-1)));

        sec_db.close();

        return idzoL;
    }

    /**
     * Works as insert_temp_zo does, but for a ses_dk document and without the address step; _ID 7
     * gives idzo -7 and kod [FV][7].
     */
    public static long insert_temp_dk(Context context, long idkhL) {

        sec_SQLite sec_db = new sec_SQLite(context, true);

        sec_db.drop_temp_kh();

        sec_db.execSQL("INSERT INTO ses_dk (_STATUS, idzo) VALUES (null, 0);");

        Cursor mCursor = sec_db.select_one_field("ses_dk",
                "MAX(_ID)",
                null);

        long idzoL = 0;
        if (mCursor != null) {


            idzoL = mCursor.getLong(0);
            idzoL = idzoL * (-1);

        }

        //ustaw parametry nowego dokumentu
        if (idkhL != 0) {
            String query = "UPDATE ses_dk SET";
            query += " khid = " + Long.toString(idkhL) + ", ";
            query += " formaplatn = (" + "SELECT formaplatn FROM ses_kh " + "WHERE idkh = " + Long.toString(idkhL) + "), ";
            query += " rabat = (" + "SELECT cena FROM ses_cn WHERE typ = 15 AND idpd = " + Long.toString(idkhL) + "), ";
            query += " grupacen = (" + "SELECT grupacen FROM ses_kh " + "WHERE idkh = " + Long.toString(idkhL) + "), ";
            query += " typceny = (" + "SELECT typceny FROM ses_kh " + "WHERE idkh = " + Long.toString(idkhL) + ")";
            query += " WHERE _ID = " + Long.toString(idzoL * (-1));
            sec_db.execSQL(query);
        }

        sec_db.update_one_field("ses_dk", "idzo", Long.toString(idzoL), "_ID = " + Long.toString(idzoL*(-1)));
        String[] h = {"idzo", "kod"};
        String[] v = {Long.toString(idzoL), "[FV][" + Long.toString(idzoL * (-1)) + "]"};
        sec_db.update_obj("ses_dk", h, v, "_ID = " + Long.toString(idzoL * (-1)));

        mCursor.close();
        sec_db.close();

        return idzoL;
    }

    /**
     * Creates a ses_mg row the same way but with no buyer settings; _ID 7 gives idmg -7 and kod
     * [WZ][7].
     */
    public static long insert_temp_mg(Context context, long idkhL) {

        sec_SQLite sec_db = new sec_SQLite(context, true);

        sec_db.drop_temp_kh();

        sec_db.execSQL("INSERT INTO ses_mg (_STATUS, idmg) VALUES (null, 0);");

        Cursor mCursor = sec_db.select_one_field("ses_mg",
                "MAX(_ID)",
                null);

        long idmgL = 0;
        // When the cursor has no rows, idmgL stays 0 and both updates below target _ID 0.
        if (mCursor != null && mCursor.getCount() > 0) {
            idmgL = mCursor.getLong(0);
            idmgL = idmgL * (-1);
        }


        sec_db.update_one_field("ses_mg", "idmg", Long.toString(idmgL), "_ID = " + Long.toString(idmgL*(-1)));
        String[] h = {"idmg", "kod"};
        String[] v = {Long.toString(idmgL), "[WZ][" + Long.toString(idmgL * (-1)) + "]"};
        sec_db.update_obj("ses_mg", h, v, "_ID = " + Long.toString(idmgL * (-1)));

        mCursor.close();
        sec_db.close();

        return idmgL;
    }

    /**
     * Adds a ses_kh row with idkh 0, then sets its idkh to the negated _ID and returns that value,
     * so _ID 12 yields -12.
     */
    public static long insert_temp_kh(Context context) {
        sec_SQLite sec_db = new sec_SQLite(context, true);

        sec_db.drop_temp_kh();

        sec_db.execSQL("INSERT INTO ses_kh (idkh) VALUES (0);");

        Cursor mCursor = sec_db.select_one_field("ses_kh",
                "MAX(_ID)",
                null);

        long _ID = 0;

        if (mCursor != null) {
            _ID = mCursor.getLong(0);
            mCursor.close();
        }

        sec_db.update_one_field("ses_kh", "idkh", Long.toString(-1 * _ID), "_ID = " + Long.toString(_ID));
        sec_db.close();

        return -1 * _ID;
    }

    /**
     * Works out the id before inserting, not by reading back an inserted row. With MAX(_ID) 4 the
     * new row gets idpn -5 and kod [PN]5, with no second bracket pair.
     */
    public static long insert_temp_pn(Context context) {

        long _ID = 0;
        sec_SQLite sec_db = new sec_SQLite(context, true);

        Cursor mCursor = sec_db.select_one_field("ses_pn",
                "MAX(_ID)",
                null);

        if (mCursor != null) {
            _ID = (mCursor.getLong(0) + 1)*(-1);
            mCursor.close();
        }

        String[] h = {"idpn", "kod"};
        String[] v = {Long.toString(_ID), "[PN]" + Long.toString(_ID * (-1))};
        sec_db.insert_obj("ses_pn", h, v);
        sec_db.close();

        return _ID;
    }

    /**
     * Adds a ses_pn payment for the ses_dk document whose idzo is idpn, passing typ through. The
     * amount is the document's netto plus vat. The due date termin is its datasp plus the days of
     * its payment form in ses_fplat. The entry and settlement dates are today.
     */
    public static void insert_pn_from_dk(Context context, long idpn, int typ) {

        Calendar c = Calendar.getInstance();
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        Calendar calendar = Calendar.getInstance();
        Date data = calendar.getTime();
        String kod = "";
        String khid = "";

        sec_SQLite sec_db = new sec_SQLite(context, true);
        sec_db.drop_temp_kh();

        Cursor mCursor = sec_db.select_one_field("ses_dk",
                "kod, khid",
                "idzo  = '" + idpn + "'");

        kod = mCursor.getString(0);
        khid = mCursor.getString(1);
        mCursor.close();

        mCursor = sec_db.select_one_field("ses_dk",
                "data",
                "idzo  = '" + idpn + "'");

        String opis = "Nr dok. " + kod + "; z dnia " + mCursor.getString(0) + ";";
        mCursor.close();

        mCursor = sec_db.select_one_field("ses_dk",
                "seria, numerWSerii",
                "idzo  = '" + idpn + "'");

        String seria = mCursor.getString(0);
        String numerWSerii = mCursor.getString(1);
        mCursor.close();

        mCursor = sec_db.select_one_field("ses_dk",
                "netto, vat",
                "idzo  = '" + idpn + "'");

        // For example, netto 100 and vat 23 give kwota 123, which is written both as kwota and as
        // wartosc.
        double kwota = mCursor.getDouble(0) + mCursor.getDouble(1);
        mCursor.close();

        mCursor = sec_db.select_one_field("ses_dk",
                "formaplatn",
                "idzo  = '" + idpn + "'");

        String formaplatn = mCursor.getString(0);
        mCursor.close();

        // formaplatn is matched against ses_fplat.idxt through sqlNumber, so a numeric code is
        // compared as a number.
        mCursor = sec_db.select_one_field("ses_fplat",
                "dni",
                "idxt = " + sqlNumber(formaplatn));

        int dni = mCursor.getInt(0);
        mCursor.close();

        mCursor = sec_db.select_one_field("ses_dk",
                "datasp",
                "idzo  = '" + idpn + "'");

        String date = mCursor.getString(0);
        mCursor.close();

        // szukaj wolnego idpn, schodząc w dół od idpn dokumentu
        long pnID = idpn;
        mCursor = sec_db.select_one_field("ses_pn",
                "idpn",
                "idpn = '" + idpn + "'");
        // If idpn -5 is already taken, -6 is tried next, and so on until a free id turns up; with
        // no clash, pnID stays equal to idpn.
        if (mCursor.getCount() > 0) {
            do {
                mCursor.close();
                pnID -= 1;
                mCursor = sec_db.select_one_field("ses_pn",
                        "idpn",
                        "idpn = '" + pnID + "'");
            } while (mCursor.getCount() > 0);
        }
        mCursor.close();

        // When datasp does not parse, c keeps the current time, so the due date counts from today
        // instead.
        try {
            c.setTime(formatter.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A payment form with 14 days sets termin 14 days after datasp.
        c.add(Calendar.DATE, dni);

        // Fixed values: _STATUS 20, register 'Kasa', typdk 'FVS', status 4, and 0 for wyplata,
        // kwotarozl and ok. iddk links back to the document's idzo, and both kod and dkkod carry
        // the document's kod.
        sec_db.execSQL("INSERT INTO ses_pn (_STATUS, idpn, typ, rejestrkod, kod, typdk, data, termin, iddk, dkkod, opis, khid, kwota, wyplata, kwotarozl, wartosc, ok, status, datarozl, seria, numerWSerii) VALUES (20, " + pnID + ", " + Integer.toString(typ) + ", 'Kasa', " + sqlText(kod) + ", 'FVS', '" + formatter.format(data) + "', '" + formatter.format(c.getTime()) + "', " + idpn + ", " + sqlText(kod) + ", " + sqlText(opis) + ", " + sqlText(khid) + ", " + kwota + ", 0, 0, " + kwota + ", 0, 4, '" + formatter.format(data) + "', " + sqlText(seria) + ", " + sqlNumber(numerWSerii) + " )");
        sec_db.close();
    }

    /**
     * Moves order idzo to price list grupacen, discount rabatF and price type typCeny. Lines whose
     * _ILOSC is 0 are deleted first. Each remaining line's cenaBaza is then set to its price in
     * the new list, or to '0' when the list has none.
     */
    public static void sec_updZoData(Context context, long idzo, long grupacen, double rabatF, long typCeny) {

        sec_SQLite sec_db = new sec_SQLite(context, true);

        sec_db.execSQL("DELETE FROM ses_zp " + "WHERE idzo = " + Long.toString(idzo) + " AND _ILOSC = 0;");

        sec_db.execSQL("UPDATE ses_zp " +
                "SET cenaBaza = " +
                "CASE WHEN (SELECT cena FROM ses_cn WHERE idpm = ses_zp.idtw AND typ = " + Long.toString(grupacen) + ") IS NULL " +
                "OR (SELECT COUNT() FROM ses_cn WHERE idpm = ses_zp.idtw AND typ = " + Long.toString(grupacen) + ") == 0 THEN '0' " +
                "ELSE (SELECT cena FROM ses_cn WHERE idpm = ses_zp.idtw AND typ = " + Long.toString(grupacen) + ") END " +
                "WHERE idzo = " + Long.toString(idzo) + ";");
        // Only lines still at the base price, or at the price that the order's previous price
        // list, discount and price type gave them, are repriced, as the goods picker prices them:
        // the list price, gross outside list D for price type 1, less the discount. Base 200 with
        // rabat 10 gives 180. Manually set prices, and lines without a price in the new list,
        // stay. This compares against the cenaBaza just written above, so it must run after that
        // update. The order then keeps the new parameters.
        reprice(sec_db, "ses_zp", "ses_zo", idzo, grupacen, rabatF, typCeny);

        // ceny netto
        if (typCeny == 2) {
            // With net prices, 2 pieces at 100 and a VAT rate of 0.23 give wartNetto 200 and
            // wartVat 46.
            sec_db.execSQL("UPDATE ses_zp " +
                    "SET wartNetto = ilosc*cena " +
                    "WHERE idzo = " + Long.toString(idzo) + ";");
            sec_db.execSQL("UPDATE ses_zp " +
                    "SET wartVat = wartNetto * (SELECT wartosc FROM ses_vat WHERE idxt = ses_zp.stvat) " +
                    "WHERE idzo = " + Long.toString(idzo) + ";");
        } else {
            //ceny brutto
            sec_db.execSQL("UPDATE ses_zp " +
                    "SET wartNetto = ilosc * (cena / (1 + (SELECT wartosc FROM ses_vat WHERE idxt = ses_zp.stvat))) " +
                    "WHERE idzo = " + Long.toString(idzo) + ";");
            // Here prices are gross: 2 pieces at 123 with rate 0.23 give wartNetto 200, and
            // wartVat is the remaining 46 of the 246 gross.
            sec_db.execSQL("UPDATE ses_zp " +
                    "SET wartVat = ((ilosc * cena) - wartNetto) " +
                    "WHERE idzo = " + Long.toString(idzo) + ";");
        }

        sec_db.close();
    }

    /**
     * Applies the same steps as sec_updZoData to the ses_dp lines of document idzo, whose header
     * is in ses_dk.
     */
    public static void sec_updDkData(Context context, long idzo, long grupacen, double rabatF, long typCeny) {

        sec_SQLite sec_db = new sec_SQLite(context, true);

        sec_db.execSQL("DELETE FROM ses_dp " + "WHERE idzo = " + Long.toString(idzo) + " AND _ILOSC = 0;");

        sec_db.execSQL("UPDATE ses_dp " +
                "SET cenaBaza = " +
                "CASE WHEN (SELECT cena FROM ses_cn WHERE idpm = ses_dp.idtw AND typ = " + Long.toString(grupacen) + ") IS NULL " +
                "OR (SELECT COUNT() FROM ses_cn WHERE idpm = ses_dp.idtw AND typ = " + Long.toString(grupacen) + ") == 0 THEN '0' " +
                "ELSE (SELECT cena FROM ses_cn WHERE idpm = ses_dp.idtw AND typ = " + Long.toString(grupacen) + ") END " +
                "WHERE idzo = " + Long.toString(idzo) + ";");
        // Repriced as sec_updZoData reprices an order's lines, from the document's previous
        // parameters, which the document then keeps.
        reprice(sec_db, "ses_dp", "ses_dk", idzo, grupacen, rabatF, typCeny);

        // ceny netto
        if (typCeny == 2) {
            sec_db.execSQL("UPDATE ses_dp " +
                    "SET wartNetto = ilosc*cena " +
                    "WHERE idzo = " + Long.toString(idzo) + ";");
            sec_db.execSQL("UPDATE ses_dp " +
                    "SET wartVat = wartNetto * (SELECT wartosc FROM ses_vat WHERE idxt = ses_dp.stvat) " +
                    "WHERE idzo = " + Long.toString(idzo) + ";");
        } else {
            //ceny brutto
            sec_db.execSQL("UPDATE ses_dp " +
                    "SET wartNetto = ilosc * (cena / (1 + (SELECT wartosc FROM ses_vat WHERE idxt = ses_dp.stvat))) " +
                    "WHERE idzo = " + Long.toString(idzo) + ";");
            sec_db.execSQL("UPDATE ses_dp " +
                    "SET wartVat = ((ilosc * cena) - wartNetto) " +
                    "WHERE idzo = " + Long.toString(idzo) + ";");
        }

        sec_db.close();
    }

    /** The repricing of sec_updZoData, for the lines of an order (ses_zp, ses_zo) or a document (ses_dp, ses_dk). */
    private static void reprice(sec_SQLite sec_db, String lines, String header, long idzo, long grupacen, double rabatF, long typCeny) {
        // These are bound as ?1 to ?4 in the header update at the end, which runs only after every
        // line has been compared against the header's old values.
        Object[] args = {grupacen, rabatF, typCeny, idzo};
        // Columns: 0 line _ID, 1 current price, 2 whether it equals the new cenaBaza, 3 price in
        // the new list, 4 price in the header's old list, 5 VAT rate, then the header's old
        // grupacen, discount (0 when NULL) and price type. With no header row, the LEFT JOIN
        // leaves these NULL, so column 4 is NULL too.
        Cursor c = sec_db.rawQuery("SELECT l._ID, l.cena, l.cena = l.cenaBaza, (SELECT cena FROM ses_cn WHERE idpm = l.idtw AND typ = ?1), (SELECT cena FROM ses_cn WHERE idpm = l.idtw AND typ = h.grupacen), "
                + "(SELECT wartosc FROM ses_vat WHERE idxt = l.stvat), h.grupacen, IFNULL(h.rabat, 0), h.typceny FROM " + lines + " AS l LEFT JOIN " + header + " AS h ON h.idzo = l.idzo WHERE l.idzo = ?2",
                new String[] {Long.toString(grupacen), Long.toString(idzo)});
        // A line is repriced when the new list has a price and the line's price either equals
        // cenaBaza or lies within half a cent of what price() gives for the old list, discount and
        // price type. With an old list price of 200 and discount 10, a line at 180 counts as
        // unchanged.
        while (c.moveToNext())
            if (!c.isNull(3) && (c.getInt(2) == 1 || !c.isNull(4) && Math.abs(c.getDouble(1) - price(c.getDouble(4), c.getDouble(5), c.getLong(6), c.getDouble(7), c.getLong(8))) < 0.005))
                sec_db.execSQL("UPDATE " + lines + " SET cena = ? WHERE _ID = ?", new Object[] {price(c.getDouble(3), c.getDouble(5), grupacen, rabatF, typCeny), c.getLong(0)});
        c.close();
        sec_db.execSQL("UPDATE " + header + " SET grupacen = ?1, rabat = ?2, typceny = ?3 WHERE idzo = ?4", args);
    }

    /**
     * The price the goods pickers give: the list price, gross outside list D for price type 1,
     * rounded half up a place at a time from five places to two, less the discount, rounded half
     * up. 3.15 less 10 % gives 2.84, where SQLite's ROUND on the double 2.835 gives 2.83.
     */
    private static double price(double cena, double vat, long grupacen, double rabatF, long typCeny) {
        // With price type 1 and a list other than 4, the list price is grossed up: 100 at rate
        // 0.23 becomes 123.
        BigDecimal p = BigDecimal.valueOf(typCeny == 1 && grupacen != 4 ? cena * (1 + vat) : cena);
        // Rounding a place at a time carries a trailing digit upward: 1.23449 becomes 1.2345, then
        // 1.235, then 1.24, where rounding straight to two places would give 1.23.
        for (int scale = 5; scale >= 2; scale--) p = p.setScale(scale, RoundingMode.HALF_UP);
        // Multiplying by 100 - rabatF and dividing by 100 stays exact in BigDecimal, since a
        // division by 100 always terminates. For example, rabat 10 on 3.15 gives 283.50 / 100 =
        // 2.835, rounded to 2.84.
        return p.multiply(BigDecimal.valueOf(100 - rabatF)).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Writes packStatus into _SPAKOWANE of the ses_zp rows with that idzp.
     */
    public static void sec_updZpPackStatus(Context context, long idzp, int packStatus) {

        sec_SQLite sec_db = new sec_SQLite(context, true);

        sec_db.execSQL("UPDATE ses_zp " + "SET _SPAKOWANE = " + Integer.toString(packStatus) + " WHERE idzp = " + Long.toString(idzp) + ";");

        sec_db.close();
    }

    /**
     * Same as the ses_zp setter, but for ses_dp rows, which are also keyed by an idzp column.
     */
    public static void sec_updDpPackStatus(Context context, long idzp, int packStatus) {

        sec_SQLite sec_db = new sec_SQLite(context, true);

        sec_db.execSQL("UPDATE ses_dp " + "SET _SPAKOWANE = " + Integer.toString(packStatus) + " WHERE idzp = " + Long.toString(idzp) + ";");

        sec_db.close();
    }
}
