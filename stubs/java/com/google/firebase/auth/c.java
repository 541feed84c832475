// Stand-in for Firebase Auth: c, the result of a sign-in. The app reads nothing from it.
package com.google.firebase.auth;

public class c {
}
