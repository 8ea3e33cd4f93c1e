// Stand-in for the sunrise.sunset library, which no registry serves: only the members this app
// calls, handing the astronomy on to commons-suncalc.
package sunrise.sunset;

import java.time.LocalTime;

/**
 * The events of one local date. Times are local clock times, null when the event does not happen
 * that day; azimuths are degrees from north through east.
 */
public class Result {

    /** For a twilight, rise is when it begins and set when it ends. */
    public static class Event {
        public LocalTime rise;
        public LocalTime set;
    }

    public static class Body extends Event {
        /** The upper transit. */
        public LocalTime meridianCrossing;
        public double riseAzimuth = Double.NaN;
        public double setAzimuth = Double.NaN;
    }

    public static class Moon extends Body {
        /** Days since the previous New Moon. */
        public double ageInDays;
    }

    public final Body sun = new Body();
    public final Event civilTwilight = new Event();
    public final Event nauticalTwilight = new Event();
    public final Event astronomicalTwilight = new Event();
    public final Moon moonToday = new Moon();
}
