// Stand-in for the Facebook SDK (a sign-in service, not served here): a signed-in account's token.
package com.facebook;

public final class AccessToken {
    final String userId, name, email;

    /** Made by LoginManager for the test account that signs in. */
    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }
}
