/* Stand-in for the Adobe mobile SDK: see MobileCore. */
package com.adobe.marketing.mobile;

public class InvalidInitException extends Exception {
    public InvalidInitException(String message) {
        super(message);
    }
}
