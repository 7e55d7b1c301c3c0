/*
 * Shows one product's card, chosen by the "idtw" string extra of the starting intent, in a two-tab
 * ViewPager under a custom action bar, with a left navigation drawer. onCreate sets up the bar and
 * drawer, wires the drawer entries, stores the application context and the product id in static
 * fields, and only then builds the pager. The nested fragments read those statics to open
 * sec_SQLite and query by the product id: the first fills detail fields, and the second builds an
 * expandable list of stock and price rows. Because the fragments depend on these statics, onCreate
 * must assign them before any page is created.
 */
package pl.quanelio;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.support.v4.widget.ViewDragHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

public class Towar extends FragmentActivity {

	Handler handler;
	private DrawerLayout mDrawerLayout;
	private RelativeLayout ac_synchh;
	private FrameLayout ac_zfiltr;
	private FrameLayout ac_menuleft;
	private ViewGroup actionBarLayout;
	private Button ac_sync;
	private ImageButton ac_menu;

	/**
	 * Set by the pager adapter to the position of the page it created last, not necessarily the
	 * page on screen.
	 */
	private static int activeFragmentNo;
	/**
	 * Static and shared by every Towar instance, so the fragments always query the product id of
	 * the Towar created or resumed most recently.
	 */
	private static String idtw;

	/**
	 * Static views assigned by sec_Fragment2 from its own layout each time its view is built.
	 */
	static TextView tw_kod;
	static TextView tw_nazwa;
	static TextView tw_cena;
	static TextView tw_dost;

	/**
	 * Shared handle; each fragment opens a new sec_SQLite here and closes it before returning.
	 */
	static sec_SQLite sec_db;

	/**
	 * Application context saved in onCreate; the fragments and the drawer listeners use it to open
	 * the database and start activities.
	 */
	static Context context;
	static ExpandableListView mExpandableList;

	/**
	 * Builds a WHERE clause comparing the given column with the product id, parsed as a long after
	 * trimming. For example, idtw " 42" with column "idpm" gives "idpm = 42". A non-numeric id
	 * throws NumberFormatException and a null id throws NullPointerException, so only an integer
	 * ever reaches the clause.
	 */
	private static String idtwCondition(String column) {
		return column + " = " + Long.parseLong(idtw.trim());
	}

	/**
	 * Replaces the standard action bar with an inflated custom view whose menu button toggles the
	 * drawer, and hides the favourites button. The reflection step throws if DrawerLayout or
	 * ViewDragHelper lack the named private fields; onCreate catches those exceptions, so the
	 * drawer keeps its default edge.
	 */
	private void onCreate_ActionbarDrawer() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_menu_details, null);
		actionBar.setCustomView(actionBarLayout);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		ac_menuleft = (FrameLayout) findViewById(R.id.left_drawer);
		//CZULOSC
		Field mDragger = mDrawerLayout.getClass().getDeclaredField("mLeftDragger");
		mDragger.setAccessible(true);
		ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(mDrawerLayout);
		Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
		mEdgeSize.setAccessible(true);
		int edge = mEdgeSize.getInt(draggerObj);
		// Doubles the edge strip in which a swipe opens the drawer, so an edge size of 20 px
		// becomes 40 px.
		mEdgeSize.setInt(draggerObj, edge * 2);
		//SAMO ACTIONBAR
		ImageButton ac_fav = (ImageButton) actionBarLayout.findViewById(R.id.ac_favourites);
		ac_fav.setVisibility(View.GONE);
		ImageButton ac_menu = (ImageButton) actionBarLayout.findViewById(R.id.ac_menu);
		ac_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button closes the drawer when it is open and opens it otherwise.
				if (mDrawerLayout.isDrawerOpen(ac_menuleft)){
					mDrawerLayout.closeDrawer(ac_menuleft);
				}
				else mDrawerLayout.openDrawer(ac_menuleft);
			}
		});
	}

	/**
	 * Fills the drawer's last-sync label, applies the condensed font to the entry labels and hides
	 * the add, edit and delete entries and their separator. Each navigation entry closes the
	 * drawer and starts its target activity after a delay. It uses the static context, so it must
	 * run after onCreate has assigned it.
	 */
	public void onCreate_MenuLeft() {
		String ls_date = "Ostatnia synchronizacja: " + sec_flying_methods.sec_last_sync(context);
		TextView ac_text_sync = (TextView) findViewById(R.id.ac_lastupdate);
		ac_text_sync.setText(ls_date);
		LinearLayout ac_kontrahenci = (LinearLayout) findViewById(R.id.ac_kh);
		LinearLayout ac_rozrachunki = (LinearLayout) findViewById(R.id.ac_roz);
		LinearLayout ac_towary = (LinearLayout) findViewById(R.id.ac_tow);
		LinearLayout ac_zamowienia = (LinearLayout) findViewById(R.id.ac_zam);
		TextView ac_text_kh = (TextView) findViewById(R.id.ac_text_kh);
		TextView ac_text_roz = (TextView) findViewById(R.id.ac_text_roz);
		TextView ac_text_zam = (TextView) findViewById(R.id.ac_text_zam);
		TextView ac_text_tow = (TextView) findViewById(R.id.ac_text_tow);
		TextView czt = (TextView) findViewById(R.id.ac_synchro);
		Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/RobotoCondensedLight.ttf");
		ac_text_kh.setTypeface(custom_font);
		ac_text_zam.setTypeface(custom_font);
		ac_text_tow.setTypeface(custom_font);
		ac_text_roz.setTypeface(custom_font);
		czt.setTypeface(custom_font);
		TextView ac_text_doksp = (TextView) findViewById(R.id.ac_text_doksp);
		ac_text_doksp.setTypeface(custom_font);
		RelativeLayout ac_dodaj = (RelativeLayout) findViewById(R.id.ac_dodaj);
		RelativeLayout ac_edytuj = (RelativeLayout) findViewById(R.id.ac_edytuj);
		RelativeLayout ac_usun = (RelativeLayout) findViewById(R.id.ac_usun);
		LinearLayout ac_separator2 = (LinearLayout) findViewById(R.id.ac_separator2);
		ac_separator2.setVisibility(View.GONE);
		ac_dodaj.setVisibility(View.GONE);
		ac_edytuj.setVisibility(View.GONE);
		ac_usun.setVisibility(View.GONE);
		findViewById(R.id.ac_doksp).setVisibility(View.GONE); // the card does not wire this list entry
		//HANDLER
		final Handler handler = new Handler();
		TextView ac_usr = (TextView) findViewById(R.id.ac_username);
		ac_usr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft);
				// The target activity is started 250 ms after the drawer starts closing, so the
				// close animation runs first.
				handler.postDelayed(new Runnable() { 
					public void run() {
						Intent intent = new Intent(context, O_aplikacji.class);
						startActivity(intent); 
					}
				}, 250);
			}
		});
		ac_kontrahenci.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft);
				handler.postDelayed(new Runnable() { 
					public void run() {
						Intent intent = new Intent(context, Kontrahenci.class);
						startActivity(intent); 
					}
				}, 250);
			}
		});
		ac_towary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Towary.onDataSetChanged is called before navigating to Towary, as in
				// onBackPressed.
				Towary.onDataSetChanged();
				mDrawerLayout.closeDrawer(ac_menuleft);
				handler.postDelayed(new Runnable() { 
					public void run() {
						Intent intent = new Intent(context, Towary.class);
						startActivity(intent); 
					}
				}, 250);
			}
		});
		ac_rozrachunki.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft);
				handler.postDelayed(new Runnable() { 
					public void run() {
						Intent intent = new Intent(context, Rozrachunki.class);
						startActivity(intent); 
					}
				}, 250);
			}
		});
		ac_zamowienia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft);
				handler.postDelayed(new Runnable() { 
					public void run() {
						Intent intent = new Intent(context, Zamowienia.class);
						startActivity(intent); 
					}
				}, 250);
			}
		});
		//DIALOG
		ac_synchh = (RelativeLayout) findViewById(R.id.ac_synchhh);
		ac_synchh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SynchronizacjaDialog.class);
				// The intent is started from the application context, not from an activity, and
				// Android requires FLAG_ACTIVITY_NEW_TASK in that case.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_towar);
		context = getApplicationContext();
		// A reflection failure is only printed; setup goes on with the default drawer edge.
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
		// Precondition: the intent carries extras with an "idtw" string, otherwise getExtras
		// returns null and this line throws. The id is set before the pager below creates the
		// fragments that query with it.
		idtw = getIntent().getExtras().getString("idtw");
		TextView ac_details = (TextView) findViewById(R.id.ac_details);
		// The action bar first shows the raw id; sec_Fragment1 replaces it with the product name
		// when it resumes.
		ac_details.setText(idtw);
		//FRAGMENTY
		ViewPager mViewPager = (ViewPager) findViewById(R.id.kontrahent_viewpager);
		sec_FragmentPagerAdapter msec_FragmentPagerAdapter = new sec_FragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(msec_FragmentPagerAdapter);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.khtabs);
		tabs.setViewPager(mViewPager);
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener());
	}

	@Override
	protected void onResume() {
		// Read again on every resume because the static field may have been overwritten by another
		// Towar instance.
		idtw = getIntent().getExtras().getString("idtw");
		super.onResume();
		SharedPreferences settings = getSharedPreferences("synchro", MODE_PRIVATE);
		// A stored lastUpdate value is written into the drawer's sync label. Then the whole
		// "synchro" preference file is cleared, so each stored value is shown once.
		String silent = settings.getString("lastUpdate", "0");
		if (silent!="0") {
			TextView ac_text_sync = (TextView) findViewById(R.id.ac_lastupdate);
			ac_text_sync.setText("Ostatnia synchronizacja: " + silent);
			SharedPreferences.Editor editor = settings.edit();
			editor.clear();
			editor.commit();
		}
	}

	/**
	 * Supplies the two pages: position 0 is the details fragment and position 1 is the price-list
	 * fragment.
	 */
	public class sec_FragmentPagerAdapter extends FragmentPagerAdapter {

		//========================PODLOGOWKI==============================
		public sec_FragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment2 = null;
			// getItem runs only when the pager first needs a page, which may be a neighbour of the
			// visible one.
			activeFragmentNo = position;
			switch (position) {
			case 0:
				fragment2 = new sec_Fragment1();
				Bundle args = new Bundle();
				args.putInt(sec_Fragment1.ARG_SECTION_NUMBER, position + 1);
				fragment2.setArguments(args);
				break;
			case 1:
				fragment2 = new sec_Fragment2();
				Bundle args2 = new Bundle();
				// At position 1 this stores 3, while page 0 stores 1.
				args2.putInt(sec_Fragment2.ARG_SECTION_NUMBER, position + 2);
				fragment2.setArguments(args2);
				break;
			}
			return fragment2;
		}

		@Override
		public int getCount() {
			// Must match the cases in getItem and getPageTitle; any other position gets a null
			// fragment and a null title.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Tab titles are upper-cased with the device's default locale.
			Locale locale = Locale.getDefault();
			String title;
			switch (position) {
			case 0:
				title = getString(R.string.titlet_section1).toUpperCase(locale);
				return title;
			case 1:
				title = getString(R.string.titlet_section2).toUpperCase(locale);
				return title;
			}
			return null;
		}
	}

	//=========================FRAGMENTY==================================
	//Pierwsza podlogowka "detals"
	public static class sec_Fragment1 extends Fragment {

		public static final String ARG_SECTION_NUMBER = "section_number";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.activity_towar_fragment1, container, false);
			return rootView;
		}

		/**
		 * Refills the detail fields on every resume from the tw_details row whose idtw equals the
		 * product id. Columns are read by position 1 to 6 of a "*" select, so the result depends
		 * on the table's column order. Column 3 goes to tw_cena and column 4 to tw_dost. A null
		 * column leaves that view's existing text as it is.
		 */
		public void onResume() {
			super.onResume();
			View fView = getView();
			TextView tw_kod = (TextView) fView.findViewById(R.id.tw_kod);
			TextView tw_nazwa = (TextView) fView.findViewById(R.id.tw_nazwa);
			TextView tw_cena = (TextView) fView.findViewById(R.id.tw_cena);
			TextView tw_dost = (TextView) fView.findViewById(R.id.tw_dost);
			TextView tw_vat = (TextView) fView.findViewById(R.id.tw_vat);
			TextView tw_jm = (TextView) fView.findViewById(R.id.tw_jm);
			final int twKod = 1;
			final int twNazwa = 2;
			final int twRodzaj = 3;
			final int twKatalog = 4;
			final int twVat = 5;
			final int twJm = 6;

			String[] cols = new String[]{"*"};
			sec_db = new sec_SQLite(context, false);
			Cursor mCursor = sec_db.select_obj("tw_details", cols, idtwCondition("idtw"));
			if (mCursor != null) {
				mCursor.moveToFirst();
				if(!mCursor.isNull(twKod)) { tw_kod.setText(mCursor.getString(twKod)); }
				if(!mCursor.isNull(twNazwa)) { tw_nazwa.setText(mCursor.getString(twNazwa)); }
				if(!mCursor.isNull(twRodzaj)) { tw_cena.setText(mCursor.getString(twRodzaj)); }
				if(!mCursor.isNull(twKatalog)) { tw_dost.setText(mCursor.getString(twKatalog)); }
				if(!mCursor.isNull(twVat)) { tw_vat.setText(mCursor.getString(twVat)); }
				if(!mCursor.isNull(twJm)) { tw_jm.setText(mCursor.getString(twJm)); }
				// Replaces the action bar's id text with the product name from column 2.
				ActionBar actionBar = getActivity().getActionBar();
				TextView ac_details = (TextView) actionBar.getCustomView().findViewById(R.id.ac_details);
				ac_details.setText(mCursor.getString(twNazwa));
				mCursor.close();
			}
			// A new database object is opened on each resume and closed here.
			sec_db.close();
		}
	}

	//Druga podlogowka "cenniki" - SHOWN DATA
	public static class sec_Fragment2 extends Fragment {
		public static final String ARG_SECTION_NUMBER = "section_number";
		View fView;
		
		/**
		 * Builds three groups for the expandable list: stock per code, commercial stock per code,
		 * and price lists. The first two come from sm_list4 and the third from ses_cn, all
		 * filtered by the product id. The database is opened once, used for all three queries and
		 * closed before the view is returned.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			fView = inflater.inflate(R.layout.activity_towar_fragment2, container, false);
			mExpandableList = (ExpandableListView) fView.findViewById(R.id.list_tow_OgolneCenniki);
			ArrayList<Parent> arrayParents = new ArrayList<Parent>();
			ArrayList<String> arrayChildren;
			ArrayList<String> arrayChildren1;
			tw_kod = (TextView) fView.findViewById(R.id.tw_kod);
			tw_nazwa = (TextView) fView.findViewById(R.id.tw_nazwa);
			tw_cena = (TextView) fView.findViewById(R.id.tw_cena);
			tw_dost = (TextView) fView.findViewById(R.id.tw_dost);
			Parent parent;
			sec_db = new sec_SQLite(context, false);
			String jmName;

			parent = new Parent();
			parent.setTitle("STAN MAGAZYNOWY");
			arrayChildren = new ArrayList<String>();
			String[] cols1 = new String[]{"idtw", "kod","stan","jm"};
			// "kod" is passed as the fourth argument of select_obj.
			Cursor mCursor = sec_db.select_obj("sm_list4", cols1, idtwCondition("idtw"), "kod");
			if (mCursor != null) {
			    for(int i = 0; i < mCursor.getCount(); i++){
			    	mCursor.moveToPosition(i);
			    	jmName = "";
			    	if(!mCursor.isNull(3)) { jmName = mCursor.getString(3); }
			    	// Each row becomes "kod: stan jm". A null unit leaves a trailing space, for
			    	// example "MAG1: 10 ".
			    	arrayChildren.add(mCursor.getString(1)+": "+mCursor.getString(2)+" "+jmName);
			    }
			    mCursor.close();
			}
			parent.setArrayChildren(arrayChildren);
			arrayParents.add(parent);

			parent = new Parent();
			parent.setTitle("STAN HANDLOWY");
			arrayChildren1 = new ArrayList<String>();
			String[] cols2 = new String[]{"idtw", "kod","stanHandl","jm"};
			// Same query and format as the first group, but it shows the stanHandl column instead
			// of stan.
			mCursor = sec_db.select_obj("sm_list4", cols2, idtwCondition("idtw"), "kod");
			if (mCursor != null) {
			    for(int i = 0; i < mCursor.getCount(); i++){
			    	mCursor.moveToPosition(i);
			    	jmName = "";
			    	if(!mCursor.isNull(3)) { jmName = mCursor.getString(3); }
			    	arrayChildren1.add(mCursor.getString(1)+": "+mCursor.getString(2)+" "+jmName);
			    }
			    mCursor.close();
			}
			parent.setArrayChildren(arrayChildren1);
			arrayParents.add(parent);

			parent = new Parent();
			parent.setTitle("CENNIKI:");
			arrayChildren = new ArrayList<String>();
			String typBuf="";
			String walBuf="";
			float cenaF=0;
			String cenaS="";
			String[] cols = new String[]{"idck", "typ", "cena", "waluta"};
			// Price rows are matched on the idpm column, using the same product id.
			mCursor = sec_db.select_obj("ses_cn", cols, idtwCondition("idpm"), "typ");
			if (mCursor != null) {
			    for(int i = 0; i < mCursor.getCount(); i++){
			    	mCursor.moveToPosition(i);
			    	typBuf=mCursor.getString(1);
			    	walBuf=mCursor.getString(3);
			    	// An empty or missing currency is shown as PLN.
			    	if (walBuf == null || walBuf.equals("")) { walBuf="PLN"; }
			    	cenaF=mCursor.getFloat(2);
		    		// Formats the price with two decimals in the default locale, so 12.5 becomes
		    		// "12.50", or "12,50" where the comma is the decimal separator.
		    		cenaS=String.format("%.2f", cenaF);
			    	// price list type code -> label
			    	if (typBuf.equals("8")) {
						arrayChildren.add("Bazowa: "+cenaS+" "+walBuf);
					}
			    	if (typBuf.equals("1")) {
						arrayChildren.add("Cena A: "+cenaS+" "+walBuf);
			    	}
			    	if (typBuf.equals("2")) {
						arrayChildren.add("Cena B: "+cenaS+" "+walBuf);
			    	}
			    	if (typBuf.equals("3")) {
						arrayChildren.add("Cena C: "+cenaS+" "+walBuf);
			    	}
			    	if (typBuf.equals("4")) {
						arrayChildren.add("Cena D: "+cenaS+" "+walBuf);
			    	}
			    }
				parent.setArrayChildren(arrayChildren);
				mCursor.close();
			}
			arrayParents.add(parent);
			MyCustomAdapter adapter = new MyCustomAdapter(getActivity(), arrayParents);
			mExpandableList.setAdapter(adapter);
			// Only the two stock groups start expanded; the price-list group starts collapsed.
			mExpandableList.expandGroup(0);
			mExpandableList.expandGroup(1);
			sec_db.close();
			
			return fView;
		}

		public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	    }

		public void onResume() {
			super.onResume();
		}
	}

	/**
	 * After the default back handling, this starts Towary and finishes this activity, so going
	 * back always lands on the product list. It then calls Towary.onDataSetChanged.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		Intent myIntent = new Intent(context, Towary.class);
		startActivity(myIntent);
		finish();
		Towary.onDataSetChanged();
	}

}
