/*
 * Shows one document header from ses_mg and its item rows from ses_mz in a two-tab pager, lets the
 * header be edited in mode 1, and records barcode scans as ses_pw rows. onCreate reads mode, idmg
 * and magazyn from the intent extras and loads the header into the static DokClass through
 * LoadDataMG. Later, on each resume, the first tab binds the header through placeDataMG and the
 * second rebuilds the item list through LoadDataMZ and installs the scan watcher. Shared state
 * sits in static fields (dok, action, list, idMG, modeI, context, activity), so the fragments'
 * static helpers depend on onCreate having run first. Pressing back in mode 1 either saves dok and
 * list through DokMagazynoweActions or deletes the header and item rows.
 */
package pl.quanelio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import pl.quanelio.magazyn.DokClass;
import pl.quanelio.magazyn.DokMagazynoweActions;

public class DokMagazynowyAdd extends FragmentActivity {

	/**
	 * Drawer opened and closed by the action bar menu button; its edge swipe areas are widened by
	 * reflection in onCreate_ActionbarDrawer.
	 */
	private DrawerLayout mDrawerLayout;

	private LinearLayout ac_zam_send;
	private LinearLayout ac_edytuj;
	private LinearLayout ac_edytuj_poz;
	private LinearLayout ac_dodaj;
	private LinearLayout ac_usun;
	private RelativeLayout ac_synch;

    private LinearLayout ac_cancelb;
    private LinearLayout ac_saveb;

	private LinearLayout ac_druk;
	private LinearLayout ac_send;

	/**
	 * Reassigned by placeDataMG each time the header tab resumes, so they point at that tab's
	 * views rather than the activity layout.
	 */
	private static TextView mag_kh;
	private static TextView mag_typ;
	private static TextView mag_data;
	private static TextView mag_opis;
	
	/**
	 * Field in the items tab that receives scanner input; the watcher in sec_Fragment_mz reads and
	 * clears it.
	 */
	private static EditText barcodeHandler;
	
	private FrameLayout ac_buttons;
	private FrameLayout ac_menuleft;

	private LinearLayout ac_saveandgo;
	private LinearLayout ac_zapisz;
	private LinearLayout ac_zapisz_sep;
	
	/**
	 * Header record shared by all static helpers: LoadDataMG fills it, the header tab's listeners
	 * and pickers update it, and onBackPressed saves it.
	 */
	private static DokClass dok;
	private static DokMagazynoweActions action;
	static ListView maglista;
	/**
	 * Row maps built by LoadDataMZ; the adapter's getView reads them by position and onBackPressed
	 * passes them to saveMZ.
	 */
	static List<HashMap<String, String>> list;
	static Activity activity;
	static Context context;

	static Double[] ilosc;
	/**
	 * Every ses_mg, ses_mz and ses_pw query in this class filters by this id; being static, it
	 * keeps its last value when an intent has no extras.
	 */
	private static long idMG = 0;
	/**
	 * 1 makes the header editable and asks about saving on back; 0 shows it read-only and goes
	 * back to DokMagazynowe; 2 binds nothing in placeDataMG.
	 */
	private static int modeI = 0;
	private static String magazyn;

	/**
	 * Root views of the two tabs, index 0 for the header tab and 1 for the items tab, recorded in
	 * their onResume.
	 */
	private static View activeFragment[] = {null, null};
    View view;

    Handler handler;
	

/**
 * Replaces the action bar with a custom layout, doubles the swipe edge of both drawer sides
 * through DrawerLayout's private ViewDragHelper fields, and wires the menu button to toggle the
 * left drawer; the declared exceptions all come from that reflection and onCreate catches them.
 */
@SuppressWarnings("deprecation")
private void onCreate_ActionbarDrawer () throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
	ActionBar actionBar;
	actionBar = getActionBar();
	actionBar.setDisplayShowHomeEnabled(false);
	actionBar.setDisplayShowTitleEnabled(false);
	actionBar.setDisplayShowCustomEnabled(true);
	
	ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_menu_details,	null);
	actionBar.setCustomView(actionBarLayout);

	mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
	
	ac_menuleft = (FrameLayout) findViewById(R.id.left_drawer);

	// **************************************
	// zwiakzsenie strefy przeciagania okna
	// **************************************
	Field mDragger = mDrawerLayout.getClass().getDeclaredField("mLeftDragger");
	// If a field lookup below throws, the rest of this method is skipped, including the menu
	// button wiring at the end.
	mDragger.setAccessible(true);
	ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(mDrawerLayout);

	Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
	mEdgeSize.setAccessible(true);
	int edge = mEdgeSize.getInt(draggerObj);
	// The edge width is doubled in place, e.g. an edge of 20 px becomes 40 px, so swipes starting
	// up to 40 px from the left edge open the drawer.
	mEdgeSize.setInt(draggerObj, edge * 2);
	
	Field mRightDragger = mDrawerLayout.getClass().getDeclaredField("mRightDragger");
	mRightDragger.setAccessible(true);
	ViewDragHelper rightDraggerObj = (ViewDragHelper) mRightDragger.get(mDrawerLayout);

	Field rightEdgeSize = rightDraggerObj.getClass().getDeclaredField("mEdgeSize");
	rightEdgeSize.setAccessible(true);
	int rightEdge = rightEdgeSize.getInt(rightDraggerObj);
	// Same doubling for the right-side dragger.
	rightEdgeSize.setInt(rightDraggerObj, rightEdge * 2);
	// **************************************
	
	ImageButton ac_favourites;
	ac_favourites = (ImageButton) actionBarLayout.findViewById(R.id.ac_favourites);
	ac_favourites.setVisibility(View.GONE);
	
	ImageButton ac_menu;
	ac_menu = (ImageButton) actionBarLayout.findViewById(R.id.ac_menu);
	// Tapping the menu button opens the left drawer when it is closed and closes it when it is
	// open.
	ac_menu.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
			if (mDrawerLayout.isDrawerOpen(ac_menuleft)) {
				mDrawerLayout.closeDrawer(ac_menuleft);
			} else {
				mDrawerLayout.openDrawer(ac_menuleft);
			}
		}
	});
	
	
}




	/**
	 * Order matters: context, activity, dok and action are set before the pager is built, because
	 * the fragments read these statics in their onResume, which runs only after onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magazyn_add);
		// The application context is kept statically and used by the static helpers for every
		// database handle.
		context = getApplicationContext();
		activity = this;
		dok = new DokClass();
		action = new DokMagazynoweActions(context);

		mag_kh = (TextView) findViewById(R.id.mag_odbiorca);


		// Reflection failures are only printed, so the activity still opens with the default
		// drawer edges.
		try {
			onCreate_ActionbarDrawer();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
		
		// Without extras, modeI, idMG and magazyn keep whatever values an earlier instance left in
		// the statics.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			modeI = extras.getInt("mode");
			idMG = extras.getLong("idmg");
			magazyn = extras.getString("magazyn");
		}

		
		ViewPager mViewPager = (ViewPager) findViewById(R.id.zamowienie_viewpager);
		sec_FragmentPagerAdapter pagerAdapter = new sec_FragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(pagerAdapter);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(mViewPager);
		// Installs a listener that does nothing on page changes.
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener());

        // Fills dok before any tab's onResume runs, so placeDataMG and the scan button already see
        // the loaded values.
        LoadDataMG();

        TextView ac_details = (TextView) findViewById(R.id.ac_details);
        ac_details.setText(dok.getkod());

		}


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * In mode 0, back opens DokMagazynowe and closes this screen; otherwise a yes/no dialog
	 * decides. Dismissing the dialog without choosing keeps the screen open.
	 */
	@Override
	public void onBackPressed() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		    		// Saves the header first and then the item rows from list, exactly as the tabs
		    		// last left them.
		    		action.saveMG(dok);
		    		action.saveMZ(list);
		    		finish();
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		        	// In mode 1, discarding deletes the header and item rows for the loaded
		        	// document's idmg; in other modes the screen just closes.
		        	if(modeI == 1) {
		        		sec_SQLite d = new sec_SQLite(context);
		        		d.delete_obj("ses_mg", "idmg = "+dok.getidMG());
		        		d.delete_obj("ses_mz", "idmg = "+dok.getidMG());
		        		d.close();
		        	}
		    		finish();
		            break;
		        }
		    }
		};
		
		if(modeI == 0) {
			Intent intent = new Intent(context, DokMagazynowe.class);
			startActivity(intent);
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Czy zapisać zmiany?").setPositiveButton("Tak", dialogClickListener)
			    .setNegativeButton("Nie", dialogClickListener).show();
		}

	}
	

	/**
	 * Rebuilds list from the ses_mz rows of idMG, adds the scanned quantity summed from ses_pw to
	 * each row, and binds the rows to the ListView inside view. Runs on every resume of the items
	 * tab and after each accepted scan, so each call reopens the database and replaces the
	 * adapter. Two handles are used: sec_db for the item cursor and db for the per-row sums; both
	 * close after the loop.
	 */
	public static void LoadDataMZ(View view) {
		sec_SQLite sec_db = new sec_SQLite(context);
		
		
		String[] cols = {"*"};
		// "*" returns every column, so the positions read below follow the table's column order.
		Cursor mCursor = sec_db.select_obj("ses_mz", cols, "idmg = "+DokMagazynowyAdd.idMG);

		String[] from;
		int[] to;
		

        sec_SQLite db = new sec_SQLite(context);

		// =============================================================
		// budowanie tablicy
		// =============================================================
		List<HashMap<String, String>> zoList = new ArrayList<HashMap<String, String>>();
		ilosc = new Double[(int)mCursor.getCount()];
		
		for (int i = 0; i < mCursor.getCount(); i++) {
			HashMap<String, String> hm;
			hm = new HashMap<String, String>();

			mCursor.moveToPosition(i);

            double pwIlosc = 0;

            // Columns are read by position 0..11, so the map keys depend on the column order of
            // ses_mz. Missing values leave the key absent.
            if(!mCursor.isNull(0)) hm.put("id", mCursor.getString(0));
            if(!mCursor.isNull(1)) hm.put("idmg", mCursor.getString(1));
            if(!mCursor.isNull(2)) hm.put("idmz", mCursor.getString(2));
            if(!mCursor.isNull(3)) hm.put("idtw", mCursor.getString(3));
            if(!mCursor.isNull(4)) hm.put("ilosc", mCursor.getString(4));
            if(!mCursor.isNull(5)) hm.put("kod", mCursor.getString(5));
            if(!mCursor.isNull(6)) hm.put("data", mCursor.getString(6));
            // saveMZ writes these values back, so they stay as stored; "magazynS" is the shown text.
            if(!mCursor.isNull(7)) hm.put("cena", mCursor.getString(7));
            if(!mCursor.isNull(8)) hm.put("jm", mCursor.getString(8));
            if(!mCursor.isNull(9)) hm.put("magazyn", mCursor.getString(9));
            if(!mCursor.isNull(9)) hm.put("magazynS", "magazyn "+mCursor.getString(9));
            if(!mCursor.isNull(10)) hm.put("wartNetto", mCursor.getString(10));
            if(!mCursor.isNull(11)) hm.put("lp", mCursor.getString(11));

            // suma ilosci zeskanowanych dla pozycji
            Cursor c = db.select_one_field("ses_pw", "SUM(ilosc)", "idmz = "+hm.get("idmz"));
            // SUM over no rows is NULL, which keeps pwIlosc at 0 for items not scanned yet.
            if(c.getCount() > 0 && !c.isNull(0))
                pwIlosc = c.getDouble(0);

            hm.put("pwIlosc", String.valueOf(pwIlosc));
			// Example: pwIlosc 2.5, ilosc "4", jm "m" gives "ilość: 3/4 m", since Java's %.0f
			// rounds half up; a missing ilosc or jm prints "null".
			hm.put("ilosc/ilosc", "ilość: "+String.format("%.0f", pwIlosc)+"/"+hm.get("ilosc")+" "+hm.get("jm"));
            c.close();

			zoList.add(hm);
		}
		mCursor.close();
		sec_db.close();
		db.close();
		
		// Four map keys feed four row views by index; note the "data" value is shown in
		// mz_wartosc.
		from = new String[] { "kod", "magazynS", "ilosc/ilosc", "data" };
		to = new int[] { R.id.mz_kod, R.id.mz_nazwa, R.id.mz_ilosc, R.id.mz_wartosc };
		
		// list is replaced before the adapter is built, and getView reads list by position, so
		// both always refer to the same rows.
		list = zoList;
		final SimpleAdapter adapter = new SimpleAdapter(activity, list, R.layout.activity_magazyn_pozycje_listitem, from, to) {
			@SuppressWarnings("unchecked")
			public View getView(int pos, View convertView, ViewGroup parent) {
				View view = super.getView(pos, convertView, parent);

                RelativeLayout ll = (RelativeLayout) view.findViewById(R.id.zam_ll);

                final int position = pos;

                // ____________________________________
                // progress bar
                // ____________________________________
                ProgressBar mz_progress = (ProgressBar) view.findViewById(R.id.mz_progress);

                HashMap<String, String> o = (HashMap<String, String>) list.get(position);

                String iloscS = o.get("ilosc");
                double iloscD = iloscS == null ? 0 : Double.valueOf(iloscS.replace(",", "."));
                // Progress is pwIlosc divided by ilosc times 100, rounded half up; e.g. 2 of "3"
                // gives 66.67, shown as 67. Commas become dots so "2,5" parses. A missing or zero
                // ilosc gives 0.
                int precent = iloscD == 0 ? 0 : BigDecimal.valueOf(Double.valueOf(o.get("pwIlosc").replace(",", ".")) / iloscD * 100).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                mz_progress.setProgress(precent);

				return view;
			}
		};
		// view must be the items tab root, because the list view is looked up inside it.
		maglista = (ListView) view.findViewById(R.id.magaddlista);
		maglista.setFastScrollEnabled(true);
		maglista.setAdapter(adapter);
		maglista.setTextFilterEnabled(true);
	}


    /**
     * Attaches a picker dialog to a field, chosen by table name; any tbl other than ses_kh or
     * ses_doctype attaches nothing. The column positions read in each branch follow the table
     * order, since callers pass "*".
     */
    public static void setOnClickListener(final TextView obj, final String tbl, final String col, final Activity activity) {

        switch(tbl) {
        case "ses_kh":
            obj.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sec_SQLite sec_db = new sec_SQLite(context, false);
                    // Matches nazwa against the text currently in the field, with single quotes
                    // doubled, e.g. a'b becomes a''b. An empty field gives '%%', which matches
                    // every row with a non-null nazwa.
                    Cursor mCursor = sec_db.select_one_field(tbl, col, "nazwa LIKE '%"+obj.getText().toString().replace("'", "''")+"%'");

                    // Arrays are sized to the row count; with no matches the dialog opens with an
                    // empty list.
                    final long[] idList = new long[(int) mCursor.getCount()];
                    final CharSequence[] kod_nazwa = new CharSequence[(int) mCursor.getCount()];

                    if (mCursor != null && mCursor.getCount() > 0) {
                        for (int i = 0; i < mCursor.getCount(); i++) {
                            // przesunięcie kursora na rekord o wskazanej pozycji
                            mCursor.moveToPosition(i);

                            // Each item shows columns 6 and 7 on two lines, and column 2 is kept
                            // as the id passed to setidKH.
                            kod_nazwa[i] = mCursor.getString(6)+"\n"+mCursor.getString(7);
                            idList[i] = mCursor.getLong(2);
                        }
                    }

                    sec_db.close();
                    // -1 opens the dialog with no item preselected.
                    int selectedItem = -1;

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Odbiorcy: ");
                    builder.setSingleChoiceItems(kod_nazwa, selectedItem, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking an item writes its label into the field, stores its id in
                            // dok and closes the dialog.
                            obj.setText(kod_nazwa[which]);
                            dok.setidKH(idList[which]);
                            dialog.cancel();
                        }
                    });

                    final AlertDialog alert = builder.create();
                    alert.show();

                }

            });
            break;
        case "ses_doctype":
            obj.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sec_SQLite sec_db = new sec_SQLite(context, false);
                    // Only document types whose rodzajDk is 'M' are offered; each shows column 3
                    // followed by column 2 in brackets, and column 2 becomes the type stored
                    // through settyp_dk.
                    Cursor mCursor = sec_db.select_one_field(tbl, col, "rodzajDk = 'M'");

                    final CharSequence[] kod_nazwa = new CharSequence[(int) mCursor.getCount()];
                    final String[] idList = new String[(int) mCursor.getCount()];

                    if (mCursor != null && mCursor.getCount() > 0) {
                        for (int i = 0; i < mCursor.getCount(); i++) {
                            // przesunięcie kursora na rekord o wskazanej pozycji
                            mCursor.moveToPosition(i);

                            kod_nazwa[i] = mCursor.getString(3)+" ["+mCursor.getString(2)+"]";
                            idList[i] = mCursor.getString(2);
                        }
                    }

                    sec_db.close();
                    int selectedItem = -1;

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Typy dokumentów: ");
                    builder.setSingleChoiceItems(kod_nazwa, selectedItem, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            obj.setText(kod_nazwa[which]);
                            dok.settyp_dk(idList[which]);
                            dialog.cancel();
                        }
                    });

                    final AlertDialog alert = builder.create();
                    alert.show();

                }

            });
            break;
        }

    }
	
	/**
	 * Copies the first ses_mg row for idMG into dok. Columns are listed explicitly, so positions 0
	 * to 12 match the setters below. A null column, or no matching row, leaves the value dok
	 * already had.
	 */
	public void LoadDataMG() {
		//  pobieranie danych z bazy
        sec_SQLite db = new sec_SQLite(context);
        Cursor c = db.select_one_field("ses_mg", "_ID, _STATUS, idmg, idkh, ilosc, kod, data, numerWSerii, typ_dk, netto, wartoscWz, magazyn, opis", "idmg = "+idMG);
        
        if(c != null && c.getCount() > 0) {
            c.moveToFirst();
            
            if(!c.isNull(0)) dok.setid(c.getLong(0));
            if(!c.isNull(1)) dok.setstatus(c.getLong(1));
            
            if(!c.isNull(2)) dok.setidMG(c.getLong(2));
            if(!c.isNull(3)) dok.setidKH(c.getLong(3));
            
            if(!c.isNull(4)) dok.setilosc(c.getDouble(4));
            if(!c.isNull(5)) dok.setkod(c.getString(5));
            
            if(!c.isNull(6)) dok.setdata(c.getString(6));
            if(!c.isNull(7)) dok.setnumerWSerii(c.getInt(7));
            
            if(!c.isNull(8)) dok.settyp_dk(c.getString(8));
            if(!c.isNull(9)) dok.setnetto(c.getDouble(9));
            
            if(!c.isNull(10)) dok.setwartoscWz(c.getDouble(10));
            if(!c.isNull(11)) dok.setmagazyn(c.getLong(11));
            
            if(!c.isNull(12)) dok.setopis(c.getString(12));
		}
        c.close();
		db.close();
	}

	/**
	 * Binds the header fields found in the header tab's view and, depending on modeI, either makes
	 * them editable with pickers and watchers (1), shows them read-only (0), or only looks them up
	 * (2).
	 */
	public static void placeDataMG (View view) {
		// -------------------------->>>>>>>
		// ustawianie danych
		// -------------------------->>>>>> 
		mag_kh = (TextView) view.findViewById(R.id.mag_odbiorca);
		mag_typ = (TextView) view.findViewById(R.id.mag_typ_dokumentu);
		mag_data = (TextView) view.findViewById(R.id.mag_data);
		mag_opis = (TextView) view.findViewById(R.id.mag_opis);

		
		// -------------------------->>>>>>>
		// ustawianie zdarzen
		// -------------------------->>>>>>>
		switch (modeI) {// mode = 1 --> EDIT
		case 1:
			mag_kh.setText(action.getKHkod(dok.getidKH()));
			// matches() takes a regular expression, but "<wybierz>" has no special characters, so
			// this is an exact comparison; when the field shows it, focusing the field clears it
			// for typing.
			if (mag_kh.getText().toString().matches("<wybierz>")) {
				mag_kh.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (hasFocus) mag_kh.setText("");
							}
						});
			}
			
            setOnClickListener(mag_kh, "ses_kh", "*", activity);

			mag_typ.setText("" + dok.gettyp_dk());
			// Not focusable, so a tap reaches the click listener and opens the type picker instead
			// of editing text.
			mag_typ.setFocusable(false);

            setOnClickListener(mag_typ, "ses_doctype", "*", activity);
			
			// In edit mode the value from getCurrDate replaces the loaded date in both the field
			// and dok.
			mag_data.setText(action.getCurrDate());
			dok.setdata(mag_data.getText().toString());
			// Keeps dok in step with every later edit of the date; the description below is
			// mirrored the same way.
			mag_data.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
	
					@Override
					public void afterTextChanged(Editable s) {
						dok.setdata(s.toString());
					}
				});
			
			
			mag_opis.setText(dok.getopis());
			mag_opis.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
	
				@Override
				public void afterTextChanged(Editable s) {
					dok.setopis(s.toString());
				}
			});

			
			break;
			
			
			
		// Read-only mode shows the stored values and turns off focus and clicks so no picker or
		// editing can start.
		case 0:
			mag_kh.setText(action.getKHkod(dok.getidKH()));
			mag_typ.setText(dok.gettyp_dk());
			mag_data.setText(dok.getdata());
			mag_opis.setText(dok.getopis());
			
			mag_kh.setFocusable(false);
			mag_kh.setClickable(false);
			mag_typ.setFocusable(false);
			mag_typ.setClickable(false);
			mag_data.setFocusable(false);
			mag_opis.setFocusable(false);
			
			break;
			
			
			
			
		case 2:
			break;
		}
	}
	
	/**
	 * Items tab: each resume records its root view, reloads the item list, wires the scan button,
	 * and installs the barcode watcher that turns a scanned code into a ses_pw row.
	 */
	public static class sec_Fragment_mz extends Fragment {

		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";
		/**
		 * Kept in a field so the next resume can remove the previous watcher before adding a new
		 * one.
		 */
		private TextWatcher barcodeWatcher;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.activity_magazyn_fragment2, container, false);
		}


		@Override
		public void onResume() {
			super.onResume();

			final View view = getView();
			activeFragment[1] = view;
			LoadDataMZ(view);

			Button skan = (Button) view.findViewById(R.id.footer_button);
			skan.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent(context, Barcode_scanner.class);
					intent.putExtra("idMG", idMG);
					intent.putExtra("magazyn", dok.getmagazyn());
					intent.putExtra("typDk", dok.gettyp_dk());
					// context is the application context, and starting an activity from a
					// non-activity context needs FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(intent);
				}
			});

            barcodeHandler = (EditText) view.findViewById(R.id.barcodeHandler);
            // Each resume replaces the watcher, so one scan is handled once.
            barcodeHandler.removeTextChangedListener(barcodeWatcher);
            barcodeHandler.addTextChangedListener(barcodeWatcher = new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                // kod ze skanera konczy sie znakiem nowej linii
                public void afterTextChanged(Editable inputEditable) {

                    // Acts only once the text ends in a newline; e.g. "ABC123\n" yields the code
                    // "ABC123".
                    if(inputEditable.length() > 0 && inputEditable.toString().subSequence(inputEditable.length()-1, inputEditable.length()).equals("\n")) {

                        String input = inputEditable.toString().subSequence(0, inputEditable.length()-1).toString();
                        Log.wtf("1", ""+input);
                        // Clearing the field fires this watcher again with empty text, which the
                        // length check above ignores.
                        barcodeHandler.setText("");

                        if(input.length() > 0) {
                            Log.wtf("2", ""+input);

                            String idPW = "";
                            sec_SQLite db = new sec_SQLite(context);

                            // Looks the code up in ses_tw_op first; only exactly one match is
                            // used, and that row's ilosc becomes the scanned quantity.
                            Cursor c = db.select_one_field("ses_tw_op", "ilosc, idtw", "kodkreskowy = '"+ input.replace("'", "''")+"'");
                            if(c.getCount() == 1) {
                                Log.wtf("31", ""+input);

                                // With one match but a null ilosc or idtw, nothing is inserted and
                                // no message is shown.
                                if(!c.isNull(0) &&
                                        !c.isNull(1)) {

                                    // Next idpw is the largest existing one plus one, e.g. 7 gives
                                    // "8"; on an empty table MAX is NULL, so "1" is used.
                                    Cursor helperCursor = db.select_one_field("ses_pw", "MAX(idpw)+1", null);
                                    if(helperCursor.getCount() != 0 && !helperCursor.isNull(0)) {
                                        if(helperCursor.getCount() > 0 && !helperCursor.isNull(0)) idPW = helperCursor.getString(0);
                                    } else idPW = "1";
                                    helperCursor.close();

                                    String idMZ = "";
                                    // Links the scan to this document's item row for the same
                                    // idtw; idMZ stays empty when the document has no such item.
                                    helperCursor = db.select_one_field("ses_mz", "idmz",  "idmg = "+idMG+" AND idtw = "+c.getString(1));
                                    if(helperCursor.getCount() > 0 && !helperCursor.isNull(0)) idMZ = helperCursor.getString(0);
                                    helperCursor.close();

                                    Log.wtf("41", ""+input);
                                    db.insert_obj("ses_pw", new String[] {"idpw", "idmg", "idmz", "idtw", "iddw", "ilosc"}, new String[] {idPW, String.valueOf(idMG), idMZ, c.getString(1), "0", c.getString(0)});
                                    // Reloads the list so the new row's quantity shows in the
                                    // count text and progress bar.
                                    LoadDataMZ(view);
                                }

                            } else {
                                // Zero or several ses_tw_op matches fall back to ses_tw by
                                // kodpaskowy; a single match there is recorded with quantity 1.
                                Log.wtf("32", "" + input);

                                Cursor c1 = db.select_one_field("ses_tw", "idtw", "kodpaskowy = '" + input.replace("'", "''") + "'");
                                if (c1.getCount() == 1) {

                                    Cursor helperCursor = db.select_one_field("ses_pw", "MAX(idpw)+1", null);
                                    if(helperCursor.getCount() != 0 && !helperCursor.isNull(0)) {
                                        if(helperCursor.getCount() > 0 && !helperCursor.isNull(0)) idPW = helperCursor.getString(0);
                                    } else idPW = "1";
                                    helperCursor.close();

                                    String idMZ = "";
                                    helperCursor = db.select_one_field("ses_mz", "idmz", "idmg = " + idMG + " AND idtw = " + c1.getString(0));
                                    if (helperCursor.getCount() > 0 && !helperCursor.isNull(0)) idMZ = helperCursor.getString(0);
                                    helperCursor.close();

                                    Log.wtf("42", "" + input);
                                    db.insert_obj("ses_pw", new String[]{"idpw", "idmg", "idmz", "idtw", "iddw", "ilosc"}, new String[]{idPW, String.valueOf(idMG), idMZ, c1.getString(0), "0", "1"});
                                    LoadDataMZ(view);

                                } else {
                                    // Neither table gave exactly one match, so the user is told
                                    // the barcode is invalid and nothing is stored.
                                    Toast.makeText(context, "Nieprawidłowy kod kreskowy.", Toast.LENGTH_SHORT).show();
                                }
                                c1.close();
                            }
                            c.close();
                            db.close();
                        }
                    }
                }

            });
			
		}
	}
	

	/**
	 * Header tab: each resume records its root view and rebinds the header fields through
	 * placeDataMG, so the fields always show the current dok.
	 */
	public static class sec_Fragment_mg extends Fragment {

		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.activity_magazyn_fragment1, container, false);
		}

		//
		// onResume - definiuje akcje po wznowieniu pracy z aplikacja lub wczytaniu
		// sekcji
		@Override
		public void onResume() {
			super.onResume();

			final Activity activity = getActivity();
			final View view = getView();

			activeFragment[0] = view;
			placeDataMG(view);


		}
	}

	/**
	 * Supplies exactly two pages, header then items; it is an inner class because getPageTitle
	 * reads string resources from the activity.
	 */
	public class sec_FragmentPagerAdapter extends FragmentPagerAdapter {

		public sec_FragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new sec_Fragment_mg();
				Bundle args = new Bundle();
				args.putInt(sec_Fragment_mg.ARG_SECTION_NUMBER, position + 1);
				fragment.setArguments(args);
				break;
			case 1:
				fragment = new sec_Fragment_mz();
				args = new Bundle();
				args.putInt(sec_Fragment_mz.ARG_SECTION_NUMBER, position + 2);
				fragment.setArguments(args);
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				// Titles come from string resources, uppercased in the device's default locale.
				return getString(R.string.title_activity_magazyn_fragment1).toUpperCase(l);
			case 1:
				return getString(R.string.title_activity_magazyn_fragment2).toUpperCase(l);
			}
			// Positions other than 0 and 1 get no title.
			return null;
		}
	}
}
