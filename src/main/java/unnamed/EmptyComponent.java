package unnamed;

/** Empty component containing no data. */
public final class EmptyComponent implements SdkKeepMarker {}
