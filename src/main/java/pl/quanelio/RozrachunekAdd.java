/*
 * Drives a two-page form for one record held in the shared RozrachunekAddData object RAData: page
 * 0 edits customer, money register, document type, date, amount and description, and page 1 shows
 * the list that RAData.loadRlData fills for the chosen customer. The activity and its static
 * nested fragments share state through static fields, so onCreate must load RAData and modeI
 * before onCreate_MenuLeft and the pager run, because both read them. Save actions run
 * sec_setValidate, then RAData.Wystaw and savePnData, then reload the record and switch the form
 * to read-only. Printing sends a set-up job and then the document bytes to a Bluetooth printer
 * through two ConnectThread instances.
 */
package pl.quanelio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.woosim.printer.WoosimCmd;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.ByteArrayBuffer;

import pl.quanelio.bluetooth.ConnectThread;
import pl.quanelio.data.RozrachunekAddData;

/**
 * The form state is static, so it outlives one instance of this activity; onDestroy resets only
 * RAData and the two selection indexes, and the other statics keep their last values until they
 * are reassigned.
 */
public class RozrachunekAdd extends FragmentActivity {

	// Selectors
	private LinearLayout ac_roz;
	/**
	 * Created in onCreate and set to null in onDestroy; every click handler and fragment callback
	 * below dereferences it, so they all assume a live activity.
	 */
	public static RozrachunekAddData RAData; 

	/**
	 * Page 0 views, reassigned on each resume of sec_Fragment_pn; the amount field is read by
	 * sec_setValidate and passed to loadRlData.
	 */
	private static EditText rozadd_kwota;
	private static EditText rozadd_opis;
	private static EditText rozadd_datawyst;
	/**
	 * First looked up in the activity layout in onCreate, then replaced by page 0's view;
	 * sec_setValidate rejects the form while its text is empty.
	 */
	private static TextView rozadd_kh;
	private TextView rozadd_clear;
	private static TextView rozadd_typdk;
	private static TextView rozadd_rejestr;
	/**
	 * Page 1's list, set when sec_Fragment_rl resumes; page 0 passes it to loadRlData even before
	 * page 1 has set it, when it may still be null.
	 */
	private static ListView rozadd_lista;
	/**
	 * Reopened for each query and closed right after, so no connection stays open between dialogs.
	 */
	private static sec_SQLite sec_db;
	/**
	 * Parallel arrays filled from ses_doctype rows: typdk_items holds the names shown in dialogs
	 * and typdk_values the idsd numbers, both indexed by typdk_selected.
	 */
	private static CharSequence[] typdk_items;
	private static Long[] typdk_values;
	/**
	 * Always the same three entries "Kasa", "Bank", "Inne" with values 1, 2, 3; the first letter
	 * of the chosen name is the rodzajDK filter for document types, e.g. "Bank" gives rodzajDK =
	 * 'B'.
	 */
	private static CharSequence[] rejestr_items;
	private static Long[] rejestr_values;
	private static Activity activity;
	private static Context context;
	private static Resources resources;

	/**
	 * Written from the intent in onResume and put back into the intent in onPause; onCreate uses
	 * its own local of the same name instead.
	 */
	private long pn_ID;
	/**
	 * Page roots saved by each fragment's onResume; the save handlers pass activeFragment[0] to
	 * sec_setLayoutParams, so page 0 must have resumed before any save.
	 */
	private static View[] activeFragment = {null, null}; // 0 - fragment 0, 1 - fragment 1
	/**
	 * Mode 1 also shows the bottom button bar, and in mode 1 the back entry deletes the record
	 * before leaving.
	 */
	private static int modeI; // 1, 2: editable, otherwise read-only
	/**
	 * Set by the adapter when it builds a page, so it holds the position of the last page built,
	 * not the page on screen.
	 */
	private static int activeFragmentNo;
	/**
	 * Copied from RAData.get_status(); the value 40 shows the delete and print entries in
	 * onCreate_MenuLeft.
	 */
	private static int statusI;
	private static long pn_ID2;
	/**
	 * -1 means nothing chosen yet; both indexes go back to -1 in onDestroy so the next instance
	 * starts without a choice.
	 */
	private static int rejestr_selected = -1;
	private static int typdk_selected = -1;

	/**
	 * Built on the UI thread in onCreate_MenuLeft; it delays the start of the O_aplikacji screen
	 * and brings the print result from the worker thread back to the UI thread.
	 */
	Handler handler;

	// Fragment Views
	View view;

	// Android Action Bar
	private ActionBar actionBar;
	private ViewGroup actionBarLayout;

	// Android Menu Left
	private DrawerLayout mDrawerLayout;

	// Elements
	private FrameLayout ac_menuleft,ac_buttons;
	/**
	 * Drawer and bottom-bar entries looked up in onCreate_MenuLeft; their visibility follows the
	 * mode, the status and whether the record is printed or synchronized.
	 */
	private LinearLayout ac_saveb,ac_cancelb,ac_zapisz,ac_zapisz_sep,ac_dodaj,ac_edytuj, ac_edytuj_poz, ac_wstecz, ac_usun, ac_wystaw, ac_druk, ac_wystaw_sep, ac_send, ac_saveandgo;

	private ImageButton menu;
	private RelativeLayout ac_synch;
	/**
	 * Header text showing RAData.getKod(); it is looked up lazily and refreshed after every load
	 * or save.
	 */
	private TextView details;
	private Button sync;

	// Bluetooth printing
	BluetoothAdapter mBluetoothAdapter;
	/**
	 * Kept between prints so that a socket that is still connected is reused; onDestroy closes it.
	 */
	BluetoothSocket socket;
	BluetoothDevice device;
	ConnectThread ct;

	/**
	 * Sets the custom action bar and doubles the touch edge of both drawer sides by reading the
	 * private mLeftDragger and mRightDragger fields of DrawerLayout and the mEdgeSize field of
	 * their ViewDragHelper. The reflection exceptions go to onCreate, which only logs them;
	 * because the reflection comes before the menu button is wired, a failure there also leaves
	 * that button without its click handler.
	 */
	private void onCreate_ActionbarDrawer() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		// *****************************************************************
		// ACTIONBAR & MENULEFT INITIALIZER
		// *****************************************************************

		// _Actionbar _Actionbar _Actionbar _Actionbar _Actionbar _Actionbar _Actionbar _Actionbar _Actionbar 
		ActionBar actionBar = this.getActionBar();
		// The stock home icon and title are hidden so that only the inflated
		// actionbar_menu_details layout shows.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		ViewGroup actionBarLayout = (ViewGroup)getLayoutInflater().inflate(R.layout.actionbar_menu_details, null);
		actionBar.setCustomView(actionBarLayout);

		// _mDrawerLayout _mDrawerLayout _mDrawerLayout _mDrawerLayout _mDrawerLayout _mDrawerLayout _mDrawerLayout
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// _left _left _left _left _left _left _left _left _left _left _left _left _left _left _left _left _left _left
		ac_menuleft = (FrameLayout)findViewById(R.id.left_drawer);
		android.support.v4.widget.DrawerLayout mDrawer = mDrawerLayout;
		java.lang.reflect.Field mDragger = mDrawer.getClass().getDeclaredField("mLeftDragger");
		mDragger.setAccessible(true);
		ViewDragHelper draggerObj = (ViewDragHelper)mDragger.get(mDrawer);
		java.lang.reflect.Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
		mEdgeSize.setAccessible(true);
		int edge = mEdgeSize.getInt(draggerObj);
		// mEdgeSize is in pixels, so an edge of 20 px becomes 40 px, and a swipe that starts up to
		// that far from the screen side opens the drawer.
		mEdgeSize.setInt(draggerObj, edge * 2); // double the drag edge

		// _right _right _right _right _right _right _right _right _right _right _right _right _right _right _right _right _right _right
		java.lang.reflect.Field mRDragger = mDrawer.getClass().getDeclaredField("mRightDragger");
		mRDragger.setAccessible(true);
		ViewDragHelper rdraggerObj = (ViewDragHelper)mRDragger.get(mDrawer);
		// The same field name is looked up again on the right-side helper; the left helper keeps
		// its doubled value.
		mEdgeSize = rdraggerObj.getClass().getDeclaredField("mEdgeSize");
		mEdgeSize.setAccessible(true);
		int redge = mEdgeSize.getInt(rdraggerObj);
		mEdgeSize.setInt(rdraggerObj, redge * 2); // double the drag edge

		// *****************************************************************
		// ACTION BAR INITIALIZER
		// *****************************************************************

	    ImageButton favourites = (ImageButton) actionBarLayout.findViewById(R.id.ac_favourites);
	    favourites.setVisibility(View.GONE);

	    ImageButton ac_menu = (ImageButton) actionBarLayout.findViewById(R.id.ac_menu);

	    // One button toggles the drawer: it closes it when open and opens it otherwise.
	    ac_menu.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	            if (mDrawerLayout.isDrawerOpen(ac_menuleft)) {
	                mDrawerLayout.closeDrawer(ac_menuleft);
	            } else {
	                mDrawerLayout.openDrawer(ac_menuleft);
	            }
	        }
	    });

	}

	/**
	 * Sets the drawer labels, fonts and every drawer and bottom-bar action, reading modeI, statusI
	 * and RAData, so it has to run after onCreate has loaded the record. All action entries are
	 * hidden first and then shown by the rules below, in an order where a later rule overrides an
	 * earlier one.
	 */
	@SuppressWarnings("deprecation")
	public void onCreate_MenuLeft(){
		// *****************************************************************
		// MENU LEFT INITIALIZER - PRACA
		// *****************************************************************

		String ls_date = "Ostatnia synchronizacja: " + sec_flying_methods.sec_last_sync(context);
		TextView ac_text_sync = (TextView)findViewById(R.id.ac_lastupdate);
		ac_text_sync.setText(ls_date);

		// This screen shows the order-related side entries and hides the customer ones.
		LinearLayout ac_zamowienia = (LinearLayout)findViewById(R.id.ac_menu_poboczne_zam);
		ac_zamowienia.setVisibility(View.VISIBLE);
		LinearLayout ac_kontrahenci = (LinearLayout)findViewById(R.id.ac_menu_poboczne_kh);
		ac_kontrahenci.setVisibility(View.GONE);

		// Modify Fonts
		TextView jeda = (TextView)findViewById(R.id.TextView011);
		TextView dwa = (TextView)findViewById(R.id.TextView022);
		TextView dwaa = (TextView)findViewById(R.id.TextView02);
		TextView trza = (TextView)findViewById(R.id.TextView03);
		TextView czt = (TextView)findViewById(R.id.TextView04);
		TextView pie = (TextView)findViewById(R.id.TextView05);
		TextView sze = (TextView)findViewById(R.id.TextView06);
		TextView ten = (TextView)findViewById(R.id.TextView10);			
		TextView syn = (TextView)findViewById(R.id.ac_synchro);			
		TextView wys = (TextView)findViewById(R.id.TextView01);			
		TextView druk = (TextView)findViewById(R.id.TextViewdruk);
		TextView zapiwys = (TextView)findViewById(R.id.saveandgoT);

		// The font is loaded from the assets once and applied to every drawer label listed above.
		Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensedLight.ttf");
		jeda.setTypeface(custom_font); 
		dwaa.setTypeface(custom_font); 
		trza.setTypeface(custom_font); 
		dwa.setTypeface(custom_font); 
		czt.setTypeface(custom_font); 
		pie.setTypeface(custom_font); 
		sze.setTypeface(custom_font); 
		ten.setTypeface(custom_font); 
		syn.setTypeface(custom_font); 
		wys.setTypeface(custom_font); 
		druk.setTypeface(custom_font); 
		zapiwys.setTypeface(custom_font); 

		ac_buttons = (FrameLayout)findViewById(R.id.buttons_down);
		ac_saveb = (LinearLayout)findViewById(R.id.ac_saveb);
		ac_cancelb = (LinearLayout)findViewById(R.id.ac_cancelb);
		ac_edytuj_poz = (LinearLayout)findViewById(R.id.ac_edytuj_poz);
		ac_edytuj_poz.setVisibility(View.GONE);
		ac_wstecz = (LinearLayout)findViewById(R.id.ac_wstecz);
		ac_roz = (LinearLayout)findViewById(R.id.ac_roz);
		ac_roz.setVisibility(View.GONE);
		ac_zapisz_sep = (LinearLayout)findViewById(R.id.ac_save_sep);
		ac_zapisz = (LinearLayout)findViewById(R.id.ac_save);
		ac_dodaj = (LinearLayout)findViewById(R.id.ac_dodaj_zam);
		ac_edytuj = (LinearLayout)findViewById(R.id.ac_edytuj_zam);
		ac_usun = (LinearLayout)findViewById(R.id.ac_usun_zam);
		ac_wystaw = (LinearLayout)findViewById(R.id.ac_wystaw_zam);
		ac_wystaw_sep = (LinearLayout)findViewById(R.id.ac_wystaw_zam_sep);
		ac_send = (LinearLayout)findViewById(R.id.ac_zam_send);
		ac_druk = (LinearLayout)findViewById(R.id.ac_druk);
		ac_saveandgo = (LinearLayout)findViewById(R.id.ac_saveandgo);

		// Some entries are hidden twice here; what counts is that every entry starts hidden before
		// the mode and status rules run.
		ac_edytuj.setVisibility(View.GONE);
		ac_zapisz_sep.setVisibility(View.GONE);
		ac_wystaw.setVisibility(View.GONE); 
		ac_wystaw_sep.setVisibility(View.GONE); 

		ac_zapisz.setVisibility(View.GONE); 
		ac_zapisz_sep.setVisibility(View.GONE); 
		ac_saveandgo.setVisibility(View.GONE); 

		ac_dodaj.setVisibility(View.GONE);
		ac_edytuj.setVisibility(View.GONE);
		ac_edytuj_poz.setVisibility(View.GONE);
		ac_usun.setVisibility(View.GONE);

		ac_send.setVisibility(View.GONE);
		ac_druk.setVisibility(View.GONE);

		ac_buttons.setVisibility(View.GONE);

		// Mode 1 shows the bottom bar with the save-and-go and delete entries.
		if (modeI == 1) {
			ac_buttons.setVisibility(View.VISIBLE);		
			ac_saveandgo.setVisibility(View.VISIBLE);
			ac_usun.setVisibility(View.VISIBLE);
		}
		// Status 40 shows the delete and print entries.
		if (statusI == 40) {
			ac_usun.setVisibility(View.VISIBLE);
			ac_druk.setVisibility(View.VISIBLE);
		}
		// This rule runs last, so it wins: a record with status 40 that is already printed keeps
		// the print entry but loses delete.
		if (RAData.isPrinted() || RAData.isSynchronized()) {
			ac_usun.setVisibility(View.GONE);			
		}
		// The wystaw entry appears only for a record that nieRozliczony() reports true and whose
		// type is 0 or 3.
		if (((RAData.nieRozliczony()) && ((RAData.getTyp() == 0) || (RAData.getTyp() == 3)))) {
			ac_wystaw.setVisibility(View.VISIBLE);
		}

		handler = new Handler();
		TextView ac_usr = (TextView)findViewById(R.id.ac_username);
		ac_usr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				mDrawerLayout.closeDrawer(ac_menuleft);

				// The O_aplikacji screen starts 250 ms after the drawer is told to close.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(context, O_aplikacji.class);
						startActivity(intent);
					}
				}, 250);
			}
		});

		// The status is read before Wystaw() changes the record, and savePnData() runs before
		// loadPnData() so the reload returns the stored values; mode 0 then makes page 0
		// read-only. A failed validation only shows a toast and leaves everything editable.
		ac_saveb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				if (sec_setValidate()) {
					statusI = RAData.get_status();
					modeI = 0; 
					RAData.Wystaw();
					ac_edytuj.setVisibility(View.GONE);
					ac_buttons.setVisibility(View.GONE);		
					ac_druk.setVisibility(View.VISIBLE);
					ac_saveandgo.setVisibility(View.GONE);
					ac_usun.setVisibility(View.VISIBLE);
					RAData.savePnData();
					sec_setLayoutParams(0,activeFragment[0],modeI);
					RAData.loadPnData(RAData.get_ID());
					if (details == null) {
						details = (TextView)findViewById(R.id.ac_details);
					}
					if (details != null) {
						details.setText(RAData.getKod());
					}
					// This local hides the static field of the same name; the activity-wide lookup
					// finds the description view inside page 0 and refreshes it from the reloaded
					// record.
					EditText rozadd_opis;
					rozadd_opis = (EditText)findViewById(R.id.rozadd_opis);
					rozadd_opis.setText(RAData.rozadd_opis);
				}
			}
		});

		// Cancel deletes the record data, sets read-only mode on RAData and closes the screen.
		ac_cancelb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				RAData.delPnData();
				modeI = 0; 
				RAData.setModeI(modeI);
				finish();
			}
		});

		// In mode 1 the record is deleted before leaving; in other modes it stays as stored.
		ac_wstecz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft);
				if (modeI == 1) {
					RAData.delPnData();
				}
				finish();
			}
		});

		// Shared by the delete entry: only the positive button deletes and closes, and the
		// negative one just dismisses the dialog.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					RAData.delPnData();
					modeI = 0; // read-only
					finish();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};

		ac_usun.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RozrachunekAdd.this);
				builder.setMessage("Czy napewno chcesz usunąć?").setPositiveButton("Tak", dialogClickListener)
				.setNegativeButton("Nie", dialogClickListener).show();
			}
		});

		ac_synch = (RelativeLayout) findViewById(R.id.ac_synchhh);
		ac_synch.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				if (modeI != 0) RAData.savePnData();
				// A record still being edited is saved before synchronization starts; a saved one
				// (mode 0) keeps its allocations as stored. FLAG_ACTIVITY_NEW_TASK is
				// needed because the application context starts the activity.
				Intent intent = new Intent(context, SynchronizacjaDialog.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				context.startActivity(intent); 		    	  
			}
		});

		// After validation this opens two dialogs in a row: picking a register loads that
		// register's document types and opens the type dialog, and picking a type copies the
		// record with today's date and stores it. The entry swap at the end runs as soon as the
		// first dialog is shown, not after a type is picked.
		ac_wystaw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sec_setValidate()) {
					ArrayList<Long> tempRejestr_valuesL = new ArrayList<Long>();
					ArrayList<String> tempRejestr_itemsS = new ArrayList<String>();

					tempRejestr_valuesL.add((long) 1);
					tempRejestr_valuesL.add((long) 2);
					tempRejestr_valuesL.add((long) 3);

					tempRejestr_itemsS.add("Kasa");
					tempRejestr_itemsS.add("Bank");
					tempRejestr_itemsS.add("Inne");

					// The register arrays are rebuilt here because page 0 may not have filled them
					// yet.
					rejestr_values = (Long[])tempRejestr_valuesL.toArray(new Long[tempRejestr_valuesL.size()]);
					rejestr_items = (CharSequence[])tempRejestr_itemsS.toArray(new CharSequence[tempRejestr_itemsS.size()]);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					builder.setTitle("Rejestr pieniężny");
					// rejestr_selected preselects the last register; -1 shows the list with
					// nothing checked.
					builder.setSingleChoiceItems(rejestr_items, rejestr_selected, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				            rejestr_selected = which;
			        	  	rozadd_rejestr.setText(rejestr_items[which]);
							RAData.setRejestrKod((String)rejestr_items[which].toString());
							dialog.cancel();
							
							sec_db = new sec_SQLite(context, false);

							// Document types of the selected register
							String[] cols = {"idsd", "typDkNazwa", "rodzajDK"};
							// The where clause uses the first character of the picked name, so
							// "Kasa" selects rows with rodzajDK = 'K', ordered by typDkNazwa.
							Cursor mCursor = sec_db.select_obj("ses_doctype", cols, "rodzajDK = '" + rejestr_items[rejestr_selected].subSequence(0, 1) + "'","typDkNazwa");

							if (mCursor != null) {

								ArrayList<Long> tempArrayLL = new ArrayList<Long>();
								ArrayList<String> tempArraySS = new ArrayList<String>();

								for (int i = 0; i < mCursor.getCount(); i++) {
									mCursor.moveToPosition(i);
									// A null id or a null name is skipped on its own, so each
									// array holds only the non-null values of its column.
									if (!mCursor.isNull(0)) {tempArrayLL.add(mCursor.getLong(0));}
									if (!mCursor.isNull(1)) {tempArraySS.add((String)mCursor.getString(1));}					
								}			

								typdk_values = tempArrayLL.toArray(new Long[tempArrayLL.size()]);
								typdk_items = tempArraySS.toArray(new CharSequence[tempArraySS.size()]);							
								// An earlier type index is kept; only a missing choice falls back
								// to the first type.
								if (typdk_selected == -1) {typdk_selected = 0;}
								mCursor.close();								

							}	
							sec_db.close();

							// This builder hides the outer one and uses the wystaw entry's context
							// for the second dialog.
							AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
							builder.setTitle("Typ dokumentu");
							builder.setSingleChoiceItems(typdk_items, typdk_selected, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									typdk_selected = which;
									if (rozadd_typdk != null) {
										rozadd_typdk.setText(typdk_items[typdk_selected]);
										RAData.setTypDk((String)typdk_items[typdk_selected].toString());
										RAData.setIdSd((long)typdk_values[typdk_selected]);

										// The new values are set in this order: mode 0, the amount
										// from setKwotaAtWystaw, today's date, then duplicate(),
										// Wystaw() and savePnData(); the reload uses whatever
										// get_ID() returns after these calls.
										modeI = 0;
										RAData.setKwotaAtWystaw();
										RAData.get_ID();

										RAData.setData(sec_getCurDate());
										RAData.duplicate();
										RAData.Wystaw();
										RAData.savePnData();

										sec_setLayoutParams(0,activeFragment[0],modeI);
										RAData.loadPnData(RAData.get_ID());
										if (details == null) {
											details = (TextView)findViewById(R.id.ac_details);
										}
										if (details != null) {
											details.setText(RAData.getKod());
										}

									}

									dialog.cancel();
								}
							});
							AlertDialog alert2 = builder.create();
							alert2.show();

				        }
					});

					AlertDialog alert = builder.create();
					alert.show();

					// The print entry replaces wystaw right away, whichever choice the dialogs end
					// with.
					ac_wystaw.setVisibility(View.GONE);
					ac_druk.setVisibility(View.VISIBLE);
				}

			}
		});

		// Unlike the plain save entry, types 0 and 3 first set the amount through
		// setKwotaAtWystaw, and the record is stored before the mode turns to 0.
		ac_saveandgo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sec_setValidate()) {
					if ((RAData.getTyp() == 0) || (RAData.getTyp() == 3)) { RAData.setKwotaAtWystaw(); }
					statusI = RAData.get_status();
					RAData.Wystaw();
					RAData.savePnData();
					modeI = 0; 
					sec_setLayoutParams(0,activeFragment[0],modeI);
					RAData.loadPnData(RAData.get_ID());
					if (details == null) {
						details = (TextView)findViewById(R.id.ac_details);
					}
					if (details != null) {
						details.setText(RAData.getKod());
					}		
					ac_buttons.setVisibility(View.GONE);		
					ac_saveandgo.setVisibility(View.GONE);
					ac_druk.setVisibility(View.VISIBLE);
					ac_edytuj.setVisibility(View.GONE);
					ac_usun.setVisibility(View.VISIBLE);
					EditText rozadd_opis; 
					rozadd_opis = (EditText)findViewById(R.id.rozadd_opis);
					rozadd_opis.setText(RAData.rozadd_opis);
				}
			}
		});

		// Bluetooth printing
		if (ac_druk != null) { 
			// Each tap builds the document bytes and asks for Bluetooth to be switched on if it is
			// off, then reads the printer address from sec_conf. It sends a set-up job at once and
			// the document job 3 s later on a worker thread, then reports success or failure on
			// the UI thread.
			ac_druk.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
					RAData.Printer();

					// Enable bluetooth
					mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					// The enable request only starts the system dialog; the rest of this handler
					// goes on without waiting for the answer.
					if (!mBluetoothAdapter.isEnabled()) {
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						int REQUEST_ENABLE_BT = 1;
						startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
					}

					// Printer address from the settings
					String lines = "";

					sec_SQLite sec_db = new sec_SQLite(context, false);

					Cursor mCursor = sec_db.select_one_field("sec_conf", "wartosc", "klucz LIKE 'drukarka'");			
					if (mCursor != null) {
						// With no printer row the user gets this toast and, further down, the
						// communication-error toast as well.
						if (mCursor.getCount() > 0) {		
							lines = mCursor.getString(0);								
						} else {
							Toast.makeText(context, "Wybierz drukarkę w ustawieniach aplikacji", Toast.LENGTH_LONG).show();
						}
						mCursor.close();
					}

					sec_db.close();

					// PRINT

					if (!"".equals(lines)) {					

						// getRemoteDevice expects a Bluetooth hardware address string such as the
						// one stored in the settings, and throws IllegalArgumentException for a
						// malformed one.
						device = mBluetoothAdapter.getRemoteDevice(lines);

						// A new RFCOMM socket is created unless the last one is still connected,
						// which later prints then reuse.
						if (socket == null || !socket.isConnected()) {
							//Standard SerialPortService ID
							UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

							try {
								socket = device.createRfcommSocketToServiceRecord(MY_UUID);
							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(context, "Błąd komunikacji z drukarką..", Toast.LENGTH_SHORT).show();
								return;
							}
						}

						// 1024 bytes is only the starting capacity; ByteArrayBuffer grows as bytes
						// are appended.
						ByteArrayBuffer buffer1 = new ByteArrayBuffer(1024);

						// Opening print that sets up the printer before the document
						byte[] myLine = " ".getBytes();
						buffer1.append(myLine,0,myLine.length);

		                buffer1.append(WoosimCmd.printData(),0,WoosimCmd.printData().length);

						// The set-up job starts immediately on the socket that the document job
						// will use later.
						ct = new ConnectThread(device, socket, buffer1.toByteArray());
						ct.mBluetoothAdapter = mBluetoothAdapter;
						ct.start();

						// Printer() is called again here to build the document bytes, so the
						// result of the earlier call is not used. The job is built here, because a
						// ConnectThread makes its Handler on the thread that builds it; the 3 s
						// between the set-up job and the document job, and the wait for the
						// printer, run on their own thread.
						final ConnectThread job = new ConnectThread(device, socket, RAData.Printer().toByteArray());
						// The document job takes the place of the set-up job in ct, so only the
						// later thread stays reachable through the field.
						job.mBluetoothAdapter = mBluetoothAdapter;
						ct = job;

						Toast.makeText(context, "Wysyłanie...", Toast.LENGTH_SHORT).show();	

						// The wait and the polling run here so the UI thread never sleeps.
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(3000); // delay for prn
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								job.start();

								// Polls every 250 ms and stops after 24 polls, so the result
								// arrives at most 3 s + 24 × 250 ms = 9 s after the tap.
								int cc = 0;
								while (socket.isConnected() == false) {
									try {
										Thread.sleep(250);
									} catch (InterruptedException e) {
										e.printStackTrace();
									} // delay for prn

									if (++cc >= 24) { break; }
								}
								// The state is read once into a final so that the posted runnable
								// sees the same value that ended the loop.
								final boolean connected = socket.isConnected();
								// Toasts and RAData are touched on the UI thread; only a connected
								// socket marks the record as printed through setprintedI().
								handler.post(new Runnable() {
									public void run() {
										if (connected) {
											Toast.makeText(context, "Wydrukowano..", Toast.LENGTH_SHORT).show();
											RAData.setprintedI();
										} else {
											Toast.makeText(context, "Błąd komunikacji z drukarką..", Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}).start();

					} else {
						Toast.makeText(context, "Błąd komunikacji z drukarkę..", Toast.LENGTH_SHORT).show();	
					}
				}
			});
		}

	}

	// Enables or disables the form fields depending on the mode
	@SuppressWarnings("deprecation")
	private static void sec_setLayoutParams(int tabNo, View view, int modeI) {

		TextView rozadd_kh = (TextView)view.findViewById(R.id.rozadd_kh);
		TextView rozadd_clear = (TextView)view.findViewById(R.id.rozadd_clear);
		TextView rozadd_typdk = (TextView)view.findViewById(R.id.rozadd_typdk);
		TextView rozadd_rejestr = (TextView)view.findViewById(R.id.rozadd_rejestr);
		EditText rozadd_datawyst = (EditText)view.findViewById(R.id.rozadd_datawyst);
		EditText rozadd_opis = (EditText)view.findViewById(R.id.rozadd_opis);
		EditText rozadd_kwota = (EditText)view.findViewById(R.id.rozadd_kwota);

		if ((modeI == 1) || (modeI == 2)) {
			rozadd_kh.setEnabled(true);
			rozadd_typdk.setEnabled(true);
			rozadd_rejestr.setEnabled(true);
			rozadd_datawyst.setEnabled(true);
			rozadd_opis.setEnabled(true);
			rozadd_kwota.setEnabled(true);
			rozadd_clear.setVisibility(View.VISIBLE);
		} else { 
			rozadd_clear.setVisibility(View.GONE);
			rozadd_kh.setEnabled(false);
			rozadd_typdk.setEnabled(false);
			rozadd_typdk.setTextColor(Color.BLACK);
			rozadd_opis.setEnabled(false);
			rozadd_opis.setTextColor(Color.BLACK);
			rozadd_rejestr.setEnabled(false);
			rozadd_datawyst.setEnabled(false);
			rozadd_datawyst.setTextColor(Color.BLACK);
			rozadd_kwota.setEnabled(false);
		}

	}

	/**
	 * Returns true only when a customer is set and the amount is above zero, and shows a toast for
	 * the first rule that fails. Example: "1.234,50 zł" becomes "1.234.50 zł", the regex pieces
	 * "1", ".234", ".50" join to "1.234.50", the dot removal gives "1234.50", and 1234.5 > 0
	 * passes; "abc" yields no pieces and fails.
	 */
	private boolean sec_setValidate() {
		boolean RC = false; 

		// matches("") is true only for an empty string; a label holding only spaces passes this
		// check.
		if (rozadd_kh.getText().toString().matches("") == true) {
			Toast.makeText(this, "Nie wskazano nabywcy", Toast.LENGTH_LONG).show();
		} else { 			
			String Swartosc = rozadd_kwota.getText().toString().replaceAll(",", ".");

			// keep only the numeric parts of the amount
			String kwotaS = "";
			// Only digit runs, each with an optional leading dot, are kept, so signs are dropped:
			// "-5" becomes "5" and passes as 5.
			Pattern p = Pattern.compile("\\.?\\d+");
			Matcher m = p.matcher(Swartosc);
			while (m.find()) {
				kwotaS += m.group();
			}

			if (!kwotaS.equals("")) {
				if (Double.parseDouble(kwotaS.replaceAll("\\.(?=.*\\.)", "")) <= 0) { // only the last dot is the decimal one
					Toast.makeText(this, "Kwota rozliczenia wynosi 0,00 zł", Toast.LENGTH_SHORT).show();					
				} else { RC = true; }
			} else {
				Toast.makeText(this, "Kwota rozliczenia wynosi 0,00 zł", Toast.LENGTH_SHORT).show();					
			}
		}
		return RC; 
	}

	/**
	 * Binds a click that runs the query built from tbl, col, where and orderBy at binding time and
	 * lists the rows; the text watcher on the customer label binds it again after every change, so
	 * the filter follows the label. Picking a row shows columns 6 and 7 on two lines, parses
	 * column 2 as the customer id and reloads page 1's list.
	 */
	private static void sec_setOnClickListener(final TextView obj, final String tbl, final String col, final String where, final String orderBy, final View fView, Activity activity) {
		obj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sec_SQLite sec_db = new sec_SQLite(context, false);
				Cursor mCursor = sec_db.select_one_field(tbl, col, where, orderBy);
				// Both arrays have one slot per row, so an empty result gives an empty dialog.
				final CharSequence[] items = new CharSequence[mCursor.getCount()];
				final CharSequence[] items2 = new CharSequence[mCursor.getCount()];

				if ((mCursor != null) && (mCursor.getCount() > 0)) {

					for (int i = 0; i < mCursor.getCount(); i++) {
						mCursor.moveToPosition(i);
						// Column positions come from "*" in the query, so they follow the column
						// order of ses_kh.
						items[i] = (String)mCursor.getString(6) + "\n" + (String)mCursor.getString(7);
						items2[i] = (String)mCursor.getString(2);
					}	

				}	

				sec_db.close();

				mCursor.close();
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Nabywca: ");
				// -1 opens the list with nothing checked.
				builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						obj.setText(items[which]);
						// Column 2 must hold a number, or Long.parseLong throws
						// NumberFormatException.
						RAData.setKhId(Long.parseLong(items2[which].toString()));
						RAData.loadRlData(fView,rozadd_lista, rozadd_kwota);		
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * Today's date in the device's default time zone as a zero-padded year-month-day string, the
	 * form that page 0 shows and setData receives.
	 */
	private static String sec_getCurDate(){
		Date date = Calendar.getInstance().getTime();
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);		
	}

	/**
	 * The order matters: the layout and static context first, then a new RAData, then the record
	 * from the extras, then the drawer, which reads RAData, and the pager last, so the fragments
	 * resume with the record already loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zamowienie_add);
		
		// Statics
		context = this.getApplicationContext();
		resources = getResources();

		// Create Data Object
		RAData = new RozrachunekAddData(); 
		RAData.setContext(context);

		// Customer TextView
		rozadd_kh = (TextView)findViewById(R.id.rozadd_kh);
		
		// Onscreen menu elements
		try {
			onCreate_ActionbarDrawer();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Get Extra Parameters and Load RAData
		Bundle extras = getIntent().getExtras();
		// Without extras RAData stays a fresh object and modeI keeps whatever static value it had.
		if (extras != null) {
			// getInt returns 0 when "mode" is missing, which means read-only.
			modeI = extras.getInt("mode");
			long pn_ID = extras.getLong("_ID");
			boolean create = extras.getBoolean("create"); 
			RAData.loadPnData(pn_ID);
			RAData.setCreate(create);
			statusI = RAData.get_status();
			if (details == null) {
				details = (TextView)findViewById(R.id.ac_details);
			}
			if (details != null) {
				details.setText(RAData.getKod());
			}

		}

		ImageView ivZamStatus;
		ivZamStatus = (ImageView)findViewById(R.id.status_zam);
		// The status image of the shared layout is hidden on this screen.
		ivZamStatus.setVisibility(View.GONE);
	
		onCreate_MenuLeft();

		// Setup View
		ViewPager mViewPager = (ViewPager)findViewById(R.id.zamowienie_viewpager);
		sec_FragmentPagerAdapter msec_FragmentPagerAdapter;
		msec_FragmentPagerAdapter = new sec_FragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(msec_FragmentPagerAdapter);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// Bind the tabs to the ViewPager
		tabs.setViewPager(mViewPager);
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
		});

	}

	/**
	 * Writing the mode back into the intent lets onResume pick up a mode changed by saving, e.g. 0
	 * after a save, instead of the launch mode.
	 */
	@Override
	protected void onPause() {
		getIntent().putExtra("mode", modeI);		
		getIntent().putExtra("_ID", pn_ID);		
		super.onPause(); 
	}

	/**
	 * Closes any print socket and clears the statics tied to this record, so the next instance
	 * starts with no record and no register or type choice.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (socket != null) { 
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		RAData = null; // release memory
		rejestr_selected = -1;
		typdk_selected = -1;
	}

	/**
	 * Reads the mode saved by onPause, passes it on to RAData and refreshes the header code.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			modeI = extras.getInt("mode");
			pn_ID = extras.getLong("_ID");
			statusI = RAData.get_status();
			RAData.setModeI(modeI); 
			if (details == null) {
				details = (TextView)findViewById(R.id.ac_details);
			}
			if (details != null) {
				details.setText(RAData.getKod());
			}
		}

		statusI = RAData.get_status();

	}

	/**
	 * Gives other classes the current form mode.
	 */
	public static int getModeI() {
		return modeI;
	}

	/**
	 * In mode 0 back returns straight to the Rozrachunki list. Otherwise a dialog asks about
	 * saving: the positive answer saves like the save entry and stays on this screen, and the
	 * negative one deletes the record and returns to the list.
	 */
	@Override
	public void onBackPressed() {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					// When validation fails only the toast shows, the dialog closes and the form
					// stays editable.
					if (sec_setValidate()) {
						statusI = RAData.get_status();
						modeI = 0; 
						RAData.Wystaw();											
						ac_edytuj.setVisibility(View.GONE);
						ac_buttons.setVisibility(View.GONE);		
						ac_druk.setVisibility(View.VISIBLE);
						ac_saveandgo.setVisibility(View.GONE);
						ac_usun.setVisibility(View.VISIBLE);
						RAData.savePnData();
						sec_setLayoutParams(0,activeFragment[0],modeI);
						RAData.loadPnData(RAData.get_ID());
						if (details == null) {
							details = (TextView)findViewById(R.id.ac_details);
						}
						if (details != null) {
							details.setText(RAData.getKod());
						}
						EditText rozadd_opis;
						rozadd_opis = (EditText)findViewById(R.id.rozadd_opis);
						rozadd_opis.setText(RAData.rozadd_opis);
					}
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					RAData.delPnData();
					modeI = 0; 
					RAData.setModeI(modeI);
					Intent intent = new Intent(context, Rozrachunki.class);
					startActivity(intent);
					finish();
					break;
				}
			}
		};

		if (modeI == 0) {

			Intent intent = new Intent(context, Rozrachunki.class);
			startActivity(intent);
			finish();

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage("Czy zapisać zmiany?").setPositiveButton("Tak", dialogClickListener)
			.setNegativeButton("Nie", dialogClickListener).show();
		}

	}

	/**
	 * Fragment with the settlement list of the selected customer.
	 */
	public static class sec_Fragment_rl extends Fragment {

		/**
		 * The fragment manager recreates fragments through this public no-argument constructor.
		 */
		public sec_Fragment_rl() {
		}

		/**
		 * The adapter stores a page number under this key; neither fragment in this file reads it.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.activity_rozrachunek_fragment2, container, false);
		}

		/**
		 * Saves its root for the activity, sets the list's bottom margin by mode and loads the
		 * list into the static rozadd_lista.
		 */
		@Override
		@SuppressWarnings("deprecation")
		public void onResume() {
			super.onResume();

			final Activity fActivity = getActivity();
			final View fView = getView();

			activeFragment[1] = fView;

			ListView lv;
			lv = (ListView)fView.findViewById(R.id.rozadd_lista);

			DisplayMetrics metrics = new DisplayMetrics();
			fActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float logicalDensity = metrics.density;
			// 40 dp in pixels, rounded up: density 1.5 gives 60 px and density 2.625 gives 105 px.
			int px = (int) Math.ceil(40 * logicalDensity);


			// In modes 1 and 2 the list ends 40 dp above the bottom; other modes use the full
			// height.
			if ((modeI == 1) || (modeI == 2)) {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
				lv.getLayoutParams();
				lp.setMargins(0, 0, 0, px); 
			} else {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
				lv.getLayoutParams();
				lp.setMargins(0, 0, 0, 0);
			}

			rozadd_lista = (ListView)fView.findViewById(R.id.rozadd_lista);
			if (rozadd_lista != null) {
				RAData.loadRlData(fView,rozadd_lista, rozadd_kwota);		
			}
			
		}

	}


	/**
	 * Page 0's form, whose onResume rebuilds everything from RAData on each resume.
	 */
	public static class sec_Fragment_pn extends Fragment {

		public sec_Fragment_pn() {
		}

		public static final String ARG_SECTION_NUMBER = "section_number";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.activity_rozrachunek_fragment1, container, false);
		}

		/**
		 * Loads page 1's list, applies the mode and saves its root before any field is set up. The
		 * register section must run before the type section, because the type query reads
		 * rejestr_items and rejestr_selected.
		 */
		@Override
		public void onResume() {
			super.onResume();
			final Activity fActivity = getActivity();
			final View fView = getView();

			RAData.loadRlData(fView,rozadd_lista, rozadd_kwota);		
			sec_setLayoutParams(0,fView,modeI);		
			activeFragment[0] = fView;

			// Rejestr pieniezny
			rozadd_rejestr = (TextView)fView.findViewById(R.id.rozadd_rejestr);
			if (rozadd_rejestr != null) {
				
				ArrayList<Long> tempRejestr_valuesL = new ArrayList<Long>();
				ArrayList<String> tempRejestr_itemsS = new ArrayList<String>();

				tempRejestr_valuesL.add((long) 1);
				tempRejestr_valuesL.add((long) 2);
				tempRejestr_valuesL.add((long) 3);

				tempRejestr_itemsS.add("Kasa");
				tempRejestr_itemsS.add("Bank");
				tempRejestr_itemsS.add("Inne");

				rejestr_values = (Long[])tempRejestr_valuesL.toArray(new Long[tempRejestr_valuesL.size()]);
				rejestr_items = (CharSequence[])tempRejestr_itemsS.toArray(new CharSequence[tempRejestr_itemsS.size()]);

				// A stored code that is not one of the three names falls back to index 0, but only
				// when nothing was selected before. An empty code sets no text, and the index
				// falls back to 0 when nothing was selected.
				if (RAData.getRejestrKod() != null) {
					if (RAData.getRejestrKod().toString().matches("") == false) {
						rozadd_rejestr.setText(RAData.getRejestrKod());
						RAData.setRejestrKod((String)RAData.getRejestrKod());
						if (rozadd_rejestr.getText().toString().matches((String)"Kasa")) { rejestr_selected = 0; } 
						if (rozadd_rejestr.getText().toString().matches((String)"Bank")) { rejestr_selected = 1; } 
						if (rozadd_rejestr.getText().toString().matches((String)"Inne")) { rejestr_selected = 2; } 
						if (rejestr_selected == -1) { rejestr_selected = 0; }
					}
				} else {
					if (rejestr_selected == -1) { rejestr_selected = 0; }
					rozadd_rejestr.setText(rejestr_items[rejestr_selected]);
					RAData.setRejestrKod((String)rejestr_items[rejestr_selected].toString());	
				}
				
				if (rejestr_selected == -1) { rejestr_selected = 0; }
				// A register chosen here reloads that register's types, resets the type to the
				// first one, writes it into RAData and binds the type label again with the new
				// list.
				rozadd_rejestr.setOnClickListener(new View.OnClickListener() {
		        	@Override
		        	public void onClick(View v) {
		        		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		        		builder.setTitle("Rejestr pieniężny");
		        		builder.setSingleChoiceItems(rejestr_items, rejestr_selected, new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int which) {
		        				rejestr_selected = which;
		        				rozadd_rejestr.setText(rejestr_items[which]);
		        				RAData.setRejestrKod((String)rejestr_items[which].toString());
		        				
		        				// ReSetup
		        				rozadd_typdk = (TextView)fView.findViewById(R.id.rozadd_typdk);
		    					if (rozadd_typdk != null) {
		    						rozadd_typdk.setText(RAData.rozadd_typdk);
		    						
		    						sec_db = new sec_SQLite(context, false);

		    						// Document types of the selected register
		    						String[] cols = {"idsd", "typDkNazwa", "rodzajDK"};
		    						// Same first-letter filter as in the wystaw handler, e.g.
		    						// "Inne" gives rodzajDK = 'I'.
		    						Cursor mCursor = sec_db.select_obj("ses_doctype", cols, "rodzajDK = '" + rejestr_items[rejestr_selected].subSequence(0, 1) + "'","typDkNazwa");

		    						if (mCursor != null) {

		    							ArrayList<Long> tempArrayLL = new ArrayList<Long>();
		    							ArrayList<String> tempArraySS = new ArrayList<String>();

		    							for (int i = 0; i < mCursor.getCount(); i++) {
		    								mCursor.moveToPosition(i);
		    								if (!mCursor.isNull(0)) {tempArrayLL.add(mCursor.getLong(0));}
		    								if (!mCursor.isNull(1)) {tempArraySS.add((String)mCursor.getString(1));}					
		    							}			

		    							typdk_values = tempArrayLL.toArray(new Long[tempArrayLL.size()]);
		    							typdk_items = tempArraySS.toArray(new CharSequence[tempArraySS.size()]);							
		    							
		    							typdk_selected = 0; // the new register's first type
		    							mCursor.close();
		    							

		    						}	
		    						sec_db.close();

		    						
		    						// A register with no types leaves the type stored in RAData as
		    						// it was.
		    						if (typdk_items.length > 0) {
				    					RAData.setTypDk((String)typdk_items[typdk_selected].toString());
			    						RAData.setIdSd((long)typdk_values[typdk_selected]);
			    						rozadd_typdk.setText(RAData.rozadd_typdk);
		    						};
		    						
			    					// This listener replaces the one set further down; both read
			    					// the static arrays, so they show the same list.
			    					rozadd_typdk.setOnClickListener(new View.OnClickListener() {
			    			            @Override
			    			            public void onClick(View v) {
			    			        		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			    			        		builder.setTitle("Typ dokumentu");
			    			        		builder.setSingleChoiceItems(typdk_items, typdk_selected, new DialogInterface.OnClickListener() {
			    			                    public void onClick(DialogInterface dialog, int which) {
			    			                    	typdk_selected = which;
			    			                		if (rozadd_typdk != null) {
					    			                    rozadd_typdk.setText(typdk_items[typdk_selected]);
					    			                    RAData.setTypDk((String)typdk_items[typdk_selected].toString());
					    			                    RAData.setIdSd((long)typdk_values[typdk_selected]);
			    			                		}
				    			                    dialog.cancel();

			    			                    }
			    			            	});
			    			        		AlertDialog alert = builder.create();
			    			        		alert.show();			    			        		
			    			            }
			    			        });
		    					}
		    					
		        				dialog.cancel();
		        		        }
		        			});
		        			AlertDialog alert = builder.create();
		        			alert.show();
		        		}

		        	});
													
				// The label ends up showing RAData's rozadd_rejestr field, whatever text the steps
				// above set.
				rozadd_rejestr.setText(RAData.rozadd_rejestr);
				
			}
			
			// The type index is the position of RAData's stored type in the new list, e.g. a
			// stored name equal to the third row gives 2; with no match an earlier index is kept,
			// and only -1 falls back to 0.
			rozadd_typdk = (TextView)fView.findViewById(R.id.rozadd_typdk);
			if (rozadd_typdk != null) {

				rozadd_typdk.setText(RAData.rozadd_typdk);
				
				sec_db = new sec_SQLite(context, false);

				// Document types of the selected register
				String[] cols = {"idsd", "typDkNazwa", "rodzajDK"};
				Cursor mCursor = sec_db.select_obj("ses_doctype", cols, "rodzajDK = '" + rejestr_items[rejestr_selected].subSequence(0, 1) + "'","typDkNazwa");

				if (mCursor != null) {

					ArrayList<Long> tempArrayLL = new ArrayList<Long>();
					ArrayList<String> tempArraySS = new ArrayList<String>();

					for (int i = 0; i < mCursor.getCount(); i++) {
						mCursor.moveToPosition(i);
						if (!mCursor.isNull(0)) {tempArrayLL.add(mCursor.getLong(0));}
						if (!mCursor.isNull(1)) {tempArraySS.add((String)mCursor.getString(1));}					
					}			

					typdk_values = tempArrayLL.toArray(new Long[tempArrayLL.size()]);
					typdk_items = tempArraySS.toArray(new CharSequence[tempArraySS.size()]);					
					mCursor.close();
					for (int i = 0; i < typdk_items.length; i++) {
						if (typdk_items[i].equals(RAData.rozadd_typdk)) {typdk_selected = i;}
					} 
					if (typdk_selected == -1) {typdk_selected = 0;}
					

				}	
				sec_db.close();

				// The chosen type is written back into RAData so its name and idsd always match
				// the list, also for a freshly loaded record.
				if (typdk_items.length > 0) {
					RAData.setTypDk((String)typdk_items[typdk_selected].toString());
					RAData.setIdSd((long)typdk_values[typdk_selected]);
					rozadd_typdk.setText(RAData.rozadd_typdk);
				};

				rozadd_typdk.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
						builder.setTitle("Typ dokumentu");
						builder.setSingleChoiceItems(typdk_items, typdk_selected, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								typdk_selected = which;
								if (rozadd_typdk != null) {
									rozadd_typdk.setText(typdk_items[typdk_selected]);
									RAData.setTypDk((String)typdk_items[typdk_selected].toString());
									RAData.setIdSd((long)typdk_values[typdk_selected]);
								}
								dialog.cancel();

							}
						});
						AlertDialog alert = builder.create();
						alert.show();			    			        		
					}
				});

				
				rozadd_datawyst = (EditText)fView.findViewById(R.id.rozadd_datawyst);
				if (rozadd_datawyst != null) {
					// A record without a date gets today's; a loaded or typed date stays.
					if (RAData.rozadd_datawyst == null) RAData.setData(sec_getCurDate());
					rozadd_datawyst.setText(RAData.rozadd_datawyst);
					// Every edit goes straight into RAData without a format check.
					rozadd_datawyst.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {}
						@Override
						public void afterTextChanged(Editable s) {
							RAData.setData(s.toString());
						}
					});
				}

				rozadd_kh = (TextView)fView.findViewById(R.id.rozadd_kh);
				if (rozadd_kh != null) {
					rozadd_kh.setText(RAData.rozadd_kh);
					// The filter is built from the label text with each quote doubled, e.g. the
					// text a'b gives kod LIKE '%a''b%'.
					sec_setOnClickListener(rozadd_kh, "ses_kh", "*", "kod LIKE '%"+rozadd_kh.getText().toString().replace("'", "''")+"%'","kod",fView,fActivity);
					rozadd_kh.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {}
						@Override
						public void afterTextChanged(Editable s) {
							sec_setOnClickListener(rozadd_kh, "ses_kh", "*", "kod LIKE '%"+rozadd_kh.getText().toString().replace("'", "''")+"%'","kod",fView,fActivity);
						}
					});			
				}

				TextView rozadd_clear = (TextView)fView.findViewById(R.id.rozadd_clear);
				if (rozadd_clear != null) {
					// Clearing resets the customer id to 0 and reloads page 1's list for that id.
					rozadd_clear.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							rozadd_kh.setText("");
							RAData.setKhId(0L);
							RAData.loadRlData(fView,rozadd_lista, rozadd_kwota);							
						}
					});
				}

				rozadd_kwota = (EditText)fView.findViewById(R.id.rozadd_kwota);
				if (rozadd_kwota != null) {
					// The watcher is added before setText below, so loading the stored amount runs
					// it once and writes the parsed amount back into RAData. Empty text, or text
					// without digits, leaves the last amount in RAData.
					rozadd_kwota.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {}
						@Override
						public void afterTextChanged(Editable s) {
							if (rozadd_kwota.getText().toString().length() > 0) {
								String k = rozadd_kwota.getText().toString().replace(',','.');

								String kw = "";
								Pattern p = Pattern.compile("\\.?\\d+");
								Matcher m = p.matcher(k);
								while (m.find()) {
									kw += m.group();
								}
								if (!kw.equals("")) {
									// "12,5" becomes "12.5", and BigDecimal.valueOf(12.5) stores
									// 12.5.
									double kwotaD = Double.parseDouble(kw.replaceAll("\\.(?=.*\\.)", "")); // only the last dot is the decimal one
									BigDecimal kwotaBD = BigDecimal.valueOf(kwotaD);

									RAData.setKwota(kwotaBD);
								}
							}

						}
					});

					rozadd_kwota.setText(RAData.rozadd_kwota);
				}

				rozadd_opis = (EditText)fView.findViewById(R.id.rozadd_opis);
				if (rozadd_opis != null) {
					// Here the text is set before the watcher is added, so loading the description
					// does not call setOpis.
					rozadd_opis.setText(RAData.rozadd_opis);
					rozadd_opis.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {}
						@Override
						public void afterTextChanged(Editable s) {
							RAData.setOpis(s.toString());
						}
					});			
				}

			}
		}
	}


	/**
	 * Supplies the two pages: position 0 is the form and position 1 is the list.
	 */
	public class sec_FragmentPagerAdapter extends FragmentPagerAdapter {

		public sec_FragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when no fragment exists yet for a position,
			// so this records the last page built.
			activeFragmentNo = position;

			Fragment fragment;

			// getItem is called to instantiate the fragment for the given page.
			switch (position) {
			case 0: 
					fragment = new sec_Fragment_pn();            
					Bundle args = new Bundle();                
					// The form gets page number 1 and the list gets 3 (position 1 + 2).
					args.putInt(sec_Fragment_pn.ARG_SECTION_NUMBER, position + 1);                
					fragment.setArguments(args);
					return fragment;
			case 1: 
					fragment = new sec_Fragment_rl();            
					Bundle args2 = new Bundle();                
					args2.putInt(sec_Fragment_rl.ARG_SECTION_NUMBER, position + 2);                
					fragment.setArguments(args2);
					return fragment;
			default:
					// getCount is always 2, so only positions 0 and 1 ever reach this switch.
					return null;
			}

		}

		@Override
		public int getCount() {
			// Show 2 total pages.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				// Titles are upper-cased with the device's default locale.
				return getString(R.string.title_activity_rozrachunek_fragment1).toUpperCase(l);
			case 1:
				return getString(R.string.title_activity_rozrachunek_fragment2).toUpperCase(l);

			}
			return null;
		}
	}

}
