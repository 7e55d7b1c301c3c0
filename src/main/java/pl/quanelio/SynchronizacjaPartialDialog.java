/*
 * An Android activity shown while one document is synchronised with a server. It reads a tag and
 * an id from the launching intent, then starts a background task. The task sends the record linked
 * through the document's khid field and the document row itself as XML. After each send it
 * downloads one table and imports every file it finds. It then fetches three auxiliary tables. The
 * task writes its progress fields from the background thread, and onProgressUpdate copies them to
 * two bars and two labels; the final error code becomes a message shown before the activity
 * closes.
 */
package pl.quanelio;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SynchronizacjaPartialDialog extends Activity {
	ProgressBar proBar1;
	ProgressBar proBar2;
	ProgressBar proBar3;
	TextView txt1;
	TextView txt2;
	
	/**
	 * tag builds both the table name ("ses_"+tag) and its key column ("id"+tag), and id is matched
	 * against that column; both keep these defaults when the intent has no extras.
	 */
	String tag = "";
	long id = 0;
	
	Context context;
	Activity activity;
	Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_synchronizacja);
		context = getApplicationContext();
		activity = SynchronizacjaPartialDialog.this;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			tag = extras.getString("tag");
			id = extras.getLong("id");
		}

		// The views must be found before the task starts, because onPreExecute writes to txt1 and
		// txt2 straight away. executeOnExecutor on the thread pool lets this task run alongside
		// other AsyncTasks instead of queueing behind them.
		runOnUiThread(new Runnable() {
			public void run() {
				// elementy interfejsu
				proBar1 = (ProgressBar) findViewById(R.id.proBar1);
				proBar2 = (ProgressBar) findViewById(R.id.proBar2);
				proBar3 = (ProgressBar) findViewById(R.id.proBar3);
				txt1 = (TextView)findViewById(R.id.sync_tytul1);
				txt2 = (TextView)findViewById(R.id.sync_tytul2);
				// Synchronizacja
				sec_sync_at do_sync = new sec_sync_at();
				do_sync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}




	/**
	 * super is not called, so Back never closes the screen; it is closed only by finish() in
	 * onPostExecute.
	 */
	@Override
	public void onBackPressed() {
		Toast.makeText(context,"Trwa synchronizacja..", Toast.LENGTH_SHORT).show();
	}

	
	private class sec_sync_at extends AsyncTask<String, Integer, String> {
		/**
		 * With progressA_max = 2, bar A shows 100/2 = 50 during downloads and 200/2 = 100 during
		 * imports. The value passed to publishProgress is ignored; onProgressUpdate reads these
		 * fields instead.
		 */
		int progressA_pos, progressA_max = 2, progressB_pos, progressB_max;
		String progressA_message = "Pobieranie z serwera:", progressB_message = "Import tabel: ...";
		/**
		 * Zero means no error so far; the loops and sends below run only while it stays zero.
		 */
		int nError;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressA_pos = 0;
			progressB_pos = 0;
			txt1.setText(progressA_message);
			txt2.setText(progressB_message);
		}
		
		@Override
		protected String doInBackground(String... sParem) {
			String sError = "";
			String[] fList, tList, list1, list2;
			String sesDevId; 
			sec_sync sync = new sec_sync(context);
			
			// The device id is passed with every send and every table download.
			sesDevId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			
			// kontrahent powiazany z dokumentem
			String zo = "";
			Cursor cursor = null;
			sec_SQLite mtable = new sec_SQLite(context, false);
			// Reads the khid of the document row; zo stays "" when no row or a null value comes
			// back.
			cursor = mtable.select_one_field("ses_"+tag, "khid", "id"+tag+" = "+id);
			if(cursor.getCount() > 0 && !cursor.isNull(0))
				zo = cursor.getString(0);
			
			if (cursor != null) cursor.close();
			mtable.close();
			mtable = new sec_SQLite(context, false);
			list1 = new String[]{"idkh"};
			// Every matching ses_kh id is copied into list2, from which the XML payload is built.
			cursor = mtable.select_obj("ses_kh", list1, "idkh = "+zo);
			
			if(cursor!=null && cursor.getCount() > 0) {
				list2 = new String[cursor.getCount()];
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					list2[i] = cursor.getString(0);
				}

				sec_sync_xml mxml = new sec_sync_xml();
				zo = mxml.xml_data_kh(context, list2);
				nError = sync.sec_sync_ou_loud_send_xml(zo, "kh", sesDevId);
			}

			if (cursor != null) cursor.close();
			mtable.close();
			// Each download stage is preceded by sec_clean_dir and followed by an import pass over
			// context.fileList().
			sync.sec_clean_dir();
			// The sends and each loop set nError, and each later stage checks it, so one failure
			// (a send's too) skips all remaining stages.
			for(int i = 0; (tList = new String[]{"khid"}).length > i && nError == 0; i++) {
				// For a one-entry list, i = 0 gives (0+1)*100/1 = 100, so bar B jumps straight to
				// full.
				progressB_pos = (i+1)*100 / tList.length;
				progressB_message = "Tabela: "+tList[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sync.sec_sync_in_loud_get_file(tList[i], sesDevId);
			}
			fList = context.fileList();
			// One CSV import is run per file in the app's private files directory; the first
			// nonzero result ends the loop.
			for(int j = 0; fList.length > j && nError == 0; j++) {
				progressB_pos = (j+1)*100 / fList.length;
				progressB_message = "Plik: "+fList[j];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sync.sec_sync_in_loud_get_csv(context, fList[j]);
			}
				
			// dokument
			zo = "";
			cursor = null;
			mtable = new sec_SQLite(context, false);
			list1 = new String[]{"id"+tag};
			// Selects the document row itself by its key; it is sent only if every earlier stage
			// returned 0.
			cursor = mtable.select_obj("ses_"+tag, list1, "id"+tag+" = "+id);
			
			if(cursor!=null && cursor.getCount() > 0 && nError == 0) {
				list2 = new String[cursor.getCount()];
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					list2[i] = cursor.getString(0);
				}

				sec_sync_xml mxml = new sec_sync_xml();
				zo = mxml.xml_data_zo(context, list2);
				nError = sync.sec_sync_ou_loud_send_xml(zo, "zo", sesDevId);
			}

			if (cursor != null) cursor.close();
			mtable.close();
			sync.sec_clean_dir();
			// Downloads the single table named tag+"id" for the document just sent.
			for(int i = 0; (tList = new String[]{tag+"id"}).length > i && nError == 0; i++) {
				progressB_pos = (i+1)*100 / tList.length;
				progressB_message = "Tabela: "+tList[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sync.sec_sync_in_loud_get_file(tList[i], sesDevId);
			}
			fList = context.fileList();
			for(int j = 0; fList.length > j && nError == 0; j++) {
				progressB_pos = (j+1)*100 / fList.length;
				progressB_message = "Plik: "+fList[j];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sync.sec_sync_in_loud_get_csv(context, fList[j]);
			}
			
			
			
			// tabele pomocnicze
			List<String> lista = new ArrayList<String>();	
			// These auxiliary tables are fetched on every run, whatever the document.
			lista.add("doctype");
			lista.add("conf");
			lista.add("sm");

			sync.sec_clean_dir();
			// GET DATA
			for(int i = 0; (tList = lista.toArray(new String[lista.size()])).length > i && nError == 0; i++) {
				progressB_pos = (i+1)*100 / tList.length;
				progressB_message = "Tabela: "+tList[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sync.sec_sync_in_loud_get_file(tList[i], sesDevId);
			}
			fList = context.fileList();
			for(int j = 0; fList.length > j && nError == 0; j++) {
				progressB_pos = (j+1)*100 / fList.length;
				progressB_message = "Plik: "+fList[j];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sync.sec_sync_in_loud_get_csv(context, fList[j]);
			}
			
			// Codes not listed here, 0 included, leave sError empty, which onPostExecute treats as
			// success.
			switch (nError) {
				case 1001:
					sError = "GET: Błąd w strukturze strumienia przychodzącego (SEND)";
					break;
				case 1002:
					sError = "GET: Błąd w strukturze strumienia przychodzącego (nieprawidłowa dlugosc obiektu danych)";
					break;
				case 1003:
					sError = "GET: Błąd w strukturze strumienia przychodzącego (SEND_END)";
					break;
				case 201:
				case 1010:
					sError = "GET: EAI_NODATA (No address associated with 'hostname')";
					break;
				case 202:
				case 1020:
					sError = "GET: ENETUNREACH (Network is unreachable)";
					break;
				case 1030:
					sError = "GET: ENOENT (No such file or directory)";
					break;
				case 34343: // the server did not confirm what was sent
				case 1040:
					sError = "GET: -- brak opisu błędu --";
					break;
				case 1090:
					sError = "GET: Błąd w strukturze strumienia przychodzącego (SEND_END)";
					break;
				case 19991:
					sError = "GET: Urządzenie nie przypisane do ućytkownika systemu.";
					break;
				case 19992:
					sError = "GET: Urządzenie zablokowane.";
					break;
				case 19993:
					sError = "GET: Przerwa techniczna.";
					break;
				case 19999:
					sError = "GET: Błąd autoryzacji.";
					break;
			}
			return sError;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// Runs on the UI thread and shows whichever field values the background thread set
			// last.
			proBar1.setProgress(progressA_pos);
			proBar2.setProgress(progressB_pos);
			
			txt1.setText(progressA_message);
			txt2.setText(progressB_message);
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty result is turned into the completion message.
			if (result.equals(""))
				result = "Wczytywanie zakomczone";
			
			// drop_temp_pn runs after every run, whether it succeeded or failed, before the result
			// is shown.
			sec_SQLite mtable = new sec_SQLite(context, true);
			mtable.drop_temp_pn();
			mtable.close();
				
			txt1.setText(result);
			Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			// The view is looked up in this activity's own layout; when it is not found, the
			// last-sync label is skipped.
			TextView ac_text_sync = (TextView) findViewById(R.id.ac_lastupdate);
			if(ac_text_sync != null) ac_text_sync.setText("Ostatnia synchronizacja: "+sec_flying_methods.sec_last_sync(context));		
			finish();
		}

	}
	
}
