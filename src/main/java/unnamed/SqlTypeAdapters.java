/*
 * Checks once, at class load, whether java.sql classes exist and, if so, fills static fields with
 * Gson date-type factories for java.sql.Date and Timestamp and with the adapter factories for SQL
 * date, time and timestamp. On a runtime without java.sql every field besides sqlSupported is
 * null, so callers must check that flag before using them.
 */
package unnamed;

import com.google.gson.internal.bind.DefaultDateTypeAdapter;
import com.google.gson.internal.sql.SqlDateTypeAdapter;
import com.google.gson.internal.sql.SqlTimeTypeAdapter;
import com.google.gson.internal.sql.SqlTimestampTypeAdapter;

import java.sql.Date;
import java.sql.Timestamp;

public final class SqlTypeAdapters {
    public static final boolean sqlSupported;
    public static DefaultDateTypeAdapter.DateType<? extends java.util.Date> dateFactory;
    public static DefaultDateTypeAdapter.DateType<? extends java.util.Date> timestampFactory;
    public static AdapterFactory sqlDateAdapter;
    public static AdapterFactory sqlTimeAdapter;
    public static AdapterFactory sqlTimestampAdapter;

    static {
        boolean bValue;
        try {
            // Loading java.sql.Date by name is the probe; if it is absent, ClassNotFoundException
            // turns support off.
            Class.forName("java.sql.Date");
            bValue = true;
        } catch (ClassNotFoundException e) {
            bValue = false;
        }
        sqlSupported = bValue;
        if (bValue) {
            // Converts a parsed date to java.sql.Date at the same millisecond instant, so 86400000
            // ms stays 86400000 ms.
            dateFactory = new DefaultDateTypeAdapter.DateType<Date>(Date.class) {
                @Override
                public Date deserialize(java.util.Date date) {
                    return new Date(date.getTime());
                }
            };
            // Only milliseconds come in, so the Timestamp's sub-millisecond nanos are always zero.
            timestampFactory = new DefaultDateTypeAdapter.DateType<Timestamp>(Timestamp.class) {
                @Override
                public Timestamp deserialize(java.util.Date date) {
                    return new Timestamp(date.getTime());
                }
            };
            sqlDateAdapter = SqlDateTypeAdapter.FACTORY;
            sqlTimeAdapter = SqlTimeTypeAdapter.FACTORY;
            sqlTimestampAdapter = SqlTimestampTypeAdapter.FACTORY;
        } else {
            dateFactory = null;
            timestampFactory = null;
            sqlDateAdapter = null;
            sqlTimeAdapter = null;
            sqlTimestampAdapter = null;
        }
    }
}
