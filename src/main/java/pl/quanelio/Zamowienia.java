/*
 * Shows rows of the lista_zamowien table in an Activity with a left navigation drawer and a right
 * drawer of filter and sort controls. Each filter or sort control, when changed, cancels the
 * running WczytajDane task and starts a new one. That task reads the control state off the
 * widgets, builds WHERE and ORDER BY text, queries the database in the background and hands a list
 * of maps to onPostExecute, which fills a SimpleAdapter and a totals footer. The static
 * _dataSetChanged flag, raised through onDataSetChanged, decides whether onResume reloads.
 * onCreate must set up the action bar and drawers, then the widgets, the status lists and the
 * listeners, because the load task reads all of them.
 */
package pl.quanelio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onCreate builds the screen once, while onResume rebuilds both drawers and reloads the list only
 * when _dataSetChanged is raised.
 */
public class Zamowienia extends Activity {
	
	/**
	 * Reassigned and closed by every doInBackground run; onPostExecute opens its own local
	 * instance for the totals query.
	 */
	private sec_SQLite sec_db;
	/**
	 * status_values and status_items are filled in the same loop by onCreate_getLists. Entry 0 of
	 * each is the -1 / "<wszystkie>" pair that the status dialog offers first.
	 */
	private static  Long[] status_values;
	private static  CharSequence[] status_items;
	/**
	 * Index of the choice in the status dialog. -1 means nothing has been picked yet. Because the
	 * field is static, the choice outlives a recreated Activity.
	 */
	private static  int status_selected = -1;	
	/**
	 * summaryBrutto and summaryNetto are reset and summed row by row in doInBackground. The two
	 * string fields are set in onPostExecute from a separate SUM query.
	 */
	private static  double summaryBrutto;
	private static  double summaryNetto;
	private static  String summaryNettoS;
	private static  String summaryBruttoS;
    /**
     * Starts true, so the first onResume after the class loads runs a load.
     */
    public static  boolean _dataSetChanged = true;
	Handler handler;
	/**
	 * Holds the latest load. Each trigger cancels it before replacing it, and a task cancelled
	 * before it finishes does not reach onPostExecute, so only the newest result is bound to the
	 * list.
	 */
	private AsyncTask wczytajDane_asyncTask;
	
	private DrawerLayout mDrawerLayout;		
    private FrameLayout ac_zfiltr; 
    private FrameLayout ac_menuleft;
    private SearchView ac_sfiltr;
    private ImageButton ac_right_menu;
    private ImageButton ac_menu;
    private RelativeLayout ac_synch;
    private Button ac_sync;
    private Button az_zfiltr_bt_wyczysc;
    private SearchView az_zfiltr_numer;
    private SearchView az_zfiltr_nip;
    private SearchView az_zfiltr_kod;
    private SearchView az_zfiltr_nazwa;
    private SearchView az_zfiltr_miejscowosc;
    private SearchView az_zfiltr_ulica;
    private ImageButton az_zfiltr_numer_param;
    private ImageButton az_zfiltr_nip_param;
    private ImageButton az_zfiltr_kod_param;
    private ImageButton az_zfiltr_nazwa_param;
    private ImageButton az_zfiltr_miejscowosc_param;
    private ImageButton az_zfiltr_ulica_param;
    private CheckBox az_zfiltr_numer_check;
    private CheckBox az_zfiltr_nip_check;
    private CheckBox az_zfiltr_kod_check;
    private CheckBox az_zfiltr_nazwa_check;
    private CheckBox az_zfiltr_miejscowosc_check;
    private CheckBox az_zfiltr_ulica_check;
    private Button az_zfiltr_status_param;
    private SearchView az_zfiltr_wartosc;
    private Button az_zfiltr_wartosc_param;
    private TextView az_zfiltr_status;
    /**
     * Set to 0 at the start of each doInBackground and to 1 when any clause enters the WHERE text.
     * onProgressUpdate reads it for the filter icon and the count colour, and onPostExecute reads
     * it to decide on the empty-list toast.
     */
    private Integer filter_status;
    private Context context;
    private ViewGroup actionBarLayout;
    final ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
    final ArrayList<Map<String, String>> filteredData = new ArrayList<Map<String, String>>();
    /**
     * Sort state per column: 0 none, 1 ascending, -1 descending. Each sort button zeroes the other
     * five, so at most one is non-zero after any click.
     */
    private int az_zfiltr_numer_sort = 0;
    private int az_zfiltr_nip_sort;
    private int az_zfiltr_kod_sort;
    private int az_zfiltr_nazwa_sort;
    private int az_zfiltr_miejscowosc_sort;
    private int az_zfiltr_ulica_sort;
    /**
     * WHERE text of the most recent doInBackground. onPostExecute reuses it so the footer totals
     * cover the same rows as the list.
     */
    String whereSQL;
    

    /**
     * Background load of the list. The constructor takes no arguments, and the execute() calls
     * pass none. The result is a list of string maps keyed by the names that onPostExecute and
     * getView read.
     */
    private class WczytajDane extends AsyncTask<String, Void, List<HashMap<String,String>>> {
    	
    	/**
    	 * Fixed column positions in a lista_zamowien row selected with "*". They only hold while
    	 * the table keeps this column order. Column 12, read further down, is used as a literal.
    	 */
    	int idzo = 0;
    	int status = 1;
    	int numer = 2;
    	int data = 3;
    	int kod = 4;
    	int nazwa = 5;
    	int nip = 6;
    	int netto = 7;
    	int vat = 8;
    	int ilosc = 9;
    	int miejscowosc = 10;
    	/**
    	 * Row count of the current cursor, written in doInBackground before each publishProgress
    	 * and shown by onProgressUpdate.
    	 */
    	int lp;

    	@Override
        protected void onPreExecute() {
			// Blanks the count label, so a new load shows no stale number until its first row is
			// read.
			TextView ac_lista_ilosc = (TextView) findViewById(R.id.ac_lista_ilosc);
            if (ac_lista_ilosc != null) ac_lista_ilosc.setText("");

    	}

    	/**
    	 * Runs on the UI thread for every publishProgress call. It shows lp and switches the
    	 * filter icon and count colour between the filter-on and filter-off resources according to
    	 * filter_status.
    	 */
    	protected void onProgressUpdate(Void...voids) {
    		super.onProgressUpdate(voids);
				
			TextView ac_lista_ilosc = (TextView) findViewById(R.id.ac_lista_ilosc);
            if (ac_lista_ilosc != null) ac_lista_ilosc.setText(Integer.toString(lp));
            
            
	        if (filter_status==1) {
		        ac_right_menu.setImageResource(R.drawable.filter_on);  	
				ac_lista_ilosc.setTextColor(getResources().getColor(R.color.filteron));
	        }
	        else {
		        ac_right_menu.setImageResource(R.drawable.filter);  	
				ac_lista_ilosc.setTextColor(getResources().getColor(R.color.filteroff));
	        }
            
    	}
    	
        /**
         * Reads every filter widget and sort field as it stands when the task runs, so a later
         * change takes effect only through the new task that the change starts.
         */
        protected List<HashMap<String, String>> doInBackground(String... args) {
			// The local shadows the field of the same name and is copied into it once the query is
			// issued.
			String whereSQL = "";
			filter_status=0;
			String ak_sfiltrS;
	
	        // The quick search is upper-cased to match UPPER(column). Single quotes are doubled so
	        // the text stays inside its SQL string literal, so O'K becomes O''K. It matches nip,
	        // kod or nazwa as a substring.
	        ak_sfiltrS = ac_sfiltr.getQuery().toString().toUpperCase();
	        ak_sfiltrS = ak_sfiltrS.replaceAll("'", "''");
	        
	        if (ak_sfiltrS.length()>0) {
	        	// " AND" is prepended only when a clause already exists, so the first clause has
	        	// none. For a quick search of AB plus numer 12, the text becomes " (UPPER(nip)
	        	// LIKE '%AB%' OR ... ) AND UPPER(numer) LIKE '%12%' ".
	        	if (whereSQL.length()>0) whereSQL += " AND";                        
	        	whereSQL += " (UPPER(nip) LIKE '%" + ak_sfiltrS + "%' OR UPPER(kod) LIKE '%" + ak_sfiltrS + "%' OR UPPER(nazwa) LIKE '%" + ak_sfiltrS + "%')";
	        	filter_status=1;
	        }

	        // A column filter counts only when its check box is ticked and its trimmed-of-nothing
	        // query is non-empty; unticking keeps the typed text but drops the clause.
	        if (az_zfiltr_numer_check.isChecked()) {
		        String ak_zfiltr_numerS = az_zfiltr_numer.getQuery().toString().toUpperCase();
		        ak_zfiltr_numerS = ak_zfiltr_numerS.replaceAll("'", "''");
		        if (ak_zfiltr_numerS.length()>0) {
		        	if (whereSQL.length()>0) whereSQL += " AND";                        
		        	whereSQL += " UPPER(numer) LIKE '%" + ak_zfiltr_numerS + "%' ";
		        	filter_status=1;
		        }	        	
	        }

	        if (az_zfiltr_nip_check.isChecked()) {
		        String ak_zfiltr_nipS = az_zfiltr_nip.getQuery().toString().toUpperCase();
		        ak_zfiltr_nipS = ak_zfiltr_nipS.replaceAll("'", "''");
		        if (ak_zfiltr_nipS.length()>0) {
		        	if (whereSQL.length()>0) whereSQL += " AND";                        
		        	whereSQL += " UPPER(nip) LIKE '%" + ak_zfiltr_nipS + "%' ";
		        	filter_status=1;
		        }	        	
	        }

	        if (az_zfiltr_kod_check.isChecked()) {
		        String ak_zfiltr_kodS = az_zfiltr_kod.getQuery().toString().toUpperCase();
		        ak_zfiltr_kodS = ak_zfiltr_kodS.replaceAll("'", "''");
		        if (ak_zfiltr_kodS.length()>0) {
		        	if (whereSQL.length()>0) whereSQL += " AND";                        
		        	whereSQL += " UPPER(kod) LIKE '%" + ak_zfiltr_kodS + "%' ";
		        	filter_status=1;
	        	}	
	        }

	        if (az_zfiltr_nazwa_check.isChecked()) {
		        String ak_zfiltr_nazwaS = az_zfiltr_nazwa.getQuery().toString().toUpperCase();
		        ak_zfiltr_nazwaS = ak_zfiltr_nazwaS.replaceAll("'", "''");
		        if (ak_zfiltr_nazwaS.length()>0) {
		        	if (whereSQL.length()>0) whereSQL += " AND";                        
		        	whereSQL += " UPPER(nazwa) LIKE '%" + ak_zfiltr_nazwaS + "%' ";
		        	filter_status=1;
	        	}
	        }
	        	        	        
	        if (az_zfiltr_miejscowosc_check.isChecked()) {
		        String ak_zfiltr_miejscowoscS = az_zfiltr_miejscowosc.getQuery().toString().toUpperCase();
		        ak_zfiltr_miejscowoscS = ak_zfiltr_miejscowoscS.replaceAll("'", "''");
		        if (ak_zfiltr_miejscowoscS.length()>0) {
		        	if (whereSQL.length()>0) whereSQL += " AND";                        
		        	whereSQL += " UPPER(miejscowosc) LIKE '%" + ak_zfiltr_miejscowoscS + "%' ";
		        	filter_status=1;
		        }	        	
	        }
	        	        	      
	        if (az_zfiltr_ulica_check.isChecked()) {
		        String ak_zfiltr_ulicaS = az_zfiltr_ulica.getQuery().toString().toUpperCase();
		        ak_zfiltr_ulicaS = ak_zfiltr_ulicaS.replaceAll("'", "''");
		        if (ak_zfiltr_ulicaS.length()>0) {
		        	if (whereSQL.length()>0) whereSQL += " AND";                        
		        	whereSQL += " UPPER(ulica) LIKE '%" + ak_zfiltr_ulicaS + "%' ";
		        	filter_status=1;
	        	}
	        }

	        // Needs an operator on the button, a non-empty label and an index above 0, since index
	        // 0 is the -1 "all" entry. With ">" chosen and status_values[2] equal to 60, the
	        // clause reads " _STATUS > 60".
	        if (!az_zfiltr_status_param.getText().toString().equals("") && !az_zfiltr_status.getText().toString().equals("") && status_selected > 0) {
	        	if (whereSQL.length()>0) whereSQL += " AND";                        
	        	whereSQL += " _STATUS " + az_zfiltr_status_param.getText().toString() + " " + Long.toString(status_values[status_selected]);
	        	Log.w("status wyb", ":" + String.valueOf(status_values[status_selected]));
	        	filter_status=1;
	        }

	        // Compares netto plus vat with the typed number using the operator on the button. This
	        // filter has no check box, so an empty operator or empty text switches it off.
	        if (!az_zfiltr_wartosc_param.getText().toString().equals("") && !az_zfiltr_wartosc.getQuery().toString().equals("")) {
        		String bufS = az_zfiltr_wartosc.getQuery().toString();
        		// A trailing dot gets a zero appended before parsing, so "12." becomes "12.0".
        		if (bufS.substring(bufS.length()-1).equals(".")) bufS += "0";
        		float wartoscF;
        		
        		try
        		{
        			wartoscF = Float.parseFloat(bufS);
        		}
        		catch(NumberFormatException e)
        		{
        		    e.printStackTrace();
        		    // Text that does not parse becomes 0.
        		    wartoscF = 0;
        		}
        		
	        	// A value of 0, whether typed or from a parse failure, adds no clause. For "12.5"
	        	// with "<", the clause becomes " netto+vat < 12.5".
	        	if (wartoscF != 0) {
		        	if (whereSQL.length()>0) whereSQL += " AND";                        
		        	whereSQL += " netto+vat " + az_zfiltr_wartosc_param.getText().toString() + " " + Float.toString(wartoscF);
		        	filter_status=1;
	        	}
	        }	        
	        
	        // With no sort active, the newest data comes first. The checks below each override it,
	        // and the last active one, in the order numer, nip, kod, nazwa, miejscowosc, ulica,
	        // wins.
	        String orderBySQL = "data DESC";
	        
	        if (az_zfiltr_numer_sort ==1) orderBySQL = "numer COLLATE LOCALIZED ASC"; else
	        if (az_zfiltr_numer_sort ==-1) orderBySQL = "numer COLLATE LOCALIZED DESC";
	        				
	        if (az_zfiltr_nip_sort ==1) orderBySQL = "nip COLLATE LOCALIZED ASC"; else
	        if (az_zfiltr_nip_sort ==-1) orderBySQL = "nip COLLATE LOCALIZED DESC";

	        if (az_zfiltr_kod_sort ==1) orderBySQL = "kod COLLATE LOCALIZED ASC"; else
	        if (az_zfiltr_kod_sort ==-1) orderBySQL = "kod COLLATE LOCALIZED DESC";
	     	        	        
	        if (az_zfiltr_nazwa_sort ==1) orderBySQL = "nazwa COLLATE LOCALIZED ASC"; else
	        if (az_zfiltr_nazwa_sort ==-1) orderBySQL = "nazwa COLLATE LOCALIZED DESC";
	        				
	        if (az_zfiltr_miejscowosc_sort ==1) orderBySQL = "miejscowosc COLLATE LOCALIZED ASC"; else
	        if (az_zfiltr_miejscowosc_sort ==-1) orderBySQL = "miejscowosc COLLATE LOCALIZED DESC";
	        				
	        if (az_zfiltr_ulica_sort ==1) orderBySQL = "ulica COLLATE LOCALIZED ASC"; else
	        if (az_zfiltr_ulica_sort ==-1) orderBySQL = "ulica COLLATE LOCALIZED DESC";
	        				        				
        	// A new connection per load; it and the row cursor are closed once the rows have been
        	// copied.
        	sec_db = new sec_SQLite(getApplicationContext(), false);
        	String[] cols = new String[]{ "*"};
        	Cursor mCursor = sec_db.select_obj("lista_zamowien", cols, whereSQL, orderBySQL);
        	// Published to the field for onPostExecute's totals query, after the row query has
        	// used it.
        	Zamowienia.this.whereSQL = whereSQL;
        	
        	Log.wtf("ORDERBY", orderBySQL);
        	
        	List<HashMap<String, String>> zoList = new ArrayList<HashMap<String,String>>();
			// Reset per load, so the static sums reflect only the rows of this query.
			summaryBrutto = summaryNetto = 0;

			
        	for (int i=0; i < mCursor.getCount() ;i++){
					mCursor.moveToPosition(i);
					
					// Set to the full count on every row, so the label shows the total from the
					// first row onward rather than counting up.
					lp = mCursor.getCount();
					publishProgress();
	

					HashMap<String,String> hm;
	
					hm  = new HashMap<String,String>();
					int iloscI = 0;
					
					if (!mCursor.isNull(idzo)) hm.put("idzo",mCursor.getString(idzo));
					if (!mCursor.isNull(status)) hm.put("status",mCursor.getString(status));
					// numer is shown with data in parentheses when data is not null. Numer A1 with
					// data D gives "A1 (D)".
					if (mCursor.isNull(data)) hm.put("numer", mCursor.getString(numer));
					else hm.put("numer", mCursor.getString(numer)+ " (" + mCursor.getString(data) + ")");
					hm.put("kod", mCursor.getString(kod));
					hm.put("nazwa", mCursor.getString(nazwa));
					hm.put("nip",mCursor.getString(nip));
					hm.put("miejscowosc",mCursor.getString(miejscowosc));
					
					BigDecimal bruttoBD = new BigDecimal(0); 
					BigDecimal nettoBD = new BigDecimal(0);
					BigDecimal nettoB = new BigDecimal(0);
					BigDecimal vatBD = new BigDecimal(0);
					
					// For each row, a second query sums the ses_zp rows that share its idzo. This
					// gives the values shown on the item, separate from the header columns.
					String sums[] = new String[3];
	        		sums[0] = "sum(wartNetto)";
	        		sums[1] = "sum(wartVat)";
	        		sums[2] = "sum(ilosc)";
	        		Cursor crs = sec_db.select_obj("ses_zp", sums, "idzo = " + mCursor.getString(idzo));
	        		if (crs != null && crs.getCount()>0) {       			
	        			nettoBD = BigDecimal.valueOf(crs.getDouble(0));
	        			vatBD = BigDecimal.valueOf(crs.getDouble(1));
	        			// vat is rounded half-up to 2 places before the addition, so brutto is
	        			// netto plus the rounded vat. Netto 10.004 and vat 2.3009 give vat 2.30,
	        			// brutto 12.304, which rounds to 12.30, and netto 10.00.
	        			vatBD = vatBD.setScale(2, BigDecimal.ROUND_HALF_UP);
	        			bruttoBD = nettoBD.add(vatBD);	
	        			bruttoBD = bruttoBD.setScale(2, BigDecimal.ROUND_HALF_UP);
	        			nettoBD = nettoBD.setScale(2, BigDecimal.ROUND_HALF_UP);
	        		}
	        		crs.close();
	        		// Dots become commas for display, so 12.30 is shown as "12,30".
	        		hm.put("wartosc","N: " + nettoBD.toString().replace(".", ",") + " zł, B: " + bruttoBD.toString().replace(".", ",") +" zł");

					// The running sums use the header columns netto and vat, not the ses_zp sums.
					// nettoB stays 0 when netto is null, so that row then adds only its vat to
					// summaryBrutto.
					if (!mCursor.isNull(netto)) {
						nettoB = new BigDecimal(mCursor.getDouble(netto));
						summaryNetto +=nettoB.doubleValue();
						}
					
					if (!mCursor.isNull(vat)) {
						BigDecimal vatB = new BigDecimal(mCursor.getDouble(vat));
						BigDecimal bruttoB = nettoB.add(vatB);
						summaryBrutto +=bruttoB.doubleValue();
						}
					
					// The item count comes from the header column and is 0 when it is null.
					if (!mCursor.isNull(ilosc)) iloscI = mCursor.getInt(ilosc);
					hm.put("ilosc","artykuły (ilość): " + Integer.toString(iloscI));					
					
					if (!mCursor.isNull(idzo)) hm.put("idzo",mCursor.getString(idzo));
					// Column 12 is copied as "printed"; getView shows the printer image when it
					// parses to 1.
					if (!mCursor.isNull(12)) hm.put("printed",mCursor.getString(12));


					zoList.add(hm);
			}

			
			// The cursor and the connection are closed before the list is handed to the UI thread.
			mCursor.close();
			sec_db.close();
			return zoList;
	}

    /**
     * Runs on the UI thread, and only for a task that was not cancelled first. It builds a fresh
     * adapter each time instead of updating the old one.
     */
    protected void onPostExecute(List<HashMap<String,String>> zoList) {
    	
			// from and to pair map keys with item view ids by position, so both arrays must keep
			// the same order and length.
			String[] from = new String[] {"numer","kod","nazwa","nip","miejscowosc","wartosc","ilosc" };
						
			int[] to = new int[] { R.id.zam_numer, R.id.zam_kod, R.id.zam_nazwa, R.id.zam_nip, R.id.zam_miejscowosc, R.id.zam_wartosc, R.id.zam_ilosc };
						
			// The toast appears only for an empty list with no filter applied. An empty filtered
			// result stays silent, because the filter icon already shows that a filter is on.
			if (zoList.isEmpty() && filter_status != 1) {
				Toast toast = Toast.makeText(context, "Lista jest pusta - dodaj zamówienie lub przeprowadź synchronizację", Toast.LENGTH_SHORT);
				toast.show();
			}
			
			// Uses the plain SimpleAdapter binding, then rebinds the texts and adds a click
			// handler and icons from the row map.
			SimpleAdapter adapter = new SimpleAdapter(Zamowienia.this, zoList, R.layout.activity_zamowienia_listitem, from, to)
			{
				@Override
			    public View getView (final int position, View convertView, ViewGroup parent) {
			        View view = super.getView(position, convertView, parent);
			        
			        if (view != null)
			        {	        	
			            ListView lv = (ListView) findViewById(R.id.zamlista);
		                @SuppressWarnings("unchecked")
		                HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(position);	
			            final long idzoLf = Long.parseLong(o.get("idzo")); 
				        final ImageView zam_photo = (ImageView) view.findViewById(R.id.roz_photo);
		                int statusI = 0;
		                if (o.get("status")!=null) statusI = Integer.parseInt(o.get("status"));
		                final int statusIf = statusI;
		                final String numerS = o.get("numer");
			            final String kodS = o.get("kod");
			            final String nazwaS = o.get("nazwa");
			            // The nip value gets a "NIP: " prefix. A missing nip turns into the text
			            // "NIP: null".
			            final String nipS = "NIP: " + o.get("nip");
			            final String miejscowoscS = o.get("miejscowosc");
			            final String wartoscS =o.get("wartosc");
			            final String iloscS = o.get("ilosc");
			            final int zam_printed = (o.get("printed") != null) ? Integer.parseInt(o.get("printed")) : 0;
				        
				        final RelativeLayout zam_ll = (RelativeLayout) view.findViewById(R.id.zam_ll);
				        // A tap opens ZamowienieAdd in mode 0 with the row's id and status; the
				        // add entry in the left drawer uses mode 1.
				        zam_ll.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, ZamowienieAdd.class);
								intent.putExtra("mode", 0);
								intent.putExtra("idzo", idzoLf);
								intent.putExtra("status", statusIf);
								startActivity(intent);
							}
				        });
		                				        
		                final ImageView zam_status = (ImageView) view.findViewById(R.id.zam_status);
				        
					        // Codes 60, 80 and 100 share one image, 120 has its own, and 140 and
					        // 160 share a third. Any other code, including 0 for a missing status,
					        // hides the icon.
					        int tlo = 0;
					        if (statusI==60) tlo = R.drawable.status_wrealizacji;
					        if (statusI==80) tlo = R.drawable.status_wrealizacji;
					        if (statusI==100) tlo = R.drawable.status_wrealizacji;
					        if (statusI==120) tlo = R.drawable.status_zrealizowane;
					        if (statusI==140) tlo = R.drawable.status_usuniete;;
					        if (statusI==160) tlo = R.drawable.status_usuniete;
					        if (tlo != 0) {
						        zam_status.setVisibility(View.VISIBLE);
						        zam_status.setImageResource(tlo);
					        }
					        else 
						        zam_status.setVisibility(View.GONE);
					        
						        final TextView zam_numer = (TextView) view.findViewById(R.id.zam_numer);
						        		final TextView zam_kod = (TextView) view.findViewById(R.id.zam_kod);
						        				final TextView zam_nazwa = (TextView) view.findViewById(R.id.zam_nazwa);
						        						final TextView zam_nip = (TextView) view.findViewById(R.id.zam_nip);
						        								final TextView zam_miejscowosc = (TextView) view.findViewById(R.id.zam_miejscowosc);
						        										final TextView zam_wartosc = (TextView) view.findViewById(R.id.zam_wartosc);
						        												final TextView zam_ilosc = (TextView) view.findViewById(R.id.zam_ilosc);        
						                                                        
						        zam_numer.setText(numerS);
						        zam_kod.setText(kodS);  
						        zam_nazwa.setText(nazwaS);
						        zam_nip.setText(nipS);
						        zam_miejscowosc.setText(miejscowoscS);
						        zam_wartosc.setText(wartoscS);
						        zam_ilosc.setText(iloscS);
						        
						        // A printed value of 1 shows the printer image; any other value,
						        // or none, shows the plain list image.
						        if (zam_printed == 1)
						        	zam_photo.setImageResource(R.drawable.printer);
						        else
						        	zam_photo.setImageResource(R.drawable.lista_zam);
				     
			            }

			        return view;
    }
			};	    
			
			ListView zamlista = (ListView) findViewById(R.id.zamlista);
			zamlista.setFastScrollEnabled(true);
			zamlista.setAdapter(adapter);
			// The list is registered for a context menu and has text filtering enabled.
			registerForContextMenu(zamlista);	
			zamlista.setTextFilterEnabled(true);
			
			// The footer totals come from one SUM over lista_zamowien with the same WHERE text,
			// not from the per-row loop. They stay 0 when either sum is null, which is the case
			// when no rows match.
			Double sumB = 0d;
			Double sumN = 0d;
			
		    sec_SQLite sec_db = new sec_SQLite(context);
		    String[] sums = new String[2];
	        sums[0] = "sum(netto)";
	        sums[1] = "sum(vat)";
	        Cursor mCursor3 = sec_db.select_obj("lista_zamowien", sums, whereSQL);
	        if (mCursor3.getCount()>0 && !mCursor3.isNull(0) && !mCursor3.isNull(1)) {
	        	sumN =mCursor3.getDouble(0);
	        	// sumB is the sum of netto plus the sum of vat; netto 100 and vat 23 give 123.
	        	sumB = sumN +mCursor3.getDouble(1);
	        }
	        mCursor3.close();
	        sec_db.close();
	        
		    final TextView summaryBruttoT = (TextView) findViewById(R.id.zam_brutto_sum);
		    final Button buttonShow = (Button) findViewById(R.id.zam_sum); 
			final TextView summaryNettoT = (TextView) findViewById(R.id.zam_netto_sum);
			// Both total labels start hidden. The button reveals them and hides itself, and a tap
			// on either label hides both and brings the button back.
			summaryBruttoT.setVisibility(View.GONE);
			
			// "%.2f" uses the default locale and the dot is then swapped for a comma, so 1234.5
			// becomes "1234,50". Where the locale already uses a comma, the replace changes
			// nothing.
			summaryBruttoS =  String.format("%.2f", sumB);	
			summaryBruttoT.setText("Łącznie BRUTTO: " + summaryBruttoS.toString().replace(".", ",") + " zł");
			summaryBruttoT.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (buttonShow != null) buttonShow.setVisibility(View.VISIBLE);
					summaryNettoT.setVisibility(View.GONE);
					summaryBruttoT.setVisibility(View.GONE);
				}
			});
			
			summaryNettoT.setVisibility(View.GONE);
			summaryNettoS =  String.format("%.2f", sumN);
			summaryNettoT.setText("Łącznie NETTO: " + summaryNettoS.toString().replace(".", ",") + " zł");	
			summaryNettoT.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (buttonShow != null) buttonShow.setVisibility(View.VISIBLE);
					summaryNettoT.setVisibility(View.GONE);
					summaryBruttoT.setVisibility(View.GONE);
				}
			});

			
			if (buttonShow != null) buttonShow.setVisibility(View.VISIBLE);
			if (buttonShow != null) buttonShow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (buttonShow != null) buttonShow.setVisibility(View.GONE);
					summaryNettoT.setVisibility(View.VISIBLE);
					summaryBruttoT.setVisibility(View.VISIBLE);		
				}
			});					
        }
    }

    /**
     * Raises the flag that makes the next onResume reload the list. Being static, it can be called
     * without an instance.
     */
    public static void onDataSetChanged(){	
		if (!_dataSetChanged){
			_dataSetChanged = true;

		}
	}
	
	/**
	 * Lowers the flag; onResume calls it right after starting a load.
	 */
	public static void DataSetIsStable(){
		if (_dataSetChanged) _dataSetChanged =false;
	}
	
    /**
     * Places a custom view into the action bar and finds both drawers. The reflection below throws
     * if the DrawerLayout or ViewDragHelper fields are named differently, and onCreate catches
     * that.
     */
    private void onCreate_ActionbarDrawer() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

        actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_menu, null);
	    ActionBar actionBar = getActionBar();
	    actionBar.setDisplayShowHomeEnabled(false);
	    actionBar.setDisplayShowTitleEnabled(false);
	    actionBar.setDisplayShowCustomEnabled(true);
	    actionBar.setCustomView(actionBarLayout);   
	    
	    // ac_sfiltr and ac_right_menu, found here, are read by every later load, so this method
	    // has to run before any WczytajDane starts.
	    ac_sfiltr = (SearchView) actionBarLayout.findViewById(R.id.ac_sfiltr); 
	    ac_sfiltr.setQueryHint(getTitle());
	    // The text field inside the SearchView is found through the platform id search_src_text
	    // and coloured white.
	    final AutoCompleteTextView search_text = (AutoCompleteTextView) ac_sfiltr.findViewById(ac_sfiltr.getContext().getResources()
	    .getIdentifier("android:id/search_src_text", null, null));  
	    search_text.setTextColor(getResources().getColor(R.color.white));
	    ac_menu = (ImageButton) actionBarLayout.findViewById(R.id.ac_menu);
	    ac_right_menu = (ImageButton) actionBarLayout.findViewById(R.id.ac_right_filtr);
     	    
	    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ac_zfiltr = (FrameLayout) findViewById(R.id.right_drawer);
        ac_menuleft = (FrameLayout) findViewById(R.id.left_drawer);

        // Double the edge drag area of both drawers via reflection
		Field mDragger = mDrawerLayout.getClass().getDeclaredField("mLeftDragger");
		mDragger.setAccessible(true);
		ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(mDrawerLayout);

		Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
		mEdgeSize.setAccessible(true);
		int edge = mEdgeSize.getInt(draggerObj);

		// The stored edge width is doubled in place, so 20 pixels become 40.
		mEdgeSize.setInt(draggerObj, edge * 2);		
				
		Field mDragger2 = mDrawerLayout.getClass().getDeclaredField("mRightDragger");
		mDragger2.setAccessible(true);
		ViewDragHelper draggerObj2 = (ViewDragHelper) mDragger2.get(mDrawerLayout);

		Field mEdgeSize2 = draggerObj2.getClass().getDeclaredField("mEdgeSize");
		mEdgeSize2.setAccessible(true);
		int edge2 = mEdgeSize2.getInt(draggerObj2);

		mEdgeSize2.setInt(draggerObj2, edge2 * 2);
		// Only the start drawer gets a shadow drawable.
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);		

    }
    
    
    /**
     * Called from both onCreate and onResume. Each call refreshes the last-sync label and sets all
     * the drawer listeners again.
     */
    public void onCreate_MenuLeft() {
        String ls_date="Ostatnia synchronizacja: "+sec_flying_methods.sec_last_sync(context);
        TextView ac_text_sync = (TextView) findViewById(R.id.ac_lastupdate);
        ac_text_sync.setText(ls_date);
        
        LinearLayout ac_kontrahenci = (LinearLayout) findViewById(R.id.ac_kh);
        LinearLayout ac_towary = (LinearLayout) findViewById(R.id.ac_tow);
        LinearLayout ac_rozrachunki = (LinearLayout) findViewById(R.id.ac_roz);
        ImageView ac_image_zam = (ImageView) findViewById(R.id.ac_image_zam);
        LinearLayout ac_zamowienia = (LinearLayout) findViewById(R.id.ac_zam);
	    TextView ac_text_kh = (TextView) findViewById(R.id.ac_text_kh);
	    TextView ac_text_roz = (TextView) findViewById(R.id.ac_text_roz);
	    TextView ac_text_zam = (TextView) findViewById(R.id.ac_text_zam);
	    TextView ac_text_tow = (TextView) findViewById(R.id.ac_text_tow);
	    TextView jed = (TextView) findViewById(R.id.TextView04);
	    TextView dwa = (TextView) findViewById(R.id.TextView05);
	    TextView trz = (TextView) findViewById(R.id.TextView06);
	    TextView czt = (TextView) findViewById(R.id.ac_synchro);
	    Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/RobotoCondensedLight.ttf");
	    
	    ac_text_kh.setTypeface(custom_font);
	    ac_text_zam.setTypeface(custom_font);
	    ac_text_tow.setTypeface(custom_font);
	    ac_text_roz.setTypeface(custom_font);
	    jed.setTypeface(custom_font);
	    dwa.setTypeface(custom_font);
	    trz.setTypeface(custom_font);
	    czt.setTypeface(custom_font);

		TextView ac_text_doksp = (TextView) findViewById(R.id.ac_text_doksp);
	    ac_text_doksp.setTypeface(custom_font);
		LinearLayout ac_doksp = (LinearLayout) findViewById(R.id.ac_doksp);
	    
	    RelativeLayout ac_dodaj = (RelativeLayout) findViewById(R.id.ac_dodaj);
        RelativeLayout ac_edytuj = (RelativeLayout) findViewById(R.id.ac_edytuj);
        RelativeLayout ac_usun = (RelativeLayout) findViewById(R.id.ac_usun);	            

	    // Marks this screen's entry as current. The edit and delete entries are hidden.
	    ac_zamowienia.setBackgroundColor(getResources().getColor(R.color.darkgray));
        ac_image_zam.setImageResource(R.drawable.zamowieniaw);
        ac_text_zam.setTextColor(getResources().getColor(R.color.white));
        ac_edytuj.setVisibility(View.GONE);
        ac_usun.setVisibility(View.GONE);  
			
		TextView ac_usr = (TextView) findViewById(R.id.ac_username);
		// The local handler shadows the field. The 250 ms delay lets the drawer finish closing
		// before the next Activity starts.
		final Handler handler = new Handler();		
		
		ac_usr.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		        mDrawerLayout.closeDrawer(ac_menuleft);
		        handler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		       				Intent intent = new Intent(context, O_aplikacji.class);
		    				startActivity(intent);
		            }
		        }, 250);		
			}
		});     
		
        ac_kontrahenci.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    		// The target screen's flag is raised before leaving, through its own static
	    		// onDataSetChanged.
	    		Kontrahenci.onDataSetChanged();
		        mDrawerLayout.closeDrawer(ac_menuleft);
		        handler.postDelayed(new Runnable() {
		            	
		            @Override
		            public void run() {
		        		Intent intent = new Intent(context, Kontrahenci.class);
		    			startActivity(intent);
		            }
		        }, 250);			
			}
        });
        
        ac_towary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Towary.onDataSetChanged();
		        mDrawerLayout.closeDrawer(ac_menuleft);
		        handler.postDelayed(new Runnable() {
		            	
		            @Override
		            public void run() {
		        		Intent intent = new Intent(context, Towary.class);
		    			startActivity(intent);
		            }
		        }, 250);			
			}
        });
        
        ac_rozrachunki.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        mDrawerLayout.closeDrawer(ac_menuleft);
		        handler.postDelayed(new Runnable() {
		            	
		            @Override
		            public void run() {
		        		Intent intent = new Intent(context, Rozrachunki.class);
		    			startActivity(intent);
		            }
		        }, 250);			
			}
        });               

        ac_doksp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DokSprzedazy.onDataSetChanged();
		        mDrawerLayout.closeDrawer(ac_menuleft);
		        handler.postDelayed(new Runnable() {
            	
		            @Override
		            public void run() {
		        		Intent intent = new Intent(context, DokSprzedazy.class);
		    			startActivity(intent);
		            }
		        }, 250);			
			}
        });               

        ac_synch = (RelativeLayout) findViewById(R.id.ac_synchhh);        
        ac_synch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    		// Raising this screen's flag makes the list reload on return from synchronisation.
	    		// The dialog starts at once, with no delay.
	    		Zamowienia.onDataSetChanged();
		        mDrawerLayout.closeDrawer(ac_menuleft);		        
	            Intent intent = new Intent(context, SynchronizacjaDialog.class);
	    		// The start goes through the application context, which is not an Activity, so
	    		// FLAG_ACTIVITY_NEW_TASK is required.
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		context.startActivity(intent);				     
				
			}
        });
        
        ac_dodaj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    		// Marks the list changed so it reloads after returning from the add screen.
	    		Zamowienia.onDataSetChanged();
		        mDrawerLayout.closeDrawer(ac_menuleft);
		        handler.postDelayed(new Runnable() {
		        public void run() {
				Calendar  calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				String tt = sec_flying_methods.sec_last_sync(context);
				// Adding is allowed only when the last-sync text is non-empty and its first four
				// characters equal the current year written as digits. Otherwise a toast asks for
				// synchronisation.
				if (!tt.isEmpty() && tt.substring(0,4).equalsIgnoreCase(Integer.toString(year))) {
					Intent intent = new Intent(context, ZamowienieAdd.class);
					intent.putExtra("mode", 1);
					// ZamowienieAdd gets mode 1 and the id that insert_temp_zo returns for the
					// value 0.
					long idzoL = sec_flying_methods.insert_temp_zo(context, 0L);
					intent.putExtra("idzo", idzoL);
					startActivity(intent);

					}
				else
				{
					Toast toast = Toast.makeText(context, "Aby dodać dokument: przeprowadź synchronizację", Toast.LENGTH_SHORT);
					toast.show();	
				}
				

		            }
		        }, 250);	        					     
				
			}
        });
    }

    /**
     * Binds the right-drawer widgets that doInBackground reads and sets the clear button's
     * listener. onResume calls it again, which binds the same views and replaces the listener.
     */
    private void onCreate_MenuRight() {

    	az_zfiltr_numer_check = (CheckBox) findViewById(R.id.az_zfiltr_numer_check);
    	az_zfiltr_nip_check = (CheckBox) findViewById(R.id.az_zfiltr_nip_check);
    	az_zfiltr_kod_check = (CheckBox) findViewById(R.id.az_zfiltr_kod_check);
    	az_zfiltr_nazwa_check = (CheckBox) findViewById(R.id.az_zfiltr_nazwa_check);
    	az_zfiltr_miejscowosc_check = (CheckBox) findViewById(R.id.az_zfiltr_miejscowosc_check);
    	az_zfiltr_ulica_check = (CheckBox) findViewById(R.id.az_zfiltr_ulica_check);
    	
    	az_zfiltr_numer = (SearchView) findViewById(R.id.az_zfiltr_numer);
    	az_zfiltr_nip = (SearchView) findViewById(R.id.az_zfiltr_nip);
    	az_zfiltr_kod = (SearchView) findViewById(R.id.az_zfiltr_kod);
        az_zfiltr_nazwa = (SearchView) findViewById(R.id.az_zfiltr_nazwa);
        az_zfiltr_miejscowosc = (SearchView) findViewById(R.id.az_zfiltr_miejscowosc);
        az_zfiltr_ulica = (SearchView) findViewById(R.id.az_zfiltr_ulica);
        az_zfiltr_numer_param = (ImageButton) findViewById(R.id.az_zfiltr_numer_param);
        az_zfiltr_nip_param = (ImageButton) findViewById(R.id.az_zfiltr_nip_param);
        az_zfiltr_kod_param = (ImageButton) findViewById(R.id.az_zfiltr_kod_param);
        az_zfiltr_nazwa_param = (ImageButton) findViewById(R.id.az_zfiltr_nazwa_param);
        az_zfiltr_miejscowosc_param = (ImageButton) findViewById(R.id.az_zfiltr_miejscowosc_param);
        az_zfiltr_ulica_param = (ImageButton) findViewById(R.id.az_zfiltr_ulica_param);
        az_zfiltr_bt_wyczysc = (Button) findViewById(R.id.az_zfiltr_bt_wyczysc);
        az_zfiltr_status_param = (Button) findViewById(R.id.az_zfiltr_status_param);
        az_zfiltr_wartosc_param = (Button) findViewById(R.id.az_zfiltr_wartosc_param);
        az_zfiltr_status = (TextView) findViewById(R.id.az_zfiltr_status); 
        az_zfiltr_wartosc = (SearchView) findViewById(R.id.az_zfiltr_wartosc); 
  	
	    az_zfiltr_bt_wyczysc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Setting each query with submit=true fires its text listener. That unticks the
				// box and restarts the load, so clearing starts several loads, and each one
				// cancels the last; the final one, with every filter and sort cleared, stays.
				az_zfiltr_numer.setQuery("", true);				
				az_zfiltr_kod.setQuery("", true);			
				az_zfiltr_nazwa.setQuery("", true);			
				az_zfiltr_nip.setQuery("", true);			
				az_zfiltr_miejscowosc.setQuery("", true);			
				az_zfiltr_ulica.setQuery("", true);
				// Clearing the label alone turns the status clause off. status_selected keeps its
				// value, so the dialog still shows the old choice when reopened.
				az_zfiltr_status.setText("");				
				az_zfiltr_wartosc.setQuery("", true);				
				
				// setChecked fires the check listener only when the state actually changes, so
				// only boxes that are still ticked start a further load.
				az_zfiltr_numer_check.setChecked(false);
				az_zfiltr_kod_check.setChecked(false);
				az_zfiltr_nazwa_check.setChecked(false);
				az_zfiltr_nip_check.setChecked(false);
				az_zfiltr_ulica_check.setChecked(false);
				az_zfiltr_miejscowosc_check.setChecked(false);
			    		
				az_zfiltr_numer_param.setImageResource(R.drawable.kropa);
				az_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nip_param.setImageResource(R.drawable.kropa);
				az_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
				az_zfiltr_ulica_param.setImageResource(R.drawable.kropa);

				// Empty operator buttons turn off the status and wartosc clauses.
				az_zfiltr_status_param.setText("");
				az_zfiltr_wartosc_param.setText("");
				// With every sort at 0, the next load falls back to "data DESC".
				az_zfiltr_numer_sort = az_zfiltr_nip_sort = az_zfiltr_kod_sort = az_zfiltr_nazwa_sort = az_zfiltr_miejscowosc_sort = az_zfiltr_ulica_sort = 0;
				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new WczytajDane().execute();
				}
		});	        
    }
    
    private void onCreate_findViewById() {
    }

    /**
     * Reads the wartosc and kod pairs from sec_st, ordered by wartosc. An extra entry goes in
     * front: rows (60,"A") and (120,"B") give values [-1,60,120] and items
     * ["<wszystkie>","A","B"]. When the cursor is null, both static arrays keep whatever they held
     * before.
     */
    private void onCreate_getLists() {
        sec_SQLite sec_db = new sec_SQLite(context, false);      
    	String[] cols = new String[]{ "wartosc","kod"};
    	
    	Cursor mCursor = sec_db.select_obj("sec_st", cols, null, "wartosc");
    	if (mCursor != null) {
	    	ArrayList<Long> tempArrayL = new ArrayList<Long>();
	    	ArrayList<String> tempArrayS = new ArrayList<String>();
	    	
	    	tempArrayL.add((long) -1);
	    	tempArrayS.add("<wszystkie>");
	    	
	    	for (int i=0; i < mCursor.getCount() ;i++){
				mCursor.moveToPosition(i);
				if (!mCursor.isNull(0)) tempArrayL.add(mCursor.getLong(0));
				if (!mCursor.isNull(1)) tempArrayS.add(mCursor.getString(1));
			}
			status_values = tempArrayL.toArray(new Long[tempArrayL.size()]);
			status_items = tempArrayS.toArray(new CharSequence[tempArrayS.size()]);
			mCursor.close();
    	}
    	sec_db.close();
    }
    
    /**
     * Attaches the listeners that tie each control to a new load. It must run after
     * onCreate_MenuRight, which assigns the widgets these listeners use.
     */
    private void onCreate_filtr() {
    	
 		SearchView.OnQueryTextListener az_sfiltr_override =new SearchView.OnQueryTextListener(){

 			@Override
 			public boolean onQueryTextChange(String newText) {

 				// Any change to the quick search, including clearing it, restarts the load. Submit
 				// returns true and does nothing else.
 				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
 				wczytajDane_asyncTask = new WczytajDane().execute();
 				
 				return true;
 			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
 		};
 		ac_sfiltr.setOnQueryTextListener(az_sfiltr_override);		
    	
		SearchView.OnQueryTextListener az_zfiltr_numer_override =new SearchView.OnQueryTextListener(){

 			@Override
 			public boolean onQueryTextChange(String newText) {				
 				// A non-empty query ticks the box and an empty one unticks it. When that changes
 				// the box, its check listener starts a load too, so the first typed character
 				// starts two loads, and the second cancels the first.
 				if (newText.length() > 0)
 					az_zfiltr_numer_check.setChecked(true);
 				else
 					az_zfiltr_numer_check.setChecked(false);
 				
 				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
 				wczytajDane_asyncTask = new WczytajDane().execute();
 				
 				return true;
 			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
 		};
 		az_zfiltr_numer.setOnQueryTextListener(az_zfiltr_numer_override);

		SearchView.OnQueryTextListener az_zfiltr_nip_override =new SearchView.OnQueryTextListener(){

			@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length() > 0)  az_zfiltr_nip_check.setChecked(true);
				else az_zfiltr_nip_check.setChecked(false);				
				if (wczytajDane_asyncTask != null)  wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new WczytajDane().execute();
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
 		az_zfiltr_nip.setOnQueryTextListener(az_zfiltr_nip_override);

		SearchView.OnQueryTextListener az_zfiltr_kod_override =new SearchView.OnQueryTextListener(){

			@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length() > 0)
					az_zfiltr_kod_check.setChecked(true);
				else
					az_zfiltr_kod_check.setChecked(false);				
				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new WczytajDane().execute();
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
 		};
 		az_zfiltr_kod.setOnQueryTextListener(az_zfiltr_kod_override);
 		
 		SearchView.OnQueryTextListener az_zfiltr_nazwa_override =new SearchView.OnQueryTextListener(){

 			@Override
 			public boolean onQueryTextChange(String newText) {
 				if (newText.length() > 0)
 					az_zfiltr_nazwa_check.setChecked(true);
 				else
 					az_zfiltr_nazwa_check.setChecked(false);
 				
 				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
 				wczytajDane_asyncTask = new WczytajDane().execute();
 				
 				return true;
 			}
 			
			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
 		};
 		
 		az_zfiltr_nazwa.setOnQueryTextListener(az_zfiltr_nazwa_override);
 		
 		SearchView.OnQueryTextListener az_zfiltr_miejscowosc_override =new SearchView.OnQueryTextListener(){

 			@Override
 			public boolean onQueryTextChange(String newText) {
 				if (newText.length() > 0)
 					az_zfiltr_miejscowosc_check.setChecked(true);
 				else
 					az_zfiltr_miejscowosc_check.setChecked(false);

 				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
 				wczytajDane_asyncTask = new WczytajDane().execute();
 				
 				return true;
 			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
 		};
 		az_zfiltr_miejscowosc.setOnQueryTextListener(az_zfiltr_miejscowosc_override);
 		
 		SearchView.OnQueryTextListener az_zfiltr_ulica_override =new SearchView.OnQueryTextListener(){

 			@Override
 			public boolean onQueryTextChange(String newText) {
 				if (newText.length() > 0)
 					az_zfiltr_ulica_check.setChecked(true);
 				else
 					az_zfiltr_ulica_check.setChecked(false);
 				
 				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
 				wczytajDane_asyncTask = new WczytajDane().execute();
 				
 				return true;
 			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
 		};
 		
 		
 		az_zfiltr_ulica.setOnQueryTextListener(az_zfiltr_ulica_override);
 		
		// wartosc has no check box; its clause depends on the operator button and the text alone.
		SearchView.OnQueryTextListener az_zfiltr_wartosc_override =new SearchView.OnQueryTextListener(){

			@Override
			public boolean onQueryTextChange(String newText) {			
				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new WczytajDane().execute();
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
 		az_zfiltr_wartosc.setOnQueryTextListener(az_zfiltr_wartosc_override);
 		
 		// Ticking or unticking by hand keeps the typed text and reloads, which adds or drops this
 		// column's clause.
 		az_zfiltr_numer_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
 				wczytajDane_asyncTask = new WczytajDane().execute();

			}
		});

 		az_zfiltr_nip_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
 				wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});        
        
 		az_zfiltr_kod_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
 				wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});        

 		az_zfiltr_nazwa_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
 				wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});               

 		az_zfiltr_miejscowosc_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
 				wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});        

 		az_zfiltr_ulica_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
 				wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});        
 		
 		az_zfiltr_status_param.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The operator cycles ">" to "=" to "<" to empty and back to ">". An empty
				// operator removes the status clause at the next load.
				if (az_zfiltr_status_param.getText().toString().equals(">"))
					az_zfiltr_status_param.setText("=");
				else if (az_zfiltr_status_param.getText().toString().equals("="))
					az_zfiltr_status_param.setText("<");
				else if (az_zfiltr_status_param.getText().toString().equals("<"))
					az_zfiltr_status_param.setText("");
				else
					az_zfiltr_status_param.setText(">");
				
				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
 				wczytajDane_asyncTask = new WczytajDane().execute();

			}
		});
 		
  		// Grey marks the label as a placeholder until a real status is picked.
  		az_zfiltr_status.setTextColor(Color.parseColor("#777777"));
 		az_zfiltr_status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(Zamowienia.this);
				builder.setTitle("Status:");
				
				// A single-choice dialog over status_items, with the current index preselected. A
				// tap closes it and reloads.
				builder.setSingleChoiceItems( status_items, status_selected,
					    new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        	status_selected  = which;
						        // Picking the -1 entry shows the grey placeholder "status". The
						        // label is then non-empty, but index 0 still fails the check in
						        // doInBackground, so no status clause is added.
						        if (status_values[which] != -1) {
						        	az_zfiltr_status.setText(status_items[which]);
					  				az_zfiltr_status.setTextColor(getResources().getColor(R.color.black));
					    		}
					    		else {
					    			az_zfiltr_status.setText("status");
									az_zfiltr_status.setTextColor(Color.parseColor("#777777"));
					    		}
					        	dialog.cancel();
								if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
								wczytajDane_asyncTask = new WczytajDane().execute();
					        }
					    }
					);

				AlertDialog alert = builder.create();
				alert.show();


			}
		});
 		
 		az_zfiltr_wartosc_param.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same cycle as the status operator; an empty operator turns off the wartosc
				// clause.
				if (az_zfiltr_wartosc_param.getText().toString().equals(">"))
					az_zfiltr_wartosc_param.setText("=");
				else if (az_zfiltr_wartosc_param.getText().toString().equals("="))
					az_zfiltr_wartosc_param.setText("<");
				else if (az_zfiltr_wartosc_param.getText().toString().equals("<"))
					az_zfiltr_wartosc_param.setText("");
				else
					az_zfiltr_wartosc_param.setText(">");
				
				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new WczytajDane().execute();
					
			}
		});        

 		// Clears the other five sorts and their icons, then toggles this one. 0 or -1 becomes 1
 		// with the up arrow, and 1 becomes -1 with the down arrow, so repeated taps alternate 1,
 		// -1, 1.
 		az_zfiltr_numer_param.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
				az_zfiltr_nip_sort = 0;
				az_zfiltr_kod_sort = 0;
				az_zfiltr_nazwa_sort = 0;
				az_zfiltr_miejscowosc_sort = 0;
				az_zfiltr_ulica_sort = 0;
				az_zfiltr_nip_param.setImageResource(R.drawable.kropa);
				az_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				az_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
				az_zfiltr_ulica_param.setImageResource(R.drawable.kropa);
				
				if (az_zfiltr_numer_sort==1) {
					az_zfiltr_numer_param.setImageResource(R.drawable.strzalkadol2);
					az_zfiltr_numer_sort = -1;
				}
				else {
					az_zfiltr_numer_param.setImageResource(R.drawable.strzalkagora2);
					az_zfiltr_numer_sort = 1;
				}
				
				
				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
 				wczytajDane_asyncTask = new WczytajDane().execute();

			}
		});  
 		
 		
 		
 		// Same toggle as the numer sort, applied to nip.
 		az_zfiltr_nip_param.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
				az_zfiltr_numer_sort = 0;
				az_zfiltr_kod_sort = 0;
				az_zfiltr_nazwa_sort = 0;
				az_zfiltr_miejscowosc_sort = 0;
				az_zfiltr_ulica_sort = 0;
				az_zfiltr_numer_param.setImageResource(R.drawable.kropa);
				az_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				az_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
				az_zfiltr_ulica_param.setImageResource(R.drawable.kropa);
								
				if (az_zfiltr_nip_sort==1) {
					az_zfiltr_nip_param.setImageResource(R.drawable.strzalkadol2);
					az_zfiltr_nip_sort = -1;
				}
				else {
					az_zfiltr_nip_param.setImageResource(R.drawable.strzalkagora2);
					az_zfiltr_nip_sort = 1;
				}


				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
 				wczytajDane_asyncTask = new WczytajDane().execute();
 				
			}
		});        
        
 		// Same toggle as the numer sort, applied to kod.
 		az_zfiltr_kod_param.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
				az_zfiltr_numer_sort = 0;
				az_zfiltr_nip_sort = 0;
				az_zfiltr_nazwa_sort = 0;
				az_zfiltr_miejscowosc_sort = 0;
				az_zfiltr_ulica_sort = 0;
				az_zfiltr_numer_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nip_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				az_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
				az_zfiltr_ulica_param.setImageResource(R.drawable.kropa);
								
				if (az_zfiltr_kod_sort==1) {
					az_zfiltr_kod_param.setImageResource(R.drawable.strzalkadol2);
					az_zfiltr_kod_sort = -1;
				}
				else {
					az_zfiltr_kod_param.setImageResource(R.drawable.strzalkagora2);
					az_zfiltr_kod_sort = 1;
				}

				if (wczytajDane_asyncTask != null)  wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new WczytajDane().execute();
								
			}
		}); 		
		
 		// Same toggle as the numer sort, applied to nazwa.
 		az_zfiltr_nazwa_param.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
				az_zfiltr_numer_sort = 0;
				az_zfiltr_nip_sort = 0;
				az_zfiltr_kod_sort = 0;
				az_zfiltr_miejscowosc_sort = 0;
				az_zfiltr_ulica_sort = 0;
				az_zfiltr_numer_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nip_param.setImageResource(R.drawable.kropa);
				az_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				az_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
				az_zfiltr_ulica_param.setImageResource(R.drawable.kropa);
								
				if (az_zfiltr_nazwa_sort==1) {
					az_zfiltr_nazwa_param.setImageResource(R.drawable.strzalkadol2);
					az_zfiltr_nazwa_sort = -1;
				}
				else {
					az_zfiltr_nazwa_param.setImageResource(R.drawable.strzalkagora2);
					az_zfiltr_nazwa_sort = 1;
				}

				
				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
 				wczytajDane_asyncTask = new WczytajDane().execute();
							
			}
		});         
        
 		// Same toggle as the numer sort, applied to miejscowosc.
 		az_zfiltr_miejscowosc_param.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
				az_zfiltr_numer_sort = 0;
				az_zfiltr_nip_sort = 0;
				az_zfiltr_kod_sort = 0;
				az_zfiltr_nazwa_sort = 0;
				az_zfiltr_ulica_sort = 0;
				az_zfiltr_numer_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nip_param.setImageResource(R.drawable.kropa);
				az_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				az_zfiltr_ulica_param.setImageResource(R.drawable.kropa);
				
				if (az_zfiltr_miejscowosc_sort==1) {
					az_zfiltr_miejscowosc_param.setImageResource(R.drawable.strzalkadol2);
					az_zfiltr_miejscowosc_sort = -1;
				}
				else {
					az_zfiltr_miejscowosc_param.setImageResource(R.drawable.strzalkagora2);
					az_zfiltr_miejscowosc_sort = 1;
				}


				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
 				wczytajDane_asyncTask = new WczytajDane().execute();

			}
		});         
        
 		// Same toggle as the numer sort, applied to ulica.
 		az_zfiltr_ulica_param.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
				
				az_zfiltr_numer_sort = 0;
				az_zfiltr_nip_sort = 0;
				az_zfiltr_kod_sort = 0;
				az_zfiltr_nazwa_sort = 0;
				az_zfiltr_miejscowosc_sort = 0;
				az_zfiltr_numer_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nip_param.setImageResource(R.drawable.kropa);
				az_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				az_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);

				
				if (az_zfiltr_ulica_sort==1) {
					az_zfiltr_ulica_param.setImageResource(R.drawable.strzalkadol2);
					az_zfiltr_ulica_sort = -1;
				}
				else {
					az_zfiltr_ulica_param.setImageResource(R.drawable.strzalkagora2);
					az_zfiltr_ulica_sort = 1;
				}
				
				if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
 				wczytajDane_asyncTask = new WczytajDane().execute();
 				
			}
		});       
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zamowienia);
        
        // The application context is kept for toasts, intents and database helpers across the
        // class, so none of these hold on to the Activity.
        context = this.getApplicationContext();
        
        // A reflection failure is only printed and setup goes on; the action bar and drawer fields
        // are assigned before the reflection starts.
        try {
        onCreate_ActionbarDrawer();
        } catch (IllegalArgumentException e) {
        	e.printStackTrace();
        } catch (NoSuchFieldException e) {
        	e.printStackTrace();
        } catch (IllegalAccessException e) {
        	e.printStackTrace();
        }
        
        onCreate_MenuLeft();
        onCreate_MenuRight();
        onCreate_findViewById();
        onCreate_getLists();
        onCreate_filtr();
        
        // Sets the neutral dot on five sort buttons; the numer button keeps the image from its
        // layout.
        az_zfiltr_nip_param.setImageResource(R.drawable.kropa);
        az_zfiltr_kod_param.setImageResource(R.drawable.kropa);
        az_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
        az_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
        az_zfiltr_ulica_param.setImageResource(R.drawable.kropa);
        
        // The left menu button first closes the filter drawer if it is open, then toggles the left
        // drawer, so both are never open together.
        ac_menu.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
	        	if (mDrawerLayout.isDrawerOpen(ac_zfiltr)) {
	    			mDrawerLayout.closeDrawer(ac_zfiltr);
	    		}          			        		
	        	
		        if (mDrawerLayout.isDrawerOpen(ac_menuleft))
		        	mDrawerLayout.closeDrawer(ac_menuleft);
		        else
		        	mDrawerLayout.openDrawer(ac_menuleft);
	        	
		    }
        });
        
        // The filter button mirrors the menu button: it closes the left drawer, then toggles the
        // filter drawer.
        ac_right_menu.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {	
	        	if (mDrawerLayout.isDrawerOpen(ac_menuleft)) {
	    			mDrawerLayout.closeDrawer(ac_menuleft);
	    		}  		
	        	
		        if (mDrawerLayout.isDrawerOpen(ac_zfiltr))
	    			mDrawerLayout.closeDrawer(ac_zfiltr);
		        else
		        	mDrawerLayout.openDrawer(ac_zfiltr);
	        	
	        }
        });        
		        // A new screen always loads its list, whoever opened it.
		        onDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Rebuilding the drawers on resume refreshes the last-sync label after a synchronisation.
        onCreate_MenuLeft();
        onCreate_MenuRight();
        
		// The list reloads on resume only when it is new or some screen has marked it changed.
		// The flag is cleared right after the new load is started.
		if (_dataSetChanged) {
			if (wczytajDane_asyncTask!= null)  wczytajDane_asyncTask.cancel(true);
	 		wczytajDane_asyncTask = new WczytajDane().execute();
			DataSetIsStable();
			}  
    }


}
