package com.quavatro.ingkee.location.callback;

import com.quavatro.ingkee.location.model.LocationInfo;

/**
 * The answer to one LocationManager.requestLocation, on the main thread.
 */
public interface LocationCallback {

    void onLocationSuccess(LocationInfo locationInfo);

    void onLocationFailed(int code, String msg);
}
