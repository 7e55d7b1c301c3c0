/*
 * Drives the customer list end to end under Robolectric. Each test seeds sec_SQLite tables, opens
 * the list through lista(), then reads rows back from the ListView adapter with kody() and the
 * count label with ilosc(). Filters are driven by typing into SearchViews and ticking CheckBoxes,
 * and sorting by clicking column buttons. Paging is driven by scrolling to the last row with
 * naKoniec(). Page loads run inline, so only the main looper needs advancing with idle() after
 * each step.
 */
package pl.quanelio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The customer list as Main's "kontrahenci" tile opens it: rows, count, filters, sorts, paging and reloads. */
@RunWith(RobolectricTestRunner.class)
public class KontrahenciTest {
	final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // each page loads inside the call that starts it
		new sec_SQLite_Init(ctx); // as Login builds the database
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // drawers' 250 ms delays, Main's tile animation
	}

	/** Taps Main's tile and starts the screen it asks for. */
	static ActivityController<Kontrahenci> lista() {
		// The list is opened the way a user reaches it: Main is started and its tile tapped, and
		// Kontrahenci is built from the intent Main fires.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.imageKontrahenci).performClick();
		idle();
		ActivityController<Kontrahenci> k = Robolectric.buildActivity(Kontrahenci.class, shadowOf(main).getNextStartedActivity()).setup();
		idle();
		return k;
	}

	/** Customers with idkh i, kod K001.., nazwa "Firma <i>" and, for the first three, a default address. */
	void klienci(int n) {
		sec_SQLite db = new sec_SQLite(ctx, true);
		// For i = 1..n: kod is zero-padded to three digits, so text order matches numeric order up
		// to 999. nazwa takes letter 'A' + (i*7)%26, e.g. i = 4 gives 28 % 26 = 2, Firma C. nip is
		// "77" plus i, e.g. 773 for i = 3.
		for (int i = 1; i <= n; i++)
			db.insert_obj("ses_kh", new String[] {"idkh", "kod", "nazwa", "nip"}, new String[] {"" + i, String.format("K%03d", i), "Firma " + (char) ('A' + (i * 7) % 26), "77" + i});
		// Only customers 1 to 3 get an address, with idad equal to idkh, e.g. idkh 2 in Kraków on
		// Długa. The postal code is "60-00" plus the id, e.g. 60-001.
		String[][] adresy = {{"1", "Poznań", "Rynek"}, {"2", "Kraków", "Długa"}, {"3", "Gniezno", "Polna"}};
		for (String[] a : adresy)
			db.insert_obj("ses_ad", new String[] {"idad", "idkh", "nazwaAdr", "miejscowosc", "ulica", "dom", "kodpocz"}, new String[] {a[0], a[0], "adres domyślny", a[1], a[2], "1", "60-00" + a[0]});
		db.close();
	}

	/** The kod column of every loaded row, in order. */
	static List<String> kody(Kontrahenci k) {
		ListView l = k.findViewById(R.id.ak_lista);
		List<String> kody = new ArrayList<>();
		// Items are Maps of column values, and only loaded rows are read, so for a long list this
		// is the pages fetched so far, not the total.
		for (int i = 0; i < l.getAdapter().getCount(); i++) kody.add(((Map<?, ?>) l.getAdapter().getItem(i)).get("kod").toString());
		return kody;
	}

	static String ilosc(Kontrahenci k) {
		return ((TextView) k.findViewById(R.id.ac_lista_ilosc)).getText().toString();
	}

	@Test
	public void pustaListaProsiOSynchronizacje() {
		Kontrahenci k = lista().get();
		assertEquals("Lista jest pusta - przeprowadź synchronizację", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) k.findViewById(R.id.ak_lista)).getAdapter().getCount());
	}

	@Test
	public void listaPokazujeKontrahentow() {
		klienci(2);
		// Today's date in the same yyyy-MM-dd form as termin, so the second payment falls due
		// today.
		String dzis = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		sec_SQLite db = new sec_SQLite(ctx, true);
		db.insert_obj("ses_pn", new String[] {"idpn", "khid", "typ", "wartosc", "termin"}, new String[] {"1", "1", "0", "100.5", "2020-01-01"});
		db.insert_obj("ses_pn", new String[] {"idpn", "khid", "typ", "wartosc", "termin"}, new String[] {"2", "1", "0", "50", dzis});
		db.insert_obj("ses_zo", new String[] {"idzo", "khid", "_STATUS"}, new String[] {"1", "1", "1"});
		// Customer 1 has two orders, yet its row expects "zam: 1", so only one of these _STATUS
		// values is counted.
		db.insert_obj("ses_zo", new String[] {"idzo", "khid", "_STATUS"}, new String[] {"2", "1", "120"});
		db.close();
		Kontrahenci k = lista().get();
		assertEquals("2", ilosc(k));
		assertEquals(List.of("K001", "K002"), kody(k));
		ListView l = k.findViewById(R.id.ak_lista);
		android.view.View row = l.getAdapter().getView(0, null, l);
		// Total due is 100.5 + 50 = 150.50, yet only the 2020 payment counts as overdue (100.50),
		// so a term of today is not late. The address joins postal code, city, street and house
		// number.
		String[][] pola = {{"K001", "" + R.id.akl_kod}, {"Firma H", "" + R.id.akl_nazwa}, {" 60-001 Poznań; Rynek 1", "" + R.id.akl_adres},
				{"NIP: 771", "" + R.id.akl_nip}, {"do zapłaty: $150.50", "" + R.id.akl_platnosci_razem},
				{"w tym po terminie: $100.50", "" + R.id.akl_platnosci_po_terminie}, {"zam: 1", "" + R.id.akl_zamowienia}};
		for (String[] p : pola) assertEquals(p[0], ((TextView) row.findViewById(Integer.parseInt(p[1]))).getText().toString());
		row = l.getAdapter().getView(1, null, l);
		assertEquals("", ((TextView) row.findViewById(R.id.akl_platnosci_razem)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.akl_zamowienia)).getText().toString());
	}

	@Test
	public void filtryISortowanie() {
		klienci(5); // nazwy: K001 Firma H, K002 Firma O, K003 Firma V, K004 Firma C, K005 Firma J
		sec_SQLite db = new sec_SQLite(ctx, true);
		db.insert_obj("ses_pn", new String[] {"idpn", "khid", "wartosc", "termin"}, new String[] {"1", "4", "10", "2020-01-01"});
		db.insert_obj("ses_pn", new String[] {"idpn", "khid", "wartosc", "termin"}, new String[] {"2", "1", "10", "2999-01-01"});
		db.insert_obj("ses_zo", new String[] {"idzo", "khid", "_STATUS"}, new String[] {"1", "5", "1"});
		db.close();
		Kontrahenci k = lista().get();
		List<String> wszyscy = List.of("K001", "K002", "K003", "K004", "K005");
		SearchView szukaj = k.getActionBar().getCustomView().findViewById(R.id.ac_sfiltr);
		// Only Firma O holds an o once case is ignored. Poznań, Gniezno, Polna and "domyślny" also
		// hold one, yet K001 and K003 stay out, so this search does not look at address fields.
		szukaj.setQuery("o", false);
		idle();
		assertEquals(List.of("K002"), kody(k));
		szukaj.setQuery("", false);
		idle();
		assertEquals(wszyscy, kody(k));

		int[][] filtry = {{R.id.ak_zfiltr_nip, R.id.ak_zfiltr_nip_check}, {R.id.ak_zfiltr_kod, R.id.ak_zfiltr_kod_check},
				{R.id.ak_zfiltr_nazwa, R.id.ak_zfiltr_nazwa_check}, {R.id.ak_zfiltr_miejscowosc, R.id.ak_zfiltr_miejscowosc_check},
				{R.id.ak_zfiltr_ulica, R.id.ak_zfiltr_ulica_check}};
		// Each query hits one customer through one field: nip 773, kod and nazwa typed in lower
		// case, city prefix krak for Kraków, street prefix poln for Polna.
		String[][] tekstIWynik = {{"773", "K003"}, {"k004", "K004"}, {"firma h", "K001"}, {"krak", "K002"}, {"poln", "K003"}};
		for (int i = 0; i < filtry.length; i++) {
			((SearchView) k.findViewById(filtry[i][0])).setQuery(tekstIWynik[i][0], false);
			idle();
			assertEquals(List.of(tekstIWynik[i][1]), kody(k));
			assertEquals("1", ilosc(k));
			CheckBox check = k.findViewById(filtry[i][1]);
			assertEquals(true, check.isChecked());
			((SearchView) k.findViewById(filtry[i][0])).setQuery("", false);
			idle();
			assertEquals(false, check.isChecked());
			assertEquals(wszyscy, kody(k));
		}
		((CheckBox) k.findViewById(R.id.ak_zfiltr_platnosci_check)).setChecked(true);
		idle();
		// Only K004's payment is past its term; K001's payment due in 2999 does not pass this
		// filter.
		assertEquals(List.of("K004"), kody(k));
		((CheckBox) k.findViewById(R.id.ak_zfiltr_platnosci_check)).setChecked(false);
		((CheckBox) k.findViewById(R.id.ak_zfiltr_zamowienia_check)).setChecked(true);
		// Unticking payments and ticking orders before a single idle yields K005, the only
		// customer with an order.
		idle();
		assertEquals(List.of("K005"), kody(k));

		k.findViewById(R.id.ak_zfiltr_nazwa_param).performClick();
		idle();
		assertEquals(List.of("K005"), kody(k));
		((CheckBox) k.findViewById(R.id.ak_zfiltr_zamowienia_check)).setChecked(false);
		idle();
		// With the filter off, the first click sorts by name ascending: C (K004), H (K001), J
		// (K005), O (K002), V (K003). A second click reverses this order.
		assertEquals(List.of("K004", "K001", "K005", "K002", "K003"), kody(k));
		k.findViewById(R.id.ak_zfiltr_nazwa_param).performClick();
		idle();
		assertEquals(List.of("K003", "K002", "K005", "K001", "K004"), kody(k));

		((SearchView) k.findViewById(R.id.ak_zfiltr_kod)).setQuery("k00", false);
		((CheckBox) k.findViewById(R.id.ak_zfiltr_platnosci_check)).setChecked(true);
		idle();
		// Filters combine: k00 matches all five kod values, and the payment box then leaves only
		// K004.
		assertEquals(List.of("K004"), kody(k));
		k.findViewById(R.id.ak_zfiltr_bt_wyczysc).performClick();
		idle();
		// Clearing also drops the name sort, since the list returns to kod order.
		assertEquals(wszyscy, kody(k));
		assertEquals("", ((SearchView) k.findViewById(R.id.ak_zfiltr_kod)).getQuery().toString());
		assertEquals(false, ((CheckBox) k.findViewById(R.id.ak_zfiltr_kod_check)).isChecked());
	}

	/** Scrolls the list to its last loaded row. */
	static void naKoniec(Kontrahenci k) {
		ListView l = k.findViewById(R.id.ak_lista);
		// Selecting the last loaded row is what pulls in the next page.
		l.setSelection(l.getAdapter().getCount() - 1);
		idle();
	}

	@Test
	public void przewijanieDoczytujeKolejneStrony() {
		klienci(250);
		Kontrahenci k = lista().get();
		assertEquals("250", ilosc(k));
		assertEquals(100, kody(k).size());
		naKoniec(k);
		assertEquals(200, kody(k).size());
		naKoniec(k);
		// The first call brings the last 50 rows; the second finds nothing more and must add
		// nothing. The loop below catches any gap or repeat.
		naKoniec(k);
		List<String> kody = kody(k);
		assertEquals(250, kody.size());
		for (int i = 0; i < 250; i++) assertEquals(String.format("K%03d", i + 1), kody.get(i));

		k.findViewById(R.id.ak_zfiltr_kod_param).performClick(); // ascending
		k.findViewById(R.id.ak_zfiltr_kod_param).performClick(); // descending
		idle();
		kody = kody(k);
		assertEquals(100, kody.size());
		assertEquals("K250", kody.get(0));
		assertEquals("K151", kody.get(99));
		naKoniec(k);
		SearchView szukaj = k.getActionBar().getCustomView().findViewById(R.id.ac_sfiltr);
		szukaj.setQuery("k2", false);
		idle();
		kody = kody(k);
		// A new search reloads from the start even after two pages were loaded. k2 matches only
		// K200 to K250, 51 rows in one page, still in descending order.
		assertEquals(51, kody.size());
		assertEquals("K250", kody.get(0));
		assertEquals("K200", kody.get(50));
	}

	@Test
	public void jedenKontrahentJestNaLiscieRaz() {
		klienci(1);
		Kontrahenci k = lista().get();
		naKoniec(k);
		assertEquals(List.of("K001"), kody(k));
	}
}
