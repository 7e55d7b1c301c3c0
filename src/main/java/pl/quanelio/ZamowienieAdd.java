/*
 * Shows, creates and edits one sales order held in a local SQLite store, with a header tab and a
 * line-items tab inside a ViewPager. Almost all state lives in static fields: sec_getZoData(0, …)
 * loads the order row into them, each tab's fragment copies them into its views when it resumes,
 * and text watchers and pickers write edits back. sec_setZoData writes them to ses_zo. modeI
 * chooses between read-only (0) and editing (other values), which decides which fields are enabled
 * and which drawer actions and bottom buttons show, together with statusI. Printing builds a text
 * document from the database and the items list with PrintGenerator and sends it over a Bluetooth
 * RFCOMM socket, using background threads and a Handler to report back on the UI thread.
 */
package pl.quanelio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.woosim.printer.WoosimCmd;

import java.io.IOException;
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
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;

import pl.quanelio.bluetooth.ConnectThread;
import pl.quanelio.bluetooth.PrintGenerator;
import pl.quanelio.dictionary.Slownie;

public class ZamowienieAdd extends FragmentActivity {
	/**
	 * Drawer menu rows and separators, looked up in onCreate_MenuLeft and shown or hidden there by
	 * modeI and statusI.
	 */
	private LinearLayout ac_zapisz, ac_saveandgo, ac_dodaj, ac_usun, ac_edytuj,
			ac_wstecz, ac_roz, ac_edytuj_poz, ac_zapisz_sep, ac_druk;
	/**
	 * Root views of the two tabs, index 0 for the header and 1 for the items; each fragment stores
	 * its view on resume. Handlers loop over it and pass i + 1 as the tab number to
	 * sec_setLayoutParams. Being static, the array is shared by every instance of this screen.
	 */
	private static View[] activeFragment = { null, null };
	/**
	 * Set by the pager adapter to the position of the fragment it built last.
	 */
	private static int activeFragmentNo;
	/**
	 * Positions picked in the delivery-address and buyer dialogs; -1 means nothing picked, and
	 * sec_clrZoData resets both to that.
	 */
	private static int odbiorca_selected = -1, nabywca_selected = -1;
	/**
	 * Ids that run parallel to the labels shown in the address and buyer dialogs, so a picked
	 * position indexes straight into them; rebuilt on each dialog query.
	 */
	private static Long[] odbiorca_values, nabywca_values;
	/**
	 * Parallel label and value arrays filled by onCreate_getLists: index i of *_items is the label
	 * for *_values[i].
	 */
	private static String[] typp_items;
	private static Integer[] cennik_values, typp_values;
	private static CharSequence[] cennik_items;
	private static Long[] formap_values;
	private static CharSequence[] formap_items;
	/**
	 * Positions within those arrays, -1 when unset; cameFromFav holds the tab (0 or 1) to reopen
	 * after switching orders from the favourites list, -1 when none.
	 */
	private static int cennik_selected, typp_selected, formap_selected,
			cameFromFav = -1;
	/**
	 * Ids of buyer, receiver and their addresses, plus the chosen list values; the
	 * *_selected_value fields use -1 for unset, and sec_setValidate rejects a save while any of
	 * them is -1.
	 */
	private static long odidL, khidL, odadidL, khadidL, cennik_selected_value,
			typp_selected_value, formap_selected_value;
	/**
	 * rabatF is the discount percent: -1.0 right after sec_clrZoData, 0.0 when the row or buyer
	 * has none.
	 */
	private static Double nettoF, vatF, rabatF;
	/**
	 * Order totals set when the items tab loads; sec_setZoData rounds and stores nettoBD and
	 * vatBD, and both print layouts take the grand total from bruttoBD.
	 */
	private static BigDecimal nettoBD, bruttoBD, vatBD, iloscBD, wartoscBD;
	private static String khadd_EmailS;
	private static Resources resources;
	/**
	 * Texts shown in the header tab; sec_clrZoData sets them to "", nabywca_onChange to "<brak>"
	 * until a buyer's defaults fill them.
	 */
	private static String kodS, zamadd_nabywcaS, zamadd_odbiorcaS,
			zamadd_datawystS, zamadd_opisS, zamadd_cennikS, zamadd_typpS,
			zamadd_rabatS, zamadd_formapS, zamadd_notatkaS;
	private static TextView txt_pozycje;
	private static Button zamadd_pozycje;
	/**
	 * statusI is the order's stored _STATUS and picks the status badge and the allowed actions;
	 * modeI is the edit mode described in the overview.
	 */
	private static int statusI, modeI;
	/**
	 * Id of the order being shown, from the "idzo" extra; every query and update on ses_zo and
	 * ses_zp filters on it.
	 */
	private static long idzoL;
	private static String status_kodS;
	private static Context context;
	private TextView ac_details;
	private static Activity activity;
	private Button ac_sync;
	/**
	 * Packed and total counts behind the "spakowano: x/y" label; the items-tab load recounts them
	 * and row clicks move currPack by one.
	 */
	private static int currPack, currPackSum;
	private static ListView zamadd_lista;

	/****** bluetooth *************/
	BluetoothAdapter mBluetoothAdapter;
	/**
	 * Bluetooth state for printing. The socket field is shared between print jobs and is closed on
	 * pause, resume, back and destroy.
	 */
	ConnectThread ct;
	BluetoothDevice device;
	BluetoothSocket socket;
	private ProgressDialog dialog;
	Handler handler;

	final ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
	final ArrayList<Map<String, String>> filteredData = new ArrayList<Map<String, String>>();

	// ************* action bar
	private ActionBar actionBar;
	private ViewGroup actionBarLayout;
	private DrawerLayout mDrawerLayout;
	private FrameLayout ac_menuleft;

	private LinearLayout ac_saveb, ac_cancelb, ac_send;
	private FrameLayout ac_buttons;
	private ImageButton ac_menu;
	private RelativeLayout ac_synch;

	/**
	 * Installs the custom action bar view, the drawer shadow, wider drag edges and the favourites
	 * and menu buttons. A reflection failure throws out of the method before the button listeners
	 * are set, and onCreate only logs it.
	 */
	private void onCreate_ActionbarDrawer() throws NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.actionbar_menu_details, null);
		actionBar.setCustomView(actionBarLayout);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);
		ac_menuleft = (FrameLayout) findViewById(R.id.left_drawer);

		// widen the drag edge of both drawer sides
		Field mDragger = mDrawerLayout.getClass().getDeclaredField(
				"mLeftDragger");
		// Reads the support DrawerLayout's private left ViewDragHelper and doubles its mEdgeSize,
		// e.g. 20 px becomes 40 px, so a swipe can start further from the edge. This works only
		// while those internal field names exist; otherwise NoSuchFieldException is thrown.
		mDragger.setAccessible(true);
		ViewDragHelper draggerObj = (ViewDragHelper) mDragger
				.get(mDrawerLayout);

		Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
		mEdgeSize.setAccessible(true);
		int edge = mEdgeSize.getInt(draggerObj);

		mEdgeSize.setInt(draggerObj, edge * 2);

		// The same doubling for the right-hand drawer's drag helper.
		Field mDragger2 = mDrawerLayout.getClass().getDeclaredField(
				"mRightDragger");
		mDragger2.setAccessible(true);
		ViewDragHelper draggerObj2 = (ViewDragHelper) mDragger2
				.get(mDrawerLayout);

		Field mEdgeSize2 = draggerObj2.getClass().getDeclaredField("mEdgeSize");
		mEdgeSize2.setAccessible(true);
		int edge2 = mEdgeSize2.getInt(draggerObj2);

		mEdgeSize2.setInt(draggerObj2, edge2 * 2);

		// ***** favourites
		ImageButton favourites = (ImageButton) actionBarLayout
				.findViewById(R.id.ac_favourites);

		// Opens a single-choice list of orders from lista_zamowien whose idzo is set and whose
		// _STATUS is below 60. Columns are read by position: 0 is the id, 1 the status, and 2 and
		// 5 form the two-line label.
		favourites.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sec_SQLite sec_db = new sec_SQLite(context, false);
				String[] cols = { "*" };
				String tbl = "lista_zamowien";
				String whereSQL = "idzo IS NOT NULL AND _STATUS < 60";
				Cursor mCursor = sec_db.select_obj(tbl, cols, whereSQL);
				final String[] idzo_curr = new String[mCursor.getCount()];
				final String[] _STATUS_curr = new String[mCursor.getCount()];
				final CharSequence[] items = new CharSequence[mCursor
						.getCount()];
				// Preselects the row for the order already on screen; if it is not in the list,
				// the first row is preselected.
				int _curr = 0;
				if (mCursor != null && mCursor.getCount() > 0) {
					for (int i = 0; i < mCursor.getCount(); i++) {
						mCursor.moveToPosition(i);
						idzo_curr[i] = mCursor.getString(0);
						_STATUS_curr[i] = mCursor.getString(1);
						items[i] = mCursor.getString(2) + " \n"
								+ mCursor.getString(5);
						// Column 0 must parse as a long, or parseLong throws NumberFormatException
						// and the dialog never opens.
						if (Long.parseLong(mCursor.getString(0)) == idzoL)
							_curr = i;
					}
				}
				mCursor.close();
				sec_db.close();
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Zamówienia");
				builder.setSingleChoiceItems(items, _curr,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									final int which) {
								// Remembers the current tab in cameFromFav and passes it on, so
								// the new read-only instance (mode 0) reopens on the same tab.
								long currIDZO = Long.parseLong(idzo_curr[which]);
								int currSTATUS = Integer
										.parseInt(_STATUS_curr[which]);
								if (mViewPager.getCurrentItem() == 0)
									cameFromFav = 0;
								if (mViewPager.getCurrentItem() == 1)
									cameFromFav = 1;
								Intent intent = new Intent(context,
										ZamowienieAdd.class);
								intent.putExtra("mode", 0);
								intent.putExtra("idzo", currIDZO);
								intent.putExtra("status", currSTATUS);
								intent.putExtra("cameFromFav", cameFromFav);
								// Replaces this screen with a read-only instance for the
								// chosen order, which reloads the statics for that order.
								dialog.cancel();
								activity.finish();
								startActivity(intent);
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		// ***** menu
		ImageButton ac_menu = (ImageButton) actionBarLayout
				.findViewById(R.id.ac_menu);
		// Toggles the left drawer open or closed.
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
	 * Gives other classes the current mode; since modeI is static, this is the value left by the
	 * last instance that set it.
	 */
	public static int getModeI() {
		return modeI;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of steps matters: context, activity and resources must be set before any
		// helper runs because they read these statics. The extras must come before the database
		// load because it filters on idzoL, and the menu and tabs are built after the load because
		// they depend on modeI and statusI.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zamowienie_add);
		context = getApplicationContext();
		activity = this;
		resources = getResources();
		try {
			onCreate_ActionbarDrawer();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}

		// Missing keys read as 0, so an intent without "mode" opens read-only and one without
		// "idzo" looks up order 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			modeI = extras.getInt("mode");
			idzoL = extras.getLong("idzo");
			cameFromFav = extras.getInt("cameFromFav");
			// sec_getZoData below clears this to -1 and then replaces it with the row's typceny,
			// or with 1 when the row has none.
			typp_selected_value = extras.getLong("typceny");
		}
		onCreate_getLists();
		sec_getZoData(0, null);
		// Puts the loaded price type back into the intent, so the read of "typceny" in onResume
		// keeps it.
		getIntent().putExtra("typceny", typp_selected_value);

		// A new order opened in mode 1 is treated as status 20 whatever was loaded, which affects
		// the badge and the later delete rules.
		if (modeI == 1)
			statusI = 20;

		TextView ac_details = (TextView) findViewById(R.id.ac_details);
		ImageView zam_status = (ImageView) findViewById(R.id.status_zam);
		// Picks the badge: statuses 60, 80 and 100 share one image, 120 has its own, and 140 and
		// 160 share another. Any other status, e.g. 20 or 21, hides the badge.
		int tlo = 0;
		if (statusI == 60)
			tlo = R.drawable.status_wrealizacji;

		if (statusI == 80)
			tlo = R.drawable.status_wrealizacji;

		if (statusI == 100)
			tlo = R.drawable.status_wrealizacji;

		if (statusI == 120)
			tlo = R.drawable.status_zrealizowane;

		if (statusI == 140)
			tlo = R.drawable.status_usuniete;

		if (statusI == 160)
			tlo = R.drawable.status_usuniete;

		if (tlo != 0) {
			zam_status.setVisibility(View.VISIBLE);
			zam_status.setImageResource(tlo);
		} else
			zam_status.setVisibility(View.GONE);
		// Shows the negated id, e.g. idzoL 15 gives "-15", replaced by the order code when kodS is
		// non-empty.
		ac_details.setText(Long.toString((-1) * idzoL));
		if (kodS != null && !kodS.equals(""))
			ac_details.setText(kodS);
		onCreate_MenuLeft();

		mViewPager = (ViewPager) findViewById(R.id.zamowienie_viewpager);

		sec_FragmentPagerAdapter msec_FragmentPagerAdapter = this.new sec_FragmentPagerAdapter(
				getSupportFragmentManager());
		mViewPager.setAdapter(msec_FragmentPagerAdapter);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(mViewPager);
		// SimpleOnPageChangeListener does nothing, so tab changes trigger no extra work here.
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener());
		// Restores the tab recorded by the favourites switch; for -1 the pager keeps its default
		// first page.
		if (cameFromFav == 0) {
			mViewPager.setCurrentItem(0);
			cameFromFav = 0;
		}
		if (cameFromFav == 1) {
			mViewPager.setCurrentItem(1);
			cameFromFav = 1;
		}
	}

	/**
	 * Stores mode and price type in the intent so onResume can restore them. While editing, the
	 * header is saved on every pause, and that save also writes status 20. The printer socket is
	 * then closed.
	 */
	protected void onPause() {
		super.onPause();
		getIntent().putExtra("mode", modeI);
		getIntent().putExtra("typceny", typp_selected_value);
		if (modeI != 0)
			sec_setZoData();

		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	protected void onResume() {
		super.onResume();
		// Reloads the header statics from the database, then reapplies mode, id and price type
		// from the intent, so the intent's typceny overrides the one just loaded from the row.
		sec_getZoData(0, null);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			modeI = extras.getInt("mode");
			idzoL = extras.getLong("idzo");
			typp_selected_value = extras.getLong("typceny");
		}
		Log.wtf("khadidL", "" + khadidL);

		// Closing here means the next print creates a fresh socket, since the print handler reuses
		// only a connected one.
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * In mode 0, back just closes the screen; otherwise it asks whether to save. Yes validates,
	 * saves and switches to read-only while staying open. No deletes the order and its lines when
	 * the mode is 0 or 1 or the status is below 20, then closes without saving.
	 */
	public void onBackPressed() {
		// The socket is closed before the save prompt whatever the user then chooses.
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					if (sec_setValidate()) {
						Zamowienia.onDataSetChanged();
						modeI = 0;
						sec_setZoData();
						// Index 0 calls sec_getZoData with tab 0, which reloads the statics from
						// the database and ignores the view; index 1 calls it with tab 1 and the
						// header view, which rebinds the header fields. The items list is not
						// rebuilt here.
						for (int i = 0; i < activeFragment.length; i++) {
							if (activeFragment[i] != null) {
								sec_setLayoutParams((i + 1), activeFragment[i],
										0);
								sec_getZoData(i, activeFragment[0]);
							}
						}
					}
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					Zamowienia.onDataSetChanged();
					if (modeI == 1 || modeI == 0 || statusI < 20) {
						sec_SQLite db = new sec_SQLite(context);
						db.delete_obj("ses_zo", "idzo = '" + idzoL + "'");
						db.delete_obj("ses_zp", "idzo = " + idzoL);
						db.close();
						ZamowienieAdd.this.finish();
					}
					modeI = 0;
					ZamowienieAdd.this.finish();
					break;
				}
			}
		};
		if (modeI == 0)
			ZamowienieAdd.this.finish();
		else {
			new AlertDialog.Builder(this)
					.setMessage("Czy zapisać zmiany?")
					.setPositiveButton("Tak", dialogClickListener)
					.setNegativeButton("Nie", dialogClickListener).show();
		}
	}

	// ******** Private zone *************

	public static void setNotatka(EditText notatka) {
		// With a buyer set, totals the wartosc of that buyer's ses_pn rows with typ 0 or 3 and
		// overwrites the note field with the debt text, e.g. 1234.5 becomes "1234,50 zł" in a
		// Polish locale. khidL 0 leaves the note as it is.
		if (khidL != 0) {
			sec_SQLite sec_db = new sec_SQLite(context, false);
			String[] colsPN = { "termin", "sum(wartosc)", "khid" };
			Cursor mCursor = sec_db.select_obj("ses_pn", colsPN, "khid = "
					+ Long.toString(khidL) + " AND (typ = 0 OR typ = 3)");

			if (mCursor != null && mCursor.getCount() > 0) {
				Double tg_razemF = mCursor.getDouble(1);
				String tg_razemS = String.format("%.2f", tg_razemF) + " zł";
				notatka.setText("Zadłużenie klienta: " + tg_razemS);
			} else
				notatka.setText("Zadłużenie klienta: 0,00" + " zł");
			mCursor.close();
			sec_db.close();
		}
	}

	/**
	 * Fills the drawer: the last sync time, fonts, row visibility by modeI and statusI, and click
	 * handlers for about, save, cancel, edit, edit lines, delete, sync and print.
	 */
	public void onCreate_MenuLeft() {
		String ls_date = "Ostatnia synchronizacja: "
				+ sec_flying_methods.sec_last_sync(context);
		TextView ac_text_sync = (TextView) findViewById(R.id.ac_lastupdate);
		ac_text_sync.setText(ls_date);

		LinearLayout ac_zamowienia = (LinearLayout) findViewById(R.id.ac_menu_poboczne_zam);
		ac_zamowienia.setVisibility(View.VISIBLE);
		LinearLayout ac_kontrahenci = (LinearLayout) findViewById(R.id.ac_menu_poboczne_kh);
		ac_kontrahenci.setVisibility(View.GONE);

		TextView jeda = (TextView) findViewById(R.id.TextView011);
		TextView dwa = (TextView) findViewById(R.id.TextView022);
		TextView dwaa = (TextView) findViewById(R.id.TextView02);
		TextView trza = (TextView) findViewById(R.id.TextView03);
		TextView czt = (TextView) findViewById(R.id.TextView04);
		TextView pie = (TextView) findViewById(R.id.TextView05);
		TextView sze = (TextView) findViewById(R.id.TextView06);

		TextView ten = (TextView) findViewById(R.id.TextView10);
		TextView syn = (TextView) findViewById(R.id.ac_synchro);

		TextView dru = (TextView) findViewById(R.id.TextViewdruk);

		Typeface custom_font = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoCondensedLight.ttf");

		jeda.setTypeface(custom_font);
		dwaa.setTypeface(custom_font);
		trza.setTypeface(custom_font);
		dwa.setTypeface(custom_font);
		czt.setTypeface(custom_font);
		pie.setTypeface(custom_font);
		sze.setTypeface(custom_font);
		ten.setTypeface(custom_font);
		syn.setTypeface(custom_font);
		dru.setTypeface(custom_font);

		ac_buttons = (FrameLayout) findViewById(R.id.buttons_down);
		ac_saveb = (LinearLayout) findViewById(R.id.ac_saveb);
		ac_cancelb = (LinearLayout) findViewById(R.id.ac_cancelb);
		ac_wstecz = (LinearLayout) findViewById(R.id.ac_wstecz);
		ac_roz = (LinearLayout) findViewById(R.id.ac_roz);
		ac_roz.setVisibility(View.GONE);
		ac_zapisz_sep = (LinearLayout) findViewById(R.id.ac_save_sep);

		ac_zapisz = (LinearLayout) findViewById(R.id.ac_save);
		ac_dodaj = (LinearLayout) findViewById(R.id.ac_dodaj_zam);
		ac_edytuj = (LinearLayout) findViewById(R.id.ac_edytuj_zam);
		ac_edytuj_poz = (LinearLayout) findViewById(R.id.ac_edytuj_poz);
		ac_usun = (LinearLayout) findViewById(R.id.ac_usun_zam);
		ac_saveandgo = (LinearLayout) findViewById(R.id.ac_saveandgo);
		ac_druk = (LinearLayout) findViewById(R.id.ac_druk);
		ac_saveandgo.setVisibility(View.GONE);

		ac_send = (LinearLayout) findViewById(R.id.ac_zam_send);

		// Every optional row starts hidden, and the checks below show only the rows the current
		// mode and status allow.
		ac_wstecz.setVisibility(View.GONE);
		ac_zapisz.setVisibility(View.GONE);
		ac_zapisz_sep.setVisibility(View.GONE);
		ac_send.setVisibility(View.GONE);
		ac_dodaj.setVisibility(View.GONE);
		ac_druk.setVisibility(View.GONE);

		// In read-only mode the result by status is: below 20, both edit rows show and print is
		// hidden; at 20, edit rows and print show; above 20, only print shows. The ">= 40" test
		// never changes that outcome because "> 20" runs after it.
		if (modeI == 0) {
			ac_buttons.setVisibility(View.GONE);
			if (statusI >= 40) {
				ac_edytuj.setVisibility(View.GONE);
				ac_edytuj_poz.setVisibility(View.GONE);
			} else {
				ac_edytuj.setVisibility(View.VISIBLE);
				ac_edytuj_poz.setVisibility(View.VISIBLE);
			}
			if (statusI == 20)
				ac_druk.setVisibility(View.VISIBLE);
			if (statusI > 20) {
				ac_edytuj.setVisibility(View.GONE);
				ac_edytuj_poz.setVisibility(View.GONE);
				ac_druk.setVisibility(View.VISIBLE);
			}
		}

		// Any editing mode hides the header edit row and shows the save and cancel bar.
		if (modeI == 1 || modeI == 2 || modeI == 3) {
			ac_edytuj.setVisibility(View.GONE);
			ac_buttons.setVisibility(View.VISIBLE);
		}

		if (modeI == 2 || modeI == 3) {
			ac_wstecz.setVisibility(View.GONE);
		}

		// Created on the UI thread, so both the delayed launches and the print result posted from
		// a worker thread run there.
		handler = new Handler();
		TextView ac_usr = (TextView) findViewById(R.id.ac_username);
		ac_usr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft);
				// Launch the about.class activity
				handler.postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(context, O_aplikacji.class);
						startActivity(intent);
					}
				}, 250);
			}
		});

		// button save
		ac_saveb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sec_setValidate()) {
					// Save to DB
					modeI = 0;

					// On a passing validation the order is stored with mode 0, both tabs are
					// locked through sec_setLayoutParams and the header is reloaded, and print
					// becomes available; a failed validation leaves everything in edit mode.
					sec_setZoData();
					// change to-do layout
					ac_buttons.setVisibility(View.GONE);
					// disable fragments
					for (int i = 0; i < activeFragment.length; i++) {
						if (activeFragment[i] != null) {
							sec_setLayoutParams((i + 1), activeFragment[i],
									modeI);
							sec_getZoData(i, activeFragment[0]);
						}
					}
					ac_druk.setVisibility(View.VISIBLE);
				}
			}
		});

		// button cancel
		ac_cancelb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same save, discard or delete choices as onBackPressed, for the on-screen cancel
				// button.
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							if (sec_setValidate()) {
								Zamowienia.onDataSetChanged();
								modeI = 0;
								sec_setZoData();
								for (int i = 0; i < activeFragment.length; i++) {
									if (activeFragment[i] != null) {
										sec_setLayoutParams((i + 1),
												activeFragment[i], 0);
										sec_getZoData(i, activeFragment[0]);
									}
								}
							}
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							Zamowienia.onDataSetChanged();
							if (modeI == 1 || modeI == 0 || statusI < 20) {
								sec_SQLite db = new sec_SQLite(context);
								db.delete_obj("ses_zo", "idzo = '" + idzoL
										+ "'");
								db.delete_obj("ses_zp", "idzo = " + idzoL);
								db.close();
								ZamowienieAdd.this.finish();
							}
							modeI = 0;
							ZamowienieAdd.this.finish();
							break;
						}
					}
				};
				if (modeI == 0)
					ZamowienieAdd.this.finish();
				else {
					new AlertDialog.Builder(ZamowienieAdd.this)
							.setMessage("Czy zapisać zmiany?")
							.setPositiveButton("Tak", dialogClickListener)
							.setNegativeButton("Nie", dialogClickListener)
							.show();
				}
			}
		});

		ac_edytuj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft);
				// button edytuj
				modeI = 2;
				// Only the UI changes to mode 2 here; nothing is written until save, cancel, back
				// or onPause.
				for (int i = 0; i < activeFragment.length; i++) {
					if (activeFragment[i] != null) {
						sec_setLayoutParams((i + 1), activeFragment[i], modeI);
						sec_getZoData(i, activeFragment[0]);
					}
				}
				ac_buttons.setVisibility(View.VISIBLE);
				ac_edytuj.setVisibility(View.GONE);
			}
		});

		// button edytuj poz
		ac_edytuj_poz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Zamowienia.onDataSetChanged();
				mDrawerLayout.closeDrawer(ac_menuleft);
				// button edytuj pozycje
				modeI = 2;
				// Unlocks both tabs, then opens the lines editor after the drawer closes, passing
				// the order id, discount, price list and price type the editor needs.
				for (int i = 0; i < activeFragment.length; i++) {
					if (activeFragment[i] != null)
						sec_setLayoutParams((i + 1), activeFragment[i], modeI);
				}
				ac_buttons.setVisibility(View.VISIBLE);
				ac_edytuj.setVisibility(View.GONE);
				ac_dodaj.setVisibility(View.GONE);

				handler.postDelayed(new Runnable() {
					public void run() {
						// button edytuj pozycje
						Intent intent = new Intent(context,
								ZamowienieAddPozycja.class);
						intent.putExtra("idzo", idzoL);
						intent.putExtra("rabat", rabatF);
						intent.putExtra("grupacen", cennik_selected_value);
						intent.putExtra("typceny", typp_selected_value);
						startActivity(intent);
					}
				}, 250);

			}
		});

		// Only the positive button acts. sec_delZoData may refuse and keep the order, but the
		// screen closes either way.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE: {
					sec_delZoData();
					modeI = 0;
					ZamowienieAdd.this.finish();
					mDrawerLayout.closeDrawer(ac_menuleft);
					break;
				}
				}
			}
		};

		ac_usun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Zamowienia.onDataSetChanged();
				new AlertDialog.Builder(ZamowienieAdd.this)
						.setMessage("Czy napewno chcesz usunąć?")
						.setPositiveButton("Tak", dialogClickListener)
						.setNegativeButton("Nie", dialogClickListener).show();
			}
		});
		// Disabled here, so this listener runs only while the row is enabled. It starts the
		// partial sync dialog for this order from the application context, which is why
		// FLAG_ACTIVITY_NEW_TASK is added, and closes this screen.
		ac_synch = (RelativeLayout) findViewById(R.id.ac_synchhh);
		ac_synch.setEnabled(false);
		ac_synch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Zamowienia.onDataSetChanged();

				Intent intent = new Intent(context,
						SynchronizacjaPartialDialog.class);
				intent.putExtra("tag", "zo");
				intent.putExtra("id", idzoL);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				ZamowienieAdd.this.finish();

			}
		});

		if (ac_druk != null) {
			ac_druk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Collects the buyer's NIP and address, finds the configured printer, builds
					// the document for the order template, then sends it in two Bluetooth jobs.
					// The result is reported on the UI thread.
					sec_SQLite sec_debe = new sec_SQLite(context);

					Cursor srursor = sec_debe.select_one_field("ses_kh", "nip",
							"idkh = " + khidL);
					String NIP = srursor.getString(0);
					srursor.close();

					sec_debe.close();

					sec_SQLite sec_dub = new sec_SQLite(context, false);
					String full_adress = "";
					// ses_ad columns are read by position: 7 and 6 on the first line, then 8, 9
					// and 10 on the second.
					Cursor cursor = sec_dub.select_one_field("ses_ad", "*",
							"idkh = " + khidL);
					full_adress += cursor.getString(7) + " "
							+ cursor.getString(6) + "\n "
							+ cursor.getString(8) + " " + cursor.getString(9)
							+ " " + cursor.getString(10);
					cursor.close();
					sec_dub.close();

					// The enable request is asynchronous; the code goes on at once without waiting
					// for the user's answer.
					mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					if (!mBluetoothAdapter.isEnabled()) {
						Intent enableBtIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						int REQUEST_ENABLE_BT = 1;
						startActivityForResult(enableBtIntent,
								REQUEST_ENABLE_BT);
					}

					String deviceMac = "";

					sec_SQLite sec_db = new sec_SQLite(context, false);
					// The printer's MAC address is stored in sec_conf under the key 'drukarka'.
					// With no such row, the user first sees the "pick a printer" toast and then
					// the communication-error toast from the else branch below.
					Cursor mCursor = sec_db.select_one_field("sec_conf",
							"wartosc", "klucz LIKE 'drukarka'");

					if (mCursor != null) {
						if (mCursor.getCount() > 0)
							deviceMac = mCursor.getString(0);
						else
							Toast.makeText(
									context,
									"Wybierz drukarkę w ustawieniach aplikacji.",
									Toast.LENGTH_LONG).show();
						mCursor.close();
					}
					sec_db.close();

					if (!"".equals(deviceMac)) {
						// getRemoteDevice throws IllegalArgumentException when the stored string
						// is not a valid MAC address.
						device = mBluetoothAdapter.getRemoteDevice(deviceMac);

						// ------ do wydruku
						sec_SQLite sec_db1 = new sec_SQLite(context, true);

						Cursor mCursor1 = sec_db1.select_one_field("ses_kh",
								"nazwa", "idkh = " + khidL);
						String nazwakh = mCursor1.getString(0);
						mCursor1.close();
						mCursor1 = sec_db1.select_one_field("ses_zo",
								"formaplatn", "idzo  = '" + idzoL + "'");
						String formaplatn = mCursor1.getString(0);
						mCursor1.close();

						// c ends as the order's datasp plus the payment form's dni days; if the
						// date fails to parse, c stays at the current time before the days are
						// added. The date passed on to the layouts is the raw datasp string.
						Calendar c = Calendar.getInstance();
						DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						String data_wystawienia = Calendar.getInstance()
								.getTime().toString();

						// formaplatn goes unquoted into the where text, so it must be a plain
						// numeric id.
						mCursor1 = sec_db1.select_one_field("ses_fplat", "dni",
								"idxt = " + formaplatn);

						int dni = mCursor1.getInt(0);
						mCursor1.close();

						mCursor1 = sec_db1.select_one_field("ses_zo", "datasp",
								"idzo  = " + idzoL);
						String date = mCursor1.getString(0);
						mCursor1.close();
						try {
							c.setTime(formatter.parse(date));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						data_wystawienia = date;
						c.add(Calendar.DATE, dni);

						mCursor1 = sec_db1.select_one_field("ses_zo", "opis",
								"idzo = " + idzoL);
						String opis = "";
						if (!mCursor1.isNull(0))
							opis = mCursor1.getString(0);
						mCursor1.close();
						sec_db1.close();

						String adres = full_adress;
						PrintGenerator printGenerator = null;

						// print template of the order document type
						sec_SQLite sec_db2 = new sec_SQLite(context);
						// The template number picks the layout: 0 is defaultPrint and 1 is print1.
						// Any other value leaves printGenerator null.
						mCursor1 = sec_db2.select_one_field("ses_doctype",
								"szablon_wydruku", "rodzajDk = 'Z'");

						switch (mCursor1.getInt(0)) {
						case 0:
							printGenerator = defaultPrint(nazwakh, adres, NIP,
									dni, data_wystawienia, opis);
							break;
						case 1:
							printGenerator = print1(nazwakh, adres, NIP, dni,
									data_wystawienia);
							break;
						}
						mCursor1.close();
						sec_db2.close();

						// A new socket is created unless the last one is still connected, which
						// later prints then reuse.
						if (socket == null || !socket.isConnected()) {
							UUID MY_UUID = UUID
									.fromString("00001101-0000-1000-8000-00805F9B34FB");

							try {
								socket = device
										.createRfcommSocketToServiceRecord(MY_UUID);
							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(context,
										"Błąd komunikacji z drukarką..",
										Toast.LENGTH_SHORT).show();
								return;
							}
						}

						// The first job is a single space followed by the bytes of
						// WoosimCmd.printData(), started at once. The buffer starts at 2048 bytes
						// and grows as needed.
						ByteArrayBuffer buffer = new ByteArrayBuffer(2048);
						byte[] myLine = " ".getBytes();
						buffer.append(myLine, 0, myLine.length);
						buffer.append(WoosimCmd.printData(), 0,
								WoosimCmd.printData().length);

						ConnectThread ct2 = new ConnectThread(device, socket,
								buffer.toByteArray());
						ct2.mBluetoothAdapter = mBluetoothAdapter;
						ct2.start();

						// Built here, because a ConnectThread makes its Handler on the thread that
						// builds it; the sleep and the wait run on their own thread.
						ct = new ConnectThread(device, socket,
								printGenerator.Print().toByteArray());
						// Both jobs get the same device and socket; this one carries the rendered
						// document and starts only after the delay below.
						ct.mBluetoothAdapter = mBluetoothAdapter;
						final ConnectThread job = ct;
						Toast.makeText(context, "Wysyłanie...",
								Toast.LENGTH_SHORT).show();
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}

								job.start();

								// wait up to 24 * 250 ms for the connection
								int cc = 0;
								// At most 24 checks of 250 ms, about 6 s, after the 3 s sleep, so
								// the result is known at most about 9 s after the tap.
								while (!socket.isConnected() && cc < 24) {
									try {
										Thread.sleep(250);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									cc++;
								}
								// Captured once on the worker thread, so the UI-thread callback
								// acts on the state as it was at the end of the wait.
								final boolean connected = socket.isConnected();
								handler.post(new Runnable() {
									public void run() {
										// Success is judged only by the socket connecting within
										// the wait, after which the order is saved and then
										// flagged as printed with status 21.
										if (connected) {
											sec_setZoData();
											sec_SQLite sec_d = new sec_SQLite(context, true);
											sec_d.update_one_field("ses_zo", "printed", "1",
													"idzo = " + Long.toString(idzoL));
											sec_d.update_one_field("ses_zo", "_STATUS", "21",
													"idzo = " + Long.toString(idzoL));
											statusI = 21;

											Toast.makeText(context, "Wydrukowano..",
													Toast.LENGTH_SHORT).show();
											sec_d.close();
										} else
											Toast.makeText(context,
													"Błąd komunikacji z drukarką..",
													Toast.LENGTH_SHORT).show();
									}
								});
							}
						}).start();

					} else
						Toast.makeText(context,
								"Błąd komunikacji z drukarką..",
								Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Builds the full order printout from 69-character rows: the header with seller (first ses_wl
	 * row) and buyer, one block per line with net and VAT columns, the gross total and the total
	 * in words. It reads the lines from the items tab's ListView, so that tab's view must exist.
	 */
	private PrintGenerator defaultPrint(String nazwakh, String adres,
			String NIP, int dni, String data_wystawienia, String opis) {
		sec_SQLite sec_db = new sec_SQLite(context);
		Cursor cur = sec_db.select_one_field("ses_wl",
				"nazwa, nip, kodpocztowy, miasto, ulica, nrlokalu", null);
		String nazwa = cur.getString(0), nip = cur.getString(1), kodpocztowy = cur
				.getString(2), miasto = cur.getString(3), ulica = cur
				.getString(4), nrlokalu = cur.getString(5);
		cur.close();
		sec_db.close();

		PrintGenerator printGenerator = new PrintGenerator();
		printGenerator.setlinespace(28);

		printGenerator
				.addRow("---------------------------------------------------------------------\n");
		printGenerator
				.addRow("                              Zamówienie\n");
		// Centres the code in 69 columns, e.g. a 9-character code gets (69 - 9) / 2 = 30 leading
		// spaces; a code longer than 69 gets none, because the loop does not run.
		int l = (69 - kodS.length()) / 2;
		String sp = "";
		for (int w = 0; w < l; w++)
			sp += " ";
		printGenerator.addRow(sp + kodS + "\n");
		printGenerator.addRow("\n");
		printGenerator.addRow("Data:   " + zamadd_datawystS + "\n");
		printGenerator.addRow("Sprzedawca:\n " + nazwa + ", \n " + nip + " \n "
				+ ulica + " " + nrlokalu + "\n " + kodpocztowy + " " + miasto
				+ "\n");
		printGenerator.addRow("Nabywca:\n");
		printGenerator.addRow(" " + nazwakh + "\n");
		printGenerator.addRow(" " + adres + "\n");
		printGenerator.addRow("NIP: " + NIP + "\n");
		printGenerator.addRow("Opis dokumentu: " + opis + "\n");

		printGenerator
				.addRow("---------------------------------------------------------------------\n");
		printGenerator.addRow("Lp.  Nazwa towaru\n");

		printGenerator
				.addRow("           Jm  Ilość  Stawka    Cena    Kwota    Wartość     Wartość \n");
		printGenerator
				.addRow("                         VAT   netto      VAT      netto      brutto \n");

		printGenerator
				.addRow("---------------------------------------------------------------------\n");

		// Lista pozycji
		ListView lv = (ListView) findViewById(R.id.zamadd_lista);
		sec_SQLite sec_db1 = new sec_SQLite(context, true);

		Cursor cr = null;
		// Each row of the items list gives the product id and name; the figures come from ses_zp,
		// so the printout matches the stored lines, not the list's text.
		for (int i = 0; i < lv.getCount(); i++) {

			@SuppressWarnings("unchecked")
			HashMap<String, String> o = (HashMap<String, String>) lv
					.getItemAtPosition(i);
			String idtw = o.get("idtw");

			String jm = "0";
			String ilosc = "0";
			String stawkaVat = "0";
			double kwotaVat = 0.0, cenaNetto = 0.0;
			double wartoscNetto = 0.0, wartoscBrutto = 0.0;
			try {
				// Fetches unit, quantity, VAT id, VAT amount, net unit price (wartNetto/ilosc),
				// net value and gross value. Any exception here is swallowed by the empty catch,
				// so the line still prints with the defaults set above.
				cr = sec_db1
						.select_one_field(
								"ses_zp",
								"jm, ilosc, stvat, wartVat, (wartNetto/ilosc), wartNetto, (wartNetto+wartVat)",
								"idzo = " + idzoL + " AND idtw = " + idtw);

				if (cr.getCount() > 0) {
					Cursor helper;
					// The unit and VAT columns hold ids that are swapped for their names from
					// ses_jm and ses_vat; when no name is found, the raw id is printed.
					if (!cr.isNull(0)) {
						jm = cr.getString(0);
						helper = sec_db1.select_one_field("ses_jm",
								"nazwa, kod", "idxt = " + jm);
						if (helper.getCount() > 0)
							jm = helper.getString(0);
						helper.close();
					}

					if (!cr.isNull(1)) {
						// A whole quantity prints with no decimals, e.g. 3.0 gives "3"; otherwise
						// two decimals are used, e.g. 2.5 gives "2,50" in a Polish locale.
						if (cr.getDouble(1) % 1 == 0)
							ilosc = String.format("%.0f", cr.getDouble(1));
						else
							ilosc = String.format("%.2f", cr.getDouble(1));
					}
					if (!cr.isNull(2)) {
						stawkaVat = cr.getString(2);
						helper = sec_db1.select_one_field("ses_vat",
								"kod,nazwa", "idxt = " + stawkaVat);
						if (helper.getCount() > 0)
							stawkaVat = helper.getString(0);
						helper.close();
					}
					if (!cr.isNull(3))
						kwotaVat = cr.getDouble(3);
					if (!cr.isNull(4))
						cenaNetto = cr.getDouble(4);
					if (!cr.isNull(5))
						wartoscNetto = cr.getDouble(5);
					if (!cr.isNull(6))
						wartoscBrutto = cr.getDouble(6);
				}
			} catch (Exception e) {
			} finally {
				cr.close();
			}

			printGenerator.addRow((i + 1) + ".  " + o.get("nazwa") + "\n");

			// Fixed widths line the figures up roughly under the two header rows above; long
			// values push the following columns right.
			String pozycja = String.format(
					"%13s %6s %7s %7.2f %8.2f %10.2f %11.2f ", jm, ilosc,
					stawkaVat, cenaNetto, kwotaVat, wartoscNetto, wartoscBrutto);
			printGenerator.addRow(pozycja + "\n\n");
			Log.e("#printer #pozycja", pozycja);
		}
		sec_db1.close();
		printGenerator
				.addRow("---------------------------------------------------------------------\n");
		// The grand total comes from bruttoBD, set by the last items-tab load. It is rounded
		// half-up to 2 places with a comma, e.g. 123.4 gives "123,40", and then spelled out in
		// words by Slownie.
		printGenerator.addRow("Razem:   "
				+ bruttoBD.setScale(2, BigDecimal.ROUND_HALF_UP).toString()
						.replace(".", ",") + "\n");
		printGenerator.addRow("Słownie:   "
				+ Slownie.procKwotaSlownie(bruttoBD.setScale(2,
						BigDecimal.ROUND_HALF_UP).doubleValue()) + "\n");
		TextView view = (TextView) findViewById(R.id.zamadd_formap);
		printGenerator.addRow("\n\n\n\n\n\n\n");
		return printGenerator;
	}

	/**
	 * Same document as defaultPrint without the description row, with only gross columns per line:
	 * unit, VAT code, quantity, gross unit price and gross value.
	 */
	private PrintGenerator print1(String nazwakh, String adres, String NIP,
			int dni, String data_wystawienia) {
		sec_SQLite sec_db = new sec_SQLite(context);
		Cursor cur = sec_db.select_one_field("ses_wl",
				"nazwa, nip, kodpocztowy, miasto, ulica, nrlokalu", null);
		String nazwa = cur.getString(0), nip = cur.getString(1), kodpocztowy = cur
				.getString(2), miasto = cur.getString(3), ulica = cur
				.getString(4), nrlokalu = cur.getString(5);
		cur.close();
		sec_db.close();

		PrintGenerator printGenerator = new PrintGenerator();
		printGenerator.setlinespace(28);

		printGenerator
				.addRow("---------------------------------------------------------------------\n");
		printGenerator.addRow("                              Zamówienie\n");
		int l = (69 - kodS.length()) / 2;
		String sp = "";
		for (int w = 0; w < l; w++)
			sp += " ";
		printGenerator.addRow(sp + kodS + "\n");
		printGenerator.addRow("\n");
		printGenerator.addRow("Data:   " + zamadd_datawystS + "\n");
		printGenerator.addRow("Sprzedawca:\n " + nazwa + ", \n " + nip + " \n "
				+ ulica + " " + nrlokalu + "\n " + kodpocztowy + " " + miasto
				+ "\n");
		printGenerator.addRow("Nabywca:\n");
		printGenerator.addRow(" " + nazwakh + "\n");
		printGenerator.addRow(" " + adres + "\n");
		printGenerator.addRow("NIP: " + NIP + "\n");

		printGenerator
				.addRow("---------------------------------------------------------------------\n");
		printGenerator.addRow("Lp.  Nazwa towaru\n");
		printGenerator
				.addRow("        Jm       Stawka         Ilość         Cena         Wartość   \n");
		printGenerator
				.addRow("                    VAT                     brutto          brutto   \n");
		printGenerator
				.addRow("---------------------------------------------------------------------\n");

		// Lista pozycji
		ListView lv = (ListView) findViewById(R.id.zamadd_lista);
		sec_SQLite sec_db1 = new sec_SQLite(context, true);

		Cursor cr = null;
		for (int i = 0; i < lv.getCount(); i++) {

			@SuppressWarnings("unchecked")
			HashMap<String, String> o = (HashMap<String, String>) lv
					.getItemAtPosition(i);
			String idtw = o.get("idtw");

			String jm = "0";
			double ilosc = 0.0;
			String stawkaVat = "0";
			double kwotaVat = 0.0;
			double wartoscNetto = 0.0, wartoscBrutto = 0.0;
			try {
				cr = sec_db1
						.select_one_field(
								"ses_zp",
								"jm, ilosc, stvat, wartVat, (wartNetto/ilosc), wartNetto, (wartNetto+wartVat)",
								"idzo = " + idzoL + " AND idtw = " + idtw);

				if (cr.getCount() > 0) {

					Cursor helper;
					if (!cr.isNull(0)) {
						jm = cr.getString(0);
						helper = sec_db1.select_one_field("ses_jm",
								"nazwa, kod", "idxt = " + jm);
						if (helper.getCount() > 0)
							jm = helper.getString(0);
						helper.close();
					}

					if (!cr.isNull(1)) {
						if (cr.getDouble(1) % 1 == 0)
							ilosc = cr.getDouble(1);
						else
							ilosc = cr.getDouble(1);
					}
					if (!cr.isNull(2)) {
						stawkaVat = cr.getString(2);
						helper = sec_db1.select_one_field("ses_vat",
								"kod,nazwa", "idxt = " + stawkaVat);
						if (helper.getCount() > 0)
							stawkaVat = helper.getString(0);
						helper.close();
					}
					if (!cr.isNull(6))
						wartoscBrutto = cr.getDouble(6);
				}
			} catch (Exception e) {
			} finally {
				cr.close();
			}
			printGenerator.addRow((i + 1) + ".  " + o.get("nazwa") + "\n");

			// The gross unit price is wartoscBrutto / ilosc, e.g. 24.60 / 2 gives 12.30. With a
			// quantity of 0 the division yields NaN or Infinity, and that text is what prints.
			String pozycja = String.format("%10s %12s %11.2f %10.2f %13.2f",
					jm, stawkaVat, ilosc, wartoscBrutto / ilosc, wartoscBrutto);
			printGenerator.addRow(pozycja + "\n");
			Log.e("#printer #pozycja", pozycja);
		}
		sec_db1.close();
		printGenerator
				.addRow("---------------------------------------------------------------------\n");
		printGenerator.addRow("Razem:   "
				+ bruttoBD.setScale(2, BigDecimal.ROUND_HALF_UP).toString()
						.replace(".", ",") + "\n");
		printGenerator.addRow("Słownie:   "
				+ Slownie.procKwotaSlownie(bruttoBD.setScale(2,
						BigDecimal.ROUND_HALF_UP).doubleValue()) + "\n");
		TextView view = (TextView) findViewById(R.id.zamadd_formap);
		printGenerator.addRow("\n\n\n\n\n\n\n");
		return printGenerator;

	}

	/**
	 * Builds the three choice lists. Price lists are fixed values 1 to 5, labelled "Cena A" to
	 * "Cena D" and "Bazowa", so value v sits at index v - 1. Price types are 1 "Brutto" and 2
	 * "Netto". Payment forms are read from ses_fplat in name order.
	 */
	private void onCreate_getLists() {
		sec_SQLite sec_db = new sec_SQLite(context, false);
		typp_selected = 0;

		// price lists
		ArrayList<Integer> tempArrayL = new ArrayList<Integer>();
		ArrayList<String> tempArrayS = new ArrayList<String>();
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

		// price types
		ArrayList<Integer> tempArrayL1 = new ArrayList<Integer>();
		ArrayList<String> tempArrayS1 = new ArrayList<String>();
		tempArrayL1.add(1);
		tempArrayS1.add("Brutto");
		tempArrayL1.add(2);
		tempArrayS1.add("Netto");
		typp_values = tempArrayL1.toArray(new Integer[tempArrayL1.size()]);
		typp_items = tempArrayS1.toArray(new String[tempArrayS1.size()]);

		// payment forms
		String[] cols = { "idxt", "nazwa" };
		Cursor mCursor = sec_db.select_obj("ses_fplat", cols, null, "nazwa");
		if (mCursor != null) {
			ArrayList<Long> tempArrayL2 = new ArrayList<Long>();
			ArrayList<String> tempArrayS2 = new ArrayList<String>();
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				if (!mCursor.isNull(0))
					tempArrayL2.add(mCursor.getLong(0));
				if (!mCursor.isNull(1))
					tempArrayS2.add(mCursor.getString(1));
			}
			formap_values = tempArrayL2.toArray(new Long[tempArrayL2.size()]);
			formap_items = tempArrayS2.toArray(new CharSequence[tempArrayS2
					.size()]);
		}
		sec_db.close();
	}

	/**
	 * Nothing extra is saved or restored here; the screen's state lives in static fields and
	 * intent extras.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Releases the printer socket when the screen is destroyed.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which shows its own toast:
	 * delivery address, price list, price type, payment form, then at least one line in ses_zp.
	 * For example, with both the address and the price list missing, only the address toast
	 * appears.
	 */
	private boolean sec_setValidate() {
		boolean validateSB = true;
		if (odadidL == 0) {
			validateSB = false;
			Toast.makeText(this, "Nie wskazano adresu dostawy.",
					Toast.LENGTH_LONG).show();
		} else if (cennik_selected_value == -1) {
			validateSB = false;
			Toast.makeText(this, "Nie wskazano cennika.", Toast.LENGTH_LONG)
					.show();
		} else if (typp_selected_value == -1) {
			validateSB = false;
			Toast.makeText(this, "Nie wskazano typu ceny.", Toast.LENGTH_LONG)
					.show();
		} else if (formap_selected_value == -1) {
			validateSB = false;
			Toast.makeText(this, "Nie wskazano formy płatności.",
					Toast.LENGTH_LONG).show();
		} else if (validateSB) {
			sec_SQLite sec_db = new sec_SQLite(context, true);
			String tbl = "ses_zp";
			String[] cols = { "count(_ID)" };
			String where = "idzo = " + Long.toString(idzoL);
			Cursor mCursor = sec_db.select_one_field(tbl, cols[0], where);
			if (mCursor != null) {
				if (mCursor.getLong(0) > 0)
					validateSB = true;
				else
					validateSB = false;
				sec_db.close();
			} else {
				validateSB = false;
				sec_db.close();
			}
			if (!validateSB)
				Toast.makeText(this, "Brak pozycji w zamówieniu.",
						Toast.LENGTH_LONG).show();

		}
		return validateSB;
	}

	/**
	 * Saves the header. Unset list choices are replaced by each list's first entry, the status
	 * becomes 20, and the totals are rounded before fifteen columns are written to ses_zo. khidL
	 * goes into both khid and odid, and the issue date into both data and datasp.
	 */
	private static void sec_setZoData() {
		String tbl = "ses_zo";
		String[] cols = { "_STATUS", "data", "datasp", "khid", "khadid",
				"odid", "odadid", "opis", "grupacen", "typceny", "rabat",
				"formaplatn", "netto", "vat", "notatka" };
		// A payment value of 0 counts as unset here, just like -1.
		if (cennik_selected_value == -1) {
			cennik_selected_value = cennik_values[0];
			zamadd_cennikS = cennik_items[0].toString();
		}
		if (typp_selected_value == -1) {
			typp_selected_value = typp_values[0];
			zamadd_typpS = typp_items[0].toString();
		}
		if (formap_selected_value == -1 || formap_selected_value == 0) {
			formap_selected_value = formap_values[0];
			zamadd_formapS = formap_items[0].toString();
		}
		sec_SQLite sec_db = new sec_SQLite(context, true);
		// Every save writes status 20, and the order list reloads when it is shown again.
		statusI = 20;
		Zamowienia.onDataSetChanged();
		// Rounds half-up to 2 places, e.g. 12.345 becomes 12.35. Both totals must already be set,
		// which the items-tab load does.
		nettoBD = nettoBD.setScale(2, BigDecimal.ROUND_HALF_UP);
		vatBD = vatBD.setScale(2, BigDecimal.ROUND_HALF_UP);
		// A zero total is replaced by the amount already stored in the row, so saving a zero does
		// not overwrite a stored non-zero amount.
		if (nettoBD.compareTo(BigDecimal.ZERO) == 0) {
			Cursor cursor = sec_db.select_one_field("ses_zo", "netto", "idzo = "
					+ idzoL);
			nettoBD = BigDecimal.valueOf(cursor.getDouble(0));
			cursor.close();
		}

		if (vatBD.compareTo(BigDecimal.ZERO) == 0) {
			Cursor cursor = sec_db.select_one_field("ses_zo", "vat", "idzo = "
					+ idzoL);
			vatBD = BigDecimal.valueOf(cursor.getDouble(0));
			cursor.close();
		}
		// The values follow the order of cols exactly; adding a column means adding its value at
		// the same position.
		String[] vals = { Integer.toString(statusI), zamadd_datawystS,
				zamadd_datawystS, Long.toString(khidL), Long.toString(khadidL),
				Long.toString(khidL), Long.toString(odadidL), zamadd_opisS,
				Long.toString(cennik_selected_value),
				Long.toString(typp_selected_value), Double.toString(rabatF),
				Long.toString(formap_selected_value), nettoBD.toString(),
				vatBD.toString(), zamadd_notatkaS };
		String where = "idzo = " + Long.toString(idzoL);
		int rowCount = sec_db.update_obj(tbl, cols, vals, where);
		Log.wtf("STATUS", Integer.toString(statusI) + ", Row count: "
				+ rowCount);
		sec_db.close();
	}

	private void sec_delZoData() {
		String tbl = "ses_zo";
		// This local statusI hides the field, so deleting does not change the screen's status; a
		// null stored status counts as 0.
		int statusI = 0;
		sec_SQLite sec_db = new sec_SQLite(context, true);

		Cursor cursor = sec_db.select_one_field(tbl, "_STATUS", "idzo = "
				+ Long.toString(idzoL));

		if (!cursor.isNull(0))
			statusI = cursor.getInt(0);

		// Header and lines are deleted only up to status 40, e.g. 40 is deleted and 60 is kept
		// with a toast.
		if (statusI <= 40) {

			sec_db.delete_obj(tbl, "idzo = " + Long.toString(idzoL));
			sec_db.delete_obj("ses_zp", "idzo = " + Long.toString(idzoL));
		} else {
			Toast.makeText(
					this,
					"Zamówenie zsynchronizowane z Handel nie może być usunięte.",
					Toast.LENGTH_LONG).show();
		}
		sec_db.close();

	}

	/**
	 * Dispatches on tabNo. 0 clears the statics and reloads them from zo_list_ext2, ignoring the
	 * view. 1 copies the statics into the header view and attaches watchers. 2 rebuilds the items
	 * list and totals in the given view. One database handle is opened for the call and closed at
	 * the end.
	 */
	private static void sec_getZoData(int tabNo, View view) {
		sec_SQLite sec_db = new sec_SQLite(context, false);

		switch (tabNo) {
		// ************* case 0 ******************************
		case 0:
			sec_clrZoData();
			// Positions in cols below; 5 (odid) and 16 (idzo) are selected but not read.
			int _STATUS = 0, khid = 1, kh_kod = 2, khadid = 3, od_nazwaAdr = 4, data = 6, opis = 7;
			int grupacen = 8, grupacen_kod = 9, typceny = 10, typceny_kod = 11, rabat = 12, formaplatn = 13, formaplatn_kod = 14, notatka = 15;
			int status_kod = 17, zo_kod = 18, odadid = 19;
			String tbl = "zo_list_ext2";
			String[] cols = { "_STATUS", "khid", "kh_kod", "khadid",
					"od_nazwaAdr", "odid", "data", "opis", "grupacen",
					"grupacen_kod", "typceny", "typceny_kod", "rabat",
					"formaplatn", "formaplatn_kod", "notatka", "idzo",
					"status_kod", "kod", "odadid" };
			String where = "idzo = " + Long.toString(idzoL);

			Cursor mCursor = sec_db.select_obj(tbl, cols, where);

			if (mCursor != null && mCursor.getCount() > 0) {
				if (!mCursor.isNull(_STATUS))
					statusI = mCursor.getInt(_STATUS);
				if (!mCursor.isNull(zo_kod))
					kodS = mCursor.getString(zo_kod);
				if (!mCursor.isNull(khid))
					khidL = mCursor.getLong(khid);
				if (!mCursor.isNull(status_kod))
					status_kodS = mCursor.getString(status_kod);
				else
					status_kodS = "robocze";
				// The buyer id is used as the receiver id as well.
				if (!mCursor.isNull(khid))
					khidL = odidL = mCursor.getLong(khid);
				if (!mCursor.isNull(khadid))
					khadidL = mCursor.getLong(khadid);
				if (!mCursor.isNull(odadid))
					odadidL = mCursor.getLong(odadid);

				if (!mCursor.isNull(kh_kod))
					zamadd_nabywcaS = mCursor.getString(kh_kod);
				if (!mCursor.isNull(od_nazwaAdr))
					zamadd_odbiorcaS = mCursor.getString(od_nazwaAdr);
				if (!mCursor.isNull(data))
					zamadd_datawystS = mCursor.getString(data);
				if (!mCursor.isNull(opis))
					zamadd_opisS = mCursor.getString(opis);
				if (!mCursor.isNull(notatka))
					zamadd_notatkaS = mCursor.getString(notatka);

				if (!mCursor.isNull(grupacen_kod)) {
					zamadd_cennikS = mCursor.getString(grupacen_kod);
					Log.wtf("zamadd_cennikS", "cennikS: " + zamadd_cennikS);
				}
				if (!mCursor.isNull(typceny_kod))
					zamadd_typpS = mCursor.getString(typceny_kod);

				if (!mCursor.isNull(rabat))
					rabatF = mCursor.getDouble(rabat);
				else
					rabatF = 0.0;
				zamadd_rabatS = String.format("%.2f", rabatF) + " %";

				if (!mCursor.isNull(formaplatn_kod))
					zamadd_formapS = mCursor.getString(formaplatn_kod);

				// ----- get selected value ------
				if (!mCursor.isNull(grupacen)) {
					cennik_selected_value = mCursor.getLong(grupacen);
					Log.wtf("cennik_selected_value", "" + cennik_selected_value);
				}
				if (!mCursor.isNull(typceny))
					typp_selected_value = mCursor.getLong(typceny);
				if (!mCursor.isNull(formaplatn))
					formap_selected_value = mCursor.getLong(formaplatn);
			}
			// An order without a date gets today's date as yyyy-MM-dd.
			if (zamadd_datawystS.equals(""))
				zamadd_datawystS = sec_getCurDate();
			// Defaults the price list to the first entry, value 1.
			if (cennik_selected_value == -1) {
				cennik_selected = 0;
				cennik_selected_value = cennik_values[cennik_selected];
				zamadd_cennikS = cennik_items[0].toString();
			}
			// Relies on value v sitting at index v - 1, e.g. value 3 gives "Cena C".
			zamadd_cennikS = cennik_items[(int) cennik_selected_value - 1]
					.toString();
			if (typp_selected_value == -1) {
				typp_selected = 0;
				typp_selected_value = typp_values[typp_selected];
				zamadd_typpS = typp_items[0].toString();
			}
			if (rabat == -1) {
				rabatF = mCursor.getDouble(rabat);
				zamadd_rabatS = String.format("%.2f", rabatF) + " %";
			}
			if (formap_selected_value == -1) {
				formap_selected = 0;
				formap_selected_value = formap_values[formap_selected];
				zamadd_formapS = formap_items[0].toString();
			}
			if (mCursor != null)
				mCursor.close();
			break;

		// ************* case 1 ******************************
		case 1:
			EditText zamadd_nabywca = (EditText) view
					.findViewById(R.id.zamadd_nabywca);
			Button zamadd_clear = (Button) view.findViewById(R.id.zamadd_clear);
			TextView zamadd_odbiorca = (TextView) view
					.findViewById(R.id.zamadd_odbiorca);
			TextView zamadd_datawyst = (TextView) view
					.findViewById(R.id.zamadd_datawyst);
			EditText zamadd_opis = (EditText) view
					.findViewById(R.id.zamadd_opis);
			TextView zamadd_cennik = (TextView) view
					.findViewById(R.id.zamadd_cennik);
			TextView zamadd_typp = (TextView) view
					.findViewById(R.id.zamadd_typp);
			EditText zamadd_rabat = (EditText) view
					.findViewById(R.id.zamadd_rabat);
			TextView zamadd_formap = (TextView) view
					.findViewById(R.id.zamadd_formap);
			EditText zamadd_notatka = (EditText) view
					.findViewById(R.id.zamadd_notatka);

			// ----- Set data
			zamadd_nabywca.setText(zamadd_nabywcaS);
			// These setText calls run before the watchers below are attached, so they do not write
			// back into the statics on this pass.
			zamadd_odbiorca.setText(zamadd_odbiorcaS);
			zamadd_datawyst.setText(zamadd_datawystS);
			zamadd_opis.setText(zamadd_opisS);
			zamadd_cennik.setText(zamadd_cennikS);
			zamadd_typp.setText(zamadd_typpS);
			zamadd_rabat.setText(zamadd_rabatS);
			zamadd_formap.setText(zamadd_formapS);
			zamadd_notatka.setText(zamadd_notatkaS);
			Log.wtf("#case 1 cennik_selected_value", "" + cennik_selected_value);
			Log.wtf("#case 1 zamadd_cennikS", "cennikS: " + zamadd_cennikS);

			// ------- set listener
			zamadd_nabywca.addTextChangedListener(new TextWatcher() {

				// Each watcher copies its field's text into the matching static on every change;
				// sec_setZoData stores those statics later.
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					zamadd_nabywcaS = s.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			zamadd_odbiorca.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					zamadd_odbiorcaS = s.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			zamadd_opis.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					zamadd_opisS = s.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			zamadd_notatka.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					zamadd_notatkaS = s.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			// Clears the buyer and resets all four party and address ids to 0, so validation fails
			// on the address until a buyer and address are picked again.
			zamadd_clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zamadd_nabywca.setText("");
					zamadd_nabywcaS = "";
					khidL = khadidL = odidL = odadidL = 0;
				}
			});
			break;

		// ************* case 2 ******************************
		case 2:
			// Positions of the columns read from zp_list4.
			int idzp = 0, idtw = 2, kod = 3, nazwa = 4, cena = 5, cenaVat = 6, wartNetto = 7, wartVat = 8, ilosc = 9, jm = 10, _ILOSC = 11;
			int _SPAKOWANE = 12;
			String zp_tbl = "zp_list4";
			String[] zp_cols = { "*" };
			String zp_where = "idzo = " + Long.toString(idzoL);
			String zp_orderby = "lp ASC, idzo DESC, kod";

			// Rows are ordered by lp, then idzo descending, then kod.
			mCursor = sec_db.select_obj(zp_tbl, zp_cols, zp_where, zp_orderby);

			List<HashMap<String, String>> zp_lista = new ArrayList<HashMap<String, String>>();

			if (mCursor != null && mCursor.getCount() > 0) {
				double wartosc;
				// The counters are reset before the loop, so they reflect only this load. Each row
				// with a non-null _SPAKOWANE adds one to the total, and rows with value 1 add one
				// to the packed count.
				currPack = 0;
				currPackSum = 0;
				for (int i = 0; i < mCursor.getCount(); i++) {
					wartosc = 0;
					mCursor.moveToPosition(i);
					HashMap<String, String> hm = new HashMap<String, String>();
					if (!mCursor.isNull(idtw))
						hm.put("idtw", mCursor.getString(idtw));
					if (!mCursor.isNull(idzp))
						hm.put("idzp", mCursor.getString(idzp));
					if (!mCursor.isNull(kod))
						hm.put("kod", mCursor.getString(kod));
					if (!mCursor.isNull(nazwa))
						hm.put("nazwa", mCursor.getString(nazwa));
					NumberFormat format = NumberFormat.getCurrencyInstance();
					String jmName = "bd";
					if (!mCursor.isNull(jm))
						jmName = mCursor.getString(jm);
					String cenaS = "";
					if (!mCursor.isNull(cena))
						cenaS = format.format(mCursor.getDouble(cena));
					String s1 = cenaS + "/" + jmName;

					// The shown value is the net value, plus VAT when the price type is 1
					// (Brutto). For example, net 10.00 and VAT 2.30 show as 12.30 under Brutto and
					// 10.00 under Netto.
					if (!mCursor.isNull(wartNetto)) {
						double nettoD = mCursor.getDouble(wartNetto);
						wartosc = nettoD;
					}
					if (typp_selected_value == 1 && !mCursor.isNull(wartVat)) {
						wartosc += mCursor.getDouble(wartVat);
					}

					hm.put("wartosc", String.format("%.2f", wartosc));

					double iloscD = 0;
					if (!mCursor.isNull(ilosc))
						iloscD = mCursor.getDouble(ilosc);
					hm.put("ilosc", Double.toString((iloscD)));
					// The unit price is the shown value divided by quantity, e.g. 12.30 / 3 gives
					// "4.10/szt". A zero quantity gives Infinity or NaN.
					double wartJ = wartosc / iloscD;
					hm.put("cena", String.format("%.2f", wartJ) + "/" + jmName);
					if (!mCursor.isNull(cenaVat)) {
						double cenVat = mCursor.getDouble(cenaVat);
						hm.put("cenaVat", String.format("%.2f", cenVat));
					}

					if (!mCursor.isNull(_ILOSC))
						hm.put("_ILOSC", mCursor.getString(_ILOSC));

					if (!mCursor.isNull(_SPAKOWANE)) {
						int _spakowane = mCursor.getInt(_SPAKOWANE);
						hm.put("_SPAKOWANE", Integer.toString(_spakowane));
						currPackSum++;
						if (_spakowane == 1)
							currPack++;
					}
					TextView txt_szt = (TextView) view
							.findViewById(R.id.txt_szt);
					// x = 0 only repaints the label from the current counters; this runs once per
					// row, and the last call shows the final counts.
					changeSpakowanoText(txt_szt, 0);

					zp_lista.add(hm);
				}
			}
			mCursor.close();
			String[] from = { "kod", "nazwa", "cena", "wartosc", "ilosc" };
			int[] to = { R.id.towa_kod, R.id.towa_nazwa, R.id.towa_stan,
					R.id.towa_cena_jednostkowa, R.id.towa_liczba };

			SimpleAdapter adapter = new SimpleAdapter(activity, zp_lista,
					R.layout.activity_zamowienie_add_listitem, from, to) {

				// Adds per-row behaviour to the stock binding: the packed icon, a tap to toggle
				// packing in modes 1 and 2, and a shortened quantity that expands on tap.
				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					View vieww = super.getView(position, convertView, parent);
					final TextView towa_liczba = (TextView) vieww
							.findViewById(R.id.towa_liczba);
					final ImageView packstatusImage = (ImageView) vieww
							.findViewById(R.id.packStatus);
					final ListView lista_zam = (ListView) view
							.findViewById(R.id.zamadd_lista);
					final TextView txt_szt = (TextView) view
							.findViewById(R.id.txt_szt);
					@SuppressWarnings("unchecked")
					HashMap<String, String> o = (HashMap<String, String>) lista_zam
							.getItemAtPosition(position);
					// Every row needs _SPAKOWANE; a row without it makes parseInt throw
					// NumberFormatException while the row is drawn.
					int packStatus = Integer.parseInt(o.get("_SPAKOWANE"));
					if (packStatus == 1) {
						if (packstatusImage != null) {
							packstatusImage.setVisibility(View.VISIBLE);
						}
					} else {
						if (packstatusImage != null) {
							packstatusImage.setVisibility(View.GONE);
						}
					}
					if (modeI == 2 || modeI == 1) {
						// toggle the packed state of the position on click
						vieww.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								@SuppressWarnings("unchecked")
								HashMap<String, String> o = (HashMap<String, String>) lista_zam
										.getItemAtPosition(position);
								int packStatus = Integer.parseInt(o
										.get("_SPAKOWANE"));
								long idzp = Long.parseLong(o.get("idzp"));
								// A tap flips the row between 0 and 1 in the map, in the database
								// through sec_updZpPackStatus, and in the counter (+1 or -1).
								// Because the map is changed in place, a redrawn row shows the new
								// state.
								if (packStatus == 0) {
									o.put("_SPAKOWANE", "1");
									sec_flying_methods.sec_updZpPackStatus(
											context, idzp, 1);
									changeSpakowanoText(txt_szt, 1);
									packstatusImage
											.setVisibility(View.VISIBLE);
								}
								if (packStatus == 1) {
									o.put("_SPAKOWANE", "0");
									sec_flying_methods.sec_updZpPackStatus(
											context, idzp, 0);
									changeSpakowanoText(txt_szt, -1);
									packstatusImage
											.setVisibility(View.GONE);
								}
							}
						});

					}

					// Formats _ILOSC: a whole number drops its decimals (3.0 gives "3"), an exact
					// tenth keeps one decimal (2.5 gives "2,5"), and anything finer is cut to one
					// decimal with "..." (2.75 gives "2,7...").
					double ilosc = 0.0;
					if (o.get("_ILOSC") != null)
						ilosc = Double.parseDouble(o.get("_ILOSC"));

					BigDecimal modZeroPointOne = BigDecimal.valueOf(ilosc);
					modZeroPointOne = modZeroPointOne.remainder(BigDecimal
							.valueOf(0.1));

					BigDecimal modOne = BigDecimal.valueOf(ilosc);
					modOne = modOne.remainder(BigDecimal.valueOf(1));

					BigDecimal iloscBD = BigDecimal.valueOf(ilosc);
					if (modOne.equals(BigDecimal.valueOf(0.0))) {
						String iloscS = iloscBD.setScale(0,
								BigDecimal.ROUND_DOWN).toString()
								.replace(".", ",");
						towa_liczba.setText(iloscS);
					} else {
						if (modZeroPointOne.equals(BigDecimal.valueOf(0.0))) {
							String iloscS = iloscBD.setScale(1,
									BigDecimal.ROUND_DOWN).toString()
									.replace(".", ",");
							towa_liczba.setText(iloscS);
						} else {
							String iloscS = iloscBD.setScale(1,
									BigDecimal.ROUND_DOWN).toString()
									.replace(".", ",");
							iloscS = iloscS + "...";
							towa_liczba.setText(iloscS);
						}
					}

					// The width from the layout is captured at bind time and used to restore the
					// short display after the value has been expanded.
					ViewGroup.LayoutParams layoutParams = towa_liczba
							.getLayoutParams();
					final int width = layoutParams.width;
					final int height = layoutParams.height;

					// toggle between the full quantity and the shortened one
					towa_liczba.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ViewGroup.LayoutParams tempLayoutParams = towa_liczba
									.getLayoutParams();
							int twidth = tempLayoutParams.width;
							int height2 = tempLayoutParams.height;
							// WRAP_CONTENT lets the view grow to its text; a second tap goes back
							// to the captured width and height.
							if (twidth == ActionBar.LayoutParams.WRAP_CONTENT) {
								tempLayoutParams.width = width;
								tempLayoutParams.height = height;
								towa_liczba.setLayoutParams(tempLayoutParams);
							} else {
								tempLayoutParams.width = ActionBar.LayoutParams.WRAP_CONTENT;
								tempLayoutParams.height = height;
								towa_liczba.setLayoutParams(tempLayoutParams);
							}
						}
					});

					return vieww;
				}
			};

			ListView zamadd_lista = (ListView) view
					.findViewById(R.id.zamadd_lista);
			zamadd_lista.setFastScrollEnabled(true);
			zamadd_lista.setAdapter(adapter);
			zamadd_lista.setTextFilterEnabled(true);

			// ------- set bottom data
			String[] sums = { "sum(wartNetto)", "sum(wartVat)", "sum(ilosc)" };
			// Totals are summed from ses_zp rather than taken from the list rows, so the shown
			// gross value includes VAT whatever the price type.
			mCursor = sec_db.select_obj("ses_zp", sums, "idzo = "
					+ Long.toString(idzoL));
			if (mCursor != null && mCursor.getCount() > 0) {
				nettoBD = BigDecimal.valueOf(mCursor.getDouble(0));
				vatBD = BigDecimal.valueOf(mCursor.getDouble(1));

				// Rounds half-up step by step from 5 places down to 2. This can differ from one
				// direct rounding: 10.00449 becomes 10.0045, then 10.005, then 10.01, while
				// setScale(2) alone gives 10.00.
				bruttoBD = nettoBD.add(vatBD)
						.setScale(5, BigDecimal.ROUND_HALF_UP)
						.setScale(4, BigDecimal.ROUND_HALF_UP)
						.setScale(3, BigDecimal.ROUND_HALF_UP)
						.setScale(2, BigDecimal.ROUND_HALF_UP);
				nettoBD = nettoBD.setScale(5, BigDecimal.ROUND_HALF_UP)
						.setScale(4, BigDecimal.ROUND_HALF_UP)
						.setScale(3, BigDecimal.ROUND_HALF_UP)
						.setScale(2, BigDecimal.ROUND_HALF_UP);
				TextView txt_brutto = (TextView) view
						.findViewById(R.id.txt_brutto);
				TextView txt_netto = (TextView) view
						.findViewById(R.id.txt_netto);

				txt_brutto.setText("brutto: "
						+ bruttoBD.toString().replace(".", ",") + " zł");
				txt_netto.setText("netto: "
						+ nettoBD.toString().replace(".", ",") + " zł");
			}
			mCursor.close();
		}
		sec_db.close();
	}

	/**
	 * Resets the header statics to their unset markers: ids to 0, positions and list values to -1,
	 * texts to "" and the discount to -1.0. statusI and the totals are left alone.
	 */
	private static void sec_clrZoData() {
		// ------ set default data
		odidL = 0;
		khidL = khadidL = odadidL = 0;

		odbiorca_selected = -1;
		nabywca_selected = -1;

		zamadd_formapS = "";
		zamadd_rabatS = "";
		zamadd_typpS = "";
		zamadd_cennikS = "";
		zamadd_notatkaS = "";
		zamadd_opisS = "";
		zamadd_datawystS = "";
		zamadd_odbiorcaS = "";
		zamadd_nabywcaS = "";
		kodS = "";

		formap_selected = -1;
		typp_selected = -1;
		cennik_selected = -1;
		formap_selected_value = -1;
		typp_selected_value = -1;
		cennik_selected_value = -1;

		rabatF = -1.0;
	}

	/**
	 * Loads a buyer's addresses and applies the first one: it puts its label in obj and its id
	 * (column 2) in both odadidL and khadidL. If the buyer has no addresses, the ids and the view
	 * stay as they were.
	 */
	private static void getandsetDefaultAdress(TextView obj, String tbl,
			String col, String where, String nazwa, String orderby,
			final View fView, Activity activity) {
		sec_SQLite sec_db = new sec_SQLite(context, false);
		Cursor mCursor = sec_db.select_one_field(tbl, col, where, orderby);

		ArrayList<Long> tempArrayL = new ArrayList<Long>();
		CharSequence[] items = new CharSequence[mCursor.getCount()];
		if (mCursor != null && mCursor.getCount() > 0) {
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				items[i] = mCursor.getString(13) + "\n" + mCursor.getString(7)
						+ " " + mCursor.getString(6) + "\n"
						+ mCursor.getString(8) + " " + mCursor.getString(9)
						+ " " + mCursor.getString(10);
				tempArrayL.add(mCursor.getLong(2));
			}
			odbiorca_values = tempArrayL.toArray(new Long[tempArrayL.size()]);
		}
		sec_db.close();
		if (obj != null && items.length > 0) {
			obj.setText(items[0]);
			odadidL = odbiorca_values[0];
			khadidL = odbiorca_values[0];
		}
	}

	private static void sec_setOnClickListener(final TextView obj,
			final String tbl, final String col, final String where,
			final String nazwa, final String orderby, final View fView,
			final Activity activity, final EditText notatka) {
		// The query runs on each click but uses the where text captured when the listener was
		// installed, which is why the header fragment installs it again after every edit of the
		// buyer text.
		obj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sec_SQLite sec_db = new sec_SQLite(context, false);
				Cursor mCursor = sec_db.select_one_field(tbl, col, where,
						orderby);

				ArrayList<Long> tempArrayL = new ArrayList<Long>();
				CharSequence[] items = new CharSequence[mCursor.getCount()];
				final TextView zamadd_odbiorca = (TextView) fView
						.findViewById(R.id.zamadd_odbiorca);
				if (mCursor != null && mCursor.getCount() > 0) {
					for (int i = 0; i < mCursor.getCount(); i++) {
						mCursor.moveToPosition(i);
						// The title text chooses the mode: "Nabywca:" builds buyer labels from
						// columns 6 and 7, and "Adres dostawy:" builds address labels; both take
						// ids from column 2.
						if (nazwa.equals("Nabywca:")) {
							items[i] = mCursor.getString(6) + "\n"
									+ mCursor.getString(7);
							tempArrayL.add(mCursor.getLong(2));
						}
						if (nazwa.equals("Adres dostawy:")) {
							items[i] = mCursor.getString(13) + "\n"
									+ mCursor.getString(7) + " "
									+ mCursor.getString(6) + "\n"
									+ mCursor.getString(8) + " "
									+ mCursor.getString(9) + " "
									+ mCursor.getString(10);
							tempArrayL.add(mCursor.getLong(2));
						}
					}
					if (nazwa.equals("Adres dostawy:"))
						odbiorca_values = tempArrayL.toArray(new Long[tempArrayL
								.size()]);
					if (nazwa.equals("Nabywca:"))
						nabywca_values = tempArrayL.toArray(new Long[tempArrayL
								.size()]);
				}

				sec_db.close();
				int selectedItem;

				// No entry is preselected, whatever was picked earlier.
				selectedItem = -1;

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(nazwa);
				builder.setSingleChoiceItems(items, selectedItem,

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						obj.setText(items[which]);
						// Picking a buyer applies that buyer's defaults through nabywca_onChange,
						// then selects their first address; the debt note is refreshed below for
						// either kind of pick.
						if (nazwa.equals("Nabywca:")) {
							nabywca_selected = which;
							khidL = nabywca_values[nabywca_selected];
							nabywca_onChange(activeFragment[0], activity);
							getandsetDefaultAdress(zamadd_odbiorca, "ses_ad",
									"*",
									"idkh = " + Long.toString(khidL),
									"Adres dostawy:", null, fView,

									activity);
						}
						if (nazwa.equals("Adres dostawy:")) {

							odbiorca_selected = which;
							odadidL = odbiorca_values[odbiorca_selected];
						}
						ZamowienieAdd.setNotatka(notatka);
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * Today's date as yyyy-MM-dd in the device's default time zone.
	 */
	private static String sec_getCurDate() {
		String data_zam = null;
		Date date = Calendar.getInstance().getTime();
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		data_zam = formatter.format(date);
		return data_zam;
	}

	/**
	 * Applies a new buyer's defaults from kh_details4. Each stored id is matched against its list,
	 * and an id that is not found leaves -1 and "<brak>"; a null discount becomes 0.0. The results
	 * go to sec_flying_methods.sec_updZoData, and the items tab is rebuilt. Without a kh_details4
	 * row, only the "<brak>" texts are set and no view changes.
	 */
	public static void nabywca_onChange(View fView, Activity fActivity) {
		zamadd_formapS = "<brak>";
		zamadd_rabatS = "<brak>";
		zamadd_typpS = "<brak>";
		zamadd_cennikS = "<brak>";
		zamadd_odbiorcaS = "<brak>";
		int grupacen = 0, typceny = 1, rabat = 2, formaplatn = 3;
		String tbl1 = "kh_details4";
		String[] cols1 = { "grupacen", "typceny", "rabat", "formaplatn",
				"grupacen_kod", "kod" };
		String where1 = "idkh = " + Long.toString(khidL);
		sec_SQLite sec_db = new sec_SQLite(context, false);
		Cursor mCursor = sec_db.select_obj(tbl1, cols1, where1);
		if (mCursor != null && mCursor.getCount() > 0) {
			// ------ set odbiorca default data
			final TextView zamadd_odbiorca = (TextView) fView
					.findViewById(R.id.zamadd_odbiorca);
			// Puts the address picker on this buyer's addresses; the label keeps "<brak>" until an
			// address is set.
			EditText notatka = (EditText) fView
					.findViewById(R.id.zamadd_notatka);
			zamadd_odbiorca.setText(zamadd_odbiorcaS);
			// ------ set odbiorca on click
			sec_setOnClickListener(zamadd_odbiorca, "ses_ad", "*", "idkh = "
					+ Long.toString(khidL), "Adres dostawy:", null, fView,
					fActivity, notatka);

			// ------ set cennik default data
			TextView zamadd_cennik = (TextView) fView
					.findViewById(R.id.zamadd_cennik);
			zamadd_cennik.setText(zamadd_cennikS);
			zamadd_cennikS = "<brak>";
			cennik_selected = -1;
			cennik_selected_value = -1;
			// Integer == int unboxes, so values are compared, e.g. grupacen 3 matches index 2,
			// "Cena C".
			if (!mCursor.isNull(grupacen)) {
				for (int i = 0; i < cennik_values.length; i++) {
					if (cennik_values[i] == mCursor.getInt(grupacen)) {
						cennik_selected = i;
						cennik_selected_value = cennik_values[cennik_selected];
						zamadd_cennikS = cennik_items[cennik_selected]
								.toString();
					}
				}
			}
			zamadd_cennik.setText(zamadd_cennikS);

			// ------ set typ default data
			TextView zamadd_typp = (TextView) fView
					.findViewById(R.id.zamadd_typp);
			zamadd_typp.setText(zamadd_typpS);
			zamadd_typpS = "<brak>";
			typp_selected = -1;
			typp_selected_value = -1;
			if (!mCursor.isNull(typceny)) {
				for (int i = 0; i < typp_values.length; i++) {
					if (typp_values[i] == mCursor.getInt(typceny)) {
						typp_selected = i;
						typp_selected_value = typp_values[typp_selected];
						zamadd_typpS = typp_items[typp_selected].toString();
					}
				}
			}

			zamadd_typp.setText(zamadd_typpS);

			// ------ set rabat default data
			EditText zamadd_rabat = (EditText) fView
					.findViewById(R.id.zamadd_rabat);
			zamadd_rabat.setText(zamadd_rabatS);
			zamadd_rabatS = "<brak>";
			if (!mCursor.isNull(rabat))
				rabatF = mCursor.getDouble(rabat);
			else
				rabatF = 0.0;
			zamadd_rabatS = String.format("%.2f", rabatF) + " %";
			zamadd_rabat.setText(zamadd_rabatS);

			// ------ set formaplatn default data
			TextView zamadd_formap = (TextView) fView
					.findViewById(R.id.zamadd_formap);
			zamadd_formap.setText(zamadd_formapS);
			zamadd_formapS = "<brak>";
			formap_selected = -1;
			formap_selected_value = -1;
			if (!mCursor.isNull(formaplatn)) {
				for (int i = 0; i < formap_values.length; i++) {
					// Long == long unboxes, so payment ids are compared by value.
					if (formap_values[i] == mCursor.getLong(formaplatn)) {
						formap_selected = i;
						formap_selected_value = formap_values[formap_selected];
						zamadd_formapS = formap_items[formap_selected]
								.toString();
					}
				}
			}

			zamadd_formap.setText(zamadd_formapS);
			sec_flying_methods.sec_updZoData(context, idzoL,
					cennik_selected_value, rabatF, typp_selected_value);
			// Needs the items tab to have been bound, since it rebuilds the list inside
			// activeFragment[1].
			sec_getZoData(2, activeFragment[1]);
		}
		sec_db.close();
	};

	private static void sec_setLayoutParams(int tabNo, View view, int modeI) {
		// Tab 1: header fields are enabled only in modes 1 and 2, so mode 3 keeps them locked. Tab
		// 2: the add-lines button is hidden only in mode 0. The modeI parameter shadows the field.
		switch (tabNo) {
		case 1:
			EditText zamadd_nabywca = (EditText) view
					.findViewById(R.id.zamadd_nabywca);
			Button zamadd_clear = (Button) view.findViewById(R.id.zamadd_clear);
			TextView zamadd_odbiorca = (TextView) view
					.findViewById(R.id.zamadd_odbiorca);
			TextView zamadd_datawyst = (TextView) view
					.findViewById(R.id.zamadd_datawyst);
			EditText zamadd_opis = (EditText) view
					.findViewById(R.id.zamadd_opis);
			TextView zamadd_cennik = (TextView) view
					.findViewById(R.id.zamadd_cennik);
			TextView zamadd_typp = (TextView) view
					.findViewById(R.id.zamadd_typp);
			EditText zamadd_rabat = (EditText) view
					.findViewById(R.id.zamadd_rabat);
			TextView zamadd_formap = (TextView) view
					.findViewById(R.id.zamadd_formap);
			EditText zamadd_notatka = (EditText) view
					.findViewById(R.id.zamadd_notatka);

			if (modeI == 1 || modeI == 2) {
				zamadd_nabywca.setEnabled(true);
				zamadd_clear.setEnabled(true);
				zamadd_opis.setEnabled(true);
				zamadd_rabat.setEnabled(true);
				zamadd_notatka.setEnabled(true);

				zamadd_cennik.setEnabled(true);
				zamadd_typp.setEnabled(true);
				zamadd_rabat.setEnabled(true);
				zamadd_formap.setEnabled(true);
			} else {
				zamadd_nabywca.setEnabled(false);
				zamadd_clear.setEnabled(false);
				zamadd_opis.setEnabled(false);
				zamadd_rabat.setEnabled(false);
				zamadd_notatka.setEnabled(false);

				zamadd_cennik.setEnabled(false);
				zamadd_typp.setEnabled(false);
				zamadd_rabat.setEnabled(false);
				zamadd_formap.setEnabled(false);
			}
			break;

		case 2:
			Button zamadd_pozycje = (Button) view
					.findViewById(R.id.zamadd_pozycje);
			if (modeI == 0) {
				zamadd_pozycje.setEnabled(false);
				zamadd_pozycje.setVisibility(View.GONE);
			} else {
				zamadd_pozycje.setEnabled(true);
				zamadd_pozycje.setVisibility(View.VISIBLE);
			}
		}

	}

	private ViewPager mViewPager;
	private PagerSlidingTabStrip tabs;

	// ************* sec_FragmentPagerAdapter ******************************
	public class sec_FragmentPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Serves two pages and builds a new fragment each time getItem is called. The section
		 * arguments are 1 for the header and 3 for the items.
		 */
		public sec_FragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			activeFragmentNo = position;
			switch (position) {
			// ************* sec_Fragment_zo ******************************
			case 0:
				fragment = new sec_Fragment_zo();
				Bundle args = new Bundle();
				args.putInt(sec_Fragment_zo.ARG_SECTION_NUMBER, position + 1);
				fragment.setArguments(args);
				break;
			// ************* sec_Fragment_zp ******************************
			case 1: {
				fragment = new sec_Fragment_zp();
				Bundle args2 = new Bundle();
				args2.putInt(sec_Fragment_zp.ARG_SECTION_NUMBER, position + 2);
				fragment.setArguments(args2);
				break;
			}
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased with the default locale.
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.title_section1).toUpperCase(l);
			case 1:
				return getString(R.string.title_section2).toUpperCase(l);
			}
			return null;
		}
	}

	// ************* sec_Fragment_zo ******************************
	public static class sec_Fragment_zo extends Fragment {
		/**
		 * The header tab; its view is filled and wired on every resume, because the statics may
		 * have changed while it was paused.
		 */
		public sec_Fragment_zo() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.activity_zamowienie_fragment1,
					container, false);
		}

		public static final String ARG_SECTION_NUMBER = "section_number";

		public void onResume() {
			super.onResume();
			final Activity fActivity = super.getActivity();
			final View fView = super.getView();
			View v = super.getView();
			sec_setLayoutParams(1, v, modeI);
			sec_getZoData(1, v);
			// True when this resume brings a different view object than last time, used below so
			// the discount watcher is added once per view.
			final boolean nowyWidok = activeFragment[0] != v;
			activeFragment[0] = v;

			final EditText zamadd_nabywca = (EditText) fView
					.findViewById(R.id.zamadd_nabywca);
			final TextView zamadd_odbiorca = (TextView) fView
					.findViewById(R.id.zamadd_odbiorca);
			final EditText notatka = (EditText) fView
					.findViewById(R.id.zamadd_notatka);
			// Buyer search matches kod LIKE '%text%', with single quotes doubled so they stay
			// inside the SQL string, e.g. ab'c becomes ab''c.
			sec_setOnClickListener(zamadd_nabywca, "ses_kh", "*", "kod LIKE '%"
					+ String.valueOf(zamadd_nabywcaS).replace("'", "''")
					+ "%'", "Nabywca:", "kod", fView, fActivity, notatka);

			zamadd_nabywca.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Installs both pickers again so their queries use the current buyer text and
					// khidL.
					sec_setOnClickListener(zamadd_nabywca, "ses_kh", "*",
							"kod LIKE '%"
									+ String.valueOf(zamadd_nabywcaS).replace(
											"'", "''") + "%'", "Nabywca:",
							"kod", fView, fActivity, notatka);
					sec_setOnClickListener(zamadd_odbiorca, "ses_ad", "*",
							"idkh = " + Long.toString(khidL), "Adres dostawy:",
							null, fView, fActivity, notatka);
				}
			});

			// The address picker is installed at once only in editing modes; in mode 0 it appears
			// only after the buyer text changes.
			if (modeI != 0) {
				// ------ set odbiorca on click
				sec_setOnClickListener(zamadd_odbiorca, "ses_ad", "*",
						"idkh = " + Long.toString(khidL), "Adres dostawy:",
						null, fView, fActivity, notatka);
			}
			final TextView zamadd_cennik = (TextView) fView
					.findViewById(R.id.zamadd_cennik);
			final TextView zamadd_typp = (TextView) fView
					.findViewById(R.id.zamadd_typp);
			// Picking a price list stores its value and passes price list, discount and type to
			// sec_updZoData, then rebuilds the items tab. List D (value 4) also resets the type to
			// the first one, Brutto.
			zamadd_cennik.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							v.getContext());
					builder.setTitle("Cena sprzedaży");
					builder.setSingleChoiceItems(cennik_items, cennik_selected,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									cennik_selected = which;
									cennik_selected_value = cennik_values[cennik_selected];

									// kod ceny D == 4
									if (cennik_selected_value == 4) {
										typp_selected = 0;
										typp_selected_value = typp_values[typp_selected];
										zamadd_typpS = typp_items[0].toString();
										zamadd_typp.setText(zamadd_typpS);
									}

									zamadd_cennikS = cennik_items[which]
											.toString();
									zamadd_cennik.setText(zamadd_cennikS);

									sec_flying_methods.sec_updZoData(context,
											idzoL, cennik_selected_value,
											rabatF, typp_selected_value);
									sec_getZoData(2,
											ZamowienieAdd.activeFragment[1]);
									dialog.cancel();
								}

							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			zamadd_typp.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							v.getContext());
					builder.setTitle("Rodzaj ceny");
					builder.setSingleChoiceItems(typp_items, typp_selected,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Any later price-list rule uses the value set here, before
									// the label is taken from the items.
									typp_selected = which;
									typp_selected_value = typp_values[typp_selected];

									// kod ceny D == 4
									if (cennik_selected_value == 4) {
										// Under price list D the type goes back to Brutto (value
										// 1, first label) whichever entry was tapped; choosing
										// Netto also shows a toast.
										if (typp_selected_value == 2)
											Toast.makeText(
													context,
													"Dla cennika D może być wybrany tylko typ ceny Brutto",
													Toast.LENGTH_LONG).show();
										typp_selected_value = 1;
										typp_selected = 0;
										which = 0;
									}
									zamadd_typpS = typp_items[which].toString();
									zamadd_typp.setText(zamadd_typpS);
									sec_flying_methods.sec_updZoData(context, idzoL,
											cennik_selected_value, rabatF, typp_selected_value);
									sec_getZoData(2,
											ZamowienieAdd.activeFragment[1]);
									dialog.cancel();
								}

							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

			final EditText zamadd_rabat = (EditText) fView
					.findViewById(R.id.zamadd_rabat);
			// One watcher per view. The code's own setText writes zamadd_rabatS, so only what the
			// user types reprices the lines.
			if (nowyWidok) zamadd_rabat.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Text equal to zamadd_rabatS came from the code, not the user, so it is
					// skipped.
					if (s.toString().equals(zamadd_rabatS)) return;
					String s1 = s.toString();
					// Takes a comma or dot decimal and drops "%" and spaces, e.g. "5,5 %" gives
					// "5.5" and so 5.5; text that cannot be parsed gives 0.0.
					s1 = s1.replace(",", ".").replace("%", " ").replace(" ", "");
					try {
						rabatF = Double.parseDouble(s1);
					} catch (Exception e) {
						rabatF = 0.0;
					}
					sec_flying_methods.sec_updZoData(context, idzoL,
							cennik_selected_value, rabatF, typp_selected_value);
					sec_getZoData(2, ZamowienieAdd.activeFragment[1]);
					// Stores the formatted form, so the rule above skips that text when it is
					// written back into the field.
					zamadd_rabatS = String.format("%.2f", rabatF) + " %";
				}
			});

			final TextView zamadd_formap = (TextView) fView
					.findViewById(R.id.zamadd_formap);
			// Payment form changes only update the statics and the label; they reach the database
			// on the next sec_setZoData.
			zamadd_formap.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							v.getContext());
					builder.setTitle("Forma płatności");
					builder.setSingleChoiceItems(formap_items, formap_selected,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									formap_selected = which;
									formap_selected_value = formap_values[formap_selected];
									zamadd_formapS = formap_items[which]
											.toString();
									zamadd_formap.setText(zamadd_formapS);
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}
	}

	// ************* sec_Fragment_zp ******************************
	public static class sec_Fragment_zp extends Fragment {
		public sec_Fragment_zp() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.activity_zamowienie_fragment2,
					container, false);
		}

		public static final String ARG_SECTION_NUMBER = "section_number";

		@Override
		public void onResume() {
			super.onResume();
			// Locks or unlocks the add-lines button, rebuilds the list and totals, and records
			// this view as the items tab for other callbacks.
			Button zamadd_pozycje = (Button) super.getView().findViewById(
					R.id.zamadd_pozycje);
			View v = super.getView();
			sec_setLayoutParams(2, v, modeI);
			sec_getZoData(2, v);
			activeFragment[1] = v;

			final Activity fActivity = super.getActivity();
			ListView lv = (ListView) v.findViewById(R.id.zamadd_lista);
			DisplayMetrics metrics = new DisplayMetrics();
			fActivity.getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			// 40 dp in pixels, rounded up, e.g. density 2.0 gives 80 px; used as the list's bottom
			// margin while editing and set back to 0 in mode 0.
			int dip100 = 40;
			double px = dip100 * Double.valueOf(metrics.density);
			int px_int = (int) Math.ceil(px);
			if (modeI == 1 || modeI == 2)
				((ViewGroup.MarginLayoutParams) lv.getLayoutParams())
						.setMargins(0, 0, 0, px_int);
			else
				((ViewGroup.MarginLayoutParams) lv.getLayoutParams())
						.setMargins(0, 0, 0, 0);
			// Opens the lines editor with the order id, discount, price list and price type it
			// needs.
			zamadd_pozycje.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ZamowienieAddPozycja.class);
					intent.putExtra("idzo", idzoL);
					intent.putExtra("rabat", rabatF);
					intent.putExtra("grupacen", cennik_selected_value);
					intent.putExtra("typceny", typp_selected_value);
					startActivity(intent);
				}
			});
		}
	}

	private static void changeSpakowanoText(TextView txt_szt, int x) {

		// Adds x to the packed count and colours the label: red at 0, green when all are packed,
		// yellow in between. For 2 of 5 it shows yellow; for 0 of 0 red is set first, then green,
		// because both last checks match.
		currPack += x;

		if (currPack == 0)
			txt_szt.setTextColor(Color.RED);
		if (currPack != 0 && currPack != currPackSum)
			txt_szt.setTextColor(Color.YELLOW);
		if (currPack == currPackSum)
			txt_szt.setTextColor(Color.GREEN);
		txt_szt.setText("");
		txt_szt.append("spakowano: " + currPack + "/" + currPackSum);
	}

}// class
