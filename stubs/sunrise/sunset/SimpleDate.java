// Stand-in for the sunrise.sunset library, which no registry serves: only the members this app
// calls, handing the astronomy on to commons-suncalc.
package sunrise.sunset;

/**
 * A calendar date, month 1–12.
 */
public class SimpleDate {
    final int month;
    final int day;
    final int year;

    public SimpleDate(int month, int day, int year) {
        this.month = month;
        this.day = day;
        this.year = year;
    }
}
