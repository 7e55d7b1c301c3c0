/*
 * Exercises the receivables-and-payments list and the payment card against a seeded database in
 * the Polish locale. setUp seeds two customers, three receivables and one payment with its
 * settlement link, a document type, seller data and a printer address. Small helpers open each
 * screen the way a user would, check which activity was launched, inflate list rows and read text,
 * drawables and dialogs. AsyncTasks run inline and idle() advances the main looper, so clicks,
 * animations and dialogs settle before each assertion. The tests then check the ses_pn and ses_rl
 * rows written when a payment is saved, issued, deleted, printed or synced.
 */
package pl.quanelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.io.InputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pl-rPL") // as on the shop's phones
public class RozrachunkiTest {
	/**
	 * Application context used by every database helper and by the intents the tests build
	 * themselves.
	 */
	Context context = RuntimeEnvironment.getApplication();

	// Two customers with their default addresses; receivables FV/1 and FV/3 of KH7 (overdue) and
	// FV/2 of KH8 (in term); payment KP/1 of KH7 (number 1 of the KP series), which settled 60,00
	// of FV/1; a cash document type; the seller; the paired printer.
	@Before
	public void setUp() {
		// With Runnable::run as the executor, every AsyncTask body runs on the calling thread, so
		// the list is filled before setup() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the list loads at once
		new sec_SQLite_Init(context); // as Login builds the database
		sql("INSERT INTO ses_kh (idkh, kod, nazwa, nip) VALUES (7, 'KH7', 'Firma Siedem', '111'), (8, 'KH8', 'Hurt Osiem', '222')");
		sql("INSERT INTO ses_ad (idad, idkh, ulica, dom, kodpocz, miejscowosc, kraj, nazwaAdr) VALUES "
				+ "(1, 7, 'Długa', '5', '30-001', 'Kraków', 'PL', 'adres domyślny'), (2, 8, 'Krótka', '1', '00-001', 'Warszawa', 'PL', 'adres domyślny')");
		// wartosc is what is still owed: FV/1 owes 40 of its 100 because KP/1 settled 60. FV/2's
		// term lies far ahead, while the other two terms have passed.
		sql("INSERT INTO ses_pn (_ID, idpn, typ, kod, data, termin, khid, kwota, wartosc, ok) VALUES "
				+ "(1, 11, 0, 'FV/1', '2024-01-02', '2024-01-16', 7, 100, 40, 0), (2, 12, 0, 'FV/3', '2024-01-03', '2024-01-17', 7, 40, 40, 0), "
				+ "(3, 13, 0, 'FV/2', '2024-01-04', '2099-01-01', 8, 30, 30, 0)");
		// The payment has typ 2 where receivables have typ 0, and a negative idpn of -20 that its
		// settlement link uses. numerWSerii 1 is why the next payment in the KP series is expected
		// as KP/2.
		sql("INSERT INTO ses_pn (_ID, _STATUS, idpn, typ, rejestrkod, kod, typdk, data, termin, opis, khid, kwota, kwotarozl, wartosc, ok, status, datarozl, seria, numerWSerii) "
				+ "VALUES (20, 40, -20, 2, 'Kasa', 'KP/1', 'KP', '2024-02-01', '2024-02-01', 'za FV/1', 7, 60, 60, 0, 1, 32, '2024-02-01', 'KP', 1)");
		// Links receivable idpn 11 (FV/1, as idpndk) to payment idpn -20 for 60, the amount
		// already taken off FV/1's wartosc.
		sql("INSERT INTO ses_rl (idrl, idpndk, idpn, kwota) VALUES (-1, 11, -20, 60)");
		sql("INSERT INTO ses_doctype (idsd, typDk, typDkNazwa, seriaDk, seriaDkSchemat, rodzajDk, numerWSerii, numeracjaCiagla) VALUES (1, 'KP', 'Kasa przyjmie', 'KP', 'KP/#n', 'K', 0, 0)");
		sql("INSERT INTO ses_wl (nazwa, nip, kodpocztowy, miasto, ulica, nrlokalu) VALUES ('Hurtownia Q', '999', '00-950', 'Warszawa', 'Prosta', '2')");
		sql("INSERT INTO sec_conf (klucz, wartosc) VALUES ('drukarka', '00:11:22:33:44:55')");
	}

	/**
	 * Opens and closes a connection per statement, so no connection stays open alongside the ones
	 * the activities use.
	 */
	void sql(String sql) {
		sec_SQLite db = new sec_SQLite(context);
		db.execSQL(sql);
		db.close();
	}

	/**
	 * Returns the first column as text, or null when the cursor is empty. Callers join several
	 * columns with || so that one string compares a whole row.
	 */
	String one(String col, String tbl, String where) {
		sec_SQLite db = new sec_SQLite(context);
		Cursor c = db.select_one_field(tbl, col, where);
		String s = c.getCount() > 0 ? c.getString(0) : null;
		c.close();
		db.close();
		return s;
	}

	/**
	 * Advances the main looper's clock by ms and runs whatever falls due; idle(0) runs only tasks
	 * that are already due.
	 */
	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Asserts that the last launch targets type, then builds that activity from the same intent so
	 * that its extras, such as _ID, reach it. If nothing was started, intent is null and the call
	 * throws.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(View v, int id) {
		// Non-breaking spaces become plain spaces, so expected strings can be written with
		// ordinary spaces whatever separator the formatting used.
		return ((TextView) v.findViewById(id)).getText().toString().replace('\u00a0', ' ');
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String row(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter instead of reading laid-out children, so any
		// position can be checked.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	static int image(View row, int id) {
		// Reports the resource id the view's drawable was created from, which lets a test compare
		// it with R.drawable constants.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * setQuery with submit false only changes the text; idle(0) then runs any work that the query
	 * listener posted.
	 */
	static void query(Activity a, int id, String text) {
		((SearchView) a.getWindow().getDecorView().findViewById(id)).setQuery(text, false);
		idle(0);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle(0);
	}

	Rozrachunki fromMainTile() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.imageRozrachunki).performClick();
		idle(1000); // the tiles slide out, then the list opens
		return next(main, Rozrachunki.class);
	}

	RozrachunekAdd open(Rozrachunki list, int position) {
		ListView rows = list.findViewById(R.id.rozlista);
		// A row view built fresh by the adapter is clicked, which is enough to start the card for
		// that position.
		rows.getAdapter().getView(position, null, rows).performClick();
		RozrachunekAdd card = next(list, RozrachunekAdd.class);
		idle(0); // the pager lays out its two pages
		return card;
	}

	RozrachunekAdd addNew(Rozrachunki list) {
		list.findViewById(R.id.ac_dodaj).performClick();
		// Waits 300 ms after the add button before looking up the started card.
		idle(300);
		RozrachunekAdd card = next(list, RozrachunekAdd.class);
		idle(0);
		return card;
	}

	/**
	 * Clicks the picker field and then chooses the item at position in the most recent
	 * AlertDialog, so the field must open an AlertDialog.
	 */
	static void pick(Activity a, int id, int position) {
		a.findViewById(id).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
		idle(0);
	}

	/**
	 * Presses a button of the most recent AlertDialog, e.g. DialogInterface.BUTTON_POSITIVE to
	 * confirm.
	 */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle(0);
	}

	@Test
	public void listShowsEachRowWithItsStateCountAndPaymentsSum() {
		// Marking KP/1 printed is what gives its row the printer photo expected below.
		sql("UPDATE ses_pn SET printed = 1 WHERE kod = 'KP/1'");
		Rozrachunki list = fromMainTile();
		ListView rows = list.findViewById(R.id.rozlista);
		// The count label shows all four seeded rows.
		assertEquals("4", text(list, R.id.ac_lista_ilosc));
		// Payments first, then receivables, newest first.
		String[] numbers = {"KP/1", "FV/2", "FV/3", "FV/1"};
		// The payment row shows what it settled, and each receivable shows its remaining wartosc,
		// so FV/1 shows 40,00 rather than 100.
		String[] due = {"rozliczono: 60,00 zł", "do zapłaty: 30,00 zł", "do zapłaty: 40,00 zł", "do zapłaty: 40,00 zł"};
		int[] state = {R.drawable.zaplacono, R.drawable.wterminie, R.drawable.niezaplacono, R.drawable.niezaplacono};
		// Colour follows state: green for paid, orange for in term, red for overdue.
		int[] colour = {R.color.green, R.color.orange, R.color.red, R.color.red};
		int[] photo = {R.drawable.printer, R.drawable.lista_roz_orange, R.drawable.lista_roz_red, R.drawable.lista_roz_red};
		for (int i = 0; i < 4; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			assertEquals(numbers[i], text(row, R.id.roz_numer));
			assertEquals(due[i], text(row, R.id.roz_doZaplaty));
			assertEquals(state[i], image(row, R.id.roz_stan));
			assertEquals(context.getResources().getColor(colour[i]), ((TextView) row.findViewById(R.id.roz_doZaplaty)).getCurrentTextColor());
			assertEquals(photo[i], image(row, R.id.roz_photo));
		}
		View kp = rows.getAdapter().getView(0, null, rows);
		assertEquals("z dnia: 2024-02-01", text(kp, R.id.roz_zDnia));
		assertEquals("Firma Siedem", text(kp, R.id.roz_nazwa));
		assertEquals("[PL] 30-001 Kraków\nDługa 5", text(kp, R.id.roz_adres));
		assertEquals("NIP: 111", text(kp, R.id.roz_nip));
		// The summary label shows the sum of the payments, here only KP/1's 60,00.
		assertEquals("Rozliczonono: 60,00 zł", text(list, R.id.roz_sum));
	}

	@Test
	public void searchFiltersSortsAndClearNarrowAndRestoreTheList() {
		Rozrachunki list = Robolectric.buildActivity(Rozrachunki.class).setup().get();
		ListView rows = list.findViewById(R.id.rozlista);
		// Lower-case "hurt" still matches KH8's capitalised name, so the search ignores case and
		// leaves only FV/2.
		query(list, R.id.ac_sfiltr, "hurt");
		assertEquals(1, rows.getCount());
		assertEquals("FV/2", row(rows, 0, R.id.roz_numer));
		// The general search is cleared first; otherwise it would narrow the town filter's result
		// as well.
		query(list, R.id.ac_sfiltr, "");
		query(list, R.id.ar_zfiltr_miejscowosc, "krak");
		// Typing into a field filter ticks that filter's checkbox.
		assertTrue(((CheckBox) list.findViewById(R.id.ar_zfiltr_miejscowosc_check)).isChecked());
		// The town is KH7's, which keeps KP/1, FV/1 and FV/3.
		assertEquals(3, rows.getCount());
		query(list, R.id.ar_zfiltr_numer, "fv");
		// The number filter keeps FV/1 and FV/3 of those three.
		assertEquals(2, rows.getCount()); // town and number together
		click(list, R.id.ar_zfiltr_bt_wyczysc);
		assertEquals(4, rows.getCount());
		// The overdue filter drops only FV/2, which is in term, and leaves three rows.
		click(list, R.id.ar_zfiltr_platnosci_check); // overdue only
		assertEquals(3, rows.getCount());
		// An active filter switches the toolbar icon; clearing puts back the plain one at the end
		// of the test.
		assertEquals(R.drawable.filter_on, image(list.getWindow().getDecorView(), R.id.ac_right_filtr));
		click(list, R.id.ar_zfiltr_bt_wyczysc);
		// The first click sorts by number ascending, so FV/1 comes first and KP/1 last; the second
		// click reverses the order and shows the down arrow.
		click(list, R.id.ar_zfiltr_numer_param);
		assertEquals("FV/1", row(rows, 0, R.id.roz_numer));
		assertEquals("KP/1", row(rows, 3, R.id.roz_numer));
		click(list, R.id.ar_zfiltr_numer_param);
		assertEquals("KP/1", row(rows, 0, R.id.roz_numer));
		assertEquals(R.drawable.strzalkadol2, image(list.getWindow().getDecorView(), R.id.ar_zfiltr_numer_param));
		// Sorting by name resets the number sort's icon. FV/2's customer name sorts after KH7's,
		// which puts FV/2 last.
		click(list, R.id.ar_zfiltr_nazwa_param); // one sort at a time
		assertEquals(R.drawable.kropa, image(list.getWindow().getDecorView(), R.id.ar_zfiltr_numer_param));
		assertEquals("FV/2", row(rows, 3, R.id.roz_numer));
		// Clearing also restores the default order, with payments first.
		click(list, R.id.ar_zfiltr_bt_wyczysc);
		assertEquals("KP/1", row(rows, 0, R.id.roz_numer));
		assertEquals(R.drawable.filter, image(list.getWindow().getDecorView(), R.id.ac_right_filtr));
	}

	@Test
	public void customersCardListsOnlyThatCustomersRows() {
		Intent card = new Intent(context, KontrahentAdd.class).putExtra("mode", 0).putExtra("idkh", 8L); // as Kontrahenci opens it
		KontrahentAdd kh = Robolectric.buildActivity(KontrahentAdd.class, card).setup().get();
		kh.findViewById(R.id.ac_roz).performClick();
		idle(300);
		Rozrachunki list = next(kh, Rozrachunki.class);
		ListView rows = list.findViewById(R.id.rozlista);
		// Only KH8's FV/2 is listed; none of KH7's rows, including its payment, appear.
		assertEquals(1, rows.getCount());
		assertEquals("FV/2", row(rows, 0, R.id.roz_numer));
		click(list, R.id.ar_zfiltr_platnosci_check); // overdue only: FV/2 is in term
		assertEquals(0, rows.getCount());
	}

	@Test
	public void newPaymentSettlesTheBuyersDocumentsOnceAndIsNumberedInItsSeries() {
		// Adds a second cash type and one bank type, so both the register picker and the type
		// picker have a second entry.
		sql("INSERT INTO ses_doctype (idsd, typDk, typDkNazwa, seriaDk, seriaDkSchemat, rodzajDk, numerWSerii, numeracjaCiagla) VALUES "
				+ "(2, 'KW', 'Kasa wypłata', 'KW', 'KW/#n', 'K', 0, 0), (3, 'BP', 'Bank przyjmie', 'BP', 'BP/#n', 'B', 0, 0)");
		Rozrachunki list = Robolectric.buildActivity(Rozrachunki.class).setup().get();
		RozrachunekAdd card = addNew(list);
		// The card arrives with _ID, the id of a ses_pn row that already exists before saving, as
		// the cancel test also shows.
		long idpn = card.getIntent().getLongExtra("_ID", 0);
		card.findViewById(R.id.ac_saveb).performClick();
		// Saving is refused first for a missing buyer and then for a zero amount.
		assertEquals("Nie wskazano nabywcy", ShadowToast.getTextOfLatestToast());
		// Item 0 of the customer picker is KH7.
		pick(card, R.id.rozadd_kh, 0);
		assertEquals("KH7", text(card, R.id.rozadd_kh).substring(0, 3));
		card.findViewById(R.id.ac_saveb).performClick();
		assertEquals("Kwota rozliczenia wynosi 0,00 zł", ShadowToast.getTextOfLatestToast());
		assertEquals("Kasa", text(card, R.id.rozadd_rejestr));
		assertEquals("Kasa przyjmie", text(card, R.id.rozadd_typdk));
		// The type picker offers only the current register's types, so item 1 is the second cash
		// type.
		pick(card, R.id.rozadd_typdk, 1);
		assertEquals("Kasa wypłata", text(card, R.id.rozadd_typdk));
		pick(card, R.id.rozadd_rejestr, 1);
		// Switching to the bank register replaces the type with that register's own type.
		assertEquals("Bank przyjmie", text(card, R.id.rozadd_typdk)); // the register's own types
		pick(card, R.id.rozadd_rejestr, 0);
		assertEquals("Kasa przyjmie", text(card, R.id.rozadd_typdk));
		ListView docs = card.findViewById(R.id.rozadd_lista); // KH7's receivables, newest first
		assertEquals("FV/3", row(docs, 0, R.id.roz_numer));
		// A plain click settles the whole remainder of a document, here FV/3's 40. A long click
		// opens a dialog for a partial amount.
		docs.getChildAt(0).performClick(); // the whole of FV/3
		assertEquals("40,00 zł", text(card, R.id.rozadd_kwota));
		docs.getChildAt(1).performLongClick(); // part of FV/1
		Dialog part = ShadowDialog.getLatestDialog();
		((EditText) part.findViewById(R.id.rozadd_kwota_wartosc)).setText("15");
		part.findViewById(R.id.rozadd_kwota_ok).performClick();
		// 40 for FV/3 plus 15 for FV/1 gives 55, and FV/1's row now shows 40 − 15 = 25 still to
		// pay.
		assertEquals("55,00 zł", text(card, R.id.rozadd_kwota));
		assertEquals("do zapłaty: 25,00 zł", row(docs, 1, R.id.roz_doZaplaty));
		docs.getChildAt(0).performLongClick(); // none of FV/3 after all
		part = ShadowDialog.getLatestDialog();
		((EditText) part.findViewById(R.id.rozadd_kwota_wartosc)).setText("0");
		part.findViewById(R.id.rozadd_kwota_ok).performClick();
		// Setting FV/3's part to 0 leaves only FV/1's 15.
		assertEquals("15,00 zł", text(card, R.id.rozadd_kwota));
		docs.getChildAt(0).performClick(); // and then the whole of it again
		assertEquals("55,00 zł", text(card, R.id.rozadd_kwota));
		EditText amount = card.findViewById(R.id.rozadd_kwota);
		amount.setText("1.234,56"); // typed with a thousands separator
		// The static getter drops the dot used as a thousands separator and turns the decimal
		// comma into a point: "1.234,56" becomes "1234.56".
		assertEquals("1234.56", RozrachunekAdd.RAData.getRozadd_kwota());
		// The text is put back to 55,00 so the saved amount equals the allocated parts.
		amount.setText("55,00");
		((EditText) card.findViewById(R.id.rozadd_datawyst)).setText("2024-03-05");
		card.findViewById(R.id.ac_saveb).performClick();

		// Saving numbers the payment KP/2, the next in the KP series after KP/1.
		assertEquals("KP/2", text(card, R.id.ac_details));
		String where = "idpn = " + idpn;
		// The saved row has typ 2, status 40, ok 1, customer 7, kwota and kwotarozl 55, and
		// nothing left unsettled.
		assertEquals("2 40 1 KP 2024-03-05 7 55 55 0", one("typ||' '||_STATUS||' '||ok||' '||typdk||' '||data||' '||khid||' '||kwota||' '||kwotarozl||' '||wartosc", "ses_pn", where));
		// FV/3 is fully settled, FV/1 keeps 40 − 15 = 25, and each settled document gets its own
		// ses_rl row.
		assertEquals("0", one("wartosc", "ses_pn", "kod = 'FV/3'"));
		assertEquals("25", one("wartosc", "ses_pn", "kod = 'FV/1'"));
		assertEquals("2", one("COUNT(*)", "ses_rl", where));
		// Once saved, the payment amount can no longer be edited.
		assertFalse(card.findViewById(R.id.rozadd_kwota).isEnabled());
		list = Robolectric.buildActivity(Rozrachunki.class).setup().get(); // back on the list
		assertEquals("KP/2", row((ListView) list.findViewById(R.id.rozlista), 0, R.id.roz_numer));
	}

	@Test
	public void issuingAnOpenReceivableMakesAPaidPaymentForIt() {
		Rozrachunki list = Robolectric.buildActivity(Rozrachunki.class).setup().get();
		// In the default order, position 1 is FV/2.
		RozrachunekAdd card = open(list, 1); // FV/2, 30,00 to pay
		assertEquals("FV/2", text(card, R.id.ac_details));
		// The issue button is shown for an open receivable.
		assertEquals(View.VISIBLE, card.findViewById(R.id.ac_wystaw_zam).getVisibility());
		card.findViewById(R.id.ac_wystaw_zam).performClick();
		// Issuing asks first for a register and then for a document type; assertNotSame proves
		// that the second dialog is a new one.
		AlertDialog register = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rejestr pieniężny", shadowOf(register).getTitle());
		shadowOf(register).clickOnItem(0);
		AlertDialog type = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(register, type);
		shadowOf(type).clickOnItem(0);

		assertEquals("KP/2", text(card, R.id.ac_details));
		// The new payment belongs to KH8 and covers FV/2's whole 30, so nothing is left on it.
		assertEquals("2 40 1 8 30 30 0", one("typ||' '||_STATUS||' '||ok||' '||khid||' '||kwota||' '||kwotarozl||' '||wartosc", "ses_pn", "kod = 'KP/2'"));
		assertEquals("0", one("wartosc", "ses_pn", "kod = 'FV/2'"));
		// The settlement link points at FV/2's idpn, 13.
		assertEquals("13", one("idpndk", "ses_rl", "idpn = " + one("idpn", "ses_pn", "kod = 'KP/2'")));
	}

	@Test
	public void deleteCancelAndBackRemoveOnlyWhatMayGo() {
		Rozrachunki list = Robolectric.buildActivity(Rozrachunki.class).setup().get();
		RozrachunekAdd card = addNew(list);
		// Opening a new card has already inserted its ses_pn row, and that row is counted next.
		String where = "idpn = " + card.getIntent().getLongExtra("_ID", 0);
		assertEquals("1", one("COUNT(*)", "ses_pn", where));
		// Cancel, and then the back button, delete the row that was never saved.
		card.findViewById(R.id.ac_cancelb).performClick();
		assertTrue(card.isFinishing());
		assertEquals("0", one("COUNT(*)", "ses_pn", where));
		card = addNew(list);
		where = "idpn = " + card.getIntent().getLongExtra("_ID", 0);
		card.findViewById(R.id.ac_wstecz).performClick();
		assertEquals("0", one("COUNT(*)", "ses_pn", where));

		sql("UPDATE ses_pn SET printed = 1 WHERE kod = 'KP/1'");
		// open(list, 0) is KP/1; once printed, it has no delete button.
		assertEquals(View.GONE, open(list, 0).findViewById(R.id.ac_usun_zam).getVisibility()); // a printed one stays
		sql("UPDATE ses_pn SET printed = 0 WHERE kod = 'KP/1'");
		card = open(list, 0); // KP/1, saved, neither printed nor synchronised
		card.findViewById(R.id.ac_usun_zam).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(card.isFinishing());
		assertEquals("0", one("COUNT(*)", "ses_pn", "kod = 'KP/1'"));
		// Deleting KP/1 also removes its only settlement link.
		assertEquals("0", one("COUNT(*)", "ses_rl", null));
		// The 60 that KP/1 settled goes back onto FV/1: 40 + 60 = 100.
		assertEquals("100", one("wartosc", "ses_pn", "kod = 'FV/1'")); // what KP/1 settled is owed again
	}

	@Test
	public void receiptGoesToThePairedPrinterAgainAndAgain() throws Exception {
		// The adapter is enabled, so a print can go on to connect to the saved printer.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		RozrachunekAdd card = open(Robolectric.buildActivity(Rozrachunki.class).setup().get(), 0); // KP/1
		assertEquals(View.VISIBLE, card.findViewById(R.id.ac_druk).getVisibility());
		// With an empty printer address, the print button leaves printed at 0.
		sql("UPDATE sec_conf SET wartosc = '' WHERE klucz = 'drukarka'"); // no printer chosen
		card.findViewById(R.id.ac_druk).performClick();
		assertEquals("0", one("printed", "ses_pn", "kod = 'KP/1'"));
		sql("UPDATE sec_conf SET wartosc = '00:11:22:33:44:55' WHERE klucz = 'drukarka'");
		card.findViewById(R.id.ac_druk).performClick();
		// The bytes must reach the socket before printed is set to 1 and checked.
		String receipt = printed(card);
		assertEquals("1", one("printed", "ses_pn", "kod = 'KP/1'"));
		assertTrue(receipt, receipt.contains("Dowód wpłaty"));
		assertTrue(receipt, receipt.contains("KP/1"));
		assertTrue(receipt, receipt.contains("Data wpłaty: 2024-02-01"));
		assertTrue(receipt, receipt.contains("Hurtownia Q"));
		// The payer's label and the customer's name appear on separate lines.
		assertTrue(receipt, receipt.contains("Wpłacający: \n") && receipt.contains(" Firma Siedem\n"));
		assertTrue(receipt, receipt.contains("Kwota: 60,00\n"));
		// The receipt spells the amount in words.
		assertTrue(receipt, receipt.contains("Słownie: sześćdziesiąt złotych zero groszy"));

		card.socket.close(); // the printer went away: the next print connects anew,
		ShadowBluetoothDevice.reset(); // on a new socket, as a real device hands out
		card.findViewById(R.id.ac_druk).performClick();
		assertTrue(printed(card).contains("Dowód wpłaty"));
	}

	// What the printer received on the card's socket: the warm-up job, then the receipt.
	static String printed(RozrachunekAdd card) throws Exception {
		// The warm-up job, a space followed by a line feed, arrives before the receipt.
		byte[] warmUp = {' ', 0x0A};
		// The expected receipt bytes come from RAData.Printer(), so only the order and
		// completeness of the transfer are checked here.
		byte[] receipt = RozrachunekAdd.RAData.Printer().toByteArray();
		BluetoothSocket socket = card.socket;
		byte[] got = new byte[warmUp.length + receipt.length];
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		long deadline = System.currentTimeMillis() + 10000; // the print's threads write on their own time:
		for (int n = 0; n < got.length; ) { // read only what has arrived, or the pipe reports its dead writer
			int ready = sink.available();
			// Reads no more than has arrived and no more than still fits in got.
			if (ready > 0) n += sink.read(got, n, Math.min(ready, got.length - n));
			else if (System.currentTimeMillis() < deadline) Thread.sleep(10);
			else fail("the printer got " + n + " of " + got.length + " bytes");
		}
		byte[] expected = new byte[got.length];
		System.arraycopy(warmUp, 0, expected, 0, warmUp.length);
		System.arraycopy(receipt, 0, expected, warmUp.length, receipt.length);
		// Compares byte for byte, warm-up first and receipt after it.
		assertArrayEquals(expected, got);
		ZamowieniaTest.untilPrinted();
		// The receipt is decoded as windows-1250, the Central European code page, so its Polish
		// text can be searched.
		return new String(receipt, "windows-1250");
	}

	@Test
	public void syncSavesANewPaymentFirstAndASavedOneNoSecondTime() {
		Rozrachunki list = Robolectric.buildActivity(Rozrachunki.class).setup().get();
		RozrachunekAdd card = addNew(list);
		String where = "idpn = " + card.getIntent().getLongExtra("_ID", 0);
		pick(card, R.id.rozadd_kh, 0);
		((ListView) card.findViewById(R.id.rozadd_lista)).getChildAt(0).performClick(); // FV/3
		// Syncing an unsaved card saves it first: KH7, amount 40, and one link that settles FV/3.
		card.findViewById(R.id.ac_synchhh).performClick();
		assertEquals(SynchronizacjaDialog.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
		assertEquals("7 40 40", one("khid||' '||kwota||' '||kwotarozl", "ses_pn", where));
		assertEquals("1", one("COUNT(*)", "ses_rl", where));
		assertEquals("0", one("wartosc", "ses_pn", "kod = 'FV/3'"));
		// Saving again adds no second link and takes nothing more off FV/3.
		card.findViewById(R.id.ac_saveb).performClick(); // saved a second time: FV/3 is settled once
		assertEquals("1", one("COUNT(*)", "ses_rl", where));
		assertEquals("0", one("wartosc", "ses_pn", "kod = 'FV/3'"));

		card = open(list, 0); // KP/1, saved
		card.findViewById(R.id.ac_synchhh).performClick();
		assertEquals(SynchronizacjaDialog.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
		// Syncing the already saved KP/1 leaves its one link, and FV/1 stays at 40.
		assertEquals("1", one("COUNT(*)", "ses_rl", "idpn = -20"));
		assertEquals("40", one("wartosc", "ses_pn", "kod = 'FV/1'"));
	}
}
