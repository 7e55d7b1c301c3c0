/*
 * Connects a given Bluetooth socket on a background thread, then hands it and a byte buffer to a
 * new ConnectedThread. run cancels discovery first and calls connect only if the socket is not yet
 * connected. If connect fails, it closes the socket and returns without starting ConnectedThread.
 * Otherwise it polls the connected flag up to 24 times, 250 ms apart, and starts ConnectedThread
 * whether or not the flag turned true. cancel closes the socket from another thread. mHandler only
 * logs messages that use BTPrint's codes.
 */
package pl.quanelio.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

@SuppressLint("NewApi")
public class ConnectThread extends Thread
{
	/**
	 * The constructor does not set this; callers must assign it before start(), because run
	 * dereferences it first.
	 */
	public BluetoothAdapter mBluetoothAdapter;
	
	private ConnectedThread cdt;
	private final BluetoothDevice mmDevice;	
	private BluetoothSocket mmSocket;

	byte buffer[];
	
	public ConnectThread(BluetoothDevice device, BluetoothSocket _mmSocket, byte _buffer[])
	{
		mmDevice= device;
		mmSocket= _mmSocket;

			buffer= _buffer;
	}

	@Override
	public void run()
	{
		mBluetoothAdapter.cancelDiscovery();

		int i= 0;
		try
		{
			Log.wtf("mmSocket.A.1", "" + mmSocket.isConnected());
			if(!mmSocket.isConnected())
			{
				Log.wtf("mmSocket.B.1", "" + mmSocket.isConnected());
				// connect() blocks until success; exceptions from connect are
				// fatal.
				mmSocket.connect();
				Log.wtf("mmSocket.B.2", "" + mmSocket.isConnected());
			}
		}
		catch (IOException connectException)
		{
			connectException.printStackTrace();
			try
			{
				Log.wtf("mmSocket.C.1", "" + mmSocket.isConnected());
				mmSocket.close();
				Log.wtf("mmSocket.C.2", "" + mmSocket.isConnected());
			}
			catch (IOException closeException)
			{
			}
			return;
		}

		// wait up to 24 * 250 ms for the socket to report a connection
		while (!mmSocket.isConnected())
		{
			try
			{
				// An interrupt is logged and still counts as a pass, so it does not end the wait
				// early.
				Thread.sleep(250);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			i++;
			if(i >= 24)
				break;
		}

		// Reached after at most 24 passes, about 6 seconds, even if the socket is still not
		// connected.
		cdt = new ConnectedThread(mmSocket, buffer);
		cdt.start();
	}

	public void cancel()
	{
		try
		{
			mmSocket.close();
		}
		catch (IOException e)
		{
		}		
	}
	
	@SuppressLint("HandlerLeak")
	public final Handler mHandler = new Handler()
	{
		public static final int MESSAGE_DEVICE_NAME = 1;
		public static final int MESSAGE_READ = 3;
		public static final int MESSAGE_TOAST = 2;

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MESSAGE_DEVICE_NAME:
					Log.wtf("", "Connected to ...");
					break;
				case MESSAGE_TOAST:
					Log.wtf("", msg.getData().toString());
					break;
				case MESSAGE_READ:
					byte[] readBuf = (byte[]) msg.obj;
					Log.wtf("", readBuf + " " + msg.arg1);
					break;
				// printer message
				case 100:
					switch (msg.arg1)
					{
						// magnetic stripe reader data
						case 2:
							if (msg.arg2 == 0)
							{
								Log.wtf("", "MSR reading failure");
							}
							else
							{
								byte[][] track = (byte[][]) msg.obj;
								if (track[0] != null)
								{
									String isoAbaTrack1 = new String(track[0]);
									Log.wtf("", isoAbaTrack1);
								}
								if (track[1] != null)
								{
									String isoAbaTrack2 = new String(track[1]);
									Log.wtf("", isoAbaTrack2);
								}
								if (track[2] != null)
								{
									String isoAbaTrack3 = new String(track[2]);
									Log.wtf("", isoAbaTrack3);
								}
							}
							break;
					}
					break;
			}
		}
	};
}
