// Stands in for Firebase Authentication here: accounts live in memory; e-mails under users/*/email count as taken.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private final Set<String> emails = new HashSet<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(final String email, String password) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        FirebaseDatabase.getInstance().getReference().child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot users) {
                boolean taken = emails.contains(email.toLowerCase());
                for (DataSnapshot user : users.getChildren()) {
                    taken |= email.equalsIgnoreCase(user.child("email").getValue(String.class));
                }
                if (taken) {
                    // Firebase fails a taken e-mail with a FirebaseAuthUserCollisionException;
                    // here it is a plain Exception carrying the same message.
                    source.setException(new Exception("The email address is already in use by another account."));
                    return;
                }
                emails.add(email.toLowerCase());
                currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28), email.toLowerCase());
                source.setResult(new AuthResult(currentUser));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return source.getTask();
    }

    synchronized void remove(FirebaseUser user) {
        emails.remove(user.email);
        if (currentUser == user) currentUser = null;
    }
}
