/*
 * Holds the five text views that form one day square of the month grid (date number, phase, rise,
 * set and illumination), plus the date shown and whether it lies in the displayed month.
 * createViews must run first, because every other method writes to those views. The grid owner
 * places each of the five views in a separate table row. On each redraw it calls clear, may dim
 * the cell with setIsCurrentMonth(false), fills the texts and gives all five views one click
 * listener.
 */
package com.lorrirex.moonwidget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;

public class CalendarCell {
	public TextView dayText;
	public TextView set;
	public TextView rise;
	public TextView phase;
	public TextView illumination;
    /**
     * Holds a clone of the day shown. It is null until setDate runs, so getDate before then
     * returns null.
     */
    private Calendar date;
    private boolean isCurrentMonth = true;
    private boolean isTransitionToDST = false;
    private boolean isTransitionFromDST = false;
    /**
     * The views read these public colors in createViews, clear and resetView, so a change made
     * after createViews shows up at the next clear.
     */
    public int defaultTextColor  =  Color.LTGRAY;
    public int defaultDateBackgroundColor = Color.rgb(50,50,50);
    public int defaultTextBackgroundColor = Color.rgb(0,0,0);
    public int nonMonthBackgroundColor = Color.rgb(10,10,10);
    public int nonMonthTextColor = Color.rgb(100,100,100);


    public void createViews(Context context) {
        // The date view is the top of the cell and gets a 1-pixel top margin. The illumination
        // view is the bottom and gets a 1-pixel bottom margin. The middle views get side margins
        // only, so each cell's stacked views are framed by a thin gap on every side.
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(1, 0, 1, 0);
        TableRow.LayoutParams firstRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        firstRowParams.setMargins(1, 1, 1, 0);
        TableRow.LayoutParams lastRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        lastRowParams.setMargins(1, 0, 1, 1);


        dayText = new TextView(context);
        dayText.setLayoutParams(firstRowParams);
        dayText.setTextColor(defaultTextColor);
        dayText.setBackgroundColor(defaultDateBackgroundColor);
        dayText.setPadding(4, 0, 0, 0);

        set = new TextView(context);
        set.setLayoutParams(rowParams);
        set.setTextSize(10);
        set.setTextColor(defaultTextColor);
        set.setBackgroundColor(defaultTextBackgroundColor);
        set.setGravity(Gravity.CENTER);

        rise = new TextView(context);
        rise.setLayoutParams(rowParams);
        rise.setTextSize(10);
        rise.setTextColor(defaultTextColor);
        rise.setBackgroundColor(defaultTextBackgroundColor);
        rise.setGravity(Gravity.CENTER);

        phase = new TextView(context);
        phase.setLayoutParams(rowParams);
        phase.setTextSize(15);
        phase.setTextColor(Color.rgb(200, 150, 150));
        phase.setBackgroundColor(defaultTextBackgroundColor);
        phase.setGravity(Gravity.CENTER);

        illumination = new TextView(context);
        illumination.setLayoutParams(lastRowParams);
        illumination.setTextSize(12);
        illumination.setTextColor(defaultTextColor);
        illumination.setBackgroundColor(defaultTextBackgroundColor);
        illumination.setGravity(Gravity.CENTER);

    }

    public void clear()
    {
        resetView(illumination);
        resetView(phase);
        resetView(dayText);
        resetView(rise);
        resetView(set);
        // resetView gave every view the plain text background and color, but the date and phase
        // views have their own defaults, so they are set again afterwards. This also undoes the
        // dimming from setIsCurrentMonth.
        dayText.setTextColor(defaultTextColor);
        dayText.setBackgroundColor(defaultDateBackgroundColor);
        phase.setTextColor(Color.rgb(200, 150, 150));
    }

    /**
     * Turns the cell into a legend by labelling its rise, set and illumination rows. clear runs
     * first, so no day data remains.
     */
    public void showKey()
    {
        clear();
        set.setText("Set");
        rise.setText("Rise");
        illumination.setText("Illum");
    }

    private void resetView(TextView t)
    {
        t.setText("");
        t.setTextColor(defaultTextColor);
        t.setBackgroundColor(defaultTextBackgroundColor);
    }

	public boolean isCurrentMonth()
	{
		return isCurrentMonth;
	}

    /**
     * Passing false dims all five texts; passing true only sets the flag. The normal colors come
     * back from clear, which the grid calls on every redraw.
     */
    public void setIsCurrentMonth(boolean isCurrentMonth) {
        this.isCurrentMonth = isCurrentMonth;
        if(!isCurrentMonth)
        {
            illumination.setTextColor(nonMonthTextColor);
            phase.setTextColor(nonMonthTextColor);
            dayText.setTextColor(nonMonthTextColor);
            rise.setTextColor(nonMonthTextColor);
            set.setTextColor(nonMonthTextColor);

        }
    }

    public boolean isTransitionToDST() {
        return isTransitionToDST;
    }

    public void setIsTransitionToDST(boolean isTransitionToDST) {
        this.isTransitionToDST = isTransitionToDST;
    }

    public boolean isTransitionFromDST() {
        return isTransitionFromDST;
    }

    public void setIsTransitionFromDST(boolean isTransitionFromDST) {
        this.isTransitionFromDST = isTransitionFromDST;
    }

    /**
     * The same listener goes on all five views, so a tap anywhere in the cell reacts the same way.
     */
    public void setOnClickListener(View.OnClickListener l) {
        illumination.setOnClickListener(l);
        phase.setOnClickListener(l);
        dayText.setOnClickListener(l);
        rise.setOnClickListener(l);
        set.setOnClickListener(l);
    }

    public Calendar getDate() {
        return date;
    }

    /**
     * Stores a clone, so the caller may go on changing its own calendar without moving this cell's
     * date. A null argument throws.
     */
    public void setDate(Calendar date) {
        this.date = (Calendar) date.clone();
    }
}
