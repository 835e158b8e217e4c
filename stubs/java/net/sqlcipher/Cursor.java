package net.sqlcipher;

/** Stand-in for SQLCipher's Cursor: the platform cursor interface under SQLCipher's name. */
public interface Cursor extends android.database.Cursor {
}
