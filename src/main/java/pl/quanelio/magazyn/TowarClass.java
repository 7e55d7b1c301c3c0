/*
 * Holds one document line. idMZ, idMG, ilosc, jm, cena and wartNetto start at -1, and their
 * getters report -1 as 0. setidTW, setcena and setwartnetto are package-private, so code outside
 * the package can set every other field but not these.
 */
package pl.quanelio.magazyn;

public class TowarClass
{
	private long idMZ= -1;
	private long idMG= -1;
	/**
	 * Has no initializer, so it starts at 0 rather than -1.
	 */
	private long idTW;
	private String kod= "brak";
	private double ilosc= -1;
	private double jm= -1;
	private double cena= -1;
	private double wartNetto= -1;

	public long getidMZ()
	{
		if (idMZ != -1)
			return idMZ;
		else
			return 0;
	}

	public void setidMZ(long _idMZ)
	{
		idMZ= _idMZ;
	}

	public long getidMG()
	{
		if (idMG != -1)
			return idMG;
		else
			return 0;
	}

	public void setidMG(long _idMG)
	{
		idMG= _idMG;
	}

	/**
	 * The -1 check only matters after setidTW(-1), because the field otherwise starts at 0.
	 */
	public long getidTW()
	{
		if (idTW != -1)
			return idTW;
		else
			return 0;
	}

	void setidTW(long _idTW)
	{
		idTW= _idTW;
	}

	public String getkod()
	{
		if (kod != "brak")
			return kod;
		else
			return "brak";
	}

	public void setkod(String _kod)
	{
		kod= _kod;
	}

	public double getilosc()
	{
		if (ilosc != -1)
			return ilosc;
		else
			return 0;
	}

	public void setilosc(double _ilosc)
	{
		ilosc= _ilosc;
	}

	/**
	 * Stored as a double, so unlike kod it holds a number.
	 */
	public double getjm()
	{
		if (jm != -1)
			return jm;
		else
			return 0;
	}

	public void setjm(double _jm)
	{
		jm= _jm;
	}

	public double getcena()
	{
		if (cena != -1)
			return cena;
		else
			return 0;
	}

	void setcena(double _cena)
	{
		cena= _cena;
	}

	public double getwartNetto()
	{
		if (wartNetto != -1)
			return wartNetto;
		else
			return 0;
	}

	void setwartnetto(double _wartNetto)
	{
		wartNetto= _wartNetto;
	}

}
