/*
 * Shows tasks from the local SQLite tables as an agenda. An expandable list has one group per
 * start day and one child per task, and a calendar scrolls the list to a picked day. filters()
 * turns the right drawer's status boxes and search fields into the shared WHERE string. Each
 * change then runs filters, clearData, loadData and setAgendaListAdapter, and empties WHERE.
 * Tapping a task or the add button opens a task dialog that writes ses_zd and ses_op rows through
 * sec_SQLite, keeping the task id in idzd and the contractor code in the static kodkh.
 */
package pl.quanelio;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CalendarView.OnDateChangeListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.SimpleAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import pl.quanelio.zadania.Months;

/**
 * SuppressLint("InflateParams") covers the action bar layout, which onCreate_ActionbarDrawer
 * inflates with a null parent. The fields hold views found during onCreate and the state of the
 * dialog being edited. Every listener shares them, so a value one dialog path sets is still there
 * when the next path reads it.
 */
@SuppressLint("InflateParams")
public class Zadania2 extends Activity {

	// Declare Variables

	/* Dane edytowanego zadania */
	String kod;
	/**
	 * poczatek and koniec hold the start and end text that loadTaskData reads.
	 * createEditTaskDialog cuts them at fixed places: characters 0–10 for the date and 11–16 for
	 * HH:mm. They must therefore start with yyyy-MM-dd, one separator and HH:mm.
	 */
	String poczatek;
	String koniec;
	String zadanieid;
	/**
	 * Static, so every instance shares it. The contractor picker in either task dialog writes the
	 * chosen code here, and save copies the field's text into it. Save resets it to "0"
	 * afterwards. loadTaskData overwrites it with the task's kodkh, and createEditTaskDialog shows
	 * that value in the contractor field.
	 */
	static String kodkh = "0";
	static long idKH = 0;
	/**
	 * Application context, set in onCreate. It is used for database connections, toasts and
	 * adapters, and for the sync entry of the left menu. That entry starts its screen from this
	 * context, not from the activity, and so adds FLAG_ACTIVITY_NEW_TASK.
	 */
	static Context context;
	private RelativeLayout ac_synch;
	private DrawerLayout mDrawerLayout;

	/**
	 * Task id the open dialog works on. createAddDialog sets a new negative id from
	 * generateNewZdId; createEditTaskDialog sets the tapped task's id. It is pasted unquoted into
	 * SQL conditions, and a save sets it to "".
	 */
	String idzd;
	SearchView ac_sfiltr; // wyszukiwanie w pasku akcji
	ViewGroup actionBarLayout;

	FrameLayout ac_zfiltr; /* prawy drawer */
	FrameLayout ac_menuleft; /* lewy drawer */

	TextView ac_lista_ilosc;

	/* przyciski z paska akcji */
	ImageButton ac_menu;
	ImageButton ac_right_menu;

	/* RIGHT - SLIDER */
	/* pola wyboru filtrów */
	CheckBox az_zfiltr_tytul_check;
	CheckBox az_zfiltr_kodkh_check;
	CheckBox az_zfiltr_od_check;
	CheckBox az_zfiltr_do_check;
	CheckBox ar_zfiltr_niezrealizowane_check;
	CheckBox ar_zfiltr_zrealizowane_check;
	CheckBox ar_zfiltr_wrealizacji_check;
	CheckBox ar_zfiltr_zalegle_check;
	/* pola parametrów filtrów */
	SearchView az_zfiltr_tytul;
	SearchView az_zfiltr_kodkh;
	SearchView az_zfiltr_od;
	SearchView az_zfiltr_do;
	/* obrazki parametrów */
	ImageButton az_zfiltr_tytul_param;
	ImageButton az_zfiltr_kodkh_param;
	ImageButton az_zfiltr_od_param;
	ImageButton az_zfiltr_do_param;
	/* guziki */
	Button ar_zfiltr_bt_wyczysc;

	/* Container for Subtasks */
	List<HashMap<String, String>> subTasks = new ArrayList<HashMap<String, String>>();

	/* Container for Agenda */
	List<HashMap<String, String>> groupItems = new ArrayList<HashMap<String, String>>();
	/**
	 * groupItems holds one {day, month} map per start day. childItems holds, at the same index,
	 * the list of that day's task maps. loadData fills both in the same order, and the expandable
	 * adapter relies on their positions matching.
	 */
	List<List<HashMap<String, String>>> childItems = new ArrayList<List<HashMap<String, String>>>();

	/* Layout for Agenda */
	Button agendaAdd;
	ExpandableListView agendaList;
	Button agendaToday;
	CalendarView agendaCalendar;
	DatePicker agendaDatePicker;

	/* Pola dialogu zadania */
	EditText title;
	EditText poczatekData, koniecData;
	EditText poczatekGodz, koniecGodz;

	/* Dialogi zadania */
	Dialog dial;
	Dialog addDialog;
	String newTaskTitle;

	/* Save Button on Task Dialog */
	Button button;

	/* Syntax for query */
	String WHERE = "";

	/* Lista podzadań */
	ListView subtasks;

	/**
	 * Listener for the DatePicker that replaces the CalendarView on older systems (see
	 * customizeAgendaCalendar). The picker's month is 0-based, so +1 gives the 1–12 value that
	 * getDatePositionOnAgendaList compares against.
	 */
	DatePicker.OnDateChangedListener dt = new DatePicker.OnDateChangedListener() {

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
		                          int dayOfMonth) {
			agendaList
					.setSelectedGroup(getDatePositionOnAgendaList(dayOfMonth,
							monthOfYear + 1));
		}
	};

	/*
	 * Po zmianie godziny początku ustawia godzinę końca o godzinę późniejszą,
	 * jeśli pole końca jest jeszcze puste.
	 */
	TextWatcher godzinaPoczatek = new TextWatcher() {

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

			// godzina i minuty początku osobno
			String currGodzina = poczatekGodz.getText().toString()
					.substring(0, 2);
			String currMinuty = poczatekGodz.getText().toString()
					.substring(3, 5);

			// Expects poczatekGodz to hold HH:mm, as the time pickers write it: characters 0–2 are
			// the hour and 3–5 the minutes. Example: 09:30 gives hour 10, so an empty end field
			// becomes 10:30.
			int currIntGodzina = Integer.parseInt(currGodzina);
			++currIntGodzina;
			// 23:xx would give 24:xx, so the end stays on the same day at 23:59.
			if (currIntGodzina > 23) {
				currIntGodzina = 23;
				currMinuty = "59";
			}

			// Pads single-digit hours, so 7 becomes "07". The end time then stays in the same
			// HH:mm form that the fixed substring positions and the HH:mm parse need.
			if (currIntGodzina < 10) {
				currGodzina = "0" + String.valueOf(currIntGodzina);
			} else {
				currGodzina = String.valueOf(currIntGodzina);
			}

			// ustaw tylko wtedy, gdy pole koniecGodz jest puste
			if (koniecGodz.getText().toString().isEmpty()) {
				koniecGodz.setText(currGodzina + ":" + currMinuty);
			}

		}
	};

	/*
	 * Po zmianie daty początku ustawia tę samą datę końca.
	 */
	TextWatcher dataPoczatek = new TextWatcher() {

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
			// Overwrites the end date on every start-date change, even when an end date was
			// already picked, so the end date has to be picked after the start date. The edit
			// dialog sets the start date before this watcher is attached, so loading a task keeps
			// its stored end date.
			koniecData.setText(poczatekData.getText().toString());
		}
	};

	/**
	 * The end-time and end-date watchers do nothing. They are attached next to the start watchers
	 * in manageAddButtonSave and manageAddButtonAddSubTask.
	 */
	TextWatcher godzinaKoniec = new TextWatcher() {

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
		}
	};

	TextWatcher dataKoniec = new TextWatcher() {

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
		}
	};

	/**
	 * Finds the right drawer's views and wires their listeners. It must run after
	 * onCreate_ActionbarDrawer, because at its end it sets the hint and query listener on
	 * ac_sfiltr, which that method finds in the custom action bar layout.
	 */
	private void onCreate_MenuRight() {

		az_zfiltr_tytul_check = (CheckBox) findViewById(R.id.az_zfiltr_tytul_check);
		az_zfiltr_kodkh_check = (CheckBox) findViewById(R.id.az_zfiltr_kodkh_check);
		az_zfiltr_od_check = (CheckBox) findViewById(R.id.az_zfiltr_od_check);
		az_zfiltr_do_check = (CheckBox) findViewById(R.id.az_zfiltr_do_check);
		ar_zfiltr_niezrealizowane_check = (CheckBox) findViewById(R.id.ar_zfiltr_niezrealizowane_check);
		ar_zfiltr_zrealizowane_check = (CheckBox) findViewById(R.id.ar_zfiltr_zrealizowane_check);
		ar_zfiltr_wrealizacji_check = (CheckBox) findViewById(R.id.ar_zfiltr_wrealizacji_check);
		ar_zfiltr_zalegle_check = (CheckBox) findViewById(R.id.ar_zfiltr_zalegle_check);

		az_zfiltr_tytul = (SearchView) findViewById(R.id.az_zfiltr_tytul);
		az_zfiltr_kodkh = (SearchView) findViewById(R.id.az_zfiltr_kodkh);
		az_zfiltr_od = (SearchView) findViewById(R.id.az_zfiltr_od);
		az_zfiltr_do = (SearchView) findViewById(R.id.az_zfiltr_do);

		/* Obrazki */
		az_zfiltr_tytul_param = (ImageButton) findViewById(R.id.az_zfiltr_tytul_param);
		az_zfiltr_kodkh_param = (ImageButton) findViewById(R.id.az_zfiltr_kodkh_param);
		az_zfiltr_od_param = (ImageButton) findViewById(R.id.az_zfiltr_od_param);
		az_zfiltr_do_param = (ImageButton) findViewById(R.id.az_zfiltr_do_param);

		/* Reset Filters ARfiltr Button */
		ar_zfiltr_bt_wyczysc = (Button) findViewById(R.id.ar_zfiltr_bt_wyczysc);

		/* FrameLayouts */
		ac_zfiltr = (FrameLayout) findViewById(R.id.right_drawer);
		ac_menuleft = (FrameLayout) findViewById(R.id.left_drawer);

		/* obsługa RESETu filtrów */
		ar_zfiltr_bt_wyczysc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				az_zfiltr_tytul.setQuery("", true);
				az_zfiltr_kodkh.setQuery("", true);
				az_zfiltr_od.setQuery("", true);
				az_zfiltr_do.setQuery("", true);
				az_zfiltr_tytul_check.setChecked(false);
				az_zfiltr_kodkh_check.setChecked(false);
				az_zfiltr_od_check.setChecked(false);
				az_zfiltr_do_check.setChecked(false);
				ar_zfiltr_niezrealizowane_check.setChecked(false);
				ar_zfiltr_wrealizacji_check.setChecked(false);
				ar_zfiltr_zrealizowane_check.setChecked(false);
				ar_zfiltr_zalegle_check.setChecked(false);

				az_zfiltr_tytul_param.setImageResource(R.drawable.kropa);
				az_zfiltr_kodkh_param.setImageResource(R.drawable.kropa);
				az_zfiltr_od_param.setImageResource(R.drawable.kropa);
				az_zfiltr_do_param.setImageResource(R.drawable.kropa);
			}
		});

		/* Tytul */
		az_zfiltr_tytul.setOnQueryTextListener(new OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// filters() puts the ticked status box and the field filters into WHERE. Keep this
				// order: build WHERE, replace the lists, load into them, bind the adapter, then
				// empty WHERE so the next event starts from nothing.
				filters();
				clearData();
				loadData();
				setAgendaListAdapter();
				WHERE = "";
				return false;
			}
		});

		/* Kod kontrahenta */
		az_zfiltr_kodkh.setOnQueryTextListener(new OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				filters();
				clearData();
				loadData();
				setAgendaListAdapter();
				WHERE = "";
				return false;
			}
		});

		/* Od */
		az_zfiltr_od.setFocusable(true);
		// Tapping the "od" field opens a date picker that starts at today. The chosen day is
		// written back as yyyy-MM-dd with submit set to true. Changing the text fires the query
		// listener below, which rebuilds the list.
		az_zfiltr_od.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Calendar calendar = Calendar.getInstance();

				final DatePickerDialog dateDial = new DatePickerDialog(
						Zadania2.this,
						new DatePickerDialog.OnDateSetListener() {

							public void onDateSet(DatePicker view, int year,
							                      int monthOfYear, int dayOfMonth) {

								// DatePicker months are 0-based, hence +1. Month and day are
								// padded to two digits so that the text compares as a string
								// against poczatek in filters(). Example: monthOfYear 2 and day 7
								// give "-03-07".
								String niceMonth = ((monthOfYear + 1) < 10) ? "0"
										+ (monthOfYear + 1)
										: (monthOfYear + 1) + "";
								String niceDay = (dayOfMonth < 10) ? "0"
										+ dayOfMonth : dayOfMonth + "";

								az_zfiltr_od.setQuery(year + "-" + niceMonth
										+ "-" + niceDay, true);
							}
						}, calendar.get(Calendar.YEAR), calendar
						.get(Calendar.MONTH), calendar
						.get(Calendar.DAY_OF_MONTH));
				dateDial.show();
			}
		});
		az_zfiltr_od.setOnQueryTextListener(new OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				filters();
				clearData();
				loadData();
				setAgendaListAdapter();
				WHERE = "";
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
		});

		/* Do */
		az_zfiltr_do.setFocusable(false);
		// Unlike az_zfiltr_od, this field is made non-focusable before its click listener is set.
		// Picking a date fills it the same way and rebuilds the list through its query listener.
		az_zfiltr_do.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Calendar calendar = Calendar.getInstance();

				final DatePickerDialog dateDial = new DatePickerDialog(
						Zadania2.this,
						new DatePickerDialog.OnDateSetListener() {

							public void onDateSet(DatePicker view, int year,
							                      int monthOfYear, int dayOfMonth) {

								String niceMonth = ((monthOfYear + 1) < 10) ? "0"
										+ (monthOfYear + 1)
										: (monthOfYear + 1) + "";
								String niceDay = (dayOfMonth < 10) ? "0"
										+ dayOfMonth : dayOfMonth + "";

								az_zfiltr_do.setQuery(year + "-" + niceMonth
										+ "-" + niceDay, true);
							}
						}, calendar.get(Calendar.YEAR), calendar
						.get(Calendar.MONTH), calendar
						.get(Calendar.DAY_OF_MONTH));
				dateDial.show();

			}
		});

		az_zfiltr_do.setOnQueryTextListener(new OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				filters();
				clearData();
				loadData();
				setAgendaListAdapter();
				WHERE = "";
				return false;
			}
		});

		/* Niezrealizowane */
		ar_zfiltr_niezrealizowane_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
			                             boolean isChecked) {
				// TAK: WHERE zrobione < wszystkie (dodaje filters())
				// NIE: bez warunku

				if (ar_zfiltr_niezrealizowane_check.isChecked()) {
					// Checking one status box unchecks the other three, so filters() sees at most
					// one. Each box unchecked here fires its own listener straight away. That
					// listener rebuilds the list before this one continues to its own rebuild.
					ar_zfiltr_wrealizacji_check.setChecked(false);
					ar_zfiltr_zrealizowane_check.setChecked(false);
					ar_zfiltr_zalegle_check.setChecked(false);
				}
				filters();
				clearData();
				loadData();
				setAgendaListAdapter();
				WHERE = "";

			}
		});

		/* Zalegle */
		ar_zfiltr_zalegle_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
			                             boolean isChecked) {
				// TAK: zadania z terminem końca przed dniem dzisiejszym
				// NIE: bez warunku
				if (isChecked) {
					// This listener tests isChecked where two others read the box directly. Inside
					// the callback both give the same value.
					ar_zfiltr_niezrealizowane_check.setChecked(false);
					ar_zfiltr_zrealizowane_check.setChecked(false);
					ar_zfiltr_wrealizacji_check.setChecked(false);
				}
				filters();
				clearData();
				loadData();
				setAgendaListAdapter();
				WHERE = "";
			}
		});

		/* Zrealizowane */
		ar_zfiltr_zrealizowane_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
			                             boolean isChecked) {
				// WHERE zrobione = wszystkie

				if (ar_zfiltr_zrealizowane_check.isChecked()) {
					ar_zfiltr_wrealizacji_check.setChecked(false);
					ar_zfiltr_niezrealizowane_check.setChecked(false);
					ar_zfiltr_zalegle_check.setChecked(false);
				}
				filters();
				clearData();
				loadData();
				setAgendaListAdapter();
				WHERE = "";
			}
		});

		/* W realizacji */
		ar_zfiltr_wrealizacji_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
			                             boolean isChecked) {
				// TAK: WHERE zrobione < wszystkie AND zrobione > 0
				// NIE: bez warunku

				if (isChecked) {
					ar_zfiltr_niezrealizowane_check.setChecked(false);
					ar_zfiltr_zrealizowane_check.setChecked(false);
					ar_zfiltr_zalegle_check.setChecked(false);
				}
				filters();
				clearData();
				loadData();
				setAgendaListAdapter();
				WHERE = "";

			}
		});

		// Replaces the hint that onCreate_ActionbarDrawer set from getTitle(). filters() adds the
		// action bar query as a second kod LIKE condition, so when both it and the title field
		// hold text, kod must contain both.
		ac_sfiltr.setQueryHint("Zadania");
		ac_sfiltr.setOnQueryTextListener(new OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				filters();
				clearData();
				loadData();
				setAgendaListAdapter();
				WHERE = "";
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
		});
	}

	/* LEFT - SLIDER */
	public void onCreate_MenuLeft() {

		// Builds the header label from sec_flying_methods.sec_last_sync, called with the
		// application context.
		String ls_date = "Ostatnia synchronizacja: " + sec_flying_methods.sec_last_sync(context);

		/* Last Sync */
		TextView ac_text_sync = (TextView)findViewById(R.id.ac_lastupdate);
		ac_text_sync.setText(ls_date);

		/* icons */
		LinearLayout ac_kontrahenci = (LinearLayout) findViewById(R.id.ac_kh);
		LinearLayout ac_towary = (LinearLayout) findViewById(R.id.ac_tow);
		LinearLayout ac_rozrachunki = (LinearLayout) findViewById(R.id.ac_roz);
		findViewById(R.id.ac_image_zam);
		LinearLayout ac_zamowienia = (LinearLayout) findViewById(R.id.ac_zam);

		/* text menu */
		TextView ac_text_kh = (TextView) findViewById(R.id.ac_text_kh);
		TextView ac_text_roz = (TextView) findViewById(R.id.ac_text_roz);
		TextView ac_text_zam = (TextView) findViewById(R.id.ac_text_zam);
		TextView ac_text_tow = (TextView) findViewById(R.id.ac_text_tow);
		TextView jed = (TextView)findViewById(R.id.TextView04);
		TextView dwa = (TextView)findViewById(R.id.TextView05);
		TextView trz = (TextView)findViewById(R.id.TextView06);
		TextView czt = (TextView)findViewById(R.id.ac_synchro);
		// The font is loaded from the app's assets once and applied to each menu label below.
		Typeface custom_font = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoCondensedLight.ttf");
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

		// This screen hides the add, edit and delete entries of the left menu layout.
		RelativeLayout ac_dodaj = (RelativeLayout) findViewById(R.id.ac_dodaj);
		ac_dodaj.setVisibility(View.GONE);
		RelativeLayout ac_edytuj = (RelativeLayout) findViewById(R.id.ac_edytuj);
		ac_edytuj.setVisibility(View.GONE);
		RelativeLayout ac_usun = (RelativeLayout) findViewById(R.id.ac_usun);
		ac_usun.setVisibility(View.GONE);
		ac_edytuj.setVisibility(View.GONE);
		ac_usun.setVisibility(View.GONE);

		/* opóźnione uruchamianie ekranów po zamknięciu drawera */
		final Handler handler = new Handler();

		/* O aplikacji jako nagłówek */
		TextView ac_usr = (TextView) findViewById(R.id.ac_username);
		// Each entry except sync closes the left drawer first and starts its screen 250 ms later
		// through the handler, after the drawer has had time to close. The kontrahenci, towary,
		// zamowienia and doksp entries first call the target class's static onDataSetChanged.
		ac_usr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						Intent intent = new Intent(context, O_aplikacji.class);
						startActivity(intent);

					}
				}, 250);
			}
		});

		/* przyciski lewego menu */
		ac_kontrahenci.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Kontrahenci.onDataSetChanged();
				mDrawerLayout.closeDrawer(ac_menuleft);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						Intent intent = new Intent(context, Kontrahenci.class);
						startActivity(intent);

					}
				}, 250);
			}
		});
		ac_towary.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Towary.onDataSetChanged();
				mDrawerLayout.closeDrawer(ac_menuleft);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						Intent intent = new Intent(context, Towary.class);
						startActivity(intent);

					}
				}, 250);
			}
		});
		ac_rozrachunki.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						Intent intent = new Intent(context, Rozrachunki.class);
						startActivity(intent);

					}
				}, 250);
			}
		});

		ac_zamowienia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Zamowienia.onDataSetChanged();
				mDrawerLayout.closeDrawer(ac_menuleft);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						Intent intent = new Intent(context, Zamowienia.class);
						startActivity(intent);

					}
				}, 250);
			}
		});
		findViewById(R.id.ac_doksp).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DokSprzedazy.onDataSetChanged();
				mDrawerLayout.closeDrawer(ac_menuleft);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						Intent intent = new Intent(context, DokSprzedazy.class);
						startActivity(intent);

					}
				}, 250);
			}
		});
		ac_synch = (RelativeLayout) findViewById(R.id.ac_synchhh);
		// Sync entry: closes the drawer, finishes this activity and starts SynchronizacjaDialog at
		// once, with no delay. FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the
		// application context rather than the activity.
		ac_synch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ac_menuleft);
				finish();
				Intent intent = new Intent(context, SynchronizacjaDialog.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

	}

	/* ACTIONBAR SLIDER MENU */
	private void onCreate_ActionbarDrawer() throws NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {

		/* Własny układ paska akcji */
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_menu,
				null);
		// Hides the home icon and the title and shows the inflated actionbar_menu layout as the
		// bar's custom view.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		/* Search view */
		ac_sfiltr = (SearchView) actionBarLayout
				.findViewById(R.id.ac_sfiltr);

		ac_sfiltr.setQueryHint(getTitle());
		// The SearchView's inner text field is looked up by its framework id name,
		// android:id/search_src_text, and cast to AutoCompleteTextView so that its text can be
		// colored white.
		int id = ac_sfiltr.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		// Gets the AutoCompleteTextView from the SearchView
		AutoCompleteTextView searchTextView = (AutoCompleteTextView) ac_sfiltr
				.findViewById(id);
		// Set the text color as WHITE
		searchTextView.setTextColor(getResources().getColor(R.color.white));

		ac_lista_ilosc = (TextView) actionBarLayout.findViewById(R.id.ac_lista_ilosc);

		/* ImageButton from ActionBar */
		ac_menu = (ImageButton) actionBarLayout.findViewById(R.id.ac_menu);
		ac_right_menu = (ImageButton) actionBarLayout
				.findViewById(R.id.ac_right_filtr);

		// Load Slider Drawer
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Load right drawer
		ac_zfiltr = (FrameLayout) findViewById(R.id.right_drawer);

		/* Zwiększenie obszaru przesuwania dla lewego i prawego drawera */
		Field mDragger = mDrawerLayout.getClass().getDeclaredField(
				"mLeftDragger");
		// Uses reflection to read DrawerLayout's private mLeftDragger and that ViewDragHelper's
		// private mEdgeSize, then writes back twice the value. The edge zone that starts a swipe
		// is then twice as wide, for example 20 px becomes 40 px. The same is done for
		// mRightDragger below. If a field name is missing, NoSuchFieldException goes to onCreate's
		// catch, and the drawer shadow is not set.
		mDragger.setAccessible(true);
		ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(mDrawerLayout);

		Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
		mEdgeSize.setAccessible(true);
		int edge = mEdgeSize.getInt(draggerObj);

		mEdgeSize.setInt(draggerObj, edge * 2);

		Field mDragger2 = mDrawerLayout.getClass().getDeclaredField(
				"mRightDragger");
		mDragger2.setAccessible(true);
		ViewDragHelper draggerObj2 = (ViewDragHelper) mDragger2
				.get(mDrawerLayout);

		Field mEdgeSize2 = draggerObj2.getClass().getDeclaredField("mEdgeSize");
		mEdgeSize2.setAccessible(true);
		int edge2 = mEdgeSize2.getInt(draggerObj2);

		mEdgeSize2.setInt(draggerObj2, edge2 * 2);


		// Set the drawer shadow
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

	}

	/** Podwaja apostrofy, aby tekst można było bezpiecznie wstawić do zapytania SQL. */
	static String escapeSql(CharSequence value) {
		// Returns an empty string for null. Example: it's becomes it''s, which inside '…' in SQL
		// reads as one apostrophe.
		if (value == null) {
			return "";
		}
		return value.toString().replace("'", "''");
	}

	/** Dokleja do WHERE warunki z pól filtrów */
	void filters() {

		/* Statusy - zaznaczone jest najwyżej jedno pole */
		if (ar_zfiltr_niezrealizowane_check.isChecked()) {
			// The four status checks run in this order and each assigns rather than appends, so if
			// several boxes were ticked the last one, zalegle, wins. WHERE is expected to be empty
			// on entry; every caller empties it after loading.
			WHERE = "zrobione < wszystkie";
		}
		if (ar_zfiltr_zrealizowane_check.isChecked()) {
			WHERE = "zrobione = wszystkie";
		}
		if (ar_zfiltr_wrealizacji_check.isChecked()) {
			WHERE = "zrobione < wszystkie AND zrobione > 0";
		}
		if (ar_zfiltr_zalegle_check.isChecked()) {
			// SQLite compares koniec and DATE('NOW') as text, and DATE('NOW') gives today's UTC
			// date as yyyy-MM-dd. A koniec later on today sorts after that bare date, so it does
			// not count as overdue; any koniec on an earlier day does.
			WHERE = "zrobione < wszystkie AND koniec < DATE('NOW')";
		}

		/* Tytuł */
		if (!az_zfiltr_tytul.getQuery().toString().equals("")) {
			// Appends each non-empty field as an AND condition; the title filter and the action
			// bar search both match kod. WHERE is empty or holds only a status condition here.
			if (WHERE.equals("")) {
				WHERE = "kod LIKE '%" + escapeSql(az_zfiltr_tytul.getQuery()) + "%'";
			} else {
				WHERE += " AND kod LIKE '%" + escapeSql(az_zfiltr_tytul.getQuery()) + "%'";
			}
		}

		/* Wyszukiwanie z paska akcji */
		if (!ac_sfiltr.getQuery().toString().equals("")) {
			// Example: with zalegle ticked, title "ab" and action bar "cd", WHERE becomes:
			// zrobione < wszystkie AND koniec < DATE('NOW') AND kod LIKE '%ab%' AND kod LIKE
			// '%cd%'.
			if (WHERE.equals("")) {
				WHERE = "kod LIKE '%" + escapeSql(ac_sfiltr.getQuery()) + "%'";
			} else {
				WHERE += " AND kod LIKE '%" + escapeSql(ac_sfiltr.getQuery()) + "%'";
			}
		}

		/* Kod kontrahenta */
		if (!az_zfiltr_kodkh.getQuery().toString().equals("")) {
			if (WHERE.equals("")) {
				WHERE = "kodkh LIKE '%" + escapeSql(az_zfiltr_kodkh.getQuery()) + "%'";
			} else {
				WHERE += " AND kodkh LIKE '%" + escapeSql(az_zfiltr_kodkh.getQuery())
						+ "%'";
			}
		}

		/* Start time from */
		if (!az_zfiltr_od.getQuery().toString().equals("")) {
			if (WHERE.equals("")) {
				WHERE = "poczatek >= '" + escapeSql(az_zfiltr_od.getQuery()) + "'";
			} else {
				WHERE += " AND poczatek >= '" + escapeSql(az_zfiltr_od.getQuery()) + "'";
			}
		}

		/* End time to */
		if (!az_zfiltr_do.getQuery().toString().equals("")) {
			if (WHERE.equals("")) {
				// poczatek and the day of koniec are compared as text with the picked yyyy-MM-dd,
				// so both "od" and "do" include the whole picked day.
				WHERE = "DATE(koniec) <= '" + escapeSql(az_zfiltr_do.getQuery()) + "'";
			} else {
				WHERE += " AND DATE(koniec) <= '" + escapeSql(az_zfiltr_do.getQuery()) + "'";
			}
		}

	}

	/**
	 * Shows n in the action bar counter. loadTasksPerDay passes its query's row count, taken
	 * before rows without poczatek are skipped.
	 */
	void updateCounter(int n) {
		ac_lista_ilosc.setText(String.valueOf(n));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zadania2);

		/* Context */
		context = getApplicationContext();

		// Order matters. findLayoutIds must run before customizeAgendaCalendar, which uses
		// agendaCalendar and agendaDatePicker. The action bar setup must run before
		// onCreate_MenuRight, which uses ac_sfiltr. The first load runs with WHERE still empty, so
		// the list starts unfiltered.
		findLayoutIds();
		customizeAgendaCalendar();

		/* Pasek akcji z drawerami */
		try {
			// Reflection failures are only printed and the rest of onCreate still runs. The bar's
			// views and mDrawerLayout are found before the reflection calls.
			onCreate_ActionbarDrawer();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		/* funkcje dla menu prawego */
		onCreate_MenuRight();

		/* Wyrysowanie rozwijanego menu po lewej */
		onCreate_MenuLeft();

		loadData();
		setAgendaListAdapter();

		// manageAgendaCalendar runs after customizeAgendaCalendar and sets Monday as the first day
		// of the week, replacing the Sunday set there.
		manageMainButtons();
		manageAgendaCalendar();

		/* Obsługa lewego menu */
		ac_menu.setOnClickListener(new OnClickListener() {
			// Each drawer button closes the other drawer if it is open and then toggles its own,
			// so after a tap at most one drawer is open.
			public void onClick(View v) {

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
		/* Obsługa prawego menu */
		ac_right_menu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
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

	void clearData() {
		// Assigns new lists rather than clearing the old ones. Adapters built earlier keep the old
		// lists, so every clearData and loadData is followed by setAgendaListAdapter.
		groupItems = new ArrayList<HashMap<String, String>>();
		childItems = new ArrayList<List<HashMap<String, String>>>();
	}

	/**
	 * Binds groupItems and childItems as they are now. The adapter keeps these list objects, so it
	 * must be rebuilt after clearData. Group rows show day and month, child rows show title and
	 * fromTo, and every group is expanded at the end.
	 */
	void setAgendaListAdapter() {

		/* grupy: dzień i miesiąc */
		String groupFrom[] = { "day", "month" };
		int groupTo[] = { R.id.groupItem_Day, R.id.groupItem_Month };

		/* elementy: tytuł i przedział godzin */
		String childFrom[] = { "title", "fromTo" };
		int childTo[] = { R.id.childItem_Title, R.id.childItem_FromTo };

		SimpleExpandableListAdapter expListAdapter = new SimpleExpandableListAdapter(
				context, groupItems,
				R.layout.activity_zadania_groupitem,
				groupFrom, groupTo, childItems, R.layout.activity_zadania_childitem, childFrom,
				childTo) {

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
			                         View convertView, ViewGroup parent) {
				View view = super.getGroupView(groupPosition, isExpanded,
						convertView, parent);
				return view;
			}

			@Override
			public View getChildView(final int groupPosition, final int childPosition,
			                         boolean isLastChild, View convertView, ViewGroup parent) {
				// Reads the child map from childItems at the adapter's own positions, so
				// childItems must still be the list this adapter was built with.
				View view = super.getChildView(groupPosition, childPosition,
						isLastChild, convertView, parent);

				// get the data at the particular child
				final HashMap<String, String> childData = childItems.get(groupPosition).get(childPosition);

				ImageView childItem_State = (ImageView) view
						.findViewById(R.id.childItem_State);

				/* stan realizacji zadania */
				setStatusPerTask(childData, childItem_State);

				// A tap opens the edit dialog for this task's idzd; a long tap asks whether to
				// delete the task. Listeners are set on every call because recycled row views are
				// reused for other rows.
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						/* id zadania */
						String idzd = childData.get("idzd");
						createEditTaskDialog(idzd);
					}
				});

				view.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						createDeleteSubTaskDialog(agendaList, (childData.get("idzd")));
						return true;
					}
				});
				return view;
			}
		};

		agendaList.setAdapter(expListAdapter);
		agendaList.setSmoothScrollbarEnabled(true);
		agendaList.setFastScrollEnabled(true);
		makeAgendaListExpanded();
	}

	/**
	 * Counts the task's subtask rows in ses_op twice: those with zrobione = 'true' and all of
	 * them. The icon stays hidden when none are done. Between 0 and all done gives the in-progress
	 * icon, and all done gives the done icon. Example: 2 of 5 shows in progress, 5 of 5 shows
	 * done. A task with no subtask rows has 0 equal to 0 and also shows the done icon.
	 */
	void setStatusPerTask(HashMap<String, String> childData, ImageView childItem_State) {
		sec_SQLite databaseConnection = new sec_SQLite(context);
		Cursor cursor = databaseConnection
				.select_one_field("ses_op", "zrobione",
						"idzd = " + childData.get("idzd") + " AND zrobione = 'true'");
		int doneSubTasks = cursor.getCount();
		cursor.close();

		cursor = databaseConnection
				.select_one_field("ses_op", "zrobione", "idzd = " + childData.get("idzd"));
		int subTasks = cursor.getCount();
		cursor.close();

		childItem_State.setVisibility(View.INVISIBLE);

		if (doneSubTasks > 0 && doneSubTasks < subTasks) {

			/* W realizacji */
			childItem_State.setVisibility(View.VISIBLE);
			childItem_State
					.setImageResource(R.drawable.status_wrealizacji);
		}
		if (doneSubTasks == subTasks) {

			/* Zrealizowana */
			childItem_State.setVisibility(View.VISIBLE);
			childItem_State
					.setImageResource(R.drawable.status_zrealizowane);
		}

		databaseConnection.close();
	}

	/**
	 * Fills groupItems, then childItems, using the same WHERE and the same ordering by poczatek,
	 * so group i and child list i describe the same day. It appends to the lists, so clearData
	 * must run first on a reload.
	 */
	void loadData() {
		loadFilledDays();
		loadTasksPerDay();
	}

	/** Wczytuje dni, w których są zadania (grupy listy) */
	void loadFilledDays() {
		sec_SQLite databaseConnection = new sec_SQLite(context);
		Cursor mainCursor = databaseConnection.select_one_field("tasks",
				"poczatek", WHERE, "poczatek");

		String dayNumber = "";
		String monthName = "";

		// Reads only poczatek, sorted, and adds a group whenever the day (characters 8–10) or the
		// month (characters 5–7) differs from the previous row's. Rows with a null poczatek are
		// skipped without resetting the previous day. The month is stored as
		// Months.fromNumberToMonthName of the two-digit month, and getDatePositionOnAgendaList
		// maps it back with fromMonthNametoNumber.
		for (int i = 0; i < mainCursor.getCount(); i++) {
			mainCursor.moveToPosition(i);
			HashMap<String, String> day = new HashMap<String, String>();
			if (!mainCursor.isNull(0)) {

				String poczatekDate = mainCursor.getString(0);
				// nowy dzień - dodaj grupę
				if (!dayNumber.equals(poczatekDate.substring(8, 10))
						|| !monthName.equals(poczatekDate.substring(5, 7))) {
					dayNumber = poczatekDate.substring(8, 10);
					monthName = poczatekDate.substring(5, 7);
					day.put("day", dayNumber);
					day.put("month", Months.fromNumberToMonthName(monthName));
					groupItems.add(day);
				}
			}
		}

		mainCursor.close();
		databaseConnection.close();
	}

	/** Wczytuje zadania pogrupowane po dniach */
	void loadTasksPerDay() {

		sec_SQLite databaseConnection = new sec_SQLite(context);

		// dateCheck starts as a 13-character placeholder whose first 10 characters match no real
		// date, so the first row always starts a new list. The placeholder check then keeps the
		// still-null tasks from being added to childItems.
		String dateCheck = "_____________";

		List<HashMap<String, String>> tasks = null;

		Cursor cursor = databaseConnection
				.select_one_field(
						"tasks",
						"kod, poczatek, koniec, zadanieid, kodkh",
						WHERE,
						"poczatek");
		updateCounter(cursor.getCount());

		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);

			if (!cursor.isNull(1)) {

				/* nowy dzień - zamknij poprzednią grupę (poza pierwszą iteracją) */
				if (!dateCheck.substring(0, 10).equals(
						cursor.getString(1).substring(0, 10))) {
					if (!dateCheck.equals("_____________")) {
						childItems.add(tasks);
					}
					tasks = new ArrayList<HashMap<String, String>>();
					dateCheck = cursor.getString(1).substring(0, 10);
				}

				HashMap<String, String> task = new HashMap<String, String>();

				String title1, title2;
				if (cursor.isNull(0)) /* kod */ {
					title1 = "";
				} else {
					title1 = cursor.getString(0);
				}
				if (cursor.isNull(4)) /* kodkh */ {
					title2 = "";
				} else {
					title2 = cursor.getString(4);
				}

				// title1 is kod and title2 is kodkh, each "" when null. Equal values are shown
				// once, so both "ABC" gives "ABC". Different values give kodkh then kod, so kodkh
				// "ABC" and kod "Visit" give "ABC Visit". Both empty gives the fixed warning text.
				if (title1 == title2 || title1.equals(title2)) {
					if (title1.equals("")) {
						task.put("title", "brak kontrahenta i tytu\u0142u- usu\u0144 zadanie");
					} else {
						task.put("title", title1 /*kod*/);
					}
				} else {
					task.put("title", title2 + " " + title1);
				}

				// fromTo takes characters 11–16 of poczatek and koniec, the HH:mm part. Here
				// koniec must be non-null and at least 16 characters long.
				task.put("fromTo", "od: "
						+ cursor.getString(1).substring(11, 16) + "; do: "
						+ cursor.getString(2).substring(11, 16));
				task.put("idzd", cursor.getString(3));
				tasks.add(task);

				/* ostatnia pozycja zamyka ostatnią grupę */
				if (!cursor.moveToNext()) {
					// moveToNext only checks whether a following row exists. On the next pass the
					// loop moves to position i itself, so no row is skipped.
					childItems.add(tasks);
				}
			}
		}
		cursor.close();
		databaseConnection.close();
	}

	/**
	 * Expands groups 0 to groupItems.size()-1, so every day shows its tasks without a tap.
	 */
	void makeAgendaListExpanded() {
		for (int i = 0; i < groupItems.size(); i++) {
			agendaList.expandGroup(i);
		}
	}

	void findLayoutIds() {
		agendaAdd = (Button) findViewById(R.id.agendaAdd);
		agendaList = (ExpandableListView) findViewById(R.id.agendaList);
		agendaToday = (Button) findViewById(R.id.agendaToday);
		agendaCalendar = (CalendarView) findViewById(R.id.agendaCalendar);
		agendaDatePicker = (DatePicker) findViewById(R.id.agendaDatePicker);
	}

	/**
	 * Sets the given view's height to 1% of the display height in pixels, truncated. A 1920 px
	 * tall display gives 19 px.
	 */
	void setAgendaCalendarHeight(View agendaCalendar) {
		ViewGroup.LayoutParams agendaCalendarParams = agendaCalendar
				.getLayoutParams();

		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);

		agendaCalendarParams.height = (int) (display.heightPixels * 0.01);

		agendaCalendar.setLayoutParams(agendaCalendarParams);
	}

	/**
	 * Above SDK 19, the calendar runs from six months before today to two years after that lower
	 * bound, about eighteen months ahead. It shows two weeks and no week numbers. A negative month
	 * rolls back into the previous year: index 2 minus 6 gives -4, which lenient Calendar reads as
	 * index 8 of the year before. Older systems hide the calendar and show the DatePicker, which
	 * manageAgendaCalendar wires.
	 */
	void customizeAgendaCalendar() {
		/* Customize calendar */

		if (Build.VERSION.SDK_INT > 19) {
			/* Minimum date of Agenda Calendar */
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 6);
			long minDateMills = calendar.getTimeInMillis();
			agendaCalendar.setMinDate(minDateMills);

			/* Maximum date of Agenda Calendar */
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 2);
			long maxDateMills = calendar.getTimeInMillis();
			agendaCalendar.setMaxDate(maxDateMills);

			/* Number of weeks shown */
			agendaCalendar.setShownWeekCount(2);

			/* First Day Of Week */
			agendaCalendar.setFirstDayOfWeek(Calendar.SUNDAY);

			/* Week Number */
			agendaCalendar.setShowWeekNumber(false);

		} else {
			agendaCalendar.setVisibility(View.GONE);
			agendaDatePicker.setVisibility(View.VISIBLE);
			agendaDatePicker.setLayoutMode(ViewGroup.LAYOUT_MODE_CLIP_BOUNDS);
		}
	}

	/**
	 * Opens the add dialog for a new task. A fresh negative id goes into idzd and subTasks is
	 * emptied, so save and the subtask buttons all work on that id. The task row is written only
	 * when the save or subtask button is pressed.
	 */
	void createAddDialog() {
		Dialog dial = new Dialog(this);
		addDialog = dial;

		dial.setContentView(R.layout.dialog_zadanie_add);
		dial.setTitle("Dodaj zadanie");
		idzd = "";
		idzd = generateNewZdId();
		subTasks = new ArrayList<HashMap<String, String>>();

		dontShowKeyboard(dial);

		/* Pola tekstowe dialogu */
		final EditText title = (EditText) dial.findViewById(R.id.title);
		final EditText kontrahent = (EditText) dial.findViewById(R.id.text_kh);
		kontrahent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Lists the contractors whose kod contains the typed text, sorted by kod. For
				// example "ab" gives kod LIKE '%ab%', and empty text matches every contractor.
				// Picking one writes its kod into the field and into kodkh.
				sec_SQLite sec_db = new sec_SQLite(context, false);
				/* kontrahenci pasujący do wpisanego tekstu */
				final Cursor mCursor = sec_db.select_one_field("ses_kh",
						"kod,idkh", "kod LIKE '%" + escapeSql(kontrahent.getText().toString()) + "%'", "kod");

				/* tablice elementów dla AlertDialog.Builder */
				long[] tempArrayL = new long[mCursor.getCount()];

				String[] items = new String[mCursor.getCount()];

				if ((mCursor != null) && (mCursor.getCount() > 0)) {
					for (int i = 0; i < mCursor.getCount(); i++) {
						mCursor.moveToPosition(i);
						items[i] = mCursor.getString(0);
						tempArrayL[i] = mCursor.getLong(1);
					}
				}
				mCursor.close();
				sec_db.close();

				// -1 means no item is preselected in the single-choice list.
				int selectedItem = -1;
				AlertDialog.Builder builder = new AlertDialog.Builder(Zadania2.this);
				builder.setTitle("");
				builder.setSingleChoiceItems(items, selectedItem,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								kontrahent.setText(items[which]);
								kodkh = items[which];
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});

		/* Data poczatku - Data */
		final EditText poczatek_data = (EditText) dial.findViewById(R.id.data_pocz);
		// The field is not focusable, so a tap opens the date picker instead of editing the text.
		// The chosen date is written as yyyy-MM-dd, the form that isDateAndTimeCorrect and
		// putZdIntoDatabase use.
		poczatek_data.setFocusable(false);
		poczatek_data.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Calendar calendar = Calendar.getInstance();

				final DatePickerDialog dateDial = new DatePickerDialog(
						Zadania2.this,
						new DatePickerDialog.OnDateSetListener() {

							public void onDateSet(DatePicker view, int year,
							                      int monthOfYear, int dayOfMonth) {

								String niceMonth = ((monthOfYear + 1) < 10) ? "0"
										+ (monthOfYear + 1)
										: (monthOfYear + 1) + "";
								String niceDay = (dayOfMonth < 10) ? "0"
										+ dayOfMonth : dayOfMonth + "";

								poczatek_data.setText(year + "-" + niceMonth
										+ "-" + niceDay);
							}
						}, calendar.get(Calendar.YEAR), calendar
						.get(Calendar.MONTH), calendar
						.get(Calendar.DAY_OF_MONTH));
				dateDial.show();
			}
		});

		final EditText poczatek_godz = (EditText) dial.findViewById(R.id.godz_pocz);
		poczatek_godz.setFocusable(false);
		poczatek_godz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Calendar calendar = Calendar.getInstance();

				final TimePickerDialog dateDial = new TimePickerDialog(
						Zadania2.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view,
							                      int hourOfDay, int minute) {

								// Hour and minute are padded to two digits, so 9 and 5 become
								// 09:05. godzinaPoczatek's fixed substring positions and the HH:mm
								// parse in isDateAndTimeCorrect rely on this form.
								String niceHour = hourOfDay + "";
								String niceMinute = minute + "";
								if (minute < 10) {
									niceMinute = "0" + minute;
								}

								if (hourOfDay < 10) {
									niceHour = "0" + hourOfDay;
								}

								poczatek_godz.setText(niceHour + ":"
										+ niceMinute);

							}
						}, calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), true);
				dateDial.show();
			}
		});

		final EditText koniec_data = (EditText) dial.findViewById(R.id.data_koniec);
		koniec_data.setFocusable(false);
		koniec_data.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Calendar calendar = Calendar.getInstance();

				final DatePickerDialog dateDial = new DatePickerDialog(
						Zadania2.this,
						new DatePickerDialog.OnDateSetListener() {

							public void onDateSet(DatePicker view, int year,
							                      int monthOfYear, int dayOfMonth) {

								String niceMonth = ((monthOfYear + 1) < 10) ? "0"
										+ (monthOfYear + 1)
										: (monthOfYear + 1) + "";
								String niceDay = (dayOfMonth < 10) ? "0"
										+ dayOfMonth : dayOfMonth + "";

								koniec_data.setText(year + "-" + niceMonth
										+ "-" + niceDay);
							}
						}, calendar.get(Calendar.YEAR), calendar
						.get(Calendar.MONTH), calendar
						.get(Calendar.DAY_OF_MONTH));
				dateDial.show();
			}
		});

		final EditText koniec_godz = (EditText) dial.findViewById(R.id.godz_koniec);
		koniec_godz.setFocusable(false);
		koniec_godz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Calendar calendar = Calendar.getInstance();

				final TimePickerDialog dateDial = new TimePickerDialog(
						Zadania2.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view,
							                      int hourOfDay, int minute) {

								String niceHour = hourOfDay + "";
								String niceMinute = minute + "";
								if (minute < 10) {
									niceMinute = "0" + minute;
								}

								if (hourOfDay < 10) {
									niceHour = "0" + hourOfDay;
								}

								koniec_godz.setText(niceHour + ":"
										+ niceMinute);

							}
						}, calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), true);
				dateDial.show();
			}
		});

		Button save = (Button) dial.findViewById(R.id.dial_editOK);
		// manageAddButtonSave also stores this dialog's fields in the activity fields that the
		// watchers read, and attaches the watchers. Only from then on do picked start values fill
		// the end fields.
		manageAddButtonSave(dial, save, title, kontrahent, poczatek_godz, poczatek_data, koniec_data, koniec_godz);

		Button addSubTask = (Button) dial.findViewById(R.id.dial_editAdd);
		manageAddButtonAddSubTask(dial, addSubTask, title, kontrahent, poczatek_godz, poczatek_data, koniec_data, koniec_godz);

		ListView subtasks = (ListView) dial.findViewById(R.id.subtasks);
		manageSubtaskAdapter(subtasks);

		addDialog = dial;
		dial.show();
	}

	/**
	 * Returns the index in groupItems of the given day and 1-based month, or of today when both
	 * are 0. The day is padded to two digits ("05") to match the stored "day". The month is
	 * compared as String.valueOf, for example "3", against Months.fromMonthNametoNumber of the
	 * stored label. The year is not compared. With no match, associateDate's result is returned.
	 */
	int getDatePositionOnAgendaList(int dayInt, int monthInt) {

		int pos = -1;

		/** brak argumentów - dzisiejsza data */
		if (dayInt == 0 && monthInt == 0) {
			Calendar c = Calendar.getInstance();
			int day = c.get(Calendar.DATE);
			String dayS;
			if (day < 10) {
				dayS = "0" + String.valueOf(day);
			} else {
				dayS = String.valueOf(day);
			}
			int month = c.get(Calendar.MONTH) + 1;

			/** znajdź pozycję dnia na liście */
			for (int i = 0; i < groupItems.size(); i++) {

				HashMap<String, String> dayAndMonth = groupItems.get(i);
				if (dayAndMonth.get("day").equals(dayS)
						&& Months.fromMonthNametoNumber(dayAndMonth.get("month")).equals(
						String.valueOf(month))) {
					pos = i;
					return pos;
				}
			}
		} else {

			/** znajdź pozycję dnia na liście */
			for (int i = 0; i < groupItems.size(); i++) {

				String dayS;
				if (dayInt < 10) {
					dayS = "0" + String.valueOf(dayInt);
				} else {
					dayS = String.valueOf(dayInt);
				}

				HashMap<String, String> dayAndMonth = groupItems.get(i);
				if (dayAndMonth.get("day").equals(dayS)
						&& Months.fromMonthNametoNumber(dayAndMonth.get("month")).equals(
						String.valueOf(monthInt))) {
					pos = i;
					return pos;
				}
			}
		}
		/** dnia nie ma na liście */

		return associateDate(dayInt, monthInt);
	}

	/**
	 * Returns 0 for any input, so a day that is not on the list selects the first group.
	 */
	int associateDate(int dayInt, int monthint) {
		return 0;
	}

	/**
	 * Selects today's group. When there is no group for today, associateDate makes it the first
	 * group.
	 */
	void moveAgendaListToDate() {
		/* przewiń listę do dzisiejszej daty */
		int yolo = getDatePositionOnAgendaList(0, 0);

		agendaList.setSelectedGroup(yolo);
	}

	void manageMainButtons() {
		agendaAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createAddDialog();
			}
		});

		agendaToday.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				moveAgendaListToDate();
			}
		});
	}

	/**
	 * A day picked in the CalendarView scrolls the list to that day's group; its month is 0-based,
	 * hence +1. The DatePicker is started at today with the dt listener and is only visible on
	 * older systems.
	 */
	void manageAgendaCalendar() {

		agendaCalendar.setOnDateChangeListener(new OnDateChangeListener() {

			@Override
			public void onSelectedDayChange(CalendarView view, int year,
			                                int month, int dayOfMonth) {
				agendaList.setSelectedGroup(getDatePositionOnAgendaList(
						dayOfMonth, month + 1));
			}
		});

		agendaCalendar.setFirstDayOfWeek(Calendar.MONDAY);

		Calendar c = Calendar.getInstance();
		agendaDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), dt);
	}

	/**
	 * When the dialog appears, hides the soft keyboard for whichever view holds focus. With no
	 * focused view it does nothing.
	 */
	void dontShowKeyboard(Dialog dial) {
		/* Dontshow keyboard */
		dial.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				View view = dial.getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) dial
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
	}

	/** generuje nowe ujemne id zadania */
	String generateNewZdId() {
		// The new id is derived from the smallest id in either table. SQLite's two-argument MIN is
		// NULL when either side is NULL, so COALESCE falls back to the single-table minimum that
		// exists.
		sec_SQLite databaseConnection = new sec_SQLite(context);
		// Task ids already used by subtasks in ses_op (left by an unsaved task) count as taken too.
		Cursor cursor = databaseConnection.select_one_field("ses_zd",
				"COALESCE(MIN(MIN(zadanieid),(SELECT MIN(idzd) FROM ses_op)),MIN(zadanieid),(SELECT MIN(idzd) FROM ses_op))", null);
		/* najmniejsze ujemne id - 1; dodatnie minimum - zanegowane; brak - -1 */
		long newZdId = -1;
		// Examples: a smallest id of -4 gives -5, and a smallest id of 7 gives -7. A minimum of 0
		// falls to the last branch, like an empty result, and gives -1.
		if (!cursor.isNull(0) && cursor.getLong(0) < 0) {
			newZdId = cursor.getLong(0);
			--newZdId;
			cursor.close();
			databaseConnection.close();
		} else if (!cursor.isNull(0) && cursor.getLong(0) > 0) {
			newZdId = -1 * cursor.getLong(0);
			cursor.close();
			databaseConnection.close();
		} else {
			newZdId = -1;
			cursor.close();
			databaseConnection.close();
		}
		return String.valueOf(newZdId);
	}

	/**
	 * Copies the dialog and its fields into activity fields, sets the save handler and attaches
	 * the four watchers. The watchers read poczatekGodz, koniecGodz, poczatekData and koniecData,
	 * so those fields point at the fields of the dialog set up last.
	 */
	void manageAddButtonSave(Dialog dial, Button button, final EditText title, final EditText kh, final EditText poczatek_godz, final EditText poczatek_data, final EditText koniec_data, final EditText koniec_godz) {
		this.dial = dial;
		this.button = button;
		this.title = kh;
		poczatekData = poczatek_data;
		koniecData = koniec_data;
		poczatekGodz = poczatek_godz;
		koniecGodz = koniec_godz;
		/* zapis zadania */
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order: contractor required, then the date and time check, then an insert when no
				// row with idzd exists, otherwise an update. Subtasks are saved after the task in
				// both cases. The contractor is taken from the field, picked or typed.
				if (kh.getText().toString().equals("")) {
					Toast.makeText(context, "Kontrahent jest wymagany!",
							Toast.LENGTH_SHORT).show();
				} else {
					kodkh = kh.getText().toString();
					if (isDateAndTimeCorrect(poczatek_godz, poczatek_data, koniec_godz, koniec_data)) {
						if (!existIdzd()) {
							/* Insert new task into database */
							putZdIntoDatabase(dial, button, title, poczatek_godz, poczatek_data, koniec_data,
									koniec_godz);
							saveSubTasks();
						} else {
							/* Update existing task */
							updateTask(dial, button, title, poczatek_godz, poczatek_data, koniec_data, koniec_godz);
							saveSubTasks();
						}

						// After a save, idzd is emptied and kodkh reset to "0" so the next dialog
						// starts without them, and the agenda is reloaded. WHERE is empty at this
						// point, so the reload ignores the drawer filters.
						idzd = "";

						/* reset kodu kontrahenta */
						kodkh = "0";

						dial.dismiss();
						clearData();
						loadData();
						setAgendaListAdapter();
					} else {
						Toast.makeText(context, "Popraw dane czasowe!",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		poczatek_data.addTextChangedListener(dataPoczatek);

		koniec_data.addTextChangedListener(dataKoniec);

		poczatek_godz.addTextChangedListener(godzinaPoczatek);

		koniec_godz.addTextChangedListener(godzinaKoniec);

	}

	/**
	 * The subtask button needs a contractor and makes no date check. When idzd is not yet in
	 * ses_zd it writes the task row first, so the subtask rows added next point at a stored task.
	 * It then opens createSubTaskDialog.
	 */
	void manageAddButtonAddSubTask(final Dialog dial, Button button, final EditText title, final EditText kh, final EditText poczatek_godz, final EditText poczatek_data, final EditText koniec_data, final EditText koniec_godz) {

		/* dodawanie podzadania */
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (kh.getText().toString().equals("")) {
					Toast.makeText(context, "Kontrahent jest wymagany!",
							Toast.LENGTH_SHORT).show();
				} else {
					kodkh = kh.getText().toString();
					if (!existIdzd()) {
						/* Insert task into database */
						putZdIntoDatabase(dial, button, title, poczatek_godz, poczatek_data, koniec_data, koniec_godz);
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

	/**
	 * Inserts a ses_zd row for idzd. kod is the title with line breaks turned into spaces, or
	 * kodkh when the title is empty. poczatek and koniec are stored as date + " " + time, giving
	 * yyyy-MM-dd HH:mm, and idkh comes from findidKH(kodkh). The insert result is only logged.
	 */
	void putZdIntoDatabase(Dialog dial, Button button, final EditText title, final EditText poczatek_godz, final EditText poczatek_data, final EditText koniec_data, final EditText koniec_godz) {

		sec_SQLite databaseConnection = new sec_SQLite(context);
		title.getText().toString().replaceAll("\n", " ");

		{// tytuł zadania, a gdy pusty - kod kontrahenta
			String tytul = "";
			if (title.getText().toString().replaceAll("\n", " ").equals(null)
					|| title.getText().toString().replaceAll("\n", " ")
					.equals("")) {
				tytul = kodkh;
			} else {
				tytul = title.getText().toString().replaceAll("\n", " ");
			}

			String poczatekTemp = poczatek_data.getText().toString() + " "
					+ poczatek_godz.getText().toString();
			String koniecTemp = koniec_data.getText().toString() + " "
					+ koniec_godz.getText().toString();

			Log.wtf("dodano:", "" + databaseConnection.insert_obj("ses_zd",
					new String[]{"zadanieid", "idkh", "idtw", "rzid", "kod",
							"poczatek", "koniec", "_STATUS"},
					new String[]{idzd, findidKH(kodkh), "0",
							"1",
							tytul,
							poczatekTemp,
							koniecTemp, "1"}));
		}
		databaseConnection.close();
	}

	/**
	 * Sprawdza, czy pola są wypełnione, a początek jest przed końcem.
	 */
	boolean isDateAndTimeCorrect(EditText godzinaPoczatek, EditText dataPoczatek, EditText godzinaKoniec, EditText dataKoniec) {

		boolean isCorrect = false;

		String godzinaPoczatekText = godzinaPoczatek.getText().toString();
		String dataPoczatekText = dataPoczatek.getText().toString();
		String godzinaKoniecText = godzinaKoniec.getText().toString();
		String dataKoniecText = dataKoniec.getText().toString();

		if (godzinaPoczatekText.isEmpty() || dataPoczatekText.isEmpty()
				|| godzinaKoniecText.isEmpty() || dataKoniecText.isEmpty()) {

			Toast.makeText(context, "Niepoprawna data lub godzina!",
					Toast.LENGTH_SHORT).show();

		} else {

			// When both dates are equal, the start time must be strictly earlier, so 10:00 to
			// 10:00 is rejected. On different dates the times are not compared: 22:00 on one day
			// to 06:00 the next is accepted. An end date before the start date is rejected. Each
			// failure shows its own toast and returns false.
			if (dataPoczatekText.equals(dataKoniecText)) {
				/* sprawdz same godziny */
				Date godzinaPoczatekDate = fromStringToDate(godzinaPoczatekText, "HH:mm");
				Date godzinaKoniecDate = fromStringToDate(godzinaKoniecText, "HH:mm");
				if (godzinaPoczatekDate.after(godzinaKoniecDate) || godzinaPoczatekDate.equals(godzinaKoniecDate)) {
					Toast.makeText(context, "Niepoprawna godzina!", Toast.LENGTH_SHORT).show();
					return isCorrect;
				}
			}

			/* sprawdz same dni */
			Date dataPoczatekDate = fromStringToDate(dataPoczatekText, "yyyy-MM-dd");
			Date dataKoniecDate = fromStringToDate(dataKoniecText, "yyyy-MM-dd");
			if (dataPoczatekDate.after(dataKoniecDate)) {
				Toast.makeText(context, "Niepoprawna data!", Toast.LENGTH_SHORT).show();
			} else {
				isCorrect = true;
			}

		}

		return isCorrect;
	}

	/**
	 * Parses with the device's default locale. On a parse error it prints the stack trace and
	 * returns null.
	 */
	Date fromStringToDate(String string, String format) {

		DateFormat mask = new SimpleDateFormat(format);
		Date date = null;
		try {
			date = mask.parse(string);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Opens the subtask dialog filled from the subTasks entry with this opisid, with the delete
	 * button shown. dialog is the task dialog whose subtasks list is refreshed after delete or
	 * save. lookForOpisById removes the entry from subTasks, but loadSubtasks below reloads the
	 * list from ses_op before the dialog appears.
	 */
	void createSubTaskEditDialog(Dialog dialog, final String opisid, final ListView subTaskListView) {

		Dialog dial = new Dialog(this);

		dial.setContentView(R.layout.dialog_podzadanie_add);
		dial.setTitle("Dodaj podzadanie");

		final HashMap<String, String> subTask = lookForOpisById(opisid);
		dial.registerForContextMenu(subTaskListView);

		Button dodaj = (Button) dial.findViewById(R.id.dodaj);
		final EditText subTaskTitle = (EditText) dial.findViewById(R.id.title);
		subTaskTitle.setText(subTask.get("kod"));
		final EditText subTaskNote = (EditText) dial.findViewById(R.id.notka);
		subTaskNote.setText((subTask.get("uwaga")));
		Button usun = (Button) dial.findViewById(R.id.usun);
		usun.setVisibility(View.VISIBLE);

		final ListView subtasks = (ListView) dialog.findViewById(R.id.subtasks);

		usun.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Podzadanie.delete_op_from_db(opisid, context);
				dial.dismiss();
				loadSubtasks(idzd);
				manageSubtaskAdapter(subtasks);
			}
		});

		dodaj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// updateSubTask sets zrobione to "false" on every save, so editing a done subtask
				// marks it as not done.
				updateSubTask(subTaskTitle, subTaskNote, dial, opisid);
				loadSubtasks(idzd);
				manageSubtaskAdapter(subtasks);
			}
		});

		loadSubtasks(idzd);
		manageSubtaskAdapter(subtasks);

		dial.show();
	}

	/**
	 * Writes kod, uwaga, zrobione and idzd to the ses_op row with this opisid. It then puts the
	 * map back at the end of subTasks. The callers reload subTasks from the database right after,
	 * and that reload sets the final order.
	 */
	void updateSubTask(EditText subTaskTitle, EditText subTaskNote, Dialog dial, String opisid) {
		HashMap<String, String> subTask = lookForOpisById(opisid);
		subTask.put("kod", subTaskTitle.getText().toString());
		subTask.put("uwaga", subTaskNote.getText().toString());
		subTask.put("zrobione", "false");
		subTask.put("idzd", "" + idzd);

		/* Database connection */
		sec_SQLite db = new sec_SQLite(context);
		db.update_obj("ses_op", new String[]{"kod", "uwaga", "zrobione", "idzd"}, new String[]{subTask.get("kod"),
				subTask.get("uwaga"), subTask.get("zrobione"), subTask.get("idzd")}, "opisid = " + opisid);
		db.close();

		subTasks.add(subTask);

		dial.dismiss();

		return;
	}

	/**
	 * Returns the subTasks map whose opisid equals the argument and removes it from the list.
	 * Callers that keep the map must add it back, as updateSubTask does. On an empty list it
	 * returns null.
	 */
	HashMap<String, String> lookForOpisById(String opisid) {
		HashMap<String, String> result = null;

		for (int i = 0; i < subTasks.size(); ++i) {
			result = subTasks.get(i);
			if (result.get("opisid").equals(opisid)) {
				subTasks.remove(i);
				break;
			}
		}
		return result;
	}

	/**
	 * Opens an empty subtask dialog for idzd, with the delete button hidden. Before showing, it
	 * reloads subTasks from ses_op and rebinds the task dialog's list. "dodaj" inserts the subtask
	 * and rebinds the list again.
	 */
	void createSubTaskDialog(final Dialog dialog) {

		Dialog dial = new Dialog(this);

		dial.setContentView(R.layout.dialog_podzadanie_add);
		dial.setTitle("Dodaj podzadanie");

		Button dodaj = (Button) dial.findViewById(R.id.dodaj);
		final EditText subTaskTitle = (EditText) dial.findViewById(R.id.title);
		final EditText subTaskNote = (EditText) dial.findViewById(R.id.notka);
		Button usun = (Button) dial.findViewById(R.id.usun);
		usun.setVisibility(View.GONE);

		dodaj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createSubTask(subTaskTitle, subTaskNote, dial);
				manageSubtaskAdapter((ListView) dialog.findViewById(R.id.subtasks));
			}
		});

		final ListView subtasks = (ListView) dialog.findViewById(R.id.subtasks);

		loadSubtasks(idzd);
		manageSubtaskAdapter(subtasks);

		dial.show();
		return;
	}

	/**
	 * Inserts a ses_op row with a new negative opisid, the typed kod and uwaga, zrobione "false"
	 * and the current idzd. It then appends the same map to subTasks, so the rebound list shows it
	 * without a reload.
	 */
	void createSubTask(EditText subTaskTitle, EditText subTaskNote, Dialog dial) {

		HashMap<String, String> subTask = new HashMap<String, String>();

		subTask.put("opisid", generateOpisID());

		subTask.put("kod", subTaskTitle.getText().toString());
		subTask.put("uwaga", subTaskNote.getText().toString());
		subTask.put("zrobione", "false");
		subTask.put("idzd", "" + idzd);

		/* Database connection */
		sec_SQLite db = new sec_SQLite(context);
		Log.wtf("INSERT SUBTASK",
				"" + db.insert_obj("ses_op", new String[]{"opisid", "kod",
						"uwaga", "zrobione", "idzd"},
						new String[]{subTask.get("opisid"), subTask.get("kod"),
								subTask.get("uwaga"), subTask.get("zrobione"),
								subTask.get("idzd")}));
		db.close();

		subTasks.add(subTask);

		dial.dismiss();

		return;
	}

	/** Generuje ujemny identyfikator dla nowego podzadania. */
	String generateOpisID() {
		sec_SQLite db = new sec_SQLite(context);
		Cursor cursor = db.select_one_field("ses_op", "(MIN(opisid)-1)", null);
		String result = "-1";
		// MIN(opisid)-1 is already one below the smallest id. Worked: smallest -3 gives -4.
		// Smallest 5 gives 4, which is negated to -4. Smallest 1 gives 0, which becomes -1. An
		// empty table gives NULL, which keeps the default "-1".
		if (!cursor.isNull(0)) {
			long MIN_opisid = cursor.getLong(0);

			if (MIN_opisid > 0) {
				MIN_opisid *= -1;
			}

			if (MIN_opisid == 0) {
				--MIN_opisid;
			}

			result = String.valueOf(MIN_opisid);
		}
		cursor.close();
		db.close();
		return result;
	}

	/**
	 * Opens the task dialog for an existing idzd. loadTaskData fills kod, kodkh, poczatek and
	 * koniec, and these go into the fields before the watchers are attached, so loading does not
	 * overwrite the end values. It uses the same save and subtask handlers as the add dialog; save
	 * finds the id in ses_zd and updates the row.
	 */
	void createEditTaskDialog(String idzd) {

		Dialog dial = new Dialog(this);

		dial.setContentView(R.layout.dialog_zadanie_add);
		dial.setTitle("Zadanie");

		this.idzd = idzd;
		loadTaskData(idzd);

		dontShowKeyboard(dial);

		/* ListView */
		ListView subtasks = (ListView) dial.findViewById(R.id.subtasks);
		this.subtasks = subtasks;

		/* Pola tekstowe dialogu */
		EditText title = (EditText) dial.findViewById(R.id.title);
		title.setText(kod);
		/** Tak samo kontrahent dla edycji zadań */
		final EditText kontrahent = (EditText) dial.findViewById(R.id.text_kh);
		kontrahent.setText(kodkh);
		kontrahent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				sec_SQLite sec_db = new sec_SQLite(context, false);
				/* kontrahenci pasujący do wpisanego tekstu */
				final Cursor mCursor = sec_db.select_one_field("ses_kh",
						"kod,idkh", "kod LIKE '%" + escapeSql(kontrahent.getText().toString()) + "%'", "kod");

				/* tablice elementów dla AlertDialog.Builder */
				long[] tempArrayL = new long[mCursor.getCount()];
				String[] items = new String[mCursor.getCount()];

				if ((mCursor != null) && (mCursor.getCount() > 0)) {
					for (int i = 0; i < mCursor.getCount(); i++) {

						mCursor.moveToPosition(i);
						items[i] = mCursor.getString(0);
						tempArrayL[i] = mCursor.getLong(1);
					}
				}
				mCursor.close();
				sec_db.close();
				int selectedItem = -1;
				AlertDialog.Builder builder = new AlertDialog.Builder(Zadania2.this);
				builder.setTitle("");
				builder.setSingleChoiceItems(items, selectedItem,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								kontrahent.setText(items[which]);
								kodkh = items[which];
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});

		/* Data poczatku - Data */
		final EditText poczatek_data = (EditText) dial.findViewById(R.id.data_pocz);
		/* Load Date Start */
		poczatek_data.setText(poczatek.substring(0, 10));
		// poczatek is split into its date (characters 0–10) and its HH:mm (11–16). The pickers
		// below open at today's date and time, not at the stored values.
		poczatek_data.setFocusable(false);
		poczatek_data.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Calendar calendar = Calendar.getInstance();

				final DatePickerDialog dateDial = new DatePickerDialog(
						Zadania2.this,
						new DatePickerDialog.OnDateSetListener() {

							public void onDateSet(DatePicker view, int year,
							                      int monthOfYear, int dayOfMonth) {

								String niceMonth = ((monthOfYear + 1) < 10) ? "0"
										+ (monthOfYear + 1)
										: (monthOfYear + 1) + "";
								String niceDay = (dayOfMonth < 10) ? "0"
										+ dayOfMonth : dayOfMonth + "";

								poczatek_data.setText(year + "-" + niceMonth
										+ "-" + niceDay);
							}
						}, calendar.get(Calendar.YEAR), calendar
						.get(Calendar.MONTH), calendar
						.get(Calendar.DAY_OF_MONTH));
				dateDial.show();
			}
		});

		final EditText poczatek_godz = (EditText) dial.findViewById(R.id.godz_pocz);
		/* Load Hour Start */
		poczatek_godz.setText(poczatek.substring(11, 16));
		poczatek_godz.setFocusable(false);
		poczatek_godz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Calendar calendar = Calendar.getInstance();

				final TimePickerDialog dateDial = new TimePickerDialog(
						Zadania2.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view,
							                      int hourOfDay, int minute) {

								String niceHour = hourOfDay + "";
								String niceMinute = minute + "";
								if (minute < 10) {
									niceMinute = "0" + minute;
								}

								if (hourOfDay < 10) {
									niceHour = "0" + hourOfDay;
								}

								poczatek_godz.setText(niceHour + ":"
										+ niceMinute);

							}
						}, calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), true);
				dateDial.show();
			}
		});

		final EditText koniec_data = (EditText) dial.findViewById(R.id.data_koniec);
		/* Load Date End */
		koniec_data.setText(koniec.substring(0, 10));
		koniec_data.setFocusable(false);
		koniec_data.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Calendar calendar = Calendar.getInstance();

				final DatePickerDialog dateDial = new DatePickerDialog(
						Zadania2.this,
						new DatePickerDialog.OnDateSetListener() {

							public void onDateSet(DatePicker view, int year,
							                      int monthOfYear, int dayOfMonth) {

								String niceMonth = ((monthOfYear + 1) < 10) ? "0"
										+ (monthOfYear + 1)
										: (monthOfYear + 1) + "";
								String niceDay = (dayOfMonth < 10) ? "0"
										+ dayOfMonth : dayOfMonth + "";

								koniec_data.setText(year + "-" + niceMonth
										+ "-" + niceDay);
							}
						}, calendar.get(Calendar.YEAR), calendar
						.get(Calendar.MONTH), calendar
						.get(Calendar.DAY_OF_MONTH));
				dateDial.show();
			}
		});

		final EditText koniec_godz = (EditText) dial.findViewById(R.id.godz_koniec);
		/* Load Hour End */
		koniec_godz.setText(koniec.substring(11, 16));
		koniec_godz.setFocusable(false);
		koniec_godz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Calendar calendar = Calendar.getInstance();

				final TimePickerDialog dateDial = new TimePickerDialog(
						Zadania2.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view,
							                      int hourOfDay, int minute) {

								String niceHour = hourOfDay + "";
								String niceMinute = minute + "";
								if (minute < 10) {
									niceMinute = "0" + minute;
								}

								if (hourOfDay < 10) {
									niceHour = "0" + hourOfDay;
								}

								koniec_godz.setText(niceHour + ":"
										+ niceMinute);

							}
						}, calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), true);
				dateDial.show();
			}
		});

		Button save = (Button) dial.findViewById(R.id.dial_editOK);
		manageAddButtonSave(dial, save, title, kontrahent, poczatek_godz, poczatek_data, koniec_data, koniec_godz);

		Button addSubTask = (Button) dial.findViewById(R.id.dial_editAdd);
		manageAddButtonAddSubTask(dial, addSubTask, title, kontrahent, poczatek_godz, poczatek_data, koniec_data, koniec_godz);

		addDialog = dial;

		loadSubtasks(idzd);
		manageSubtaskAdapter(subtasks);

		dial.show();
	}

	/**
	 * Reports whether ses_zd has a row with zadanieid = idzd. The answer decides between insert
	 * and update on save, and whether the subtask button writes the task first.
	 */
	boolean existIdzd() {
		sec_SQLite databaseConnection = new sec_SQLite(context);
		Cursor cursor = databaseConnection
				.select_one_field("ses_zd", "zadanieid", "zadanieid = " + idzd);
		if (cursor.getCount() > 0) {
			cursor.close();
			databaseConnection.close();
			return true;
		} else {
			cursor.close();
			databaseConnection.close();
			return false;
		}
	}

	/**
	 * Builds a new SimpleAdapter over the current subTasks list. loadSubtasks replaces that list,
	 * so each change is followed by a call here. A tap toggles the subtask's zrobione and rebinds;
	 * a long tap opens the edit dialog with addDialog as the task dialog.
	 */
	void manageSubtaskAdapter(final ListView subtasks) {
		String[] from = {"kod", "uwaga"};
		int[] to = {R.id.Tytul, R.id.Notka};

		SimpleAdapter adapter = new SimpleAdapter(context, subTasks, R.layout.list_item_czynnosci, from, to) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);

				ImageView subtaskState = (ImageView) view
						.findViewById(R.id.Wykonanie);

				// Reads the row's map from the list view, which is the subTasks entry at that
				// position. The done icon shows only when zrobione is "true".
				final HashMap<String, String> subtask = (HashMap<String, String>) subtasks.getItemAtPosition(position);

				subtaskState.setVisibility(View.INVISIBLE);
				/* stan realizacji czynności */
				if (subtask.get("zrobione").equals("true")) {
					subtaskState.setVisibility(View.VISIBLE);
					subtaskState.setImageResource(R.drawable.status_zrealizowany);
				}

				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						HashMap<String, String> subtask = (HashMap<String, String>) subtasks.getItemAtPosition(position);
						changeSubtaskState(position, subtask.get("opisid"));
						manageSubtaskAdapter(subtasks);
					}
				});

				view.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						HashMap<String, String> subtask = (HashMap<String, String>) subtasks.getItemAtPosition(position);

						createSubTaskEditDialog(addDialog, subtask.get("opisid"),
								subtasks);
						return true;
					}
				});
				return view;
			}
		};
		subtasks.setAdapter(adapter);
	}

	/**
	 * Asks whether to delete the task with id string. Yes sets deleted to "1" on its ses_zd row
	 * instead of removing the row. Either answer reloads the agenda. subTaskListView is the agenda
	 * list passed from the long tap.
	 */
	void createDeleteSubTaskDialog(final ListView subTaskListView, final String string) {

		Dialog dial = new Dialog(this);
		dial.setTitle("Dodaj podzadanie");

		dial.registerForContextMenu(subTaskListView);

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:

						/* oznacz zadanie jako usunięte */
						sec_SQLite databaseConnection = new sec_SQLite(context);
						databaseConnection.update_one_field("ses_zd", "deleted",
								"1", "zadanieid = " + string);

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
		AlertDialog.Builder builder = new AlertDialog.Builder(Zadania2.this);
		builder.setMessage("Czy usunąć zadanie?")
				.setPositiveButton("Tak", dialogClickListener)
				.setNegativeButton("Nie", dialogClickListener).show();

		dial.show();
		dial.cancel();
		return;
	}

	/**
	 * Replaces subTasks with the ses_op rows for the given idzd, in the order returned. A NULL
	 * column leaves its key out of the map.
	 */
	void loadSubtasks(String idzd) {
		HashMap<String, String> subtask;
		subTasks = new ArrayList<HashMap<String, String>>();
		sec_SQLite databaseConnection = new sec_SQLite(context);
		Cursor cursor = databaseConnection
				.select_one_field("ses_op", "opisid, idzd, kod, uwaga, zrobione", "idzd = "
						+ idzd);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			subtask = new HashMap<String, String>();

			if (!cursor.isNull(0)) {
				subtask.put("opisid", cursor.getString(0));
			}

			if (!cursor.isNull(1)) {
				subtask.put("idzd", cursor.getString(1));
			}

			if (!cursor.isNull(2)) {
				subtask.put("kod", cursor.getString(2));
			}

			if (!cursor.isNull(3)) {
				subtask.put("uwaga", cursor.getString(3));
			}

			if (!cursor.isNull(4)) {
				subtask.put("zrobione", cursor.getString(4));
			}

			subTasks.add(subtask);
		}
		cursor.close();
		databaseConnection.close();
	}

	/** Update existing task */
	void updateTask(final Dialog dial, final Button button, final EditText title, final EditText poczatek_godz, final EditText poczatek_data, final EditText koniec_data, final EditText koniec_godz) {

		// Updates the ses_zd row for idzd with the same values as putZdIntoDatabase, except that
		// an empty title is stored as empty rather than replaced by kodkh. zadanieid itself is not
		// changed, and the result is only logged.
		sec_SQLite databaseConnection = new sec_SQLite(context);
		Log.wtf("update TASK:", "" + databaseConnection.update_obj("ses_zd",
				new String[]{"idkh", "idtw", "rzid", "kod", "poczatek", "koniec", "_STATUS"},
				new String[]{findidKH(kodkh), "0",
						"1",
						title.getText().toString().replaceAll("\n", " "),
						poczatek_data.getText().toString() + " " + poczatek_godz.getText().toString(),
						koniec_data.getText().toString() + " " + koniec_godz.getText().toString(), "1"},
				"zadanieid = " + idzd));
		databaseConnection.close();
	}

	/**
	 * Flips zrobione between "true" and "false", both in subTasks at pos and in the ses_op row
	 * with this opisid. Any value other than "true" becomes "true".
	 */
	void changeSubtaskState(int pos, String opisid) {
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
	 * Runs after each save. When subTasks is empty it inserts one ses_op row for idzd with a new
	 * opisid, the text of the field held in title, uwaga "wygenerowano automatycznie" and zrobione
	 * "false". When subtasks exist nothing is written, because each was stored when it was added.
	 */
	void saveSubTasks() {
		sec_SQLite db = new sec_SQLite(context);
		String output = "";
		if (subTasks.size() == 0) {
			String[] columns = new String[]{"opisid", "idzd", "kod", "uwaga", "zrobione"};
			String[] values = new String[]{generateOpisID(), idzd, title.getText().toString(), "wygenerowano automatycznie", "false"};
			output = "" + db.insert_obj("ses_op", columns, values);
			Log.wtf("dodano opis automatycznie", output);
		}

		db.close();
	}

	void loadTaskData(String idzd) {
		// Reads the task's row from tasks into zadanieid, kodkh, kod, poczatek and koniec. When no
		// row matches, those fields keep their previous values.
		sec_SQLite db = new sec_SQLite(context);
		Cursor cursor = db.select_one_field("tasks", "zadanieid, kodkh, kod, poczatek, koniec", "zadanieid = " + idzd);
		if (cursor.getCount() > 0) {
			zadanieid = cursor.getString(0);
			kodkh = cursor.getString(1);
			kod = cursor.getString(2);
			poczatek = cursor.getString(3);
			koniec = cursor.getString(4);
		}
		cursor.close();
		db.close();
	}

	/** znajdz idkh */
	String findidKH(String kodkh) {
		// Returns the idkh of the ses_kh row whose kod equals kodkh. It returns "0" when kodkh is
		// null, when no row matches or when idkh is NULL, so a typed code that is not in ses_kh is
		// saved with idkh "0".
		String s = "0";
		if (kodkh == null) {
			return s;
		} else {
			sec_SQLite db = new sec_SQLite(context);
			Cursor c = db.select_one_field("ses_kh", "idkh", "kod = '" + escapeSql(kodkh) + "'");
			if (c.getCount() > 0) {
				if (!c.isNull(0)) {
					s = c.getString(0);
				}
			}
			c.close();
			db.close();
		}
		return s;
	}

}
