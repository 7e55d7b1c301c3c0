/*
 * Shows a paged, filterable list of contractors read from the local SQLite database, with a left
 * navigation drawer and a right drawer of detailed filters and sort buttons. Every filter edit,
 * checkbox change, sort click, reload or scroll to the end of the list cancels the running
 * WczytajDane task and starts a new one. That task reads the filter views, builds a WHERE and
 * ORDER BY, and compares them with the stored string in whereSQL to decide whether paging restarts
 * at row 0. It then appends the next page of up to 100 rows to a copy of the accumulated list, and
 * onPostExecute binds that list and advances the paging counters. The static _dataSetChanged flag
 * lets this screen, the sync button and other code ask for a full reload on the next onResume.
 */
package pl.quanelio;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Kontrahenci extends Activity {

	/**
	 * Shared by every instance of this screen. It is set by onDataSetChanged (called from onCreate
	 * and the sync button) and consumed by onResume, which reloads only while it is true.
	 */
	private static boolean _dataSetChanged = true;
	public static void onDataSetChanged() {
		if(!_dataSetChanged) _dataSetChanged=true;
	};
	/**
	 * onResume calls this before starting its reload, so a later onResume with no new change keeps
	 * the rows already loaded.
	 */
	public static void DataSetIsStable() {
		if(_dataSetChanged) _dataSetChanged=false;
	}

	final ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
	final ArrayList<Map<String, String>> filteredData = new ArrayList<Map<String, String>>();
	
	// menu
	private DrawerLayout mDrawerLayout;
	private FrameLayout ac_menuleft;
	private FrameLayout ac_zfiltr;
	private ImageButton ac_menu;
	private ImageButton ac_right_menu;
	private Button ac_sync;
	private RelativeLayout ac_synch;
	private SearchView ac_sfiltr;
	Handler handler;
	
	private ViewGroup actionBarLayout;
	
	// filtrowanie szczegółowe
    private CheckBox ak_zfiltr_nazwa_check;
    private CheckBox ak_zfiltr_kod_check;
    private CheckBox ak_zfiltr_nip_check;
    private CheckBox ak_zfiltr_miejscowosc_check;
    private CheckBox ak_zfiltr_ulica_check;
    private CheckBox ak_zfiltr_zamowienia_check;
    private CheckBox ak_zfiltr_platnosci_check;
    private SearchView ak_zfiltr_nip;
    private SearchView ak_zfiltr_kod;
    private SearchView ak_zfiltr_nazwa;
    private SearchView ak_zfiltr_miejscowosc;
    private SearchView ak_zfiltr_ulica;
    private ImageButton ak_zfiltr_nip_param;
    private ImageButton ak_zfiltr_kod_param;
    private ImageButton ak_zfiltr_nazwa_param;
    private ImageButton ak_zfiltr_miejscowosc_param;
    private ImageButton ak_zfiltr_ulica_param;
    private int ak_zfiltr_nip_sort;
    private int ak_zfiltr_kod_sort;
    private int ak_zfiltr_nazwa_sort;
    private int ak_zfiltr_miejscowosc_sort;
    private int ak_zfiltr_ulica_sort;
    private Button ak_zfiltr_bt_wyczysc;
	
	// lista
	private ListView ak_lista;
	private SimpleAdapter adapter;
	
	
	// dane
	private sec_SQLite sec_db;
	private Context context;
	/**
	 * Rows accumulated over all pages loaded so far for the current condition and sort.
	 * doInBackground swaps in a fresh empty list when paging restarts, and onPostExecute replaces
	 * it with the task's result.
	 */
	List<HashMap<String, String>> twList = new ArrayList<HashMap<String, String>>();
	/**
	 * Set to 0 at the start of each load and to 1 once any condition is added. It picks the filter
	 * icon and count colour, and it suppresses the empty-list toast.
	 */
	private Integer filter_status;
	/**
	 * Paging state: first is where the latest page began, last is the offset of the next page,
	 * interval is the page size, and overall is the row count matching the current condition. With
	 * 250 matching rows, last goes 0, 100, 200, 250.
	 */
	int first = 0;
	int last = 0;
	int interval = 100;
	int overall = 0;
	/**
	 * Holds the WHERE text joined with the ORDER BY text from the previous load, not the WHERE
	 * alone. Setting it to null makes the next comparison fail and so restarts paging.
	 */
	String whereSQL = "";
	/**
	 * Each trigger cancels the task held here before storing a new one, so this field only
	 * references the load started most recently.
	 */
	private AsyncTask wczytajDane_asyncTask;


	
    /**
     * Installs the custom action bar view and widens the touch edge of both drawers by reading the
     * DrawerLayout's private drag helpers through reflection. If a field name is not found, the
     * exception reaches onCreate, and the drawer shadow at the end is never set.
     */
    @SuppressWarnings("rawtypes")
	@SuppressLint("InflateParams")
    private void onCreate_ActionbarDrawer() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException{
    	

        
        // ACTION BAR
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_menu, null);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		ac_sfiltr = (SearchView) actionBarLayout.findViewById(R.id.ac_sfiltr);
		ac_sfiltr.setQueryHint(getTitle());
	    // The SearchView's inner text field has no public accessor, so it is looked up by its
	    // platform id name to make the typed text white.
	    AutoCompleteTextView search_text = (AutoCompleteTextView) ac_sfiltr.findViewById(ac_sfiltr.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
	    search_text.setTextColor(getResources().getColor(R.color.white));
		ac_menu = (ImageButton) actionBarLayout.findViewById(R.id.ac_menu);
		ac_right_menu = (ImageButton) actionBarLayout.findViewById(R.id.ac_right_filtr);


		
	    // MENU BOCZNE
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ac_zfiltr = (FrameLayout) findViewById(R.id.right_drawer);
		ac_menuleft = (FrameLayout) findViewById(R.id.left_drawer);
		
		// poprawiamy obszar pociągnięcia
		Field mDragger = mDrawerLayout.getClass().getDeclaredField("mLeftDragger");
	    mDragger.setAccessible(true);
	    ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(mDrawerLayout);
	    Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
	    mEdgeSize.setAccessible(true);
	    int edge = mEdgeSize.getInt(draggerObj);
	    mEdgeSize.setInt(draggerObj, edge * 2);
		
		Field mDragger2 = mDrawerLayout.getClass().getDeclaredField("mRightDragger");
	    mDragger2.setAccessible(true);
	    ViewDragHelper draggerObj2 = (ViewDragHelper) mDragger2.get(mDrawerLayout);
	    Field mEdgeSize2 = draggerObj2.getClass().getDeclaredField("mEdgeSize");
	    mEdgeSize2.setAccessible(true);
	    int edge2 = mEdgeSize2.getInt(draggerObj2);
	    mEdgeSize2.setInt(draggerObj2, edge2 * 2);
		
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START); //ustawiamy cien szuflady na krawędzi
    		
    }
	
	
	/**
	 * Runs from both onCreate and onResume, so each resume looks the views up again, replaces
	 * every listener, creates a new Handler and refreshes the last-sync text.
	 */
	public void onCreate_MenuLeft(){
 		// AC MENU
		
		// DATA SYNCHRONIZACJI
		String ls_date = "Ostatnia synchronizacja: "+sec_flying_methods.sec_last_sync(context);
		TextView ac_text_sync = (TextView) findViewById(R.id.ac_lastupdate);
		ac_text_sync.setText(ls_date);	
		
		LinearLayout ac_kontrahenci = (LinearLayout) findViewById(R.id.ac_kh);
		ImageView ac_image_kh = (ImageView) findViewById(R.id.ac_image_kh);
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
		LinearLayout ac_towary = (LinearLayout) findViewById(R.id.ac_tow);
		LinearLayout ac_rozrachunki = (LinearLayout) findViewById(R.id.ac_roz);
		LinearLayout ac_zamowienia = (LinearLayout) findViewById(R.id.ac_zam);
		RelativeLayout ac_dodaj = (RelativeLayout) findViewById(R.id.ac_dodaj);
		RelativeLayout ac_edytuj = (RelativeLayout) findViewById(R.id.ac_edytuj);
		RelativeLayout ac_usun = (RelativeLayout) findViewById(R.id.ac_usun);
		// Marks the contractors entry as the current screen. Edit and delete are hidden because
		// this is a list, with no single contractor selected.
		ac_kontrahenci.setBackgroundColor(getResources().getColor(R.color.darkgray));
		ac_image_kh.setImageResource(R.drawable.kontrahenciw);
		ac_text_kh.setTextColor(getResources().getColor(R.color.white));
		ac_edytuj.setVisibility(View.GONE);
		ac_usun.setVisibility(View.GONE);
		
		// O APLIKACJI
		TextView ac_usr = (TextView) findViewById(R.id.ac_username);
		ac_usr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Schowaj menu
				mDrawerLayout.closeDrawer(ac_menuleft);

				// The 250 ms delay lets the drawer finish closing before the next activity starts.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Uruchom nowy intent - O Aplikacji
						final Intent intent = new Intent(context,
								O_aplikacji.class);
						startActivity(intent);

					}
				}, 250L);
			}
		});
		
		// DODAJ KONTRAHENTA
		ac_dodaj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Schowaj menu
				mDrawerLayout.closeDrawer(ac_menuleft);

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The running load is cancelled before leaving. A temporary contractor
						// record is inserted first, and its id goes to KontrahentAdd with mode 1,
						// while list clicks use mode 0.
						if(wczytajDane_asyncTask!=null) wczytajDane_asyncTask.cancel(true);
						// Otwórz karte kontrahenta w trybie NEW
						final Intent intent = new Intent(context,
								KontrahentAdd.class);
						intent.putExtra("mode", 1);
						long idkhL = sec_flying_methods.insert_temp_kh(context);
						intent.putExtra("idkh", idkhL);
						startActivity(intent);
					}
				}, 250L);
			}
		});
		
		// TOWARY
		handler = new Handler();
		ac_towary.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Towary.onDataSetChanged();
				// Schowaj menu
				mDrawerLayout.closeDrawer(ac_menuleft);
				
				handler.postDelayed(new Runnable(){
					
					@Override
					public void run() {
						if(wczytajDane_asyncTask!=null) wczytajDane_asyncTask.cancel(true);
						// Uruchom nowy intent - Towary
						final Intent intent = new Intent(context,
								Towary.class);
						startActivity(intent);
						
					}}, 250L);
			}
		});
		
		// ROZRACHUNKI
		ac_rozrachunki.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Schowaj menu
				mDrawerLayout.closeDrawer(ac_menuleft);
				
				handler.postDelayed(new Runnable(){
					
					@Override
					public void run() {
						if(wczytajDane_asyncTask!=null) wczytajDane_asyncTask.cancel(true);
						// Uruchom nowy intent - Rozrachunki
						final Intent intent = new Intent(context,
								Rozrachunki.class);
						startActivity(intent);
						
					}}, 250L);			
			}
		});
		
		// ZAMOWIENIA
		ac_zamowienia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Zamowienia.onDataSetChanged();
				// Schowaj menu
				mDrawerLayout.closeDrawer(ac_menuleft);
	
				handler.postDelayed(new Runnable(){
					
					@Override
					public void run() {
						if(wczytajDane_asyncTask!=null) wczytajDane_asyncTask.cancel(true);
						// Uruchom nowy intent - Zamowienia
						final Intent intent = new Intent(context,
								Zamowienia.class);
						startActivity(intent);
						
					}}, 250L);			
			}
		});
		
		// DOKUMENTY SPRZEDAŻY
		ac_doksp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DokSprzedazy.onDataSetChanged();
				// Schowaj menu
				mDrawerLayout.closeDrawer(ac_menuleft);
				
				handler.postDelayed(new Runnable(){
					
					@Override
					public void run() {
						if(wczytajDane_asyncTask!=null) wczytajDane_asyncTask.cancel(true);
						// Uruchom nowy intent - Dokumenty sprzedaży
						final Intent intent = new Intent(context,
								DokSprzedazy.class);
						startActivity(intent);
						
					}}, 250L);		
			}
		});
		
		// SYNCHRONIZUJ
		ac_synch = (RelativeLayout) findViewById(R.id.ac_synchhh);
		ac_synch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Dialog Synchronizacji
				
				if(wczytajDane_asyncTask!=null) wczytajDane_asyncTask.cancel(true);
				 
				onDataSetChanged();
	        	
	        	mDrawerLayout.closeDrawer(ac_menuleft);
				
	        	final Intent intent = new Intent(context, SynchronizacjaDialog.class);
				// context is the application context, not this activity, and starting an activity
				// from such a context needs FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

	
	/**
	 * Binds the right-drawer filter views to fields. Because onResume calls this again, the
	 * clear-button listener is replaced on every resume.
	 */
	public void onCreate_MenuRight(){
		// FILTRY ZAAWANSOWANE
		ak_zfiltr_nip_check = (CheckBox) findViewById(R.id.ak_zfiltr_nip_check);
	    ak_zfiltr_kod_check = (CheckBox) findViewById(R.id.ak_zfiltr_kod_check);
	    ak_zfiltr_nazwa_check = (CheckBox) findViewById(R.id.ak_zfiltr_nazwa_check);
	    ak_zfiltr_miejscowosc_check = (CheckBox) findViewById(R.id.ak_zfiltr_miejscowosc_check);
	    ak_zfiltr_ulica_check = (CheckBox) findViewById(R.id.ak_zfiltr_ulica_check);
	    ak_zfiltr_platnosci_check = (CheckBox) findViewById(R.id.ak_zfiltr_platnosci_check);
	    ak_zfiltr_zamowienia_check = (CheckBox) findViewById(R.id.ak_zfiltr_zamowienia_check);
	    ak_zfiltr_nip = (SearchView) findViewById(R.id.ak_zfiltr_nip);
	    ak_zfiltr_kod = (SearchView) findViewById(R.id.ak_zfiltr_kod);
	    ak_zfiltr_nazwa = (SearchView) findViewById(R.id.ak_zfiltr_nazwa);
	    ak_zfiltr_miejscowosc = (SearchView) findViewById(R.id.ak_zfiltr_miejscowosc);
	    ak_zfiltr_ulica = (SearchView) findViewById(R.id.ak_zfiltr_ulica);
	    ak_zfiltr_nip_param = (ImageButton) findViewById(R.id.ak_zfiltr_nip_param);
	    ak_zfiltr_kod_param = (ImageButton) findViewById(R.id.ak_zfiltr_kod_param);
	    ak_zfiltr_nazwa_param = (ImageButton) findViewById(R.id.ak_zfiltr_nazwa_param);
	    ak_zfiltr_miejscowosc_param = (ImageButton) findViewById(R.id.ak_zfiltr_miejscowosc_param);
	    ak_zfiltr_ulica_param = (ImageButton) findViewById(R.id.ak_zfiltr_ulica_param);
	    ak_zfiltr_bt_wyczysc = (Button) findViewById(R.id.ak_zfiltr_bt_wyczysc);
	    ak_zfiltr_bt_wyczysc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // setQuery with submit true fires each field's text listener. Each listener
			    // unchecks its checkbox and restarts the load, so clearing starts several loads in
			    // turn, each cancelling the one before. The sorts go back to the default too.
			    ak_zfiltr_nip.setQuery("", true);
			    ak_zfiltr_kod.setQuery("", true);
			    ak_zfiltr_nazwa.setQuery("", true);
			    ak_zfiltr_miejscowosc.setQuery("", true);
			    ak_zfiltr_ulica.setQuery("", true);
			    ak_zfiltr_nip_check.setChecked(false);
			    ak_zfiltr_kod_check.setChecked(false);
			    ak_zfiltr_nazwa_check.setChecked(false);
			    ak_zfiltr_miejscowosc_check.setChecked(false);
			    ak_zfiltr_ulica_check.setChecked(false);
			    ak_zfiltr_platnosci_check.setChecked(false);
			    ak_zfiltr_zamowienia_check.setChecked(false);
				// The dot image marks a column as unsorted, matching the sort value 0 set below.
				ak_zfiltr_nip_param.setImageResource(R.drawable.kropa);
			    ak_zfiltr_kod_param.setImageResource(R.drawable.kropa);
			    ak_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
			    ak_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
			    ak_zfiltr_ulica_param.setImageResource(R.drawable.kropa);
			    ak_zfiltr_nip_sort = ak_zfiltr_kod_sort = ak_zfiltr_nazwa_sort = ak_zfiltr_miejscowosc_sort = ak_zfiltr_ulica_sort = 0;
			    // null never equals the new WHERE and ORDER BY string, so the load below restarts
			    // paging at row 0.
			    whereSQL = null;
			    if (wczytajDane_asyncTask != null)
			    	wczytajDane_asyncTask.cancel(true);
			    wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});

	}

	
	private void onCreate_findViewById(){
		// ZNAJDŹ - VIEWS
		ak_lista = (ListView) findViewById(R.id.ak_lista);
	}
	
	
	
	/**
	 * Attaches listeners to the top search box and to every detailed filter. Each listener cancels
	 * the current load and starts a new one, which reads the current state of all filter views
	 * together.
	 */
	private void onCreate_filtr(){
		// FILTROWANIE
		
		SearchView.OnQueryTextListener ak_sfiltr_override = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				
				if (wczytajDane_asyncTask != null)
					wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new WczytajDane().execute();
				
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		ac_sfiltr.setOnQueryTextListener(ak_sfiltr_override);

		SearchView.OnQueryTextListener ak_zfiltr_nip_override = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				// Typing ticks the field's checkbox and clearing it unticks it. doInBackground
				// reads a field only while its checkbox is ticked and its text is non-empty.
				if (newText.length() > 0)
					ak_zfiltr_nip_check.setChecked(true);
				else
					ak_zfiltr_nip_check.setChecked(false);
				// wczytaj z odfiltrowaniem
				if (wczytajDane_asyncTask != null)
					wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new WczytajDane().execute();
				
				return true;
				
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		ak_zfiltr_nip.setOnQueryTextListener(ak_zfiltr_nip_override);

		SearchView.OnQueryTextListener ak_zfiltr_kod_override = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length() > 0)
					ak_zfiltr_kod_check.setChecked(true);
				else
					ak_zfiltr_kod_check.setChecked(false);
				// wczytaj z odfiltrowaniem
				if (wczytajDane_asyncTask != null)
					wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new WczytajDane().execute();
				
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		ak_zfiltr_kod.setOnQueryTextListener(ak_zfiltr_kod_override);

		SearchView.OnQueryTextListener ak_zfiltr_nazwa_override = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length() > 0)
					ak_zfiltr_nazwa_check.setChecked(true);
				else
					ak_zfiltr_nazwa_check.setChecked(false);
				// wczytaj z odfiltrowaniem
				if (wczytajDane_asyncTask != null)
					wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new WczytajDane().execute();
				
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		ak_zfiltr_nazwa.setOnQueryTextListener(ak_zfiltr_nazwa_override);

		SearchView.OnQueryTextListener ak_zfiltr_miejscowosc_override = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length() > 0)
					ak_zfiltr_miejscowosc_check.setChecked(true);
				else
					ak_zfiltr_miejscowosc_check.setChecked(false);
				// wczytaj z odfiltrowaniem
				if (wczytajDane_asyncTask != null)
					wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new WczytajDane().execute();
				
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		ak_zfiltr_miejscowosc.setOnQueryTextListener(ak_zfiltr_miejscowosc_override);

		SearchView.OnQueryTextListener ak_zfiltr_ulica_override = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length() > 0)
					ak_zfiltr_ulica_check.setChecked(true);
				else
					ak_zfiltr_ulica_check.setChecked(false);
				// wczytaj z odfiltrowaniem
				if (wczytajDane_asyncTask != null)
					wczytajDane_asyncTask.cancel(true);
				wczytajDane_asyncTask = new WczytajDane().execute();
				
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		ak_zfiltr_ulica.setOnQueryTextListener(ak_zfiltr_ulica_override);

		// Fires on any real change of the tick, including the setChecked(false) calls made by the
		// clear button when the box was ticked.
		ak_zfiltr_platnosci_check
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (wczytajDane_asyncTask != null)
							wczytajDane_asyncTask.cancel(true);
						wczytajDane_asyncTask = new WczytajDane().execute();
						
					}
				});

		ak_zfiltr_zamowienia_check
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (wczytajDane_asyncTask != null)
							wczytajDane_asyncTask.cancel(true);
						wczytajDane_asyncTask = new WczytajDane().execute();
						
					}
				});
		
		// Sort button for NIP; the four handlers below differ only in their column. Clicking
		// resets the other four sorts to 0 and their images to the dot, so at most one sort is
		// non-zero at a time. It then cycles this column: 1 becomes -1 with a down arrow, and 0 or
		// -1 becomes 1 with an up arrow. Clicks from 0 give 1, -1, 1.
		ak_zfiltr_nip_param
				.setOnClickListener(new ImageButton.OnClickListener() {
					@Override
					public void onClick(View view) {
						ak_zfiltr_kod_sort = 0;
						ak_zfiltr_nazwa_sort = 0;
						ak_zfiltr_miejscowosc_sort = 0;
						ak_zfiltr_ulica_sort = 0;
						ak_zfiltr_kod_param.setImageResource(R.drawable.kropa);
						ak_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
						ak_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
						ak_zfiltr_ulica_param.setImageResource(R.drawable.kropa);
												
						if (ak_zfiltr_nip_sort == 1) {
							ak_zfiltr_nip_param.setImageResource(R.drawable.strzalkadol2);
							ak_zfiltr_nip_sort = -1;
						} else {
							ak_zfiltr_nip_param.setImageResource(R.drawable.strzalkagora2);
							ak_zfiltr_nip_sort = 1;
						}
						if (wczytajDane_asyncTask != null)
							wczytajDane_asyncTask.cancel(true);
						wczytajDane_asyncTask = new WczytajDane().execute();
					}
				});

		ak_zfiltr_kod_param
				.setOnClickListener(new ImageButton.OnClickListener() {
					@Override
					public void onClick(View view) {
						ak_zfiltr_nip_sort = 0;
						ak_zfiltr_nazwa_sort = 0;
						ak_zfiltr_miejscowosc_sort = 0;
						ak_zfiltr_ulica_sort = 0;
						ak_zfiltr_nip_param.setImageResource(R.drawable.kropa);
						ak_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
						ak_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
						ak_zfiltr_ulica_param.setImageResource(R.drawable.kropa);
						
						if (ak_zfiltr_kod_sort == 1) {
							ak_zfiltr_kod_param.setImageResource(R.drawable.strzalkadol2);
							ak_zfiltr_kod_sort = -1;
						} else {
							ak_zfiltr_kod_param.setImageResource(R.drawable.strzalkagora2);
							ak_zfiltr_kod_sort = 1;
						}
						if (wczytajDane_asyncTask != null)
							wczytajDane_asyncTask.cancel(true);
						wczytajDane_asyncTask = new WczytajDane().execute();
					}
				});

		ak_zfiltr_nazwa_param
				.setOnClickListener(new ImageButton.OnClickListener() {
					@Override
					public void onClick(View view) {
						ak_zfiltr_nip_sort = 0;
						ak_zfiltr_kod_sort = 0;
						ak_zfiltr_miejscowosc_sort = 0;
						ak_zfiltr_ulica_sort = 0;
						ak_zfiltr_nip_param.setImageResource(R.drawable.kropa);
						ak_zfiltr_kod_param.setImageResource(R.drawable.kropa);
						ak_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
						ak_zfiltr_ulica_param.setImageResource(R.drawable.kropa);
						
						if (ak_zfiltr_nazwa_sort == 1) {
							ak_zfiltr_nazwa_param.setImageResource(R.drawable.strzalkadol2);
							ak_zfiltr_nazwa_sort = -1;
						} else {
							ak_zfiltr_nazwa_param.setImageResource(R.drawable.strzalkagora2);
							ak_zfiltr_nazwa_sort = 1;
						}
						if (wczytajDane_asyncTask != null)
							wczytajDane_asyncTask.cancel(true);
						wczytajDane_asyncTask = new WczytajDane().execute();
					}
				});

		ak_zfiltr_miejscowosc_param
				.setOnClickListener(new ImageButton.OnClickListener() {
					@Override
					public void onClick(View view) {
						ak_zfiltr_nip_sort = 0;
						ak_zfiltr_kod_sort = 0;
						ak_zfiltr_nazwa_sort = 0;
						ak_zfiltr_ulica_sort = 0;
						ak_zfiltr_nip_param.setImageResource(R.drawable.kropa);
						ak_zfiltr_kod_param.setImageResource(R.drawable.kropa);
						ak_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
						ak_zfiltr_ulica_param.setImageResource(R.drawable.kropa);
						
						if (ak_zfiltr_miejscowosc_sort == 1) {
							ak_zfiltr_miejscowosc_param
									.setImageResource(R.drawable.strzalkadol2);
							ak_zfiltr_miejscowosc_sort = -1;
						} else {
							ak_zfiltr_miejscowosc_param
									.setImageResource(R.drawable.strzalkagora2);
							ak_zfiltr_miejscowosc_sort = 1;
						}
						if (wczytajDane_asyncTask != null)
							wczytajDane_asyncTask.cancel(true);
						wczytajDane_asyncTask = new WczytajDane().execute();
					}
				});

		ak_zfiltr_ulica_param
				.setOnClickListener(new ImageButton.OnClickListener() {
					@Override
					public void onClick(View view) {
						ak_zfiltr_nip_sort = 0;
						ak_zfiltr_kod_sort = 0;
						ak_zfiltr_nazwa_sort = 0;
						ak_zfiltr_miejscowosc_sort = 0;
						ak_zfiltr_nip_param.setImageResource(R.drawable.kropa);
						ak_zfiltr_kod_param.setImageResource(R.drawable.kropa);
						ak_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
						ak_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
						
						if (ak_zfiltr_ulica_sort == 1) {
							ak_zfiltr_ulica_param.setImageResource(R.drawable.strzalkadol2);
							ak_zfiltr_ulica_sort = -1;
						} else {
							ak_zfiltr_ulica_param.setImageResource(R.drawable.strzalkagora2);
							ak_zfiltr_ulica_sort = 1;
						}
						if (wczytajDane_asyncTask != null)
							wczytajDane_asyncTask.cancel(true);
						wczytajDane_asyncTask = new WczytajDane().execute();
					}
				});

	}
	
	
	/**
	 * The order of the setup calls matters. onCreate_filtr uses ac_sfiltr from the action bar
	 * setup and the filter views found in onCreate_MenuRight, so it must run after both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kontrahenci);
		context = getApplicationContext();
		
		// ustaw ActionBar i Drawer
		try {
			onCreate_ActionbarDrawer();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} 
		
		// ustaw boczne menu
		onCreate_MenuLeft();
		onCreate_MenuRight();
		
		// znajdź views
		onCreate_findViewById();
		
		// filtrowanie
		onCreate_filtr();
		
		// menu parametry
		ak_zfiltr_nip_param.setImageResource(R.drawable.kropa);
		ak_zfiltr_kod_param.setImageResource(R.drawable.kropa);
		ak_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
		ak_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
		ak_zfiltr_ulica_param.setImageResource(R.drawable.kropa);
		
		// Closes the filter drawer first, then toggles the menu drawer, so both are never open at
		// once. The right button below mirrors this.
		ac_menu.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mDrawerLayout.isDrawerOpen(ac_zfiltr)) {
					mDrawerLayout.closeDrawer(ac_zfiltr);
				}
				if (mDrawerLayout.isDrawerOpen(ac_menuleft)) {
					mDrawerLayout.closeDrawer(ac_menuleft);
				} else {
					mDrawerLayout.openDrawer(ac_menuleft);
				}
			}
		});
		ac_right_menu.setOnClickListener(new ImageButton.OnClickListener(){

			@Override
			public void onClick(View view) {
				if (mDrawerLayout.isDrawerOpen(ac_menuleft)) {
					mDrawerLayout.closeDrawer(ac_menuleft);
				}
				if (mDrawerLayout.isDrawerOpen(ac_zfiltr)) {
					mDrawerLayout.closeDrawer(ac_zfiltr);
				} else {
					mDrawerLayout.openDrawer(ac_zfiltr);
				}
				
			}
			
		});
		
		// onResume loads the list
		onDataSetChanged();
}
	
	@Override
	protected void onResume() {
		super.onResume();	
		onCreate_MenuLeft();
		onCreate_MenuRight();
		// Reloads from the first row when this screen starts or another screen changed the data.
		if (_dataSetChanged) {
			DataSetIsStable();
			// Clears the stored condition so this load starts at row 0 with an empty list, not at
			// the next page.
			whereSQL = null;
			if (wczytajDane_asyncTask != null)
				wczytajDane_asyncTask.cancel(true);
			wczytajDane_asyncTask = new WczytajDane().execute();
		}
	}

	@Override
	public void onBackPressed() {
		if (wczytajDane_asyncTask != null)
			wczytajDane_asyncTask.cancel(true);
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	/**
	 * Writes nothing to outState and does not call super.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Loads one page of contractors on a worker thread and binds it on the UI thread. The int
	 * fields are column positions in list_kontrahenci and follow the SELECT order of the view
	 * built in doInBackground.
	 */
	private class WczytajDane extends
			AsyncTask<String, Void, List<HashMap<String, String>>> {

		int lp;
		int idkh = 0;
		int kod = 1;
		int nazwa = 2;
		int kraj = 3;
		int kodPocz = 4;
		int miejscowosc = 5;
		int ulica = 6;
		int dom = 7;
		int lokal = 8;
		int nip = 9;
		/**
		 * Position 10 is the unaliased round(sum(pn.wartosc),2) column, which is the total of all
		 * payments.
		 */
		int pnWszystkie = 10;
		int pnPoTerminie = 11;
		int iloscZamowien = 12;

		/**
		 * The count stays blank if the query returns no rows, because only onProgressUpdate fills
		 * it in again.
		 */
		@Override
		protected void onPreExecute() {
			// pierwsza liczba - rekordów
			TextView ac_lista_ilosc = (TextView) findViewById(R.id.ac_lista_ilosc);
			if (ac_lista_ilosc != null) {
				ac_lista_ilosc.setText("");
			}
		}

		/**
		 * Builds the WHERE clause from the top search box and every ticked detailed filter, picks
		 * the ORDER BY, and decides whether paging restarts. It then reads the next page after the
		 * rows already collected.
		 */
		@Override
		protected List<HashMap<String, String>> doInBackground(String... args) {
			// The local condition starts empty and shadows the field.
			String whereSQL = "";

			filter_status = 0;

			String ak_sfiltrS = ac_sfiltr.getQuery().toString().toUpperCase();
			// Doubling single quotes keeps a typed apostrophe inside the SQL literal. For example,
			// A'B becomes A''B.
			ak_sfiltrS = ak_sfiltrS.replaceAll("'", "''");
			// The top search matches any of three columns. For the text ab, the clause is
			// (UPPER(nip) LIKE '%AB%' OR UPPER(kod) LIKE '%AB%' OR UPPER(nazwa) LIKE '%AB%').
			if (ak_sfiltrS.length() > 0) {
				// Every condition after the first is joined with AND. The search ab plus the
				// overdue checkbox gives " (UPPER(nip) ... ) AND pnPoTerminie > 0".
				if (whereSQL.length() > 0) {
					whereSQL = whereSQL + " AND";
				}
				whereSQL = whereSQL + " (UPPER(nip) LIKE '%"
						+ ak_sfiltrS + "%' OR UPPER(kod) LIKE '%"
						+ ak_sfiltrS + "%' OR UPPER(nazwa) LIKE '%"
						+ ak_sfiltrS + "%')";
				filter_status = 1;
			}

			if (ak_zfiltr_nip_check.isChecked()) {
				String ak_zfiltr_nipS = ak_zfiltr_nip.getQuery().toString()
						.toUpperCase();
				ak_zfiltr_nipS = ak_zfiltr_nipS.replaceAll("'", "''");
				if (ak_zfiltr_nipS.length() > 0) {
					if (whereSQL.length() > 0) {
						whereSQL = whereSQL + " AND";
					}
					whereSQL = whereSQL + " UPPER(nip) LIKE '%"
							+ ak_zfiltr_nipS + "%' ";
					filter_status = 1;
				}
			}
			if (ak_zfiltr_kod_check.isChecked()) {
				String ak_zfiltr_kodS = ak_zfiltr_kod.getQuery().toString()
						.toUpperCase();
				ak_zfiltr_kodS = ak_zfiltr_kodS.replaceAll("'", "''");
				if (ak_zfiltr_kodS.length() > 0) {
					if (whereSQL.length() > 0) {
						whereSQL = whereSQL + " AND";
					}
					whereSQL = whereSQL + " UPPER(kod) LIKE '%"
							+ ak_zfiltr_kodS + "%' ";
					filter_status = 1;
				}
			}
			if (ak_zfiltr_nazwa_check.isChecked()) {
				String ak_zfiltr_nazwaS = ak_zfiltr_nazwa.getQuery()
						.toString().toUpperCase();
				ak_zfiltr_nazwaS = ak_zfiltr_nazwaS.replaceAll("'", "''");
				if (ak_zfiltr_nazwaS.length() > 0) {
					if (whereSQL.length() > 0) {
						whereSQL = whereSQL + " AND";
					}
					whereSQL = whereSQL + " UPPER(nazwa) LIKE '%"
							+ ak_zfiltr_nazwaS + "%' ";
					filter_status = 1;
				}
			}
			if (ak_zfiltr_miejscowosc_check.isChecked()) {
				String ak_zfiltr_miejscowoscS = ak_zfiltr_miejscowosc
						.getQuery().toString().toUpperCase();
				ak_zfiltr_miejscowoscS = ak_zfiltr_miejscowoscS.replaceAll(
						"'", "''");
				if (ak_zfiltr_miejscowoscS.length() > 0) {
					if (whereSQL.length() > 0) {
						whereSQL = whereSQL + " AND";
					}
					whereSQL = whereSQL + " UPPER(miejscowosc) LIKE '%"
							+ ak_zfiltr_miejscowoscS + "%' ";
					filter_status = 1;
				}
			}
			if (ak_zfiltr_ulica_check.isChecked()) {
				String ak_zfiltr_ulicaS = ak_zfiltr_ulica.getQuery()
						.toString().toUpperCase();
				ak_zfiltr_ulicaS = ak_zfiltr_ulicaS.replaceAll("'", "''");
				if (ak_zfiltr_ulicaS.length() > 0) {
					if (whereSQL.length() > 0) {
						whereSQL = whereSQL + " AND";
					}
					whereSQL = whereSQL + " UPPER(ulica) LIKE '%"
							+ ak_zfiltr_ulicaS + "%' ";
					filter_status = 1;
				}
			}
			// These two checkboxes add fixed conditions with no text: overdue payments above zero
			// and at least one counted order.
			if (ak_zfiltr_platnosci_check.isChecked()) {
				if (whereSQL.length() > 0) {
					whereSQL = whereSQL + " AND";
				}
				whereSQL = whereSQL + " pnPoTerminie > 0";
				filter_status = 1;
			}
			if (ak_zfiltr_zamowienia_check.isChecked()) {
				if (whereSQL.length() > 0) {
					whereSQL = whereSQL + " AND";
				}
				whereSQL = whereSQL + " iloscZamowien > 0";
				filter_status = 1;
			}

			// orderBy
			String orderBySQL = " kod";
			if (ak_zfiltr_nip_sort == 1)
				orderBySQL = "nip COLLATE LOCALIZED ASC";
			else if (ak_zfiltr_nip_sort == -1)
				orderBySQL = "nip COLLATE LOCALIZED DESC";
			if (ak_zfiltr_kod_sort == 1)
				orderBySQL = "kod COLLATE LOCALIZED ASC";
			else if (ak_zfiltr_kod_sort == -1)
				orderBySQL = "kod COLLATE LOCALIZED DESC";
			if (ak_zfiltr_nazwa_sort == 1)
				orderBySQL = "nazwa COLLATE LOCALIZED ASC";
			else if (ak_zfiltr_nazwa_sort == -1)
				orderBySQL = "nazwa COLLATE LOCALIZED DESC";
			if (ak_zfiltr_miejscowosc_sort == 1)
				orderBySQL = "miejscowosc COLLATE LOCALIZED ASC";
			else if (ak_zfiltr_miejscowosc_sort == -1)
				orderBySQL = "miejscowosc COLLATE LOCALIZED DESC";
			if (ak_zfiltr_ulica_sort == 1)
				orderBySQL = "ulica COLLATE LOCALIZED ASC";
			else if (ak_zfiltr_ulica_sort == -1)
				orderBySQL = "ulica COLLATE LOCALIZED DESC";

			// A new condition or sort (or a reload, which clears the stored one) restarts paging
			// from row 0; the condition and sort are stored so the next run can compare against them.
			if(!(whereSQL + orderBySQL).equals(Kontrahenci.this.whereSQL)){
				first = 0;
				last = 0;
				interval = 100;
				overall = 0;
				Log.wtf("","/////////////////////////////////");
				twList = new ArrayList<HashMap<String, String>>();
			}
			Kontrahenci.this.whereSQL = whereSQL + orderBySQL;
			// rows is a new list, so appending to it in the background leaves twList, which the
			// current adapter shows, untouched until onPostExecute.
			final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(twList);

			// A new database helper is created for each load and closed at the end of this method.
			sec_db = new sec_SQLite(getApplicationContext());
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
			// The view joins each contractor with its address named 'adres domyślny' and its
			// payments. It sums all payments and those with termin before today, and counts ses_zo
			// rows with _STATUS below 120. GROUP BY keeps one row per contractor.
			String createSQL = "CREATE TEMPORARY VIEW list_kontrahenci AS "
					+ "SELECT "
					+ "kh.idkh AS idkh, kh.kod AS kod, kh.nazwa AS nazwa, "
					+ "	ad.kraj AS kraj, ad.kodpocz AS kodPocz, ad.miejscowosc AS miejscowosc, ad.ulica AS ulica, ad.dom AS dom, ad.lokal AS lokal, kh.nip AS nip, "
					+ "round(sum(pn.wartosc),2), round(sum(CASE WHEN pn.termin < date() THEN pn.wartosc END),2) AS pnPoTerminie, "
					+ "(SELECT count(_ID) AS iloscZamowien  "
					+ "FROM ses_zo WHERE  khid = kh.idkh AND _STATUS < 120) AS iloscZamowien "
					+ "FROM ses_kh AS kh "
					+ "LEFT JOIN ses_pn AS pn ON pn.khid = kh.idkh "
					+ "LEFT JOIN ses_ad AS ad ON kh.idkh = ad.idkh AND ad.nazwaAdr = 'adres domyślny' "
					+ "GROUP BY	kh.idkh , kh.kod, kh.nazwa, ad.kraj, ad.kodpocz, ad.miejscowosc, ad.ulica , ad.dom , ad.lokal, kh.nip "
					+ "ORDER BY kod";
			sec_db.execSQL(createSQL);

			// SQLite's LIMIT offset, count form. With last = 100 and interval = 100, this appends
			// " LIMIT 100, 100", which reads rows 101 to 200 of the filtered, sorted result.
			orderBySQL = orderBySQL + " LIMIT " + last + ", "
					+ interval;

			String[] cols = { "*" };
			Log.wtf("WhereSQL", whereSQL);

			// The first query has no LIMIT and is used only for its row count, which becomes
			// overall for the counter and the paging bounds.
			Cursor mCursor1 = sec_db.select_obj("list_kontrahenci", cols,
					whereSQL);
			overall = mCursor1.getCount();
			mCursor1.close();
			Cursor mCursor = sec_db.select_obj("list_kontrahenci", cols,
					whereSQL, orderBySQL);

			Log.wtf("mCursor.getCount();", "" + mCursor.getCount());
			if (mCursor != null) {
				// Every row triggers a progress update, which refreshes the counter and the filter
				// icon on the UI thread.
				for (int i = 0; i < mCursor.getCount(); i++) {
					mCursor.moveToPosition(i);
					lp = i + 1;

					// PROGRES
					publishProgress();

					// A key is left out whenever its column is null, so the list item gets no
					// value for it.
					HashMap<String, String> hm = new HashMap<String, String>();

					if (!mCursor.isNull(idkh)) {
						hm.put("idkh", mCursor.getString(idkh));
						
					}

					if (!mCursor.isNull(kod)) {
						hm.put("kod", mCursor.getString(kod));
					}

					if (!mCursor.isNull(nazwa)) {
						hm.put("nazwa", mCursor.getString(nazwa));
					}

					// Builds one address line from the parts present. For example, kraj PL,
					// kodPocz 11-222, miejscowosc Town, ulica Street and dom 5 give "[PL] 11-222
					// Town; Street 5". With no kraj, the line starts with a space.
					String buf = "";
					if (!mCursor.isNull(kraj)) {
						buf = buf + "[" + mCursor.getString(kraj) + "]";
					}
					if (!mCursor.isNull(kodPocz)) {
						buf = buf + " " + mCursor.getString(kodPocz);
					}
					if (!mCursor.isNull(miejscowosc)) {
						buf = buf + " " + mCursor.getString(miejscowosc);
					}
					if (!mCursor.isNull(ulica)) {
						buf = buf + "; " + mCursor.getString(ulica);
					}
					if (!mCursor.isNull(dom)) {
						buf = buf + " " + mCursor.getString(dom);
					}
					if (!mCursor.isNull(lokal)) {
						buf = buf + " " + mCursor.getString(lokal);
					}
					hm.put("adres", buf);

					if (!mCursor.isNull(nip)) {
						hm.put("nip", "NIP: " + mCursor.getString(nip));
					}
					
					// The currency format follows the device's default locale.
					NumberFormat format = NumberFormat.getCurrencyInstance();
					
					if (!mCursor.isNull(pnWszystkie)) {
						double pnWszystkieF = mCursor.getDouble(pnWszystkie);
						// Amounts and order counts are shown only when greater than zero, so zero
						// balances leave the line empty.
						if(pnWszystkieF > 0) hm.put("platnosciR","do zapłaty: "+format.format(pnWszystkieF));
					}
					if (!mCursor.isNull(pnPoTerminie)) {
						double pnPoTerminieF = mCursor.getDouble(pnPoTerminie);
						if(pnPoTerminieF > 0) hm.put("platnosciP","w tym po terminie: "+format.format(pnPoTerminieF));
					}
					if (!mCursor.isNull(iloscZamowien)) {
						if(mCursor.getInt(iloscZamowien) > 0) hm.put("zamowienia",
								"zam: " + mCursor.getString(iloscZamowien));
					}
					
					// rows starts as a copy of twList, which keeps rows from earlier pages. twList
					// is replaced when paging is reset above or when the load completes.
					rows.add(hm);
				}
			}

			mCursor.close();
			sec_db.close();

			return rows;
		}

		/**
		 * Runs once per loaded row and writes the same overall count each time.
		 */
		@Override
		protected void onProgressUpdate(Void... v) {
			super.onProgressUpdate(v);

			ProgressBar progressBar = new ProgressBar(context);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
			progressBar.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			
			TextView ac_lista_ilosc = (TextView) findViewById(R.id.ac_lista_ilosc);
			if (ac_lista_ilosc != null) {
				
				ac_lista_ilosc.setText(Integer.toString(overall));
				
	
			}
			// The filter icon and the count colour show whether any condition was applied.
			if (filter_status == 1) {
				ac_right_menu.setImageResource(R.drawable.filter_on);
				ac_lista_ilosc.setTextColor(getResources().getColor(R.color.filteron));
			} else {
				ac_right_menu.setImageResource(R.drawable.filter);
				ac_lista_ilosc.setTextColor(getResources().getColor(R.color.filteroff));
			}
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> twList) {
			// The result becomes the accumulated list, which the next page's doInBackground copies
			// and extends.
			Kontrahenci.this.twList = twList;
			// ustaw zakresy od-do
			first = last;
			if (last + interval > overall) {
				last = overall;
			} else {
				last = last + interval;
			}

			// Wyświetl listę kontrahentów

			String[] from = { "kod", "nazwa", "adres", "nip", "platnosciR", "platnosciP", "zamowienia" };
			int[] to = { 
					R.id.akl_kod, 
					R.id.akl_nazwa, 
					R.id.akl_adres, 
					R.id.akl_nip,
					R.id.akl_platnosci_razem,
					R.id.akl_platnosci_po_terminie,
					R.id.akl_zamowienia};
			
			// The toast appears only when nothing matched and no filter was set. That means the
			// table itself is empty, so the user is told to synchronise.
			if (twList.isEmpty() && filter_status != 1) {
				Toast.makeText(context,
						"Lista jest pusta - przeprowadź synchronizację",
						Toast.LENGTH_SHORT).show();

			}

			// A new adapter over the whole accumulated list is bound on every load, not only for
			// the new page.
			adapter = new SimpleAdapter(Kontrahenci.this, twList,
					R.layout.activity_kontrahenci_listitem, from, to);

			ak_lista = (ListView) findViewById(R.id.ak_lista);
			ak_lista.setFastScrollEnabled(true);
			ak_lista.setAdapter(adapter);

			registerForContextMenu(ak_lista);
			ak_lista.setTextFilterEnabled(true);

			// Requests the next page once the last loaded row is visible. With last = 100 and
			// overall = 250, seeing position 99 starts the load of rows 100 to 199. Once last
			// reaches overall, the condition stops further loads.
			ak_lista.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// doczytaj kolejną porcję po dojściu do końca listy
					if (last < overall && ak_lista.getLastVisiblePosition() == (last - 1)) {
						if (wczytajDane_asyncTask != null)
							wczytajDane_asyncTask.cancel(true);
						wczytajDane_asyncTask = new WczytajDane().execute();
					}
				}
			});

			adapter.notifyDataSetChanged();
			// After an appended page, this scrolls to position first - 1, the last row of the
			// previous page. With first = 100, that is position 99, so the user stays where they
			// were.
			ak_lista.setSelection(first - 1); // SELECTION OD POLA GÓRNEGO,
			// NIE DOLNEGO!

			ak_lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// Each item is the row map built in doInBackground. Its idkh string is
							// parsed to a long and opened in KontrahentAdd with mode 0.
							HashMap<String, String> o = (HashMap<String, String>) parent
									.getItemAtPosition(position);

							Intent myIntent = new Intent(context,
									KontrahentAdd.class);
							myIntent.putExtra("mode", 0);

							myIntent.putExtra("idkh", Long.parseLong(o
									.get("idkh")));

							startActivity(myIntent);

						}
					});
		}
	}

}
