/*
 * Opens TaskDialog as an activity with the customer id and mode extras that the customer card
 * sends, after seeding one customer so the dialog can show its code. It fills the title and start,
 * taps OK, and reads ses_zd and ses_op back to check the task and the subtask stored beside it. A
 * second pass checks that a subtask from an unsaved dialog does not reach the next new dialog. It
 * also checks that a late start gets an end on the same day.
 */
package pl.quanelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskDialogTest {

	@Test
	public void taskAddedFromTheContractorCardIsStoredWithItsAutomaticSubtask() {
		Context context = RuntimeEnvironment.getApplication();
		// Only its constructor's effect, creating the schema, is needed; the object is dropped at
		// once.
		new sec_SQLite_Init(context); // as Login builds the database
		sec_SQLite db = new sec_SQLite(context);
		db.insert_obj("ses_kh", new String[]{"idkh", "kod"}, new String[]{"7", "KH7"});
		db.close();

		// As KontrahentAdd's "dodaj zadanie" starts it.
		Intent i = new Intent(context, TaskDialog.class);
		// Both extras go in as Strings, the id built from a long.
		i.putExtra("idkh", String.valueOf(7L));
		i.putExtra("mode", "0");
		TaskDialog task = Robolectric.buildActivity(TaskDialog.class, i).setup().get();
		assertEquals("KH7", ((EditText) task.findViewById(R.id.text_kh)).getText().toString());
		((EditText) task.findViewById(R.id.title)).setText("Wizyta");
		((EditText) task.findViewById(R.id.data_pocz)).setText("2024-05-06");
		((EditText) task.findViewById(R.id.godz_pocz)).setText("10:00");
		task.findViewById(R.id.dial_editOK).performClick();
		assertTrue(task.isFinishing());

		db = new sec_SQLite(context);
		Cursor zd = db.select_one_field("ses_zd", "zadanieid, idkh, kod, poczatek, koniec, _STATUS", null);
		assertEquals(1, zd.getCount());
		// The first task written to an empty ses_zd gets id -1, and the subtask's idzd below
		// points back to it.
		assertEquals(-1, zd.getLong(0));
		assertEquals("7", zd.getString(1));
		assertEquals("Wizyta", zd.getString(2));
		assertEquals("2024-05-06 10:00", zd.getString(3));
		// No end was typed, so the end is one hour after the 10:00 start.
		assertEquals("2024-05-06 11:00", zd.getString(4));
		assertEquals("1", zd.getString(5));
		Cursor op = db.select_one_field("ses_op", "opisid, idzd, kod, uwaga, zrobione", null);
		assertEquals(1, op.getCount());
		// Only the sign of the subtask id is fixed; its value is not checked.
		assertTrue(op.getLong(0) < 0);
		assertEquals(-1, op.getLong(1));
		// The automatic subtask's code joins the customer code and the task title with a space.
		assertEquals("KH7 Wizyta", op.getString(2));
		assertEquals("wygenerowano automatycznie", op.getString(3));
		assertEquals("false", op.getString(4));
		zd.close();
		op.close();
		db.close();

		// A subtask added to a new task left unsaved is not handed to the next new task, and a
		// start at 23:30 gets an end on the same day.
		TaskDialog left = Robolectric.buildActivity(TaskDialog.class, i).setup().get();
		left.findViewById(R.id.dial_editAdd).performClick();
		// The helper idles the main looper and returns the latest dialog, here the subtask editor
		// the add button opened.
		Dialog sub = Zadania2Test.dialog();
		Zadania2Test.set(sub, R.id.title, "stare");
		sub.findViewById(R.id.dodaj).performClick();
		left.finish();
		TaskDialog late = Robolectric.buildActivity(TaskDialog.class, i).setup().get();
		// Zero rows shows that the "stare" subtask stayed with the finished dialog.
		assertEquals(0, ((ListView) late.findViewById(R.id.subtasks)).getCount());
		((EditText) late.findViewById(R.id.title)).setText("Nocna");
		((EditText) late.findViewById(R.id.data_pocz)).setText("2024-05-07");
		((EditText) late.findViewById(R.id.godz_pocz)).setText("23:30");
		late.findViewById(R.id.dial_editOK).performClick();
		db = new sec_SQLite(context);
		// The subquery joins the codes of the task's subtasks; with one subtask it is just that
		// code.
		zd = db.select_one_field("ses_zd", "koniec, (SELECT group_concat(kod) FROM ses_op WHERE idzd = zadanieid)", "kod = 'Nocna'");
		// 23:30 plus one hour would cross midnight, so the end is held at 23:59 on the start date.
		assertEquals("2024-05-07 23:59", zd.getString(0));
		assertEquals("KH7 Nocna", zd.getString(1));
		zd.close();
		db.close();
	}
}
