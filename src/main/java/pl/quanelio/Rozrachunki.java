/*
 * Shows a list of settlement rows from the "lista_platnosci" view. The list is narrowed by the
 * action-bar search field and by a right-drawer panel of per-column text filters, an overdue-only
 * box and one-column sort toggles. onCreate builds the action bar, the drawers and their
 * listeners. Every filter change, sort click, clear or resume cancels the running WczytajDane task
 * and starts a new one. That task reads the widget state to build WHERE and ORDER BY text, queries
 * sec_SQLite, turns accepted rows into string maps and binds them to the ListView. The adapter
 * colours each row by payment state and due date.
 */
package pl.quanelio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Rozrachunki extends Activity {
	Button filtr; 
	private ViewGroup actionBarLayout;
	private SearchView ac_sfiltr;
	private ImageButton ac_right_menu,ac_menu;
	private sec_SQLite sec_db;
	Handler handler;
	private Context context;
	private DrawerLayout mDrawerLayout;
	private FrameLayout ac_menuleft,ac_zfiltr;
	private Button ac_sync;
	private RelativeLayout ac_synchh;
	//FILTR
	ProgressDialog dialog;
	/**
	 * Set to 0 at the start of every load and to 1 as soon as any filter adds a condition.
	 * onProgressUpdate reads it to pick the filter icon and count colour, and onPostExecute reads
	 * it to decide whether an empty list gets the synchronisation toast.
	 */
	private Integer filter_status;
	final ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
	final ArrayList<Map<String, String>> filteredData = new ArrayList<Map<String, String>>();
	private CheckBox ar_zfiltr_numer_check,ar_zfiltr_nip_check,ar_zfiltr_kod_check,ar_zfiltr_nazwa_check,ar_zfiltr_miejscowosc_check,ar_zfiltr_ulica_check,ar_zfiltr_platnosci_check;;
	private Button ar_zfiltr_bt_wyczysc;
	private SearchView ar_zfiltr_numer,ar_zfiltr_nip,ar_zfiltr_kod,ar_zfiltr_nazwa,ar_zfiltr_miejscowosc,ar_zfiltr_ulica;
	/**
	 * Sort state per column: 0 is unsorted, 1 is ascending and -1 is descending. Each sort button
	 * zeroes the other five and the clear button zeroes all six, so at most one is ever non-zero.
	 */
	private int ar_zfiltr_numer_sort=0,ar_zfiltr_nip_sort=0,ar_zfiltr_kod_sort=0,ar_zfiltr_nazwa_sort=0,ar_zfiltr_miejscowosc_sort=0,ar_zfiltr_ulica_sort=0;
	private ImageButton ar_zfiltr_numer_param,ar_zfiltr_nip_param,ar_zfiltr_kod_param,ar_zfiltr_nazwa_param,ar_zfiltr_miejscowosc_param,ar_zfiltr_ulica_param;
	private CheckBox roz_filtr_status_check;
	private static CharSequence[] status_items;
	private static Long[] status_values;
	private static int status_selected=-1;


	/**
	 * Contractor id taken from the "idkh" extra. It stays 0 when the screen opens without extras,
	 * and 0 adds no contractor condition to the query.
	 */
	long idkhL;
	private boolean tylko_nierozliczone=true;

	/**
	 * Inflates the custom action bar, hides the home icon and title, and makes the search field's
	 * text white. The view lookups come before the reflection steps, so ac_menu, ac_right_menu and
	 * the drawers are assigned even if a private field is missing. onCreate relies on them
	 * afterwards. The reflection then doubles the touch edge of both drawers' drag helpers. It
	 * throws on a missing or inaccessible field, and onCreate only logs that.
	 */
	private void onCreate_ActionbarDrawer() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_menu,null);
		ActionBar actionBar = getActionBar();
    	actionBar.setDisplayShowHomeEnabled(false);
    	actionBar.setDisplayShowTitleEnabled(false);
    	actionBar.setDisplayShowCustomEnabled(true);
    	actionBar.setCustomView(actionBarLayout);

		ac_sfiltr = (SearchView) actionBarLayout.findViewById(R.id.ac_sfiltr);
		ac_sfiltr.setQueryHint(getTitle());
		// The SearchView's inner text field has no public accessor, so it is found by the
		// framework id name "android:id/search_src_text" to set its colour.
		AutoCompleteTextView search_text = (AutoCompleteTextView) ac_sfiltr.findViewById(ac_sfiltr.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		search_text.setTextColor(getResources().getColor(R.color.white));
        
        ac_menu = (ImageButton) actionBarLayout.findViewById(R.id.ac_menu);
        ac_right_menu = (ImageButton) actionBarLayout.findViewById(R.id.ac_right_filtr);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ac_zfiltr = (FrameLayout) findViewById(R.id.right_drawer);
        ac_menuleft = (FrameLayout) findViewById(R.id.left_drawer);
        
        // Reads DrawerLayout's private left drag helper so that its edge size can be changed. The
        // right helper is handled the same way below.
        Field mDragger = mDrawerLayout.getClass().getDeclaredField("mLeftDragger");//mRightDragger for right obviously
        mDragger.setAccessible(true);
        ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(mDrawerLayout);

        Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
        mEdgeSize.setAccessible(true);
        int edge = mEdgeSize.getInt(draggerObj);

        // Doubles the swipe-start zone, so an edge of 20 pixels becomes 40.
        mEdgeSize.setInt(draggerObj, edge * 2);

        Field mDragger2 = mDrawerLayout.getClass().getDeclaredField("mRightDragger");
        mDragger2.setAccessible(true);
        ViewDragHelper draggerObj2 = (ViewDragHelper) mDragger2.get(mDrawerLayout);

        Field mEdgeSize2 = draggerObj2.getClass().getDeclaredField("mEdgeSize");
        mEdgeSize2.setAccessible(true);
        int edge2 = mEdgeSize2.getInt(draggerObj2);

        mEdgeSize2.setInt(draggerObj2, edge2 * 2);
		
		// Only reached when both reflection steps succeed. If either throws, the drawer keeps no
		// custom shadow.
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
	}

	/**
	 * Fills the left navigation drawer. It shows the last sync text, applies the condensed font
	 * and marks the settlements entry as current with a dark background and white icon and text.
	 * Edit and delete entries are hidden because this screen has no selected record. Most entries
	 * close the drawer and start their screen 250 ms later through the local Handler, so the
	 * drawer begins closing before the new activity opens.
	 */
	public void onCreate_MenuLeft(){

		String ls_date = "Ostatnia synchronizacja: "+sec_flying_methods.sec_last_sync(context);
		TextView ac_text_sync = (TextView) findViewById(R.id.ac_lastupdate);
		ac_text_sync.setText(ls_date);
		LinearLayout ac_kontrahenci = (LinearLayout) findViewById(R.id.ac_kh);
		LinearLayout ac_towary = (LinearLayout) findViewById(R.id.ac_tow);
		LinearLayout ac_rozrachunki = (LinearLayout) findViewById(R.id.ac_roz);
		ImageView ac_image_roz = (ImageView) findViewById(R.id.ac_image_roz);
		TextView ac_text_kh = (TextView) findViewById(R.id.ac_text_kh);
		TextView ac_text_roz = (TextView) findViewById(R.id.ac_text_roz);
		TextView ac_text_zam = (TextView) findViewById(R.id.ac_text_zam);
		TextView ac_text_tow = (TextView) findViewById(R.id.ac_text_tow);
		TextView ac_text_dod = (TextView) findViewById(R.id.TextView04);
		TextView czt = (TextView) findViewById(R.id.ac_synchro);
		Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/RobotoCondensedLight.ttf");
		ac_text_kh.setTypeface(custom_font);
		ac_text_zam.setTypeface(custom_font);
		ac_text_tow.setTypeface(custom_font);
		ac_text_roz.setTypeface(custom_font);
		czt.setTypeface(custom_font);
		TextView ac_text_doksp = (TextView) findViewById(R.id.ac_text_doksp);
		ac_text_doksp.setTypeface(custom_font);
		LinearLayout ac_doksp = (LinearLayout) findViewById(R.id.ac_doksp);
		LinearLayout ac_zamowienia = (LinearLayout) findViewById(R.id.ac_zam);
		RelativeLayout ac_dodaj = (RelativeLayout) findViewById(R.id.ac_dodaj);
		
		RelativeLayout ac_edytuj = (RelativeLayout) findViewById(R.id.ac_edytuj);;
		RelativeLayout ac_usun = (RelativeLayout) findViewById(R.id.ac_usun);;
		ac_text_dod.setTypeface(custom_font);
		ac_rozrachunki.setBackgroundColor(getResources().getColor(R.color.darkgray));
		ac_image_roz.setImageResource(R.drawable.rozrachunkiw);
		ac_text_roz.setTextColor(getResources().getColor(R.color.white));
		ac_edytuj.setVisibility(View.GONE);
		ac_usun.setVisibility(View.GONE);
		
		TextView ac_usr = (TextView) findViewById(R.id.ac_username);
		// Local Handler created on the main thread and shared by all the delayed-navigation
		// listeners below.
		final Handler handler = new Handler();
		ac_usr.setOnClickListener(new OnClickListener() {@Override
			public void onClick(View v) {mDrawerLayout.closeDrawer(ac_menuleft);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {Intent intent;intent = new Intent(context, O_aplikacji.class);startActivity(intent);
				}}, 250);
			}});
		
		ac_kontrahenci.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {mDrawerLayout.closeDrawer(ac_menuleft);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {Intent intent;intent = new Intent(context, Kontrahenci.class);startActivity(intent);
				}}, 250);
			}});
		
		ac_towary.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {Towary.onDataSetChanged();mDrawerLayout.closeDrawer(ac_menuleft);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {Intent intent;intent = new Intent(context, Towary.class);startActivity(intent);
				}}, 250);
			}});
		
		ac_zamowienia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {mDrawerLayout.closeDrawer(ac_menuleft);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {Intent intent;intent = new Intent(context, Zamowienia.class);startActivity(intent);
				}}, 250);
			}});
		ac_doksp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {mDrawerLayout.closeDrawer(ac_menuleft);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {Intent intent;intent = new Intent(context, DokSprzedazy.class);DokSprzedazy.onDataSetChanged();startActivity(intent);
				}}, 250);
			}});
		
		// The sync entry starts its dialog activity at once, with no delay. context is the
		// application context, and starting an activity from a non-activity context requires
		// FLAG_ACTIVITY_NEW_TASK.
		ac_synchh=(RelativeLayout) findViewById(R.id.ac_synchhh);
		ac_synchh.setOnClickListener(new OnClickListener() {@Override
			public void onClick(View v) {mDrawerLayout.closeDrawer(ac_menuleft);
			Intent intent;intent = new Intent(context, SynchronizacjaDialog.class);intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);context.startActivity(intent);
			}});
		
		// The add entry first creates a temporary record through insert_temp_pn. It opens
		// RozrachunekAdd with that record's id under "_ID", with mode 1 and "create" true. A tap
		// on a list row instead opens an existing id with mode 0.
		ac_dodaj.setOnClickListener(new OnClickListener() {@Override
			public void onClick(View v) {mDrawerLayout.closeDrawer(ac_menuleft);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {Intent intent;intent = new Intent(context, RozrachunekAdd.class);intent.putExtra("mode", 1);intent.putExtra("create", true);
				long idpn = sec_flying_methods.insert_temp_pn(context);
				intent.putExtra("_ID", idpn);startActivity(intent);
				}}, 250);
			}});
		
	}
	
	/**
	 * Binds the right-drawer filter widgets to fields. It must run before onCreate_filtr, which
	 * registers listeners on these same fields and would fail on unassigned ones.
	 */
	public void onCreate_MenuRight(){ 
		ar_zfiltr_numer_check=(CheckBox) findViewById(R.id.ar_zfiltr_numer_check);
		ar_zfiltr_nip_check=(CheckBox) findViewById(R.id.ar_zfiltr_nip_check);
		ar_zfiltr_kod_check=(CheckBox) findViewById(R.id.ar_zfiltr_kod_check);
		ar_zfiltr_nazwa_check=(CheckBox) findViewById(R.id.ar_zfiltr_nazwa_check);
		ar_zfiltr_miejscowosc_check=(CheckBox) findViewById(R.id.ar_zfiltr_miejscowosc_check);
		ar_zfiltr_ulica_check=(CheckBox) findViewById(R.id.ar_zfiltr_ulica_check);
		ar_zfiltr_numer=(SearchView) findViewById(R.id.ar_zfiltr_numer);
		ar_zfiltr_nip=(SearchView) findViewById(R.id.ar_zfiltr_nip);
		ar_zfiltr_kod=(SearchView) findViewById(R.id.ar_zfiltr_kod);
		ar_zfiltr_nazwa=(SearchView) findViewById(R.id.ar_zfiltr_nazwa);
		ar_zfiltr_miejscowosc=(SearchView) findViewById(R.id.ar_zfiltr_miejscowosc);
		ar_zfiltr_ulica=(SearchView) findViewById(R.id.ar_zfiltr_ulica);
		ar_zfiltr_numer_param=(ImageButton) findViewById(R.id.ar_zfiltr_numer_param);
		ar_zfiltr_nip_param=(ImageButton) findViewById(R.id.ar_zfiltr_nip_param);
		ar_zfiltr_kod_param=(ImageButton) findViewById(R.id.ar_zfiltr_kod_param);
		ar_zfiltr_nazwa_param=(ImageButton) findViewById(R.id.ar_zfiltr_nazwa_param);
		ar_zfiltr_miejscowosc_param=(ImageButton) findViewById(R.id.ar_zfiltr_miejscowosc_param);
		ar_zfiltr_ulica_param=(ImageButton) findViewById(R.id.ar_zfiltr_ulica_param);
		ar_zfiltr_platnosci_check=(CheckBox) findViewById(R.id.ar_zfiltr_platnosci_check);
		ar_zfiltr_bt_wyczysc=(Button) findViewById(R.id.ar_zfiltr_bt_wyczysc);
		// Clear button: empties all six text filters and resets the sort state and icons. It also
		// unchecks every box, including the overdue-only one.
		ar_zfiltr_bt_wyczysc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setQuery with submit true runs each field's text listener when its text changes,
				// which unchecks that field's box and restarts the load; the last line reloads with
				// the default order, also when no field held text.
				ar_zfiltr_numer.setQuery("", true);ar_zfiltr_nip.setQuery("", true);ar_zfiltr_kod.setQuery("", true);
				ar_zfiltr_nazwa.setQuery("", true);ar_zfiltr_miejscowosc.setQuery("", true);ar_zfiltr_ulica.setQuery("", true);
				// The sort values are reset after the setQuery calls. Loads started by those calls
				// therefore read the old sort on the UI side, but the final restart below runs
				// with the reset state.
				ar_zfiltr_numer_sort=0;ar_zfiltr_nip_sort=0;ar_zfiltr_kod_sort=0;ar_zfiltr_nazwa_sort=0;ar_zfiltr_miejscowosc_sort=0;ar_zfiltr_ulica_sort=0;
				ar_zfiltr_numer_check.setChecked(false);ar_zfiltr_nip_check.setChecked(false);ar_zfiltr_kod_check.setChecked(false);ar_zfiltr_nazwa_check.setChecked(false);
				ar_zfiltr_miejscowosc_check.setChecked(false);ar_zfiltr_ulica_check.setChecked(false);ar_zfiltr_platnosci_check.setChecked(false);
				ar_zfiltr_numer_param.setImageResource(R.drawable.kropa);ar_zfiltr_nip_param.setImageResource(R.drawable.kropa);ar_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				ar_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);ar_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);ar_zfiltr_ulica_param.setImageResource(R.drawable.kropa);
				// The last restart cancels any load started by the setQuery calls above, so only
				// this one binds the list.
				if (wczytajDane_asyncTask != null){wczytajDane_asyncTask.cancel(true);}wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});
	}
	/**
	 * Registers the change listeners that drive reloading. Each column text listener checks its
	 * box when the text is non-empty and unchecks it when emptied, and doInBackground reads a
	 * column's text only while that box is checked. Every listener then cancels the current load
	 * and starts a new one. Submit handlers return true, which consumes the event without a second
	 * load.
	 */
	private void onCreate_filtr() {
		OnQueryTextListener ar_sfiltr_override = new OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {if (wczytajDane_asyncTask != null){wczytajDane_asyncTask.cancel(true);}wczytajDane_asyncTask = new WczytajDane().execute();return true;}
			@Override
			public boolean onQueryTextSubmit(String query) {return true;}};ac_sfiltr.setOnQueryTextListener(ar_sfiltr_override);
		OnQueryTextListener ar_zfiltr_numer_override = new OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length()>0){ar_zfiltr_numer_check.setChecked(true);}else{ar_zfiltr_numer_check.setChecked(false);}
				if (wczytajDane_asyncTask != null){wczytajDane_asyncTask.cancel(true);}wczytajDane_asyncTask = new WczytajDane().execute();return true;}
			@Override
			public boolean onQueryTextSubmit(String query) {return true;}};ar_zfiltr_numer.setOnQueryTextListener(ar_zfiltr_numer_override);
		OnQueryTextListener ar_zfiltr_nip_override = new OnQueryTextListener() {@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length()>0){ar_zfiltr_nip_check.setChecked(true);}else{ar_zfiltr_nip_check.setChecked(false);}
				if (wczytajDane_asyncTask != null){wczytajDane_asyncTask.cancel(true);}wczytajDane_asyncTask = new WczytajDane().execute();return true;}
			@Override
			public boolean onQueryTextSubmit(String query) {return true;}};ar_zfiltr_nip.setOnQueryTextListener(ar_zfiltr_nip_override);
		OnQueryTextListener ar_zfiltr_kod_override = new OnQueryTextListener() {	@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length()>0){ar_zfiltr_kod_check.setChecked(true);}else{ar_zfiltr_kod_check.setChecked(false);}if
				 (wczytajDane_asyncTask != null){wczytajDane_asyncTask.cancel(true);}wczytajDane_asyncTask = new WczytajDane().execute();return true;}
			@Override
			public boolean onQueryTextSubmit(String query) {return true;}};ar_zfiltr_kod.setOnQueryTextListener(ar_zfiltr_kod_override);
		OnQueryTextListener ar_zfiltr_nazwa_override = new OnQueryTextListener() {@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length()>0){ar_zfiltr_nazwa_check.setChecked(true);}else{ar_zfiltr_nazwa_check.setChecked(false);}
				if (wczytajDane_asyncTask != null){wczytajDane_asyncTask.cancel(true);}wczytajDane_asyncTask = new WczytajDane().execute();return true;}
			@Override
			public boolean onQueryTextSubmit(String query) {return true;}};ar_zfiltr_nazwa.setOnQueryTextListener(ar_zfiltr_nazwa_override);
		OnQueryTextListener ar_zfiltr_miejscowosc_override = new OnQueryTextListener() {@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length()>0){ar_zfiltr_miejscowosc_check.setChecked(true);}else{ar_zfiltr_miejscowosc_check.setChecked(false);}
				if (wczytajDane_asyncTask != null){wczytajDane_asyncTask.cancel(true);}wczytajDane_asyncTask = new WczytajDane().execute();return true;}
			@Override
			public boolean onQueryTextSubmit(String query) {return true;}};ar_zfiltr_miejscowosc.setOnQueryTextListener(ar_zfiltr_miejscowosc_override);
		OnQueryTextListener ar_zfiltr_ulica_override = new OnQueryTextListener() {@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length()>0){ar_zfiltr_ulica_check.setChecked(true);}else{ar_zfiltr_ulica_check.setChecked(false);}
				if (wczytajDane_asyncTask != null){wczytajDane_asyncTask.cancel(true);}wczytajDane_asyncTask = new WczytajDane().execute();return true;}
			@Override
			public boolean onQueryTextSubmit(String query) {return true;}};ar_zfiltr_ulica.setOnQueryTextListener(ar_zfiltr_ulica_override);
		// Toggling the overdue-only box, on or off, restarts the load. doInBackground then adds or
		// omits the termin condition.
		ar_zfiltr_platnosci_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {if (wczytajDane_asyncTask != null){wczytajDane_asyncTask.cancel(true);}wczytajDane_asyncTask = new WczytajDane().execute();}});
		
		// Sort toggle for the numer column. The other five columns go back to unsorted with the
		// dot icon. This column moves 0→1 (up arrow, ascending) and then alternates between -1
		// (down arrow, descending) and 1, so it never returns to 0 except through the clear
		// button. The five buttons below follow the same pattern for their own columns.
		ar_zfiltr_numer_param.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ar_zfiltr_nip_sort=0;ar_zfiltr_kod_sort=0;ar_zfiltr_nazwa_sort=0;ar_zfiltr_miejscowosc_sort=0;ar_zfiltr_ulica_sort=0;
				
				ar_zfiltr_nip_param.setImageResource(R.drawable.kropa);ar_zfiltr_kod_param.setImageResource(R.drawable.kropa);ar_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);ar_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
				ar_zfiltr_ulica_param.setImageResource(R.drawable.kropa);
				if (ar_zfiltr_numer_sort==1){ar_zfiltr_numer_param.setImageResource(R.drawable.strzalkadol2);ar_zfiltr_numer_sort=-1;}else{ar_zfiltr_numer_param.setImageResource(R.drawable.strzalkagora2);ar_zfiltr_numer_sort=1;}
				if (wczytajDane_asyncTask != null){wczytajDane_asyncTask.cancel(true);}wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});
		ar_zfiltr_nip_param.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ar_zfiltr_numer_sort=0;ar_zfiltr_kod_sort=0;ar_zfiltr_nazwa_sort=0;ar_zfiltr_miejscowosc_sort=0;ar_zfiltr_ulica_sort=0;
				ar_zfiltr_numer_param.setImageResource(R.drawable.kropa);ar_zfiltr_kod_param.setImageResource(R.drawable.kropa);ar_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);ar_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
				ar_zfiltr_ulica_param.setImageResource(R.drawable.kropa);
				if (ar_zfiltr_nip_sort==1){ar_zfiltr_nip_param.setImageResource(R.drawable.strzalkadol2);ar_zfiltr_nip_sort=-1;}else{ar_zfiltr_nip_param.setImageResource(R.drawable.strzalkagora2);ar_zfiltr_nip_sort=1;}
				if (wczytajDane_asyncTask != null){wczytajDane_asyncTask.cancel(true);}wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});
		ar_zfiltr_kod_param.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ar_zfiltr_numer_sort=0;ar_zfiltr_nip_sort=0;ar_zfiltr_nazwa_sort=0;ar_zfiltr_miejscowosc_sort=0;ar_zfiltr_ulica_sort=0;
				ar_zfiltr_numer_param.setImageResource(R.drawable.kropa);ar_zfiltr_nip_param.setImageResource(R.drawable.kropa);ar_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);ar_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
				ar_zfiltr_ulica_param.setImageResource(R.drawable.kropa);
				if (ar_zfiltr_kod_sort==1){ar_zfiltr_kod_param.setImageResource(R.drawable.strzalkadol2);ar_zfiltr_kod_sort=-1;}else{ar_zfiltr_kod_param.setImageResource(R.drawable.strzalkagora2);ar_zfiltr_kod_sort=1;}
				if (wczytajDane_asyncTask != null){wczytajDane_asyncTask.cancel(true);}wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});
		ar_zfiltr_nazwa_param.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ar_zfiltr_numer_sort=0;ar_zfiltr_nip_sort=0;ar_zfiltr_kod_sort=0;ar_zfiltr_miejscowosc_sort=0;ar_zfiltr_ulica_sort=0;
				ar_zfiltr_numer_param.setImageResource(R.drawable.kropa);ar_zfiltr_nip_param.setImageResource(R.drawable.kropa);ar_zfiltr_kod_param.setImageResource(R.drawable.kropa);ar_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
				ar_zfiltr_ulica_param.setImageResource(R.drawable.kropa);
				if (ar_zfiltr_nazwa_sort==1){ar_zfiltr_nazwa_param.setImageResource(R.drawable.strzalkadol2);ar_zfiltr_nazwa_sort=-1;}else{ar_zfiltr_nazwa_param.setImageResource(R.drawable.strzalkagora2);ar_zfiltr_nazwa_sort=1;}
				if (wczytajDane_asyncTask != null){wczytajDane_asyncTask.cancel(true);}wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});
		ar_zfiltr_miejscowosc_param.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ar_zfiltr_numer_sort=0;ar_zfiltr_nip_sort=0;ar_zfiltr_kod_sort=0;ar_zfiltr_nazwa_sort=0;ar_zfiltr_ulica_sort=0;
				
				ar_zfiltr_numer_param.setImageResource(R.drawable.kropa);ar_zfiltr_nip_param.setImageResource(R.drawable.kropa);ar_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				ar_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);ar_zfiltr_ulica_param.setImageResource(R.drawable.kropa);
				if (ar_zfiltr_miejscowosc_sort==1){ar_zfiltr_miejscowosc_param.setImageResource(R.drawable.strzalkadol2);ar_zfiltr_miejscowosc_sort=-1;}else{ar_zfiltr_miejscowosc_param.setImageResource(R.drawable.strzalkagora2);ar_zfiltr_miejscowosc_sort=1;}
				if (wczytajDane_asyncTask != null){wczytajDane_asyncTask.cancel(true);}wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});
		ar_zfiltr_ulica_param.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ar_zfiltr_numer_sort=0;ar_zfiltr_nip_sort=0;ar_zfiltr_kod_sort=0;ar_zfiltr_nazwa_sort=0;ar_zfiltr_miejscowosc_sort=0;
				
				ar_zfiltr_numer_param.setImageResource(R.drawable.kropa);ar_zfiltr_nip_param.setImageResource(R.drawable.kropa);ar_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				ar_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);ar_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
				if (ar_zfiltr_ulica_sort==1){ar_zfiltr_ulica_param.setImageResource(R.drawable.strzalkadol2);ar_zfiltr_ulica_sort=-1;}else{ar_zfiltr_ulica_param.setImageResource(R.drawable.strzalkagora2);ar_zfiltr_ulica_sort=1;}
				if (wczytajDane_asyncTask != null){wczytajDane_asyncTask.cancel(true);}wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});
	}
	
	/**
	 * Setup order matters: the action bar and drawers must exist before the menus and filters
	 * attach listeners to them. The first data load is not started here but in onResume, which
	 * always follows onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rozrachunki);
		context=getApplicationContext();
		// Reflection failures are only printed. The screen still works, with default drawer edges.
		try {onCreate_ActionbarDrawer();} catch (IllegalArgumentException e) {e.printStackTrace();} catch (NoSuchFieldException e) {e.printStackTrace();} catch (IllegalAccessException e) {e.printStackTrace();}
		// get extras
		Bundle extras = getIntent().getExtras();
		// getLong returns 0 for a missing key, which onCreate and the query treat as no contractor
		// filter.
		if (extras != null) {idkhL = extras.getLong("idkh"); }
		onCreate_MenuLeft();
		onCreate_MenuRight();
		onCreate_filtr();
		
		// The left menu button closes the filter drawer if it is open and then toggles the left
		// drawer. Only one drawer is open after a click.
		ac_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDrawerLayout.isDrawerOpen(ac_zfiltr)){mDrawerLayout.closeDrawer(ac_zfiltr);}
				if(mDrawerLayout.isDrawerOpen(ac_menuleft)){mDrawerLayout.closeDrawer(ac_menuleft);}
				else {mDrawerLayout.openDrawer(ac_menuleft);}
			}
		});

		// Mirror of the left button: closes the left drawer, then toggles the filter drawer.
		ac_right_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDrawerLayout.isDrawerOpen(ac_menuleft)){mDrawerLayout.closeDrawer(ac_menuleft);}
				if(mDrawerLayout.isDrawerOpen(ac_zfiltr)){mDrawerLayout.closeDrawer(ac_zfiltr);}
				else {mDrawerLayout.openDrawer(ac_zfiltr);}
			}
		});
	}

	/**
	 * Reloads every time the screen becomes visible, so records added or changed in RozrachunekAdd
	 * show up on return. It also gives the first load after onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (wczytajDane_asyncTask != null){wczytajDane_asyncTask.cancel(true);}wczytajDane_asyncTask = new WczytajDane().execute();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The current load task, kept so the next trigger can cancel it. A cancelled AsyncTask does
	 * not run onPostExecute, so a superseded load never rebinds the list.
	 */
	private AsyncTask wczytajDane_asyncTask;

	ListView lv;

	String whereSQL;
    
    /**
     * Running total of the kwota column over type-2 rows. It is reset at the start of each load
     * and shown in roz_sum by the adapter with two decimals.
     */
    Double SUM = 0.0;
	// POBIERANIE DANYCH DO LISTY
	private class WczytajDane extends AsyncTask<String, Void, List<HashMap<String, String>>> {
		// column indexes of the lista_platnosci view
		int pn_ID=0,numer=1,data=2,idkh=3,kod=4,nazwa=5,kraj=6,kodPocz=7, miejscowosc=8,ulica=9,dom=10, lokal=11,nip=12,wartosc=13,termin=14,kwota=15,ok=16,idpn=17,typ=18,kwotarl=20,kwotarozl=21;

		/**
		 * Runs on the UI thread before the query and blanks the row counter so an old count is not
		 * shown during loading.
		 */
		@Override
		protected void onPreExecute() {
			TextView  ac_lista_ilosc = (TextView) findViewById(R.id.ac_lista_ilosc);
			if (ac_lista_ilosc!=null){ ac_lista_ilosc.setText("");}
			
		}

		/**
		 * Number of rows accepted in the current load. It is reset per run, and publishProgress
		 * after each increment lets the counter grow while rows are read.
		 */
		int lp=0;

		/**
		 * Builds the query, then filters and maps the rows off the UI thread. The WHERE text
		 * starts from a fixed base condition, and each non-empty filter is joined with AND, so a
		 * row must match all active filters. The ORDER BY text comes from the one non-zero sort
		 * value, or a default. Each accepted row becomes a map of display strings keyed by names
		 * that the adapter's from array and getView read.
		 */
		@Override
		protected List<HashMap<String, String>> doInBackground(String... args) {
			// Base condition: keeps rows of type 0, and rows of type 2 only when idpn is negative.
			String whereSQL = "((typ = 2 AND idpn < 0) OR  typ = 0)";
			
			{filter_status=0;
			
		 	// The text is upper-cased and every single quote doubled so it stays inside a SQL
		 	// string literal. O'NEIL becomes O''NEIL. It then matches as a substring of nip, kod
		 	// or nazwa, any of the three.
		 	String ak_sfiltrS = ac_sfiltr.getQuery().toString().toUpperCase();
		 	ak_sfiltrS = ak_sfiltrS.replaceAll("'", "''");
		 	// whereSQL always starts non-empty, so the length test is always true and " AND" is
		 	// always prepended.
		 	if (ak_sfiltrS.length()>0){if(whereSQL.length()>0){whereSQL += " AND";} whereSQL += " (UPPER(nip) LIKE '%"+ak_sfiltrS+"%' OR "+"UPPER(kod) LIKE '%"+ak_sfiltrS+"%' OR "+"UPPER(nazwa) LIKE '%"+ak_sfiltrS+"%')"; filter_status=1;};
		 	
		 	// Column filters apply only when the box is checked and the text is non-empty. With
		 	// nazwa "AB" and miejscowosc "X", for example, both LIKE conditions are added and a
		 	// row must match both.
		 	if (ar_zfiltr_numer_check.isChecked()){String ak_zfiltr_numerS = ar_zfiltr_numer.getQuery().toString().toUpperCase();
		 	ak_zfiltr_numerS = ak_zfiltr_numerS.replaceAll("'", "''");if (ak_zfiltr_numerS.length()>0){if(whereSQL.length()>0){whereSQL += " AND";}whereSQL += " UPPER(numer) LIKE '%"+ak_zfiltr_numerS+"%' ";filter_status=1;}}
		 	if (ar_zfiltr_nip_check.isChecked()){String ak_zfiltr_nipS = ar_zfiltr_nip.getQuery().toString().toUpperCase(); ak_zfiltr_nipS = ak_zfiltr_nipS.replaceAll("'", "''");
		 	if (ak_zfiltr_nipS.length()>0){if(whereSQL.length()>0){whereSQL += " AND";}whereSQL += " UPPER(nip) LIKE '%"+ak_zfiltr_nipS+"%' "; filter_status=1;}}
		 	if (ar_zfiltr_kod_check.isChecked()){String ak_zfiltr_kodS = ar_zfiltr_kod.getQuery().toString().toUpperCase(); ak_zfiltr_kodS = ak_zfiltr_kodS.replaceAll("'", "''");
		 	if (ak_zfiltr_kodS.length()>0){if(whereSQL.length()>0){whereSQL += " AND";}whereSQL += " UPPER(kod) LIKE '%"+ak_zfiltr_kodS+"%' ";filter_status=1;}}
		 	
		 	if (ar_zfiltr_nazwa_check.isChecked()){String ak_zfiltr_nazwaS = ar_zfiltr_nazwa.getQuery().toString().toUpperCase();
		 	ak_zfiltr_nazwaS = ak_zfiltr_nazwaS.replaceAll("'", "''"); if (ak_zfiltr_nazwaS.length()>0){if(whereSQL.length()>0){whereSQL += " AND";}whereSQL += " UPPER(nazwa) LIKE '%"+ak_zfiltr_nazwaS+"%' ";filter_status=1;}}
		 	if (ar_zfiltr_miejscowosc_check.isChecked()){String ak_zfiltr_miejscowoscS = ar_zfiltr_miejscowosc.getQuery().toString().toUpperCase();
		 	ak_zfiltr_miejscowoscS = ak_zfiltr_miejscowoscS.replaceAll("'", "''");if (ak_zfiltr_miejscowoscS.length()>0){if(whereSQL.length()>0){whereSQL += " AND";}whereSQL += " UPPER(miejscowosc) LIKE '%"+ak_zfiltr_miejscowoscS+"%' ";filter_status=1;}}
		 	if (ar_zfiltr_ulica_check.isChecked()){String ak_zfiltr_ulicaS = ar_zfiltr_ulica.getQuery().toString().toUpperCase();
		 	ak_zfiltr_ulicaS = ak_zfiltr_ulicaS.replaceAll("'", "''");if (ak_zfiltr_ulicaS.length()>0){if(whereSQL.length()>0){whereSQL += " AND";}whereSQL += " UPPER(ulica) LIKE '%"+ak_zfiltr_ulicaS+"%' ";filter_status=1;}}
		 	// Overdue-only keeps rows whose termin is earlier than the date SQLite's date('now')
		 	// returns. Being checked counts as an active filter even with every text field empty.
		 	if (ar_zfiltr_platnosci_check.isChecked()){if(whereSQL.length()>0){whereSQL += " AND";}whereSQL += " termin < date('now')";filter_status=1;}
			}
			
			
			//Order
	      	String orderBySQL = "typ DESC, _ID DESC";
			// With at most one sort value non-zero, at most one of these lines replaces the
			// default of type descending, then _ID descending. COLLATE LOCALIZED orders text by
			// the device locale.
			if (ar_zfiltr_numer_sort==1){orderBySQL = "numer COLLATE LOCALIZED ASC";}else if (ar_zfiltr_numer_sort==-1){orderBySQL = "numer COLLATE LOCALIZED DESC";}
			if (ar_zfiltr_nip_sort==1){orderBySQL = "nip COLLATE LOCALIZED ASC";}else if (ar_zfiltr_nip_sort==-1){orderBySQL = "nip COLLATE LOCALIZED DESC";}
			if (ar_zfiltr_kod_sort==1){orderBySQL = "kod COLLATE LOCALIZED ASC";}else if (ar_zfiltr_kod_sort==-1){orderBySQL = "kod COLLATE LOCALIZED DESC";}
			if (ar_zfiltr_nazwa_sort==1){orderBySQL = "nazwa COLLATE LOCALIZED ASC";}else if (ar_zfiltr_nazwa_sort==-1){orderBySQL = "nazwa COLLATE LOCALIZED DESC";}
			if (ar_zfiltr_miejscowosc_sort==1){orderBySQL = "miejscowosc COLLATE LOCALIZED ASC";}else if (ar_zfiltr_miejscowosc_sort==-1){orderBySQL = "miejscowosc COLLATE LOCALIZED DESC";}
			if (ar_zfiltr_ulica_sort==1){orderBySQL = "ulica COLLATE LOCALIZED ASC";}else if (ar_zfiltr_ulica_sort==-1){orderBySQL = "ulica COLLATE LOCALIZED DESC";}
			
			// The database helper is created on first load and reused by later loads.
			if (sec_db == null) {sec_db = new sec_SQLite(getApplicationContext());}
		    String[] cols = new String[]{"*"};
		// When the screen was opened with an idkh extra, this adds a contractor condition to the
		// clause built above. An idkhL of 15 adds " AND idkh = 15".
		if(idkhL!=0){whereSQL += " AND idkh = "+Long.toString(idkhL);	}
		    // Fetches all columns. The fixed indexes declared at the top of the task depend on the
		    // view's column order, so a change in that order must be matched there.
		    Cursor mCursor = sec_db.select_obj("lista_platnosci",cols, whereSQL, orderBySQL);

		    // Both counters are shared with the UI thread and start again from zero on every load.
		    SUM = 0.0;		
		    lp=0;
			List<HashMap<String, String>> twList = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				// Rows with a null typ or wartosc are skipped entirely and never counted.
				if (!mCursor.isNull(typ)&& !mCursor.isNull(wartosc))
				{
					// wartosc is rounded to two decimals, half up. A type-0 row is kept only if
					// the rounded value is above zero: 0.004 becomes 0.00 and is dropped, while
					// 0.005 becomes 0.01 and is kept. Rows of any other type are kept whatever
					// their value.
					BigDecimal wartoscBD = BigDecimal.valueOf(mCursor.getDouble(wartosc));
					wartoscBD = wartoscBD.setScale(2, BigDecimal.ROUND_HALF_UP);

					if ((mCursor.getInt(typ)!=0) || (wartoscBD.compareTo( BigDecimal.ZERO )>0)) 
					{
						lp++;publishProgress();HashMap<String, String> hm = new HashMap<String, String>();
						if (!mCursor.isNull(pn_ID)) 	{ hm.put("pn_ID", mCursor.getString(pn_ID));}
						if (!mCursor.isNull(numer)) 	{ hm.put("numer", mCursor.getString(numer));}
						// data and termin keep only their first 10 characters, the date part, so
						// these columns need at least 10 characters.
						if (!mCursor.isNull(data)) 		{ hm.put("data", "z dnia: " + mCursor.getString(data).substring(0,10));}
						if (!mCursor.isNull(kod)) 		{ hm.put("kod", mCursor.getString(kod));}
						if (!mCursor.isNull(idpn)) 		{ hm.put("idpn", mCursor.getString(idpn));}
						if (!mCursor.isNull(nazwa)) 	{ hm.put("nazwa", mCursor.getString(nazwa)); }
						// Builds "[kraj] kodPocz miejscowosc", then a line break, then "ulica dom
						// lokal", skipping null parts. The key is always set, to an empty string
						// if every part is null.
						String buf="";
						if (!mCursor.isNull(kraj)) 		{ buf += "["+mCursor.getString(kraj)+"]";}
						if (!mCursor.isNull(kodPocz)) 	{ buf += " "+mCursor.getString(kodPocz);}
						if (!mCursor.isNull(miejscowosc)) 	{ buf += " "+mCursor.getString(miejscowosc);}
						if (!mCursor.isNull(ulica)) 		{ buf += "\n"+mCursor.getString(ulica);}
						if (!mCursor.isNull(dom)) 		{ buf += " "+mCursor.getString(dom);}
						if (!mCursor.isNull(lokal)) 	{ buf += " "+mCursor.getString(lokal);}
						hm.put("adres", buf);
						
						
						
						if (!mCursor.isNull(nip)) 		{ hm.put("nip", "NIP: " + mCursor.getString(nip));}
						// Locale currency formatter, shared by the amount fields of this row.
						NumberFormat format = NumberFormat.getCurrencyInstance();  
						if (!mCursor.isNull(wartosc)) 	{ hm.put("wartosc", format.format(mCursor.getDouble(kwota)));}
						// typdk holds the row type as text. pntyp stays 0 when typ is null, though
						// rows with a null typ were already skipped above.
						int pntyp = 0; if (!mCursor.isNull(typ)) 		{ pntyp = mCursor.getInt(typ); hm.put("typdk", mCursor.getString(typ));}
						  // Types 0 and 3 show the wartosc column as the amount due. Type 2 adds
						  // kwota to SUM and shows kwotarozl as the settled amount. Other types
						  // get no "kwota" key, so that field stays blank.
						  if(pntyp ==0 || pntyp ==3){if (!mCursor.isNull(wartosc)) { hm.put("kwota", "do zapłaty: " +format.format(mCursor.getDouble(wartosc)));}}
						  if(pntyp==2)               {if (!mCursor.isNull(kwota)) { SUM += mCursor.getDouble(kwota ); hm.put("kwota", "rozliczono: " + format.format( mCursor.getDouble(kwotarozl)));}}
						if (!mCursor.isNull(termin)) 	{ hm.put("termin", mCursor.getString(termin).substring(0,10));	}
						if (!mCursor.isNull(ok)) 		{ hm.put("ok", mCursor.getString(ok));	}
						// Stored under "printed". getView parses this value as an integer and
						// shows the printer icon when it equals 1.
						if (!mCursor.isNull(22)) 		{ hm.put("printed", mCursor.getString(22));}
						twList.add(hm);
					}
				}
			}
			// Closes the cursor after every row has been copied into maps, because the maps are
			// all that onPostExecute receives.
			mCursor.close();
			return twList;
		}
		  	
		/**
		 * Runs on the UI thread once per published row. It reads lp when it runs, so it can show a
		 * count already ahead of the row that published it. A filtered list gets the active filter
		 * icon and count colour, and an unfiltered one the plain variants.
		 */
		@Override
		protected void onProgressUpdate(Void... v) {
			super.onProgressUpdate(v);
			TextView  ac_lista_ilosc = (TextView) findViewById(R.id.ac_lista_ilosc);
			if (ac_lista_ilosc!=null){ ac_lista_ilosc.setText(Integer.toString(lp));}
			if (filter_status==1){
				ac_right_menu.setImageResource(R.drawable.filter_on); 
				ac_lista_ilosc.setTextColor(getResources().getColor(R.color.filteron));
			}else{
				ac_right_menu.setImageResource(R.drawable.filter);
				ac_lista_ilosc.setTextColor(getResources().getColor(R.color.filteroff));
			}
		}   

		/**
		 * Runs on the UI thread with the finished list. It warns about an empty list only when no
		 * filter is active, since an empty filtered list is an expected result. It then binds the
		 * rows through a SimpleAdapter whose getView adds status colours and row taps.
		 */
		@Override
		protected void onPostExecute(List<HashMap<String, String>> twList) {
			String[] from = new String[] { "numer", "data", "kod", "nazwa", "adres", "nip", "wartosc", "termin",
					"kwota", "ok"};
			int[] to = new int[] { R.id.roz_numer, R.id.roz_zDnia, R.id.roz_kod, R.id.roz_nazwa, R.id.roz_adres,
					R.id.roz_nip, R.id.roz_wartosc, R.id.roz_termin, R.id.roz_doZaplaty };
			
			System.gc();
			if (twList.isEmpty()&&(filter_status!=1)){Toast.makeText(context,"Lista jest pusta - przeprowadź synchronizację",Toast.LENGTH_SHORT).show();}

			SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), twList,
					R.layout.activity_rozrachunki_listitem, from, to) {
				// The base adapter first fills the bound text fields. The row's map is then
				// fetched from the ListView to read idpn, ok and printed. A tap on the row opens
				// RozrachunekAdd in mode 0 for that idpn.
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					// Get the current view
					View view = super.getView(position, convertView, parent);

					if (view != null) {
						
						ListView lv = (ListView) findViewById(R.id.rozlista);
						HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(position);
						final long roz_pn_ID = Long.parseLong(o.get("idpn"));
						final String roz_okS=o.get("ok");
						final int roz_printed=Integer.parseInt(o.get("printed"));
						
						TextView roz_termin = (TextView) view.findViewById(R.id.roz_termin);
						TextView roz_kwota = (TextView) view.findViewById(R.id.roz_doZaplaty);
						ImageView roz_photo = (ImageView) view.findViewById(R.id.roz_photo);
						ImageView roz_stan = (ImageView) view.findViewById(R.id.roz_stan);
						RelativeLayout zam_ll = (RelativeLayout) view.findViewById(R.id.roz_ll);
						if (zam_ll != null) {zam_ll.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {Intent intent = new Intent(context, RozrachunekAdd.class);
								intent.putExtra("mode", 0);
								intent.putExtra("_ID", roz_pn_ID);
								startActivity(intent);
							}
						});		
						
					}	

						roz_stan.setVisibility(View.VISIBLE);
						// ok equal to "1" marks the row paid: green amount and paid icons.
						// Otherwise the row starts as unpaid in red.
						if (roz_okS.equals("1"))
						{roz_stan.setImageResource(R.drawable.zaplacono);roz_kwota.setTextColor(getResources().getColor(R.color.green));roz_photo.setImageResource(R.drawable.lista_roz);}
						else{roz_stan.setImageResource(R.drawable.niezaplacono);roz_kwota.setTextColor(getResources().getColor(R.color.red));roz_photo.setImageResource(R.drawable.lista_roz_red);
						// Formatting today and parsing it back drops the time of day, so the
						// comparison with termin is by whole days.
						DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						Date date_now=Calendar.getInstance().getTime();
						String date_nowS=formatter.format(date_now);
						
							try{date_now = formatter.parse(date_nowS);
							// An unpaid row whose termin is today or later, where compareTo is 0
							// or more, turns orange as still within term. A termin that fails to
							// parse leaves the row red.
							try {if (formatter.parse(roz_termin.getText().toString()).compareTo(date_now)>=0){roz_stan.setImageResource(R.drawable.wterminie);roz_kwota.setTextColor(getResources().getColor(R.color.orange));roz_photo.setImageResource(R.drawable.lista_roz_orange);}} catch (ParseException e) {e.printStackTrace();}} catch (ParseException e) {e.printStackTrace();}
						
						}
						// A printed row shows the printer icon in place of the photo chosen above.
						if (roz_printed==1){roz_photo.setImageResource(R.drawable.printer);}
						// roz_sum is rewritten on every row draw with SUM from the finished load.
						// The %.2f format gives two decimals, using the default locale's decimal
						// mark.
						roz_sum=(TextView) findViewById(R.id.roz_sum);roz_sum.setText("Rozliczonono: " + String.format("%.2f", SUM) + " zł");		
					}
					return view;
				}
			};
			// Kept in a field; getView looks the list up again by id on each call.
			lv = (ListView) findViewById(R.id.rozlista);
			lv.setFastScrollEnabled(true);
			lv.setAdapter(adapter);
			System.gc();
		}
	}
	/**
	 * Summary label for the settled total. The adapter assigns it on each row draw, so it stays
	 * null until the first row is shown.
	 */
	TextView roz_sum;
}
