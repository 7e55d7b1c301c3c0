/*
 * Lists sales documents from the local SQLite store reached through sec_SQLite, with a left
 * navigation drawer and a right filter drawer. Each filter, tick, sort or status change cancels
 * the running WczytajDane task and starts a new one. That task reads the widget state, builds a
 * WHERE fragment and an ORDER BY, queries "lista_doksp", adds per-document sums from "ses_dp", and
 * hands the row maps to a SimpleAdapter on the UI thread. onCreate must find the views and load
 * the status lists before onCreate_filtr attaches the listeners that read them. The status arrays,
 * the chosen status index and the data-changed flag are static, so they outlive a single instance
 * of the activity.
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
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.SearchView.OnQueryTextListener;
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
 * Screen holding the filterable sales document list; the first load starts in onResume, because
 * onCreate only wires views and listeners.
 */
public class DokSprzedazy extends Activity {

	/**
	 * Reset to 0 at the start of each doInBackground and set to 1 as soon as any condition is
	 * added. onProgressUpdate reads it to pick the filter icon and counter colour, and
	 * onPostExecute reads it to decide whether to show the empty-list hint.
	 */
	private Integer filter_status;	// 1 albo 0, czy filtrujemy?
	/**
	 * Application context set in onCreate, used to build intents and toasts; the status dialog
	 * uses DokSprzedazy.this instead, because a dialog needs an activity.
	 */
	private Context context;

	/**
	 * Filled together by onCreate_getLists: position 0 is "<wszystkie>" with value -1, and the
	 * remaining positions come from the "sec_st" rows in order of wartosc.
	 */
	private static CharSequence[] status_items;		
    private static Long[] status_values;					
    /**
     * Index into status_items and status_values chosen in the status dialog; -1 means nothing is
     * checked yet, and 0 is the "all" entry, which doInBackground treats as no status filter.
     */
    private static int status_selected = -1;        

	private ImageButton ac_menu;
	private ImageButton ac_right_menu;	

	private SearchView ac_sfiltr; 

	private DrawerLayout mDrawerLayout;
	private FrameLayout ac_zfiltr;
	private FrameLayout ac_menuleft; 

	private CheckBox az_zfiltr_numer_check;
	private CheckBox az_zfiltr_nip_check;
	private CheckBox az_zfiltr_kod_check;
	private CheckBox az_zfiltr_nazwa_check;
	private CheckBox az_zfiltr_miejscowosc_check;
	private CheckBox az_zfiltr_ulica_check;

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

	private Button az_zfiltr_bt_wyczysc;
	
	private Button az_zfiltr_status_param;
	private Button az_zfiltr_wartosc_param;
	
	private TextView az_zfiltr_status;
	private SearchView az_zfiltr_wartosc;
	
	/**
	 * Sort direction per column: 0 off, 1 ascending, -1 descending. The column sort click handlers
	 * keep at most one of these six non-zero by resetting the other five.
	 */
	private int az_zfiltr_numer_sort = 0; 	// 1 - ascending; -1 - descending
	private int az_zfiltr_nip_sort = 0; 		
	private int az_zfiltr_kod_sort = 0; 		
	private int az_zfiltr_nazwa_sort = 0; 		
	private int az_zfiltr_miejscowosc_sort = 0; 
	private int az_zfiltr_ulica_sort = 0; 		

	private Button ac_sync;
	private RelativeLayout ac_synch;

	/**
	 * Reassigned to a fresh connection by each doInBackground and closed at its end;
	 * onCreate_getLists and onPostExecute open their own local connections instead.
	 */
	private sec_SQLite sec_db;
	
	private ViewGroup actionBarLayout;
		
	/**
	 * Accumulated row by row in doInBackground from the list columns netto and vat; the footer
	 * totals are instead read by a separate SUM query in onPostExecute and formatted into the two
	 * S fields.
	 */
	private double summaryBrutto;
	private double summaryNetto;
	private String summaryBruttoS;
	private String summaryNettoS;

	/**
	 * Static change marker set by onDataSetChanged and cleared by DataSetIsStable; it starts as
	 * true.
	 */
	private static boolean _dataSetChanged = true;
	
	/**
	 * Latest list-loading task. Keeping it lets the next request cancel it, and AsyncTask then
	 * skips onPostExecute for the cancelled task, so an older result does not replace the adapter
	 * of a newer request.
	 */
	private AsyncTask wczytajDane_asyncTask;
	Handler handler;
	
	final ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();  
	final ArrayList<Map<String, String>> filteredData = new ArrayList<Map<String, String>>();  
	/**
	 * WHERE text from the most recent doInBackground, reused by onPostExecute so the footer totals
	 * use the same conditions as the list.
	 */
	String where;
	String whereSQL;

	/*********************** Actionbar custom + Drawer **********************/
	private void onCreate_ActionbarDrawer() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

		// pobierz widok z XML customowego actionbara 
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_menu, null);
				
		// widok + buttony
	    ActionBar actionBar = getActionBar();
		// Hiding the home icon and title leaves the bar to the inflated actionbar_menu layout.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
	    actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		// Quick search field in the action bar; its hint is the activity title, and its text is
		// matched against nip, kod and nazwa in doInBackground.
		ac_sfiltr = (SearchView) actionBarLayout.findViewById(R.id.ac_sfiltr);
		ac_sfiltr.setQueryHint(getTitle());		

		// kolor fontu w ActionBar Search
		AutoCompleteTextView search_text = (AutoCompleteTextView) ac_sfiltr.findViewById(ac_sfiltr.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		// The inner text field of the SearchView is found by the framework id
		// "android:id/search_src_text", resolved at runtime through getIdentifier, so that its
		// text colour can be changed.
		search_text.setTextColor(getResources().getColor(R.color.white));	

		ac_menu = (ImageButton) actionBarLayout.findViewById(R.id.ac_menu);

		ac_right_menu = (ImageButton) actionBarLayout.findViewById(R.id.ac_right_filtr);

		// Drawery
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// right_drawer holds the filter panel filled by onCreate_MenuRight, and left_drawer holds
		// the navigation built by onCreate_MenuLeft.
		ac_zfiltr = (FrameLayout) findViewById(R.id.right_drawer);
		ac_menuleft = (FrameLayout) findViewById(R.id.left_drawer);

		// rozszerz obszar dla chwytania drawera
        Field mDragger = mDrawerLayout.getClass().getDeclaredField("mLeftDragger");
        // Reflection reads the private left ViewDragHelper of DrawerLayout and doubles its
        // mEdgeSize, so a swipe that starts twice as far from the edge still opens the drawer; for
        // example, 20 px becomes 40 px. A missing field throws NoSuchFieldException, which
        // onCreate catches, and the steps after it, including the shadow, are then skipped.
        mDragger.setAccessible(true);
        ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(mDrawerLayout);
        Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
        mEdgeSize.setAccessible(true);
        int edge = mEdgeSize.getInt(draggerObj);
        mEdgeSize.setInt(draggerObj, edge * 2);

        // Same doubling for the right-side dragger, which opens the filter drawer.
        Field mDragger2 = mDrawerLayout.getClass().getDeclaredField("mRightDragger");
        mDragger2.setAccessible(true);
        ViewDragHelper draggerObj2 = (ViewDragHelper) mDragger2.get(mDrawerLayout);
        Field mEdgeSize2 = draggerObj2.getClass().getDeclaredField("mEdgeSize");
        mEdgeSize2.setAccessible(true);
        int edge2 = mEdgeSize2.getInt(draggerObj2);
        mEdgeSize2.setInt(draggerObj2, edge2 * 2);
        
		// Shadow is set only for the START drawer.
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
	}

	/*************** MENU LEFT ***************/
	public void onCreate_MenuLeft () {
		
		// daty
		String ls_date = "Ostatnia synchronizacja: " + sec_flying_methods.sec_last_sync(context);
		// Shows the last synchronization text returned by sec_flying_methods.sec_last_sync; the
		// add handler below reads the same text.
		TextView ac_text_sync = (TextView) findViewById(R.id.ac_lastupdate);
		ac_text_sync.setText(ls_date);
		
		// panele menu
		LinearLayout ac_kontrahenci = (LinearLayout) findViewById(R.id.ac_kh);
		LinearLayout ac_towary = (LinearLayout) findViewById(R.id.ac_tow);
		LinearLayout ac_rozrachunki = (LinearLayout) findViewById(R.id.ac_roz);
		LinearLayout ac_zamowienia = (LinearLayout) findViewById(R.id.ac_zam);

		ImageView ac_image_doksp = (ImageView) findViewById(R.id.ac_image_doksp);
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

		// Highlights this screen's own entry in the menu; edit and delete are hidden on the list
		// screen.
		ac_doksp.setBackgroundColor(getResources().getColor(R.color.darkgray));
		ac_image_doksp.setImageResource(R.drawable.sprzedazw); 
		ac_text_doksp.setTextColor(getResources().getColor(R.color.white));
		ac_edytuj.setVisibility(View.GONE);
		ac_usun.setVisibility(View.GONE);

		// nazwa uzytkownika
		final TextView ac_usr = (TextView)findViewById(R.id.ac_username);

		// One handler shared by the navigation listeners below. Each listener closes the drawer
		// and starts the next activity 250 ms later, so the close begins before the new screen
		// appears.
		final Handler handler = new Handler();	
		ac_usr.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft);
				handler.postDelayed(new Runnable() {				
					@Override
					public void run() {
						Intent intent = new Intent(context, O_aplikacji.class);
						startActivity(intent);
					}
				},250);			
			}
		});
		
			
		ac_kontrahenci.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The target screen's static onDataSetChanged is called before that screen is
				// opened; the same pattern is used for Towary and Zamowienia.
				Kontrahenci.onDataSetChanged();
				mDrawerLayout.closeDrawer(ac_menuleft);
				handler.postDelayed(new Runnable() {				
					@Override
					public void run() {
						Intent intent = new Intent(context, Kontrahenci.class);
						startActivity(intent);
					}
				},250);			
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
				},250);			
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
				},250);			
			}
		});

		ac_zamowienia.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Zamowienia.onDataSetChanged();
				mDrawerLayout.closeDrawer(ac_menuleft);
				handler.postDelayed(new Runnable() {				
					@Override
					public void run() {
						Intent intent = new Intent(context, Zamowienia.class);
						startActivity(intent);
					}
				},250);			
			}
		});
		
		ac_synch = (RelativeLayout)findViewById(R.id.ac_synchhh);
		// Synchronization marks this list as changed and opens SynchronizacjaDialog at once,
		// without the 250 ms delay. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
		// started from the application context, not from an activity.
		ac_synch.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onDataSetChanged();
				mDrawerLayout.closeDrawer(ac_menuleft);
				Intent intent = new Intent(context, SynchronizacjaDialog.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		ac_dodaj.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft);
				handler.postDelayed(new Runnable() {				
					@Override
					public void run() {
						
						// A new document is allowed only when the last-sync text is non-empty and
						// its first four characters equal the current year written as digits.
						// Otherwise a toast asks the user to synchronize first.
						Calendar c = Calendar.getInstance();
						int year = c.get(Calendar.YEAR);
						String tt = sec_flying_methods.sec_last_sync(context);
						
						// tylko, gdy rok zgodny z actual
						if (!tt.isEmpty() && tt.substring(0,4).equalsIgnoreCase(Integer.toString(year))) {

							Intent intent = new Intent(context, DokSprzedazyAdd.class);
							intent.putExtra("mode", 1);
							
							// tworzymy tymczasowy dokument
							long idzoL = sec_flying_methods.insert_temp_dk(context, (long)0);
							intent.putExtra("idzo", idzoL);
							startActivity(intent);
						}
						else {					
							Toast toast = Toast.makeText(context,"Aby dodać dokument: przeprowadź synchronizację", Toast.LENGTH_SHORT);
							toast.show();									
						}
					}
				},250);			
			}
		});
		
	}

	
	/********************** prawe menu -> panel filtra ******************/
	private void onCreate_MenuRight() {

		// These lookups must run before onCreate_filtr and before doInBackground, both of which
		// use these fields directly.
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

		az_zfiltr_status_param= (Button)findViewById(R.id.az_zfiltr_status_param);
		az_zfiltr_wartosc_param = (Button)findViewById(R.id.az_zfiltr_wartosc_param);
		
		az_zfiltr_status = (TextView)findViewById(R.id.az_zfiltr_status);
		az_zfiltr_wartosc = (SearchView)findViewById(R.id.az_zfiltr_wartosc);

		
		// button wyczysc
		az_zfiltr_bt_wyczysc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each setQuery("", true) fires that field's onQueryTextChange, which unticks its
				// checkbox and restarts loading. One clear therefore starts several tasks in a
				// row, and only the last one, which is not cancelled, updates the list.
				az_zfiltr_numer.setQuery("", true);
				az_zfiltr_kod.setQuery("", true);
				az_zfiltr_nazwa.setQuery("", true);
				az_zfiltr_nip.setQuery("", true);
				az_zfiltr_miejscowosc.setQuery("", true);
				az_zfiltr_ulica.setQuery("", true);
				
				// Empty status text and an empty operator below both switch off the status
				// condition, which needs both to be non-empty.
				az_zfiltr_status.setText("");
				az_zfiltr_wartosc.setQuery("", true);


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
				
				az_zfiltr_status_param.setText("");
				az_zfiltr_wartosc_param.setText("");
				
			}
		});	

	}
	
	
	private void onCreate_getLists() {
		
		// rozwijane listy w filtrze
		sec_SQLite sec_db = new sec_SQLite(context, false);
		String[] cols = {"wartosc","kod"};
		Cursor mCursor;
		
		// status
		mCursor = sec_db.select_obj ("sec_st", cols, null, "wartosc");
    	if (mCursor != null) {
	    	ArrayList<Long> tempArrayL = new ArrayList<Long>();
	    	ArrayList<String> tempArrayS = new ArrayList<String>();
	    	// The leading -1 entry is the "all" choice. The dialog shows the grey placeholder for
	    	// it, and doInBackground ignores index 0 through its status_selected>0 test.
	    	tempArrayL.add((long)-1);
	    	tempArrayS.add("<wszystkie>");
	    	for (int i=0; i<mCursor.getCount(); i++) {
	    		mCursor.moveToPosition(i);
	    		
	    		if (!mCursor.isNull(0)) tempArrayL.add(mCursor.getLong(0));
	    		if (!mCursor.isNull(1)) tempArrayS.add(mCursor.getString(1));
	    	}
	    	// When the cursor is null the static arrays keep their earlier values, or stay null on
	    	// the first run.
	    	mCursor.close();
	    	status_values = tempArrayL.toArray(new Long[tempArrayL.size()]);
	    	status_items = tempArrayS.toArray(new CharSequence[tempArrayS.size()]);    	
    	}
    	
		sec_db.close();

		
		
	}

	private void onCreate_filtr(){

		// Lista filtrow - action bar
		OnQueryTextListener az_sfiltr_override = new OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {
				// Cancel-then-restart: the previous task is cancelled, so at most one result
				// reaches onPostExecute, and a new task reads the current widget state from
				// scratch.
				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();
				return true;
			}

			// Returning true consumes the submit action; filtering already happens on each text
			// change.
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		ac_sfiltr.setOnQueryTextListener(az_sfiltr_override);



		// Lista filtrow - menu boczne
		OnQueryTextListener az_zfiltr_numer_override = new OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {

				// Typing ticks the matching checkbox and emptying the field unticks it. A real
				// tick change fires the checkbox listener, which starts a task that this handler
				// cancels right away when it starts its own. CompoundButton does not fire the
				// listener when the state is already the same.
				if (newText.length()>0) az_zfiltr_numer_check.setChecked(true);
				else az_zfiltr_numer_check.setChecked(false);

				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();

				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		az_zfiltr_numer.setOnQueryTextListener(az_zfiltr_numer_override);



		OnQueryTextListener az_zfiltr_nip_override = new OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {

				if (newText.length()>0) az_zfiltr_nip_check.setChecked(true);
				else az_zfiltr_nip_check.setChecked(false);

				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();

				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		az_zfiltr_nip.setOnQueryTextListener(az_zfiltr_nip_override);

		OnQueryTextListener az_zfiltr_kod_override = new OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {

				if (newText.length()>0) az_zfiltr_kod_check.setChecked(true);
				else  az_zfiltr_kod_check.setChecked(false); 

				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();

				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		az_zfiltr_kod.setOnQueryTextListener(az_zfiltr_kod_override);

		OnQueryTextListener az_zfiltr_nazwa_override = new OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {

				if (newText.length()>0)  az_zfiltr_nazwa_check.setChecked(true);
				else  az_zfiltr_nazwa_check.setChecked(false);

				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();

				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		az_zfiltr_nazwa.setOnQueryTextListener(az_zfiltr_nazwa_override);


		OnQueryTextListener az_zfiltr_miejscowosc_override = new OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {

				if (newText.length()>0) az_zfiltr_miejscowosc_check.setChecked(true);
				else  az_zfiltr_miejscowosc_check.setChecked(false);

				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();

				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		az_zfiltr_miejscowosc.setOnQueryTextListener(az_zfiltr_miejscowosc_override);


		OnQueryTextListener az_zfiltr_ulica_override = new OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {

				if (newText.length()>0)	az_zfiltr_ulica_check.setChecked(true);
				else  az_zfiltr_ulica_check.setChecked(false);

				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();

				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		az_zfiltr_ulica.setOnQueryTextListener(az_zfiltr_ulica_override);
		
		
		// pozostale listenery
		OnQueryTextListener az_zfiltr_wartosc_override = new OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {
				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();
				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		az_zfiltr_wartosc.setOnQueryTextListener(az_zfiltr_wartosc_override);	
				

		
		
		// szybkie filtry + sortowanie 
		az_zfiltr_numer_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();
			}
		});

		az_zfiltr_nip_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();
			}
		});

		az_zfiltr_kod_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();
			}
		});

		az_zfiltr_nazwa_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();
			}
		});

		az_zfiltr_miejscowosc_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();
			}
		});

		az_zfiltr_ulica_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();
			}
		});
		
		
		// The button text is the SQL operator itself, which doInBackground checks for ">", "=" or
		// "<". Clicks cycle through those three and then the empty text, and empty switches the
		// status condition off.
		az_zfiltr_status_param.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 
				// kolejnosc zmiany po kolei
				if (az_zfiltr_status_param.getText().toString().equals(">")) az_zfiltr_status_param.setText("=");
				else if (az_zfiltr_status_param.getText().toString().equals("=")) az_zfiltr_status_param.setText("<");
				else if (az_zfiltr_status_param.getText().toString().equals("<")) az_zfiltr_status_param.setText("");
				else az_zfiltr_status_param.setText(">");
	     		
	     		if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();
	     		
			}
		});
		
		
		// alert z lista Status
		az_zfiltr_status.setTextColor(Color.parseColor("#777777"));
		// Opens a single-choice list of status_items with the current choice checked. Tapping an
		// entry stores its index in status_selected, shows its name in black or the grey
		// placeholder "status" for the -1 entry, closes the dialog and reloads the list.
		az_zfiltr_status.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		     
				AlertDialog.Builder builder = new AlertDialog.Builder(DokSprzedazy.this);
		        builder.setTitle("Status:");
		        builder.setSingleChoiceItems(status_items, status_selected,new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	status_selected = which;            
		                if (status_values[which]!=-1) {
		                	az_zfiltr_status.setText(status_items[which]);
		                	az_zfiltr_status.setTextColor(getResources().getColor(R.color.black));
		                }
		                else {
		                	az_zfiltr_status.setText("status");
		                	az_zfiltr_status.setTextColor(Color.parseColor("#777777"));
		                }
		                dialog.cancel();
		                
		         		if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
		 				wczytajDane_asyncTask = new  WczytajDane().execute();
		                
		            }
		        });
		        AlertDialog alert = builder.create();
		        alert.show();
				
		    }
		});
		
		
		

		// The operator cycles the same way as the status one and is inserted directly into "
		// netto+vat <op> <value>" in doInBackground.
		az_zfiltr_wartosc_param.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
	     		
				// kolejnosc zmiany po kolei
				if (az_zfiltr_wartosc_param.getText().toString().equals(">")) az_zfiltr_wartosc_param.setText("=");
				else if (az_zfiltr_wartosc_param.getText().toString().equals("=")) az_zfiltr_wartosc_param.setText("<");
				else if (az_zfiltr_wartosc_param.getText().toString().equals("<")) az_zfiltr_wartosc_param.setText("");
				else az_zfiltr_wartosc_param.setText(">");
	     		
	     		if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();
	     		
			}
		});		


		// Resets the other five columns to 0 with a dot icon, then toggles this one: 1 becomes -1
		// with the down arrow, and 0 or -1 becomes 1 with the up arrow. So clicks give 0→1→-1→1.
		// The five handlers below follow the same pattern for their own columns.
		az_zfiltr_numer_param.setOnClickListener(new OnClickListener() {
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

				if (az_zfiltr_numer_sort == 1) {
					az_zfiltr_numer_param.setImageResource(R.drawable.strzalkadol2);
					az_zfiltr_numer_sort = -1;		
				}
				else {					
					az_zfiltr_numer_param.setImageResource(R.drawable.strzalkagora2);
					az_zfiltr_numer_sort = 1;
				}

				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();

			}
		});	


		az_zfiltr_nip_param.setOnClickListener(new OnClickListener() {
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

				if (az_zfiltr_nip_sort == 1) {
					az_zfiltr_nip_param.setImageResource(R.drawable.strzalkadol2);
					az_zfiltr_nip_sort = -1;		
				}
				else {					
					az_zfiltr_nip_param.setImageResource(R.drawable.strzalkagora2);
					az_zfiltr_nip_sort = 1;
				}

				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();

			}
		});		


		az_zfiltr_kod_param.setOnClickListener(new OnClickListener() {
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

				if (az_zfiltr_kod_sort == 1) {
					az_zfiltr_kod_param.setImageResource(R.drawable.strzalkadol2);
					az_zfiltr_kod_sort = -1;		
				}
				else {					
					az_zfiltr_kod_param.setImageResource(R.drawable.strzalkagora2);
					az_zfiltr_kod_sort = 1;
				}

				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();

			}
		});	

		az_zfiltr_nazwa_param.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				az_zfiltr_numer_sort = 0;
				az_zfiltr_kod_sort = 0; 
				az_zfiltr_nip_sort = 0; 
				az_zfiltr_miejscowosc_sort = 0; 
				az_zfiltr_ulica_sort = 0; 

				az_zfiltr_numer_param.setImageResource(R.drawable.kropa);
				az_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nip_param.setImageResource(R.drawable.kropa);
				az_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
				az_zfiltr_ulica_param.setImageResource(R.drawable.kropa);

				if (az_zfiltr_nazwa_sort == 1) {
					az_zfiltr_nazwa_param.setImageResource(R.drawable.strzalkadol2);
					az_zfiltr_nazwa_sort = -1;		
				}
				else {					
					az_zfiltr_nazwa_param.setImageResource(R.drawable.strzalkagora2);
					az_zfiltr_nazwa_sort = 1;
				}

				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();

			}
		});	


		az_zfiltr_miejscowosc_param.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				az_zfiltr_numer_sort = 0;
				az_zfiltr_kod_sort = 0; 
				az_zfiltr_nazwa_sort = 0; 
				az_zfiltr_nip_sort = 0; 
				az_zfiltr_ulica_sort = 0; 

				az_zfiltr_numer_param.setImageResource(R.drawable.kropa);
				az_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nip_param.setImageResource(R.drawable.kropa);
				az_zfiltr_ulica_param.setImageResource(R.drawable.kropa);


				if (az_zfiltr_miejscowosc_sort == 1) {
					az_zfiltr_miejscowosc_param.setImageResource(R.drawable.strzalkadol2);
					az_zfiltr_miejscowosc_sort = -1;		
				}
				else {					
					az_zfiltr_miejscowosc_param.setImageResource(R.drawable.strzalkagora2);
					az_zfiltr_miejscowosc_sort = 1;
				}
				
				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();

			}
		});	


		az_zfiltr_ulica_param.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				az_zfiltr_numer_sort = 0;
				az_zfiltr_kod_sort = 0; 
				az_zfiltr_nazwa_sort = 0; 
				az_zfiltr_miejscowosc_sort = 0; 
				az_zfiltr_nip_sort = 0; 

				az_zfiltr_numer_param.setImageResource(R.drawable.kropa);
				az_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nip_param.setImageResource(R.drawable.kropa);
				az_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);

				if (az_zfiltr_ulica_sort == 1) {
					az_zfiltr_ulica_param.setImageResource(R.drawable.strzalkadol2);
					az_zfiltr_ulica_sort = -1;		
				}
				else {					
					az_zfiltr_ulica_param.setImageResource(R.drawable.strzalkagora2);
					az_zfiltr_ulica_sort = 1;
				}

				if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new  WczytajDane().execute();

			}
		});	

	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zamowienia);
		// Application context, rather than the activity, is kept for intents and toasts.
		context = this.getApplicationContext();

		// A reflection failure is only printed, so the rest of the setup still runs.
		try {
			onCreate_ActionbarDrawer();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Order matters: view lookups and the status arrays must exist before onCreate_filtr
		// attaches listeners that use them.
		onCreate_MenuLeft();
		onCreate_MenuRight();
		
		// list boxy
		onCreate_getLists();
		
		// listenery
		onCreate_filtr();
		
		
		// obrazki sortowania
		az_zfiltr_nip_param.setImageResource(R.drawable.kropa);
		// With the line above, this puts the neutral dot on five sort buttons; the numer button
		// keeps the image set in its layout until it is clicked.
		az_zfiltr_kod_param.setImageResource(R.drawable.kropa);
		az_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
		az_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
		az_zfiltr_ulica_param.setImageResource(R.drawable.kropa);

		// Closes the filter drawer first, so only one drawer is open, then toggles the left menu.
		ac_menu.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(ac_zfiltr)) {
					mDrawerLayout.closeDrawer(ac_zfiltr);
				}
				if (mDrawerLayout.isDrawerOpen(ac_menuleft)) {
					mDrawerLayout.closeDrawer(ac_menuleft);
				}
				else{
					mDrawerLayout.openDrawer(ac_menuleft);
				}					
			}
		});

		// Mirror of the left button: closes the menu drawer, then toggles the filter drawer.
		ac_right_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(ac_menuleft)) {
					mDrawerLayout.closeDrawer(ac_menuleft);
				}
				if (mDrawerLayout.isDrawerOpen(ac_zfiltr)) {
					mDrawerLayout.closeDrawer(ac_zfiltr);
				}
				else{
					mDrawerLayout.openDrawer(ac_zfiltr);
				}														 
			}
		});
	}

	
	@Override 
	protected void onResume() { 
		// Loads the list each time the screen comes to the front, including the first time after
		// onCreate and the return from DokSprzedazyAdd, so edits made there appear.
		super.onResume();	

		if (wczytajDane_asyncTask != null) wczytajDane_asyncTask.cancel(true);
 		wczytajDane_asyncTask = new  WczytajDane().execute();

	} 


	/********************************************* pobiera liste dokumentow sprzedazy *********************************************************************/
	private class WczytajDane extends AsyncTask<String, Void, List<HashMap<String, String>>> {

		/**
		 * Row count shown in the counter through publishProgress; the fields below are column
		 * positions in the result of SELECT * on "lista_doksp", so they follow that table's column
		 * order.
		 */
		int lp;											// liczba pozycji
		int idzo = 0; //SQL
		int status = 1;		//SQL
		int numer = 2; //SQL
		int data = 3;	//SQL	
		int kod = 4; //SQL
		int nazwa = 5; //SQL 
		int nip = 6; //SQL
		int netto = 7; //SQL
		int vat = 8; //SQL
		int ilosc = 9; //SQL
		int miejscowosc = 10; //SQL

		/**
		 * Clears the counter until the first row is published.
		 */
		protected void onPreExecute() {
			TextView ac_lista_ilosc = (TextView)findViewById(R.id.ac_lista_ilosc);
			if (ac_lista_ilosc != null) ac_lista_ilosc.setText("");
		}

		/**
		 * Runs on the UI thread for each published row; it shows lp and switches the filter icon
		 * and counter colour according to filter_status.
		 */
		protected void onProgressUpdate(Void... v) {
			super.onProgressUpdate(v);
			TextView ac_lista_ilosc = (TextView)findViewById(R.id.ac_lista_ilosc);
			if (ac_lista_ilosc != null) ac_lista_ilosc.setText(Integer.toString(lp));

			if (filter_status==1)  {
				ac_right_menu.setImageResource(R.drawable.filter_on);
				ac_lista_ilosc.setTextColor(getResources().getColor(R.color.filteron));
			}
			else{
				ac_right_menu.setImageResource(R.drawable.filter);
				ac_lista_ilosc.setTextColor(getResources().getColor(R.color.filteroff));
			}	
		}


		@Override
		protected List<HashMap<String, String>> doInBackground(String... args) {

			// Local whereSQL shadows the field; the finished text is copied into the where field
			// after the query.
			String whereSQL = "";
			filter_status = 0;
			// Quick search is upper-cased and each single quote is doubled, which SQLite reads as
			// one quote inside the literal; for example, o'k becomes '%O''K%'. The OR group is
			// wrapped in parentheses, so a later AND applies to the whole group.
			String ak_sfiltrS = ac_sfiltr.getQuery().toString().toUpperCase();  
			ak_sfiltrS = ak_sfiltrS.replaceAll("'", "''");

			if (ak_sfiltrS.length()>0) {
				// Conditions are joined with AND: quick search "AB" plus numer "12" gives "
				// (UPPER(nip) LIKE '%AB%' OR UPPER(kod) LIKE '%AB%' OR UPPER(nazwa) LIKE '%AB%')
				// AND UPPER(numer) LIKE '%12%' ".
				if (whereSQL.length()>0)	whereSQL += " AND";
				whereSQL += " (UPPER(nip) LIKE '%"+ak_sfiltrS+"%'"+" OR UPPER(kod) LIKE '%"+ak_sfiltrS+"%'" + " OR UPPER(nazwa) LIKE '%"+ak_sfiltrS+"%')";
				filter_status = 1;
			}

			// A side field counts only when its box is ticked and its text is non-empty; unticking
			// keeps the text but drops the condition.
			if (az_zfiltr_numer_check.isChecked()) {
				String ak_zfiltr_numerS = az_zfiltr_numer.getQuery().toString().toUpperCase();  
				ak_zfiltr_numerS = ak_zfiltr_numerS.replaceAll("'", "''");
				if (ak_zfiltr_numerS.length()>0) {
					if (whereSQL.length()>0)	whereSQL += " AND";
					whereSQL += " UPPER(numer) LIKE '%"+ak_zfiltr_numerS+"%' ";
					filter_status = 1;
				}
			}	

			if (az_zfiltr_nip_check.isChecked()) {
				final String ak_zfiltr_nipS = az_zfiltr_nip.getQuery().toString().toUpperCase();  
				String ak_zfiltr_firmaS = ak_zfiltr_nipS.replaceAll("'", "''");	
				if (ak_zfiltr_firmaS.length()>0) {
					if (whereSQL.length()>0)	whereSQL += " AND";
					whereSQL += " UPPER(nip) LIKE '%"+ak_zfiltr_firmaS+"%' ";
					filter_status = 1;
				}
			}

			if (az_zfiltr_kod_check.isChecked()) {
				String ak_zfiltr_kodS = az_zfiltr_kod.getQuery().toString().toUpperCase();  
				ak_zfiltr_kodS = ak_zfiltr_kodS.replaceAll("'", "''");			
				if (ak_zfiltr_kodS.length()>0) {
					if (whereSQL.length()>0)	whereSQL += " AND";
					whereSQL += " UPPER(kod) LIKE '%"+ak_zfiltr_kodS+"%' ";
					filter_status = 1;
				}
			}

			if (az_zfiltr_nazwa_check.isChecked()) {
				String ak_zfiltr_nazwaS = az_zfiltr_nazwa.getQuery().toString().toUpperCase();  
				ak_zfiltr_nazwaS = ak_zfiltr_nazwaS.replaceAll("'", "''");			
				if (ak_zfiltr_nazwaS.length()>0) {
					if (whereSQL.length()>0)	whereSQL += " AND";
					whereSQL += " UPPER(nazwa) LIKE '%"+ak_zfiltr_nazwaS+"%' ";
					filter_status = 1;
				}
			}

			if (az_zfiltr_miejscowosc_check.isChecked()) {
				String ak_zfiltr_miejscowoscS = az_zfiltr_miejscowosc.getQuery().toString().toUpperCase();  
				ak_zfiltr_miejscowoscS = ak_zfiltr_miejscowoscS.replaceAll("'", "''");	
				if (ak_zfiltr_miejscowoscS.length()>0) {
					if (whereSQL.length()>0)	whereSQL += " AND";
					whereSQL += " UPPER(miejscowosc) LIKE '%"+ak_zfiltr_miejscowoscS+"%' ";
					filter_status = 1;
				}
			}

			if (az_zfiltr_ulica_check.isChecked()) {
				String ak_zfiltr_ulicaS = az_zfiltr_ulica.getQuery().toString().toUpperCase();
				ak_zfiltr_ulicaS = ak_zfiltr_ulicaS.replaceAll("'", "''");			
				if (ak_zfiltr_ulicaS.length()>0) {
					if (whereSQL.length()>0)	whereSQL += " AND";
					whereSQL += " UPPER(ulica) LIKE '%"+ak_zfiltr_ulicaS+"%' ";
					filter_status = 1;
				}
			}
			
			
			// STATUS
			if (!az_zfiltr_status_param.getText().toString().equals("") && !az_zfiltr_status.getText().toString().equals("") && status_selected>0) {
				 
				if (whereSQL.length()>0)	whereSQL += " AND";
				// ">" compares against the chosen value plus one, and "=" matches the value or the
				// value plus one. For a chosen value of 40, ">" gives "_STATUS > 41" and "=" gives
				// "(_STATUS = 40 OR _STATUS = 41)". This pairs with the list icons, where 40 and 41
				// share one drawable.
				if (az_zfiltr_status_param.getText().toString().equals(">"))
					whereSQL += " _STATUS " + az_zfiltr_status_param.getText().toString() + " " + Long.toString(status_values[status_selected]+1);
				if (az_zfiltr_status_param.getText().toString().equals("="))
					whereSQL += " (_STATUS " + az_zfiltr_status_param.getText().toString() + " " + Long.toString(status_values[status_selected])
					+ " OR _STATUS " + az_zfiltr_status_param.getText().toString() + " " + Long.toString(status_values[status_selected]+1) + ")";
				// "<" uses the chosen value itself: for 40 it gives " _STATUS < 40", which leaves
				// out both 40 and 41.
				if (az_zfiltr_status_param.getText().toString().equals("<"))
					whereSQL += " _STATUS " + az_zfiltr_status_param.getText().toString() + " " + Long.toString(status_values[status_selected]);
				
				filter_status = 1;
			}
			
			
			// wartosc
			if (!az_zfiltr_wartosc_param.getText().toString().equals("") && !az_zfiltr_wartosc.getQuery().toString().equals("")) {
				// A trailing "." gets a "0" appended before parsing. Text that fails to parse
				// becomes 0, and 0 adds no condition. For example, ">" with "150.5" gives "
				// netto+vat > 150.5".
				String bufS = az_zfiltr_wartosc.getQuery().toString();
				if (bufS.substring(bufS.length()-1).equals(".")) bufS += "0";
				float wartoscF;
				try { wartoscF = Float.parseFloat(bufS); } catch (final NumberFormatException e) {  wartoscF = 0; e.printStackTrace(); };
				if (wartoscF!=0) {
					if (whereSQL.length()>0) whereSQL += " AND"; 
					whereSQL += " netto+vat " + az_zfiltr_wartosc_param.getText().toString() + " " + Float.toString(wartoscF);
					filter_status = 1;
				}
			}
			
			
			// finalnie sortowanie
			String orderBySQL = "";
			// Each later column overrides the earlier ones, but the click handlers leave only one
			// column non-zero. COLLATE LOCALIZED is the collation Android's SQLite registers for
			// locale-aware text order, and an empty string means no ORDER BY.
			if (az_zfiltr_numer_sort == 1) orderBySQL = "numer COLLATE LOCALIZED ASC";
			else if (az_zfiltr_numer_sort == -1) orderBySQL = "numer COLLATE LOCALIZED DESC";

			if (az_zfiltr_nip_sort == 1) orderBySQL = "nip COLLATE LOCALIZED ASC";
			else if (az_zfiltr_nip_sort == -1) orderBySQL = "nip COLLATE LOCALIZED DESC";			

			if (az_zfiltr_kod_sort == 1) orderBySQL = "kod COLLATE LOCALIZED ASC";
			else if (az_zfiltr_kod_sort == -1) orderBySQL = "kod COLLATE LOCALIZED DESC";

			if (az_zfiltr_nazwa_sort == 1) orderBySQL = "nazwa COLLATE LOCALIZED ASC";
			else if (az_zfiltr_nazwa_sort == -1) orderBySQL = "nazwa COLLATE LOCALIZED DESC";

			if (az_zfiltr_miejscowosc_sort == 1) orderBySQL = "miejscowosc COLLATE LOCALIZED ASC";
			else if (az_zfiltr_miejscowosc_sort == -1) orderBySQL = "miejscowosc COLLATE LOCALIZED DESC";

			if (az_zfiltr_ulica_sort == 1) orderBySQL = "ulica COLLATE LOCALIZED ASC";
			else if (az_zfiltr_ulica_sort == -1) orderBySQL = "ulica COLLATE LOCALIZED DESC";

			
			// This connection serves both the list query and the per-row "ses_dp" sums, and it is
			// closed after the loop.
			sec_db = new sec_SQLite(DokSprzedazy.this.getApplicationContext(), false);					

			String[] cols = {"*"};
			Cursor mCursor =  sec_db.select_obj("lista_doksp", cols, whereSQL, orderBySQL);
			where = whereSQL;
			List<HashMap<String, String>> zoList = new ArrayList<HashMap<String,String>>();	
			// Totals restart at zero for each load.
			summaryBrutto = summaryNetto = 0;	

			for (int i=0; i <mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				// lp is the full row count, not the current index, so every progress update shows
				// the same number.
				lp = mCursor.getCount();
				publishProgress();
			
				HashMap<String, String> hm = new HashMap<String, String>();	

				if (!mCursor.isNull(idzo)) 	hm.put("idzo", mCursor.getString(idzo));
				if (!mCursor.isNull(status)) 	hm.put("status", mCursor.getString(status));
				// The date column, when present, is appended in parentheses: numer "A/1" with a
				// non-null data value d becomes "A/1 (d)".
				if (mCursor.isNull(data)) 	hm.put("numer", mCursor.getString(numer));				
				else hm.put("numer", mCursor.getString(numer) + " (" + mCursor.getString(data)+")");								
				hm.put("kod", mCursor.getString(kod));
				hm.put("nazwa", mCursor.getString(nazwa));
				hm.put("nip", mCursor.getString(nip));				
				hm.put("miejscowosc", mCursor.getString(miejscowosc));

				
				
				BigDecimal bruttoBD = new BigDecimal(0);
				BigDecimal vatBD = new BigDecimal(0);
				BigDecimal nettoBD = new BigDecimal(0);
				BigDecimal nettoB = new BigDecimal(0);
				BigDecimal vatB = new BigDecimal(0);
				BigDecimal bruttoB = new BigDecimal(0);

				Cursor crs;
				String[] sums = {"sum(wartNetto)", "sum(wartVat)","sum(ilosc)"};
				// Sums the document's item lines by its idzo. VAT is rounded to 2 places HALF_UP
				// before it is added, then brutto and netto are rounded. For example, netto 10.004
				// and vat 2.305 give vat 2.31, brutto 12.31 and netto 10.00.
				crs = sec_db.select_obj("ses_dp", sums, "idzo = " + mCursor.getString(idzo));
				
				
				if (crs != null && crs.getCount()>0)  {
					nettoBD = BigDecimal.valueOf(crs.getDouble(0));
					vatBD = BigDecimal.valueOf(crs.getDouble(1));
					vatBD = vatBD.setScale(2, BigDecimal.ROUND_HALF_UP);	// zaokragl
					bruttoBD = nettoBD.add(vatBD);							// dodaj
					bruttoBD = bruttoBD.setScale(2, BigDecimal.ROUND_HALF_UP);	
					nettoBD = nettoBD.setScale(2, BigDecimal.ROUND_HALF_UP);
				}
				
				// Uses a comma decimal separator, as in "N: 10,00 zł, B: 12,31 zł"; when crs is
				// null or empty, the zero values keep scale 0 and print as "0".
				hm.put("wartosc", "N: "+nettoBD.toString().replace(".", ",")+" zł, B: "+bruttoBD.toString().replace(".", ",")+" zł");
					
				// Brutto for the running total is added only when vat is non-null, and it uses
				// nettoB, which stays 0 when netto is null.
				if (!mCursor.isNull(netto)) {
					nettoB = new BigDecimal(mCursor.getDouble(netto));					
					summaryNetto = summaryNetto + nettoB.doubleValue();
				}
				
				if (!mCursor.isNull(vat)) {
					vatB = new BigDecimal(mCursor.getDouble(vat));
					bruttoB = nettoB.add(vatB);
					summaryBrutto = summaryBrutto + bruttoB.doubleValue();
				}
								
				int iloscI = 0;
				// A null ilosc is shown as 0.
				if (!mCursor.isNull(ilosc)) iloscI = mCursor.getInt(ilosc);
				hm.put("ilosc", "artykuły (ilość): "+Integer.toString(iloscI));
				
				if (!mCursor.isNull(idzo)) hm.put("idzo", mCursor.getString(idzo));
				
				// kolumna 12 - znacznik wydruku
				if (!mCursor.isNull(12)) hm.put("printed", mCursor.getString(12));
				
				crs.close();
				zoList.add(hm);
			}
			mCursor.close();
			sec_db.close();			

			return zoList;
		}

		@Override
		protected void onPostExecute(final List<HashMap<String, String>> zoList) {


			// Keys map one-to-one to row view ids; getView below also sets these texts explicitly
			// and adds the icons and the click handler.
			String[] from = {"numer", "kod", "nazwa", "nip", "miejscowosc", "wartosc", "ilosc"}; 
			int[] to = {R.id.zam_numer,R.id.zam_kod,R.id.zam_nazwa, R.id.zam_nip, R.id.zam_miejscowosc, R.id.zam_wartosc, R.id.zam_ilosc};


			// The hint appears only when no filter is active, so an empty filtered result shows
			// nothing.
			if (zoList.isEmpty() && filter_status != 1) {
				Toast toast = Toast.makeText(context,"Lista jest pusta - dodaj dokument lub przeprowadź synchronizację", Toast.LENGTH_SHORT);
				toast.show();			
			}

			final SimpleAdapter adapter = new SimpleAdapter(DokSprzedazy.this, zoList, R.layout.activity_sprzedaz_listitem, from, to)  {
				@Override
					public View getView(final int position, View convertView, ViewGroup parent) {  
						View view = super.getView(position, convertView, parent);  
						if (view != null) {

							// The row map is fetched through the ListView; since the adapter wraps
							// zoList, this is the HashMap built in doInBackground.
							final ListView lv = (ListView)findViewById(R.id.zamlista);	
							HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(position); 	

							ImageView dk_print = (ImageView)view.findViewById(R.id.roz_photo);	
							// Every row map must carry "idzo". Long.parseLong throws on a missing
							// value. "printed" is put only when column 12 is non-null, and a
							// missing value counts as not printed.
							final long idzoLf = Long.parseLong(o.get("idzo"));
							
							int statusI = 0;	
							// A missing status becomes 0, which maps to no icon below.
							if (o.get("status") != null) statusI = Integer.parseInt(o.get("status"));
							final int statusIf = statusI;
							
							final String numerS = o.get("numer");
							String kodS = o.get("kod");
							final String nazwaS = o.get("nazwa");				
							final String nipS = "NIP: " + o.get("nip");
							final String miejscowoscS = o.get("miejscowosc");
							final String wartoscS = o.get("wartosc");
							final String iloscS = o.get("ilosc");							
							final long printed = (o.get("printed") != null) ? Long.parseLong(o.get("printed")) : 0;

							RelativeLayout zam_ll = (RelativeLayout)view.findViewById(R.id.zam_ll);



							// Tapping a row opens DokSprzedazyAdd in mode 0 with the document id
							// and its status.
							zam_ll.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									// edytuj dokument
									Intent intent = new Intent(context, DokSprzedazyAdd.class);
									intent.putExtra("mode", 0);
									intent.putExtra("idzo", idzoLf);
									intent.putExtra("status", statusIf);
									startActivity(intent);
									
								}
							});
							
							
							// Maps the status to an icon: 40 and 41 share one, 60, 80 and 100
							// share one, and 140 and 160 share one. Any other value, such as 0,
							// hides the icon with GONE so it takes no space.
							ImageView zam_status = (ImageView)view.findViewById(R.id.zam_status);
							int tlo=0;

							if (statusI==40 || statusI==41) tlo = (R.drawable.status_wystawiony);
							if (statusI==60) tlo = (R.drawable.status_wrealizacji);
							if (statusI==80) tlo = (R.drawable.status_wrealizacji);
							if (statusI==100) tlo = (R.drawable.status_wrealizacji);
							if (statusI==120) tlo = (R.drawable.status_zrealizowany);
							if (statusI==140) tlo = (R.drawable.status_usuniety);
							if (statusI==160) tlo = (R.drawable.status_usuniety);

							
							if (tlo!=0) {
								zam_status.setVisibility(View.VISIBLE);
								zam_status.setImageResource(tlo);
							}
							else zam_status.setVisibility(View.GONE);
								
							
							
							
							
							TextView zam_numer = (TextView) view.findViewById(R.id.zam_numer);
							TextView zam_kod = (TextView) view.findViewById(R.id.zam_kod);
							TextView zam_nazwa = (TextView) view.findViewById(R.id.zam_nazwa);
							TextView zam_nip = (TextView) view.findViewById(R.id.zam_nip);
							TextView zam_miejscowosc = (TextView) view.findViewById(R.id.zam_miejscowosc);
							TextView zam_wartosc = (TextView) view.findViewById(R.id.zam_wartosc);
							TextView zam_ilosc = (TextView) view.findViewById(R.id.zam_ilosc);

							zam_numer.setText(numerS);
							zam_kod.setText(kodS);
							zam_nazwa.setText(nazwaS);
							zam_nip.setText(nipS);
							zam_miejscowosc.setText(miejscowoscS);
							zam_wartosc.setText(wartoscS);
							zam_ilosc.setText(iloscS);		

							// Only printed equal to 1 shows the printer icon; 0 or any other value
							// shows the list icon.
							if (printed==1 ) {
								dk_print.setImageResource(R.drawable.printer);
							}
							else {
								dk_print.setImageResource(R.drawable.lista_zam);
							}

						}
						return view;  
					}
				}; 

				// jakieś dodatki do listview
				final ListView zamlista = (ListView)findViewById(R.id.zamlista);	
				zamlista.setFastScrollEnabled(true);
				
				
				
				// A new adapter is set on each load, replacing the previous list contents.
				zamlista.setAdapter(adapter);

				registerForContextMenu(zamlista);
				zamlista.setTextFilterEnabled(true);


			Double sumB = 0.0;
			Double sumN = 0.0;

			// Footer totals come from SUM over the same where text as the list, with brutto equal
			// to sum(netto) plus sum(vat). If either sum is null, as when no rows match, both stay
			// 0.0.
			sec_SQLite sec_db = new sec_SQLite(context);					
			String[] sums = {"sum(netto)","sum(vat)"};			
			Cursor mCursor3 =  sec_db.select_obj("lista_doksp", sums, where);
			if (mCursor3.getCount()>0 && !mCursor3.isNull(0) && !mCursor3.isNull(1)) {
				sumN = mCursor3.getDouble(0);			
			    sumB = sumN + mCursor3.getDouble(1);
			
			}
			mCursor3.close();
			sec_db.close();
			TextView summaryBruttoT = (TextView)findViewById(R.id.zam_brutto_sum);
			// "%.2f" rounds to two places and the replace turns a dot into a comma, so 1234.5 is
			// shown as "1234,50".
			summaryBruttoS = String.format("%.2f", sumB);
			summaryBruttoT.setText("Łącznie BRUTTO: "+summaryBruttoS.toString().replace(".", ",")+" zł");

			
			TextView summaryNettoT = (TextView)findViewById(R.id.zam_netto_sum);
			summaryNettoS = String.format("%.2f", sumN);
			summaryNettoT.setText("Łącznie NETTO: "+summaryNettoS.toString().replace(".", ",")+" zł");

			

		}

	}

	/**
	 * Static, so other screens can mark this list as changed without an instance; it only sets the
	 * flag to true.
	 */
	public static void onDataSetChanged() {
		if(!_dataSetChanged)
			_dataSetChanged = true;
	}

	/**
	 * Clears the static change flag set by onDataSetChanged.
	 */
	public static void DataSetIsStable() {
		if(_dataSetChanged)
			_dataSetChanged = false;
	}

}
