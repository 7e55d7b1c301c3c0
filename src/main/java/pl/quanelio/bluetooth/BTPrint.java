/*
 * Prints a fixed test line on one paired Bluetooth printer, found by matching a fixed hardware
 * address. printDk gets the default adapter. If the adapter is on, it requests enabling once, then
 * walks the bonded devices. For the matching device it creates, or restarts, a
 * BluetoothPrintService and a WoosimService that share mHandler. It waits up to ten seconds for
 * state 3, sends an init command and a styled text buffer through sendData, then stops the
 * service. mHandler records the connected device name, shows toasts and passes read bytes to
 * WoosimService.
 */
package pl.quanelio.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.woosim.printer.WoosimCmd;
import com.woosim.printer.WoosimService;

import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;

import pl.quanelio.R;

public class BTPrint
{
	/**
	 * Set on the first printDk call made while the adapter is on; while it is non-null, later
	 * calls skip the enable request.
	 */
	public Intent enableBtIntent;

	Context context;

	Activity activity;

	// Message types handled by mHandler
	public static final int MESSAGE_DEVICE_NAME = 1;
	public static final int MESSAGE_TOAST = 2;
	public static final int MESSAGE_READ = 3;
	// Key names of the handler message data
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
	private static final int REQUEST_ENABLE_BT = 3;
	/**
	 * Reset to null at the end of every printDk call, so each call fetches the default adapter
	 * again.
	 */
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Created together with mWoosim on the first match in printDk, then reused; until then
	 * sendData cannot be called.
	 */
	private BluetoothPrintService mPrintService = null;
	private WoosimService mWoosim = null;
	private String mConnectedDeviceName = null;
	private String mConnectedDeviceAddress = null;

	/**
	 * Every branch that shows a toast uses context, so the constructor must have set it before any
	 * service posts a message.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(context, "Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
				break;
				case MESSAGE_TOAST:
				// The int stored under TOAST goes to the makeText overload that takes a string
				// resource id.
				Toast.makeText(context, msg.getData().getInt(TOAST), Toast.LENGTH_SHORT).show();
				break;
				case MESSAGE_READ:
				// arg1 holds how many bytes of msg.obj are valid.
				mWoosim.processRcvData((byte[]) msg.obj, msg.arg1);
				break;
				// printer message
				case 100:
				switch (msg.arg1)
				{
					// magnetic stripe reader data
					case 2:
					if (msg.arg2 == 0)
					{
						Toast.makeText(context, "MSR reading failure", Toast.LENGTH_SHORT).show();
					}
					else
					{
						byte[][] track = (byte[][]) msg.obj;
						if (track[0] != null)
						{
							String isoAbaTrack1 = new String(track[0]);
						}
						if (track[1] != null)
						{
							String isoAbaTrack2 = new String(track[1]);
						}
						if (track[2] != null)
						{
							String isoAbaTrack3 = new String(track[2]);
						}
					}
					break;
				}
				break;
			}
		}
	};

	public BTPrint(Context _ctx, Activity _activity)
	{
		context = _ctx;
		activity = _activity;
	}

	/**
	 * Requires mPrintService from printDk; state 3 means connected, otherwise a toast is shown and
	 * the data is dropped; empty arrays are not written.
	 */
	public void sendData(byte[] data)
	{
		// 3 = connected
		if (mPrintService.getState() != 3)
		{
			Toast.makeText(context, R.string.not_connected, Toast.LENGTH_SHORT).show();
			return;
		}

		if (data.length > 0)
		{
			mPrintService.write(data);
		}
	}

	/**
	 * If the adapter is off, enable() is called and nothing is printed, so printing needs a later
	 * call once the adapter is on.
	 */
	public void printDk(long _idMG)
	{
		if (mBluetoothAdapter == null)
		{
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		if (mBluetoothAdapter != null)
		{
			if (!mBluetoothAdapter.isEnabled())
			{
				mBluetoothAdapter.enable();
			}
			else
			{
				if (enableBtIntent == null)
				{
					enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// This local request code of 1 shadows the REQUEST_ENABLE_BT field.
					int REQUEST_ENABLE_BT = 1;
					activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}

				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				if (pairedDevices.size() > 0)
				{
					// Every bonded device overwrites the name and address fields, so after the
					// loop they hold the last device visited, not necessarily the printer.
					for (BluetoothDevice device : pairedDevices)
					{
						Log.wtf("D: " + device.getName(), "A:" + device.getAddress());
						mConnectedDeviceName = device.getName();
						mConnectedDeviceAddress = device.getAddress();
						if (mConnectedDeviceAddress.equals("00:15:0E:E2:97:48"))
						{
							// The first match connects securely; on later calls the service is
							// restarted only from state 0.
							if (mPrintService == null)
							{
								// Initialize the BluetoothPrintService to perform bluetooth connections
								mPrintService = new BluetoothPrintService(activity, mHandler);
								mWoosim = new WoosimService(mHandler);

								boolean secure = true;
								mPrintService.connect(device, secure);

								Log.wtf("mPrintService.", "i:" + mPrintService.getState());
							}
							else
							{
								// 0 = no connection
								if (mPrintService.getState() == 0)
								{
									// Start the Bluetooth print services
									mPrintService.start();
								}
							}

							// Busy-wait until the print service reports the connected state (3)
							// or the wait time runs out; sendData then reports not connected.
							long deadline = System.currentTimeMillis() + 10000;
							while (mPrintService.getState() != 3 && System.currentTimeMillis() < deadline)
							{
							}

							// getBytes uses the platform default charset.
							String message = "";
							message += "         111111111122222222223333333333444444444455555555556666666666\n";

							byte[] text = message.getBytes();

							if (text.length != 0)
							{
								ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
								boolean mEmphasis=false;
								boolean mUnderline = false;
								int mCharsize=1;
								int mJustification=0;
								// No emphasis or underline, width and height 1, with justification
								// 0 for alignment; the buffer order is style, align, text, print
								// command, and the init command is sent on its own first.
								byte emphasis[] = WoosimCmd.setTextStyle(mEmphasis,
										mUnderline,
										false,
										mCharsize,
										mCharsize);
								byte left[] = WoosimCmd.setTextAlign(mJustification);
								byte print[] = WoosimCmd.printData();

								buffer.append(emphasis, 0, emphasis.length);
								buffer.append(left, 0, left.length);
								buffer.append(text, 0, text.length);
								buffer.append(print, 0, print.length);
								sendData(WoosimCmd.initPrinter());
								sendData(buffer.toByteArray());

								// The session ends after each print, and the service object is
								// kept for the next call.
								mPrintService.stop();
							}
						}
					}
				}
			}
			mBluetoothAdapter = null;
		}
	}
}
