/*
 * Holds one stock document header for DokMagazynoweActions.saveMG, which reads every getter except
 * getid to build a row update. Numeric fields start at sentinels: -1 for status, idMG, ilosc, idKH
 * and magazyn, and 0 for the rest. Getters report -1 as 0, so callers cannot tell unset from a
 * real zero. String fields start as "brak", or as a single space for typ_dk.
 */
package pl.quanelio.magazyn;

public class DokClass
{

	private long id = 0;
	private long status = -1;
	private long idMG = -1;
	private String kod = "brak";
	private double ilosc = -1;
	private String data = "brak";
	private int numerWSerii = 0;
	private String typ_dk = " ";
	private long idKH = -1;
	private double netto = 0;
	private double wartoscWz = 0;
	private long magazyn = -1;
	private String opis = "brak";

	public long getid()
	{
		if (id != 0)
			return id;
		else
			return 0;
	}

	public void setid(long _id)
	{
		id = _id;
	}

	/**
	 * A fresh object returns 0 here although the field holds -1, and setstatus(-1) also reads back
	 * as 0.
	 */
	public long getstatus()
	{
		if (status != -1)
			return status;
		else
			return 0;
	}

	public void setstatus(long _status)
	{
		status = _status;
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
		idMG = _idMG;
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
		kod = _kod;
	}

	/**
	 * Any real quantity of exactly -1 also reads back as 0.
	 */
	public double getilosc()
	{
		if (ilosc != -1)
			return ilosc;
		else
			return 0;
	}

	public void setilosc(double _ilosc)
	{
		ilosc = _ilosc;
	}

	public String getdata()
	{
		if (data != "brak")
			return data;
		else
			return "brak";
	}

	public void setdata(String _data)
	{
		data = _data;
	}

	public int getnumerWSerii()
	{
		if (numerWSerii != 0)
			return numerWSerii;
		else
			return 0;
	}

	public void setnumerWSerii(int _numerWSerii)
	{
		numerWSerii = _numerWSerii;
	}

	public String gettyp_dk()
	{
		if (typ_dk != " ")
			return typ_dk;
		else
			return " ";
	}

	public void settyp_dk(String _typ_dk)
	{
		typ_dk = _typ_dk;
	}

	public long getidKH()
	{
		if (idKH != -1)
			return idKH;
		else
			return 0;
	}

	public void setidKH(long _idKH)
	{
		idKH = _idKH;
	}

	public double getnetto()
	{
		if (netto != 0)
			return netto;
		else
			return 0;
	}

	public void setnetto(double _netto)
	{
		netto = _netto;
	}

	public double getwartoscWz()
	{
		if (wartoscWz != 0)
			return wartoscWz;
		else
			return 0;
	}

	public void setwartoscWz(double _wartoscWz)
	{
		wartoscWz = _wartoscWz;
	}

	public long getmagazyn()
	{
		if (magazyn != -1)
			return magazyn;
		else
			return 0;
	}

	public void setmagazyn(long _magazyn)
	{
		magazyn = _magazyn;
	}

	public String getopis()
	{
		if (opis != "brak")
			return opis;
		else
			return "brak";
	}

	public void setopis(String _opis)
	{
		opis = _opis;
	}
}
