/*
 * Shows stored log entries as plain text. onCreate reads every row of the log table through
 * LogDbHelper, keeps each row's name and creation date, and prints one line per row. clearLogs is
 * a static helper that deletes from the same table.
 */
package selmevia.alarm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class LogActivity extends AppCompatActivity {

	private Context context = this;
	private TextView resultView;

	/**
	 * Opens and closes its own helper. Any database error is caught and printed, so callers cannot
	 * tell whether rows were removed.
	 */
	public static void clearLogs(Context context){
		try {
			SQLiteOpenHelper helper = new LogDbHelper(context);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete("log", "", null);
			db.close();
			helper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AlarmUtils.applyThemeToActivity(context, this, true);

		setContentView(R.layout.activity_log);

		resultView = (TextView) findViewById(R.id.tvResult);

		StringBuffer sb = new StringBuffer();

		SQLiteOpenHelper helper = new LogDbHelper(this);
		ArrayList<TitleSummary> logs = new ArrayList<TitleSummary>();

		SQLiteDatabase db = helper.getReadableDatabase();

		// The query runs on the UI thread and loads the whole table before any text is shown.
		Cursor c = db.rawQuery("SELECT * FROM log", null);

		if (c.moveToFirst()) {
			do {
				int idxIdpk = c.getColumnIndex("idpk");
				int idxName = c.getColumnIndex("name");
				int idxTag	= c.getColumnIndex("tag");
				int idxDesc	= c.getColumnIndex("desc");
				int idxTitle = c.getColumnIndex("title");
				int idxTypeNum = c.getColumnIndex("typeNum");
				int idxCreateDate = c.getColumnIndex("createDate");
				int idxModifyDate = c.getColumnIndex("modifyDate");

				// idpk and typeNum are parsed as numbers, so a non-numeric value throws
				// NumberFormatException. Of the columns read, only name and createDate are kept.
				int idpk 		= Integer.parseInt(c.getString(idxIdpk));
				String name 	= c.getString(idxName);
				String tag 		= c.getString(idxTag);
				String desc 	= c.getString(idxDesc);
				String title 	= c.getString(idxTitle);
				long typeNum 	= Long.parseLong(c.getString(idxTypeNum));
				String createDate 	= c.getString(idxCreateDate);
				String modifyDate 	= c.getString(idxModifyDate);

				TitleSummary log = new TitleSummary();
				log.title 		= name;
				log.summary 	= createDate;

				logs.add(log);

			} while (c.moveToNext());
		}

		c.close();
		db.close();
		helper.close();


		// process
		for(int i=0;i!=logs.size();i++){
			TitleSummary entry = logs.get(i);
			sb.append(entry.summary).append(" ");
			sb.append(entry.title).append(" ");
			sb.append("\n");
		}



		resultView.setText(sb.toString());

	}

}
