/*
 * Shows a start menu of seven image tiles and slides them in and out before opening a screen.
 * onResume runs onCreate_anim with aStart at 0, so the tiles slide in. A tile click saves the
 * target screen in aIntent, sets aStart to 1 and runs onCreate_anim again, so the tiles slide out.
 * When the zamowienia tile's exit animation ends, the listener starts aIntent and sets aStart back
 * to 0. The options menu opens screens at once, with no animation.
 */
package pl.quanelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * aStart and aIntent are the state shared by the click listeners, onCreate_anim and the
 * animation-end listener.
 */
public class Main extends Activity {
	private ImageView kontrahenci, rozrachunki, towary, zamowienia, sprzedaz, magazyn, zadania;
	private Context context;
	
	private int aStart = 0; // 0 - animacja wejscia, 1 - animacja wyjscia, po ktorej uruchamiany jest aIntent
	private Intent aIntent;
	
	private pl.quanelio.sec_sync secSync; 
	
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    private static final int REQUEST_ENABLE_BT = 3;
    public static final int MESSAGE_DEVICE_NAME = 1;
    public static final int MESSAGE_TOAST = 2;
    public static final int MESSAGE_READ = 3;
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		context = getApplicationContext();
		
		getActionBar().setDisplayShowTitleEnabled(false);
		
		kontrahenci = (ImageView) findViewById(R.id.imageKontrahenci);
		rozrachunki= (ImageView) findViewById(R.id.imageRozrachunki);
		towary= (ImageView) findViewById(R.id.imageTowary);
		zamowienia= (ImageView) findViewById(R.id.imageZamowienia);
		sprzedaz= (ImageView) findViewById(R.id.imageSprzedaz);
		magazyn= (ImageView) findViewById(R.id.imageMagazyn);
		zadania= (ImageView) findViewById(R.id.imageZadania);
		
	    // Each tile listener sets aStart and aIntent before it calls onCreate_anim, because that
	    // method picks its direction from aStart and its end listener reads aIntent.
	    kontrahenci.setOnClickListener(new View.OnClickListener(){
	          @Override
	          public void onClick(View v) {
	        	  // The static hook of the target screen runs before the exit animation, so it is
	        	  // done before that screen is launched.
	        	  Kontrahenci.onDataSetChanged();
	              aStart = 1;
	  			  aIntent = new Intent(context, Kontrahenci.class);
	  			  onCreate_anim();
	          }
		});
	    
	    rozrachunki.setOnClickListener(new View.OnClickListener(){
	          @Override
	          public void onClick(View v) {
	        	  aStart = 1;
	  			  aIntent = new Intent(context, Rozrachunki.class);
	  			  onCreate_anim();
	          }
		});
	    
	    towary.setOnClickListener(new View.OnClickListener(){
	          @Override
	          public void onClick(View v) {
	        	  Towary.onDataSetChanged();
	        	  aStart = 1;
	  			  aIntent = new Intent(context, Towary.class);
	  			  onCreate_anim();
	          }
		});
	    
	    zamowienia.setOnClickListener(new View.OnClickListener(){
	          @Override
	          public void onClick(View v) {
	        	  Zamowienia.onDataSetChanged();
	        	  aStart = 1;
	  			  aIntent = new Intent(context, Zamowienia.class);
	  			  onCreate_anim();
	          }
		});
	    
	    sprzedaz.setOnClickListener(new View.OnClickListener(){
	          @Override
	          public void onClick(View v) {
	        	  DokSprzedazy.onDataSetChanged();
	        	  aStart = 1;
	  			  aIntent = new Intent(context, DokSprzedazy.class);
	  			  onCreate_anim();
	          }
		});
	    
	    magazyn.setOnClickListener(new View.OnClickListener(){
	          @Override
	          public void onClick(View v) {
	        	  aStart = 1;
	        	  aIntent = new Intent(context, DokMagazynowe.class); 
	  			  onCreate_anim();
	          }
		});
	    
	    zadania.setOnClickListener(new View.OnClickListener(){
	          @Override
	          public void onClick(View v) {
	        	  aStart = 1;
	  			  aIntent = new Intent(context, Zadania2.class);
	  			  onCreate_anim();
	          }
		});
	}
	
	/**
	 * Builds one horizontal TranslateAnimation per tile and starts them together. Tile i
	 * (kontrahenci 0 up to zadania 6) is moved by i*750 pixels plus the display width, so each
	 * later tile travels farther in the same time. For the entry animation the tiles move from
	 * that offset to their place; for the exit animation they move from their place to that
	 * offset.
	 */
	private void onCreate_anim(){
		int aDuration = 650;
		float aOffset = 750;
		float kontrahenci_width, rozrachunki_width, towary_width, zamowienia_width, sprzedaz_width, magazyn_width, zadania_width;

		Display getOrient = getWindowManager().getDefaultDisplay();
		int height = getOrient.getHeight();
		// Every tile uses the full display width as its base offset.
		int width = getOrient.getWidth();
		kontrahenci_width = width;
		rozrachunki_width = width;
		towary_width = width;
		zamowienia_width = width;
		sprzedaz_width = width;
		magazyn_width = width;
		zadania_width = width;
		
		// In portrait, tiles with an odd index (rozrachunki, zamowienia, magazyn) use the opposite
		// sign and move to and from the right side.
		int orientation; // 1 - horizontal | -1 - vertical
		if (height > width) {
			orientation = -1; // vertical
		} else { 
			orientation = 1; // horizontal
		}
		TranslateAnimation moveLefttoRight_kh, moveLefttoRight_rz, moveLefttoRight_tw, moveLefttoRight_zo,
						   moveLefttoRight_sp, moveLefttoRight_mg, moveLefttoRight_zd;
		if (aStart == 0){
			// Example for a 480 px wide portrait display: kontrahenci starts at -480 (from the
			// left), while rozrachunki starts at -(-1)*(750+480) = +1230 (from the right).
			moveLefttoRight_kh = new TranslateAnimation( -1 *(0 * aOffset + kontrahenci_width), 0, 0, 0);
			moveLefttoRight_rz = new TranslateAnimation( -orientation*(1 * aOffset + rozrachunki_width), 0, 0, 0);
			moveLefttoRight_tw = new TranslateAnimation( -1 *(2 * aOffset + towary_width), 0, 0, 0);
			moveLefttoRight_zo = new TranslateAnimation( -orientation *(3 * aOffset + zamowienia_width), 0, 0, 0);
			moveLefttoRight_sp = new TranslateAnimation( -1*(4 * aOffset + sprzedaz_width), 0, 0, 0);
			moveLefttoRight_mg = new TranslateAnimation( -orientation*(5 * aOffset + magazyn_width), 0, 0, 0);
			moveLefttoRight_zd = new TranslateAnimation( -1*(6 * aOffset + zadania_width), 0, 0, 0);
		}
		else{
			// The exit animation runs in half the time, 325 ms instead of 650 ms.
			aDuration = aDuration/2;
			moveLefttoRight_kh = new TranslateAnimation( 0, -1 *(0 * aOffset + kontrahenci_width), 0, 0);
			moveLefttoRight_rz = new TranslateAnimation( 0, -orientation*(1 * aOffset + rozrachunki_width), 0, 0);
			moveLefttoRight_tw = new TranslateAnimation( 0, -1 *(2 * aOffset + towary_width), 0, 0);
			moveLefttoRight_zo = new TranslateAnimation( 0, -orientation *(3 * aOffset + zamowienia_width), 0, 0);
			moveLefttoRight_sp = new TranslateAnimation( 0, -1*(4 * aOffset + zamowienia_width), 0, 0);
			moveLefttoRight_mg = new TranslateAnimation( 0, -orientation*(5 * aOffset + magazyn_width), 0, 0);
			moveLefttoRight_zd = new TranslateAnimation( 0, -1*(6 * aOffset + zadania_width), 0, 0);
		}
	
		moveLefttoRight_kh.setDuration(aDuration);
		moveLefttoRight_rz.setDuration(aDuration);
		moveLefttoRight_tw.setDuration(aDuration);
		moveLefttoRight_zo.setDuration(aDuration);
		moveLefttoRight_sp.setDuration(aDuration);
		moveLefttoRight_mg.setDuration(aDuration);
		moveLefttoRight_zd.setDuration(aDuration);

		// Fill-after keeps each tile at its end position. After the exit animation the tiles stay
		// off screen until the next entry animation brings them back.
		moveLefttoRight_kh.setFillAfter(true);
		moveLefttoRight_rz.setFillAfter(true);
		moveLefttoRight_tw.setFillAfter(true);
		moveLefttoRight_zo.setFillAfter(true);
		moveLefttoRight_sp.setFillAfter(true);
		moveLefttoRight_mg.setFillAfter(true);
		moveLefttoRight_zd.setFillAfter(true);
		
		kontrahenci.startAnimation(moveLefttoRight_kh);
		rozrachunki.startAnimation(moveLefttoRight_rz);
		towary.startAnimation(moveLefttoRight_tw);
		zamowienia.startAnimation(moveLefttoRight_zo);
		sprzedaz.startAnimation(moveLefttoRight_sp);
		magazyn.startAnimation(moveLefttoRight_mg);
		zadania.startAnimation(moveLefttoRight_zd);
		// Only the zamowienia animation launches the next screen. All seven share one duration, so
		// its end means the whole exit is done. The listener is attached after the start call; it
		// only has to be in place before the animation ends. During the entry animation aStart is
		// 0, so the listener does nothing.
		moveLefttoRight_zo.setAnimationListener(new Animation.AnimationListener() {		
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(aStart > 0){
					startActivity(aIntent);
					aStart = 0;					
				}
			}
		});
	}

    /**
     * The entry animation runs on every resume, including the return from a launched screen, so
     * tiles left off screen by fill-after come back.
     */
    @Override 
	protected void onResume() {
		super.onResume();
		onCreate_anim();	
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The value stays true for handled items; other ids go to the base class and return its
	    // result.
	    boolean retVal = true;
	    switch (item.getItemId())
	    {
	       case R.id.menu_synchronizacja:
	    	   Intent launchNewIntent = new Intent(this, pl.quanelio.SynchronizacjaDialog.class);
			   startActivity(launchNewIntent);	
	           break;
	       case R.id.menu_kontrahent:
	    	   Intent launchNewIntent1 = new Intent(this, pl.quanelio.Kontrahenci.class);
			   startActivity(launchNewIntent1);	
	           break;
	       case R.id.menu_rozrachunki:
	    	   Intent launchNewIntent2 = new Intent(this, pl.quanelio.Rozrachunki.class);
	    	   startActivity(launchNewIntent2);	
	           break;
	       case R.id.menu_towary:
	    	   // Only this menu entry calls the Towary data hook before opening the screen, as the
	    	   // tile listener does.
	    	   Towary.onDataSetChanged();
	    	   Intent launchNewIntent3 = new Intent(this, pl.quanelio.Towary.class);
			   startActivity(launchNewIntent3);	
	           break;
	       case R.id.menu_zamowienia:
	    	   	   Intent launchNewIntent4 = new Intent(this, pl.quanelio.Zamowienia.class);
		    	   startActivity(launchNewIntent4);	
	           break;
	       case R.id.menu_ustawienia:
	    	   Intent launchNewIntent5 = new Intent(this, pl.quanelio.UstawieniaSQL.class);
			   startActivity(launchNewIntent5);	
	           break;
	       case android.R.id.home:
	    		NavUtils.navigateUpFromSameTask(this);
				break;
	       default:
	           retVal = super.onOptionsItemSelected(item);
	           break;
	    }    
	    return retVal;
	}
	
	@Override
    public void onBackPressed() {
        // The back handling and the explicit finish run only when the activity is not already
        // finishing.
        if (!isFinishing()) {
            super.onBackPressed();
        	this.finish();
        }
	}
}
