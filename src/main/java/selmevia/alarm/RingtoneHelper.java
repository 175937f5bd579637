/*
 * Looks up internal-storage audio in the MediaStore and lets the user pick an alarm sound. The
 * lookups build a SQL selection string over flag columns (is_alarm, is_ringtone) or over _ID, map
 * cursor rows to RingtoneInfo with a content URI and a formatted duration, and close the cursor
 * afterwards. showRingtonePicker loads the candidates into a RingtoneAdapter inside a dialog,
 * preselects the alarm's stored id, and on OK writes the chosen id back as text. Previews share
 * one static player, currentPlayer, so a new preview replaces the old one. List clicks and every
 * dialog button and dismissal call stopPreview.
 */
package selmevia.alarm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RingtoneHelper
{
    /**
     * Returns null for a null context, an empty or non-numeric id, a negative value, no matching
     * row, or any exception. For example, an id too large for a long makes parseLong throw, which
     * is caught here and gives null. Otherwise it delegates to queryRingtoneById.
     */
    public static RingtoneInfo getRingtoneById(Context context, String id)
    {
        if (context == null || TextUtils.isEmpty(id) || !AlarmUtils.isNumeric(id))
            return null;


        try
        {
            long longId = Long.parseLong(id);
            // Negative values return null before any query runs.
            if (longId < 0)
                return null;

            return queryRingtoneById(context, id);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }


    /**
     * Same checks and lookup as getRingtoneById, but returns only the matched row's content URI.
     */
    public static Uri getRingtoneUri(Context context, String id)
    {
        if (context == null || TextUtils.isEmpty(id) || !AlarmUtils.isNumeric(id))
            return null;


        try
        {
            long longId = Long.parseLong(id);
            if (longId < 0)
                return null;

            RingtoneInfo r = queryRingtoneById(context, id);
            if (r != null) return r.uri;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }


    /**
     * Joins the columns into an OR of "column=1" terms. For example, [is_alarm, is_ringtone] gives
     * "(is_ringtone=1 or is_alarm=1)". An empty list gives "()".
     */
    private static String buildAlarmSelection(List<String> columnsChecked)
    {
        StringBuilder selection = new StringBuilder("(");

        int count = columnsChecked.size();
        // Walks the list from last to first, so terms appear in reverse order, which does not
        // change the result of an OR.
        while (--count >= 0)
        {
            selection.append(columnsChecked.get(count));
            selection.append("=1 or ");
        }
        // Removes the trailing " or " (four characters). This is skipped for an empty list, which
        // has no trailing " or " to remove.
        if (columnsChecked.size() > 0) {
            selection.setLength(selection.length() - 4);
        }
        selection.append(")");
        return selection.toString();
    }


    /**
     * Like buildAlarmSelection, but each term is a "= ?" placeholder that the query fills from
     * selectionArgs. For example, [_id] gives "(_id= ?)".
     */
    private static String buildIdSelection(List<String> columnsChecked)
    {
        StringBuilder selection = new StringBuilder("(");

        int count = columnsChecked.size();
        while (--count >= 0)
        {
            selection.append(columnsChecked.get(count));
            selection.append("= ? or ");
        }
        if (columnsChecked.size() > 0) {
            selection.setLength(selection.length() - 4);
        }
        selection.append(")");
        return selection.toString();
    }


    /**
     * Returns the first internal sound flagged as an alarm or a ringtone, in TITLE_KEY order.
     * Returns null for a null context or resolver, when nothing matches, or when the query fails.
     */
    public static RingtoneInfo getDefaultRingtone(Context context)
    {
        if (context == null) return null;
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) return null;

        ArrayList<String> columnsChecked = new ArrayList<>();
        columnsChecked.add("is_alarm");
        columnsChecked.add("is_ringtone");

        String[] columns = {
                MediaStore.Audio.Media._ID, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.TITLE_KEY,
                MediaStore.MediaColumns.DISPLAY_NAME
        };

        Cursor cursor = null;
        try
        {
            // Sorted by TITLE_KEY, so moveToFirst below picks the first match by title key, not by
            // id.
            cursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, columns, buildAlarmSelection(columnsChecked), null,
                    MediaStore.Audio.AudioColumns.TITLE_KEY);

            if (cursor != null && cursor.moveToFirst())
            {
                RingtoneInfo r = new RingtoneInfo();
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                int colIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                // The content URI is the internal audio collection URI with this row's _ID
                // appended.
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, cursor.getInt(colIndex));

                r.uri = uri;
                r.name = name;
                // The formatted duration; the adapter shows it in the duration column.
                r.duration = AlarmUtils.formatDuration(duration);
                r.id = id;

                return r;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Runs on every path, including the early return of r, so the cursor is always
            // released.
            if (cursor != null) cursor.close();
        }

        return null;
    }


    /**
     * Fetches the internal audio row whose _id equals id. The id is bound through selectionArgs
     * instead of being spliced into the SQL. context must be non-null, because it is dereferenced
     * before any check. Returns null when no row matches or the query throws.
     */
    public static RingtoneInfo queryRingtoneById(final Context context, final String id)
    {
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) return null;

        ArrayList<String> columnsChecked = new ArrayList<>();
        columnsChecked.add(MediaStore.Audio.Media._ID);
        String[] selectionArgs = { id };

        String[] columns = {
                MediaStore.Audio.Media._ID, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.TITLE_KEY,
                MediaStore.MediaColumns.DISPLAY_NAME
        };

        Cursor cursor = null;
        try
        {
            cursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, columns, buildIdSelection(columnsChecked), selectionArgs,
                    MediaStore.Audio.AudioColumns.TITLE_KEY);

            if (cursor != null && cursor.moveToFirst())
            {
                RingtoneInfo r = new RingtoneInfo();
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
                long ringtoneId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                int colIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, cursor.getInt(colIndex));

                r.uri = uri;
                r.name = name;
                r.duration = AlarmUtils.formatDuration(duration);
                r.id = ringtoneId;

                return r;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }


    // Shows a dialog listing the internal alarm and ringtone sounds; the chosen id is stored in the alarm
    public static void showRingtonePicker(final Context context, final LinearLayout parent,
        final Alarm alarm, final Runnable runAfterSelection)
    {
        // Below Android P (API 28) the method returns without showing a dialog or changing the
        // alarm.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            return;
        }


        if (context == null || alarm == null || parent == null) return;

        // Final so the click handlers below can read it. A list index here equals the adapter
        // position.
        final ArrayList<RingtoneInfo> items = new ArrayList<>();

        ContentResolver resolver = context.getContentResolver();
        if (resolver != null)
        {
            ArrayList<String> columnsChecked = new ArrayList<>();
            columnsChecked.clear();
            // Lists every internal sound flagged as either a ringtone or an alarm.
            columnsChecked.add("is_ringtone");
            columnsChecked.add("is_alarm");

            String[] columns = {
                    MediaStore.Audio.Media._ID, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.TITLE_KEY,
                    MediaStore.MediaColumns.DISPLAY_NAME
            };

            Cursor cursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, columns, buildAlarmSelection(columnsChecked), null,
                    MediaStore.Audio.AudioColumns.TITLE_KEY);

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    // Reads every row into items using the same column mapping as
                    // queryRingtoneById, keeping the TITLE_KEY order.
                    do
                    {
                        RingtoneInfo r = new RingtoneInfo();
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
                        long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                        int colIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, cursor.getInt(colIndex));

                        r.uri = uri;
                        r.name = name;
                        r.duration = AlarmUtils.formatDuration(duration);
                        r.id = id;

                        items.add(r);
                    }
                    while (cursor.moveToNext());
                }
            }
            if (cursor != null) cursor.close();
        }

        String title = context.getString(R.string.select_sound);
        String ok = context.getString(R.string.ok);
        String cancel = context.getString(R.string.cancel);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_ringtone_mediastore_select, null);
        ListView listView = (ListView) view.findViewById(R.id.lvRingtone);
        TextView emptyView = (TextView)view.findViewById(R.id.emptyView);
        // The ListView shows emptyView whenever the adapter reports no rows, for example when the
        // resolver was null or the query matched nothing.
        listView.setEmptyView(emptyView);


        // The adapter reads items directly, so the list order here is exactly the positions used
        // for selection.
        final RingtoneAdapter adapter = new RingtoneAdapter(context, R.layout.ringtone_media_store_list_row,
                items);
        listView.setAdapter(adapter);


        // select the alarm's current ringtone
        String ringtoneIdText = alarm.soundUri;
        // soundUri holds a MediaStore id as text, as written by the OK handler below. The id is
        // resolved to a row and then matched against the listed items.
        if (!TextUtils.isEmpty(ringtoneIdText))
        {
            RingtoneInfo ri = getRingtoneById(context, ringtoneIdText);

            if (ri != null)
            {
                // Matching is by id. If the stored sound is not among the listed items, nothing is
                // preselected and selectedPosition stays -1.
                for (int i = 0; i != items.size(); i++)
                {
                    RingtoneInfo r = items.get(i);

                    if (r.id == ri.id)
                    {
                        adapter.setSelectedPosition(i);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Any playing preview stops before the selection moves to the clicked row.
                stopPreview();

                RingtoneInfo info = items.get(position);
                if (info != null && info.uri != null)
                {
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });


        // The dialog wraps the inflated list view. Its OK, Cancel and dismiss handlers all call
        // stopPreview, so no preview keeps playing after the dialog closes.
        AlarmUtils.showViewDialog(context, title, ok, cancel,
                // OK
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        stopPreview();

                        try
                        {
                            // selectedPosition is -1 when nothing was chosen, so get() throws and
                            // is caught. The alarm keeps its old soundUri, but runAfterSelection
                            // still runs.
                            RingtoneInfo ri = items.get(adapter.selectedPosition);
                            // Stored as the decimal id text that getRingtoneById parses back. For
                            // example, id 42 becomes "42".
                            alarm.soundUri = String.valueOf(ri.id);
                        }
                        catch (Exception ex) {
                        	ex.printStackTrace();
                        }

                        if (runAfterSelection != null)
                        {
                            runAfterSelection.run();
                        }
                    }
                }, // end of listener,
                // Cancel
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        stopPreview();
                    }
                }, // end of listener,
                new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        stopPreview();
                    }
                }, view);
    }



    /**
     * List adapter over RingtoneInfo rows that tracks one selected position and shows that row's
     * radio button as checked. Each row's preview button both selects its row and toggles playback
     * on the shared player.
     */
    static class RingtoneAdapter extends ArrayAdapter<RingtoneInfo>
    {
        private Context context;
        private int layoutId;
        /**
         * -1 means no row is selected.
         */
        private int selectedPosition = -1;
        private ArrayList<RingtoneInfo> items = null;

        public RingtoneAdapter(Context context, int layoutResourceId, ArrayList<RingtoneInfo> items)
        {
            // The superclass is given no items; getCount and getView are overridden to read
            // this.items instead.
            super(context, layoutResourceId);
            this.context = context;
            this.layoutId = layoutResourceId;
            this.items = items;
        }


        public void setSelectedPosition(int position)
        {
            this.selectedPosition = position;
        }


        @Override
        public int getCount() {
            // A null list shows zero rows, and the ListView falls back to its empty view.
            if (items == null) return 0;
            return items.size();
        }


        @Override
        public View getView(final int position, View row, ViewGroup parent)
        {
            ViewHolder holder;

            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (row == null)
            {
                row = View.inflate(this.getContext(), this.layoutId, null);

                holder = new ViewHolder(row);
                row.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) row.getTag();
            }

            final RingtoneInfo info = items.get(position);

            // Row numbers are 1-based, so position 0 shows 1.
            holder.numberView.setText(String.valueOf(position+1));
            holder.nameView.setText(info.name);
            holder.durationView.setText(info.duration);
            holder.radioButton.setChecked(this.selectedPosition==position);

            // The listener is set again on every bind because a recycled row may now show a
            // different position. It captures this position and its info.
            holder.previewButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Pressing preview also selects the row, so OK would store this sound.
                    selectedPosition = position;
                    togglePreview(RingtoneAdapter.this, info);
                }
            });


            // Only the selected row can show the pause icon, and only while the shared player is
            // playing. Every other row shows the play icon.
            if (this.selectedPosition == position)
            {
                if (null != currentPlayer)
                {
                    if (currentPlayer.isPlaying())
                    {
                        holder.previewButton.setImageResource(R.drawable.ic_preview_pause);
                    } else {
                        holder.previewButton.setImageResource(R.drawable.ic_preview_play);
                    }
                }
            }
            else
            {
                holder.previewButton.setImageResource(R.drawable.ic_preview_play);
            }


            return row;
        }


        // Plays the given ringtone, or stops it when its title matches the one already playing
        static void togglePreview(RingtoneAdapter adapter, RingtoneInfo ri)
        {
            // Does nothing if the adapter has no context or no ringtone was given.
            if (adapter.context == null || ri == null) return;

            // Created on first use and reused afterwards. dataUri starts null, so the name check
            // below reads no title for this player.
            if (null == currentPlayer)
            {
                currentPlayer = new UriMediaPlayer();
                currentPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                currentPlayer.setLooping(false);
                currentPlayer.setVolume(0.8f, 0.8f);

                currentPlayer.dataUri = null;
            }

            // To decide whether the tapped row is already playing, this reads the title from the
            // playing URI's metadata and compares it with the row's name, which came from the
            // MediaStore TITLE column.
            if (currentPlayer.isPlaying() == true)
            {
                String playingName;
                try
                {
                    if (currentPlayer.dataUri != null)
                    {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(adapter.context, currentPlayer.dataUri);
                        playingName = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                        retriever.release();
                    }
                    else
                    {
                        playingName = "";
                    }
                }
                catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                    playingName = "";
                }
                catch (SecurityException ex) {
                    ex.printStackTrace();
                    playingName = "";
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    playingName = "";
                }
                // A null or missing title becomes "" so the equals call below cannot throw.
                if (TextUtils.isEmpty(playingName)) playingName = "";

                // Same title: stop, reset and return, so a second tap on the playing row silences
                // it. Different title: reset and fall through to play the new sound.
                if (playingName.equals(ri.name))
                {
                    currentPlayer.stop();
                    currentPlayer.pause();
                    currentPlayer.reset();
                    adapter.notifyDataSetChanged();
                    return;
                }
                else
                {
                    currentPlayer.pause();
                    currentPlayer.reset();
                }
            }
            else
            {
                // Not playing: reset to idle, because setDataSource below is only valid in the
                // idle state.
                currentPlayer.pause();
                currentPlayer.reset();
            }


            try
            {
                try
                {
                    // prepare is synchronous, so start runs only once the sound is ready. The
                    // completion listener resets the player and redraws the rows when playback
                    // ends.
                    currentPlayer.setDataSource(adapter.context, ri.uri);
                    currentPlayer.prepare();

                    currentPlayer.setOnCompletionListener(new PreviewCompletionListener(adapter));
                    currentPlayer.start();
                }
                catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }
            catch (Exception ex) {
            	ex.printStackTrace();
            }

            // Redraws the rows so the play and pause icons match the player's new state.
            adapter.notifyDataSetChanged();
        }
    } // end of class RingtoneAdapter



    /**
     * Single preview player shared by every adapter and dialog. togglePreview creates it when
     * first needed, and stopPreview can reach it statically.
     */
    private static UriMediaPlayer currentPlayer;

    
    /**
     * Pauses the preview and resets the player to idle, keeping the object for reuse. It does
     * nothing if no preview was ever started.
     */
    public static void stopPreview()
    {
        if (currentPlayer != null)
        {
            currentPlayer.pause();
            currentPlayer.reset();
        }
    }


    /**
     * Holds the five child views of one list row, looked up once when the row is inflated.
     */
    static class ViewHolder
    {
        public TextView numberView;
        public TextView nameView;
        public TextView durationView;
        public RadioButton radioButton;
        public ImageView previewButton;

        public ViewHolder(View row)
        {
            numberView = (TextView) row.findViewById(R.id.tvNum);
            nameView = (TextView) row.findViewById(R.id.tvName);
            durationView = (TextView) row.findViewById(R.id.tvDuration);
            radioButton = (RadioButton) row.findViewById(R.id.radioSelect);
            previewButton = (ImageView) row.findViewById(R.id.btnPreview);
        }
    }
}
