/* Stand-in for Facebook Login (the real SDK is a sign-in service that cannot answer here): only the members the app calls. */
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** No sign-in activity runs here, so no result is ever this stand-in's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
