package pl.quanelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Addresses added through KontrahentAddAddress, started as KontrahentAdd's tab 4 starts it, land
 * in ses_ad: the first one as the default address, each with its own new negative idad.
 */
@RunWith(RobolectricTestRunner.class)
public class KontrahentAddAddressTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Fills the form as the user does, picks the third region and taps Dodaj. */
	private EditText dodaj(long idkh, String nazwa, String ulica) {
		Intent intent = new Intent(ctx, KontrahentAddAddress.class);
		intent.putExtra("idkh", idkh);
		KontrahentAddAddress a = Robolectric.buildActivity(KontrahentAddAddress.class, intent).setup().get();
		EditText typ = a.findViewById(R.id.aadd_typadresu);
		if (nazwa != null) typ.setText(nazwa);
		((EditText) a.findViewById(R.id.aadd_ulica)).setText(ulica);
		((EditText) a.findViewById(R.id.aadd_nrdomu)).setText("5");
		((EditText) a.findViewById(R.id.aadd_miasto)).setText("Kraków");
		a.findViewById(R.id.aadd_rejon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		a.findViewById(R.id.aadd_dodaj).performClick();
		assertTrue(a.isFinishing());
		return typ;
	}

	@Test
	public void dodanyAdresJestWSesAd() {
		new sec_SQLite_Init(ctx);
		long idkh = sec_flying_methods.insert_temp_kh(ctx);

		EditText typ = dodaj(idkh, null, "Długa");
		assertEquals("adres domyślny", typ.getText().toString());
		assertFalse(typ.isEnabled());
		typ = dodaj(idkh, "magazyn", "Krótka");
		assertTrue(typ.isEnabled());

		String rejon = ctx.getResources().getStringArray(R.array.rejony)[2];
		sec_SQLite db = new sec_SQLite(ctx);
		Cursor c = db.select_obj("ses_ad", new String[] {"idad", "nazwaAdr", "ulica", "dom", "miejscowosc", "wojewodztwo", "_STATUS"},
				"idkh = " + idkh, "idad DESC");
		assertEquals(2, c.getCount());
		String[][] rows = {{"-1", "adres domyślny", "Długa", "5", "Kraków", rejon, "2"}, {"-2", "magazyn", "Krótka", "5", "Kraków", rejon, "2"}};
		for (String[] row : rows) {
			for (int i = 0; i < row.length; i++) assertEquals(row[i], c.getString(i));
			c.moveToNext();
		}
		c.close();
		db.close();
	}
}
