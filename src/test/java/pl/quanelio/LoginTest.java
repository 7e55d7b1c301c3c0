/*
 * Robolectric tests of the Login activity. Each test starts Login as the launcher does, then
 * drives its fields, check box, sign-in button and menu. It then checks the toasts, the activity
 * started next and the rows left in the app database. Every helper opens its own sec_SQLite for
 * each read or write and closes it again, so each check sees what Login has committed. Within one
 * test, the database is the only thing that carries data from one start to the next.
 */
package pl.quanelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The application context, used both to open the database and to read the queue of started
	 * activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Login as the launcher starts it. */
	private Login start() {
		// setup() runs create, start, post-create, resume and visible, so the returned Login has
		// already done its start-up work, including any sign-in it makes at launch.
		return Robolectric.buildActivity(Login.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	private void signIn(Login login, String username, String password, boolean savePassword) {
		((EditText) login.findViewById(R.id.email)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((CheckBox) login.findViewById(R.id.zapisz_haslo)).setChecked(savePassword);
		// The click comes last so the handler finds the values set just above.
		login.findViewById(R.id.sign_in_button).performClick();
	}

	/**
	 * Reads one sec_conf value by its key, or null when that key has no row, which the kill test
	 * relies on after the table is emptied. The key is placed in the where clause as a quoted
	 * literal.
	 */
	private String conf(String key) {
		sec_SQLite db = new sec_SQLite(app, false);
		Cursor c = db.select_one_field("sec_conf", "wartosc", "klucz = '" + key + "'");
		String value = c.getCount() > 0 ? c.getString(0) : null;
		c.close();
		db.close();
		return value;
	}

	private int count(String table) {
		sec_SQLite db = new sec_SQLite(app, false);
		// A null where clause counts every row of the table.
		Cursor c = db.select_one_field(table, "COUNT(*)", null);
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	private void exec(String sql) {
		sec_SQLite db = new sec_SQLite(app);
		db.execSQL(sql);
		db.close();
	}

	/** The activity started last, through the activity or the application context. */
	private String started() {
		// getNextStartedActivity removes the intent it returns, so each start is reported once and
		// a later call gives null unless something else was started.
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void startShowsTheVersionCreatesTheDatabaseAndASecondStartKeepsTheData() {
		Login login = start();
		assertEquals("Wersja 1.0", ((TextView) login.findViewById(R.id.ver)).getText().toString());
		assertEquals("203.0.113.10", conf("hostname"));
		assertEquals(1, count("ses_lc"));
		exec("UPDATE sec_conf SET wartosc = 'jan' WHERE klucz = 'username'");
		exec("INSERT INTO ses_kh (idkh, kod) VALUES (7, 'KH7')");

		// This second start runs against the rows changed above. The stored user name appearing in
		// the field and the unchanged counts show that start-up keeps an existing database rather
		// than reseeding it.
		login = start();
		assertEquals("jan", ((EditText) login.findViewById(R.id.email)).getText().toString());
		assertEquals(1, count("ses_kh"));
		assertEquals(1, count("ses_lc"));
	}

	@Test
	public void anEmptyConfigFileStartsOnTheDefaultDatabase() throws Exception {
		// An empty config.txt in external storage must not stop start-up: the default database
		// file is still created and filled.
		new FileWriter(new File(Environment.getExternalStorageDirectory(), "config.txt")).close();
		start();
		assertTrue(app.getDatabasePath("smarterp1.db").exists());
		assertEquals("203.0.113.10", conf("hostname"));
	}

	@Test
	public void firstSignInStoresTheNameAndPasswordAndOpensMain() {
		signIn(start(), "jan", "tajne", true); // "zapisz hasło" ticked
		assertEquals(Main.class.getName(), started());
		assertEquals("jan", conf("username"));
		assertEquals("tajne", conf("password"));
		assertEquals("tajne", conf("password_stored"));
	}

	@Test
	public void laterSignInChecksTheStoredPasswordAndASavedPasswordSignsInAtStart() {
		start();
		exec("UPDATE sec_conf SET wartosc = 'jan' WHERE klucz = 'username'");
		exec("UPDATE sec_conf SET wartosc = 'tajne' WHERE klucz = 'password'");
		Login login = start();
		// A stored password alone does not sign in at start. Only the saved copy written by a
		// ticked sign-in does that, as the last start in this test shows.
		assertNull(started());

		signIn(login, "jan", "zle", true);
		assertEquals("Nieprawidłowe dane logowania.", ShadowToast.getTextOfLatestToast());
		assertNull(started());
		assertFalse(login.isFinishing());
		// A failed sign-in leaves the saved copy as an empty string, not as a missing row.
		assertEquals("", conf("password_stored"));

		signIn(login, "jan", "tajne", true); // "zapisz hasło" ticked
		assertEquals(Main.class.getName(), started());
		assertEquals("tajne", conf("password_stored"));

		login = start();
		assertEquals(Main.class.getName(), started());
		assertEquals("tajne", ((EditText) login.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void killEmptiesAndRebuildsTheDatabase() {
		start();
		exec("INSERT INTO ses_kh (idkh, kod) VALUES (7, 'KH7')");
		exec("UPDATE sec_conf SET wartosc = 'tajne' WHERE klucz = 'password'");
		Login login = start();
		// The special user name is checked like any other sign-in, so with an empty password it
		// fails and the data stays.
		signIn(login, "kill", "", false); // not the stored password: an ordinary, wrong sign-in
		assertEquals("Nieprawidłowe dane logowania.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("ses_kh"));
		// With the stored password it empties every table, sec_conf included, so conf returns null
		// below, and it finishes Login.
		signIn(login, "kill", "tajne", false);
		assertEquals("Baza została wyczyszczona.", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		assertEquals(0, count("ses_kh"));
		assertNull(conf("hostname"));

		// Login restarts itself, and the new one writes the defaults again.
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals(Login.class.getName(), again.getComponent().getClassName());
		// Running the restart intent is what writes the defaults back. No further activity follows
		// because no saved password remains.
		Robolectric.buildActivity(Login.class, again).setup();
		assertEquals("203.0.113.10", conf("hostname"));
		assertNull(started());
	}

	@Test
	public void zosEmptiesTheOrders() {
		Login login = start();
		exec("INSERT INTO ses_kh (idkh, kod) VALUES (7, 'KH7')");
		exec("INSERT INTO ses_zo (idzo, kod, khid) VALUES (11, 'ZO/1', 7)");
		exec("INSERT INTO ses_zp (idzp, idzo, idtw) VALUES (21, 11, 3)");
		// This user name works here with no password: the order tables are emptied, customers stay
		// and Main is not opened.
		signIn(login, "zos", "", false);
		assertEquals("zamowienienie..", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("ses_zo"));
		assertEquals(0, count("ses_zp"));
		assertEquals(1, count("ses_kh"));
		assertNull(started());
	}

	@Test
	public void menuOpensTheSettings() {
		Login login = start();
		// The settings menu item opens UstawieniaSQL.
		shadowOf(login).clickMenuItem(R.id.menu_ustawienia);
		assertEquals(UstawieniaSQL.class.getName(), started());
	}
}
