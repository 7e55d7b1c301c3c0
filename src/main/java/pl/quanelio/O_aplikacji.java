/*
 * Shows an about screen. Three text views get link movement so that links in them can be tapped, a
 * fourth shows the app's versionName read from the package manager, and the close button finishes
 * the activity.
 */
package pl.quanelio;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class O_aplikacji extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_o_aplikacji);
		
		TextView t1 = (TextView) findViewById(R.id.txt1);
		t1.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView t2 = (TextView) findViewById(R.id.txt2);
		t2.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView t3 = (TextView) findViewById(R.id.txt3);
		t3.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView t4 = (TextView) findViewById(R.id.ver_num);
		// If the app's own package cannot be found, the stack trace is printed and the version
		// view keeps its layout text.
		try {
		    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    t4.setText("Wersja "+pInfo.versionName);
		    
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		
		Button t5 = (Button) findViewById(R.id.x_close);
		t5.setOnClickListener(new View.OnClickListener(){
	          @Override
	          public void onClick(View v) {
	        	  finish();
	          }
		});
	}

}
