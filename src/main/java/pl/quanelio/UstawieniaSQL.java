/*
 * Settings screen for the connection parameters (user, password, host, port, database name) and
 * the printer name, all kept as key/value rows in the sec_conf table. getAndSetData reads every
 * sec_conf row into a map and fills the fields from it. The save, load and reset buttons each open
 * a sec_SQLite, write keys through insertConfValue and close it; load and reset then refill the
 * fields. Load takes its values from the child elements of the first settings element in an XML
 * file in the public Downloads directory. The change button toggles the database name kept in
 * config.txt on external storage, calls create_all and restarts Login as a fresh task.
 */
package pl.quanelio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.quanelio.bluetooth.DeviceListActivity;

public class UstawieniaSQL extends Activity {

	/**
	 * Shared by the button handlers; each one assigns a fresh instance before writing and closes
	 * it after its last insert.
	 */
	private sec_SQLite sec_db;
	private EditText u_uzyt;
	private EditText u_pass;
	private EditText u_adres;
	private EditText u_port;
	private EditText u_baza;
	private Button ub_save;
	private Button ub_load;
	private Button ub_reset;
	private Button ub_change;
	/**
	 * Static, so it outlives the instance. It is set from the layout in onCreate and in
	 * getAndSetData, and reset to null in onDestroy to drop the reference to this activity's view.
	 */
	public static TextView ET_druk = null;
	/**
	 * Application context stored in onCreate and used by the listeners for toasts, intents and
	 * sec_SQLite instances.
	 */
	private static Context context;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ustawienia_sql);
		context = getApplicationContext(); 
			
		setupActionBar();
		 
		// Besides filling the fields from sec_conf, this looks up u_uzyt, u_pass, u_adres, u_port
		// and u_baza, which are assigned nowhere else. It must therefore run before the save
		// handler can read them.
		getAndSetData(0);

		/* Referencje do obiektów widoku
		 * ========================================================================*/
		ub_load = (Button) findViewById(R.id.ub_load);
		ub_save = (Button) findViewById(R.id.ub_save);
		ub_reset = (Button) findViewById(R.id.ub_reset);
		ub_change = (Button) findViewById(R.id.ub_change);
		ET_druk = (TextView) findViewById(R.id.ET_druk);
		 
		final Handler handler = new Handler();


		ET_druk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	 
				// The DeviceListActivity start is posted with a 250 ms delay on a Handler created
				// on the main thread in onCreate.
				handler.postDelayed(new Runnable() {


					public void run() {						
						Intent serverIntent = new Intent(context, DeviceListActivity.class);
						UstawieniaSQL.this.startActivity(serverIntent);
					}
				}, 250L);
				
			}	
		});


		ub_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Obsługa przycisku zapisującego podane ustawienia
				sec_db = new sec_SQLite(context, true);
				// Only non-empty fields are written. Clearing a field on screen and saving keeps
				// the stored value rather than blanking it.
				if (u_uzyt.getText().length()>0) 
					insertConfValue(sec_db, "username", u_uzyt.getText().toString());
				if (u_pass.getText().length()>0) 
					insertConfValue(sec_db, "password", u_pass.getText().toString());
				if (u_adres.getText().length()>0) 
					insertConfValue(sec_db, "hostname", u_adres.getText().toString());
				if (u_port.getText().length()>0) 
					insertConfValue(sec_db, "port", u_port.getText().toString());
				if (u_baza.getText().length()>0) 
					insertConfValue(sec_db, "baza", u_baza.getText().toString());	
				
				// The printer name is stored only here. The load and reset handlers leave the
				// drukarka row as it was.
				if (ET_druk.getText().length()>0) 
					insertConfValue(sec_db, "drukarka", ET_druk.getText().toString());	
				
					
				sec_db.close();
				Toast.makeText(context, "Zapisano dane", Toast.LENGTH_SHORT)
						.show();
			}
		});

		ub_load.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("resource")
			@Override
			public void onClick(View arg0) {
				
				if (isAvailable()) {
					
					File path = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
					// The file without a suffix wins; the -1 file is tried only when the first one
					// is absent.
					File txt = new File(path, "SmartERP.xml");
					File txt2;
					
					if (txt.exists()) {
						txt2 = txt;
					} else {
						txt2 = new File(path, "SmartERP-1.xml");
					}
					
					if(txt2.exists()) {
						
						Map<String, String> tagList = new HashMap<String, String>();
						InputStream is = null;
						
						try {
							
							is = new FileInputStream(
									txt2.getPath());
							DocumentBuilderFactory dbf = DocumentBuilderFactory
									.newInstance();
							// Encje z pliku nie są rozwijane
							dbf.setExpandEntityReferences(false);
							DocumentBuilder db = dbf.newDocumentBuilder();
							Document doc = db.parse(new InputSource(
									is));
							doc.getDocumentElement().normalize();
							// If the document has no settings element, item(0) is null and the
							// resulting exception reaches the catch below, which shows the error
							// toast.
							NodeList nodeList = doc.getElementsByTagName("settings").item(0).getChildNodes();

							// Whitespace and other non-element children are skipped. Each element
							// child becomes an entry from tag name to text content, and a repeated
							// tag keeps the last value read.
							for (int i=0; i<nodeList.getLength(); i++) {
								   Node node = nodeList.item(i);
								   
								   if (node instanceof Element) {
									   Element elementList = (Element) node;
								   
									   if (elementList.getNodeType() == Node.ELEMENT_NODE) {
										   										   
										   Element elem = (Element) elementList;
										   tagList.put(elem.getNodeName(), elem.getTextContent());
										   Log.w("item", "tag="+elem.getNodeName()); 
									   }								   
								   }
							}
							
							// Only the five connection keys are copied; any other tag, drukarka
							// included, is read into the map but not stored. A tag present with
							// empty text overwrites the stored value with an empty string, unlike
							// the save button.
							sec_db = new sec_SQLite(context, true);
							if (tagList.containsKey("username")) 
								insertConfValue(sec_db, "username", tagList.get("username"));
							if (tagList.containsKey("password")) 
								insertConfValue(sec_db, "password", tagList.get("password"));
							if (tagList.containsKey("hostname")) 
								insertConfValue(sec_db, "hostname", tagList.get("hostname"));
							if (tagList.containsKey("port")) 
								insertConfValue(sec_db, "port", tagList.get("port"));
							if (tagList.containsKey("baza")) 
								insertConfValue(sec_db, "baza", tagList.get("baza"));							
							sec_db.close();
							getAndSetData(0);
							Toast.makeText(context, "Wczytano dane z pliku",
									Toast.LENGTH_SHORT).show();
						}
						
						catch (Exception e) {
							Log.w("error", "XML Pasing Exception = " + e);
							Toast.makeText(context, "Błąd wczytywania pliku z ustawieniami",
									Toast.LENGTH_SHORT).show();
						}
						finally {
							// Runs whether parsing succeeded or failed, so the input stream is
							// closed in both cases.
							if (is != null) {
								try {
									is.close();
								} catch (IOException e2) {
									Log.w("error", "Close failed = " + e2);
								}
							}
						}
	
					} else {
						
						Toast.makeText(
								context,
								"Nie znaleziono pliku z ustawieniami - plik powinien się znajdować "
										+ "w katalogu Downloads i nazywać się SmartERP.xml lub SmartERP-1.xml",
								Toast.LENGTH_LONG).show();
					}    

				} else {
					
					// Reached when external storage is neither mounted nor mounted read-only.
					Toast.makeText(context, "Brak dostępu do pamięci",
							Toast.LENGTH_SHORT).show();
				}
				
			}
			
		}); 
		
		ub_reset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sec_db = new sec_SQLite(context, true);
				// Host and port get fixed default values and the other keys become empty strings.
				// getAndSetData(1) then clears the host and port fields on screen.
				insertConfValue(sec_db, "username", "");
				insertConfValue(sec_db, "password", "");
				insertConfValue(sec_db, "hostname", "203.0.113.10");
				insertConfValue(sec_db, "port", "11000");
				insertConfValue(sec_db, "baza", "");
				sec_db.close();
				getAndSetData(1);
				Toast.makeText(context, "Przywrócono ustawienia fabryczne",
						Toast.LENGTH_SHORT).show();
			}
		});
		
		ub_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // Zmiana bazy na starszą lub
											// nową
				String dbName = readFromFile();
				if (dbName.equals("smarterp1.db")) {
					try {
						FileWriter config = new FileWriter(
								Environment.getExternalStorageDirectory()
										+ "/config.txt");
						config.write("quanelio.db");
						config.close();
					} catch (IOException e) {
						Log.e("Exception", "File write failed: " + e.toString());
						Toast.makeText(context, "Nie udało się zmienić bazy", Toast.LENGTH_SHORT).show();
						// On a write failure the handler returns before create_all, so the
						// database choice and this screen stay as they were.
						return;
					}

				} else {
					try {
						FileWriter config = new FileWriter(
								Environment.getExternalStorageDirectory()
										+ "/config.txt");
						config.write("smarterp1.db");
						config.close();
					} catch (IOException e) {
						Log.e("Exception", "File write failed: " + e.toString());
						Toast.makeText(context, "Nie udało się zmienić bazy", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				// A local instance that shadows the field; create_all runs after config.txt has
				// been rewritten. finish plus NEW_TASK and CLEAR_TASK leave Login as the only
				// activity in the task.
				sec_SQLite sec_db = new sec_SQLite(getApplicationContext(), true);
				sec_db.create_all();
				sec_db.close();
				finish();
				startActivity(new Intent(context, Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)); // Login starts afresh on the other database
			}
		});

	}

	
	/**
	 * Joins every line of config.txt with no separators, so a trailing newline in the file does
	 * not affect the equals check in the change handler. A missing or unreadable file is logged
	 * and yields an empty string.
	 */
	private static String readFromFile() {
		String ret = "";
		try {
			FileInputStream inputStream = new FileInputStream(new File(
					Environment.getExternalStorageDirectory() + "/config.txt"));
			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();
				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}
				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}
		return ret;
	}
	
	public static boolean isAvailable() { 
		// Jeżeli mamy dostęp do pamięci urządzenia to zwraca true
		String state = Environment.getExternalStorageState();
		// Read-only media counts as available, which is enough for the load handler because it
		// only reads.
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state); 
	}
	
	
	
	protected void onResume(Bundle savedInstanceState) {
		// odczytujemy ustawienia połączenia
		getAndSetData(0);
	}

	// Funkcja wstawia pobrane z bazy dane do editbox'ów
	protected void getAndSetData(int reset) {

		// The view references are looked up again on every call, so this works as the first step
		// of onCreate, before any other lookups.
		u_uzyt = (EditText) findViewById(R.id.u_uzyt);
		u_pass = (EditText) findViewById(R.id.u_pass);
		u_adres = (EditText) findViewById(R.id.u_adres);
		u_port = (EditText) findViewById(R.id.u_port);
		u_baza = (EditText) findViewById(R.id.u_baza);
		ET_druk = (TextView) findViewById(R.id.ET_druk);
		
		// Uses the one-argument constructor, while the writing handlers pass true.
		sec_SQLite sec_db = new sec_SQLite(getApplicationContext());
		String[] cols = { "*" };
		Cursor mCursor = sec_db.select_obj("sec_conf", cols);

		Map<String, String> map = new HashMap<String, String>();

		if (mCursor != null && mCursor.getCount() > 0) {
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				// Column 1 is taken as the key and column 2 as the value of each sec_conf row. If
				// several rows share a key, the last one read wins.
				map.put(mCursor.getString(1), mCursor.getString(2));
			}
		}
		if (mCursor != null) mCursor.close();

		sec_db.close();

		if (map.containsKey("username")) 
			u_uzyt.setText(map.get("username"), TextView.BufferType.EDITABLE);
		if (map.containsKey("password")) 
			u_pass.setText(map.get("password"), TextView.BufferType.EDITABLE);
		// A stored host or port equal to the reset default is not copied into its field, so the
		// field keeps whatever it already shows.
		if (map.containsKey("hostname") && !map.get("hostname").equals("203.0.113.10")) 
			u_adres.setText(map.get("hostname"), TextView.BufferType.EDITABLE);
		if (map.containsKey("port") && !map.get("port").equals("11000")) 
			u_port.setText(map.get("port"), TextView.BufferType.EDITABLE);
		
		
		if (map.containsKey("baza")) 
			u_baza.setText(map.get("baza"), TextView.BufferType.EDITABLE);
		
		if (map.containsKey("drukarka")) 
			ET_druk.setText(map.get("drukarka"));
		
		// After a reset the defaults are filtered out above, which would leave the previously
		// typed host and port on screen. Reset mode clears both explicitly.
		if (reset == 1) {
			u_adres.setText("", TextView.BufferType.EDITABLE);
			u_port.setText("", TextView.BufferType.EDITABLE);
		}
	}

	/**
	 * Upserts one sec_conf row. It counts the rows with the given key, updates wartosc when there
	 * is at least one, and otherwise inserts a new row. Keys come from the fixed names used in
	 * this class.
	 */
	protected static void insertConfValue(sec_SQLite sec_db, String klucz,
			String wartosc) {

		String[] cols = { "wartosc" };
		String[] vals = { wartosc };

		Cursor mCursor = sec_db.select_obj("sec_conf", cols, "klucz = '"
				+ klucz + "'");

		// The count is read before the cursor is closed. The update branch passes the value
		// through vals, and the insert branch builds it into the SQL text.
		boolean exists = mCursor.getCount() != 0;
		mCursor.close();
		if (exists) {
			sec_db.update_obj("sec_conf", cols, vals, "klucz = '" + klucz + "'");
		} else {
			// apostrofy w wartości są podwajane
			sec_db.execSQL("INSERT OR IGNORE INTO sec_conf (klucz, wartosc) "
					+ "VALUES ('" + klucz + "', '"
					+ (wartosc == null ? null : wartosc.replace("'", "''")) + "')");
		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ustawienia, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it does not keep this destroyed activity's view alive.
		ET_druk = null;
	}
	
	/**
	 * Set up the {@link android.app.ActionBar}, if the API is available.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		// The Up button in the action bar is enabled only on API 11 and above.
		if (Build.VERSION.SDK_INT >= 11) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}
	
	@Override                                                                                                                            
	public boolean onOptionsItemSelected(MenuItem item) {                                                                                         
	    switch (item.getItemId()) {      
	    
	    	case android.R.id.home:
	    		// This ID represents the Home or Up button. In the case of this
	    		// activity, the Up button is shown. Use NavUtils to allow users
	    		// to navigate up one level in the application structure. For
	    		// more details, see the Navigation pattern on Android Design:
	    		//
	    		// http://developer.android.com/design/patterns/navigation.html#up-vs-back
	    		//
	    		NavUtils.navigateUpFromSameTask(this);
	    		return true;                                                                                                                 
	    	case R.id.menu_synchronizacja:
	    		// Started through the application context. Because that context is not an
	    		// activity, FLAG_ACTIVITY_NEW_TASK is needed.
	    		Intent intent = new Intent(context, SynchronizacjaDialog.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;            
	    	default:                                                                                                                         
	    		return super.onOptionsItemSelected(item);                                                                                    
	    }                                                                                                                                    
	}
}
