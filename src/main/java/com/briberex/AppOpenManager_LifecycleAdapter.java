package com.briberex;

import b.o.d_2;
import b.o.e_2;
import b.o.i;
import b.o.n;

/**
 * Adapter for the lifecycle observer {@link AppOpenManager}.
 *
 */
public class AppOpenManager_LifecycleAdapter implements d_2 {

    public final AppOpenManager appOpenManager;

    public AppOpenManager_LifecycleAdapter(AppOpenManager appOpenManager) {
        this.appOpenManager = appOpenManager;
    }

    /**
     * Only ON_START reaches appOpenManager. Calls with onAny set, and all other events, are
     * ignored.
     */
    @Override
    public void a(i owner, e_2.a_2 event, boolean onAny, n logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == e_2.a_2.ON_START) {
            if (hasLogger) {
                // Skip onStart if the logger has already recorded the call
                Integer previous = logger.a.get("onStart");
                // Bit 1 of the stored mask marks onStart as already called for this logger. Mask 0
                // becomes 1 and the call goes through; mask 1 stays 1 and the call is skipped.
                int previousMask = previous != null ? previous : 0;
                boolean wasCalled = (previousMask & 1) != 0;
                logger.a.put("onStart", previousMask | 1);
                if (wasCalled) {
                    return;
                }
            }
            appOpenManager.onStart();
            return;
        }
    }
}
