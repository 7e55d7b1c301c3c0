/*
 * Tests synchronization against a separate server process started from
 * stubs/erpserver/ErpServer.java, which works on a per-test copy of its data folder. Each test
 * first runs setUp: it copies the data, starts the server, reads the port from the server's first
 * output line, opens Login, then saves the local host and that port through the settings screen.
 * synchronizuj opens a sync dialog whose task runs inline, checks that the dialog finished and
 * returns the latest toast, which the tests compare with expected messages. pole reads one value
 * from the app's database and tabelaSerwera reads the server's .tsv files, so each test can check
 * both sides after a sync. tearDown ends the server.
 */
package pl.quanelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Sync with the shop's server, played by stubs/erpserver started on a free port on a copy of its data. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizacjaTest {
	/**
	 * This is the device id the server's data is set up to accept; nieznaneUrzadzenie swaps it for
	 * an unknown one.
	 */
	static final String URZADZENIE = "a1b2c3d4e5f60718";
	/**
	 * Each test gets a fresh folder, so server writes from one test never reach another.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Context context = RuntimeEnvironment.getApplication();
	/**
	 * The server process is kept so tearDown, and zlyPortPokazujeBladPolaczenia earlier, can end
	 * it.
	 */
	Process serwer;
	File dane;
	/**
	 * The port is kept as a String because the settings field and sec_TCP_send_loud take it as
	 * text.
	 */
	String port;

	@Before
	public void setUp() throws Exception {
		dane = tmp.newFolder("dane");
		// The server writes into this copy, never into the files under stubs, and tabelaSerwera
		// reads the copy back.
		for (File f : new File("stubs/erpserver/dane").listFiles()) Files.copy(f.toPath(), new File(dane, f.getName()).toPath());
		// The server runs under the same java executable as the test JVM, launched from its source
		// file with "0" and the data folder as arguments, and with its errors on the test's
		// stderr.
		serwer = new ProcessBuilder(ProcessHandle.current().info().command().get(), "stubs/erpserver/ErpServer.java", "0",
				dane.getPath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// readLine blocks until the server prints its first line. The regex keeps the digits after
		// a colon and before a space, so a line such as "x:40123 y" yields "40123". A line without
		// that shape is kept whole and ends up as the saved port.
		port = new BufferedReader(new InputStreamReader(serwer.getInputStream())).readLine().replaceAll(".*:(\\d+) .*", "$1");
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, URZADZENIE); // the phone's id, known to the server
		// Runnable::run makes execute() run the task to its end at once, so synchronizuj can check
		// isFinishing() right after setup().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the dialogs' sync task runs to its end inside setup()
		// Login opens first, as on a phone, before any settings are saved.
		Robolectric.buildActivity(Login.class).setup();
		ustawienia("127.0.0.1", port);
	}

	@After
	public void tearDown() {
		// Process.destroy does nothing on a process that has already ended, so tests that ended
		// the server themselves still pass through here.
		serwer.destroy();
	}

	/**
	 * Only the address and port fields are set; the screen's other fields keep what it loaded
	 * before save is clicked.
	 */
	void ustawienia(String adres, String port) {
		Activity a = Robolectric.buildActivity(UstawieniaSQL.class).setup().get();
		((EditText) a.findViewById(R.id.u_adres)).setText(adres);
		((EditText) a.findViewById(R.id.u_port)).setText(port);
		a.findViewById(R.id.ub_save).performClick();
	}

	/**
	 * After setup() and an idle of the main looper, the dialog must have finished itself, or the
	 * test fails here. The returned toast is the last one shown by anything, so a sync that shows
	 * none returns an earlier toast or null.
	 */
	String synchronizuj(Class<? extends Activity> dialog, Intent intent) {
		Activity a = Robolectric.buildActivity(dialog, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The column argument can be an expression such as count(*) or group_concat(...), and where
	 * may be null. The result is null when the cursor has no rows.
	 */
	String pole(String tabela, String kolumna, String where) {
		sec_SQLite db = new sec_SQLite(context, false);
		Cursor c = db.select_one_field(tabela, kolumna, where);
		String wynik = c.getCount() > 0 ? c.getString(0) : null;
		c.close();
		db.close();
		return wynik;
	}

	/**
	 * The server keeps each table as <nazwa>.tsv in the copied folder, read here as UTF-8.
	 */
	String tabelaSerwera(String nazwa) throws Exception {
		return new String(Files.readAllBytes(new File(dane, nazwa + ".tsv").toPath()), "UTF-8");
	}

	String tekst(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void ustawieniaZapisanePokazanePotemPrzywrocone() {
		// Only the user and database fields are typed; the address and port come from setUp's
		// save.
		Activity a = Robolectric.buildActivity(UstawieniaSQL.class).setup().get();
		((EditText) a.findViewById(R.id.u_uzyt)).setText("jnowak");
		((EditText) a.findViewById(R.id.u_baza)).setText("sklep");
		a.findViewById(R.id.ub_save).performClick();
		assertEquals("Zapisano dane", ShadowToast.getTextOfLatestToast());
		assertEquals("jnowak", pole("sec_conf", "wartosc", "klucz = 'username'"));

		// A second screen must show the saved user, database, address and port.
		a = Robolectric.buildActivity(UstawieniaSQL.class).setup().get();
		assertEquals("jnowak 127.0.0.1 " + port + " sklep",
				tekst(a, R.id.u_uzyt) + " " + tekst(a, R.id.u_adres) + " " + tekst(a, R.id.u_port) + " " + tekst(a, R.id.u_baza));
		// Reset writes the default host and port back into sec_conf, clears the username, and
		// empties the address and port fields.
		a.findViewById(R.id.ub_reset).performClick();
		assertEquals("203.0.113.10 11000", pole("sec_conf", "group_concat(wartosc, ' ')", "klucz IN ('hostname', 'port')"));
		assertEquals("", tekst(a, R.id.u_adres) + tekst(a, R.id.u_port) + pole("sec_conf", "wartosc", "klucz = 'username'"));
	}

	@Test
	public void ustawieniaWczytaneZPliku() throws Exception {
		// Without a mounted external storage state, Downloads would not be usable as a phone's
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage in place
		File pobrane = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		pobrane.mkdirs();
		// The file sets all five values: user, password, host, port and database.
		Files.write(new File(pobrane, "SmartERP.xml").toPath(), ("<?xml version='1.0' encoding='UTF-8'?><smarterp><settings><username>anowak"
				+ "</username><password>haslo</password><hostname>localhost</hostname><port>12000</port><baza>hurt</baza></settings></smarterp>").getBytes("UTF-8"));
		Activity a = Robolectric.buildActivity(UstawieniaSQL.class).setup().get();
		a.findViewById(R.id.ub_load).performClick();
		assertEquals("Wczytano dane z pliku", ShadowToast.getTextOfLatestToast());
		assertEquals("anowak haslo localhost 12000 hurt", tekst(a, R.id.u_uzyt) + " " + tekst(a, R.id.u_pass) + " "
				+ tekst(a, R.id.u_adres) + " " + tekst(a, R.id.u_port) + " " + tekst(a, R.id.u_baza));
		assertEquals("localhost", pole("sec_conf", "wartosc", "klucz = 'hostname'"));
	}

	@Test
	public void zmianaBazyPrzelaczaNaDrugaIZPowrotem() throws Exception {
		// config.txt names the database file in use; each click on ub_change writes the other name
		// into it.
		File config = new File(Environment.getExternalStorageDirectory(), "config.txt");
		Activity a = Robolectric.buildActivity(UstawieniaSQL.class).setup().get();
		a.findViewById(R.id.ub_change).performClick();
		assertTrue(a.isFinishing());
		assertEquals("quanelio.db", new String(Files.readAllBytes(config.toPath()), "UTF-8"));
		// The change button finishes the settings screen and starts Login, whose Intent is taken
		// here and replayed.
		Intent start = shadowOf(a).getNextStartedActivity();
		assertEquals(Login.class.getName(), start.getComponent().getClassName()); // Login starts afresh
		Robolectric.buildActivity(Login.class, start).setup();
		// The second database is new, so it starts with the default host and needs the stub's
		// address again before it can sync.
		assertTrue(context.getDatabasePath("quanelio.db").exists());
		assertEquals("203.0.113.10", pole("sec_conf", "wartosc", "klucz = 'hostname'"));
		ustawienia("127.0.0.1", port);
		assertEquals("Wczytywanie zakończone", synchronizuj(SynchronizacjaDialog.class, new Intent()));
		assertEquals("6", pole("ses_tw", "count(*)", null));

		// Switching back restores the first database, which still has setUp's host and has never
		// been synced, so its goods table is empty.
		Robolectric.buildActivity(UstawieniaSQL.class).setup().get().findViewById(R.id.ub_change).performClick();
		assertEquals("smarterp1.db", new String(Files.readAllBytes(config.toPath()), "UTF-8"));
		assertEquals("127.0.0.1", pole("sec_conf", "wartosc", "klucz = 'hostname'"));
		assertEquals("0", pole("ses_tw", "count(*)", null));
	}

	@Test
	public void pelnaSynchronizacjaNaPustejAplikacji() {
		// One full sync from an empty app must fill goods, an app setting and every list below.
		assertEquals("Wczytywanie zakończone", synchronizuj(SynchronizacjaDialog.class, new Intent()));
		assertEquals("6", pole("ses_tw_op", "ilosc", "kodkreskowy = '5900001000106'"));
		assertEquals("1", pole("sec_conf", "wartosc", "klucz = 'edycja_ceny_sprzedazy'"));
		String dzis = "Ostatnia synchronizacja: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Class<?>[] listy = {Kontrahenci.class, Towary.class, Rozrachunki.class, DokMagazynowe.class, Zadania2.class};
		// Counts match listy by index, for example Towary must show 6 rows.
		String[] wiersze = {"4", "6", "3", "1", "2"};
		Towary.onDataSetChanged(); // as Main's tile and menu do before opening the goods list
		for (int i = 0; i < listy.length; i++) {
			// Each list is asserted by class name, so a failure names the list whose count or
			// last-sync line differs.
			Activity lista = Robolectric.buildActivity(listy[i].asSubclass(Activity.class)).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(listy[i].getSimpleName(), wiersze[i], tekst(lista, R.id.ac_lista_ilosc));
			assertTrue(tekst(lista, R.id.ac_lastupdate).startsWith(dzis));
		}
	}

	/**
	 * With z null, a fresh Intent opens the screen. Otherwise the Intent that z started is taken,
	 * extras included, as when a user taps through. The 300 ms idles before and after cover the
	 * 250 ms delays the comment names.
	 */
	Activity otworz(Class<? extends Activity> ekran, Activity z) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the drawers' 250 ms delays
		Intent i = z == null ? new Intent(context, ekran) : shadowOf(z).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(ekran, i).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return a;
	}

	@Test
	public void towarSerweraTrafiaNaZamowienie() {
		synchronizuj(SynchronizacjaDialog.class, new Intent());
		Activity lista = otworz(Zamowienia.class, null);
		// Add on the order list starts ZamowienieAdd, which otworz then builds from that Intent.
		lista.findViewById(R.id.ac_dodaj).performClick();
		Activity karta = otworz(ZamowienieAdd.class, lista);
		karta.findViewById(R.id.zamadd_nabywca).performClick();
		// The buyer dialog's first item is chosen, so the order gets a customer from the sync.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		karta.findViewById(R.id.zamadd_pozycje).performClick();
		Activity wybor = otworz(ZamowienieAddPozycja.class, karta);
		ListView towary = wybor.findViewById(R.id.towpozlista);
		// populateItems makes the ListView create its row views, so getChildAt(0) is the first
		// goods row.
		shadowOf(towary).populateItems();
		towary.getChildAt(0).findViewById(R.id.towa_liczba).performClick();
		wybor.findViewById(R.id.ac_saveb).performClick();
		// The order's id is read from the Intent the card was started with.
		assertEquals("1", pole("ses_zp", "count(*)", "ilosc = 1 AND idzo = " + karta.getIntent().getLongExtra("idzo", 0)));
	}

	@Test
	public void zlyPortPokazujeBladPolaczenia() throws Exception {
		// Binding to the loopback address and closing at once leaves a port with no listener.
		ServerSocket wolny = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		wolny.close();
		ustawienia("127.0.0.1", Integer.toString(wolny.getLocalPort()));
		// This is the exact toast text expected under Robolectric for a failed connection.
		assertEquals("GET: ENETUNREACH (Network is unreachable)", synchronizuj(SynchronizacjaDialog.class, new Intent()));
		ustawienia("127.0.0.1", port);
		synchronizuj(SynchronizacjaDialog.class, new Intent());
		sec_SQLite db = new sec_SQLite(context, true); // a task edited as TaskDialog saves it
		db.update_obj("ses_zd", new String[] {"kod", "_STATUS"}, new String[] {"Dostawy na lipiec", "1"}, "zadanieid = 2");
		db.close();
		serwer.destroy();
		// waitFor makes sure the server is gone before the next sync starts.
		serwer.waitFor();
		assertEquals("GET: ENETUNREACH (Network is unreachable)", synchronizuj(SynchronizacjaDialog.class, new Intent()));
		assertEquals("1", tekst(otworz(DokMagazynowe.class, null), R.id.ac_lista_ilosc)); // the warehouse document is kept
		assertEquals("1", pole("ses_zd", "_STATUS", "zadanieid = 2")); // the unsent task still waits to be sent
	}

	@Test
	public void nieznaneUrzadzenie() throws Exception {
		// An id the server's data does not hold makes the server reply with its unassigned-device
		// message.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0000000000000000");
		assertEquals("GET: Urządzenie nie przypisane do użytkownika systemu.", synchronizuj(SynchronizacjaDialog.class, new Intent()));
		File plik = new File(context.getFilesDir(), "kh.xml");
		// An empty file gives the send call something to upload with no rows in it.
		Files.write(plik.toPath(), new byte[0]);
		sec_sync_tcp tcp = new sec_sync_tcp(context);
		// The two calls differ only in the device id, and the test pins the code each returns.
		assertEquals(19999, tcp.sec_TCP_send_loud("127.0.0.1", port, "0000000000000000", plik.getParent(), plik.getName(), "19530101000000"));
		assertEquals(34343, tcp.sec_TCP_send_loud("127.0.0.1", port, URZADZENIE, plik.getParent(), plik.getName(), "19530101000000")); // nothing the server can store
	}

	/** A new customer with an address, as KontrahentAdd and KontrahentAddAddress save them; returns its temporary id. */
	long nowyKontrahent() {
		// The temporary contractor is then filled in as the add screens would save it, with
		// _STATUS 2. Its address gets idad -1 and points to the contractor's temporary id.
		long idkh = sec_flying_methods.insert_temp_kh(context);
		sec_SQLite db = new sec_SQLite(context, true);
		db.update_obj("ses_kh", new String[] {"kod", "nazwa", "nip", "grupacen", "typceny", "formaplatn", "_STATUS"},
				new String[] {"NOWY-KLIENT", "Nowy Klient Sp. j.", "7770001122", "1", "1", "2", "2"}, "idkh = " + idkh);
		db.insert_obj("ses_ad", new String[] {"_STATUS", "idad", "idkh", "miejscowosc", "nazwaAdr"},
				new String[] {"2", "-1", Long.toString(idkh), "Luboń", "adres domyślny"});
		db.close();
		return idkh;
	}

	/** An order for the customer with one line, saved as ZamowienieAdd saves it; returns its temporary id. */
	long noweZamowienie(long idkh) {
		long idzo = sec_flying_methods.insert_temp_zo(context, idkh);
		sec_SQLite db = new sec_SQLite(context, true);
		// insert_obj returns the new row's _ID, copied into idzp because the insert sets no idzp.
		long idzp = db.insert_obj("ses_zp", new String[] {"idzo", "idtw", "ilosc", "_ILOSC", "jm", "stvat", "cena"},
				new String[] {Long.toString(idzo), "1", "12", "12", "1", "1", "2.25"});
		db.execSQL("UPDATE ses_zp SET idzp = _ID WHERE _ID = " + idzp);
		// The totals match the line: 12 × 2.25 = 27.00 net, and 6.21 is 23% of 27.00.
		db.update_obj("ses_zo", new String[] {"_STATUS", "data", "datasp", "netto", "vat"},
				new String[] {"20", "2025-06-02", "2025-06-02", "27.00", "6.21"}, "idzo = " + idzo);
		db.close();
		return idzo;
	}

	@Test
	public void noweDaneIdaNaSerwerIWracajaZJegoIdami() throws Exception {
		// A first sync fills the goods and customers the new records refer to.
		synchronizuj(SynchronizacjaDialog.class, new Intent());
		long idkh = nowyKontrahent();
		noweZamowienie(idkh);
		long iddk = sec_flying_methods.insert_temp_dk(context, idkh);
		sec_SQLite db = new sec_SQLite(context, true);
		db.update_obj("ses_dk", new String[] {"_STATUS", "kod", "typ_dk", "seria", "numerWSerii", "data", "datasp", "netto", "vat"},
				new String[] {"40", "FVS 1/A/2025", "FVS", "A", "1", "2025-06-02", "2025-06-02", "100.00", "23.00"}, "idzo = " + iddk);
		db.close();
		sec_flying_methods.insert_pn_from_dk(context, iddk, 0);
		long idpn = sec_flying_methods.insert_temp_pn(context);
		db = new sec_SQLite(context, true);
		db.update_obj("ses_pn", new String[] {"_STATUS", "typ", "khid", "kwota", "wartosc", "data"},
				new String[] {"40", "2", Long.toString(idkh), "100.00", "0", "2025-06-02"}, "idpn = " + idpn);
		db.insert_obj("ses_rl", new String[] {"idrl", "idpndk", "idpn", "kwota"}, new String[] {"-1", "1", Long.toString(idpn), "100.00"});
		db.insert_obj("ses_zd", new String[] {"zadanieid", "idkh", "idtw", "rzid", "kod", "poczatek", "koniec", "_STATUS"},
				new String[] {"-1", Long.toString(idkh), "0", "1", "Pierwsza wizyta", "2025-06-03 10:00", "2025-06-03 11:00", "1"});
		db.insert_obj("ses_op", new String[] {"opisid", "idzd", "kod", "zrobione"}, new String[] {"-1", "-1", "Przedstawić ofertę", "false"});
		db.close();

		assertEquals("Wczytywanie zakończone", synchronizuj(SynchronizacjaDialog.class, new Intent()));
		// Each string is "table WHERE condition". split(" ")[0] gives the table and the text after
		// "WHERE " gives the condition, so "ses_kh WHERE idkh < 0" yields ses_kh and "idkh < 0".
		// All seven tables must have no ids below zero left.
		for (String ujemne : new String[] {"ses_kh WHERE idkh < 0", "ses_ad WHERE idad < 0", "ses_zo WHERE idzo < 0 OR khid < 0",
				"ses_dk WHERE idzo < 0", "ses_pn WHERE idpn < 0", "ses_zd WHERE zadanieid < 0", "ses_op WHERE opisid < 0"})
			assertEquals(ujemne, "0", pole(ujemne.split(" ")[0], "count(*)", ujemne.substring(ujemne.indexOf("WHERE") + 6)));
		String idkhSerwera = pole("ses_kh", "idkh", "kod = 'NOWY-KLIENT'");
		// The server's kh.tsv must hold the same id the app received, followed by 0 and the new
		// customer's tax id.
		assertTrue(tabelaSerwera("kh").contains("\t" + idkhSerwera + "\t0\t7770001122"));
		assertEquals("60", pole("ses_zo", "_STATUS", "khid = " + idkhSerwera));
		// The order's code on the server is "[ZO][" followed by a number.
		assertTrue(tabelaSerwera("zo").contains("\t" + pole("ses_zo", "idzo", "khid = " + idkhSerwera) + "\t60\t[ZO]["));
		assertEquals("60", pole("ses_dk", "_STATUS", "kod = 'FVS 1/A/2025'"));
		assertEquals("123", pole("ses_pn", "wartosc", "typ = 0 AND dkkod = 'FVS 1/A/2025' AND khid = " + idkhSerwera));
		assertEquals("1130", pole("ses_pn", "wartosc", "idpn = 1"));
		assertEquals("1", pole("ses_op", "count(*)", "idzd = " + pole("ses_zd", "zadanieid", "kod = 'Pierwsza wizyta'")));
		assertTrue(tabelaSerwera("zd").contains("Pierwsza wizyta"));
	}

	@Test
	public void zamowienieWyslaneZKartyZamowienia() throws Exception {
		synchronizuj(SynchronizacjaDialog.class, new Intent());
		long idzo = noweZamowienie(nowyKontrahent());
		// tag "zo" with an order id asks the dialog to send just that order.
		Intent intent = new Intent(context, SynchronizacjaPartialDialog.class).putExtra("tag", "zo").putExtra("id", idzo);
		File zo = new File(dane, "zo.tsv"), odlozony = new File(dane, "zo.odlozony");
		// With zo.tsv moved away, the server cannot store orders, so the partial sync fails with
		// this message and the order stays local.
		Files.move(zo.toPath(), odlozony.toPath()); // the server can't store orders now
		assertEquals("GET: -- brak opisu błędu --", synchronizuj(SynchronizacjaPartialDialog.class, intent));
		assertEquals("1", pole("ses_zo", "count(*)", "idzo = " + idzo)); // the order waits to be sent again
		Files.move(odlozony.toPath(), zo.toPath());
		synchronizuj(SynchronizacjaPartialDialog.class, intent);
		// The order is found by its code, built from its own _ID, because its idzo changed during
		// the sync.
		String idkh = pole("ses_kh", "idkh", "kod = 'NOWY-KLIENT'"), idzoSerwera = pole("ses_zo", "idzo", "kod = '[ZO][' || _ID || ']'");
		assertTrue(Long.parseLong(idkh) > 0 && Long.parseLong(idzoSerwera) > 0);
		assertEquals(idkh, pole("ses_zo", "khid", "idzo = " + idzoSerwera));
		// A server line for the order holds its new id and status 60.
		assertTrue(tabelaSerwera("zo").contains("Z\t" + idzoSerwera + "\t60\t"));
	}
}
