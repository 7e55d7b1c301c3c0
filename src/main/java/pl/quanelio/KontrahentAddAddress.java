/*
 * Lets the user add a new address for one contractor, identified by the idkh long in the launching
 * intent, and saves it as a row in the ses_ad table. On creation it reads ses_ad once to pick a
 * new negative address id and to learn whether the contractor already has a row named 'adres
 * domyślny'. If it has none, the type field is fixed to that name. Region and country are chosen
 * in single-choice dialogs built from string-array resources. The save button inserts the row,
 * calls the Kontrahenci refresh hook and closes the screen.
 */
package pl.quanelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class KontrahentAddAddress extends Activity {

	private EditText aadd_typadresu;
	private EditText aadd_ulica;
	private EditText aadd_nrdomu;
	private EditText aadd_nrlokalu;
	private EditText aadd_kodpocz;
	private EditText aadd_miasto;
	private TextView aadd_rejon;
	private TextView aadd_kraj;
	private Button aadd_anuluj;
	private Button aadd_dodaj;
	private String idkh;
	private int selected_rejon;
	private int selected_kraj;
	final Context context = this;
	/**
	 * Id for the new row; it starts at -1 and get_ad lowers it below the smallest negative idad
	 * already in ses_ad, so it differs from every one of them.
	 */
	private long idadL = -1;
	
	/**
	 * Runs two queries. The first adds min(idad) over negative ids to idadL: a smallest existing
	 * id of -3 gives -1 + -3 = -4. The second returns the nazwaAdr of this contractor's 'adres
	 * domyślny' row, or "" when there is none. Because idadL is added to rather than set, this
	 * must run only once per screen.
	 */
	private String get_ad(String idkh) {
		sec_SQLite sec_db = new sec_SQLite(context, false);
		Cursor mCursor;

		mCursor = sec_db.select_one_field("ses_ad", "min(idad)", "idad < 0");
		if (mCursor != null) {idadL = idadL + mCursor.getLong(0); mCursor.close();}
		sec_db.close();
		
		sec_db = new sec_SQLite(context, false);
		// idkh is put into the SQL text unquoted; it comes from Long.toString, so it is always a
		// plain number.
		mCursor = sec_db.select_one_field("ses_ad", "nazwaAdr", "idkh = " + idkh + " AND nazwaAdr LIKE 'adres domyślny'");

	    String idad = "";

	    if (mCursor != null && mCursor.getCount() > 0) {
	    	idad = mCursor.getString(0);
	    }
	    if (mCursor != null) {mCursor.close();}
	    sec_db.close();
	    
	    return idad;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kontrahent_add_address);
		
		aadd_typadresu = (EditText)findViewById(R.id.aadd_typadresu);
		aadd_ulica = (EditText)findViewById(R.id.aadd_ulica);		
		aadd_nrdomu = (EditText)findViewById(R.id.aadd_nrdomu);
		aadd_nrlokalu = (EditText)findViewById(R.id.aadd_nrlokalu);		
		aadd_kodpocz = (EditText)findViewById(R.id.aadd_kodpocz);
		aadd_miasto = (EditText)findViewById(R.id.aadd_miasto);		
		
		Bundle extras = getIntent().getExtras();
		// Bundle.getLong gives 0 when the key is absent, so a missing extra targets contractor 0.
		idkh = Long.toString(extras.getLong("idkh"));

		// With no default address yet, the first address added is forced to be the default one,
		// and its name cannot be edited.
		if (get_ad(idkh).equals("")) {
			aadd_typadresu.setText("adres domyślny");
			aadd_typadresu.setEnabled(false);
		}
		
		//
		// ##########################
		// # Wybór rejonu dostawy   #
		// ##########################
		//
		
		final CharSequence[] rejonyR = getResources().getStringArray(R.array.rejony);
		
		aadd_rejon = (TextView)findViewById(R.id.aadd_rejon);
		aadd_rejon.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            CharSequence[] items = rejonyR;

	            AlertDialog.Builder builder = new AlertDialog.Builder(context);
	            builder.setTitle("Wybierz rejon");
	            // selected_rejon starts at 0, so the first item is preselected the first time;
	            // later openings preselect the last choice.
	            builder.setSingleChoiceItems(items, selected_rejon, new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    selected_rejon = which;
	                    TextView listdialog = (TextView) findViewById(R.id.aadd_rejon);
	                    // The shown label, not the index, is what the save button stores, in the
	                    // wojewodztwo column.
	                    listdialog.setText(rejonyR[which]);
	                    dialog.cancel();

	                }
	            });

	            AlertDialog alert = builder.create();
	            alert.show();
	        }
	    });
		
		
		//
		// ##########################
		// # Wybór kraju dostawy   #
		// ##########################
		//
		
		final CharSequence[] krajeR = getResources().getStringArray(R.array.kraje);
		
		aadd_kraj = (TextView)findViewById(R.id.aadd_kraj);
		aadd_kraj.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            CharSequence[] items = krajeR;

	            AlertDialog.Builder builder = new AlertDialog.Builder(context);
	            builder.setTitle("Wybierz kraj");
	            // Same pattern as the region dialog; the chosen label is later stored in the kraj
	            // column.
	            builder.setSingleChoiceItems(items, selected_kraj, new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    selected_kraj = which;
	                    TextView listdialog = (TextView) findViewById(R.id.aadd_kraj);
	                    listdialog.setText(krajeR[which]);
	                    dialog.cancel();

	                }
	            });

	            AlertDialog alert = builder.create();
	            alert.show();
	        }
	    });
		
		
		aadd_anuluj = (Button)findViewById(R.id.aadd_anuluj);
		aadd_anuluj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		aadd_dodaj = (Button)findViewById(R.id.aadd_dodaj);
		aadd_dodaj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				sec_SQLite sec_db = new sec_SQLite(context, false);
				// ADh and ADv are parallel: the column at each position takes the value at the
				// same position, so a new column must be added to both at the same index.
				String[] ADh = new String[] {"_STATUS", "idad", "idkh", "miejscowosc", "kodpocz", "ulica", "dom", "lokal", "wojewodztwo", "kraj", "nazwaAdr"};
		        // _STATUS is always "2". The region label goes to wojewodztwo, and empty text
		        // fields are stored as empty strings.
		        String[] ADv = new String[] {"2", Long.toString(idadL), idkh, aadd_miasto.getText().toString(), aadd_kodpocz.getText().toString(), aadd_ulica.getText().toString(), aadd_nrdomu.getText().toString(), aadd_nrlokalu.getText().toString(), aadd_rejon.getText().toString(), aadd_kraj.getText().toString(), aadd_typadresu.getText().toString()};
		        sec_db.insert_obj("ses_ad", ADh, ADv);
		        sec_db.close();
		        // Notifies the contractor list through its static hook before this screen
		        // finishes.
		        Kontrahenci.onDataSetChanged();
				
		        finish();
			}
		});
		
	}

}
