/*
 * Checks the SQLite schema the app creates. setUp builds it through sec_SQLite_Init and keeps one
 * sec_SQLite connection for the whole test. Rows written with the app's own helpers are read back
 * from tables and views by column position through row(), so a view whose columns shift breaks an
 * assertion here. kh() seeds a full contractor with address, catalog, payment form and price, and
 * most tests build on it. The remaining tests cover running initialisation again, dropping and
 * recreating the schema, and CSV import through sec_sync_csv.
 */
package pl.quanelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.FileWriter;

import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The schema of sql.xml: it is built the way Login builds it, and rows written the way the app
 * writes them come back through the views at the positions the screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemaTest {

	/**
	 * A single connection, opened after the schema exists and used by every helper.
	 */
	private Context ctx;
	private sec_SQLite db;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		new sec_SQLite_Init(ctx);
		db = new sec_SQLite(ctx);
	}

	/** The first row of SELECT * on tbl, as the screens read it, with the given positions. */
	private String[] row(String tbl, String where, int... pos) {
		// Asserts exactly one matching row; the failure message names the table and the filter.
		Cursor c = db.select_obj(tbl, new String[] {"*"}, where);
		assertEquals(tbl + " " + where, 1, c.getCount());
		String[] r = new String[pos.length];
		// Reads by position rather than by column name, which is what makes column order part of
		// the test.
		for (int i = 0; i < pos.length; i++) r[i] = c.getString(pos[i]);
		c.close();
		return r;
	}

	private String one(String tbl, String col, String where) {
		Cursor c = db.select_one_field(tbl, col, where);
		String s = c.getString(0);
		c.close();
		return s;
	}

	private long kh() {
		// insert_temp_kh creates a bare contractor row, which update_obj then fills with the
		// test's values.
		long idkh = sec_flying_methods.insert_temp_kh(ctx);
		db.update_obj("ses_kh", new String[] {"nip", "kod", "nazwa", "rodzaj", "grupacen", "typceny", "formaplatn", "_STATUS", "notatka"},
				new String[] {"123", "KOWAL", "Kowalski", "7", "2", "2", "3", "2", "uwagi"}, "idkh = " + idkh);
		db.insert_obj("ses_ad", new String[] {"_STATUS", "idad", "idkh", "miejscowosc", "kodpocz", "ulica", "dom", "lokal", "wojewodztwo", "kraj", "nazwaAdr"},
				new String[] {"2", "-1", Long.toString(idkh), "Kraków", "30-001", "Długa", "5", "2", "małopolskie", "PL", "adres domyślny"});
		db.execSQL("INSERT INTO ses_katalog (idxt, kod, katalog, kartoteka) VALUES (7, 'Hurt', 0, 1)");
		db.execSQL("INSERT INTO ses_fplat (idxt, nazwa, dni) VALUES (3, 'Przelew', 14)");
		// A price row keyed by the contractor's id through idpd; its 5 shows up in kh_details4.
		db.execSQL("INSERT INTO ses_cn (idck, idpd, typ, cena) VALUES (1, " + idkh + ", 15, 5)");
		return idkh;
	}

	@Test
	public void startsTwiceAndKillRecreatesTwice() {
		// A second initialisation runs on a database that already exists.
		new sec_SQLite_Init(ctx);
		// sec_st still has 8 rows, so running initialisation again adds no duplicates.
		assertEquals("8", one("sec_st", "count(*)", null));
		String keys = one("sec_conf", "count(*)", null);
		db.execSQL("UPDATE sec_conf SET wartosc = 'serwer' WHERE klucz = 'hostname'");
		new sec_SQLite_Init(ctx);
		// A third initialisation keeps the same number of keys and keeps the value just changed.
		assertEquals(keys, one("sec_conf", "count(*)", null));
		// UstawieniaSQL reads sec_conf's SELECT * as klucz at 1 and wartosc at 2.
		assertArrayEquals(new String[] {"hostname", "serwer"}, row("sec_conf", "klucz = 'hostname'", 1, 2));
		// Recreating twice in a row must succeed.
		db.recreate_all();
		db.recreate_all();
		db.drop_all(); // as Login's "kill" does: no view is left behind
		// drop_all must leave no views behind.
		assertEquals("0", one("sqlite_master", "count(*)", "type = 'view'"));
		db.create_all();
		// insert_def restores the defaults: the same key count, the default hostname, and no
		// contractors.
		db.insert_def();
		assertEquals(keys, one("sec_conf", "count(*)", null));
		assertEquals("203.0.113.10", one("sec_conf", "wartosc", "klucz = 'hostname'"));
		assertEquals(0, db.select_obj("ses_kh", new String[] {"*"}).getCount());
	}

	@Test
	public void syncImportReplacesRowsByTheServerIdAndRemapsNewOnes() throws Exception {
		long idkh = kh();
		String kh = ctx.getFilesDir() + "/kh.csv", khid = ctx.getFilesDir() + "/khid.csv";
		// Files are tab-separated with a header row. Importing the same file twice still leaves a
		// single row for idkh 7, as group_concat shows.
		try (FileWriter w = new FileWriter(kh)) { w.write("_STATUS\tidkh\tkod\tnazwa\n0\t7\tNOWAK\tNowak\n"); }
		// The khid file maps -idkh in its id column to the server id 8.
		try (FileWriter w = new FileWriter(khid)) { w.write("id\tidkh\n" + -idkh + "\t8\n"); }
		assertEquals(0, new sec_sync_csv(ctx).import_csv_data(kh, "ses_kh"));
		assertEquals(0, new sec_sync_csv(ctx).import_csv_data(kh, "ses_kh"));
		assertEquals(0, new sec_sync_csv(ctx).import_csv_data(khid, "ses_khid"));
		assertEquals("NOWAK", one("ses_kh", "group_concat(kod)", "idkh = 7"));
		// After the mapping, the contractor carries server id 8 and keeps its code, read at
		// positions 1, 6 and 2.
		assertArrayEquals(new String[] {"0", "KOWAL", "8"}, row("ses_kh", "idkh = 8", 1, 6, 2));
		// The contractor's address moves along to idkh 8.
		assertEquals("Kraków", one("ses_ad", "miejscowosc", "idkh = 8"));
		// Importing into "connection" writes sec_conf: it updates an existing key and adds a new
		// one.
		try (FileWriter w = new FileWriter(kh)) { w.write("klucz\twartosc\nhostname\tserwer.sklep\nnowy_klucz\t1\n"); }
		assertEquals(0, new sec_sync_csv(ctx).import_csv_data(kh, "connection"));
		assertEquals("serwer.sklep", one("sec_conf", "wartosc", "klucz = 'hostname'"));
		assertEquals("1", one("sec_conf", "wartosc", "klucz = 'nowy_klucz'"));
	}

	@Test
	public void contractorCardAndPickersReadTheirPositions() {
		long idkh = sec_flying_methods.insert_temp_kh(ctx);
		// A new contractor has only its id, and its card still gets a row.
		assertEquals(Long.toString(idkh), row("kh_details4", "idkh = " + idkh, 1)[0]);
		// Removes every contractor so that kh() starts from an empty table.
		db.delete_obj("ses_kh", null);
		idkh = kh();
		// The view resolves the ids into names: catalog 7 into "Hurt", price group and type into
		// "Cena B" and "Netto", payment form 3 into "Przelew".
		assertArrayEquals(new String[] {"2", "123", "KOWAL", "Kowalski", "7", "Hurt", "Cena B", "Netto", "5", "3", "Przelew", "adres domyślny", "uwagi"},
				row("kh_details4", "idkh = " + idkh, 0, 2, 3, 4, 7, 8, 17, 19, 20, 21, 22, 23, 25));
		assertArrayEquals(new String[] {Long.toString(idkh), "KOWAL", "Kowalski"}, row("ses_kh", "idkh = " + idkh, 2, 6, 7));
		assertArrayEquals(new String[] {"-1", "5", "Długa", "30-001", "Kraków", "PL", "adres domyślny"},
				row("ses_ad", "idkh = " + idkh, 2, 6, 7, 8, 9, 10, 13));
	}

	@Test
	public void ordersAndTheirLinesComeBackWhereTheScreensReadThem() {
		// An order created without a buyer; its code is built from -idzo.
		long idzo = sec_flying_methods.insert_temp_zo(ctx, 0);
		// An order without a buyer is listed and has its header row.
		assertArrayEquals(new String[] {Long.toString(idzo), "[ZO][" + -idzo + "]", "0", "0"}, row("lista_zamowien", "idzo = " + idzo, 0, 2, 9, 12));
		assertEquals("[ZO][" + -idzo + "]", one("zo_list_ext2", "kod", "idzo = " + idzo));
		long idkh = kh();
		idzo = sec_flying_methods.insert_temp_zo(ctx, idkh);
		db.update_obj("ses_zo", new String[] {"_STATUS", "data", "khadid", "odadid", "netto", "vat"}, new String[] {"20", "2024-05-06", "-1", "-1", "100.0", "23.0"}, "idzo = " + idzo);
		db.execSQL("INSERT INTO ses_tw (idtw, kod, nazwa, jm, vatsp) VALUES (9, 'T9', 'Śruba', 1, 1)");
		db.execSQL("INSERT INTO ses_jm (idxt, kod) VALUES (1, 'szt')");
		db.execSQL("INSERT INTO ses_vat (idxt, kod, wartosc) VALUES (1, '23', 0.23)");
		db.execSQL("INSERT INTO ses_cn (idck, idpm, typ, cena) VALUES (2, 9, 2, 10)");
		db.insert_obj("ses_zp", new String[] {"idzo", "idtw", "_ILOSC", "jm", "iloscwp", "jmwp", "stvat", "grupacen", "cena", "wartNetto", "wartVat", "cenaBaza"},
				new String[] {Long.toString(idzo), "9", "2", "1", "2", "1", "1", "2", "10", "20", "4.6", null});
		// insert_obj wrote only _ID and _ILOSC, so idzp and ilosc are copied from them.
		db.execSQL("UPDATE ses_zp SET idzp = _ID, ilosc = _ILOSC");
		// After this call, the line's price and value read back as 9.5 and 19 instead of the
		// inserted 10 and 20.
		sec_flying_methods.sec_updZoData(ctx, idzo, 2, 5.0, 2);
		assertArrayEquals(new String[] {Long.toString(idzo), "20", "2024-05-06", "KOWAL", "Kowalski", "123", "100", "23", "1", "Kraków", "Długa", "0"},
				row("lista_zamowien", "idzo = " + idzo, 0, 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12));
		assertArrayEquals(new String[] {"20", Long.toString(idkh), "KOWAL", "adres domyślny", "Cena B", "Netto", "5", "Przelew", "robocze"},
				row("zo_list_ext2", "idzo = " + idzo, 0, 1, 2, 4, 9, 11, 12, 14, 17));
		assertArrayEquals(new String[] {"9", "T9", "Śruba", "9.5", "19", "2", "szt", "2", "0"},
				row("zp_list4", "idzo = " + idzo, 2, 3, 4, 5, 7, 9, 10, 11, 12));
	}

	@Test
	public void salesDocumentsComeBackWhereTheScreensReadThem() {
		long idzo = sec_flying_methods.insert_temp_dk(ctx, 0);
		// A document without a buyer is listed and has its header row.
		assertArrayEquals(new String[] {"[FV][" + -idzo + "]", "0"}, row("lista_doksp", "idzo = " + idzo, 2, 12));
		assertEquals("[FV][" + -idzo + "]", one("dk_list_ext2", "kod", "idzo = " + idzo));
		long idkh = kh();
		idzo = sec_flying_methods.insert_temp_dk(ctx, idkh);
		// Status 40 reads back as "wystawione" in dk_list_ext2, along with type FVS, series A and
		// number 7.
		db.update_obj("ses_dk", new String[] {"_STATUS", "data", "datasp", "khadid", "odadid", "netto", "vat", "typ_dk", "seria", "numerWSerii"},
				new String[] {"40", "2024-05-06", "2024-05-06", "-1", "-1", "100", "23", "FVS", "A", "7"}, "idzo = " + idzo);
		db.insert_obj("ses_dp", new String[] {"idzo", "idtw", "_ILOSC", "ilosc", "cena"}, new String[] {Long.toString(idzo), "9", "1", "1", "10"});
		assertArrayEquals(new String[] {Long.toString(idzo), "40", "[FV][" + -idzo + "]", "KOWAL", "Kowalski", "1", "Kraków", "Długa", "0"},
				row("lista_doksp", "idzo = " + idzo, 0, 1, 2, 4, 5, 9, 10, 11, 12));
		assertArrayEquals(new String[] {"KOWAL", "Cena B", "5", "wystawione", "FVS", "A", "0"},
				row("dk_list_ext2", "idzo = " + idzo, 2, 9, 12, 17, 20, 21, 22));
		assertArrayEquals(new String[] {"1", "0"}, row("dp_list4", "idzo = " + idzo, 9, 12));
		// The receivable of an issued document, and a new payment, on the payments list.
		sec_flying_methods.insert_pn_from_dk(ctx, idzo, 0);
		assertArrayEquals(new String[] {"[FV][" + -idzo + "]", Long.toString(idkh), "KOWAL", "Kowalski", "PL", "30-001", "Kraków", "Długa", "5", "2", "123", "123", "123", "0", "0", "0"},
				row("lista_platnosci", "numer = '[FV][" + -idzo + "]'", 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15, 16, 18, 22));
		assertEquals("2024-05-20", one("ses_pn", "termin", "iddk = " + idzo));
		// A temporary payment is filled in as if it had been saved; its code reads as "[PN]" +
		// -idpn.
		long idpn = sec_flying_methods.insert_temp_pn(ctx);
		db.update_obj("ses_pn", new String[] {"typ", "khid", "data", "kwota", "wartosc", "kwotarozl", "ok", "_STATUS"},
				new String[] {"2", Long.toString(idkh), "2024-05-07", "50.00", "0.00", "50.00", "1", "40"}, "idpn = " + idpn);
		// Settles receivable 1 for 50 from this payment.
		db.insert_obj("ses_rl", new String[] {"idpndk", "idpn", "kwota"}, new String[] {"1", Long.toString(idpn), "50"});
		assertArrayEquals(new String[] {"[PN]" + -idpn, "1", Long.toString(idpn), "2", "50", "50", "0"},
				row("lista_platnosci", "idpn = " + idpn, 1, 16, 17, 18, 20, 21, 22));
		assertArrayEquals(new String[] {Long.toString(idpn), "[PN]" + -idpn, "2024-05-07", Long.toString(idkh), "KOWAL", "Kraków", "123", "0", "50", "1"},
				row("lista_naleznosci", "typ = 2", 1, 2, 3, 4, 5, 9, 13, 14, 16, 17));
		assertArrayEquals(new String[] {"1", "50"}, row("ses_rl", "idpn = " + idpn, 2, 5));
	}

	@Test
	public void goodsWarehouseAndTasksComeBackWhereTheScreensReadThem() {
		long idkh = kh();
		// szczegolowa_ewidencja 1 is carried through to the barcode views below.
		db.execSQL("INSERT INTO ses_tw (idtw, kod, nazwa, rodzaj, katalog, jm, vatsp, kodpaskowy, szczegolowa_ewidencja) VALUES (9, 'T9', 'Śruba', 7, 8, 1, 1, '590', 1)");
		db.execSQL("INSERT INTO ses_katalog (idxt, kod, katalog, kartoteka) VALUES (8, 'Metal', 1, 0)");
		db.execSQL("INSERT INTO ses_jm (idxt, kod) VALUES (1, 'szt')");
		db.execSQL("INSERT INTO ses_vat (idxt, kod, wartosc) VALUES (1, '23', 0.23)");
		// Two prices for the goods; lista_towarow shows the typ 1 price of 10.
		db.execSQL("INSERT INTO ses_cn (idck, idpm, typ, cena, waluta) VALUES (2, 9, 1, 10, ''), (3, 9, 2, 9, '')");
		db.execSQL("INSERT INTO ses_sm_mag (idxt, kod) VALUES (1, 'M1'), (2, 'M2')");
		// Stock adds up across warehouses: 3 + 4 = 7 and 2 + 4 = 6, at positions 11 and 12.
		db.execSQL("INSERT INTO ses_sm (idtw, magazyn, stan, stanHandl) VALUES (9, 1, 3, 2), (9, 2, 4, 4)");
		assertArrayEquals(new String[] {"9", "T9", "Śruba", "8", "Metal", "7", "Hurt", "1", "10", "", "szt", "7", "6"},
				row("lista_towarow", "typ = 1 OR typ IS NULL", 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12));
		assertArrayEquals(new String[] {"9", "T9", "Śruba", "Hurt", "Metal", "23", "szt"}, row("tw_details", "idtw = 9", 0, 1, 2, 3, 4, 5, 6));
		// sm_list4 gives one row per warehouse, with the unit code joined in.
		assertEquals("M1 3 szt", one("sm_list4", "kod || ' ' || stan || ' ' || jm", "idtw = 9 AND kod = 'M1'"));

		long idmg = sec_flying_methods.insert_temp_mg(ctx, 0);
		// A new warehouse document without a contractor is listed with code "[WZ]" + -idmg.
		assertArrayEquals(new String[] {Long.toString(idmg), "[WZ][" + -idmg + "]", "0"}, row("lista_dokmagazynu", "idmg = " + idmg, 0, 2, 8));
		db.update_obj("ses_mg", new String[] {"idkh", "ilosc", "typ_dk", "magazyn", "wartoscWz"}, new String[] {Long.toString(idkh), "5.0", "WZ", "1", "50"}, "idmg = " + idmg);
		assertArrayEquals(new String[] {Long.toString(idkh), "KOWAL", "1", "50", "5"}, row("lista_dokmagazynu", "idmg = " + idmg, 3, 4, 5, 7, 8));
		assertEquals("WZ", one("ses_mg", "typ_dk", "idmg = " + idmg));
		db.execSQL("INSERT INTO ses_mz (idmg, idmz, idtw, ilosc, kod, data, cena, jm, magazyn, wartNetto, lp) VALUES (" + idmg + ", 11, 9, 5, 'T9', '2024-05-06', 10, 'szt', 1, 50, 1)");
		assertArrayEquals(new String[] {Long.toString(idmg), "11", "9", "5", "T9", "2024-05-06", "10", "szt", "1", "50"},
				row("ses_mz", "idmg = " + idmg, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
		// barcode_wz joins the document's line to the goods' barcode, 590.
		assertEquals("590", one("barcode_wz", "kodpaskowy", "idmg = " + idmg));
		db.execSQL("INSERT INTO ses_lk (idlk, kod) VALUES (4, 'R1')");
		db.execSQL("INSERT INTO ses_dw (iddw, idtw, ilosc, kod, cena, magazyn, lokalizacja) VALUES (21, 9, 8, 'SN1', 10, 1, 4)");
		db.insert_obj("ses_pw", new String[] {"idpw", "iddw", "ilosc", "idtw", "idmz", "idmg", "lokalizacja", "kod"}, new String[] {"1", "1", "2", "9", "11", Long.toString(idmg), "4", "SN2"});
		// barcode_out reads the ses_dw row and barcode_in the ses_pw row; both resolve location 4
		// to its code, R1.
		assertEquals("SN1 8 R1 1", one("barcode_out", "kod || ' ' || ilosc || ' ' || kodlokalizacja || ' ' || szczegolowa_ewidencja", "idtw = 9"));
		assertEquals("SN2 2 R1 1", one("barcode_in", "kod || ' ' || ilosc || ' ' || kodlokalizacja || ' ' || szczegolowa_ewidencja", "idmz = 11"));

		db.insert_obj("ses_zd", new String[] {"zadanieid", "idkh", "idtw", "rzid", "kod", "poczatek", "koniec", "_STATUS"},
				new String[] {"-1", Long.toString(idkh), "0", "1", "Wizyta", "2024-05-06 09:30", "2024-05-06 10:00", "1"});
		// zrobione is stored as the text "true" or "false", and the tasks view counts one of the
		// two entries as done.
		db.insert_obj("ses_op", new String[] {"opisid", "kod", "uwaga", "zrobione", "idzd"}, new String[] {"-1", "a", "", "true", "-1"});
		db.insert_obj("ses_op", new String[] {"opisid", "kod", "uwaga", "zrobione", "idzd"}, new String[] {"-2", "b", "", "false", "-1"});
		assertEquals("Wizyta KOWAL 1/2", one("tasks", "kod || ' ' || kodkh || ' ' || zrobione || '/' || wszystkie", "zadanieid = -1"));
		// A task flagged deleted drops out of the tasks view.
		db.update_one_field("ses_zd", "deleted", "1", "zadanieid = -1");
		assertEquals(0, db.select_obj("tasks", new String[] {"*"}).getCount());
	}
}
