package com.quavatro.meelivevideo.meishe;

/** One entry of the editor's filter list: none, a built-in effect by name, or an asset package by id. */
public class FilterItem {
    public static final int FILTERMODE_NONE = 0;
    public static final int FILTERMODE_BUILTIN = 1;
    public static final int FILTERMODE_PACKAGE = 2;

    private String filterName;
    private int filterMode = FILTERMODE_NONE;
    private String packageId;

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public int getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
}
