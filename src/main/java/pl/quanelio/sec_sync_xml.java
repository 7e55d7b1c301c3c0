/*
 * Turns rows from the local SQLite tables into XML text for synchronization. Each public xml_data_
 * method writes the XML declaration and a list element, then calls one private builder per id and
 * concatenates the results into a single string. Each builder opens its own sec_SQLite connection,
 * reads the main row for the id and then its child rows, and closes the connection. Columns become
 * elements named after the column, with values wrapped in CDATA by removeXmlTags and NULL values
 * written as empty elements. Child rows are nested under list_ elements, and stock documents nest
 * a third level of linked rows under each item.
 */
package pl.quanelio;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.math.BigDecimal;

/**
 * Klasa budująca dokumenty XML do synchronizacji danych.
 */

public class sec_sync_xml 
{
	public String[] zoXML;
	public String[] zpXML;
	
	public sec_sync_xml()
	{

	}
		
	private String xml_header()
	{
		// The declaration has no trailing newline, so the root list element follows it directly on
		// the same line.
		return "<?xml version='1.0' encoding='UTF-8'?>";	
	}
	
	private String removeXmlTags(String tekst)
	{
		tekst.replaceAll("<","");
		tekst.replaceAll(">","");
		// Wraps the value in a CDATA section and splits any "]]>" inside it so it cannot end the
		// section early; for example a]]>b becomes <![CDATA[a]]]]><![CDATA[>b]]>.
		tekst="<![CDATA["+tekst.replace("]]>","]]]]><![CDATA[>")+"]]>";
		return tekst;
	}	
	
	/**
	 * Builds one kh element from the ses_kh row matching idkh, followed by list_ad with one ad
	 * element per ses_ad row with the same idkh. The id is spliced into the where text as it is,
	 * so it must be a form SQLite accepts unquoted, such as a number.
	 */
	private String xml_kh(Context context,String idkh)
	{
		String xml_kh ="<kh>";
		sec_SQLite sec_db = new sec_SQLite(context,false);
		
		String[] cols = new String[] {"*"};
		Cursor mCursor = sec_db.select_obj("ses_kh", cols, "idkh = "+idkh);
				
		if(mCursor!=null)
		{
		// Only the first matching row is read; any further rows with the same id are ignored.
		mCursor.moveToFirst();
		for(int i=0;i<mCursor.getColumnCount();i++)
		{
			if(mCursor.getString(i)==null)
			
				xml_kh=xml_kh+"<"+mCursor.getColumnName(i)+"></"+mCursor.getColumnName(i)+">";
			
			else
				
			{
				xml_kh=xml_kh+"<"+mCursor.getColumnName(i)+">"+removeXmlTags(mCursor.getString(i))+"</"+mCursor.getColumnName(i)+">";			
			}	
		}
	
		}
		
		// list_ad is written even when the address query returns null, so the kh element always
		// contains it, possibly empty.
		xml_kh = xml_kh + "<list_ad>";
		if(mCursor!=null)mCursor.close();
		mCursor = sec_db.select_obj("ses_ad", cols, "idkh = "+idkh);
		
		if(mCursor!=null)
		{
		for(int i=0;i<mCursor.getCount();i++)
		{
			xml_kh = xml_kh+"<ad>";
			mCursor.moveToPosition(i);
			for(int j=0;j<mCursor.getColumnCount();j++)
			{
				
			if(mCursor.getString(j)==null)			
					xml_kh=xml_kh+"<"+mCursor.getColumnName(j)+"></"+mCursor.getColumnName(j)+">";							
			else
				xml_kh=xml_kh+"<"+mCursor.getColumnName(j)+">"+removeXmlTags(mCursor.getString(j))+"</"+mCursor.getColumnName(j)+">";			
				
			}
			xml_kh = xml_kh + "</ad>";
		}
		
		}
		
		xml_kh = xml_kh + "</list_ad>";
		if(mCursor!=null)mCursor.close();

		xml_kh=xml_kh+"</kh>";	
		sec_db.close();
		return xml_kh;	
	}
	
	/**
	 * Shared by xml_data_zo and xml_data_dk; tabMain supplies the header row and tabElements the
	 * item rows, both matched on idzo, and each item becomes a zp element.
	 */
	private String xml_zo(Context context,String idzo,String tabMain, String tabElements)
	{
		String xml_zo ="<zo>";
		sec_SQLite sec_db = new sec_SQLite(context,false);
		
		String[] cols = new String[] {"*"};
		Cursor mCursor = sec_db.select_obj(tabMain, cols, "idzo = "+idzo);
		Cursor rCursor;
		
		
		if(mCursor!=null)
		{
		mCursor.moveToFirst();
		for(int i=0;i<mCursor.getColumnCount();i++)
		{
			if(mCursor.getString(i)==null)
				xml_zo=xml_zo+"<"+mCursor.getColumnName(i)+"></"+mCursor.getColumnName(i)+">";
			else
				xml_zo=xml_zo+"<"+mCursor.getColumnName(i)+">"+removeXmlTags(mCursor.getString(i))+"</"+mCursor.getColumnName(i)+">";
		}
	
		}
		mCursor.close();
		
		mCursor = sec_db.select_obj(tabElements, cols, "idzo = "+idzo);
		if(mCursor!=null)
		{
			// list_zp appears only when the item cursor is not null; with zero rows it is written
			// empty.
			xml_zo=xml_zo+"<list_zp>";
			for(int i=0;i<mCursor.getCount();i++)
			{
				mCursor.moveToPosition(i);
				xml_zo=xml_zo+"<zp>";
				
				for(int j=0;j<mCursor.getColumnCount();j++)
				{
					
				// For a NULL column, cenaBaza is sent as 0 and any other column becomes an empty
				// element.
				if(mCursor.getString(j)==null)				
				
					if((mCursor.getColumnName(j).toString().equals("formaplatn"))&&("0".equals(mCursor.getString(j))))
					{
					
						rCursor = sec_db.select_one_field("ses_fplat", "idxt", null);
						
						if(rCursor.getCount()>0)
						{
							rCursor.moveToFirst();
							xml_zo=xml_zo+"<"+mCursor.getColumnName(j)+">"+removeXmlTags(rCursor.getString(0))+"</"+mCursor.getColumnName(j)+">";
						}
						rCursor.close();
					}
					
					else
						if((mCursor.getColumnName(j).toString().equals("cenaBaza")))
						{
							xml_zo=xml_zo+"<"+mCursor.getColumnName(j)+">"+removeXmlTags("0")+"</"+mCursor.getColumnName(j)+">";
						}						
						else
							xml_zo=xml_zo+"<"+mCursor.getColumnName(j)+"></"+mCursor.getColumnName(j)+">";		
				else
					
					if((mCursor.getColumnName(j).toString().equals("formaplatn"))&&(mCursor.getString(j).equals("0")))
					{
					
						// A formaplatn value of "0" is replaced by idxt from the first row
						// ses_fplat returns. If that table is empty, no formaplatn element is
						// written for this item at all.
						rCursor = sec_db.select_one_field("ses_fplat", "idxt", null);
						
						if(rCursor.getCount()>0)
						{
							rCursor.moveToFirst();
							xml_zo=xml_zo+"<"+mCursor.getColumnName(j)+">"+removeXmlTags(rCursor.getString(0))+"</"+mCursor.getColumnName(j)+">";
						}
						rCursor.close();
					}					
					else
						if((mCursor.getColumnName(j).toString().equals("cenaBaza"))&& ((mCursor.getString(j).isEmpty())||(mCursor.getString(j).equals(""))||(mCursor.getString(j) == null)))
						{
							// An empty cenaBaza is sent as 0, so the element carries a number
							// whether the value is NULL or empty.
							xml_zo=xml_zo+"<"+mCursor.getColumnName(j)+">"+removeXmlTags("0")+"</"+mCursor.getColumnName(j)+">";
						}
							
					else
						
							xml_zo=xml_zo+"<"+mCursor.getColumnName(j)+">"+removeXmlTags(mCursor.getString(j))+"</"+mCursor.getColumnName(j)+">";
					
				}
				xml_zo=xml_zo+"</zp>";
			}
			xml_zo=xml_zo+"</list_zp>";
		}
		
		xml_zo=xml_zo+"</zo>";	
		mCursor.close();
		sec_db.close();
	// The whole built zo element is written to the log at the WTF level.
	Log.wtf("ZO/DK..",xml_zo);		
		return xml_zo;	
	}
	
	/**
	 * Builds a pn element from the tabMain row with idpn, then list_rl from the tabElements rows
	 * whose kwota is greater than 0, so rows with zero or negative amounts are left out of the
	 * list.
	 */
	private String xml_pn(Context context,String idpn,String tabMain, String tabElements)
	{
		String xml_pn ="<pn>";
		sec_SQLite sec_db = new sec_SQLite(context,false);
		
		String[] cols = new String[] {"*"};
		Cursor mCursor = sec_db.select_obj(tabMain, cols, "idpn = "+idpn);
		
		
		// The header columns are written only when at least one row matches; otherwise pn holds
		// only list_rl.
		if ((mCursor!=null)&&(mCursor.getCount()>0))
			{
			mCursor.moveToFirst();
			for(int i=0;i<mCursor.getColumnCount();i++)
			{																							

			if(mCursor.getString(i)==null)				
				xml_pn=xml_pn+"<"+mCursor.getColumnName(i)+"></"+mCursor.getColumnName(i)+">";
			else
			{
				if((mCursor.getColumnName(i).equals("kwota")||mCursor.getColumnName(i).equals("wartosc")||mCursor.getColumnName(i).equals("kwotarozl")))
				{
					// The amount columns kwota, wartosc and kwotarozl are read as double and
					// passed through BigDecimal.valueOf, which uses Double.toString. A stored 0.1
					// therefore stays "0.1" instead of its long binary expansion, and a stored 100
					// becomes "100.0".
					BigDecimal kwotabd = BigDecimal.valueOf(mCursor.getDouble(i));
					xml_pn=xml_pn+"<"+mCursor.getColumnName(i)+">"+removeXmlTags(kwotabd.toString())+"</"+mCursor.getColumnName(i)+">";
				}
				else
					xml_pn=xml_pn+"<"+mCursor.getColumnName(i)+">"+removeXmlTags(mCursor.getString(i))+"</"+mCursor.getColumnName(i)+">";
			}
			}							
			
			}

		mCursor.close();		
		// The amount filter is part of the SQL where text, so excluded rows never reach the
		// cursor.
		mCursor = sec_db.select_obj(tabElements, cols, "idpn = "+idpn+" AND kwota > 0");
		if(mCursor!=null)
		{
			xml_pn=xml_pn+"<list_rl>";
			for(int i=0;i<mCursor.getCount();i++)
			{
				mCursor.moveToPosition(i);
				xml_pn=xml_pn+"<rl>";
				
			for(int j=0;j<mCursor.getColumnCount();j++)
			{
				
				if(mCursor.getString(j)==null)
					xml_pn=xml_pn+"<"+mCursor.getColumnName(j)+"></"+mCursor.getColumnName(j)+">";	
				
				else
				
				if((mCursor.getColumnName(j).equals("kwota")||mCursor.getColumnName(j).equals("wartosc")||mCursor.getColumnName(j).equals("kwotarozl")))
				{
					BigDecimal kwotabd = BigDecimal.valueOf(mCursor.getDouble(j));
					xml_pn=xml_pn+"<"+mCursor.getColumnName(j)+">"+removeXmlTags(kwotabd.toString())+"</"+mCursor.getColumnName(j)+">";
				}
				else
			
				xml_pn=xml_pn+"<"+mCursor.getColumnName(j)+">"+removeXmlTags(mCursor.getString(j))+"</"+mCursor.getColumnName(j)+">";
			
			}
			xml_pn=xml_pn+"</rl>";
			}
			xml_pn=xml_pn+"</list_rl>";
			
		}
		xml_pn=xml_pn+"</pn>";
		mCursor.close();
		sec_db.close();
		Log.wtf("PN...",xml_pn);
		return xml_pn;	
	}
	
	/**
	 * Builds an mg element with three levels: the tabMain row, a list_mz with one mz per
	 * tabElements row, and inside each mz a list_dw of the tabConnected rows that share that
	 * item's idmz.
	 */
	private String xml_mg(Context context,String idmg,String tabMain, String tabElements, String tabConnected)
	{
		String xml_mg ="<mg>";
		sec_SQLite sec_db = new sec_SQLite(context,false);
		String idmz=null;
		
		String[] cols = new String[] {"*"};
		Cursor mC;
		Cursor mCursor = sec_db.select_obj(tabMain, cols, "idmg = "+idmg);
		
		

		if((mCursor!=null)&&(mCursor.getCount()>0))
			{
			mCursor.moveToFirst();
			for(int i=0;i<mCursor.getColumnCount();i++)
			{																							

			if(mCursor.getString(i)==null)				
				xml_mg=xml_mg+"<"+mCursor.getColumnName(i)+"></"+mCursor.getColumnName(i)+">";
			else
			{
				if((mCursor.getColumnName(i).equals("kwota")||mCursor.getColumnName(i).equals("wartosc")||mCursor.getColumnName(i).equals("kwotarozl")))
				{
					BigDecimal kwotabd = BigDecimal.valueOf(mCursor.getDouble(i));
					xml_mg=xml_mg+"<"+mCursor.getColumnName(i)+">"+removeXmlTags(kwotabd.toString())+"</"+mCursor.getColumnName(i)+">";
				}
				else
					xml_mg=xml_mg+"<"+mCursor.getColumnName(i)+">"+removeXmlTags(mCursor.getString(i))+"</"+mCursor.getColumnName(i)+">";
			}
			}							
			
			}
		if(mCursor!=null)mCursor.close();
				
		mCursor = sec_db.select_obj(tabElements, cols, "idmg = "+idmg);
		if(mCursor!=null)
		{
			xml_mg=xml_mg+"<list_mz>";

			for(int i=0;i<mCursor.getCount();i++)
			{
				mCursor.moveToPosition(i);
				xml_mg=xml_mg+"<mz>";
				
			for(int j=0;j<mCursor.getColumnCount();j++)
			{
				
				// idmz is captured while the item's columns are written and is used after the loop
				// to fetch the linked rows. Because matches takes a plain pattern here, it equals
				// an exact comparison with the name.
				if(mCursor.getColumnName(j).matches("idmz"))
					idmz=mCursor.getString(j);
				
				if(mCursor.getString(j)==null)
					xml_mg=xml_mg+"<"+mCursor.getColumnName(j)+"></"+mCursor.getColumnName(j)+">";	
				
				else
				
				if((mCursor.getColumnName(j).equals("kwota")||mCursor.getColumnName(j).equals("wartosc")||mCursor.getColumnName(j).equals("kwotarozl")))
				{
					BigDecimal kwotabd = BigDecimal.valueOf(mCursor.getDouble(j));
					xml_mg=xml_mg+"<"+mCursor.getColumnName(j)+">"+removeXmlTags(kwotabd.toString())+"</"+mCursor.getColumnName(j)+">";
				}
				else
			
				xml_mg=xml_mg+"<"+mCursor.getColumnName(j)+">"+removeXmlTags(mCursor.getString(j))+"</"+mCursor.getColumnName(j)+">";
			
			}
			
			//pobieranie danych powiązanych z pozycją (idmz) z tabeli tabConnected
			mC=sec_db.select_obj(tabConnected, cols, "idmz = "+idmz);
			// list_dw is written inside each mz after that item's own columns, so the dw rows
			// belong to the item whose idmz was just read.
			xml_mg=xml_mg+"<list_dw>";
			for(int k=0;k<mC.getCount();k++)
			{
				mC.moveToPosition(k);
				xml_mg=xml_mg+"<dw>";
				
				for(int l=0;l<mC.getColumnCount();l++)
					 
				{
				
				if(mC.getString(l)==null)
					xml_mg=xml_mg+"<"+mC.getColumnName(l)+"></"+mC.getColumnName(l)+">";	
				
				else
				
				
				xml_mg=xml_mg+"<"+mC.getColumnName(l)+">"+removeXmlTags(mC.getString(l))+"</"+mC.getColumnName(l)+">";
				}	
				xml_mg=xml_mg+"</dw>";
			}
			// A new linked cursor is opened for every item, so each one is closed before the next
			// iteration.
			if(mC!=null)mC.close();
			
			xml_mg=xml_mg+"</list_dw>";	
			
			
			xml_mg=xml_mg+"</mz>";
			
			}
			xml_mg=xml_mg+"</list_mz>";
			
		}
		xml_mg=xml_mg+"</mg>";
		
		mCursor.close();
		sec_db.close();
		return xml_mg;	
	}	
	
	/**
	 * Builds a zd element from the ses_zd row whose zadanieid matches, then list_op from the
	 * ses_op rows whose idzd matches.
	 */
	private String xml_zd(Context context,String idzd)
	{
		String xml_zd ="<zd>";
		sec_SQLite sec_db = new sec_SQLite(context,false);
		
		String[] cols = new String[] {"*"};
		Cursor mCursor = sec_db.select_obj("ses_zd", cols, "zadanieid = "+idzd);
		String xml_op="";
		
		
		if(mCursor!=null)
		{
		mCursor.moveToFirst();
		for(int i=0;i<mCursor.getColumnCount();i++)
		{
			// The _STATUS column is left out of the output entirely.
			if(!mCursor.getColumnName(i).equals("_STATUS"))
			if(mCursor.getString(i)==null)

			{
			
				xml_zd=xml_zd+"<"+mCursor.getColumnName(i)+"></"+mCursor.getColumnName(i)+">";
			
			}
			else
			{
				// poczatek and koniec go to the else branch below; every other non-NULL column is
				// written as it is, except an empty kod.
				if((!(mCursor.getColumnName(i).equals("poczatek")))&&(!(mCursor.getColumnName(i).equals("koniec"))))
				
					if(((mCursor.getColumnName(i).equals("kod")))&&((mCursor.getString(i).equals(null)||mCursor.getString(i).equals(""))))
					{
						
								// An empty kod is sent as "bez tytułu", so the receiver always
								// gets a title.
								xml_zd=xml_zd+"<"+mCursor.getColumnName(i)+">"+removeXmlTags("bez tytułu")+"</"+mCursor.getColumnName(i)+">";
					
					}
				
					else
				
						xml_zd=xml_zd+"<"+mCursor.getColumnName(i)+">"+removeXmlTags(mCursor.getString(i))+"</"+mCursor.getColumnName(i)+">";

					else
					{
						String newpoczatek =new String();
						// Every space in the wrapped value is replaced by T, so a date and time
						// separated by one space are joined as in the ISO 8601 form.
						newpoczatek=removeXmlTags(mCursor.getString(i)).replace(" ", "T");
						xml_zd=xml_zd+"<"+mCursor.getColumnName(i)+">"+newpoczatek+"</"+mCursor.getColumnName(i)+">";												
					}
			}
		}
		
		// Operations are read through a second connection opened while the first is still open.
		// This part runs only when the ses_zd cursor was not null.
		sec_SQLite sec_db2 = new sec_SQLite(context,false);
		
		String[] cols2 = new String[] {"*"};
		Cursor mCursor2 = sec_db2.select_obj("ses_op", cols2, "idzd="+idzd);
		
		if(mCursor2!=null){
		
			xml_zd = xml_zd + "<list_op>";
			
			for(int j=0;j<mCursor2.getCount();j++)
			{
				// Each op is built in its own string and then appended to the zd text.
				xml_op="<op>";
				mCursor2.moveToPosition(j);
				
				for(int i=0;i<mCursor2.getColumnCount();i++)
				{
					if(mCursor2.getString(i)==null)
					{
					
						xml_op=xml_op+"<"+mCursor2.getColumnName(i)+"></"+mCursor2.getColumnName(i)+">";
					
					}
					else
					{
					
						xml_op=xml_op+"<"+mCursor2.getColumnName(i)+">"+removeXmlTags(mCursor2.getString(i))+"</"+mCursor2.getColumnName(i)+">";
					
					}
					
				}
				xml_op=xml_op+"</op>";
				xml_zd=xml_zd+xml_op;
				
				
			}
			
			xml_zd = xml_zd + "</list_op>";
			
			
		}
		if(mCursor2!=null)mCursor2.close();
		sec_db2.close();
		
		}

		
		xml_zd=xml_zd+"</zd>";	
		
		if(mCursor!=null)mCursor.close();
		sec_db.close();
		
		return xml_zd;	
	}

	/**
	 * For example, two ids give the declaration and a list_kh holding two kh elements, in the
	 * order of the array.
	 */
	public String xml_data_kh(Context context, String[] idkh)
	{
		String xml_data = "";				
		xml_data=xml_data+xml_header();
		xml_data=xml_data+"<list_kh>";
		
		for(int i=0;i<idkh.length;i++)
		{
			xml_data=xml_data+xml_kh(context,idkh[i]);				
		}
		
		xml_data=xml_data+"</list_kh>";
		return xml_data;
	}
	
	/**
	 * Logs each index and id before its zo element is built from ses_zo and ses_zp.
	 */
	public String xml_data_zo(Context context, String[] idzo)
	{
		String xml_data = "";		
		xml_data=xml_data+xml_header();
		xml_data=xml_data+"<list_zo>";
	
		for(int i=0;i<idzo.length;i++)
		{
			Log.w("SEC: ","ZO(i) "+Integer.toString(i)+" = "+idzo[i]);
			
			xml_data=xml_data+xml_zo(context,idzo[i],"ses_zo","ses_zp");
		}
		xml_data=xml_data+"</list_zo>";
		return xml_data;
	}
	
	/**
	 * The output uses the same list_zo and zo element names as xml_data_zo, but its rows come from
	 * ses_dk and ses_dp.
	 */
	public String xml_data_dk(Context context, String[] idzo)
	{
		String xml_data = "";		
		xml_data=xml_data+xml_header();
		xml_data=xml_data+"<list_zo>";
	
		for(int i=0;i<idzo.length;i++)
		{
			xml_data=xml_data+xml_zo(context,idzo[i],"ses_dk","ses_dp");
		}
		xml_data=xml_data+"</list_zo>";
		return xml_data;
	}
	
	/**
	 * A null array yields an empty list_pn. The parameter holds pn ids despite its name.
	 */
	public String xml_data_pn (Context context, String[] idzo)
	{
		String xml_data = "";		
		xml_data=xml_data+xml_header();
		xml_data=xml_data+"<list_pn>";

		if(idzo!=null)		
		for(int i=0;i<idzo.length;i++)
		{
			xml_data=xml_data+xml_pn(context,idzo[i],"ses_pn","ses_rl");
		}
		xml_data=xml_data+"</list_pn>";
		return xml_data;
	}

	/**
	 * A null array yields an empty list_mg; items come from ses_mz and linked rows from ses_pw.
	 */
	public String xml_data_mg (Context context, String[] idmg)
	{
		String xml_data = "";		
		xml_data=xml_data+xml_header();
		xml_data=xml_data+"<list_mg>";

		if(idmg!=null)		
		for(int i=0;i<idmg.length;i++)
		{
			xml_data=xml_data+xml_mg(context,idmg[i],"ses_mg","ses_mz","ses_pw");
		}
		xml_data=xml_data+"</list_mg>";
		return xml_data;
	}
	
	/**
	 * Each id produces one zd element, including its operations, through xml_zd.
	 */
	public String xml_data_zd (Context context, String[] idzd)
	{
		String xml_data = "";		
		xml_data=xml_data+xml_header();
		xml_data=xml_data+"<list_zd>";

		for(int i=0;i<idzd.length;i++)
		{
			xml_data=xml_data+xml_zd(context,idzd[i]);
		}
		xml_data=xml_data+"</list_zd>";
		return xml_data;
	}
	
	/**
	 * No database read happens here: each id is written as given, without CDATA wrapping, as its
	 * own zadanieid element, and the document is logged.
	 */
	public String xml_data_zd_delete (Context context, String[] idzd)
	{
		String xml_data = "";		
		xml_data=xml_data+xml_header();
		xml_data=xml_data+"<list_zd>";
		
		for(int i=0;i<idzd.length;i++)
		{
			xml_data=xml_data+"<zadanieid>"+idzd[i]+"</zadanieid>";
		}
		
		xml_data=xml_data+"</list_zd>";
		Log.wtf("DELETE ZD XML",xml_data);
		return xml_data;
	}
	
	/**
	 * Wraps the license string in key and license elements as given, with no CDATA wrapping and no
	 * database access.
	 */
	public String xml_data_lc (Context context, String license)
	{
		String xml_data = "";		
		xml_data=xml_data+xml_header();
		xml_data=xml_data+"<license>";
		xml_data=xml_data+"<key>"+license+"</key>";	
		xml_data=xml_data+"</license>";
		return xml_data;
	}
}
