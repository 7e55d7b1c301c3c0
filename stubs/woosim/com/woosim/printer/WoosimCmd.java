package com.woosim.printer;

/**
 * Stand-in for the Woosim printer vendor's command class (com.woosim.printer.WoosimCmd), which
 * no package registry serves. Only the members the app calls, each returning the printer
 * command bytes its name asks for.
 */
public class WoosimCmd
{
	/** LF: prints what the printer holds and feeds one line. */
	public static byte[] printData()
	{
		return new byte[] { 0x0A };
	}

	/** ESC 3 n: line spacing of n dots. */
	public static byte[] setLineSpace(int n)
	{
		return new byte[] { 0x1B, 0x33, (byte) n };
	}
}
