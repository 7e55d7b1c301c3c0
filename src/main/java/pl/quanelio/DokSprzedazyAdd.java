/*
 * Shows, edits, issues, deletes and prints one sales document: a ses_dk header row and its ses_dp
 * position rows, both keyed by idzo. Nearly all state lives in static fields shared by the
 * activity, its two tab fragments and many dialog callbacks. sec_getZoData reads the database into
 * those fields and onto the tab views, and sec_setZoData writes the header fields back to ses_dk.
 * modeI sets what the screen allows (0 viewing, 1 a new document, 2 editing, with 3 treated like 2
 * by the menu), and statusI decides which drawer actions appear; issuing writes status 40 with a
 * series number, and printing sends a text layout to a Bluetooth printer.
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

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DateFormat;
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
import pl.quanelio.data.RozrachunekAddData;
import pl.quanelio.dictionary.Slownie;
import pl.quanelio.sage.NumberGenerating;

/**
 * Being a FragmentActivity lets the two tabs be support-library fragments inside a ViewPager. The
 * document state is static, so every instance shares it, and a new instance starts with whatever
 * the previous one left until onCreate reloads it for its own idzo.
 */
public class DokSprzedazyAdd  extends FragmentActivity {
	private DrawerLayout mDrawerLayout;
	private ViewPager mViewPager;
	private ProgressDialog dialog;
	private Handler handler;
	private FrameLayout ac_buttons, ac_menuleft;
	private LinearLayout ac_saveb, ac_cancelb, ac_wstecz, ac_zapisz, ac_zapisz_sep, ac_dodaj, ac_edytuj, ac_edytuj_poz, ac_usun, ac_wystaw, ac_wystaw_sep, ac_send, ac_druk, ac_saveandgo, ac_roz;
	private ImageButton ac_menu;
    private PagerSlidingTabStrip tabs;
	private ActionBar actionBar;
	private ViewGroup actionBarLayout;
	private RelativeLayout ac_synch;
	private TextView ac_details;
	private Button ac_sync;
	private static Button zamadd_pozycje;
	final ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
	final ArrayList<Map<String, String>> filteredData = new ArrayList<Map<String, String>>();
	private static Resources resources;
	private static Activity activity;
	private static Context context;
	/**
	 * Display texts of the header fields. sec_getZoData tab 0 fills them from the database, tab 1
	 * copies them into the views, the text watchers copy user edits back, and sec_setZoData saves
	 * the description, note and issue date from them. sec_clrZoData resets all of them to empty
	 * strings and nabywca_onChange sets several to "<brak>" before applying a buyer's defaults.
	 */
	private static String zamadd_nabywcaS, zamadd_odbiorcaS, zamadd_datawystS, zamadd_opisS, zamadd_notatkaS, zamadd_cennikS, zamadd_typpS, zamadd_rabatS, zamadd_formapS,zamadd_typdkS;
	private static TextView txt_pozycje;
	private static ListView zamadd_lista;
	static EditText zamadd_notatka;
	/**
	 * modeI is 0 while viewing, 1 for a new document and 2 after either edit action or a
	 * favourites switch; 3 only arrives through the mode extra and is handled like 2 by the menu.
	 * statusI is the document status: 20 marks a new document, 40 an issued one, and 41 is set
	 * just before RozrachunekAdd is opened. activeFragmentNo records the last page the pager
	 * adapter built.
	 */
	private static int modeI, statusI, activeFragmentNo;
	/**
	 * Discount percentage passed to the position editor and to sec_updDkData. It is -1 after
	 * sec_clrZoData until a row or a buyer sets it, and 0 when the stored value is missing or the
	 * typed text cannot be parsed.
	 */
	private static double rabatF;
	/**
	 * Ids parallel to the labels shown in the pickers: the entry at index i is the id of item i.
	 * nabywca_values and odbiorca_values are rebuilt on each buyer or address picker click, while
	 * formap_values and typdk_values come from onCreate_getLists.
	 */
	private static Long[] nabywca_values, odbiorca_values, formap_values, typdk_values;
	/**
	 * Fixed codes for the price list (1 to 5) and the price type (1 Brutto, 2 Netto), built in
	 * onCreate_getLists alongside their labels.
	 */
	private static Integer[] cennik_values, typp_values;
	private static CharSequence[] cennik_items, formap_items, typdk_items;
	private static String[] typp_items;
	/**
	 * The *_selected_value fields hold chosen ids, with -1 meaning nothing chosen; sec_setValidate
	 * rejects -1 and sec_setZoData replaces it with the first list entry. idzoL keys the document
	 * in every query. khidL is the buyer, khadidL his address and odadidL the delivery address; 0
	 * means none, and a delivery address of 0 fails validation.
	 */
	private static long formap_selected_value, typdk_selected_value, typp_selected_value, cennik_selected_value, idzoL, khadidL, khidL, odadidL, odidL;
	/**
	 * Positions of the current choice inside the label arrays, passed to the single-choice dialogs
	 * as the checked item; -1 opens a dialog with nothing checked.
	 */
	private static int formap_selected, typp_selected, cennik_selected, typdk_selected;
	/**
	 * currPackSum counts the positions carrying a packing flag and currPack those flagged as
	 * packed; changeSpakowanoText shows them as "spakowano: currPack/currPackSum".
	 */
	private static int currPackSum;
	private static int currPack;
	/**
	 * Document totals rounded to two decimals by the positions tab load; bruttoBD feeds the
	 * printed total and its words. sec_setZoData rescales nettoBD and vatBD, so that load must
	 * have run before it.
	 */
	private static BigDecimal vatBD, nettoBD, iloscBD, wartoscBD, bruttoBD;
	private static BigDecimal nettoD = new BigDecimal(0);
	private static BigDecimal vatD = new BigDecimal(0);
	/**
	 * activeFragment[0] is the header tab view and activeFragment[1] the positions tab view, each
	 * stored by its fragment's onResume. The save loops treat index i as tab number i+1, and
	 * callers that rebuild the positions pass activeFragment[1].
	 */
	private static View[] activeFragment = new View[] { null, null };
	/**
	 * Index of the last picked buyer and delivery address inside their picker lists; -1 until the
	 * user picks one.
	 */
	private static int nabywca_selected = -1;
	private static int odbiorca_selected = -1;
    /**
     * kodS is the document number shown in the action bar once it is set; status_kodS falls back
     * to "robocze" when the row has none. opis is the description printed by both layouts,
     * refreshed from ses_dk by the print handler just before a layout is built.
     */
    private static String kodS, status_kodS, opis = "<brak>";
    /**
     * Tab to reopen after switching documents from the favourites list: 0 is the header, 1 the
     * positions; -1 until set.
     */
    private static int cameFromFav = -1;
	/**
	 * Value written to the printed column by sec_setZoData; it is loaded from the row and becomes
	 * 1 after a print is confirmed.
	 */
	private static long printedI = 0;

	/////////////////////////////////////////////////////?///////////////////////////////////////////////////
	private void onCreate_ActionbarDrawer() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        // Replaces the action bar with a custom view holding the menu and favourites buttons, then
        // doubles both edge drag zones of the drawer through reflection on its private
        // mLeftDragger, mRightDragger and mEdgeSize fields. If one of those fields is not found,
        // the exception leaves this method early, onCreate only prints it, and the menu and
        // favourites buttons stay without listeners.
        Field mDragger;
        int edge;

		actionBar = getActionBar();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_menu_details, null);
		actionBar.setCustomView(actionBarLayout);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
	    ac_menuleft = (FrameLayout) findViewById(R.id.left_drawer);
        //to make dragging drawer more sensitive - twice the default value
        mDragger = mDrawerLayout.getClass().getDeclaredField("mLeftDragger");
        mDragger.setAccessible(true);
        ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(mDrawerLayout);

        Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
        mEdgeSize.setAccessible(true);
        edge = mEdgeSize.getInt(draggerObj);

        mEdgeSize.setInt(draggerObj, edge * 2);

        //to make dragging drawer more sensitive - twice the default value
        mDragger = mDrawerLayout.getClass().getDeclaredField("mRightDragger");
        mDragger.setAccessible(true);
        draggerObj = (ViewDragHelper) mDragger.get(mDrawerLayout);

        mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
        mEdgeSize.setAccessible(true);
        edge = mEdgeSize.getInt(draggerObj);

        mEdgeSize.setInt(draggerObj, edge * 2);

	    ImageButton ac_menu = (ImageButton) actionBarLayout.findViewById(R.id.ac_menu);
	    // Toggles the left drawer: it closes when open and opens otherwise.
	    ac_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDrawerLayout.isDrawerOpen(ac_menuleft)){
					mDrawerLayout.closeDrawer(ac_menuleft);
				}
				else {
					mDrawerLayout.openDrawer(ac_menuleft);
				}
			}
	    });

		ImageButton favourites = (ImageButton) actionBarLayout.findViewById(R.id.ac_favourites);
		favourites.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Lists the lista_doksp documents that have an idzo and a status below 40,
				// labelled with columns 2 and 5, and checks the entry of the current document;
				// with no match the first entry is checked. Choosing an entry closes this activity
				// and opens the same activity in mode 2 for the chosen document, passing its
				// status and the visible tab.
				sec_SQLite sec_db = new sec_SQLite(context, false);
				String[] cols = new String[] { "*" };
				String tableName = "lista_doksp";
				String idzo_curr[];
				String _STATUS_curr[];
				int _curr = 0;

				String whereSQL = "idzo IS NOT NULL AND _STATUS < 40";
				Cursor mCursor = sec_db.select_obj(tableName, cols, whereSQL);
				// The three arrays follow the cursor's row order, so index which in the dialog
				// maps to the same document's idzo, status and label.
				idzo_curr = new String[mCursor.getCount()];
				_STATUS_curr = new String[mCursor.getCount()];
				CharSequence[] items = new CharSequence[mCursor.getCount()];

				if ((mCursor != null) && (mCursor.getCount() > 0)) {
					for (int i = 0; i < mCursor.getCount(); i++) {
						mCursor.moveToPosition(i);

						idzo_curr[i] = mCursor.getString(0);//idzo
						_STATUS_curr[i] = mCursor.getString(1);//_STATUS
						items[i] = mCursor.getString(2) + " \n" + mCursor.getString(5);

						if (Long.parseLong(mCursor.getString(0)) == idzoL) {
							_curr = i;
						}
					}
				}
				if (mCursor != null) mCursor.close();
				sec_db.close();
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Dokumenty");
				builder.setSingleChoiceItems(items, _curr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						long currIDZO = Long.parseLong(idzo_curr[which]);
						int currSTATUS = Integer.parseInt(_STATUS_curr[which]);

						// Remembers the visible tab, so the new instance opens on the same page
						// through the cameFromFav extra.
						if(mViewPager.getCurrentItem() == 0){
							cameFromFav = 0;
						}
						if(mViewPager.getCurrentItem() == 1){
							cameFromFav = 1;
						}

						Intent intent = new Intent(context, DokSprzedazyAdd.class);
						intent.putExtra("mode", 2);
						intent.putExtra("idzo",  currIDZO);
						intent.putExtra("status", currSTATUS);
						intent.putExtra("cameFromFav", cameFromFav);

						// This instance finishes before the new one starts; both share the static
						// fields, and the new onCreate reloads them for the chosen idzo.
						dialog.cancel();
						activity.finish();
						startActivity(intent);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}

		});
    }
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void onCreate_MenuLeft() {

		// Builds the drawer menu: it sets fonts, decides which actions are visible from modeI and
		// statusI, and wires every action. onCreate calls it after the header load, so statusI and
		// kodS already hold the document's values.
		String ls_date = "Ostatnia synchronizacja: "+sec_flying_methods.sec_last_sync(context);


	    TextView ac_text_sync = (TextView) findViewById(R.id.ac_lastupdate);
	    ac_text_sync.setText(ls_date);


		TextView ac_usr = (TextView) findViewById(R.id.ac_username);
	    LinearLayout ac_zamowienia = (LinearLayout) findViewById(R.id.ac_menu_poboczne_zam);
	    ac_zamowienia.setVisibility(View.VISIBLE);
	    LinearLayout ac_kontrahenci = (LinearLayout) findViewById(R.id.ac_menu_poboczne_kh);
	    ac_kontrahenci.setVisibility(View.GONE);

	    TextView     jeda = (TextView) findViewById(R.id.TextView011);
	    TextView     dwa = (TextView) findViewById(R.id.TextView022);
	    TextView     dwaa = (TextView) findViewById(R.id.TextView02);
	    TextView     trza = (TextView) findViewById(R.id.TextView03);
	    TextView     czt = (TextView) findViewById(R.id.TextView04);
	    TextView     pie = (TextView) findViewById(R.id.TextView05);
	    TextView     sze = (TextView) findViewById(R.id.TextView06);
	    TextView     ten = (TextView) findViewById(R.id.TextView10);
	    TextView     syn = (TextView) findViewById(R.id.ac_synchro);
	    TextView     wys = (TextView) findViewById(R.id.TextView01);
	    TextView     saw = (TextView) findViewById(R.id.saveandgoT);
		TextView     dru = (TextView) findViewById(R.id.TextViewdruk);
		TextView     wyr = (TextView) findViewById(R.id.TextViewWystRoz);

	    // Every drawer label uses one condensed font loaded from the app's assets.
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
	    saw.setTypeface(custom_font);
		dru.setTypeface(custom_font);
		wyr.setTypeface(custom_font);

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
		LinearLayout ac_wyst_roz = (LinearLayout) findViewById(R.id.ac_wystaw_roz);
	    ac_wystaw = (LinearLayout) findViewById(R.id.ac_wystaw_zam);
	    ac_wystaw_sep = (LinearLayout) findViewById(R.id.ac_wystaw_zam_sep);
	    ac_send = (LinearLayout) findViewById(R.id.ac_zam_send);
		ac_druk = (LinearLayout) findViewById(R.id.ac_druk);
		ac_saveandgo  = (LinearLayout) findViewById(R.id.ac_saveandgo);

		// Viewing mode: the bottom save bar is hidden; issuing is offered only up to status 20 and
		// editing only up to status 40.
		if (getModeI() == 0) {
			ac_wstecz.setVisibility(View.GONE);
			ac_zapisz.setVisibility(View.GONE);
	        ac_zapisz_sep.setVisibility(View.GONE);
			ac_saveandgo.setVisibility(View.GONE);
			ac_buttons.setVisibility(View.GONE);

			ac_send.setVisibility(View.VISIBLE);
			if (statusI <= 20) {
				ac_wystaw.setVisibility(View.VISIBLE);
				ac_wystaw_sep.setVisibility(View.VISIBLE);
			}

			if (statusI > 40) { // status od wystawionego w gore
	        	ac_edytuj.setVisibility(View.GONE);
	        	ac_edytuj_poz.setVisibility(View.GONE);
	        } else {
	        	ac_edytuj.setVisibility(View.VISIBLE);
	        	ac_edytuj_poz.setVisibility(View.VISIBLE);
	        }

			ac_dodaj.setVisibility(View.GONE);
		}

		// Any editing mode shows the bottom bar and save-and-issue, while edit, add, send and
		// plain issue are hidden.
		if ((getModeI() == 1) || (getModeI() == 2) || (getModeI() == 3)) {
	        ac_edytuj.setVisibility(View.GONE);
	        ac_dodaj.setVisibility(View.GONE);
	        ac_send.setVisibility(View.GONE);

	        ac_zapisz.setVisibility(View.VISIBLE);
	        ac_zapisz_sep.setVisibility(View.VISIBLE);
	        ac_buttons.setVisibility(View.VISIBLE);

	        ac_wystaw.setVisibility(View.GONE);
	        ac_wystaw_sep.setVisibility(View.GONE);
			ac_saveandgo.setVisibility(View.VISIBLE);
	    }

	    // Modes 2 and 3 hide the back action, leaving it for a new document only.
	    if ((getModeI() == 2) || (getModeI() == 3)){
	        ac_wstecz.setVisibility(View.GONE);
	    }

		// From status 40 on, printing replaces editing and issuing and ac_wyst_roz appears; the
		// next check hides ac_wyst_roz again above 40, so it shows only at exactly 40 and a status
		// of 41 hides it.
		ac_druk.setVisibility(View.GONE);
		if (statusI >= 40){
			ac_druk.setVisibility(View.VISIBLE);

			ac_edytuj.setVisibility(View.GONE);
			ac_edytuj_poz.setVisibility(View.GONE);
			ac_wystaw.setVisibility(View.GONE);
			ac_wystaw_sep.setVisibility(View.GONE);
			ac_wyst_roz.setVisibility(View.VISIBLE);
		}


		if (statusI > 40) { // status od wystawionego w gore
			ac_wyst_roz.setVisibility(View.GONE);
		}


	    // These three stay hidden whatever the branches above chose; only a handler that shows
	    // them explicitly can bring them back.
	    ac_send.setVisibility(View.GONE);
	    ac_zapisz.setVisibility(View.GONE);
	    ac_zapisz_sep.setVisibility(View.GONE);

	    // Created on the UI thread. The delayed posts below run 250 ms after the drawer is told to
	    // close, and the print thread posts its result through it so toasts and database writes
	    // happen on the UI thread.
	    handler = new Handler();

		/*	Set onClick listeners in actionbar */

		ac_wyst_roz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Marks the document 41 and saves the header, so the menu hides this action on its
				// next build. The printer socket is closed, insert_temp_pn supplies an id that is
				// loaded into RozrachunekAddData, given the buyer id and saved, and RozrachunekAdd
				// opens on it in mode 1 while this activity finishes.
				statusI = 41;
				sec_setZoData();
				DokSprzedazy.onDataSetChanged();
				ac_wyst_roz.setVisibility(View.GONE);

				if (socket != null) {
					try {
						socket.close();
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}

				Intent intent = new Intent(context, RozrachunekAdd.class);
				intent.putExtra("mode",  1);
				intent.putExtra("create", true);
				long idpn = sec_flying_methods.insert_temp_pn(context);
				intent.putExtra("_ID", idpn);
				RozrachunekAddData RAData = new RozrachunekAddData();
				RAData.setContext(context);
				RAData.loadPnData(idpn);
				RAData.setKhId(khidL);
				RAData.savePnData();

				startActivity(intent);
				finish();
			}
		});



		ac_usr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft); //close drawer
				// Opens O_aplikacji 250 ms after the drawer is told to close.
				handler.postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(context, O_aplikacji.class);
						startActivity(intent);
					}
				}, 250);
			}
		});

		ac_saveb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saves only when validation passes: the document list is told to refresh, modeI
				// drops to 0 before the header is written, and the menu switches to viewing. In
				// the loop each open tab is set read-only; index 0 reloads the fields from the
				// database and index 1 refills the header views from them, so the positions list
				// itself is not rebuilt here.
				if (sec_setValidate()) {
					DokSprzedazy.onDataSetChanged();
					modeI = 0;
					sec_setZoData();
					ac_wystaw.setVisibility(View.VISIBLE);
					ac_buttons.setVisibility(View.GONE);
					ac_edytuj_poz.setVisibility(View.VISIBLE);
					ac_edytuj.setVisibility(View.VISIBLE);
					ac_saveandgo.setVisibility(View.GONE);
					ac_zapisz.setVisibility(View.GONE);

					for (int i1 = 0; i1 < activeFragment.length; i1++) {
						if (activeFragment[i1] != null) {
							sec_setLayoutParams(i1 + 1, activeFragment[i1], 0);
							sec_getZoData(i1, activeFragment[0]);
						}
					}
				}
			}
		});

		ac_saveandgo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Save-and-issue: after the same save as ac_saveb, the document gets a series
				// number and status 40, insert_pn_from_dk runs for it, and the menu switches to
				// the issued state with printing and ac_wyst_roz shown. statusI itself is not
				// changed here; only the ses_dk row receives 40.
				DokSprzedazy.onDataSetChanged();
				if (sec_setValidate()) {
					DokSprzedazy.onDataSetChanged();
					modeI = 0;
					sec_setZoData();

					if (typdk_selected_value != -1) //wystaw dokument
					{
						// The NumberGenerating object is loaded with the ses_doctype row of the
						// chosen type and given the issue date; setNextNumerWSerii yields the
						// value stored as numerWSerii and getSeriaDkNumer the text stored as kod.
						NumberGenerating ng = new NumberGenerating(context);
						ng.loadDocTypeByWhere("idsd = " + Long.toString(typdk_selected_value));
						ng.setTargetDate(zamadd_datawystS);
						ng.findLastNumerWSerii("dk");

						String typDk = ng.getTypDk();
						String seriaDk = ng.getSeriaDk();
						long numerWSerii = ng.setNextNumerWSerii();
						String seriaDkNumer = ng.getSeriaDkNumer();

						// Status 40, kod, type, series and number go into ses_dk in one update,
						// made only inside this branch on the value saveDocType returns.
						if (seriaDkNumer == ng.saveDocType()) {

							sec_SQLite sec_db = new sec_SQLite(context, true);
							String[] cols = new String[]{"_STATUS", "kod", "typ_dk", "seria", "numerWSerii"};
							String[] vals = new String[]{"40", seriaDkNumer, typDk, seriaDk, Long.toString(numerWSerii)};
							sec_db.update_obj("ses_dk", cols, vals, "idzo = " + Long.toString(idzoL));
							sec_db.close();


							Toast.makeText(context, " Zapisano i wystawiono dokument", Toast.LENGTH_SHORT).show();
							ac_druk.setVisibility(View.VISIBLE);

						}
						// Runs whether or not the branch above was taken, with the same idzo.
						sec_flying_methods.insert_pn_from_dk(context, idzoL, 0);
						// When the header tab is open, index 0 of this loop reloads kodS from the
						// updated row, so the action bar below can show the new number.
						for (int i1 = 0; i1 < activeFragment.length; i1++) {
							if (activeFragment[i1] != null) {
								sec_setLayoutParams(i1 + 1, activeFragment[i1], 0);
								sec_getZoData(i1, activeFragment[0]);
							}
						}
						ac_wyst_roz.setVisibility(View.VISIBLE);
						ac_druk.setVisibility(View.VISIBLE);
						ac_buttons.setVisibility(View.GONE);
						ac_edytuj_poz.setVisibility(View.GONE);
						ac_edytuj.setVisibility(View.GONE);
						ac_zapisz.setVisibility(View.GONE);
						ac_saveandgo.setVisibility(View.GONE);
						ac_wystaw.setVisibility(View.GONE);

						// Shows the negated id, e.g. 15 for an idzoL of -15, until kodS replaces
						// it.
						TextView ac_details = (TextView) findViewById(R.id.ac_details);
						ac_details.setText(Long.toString(-1 * idzoL));
						// ' #set #details #jako #kod
						if (kodS != null) {
							ac_details.setText(kodS);
						}
						// -----------------------------------/
					}
				}
			}
		});

		ac_wystaw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Issues only a document already saved (mode 0); in an editing mode a toast asks
				// to save first. Validation runs before either case.
				if (sec_setValidate()) {
					if (getModeI() == 0) { //wystaw dokument
						DokSprzedazy.onDataSetChanged();
						sec_setZoData();

						if (typdk_selected_value != -1) { //wystaw dokument

							// Same numbering sequence as save-and-issue, but here
							// insert_pn_from_dk and the switch to the issued menu happen only
							// inside the branch that wrote status 40.
							NumberGenerating ng = new NumberGenerating(context);
							ng.loadDocTypeByWhere("idsd = " + Long.toString(typdk_selected_value));
							ng.setTargetDate(zamadd_datawystS);
							ng.findLastNumerWSerii("dk");

							String typDk = ng.getTypDk();
							String seriaDk = ng.getSeriaDk();
							long numerWSerii = ng.setNextNumerWSerii();
							String seriaDkNumer = ng.getSeriaDkNumer();

							if (seriaDkNumer == ng.saveDocType()) {

								sec_SQLite sec_db = new sec_SQLite(context, true);
								String[] cols = new String[]{"_STATUS", "kod", "typ_dk", "seria", "numerWSerii"};
								String[] vals = new String[]{"40", seriaDkNumer, typDk, seriaDk, Long.toString(numerWSerii)};
								sec_db.update_obj("ses_dk", cols, vals, "idzo = " + Long.toString(idzoL));
								sec_db.close();


								Toast.makeText(context, "Wystawiono dokument", Toast.LENGTH_SHORT).show();

								sec_flying_methods.insert_pn_from_dk(context, idzoL, 0);

								ac_druk.setVisibility(View.VISIBLE);
								ac_wystaw.setVisibility(View.GONE);
								ac_edytuj.setVisibility(View.GONE);
								ac_edytuj_poz.setVisibility(View.GONE);
								ac_wyst_roz.setVisibility(View.VISIBLE);
							}
						}
						// Reloads the header fields, including kodS, from the database so the
						// label below can show the new number.
						sec_getZoData(0, activeFragment[0]);

						TextView ac_details = (TextView) findViewById(R.id.ac_details);
						ac_details.setText(Long.toString(-1 * idzoL));
						// ' #set #details #jako #kod
						if (kodS != null) {
							ac_details.setText(kodS);
						}
						// -----------------------------------/
					} else {
						Toast.makeText(context, "Przed wystawieniem należy zapisać dokument", Toast.LENGTH_SHORT).show();
					}


					// Runs after either branch, so the label is refreshed even when issuing was
					// refused.
					TextView ac_details = (TextView) findViewById(R.id.ac_details);
					ac_details.setText(Long.toString(-1 * idzoL));
					// ' #set #details #jako #kod
					if (kodS != null) {
						ac_details.setText(kodS);
					}

				}
			}
		});

		ac_cancelb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// "Tak" saves and leaves editing only when validation passes; on failure the
				// dialog closes and editing continues with the toast shown.
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								if (sec_setValidate()) {
									DokSprzedazy.onDataSetChanged();
									modeI = 0;
									sec_setZoData();

									for (int i1 = 0; i1 < activeFragment.length; i1++) {
										if (activeFragment[i1] != null) {
											sec_setLayoutParams(i1 + 1, activeFragment[i1], 0);
											sec_getZoData(i1, activeFragment[0]);
										}
									}
								}
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								DokSprzedazy.onDataSetChanged();
								// Discarding deletes the ses_dk row and its lines for new or
								// view-mode documents, or ones below status 20. Other documents are
								// left as stored: mode 0 keeps onPause from saving the edits.
								if ((modeI == 1) || (modeI == 0) || ( statusI < 20))
								{
									sec_SQLite db = new sec_SQLite(context);
									db.delete_obj("ses_dk", "idzo = '" + idzoL + "'");
									db.delete_obj("ses_dp", "idzo = '" + idzoL + "'");
									db.close();

									finish();
								} modeI = 0; finish();
								break;
						}
					}
				};
				// In viewing mode there is nothing to save, so the activity closes without asking.
				if (modeI == 0){
					finish();
				} else {
					new AlertDialog.Builder(DokSprzedazyAdd.this).setMessage("Czy zapisać zmiany?").setPositiveButton("Tak", dialogClickListener)
							.setNegativeButton("Nie", dialogClickListener).show();
				}

			// These run as soon as the button is tapped, before the dialog has been answered.
			ac_saveb.setVisibility(View.GONE);
		    ac_cancelb.setVisibility(View.GONE);
		    ac_zapisz.setVisibility(View.GONE);
				ac_saveandgo.setVisibility(View.GONE);
			    ac_wystaw.setVisibility(View.VISIBLE);

			}
		});

		ac_wstecz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Backing out of a new document (mode 1) deletes it through sec_delZoData before
				// closing; other modes just close.
				DokSprzedazy.onDataSetChanged();
				mDrawerLayout.closeDrawer(ac_menuleft); //close drawer
				if (getModeI() == 1) {
					sec_delZoData();
				}

				finish();
			}
		});


		ac_dodaj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft); //close drawer
				// Only shows a notice after the drawer closes; no document is created.
				handler.postDelayed(new Runnable() {
					public void run() {
						Toast.makeText(context, "Dodawanie zamówienia z tego miejsca - w toku", Toast.LENGTH_LONG).show();
					}
				}, 250);
			}
		});

		ac_zapisz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same save sequence as ac_saveb, including the loop that reloads the header
				// fields but not the positions.
				DokSprzedazy.onDataSetChanged();
				if (sec_setValidate()) {
					DokSprzedazy.onDataSetChanged();
					modeI = 0;
					sec_setZoData();
					ac_wystaw.setVisibility(View.VISIBLE);
					ac_buttons.setVisibility(View.GONE);
					ac_saveandgo.setVisibility(View.GONE);
					ac_edytuj_poz.setVisibility(View.VISIBLE);
					ac_edytuj.setVisibility(View.VISIBLE);
					ac_zapisz.setVisibility(View.GONE);
				    for (int i1 = 0; i1 < activeFragment.length; i1++)
				    {
				        if (activeFragment[i1] != null)
				        {
				            sec_setLayoutParams(i1 + 1, activeFragment[i1], 0);
				            sec_getZoData(i1, activeFragment[0]);
				        }
				    }
				}
			}
		});

		ac_edytuj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft); //close drawer
			    // Switches to mode 2 and unlocks each open tab; the loop also reloads the fields
			    // and refills the header views. The save, cancel and save-and-issue controls then
			    // appear while edit, add and back are hidden.
			    modeI = 2;

			    for (int i1 = 0; i1 < activeFragment.length; i1++)
			    {
			        if (activeFragment[i1] != null)
			        {
			            sec_setLayoutParams(i1 + 1, activeFragment[i1], modeI);
			            sec_getZoData(i1, activeFragment[0]);
			        }
			    }

				ac_saveandgo.setVisibility(View.VISIBLE);
				ac_saveb.setVisibility(View.VISIBLE);
	            ac_cancelb.setVisibility(View.VISIBLE);
	            ac_buttons.setVisibility(View.VISIBLE);

	            ac_edytuj.setVisibility(View.GONE);
	            ac_dodaj.setVisibility(View.GONE);
	            ac_wstecz.setVisibility(View.GONE);
			}
		});

		ac_edytuj_poz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft); //close drawer
			    // Unlocks the tabs as ac_edytuj does, then 250 ms later opens
			    // DokSprzedazyAddPozycja with the document id, discount, price list and price type
			    // as extras.
			    modeI = 2;

			    for (int i1 = 0; i1 < activeFragment.length; i1++)
			    {
			        if (activeFragment[i1] != null)
			        {
			            sec_setLayoutParams(i1 + 1, activeFragment[i1], modeI);
			        }
			    }

	            ac_buttons.setVisibility(View.VISIBLE);

	            ac_edytuj.setVisibility(View.GONE);
	            ac_dodaj.setVisibility(View.GONE);
	            ac_wstecz.setVisibility(View.GONE);

				ac_saveandgo.setVisibility(View.VISIBLE);

				handler.postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(context, DokSprzedazyAddPozycja.class);
						intent.putExtra("idzo",idzoL);
						intent.putExtra("rabat",rabatF);
						intent.putExtra("grupacen",cennik_selected_value);
						intent.putExtra("typceny",typp_selected_value);
						startActivity(intent);
					}
				}, 250);

			}
		});

		// Only the positive answer is handled; "Nie" just dismisses. After 250 ms the document's
		// type is read, the newest issued document of that type is found, and deletion goes ahead
		// only for that newest one or for any document below status 40.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						mDrawerLayout.closeDrawer(ac_menuleft); //close drawer
						handler.postDelayed(new Runnable() {
							public void run() {
								sec_SQLite sec_db = new sec_SQLite(context, true);

								Cursor mcursor = null;
								String typDK = null;
								long ID = 0;

								mcursor = sec_db.select_one_field("ses_dk", "typ_dk", "idzo = " + Long.toString(idzoL));
								if (mcursor != null && mcursor.getCount() > 0) {
									typDK = mcursor.getString(0);
								}
								if (mcursor != null) mcursor.close();

								// Finds the newest issued document of the same type, ordered by
								// date and number in the series descending and limited to one row.
								mcursor = sec_db.select_one_field("ses_dk", "_ID", "typ_dk = '" + typDK + "' AND _STATUS >= 40", "data DESC, numerWSerii DESC", "1");
								if (mcursor != null && mcursor.getCount() > 0) {
									ID = mcursor.getLong(0);
								}
								if (mcursor != null) mcursor.close();
								sec_db.close();

								// The newest document's _ID is negated before comparing, e.g. an
								// _ID of 15 matches an idzoL of -15. sec_delZoData itself still
								// refuses anything above status 40.
								if (Long.toString(-1 * ID).equalsIgnoreCase(Long.toString(idzoL)) || statusI < 40){
									sec_delZoData();
									finish();
								} else {
										Toast.makeText(context, "Usuwanie wstrzymane - można usunąć tylko ostatnią, niezsynchronizowaną fakturę", Toast.LENGTH_SHORT).show();
								}
							}
						}, 250);

						break;
				}
			}
		};

		ac_usun.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The list screen is told to refresh before the question, whatever the answer.
				DokSprzedazy.onDataSetChanged();

				new AlertDialog.Builder(DokSprzedazyAdd.this).setMessage("Czy napewno chcesz usunąć?").setPositiveButton("Tak", dialogClickListener)
						.setNegativeButton("Nie", dialogClickListener).show();

			}
		});

		ac_synch = (RelativeLayout) findViewById(R.id.ac_synchhh);
		ac_synch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DokSprzedazy.onDataSetChanged();
				Intent intent = new Intent(context, SynchronizacjaDialog.class);
				// The stored context is the application context, not an activity, so starting an
				// activity from it needs FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		/* DRUK */
		if (ac_druk != null) {
			// Printing gathers the buyer's NIP, name and address, the description, payment days
			// and sale date, reads the printer's MAC from sec_conf, builds the layout chosen by
			// the document type's szablon_wydruku and sends it over an RFCOMM socket. The buyer
			// and document lookups each sit in their own try block, so a failed one is logged and
			// leaves its default: empty text, "<brak>" or 0 days.
			ac_druk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sec_SQLite sec_debe = new sec_SQLite(context);

					String NIP              = "";
					Cursor srursor = null;
					try {
						srursor = sec_debe.select_one_field("ses_kh", "nip", "idkh = " + khidL);
						NIP = srursor.getString(0);
					} catch (Exception e) {
						Log.e("#printer #NIP" , "Error: " + Log.getStackTraceString(e));
					} finally {
						srursor.close();
					}
					/////

					try {
						srursor = sec_debe.select_one_field("ses_dk", "opis", "idzo = " + idzoL);
						// Reset before the read so a document without a description prints
						// "<brak>"; the layouts print this static field, not the local opis read
						// further down.
						opis = "<brak>";
						if (srursor.getCount() > 0 && !srursor.isNull(0)){
							opis = srursor.getString(0);
						}
					} catch (Exception e) {
						Log.e("#printer #opis" , "Error: " + Log.getStackTraceString(e));
					} finally {
						srursor.close();
					}
					////

					String adres = ""; //adres kontrahenta
					try {
						srursor = sec_debe.select_one_field("ses_ad", "*", "idkh = " + khidL);
						adres = adres + srursor.getString(7) + " " + srursor.getString(6) + "\n "//ulica numer
								+ srursor.getString(8) + " " + srursor.getString(9) + " " + srursor.getString(10);//kodpoczt, miasto, kraj
					} catch (Exception e) {
						Log.e("#printer #adres" , "Error: " + Log.getStackTraceString(e));
					} finally {
						srursor.close();
					}
					sec_debe.close();
					///////

                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                    // Enabling Bluetooth is only requested; the handler continues at once without
                    // waiting for the user's answer.
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        int REQUEST_ENABLE_BT = 1;
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }

                    ///////////////
                    //MAC drukarki
					String deviceMac = "";

					sec_SQLite sec_debe1 = new sec_SQLite(context, false);
					// The MAC comes from the sec_conf row keyed 'drukarka'. Without such a row a
					// toast asks the user to pick a printer, deviceMac keeps its empty literal and
					// the else branch below reports a communication error.
					srursor = sec_debe1.select_one_field("sec_conf", "wartosc", "klucz LIKE 'drukarka'");
					if (srursor != null) {
						if (srursor.getCount() > 0) {
							deviceMac = srursor.getString(0);
						} else {
							Toast.makeText(context, "Wybierz drukarkę w ustawieniach aplikacji.", Toast.LENGTH_LONG).show();
						}
					}
					srursor.close();
					sec_debe1.close();
					/////////////


					if (deviceMac != "") {

						// The device object is built from the stored MAC text.
						device = mBluetoothAdapter.getRemoteDevice(deviceMac);

						////dane kontrahenta
						sec_SQLite sec_db = new sec_SQLite(context, true);
						Cursor mCursor = null;

						String nazwakh = "";
						try {
							mCursor = sec_db.select_one_field("ses_kh", "nazwa", "idkh = " + khidL);
							nazwakh = mCursor.getString(0);//nazwa
						} catch (Exception e) {
							Log.e("#printer #nazwaKH", "Error: " + Log.getStackTraceString(e));
						} finally {
							mCursor.close();
						}
						/////

						// liczenie dni do platnosci
						String formaplatn = "";
						// The payment days come in two steps: the payment form id stored on the
						// document, then its dni in ses_fplat. If either step fails dni stays 0
						// and the due date equals the sale date.
						int dni = 0;
						try {
							mCursor = sec_db.select_one_field("ses_dk", "formaplatn", "idzo  = '" + idzoL + "'");
							formaplatn = mCursor.getString(0);
						} catch (Exception e) {
							Log.e("#printer #formaPlatn", "Error: " + Log.getStackTraceString(e));
						} finally {
							mCursor.close();
						}

						try {
							mCursor = sec_db.select_one_field("ses_fplat", "dni", "idxt = " + formaplatn);
							dni = mCursor.getInt(0);
						} catch (Exception e) {
							Log.e("#printer #dniDoPlatn", "Error: " + Log.getStackTraceString(e));
						} finally {
							mCursor.close();
						}
						///

						String date = "";
						try {
							// The sale date is the base of the due date; both layouts parse it as
							// yyyy-MM-dd.
							mCursor = sec_db.select_one_field("ses_dk", "datasp", "idzo  = " + idzoL);
							date = mCursor.getString(0);
						} catch (Exception e) {
							Log.e("#printer #dataSprzedazy", "Error: " + Log.getStackTraceString(e));
						} finally {
							mCursor.close();
						}



						String opis = "";
						try {
							mCursor = sec_db.select_one_field("ses_dk", "opis", "idzo = " + idzoL);
							if (!mCursor.isNull(0)) {
								opis = mCursor.getString(0);//opis
							}
						} catch (Exception e) {
							Log.e("#printer #opis", "Error: " + Log.getStackTraceString(e));
						} finally {
							mCursor.close();
						}
						///



						sec_db.close();

						PrintGenerator printGenerator = null;

						sec_SQLite sec_db1 = new sec_SQLite(context);

						// The template is looked up by the type chosen in the header
						// (typdk_selected_value): 0 selects defaultPrint and 1 selects print1.
						mCursor = sec_db1.select_one_field("ses_doctype", "szablon_wydruku", "idsd = " + Long.toString(typdk_selected_value));

						switch(mCursor.getInt(0)) {
							case 0:
								printGenerator = defaultPrint(nazwakh, adres ,NIP, dni, date);
								break;
							case 1:
								printGenerator = print1(nazwakh, adres ,NIP, dni, date);
								break;
						}
						mCursor.close();
						sec_db1.close();
						// ////////////////

						if (socket == null || !socket.isConnected()) {
                            // A new socket is created unless the last one is still connected, which
                            // later prints then reuse. The UUID is the standard Bluetooth Serial
                            // Port Profile id used for RFCOMM links.
                            UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                            try {
                                socket = device.createRfcommSocketToServiceRecord(MY_UUID);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

						}
						// A short first job sends one space followed by the bytes of
						// WoosimCmd.printData(); it starts at once on the same socket object that
						// the layout job uses 3 s later.
						ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
						byte[] myLine = " ".getBytes();

						buffer.append(myLine, 0, myLine.length);

						buffer.append(WoosimCmd.printData(), 0, WoosimCmd.printData().length);

                        ConnectThread ct2 = new ConnectThread(device, socket, buffer.toByteArray());
                        ct2.mBluetoothAdapter = mBluetoothAdapter;
                        ct2.start();
                        // Built here, because a ConnectThread makes its Handler on the thread that
                        // builds it; the 3 s pause and the wait for the printer run on their own
                        // thread, so the screen keeps responding.
                        final ConnectThread job = new ConnectThread(device, socket, printGenerator.Print().toByteArray());
                        job.mBluetoothAdapter = mBluetoothAdapter;
                        ct = job;
                        Toast.makeText(context, "Wysyłanie...", Toast.LENGTH_SHORT).show();
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                job.start();

                                int cc = 0;
                                // Waits at most 24 checks of 250 ms, about 6 s, for the socket to
                                // report a connection.
                                while(!socket.isConnected())
                                {
                                    try {
                                        Thread.sleep(250);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    cc++;
                                    if (cc >= 24) break;
                                }
                                final boolean connected = socket.isConnected();
                                // The outcome is handed to the UI thread. On success printed
                                // becomes 1 both in ses_dk and in printedI, and sec_setZoData then
                                // rewrites the header with that value; otherwise only an error
                                // toast appears.
                                handler.post(new Runnable() {
                                    public void run() {
                                        if (connected) {

                                            sec_SQLite sec_d = new sec_SQLite(context, true);
                                            sec_d.update_one_field("ses_dk", "printed", "1", "idzo = " + Long.toString(idzoL));
                                            Toast.makeText(context, "Wydrukowano..", Toast.LENGTH_SHORT).show();
                                            printedI = 1;
                                            sec_d.close();
                                            sec_setZoData();
                                        } else {
                                            Toast.makeText(context, "Błąd komunikacji z drukarką..", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }).start();
					} else {
						// Reached when no printer MAC was found in sec_conf.
						Toast.makeText(context, "Błąd komunikacji z drukarką..", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}


		sec_SQLite _db = new sec_SQLite(context);
		// ac_wyst_roz is hidden when ses_rl already holds a row whose idpndk equals this
		// document's idzo.
		Cursor c = _db.select_one_field("ses_rl", "*", "idpndk = '" + idzoL +"'");

		if(c.getCount() > 0)
		{
			ac_wyst_roz.setVisibility(View.GONE);
		}

		c.close();
		_db.close();
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice device;
    /**
     * Instance fields shared by the print handler and the lifecycle methods. The socket is reused
     * while it reports a connection and closed in onPause, onDestroy, onBackPressed and before
     * RozrachunekAdd opens, so the next print after any of those creates a new one.
     */
    BluetoothSocket socket;
    ConnectThread ct;

	/**
	 * Builds the gross-only layout titled "Dokument rozliczeniowy" in a 69-character width:
	 * centred number, sale date, seller from ses_wl, buyer block, description, one entry per
	 * listed position with quantity, VAT rate, gross unit price and gross value, then the total in
	 * figures and words, the payment form and the due date. Positions are taken from the on-screen
	 * list, so the positions tab must have been loaded.
	 */
	private PrintGenerator print1(String nazwakh, String adres, String NIP, int dni, String date) {

		Calendar c = Calendar.getInstance();
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// On a parse failure the calendar keeps the current time, so the due date then counts
			// from today.
			c.setTime(formatter.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Adding days rolls over month ends, e.g. day 25 plus 14 days in a 31-day month gives day
		// 8 of the next month.
		c.add(Calendar.DAY_OF_MONTH, dni);

		PrintGenerator printGenerator = new PrintGenerator();

		printGenerator.setlinespace(28);

		printGenerator.addRow("---------------------------------------------------------------------\n");
		printGenerator.addRow("                    Dokument rozliczeniowy\n");

		// Wyśrodkowanie numeru dokumentu
		int l = 69;
		// Left padding that centres the number in 69 columns, e.g. a 15-character kodS gets (69 -
		// 15) / 2 = 27 spaces; a number longer than 69 gets none because the loop does not run for
		// a negative count.
		l = (l - kodS.length()) / 2;

		String sp = "";
		for (int w = 0; w < l; w++) {
			sp = sp + " ";
		}

		//Dane sprzedawcy
		sec_SQLite sec_db = new sec_SQLite(context);
		// Seller details come from ses_wl, queried without a filter, and fill the seller block
		// below.
		Cursor cur = sec_db.select_one_field("ses_wl", "nazwa, nip, kodpocztowy, miasto, ulica, nrlokalu", null);

		String nazwa = cur.getString(0);
		String nip = cur.getString(1);
		String kodpocztowy = cur.getString(2);
		String miasto = cur.getString(3);
		String ulica = cur.getString(4);
		String nrlokalu = cur.getString(5);
		cur.close();
		sec_db.close();

		printGenerator.addRow(sp + kodS + "\n");

		printGenerator.addRow("\n");

		printGenerator.addRow("Data sprzedaży:   " + zamadd_datawystS + "\n");

		printGenerator.addRow("Sprzedawca:\n" + " " + nazwa + ", \n " + nip + " \n " + ulica + " " + nrlokalu + "\n " + kodpocztowy + " " + miasto + "\n");

		printGenerator.addRow("Nabywca:\n");

		printGenerator.addRow(" " + nazwakh + "\n");
		printGenerator.addRow(" " + adres + "\n");
		printGenerator.addRow("NIP: " + NIP + "\n");

		printGenerator.addRow("Opis dokumentu: " + opis + "\n");

		printGenerator.addRow("---------------------------------------------------------------------\n");
		// //////////////

		// list view start
		printGenerator.addRow("Lp.  Nazwa towaru\n");
		printGenerator.addRow("         Jm    Ilość    Stawka              Cena            Wartość\n");
		printGenerator.addRow("                           VAT            brutto             brutto\n");
		printGenerator.addRow("---------------------------------------------------------------------\n");

		// Each list item is the map built by the positions tab load, carrying idtw and nazwa; its
		// amounts are fetched again from ses_dp by idzo and idtw.
		ListView lv = (ListView) findViewById(R.id.zamadd_lista);

		sec_SQLite sec_db1 = new sec_SQLite(context, true);
		Cursor cr = null;

		// Tworzenie struktury <TypStawki_VAT_kwota VAT>
		HashMap<String, Double> stopkaVat = new HashMap<String, Double>();

		for (int i = 0; i < lv.getCount(); i++) {
			//Pobranie pozycji z ListView
			@SuppressWarnings("unchecked")
			HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(i);
			String idtw = o.get("idtw");

			// Dane o pozycji
			String jm = "0";
			double ilosc = 0;
			String stawkaVat = "0";
			double cenaBrutto = 0;
			double wartoscBrutto = 0;

			// A failed query keeps the defaults, "0" for unit and rate and zero amounts, and the
			// position still prints.
			try {
				// The gross unit price is computed in SQL as (wartNetto + wartVat) / ilosc. jm and
				// stvat hold ids that are replaced by ses_jm's nazwa and ses_vat's kod when a
				// matching row exists.
				cr = sec_db1.select_one_field("ses_dp", "jm, ilosc, stvat, ((wartNetto+wartVat)/ilosc), (wartNetto+wartVat)",
						"idzo = " + idzoL + " AND idtw = " + idtw);

				if (cr.getCount() > 0) {
					if (!cr.isNull(0)) {
						jm = cr.getString(0);

						Cursor helper = sec_db1.select_one_field("ses_jm", "nazwa, kod", "idxt = " + jm);
						if (helper.getCount() > 0) {
							jm = helper.getString(0);
						}
						helper.close();
					}

					if (!cr.isNull(1))
						if ((cr.getDouble(1) % 1) == 0) {
							ilosc = cr.getDouble(1);
						} else {
							ilosc = cr.getDouble(1);
						}

					if (!cr.isNull(2)) {
						stawkaVat = cr.getString(2);
						// Tworzenie struktury <stawkaVat, kwotaVat>
						if (!stopkaVat.containsKey(cr.getString(2))) {
							stopkaVat.put(cr.getString(2), 0.0);
						}

						Cursor helper = sec_db1.select_one_field("ses_vat", "kod,nazwa", "idxt = " + stawkaVat);
						if (helper.getCount() > 0) {
							stawkaVat = helper.getString(0);
						}
						helper.close();
					}

					if (!cr.isNull(3)) cenaBrutto = cr.getDouble(3);

					if (!cr.isNull(4)) wartoscBrutto = cr.getDouble(4);
				}
			} catch (Exception e) {
			} finally {
				cr.close();
			}

			// / /////////////////////////////////
			printGenerator.addRow(String.valueOf(i + 1) + ".  " + o.get("nazwa") + "\n");

			// The column widths add up to 65 characters with their separators; String.format uses
			// the device's default locale, so the decimal mark may be a comma.
			String pozycja = String.format("%11s %7.2f %10s %16.2f %17.2f", jm, ilosc, stawkaVat, cenaBrutto, wartoscBrutto);
			printGenerator.addRow(pozycja + "\n");
			Log.e("#printer #pozycja", pozycja);
			// ///////////

		}

		// /////////////////////////////////////////////////////////////////////////
		printGenerator.addRow("---------------------------------------------------------------------\n");

		// Rounded half-up to two places with the point turned into a comma, e.g. 123.455 prints as
		// 123,46.
		printGenerator.addRow("Razem do zapłaty:   " + bruttoBD.setScale(2, BigDecimal.ROUND_HALF_UP).toString().replace(".", ",") + "\n");

		sec_db1.close();

		// Slownie receives the same rounded amount as a double.
		printGenerator.addRow("Słownie:   " + Slownie.procKwotaSlownie(bruttoBD.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) + "\n");

		TextView zamadd_formap = (TextView) findViewById(R.id.zamadd_formap);
		// The payment form is read from the header tab's on-screen text.
		printGenerator.addRow("Forma płatności:   " + zamadd_formap.getText() + "\n");

		// The due date is the sale date plus dni days, formatted yyyy-MM-dd.
		printGenerator.addRow("Termin płatności:   " + formatter.format(c.getTime()) + "\n");

		printGenerator.addRow("\n\n\n\n\n\n\n\n");

		return printGenerator;

	}

	/**
	 * Builds the invoice layout titled "Faktura" with the same header and footer as print1, but
	 * each position shows quantity, VAT rate, net unit price, VAT amount, net value and gross
	 * value, and a VAT summary per rate follows the total. Like print1 it reads positions from the
	 * on-screen list and needs kodS and bruttoBD set.
	 */
	private PrintGenerator defaultPrint(String nazwakh, String adres, String NIP, int dni, String date) {
	//Dane do faktury - Data
		Calendar c = Calendar.getInstance();
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			//Setting the date to the given date
			c.setTime(formatter.parse(date));
		}catch(ParseException e){
			e.printStackTrace();
		}

		c.add(Calendar.DAY_OF_MONTH, dni);

		PrintGenerator printGenerator = new PrintGenerator();

		printGenerator.setlinespace(28);

		printGenerator.addRow("---------------------------------------------------------------------\n");
		printGenerator.addRow("                              Faktura\n");

		// Wyśrodkowanie numeru dokumentu
		int l = 69;
		l = (l - kodS.length()) / 2;

		String sp = "";
		for (int w = 0; w < l; w++) {
			sp = sp + " ";
		}

		//Dane sprzedawcy
		sec_SQLite sec_db = new sec_SQLite(context);
		Cursor cur = sec_db.select_one_field("ses_wl", "nazwa, nip, kodpocztowy, miasto, ulica, nrlokalu", null);

		String nazwa = cur.getString(0);
		String nip = cur.getString(1);
		String kodpocztowy = cur.getString(2);
		String miasto = cur.getString(3);
		String ulica = cur.getString(4);
		String nrlokalu = cur.getString(5);
		cur.close();
		sec_db.close();

		printGenerator.addRow(sp + kodS + "\n");

		printGenerator.addRow("\n");

		printGenerator.addRow("Data sprzedaży:   " + zamadd_datawystS + "\n");

		printGenerator.addRow("Sprzedawca:\n" + " " + nazwa + ", \n " + nip + " \n " + ulica + " " + nrlokalu + "\n " + kodpocztowy + " " + miasto + "\n");

		printGenerator.addRow("Nabywca:\n");

		printGenerator.addRow(" " + nazwakh + "\n");
		printGenerator.addRow(" " + adres + "\n");
		printGenerator.addRow("NIP: " + NIP + "\n");

		printGenerator.addRow("Opis dokumentu: " + opis + "\n");

		printGenerator.addRow("---------------------------------------------------------------------\n");
		// //////////////

		// list view start
		printGenerator.addRow("Lp.  Nazwa towaru\n");
		printGenerator.addRow("           Jm  Ilość  Stawka    Cena    Kwota    Wartość     Wartość \n");
		printGenerator.addRow("                         VAT   netto      VAT      netto      brutto \n");
		printGenerator.addRow("---------------------------------------------------------------------\n");

		ListView lv = (ListView) findViewById(R.id.zamadd_lista);

		sec_SQLite sec_db1 = new sec_SQLite(context, true);
		Cursor cr = null;

		// Tworzenie struktury <TypStawki_VAT_kwota VAT>
		HashMap<String, Double> stopkaVat = new HashMap<String, Double>();

		for (int i = 0; i < lv.getCount(); i++) {
			//Pobranie pozycji z ListView
			@SuppressWarnings("unchecked")
			HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(i);
			String idtw = o.get("idtw");

			// Dane o pozycji
			String jm = "0";
			String ilosc = "0";
			String stawkaVat = "0";
			double kwotaVat = 0;
			double cenaNetto = 0;
			double wartoscNetto = 0;
			double wartoscBrutto = 0;

			try {
				// The net unit price is wartNetto / ilosc computed in SQL; the gross value is the
				// sum of net and VAT.
				cr = sec_db1.select_one_field("ses_dp", "jm, ilosc, stvat, wartVat, (wartNetto/ilosc), wartNetto, (wartNetto+wartVat)",
						"idzo = " + idzoL + " AND idtw = " + idtw);

				if (cr.getCount() > 0) {
					if (!cr.isNull(0)) {
						jm = cr.getString(0);

						Cursor helper = sec_db1.select_one_field("ses_jm", "nazwa, kod", "idxt = " + jm);
						if (helper.getCount() > 0) {
							jm = helper.getString(0);
						}
						helper.close();
					}

					// Whole quantities print without decimals and others with two, e.g. 3.0 prints
					// "3" and 2.5 prints "2.50".
					if (!cr.isNull(1))
						if ((cr.getDouble(1) % 1) == 0) {
							ilosc = String.format("%.0f", cr.getDouble(1)); //wypisywanie ilosci bez .00 ;)
						} else {
							ilosc = String.format("%.2f", cr.getDouble(1));
						}

					if (!cr.isNull(2)) {
						stawkaVat = cr.getString(2);
						// Tworzenie struktury <stawkaVat, kwotaVat>
						if (!stopkaVat.containsKey(cr.getString(2))) {
							stopkaVat.put(cr.getString(2), 0.0);
						}

						Cursor helper = sec_db1.select_one_field("ses_vat", "kod,nazwa", "idxt = " + stawkaVat);
						if (helper.getCount() > 0) {
							stawkaVat = helper.getString(0);
						}
						helper.close();
					}

					if (!cr.isNull(3)) {
						kwotaVat = cr.getDouble(3);
						// VAT amounts are summed per stvat id, e.g. two positions at the same rate
						// with 4.60 and 2.30 give 6.90 in the summary.
						stopkaVat.put(cr.getString(2), stopkaVat.get(cr.getString(2)) + cr.getDouble(3));
					}

					if (!cr.isNull(4)) cenaNetto = cr.getDouble(4);

					if (!cr.isNull(5)) wartoscNetto = cr.getDouble(5);

					if (!cr.isNull(6)) wartoscBrutto = cr.getDouble(6);
				}
			} catch (Exception e) {
			} finally {
				cr.close();
			}

			// / /////////////////////////////////
			printGenerator.addRow(String.valueOf(i + 1) + ".  " + o.get("nazwa") + "\n");

			// Widths 13, 6, 7, 7, 8, 10 and 11 plus seven spaces fill exactly the 69-character
			// width.
			String pozycja = String.format("%13s %6s %7s %7.2f %8.2f %10.2f %11.2f ", jm, ilosc, stawkaVat, cenaNetto, kwotaVat, wartoscNetto, wartoscBrutto);
			printGenerator.addRow(pozycja + "\n\n");
			Log.e("#printer #pozycja", pozycja);
			// ///////////

		}

		// /////////////////////////////////////////////////////////////////////////
		printGenerator.addRow("---------------------------------------------------------------------\n");

		printGenerator.addRow("Razem do zapłaty:   " + bruttoBD.setScale(2, BigDecimal.ROUND_HALF_UP).toString().replace(".", ",") + "\n");

		printGenerator.addRow("Stawka VAT    Kwota VAT\n");
			// HashMap iteration order is unspecified, so the rate entries come out in no fixed
			// order; each key is turned into the rate's kod from ses_vat when a row matches.
			for (Map.Entry<String, Double> entry : stopkaVat.entrySet()) {
				String key = entry.getKey();
				Double value = entry.getValue();

				Cursor helper = sec_db1.select_one_field("ses_vat", "kod,nazwa", "idxt = " + key);
				if (helper.getCount() > 0) {
					key = helper.getString(0);
				}
				helper.close();

					String pozycja = String.format("%10s %12.2f",key, value);
					printGenerator.addRow(pozycja + "\n");
			}

		sec_db1.close();

		printGenerator.addRow("Słownie:   " + Slownie.procKwotaSlownie(bruttoBD.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) + "\n");

		TextView zamadd_formap = (TextView) findViewById(R.id.zamadd_formap);
		printGenerator.addRow("Forma płatności:   " + zamadd_formap.getText() + "\n");

		printGenerator.addRow("Termin płatności:   " + formatter.format(c.getTime()) + "\n");

		printGenerator.addRow("\n\n\n\n\n\n\n");


		return printGenerator;
	}

	/**
	 * Builds the picker lists: price list and price type are fixed, payment forms come from
	 * ses_fplat ordered by nazwa, and document types from ses_doctype rows with rodzajDK 'F'
	 * ordered by typDkNazwa. Ids and labels go into separate arrays that stay aligned by index
	 * while both columns are non-null.
	 */
	private void onCreate_getLists() {
		sec_SQLite sec_db = new sec_SQLite(context, false);
		Cursor mCursor = null;
		String[] cols;
		String tableName;

		typp_selected = 0;

		ArrayList<Integer> tempArrayL2 = new ArrayList<Integer>();
		ArrayList<String> tempArrayS2 = new ArrayList<String>();
		// Price list codes 1 to 4 stand for Cena A to D and 5 for Bazowa; nabywca_onChange matches
		// a buyer's grupacen against these codes.
		tempArrayL2.add(1); tempArrayS2.add("Cena A");
		tempArrayL2.add(2); tempArrayS2.add("Cena B");
		tempArrayL2.add(3); tempArrayS2.add("Cena C");
		tempArrayL2.add(4); tempArrayS2.add("Cena D");
		tempArrayL2.add(5); tempArrayS2.add("Bazowa");

		cennik_values = tempArrayL2.toArray(new Integer[tempArrayL2.size()]);
		cennik_items = tempArrayS2.toArray(new CharSequence[tempArrayS2.size()]);

		///////////////////////////////////////
		ArrayList<Integer> tempArrayL3 = new ArrayList<Integer>();
		ArrayList<String> tempArrayS3 = new ArrayList<String>();

		tempArrayL3.add(1); tempArrayS3.add("Brutto");
		tempArrayL3.add(2); tempArrayS3.add("Netto");

		typp_values = tempArrayL3.toArray(new Integer[tempArrayL3.size()]);
		typp_items = tempArrayS3.toArray(new String[tempArrayS3.size()]);

		/////////////////////////////////////
		cols = new String[] { "idxt", "nazwa" };
		tableName = "ses_fplat";
		mCursor = sec_db.select_obj(tableName, cols, null, "nazwa");
		// When select_obj returns null the static arrays keep whatever they held before.
		if (mCursor != null) {
			ArrayList<Long> tempArrayL = new ArrayList<Long>();
			ArrayList<String> tempArrayS = new ArrayList<String>();
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);

				if (!mCursor.isNull(0)) {
					tempArrayL.add(mCursor.getLong(0));
				}
				if (!mCursor.isNull(1)) {
					tempArrayS.add(mCursor.getString(1));
				}

			}
			formap_values = tempArrayL.toArray(new Long[tempArrayL.size()]);
			formap_items = tempArrayS.toArray(new CharSequence[tempArrayS.size()]);
		}
		/////////////////////////////////////
		cols = new String[] { "idsd", "typDkNazwa" };
		tableName = "ses_doctype";
		mCursor = sec_db.select_obj(tableName, cols, "rodzajDK = 'F'","typDkNazwa");

		if (mCursor != null) {
			ArrayList<Long> tempArrayL = new ArrayList<Long>();
			ArrayList<String> tempArrayS = new ArrayList<String>();
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);

				if (!mCursor.isNull(0)) {
					tempArrayL.add(mCursor.getLong(0));
				}
				if (!mCursor.isNull(1)) {
					tempArrayS.add(mCursor.getString(1));
				}

			}
			typdk_values = tempArrayL.toArray(new Long[tempArrayL.size()]);
			typdk_items = tempArrayS.toArray(new CharSequence[tempArrayS.size()]);
		}

		sec_db.close();
	}
	//////////////////////////////////

	private static void sec_setLayoutParams(int tabNo, View view, int modeI) {
	    switch (tabNo) {
			case 1: //ZAKLADKA 1

				EditText zamadd_nabywca = (EditText) view.findViewById(R.id.zamadd_nabywca);
				Button zamadd_clear = (Button) view.findViewById(R.id.zamadd_clear);
				TextView view1 = (TextView) view.findViewById(R.id.zamadd_odbiorca);
				TextView view2 = (TextView) view.findViewById(R.id.zamadd_datawyst);
				EditText zamadd_opis = (EditText) view.findViewById(R.id.zamadd_opis);
				TextView zamadd_cennik = (TextView) view.findViewById(R.id.zamadd_cennik);
				TextView zamadd_typp = (TextView) view.findViewById(R.id.zamadd_typp);
				EditText zamadd_rabat = (EditText) view.findViewById(R.id.zamadd_rabat);
				TextView zamadd_formap = (TextView) view.findViewById(R.id.zamadd_formap);
				TextView zamadd_typdk = (TextView) view.findViewById(R.id.zamadd_typdk);
				EditText zamadd_notatka = (EditText) view.findViewById(R.id.zamadd_notatka);

				// //////////

				if ((modeI == 1) || (modeI == 2)) {
					zamadd_nabywca.setEnabled(true);
					zamadd_clear.setEnabled(true);
					zamadd_opis.setEnabled(true);
					zamadd_rabat.setEnabled(true);
					zamadd_notatka.setEnabled(true);
					zamadd_cennik.setEnabled(true);
					zamadd_typp.setEnabled(true);
					zamadd_rabat.setEnabled(true);
					zamadd_formap.setEnabled(true);
					zamadd_typdk.setEnabled(true);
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
					zamadd_typdk.setEnabled(false);
				}

			break;

		    case 2: //ZAKLADKA 2

		        Button zamadd_pozycje = (Button) view.findViewById(R.id.zamadd_pozycje);

			if (modeI == 0) {
		            zamadd_pozycje.setEnabled(false);
					zamadd_pozycje.setVisibility(View.GONE);
			} else {
				zamadd_pozycje.setEnabled(true);
				zamadd_pozycje.setVisibility(View.VISIBLE);
			}

			break;
		}
	}
	/////////////////////////////////
	private boolean sec_setValidate() {
		boolean ret = true;

		if (odadidL == 0) //adres dostawy nie wybrany
		{
			ret = false;
			Toast.makeText(this, "Nie wskazano adresu dostawy.", Toast.LENGTH_LONG).show();
		}

		else if (cennik_selected_value == -1)
		{
			ret =  false;
			Toast.makeText(this, "Nie wskazano cennika.", Toast.LENGTH_LONG).show();
		}

		else if (typp_selected_value == -1)
		{
			ret =  false;
			Toast.makeText(this, "Nie wskazano typu ceny.", Toast.LENGTH_LONG).show();
		}

		else if (formap_selected_value == -1)
		{
			ret =  false;
			Toast.makeText(this, "Nie wskazano formy płatności.", Toast.LENGTH_LONG).show();
		}

		else if (typdk_selected_value == -1)
		{
			ret =  false;
			Toast.makeText(this, "Nie wskazano typu dokumentu.", Toast.LENGTH_LONG).show();
		}

		else { //SPRAWDZ CZY JEST POZYCJA W ZAM
			sec_SQLite sec_db = new sec_SQLite(context, true);

			Cursor mCursor = sec_db.select_one_field("ses_dp", "count(_ID)", "idzo = " + Long.toString(idzoL));

			// A missing cursor and a count of 0 both give the "Brak pozycji" message and a false
			// result.
			if (mCursor != null)
			{
				if (mCursor.getLong(0) > 0)
				{
					sec_db.close();
				} else
				{
					sec_db.close();
					Toast.makeText(this, "Brak pozycji w zamówieniu.", Toast.LENGTH_LONG).show();
					ret =  false;
				}
			} else
			{
				sec_db.close();
				Toast.makeText(this, "Brak pozycji w zamówieniu.", Toast.LENGTH_LONG).show();
				ret = false;
			}
		}

		return ret;
	}

	//////////////////////////////////
	public static int getModeI()        { return modeI;        }

	/**
	 * Writes the header fields back to the document's ses_dk row. Price list, price type and
	 * payment form still at -1 take the first entry of their lists; the document type does so only
	 * when its list has entries. Type and series codes are read from ses_doctype for the chosen
	 * idsd and stay null when no type is chosen or found.
	 */
	private static void sec_setZoData() {

		String[] cols = new String[] { "_STATUS", "data", "datasp", "khid", "khadid", "odid", "odadid", "opis", "grupacen", "typceny",
								   "rabat", "formaplatn", "netto", "vat", "notatka", "typ_dk", "seria", "printed" };
		String tableName = "ses_dk";

		if ((cennik_selected_value == -1)) {
			cennik_selected_value = cennik_values[0];
			zamadd_cennikS = cennik_items[0].toString();
		}
		if ((typp_selected_value == -1)) {
			typp_selected_value = typp_values[0];

			zamadd_typpS = typp_items[0].toString();
		}
		if ((formap_selected_value == -1)) {
			formap_selected_value = formap_values[0];
			zamadd_formapS = formap_items[0].toString();
		}
		if ((typdk_selected_value == -1) && (typdk_items.length > 0)) {
			typdk_selected_value = typdk_values[0];
			zamadd_typdkS = typdk_items[0].toString();
		}

       sec_SQLite sec_db = new sec_SQLite(context, true);
		String typDk = null;
		String seriaDk = null;

		if (typdk_selected_value != -1) {


			String[] colsTyp = new String[]{"idsd", "typDk", "seriaDk", "seriaDkSchemat", "seriaDkNumer"};
			Cursor cursor = sec_db.select_obj("ses_doctype", colsTyp, "idsd = " + Long.toString(typdk_selected_value), "typDkNazwa");
			if (cursor.getCount() > 0 && cursor != null) {
				typDk = cursor.getString(1);
				seriaDk = cursor.getString(2);
			}
			cursor.close();
		}

		// Totals are rounded to two decimals, and a zero total is replaced by the value already
		// stored, so a zero in memory never overwrites the saved netto or vat.
		nettoBD = nettoBD.setScale(2, BigDecimal.ROUND_HALF_UP);
		vatBD = vatBD.setScale(2, BigDecimal.ROUND_HALF_UP);
		if (nettoBD.compareTo(BigDecimal.ZERO) == 0){
			Cursor cursor = sec_db.select_one_field("ses_dk", "netto", "idzo = " + idzoL);
			nettoBD = BigDecimal.valueOf(cursor.getDouble(0));
			cursor.close();
		}
		if (vatBD.compareTo(BigDecimal.ZERO) == 0){
			Cursor cursor = sec_db.select_one_field("ses_dk", "vat", "idzo = " + idzoL);
			vatBD = BigDecimal.valueOf(cursor.getDouble(0));
			cursor.close();
		}

		// Values match the columns by position: data and datasp both get the issue date, and odid
		// gets the buyer id.
		String[] vals = new String[] { Integer.toString(statusI), zamadd_datawystS, zamadd_datawystS, Long.toString(khidL),
				Long.toString(khadidL), Long.toString(khidL), Long.toString(odadidL), zamadd_opisS, Long.toString(cennik_selected_value),
				Long.toString(typp_selected_value), Double.toString(rabatF), Long.toString(formap_selected_value), nettoBD.toString(), vatBD.toString(),
				zamadd_notatkaS, typDk, seriaDk, Long.toString(printedI)};
		sec_db.update_obj(tableName, cols, vals, "idzo = " + Long.toString(idzoL));

		sec_db.close();
	}

	/**
	 * Deletes the document with its positions and the ses_pn rows whose iddk is idzoL, after
	 * stepping the series counters back when the document had a number. The local statusI read
	 * from the row shadows the static field, so the decision rests on the stored status.
	 */
	private void sec_delZoData() {
		sec_SQLite sec_db = new sec_SQLite(context, true);
		Cursor cursor;
		String[] tCls=new String[5];
		int statusI = 0;
		String kod = null, typ_dk = null;
		String seriaDkSchemat;
		tCls[0] = "_STATUS";
		tCls[1] = "kod";
		tCls[2] = "typ_dk";
		tCls[3] = "seria";
		tCls[4] = "numerWSerii";
		cursor = sec_db.select_obj("ses_dk", tCls, "idzo = " + Long.toString(idzoL));
		String seriaa = null, numerWSerii = "0";

		if (cursor.getCount() > 0 && cursor != null) {
			//'#get _STATUS #and type
            statusI = cursor.getInt(0);
            kod = cursor.getString(1);
            typ_dk = cursor.getString(2);
            seriaa = cursor.getString(3);
            numerWSerii = cursor.getString(4);
		}
		cursor.close();

		// Only status 40 and below may be deleted; above that the rows stay and a toast is shown.
		// When the kod lacks "[FV]", the series counter in sec_conf is stepped back before the
		// rows and the document's receivable are removed.
		if (statusI <= 40) {
			String[] colsTyp = new String[]{"_ID", "seriaDkSchemat", "numeracjaCiagla"};
			cursor = sec_db.select_obj("ses_doctype", colsTyp, "typDk = '" + typ_dk + "' AND seriaDk ='" + seriaa + "'");
			if (cursor.getCount() > 0 && cursor != null) {
				seriaDkSchemat = cursor.getString(1);
				int ciagla = cursor.getInt(2);
				if (kod != null && !kod.contains("[FV]")) {

					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					Date today = Calendar.getInstance().getTime();
					String newDate = df.format(today);
					String dataWSerii = newDate;

					cursor.close();
					// Counter keys are built as typ_dk + "__" + seria with suffixes, e.g. type FV
					// and series A give FV__A, FV__A_data and FV__A_numer. Without a _data row the
					// date defaults to today.
					cursor = sec_db.select_one_field("sec_conf", "wartosc", "klucz = '" + typ_dk + "__" + seriaa + "_data'");
					if (cursor.getCount() > 0 && cursor != null) {
						dataWSerii = cursor.getString(0);
					}
					String newNumer = CommonUtils.fvNumber(seriaDkSchemat, kod, numerWSerii, dataWSerii, ciagla, true);
					sec_db.update_one_field("sec_conf", "wartosc", newNumer, "klucz = '" + typ_dk + "__" + seriaa + "'");
					// The stored number drops by one, e.g. "7" becomes "6".
					sec_db.update_one_field("sec_conf", "wartosc", Integer.toString(Integer.parseInt(numerWSerii)-1), "klucz = '" + typ_dk + "__" + seriaa + "_numer'");
					// The type's own counter in ses_doctype, which issuing reads, steps back too.
					NumberGenerating ng = new NumberGenerating(context);
					ng.loadDocTypeByWhere("typDk = '" + typ_dk + "' AND seriaDk = '" + seriaa + "'");
					ng.setTargetDate(ng.val_dataWSerii);
					ng.setPrevNumerWSerii();
					ng.saveDocType();
				}

			}
			cursor.close();
			///////////////////

			//' usun #dane
			sec_db.delete_obj("ses_dk", "idzo = " + Long.toString(idzoL));
			sec_db.delete_obj("ses_dp", "idzo = " + Long.toString(idzoL));
			sec_db.delete_obj("ses_pn", "iddk = " + Long.toString(idzoL));
		} else {
			Toast.makeText(this, "Dokument zsynchronizowany z Handel nie może być usunięty.", Toast.LENGTH_LONG).show();
		}
		sec_db.close();
	}
	// //////////////////////////
	private static void getandsetDefaultAdress(TextView obj, String tbl, String col, String where, String orderBy) {
		// Shows the buyer's first address and makes it his address and the delivery address. The
		// label uses columns 13, 7, 6, 8, 9 and 10, and the id comes from column 2. With no rows,
		// khadidL and odadidL keep their earlier values.
		sec_SQLite sec_db = new sec_SQLite(context, false);

		Cursor mCursor = sec_db.select_one_field(tbl, col, where, orderBy);

		ArrayList<Long> tempArrayL = new ArrayList<Long>();

		CharSequence[] items = new CharSequence[mCursor.getCount()];
		if ((mCursor != null) && (mCursor.getCount() > 0)) {
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				items[i] = mCursor.getString(13) + "\n" + mCursor.getString(7) + " " + mCursor.getString(6) + "\n" + mCursor.getString(8) + " " + mCursor.getString(9) + " "
						+ mCursor.getString(10);
				tempArrayL.add(mCursor.getLong(2));
			}
			odbiorca_values = tempArrayL.toArray(new Long[tempArrayL.size()]);
			if (obj != null) {
				obj.setText(items[0]);
			}

			khadidL = odadidL = odbiorca_values[0];
		}
		mCursor.close();
		sec_db.close();
	}

	/**
	 * Sets a click listener that queries tbl on each click and shows the rows in a single-choice
	 * dialog. The where text is fixed when the listener is set, which is why the buyer field sets
	 * it again after each text change. nazwa selects the mode: "Nabywca:" lists buyers by columns
	 * 6 and 7, "Adres dostawy:" lists addresses; both take ids from column 2.
	 */
	private static void sec_setOnClickListener(final TextView obj, final String tbl, final String col, final String where, final String nazwa,
			final String orderBy, final View fView, final Activity activity, final EditText notatka) {
		obj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {



				sec_SQLite sec_db = new sec_SQLite(context, false);

				Cursor mCursor = sec_db.select_one_field(tbl, col, where, orderBy);
				ArrayList<Long> tempArrayL = new ArrayList<Long>();

				CharSequence[] items = new CharSequence[mCursor.getCount()];

				final TextView zamadd_odbiorca = (TextView) fView.findViewById(R.id.zamadd_odbiorca);
				if ((mCursor != null) && (mCursor.getCount() > 0)) {
					for (int i = 0; i < mCursor.getCount(); i++) {
						mCursor.moveToPosition(i);
						if (nazwa.equals("Nabywca:")) {
							items[i] = mCursor.getString(6) + "\n" + mCursor.getString(7);
							tempArrayL.add(mCursor.getLong(2));
						}
						if (nazwa.equals("Adres dostawy:")) {
							items[i] = mCursor.getString(13) + "\n" + mCursor.getString(7) + " " + mCursor.getString(6) + "\n" + mCursor.getString(8) + " " + mCursor.getString(9) + " "
									+ mCursor.getString(10);
							tempArrayL.add(mCursor.getLong(2));
						}
					}

					if (nazwa.equals("Adres dostawy:")) {
						odbiorca_values = tempArrayL.toArray(new Long[tempArrayL.size()]);
					}
					if (nazwa.equals("Nabywca:")) {
						nabywca_values = tempArrayL.toArray(new Long[tempArrayL.size()]);
					}
				}
				if (mCursor != null) mCursor.close();
				sec_db.close();

				// -1 opens the dialog with no item checked.
				int selectedItem = -1;

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(nazwa);
				builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A buyer pick sets khidL, reloads the buyer's defaults into the header
						// and makes his first address the delivery address; an address pick only
						// changes odadidL. Both then refresh the debt shown in the note field.
						obj.setText(items[which]);
						if (nazwa.equals("Nabywca:")) {
							nabywca_selected = which;
							khidL = nabywca_values[nabywca_selected];
							nabywca_onChange(activeFragment[0], activity);

							getandsetDefaultAdress(zamadd_odbiorca, "ses_ad", "*", "idkh = " + Long.toString(khidL), null);
							
						}
						if (nazwa.equals("Adres dostawy:")) {
							odbiorca_selected = which;
							odadidL = odbiorca_values[odbiorca_selected];
						}

						setNotatka(notatka);


						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * Today's date as yyyy-MM-dd in the device's time zone.
	 */
	private static String sec_getCurDate() {
		Date date = Calendar.getInstance().getTime();
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = formatter.format(date);

		return strDate;
	}

	/////////////////////////////////
	private static void sec_getZoData(int tabNo, View view) {
		Cursor mCursor = null;

		String whereSQL;
		String[] cols;
		String tableName;
		String tempTypDk = null, tempSeriaDk = null;

		int idzp, idtw, kod, nazwa, cena, cenaVat, wartNetto, wartVat, ilosc, jm;
		int i = 0;
		double wartosc;
		int _ILOSC;
		int _SPAKOWANE;
		double iloscD;

		sec_SQLite sec_db = new sec_SQLite(context, false);

		switch (tabNo) {
			case 0:

				sec_clrZoData();

				// Indexes into cols below, e.g. kod is column 18 and status_kod 17, while odid (5)
				// and idzo (16) are fetched without a constant.
				int _STATUS = 0;
				int status_kod = 17;
				int khid = 1;
				int kh_kod = 2;
				int khadid = 3;
				int od_nazwaAdr = 4;
				int grupacen = 8;
				int grupacen_kod = 9;
				int typceny = 10;
				int typceny_kod = 11;
				int rabat = 12;
				int formaplatn = 13;
				int formaplatn_kod = 14;
				int notatka = 15;
				int zo_kod = 18;
				int odadid = 19;
				int data = 6;
				int typ_dk = 20;
				int seria = 21;
				int opis = 7;
				int printed = 22;

				cols = new String[] { "_STATUS", "khid", "kh_kod", "khadid", "od_nazwaAdr", "odid", "data", "opis", "grupacen", "grupacen_kod",
						"typceny", "typceny_kod", "rabat", "formaplatn", "formaplatn_kod", "notatka", "idzo", "status_kod", "kod", "odadid",
						  "typ_dk", "seria", "printed"};
				tableName = "dk_list_ext2";
				whereSQL = "idzo = " + Long.toString(idzoL);

				mCursor = sec_db.select_obj(tableName, cols, whereSQL);


				// With no row every field keeps its cleared value, so the defaults below fill the
				// header.
				if ((mCursor != null) && (mCursor.getCount() > 0)) {


					if (!mCursor.isNull(_STATUS)) statusI = mCursor.getInt(_STATUS);
					if (!mCursor.isNull(zo_kod)) kodS = mCursor.getString(zo_kod);
					if (!mCursor.isNull(khid)) khidL = mCursor.getLong(khid);

					if (!mCursor.isNull(status_kod)) status_kodS = mCursor.getString(status_kod);
					else status_kodS = "robocze";
					if (!mCursor.isNull(khid)) khidL = odidL = mCursor.getLong(khid);
					if (!mCursor.isNull(khadid)) khadidL = mCursor.getLong(khadid);
					if (!mCursor.isNull(odadid)) odadidL = mCursor.getLong(odadid);
					if (!mCursor.isNull(kh_kod)) zamadd_nabywcaS = mCursor.getString(kh_kod);
					if (!mCursor.isNull(od_nazwaAdr)) zamadd_odbiorcaS = mCursor.getString(od_nazwaAdr);
					if (!mCursor.isNull(data)) zamadd_datawystS = mCursor.getString(data);
					if (!mCursor.isNull(opis)) zamadd_opisS = mCursor.getString(opis);
					if (!mCursor.isNull(notatka)) zamadd_notatkaS = mCursor.getString(notatka);
					if (!mCursor.isNull(grupacen_kod)) zamadd_cennikS = mCursor.getString(grupacen_kod);
					if (!mCursor.isNull(typceny_kod)) zamadd_typpS = mCursor.getString(typceny_kod);
					if (!mCursor.isNull(rabat)) {rabatF = mCursor.getDouble(rabat);} else rabatF = 0;
					// E.g. a discount of 5 shows as "5.00 %", with the locale's decimal mark.
					zamadd_rabatS = String.format("%.2f", rabatF) + " %";
					if (!mCursor.isNull(formaplatn_kod)) zamadd_formapS = mCursor.getString(formaplatn_kod);
					if (!mCursor.isNull(typ_dk)) tempTypDk = mCursor.getString(typ_dk);
					if (!mCursor.isNull(seria)) tempSeriaDk = mCursor.getString(seria);

					if (!mCursor.isNull(grupacen)) cennik_selected_value = mCursor.getLong(grupacen);
					if (!mCursor.isNull(typceny)) typp_selected_value = mCursor.getLong(typceny);
					if (!mCursor.isNull(formaplatn)) formap_selected_value = mCursor.getLong(formaplatn);

					if (!mCursor.isNull(printed)) {printedI = mCursor.getLong(printed);}
				}

				// An empty issue date, as left by clearing when the row has none, becomes today.
				if (zamadd_datawystS.equals("")) {
					zamadd_datawystS = sec_getCurDate();
				}

				if (cennik_selected_value == -1) {
					cennik_selected = 0;
					cennik_selected_value = cennik_values[cennik_selected];
					zamadd_cennikS = cennik_items[0].toString();
				}

				if (typp_selected_value == -1) {
					typp_selected = 0;
					//typy_values: 1 - brutto,
					//			   2 - netto,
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

				mCursor.close();

				cols = new String[] { "idsd" };
				tableName = "ses_doctype";

				// The type is found from the row's typ_dk and seria codes; with no match it falls
				// back to the first list entry, otherwise the scan finds its index for the picker
				// and its label.
				mCursor = sec_db.select_obj(tableName, cols, "typDk = '" + tempTypDk + "' AND seriaDk ='" + tempSeriaDk + "'");
				if (mCursor.getCount() > 0) {
					typdk_selected_value = mCursor.getLong(0);
				}
				else {typdk_selected_value = -1;}

				mCursor.close();

				if ((typdk_selected_value == -1)) {
					typdk_selected = 0;
					typdk_selected_value = typdk_values[typdk_selected];
					zamadd_typdkS = typdk_items[0].toString();
				} else {
					for (i = 0; i < typdk_values.length; i++) {
						if (typdk_values[i] == typdk_selected_value) {
							typdk_selected = i;
							zamadd_typdkS = typdk_items[typdk_selected].toString();
						}
					}
				}
				
				break;

			case 1: // ////////////i///////////////////////////////////////////////////i///////////////

				final EditText zamadd_nabywca = (EditText) view.findViewById(R.id.zamadd_nabywca);
				final Button zamadd_clear = (Button) view.findViewById(R.id.zamadd_clear);
				TextView zamadd_odbiorca = (TextView) view.findViewById(R.id.zamadd_odbiorca);
				TextView zamadd_datawyst = (TextView) view.findViewById(R.id.zamadd_datawyst);
				EditText zamadd_opis = (EditText) view.findViewById(R.id.zamadd_opis);
				TextView zamadd_cennik = (TextView) view.findViewById(R.id.zamadd_cennik);
				TextView zamadd_typp = (TextView) view.findViewById(R.id.zamadd_typp);
				EditText zamadd_rabat = (EditText) view.findViewById(R.id.zamadd_rabat);
				TextView zamadd_formap = (TextView) view.findViewById(R.id.zamadd_formap);
				TextView zamadd_typdk = (TextView) view.findViewById(R.id.zamadd_typdk);
				EditText zamadd_notatka = (EditText) view.findViewById(R.id.zamadd_notatka);

				// name sql to layout
				zamadd_odbiorca.setText(zamadd_odbiorcaS);
				zamadd_datawyst.setText(zamadd_datawystS);

				sec_SQLite _db = new sec_SQLite(context);
				// The buyer label becomes kod, a newline and nazwa when ses_kh has a row with that
				// code (quotes doubled for SQL, no wildcards added, so the code must match as a
				// whole, ignoring ASCII case); otherwise the raw code is shown.
				Cursor c = _db.select_one_field("ses_kh", "nazwa,kod", "kod LIKE '" + String.valueOf(zamadd_nabywcaS).replace("'", "''") + "'");
				if(c.getCount() > 0) {
					if(c.getString(0) != null)
					{
						zamadd_nabywca.setText(c.getString(1) + "\n" + c.getString(0));
					}else{
						zamadd_nabywca.setText(zamadd_nabywcaS);
					}
				}
				else
				{
					zamadd_nabywca.setText(zamadd_nabywcaS);
				}
				c.close();
				_db.close();

				zamadd_opis.setText(zamadd_opisS);
				zamadd_cennik.setText(zamadd_cennikS);
				zamadd_typp.setText(zamadd_typpS);
				zamadd_rabat.setText(zamadd_rabatS);
				zamadd_formap.setText(zamadd_formapS);
				zamadd_typdk.setText(zamadd_typdkS);

				// //////////////////////////////////////////////////////////////////////////////
				zamadd_nabywca.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						zamadd_nabywcaS = s.toString();
					}
				});

				zamadd_odbiorca.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						zamadd_odbiorcaS = s.toString();
					}
				});

				zamadd_opis.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						zamadd_opisS = s.toString();
					}
				});

				zamadd_notatka.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						zamadd_notatkaS = s.toString();
					}
				});

				// Clearing the buyer also drops both address ids to 0, so validation fails until
				// another buyer or address is picked.
				zamadd_clear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						zamadd_nabywca.setText("");
						zamadd_nabywcaS="";
						khidL = khadidL = odidL = odadidL = 0;
					}
				});
				// //////////////////////////////////////////////////////////////////////////////
				break;


			case 2: // ////////////i///////////////////////////////////////////////////i///////////////

				// Column indexes in dp_list4's row as selected with "*"; column 1 is not read.
				idzp = 0;
				idtw = 2;
				kod = 3;
				nazwa = 4;
				cena = 5;
				cenaVat = 6;
				wartNetto = 7;
				wartVat = 8;
				ilosc = 9;
				jm = 10;
				_ILOSC = 11;
				_SPAKOWANE = 12;


				cols = new String[] { "*" };
				tableName = "dp_list4";
				whereSQL = "idzo = " + Long.toString(idzoL);
				// Ordered by lp, then idzo descending, then kod.
				mCursor = sec_db.select_obj(tableName, cols, whereSQL, "lp ASC, idzo DESC, kod");

				List<HashMap<String, String>> zp_lista = new ArrayList<HashMap<String, String>>();

				if ((mCursor != null) && (mCursor.getCount() > 0)) {
                    // The packing counters restart only when the document has positions.
                    currPack = 0;
                    currPackSum = 0;

					for (i = 0; i < mCursor.getCount(); i++) {
						mCursor.moveToPosition(i);

						wartosc = 0;
						HashMap<String, String> hm = new HashMap<String, String>();
						if (!mCursor.isNull(idtw)) hm.put("idtw", mCursor.getString(idtw));
						if (!mCursor.isNull(idzp)) hm.put("idzp", mCursor.getString(idzp));
						if (!mCursor.isNull(kod)) hm.put("kod", mCursor.getString(kod));
						if (!mCursor.isNull(nazwa)) hm.put("nazwa", mCursor.getString(nazwa));

						String cenaS = "";
						if (!mCursor.isNull(cena)) cenaS = mCursor.getString(cena);
						if (!mCursor.isNull(jm)) cenaS += "/" + mCursor.getString(jm);
						// wartosc starts as the net value; with price type 1 (Brutto) the VAT is
						// added, so the list shows gross values. E.g. net 100.00, VAT 23.00 and
						// quantity 4 give 123.00 and a unit price of 30.75; with Netto they give
						// 100.00 and 25.00.
						if (!mCursor.isNull(wartNetto)) {
							double nettoD = mCursor.getDouble(wartNetto);
							wartosc = nettoD;
							hm.put("netto", String.format("%.2f", nettoD));
						}
						if (typp_selected_value == 1) {
							if (!mCursor.isNull(wartVat)) {
								double vatD = mCursor.getDouble(wartVat);
								wartosc += vatD;
								hm.put("vat", String.format("%.2f", vatD));
							}
						}
						hm.put("wartosc", String.format("%.2f", wartosc));
						iloscD = 0;
						if (!mCursor.isNull(ilosc)) iloscD = mCursor.getDouble(ilosc);

						hm.put("ilosc", Double.toString(iloscD));

						double wartjD = 0;
						// A zero quantity leaves the unit price at 0 instead of dividing; the unit
						// name follows a slash.
						if (iloscD > 0) wartjD = wartosc / iloscD;
						hm.put("cena", String.format("%.2f", wartjD) + "/" + mCursor.getString(jm));

						if (!mCursor.isNull(cenaVat)) {
							double cenVat = mCursor.getDouble(cenaVat);
							hm.put("cenaVat", String.format("%.2f", cenVat));
						}
						if (!mCursor.isNull(_ILOSC)){
							hm.put("_ILOSC", mCursor.getString(_ILOSC));
						}

                        // Only positions with a packing flag count toward currPackSum, and
                        // currPack counts those flagged 1.
                        if (!mCursor.isNull(_SPAKOWANE)){
							int _spakowane = mCursor.getInt(_SPAKOWANE);
                            hm.put("_SPAKOWANE", Integer.toString(_spakowane));
							currPackSum++;

                            if ( _spakowane == 1 ) {currPack++;}
                        }

						TextView txt_szt = (TextView) view.findViewById(R.id.txt_szt);
						// An x of 0 only repaints the label, so after the last row it shows the
						// final counts.
						changeSpakowanoText(txt_szt, 0);

						zp_lista.add(hm);
					}
				}

				String[] from = { "kod", "nazwa", "cena", "wartosc", "ilosc" };


				final int[] to = new int[] { R.id.towa_kod, R.id.towa_nazwa, R.id.towa_stan, R.id.towa_cena_jednostkowa, R.id.towa_liczba };

				SimpleAdapter adapter = new SimpleAdapter(activity, zp_lista, R.layout.activity_sprzedaz_add_listitem, from, to) {

					// Binds one list row: shows the packed icon, in modes 1 and 2 makes the row
					// toggle its packed flag, formats the quantity from _ILOSC and lets a tap on
					// the quantity widen it. lista_zam and txt_szt are looked up in the tab view
					// captured by the adapter.
					public View getView(int position, View convertView, ViewGroup parent)  {

						final View vieww = super.getView(position, convertView, parent);
						final TextView towa_liczba = (TextView) vieww.findViewById(R.id.towa_liczba);
						final ImageView packstatusImage = (ImageView) vieww.findViewById(R.id.packStatus);
						final ListView lista_zam = (ListView) view.findViewById(R.id.zamadd_lista);
						final TextView txt_szt = (TextView) view.findViewById(R.id.txt_szt);

						@SuppressWarnings("unchecked")
						HashMap<String, String> o = (HashMap<String, String>) lista_zam.getItemAtPosition(position);

						int packStatus = (o.get("_SPAKOWANE") != null) ? Integer.parseInt(o.get("_SPAKOWANE")) : 0;
						if ( packStatus == 1 ) {
							if( packstatusImage != null )
								packstatusImage.setVisibility(View.VISIBLE);
						} else {
							if( packstatusImage != null )
								packstatusImage.setVisibility(View.GONE);
						}

						// A tap flips _SPAKOWANE in the row map and through sec_updDpPackStatus,
						// adds or removes one from currPack and shows or hides the icon.
						if ( (getModeI() == 2) || (getModeI() == 1) ) {
							vieww.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									@SuppressWarnings("unchecked")
									HashMap<String, String> o = (HashMap<String, String>) lista_zam.getItemAtPosition(position);

									int packStatus = Integer.parseInt(o.get("_SPAKOWANE"));
									long idzp = Long.parseLong(o.get("idzp"));

									if (packStatus == 0) {

										o.put("_SPAKOWANE", "1");
										sec_flying_methods.sec_updDpPackStatus(context, idzp, 1);

										changeSpakowanoText(txt_szt, 1);


										packstatusImage.setVisibility(View.VISIBLE);
									}
									if (packStatus == 1) {
										o.put("_SPAKOWANE", "0");
										sec_flying_methods.sec_updDpPackStatus(context, idzp, 0);

										changeSpakowanoText(txt_szt, -1);

										packstatusImage.setVisibility(View.GONE);
									}

								}
							});
						}

						double ilosc = 0;

						// Quantity display: whole numbers show no decimals, multiples of 0.1 one
						// decimal, and anything finer is cut to one decimal with "..." appended,
						// e.g. 3 shows "3", 1.5 shows "1,5" and 1.26 shows "1,2...".
						if ( (o.get("_ILOSC") != null) && (o.get("_ILOSC") != "") )
							ilosc = Double.parseDouble(o.get("_ILOSC"));

						BigDecimal modZeroPointOne = BigDecimal.valueOf(ilosc);
						modZeroPointOne = modZeroPointOne.remainder(BigDecimal.valueOf(0.1));

						BigDecimal modOne = BigDecimal.valueOf(ilosc);
						modOne = modOne.remainder(BigDecimal.valueOf(1));

						BigDecimal iloscBD = BigDecimal.valueOf(ilosc);
						String iloscS;
						if (modOne.equals(BigDecimal.valueOf(0.0))) //1, 2, 3, 4 ..
								{
										iloscS=(iloscBD.setScale(0, BigDecimal.ROUND_DOWN).toString().replace(".",","));
										towa_liczba.setText(iloscS);
								} else {//1,2, 1.5, 1.6 ...
										if (modZeroPointOne.equals(BigDecimal.valueOf(0.0))) {//1.1, 1.2

											iloscS=(iloscBD.setScale(1, BigDecimal.ROUND_DOWN).toString().replace(".",","));
											towa_liczba.setText(iloscS);
										} else {//1.15, 1.26

											iloscS=(iloscBD.setScale(1, BigDecimal.ROUND_DOWN).toString().replace(".",","));
											iloscS = iloscS + "...";
											towa_liczba.setText(iloscS);
										}
									}
						// The size at bind time is kept, so each tap on the quantity toggles
						// between that width and WRAP_CONTENT while the height stays the same.
						final ViewGroup.LayoutParams layoutParams = towa_liczba.getLayoutParams();
						final int width = layoutParams.width;
						final int height = layoutParams.height;

						towa_liczba.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ViewGroup.LayoutParams tempLayoutParams = towa_liczba.getLayoutParams();
								int twidth = tempLayoutParams.width;
								int height1 = tempLayoutParams.height;

								if (twidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
									tempLayoutParams.width = width;
									tempLayoutParams.height = height;
									towa_liczba.setLayoutParams(tempLayoutParams);
								} else {
									tempLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
									tempLayoutParams.height = height;
									towa_liczba.setLayoutParams(tempLayoutParams);
								}
							}
						});

						return vieww;
					}
				};

				final ListView zamadd_lista = (ListView) view.findViewById(R.id.zamadd_lista);
				zamadd_lista.setFastScrollEnabled(true);
				zamadd_lista.setAdapter(adapter);
				zamadd_lista.setTextFilterEnabled(true);


				// /////////////////////
				// sum temp table start

				cols = new String[] { "sum(wartNetto)", "sum(wartVat)", "sum(ilosc)" };
				tableName = "ses_dp";
				whereSQL = "idzo = " + Long.toString(idzoL);

				mCursor = sec_db.select_obj(tableName, cols, whereSQL);
				i = 0;

				if ((mCursor != null) && (mCursor.getCount() > 0)) {
					nettoBD = BigDecimal.valueOf(mCursor.getDouble(0));
					nettoBD = nettoBD.setScale(2, BigDecimal.ROUND_HALF_UP);
					vatBD = BigDecimal.valueOf(mCursor.getDouble(1));
					vatBD = vatBD.setScale(2, BigDecimal.ROUND_HALF_UP);
					bruttoBD = nettoBD.add(vatBD);
					bruttoBD = bruttoBD.setScale(2, BigDecimal.ROUND_HALF_UP);

					TextView txt_brutto = (TextView) view.findViewById(R.id.txt_brutto);/// ///////////////
					TextView txt_netto = (TextView) view.findViewById(R.id.txt_netto);
					txt_brutto.setText("brutto: " + bruttoBD.toString().replace(".", ",") + " zł");
					txt_netto.setText("netto: " + nettoBD.toString().replace(".", ",") + " zł");
				}

				/// /////////////////////
				mCursor.close();

/////////////////////////////////////////
				break;
		}
		sec_db.close();
	}
	/////////////////////////////////
	private static void sec_clrZoData() {
		khadidL = khidL = odadidL = odidL = 0;

		nabywca_selected = odbiorca_selected = -1;

		zamadd_nabywcaS = zamadd_datawystS = zamadd_odbiorcaS = zamadd_opisS = zamadd_notatkaS = zamadd_cennikS = zamadd_typpS = zamadd_rabatS = zamadd_formapS
				= zamadd_typdkS = "";

		formap_selected = typp_selected = cennik_selected = -1;

		typdk_selected_value = formap_selected_value = typp_selected_value = cennik_selected_value = -1;

		rabatF = -1;
	}

	/**
	 * Shows the buyer's total from ses_pn rows of type 0 or 3 as "Zadłużenie klienta" in the note
	 * field; with no buyer (khidL 0) the field is left unchanged. E.g. rows of 120.50 and 79.50
	 * show 200.00 zł, with the locale's decimal mark.
	 */
	public static void setNotatka(EditText notatka) {

		if(khidL != 0) {
			sec_SQLite sec_db = new sec_SQLite(context, false);
			Cursor mCursor = null;
			String[] colsPN;

			colsPN = new String[]{"termin", "sum(wartosc)", "khid"};
			mCursor = sec_db.select_obj("ses_pn", colsPN, "khid = " + Long.toString(khidL) + " AND (typ = 0 OR typ = 3)");

			if ((mCursor != null) && (mCursor.getCount() > 0)) {
				String tg_razemS;
				double tg_razemF = mCursor.getDouble(1);
				tg_razemS = String.format("%.2f", tg_razemF) + " zł";
				notatka.setText("Zadłużenie klienta: " + tg_razemS);
			} else {
				notatka.setText("Zadłużenie klienta: 0,00 zł");
			}
			mCursor.close();
			sec_db.close();
		}
	}

	/**
	 * Adds x to the packed count and colours the label: red with none packed, yellow when some
	 * are, green when all are. The green check runs last, so 0 of 0 ends green, while 2 of 5 shows
	 * "spakowano: 2/5" in yellow.
	 */
	private static void changeSpakowanoText(TextView txt_szt, int x) {
		currPack = currPack + x;

		if (currPack == 0) txt_szt.setTextColor(Color.RED);

		if ((currPack != 0) && (currPack != currPackSum))
		{
			txt_szt.setTextColor(Color.YELLOW);
		}

		if (currPack == currPackSum)
		{
			txt_szt.setTextColor(Color.GREEN);
		}

		txt_szt.setText("");
		txt_szt.append("spakowano: "+ currPack + "/" + currPackSum);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The static context, activity and resources are set first because the static helpers and
		// dialogs use them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sprzedaz_add);

		context = DokSprzedazyAdd.this.getApplicationContext();
		activity = this;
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
		Bundle extras;

		// Extras: mode, idzo, status, the tab from favourites, and the price type and document
		// type that onCreate and onPause put back into the intent. sec_getZoData(0) below clears
		// and reloads price type and document type, so those two extras do not survive it.
		extras = getIntent().getExtras();

		if (extras != null) {
			modeI = extras.getInt("mode");
			idzoL = extras.getLong("idzo");
			statusI = extras.getInt("status");
			cameFromFav = extras.getInt("cameFromFav");
			typp_selected_value = extras.getLong("typceny");
			typdk_selected_value = extras.getLong("typdk");
		}

		// The lists must exist before the header load, which falls back to their first entries.
		onCreate_getLists();
		sec_getZoData(0, null);

		// A new document gets status 20 whatever the extras said.
		if (getModeI() == 1) statusI = 20;

		// Writes the loaded values back into the intent so onResume, which rereads the extras,
		// sees the same status.
		getIntent().putExtra("typceny", typp_selected_value);
		getIntent().putExtra("typdk", typdk_selected_value);
		getIntent().putExtra("status", statusI);

		// /////////////////////////////////

		final ImageView zam_status = (ImageView) findViewById(R.id.status_zam);
		int tlo = 0;

		// One image for status 40, a shared one for 60, 80 and 100, one for 120 and a shared one
		// for 140 and 160; any other status hides the image.
		if (statusI == 40) {    tlo = R.drawable.status_wystawiony;
		}
		if (statusI == 60)      tlo = R.drawable.status_wrealizacji;
		if (statusI == 80)      tlo = R.drawable.status_wrealizacji;
		if (statusI == 100)     tlo = R.drawable.status_wrealizacji;
		if (statusI == 120)     tlo = R.drawable.status_zrealizowany;
		if (statusI == 140)     tlo = R.drawable.status_usuniety;
		if (statusI == 160)     tlo = R.drawable.status_usuniety;

		if (tlo != 0) {
			zam_status.setVisibility(View.VISIBLE);
			zam_status.setImageResource(tlo);
		} else zam_status.setVisibility(View.GONE);
		/////////////////////////////////

		TextView ac_details   = (TextView) findViewById(R.id.ac_details);
		ac_details.setText(Long.toString(-1 * idzoL));
		if (kodS != null) {
			ac_details.setText(kodS);
		}

		onCreate_MenuLeft();

		mViewPager = (ViewPager) findViewById(R.id.zamowienie_viewpager);
		sec_FragmentPagerAdapter msec_FragmentPagerAdapter = new sec_FragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(msec_FragmentPagerAdapter);
        tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
 		tabs.setViewPager(mViewPager);
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener());

		zamadd_notatka = (EditText) findViewById(R.id.zamadd_notatka);

		// A missing extra reads as 0, so a plain start opens the header tab.
		if(cameFromFav == 0){
			mViewPager.setCurrentItem(0);
			cameFromFav = 0; //tab 1
		}
		if(cameFromFav == 1){
			mViewPager.setCurrentItem(1);
			cameFromFav = 1; //tab 2
		}
	}

	@Override
	protected void onPause() {
		// Stores the current state in the intent for onResume, saves the header while editing, and
		// closes the printer socket so the next print opens a new one.
		super.onPause();
		getIntent().putExtra("idzo", idzoL);
		getIntent().putExtra("mode", modeI);
		getIntent().putExtra("typceny", typp_selected_value);
		getIntent().putExtra("typdk", typdk_selected_value);
		getIntent().putExtra("status", statusI);

		if (getModeI() != 0) {
			sec_setZoData();
		}

		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		// Restores mode, id and status from the intent that onCreate and onPause updated, then
		// refreshes the action-bar label.
		super.onResume();
		Bundle extras;

        extras = getIntent().getExtras();
		if (extras != null) {
			modeI = extras.getInt("mode");
			idzoL = extras.getLong("idzo");
			statusI = extras.getInt("status");
		}

		TextView ac_details   = (TextView) findViewById(R.id.ac_details);
		ac_details.setText(Long.toString(-1 * idzoL));
		if (kodS != null) {
			ac_details.setText(kodS);
		}
		zamadd_notatka = (EditText) findViewById(R.id.zamadd_notatka);
	}

	@Override
	protected void onDestroy() {
		// Closes the printer socket if one was opened.
		super.onDestroy();
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed()
	{

		// Same save prompt as the cancel action; the socket is closed before asking, and viewing
		// mode closes at once without a prompt.
		DokSprzedazy.onDataSetChanged();
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						if (sec_setValidate()) {
							DokSprzedazy.onDataSetChanged();
							modeI = 0;
							sec_setZoData();

							for (int i1 = 0; i1 < activeFragment.length; i1++) {
								if (activeFragment[i1] != null) {
									sec_setLayoutParams(i1 + 1, activeFragment[i1], 0);
									sec_getZoData(i1, activeFragment[0]);
								}
							}
						}
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						DokSprzedazy.onDataSetChanged();
						if ((modeI == 1) || (modeI == 0) || ( statusI < 20))
						{
							sec_SQLite db = new sec_SQLite(context);
							db.delete_obj("ses_dk", "idzo = '" + idzoL + "'");
							db.delete_obj("ses_dp", "idzo = '" + idzoL + "'");
							db.close();

							finish();
						} modeI = 0; finish();
						break;
				}
			}
		};

		if (modeI == 0){
			finish();
		}
		else
		{
			new AlertDialog.Builder(this).setMessage("Czy zapisać zmiany?").setPositiveButton("Tak", dialogClickListener)
				.setNegativeButton("Nie", dialogClickListener).show();
		}
	}

	/**
	 * Applies a new buyer's defaults from kh_details4: price list, price type, discount and
	 * payment form are matched against the picker lists, and any without a match stays -1 with the
	 * label "<brak>". The address picker is set for this buyer, sec_updDkData receives the price
	 * settings and the positions tab is reloaded; with no kh_details4 row only the static texts
	 * are set to "<brak>".
	 */
	public static void nabywca_onChange(View fView, Activity fActivity) {
		zamadd_typdkS = "<brak>";
		zamadd_formapS = "<brak>";
		zamadd_rabatS = "<brak>";
		zamadd_typpS = "<brak>";
		zamadd_cennikS = "<brak>";
		zamadd_odbiorcaS = "<brak>";

		int grupacen = 0;
		int typceny = 1;
		int rabat = 2;
		int formaplatn = 3;

		sec_SQLite sec_db = new sec_SQLite(context, false);
		String[] cols = new String[] { "grupacen", "typceny", "rabat", "formaplatn", "grupacen_kod", "kod", "nazwaAdr" };
		Cursor mCursor = sec_db.select_obj("kh_details4", cols, "idkh = " + Long.toString(khidL));

		if ((mCursor != null) && (mCursor.getCount() > 0)) {
			TextView zamadd_odbiorca = (TextView) fView.findViewById(R.id.zamadd_odbiorca);
			zamadd_odbiorca.setText(zamadd_odbiorcaS);
			EditText notatka = (EditText) fView.findViewById(R.id.zamadd_notatka);
			sec_setOnClickListener(zamadd_odbiorca, "ses_ad", "*", "idkh = " + Long.toString(khidL), "Adres dostawy:", null, fView, fActivity, notatka);

			// cennik kontrahenta
			TextView zamadd_cennik = (TextView) fView.findViewById(R.id.zamadd_cennik);
			zamadd_cennik.setText(zamadd_cennikS);
			zamadd_cennikS = "<brak>";
			cennik_selected = -1;
			cennik_selected_value = -1;
			if (!mCursor.isNull(grupacen)) {
				for (int i = 0; i < cennik_values.length; i++) {
					// E.g. a grupacen of 3 selects "Cena C"; the loop keeps the last match.
					if (cennik_values[i].intValue() == mCursor.getInt(grupacen)) {
						cennik_selected = i;
						cennik_selected_value = cennik_values[cennik_selected];
						zamadd_cennikS = cennik_items[cennik_selected].toString();
					}
				}
			}
			zamadd_cennik.setText(zamadd_cennikS);

			// typ ceny kontrahenta
			TextView zamadd_typp = (TextView) fView.findViewById(R.id.zamadd_typp);
			zamadd_typp.setText(zamadd_typpS);
			zamadd_typpS = "<brak>";
			typp_selected = -1;
			typp_selected_value = -1;
			if (!mCursor.isNull(typceny)) {
				for (int i = 0; i < typp_values.length; i++) {
					if (typp_values[i].intValue() == mCursor.getInt(typceny)) {
						typp_selected = i;
						typp_selected_value = typp_values[typp_selected];
						zamadd_typpS = typp_items[typp_selected].toString();
					}
				}
			}
			zamadd_typp.setText(zamadd_typpS);

			// rabat kontrahenta
			TextView zamadd_rabat = (EditText) fView.findViewById(R.id.zamadd_rabat);
			zamadd_rabat.setText(zamadd_rabatS);
			zamadd_rabatS = "<brak>";
			if (!mCursor.isNull(rabat)) {
				rabatF = mCursor.getDouble(rabat);
			} else {
				rabatF = 0;
			}
			zamadd_rabatS = String.format("%.2f", rabatF) + " %";
			zamadd_rabat.setText(zamadd_rabatS);

			// forma platnosci kontrahenta
			TextView zamadd_formap = (TextView) fView.findViewById(R.id.zamadd_formap);
			zamadd_formap.setText(zamadd_formapS);
			zamadd_formapS = "<brak>";
			formap_selected = -1;
			formap_selected_value = -1;
			if (!mCursor.isNull(formaplatn)) {
				for (int i = 0; i < formap_values.length; i++) {
					if (formap_values[i].longValue() == mCursor.getLong(formaplatn)) {
						formap_selected = i;
						formap_selected_value = formap_values[formap_selected];
						zamadd_formapS = formap_items[formap_selected].toString();
					}
				}
			}
			zamadd_formap.setText(zamadd_formapS);

			sec_flying_methods.sec_updDkData(context, idzoL, cennik_selected_value, rabatF, typp_selected_value);
			sec_getZoData(2, activeFragment[1]);
		}
		sec_db.close();
	}

	/**
	 * Supplies the two tabs: header (sec_Fragment_zo) and positions (sec_Fragment_zp). The section
	 * numbers passed are 1 and 3.
	 */
	public class sec_FragmentPagerAdapter extends FragmentPagerAdapter {
		public sec_FragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
            // Records the position last created, which need not be the page on screen.
            activeFragmentNo = position;

			switch (position) {
				case 0: // Zakladka 1 - Dane ogolne
					fragment = new sec_Fragment_zo();
					Bundle args = new Bundle();
					args.putInt(sec_Fragment_zo.ARG_SECTION_NUMBER, position + 1);
					fragment.setArguments(args);
					break;

				case 1:  // Zakladka 2 - Pozycje
					fragment = new sec_Fragment_zp();
					Bundle args2 = new Bundle();
					args2.putInt(sec_Fragment_zp.ARG_SECTION_NUMBER, position + 2);
					fragment.setArguments(args2);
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
			// Titles come from string resources, upper-cased with the default locale.
			Locale l = Locale.getDefault();
			switch (position) {
				case 0:return getString(R.string.title_section11).toUpperCase(l);
				case 1:return getString(R.string.title_section2).toUpperCase(l);
			}
			return null;
		}
	}

	/**
	 * Header tab. Each onResume applies the mode, fills the views, registers the view in
	 * activeFragment[0] and sets the pickers again; rabat_watcher is kept so the previous discount
	 * watcher can be removed before the new one is added.
	 */
	public static class sec_Fragment_zo extends Fragment {
		public final static String ARG_SECTION_NUMBER = "section_number";
		private TextWatcher rabat_watcher;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View fView = inflater.inflate(R.layout.activity_sprzedaz_fragment1, container, false);

			return fView;
		}

		@Override
		public void onResume() {
			super.onResume();

			final Activity fActivity = getActivity();
			final View fView = getView();
			View v = getView();

			sec_setLayoutParams(1, v, DokSprzedazyAdd.getModeI());

			sec_getZoData(1, v);
            
			activeFragment[0] = v;

			TextView zamadd_nabywca = (TextView) fView.findViewById(R.id.zamadd_nabywca);

			final EditText notatka = (EditText) fView.findViewById(R.id.zamadd_notatka);
			// The buyer search matches codes containing the field text (LIKE '%text%', quotes
			// doubled), e.g. "ab" finds "XAB1", since SQLite LIKE ignores ASCII case.
			sec_setOnClickListener(zamadd_nabywca, "ses_kh", "*", "kod LIKE '%"+String.valueOf(zamadd_nabywcaS).replace("'", "''")+"%'", "Nabywca:", "kod", fView, fActivity, notatka);

			zamadd_nabywca.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					sec_setOnClickListener(zamadd_nabywca, "ses_kh", "*", "kod LIKE '%"+String.valueOf(zamadd_nabywcaS).replace("'", "''")+"%'", "Nabywca:", "kod", fView, fActivity, notatka);

				TextView zamadd_odbiorca = (TextView) fView.findViewById(R.id.zamadd_odbiorca);
				sec_setOnClickListener(zamadd_odbiorca, "ses_ad", "*", "idkh = " + Long.toString(khidL), "Adres dostawy:", null, fView, fActivity, notatka);
				}
			});


			TextView zamadd_odbiorca = (TextView) fView.findViewById(R.id.zamadd_odbiorca);
			// The address picker is set only while editing.
			if (getModeI() != 0) {
				sec_setOnClickListener(zamadd_odbiorca, "ses_ad", "*", "idkh = " + Long.toString(khidL), "Adres dostawy:", null, fView, fActivity, notatka);
			}

			final TextView zamadd_cennik = (TextView) fView.findViewById(R.id.zamadd_cennik);
			final TextView zamadd_typp = (TextView) fView.findViewById(R.id.zamadd_typp);

			zamadd_cennik.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					builder.setTitle("Cena sprzedaży");
					builder.setSingleChoiceItems(cennik_items, cennik_selected, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cennik_selected = which;
							cennik_selected_value = cennik_values[cennik_selected];


							// // 1 - A
							// // 2 - B
							// // 3 - C
							// // 4 - D
							// // 5 - Bazowa

							if (cennik_selected_value == 4){
								typp_selected = 0;//index 0
								//typy_values: 1 - brutto,
								//			   2 - netto,
								typp_selected_value = typp_values[typp_selected];
								zamadd_typpS = typp_items[0].toString();
								zamadd_typp.setText(zamadd_typpS);
							}


							zamadd_cennikS = cennik_items[which].toString();
							zamadd_cennik.setText(zamadd_cennikS);

							// sec_updDkData receives the new settings and the positions tab is
							// reloaded, so activeFragment[1] must already be set.
							sec_flying_methods.sec_updDkData(context, idzoL,
									cennik_selected_value,
									rabatF,
									typp_selected_value);

							sec_getZoData(2, activeFragment[1]);
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();



				}
			});

			zamadd_typp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					builder.setTitle("Rodzaj ceny");
					builder.setSingleChoiceItems(typp_items, typp_selected, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							typp_selected = which;

                            typp_selected_value = typp_values[typp_selected];

							// cennik D dopuszcza tylko ceny brutto
							if (cennik_selected_value == 4) {
								if (typp_selected_value == 2){
									Toast.makeText(context, "Dla cennika D może być wybrany tylko typ ceny Brutto", Toast.LENGTH_LONG).show();
								}
								// With price list D the choice always becomes Brutto, e.g. picking
								// Netto shows the toast and the label still reads Brutto.
								typp_selected_value = 1; //Brutto
								which = 0;
							}
							zamadd_typpS = typp_items[which].toString();
							zamadd_typp.setText(zamadd_typpS);
							sec_flying_methods.sec_updDkData(context, idzoL, cennik_selected_value, rabatF, typp_selected_value);

							sec_getZoData(2, activeFragment[1]);
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			////////////////////////
			final EditText zamadd_rabat = (EditText) fView.findViewById(R.id.zamadd_rabat);
			zamadd_rabat.removeTextChangedListener(rabat_watcher);
			zamadd_rabat.addTextChangedListener(rabat_watcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Only the user's edit counts: the code's own setText shows zamadd_rabatS.
					if (getModeI() == 0 || s.toString().equals(zamadd_rabatS)) return;

					// Commas become points and the percent sign and spaces are dropped, e.g. "5,50
					// %" parses to 5.5; unparsable text gives 0.
					String s1 = s.toString().replace(",", ".").replace("%", " ").replace(" ","");
					try {
						rabatF = Double.parseDouble(s1);
					} catch (Exception e) {
						rabatF = 0;
					}

					// Runs on every edit by the user, storing the discount and rebuilding the positions.
					sec_flying_methods.sec_updDkData(context, idzoL,
							cennik_selected_value,
							rabatF,
							typp_selected_value);

					sec_getZoData(2, activeFragment[1]);


					// The stored text is reformatted after the update, e.g. 5.5 becomes "5.50 %".
					zamadd_rabatS = String.format("%.2f", rabatF)+" %";
				}
			});

			///////////////////////
			final TextView zamadd_formap = (TextView) fView.findViewById(R.id.zamadd_formap);

			// The payment form is kept only in memory; it reaches ses_dk when sec_setZoData next
			// runs.
			zamadd_formap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					builder.setTitle("Forma płatności");
					builder.setSingleChoiceItems(formap_items, formap_selected, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							formap_selected = which;
							formap_selected_value = formap_values[formap_selected];
							zamadd_formapS = formap_items[which].toString();
							zamadd_formap.setText(zamadd_formapS);

							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

			final TextView zamadd_typdk = (TextView) fView.findViewById(R.id.zamadd_typdk);

			zamadd_typdk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The type is locked from status 40; a new pick is saved at once with
					// sec_setZoData and the positions tab is reloaded.
					if (statusI >= 40) {
						Toast.makeText(context, "Nie można zmieniać typu już wystawionemu dokumentowi", Toast.LENGTH_LONG).show();
					}
					else {

						AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
						builder.setTitle("Typ dokumentu");
						builder.setSingleChoiceItems(typdk_items, typdk_selected, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								typdk_selected = which;
								typdk_selected_value = typdk_values[typdk_selected];
								zamadd_typdkS = typdk_items[which].toString();
								zamadd_typdk.setText(zamadd_typdkS);
								sec_setZoData();
								sec_getZoData(2, activeFragment[1]);
								dialog.cancel();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			});
		}
	}
	/**
	 * Positions tab. Each onResume sets the list's bottom margin, applies the mode, rebuilds the
	 * list and totals, and registers the view in activeFragment[1].
	 */
	public static class sec_Fragment_zp extends Fragment {
		public final static String ARG_SECTION_NUMBER = "section_number";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View fView = inflater.inflate(R.layout.activity_sprzedaz_fragment2, container, false);

			return fView;
		}

		@Override
		public void onResume() {
			super.onResume();

			final View v = getView();
			final Activity fActivity = getActivity();
			ListView lv = (ListView) v.findViewById(R.id.zamadd_lista);

			DisplayMetrics metrics = new DisplayMetrics();
			fActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			double logicalDensity = metrics.density;
			// 40 dp in pixels, rounded up, e.g. density 1.5 gives 60 px and 2.0 gives 80 px; it
			// becomes the bottom margin only in modes 1 and 2.
			int px = (int) Math.ceil(40 * logicalDensity);

			if ( (DokSprzedazyAdd.getModeI() == 1) || (DokSprzedazyAdd.getModeI() == 2) )
			{
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) lv.getLayoutParams();
				lp.setMargins(0, 0, 0, px);
			} else{
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) lv.getLayoutParams();
				lp.setMargins(0, 0, 0, 0);
			}

			View fView = getView();
			sec_setLayoutParams(2, v, getModeI());

			sec_getZoData(2, v);
			activeFragment[1] = v;

			final Button zamadd_pozycje = (Button) fView.findViewById(R.id.zamadd_pozycje);

			zamadd_pozycje.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the position editor with the document id, discount, price list and
					// price type as extras.
					Intent intent = new Intent(context, DokSprzedazyAddPozycja.class);
					intent.putExtra("idzo",idzoL);
					intent.putExtra("rabat",rabatF);
					intent.putExtra("grupacen",cennik_selected_value);
					intent.putExtra("typceny",typp_selected_value);
					startActivity(intent);
				}
			});
		}
	}
}
