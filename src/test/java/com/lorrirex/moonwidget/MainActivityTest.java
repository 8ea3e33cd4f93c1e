/*
 * Drives MainActivity under Robolectric and checks the month grid and the day-details dialog
 * against expected text. Each test sets the JVM default time zone, plants a last known location in
 * the shadowed LocationManager, builds the activity, and then idles the main looper so posted work
 * has run before any view is read. Spinner selections pick the month, and a tap on a day's date
 * cell opens a dialog fragment whose views are read by id. Test days are chosen so that each
 * expectation (phase names, rise and set text, half-hour zones) has a known answer.
 */
package com.lorrirex.moonwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Row offsets inside one day's five-row cell in the grid, as cell() and day() use them.
     */
    private static final int DATE = 0, PHASE = 1, RISE = 2, SET = 3, ILLUM = 4;
    /**
     * Captured when the test instance is built, before any test changes the default zone, so that
     * restoreZone can put it back. Without this, a zone set by one test would leak into later
     * tests in the same JVM.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    /**
     * The application's LocationManager. Its shadow holds the fixes that fix() plants and that the
     * activity and getLastKnownLocation then read.
     */
    private final LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.LOCATION_SERVICE);

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * Builds a fix, registers it as the provider's last known location and returns it, so a test
     * can compare the result with assertSame.
     */
    private Location fix(String provider, double latitude, double longitude, long time) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(time);
        shadowOf(locationManager).setLastKnownLocation(provider, fix);
        return fix;
    }

    /**
     * The default zone and the GPS fix, with time 0, are set before the activity is built, so they
     * are already in place when the activity first runs. The looper is idled after setup so that
     * any posted work has finished before the views are read.
     */
    private MainActivity start(String zone, double latitude, double longitude) {
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        fix(LocationManager.GPS_PROVIDER, latitude, longitude, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The year spinner's position is the year minus 1900, so 2024 is position 124. The month
     * position is the 0-based Calendar month.
     */
    private static void show(MainActivity activity, int year, int month) {
        ((Spinner) activity.findViewById(R.id.spinneryear)).setSelection(year - 1900);
        ((Spinner) activity.findViewById(R.id.spinnermonth)).setSelection(month);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One of a grid cell's five rows; cells are numbered week * 7 + column. */
    private static TextView cell(MainActivity activity, int index, int row) {
        // The grid is taken as the last child of the main view.
        LinearLayout main = activity.findViewById(R.id.mainActivityView);
        TableLayout grid = (TableLayout) main.getChildAt(main.getChildCount() - 1);
        // Grid row 0 is skipped, and each week takes five table rows. Example: index 15 with row
        // RISE gives week 2 and column 1, so table row 1 + 10 + 2 = 13, child 1.
        return (TextView) ((TableRow) grid.getChildAt(1 + index / 7 * 5 + row)).getChildAt(index % 7);
    }

    private static TextView day(MainActivity activity, int year, int month, int dom, int row) {
        // DAY_OF_WEEK counts Sunday as 1, so Sunday is column 0. January 2024 starts on a Monday,
        // so the 11th is index 1 + 10 = 11: week 1, column 4.
        int firstColumn = new GregorianCalendar(year, month, 1).get(Calendar.DAY_OF_WEEK) - 1;
        return cell(activity, firstColumn + dom - 1, row);
    }

    /**
     * Shows the month first so the tapped cell belongs to it. The dialog is then fetched through
     * the fragment tagged "tag".
     */
    private static Dialog tap(MainActivity activity, int year, int month, int dom) {
        show(activity, year, month);
        day(activity, year, month, dom, DATE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("tag")).getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The 1st and the last day of the month in their cells, then the next month's 1st. */
    private static void assertMonthShown(MainActivity activity, int year, int month) {
        // getActualMaximum returns the month's length in days, 29 for February 2024. The cell
        // after the last day is expected to hold the next month's 1st.
        int last = new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DATE);
        assertEquals("1", day(activity, year, month, 1, DATE).getText().toString());
        assertEquals(Integer.toString(last), day(activity, year, month, last, DATE).getText().toString());
        assertEquals("1", day(activity, year, month, last + 1, DATE).getText().toString());
    }

    @Test
    public void startShowsTheCurrentMonth() {
        MainActivity activity = start("Europe/London", 51.5074, -0.1278);
        // Reads the real current date in the London default zone, so this test follows the clock
        // it runs on.
        Calendar today = new GregorianCalendar();
        int year = today.get(Calendar.YEAR), month = today.get(Calendar.MONTH);
        assertMonthShown(activity, year, month);
        for (int dom = 1; dom <= today.getActualMaximum(Calendar.DATE); dom++) {
            // At London's latitude each day is expected to show an illumination ending in "%", and
            // at least one of rise or set.
            assertTrue(day(activity, year, month, dom, ILLUM).getText().toString().endsWith("%"));
            assertFalse((day(activity, year, month, dom, RISE).getText() + "" + day(activity, year, month, dom, SET).getText()).isEmpty());
        }
        // Cell 41 is the last cell of a six-week grid, 6 * 7 - 1. It is expected to carry the row
        // labels rather than a date.
        assertEquals("Illum", cell(activity, 41, ILLUM).getText().toString());
        assertEquals("Rise", cell(activity, 41, RISE).getText().toString());
        assertFalse(((TextView) activity.findViewById(R.id.timeZone)).getText().toString().isEmpty());
    }

    @Test
    public void pickedMonthIsShown() {
        MainActivity activity = start("UTC", 51.5074, -0.1278);
        ((Spinner) activity.findViewById(R.id.spinnermonth)).setSelection(Calendar.FEBRUARY);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the month changes, so the year stays the current one.
        assertMonthShown(activity, new GregorianCalendar().get(Calendar.YEAR), Calendar.FEBRUARY);
    }

    @Test
    public void pickedYearIsShown() {
        MainActivity activity = start("UTC", 51.5074, -0.1278);
        ((Spinner) activity.findViewById(R.id.spinneryear)).setSelection(2024 - 1900);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the year changes, so the month stays the current one.
        assertMonthShown(activity, 2024, new GregorianCalendar().get(Calendar.MONTH));
    }

    @Test
    public void phasesAndIlluminationOfJanuary2024() {
        MainActivity activity = start("UTC", 51.5074, -0.1278);
        show(activity, 2024, Calendar.JANUARY);
        // Here the month argument is the 0-based Calendar month, so 0 is January. A phase name
        // appears only on its own day, and the 12th is expected to be empty.
        assertEquals("Last Quarter", day(activity, 2024, 0, 4, PHASE).getText().toString());
        assertEquals("New Moon", day(activity, 2024, 0, 11, PHASE).getText().toString());
        assertEquals("", day(activity, 2024, 0, 12, PHASE).getText().toString());
        assertEquals("First Quarter", day(activity, 2024, 0, 18, PHASE).getText().toString());
        assertEquals("Full Moon", day(activity, 2024, 0, 25, PHASE).getText().toString());
        // Illumination is expected as a whole percent right-aligned in four characters before the
        // "%".
        assertEquals("   0%", day(activity, 2024, 0, 11, ILLUM).getText().toString());
        // Noon UT, eight hours after First Quarter.
        assertEquals("  54%", day(activity, 2024, 0, 18, ILLUM).getText().toString());
        assertEquals(" 100%", day(activity, 2024, 0, 25, ILLUM).getText().toString());
    }

    @Test
    public void phaseNearMidnightLandsOnItsLocalDay() {
        // New Moon 2026 December 9, 00:53 UT: the 9th in UTC, the 8th in New York.
        MainActivity utc = start("UTC", 40.7128, -74.0060);
        show(utc, 2026, Calendar.DECEMBER);
        assertEquals("New Moon", day(utc, 2026, 11, 9, PHASE).getText().toString());
        // A second activity is started in New York's zone. start() resets the default zone, so the
        // same UTC instant falls on a different local day.
        MainActivity newYork = start("America/New_York", 40.7128, -74.0060);
        show(newYork, 2026, Calendar.DECEMBER);
        assertEquals("New Moon", day(newYork, 2026, 11, 8, PHASE).getText().toString());
        assertEquals("", day(newYork, 2026, 11, 9, PHASE).getText().toString());
    }

    @Test
    public void tappedDayOpensItsDetails() {
        MainActivity activity = start("Europe/London", 51.5074, -0.1278);
        Dialog dialog = tap(activity, 2024, Calendar.JUNE, 21);
        // The title is expected with two spaces after the weekday. Rise and set times carry the
        // azimuth in degrees, padded to three characters, as in " 49°" further down.
        assertEquals("Fri  Jun 21 2024", shadowOf(dialog).getTitle().toString());
        assertEquals("British Summer Time", text(dialog, R.id.detailTimeZone));
        assertEquals("Full Moon", text(dialog, R.id.detailMoonPhase));
        assertEquals(" 100%", text(dialog, R.id.detailIllumination));
        assertEquals("21:43 (140\u00B0)", text(dialog, R.id.detailMoonRise));
        assertEquals("3:24 (222\u00B0)", text(dialog, R.id.detailMoonSet));
        assertEquals("0:01", text(dialog, R.id.detailMoonTransit));
        assertEquals("14.93 days", text(dialog, R.id.detailAge));
        assertEquals("4:43 ( 49\u00B0)", text(dialog, R.id.detailSunrise));
        assertEquals("21:21 (311\u00B0)", text(dialog, R.id.detailSunset));
        assertEquals("13:02", text(dialog, R.id.detailSunTransit));
        assertEquals("3:55", text(dialog, R.id.detailCivilTwilightBegins));
        assertEquals("22:09", text(dialog, R.id.detailCivilTwilightEnds));
        assertEquals("2:41", text(dialog, R.id.detailNauticalTwilightBegins));
        assertEquals("23:24", text(dialog, R.id.detailNauticalTwilightEnds));
        // At midsummer the Sun stays above -18 degrees in London: no astronomical twilight.
        assertEquals("", text(dialog, R.id.detailAstronomicalTwilightBegins));
    }

    @Test
    public void withoutALocationFixTheCalendarAndDetailsStillShow() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = tap(activity, 2024, Calendar.JUNE, 21);
        assertMonthShown(activity, 2024, Calendar.JUNE);
        assertEquals(" 100%", day(activity, 2024, 5, 21, ILLUM).getText().toString());
        assertEquals("", day(activity, 2024, 5, 21, RISE).getText().toString());
        assertEquals("Full Moon", text(dialog, R.id.detailMoonPhase));
        assertEquals(" 100%", text(dialog, R.id.detailIllumination));
    }

    @Test
    public void halfHourZoneKeepsItsMinutes() {
        // The expected times hold only if the half hour of the +5:30 offset is kept. An offset cut
        // to whole hours would shift every time by 30 minutes.
        MainActivity activity = start("Asia/Kolkata", 28.6139, 77.2090);
        Dialog dialog = tap(activity, 2024, Calendar.JUNE, 21);
        assertEquals("5:24 ( 63\u00B0)", text(dialog, R.id.detailSunrise));
        assertEquals("19:22 (297\u00B0)", text(dialog, R.id.detailSunset));
    }

    @Test
    public void daysWithoutMoonEventsSaySo() {
        // At latitude 69.6°N the Moon can stay above or below the horizon for a whole day. The
        // dialog then names the missing event, while the grid cell stays empty.
        MainActivity activity = start("Europe/Oslo", 69.6492, 18.9553);
        Dialog noRise = tap(activity, 2026, Calendar.DECEMBER, 2);
        assertEquals("Does not rise this day", text(noRise, R.id.detailMoonRise));
        assertEquals("12:30 (268\u00B0)", text(noRise, R.id.detailMoonSet));
        assertEquals("", day(activity, 2026, 11, 2, RISE).getText().toString());
        assertEquals("12:30", day(activity, 2026, 11, 2, SET).getText().toString());
        Dialog noSet = tap(activity, 2026, Calendar.DECEMBER, 17);
        assertEquals("Does not set this day", text(noSet, R.id.detailMoonSet));
        assertEquals("", day(activity, 2026, 11, 17, SET).getText().toString());
        Dialog noTransit = tap(activity, 2026, Calendar.DECEMBER, 24);
        assertEquals("Does not transit this day", text(noTransit, R.id.detailMoonTransit));
        // From the 6th to the 12th, neither rise nor set text is expected in the grid.
        for (int dom = 6; dom <= 12; dom++) {
            assertEquals("", day(activity, 2026, 11, dom, RISE).getText() + "" + day(activity, 2026, 11, dom, SET).getText());
        }
    }

    @Test
    public void optionsMenuHoldsSettings() {
        MainActivity activity = start("UTC", 0, 0);
        // The PopupMenu serves only to supply an empty Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.timeZone)).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    @Test
    public void lastKnownLocationIsTheNewerFixWithGpsOnATie() {
        Context context = RuntimeEnvironment.getApplication();
        // Relies on no fix having been planted yet in this test.
        assertNull(MainActivity.getLastKnownLocation(context));
        Location network = fix(LocationManager.NETWORK_PROVIDER, 1, 1, 2000);
        assertSame(network, MainActivity.getLastKnownLocation(context));
        // An older GPS fix, at time 1000 against 2000, does not displace the newer network fix.
        fix(LocationManager.GPS_PROVIDER, 2, 2, 1000);
        assertSame(network, MainActivity.getLastKnownLocation(context));
        // Equal times are a tie, and GPS wins it.
        Location gps = fix(LocationManager.GPS_PROVIDER, 2, 2, 2000);
        assertSame(gps, MainActivity.getLastKnownLocation(context));
    }
}
