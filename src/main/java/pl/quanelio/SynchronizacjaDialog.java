/*
 * Runs a two-way synchronization behind a progress screen. onCreate binds two labels and progress
 * bars, then starts sec_sync_at on the thread pool. Its doInBackground first sends locally changed
 * records of each enabled kind as XML. For several kinds, each send is followed at once by
 * fetching the matching server tables and importing every file in the app's private files
 * directory. It then fetches and imports a fixed sequence of tables, with the tag list from
 * License.buildSynchronizationSet deciding which phases run. The shared nError field stops pending
 * downloads once it is nonzero and picks the message onPostExecute shows before closing the
 * activity.
 */
package pl.quanelio;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that stays open for the whole run: it owns the views the inner task writes to, and
 * onPostExecute closes it when the task ends.
 */
public class SynchronizacjaDialog extends Activity {

	/**
	 * proBar1 shows the phase, 50 while fetching from the server and 100 while importing files;
	 * proBar2 shows the position within the current table or file list. The runnable in onCreate
	 * assigns them before the task starts.
	 */
	ProgressBar proBar1, proBar2, proBar3;
	/**
	 * txt1 carries the phase label and, at the end, the result message; txt2 names the table or
	 * file being processed.
	 */
	TextView txt1,txt2;
	Activity activity;
	/**
	 * Application context, passed to every database, XML, file and toast call made by the task.
	 */
	Context context;
	Handler handler;

	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_synchronizacja);

		this.context = this.getApplicationContext();
		activity = this;
		
		// onCreate already runs on the UI thread, so runOnUiThread runs this body at once. The
		// views must be found before the task starts, because onPreExecute writes to txt1 and
		// txt2. THREAD_POOL_EXECUTOR runs the task without queuing behind other AsyncTasks on the
		// default serial executor. The empty parameter array is never read.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				proBar1 = (ProgressBar) findViewById(R.id.proBar1);
				proBar2 = (ProgressBar) findViewById(R.id.proBar2);
				proBar3 = (ProgressBar) findViewById(R.id.proBar3);

				txt1 = (TextView) findViewById(R.id.sync_tytul1);
				txt2 = (TextView) findViewById(R.id.sync_tytul2);
				
				// wywolanie asynctaska do komunikacji
				new sec_sync_at().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
				
			}
		});
		
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key cannot close the activity while the task runs.
		Toast.makeText(context, "Trwa synchronizacja..", Toast.LENGTH_SHORT).show();
	}
	
	// ----------------------------------------------------------------------------------------
	// Asynctask
	// ----------------------------------------------------------------------------------------
	
	private class sec_sync_at extends AsyncTask<String, Integer, String> {

		/**
		 * Divides the fixed 100 and 200 used below, giving the phase bar 100 / 2 = 50 during
		 * server downloads and 200 / 2 = 100 during file import.
		 */
		int progressA_max = 2;
		int progressA_pos;
		/**
		 * Initial labels shown by onPreExecute; the loops overwrite them before each
		 * publishProgress call.
		 */
		String progressA_message = "Pobieranie z serwera:";
		int progressB_max;
		int progressB_pos;
		String progressB_message = "Import tabel: ...";

		/**
		 * Result code of the latest send, download or import, where 0 means success. Sends assign
		 * it without checking it first, while every download and import loop requires it to be 0
		 * before each step. Its value at the end picks the message returned by doInBackground.
		 */
		int nError;

		/**
		 * Runs on the UI thread before doInBackground starts, resetting both positions and showing
		 * the starting labels.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressA_pos = 0;
			progressB_pos = 0;
			txt1.setText(progressA_message);
			txt2.setText(progressB_message);
		}

		@Override
		protected String doInBackground(String... params) {

			// A single sec_sync instance performs every send, table download, file import and
			// directory clean in this run. tList, built just below, holds the tags that switch
			// each phase on.
			sec_sync sec_sync = new sec_sync(context);

			// The device's ANDROID_ID goes with every XML send and every table download, so the
			// server can tell which device is synchronizing.
			String sesDevId = Settings.Secure.getString(
					getContentResolver(),Settings.Secure.ANDROID_ID);

			// ---------------------------------------------------------------------------------------
			// BUDOWANIE ZESTAWU
			// ---------------------------------------------------------------------------------------

			List<String> tList = License.buildSynchronizationSet(context);

			// ----------------------------------------------
			// ZAPIS DANYCH
			// ----------------------------------------------

			// delzd
			if (tList.contains("delzd")) {

				// Each phase opens its own sec_SQLite and closes it at the end of its block, so no
				// connection is shared between phases.
				sec_SQLite sec_db = new sec_SQLite(context, false);
				Cursor mCursor;
				String[] cols;
				cols = new String[] {"zadanieid","kod"};
				// Rows flagged deleted = 1 are sent one by one as delete requests before anything
				// else is synchronized.
				mCursor = sec_db.select_obj("ses_zd", cols, "deleted = 1");
				String[] zadanieid;

				if (mCursor.getCount() > 0) {
					zadanieid = new String[1];
					for (int i = 0; i < mCursor.getCount(); ++i) {
						mCursor.moveToPosition(i);
						zadanieid[0] = mCursor.getString(0);

						sec_sync_xml secXML = new sec_sync_xml();
						String zdS = secXML.xml_data_zd_delete(context, zadanieid);

						// The result of each send overwrites nError and is not checked before the
						// next row, so every flagged row is tried and only the last row's code
						// survives the block.
						nError = sec_sync.sec_sync_ou_loud_send_xml(zdS,"delzd",sesDevId);
						if (nError != 0) {
						} else {
							// Local rows are removed only after the server accepted the delete.
							// For zadanieid 15 this removes "zadanieid = 15" from ses_zd and "idzd
							// = 15" from ses_op, while a rejected row keeps its flag and is picked
							// up again next run.
							sec_db.delete_obj("ses_zd", "zadanieid = " + zadanieid[0]);
							sec_db.delete_obj("ses_op", "idzd = " + zadanieid[0]);
						}
						

						// A fresh one-element array per row means each XML request carries exactly
						// one id.
						zadanieid = new String[1];

					}

				}
				// Cursor and database are closed whether or not any row matched.
				if (mCursor != null) {
					mCursor.close();
				}
				sec_db.close();
			
			}
			
			// ----------------------------------------------
			// ZAPIS DANYCH
			// ----------------------------------------------

			if (tList.contains("kh")) {

				sec_SQLite sec_db = new sec_SQLite(context, false);
				Cursor mCursor;
				String[] cols;
				cols = new String[] {"idkh","nazwa"};
				// Picks new customers (negative idkh with a non-empty name) and existing ones with
				// _STATUS 2. For example idkh -3 named "A" and idkh 12 with status 2 are both
				// sent, but idkh -4 with an empty name is not.
				mCursor = sec_db.select_obj("ses_kh", cols,
						"(idkh < 0 AND length(nazwa) > 0) OR (idkh > 0 AND _STATUS = 2)");
				String[] idkhS;

				if (mCursor != null && mCursor.getCount() > 0) {
					idkhS = new String[1];
					for (int i = 0; i < mCursor.getCount(); ++i) {
						mCursor.moveToPosition(i);
						idkhS[0] = mCursor.getString(0);

						sec_sync_xml secXML = new sec_sync_xml();
						String khS = secXML.xml_data_kh(context, idkhS);

						// Each customer goes in its own request, and as in the delete phase only
						// the last row's result is left in nError.
						nError = sec_sync.sec_sync_ou_loud_send_xml(khS,"kh",sesDevId);
						if (nError != 0) {
						} else {
						}
						

						idkhS = new String[1];

					}

				}
				if (mCursor != null) {
					mCursor.close();
				}
				sec_db.close();

				// sec_clean_dir is called before every table download in this method, so each
				// import loop works on the directory as the clean leaves it plus the files just
				// fetched.
				sec_sync.sec_clean_dir();

				List<String> tList1 = new ArrayList();
				int i;

				// TABELE
				if (tList.contains("kh")) {
					// Both checks repeat the enclosing condition, so khid and adid are always
					// fetched, in that order, whenever this phase runs.
					tList1.add("khid");
				}
				if (tList.contains("kh")){
					tList1.add("adid");}

				i = 0;

				String[] tList2 = new String[tList1.size()];
				String[] t_list = tList1.toArray(tList2);
				// Fetching starts only if nError is still 0. A failed last customer send therefore
				// skips both tables, and a failed khid download skips adid and the import below.
				while (t_list.length > i && nError == 0) {
					// progressB_pos is the percentage of the list done: with khid and adid it
					// reads 50 for the first table and 100 for the second.
					progressB_pos = ((i + 1) * 100) / t_list.length;
					progressB_message = "Tabela: "+ t_list[i];
					// 100 / 2 = 50, the phase bar value for fetching from the server.
					progressA_pos = 100/progressA_max;
					progressA_message = "Pobieranie z serwera:";
					publishProgress(progressA_pos);
					nError = sec_sync.sec_sync_in_loud_get_file(t_list[i],sesDevId);
					i++;

					if (nError != 0) {
					} else {
					}
				}

				// PLIKI
				i = 0;
				String[] dList; // directory content
				// fileList() returns every name in the app's private files directory, and each of
				// them is passed to sec_sync_in_loud_get_csv, whatever the file is.
				dList = context.fileList();
				while (dList.length > i && nError == 0) {
					// With five files the bar reads 20, 40, 60, 80, 100. An empty directory skips
					// the loop, so the division by dList.length never sees zero.
					progressB_pos = ((i + 1) * 100) / dList.length;
					progressB_message =	"Plik: "+ dList[i];
					// 200 / 2 = 100 marks the import step on the phase bar.
					progressA_pos = 200/progressA_max;
					progressA_message = "Zapisywanie danych:";
					publishProgress(progressA_pos);
					nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
					i++;

					if (nError != 0) {
					} else {
					}
				}
			}

			// For each changed document the send is followed at once by fetching dkid and the dk
			// header table, each with its own import. If no row qualifies, nothing is fetched in
			// this phase.
			if (tList.contains("dk")) {

				sec_SQLite sec_db = new sec_SQLite(context, false);
				Cursor mCursor;
				String[] cols;
				cols = new String[] { "idzo", "kod" };
				// Documents with _STATUS 40 or 41 and a non-negative khid are the ones sent.
				mCursor = sec_db.select_obj("ses_dk", cols, "(_STATUS = 40 OR _STATUS = 41) AND khid >= 0");
				String[] idzoS;

				if (mCursor != null && mCursor.getCount() > 0) {
					idzoS = new String[1];
					for (int i = 0; i < mCursor.getCount(); ++i) {
						mCursor.moveToPosition(i);
						idzoS[0] = mCursor.getString(0);

						sec_sync_xml secXML = new sec_sync_xml();
						String zoS = secXML.xml_data_dk(context, idzoS);

						// This plain assignment replaces whatever nError held, so a successful
						// send here clears an error left by an earlier phase and lets the
						// downloads below run again.
						nError = sec_sync.sec_sync_ou_loud_send_xml(zoS, "dk",sesDevId);
						if (nError != 0) {
						} else {
						}
						idzoS = new String[1];

						List<String> tList1 = new ArrayList();
						int i2 = 0;

						// TABELE
						if (tList.contains("dk")) {
							// Always added, since this code is reached only when tList contains
							// dk.
							tList1.add("dkid");
						}

						sec_sync.sec_clean_dir();
						String[] tList2 = new String[tList1.size()];
						String[] t_list = tList1.toArray(tList2);
						// The download depends on the code from this row's send. With three
						// documents, dkid is fetched and the directory imported three times.
						while (t_list.length > i2 && nError == 0) {
							progressB_pos = ((i2 + 1) * 100) / t_list.length;
							progressB_message = "Tabela: "+ t_list[i2];
							progressA_pos = 100/progressA_max;
							progressA_message = "Pobieranie z serwera:";
							publishProgress(progressA_pos);
							nError = sec_sync.sec_sync_in_loud_get_file(
									t_list[i2], sesDevId);
							i2++;

						}

						// PLIKI
						int j = 0;
						String[] dList; // directory content
						dList = context.fileList();
						while (dList.length > j && nError == 0) {
							progressB_pos = ((j + 1) * 100) / dList.length;
							progressB_message = "Plik: " + dList[j];
							progressA_pos = 200/progressA_max;
							progressA_message = "Zapisywanie danych:";
							publishProgress(progressA_pos);
							nError = sec_sync.sec_sync_in_loud_get_csv(context,
									dList[j]);
							j++;

							if (nError != 0) {
							} else {
							}
						}

						// Second step for the same row: the dk header table, fetched after dkid
						// has been imported.
						List<String> tList3 = new ArrayList();

						// TABELE
						if (tList.contains("dk")) {
							tList3.add("dk");
						}

						int p = 0;

						sec_sync.sec_clean_dir();
						String[] tList0 = new String[tList3.size()];
						String[] t_list0 = tList3.toArray(tList0);
						while (t_list0.length > p && nError == 0) {
							// Log.wtf writes the header table name before each such download.
							Log.wtf("synchro header", t_list0[p]);
							progressB_pos = ((p + 1) * 100) / t_list0.length;
							progressB_message = "Tabela: "+ t_list0[p];
							progressA_pos = 100/progressA_max;
							progressA_message = "Pobieranie z serwera:";
							publishProgress(progressA_pos);
							nError = sec_sync.sec_sync_in_loud_get_file(
									t_list0[p], sesDevId);
							p++;

							if (nError != 0) {
							} else {
							}

						}
						// Emptied after use; a new list is built for the next row anyway.
						tList3.clear();

						// PLIKI
						j = 0;
						String[] dList0; // directory content
						dList0 = context.fileList();
						while (dList0.length > j && nError == 0) {
							progressB_pos = ((j + 1) * 100) / dList0.length;
							progressB_message = "Plik: "+ dList0[j];
							progressA_pos = 200/progressA_max;
							progressA_message = "Zapisywanie danych:";
							publishProgress(progressA_pos);
							nError = sec_sync.sec_sync_in_loud_get_csv(context,dList0[j]);
							j++;

							if (nError != 0) {
							} else {
							}
						}
					}
				}
				// Closed only after all rows are processed, because the loop reads the cursor by
				// position throughout.
				if (mCursor != null) {
					mCursor.close();
				}
				sec_db.close();
			}

			// Clears temporary pn rows, then sends each pending pn record and pulls pnid after
			// every send.
			if (tList.contains("pn")) {

				sec_SQLite sec_db = new sec_SQLite(context, false);
				Cursor mCursor;
				String[] cols;
				// cols holds one element, the four names joined by commas, and is passed to
				// select_obj unchanged.
				cols = new String[] {"idpn, typ, _STATUS, kod"};

				// Usuniecie temp_pn
				Cursor f = sec_db.select_one_field("ses_pn", "*", "typ = 3");
				int i = 0;
				// delete_obj runs once per counted row, each time with the same typ = 3 condition.
				// With no typ 3 rows it does not run at all.
				while (i < f.getCount()) {
					sec_db.delete_obj("ses_pn","typ = 3");
					i++;
				}
				if(f!=null){f.close();}

				// Records with a non-negative khid and _STATUS of 40 or more are sent.
				mCursor = sec_db.select_obj("ses_pn", cols, " khid >= 0 AND _STATUS >= 40");
				String[] idpnS;

				if (mCursor != null && mCursor.getCount() > 0) {

					idpnS = new String[1];
					for (i = 0; i < mCursor.getCount(); ++i) {
						mCursor.moveToPosition(i);
						idpnS[0] = mCursor.getString(0);

						sec_sync_xml secXML = new sec_sync_xml();
						String pnS = secXML.xml_data_pn(context, idpnS);

						// As in the dk phase, this result replaces nError and gates the pnid
						// download that follows for this record.
						nError = sec_sync.sec_sync_ou_loud_send_xml(pnS, "pn",sesDevId);
						if (nError != 0) {
						} else {
						}

						idpnS = new String[1];

						// ----------------------------------------------
						// ODBIERANIE DANYCH
						// ----------------------------------------------

						List<String> tList1 = new ArrayList();

						// TABELE
						if (tList.contains("pn")) {
							// Always added here; only pnid is fetched per record, and the pn
							// header table is fetched later in the download section.
							tList1.add("pnid");
						}

						int i2 = 0;

						// TABELE
						sec_sync.sec_clean_dir();
						String[] tList2 = new String[tList1.size()];
						String[] t_list = tList1.toArray(tList2);
						// One table, so progressB_pos is (0 + 1) * 100 / 1 = 100 for the whole
						// fetch.
						while (t_list.length > i2 && nError == 0) {
							progressB_pos = ((i2 + 1) * 100) / t_list.length;
							progressB_message = "Tabela: "+ t_list[i2];
							progressA_pos = 100/progressA_max;
							progressA_message = "Pobieranie z serwera:";
							publishProgress(progressA_pos);
							nError = sec_sync.sec_sync_in_loud_get_file(t_list[i2], sesDevId);
							i2++;

						}

						// PLIKI
						int j = 0;
						String[] dList; // directory content
						dList = context.fileList();
						while (dList.length > j && nError == 0) {
							progressB_pos = ((j + 1) * 100) / dList.length;
							progressB_message = "Plik: " + dList[j];
							progressA_pos = 200/progressA_max;
							progressA_message = "Zapisywanie danych:";
							publishProgress(progressA_pos);
							nError = sec_sync.sec_sync_in_loud_get_csv(context,dList[j]);
							j++;

							if (nError != 0) {
							} else {
							}
						}

					}
				}
				if (mCursor != null) {
					mCursor.close();
				}
				sec_db.close();
			}

			// Sends every stored mg document and removes each accepted one, with its ses_mz rows,
			// from the device.
			if (tList.contains("mg")) {

				sec_SQLite sec_db = new sec_SQLite(context, false);
				Cursor mCursor;
				String[] cols;
				cols = new String[] { "idmg", "kod" };
				// A null condition selects every ses_mg row, so whatever is still stored is resent
				// on each run.
				mCursor = sec_db.select_obj("ses_mg", cols, null);
				String[] idpnS;

				if (mCursor != null && mCursor.getCount() > 0) {

					idpnS = new String[1];
					for (int i = 0; i < mCursor.getCount(); ++i) {
						mCursor.moveToPosition(i);
						idpnS[0] = mCursor.getString(0);

						sec_sync_xml secXML = new sec_sync_xml();
						String mgS = secXML.xml_data_mg(context, idpnS);

						// Only a 0 result leads to the local deletes below; a failed document
						// stays in ses_mg and is selected again next time.
						nError = sec_sync.sec_sync_ou_loud_send_xml(mgS, "mg",sesDevId);

						if (nError != 0) {
						} else {
							// Sent: the document leaves the device. The results are only written to the log.
							Log.wtf("123 "+idpnS[0], ""+sec_db.delete_obj("ses_mg", "idmg = " + idpnS[0]));
							Log.wtf("123 "+idpnS[0], ""+sec_db.delete_obj("ses_mz", "idmg = " + idpnS[0]));
						}

						idpnS = new String[1];

					}

				}
				if (mCursor != null) {
					mCursor.close();
				}
				// This runs after the mg loop whether or not any ses_mg row was selected, unless its last send failed.
				if (nError == 0) sec_db.delete_obj("ses_dw", null);
				sec_db.close();
			}

			if (tList.contains("zo")) {

				// Same pattern as the dk phase, applied to ses_zo: for each order a send, then the
				// zoid download and import, then the zo header download and import.
				sec_SQLite sec_db = new sec_SQLite(context, false);
				Cursor mCursor;
				String[] cols;
				cols = new String[] { "idzo", "kod" };
				// Orders with _STATUS 20 or 21 and a non-negative khid are sent.
				mCursor = sec_db.select_obj("ses_zo", cols,
						"(_STATUS = 20 OR _STATUS = 21) AND khid >= 0");
				String[] idzoS;

				if (mCursor != null && mCursor.getCount() > 0) {
					idzoS = new String[1];
					for (int i = 0; i < mCursor.getCount(); ++i) {
						mCursor.moveToPosition(i);
						idzoS[0] = mCursor.getString(0);

						sec_sync_xml secXML = new sec_sync_xml();
						String zoS = secXML.xml_data_zo(context, idzoS);

						// The send result replaces nError and gates this order's zoid and zo
						// downloads.
						nError = sec_sync.sec_sync_ou_loud_send_xml(zoS, "zo",sesDevId);
						if (nError != 0) {
						} else {
						}
						idzoS = new String[1];

						List<String> tList1 = new ArrayList();
						int i2 = 0;

						// TABELE
						if (tList.contains("zo")) {
							// Always added, as this block needs zo in tList.
							tList1.add("zoid");
						}

						sec_sync.sec_clean_dir();
						String[] tList2 = new String[tList1.size()];
						String[] t_list = tList1.toArray(tList2);
						while (t_list.length > i2 && nError == 0) {
							progressB_pos = ((i2 + 1) * 100) / t_list.length;
							progressB_message = "Tabela: "+ t_list[i2];
							progressA_pos = 100/progressA_max;
							progressA_message = "Pobieranie z serwera:";
							publishProgress(progressA_pos);
							nError = sec_sync.sec_sync_in_loud_get_file(
									t_list[i2], sesDevId);
							i2++;

						}

						// PLIKI
						int j = 0;
						String[] dList; // directory content
						dList = context.fileList();
						while (dList.length > j && nError == 0) {
							progressB_pos = ((j + 1) * 100) / dList.length;
							progressB_message = "Plik: " + dList[j];
							progressA_pos = 200/progressA_max;
							progressA_message = "Zapisywanie danych:";
							publishProgress(progressA_pos);
							nError = sec_sync.sec_sync_in_loud_get_csv(context,
									dList[j]);
							j++;

							if (nError != 0) {
							} else {
							}
						}

						List<String> tList3 = new ArrayList();

						// TABELE
						if (tList.contains("zo")) {
							// Header table for orders, fetched only after zoid has been imported
							// for the same row.
							tList3.add("zo");
						}

						int p = 0;

						sec_sync.sec_clean_dir();
						String[] tList0 = new String[tList3.size()];
						String[] t_list0 = tList3.toArray(tList0);
						while (t_list0.length > p && nError == 0) {
							Log.wtf("synchro header", t_list0[p]);
							progressB_pos = ((p + 1) * 100) / t_list0.length;
							progressB_message = "Tabela: "+ t_list0[p];
							progressA_pos = 100/progressA_max;
							progressA_message = "Pobieranie z serwera:";
							publishProgress(progressA_pos);
							nError = sec_sync.sec_sync_in_loud_get_file(
									t_list0[p], sesDevId);
							p++;

							if (nError != 0) {
							} else {
							}

						}
						tList3.clear();

						// PLIKI
						j = 0;
						String[] dList0; // directory content
						dList0 = context.fileList();
						while (dList0.length > j && nError == 0) {
							progressB_pos = ((j + 1) * 100) / dList0.length;
							progressB_message = "Plik: "+ dList0[j];
							progressA_pos = 200/progressA_max;
							progressA_message = "Zapisywanie danych:";
							publishProgress(progressA_pos);
							nError = sec_sync.sec_sync_in_loud_get_csv(context,dList0[j]);
							j++;

							if (nError != 0) {
							} else {
							}
						}
					}
				}
				if (mCursor != null) {
					mCursor.close();
				}
				sec_db.close();
			}

			// wysylka zadan, potem wyzerowanie _STATUS w ses_zd

			if (tList.contains("zd")) {

				// Sends pending tasks, pulls zdid and opid after each one, and finally resets
				// _STATUS in ses_zd when every row went through.
				sec_SQLite sec_db = new sec_SQLite(context, false);
				Cursor mCursor;
				String[] cols;
				cols = new String[] { "zadanieid", "kod" };
				// Selects new tasks (negative zadanieid) and existing ones with _STATUS 1, as long
				// as idkh is non-negative. For example zadanieid -2, and zadanieid 9 with status
				// 1, both qualify.
				mCursor = sec_db.select_obj("ses_zd", cols,
						"(zadanieid < 0 OR (zadanieid > 0 AND _STATUS =1)) AND idkh >= 0");
				String[] idzdS;
				// Remembers a failure in any row, since nError itself is overwritten by the next
				// row's send and could return to 0.
				boolean zdFailed = false;

				if (mCursor != null && mCursor.getCount() > 0) {
					idzdS = new String[1];
					for (int i = 0; i < mCursor.getCount(); ++i) {
						mCursor.moveToPosition(i);
						idzdS[0] = mCursor.getString(0);

						sec_sync_xml secXML = new sec_sync_xml();
						String zdS = secXML.xml_data_zd(context, idzdS);

						nError = sec_sync.sec_sync_ou_loud_send_xml(zdS, "zd",sesDevId);
						// The id array is replaced before the result is examined; it is not used
						// again in this iteration.
						idzdS = new String[1];
						if (nError != 0) {
						} else {
						}

						List<String> tList1 = new ArrayList();
						int i2 = 0;

						// TABELE
						if (tList.contains("zd")) {
							// Two tables per row, zdid then opid. A failed zdid download skips
							// opid and the import.
							tList1.add("zdid");
							tList1.add("opid");
						}

						sec_sync.sec_clean_dir();
						String[] tList2 = new String[tList1.size()];
						String[] t_list = tList1.toArray(tList2);
						// With both tables listed, progressB_pos reads 50 for zdid and 100 for
						// opid.
						while (t_list.length > i2 && nError == 0) {
							progressB_pos = ((i2 + 1) * 100) / t_list.length;
							progressB_message = "Tabela: "+ t_list[i2];
							progressA_pos = 100/progressA_max;
							progressA_message = "Pobieranie z serwera:";
							publishProgress(progressA_pos);
							nError = sec_sync.sec_sync_in_loud_get_file(
									t_list[i2], sesDevId);
							i2++;

						}

						// PLIKI
						int j = 0;
						String[] dList; // directory content
						dList = context.fileList();
						while (dList.length > j && nError == 0) {
							progressB_pos = ((j + 1) * 100) / dList.length;
							progressB_message = "Plik: "+ dList[j];
							progressA_pos = 200/progressA_max;
							progressA_message = "Zapisywanie danych:";
							publishProgress(progressA_pos);
							nError = sec_sync.sec_sync_in_loud_get_csv(context,
									dList[j]);
							j++;

							if (nError != 0) {
							} else {
							}
						}
						// Checked after the row's send, both downloads and the import, so a
						// failure at any of these steps marks the run.
						if (nError != 0) zdFailed = true;
					}
				}
				// This runs once after the loop, and only when no send or download above
				// failed, so unsent tasks keep their status for the next run.
				String[] headers = { "_STATUS" };
				String[] values = { "0" };
				// A null condition makes update_obj set _STATUS to 0 on every ses_zd row, not only
				// those sent; its return value is only logged.
				if (!zdFailed) Log.wtf("_status", ""
						+ sec_db.update_obj("ses_zd",
								headers, values, null));

				if (mCursor != null) {
					mCursor.close();
				}
				sec_db.close();
			}

			// wyslanie kontrahentow z adresami o ujemnych idad

			if (tList.contains("kh")) {
				sec_SQLite sec_db = new sec_SQLite(context, false);
				Cursor mCursor;
				String[] cols;
				cols = new String[] { "idkh" };
				// Gathers the idkh of every ses_ad row with _STATUS 2 and a negative idad, so that
				// those customers can be sent together.
				mCursor = sec_db.select_obj("ses_ad", cols, "_STATUS = 2 AND idad < 0", "idkh",
						"idkh");
				String[] idkhS;

				if (mCursor != null && mCursor.getCount() > 0) {
					// The array is sized to the row count and filled in cursor order, so rows with
					// idkh 4 and 7 give a two-element array. Unlike the earlier kh phase, one
					// request carries all of them.
					idkhS = new String[mCursor.getCount()];
					for (int i = 0; i < mCursor.getCount(); ++i) {
						mCursor.moveToPosition(i);
						idkhS[i] = mCursor.getString(0);
					}

					sec_sync_xml secXML = new sec_sync_xml();
					String khS = secXML.xml_data_kh(context, idkhS);

					// A failure here is stored in nError and stops the downloads below, while a
					// success does not clear an earlier error.
					int nSend = sec_sync.sec_sync_ou_loud_send_xml(khS, "kh",sesDevId);
					if (nSend != 0) nError = nSend;
				}
				if (mCursor != null) {
					mCursor.close();
				}
				sec_db.close();
			}

			// ----------------------------------------------
			// ODBIERANIE DANYCH
			// ----------------------------------------------

			List<String> tList1 = new ArrayList();
			// From here each tag in tList triggers, in a fixed order from ad to wl, one download
			// stage followed by an import of the whole files directory. No send runs after this
			// point, so once nError is nonzero it stays nonzero and every later download and
			// import is skipped.
			int i;

			// Adresy
			if (tList.contains("ad"))
			{
				tList1.add("ad");
			}

			i = 0;

			// TABELE
			sec_sync.sec_clean_dir();
			// Sizing the target array to the list makes toArray fill it directly; an empty list
			// gives a zero-length array and the loop does not run.
			String[] tList2 = new String[tList1.size()];
			String[] t_list = tList1.toArray(tList2);
			while (t_list.length > i && nError == 0) {
				// Log.wtf writes the header table name before each download, so the log shows how
				// far the run got when nError stopped it.
				Log.wtf("synchro header", t_list[i]);
				progressB_pos = ((i + 1) * 100) / t_list.length;
				progressB_message = "Tabela: "+ t_list[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			String[] dList; // directory content
			// dList is reused by every later stage and refreshed from fileList() right before each
			// import, so files fetched by the latest download are included.
			dList = context.fileList();
			while (dList.length > i && nError == 0) {
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: "+ dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// doctype

			List<String> tList3 = new ArrayList();

			// TABELE
			if (tList.contains("doctype")) {
				tList3.add("doctype");
			}
			i = 0;
			// An absent tag leaves the list empty and skips the fetch, but the import loop that
			// follows does not check the tag and still runs over whatever fileList() returns, as
			// long as nError is 0.
			sec_sync.sec_clean_dir();

			String[] tList0 = new String[tList3.size()];
			String[] t_list0 = tList3.toArray(tList0);
			while (t_list0.length > i && nError == 0) {
				Log.wtf("synchro header", t_list0[i]);
				progressB_pos = ((i + 1) * 100) / t_list0.length;
				progressB_message = "Tabela: "+ t_list0[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list0[i], sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0) {
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: "+ dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// conf

			List<String> tList32 = new ArrayList();

			// TABELE
			if (tList.contains("conf"))
			{	tList32.add("conf");	}
			i = 0;
			// conf stage, one table: progressB_pos is 100 for its single fetch.
			sec_sync.sec_clean_dir();
			String[] tList4 = new String[tList32.size()];
			String[] t_list1 = tList32.toArray(tList4);
			while (t_list1.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list1[i]);
				progressB_pos = ((i + 1) * 100) / t_list1.length;
				progressB_message = "Tabela: "+ t_list1[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list1[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			// Runs even when conf was not in tList, over the files present after the clean.
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// ck

			List<String> tList33 = new ArrayList();

			// TABELE
			if (tList.contains("ck"))
			{	tList33.add("ck");	}
			i = 0;
			// ck stage; like every stage here it starts with its own clean, so an import never
			// sees files meant for an earlier stage after that clean.
			sec_sync.sec_clean_dir();
			String[] tList5 = new String[tList33.size()];
			String[] t_list2 = tList33.toArray(tList5);
			while (t_list2.length > i && nError == 0)
			{
				// The name logged here matches the table passed to the download two lines below.
				Log.wtf("synchro header", t_list2[i]);
				progressB_pos = ((i + 1) * 100) / t_list2.length;
				progressB_message = "Tabela: "+ t_list2[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list2[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			// fileList() is read once after the download, so the array holds the names present at
			// that moment.
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// cn

			List<String> tList34 = new ArrayList();

			// TABELE
			if (tList.contains("cn"))
			{	tList34.add("cn");	}
			i = 0;
			// cn stage, same clean, fetch and import sequence.
			sec_sync.sec_clean_dir();
			String[] tList6 = new String[tList34.size()];
			String[] t_list3 = tList34.toArray(tList6);
			while (t_list3.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list3[i]);
				progressB_pos = ((i + 1) * 100) / t_list3.length;
				progressB_message = "Tabela: "+ t_list3[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				// sec_sync_in_loud_get_file takes the table name and the device id. Its return
				// code replaces nError, and a nonzero code ends this loop and every one after it.
				nError = sec_sync.sec_sync_in_loud_get_file(t_list3[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				// Each import receives the context and a bare name from fileList(), that is, a
				// name inside the private files directory.
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// fplat

			List<String> tList35 = new ArrayList();

			// TABELE
			if (tList.contains("fplat"))
			{	tList35.add("fplat");	}
			i = 0;
			// fplat stage; fetched only when tList contains fplat.
			sec_sync.sec_clean_dir();
			String[] tList7 = new String[tList35.size()];
			String[] t_list4 = tList35.toArray(tList7);
			while (t_list4.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list4[i]);
				progressB_pos = ((i + 1) * 100) / t_list4.length;
				progressB_message = "Tabela: "+ t_list4[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list4[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// grc

			List<String> tList36 = new ArrayList();

			// TABELE
			if (tList.contains("grc"))
			{	tList36.add("grc");	}
			i = 0;
			// grc stage; as before, the import below runs even when grc was absent.
			sec_sync.sec_clean_dir();
			String[] tList8 = new String[tList36.size()];
			String[] t_list5 = tList36.toArray(tList8);
			while (t_list5.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list5[i]);
				progressB_pos = ((i + 1) * 100) / t_list5.length;
				progressB_message = "Tabela: "+ t_list5[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list5[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// jm

			List<String> tList37 = new ArrayList();

			// TABELE
			if (tList.contains("jm"))
			{	tList37.add("jm");	}
			i = 0;
			// jm stage, the unit table fetched before katalog and kh.
			sec_sync.sec_clean_dir();
			String[] tList9 = new String[tList37.size()];
			String[] t_list6 = tList37.toArray(tList9);
			while (t_list6.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list6[i]);
				progressB_pos = ((i + 1) * 100) / t_list6.length;
				progressB_message = "Tabela: "+ t_list6[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list6[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				// If the directory holds 3 files after the jm fetch, the bar shows 33, 66 and 100,
				// since integer division truncates 100 / 3.
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// katalog

			List<String> tList38 = new ArrayList();

			// TABELE
			if (tList.contains("katalog"))
			{	tList38.add("katalog");	}
			i = 0;
			// katalog stage.
			sec_sync.sec_clean_dir();
			String[] tList10 = new String[tList38.size()];
			String[] t_list7 = tList38.toArray(tList10);
			while (t_list7.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list7[i]);
				progressB_pos = ((i + 1) * 100) / t_list7.length;
				progressB_message = "Tabela: "+ t_list7[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list7[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				// With eight files the bar reads 12, 25, 37, 50, 62, 75, 87, 100 because each
				// value is truncated separately.
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// kh

			List<String> tList39 = new ArrayList();

			// TABELE
			if (tList.contains("kh"))
			{	tList39.add("kh");	}
			i = 0;
			// kh is fetched again here as a whole table, after the khid and adid downloads of the
			// send phase.
			sec_sync.sec_clean_dir();
			String[] tList11 = new String[tList39.size()];
			String[] t_list8 = tList39.toArray(tList11);
			while (t_list8.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list8[i]);
				progressB_pos = ((i + 1) * 100) / t_list8.length;
				progressB_message = "Tabela: "+ t_list8[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list8[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// pn

			List<String> tList310 = new ArrayList();

			// TABELE
			if (tList.contains("pn")) {
				tList310.add("pn");
			}
			i = 0;
			// pn header table. Unlike the pnid fetch above, this one runs even when no ses_pn row
			// was sent.
			sec_sync.sec_clean_dir();
			String[] tList12 = new String[tList310.size()];
			String[] t_list9 = tList310.toArray(tList12);
			while (t_list9.length > i && nError == 0) {

				Log.wtf("synchro header", t_list9[i]);
				progressB_pos = ((i + 1) * 100) / t_list9.length;
				progressB_message = "Tabela: "+ t_list9[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list9[i], sesDevId);
				i++;

			}

			// PLIKI
			i = 0;
			// The same import step runs after the pn fetch, although this loop body lacks the
			// empty nError check of the others.
			dList = context.fileList();
			while (dList.length > i && nError == 0) {

				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// sm

			List<String> tList311 = new ArrayList();

			// TABELE
			if (tList.contains("sm"))
			{	tList311.add("sm");	}
			i = 0;
			// sm stage, followed by sm_mag.
			sec_sync.sec_clean_dir();
			String[] tList13 = new String[tList311.size()];
			String[] t_list10 = tList311.toArray(tList13);
			while (t_list10.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list10[i]);
				// progressB_pos always resets to the first-entry value at each new stage, so
				// proBar2 restarts with every table list.
				progressB_pos = ((i + 1) * 100) / t_list10.length;
				progressB_message = "Tabela: "+ t_list10[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list10[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// sm_mag

			List<String> tList312 = new ArrayList();

			// TABELE
			if (tList.contains("sm_mag"))
			{	tList312.add("sm_mag");	}
			i = 0;
			// sm_mag stage.
			sec_sync.sec_clean_dir();
			String[] tList14 = new String[tList312.size()];
			String[] t_list11 = tList312.toArray(tList14);
			while (t_list11.length > i && nError == 0)
			{
				// Like every stage, this one logs only table names, not file names.
				Log.wtf("synchro header", t_list11[i]);
				progressB_pos = ((i + 1) * 100) / t_list11.length;
				progressB_message = "Tabela: "+ t_list11[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list11[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// tw

			List<String> tList313 = new ArrayList();

			// TABELE
			if (tList.contains("tw"))
			{	tList313.add("tw");	}
			// tw and tw_op are checked separately, so this stage may fetch zero, one or two
			// tables. With both present, progressB_pos goes 50 then 100, and one clean covers both
			// downloads.
			if (tList.contains("tw_op"))
			{	tList313.add("tw_op");	}
			i = 0;
			sec_sync.sec_clean_dir();
			String[] tList15 = new String[tList313.size()];
			String[] t_list12 = tList313.toArray(tList15);
			while (t_list12.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list12[i]);
				progressB_pos = ((i + 1) * 100) / t_list12.length;
				progressB_message = "Tabela: "+ t_list12[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list12[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// tw_jm

			List<String> tList314 = new ArrayList();

			// TABELE
			if (tList.contains("tw_jm"))
			{	tList314.add("tw_jm");	}
			i = 0;
			// tw_jm stage, fetched after the tw tables it follows.
			sec_sync.sec_clean_dir();
			String[] tList16 = new String[tList314.size()];
			String[] t_list13 = tList314.toArray(tList16);
			while (t_list13.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list13[i]);
				progressB_pos = ((i + 1) * 100) / t_list13.length;
				progressB_message = "Tabela: "+ t_list13[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list13[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// vat

			List<String> tList315 = new ArrayList();

			// TABELE
			if (tList.contains("vat"))
			{	tList315.add("vat");	}
			i = 0;
			// vat stage.
			sec_sync.sec_clean_dir();
			String[] tList17 = new String[tList315.size()];
			String[] t_list14 = tList315.toArray(tList17);
			while (t_list14.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list14[i]);
				progressB_pos = ((i + 1) * 100) / t_list14.length;
				progressB_message = "Tabela: "+ t_list14[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list14[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// dk

			List<String> tList316 = new ArrayList();

			// TABELE
			if (tList.contains("dk"))
			{	tList316.add("dk");	}
			i = 0;
			// dk is fetched here once more as a whole table, whether or not any document was sent
			// in the dk phase.
			sec_sync.sec_clean_dir();
			String[] tList18 = new String[tList316.size()];
			String[] t_list15 = tList316.toArray(tList18);
			while (t_list15.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list15[i]);
				progressB_pos = ((i + 1) * 100) / t_list15.length;
				progressB_message = "Tabela: "+ t_list15[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list15[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// mg

			List<String> tList317 = new ArrayList();

			// TABELE
			if (tList.contains("mg"))
			{	tList317.add("mg");	}
			i = 0;
			// mg, mz and dw are fetched after the mg send phase removed accepted documents locally
			// and may have cleared ses_dw.
			sec_sync.sec_clean_dir();
			String[] tList19 = new String[tList317.size()];
			String[] t_list16 = tList317.toArray(tList19);
			while (t_list16.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list16[i]);
				progressB_pos = ((i + 1) * 100) / t_list16.length;
				progressB_message = "Tabela: "+ t_list16[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list16[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// lk

			List<String> tList318 = new ArrayList();

			// TABELE
			if (tList.contains("lk"))
			{	tList318.add("lk");	}
			i = 0;
			// lk stage.
			sec_sync.sec_clean_dir();
			String[] tList20 = new String[tList318.size()];
			String[] t_list17 = tList318.toArray(tList20);
			while (t_list17.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list17[i]);
				// One table, so progressB_pos is 100 for the single fetch.
				progressB_pos = ((i + 1) * 100) / t_list17.length;
				progressB_message = "Tabela: "+ t_list17[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list17[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// mz

			List<String> tList319 = new ArrayList();

			// TABELE
			if (tList.contains("mz"))
			{	tList319.add("mz");	}
			i = 0;
			// mz stage, fetched after mg.
			sec_sync.sec_clean_dir();
			String[] tList21 = new String[tList319.size()];
			String[] t_list18 = tList319.toArray(tList21);
			while (t_list18.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list18[i]);
				progressB_pos = ((i + 1) * 100) / t_list18.length;
				progressB_message = "Tabela: "+ t_list18[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list18[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// dw

			List<String> tList320 = new ArrayList();

			// TABELE
			if (tList.contains("dw"))
			{	tList320.add("dw");	}
			i = 0;
			// dw stage; when the mg phase ran without error, ses_dw was emptied before this
			// download.
			sec_sync.sec_clean_dir();
			String[] tList22 = new String[tList320.size()];
			String[] t_list19 = tList320.toArray(tList22);
			while (t_list19.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list19[i]);
				progressB_pos = ((i + 1) * 100) / t_list19.length;
				progressB_message = "Tabela: "+ t_list19[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list19[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// rz

			List<String> tList321 = new ArrayList();

			// TABELE
			if (tList.contains("rz"))
			{	tList321.add("rz");	}
			i = 0;
			// rz stage.
			sec_sync.sec_clean_dir();
			String[] tList23 = new String[tList321.size()];
			String[] t_list20 = tList321.toArray(tList23);
			while (t_list20.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list20[i]);
				progressB_pos = ((i + 1) * 100) / t_list20.length;
				progressB_message = "Tabela: "+ t_list20[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list20[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// zd

			List<String> tList322 = new ArrayList();

			// TABELE
			if (tList.contains("zd"))
			{	tList322.add("zd");	}
			i = 0;
			// zd is fetched after the zd send phase has possibly reset _STATUS in ses_zd.
			sec_sync.sec_clean_dir();
			String[] tList24 = new String[tList322.size()];
			String[] t_list21 = tList322.toArray(tList24);
			while (t_list21.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list21[i]);
				progressB_pos = ((i + 1) * 100) / t_list21.length;
				progressB_message = "Tabela: "+ t_list21[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list21[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// op

			List<String> tList323 = new ArrayList();

			// TABELE
			if (tList.contains("op"))
			{	tList323.add("op");	}
			i = 0;
			// op stage, fetched after zd.
			sec_sync.sec_clean_dir();
			String[] tList25 = new String[tList323.size()];
			String[] t_list22 = tList323.toArray(tList25);
			while (t_list22.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list22[i]);
				progressB_pos = ((i + 1) * 100) / t_list22.length;
				progressB_message = "Tabela: "+ t_list22[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list22[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				if (nError != 0) {
				} else {
				}
			}

			// wl

			List<String> tList324 = new ArrayList();

			// TABELE
			if (tList.contains("wl"))
			{	tList324.add("wl");	}
			i = 0;
			// wl is the last stage; nError after its import decides the message returned below.
			sec_sync.sec_clean_dir();
			String[] tList26 = new String[tList324.size()];
			String[] t_list23 = tList324.toArray(tList26);
			while (t_list23.length > i && nError == 0)
			{
				Log.wtf("synchro header", t_list23[i]);
				progressB_pos = ((i + 1) * 100) / t_list23.length;
				progressB_message = "Tabela: "+ t_list23[i];
				progressA_pos = 100/progressA_max;
				progressA_message = "Pobieranie z serwera:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_file(t_list23[i],sesDevId);
				i++;

				if (nError != 0) {
				} else {
				}

			}

			// PLIKI
			i = 0;
			dList = context.fileList();
			while (dList.length > i && nError == 0)
			{
				progressB_pos = ((i + 1) * 100) / dList.length;
				progressB_message = "Plik: " + dList[i];
				progressA_pos = 200/progressA_max;
				progressA_message = "Zapisywanie danych:";
				publishProgress(progressA_pos);
				nError = sec_sync.sec_sync_in_loud_get_csv(context, dList[i]);
				i++;

				// Whatever code the final import returns is what the switch below translates.
				if (nError != 0) {
				} else {
				}
			}

			// -----------------------------------------------------------------------------------

			String result = "";

			// 1001 Błąd w strukturze strumienia przychodzącego (SEND)
			// 1002 Błąd w strukturze strumienia przychodzącego (nieprawidłowa
			// długość obiektu danych)
			// 1003 Błąd w strukturze strumienia przychodzącego (SEND_END)
			// 1020 ENETUNREACH (Network is unreachable)
			// 1030 ENOENT (No such file or directory)
			// 1010 EAI_NODATA (No address associated with 'hostname')

			switch (nError) {
			// 0 leaves the message empty, which onPostExecute turns into the completion text.
			case 0:
				result = "";
				break;
			// 202 shares the 1020 text, and 201 below shares the 1010 text.
			case 202:
			case 1020:
				result = "GET: ENETUNREACH (Network is unreachable)";
				break;
			case 1030:
				result = "GET: ENOENT (No such file or directory)";
				break;
			case 201:
			case 1010:
				result = "GET: EAI_NODATA (No address associated with 'hostname')";
				break;
			case 1001:
				result = "GET: Błąd w strukturze strumienia przychodzącego (SEND)";
				break;
			case 1002:
				result = "GET: Błąd w strukturze strumienia przychodzącego (nieprawidłowa długość obiektu danych)";
				break;
			case 1003:
				result = "GET: Błąd w strukturze strumienia przychodzącego (SEND_END)";
				break;
			// The 1999x codes get their own texts: authorization failure, blocked device,
			// maintenance break, and device not assigned to a system user.
			case 19999:
				result = "GET: Błąd autoryzacji.";
				break;
			case 19992:
				result = "GET: Urządzenie zablokowane.";
				break;
			case 19993:
				result = "GET: Przerwa techniczna.";
				break;
			case 19991:
				result = "GET: Urządzenie nie przypisane do użytkownika systemu.";
				break;
			case 1040:
				result = "GET: -- brak opisu błędu --";
				break;
			// 1090 reuses the 1003 text.
			case 1090:
				result = "GET: Błąd w strukturze strumienia przychodzącego (SEND_END)";
				break;
			}

			// A code missing from the switch leaves result empty, so onPostExecute reports it as a
			// finished run.
			return result;
		}

		/**
		 * The values argument is not read: the bars and labels come from the shared fields,
		 * showing whatever the background thread last wrote when this update runs on the UI
		 * thread.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			proBar1.setProgress(progressA_pos);
			proBar2.setProgress(progressB_pos);
			txt1.setText(progressA_message);
			txt2.setText(progressB_message);
		}

		@Override
		protected void onPostExecute(String result) {
			// doInBackground always returns a string, so an empty one is the success case and
			// becomes "Wczytywanie zakończone".
			if (result.equals("")) {
				result = "Wczytywanie zakończone";
			}

			// drop_temp_pn runs after every run, whether it ended with an error or not.
			sec_SQLite sec_db = new sec_SQLite(context, true);
			sec_db.drop_temp_pn();
			sec_db.close();

			txt1.setText(result);
			Toast.makeText(context, result, Toast.LENGTH_SHORT).show();

			// ac_lastupdate is looked up in this activity's layout; the null check covers a layout
			// without it.
			TextView ac_text_sync = (TextView) findViewById(R.id.ac_lastupdate);
			if (ac_text_sync != null) {
				ac_text_sync.setText("Ostatnia synchronizacja: "
						+ sec_flying_methods.sec_last_sync(context));
			}
			
			// The back key is blocked while the task runs, so this finish is how the screen closes
			// after the run.
			finish();

		}
	}
}
