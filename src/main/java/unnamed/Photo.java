/*
 * Holds one image file's date, GPS and place metadata as strings, plus one location source shared
 * by all location fields. Each instance registers itself in static registries, by creation order
 * and by path. Date strings follow getDateFormatPattern: setDateTime parses them into a GMT
 * calendar, and updateDateTime derives one from the raw date when none is set. The edit classes
 * call the setters, reading each value before and after to record a change.
 */
package unnamed;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public final class Photo implements Comparable {
    private String path;
    private String fileName;
    private String rawDateTime;
    private String dateTime;
    private String latitude;
    private String longitude;
    private String altitude;
    private String direction;
    private String speed;
    private String speedRef;
    private String locationName;
    private String place;
    /**
     * One source serves all location fields: each setter that takes a source overwrites it, so the
     * last call wins.
     */
    private LocationSource locationSource;

    /**
     * Indicates whether a location has been set.
     */
    private boolean locationSet;

    /**
     * All the instances of Photo.
     */
    private static List instances = new ArrayList();

    /**
     * Maps a file path to the latest Photo built for it; a second photo with the same path
     * replaces the entry, while both stay in the instance list.
     */
    private static HashMap instancesByPath = new HashMap();

    private static int instanceCount = 0;

    private Calendar calendar;

    /**
     * Created before the constructor body runs; the constructor then switches it to GMT for
     * parsing in setDateTime.
     */
    private final SimpleDateFormat dateFormat =
        new SimpleDateFormat(getDateFormatPattern());

    public Photo(File file) {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        locationSource = LocationSource.NONE;
        locationSet = false;
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        instanceCount++;
        instances.add(this);
        fileName = file.getName();
        path = file.getPath();
        instancesByPath.put(path, this);
    }

    public final boolean hasLocation() {
        return locationSet;
    }

    public final String getPath() {
        return path;
    }

    public final String getRawDateTime() {
        return rawDateTime;
    }

    public final Date getRawDate() {
        Date date = null;
        // Unlike setDateTime, this parses with a fresh formatter in the default time zone. It
        // returns null when parsing fails, after printing the stack trace.
        DateFormat dateFormat = new SimpleDateFormat(getDateFormatPattern());
        try {
            date = dateFormat.parse(rawDateTime);
        }
        catch (ParseException exception) {
            exception.printStackTrace();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return date;
    }

    final void setRawDateTime(String rawDateTime) {
        this.rawDateTime = rawDateTime;
    }

    public final String getLatitude() {
        return latitude;
    }

    public final void setLatitude(String latitude, LocationSource locationSource) {
        this.latitude = latitude;
        this.locationSource = locationSource;
        // locationSet only turns true here: any value but "0" sets it, and after construction
        // nothing resets it.
        if (!latitude.equals("0")) locationSet = true;
    }

    public final String getLongitude() {
        return longitude;
    }

    public final void setLongitude(String longitude, LocationSource locationSource) {
        this.longitude = longitude;
        this.locationSource = locationSource;
        if (!longitude.equals("0")) locationSet = true;
    }

    public final String getAltitude() {
        return altitude;
    }

    final void setAltitude(String altitude, LocationSource locationSource) {
        this.altitude = altitude;
        this.locationSource = locationSource;
    }

    public final String getDirection() {
        // A stored "NaN" reads as null, so callers see no direction.
        if (direction != null && "NaN".equals(direction))
            return null;
        return direction;
    }

    final void setDirection(String direction) {
        this.direction = direction;
    }

    public final String getDateTime() {
        return dateTime;
    }

    final void setDateTime(String dateTime) {
        this.dateTime = dateTime;
        // On a parse failure the string is still stored, but the calendar keeps its previous time.
        if (dateTime != null) try {
            calendar.setTime(dateFormat.parse(dateTime));
        }
        catch (ParseException exception) {
            exception.printStackTrace();
        }
    }

    public final void updateDateTime() {
        // Runs only when no date is set yet and a raw one exists, and stores the result through
        // DateTimeEdit so it can be undone.
        if (dateTime == null && rawDateTime != null) {
            final SimpleDateFormat dateFormat0 =
                new SimpleDateFormat(Photo.getDateFormatPattern());
            final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
            try {
                Date date = null;
                try {
                    date = dateFormat0.parse(rawDateTime);
                }
                catch (ParseException exception) {
                    // This fallback handles raw values with a colon instead of a space between the
                    // date and the time.
                    date = dateFormat1.parse(rawDateTime);
                }
                // Both parses use the default time zone; formatting in GMT shifts the clock time
                // by the local offset, which matches the GMT parsing in setDateTime.
                dateFormat0.setTimeZone(TimeZone.getTimeZone("GMT"));
                String dateString = dateFormat0.format(date);
                new DateTimeEdit(this, dateString);
            }
            catch (ParseException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Returns the live calendar, which setDateTime updates in place.
     */
    public final Calendar getCalendar() {
        return calendar;
    }

    public final void ignore(String X) {
        // Intentionally does nothing.
    }

    public final String getSpeed() {
        return speed;
    }

    final void setSpeed(String speed, LocationSource locationSource) {
        this.speed = speed;
        this.locationSource = locationSource;
    }

    public final String getSpeedRef() {
        return speedRef;
    }

    final void setSpeedRef(String speedRef, LocationSource locationSource) {
        this.speedRef = speedRef;
        this.locationSource = locationSource;
    }

    public final String getPlace() {
        return place;
    }

    final void setPlace(String place, LocationSource locationSource) {
        this.place = place;
        this.locationSource = locationSource;
    }

    public final String getLocationName() {
        return locationName;
    }

    final void setLocationName(String locationName, LocationSource locationSource) {
        this.locationName = locationName;
        this.locationSource = locationSource;
    }

    public final LocationSource getLocationSource() {
        return locationSource;
    }

    public final void setLocationSource(LocationSource locationSource) {
        this.locationSource = locationSource;
    }

    /**
     * Fields are zero-padded and run from largest to smallest, so two formatted strings compare
     * lexically in time order.
     */
    public static String getDateFormatPattern() {
        return "yyyy:MM:dd HH:mm:ss";
    }

    /**
     * Orders by date string when both photos have one, and otherwise by file name; a dated photo
     * and an undated one are compared by name.
     */
    public final int compareTo(Object object) {
        Photo that = (Photo)object;
        return dateTime != null && that.dateTime != null ?
            dateTime.compareTo(that.dateTime) :
            fileName.compareTo(that.fileName);
    }
}
