/*
 * Runs the printer pick end to end. A single bonded device is set on the shadow adapter, and the
 * settings screen's printer field is clicked. The activity the click starts is built from its
 * intent, and the device is chosen from that list. Saving is then checked against the stored
 * configuration.
 */
package pl.quanelio.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Collections;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import pl.quanelio.R;
import pl.quanelio.UstawieniaSQL;
import pl.quanelio.sec_SQLite;
import pl.quanelio.sec_SQLite_Init;

/** The settings screen's printer field, filled by picking a paired Bluetooth device, then saved. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

	@Test
	public void pickedPairedDeviceBecomesThePrinter() {
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
		shadowOf(printer).setName("Drukarka");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));

		new sec_SQLite_Init(RuntimeEnvironment.getApplication()); // the database as Login's start leaves it
		UstawieniaSQL settings = Robolectric.buildActivity(UstawieniaSQL.class).setup().get();
		settings.findViewById(R.id.ET_druk).performClick();
		// Idling the main looper for 250 ms lets work the click posted, with a delay up to that,
		// run before the started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		Intent started = shadowOf(settings).getNextStartedActivity();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started).setup().get();

		ListView devices = (ListView) list.findViewById(R.id.paired_devices);
		// Each paired entry shows the name, a newline, then the address.
		assertEquals("Drukarka\n00:11:22:AA:BB:CC", devices.getItemAtPosition(0));
		devices.performItemClick(null, 0, 0);
		assertTrue(list.isFinishing());
		// Picking finishes the list and puts only the address, without the name, into the settings
		// screen's static ET_druk field.
		assertEquals("00:11:22:AA:BB:CC", UstawieniaSQL.ET_druk.getText().toString());

		settings.findViewById(R.id.ub_save).performClick();
		sec_SQLite db = new sec_SQLite(settings);
		// Saving must store the address in the wartosc column of the sec_conf row whose klucz is
		// drukarka.
		Cursor c = db.select_one_field("sec_conf", "wartosc", "klucz = 'drukarka'");
		assertEquals("00:11:22:AA:BB:CC", c.getString(0));
		c.close();
		db.close();
	}
}
