/*
 * Exercises the customer card opened from the list: the fields each tab shows for a seeded
 * customer; creating, abandoning, editing and deleting customers; and the screens the card starts.
 * setUp seeds one customer, ABC with idkh 5, plus the dictionary rows its fields resolve against.
 * Tests open the list with KontrahenciTest.lista(), open a card with karta(), switch tabs with
 * zakladka() and pick dialog items with wybierz(). Results are checked in the views, in sec_SQLite
 * rows, and in the list after pausing and resuming it around the card.
 */
package pl.quanelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.quanelio.KontrahenciTest.idle;
import static pl.quanelio.KontrahenciTest.kody;
import static pl.quanelio.KontrahenciTest.lista;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import pl.quanelio.zadania.Months;

import java.text.SimpleDateFormat;
import java.util.Calendar;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** A customer's card (KontrahentAdd) opened from the list: its tabs, adding, editing and deleting, and what it starts. */
@RunWith(RobolectricTestRunner.class)
public class KontrahentAddTest {
	final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the list's pages load inside the call that starts them
		new sec_SQLite_Init(ctx); // as Login builds the database
		sec_SQLite db = new sec_SQLite(ctx, true);
		// Catalogue entry idxt 1 and payment form idxt 3 are what ABC's rodzaj 1 and formaplatn 3
		// show as later: Odbiorca and Gotówka.
		db.insert_obj("ses_katalog", new String[] {"idxt", "kod", "katalog", "kartoteka"}, new String[] {"1", "Odbiorca", "0", "1"});
		db.insert_obj("ses_fplat", new String[] {"idxt", "nazwa"}, new String[] {"3", "Gotówka"});
		db.insert_obj("ses_kh", new String[] {"idkh", "_STATUS", "kod", "nazwa", "nip", "rodzaj", "tel1", "www", "email", "grupacen", "typceny", "formaplatn", "notatka"},
				new String[] {"5", "0", "ABC", "ABC Market", "7781234567", "1", "+48 61 852 11 22", "www.abc.pl", "sklep@abc.pl", "2", "1", "3", "Dostawa rano"});
		db.insert_obj("ses_cn", new String[] {"idck", "idpd", "typ", "cena"}, new String[] {"1", "5", "15", "5"});
		db.close();
	}

	static String dzien(int dni) {
		// dzien(-5) is five days before today and dzien(5) five days after, in the yyyy-MM-dd form
		// of payment terms, so due dates stay past or future on any run date.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, dni);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Taps a row of the list and starts the card it asks for. */
	static ActivityController<KontrahentAdd> karta(Kontrahenci k, int wiersz) {
		ListView l = k.findViewById(R.id.ak_lista);
		// The row view, position and id all come from wiersz; the card is then built from the
		// intent the list fires.
		l.performItemClick(l.getChildAt(wiersz), wiersz, wiersz);
		ActivityController<KontrahentAdd> a = Robolectric.buildActivity(KontrahentAdd.class, shadowOf(k).getNextStartedActivity()).setup();
		idle();
		return a;
	}

	static void zakladka(Activity a, int nr) {
		((ViewPager) a.findViewById(R.id.kontrahent_viewpager)).setCurrentItem(nr);
		idle();
	}

	static String tekst(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String tekst(Activity a, int id) {
		// Going through the decor view lets one lookup serve both whole activities and single list
		// rows.
		return tekst(a.getWindow().getDecorView(), id);
	}

	/** Taps a dialog-opening field and picks an item of the dialog. */
	static void wybierz(Activity a, int id, int pozycja) {
		a.findViewById(id).performClick();
		// The item is picked by position in the most recent dialog, so the field's tap must open
		// that dialog first.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pozycja);
	}

	static void klik(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	@Test
	public void kartaPokazujeSzescZakladek() {
		sec_SQLite db = new sec_SQLite(ctx, true);
		db.insert_obj("ses_ad", new String[] {"idad", "idkh", "nazwaAdr", "ulica", "dom", "miejscowosc"}, new String[] {"1", "5", "adres domyślny", "Grunwaldzka", "15", "Poznań"});
		String[][] dokumenty = {{"1", "FV 1", "1", dzien(5), "0"}, {"2", "FV 2", "0", dzien(-5), "200"}, {"3", "FV 3", "0", dzien(5), "300"}, {"4", "KP 4", "0", dzien(-5), "0"}};
		// Four documents for ABC, all dated 20 days ago: FV 1 with ok 1 and nothing left, FV 2
		// overdue with 200, FV 3 due later with 300, and KP 4 with typ 2.
		for (String[] d : dokumenty)
			db.insert_obj("ses_pn", new String[] {"idpn", "kod", "ok", "termin", "wartosc", "typ", "data", "khid", "kwota"},
					new String[] {d[0], d[1], d[2], d[3], d[4], d[0].equals("4") ? "2" : "0", dzien(-20), "5", "300"});
		// Three tasks on two days give two date groups, the second holding two entries.
		db.insert_obj("ses_zd", new String[] {"zadanieid", "idkh", "kod", "poczatek", "koniec"}, new String[] {"1", "5", "Wizyta", "2025-05-26 09:00", "2025-05-26 10:00"});
		db.insert_obj("ses_zd", new String[] {"zadanieid", "idkh", "kod", "poczatek", "koniec"}, new String[] {"2", "5", "Dostawa", "2025-05-27 13:00", "2025-05-27 13:30"});
		db.insert_obj("ses_zd", new String[] {"zadanieid", "idkh", "kod", "poczatek", "koniec"}, new String[] {"3", "5", "Telefon", "2025-05-27 15:00", "2025-05-27 15:10"});
		db.close();
		KontrahentAdd a = karta(lista().get(), 0).get();
		assertEquals("ABC Market", tekst(a, R.id.ac_details));

		String[][] pola = {{"ABC", "" + R.id.khadd_kod}, {"ABC Market", "" + R.id.khadd_nazwa}, {"7781234567", "" + R.id.khadd_nip}, {"Odbiorca", "" + R.id.khadd_rodzaj},
				{"+48 61 852 11 22", "" + R.id.khadd_tel11}, {"www.abc.pl", "" + R.id.khadd_www2}, {"sklep@abc.pl", "" + R.id.khadd_email2}};
		for (String[] p : pola) assertEquals(p[0], tekst(a, Integer.parseInt(p[1])));
		// This card opens read-only: kod is disabled and tel1 hidden, with the number shown
		// instead in the linked tel11.
		assertFalse(a.findViewById(R.id.khadd_kod).isEnabled());
		assertEquals(View.GONE, a.findViewById(R.id.khadd_tel1).getVisibility());
		String[][] linki = {{"tel:", "" + R.id.khadd_tel11}, {"http://www.abc.pl", "" + R.id.khadd_www2}, {"mailto:sklep@abc.pl", "" + R.id.khadd_email2}};
		for (String[] l : linki) {
			TextView v = a.findViewById(Integer.parseInt(l[1]));
			assertEquals(View.VISIBLE, v.getVisibility());
			assertTrue(((Spanned) v.getText()).getSpans(0, v.length(), URLSpan.class)[0].getURL().startsWith(l[0]));
		}

		zakladka(a, 2);
		// grupacen 2 shows as Cena B and typceny 1 as Brutto.
		String[][] warunki = {{"Cena B", "" + R.id.khadd_cennik}, {"Brutto", "" + R.id.khadd_typp}, {"5.00 %", "" + R.id.khadd_rabat}, {"Gotówka", "" + R.id.khadd_formap}};
		for (String[] p : warunki) assertEquals(p[0], tekst(a, Integer.parseInt(p[1])));
		assertEquals("Dostawa rano", tekst(a, R.id.khadd_notatka));
		zakladka(a, 3);
		ExpandableListAdapter adresy = ((android.widget.ExpandableListView) a.findViewById(R.id.exp_khadd_adresy)).getExpandableListAdapter();
		assertEquals(1, adresy.getGroupCount());
		// The add-address button is hidden on a card that is not being edited.
		assertEquals(View.GONE, a.findViewById(R.id.khbut_addaddress).getVisibility());

		zakladka(a, 4);
		// Razem is 200 + 300 = 500 from FV 2 and FV 3, and only FV 2 is past its term, giving 200.
		assertEquals("Razem: 500.00 zł", tekst(a, R.id.tg_razem));
		assertEquals("W tym po terminie: 200.00 zł", tekst(a, R.id.tg_dozaplaty));
		ListView roz = a.findViewById(R.id.exp_khadd_roz);
		int[] kolory = {R.color.green, R.color.red, R.color.orange};
		// KP 4 with typ 2 is left out, leaving three rows: FV 1 green, FV 2 red, FV 3 orange.
		assertEquals(3, roz.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View w = roz.getAdapter().getView(i, null, roz);
			assertEquals("FV " + (i + 1), tekst(w, R.id.roz_numer));
			assertEquals(ctx.getColor(kolory[i]), ((TextView) w.findViewById(R.id.roz_doZaplaty)).getCurrentTextColor());
		}

		zakladka(a, 5);
		ExpandableListAdapter zadania = ((android.widget.ExpandableListView) a.findViewById(R.id.agendaList)).getExpandableListAdapter();
		assertEquals(2, zadania.getGroupCount());
		// Group 0 is the 26th, with the month name taken from Months. Child 1 of the 27th is
		// Telefon, titled with the customer kod and the task kod.
		assertEquals(Map.of("day", "26", "month", Months.fromNumberToMonthName("05")), zadania.getGroup(0));
		assertEquals(2, zadania.getChildrenCount(1));
		assertEquals("ABC Telefon", ((Map<?, ?>) zadania.getChild(1, 1)).get("title"));
		assertEquals("od: 15:00; do: 15:10", ((Map<?, ?>) zadania.getChild(1, 1)).get("fromTo"));
	}

	@Test
	public void nowyKontrahentPojawiaSieNaLiscie() {
		ActivityController<Kontrahenci> lista = lista();
		Kontrahenci k = lista.get();
		klik(k, R.id.ac_dodaj);
		Intent nowy = shadowOf(k).getNextStartedActivity();
		// A new customer opens in mode 1 with a negative idkh, which the saved row keeps, as
		// checked below.
		assertEquals(1, nowy.getIntExtra("mode", 0));
		assertTrue(nowy.getLongExtra("idkh", 0) < 0);
		// The list is paused as it is beneath the card, so resuming it later makes it reload.
		lista.pause();
		KontrahentAdd a = Robolectric.buildActivity(KontrahentAdd.class, nowy).setup().get();
		idle();
		a.findViewById(R.id.ac_saveb).performClick();
		// Saving without a kod is refused with a toast.
		assertEquals("Brak kodu kontrahenta.", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.khadd_kod)).setText("NOWY");
		((EditText) a.findViewById(R.id.khadd_nazwa)).setText("Nowa Firma");
		wybierz(a, R.id.khadd_rodzaj, 0);
		((EditText) a.findViewById(R.id.khadd_tel1)).setText("600 100 200");
		zakladka(a, 2);
		// Picked positions are saved as checked below: rodzaj item 0 as 1, cennik item 4 as
		// grupacen 5, typp item 1 as typceny 2, and formap item 0 as formaplatn 3, the one seeded
		// payment form.
		wybierz(a, R.id.khadd_cennik, 4);
		wybierz(a, R.id.khadd_typp, 1);
		wybierz(a, R.id.khadd_formap, 0);
		// Leaving with back asks whether to save; the positive button saves and finishes the card.
		a.onBackPressed();
		AlertDialog pytanie = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Czy zapisać zmiany?", shadowOf(pytanie).getMessage().toString());
		pytanie.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());

		Cursor c = new sec_SQLite(ctx).select_obj("ses_kh", new String[] {"idkh", "nazwa", "rodzaj", "grupacen", "typceny", "formaplatn", "tel1"}, "kod = 'NOWY'");
		String[] zapisane = {"" + nowy.getLongExtra("idkh", 0), "Nowa Firma", "1", "5", "2", "3", "600 100 200"};
		for (int i = 0; i < zapisane.length; i++) assertEquals(zapisane[i], c.getString(i));
		lista.resume();
		idle();
		// Once resumed, the list reloads and shows both customers in kod order.
		assertEquals(List.of("ABC", "NOWY"), kody(k));
	}

	@Test
	public void porzuconyNowyKontrahentZnikaZListy() {
		Kontrahenci k = lista().get();
		klik(k, R.id.ac_dodaj);
		KontrahentAdd a = Robolectric.buildActivity(KontrahentAdd.class, shadowOf(k).getNextStartedActivity()).setup().get();
		idle();
		// Back on an untouched new card still asks to save. Declining, then pressing back again,
		// leaves the card finishing.
		a.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals("1", KontrahenciTest.ilosc(lista().get())); // no blank row beside ABC
	}

	@Test
	public void edycjaIUsuwanie() {
		sec_SQLite db = new sec_SQLite(ctx, true);
		// A second customer with a negative idkh, unlike ABC's 5, whose card allows full editing
		// and deletion below.
		db.insert_obj("ses_kh", new String[] {"idkh", "kod", "nazwa", "rodzaj", "grupacen", "typceny", "formaplatn"}, new String[] {"-3", "LOK", "Lokalna", "1", "1", "1", "3"});
		db.close();
		ActivityController<Kontrahenci> lista = lista();
		Kontrahenci k = lista.get();
		assertEquals(List.of("ABC", "LOK"), kody(k));
		KontrahentAdd a = karta(k, 1).get();
		klik(a, R.id.ac_edytuj_kh);
		assertTrue(a.findViewById(R.id.khadd_nazwa).isEnabled());
		((EditText) a.findViewById(R.id.khadd_nazwa)).setText("Lokalna Zmieniona");
		klik(a, R.id.ac_save);
		assertTrue(a.isFinishing());
		// Pausing and resuming the list reloads it, showing the renamed row 1.
		lista.pause().resume();
		idle();
		ListView l = k.findViewById(R.id.ak_lista);
		assertEquals("Lokalna Zmieniona", ((Map<?, ?>) l.getAdapter().getItem(1)).get("nazwa"));

		a = karta(k, 0).get(); // synced: only tabs 2 and 4 change, and it is sent with _STATUS 2
		klik(a, R.id.ac_edytuj_kh);
		assertFalse(a.findViewById(R.id.khadd_nazwa).isEnabled());
		((EditText) a.findViewById(R.id.khadd_tel1)).setText("61 000 00 00");
		a.findViewById(R.id.ac_saveb).performClick();
		Cursor c = new sec_SQLite(ctx).select_obj("ses_kh", new String[] {"tel1", "_STATUS", "nazwa"}, "idkh = 5");
		assertEquals("61 000 00 00", c.getString(0));
		assertEquals("2", c.getString(1));
		// Only tel1 changed; the name field was disabled, so ABC Market stays.
		assertEquals("ABC Market", c.getString(2));
		klik(a, R.id.ac_usun_kh);
		// ABC's card refuses deletion with a toast and stays open.
		assertEquals("Kontrahent zsynchronizowany. Usunięcie możliwe tylko z poziomu serwera.", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		a = karta(k, 1).get();
		klik(a, R.id.ac_usun_kh);
		AlertDialog pytanie = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Usunąć dane kontrahenta?", shadowOf(pytanie).getMessage().toString());
		// LOK's card asks for confirmation first; once confirmed, the card closes and the reloaded
		// list drops the customer.
		pytanie.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		lista.pause().resume();
		idle();
		assertEquals(List.of("ABC"), kody(k));
	}

	@Test
	public void listaPokazujeZmianyPoPowrocie() {
		ActivityController<Kontrahenci> lista = lista();
		Kontrahenci k = lista.get();
		ActivityController<KontrahentAdd> karta = karta(k, 0);
		lista.pause();
		KontrahentAdd a = karta.get();
		// In edit mode, the add-address button on tab 3 can be used.
		klik(a, R.id.ac_edytuj_kh);
		zakladka(a, 3);
		a.findViewById(R.id.khbut_addaddress).performClick();
		Activity adres = Robolectric.buildActivity(KontrahentAddAddress.class, shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) adres.findViewById(R.id.aadd_ulica)).setText("Rynek");
		((EditText) adres.findViewById(R.id.aadd_miasto)).setText("Gniezno");
		// Only street and city are filled, and the form is submitted without a region.
		adres.findViewById(R.id.aadd_dodaj).performClick();
		karta.pause().resume();
		idle();
		a.onBackPressed();
		AlertDialog pytanie = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Czy zapisać zmiany?", shadowOf(pytanie).getMessage().toString());
		pytanie.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // the address stays, the edits go
		idle();
		lista.resume();
		idle();
		ListView l = k.findViewById(R.id.ak_lista);
		// ABC had no address before, so its row now shows the new one as city, then street.
		assertTrue(((Map<?, ?>) l.getAdapter().getItem(0)).get("adres").toString().contains("Gniezno; Rynek"));

		klik(k, R.id.ac_synchhh);
		// The sync screen's intent is read from the application's started activities, not the
		// list's.
		assertEquals(SynchronizacjaDialog.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		lista.pause();
		sec_SQLite db = new sec_SQLite(ctx, true); // what the sync brings
		db.insert_obj("ses_kh", new String[] {"idkh", "kod", "nazwa"}, new String[] {"6", "XYZ", "XYZ"});
		db.close();
		lista.resume();
		idle();
		// Rows written while the list was paused appear once it resumes.
		assertEquals(List.of("ABC", "XYZ"), kody(k));
	}

	@Test
	public void kartaOtwieraZamowienieZadanieIRozrachunki() {
		KontrahentAdd a = karta(lista().get(), 0).get();
		klik(a, R.id.ac_dodaj_kh_zam);
		Intent zamowienie = shadowOf(a).getNextStartedActivity();
		assertEquals(ZamowienieAdd.class.getName(), zamowienie.getComponent().getClassName());
		assertEquals(1, zamowienie.getIntExtra("mode", 0));
		// The order row exists before the order screen opens, already holding ABC's id, payment
		// form 3, price group 2 and a discount of 5.
		Cursor c = new sec_SQLite(ctx).select_obj("ses_zo", new String[] {"khid", "formaplatn", "grupacen", "rabat"}, "idzo = " + zamowienie.getLongExtra("idzo", 0));
		assertEquals("5 3 2 5", c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));

		klik(a, R.id.ac_dodaj_zadanie);
		Intent zadanie = shadowOf(a).getNextStartedActivity();
		assertEquals(TaskDialog.class.getName(), zadanie.getComponent().getClassName());
		assertEquals("5", zadanie.getStringExtra("idkh"));
		// The task screen gets idkh and mode as strings, unlike the order's int mode and the long
		// idkh given to Rozrachunki.
		assertEquals("0", zadanie.getStringExtra("mode"));

		klik(a, R.id.ac_roz);
		Intent rozrachunki = shadowOf(a).getNextStartedActivity();
		assertEquals(Rozrachunki.class.getName(), rozrachunki.getComponent().getClassName());
		assertEquals(5L, rozrachunki.getLongExtra("idkh", 0));

		// Starting these screens leaves the card open; ac_wstecz then finishes it.
		assertFalse(a.isFinishing());
		klik(a, R.id.ac_wstecz);
		assertTrue(a.isFinishing());
	}
}
