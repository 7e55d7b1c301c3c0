package pl.quanelio.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one print job to the connected socket. The socket stays open for the next job on it;
 * the screen that created it closes it.
 */
public class ConnectedThread extends Thread
{
	private final BluetoothSocket mmSocket;
	private final byte buffer[];

	public ConnectedThread(BluetoothSocket socket, byte _buffer[])
	{
		mmSocket= socket;
		buffer= _buffer;
	}

	@Override
	public void run()
	{
		try
		{
			OutputStream mmOutStream = mmSocket.getOutputStream();
			mmOutStream.write(buffer);
			mmOutStream.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
