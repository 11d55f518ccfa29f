// Stand-in for the Meishe SDK's asset package manager; see NvsStreamingContext. Installing a
// package needs a valid licence, and the stand-in's licence check always refuses.
package com.meicam.sdk;

public class NvsAssetPackageManager {
    public static final int ASSET_PACKAGE_MANAGER_ERROR_INVALID_LICENSE = 6;

    NvsAssetPackageManager() {
    }

    public int installAssetPackage(String assetPackageFilePath, String licenseFilePath, int type,
                                   boolean synchronous, StringBuilder assetPackageId) {
        return ASSET_PACKAGE_MANAGER_ERROR_INVALID_LICENSE;
    }
}
