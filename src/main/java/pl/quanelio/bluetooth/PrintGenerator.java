/*
 * Builds one Woosim print job in a single buffer. addRow appends a line-spacing command using the
 * last setlinespace value (0 if never set), then the line encoded as windows-1250. Print appends a
 * print command and returns the same buffer, which is never cleared, so later calls resend earlier
 * rows.
 */
package pl.quanelio.bluetooth;

import com.woosim.printer.WoosimCmd;

import java.io.UnsupportedEncodingException;

import org.apache.http.util.ByteArrayBuffer;

public class PrintGenerator
{
	private ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
	private int linespace;
	
	public void setlinespace(int _linespace)
	{
		linespace=_linespace;		
	}
	
	public void tryprint()
	{
		byte text[]= " ".getBytes();
		buffer.append(" ".getBytes(), 0, text.length);
		buffer.append(WoosimCmd.printData(), 0, WoosimCmd.printData().length);		
	}
	
	public void addRow(String _line)
	{
		try
		{
			// If windows-1250 is unsupported, the stack trace is printed and the row is skipped.
			byte myLine[]= _line.getBytes("windows-1250");
			byte lineSpace[]= WoosimCmd.setLineSpace(linespace);
			buffer.append(lineSpace, 0, lineSpace.length);
			buffer.append(myLine, 0, myLine.length);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		
	}
	
	public ByteArrayBuffer Print()
	{
		byte print[] = WoosimCmd.printData();
		buffer.append(print, 0, print.length);
		return buffer;		
	}
}
