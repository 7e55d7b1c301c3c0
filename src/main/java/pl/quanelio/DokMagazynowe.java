/*
 * Shows a filterable, sortable list of document rows from the local lista_dokmagazynu table, on a
 * screen with a custom action bar, a left navigation drawer and a right filter drawer. onCreate
 * builds the action bar and drawers, wires the navigation entries, loads the status choices into
 * static arrays and attaches a listener to every filter and sort control. Each of those listeners,
 * and onResume, cancels the task held in wczytajDane_asyncTask and starts a new WczytajDane, so
 * only the newest load can reach onPostExecute. WczytajDane turns the current widget state into a
 * WHERE and ORDER BY clause and queries the table. It keeps rows whose summed item quantities do
 * not exceed the document quantity and binds them to a SimpleAdapter whose row clicks open
 * DokMagazynowyAdd.
 */
package pl.quanelio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DokMagazynowe extends Activity {
	private ViewGroup actionBarLayout;
	private DrawerLayout mDrawerLayout;
	private FrameLayout ac_zfiltr, ac_menuleft;
	private SearchView ac_sfiltr, az_zfiltr_numer, az_zfiltr_nip,
			az_zfiltr_kod, az_zfiltr_nazwa, az_zfiltr_miejscowosc,
			az_zfiltr_ulica, az_zfiltr_wartosc;
	private ImageButton ac_menu, ac_right_menu, az_zfiltr_numer_param,
			az_zfiltr_nip_param, az_zfiltr_kod_param, az_zfiltr_nazwa_param,
			az_zfiltr_miejscowosc_param, az_zfiltr_ulica_param;
	private Button az_zfiltr_bt_wyczysc, az_zfiltr_status_param,
			az_zfiltr_wartosc_param, ac_sync;
	private CheckBox az_zfiltr_numer_check, az_zfiltr_nip_check, az_zfiltr_kod_check, az_zfiltr_nazwa_check,
    				az_zfiltr_miejscowosc_check, az_zfiltr_ulica_check;
	private TextView az_zfiltr_status;
	private RelativeLayout ac_synch;
	/**
	 * Sort state per column: 1 means ascending (up-arrow icon), -1 means descending (down-arrow
	 * icon), 0 means unsorted. Every sort button click zeroes the other five, so after any click
	 * at most one of these is non-zero; with all at zero the list falls back to newest first.
	 */
	private int az_zfiltr_numer_sort = 0, az_zfiltr_nip_sort, az_zfiltr_kod_sort, az_zfiltr_nazwa_sort,
			az_zfiltr_miejscowosc_sort, az_zfiltr_ulica_sort;
	/**
	 * Parallel arrays filled by onCreate_getLists: index 0 is the "<wszystkie>" entry with value
	 * -1, and later indexes follow the sec_st rows ordered by wartosc. Being static, they and
	 * status_selected outlive this activity instance and are shared by every instance of it.
	 */
	private static Long[] status_values;
	private static CharSequence[] status_items;
	/**
	 * Index of the item last picked in the status dialog; -1 leaves no item checked when the
	 * dialog first opens. Index 0 is the "all" entry, so the status condition in doInBackground
	 * only applies for values above 0.
	 */
	private static int status_selected = -1;
	/**
	 * Set to 0 at the start of every load and to 1 as soon as any filter condition is added;
	 * onProgressUpdate uses it for the filter icon and count colour, and onPostExecute uses it to
	 * suppress the empty-list toast.
	 */
	private Integer filter_status;
	/**
	 * Holds the application context rather than the activity, which is why the sync dialog launch
	 * has to add FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context context;
	/**
	 * Only the most recently started load is kept here; every trigger cancels it before replacing
	 * it.
	 */
	private AsyncTask wczytajDane_asyncTask;
	final ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
	final ArrayList<Map<String, String>> filteredData = new ArrayList<Map<String, String>>();
	/**
	 * Opened and closed by WczytajDane.doInBackground for each load; onCreate_getLists uses its
	 * own local connection instead.
	 */
	private sec_SQLite sec_db;
	Handler handler;
	String whereSQL;

	/******************************************************************
	 * ustawia pasek akcji oraz wysuwane menu z lewej i prawej strony
	 * 
	 ******************************************************************/
	private void onCreate_ActionbarDrawer() throws NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		// Wczytaj layout paska akcji
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.actionbar_menu, null);

		// Wczytaj layout do akcjabara
		ActionBar actionBar = getActionBar();
		// Hides the default home icon and title so the inflated actionbar_menu layout takes the
		// whole bar.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		// Zdefiniowanie filtra
		ac_sfiltr = (SearchView) actionBarLayout.findViewById(R.id.ac_sfiltr);
		ac_sfiltr.setQueryHint("Magazyn");

		// Zmiana koloru tekstu w polu SearchView
		AutoCompleteTextView search_text = (AutoCompleteTextView) ac_sfiltr
				.findViewById(ac_sfiltr
						.getContext()
						.getResources()
						.getIdentifier("android:id/search_src_text", null,
								null));
		// The SearchView's inner text field has no public accessor, so it is found through the
		// framework id name "android:id/search_src_text" and recoloured white.
		search_text.setTextColor(getResources().getColor(R.color.white));

		// Zdefiniowanie przyciskow menu
		ac_menu = (ImageButton) actionBarLayout.findViewById(R.id.ac_menu);
		ac_right_menu = (ImageButton) actionBarLayout
				.findViewById(R.id.ac_right_filtr);

		// Wczytaj main layout do menu
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Zdefiniowanie listview w right_drawer
		ac_zfiltr = (FrameLayout) findViewById(R.id.right_drawer);
		// All views used later by onCreate and onCreate_filtr are assigned before the reflection
		// below, so they are set even if a field lookup throws and the rest of this method is
		// skipped.
		ac_menuleft = (FrameLayout) findViewById(R.id.left_drawer);

		// Zwiekszenie pola zlapania menu Left_drawer;
		Field mDragger = mDrawerLayout.getClass().getDeclaredField(
				"mLeftDragger");
		// Reads DrawerLayout's private mLeftDragger and its ViewDragHelper's private mEdgeSize by
		// field name; if a field does not exist, NoSuchFieldException propagates to onCreate,
		// which prints it and carries on without the wider edge or the drawer shadow.
		mDragger.setAccessible(true);
		ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(mDrawerLayout);

		Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
		mEdgeSize.setAccessible(true);
		int edge = mEdgeSize.getInt(draggerObj);

		// Doubles the width of the edge zone from which a swipe opens the left drawer, e.g. an
		// edge of 20 pixels becomes 40.
		mEdgeSize.setInt(draggerObj, edge * 2);

		// Zwiekszenie pola zlapania menu Right_drawer;
		Field mDragger2 = mDrawerLayout.getClass().getDeclaredField(
				"mRightDragger");
		mDragger2.setAccessible(true);
		ViewDragHelper draggerObj2 = (ViewDragHelper) mDragger2
				.get(mDrawerLayout);

		Field mEdgeSize2 = draggerObj2.getClass().getDeclaredField("mEdgeSize");
		mEdgeSize2.setAccessible(true);
		int edge2 = mEdgeSize2.getInt(draggerObj2);

		// Same doubling for the right (filter) drawer, through mRightDragger.
		mEdgeSize2.setInt(draggerObj2, edge2 * 2);

		// Ustawienie jaki bedzie cien pokazywany po rozwinieciu menu lewego
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

	}

	/******************************************************************
	 * uzupelnia lewe menu (0 listview) odpowiednimi informacjami 1. dane o tym
	 * kiedy nastapila synchronizacja 2. lista modulow 3. co ma zrobic jesli
	 * usern kliknie w dany modul
	 * 
	 ******************************************************************/
	public void onCreate_MenuLeft() {
		// Formatowanie i wyswietlanie daty ostatnie aktualizacji w menu
		// lewo-dolnym

		String ls_date = ("Ostatnia synchronizacja: ")
				+ sec_flying_methods.sec_last_sync(context);
		// The text after the label is whatever sec_last_sync returns; the add-document handler
		// below parses the same value for its year check.
		TextView ac_text_sync = (TextView) findViewById(R.id.ac_lastupdate);
		ac_text_sync.setText(ls_date);

		// Elementy menu prowadzace do poszczegolnych modulow
		LinearLayout ac_kontrahenci = (LinearLayout) findViewById(R.id.ac_kh);
		LinearLayout ac_towary = (LinearLayout) findViewById(R.id.ac_tow);
		LinearLayout ac_rozrachunki = (LinearLayout) findViewById(R.id.ac_roz);
		LinearLayout ac_zamowienia = (LinearLayout) findViewById(R.id.ac_zam);

		// Zdefiniowanie reszty elementow Linear Layout
		ImageView ac_image_doksp = (ImageView) findViewById(R.id.ac_image_doksp);
		TextView ac_text_kh = (TextView) findViewById(R.id.ac_text_kh);
		TextView ac_text_roz = (TextView) findViewById(R.id.ac_text_roz);
		TextView ac_text_zam = (TextView) findViewById(R.id.ac_text_zam);
		TextView ac_text_tow = (TextView) findViewById(R.id.ac_text_tow);
		TextView jed = (TextView) findViewById(R.id.TextView04);
		TextView dwa = (TextView) findViewById(R.id.TextView05);
		TextView trz = (TextView) findViewById(R.id.TextView06);
		TextView czt = (TextView) findViewById(R.id.ac_synchro);

		// Zmiana czcionki w menu bocznym
		Typeface custom_font = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoCondensedLight.ttf");

		// One font loaded from assets is applied to every text label of the side menu.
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

		// Zdefiniowanie przyciskow Dokumenty sprzedazy, Dodaj, Edytuj i Usun
		LinearLayout ac_doksp1 = (LinearLayout) findViewById(R.id.ac_doksp);

		RelativeLayout ac_dodaj = (RelativeLayout) findViewById(R.id.ac_dodaj);
		RelativeLayout ac_edytuj = (RelativeLayout) findViewById(R.id.ac_edytuj);
		RelativeLayout ac_usun = (RelativeLayout) findViewById(R.id.ac_usun);

		// Zmiana koloru tla, obrazka i koloru czcionki elementu Dokumenty
		ac_doksp1.setBackgroundColor(getResources().getColor(R.color.darkgray));
		// Gives the doksp entry a dark background, white text and the sprzedazw image, and hides
		// the edit and delete rows; the add row is hidden further down.
		ac_image_doksp.setImageResource(R.drawable.sprzedazw);
		ac_text_doksp.setTextColor(getResources().getColor(R.color.white));
		ac_edytuj.setVisibility(View.GONE);
		ac_usun.setVisibility(View.GONE);

		// Username otwiera aktywnosc "O Aplikacji"
		final TextView ac_usr = (TextView) findViewById(R.id.ac_username);

		// Dodatek do zamykania Menu wysuwanego z lewej strony
		final Handler handler = new Handler();

		// ON CLICK

		// Rozwiazanie wszystkich elementow menu z lewej strony
		ac_usr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wymuszenie zamkniecia Menu
				mDrawerLayout.closeDrawer(ac_menuleft);
				// dla estetyki zamkniecie menu odeszłoby cirka 250ms opoznienia
				handler.postDelayed(new Runnable() {
					// metoda pozwalajaca wykonac akcje po upływie okreslonego
					// czasu (opoznienie)
					public void run() {
						// Unlike the module entries, this one does not call finish(), so this list
						// stays in the back stack under O_aplikacji.
						Intent intent = new Intent(context, O_aplikacji.class);
						startActivity(intent);
					}
				}, 250);
			}
		});

		// Rozwiazanie wszystkich elementow menu z lewej strony
		ac_kontrahenci.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wymuszenie zamkniecia Menu
				Kontrahenci.onDataSetChanged();
				// Each module entry calls its target's static onDataSetChanged first, closes the
				// drawer, and only after 250 ms leaves this screen, so the drawer's closing
				// animation is seen.
				mDrawerLayout.closeDrawer(ac_menuleft);

				// dla estetyki zamkniecie menu odeszłoby cirka 250ms opoznienia
				handler.postDelayed(new Runnable() {
					// metoda pozwalajaca wykonac akcje po upływie okreslonego
					// czasu (opoznienie)
					public void run() {
						Intent intent = new Intent(context, Kontrahenci.class);
						// finish() before startActivity removes this screen, so Back from the
						// module does not return here; the same order is used in every module
						// entry below.
						finish();
						startActivity(intent);
					}
				}, 250);
			}
		});
		// Rozwiazanie wszystkich elementow menu z lewej strony
		ac_towary.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Towary.onDataSetChanged();
				// Wymuszenie zamkniecia Menu
				mDrawerLayout.closeDrawer(ac_menuleft);

				// dla estetyki zamkniecie menu odeszłoby cirka 250ms opoznienia
				handler.postDelayed(new Runnable() {
					// metoda pozwalajaca wykonac akcje po upływie okreslonego
					// czasu (opoznienie)
					public void run() {
						Intent intent = new Intent(context, Towary.class);
						finish();
						startActivity(intent);
					}
				}, 250);
			}
		});
		// Rozwiazanie wszystkich elementow menu z lewej strony
		ac_rozrachunki.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wymuszenie zamkniecia Menu
				mDrawerLayout.closeDrawer(ac_menuleft);

				// dla estetyki zamkniecie menu odeszłoby cirka 250ms opoznienia
				handler.postDelayed(new Runnable() {
					// metoda pozwalajaca wykonac akcje po upływie okreslonego
					// czasu (opoznienie)
					public void run() {
						Intent intent = new Intent(context, Rozrachunki.class);
						finish();
						startActivity(intent);
					}
				}, 250);
			}
		});
		// Rozwiazanie wszystkich elementow menu z lewej strony
		ac_zamowienia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wymuszenie zamkniecia Menu
				Zamowienia.onDataSetChanged();
				mDrawerLayout.closeDrawer(ac_menuleft);

				// dla estetyki zamkniecie menu odeszłoby cirka 250ms opoznienia
				handler.postDelayed(new Runnable() {
					// metoda pozwalajaca wykonac akcje po upływie okreslonego
					// czasu (opoznienie)
					public void run() {
						Intent intent = new Intent(context, Zamowienia.class);
						finish();
						startActivity(intent);
					}
				}, 250);
			}
		});
		// Rozwiazanie wszystkich elementow menu z lewej strony
		ac_doksp1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wymuszenie zamkniecia Menu
				Zamowienia.onDataSetChanged();
				mDrawerLayout.closeDrawer(ac_menuleft);

				// dla estetyki zamkniecie menu odeszłoby cirka 250ms opoznienia
				handler.postDelayed(new Runnable() {
					// metoda pozwalajaca wykonac akcje po upływie okreslonego
					// czasu (opoznienie)
					public void run() {
						Intent intent = new Intent(context, DokSprzedazy.class);
						finish();
						startActivity(intent);
					}
				}, 250);
			}
		});

		// Przycisk Synchronizuj ma dodatkowo uruchamiac synchronizacje
		ac_synch = (RelativeLayout) findViewById(R.id.ac_synchhh);
		ac_synch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft);
				// Uruchomienie okna synchro
				Intent intent = new Intent(context,
						SynchronizacjaDialog.class);
				// context is the application context, and starting an activity from a non-activity
				// context requires FLAG_ACTIVITY_NEW_TASK; this screen is not finished, so the
				// list is still there after the dialog.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		// The add row is hidden, but its listener stays attached, so making it visible again is
		// enough to enable the add flow below.
		ac_dodaj.setVisibility(View.GONE);
		ac_dodaj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft);
				// finish() runs at once; the posted runnable still runs 250 ms later because it is
				// queued on the main-thread handler, and it uses the application context for the
				// toast and intent.
				finish();
				// dla estetyki zamkniecie menu odeszłoby cirka 250ms opoznienia
				handler.postDelayed(new Runnable() {
					// metoda pozwalajaca wykonac akcje po upływie okreslonego
					// czasu (opoznienie)
					public void run() {
						Calendar calendar = Calendar.getInstance();
						int year = calendar.get(Calendar.YEAR);
						String tt = sec_flying_methods.sec_last_sync(context);
						// Adding is refused unless the last-sync text is non-empty and its first
						// four characters equal the current year written as a number; otherwise a
						// toast asks for a synchronisation.
						if (tt.isEmpty()
								|| !tt.substring(0, 4).equalsIgnoreCase(
										Integer.toString(year))) {
							Toast toast = Toast.makeText(context,
									"Aby dodać dokument przeprowadź synchronizację",
									Toast.LENGTH_SHORT);
							toast.show();
						} else {
							Intent intent = new Intent(context,
									DokMagazynowyAdd.class);
							intent.putExtra("mode", 1);
							// insert_temp_mg(context, 0L) supplies the id handed to
							// DokMagazynowyAdd as "idmg", with "mode" 1; list-row clicks use mode
							// 0 with the row's own id instead.
							long idmgL = sec_flying_methods.insert_temp_mg(context, 0L);
							intent.putExtra("idmg", idmgL);
							startActivity(intent);
						}
					}
				}, 250);
			}
		});

	}

	/******************************************************************
	 * uzupelnia prawe menu (0 zfiltr) - wyszukuje pola filtrow i ustawia
	 * przycisk czyszczenia filtrow
	 * 
	 ******************************************************************/
	private void onCreate_MenuRight() {
		// Ustawienie innych danych dla Menu wysuwanego z prawej strony
		az_zfiltr_numer_check = (CheckBox) findViewById(R.id.az_zfiltr_numer_check);
		az_zfiltr_nip_check = (CheckBox) findViewById(R.id.az_zfiltr_nip_check);
		az_zfiltr_kod_check = (CheckBox) findViewById(R.id.az_zfiltr_kod_check);
		az_zfiltr_nazwa_check = (CheckBox) findViewById(R.id.az_zfiltr_nazwa_check);
		az_zfiltr_miejscowosc_check = (CheckBox) findViewById(R.id.az_zfiltr_miejscowosc_check);
		az_zfiltr_ulica_check = (CheckBox) findViewById(R.id.az_zfiltr_ulica_check);
		az_zfiltr_numer = (SearchView) findViewById(R.id.az_zfiltr_numer);
		az_zfiltr_nip = (SearchView) findViewById(R.id.az_zfiltr_nip);
		az_zfiltr_kod = (SearchView) findViewById(R.id.az_zfiltr_kod);
		az_zfiltr_nazwa = (SearchView) findViewById(R.id.az_zfiltr_nazwa);
		az_zfiltr_miejscowosc = (SearchView) findViewById(R.id.az_zfiltr_miejscowosc);
		az_zfiltr_ulica = (SearchView) findViewById(R.id.az_zfiltr_ulica);

		az_zfiltr_numer_param = (ImageButton) findViewById(R.id.az_zfiltr_numer_param);
		az_zfiltr_nip_param = (ImageButton) findViewById(R.id.az_zfiltr_nip_param);
		az_zfiltr_kod_param = (ImageButton) findViewById(R.id.az_zfiltr_kod_param);
		az_zfiltr_nazwa_param = (ImageButton) findViewById(R.id.az_zfiltr_nazwa_param);
		az_zfiltr_miejscowosc_param = (ImageButton) findViewById(R.id.az_zfiltr_miejscowosc_param);
		az_zfiltr_ulica_param = (ImageButton) findViewById(R.id.az_zfiltr_ulica_param);
		// Only the widgets and sort fields are reset here; status_selected keeps its value, but
		// the cleared status label alone keeps the status condition out of the next query.
		az_zfiltr_bt_wyczysc = (Button) findViewById(R.id.az_zfiltr_bt_wyczysc);
		az_zfiltr_status_param = (Button) findViewById(R.id.az_zfiltr_status_param);
		az_zfiltr_wartosc_param = (Button) findViewById(R.id.az_zfiltr_wartosc_param);

		az_zfiltr_status = (TextView) findViewById(R.id.az_zfiltr_status);

		az_zfiltr_wartosc = (SearchView) findViewById(R.id.az_zfiltr_wartosc);

		// Przycisk Wyczysc filtry czysci wszystkie pola check, Query, status i
		// przywraca ikony sortowania
		az_zfiltr_bt_wyczysc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each setQuery that actually changes a field fires that field's
				// onQueryTextChange, which unchecks its box and restarts the load; unchecking a
				// box that was checked fires another restart. The final restart below supersedes
				// them all.
				az_zfiltr_numer.setQuery("", true);
				az_zfiltr_kod.setQuery("", true);
				az_zfiltr_nazwa.setQuery("", true);
				az_zfiltr_nip.setQuery("", true);
				az_zfiltr_miejscowosc.setQuery("", true);
				az_zfiltr_ulica.setQuery("", true);
				az_zfiltr_status.setText("");
				az_zfiltr_wartosc.setQuery("", true);

				az_zfiltr_numer_check.setChecked(false);
				az_zfiltr_kod_check.setChecked(false);
				az_zfiltr_nazwa_check.setChecked(false);
				az_zfiltr_nip_check.setChecked(false);
				az_zfiltr_ulica_check.setChecked(false);
				az_zfiltr_miejscowosc_check.setChecked(false);

				az_zfiltr_numer_param.setImageResource(R.drawable.kropa);
				az_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nip_param.setImageResource(R.drawable.kropa);
				az_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
				az_zfiltr_ulica_param.setImageResource(R.drawable.kropa);
				az_zfiltr_status_param.setText("");
				az_zfiltr_wartosc_param.setText("");
				az_zfiltr_numer_sort = 0;
				az_zfiltr_nip_sort = 0;
				az_zfiltr_kod_sort = 0;
				az_zfiltr_nazwa_sort = 0;
				az_zfiltr_miejscowosc_sort = 0;
				az_zfiltr_ulica_sort = 0;
				// Runs a final load with every filter and sort now cleared.
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});
	}

	/******************************************************************
	 * wczytuje liste statusow (sec_st) do filtra statusu
	 * 
	 ******************************************************************/
	private void onCreate_getLists() {

		// Local connection that shadows the sec_db field, opened and closed within this method.
		sec_SQLite sec_db = new sec_SQLite(context, false);

		String[] cols = { "wartosc", "kod" };
		Cursor mCursor = sec_db.select_obj("sec_st", cols, null, "wartosc");
		if (mCursor != null) {
			ArrayList<Long> tempArrayL = new ArrayList<Long>();
			ArrayList<String> tempArrayS = new ArrayList<String>();

			// Index 0 is the "all" entry; its value -1 is what the status dialog checks to reset
			// the label to "status".
			tempArrayL.add((long) -1);
			tempArrayS.add("<wszystkie>");
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				// The value and the code of a row are each added only when that column is
				// non-null.
				if (!mCursor.isNull(0)) {
					tempArrayL.add(mCursor.getLong(0));
				}
				if (!mCursor.isNull(1)) {
					tempArrayS.add(mCursor.getString(1));
				}
			}
			// The arrays are replaced only when select_obj returns a cursor; on null the previous
			// static arrays stay in place.
			status_values = tempArrayL.toArray(new Long[tempArrayL.size()]);
			status_items = tempArrayS.toArray(new CharSequence[tempArrayS
					.size()]);
			mCursor.close();
		}

		// The connection is closed whether or not a cursor was returned.
		sec_db.close();

	}

	/******************************************************************
	 * Funkcja ustawia filtracje dla wszystkich wpisywanych parametrów
	 * 
	 ******************************************************************/
	private void onCreate_filtr() {
		// The action bar search field has no checkbox: any text change restarts the load, and
		// doInBackground uses its text whenever it is non-empty.
		SearchView.OnQueryTextListener az_sfiltr_override = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		ac_sfiltr.setOnQueryTextListener(az_sfiltr_override);

		SearchView.OnQueryTextListener az_zfiltr_numer_override = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Typing in a field ticks its checkbox and clearing the field unticks it, so a
				// non-empty field is filtered without a separate tap on the box.
				if (newText.length() > 0) {
					az_zfiltr_numer_check.setChecked(true);
				} else {
					az_zfiltr_numer_check.setChecked(false);
				}
				// Cancelling first matters: a cancelled AsyncTask never reaches onPostExecute, so
				// results from an earlier query cannot replace the newer list.
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		az_zfiltr_numer.setOnQueryTextListener(az_zfiltr_numer_override);

		SearchView.OnQueryTextListener az_zfiltr_nip_override = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length() > 0) {
					az_zfiltr_nip_check.setChecked(true);
				} else {
					az_zfiltr_nip_check.setChecked(false);
				}
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		az_zfiltr_nip.setOnQueryTextListener(az_zfiltr_nip_override);

		SearchView.OnQueryTextListener az_zfiltr_kod_override = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length() > 0) {
					az_zfiltr_kod_check.setChecked(true);
				} else {
					az_zfiltr_kod_check.setChecked(false);
				}
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		az_zfiltr_kod.setOnQueryTextListener(az_zfiltr_kod_override);

		SearchView.OnQueryTextListener az_zfiltr_nazwa_override = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length() > 0) {
					az_zfiltr_nazwa_check.setChecked(true);
				} else {
					az_zfiltr_nazwa_check.setChecked(false);
				}
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		az_zfiltr_nazwa.setOnQueryTextListener(az_zfiltr_nazwa_override);

		SearchView.OnQueryTextListener az_zfiltr_miejscowosc_override = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length() > 0) {
					az_zfiltr_miejscowosc_check.setChecked(true);
				} else {
					az_zfiltr_miejscowosc_check.setChecked(false);
				}
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		az_zfiltr_miejscowosc.setOnQueryTextListener(az_zfiltr_miejscowosc_override);

		SearchView.OnQueryTextListener az_zfiltr_ulica_override = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length() > 0) {
					az_zfiltr_ulica_check.setChecked(true);
				} else {
					az_zfiltr_ulica_check.setChecked(false);
				}
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		az_zfiltr_ulica.setOnQueryTextListener(az_zfiltr_ulica_override);

		// The value field has no checkbox; doInBackground applies it only when the comparison
		// button shows an operator and the text parses to a non-zero number.
		SearchView.OnQueryTextListener az_zfiltr_wartosc_override = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		az_zfiltr_wartosc.setOnQueryTextListener(az_zfiltr_wartosc_override);

		// Zdefiniowanie akcji jakie spowoduje checkbox (dodanie parametru
		// filtrowanie do kwerendy)
		az_zfiltr_numer_check
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					// A checkbox change also fires when a query listener ticks or unticks the box,
					// so one keystroke can start two loads; the second cancels the first.
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (wczytajDane_asyncTask != null) {
							wczytajDane_asyncTask.cancel(true);
						}
						wczytajDane_asyncTask = new WczytajDane().execute();
					}
				});
		az_zfiltr_nip_check
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (wczytajDane_asyncTask != null) {
							wczytajDane_asyncTask.cancel(true);
						}
						wczytajDane_asyncTask = new WczytajDane().execute();
					}
				});
		az_zfiltr_kod_check
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (wczytajDane_asyncTask != null) {
							wczytajDane_asyncTask.cancel(true);
						}
						wczytajDane_asyncTask = new WczytajDane().execute();
					}
				});
		az_zfiltr_nazwa_check
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (wczytajDane_asyncTask != null) {
							wczytajDane_asyncTask.cancel(true);
						}
						wczytajDane_asyncTask = new WczytajDane().execute();
					}
				});
		az_zfiltr_miejscowosc_check
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (wczytajDane_asyncTask != null) {
							wczytajDane_asyncTask.cancel(true);
						}
						wczytajDane_asyncTask = new WczytajDane().execute();
					}
				});
		az_zfiltr_ulica_check
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (wczytajDane_asyncTask != null) {
							wczytajDane_asyncTask.cancel(true);
						}
						wczytajDane_asyncTask = new WczytajDane().execute();
					}
				});

		// Zdefiniowanie akcji przy zmianie parametru przedzialu (wiekszy/rowny/
		// mniejszy)
		az_zfiltr_status_param.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles the status comparison through "" → ">" → "=" → "<" → "", with anything
				// else going to ">"; an empty operator turns the status condition off.
				if (az_zfiltr_status_param.getText().toString().equals(">")) {
					az_zfiltr_status_param.setText("=");
				} else if (az_zfiltr_status_param.getText().toString()
						.equals("=")) {
					az_zfiltr_status_param.setText("<");
				} else if (az_zfiltr_status_param.getText().toString()
						.equals("<")) {
					az_zfiltr_status_param.setText("");
				} else {
					az_zfiltr_status_param.setText(">");
				}
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});

		// Ustawienie i zmiana "status" na Label listboxa dla kategorii +
		// zdefiniowanie co ma sie stac po kliknieciu
		az_zfiltr_status.setTextColor(Color.parseColor("#777777"));
		// The label starts grey; picking an actual status makes it black with the status code,
		// picking the "all" entry turns it back to the grey "status" text.
		az_zfiltr_status.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DokMagazynowe.this);
				builder.setTitle("Status:");
				// Passing status_selected keeps the previous choice checked when the dialog is
				// reopened; -1 checks nothing.
				builder.setSingleChoiceItems(status_items, status_selected,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								status_selected = which;

								// Entry 0 carries -1, so choosing "<wszystkie>" resets the label;
								// it also sets status_selected to 0, which the query treats as no
								// status filter.
								if (status_values[which] != -1) {

									az_zfiltr_status.setText(status_items[which]);
									az_zfiltr_status.setTextColor(getResources()
											.getColor(R.color.black));
								} else {
									az_zfiltr_status.setText("status");
									az_zfiltr_status.setTextColor(Color.parseColor("#777777"));
								}

								// The dialog closes as soon as an item is tapped and the load
								// restarts with the new selection.
								dialog.cancel();
								if (wczytajDane_asyncTask != null) {
									wczytajDane_asyncTask.cancel(true);
								}
								wczytajDane_asyncTask = new WczytajDane()
										.execute();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});

		// Ustawienie i zmiana parametru w przycisku wartosci
		// Zdefiniowanie akcji przy zmianie parametru przedzialu (wiekszy/rowny/
		// mniejszy)
		az_zfiltr_wartosc_param.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same four-step cycle as the status button; with "" the value field is ignored by
				// the query.
				if (az_zfiltr_wartosc_param.getText().toString().equals(">")) {
					az_zfiltr_wartosc_param.setText("=");
				} else if (az_zfiltr_wartosc_param.getText().toString()
						.equals("=")) {
					az_zfiltr_wartosc_param.setText("<");
				} else if (az_zfiltr_wartosc_param.getText().toString()
						.equals("<")) {
					az_zfiltr_wartosc_param.setText("");
				} else {
					az_zfiltr_wartosc_param.setText(">");
				}
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});

		// Zdefiniowanie akcji sortujacych (parametr sortowania zmienia ikone
		// zdefiniowanego pola)
		az_zfiltr_numer_param.setOnClickListener(new OnClickListener() {
			// Each sort button zeroes the other five sort fields and resets their icons to the
			// dot, then toggles its own field: 0 or -1 becomes 1 (ascending), 1 becomes -1
			// (descending). Clicks from a fresh state go 0 → 1 → -1 → 1.
			@Override
			public void onClick(View v) {
				// Zmiana kolorow sortowania
				az_zfiltr_nip_sort = 0;
				az_zfiltr_kod_sort = 0;
				az_zfiltr_nazwa_sort = 0;
				az_zfiltr_miejscowosc_sort = 0;
				az_zfiltr_ulica_sort = 0;

				az_zfiltr_nip_param.setImageResource(R.drawable.kropa);
				az_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				az_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
				az_zfiltr_ulica_param.setImageResource(R.drawable.kropa);

				// Zmiana kierunku sortowania
				if (az_zfiltr_numer_sort == 1) {
					az_zfiltr_numer_param
							.setImageResource(R.drawable.strzalkadol2);
					az_zfiltr_numer_sort = -1;
				} else {
					az_zfiltr_numer_param
							.setImageResource(R.drawable.strzalkagora2);
					az_zfiltr_numer_sort = 1;
				}
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});
		// Same pattern as the number sort button, for nip.
		az_zfiltr_nip_param.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zmiana kolorow sortowania
				az_zfiltr_numer_sort = 0;
				az_zfiltr_kod_sort = 0;
				az_zfiltr_nazwa_sort = 0;
				az_zfiltr_miejscowosc_sort = 0;
				az_zfiltr_ulica_sort = 0;

				az_zfiltr_numer_param.setImageResource(R.drawable.kropa);
				az_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				az_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
				az_zfiltr_ulica_param.setImageResource(R.drawable.kropa);

				// Zmiana kierunku sortowania
				if (az_zfiltr_nip_sort == 1) {
					az_zfiltr_nip_param.setImageResource(R.drawable.strzalkadol2);
					az_zfiltr_nip_sort = -1;
				} else {
					az_zfiltr_nip_param.setImageResource(R.drawable.strzalkagora2);
					az_zfiltr_nip_sort = 1;
				}
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});

		// Same pattern, for kod.
		az_zfiltr_kod_param.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zmiana kolorow sortowania
				az_zfiltr_numer_sort = 0;
				az_zfiltr_nip_sort = 0;
				az_zfiltr_nazwa_sort = 0;
				az_zfiltr_miejscowosc_sort = 0;
				az_zfiltr_ulica_sort = 0;

				az_zfiltr_numer_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nip_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				az_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
				az_zfiltr_ulica_param.setImageResource(R.drawable.kropa);

				// Zmiana kierunku sortowania
				if (az_zfiltr_kod_sort == 1) {
					az_zfiltr_kod_param
							.setImageResource(R.drawable.strzalkadol2);
					az_zfiltr_kod_sort = -1;
				} else {
					az_zfiltr_kod_param
							.setImageResource(R.drawable.strzalkagora2);
					az_zfiltr_kod_sort = 1;
				}
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});

		// Same pattern, for nazwa.
		az_zfiltr_nazwa_param.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zmiana kolorow sortowania
				az_zfiltr_numer_sort = 0;
				az_zfiltr_nip_sort = 0;
				az_zfiltr_kod_sort = 0;
				az_zfiltr_miejscowosc_sort = 0;
				az_zfiltr_ulica_sort = 0;

				az_zfiltr_numer_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nip_param.setImageResource(R.drawable.kropa);
				az_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				az_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
				az_zfiltr_ulica_param.setImageResource(R.drawable.kropa);

				// Zmiana kierunku sortowania
				if (az_zfiltr_nazwa_sort == 1) {
					az_zfiltr_nazwa_param
							.setImageResource(R.drawable.strzalkadol2);
					az_zfiltr_nazwa_sort = -1;
				} else {
					az_zfiltr_nazwa_param
							.setImageResource(R.drawable.strzalkagora2);
					az_zfiltr_nazwa_sort = 1;
				}
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});

		// Same pattern, for miejscowosc.
		az_zfiltr_miejscowosc_param.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zmiana kolorow sortowania
				az_zfiltr_numer_sort = 0;
				az_zfiltr_nip_sort = 0;
				az_zfiltr_kod_sort = 0;
				az_zfiltr_nazwa_sort = 0;
				az_zfiltr_ulica_sort = 0;

				az_zfiltr_numer_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nip_param.setImageResource(R.drawable.kropa);
				az_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				az_zfiltr_ulica_param.setImageResource(R.drawable.kropa);

				// Zmiana kierunku sortowania
				if (az_zfiltr_miejscowosc_sort == 1) {
					az_zfiltr_miejscowosc_param
							.setImageResource(R.drawable.strzalkadol2);
					az_zfiltr_miejscowosc_sort = -1;
				} else {
					az_zfiltr_miejscowosc_param
							.setImageResource(R.drawable.strzalkagora2);
					az_zfiltr_miejscowosc_sort = 1;
				}
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});
		// Same pattern, for ulica.
		az_zfiltr_ulica_param.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zmiana kolorow sortowania
				az_zfiltr_numer_sort = 0;
				az_zfiltr_nip_sort = 0;
				az_zfiltr_kod_sort = 0;
				az_zfiltr_nazwa_sort = 0;
				az_zfiltr_miejscowosc_sort = 0;

				az_zfiltr_numer_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nip_param.setImageResource(R.drawable.kropa);
				az_zfiltr_kod_param.setImageResource(R.drawable.kropa);
				az_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
				az_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);

				// Zmiana kierunku sortowania
				if (az_zfiltr_ulica_sort == 1) {
					az_zfiltr_ulica_param
							.setImageResource(R.drawable.strzalkadol2);
					az_zfiltr_ulica_sort = -1;
				} else {
					az_zfiltr_ulica_param
							.setImageResource(R.drawable.strzalkagora2);
					az_zfiltr_ulica_sort = 1;
				}
				if (wczytajDane_asyncTask != null) {
					wczytajDane_asyncTask.cancel(true);
				}
				wczytajDane_asyncTask = new WczytajDane().execute();
			}
		});

	}

	@Override
	/******************************************************************
	 * Standardowa metoda uruchamiana przy starcie nowego okna 1. wczytuje layout
	 * 2. wywoluje swoje metody menu, list i filtrow
	 * 3. nadaje polom prostokatow odpowiednie funkcjonalnosci
	 ******************************************************************/
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come first, since every findViewById in the setup methods searches
		// this layout.
		setContentView(R.layout.activity_magazyn);

		// inicjalizacja zmiennych
		context = getApplicationContext();
		// Wczytaj reszte elementow dla paska akcji
		try {
			// Order matters: the action bar setup assigns ac_sfiltr, ac_menu and the drawers, and
			// onCreate_MenuRight finds the filter views that onCreate_filtr then wires. Reflection
			// failures are only printed, so the screen still opens with default drawer edges.
			onCreate_ActionbarDrawer();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Wczytaj dane do menu bocznego
		onCreate_MenuLeft();

		// Wczytaj dane do menu wysuwanego z prawej strony
		onCreate_MenuRight();

		// Wczytaj dane do list
		onCreate_getLists();

		// Ustawi filtry
		onCreate_filtr();

		// domyslne ikonki
		az_zfiltr_nip_param.setImageResource(R.drawable.kropa);
		// Default dot icons for five sort buttons; the number sort button keeps whatever its
		// layout gives until it or the clear button is used.
		az_zfiltr_kod_param.setImageResource(R.drawable.kropa);
		az_zfiltr_nazwa_param.setImageResource(R.drawable.kropa);
		az_zfiltr_miejscowosc_param.setImageResource(R.drawable.kropa);
		az_zfiltr_ulica_param.setImageResource(R.drawable.kropa);

		// Funkcja otwierajaca menu dla przycisku Menu (lewy gorny) - zamyka
		// menu filtrow

		ac_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu button first closes the filter drawer if it is open, then toggles the
				// left drawer, so both drawers are never left open by this button.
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

		// Funkcja otwierajaca menu dla przycisku Filtracji (prawy gorny) -
		// zamyka menu lewe
		ac_right_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the menu button: closes the left drawer, then toggles the filter
				// drawer.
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

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this is where the first load starts, and the
		// list is reloaded each time the screen returns to the foreground.
		if (wczytajDane_asyncTask != null) {
			wczytajDane_asyncTask.cancel(true);
		}
		wczytajDane_asyncTask = new WczytajDane().execute();

	}

	/******************************************************************
	 * Klasa ladowania danych do listy
	 ******************************************************************/
	private class WczytajDane extends
			AsyncTask<String, Void, List<HashMap<String, String>>> {

		/**
		 * Column positions in the rows of SELECT * from lista_dokmagazynu; inside this class data
		 * is this int index, which hides the activity's data list.
		 */
		int idMG = 0;
		int _STATUS = 1;
		int kod = 2;
		int idKH = 3;
		int kodKH = 4;
		int magazyn = 5;
		int data = 6;
		int wartoscWz = 7;
		int ilosc = 8;
		/**
		 * Total rows returned by the query, published for the count label; rows later dropped by
		 * the quantity check are still counted.
		 */
		int lp;

		@Override
		protected void onPreExecute() {
			// Clears the count while a new load runs.
			TextView ac_lista_ilosc = (TextView) findViewById(R.id.ac_lista_ilosc);
			if (ac_lista_ilosc != null)
				ac_lista_ilosc.setText("");
		}

		@Override
		protected void onProgressUpdate(Void... v) {
			super.onProgressUpdate(v);
			// Runs on the UI thread after each publishProgress; it shows lp and switches the
			// filter icon and count colour according to filter_status.
			TextView ac_lista_ilosc = (TextView) findViewById(R.id.ac_lista_ilosc);
			if (ac_lista_ilosc != null)
				ac_lista_ilosc.setText(Integer.toString(lp));
			if (filter_status == 1) {
				ac_right_menu.setImageResource(R.drawable.filter_on);
				ac_lista_ilosc.setTextColor(getResources().getColor(
						R.color.filteron));
			} else {
				ac_right_menu.setImageResource(R.drawable.filter);
				ac_lista_ilosc.setTextColor(getResources().getColor(
						R.color.filteroff));
			}
		}

		@Override
		protected List<HashMap<String, String>> doInBackground(
				String... args) {

			String whereSQL = "";
			// The local whereSQL hides the field of the same name; the clause is rebuilt from
			// empty on every run.
			filter_status = 0;

			// *** WHERE - SQL'owy warunek filtrowania ***

			// Jesli na filtrze ogolnym cos jest, dodaj AND
			String ak_sfiltrS = ac_sfiltr.getQuery().toString().toUpperCase();
			// Upper-cases the text and doubles each single quote so it stays inside the SQL string
			// literal, e.g. O'Neil becomes O''NEIL.
			ak_sfiltrS = ak_sfiltrS.replaceAll("'", "''");
			if (ak_sfiltrS.length() > 0) {
				if (whereSQL.length() > 0) {
					whereSQL += " AND";
				}

				// The general search matches any one of nip, kod or nazwa: typing 12 adds
				// (UPPER(nip) LIKE '%12%' OR UPPER(kod) LIKE '%12%' OR UPPER(nazwa) LIKE '%12%').
				whereSQL += " (UPPER(nip) LIKE '%" + ak_sfiltrS
						+ "%' OR UPPER(kod) LIKE '%" + ak_sfiltrS
						+ "%' OR UPPER(nazwa) LIKE '%" + ak_sfiltrS + "%')";

				filter_status = 1;
			}
			// numer, nip, miejscowosc i ulica jak kod i nazwa ponizej
			CheckBox[] checks = { az_zfiltr_numer_check, az_zfiltr_nip_check, az_zfiltr_miejscowosc_check, az_zfiltr_ulica_check };
			SearchView[] fields = { az_zfiltr_numer, az_zfiltr_nip, az_zfiltr_miejscowosc, az_zfiltr_ulica };
			String[] columns = { "numer", "nip", "miejscowosc", "ulica" };
			// Each of the four fields adds a condition only when its checkbox is ticked and its
			// text is non-empty, joined to earlier ones with AND.
			for (int i = 0; i < checks.length; i++) {
				String fieldS = fields[i].getQuery().toString().toUpperCase().replaceAll("'", "''");
				if (checks[i].isChecked() && fieldS.length() > 0) {
					if (whereSQL.length() > 0) {
						whereSQL += " AND";
					}
					// E.g. a ticked nip field with 123 appends " AND UPPER(nip) LIKE '%123%' "
					// after any earlier condition.
					whereSQL += " UPPER(" + columns[i] + ") LIKE '%" + fieldS + "%' ";
					filter_status = 1;
				}
			}

			// Jesli na filtrze kod jest zaznaczone, dodaj AND
			if (az_zfiltr_kod_check.isChecked() == true) {
				// Same rule as the loop above, for the kod field.
				String ak_zfiltr_kodS = az_zfiltr_kod.getQuery().toString()
						.toUpperCase();
				ak_zfiltr_kodS = ak_zfiltr_kodS.replaceAll("'", "''");
				if (ak_zfiltr_kodS.length() > 0) {
					if (whereSQL.length() > 0) {
						whereSQL += " AND";
					}

					whereSQL += " UPPER(kod) LIKE '%" + ak_zfiltr_kodS
							+ "%' ";
					filter_status = 1;
				}
			}

			// Jesli na filtrze nazwa jest zaznaczone, dodaj AND
			if (az_zfiltr_nazwa_check.isChecked() == true) {
				// Same rule, for the nazwa field.
				String ak_zfiltr_nazwaS = az_zfiltr_nazwa.getQuery()
						.toString().toUpperCase();
				ak_zfiltr_nazwaS = ak_zfiltr_nazwaS.replaceAll("'", "''");
				if (ak_zfiltr_nazwaS.length() > 0) {
					if (whereSQL.length() > 0) {
						whereSQL += " AND";
					}

					whereSQL += " UPPER(nazwa) LIKE '%" + ak_zfiltr_nazwaS
							+ "%' ";
					filter_status = 1;
				}
			}

			// Jesli na filtrze z listboxa wybrano cokolwiek, dodaj AND
			if (az_zfiltr_status_param.getText().toString().equals("") != true
					&& az_zfiltr_status.getText().toString().equals("") != true
					&& status_selected > 0) {

				// The status condition needs an operator on the button, a non-empty label and a
				// selected index above 0, the "all" entry.
				if (whereSQL.length() > 0) {
					whereSQL += " AND";
				}

				if (az_zfiltr_status_param.getText().toString().equals(">")) {
					// With a selected status value of 3, ">" yields " _STATUS > 4", "=" yields "
					// (_STATUS = 3 OR _STATUS = 4)", and "<" yields " _STATUS < 3".
					whereSQL += " _STATUS "
							+ az_zfiltr_status_param.getText().toString()
							+ " "
							+ Long.toString(status_values[status_selected] + 1);

				}
				if (az_zfiltr_status_param.getText().toString().equals("=")) {
					whereSQL += " (_STATUS "
							+ az_zfiltr_status_param.getText().toString()
							+ " "
							+ Long.toString(status_values[status_selected])
							+ " OR _STATUS "
							+ az_zfiltr_status_param.getText().toString()
							+ " "
							+ Long.toString(status_values[status_selected] + 1) + ")";

				}
				if (az_zfiltr_status_param.getText().toString().equals("<")) {
					whereSQL += " _STATUS "
							+ az_zfiltr_status_param.getText().toString()
							+ " "
							+ Long.toString(status_values[status_selected]);

				}

				// Any applied status operator marks the list as filtered.
				filter_status = 1;

			}

			// Zdefiniowanie wartosci
			if (az_zfiltr_wartosc_param.getText().toString().equals("") != true
					&& az_zfiltr_wartosc.getQuery().toString().equals("") != true) {
				// The value condition needs an operator on its button and a non-empty field.
				String bufS = az_zfiltr_wartosc.getQuery().toString();
				// A trailing dot gets a zero appended, so a half-typed "12." parses as 12.0.
				if (bufS.substring(bufS.length() - 1).equals(".")) {
					bufS += "0";
				}
				float wartoscF = 0;
				try {
					wartoscF = Float.parseFloat(bufS);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				// Text that fails to parse leaves wartoscF at 0, and an entered 0 is also skipped,
				// so neither adds a condition.
				if (wartoscF != 0) {
					if (whereSQL.length() > 0) {
						whereSQL += " AND";
					}

					// Compares the sum of the netto and vat columns, e.g. ">" with 150 gives "
					// netto+vat > 150.0".
					whereSQL += " netto+vat "
							+ az_zfiltr_wartosc_param.getText().toString()
							+ " " + Float.toString(wartoscF);

					filter_status = 1;
				}
			}

			// Sortowanie: domyslnie najnowsze na gorze
			String orderBySQL = "data DESC";
			// Each later block overrides an earlier one, so ulica would win over numer; since the
			// sort buttons keep at most one field non-zero, normally one block applies.
			if (az_zfiltr_numer_sort == 1) {
				orderBySQL = "numer COLLATE LOCALIZED ASC";
			} else if (az_zfiltr_numer_sort == -1) {
				orderBySQL = "numer COLLATE LOCALIZED DESC";
			}
			if (az_zfiltr_nip_sort == 1) {
				orderBySQL = "nip COLLATE LOCALIZED ASC";
			} else if (az_zfiltr_nip_sort == -1) {
				orderBySQL = "nip COLLATE LOCALIZED DESC";
			}
			if (az_zfiltr_kod_sort == 1) {
				orderBySQL = "kod COLLATE LOCALIZED ASC";
			} else if (az_zfiltr_kod_sort == -1) {
				orderBySQL = "kod COLLATE LOCALIZED DESC";
			}
			if (az_zfiltr_nazwa_sort == 1) {
				orderBySQL = "nazwa COLLATE LOCALIZED ASC";
			} else if (az_zfiltr_nazwa_sort == -1) {
				orderBySQL = "nazwa COLLATE LOCALIZED DESC";
			}
			if (az_zfiltr_miejscowosc_sort == 1) {
				orderBySQL = "miejscowosc COLLATE LOCALIZED ASC";
			} else if (az_zfiltr_miejscowosc_sort == -1) {
				orderBySQL = "miejscowosc COLLATE LOCALIZED DESC";
			}
			if (az_zfiltr_ulica_sort == 1) {
				orderBySQL = "ulica COLLATE LOCALIZED ASC";
			} else if (az_zfiltr_ulica_sort == -1) {
				orderBySQL = "ulica COLLATE LOCALIZED DESC";
			}

			// Opened on the worker thread for this run only and closed before returning.
			sec_db = new sec_SQLite(getApplicationContext(), false);

			String[] cols = { "*" };
			Cursor mCursor = sec_db.select_obj("lista_dokmagazynu", cols,
					whereSQL, orderBySQL);

			List<HashMap<String, String>> zoList = new ArrayList<HashMap<String, String>>();

			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				// Wywołuje onProgressUpdate()
				lp = mCursor.getCount();
				// lp gets the total cursor count and publishProgress is called for every row, so
				// the count label and filter icon update while rows are still being read.
				publishProgress();

				HashMap<String, String> hm = new HashMap<String, String>();
				// Null columns get no map entry; SimpleAdapter then leaves the matching view
				// without text.
				if (mCursor.isNull(_STATUS) != true) {
					hm.put("status", mCursor.getString(_STATUS));
				}
				if (mCursor.isNull(idMG) != true) {
					hm.put("idmg", mCursor.getString(idMG));
				}
				if (mCursor.isNull(idKH) != true) {
					hm.put("idkh", mCursor.getString(idKH));
				}
				if (mCursor.isNull(kodKH) != true) {
					hm.put("kodkh", mCursor.getString(kodKH));
				}
				if (mCursor.isNull(ilosc) != true) {
					// Shown fields carry a label or unit ("ilość: ", " zł", "magazyn "), while the
					// "pure" copies keep the raw value for the quantity comparison and for the row
					// click.
					hm.put("ilosc", "ilość: " + mCursor.getString(ilosc));
					hm.put("iloscpure", mCursor.getString(ilosc));
				}
				if (mCursor.isNull(kod) != true) {
					hm.put("kod", mCursor.getString(kod));
				}
				if (mCursor.isNull(data) != true) {
					hm.put("data", mCursor.getString(data));
				}
				if (mCursor.isNull(wartoscWz) != true) {
					hm.put("wartoscWz", mCursor.getString(wartoscWz) + " zł");
				}
				if (mCursor.isNull(magazyn) != true) {
					hm.put("magazyn", "magazyn " + mCursor.getString(magazyn));
					// Each item click passes its own row's "magazynpure" value on.
					hm.put("magazynpure", mCursor.getString(magazyn));
				}

				// Suma ilosci z pozycji dokumentu (ses_pw)
				Cursor c2 = sec_db.select_one_field("ses_pw", "SUM(ilosc)",
						"idmg = " + hm.get("idmg"));
				// Sums ilosc over the ses_pw rows of this document; with no rows or a NULL sum,
				// "curr" is "0".
				if (c2.getCount() > 0 && c2.isNull(0) != true) {
					hm.put("curr", c2.getString(0));
				} else {
					hm.put("curr", "0");
				}
				c2.close();
				// A row is kept when it has no quantity or when the summed items do not exceed it:
				// ilosc 10 with items summing to 4 is kept, with 12 it is dropped.
				if (hm.get("iloscpure") == null
						|| Double.parseDouble(hm.get("curr")) <= Double.parseDouble(hm
						.get("iloscpure")))
					zoList.add(hm);
				c2.close();
			}
			// One more update after the loop; with zero rows it still shows lp, which stays 0, and
			// refreshes the filter icon.
			publishProgress();
			mCursor.close();

			// The cursor and connection are closed before the list goes back to the UI thread.
			sec_db.close();

			return zoList;

		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> zoList) {
			// Maps each row key to a view of activity_magazyn_listitem; status, idmg, idkh and the
			// "pure" keys are kept in the map but not shown.
			String[] from = { "kod", "kodkh", "magazyn", "data", "wartoscWz",
					"ilosc" };
			int[] to = { R.id.mag_koddok, R.id.mag_kodkh, R.id.mag_magazyn,
					R.id.mag_data, R.id.mag_wartosc, R.id.mag_ilosc };

			// The empty-list hint appears only when no filter was applied, so an empty filtered
			// result shows no toast.
			if (zoList.isEmpty() && filter_status != 1) {
				Toast.makeText(context,
						"Lista jest pusta - dodaj dokument lub przeprowadź synchronizację",
						Toast.LENGTH_SHORT).show();
			}

			SimpleAdapter adapter = new SimpleAdapter(DokMagazynowe.this,
					zoList, R.layout.activity_magazyn_listitem, from, to) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {

					View view = super.getView(position, convertView, parent);
					if (view != null) {

						// The row's data is fetched from the ListView by position, and its idmg
						// string is parsed as a long.
						ListView lv = (ListView) findViewById(R.id.maglista);

						final long idmgLf = Long.parseLong(((HashMap<String, String>) lv
								.getItemAtPosition(position)).get("idmg"));
						final String magazynLf = ((HashMap<String, String>) lv
								.getItemAtPosition(position)).get("magazynpure");

						RelativeLayout mag_rl = (RelativeLayout) view
								.findViewById(R.id.mag_rl);
						mag_rl.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										DokMagazynowyAdd.class);
								// mode 0 together with the row's own idmg and raw magazyn value
								// opens the document this row shows.
								intent.putExtra("mode", 0);
								intent.putExtra("idmg", idmgLf);
								intent.putExtra("magazyn", magazynLf);
								startActivity(intent);
							}
						});

					}
					return view;
				}
			};

			ListView zamlista = (ListView) findViewById(R.id.maglista);
			// Fast scroll, context menu registration and text filtering are set each time a load
			// finishes, because a new adapter replaces the previous one.
			zamlista.setFastScrollEnabled(true);
			zamlista.setAdapter(adapter);

			registerForContextMenu(zamlista);
			zamlista.setTextFilterEnabled(true);
		}
	}
}
