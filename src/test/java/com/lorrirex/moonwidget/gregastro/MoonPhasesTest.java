/*
 * Checks the instants and names that getMoonPhasesNear returns against known phase times. For each
 * expected instant, assertPhase searches the returned list for a phase within a tolerance and then
 * checks that phase's name. The year and month arguments are given with the month numbered 1 to
 * 12.
 */
package com.lorrirex.moonwidget.gregastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.time.Instant;

public class MoonPhasesTest {

    /**
     * Takes the first phase within the tolerance and compares only its name, failing when none is
     * close enough. Milliseconds are truncated to whole seconds before the difference is taken.
     */
    private static void assertPhase(Instant expected, String name, MoonPhases.Phase[] phases, long toleranceSeconds) {
        for (MoonPhases.Phase phase : phases) {
            long seconds = Math.abs(phase.date.getTimeInMillis() / 1000 - expected.getEpochSecond());
            if (seconds <= toleranceSeconds) {
                assertEquals(name, phase.phaseDescription);
                return;
            }
        }
        throw new AssertionError(name + " at " + expected + " not in the list");
    }

    @Test
    public void instantsOfMeeusWorkedExamples() {
        // 49.a: JDE 2443192.65118, 1977 February 18 3h37m42s TD; Delta T then about 48 s.
        assertPhase(Instant.parse("1977-02-18T03:36:54Z"), "New Moon", MoonPhases.getMoonPhasesNear(1977, 2), 5);
        // 49.b: JDE 2467636.49186, 2044 January 21 23h48m17s TD; Delta T there taken as 88 s.
        assertPhase(Instant.parse("2044-01-21T23:46:49Z"), "Last Quarter", MoonPhases.getMoonPhasesNear(2044, 1), 5);
    }

    @Test
    public void phasesOfJanuary2024AreRightToTheMinute() {
        MoonPhases.Phase[] phases = MoonPhases.getMoonPhasesNear(2024, 1);
        assertPhase(Instant.parse("2024-01-04T03:30:00Z"), "Last Quarter", phases, 90);
        assertPhase(Instant.parse("2024-01-11T11:57:00Z"), "New Moon", phases, 90);
        assertPhase(Instant.parse("2024-01-18T03:53:00Z"), "First Quarter", phases, 90);
        assertPhase(Instant.parse("2024-01-25T17:54:00Z"), "Full Moon", phases, 90);
        // The list reaches past both ends of the month.
        assertTrue(phases[0].date.getTimeInMillis() < Instant.parse("2023-12-31T00:00:00Z").toEpochMilli());
        assertTrue(phases[phases.length - 1].date.getTimeInMillis() > Instant.parse("2024-02-02T00:00:00Z").toEpochMilli());
    }
}
