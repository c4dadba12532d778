// Stand-in for the X5 SDK's GeolocationPermissions (not served here).
package com.tencent.smtt.export.external.interfaces;

public class GeolocationPermissions {

    public interface Callback {
        void invoke(String origin, boolean allow, boolean retain);
    }
}
