/*
 * Opens every screen under Robolectric from the Intent its caller would build and collects every
 * crash, instead of stopping at the first. setUp makes each AsyncTask run inline on the calling
 * thread. It also gives the device an id, builds the database and points the saved host and port
 * at the local host on a port that a just-closed socket held. open() starts each Intent and idles
 * the main looper inside one try, so crashes in posted work are caught too. The seeded test runs
 * the empty-database set again, then opens the screens that need ids of the seeded rows.
 */
package pl.quanelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pl.quanelio.synchronization_log.activity.SynchronizationLog;
import pl.quanelio.towar.TowarDetailsActivity;

/**
 * Every activity of the manifest opens from the Intent its caller builds, with that caller's extras,
 * on an empty database and on one with a few rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * The Robolectric application is shared by every Intent, the database helpers and the settings
	 * provider in this class.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * open() resets this count before each Intent, so the limit in setUp applies per screen, not
	 * per test.
	 */
	private int tasks; // background loads run by the screen being opened

	@Before
	public void setUp() throws Exception {
		// Each AsyncTask runs to its end before execute() returns, so a screen's loads finish
		// inside setup(). A screen that keeps starting loads makes the 51st call throw; open()
		// catches it and reports that screen instead of hanging.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			if (++tasks > 50) throw new IllegalStateException("loads without end");
			task.run();
		});
		// Settings.Secure.ANDROID_ID is set before any screen opens, so code that reads the device
		// id gets a non-null value.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		// Only the constructor's side effect is wanted; the object is dropped at once.
		new sec_SQLite_Init(context); // as Login builds the database
		int port;
		// Port 0 lets the system pick a free port. The socket closes at the end of the block and
		// only the number is kept, so nothing this test starts listens there.
		try (ServerSocket closed = new ServerSocket(0)) { port = closed.getLocalPort(); }
		sec_SQLite db = new sec_SQLite(context);
		// Both settings rows are rewritten by key, so any connection a screen opens goes to that
		// local port and not to the default host.
		db.update_one_field("sec_conf", "wartosc", "127.0.0.1", "klucz = 'hostname'");
		db.update_one_field("sec_conf", "wartosc", Integer.toString(port), "klucz = 'port'");
		db.close();
	}

	/**
	 * new Intent(context, cls) sets the component, which open() reads back to pick the class to
	 * build.
	 */
	private Intent to(Class<?> cls) {
		return new Intent(context, cls);
	}

	/** Opens each screen from its Intent and lists those that crash. */
	private void open(Intent... intents) throws Exception {
		// The message gets one line per failing Intent: short class name, extras bundle and the
		// throwable.
		StringBuilder failed = new StringBuilder();
		for (Intent intent : intents) {
			tasks = 0;
			try {
				// The class comes from the Intent's component, so extras added with putExtra on
				// the builder chain travel with it. setup() runs the lifecycle through create,
				// start and resume.
				Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
				// Messages posted during setup run here, still inside the try, so their failures
				// are listed under the same screen.
				shadowOf(Looper.getMainLooper()).idle();
			} catch (Throwable e) {
				// Throwable, not Exception, so errors such as the IllegalStateException from the
				// executor or a linkage error are also caught and the loop goes on to the next
				// screen.
				failed.append(intent.getComponent().getShortClassName()).append(' ').append(intent.getExtras()).append(": ").append(e).append('\n');
			}
		}
		// A single failure at the end means one run shows every screen that failed.
		if (failed.length() > 0) throw new AssertionError(failed.toString());
	}

	/** Opens the screens a user reaches with nothing synchronized yet (the lists' "Dodaj" of orders, sales and warehouse documents waits for a sync). */
	private void openWithoutRows() throws Exception {
		// Most screens open with no extras. TowarDetailsActivity gets a title and a path inside
		// the cache directory. DokMagazynowyDostawy gets idMG -1 here and the seeded 13 in the
		// second test.
		open(to(Login.class), to(Main.class), to(UstawieniaSQL.class), to(O_aplikacji.class),
			to(pl.quanelio.bluetooth.DeviceListActivity.class), to(SynchronizacjaDialog.class), to(SynchronizationLog.class),
			to(Kontrahenci.class), to(Towary.class), to(Zamowienia.class), to(Zamowienie.class), to(DokSprzedazy.class),
			to(DokMagazynowe.class), to(Rozrachunki.class), to(Rozrachunek.class), to(Zadania2.class),
			to(TowarDetailsActivity.class).putExtra("title", "Młotek").putExtra("path", new File(context.getCacheDir(), "towar.png").getPath()),
			to(DokMagazynowyDostawy.class).putExtra("idTW", 3L).putExtra("idMG", -1L).putExtra("idMZ", 14L).putExtra("iloscMZ", 2.0)
					.putExtra("magazyn", "1").putExtra("typDk", "WZ"));
		// The lists' "Dodaj" make a temporary record first; the new contractor's card adds addresses and tasks.
		long idkh = sec_flying_methods.insert_temp_kh(context);
		// The same temporary contractor id goes to three screens. TaskDialog receives idkh and
		// mode as Strings, while KontrahentAdd and KontrahentAddAddress receive them as numbers;
		// each screen gets the extra type its caller puts.
		open(to(KontrahentAdd.class).putExtra("mode", 1).putExtra("idkh", idkh),
			to(KontrahentAddAddress.class).putExtra("idkh", idkh),
			to(TaskDialog.class).putExtra("idkh", String.valueOf(idkh)).putExtra("mode", "0"),
			to(RozrachunekAdd.class).putExtra("mode", 1).putExtra("create", true).putExtra("_ID", sec_flying_methods.insert_temp_pn(context)));
	}

	@Test
	public void everyScreenOpensOnAnEmptyDatabase() throws Exception {
		// setUp has created the database and stored only the host and port, so every list is
		// empty.
		openWithoutRows();
	}

	@Test
	public void everyScreenOpensOnADatabaseWithAFewRows() throws Exception {
		sec_SQLite db = new sec_SQLite(context);
		// This stores the current time in the yyyyMMddHHmmss pattern under the sec_conf key
		// inserted below.
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		for (String sql : new String[] {
				"INSERT INTO sec_conf (klucz, wartosc) VALUES ('l_ts-ses_kh', '" + now + "')",
				"INSERT INTO ses_kh (_STATUS, idkh, nip, kod, nazwa, rodzaj, grupacen, typceny, formaplatn) VALUES (0, 7, '1234563218', 'KH7', 'Sklep Jan', 1, 1, 2, 1)",
				"INSERT INTO ses_ad (_STATUS, idad, idkh, ulica, dom, kodpocz, miejscowosc, kraj, nazwaAdr) VALUES (0, 8, 7, 'Długa', '1', '00-001', 'Warszawa', 'Polska', 'adres domyślny')",
				"INSERT INTO ses_fplat (idxt, nazwa, dni) VALUES (1, 'gotówka', 0)",
				"INSERT INTO ses_doctype (idsd, typDk, typDkNazwa, seriaDk, seriaDkSchemat, rodzajDk, numerWSerii, dataWSerii) VALUES (1, 'FVS', 'Faktura', 'A', '#/rrrr', 'F', 1, '2024-01-01')",
				"INSERT INTO ses_vat (idxt, kod, nazwa, wartosc) VALUES (1, '23', '23%', 0.23)",
				"INSERT INTO ses_jm (idxt, kod, nazwa) VALUES (1, 'szt', 'sztuka')",
				"INSERT INTO ses_katalog (idxt, kod, katalog, kartoteka) VALUES (1, 'Narzędzia', 0, 1)",
				"INSERT INTO ses_tw (idtw, kod, nazwa, rodzaj, katalog, jm, vatsp, kodpaskowy) VALUES (3, 'MLT', 'Młotek', 1, 1, 1, 1, '5901234123457')",
				"INSERT INTO ses_cn (idck, idpm, typ, cena) VALUES (1, 3, 1, 10.5)",
				"INSERT INTO ses_sm_mag (idxt, kod, nazwa) VALUES (1, 'MAG', 'Magazyn')",
				"INSERT INTO ses_sm (idtw, magazyn, stan, stanHandl) VALUES (3, 1, 5, 5)",
				"INSERT INTO ses_zo (_STATUS, idzo, kod, data, khid, khadid, grupacen, typceny, rabat, formaplatn, netto, vat) VALUES (20, 11, 'ZO/1', '2024-05-06', 7, 8, 1, 2, 0, 1, 21, 4.83)",
				"INSERT INTO ses_zp (idzp, idzo, idtw, lp, ilosc, _ILOSC, jm, stvat, cena, cenaBaza, wartNetto, wartVat) VALUES (21, 11, 3, 1, 2, 2, 1, 1, 10.5, 10.5, 21, 4.83)",
				"INSERT INTO ses_dk (_STATUS, idzo, kod, data, datasp, khid, khadid, grupacen, typceny, rabat, formaplatn, netto, vat, typ_dk, seria, numerWSerii) VALUES (40, 12, 'FVS/1', '2024-05-06', '2024-05-06', 7, 8, 1, 2, 0, 1, 21, 4.83, 'FVS', 'A', 1)",
				"INSERT INTO ses_dp (idzp, idzo, idtw, lp, ilosc, _ILOSC, jm, stvat, cena, cenaBaza, wartNetto, wartVat) VALUES (22, 12, 3, 1, 2, 2, 1, 1, 10.5, 10.5, 21, 4.83)",
				"INSERT INTO ses_pn (_STATUS, idpn, typ, rejestrkod, kod, typdk, data, termin, khid, kwota, wartosc, kwotarozl, ok, status) VALUES (60, 15, 0, 'Kasa', 'FVS/1', 'FVS', '2024-05-06', '2024-05-20', 7, 25.83, 25.83, 0, 0, 4)",
				"INSERT INTO ses_mg (_STATUS, idmg, idkh, kod, typ_dk, data, ilosc, netto, wartoscWz, magazyn) VALUES (0, 13, 7, 'WZ/1', 'WZ', '2024-05-06', 2, 21, 21, 1)",
				"INSERT INTO ses_mz (idmg, idmz, idtw, ilosc, kod, data, cena, jm, magazyn, wartNetto, lp) VALUES (13, 14, 3, 2, 'MLT', '2024-05-06', 10.5, 'szt', 1, 21, 1)",
				"INSERT INTO ses_zd (_STATUS, zadanieid, idkh, kod, poczatek, koniec) VALUES (0, 5, 7, 'Wizyta', '2024-05-06 10:00', '2024-05-06 11:00')",
				"INSERT INTO ses_op (opisid, idzd, kod, uwaga, zrobione) VALUES (6, 5, 'KH7 Wizyta', '', 'false')"})
			db.execSQL(sql);
		// The connection is closed before any screen opens its own.
		db.close();
		// The empty-database set runs again, now over the seeded rows. It also adds new temporary
		// records of its own.
		openWithoutRows();
		// mode takes 0, 1 and 2 on the order and sales cards, and mode 1 always gets a temporary
		// record made just before. The two temporary orders differ only in the contractor passed:
		// 0 for none, 7 for the seeded one.
		open(to(Rozrachunki.class).putExtra("idkh", 7L),
			to(KontrahentAdd.class).putExtra("mode", 0).putExtra("idkh", 7L),
			to(KontrahentAddAddress.class).putExtra("idkh", 7L),
			to(TaskDialog.class).putExtra("idkh", "7").putExtra("mode", "0"),
			to(TaskDialog.class).putExtra("idzd", "5").putExtra("idkh", "7").putExtra("mode", "1"),
			to(Towar.class).putExtra("idtw", "3"),
			to(ZamowienieAdd.class).putExtra("mode", 0).putExtra("idzo", 11L).putExtra("status", 20),
			to(ZamowienieAdd.class).putExtra("mode", 2).putExtra("idzo", 11L).putExtra("status", 20).putExtra("cameFromFav", 1),
			to(ZamowienieAdd.class).putExtra("mode", 1).putExtra("idzo", sec_flying_methods.insert_temp_zo(context, 0L)), // also Rozrachunek's menu
			to(ZamowienieAdd.class).putExtra("mode", 1).putExtra("idzo", sec_flying_methods.insert_temp_zo(context, 7L)),
			to(ZamowienieAddPozycja.class).putExtra("idzo", 11L).putExtra("rabat", 0.0).putExtra("grupacen", 1L).putExtra("typceny", 2L),
			to(SynchronizacjaPartialDialog.class).putExtra("tag", "zo").putExtra("id", 11L),
			to(DokSprzedazyAdd.class).putExtra("mode", 0).putExtra("idzo", 12L).putExtra("status", 40),
			to(DokSprzedazyAdd.class).putExtra("mode", 2).putExtra("idzo", 12L).putExtra("status", 40).putExtra("cameFromFav", 1),
			to(DokSprzedazyAdd.class).putExtra("mode", 1).putExtra("idzo", sec_flying_methods.insert_temp_dk(context, 0L)),
			to(DokSprzedazyAddPozycja.class).putExtra("idzo", 12L).putExtra("rabat", 0.0).putExtra("grupacen", 1L).putExtra("typceny", 2L),
			to(RozrachunekAdd.class).putExtra("mode", 0).putExtra("_ID", 1L),
			to(DokMagazynowyAdd.class).putExtra("mode", 0).putExtra("idmg", 13L).putExtra("magazyn", "1"),
			to(DokMagazynowyAdd.class).putExtra("mode", 1).putExtra("idmg", sec_flying_methods.insert_temp_mg(context, 0L)),
			to(Barcode_scanner.class).putExtra("idMG", 13L).putExtra("magazyn", 1L).putExtra("typDk", "WZ"),
			to(DokMagazynowyDostawy.class).putExtra("idTW", 3L).putExtra("idMG", 13L).putExtra("idMZ", 14L).putExtra("iloscMZ", 2.0)
					.putExtra("magazyn", "1").putExtra("typDk", "WZ"));
	}
}
