/*
 * Builds settings-style rows by inflating a row layout, filling its title and summary, and
 * appending it to a holder layout, optionally followed by a divider line. Three row kinds exist:
 * plain text, a text preview variant, and text with a CheckBox placed in the row's right-hand
 * holder. Padding and the inflater are shared static state. init sets both; each builder also
 * creates the inflater lazily, and in that case padding stays 0. Rows are returned as LinearLayout
 * so setRowColors can restyle them later, which requires each row layout's root to be a
 * LinearLayout.
 */
package selmevia.alarm;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PreferenceRowBuilder
{
    /**
     * Row padding in pixels, set by init and 0 until then.
     */
    private static int rowPadding;
    /**
     * Cached inflater, created from whichever context reaches it first and then kept for every
     * later row.
     */
    private static LayoutInflater inflater;



    /**
     * Adds a titled row holding a new CheckBox with the given checked state and id. The caller can
     * later find the CheckBox by that id.
     */
    public static LinearLayout addCheckBoxRow(Context context,
                                              String title, String summary,
                                              boolean isChecked,
                                              int id, LinearLayout holder, boolean addDivider)
    {
        if (inflater == null) inflater = LayoutInflater.from(context);
        CheckBox switchCtrl = new CheckBox(context);

        // Inflated without a parent, so the row is attached only by holder.addView below.
        View row = inflater.inflate(R.layout.auto_ui_checkbox, null);

        TextView titleView = (TextView) row.findViewById(R.id.tvTitle);
        TextView summaryView = (TextView) row.findViewById(R.id.tvSummary);

        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        summaryView.setText(summary);
        // An empty summary hides the summary view so the title stands alone. summary must be
        // non-null because equals is called on it.
        if (summary.equals("")) summaryView.setVisibility(View.GONE);


        titleView.setPadding(rowPadding, 0, rowPadding, 0);
        summaryView.setPadding(rowPadding, 0, rowPadding, 0);
        ((LinearLayout)row.findViewById(R.id.rightHolder)).addView(switchCtrl);
        switchCtrl.setPadding(rowPadding, rowPadding, rowPadding, rowPadding);
        switchCtrl.setChecked(isChecked);
        // The id is how callers look up this CheckBox through findViewById on the holder.
        switchCtrl.setId(id);
        holder.addView(row);

        // The divider goes after the row, so it separates this row from the next one.
        if (addDivider)
        {
            holder.addView(createDivider(context));
        }


        return ((LinearLayout)row);
    }



    /**
     * Same steps as addCheckBoxRow, but with a plain text layout and no control.
     */
    public static LinearLayout addTextRow(Context context, String title, String summary,
                                          LinearLayout holder, boolean addDivider)
    {
        if (inflater == null) inflater = LayoutInflater.from(context);
        View row = inflater.inflate(R.layout.auto_ui_text, null);

        TextView titleView = (TextView) row.findViewById(R.id.tvTitle);
        TextView summaryView = (TextView) row.findViewById(R.id.tvSummary);

        titleView.setTextColor(Color.BLACK);
        titleView.setText(title);
        summaryView.setText(summary);
        if (summary.equals("")) summaryView.setVisibility(View.GONE);

        titleView.setPadding(rowPadding, 0, rowPadding, 0);
        summaryView.setPadding(rowPadding, 0, rowPadding, 0);
        holder.addView(row);

        if (addDivider)
        {
            holder.addView(createDivider(context));
        }


        return ((LinearLayout)row);
    }



    /**
     * Same as addTextRow, but inflates the preview layout variant.
     */
    public static LinearLayout addTextPreviewRow(Context context, String title, String summary, LinearLayout holder, boolean addDivider)
    {
        if (inflater == null) inflater = LayoutInflater.from(context);
        View row = inflater.inflate(R.layout.auto_ui_text_preview, null);

        TextView titleView = (TextView) row.findViewById(R.id.tvTitle);
        TextView summaryView = (TextView) row.findViewById(R.id.tvSummary);

        titleView.setTextColor(Color.BLACK);
        titleView.setText(title);
        summaryView.setText(summary);
        if (summary.equals("")) summaryView.setVisibility(View.GONE);

        titleView.setPadding(rowPadding, 0, rowPadding, 0);
        summaryView.setPadding(rowPadding, 0, rowPadding, 0);
        holder.addView(row);

        if (addDivider) holder.addView(PreferenceRowBuilder.createDivider(context));

        return ((LinearLayout)row);
    }




    /**
     * Inflates the line layout unattached, for the builders above to append.
     */
    public static View createDivider(Context context)
    {
        if (inflater == null) inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.line, null);
    }




    public static void init(Context context, int rowPadDp)
    {
        // Converts the dp value to pixels once, so every row built afterwards gets the same
        // padding.
        rowPadding = (int) AlarmUtils.floatDpToPx(context, rowPadDp);
        inflater = LayoutInflater.from(context);
    }



    /**
     * Recolors a row built above by finding its title and summary by id. A null row is ignored and
     * a missing child view is skipped, but the background is always set on a non-null row.
     */
    public static void setRowColors(LinearLayout row, int titleColor, int summaryColor, int bkColor)
    {
        if (row == null) return;
        TextView titleView = (TextView)row.findViewById(R.id.tvTitle);
        TextView summaryView = (TextView)row.findViewById(R.id.tvSummary);

        if (titleView != null) titleView.setTextColor(titleColor);
        if (summaryView != null) summaryView.setTextColor(summaryColor);


        row.setBackgroundColor(bkColor);
    }
}
