package com.lorrirex.moonwidget.gregastro;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Instants of the Moon's principal phases after Meeus, Astronomical Algorithms, chapter 49.
 */
public class MoonPhases {

    public static class Phase {
        /** The instant of the phase, in UTC. */
        public final Calendar date;
        public final String phaseDescription;

        Phase(Calendar date, String phaseDescription) {
            this.date = date;
            this.phaseDescription = phaseDescription;
        }
    }

    private static final String[] NAMES = { "New Moon", "First Quarter", "Full Moon", "Last Quarter" };

    /*
     * Periodic terms, one row each: the power of E, the multiples of M, M', F and Omega in the
     * sine's argument, then the coefficient in days, at New Moon and at Full Moon.
     */
    private static final double[][] NEW_AND_FULL = {
            { 0, 0, 1, 0, 0, -0.40720, -0.40614 }, { 1, 1, 0, 0, 0, 0.17241, 0.17302 },
            { 0, 0, 2, 0, 0, 0.01608, 0.01614 }, { 0, 0, 0, 2, 0, 0.01039, 0.01043 },
            { 1, -1, 1, 0, 0, 0.00739, 0.00734 }, { 1, 1, 1, 0, 0, -0.00514, -0.00515 },
            { 2, 2, 0, 0, 0, 0.00208, 0.00209 }, { 0, 0, 1, -2, 0, -0.00111, -0.00111 },
            { 0, 0, 1, 2, 0, -0.00057, -0.00057 }, { 1, 1, 2, 0, 0, 0.00056, 0.00056 },
            { 0, 0, 3, 0, 0, -0.00042, -0.00042 }, { 1, 1, 0, 2, 0, 0.00042, 0.00042 },
            { 1, 1, 0, -2, 0, 0.00038, 0.00038 }, { 1, -1, 2, 0, 0, -0.00024, -0.00024 },
            { 0, 0, 0, 0, 1, -0.00017, -0.00017 }, { 0, 2, 1, 0, 0, -0.00007, -0.00007 },
            { 0, 0, 2, -2, 0, 0.00004, 0.00004 }, { 0, 3, 0, 0, 0, 0.00004, 0.00004 },
            { 0, 1, 1, -2, 0, 0.00003, 0.00003 }, { 0, 0, 2, 2, 0, 0.00003, 0.00003 },
            { 0, 1, 1, 2, 0, -0.00003, -0.00003 }, { 0, -1, 1, 2, 0, 0.00003, 0.00003 },
            { 0, -1, 1, -2, 0, -0.00002, -0.00002 }, { 0, 1, 3, 0, 0, -0.00002, -0.00002 },
            { 0, 0, 4, 0, 0, 0.00002, 0.00002 } };

    /* The same for the quarters, with one coefficient. */
    private static final double[][] QUARTERS = {
            { 0, 0, 1, 0, 0, -0.62801 }, { 1, 1, 0, 0, 0, 0.17172 }, { 1, 1, 1, 0, 0, -0.01183 },
            { 0, 0, 2, 0, 0, 0.00862 }, { 0, 0, 0, 2, 0, 0.00804 }, { 1, -1, 1, 0, 0, 0.00454 },
            { 2, 2, 0, 0, 0, 0.00204 }, { 0, 0, 1, -2, 0, -0.00180 }, { 0, 0, 1, 2, 0, -0.00070 },
            { 0, 0, 3, 0, 0, -0.00040 }, { 1, -1, 2, 0, 0, -0.00034 }, { 1, 1, 0, 2, 0, 0.00032 },
            { 1, 1, 0, -2, 0, 0.00032 }, { 2, 2, 1, 0, 0, -0.00028 }, { 1, 1, 2, 0, 0, 0.00027 },
            { 0, 0, 0, 0, 1, -0.00017 }, { 0, -1, 1, -2, 0, -0.00005 }, { 0, 0, 2, 2, 0, 0.00004 },
            { 0, 1, 1, 2, 0, -0.00004 }, { 0, -2, 1, 0, 0, 0.00004 }, { 0, 1, 1, -2, 0, 0.00003 },
            { 0, 3, 0, 0, 0, 0.00003 }, { 0, 0, 2, -2, 0, 0.00002 }, { 0, -1, 1, 2, 0, 0.00002 },
            { 0, 1, 3, 0, 0, -0.00002 } };

    /** Planetary arguments A1–A14: constant and rate per lunation in degrees, coefficient in days. */
    private static final double[][] PLANETARY = {
            { 299.77, 0.107408, 0.000325 }, { 251.88, 0.016321, 0.000165 },
            { 251.83, 26.651886, 0.000164 }, { 349.42, 36.412478, 0.000126 },
            { 84.66, 18.206239, 0.000110 }, { 141.74, 53.303771, 0.000062 },
            { 207.14, 2.453732, 0.000060 }, { 154.84, 7.306860, 0.000056 },
            { 34.52, 27.261239, 0.000047 }, { 207.19, 0.121824, 0.000042 },
            { 291.34, 1.844379, 0.000040 }, { 161.72, 24.198154, 0.000037 },
            { 239.56, 25.513099, 0.000035 }, { 331.55, 3.592518, 0.000023 } };

    /**
     * Delta T in seconds on January 1 of 1900, 1910, ... 2100: observed up to 2020, after the
     * Espenak–Meeus polynomials beyond.
     */
    private static final double[] DELTA_T = { -2.7, 10.4, 21.2, 24.0, 24.3, 29.1, 33.1, 40.2, 50.5,
            56.9, 63.8, 66.1, 69.4, 77.6, 84.8, 93.0, 113.7, 135.0, 156.9, 179.5, 202.7 };

    /**
     * Thirteen principal phases in order, from over a lunation before the 1st of the month (1–12)
     * to after its end, so that every one falling in the month in any time zone is there.
     */
    public static Phase[] getMoonPhasesNear(int year, int month) {
        double k0 = Math.floor((year + (month - 1) / 12.0 - 2000) * 12.3685) - 1;
        Phase[] phases = new Phase[13];
        for (int q = 0; q < phases.length; q++) {
            double k = k0 + q / 4.0;
            double jde = jde(k);
            double jd = jde - deltaT(2000 + (jde - 2451545) / 365.25) / 86400;
            Calendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            date.setTimeInMillis(Math.round((jd - 2440587.5) * 86400000));
            phases[q] = new Phase(date, NAMES[q % 4]);
        }
        return phases;
    }

    /**
     * Julian Ephemeris Day of the phase k: an integer for a New Moon, plus 0.25 for First Quarter,
     * 0.5 for Full Moon and 0.75 for Last Quarter (Meeus 49.1 and its corrections).
     */
    private static double jde(double k) {
        double t = k / 1236.85;
        double jde = 2451550.09766 + 29.530588861 * k + 0.00015437 * t * t
                - 0.000000150 * t * t * t + 0.00000000073 * t * t * t * t;
        double e = 1 - 0.002516 * t - 0.0000074 * t * t;
        double m = Math.toRadians(2.5534 + 29.10535670 * k - 0.0000014 * t * t - 0.00000011 * t * t * t);
        double mp = Math.toRadians(201.5643 + 385.81693528 * k + 0.0107582 * t * t
                + 0.00001238 * t * t * t - 0.000000058 * t * t * t * t);
        double f = Math.toRadians(160.7108 + 390.67050284 * k - 0.0016118 * t * t
                - 0.00000227 * t * t * t + 0.000000011 * t * t * t * t);
        double omega = Math.toRadians(124.7746 - 1.56375588 * k + 0.0020672 * t * t + 0.00000215 * t * t * t);

        double fraction = k - Math.floor(k);
        double[][] terms = fraction == 0 || fraction == 0.5 ? NEW_AND_FULL : QUARTERS;
        int coefficient = fraction == 0.5 ? 6 : 5;
        for (double[] term : terms) {
            jde += term[coefficient] * Math.pow(e, term[0])
                    * Math.sin(term[1] * m + term[2] * mp + term[3] * f + term[4] * omega);
        }
        if (terms == QUARTERS) {
            double w = 0.00306 - 0.00038 * e * Math.cos(m) + 0.00026 * Math.cos(mp)
                    - 0.00002 * Math.cos(mp - m) + 0.00002 * Math.cos(mp + m) + 0.00002 * Math.cos(2 * f);
            jde += fraction == 0.25 ? w : -w;
        }
        for (int i = 0; i < PLANETARY.length; i++) {
            double a = PLANETARY[i][0] + PLANETARY[i][1] * k - (i == 0 ? 0.009173 * t * t : 0);
            jde += PLANETARY[i][2] * Math.sin(Math.toRadians(a));
        }
        return jde;
    }

    /**
     * Delta T in seconds for a decimal year, interpolated in the table; held at its ends outside
     * 1900–2100.
     */
    private static double deltaT(double year) {
        double x = Math.max(0, Math.min(DELTA_T.length - 1, (year - 1900) / 10));
        int i = Math.min((int) x, DELTA_T.length - 2);
        return DELTA_T[i] + (x - i) * (DELTA_T[i + 1] - DELTA_T[i]);
    }
}
