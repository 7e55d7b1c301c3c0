/*
 * Edits the item lines of one order. It lists products from the local SQLite data with their
 * stock, price and the order's quantity, and the user changes quantities by tapping a row's
 * quantity cell, by a long-press dialog for quantity and price, or by scanning a barcode into a
 * hidden text field. Every load goes through the WczytajDane task, which each filter, sort button
 * and scan restarts after cancelling the previous run; the task fills the static twList that
 * EfficientAdapter, the scan watcher and the dialogs read and edit in place. Changes go at once
 * through sec_putZoData into the working _ILOSC column of ses_zp, while ilosc keeps the saved
 * quantity; sec_onZapisz_toDo copies _ILOSC into ilosc and sec_onAnuluj_toDo copies ilosc back,
 * each deleting zero lines. The order id, price group, price type and percentage arrive as intent
 * extras and sit in static fields so the static adapter and helpers can use them.
 */
package pl.quanelio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ZamowienieAddPozycja extends Activity {
	
	/**
	 * Latest screen instance, set in onCreate, onResume and onPause; the static
	 * sec_set_actionBarTitle finds its views through it, so it must be set before that method
	 * runs.
	 */
	public static ZamowienieAddPozycja instance = null;

	/**
	 * Application context, held statically so that EfficientAdapter (a static nested class) and
	 * the static sec_putZoData can open the database and show toasts.
	 */
	private static Context context;
	private static Activity activity;

	private static Resources resources;
	private String Accessright = "0";
			
	/**
	 * Set to true by the quantity tap and by both buttons of the quantity dialog; onBackPressed
	 * asks whether to save only when it is true. Barcode scans do not set it.
	 */
	private static boolean zmina_stanu_pozycji = false; 
	/**
	 * Reset to 0 at the start of each load and set to 1 as soon as any filter clause is added to
	 * the WHERE text.
	 */
	private Integer filter_status;

	/**
	 * When true, the load also requires stan > 0 on top of the other filters.
	 */
	private boolean tylko_ze_stanem = false;
	private long idzpL;
	/**
	 * Id of the order being edited, from the "idzo" extra; every read and write of ses_zp on this
	 * screen is limited to it.
	 */
	private static long idzoL;

	/**
	 * Percentage taken off list prices: a price is multiplied by (100 - rabatF) / 100, so with 10
	 * a price of 20.00 becomes 18.00.
	 */
	private static Double rabatF;
	/**
	 * Selects the ses_cn price row (typ = grupacenL) for the list and for new lines, and together
	 * with typcenyL decides whether VAT is added to a price.
	 */
	private static long grupacenL;
	/**
	 * Scratch value reused for each row's price inside the load.
	 */
	private BigDecimal cenaBD = new BigDecimal(0);
	/**
	 * When 1, and grupacenL is not 4, list prices are shown and stored with VAT added.
	 */
	private static long typcenyL;
	
	private ListView towpozlista;
	/**
	 * Rows of the last load, one map per product with the keys "idtw", "kod", "nazwa", "stan",
	 * "stanHandl", "cena", "waluta", "ilosc" and "_ILOSC". The adapter shows these maps and the
	 * scan watcher and dialogs change them directly.
	 */
	private static List<HashMap<String, String>> twList;
	private String sfiltr;
	
	private static ActionBar actionBar;
	private static TextView actionBarTitle;
	private LinearLayout ac_dodaj, 
		ac_edytuj,
		ac_usun,
		ac_wstecz,
		ac_dodaj_zam, 
		ac_roz,
		ac_zapisz, 
		ac_zapisz_sep;
	private Button ac_sync;

	/**
	 * Index into rodzaj_items and rodzaj_values, -1 before any choice. Index 0 is the
	 * "<wszystkie>" entry, which the load treats as no filter.
	 */
	private static int rodzaj_selected = -1;
	private static long rodzaj_selected_value = -1;
	private static Long[] rodzaj_values;
	private static CharSequence[] rodzaj_items;
	/**
	 * Same scheme as rodzaj_selected, for the katalog lists.
	 */
	private static int katalog_selected = -1;
	private static long katalog_selected_value = -1;
	private static Long[] katalog_values;
	private static CharSequence[] katalog_items;
	
	private FrameLayout ac_menuright;
	private DrawerLayout mDrawerLayout;
	
    Button at_zfiltr_bt_wyczysc;
    SearchView ac_sfiltr;
    TextView at_zfiltr_cena;
    SearchView at_zfiltr_kod;
    SearchView at_zfiltr_nazwa;
    TextView at_zfiltr_rodzaj;
    TextView at_zfiltr_katalog;
	
    CheckBox at_zfiltr_kod_check;
    CheckBox at_zfiltr_nazwa_check;
    CheckBox at_zfiltr_rodzaj_check;
    CheckBox at_zfiltr_katalog_check;
    CheckBox at_zfiltr_w_magazynie_check;
    
	ImageButton at_zfiltr_kod_param;
	ImageButton at_zfiltr_nazwa_param;
	ImageButton at_zfiltr_rodzaj_param;
	ImageButton at_zfiltr_katalog_param;

	/**
	 * Sort state per column: 0 none, 1 ascending, -1 descending. Each sort button zeroes the other
	 * three, so at most one is nonzero and it alone sets the ORDER BY.
	 */
	private int at_zfiltr_kod_sort;
	private int at_zfiltr_nazwa_sort;
	private int at_zfiltr_rodzaj_sort;
	private int at_zfiltr_katalog_sort;

	/**
	 * The running or last load. Every trigger cancels it before starting a new one, and a
	 * cancelled AsyncTask does not get onPostExecute, so only the newest load replaces the list.
	 */
	private AsyncTask<String, Void, List<HashMap<String, String>>> wczytajDane_asyncTask;
	private Handler handler;
    
	/**
	 * Replaces the action bar title with a custom view holding the quick filter and two buttons.
	 * It must run before onCreate_filtr, which attaches its listener to ac_sfiltr.
	 */
	private void onCreate_ActionbarDrawer(){
		
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_zamowienie_add_pozycja_menu, null);
		actionBar.setCustomView(actionBarLayout);
		ac_sfiltr = (SearchView) actionBarLayout.findViewById(R.id.ac_sfiltr);
		ac_sfiltr.setQueryHint("Szybki filtr pozycji");			
		
		// The SearchView's inner text field is found through the platform id
		// "android:id/search_src_text" so that its text can be drawn white.
		AutoCompleteTextView search_text = (AutoCompleteTextView) ac_sfiltr.findViewById(ac_sfiltr.getContext().getResources()
		    .getIdentifier("android:id/search_src_text", null, null));
		search_text.setTextColor(getResources().getColor(R.color.white));

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		ac_menuright = (FrameLayout) findViewById(R.id.right_drawer);
		
		ImageButton favourites = (ImageButton) actionBarLayout.findViewById(R.id.ac_favourites);
		// Switching to another open order: the dialog lists rows of lista_zamowien with idzo set
		// and _STATUS below 60, with the order being edited checked.
		favourites.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	
		         sec_SQLite sec_db = new sec_SQLite(context,false);
		         String [] cols = { "*" };
		         String whereSQL = "idzo IS NOT NULL AND _STATUS < 60"; 
		         Cursor mCursor  = sec_db.select_obj("lista_zamowien", cols, whereSQL);
		         
				int _curr = 0;
		         
		         // Arrays indexed by cursor row. Columns 0 and 1 go to idzo_curr and _STATUS_curr,
		         // and the label joins columns 2 and 5 with a line break, so these rely on the
		         // column order of lista_zamowien.
		         final String [] idzo_curr = new String [mCursor.getCount()];
		         final String [] _STATUS_curr = new String [mCursor.getCount()];
				final CharSequence[] items = new CharSequence [mCursor.getCount()];
		         if (mCursor != null && mCursor.getCount() > 0) {
		            for(int i=0; i < mCursor.getCount() ; i++) {
		               mCursor.moveToPosition(i);
		               idzo_curr[i] = mCursor.getString(0);
		               _STATUS_curr[i] = mCursor.getString(1);
		               items[i] = mCursor.getString(2) + " \n" + mCursor.getString(5);
		               
		               // _curr ends as the row whose id equals idzoL, or 0 if none matches; if the
		               // current order is the fourth row, the dialog opens with index 3 checked.
		               if (Long.parseLong(mCursor.getString(0)) == idzoL) _curr= i;
		            }
		         }
		         mCursor.close();
		         sec_db.close();
		         
		               
					// Before the list opens, the current order is committed the same way as in
					// sec_onZapisz_toDo: working quantities become saved ones, zero lines are
					// deleted and sec_updZoData runs, so moving to another order keeps the edits.
					sec_SQLite sec_db3 = new sec_SQLite(getApplicationContext(),true); 
			        sec_db3.execSQL("UPDATE ses_zp SET ilosc = _ILOSC, iloscwp = _ILOSC WHERE idzo = " + Long.toString(idzoL));
			        sec_db3.execSQL("DELETE FROM ses_zp WHERE (ilosc = 0 OR ilosc IS NULL) AND idzo = " + Long.toString(idzoL));
			        sec_db3.close();
			        
			        sec_flying_methods.sec_updZoData(getApplicationContext(), idzoL, grupacenL, rabatF, typcenyL);
					sec_db3.close();
		               
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		         String title = "Zamówienia"; 
		         builder.setTitle(title);
		            builder.setSingleChoiceItems(items, _curr,
		               new DialogInterface.OnClickListener() {
		                  public void onClick(
		                     DialogInterface dialog,
		                     int which) {
		                	  
		                	  long currIDZO = Long.parseLong(idzo_curr[(int) which]);
		                      Integer.parseInt(_STATUS_curr[(int) which]);
		                                  
		                      // The chosen order reopens this screen with its own rabat, grupacen
		                      // and typceny read from zo_list_ext2 (0 when select_one_field
		                      // returns null) and with the current quick-filter text, so the
		                      // product filter carries over.
		                      Intent intent = new Intent (context, ZamowienieAddPozycja.class);
		                      intent.putExtra("idzo", currIDZO);
		                     sec_SQLite sec_db = new sec_SQLite(context,false);
		                     Double rabat = 0.0;
		                      
		                     Cursor curs = sec_db.select_one_field("zo_list_ext2", "rabat", "idzo = " + currIDZO);
			                  if (curs != null) { rabat = curs.getDouble(0); curs.close(); }
			                  intent.putExtra("rabat", rabat);

			                  long grupacen = 0;
			                  curs = sec_db.select_one_field("zo_list_ext2", "grupacen", "idzo = " + currIDZO);
			                  if (curs != null) { grupacen = curs.getLong(0); curs.close(); }
		                      intent.putExtra("grupacen", grupacen);
		                      
		                      long typceny = 0;
		                      curs = sec_db.select_one_field("zo_list_ext2", "typceny", "idzo = " + currIDZO);
		                      if (curs != null) { typceny = curs.getLong(0); curs.close(); }
		                      intent.putExtra("typceny", typceny);
		                      
		                      String Sfiltr = "";
		                      if (!ac_sfiltr.getQuery().toString().matches("")) {
		                          Sfiltr = ac_sfiltr.getQuery().toString();
		                          intent.putExtra("sfiltr", Sfiltr);
		                      } else {
		                          intent.putExtra("sfiltr", Sfiltr);
		                      }
		                      
		                      dialog.cancel();
		                      
		                      sec_db.close();
		                      // finish comes before startActivity so the old screen does not stay
		                      // under the new one; the new instance sets the static order fields
		                      // again from its extras.
		                      finish();
		                      startActivity(intent);
		                  }
		               });
		            AlertDialog alert = builder.create();
		            alert.show();
		    }
		});
		ImageButton ac_filtr = (ImageButton) actionBarLayout.findViewById(R.id.ac_filtr);
		// Toggles the right drawer that holds the detailed filters and sort buttons.
		ac_filtr.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	if (mDrawerLayout.isDrawerOpen(ac_menuright)){
		    		mDrawerLayout.closeDrawer(ac_menuright);
		    	}else{
		    		mDrawerLayout.openDrawer(ac_menuright);
		    	}
		    }
		});
		
	}
	
	/**
	 * Fills the choice lists for the two drawer dialogs from ses_katalog rows with kartoteka = 0,
	 * ordered by kod: rows with katalog = 0 feed the rodzaj arrays and rows with katalog = 1 feed
	 * the katalog arrays. Each list starts with "<wszystkie>" paired with -1. When a query gives a
	 * null cursor, the matching static arrays keep their earlier contents or stay null.
	 */
	private void onCreate_getLists(){
		
        sec_SQLite sec_db = new sec_SQLite(context,false);
        String [] cols = { "idxt", "kod" };
        Cursor mCursor  = sec_db.select_obj("ses_katalog", cols, "katalog = 0 AND kartoteka = 0", "kod");
        if (mCursor != null) {
        	ArrayList<Long> tempArrayL = new ArrayList<>();
        	ArrayList<String> tempArrayS = new ArrayList<>();
        	tempArrayL.add((long) -1);
        	tempArrayS.add("<wszystkie>");
           for(int i=0; i < mCursor.getCount() ; i++) {
                   mCursor.moveToPosition(i);
                   if (mCursor.isNull(0)==false) { tempArrayL.add(mCursor.getLong(0)); }
                   if (mCursor.isNull(1)==false) { tempArrayS.add(mCursor.getString(1)); }
           }
           // The dialogs pair values and labels by index, after the leading "<wszystkie>" (-1)
           // entry. This holds as long as no row has a null in either column.
           rodzaj_values = tempArrayL.toArray(new Long[tempArrayL.size()]);
           rodzaj_items = tempArrayS.toArray(new CharSequence[tempArrayS.size()]);
        }
        
	        String [] cols1 = { "idxt", "kod" };
	        if (mCursor != null) mCursor.close();
	        mCursor  = sec_db.select_obj("ses_katalog", cols1, "katalog = 1 AND kartoteka = 0", "kod");
	        if (mCursor != null) {
	        	ArrayList<Long> tempArrayL = new ArrayList<>();
	        	ArrayList<String> tempArrayS = new ArrayList<>();
	        	tempArrayL.add((long) -1);
	        	tempArrayS.add("<wszystkie>");
	           for(int i=0; i < mCursor.getCount() ; i++) {
	                   mCursor.moveToPosition(i);
	                   if (mCursor.isNull(0)==false) { tempArrayL.add(mCursor.getLong(0)); }
	                   if (mCursor.isNull(1)==false) { tempArrayS.add(mCursor.getString(1)); }
	           }
	           katalog_values = tempArrayL.toArray(new Long[tempArrayL.size()]);
	           katalog_items = tempArrayS.toArray(new CharSequence[tempArrayS.size()]);
	        }
	        if (mCursor != null) mCursor.close();
        
	        sec_db.close();
	}
	
	/**
	 * Binds the drawer's checkboxes, search fields, labels and sort buttons, and sets the clear
	 * button. It runs from onCreate before onCreate_filtr and again from onResume, so the fields
	 * the load reads are bound before any load starts.
	 */
	private void onCreate_MenuRight(){
    	
        at_zfiltr_kod_check = (CheckBox) findViewById(R.id.at_zfiltr_kod_check);
        at_zfiltr_nazwa_check = (CheckBox) findViewById(R.id.at_zfiltr_nazwa_check);
        at_zfiltr_rodzaj_check = (CheckBox) findViewById(R.id.at_zfiltr_rodzaj_check);
        at_zfiltr_katalog_check = (CheckBox) findViewById(R.id.at_zfiltr_katalog_check);
        at_zfiltr_w_magazynie_check = (CheckBox) findViewById(R.id.at_zfiltr_w_magazynie_check);
        
        at_zfiltr_cena = (TextView) findViewById(R.id.at_zfiltr_cena);
        
        at_zfiltr_kod = (SearchView) findViewById(R.id.at_zfiltr_kod);
        at_zfiltr_nazwa = (SearchView) findViewById(R.id.at_zfiltr_nazwa);
        at_zfiltr_rodzaj =  (TextView) findViewById(R.id.at_zfiltr_rodzaj);
        at_zfiltr_katalog =  (TextView) findViewById(R.id.at_zfiltr_katalog);
        
        at_zfiltr_kod_param = (ImageButton) findViewById(R.id.at_zfiltr_kod_param);
        at_zfiltr_nazwa_param = (ImageButton) findViewById(R.id.at_zfiltr_nazwa_param);
        at_zfiltr_rodzaj_param = (ImageButton) findViewById(R.id.at_zfiltr_rodzaj_param);
        at_zfiltr_katalog_param = (ImageButton) findViewById(R.id.at_zfiltr_katalog_param);
        
        at_zfiltr_bt_wyczysc = (Button) findViewById(R.id.at_zfiltr_bt_wyczysc);
        // Each setQuery with submit true and each checkbox change can fire its own reload through
        // the listeners, and each cancels the one before; the final execute makes sure a reload
        // runs even when nothing changed. rodzaj_selected and katalog_selected keep their values,
        // but with their checkboxes off the load ignores them.
        at_zfiltr_bt_wyczysc.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
        	   
			    //wyczysc filtry
				at_zfiltr_kod.setQuery("",true);
				at_zfiltr_nazwa.setQuery("",true);
				at_zfiltr_rodzaj.setText("");
				at_zfiltr_katalog.setText("");

				//wyczysc checkboxy
				at_zfiltr_kod_check.setChecked(false);
				at_zfiltr_nazwa_check.setChecked(false);
				at_zfiltr_rodzaj_check.setChecked(false);
				at_zfiltr_katalog_check.setChecked(false);
				at_zfiltr_w_magazynie_check.setChecked(false);
				
				at_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				at_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				at_zfiltr_rodzaj_param.setImageResource(R.drawable.kropa);
				at_zfiltr_katalog_param.setImageResource(R.drawable.kropa);
				// With all four sort states at 0 the load goes back to its default order "lp DESC,
				// idzo DESC, kod".
				at_zfiltr_kod_sort = at_zfiltr_nazwa_sort = at_zfiltr_rodzaj_sort = at_zfiltr_katalog_sort = 0;
				if(wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
				wczytajDane_asyncTask = new WczytajDane().execute();
        	}
        });
        
    }
	
	/**
	 * Attaches the listeners that restart the load. The quick filter reloads on every keystroke; a
	 * submit is consumed and does nothing more.
	 */
	private void onCreate_filtr(){
		
        SearchView.OnQueryTextListener at_sfiltr_override = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                if(wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
                wczytajDane_asyncTask = new WczytajDane().execute();
            return true;
            }
            public boolean onQueryTextSubmit(String query) {
                return true;                         
            }
        };
        ac_sfiltr.setOnQueryTextListener(at_sfiltr_override); 
        
        SearchView.OnQueryTextListener at_zfiltr_kod_override = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
            	// Typing ticks the kod checkbox and clearing the text unticks it. The load reads
            	// the checkbox, so the kod filter applies exactly while there is text.
            	if (newText.length() > 0) { at_zfiltr_kod_check.setChecked(true); } else { at_zfiltr_kod_check.setChecked(false);  }
                if(wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
                wczytajDane_asyncTask = new WczytajDane().execute();
            return true;
            }
            public boolean onQueryTextSubmit(String query) {
                return true;                         
            }
        };
        at_zfiltr_kod.setOnQueryTextListener(at_zfiltr_kod_override); 
        
        SearchView.OnQueryTextListener at_zfiltr_nazwa_override = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
            	if (newText.length() > 0) { at_zfiltr_nazwa_check.setChecked(true); } else { at_zfiltr_nazwa_check.setChecked(false);  }
                if(wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
                wczytajDane_asyncTask = new WczytajDane().execute();
            return true;
            }
            public boolean onQueryTextSubmit(String query) {
                return true;                         
            }
        };
        at_zfiltr_nazwa.setOnQueryTextListener(at_zfiltr_nazwa_override); 
        
        at_zfiltr_rodzaj.setTextColor(Color.parseColor("#777777"));
        at_zfiltr_rodzaj.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
        	   AlertDialog.Builder builder = new AlertDialog.Builder(ZamowienieAddPozycja.this);
               builder.setTitle("rodzaj:");
               // The dialog opens with the last chosen index checked, or none for -1. Picking the
               // "<wszystkie>" entry, whose value is -1, unticks the checkbox and restores the
               // grey "rodzaj" placeholder; any other entry ticks it and shows its label in black.
               builder.setSingleChoiceItems(rodzaj_items, rodzaj_selected, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       rodzaj_selected = which;
                       if (rodzaj_values[which] != -1){
                           at_zfiltr_rodzaj_check.setChecked(true);
                           at_zfiltr_rodzaj.setText(rodzaj_items[which]);
                           at_zfiltr_rodzaj.setTextColor(getResources().getColor(R.color.black));
                       }else{
                           at_zfiltr_rodzaj_check.setChecked(false);
                           at_zfiltr_rodzaj.setText("rodzaj");
                           at_zfiltr_rodzaj.setTextColor(Color.parseColor("#777777"));                                        
                       }
                       
                       dialog.cancel();
                       
                       if(wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
                       wczytajDane_asyncTask = new WczytajDane().execute();

                   }
               });
               AlertDialog alert = builder.create();
               alert.show();
        	}
        }); 

        at_zfiltr_katalog.setTextColor(Color.parseColor("#777777"));
        at_zfiltr_katalog.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
        	   AlertDialog.Builder builder = new AlertDialog.Builder(ZamowienieAddPozycja.this);
               builder.setTitle("katalog:");
               builder.setSingleChoiceItems(katalog_items, katalog_selected, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       katalog_selected = which;
                       if (katalog_values[which] != -1){
                    	   at_zfiltr_katalog_check.setChecked(true);
                    	   at_zfiltr_katalog.setText(katalog_items[which]);
                    	   at_zfiltr_katalog.setTextColor(getResources().getColor(R.color.black));
                       }else{
                    	   at_zfiltr_katalog_check.setChecked(false);
                    	   at_zfiltr_katalog.setText("katalog");
                    	   at_zfiltr_katalog.setTextColor(Color.parseColor("#777777"));                                        
                       }
                       
                       dialog.cancel();
                       
                       if(wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
                       wczytajDane_asyncTask = new WczytajDane().execute();

                   }
               });
               AlertDialog alert = builder.create();
               alert.show();
        	}
        });
        
        at_zfiltr_w_magazynie_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
                wczytajDane_asyncTask = new WczytajDane().execute();

			}
        });
        
        // The first press, from 0 or -1, sets ascending with the up arrow, and a press while
        // ascending sets descending, so repeated presses go 0, 1, -1, 1. The other three columns
        // go back to 0 and the dot icon.
        at_zfiltr_kod_param.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
		    		at_zfiltr_nazwa_sort = 0;
		    		at_zfiltr_rodzaj_sort = 0;
		    		at_zfiltr_katalog_sort = 0;
					at_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
					at_zfiltr_rodzaj_param.setImageResource(R.drawable.kropa);
					at_zfiltr_katalog_param.setImageResource(R.drawable.kropa);
                     if (at_zfiltr_kod_sort == 1){
                    	 at_zfiltr_kod_param.setImageResource(R.drawable.strzalkadol2);
                         at_zfiltr_kod_sort = -1;
                     }
                     else{
                    	 at_zfiltr_kod_param.setImageResource(R.drawable.strzalkagora2);
                         at_zfiltr_kod_sort = 1;
                     }

	                   if(wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
	                   wczytajDane_asyncTask = new WczytajDane().execute();
             }
        }); 
        
        at_zfiltr_nazwa_param.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
	    		at_zfiltr_kod_sort = 0;
	    		at_zfiltr_rodzaj_sort = 0;
	    		at_zfiltr_katalog_sort = 0;
				at_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				at_zfiltr_rodzaj_param.setImageResource(R.drawable.kropa);
				at_zfiltr_katalog_param.setImageResource(R.drawable.kropa);
					if (at_zfiltr_nazwa_sort == 1){
						at_zfiltr_nazwa_param.setImageResource(R.drawable.strzalkadol2);
	                    at_zfiltr_nazwa_sort = -1;
	                }
	                else{
	                	at_zfiltr_nazwa_param.setImageResource(R.drawable.strzalkagora2);
	                    at_zfiltr_nazwa_sort = 1;
	                }
	                
	                if(wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
	                wczytajDane_asyncTask = new WczytajDane().execute();
        	}
        }); 
        
        at_zfiltr_rodzaj_param.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
	    		at_zfiltr_kod_sort = 0;
	    		at_zfiltr_nazwa_sort = 0;
	    		at_zfiltr_katalog_sort = 0;
				at_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				at_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				at_zfiltr_katalog_param.setImageResource(R.drawable.kropa);
					if (at_zfiltr_rodzaj_sort == 1){
						at_zfiltr_rodzaj_param.setImageResource(R.drawable.strzalkadol2);
	                    at_zfiltr_rodzaj_sort = -1;
	                }
	                else{
	                	at_zfiltr_rodzaj_param.setImageResource(R.drawable.strzalkagora2);
	                    at_zfiltr_rodzaj_sort = 1;
	                }
					
					if(wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
					wczytajDane_asyncTask = new WczytajDane().execute();
        	}
        }); 

        at_zfiltr_katalog_param.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
	    		at_zfiltr_kod_sort = 0;
	    		at_zfiltr_nazwa_sort = 0;
	    		at_zfiltr_rodzaj_sort = 0;
				at_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				at_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				at_zfiltr_rodzaj_param.setImageResource(R.drawable.kropa);
					if (at_zfiltr_katalog_sort == 1){
						at_zfiltr_katalog_param.setImageResource(R.drawable.strzalkadol2);
	                    at_zfiltr_katalog_sort = -1;
	                }
	                else{
	                	at_zfiltr_katalog_param.setImageResource(R.drawable.strzalkagora2);
	                    at_zfiltr_katalog_sort = 1;
	                }
					
					if(wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
					wczytajDane_asyncTask = new WczytajDane().execute();

        	}
        }); 
		
	}
	
    /**
     * Builds the product list off the main thread. It composes the WHERE and ORDER BY from the
     * filter views and reads products through a temporary view that joins products, units, stock,
     * prices, VAT and this order's lines. It then lays the order's stored prices and quantities
     * over the result, and onPostExecute installs a new adapter. cnt counts the rows read so far
     * for the on-screen counter.
     */
    private class WczytajDane extends AsyncTask<String, Void, List<HashMap<String, String>>> {
        
        int cnt;
        TextView ac_lista_ilosc;
    	
        @Override
        protected void onPreExecute() {
        	// Every load uses a new task, so the counter starts at 0.
        	ac_lista_ilosc = (TextView) findViewById(R.id.ac_lista_ilosc);
        	if(ac_lista_ilosc!=null) ac_lista_ilosc.setText(Integer.toString(cnt));
        }
        
        @Override
        protected List<HashMap<String, String>> doInBackground(String... args) {            
            
            String whereSQL = "";
            filter_status = 0;

            ac_sfiltr = (SearchView) findViewById(R.id.ac_sfiltr);
			
           // Single quotes are doubled before the text goes inside an SQL string literal: input
           // ab'c becomes '%AB''C%' and the statement stays well formed. Both sides are
           // upper-cased, so the match ignores case.
           String at_sfiltrS = ac_sfiltr.getQuery().toString().toUpperCase().replaceAll("'", "''");
            if (at_sfiltrS.length() > 0) {
               if (whereSQL.length() > 0) whereSQL += " AND";
               whereSQL += " (UPPER(kod) LIKE '%" + at_sfiltrS + "%' OR UPPER(nazwa) LIKE '%" + at_sfiltrS + "%')";
               filter_status = 1;
            }
            
            // The kod and nazwa clauses apply only while their checkbox is ticked and their text
            // is not empty. All active clauses are joined with AND, so a product must match every
            // one.
            if (at_zfiltr_kod_check.isChecked() == true) {
               String at_zfiltr_kodS = at_zfiltr_kod.getQuery().toString().toUpperCase();
               at_zfiltr_kodS = at_zfiltr_kodS.replaceAll("'", "''");
               if (at_zfiltr_kodS.length() > 0) {
                  if (whereSQL.length() > 0) whereSQL += " AND";
                  whereSQL += " (UPPER(kod) LIKE '%" + at_zfiltr_kodS + "%')";
                  filter_status = 1;
               }
            }
            
            if (at_zfiltr_nazwa_check.isChecked() == true) {
               String at_zfiltr_nazwaS = at_zfiltr_nazwa.getQuery().toString().toUpperCase();
               at_zfiltr_nazwaS = at_zfiltr_nazwaS.replaceAll("'", "''");
               if (at_zfiltr_nazwaS.length() > 0) {
                  if (whereSQL.length() > 0) whereSQL += " AND";
                  whereSQL += " (UPPER(nazwa) LIKE '%" + at_zfiltr_nazwaS + "%' OR UPPER(nazwa) LIKE '" + at_zfiltr_nazwaS + "%') ";
                  filter_status = 1;
               }
            }
    		
            // Index 0 is "<wszystkie>", so only a real entry, index above 0, adds a rodzaj = value
            // clause; the katalog clause below follows the same rule.
            if (at_zfiltr_rodzaj_check.isChecked() == true && rodzaj_selected > 0){
				if (whereSQL.length() > 0) whereSQL += " AND";
				whereSQL += " rodzaj = " + Long.toString(rodzaj_values[rodzaj_selected]) + " ";	
				filter_status = 1;
			}
            
			//selected katalog
			if (at_zfiltr_katalog_check.isChecked() == true && katalog_selected > 0){
				if (whereSQL.length() > 0) whereSQL += " AND";
				whereSQL += " katalog = " + Long.toString(katalog_values[katalog_selected]) + " ";	
				filter_status = 1;
			}	
			
            // Adds stan > 0. Products without a stock row have stan NULL from the left join, and
            // NULL > 0 is not true, so they drop out as well.
            if (at_zfiltr_w_magazynie_check.isChecked() == true) {
                    if (whereSQL.length() > 0) whereSQL += " AND";
                    whereSQL += " stan > 0";
                    filter_status = 1;
            }
            // The collected clauses get a leading " AND " because they are appended after the
            // price-group condition in the query below; with no filters, whereSQL stays empty.
            if (whereSQL.length() > 0) whereSQL = " AND " + whereSQL; 
            
			// By default, lines with the highest lp come first, so a line just given a new lp by
			// sec_putZoData rises to the top. Products not on the order have NULL lp, which SQLite
			// sorts last under DESC, and they are ordered by kod.
			String orderBySQL = "lp DESC, idzo DESC, kod";
			
			// Only one sort state is nonzero at a time, so at most one of these branches replaces
			// the default. COLLATE LOCALIZED sorts by the device locale.
			if (at_zfiltr_kod_sort == 1){
				orderBySQL = "kod COLLATE LOCALIZED ASC";
			}
			else if (at_zfiltr_kod_sort == -1){
				orderBySQL = "kod COLLATE LOCALIZED DESC";
			}
			if (at_zfiltr_nazwa_sort == 1){
				orderBySQL = "nazwa COLLATE LOCALIZED ASC";
			}
			else if (at_zfiltr_nazwa_sort == -1){
				orderBySQL = "nazwa COLLATE LOCALIZED DESC";
			}
			if (at_zfiltr_rodzaj_sort == 1){
				orderBySQL = "rodzaj COLLATE LOCALIZED ASC";
			}
			else if (at_zfiltr_rodzaj_sort == -1){
				orderBySQL = "rodzaj COLLATE LOCALIZED DESC";
			}
			if (at_zfiltr_katalog_sort == 1){
				orderBySQL = "katalog COLLATE LOCALIZED ASC";
			}
			else if (at_zfiltr_katalog_sort == -1){
				orderBySQL = "katalog COLLATE LOCALIZED DESC";
			}

			// Positions in the cols array below: idtw 0, kod 1, nazwa 2, jm 5, stan 6, stanHandl
			// 7, cena 8, waluta 9, vat_wartosc 11. They must change together with that array.
			int idtw = 0;
			int kod = 1;
			int nazwa = 2;
			int jm = 5;
			int stan = 6;
			int stanHandl = 7;
			int cena = 8;
			int waluta = 9;
			int vat_wartosc = 11;

			sec_SQLite sec_db = new sec_SQLite(getApplicationContext());
			// Grouping by the view's columns merges identical join rows. Rows that differ only in
			// unselected columns such as cena_nowa or _ILOSC stay separate, and the map below
			// keeps one entry per idtw.
			String groupBy  = "idtw, kod, nazwa, rodzaj, katalog, jm, stan, stanHandl, cena, cena_nowa, waluta, typ, vat_wartosc, vat_kod, idzo, lp, ilosc, _ILOSC";
 			String [] cols = { "idtw", "kod", "nazwa", "rodzaj", "katalog", "jm", "stan", "stanHandl", "cena", "waluta",  
 									"typ", "vat_wartosc", "vat_kod", "idzo", "lp" }; 
			
			// The temporary view joins each product in ses_tw to its unit, stock summary, price
			// rows and VAT rate. Through the outer join limited to idzoL it also joins this
			// order's line, if any; products without a line get NULL idzo, lp and quantities.
			String createSQL = "CREATE TEMPORARY VIEW tw_list_sum7_temp AS SELECT ";
			createSQL += "tw.idtw AS idtw, tw.kod AS kod, tw.nazwa AS nazwa, tw.rodzaj AS rodzaj, tw.katalog AS katalog, jm.kod AS jm, sm.stan AS stan, sm.stanHandl AS stanHandl, cn.cena AS cena, zp.cena as cena_nowa, cn.waluta AS waluta, cn.typ AS typ, vat.wartosc AS vat_wartosc, vat.kod AS vat_kod, zp.ilosc AS ilosc, zp._ILOSC AS _ILOSC, zp.idzo AS idzo, zp.lp AS lp ";
			createSQL += " FROM ses_tw AS tw";
			createSQL += " LEFT JOIN ses_jm AS jm ON tw.jm = jm.idxt ";
			createSQL += " LEFT JOIN sm_list_sum AS sm ON tw.idtw = sm.idtw ";
			createSQL += " LEFT JOIN ses_cn AS cn ON tw.idtw = cn.idpm ";
			createSQL += " LEFT JOIN ses_vat AS vat ON tw.vatsp = vat.idxt ";
			createSQL += " LEFT OUTER JOIN ses_zp AS zp ON tw.idtw = zp.idtw AND zp.idzo = " + idzoL + ";";
			sec_db.execSQL(createSQL);
			Cursor mCursor;
			if(tylko_ze_stanem){
	 			// Products with a price row of the order's group are kept, and so are products
	 			// with no price row at all (typ IS NULL from the left join). Products that only
	 			// have prices of other groups drop out.
	 			mCursor  = sec_db.select_obj("tw_list_sum7_temp", cols, "(typ = " + Long.toString(grupacenL) + " OR typ IS NULL) AND (stan > 0))" + whereSQL, groupBy, orderBySQL);
			} else
			{
				mCursor  = sec_db.select_obj("tw_list_sum7_temp", cols, "(typ = " + Long.toString(grupacenL) + " OR typ IS NULL) " + whereSQL, groupBy, orderBySQL);
			}
			// A LinkedHashMap keyed by idtw keeps the query order and one entry per product. A
			// later row with the same idtw replaces the map but keeps the first position, because
			// re-inserting a key does not change insertion order.
			LinkedHashMap<String, HashMap<String, String>> mylist = new LinkedHashMap<>();
			cnt = 0;
			try {
				mCursor.moveToPosition(-1);
					while ((mCursor.moveToNext())==true)
					{ 
							cnt++;
							// publishProgress after each row makes onProgressUpdate show the
							// running count on the main thread.
							publishProgress();
               
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("idtw", mCursor.getString(idtw));
                        hm.put("kod", mCursor.getString(kod));
                        hm.put("nazwa", mCursor.getString(nazwa));
                        hm.put("idtw", mCursor.getString(idtw));
                        
                        String jmName = "";
                        if(mCursor.isNull(jm)==false) jmName = mCursor.getString(jm);
                        // Stock strings carry the unit, so stan 12 with jm "kg" gives "12 kg";
                        // NULL stock shows as "0 kg".
                        if(mCursor.isNull(stan)==true) hm.put("stan", "0 " + jmName);
                        else hm.put("stan",  mCursor.getString(stan) + " " + jmName);
                        if(mCursor.isNull(stanHandl)==true) hm.put("stanHandl", "0 " + jmName);
                        else hm.put("stanHandl",  mCursor.getString(stanHandl) + " " + jmName);
                        
                        if(mCursor.isNull(cena)==false){
                           
                        	double cenaF = mCursor.getDouble(cena);
                            // With typcenyL 1 and grupacenL not 4, the VAT fraction is added:
                            // 10.00 with vat_wartosc 0.23 gives 12.30.
                            if(typcenyL == 1 && grupacenL != 4){
                              cenaF = cenaF * (1 + mCursor.getDouble(vat_wartosc));
                            }
                            
                            // The price is rounded in steps from five decimals down to two, each
                            // step HALF_UP. Stepping can carry further than rounding once: 2.4449
                            // goes to 2.445 and then 2.45.
                            cenaBD = BigDecimal.valueOf(cenaF);
                            cenaBD = cenaBD.setScale(5, RoundingMode.HALF_UP);
                            cenaBD = cenaBD.setScale(4, RoundingMode.HALF_UP);
                            cenaBD = cenaBD.setScale(3, RoundingMode.HALF_UP);
                            cenaBD = cenaBD.setScale(2, RoundingMode.HALF_UP);
                            
                            // Then rabatF percent is taken off and the result is rounded to cents:
                            // 12.35 with rabatF 10 gives 12.35 × 90 / 100 = 11.115, which becomes
                            // 11.12. Dividing by 100 always terminates, so the plain divide cannot
                            // throw.
                            cenaBD = cenaBD.multiply(BigDecimal.valueOf(100.00 - rabatF));
                            cenaBD = cenaBD.divide(new BigDecimal(100));
                            cenaBD = cenaBD.setScale(2, BigDecimal.ROUND_HALF_UP);
                           
                           // Rows with an empty currency get " zł". The tap handler and the dialog
                           // read the price back by cutting the last three characters, and the tap
                           // handler accepts only this " zł" ending.
                           if(mCursor.getString(waluta).equals("") ){
                              hm.put("cena", String.valueOf(cenaBD) + " zł");
                           }else{
                              hm.put("cena", String.valueOf(cenaBD) + " " + mCursor.getString(waluta));
                           }
                           
                        }else{
                           // "<brak>" marks a product without a price; reading it back as a number
                           // fails later and falls back to 0.
                           hm.put("cena", "<brak>");
                        }
                        if(mCursor.isNull(waluta)==false){ hm.put("waluta", mCursor.getString(waluta));
                        }
                        // Quantities start as null. The second pass fills them only for products
                        // already on the order, and the adapter treats null as 0.
                        hm.put("ilosc", null);
                        hm.put("_ILOSC", null);
                        
                        mylist.put(mCursor.getString(idtw), hm); 
               }
            } finally {
               mCursor.close();
            }
            
            // Second pass over this order's lines in ses_zp. For each product present in the list
            // it replaces the shown price with the line's stored price, rounded in the same steps
            // and always ending in " zł", and it sets the saved ilosc and the working _ILOSC.
            // Lines whose products were filtered out are skipped.
            int idtow = 0;
            int cena_nowa = 1;
            int ilosc2 = 2;
            int _ILOSC2 = 3;
            groupBy  = "idtw";
			String [] cols1 = { "idtw", "cena", "ilosc", "_ILOSC", "idzo" };
			mCursor  = sec_db.select_obj("ses_zp", cols1, "idzo = " + Long.toString(idzoL), groupBy, "idzo DESC");
			try {
				mCursor.moveToPosition(-1);
				while (mCursor.moveToNext()){ 
					String idtowaru = mCursor.getString(idtow);
					if(mylist.containsKey(idtowaru)) {
						if(mCursor.isNull(cena_nowa)==false) {
							// new BigDecimal(double) keeps the double's full binary value, so a
							// stored 12.35 starts as 12.34999…; the five-decimal step already
							// brings it to 12.35000, and it ends as 12.35.
							BigDecimal cenanBD = new BigDecimal(mCursor.getDouble(cena_nowa));
				         
							Log.wtf("cenanBD", cenanBD.toString());
							
							cenanBD = cenanBD.setScale(5, BigDecimal.ROUND_HALF_UP);
							cenanBD = cenanBD.setScale(4, BigDecimal.ROUND_HALF_UP);
							cenanBD = cenanBD.setScale(3, BigDecimal.ROUND_HALF_UP);
							cenanBD = cenanBD.setScale(2, BigDecimal.ROUND_HALF_UP);

							Log.wtf("cenanBD", cenanBD.toString());												
							
                           mylist.get(idtowaru).put("cena", cenanBD + " zł");    
                        }
						mylist.get(idtowaru).put("ilosc", mCursor.getString(ilosc2));
						mylist.get(idtowaru).put("_ILOSC", mCursor.getString(_ILOSC2));
					}
				}
			} finally {
				mCursor.close();
			}

			// twList is replaced as a whole with the maps in query order. It is static and the
			// scan watcher reads it as well.
			twList = new ArrayList<>(mylist.values());
			sec_db.close();
            return twList;
        }
        
        @Override
        protected void onProgressUpdate(Void... v) {
			super.onProgressUpdate(v);
            ac_lista_ilosc.setText(Integer.toString(cnt));
        }
        
        @Override
        protected void onPostExecute(List<HashMap<String, String>> twList) {
            
            // The from keys and the view ids pair by position: kod to towa_kod, nazwa to
            // towa_nazwa, stanHandl to towa_stan, cena to towa_cena_jednostkowa and _ILOSC to
            // towa_liczba. EfficientAdapter then reformats towa_liczba.
            String [] from = { "kod", "nazwa", "stanHandl", "cena", "_ILOSC" };
            SimpleAdapter adapter = new EfficientAdapter(getBaseContext(), twList, R.layout.activity_zamowienie_add_pozycja_listitem, from, new int[] {R.id.towa_kod, R.id.towa_nazwa, R.id.towa_stan, R.id.towa_cena_jednostkowa, R.id.towa_liczba});
            
            // The stored scroll position is read once and its sec_conf row deleted. It therefore
            // applies only on the first load after onBackPressed or sec_onZapisz_toDo stored it: a
            // stored 37 opens with row 37 at the top, and later reloads start at row 0.
            sec_SQLite databaseConnection = new sec_SQLite(context);
    		int listViewPosition = 0;
    		Cursor helpingCursor = databaseConnection.select_one_field("sec_conf","wartosc", "klucz = 'ZamowienieAddPozycja'");
   	        if ((helpingCursor.getCount()>0) && (helpingCursor.isNull(0)==false)){listViewPosition = helpingCursor.getInt(0);}
   	        helpingCursor.close();
   	        databaseConnection.delete_obj("sec_conf", "klucz = 'ZamowienieAddPozycja'");
   	        databaseConnection.close();
            
        	// The screen's one watcher is attached again after every load. The scan handler detaches
        	// it after each scan.
        	barcodeHandler = (EditText) findViewById(R.id.scannerHandler);
    		if(barcodeHandler != null)
        		{barcodeHandler.removeTextChangedListener(tw); barcodeHandler.addTextChangedListener(tw);
        		}
            
            towpozlista = (ListView) findViewById(R.id.towpozlista);
            towpozlista.setFastScrollEnabled(true);
            towpozlista.setAdapter(adapter);
            towpozlista.setSelection(listViewPosition);
            towpozlista.setTextFilterEnabled(true);
            
            // Registering the list for a context menu makes a long press on a row open the
            // quantity dialog in onCreateContextMenu.
            registerForContextMenu(towpozlista);
            
        }
    }
    	
        /**
         * Handles barcode scanner input typed into the hidden scannerHandler field. A scan counts
         * as complete when the text ends with a newline, and the scanned amount is added to the
         * product's working quantity.
         */
        TextWatcher tw = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length()>0) {
					// Only text ending in "\n" is handled; until then the characters keep
					// collecting. Clearing the field runs this method again with empty text, which
					// the length check skips.
					if (s.toString().subSequence(s.length()-1, s.length()).equals("\n")) {
						  String input = s.toString().subSequence(0, s.length()-1).toString();
						  barcodeHandler.setText("");
						  
						  if (input.length()>0) {
							  String inputSQL = input.replace("'", "''");
							  int lp = 0;
							  	sec_SQLite db = new sec_SQLite(context);
						         // The ses_tw_op lookup by kodkreskowy must give exactly one row
						         // with non-null ilosc and idtw. That row's ilosc is the amount
						         // one scan adds.
						         Cursor c = db.select_one_field("ses_tw_op","ilosc, idtw","kodkreskowy = '"+inputSQL+"'");
						         if (c.getCount()==1){
									  if((c.isNull(0)==false) && (c.isNull(1)==false) ){
			                                    //pobranie aktualnego lp		                                    
			                                    sec_SQLite db2 = new sec_SQLite(context);
			                             		// lp is the next line number, the order's line count
			                             		// plus one: 4 lines give 5.
			                             		Cursor c2  = db2.select_one_field("ses_zp", "count()+1", "idzo = " + idzoL);
			                             		if (c2.getCount()>0) { lp = c2.getInt(0); }
			                                 	c2.close();
										 
			                                 	//pobranie ilości
			                                 	double iloscc = 0.0D; 
												// Reads the product's current working quantity on
												// the order, 0 if it has no line, and adds the
												// scanned amount: 2 already ordered plus a scanned 6
												// gives 8.
												c2  = db2.select_one_field("ses_zp", "_ILOSC, iloscwp", "idzo="+ idzoL +" AND idtw = "+c.getString(1)+"");
		                                    	if ((c2.getCount()>0) && (c2.isNull(0)==false)){ iloscc = c2.getDouble(0); }
												c2.close();
		                                    	
	                                    		Log.wtf("ILOSCCCCC", "" + iloscc);
												iloscc = iloscc + c.getDouble(0);
												
												Log.wtf("ILOSCCCCC222222222", "" + iloscc);
												
			                                 	  
			                                 	//pobranie ceny i wpisanie ilości do listy towarów
												double cena = 0.0D;
										        for (int i = 0; i < twList.size(); i++){
										            if (twList.get(i).get("idtw").equals(c.getString(1))){   
										            	
										            	
										            	// Takes the listed price by dropping its
										            	// three-character currency suffix. The updated
										            	// quantity is also written into the shared list so
										            	// the next draw shows it. A product without a price
										            	// ("<brak>") keeps 0, as in the quantity dialog.
										            	try { cena = Double.parseDouble(twList.get(i).get("cena").replace(",", ".").substring(0, twList.get(i).get("cena").length()-3)); } catch (NumberFormatException e) {}
										            
											        	twList.get(i).put("_ILOSC", String.valueOf(iloscc)); 
											        	
											 
												}
										        }
                                      		// A price already stored on the order line takes
                                      		// precedence over the listed one, so a price set in
                                      		// the dialog is kept through later scans.
                                      		c2  = db.select_one_field("ses_zp", "cena", "idzo="+ idzoL + " AND idtw = "+c.getString(1)+"");
                                  			if ((c2.getCount()>0) && (c2.isNull(0)==false)) {  cena = c2.getDouble(0); } 
                                  			c2.close();

			                                 	db2.close(); 
			                                 	
			                                    //dodanie do zamówienia     
			                                    sec_putZoData(idzoL,c.getString(1),String.valueOf(iloscc),"_ILOSC",String.valueOf(cena),lp);	

		                                                                                             
	    					                    // The watcher is detached after each scan. The
	    					                    // reload below attaches it again in
	    					                    // onPostExecute.
	    					                    barcodeHandler.removeTextChangedListener(tw);
								  }
			                  else { Toast.makeText(context, "Nieprawidłowy kod kreskowy.", Toast.LENGTH_SHORT).show();
			                   barcodeHandler.removeTextChangedListener(tw); }
			               } else
			               {
							   c.close();
							   // Without a single ses_tw_op match, ses_tw is tried by kodpaskowy.
							   // A match there shows no toast and adds nothing; no match shows the
							   // invalid-code toast. In every case the watcher stays detached
							   // until the reload below attaches it again.
							   c = db.select_one_field("ses_tw","idtw","kodpaskowy = '"+inputSQL+"'");
							   if (c.getCount()==1){
				                   barcodeHandler.removeTextChangedListener(tw);
							   } else
							   {Toast.makeText(context, "Nieprawidłowy kod kreskowy.", Toast.LENGTH_SHORT).show();
				                   barcodeHandler.removeTextChangedListener(tw);}
							  
							  
			               }
			       
			            c.close();
			            db.close();
			            // Every non-empty scan reloads the list, so the quantities and order shown
			            // come from the database again.
			            if(wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
			            wczytajDane_asyncTask = new WczytajDane().execute();

		                 }
					}
				}
			}        	
        };
    
	/**
	 * Hidden scanner input field. It is found in onPostExecute and is null until the first load
	 * has finished.
	 */
	EditText barcodeHandler;
	
    /**
     * SimpleAdapter that, after the default binding, reformats the quantity cell and colours it by
     * comparing the working _ILOSC with the saved ilosc. It also makes a tap on that cell add 1 to
     * the line. Because the class is static, it reaches the order through the outer class's static
     * fields.
     */
    private static class EfficientAdapter extends SimpleAdapter {
    	
		protected static final boolean[] isSelected = null;
        private LayoutInflater mInflater;
        @SuppressWarnings("deprecation")
		private Drawable kolor_orange;
        @SuppressWarnings("deprecation")
		private Drawable kolor_red;
        @SuppressWarnings("deprecation")
		private Drawable kolor_selector;
        @SuppressWarnings("deprecation")
		private Drawable kolor_normal;
			private ListView lv;
        @SuppressWarnings("deprecation")
		public EfficientAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String [] from, int [] to) {
            super(context, data, resource, from, to);
            mInflater = LayoutInflater.from(context);
            
             // The four backgrounds are loaded once per adapter and shared by all rows.
             kolor_red = context.getResources().getDrawable(R.drawable.status_darkred);
             kolor_orange = context.getResources().getDrawable(R.drawable.status_darkorange);
             kolor_selector = context.getResources().getDrawable(R.drawable.indicator_selector);
             kolor_normal = context.getResources().getDrawable(R.drawable.indicator);
        }
        
        /**
         * Cached quantity and price views of a row, plus the quantity view's original padding. The
         * holder is stored as the row view's tag, so recycled rows skip the view lookups.
         */
        static class ViewHolder {     
            TextView towa_liczba;
            TextView towa_wartosc;
            int pL, pT, pR, pB;
        }
        
        @SuppressWarnings("unchecked")
	     @Override
	     public View getView(final int position, View convertView, final ViewGroup parent) {
	    	 
	    	 final HashMap<String, String> o = (HashMap<String, String>) getItem(position);
	    	 
	         View convView = (View) super.getView(position, convertView, parent);
	
	         // A fresh row has no tag and gets a new holder. Its padding is read before any
	         // background is set, so it is the layout's own padding.
	         ViewHolder holder = (ViewHolder) convView.getTag(); 
	         
	
	         if (holder==null) {
	             holder = new ViewHolder();
	             holder.towa_liczba = (TextView) convView.findViewById(R.id.towa_liczba);
	             holder.towa_wartosc = (TextView) convView.findViewById(R.id.towa_cena_jednostkowa);
	             holder.pL = holder.towa_liczba.getPaddingLeft();
	             holder.pT =  holder.towa_liczba.getPaddingTop();
	             holder.pR =  holder.towa_liczba.getPaddingRight(); 
	             holder.pB =  holder.towa_liczba.getPaddingBottom();
	             convView.setTag(holder);
	         }
	         
	         // Whole numbers show without decimals, numbers with one decimal show it after a
	         // comma, and finer values are cut to one decimal with "..." added: 3.0 gives "3", 2.5
	         // gives "2,5" and 1.25 gives "1,2...". BigDecimal.equals also compares scale, and
	         // BigDecimal.valueOf(0.0) has scale 1, which matches the remainders of values such as
	         // 3.0.
	         double ilosc=0.0d;
	         if (o.get("_ILOSC") != null) {
	        	 ilosc = Double.parseDouble(o.get("_ILOSC"));
	         } 
	         BigDecimal modZeroPointOne = BigDecimal.valueOf(ilosc);
		        modZeroPointOne = modZeroPointOne.remainder(BigDecimal.valueOf(0.1));
		        
		        BigDecimal modOne = BigDecimal.valueOf(ilosc);
		        modOne = modOne.remainder(BigDecimal.valueOf(1));
	         
	         BigDecimal iloscBD = BigDecimal.valueOf(ilosc);
	         String iloscS = "";
	         
	         if (modOne.equals(BigDecimal.valueOf(0.0))) {
	             iloscS = iloscBD.setScale(0, BigDecimal.ROUND_DOWN).toString().replace(".", ",");
	             holder.towa_liczba.setText(iloscS); 
		        }
		        else if (modZeroPointOne.equals(BigDecimal.valueOf(0.0))) {
	             iloscS = iloscBD.setScale(1, BigDecimal.ROUND_DOWN).toString().replace(".", ",");
	             holder.towa_liczba.setText(iloscS); 
		        }
		        else {
	             iloscS = iloscBD.setScale(1, BigDecimal.ROUND_DOWN).toString().replace(".", ",");
	             iloscS += "...";
	             holder.towa_liczba.setText(iloscS); 
		        }
	         
	         
			// Wybieranie koloru liczby
			float iloscTmp=0, _ILOSCTmp = 0;
			String oBuf = o.get("ilosc");
			if (oBuf != null) { iloscTmp = Float.parseFloat(o.get("ilosc")); };
			String oBuf1 = o.get("_ILOSC");
			if (oBuf1 != null) { _ILOSCTmp = Float.parseFloat(o.get("_ILOSC")); };
			
			// The background is orange when _ILOSC is above 0 and differs from the saved ilosc,
			// red when _ILOSC is 0 but ilosc is above 0, and normal otherwise. When both are 0 the
			// text is cleared, so products not on the order show an empty cell: ilosc 5 with
			// _ILOSC 7 is orange, and ilosc 5 with _ILOSC 0 is red.
			Drawable kolor = kolor_normal;
			if ((_ILOSCTmp > 0) && (_ILOSCTmp != iloscTmp)) { kolor = kolor_orange; } 
			if ((_ILOSCTmp == 0)) { 
				if (iloscTmp > 0 ){ kolor = kolor_red; }
				else {kolor = kolor_normal; holder.towa_liczba.setText(""); }
			}
			
			// Padding is restored after the background is set because a new background drawable
			// can replace the view's padding with its own. setBackground needs API 16; older
			// versions use setBackgroundDrawable.
			if(Build.VERSION.SDK_INT>=16){ holder.towa_liczba.setBackground(kolor); holder.towa_liczba.setPadding(holder.pL, holder.pT, holder.pR, holder.pB); }
			else { holder.towa_liczba.setBackgroundDrawable(kolor); holder.towa_liczba.setPadding(holder.pL, holder.pT, holder.pR, holder.pB); }

	         final ViewHolder holderFinal = holder;
	         
	         // The listener is set again on every getView, so a recycled row acts on its current
	         // map o and not on the one it first showed.
	         holder.towa_liczba.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v) {
	            	 
	      	            // The price is the shown price text without its last three characters, or
	      	            // 0 if that does not parse. Only rows whose text ends with " zł" can be
	      	            // raised; any other row shows a toast.
	      	            String towa_wartoscS=holderFinal.towa_wartosc.getText().toString();
						 Double wartF = 0.0;
				 	  	try{
				 	  		wartF = (Double.parseDouble(towa_wartoscS.substring(0, towa_wartoscS.length()-3).replace(",", ".")));
						} catch (Exception e){
							wartF = 0.00;
						}
	 	            		String plnS = towa_wartoscS.substring(towa_wartoscS.length()-3, towa_wartoscS.length()); //is it PLN?
	 	            		if (!plnS.equals(" zł")) { //sprawdz czy 3 ostatnie znaki to zł
								Toast.makeText(context,
										"Cena walutowa. Pozycja nie może zostać dodana do zamówienia.",
                                        Toast.LENGTH_SHORT).show();
						}		
						else{
                            String iloscS = holderFinal.towa_liczba.getText().toString().replace(",", ".");
                            double ilosc=0.0d;
                            // An empty cell, where both quantities are 0, counts from 0; otherwise
                            // counting starts from the map's _ILOSC, so 2.5 becomes 3.5 and shows
                            // "3,5".
                            if (!iloscS.equals("")) { 
                                ilosc = Double.parseDouble((String) o.get("_ILOSC"));
							}
								ilosc = ilosc + 1.00;
								
								BigDecimal modZeroPointOne = BigDecimal.valueOf(ilosc);
						        modZeroPointOne = modZeroPointOne.remainder(BigDecimal.valueOf(0.1));
						        
						        BigDecimal modOne = BigDecimal.valueOf(ilosc);
						        modOne = modOne.remainder(BigDecimal.valueOf(1));

								
								// lp takes the next line number, which moves the tapped line up on
								// the next load.
								int lp = 0;							
								//pobranie aktualnego lp
								sec_SQLite db  = new sec_SQLite(context);
								Cursor c  = db.select_one_field("ses_zp", "count()+1", "idzo = " + idzoL);
								if (c.getCount()>0) { lp = c.getInt(0); }
								c.close();
								db.close();
								
								// Writes the new working quantity with the shown price. The row
								// map is updated afterwards, so the next getView shows the same
								// value without a reload.
								sec_putZoData(idzoL,o.get("idtw"),Double.toString(ilosc),"_ILOSC",wartF.toString(),lp);
								
								BigDecimal iloscBD = BigDecimal.valueOf(ilosc);
								String iloscStr = "";
						        
								 if (modOne.equals(BigDecimal.valueOf(0.0))) {
						             iloscStr = iloscBD.setScale(0, BigDecimal.ROUND_DOWN).toString().replace(".", ",");
						             holderFinal.towa_liczba.setText(iloscStr); 
							        }
							        else if (modZeroPointOne.equals(BigDecimal.valueOf(0.0))) {
						             iloscStr = iloscBD.setScale(1, BigDecimal.ROUND_DOWN).toString().replace(".", ",");
						             holderFinal.towa_liczba.setText(iloscStr); 
							        }
							        else {
						             iloscStr = iloscBD.setScale(1, BigDecimal.ROUND_DOWN).toString().replace(".", ",");
						             iloscStr += "...";
						             holderFinal.towa_liczba.setText(iloscStr); 
							        }
								
								// After a tap that started from 0 or more, the quantity is at
								// least 1, so the cell turns orange.
								Drawable kolor = kolor_normal;
								
								if (ilosc == 0 ){ kolor = kolor_red; }
								else { kolor = kolor_orange; } 
								
								if(Build.VERSION.SDK_INT>=16){ holderFinal.towa_liczba.setBackground(kolor); holderFinal.towa_liczba.setPadding(holderFinal.pL, holderFinal.pT, holderFinal.pR, holderFinal.pB); }
								else { holderFinal.towa_liczba.setBackgroundDrawable(kolor); holderFinal.towa_liczba.setPadding(holderFinal.pL, holderFinal.pT, holderFinal.pR, holderFinal.pB); }
									
								  String _ilosc = String.valueOf(ilosc).replace(",", ".");
								o.put("_ILOSC", _ilosc);
								// Refreshes the totals in the action bar and flags the change for
								// onBackPressed.
								ZamowienieAddPozycja.sec_set_actionBarTitle();
								zmina_stanu_pozycji=true;
						}
	              }
	         });
	         return convView;
	     } 
    }
	
    /**
     * The order of steps matters. The action bar, which creates ac_sfiltr, comes first, and the
     * extras set idzoL and the price fields before the first load. The lists and drawer views are
     * bound before onCreate_filtr attaches its listeners, and the first load starts before the
     * order header is read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_zamowienie_add_pozycja);
        instance = this;
        
        context = getApplicationContext();
        activity = this;
        resources = this.getResources();
        
		onCreate_ActionbarDrawer();
        
        // Without extras, the static order fields keep whatever an earlier instance left in them.
        Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                       idzoL = extras.getLong("idzo");
                      rabatF = extras.getDouble("rabat");
                      grupacenL = extras.getLong("grupacen");
                      typcenyL = extras.getLong("typceny");    
                      sfiltr = extras.getString("sfiltr");
	    }

        onCreate_getLists();
        onCreate_MenuRight();
		onCreate_filtr();
		
		LinearLayout ac_anuluj = (LinearLayout) findViewById(R.id.ac_cancelb);
		ac_anuluj.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	sec_onAnuluj_toDo();  
            }
        });

		LinearLayout ac_zapisz = (LinearLayout) findViewById(R.id.ac_saveb);
        ac_zapisz.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
        	   	
        	   sec_onZapisz_toDo();
           }
        });
        
        if(wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
        wczytajDane_asyncTask = new WczytajDane().execute();

            TextView jeda = (TextView) findViewById(R.id.TextView02);
            TextView dwa = (TextView) findViewById(R.id.TextView03);

            Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensedLight.ttf");

            jeda.setTypeface(custom_font);
            dwa.setTypeface(custom_font);

        sec_SQLite sec_db = new sec_SQLite(context,false);
		      
		String numerZo = "";
		String khZo = "";
		
        // The header shows numer and nazwa from lista_zamowien for this order; a null column
        // leaves its text empty.
        Cursor mCursor = sec_db.select_one_field("lista_zamowien","numer, nazwa","idzo = " + idzoL);
        if (mCursor.getString(0) != null) { numerZo = mCursor.getString(0); }
        if (mCursor.getString(1) != null) { khZo = mCursor.getString(1); }
        mCursor.close();
        sec_db.close();
        
        // A non-empty carried-over filter changes the query text, which fires onQueryTextChange;
        // that cancels the load started above and starts a filtered one.
        ac_sfiltr = (SearchView) findViewById(R.id.ac_sfiltr);
		ac_sfiltr.setQuery(sfiltr, true);
        
        TextView tview = (TextView) findViewById(R.id.ab_text3);
        tview.setText(numerZo);
        TextView tview2 = (TextView) findViewById(R.id.ab_text4);
        tview2.setText(khZo);
        
        sec_set_actionBarTitle();
    }
    
    /**
     * Static so the adapter and dialogs can call it; it needs instance set. It shows the saved and
     * working quantity sums as "saved | working", such as "5 | 7". It also shows the value
     * SUM(cena*_ILOSC) rounded to cents with a comma: 2.50 × 3 plus 1.20 × 2 shows "9,90".
     */
    private static void sec_set_actionBarTitle(){
     sec_SQLite sec_db = new sec_SQLite(context,false);
     String [] cols  = { "sum(ilosc)", "sum(_ILOSC)" };
     Cursor mCursor = sec_db.select_obj("ses_zp", cols, "idzo = " + Long.toString(idzoL));
	       if (mCursor != null) {
	           mCursor.moveToFirst();
	           String iloscS="0";
	           String _iloscS="0"; 
	             if (mCursor.isNull(0)==false) { iloscS = mCursor.getString(0); }
	             if (mCursor.isNull(1)==false) { _iloscS = mCursor.getString(1); }
	
	             BigDecimal cena = new BigDecimal(0);
	
	            String [] cols2  = { "SUM(cena*_ILOSC)" };
	             mCursor.close();
	             mCursor = sec_db.select_obj("ses_zp", cols2, "idzo = " + Long.toString(idzoL));
	             if (mCursor != null && mCursor.getCount()>0) {
	                cena = BigDecimal.valueOf(mCursor.getDouble(0)).setScale(2, BigDecimal.ROUND_HALF_UP);
	             }
	             if (mCursor != null) mCursor.close();
	             
	             TextView ab_text6 = (TextView)instance.findViewById(R.id.ab_text6);
	             if (cena.doubleValue()== 0) { ab_text6.setText("0,00"); } else { ab_text6.setText(cena.toString().replace(".", ",")); }
	
	             TextView actionBarTitle = (TextView)instance.findViewById(R.id.ab_text2);
	   	         actionBarTitle.setText(iloscS.replace(".", ",") + " | " + _iloscS.replace(".", ","));
	       }
       sec_db.close();
  }
    
   /**
    * Binds the drawer views again and points instance at this screen for the static title method.
    */
   @Override
    protected void onResume() {
        super.onResume();
	        ZamowienieAddPozycja.instance = this; 
	        onCreate_MenuRight();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        ZamowienieAddPozycja.instance = this;
        
    	if (dialog !=null) { dialog.dismiss();}
    }
    
    /**
     * With a change flagged, this asks whether to save. Yes runs sec_onZapisz_toDo; no stores the
     * scroll position and runs sec_onAnuluj_toDo. Without a flagged change it only stores the
     * position and finishes, leaving ses_zp as it is.
     */
    @Override
	public void onBackPressed() {
		  DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog, int which) {
			  switch (which){
			    case DialogInterface.BUTTON_POSITIVE:
			        sec_onZapisz_toDo(); 
			    	break;
	
			    case DialogInterface.BUTTON_NEGATIVE:
			    	
			    	if (towpozlista != null) {
			    		sec_SQLite databaseConnection = new sec_SQLite(context);
			            // The first visible row is kept in sec_conf under the key
			            // ZamowienieAddPozycja. The next load of this screen scrolls to it and
			            // deletes the row.
			            int listviewposition = towpozlista.getFirstVisiblePosition();
			            String [] columns = { "klucz", "wartosc" };
			            String [] values = { "ZamowienieAddPozycja", String.valueOf(listviewposition)};
			            databaseConnection.insert_obj("sec_conf", columns, values);
			            databaseConnection.close();
			    	}
			    	
			    	sec_onAnuluj_toDo();
			        break;
			    }
			  }
			};
			
			if (zmina_stanu_pozycji) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ZamowienieAddPozycja.this);
			String title = "Czy zapisać zmiany?"; 
			builder.setMessage(title).setPositiveButton("Tak", dialogClickListener).setNegativeButton("Nie", dialogClickListener).show();
			} else {
				sec_SQLite databaseConnection = new sec_SQLite(context);
				int listviewposition = towpozlista != null ? towpozlista.getFirstVisiblePosition() : 0;
				String [] columns = { "klucz", "wartosc" };
				String [] values = { "ZamowienieAddPozycja", String.valueOf(listviewposition)};
				databaseConnection.insert_obj("sec_conf", columns, values);
				databaseConnection.close();
				finish();
			}
		}
    
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
   }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.zamowienie_add_pozycja, menu);
       return true;
    }
    
    /**
     * Long-press dialog for one row's quantity and price. It edits the row map taken from the
     * list, writes the line through sec_putZoData, then redraws the list and refreshes the totals.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
       AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
       int AdapterPosition = info.position;
       if (v.getId()==R.id.towpozlista) {
          ListView lv = (ListView) findViewById(R.id.towpozlista);
          final HashMap<String, String> o = (HashMap<String, String>) towpozlista.getItemAtPosition(AdapterPosition);
      	  final Dialog dialogNew = new Dialog(this);
			dialogNew.setContentView(R.layout.dialog_edycja_ilosci);
			dialogNew.setTitle("Edycja ilości");

			final EditText editNumber = (EditText) dialogNew
                      .findViewById(R.id.editNumber);
			final EditText editCena = (EditText) dialogNew
					.findViewById(R.id.editCena);
			Button editOK = (Button) dialogNew
					.findViewById(R.id.editOK);
			Button editZero = (Button) dialogNew
					.findViewById(R.id.editZero);

            // The quantity field is filled with the working quantity, using a comma, or left
            // empty. The price field gets the shown text without its last three characters, so
            // "12.35 zł" gives "12,35".
            String iloscS = "";
            if ((o.get("_ILOSC") != null) && (o.get("_ILOSC") != "")) {iloscS = o.get("_ILOSC").replace(".", ",");}
  			if (iloscS != ""){ editNumber.setText(iloscS); } else { editNumber.setText(""); }
  			
  			String cenastr= o.get("cena").substring(0, o.get("cena").length()-3);
  			cenastr=cenastr.replace(".", ",");
  			editCena.setText(cenastr);
				
			sec_SQLite sec_db = new sec_SQLite(context,false);
			Cursor mCursor;
		
            // The price field and its label are hidden when sec_conf's edycja_ceny_sprzedazy value
            // is "0", which is also Accessright's starting value. A hidden field still holds the
            // prefilled price, and OK writes that price back.
            mCursor = sec_db.select_one_field("sec_conf", "wartosc", "klucz = 'edycja_ceny_sprzedazy'");
	        if ((mCursor != null) && (mCursor.getCount() > 0)) {
	           for(int i=0; i < mCursor.getCount() ; i++) {
	              mCursor.moveToPosition(i);
	              Accessright = mCursor.getString(i);
	           }
	        }
	        if (mCursor != null) mCursor.close();
	        sec_db.close();

	    	if (Accessright.equalsIgnoreCase("0")) { //jeśli jest 0 to wyłącz
	    	editCena.setVisibility(View.GONE);
			TextView zl = (TextView)dialogNew.findViewById(R.id.textViewZL);
			zl.setVisibility(View.GONE);
	    }

			editOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty quantity counts as 0. The price is rounded to cents with HALF_UP,
					// or set to 0 if it does not parse, and is written both to the row map and to
					// the order line, with lp set to the next line number.
					String iloscS = editNumber.getText().toString().replace(",", ".");;
					  if (iloscS.matches("")) {iloscS = "0";}
					  HashMap<String, String> o = (HashMap<String, String>) towpozlista.getItemAtPosition(AdapterPosition);
					  BigDecimal cenaSBD = new BigDecimal(0);
					if (editCena.getText().toString() != "") {
						String cenaS = editCena.getText().toString().replace(",", ".");
				        try {
				            cenaSBD = new BigDecimal(Double.parseDouble(cenaS));
				        } catch (Exception e){
							cenaSBD = new BigDecimal(0.00);
						}
						
						cenaSBD = cenaSBD.setScale(2, BigDecimal.ROUND_HALF_UP);
						o.put("cena", cenaSBD + " zł");
					} else {
                        String cenaS = editCena.getText().toString();
						o.put("cena", "0 zł");
					}
					int lp = 0;
					//pobranie aktualnego lp
					sec_SQLite db  = new sec_SQLite(context);
					Cursor c  = db.select_one_field("ses_zp", "count()+1", "idzo = " + idzoL);
					if (c.getCount()>0) { lp = c.getInt(0); }
					c.close();
					db.close();
					sec_putZoData(idzoL,o.get("idtw"),iloscS,"_ILOSC",cenaSBD.toString().replace(",","."),lp);
					o.put("_ILOSC", iloscS);
					// notifyDataSetChanged redraws the list from the edited maps without a
					// database reload.
					BaseAdapter adapter = (BaseAdapter) lv.getAdapter();
          			adapter.notifyDataSetChanged();
          			ZamowienieAddPozycja.sec_set_actionBarTitle();
					zmina_stanu_pozycji=true;
					ZamowienieAddPozycja.sec_set_actionBarTitle();
					dialogNew.dismiss();
				}
			});
			
			// Sets the working quantity to 0 and passes the typed price; lp -1 leaves the line's
			// lp as null. An empty price field makes sec_putZoData compute the price from the list
			// price. A line left at 0 is deleted by sec_onZapisz_toDo, while cancelling gives it
			// back its saved quantity.
			editZero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					EditText editCena = (EditText) dialogNew.findViewById(R.id.editCena);
					String cenaS = editCena.getText().toString().replace(",", ".");

                    String iloscS = "0";
					HashMap<String, String> o = (HashMap<String, String>) towpozlista.getItemAtPosition(AdapterPosition);
						o.put("_ILOSC", iloscS);
						BaseAdapter adapter = (BaseAdapter) lv.getAdapter();
          			adapter.notifyDataSetChanged();
          			sec_putZoData(idzoL,o.get("idtw"),iloscS,"_ILOSC",cenaS,-1);
					zmina_stanu_pozycji=true;
					ZamowienieAddPozycja.sec_set_actionBarTitle();
					dialogNew.dismiss();
                }
            });

			dialogNew.show();
			
       }
    }

    private ProgressDialog dialog;

	/**
	 * Writes one product's line of order idzo. It looks up the product's unit and VAT id in
	 * ses_tw, its price for grupacenL in ses_cn and the VAT fraction in ses_vat, and it computes
	 * the price from these when nowa_cena is empty. It then updates the existing line, and inserts
	 * a new one when no row was updated. kolumna_ilosc names the quantity column; every caller
	 * here passes "_ILOSC", so the saved ilosc is left alone until save.
	 */
	private static void sec_putZoData(long idzo, String towar_id, String ilosc, String kolumna_ilosc, String nowa_cena, int lp){

	    sec_SQLite sec_db = new sec_SQLite(context,true);
	    String tw_id = "";
	    String tw_jm = "";
	    String tw_stvat="0";
	    
	    String [] cols = { "idtw", "nazwa", "jm", "vatsp" };
	    // towar_id goes into the SQL unquoted, so it must be a numeric product id.
	    Cursor mCursor = sec_db.select_obj("ses_tw", cols, "idtw = " + towar_id);
	    if (mCursor != null && mCursor.getCount()>0 ) {
	       
	          tw_id = mCursor.getString(0);
	          mCursor.getString(1);
	          if(mCursor.isNull(2)==false) tw_jm = mCursor.getString(2);
	          if(mCursor.isNull(3)==false) tw_stvat = mCursor.getString(3);
	    }
	    
	    double cenaF = 0.00;
	    double stvatF = 0.00;
	    
	    String [] cols1 = { "cena" };
	    if (mCursor != null) mCursor.close();
	    // Without a price row for the group, cenaF stays 0.
	    mCursor = sec_db.select_obj("ses_cn", cols1, "idpm = " + tw_id + " AND typ = " + Long.toString(grupacenL));
	    if (mCursor != null && mCursor.getCount()>0) {
	    	cenaF = mCursor.getDouble(0);
	    }
	    
	    String [] cols2 = { "wartosc" };
	    // A product without a VAT id uses "0" so that the lookup still forms a complete statement.
	    if (tw_stvat.length()<1) tw_stvat = "0";
	    if (mCursor != null) mCursor.close();
	    mCursor = sec_db.select_obj("ses_vat", cols2, "idxt = " + tw_stvat);
	    if (mCursor != null && mCursor.getCount()>0) {
	    	stvatF = mCursor.getDouble(0);
	    }
	    mCursor.close();
	    double cena;
	    // The computed price is the list price, plus VAT when typcenyL is 1 and grupacenL is not
	    // 4, minus rabatF percent, not rounded: 20.00 with VAT 0.23 and rabatF 10 gives 20 × 1.23
	    // × 90 / 100 = 22.14.
	    if ("".equals(nowa_cena)){ 
	          if(typcenyL == 1 && grupacenL != 4){
	             cena = (cenaF * (1 + stvatF) * (100.00 - rabatF) / 100.00);
		         } else {
		            cena = (cenaF * (100.00 - rabatF) / 100.00);
		         }
	    	nowa_cena = String.valueOf(cena);
	    }
	    
	    Log.wtf("ilosc ipdate", ilosc);
	    String [] cols3 = { kolumna_ilosc, "cena", "lp" };
	    // An lp of -1 puts null in the lp slot; any other value becomes the line's number.
	    String [] vals = { ilosc, nowa_cena, lp == -1 ? null : String.valueOf(lp)};
	    long rowsAffected = sec_db.update_obj("ses_zp", cols3, vals, "idzo = " + Long.toString(idzo) + " AND idtw = " + tw_id);
	    Log.wtf("rowsAffected1", rowsAffected + "");
        // A new line gets ilosc in both the quantity column and iloscwp, but the ilosc column
        // itself is not set. While ilosc stays NULL, sec_onAnuluj_toDo deletes the line and
        // sec_onZapisz_toDo fills it from _ILOSC. wartNetto and wartVat use the list price cenaF:
        // rabatF 10, cenaF 20 and ilosc 3 give 54.0, and with VAT 0.23 that gives 12.42.
        if (rowsAffected == 0) {
	       
	       String [] cols4 = { "idzo", "idtw", kolumna_ilosc, "jm", "iloscwp", "jmwp", "stvat", "grupacen", "cena", 
	    		   					"wartNetto", "wartVat", "cenaBaza", "lp" };
	       String [] vals1 = { Long.toString(idzo), tw_id, ilosc, tw_jm, ilosc, tw_jm, tw_stvat, Long.toString(grupacenL), nowa_cena, 
	    		   					Double.toString((100.00-rabatF)*cenaF*Double.parseDouble(ilosc)/100.00),
	    		   					Double.toString(((100.00-rabatF)*cenaF*Double.parseDouble(ilosc)/100.00)*stvatF), 
	    		   					null, vals[2] };
	       rowsAffected = sec_db.insert_obj("ses_zp",cols4, vals1);
	       // The insert_obj result is treated as the new row's _ID, with -1 meaning failure, and
	       // the line's idzp is set to that same number.
	       if (rowsAffected != -1) { sec_db.execSQL("UPDATE ses_zp SET idzp = " + Long.toString(rowsAffected) + " WHERE _ID = " + Long.toString(rowsAffected)); }
	       String.valueOf(rowsAffected);
       }
	    
	    sec_db.close();
	}
	
	/**
	 * Working quantities become saved ones in ilosc and iloscwp, lines left at 0 or NULL are
	 * deleted, and sec_updZoData runs with the order's price settings. Then the scroll position is
	 * stored and the screen closes: a line at _ILOSC 0 is removed, and one at 7 keeps ilosc 7.
	 */
	private void sec_onZapisz_toDo() {
			
		sec_SQLite sec_db = new sec_SQLite(getApplicationContext(),true); 
        //zmiana ilości rzeczywistych na planowane
        sec_db.execSQL("UPDATE ses_zp SET ilosc = _ILOSC, iloscwp = _ILOSC WHERE idzo = " + Long.toString(idzoL));
        sec_db.execSQL("DELETE FROM ses_zp WHERE (ilosc = 0 OR ilosc IS NULL) AND idzo = " + Long.toString(idzoL));
        sec_db.close();
        
        sec_flying_methods.sec_updZoData(getApplicationContext(), idzoL, grupacenL, rabatF, typcenyL);

		sec_SQLite databaseConnection = new sec_SQLite(context);
        int listviewposition = towpozlista != null ? towpozlista.getFirstVisiblePosition() : 0;
        String [] columns = { "klucz", "wartosc" };
        String [] values = { "ZamowienieAddPozycja", String.valueOf(listviewposition)};
        databaseConnection.insert_obj("sec_conf", columns, values);
        databaseConnection.close();
			
        finish();
	}
	
	/**
	 * Working quantities go back to the saved ilosc, so lines whose ilosc is 0 or NULL are
	 * deleted, including new lines whose ilosc was never set. Then sec_updZoData runs and the
	 * screen closes without storing the scroll position.
	 */
	private void sec_onAnuluj_toDo() {
		
		sec_SQLite sec_db = new sec_SQLite(getApplicationContext(),true); 
        sec_db.execSQL("UPDATE ses_zp SET _ILOSC = ilosc WHERE idzo = " + Long.toString(idzoL));
        sec_db.execSQL("DELETE FROM ses_zp WHERE (ilosc = 0 OR ilosc IS NULL) AND idzo = " + Long.toString(idzoL));
        sec_db.close();
        
        sec_flying_methods.sec_updZoData(getApplicationContext(), idzoL, grupacenL, rabatF, typcenyL);
		
		finish();
	}
}
