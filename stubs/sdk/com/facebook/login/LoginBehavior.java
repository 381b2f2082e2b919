// Stand-in for the Facebook SDK (a sign-in service, not served here): how the login screen is shown.
package com.facebook.login;

public enum LoginBehavior {
    WEB_ONLY
}
