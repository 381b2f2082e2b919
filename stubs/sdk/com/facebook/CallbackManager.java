// Stand-in for the Facebook SDK (a sign-in service, not served here): LoginManager delivers results itself.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** No Facebook screen is ever started, so no activity result is Facebook's. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
