/*
 * Checks that ConnectThread writes each job's bytes unchanged to an already open Bluetooth socket.
 * The Robolectric shadow socket's output is captured into a queue so the test can compare what
 * arrives.
 */
package pl.quanelio.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.PipedOutputStream;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectThreadTest {

	// The screens send a warm-up job, then the document, on one socket that they close themselves.
	@Test
	public void printJobsReachThePrinterOnASocketThatStaysOpen() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothSocket socket = adapter.getRemoteDevice("00:11:22:33:44:55")
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		final LinkedBlockingQueue<Byte> printer = new LinkedBlockingQueue<Byte>();
		// Only the array form of write is overridden, so each byte sent through it lands in the
		// queue in order.
		shadowOf(socket).setOutputStream(new PipedOutputStream() {
			@Override
			public void write(byte b[], int off, int len) {
				for (int i = off; i < off + len; i++) printer.add(b[i]);
			}
		});

		PrintGenerator printGenerator = new PrintGenerator();
		printGenerator.setlinespace(28);
		printGenerator.addRow("Słownie: zero złotych");
		byte row[] = "Słownie: zero złotych".getBytes("windows-1250");
		byte document[] = printGenerator.Print().toByteArray();
		// The document must open with the three-byte spacing sequence carrying 28 from
		// setlinespace, followed directly by the row's first byte.
		assertArrayEquals(new byte[] { 0x1B, '3', 28, row[0] }, new byte[] { document[0], document[1], document[2], document[3] });

		for (byte job[] : new byte[][] { { ' ', 0x0A }, document }) {
			ConnectThread ct = new ConnectThread(socket.getRemoteDevice(), socket, job);
			ct.mBluetoothAdapter = adapter;
			ct.start();
			byte received[] = new byte[job.length];
			// If a byte does not arrive within ten seconds, poll returns null and unboxing it into
			// the array throws, which fails the test.
			for (int i = 0; i < job.length; i++) received[i] = printer.poll(10, TimeUnit.SECONDS);
			assertArrayEquals(job, received);
		}
		// This is checked only after the second job, so neither thread may have closed the shared
		// socket.
		assertTrue(socket.isConnected());
	}
}
