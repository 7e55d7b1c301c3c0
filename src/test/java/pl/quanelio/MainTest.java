/*
 * Drives the launcher activity under Robolectric and checks that each home tile and each
 * options-menu entry starts the expected activity. start() builds the database, sets up Main and
 * advances the main looper past the entry animation. started() pops the next recorded launch, so
 * each assertion sees only what the previous action started. A tile click starts nothing until the
 * looper has run past the exit slide. After a pause-to-resume cycle, the tiles animate in again
 * and launch nothing by themselves.
 */
package pl.quanelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Builds the database before Main is set up, then advances the clock 700 ms so the entry
	 * animation is over before any click.
	 */
	private ActivityController<Main> start() {
		new sec_SQLite_Init(RuntimeEnvironment.getApplication()); // as Login builds the database
		ActivityController<Main> main = Robolectric.buildActivity(Main.class, new Intent(RuntimeEnvironment.getApplication(), Main.class)).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)); // entry slide
		return main;
	}

	/**
	 * Robolectric's getNextStartedActivity removes the intent it returns, so a second call reports
	 * only later launches; null means nothing was started since.
	 */
	private String started(Main main) {
		Intent next = shadowOf(main).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void eachTileOpensItsScreenAfterItsSlide() {
		ActivityController<Main> controller = start();
		Main main = controller.get();
		int[] tiles = {R.id.imageKontrahenci, R.id.imageRozrachunki, R.id.imageTowary, R.id.imageZamowienia,
				R.id.imageSprzedaz, R.id.imageMagazyn, R.id.imageZadania};
		Class<?>[] screens = {Kontrahenci.class, Rozrachunki.class, Towary.class, Zamowienia.class,
				DokSprzedazy.class, DokMagazynowe.class, Zadania2.class};
		// Tiles and screens are paired by index, so both arrays must keep the same order and
		// length.
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			// Right after the click nothing has started yet, because the launch waits for the exit
			// animation.
			assertNull(started(main));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // exit slide, 325 ms
			assertEquals(screens[i].getName(), started(main));
			controller.pause().stop().restart().start().resume(); // back on Main: the tiles slide in again
			// The 700 ms idle lets the entry slide finish, and the following null check shows that
			// it launches nothing on its own.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
			assertNull(started(main));
		}
	}

	@Test
	public void eachMenuEntryOpensItsScreen() {
		Main main = start().get();
		int[] entries = {R.id.menu_synchronizacja, R.id.menu_kontrahent, R.id.menu_rozrachunki, R.id.menu_towary,
				R.id.menu_zamowienia, R.id.menu_ustawienia};
		Class<?>[] screens = {SynchronizacjaDialog.class, Kontrahenci.class, Rozrachunki.class, Towary.class,
				Zamowienia.class, UstawieniaSQL.class};
		// Each menu click consumes its own intent through started(), so entries are checked one at
		// a time without a cleared queue.
		for (int i = 0; i < entries.length; i++) {
			shadowOf(main).clickMenuItem(entries[i]);
			assertEquals(screens[i].getName(), started(main));
		}
	}
}
