/* Stand-in for the Adobe mobile SDK: see MobileCore. */
package com.adobe.marketing.mobile;

public enum LoggingMode {
    ERROR, WARNING, DEBUG, VERBOSE
}
