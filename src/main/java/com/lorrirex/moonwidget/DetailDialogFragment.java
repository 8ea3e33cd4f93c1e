/*
 * Builds the pop-up with full sun and moon details for one calendar day. onCreateDialog reads the
 * day, zero-based month and year from the arguments that the grid's click listener sets. It
 * creates the dialog with the formatted date as its title and passes it to loadDetailInformation.
 * That method always fills the time zone, phase name and illumination. Only when a last known
 * location exists does it run the rise/set calculator and fill the moon, sun and twilight times
 * with azimuths.
 */
package com.lorrirex.moonwidget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import com.lorrirex.moonwidget.meeusalgorithms.Base;
import com.lorrirex.moonwidget.meeusalgorithms.MoonInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import sunrise.sunset.Calculator;
import sunrise.sunset.GpsCoordinate;
import sunrise.sunset.Result;
import sunrise.sunset.SimpleDate;

public class DetailDialogFragment extends DialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();
        // The month is zero-based, as Calendar uses it, so it goes straight into
        // GregorianCalendar. A missing key reads as 0.
        int dom = args.getInt("Day");
        int month = args.getInt("Month");
        int year = args.getInt("Year");
        Calendar c = new GregorianCalendar(year,month,dom);
        // "EEE" is the weekday abbreviation (java.text has no stand-alone "ccc" off the device),
        // followed by two spaces, the month abbreviation, the day and the year.
        SimpleDateFormat df = new SimpleDateFormat("EEE  MMM d yyyy");
        String title = df.format(c.getTime());
        Dialog d = new Dialog(getActivity());
        d.setContentView(R.layout.daydetaillayout);
        d.setTitle(title);
        ((TextView) d.findViewById(R.id.detailIllumination)).setText("This is a test");
        // Overwrites the placeholder illumination text set just above.
        loadDetailInformation(d,c);
        return d;

    }

    private void loadDetailInformation(Dialog d, Calendar c)
    {

        Location l = MainActivity.getLastKnownLocation(getActivity());

        // The calendar was built in the default zone, so this is the device zone. The daylight
        // flag is taken at midnight of the chosen day, so the zone's summer name appears for a
        // date inside its daylight period.
        TimeZone tz = c.getTimeZone();

        ((TextView)d.findViewById(R.id.detailTimeZone)).setText(tz.getDisplayName(tz.inDaylightTime(c.getTime()), TimeZone.LONG));

        // Uses the same expression as the grid's populateDayInfo (one-based month, half-day
        // shift), so the dialog and the tapped cell show the same phase and illumination.
        double jd = MoonInfo.CalendarGregorianToJD(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)) + 0.5;

        double angle = MoonInfo.PhaseAngle(jd);
        // The illumination is shown as a percentage with no decimals: 0.473 becomes " 47%".
        double illum = Base.Illuminated(angle);
        ((TextView)d.findViewById(R.id.detailMoonPhase)).setText(MoonInfo.getPhaseDescription(angle));
        ((TextView)d.findViewById(R.id.detailIllumination)).setText(String.format("%4.0f%%", (100 * illum)));

        // Without a location fix there are no rise, set, transit or twilight times to show.
        if (l == null) {
            return;
        }

        // SimpleDate takes month, day and year in that order, with a one-based month.
        SimpleDate simpledate = new SimpleDate((c.get(Calendar.MONTH) + 1), c.get(Calendar.DATE), c.get(Calendar.YEAR));
        GpsCoordinate gps = new GpsCoordinate(l.getLatitude(), l.getLongitude());
        Calculator calculator = new Calculator();
        // The millisecond offset includes DST for that instant and is kept with its fraction of
        // an hour. UTC+5:30 gives 19800000 / 3600000.0 = 5.5.
        Result result = calculator.calculate(gps, (tz.getOffset(c.getTime().getTime()) / 3600000.0), simpledate);

        // Each moon field first gets a "Does not …" text. An empty string from formatMoonTime
        // means no such event that day, and then the default text stays.
        String moonrise = MoonInfo.formatMoonTime(result.moonToday.rise);
        String moonset = MoonInfo.formatMoonTime(result.moonToday.set);
        String moontransit = MoonInfo.formatMoonTime(result.moonToday.meridianCrossing);

        ((TextView)d.findViewById(R.id.detailMoonRise)).setText("Does not rise this day");
        ((TextView)d.findViewById(R.id.detailMoonSet)).setText("Does not set this day");
        ((TextView)d.findViewById(R.id.detailMoonTransit)).setText("Does not transit this day");

        if (!moonrise.equals(""))
        {
            // The azimuth is appended rounded to whole degrees in a field three characters wide:
            // 97.6 becomes " 98°".
            moonrise = moonrise + " (" + String.format("%3.0f\u00B0",result.moonToday.riseAzimuth) + ")";
            ((TextView)d.findViewById(R.id.detailMoonRise)).setText(moonrise);
        }

        if (!moonset.equals(""))
        {
            moonset = moonset + " (" + String.format("%3.0f\u00B0",result.moonToday.setAzimuth) + ")";
            ((TextView)d.findViewById(R.id.detailMoonSet)).setText(moonset);
        }

        if (!moontransit.equals(""))
        {
            ((TextView)d.findViewById(R.id.detailMoonTransit)).setText(moontransit);
        }

        ((TextView)d.findViewById(R.id.detailAge)).setText(String.format("%5.2f days", result.moonToday.ageInDays));

        // The sun lines use the same time-plus-azimuth pattern as the moon lines, but they have no
        // empty-string branch.
        String sunrise = MoonInfo.formatMoonTime(result.sun.rise);
        sunrise = sunrise + " (" + String.format("%3.0f\u00B0", result.sun.riseAzimuth) + ")";
        ((TextView)d.findViewById(R.id.detailSunrise)).setText(sunrise);

        String sunset = MoonInfo.formatMoonTime(result.sun.set);
        sunset = sunset + " (" + String.format("%3.0f\u00B0", result.sun.setAzimuth) + ")";
        ((TextView)d.findViewById(R.id.detailSunset)).setText(sunset);

        ((TextView)d.findViewById(R.id.detailSunTransit)).setText(MoonInfo.formatMoonTime(result.sun.meridianCrossing));

        ((TextView)d.findViewById(R.id.detailCivilTwilightBegins)).setText(MoonInfo.formatMoonTime( result.civilTwilight.rise));
        ((TextView)d.findViewById(R.id.detailNauticalTwilightBegins)).setText(MoonInfo.formatMoonTime( result.nauticalTwilight.rise));
        ((TextView)d.findViewById(R.id.detailAstronomicalTwilightBegins)).setText(MoonInfo.formatMoonTime( result.astronomicalTwilight.rise));
        ((TextView)d.findViewById(R.id.detailCivilTwilightEnds)).setText(MoonInfo.formatMoonTime( result.civilTwilight.set));
        ((TextView)d.findViewById(R.id.detailNauticalTwilightEnds)).setText(MoonInfo.formatMoonTime( result.nauticalTwilight.set));
        ((TextView)d.findViewById(R.id.detailAstronomicalTwilightEnd)).setText(MoonInfo.formatMoonTime(result.astronomicalTwilight.set));

    }

}
