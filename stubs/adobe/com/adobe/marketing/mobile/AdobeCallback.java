/* Stand-in for the Adobe mobile SDK: see MobileCore. */
package com.adobe.marketing.mobile;

public interface AdobeCallback<T> {
    void call(T value);
}
