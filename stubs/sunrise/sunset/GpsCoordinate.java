// Stand-in for the sunrise.sunset library, which no registry serves: only the members this app
// calls, handing the astronomy on to commons-suncalc.
package sunrise.sunset;

/**
 * A place on Earth in degrees, north and east positive.
 */
public class GpsCoordinate {
    final double latitude;
    final double longitude;

    public GpsCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
