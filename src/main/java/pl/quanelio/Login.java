/*
 * Controls entry to the Main screen by checking a username and password against the username,
 * password and password_stored entries of the sec_conf table. get_user_data loads those entries
 * into fields. When the saved password matches the stored one, onCreate opens Main at once, and
 * onResume reloads the entries so the text fields show current values. onCreate also writes a
 * ses_lc row that marks all seven modules as licensed. The sign-in button first tries two
 * maintenance names through test_superuser_data; only when neither matches does it run the normal
 * credential check, which can also register credentials on first use.
 */
package pl.quanelio;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A login screen that offers login via username/password.
 * 
 * Ekran logowania używany do sprawdzania dostępu do aplikacji.
 */
public class Login extends Activity {
	
	private EditText mUsername;
	private EditText mPassword;
	private String username; 
	private String password;
	private String password_stored; 
	private Context context;
	private CheckBox mCheckBox;
	private sec_SQLite_Init secInit;

	/**
	 * Returns 1 only when password is non-empty and equals password_stored, which means the
	 * password was saved at an earlier sign-in. The fields set here are also what the sign-in
	 * check compares against. A key with no row leaves its field at its earlier value, so the
	 * password key must have been found at least once before the equals call.
	 */
	private int get_user_data() {
		int g = 0;
		sec_SQLite sec_db = new sec_SQLite(getApplicationContext(), false);
		
		Cursor mCursor = sec_db.select_one_field("sec_conf", "wartosc", "klucz LIKE 'username'");
        if (mCursor != null && mCursor.getCount() > 0) {
        	username = mCursor.getString(0);
        }		

		if (mCursor != null) mCursor.close();
		mCursor = sec_db.select_one_field("sec_conf", "wartosc", "klucz LIKE 'password'");
        if (mCursor != null && mCursor.getCount() > 0) {
       		password = mCursor.getString(0);
        }		

		if (mCursor != null) mCursor.close();
		mCursor = sec_db.select_one_field("sec_conf", "wartosc", "klucz LIKE 'password_stored'");
        if (mCursor != null && mCursor.getCount() > 0) {
        	password_stored = mCursor.getString(0);
        }      
		
        mCursor.close();
        sec_db.close();
        
        // The empty-string test stops an account with no password from being signed in
        // automatically.
        if (!password.equals("") && password.equals(password_stored)) {
        	g = 1;
        }
        
		return g;
	
	}
	
    /**
     * Returns 1 after "kill" drops and recreates every table, 3 after "zos" clears ses_zo and
     * ses_zp, and 0 otherwise; any non-zero result skips the normal sign-in. The password
     * parameter hides the field, hence this.password for the stored value.
     */
    private int test_superuser_data(String username, String password) {
    	int g = 0;
    	
    	// The maintenance names work only with the stored password, as a sign-in does.
    	if (username.equals("kill") && password.equals(this.password)) {
    		sec_SQLite sec_db = new sec_SQLite(context, true);
    		sec_db.drop_all();
    		sec_db.create_all();
    		sec_db.close();
    		
    		Toast.makeText(getApplicationContext(), "Baza została wyczyszczona.", Toast.LENGTH_LONG).show();
            // finish followed by startActivity(getIntent()) relaunches this screen, so onCreate
            // runs again against the recreated tables.
            finish();
            startActivity(getIntent());
            g = 1;
    		
    	} else if (username.equals("zos") && password.equals(this.password)) {
    		sec_SQLite sec_db = new sec_SQLite(context, true);
    		sec_db.execSQL("DELETE FROM ses_zo");
    		sec_db.execSQL("DELETE FROM ses_zp");
    		sec_db.close();
    		
    		Toast.makeText(getApplicationContext(), "zamowienienie..", Toast.LENGTH_LONG).show();
    	    g = 3;
    	}
    	
        return g;
    }

    /**
     * Each flag chooses whether its sec_conf key is written. password_stored receives the same
     * password value, so only the checkbox decides whether automatic sign-in will succeed later.
     */
    private void set_user_pass(String username, String password, boolean update_username, boolean update_password, boolean update_password_stored) {
    	
    	sec_SQLite sec_db = new sec_SQLite(context, false);

    	if (update_username) { sec_db.update_one_field("sec_conf", "wartosc", username, "klucz LIKE 'username'");}
    	if (update_password) { sec_db.update_one_field("sec_conf", "wartosc", password, "klucz LIKE 'password'"); }
        if (update_password_stored) { sec_db.update_one_field("sec_conf", "wartosc", password, "klucz LIKE 'password_stored'");}    	
    	
    	sec_db.close();
    	
    }
    
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
        context = getApplicationContext();
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        
        // ##########################
		// ## SQLite start inicjujący ##
       secInit = new sec_SQLite_Init(context);
		// ##########################        
		
        if (get_user_data() == 1) {
        	// onCreate keeps running after this start, so the login screen is still built beneath
        	// Main.
        	Intent intent = new Intent(context, Main.class);
        	startActivity(intent);
        }

        //
        // ########################################################
        // # Pobranie i wyświetlanie wersji oprogramowania        #
        // ########################################################
        //
		final TextView verIDtv = (TextView)findViewById(R.id.ver);
        Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            
            // If the package is not found, the stack trace is only logged and the version label
            // keeps its layout text.
            verIDtv.setText("Wersja " + pInfo.versionName);
        } catch(PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }	
        
      //
      // ########################################################
      // # Ustawiane bazowe uprawnienia - wszystkie moduly <1>  #
      // ########################################################
      //
      sec_SQLite db = new sec_SQLite(context);

      // keys and values are parallel arrays. This runs on every onCreate and writes "1" for kh,
      // pn, tw, zo, dk, mg and zd.
      String[] keys = new String[] {"kh", "pn", "tw", "zo", "dk", "mg", "zd"};
      String[] values = new String[] {"1", "1", "1", "1", "1", "1", "1"};
      
        db.insert_obj("ses_lc", keys, values);
        db.close();
        
        
		//
		// ###################
		// # EditText Login  #
		// ###################
		//
		mUsername = (EditText) findViewById(R.id.email);
		mUsername.setText(username);
		
		mPassword = (EditText) findViewById(R.id.password);
		// Filled from password_stored, not password, so the field is blank unless the password was
		// saved.
		mPassword.setText(password_stored);
    	mCheckBox = (CheckBox) findViewById(R.id.zapisz_haslo);
		
        //
        // ###################################################################################
        // # Zarządzanie logowaniem, podstawowe username/password oraz flaga administratora  #
        // ###################################################################################
        //
        
        findViewById(R.id.sign_in_button).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                    		String login_username = mUsername.getText().toString();
                    		String login_password = mPassword.getText().toString();
                    		boolean userpass_ok = false;
                    		// A result of 0 means no maintenance name matched, and only then is
                    		// the normal check below run.
                    		int tsd = test_superuser_data(login_username, login_password);

                    		//
                    		// ########################################
                    		// # Proces logowania użytkownika <1>     #
                    		// ########################################
                    		//
                    		if (tsd == 0) {
		                    	//<1>
		                    	if (username.equals("") && password.equals("") && login_username.equals("") && login_password.equals("")) {userpass_ok = true;}
		                    	// First use: with no stored credentials, any pair where both
		                    	// values are non-empty is accepted and saved. For example, stored
		                    	// "" and "" with input "a"/"b" and the checkbox unchecked writes
		                    	// username and password but leaves password_stored as it was.
		                    	if (username.equals("") && password.equals("") && !login_username.equals("") && !login_password.equals("")) {
		                    		userpass_ok = true;
		                    		if (mCheckBox.isChecked()) {
		                    			set_user_pass(login_username, login_password, true, true, true);
		                    		} else {
		                    			set_user_pass(login_username, login_password, true, true, false);
		                    		}
		                    		
		                    	}
		                    	// With stored credentials, both inputs must match exactly. A mixed
		                    	// case, such as one empty input when no credentials are stored,
		                    	// matches no branch and shows the error toast.
		                    	if (!username.equals("") && !password.equals("") && login_username.equals(username) && login_password.equals(password)) {
		                    		userpass_ok = true;
		                    		if (mCheckBox.isChecked()) {
		                    			set_user_pass(login_username, login_password, false, false, true);
		                    		}
		                    	}
		                    	
		                    	if(userpass_ok) {
		                    		Intent intent = new Intent(Login.this, Main.class);
		                    		// The flag is needed because the activity is started through
		                    		// the application context rather than through this activity.
		                    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    		getApplicationContext().startActivity(intent);
		                    	} else {
		                    		Toast.makeText(getApplicationContext(), "Nieprawidłowe dane logowania.", Toast.LENGTH_LONG).show();
		                    	}
                    		}
	                      } 
      });
        
	} // onCreate
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The return value is ignored; the call only refreshes the fields, so credentials saved on
		// first use show up when the screen returns.
		get_user_data();
		
		//
		// ###################
		// # EditText Login  #
		// ###################
		//
		mUsername = (EditText) findViewById(R.id.email);
		mUsername.setText(username);
		
		mPassword = (EditText) findViewById(R.id.password);
		mPassword.setText(password_stored);		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		case R.id.menu_ustawienia:
		    // Opens the UstawieniaSQL activity; items not handled here go to the superclass, and
		    // its result is returned.
		    Intent i = new Intent(this, UstawieniaSQL.class);
		    startActivity(i);
		    break;			
		default:
			b = super.onOptionsItemSelected(item);
			break;
		}
		return b;
	}
	
}
