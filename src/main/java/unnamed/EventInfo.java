/*
 * Immutable, serializable value object whose twelve public final fields are assigned once by the
 * constructor. The numeric and time fields use boxed types, so any of them may hold null.
 */
package unnamed;

import java.io.Serializable;

public class EventInfo implements Serializable {

    public final String code;

    public final String name;

    /**
     * Boxed Integer rather than int, so a missing bound or step can be stored as null.
     */
    public final Integer minValue;

    public final Integer maxValue;

    public final Integer step;

    public final String unit;

    public final String x;

    public final Long timestamp;

    public final Long endTimestamp;

    public final String label;

    public final String description;

    public final String note;

    /**
     * Stores every argument as given, with no null or range checks; parameters are positional in
     * field order, and adjacent ones share a type.
     */
    public EventInfo(String code, String name, Integer minValue, Integer maxValue, Integer step, String unit, String x, Long timestamp, Long endTimestamp, String label, String description, String note) {
        this.code = code;
        this.name = name;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
        this.unit = unit;
        this.x = x;
        this.timestamp = timestamp;
        this.endTimestamp = endTimestamp;
        this.label = label;
        this.description = description;
        this.note = note;
    }
}
