/*
 * Drives the order screens under Robolectric in a Polish locale, so amounts show with comma
 * decimals and "zł". setUp rebuilds the schema and marks the last sync as now. It also seeds
 * payment forms, VAT, a unit, two customers with addresses, goods, prices, stock, pack barcodes,
 * the seller, an order template and a printer address. order() writes ready-made orders straight
 * into ses_zo and ses_zp. The lista field is shared across each test: dodaj and karta open or
 * reuse it and pause it under a card, and later steps restart it to read the refreshed list.
 * Assertions read both the views and the rows through q.
 */
package pl.quanelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.io.PipedOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Orders: the list (Zamowienia), the order card (ZamowienieAdd) and the goods picker
 * (ZamowienieAddPozycja), driven as a user drives them, on data as the sync stores it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pl-rPL") // as on the shop's phones
public class ZamowieniaTest {

	/**
	 * The printer address, stored in sec_conf under "drukarka" and used to build the shadow
	 * Bluetooth device.
	 */
	private static final String DRUKARKA = "00:11:22:33:44:55";
	private Context ctx;
	/**
	 * One connection stays open for the whole test; sql and q both use it.
	 */
	private sec_SQLite db;
	/**
	 * The list controller that dodaj and karta share; it is null until the first of them opens the
	 * list.
	 */
	private ActivityController<Zamowienia> lista;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the lists load at once
		ctx = RuntimeEnvironment.getApplication();
		new sec_SQLite_Init(ctx); // as Login builds the database
		db = new sec_SQLite(ctx);
		// The sync stamp is set to now; an old stamp makes "Dodaj" refuse, as the second test
		// shows.
		synchronizacja(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		// Customer 7 has price group 2, price type 2, payment form 3 (Przelew) and addresses 70
		// (default) and 71. Customer 8 has no terms and one address, 80. Price row 1 is keyed by
		// idpd 7 rather than a product. The barcode 5900001 is a pack of 6 MLEKO, and 5900002 is
		// one WODA.
		sql("INSERT INTO ses_fplat (idxt, nazwa, dni) VALUES (1, 'Gotówka', 0), (3, 'Przelew', 14)",
				"INSERT INTO ses_vat (idxt, kod, nazwa, wartosc) VALUES (1, '23', '23%', 0.23)",
				"INSERT INTO ses_jm (idxt, kod, nazwa) VALUES (1, 'szt', 'sztuka')",
				"INSERT INTO ses_kh (_STATUS, idkh, nip, kod, nazwa, grupacen, typceny, formaplatn) VALUES (2, 7, '123-45', 'KOWAL', 'Kowalski', 2, 2, 3), (2, 8, '987', 'NOWAK', 'Nowak', NULL, NULL, NULL)",
				"INSERT INTO ses_ad (_STATUS, idad, idkh, miejscowosc, kodpocz, ulica, dom, kraj, nazwaAdr) VALUES (2, 70, 7, 'Kraków', '30-001', 'Długa', '5', 'PL', 'adres domyślny'), "
						+ "(2, 71, 7, 'Tarnów', '33-100', 'Krakowska', '9', 'PL', 'magazyn'), (2, 80, 8, 'Gdańsk', '80-001', 'Morska', '1', 'PL', 'adres domyślny')",
				"INSERT INTO ses_katalog (idxt, kod, katalog, kartoteka) VALUES (31, 'NABIAŁ', 0, 0), (32, 'PIECZYWO', 0, 0), (41, 'SPOŻYWCZE', 1, 0), (42, 'NAPOJE', 1, 0)",
				"INSERT INTO ses_tw (idtw, kod, nazwa, rodzaj, katalog, jm, vatsp) VALUES (100, 'MLEKO', 'Mleko 1l', 31, 41, 1, 1), (101, 'CHLEB', 'Chleb', 32, 41, 1, 1), (102, 'WODA', 'Woda', 31, 42, 1, 1)",
				"INSERT INTO ses_cn (idck, idpm, idpd, typ, cena) VALUES (1, NULL, 7, 15, 10), (10, 100, NULL, 1, 4), (11, 100, NULL, 2, 3), (12, 101, NULL, 1, 6), (13, 101, NULL, 2, 4)",
				"INSERT INTO ses_sm (idtw, magazyn, stan, stanHandl) VALUES (100, 1, 10, 10)",
				"INSERT INTO ses_tw_op (kodkreskowy, idtw, ilosc) VALUES ('5900001', 100, 6), ('5900002', 102, 1)",
				"INSERT INTO ses_wl (nazwa, nip, kodpocztowy, miasto, ulica, nrlokalu) VALUES ('Hurtownia Polna', '999', '00-001', 'Warszawa', 'Polna', '1')",
				"INSERT INTO ses_doctype (idsd, rodzajDk, szablon_wydruku) VALUES (1, 'Z', 0)",
				"INSERT INTO sec_conf (klucz, wartosc) VALUES ('drukarka', '" + DRUKARKA + "')");
	}

	private void synchronizacja(String kiedy) {
		// Every sec_conf value whose key starts with "l_ts-se" gets the given yyyyMMddHHmmss
		// stamp.
		sql("UPDATE sec_conf SET wartosc = '" + kiedy + "' WHERE klucz LIKE 'l_ts-se%'");
	}

	private void sql(String... statements) {
		for (String s : statements) db.execSQL(s);
	}

	/** The first row of a query, its columns joined with '|'. */
	private String q(String sql) {
		// Wrapping the query as a subselect lets select_one_field read it as a table. The first
		// row is read without moving, and no rows give null.
		Cursor c = db.select_one_field("(" + sql + ")", "*", null);
		String r = null;
		// Columns "20" and "7" give "20|7".
		for (int i = 0; c.getCount() > 0 && i < c.getColumnCount(); i++) r = (i == 0 ? "" : r + "|") + c.getString(i);
		c.close();
		return r;
	}

	/** An order as the sync stores it: its header and one line. */
	private void order(long idzo, int status, long kh, long ad, String data, int printed, long idtw, double ilosc, double netto, double vat) {
		// The header's _ID and number come from the negated idzo: idzo -1 gives _ID 1 and "ZO/1".
		// The recipient repeats the buyer and address, and the terms are fixed at group 2, type 2,
		// no discount and payment 3. The line price is netto / ilosc, so 10 / 2 gives 5.
		sql("INSERT INTO ses_zo (_ID, _STATUS, idzo, kod, data, datasp, khid, khadid, odid, odadid, grupacen, typceny, rabat, formaplatn, netto, vat, printed) VALUES ("
				+ -idzo + ", " + status + ", " + idzo + ", 'ZO/" + -idzo + "', '" + data + "', '" + data + "', " + kh + ", " + ad + ", " + kh + ", " + ad
				+ ", 2, 2, 0, 3, " + netto + ", " + vat + ", " + printed + ")",
				"INSERT INTO ses_zp (idzp, idzo, idtw, lp, ilosc, _ILOSC, iloscwp, jm, stvat, grupacen, cena, wartNetto, wartVat) VALUES ("
						+ -idzo + ", " + idzo + ", " + idtw + ", 1, " + ilosc + ", " + ilosc + ", " + ilosc + ", 1, 1, 2, " + netto / ilosc + ", " + netto + ", " + vat + ")");
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the drawers' 250 ms delays
	}

	private <T extends Activity> ActivityController<T> open(Class<T> c, Intent i) {
		// setup runs the activity through create, start and resume.
		ActivityController<T> controller = Robolectric.buildActivity(c, i).setup();
		idle();
		return controller;
	}

	private Intent started(Activity a) {
		idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps a field and picks an entry of the list dialog it opens. */
	private void choose(Activity a, int id, int entry) {
		a.findViewById(id).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		idle();
	}

	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private View row(Activity a, int list, int position) {
		ListView lv = a.findViewById(list);
		// populateItems lays out the rows so that getChildAt finds them; positions count only the
		// laid-out children.
		shadowOf(lv).populateItems();
		return lv.getChildAt(position);
	}

	private int count(Activity a, int list) {
		return ((ListView) a.findViewById(list)).getCount();
	}

	/** Zamowienia as Main's menu opens it, then its "Dodaj"; the new order's card over the paused list. */
	private ActivityController<ZamowienieAdd> dodaj() {
		lista = open(Zamowienia.class, new Intent(ctx, Zamowienia.class));
		lista.get().findViewById(R.id.ac_dodaj).performClick();
		// The started intent carries the idzo of the new order, which the tests read back.
		Intent i = started(lista.get());
		lista.pause().stop();
		return open(ZamowienieAdd.class, i);
	}

	/** The card's "Pozycje" (or "Edytuj pozycje"): the goods picker over the paused card. */
	private ZamowienieAddPozycja pozycje(ActivityController<ZamowienieAdd> card, int button) {
		card.get().findViewById(button).performClick();
		Intent i = started(card.get());
		// The card is paused but not stopped; callers resume it after the picker closes so it
		// shows the saved lines.
		card.pause();
		return open(ZamowienieAddPozycja.class, i).get();
	}

	// 1. The list, opened from Main's tile and then from its menu: rows, badges, count and totals.
	@Test
	public void listShowsEachOrderWithItsValuesCountAndTotals() {
		// Order ZO/1 has status 60 and is printed, so its row shows the status badge and the
		// printer icon.
		order(-1, 60, 7, 70, "2024-05-06", 1, 100, 2, 10, 2.3);
		order(-2, 20, 8, 80, "2024-05-07", 0, 101, 1, 100, 23);
		Main main = open(Main.class, new Intent(ctx, Main.class)).get();
		main.findViewById(R.id.imageZamowienia).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tiles slide out
		// The tile path: the list opened from it shows both orders.
		assertEquals(2, count(open(Zamowienia.class, shadowOf(main).getNextStartedActivity()).get(), R.id.zamlista));
		shadowOf(main).clickMenuItem(R.id.menu_zamowienia);
		Zamowienia list = open(Zamowienia.class, started(main)).get();
		assertEquals(2, count(list, R.id.zamlista));
		assertEquals("2", text(list, R.id.ac_lista_ilosc));
		// Rows run newest first, so ZO/1 is row 1; its gross is 10 + 2.30 = 12.30.
		View r = row(list, R.id.zamlista, 1);
		assertEquals("ZO/1 (2024-05-06)|KOWAL|Kowalski|NIP: 123-45|Kraków|N: 10,00 zł, B: 12,30 zł|artykuły (ilość): 1",
				String.join("|", text(r, R.id.zam_numer), text(r, R.id.zam_kod), text(r, R.id.zam_nazwa), text(r, R.id.zam_nip), text(r, R.id.zam_miejscowosc),
						text(r, R.id.zam_wartosc), text(r, R.id.zam_ilosc)));
		assertEquals(View.VISIBLE, r.findViewById(R.id.zam_status).getVisibility());
		assertEquals(R.drawable.printer, shadowOf(((android.widget.ImageView) r.findViewById(R.id.roz_photo)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, row(list, R.id.zamlista, 0).findViewById(R.id.zam_status).getVisibility());
		list.findViewById(R.id.zam_sum).performClick();
		// Net 10 + 100 = 110; gross 12.30 + 123 = 135.30.
		assertEquals("Łącznie NETTO: 110,00 zł", text(list, R.id.zam_netto_sum));
		assertEquals("Łącznie BRUTTO: 135,30 zł", text(list, R.id.zam_brutto_sum));
	}

	private String numery(Activity list) {
		idle();
		StringBuilder b = new StringBuilder();
		ListView lv = list.findViewById(R.id.zamlista);
		// Keeps the first four characters, so "ZO/1 (2024-05-06)" gives "ZO/1".
		for (int i = 0; i < lv.getCount(); i++) b.append(text(row(list, R.id.zamlista, i), R.id.zam_numer).substring(0, 4)).append(' ');
		return b.toString().trim();
	}

	// 1. Quick search, the drawer's filters and sorts, and "Wyczyść" bringing back the whole list.
	@Test
	public void listFiltersSortsAndClears() {
		order(-1, 60, 7, 70, "2024-05-06", 1, 100, 2, 10, 2.3);
		order(-2, 20, 8, 80, "2024-05-07", 0, 101, 1, 100, 23);
		order(-3, 120, 7, 71, "2024-05-05", 0, 100, 1, 3, 0.69);
		Zamowienia list = open(Zamowienia.class, new Intent(ctx, Zamowienia.class)).get();
		// The default order is by date, newest first.
		assertEquals("ZO/2 ZO/1 ZO/3", numery(list));
		((SearchView) list.getActionBar().getCustomView().findViewById(R.id.ac_sfiltr)).setQuery("kow", false);
		// "kow" matches customer 7's code, which orders 1 and 3 belong to.
		assertEquals("ZO/1 ZO/3", numery(list));
		((SearchView) list.getActionBar().getCustomView().findViewById(R.id.ac_sfiltr)).setQuery("", false);
		((SearchView) list.findViewById(R.id.az_zfiltr_ulica)).setQuery("krakowska", false);
		// Typing a street ticks its box; only address 71 is on Krakowska, which ZO/3 uses.
		assertTrue(((android.widget.CheckBox) list.findViewById(R.id.az_zfiltr_ulica_check)).isChecked());
		assertEquals("ZO/3", numery(list));
		((SearchView) list.findViewById(R.id.az_zfiltr_ulica)).setQuery("", false);
		list.findViewById(R.id.az_zfiltr_status_param).performClick(); // ">"
		choose(list, R.id.az_zfiltr_status, 3); // "odebrane" (60)
		// Statuses are 60 for ZO/1, 20 for ZO/2 and 120 for ZO/3, so "> 60" keeps ZO/3.
		assertEquals("ZO/3", numery(list));
		list.findViewById(R.id.az_zfiltr_status_param).performClick(); // "="
		assertEquals("ZO/1", numery(list));
		list.findViewById(R.id.az_zfiltr_status_param).performClick(); // "<"
		assertEquals("ZO/2", numery(list));
		list.findViewById(R.id.az_zfiltr_wartosc_param).performClick(); // ">"
		((SearchView) list.findViewById(R.id.az_zfiltr_wartosc)).setQuery("5", false);
		// Status "< 60" still holds, and ZO/2 is its only order; its value of 100 is above 5.
		assertEquals("ZO/2", numery(list));
		list.findViewById(R.id.az_zfiltr_status_param).performClick(); // off
		// Without the status filter ZO/1's 10 also passes, while ZO/3's 3 does not.
		assertEquals("ZO/2 ZO/1", numery(list));
		list.findViewById(R.id.az_zfiltr_bt_wyczysc).performClick();
		list.findViewById(R.id.az_zfiltr_miejscowosc_param).performClick(); // ascending
		// Towns ascending: Gdańsk, Kraków, Tarnów.
		assertEquals("ZO/2 ZO/1 ZO/3", numery(list));
		list.findViewById(R.id.az_zfiltr_miejscowosc_param).performClick(); // descending
		assertEquals("ZO/3 ZO/1 ZO/2", numery(list));
		list.findViewById(R.id.az_zfiltr_status_param).performClick(); // ">" on "odebrane" again
		list.findViewById(R.id.az_zfiltr_bt_wyczysc).performClick();
		// Clearing brings back all three rows in the first order.
		assertEquals("ZO/2 ZO/1 ZO/3", numery(list));
		assertEquals("3", text(list, R.id.ac_lista_ilosc));
	}

	/** Taps the quantity of a product in the goods picker, as often as given. */
	private void dodajSztuki(Activity picker, String kod, int razy) {
		ListView lv = picker.findViewById(R.id.towpozlista);
		// A tap on the quantity field adds one piece to that product.
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getChildCount(); i++)
			if (text(lv.getChildAt(i), R.id.towa_kod).equals(kod))
				for (int k = 0; k < razy; k++) lv.getChildAt(i).findViewById(R.id.towa_liczba).performClick();
	}

	private String ceny(long idzo) {
		// The order's line prices, sorted by product id and joined with spaces.
		return q("SELECT group_concat(cena, ' ') FROM (SELECT cena FROM ses_zp WHERE idzo = " + idzo + " ORDER BY idtw)");
	}

	// 2. "Dodaj" after this year's sync: the buyer brings his terms and address; each can be
	// changed, and the lines follow the price list, price type and discount.
	@Test
	public void newOrderTakesTheBuyersTermsAndItsLinesFollowEachChange() {
		// An old stamp makes "Dodaj" show a toast and start nothing.
		synchronizacja("20010101000000");
		Zamowienia list = open(Zamowienia.class, new Intent(ctx, Zamowienia.class)).get();
		list.findViewById(R.id.ac_dodaj).performClick();
		idle();
		assertEquals("Aby dodać dokument: przeprowadź synchronizację", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		synchronizacja(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		// A price that gives a half-cent case once the discount applies.
		sql("UPDATE ses_cn SET cena = 3.15 WHERE idck = 11"); // MLEKO's Cena B
		ActivityController<ZamowienieAdd> card = dodaj();
		ZamowienieAdd za = card.get();
		long idzo = za.getIntent().getLongExtra("idzo", 0);
		choose(za, R.id.zamadd_nabywca, 0); // KOWAL
		assertEquals("KOWAL\nKowalski|Cena B|Netto|10,00 %|Przelew", String.join("|", text(za, R.id.zamadd_nabywca), text(za, R.id.zamadd_cennik),
				text(za, R.id.zamadd_typp), text(za, R.id.zamadd_rabat), text(za, R.id.zamadd_formap)));
		assertTrue(text(za, R.id.zamadd_odbiorca).startsWith("adres domyślny\nDługa 5"));
		ZamowienieAddPozycja picker = pozycje(card, R.id.zamadd_pozycje);
		dodajSztuki(picker, "MLEKO", 2);
		dodajSztuki(picker, "CHLEB", 1);
		picker.findViewById(R.id.ac_saveb).performClick();
		card.resume();
		idle();
		// CHLEB's Cena B of 4 less 10 % gives 3.6.
		assertEquals("2.84 3.6", ceny(idzo)); // list B less 10 %, net: 2.835 rounds half up
		choose(za, R.id.zamadd_cennik, 0); // Cena A
		// Cena A: 4 and 6 less 10 % give 3.6 and 5.4.
		assertEquals("3.6 5.4", ceny(idzo));
		choose(za, R.id.zamadd_typp, 0); // Brutto
		// Gross adds 23 %: 3.6 × 1.23 = 4.428 gives 4.43, and 5.4 × 1.23 = 6.642 gives 6.64.
		assertEquals("4.43 6.64", ceny(idzo));
		((EditText) za.findViewById(R.id.zamadd_rabat)).setText("5");
		// A 5 % discount on Cena A: 4 × 0.95 × 1.23 = 4.674 gives 4.67, and 6 × 0.95 × 1.23 =
		// 7.011 gives 7.01.
		assertEquals("4.67 7.01", ceny(idzo));
		choose(za, R.id.zamadd_odbiorca, 1); // magazyn
		choose(za, R.id.zamadd_formap, 0); // Gotówka
		// 2 × 4.67 + 7.01 = 16.35.
		assertEquals("brutto: 16,35 zł", text(za, R.id.txt_brutto));
		za.findViewById(R.id.ac_saveb).performClick();
		// Stored: group 1 (Cena A), type 1 (Brutto), discount 5, payment 1 (Gotówka), and
		// recipient address 71. Net 13.29 and VAT 3.06 add up to 16.35.
		assertEquals("20|7|70|71|1|1|5|1|13.29|3.06", q("SELECT _STATUS, khid, khadid, odadid, grupacen, typceny, rabat, formaplatn, netto, vat FROM ses_zo WHERE idzo = " + idzo));
	}

	/** The card of an order as a tap on its row in the list opens it, over the paused list. */
	private ActivityController<ZamowienieAdd> karta(long idzo) {
		// The first call opens the list; later calls bring back the paused one so it reloads.
		if (lista == null) lista = open(Zamowienia.class, new Intent(ctx, Zamowienia.class));
		else lista.restart().resume();
		idle();
		Zamowienia list = lista.get();
		ListView lv = list.findViewById(R.id.zamlista);
		for (int i = 0; i < lv.getCount(); i++)
			if (((java.util.Map<?, ?>) lv.getItemAtPosition(i)).get("idzo").equals(Long.toString(idzo))) row(list, R.id.zamlista, i).performClick();
		Intent karta = started(list);
		// The list is paused and stopped under the card, as a real start would leave it.
		lista.pause().stop();
		return open(ZamowienieAdd.class, karta);
	}

	private String towary(Activity picker) {
		idle();
		ListView lv = picker.findViewById(R.id.towpozlista);
		shadowOf(lv).populateItems();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) b.append(text(lv.getChildAt(i), R.id.towa_kod)).append(' ');
		return b.toString().trim();
	}

	private void skanuj(Activity picker, String kod) {
		((EditText) picker.findViewById(R.id.scannerHandler)).setText(kod + "\n");
		idle();
	}

	private String ilosci(long idzo) {
		// Each line as idtw:ilosc/_ILOSC@cena, with a NULL ilosc shown as "-".
		return q("SELECT group_concat(x, ' ') FROM (SELECT idtw || ':' || IFNULL(ilosc, '-') || '/' || _ILOSC || '@' || cena AS x FROM ses_zp WHERE idzo = " + idzo + " ORDER BY idtw)");
	}

	// 3. The goods picker: a tap adds one, a long press sets quantity and price, a pack barcode
	// adds its quantity; filters and sorts; "Zapisz" keeps the quantities and "Anuluj" drops them;
	// "Zero" with the price cleared keeps the line at its list price.
	@Test
	public void pickerAddsByTapLongPressAndScanThenSavesOrCancels() {
		order(-1, 20, 7, 70, "2024-05-06", 0, 100, 2, 6, 1.38);
		sql("INSERT INTO ses_zp (idzo, idtw, ilosc, _ILOSC) VALUES (-9, 101, 0, 0)", // another order's emptied line
				"INSERT INTO sec_conf (klucz, wartosc) VALUES ('edycja_ceny_sprzedazy', '1')");
		ActivityController<ZamowienieAdd> card = karta(-1);
		card.get().findViewById(R.id.ac_edytuj_poz).performClick();
		Intent i = started(card.get());
		card.pause();
		ZamowienieAddPozycja picker = open(ZamowienieAddPozycja.class, i).get();
		assertEquals("ZO/1|Kowalski|2 | 2|6,00", String.join("|", text(picker, R.id.ab_text3), text(picker, R.id.ab_text4), text(picker, R.id.ab_text2), text(picker, R.id.ab_text6)));
		assertEquals("MLEKO CHLEB WODA", towary(picker));
		dodajSztuki(picker, "CHLEB", 1);
		// One CHLEB at 4 raises the value from 6 to 10.
		assertEquals("2 | 3|10,00", text(picker, R.id.ab_text2) + "|" + text(picker, R.id.ab_text6));
		row(picker, R.id.towpozlista, 0).performLongClick(); // MLEKO
		Dialog edycja = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, edycja.findViewById(R.id.editCena).getVisibility());
		((EditText) edycja.findViewById(R.id.editNumber)).setText("5");
		((EditText) edycja.findViewById(R.id.editCena)).setText("2,50");
		edycja.findViewById(R.id.editOK).performClick();
		skanuj(picker, "5900001");
		// The long press set MLEKO to 5 at 2.50, and the pack added 6, so _ILOSC is 11. ilosc
		// keeps 2 until saving, and CHLEB's new line has no ilosc yet.
		assertEquals("100:2/11@2.5 101:-/1@4", ilosci(-1));
		choose(picker, R.id.at_zfiltr_rodzaj, 1); // NABIAŁ, the first entry after "<wszystkie>"
		assertEquals("MLEKO WODA", towary(picker));
		skanuj(picker, "5900001");
		// A second pack scan, with the kind filter on, adds 6 more: 17.
		assertEquals("100:2/17@2.5 101:-/1@4", ilosci(-1));
		choose(picker, R.id.at_zfiltr_katalog, 1); // NAPOJE
		assertEquals("WODA", towary(picker));
		picker.findViewById(R.id.at_zfiltr_bt_wyczysc).performClick();
		assertEquals("MLEKO CHLEB WODA", towary(picker));
		((android.widget.CheckBox) picker.findViewById(R.id.at_zfiltr_w_magazynie_check)).setChecked(true);
		// Only MLEKO has a stock row.
		assertEquals("MLEKO", towary(picker));
		picker.findViewById(R.id.at_zfiltr_bt_wyczysc).performClick();
		picker.findViewById(R.id.at_zfiltr_kod_param).performClick();
		picker.findViewById(R.id.at_zfiltr_kod_param).performClick();
		// Two taps sort by code descending.
		assertEquals("WODA MLEKO CHLEB", towary(picker));
		skanuj(picker, "5900002"); // WODA, which has no price
		skanuj(picker, "123");
		// A code that matches no pack barcode is refused with a toast.
		assertEquals("Nieprawidłowy kod kreskowy.", ShadowToast.getTextOfLatestToast());
		picker.findViewById(R.id.ac_saveb).performClick();
		assertTrue(picker.isFinishing());
		// Saving copies _ILOSC into ilosc, and WODA is stored at price 0.
		assertEquals("100:17/17@2.5 101:1/1@4 102:1/1@0", ilosci(-1));
		// The other order's emptied line is left as it was.
		assertEquals("101|0", q("SELECT idtw, ilosc FROM ses_zp WHERE idzo = -9"));
		assertEquals("2", q("SELECT lp FROM ses_zp WHERE idzo = -1 AND idtw = 101"));

		card.resume();
		picker = pozycje(card, R.id.zamadd_pozycje);
		dodajSztuki(picker, "CHLEB", 2);
		ListView lv = picker.findViewById(R.id.towpozlista);
		for (int k = 0; k < lv.getChildCount(); k++) if (text(lv.getChildAt(k), R.id.towa_kod).equals("CHLEB")) lv.getChildAt(k).performLongClick();
		edycja = ShadowDialog.getLatestDialog();
		((EditText) edycja.findViewById(R.id.editCena)).setText(""); // "Zero" with the price cleared: the list price
		edycja.findViewById(R.id.editZero).performClick();
		// Cancel drops the extra CHLEB and the "Zero" change, so the lines stay as they were
		// saved.
		picker.findViewById(R.id.ac_cancelb).performClick();
		assertEquals("100:17/17@2.5 101:1/1@4 102:1/1@0", ilosci(-1));
	}

	private void zapisz(Activity card, String komunikat) {
		card.findViewById(R.id.ac_saveb).performClick();
		// The toast names the first missing item, in the order the calls below uncover them.
		assertEquals(komunikat, ShadowToast.getTextOfLatestToast());
	}

	// 4. "Zapisz" names what is missing, then saves; a tap on a line packs it; the list shows the order.
	@Test
	public void savingNamesWhatIsMissingThenTheListShowsTheOrder() {
		ActivityController<ZamowienieAdd> card = dodaj();
		ZamowienieAdd za = card.get();
		long idzo = za.getIntent().getLongExtra("idzo", 0);
		zapisz(za, "Nie wskazano adresu dostawy.");
		choose(za, R.id.zamadd_nabywca, 1); // NOWAK, who has no terms of his own
		zapisz(za, "Nie wskazano cennika.");
		choose(za, R.id.zamadd_cennik, 1);
		zapisz(za, "Nie wskazano typu ceny.");
		choose(za, R.id.zamadd_typp, 1);
		zapisz(za, "Nie wskazano formy płatności.");
		choose(za, R.id.zamadd_formap, 1);
		zapisz(za, "Brak pozycji w zamówieniu.");
		ZamowienieAddPozycja picker = pozycje(card, R.id.zamadd_pozycje);
		dodajSztuki(picker, "MLEKO", 2);
		picker.findViewById(R.id.ac_saveb).performClick();
		card.resume();
		idle();
		// A tap on a line marks it packed.
		row(za, R.id.zamadd_lista, 0).performClick();
		assertEquals("spakowano: 1/1", text(za, R.id.txt_szt));
		assertEquals("1", q("SELECT _SPAKOWANE FROM ses_zp WHERE idzo = " + idzo));
		za.findViewById(R.id.ac_saveb).performClick();
		// Once the order is saved, the bottom buttons are hidden.
		assertEquals(View.GONE, za.findViewById(R.id.buttons_down).getVisibility());
		// Entry 1 of each picker gave group 2 and type 2, and the payment entry gave 3. Two MLEKO
		// at Cena B of 3 give net 6 and VAT 1.38.
		assertEquals("20|8|80|80|2|2|0|3|6|1.38", q("SELECT _STATUS, khid, khadid, odadid, grupacen, typceny, rabat, formaplatn, netto, vat FROM ses_zo WHERE idzo = " + idzo));
		za.onBackPressed();
		assertTrue(za.isFinishing());
		card.pause().stop().destroy();
		lista.restart().resume();
		idle();
		View r = row(lista.get(), R.id.zamlista, 0);
		// The new order is row 0 of the list, with customer 8's town.
		assertEquals("NOWAK|Gdańsk|N: 6,00 zł, B: 7,38 zł", text(r, R.id.zam_kod) + "|" + text(r, R.id.zam_miejscowosc) + "|" + text(r, R.id.zam_wartosc));
	}

	private String zamowienia() {
		return q("SELECT group_concat(r, ' ; ') FROM (SELECT z.*, (SELECT group_concat(p.idtw || ',' || p.ilosc || ',' || p._ILOSC || ',' || p.cena || ',' || IFNULL(p.cenaBaza, '-') || ','"
				+ " || p.wartNetto || ',' || p.wartVat, '/') FROM ses_zp AS p WHERE p.idzo = z.idzo) AS r FROM ses_zo AS z ORDER BY _ID) AS z");
	}

	// 5. An order opened from the list is read-only and stays as it was; "Edytuj" changes it, "Nie"
	// leaves it as it was; "Usuń" deletes drafts and refuses synchronised orders.
	@Test
	public void savedOrderOpensReadOnlyEditsAndDeletes() {
		order(-1, 20, 7, 70, "2024-05-06", 0, 100, 2, 6, 1.38);
		order(-3, 60, 7, 70, "2024-05-05", 0, 101, 1, 4, 0.92);
		// Group 5, which the card names Bazowa.
		sql("UPDATE ses_zo SET grupacen = 5 WHERE idzo = -1");
		// A snapshot of headers and lines, compared after each visit that must not change them.
		String was = zamowienia() + q("SELECT group_concat(_STATUS || ',' || IFNULL(opis, '-') || ',' || khid || ',' || grupacen || ',' || printed) FROM ses_zo");
		ActivityController<ZamowienieAdd> card = karta(-1);
		assertEquals("Bazowa", text(card.get(), R.id.zamadd_cennik));
		assertFalse(card.get().findViewById(R.id.zamadd_opis).isEnabled());
		// Pausing and resuming a read-only card writes nothing.
		card.pause().resume();
		idle();
		card.get().onBackPressed();
		card.pause().stop().destroy();
		assertEquals(was, zamowienia() + q("SELECT group_concat(_STATUS || ',' || IFNULL(opis, '-') || ',' || khid || ',' || grupacen || ',' || printed) FROM ses_zo"));

		card = karta(-1);
		card.get().findViewById(R.id.ac_edytuj_zam).performClick();
		((EditText) card.get().findViewById(R.id.zamadd_opis)).setText("pilne");
		card.get().onBackPressed();
		answer(AlertDialog.BUTTON_NEGATIVE); // "Nie"
		card.pause().stop().destroy();
		assertEquals(was, zamowienia() + q("SELECT group_concat(_STATUS || ',' || IFNULL(opis, '-') || ',' || khid || ',' || grupacen || ',' || printed) FROM ses_zo"));

		card = karta(-1);
		card.get().findViewById(R.id.ac_edytuj_zam).performClick();
		((EditText) card.get().findViewById(R.id.zamadd_opis)).setText("pilne");
		((EditText) card.get().findViewById(R.id.zamadd_nabywca)).setText("NOW");
		// Typing part of a code first narrows the buyer picker, so its entry 0 is customer 8.
		choose(card.get(), R.id.zamadd_nabywca, 0); // NOWAK
		card.get().findViewById(R.id.ac_saveb).performClick();
		card.get().onBackPressed();
		card.pause().stop().destroy();
		// The recipient follows the new buyer, to address 80.
		assertEquals("pilne|8|80", q("SELECT opis, khid, odadid FROM ses_zo WHERE idzo = -1"));
		card = karta(-1); // the list, back on screen, shows the new buyer
		assertEquals("NOWAK", text(row(lista.get(), R.id.zamlista, 0), R.id.zam_kod));
		card.get().findViewById(R.id.ac_usun_zam).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(card.get().isFinishing());
		// Deleting the draft removes its header and its lines.
		assertEquals("0|0", q("SELECT (SELECT COUNT(*) FROM ses_zo WHERE idzo = -1), (SELECT COUNT(*) FROM ses_zp WHERE idzo = -1)"));
		card.pause().stop().destroy();

		card = karta(-3);
		card.get().findViewById(R.id.ac_usun_zam).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Zamówenie zsynchronizowane z Handel nie może być usunięte.", ShadowToast.getTextOfLatestToast());
		// The synchronised order keeps its status 60.
		assertEquals("60", q("SELECT _STATUS FROM ses_zo WHERE idzo = -3"));
		card.pause().stop().destroy();

		card = dodaj(); // a new order that is given up
		long idzo = card.get().getIntent().getLongExtra("idzo", 0);
		choose(card.get(), R.id.zamadd_nabywca, 0);
		ZamowienieAddPozycja picker = pozycje(card, R.id.zamadd_pozycje);
		dodajSztuki(picker, "MLEKO", 1);
		picker.findViewById(R.id.ac_saveb).performClick();
		card.resume();
		card.get().findViewById(R.id.ac_cancelb).performClick();
		// "Nie" gives up the new order, and its header and line are removed.
		answer(AlertDialog.BUTTON_NEGATIVE);
		card.pause().stop().destroy();
		assertEquals("0|0", q("SELECT (SELECT COUNT(*) FROM ses_zo WHERE idzo = " + idzo + "), (SELECT COUNT(*) FROM ses_zp WHERE idzo = " + idzo + ")"));
	}

	// 6. The favourites in the action bar open another open order; switching changes no status.
	@Test
	public void favouritesOpenAnotherOrderWithoutChangingStatuses() {
		order(-1, 21, 7, 70, "2024-05-06", 1, 100, 2, 6, 1.38);
		order(-2, 20, 8, 80, "2024-05-07", 0, 101, 1, 4, 0.92);
		order(-3, 60, 7, 70, "2024-05-05", 0, 101, 1, 4, 0.92);
		ActivityController<ZamowienieAdd> card = karta(-2);
		card.get().getActionBar().getCustomView().findViewById(R.id.ac_favourites).performClick();
		AlertDialog ulubione = ShadowAlertDialog.getLatestAlertDialog();
		// Only the orders with status 21 and 20 are offered; ZO/3 with status 60 is not.
		assertEquals("[ZO/1 \nKowalski, ZO/2 \nNowak]", Arrays.toString(shadowOf(ulubione).getItems()));
		shadowOf(ulubione).clickOnItem(0);
		assertTrue(card.get().isFinishing());
		Intent i = started(card.get());
		card.pause().stop().destroy();
		ActivityController<ZamowienieAdd> other = open(ZamowienieAdd.class, i);
		assertEquals("ZO/1", text(other.get(), R.id.ac_details));
		other.pause().stop().destroy();
		// Switching orders left every status as it was.
		assertEquals("21,20,60", q("SELECT group_concat(_STATUS) FROM ses_zo"));
	}

	/** "Drukuj" on the card; the jobs that reach the printer: the warm-up, then the printout. */
	private String drukuj(Activity card, BluetoothDevice printer) throws Exception {
		ShadowBluetoothDevice.reset(); // a fresh socket for each connection, as on a phone
		BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		final LinkedBlockingQueue<byte[]> jobs = new LinkedBlockingQueue<byte[]>();
		// Each write to the socket's stream becomes one job, so the bytes are caught without a
		// reader.
		shadowOf(socket).setOutputStream(new PipedOutputStream() {
			@Override
			public void write(byte b[], int off, int len) {
				jobs.add(Arrays.copyOfRange(b, off, off + len));
			}
		});
		card.findViewById(R.id.ac_druk).performClick();
		// Bytes are decoded as windows-1250 so that Polish letters compare.
		assertEquals(" \n", new String(jobs.poll(10, TimeUnit.SECONDS), "windows-1250"));
		String wydruk = new String(jobs.poll(10, TimeUnit.SECONDS), "windows-1250");
		// The print waits for the printer off the main thread, so the looper is idled until its
		// toast arrives.
		untilPrinted();
		assertEquals("Wydrukowano..", ShadowToast.getTextOfLatestToast());
		return wydruk;
	}

	/** Idles the main looper until a print, which waits for the printer off the main thread, posts its result. */
	static void untilPrinted() throws InterruptedException {
		// At most 100 rounds of 100 ms, about ten seconds; the loop stops as soon as the toast
		// appears.
		for (int i = 0; i < 100 && !"Wydrukowano..".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// 7. "Drukuj" sends the order to the paired printer in the template of the order type and
	// marks it printed; it prints again after the screen was left and shown again.
	@Test
	public void printGoesToThePairedPrinterAndMarksTheOrderPrinted() throws Exception {
		order(-1, 20, 7, 70, "2024-05-06", 0, 100, 2, 15, 3.45); // 2 at 7.50: a whole-number value
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = adapter.getRemoteDevice(DRUKARKA);
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		ActivityController<ZamowienieAdd> card = karta(-1);
		String wydruk = drukuj(card.get(), printer);
		// The seller comes from ses_wl and the buyer's address from address 70; the total is also
		// written out in words.
		for (String s : new String[] {"Zamówienie", "ZO/1", "Sprzedawca:\n Hurtownia Polna, \n 999 \n Polna 1\n 00-001 Warszawa", "Nabywca:", " Kowalski",
				" Długa 5\n 30-001 Kraków PL", "NIP: 123-45", "1.  Mleko 1l", "Razem:   18,45", "Słownie:   osiemnaście złotych czterdzieści pięć groszy"})
			assertTrue(s + " in " + wydruk, wydruk.contains(s));
		// The line of the first template: unit, quantity 2, VAT rate 23, price 7,50, VAT 3,45, net
		// 15,00 and gross 18,45.
		assertTrue(wydruk, wydruk.matches("(?s).*sztuka +2 +23 +7,50 +3,45 +15,00 +18,45 .*"));
		// Printing moves the draft from status 20 to 21 and sets printed.
		assertEquals("21|1", q("SELECT _STATUS, printed FROM ses_zo WHERE idzo = -1"));
		card.pause().resume(); // leaving the screen closes its socket
		idle();
		// Template 1 lays the line out differently.
		sql("UPDATE ses_doctype SET szablon_wydruku = 1");
		wydruk = drukuj(card.get(), printer);
		assertTrue(wydruk, wydruk.matches("(?s).*Nabywca:.*sztuka +23 +2,00 +9,23 +18,45\n.*Razem:   18,45.*"));
		// Printing again leaves the status and printed flag as they were.
		assertEquals("21|1", q("SELECT _STATUS, printed FROM ses_zo WHERE idzo = -1"));
	}

	// 8. "Zamówienie" on a customer's card starts his order, which the list shows with his town.
	@Test
	public void orderFromTheCustomersCardIsListedWithItsTown() {
		KontrahentAdd kh = open(KontrahentAdd.class, new Intent(ctx, KontrahentAdd.class).putExtra("mode", 0).putExtra("idkh", 7L)).get(); // as Kontrahenci opens it
		kh.findViewById(R.id.ac_dodaj_kh_zam).performClick();
		ActivityController<ZamowienieAdd> card = open(ZamowienieAdd.class, started(kh));
		choose(card.get(), R.id.zamadd_odbiorca, 1); // magazyn, in Tarnów
		ZamowienieAddPozycja picker = pozycje(card, R.id.zamadd_pozycje);
		dodajSztuki(picker, "MLEKO", 1);
		picker.findViewById(R.id.ac_saveb).performClick();
		card.resume();
		idle();
		card.get().findViewById(R.id.ac_saveb).performClick();
		// The list shows Kraków, the town of the buyer's address 70, not Tarnów of the chosen
		// recipient address.
		assertEquals("Kraków", text(row(open(Zamowienia.class, new Intent(ctx, Zamowienia.class)).get(), R.id.zamlista, 0), R.id.zam_miejscowosc));
	}
}
