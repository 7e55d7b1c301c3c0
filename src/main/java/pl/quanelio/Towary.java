/*
 * Lists goods rows from a local SQLite view through sec_SQLite, with a left drawer for navigation
 * and a right drawer of filter and sort controls. Every filter or sort change cancels the running
 * WczytajDane task and starts a new one. That task builds a WHERE and ORDER BY clause from the
 * current widget state and the static rodzaj/katalog lists, turns each cursor row into a HashMap
 * of display strings, and binds them to the ListView in onPostExecute. The static _dataSetChanged
 * flag links this screen to others: onDataSetChanged sets it, a finished load clears it, and
 * onResume reloads only while it is set. onCreate must look up the filter views
 * (onCreate_MenuRight) and fill the lists (onCreate_getLists) before onCreate_filtr attaches
 * listeners and dialogs that use them.
 */
package pl.quanelio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Towary extends Activity {
	/**
	 * Application context set in onCreate; used for Intents, the Toast and every sec_SQLite opened
	 * here, which is why activities started from it outside an Activity need
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context context;
	ProgressDialog dialog;
	/**
	 * Reassigned by each WczytajDane.doInBackground and closed at its end; onCreate_getLists
	 * declares a local of the same name that hides this field.
	 */
	private sec_SQLite sec_db;
	private ViewGroup actionBarLayout;
	final ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>(); 
	final ArrayList<Map<String, String>>  filteredData = new ArrayList<Map<String, String>>();
	/**
	 * Starts as true, so the first onResume loads the list. A load that finishes clears it.
	 * onDataSetChanged sets it again so the next resume reloads.
	 */
	static public boolean _dataSetChanged = true;

	Filter lFilter;
	private DrawerLayout mDrawerLayout;
	private FrameLayout ac_zfiltr;
	private FrameLayout ac_menuleft;
	
	private Button ac_sync;
	private RelativeLayout ac_synchh;
	
	private ImageButton ac_right_menu;
	private ImageButton ac_menu;
	
	private SearchView ac_sfiltr;
	private SearchView at_zfiltr_kod;
	private SearchView at_zfiltr_nazwa;

	private CheckBox at_zfiltr_kod_check;
	private CheckBox at_zfiltr_nazwa_check;
	private CheckBox at_zfiltr_rodzaj_check;
	private CheckBox at_zfiltr_katalog_check;
	private CheckBox at_zfiltr_w_magazynie_check;

	private TextView at_zfiltr_cena;
	private TextView at_zfiltr_rodzaj;
	private TextView at_zfiltr_katalog;

	private ImageButton at_zfiltr_nazwa_param;
	private ImageButton at_zfiltr_kod_param;
	private ImageButton at_zfiltr_rodzaj_param;
	private ImageButton at_zfiltr_katalog_param;
	private Button at_zfiltr_bt_wyczysc;

	/**
	 * Sort state per column: 0 none, 1 ascending (up arrow), -1 descending (down arrow); each sort
	 * button zeroes the other three, so at most one is nonzero.
	 */
	private int at_zfiltr_kod_sort;
	private int at_zfiltr_nazwa_sort;
	private int at_zfiltr_rodzaj_sort;
	private int at_zfiltr_katalog_sort;
	/**
	 * Set to 1 by doInBackground when any user filter clause is added, 0 otherwise;
	 * onProgressUpdate uses it to pick the filter icon and counter colour, and onPostExecute to
	 * decide whether an empty list means no data.
	 */
	private Integer filter_status;
	/**
	 * The load in progress; every trigger cancels it before starting another, and a cancelled
	 * AsyncTask does not run onPostExecute, so an older load does not bind its list over a newer
	 * one.
	 */
	private AsyncTask wczytajDane_asyncTask;

	/**
	 * Static, so the lists read by onCreate_getLists are shared by all instances; index 0 is
	 * always the "<wszystkie>" entry with value -1.
	 */
	private static CharSequence[] rodzaj_items;
	private static Long[] rodzaj_values;
	/**
	 * -1 means nothing is checked in the single-choice dialog; a picked index is looked up in
	 * rodzaj_values to get the id used in the WHERE clause.
	 */
	private static int rodzaj_selected=-1;
	private static CharSequence[] katalog_items;
	private static Long[] katalog_values;
	private static int katalog_selected=-1;
		
	Button filtr;
	SearchView sView;
	SimpleAdapter adapter;
	
	private boolean tylko_ze_stanem= true;
	
	ListView lv;
	
	Handler handler;
	
	List<HashMap<String,String>> twList;

	private EditText tow_szybkifiltr;
	private Button tow_filtr;
	private EditText tow_filtr_kod;
	private Button tow_filtr_kod_x;
	private EditText tow_filtr_nazwa;
	private Button tow_filtr_nazwa_x;
	private TextView tow_filtr_rodzaj;
	private Button tow_filtr_rodzaj_x;
	private TextView tow_filtr_katalog;
	private Button tow_filtr_katalog_x;
	private CheckBox tow_filtr_stantow_check;
	
	
	/**
	 * Puts a custom action bar holding the quick-search SearchView and both drawer buttons, then
	 * widens the drag edge of both drawers through reflection on DrawerLayout's private fields.
	 * The reflection throws if those fields are absent; onCreate catches this, and by then
	 * ac_sfiltr, ac_menu, ac_right_menu and mDrawerLayout are already assigned, so only the wider
	 * edge and the shadow are lost.
	 */
	private void onCreate_ActionbarDrawer() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_menu, null);	
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout);

        ac_sfiltr = (SearchView) actionBarLayout.findViewById(R.id.ac_sfiltr);
        ac_sfiltr.setQueryHint(getTitle());
        ac_sfiltr.requestFocus();
        // getIdentifier resolves the platform id of the SearchView's inner text field so its text
        // colour can be set to white.
        AutoCompleteTextView search_text = (AutoCompleteTextView) ac_sfiltr.findViewById(ac_sfiltr.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        search_text.setTextColor(getResources().getColor(R.color.white));
        
        ac_menu = (ImageButton) actionBarLayout.findViewById(R.id.ac_menu);
		ac_right_menu=(ImageButton) actionBarLayout.findViewById(R.id.ac_right_filtr);
        
        //hamburger
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ac_zfiltr = (FrameLayout) findViewById(R.id.right_drawer);
		ac_menuleft = (FrameLayout) findViewById(R.id.left_drawer);
        
        // widen the edge area from which both drawers can be dragged open
        Field mDragger = mDrawerLayout.getClass().getDeclaredField("mLeftDragger");//mRightDragger for right obviously
        mDragger.setAccessible(true);
        // The ViewDragHelper held by the layout is read out so its private edge size can be
        // changed in place.
        ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(mDrawerLayout);
        Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
        mEdgeSize.setAccessible(true);
        int edge = mEdgeSize.getInt(draggerObj);
        // Doubles the touch edge, e.g. an edge of 20 px becomes 40 px; the same is done to the
        // right dragger below.
        mEdgeSize.setInt(draggerObj, edge * 2);       
        Field mDragger2 = mDrawerLayout.getClass().getDeclaredField("mRightDragger");
        mDragger2.setAccessible(true);
        ViewDragHelper draggerObj2 = (ViewDragHelper) mDragger2.get(mDrawerLayout);
        Field mEdgeSize2 = draggerObj2.getClass().getDeclaredField("mEdgeSize");
        mEdgeSize2.setAccessible(true);
        int edge2 = mEdgeSize2.getInt(draggerObj2);
        mEdgeSize2.setInt(draggerObj2, edge2 * 2);       
        
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
	}
	
	/**
	 * Called from onCreate and again from every onResume, so the last-sync label is refreshed each
	 * time the screen returns; the listeners are set again on the same views and replace the
	 * earlier ones.
	 */
	public void onCreate_MenuLeft() {
		String ls_date="Ostatnia synchronizacja: "+sec_flying_methods.sec_last_sync(context);
		TextView ac_text_sync = (TextView) findViewById(R.id.ac_lastupdate);
		ac_text_sync.setText(ls_date);

		LinearLayout ac_kontrahenci=(LinearLayout) findViewById(R.id.ac_kh);
		LinearLayout ac_rozrachunki=(LinearLayout) findViewById(R.id.ac_roz);
		LinearLayout ac_towary=(LinearLayout) findViewById(R.id.ac_tow);
		ImageView ac_image_tow=(ImageView) findViewById(R.id.ac_image_tow);

		TextView ac_text_kh=(TextView) findViewById(R.id.ac_text_kh);
		TextView ac_text_roz=(TextView) findViewById(R.id.ac_text_roz);
		TextView ac_text_zam=(TextView) findViewById(R.id.ac_text_zam);
		TextView ac_text_tow=(TextView) findViewById(R.id.ac_text_tow);
		TextView czt=(TextView) findViewById(R.id.ac_synchro);
		
		//czcionka w nazwach zakładek
		Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensedLight.ttf");
		ac_text_kh.setTypeface(custom_font);
		ac_text_zam.setTypeface(custom_font);
		ac_text_tow.setTypeface(custom_font);
		ac_text_roz.setTypeface(custom_font);
		czt.setTypeface(custom_font);

		TextView ac_text_doksp=(TextView) findViewById(R.id.ac_text_doksp);
		ac_text_doksp.setTypeface(custom_font);
		LinearLayout ac_doksp=(LinearLayout) findViewById(R.id.ac_doksp);
		LinearLayout ac_zamowienia=(LinearLayout) findViewById(R.id.ac_zam);

		RelativeLayout ac_dodaj=(RelativeLayout) findViewById(R.id.ac_dodaj);
		RelativeLayout ac_edytuj=(RelativeLayout) findViewById(R.id.ac_edytuj);
		RelativeLayout ac_usun=(RelativeLayout) findViewById(R.id.ac_usun);
		
		//kolorowanie zakladki
		ac_towary.setBackgroundColor(getResources().getColor(R.color.darkgray));

		ac_image_tow.setImageResource(R.drawable.towaryw);
		ac_text_tow.setTextColor(getResources().getColor(R.color.white));
		
		LinearLayout ac_separator2=(LinearLayout) findViewById(R.id.ac_separator2);
		// Add, edit and delete entries do not apply to this list, so they and their separator are
		// hidden.
		ac_separator2.setVisibility(View.GONE);
		ac_dodaj.setVisibility(View.GONE);
		ac_edytuj.setVisibility(View.GONE);
		ac_usun.setVisibility(View.GONE);
		
		// Created on the UI thread, so the posted Runnables run there and can start activities.
		final Handler handler= new Handler();
		
		TextView ac_usr = (TextView) findViewById(R.id.ac_username);
		ac_usr.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each navigation entry closes the drawer first and waits 250 ms so the drawer can
				// close before the running load is cancelled and the next screen starts.
				mDrawerLayout.closeDrawer(ac_menuleft);
				handler.postDelayed(new Runnable(){
				    public void run(){
    						if (wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
    						Intent intent = new Intent(context, O_aplikacji.class);
    						startActivity(intent);						
    					}}, 250);
			}
		});

		
		ac_kontrahenci.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Marks the target screen's data as changed so it reloads on its next resume; the
				// Rozrachunki and O_aplikacji entries start their screens without this call.
				Kontrahenci.onDataSetChanged();
				mDrawerLayout.closeDrawer(ac_menuleft);
				handler.postDelayed(new Runnable(){
				    public void run(){
    						if (wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
    						Intent intent = new Intent(context, Kontrahenci.class);
    						startActivity(intent);						
    					}}, 250);
			}
		});
		
		
		ac_rozrachunki.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft);
				handler.postDelayed(new Runnable(){
				    public void run(){
    						if (wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
    						Intent intent = new Intent(context, Rozrachunki.class);
    						startActivity(intent);						
    					}}, 250);
			}
		});
		
		
		ac_zamowienia.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Zamowienia.onDataSetChanged();
				mDrawerLayout.closeDrawer(ac_menuleft);
				handler.postDelayed(new Runnable(){
				    public void run(){
    						if (wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
    						Intent intent = new Intent(context, Zamowienia.class);
    						startActivity(intent);						
    					}}, 250);
			}
		});

		
		ac_doksp.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DokSprzedazy.onDataSetChanged();
				mDrawerLayout.closeDrawer(ac_menuleft);
				handler.postDelayed(new Runnable(){
				    public void run(){
    						if (wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
    						Intent intent = new Intent(context, DokSprzedazy.class);
    						startActivity(intent);						
    					}}, 250);
			}
		});

		
		ac_synchh = (RelativeLayout) findViewById(R.id.ac_synchhh);
		ac_synchh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Cancels the load and marks this list as changed, so returning from
				// synchronisation reloads it through onResume.
				if (wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
				onDataSetChanged();
				mDrawerLayout.closeDrawer(ac_menuleft);
			    Intent intent = new Intent(context, SynchronizacjaDialog.class);
			    // Needed because context is the application context, not an Activity.
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(intent);
			}
		});
		
	}
	

	
	
	/**
	 * Looks up the right-drawer filter views into fields read by onCreate_filtr and WczytajDane;
	 * also run on each resume, where findViewById returns the same views, so the listeners
	 * attached in onCreate_filtr stay in place.
	 */
	private void onCreate_MenuRight() {
		at_zfiltr_kod_check= (CheckBox) findViewById(R.id.at_zfiltr_kod_check);
		at_zfiltr_nazwa_check= (CheckBox) findViewById(R.id.at_zfiltr_nazwa_check);
		at_zfiltr_rodzaj_check= (CheckBox) findViewById(R.id.at_zfiltr_rodzaj_check);
		at_zfiltr_katalog_check= (CheckBox) findViewById(R.id.at_zfiltr_katalog_check);
		at_zfiltr_w_magazynie_check= (CheckBox) findViewById(R.id.at_zfiltr_w_magazynie_check);
		
		at_zfiltr_cena= (TextView) findViewById(R.id.at_zfiltr_cena);

		at_zfiltr_kod = (SearchView) findViewById(R.id.at_zfiltr_kod);
		at_zfiltr_nazwa = (SearchView) findViewById(R.id.at_zfiltr_nazwa);
		at_zfiltr_rodzaj = (TextView) findViewById(R.id.at_zfiltr_rodzaj);
		at_zfiltr_katalog = (TextView) findViewById(R.id.at_zfiltr_katalog);
		
		at_zfiltr_kod_param = (ImageButton) findViewById(R.id.at_zfiltr_kod_param);
		at_zfiltr_nazwa_param = (ImageButton) findViewById(R.id.at_zfiltr_nazwa_param);
		at_zfiltr_rodzaj_param = (ImageButton) findViewById(R.id.at_zfiltr_rodzaj_param);
		at_zfiltr_katalog_param = (ImageButton) findViewById(R.id.at_zfiltr_katalog_param);
		
		at_zfiltr_bt_wyczysc = (Button) findViewById(R.id.at_zfiltr_bt_wyczysc);
		
		at_zfiltr_bt_wyczysc.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing a non-empty query fires the query listeners from onCreate_filtr, which
				// uncheck the matching box and start a load; the restart at the end of this
				// handler cancels any of those.
				at_zfiltr_kod.setQuery("", true);
				at_zfiltr_nazwa.setQuery("", true);
				
				at_zfiltr_rodzaj.setText("rodzaj");
				at_zfiltr_rodzaj.setTextColor(Color.parseColor("#777777"));
				rodzaj_selected = -1;
				at_zfiltr_katalog.setText("katalog");
				at_zfiltr_katalog.setTextColor(Color.parseColor("#777777"));
				katalog_selected = -1;

				at_zfiltr_kod_check.setChecked(false);
				at_zfiltr_nazwa_check.setChecked(false);
				at_zfiltr_rodzaj_check.setChecked(false);
				at_zfiltr_katalog_check.setChecked(false);
				
				// Unchecking the stock box fires its change listener only if it was checked, which
				// also starts a load.
				at_zfiltr_w_magazynie_check.setChecked(false);
				
				at_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				at_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				at_zfiltr_rodzaj_param.setImageResource(R.drawable.kropa);
				at_zfiltr_katalog_param.setImageResource(R.drawable.kropa);
				// All sort states return to 0, so the next load orders by kod ascending.
				at_zfiltr_kod_sort = 0;
				at_zfiltr_nazwa_sort = 0;
				at_zfiltr_rodzaj_sort = 0;
				at_zfiltr_katalog_sort = 0;
				// The rodzaj and katalog boxes have no listener, so the list is reloaded here.
				if (wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
				wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});
		
	}
	

	private void onCreate_findViewById() {
	}
	
	/**
	 * Fills the static rodzaj and katalog lists from ses_katalog: rows with katalog = 0 for
	 * rodzaj, katalog = 1 for katalog, both kartoteka = 0 and ordered by kod. Example: rows
	 * (7,"A") and (9,"B") give values [-1, 7, 9] and items ["<wszystkie>", "A", "B"]. If
	 * select_obj returns null for a query, that pair of arrays keeps whatever it held before.
	 */
	private void onCreate_getLists() {
		sec_SQLite sec_db = new sec_SQLite(context, false);
		String [] cols = { "idxt","kod"};
		Cursor mCursor = sec_db.select_obj("ses_katalog", cols, "katalog = 0 AND kartoteka = 0", "kod");
		if (mCursor != null) {
			ArrayList<Long> tempArrayL = new ArrayList<Long>();
			ArrayList<String> tempArrayS = new ArrayList<String>();
			// The leading -1 entry stands for "all"; picking it in the dialog clears that filter.
			tempArrayL.add(Long.valueOf(-1L));
			tempArrayS.add("<wszystkie>");		
			for (int i = 0; i < mCursor.getCount(); i++) {
			    mCursor.moveToPosition(i);
			    if (!mCursor.isNull(0)) tempArrayL.add(mCursor.getLong(0));
			    if (!mCursor.isNull(1)) tempArrayS.add(mCursor.getString(1));
			}
			rodzaj_values = tempArrayL.toArray(new Long[tempArrayL.size()]);
			rodzaj_items = tempArrayS.toArray(new CharSequence[tempArrayS.size()]);
			// Each cursor is closed after copying, and the single connection is closed once both
			// lists are read.
			mCursor.close();
		}
		
		String [] cols1 = { "idxt","kod"};
		mCursor = sec_db.select_obj("ses_katalog", cols1, "katalog = 1 AND kartoteka = 0", "kod");
		if (mCursor != null) {
			ArrayList<Long> tempArrayL = new ArrayList<Long>();
			ArrayList<String> tempArrayS = new ArrayList<String>();
			tempArrayL.add(Long.valueOf(-1L));
			tempArrayS.add("<wszystkie>");		
			for (int i = 0; i < mCursor.getCount(); i++) {
			    mCursor.moveToPosition(i);
			    if (!mCursor.isNull(0)) tempArrayL.add(mCursor.getLong(0));
			    if (!mCursor.isNull(1)) tempArrayS.add(mCursor.getString(1));
			}
			katalog_values = tempArrayL.toArray(new Long[tempArrayL.size()]);
			katalog_items = tempArrayS.toArray(new CharSequence[tempArrayS.size()]);
			mCursor.close();
		}
		
		sec_db.close();		
	}
	
	
	/**
	 * Wires every filter and sort control to restart the load; none of them filters in memory, as
	 * every change runs a new database query.
	 */
	private void onCreate_filtr() {
		SearchView.OnQueryTextListener at_sfiltr_override = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Reloads on each keystroke; submit is consumed and does nothing because the list
				// already follows the text.
				if (wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
			   wczytajDane_asyncTask = new WczytajDane().execute();
				return true;
			}
			@Override
			public boolean onQueryTextSubmit(String query) { return true; }
		};
		ac_sfiltr.setOnQueryTextListener(at_sfiltr_override);

		SearchView.OnQueryTextListener at_zfiltr_kod_override = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// The box follows whether the text is empty: typing "AB" checks it, deleting back
				// to "" unchecks it, and WczytajDane only reads the text while the box is checked.
				if (newText.length() > 0) at_zfiltr_kod_check.setChecked(true);
				else at_zfiltr_kod_check.setChecked(false);
				if (wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
			   wczytajDane_asyncTask = new WczytajDane().execute();
				return true;
			}
			@Override
			public boolean onQueryTextSubmit(String query) { return true; }
		};
		at_zfiltr_kod.setOnQueryTextListener(at_zfiltr_kod_override);
		
		SearchView.OnQueryTextListener at_zfiltr_nazwa_override = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length() > 0) at_zfiltr_nazwa_check.setChecked(true);
				else at_zfiltr_nazwa_check.setChecked(false);
				if (wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
			   wczytajDane_asyncTask = new WczytajDane().execute();
				return true;
			}
			@Override
			public boolean onQueryTextSubmit(String query) { return true; }
		};
		at_zfiltr_nazwa.setOnQueryTextListener(at_zfiltr_nazwa_override);
		
		at_zfiltr_rodzaj.setTextColor(Color.parseColor("#777777"));
		at_zfiltr_rodzaj.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {

				 AlertDialog.Builder builder = new AlertDialog.Builder(Towary.this);
				 builder.setTitle("rodzaj:");
				 // Opens with the last picked index checked (none when -1); the items come from
				 // onCreate_getLists and must be loaded before this dialog is shown.
				 builder.setSingleChoiceItems(rodzaj_items, rodzaj_selected, new DialogInterface.OnClickListener() {
				     @Override
				     public void onClick(DialogInterface dialog, int which) {
				         rodzaj_selected = which;
						 // The "<wszystkie>" entry (value -1) unchecks the filter and restores the
						 // grey placeholder; any other entry checks it and shows the chosen code
						 // in black.
						 if(rodzaj_values[which] != -1) {
							 at_zfiltr_rodzaj_check.setChecked(true);
							 at_zfiltr_rodzaj.setText(rodzaj_items[which]);
							 at_zfiltr_rodzaj.setTextColor(getResources().getColor(R.color.black));
						 } else {
							 at_zfiltr_rodzaj_check.setChecked(false);
							 at_zfiltr_rodzaj.setText("rodzaj");
							 at_zfiltr_rodzaj.setTextColor(Color.parseColor("#777777"));
						 }
				         // The dialog closes after a single tap, then the list reloads with the
				         // new choice.
				         dialog.cancel();
						if (wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
					   wczytajDane_asyncTask = new WczytajDane().execute();
				    }
				 });
				 AlertDialog alert = builder.create();
				 alert.show();
			 }
		});

		at_zfiltr_katalog.setTextColor(Color.parseColor("#777777"));
		at_zfiltr_katalog.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				 
				 AlertDialog.Builder builder = new AlertDialog.Builder(Towary.this);
				 builder.setTitle("katalog:");
				 builder.setSingleChoiceItems(katalog_items, katalog_selected, new DialogInterface.OnClickListener() {
				     @Override
				     public void onClick(DialogInterface dialog, int which) {
				         katalog_selected = which;
						 if(katalog_values[which] != -1) {
							 at_zfiltr_katalog_check.setChecked(true);
							 at_zfiltr_katalog.setText(katalog_items[which]);
							 at_zfiltr_katalog.setTextColor(getResources().getColor(R.color.black));
						 } else {
							 at_zfiltr_katalog_check.setChecked(false);
							 at_zfiltr_katalog.setText("katalog");
							 at_zfiltr_katalog.setTextColor(Color.parseColor("#777777"));
						 }
				         dialog.cancel();
						if (wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
					   wczytajDane_asyncTask = new WczytajDane().execute();
				    }
				 });
				 AlertDialog alert = builder.create();
				 alert.show();
			 }
		});
		
		// Toggling "in stock" either way restarts the load; WczytajDane adds "stan > 0" only while
		// it is checked.
		at_zfiltr_w_magazynie_check.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
		     wczytajDane_asyncTask = new WczytajDane().execute();
		    }
		});
		
		// Sort buttons cycle one column: the first tap sets 1 (up arrow), the next -1 (down
		// arrow), then 1 again. The other three columns are reset to 0 with the dot icon, so
		// switching columns always starts ascending.
		at_zfiltr_kod_param.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				at_zfiltr_nazwa_sort = 0;
				at_zfiltr_rodzaj_sort = 0;
				at_zfiltr_katalog_sort = 0;
				
				at_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				at_zfiltr_rodzaj_param.setImageResource(R.drawable.kropa);
				at_zfiltr_katalog_param.setImageResource(R.drawable.kropa);

				if (at_zfiltr_kod_sort == 1) {
					at_zfiltr_kod_param.setImageResource(R.drawable.strzalkadol2);
					at_zfiltr_kod_sort = -1;
				} else {
					at_zfiltr_kod_param.setImageResource(R.drawable.strzalkagora2);
					at_zfiltr_kod_sort = 1;
				} 
				if (wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
			    wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});
		
		at_zfiltr_nazwa_param.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				at_zfiltr_kod_sort = 0;
				at_zfiltr_rodzaj_sort = 0;
				at_zfiltr_katalog_sort = 0;
				
				at_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				at_zfiltr_rodzaj_param.setImageResource(R.drawable.kropa);
				at_zfiltr_katalog_param.setImageResource(R.drawable.kropa);
				
				if (at_zfiltr_nazwa_sort == 1) {
					at_zfiltr_nazwa_param.setImageResource(R.drawable.strzalkadol2);
					at_zfiltr_nazwa_sort = -1;
				} else {
					at_zfiltr_nazwa_param.setImageResource(R.drawable.strzalkagora2);
					at_zfiltr_nazwa_sort = 1;
				} 
				if (wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
			    wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});
		
		at_zfiltr_rodzaj_param.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				at_zfiltr_kod_sort = 0;
				at_zfiltr_nazwa_sort = 0;
				at_zfiltr_katalog_sort = 0;
				
				at_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				at_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				at_zfiltr_katalog_param.setImageResource(R.drawable.kropa);
				
				if (at_zfiltr_rodzaj_sort == 1) {
					at_zfiltr_rodzaj_param.setImageResource(R.drawable.strzalkadol2);
					at_zfiltr_rodzaj_sort = -1;
				} else {
					at_zfiltr_rodzaj_param.setImageResource(R.drawable.strzalkagora2);
					at_zfiltr_rodzaj_sort = 1;
				} 
				if (wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
			    wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});
		
		at_zfiltr_katalog_param.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				at_zfiltr_kod_sort = 0;
				at_zfiltr_nazwa_sort = 0;
				at_zfiltr_rodzaj_sort = 0;
				
				at_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				at_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				at_zfiltr_rodzaj_param.setImageResource(R.drawable.kropa);
				
				if (at_zfiltr_katalog_sort == 1) {
					at_zfiltr_katalog_param.setImageResource(R.drawable.strzalkadol2);
					at_zfiltr_katalog_sort = -1;
				} else {
					at_zfiltr_katalog_param.setImageResource(R.drawable.strzalkagora2);
					at_zfiltr_katalog_sort = 1;
				} 
				if (wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
			    wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});
		
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_towary);
		// Must be set before the menu setup below, since onCreate_MenuLeft reads the last sync
		// time with it.
		context=getApplicationContext();
		
		// A reflection failure is only logged, so the screen still works with the default drawer
		// edge.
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
		// Runs before onCreate_filtr so the dialogs it wires have items to show; the first load
		// itself starts in onResume because _dataSetChanged starts true.
		onCreate_getLists();
		onCreate_filtr();
		
		// Opening one drawer closes the other first, so at most one is open; tapping again closes
		// the open one.
		ac_menu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(ac_zfiltr)) { mDrawerLayout.closeDrawer(ac_zfiltr); }
				if (mDrawerLayout.isDrawerOpen(ac_menuleft)) {
					mDrawerLayout.closeDrawer(ac_menuleft);
				} else {
					mDrawerLayout.openDrawer(ac_menuleft);
				}
			}
		});
		ac_right_menu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(ac_menuleft)) { mDrawerLayout.closeDrawer(ac_menuleft); }
				if (mDrawerLayout.isDrawerOpen(ac_zfiltr)) {
					mDrawerLayout.closeDrawer(ac_zfiltr);
				} else {
					mDrawerLayout.openDrawer(ac_zfiltr);
				}
			}
		});
		
	}
	
	
	/**
	 * The load is cancelled before leaving, so it does not bind a list or start Towar after the
	 * user has gone back.
	 */
	@Override
	public void onBackPressed() {
		if (wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
		super.onBackPressed();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-running the menu setup refreshes the last-sync label after synchronisation.
		onCreate_MenuLeft();
		onCreate_MenuRight();
		
		// The flag is cleared when the load finishes, not when it starts.
		if (_dataSetChanged){
			if (wczytajDane_asyncTask != null) { wczytajDane_asyncTask.cancel(true); }
			wczytajDane_asyncTask = new WczytajDane().execute();
		}
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	} 
	
	static public void onDataSetChanged(){
		// Static, so any screen can mark this list stale without an instance; the flag is read at
		// the next onResume.
		if (_dataSetChanged == false) { _dataSetChanged = true; }
	}
	static public void DataSetIsStable(){
		// Called from onPostExecute, so the flag clears only when a load finishes; a load that is
		// cancelled leaves it set and the next resume loads again.
		if (_dataSetChanged == true) { _dataSetChanged = false; }
	}
	
	
	/**
	 * Builds the filtered goods list off the UI thread, reports the running row count on it, and
	 * binds the result to the ListView when done.
	 */
	private class WczytajDane extends AsyncTask<String, Void, List<HashMap<String, String>>> {

		/**
		 * Column positions in "SELECT *" from lista_towarow; they must match that view's column
		 * order. The numeric katalog and rodzaj columns are not read: the list shows their codes
		 * from katalog_kod and rodzaj_kod.
		 */
		int idtw=0;
		int kod=1;
		int nazwa=2;
		int katalog=3;
		int katalog_kod=4;
		int rodzaj=5;
		int rodzaj_kod=6;
		int typ=7;
		int cena=8;
		int waluta=9;
		int jm=10;
		int stan=11;
		int stanHandl=12;
				
		/**
		 * Rows read so far; published after each row for the counter in the action bar.
		 */
		int lp;
		
		@Override
		protected void onPreExecute() {
				// Blanks the counter so a stale count is not shown while the new query runs.
				TextView ac_lista_ilosc = (TextView) findViewById(R.id.ac_lista_ilosc);
				if (ac_lista_ilosc != null) ac_lista_ilosc.setText("");
		}
		@Override
		protected List<HashMap<String, String>> doInBackground(String... args) {
				String whereSQL = "";
				// Starts at 0 and becomes 1 only when a user filter adds a clause; the fixed typ
				// clause below does not count.
				filter_status=0;
			
				String at_sfiltrS = ac_sfiltr.getQuery().toString().toUpperCase();
				// Uppercased and with single quotes doubled for the SQL literal, e.g. "o'k"
				// becomes "O''K".
				at_sfiltrS = at_sfiltrS.replaceAll("'", "''");
				if (at_sfiltrS.length() > 0) {
					sec_SQLite db = new sec_SQLite(context);
					// a query matching a barcode opens that item directly
					Cursor c = db.select_one_field("ses_tw", "idtw","kodpaskowy = \'" + at_sfiltrS + "\'");
					// The barcode test compares kodpaskowy with the whole uppercased query; on a
					// match Towar gets that idtw and finish() closes this list, so going back from
					// Towar does not land here.
					if(c.getCount() > 0) {
						Intent myIntent = new Intent(context, Towar.class);
						myIntent.putExtra("idtw",c.getString(0));
						c.close();
						db.close();
						startActivity(myIntent);
						finish();
					} else {
						c.close();
						db.close();
						if (at_sfiltrS.length() > 0) {
							if (whereSQL.length() > 0) whereSQL += " AND";
							// The quick search matches kod or nazwa anywhere in the text; e.g.
							// "ab" adds (UPPER(kod) LIKE '%AB%' OR UPPER(nazwa) LIKE '%AB%').
							whereSQL += " (UPPER(kod) LIKE '%" + at_sfiltrS + "%' OR UPPER(nazwa) LIKE '%" + at_sfiltrS + "%')";
							filter_status = 1;
						}
					}
				}
				if(at_zfiltr_kod_check.isChecked()) {
					String at_zfiltr_kodS = at_zfiltr_kod.getQuery().toString().toUpperCase();
					at_zfiltr_kodS = at_zfiltr_kodS.replaceAll("'", "''");
					if (at_zfiltr_kodS.length() > 0) {
						if (whereSQL.length() > 0) whereSQL += " AND";
						whereSQL += " UPPER(kod) LIKE '%" + at_zfiltr_kodS + "%' ";
						filter_status = 1;
					}
				}
				if(at_zfiltr_nazwa_check.isChecked()) {
					String at_zfiltr_nazwaS = at_zfiltr_nazwa.getQuery().toString().toUpperCase();
					at_zfiltr_nazwaS = at_zfiltr_nazwaS.replaceAll("'", "''");
					if (at_zfiltr_nazwaS.length() > 0) {
						if (whereSQL.length() > 0) whereSQL += " AND";
						whereSQL += " UPPER(nazwa) LIKE '%" + at_zfiltr_nazwaS + "%' ";
						filter_status = 1;
					}
				}
				if(at_zfiltr_rodzaj_check.isChecked()) {
					// Index 0 ("<wszystkie>") and -1 (nothing picked) both fail this test, so only
					// a real entry adds a clause, and only while its box is checked.
					if (rodzaj_selected > 0) {
						if (whereSQL.length() > 0) whereSQL += " AND";
						whereSQL += " rodzaj = " + Long.toString(rodzaj_values[rodzaj_selected]) + " ";
						filter_status = 1;
					}
				}
				if(at_zfiltr_katalog_check.isChecked()) {
					if (katalog_selected > 0) {
						if (whereSQL.length() > 0) whereSQL += " AND";
						whereSQL += " katalog = "+ Long.toString(katalog_values[katalog_selected]) + " ";
						filter_status = 1;
					}
				}
				// Stock filter needs no text: a checked box alone adds the clause.
				if(at_zfiltr_w_magazynie_check.isChecked()) {
					if (whereSQL.length() > 0) whereSQL += " AND";
					whereSQL += " stan > 0";
					filter_status = 1;						
				}		

				//aktywne towary + towary bez ustaw. stanu akt.
				if (whereSQL.length() > 0) whereSQL += " AND";
				// Always appended, so whereSQL is never empty; e.g. quick search "ab" with "in
				// stock" checked gives " (UPPER(kod) LIKE '%AB%' OR UPPER(nazwa) LIKE '%AB%') AND
				// stan > 0 AND (typ = 1 OR typ IS NULL)".
				whereSQL += " (typ = 1 OR typ IS NULL)";
				
				// Default is kod ascending; each later test overrides it, and since only one sort
				// state can be nonzero, at most one test wins. COLLATE LOCALIZED is Android's
				// locale-aware SQLite collation.
				String orderBySQL="kod COLLATE LOCALIZED ASC";
				if(at_zfiltr_kod_sort == -1) orderBySQL="kod COLLATE LOCALIZED DESC";
				
				if(at_zfiltr_nazwa_sort == 1) orderBySQL="nazwa COLLATE LOCALIZED ASC";
				else if(at_zfiltr_nazwa_sort == -1) orderBySQL="nazwa COLLATE LOCALIZED DESC";
				
				if(at_zfiltr_rodzaj_sort == 1) orderBySQL="rodzaj COLLATE LOCALIZED ASC";
				else if(at_zfiltr_rodzaj_sort == -1) orderBySQL="rodzaj COLLATE LOCALIZED DESC";
				
				if(at_zfiltr_katalog_sort == 1) orderBySQL="katalog COLLATE LOCALIZED ASC";
				else if (at_zfiltr_katalog_sort == -1) orderBySQL="katalog COLLATE LOCALIZED DESC";
				
				sec_db = new sec_SQLite(context, false);
				
				String [] cols = { "*"};
				Cursor mCursor = sec_db.select_obj("lista_towarow", cols, whereSQL, orderBySQL);
									
				String cenaS=null;
				String cenaSbuf;
				String jmName;
				int typI;

				List<HashMap<String,String>> twList = new ArrayList<HashMap<String,String>>();
				
				lp=0;
				// Rows are read by position; each HashMap key is set only for non-null columns.
				for (int i = 0; i < mCursor.getCount(); i++) {
					mCursor.moveToPosition(i);
					lp++;
					// Triggers onProgressUpdate once per row; with no rows it never runs, so the
					// counter stays blank and the filter icon keeps its previous state.
					publishProgress();

					final HashMap<String, String> hm = new HashMap<String,String>();

					if (!mCursor.isNull(idtw)) hm.put("idtw", mCursor.getString(idtw));
					if (!mCursor.isNull(kod)) hm.put("kod", mCursor.getString(kod));
					if (!mCursor.isNull(nazwa)) hm.put("nazwa", mCursor.getString(nazwa));
					if (!mCursor.isNull(katalog_kod)) hm.put("katalog", mCursor.getString(katalog_kod));
					if (!mCursor.isNull(rodzaj_kod)) hm.put("rodzaj", mCursor.getString(rodzaj_kod));

					cenaS="cena ";
					
					// A null typ counts as 1, matching the "typ IS NULL" rows kept by the WHERE
					// clause; 1 to 4 give the labels A to D and any other value "bazowa".
					typI = 1;
					if (!mCursor.isNull(typ)) typI = mCursor.getInt(typ);
					
					if (typI==1) { cenaS+="(A): "; }
					else if (typI==2) { cenaS+="(B): "; }
					else if (typI==3) { cenaS+="(C): "; }
					else if (typI==4) { cenaS+="(D): "; }
					else { cenaS+="(bazowa): "; }
					
					cenaSbuf ="0";
					if (!mCursor.isNull(cena)) {
						cenaSbuf=mCursor.getString(cena);
						// Commas become dots so Float.parseFloat accepts the text, e.g. "12,5"
						// becomes "12.5"; a null price is shown as 0.
						cenaSbuf = cenaSbuf.replaceAll(",", ".");
					}
					NumberFormat nf = NumberFormat.getInstance();
			    nf.setMaximumFractionDigits(2);
			    nf.setMinimumFractionDigits(2);
			    // NumberFormat uses the default locale with exactly two decimals, so 12.5 shows as
			    // "12,50" where the locale uses a decimal comma.
			    cenaS += (nf.format(Float.parseFloat(cenaSbuf))).toString();
					// A null or empty currency falls back to " zł" with a leading space; any other
					// currency text is appended directly, e.g. "cena (A): 12,50 zł".
					if (mCursor.isNull(waluta)) { cenaS+=" zł"; }
					else if (mCursor.getString(waluta).equals("")) { cenaS+=" zł"; }
					else { cenaS+=mCursor.getString(waluta); }
					hm.put("cena", cenaS);
					
					jmName="";
					if (!mCursor.isNull(jm)) { jmName=mCursor.getString(jm); }
					
					// A null stock is shown as 0 followed by the unit; the unit is empty when jm
					// is null.
					if (mCursor.isNull(stan)) { hm.put("stan", "stan mag: 0 "+jmName); }
					else { hm.put("stan", "stan mag: "+mCursor.getString(stan)+" "+jmName); }
					if (mCursor.isNull(stanHandl)) { hm.put("stanHandl", "stan han: 0 "+jmName); }
					else { hm.put("stanHandl", "stan han: "+mCursor.getString(stanHandl)+" "+jmName); }

					twList.add(hm);

				}

				mCursor.close();
				sec_db.close();
				return twList;   
		}

		@Override
		protected void onProgressUpdate(Void... v) {
			super.onProgressUpdate(v);
			TextView ac_lista_ilosc = (TextView) findViewById(R.id.ac_lista_ilosc);
			if (ac_lista_ilosc != null) ac_lista_ilosc.setText(Integer.toString(lp));
			if (filter_status == 1)  {
				ac_right_menu.setImageResource(R.drawable.filter_on);
				ac_lista_ilosc.setTextColor(getResources().getColor(R.color.filteron));
			} else {
				ac_right_menu.setImageResource(R.drawable.filter);
				ac_lista_ilosc.setTextColor(getResources().getColor(R.color.filteroff));
			}
			
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> twList) {
			// Clears the stale flag only once a load has finished, so a cancelled load leaves it
			// set.
			DataSetIsStable();
			// from and to pair up by position: key "kod" goes to tow_kod, and so on; SimpleAdapter
			// shows an empty text for a key missing from a row's map.
			final String [] from=new String[] {"kod","nazwa","katalog","rodzaj","cena","stan","stanHandl"};
			final int  [] to=new int[] {R.id.tow_kod,R.id.tow_nazwa,R.id.tow_katalog,R.id.tow_rodzaj,R.id.tow_cena,R.id.tow_stan,R.id.tow_stanh};
			final SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), twList, R.layout.activity_towary_listitem, from, to);
			
			// An empty list with no user filter means the local table has no goods, so a sync is
			// suggested; an empty filtered result shows no message.
			if(twList.isEmpty() && filter_status != 1) {
				Toast.makeText(context, "Lista jest pusta - przeprowadź synchronizację",Toast.LENGTH_SHORT).show();
			} 


			lv = (ListView) findViewById(R.id.at_lista);
			lv.setFastScrollEnabled(true);
			lv.setAdapter(adapter);
			// A tap opens Towar with the row's idtw, taken from the same HashMap the adapter
			// shows.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      	@Override
				  public void onItemClick(AdapterView<?> parent,
				    View view, int position, long id) {
      		HashMap<String, String> o = (HashMap<String, String>) parent.getItemAtPosition(position);
				          Intent myIntent = new Intent(view.getContext(), Towar.class);
				          myIntent.putExtra("idtw", o.get("idtw"));
				          startActivity(myIntent);
				  }
			});
			
		}
		
	}
	
}
