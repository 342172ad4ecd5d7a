/* Stand-in for the Adobe mobile SDK: see MobileCore. */
package com.adobe.marketing.mobile;

public final class Lifecycle {
    private Lifecycle() {
    }

    public static void registerExtension() throws InvalidInitException {
        Extensions.register("Lifecycle");
    }
}
