/*
 * Drives a warehouse scanning screen that matches scanned barcodes against the positions of one
 * document and records which deliveries are assigned to each position in local SQLite tables
 * through sec_SQLite. The document type from the launching intent picks the flow: manageINCOME for
 * receipt types, manageOUTCOME for issue types, and each rebuilds the whole list whenever data
 * changes. Both flows switch between a list of document positions and a list of deliveries for the
 * chosen position, sharing the mode, idTW and idMZ fields. The matching TextWatcher on the scan
 * field acts once the input ends in a newline. Scans and dialog edits write ses_pw rows, and for
 * issues also ses_dw quantities, then redraw the list.
 */
package pl.quanelio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Barcode_scanner extends Activity {
    /**
     * context is the application context, used for every sec_SQLite helper, toast and intent here;
     * activity is this screen and is passed to the list adapters.
     */
    Context context;
    Activity activity;

    TextView barcode_instruction, footer_barcode;
    ListView currentListView;

    /**
     * idmg is the document id taken from the idMG extra; it filters the position query and is
     * written into new ses_pw rows.
     */
    long magazyn,idmg;
    /**
     * lokalizacjaid starts as "0", which PZwatcherDW reads as "no location chosen yet". It and
     * lokalizacja are set from ses_lk by manageINCOME, PZwatcherDW and isLokalizacja, and
     * lokalizacjaid is stored in every new ses_pw row.
     */
    String lokalizacja, lokalizacjaid="0",documentType;

    /**
     * Input field that receives scanner text; the watcher attached to it decides what a scan means
     * in the current mode.
     */
    EditText scanner;


    // TW = towar
    // MZ = pozycje dokumentu
    // DW = dostawy
    // OUT = rozchód
    // IN = przychód
    // ID = id

    static final String modePozycje = "MZ";
    /**
     * mode selects both the loader and the watcher. It starts on positions, moves to deliveries
     * when a position is tapped or its product is scanned, and onBackPressed moves it back.
     */
    static final String modeDostawy = "DW";
    String mode = modePozycje;
    /**
     * idTW is kept as a string because it is concatenated straight into SQL conditions. idMZ is
     * the selected position id used by the delivery queries, quantity checks and the edit dialog;
     * both are set before any switch to deliveries mode.
     */
    String idTW;
    long idMZ;
    String iloscmz; // ilość w pozycji dokumentu
    String iloscpw; // ilość przypisana do pozycji MZ

    /**
     * Codes matched against the typDk extra. Membership in one array picks the receipt or issue
     * flow, and a type found in neither gets no list at all.
     */
    static final String[] inCome = {"PZ", "MM+", "PW"};
    static final String[] outCome = {"WZ", "MM-", "RW"};

    /**
     * Rows of the visible list as column-name to string maps. Every loader replaces it with a new
     * list, so the adapter must be created after loading to bind the fresh one.
     */
    List<HashMap<String, String>> currentList;

    /**
     * Reads the document id, warehouse and type from the intent, starts the matching flow in
     * positions mode and wires the synchronisation button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_mode);

        context = getApplicationContext();
        activity = this;

        // Without extras documentType stays null, Arrays.asList(...).contains(null) is false for
        // both arrays, and only the synchronisation button is wired.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idmg = extras.getLong("idMG");
            magazyn = extras.getLong("magazyn");
            documentType = extras.getString("typDk");
        }

        // sprawdzamy czy mamy do czynienia z dokumentem przychodowym
        if (Arrays.asList(inCome).contains(documentType)) {
            currentList = new ArrayList<>();
            manageINCOME();
        }

        // sprawdzamy czy mamy do czynienia z dokumentem rozchodowym
        if (Arrays.asList(outCome).contains(documentType))
            manageOUTCOME(idmg);

        // The synchronisation button opens SynchronizacjaDialog as a separate activity and is
        // available in every mode.
        Button synchronizacja = (Button) findViewById(R.id.menu_synchronizacja);
        synchronizacja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SynchronizacjaDialog.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Back from deliveries returns to positions and rebuilds the list for the same document
        // type; back from positions closes the screen.
        if (mode.equals(modeDostawy)) {
            mode = modePozycje;
            barcode_instruction.setText("Przejdź do pozycji.");
            if (Arrays.asList(inCome).contains(documentType)) {
                currentList = new ArrayList<>();
                manageINCOME();
            }
            if (Arrays.asList(outCome).contains(documentType))
                manageOUTCOME(idmg);
        } else {
            finish();
        }

    }


    /**
     * Rebuilds the issue flow for the current mode: fetches the views, loads currentList, binds it
     * through a SimpleAdapter whose rows carry click handlers, then attaches the watcher for that
     * mode.
     */
    void manageOUTCOME(long idmg) {
        String[] from = null;
        int[] to = null;

        // Views are looked up on every call, so these fields are set from the first call in
        // onCreate onward; onBackPressed relies on barcode_instruction being set.
        scanner = (EditText) findViewById(R.id.barcode_input);
        barcode_instruction = (TextView) findViewById(R.id.barcode_instruction);
        currentListView = (ListView) findViewById(R.id.barcode_list);
        footer_barcode = (TextView) findViewById(R.id.footer_barcode);

        if (mode.equals(modePozycje)) {
            // In positions mode each row shows the barcode, the "ilość: assigned/required" label
            // and the product code in the three list item views.
            String[] _from = new String[]{"kodpaskowy", "iloscmz", "kod"};
            int[] _to = new int[]{R.id.bc_kodpaskowy, R.id.bc_lokalizacja, R.id.bc_kodtowaru};
            from = _from;
            to = _to;
            barcode_instruction.setText("Wybierz pozycję lub zeskanuj towar");
            // Loading runs before the adapter is built below, because SimpleAdapter keeps the list
            // object it is handed.
            WZ_loadMZ();
        }

        if (mode.equals(modeDostawy)) {
            String[] _from = new String[]{"ilosc", "kodlokalizacja", "kod"};
            int[] _to = new int[]{R.id.bc_kodpaskowy, R.id.bc_lokalizacja, R.id.bc_kodtowaru};
            from = _from;
            to = _to;
            // Footer shows progress as assigned over required, for example "2.0/5.0" when ses_pw
            // sums to 2 for the position and ses_mz asks for 5.
            footer_barcode.setText(getIloscPW(idMZ) + "/" + getIloscMZ(idMZ));
            barcode_instruction.setText("Zeskanuj numer seryjny");
            // WZ_loadDW depends on idTW and idMZ already set by a row tap or a product scan.
            WZ_loadDW(idTW);
        }

        // getView is overridden so each bound row gets its click behaviour and a status dot;
        // listeners are reattached every time a row is bound, capturing that row's position.
        SimpleAdapter adapter = new SimpleAdapter(activity, currentList, R.layout.activity_magazyn_barcode_listitem, from, to) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                RelativeLayout cell = (RelativeLayout) view.findViewById(R.id.komorka);

                if (mode.equals(modePozycje)) {
                    // getItemAtPosition returns the map at that index of the list given to the
                    // adapter.
                    final HashMap<String, String> _currentList = (HashMap<String, String>) currentListView.getItemAtPosition(position);
                    ImageView dwewidencja = (ImageView) view.findViewById(R.id.dwewidencja);
                    // The dot shows one image for "1" and the other for any other value; WZ_loadMZ
                    // always fills this key, defaulting to "0".
                    if (dwewidencja != null && _currentList.containsKey("szczegolowa_ewidencja")) {
                        dwewidencja.setVisibility(View.VISIBLE);
                        if (_currentList.get("szczegolowa_ewidencja").equals("1"))
                            dwewidencja.setImageResource(R.drawable.kropa_ewidencja);
                        else
                            dwewidencja.setImageResource(R.drawable.kropa_nie_ewidencja);
                    }

                    // Tapping a position selects its product and position id, switches to
                    // deliveries and rebuilds the screen.
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> _currentList = (HashMap<String, String>) currentListView.getItemAtPosition(position);
                            idTW = _currentList.get("idtw");
                            mode = modeDostawy;
                            // setujemy identyfikator pozycji MZ.
                            idMZ = Long.parseLong(_currentList.get("idmz"));
                            manageOUTCOME(Barcode_scanner.this.idmg);
                        }
                    });
                }

                if (mode.equals(modeDostawy)) {
                    ImageView dwewidencja = (ImageView) view.findViewById(R.id.dwewidencja);
                    HashMap<String, String> _currentList = (HashMap<String, String>) currentListView.getItemAtPosition(position);
                    // Only deliveries already paired with the current position in ses_pw get a tap
                    // handler for the edit dialog and the first dot image; unpaired ones get the
                    // other image.
                    if (isInPW(_currentList.get("iddw"))) {
                        cell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HashMap<String, String> _currentList = (HashMap<String, String>) currentListView.getItemAtPosition(position);
                                contextMenu2(position, _currentList.get("iddw"));
                            }
                        });
                        if (dwewidencja != null) dwewidencja.setImageResource(R.drawable.kropa_ewidencja);
                    } else {
                        if (dwewidencja != null)
                            dwewidencja.setImageResource(R.drawable.kropa_nie_ewidencja);
                    }
                }
                return view;
            }
        };

        currentListView.setFastScrollEnabled(true);
        currentListView.setAdapter(adapter);

        // Both watchers are removed before one is added so exactly one is attached, since this
        // method runs many times; removing a watcher that is not attached does nothing.
        if (mode.equals(modeDostawy)) {
            scanner.removeTextChangedListener(WZwatcherDW);
            scanner.removeTextChangedListener(WZwatcherMZ);
            scanner.addTextChangedListener(WZwatcherDW);
        }

        if (mode.equals(modePozycje)) {
            scanner.removeTextChangedListener(WZwatcherMZ);
            scanner.removeTextChangedListener(WZwatcherDW);
            scanner.addTextChangedListener(WZwatcherMZ);
        }
    }

    /**
     * Rebuilds the receipt flow the same way as manageOUTCOME; in deliveries mode it also reads
     * the session location before listing the position's deliveries.
     */
    void manageINCOME() {
        String[] from = null;
        int[] to = null;

        scanner = (EditText) findViewById(R.id.barcode_input);
        barcode_instruction = (TextView) findViewById(R.id.barcode_instruction);
        currentListView = (ListView) findViewById(R.id.barcode_list);
        footer_barcode = (TextView) findViewById(R.id.footer_barcode);
        if (mode.equals(modePozycje)) {
            String[] _from = new String[]{"kodpaskowy", "iloscmz", "kod"};
            int[] _to = new int[]{R.id.bc_kodpaskowy, R.id.bc_lokalizacja, R.id.bc_kodtowaru};
            from = _from;
            to = _to;
            barcode_instruction.setText("Zeskanuj towar lub wybierz pozycję.");
            PZ_loadMZ();
        }

        if (mode.equals(modeDostawy)) {
            String[] _from = new String[]{"ilosc", "kodlokalizacja", "kod"};
            int[] _to = new int[]{R.id.bc_kodpaskowy, R.id.bc_lokalizacja, R.id.bc_kodtowaru};
            from = _from;
            to = _to;
            sec_SQLite db = new sec_SQLite(context);
            // ses_lk is read without a condition. Exactly one row counts as a chosen location and
            // is shown in the footer; zero or several rows both fall to the branch that asks for a
            // location scan.
            Cursor c = db.select_one_field("ses_lk", "idlk, kod", null);
            if (c.getCount() == 1) {
                lokalizacja = c.getString(1);
                footer_barcode.setText(c.getString(1));
                lokalizacjaid = c.getString(0);
                c.close();
                db.close();
                barcode_instruction.setText("Zeskanuj numer seryjny.");
            } else {
                c.close();
                db.close();
                barcode_instruction.setText("Zeskanuj lokalizację.");
            }
            // The deliveries list comes from barcode_in rows of the selected position, passed as
            // idMZ.
            PZ_loadDW(idMZ);
        }

        SimpleAdapter adapter = new SimpleAdapter(activity, currentList, R.layout.activity_magazyn_barcode_listitem, from, to) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                RelativeLayout cell = (RelativeLayout) view.findViewById(R.id.komorka);
                // In receipt deliveries mode every row opens the edit dialog and the dot is
                // hidden, unlike the issue flow, where only paired deliveries open it.
                if (mode.equals(modeDostawy)) {
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> _currentList = (HashMap<String, String>) currentListView.getItemAtPosition(position);
                            contextMenu2(position, _currentList.get("iddw"));
                        }
                    });

                    ImageView dwewidencja = (ImageView) view.findViewById(R.id.dwewidencja);
                    if (dwewidencja != null) dwewidencja.setVisibility(View.GONE);
                }

                if (mode.equals(modePozycje)) {
                    HashMap<String, String> _currentList = (HashMap<String, String>) currentListView.getItemAtPosition(position);
                    ImageView dwewidencja = (ImageView) cell.findViewById(R.id.dwewidencja);
                    dwewidencja.setVisibility(View.VISIBLE);
                    if (dwewidencja != null && _currentList.containsKey("szczegolowa_ewidencja")) {
                        if (_currentList.get("szczegolowa_ewidencja").equals("1"))
                            dwewidencja.setImageResource(R.drawable.kropa_ewidencja);
                        else
                            dwewidencja.setImageResource(R.drawable.kropa_nie_ewidencja);
                    }

                    // Same selection as in the issue flow: store product and position, switch to
                    // deliveries, rebuild with manageINCOME.
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> _currentList = (HashMap<String, String>) currentListView.getItemAtPosition(position);
                            idTW = _currentList.get("idtw");
                            mode = modeDostawy;
                            // setujemy identyfikator pozycji MZ.
                            idMZ = Long.parseLong(_currentList.get("idmz"));
                            manageINCOME();
                        }
                    });
                }
                return view;
            }
        };

        // Adapter is set only when the layout has the list view.
        if (currentListView != null) {
            currentListView.setFastScrollEnabled(true);
            currentListView.setAdapter(adapter);
        }

        // Same one-watcher swap as in manageOUTCOME, using the receipt watchers.
        if (mode.equals(modeDostawy)) {
            scanner.removeTextChangedListener(PZwatcherDW);
            scanner.removeTextChangedListener(PZwatcherMZ);
            scanner.addTextChangedListener(PZwatcherDW);
        }

        if (mode.equals(modePozycje)) {
            scanner.removeTextChangedListener(PZwatcherMZ);
            scanner.removeTextChangedListener(PZwatcherDW);
            scanner.addTextChangedListener(PZwatcherMZ);
        }
    }


    /**
     * Builds the position list of document idmg from barcode_wz, one map per row; null columns are
     * skipped, so their keys are absent. Each row runs one extra ses_pw query on the same db.
     */
    void WZ_loadMZ() {
        currentList = new ArrayList<>();

        // wyciągamy z pozycji dokumentu.
        sec_SQLite db = new sec_SQLite(context);

        Cursor c = db.select_one_field("barcode_wz", "idmg, idmz,idtw,ilosc,kod,data,cena,jm,lp,kodpaskowy,szczegolowa_ewidencja", "idmg = " + idmg);
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            HashMap<String, String> pozycja = new HashMap<>();
            if (!c.isNull(0)) pozycja.put("idmg", c.getString(0));
            if (!c.isNull(1)) pozycja.put("idmz", c.getString(1));
            if (!c.isNull(2)) pozycja.put("idtw", c.getString(2));
            if (!c.isNull(3)) {
                // Example: idmz 7 with ilosc "5" and ses_pw quantities for 7 summing to 2 gives
                // "ilość: 2.0/5"; getIloscPW returns a double, hence "2.0". getIloscPW opens its
                // own sec_SQLite while db is still open.
                pozycja.put("iloscmz", "ilość: " + getIloscPW(Long.valueOf(pozycja.get("idmz"))) + "/" + c.getString(3));
            } else {
                pozycja.put("iloscmz", "0");
            }

            if (!c.isNull(4)) pozycja.put("kod", c.getString(4));
            if (!c.isNull(5)) pozycja.put("data", c.getString(5));
            if (!c.isNull(6)) pozycja.put("cena", c.getString(6));
            if (!c.isNull(7)) pozycja.put("jm", c.getString(7));
            if (!c.isNull(8)) pozycja.put("lp", c.getString(8));
            if (!c.isNull(9)) pozycja.put("kodpaskowy", c.getString(9));
            if (!c.isNull(10))
                pozycja.put("szczegolowa_ewidencja", c.getString(10));
            else
                pozycja.put("szczegolowa_ewidencja", "0");

            // pobieramy ilość dla pozycji
            Cursor d = db.select_one_field("ses_pw", "SUM(ilosc)", "idmz = " + pozycja.get("idmz"));
            if (d.getCount() > 0) {
                if (!d.isNull(0))
                    pozycja.put("iloscpw", d.getString(0));
                else
                    pozycja.put("iloscpw", "0");
            }
            d.close();

            // _ilosc joins the two stored strings; with iloscpw "2" and the example above it
            // becomes "2/ilość: 2.0/5".
            pozycja.put("_ilosc", pozycja.get("iloscpw") + "/" + pozycja.get("iloscmz"));

            currentList.add(pozycja);
        }

        c.close();
        db.close();
    }

    /**
     * Runs the same barcode_wz query as WZ_loadMZ, but builds the quantity label only when both
     * quantity and idmz are present and falls back to "0/0".
     */
    void PZ_loadMZ() {
        currentList = new ArrayList<>();
        sec_SQLite db = new sec_SQLite(context);

        Cursor c = db.select_one_field("barcode_wz", "idmg, idmz,idtw,ilosc,kod,data,cena,jm,lp,kodpaskowy,szczegolowa_ewidencja", "idmg = " + idmg);
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            HashMap<String, String> pozycja = new HashMap<>();
            if (!c.isNull(0)) pozycja.put("idmg", c.getString(0));
            if (!c.isNull(1)) pozycja.put("idmz", c.getString(1));
            if (!c.isNull(2)) pozycja.put("idtw", c.getString(2));
            if (!c.isNull(3) && !c.isNull(1))
                pozycja.put("iloscmz", "ilość: " + getIloscPW(Long.valueOf(pozycja.get("idmz"))) + "/" + c.getString(3));
            else
                pozycja.put("iloscmz", "0/0");

            if (!c.isNull(4)) pozycja.put("kod", c.getString(4));
            if (!c.isNull(5)) pozycja.put("data", c.getString(5));
            if (!c.isNull(6)) pozycja.put("cena", c.getString(6));
            if (!c.isNull(7)) pozycja.put("jm", c.getString(7));
            if (!c.isNull(8)) pozycja.put("lp", c.getString(8));
            if (!c.isNull(9)) pozycja.put("kodpaskowy", c.getString(9));
            if (!c.isNull(10))
                pozycja.put("szczegolowa_ewidencja", c.getString(10));
            else
                pozycja.put("szczegolowa_ewidencja", "0");

            // pobieramy ilość dla pozycji
            Cursor d = db.select_one_field("ses_pw", "SUM(ilosc)", "idmz = " + pozycja.get("idmz"));
            if (d.getCount() > 0) {
                if (!d.isNull(0))
                    pozycja.put("iloscpw", d.getString(0));
                else
                    pozycja.put("iloscpw", "0");
            }
            if (d != null) d.close();

            pozycja.put("_ilosc", pozycja.get("iloscpw") + "/" + pozycja.get("iloscmz"));

            currentList.add(pozycja);
        }

        if (c != null) c.close();
        db.close();
    }

    /**
     * Lists barcode_out deliveries of product idtw in two passes. The first pass takes deliveries
     * already paired with position idMZ in ses_pw. The second takes unpaired ones whose ses_dw
     * magazyn matches the position's ses_mz magazyn, so paired deliveries appear first. idtw is
     * inserted unquoted into the SQL.
     */
    void WZ_loadDW(String idtw) {
        currentList = new ArrayList<>();

        // wyciągamy z dostaw.
        sec_SQLite db = new sec_SQLite(context);

        Cursor c = db.select_one_field("barcode_out", "iddw, ilosc, kod, cena, idtw, lokalizacja, kodlokalizacja, szczegolowa_ewidencja", "idtw = " + idtw + " AND iddw IN ( SELECT iddw FROM ses_pw WHERE idmz = " + idMZ + " ) ");
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            HashMap<String, String> dostawa = new HashMap<>();
            if (!c.isNull(0)) dostawa.put("iddw", c.getString(0));
            // A null quantity is shown as "ilość: 0" rather than leaving the label empty.
            if (!c.isNull(1))
                dostawa.put("ilosc", "ilość: " + c.getString(1));
            else
                dostawa.put("ilosc", "ilość: 0");

            if (!c.isNull(2)) dostawa.put("kod", c.getString(2));
            if (!c.isNull(3)) dostawa.put("cena", c.getString(3));
            if (!c.isNull(4)) dostawa.put("idtw", c.getString(4));
            if (!c.isNull(5)) dostawa.put("lokalizacja", c.getString(5));
            if (!c.isNull(6)) dostawa.put("kodlokalizacja", c.getString(6));
            if (!c.isNull(7))
                dostawa.put("szczegolowa_ewidencja", c.getString(7));
            currentList.add(dostawa);
        }
        c.close();

        // dostawy jeszcze nieprzypisane do pozycji MZ, z magazynu tej pozycji.
        Cursor d = db.select_one_field("barcode_out", "iddw, ilosc, kod, cena, idtw, lokalizacja, kodlokalizacja, szczegolowa_ewidencja", "idtw = " + idtw + " AND iddw NOT IN ( SELECT iddw FROM ses_pw WHERE idmz = " + idMZ + " ) AND iddw IN ( SELECT iddw FROM ses_dw WHERE magazyn IN (SELECT magazyn FROM ses_mz WHERE idMZ = " + idMZ + "))");
        for (int i = 0; i < d.getCount(); i++) {
            d.moveToPosition(i);
            HashMap<String, String> dostawa = new HashMap<>();
            if (!d.isNull(0)) dostawa.put("iddw", d.getString(0));
            if (!d.isNull(1))
                dostawa.put("ilosc", "ilość: " + d.getString(1));
            else
                dostawa.put("ilosc", "ilość: 0");

            if (!d.isNull(2)) dostawa.put("kod", d.getString(2));
            if (!d.isNull(3)) dostawa.put("cena", d.getString(3));
            if (!d.isNull(4)) dostawa.put("idtw", d.getString(4));
            if (!d.isNull(5)) dostawa.put("lokalizacja", d.getString(5));
            if (!d.isNull(6)) dostawa.put("kodlokalizacja", d.getString(6));
            if (!d.isNull(7))
                dostawa.put("szczegolowa_ewidencja", d.getString(7));
            currentList.add(dostawa);
        }
        d.close();
        db.close();
    }

    /**
     * Lists the barcode_in deliveries of position idmz and, per row, adds the product code from
     * ses_tw under "kodtowaru".
     */
    void PZ_loadDW(long idmz) {
        currentList = new ArrayList<>();

        // wyciągamy z dostaw.
        sec_SQLite db = new sec_SQLite(context);
        Cursor c = db.select_one_field("barcode_in", "iddw, ilosc, kod, cena, idtw, lokalizacja, kodlokalizacja, szczegolowa_ewidencja", "idmz = " + idmz);

        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            if (c != null) {
                HashMap<String, String> dostawa = new HashMap<>();
                if (!c.isNull(0)) dostawa.put("iddw", c.getString(0));
                if (!c.isNull(1))
                    dostawa.put("ilosc", "ilość: " + c.getString(1));
                else
                    dostawa.put("ilosc", "ilość: 0");

                if (!c.isNull(2)) dostawa.put("kod", c.getString(2));
                if (!c.isNull(3)) dostawa.put("cena", c.getString(3));
                if (!c.isNull(4)) dostawa.put("idtw", c.getString(4));
                if (!c.isNull(5)) dostawa.put("lokalizacja", c.getString(5));
                if (!c.isNull(6)) dostawa.put("kodlokalizacja", c.getString(6));
                if (!c.isNull(7))
                    dostawa.put("szczegolowa_ewidencja", c.getString(7));

                // wyciągamy symbol towaru
                Cursor e = db.select_one_field("ses_tw", "kod", "idtw = " + dostawa.get("idtw"));
                if (e.getCount() > 0) {
                    if (!e.isNull(0)) dostawa.put("kodtowaru", e.getString(0));
                }
                e.close();
                currentList.add(dostawa);
            }
        }
        c.close();
        db.close();
    }

    /**
     * Records one scanned serial for product idtw on position idMZ in the receipt flow. A row with
     * the same kod, product and position has its quantity raised by one; otherwise a new row is
     * inserted, and only that path uses ilosc. The new row reuses idpw as its iddw and takes
     * lokalizacjaid as location.
     */
    void insertPW(String idtw, String kod, double ilosc, long idMZ) {
        sec_SQLite db = new sec_SQLite(context);

        String _ilosc = String.valueOf(ilosc);
        String idpw = "";

        // New id is MAX(idpw)+1, for example 13 when ids reach 12; on an empty table MAX is NULL
        // and the id becomes "1".
        Cursor b = db.select_one_field("ses_pw", "MAX(idpw)+1", null);
        if (b.getCount() != 0 && !b.isNull(0)) {
            // sprawdazam czy wynik różny od nula
            if (b.getCount() > 0 && !b.isNull(0)) {
                idpw = b.getString(0);
            }
        } else
            idpw = "1";
        b.close();

        String _idmz = String.valueOf(idMZ);
        String _idmg = String.valueOf(idmg);
        String[] values = new String[]{idpw, idpw, _ilosc, idtw, _idmz, _idmg, lokalizacjaid, kod};
        String[] columns = new String[]{"idpw", "iddw", "ilosc", "idtw", "idmz", "idmg", "lokalizacja", "kod"};

        // kod goes through DatabaseUtils.sqlEscapeString, which quotes it, because scanned text
        // can hold quote characters.
        Cursor c = db.select_one_field("ses_pw", "ilosc", "kod = " + DatabaseUtils.sqlEscapeString(kod) + " AND idtw = " + idtw + " AND idmz = " + _idmz);
        if (c.getCount() > 0) {
            // jeżeli taki sam w bazie już istnieje to tylko aktualizujemy ilość
            long _ilosc_long = c.getLong(0) + 1;
            db.update_one_field("ses_pw", "ilosc", "" + _ilosc_long, "kod = " + DatabaseUtils.sqlEscapeString(kod) + " AND idtw = " + idtw + " AND idmz = " + _idmz);
        } else {
            // jeżeli nie to insert
            db.insert_obj("ses_pw", columns, values);
        }

        c.close();
        db.close();
    }

    /**
     * Issue flow: moves ilosc from delivery iddw into position idmz, only if the delivery holds at
     * least ilosc. An existing pairing has its quantity raised by one, otherwise a row is inserted
     * with ilosc; then ses_dw drops by ilosc. The product is the idTW field. Example: a delivery
     * holding 3, ilosc 1, gives a new row of 1.0 and the delivery 2.0; holding 0 changes nothing.
     */
    void insertPW(long idmg, long idmz, long iddw, double ilosc, String kod) {
        sec_SQLite db = new sec_SQLite(context);

        String _idmg = String.valueOf(idmg);
        String _idmz = String.valueOf(idmz);
        String _iddw = String.valueOf(iddw);
        String _ilosc = String.valueOf(ilosc);
        String idpw = "";

        Cursor b = db.select_one_field("ses_pw", "MAX(idpw)+1", null);
        if (b.getCount() != 0 && !b.isNull(0)) {
            // sprawdzam czy wynik różny od nula
            if (b.getCount() > 0 && !b.isNull(0)) {
                idpw = b.getString(0);
            }
        } else
            idpw = "1";
        b.close();

        // ilość DW aby sprawdzic czy 1 nie przekraczamy ilości na DW
        b = db.select_one_field("ses_dw", "ilosc", "iddw = " + iddw);
        if (b.getCount() > 0 && !b.isNull(0)) {
            double ilosc_iddw = b.getDouble(0);
            if (ilosc_iddw >= ilosc) {
                b.close();
                // A pairing is identified by document, position, product and delivery together.
                b = db.select_one_field("ses_pw", "idpw", "idmg = " + _idmg + " AND idmz = " + _idmz + " AND idtw = " + idTW + " AND iddw = " + _iddw);

                if (b.getCount() > 0) {
                    // jeżeli istnieje sparowanie PW/DW to tylko aktualizujemy ilość
                    b.close();
                    b = db.select_one_field("ses_pw", "ilosc", "idmg = " + _idmg + " AND idmz = " + _idmz + " AND idtw = " + idTW + " AND iddw = " + _iddw);
                    long ilosc_b = b.getLong(0) + 1;
                    // Log.wtf logs what update_one_field returns for this update.
                    Log.wtf("numer of updated pw", "" + db.update_one_field("ses_pw", "ilosc", "" + ilosc_b, "idmg = " + _idmg + " AND idmz = " + _idmz + " AND idtw = " + idTW + " AND iddw = " + _iddw));
                    b.close();
                } else {
                    // jeżeli ma miejsce sparowanie po raz pierwszy (nie bylo pozycji PW dla DW) to robimy insert PW.
                    String[] columns = new String[]{"idpw", "idmg", "idmz", "idtw", "iddw", "ilosc", "lokalizacja", "kod"};
                    String[] values = new String[]{idpw, _idmg, _idmz, idTW, _iddw, _ilosc, lokalizacjaid, kod};
                    Log.wtf("numer of inserted pw", "" + db.insert_obj("ses_pw", columns, values));
                }

                // 2. Aktualizacja DW
                if (b != null) b.close();
                // The delivery quantity is read again before subtracting, and a missing value
                // counts as 0.
                b = db.select_one_field("ses_dw", "ilosc", "iddw = " + iddw);
                double ilosc_dw = 0;
                if (b.getCount() > 0 && !b.isNull(0)) {
                    ilosc_dw = b.getDouble(0);
                }
                ilosc_dw -= ilosc;
                Log.wtf("number of updated DW", "" + db.update_one_field("ses_dw", "ilosc", "" + ilosc_dw, "iddw = " + iddw));
            } // END if(ilosc_iddw >= ilosc)
        } // END if(b.getCount() > 0 && !b.isNull(0))
        b.close();
        db.close();
    }


    /**
     * Opens a dialog for delivery iddw paired with idMZ, offering deletion or a new quantity; each
     * action ends by rebuilding the current flow.
     */
    void contextMenu2(int position, final String iddw)
    {
        final Dialog dostawa = new Dialog(this);
        dostawa.setContentView(R.layout.dialog_dostawa);
        dostawa.setTitle("Usuń dostawę");

        Button editDelete = (Button) dostawa.findViewById(R.id.editDelete);
        final EditText editText = (EditText) dostawa.findViewById(R.id.editText);
        Button confirmChange = (Button) dostawa.findViewById(R.id.confirmChange);

        editDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sec_SQLite db = new sec_SQLite(context);

                if (Arrays.asList(outCome).contains(documentType)) {
                    // Deleting on an issue document gives the paired quantity back to the
                    // delivery: PW 2 and DW 3 make DW 5 and the pairing row is deleted. If either
                    // read finds nothing, nothing is deleted.
                    Cursor c = db.select_one_field("ses_pw", "ilosc", "iddw = " + iddw + " AND idmz = " + idMZ);
                    if (c.getCount() > 0 && !c.isNull(0)) {
                        double iloscpw = c.getDouble(0);
                        c.close();

                        c = db.select_one_field("ses_dw", "ilosc", "iddw = " + iddw);
                        if (c.getCount() > 0 && !c.isNull(0)) {
                            iloscpw += c.getDouble(0);
                            Log.wtf("DELETE", "" + db.delete_obj("ses_pw", "iddw = " + iddw + " AND idmz = " + idMZ));
                            Log.wtf("UPDATE", "" + db.update_one_field("ses_dw", "ilosc", String.valueOf(iloscpw), "iddw = " + iddw));
                        }
                    }
                    c.close();
                }

                // Receipt pairings only remove the ses_pw row; no delivery stock is restored.
                if (Arrays.asList(inCome).contains(documentType)) {
                    Log.wtf("DELETE", "" + db.delete_obj("ses_pw", "iddw = " + iddw + " AND idmz = " + idMZ));
                }

                db.close();
                dostawa.dismiss();

                if (Arrays.asList(inCome).contains(documentType)) {
                    currentList = new ArrayList<>();
                    manageINCOME();
                }

                if (Arrays.asList(outCome).contains(documentType))
                    manageOUTCOME(idmg);
            }
        });

        confirmChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unparseable input, including an empty field, shows a toast and returns before
                // dismiss, so the dialog stays open for correction.
                String newIlosc = editText.getText().toString(); // wprowadzona nowa ilość
                try {
                    Double.valueOf(newIlosc);
                } catch (NumberFormatException e) {
                    Toast.makeText(context, "Błąd: Wprowadzono nieprawidłową ilość.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // najpierw sprawdzamy wprowadzoną ilość z ilością na dokumencie. Jednak musi być mniejsza niż na dokumencie wydania
                if (Double.valueOf(newIlosc) > getIloscMZ(idMZ)) {
                    Toast.makeText(context, "Błąd: Wprowadzono zbyt duża ilośc.", Toast.LENGTH_SHORT).show();
                } else {
                    sec_SQLite db = new sec_SQLite(context);

                    // aktualizujemy dla dokumentu rozchodowego
                    if (Arrays.asList(outCome).contains(documentType)) {
                        // For issues the available amount is delivery stock plus this pairing's
                        // quantity. Example: DW 3, PW 2, new 4: 5 ≥ 4, so DW becomes 1 and PW 4.
                        // When the new value exceeds the available amount, both tables stay
                        // unchanged with no message.
                        Cursor c = db.select_one_field("ses_dw", "ilosc", "iddw = " + iddw);
                        if (c.getCount() > 0 && !c.isNull(0)) {
                            double iloscPW = c.getDouble(0);
                            c.close();

                            c = db.select_one_field("ses_pw", "ilosc", "iddw = " + iddw + " AND idmz = " + idMZ);
                            if (c.getCount() > 0 && !c.isNull(0)) {
                                iloscPW += c.getDouble(0);
                                if (iloscPW >= Double.valueOf(newIlosc)) {
                                    iloscPW -= Double.valueOf(newIlosc);
                                    Log.wtf("onChange DW", "" + db.update_one_field("ses_dw", "ilosc", String.valueOf(iloscPW), "iddw = " + iddw));

                                    Log.wtf("onChange PW", "" + db.update_one_field("ses_pw", "ilosc", newIlosc, "iddw = " + iddw + " AND idmz = " + idMZ));
                                }
                                c.close();
                            } else {
                                c.close();
                                // No pairing row for this delivery and position: the change is
                                // refused with the quantity error.
                                Toast.makeText(context, "Błąd: Wprowadzono zbyt duża ilośc.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            c.close();
                        }
                    }

                    // aktualizujemy dla dokumentu przychodowego
                    if (Arrays.asList(inCome).contains(documentType)) {
                        // For receipts the position total after the change must fit: MZ 10, PW sum
                        // 7, this row 3, new 5 gives 7 − 3 + 5 = 9 ≤ 10 and is stored, while new 7
                        // gives 11 and a toast.
                        double ilosc_check = 0;
                        Cursor c = db.select_one_field("ses_pw", "ilosc", "iddw = " + iddw + " AND idmz = " + idMZ);
                        if (c.getCount() > 0 && !c.isNull(0)) {
                            ilosc_check = c.getDouble(0);
                        }
                        c.close();

                        // wprowadzona suma ilości nie może przekroczyć wartości na dokumencie przychodowym
                        if (Double.valueOf(newIlosc) <= getIloscMZ(idMZ) && (getIloscPW(idMZ) - ilosc_check) + Double.valueOf(newIlosc) <= getIloscMZ(idMZ)) {
                            db.update_one_field("ses_pw", "ilosc", newIlosc, "iddw = " + iddw + " AND idmz = " + idMZ);
                        } else {
                            Toast.makeText(context, "Błąd: Wprowadzono zbyt dużą ilośc.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    db.close();
                }
                // After any parsed input, accepted or refused, the dialog closes and the list is
                // rebuilt.
                dostawa.dismiss();

                if (Arrays.asList(inCome).contains(documentType)) {
                    currentList = new ArrayList<>();
                    manageINCOME();
                }

                if (Arrays.asList(outCome).contains(documentType))
                    manageOUTCOME(idmg);
            }
        });
        dostawa.show();
    }


    /**
     * Searches currentList for rows whose "kod" equals kodpaskowy and returns the idtw of the last
     * match, or 0 when none matches.
     */
    long lookForIdTW(String kodpaskowy) {
        long idTW = 0;

        for (int i = 0; i < currentList.size(); i++) {
            HashMap<String, String> _currentList = currentList.get(i);

            for (int a = 0; a < _currentList.size(); a++) {
                if (_currentList.get("kod").equals(kodpaskowy)) {
                    idTW = Long.parseLong(_currentList.get("idtw"));

                }
            }
        }

        return idTW;
    }

    /**
     * Finds the product by its kodpaskowy column in ses_tw and returns the first idtw, or 0. The
     * boolean argument only selects this overload; the scan watchers call this one.
     */
    long lookForIdTW(String kodpaskowy, boolean fromDatabase) {
        long idTW = 0;

        sec_SQLite db = new sec_SQLite(context);
        Cursor c = db.select_one_field("ses_tw", "idtw", "kodpaskowy = " + DatabaseUtils.sqlEscapeString(kodpaskowy));
        if (c.getCount() > 0 && !c.isNull(0)) {
            idTW = c.getLong(0);
        }
        c.close();
        db.close();

        return idTW;
    }


    /**
     * Returns the first ses_dw delivery with serial kod for product idtw that still has stock
     * (ilosc > 0), or 0. A serial accepted by isKodDW for another product or an empty delivery
     * yields 0 here.
     */
    long lookForIdDW(String kod, String idtw) {
        long iddw = 0;

        sec_SQLite db = new sec_SQLite(context);
        Cursor c = db.select_one_field("ses_dw", "iddw", "kod = " + DatabaseUtils.sqlEscapeString(kod) + " AND idtw = " + idtw + " AND ilosc > 0");
        if (c.getCount() > 0 && !c.isNull(0)) {
            iddw = c.getLong(0);
        }
        c.close();
        db.close();

        return iddw;
    }

    /**
     * Returns the idmz of the last row in currentList whose idtw matches, or 0. It depends on
     * currentList holding position maps, which it does in positions mode, where the product-scan
     * watchers call it.
     */
    long lookForIdMZ(long idtw) {
        long idmz = 0;
        for (int i = 0; i < currentList.size(); i++) {
            // pobieramy informacje o pozycji dokumentu
            HashMap<String, String> _currentList = currentList.get(i);
            for (int a = 0; a < _currentList.size(); a++) {
                // sprawdzamy id towaru na dostawie z towarem na MZ
                if (_currentList.get("idtw").equals(String.valueOf(idtw))) {
                    idmz = Long.parseLong(_currentList.get("idmz"));
                }
            }
        }
        return idmz;
    }


    /**
     * Total quantity already assigned to the position in ses_pw; 0 when there are no rows, since
     * SUM then yields NULL. Each call opens and closes its own sec_SQLite.
     */
    double getIloscPW(long idmz) {
        sec_SQLite db = new sec_SQLite(context);
        double ilosc = 0;
        Cursor b = db.select_one_field("ses_pw", "SUM(ilosc)", "idmz = " + idmz);
        if (b.getCount() > 0 && !b.isNull(0)) {
            ilosc = b.getDouble(0);
        }
        b.close();
        db.close();
        return ilosc;
    }

    /**
     * Required quantity of the position from ses_mz, 0 when missing; with 0 the "assigned <
     * required" checks fail, so no scan is accepted.
     */
    double getIloscMZ(long idmz) {
        sec_SQLite db = new sec_SQLite(context);

        double ilosc = 0;

        Cursor b = db.select_one_field("ses_mz", "ilosc", "idmz = " + idmz);
        if (b.getCount() > 0 && !b.isNull(0)) {
            ilosc = b.getDouble(0);
        }

        b.close();
        db.close();

        return ilosc;
    }

    // metoda sprawdza czy dostawa jest w PW.
    boolean isInPW(String iddw) {
        // True only when exactly one ses_pw row pairs this delivery with the current idMZ; zero or
        // several rows give false.
        sec_SQLite db = new sec_SQLite(context);
        Cursor c = db.select_one_field("ses_pw", "iddw", " iddw = " + iddw + " AND idmz = " + idMZ);
        boolean isIn = (c.getCount() == 1);
        c.close();
        db.close();
        return isIn;
    }


    /**
     * True when any ses_dw row carries this serial, whatever its product or remaining stock.
     */
    boolean isKodDW(String kod) {

        boolean isKod = false;
        sec_SQLite db = new sec_SQLite(context);

        Cursor c = db.select_one_field("ses_dw", "kod", "kod = " + DatabaseUtils.sqlEscapeString(kod));
        if (c.getCount() > 0 && !c.isNull(0)) {
            isKod = true;
            c.close();
            db.close();
        } else {
            c.close();
            db.close();
        }

        return isKod;
    }


    /**
     * The lookups report "not found" as 0, so any other id counts as a product.
     */
    boolean isTowar(long idtw) {
        return idtw != 0;
    }


    /**
     * Matches the scan against the kodpaskowy column of ses_lk. On a match it also sets
     * lokalizacjaid and lokalizacja as a side effect; on no match the previous location is kept.
     */
    boolean isLokalizacja(String kod) {
        boolean isLokalizacja = false;

        sec_SQLite db = new sec_SQLite(context);
        Cursor c = db.select_one_field("ses_lk", "idlk, kod", "kodpaskowy = " + DatabaseUtils.sqlEscapeString(kod));
        if (c.getCount() > 0 && !c.isNull(0)) {
            lokalizacjaid = c.getString(0);
            lokalizacja = c.getString(1);
            isLokalizacja = true;
            c.close();
            db.close();
        } else {
            if (c != null) c.close();
            db.close();
        }

        return isLokalizacja;
    }


    /**
     * Issue deliveries mode: a scan is a delivery serial to assign to the selected position.
     * Clearing the field with setText("") calls afterTextChanged again with empty text, which the
     * length check ignores.
     */
    TextWatcher WZwatcherDW = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Acts only once the text ends in a newline: "ABC\n" yields "ABC", while text without
            // it waits for more input.
            if (editable.length() > 0 && (editable.toString()).subSequence(editable.length() - 1, editable.length()).equals("\n")) {
                String obtainedString = (editable.toString()).subSequence(0, editable.length() - 1).toString();

                scanner.setText("");
                if (obtainedString.length() > 0) {
                    // zeskanowany kod traktujemy jako numer seryjny dostawy;
                    // isKodDW - sprawdzanie istnienia kodu w ses_dw
                    if (isKodDW(obtainedString)) {
                        // Local idMZ copies the field, so both hold the same value below.
                        long idDW = lookForIdDW(obtainedString, idTW);
                        long idMZ = Barcode_scanner.this.idMZ;

                        barcode_instruction.setText("Zeskanuj numer seryjny lub przejdź do kolejnej pozycji.");
                        // Accepts a unit only while the position is not full: at 4.0 of 5.0 one
                        // more is added, at 5.0 of 5.0 the scan is ignored without a message.
                        if (getIloscPW(idMZ) < getIloscMZ(idMZ)) {
                            insertPW(idmg, idMZ, idDW, 1, obtainedString);
                            footer_barcode.setText(getIloscPW(idMZ) + "/" + getIloscMZ(idMZ));
                        }
                    } else
                        Toast.makeText(context, "Coś poszło nie tak, zeskanuj jeszcze raz.", Toast.LENGTH_SHORT).show();

                    // The list is rebuilt after every non-empty scan, success or not, staying in
                    // deliveries mode.
                    manageOUTCOME(idmg);
                }
            }
        }
    };

    /**
     * Issue positions mode: a scan is a product barcode; if a listed position has that product,
     * the screen switches to its deliveries.
     */
    TextWatcher WZwatcherMZ = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0 && (editable.toString()).subSequence(editable.length() - 1, editable.length()).equals("\n")) {
                String obtainedString = (editable.toString()).subSequence(0, editable.length() - 1).toString();

                scanner.setText("");

                if (obtainedString.length() > 0) {
                    // sprawdzamy czy zeskanowany kod to towar z bazy towarów.
                    long idTW = lookForIdTW(obtainedString, true);
                    // lookForIdMZ reads currentList, which holds position rows in this mode; a
                    // product not on the document gives 0 and a toast.
                    if (isTowar(idTW) && lookForIdMZ(idTW) != 0) {
                        idMZ = lookForIdMZ(idTW);
                        Barcode_scanner.this.idTW = String.valueOf(idTW);
                        mode = modeDostawy;
                        idMZ = lookForIdMZ(idTW);
                        manageOUTCOME(idmg);
                    } else {
                        Toast.makeText(context, "Zeskanuj TOWAR lub przejdź do pozycji.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };


    /**
     * Receipt positions mode: same product lookup as the issue watcher, but manageINCOME runs even
     * after a failed scan, reloading the positions.
     */
    TextWatcher PZwatcherMZ = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0 && (editable.toString()).subSequence(editable.length() - 1, editable.length()).equals("\n")) {
                String obtainedString = (editable.toString()).subSequence(0, editable.length() - 1).toString();

                scanner.setText("");

                if (obtainedString.length() > 0) {

                    // sprawdzamy czy zeskanowany kod to towar z bazy towarów.
                    long idTW = lookForIdTW(obtainedString, true);
                    if (isTowar(idTW) && lookForIdMZ(idTW) != 0) {
                        idMZ = lookForIdMZ(idTW);
                        Barcode_scanner.this.idTW = String.valueOf(idTW);
                        mode = modeDostawy;
                        idMZ = lookForIdMZ(idTW);
                    } else {
                        Toast.makeText(context, "Zeskanuj towar lub przejdź do pozycji.", Toast.LENGTH_SHORT).show();
                    }

                    manageINCOME();
                }
            }
        }
    };

    /**
     * Receipt deliveries mode: each scan first refreshes the session location from ses_lk, then is
     * treated either as a new location or as a serial to record.
     */
    TextWatcher PZwatcherDW = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0 && (editable.toString()).subSequence(editable.length() - 1, editable.length()).equals("\n")) {
                String obtainedString = (editable.toString()).subSequence(0, editable.length() - 1).toString();

                scanner.setText("");
                if (obtainedString.length() > 0) {
                    // sprawdzamy czy lokalizacja jest ustawiona
                    sec_SQLite db = new sec_SQLite(context);
                    Cursor c = db.select_one_field("ses_lk", "idlk, kod", null);
                    // Exactly one ses_lk row is adopted as the location; with no rows the screen
                    // shows a toast and calls finish(), which does not end this method, so the
                    // checks below still run. Several rows change nothing.
                    if (c.getCount() == 1 && !c.isNull(0) && !c.isNull(1)) {
                        c.moveToFirst();
                        lokalizacjaid = c.getString(0);
                        lokalizacja = c.getString(1);
                        footer_barcode.setText(lokalizacja);
                        c.close();
                        db.close();
                    } else {
                        if (c.getCount() < 1) {
                            Toast.makeText(context, "W symfoni wymagana jest lokalizacja.", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        c.close();
                        db.close();
                    }


                    //  w tym przypadku jesteśmy na etapie skanowania serii
                    //  musi być ustawiona lokalizacja, dlatego najpierw sprawdzamy czy zeskanowano lokalizację
                    if (isLokalizacja(obtainedString)) {
                        // A location scan only switches the location used for later rows; nothing
                        // is recorded for it.
                        footer_barcode.setText(lokalizacja);
                        barcode_instruction.setText("Zeskanuj numer seryjny lub nową lokalizację");
                    } else {
                        // "0" is the initial lokalizacjaid, meaning no location has been chosen
                        // yet, so serials are refused.
                        if (lokalizacjaid.equals("0")) {
                            Toast.makeText(context, "Zeskanuj lokalizację.", Toast.LENGTH_SHORT).show();
                        } else {
                            // jeżeli getIloscPW(idMZ) < getIloscMZ(idMZ) - oznacza to że nie wszystko jeszcze poskanowano.
                            if (getIloscPW(idMZ) < getIloscMZ(idMZ)) {
                                // Records one unit; scanning the same serial again for this
                                // product and position raises that row's quantity instead of
                                // adding a row.
                                insertPW(idTW, obtainedString, 1, idMZ);
                                manageINCOME();
                            } else {
                                Toast.makeText(context, "Osiągnięto wskazaną liczbę pozycji.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        }
    };
}
