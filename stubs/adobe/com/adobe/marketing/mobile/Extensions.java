/* Stand-in for the Adobe mobile SDK: see MobileCore. Keeps the names of the registered extensions. */
package com.adobe.marketing.mobile;

import java.util.LinkedHashSet;
import java.util.Set;

final class Extensions {
    private static final Set<String> REGISTERED = new LinkedHashSet<>();

    private Extensions() {
    }

    static synchronized void register(String name) throws InvalidInitException {
        if (name == null || name.isEmpty()) {
            throw new InvalidInitException("extension without a name");
        }
        REGISTERED.add(name);
    }

    static synchronized Set<String> registered() {
        return new LinkedHashSet<>(REGISTERED);
    }
}
