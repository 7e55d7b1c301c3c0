/*
 * An Android activity that creates or edits one task row in the ses_zd table together with its
 * subtasks in ses_op, using the sec_SQLite helper for every read and write. onCreate reads the
 * task id, contractor id and mode from the intent extras. manageTask then runs either createTask,
 * which assigns a fresh negative id, or editTask, which fills the form from stored data, and both
 * wire the same pickers, buttons and list. Subtasks are held as maps in subTasks, which
 * setPodzadaniaAdapter reloads from the database before every redraw. Saving writes the task, adds
 * a generated subtask when the list is empty, and closes the activity.
 */
package pl.quanelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TaskDialog extends Activity {
    /**
     * Values compared against the "mode" extra in manageTask; any other value runs neither setup
     * path, so no views are looked up.
     */
    final static String CREATE = "0";
    final static String EDIT = "1";
    static long idKH = 0;
    /**
     * Contractor code shared by every instance because it is static. inheritHeadData sets it from
     * the intent, and picking a contractor from the search list overwrites it. Defaults to "0",
     * the same fallback findKodKH returns.
     */
    static String kodkh = "0";
    /**
     * Application context stored in onCreate and used by the database helpers, toasts and the list
     * adapter. Dialogs are built with TaskDialog.this instead, since Android dialogs need an
     * activity.
     */
    static Context context;
    /**
     * idzd is the task id as a decimal string and is concatenated straight into WHERE clauses, so
     * it must stay numeric; tasks created here get negative ids.
     */
    String idzd, kod, koniec, poczatek, mode;
    String zadanieid;
    /**
     * Subtasks of the current task, one map per ses_op row with keys opisid, idzd, kod, uwaga and
     * zrobione ("true" or "false"). loadSubtasks replaces the whole list, so any reference kept to
     * the old list goes stale.
     */
    List <HashMap<String,String>> subTasks =  new ArrayList<HashMap<String,String>>();
    List <HashMap<String,String>> groupItems = new ArrayList<HashMap<String,String>>();
    List <List<HashMap<String,String>>> childItems = new ArrayList<List<HashMap<String,String>>>();
    String WHERE = "";
    String newTaskTitle;
    /**
     * Bound in findViewsByIds; the adapter's getView reads row data back from it by position.
     */
    ListView podzadania;
    ListView subtasks;
    EditText kontrahent, poczatekData, poczatekGodzina, koniecData, koniecGodzina, tytul;
    DatePicker agendaDatePicker;
    ExpandableListView agendaList;
    Dialog addDialog;
    Button dodajPodzadanie,zapisz;
    CalendarView agendaCalendar;
    Button agendaAdd;
    Button agendaToday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout must be set before manageTask looks up views, and context
        // must be stored before inheritHeadData queries the database through findKodKH.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_zadanie_add);
        TaskDialog.context = getApplicationContext();
        inheritHeadData();
        manageTask(mode);
    }

    /**
     * Reads the launch extras. Without extras, idzd and mode stay null and the static kodkh keeps
     * whatever value it had before.
     */
    void inheritHeadData(){
        Bundle extras = getIntent().getExtras();
        if (extras !=null) {
            idzd = toNumericId(extras.getString("idzd"));
            // The contractor id is normalised and then translated into its code; an unknown id
            // yields "0".
            kodkh = findKodKH(toNumericId(extras.getString("idkh")));
            mode = extras.getString("mode");
        }
    }

    /**
     * Normalises an id to canonical decimal form: " 0042 " becomes "42" and "-7" stays "-7". Null,
     * non-numeric text such as "12a", or a value outside the long range returns null. The result
     * comes from Long, so it holds only digits and an optional minus sign before callers splice it
     * into SQL.
     */
    private static String toNumericId(String value){
        if(value == null){
            return null;
        }
        try {
            return String.valueOf(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * mode must be non-null. A value other than CREATE or EDIT does nothing.
     */
    void manageTask(String mode){
        if(mode.equals(CREATE)){
            createTask();
        }
        if(mode.equals(EDIT)){
            editTask();
        }
    }

    void setKontrahent(){
        kontrahent.setText(kodkh);
    }

    /**
     * The fresh negative id is generated first because the subtask list, the save button and the
     * subtask dialogs all key their queries on idzd. The contractor field starts with the code
     * taken from the intent.
     */
    void createTask(){
        idzd=generateNewZdId();
        subTasks =  new ArrayList<>();
        findViewsByIds();
        setKontrahent();
        manageKontrahentEditText();
        managePoczatekDataEditText();
        managePoczatekGodzinaEditText();
        manageKoniecDataEditText();
        manageKoniecGodzinaEditText();
        manageZapiszButton();
        manageDodajPodzadanie();
        // Shows an empty list for a new task, because the generated id is absent from ses_op.
        setPodzadaniaAdapter();
    }

    /**
     * Reloads subTasks for idzd and binds it to the list, mapping kod to the title view and uwaga
     * to the note view. The method replaces both the list and the adapter, so every edit path
     * refreshes the screen by calling it again.
     */
    void setPodzadaniaAdapter(){
        String[] from = {"kod","uwaga"};
        loadSubtasks(idzd);
        SimpleAdapter adapter = new SimpleAdapter(context, subTasks, R.layout.list_item_czynnosci, from, new int[]{R.id.Tytul,R.id.Notka}){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ImageView subtaskState = (ImageView) view.findViewById(R.id.Wykonanie);
                HashMap<String,String> subtask = (HashMap<String,String>) podzadania.getItemAtPosition(position);
                // Rows are recycled, so the check icon is hidden first and shown again only when
                // zrobione is exactly "true".
                subtaskState.setVisibility(View.INVISIBLE);
                if (subtask.get("zrobione").equals("true")){
                    subtaskState.setVisibility(View.VISIBLE);
                    subtaskState.setImageResource(R.drawable.status_zrealizowany);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap toggles the done flag in memory and in ses_op, then rebuilds the
                        // list from the database.
                        HashMap<String,String> subtask = (HashMap<String,String>) podzadania.getItemAtPosition(position);
                        changeSubtaskState(position,subtask.get("opisid"));

                        setPodzadaniaAdapter();
                    }
                });
                // A long press opens the edit dialog for that subtask. Returning true consumes the
                // event, so the tap listener does not fire as well.
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        HashMap<String,String> subtask = (HashMap<String,String>) podzadania.getItemAtPosition(position);
                        createSubTaskEditDialog(addDialog,subtask.get("opisid"),podzadania);
                        return true;
                    }
                });
                return view;
            }
        };
        podzadania.setAdapter(adapter);
    }

    void managePoczatekDataEditText(){
        // Making the field non-focusable keeps the keyboard closed, so text arrives only through
        // the date picker, which opens on today's date.
        poczatekData.setFocusable(false);
        poczatekData.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                DatePickerDialog dateDial = new DatePickerDialog(TaskDialog.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1. Month and day are
                        // zero-padded so the text always has the yyyy-MM-dd shape that
                        // isDateAndTimeCorrect parses. For example, month index 2 and day 5 give
                        // "-03-05".
                        String niceMonth = String.valueOf(monthOfYear + 1);
                        String niceDay = String.valueOf(dayOfMonth);
                        if (monthOfYear + 1 < 10) {
                            niceMonth = "0" + (monthOfYear + 1);
                        }
                        if (dayOfMonth < 10) {
                            niceDay = "0" + dayOfMonth;
                        }
                        // Setting this text also fires dataPoczatekWatcher, which copies the date
                        // into the end-date field.
                        poczatekData.setText(String.valueOf(year) + "-" + niceMonth + "-" + niceDay);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dateDial.show();
            }
        });
    }

    void managePoczatekGodzinaEditText(){
        // Same pattern for the start time: a 24-hour picker seeded with the current hour and
        // minute.
        poczatekGodzina.setFocusable(false);
        poczatekGodzina.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                TimePickerDialog dateDial = new TimePickerDialog(TaskDialog.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Both parts are zero-padded, so 9 and 5 become "09:05".
                        // godzinaPoczatekWatcher depends on this, because it reads fixed character
                        // positions 0-2 and 3-5.
                        String niceMinute = String.valueOf(minute);
                        String niceHour = String.valueOf(hourOfDay);
                        if (minute < 10) {niceMinute = "0"+minute;}
                        if (hourOfDay < 10) {niceHour = "0"+hourOfDay;}
                        poczatekGodzina.setText(niceHour + ":" + niceMinute);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                dateDial.show();
            }
        });
    }

    /**
     * A tap runs a substring search over ses_kh codes with the text typed so far and offers the
     * matches in a single-choice list. An empty field turns into LIKE '%%', which matches every
     * non-null code.
     */
    void manageKontrahentEditText(){
        kontrahent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sec_SQLite sec_db = new sec_SQLite(context,false);
                // Single quotes are doubled so the typed text stays inside the SQL string literal;
                // ab'c becomes ab''c.
                final Cursor mCursor = sec_db.select_one_field("ses_kh","kod,idkh", "kod LIKE '%" + kontrahent.getText().toString().replace("'", "''") + "%'","kod");
                // Both arrays are sized from the cursor count, and each code is stored at the same
                // index as its id.
                final long[] tempArrayL = new long[mCursor.getCount()];
                final String[] items = new String[mCursor.getCount()];
                if (mCursor != null) {
                    if (mCursor.getCount() > 0) {
                        for(int i=0; i < mCursor.getCount(); i++){
                            mCursor.moveToPosition(i);

                            items[i] = mCursor.getString(0);
                            tempArrayL[i] = mCursor.getLong(1);
                        }
                    }
                }
                mCursor.close();
                sec_db.close();
                // -1 means no row starts selected.
                int selectedItem =-1;
                AlertDialog.Builder builder = new AlertDialog.Builder(TaskDialog.this);
                builder.setTitle("");
                builder.setSingleChoiceItems(items, selectedItem,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen code goes both into the field and into the static kodkh.
                        // zadanieIntoDB later turns the field text back into an id through
                        // findidKH.
                        kontrahent.setText(items[which]);
                        kodkh = items[which];
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    void manageKoniecDataEditText(){
        koniecData.setFocusable(false);
        koniecData.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                DatePickerDialog dateDial = new DatePickerDialog(TaskDialog.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Same zero-padded yyyy-MM-dd formatting as the start date. The callbacks
                        // of dataKoniecWatcher are empty, so no code reacts to changes in this
                        // field.
                        String niceMonth = String.valueOf(monthOfYear + 1);
                        String niceDay = String.valueOf(dayOfMonth);
                        if (monthOfYear + 1 < 10) {
                            niceMonth = "0" + (monthOfYear + 1);
                        }
                        if (dayOfMonth < 10) {
                            niceDay = "0" + dayOfMonth;
                        }
                        koniecData.setText(String.valueOf(year) + "-" + niceMonth + "-" + niceDay);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dateDial.show();
            }
        });
    }

    void manageKoniecGodzinaEditText(){
        // End time uses the same 24-hour picker and padding as the start time.
        koniecGodzina.setFocusable(false);
        koniecGodzina.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                TimePickerDialog dateDial = new TimePickerDialog(TaskDialog.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String niceMinute = String.valueOf(minute);
                        String niceHour = String.valueOf(hourOfDay);
                        if (minute < 10) {niceMinute = "0"+minute;}
                        if (hourOfDay < 10) {niceHour = "0"+hourOfDay;}
                        koniecGodzina.setText(niceHour + ":" + niceMinute);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                dateDial.show();
            }
        });
    }

    /**
     * Saving needs a non-empty contractor and a consistent time range. Only then is the task row
     * written, a placeholder subtask added if the list is empty, and the activity finished. A
     * failure shows a toast and leaves the form open.
     */
    void manageZapiszButton(){
        zapisz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(kontrahent.getText().toString().equals("")){
                    Toast.makeText(context,"Kontrahent jest wymagany!",Toast.LENGTH_SHORT).show();
                }else{
                    if(isDateAndTimeCorrect(poczatekGodzina,poczatekData,koniecGodzina,koniecData)){
                        // zadanieIntoDB inserts or updates depending on whether idzd already
                        // exists, so saving an existing task updates its row and does not
                        // duplicate it.
                        zadanieIntoDB();
                        saveSubTasks();
                        finish();
                    }else{
                        Toast.makeText(TaskDialog.context,"Popraw dane czasowe!",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Watchers are attached after the form is filled: in editTask, loadTaskData runs before
        // this method, so the stored values it writes do not trigger the watchers.
        poczatekData.addTextChangedListener(dataPoczatekWatcher);
        koniecData.addTextChangedListener(dataKoniecWatcher);
        poczatekGodzina.addTextChangedListener(godzinaPoczatekWatcher);
        koniecGodzina.addTextChangedListener(godzinaKoniecWatcher);
    }

    /**
     * Adding a subtask also requires a contractor. If the task row already exists, it is updated
     * first so the stored fields match the form. A task not yet stored stays unstored until saved,
     * but the new ses_op row already carries its idzd.
     */
    void manageDodajPodzadanie(){
        dodajPodzadanie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(kontrahent.getText().toString().equals("")){
                    Toast.makeText(context,"Kontrahent jest wymagany!",Toast.LENGTH_SHORT).show();
                }else{
                    if(existIdzd()){ zadanieIntoDB();}
                    createSubTaskDialog();
                }
            }
        });
        poczatekData.addTextChangedListener(dataPoczatekWatcher);
        koniecData.addTextChangedListener(dataKoniecWatcher);
        poczatekGodzina.addTextChangedListener(godzinaPoczatekWatcher);
        koniecGodzina.addTextChangedListener(godzinaKoniecWatcher);
    }

    void findViewsByIds(){
        // This must run before any manage method, because they all use these fields; it looks them
        // up in the layout set in onCreate.
        tytul = (EditText) findViewById(R.id.title);
        kontrahent = (EditText) findViewById(R.id.text_kh);
        poczatekData = (EditText) findViewById(R.id.data_pocz);
        poczatekGodzina = (EditText) findViewById(R.id.godz_pocz);
        koniecData = (EditText) findViewById(R.id.data_koniec);
        koniecGodzina = (EditText) findViewById(R.id.godz_koniec);
        podzadania = (ListView) findViewById(R.id.subtasks);
        zapisz = (Button) findViewById(R.id.dial_editOK);
        dodajPodzadanie = (Button) findViewById(R.id.dial_editAdd);
    }

    /**
     * Edit mode fills the form from stored data before the watchers are attached. Unlike
     * createTask, it does not write kodkh into the contractor field, so the code shown by
     * loadTaskData is kept.
     */
    void editTask(){
        findViewsByIds();
        loadTaskData(idzd);
        manageKontrahentEditText();
        managePoczatekGodzinaEditText();
        managePoczatekDataEditText();
        manageKoniecDataEditText();
        manageKoniecGodzinaEditText();
        manageZapiszButton();
        manageDodajPodzadanie();
        setPodzadaniaAdapter();
    }

    /**
     * Reads the row from the tasks table by zadanieid and spreads its columns over the form; NULL
     * columns leave their fields unchanged. Timestamps must have the "yyyy-MM-dd HH:mm" shape that
     * zadanieIntoDB writes. The date is characters 0 to 10 and the time 11 to 16, so "...-05
     * 14:30" splits around the space at index 10.
     */
    void loadTaskData(String idzd){
        sec_SQLite db = new sec_SQLite(TaskDialog.context);
        Cursor cursor = db.select_one_field("tasks","zadanieid, kodkh, kod, poczatek, koniec","zadanieid = " + idzd);
        if(cursor.getCount()>0){
            if(!cursor.isNull(0)){
                this.zadanieid = cursor.getString(0);
            }
            if(!cursor.isNull(1)){
                kontrahent.setText(cursor.getString(1));
            }
            if(!cursor.isNull(2)){
                tytul.setText(cursor.getString(2));
            }
            if(!cursor.isNull(3)){
                poczatekData.setText(cursor.getString(3).substring(0,10));
                poczatekGodzina.setText(cursor.getString(3).substring(11,16));
            }
            if(!cursor.isNull(4)){
                koniecData.setText(cursor.getString(4).substring(0,10));
                koniecGodzina.setText(cursor.getString(4).substring(11,16));
            }
        }
        cursor.close();
        db.close();
    }

    /**
     * Picks an id for a new task below every existing one. The SQL takes the smaller of
     * MIN(zadanieid) in ses_zd and MIN(idzd) in ses_op. A negative minimum drops by one (-5 gives
     * -6), a positive minimum is negated (7 gives -7), and zero gives -1. Every result is
     * therefore negative.
     */
    String generateNewZdId(){
        String newZdId = "0";
        sec_SQLite databaseConnection = new sec_SQLite(TaskDialog.context);
        // Task ids already used by subtasks in ses_op count as taken too. Without rows in either
        // table the result is NULL, and that case falls through to "-1".
        Cursor cursor = databaseConnection.select_one_field("ses_zd","COALESCE(MIN(MIN(zadanieid),(SELECT MIN(idzd) FROM ses_op)),MIN(zadanieid),(SELECT MIN(idzd) FROM ses_op))",null);
        if(!cursor.isNull(0) && cursor.getLong(0)<0){
            newZdId = String.valueOf(cursor.getLong(0)-1);
            cursor.close();
            databaseConnection.close();
        }else{
            if(!cursor.isNull(0) && cursor.getLong(0)>0){
                newZdId = String.valueOf(cursor.getLong(0)*-1);
                cursor.close();
                databaseConnection.close();
            }else {
                newZdId = "-1";
                cursor.close();
                databaseConnection.close();
            }
        }
        return newZdId;
    }

    /**
     * Writes the form into ses_zd. An existing zadanieid row is updated; otherwise a row is
     * inserted with idzd as its key. Start and end are the date and time texts joined by one
     * space, newlines in the title become spaces, and idkh is resolved from the contractor code,
     * falling back to "0". idtw, rzid and _STATUS are fixed at "0", "1" and "1".
     */
    void zadanieIntoDB(){
        sec_SQLite databaseConnection = new sec_SQLite(context);
        if(existIdzd()){
            String zadanieCC[] = {"idkh","idtw","rzid","kod","poczatek","koniec","_STATUS"};
            String zadanieDD[] = {findidKH(kontrahent.getText().toString()),"0","1",tytul.getText().toString().replace("\n"," "),poczatekData.getText().toString()+" "+poczatekGodzina.getText().toString(),koniecData.getText().toString()+" "+koniecGodzina.getText().toString(),"1"};
            // A positive update count, or an insert result other than -1, is logged as success;
            // the outcome goes only to the log.
            boolean inserted = databaseConnection.update_obj("ses_zd",zadanieCC,zadanieDD,"zadanieid = "+idzd) > 0;
            Log.wtf("dodano:", ""+inserted);
        }else {
            String zadanieCC[] = {"zadanieid","idkh","idtw","rzid","kod","poczatek","koniec","_STATUS"};
            String zadanieDD[] = {idzd,findidKH(kontrahent.getText().toString()),"0","1",tytul.getText().toString().replace("\n"," "),poczatekData.getText().toString()+" "+poczatekGodzina.getText().toString(),koniecData.getText().toString()+" "+koniecGodzina.getText().toString(),"1"};
            boolean inserted = databaseConnection.insert_obj("ses_zd",zadanieCC,zadanieDD) != -1;
            Log.wtf("dodano:", ""+inserted);
        }
        databaseConnection.close();
    }

    /**
     * Returns true only when all four texts are non-empty, the start date is not after the end
     * date and, on the same date, the start time is strictly before the end time. For example,
     * 10:00 to 10:00 on one day is rejected, while 23:00 to 01:00 passes when the end date is
     * later. Each rejection shows its own toast.
     */
    boolean isDateAndTimeCorrect(EditText godzinaPoczatek,EditText dataPoczatek,EditText godzinaKoniec,EditText dataKoniec){
        boolean correct = false;
        String godzinaPoczatekText = godzinaPoczatek.getText().toString();
        String dataPoczatekText = dataPoczatek.getText().toString();
        String godzinaKoniecText = godzinaKoniec.getText().toString();
        String dataKoniecText = dataKoniec.getText().toString();
        if(!godzinaPoczatekText.isEmpty() && !dataPoczatekText.isEmpty() && !godzinaKoniecText.isEmpty() && !dataKoniecText.isEmpty()){
            if(dataPoczatekText.equals(dataKoniecText)){
                Date godzinaPoczatekDate = fromStringToDate(godzinaPoczatekText, "HH:mm");
                Date godzinaKoniecDate = fromStringToDate(godzinaKoniecText, "HH:mm");
                // The double negation reduces to "start after end or start equal to end", so equal
                // times are rejected too.
                if(!(!godzinaPoczatekDate.after(godzinaKoniecDate) && !godzinaPoczatekDate.equals(godzinaKoniecDate))){
                    Toast.makeText(TaskDialog.context,"Niepoprawna godzina!",Toast.LENGTH_SHORT).show();
                    return correct;
                }
            }
            // When the two dates are equal, after() is false, so a same-day range that passed the
            // time check is accepted.
            Date dataPoczatekDate = fromStringToDate(dataPoczatekText,"yyyy-MM-dd");
            Date dataKoniecDate = fromStringToDate(dataKoniecText,"yyyy-MM-dd");
            if(dataPoczatekDate.after(dataKoniecDate)){
                Toast.makeText(TaskDialog.context,"Niepoprawna data!",Toast.LENGTH_SHORT).show();
            }else{
                correct = true;
            }

        }else{
            Toast.makeText(TaskDialog.context,"Niepoprawna data i/lub godzina!",Toast.LENGTH_SHORT).show();
        }
        return correct;
    }

    /**
     * Parses with the given pattern in the default locale and time zone. A parse error prints the
     * stack trace and returns null. With "HH:mm", both inputs fall on the same base day, so only
     * the times decide the comparison.
     */
    Date fromStringToDate(String text,String formatMask) {
        DateFormat format = new SimpleDateFormat(formatMask);
        Date date = null;
        try {
            date = format.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Opens the subtask dialog prefilled from the ses_op row opisid, with the delete button shown.
     * lookForOpisById removes that map from subTasks, and the list is then reloaded from the
     * database.
     */
    void createSubTaskEditDialog(Dialog dialog, final String opisid, final ListView subTaskListView){
        final Dialog dial = new Dialog(this);
        dial.setContentView(R.layout.dialog_podzadanie_add);
        dial.setTitle("Dodaj podzadanie");
        final HashMap<String,String> subTask = lookForOpisById(opisid);
        dial.registerForContextMenu(subTaskListView);
        Button dodaj = (Button) dial.findViewById(R.id.dodaj);
        final EditText subTaskTitle = (EditText) dial.findViewById(R.id.title);
        subTaskTitle.setText(subTask.get("kod"));
        final EditText subTaskNote = (EditText) dial.findViewById(R.id.notka);
        subTaskNote.setText(subTask.get("uwaga"));
        Button usun = (Button) dial.findViewById(R.id.usun);
        usun.setVisibility(View.VISIBLE);
        usun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Podzadanie deletes the row, then the list is rebuilt from the database.
                Podzadanie.delete_op_from_db(opisid, context);
                dial.dismiss();
                setPodzadaniaAdapter();
            }
        });
        dodaj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the edited title and note, then reloads the list so it matches the
                // database.
                updateSubTask(subTaskTitle,subTaskNote,dial,opisid);
                loadSubtasks(idzd);
                setPodzadaniaAdapter();
            }
        });
        // The list is refreshed at once because lookForOpisById above took the entry out of
        // subTasks.
        loadSubtasks(idzd);
        setPodzadaniaAdapter();
        dial.show();
    }

    /**
     * Updates the ses_op row for opisid with the dialog's texts. zrobione is reset to "false", so
     * editing a finished subtask marks it open again. The map is appended to subTasks, which the
     * callers then replace by reloading.
     */
    void updateSubTask(EditText subTaskTitle, EditText subTaskNote, Dialog dial, String opisid){
        HashMap<String,String> subTask = lookForOpisById(opisid);
        subTask.put("kod",subTaskTitle.getText().toString());
        subTask.put("uwaga",subTaskNote.getText().toString());
        subTask.put("zrobione","false");
        subTask.put("idzd",idzd+"");
        sec_SQLite db = new sec_SQLite(context);
        db.update_obj("ses_op",new String[]{"kod","uwaga","zrobione","idzd"},new String[]{subTask.get("kod"),subTask.get("uwaga"),subTask.get("zrobione"),subTask.get("idzd")},"opisid = "+opisid);
        db.close();
        subTasks.add(subTask);
        dial.dismiss();
    }

    /**
     * Linear search by opisid that also removes the match from subTasks. When nothing matches, the
     * last map checked is returned and the list is unchanged; on an empty list the result is null.
     */
    HashMap<String,String> lookForOpisById(String opisid){
        HashMap<String,String> result = null;
        for(int i = 0; i<subTasks.size(); i++){
            result = subTasks.get(i);
            if(result.get("opisid").equals(opisid)){
                subTasks.remove(i);
                break;
            }
        }
        return result;
    }

    /**
     * Dialog for a new subtask; the delete button is hidden because no row exists yet.
     */
    void createSubTaskDialog(){
        final Dialog dial = new Dialog(this);
        dial.setContentView(R.layout.dialog_podzadanie_add);
        dial.setTitle("Dodaj podzadanie");
        Button dodaj = (Button) dial.findViewById(R.id.dodaj);
        final EditText subTaskTitle = (EditText) dial.findViewById(R.id.title);
        final EditText subTaskNote = (EditText) dial.findViewById(R.id.notka);
        Button usun = (Button) dial.findViewById(R.id.usun);
        usun.setVisibility(View.GONE);
        dodaj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSubTask(subTaskTitle,subTaskNote,dial);
                setPodzadaniaAdapter();
            }
        });
        setPodzadaniaAdapter();
        dial.show();
    }

    /**
     * Builds a subtask with a generated negative opisid and the current idzd, inserts it into
     * ses_op, appends it to subTasks and closes the dialog; the caller then reloads the list.
     */
    void createSubTask(EditText subTaskTitle, EditText subTaskNote, Dialog dial){
        HashMap<String,String> subTask = new HashMap<>();
        subTask.put("opisid",generateOpisID());
        subTask.put("kod",subTaskTitle.getText().toString());
        subTask.put("uwaga",subTaskNote.getText().toString());
        subTask.put("zrobione","false");
        subTask.put("idzd",idzd+"");
        sec_SQLite db = new sec_SQLite(context);
        boolean result = db.insert_obj("ses_op",new String[]{"opisid","kod","uwaga","zrobione","idzd"},new String[]{subTask.get("opisid"),subTask.get("kod"),subTask.get("uwaga"),subTask.get("zrobione"),subTask.get("idzd")}) != -1;
        Log.wtf("INSERT SUBTASK",""+result);
        db.close();
        subTasks.add(subTask);
        dial.dismiss();
    }

    /**
     * Chooses a negative opisid from MIN(opisid)-1. A minimum of -3 gives -4; a minimum of 5 gives
     * 4, which is negated to -4; a minimum of 1 gives 0, which becomes -1. With no rows, the NULL
     * leaves the default "-1".
     */
    String generateOpisID(){
        String result = "-1";
        sec_SQLite db = new sec_SQLite(context);
        Cursor cursor = db.select_one_field("ses_op","(MIN(opisid)-1)",null);
        if(!cursor.isNull(0)){
            long r = cursor.getLong(0);
            if(r>0){
                r *= -1;
            }
            if(r==0){
                r -=1;
            }
            result = String.valueOf(r);
        }
        cursor.close();
        db.close();
        return  result;
    }

    /**
     * True when ses_zd has a row with zadanieid equal to idzd. zadanieIntoDB uses it to choose
     * between update and insert, and the subtask button uses it to decide whether to save the task
     * first.
     */
    boolean existIdzd(){
        sec_SQLite databaseConnection = new sec_SQLite(context);
        Cursor cursor = databaseConnection.select_one_field("ses_zd","zadanieid","zadanieid = "+idzd);
        if(cursor.getCount()>0){
            cursor.close();
            databaseConnection.close();
            return  true;
        }else{
            cursor.close();
            databaseConnection.close();
            return  false;
        }
    }

    void manageSubtaskAdapter(ListView subtasks){
    }

    /**
     * Asks whether to delete task zadanieId. "Tak" sets the row's deleted column to 1 and keeps
     * the row, while "Nie" matches no case in the switch. The plain Dialog is shown and cancelled
     * at once, so only the confirmation box stays on screen.
     */
    void createDeleteSubTaskDialog(ListView subTaskListView, final String zadanieId){
        final Dialog dial = new Dialog(this);
        dial.setTitle("Dodaj podzadanie");
        dial.registerForContextMenu(subTaskListView);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        sec_SQLite databaseConnection = new sec_SQLite(TaskDialog.context);
                        databaseConnection.update_one_field("ses_zd","deleted","1","zadanieid = "+zadanieId);
                        databaseConnection.close();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Czy usunąć zadanie?").setPositiveButton("Tak", dialogClickListener)
                .setNegativeButton("Nie", dialogClickListener).show();
        dial.show();
        dial.cancel();
    }

    /**
     * Replaces subTasks with a new list built from every ses_op row whose idzd matches. NULL
     * columns are left out of the map instead of being stored as null values.
     */
    void loadSubtasks(String idzd){
        subTasks = new ArrayList<>();
        sec_SQLite databaseConnection = new sec_SQLite(TaskDialog.context);
        Cursor cursor = databaseConnection.select_one_field("ses_op","opisid, idzd, kod, uwaga, zrobione","idzd = "+idzd);
        for(int i= 0; i<cursor.getCount(); i++){
            cursor.moveToPosition(i);
            HashMap<String,String> subtask = new HashMap<>();
            if(!cursor.isNull(0)){
                subtask.put("opisid",cursor.getString(0));
            }
            if(!cursor.isNull(1)){
                subtask.put("idzd",cursor.getString(1));
            }
            if(!cursor.isNull(2)){
                subtask.put("kod",cursor.getString(2));
            }
            if(!cursor.isNull(3)){
                subtask.put("uwaga",cursor.getString(3));
            }
            if(!cursor.isNull(4)){
                subtask.put("zrobione",cursor.getString(4));
            }
            subTasks.add(subtask);
        }
        cursor.close();
        databaseConnection.close();
    }

    /**
     * Writes the same ses_zd columns as the update branch of zadanieIntoDB, but takes the title
     * and times from the given fields. The contractor still comes from the activity's kontrahent
     * field, and the row is chosen by idzd.
     */
    void updateTask(Dialog dial, Button dodaj, EditText tytul, EditText poczatek_godz, EditText poczatek_data, EditText koniec_data, EditText koniec_godz){
        sec_SQLite databaseConnection = new sec_SQLite(context);
        String[] zadanieCC = {"idkh","idtw","rzid","kod","poczatek","koniec","_STATUS"};
        String[] zadanieDD = {findidKH(kontrahent.getText().toString()),"0","1",tytul.getText().toString().replaceAll("\n"," "),poczatek_data.getText().toString()+" "+poczatek_godz.getText().toString(),koniec_data.getText().toString()+" "+koniec_godz.getText().toString(),"1"};
        boolean inserted = databaseConnection.update_obj("ses_zd",zadanieCC,zadanieDD,"zadanieid = "+idzd) > 0;
        Log.wtf( "update TASK:",""+inserted);
        databaseConnection.close();
    }

    /**
     * Flips the done flag of the subtask at pos, both in its map and in ses_op by opisid. pos must
     * index subTasks as last loaded, which is the same list the adapter shows.
     */
    void changeSubtaskState(int pos, String opisid){
        sec_SQLite db = new sec_SQLite(context);
        if(subTasks.get(pos).get("zrobione").equals("true")){
            subTasks.get(pos).put("zrobione","false");
            db.update_one_field("ses_op","zrobione","false","opisid = "+opisid);
        }else{
            subTasks.get(pos).put("zrobione","true");
            db.update_one_field("ses_op","zrobione","true","opisid = "+opisid);
        }
        db.close();
    }

    /**
     * When the in-memory list is empty, inserts one placeholder subtask named from the contractor
     * code and title, so code "K1" and title "Visit" give "K1 Visit". The saved task then has at
     * least one ses_op row.
     */
    void saveSubTasks(){
        sec_SQLite db = new sec_SQLite(context);
        if(subTasks.size()==0){
            String cc[] = {"opisid","idzd","kod","uwaga","zrobione"};
            String dd[] = {generateOpisID(),idzd,kontrahent.getText().toString()+" "+tytul.getText().toString(),"wygenerowano automatycznie","false"};
            boolean dodano = db.insert_obj("ses_op",cc,dd) != -1;
            Log.wtf("dodano opis automatycznie",""+dodano);
        }
        db.close();
    }

    TextWatcher godzinaPoczatekWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String currGodzina = poczatekGodzina.getText().toString().substring(0,2);
            String currMinuty = poczatekGodzina.getText().toString().substring(3,5);
            int currIntGodzina = Integer.parseInt(currGodzina);
            // 23:xx would give 24:xx, so the end stays on the same day at 23:59.
            if(++currIntGodzina>23){ currIntGodzina = 23; currMinuty = "59"; }
            // Pads single-digit hours back to two characters, so 8 becomes "08".
            if(currIntGodzina<10){
                currGodzina = "0"+String.valueOf(currIntGodzina);
            }else{
                currGodzina = String.valueOf(currIntGodzina);
            }
            if(koniecGodzina.getText().toString().isEmpty()){
                koniecGodzina.setText(currGodzina+":"+currMinuty);
            }
        }
    };

    TextWatcher dataPoczatekWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each change of the start date overwrites the end date with the same text, so every
            // new start date resets the range to a single day.
            koniecData.setText(poczatekData.getText().toString());
        }
    };

    TextWatcher godzinaKoniecWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    TextWatcher dataKoniecWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Turns a contractor code into its idkh by exact match in ses_kh, with single quotes doubled.
     * An unknown code, a NULL id or a null argument gives "0".
     */
    String findidKH(String kodkh){
        String kh = "0";
        if(kodkh!=null){
            sec_SQLite db = new sec_SQLite(TaskDialog.context);
            Cursor c = db.select_one_field("ses_kh","idkh","kod = '"+kodkh.replace("'", "''")+"'");
            if(c.getCount()>0){
                if(!c.isNull(0)){
                    kh = c.getString(0);
                }
            }
            c.close();
            db.close();
        }
        return kh;
    }

    /**
     * Reverse lookup from idkh to kod. The id is normalised again by toNumericId before it goes
     * into the query. A null id produces "idkh = null", which matches no row in SQL, so it returns
     * "0" like an unknown id.
     */
    String findKodKH(String idkh){
        String kh = "0";
        sec_SQLite db = new sec_SQLite(TaskDialog.context);
        Cursor c = db.select_one_field("ses_kh","kod","idkh = "+toNumericId(idkh));
        if(c.getCount()>0){
            if(!c.isNull(0)){
                kh = c.getString(0);
            }
        }
        c.close();
        db.close();
        return kh;
    }
}
