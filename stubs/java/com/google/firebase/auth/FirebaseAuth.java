// Stand-in for Firebase Auth. The sign-in service is a server that is not rebuilt here: this plain
// stand-in accepts any well-formed email with a non-empty password and refuses everything else,
// and signing out does nothing more.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    // Signs in with email and password.
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return new Task<>(() -> {
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Exception("The email address is badly formatted.");
            }
            // Firebase Auth throws at once here rather than failing the task.
            if (password == null || password.isEmpty()) {
                throw new Exception("The password is empty.");
            }
            return new AuthResult();
        });
    }

    // Signs out.
    public void signOut() {
    }
}
