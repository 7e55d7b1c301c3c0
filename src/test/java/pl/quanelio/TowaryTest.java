/*
 * Runs the goods list and a product's card under Robolectric, with AsyncTask bodies run inline and
 * the schema rebuilt before each test. seed writes kinds, catalogues, a unit, a VAT rate, three
 * products, their prices and warehouse stock straight into the tables. Each test reaches Towary as
 * a user would, from Main's tile or menu or from a drawer. It then reads the list back through its
 * adapter's maps by key. The helpers idle the main looper so delayed activity starts, list loads
 * and drawer slides finish before anything is asserted.
 */
package pl.quanelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.ExpandableListView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Goods: the list as Main's "towary" tile opens it, its quick search, filters, sorts and drawers,
 * and a product's card as the list opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class TowaryTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Running AsyncTask work on the calling thread makes list loads finish within setup or a
		// click, so the next idle sees a filled adapter.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Rebuilds the schema for each test; a test that skips seed sees empty tables.
		new sec_SQLite_Init(ctx);
	}

	private void seed() {
		sec_SQLite db = new sec_SQLite(ctx);
		// Rows with katalog 0 are kinds (ids 1, 2) and rows with 1 are catalogues (ids 3, 4); a
		// product's rodzaj and katalog point at them. MLT is kind 1 Narzędzia in catalogue 3
		// Ogród. Its prices are type 1 at 10.5, type 2 at 10 and type 8 at 9 EUR, and its stock is
		// 5 + 2 across two warehouses.
		for (String sql : new String[] {
				"INSERT INTO ses_katalog (idxt, kod, katalog, kartoteka) VALUES (1, 'Narzędzia', 0, 0), (2, 'Farby', 0, 0), (3, 'Ogród', 1, 0), (4, 'Dom', 1, 0)",
				"INSERT INTO ses_jm (idxt, kod, nazwa) VALUES (1, 'szt', 'sztuka')",
				"INSERT INTO ses_vat (idxt, kod, nazwa, wartosc) VALUES (1, '23', '23%', 0.23)",
				"INSERT INTO ses_tw (idtw, kod, nazwa, rodzaj, katalog, jm, vatsp, kodpaskowy) VALUES (3, 'MLT', 'Młotek', 1, 3, 1, 1, '5901234123457'),"
						+ " (4, 'PDZ', 'Pędzel', 2, 4, 1, 1, '5900000000004'), (5, 'GWZ', 'Gwoździe', 1, 4, 1, 1, NULL)",
				"INSERT INTO ses_cn (idck, idpm, typ, cena, waluta) VALUES (1, 3, 1, 10.5, ''), (2, 3, 8, 9, 'EUR'), (3, 4, 1, 4, ''), (4, 3, 2, 10, '')",
				"INSERT INTO ses_sm_mag (idxt, kod, nazwa) VALUES (1, 'MAG1', 'Główny'), (2, 'MAG2', 'Sklep')",
				"INSERT INTO ses_sm (idtw, magazyn, stan, stanHandl) VALUES (3, 1, 5, 4), (3, 2, 2, 2), (4, 1, 0, 0)",
		}) db.execSQL(sql);
		db.close();
	}

	private Intent started(android.app.Activity a) {
		// One second covers starts that are posted with a delay. getNextStartedActivity takes the
		// intent off the queue, so each call yields the next start, or null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(a).getNextStartedActivity();
	}

	private Towary fromMain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.imageTowary).performClick();
		// Robolectric records the intent Main started but does not launch it, so a new controller
		// is built from it.
		Towary t = Robolectric.buildActivity(Towary.class, started(main)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return t;
	}

	/** Lets the drawer's slide run to its end (a drawn frame would) and tells whether the drawer is open. */
	private static boolean opened(android.app.Activity a, int drawer) {
		DrawerLayout dl = a.findViewById(R.id.drawer_layout);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		dl.computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
		return dl.isDrawerOpen(a.findViewById(drawer));
	}

	@SuppressWarnings("unchecked")
	private List<String> rows(Towary t, String key) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = t.findViewById(R.id.at_lista);
		List<String> r = new ArrayList<>();
		// Each adapter item is a map from a column key to the text a row shows; the unchecked cast
		// relies on that.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) r.add(((Map<String, String>) lv.getAdapter().getItem(i)).get(key));
		return r;
	}

	@Test
	public void listShowsEachProductOrAsksForSync() {
		Towary t = fromMain();
		// With no seed the list has no rows and a toast asks for a sync.
		assertEquals(0, rows(t, "kod").size());
		assertEquals("Lista jest pusta - przeprowadź synchronizację", ShadowToast.getTextOfLatestToast());
		seed();
		t = fromMain();
		// Rows come sorted by code, and each row names its catalogue and kind through the katalog
		// rows.
		assertEquals("[GWZ, MLT, PDZ]", rows(t, "kod").toString());
		assertEquals("[Gwoździe, Młotek, Pędzel]", rows(t, "nazwa").toString());
		assertEquals("[Dom, Ogród, Dom]", rows(t, "katalog").toString());
		assertEquals("[Narzędzia, Narzędzia, Farby]", rows(t, "rodzaj").toString());
		// Row 1 is MLT: its type-1 price 10.5 is shown with two decimals. Stock 5 + 2 gives 7, and
		// trade stock 4 + 2 gives 6.
		assertEquals("cena (A): 10.50 zł", rows(t, "cena").get(1));
		assertEquals("stan mag: 7 szt", rows(t, "stan").get(1));
		assertEquals("stan han: 6 szt", rows(t, "stanHandl").get(1));
		assertEquals("3", ((TextView) t.findViewById(R.id.ac_lista_ilosc)).getText().toString());
		Main main = Robolectric.buildActivity(Main.class).setup().get(); // a second visit, from Main's menu
		shadowOf(main).clickMenuItem(R.id.menu_towary);
		t = Robolectric.buildActivity(Towary.class, started(main)).setup().get();
		assertEquals("[GWZ, MLT, PDZ]", rows(t, "kod").toString());
		shadowOf((ListView) t.findViewById(R.id.at_lista)).performItemClick(1); // a third, from the card's left drawer
		Towar card = Robolectric.buildActivity(Towar.class, started(t)).setup().get();
		// The list entry in the card's left drawer opens Towary again, with all three rows.
		card.findViewById(R.id.ac_tow).performClick();
		assertEquals("[GWZ, MLT, PDZ]", rows(Robolectric.buildActivity(Towary.class, started(card)).setup().get(), "kod").toString());
	}

	@Test
	public void quickSearchFiltersAndABarcodeOpensTheCard() {
		seed();
		Towary t = fromMain();
		SearchView s = t.getActionBar().getCustomView().findViewById(R.id.ac_sfiltr);
		s.setQuery("młot", false);
		// The match ignores case: "młot" finds Młotek, and "ĘDZ" finds Pędzel, so PDZ.
		assertEquals("[MLT]", rows(t, "kod").toString());
		s.setQuery("ĘDZ", false);
		assertEquals("[PDZ]", rows(t, "kod").toString());
		// A whole barcode matches MLT's kodpaskowy, so the list opens that card at once and
		// finishes itself.
		s.setQuery("5901234123457", false);
		Intent card = started(t);
		assertEquals(Towar.class.getName(), card.getComponent().getClassName());
		assertEquals("3", card.getStringExtra("idtw"));
		assertTrue(t.isFinishing());
	}

	@Test
	public void filtersAndSortsOfTheRightDrawer() {
		seed();
		Towary t = fromMain();
		t.getActionBar().getCustomView().findViewById(R.id.ac_right_filtr).performClick();
		assertTrue(opened(t, R.id.right_drawer));
		((SearchView) t.findViewById(R.id.at_zfiltr_kod)).setQuery("t", false);
		// Only MLT has a "t" in its code.
		assertEquals("[MLT]", rows(t, "kod").toString());
		((SearchView) t.findViewById(R.id.at_zfiltr_kod)).setQuery("", false);
		((SearchView) t.findViewById(R.id.at_zfiltr_nazwa)).setQuery("dz", false);
		// "dz" is in Gwoździe and Pędzel, not in Młotek.
		assertEquals("[GWZ, PDZ]", rows(t, "kod").toString());
		t.findViewById(R.id.at_zfiltr_bt_wyczysc).performClick();
		assertEquals("[GWZ, MLT, PDZ]", rows(t, "kod").toString());
		t.findViewById(R.id.at_zfiltr_rodzaj).performClick();
		// Entry 2 is Narzędzia, kind 1, which holds GWZ and MLT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // <wszystkie>, Farby, Narzędzia
		assertEquals("[GWZ, MLT]", rows(t, "kod").toString());
		t.findViewById(R.id.at_zfiltr_katalog).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // <wszystkie>, Dom, Ogród
		// Of the Narzędzia goods only GWZ is in Dom, so the kind and catalogue filters combine.
		assertEquals("[GWZ]", rows(t, "kod").toString());
		t.findViewById(R.id.at_zfiltr_bt_wyczysc).performClick();
		assertEquals("[GWZ, MLT, PDZ]", rows(t, "kod").toString());
		t.findViewById(R.id.at_zfiltr_w_magazynie_check).performClick();
		// Only MLT has stock above zero; PDZ's stock is 0 and GWZ has no stock row.
		assertEquals("[MLT]", rows(t, "kod").toString());
		t.findViewById(R.id.at_zfiltr_bt_wyczysc).performClick();
		t.findViewById(R.id.at_zfiltr_kod_param).performClick();
		t.findViewById(R.id.at_zfiltr_kod_param).performClick();
		// After the second tap the code sort runs descending.
		assertEquals("[PDZ, MLT, GWZ]", rows(t, "kod").toString());
		t.findViewById(R.id.at_zfiltr_nazwa_param).performClick();
		assertEquals("[Gwoździe, Młotek, Pędzel]", rows(t, "nazwa").toString());
		t.findViewById(R.id.at_zfiltr_rodzaj_param).performClick();
		t.findViewById(R.id.at_zfiltr_rodzaj_param).performClick();
		// After two taps PDZ, the only Farby product, comes first.
		assertEquals("PDZ", rows(t, "kod").get(0));
		t.findViewById(R.id.at_zfiltr_katalog_param).performClick();
		// One tap on the catalogue sort puts MLT, the only product in Ogród, first.
		assertEquals("MLT", rows(t, "kod").get(0));
	}

	@Test
	public void menuButtonOpensTheLeftDrawerAndItsEntries() {
		Towary t = fromMain();
		t.getActionBar().getCustomView().findViewById(R.id.ac_menu).performClick();
		assertTrue(opened(t, R.id.left_drawer));
		// The two arrays pair by index: each entry must start the screen at the same position.
		int[] entries = {R.id.ac_kh, R.id.ac_roz, R.id.ac_zam, R.id.ac_doksp, R.id.ac_username, R.id.ac_synchhh};
		Class<?>[] screens = {Kontrahenci.class, Rozrachunki.class, Zamowienia.class, DokSprzedazy.class, O_aplikacji.class, SynchronizacjaDialog.class};
		for (int i = 0; i < entries.length; i++) {
			t.findViewById(entries[i]).performClick();
			Intent next = started(t);
			// Some entries start their screen through the application, so its queue is read when
			// the activity's is empty.
			if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void cardShowsDetailsStockAndPrices() {
		seed();
		Towary t = fromMain();
		ListView lv = t.findViewById(R.id.at_lista);
		shadowOf(lv).performItemClick(1);
		// Kept as a controller so this card can be paused, stopped and later brought back.
		ActivityController<Towar> first = Robolectric.buildActivity(Towar.class, started(t)).setup();
		Towar card = first.get();
		shadowOf(Looper.getMainLooper()).idle();
		int[] ids = {R.id.tw_kod, R.id.tw_nazwa, R.id.tw_cena, R.id.tw_dost, R.id.tw_vat, R.id.tw_jm};
		String shown = "";
		// The six fields are joined with "|" so that one assertion checks them all in order.
		for (int id : ids) shown += ((TextView) card.findViewById(id)).getText() + "|";
		assertEquals("MLT|Młotek|Narzędzia|Ogród|23|szt|", shown);
		assertEquals("Młotek", ((TextView) card.getActionBar().getCustomView().findViewById(R.id.ac_details)).getText().toString());
		ExpandableListView prices = card.findViewById(R.id.list_tow_OgolneCenniki);
		String groups = "";
		// Group 0 holds stock per warehouse, group 1 trade stock, and group 2 the prices.
		for (int g = 0; g < 3; g++) {
			groups += prices.getExpandableListAdapter().getGroup(g) + ":";
			for (int c = 0; c < prices.getExpandableListAdapter().getChildrenCount(g); c++) groups += prices.getExpandableListAdapter().getChild(g, c) + ";";
		}
		// The type-8 price is labelled Bazowa and keeps its EUR currency. The type-1 and type-2
		// prices, whose currency is empty, show PLN.
		assertEquals("STAN MAGAZYNOWY:MAG1: 5 szt;MAG2: 2 szt;STAN HANDLOWY:MAG1: 4 szt;MAG2: 2 szt;"
				+ "CENNIKI::Cena A: 10.50 PLN;Cena B: 10.00 PLN;Bazowa: 9.00 EUR;", groups);

		sec_SQLite db = new sec_SQLite(ctx);
		// A second base price, this time for PDZ and with a NULL currency.
		db.execSQL("INSERT INTO ses_cn (idck, idpm, typ, cena, waluta) VALUES (5, 4, 8, 3, NULL)");
		db.close();
		// The first card is paused and stopped but not destroyed, so it can be restarted below.
		first.pause().stop();
		shadowOf(lv).performItemClick(2);
		ActivityController<Towar> second = Robolectric.buildActivity(Towar.class, started(t)).setup();
		prices = second.get().findViewById(R.id.list_tow_OgolneCenniki);
		// PDZ's Cena A of 4 is child 0; the new base price is child 1, and its NULL currency is
		// shown as PLN.
		assertEquals("Bazowa: 3.00 PLN", prices.getExpandableListAdapter().getChild(2, 1));
		second.pause().stop().destroy();
		// Brought back after another card was shown, the first card must still show MLT.
		first.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Młotek", ((TextView) card.findViewById(R.id.tw_nazwa)).getText().toString());
	}
}
