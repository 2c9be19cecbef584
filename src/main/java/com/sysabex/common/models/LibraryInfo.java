/*
 * Holds this library's own API, version, build and type strings in one shared instance, created on
 * the first getInstance call. Every field stays null until its setter runs, and unlike AppInfo
 * there is no way to replace the instance.
 */
package com.sysabex.common.models;

import java.io.Serializable;

public class LibraryInfo implements Serializable {
    private static LibraryInfo mInstance;
    private String _api;
    private String _version;
    private String _build;
    private String _type;

    private LibraryInfo() {
    }

    public static LibraryInfo getInstance() {
        if (mInstance == null) {
            mInstance = new LibraryInfo();
        }
        return mInstance;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }

    public String getBuild() {
        return _build;
    }

    public void setBuild(String value) {
        _build = value;
    }

    public String getApi() {
        return _api;
    }

    public void setApi(String value) {
        _api = value;
    }

    public String getType() {
        return _type;
    }

    public void setType(String value) {
        _type = value;
    }

}
