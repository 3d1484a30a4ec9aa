/*
 * Declares the row-cursor operations the database layer uses; CCDatabase.query returns a
 * CCDatabaseCursor through this type. Values are read by column index from the current row after
 * moveToFirst or moveToNext.
 */
package jp.co.galrevik.cocacolasdk;

abstract class CCCursor {
    public CCCursor() {}
    public abstract void close();
    public abstract double doubleValueAtColumnIndex(int columnIndex);
    public abstract int getPosition();
    public abstract long int64ValueAtColumnIndex(int columnIndex);
    public abstract int intValueAtColumnIndex(int columnIndex);
    public abstract boolean isClosed();
    public abstract boolean isNullAtColumnIndex(int columnIndex);
    public abstract boolean moveToFirst();
    public abstract boolean moveToNext();
    public abstract String stringValueAtColumnIndex(int columnIndex);
}
