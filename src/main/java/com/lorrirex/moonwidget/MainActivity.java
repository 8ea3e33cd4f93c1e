/*
 * Shows a month of moon data as a seven-column grid of 42 CalendarCell objects and lets the user
 * choose month and year with two spinners. onCreate builds the grid once; after that, each spinner
 * change edits currentDate and redraws through displayMoonData. That method clears every cell and
 * fills the chosen month and the padding days of the neighbouring months through populateDayInfo.
 * It then writes phase names with displayMoonPhases. populateDayInfo uses the shared last known
 * location for rise and set times and attaches a listener that opens DetailDialogFragment for that
 * day.
 */
package com.lorrirex.moonwidget;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorrirex.moonwidget.gregastro.MoonPhases;
import com.lorrirex.moonwidget.meeusalgorithms.Base;
import com.lorrirex.moonwidget.meeusalgorithms.MoonInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import sunrise.sunset.Calculator;
import sunrise.sunset.GpsCoordinate;
import sunrise.sunset.Result;
import sunrise.sunset.SimpleDate;

public class MainActivity extends Activity {


    private String[] months = { "January", "February", "March", "April", "May",
            "June", "July", "August", "September", "October", "November",
            "December" };
    private String[] year_list;
    /**
     * Grid cells in row-major order: index = week × 7 + weekday, with Sunday as 0.
     */
    private CalendarCell[] dayArray;
    private Context context;
	public int screenWidth;
	public int screenHeight;
    /**
     * The month on show, kept at day 1. Every redraw reads its year and month.
     */
    private Calendar currentDate;

	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		context = getApplicationContext();
		// The grid must exist before the spinners are wired, because their listeners redraw into
		// dayArray.
		buildTableViews();
        currentDate = new GregorianCalendar();
        // The 1st, so that setting a shorter month or another year never rolls over into the next.
        currentDate.set(Calendar.DATE, 1);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		
		ArrayAdapter<String> adapter_month = new ArrayAdapter<>(
                MainActivity.this, android.R.layout.simple_spinner_item,
                months);
        adapter_month.setDropDownViewResource(R.layout.spinnerlayout);
        Spinner spinnerMonth = findViewById(R.id.spinnermonth);
        spinnerMonth.setAdapter(adapter_month);
        spinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The spinner position equals Calendar's zero-based month, so it is used directly.
                currentDate.set(Calendar.MONTH, position);
                displayMoonData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Covers 1900 to 2099. Position p shows year p + 1900, so the selection below assumes the
        // current year lies in that range.
        year_list = new String[200];
        for (int i = 0; i < 200; i++) {
            year_list[i] = Integer.toString(i + 1900);
        }

        ArrayAdapter<String> adapter_year = new ArrayAdapter<>(
                MainActivity.this, android.R.layout.simple_spinner_item,
                year_list);
        adapter_year.setDropDownViewResource(R.layout.spinnerlayout);

        Spinner spinnerYear = findViewById(R.id.spinneryear);
        spinnerYear.setAdapter(adapter_year);

        spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                currentDate.set(Calendar.YEAR, position + 1900);
                displayMoonData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Selecting the current month and year may itself fire the listeners and redraw. The
        // explicit call below draws the grid even if no selection event arrives.
        spinnerMonth.setSelection(currentDate.get(Calendar.MONTH));
        spinnerYear.setSelection(currentDate.get(Calendar.YEAR) - 1900);

        displayMoonData(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH));


	}

    public void displayMoonPhases() {

        // The month is passed one-based. Each phase event is converted to the default zone and
        // kept only if it falls in the shown month, so events from neighbouring months are
        // dropped.
        MoonPhases.Phase[] list = MoonPhases.getMoonPhasesNear(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH) + 1);
        // Here firstDay is zero-based (Sunday 0), so day d of the month lands at index d − 1 +
        // firstDay. A month starting on Wednesday puts the 1st at index 3, the same index
        // displayMoonData uses with its one-based weekday.
        int firstDay = new GregorianCalendar(
                currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH),
                1).get(Calendar.DAY_OF_WEEK) - 1;

        for (int i = 0; i < list.length; i++) {
            Calendar c = new GregorianCalendar(TimeZone.getDefault());
            c.setTimeInMillis(list[i].date.getTimeInMillis());
            int m = c.get(Calendar.MONTH);
            if (m == currentDate.get(Calendar.MONTH)) {
                int d = c.get(Calendar.DATE) - 1;
                dayArray[d + firstDay].phase.setText(list[i].phaseDescription);
            }
        }

    }

    /**
     * Asks the network and GPS providers separately. Any exception from either call, such as a
     * SecurityException for a missing permission, is swallowed and that provider counts as having
     * no fix. Returns null when neither provider has one.
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(LOCATION_SERVICE);
        Location networkLocation = null;
        Location gpsLocation = null;
        try {
            networkLocation = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }
        try {
            gpsLocation = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        // if there are both values use the latest one
        Location l = gpsLocation;
        // When both fixes exist, the one with the newer timestamp wins. When only one exists, that
        // one is returned.
        if (networkLocation != null && gpsLocation != null) {
            if (networkLocation.getTime() > gpsLocation.getTime()) {
                l = networkLocation;
            }
        }

        if (l == null && networkLocation != null) {
            l = networkLocation;
        }
        return l;
    }

    private void displayMoonData()
    {
        displayMoonData(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH));
    }

    private void clearCalendar()
    {
        for (int i = 0; i < dayArray.length; i++) {
            CalendarCell d = dayArray[i];
            d.clear();
        }
        // After the general clear, the first and last cells become legends. The padding loops in
        // displayMoonData never reach index 0 or the last index.
        dayArray[0].showKey();
        dayArray[dayArray.length -1].showKey();
    }

    private void displayMoonData(int year, int month) {

        clearCalendar();

        Calendar c = new GregorianCalendar(year, month, 1);

        int lastDay = c.getActualMaximum(Calendar.DATE);

        // This firstDay is one-based (Sunday 1), so loop day n (zero-based) goes to index n +
        // firstDay − 1. If the 1st falls on a Wednesday (4), it goes to index 3.
        int firstDay = c.get(Calendar.DAY_OF_WEEK);

        // Looked up once per redraw and shared by every cell.
        Location l = getLastKnownLocation(context);
        for (int day = 0; day < lastDay; day++) {
            CalendarCell d = dayArray[day + firstDay - 1];
            GregorianCalendar gc = new GregorianCalendar(year, month, day + 1);
            populateDayInfo(l, d, gc);
        }

        // c steps back to the last day of the previous month, and cells fill leftwards from just
        // before the 1st. With the 1st at index 3, indices 2 and 1 get the last two days. The loop
        // stops at index 1.
        c.add(Calendar.DATE, -1);
        for (int day = firstDay - 2; day > 0; day--) {
            CalendarCell d = dayArray[day];
            d.setIsCurrentMonth(false);
            GregorianCalendar gc = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
            populateDayInfo(l, d, gc);
            c.add(Calendar.DATE, -1);
        }

        // Moves to the 1st of the next month, so padding after the month starts at day 1. A 30-day
        // month starting at index 3 ends at index 32, so indices 33 to 40 get the next month's 1st
        // to 8th.
        c.set(year, month, 1);
        c.add(Calendar.MONTH, 1);
        for (int day = firstDay + lastDay - 1; day < dayArray.length - 1; day++) {
            CalendarCell d = dayArray[day];
            d.setIsCurrentMonth(false);
            GregorianCalendar gc = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
            populateDayInfo(l, d, gc);
            c.add(Calendar.DATE, 1);
        }

        displayMoonPhases();

        // The zone name uses currentDate's zone (the default) and whether day 1 of the shown month
        // is in daylight time.
        TimeZone tz = currentDate.getTimeZone();

        ((TextView)findViewById(R.id.timeZone)).setText(tz.getDisplayName(tz.inDaylightTime(currentDate.getTime()), TimeZone.LONG));

    }

    private void populateDayInfo(Location l, CalendarCell d, GregorianCalendar gc) {

        // The clone stored here is what setListener reads back, so setDate must run before
        // setListener.
        d.setDate(gc);
        d.dayText.setText(Integer.toString(gc.get(Calendar.DATE)));

        // Same Julian-day and phase computation as the detail dialog, so the cell and the dialog
        // agree on illumination.
        double jd = MoonInfo.CalendarGregorianToJD(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 1, gc.get(Calendar.DAY_OF_MONTH)) + 0.5;

        double angle = MoonInfo.PhaseAngle(jd);
        double illum = Base.Illuminated(angle);

        d.illumination.setText(String.format("%4.0f%%", 100 * illum));

        // Without a location fix there are no rise and set times; the cell keeps them blank.
        if (l == null) {
            // The listener is attached even without a location, so a tap still opens the dialog
            // with the location-free data.
            setListener(d);
            return;
        }

        SimpleDate simpledate = new SimpleDate((gc.get(Calendar.MONTH) + 1), gc.get(Calendar.DATE), gc.get(Calendar.YEAR));
        TimeZone tz = TimeZone.getDefault();
        GpsCoordinate gps = new GpsCoordinate(l.getLatitude(), l.getLongitude());
        Calculator calculator = new Calculator();
        // Offset in hours including DST on that date, with its fraction: UTC+5:30 gives 5.5.
        Result result = calculator.calculate(gps, (tz.getOffset(gc.getTime().getTime()) / 3600000.0), simpledate);

        // Only the moon's rise and set go into the grid. An empty string from formatMoonTime
        // leaves that row blank.
        String rise = MoonInfo.formatMoonTime(result.moonToday.rise);
        String set = MoonInfo.formatMoonTime(result.moonToday.set);

        d.rise.setText(rise);
        d.set.setText(set);

        setListener(d);

    }

    private void setListener(CalendarCell d) {
        // The date parts are copied into finals when the listener is attached. The month stays
        // zero-based, as DetailDialogFragment expects.
        final int dom = d.getDate().get(Calendar.DATE);
        final int month = d.getDate().get(Calendar.MONTH);
        final int year = d.getDate().get(Calendar.YEAR);
        d.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each tap creates a new fragment, and the Bundle carries everything the dialog
                // needs to rebuild the date.
                DialogFragment dialog = new DetailDialogFragment();
                Bundle args = new Bundle();
                args.putInt("Month", month);
                args.putInt("Year", year);
                args.putInt("Day", dom);
                dialog.setArguments(args);
                dialog.show(getFragmentManager(), "tag");
            }
        });
    }

	private void buildTableViews() {
		// Six week rows of seven cells fit any month: at most 6 leading padding days plus 31 days
		// is 37, within 42.
		dayArray = new CalendarCell[42];

		// create tableLayout
		TableLayout.LayoutParams rowViewLayout = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT);

		TableRow.LayoutParams dayViewLayout = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);

		TableLayout tableLayout = new TableLayout(context);
		tableLayout.setLayoutParams(rowViewLayout);

		tableLayout.setBackgroundColor(Color.LTGRAY);

		// let all seven day columns stretch
		tableLayout.setColumnStretchable(0, true);
		tableLayout.setColumnStretchable(1, true);
		tableLayout.setColumnStretchable(2, true);
		tableLayout.setColumnStretchable(3, true);
		tableLayout.setColumnStretchable(4, true);
		tableLayout.setColumnStretchable(5, true);
		tableLayout.setColumnStretchable(6, true);

		// create header Row
		TableRow tableRow = new TableRow(context);
		tableRow.setLayoutParams(rowViewLayout);
		
		tableRow.setBackgroundColor(Color.BLACK);

        tableRow.addView(newHeaderCol("Sun"));
        tableRow.addView(newHeaderCol("Mon"));
        tableRow.addView(newHeaderCol("Tue"));
        tableRow.addView(newHeaderCol("Wed"));
        tableRow.addView(newHeaderCol("Thu"));
        tableRow.addView(newHeaderCol("Fri"));
        tableRow.addView(newHeaderCol("Sat"));


		tableLayout.addView(tableRow);

		int day = 0;    // Days are entered from left to right, then down
        for (int rowCount = 1; rowCount < 7; rowCount++) {

            // Each week uses five table rows, one per kind of text, so a cell's five views line up
            // in one column. The rows are added in the order date, phase, rise, set, illumination,
            // which is the order shown from top to bottom.
            TableRow dateRow = new TableRow(context);
            TableRow riseRow = new TableRow(context);
            TableRow setRow = new TableRow(context);
            TableRow phaseRow = new TableRow(context);
            TableRow illuminationRow = new TableRow(context);

            tableRow.setLayoutParams(rowViewLayout);

            for (int i = 0; i < 7; i++) {
                CalendarCell d = new CalendarCell();
                dayArray[day] = d;
                dayArray[day].createViews(context);
                dateRow.addView(d.dayText);
                riseRow.addView(d.rise);
                setRow.addView(d.set);
                phaseRow.addView(d.phase);
                illuminationRow.addView(d.illumination);
                day++;
            }
            tableLayout.addView(dateRow);
            tableLayout.addView(phaseRow);
            tableLayout.addView(riseRow);
            tableLayout.addView(setRow);
            tableLayout.addView(illuminationRow);
        }

		// The finished table is appended after whatever the container already holds from the
		// layout.
		LinearLayout viewGroup = findViewById(R.id.mainActivityView);

		viewGroup.addView(tableLayout);

	}

    /**
     * Builds one weekday label with the same wrap-content parameters as the cells, so the
     * stretchable columns line up under it.
     */
    private View newHeaderCol(String text) {

        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        TextView textView;
        textView = new TextView(context);
        textView.setLayoutParams(rowParams);
        textView.setText(text);
        textView.setTextColor(Color.LTGRAY);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
