/* Stand-in for the Adobe mobile SDK: see MobileCore. */
package com.adobe.marketing.mobile;

public final class Analytics {
    private Analytics() {
    }

    public static void registerExtension() throws InvalidInitException {
        Extensions.register("Analytics");
    }
}
