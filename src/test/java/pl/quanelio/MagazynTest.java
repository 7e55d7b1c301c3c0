/*
 * Robolectric tests of the warehouse-document screens: the document list opened from Main, a
 * document opened from that list, scanning into its positions, the Barcode_scanner it starts,
 * saving an edited document and the delivery list of one position. setUp prepares the schema, and
 * most tests fill it with seed(). Each test then walks the screens through clicks, typed text and
 * scanned codes, and checks both the widgets and the rows left in the database. Screens hand over
 * through the intents they start, which the helpers rebuild into the next activity. AsyncTask work
 * runs inline and idle() drains the main looper, so results are visible right after each action.
 */
package pl.quanelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Warehouse documents: the list as Main's "magazyn" tile opens it, a document from the list, its
 * scanning, Barcode_scanner as its positions tab starts it, saving, and DokMagazynowyDostawy.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazynTest {

	/**
	 * The application context that opens the database and builds the intents.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * One connection per test, opened in setUp and used by seed() and by every direct read and
	 * write.
	 */
	private sec_SQLite db;

	@Before
	public void setUp() {
		// Replaces the AsyncTask executor with one that runs each task at once on the calling
		// thread, so loads started by the screens finish before the next line. Work they post to
		// the main looper still waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Constructed only for its effect on the database; the object is not kept.
		new sec_SQLite_Init(ctx);
		db = new sec_SQLite(ctx);
	}

	/**
	 * Fills the tables every flow reads: two customers with one address each, two goods of which
	 * only idtw 3 has szczegolowa_ewidencja set, a packaging code holding 6 units of idtw 4, and
	 * three documents with _STATUS 20, 40 and 60 plus their positions. It also adds three
	 * deliveries of idtw 3 (two in magazyn 1, one in magazyn 2), one location and one document
	 * type. The assertions name these ids, such as position 21 (2 units of idtw 3 on WZ/1) and
	 * delivery 31 (5 units).
	 */
	private void seed() {
		for (String sql : new String[] {
				"INSERT INTO ses_kh (_STATUS, idkh, nip, kod, nazwa) VALUES (0, 7, '1234563218', 'KH7', 'Sklep Jan'), (0, 8, '9876543210', 'KH8', 'Hurtownia Ewa')",
				"INSERT INTO ses_ad (_STATUS, idad, idkh, ulica, miejscowosc, nazwaAdr) VALUES (0, 1, 7, 'Długa', 'Warszawa', 'adres domyślny'), (0, 2, 8, 'Polna', 'Kraków', 'adres domyślny')",
				"INSERT INTO ses_tw (idtw, kod, nazwa, kodpaskowy, szczegolowa_ewidencja) VALUES (3, 'MLT', 'Młotek', '5901234123457', 1), (4, 'PDZ', 'Pędzel', '5900000000004', 0)",
				"INSERT INTO ses_tw_op (kodkreskowy, idtw, ilosc) VALUES ('OP6', 4, 6)",
				"INSERT INTO ses_mg (_STATUS, idmg, idkh, kod, typ_dk, data, numerWSerii, ilosc, netto, wartoscWz, magazyn, opis) VALUES"
						+ " (20, 13, 7, 'WZ/1', 'WZ', '2024-05-06', 1, 3, 40, 50, 1, 'pilne'),"
						+ " (40, 14, 8, 'PZ/2', 'PZ', '2024-05-07', 2, 2, 100, 123, 1, ''),"
						+ " (60, 15, 8, 'WZ/3', 'WZ', '2024-05-08', 3, 1, 8, 10, 2, '')",
				"INSERT INTO ses_mz (idmg, idmz, idtw, ilosc, kod, data, cena, jm, magazyn, wartNetto, lp) VALUES"
						+ " (13, 21, 3, 2, 'MLT', '2024-05-06', 10, 'szt', 1, 20, 1), (13, 22, 4, 1, 'PDZ', '2024-05-06', 4, 'szt', 1, 4, 2),"
						+ " (14, 23, 3, 2, 'MLT', '2024-05-07', 50, 'szt', 1, 100, 1), (15, 24, 3, 1, 'MLT', '2024-05-08', 8, 'szt', 2, 8, 1)",
				"INSERT INTO ses_dw (iddw, idkh, idtw, ilosc, kod, data, cena, magazyn, lokalizacja) VALUES"
						+ " (31, 8, 3, 5, 'SN1', '2024-01-01', 9, 1, 1), (32, 8, 3, 1, 'SN2', '2024-01-02', 9, 1, 1), (33, 8, 3, 4, 'SN3', '2024-01-03', 9, 2, 1)",
				"INSERT INTO ses_lk (_STATUS, idlk, kod, kodpaskowy) VALUES (0, 1, 'A1', 'LOK1')",
				"INSERT INTO ses_doctype (idsd, typDk, typDkNazwa, rodzajDk) VALUES (5, 'WZ', 'Wydanie zewnętrzne', 'M')",
		}) db.execSQL(sql);
	}

	/**
	 * Returns the first column of the first row, or null both when nothing matches and when the
	 * value is SQL NULL. An aggregate such as SUM over no rows therefore also comes back as null.
	 */
	private String one(String tbl, String col, String where) {
		Cursor c = db.select_one_field(tbl, col, where);
		String s = c.getCount() == 0 || c.isNull(0) ? null : c.getString(0);
		c.close();
		return s;
	}

	private static void idle() {
		// Runs everything posted to the main looper, including tasks delayed by up to one second,
		// so toasts, list refreshes and startActivity calls made from posted work have happened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static Intent started(Activity a) {
		// Idles first because a screen may start its next activity from posted work.
		idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** A keyboard-wedge scanner: the code's characters, then a newline. */
	private static void scan(EditText field, String code) {
		// The trailing newline is what ends one code; appending it as a separate step imitates the
		// scanner's Enter key.
		field.append(code);
		field.append("\n");
		idle();
	}

	@SuppressWarnings("unchecked")
	private static List<String> rows(ListView lv, String key) {
		idle();
		List<String> r = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) r.add(((Map<String, String>) lv.getAdapter().getItem(i)).get(key));
		return r;
	}

	private DokMagazynowe list() {
		// Opens the list as a user does, through Main's tile, so DokMagazynowe receives the extras
		// that Main sets.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.imageMagazyn).performClick();
		DokMagazynowe l = Robolectric.buildActivity(DokMagazynowe.class, started(main)).setup().get();
		idle();
		return l;
	}

	@Test
	public void documentListWithItsSearchFiltersAndSorts() {
		DokMagazynowe l = list();
		// On an empty database the list reports it is empty; after seeding, reopening it shows the
		// three documents.
		assertEquals("Lista jest pusta - dodaj dokument lub przeprowadź synchronizację", ShadowToast.getTextOfLatestToast());
		seed();
		l = list();
		ListView lv = l.findViewById(R.id.maglista);
		// The default sort shows the newest document first.
		assertEquals("[WZ/3, PZ/2, WZ/1]", rows(lv, "kod").toString());
		assertEquals("[KH8, KH8, KH7]", rows(lv, "kodkh").toString());
		assertEquals("[magazyn 2, magazyn 1, magazyn 1]", rows(lv, "magazyn").toString());
		assertEquals("[2024-05-08, 2024-05-07, 2024-05-06]", rows(lv, "data").toString());
		// The value column shows wartoscWz, not netto, with a currency suffix.
		assertEquals("[10 zł, 123 zł, 50 zł]", rows(lv, "wartoscWz").toString());
		assertEquals("[ilość: 1, ilość: 2, ilość: 3]", rows(lv, "ilosc").toString());
		assertEquals("3", ((TextView) l.findViewById(R.id.ac_lista_ilosc)).getText().toString());

		// The quick filter sits in the action bar's custom view. It matches across fields
		// regardless of letter case, so a customer-name fragment and a document-code fragment each
		// narrow the list.
		SearchView quick = l.getActionBar().getCustomView().findViewById(R.id.ac_sfiltr);
		quick.setQuery("jan", false);
		assertEquals("[WZ/1]", rows(lv, "kod").toString());
		quick.setQuery("pz", false);
		assertEquals("[PZ/2]", rows(lv, "kod").toString());
		quick.setQuery("", false);

		// Each advanced filter field is tried alone and cleared before the next. The third array
		// holds the codes left for the matching entry of the second, and the typed text doubles as
		// the failure message.
		int[] fields = {R.id.az_zfiltr_numer, R.id.az_zfiltr_nip, R.id.az_zfiltr_kod, R.id.az_zfiltr_nazwa, R.id.az_zfiltr_miejscowosc, R.id.az_zfiltr_ulica};
		String[] typed = {"2", "987", "wz", "hurt", "warsz", "poln"};
		String[] shown = {"[PZ/2]", "[WZ/3, PZ/2]", "[WZ/3, WZ/1]", "[WZ/3, PZ/2]", "[WZ/1]", "[WZ/3, PZ/2]"};
		for (int i = 0; i < fields.length; i++) {
			((SearchView) l.findViewById(fields[i])).setQuery(typed[i], false);
			assertEquals(typed[i], shown[i], rows(lv, "kod").toString());
			((SearchView) l.findViewById(fields[i])).setQuery("", false);
		}
		l.findViewById(R.id.az_zfiltr_status).performClick();
		// Per the item order noted, index 2 selects status 40.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // <wszystkie>, robocze (20), 40, ...
		// The status operator button cycles: the first click gives > and keeps only status 60
		// (WZ/3), the next gives = and keeps only status 40 (PZ/2).
		l.findViewById(R.id.az_zfiltr_status_param).performClick();
		assertEquals("[WZ/3]", rows(lv, "kod").toString()); // >
		l.findViewById(R.id.az_zfiltr_status_param).performClick();
		assertEquals("[PZ/2]", rows(lv, "kod").toString()); // =
		// The quick filter combines with the status filter, and the count in the action bar
		// follows the rows shown, here 0.
		quick.setQuery("KH7", false);
		assertEquals("[]", rows(lv, "kod").toString());
		assertEquals("0", ((TextView) l.findViewById(R.id.ac_lista_ilosc)).getText().toString());
		quick.setQuery("", false);
		l.findViewById(R.id.az_zfiltr_bt_wyczysc).performClick();
		// One click on the value operator gives >, so 100 keeps only the document worth 123.
		l.findViewById(R.id.az_zfiltr_wartosc_param).performClick();
		((SearchView) l.findViewById(R.id.az_zfiltr_wartosc)).setQuery("100", false);
		assertEquals("[PZ/2]", rows(lv, "kod").toString()); // > 100
		l.findViewById(R.id.az_zfiltr_bt_wyczysc).performClick();
		assertEquals("[WZ/3, PZ/2, WZ/1]", rows(lv, "kod").toString());

		// One click on each sort button sorts by that column in ascending order. Where rows tie,
		// only the part of the order that is fixed is checked.
		int[] sorts = {R.id.az_zfiltr_numer_param, R.id.az_zfiltr_nip_param, R.id.az_zfiltr_kod_param, R.id.az_zfiltr_nazwa_param,
				R.id.az_zfiltr_miejscowosc_param, R.id.az_zfiltr_ulica_param};
		String[] ascending = {"[WZ/1, PZ/2, WZ/3]", "[WZ/1, ", "[PZ/2, WZ/1, WZ/3]", ", WZ/1]", ", WZ/1]", "[WZ/1, "};
		for (int i = 0; i < sorts.length; i++) {
			l.findViewById(sorts[i]).performClick();
			assertTrue(ascending[i], rows(lv, "kod").toString().contains(ascending[i]));
		}
		// After the loop the code column is already sorted ascending; two more clicks end in
		// descending code order.
		l.findViewById(R.id.az_zfiltr_kod_param).performClick();
		l.findViewById(R.id.az_zfiltr_kod_param).performClick();
		assertEquals("[WZ/3, WZ/1, PZ/2]", rows(lv, "kod").toString());
		l.findViewById(R.id.az_zfiltr_bt_wyczysc).performClick();
		// Clearing resets filters and sort to the default order.
		assertEquals("[WZ/3, PZ/2, WZ/1]", rows(lv, "kod").toString());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The document as a tap on its row of the list opens it. */
	private ActivityController<DokMagazynowyAdd> open(String kod) {
		// The tap goes to the row's mag_rl view taken from the adapter; the document screen is
		// then built from the intent the list started.
		DokMagazynowe l = list();
		ListView lv = l.findViewById(R.id.maglista);
		lv.getAdapter().getView(rows(lv, "kod").indexOf(kod), null, lv).findViewById(R.id.mag_rl).performClick();
		ActivityController<DokMagazynowyAdd> d = Robolectric.buildActivity(DokMagazynowyAdd.class, started(l)).setup();
		idle();
		return d;
	}

	@Test
	public void documentFromTheListShowsHeaderAndPositions() {
		seed();
		// Pairs one unit of delivery 31 with position 21 so that the first position shows partial
		// progress.
		db.execSQL("INSERT INTO ses_pw (idpw, iddw, idmg, idmz, idtw, ilosc) VALUES (1, 31, 13, 21, 3, 1)");
		DokMagazynowyAdd d = open("WZ/1").get();
		assertEquals("WZ/1", ((TextView) d.getActionBar().getCustomView().findViewById(R.id.ac_details)).getText().toString());
		assertEquals("Sklep Jan|WZ|2024-05-06|pilne", text(d, R.id.mag_odbiorca) + "|" + text(d, R.id.mag_typ_dokumentu) + "|"
				+ text(d, R.id.mag_data) + "|" + text(d, R.id.mag_opis));
		ListView lv = d.findViewById(R.id.magaddlista);
		// Each position shows paired over ordered quantity: 1 of 2 for position 21 and 0 of 1 for
		// position 22.
		assertEquals("[ilość: 1/2 szt, ilość: 0/1 szt]", rows(lv, "ilosc/ilosc").toString());
		assertEquals("[MLT, PDZ]", rows(lv, "kod").toString());
		// 1 paired of 2 ordered gives a progress of 50.
		assertEquals(50, ((ProgressBar) lv.getAdapter().getView(0, null, lv).findViewById(R.id.mz_progress)).getProgress());
		// A position ordering 0 units is added to WZ/3, and its progress is expected to be 0.
		db.execSQL("INSERT INTO ses_mz (idmg, idmz, idtw, ilosc, kod, jm, magazyn) VALUES (15, 25, 4, 0, 'PDZ', 'szt', 2)");
		lv = open("WZ/3").get().findViewById(R.id.magaddlista);
		assertEquals(0, ((ProgressBar) lv.getAdapter().getView(1, null, lv).findViewById(R.id.mz_progress)).getProgress());
	}

	@Test
	public void scanningInThePositionsTab() {
		seed();
		ActivityController<DokMagazynowyAdd> c = open("WZ/1");
		DokMagazynowyAdd d = c.get();
		EditText field = d.findViewById(R.id.barcodeHandler);
		// OP6 is a packaging code holding 6 of idtw 4, so one scan records 6 units on position 22,
		// more than its ordered 1, as the list shows.
		scan(field, "OP6");
		assertEquals("6", one("ses_pw", "SUM(ilosc)", "idmz = 22"));
		// The goods barcode of idtw 3 adds one unit to position 21.
		scan(field, "5901234123457");
		assertEquals("1", one("ses_pw", "SUM(ilosc)", "idmz = 21"));
		// An unknown code only raises a toast; the pairing table still holds two rows.
		scan(field, "123");
		assertEquals("Nieprawidłowy kod kreskowy.", ShadowToast.getTextOfLatestToast());
		assertEquals("2", one("ses_pw", "COUNT(*)", null));
		assertEquals("[ilość: 1/2 szt, ilość: 6/1 szt]", rows((ListView) d.findViewById(R.id.magaddlista), "ilosc/ilosc").toString());
		d.findViewById(R.id.footer_button).performClick();
		Intent scanner = started(d);
		// The document is paused and stopped while the scanner runs its whole lifecycle, then
		// brought back, as when the scanner is opened and closed.
		c.pause().stop();
		Robolectric.buildActivity(Barcode_scanner.class, scanner).setup().pause().stop().destroy();
		c.restart().start().resume();
		idle();
		scan((EditText) d.findViewById(R.id.barcodeHandler), "5901234123457");
		// After coming back, the same barcode is recorded as a new row, bringing position 21 to 2
		// units.
		assertEquals("3", one("ses_pw", "COUNT(*)", null));
		assertEquals("2", one("ses_pw", "SUM(ilosc)", "idmz = 21"));
	}

	@Test
	public void savingAChangedDocumentTouchesNoOtherDocument() {
		seed();
		// Creates a temporary document whose two positions use negative idmz values. The others
		// snapshot records every document with idmg > 0 and its positions, to show afterwards that
		// the save left them unchanged.
		long idmg = sec_flying_methods.insert_temp_mg(ctx, 0L);
		db.execSQL("INSERT INTO ses_mz (idmg, idmz, idtw, ilosc, kod, data, cena, jm, magazyn, wartNetto, lp) VALUES"
				+ " (" + idmg + ", -1, 3, 2, 'MLT', '2024-05-09', 10, 'szt', 1, 20, 1), (" + idmg + ", -2, 4, 3, 'PDZ', '2024-05-09', 4, 'szt', 1, 12, 2)");
		String mz = "group_concat(idmg || ':' || idtw || ':' || ilosc || ':' || cena || ':' || magazyn || ':' || wartNetto || ':' || lp)";
		String mg = "group_concat(idkh || typ_dk || data || opis)";
		String others = one("ses_mz", mz, "idmg > 0") + one("ses_mg", mg, "idmg > 0");
		// mode 1 with the idmg extra opens that temporary document for editing.
		Intent intent = new Intent(ctx, DokMagazynowyAdd.class).putExtra("mode", 1).putExtra("idmg", idmg);
		DokMagazynowyAdd d = Robolectric.buildActivity(DokMagazynowyAdd.class, intent).setup().get();
		idle();
		((EditText) d.findViewById(R.id.mag_odbiorca)).setText("sklep");
		// Tapping the field after typing part of a customer name opens a picker; its first entry
		// is expected to be customer 7.
		d.findViewById(R.id.mag_odbiorca).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The first document type offered is expected to be WZ.
		d.findViewById(R.id.mag_typ_dokumentu).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) d.findViewById(R.id.mag_data)).setText("2024-06-01");
		((EditText) d.findViewById(R.id.mag_opis)).setText("na jutro");
		// Going back with unsaved changes asks first; the positive button saves and finishes.
		d.onBackPressed();
		android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Czy zapisać zmiany?", shadowOf(ask).getMessage().toString());
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(d.isFinishing());
		assertEquals("7|WZ|2024-06-01|na jutro", one("ses_mg", "idkh || '|' || typ_dk || '|' || data || '|' || opis", "idmg = " + idmg));
		// The positions keep their values and lp order through the save.
		assertEquals(idmg + ":3:2:10:1:20:1," + idmg + ":4:3:4:1:12:2", one("ses_mz", mz, "idmg = " + idmg));
		assertEquals(others, one("ses_mz", mz, "idmg > 0") + one("ses_mg", mg, "idmg > 0"));
	}

	/** Barcode_scanner as the positions tab's button starts it for the document kod. */
	private Barcode_scanner scanner(String kod) {
		// Opens the document from the list, then starts Barcode_scanner with the intent its footer
		// button sends.
		DokMagazynowyAdd d = open(kod).get();
		d.findViewById(R.id.footer_button).performClick();
		Barcode_scanner b = Robolectric.buildActivity(Barcode_scanner.class, started(d)).setup().get();
		idle();
		return b;
	}

	private static void tap(Barcode_scanner b, int row) {
		// The tap goes to the komorka view of a row built by the adapter.
		ListView lv = b.findViewById(R.id.barcode_list);
		lv.getAdapter().getView(row, null, lv).findViewById(R.id.komorka).performClick();
		idle();
	}

	@Test
	public void outgoingDocumentPairsDeliveriesUpToThePositionsQuantity() {
		seed();
		// Delivery 31 already pairs one unit with position 24 of another document; the last check
		// shows that row is left alone.
		db.execSQL("INSERT INTO ses_pw (idpw, iddw, idmg, idmz, idtw, ilosc, kod) VALUES (91, 31, 15, 24, 3, 1, 'SN1')");
		Barcode_scanner b = scanner("WZ/1");
		ListView lv = b.findViewById(R.id.barcode_list);
		EditText field = b.findViewById(R.id.barcode_input);
		// Nothing is paired yet: 0 of 2 on position 21 and 0 of 1 on position 22.
		assertEquals("[ilość: 0.0/2, ilość: 0.0/1]", rows(lv, "iloscmz").toString());
		tap(b, 0);
		// Tapping position 21 lists deliveries of idtw 3 in magazyn 1 only, so SN3 from magazyn 2
		// is absent.
		assertEquals("[SN1, SN2]", rows(lv, "kod").toString());
		b.onBackPressed();
		// From the positions list, the item's goods barcode opens the same delivery list.
		scan(field, "5901234123457");
		assertEquals("[SN1, SN2]", rows(lv, "kod").toString());
		scan(field, "SN1");
		scan(field, "SN1");
		scan(field, "SN2");
		// Two SN1 scans add up in one pairing row. The SN2 scan comes after position 21 already
		// holds its ordered 2, and the checks show it paired nothing.
		assertEquals("2.0/2.0", text(b, R.id.footer_barcode));
		assertEquals("2", one("ses_pw", "ilosc", "idmz = 21 AND iddw = 31"));
		// Delivery 31 falls from 5 to 3 by the 2 paired units; delivery 32 stays at 1.
		assertEquals("3|1", one("ses_dw", "group_concat(ilosc, '|')", "iddw IN (31, 32)"));
		tap(b, 0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("1");
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmChange).performClick();
		// Editing the pairing down to 1 returns one unit: pairing 1, delivery 5 - 1 = 4.
		assertEquals("1|4", one("ses_pw p JOIN ses_dw d ON d.iddw = p.iddw", "p.ilosc || '|' || d.ilosc", "p.idmz = 21"));
		// An empty entry is confirmed first and the latest dialog then takes 0.5. Only 0.5 shows
		// in the result, leaving delivery 5 - 0.5 = 4.5.
		tap(b, 0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("");
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmChange).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("0.5");
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmChange).performClick();
		assertEquals("0.5|4.5", one("ses_pw p JOIN ses_dw d ON d.iddw = p.iddw", "p.ilosc || '|' || d.ilosc", "p.idmz = 21"));
		tap(b, 0);
		// Deleting the pairing removes its row and gives delivery 31 back all 5 units, while
		// pairing 91 on the other document stays.
		ShadowDialog.getLatestDialog().findViewById(R.id.editDelete).performClick();
		assertEquals(null, one("ses_pw", "ilosc", "idmz = 21"));
		assertEquals("5", one("ses_dw", "ilosc", "iddw = 31"));
		assertEquals("1", one("ses_pw", "ilosc", "idmz = 24"));
	}

	@Test
	public void incomingDocumentPairsSerialsAtTheLocation() {
		seed();
		// Another document already pairs serial X1 at location 1; the last check shows that row
		// keeps its quantity.
		db.execSQL("INSERT INTO ses_pw (idpw, iddw, idmg, idmz, idtw, ilosc, kod, lokalizacja) VALUES (90, 90, 15, 24, 3, 1, 'X1', 1)");
		Barcode_scanner b = scanner("PZ/2");
		EditText field = b.findViewById(R.id.barcode_input);
		tap(b, 0);
		// Opening position 23 shows the current location, the single seeded one.
		assertEquals("A1", text(b, R.id.footer_barcode));
		scan(field, "X1");
		scan(field, "X1");
		scan(field, "X2");
		// Position 23 orders 2 units. Two X1 scans fill it in one row, so X2 is refused with a
		// toast.
		assertEquals("Osiągnięto wskazaną liczbę pozycji.", ShadowToast.getTextOfLatestToast());
		assertEquals("X1:2:1", one("ses_pw", "group_concat(kod || ':' || ilosc || ':' || lokalizacja)", "idmz = 23"));
		assertEquals("1", one("ses_pw", "ilosc", "idmz = 24"));
		tap(b, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.editDelete).performClick();
		// A location inserted while the screen is open can be chosen by scanning its barcode,
		// which changes the location shown.
		db.execSQL("INSERT INTO ses_lk (_STATUS, idlk, kod, kodpaskowy) VALUES (0, 2, 'B2', 'LOK2')");
		scan(field, "LOK2");
		assertEquals("B2", text(b, R.id.footer_barcode));
		scan(field, "X2");
		// With the X1 row deleted, X2 is paired with one unit at location 2.
		assertEquals("X2:1:2", one("ses_pw", "group_concat(kod || ':' || ilosc || ':' || lokalizacja)", "idmz = 23"));
		assertEquals("[ilość: 1]", rows((ListView) b.findViewById(R.id.barcode_list), "ilosc").toString());
		assertEquals("1", one("ses_pw", "ilosc", "idmz = 24"));
	}

	private DokMagazynowyDostawy dostawy(String typDk, long idmg, long idmz) {
		// Every call opens the delivery list of idtw 3 with 2 units ordered in magazyn "1"; only
		// the document type, document and position vary.
		Intent intent = new Intent(ctx, DokMagazynowyDostawy.class).putExtra("idTW", 3L).putExtra("idMG", idmg).putExtra("idMZ", idmz)
				.putExtra("iloscMZ", 2.0).putExtra("magazyn", "1").putExtra("typDk", typDk);
		DokMagazynowyDostawy a = Robolectric.buildActivity(DokMagazynowyDostawy.class, intent).setup().get();
		idle();
		return a;
	}

	@Test
	public void deliveriesOfAPosition() {
		seed();
		DokMagazynowyDostawy pz = dostawy("PZ", 14, 23);
		// With no deliveries for this incoming position yet, the list reports it is empty.
		assertEquals("Lista jest pusta", ShadowToast.getTextOfLatestToast());
		pz.findViewById(R.id.addPZ).performClick();
		android.app.Dialog lot = ShadowDialog.getLatestDialog();
		// The new lot's name is prefilled with the document code.
		assertEquals("PZ/2", ((EditText) lot.findViewById(R.id.editName)).getText().toString());
		((EditText) lot.findViewById(R.id.editName)).setText("LOT-7");
		lot.findViewById(R.id.editOK).performClick();
		assertEquals("[LOT-7]", rows((ListView) pz.findViewById(R.id.dwlista), "kod").toString());
		// The new lot holds 1 unit of idtw 3 in magazyn 1 at location 1, and a pairing of 1 unit
		// joins it to position 23.
		assertEquals("3|1|1|1", one("ses_dw", "idtw || '|' || ilosc || '|' || magazyn || '|' || lokalizacja", "kod = 'LOT-7'"));
		assertEquals("14|3|1", one("ses_pw", "idmg || '|' || idtw || '|' || ilosc", "idmz = 23"));

		db.execSQL("UPDATE ses_dw SET ilosc = 2.5 WHERE kod = 'LOT-7'");
		DokMagazynowyDostawy wz = dostawy("WZ", 13, 21);
		ListView lv = wz.findViewById(R.id.dwlista);
		// For an outgoing document the list shows the magazyn 1 deliveries of idtw 3 (SN1, SN2 and
		// the new lot) but not SN3.
		assertEquals("[SN1, SN2, LOT-7]", rows(lv, "kod").toString());
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.zam_ll).performClick();
		// Tapping SN2 takes its single unit, leaving 2 - 1 = 1.0 to settle.
		assertEquals("Do rozliczenia pozycji zostało: 1.0", ShadowToast.getTextOfLatestToast());
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.zam_ll).performClick();
		// Tapping SN1 then takes the remaining 1 unit and the position is settled.
		assertEquals("Pozycja dokumentu została rozliczona", ShadowToast.getTextOfLatestToast());
		wz.onBackPressed();
		// After leaving the screen the pairings hold one unit from each delivery, so delivery 31
		// goes from 5 to 4 and 32 from 1 to 0.
		assertEquals("32:1,31:1", one("ses_pw", "group_concat(iddw || ':' || ilosc)", "idmz = 21"));
		assertEquals("4|0", one("ses_dw", "group_concat(ilosc, '|')", "iddw IN (31, 32)"));
		assertEquals("2.5", one("ses_dw", "ilosc", "kod = 'LOT-7'")); // a lot that WZ did not touch keeps its fraction
		db.execSQL("UPDATE ses_dw SET ilosc = 1 WHERE kod = 'LOT-7'");

		DokMagazynowyDostawy mm = dostawy("MM-", 15, 24);
		lv = mm.findViewById(R.id.dwlista);
		// Under MM- the exhausted SN2 is not listed, nor is SN3 from magazyn 2.
		assertEquals("[SN1, LOT-7]", rows(lv, "kod").toString());
		// LOT-7 is tapped twice and SN1 once. The result shows one unit from each, so the second
		// tap on the emptied lot adds nothing.
		for (int row : new int[] {1, 1, 0}) lv.getAdapter().getView(row, null, lv).findViewById(R.id.zam_ll).performClick();
		mm.onBackPressed();
		assertEquals("1,1", one("ses_pw", "group_concat(ilosc)", "idmz = 24"));
		assertEquals("3|0", one("ses_dw", "group_concat(ilosc, '|')", "kod IN ('SN1', 'LOT-7')"));
		// A quantity of 3 entered in the lot dialog gives both the new lot and its pairing 3
		// units.
		pz.findViewById(R.id.addPZ).performClick();
		lot = ShadowDialog.getLatestDialog();
		((EditText) lot.findViewById(R.id.editName)).setText("LOT-8");
		((EditText) lot.findViewById(R.id.editNumber)).setText("3");
		lot.findViewById(R.id.editOK).performClick();
		assertEquals("3|3", one("ses_dw d JOIN ses_pw p ON p.iddw = d.iddw", "d.ilosc || '|' || p.ilosc", "d.kod = 'LOT-8'"));
	}
}
