/*
 * Holds ids, ilosc, kod, date and cena for one record, with no validation except on ilosc.
 */
package pl.quanelio.magazyn;

/**
 * All members are package-private, usable only inside pl.quanelio.magazyn. Unset fields read as 0
 * or null.
 */
public class DostawaClass
{

	private long idDW;
	private long idTW;
	private long idKH;
	private double ilosc;
	private String kod;
	private long idKPZ;
	private String date;
	private double cena;

	long getidDW()
	{
		return idDW;
	}

	void setidDW(long _idDW)
	{
		idDW= _idDW;
	}

	long getidTW()
	{
		return idTW;
	}

	void setidTW(long _idTW)
	{
		idTW= _idTW;
	}

	long getidKH()
	{
		return idKH;
	}

	void setidKH(long _idKH)
	{
		idKH= _idKH;
	}

	double getilosc()
	{
		return ilosc;
	}

	/**
	 * Zero or negative values are ignored and the previous quantity is kept; setilosc(5) then
	 * setilosc(-2) leaves 5.
	 */
	void setilosc(double _ilosc)
	{
		if (_ilosc > 0)
			ilosc= _ilosc;
	}

	String getkod()
	{
		return kod;
	}

	void setkod(String _kod)
	{
		kod= _kod;
	}

	long getidKPZ()
	{
		return idKPZ;
	}

	void setidKPZ(long _idKPZ)
	{
		idKPZ= _idKPZ;
	}

	String getdate()
	{
		return date;
	}

	void setdate(String _date)
	{
		date= _date;
	}

	double getcena()
	{
		return cena;
	}

	void setcena(double _cena)
	{
		cena= _cena;
	}

}
