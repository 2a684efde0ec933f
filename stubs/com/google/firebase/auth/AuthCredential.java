// Stand-in for Firebase Authentication (not served here): what a user signs in with.
package com.google.firebase.auth;

public abstract class AuthCredential {
    AuthCredential() {
    }
}
