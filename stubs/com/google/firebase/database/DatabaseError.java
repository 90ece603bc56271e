// Stands in for Firebase Realtime Database's DatabaseError here: the stand-in never fails, so none is made.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
