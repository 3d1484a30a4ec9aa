/*
 * Wraps Android ContentValues so callers put values with the value first and the key second;
 * CCDatabase unwraps it for insert, replace and update.
 */
package jp.co.galrevik.cocacolasdk;

import android.content.ContentValues;

import androidx.annotation.Nullable;

class CCContentValues {

    private ContentValues mContentValues;

    public CCContentValues(){
        super();
        mContentValues = new ContentValues();
    }

    /**
     * Copies every entry of the other instance into this one; a key present in both takes the
     * other instance's value.
     */
    public void addContentValues(CCContentValues contentValues){
        mContentValues.putAll(contentValues.getContentValues());
    }

    /**
     * Returns the wrapped object itself, so changes made through it show up here.
     */
    public ContentValues getContentValues() {
        return mContentValues;
    }

    public void putData(byte[] blob, String key) {
        mContentValues.put(key, blob);
    }

    public void putDouble(double value, String key) {
        mContentValues.put(key, value);
    }

    public void putInt(int value, String key) {
        mContentValues.put(key,value);
    }

    public void putInt64(long value , String key ) {
        mContentValues.put(key, value);
    }

    public void putString(String value, String key) {
        mContentValues.put(key, value);
    }

    @Nullable
    public Object valueForKey(String key) {
        return mContentValues.get(key);
    }
}
