/*
 * Tests MoonInfo's Julian day conversion, the phase-angle bands behind the phase names, and the
 * time formatting. Each expected value is exact, or it lies just inside a band's edge.
 */
package com.lorrirex.moonwidget.meeusalgorithms;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.time.LocalTime;

public class MoonInfoTest {

    @Test
    public void julianDayOfGregorianDates() {
        // A tolerance of 0 requires the exact value. The date begins at 0h, so the result ends in
        // .5.
        assertEquals(2451544.5, MoonInfo.CalendarGregorianToJD(2000, 1, 1), 0);
        assertEquals(2436115.5, MoonInfo.CalendarGregorianToJD(1957, 10, 4), 0);
        assertEquals(2415079.5, MoonInfo.CalendarGregorianToJD(1900, 3, 1), 0);
    }

    @Test
    public void eachNameHoldsItsBand() {
        String[] names = { "Full Moon", "Waxing Gibbous", "First Quarter", "Waxing Crescent",
                "New Moon", "Waning Crescent", "Last Quarter", "Waning Gibbous" };
        for (int i = 0; i < 8; i++) {
            // Band i is centred on i * 45 degrees and spans 22.5 degrees either side. 337.6 is
            // -22.4 taken into 0–360, so both angles sit 0.1 degree inside the band's edges.
            assertEquals(names[i], MoonInfo.getPhaseDescription((i * 45 + 337.6) % 360));
            assertEquals(names[i], MoonInfo.getPhaseDescription(i * 45 + 22.4));
        }
    }

    @Test
    public void waxingAndWaningHalvesAreKeptApart() {
        // January 2024: New Moon on the 11th, Full Moon on the 25th.
        double waxing = MoonInfo.PhaseAngle(MoonInfo.CalendarGregorianToJD(2024, 1, 14) + 0.5);
        double waning = MoonInfo.PhaseAngle(MoonInfo.CalendarGregorianToJD(2024, 1, 29) + 0.5);
        assertEquals("Waxing Crescent", MoonInfo.getPhaseDescription(waxing));
        assertEquals("Waning Gibbous", MoonInfo.getPhaseDescription(waning));
    }

    @Test
    public void timesAreHoursAndMinutesOrEmpty() {
        assertEquals("", MoonInfo.formatMoonTime(null));
        // Seconds are dropped, not rounded, so 4:05:59 shows as "4:05". Minutes are padded to two
        // digits.
        assertEquals("4:05", MoonInfo.formatMoonTime(LocalTime.of(4, 5, 59)));
    }
}
