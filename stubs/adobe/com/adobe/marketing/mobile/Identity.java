/* Stand-in for the Adobe mobile SDK: see MobileCore. */
package com.adobe.marketing.mobile;

public final class Identity {
    private Identity() {
    }

    public static void registerExtension() throws InvalidInitException {
        Extensions.register("Identity");
    }
}
