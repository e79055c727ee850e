package net.sqlcipher;

/**
 * Stand-in for SQLCipher's Cursor (SQLCipher's native library exists only for Android devices):
 * the cursor type that the xUtils stand-in's free queries return, an Android cursor.
 */
public interface Cursor extends android.database.Cursor {
}
