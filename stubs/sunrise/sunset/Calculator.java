// Stand-in for the sunrise.sunset library, which no registry serves: only the members this app
// calls, handing the astronomy on to commons-suncalc.
package sunrise.sunset;

import org.shredzone.commons.suncalc.MoonPhase;
import org.shredzone.commons.suncalc.MoonPosition;
import org.shredzone.commons.suncalc.MoonTimes;
import org.shredzone.commons.suncalc.SunPosition;
import org.shredzone.commons.suncalc.SunTimes;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

public class Calculator {

    /**
     * The Sun's and the Moon's events on a local date, where offset is the time zone's offset
     * from UTC in hours on that date.
     */
    public Result calculate(GpsCoordinate gps, double offset, SimpleDate date) {
        ZonedDateTime midnight = LocalDate.of(date.year, date.month, date.day)
                .atStartOfDay(ZoneOffset.ofTotalSeconds((int) Math.round(offset * 3600)));
        Result result = new Result();

        SunTimes sun = SunTimes.compute().on(midnight).at(gps.latitude, gps.longitude).oneDay().execute();
        result.sun.rise = localTime(sun.getRise());
        result.sun.set = localTime(sun.getSet());
        result.sun.meridianCrossing = localTime(sun.getNoon());
        if (sun.getRise() != null) {
            result.sun.riseAzimuth = SunPosition.compute().on(sun.getRise()).at(gps.latitude, gps.longitude).execute().getAzimuth();
        }
        if (sun.getSet() != null) {
            result.sun.setAzimuth = SunPosition.compute().on(sun.getSet()).at(gps.latitude, gps.longitude).execute().getAzimuth();
        }
        twilight(result.civilTwilight, SunTimes.Twilight.CIVIL, gps, midnight);
        twilight(result.nauticalTwilight, SunTimes.Twilight.NAUTICAL, gps, midnight);
        twilight(result.astronomicalTwilight, SunTimes.Twilight.ASTRONOMICAL, gps, midnight);

        MoonTimes moon = MoonTimes.compute().on(midnight).at(gps.latitude, gps.longitude).oneDay().execute();
        result.moonToday.rise = localTime(moon.getRise());
        result.moonToday.set = localTime(moon.getSet());
        result.moonToday.meridianCrossing = localTime(moonTransit(gps, midnight));
        if (moon.getRise() != null) {
            result.moonToday.riseAzimuth = moonPosition(gps, moon.getRise()).getAzimuth();
        }
        if (moon.getSet() != null) {
            result.moonToday.setAzimuth = moonPosition(gps, moon.getSet()).getAzimuth();
        }

        // The latest New Moon before local noon: a lunation is shorter than 30 days.
        ZonedDateTime noon = midnight.plusHours(12);
        ZonedDateTime newMoon = null;
        for (ZonedDateTime t = nextNewMoon(noon.minusDays(30)); t.isBefore(noon); t = nextNewMoon(t.plusDays(1))) {
            newMoon = t;
        }
        result.moonToday.ageInDays = Duration.between(newMoon, noon).getSeconds() / 86400.0;
        return result;
    }

    private static void twilight(Result.Event event, SunTimes.Twilight twilight, GpsCoordinate gps, ZonedDateTime midnight) {
        SunTimes times = SunTimes.compute().twilight(twilight).on(midnight).at(gps.latitude, gps.longitude).oneDay().execute();
        event.rise = localTime(times.getRise());
        event.set = localTime(times.getSet());
    }

    /**
     * commons-suncalc gives no Moon transit: the minute in which the Moon's hour angle passes from
     * east to west of the meridian, found in ten-minute steps and then to the minute; null when
     * that does not happen that day.
     */
    private static ZonedDateTime moonTransit(GpsCoordinate gps, ZonedDateTime midnight) {
        double before = hourAngle(gps, midnight);
        for (int minute = 10; minute <= 1440; minute += 10) {
            double after = hourAngle(gps, midnight.plusMinutes(minute));
            if (before < 0 && after >= 0 && after - before < 90) {
                int m = minute - 9;
                while (hourAngle(gps, midnight.plusMinutes(m)) < 0) {
                    m++;
                }
                return midnight.plusMinutes(m - 1);
            }
            before = after;
        }
        return null;
    }

    /** The Moon's hour angle in degrees, negative east of the meridian, from its azimuth and altitude. */
    private static double hourAngle(GpsCoordinate gps, ZonedDateTime time) {
        MoonPosition position = moonPosition(gps, time);
        double azimuth = Math.toRadians(position.getAzimuth());
        double altitude = Math.toRadians(position.getTrueAltitude());
        double latitude = Math.toRadians(gps.latitude);
        return Math.toDegrees(Math.atan2(-Math.cos(altitude) * Math.sin(azimuth),
                Math.cos(latitude) * Math.sin(altitude) - Math.sin(latitude) * Math.cos(altitude) * Math.cos(azimuth)));
    }

    private static MoonPosition moonPosition(GpsCoordinate gps, ZonedDateTime time) {
        return MoonPosition.compute().on(time).at(gps.latitude, gps.longitude).execute();
    }

    private static ZonedDateTime nextNewMoon(ZonedDateTime after) {
        return MoonPhase.compute().phase(MoonPhase.Phase.NEW_MOON).on(after).execute().getTime();
    }

    private static LocalTime localTime(ZonedDateTime time) {
        return time == null ? null : time.toLocalTime();
    }
}
