/* Replacement for Firebase's database error: see FirebaseDatabase. The in-memory tree raises none. */
package com.google.firebase.database;

public class DatabaseError {
}
