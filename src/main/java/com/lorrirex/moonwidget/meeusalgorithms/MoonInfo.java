package com.lorrirex.moonwidget.meeusalgorithms;

import java.time.LocalTime;

/**
 * The Moon's phase after Meeus, Astronomical Algorithms. Angles are in degrees.
 */
public class MoonInfo {

    /**
     * Indexed by 45-degree bands of the phase angle, centred on the principal phases. The angle
     * falls from 180 (New Moon) through 90 (First Quarter) to 0 (Full Moon) while the Moon waxes,
     * and from 360 through 270 (Last Quarter) to 180 while it wanes.
     */
    private static final String[] PHASE_NAMES = { "Full Moon", "Waxing Gibbous", "First Quarter",
            "Waxing Crescent", "New Moon", "Waning Crescent", "Last Quarter", "Waning Gibbous" };

    /**
     * Julian day at 0h of a Gregorian calendar date, month 1–12 (Meeus 7.1).
     */
    public static double CalendarGregorianToJD(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        int a = year / 100;
        int b = 2 - a + a / 4;
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    /**
     * The Moon's phase angle i at Julian day jd (Meeus 48.4, from the mean elongation D and the
     * Sun's and Moon's mean anomalies M and M'), in 0–360 degrees: below 180 the Moon waxes,
     * above 180 it wanes.
     */
    public static double PhaseAngle(double jd) {
        double t = (jd - 2451545) / 36525;
        double d = Math.toRadians(297.8501921 + 445267.1114034 * t - 0.0018819 * t * t
                + t * t * t / 545868 - t * t * t * t / 113065000);
        double m = Math.toRadians(357.5291092 + 35999.0502909 * t - 0.0001536 * t * t
                + t * t * t / 24490000);
        double mp = Math.toRadians(134.9633964 + 477198.8675055 * t + 0.0087414 * t * t
                + t * t * t / 69699 - t * t * t * t / 14712000);
        double i = 180 - Math.toDegrees(d)
                - 6.289 * Math.sin(mp)
                + 2.100 * Math.sin(m)
                - 1.274 * Math.sin(2 * d - mp)
                - 0.658 * Math.sin(2 * d)
                - 0.214 * Math.sin(2 * mp)
                - 0.110 * Math.sin(d);
        return Base.normalize(i);
    }

    public static String getPhaseDescription(double angle) {
        return PHASE_NAMES[(int) (Base.normalize(angle + 22.5) / 45)];
    }

    /**
     * Hours and minutes of a local clock time, as "4:43"; "" when there is no such event.
     */
    public static String formatMoonTime(LocalTime time) {
        if (time == null) {
            return "";
        }
        return String.format("%d:%02d", time.getHour(), time.getMinute());
    }
}
