/*
 * Adds two addresses to a new, temporary customer through the address form, then checks both the
 * ses_ad rows and the card's expandable list. dodaj() covers one round trip: tap the card's
 * button, build KontrahentAddAddress from the intent it fires, fill and submit the form, then
 * pause and resume the card. It returns the form's name field, so the test can check how that
 * field was offered.
 */
package pl.quanelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Addresses added from a new customer's card (tab 4, "Dodaj adres") through KontrahentAddAddress
 * land in ses_ad, the first one as the default address, each with its own new negative idad, and
 * the card lists them when it comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class KontrahentAddAddressTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Taps "Dodaj adres" on tab 4, fills the form it starts, picks the third region and taps Dodaj. */
	private EditText dodaj(ActivityController<KontrahentAdd> karta, String nazwa, String ulica) {
		karta.get().findViewById(R.id.khbut_addaddress).performClick();
		Intent intent = shadowOf(karta.get()).getNextStartedActivity();
		KontrahentAddAddress a = Robolectric.buildActivity(KontrahentAddAddress.class, intent).setup().get();
		EditText typ = a.findViewById(R.id.aadd_typadresu);
		// With null, the name field keeps what the form put there, which for a first address is
		// "adres domyślny".
		if (nazwa != null) typ.setText(nazwa);
		((EditText) a.findViewById(R.id.aadd_ulica)).setText(ulica);
		((EditText) a.findViewById(R.id.aadd_nrdomu)).setText("5");
		((EditText) a.findViewById(R.id.aadd_miasto)).setText("Kraków");
		a.findViewById(R.id.aadd_rejon).performClick();
		// Item 2 of the region dialog is the third entry of R.array.rejony, read back below as
		// rejon.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		a.findViewById(R.id.aadd_dodaj).performClick();
		assertTrue(a.isFinishing());
		// The card is paused and resumed as it is when the form closes over it; the list checks
		// below rely on this.
		karta.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		return typ;
	}

	@Test
	public void dodanyAdresJestWSesAd() {
		new sec_SQLite_Init(ctx);
		// insert_temp_kh creates the customer row the card edits, and its idkh is passed with mode
		// 1, as for a new customer.
		long idkh = sec_flying_methods.insert_temp_kh(ctx);
		Intent nowy = new Intent(ctx, KontrahentAdd.class).putExtra("mode", 1).putExtra("idkh", idkh);
		ActivityController<KontrahentAdd> karta = Robolectric.buildActivity(KontrahentAdd.class, nowy).setup();
		((ViewPager) karta.get().findViewById(R.id.kontrahent_viewpager)).setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();

		EditText typ = dodaj(karta, null, "Długa");
		assertEquals("adres domyślny", typ.getText().toString());
		// A first address must be the default: its name is prefilled and locked, while the second
		// form leaves the name editable.
		assertFalse(typ.isEnabled());
		typ = dodaj(karta, "magazyn", "Krótka");
		assertTrue(typ.isEnabled());

		String rejon = ctx.getResources().getStringArray(R.array.rejony)[2];
		sec_SQLite db = new sec_SQLite(ctx);
		Cursor c = db.select_obj("ses_ad", new String[] {"idad", "nazwaAdr", "ulica", "dom", "miejscowosc", "wojewodztwo", "_STATUS"},
				"idkh = " + idkh, "idad DESC");
		// Rows come sorted by idad DESC with -1 before -2, so the first address got -1 and the
		// second -2.
		assertEquals(2, c.getCount());
		String[][] rows = {{"-1", "adres domyślny", "Długa", "5", "Kraków", rejon, "2"}, {"-2", "magazyn", "Krótka", "5", "Kraków", rejon, "2"}};
		for (String[] row : rows) {
			for (int i = 0; i < row.length; i++) assertEquals(row[i], c.getString(i));
			c.moveToNext();
		}
		c.close();
		db.close();

		ExpandableListView lista = karta.get().findViewById(R.id.exp_khadd_adresy);
		ExpandableListAdapter adresy = lista.getExpandableListAdapter();
		assertEquals(2, adresy.getGroupCount());
		// Group 1 is the second address, with its name in upper case. Its child puts street and
		// house, city, and region on separate lines.
		assertEquals("MAGAZYN", ((TextView) adresy.getGroupView(1, false, null, lista).findViewById(R.id.adel_nazwa)).getText().toString());
		assertEquals("Krótka 5\nKraków\n" + rejon, ((TextView) adresy.getChildView(1, 0, true, null, lista)).getText().toString());
	}
}
