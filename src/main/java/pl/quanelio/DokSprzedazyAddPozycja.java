/*
 * Lets the user add goods to one sales order, identified by idzoL, and edit their quantities.
 * onCreate reads the order parameters from the intent extras and builds the action bar, the filter
 * lists and the right-hand filter drawer. It then starts WczytajDane, which builds a temporary
 * view joining goods, units, stock, prices, VAT and this order's rows, applies the drawer filters
 * and sort, and hands the rows to EfficientAdapter. A tap on a quantity, the context-menu dialog
 * and the hidden barcode field all write through sec_putDoData into the working column _ILOSC of
 * ses_dp. Saving copies _ILOSC into ilosc and iloscwp; cancelling copies ilosc back into _ILOSC.
 * The order parameters and several lists are static, so the static helpers and the static adapter
 * class can reach them without an activity reference.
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
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Single screen; the favourites chooser finishes it and starts a fresh instance for another order,
 * so its static state is rewritten by each new onCreate.
 */
public class DokSprzedazyAddPozycja extends Activity {
	/**
	 * Set in onCreate, onResume and onPause; the static sec_set_actionBarTitle finds its TextViews
	 * through this reference, so it must be non-null before that method runs.
	 */
	public static DokSprzedazyAddPozycja instance = null;
	/**
	 * context is the application context, used for database access and toasts; activity is the
	 * Activity itself, needed by AlertDialog.Builder in the favourites chooser.
	 */
	private static Context context;
	private static Activity activity;
	
	EditText barcodeHandler;
	
	private static Resources resources;
	/**
	 * Order parameters from the intent: grupacenL selects the ses_cn price row by its typ column,
	 * rabatF is a percent discount, and typcenyL == 1 (with grupacenL other than 4) makes prices
	 * gross by adding VAT.
	 */
	private static long grupacenL;
	private static long idzoL;
	private static double rabatF;
	private static long typcenyL;
	/**
	 * Set to true by every quantity change made on this screen; onBackPressed asks whether to save
	 * only while it is true.
	 */
	private static boolean zmina_stanu_pozycji = false;
	private DrawerLayout mDrawerLayout;
	private Integer filter_status;
	private FrameLayout ac_menuright;
	private ProgressDialog dialog;
	private ViewGroup actionBarLayout;
	private TextView actionBarTitle;
	/**
	 * Filled by onCreate_getLists; index 0 is always "<wszystkie>" with value -1. A selected index
	 * of -1 means nothing is chosen yet, so the single-choice dialog opens with no item checked.
	 */
	private static CharSequence[] rodzaj_items;
	private static Long[] rodzaj_values;
	private static int rodzaj_selected = -1;
	private static long rodzaj_selected_value = -1;
	private static CharSequence[] katalog_items;
	private static Long[] katalog_values;
	private static int katalog_selected = -1;
	private static long katalog_selected_value = -1;	
	private LayoutInflater.Filter lFilter;
	/**
	 * Running total of stored row price times _ILOSC, rebuilt from zero on each load in
	 * WczytajDane.doInBackground.
	 */
	private static BigDecimal suma_cenBD = new BigDecimal(0);
	
	private LinearLayout ac_wstecz;
	private LinearLayout ac_edytuj;
	private LinearLayout ac_usun;
	private LinearLayout ac_zapisz;
	private LinearLayout ac_zapisz_sep;
	private LinearLayout ac_dodaj;
	private LinearLayout ac_dodaj_zam;
	private LinearLayout ac_roz;
	private Button ac_sync;
	
	private ListView lv;

	private long idzpL;
	
	private EditText tow_poz_filtr_kod;
	private Button tow_poz_filtr;
	private Button tow_poz_filtr_kod_x;

	private EditText tow_poz_filtr_nazwa;
	private Button tow_poz_filtr_nazwa_x;
	
	private TextView tow_poz_filtr_rodzaj;
	private Button tow_poz_filtr_rodzaj_x;
	
	private TextView tow_poz_filtr_katalog;
	private Button tow_poz_filtr_katalog_x;
	
	private CheckBox tow_ze_stanem;
	
	private ListView towpozlista;
	
	/**
	 * The latest list load. Each filter or sort change cancels it and starts a new one; a
	 * cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest load
	 * replaces the adapter.
	 */
	private AsyncTask wczytajDane_asyncTask;
	
	/**
	 * "0" hides the price field in the quantity dialog; onCreateContextMenu overwrites it from the
	 * sec_conf key edycja_ceny_sprzedazy.
	 */
	private String Accessright = "0";
	
	/**
	 * Quick-filter text passed in by the favourites chooser so that the filter survives switching
	 * orders; onCreate puts it back into ac_sfiltr.
	 */
	private String sfiltr;

	private SearchView sView;

	private Handler handler;

	private boolean tylko_ze_stanem = false;

	/**
	 * Scratch value for the per-row price computed in doInBackground.
	 */
	private BigDecimal cenaBD = new BigDecimal(0);
	
	SearchView ac_sfiltr;
	
	// menubar right
	CheckBox at_zfiltr_kod_check;
	CheckBox at_zfiltr_nazwa_check;
	CheckBox at_zfiltr_rodzaj_check;
	CheckBox at_zfiltr_katalog_check;
	CheckBox at_zfiltr_w_magazynie_check;
	TextView at_zfiltr_cena;
	SearchView at_zfiltr_kod;
	SearchView at_zfiltr_nazwa;
	TextView at_zfiltr_rodzaj;
	TextView at_zfiltr_katalog;
	Button at_zfiltr_bt_wyczysc;
	/**
	 * Sort state per column: 1 means ascending, -1 descending, 0 unsorted. The param click
	 * handlers reset the other three, so at most one is non-zero.
	 */
	private int at_zfiltr_kod_sort;
	private int at_zfiltr_nazwa_sort;
	private int at_zfiltr_rodzaj_sort;
	private int at_zfiltr_katalog_sort;
	ImageButton at_zfiltr_kod_param;
	ImageButton at_zfiltr_nazwa_param;
	ImageButton at_zfiltr_rodzaj_param;
	ImageButton at_zfiltr_katalog_param;
	
	private SimpleAdapter adapter;
	
	/**
	 * Rows from the last finished load, shared between the adapter and the barcode watcher, which
	 * updates _ILOSC in them directly.
	 */
	List<HashMap<String, String>> twList;
	
	/**
	 * onCreate_ActionbarDrawer
	 */
	private void onCreate_ActionbarDrawer() {
		// ActionBar (etykieta)
		ActionBar actionBar = getActionBar();
		// Home icon and title are hidden so that the custom view inflated below takes the whole
		// action bar.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		// ActionBar (menu)
		actionBar.setDisplayShowCustomEnabled(true);
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.activity_sprzedaz_add_pozycja_menu, null);
		actionBar.setCustomView(actionBarLayout);

		// ActionBar (autocomplete)
		ac_sfiltr = (SearchView) actionBarLayout.findViewById(R.id.ac_sfiltr);
		ac_sfiltr.setQueryHint("Szybki filtr pozycji");

		// The SearchView's inner text field is found through the platform id search_src_text so
		// its text can be drawn white on the dark bar.
		int id = ac_sfiltr.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		AutoCompleteTextView search_text = (AutoCompleteTextView) ac_sfiltr
				.findViewById(id);
		search_text.setTextColor(getResources().getColor(R.color.white));
		
		// Drają w prawo (MenuRight)
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The shadow is set for the start edge; the drawer actually toggled is right_drawer,
		// opened and closed by the ac_filtr button.
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		ac_menuright = (FrameLayout) findViewById(R.id.right_drawer);

		// ActionBar (button menubar)
		ImageButton favourites = (ImageButton) actionBarLayout
				.findViewById(R.id.ac_favourites);
		// Lists the open orders from lista_doksp (idzo set and _STATUS below 40), commits the
		// current quantities, and shows a chooser. Cursor columns are read by index: 0 is idzo, 1
		// is _STATUS, and columns 2 and 5 form the two-line label.
		favourites.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				sec_SQLite sec_db = new sec_SQLite(context, false);
				String[] cols = { "*" };
				String whereSQL = "idzo IS NOT NULL AND _STATUS < 40";
				Cursor mCursor = sec_db.select_obj("lista_doksp", cols,
						whereSQL);
				// The arrays are sized from the cursor count before the loop, so with no open
				// orders the chooser opens empty and _curr stays 0.
				String[] idzo_curr = new String[mCursor.getCount()];
				String[] _STATUS_curr = new String[mCursor.getCount()];
				CharSequence[] items = new CharSequence[mCursor.getCount()];
				int _curr = 0;
				if (mCursor != null && mCursor.getCount() > 0) {
					for (int i = 0; i < mCursor.getCount(); i++) {
						mCursor.moveToPosition(i);
						idzo_curr[i] = mCursor.getString(0);
						_STATUS_curr[i] = mCursor.getString(1);
						items[i] = mCursor.getString(2) + " \n"
								+ mCursor.getString(5);
						// Preselects the order now being edited; for example, if it is the third
						// open order, the dialog opens with index 2 checked.
						if (Long.parseLong(mCursor.getString(0)) == idzoL) {
							_curr = i;
						}
					}
				}
				mCursor.close();
				sec_db.close();
				
				/*
				 * UWAGA Następuje zapisanie ilości, nawet jeżeli nie kliknięto
				 * w półce ZAPISZ!
				 */
				// Zapisywanie ilości towarów w pozycji zamówienia (w tabeli
				// ses_dp)
				sec_SQLite sec_db3 = new sec_SQLite(getApplicationContext(),
						true); // editable true
				// Same commit as sec_onZapisz_toDo: _ILOSC becomes the committed ilosc and
				// iloscwp, then rows whose committed quantity is 0 or null are removed. It runs
				// before the chooser appears, even if the user then dismisses the dialog.
				sec_db3.execSQL("UPDATE ses_dp SET ilosc = _ILOSC, iloscwp = _ILOSC WHERE idzo = "
						+ Long.toString(idzoL));
				sec_db3.execSQL("DELETE FROM ses_dp WHERE (ilosc = 0 OR ilosc IS NULL) AND idzo = "
						+ Long.toString(idzoL));
				sec_db3.close();

				// Passes this order's parameters to sec_flying_methods.sec_updDkData after its
				// rows have changed, as save and cancel also do.
				sec_flying_methods.sec_updDkData(getApplicationContext(),
						idzoL, grupacenL, rabatF, typcenyL);
				sec_db3.close();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setTitle("Zamówienia");
				builder.setSingleChoiceItems(items, _curr,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								long currIDZO = Long.parseLong(idzo_curr[which]);
								Integer.parseInt(_STATUS_curr[which]);

								// The new instance gets the chosen order's rabat, grupacen and
								// typceny from dk_list_ext2; each defaults to 0 when its cursor is
								// null.
								Intent intent = new Intent(context, DokSprzedazyAddPozycja.class);
								intent.putExtra("idzo", currIDZO);

								sec_SQLite sec_db = new sec_SQLite(context,
										false);
								double rabat = 0;
								Cursor curs = sec_db.select_one_field(
										"dk_list_ext2", "rabat",
										"idzo = " + currIDZO);
								if (curs != null) {
									rabat = curs.getDouble(0);
									curs.close();
								}
								intent.putExtra("rabat", rabat);
								long grupacen = 0;
								curs = sec_db.select_one_field("dk_list_ext2",
										"grupacen", "idzo = " + currIDZO);
								if (curs != null) {
									grupacen = curs.getLong(0);
									curs.close();
								}
								intent.putExtra("grupacen", grupacen);
								long typceny = 0;
								curs = sec_db.select_one_field("dk_list_ext2",
										"typceny", "idzo = " + currIDZO);
								if (curs != null) {
									typceny = curs.getLong(0);
									curs.close();
								}

								intent.putExtra("typceny", typceny);
								String Sfiltr = "";
								// matches("") is true only for an empty query, so the sfiltr extra
								// is always set, holding the current quick filter or an empty
								// string.
								if (!ac_sfiltr.getQuery().toString().matches("")) {
									Sfiltr = ac_sfiltr.getQuery()
											.toString();
									intent.putExtra("sfiltr", Sfiltr);
								} else {
									intent.putExtra("sfiltr", Sfiltr);
								}
								// finish comes before startActivity, so this instance closes and a
								// new one loads the chosen order, overwriting the static order
								// fields in its onCreate.
								dialog.cancel();
								sec_db.close();
								finish();
								startActivity(intent);
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		ImageButton ac_filtr = (ImageButton) actionBarLayout
				.findViewById(R.id.ac_filtr);
		// One button toggles the right drawer between open and closed.
		ac_filtr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(ac_menuright)) {
					mDrawerLayout.closeDrawer(ac_menuright);
				} else {
					mDrawerLayout.openDrawer(ac_menuright);
				}
			}
		});
	}

	/**
	 * onCreate_getLists
	 */
	private void onCreate_getLists() {
		// ses_katalog rows with katalog 0 fill the rodzaj choices; rows with katalog 1 fill the
		// katalog choices. Both are sorted by kod, after the "<wszystkie>" entry (-1) at index 0.
		sec_SQLite sec_db = new sec_SQLite(context, false);
		String[] cols = { "idxt", "kod" };
		Cursor mCursor = sec_db.select_obj("ses_katalog", cols, "katalog = 0 AND kartoteka = 0", "kod");
		if (mCursor != null) {
			ArrayList<Long> tempArrayL = new ArrayList<Long>();
			ArrayList<String> tempArrayS = new ArrayList<String>();

			// The -1 sentinel at index 0 lets the choice dialogs treat the first item as "no
			// filter", and WczytajDane ignores any selection not above 0.
			tempArrayL.add((long) -1);
			tempArrayS.add("<wszystkie>");
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				if (!mCursor.isNull(0)) tempArrayL.add(mCursor.getLong(0));
				if (!mCursor.isNull(1)) tempArrayS.add(mCursor.getString(1));
			}
			rodzaj_values = tempArrayL.toArray(new Long[tempArrayL.size()]);
			rodzaj_items = tempArrayS.toArray(new CharSequence[tempArrayS.size()]);
		}
		
		String[] cols1 = { "idxt", "kod" };
		mCursor = sec_db.select_obj("ses_katalog", cols1, "katalog = 1 AND kartoteka = 0", "kod");
		if (mCursor != null) {
			ArrayList<Long> tempArrayL = new ArrayList<Long>();
			ArrayList<String> tempArrayS = new ArrayList<String>();

			tempArrayL.add((long) -1);
			tempArrayS.add("<wszystkie>");
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				if (!mCursor.isNull(0)) tempArrayL.add(mCursor.getLong(0));
				if (!mCursor.isNull(1)) tempArrayS.add(mCursor.getString(1));
			}
			katalog_values = tempArrayL.toArray(new Long[tempArrayL.size()]);
			katalog_items = tempArrayS.toArray(new CharSequence[tempArrayS.size()]);
		}		
		sec_db.close();
	}
	
	/**
	 * onCreate_MenuRight
	 */
	private void onCreate_MenuRight() {
		// Binds the drawer widgets to the fields read by onCreate_filtr and WczytajDane. onResume
		// calls it again, which rebinds the same views and reinstalls the clear listener.
		at_zfiltr_kod_check = (CheckBox)findViewById(R.id.at_zfiltr_kod_check);
		at_zfiltr_nazwa_check = (CheckBox)findViewById(R.id.at_zfiltr_nazwa_check);
		at_zfiltr_rodzaj_check = (CheckBox)findViewById(R.id.at_zfiltr_rodzaj_check);
		at_zfiltr_katalog_check = (CheckBox)findViewById(R.id.at_zfiltr_katalog_check);
		at_zfiltr_w_magazynie_check = (CheckBox)findViewById(R.id.at_zfiltr_w_magazynie_check);
		at_zfiltr_cena = (TextView)findViewById(R.id.at_zfiltr_cena);
		at_zfiltr_kod  = (SearchView)findViewById(R.id.at_zfiltr_kod);
		at_zfiltr_nazwa  = (SearchView)findViewById(R.id.at_zfiltr_nazwa);
		at_zfiltr_rodzaj = (TextView)findViewById(R.id.at_zfiltr_rodzaj);
		at_zfiltr_katalog = (TextView)findViewById(R.id.at_zfiltr_katalog);
		at_zfiltr_kod_param  = (ImageButton)findViewById(R.id.at_zfiltr_kod_param);
		at_zfiltr_nazwa_param  = (ImageButton)findViewById(R.id.at_zfiltr_nazwa_param);
		at_zfiltr_rodzaj_param  = (ImageButton)findViewById(R.id.at_zfiltr_rodzaj_param);
		at_zfiltr_katalog_param  = (ImageButton)findViewById(R.id.at_zfiltr_katalog_param);
		at_zfiltr_bt_wyczysc = (Button)findViewById(R.id.at_zfiltr_bt_wyczysc);
		
		/* wyczysc */
		at_zfiltr_bt_wyczysc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setQuery with submit true runs the kod and nazwa text listeners, which uncheck
				// their boxes and start reloads. Unchecking the rodzaj and katalog boxes makes
				// WczytajDane skip those filters even though their selected indexes are kept.
				at_zfiltr_kod.setQuery("", true);
				at_zfiltr_nazwa.setQuery("", true);
				at_zfiltr_rodzaj.setText("");
				at_zfiltr_katalog.setText("");

				// AT_zfiltr_kod_check
				at_zfiltr_kod_check.setChecked(false);

				// AT_zfiltr_nazwa_check
				at_zfiltr_nazwa_check.setChecked(false);

				// AT_zfiltr_rodzaj_check
				at_zfiltr_rodzaj_check.setChecked(false);

				// AT_zfiltr_katalog_check
				at_zfiltr_katalog_check.setChecked(false);

				// AT_zfiltr_w_magazynie_check
				at_zfiltr_w_magazynie_check.setChecked(false);

				// AT_zfiltr_kod_param
				at_zfiltr_kod_param.setImageResource(R.drawable.kropa); 

				// AT_zfiltr_nazwa_param
				at_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);

				// AT_zfiltr_rodzaj_param
				at_zfiltr_rodzaj_param.setImageResource(R.drawable.kropa);

				// AT_zfiltr_katalog_param
				at_zfiltr_katalog_param.setImageResource(R.drawable.kropa);
			}
		});
	}
	
	/**
	 * onCreate_filtr
	 */
	private void onCreate_filtr() { 
		// AT_sfiltr
		SearchView.OnQueryTextListener at_sfiltr_override = new SearchView.OnQueryTextListener() {
			// Each keystroke in the quick filter restarts the load. doInBackground reads the query
			// itself, so newText is not passed along.
			public boolean onQueryTextChange(String newText) {
				
				// Stwórz Task zawierający adapter i uruchom
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
				
				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		// Submitting does nothing extra, because filtering already happens as the text changes.
		ac_sfiltr.setOnQueryTextListener(at_sfiltr_override);

		// AT_zfiltr_kod
		SearchView.OnQueryTextListener at_zfiltr_kod_override = new SearchView.OnQueryTextListener() {
			// The kod checkbox follows whether the field has text, so WczytajDane applies the kod
			// filter only for a non-empty query; clearing the text both unchecks it and reloads.
			public boolean onQueryTextChange(String newText) {
				if (newText.length() > 0) {
					at_zfiltr_kod_check.setChecked(true);
				} else {
					at_zfiltr_kod_check.setChecked(false);
				}

				// Stwórz Task zawierający adapter i uruchom
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		at_zfiltr_kod.setOnQueryTextListener(at_zfiltr_kod_override);
		
		// AT_zfiltr_nazwa
		SearchView.OnQueryTextListener at_zfiltr_nazwa_override = new SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {
				if (newText.length() > 0) {
					at_zfiltr_nazwa_check.setChecked(true);
				} else {
					at_zfiltr_nazwa_check.setChecked(false);
				}

				// Stwórz Task zawierający adapter i uruchom
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		at_zfiltr_nazwa.setOnQueryTextListener(at_zfiltr_nazwa_override);
		
		// AT_zfiltr_rodzaj
		at_zfiltr_rodzaj.setTextColor(Color.parseColor("#777777")); 
		// Choosing index 0 (value -1) unchecks the filter and restores the grey placeholder
		// "rodzaj"; any other choice checks it and shows the label in black. Either way the list
		// reloads.
		at_zfiltr_rodzaj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DokSprzedazyAddPozycja.this);
				builder.setTitle("rodzaj:");
				builder.setSingleChoiceItems(rodzaj_items, rodzaj_selected,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							rodzaj_selected = which;

							if (rodzaj_values[which] != -1) {
								at_zfiltr_rodzaj_check.setChecked(true);
								at_zfiltr_rodzaj.setText(rodzaj_items[which]);
								at_zfiltr_rodzaj.setTextColor(getResources().getColor(R.color.black));
							} else {
								at_zfiltr_rodzaj_check.setChecked(false);
								at_zfiltr_rodzaj.setText("rodzaj");
								at_zfiltr_rodzaj.setTextColor(Color.parseColor("#777777"));
							}
							dialog.cancel();
							if (wczytajDane_asyncTask != null) {
								wczytajDane_asyncTask.cancel(true);
							}
							wczytajDane_asyncTask = new WczytajDane().execute();
						}
					});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	
		// AT_zfiltr_katalog
		at_zfiltr_katalog.setTextColor(Color.parseColor("#777777"));
		// Works like the rodzaj chooser, using the katalog arrays, checkbox and the placeholder
		// "katalog".
		at_zfiltr_katalog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DokSprzedazyAddPozycja.this);
				builder.setTitle("katalog:");
				builder.setSingleChoiceItems(katalog_items, katalog_selected,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							katalog_selected = which;
							if (katalog_values[which] != -1) {
								at_zfiltr_katalog_check.setChecked(true);
								at_zfiltr_katalog.setText(katalog_items[which]);
								at_zfiltr_katalog.setTextColor(getResources().getColor(R.color.black));
							} else {
								at_zfiltr_katalog_check.setChecked(false);
								at_zfiltr_katalog.setText("katalog");
								at_zfiltr_katalog.setTextColor(Color.parseColor("#777777"));
							}
							dialog.cancel();
							if (wczytajDane_asyncTask != null) {
								wczytajDane_asyncTask.cancel(true);
							}
							wczytajDane_asyncTask = new WczytajDane().execute();
						}
					});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		/* (at_zfiltr_w_magazynie_check CheckBox) */
		at_zfiltr_w_magazynie_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Toggling the stock box reloads, and WczytajDane adds "stan > 0" while it is
				// checked.
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});
		
		// AT_zfiltr_kod_param
		at_zfiltr_kod_param.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// AT_zfiltr_kod_param
			at_zfiltr_nazwa_sort = 0;
			// The other three sorts are reset to 0 and their icons to the neutral dot, so only the
			// clicked column drives ORDER BY.
			at_zfiltr_rodzaj_sort = 0;
			at_zfiltr_katalog_sort = 0;
			at_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
			at_zfiltr_rodzaj_param.setImageResource(R.drawable.kropa);
			at_zfiltr_katalog_param.setImageResource(R.drawable.kropa);
			// Cycles this column's sort: 0 or -1 becomes 1 (ascending, up arrow), and 1 becomes -1
			// (descending, down arrow). Three clicks from the start go 0 to 1 to -1 to 1.
			if(at_zfiltr_kod_sort==1){
				at_zfiltr_kod_param.setImageResource(R.drawable.strzalkadol2);
				at_zfiltr_kod_sort=-1;
			} else {
				at_zfiltr_kod_param.setImageResource(R.drawable.strzalkagora2);
				at_zfiltr_kod_sort =1;
			}
			if (wczytajDane_asyncTask != null) {
				wczytajDane_asyncTask.cancel(true);
			}
			wczytajDane_asyncTask = new WczytajDane().execute();
		} });
		// AT_zfiltr_nazwa_param
		at_zfiltr_nazwa_param.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// AT_zfiltr_nazwa_param
			at_zfiltr_kod_sort = 0;
			at_zfiltr_rodzaj_sort = 0;
			at_zfiltr_katalog_sort = 0;
			at_zfiltr_kod_param.setImageResource(R.drawable.kropa);
			at_zfiltr_rodzaj_param.setImageResource(R.drawable.kropa);
			at_zfiltr_katalog_param.setImageResource(R.drawable.kropa);
			if(at_zfiltr_nazwa_sort==1){
				at_zfiltr_nazwa_param.setImageResource(R.drawable.strzalkadol2);
				at_zfiltr_nazwa_sort=-1;
			} else {
				at_zfiltr_nazwa_param.setImageResource(R.drawable.strzalkagora2);
				at_zfiltr_nazwa_sort =1;
			}
			if (wczytajDane_asyncTask != null) {
				wczytajDane_asyncTask.cancel(true);
			}
			wczytajDane_asyncTask = new WczytajDane().execute();
		} });
		// AT_zfiltr_rodzaj_param
		at_zfiltr_rodzaj_param.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// AT_zfiltr_rodzaj_param
			at_zfiltr_kod_sort = 0;
			at_zfiltr_nazwa_sort = 0;
			at_zfiltr_katalog_sort = 0;
			at_zfiltr_kod_param.setImageResource(R.drawable.kropa);
			at_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
			at_zfiltr_katalog_param.setImageResource(R.drawable.kropa);
			if(at_zfiltr_rodzaj_sort==1){
				at_zfiltr_rodzaj_param.setImageResource(R.drawable.strzalkadol2);
				at_zfiltr_rodzaj_sort=-1;
			} else {
				at_zfiltr_rodzaj_param.setImageResource(R.drawable.strzalkagora2);
				at_zfiltr_rodzaj_sort =1;
			}
			if (wczytajDane_asyncTask != null) {
				wczytajDane_asyncTask.cancel(true);
			}
			wczytajDane_asyncTask = new WczytajDane().execute();
		} });
		// AT_zfiltr_katalog_param
		at_zfiltr_katalog_param.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// AT_zfiltr_katalog_param
			at_zfiltr_kod_sort = 0;
			at_zfiltr_nazwa_sort = 0;
			at_zfiltr_rodzaj_sort = 0;
			at_zfiltr_kod_param.setImageResource(R.drawable.kropa);
			at_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
			at_zfiltr_rodzaj_param.setImageResource(R.drawable.kropa);
			if(at_zfiltr_katalog_sort==1){
				at_zfiltr_katalog_param.setImageResource(R.drawable.strzalkadol2);
				at_zfiltr_katalog_sort=-1;
			} else {
				at_zfiltr_katalog_param.setImageResource(R.drawable.strzalkagora2);
				at_zfiltr_katalog_sort =1;
			}
			if (wczytajDane_asyncTask != null) {
				wczytajDane_asyncTask.cancel(true);
			}
			wczytajDane_asyncTask = new WczytajDane().execute();
		} });
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of setup matters: the static context is set before the helpers open the
		// database, the action bar creates ac_sfiltr before onCreate_filtr attaches to it, and
		// onCreate_MenuRight binds the drawer views onCreate_filtr needs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sprzedaz_add_pozycja);

		instance = this;
		context = getApplicationContext();
		activity = this;
		resources = getResources();

		/* ActionbarDrawer */
		onCreate_ActionbarDrawer();

		/* intent (extras) */
		Bundle extras = getIntent().getExtras();
		// Without extras, idzoL and the other static order values keep whatever an earlier
		// instance left in them.
		if (extras != null) {
			idzoL = extras.getLong("idzo");
			rabatF = extras.getDouble("rabat");
			grupacenL = extras.getLong("grupacen");
			typcenyL = extras.getLong("typceny");
			sfiltr = extras.getString("sfiltr");
		}

		/* ilosc i wartość (ActionBar) */
		TextView jeda   = (TextView)findViewById(R.id.TextView02);
		TextView dwa   = (TextView)findViewById(R.id.TextView03);
		Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/RobotoCondensedLight.ttf");
		jeda.setTypeface(custom_font); 
		dwa.setTypeface(custom_font); 
		
		/* Listy */
		onCreate_getLists();
		
		/* MenuRight */
		onCreate_MenuRight();
		
		/* Filtr */
		onCreate_filtr();
		
		/* Anuluj (ActionBar) */
		LinearLayout ac_anuluj = (LinearLayout)findViewById(R.id.ac_cancelb);
		ac_anuluj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sec_onAnuluj_toDo();
			}
		});

		/* Zapisz (ActionBar) */
		LinearLayout ac_zapisz = (LinearLayout)findViewById(R.id.ac_saveb);
		ac_zapisz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sec_onZapisz_toDo();
			}
		});
		
		/* (ActionBar) */
		sec_SQLite sec_db = new sec_SQLite(context, false);
		String numerZo = "";
		String khZo = "";
		// Shows the order number and customer name in the action bar; each stays empty when its
		// column is null.
		Cursor mCursor = sec_db.select_one_field("lista_doksp", "numer, nazwa", "idzo = " + idzoL);
		if (mCursor.getString(0) != null) numerZo = mCursor.getString(0);
		if (mCursor.getString(1) != null) khZo = mCursor.getString(1);
		mCursor.close();
		sec_db.close();
		ac_sfiltr = (SearchView) findViewById(R.id.ac_sfiltr);
		// Puts back the quick filter carried over from the favourites chooser, so the first load
		// is already filtered.
		ac_sfiltr.setQuery(sfiltr, true);
		
		((TextView)findViewById(R.id.ab_text3)).setText(numerZo);
		((TextView)findViewById(R.id.ab_text4)).setText(khZo);
 
		/* Uruchom AsyncTask (wczytajDane()) */
		if (wczytajDane_asyncTask != null) {
			// Cancels any load started while the listeners were being installed before starting
			// the one that fills the list.
			wczytajDane_asyncTask.cancel(true);
		}
		wczytajDane_asyncTask = new WczytajDane().execute();
		
		/* set ActionBar title */
		sec_set_actionBarTitle();
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the drawer widgets on each resume; their listeners from onCreate_filtr stay
		// attached to the same views.
		instance = this;
		
		onCreate_MenuRight();
	}

	@Override
	protected void onPause() {
		super.onPause();
		instance = this;
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		// With unsaved changes the user is asked "Czy zapisać zmiany?". Tak saves through
		// sec_onZapisz_toDo, which stores the list position itself; Nie stores the first visible
		// row under key DokSprzedazyAddPozycja and then cancels, reverting _ILOSC to ilosc.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					//Yes button clicked
					sec_onZapisz_toDo();
					break;
	
				case DialogInterface.BUTTON_NEGATIVE:
					//No button clicked
					// zapamiętanie pozycji listy
					String[] columns = { "klucz", "wartosc" };
					String[] values = { "DokSprzedazyAddPozycja", String.valueOf(towpozlista.getFirstVisiblePosition())};
					sec_SQLite databaseConnection = new sec_SQLite(context);
					databaseConnection.insert_obj("sec_conf", columns, values);
					databaseConnection.close();
					sec_onAnuluj_toDo();
					break;
				}
			}
		};
		if (zmina_stanu_pozycji) {
			// Zapisz dane do pozycji zamówienia ? (ses_dp) Tak/Nie
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Czy zapisać zmiany?")
					.setPositiveButton("Tak", dialogClickListener)
					.setNegativeButton("Nie", dialogClickListener)
					.show();
		} else {
			// zapamiętanie pozycji listy
			String[] columns = { "klucz", "wartosc" };
			// The saved scroll position is read and deleted by the next WczytajDane.onPostExecute,
			// so it is restored once. towpozlista is assigned by that same method, so this path
			// relies on a load having finished.
			String[] values = { "DokSprzedazyAddPozycja", String.valueOf(towpozlista.getFirstVisiblePosition())};
			sec_SQLite databaseConnection = new sec_SQLite(context);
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
	 * Static so the adapter's click handler can call it; it draws into the views of instance.
	 * Shows committed and working totals as "ilosc | _ILOSC" with decimal commas, for example sums
	 * 3.0 and 5.5 become "3,0 | 5,5", and a null sum shows "0".
	 */
	private static void sec_set_actionBarTitle() {
		sec_SQLite sec_db = new sec_SQLite(context, false);
		String[] cols = { "sum(ilosc)", "sum(_ILOSC)" };
		Cursor mCursor = sec_db.select_obj("ses_dp", cols, "idzo = " + Long.toString(idzoL));
		if (mCursor != null) {
			mCursor.moveToFirst();
			String iloscS = "0";
			String _iloscS = "0";
			if (!mCursor.isNull(0)) iloscS = mCursor.getString(0);
			if (!mCursor.isNull(1)) _iloscS = mCursor.getString(1);
			mCursor.close();
			
			TextView actionBarTitle = (TextView) instance.findViewById(R.id.ab_text2);
			actionBarTitle.setText(iloscS.replace(".", ",") + " | " + _iloscS.replace(".", ","));

			BigDecimal cena = new BigDecimal(0);
			// The order value uses working quantities and stored row prices, rounded half up to
			// two places: a sum of 12.345 shows as "12,35", and zero shows as "0,00".
			String[] cols2 = { "SUM(cena*_ILOSC)" };
			mCursor = sec_db.select_obj("ses_dp", cols2, "idzo = "	+ Long.toString(idzoL));

			if (mCursor != null && mCursor.getCount() > 0) {
				cena = BigDecimal.valueOf(mCursor.getDouble(0)).setScale(2,BigDecimal.ROUND_HALF_UP);
			}
			TextView ab_text6 = (TextView) instance.findViewById(R.id.ab_text6);
			if (cena.doubleValue() == 0){
				ab_text6.setText("0,00");
			}else{
				ab_text6.setText(cena.toString().replace(".", ","));
			}
		}
		mCursor.close();
		sec_db.close();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {

		// info.position is the long-pressed row; only the goods list opens the quantity and price
		// dialog.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int AdapterPosition = info.position;

		if (v.getId() == R.id.towpozlista) {
			final ListView lv = (ListView) findViewById(R.id.towpozlista);
			@SuppressWarnings("unchecked")
			final HashMap<String, String> o = (HashMap<String, String>) towpozlista.getItemAtPosition(AdapterPosition);
			final Dialog dialogNew = new Dialog(this);

			dialogNew.setContentView(R.layout.dialog_edycja_ilosci);
			dialogNew.setTitle("Edycja ilości");
			final EditText editNumber = (EditText) dialogNew.findViewById(R.id.editNumber);
			final EditText editCena = (EditText) dialogNew.findViewById(R.id.editCena);
			final Button editOK = (Button) dialogNew.findViewById(R.id.editOK);
			final Button editZero = (Button) dialogNew.findViewById(R.id.editZero);
			String iloscS = "";
			if (o.get("_ILOSC") != null && o.get("_ILOSC") != "") {
				// The current working quantity is shown with a decimal comma, so "2.5" appears as
				// "2,5".
				iloscS = o.get("_ILOSC").replace(".", ",");
			}

			if (iloscS != "") {
				editNumber.setText(iloscS);
			} else {
				editNumber.setText("");
			}
			// The displayed price keeps its digits and switches to a decimal comma, so "12.50 zł"
			// becomes "12,50" and "<brak>" an empty field.
			String cenastr = o.get("cena").replaceAll("[^0-9.]", "").replace(".", ",");
			editCena.setText(cenastr);
			
			sec_SQLite sec_db = new sec_SQLite(context, false);
			// Reads the sec_conf setting edycja_ceny_sprzedazy into Accessright; when it is "0",
			// the price field and its currency label are hidden and OK keeps the prefilled price.
			Cursor mCursor = sec_db.select_one_field("sec_conf","wartosc", "klucz = 'edycja_ceny_sprzedazy'");
			if (mCursor != null && mCursor.getCount() > 0) {
				for (int i=0; i < mCursor.getCount(); i++) {
					mCursor.moveToPosition(i);
					Accessright = mCursor.getString(i);
				}
			}
			if (Accessright.equalsIgnoreCase("0")) {
				editCena.setVisibility(View.GONE);
				TextView zl = (TextView) dialogNew.findViewById(R.id.textViewZL);
				zl.setVisibility(View.GONE);
			}
	
			editOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The quantity goes back to a decimal dot, and an empty field counts as "0".
					String iloscS = editNumber.getText().toString().replace(",", ".");
					if (iloscS.matches("")) {
						iloscS = "0";
					}

					@SuppressWarnings("unchecked")
					HashMap<String, String> o = (HashMap<String, String>) towpozlista.getItemAtPosition(AdapterPosition);
					
					BigDecimal cenaSBD = new BigDecimal(0);
					if (!editCena.getText().toString().equals("")) {
						String cenaS = editCena.getText().toString().replace(",", ".");
						// The entered price is rounded half up to two places: "12,345" is stored
						// as 12.35 and the row shows "12.35 zł". An empty field makes the row show
						// "0 zł" and passes "0" as the new price.
						cenaSBD = new BigDecimal(Double.parseDouble(cenaS)).setScale(2,BigDecimal.ROUND_HALF_UP);
						o.put("cena", cenaSBD + " zł");	
					} else {
						o.put("cena", "0" + " zł");
					}
					int lp = 0;
					Log.wtf("cenaS", "" + cenaSBD.toString().replace(",", "."));
					// lp 0 is written to the order row; sec_putDoData updates the existing ses_dp
					// row for this good, or inserts one.
					sec_putDoData(idzoL, o.get("idtw"), iloscS, "_ILOSC",cenaSBD.toString().replace(",", "."), lp);
					o.put("_ILOSC", iloscS);
					((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
					
					zmina_stanu_pozycji = true;
					sec_set_actionBarTitle();
					dialogNew.dismiss();
				}
			});
	
			editZero.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText editCena = (EditText) dialogNew.findViewById(R.id.editCena);
					// Zeroing keeps the price text but passes lp -1, which makes sec_putDoData
					// write a null lp. An empty price field passes "", so sec_putDoData works the
					// price out from ses_cn.
					String cenaS = editCena.getText().toString().replace(',', '.');
					String iloscS = "0";

					@SuppressWarnings("unchecked")
					HashMap<String, String> o = (HashMap<String, String>) towpozlista.getItemAtPosition(AdapterPosition);
					o.put("_ILOSC", iloscS);
					((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
					sec_putDoData(idzoL, o.get("idtw"), iloscS, "_ILOSC",cenaS, -1);
	
					zmina_stanu_pozycji = true;
					sec_set_actionBarTitle();
					dialogNew.dismiss();
				}
			});
			mCursor.close();
			sec_db.close();
			dialogNew.show();
		}
	}

	// wczytywanie towarów
	private static class EfficientAdapter extends SimpleAdapter {
		/**
		 * Adapter for the goods rows: SimpleAdapter binds kod, nazwa, stan, cena and _ILOSC, and
		 * this class then reformats and colours the quantity cell and makes it an add-one button.
		 * Being static, it reaches the order through the static fields.
		 */
		private LayoutInflater mInflater;
		private ListView lv;

	    /**
	     * Red marks a row with a committed quantity whose working quantity is now zero, orange a
	     * working quantity that differs from the committed one, and normal everything else.
	     */
	    private Drawable kolor_red;
	    private Drawable kolor_orange;
	    private Drawable kolor_normal;
	    
		public EfficientAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			
			mInflater = LayoutInflater.from(context);
			kolor_red = context.getResources().getDrawable(R.drawable.status_darkred);
			kolor_orange = context.getResources().getDrawable(R.drawable.status_darkorange);
			kolor_normal = context.getResources().getDrawable(R.drawable.indicator);
		}

		@SuppressWarnings("unchecked")
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// super.getView binds the mapped columns first, so the quantity text set below
			// replaces the raw _ILOSC string.
			final HashMap<String, String> o = (HashMap<String, String>) getItem(position);
			View convView = super.getView(position, convertView, parent);
			// The original padding is cached in the holder because setting a background drawable
			// can replace the view's padding; it is restored after each background change.
			ViewHolder holder = (ViewHolder) convView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.towa_liczba = (TextView) convView.findViewById(R.id.towa_liczba);
				holder.towa_wartosc = (TextView) convView.findViewById(R.id.towa_cena_jednostkowa);
				holder.pL = holder.towa_liczba.getPaddingLeft();
				holder.pT = holder.towa_liczba.getPaddingTop();
				holder.pR = holder.towa_liczba.getPaddingRight();
				holder.pB = holder.towa_liczba.getPaddingBottom();
				convView.setTag(holder);							
			}

			double ilosc = 0;
			if (o.get("_ILOSC") != null && o.get("_ILOSC") != "") {
				ilosc = Double.parseDouble(o.get("_ILOSC"));
			}
			// Whole quantities drop the decimals (3.0 shows "3"), one decimal digit is kept (2.5
			// shows "2,5"), and longer fractions are truncated to one digit plus "..." (2.75 shows
			// "2,7...").
			BigDecimal modZeroPointOne = BigDecimal.valueOf(ilosc);
			modZeroPointOne = modZeroPointOne.remainder(BigDecimal.valueOf(0.1));
			BigDecimal modOne = BigDecimal.valueOf(ilosc);
			modOne = modOne.remainder(BigDecimal.valueOf(1));
			BigDecimal iloscBD = BigDecimal.valueOf(ilosc);
			String iloscS;
			if (modOne.equals(BigDecimal.valueOf(0.0))) {
				iloscS = iloscBD.setScale(0, BigDecimal.ROUND_DOWN).toString().replace(".", ",");				
				holder.towa_liczba.setText(iloscS);
			} else {
				if (modZeroPointOne.equals(BigDecimal.valueOf(0.0))) {
					iloscS = iloscBD.setScale(1, BigDecimal.ROUND_DOWN).toString().replace(".", ",");
					holder.towa_liczba.setText(iloscS);
					
				} else {
					iloscS = iloscBD.setScale(1, BigDecimal.ROUND_DOWN).toString().replace(".", ",");
					iloscS += "...";
					holder.towa_liczba.setText(iloscS);
				}
			}

			// Colour rule, traced: ilosc 2 and _ILOSC 3 give orange; ilosc 2 and _ILOSC 0 give
			// red; both 0 give the normal colour and an empty cell; _ILOSC equal to a non-zero
			// ilosc gives normal.
			float iloscTmp = 0;
			float _ILOSCTmp = 0;
			String oBuf = (String) o.get("ilosc");
			if (oBuf != null) iloscTmp = Float.parseFloat(o.get("ilosc"));
			String oBuf1 = (String) o.get("_ILOSC");
			if (oBuf1 != null) _ILOSCTmp = Float.parseFloat(o.get("_ILOSC"));

			Drawable kolor = kolor_normal;
			if (_ILOSCTmp > 0 && _ILOSCTmp != iloscTmp) kolor = kolor_orange;
			if (_ILOSCTmp == 0) {
				if (iloscTmp > 0) {
					kolor = kolor_red;
				} else {
					kolor = kolor_normal;
					holder.towa_liczba.setText("");
				}
			}
			// setBackground exists from API 16; older versions use setBackgroundDrawable, followed
			// by the same padding restore.
			if (Build.VERSION.SDK_INT >= 16) {
				holder.towa_liczba.setBackground(kolor);
				holder.towa_liczba.setPadding(holder.pL, holder.pT, holder.pR, holder.pB);
			} else {
				holder.towa_liczba.setBackgroundDrawable(kolor);
				holder.towa_liczba.setPadding(holder.pL, holder.pT, holder.pR, holder.pB);
			}

			final ViewHolder holderFinal = holder;
			// A tap adds one unit. The price is rebuilt from the displayed text: commas become
			// dots, and the regex pieces are joined, so "12,50 zł" becomes "12.50". A suffix other
			// than " zł" means a foreign-currency price and is refused with a toast; "<brak>" ends
			// in "ak>" and is refused the same way.
			holder.towa_liczba.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String towa_wartoscS = holderFinal.towa_wartosc.getText().toString().replace(",", ".");
					String _Swartosc = "";
					Pattern p = Pattern.compile("\\.?\\d+");
					Matcher m = p.matcher(towa_wartoscS);
					while (m.find()) {
						_Swartosc += m.group();
					}
					if (_Swartosc.equals("")) _Swartosc = "0.0";
					Double wartF = Double.parseDouble(_Swartosc.replace(",", "."));
					String plnS = towa_wartoscS.substring(towa_wartoscS.length() - 3, towa_wartoscS.length());

					double ilosc = 0;
					if (!plnS.equals(" zł")) {
						Toast.makeText(context, "Cena walutowa. Pozycja nie może zostać" + " dodana do zamówienia.", Toast.LENGTH_SHORT).show();
					} else {
						if (o.get("_ILOSC") != null && !o.get("_ILOSC").equals("")) {
							ilosc = Double.parseDouble((String) o.get("_ILOSC"));
						}
						// Starting from the row's working quantity, 2.5 becomes 3.5 and shows
						// "3,5"; an empty quantity becomes 1, shown "1".
						ilosc += 1;
						BigDecimal modZeroPointOne = BigDecimal.valueOf(ilosc);
						modZeroPointOne = modZeroPointOne.remainder(BigDecimal.valueOf(0.1));
						BigDecimal modOne = BigDecimal.valueOf(ilosc);
						modOne = modOne.remainder(BigDecimal.valueOf(1));
						
						int lp = 0;
						// The new quantity is written with Double.toString, for example "3.5",
						// together with the price parsed from the cell, so the stored row price
						// follows what is displayed.
						sec_putDoData(idzoL, (String) o.get("idtw"), Double
								.toString(ilosc).replace(",", "."), "_ILOSC", wartF.toString(), lp);
						BigDecimal iloscBD = BigDecimal.valueOf(ilosc);
						String iloscStr;
						if (modOne.equals(BigDecimal.valueOf(0.0))) {
							iloscStr = iloscBD.setScale(0, BigDecimal.ROUND_DOWN).toString().replace(".", ",");				
							holderFinal.towa_liczba.setText(iloscStr);
						} else {
							if (modZeroPointOne.equals(BigDecimal.valueOf(0.0))) {
								iloscStr = iloscBD.setScale(1, BigDecimal.ROUND_DOWN).toString().replace(".", ",");
								holderFinal.towa_liczba.setText(iloscStr);
								
							} else {
								iloscStr = iloscBD.setScale(1, BigDecimal.ROUND_DOWN).toString().replace(".", ",");
								iloscStr += "...";
								holderFinal.towa_liczba.setText(iloscStr);
							}
						}

						// The colour is set here without comparing to the committed ilosc: any
						// non-zero result is orange. The next getView applies the full rule again.
						Drawable kolor;
						if (ilosc == 0) {
							kolor = kolor_red;
						} else {
							kolor = kolor_orange;
						}
												
						if (Build.VERSION.SDK_INT >= 16) {
							holderFinal.towa_liczba.setBackground(kolor);
							holderFinal.towa_liczba.setPadding(holderFinal.pL, holderFinal.pT, holderFinal.pR, holderFinal.pB);
						} else {
							holderFinal.towa_liczba.setBackgroundDrawable(kolor);
							holderFinal.towa_liczba.setPadding(holderFinal.pL, holderFinal.pT, holderFinal.pR, holderFinal.pB);
						}
						String _ilosc = String.valueOf(ilosc).replace(",", ".");
						// Writing the value back into the row map keeps the list data in step, so
						// a recycled view redraws the new quantity and later taps continue from
						// it.
						o.put("_ILOSC", _ilosc);
						sec_set_actionBarTitle();
						zmina_stanu_pozycji = true;
					}
				}
			});
			return convView;
		}

		/**
		 * Per-view cache of the two TextViews and the quantity cell's original padding.
		 */
		static class ViewHolder {
			TextView towa_liczba;
			TextView towa_wartosc;
			int pL;
			int pT;
			int pR;
			int pB;
		}
	}

	/**
	 * Loads and filters the goods list off the main thread. cnt counts rows as they are read and
	 * is shown live in ac_lista_ilosc.
	 */
	private class WczytajDane extends AsyncTask<String, Void, List<HashMap<String, String>>> {
		int cnt;
		TextView ac_lista_ilosc;
		
		@Override
		protected void onPreExecute() {
			// Shows the count left from the previous run of this task object, which is 0 for a new
			// task.
			ac_lista_ilosc = (TextView) findViewById(R.id.ac_lista_ilosc);
			if (ac_lista_ilosc != null)
				ac_lista_ilosc.setText(Integer.toString(cnt));
		}

		@Override
		protected List<HashMap<String, String>> doInBackground(String... args) {
			// Builds a WHERE fragment by ANDing each active filter and sets filter_status to 1 if
			// any applies. Quotes are doubled inside the LIKE text: the quick filter "ab'c"
			// becomes " (UPPER(kod) LIKE '%AB''C%' OR UPPER(nazwa) LIKE '%AB''C%')".
			String whereSQL = "";
			filter_status = 0;

			// AT_sfiltr
			ac_sfiltr = (SearchView) findViewById(R.id.ac_sfiltr);
			String at_sfiltrS = ac_sfiltr.getQuery().toString().toUpperCase().replaceAll("'", "''");
			if (at_sfiltrS.length() > 0) {
				if (whereSQL.length() > 0) whereSQL += " AND";
				whereSQL += " (UPPER(kod) LIKE '%" + at_sfiltrS + "%'"	+ " OR UPPER(nazwa) LIKE '%" + at_sfiltrS + "%')";
				filter_status = 1;
			}

			// AT_zfiltr_kod
			if (at_zfiltr_kod_check.isChecked()) {
				String at_zfiltr_kodS = at_zfiltr_kod.getQuery().toString().toUpperCase();
				at_zfiltr_kodS = at_zfiltr_kodS.replaceAll("'", "''");
				if (at_zfiltr_kodS.length() > 0) {
					if (whereSQL.length() > 0) whereSQL += " AND";
					whereSQL += " UPPER(kod) LIKE '%" + at_zfiltr_kodS + "%' ";
					filter_status = 1;
				}
			}
			
			// AT_zfiltr_nazwa
			if (at_zfiltr_nazwa_check.isChecked()) {
				String at_zfiltr_nazwaS = at_zfiltr_nazwa.getQuery().toString().toUpperCase();
				at_zfiltr_nazwaS = at_zfiltr_nazwaS.replaceAll("'", "''");
				
				if (at_zfiltr_nazwaS.length() > 0) {
					if (whereSQL.length() > 0) whereSQL += " AND";
					whereSQL += " UPPER(nazwa) LIKE '%" + at_zfiltr_nazwaS + "%' ";
					filter_status = 1;
				}
			}
			
			// AT_zfiltr_rodzaj
			if (at_zfiltr_rodzaj_check.isChecked() && rodzaj_selected > 0) {
				if (whereSQL.length() > 0) whereSQL += " AND";
				whereSQL += " rodzaj = " + Long.toString(rodzaj_values[rodzaj_selected]) + " ";
				filter_status = 1;
			}
			
			// AT_zfiltr_katalog
			if (at_zfiltr_katalog_check.isChecked() && katalog_selected > 0) {
				if (whereSQL.length() > 0) whereSQL += " AND";
				whereSQL += " katalog = " + Long.toString(katalog_values[katalog_selected]) + " ";
				filter_status = 1;
			}
			
			// AT_zfiltr_w_magazynie_check
			if (at_zfiltr_w_magazynie_check.isChecked()) {
				if (whereSQL.length() > 0) whereSQL += " AND";
				whereSQL += " stan > 0";
				filter_status = 1;
			}

			// The fragment is appended after the price-type condition, hence the leading " AND ".
			if (whereSQL.length() > 0) {
				whereSQL = " AND " + whereSQL;
			}
			
			// Sortowanie
			String orderBySQL = "lp DESC, idzo DESC, kod";

			// AT_zfiltr_kod_sort
			if (at_zfiltr_kod_sort == 1) {
				// Without a column sort, the order stays "lp DESC, idzo DESC, kod", which puts
				// goods already on this order first. A column sort replaces that order entirely.
				orderBySQL = "kod COLLATE LOCALIZED ASC";
			} else if (at_zfiltr_kod_sort == -1) {
				orderBySQL = "kod COLLATE LOCALIZED DESC";
			}

			// AT_zfiltr_nazwa_sort
			if (at_zfiltr_nazwa_sort == 1) {
				orderBySQL = "nazwa COLLATE LOCALIZED ASC";
			} else if (at_zfiltr_nazwa_sort == -1) {
				orderBySQL = "nazwa COLLATE LOCALIZED DESC";
			}

			// AT_zfiltr_rodzaj_sort
			if (at_zfiltr_rodzaj_sort == 1) {
				orderBySQL = "rodzaj COLLATE LOCALIZED ASC";
			} else if (at_zfiltr_rodzaj_sort == -1) {
				orderBySQL = "rodzaj COLLATE LOCALIZED DESC";
			}
			
			// AT_zfiltr_katalog_sort
			if (at_zfiltr_katalog_sort == 1) {
				orderBySQL = "katalog COLLATE LOCALIZED ASC";
			} else if (at_zfiltr_katalog_sort == -1) {
				orderBySQL = "katalog COLLATE LOCALIZED DESC";
			}

			sec_SQLite sec_db = new sec_SQLite(getApplicationContext());

			// Column indexes into cols for the first query; for example, cena is index 8 and
			// vat_wartosc is index 11.
			int idtw = 0;
			int kod = 1;
			int nazwa = 2;
			int jm = 5;
			int stan = 6;
			int stanHandl = 7;
			int cena = 8;
			int waluta = 9;
			int vat_wartosc = 11;
			String groupBy = "kod, nazwa, rodzaj, katalog, jm, stan, stanHandl, cena, waluta, typ, vat_wartosc, vat_kod, idzo, lp";
			String[] cols = {"idtw", "kod", "nazwa", "rodzaj", "katalog", "jm", "stan", "stanHandl", "cena", "waluta", "typ", "vat_wartosc", "vat_kod", "idzo", "lp"};
			
			// LEFT JOINs keep goods that have no unit, stock, price or VAT row, and the ses_dp
			// join matches only rows of the current order idzoL, so goods not on the order still
			// appear.
			String createSQL = "CREATE TEMPORARY VIEW tw_list_sum8_temp AS SELECT ";
			createSQL += "tw.idtw AS idtw, tw.kod AS kod, tw.nazwa AS nazwa, tw.rodzaj AS rodzaj, tw.katalog AS katalog, jm.kod AS jm, sm.stan AS stan, sm.stanHandl AS stanHandl, cn.cena AS cena, zp.cena as cena_nowa, cn.waluta AS waluta, cn.typ AS typ, vat.wartosc AS vat_wartosc, vat.kod AS vat_kod, zp.ilosc AS ilosc, zp._ILOSC AS _ILOSC, zp.idzo AS idzo, zp.lp AS lp ";
			createSQL += " FROM ses_tw AS tw";
			createSQL += " LEFT JOIN ses_jm AS jm ON tw.jm = jm.idxt ";
			createSQL += " LEFT JOIN sm_list_sum AS sm ON tw.idtw = sm.idtw ";
			createSQL += " LEFT JOIN ses_cn AS cn ON tw.idtw = cn.idpm ";	
			createSQL += " LEFT JOIN ses_vat AS vat ON tw.vatsp = vat.idxt ";
			createSQL +=  " LEFT OUTER JOIN ses_dp AS zp ON tw.idtw = zp.idtw AND zp.idzo = " + idzoL + ";";
			
			sec_db.execSQL(createSQL);
			
			Cursor mCursor;
			// (typ = grupacenL OR typ IS NULL) keeps prices of the order's price group plus goods
			// with no price at all. GROUP BY collapses rows the joins duplicated.
			if (tylko_ze_stanem) {
				mCursor = sec_db.select_obj("tw_list_sum8_temp", cols, "(typ = " + Long.toString(grupacenL)	+ " OR typ IS NULL) AND (stan > 0))" + whereSQL, groupBy, orderBySQL);
			} else {
				mCursor = sec_db.select_obj("tw_list_sum8_temp", cols, "(typ = " + Long.toString(grupacenL)	+ " OR typ IS NULL) " + whereSQL, groupBy, orderBySQL);
			}

			// Keyed by idtw, so each good appears once and keeps the position of its first row
			// from the sorted query.
			LinkedHashMap<String, HashMap<String, String>> mylist = new LinkedHashMap<String, HashMap<String, String>>();

			cnt = 0;
			
			try {
				mCursor.moveToPosition(-1);
				suma_cenBD = new BigDecimal(0);
				while (mCursor.moveToNext()) {
					cnt += 1;
					// Each row publishes progress, so the count on screen rises while the cursor
					// is read.
					publishProgress();
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("idtw", mCursor.getString(idtw));
					hm.put("kod", mCursor.getString(kod));
					hm.put("nazwa", mCursor.getString(nazwa));
					hm.put("idtw", mCursor.getString(idtw));
					if (mCursor.isNull(stan)) {
						hm.put("stan", "0 " + mCursor.getString(jm));
					} else {
						hm.put("stan", mCursor.getString(stan) + " " + mCursor.getString(jm));
					}
					if (mCursor.isNull(stanHandl)) {
						hm.put("stanHandl", "0 " + mCursor.getString(jm));
					} else {
						hm.put("stanHandl", mCursor.getString(stanHandl) + " " + mCursor.getString(jm));
					}
					// The net price from ses_cn becomes gross when typcenyL == 1 and grupacenL !=
					// 4. For example, 10.00 with VAT 0.23 becomes 12.30, and a 10 percent rabatF
					// then gives 12.30 * 90 / 100 = 11.07.
					if (!mCursor.isNull(cena)) {
						Double cenaF = mCursor.getDouble(cena);						
						if (typcenyL == 1 && grupacenL != 4) {
							cenaF = cenaF * (1 + mCursor.getDouble(vat_wartosc));
						}
						// Rounding runs step by step through 5, 4, 3 and 2 places, each half up,
						// which can differ from rounding once: 1.23449 becomes 1.2345, then 1.235,
						// then 1.24, whereas direct rounding to 2 places gives 1.23.
						cenaBD = BigDecimal.valueOf(cenaF).setScale(5, RoundingMode.HALF_UP);
						cenaBD = cenaBD.setScale(4, RoundingMode.HALF_UP);
						cenaBD = cenaBD.setScale(3, RoundingMode.HALF_UP);
						cenaBD = cenaBD.setScale(2, RoundingMode.HALF_UP);
						cenaBD = cenaBD.multiply(BigDecimal.valueOf(100 - rabatF));
						cenaBD = cenaBD.divide(new BigDecimal(100));
						cenaBD = cenaBD.setScale(2, BigDecimal.ROUND_HALF_UP);
						
						// An empty waluta gives the " zł" suffix that the add-one click and the
						// barcode path expect; any other currency code is appended instead.
						if (mCursor.getString(waluta).equals("")) {
							hm.put("cena", String.valueOf(cenaBD) + " zł");
						} else {
							hm.put("cena", String.valueOf(cenaBD) + " " + mCursor.getString(waluta));
						}

					} else {
						hm.put("cena", "<brak>");
					}
					if (!mCursor.isNull(waluta)) {
						hm.put("waluta", mCursor.getString(waluta));
					}
					// Quantities start as null and are filled by the ses_dp pass below only for
					// goods already on the order.
					hm.put("ilosc", null);
					hm.put("_ILOSC", null);
					mylist.put(mCursor.getString(idtw), hm);
				}
			} finally {
				mCursor.close();
			}

			idtw = 0;
			int cena_nowa = 1;
			int ilosc = 2;
			int _ILOSC = 3;
			groupBy = "idtw";
			String[] cols1 = { "idtw", "cena", "ilosc", "_ILOSC", "idzo" };
			// Second pass over this order's ses_dp rows, newest _ID first and grouped by idtw. For
			// goods shown in the list, it replaces the catalogue price with the stored row price
			// and fills ilosc and _ILOSC.
			mCursor = sec_db.select_obj("ses_dp", cols1, "idzo = " + Long.toString(idzoL), groupBy, "_ID DESC");
			suma_cenBD = new BigDecimal(0);
			try {
				mCursor.moveToPosition(-1);
				while (mCursor.moveToNext()) {
					String idtowaru = mCursor.getString(idtw);
					if (mylist.containsKey(idtowaru)) {
						if (!mCursor.isNull(cena_nowa)) {
							// new BigDecimal(double) keeps the exact binary expansion, for example
							// 0.1 as 0.1000000000000000055…; the stepwise rounding brings it back
							// to 0.10.
							BigDecimal cenanBD = new BigDecimal(mCursor.getDouble(cena_nowa));
							Log.wtf("cenanBD", cenanBD.toString());
							cenanBD = cenanBD.setScale(5, BigDecimal.ROUND_HALF_UP);
							cenanBD = cenanBD.setScale(4, BigDecimal.ROUND_HALF_UP);
							cenanBD = cenanBD.setScale(3, BigDecimal.ROUND_HALF_UP);
							cenanBD = cenanBD.setScale(2, BigDecimal.ROUND_HALF_UP);
							// suma_cenBD adds rounded price times working quantity: a price of
							// 12.50 with _ILOSC 2 adds 25.00.
							suma_cenBD = suma_cenBD.add(cenanBD.multiply(BigDecimal.valueOf(mCursor.getDouble(_ILOSC))));							
							Log.wtf("cenanBD", cenanBD.toString());
							mylist.get(idtowaru).put("cena", cenanBD + " zł");
						}
						mylist.get(idtowaru).put("ilosc", mCursor.getString(ilosc));
						mylist.get(idtowaru).put("_ILOSC", mCursor.getString(_ILOSC));
					}
				}
			} finally {
				mCursor.close();
			}

			sec_db.close();

			// The shared twList is replaced with a fresh list in the order the LinkedHashMap kept.
			twList = new ArrayList<HashMap<String, String>>(mylist.values());

			return twList;
		}

		@Override
		protected void onProgressUpdate(Void... v) {
			super.onProgressUpdate(v);
			// Runs on the main thread for each published row and shows the running count.
			ac_lista_ilosc.setText(Integer.toString(cnt));
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> twList) {
			// Maps row keys to list-item views; the anonymous subclass only delegates to
			// EfficientAdapter.getView.
			String[] from = { "kod", "nazwa", "stan", "cena", "_ILOSC" };
			SimpleAdapter adapter = new EfficientAdapter(DokSprzedazyAddPozycja.this.getBaseContext(), twList, R.layout.activity_sprzedaz_add_pozycja_listitem, from, new int[] { R.id.towa_kod, R.id.towa_nazwa,
					R.id.towa_stan, R.id.towa_cena_jednostkowa, R.id.towa_liczba }) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View vieww = super.getView(position, convertView, parent);
					return vieww;
				}
			};
		
			sec_SQLite databaseConnection = new sec_SQLite(context);
			int listViewPosition = 0;
			// The scroll position stored when leaving the screen is restored once: it is read here
			// and its sec_conf key is deleted right after, so later reloads start from row 0.
			Cursor helpingCursor = databaseConnection.select_one_field("sec_conf", "wartosc", "klucz = 'DokSprzedazyAddPozycja'");
			if (helpingCursor.getCount() > 0 && !helpingCursor.isNull(0))
				listViewPosition = helpingCursor.getInt(0);
			helpingCursor.close();
			databaseConnection.delete_obj("sec_conf", "klucz = 'DokSprzedazyAddPozycja'");
			databaseConnection.close();
			
			// This re-attaches the scanner listener after each load, detaching it first, so exactly
			// one listener is active at a time.
			barcodeHandler = (EditText) findViewById(R.id.scannerHandler);
			if (barcodeHandler != null) {
				barcodeHandler.removeTextChangedListener(tw);
				barcodeHandler.addTextChangedListener(tw);
			}
			
			// The ListView field is first assigned here, so the back and save handlers that read
			// towpozlista need at least one finished load.
			towpozlista = (ListView) findViewById(R.id.towpozlista);
			towpozlista.setFastScrollEnabled(true);
			towpozlista.setAdapter(adapter);
			towpozlista.setSelection(listViewPosition);
			towpozlista.setTextFilterEnabled(true);
			// Registering after each load keeps long-press opening onCreateContextMenu for the
			// goods list.
			registerForContextMenu(towpozlista);
		}
	}
	
	/**
	 * Receives scanner input in a hidden EditText and acts only once the text ends with a newline.
	 * A ses_tw_op match adds that code's pack quantity to the good's working quantity, then writes
	 * it with sec_putDoData and reloads.
	 */
	TextWatcher tw = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}   
        public void afterTextChanged(Editable inputEditable) {
        	String input;
        	// Waits for the terminating "\n"; until then the characters simply build up in the
        	// field.
        	if (inputEditable.length() > 0 &&  inputEditable.toString().subSequence(inputEditable.length() - 1, inputEditable.length()).equals("\n")) {
				input = inputEditable.toString().subSequence(0, inputEditable.length() - 1).toString();
				// Clearing the field makes afterTextChanged run again with empty text, and the
				// length check above ignores that call.
				barcodeHandler.setText("");
				
				if (input.length() > 0) {
					// apostrofy w kodzie nie mogą zmienić zapytania
					String inputSQL = input.replace("'", "''");
					sec_SQLite sec_db = new sec_SQLite(context);
					// The barcode is matched in ses_tw_op, whose ilosc is the quantity that one
					// scan adds.
					Cursor c = sec_db.select_one_field("ses_tw_op", "ilosc, idtw", "kodkreskowy = '" + inputSQL + "'");
					// Only exactly one match counts; zero or several fall through to the ses_tw
					// lookup below.
					if (c.getCount() == 1) {
				 		if (!c.isNull(0) && !c.isNull(1)) {
				 			int lp = 0;	
				 			{
				 				sec_SQLite sec_db2 = new sec_SQLite(context);
				 				// lp becomes the order's row count plus one; with the default "lp
				 				// DESC" sort, a scanned good moves to the top after the reload.
				 				Cursor c2 = sec_db2.select_one_field("ses_dp", "count()+1", "idzo = " + idzoL);
				 				if (c2.getCount() > 0) lp = c2.getInt(0);
				 				c2.close();
				 				double iloscc = 0;
				 				// The current working quantity of this good on the order, or 0 if
				 				// it has no row yet; a pack quantity of 6 on top of 2 gives 8.0.
				 				c2 = sec_db2.select_one_field("ses_dp", "_ILOSC, iloscwp", "idzo=" + idzoL + " AND idtw = " + c.getString(1));
								if (c2.getCount() > 0 && !c2.isNull(0))
									iloscc = c2.getDouble(0);
								c2.close();
								iloscc += c.getDouble(0); 
								double cena = 0;
								for (int i=0;i<twList.size();i++) {
									if (twList.get(i).get("idtw").equals(c.getString(1))) { 
										// The price is cut from the displayed text by dropping its
										// three-character suffix, so "12.50 zł" gives 12.50;
										// "<brak>" leaves the price at 0.
										if (!"<brak>".equals(twList.get(i).get("cena"))) cena = Double.parseDouble(twList.get(i).get("cena").replace(",", ".").substring(0,twList.get(i).get("cena").length() - 3)); 
										twList.get(i).put("_ILOSC", String.valueOf(iloscc));
									}
								}
								// A price already stored on the order row takes precedence over
								// the displayed one.
								c2 = sec_db.select_one_field("ses_dp", "cena", "idzo=" + idzoL + " AND idtw = " + c.getString(1));
								if (c2.getCount() > 0 && !c2.isNull(0))
									cena = c2.getDouble(0); 
	 				 			sec_db2.close();
								c2.close();
								sec_putDoData(idzoL, c.getString(1), String.valueOf(iloscc), "_ILOSC", String.valueOf(cena), lp);
								// The listener is detached here until the reload below attaches
								// it again.
								barcodeHandler.removeTextChangedListener(tw);
				 			}
				 		} else {// nieprawidłowy kod kreskowy
				 			Toast.makeText(context, "Nieprawidłowy kod kreskowy.", Toast.LENGTH_SHORT).show();
				 			barcodeHandler.removeTextChangedListener(tw);
				 		}
					} else {
						// Without a single ses_tw_op match, a single ses_tw match on kodpaskowy
						// only detaches the listener and changes no quantity; anything else shows
						// the invalid-barcode toast.
						Cursor mCursor = sec_db.select_one_field("ses_tw", "idtw", "kodpaskowy = '" + inputSQL + "'");
						int mCount = mCursor.getCount();
						mCursor.close();
						if (mCount == 1) {
							barcodeHandler.removeTextChangedListener(tw);
							// Jest idtw
						} else {
							Toast.makeText(context, "Nieprawidłowy kod kreskowy.", Toast.LENGTH_SHORT).show();
				 			barcodeHandler.removeTextChangedListener(tw);
						}
						
					}
					// In every branch the reload below runs, and its onPostExecute reattaches the
					// listener.
					c.close();
					sec_db.close();
					/* Uruchom AsyncTask (wczytajDane()) */
					if (wczytajDane_asyncTask != null) {
						wczytajDane_asyncTask.cancel(true);
					}
					wczytajDane_asyncTask = new WczytajDane().execute();
		       }
			}
        }

    };
	
	/**
	 * Writes one working quantity for good towar_id into order idzo: the UPDATE changes
	 * kolumna_ilosc, cena and lp, and if it touches no row, a new ses_dp row is inserted. lp -1
	 * writes a null lp. Static, so it uses the static grupacenL, rabatF and typcenyL.
	 */
	private static void sec_putDoData(long idzo, String towar_id, String ilosc, String kolumna_ilosc, String nowa_cena, int lp) {
		sec_SQLite sec_db = new sec_SQLite(context, true);
		int idtw = 0;
		int nazwa = 1;
		int jm = 2;
		int stvat = 3;
		String tw_id = "";
		String tw_jm = "";
		String tw_stvat = "";
		double cenaF = 0;
		double stvatF = 0;
		String[] cols = { "idtw", "nazwa", "jm", "vatsp" };
		// Looks up the good's id, unit and VAT key; if the good is missing, tw_id stays empty.
		Cursor mCursor = sec_db.select_obj("ses_tw", cols, "idtw = " + towar_id);
		if (mCursor != null && mCursor.getCount() > 0) {
			tw_id = mCursor.getString(idtw);
			mCursor.getString(nazwa);
			tw_jm = mCursor.getString(jm);
			tw_stvat = mCursor.getString(stvat);
		}
		if (mCursor != null) mCursor.close();
		String[] cols1 = { "cena" };
		// The base price comes from the ses_cn row for the order's price group and stays 0 when
		// there is none.
		mCursor = sec_db.select_obj("ses_cn", cols1, "idpm = " + tw_id
				+ " AND typ = " + Long.toString(grupacenL));
		if (mCursor != null && mCursor.getCount() > 0) {
			cenaF = mCursor.getDouble(0);
		}
		mCursor.close();

		// vat
		String[] cols2 = { "wartosc" };
		mCursor = sec_db.select_obj("ses_vat", cols2, "idxt = " + tw_stvat);
		if (mCursor != null && mCursor.getCount() > 0) {
			stvatF = mCursor.getDouble(0);
		}
		if (mCursor != null) mCursor.close();

		// jeśli nowa_cena jest pusta, to pobierz cenę z bazy
		if ("".equals(nowa_cena)) {
			double cena;
			// An empty nowa_cena is replaced by a computed price. With cenaF 10, VAT 0.23 and
			// rabatF 10, the gross case gives 10 * 1.23 * 90 / 100 = 11.07 and the net case gives
			// 9.0.
			if (typcenyL == 1 && grupacenL != 4) {
				// cena brutto,
				cena = cenaF * (1 + stvatF) * (100 - rabatF) / 100;
			} else {
				// cena netto
				cena = cenaF * (100 - rabatF) / 100;
			}
			nowa_cena = String.valueOf(cena);
		}
		
		// aktualizacja ilosci
		String[] cols3 = { kolumna_ilosc, "cena", "lp" };
		// lp -1 maps to a null lp column; any other value is written as text, so callers passing 0
		// set lp to 0.
		String[] vals = { ilosc, nowa_cena, (lp == -1 ? null : String.valueOf(lp)) };

		// update_obj returning 0 means no row exists yet for this order and good, so the insert
		// below creates it.
		if (sec_db.update_obj("ses_dp", cols3, vals, "idzo = "
				+ Long.toString(idzo) + " AND idtw = " + tw_id) == 0) {
			// jeśli update się nie uda(rowid = 0), to dodaj rekord

			String[] cols4 = { "idzo", "idtw", kolumna_ilosc, "jm", "iloscwp", "jmwp", "stvat", "grupacen", "cena",
							   "wartNetto", "wartVat", "cenaBaza" };
			// The quantity goes into kolumna_ilosc and iloscwp, but the committed ilosc is left
			// unset, so cancel removes a row created in this session. wartNetto and wartVat use
			// the ses_cn price, not nowa_cena: with cenaF 10, quantity 3, rabatF 10 and VAT 0.23
			// they are 27.0 and 6.21.
			String[] vals1 = { Long.toString(idzo), tw_id, ilosc, tw_jm, ilosc, tw_jm, tw_stvat,
					Long.toString(grupacenL), nowa_cena, Double.toString((100 - rabatF) * cenaF * Double.parseDouble(ilosc) / 100),
					Double.toString((100 - rabatF) * cenaF * Double.parseDouble(ilosc) / 100 * stvatF), null};
			long rowid = sec_db.insert_obj("ses_dp", cols4, vals1);
			// After a successful insert, idzp is set to the new row's own _ID.
			if (rowid != -1)
				sec_db.execSQL("UPDATE ses_dp SET idzp = "
						+ Long.toString(rowid) + " WHERE _ID = "
						+ Long.toString(rowid));
			String.valueOf(rowid);
		}
		sec_db.close();
	}

	/**
	 * Undoes the session: working quantities revert to the committed ones, and rows without a
	 * committed quantity are deleted. The scroll position is not saved here.
	 */
	private void sec_onAnuluj_toDo() {
		/*
		 * UWAGA W momencie UNDO należy anulować wszystkie zmiany z TABELA
		 * ses_dp
		 */
		sec_SQLite sec_db = new sec_SQLite(getApplicationContext(), true); // editable true
		// Copies back only for this order's rows; for example, a row changed from 2 to 5 returns
		// to 2.
		sec_db.execSQL("UPDATE ses_dp SET _ILOSC = ilosc"
				+ " WHERE idzo = " + Long.toString(idzoL));
		sec_db.execSQL("DELETE FROM ses_dp WHERE (ilosc = 0 OR ilosc IS NULL)"
				+ " AND idzo = " + Long.toString(idzoL));
		sec_db.close();
		// Notifies the same document update as the save path before closing.
		sec_flying_methods.sec_updDkData(getApplicationContext(), idzoL,
				grupacenL, rabatF, typcenyL);
		finish();
	}

	/**
	 * Makes the working quantities final, deletes rows whose new quantity is 0 or null (for
	 * example, rows zeroed through the dialog), stores the scroll position and closes.
	 */
	private void sec_onZapisz_toDo() {
		/*
		 * Zaznaczanie wszystkich pozycji do tabeli ses_dp jako edytowane
		 * Zapisywanie ilości towarów w pozycji zamówienia (w tabeli ses_dp)
		 */
		sec_SQLite sec_db = new sec_SQLite(getApplicationContext(), true); // editable true
		// iloscwp is set from the same _ILOSC value, so after saving ilosc and iloscwp match
		// _ILOSC.
		sec_db.execSQL("UPDATE ses_dp SET ilosc = _ILOSC, iloscwp = _ILOSC"
				+ " WHERE idzo = " + Long.toString(idzoL));
		sec_db.execSQL("DELETE FROM ses_dp WHERE (ilosc = 0 OR ilosc IS NULL)"
				+ " AND idzo = " + Long.toString(idzoL));
		sec_db.close();
		sec_flying_methods.sec_updDkData(getApplicationContext(), idzoL, grupacenL, rabatF, typcenyL);
		
		// zapamiętanie pozycji listy
		String[] columns = { "klucz", "wartosc" };
		// Stores the first visible row for the next load to restore; towpozlista must already be
		// set by a finished load.
		String[] values = { "DokSprzedazyAddPozycja", String.valueOf(towpozlista.getFirstVisiblePosition())};
		sec_SQLite databaseConnection = new sec_SQLite(context);
		databaseConnection.insert_obj("sec_conf", columns, values);
		databaseConnection.close();
		finish();
	}
}
