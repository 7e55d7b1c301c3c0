/*
 * Exercises the task agenda Zadania2, its add and edit dialogs, the subtask dialog, and TaskDialog
 * as a customer's card opens it. setUp writes four tasks and their subtasks relative to today, so
 * the day groups hold on any run date. The helpers shared with RozrachunkiTest idle the looper,
 * read texts, enter queries and answer dialogs. Each database helper opens its own sec_SQLite and
 * closes it, so it reads what the screens have committed. The static helpers here are also used by
 * TaskDialogTest.
 */
package pl.quanelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.quanelio.RozrachunkiTest.idle;
import static pl.quanelio.RozrachunkiTest.next;
import static pl.quanelio.RozrachunkiTest.query;
import static pl.quanelio.RozrachunkiTest.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Zadania2Test {
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Shifts the current date by the given days and formats it yyyy-MM-dd, the date part that
	 * poczatek and koniec start with; day(-1) is yesterday.
	 */
	static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	// Four tasks: "Dostawa" (KH8) two days ago, done; "Serwis" (KH7) yesterday, one of two
	// subtasks done; "Oferta" (KH8) yesterday, not begun; "Wizyta" (KH7) today, not begun.
	@Before
	public void setUp() {
		new sec_SQLite_Init(context); // as Login builds the database
		sql("INSERT INTO ses_kh (idkh, kod, nazwa) VALUES (7, 'KH7', 'Firma Siedem'), (8, 'KH8', 'Hurt Osiem')");
		// Ids -1 to -4 are taken, so the next task made in the app gets -5, as the later tests
		// expect.
		sql("INSERT INTO ses_zd (zadanieid, idkh, kod, poczatek, koniec) VALUES (-2, 8, 'Dostawa', '" + day(-2) + " 08:00', '" + day(-2) + " 09:00'), "
				+ "(-3, 7, 'Serwis', '" + day(-1) + " 12:00', '" + day(-1) + " 13:30'), (-4, 8, 'Oferta', '" + day(-1) + " 15:00', '" + day(-1) + " 16:00'), "
				+ "(-1, 7, 'Wizyta', '" + day(0) + " 10:00', '" + day(0) + " 11:00')");
		// Task -3 has one done and one open subtask, which makes it the one in progress. Task -2's
		// only subtask is done.
		sql("INSERT INTO ses_op (opisid, idzd, kod, zrobione) VALUES (-1, -1, 'a', 'false'), (-2, -2, 'b', 'true'), (-3, -3, 'c', 'true'), (-4, -3, 'd', 'false'), (-5, -4, 'e', 'false')");
	}

	void sql(String sql) {
		sec_SQLite db = new sec_SQLite(context);
		db.execSQL(sql);
		db.close();
	}

	String rows(String cols, String tbl, String where) {
		sec_SQLite db = new sec_SQLite(context);
		Cursor c = db.select_one_field(tbl, cols, where);
		String s = "";
		// Column 0 of each row is joined with "; ", and no rows give "". It reads before moving,
		// so it relies on select_one_field returning a cursor already on its first row.
		for (int i = 0; i < c.getCount(); i++, c.moveToNext()) s += (i > 0 ? "; " : "") + c.getString(0);
		c.close();
		db.close();
		return s;
	}

	static Zadania2 agenda() {
		return Robolectric.buildActivity(Zadania2.class).setup().get();
	}

	static String count(Activity a) {
		return text(a, R.id.ac_lista_ilosc);
	}

	/**
	 * Builds a fresh child view for a day group and a task position, not the one on screen; its
	 * click handlers are what the tests trigger.
	 */
	static View task(Zadania2 z, int group, int child) {
		ExpandableListView list = z.findViewById(R.id.agendaList);
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	static Dialog dialog() {
		// Runs pending posts so that a dialog shown by a click exists before the latest one is
		// fetched.
		idle(0);
		return ShadowDialog.getLatestDialog();
	}

	static void set(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	static String field(Dialog d, int id) {
		return ((EditText) d.findViewById(id)).getText().toString();
	}

	static ListView subtasks(Dialog d) {
		return d.findViewById(R.id.subtasks);
	}

	static View subtask(Dialog d, String kod) {
		return subtask(subtasks(d), kod);
	}

	static View subtask(ListView list, String kod) {
		// The loop has no bound: it stops at the first row whose map holds the code, and a missing
		// code runs past the end and throws.
		for (int i = 0; ; i++) {
			if (kod.equals(((java.util.Map<?, ?>) list.getItemAtPosition(i)).get("kod"))) return list.getAdapter().getView(i, null, list);
		}
	}

	@Test
	public void agendaGroupsTasksByDayAndJumpsToTodayAndToAPickedDay() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.imageZadania).performClick();
		idle(1000); // the tiles slide out, then the agenda opens
		Zadania2 z = next(main, Zadania2.class);
		ExpandableListView list = z.findViewById(R.id.agendaList);
		ExpandableListAdapter days = list.getExpandableListAdapter();
		assertEquals("4", count(z));
		// Three day groups: two days ago, yesterday with two tasks, and today.
		assertEquals(3, days.getGroupCount());
		// The group header splits the date: characters 8 and 9 give the day, and characters 5 and
		// 6 give the month passed to Months.
		assertEquals(day(-1).substring(8), text(days.getGroupView(1, true, null, list), R.id.groupItem_Day));
		assertEquals(pl.quanelio.zadania.Months.fromNumberToMonthName(day(-1).substring(5, 7)), text(days.getGroupView(1, true, null, list), R.id.groupItem_Month));
		assertEquals(2, days.getChildrenCount(1));
		assertEquals("KH7 Serwis", text(task(z, 1, 0), R.id.childItem_Title));
		assertEquals("od: 12:00; do: 13:30", text(task(z, 1, 0), R.id.childItem_FromTo));
		// Today's group, the last one, opens expanded.
		assertTrue(list.isGroupExpanded(2));

		z.findViewById(R.id.agendaToday).performClick();
		idle(0);
		// The today button selects group 2, today's group.
		assertEquals(2, ExpandableListView.getPackedPositionGroup(list.getSelectedPosition()));
		// A day tapped in the calendar reaches the listener the agenda set on it.
		CalendarView calendar = z.findViewById(R.id.agendaCalendar);
		// The listener sits in private fields of the calendar's delegate, so reflection reads it
		// by those field names and calls it as a tap on a day would.
		Field delegate = CalendarView.class.getDeclaredField("mDelegate");
		delegate.setAccessible(true);
		Object legacy = delegate.get(calendar);
		Field listener = legacy.getClass().getDeclaredField("mOnDateChangeListener");
		listener.setAccessible(true);
		Calendar picked = Calendar.getInstance();
		picked.add(Calendar.DATE, -2);
		((CalendarView.OnDateChangeListener) listener.get(legacy)).onSelectedDayChange(calendar, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
		idle(0);
		// A pick two days ago selects group 0, that day's group.
		assertEquals(0, ExpandableListView.getPackedPositionGroup(list.getSelectedPosition()));
	}

	@Test
	public void newTaskNeedsACustomerAndAnEndAfterItsStart() {
		Zadania2 z = agenda();
		task(z, 0, 0).performClick(); // "Dostawa" of KH8 opened and left
		dialog().dismiss();
		// The dialog opened for a task was dismissed, so the new one must not keep that task's
		// customer: OK below asks for one.
		z.findViewById(R.id.agendaAdd).performClick();
		Dialog add = dialog();
		set(add, R.id.title, "Nowe");
		set(add, R.id.data_pocz, "2030-06-03");
		set(add, R.id.godz_pocz, "23:30");
		assertEquals("23:59", field(add, R.id.godz_koniec)); // a time of that day
		set(add, R.id.godz_koniec, "");
		set(add, R.id.godz_pocz, "09:15");
		// With the end time cleared, a new start sets the end one hour later on the same date:
		// 09:15 gives 10:15.
		assertEquals("2030-06-03", field(add, R.id.data_koniec));
		assertEquals("10:15", field(add, R.id.godz_koniec));
		add.findViewById(R.id.dial_editOK).performClick();
		assertEquals("Kontrahent jest wymagany!", ShadowToast.getTextOfLatestToast());
		set(add, R.id.text_kh, "KH7"); // typed, not picked
		set(add, R.id.godz_koniec, "09:00");
		// The typed code is accepted, but an end of 09:00 before the 09:15 start is refused, and
		// nothing is written.
		add.findViewById(R.id.dial_editOK).performClick();
		assertEquals("Popraw dane czasowe!", ShadowToast.getTextOfLatestToast());
		assertEquals("", rows("kod", "ses_zd", "kod = 'Nowe'"));
		set(add, R.id.godz_koniec, "10:15");
		add.findViewById(R.id.dial_editOK).performClick();

		assertFalse(add.isShowing());
		// The new task takes id -5, and idkh 7 is resolved from the typed code.
		assertEquals("-5 7 2030-06-03 09:15 2030-06-03 10:15", rows("zadanieid||' '||idkh||' '||poczatek||' '||koniec", "ses_zd", "kod = 'Nowe'"));
		// OK also stores the automatic subtask for task -5.
		assertEquals("KH7 wygenerowano automatycznie false", rows("kod||' '||uwaga||' '||zrobione", "ses_op", "idzd = -5"));
		assertEquals("5", count(z));
		// The new date is later than today, so it opens a fourth group, index 3.
		assertEquals("KH7 Nowe", text(task(z, 3, 0), R.id.childItem_Title));
	}

	@Test
	public void subtasksAreAddedTickedEditedAndDeletedInTheTaskDialog() {
		Zadania2 z = agenda();
		z.findViewById(R.id.agendaAdd).performClick();
		Dialog add = dialog();
		add.findViewById(R.id.text_kh).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // KH8
		assertEquals("KH8", field(add, R.id.text_kh));
		set(add, R.id.title, "Rozładunek");
		set(add, R.id.data_pocz, "2030-06-03");
		set(add, R.id.godz_pocz, "09:15");
		for (String s : new String[] {"rampa", "faktura"}) {
			add.findViewById(R.id.dial_editAdd).performClick();
			Dialog sub = dialog();
			// The delete button is hidden in a subtask dialog opened for adding.
			assertEquals(View.GONE, sub.findViewById(R.id.usun).getVisibility());
			set(sub, R.id.title, s);
			set(sub, R.id.notka, "uwaga " + s);
			sub.findViewById(R.id.dodaj).performClick();
		}
		// Task -5 is already stored before OK, once subtasks have been added to it.
		assertEquals("-5 8 Rozładunek", rows("zadanieid||' '||idkh||' '||kod", "ses_zd", "zadanieid = -5"));
		assertEquals(2, subtasks(add).getCount()); // shown at once
		assertEquals("uwaga faktura", text(subtask(add, "faktura"), R.id.Notka));

		// A tap stores the subtask as done and shows its done mark.
		subtask(add, "rampa").performClick(); // done
		assertEquals("true", rows("zrobione", "ses_op", "kod = 'rampa'"));
		assertEquals(View.VISIBLE, subtask(add, "rampa").findViewById(R.id.Wykonanie).getVisibility());
		subtask(add, "rampa").performLongClick();
		Dialog edit = dialog();
		assertEquals("uwaga rampa", field(edit, R.id.notka));
		set(edit, R.id.title, "rampa 2");
		edit.findViewById(R.id.dodaj).performClick();
		// Saving the edited code keeps the note and stores zrobione as false again.
		assertEquals("uwaga rampa false", rows("uwaga||' '||zrobione", "ses_op", "kod = 'rampa 2'"));
		subtask(add, "faktura").performLongClick();
		edit = dialog();
		edit.findViewById(R.id.usun).performClick();
		assertFalse(edit.isShowing());
		assertEquals("rampa 2", rows("kod", "ses_op", "idzd = -5"));
		assertEquals(1, subtasks(add).getCount());

		add.findViewById(R.id.dial_editOK).performClick();
		assertEquals("rampa 2", rows("kod", "ses_op", "idzd = -5")); // no automatic one beside it
		assertEquals("5", count(z)); // listed once
	}

	@Test
	public void tapEditsATaskAndLongPressDeletesIt() {
		Zadania2 z = agenda();
		task(z, 0, 0).performClick(); // "Dostawa"
		Dialog edit = dialog();
		assertEquals("KH8", field(edit, R.id.text_kh));
		assertEquals("Dostawa", field(edit, R.id.title));
		assertEquals(day(-2), field(edit, R.id.data_pocz));
		assertEquals("09:00", field(edit, R.id.godz_koniec));
		// The edit dialog lists Dostawa's one subtask, b.
		assertEquals(1, subtasks(edit).getAdapter().getCount());
		set(edit, R.id.title, "Dostawa 2");
		edit.findViewById(R.id.dial_editOK).performClick();
		assertEquals("Dostawa 2 8", rows("kod||' '||idkh", "ses_zd", "zadanieid = -2"));
		assertEquals("KH8 Dostawa 2", text(task(z, 0, 0), R.id.childItem_Title));

		task(z, 0, 0).performLongClick();
		// Confirms the delete with the positive button.
		RozrachunkiTest.answer(DialogInterface.BUTTON_POSITIVE);
		// The task row stays with deleted set to 1, and the agenda leaves it out.
		assertEquals("1", rows("deleted", "ses_zd", "zadanieid = -2"));
		assertEquals("3", count(z));
		assertEquals("KH7 Serwis", text(task(z, 0, 0), R.id.childItem_Title));
	}

	@Test
	public void searchFieldsAndStatusBoxesFilterAloneAndTogether() {
		Zadania2 z = agenda();
		// "Serw" matches one title.
		query(z, R.id.ac_sfiltr, "Serw");
		assertEquals("1", count(z));
		query(z, R.id.ac_sfiltr, "");
		query(z, R.id.az_zfiltr_tytul, "o"); // Dostawa, Oferta
		assertEquals("2", count(z));
		query(z, R.id.az_zfiltr_kodkh, "KH8");
		// Both "o" tasks belong to KH8, so adding the customer filter keeps two.
		assertEquals("2", count(z));
		query(z, R.id.az_zfiltr_tytul, "");
		query(z, R.id.az_zfiltr_od, day(-1)); // KH8's "Oferta"
		assertEquals("1", count(z));
		query(z, R.id.az_zfiltr_kodkh, "");
		query(z, R.id.az_zfiltr_do, day(-1)); // the whole day: Serwis, Oferta
		assertEquals("2", count(z));
		query(z, R.id.az_zfiltr_od, "");
		// With only the upper bound left, all tasks up to yesterday count: three of four.
		assertEquals("3", count(z));
		z.findViewById(R.id.ar_zfiltr_bt_wyczysc).performClick();
		// Clearing the filters brings back all four tasks.
		assertEquals("4", count(z));

		int[] boxes = {R.id.ar_zfiltr_niezrealizowane_check, R.id.ar_zfiltr_zrealizowane_check, R.id.ar_zfiltr_wrealizacji_check, R.id.ar_zfiltr_zalegle_check};
		// The counts show the rule: unrealised 3 (every task not fully done), realised 1
		// (Dostawa), and in progress 1 (Serwis with one of two subtasks done).
		String[] alone = {"3", "1", "1", "2"}; // zaległe: Serwis and Oferta, unfinished and past their end
		for (int i = 0; i < boxes.length; i++) {
			z.findViewById(boxes[i]).performClick();
			assertEquals(alone[i], count(z));
		}
		query(z, R.id.az_zfiltr_kodkh, "KH8"); // with the ticked box kept: KH8's "Oferta"
		assertEquals("1", count(z));
		assertEquals("KH8 Oferta", text(task(z, 0, 0), R.id.childItem_Title));
		z.findViewById(R.id.ar_zfiltr_bt_wyczysc).performClick();
		// Clearing also unticks the box.
		assertFalse(((CheckBox) z.findViewById(R.id.ar_zfiltr_zalegle_check)).isChecked());
		assertEquals("4", count(z));
	}

	@Test
	public void tasksFromTheCustomersCardAreMadeAndEditedInTaskDialog() {
		KontrahentAdd card = Robolectric.buildActivity(KontrahentAdd.class,
				new android.content.Intent(context, KontrahentAdd.class).putExtra("mode", 0).putExtra("idkh", 8L)).setup().get(); // as Kontrahenci opens it
		card.findViewById(R.id.ac_dodaj_zadanie).performClick();
		// The card starts TaskDialog as an activity, which next builds from the started intent.
		TaskDialog add = next(card, TaskDialog.class);
		// The customer code comes from the card's idkh 8.
		assertEquals("KH8", text(add, R.id.text_kh));
		((EditText) add.findViewById(R.id.title)).setText("Telefon");
		((EditText) add.findViewById(R.id.data_pocz)).setText("2030-06-03");
		((EditText) add.findViewById(R.id.godz_pocz)).setText("09:15");
		add.findViewById(R.id.dial_editOK).performClick();
		// The task is stored for customer 8, with its end one hour after the 09:15 start.
		assertEquals("8 2030-06-03 10:15", rows("idkh||' '||koniec", "ses_zd", "kod = 'Telefon'"));

		((ViewPager) card.findViewById(R.id.kontrahent_viewpager)).setCurrentItem(5); // the tasks tab
		idle(0);
		// agendaList is a static field of KontrahentAdd, read directly.
		ExpandableListView tasks = KontrahentAdd.agendaList;
		tasks.getExpandableListAdapter().getChildView(0, 0, false, null, tasks).performClick(); // "Dostawa"
		TaskDialog edit = next(card, TaskDialog.class);
		assertEquals("Dostawa", text(edit, R.id.title));
		assertEquals("KH8", text(edit, R.id.text_kh));
		((EditText) edit.findViewById(R.id.title)).setText("Dostawa 2");
		edit.findViewById(R.id.dial_editAdd).performClick();
		Dialog sub = dialog();
		set(sub, R.id.title, "telefon");
		sub.findViewById(R.id.dodaj).performClick();
		ListView subtasks = edit.findViewById(R.id.subtasks);
		// The original subtask b plus the new one.
		assertEquals(2, subtasks.getCount()); // shown at once
		subtask(subtasks, "telefon").performLongClick();
		dialog().findViewById(R.id.usun).performClick();
		assertEquals(1, subtasks.getCount());
		// After the delete, task -2 has only its original subtask b.
		assertEquals("b", rows("kod", "ses_op", "idzd = -2"));
		edit.findViewById(R.id.dial_editOK).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("Dostawa 2 8", rows("kod||' '||idkh", "ses_zd", "zadanieid = -2"));
	}

	@Test
	public void leftDrawerOpensEachScreen() {
		Zadania2 z = agenda();
		int[] entries = {R.id.ac_username, R.id.ac_kh, R.id.ac_tow, R.id.ac_roz, R.id.ac_zam, R.id.ac_doksp};
		Class<?>[] screens = {O_aplikacji.class, Kontrahenci.class, Towary.class, Rozrachunki.class, Zamowienia.class, DokSprzedazy.class};
		for (int i = 0; i < entries.length; i++) {
			z.findViewById(entries[i]).performClick();
			idle(300);
			// 300 ms lets each entry's delayed start run before the started intent is read.
			assertEquals(screens[i].getName(), shadowOf(z).getNextStartedActivity().getComponent().getClassName());
		}
		z.findViewById(R.id.ac_synchhh).performClick();
		assertEquals(SynchronizacjaDialog.class.getName(), shadowOf(z).getNextStartedActivity().getComponent().getClassName());
		// Unlike the other entries, the sync entry also finishes the agenda.
		assertTrue(z.isFinishing());
	}
}
