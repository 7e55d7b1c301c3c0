/*
 * Shows and edits one contractor, identified by idkhL, in a six-tab pager: identifiers, contacts,
 * pricing and payment, notes with addresses, settlements, and tasks. onCreate reads the contractor
 * row into static fields through sec_getKhData(0, null). Each tab's onResume then sets which
 * widgets are editable with setLayoutParams and copies the statics into its widgets with
 * sec_getKhData; the TextWatchers and pick dialogs it attaches write user changes back. Saving
 * runs sec_setValidate and then sec_setKhData, which writes the statics to ses_kh. A second group
 * of static helpers builds the task agenda and its task and subtask dialogs.
 */
package pl.quanelio;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import pl.quanelio.zadania.Months;

/**
 * The activity, its static fragment classes and the static helpers share state through static
 * fields. Those values therefore stay in memory from one instance of this screen to the next
 * within the same process, so each path that loads a contractor has to reset or overwrite them.
 */
public class KontrahentAdd extends FragmentActivity {

	/**
	 * Id of the contractor on screen, used in every idkh filter. sec_delKhData deletes only
	 * negative ids. For any other id it shows a message that the contractor is synchronized, and
	 * the Edit entry also picks the mode from the sign of this id.
	 */
	private static long idkhL;
	private static int activeFragmentNo;
	
	/**
	 * Screen mode: 0 shows the contractor read-only and 1 asks for a new contractor. onCreate
	 * turns 1 into 2 when the id is negative or into 3 otherwise. 2 edits a contractor with a
	 * negative id, 3 one with a zero or positive id.
	 */
	private static  int modeI = 0;
	/** The id of a contractor opened by "Dodaj" and not yet saved; finish() deletes it. */
	private long nowyL = 0;
	/**
	 * Value written to the _STATUS column by sec_setKhData. It is loaded from that column, set to
	 * 2 when editing starts, and put back to 0 after each save.
	 */
	private static  int statusI = 0;
	/**
	 * Kept so the static settlement adapter in sec_getKhData can look up row colors.
	 */
	private static  Resources resources;
	
	// kontrahent add
    private static String khadd_rodzajS;
    private static String khadd_nipS;
    private static String khadd_peselS;
    private static String khadd_regonS;
    private static String khadd_nazwaS;
    private static String khadd_kodS;
    private static String khadd_emailS;
    private static String khadd_wwwS;
    private static String khadd_faxS;
    private static String khadd_tel1S;
    private static String khadd_tel2S;
    private static String khadd_nazwiskoS;
    private static String khadd_imieS;
    private static String khadd_cennikS;
    private static String khadd_typpS;
    private static String khadd_rabatS;
    private static String khadd_formapS;
    private static String khadd_notatkaS;
    
    /**
     * Dialog index and stored id for the contractor kind. The index is the checked item in the
     * pick dialog; the id is the matching entry of rodzaj_values and goes to the rodzaj column. -1
     * in either means nothing is chosen, and sec_setValidate rejects a -1 id. Both arrays are
     * filled from the same cursor rows, so one index names an entry in each.
     */
    private static  int rodzaj_selected = -1;
    private static  long rodzaj_selected_value = -1;
    private static  Long[] rodzaj_values;
    private static CharSequence[] rodzaj_items;
    
    /**
     * Price group, with the same index and id scheme as the kind. The lists are fixed in
     * onCreate_getLists with ids 1 to 5, and the id is saved in the grupacen column.
     */
    private static  int cennik_selected = -1;
    private static  long cennik_selected_value = -1;
    private static  Integer[] cennik_values;
    private static CharSequence[] cennik_items;

    /**
     * Price type, with fixed ids 1 (Brutto) and 2 (Netto), saved in the typceny column.
     */
    private static  int typp_selected = -1;
    private static  long typp_selected_value = -1;
    private static  Integer[] typp_values;
    private static  String[] typp_items;
    /**
     * Discount in percent. onCreate resets it to 0, a null rabat column loads as 0, and the rabat
     * TextWatcher sets it from the field text.
     */
    private static  float rabatF = -1;

    /**
     * Payment form, saved in formaplatn. Its ids and names come from the ses_fplat table.
     */
    private static  int formap_selected = -1;
    private static  long formap_selected_value = -1;
    private static  Long[] formap_values;
    private static CharSequence[] formap_items;	
	
	/**
	 * Application context set in onCreate. The static helpers use it to open sec_SQLite
	 * connections, build intents, and show toasts and dialogs.
	 */
	private static Context context;
	
	/**
	 * Drawer that holds the left menu. The menu button toggles it, and the drawer entries close it
	 * before acting.
	 */
	private  DrawerLayout mDrawerLayout; 
	private  FrameLayout ac_menuleft;
	
	/**
	 * Menu entries and bottom buttons. onCreate_MenuLeft finds them. Whenever modeI changes, their
	 * visibility switches between the view set (edit, add, add order) and the edit set (save
	 * entry, bottom save and cancel bar).
	 */
	private  LinearLayout ac_saveandgo;
	private  FrameLayout ac_buttons;
	private  LinearLayout ac_saveb;
	private  LinearLayout ac_cancelb;
	private  LinearLayout ac_wstecz;
	private  LinearLayout ac_roz;
	private  LinearLayout ac_zapisz;
	private  LinearLayout ac_dodaj;
	private  LinearLayout ac_dodaj_zadanie;
	private  LinearLayout ac_dodaj_zam;
	private  LinearLayout ac_edytuj;
	private  LinearLayout ac_usun;
	private  LinearLayout ac_send_pow;
	private  LinearLayout ac_druk;
	private  LinearLayout ac_zapisz_sep;
	private  RelativeLayout ac_synchh;
	private  Button ac_sync;
	private  Button button_send;
	Button button;
	Dialog dial;
	ListView subtasks;
 
	
    /**
     * One root view per tab, in pager order. Each fragment stores its view here in onResume. The
     * save, cancel and back handlers walk the array and pass index + 1 as the tab number to
     * setLayoutParams and sec_getKhData. A slot stays null until its tab has been resumed, so
     * every loop skips nulls.
     */
    private  static View[] activeFragment = new View[]{null,null,null,null,null,null};

    /**
     * Created in onCreate_MenuLeft. Several drawer entries ask the drawer to close and then post
     * their action 250 ms later, so navigation starts after the close has begun.
     */
    private Handler handler;
    /**
     * Installs the custom action bar layout and the drawer, then widens the swipe area that opens
     * either drawer. The widening reads the private mLeftDragger and mRightDragger fields of
     * DrawerLayout, and the mEdgeSize field of each ViewDragHelper, by reflection and doubles each
     * edge size. The declared exceptions come from that reflection, and onCreate catches them.
     */
    private void onCreate_ActionbarDrawer() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException
    {
		 
		 ActionBar actionBar = getActionBar();
		 
		 actionBar.setDisplayShowHomeEnabled(false);
		 actionBar.setDisplayShowTitleEnabled(false);
		 actionBar.setDisplayShowCustomEnabled(true);

		 ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_menu_details, null);
		 
		 actionBar.setCustomView(actionBarLayout);

		// set / init drawer 
		 mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		 
		 // Shadow drawn over the content while the start-side drawer is open.
		 mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		 
		 ac_menuleft = (FrameLayout) findViewById(R.id.left_drawer);
		 
	     android.support.v4.widget.ViewDragHelper mDragger = null;
		
		 // If this field is missing, NoSuchFieldException leaves the method here, so the menu
		 // button below gets no click listener; onCreate only prints the trace.
		 java.lang.reflect.Field mDraggerF = mDrawerLayout.getClass().getDeclaredField("mLeftDragger");
		 mDraggerF.setAccessible(true);
		 mDragger = (android.support.v4.widget.ViewDragHelper) mDraggerF.get(mDrawerLayout);

		 java.lang.reflect.Field mEdgeSizeF = mDragger.getClass().getDeclaredField("mEdgeSize");
		 mEdgeSizeF.setAccessible(true);
		 int edge = mEdgeSizeF.getInt(mDragger);
		 // Doubles the touch zone at the screen edge; for example, an edge size of 20 px becomes
		 // 40 px.
		 mEdgeSizeF.setInt(mDragger, edge * 2);

		 java.lang.reflect.Field mDraggerF2 = mDrawerLayout.getClass().getDeclaredField("mRightDragger");
		 mDraggerF2.setAccessible(true);
		 mDragger = (android.support.v4.widget.ViewDragHelper) mDraggerF2.get(mDrawerLayout);

		 java.lang.reflect.Field mEdgeSizeF2 = mDragger.getClass().getDeclaredField("mEdgeSize");
		 mEdgeSizeF2.setAccessible(true);
		 edge = mEdgeSizeF2.getInt(mDragger);
		 // The same doubling for the right-side dragger.
		 mEdgeSizeF2.setInt(mDragger, edge * 2);

		 ImageButton ac_favourites = (ImageButton)actionBarLayout.findViewById(R.id.ac_favourites);
		 // Favourites are not offered on this screen.
		 ac_favourites.setVisibility(View.GONE);
		 	
		 ImageButton ac_menu = (ImageButton)actionBarLayout.findViewById(R.id.ac_menu);
		 // The menu button opens the left drawer when it is closed and closes it when it is open.
		 ac_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(ac_menuleft))
					mDrawerLayout.closeDrawer(ac_menuleft);
				else 
					mDrawerLayout.openDrawer(ac_menuleft);
			}
		});
    }

    /**
     * Fills the left drawer and the bottom bar: the last-sync line, the font, which entries are
     * visible for the current modeI, and a click listener for each entry. It reads modeI and
     * idkhL, so onCreate calls it only after the extras are read and mode 1 has become 2 or 3.
     */
    private void onCreate_MenuLeft()
    {
		 String ls_date = sec_flying_methods.sec_last_sync(context);
		 // The header shows the text returned by sec_flying_methods.sec_last_sync after a fixed
		 // label.
		 String ls_msg = "Ostatnia synchronizacja: " + ls_date;
    	
    	 TextView ac_text_sync = (TextView)findViewById(R.id.ac_lastupdate);
    	 ac_text_sync.setText(ls_msg);
    	 
		 // The order submenu is hidden and the contractor submenu shown, because the drawer layout
		 // holds both.
		 LinearLayout ac_zamowienia = (LinearLayout)findViewById(R.id.ac_menu_poboczne_zam);
		 ac_zamowienia.setVisibility(View.GONE);
		 
		 LinearLayout ac_kontrahenci = (LinearLayout)findViewById(R.id.ac_menu_poboczne_kh);
		 ac_kontrahenci.setVisibility(View.VISIBLE);
	     
		 TextView dwa = (TextView)findViewById(R.id.TextView022);
		 TextView trz = (TextView)findViewById(R.id.TextView033);
		 TextView trzz = (TextView)findViewById(R.id.TextView0333);
		 TextView dwaa = (TextView)findViewById(R.id.TextView02);
		 TextView trza = (TextView)findViewById(R.id.TextView03);
		 TextView sie = (TextView)findViewById(R.id.TextView07);
		 TextView osi = (TextView)findViewById(R.id.TextView08);
		 TextView dzi = (TextView)findViewById(R.id.TextView099);
		 TextView ku = (TextView)findViewById(R.id.TextView20);
		 TextView syn = (TextView)findViewById(R.id.ac_synchro);
		 		 
		 // Loading Font Face
		 Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensedLight.ttf");
		 // Each view is checked because findViewById returns null for an id that the current
		 // layout does not contain.
		 if(custom_font != null) {
			 if(dwa != null) dwa.setTypeface(custom_font);
			 if(trz != null) trz.setTypeface(custom_font);
			 if(trzz != null) trzz.setTypeface(custom_font);
			 if(dwaa != null) dwaa.setTypeface(custom_font);
			 if(trza != null) trza.setTypeface(custom_font);
			 if(sie != null) sie.setTypeface(custom_font);
			 if(osi != null) osi.setTypeface(custom_font);
			 if(dzi != null) dzi.setTypeface(custom_font);
			 if(syn != null) syn.setTypeface(custom_font);
			 if(ku != null) ku.setTypeface(custom_font);
		 } 
    	
		ac_buttons = (FrameLayout)findViewById(R.id.buttons_down);
		ac_saveb = (LinearLayout)findViewById(R.id.ac_saveb);
		ac_cancelb = (LinearLayout)findViewById(R.id.ac_cancelb);
		ac_wstecz = (LinearLayout)findViewById(R.id.ac_wstecz);
		ac_roz = (LinearLayout)findViewById(R.id.ac_roz);
		ac_zapisz_sep = (LinearLayout)findViewById(R.id.ac_save_sep);
    	ac_zapisz = (LinearLayout)findViewById(R.id.ac_save); 
    	ac_dodaj = (LinearLayout)findViewById(R.id.ac_dodaj_kh_kh); 
    	ac_dodaj_zam = (LinearLayout)findViewById(R.id.ac_dodaj_kh_zam); 
    	ac_edytuj = (LinearLayout)findViewById(R.id.ac_edytuj_kh); 
    	ac_usun = (LinearLayout)findViewById(R.id.ac_usun_kh);
    	ac_send_pow = (LinearLayout)findViewById(R.id.ac_send_pow);
    	// Sending, printing and save-and-go are hidden from the start on this screen.
    	ac_send_pow.setVisibility(View.GONE);
    	ac_druk = (LinearLayout)findViewById(R.id.ac_druk);
    	ac_druk.setVisibility(View.GONE);
    	ac_saveandgo = (LinearLayout)findViewById(R.id.ac_saveandgo);
    	ac_saveandgo.setVisibility(View.GONE);
    	ac_dodaj_zadanie = (LinearLayout)findViewById(R.id.ac_dodaj_zadanie);
    	
    	// View mode shows no save entry and no bottom bar.
    	if (modeI == 0) {
    		ac_zapisz.setVisibility(View.GONE);
    		ac_zapisz_sep.setVisibility(View.GONE);
    		ac_buttons.setVisibility(View.GONE);
    	}
    	
    	// In every editing mode the bottom save and cancel bar and the save entry appear, and the
    	// entries that would add records are hidden.
    	if (modeI == 1 || modeI == 2 || modeI == 3) {
    		ac_buttons.setVisibility(View.VISIBLE);
    		ac_edytuj.setVisibility(View.GONE);
    		ac_dodaj.setVisibility(View.GONE);
    		ac_dodaj_zam.setVisibility(View.GONE);
    		ac_zapisz.setVisibility(View.VISIBLE);  
    		ac_zapisz_sep.setVisibility(View.VISIBLE);
    	}
    	
    	// Back is hidden while editing, so the user leaves through save, cancel or the back key
    	// dialog.
    	if (modeI == 2 || modeI == 3) ac_wstecz.setVisibility(View.GONE);
    	
    	// The entry may be absent from the layout. It opens TaskDialog for this contractor,
    	// passing the id and the mode as strings. The mode is "0" here, while the agenda's child
    	// click sends "1" for an existing task.
    	if (ac_dodaj_zadanie != null) ac_dodaj_zadanie.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (context != null) {
					Intent i = new Intent(context, TaskDialog.class);
			            i.putExtra("idkh", String.valueOf(idkhL));
			            i.putExtra("mode", "0");
			            startActivity(i);
				}
			}
		});
    	
    	
		 handler = new Handler();
		 
		 TextView ac_usr = (TextView)findViewById(R.id.ac_username);
		 // Tapping the user name closes the drawer and opens O_aplikacji after the 250 ms delay.
		 ac_usr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 mDrawerLayout.closeDrawer(ac_menuleft);
				 handler.postDelayed(new Runnable() {
					    public void run() {
					    	Intent intent = new Intent(context, O_aplikacji.class);
					    	startActivity(intent);
					    }
					}, 250);
			}
		 });
		 
		 ac_send_pow = (LinearLayout)findViewById(R.id.ac_send_pow); 
		 // Collects this contractor's rows of lista_platnosci into maps with the same keys as the
		 // settlements tab, keeping only rows whose ok column is not "1".
		 ac_send_pow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				new sec_SQLite(context, false);
				sec_SQLite sec_db = new  sec_SQLite(context, false);
			
				
				// data
				int r_numer = 1;
		        // Column positions in rows selected with every column. They must follow the column
		        // order of lista_platnosci.
		        int r_data = 2;
		        int r_kod = 4;
		        int r_nazwa = 5;
		        int r_kraj = 6;
		        int r_kodPocz = 7;
		        int r_miejscowosc = 8;
		        int r_ulica = 9;
		        int r_dom = 10;
		        int r_lokal = 11;
		        int r_nip = 12;
		        int r_wartosc = 13;
		        int r_termin = 14;
		        int r_kwota = 15;
		        int r_ok = 16;
	
				String[] cols = new String[]{"*"};
				Cursor mCursor = sec_db.select_obj("lista_platnosci", cols, "idkh = " + Long.toString(idkhL));
	
				List<HashMap<String, String>> twList = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < mCursor.getCount(); i++) { 
					mCursor.moveToPosition(i);
					HashMap<String, String> hm = new HashMap<String, String>();

					// Rows marked "1" in the ok column are left out here.
					if (!mCursor.getString(r_ok).equals("1")) {

						if (!mCursor.isNull(r_numer))
							hm.put("numer",mCursor.getString(r_numer));
						if (!mCursor.isNull(r_data))
							hm.put("data",mCursor.getString(r_data).substring(0, 10)); 
						if (!mCursor.isNull(r_kod)) 
							hm.put("kod",mCursor.getString(r_kod));
						if (!mCursor.isNull(r_nazwa))
							hm.put("nazwa",mCursor.getString(r_nazwa));
						// Address text built from the parts that are present. For example, country
						// K, postcode P and town M with street U, house D and flat L give "[K] P
						// M", then a line break and "U D L". A missing part is simply skipped.
						String buf="";
						if (!mCursor.isNull(r_kraj))
							buf += "["+mCursor.getString(r_kraj)+"]";
						if (!mCursor.isNull(r_kodPocz))
							buf += " "+mCursor.getString(r_kodPocz); 
						if (!mCursor.isNull(r_miejscowosc))
							buf += " "+mCursor.getString(r_miejscowosc);
						if (!mCursor.isNull(r_ulica))
							buf += "\n"+mCursor.getString(r_ulica); 
						if (!mCursor.isNull(r_dom))
							buf += " "+mCursor.getString(r_dom); 
						if (!mCursor.isNull(r_lokal))
							buf += " "+mCursor.getString(r_lokal);  
						hm.put("adres",buf);
						if (!mCursor.isNull(r_nip))
							hm.put("nip",mCursor.getString(r_nip));
						// Currency format of the device's default locale.
						NumberFormat format = NumberFormat.getCurrencyInstance();
						if (!mCursor.isNull(r_wartosc))
							hm.put("wartosc",format.format(mCursor.getFloat(r_wartosc))); 
						if (!mCursor.isNull(r_termin))
							hm.put("termin",mCursor.getString(r_termin).substring(0, 10)); 
						if (!mCursor.isNull(r_kwota))
							hm.put("kwota","do zapłaty: " + format.format(mCursor.getFloat(r_kwota))); 
						if (!mCursor.isNull(r_kwota))
							hm.put("kwotafl",format.format(mCursor.getFloat(r_kwota))); 
						if (!mCursor.isNull(r_ok))
							hm.put("ok",mCursor.getString(r_ok)); 
						
						twList.add(hm);
						
					}
				} 
			}
		 });
		 
    	// Bottom save button. When validation passes it writes the fields, returns every live tab
    	// to read-only through setLayoutParams, swaps the bar to the view set, and shows the saved
    	// name as the title. When validation fails nothing changes, because sec_setValidate has
    	// already shown the reason in a toast.
    	ac_saveb.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (sec_setValidate()) {
					// Kontrahenci.onDataSetChanged is called here and again inside sec_setKhData
					// after the update.
					Kontrahenci.onDataSetChanged();
					
					sec_setKhData();
					// modeI has to be 0 before the loop so that setLayoutParams disables the
					// fields.
					modeI = 0;

	    			for (int i = 0; i < activeFragment.length; i++) {
	    				if (activeFragment[i] != null)
	    					setLayoutParams(i + 1, activeFragment[i], modeI);
	    			}
	    			
					ac_buttons.setVisibility(View.GONE);
					ac_zapisz.setVisibility(View.GONE);
					ac_zapisz_sep.setVisibility(View.GONE);
					ac_wstecz.setVisibility(View.GONE); 
					
					ac_edytuj.setVisibility(View.VISIBLE); 
					ac_dodaj.setVisibility(View.VISIBLE); 
					ac_dodaj_zam.setVisibility(View.VISIBLE); 
					
					TextView ac_details = (TextView)findViewById(R.id.ac_details);
					ac_details.setText(khadd_nazwaS);
					
					statusI  = 0;
				}
			}    
    	});
    	
    	// Cancel discards unsaved edits. sec_getKhData(0, null) first reloads the static fields
    	// from the database; then each live tab is made read-only and refilled from those statics.
    	// Reversing the two steps would copy the edited values back into the widgets.
    	ac_cancelb.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				modeI = 0;
    			sec_getKhData(0, null);
    			
    			for (int i = 0; i < activeFragment.length; i++) {
    				if (activeFragment[i] != null) {
    					setLayoutParams(i + 1, activeFragment[i], modeI);
    					sec_getKhData(i + 1, activeFragment[i]);
    				}
    			}
    			
    			ac_buttons.setVisibility(View.GONE);
				ac_zapisz.setVisibility(View.GONE);
				ac_zapisz_sep.setVisibility(View.GONE);
				
				ac_edytuj.setVisibility(View.VISIBLE); 
				ac_dodaj.setVisibility(View.VISIBLE); 
			}    
    	});
    	
    	// Settlements entry. In mode 1 it asks to delete the new contractor and closes; in other
    	// modes it opens Rozrachunki after the drawer delay, passing the id as a long extra.
    	ac_roz.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft);

				if (modeI == 1) { 
					sec_delKhData();
					finish();
				} else {
					handler.postDelayed(new Runnable() {
					    public void run() {
					    	Intent intent = new Intent(context, Rozrachunki.class);
					    	intent.putExtra("idkh", idkhL);
					    	startActivity(intent);
					    } 
					}, 250);
				}
			}
    		
    	});
    	
    	// Back entry: closes this screen, asking to delete first when modeI is 1.
    	ac_wstecz.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft);
				if ((modeI == 1)){
					sec_delKhData();
					finish();
				} else {
					handler.postDelayed(new Runnable() {
					    public void run() {
					    	finish();
					    }
					}, 250);
				}
			}
    	});
    	
    	// Add order, which works only in view mode. After the delay it creates a temporary order
    	// for this contractor with sec_flying_methods.insert_temp_zo, then opens ZamowienieAdd in
    	// mode 1 with the returned id.
    	ac_dodaj_zam.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Kontrahenci.onDataSetChanged();
				mDrawerLayout.closeDrawer(ac_menuleft);
				if (modeI == 0){
					handler.postDelayed(new Runnable() {
					    public void run() {
					    	
					    	Intent intent = new Intent(context, ZamowienieAdd.class);
					    	intent.putExtra("mode", 1);
					    	
					    	long idzo = sec_flying_methods.insert_temp_zo(context, idkhL);
					    	intent.putExtra("idzo", idzo);
		
					    	startActivity(intent);
					    	
					    }
					}, 250);
				}
			}
    	});
    	
    	// Add contractor: finishes this screen, then opens a new instance in mode 1 with the id
    	// returned by sec_flying_methods.insert_temp_kh. finish() runs first, so an unsaved new
    	// contractor of this screen is dropped before the next one is created. The new instance
    	// turns mode 1 into 2 or 3 from the sign of that id.
    	ac_dodaj.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft);
				
				handler.postDelayed(new Runnable() {
				    public void run() {
				    	finish();
					
				    	Intent intent = new Intent(context, KontrahentAdd.class);	    	 	
				    	
				    	intent.putExtra("mode", 1);
				    	
				    	long idkh = sec_flying_methods.insert_temp_kh(context);
				    	intent.putExtra("idkh", idkh);
	
				    	startActivity(intent);
				    }
				}, 250); 
			
			}
    	});

    	
    	// Save entry. It works like the bottom save button but closes the screen afterwards. By
    	// then sec_setKhData has set nowyL to 0, so finish() keeps the record it has just written.
    	ac_zapisz.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Kontrahenci.onDataSetChanged();
				
				mDrawerLayout.closeDrawer(ac_menuleft);
				if (sec_setValidate()) {
					
					sec_setKhData();
					modeI = 0;
					
	    			for (int i = 0; i < activeFragment.length; i++) {
	    				if (activeFragment[i] != null) 
	    					setLayoutParams(i + 1, activeFragment[i], modeI);
	    			}
	    			
					
					ac_buttons.setVisibility(View.GONE);
					ac_zapisz.setVisibility(View.GONE);
					ac_zapisz_sep.setVisibility(View.GONE);
					ac_wstecz.setVisibility(View.VISIBLE);
					
					ac_edytuj.setVisibility(View.VISIBLE); 
					ac_dodaj.setVisibility(View.VISIBLE); 
					ac_dodaj_zam.setVisibility(View.VISIBLE);
					
					statusI  = 0;
					
					finish();
				}
			}
    		
    	});
    	
    	// Edit entry: negative ids go to mode 2 and all others to mode 3. setLayoutParams enables
    	// the identifier and pricing tabs only in modes 1 and 2, so in mode 3 only contacts and
    	// the note can change. statusI is set to 2, the value the next save writes to _STATUS.
    	ac_edytuj.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				mDrawerLayout.closeDrawer(ac_menuleft);

				if (idkhL < 0){
					modeI = 2;
					statusI = 2;
				} else { 
					modeI = 3;
					statusI  = 2;
				}
				
    			for (int i = 0; i < activeFragment.length; i++) {
    				if (activeFragment[i] != null)
    					setLayoutParams(i + 1, activeFragment[i], modeI);
    			}
				    
    			ac_buttons.setVisibility(View.VISIBLE);  
    			ac_edytuj.setVisibility(View.GONE); 
    			ac_dodaj.setVisibility(View.GONE); 
    			ac_wstecz.setVisibility(View.GONE);
    			ac_zapisz.setVisibility(View.VISIBLE);    			
    			ac_zapisz_sep.setVisibility(View.VISIBLE);    			
				
				
			}
    		
    	});
    	
    	// Delete entry, which acts only in mode 0 or 1. sec_delKhData then uses the sign of idkhL
    	// to decide whether to ask for confirmation or to refuse.
    	ac_usun.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft); 
				
				handler.postDelayed(new Runnable() {
				    public void run() {
						if ((modeI == 0) || (modeI == 1)) {
							
							sec_delKhData();
							
							Kontrahenci.onDataSetChanged();
						}
				    }
				}, 250);
			}
    	});
    	
    	// Sync button. context is the application context, and starting an activity from a
    	// non-activity context needs FLAG_ACTIVITY_NEW_TASK.
    	ac_synchh = (RelativeLayout)findViewById(R.id.ac_synchhh);
		ac_synchh.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View arg0) {
			 		
				Kontrahenci.onDataSetChanged();
			 	
		     	Intent intent = new Intent(context, SynchronizacjaDialog.class); 
		     	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		     	context.startActivity(intent);
			}
		});
    }  
    
    /**
     * Fills the four pick lists. Kinds come from ses_katalog and payment forms from ses_fplat,
     * each as parallel id and label arrays; the price group and price type lists are fixed values.
     * When a query returns no cursor, the matching arrays keep whatever they held before, since
     * they are static.
     */
    private void onCreate_getLists()
    {

		 sec_SQLite sec_db = new  sec_SQLite(context, false);

		 // Rodzaj
		 String[] cols = new String[]{"idxt", "kod"};
		 // Only catalog rows with katalog 0 and kartoteka 1 are offered as contractor kinds, with
		 // kod as the label.
		 Cursor mCursor = sec_db.select_obj("ses_katalog", cols, "katalog = 0 AND kartoteka = 1", "kod");
		 if (mCursor != null) {
			ArrayList<Long> tempArrayL = new ArrayList<Long>();
			ArrayList<String> tempArrayS = new ArrayList<String>();
			 for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				if (!mCursor.isNull(0)) tempArrayL.add(mCursor.getLong(0));
				if (!mCursor.isNull(1)) tempArrayS.add(mCursor.getString(1));
			 }
			mCursor.close();
			rodzaj_values = tempArrayL.toArray(new Long[tempArrayL.size()]);
			rodzaj_items = tempArrayS.toArray(new CharSequence[tempArrayS.size()]);
		 }
		 
		 // Cennik
		 typp_selected = 0;
		 ArrayList<Integer> tempArrayL = new ArrayList<Integer>();
		 ArrayList<String> tempArrayS = new ArrayList<String>();
		 // Ids pair with labels by position; for example, index 4 ("Bazowa") stores id 5.
		 tempArrayL.add(1);
		 tempArrayS.add("Cena A");
		 tempArrayL.add(2);
		 tempArrayS.add("Cena B");
		 tempArrayL.add(3);
		 tempArrayS.add("Cena C");
		 tempArrayL.add(4);
		 tempArrayS.add("Cena D");
		 tempArrayL.add(5);
		 tempArrayS.add("Bazowa");
		 
		cennik_values = tempArrayL.toArray(new Integer[tempArrayL.size()]);
		cennik_items = tempArrayS.toArray(new CharSequence[tempArrayS.size()]);

		tempArrayL = new ArrayList<Integer>();
		tempArrayS = new ArrayList<String>();
		tempArrayL.add(1);
		tempArrayS.add("Brutto");
		tempArrayL.add(2);
		tempArrayS.add("Netto");
 
		typp_values = tempArrayL.toArray(new Integer[tempArrayL.size()]);
		typp_items = tempArrayS.toArray(new String[tempArrayS.size()]);
		 
        // Forma platnosci
		cols = new String[]{"idxt", "nazwa"};
		// No filter, so every payment form is offered.
		mCursor = sec_db.select_obj("ses_fplat", cols, null, "nazwa");
		if (mCursor != null) {
			ArrayList<Long> tempArrayL2 = new ArrayList<Long>();
			ArrayList<String> tempArrayS2 = new ArrayList<String>();
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				if (!mCursor.isNull(0)) tempArrayL2.add(mCursor.getLong(0));
				if (!mCursor.isNull(1)) tempArrayS2.add(mCursor.getString(1));
			}
			mCursor.close();
			formap_values = tempArrayL2.toArray(new Long[tempArrayL2.size()]);
			formap_items = tempArrayS2.toArray(new CharSequence[tempArrayS2.size()]); 
		}
		
		sec_db.close();
    }
    
    /**
     * Enables or disables the widgets of one tab for a mode; the modeI parameter hides the field
     * of the same name. Tabs 1 and 3 are editable only in modes 1 and 2, and tabs 2 and 4 in every
     * mode except 0. Tabs 5 and 6 have no case, so calls for them change nothing. view must be the
     * tab's root view, because every id is looked up in it.
     */
    private static void setLayoutParams(int tabNo, View view, int modeI)
    {
    	switch (tabNo) {
    	case 1: {
        	EditText khadd_nip = (EditText)view.findViewById(R.id.khadd_nip);
        	EditText khadd_kod = (EditText)view.findViewById(R.id.khadd_kod);
        	EditText khadd_nazwa = (EditText)view.findViewById(R.id.khadd_nazwa);
        	EditText khadd_regon = (EditText)view.findViewById(R.id.khadd_regon);
        	EditText khadd_pesel = (EditText)view.findViewById(R.id.khadd_pesel);
        	TextView khadd_rodzaj = (TextView)view.findViewById(R.id.khadd_rodzaj);
        	
        	// only new or unsynchronized contractors can change these fields
        	if (modeI == 1 || modeI == 2) {
        		khadd_nip.setEnabled(true);
        		khadd_kod.setEnabled(true);
        		khadd_nazwa.setEnabled(true);
        		khadd_regon.setEnabled(true);
        		khadd_pesel.setEnabled(true);
        		khadd_rodzaj.setEnabled(true);
        	} else {
        		khadd_nip.setEnabled(false);
        		khadd_kod.setEnabled(false);
        		khadd_nazwa.setEnabled(false);
        		khadd_regon.setEnabled(false);
        		khadd_pesel.setEnabled(false);
        		khadd_rodzaj.setEnabled(false);
        	}
        	break;
    	}
    	case 2: {
        	EditText khadd_imie = (EditText)view.findViewById(R.id.khadd_imie);
        	EditText khadd_nazwisko = (EditText)view.findViewById(R.id.khadd_nazwisko);
        	EditText khadd_tel1 = (EditText)view.findViewById(R.id.khadd_tel1);
        	EditText khadd_tel2 = (EditText)view.findViewById(R.id.khadd_tel2);
        	EditText khadd_fax = (EditText)view.findViewById(R.id.khadd_fax);
        	EditText khadd_www = (EditText)view.findViewById(R.id.khadd_www);
        	EditText khadd_email = (EditText)view.findViewById(R.id.khadd_email);
        	
        	TextView khadd_tel11 = (TextView)view.findViewById(R.id.khadd_tel11);
        	TextView khadd_tel22 = (TextView)view.findViewById(R.id.khadd_tel22);
        	TextView khadd_www2 = (TextView)view.findViewById(R.id.khadd_www2);
        	TextView khadd_email2 = (TextView)view.findViewById(R.id.khadd_email2);
        	
        	// Contacts can be edited in every mode except 0, mode 3 included.
        	if (modeI == 0) {
        		khadd_imie.setEnabled(false);
        		khadd_nazwisko.setEnabled(false);
        		khadd_tel1.setEnabled(false);
        		khadd_tel2.setEnabled(false);
        		khadd_fax.setEnabled(false);
        		khadd_www.setEnabled(false);
        		khadd_email.setEnabled(false);
        	} else {
        		khadd_imie.setEnabled(true);
        		khadd_nazwisko.setEnabled(true);
        		khadd_tel1.setEnabled(true);
        		khadd_tel2.setEnabled(true);
        		khadd_fax.setEnabled(true);
        		khadd_www.setEnabled(true);
        		khadd_email.setEnabled(true);
        	}
        	
        	// in view mode the clickable text views replace the edit fields
        	if (modeI == 0) {
        		khadd_tel1.setVisibility(View.GONE);
        		khadd_tel11.setVisibility(View.VISIBLE);
        		khadd_tel2.setVisibility(View.GONE);
        		khadd_tel22.setVisibility(View.VISIBLE);
        		khadd_www.setVisibility(View.GONE);
        		khadd_www2.setVisibility(View.VISIBLE);
        		khadd_email.setVisibility(View.GONE);
        		khadd_email2.setVisibility(View.VISIBLE);
        	} else {
        		khadd_tel11.setVisibility(View.GONE);
        		khadd_tel1.setVisibility(View.VISIBLE);
        		khadd_tel22.setVisibility(View.GONE);
        		khadd_tel2.setVisibility(View.VISIBLE);
        		khadd_www2.setVisibility(View.GONE);
        		khadd_www.setVisibility(View.VISIBLE);
        		khadd_email2.setVisibility(View.GONE);
        		khadd_email.setVisibility(View.VISIBLE);
        	}
        	break;
    	}
    	case 3: {
        	TextView khadd_cennik = (TextView)view.findViewById(R.id.khadd_cennik);
        	TextView khadd_typp = (TextView)view.findViewById(R.id.khadd_typp);
        	TextView khadd_rabat = (TextView)view.findViewById(R.id.khadd_rabat);
        	TextView khadd_formap = (TextView)view.findViewById(R.id.khadd_formap);
        	
        	// The discount field stays disabled in every mode and only shows the loaded value.
        	if (modeI == 1 || modeI == 2) {
        		khadd_cennik.setEnabled(true);
        		khadd_typp.setEnabled(true);
        		khadd_rabat.setEnabled(false);
        		khadd_formap.setEnabled(true);
        	} else {
        		khadd_cennik.setEnabled(false);
        		khadd_typp.setEnabled(false);
        		khadd_rabat.setEnabled(false);
        		khadd_formap.setEnabled(false);
        	}
        	break;
    	}
    	case 4: {
        	EditText khadd_notatka = (EditText)view.findViewById(R.id.khadd_notatka);
        	Button khbut_addaddress = (Button)view.findViewById(R.id.khbut_addaddress);
        	
        	// The add-address button appears only while editing.
        	if (modeI == 0) {
        		khadd_notatka.setEnabled(false);
        		khbut_addaddress.setVisibility(View.GONE);
        	} else {
        		khadd_notatka.setEnabled(true);
        		khbut_addaddress.setEnabled(true);
        		khbut_addaddress.setVisibility(View.VISIBLE);
        	}
        	break;
    	}
    	}
    }
    
	// Fragmenty viewpagera
    public static class sec_Fragment1 extends Fragment {
        public static final String ARG_SECTION_NUMBER = "section_number";

        public sec_Fragment1() {
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_kontrahent_fragment1, container, false);
            return rootView;
        }
        
        /**
         * The work runs in onResume rather than onCreateView, so the tab refreshes its enabled
         * state and values each time it resumes, for example after returning from another screen.
         * The order is fixed: setLayoutParams, then sec_getKhData fills the widgets, then the view
         * is stored for the activity's loops.
         */
        @Override 
        public void onResume() {  
        	super.onResume();
        	
    		View fView = getView(); 
    		setLayoutParams(1, fView, modeI);
            sec_getKhData(1, fView);
            activeFragment[0] = fView;
            
            // rodzaj
            final TextView khadd_rodzaj = (TextView)fView.findViewById(R.id.khadd_rodzaj);
            // Opens a single-choice list of kinds with the current index checked; -1 checks
            // nothing. A tap stores the index, the matching id and the label, shows the label, and
            // closes the list.
            khadd_rodzaj.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				        builder.setTitle("Rodzaj kontrahenta");    
				        
				        builder.setSingleChoiceItems(rodzaj_items, rodzaj_selected, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				             
				            	rodzaj_selected = which; 
				            	rodzaj_selected_value = rodzaj_values[which];
				               	khadd_rodzajS = rodzaj_items[which].toString();

                                khadd_rodzaj.setText(khadd_rodzajS);
				                dialog.cancel();
				            }
				        }); 
				        
				        AlertDialog alert = builder.create();
				        alert.show(); 
				}
			}); 
        }
    }    
    public static class sec_Fragment2 extends Fragment {
        public static final String ARG_SECTION_NUMBER = "section_number";

        public sec_Fragment2() {
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_kontrahent_fragment2, container, false);
            return rootView;
        }  
        
        /**
         * Contacts tab, refreshed in the same order as the first tab.
         */
        @Override 
        public void onResume() {  
        	super.onResume();
        	
    		View fView = getView(); 
    		setLayoutParams(2, fView, modeI);
            sec_getKhData(2, fView);
            activeFragment[1] = fView;
        }
    }    
    public static class sec_Fragment3 extends Fragment {
        public static final String ARG_SECTION_NUMBER = "section_number";

        public sec_Fragment3() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_kontrahent_fragment3, container, false);
            return rootView;
        }
        
        /**
         * Pricing tab. It refreshes like the first tab, then wires three pick dialogs, each
         * storing its index, id and label in the statics the same way as the kind dialog.
         */
        @Override 
        public void onResume() {  
        	super.onResume();
        	
    		View fView = getView(); 
    		setLayoutParams(3, fView, modeI);
            sec_getKhData(3, fView);
            activeFragment[2] = fView;
            
            final TextView khadd_formap = (TextView)fView.findViewById(R.id.khadd_formap);
            khadd_formap.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				        builder.setTitle("Forma płatności");    
				        
				        builder.setSingleChoiceItems(formap_items, formap_selected, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				             
				            	formap_selected = which; 
				            	formap_selected_value = formap_values[which];
				               	khadd_formapS = formap_items[which].toString();

				               	// setText also fires the TextWatcher that sec_getKhData attached,
				               	// which copies the same label into khadd_formapS again.
				               	khadd_formap.setText(khadd_formapS);
				                dialog.cancel();
				            }
				        }); 
				        
				        AlertDialog alert = builder.create();
				        alert.show(); 
				}
			}); 
            
            final TextView khadd_cennik = (TextView)fView.findViewById(R.id.khadd_cennik);
            khadd_cennik.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				        builder.setTitle("Cena sprzedaży");    
				        
				        builder.setSingleChoiceItems(cennik_items, cennik_selected, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				             
				            	cennik_selected = which; 
				            	cennik_selected_value = cennik_values[which];
				               	khadd_cennikS = cennik_items[which].toString();

				               	khadd_cennik.setText(khadd_cennikS);
				                dialog.cancel();
				            }
				        }); 
				        
				        AlertDialog alert = builder.create();
				        alert.show(); 
				}
			});    
            final TextView khadd_typp = (TextView)fView.findViewById(R.id.khadd_typp);
            khadd_typp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				        builder.setTitle("Rodzaj ceny");    
				        
				        builder.setSingleChoiceItems(typp_items, typp_selected, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				             
				            	typp_selected = which; 
				            	typp_selected_value = typp_values[which];
				               	khadd_typpS = typp_items[which].toString();

				               	khadd_typp.setText(khadd_typpS);
				                dialog.cancel();
				            }
				        }); 
				        
				        AlertDialog alert = builder.create();
				        alert.show(); 
				}
			});           
        }
    }
    public static class sec_Fragment4 extends Fragment {
        public static final String ARG_SECTION_NUMBER = "section_number";

        public sec_Fragment4() {
        }
        
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_kontrahent_fragment4, container, false);
            return rootView;
        }
        
        /**
         * Notes tab: refreshes, then wires the add-address button, which opens
         * KontrahentAddAddress for this contractor's id.
         */
        @Override 
        public void onResume() {  
        	super.onResume();
        	
    		View fView = getView(); 
    		setLayoutParams(4, fView, modeI);
    		sec_getKhData(4, fView);
            activeFragment[3] = fView;
           
            Button khbut_addaddress = (Button)fView.findViewById(R.id.khbut_addaddress);
            
            khbut_addaddress.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) { 

					Intent intent = new Intent(context, KontrahentAddAddress.class);
				    intent.putExtra("idkh", idkhL);
					startActivity(intent);
				}
			});
        }
    }  
    
    public static class sec_Fragment5 extends Fragment {
        public static final String ARG_SECTION_NUMBER = "section_number";


        public sec_Fragment5() {
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_kontrahent_fragment5, container, false);
            return rootView;
        }
        
        /**
         * Settlements tab. setLayoutParams has no case for tab 5, so only sec_getKhData changes
         * this view.
         */
        @Override 
        public void onResume() {  
    		super.onResume();

    		setLayoutParams(5, getView(), modeI);
    	    View fView = getView(); 
    	    sec_getKhData(5, fView);
    	    activeFragment[4] = fView;
        }  
    }
    public static class sec_Fragment6 extends Fragment {
        public static final String ARG_SECTION_NUMBER = "section_number";


        public sec_Fragment6() {
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_kontrahent_fragment6, container, false);
            return rootView;
        }
        
        /**
         * Task tab: nothing here is editable, so only the data is loaded.
         */
        @Override 
        public void onResume() {  
    		super.onResume();

    		View fView = getView();
    		activeFragment[5] = fView;
    		sec_getKhData(6, fView);
        }   
    }

    /**
     * Not static, so that getString can read the tab titles. FragmentPagerAdapter calls getItem
     * only when the fragment for a position is not yet in the FragmentManager, so each call builds
     * a fresh fragment. The stored section number adds a different offset in each case; for
     * example, position 2 gives 2 + 3 = 5.
     */
    public class sec_FragmentPagerAdapter extends FragmentPagerAdapter {

        public sec_FragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	// Records the last position the pager asked for.
        	activeFragmentNo = position;
            Fragment fragment = null;
        	
            switch (position) {
            case 0:
                fragment = new sec_Fragment1();
                Bundle args = new Bundle();

                args.putInt(sec_Fragment1.ARG_SECTION_NUMBER, position + 1);
                fragment.setArguments(args);
 
                break;
            case 1:
                fragment = new sec_Fragment2();
                Bundle args2 = new Bundle();
                args2.putInt(sec_Fragment2.ARG_SECTION_NUMBER, position + 2);
                fragment.setArguments(args2);
                break;
            case 2:
            	fragment = new sec_Fragment3();
                Bundle args3 = new Bundle();
                args3.putInt(sec_Fragment3.ARG_SECTION_NUMBER, position + 3);
                fragment.setArguments(args3);
            	
                break;
            case 3:
            	fragment = new sec_Fragment4();
                Bundle args4 = new Bundle();
                args4.putInt(sec_Fragment4.ARG_SECTION_NUMBER, position + 4);
                fragment.setArguments(args4);
                break;
            case 4:
            	fragment = new sec_Fragment5();
                Bundle args5 = new Bundle();
                args5.putInt(sec_Fragment5.ARG_SECTION_NUMBER, position + 5);
                fragment.setArguments(args5);
            break;
            case 5:
            	fragment = new sec_Fragment6();
                Bundle args6 = new Bundle();
                args6.putInt(sec_Fragment6.ARG_SECTION_NUMBER, position + 6);
                fragment.setArguments(args6); 
            	
                break;
            }
        	
            return fragment;
        }
        
        @Override
        public int getCount() {
            // Must match the cases in getItem and the six slots of activeFragment.
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are converted to upper case with the device locale.
            Locale l = Locale.getDefault();
            
            switch (position) {
            case 0:
                return getString(R.string.titlek_section1).toUpperCase(l);
            case 1:
                return getString(R.string.titlek_section2).toUpperCase(l);
            case 2:
                return getString(R.string.titlek_section3).toUpperCase(l);
            case 3:
                return getString(R.string.titlek_section4).toUpperCase(l);
            case 4:
                return getString(R.string.titlek_section5).toUpperCase(l);
            case 5:
                return getString(R.string.titlek_section6).toUpperCase(l);
            }
            return null;
        }
    }

    /**
     * Checks required fields in a fixed order: code, name, kind, price group, price type, payment
     * form. It shows a toast only for the first one missing and then returns false; for example,
     * with both code and name empty only the code message appears. For code and name, null and
     * empty text count as missing; for the four ids, -1 does.
     */
    private boolean sec_setValidate()
    {
    	boolean ret = true;
    	
       	if ((khadd_kodS != null)&&(!khadd_kodS.equals("")))
    	{
       		if ((khadd_nazwaS != null)&&(!khadd_nazwaS.equals("")))
        	{
        		if (rodzaj_selected_value != -1)
            	{
            		if (cennik_selected_value != -1)
                	{
                		if (typp_selected_value != -1)
                    	{
                    		if (!(formap_selected_value != -1))
                        	{
                    			Toast.makeText(this, "Brak wartości w polu Forma płatności.", Toast.LENGTH_LONG).show(); 
                    			ret = false;                        		
                        	}                    		
                    	} else {
                    		Toast.makeText(this, "Brak wartości w polu Typ płatności.", Toast.LENGTH_LONG).show(); 
                    		ret = false;
                    	}
                	} else {
                		Toast.makeText(this, "Brak wartości w polu Cena.", Toast.LENGTH_LONG).show(); 
                		ret = false;
                	}
            	} else {
            		Toast.makeText(this, "Brak wartości w polu Rodzaj.", Toast.LENGTH_LONG).show(); 
            		ret = false;
            	}
        	} else {
        		Toast.makeText(this, "Brak nazwy kontrahenta.", Toast.LENGTH_LONG).show(); 	
        		ret = false;
        	}
     	} else
       	{
    		Toast.makeText(this, "Brak kodu kontrahenta.", Toast.LENGTH_LONG).show();
    		ret = false;
    	} 
    	
    	return ret;
    }
    
    /**
     * Writes the static field values to the ses_kh row of idkhL. KHh and KHv are parallel arrays,
     * the n-th column taking the n-th value, so both must change together. Afterwards statusI and
     * nowyL both go back to 0; nowyL 0 tells finish() that the new contractor was saved and must
     * be kept.
     */
    private void sec_setKhData()
    {
		sec_SQLite sec_db = new  sec_SQLite(context, true);
		
        String[] KHh = {
    			"nip",
    			"kod",
    			"nazwa",
    			"regon",
    			"pesel",
    			"rodzaj",
    			"imie",
    			"nazwisko",
    			"tel1",
    			"tel2",
    			"fax",
    			"www",
    			"email",
    			"grupacen",
    			"typceny",
    			"formaplatn",
    			"_STATUS",  
    			"notatka",     
        }; 
		
		// A selection still at -1 takes the first entry of its list, for example price group id 1
		// ("Cena A"). That list must be non-empty or the indexing throws. The ids are saved as
		// decimal text.
		if (rodzaj_selected_value == -1) {
			rodzaj_selected_value = rodzaj_values[0];
        	khadd_rodzajS = rodzaj_items[0].toString();
		} 
		if (cennik_selected_value == -1) {
			cennik_selected_value = cennik_values[0];
        	khadd_cennikS = cennik_items[0].toString();
		} 
		if (typp_selected_value == -1) {
			typp_selected_value = typp_values[0];
        	khadd_typpS = typp_items[0].toString();
		} 
		if (formap_selected_value == -1) {
			formap_selected_value = formap_values[0];
        	khadd_formapS = formap_items[0].toString();
		} 

		
        String[] KHv = {
    			khadd_nipS,
    			khadd_kodS,
    			khadd_nazwaS,
    			khadd_regonS,
    			khadd_peselS,
    			Long.toString(rodzaj_selected_value),
    			khadd_imieS,
    			khadd_nazwiskoS,
    			khadd_tel1S,
    			khadd_tel2S,
    			khadd_faxS,
    			khadd_wwwS,
    			khadd_emailS,
    			Long.toString(cennik_selected_value),
    			Long.toString(typp_selected_value),
    			Long.toString(formap_selected_value),
    			Integer.toString(statusI), 
    			khadd_notatkaS,
    			
        }; 
		
        // Only the row whose idkh equals idkhL is updated.
        long l = sec_db.update_obj("ses_kh", KHh, KHv, "idkh = " + Long.toString(idkhL)); 

		 sec_db.close();
		 Kontrahenci.onDataSetChanged();
		 
		 statusI = 0;
		 nowyL = 0;
    }
    
    /**
     * Deletes the contractor after confirmation, but only when idkhL is negative; other ids get a
     * toast saying deletion is possible only from the server. On "Tak" the row is removed with
     * drop_kh and the screen finishes; "Nie" does nothing. show() does not wait, so this method
     * returns before the user answers.
     */
    private void sec_delKhData()
    {
    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	        switch (which){
    	        case DialogInterface.BUTTON_POSITIVE:
    	        	
    	    		sec_SQLite sec_db = new  sec_SQLite(context, true);
        	        
    	    		sec_db.drop_kh(Long.toString(idkhL));
    	    		
    	    		sec_db.close();
    	    		
    	    		finish();
    	    		
    	            break;

    	        case DialogInterface.BUTTON_NEGATIVE:
    	            //No button clicked
    	            break;
    	        }
    	    }
    	};

    	if (idkhL < 0) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage("Usunąć dane kontrahenta?").setPositiveButton("Tak", dialogClickListener)
    	    	.setNegativeButton("Nie", dialogClickListener).show();
    	} else {
    		Toast.makeText(context, "Kontrahent zsynchronizowany. Usunięcie możliwe tylko z poziomu serwera.", Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Loads contractor data for one tab. Tab 0 reads the kh_details4 row into the static fields.
     * Tabs 1 to 4 copy those statics into the widgets and attach TextWatchers that copy edits
     * back. Tab 5 builds the settlements summary and list, and tab 6 the task agenda. When the
     * contractor row is missing nothing is done, tabs 5 and 6 included. Tab 0 takes a null view;
     * the others need their root view.
     */
    private static void sec_getKhData(int tabNo, View view)
    {
    	
		 // general
        int nip = 2;
		// Positions in a select of every column of kh_details4. They must match that view's column
		// order; the code column is read directly at position 3.
		int nazwa = 4;
		int regon = 5;
		int pesel = 6;
		int rodzaj = 7;
		int rodzaj_kod = 8;
		int imie = 9;
		int nazwisko = 10;
		int tel1 = 11;
		int tel2 = 12;
		int fax = 13;
		int www = 14;
		int email = 15;
		int grupacen = 16;
		int grupacen_kod = 17;
		int typceny = 18;
		int typceny_kod = 19;
		int rabat = 20;
		int formaplatn = 21;
		int formaplatn_kod = 22;
		int notatka = 25;
		int _STATUS = 0;
		
		sec_SQLite sec_db = new  sec_SQLite(context, false);

        String[] colsKH = new String[]{"*"};
     	Cursor mCursor = sec_db.select_obj("kh_details4", colsKH, "idkh = "+Long.toString(idkhL));
        if (mCursor != null && mCursor.getCount() > 0){
        	  switch (tabNo) {
	          case 0:
		        // general
	        	  
	        	sec_clrKhData();  
	        	
	        	// sec_clrKhData has just cleared every field, so a column that is null now leaves
	        	// its field null instead of keeping a previous contractor's value. The status
	        	// column is at position 0.
	        	if (!mCursor.isNull(_STATUS)) 
	        		statusI = mCursor.getInt(_STATUS); 
	        	if (!mCursor.isNull(nip)) 
	        		khadd_nipS = mCursor.getString(nip);
	        	if (!mCursor.isNull(3)) 
	        		khadd_kodS = mCursor.getString(3);
	        	if (!mCursor.isNull(nazwa)) 
	        		khadd_nazwaS = mCursor.getString(nazwa);
	        	if (!mCursor.isNull(regon)) 
	        		khadd_regonS = mCursor.getString(regon);
	        	if (!mCursor.isNull(pesel)) 
	        		khadd_peselS = mCursor.getString(pesel);
	        	// The shown label comes from rodzaj_kod while the id is read from rodzaj further
	        	// down; price group, price type and payment form split label and id the same way.
	        	if (!mCursor.isNull(rodzaj_kod)) 
	        		khadd_rodzajS = mCursor.getString(rodzaj_kod);
	        	if (!mCursor.isNull(imie)) 
	        		khadd_imieS = mCursor.getString(imie);
	        	if (!mCursor.isNull(nazwisko)) 
	        		khadd_nazwiskoS = mCursor.getString(nazwisko);
	        	if (!mCursor.isNull(tel1)) 
	        		khadd_tel1S = mCursor.getString(tel1);
	        	if (!mCursor.isNull(tel2)) 
	        		khadd_tel2S = mCursor.getString(tel2);
	        	if (!mCursor.isNull(fax)) 
	        		khadd_faxS = mCursor.getString(fax);
	        	if (!mCursor.isNull(www)) 
	        		khadd_wwwS = mCursor.getString(www);
	        	if (!mCursor.isNull(email)) 
	        		khadd_emailS = mCursor.getString(email);
	        	if (!mCursor.isNull(grupacen_kod)) 
	        		khadd_cennikS = mCursor.getString(grupacen_kod);
	        	if (!mCursor.isNull(rabat)) {
	        		rabatF = mCursor.getFloat(rabat);
	        	} else rabatF = 0;
	        	// Discount text with two decimals in the default locale; for example, 5.5 shows as
	        	// "5,50 %" under a Polish locale and as "5.50 %" under an English one.
	        	khadd_rabatS = String.format("%.2f", rabatF) + " %";
	        	
	        	if (!mCursor.isNull(typceny_kod)) 
	        		khadd_typpS = mCursor.getString(typceny_kod);
	        	if (!mCursor.isNull(formaplatn_kod)) 
	        		khadd_formapS = mCursor.getString(formaplatn_kod);
	        	
	        	// values
	        	
	        	if (!mCursor.isNull(rodzaj)) rodzaj_selected_value = mCursor.getLong(rodzaj);
	    		// Only ids are restored here. The dialog indexes stay -1 after sec_clrKhData, so
	    		// the pick lists open with nothing checked.
	    		if (!mCursor.isNull(grupacen)) cennik_selected_value = mCursor.getLong(grupacen);
	    		if (!mCursor.isNull(typceny)) typp_selected_value = mCursor.getLong(typceny);
	    		if (!mCursor.isNull(formaplatn)) formap_selected_value = mCursor.getLong(formaplatn);
 	        		
	    		if (!mCursor.isNull(notatka))  
	    			khadd_notatkaS = mCursor.getString(notatka);

    	    	// Closed here; the check at the end of the method skips a cursor that is already
    	    	// closed.
    	    	mCursor.close();

        	break;
        case 1:
        	EditText khadd_nip = (EditText)view.findViewById(R.id.khadd_nip);
        	EditText khadd_kod = (EditText)view.findViewById(R.id.khadd_kod);
        	EditText khadd_nazwa = (EditText)view.findViewById(R.id.khadd_nazwa);
        	EditText khadd_regon = (EditText)view.findViewById(R.id.khadd_regon);
        	EditText khadd_pesel = (EditText)view.findViewById(R.id.khadd_pesel);
        	final TextView khadd_rodzaj = (TextView)view.findViewById(R.id.khadd_rodzaj);
        	// The texts are set before the TextWatchers are attached, so filling the widgets does
        	// not run the watchers.
        	khadd_nip.setText(khadd_nipS);
        	khadd_kod.setText(khadd_kodS);
        	khadd_nazwa.setText(khadd_nazwaS);
        	khadd_regon.setText(khadd_regonS);
        	khadd_pesel.setText(khadd_peselS);	
        	khadd_rodzaj.setText(khadd_rodzajS);
        	
           	// Each change copies the whole field text into its static, so the statics hold what
           	// the widgets show. sec_setValidate and sec_setKhData read only the statics.
           	khadd_nip.addTextChangedListener(new TextWatcher()
        	{
   			@Override
   			public void afterTextChanged(Editable s) {
   			}
   			@Override
   			public void beforeTextChanged(CharSequence s, int start,int count, 
   			int after) {
   			}

   			@Override
   			public void onTextChanged(CharSequence s,int start, int before, int count) {
   				khadd_nipS = s.toString();
   				}
           	}); 
           	khadd_kod.addTextChangedListener(new TextWatcher()
        	{
   			@Override
   			public void afterTextChanged(Editable s) {
   			}
   			@Override
   			public void beforeTextChanged(CharSequence s, int start,int count, 
   			int after) {
   			}

   			@Override
   			public void onTextChanged(CharSequence s,int start, int before, int count) {
   				khadd_kodS = s.toString();
   				}
           	}); 
           	khadd_nazwa.addTextChangedListener(new TextWatcher()
        	{
   			@Override
   			public void afterTextChanged(Editable s) {
   			}
   			@Override
   			public void beforeTextChanged(CharSequence s, int start,int count, 
   			int after) {
   			}

   			@Override
   			public void onTextChanged(CharSequence s,int start, int before, int count) {
   				khadd_nazwaS = s.toString();
   				}
           	}); 
           	khadd_regon.addTextChangedListener(new TextWatcher()
        	{
   			@Override
   			public void afterTextChanged(Editable s) {
   			}
   			@Override
   			public void beforeTextChanged(CharSequence s, int start,int count, 
   			int after) {
   			}

   			@Override
   			public void onTextChanged(CharSequence s,int start, int before, int count) {
   				khadd_regonS = s.toString();
   				}
           	}); 
           	khadd_pesel.addTextChangedListener(new TextWatcher()
        	{
   			@Override
   			public void afterTextChanged(Editable s) {
   			}
   			@Override
   			public void beforeTextChanged(CharSequence s, int start,int count, 
   			int after) {
   			}

   			@Override
   			public void onTextChanged(CharSequence s,int start, int before, int count) {
   				khadd_peselS = s.toString();
   				}
           	}); 
        	break;
        case 2:
        	EditText khadd_imie = (EditText)view.findViewById(R.id.khadd_imie);
        	EditText khadd_nazwisko = (EditText)view.findViewById(R.id.khadd_nazwisko);
        	EditText khadd_tel1 = (EditText)view.findViewById(R.id.khadd_tel1);
        	EditText khadd_tel2 = (EditText)view.findViewById(R.id.khadd_tel2);
        	EditText khadd_fax = (EditText)view.findViewById(R.id.khadd_fax);

        	EditText khadd_www = (EditText)view.findViewById(R.id.khadd_www);
        	EditText khadd_email = (EditText)view.findViewById(R.id.khadd_email);
           	
        	TextView khadd_tel11 = (TextView)view.findViewById(R.id.khadd_tel11);
        	TextView khadd_tel22 = (TextView)view.findViewById(R.id.khadd_tel22);
        	TextView khadd_www2 = (TextView)view.findViewById(R.id.khadd_www2);
        	TextView khadd_email2 = (TextView)view.findViewById(R.id.khadd_email2);
        	
        	// Lets link spans in these read-only views respond to taps.
        	khadd_tel11.setMovementMethod(LinkMovementMethod.getInstance());
        	khadd_tel22.setMovementMethod(LinkMovementMethod.getInstance());
        	
        	khadd_imie.setText(khadd_imieS);
        	khadd_nazwisko.setText(khadd_nazwiskoS);
        	khadd_tel1.setText(khadd_tel1S);
        	khadd_tel2.setText(khadd_tel2S);	
        	khadd_fax.setText(khadd_faxS);	
        	khadd_www.setText(khadd_wwwS);	
        	khadd_email.setText(khadd_emailS);	
        	
        	// View mode shows these text views in place of the edit fields, so both sets get the
        	// same values.
        	khadd_tel11.setText(khadd_tel1S); 
        	khadd_tel22.setText(khadd_tel2S); 
        	khadd_www2.setText(khadd_wwwS);	
        	khadd_email2.setText(khadd_emailS);	
        	
           	khadd_imie.addTextChangedListener(new TextWatcher()
        	{
   			@Override
   			public void afterTextChanged(Editable s) {
   			}
   			@Override
   			public void beforeTextChanged(CharSequence s, int start,int count, 
   			int after) {
   			}

   			@Override
   			public void onTextChanged(CharSequence s,int start, int before, int count) {
   				khadd_imieS = s.toString();
   				}
           	}); 
           	khadd_nazwisko.addTextChangedListener(new TextWatcher()
        	{
   			@Override
   			public void afterTextChanged(Editable s) {
   			}
   			@Override
   			public void beforeTextChanged(CharSequence s, int start,int count, 
   			int after) {
   			}

   			@Override
   			public void onTextChanged(CharSequence s,int start, int before, int count) {
   				khadd_nazwiskoS = s.toString();
   				}
           	}); 
           	khadd_tel1.addTextChangedListener(new TextWatcher()
        	{
   			@Override
   			public void afterTextChanged(Editable s) {
   			}
   			@Override
   			public void beforeTextChanged(CharSequence s, int start,int count, 
   			int after) {
   			}

   			@Override
   			public void onTextChanged(CharSequence s,int start, int before, int count) {
   				khadd_tel1S = s.toString();
   				}
           	}); 
           	khadd_tel2.addTextChangedListener(new TextWatcher()
        	{
   			@Override
   			public void afterTextChanged(Editable s) {
   			}
   			@Override
   			public void beforeTextChanged(CharSequence s, int start,int count, 
   			int after) {
   			}

   			@Override
   			public void onTextChanged(CharSequence s,int start, int before, int count) {
   				khadd_tel2S = s.toString();
   				}
           	}); 
           	khadd_fax.addTextChangedListener(new TextWatcher()
        	{
   			@Override
   			public void afterTextChanged(Editable s) {
   			}
   			@Override
   			public void beforeTextChanged(CharSequence s, int start,int count, 
   			int after) {
   			}

   			@Override
   			public void onTextChanged(CharSequence s,int start, int before, int count) {
   				khadd_faxS = s.toString();
   				}
           	}); 
           	khadd_www.addTextChangedListener(new TextWatcher()
        	{
   			@Override
   			public void afterTextChanged(Editable s) {
   			}
   			@Override
   			public void beforeTextChanged(CharSequence s, int start,int count, 
   			int after) {
   			}

   			@Override
   			public void onTextChanged(CharSequence s,int start, int before, int count) {
   				khadd_wwwS = s.toString();
   				}
           	}); 
           	khadd_email.addTextChangedListener(new TextWatcher()
        	{
   			@Override
   			public void afterTextChanged(Editable s) {
   			}
   			@Override
   			public void beforeTextChanged(CharSequence s, int start,int count, 
   			int after) {
   			}

   			@Override
   			public void onTextChanged(CharSequence s,int start, int before, int count) {
   				khadd_emailS = s.toString();
   				}
           	}); 
        	break;
        case 3:
        	final TextView khadd_cennik = (TextView)view.findViewById(R.id.khadd_cennik);
        	final TextView khadd_typp = (TextView)view.findViewById(R.id.khadd_typp);
        	TextView khadd_rabat = (TextView)view.findViewById(R.id.khadd_rabat);
        	final TextView khadd_formap = (TextView)view.findViewById(R.id.khadd_formap);

        	
           	// Here the watchers are attached before the texts are set below, so each setText runs
           	// its watcher once with the loaded value.
           	khadd_cennik.addTextChangedListener(new TextWatcher()
        	{
   			@Override
   			public void afterTextChanged(Editable s) {
   			}
   			@Override
   			public void beforeTextChanged(CharSequence s, int start,int count, 
   			int after) {
   			}

   			@Override
   			public void onTextChanged(CharSequence s,int start, int before, int count) {
   				khadd_cennikS = s.toString();
   				}
           	});
           	khadd_typp.addTextChangedListener(new TextWatcher()
        	{
   			@Override
   			public void afterTextChanged(Editable s) {
   			}
   			@Override
   			public void beforeTextChanged(CharSequence s, int start,int count, 
   			int after) {
   			}

   			@Override
   			public void onTextChanged(CharSequence s,int start, int before, int count) {
   				khadd_typpS = s.toString();
   				}
           	});
           	khadd_rabat.addTextChangedListener(new TextWatcher()
        	{
   			@Override
   			public void afterTextChanged(Editable s) {
   			}
   			@Override
   			public void beforeTextChanged(CharSequence s, int start,int count, 
   			int after) {
   			}

   			@Override
   			public void onTextChanged(CharSequence s,int start, int before, int count) {
   				// Parses the shown discount back into rabatF and formats it again. For example,
   				// "12,50 %" becomes "12.50 %", then "12.50  ", then "12.50", which parses to 12.5
   				// and is formatted back with two decimals. Text that does not parse sets rabatF to
   				// 0. Only the static changes; the widget keeps its text.
   				khadd_rabatS = s.toString();
   				String tmp = khadd_rabatS;
				
   				tmp = tmp.replace(",", ".");
				tmp = tmp.replace("%", " ");
				tmp = tmp.replace(" ", "");
				
				try {
					rabatF = Float.parseFloat(tmp);
				} catch (Exception e1) {
					rabatF = 0;
				}

	        	khadd_rabatS = String.format("%.2f", rabatF) + " %";
   				
   				}
           	});
           	khadd_formap.addTextChangedListener(new TextWatcher()
        	{
   			@Override
   			public void afterTextChanged(Editable s) {
   			}
   			@Override
   			public void beforeTextChanged(CharSequence s, int start,int count, 
   			int after) {
   			}

   			@Override
   			public void onTextChanged(CharSequence s,int start, int before, int count) {
   				khadd_formapS = s.toString();
   				}
           	});
    	
        	khadd_cennik.setText(khadd_cennikS);
        	khadd_typp.setText(khadd_typpS);
        	khadd_rabat.setText(khadd_rabatS);
        	khadd_formap.setText(khadd_formapS);  
        	
        	break;
        case 4: {
        	EditText khadd_notatka = (EditText)view.findViewById(R.id.khadd_notatka);
        	khadd_notatka.setText(khadd_notatkaS); 
        	
        	khadd_notatka.addTextChangedListener(new TextWatcher()
        	{
   			@Override
   			public void afterTextChanged(Editable s) {  
   			}
   			@Override
   			public void beforeTextChanged(CharSequence s, int start,int count, 
   			int after) {
   			}

   			@Override
   			public void onTextChanged(CharSequence s,int start, int before, int count) {
   				khadd_notatkaS = s.toString(); 
   				}
           	});   
        	
	        Button button = (Button)view.findViewById(R.id.khbut_addaddress);
	        
	        // Addresses come from ses_ad for this contractor in _ID order. Each row becomes one
	        // group, titled with the address name in upper case, holding one child with the full
	        // address.
	        ExpandableListView exp_khadd_adresy = (ExpandableListView)view.findViewById(R.id.exp_khadd_adresy);
	        
	        sec_SQLite sec_db1 = new  sec_SQLite(context, false);

	        String[] colsAD = new String[]{"nazwaAdr", "ulica","dom","lokal","kodpocz","miejscowosc","wojewodztwo", "kraj"};
	        Cursor mCursor_adr = sec_db1.select_obj("ses_ad", colsAD, "idkh = "+ Long.toString(idkhL), "_ID");

	        if (mCursor_adr != null && mCursor_adr.getCount() > 0) {
	            ArrayList<String> adresList = new ArrayList<String>();
	            
	        	mCursor_adr.moveToFirst();
	        	
	        	List<KontrahentAdd_ADelGroupEntity> mGroupCollection = new ArrayList<KontrahentAdd_ADelGroupEntity>();
	        	do {
	 	    		KontrahentAdd_ADelGroupEntity ge = new KontrahentAdd_ADelGroupEntity();
	            	ge.Name = mCursor_adr.getString(0).toUpperCase(); 
	            	ge.khadd_miasto = mCursor_adr.getString(5);
	            	ge.khadd_nrdomu = mCursor_adr.getString(2);
	            	ge.khadd_ulica = mCursor_adr.getString(1);
	            	 
	    	    	KontrahentAdd_ADelGroupEntity.GroupItemEntity gi = ge.new GroupItemEntity();
   				
	            	gi.khadd_ulica = mCursor_adr.getString(1);
	            	gi.khadd_nrdomu = mCursor_adr.getString(2);
	            	gi.khadd_nrlokalu = mCursor_adr.getString(3);
	            	gi.khadd_kodpocz = mCursor_adr.getString(4);
	            	gi.khadd_miasto = mCursor_adr.getString(5);
	            	gi.khadd_rejon = mCursor_adr.getString(6);
	            	gi.khadd_kraj = mCursor_adr.getString(7);

	            	ge.GroupItemCollection.add(gi);

	                mGroupCollection.add(ge);
	            } while (mCursor_adr.moveToNext());

	            ExpandableListAdapter adapter = new KontrahentAdd_ADelAdapter(context, exp_khadd_adresy, mGroupCollection);
	            exp_khadd_adresy.setAdapter(adapter);
	            // Only the first address starts expanded.
	            exp_khadd_adresy.expandGroup(0);
	        } 
	         
	        mCursor_adr.close();
	        sec_db1.close();
    		
        	break;
        }
        case 5: {
        	// Settlements tab: a total over ses_pn rows of types 0 and 3, an overdue amount, and a
        	// list of lista_platnosci rows. mCursor is closed and replaced before each new query,
        	// and the check at the end of the method closes the last one.
        	TextView tg_razem = (TextView) view.findViewById(R.id.tg_razem);
        	
        	sec_SQLite sec_db1 = new  sec_SQLite(context, false);
        	String[] colsPN = new String[]{"termin", "sum(wartosc)","khid"};
        	mCursor.close();
        	mCursor = sec_db1.select_obj("ses_pn", colsPN, "khid = "+ Long.toString(idkhL) + " AND (typ = 0 OR typ = 3)");
        	if (mCursor != null && mCursor.getCount() > 0) { 
        		 	

 				double tg_razemF = mCursor.getDouble(1);
 				// Two decimals in the default locale with the zł suffix; for example, 1234.5 shows
 				// as "1234,50 zł" under a Polish locale.
 				String tg_razemS =  String.format("%.2f", tg_razemF) + " zł";
        		tg_razem.setText("Razem: " + tg_razemS);
        	}
        	sec_db1.close(); 
        	
           	TextView tg_dozaplaty = (TextView)view.findViewById(R.id.tg_dozaplaty);
           	
           	//current date    
           	Date date = Calendar.getInstance().getTime();
        	DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        	// Today's date as yyyy-MM-dd. Comparing it as text with termin works because this
        	// format sorts in date order. A due date of today that carries a time part sorts after
        	// this shorter text, so it does not count as overdue.
        	String mDate	= formatter.format(date);  
        	
			sec_SQLite sec_db2 = new  sec_SQLite(context, false);

        	// amounts past the due date
					
        	if (mCursor != null) mCursor.close();
        	mCursor = sec_db2.select_obj("ses_pn", colsPN, "khid = "+ Long.toString(idkhL) + " AND termin < '" + mDate + "'");
        	if (mCursor != null && mCursor.getCount() > 0) { 

        		double tg_dozaplatyF = mCursor.getDouble(1);
	        	String tg_dozaplatyS =  String.format("%.2f", tg_dozaplatyF) + " zł";
	        	
	        	tg_dozaplaty.setText("W tym po terminie: " + tg_dozaplatyS);
        	}
			sec_db2.close(); 
			
			sec_SQLite sec_db3 = new  sec_SQLite(context, false); 
	        
	        // dane				
	        int r_numer = 1;
	        int r_data = 2;
	        int r_kod = 4;
	        int r_nazwa = 5;
	        int r_kraj = 6;
	        int r_kodPocz = 7;
	        int r_miejscowosc = 8;
	        int r_ulica = 9;
	        int r_dom = 10;
	        int r_lokal = 11;
	        int r_nip = 12;
	        int r_wartosc = 13;
	        int r_termin = 14;
	        int r_kwota = 15;
	        int r_ok = 16;

	         
			// In this list paid rows are kept. The key "wartosc" carries the "do zapłaty" prefix
			// while "kwota" holds the bare amount.
			String[] cols = new String[]{"*"};
			if (mCursor != null) mCursor.close();
			mCursor = sec_db3.select_obj("lista_platnosci", cols, "idkh = "+ Long.toString(idkhL) + " AND (typ = 0 OR typ = 3)");

			List<HashMap<String, String>> twList = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < mCursor.getCount(); i++) { 
				mCursor.moveToPosition(i);
				HashMap<String, String> hm = new HashMap<String, String>();

				if (!mCursor.isNull(r_numer))
					hm.put("numer",mCursor.getString(r_numer));
				if (!mCursor.isNull(r_data))
					hm.put("data",mCursor.getString(r_data).substring(0, 10)); 
				if (!mCursor.isNull(r_kod)) 
					hm.put("kod",mCursor.getString(r_kod));
				if (!mCursor.isNull(r_nazwa))
					hm.put("nazwa",mCursor.getString(r_nazwa));
				String buf="";
				if (!mCursor.isNull(r_kraj))
					buf += "["+mCursor.getString(r_kraj)+"]";
				if (!mCursor.isNull(r_kodPocz))
					buf += " "+mCursor.getString(r_kodPocz); 
				if (!mCursor.isNull(r_miejscowosc))
					buf += " "+mCursor.getString(r_miejscowosc);
				if (!mCursor.isNull(r_ulica))
					buf += "\n"+mCursor.getString(r_ulica); 
				if (!mCursor.isNull(r_dom))
					buf += " "+mCursor.getString(r_dom); 
				if (!mCursor.isNull(r_lokal))
					buf += " "+mCursor.getString(r_lokal);  
				hm.put("adres",buf);
				if (!mCursor.isNull(r_nip))
					hm.put("nip",mCursor.getString(r_nip));
				NumberFormat format = NumberFormat.getCurrencyInstance();
				if (!mCursor.isNull(r_wartosc))
					hm.put("wartosc", "do zapłaty: " + format.format(mCursor.getDouble(r_wartosc))); 
				if (!mCursor.isNull(r_termin))
					hm.put("termin",mCursor.getString(r_termin).substring(0, 10)); 
				if (!mCursor.isNull(r_kwota))
					hm.put("kwota",format.format(mCursor.getDouble(r_kwota))); 
				if (!mCursor.isNull(r_kwota))
					hm.put("kwotafl",format.format(mCursor.getDouble(r_kwota)));
				if (!mCursor.isNull(r_ok))
					hm.put("ok",mCursor.getString(r_ok));
				
				twList.add(hm);
			}
			
			mCursor.close();
			sec_db3.close();
			// from and to pair by position, so "kwota" lands in roz_wartosc and "wartosc" in
			// roz_doZaplaty. from has one more key than to, and SimpleAdapter binds only as many
			// pairs as to holds. "ok" is therefore not shown, but it stays in each map for
			// getView.
			String from[] = {
					"numer",
		        	"data",
		        	"kod",
		        	"nazwa",
		        	"adres",
		        	"nip",
		        	"kwota",
		        	"termin",
		        	"wartosc",
		        	"ok"
		        	}; // column names

		        int to[] = {
					R.id.roz_numer,
					R.id.roz_zDnia,
					R.id.roz_kod,
		        	R.id.roz_nazwa,
		        	R.id.roz_adres,
		        	R.id.roz_nip,
		        	R.id.roz_wartosc,
		        	R.id.roz_termin, 
					R.id.roz_doZaplaty
		        	};
		        System.gc(); 
		        SimpleAdapter adapter = new SimpleAdapter(context,
		                twList, R.layout.activity_rozrachunki_listitem,
		                from, to) {
		        	 
		        	@Override 
		        	public View getView(final int position, View convertView, 
		        			ViewGroup parent) { 
		        		
		        		final View v = super.getView(position, convertView, parent);
		        		if (v != null) {
		        			// The row's map is fetched from the list view by position, so the
		        			// colors follow the row's own "ok" value.
		        			ListView lv = (ListView) view.findViewById(R.id.exp_khadd_roz);
		        		
		        			String roz_okS = "";
		        			HashMap<String, String> hm = null;
		        			hm = (HashMap<String, String>) lv.getItemAtPosition(position);
		        			roz_okS  = hm.get("ok"); 
		        		
		        			TextView roz_termin = (TextView)v.findViewById(R.id.roz_termin); 
		        			TextView roz_kwota = (TextView)v.findViewById(R.id.roz_doZaplaty);
		        			ImageView roz_photo = (ImageView)v.findViewById(R.id.roz_photo);

		        			ImageView roz_stan = (ImageView)v.findViewById(R.id.roz_stan);
		        			roz_stan.setVisibility(View.VISIBLE);
		        		
		        			// Paid rows ("ok" is "1") are green. Unpaid rows are red, or orange while
		        			// the due date is today or later.
		        			if (roz_okS.equals(("1"))) 
		        			{
		        				roz_stan.setImageResource(R.drawable.zaplacono);
		        				roz_kwota.setTextColor(resources.getColor(R.color.green));
		        				roz_photo.setImageResource(R.drawable.lista_roz);
		        			} else { 
		        				roz_stan.setImageResource(R.drawable.niezaplacono);
		        				roz_kwota.setTextColor(resources.getColor(R.color.red));
		        				roz_photo.setImageResource(R.drawable.lista_roz_red);

		        			 // Today is formatted and parsed back so it has no time of day, and
		        			 // the due date shown in roz_termin, also yyyy-MM-dd, compares at day
		        			 // level. A due date equal to today gives compareTo 0 and counts as on
		        			 // time.
		        			 DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		        			 Date date_now = Calendar.getInstance().getTime();
		        			 String date_nowS = formatter.format(date_now);
		        			 try {
								date_now = formatter.parse(date_nowS);
							
		        			 try {
								if (formatter.parse(roz_termin.getText().toString()).compareTo(date_now) >= 0){
								
								roz_stan.setImageResource(R.drawable.wterminie);
								roz_kwota.setTextColor(resources.getColor(R.color.orange));
								roz_photo.setImageResource(R.drawable.lista_roz_orange);
		        			 }
							} catch (ParseException e) {
								e.printStackTrace();
							}
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
		        			}
		        		}
		        		return v; 
		        	} 
		        }; 
	        	ListView lv = (ListView) view.findViewById(R.id.exp_khadd_roz);
	        	
		        lv.setFastScrollEnabled(true);
		        lv.setAdapter(adapter);
        		
		        System.gc(); 
        	break;
        }
        case 6:
			// Task tab. clearData and loadData rebuild the day groups and task lists for this
			// contractor before the adapter is built, because the adapter reads groupItems and
			// childItems directly.
			agendaList = (ExpandableListView) view.findViewById(R.id.agendaList);
			clearData();
			loadData();
			String[] groupFrom = new String[] { "day" , "month" };
			int[] groupTo = new int[] { R.id.groupItem_Day, R.id.groupItem_Month};

			String[] childFrom = new String[] { "title" , "fromTo" };
			int[] childTo = new int[] { R.id.childItem_Title, R.id.childItem_FromTo};
			SimpleExpandableListAdapter  agendaListAdapter = new SimpleExpandableListAdapter
			(
				context,
	        	groupItems,
	            R.layout.activity_zadania_groupitem,
	            groupFrom, 
	            groupTo,
	            childItems,
	            R.layout.activity_zadania_childitem,
	            childFrom,
	            childTo
	        )
	        {		
				public View getGroupView (int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	            {
					View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
					return view;
	            }
	            public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	            {		          
	            	
					View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);					
					// childItems is indexed like the groups, so [groupPosition][childPosition] is
					// the task map of this row.
					final HashMap<String, String> childData = childItems.get(groupPosition).get(childPosition);
					 
	                ImageView childItem_State = (ImageView)view.findViewById(R.id.childItem_State);
	                setStatusPerTask(childData, childItem_State);
	                                	                
					// A tap opens TaskDialog in edit mode ("1") for the row's task id. Starting it
					// from the application context needs FLAG_ACTIVITY_NEW_TASK.
					view.setOnClickListener(new View.OnClickListener()
	                {
	                	public void onClick(View v)
					    {
					            Intent intent = new Intent(context, TaskDialog.class);
					            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					            intent.putExtra("idzd", (String) childData.get("idzd"));
					            intent.putExtra("idkh", String.valueOf(idkhL));
					            intent.putExtra("mode", "1"); //Edit task
					            context.startActivity(intent);
					    }

	                }); 
	                
	                // Returning true consumes the long press, so it triggers nothing else.
	                view.setOnLongClickListener(new View.OnLongClickListener()
		            { 
		            	public boolean onLongClick(View v)
					    {
					    	return true;		
					    }
		            }); 
					
					return view;
	            }
	        };
	        agendaList.setAdapter(agendaListAdapter);
	        agendaList.setSmoothScrollbarEnabled(true);
	        agendaList.setFastScrollEnabled(true);
	        
	        // The groups exist only once the adapter is set, so expansion comes last.
	        makeAgendaListExpanded();
        	break;
        }
    }     
        // Closes whatever cursor the chosen case left open; tabs 0 and 5 close their own cursors
        // earlier.
        if (mCursor != null && !mCursor.isClosed()) mCursor.close();
        sec_db.close();
    }
    
    /**
     * Rewrites the ses_zd row whose zadanieid equals the static idzd. The contractor id comes from
     * the static kodkh through findidKH, which gives "0" when no contractor has that code. Line
     * breaks in the title become spaces. Start and end join the date and time fields with a space;
     * for example, date D and time T give "D T".
     */
    static void updateTask(
    		final Dialog dial,  
			final Button button,  
			final EditText title,
			final EditText poczatek_godz,
			final EditText poczatek_data,
			final EditText koniec_data,
			final EditText koniec_godz
			) {
    	sec_SQLite databaseConnection = new sec_SQLite(context);
        long i = databaseConnection.update_obj("ses_zd",
                                     new String[]{ 
        		                             "idkh", 
                                             "idtw",
                                             "rzid",
                                             "kod",
                                             "poczatek",
              			                     "koniec",
                                             "_STATUS"},
                                     new String[]{
                                             findidKH(kodkh),
                                             "0",
                                             "1", 
                                             title.getText().toString().replaceAll("\n", " "),
                                             poczatek_data.getText().toString() + " " + poczatek_godz.getText().toString(),
                                             koniec_data.getText().toString()  + " " + koniec_godz.getText().toString(),
                                             "1",
        		                },
        		                "zadanieid = " + idzd);
        
        Log.wtf("update TASK:", "" + i);
        databaseConnection.close();
        Log.wtf("updateTask", "updateTask:" + kodkh);
	}

	/**
	 * Agenda list of the task tab. sec_getKhData sets it for tab 6, and onDestroy clears it when
	 * it belongs to the finishing activity.
	 */
	static ExpandableListView agendaList;
	
	/**
	 * Task values filled by loadTaskData for the edit dialog; poczatek and koniec hold date and
	 * time in one string.
	 */
	static String zadanieid;
	static String kodkh = "0";
	static String kod;
	static String poczatek;
	static String koniec;
	static String idzd;

	/**
	 * Filter handed to loadData. Both loaders replace their parameter with a kodkh filter built
	 * from idkhL.
	 */
	static String WHERE;
	
	/**
	 * Subtasks of the task in the open dialog, as maps with keys opisid, idzd, kod, uwaga and
	 * zrobione; loadSubtasks replaces the whole list.
	 */
	static List<HashMap<String, String>> subTasks = new ArrayList<HashMap<String, String>>();
	
	static EditText title;
	static EditText poczatekGodz;
	static EditText poczatekData; 
	static EditText koniecData; 
	static EditText koniecGodz; 
	static Dialog addDialog;
	
	/**
	 * Agenda data: groupItems holds one map per day with "day" and "month", and childItems holds
	 * that day's task maps at the same index. The two must stay the same length and in the same
	 * order.
	 */
	static List<HashMap<String, String>> groupItems = new ArrayList<HashMap<String, String>>();
	static List<List<HashMap<String, String>>> childItems = new ArrayList<List<HashMap<String, String>>>();
	
	
	/**
	 * Returns the code of the contractor with the given id, or "0" when no row matches or the code
	 * is null.
	 */
	static String findkodKH(long idkh) {
		String kod_kh = "0";
		
		 sec_SQLite db = new  sec_SQLite(context);
		 Cursor c = db.select_one_field("ses_kh", "kod", "idkh = " + idkh);
		 
		 if ((c.getCount() > 0)&&(!c.isNull(0))) kod_kh = c.getString(0);
	      
		 c.close();
	     db.close(); 
	    
	     return kod_kh;
	}
	
	/**
	 * Expands every group. agendaList must already have an adapter over the current groupItems.
	 */
	static void makeAgendaListExpanded() {
    	for (int i = 0; i < groupItems.size(); i++) {
    		agendaList.expandGroup(i);
    	} 
	}
	
	/**
	 * Replaces both lists with new empty ones instead of clearing them, so an adapter built
	 * earlier keeps the old lists until a new adapter is made.
	 */
	static void clearData() {
		groupItems = new ArrayList<HashMap<String, String>>();
		childItems = new ArrayList<List<HashMap<String, String>>>();
	}
	/**
	 * Asks whether to delete a task. On "Tak" it marks the ses_zd row whose zadanieid equals id,
	 * setting deleted to 1. Either answer reloads the agenda data and builds a new adapter,
	 * because clearData creates lists the old adapter does not see.
	 */
	static void createDeleteSubTaskDialog(ListView subTaskListView, String id) {
    	Dialog dial = new Dialog(context);
        dial.setTitle("Dodaj podzadanie");
        dial.registerForContextMenu(subTaskListView);
        final String string = id;
        DialogInterface.OnClickListener dialogClickListener =
        new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	        switch (which){
    	        case DialogInterface.BUTTON_POSITIVE:
    	    		sec_SQLite databaseConnection = new sec_SQLite(context);
    	            databaseConnection.update_one_field("ses_zd", "deleted", "1", "zadanieid = " + string);
    	            databaseConnection.close();
    	            clearData();
    	        	loadData();
    	    		setAgendaListAdapter();
    	            break;
    	        case DialogInterface.BUTTON_NEGATIVE:
    	            clearData();
    	        	loadData();
    	    		setAgendaListAdapter();
    	    		break;
    	        }
    	    }
    	};

    	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	    builder.setMessage("Czy usunąć zadanie?").setPositiveButton("Tak", dialogClickListener)
    	        .setNegativeButton("Nie", dialogClickListener).show();
    	    dial.show();
    	    dial.cancel();
	}

	/**
	 * Opens the task dialog for idzd. loadTaskData must run first, because the fields below are
	 * filled from kod, kodkh, poczatek and koniec. Start and end must be at least 16 characters
	 * long, with the date at 0–10 and the time at 11–16; for example, "yyyy-MM-dd HH:mm:ss" gives
	 * "yyyy-MM-dd" and "HH:mm".
	 */
	static void createEditTaskDialog(String idzd) 
	{
			Dialog dial = new Dialog(context);
	        dial.setContentView(R.layout.dialog_zadanie_add);
	        dial.setTitle("Zadanie"); 
	        loadTaskData(idzd);
        	dontShowKeyboard(dial); 
	        ListView subtasks = (ListView) dial.findViewById(R.id.subtasks);
	        EditText title = (EditText) dial.findViewById(R.id.title); 
	        title.setText(kod);
	        EditText kontrahent = (EditText) dial.findViewById(R.id.text_kh);
	        kontrahent.setText(kodkh);
	        
	        final EditText kontrahent1 = kontrahent;
	        kontrahent.setOnClickListener(new View.OnClickListener() {

	            /* 
	             * draw all contractor from database
	             * works like drop down list
	             */
				@Override
	            public void onClick(View v) {
	            	sec_SQLite sec_db = new  sec_SQLite(context, false);
	        		// Lists contractors whose code contains the typed text. Single quotes are
	        		// doubled to keep the text inside the SQL literal, so O'X becomes O''X.
	        		Cursor mCursor = sec_db.select_one_field("ses_kh", "kod,idkh", "kod LIKE '%" + kontrahent1.getText().toString().replace("'", "''") + "%'", "kod");
	        		
	        		final long[] tempArrayL = new long[mCursor.getCount()];
	        		final String[] items = new String[mCursor.getCount()];
	        		
	        		if (mCursor != null && mCursor.getCount() > 0) {
	        			for (int i = 0; i < mCursor.getCount(); i++) {
	        				mCursor.moveToPosition(i);
	       					items[i] = mCursor.getString(0);
	        				tempArrayL[i] = mCursor.getLong(1); 
	        			}
	        		} 
	        		sec_db.close();
	            	int selectedItem= -1;
	            	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	         		builder.setTitle("");
	         		builder.setSingleChoiceItems(items, selectedItem,
	         			    new DialogInterface.OnClickListener()
	         		    	{
	         			    	public void onClick(DialogInterface dialog, int which)
	          		        	{
	         			    		kontrahent1.setText(items[which]);        			    		
	         			    		// The chosen code is shown in the field and stored in
	         			    		// Zadania2.kodkh.
	         			    		Zadania2.kodkh = items[which];
	         			    		dialog.cancel();

	          		        	}
	         	    		});

	         				AlertDialog alert = builder.create();
	         				alert.show();

	         	    	} 
	        	}); 
			EditText poczatek_data = (EditText) dial.findViewById(R.id.data_pocz);
	        poczatek_data.setText(poczatek.substring(0, 10));
	        // Not focusable, so a tap opens the picker instead of the keyboard.
	        poczatek_data.setFocusable(false);
	        final EditText poczatek_data1 = poczatek_data;
	        poczatek_data.setOnClickListener(new View.OnClickListener() {
	            /* 
	             * draw dialog window with callable calendar
	             * works like dialog window
	             */
	            @Override
	            public void onClick(View v) {
	                Calendar calendar = Calendar.getInstance();
	                DatePickerDialog dateDial = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
	                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	                        // DatePickerDialog counts months from 0, so 1 is added, and month and
	                        // day are zero-padded; for example, month index 2 and day 5 give
	                        // "-03-05".
	                        String niceMonth = String.valueOf(monthOfYear + 1);
	                        String niceDay = String.valueOf(dayOfMonth);
	                        
	                        if ((monthOfYear + 1) < 10) {
	                        	niceMonth = "0" + (monthOfYear + 1);
	                        }
	                        if (dayOfMonth < 10) {
	                        	niceDay = "0" + dayOfMonth;
	                        }
	                        
	                        poczatek_data1.setText(year + "-" + niceMonth + "-" + niceDay);
	                    }
	                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	                dateDial.show();
	            }
	        });

	        EditText poczatek_godz = (EditText) dial.findViewById(R.id.godz_pocz);
	        poczatek_godz.setText(poczatek.substring(11, 16));
	        poczatek_godz.setFocusable(false);
	        final EditText poczatek_godz1 = poczatek_godz;
	        poczatek_godz.setOnClickListener(new View.OnClickListener() {
	            /*
	             * draw dialog window with callable clock
	             * works like dialog window
	             */
	            @Override
	            public void onClick(View v) {
	                Calendar calendar = Calendar.getInstance();
	                TimePickerDialog dateDial = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
	                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	                        // Hour and minute are zero-padded; for example, 9 and 5 give "09:05".
	                        String niceHour = String.valueOf(hourOfDay);
	                        String niceMinute = String.valueOf(minute);
	                        
	                        if (minute < 10) {
	                        	niceMinute = "0" + minute;
	                        }
	                        if (hourOfDay < 10) {
	                        	niceHour = "0" + hourOfDay;
	                        }
	                        
	                        poczatek_godz1.setText(niceHour + ":" + niceMinute);
	                    }
	                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
	                dateDial.show();
	            }
	        });
	        
	        EditText koniec_data = (EditText) dial.findViewById(R.id.data_koniec);
	        koniec_data.setText(koniec.substring(0, 10));
	        koniec_data.setFocusable(false);
	        final EditText koniec_data1 = koniec_data;
	        koniec_data.setOnClickListener(new View.OnClickListener() {
	            /* 
	             * draw dialog window with callable calendar
	             * works like dialog window
	             */
	            @Override
	            public void onClick(View v) {
	                Calendar calendar = Calendar.getInstance();
	                DatePickerDialog dateDial = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
	                    // Same formatting as the start date picker, written to the end date.
	                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	                        String niceMonth = String.valueOf(monthOfYear + 1);
	                        String niceDay = String.valueOf(dayOfMonth);
	                        
	                        if ((monthOfYear + 1) < 10) {
	                        	niceMonth = "0" + (monthOfYear + 1);
	                        }
	                        if (dayOfMonth < 10) {
	                        	niceDay = "0" + dayOfMonth;
	                        }
	                        
	                        koniec_data1.setText(year + "-" + niceMonth + "-" + niceDay);
	                    }
	                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	                dateDial.show();
	            }
	        });

	        EditText koniec_godz = (EditText) dial.findViewById(R.id.godz_koniec);
	        koniec_godz.setText(koniec.substring(11, 16));
	        koniec_godz.setFocusable(false);
	        final EditText koniec_godz1 = koniec_godz;
	        koniec_godz.setOnClickListener(new View.OnClickListener() {
	            /*
	             * draw dialog window with callable clock
	             * works like dialog window
	             */
	            @Override
	            public void onClick(View v) {
	                Calendar calendar = Calendar.getInstance();
	                TimePickerDialog dateDial = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
	                    // Same formatting as the start time picker, written to the end time.
	                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	                        String niceHour = String.valueOf(hourOfDay);
	                        String niceMinute = String.valueOf(minute);
	                        
	                        if (minute < 10) {
	                        	niceMinute = "0" + minute;
	                        }
	                        if (hourOfDay < 10) {
	                        	niceHour = "0" + hourOfDay;
	                        }
	                        
	                        koniec_godz1.setText(niceHour + ":" + niceMinute);
	                    }
	                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
	                dateDial.show();
	            }
	        });

	        Button save = (Button) dial.findViewById(R.id.dial_editOK);
       
			manageAddButtonSave(
			dial, 
			save, 
			title, 
			poczatek_godz, 
			poczatek_data, 
			koniec_data, 
			koniec_godz);
	        Button addSubTask = (Button) dial.findViewById(R.id.dial_editAdd);
	        
			// Wires the subtask button and attaches the date and time watchers. This happens after
			// the fields were filled, so the watchers run only on later changes.
			manageAddButtonAddSubTask(
			dial, 
			addSubTask, 
			title, 
			poczatek_godz, 
			poczatek_data, 
			koniec_data, 
			koniec_godz);
			// Kept so that a long press on a subtask can find the list in this dialog.
			addDialog = dial;
			
			// Loads the subtasks of this task and binds them to the dialog's list.
			loadSubtasks(idzd);
			manageSubtaskAdapter(subtasks);
	  
	        dial.show();
	}
	/**
	 * Binds subTasks to the list, and a subtask with zrobione "true" shows the done icon. A tap
	 * flips its state in memory and in ses_op, then rebinds the list with a new adapter. A long
	 * press opens the edit dialog for that subtask.
	 */
	static void manageSubtaskAdapter(final ListView subtasks) {
		String from[] = { "kod" , "uwaga" };
		int to[] =  { R.id.Tytul, R.id.Notka };

		SimpleAdapter adapter = new SimpleAdapter(context, subTasks, R.layout.list_item_czynnosci, from, to){
			@Override 
        	public View getView(final int position, View convertView, ViewGroup parent) {
				
		        View view = super.getView(position, convertView, parent);
		        final ImageView subtaskState = (ImageView)view.findViewById(R.id.Wykonanie);
		        
		        final HashMap<String, String> subtask = (HashMap<String, String>)subtasks.getItemAtPosition(position);
		        subtaskState.setVisibility(View.INVISIBLE);
		        if (subtask.get("zrobione").equals("true")){
		        	subtaskState.setVisibility(View.VISIBLE);
					subtaskState.setImageResource(R.drawable.status_zrealizowany);
		        }
		        view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						HashMap<String, String> subtask = (HashMap<String, String>)subtasks.getItemAtPosition(position);
						changeSubtaskState(position, subtask.get("opisid"));
						manageSubtaskAdapter(subtasks);
					}
				});
		        
		        view.setOnLongClickListener(new View.OnLongClickListener()
	            { 
	            	public boolean onLongClick(View v)
				    {
	            		HashMap<String, String> subtask = (HashMap<String, String>)subtasks.getItemAtPosition(position);
						createSubTaskEditDialog(addDialog, subtask.get("opisid"), subtasks);
				    	return true; 
				    }
	            });
		        
		        return view; 
		    }
		};
		subtasks.setAdapter(adapter); 
	}
	
	/**
	 * Finds the subtask with the given opisid, removes it from subTasks and returns it. When none
	 * matches, nothing is removed and the last map examined is returned, or null for an empty
	 * list.
	 */
	static HashMap<String, String> lookForOpisById(String opisId){
		HashMap<String, String> itemToInsert = null;
		for (int i = 0; i < subTasks.size(); i++){
			itemToInsert = (subTasks.get(i));
			if (itemToInsert.get("opisid").equals(opisId)){
				subTasks.remove(i);
				break;
			}
		}
    	return itemToInsert;
	}
	
	/**
	 * Opens the subtask dialog filled with one subtask for editing. lookForOpisById takes the
	 * subtask out of subTasks. "Dodaj" saves it with updateSubTask and reloads the list from the
	 * database.
	 */
	static void createSubTaskEditDialog(final Dialog dialog, final String opisid, final ListView subTaskListView) {
		final Dialog dial = new Dialog(context);
        dial.setContentView(R.layout.dialog_podzadanie_add);
        dial.setTitle("Dodaj podzadanie");
        HashMap<String, String> subTask = lookForOpisById(opisid);
        dial.registerForContextMenu(subTaskListView);
        Button dodaj = (Button) dial.findViewById(R.id.dodaj);

        EditText subTaskTitle = (EditText) dial.findViewById(R.id.title); 
        subTaskTitle.setText(subTask.get("kod"));
        
        EditText subTaskNote = (EditText) dial.findViewById(R.id.notka);
        subTaskNote.setText(subTask.get("uwaga"));
        
        Button usun = (Button) dial.findViewById(R.id.usun);
        usun.setVisibility(View.VISIBLE);
        // The list lives in the task dialog passed in, not in this subtask dialog.
        ListView subtasks = (ListView) dialog.findViewById(R.id.subtasks);
        final EditText subTaskTitle1 = subTaskTitle;
		final EditText subTaskNote1 = subTaskNote;
		final ListView subtasks1 = subtasks;
        dodaj.setOnClickListener(new View.OnClickListener()
					{
					
						public void onClick(View v)
						{
							updateSubTask(subTaskTitle1, subTaskNote1, dial, opisid);
							loadSubtasks(idzd);
							manageSubtaskAdapter(subtasks1);
						}

					});
			        	
			loadSubtasks(idzd);
			manageSubtaskAdapter(subtasks);
	
	        dial.show();
	 
    }
	
	/**
	 * Flips zrobione between "true" and "false" for the subtask at pos, both in subTasks and in
	 * its ses_op row; pos must be that subtask's index in subTasks.
	 */
	static void changeSubtaskState(int pos, String opisid) {
	    sec_SQLite db = new sec_SQLite(context);
		if (subTasks.get(pos).get("zrobione").equals("true")) {
			subTasks.get(pos).put("zrobione", "false");
    	    db.update_one_field("ses_op", "zrobione", "false", "opisid = " + opisid);
		} else {
			subTasks.get(pos).put("zrobione", "true");
    	    db.update_one_field("ses_op", "zrobione", "true", "opisid = " + opisid);
		}	  
	    db.close();
	}

	/**
	 * Creates a subtask of the current task with a new local id from generateOpisID and state
	 * "false". It inserts the subtask into ses_op, appends it to subTasks and closes the dialog.
	 */
	static void createSubTask(final EditText subTaskTitle, final EditText subTaskNote,final Dialog dial) {
		HashMap<String, String> subTask = new HashMap<String, String>();
		subTask.put("opisid", generateOpisID());
		subTask.put("kod", subTaskTitle.getText().toString());
		subTask.put("uwaga", subTaskNote.getText().toString());
		subTask.put("zrobione", "false");
		subTask.put("idzd", idzd +"");
		sec_SQLite db = new sec_SQLite(context);
		
		Log.wtf("createSubTask", "createSubTask:" + kodkh);
		Log.wtf("INSERT SUBTASK", "" + db.insert_obj(
                "ses_op",
                new String[]{
                        "opisid",
                        "kod",
                        "uwaga",
                        "zrobione",
                        "idzd"
                },
                new String[]{
                        subTask.get("opisid"),
                        subTask.get("kod"),
                        subTask.get("uwaga"),
                        subTask.get("zrobione"),
                        subTask.get("idzd")
                }
            )
        );
    	db.close();
    	
    	subTasks.add(subTask);
    	dial.dismiss();
    	
	}
	
	/**
	 * Saves the title and note of a subtask and puts it back at the end of subTasks; every save
	 * also resets its state to "false".
	 */
	static void updateSubTask(final EditText subTaskTitle, final EditText subTaskNote, final Dialog dial, String opisid) {
		HashMap<String, String> subTask = lookForOpisById(opisid);
		subTask.put("kod", subTaskTitle.getText().toString());
		subTask.put("uwaga", subTaskNote.getText().toString());
		subTask.put("zrobione", "false");
		subTask.put("idzd", idzd +"");
		sec_SQLite db = new sec_SQLite(context);
		
        db.update_obj(
                "ses_op",
                new String[]{
                        "kod",
                        "uwaga",
                        "zrobione",
                        "idzd"
                },
                new String[]{
                        subTask.get("kod"),
                        subTask.get("uwaga"),
                        subTask.get("zrobione"),
                        subTask.get("idzd")
                },
                "opisid = " + opisid
        ); 
    	
    	db.close();
    	
    	subTasks.add(subTask);
    	dial.dismiss();
    	
	}
	
	/**
	 * Replaces subTasks with the ses_op rows whose idzd matches; a null column leaves its key out
	 * of that map.
	 */
	static void loadSubtasks(String idzd) {
		subTasks = new ArrayList<HashMap<String, String>>();
		
		sec_SQLite databaseConnection = new sec_SQLite(context);
        Cursor cursor = databaseConnection.select_one_field(
                "ses_op",
                "opisid, idzd, kod, uwaga, zrobione",
                "idzd = " + idzd 
        );
        
        for (int i = 0; i < cursor.getCount(); i++){
        	
	        cursor.moveToPosition(i);
	        HashMap<String, String> subtask = new HashMap<String, String>();
	
	        if (!cursor.isNull(0)) subtask.put("opisid", cursor.getString(0));
	        if (!cursor.isNull(1)) subtask.put("idzd", cursor.getString(1));
	        if (!cursor.isNull(2)) subtask.put("kod", cursor.getString(2));
	        if (!cursor.isNull(3)) subtask.put("uwaga", cursor.getString(3));
	        if (!cursor.isNull(4)) subtask.put("zrobione", cursor.getString(4));
	        
	        subTasks.add(subtask);
        }
        cursor.close();
        databaseConnection.close();
        
	}
	
	/**
	 * Opens an empty subtask dialog with the delete button hidden; "Dodaj" creates the subtask and
	 * closes the dialog.
	 */
	static void createSubTaskDialog(final Dialog dialog) {
		final Dialog dial = new Dialog(context);
        dial.setContentView(R.layout.dialog_podzadanie_add);
        dial.setTitle("Dodaj podzadanie");

        Button dodaj = (Button) dial.findViewById(R.id.dodaj);
        EditText subTaskTitle = (EditText) dial.findViewById(R.id.title); 
        EditText subTaskNote = (EditText) dial.findViewById(R.id.notka);
        
        Button usun = (Button) dial.findViewById(R.id.usun);
        usun.setVisibility(View.GONE);
        
        final EditText subTaskTitle1 = subTaskTitle;
		final EditText subTaskNote1 = subTaskNote;

		Log.wtf("createSubTaskDialog", "createSubTaskDialog:" + kodkh);
		dodaj.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
            { 
        		createSubTask(subTaskTitle1, subTaskNote1, dial);
            }
           
        });
        
        ListView subtasks = (ListView) dialog.findViewById(R.id.subtasks);
		loadSubtasks(idzd);
        manageSubtaskAdapter(subtasks);

        dial.show();
	}

	/**
	 * Returns, as text, the idkh of the contractor with the given code. It returns "0" when the
	 * code is null or unknown, or its id is null. Quotes in the code are doubled for the SQL
	 * literal.
	 */
	static String findidKH(String kodkh) {
		String s = "0";
		if(kodkh == null) return s;
		 sec_SQLite db = new  sec_SQLite(context);
	     Cursor c = db.select_one_field("ses_kh", "idkh", "kod = '" + kodkh.replace("'", "''") + "'");
	      
	     if ((c.getCount() > 0)&&(!c.isNull(0))) s = c.getString(0);
	     c.close();
	     db.close();
	
	     return s;
	}
	
	/**
	 * Returns an id lower than every opisid in ses_op and negative, marking a local record.
	 * MIN(opisid) - 1 is negated when positive and moved to -1 when zero. For example, a minimum
	 * of -3 gives -4, a minimum of 1 gives 0 and then -1, and an empty table, where MIN is null,
	 * gives "-1".
	 */
	static String generateOpisID(){
    	sec_SQLite db = new sec_SQLite(context);
        Cursor c  = db.select_one_field("ses_op", "(MIN(opisid)-1)", null);
        
        // locally created descriptions get negative ids
        String tmp = "-1";
        long buff = -1;
        if (!c.isNull(0)) {
        	buff = c.getLong(0);
            if (buff > 0) 
            	buff = buff * (-1);
            if (buff == 0)
            	buff = buff - 1;
            tmp = String.valueOf(buff);
        }
        	
        c.close();
        db.close();
        
        return tmp;
	}

	/**
	 * When the task has no subtasks, inserts one placeholder description for it, titled from the
	 * static title field and marked not done.
	 */
	static void saveSubTasks() {
		

		sec_SQLite db = new sec_SQLite(context);
		if (subTasks.size() == 0) {

		    	String[] columns = {"opisid", "idzd", "kod", "uwaga", "zrobione"};
		    	String[] values = {generateOpisID(), idzd, title.getText().toString(), "wygenerowano automatycznie", "false"};
		    	Log.wtf("dodano opis automatycznie", "" + db.insert_obj("ses_op", columns , values));
		    
		}
		Log.wtf("saveSubTasks", "saveSubTasks:" + kodkh);
		db.close();
	
	}

	/**
	 * Inserts a ses_zd row for the static idzd, with the contractor id taken from the static kodkh
	 * and line breaks in the title turned into spaces. Start and end are each joined from their
	 * date and time fields.
	 */
	static void putZdIntoDatabase(
			final Dialog dial,  
			final Button button,  
			final EditText title,
			final EditText poczatek_godz,
			final EditText poczatek_data,
			final EditText koniec_data,
			final EditText koniec_godz
			) {
		sec_SQLite databaseConnection = new sec_SQLite(context);
	        
		Log.wtf("putZdIntoDatabase", "putZdIntoDatabase:" + kodkh);
    	Log.wtf("dodano:", "" + databaseConnection.insert_obj("ses_zd",
                new String[]{
                        "zadanieid",
                        "idkh", 
                        "idtw",
                        "rzid",
                        "kod",
                        "poczatek",
        			    "koniec",
                        "_STATUS"},
                new String[]{
                        idzd,
                        findidKH(kodkh),
                        "0",
                        "1", 
                        title.getText().toString().replace("\n", " "),
                        poczatek_data.getText().toString() + " " + poczatek_godz.getText().toString(),
                        koniec_data.getText().toString()  + " " + koniec_godz.getText().toString(),
                        "1", 
		                }
                	));
		    	
        databaseConnection.close();
	}
	

	
    
	/**
	 * Returns true when ses_zd already has a row whose zadanieid equals the static idzd.
	 */
	static boolean existIdzd() {
		boolean isExist = true;
    	sec_SQLite databaseConnection = new sec_SQLite(context);
    	Cursor cursor = databaseConnection.select_one_field(
                "ses_zd",
                "zadanieid",
                "zadanieid = " + idzd
        );
    	if (cursor.getCount() > 0){
    		cursor.close();
    		databaseConnection.close();
    		return isExist;
    	}
    	isExist = false;
    	cursor.close();
        databaseConnection.close();
		return isExist;
	}
	
	/**
	 * Parses the string with the given mask; on a parse error it prints the trace and returns
	 * null.
	 */
	static Date fromStringToDate(String string, String formatMask){
		DateFormat format = new SimpleDateFormat(formatMask);
    	Date date = null;
		try {
			date = format.parse(string);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
    	return date;
	}
	
	/**
	 * Checks start and end only when all four fields have text. On the same date the start time
	 * must be earlier than the end time: 10:00 to 09:30, or 10:00 to 10:00, fails with
	 * "Niepoprawna godzina!". The start date must not be after the end date, or "Niepoprawna
	 * data!" appears. Each failure shows a toast and returns false; empty fields give true.
	 */
	static boolean isDateAndTimeCorrect(EditText godzinaPoczatek, EditText dataPoczatek, EditText godzinaKoniec, EditText dataKoniec){
		String godzinaPoczatekText = godzinaPoczatek.getText().toString();
		String dataPoczatekText = dataPoczatek.getText().toString();
		String godzinaKoniecText = godzinaKoniec.getText().toString();
		String dataKoniecText = dataKoniec.getText().toString();
		
		if (!(godzinaPoczatekText.isEmpty() ||
			dataPoczatekText.isEmpty() ||
			godzinaKoniecText.isEmpty() ||
			dataKoniecText.isEmpty())
				){ 
			if (dataPoczatekText.equals(dataKoniecText)){
			Date godzinaPoczatekDate = fromStringToDate(godzinaPoczatekText, "hh:mm");
			Date godzinaKoniecDate = fromStringToDate(godzinaKoniecText, "hh:mm");
			if (godzinaPoczatekDate.after(godzinaKoniecDate) || godzinaPoczatekDate.equals(godzinaKoniecDate)){
				Toast.makeText(context, "Niepoprawna godzina!", Toast.LENGTH_SHORT).show();
				return false;
			}
			}
			Date dataPoczatekDate = fromStringToDate(dataPoczatekText, "yyyy-MM-dd");
			Date dataKoniecDate = fromStringToDate(dataKoniecText, "yyyy-MM-dd");
			if (dataPoczatekDate.after(dataKoniecDate)){
				Toast.makeText(context, "Niepoprawna data!", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}
	/**
	 * Start time watcher. After the range check, it fills an empty end time with the start plus
	 * one hour, so "08:30" gives "09:30". It reads the static poczatekGodz, poczatekData,
	 * koniecGodz and koniecData fields and expects the start text in HH:mm form.
	 */
	static TextWatcher godzinaPoczatek = new TextWatcher()
	{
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
			isDateAndTimeCorrect(poczatekGodz, poczatekData, koniecGodz, koniecData);
			
			// suggest an end time one hour after the start
			String currGodzina = poczatekGodz.getText().toString().substring(0, 2);
			String currMinuty = poczatekGodz.getText().toString().substring(3, 5);
			int currIntGodzina = Integer.parseInt(currGodzina) + 1;
			// 23:xx would give 24:xx, so the end stays on the same day at 23:59.
			if (currIntGodzina > 23) { currIntGodzina = 23; currMinuty = "59"; }

           	if (currIntGodzina < 10){
           		currGodzina = "0" + String.valueOf(currIntGodzina);
        	}
        	else{
        		currGodzina = String.valueOf(currIntGodzina);
        	}
			if (koniecGodz.getText().toString().isEmpty())
				koniecGodz.setText(currGodzina + ":" + currMinuty);
		}
	};

	/**
	 * Start date watcher: copies each new start date into the end date, which also runs the end
	 * date watcher.
	 */
	static TextWatcher dataPoczatek = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override 
		public void afterTextChanged(Editable s) {
			isDateAndTimeCorrect(poczatekGodz, poczatekData, koniecGodz, koniecData);
			koniecData.setText(poczatekData.getText().toString());
		}
	};
	/**
	 * The end time and end date watchers only repeat the range check.
	 */
	static TextWatcher godzinaKoniec = new TextWatcher()
	{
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
			isDateAndTimeCorrect(poczatekGodz, poczatekData, koniecGodz, koniecData);
		}
	};
	static TextWatcher dataKoniec = new TextWatcher()
	{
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
			isDateAndTimeCorrect(poczatekGodz, poczatekData, koniecGodz, koniecData);
		}
	};
	
	static void manageAddButtonSave(
		final Dialog dial,
		final Button button,
		final EditText title,
		final EditText poczatek_godz,
		final EditText poczatek_data,
		final EditText koniec_data,
		final EditText koniec_godz
		
		) {
	}
	/**
	 * Wires the add-subtask button of a task dialog, which requires a title. When existIdzd
	 * reports the task id as present, putZdIntoDatabase writes the task, and then the subtask
	 * dialog opens. The method also attaches the four date and time watchers.
	 */
	static void manageAddButtonAddSubTask(
	final Dialog dial, 
	final Button button, 
	final EditText title, 
	final EditText poczatek_godz, 
	final EditText poczatek_data, 
	final EditText koniec_data, 
	final EditText koniec_godz) {
		button.setOnClickListener(new View.OnClickListener()
	        {
	        	public void onClick(View v)
	            {
	        		Log.wtf("manageAddButtonAddSubTask", " manageAddButtonAddSubTask:" + kodkh);
	        		if (title.getText().toString().equals("")) {
	        			Toast.makeText(context, "Tytuł jest wymagany!", Toast.LENGTH_SHORT).show();
	        		} else {
	        			if (existIdzd() == true){
		        			putZdIntoDatabase(
		        			dial, 
		        			button, 
		        			title, 
		        			poczatek_godz, 
		        			poczatek_data, 
		        			koniec_data, 
		        			koniec_godz
		        			);
		        		}
	        			createSubTaskDialog(dial);
	        			
	        		}
	        	}
        }); 
        poczatek_data.addTextChangedListener(dataPoczatek);
        koniec_data.addTextChangedListener(dataKoniec);
        poczatek_godz.addTextChangedListener(godzinaPoczatek);
        koniec_godz.addTextChangedListener(godzinaKoniec);
        
	}
	/*
	 * Sets status according to rate of subtasks for provided task. 
	 */
	static void setStatusPerTask(final HashMap<String, String> childData, ImageView childItem_State){
		 // remainingSubTasks counts the task's done subtasks and allSubTasks counts all of them.
		 // Some but not all done shows the in-progress icon; equal counts show the done icon,
		 // which includes a task with no subtasks (0 of 0). None done out of several leaves the
		 // icon hidden; for example, 2 of 5 is in progress and 5 of 5 is done.
		 sec_SQLite databaseConnection = new sec_SQLite(context);
         Cursor cursor = databaseConnection.select_one_field("ses_op", "zrobione", "idzd = " + (String) childData.get("idzd") +" AND zrobione = 'true'");
         int remainingSubTasks = 0;
         remainingSubTasks = cursor.getCount();
         cursor.close();
         
         cursor = databaseConnection.select_one_field("ses_op", "zrobione", "idzd = " + (String) childData.get("idzd"));
         int allSubTasks = cursor.getCount();
         cursor.close();
         
         childItem_State.setVisibility(View.INVISIBLE);
         if (remainingSubTasks > 0 && remainingSubTasks < allSubTasks){
         	childItem_State.setVisibility(View.VISIBLE);
         	childItem_State.setImageResource(R.drawable.status_wrealizacji);
         }
         if (remainingSubTasks == allSubTasks){ 
         	childItem_State.setVisibility(View.VISIBLE);
         	childItem_State.setImageResource(R.drawable.status_zrealizowane);
         }
         databaseConnection.close();
	}
	        
	/**
	 * Builds a fresh adapter over the current groupItems and childItems. A tap on a task opens
	 * createEditTaskDialog, and a long press asks whether to delete it. It is needed after
	 * clearData, whose new lists an older adapter does not see.
	 */
	static void setAgendaListAdapter() {
		String[] groupFrom = new String[] { "day" , "month" };
		int[] groupTo = new int[] { R.id.groupItem_Day, R.id.groupItem_Month };
		String[] childFrom = new String[] { "title" , "fromTo" };

		SimpleExpandableListAdapter agendaListAdapter = new SimpleExpandableListAdapter
	    (
	    		
	    		context,
	        	groupItems,
	            R.layout.activity_zadania_groupitem,
	            groupFrom, 
	            groupTo,
	            childItems,
	            R.layout.activity_zadania_childitem,
	            childFrom,
	            new int[] { R.id.childItem_Title, R.id.childItem_FromTo }
	        )
	        {		
				public View getGroupView (int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	            {
					View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
					return view; 
	            }
	
	            public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	            {		          
	            	
					View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);					
					final HashMap<String, String> childData = (HashMap<String, String>) childItems.get(groupPosition).get(childPosition);
					
	                ImageView childItem_State = (ImageView)view.findViewById(R.id.childItem_State);
	                setStatusPerTask(childData, childItem_State);
	                                	                
					view.setOnClickListener(new View.OnClickListener()
	                {
	                	public void onClick(View v)
					    {
	                		String idzd = (String) childData.get("idzd");
	                		
	            	    	createEditTaskDialog(idzd);	
					    }
	                	}); 
	                
	                view.setOnLongClickListener(new View.OnLongClickListener()
		            { 
		            	public boolean onLongClick(View v)
					    {
		            		createDeleteSubTaskDialog(agendaList, (String) childData.get("idzd"));
					    	return true;		
					    }
		            });
					
					return view;
	            }
	    };
	    agendaList.setAdapter(agendaListAdapter);
	    agendaList.setSmoothScrollbarEnabled(true);
	    agendaList.setFastScrollEnabled(true);
	    
	    makeAgendaListExpanded();
	}
	
	/**
	 * Hides the soft keyboard when the dialog appears, if a view in it has focus.
	 */
	static void dontShowKeyboard(final Dialog dial) {
		dial.setOnShowListener(new DialogInterface.OnShowListener() {

		    @Override
		    public void onShow(DialogInterface arg0) {
		        View view = dial.getCurrentFocus();
		        if ( view != null ) {

		            InputMethodManager imm = (InputMethodManager)dial.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        }
		    }
		});
	}
	
	/**
	 * Reads one row of tasks into the static task fields; when nothing matches, the fields keep
	 * their previous values.
	 */
	static void loadTaskData(String idzd) { 
        sec_SQLite db  = new sec_SQLite(context);
		Cursor c = db.select_one_field("tasks", "zadanieid, kodkh, kod, poczatek, koniec", "zadanieid = " + idzd);
		if (c.getCount() > 0){
			zadanieid = c.getString(0);
			kodkh = c.getString(1);
			kod = c.getString(2);
			poczatek = c.getString(3);
			koniec = c.getString(4);
		}
		Log.wtf("loadTaskData", "loadTaskData:" + kodkh);
    }
	
	/**
	 * Fills groupItems, then childItems, for this contractor. Call clearData first, because both
	 * loaders only append.
	 */
	static void loadData() {
		
		loadFilledDays(WHERE);
		loadTasksPerDay(WHERE);
	}

	/**
	 * Groups this contractor's tasks by the date part of poczatek, in poczatek order. The
	 * dateCheck sentinel differs from any real date, so the first row opens a list. Each change of
	 * date stores the finished list, and the last list is stored when moveToNext finds no further
	 * row. For example, rows on days A, A, B give [A: 2 tasks] and [B: 1 task].
	 */
	static void loadTasksPerDay(String WHERE) {
		sec_SQLite databaseConnection = new sec_SQLite(context);
		// The parameter is replaced by a filter on this contractor's code, with quotes doubled.
		WHERE = "kodkh = '" + findkodKH(idkhL).replace("'", "''") + "'";
		Log.wtf("WHER PER DAYE", " WHERE : " + WHERE);
		
		String dateCheck = "_____________";
		
        List<HashMap<String, String>> tasks = null;

        Cursor mainCursor = databaseConnection.select_one_field("tasks", "kod, poczatek, koniec, zadanieid, kodkh", WHERE, "poczatek");
        for (int i = 0; i < mainCursor.getCount(); i++) {
        	mainCursor.moveToPosition(i);
        	Log.wtf("SRATATATAT", "title:" + mainCursor.getString(0) + ";od:" + mainCursor.getString(1) + ";do:" + mainCursor.getString(2) +
        						  ";zadanieid:" + mainCursor.getString(3));
            if (!mainCursor.isNull(1)) {
                	
            	// start a new group whenever the day changes
            	if (!(dateCheck.substring(0,10)).equals(mainCursor.getString(1).substring(0,10)))
                {
                    if (!dateCheck.equals("_____________"))
                    {
                        childItems.add(tasks);
                    }
                    
                    tasks = new ArrayList<HashMap<String, String>>();
                    dateCheck = mainCursor.getString(1).substring(0,10);
                    
                }       
                			
                HashMap<String, String> task = new HashMap<String, String>();
               
                String title1 = "";
            	String title2 = "";
                
            	if (!mainCursor.isNull(0)) title1 = mainCursor.getString(0);
            	if (!mainCursor.isNull(4)) title2 = mainCursor.getString(4);
                
                // Title: the task code alone when it equals the contractor code, a placeholder
                // when both are empty, otherwise the contractor code followed by the task code.
                if (title1.equals(title2)){
                	if (title1.equals("")) {
                	task.put("title", "brak kontrahenta i tytułu- usuń zadanie"); 
                	} else {
                		task.put("title", title1);
                	}
                } else {
                	task.put("title", title2 + " " + title1);
                }
                // Times come from characters 11–16 of start and end, giving for example "od:
                // 09:00; do: 10:00".
                task.put("fromTo", "od: " + mainCursor.getString(1).substring(11,16) +
                		           "; do: " + mainCursor.getString(2).substring(11,16));
                task.put("idzd", mainCursor.getString(3));
                
                tasks.add(task);
                
                // moveToNext only looks ahead here; the loop sets the position itself with
                // moveToPosition.
                if (!mainCursor.moveToNext())
                    childItems.add(tasks);
            }
        }
        mainCursor.close();
        databaseConnection.close();
    }

	/**
	 * Adds one group for each run of rows that share day and month, reading dd from characters
	 * 8–10 and MM from 5–7 of poczatek. The month number is shown as the name returned by
	 * Months.fromNumberToMonthName. It uses the same filter and order as loadTasksPerDay, so group
	 * g lines up with child list g.
	 */
	static void loadFilledDays(String WHERE) {
		sec_SQLite databaseConnection = new sec_SQLite(context);
		WHERE = "kodkh = '" + findkodKH(idkhL).replace("'", "''") + "'";
		Log.wtf("WHERE", " WHERE : " + WHERE);
        Cursor mainCursor = databaseConnection.select_one_field("tasks", "poczatek", WHERE, "poczatek");
		String monthName = "";
		String dayNumber = "";
		for (int i = 0; i < mainCursor.getCount(); i++) {
			mainCursor.moveToPosition(i);
			HashMap<String, String> day = new HashMap<String, String>();
			if (!mainCursor.isNull(0)){
				Log.wtf("DATY STARARA", "poczatek:" + mainCursor.getString(0));
				String poczatekDate = mainCursor.getString(0);
				if (!dayNumber.equals(poczatekDate.substring(8, 10)) ||
					!monthName.equals(poczatekDate.substring(5, 7)))
				{ 
					dayNumber = poczatekDate.substring(8, 10);
					monthName = poczatekDate.substring(5, 7);
					day.put("day",  dayNumber);
					day.put("month", Months.fromNumberToMonthName(monthName)); 
					
					groupItems.add(day);
				}
			}
		}
		mainCursor.close();
		databaseConnection.close();
	}

    /**
     * Resets every text field to null and every id and dialog index to -1, the not-loaded state;
     * rabatF is left unchanged.
     */
    private static void sec_clrKhData()
    {
    	khadd_rodzajS = null;
    	khadd_peselS = null;
    	khadd_regonS = null;
    	khadd_nazwaS = null;
    	khadd_kodS = null;
    	khadd_nipS = null;
    	khadd_emailS = null;
    	khadd_wwwS = null;
    	khadd_faxS = null;
    	khadd_tel2S = null;
    	khadd_tel1S = null;
    	khadd_nazwiskoS = null;
    	khadd_imieS = null;
    	khadd_formapS = null;
    	khadd_rabatS = null;
    	khadd_typpS = null;
    	khadd_cennikS = null;
    	khadd_notatkaS = null;
    	
    	formap_selected_value = -1;
    	typp_selected_value = -1;
    	cennik_selected_value = -1;
    	rodzaj_selected_value = -1;
    	
    	formap_selected = -1;
    	typp_selected = -1;
    	cennik_selected = -1;
    	rodzaj_selected = -1;
    }

    /**
     * Runs its steps in dependency order: context and resources before any static helper, mode and
     * id from the extras before loading, the pick lists and the row before the title and drawer,
     * and the pager last, so the tabs find the statics already filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kontrahent_add);
        
        context = getApplicationContext();
        resources = getResources();
        
        try {
			onCreate_ActionbarDrawer();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
        
        // Without extras, mode and id keep the previous instance's values, because they are
        // static.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	modeI = extras.getInt("mode");
        	// View mode clears the statics first, so nothing from a previously shown contractor
        	// survives when a column is null or no row is found.
        	if (modeI == 0) sec_clrKhData();
        	idkhL = extras.getLong("idkh");
        }
        
        rabatF = 0;
        onCreate_getLists();
        sec_getKhData(0, null);
        
        // a new contractor is edited as unsynchronized (2) or synchronized (3)
        if (modeI == 1) {
        	// nowyL keeps the new record's id so that finish() can tell whether it was saved.
        	nowyL = idkhL;
        	if (idkhL < 0) {
        		modeI = 2;
        	} else {
        		modeI = 3;
        	}
        }
        
        TextView ac_details = (TextView)findViewById(R.id.ac_details);
        if (modeI == 1) {
        	sec_clrKhData();
        	ac_details.setText(getTitle());
        } else {
        	// The title shows the loaded contractor name.
        	ac_details.setText(khadd_nazwaS);
        }
        
        onCreate_MenuLeft();
        
        ViewPager mViewPager = (ViewPager) findViewById(R.id.kontrahent_viewpager);
        sec_FragmentPagerAdapter msec_FragmentPagerAdapter = new sec_FragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(msec_FragmentPagerAdapter);
        
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.khtabs);
        tabs.setViewPager(mViewPager);
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener());
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	Log.wtf("kontrahneci statusi", "" + statusI);
    }

    /**
     * Clears the static slots that still point at this activity's views, so the statics do not
     * hold them after it is gone. Views owned by a newer instance are left alone.
     */
    @Override
    protected void onDestroy() {
    	for (int i = 0; i < activeFragment.length; i++) {
    		if (activeFragment[i] != null && activeFragment[i].getContext() == this)
    			activeFragment[i] = null;
    	}
    	if (agendaList != null && agendaList.getContext() == this)
    		agendaList = null;
    	super.onDestroy();
    }

    /**
     * In view mode back simply closes. While editing it asks whether to save. "Tak" validates,
     * saves and closes, but stays open if validation fails. "Nie" reloads the saved values into
     * every live tab, returns to view mode and stays open.
     */
    @Override
    public void onBackPressed() {
    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	        switch (which){
    	        case DialogInterface.BUTTON_NEGATIVE:
    	        	modeI = 0;
	    			sec_getKhData(0, null);
	    			
	    			for (int i = 0; i < activeFragment.length; i++) {
	    				if (activeFragment[i] != null) {
	    					setLayoutParams(i + 1, activeFragment[i], modeI);
	    					sec_getKhData(i + 1, activeFragment[i]);
	    				}
	    			}
	    			
	    			ac_buttons.setVisibility(View.GONE);
					ac_zapisz.setVisibility(View.GONE);
					ac_zapisz_sep.setVisibility(View.GONE);
					ac_wstecz.setVisibility(View.VISIBLE);
					
					ac_edytuj.setVisibility(View.VISIBLE); 
					ac_dodaj.setVisibility(View.VISIBLE); 
    	            break;
    	        case DialogInterface.BUTTON_POSITIVE:
    	        	if (sec_setValidate()) {
    	        		sec_setKhData();
    	        		modeI = 0;
    	        		finish();
    	        	}
    	            break;
    	        }
    	    }
    	};
    	
    	if (modeI == 0) {
    		finish();
    	} else {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage("Czy zapisać zmiany?").setPositiveButton("Tak", dialogClickListener)
    	    	.setNegativeButton("Nie", dialogClickListener).show();
    	}
    }

    /**
     * Only a negative nowyL triggers the drop, so a new record with a zero or positive id is kept.
     * sec_setKhData sets nowyL to 0 once the record is saved, so saving and then closing keeps the
     * row.
     */
    @Override
    public void finish() {
    	if (nowyL < 0) {
    		sec_SQLite sec_db = new sec_SQLite(context, true);
    		sec_db.drop_kh(Long.toString(nowyL));
    		sec_db.close();
    	}
    	super.finish();
    }
}
