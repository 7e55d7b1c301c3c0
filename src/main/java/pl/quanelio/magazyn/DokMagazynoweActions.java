/*
 * Writes stock documents and their lines to local SQLite tables through sec_SQLite, and looks up
 * display names. Each method opens its own sec_SQLite and closes it before returning. saveMG
 * updates the ses_mg row keyed by the document's idMG, using DokClass getters converted to
 * strings. saveMZ updates one ses_mz row per map, keyed by its idmz entry.
 */
package pl.quanelio.magazyn;

import android.content.Context;
import android.database.Cursor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import pl.quanelio.sec_SQLite;

public class DokMagazynoweActions extends DokMagazynoweLoadData
{
	public long idKHL= 0;

	public DokMagazynoweActions(Context _ctx)
	{
		super(_ctx);
		ctx= _ctx;
	}

	/**
	 * Static, so every constructor overwrites it and all instances use the context passed last; it
	 * hides the parent's ctx field, which super also sets.
	 */
	private static Context ctx;

	public void saveMG(DokClass _dok)
	{
		sec_SQLite d= new sec_SQLite(ctx);

		String _cols[]= { "_STATUS", "idkh", "ilosc", "kod", "data", "numerWSerii", "typ_dk", "netto", "wartoscWz",
				"magazyn", "opis" };
		String _vals[]= { Long.toString(_dok.getstatus()), Long.toString(_dok.getidKH()),
				Double.toString(_dok.getilosc()), _dok.getkod(), _dok.getdata(),
				Integer.toString(_dok.getnumerWSerii()), _dok.gettyp_dk(), Double.toString(_dok.getnetto()),
				Double.toString(_dok.getwartoscWz()), Long.toString(_dok.getmagazyn()), _dok.getopis() };

		// The condition is built by concatenation; an unset idMG reads as 0, giving "idmg = 0".
		d.update_obj("ses_mg", _cols, _vals, "idmg = " + _dok.getidMG());
		d.close();
	}

	public void saveMZ(List<HashMap<String, String>> list)
	{
		sec_SQLite d= new sec_SQLite(ctx);

		String _cols[]= { "idmg", "idtw", "ilosc", "kod", "data", "cena", "jm", "magazyn", "wartNetto", "lp" };
		for (int i= 0; i < list.size(); i++)
		{
			HashMap<String, String> o= list.get(i);
			// A missing key yields null for that column.
			String _vals[]= { o.get("idmg"), o.get("idtw"), o.get("ilosc"), o.get("kod"), o.get("data"),
					o.get("cena"), o.get("jm"), o.get("magazyn"), o.get("wartNetto"), o.get("lp") };

			d.update_obj("ses_mz", _cols, _vals, "idmz = " + o.get("idmz"));
		}
		d.close();
	}

	public String getCurrDate()
	{
		Date date;
		date= Calendar.getInstance().getTime();
		// Date only, in year-month-day order with zero padding, based on the device's current
		// time.
		DateFormat formatter= new SimpleDateFormat("yyyy-MM-dd");
		String convert= formatter.format(date);
		return convert;
	}
	
	public String getKHkod(long _idKH)
	{
		sec_SQLite db= new sec_SQLite(ctx);
		Cursor c= db.select_one_field("ses_kh", "nazwa", "idkh = " + _idKH);
		// Stays "<brak>" when no row matches or nazwa is null.
		String kodKH= "<brak>";
		if (c.getCount() > 0)
			if (!c.isNull(0))
				kodKH= c.getString(0);
		c.close();
		db.close();
		
		return kodKH;
	}
	
	public String gettyp_dkNazwa(long _iddoctype)
	{
		sec_SQLite db= new sec_SQLite(ctx);
		Cursor c= db.select_one_field("ses_doctype", "typDkNazwa", "idsd = " + _iddoctype);
		// Default used when no row matches or the name column is null.
		String typ_dkNazwa= "Dokument magazynowy";
		if (c.getCount() > 0)
			if (!c.isNull(0))
				typ_dkNazwa= c.getString(0);
		c.close();
		db.close();

		return typ_dkNazwa;	
	}
}
