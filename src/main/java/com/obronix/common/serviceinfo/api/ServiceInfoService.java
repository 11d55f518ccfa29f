package com.obronix.common.serviceinfo.api;

/**
 * The backend's addresses by URL key, and the app key every request carries.
 */
public interface ServiceInfoService {

    /**
     * The full URL of a key, or null for a key the table lacks.
     */
    String getUrl(String key);

    String getAppkey();
}
