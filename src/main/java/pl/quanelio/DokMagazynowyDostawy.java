/*
 * Activity for one document item (idMZ) that shows the stock lots used by the item and links lots
 * to it, with behaviour chosen by the document type in the intent. For PZ and MM+ it lists the
 * lots already linked through ses_pw, and its dialog creates a new ses_dw lot together with its
 * ses_pw link. For WZ and MM- it lists the lots of product idTW in warehouse magazyn that still
 * hold stock. Each tap on such a lot takes as much of the item's outstanding quantity as the lot
 * can cover and records a ses_pw link at once. Lot quantities changed this way stay in memory and
 * are written to ses_dw only when the user presses back.
 */
package pl.quanelio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DokMagazynowyDostawy extends Activity {
    public boolean checkit = false;
    Context context;
    List<HashMap<String, String>> zoList;
    ListView dwlista;
    Activity activity;
    View view;
    TextView iloscTV;
    Button addPZ;

    double ilosc = 0;
    double cena = 0;
    String data;
    String kod;
    long idkh = 0;
    long iddw = 0;
    long idtw = 0;

    /**
     * Item context read from the intent extras in onCreate: the product, the warehouse, the
     * document item, and the item quantity still to be covered by lots.
     */
    long idTW = 0;
    long idMG = 0;
    long idMZ = 0;
    /**
     * Reduced in doWZ by what ses_pw already links to the item, then again by every tap that takes
     * stock. Once it reaches 0, taps do nothing.
     */
    double iloscMZ=0;

    String magazyn;
    String typDk;

    /**
     * Parallel to the rows built by doWZ, so index i holds the remaining quantity and the id of
     * the lot at list position i. Only doWZ allocates them, and WZ and MM- always load through it
     * before save reads them.
     */
    double iloscIlosc[];
    String iloscIDDW[];

    LinearLayout ac_saveb;
    LinearLayout ac_cancelb;
    FrameLayout ac_buttons;
    FrameLayout ac_menuleft;
    DrawerLayout mDrawerLayout;
    @Override
    public void onBackPressed() {
        // WZ and MM- write the adjusted lot quantities back. For other types the changes in
        // iloscIlosc are not stored.
        if (typDk.equals("WZ") || typDk.equals("MM-")) {
            save(iloscIDDW,iloscIlosc);
            finish();
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazyn_dostawy);

        context=getApplicationContext();
        activity=this;

        // The intent must carry typDk, because LoadDW and onBackPressed use it directly and a
        // switch on a null String throws NullPointerException. Missing numeric extras read as 0.
        Bundle extras=getIntent().getExtras();
        if(extras!=null){
            this.idTW=extras.getLong("idTW");
            this.idMG=extras.getLong("idMG");
            this.idMZ=extras.getLong("idMZ");
            this.iloscMZ=extras.getDouble("iloscMZ");
            this.magazyn=extras.getString("magazyn");
            this.typDk=extras.getString("typDk");
        }


        // Looked up before LoadDW, which hides both views for WZ and MM- and attaches the add
        // handler for PZ and MM+.
        addPZ=(Button) findViewById(R.id.addPZ);
        iloscTV=(TextView) findViewById(R.id.iloscTV);
        LoadDW(view);
    }
    private void LoadDW(View view){
        // MM+ and MM- pass through doMM, which sends them to the PZ or the WZ path; any other type
        // loads nothing.
        switch (typDk){
            case "PZ":
                doPZ();
                break;
            case "WZ":
                doWZ();
                break;
            case "MM+":
                doMM();
                break;
            case "MM-":
                doMM();
                break;
            default:break;
        }

    }
    /**
     * Rebuilds zoList from the ses_pw links of idMZ, each enriched with its barcode_out lot and the
     * product code, then rebinds the list and the add button.
     */
    private void doPZ() {
        zoList = new ArrayList<HashMap<String, String>>();
        sec_SQLite db = new sec_SQLite(context);
        // Each ses_pw row of this item names a lot, whose details come from barcode_out and whose
        // product code comes from ses_tw.
        Cursor c = db.select_one_field("ses_pw","iddw", "idmz = "+this.idMZ);
        for(int i=0;i<c.getCount();i++){
            c.moveToPosition(i);
            Cursor c2 =null;
            if (c.getCount() > 0 && !c.isNull(0))
                c2 = db.select_one_field("barcode_out","iddw, ilosc, kod, cena, idtw, lokalizacja, kodlokalizacja, szczegolowa_ewidencja", "iddw = " + c.getString(0) );
            if(c2!=null) {
                c2.moveToFirst();
                HashMap<String, String> closestDWfromMZ = new HashMap<String, String>();
                if (!c2.isNull(0))
                    closestDWfromMZ.put("iddw", c2.getString(0));
                if (!c2.isNull(1))
                    closestDWfromMZ.put("ilosc", "ilosc: "+c2.getString(1));
                else
                    closestDWfromMZ.put("ilosc", "ilosc: 0");

                if (!c2.isNull(2))
                    closestDWfromMZ.put("kod", c2.getString(2));
                if (!c2.isNull(3))
                    closestDWfromMZ.put("cena", c2.getString(3));
                if (!c2.isNull(4))
                    closestDWfromMZ.put("idtw", c2.getString(4));
                if (!c2.isNull(5))
                    closestDWfromMZ.put("lokalizacja", c2.getString(5));
                if (!c2.isNull(6))
                    closestDWfromMZ.put("kodlokalizacja", c2.getString(6));
                if (!c2.isNull(7))
                    closestDWfromMZ.put("szczegolowa_ewidencja", c2.getString(7));
                c2.close();
                // If the lot has no idtw, the condition compares with NULL and matches nothing, so
                // kodtowaru stays unset.
                c2 = db.select_one_field("ses_tw", "kod", "idtw = " + closestDWfromMZ.get("idtw"));
                if (c2.getCount() > 0 && !c2.isNull(0))
                    closestDWfromMZ.put("kodtowaru", c2.getString(0));
                c2.close();
                zoList.add(closestDWfromMZ);
            }
        }
        c.close();
        db.close();

        // Keys used in Hashmap
        String[] from = new String[] { "kod","data","ilosc","kodlokalizacja" };

        // Ids of views in the list item layout
        int[] to = new int[] { R.id.dw_kod,R.id.dw_ilosc,R.id.dw_wartosc,R.id.dw_lokalizacja };

        List<HashMap<String, String>> list = zoList;

        // The adapter is set even when the list is empty, which clears rows from an earlier load.
        if(zoList.isEmpty()){
            Toast.makeText(this.context, "Lista jest pusta", Toast.LENGTH_SHORT).show();
        }
        // Instantiating an adapter to store each items
        // R.layout.activity_magazyn_dostawy_listitem defines the layout of each item
        SimpleAdapter adapter = new SimpleAdapter(this.activity, list, R.layout.activity_magazyn_dostawy_listitem, from, to);

        // Getting a reference to the listview of the activity layout
        dwlista = (ListView) findViewById(R.id.dwlista);

        dwlista.setFastScrollEnabled(true);
        // Setting the adapter to the listView
        dwlista.setAdapter(adapter);
        dwlista.setTextFilterEnabled(true);


        // doPZ runs again after every saved lot, and setOnClickListener replaces the earlier
        // handler rather than adding another one.
        addPZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dial = new Dialog(DokMagazynowyDostawy.this);
                dial.setContentView(R.layout.dialog_edycja_pz);
                dial.setTitle("Dostawa");
                final EditText et_name = (EditText) dial.findViewById(R.id.editName);
                final EditText et_ilosc = (EditText) dial.findViewById(R.id.editNumber);
                final TextView txt_ilosc = (TextView) dial.findViewById(R.id.txt_editNumber);
                final Spinner spin = (Spinner) dial.findViewById(R.id.spinLocal);

                //Zaciagniecie lokalnych danych
                sec_SQLite db = new sec_SQLite(context);
                // The code field is prefilled with the warehouse code. idkh stays empty unless
                // both columns have values.
                Cursor c = db.select_one_field("ses_mg","kod, idkh","idmg = "+idMG);
                String idkh="";
                if (c.getCount() > 0 && !c.isNull(0) && !c.isNull(1)) {
                    idkh=c.getString(1);
                    et_name.setText(c.getString(0));
                }
                c.close();

                c = db.select_one_field("ses_tw", "szczegolowa_ewidencja", "idtw = "+ idTW);

                if (c.getCount() > 0 && !c.isNull(0)) {
                    // When the quantity field is hidden, the OK handler stores quantity 1.
                    if (c.getInt(0)==0){
                        et_ilosc.setVisibility(View.GONE);
                        txt_ilosc.setVisibility(View.GONE);
                    }
                }


                List<String> list = new ArrayList<String>();
                c.close();

                c = db.select_one_field("ses_lk","kod",null);

                // If the first location code is null, no locations are offered, and the OK handler
                // then stores an empty lokalizacja.
                if (c.getCount() > 0 && !c.isNull(0)) {
                    for (int i = 0; i < c.getCount(); i++) {
                        c.moveToPosition(i);
                        list.add(c.getString(0));
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(DokMagazynowyDostawy.this,R.layout.spinner_item, list);
                spin.setAdapter(adapter);
                final String idkh2 = idkh;

                Button b_ok = (Button)dial.findViewById(R.id.editOK);
                b_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens its own connection because the one used to fill the dialog is
                        // closed before the dialog is shown.
                        sec_SQLite db = new sec_SQLite(context);
                        Cursor licznik = db.select_one_field("ses_dw", "Count(iddw)+1",null);
                        // The new lot id is the negated ses_dw row count plus one, so with 5 rows
                        // it is "-6".
                        String iddw = Long.toString(licznik.getLong(0)*-1);
                        licznik.close();
                        Date date = Calendar.getInstance().getTime();
                        String lokalizacjaid="";
                        // With no location selected, or no location row matching, lokalizacja is
                        // stored as "".
                        Object wybrana = spin.getSelectedItem();
                        if (wybrana != null) {
                            Cursor c = db.select_one_field("ses_lk","idlk","kod = "+DatabaseUtils.sqlEscapeString(wybrana.toString()));
                            if (c.getCount() > 0) {
                                lokalizacjaid = c.getString(0);
                            }
                            c.close();
                        }

                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        String date2 = formatter.format(date);

                        String[] cols1 = {"iddw","idkh","ilosc","kod","data","cena","idtw","magazyn","lokalizacja"};
                        String iloscS = (et_ilosc.getVisibility() == View.VISIBLE && et_ilosc.getText().length() > 0) ? et_ilosc.getText().toString() : String.valueOf(1);
                        // The new lot gets today's date, price 0, the warehouse code from the
                        // extras and the chosen quantity.
                        String[] vals1 = {iddw,idkh2,iloscS,et_name.getText().toString(),date2,String.valueOf(0),String.valueOf(idTW),magazyn,lokalizacjaid};
                        db.insert_obj("ses_dw",cols1,vals1);
                        // The link id is the ses_pw row count plus one, and the link repeats the
                        // lot's quantity, code and location.
                        Cursor licznikPW = db.select_one_field("ses_pw", "Count(idpw)+1",null);
                        String idpw = licznikPW.getString(0);
                        licznikPW.close();
                        String[] cols2 = {"idpw","idmg","idmz","idtw","iddw","ilosc","kod","lokalizacja"};
                        String[] vals2 = {idpw,String.valueOf(idMG),String.valueOf(idMZ),String.valueOf(idTW),iddw,iloscS,et_name.getText().toString(),lokalizacjaid};
                        db.insert_obj("ses_pw",cols2,vals2);
                        db.close();
                        // Reloads the list so the new link appears.
                        doPZ();

                        dial.dismiss();
                    }
                });
                c.close();
                db.close();

                dial.show();
            }
        });

    }
    private void doMM() {

        switch (typDk){
            case "MM+":
                doPZ();
                break;
            case "MM-":
                doWZ();
                break;
            default:break;
        }

    }
    private void doWZ() {
        // This path takes stock instead of adding it, so the add button and its label are hidden.
        addPZ.setVisibility(View.GONE);
        iloscTV.setVisibility(View.GONE);

        sec_SQLite db = new sec_SQLite(context);
        // Lists only lots of this product that still hold stock in this warehouse; magazyn is
        // escaped as an SQL string literal.
        Cursor c = db.select_one_field("ses_dw",
                "iddw, idkh, ilosc, kod, data, cena, magazyn, idtw, lokalizacja",
                "idtw = "+ idTW +" AND ilosc > 0 AND magazyn = "+DatabaseUtils.sqlEscapeString(magazyn));

        iloscIlosc=new double[c.getCount()];
        iloscIDDW=new String[c.getCount()];

        zoList=new ArrayList<HashMap<String,String>>();

        for(int i=0;i<c.getCount();i++){
            HashMap<String, String> hm = new HashMap<String, String>();
            c.moveToPosition(i);
            // A null id or quantity leaves that array slot at null or 0.0.
            if (!c.isNull(0)) {
                hm.put("iddw", c.getString(0));
                iloscIDDW[i]=c.getString(0);
            }if (!c.isNull(1)){
                hm.put("idkh",c.getString(1));
            }if (!c.isNull(2)){
                hm.put("ilosc",c.getString(2));
                iloscIlosc[i]=c.getDouble(2);
            }if (!c.isNull(3)){
                hm.put("kod",c.getString(3));
            }if (!c.isNull(4)){
                hm.put("data",c.getString(4));
            }if (!c.isNull(5)){
                // "cena" carries a currency suffix for display, while "cenapure" keeps the raw
                // value that is passed on to settle.
                hm.put("cena",c.getString(5)+" złl");
            }if (!c.isNull(5)){
                hm.put("cenapure",c.getString(5));
            }if (!c.isNull(6)){
                hm.put("magazyn",c.getString(6));
            }if (!c.isNull(7)){
                hm.put("idtw",c.getString(7));
            }if (!c.isNull(8)){
                hm.put("lokalizacja",c.getString(8));
            }

            Cursor curs=db.select_one_field("ses_mg", "kod", "idmg = " + this.idMG);
            if (curs.getCount() > 0 && !curs.isNull(0))
                hm.put("kodmg", curs.getString(0));
            curs.close();

            zoList.add(hm);
        }
        c.close();
        db.close();
        sec_SQLite db1 = new sec_SQLite(context);
        // Subtracts what is already linked to the item: with iloscMZ 10 and 4 already in ses_pw, 6
        // remain to be taken.
        c = db1.select_one_field("ses_pw", "SUM(ilosc)", "idmz = "+idMZ);

        if (c.getCount() > 0 && !c.isNull(0))
                iloscMZ -= c.getDouble(0);
        c.close();
        db1.close();

        // Keys used in Hashmap
        String[] from = new String[] { "kod","data","ilosc","lokalizacja" };

        // Ids of views in the list item layout
        int[] to = new int[] { R.id.dw_kod,R.id.dw_ilosc,R.id.dw_wartosc,R.id.dw_lokalizacja };

        List<HashMap<String, String>> list = zoList;

        if(zoList.isEmpty()){
            Toast.makeText(this.context, "Lista jest pusta", Toast.LENGTH_SHORT).show();
        }

        // Instantiating an adapter to store each items
        // R.layout.activity_magazyn_dostawy_listitem defines the layout of each item
        SimpleAdapter adapter = new SimpleAdapter(this.activity, list, R.layout.activity_magazyn_dostawy_listitem, from, to)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                RelativeLayout zam_ll = (RelativeLayout) view.findViewById(R.id.zam_ll);

                final int pos = position;

                TextView dw_ilosc = (TextView) zam_ll.findViewById(R.id.dw_ilosc);

                    // Shows the in-memory remaining quantity, so the row reflects taps made since
                    // loading rather than the stored value.
                    dw_ilosc.setText("ilosc: "+iloscIlosc[position]);

                final TextView finalDw_ilosc = dw_ilosc;
                final HashMap<String, String> o = (HashMap<String, String>) dwlista.getItemAtPosition(pos);

                zam_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkit=true;
                        if(iloscMZ!=0){
                            int a=-1;
                            // Finds this row's slot by comparing iddw values, keeping the last
                            // match; the stored id is tested as a regular expression.
                            for (int i=0;i<iloscIDDW.length;i++){
                                if(iloscIDDW[i].matches(o.get("iddw")))
                                    a=i;
                            }
                            // The lot covers the whole remainder. With 6 outstanding and 10 in the
                            // lot, a link of 6 is recorded, the lot keeps 4 and nothing is left to
                            // take.
                            if (iloscMZ<=iloscIlosc[a]){
                                settle(idMG,idMZ,idTW,o.get("iddw"),o.get("cenapure"),iloscMZ);
                                iloscIlosc[a]-=iloscMZ;
                                iloscMZ=0;
                                finalDw_ilosc.setText("ilosc "+iloscIlosc[a]);
                                Toast.makeText(context, "Pozycja dokumentu została rozliczona", Toast.LENGTH_SHORT).show();


                            }
                            // The lot covers only part. With 6 outstanding and 4 in the lot, a
                            // link of 4 is recorded, 2 remain and the lot drops to 0. The earlier
                            // branch zeroes iloscMZ, so at most one branch acts per tap, and an
                            // empty lot does nothing.
                            if (iloscMZ>iloscIlosc[a] && iloscIlosc[a]>0){
                                iloscMZ-=iloscIlosc[a];
                                settle(idMG,idMZ,idTW,o.get("iddw"),o.get("cenapure"),iloscIlosc[a]);
                                Toast.makeText(context, "Do rozliczenia pozycji zostało: "+iloscMZ, Toast.LENGTH_SHORT).show();
                                iloscIlosc[a]=0;
                                finalDw_ilosc.setText("ilosc "+iloscIlosc[a]);
                            }


                        }
                    }
                });
                return view;
            }
        };


        // Getting a reference to the listview of the activity layout
        dwlista = (ListView) findViewById(R.id.dwlista);
        dwlista.setFastScrollEnabled(true);
        // Setting the adapter to the listView
        dwlista.setAdapter(adapter);
        dwlista.setTextFilterEnabled(true);


    }
    /**
     * Writes each lot's in-memory quantity to ses_dw.ilosc, pairing ids and quantities by index.
     */
    private void save(String[] iddwSA, double[] iloscDA) {

        sec_SQLite db = new sec_SQLite(context);

        for (int i=0;i<iddwSA.length;i++){
            db.update_one_field("ses_dw", "ilosc", ""+iloscDA[i], "iddw = " + iddwSA[i]);
        }
        db.close();

    }
    /**
     * Inserts one ses_pw row linking item idmzL to lot iddw with the given price and quantity. The
     * link id is the ses_pw row count plus one. kod is copied from the lot's ses_dw row and stays
     * empty when the lot is not found. The quantity goes through Double.toString, so 4 is stored
     * as "4.0".
     */
    private void settle(long idmgL,long idmzL,long idtwL, String iddw,String cena,double ilosc) {
        sec_SQLite db = new sec_SQLite(context);

        String idmgS = Long.toString(idmgL);
        String idmzS = Long.toString(idmzL);
        String idtwS = Long.toString(idtwL);
        String idPW="";
        String kodDW="";
        Cursor c = db.select_one_field("ses_pw", "COUNT()+1",null);
        if (c.getCount() > 0 && !c.isNull(0))
            idPW=(c.getString(0));
        c.close();
        c = db.select_one_field("ses_dw", "kod", "iddw = " + iddw);
        if (c.getCount() > 0 && !c.isNull(0))
            kodDW=c.getString(0);
        c.close();
        String[] h = {"idpw","idtw","idmg","idmz","iddw","cena","ilosc","kod"};
        String[] v = {idPW,idtwS,idmgS,idmzS,iddw,cena,Double.toString(ilosc),kodDW};
        db.insert_obj("ses_pw", h, v);
        db.close();
    }
}
