/*
 * Describes an available update, filled from a version reply and also mapped by ORMLite to the
 * "version" table so it can be stored and read back. ORMLite needs the no-argument constructor to
 * build the rows it reads.
 */
package com.sysabex.service.webapi.parameters;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sysabex.service.webapi.components.IPayload;

import java.io.Serializable;

import org.json.JSONObject;

@DatabaseTable(tableName = "version")
public class VersionPayload implements IPayload, Serializable {

    /**
     * Primary key of the row. The JSON constructor never sets it, so it stays 0 until setId is
     * called.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private boolean isNewVersion;

    @DatabaseField
    private boolean isMajorUpdate;

    @DatabaseField
    private String version;

    @DatabaseField
    private String url;

    @DatabaseField
    private String description;

    public VersionPayload() {}

    /**
     * Uses org.json's opt getters, so a missing key gives false for the flags and an empty string
     * for the text fields instead of an exception. A null object leaves every field at its
     * default.
     */
    public VersionPayload(final JSONObject jsonObject) {
        if (jsonObject != null) {
            isNewVersion = jsonObject.optBoolean("update_available");
            isMajorUpdate = jsonObject.optBoolean("update_mandatory");
            version = jsonObject.optString("available_version");
            url = jsonObject.optString("url");
            description = jsonObject.optString("description");
        }
    }

    public int getId() {
        return id;
    }

    public boolean isNewVersion() {
        return isNewVersion;
    }

    public boolean isMajorUpdate() {
        return isMajorUpdate;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNewVersion(boolean newVersion) {
        isNewVersion = newVersion;
    }

    public void setMajorUpdate(boolean majorUpdate) {
        isMajorUpdate = majorUpdate;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
