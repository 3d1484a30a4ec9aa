/*
 * Adapts an Android Cursor to CCCursor so that code written against CCCursor can walk query rows.
 * Each method passes its call straight to the wrapped cursor with the same zero-based column
 * index. Positioning rules therefore follow the Android cursor, such as calling moveToFirst or
 * moveToNext before reading a value.
 */
package jp.co.galrevik.cocacolasdk;

import android.database.Cursor;

/**
 * CCCursor over an Android Cursor, as returned by CCDatabase.query.
 */
class CCDatabaseCursor extends CCCursor {

    /**
     * Owned by this wrapper: close closes it, and isClosed reports its state.
     */
    private Cursor cursor;

    public CCDatabaseCursor(Cursor cursor) {
        super();
        this.cursor = cursor;
    }

    @Override
    public void close() {
        cursor.close();
    }

    @Override
    public double doubleValueAtColumnIndex(int columnIndex) {
        return cursor.getDouble(columnIndex);
    }

    @Override
    public int getPosition() {
        return cursor.getPosition();
    }

    @Override
    public long int64ValueAtColumnIndex(int columnIndex) {
        return cursor.getLong(columnIndex);
    }

    @Override
    public int intValueAtColumnIndex(int columnIndex) {
        return cursor.getInt(columnIndex);
    }

    @Override
    public boolean isClosed() {
        return cursor.isClosed();
    }

    @Override
    public boolean isNullAtColumnIndex(int columnIndex) {
        // The typed getters return primitives and cannot report NULL, so check this first for
        // nullable columns.
        return cursor.isNull(columnIndex);
    }

    @Override
    public boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    @Override
    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    @Override
    public String stringValueAtColumnIndex(int columnIndex) {
        return cursor.getString(columnIndex);
    }
}
