// Stand-in for the Facebook SDK (a sign-in service, not served here): who sees what the app posts.
package com.facebook.login;

public enum DefaultAudience {
    EVERYONE
}
