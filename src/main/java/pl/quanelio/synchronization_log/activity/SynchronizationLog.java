/*
 * Shows the stored synchronization log as a colored list and, once the user confirms leaving,
 * clears that log and closes the screen. The entries are read by a static AsyncTask on a
 * background thread and shown on the UI thread through a custom ArrayAdapter. The screen, its
 * ListView and the LogDatabase sit in static fields so that task can reach them. onCreate sets
 * them before starting the task, and onDestroy clears the screen and list so a late result is
 * dropped.
 */
package pl.quanelio.synchronization_log.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.quanelio.R;
import pl.quanelio.synchronization_log.database.LogDatabase;
import pl.quanelio.synchronization_log.model.LogEntry;

public class SynchronizationLog extends Activity {

	/**
	 * Shared with LoadLogTask; null means no live screen, which makes onPostExecute skip showing
	 * entries.
	 */
	private static Activity activity;
	private static ListView listView;
	private static LogDatabase logDatabase;

	@Override
	public void onBackPressed() {
		// Back never leaves directly because super.onBackPressed is not called: only the positive
		// button clears the log and finishes, while the negative one just closes the dialog.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						//Yes button clicked
						logDatabase.clear();
						finish();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						//No button clicked
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Czy chcesz wyjść?")
				.setMessage("Po wyjściu nie będzie możliwości ponownego podglądu tego raportu.")
				.setPositiveButton("Tak", dialogClickListener)
				.setNegativeButton("Nie", dialogClickListener)
				.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the references only if they still belong to this instance, so a newer instance
		// that has already set them keeps its screen and list.
		if (activity == this) {
			activity = null;
			listView = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_synchro_log);

		logDatabase = new LogDatabase(getApplicationContext());
		listView = (ListView) findViewById(R.id.sync_log_lv);

		// listView and logDatabase are assigned above because the task reads both.
		new LoadLogTask().execute();

		Button exitButton = (Button) findViewById(R.id.synchronization_log_btn_exit);
		// Same confirmation and clearing as onBackPressed.
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								//Yes button clicked
								logDatabase.clear();
								finish();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								//No button clicked
								break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(SynchronizationLog.this);
				builder.setTitle("Czy chcesz wyjść?")
						.setMessage("Po wyjściu nie będzie możliwości ponownego podglądu tego raportu.")
						.setPositiveButton("Tak", dialogClickListener)
						.setNegativeButton("Nie", dialogClickListener)
						.show();
			}
		});
	}

	private static class LoadLogTask extends AsyncTask<String, Void, ArrayList<LogEntry>> {

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected ArrayList<LogEntry> doInBackground(String... params) {
			return loadEntries(params);
		}

		private ArrayList<LogEntry> loadEntries(String... params) {
			ArrayList<LogEntry> entries = logDatabase.getEntries();
			return entries;
		}

		@Override
		protected void onPostExecute(final ArrayList<LogEntry> entries) {
			// A null activity means the screen was destroyed while loading; the result is then
			// discarded.
			if (activity != null) {
				showEntries(entries);
			}
		}

		private void showEntries(final ArrayList<LogEntry> entries) {
			// Counts, items and ids come straight from the loaded entries list, not from the
			// adapter's own storage.
			ArrayAdapter logArrayAdapter = new ArrayAdapter(activity.getApplicationContext(), R.id.list_item_synchro_log) {
				@Override
				public int getCount() {
					return entries.size();
				}

				@Override
				public LogEntry getItem(int position) {
					return getEntry(position);

				}

				@Override
				public long getItemId(int position) {
					return entries.get(position).getId();
				}

				@Override
				public View getView(int position, View optimalView, ViewGroup parent) {
					ViewHolder vh;
					if (optimalView == null) {
						LayoutInflater inflater = LayoutInflater.from(getContext());
						optimalView = inflater.inflate(R.layout.list_item_synchro_log, parent, false);
						// Only a newly inflated row stores its default message colors in the tag
						// and recycled rows reuse it. Each bind therefore first restores the
						// default color, so a row once painted red does not stay red for an entry
						// without a matching status.
						optimalView.setTag(((TextView) optimalView.findViewById(R.id.message)).getTextColors());
					}

					vh = new ViewHolder();
					vh.typeView = (TextView) optimalView.findViewById(R.id.type);
					vh.messageView = (TextView) optimalView.findViewById(R.id.message);

					LogEntry entry = getEntry(position);

					if (entry != null) {
						vh.typeView.setText(entry.getType());
						// Status 1 gives red, 2 orange and 3 green, each with its own line of
						// text; any other status keeps the default color and this suffix. For
						// status 3 the text becomes the summary, a newline and the success line.
						String suffix = "BRAK DANYCH!";
						vh.messageView.setTextColor((ColorStateList) optimalView.getTag());
						if (entry.getStatus() == 1) {
							suffix = "\n Wysłano, nie otrzymano odpowiedzi!";
							vh.messageView.setTextColor(optimalView.getResources().getColor(R.color.red));
						}
						if (entry.getStatus() == 2) {
							suffix = "\n Odebrano dane, ale nie zaktualizowano na urządzeniu!";
							vh.messageView.setTextColor(optimalView.getResources().getColor(R.color.orange));
						}
						if (entry.getStatus() == 3) {
							suffix = "\n Wykonano poprawnie!";
							vh.messageView.setTextColor(optimalView.getResources().getColor(R.color.green));
						}
						vh.messageView.setText(entry.getSummary() + suffix);
					}

					return optimalView;
				}

				private LogEntry getEntry(int position) {
					return entries.get(position);
				}
			};

			listView.setFastScrollEnabled(true);
			listView.setAdapter(logArrayAdapter);
		}

		static class ViewHolder {
			TextView typeView;
			TextView messageView;
		}
	}
}
