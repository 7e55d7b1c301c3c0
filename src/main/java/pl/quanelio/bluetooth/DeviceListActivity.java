package pl.quanelio.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import pl.quanelio.R;
import pl.quanelio.UstawieniaSQL;

/**
 * Printer choice for the settings screen: lists the phone's paired Bluetooth devices and, on a
 * pick, puts the device's MAC address into the settings' printer field, then closes.
 */
public class DeviceListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);

		final ArrayList<String> addresses = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				addresses.add(device.getAddress());
				names.add(device.getName() + "\n" + device.getAddress());
			}
		}

		ListView list = (ListView) findViewById(R.id.paired_devices);
		list.setEmptyView(findViewById(R.id.no_devices));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The address is stored under sec_conf "drukarka" when the user saves the settings.
				if (UstawieniaSQL.ET_druk != null) // null once the settings screen is gone
					UstawieniaSQL.ET_druk.setText(addresses.get(position));
				finish();
			}
		});
	}
}
