// Stand-in for the Facebook SDK's CallbackManager: hands activity results to the registered callbacks.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** @return true when a callback registered for requestCode took the result */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
