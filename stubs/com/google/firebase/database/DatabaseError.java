// Stand-in for a Firebase Realtime Database error; the in-memory database never fails a read.
package com.google.firebase.database;

/**
 * Empty here: it carries no code or message, unlike Firebase's error.
 */
public class DatabaseError {
}
