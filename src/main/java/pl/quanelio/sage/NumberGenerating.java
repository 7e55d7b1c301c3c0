/*
 * Keeps one document type's numbering settings in public fields, looks up the highest number
 * already used in a series, and builds a formatted document number from the series schema. A load
 * method fills the fields from ses_doctype. setTargetDate fixes the date being numbered, and
 * findLastNumerWSerii may replace the number with the highest one found in ses_pn or ses_dk.
 * setNextNumerWSerii or setPrevNumerWSerii then shifts the number and renders the schema, and
 * saveDocType writes the fields back to the ses_doctype row keyed by val_ID. targetDate must be
 * set before finding or generating, because both take substrings of it.
 */
package pl.quanelio.sage;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import pl.quanelio.sec_SQLite;

public class NumberGenerating  {
	
	public 					String val_typDk;
	public 					String val_seriaDk;
	public 					long val_numerWSerii;
	public					String val_seriaDkNumer;

	/**
	 * Date of the series' last number. genSeriaDkNumer compares it with targetDate to decide a
	 * reset, and replaces it with targetDate when stepping forward.
	 */
	public 					String  val_dataWSerii;
	public 					String 	val_typDkNazwa;			
	public 					String 	val_seriaDkSchemat;
	public 					String	val_rodzajDk;
	/**
	 * Numbering period as a digit string: 1 per year, 2 per month, 3 per day; other values add no
	 * date filter and cause no reset. It is read with Integer.parseInt, so the empty value left by
	 * a null column throws NumberFormatException.
	 */
	public 					String 	val_numeracjaCiagla;
	
	
	public 					String getTypDk()			{return val_typDk;}
	public 					String getSeriaDk()			{return val_seriaDk;}
	public    				long getNumerWSerii()		{return val_numerWSerii;}
	/**
	 * Returns the same long as getNumerWSerii; genSeriaDkNumer narrows it to int for formatting.
	 */
	public    				long getNumerWSeriiAsInt()  {return val_numerWSerii;}
	public 					String getSeriaDkNumer()	{return val_seriaDkNumer;}

	
	
	private 				Context context;
	/**
	 * Set and cleared only in findLastNumerWSerii.
	 */
	private boolean 		zHistorii;

	/**
	 * Expected in yyyy-MM-dd form: substring(0, 4) yields the year and substring(0, 7) the year
	 * and month.
	 */
	private String 			targetDate;
	
	/**
	 * Row key in ses_doctype that saveDocType updates.
	 */
	private 				long val_ID;
	
	//to info skąd zmiana numeru
	private boolean increment;
	/**
	 * Read only by loadDocTypeByWhere and written back by saveDocType; loadDocTypeByID leaves it
	 * unchanged.
	 */
	private long val_idsd;
	
	/**
	 * Substitutes a fixed default date for null or empty input, so later substring and parse calls
	 * always get a full date string.
	 */
	public String fixNoDate(String date)
	{
		if(	date == null || date.equals(""))
			return "2000-01-01";
		else
			return date;		
	}
	
	public void setTargetDate(String _targetDate)
	{
		targetDate  = fixNoDate(_targetDate); 
	}
	
	/**
	 * Searches ses_<tabela> for the highest numerWSerii with the loaded type and series in the
	 * targetDate period, and adopts it if one exists.
	 */
	public void findLastNumerWSerii(String tabela)
	{
		//pn po rodzaju
		String typDkCN ="";
		// The two tables spell the type column differently, so tabela chooses which name goes into
		// the filter.
		if("pn".equals(tabela))
			typDkCN = "typdk";
		if("dk".equals(tabela))
			typDkCN = "typ_dk";
		
		zHistorii = false;
		
		sec_SQLite sec_db = openDb(false);
		if(sec_db != null)
		{
			Cursor mCursor = null;
			
			String where = "";
			String[] colsDk = {"numerWSerii"}; 
			
			where = typDkCN + " = '" + val_typDk + "' "
			+ "AND seria = '" + val_seriaDk + "'";

			// Narrows the search to the current period. With mode 2 the clause becomes data LIKE
			// 'YYYY-MM%', so only numbers from targetDate's month count.
			int valI_numeracjaCiagla = Integer.parseInt(val_numeracjaCiagla);
			
			// na rok
			if(valI_numeracjaCiagla ==1 )
				where += " AND data LIKE '" + targetDate.substring(0, 4) + "%'"; 
			// na miesiac
			if(valI_numeracjaCiagla ==2 )
				where += " AND data LIKE '" + targetDate.substring(0, 7) + "%'";			
			// na dzien
			if(valI_numeracjaCiagla ==3 )
				where += " AND data = '" + targetDate + "'";
			
			// Descending order puts the highest number used in the first row, which is the only
			// row read.
			mCursor = sec_db.select_obj("ses_" + tabela, colsDk, where, "numerWSerii DESC");
			if (mCursor  != null) 
			{
				if(mCursor.getCount()>0)
				{
					mCursor.moveToFirst();
					Log.wtf("val_:: 5 ::",""+val_numerWSerii);
					
					// Only a non-null value counts as history; otherwise val_numerWSerii keeps the
					// loaded value and zHistorii stays false.
					if(!mCursor.isNull(0))
					{
						zHistorii = true;
						val_numerWSerii = mCursor.getLong(0);
					}
				}
				mCursor.close();
			}		
			sec_db.close();
		}
	}
	
	
	public NumberGenerating(Context ctx) 
	{ 
		context = ctx;		
	}
	
	 /* Open database*/
	private sec_SQLite openDb(boolean mCreate)
	{
		return new sec_SQLite( context , mCreate);
	}	
	
	
	public void loadDocTypeByWhere(String where)
	{
		sec_SQLite sec_db = openDb(false);
		if(sec_db != null)
		{
			Cursor mCursor;
			
			// Each kol_ index must match the position of its name in cols below.
			int kol_ID					= 0;
			int kol_idsd				= 1;
			int kol_typDk				= 2;
			int kol_typDkNazwa			= 3;
			int kol_seriaDk				= 4;
			int kol_seriaDkSchemat		= 5;
			int kol_seriaDkNumer		= 6;
			int kol_rodzajDk			= 7;
			int kol_numerWSerii			= 8;
			int kol_dataWSerii			= 9;	
			int kol_numeracjaCiagla     = 10;
			
			String cols[] = {"_ID",                "idsd",			"typDk",			"typDkNazwa",
					          "seriaDk",         "seriaDkSchemat",  "seriaDkNumer",  "rodzajDk",
					          "numerWSerii",     "dataWSerii",      "numeracjaCiagla"}; 
			
			mCursor = sec_db.select_obj("ses_doctype", cols, where); 

			if (mCursor != null) 
			{
				// Clears every field first, so a null column leaves an empty default instead of
				// the previous document type's value.
				val_idsd			= 0;
				val_ID              = 0;
				val_numeracjaCiagla = "";		
				val_dataWSerii		= "";		
				val_rodzajDk		= "";		
				val_seriaDkNumer	= "";		
				val_seriaDkSchemat	= "";		
				val_seriaDk			= "";		
				val_typDkNazwa		= "";		
				val_typDk			= "";		
				val_numerWSerii     	= 0;																				
																	
				if (!mCursor.isNull(kol_ID)) 
					val_ID = mCursor.getLong(kol_ID);	
				
				if (!mCursor.isNull(kol_idsd)) 
					val_idsd = mCursor.getLong(kol_idsd);	
				
				if (!mCursor.isNull(kol_typDk)) 
					val_typDk = mCursor.getString(kol_typDk);
				
				if (!mCursor.isNull(kol_typDkNazwa)) 
					val_typDkNazwa = mCursor.getString(kol_typDkNazwa);
					
				if (!mCursor.isNull(kol_seriaDk)) 
					val_seriaDk = mCursor.getString(kol_seriaDk);	
				
				if (!mCursor.isNull(kol_seriaDkSchemat)) 
					val_seriaDkSchemat = mCursor.getString(kol_seriaDkSchemat);	
				
				if (!mCursor.isNull(kol_seriaDkNumer)) 
					val_seriaDkNumer = mCursor.getString(kol_seriaDkNumer);
				
				if (!mCursor.isNull(kol_rodzajDk)) 
					val_rodzajDk = mCursor.getString(kol_rodzajDk);	
				
				if (!mCursor.isNull(kol_numerWSerii)) 
					val_numerWSerii = mCursor.getLong(kol_numerWSerii);	
				
				if (!mCursor.isNull(kol_dataWSerii)) 
					val_dataWSerii = mCursor.getString(kol_dataWSerii);

				if (!mCursor.isNull(kol_numeracjaCiagla)) 
					val_numeracjaCiagla = mCursor.getString(kol_numeracjaCiagla);
				
				mCursor.close();
			}		
			sec_db.close();
		}
	}
	
	
	
	
	public void loadDocTypeByID(long doctype_ID)
	{
		// Set before querying, so saveDocType targets this row even if the fields are not
		// refreshed.
		val_ID = doctype_ID;
		
		sec_SQLite sec_db = openDb(false);
		if(sec_db != null)
		{
			Cursor mCursor;
			
			int kol_typDk				= 0;
			int kol_typDkNazwa			= 1;
			int kol_seriaDk				= 2;
			int kol_seriaDkSchemat		= 3;
			int kol_seriaDkNumer		= 4;
			int kol_rodzajDk			= 5;
			int kol_numerWSerii			= 6;
			int kol_dataWSerii			= 7;
			int kol_numeracjaCiagla     = 8;
			
			String cols[] = {"typDk",	      "typDkNazwa",   "seriaDk", 			    		
						      "seriaDkSchemat","seriaDkNumer", "rodzajDk", 
						      "numerWSerii",   "dataWSerii",   "numeracjaCiagla"}; 
			
			String where =  "_ID = " + Long.toString(doctype_ID); 
						  
			mCursor = sec_db.select_obj("ses_doctype", cols, where); 

			if (mCursor != null) 
			{
			    val_numeracjaCiagla = "";		
				val_dataWSerii		= "";		
				val_rodzajDk		= "";		
				val_seriaDkNumer	= "";		
				val_seriaDkSchemat	= "";		
				val_seriaDk			= "";		
				val_typDkNazwa		= "";		
				val_typDk			= "";		
				val_numerWSerii     = 0;																				
																	
				if (!mCursor.isNull(kol_typDk)) 
					val_typDk = mCursor.getString(kol_typDk);
				
				if (!mCursor.isNull(kol_typDkNazwa)) 
					val_typDkNazwa = mCursor.getString(kol_typDkNazwa);
					
				if (!mCursor.isNull(kol_seriaDk)) 
					val_seriaDk = mCursor.getString(kol_seriaDk);	
				
				if (!mCursor.isNull(kol_seriaDkSchemat)) 
					val_seriaDkSchemat = mCursor.getString(kol_seriaDkSchemat);	
				
				if (!mCursor.isNull(kol_seriaDkNumer)) 
					val_seriaDkNumer = mCursor.getString(kol_seriaDkNumer);
				
				if (!mCursor.isNull(kol_rodzajDk)) 
					val_rodzajDk = mCursor.getString(kol_rodzajDk);	
				
				if (!mCursor.isNull(kol_numerWSerii)) 
					val_numerWSerii = mCursor.getLong(kol_numerWSerii);	
				
				if (!mCursor.isNull(kol_dataWSerii)) 
					val_dataWSerii = mCursor.getString(kol_dataWSerii);

				if (!mCursor.isNull(kol_numeracjaCiagla)) 
					val_numeracjaCiagla = mCursor.getString(kol_numeracjaCiagla);
				
				mCursor.close();
			}		
			sec_db.close();
		}
	}
	
	public String saveDocType()
	{
		String retSeriaDkNumer = "";
		
		sec_SQLite sec_db = openDb(true);
		if(sec_db != null)
		{
			String cols[] = {"idsd",			 "typDk",			"typDkNazwa",		
						     "seriaDk",         "seriaDkSchemat",  "seriaDkNumer",  
						     "rodzajDk",
					         "numerWSerii",     "dataWSerii",     "numeracjaCiagla"};
							 
			
			String vals[] = {Long.toString(val_idsd),      val_typDk,		     val_typDkNazwa,
					          val_seriaDk,		     val_seriaDkSchemat,  val_seriaDkNumer,
					          val_rodzajDk, 
					          Long.toString(val_numerWSerii),   val_dataWSerii,   val_numeracjaCiagla };
			
			// Updates the row from the last load; val_ID is 0 until a load method sets it.
			String where = "_ID = " + Long.toString(val_ID); 
					
			sec_db.update_obj("ses_doctype", cols, vals ,where);
			sec_db.close();
		
			// Returns the formatted number just stored, or an empty string when no database object
			// was opened.
			retSeriaDkNumer =  val_seriaDkNumer;
		}
		
		return 	retSeriaDkNumer;
	}
	
	
	private String  genSeriaDkNumer()
	{
		//5 wstawienie numeru do schematu serii
		val_seriaDkNumer = "";
	
		// Works on a local copy, so a period reset only reaches val_numerWSerii when increment is
		// true.
		int valI_numerWSerii  = (int)getNumerWSeriiAsInt();
		val_dataWSerii = fixNoDate(val_dataWSerii);
		
		// bez numeru z historii - reset numeracji przy zmianie okresu
		if( !(zHistorii) )
		{
			
			// Without a number found in history, the number restarts at 1 when targetDate falls in
			// a different year, month or day (per the mode) from the series' stored date.
			int valI_numeracjaCiagla = Integer.parseInt(val_numeracjaCiagla);
			
			// w ostatnim dostępnym roku inny?
			if(valI_numeracjaCiagla==1 && 
			   !(targetDate.substring(0, 4).equals(val_dataWSerii.substring(0, 4))))
			   valI_numerWSerii = 1;
			
			// w ostatnim dostępnym miesiącu inny?
			if(valI_numeracjaCiagla==2 && 
			   !(targetDate.substring(0, 7).equals(val_dataWSerii.substring(0, 7))))
			   valI_numerWSerii = 1;
			
			// w ostatnim dostępnym dniu inny?
			if(valI_numeracjaCiagla == 3 && 
			   !(( targetDate.equals(val_dataWSerii) )))
			   valI_numerWSerii = 1;
		}
		
		// Only a forward step records the new date and possibly reset number; a backward step
		// changes only the rendered text.
		if( increment  == true )
		{
			val_dataWSerii = targetDate;
			val_numerWSerii = valI_numerWSerii;
		}
		
		//generacja
		val_seriaDkNumer = val_seriaDkSchemat;	
		
		// If targetDate does not parse, td keeps the current time, so the date placeholders use
		// today.
		Calendar td = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {		
			td.setTime(sdf.parse(targetDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Calendar months are zero-based, hence the +1.
		int year = td.get(Calendar.YEAR);
		int month =  td.get(Calendar.MONTH)+1;
		int day = td.get(Calendar.DAY_OF_MONTH);
		int dayOfYear = td.get(Calendar.DAY_OF_YEAR);
		
		//#n1..#n9 - numer z wiodącymi zerami na podanej ilości cyfr
		for( int i=1; i<=9; i++)
			val_seriaDkNumer = val_seriaDkNumer.replaceAll("#n" + Integer.toString(i), String.format("%0"+Integer.toString(i)+"d",valI_numerWSerii));

		//#n - numer bez wiodących zer
		val_seriaDkNumer = val_seriaDkNumer.replaceAll("#n", Long.toString(valI_numerWSerii));		
		
		// The loop above replaces #n1..#n9 before bare #n; otherwise #n would consume the prefix
		// of #n3. For number 7, #n3 becomes 007 and #n becomes 7. Lowercase date codes give no
		// padding, uppercase ones pad.
		val_seriaDkNumer = val_seriaDkNumer.replaceAll("#d",Integer.toString(day));
		val_seriaDkNumer = val_seriaDkNumer.replaceAll("#D", String.format("%02d", day));
		
		val_seriaDkNumer = val_seriaDkNumer.replaceAll("#m", Integer.toString(month));
		val_seriaDkNumer = val_seriaDkNumer.replaceAll("#M", String.format("%02d", month));


		//rok
		val_seriaDkNumer = val_seriaDkNumer.replaceAll("#r", String.format("%02d", year-2000));
		// #r gives the year minus 2000 as two digits, #R the full four-digit year.
		val_seriaDkNumer = val_seriaDkNumer.replaceAll("#R", String.format("%04d", year));
		
		//dzień roku
		val_seriaDkNumer = val_seriaDkNumer.replaceAll("#q", String.format("%d", dayOfYear));
		// #Q pads the day of year to three digits, so day 5 becomes 005.
		val_seriaDkNumer = val_seriaDkNumer.replaceAll("#Q", String.format("%03d", dayOfYear));

		return val_seriaDkNumer; 
	}
	
	/**
	 * Adds one to the current number and renders the schema. For example, 41 becomes 42 with
	 * history or in the same period, but 1 after a period change without history.
	 */
	public long setNextNumerWSerii()
	{
		increment = true;
		val_numerWSerii =  getNumerWSeriiAsInt() + 1;
		val_seriaDkNumer = genSeriaDkNumer();
		
		return getNumerWSeriiAsInt();
	}
	
	/**
	 * Subtracts one and renders the schema, keeping the stored date unchanged.
	 */
	public long setPrevNumerWSerii()
	{
		increment = false;
		val_numerWSerii =  getNumerWSeriiAsInt() - 1;
		val_seriaDkNumer = genSeriaDkNumer();
		
		return getNumerWSeriiAsInt();
	}
}
