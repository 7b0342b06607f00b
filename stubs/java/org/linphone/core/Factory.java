// Stand-in for the Linphone SDK (org.linphone.core; served only by Linphone's own repository): only
// the members this app calls. A device: see Core.
package org.linphone.core;

import android.content.Context;

public class Factory {
    private static final Factory factory = new Factory();

    public static Factory instance() {
        return factory;
    }

    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core();
    }
}
