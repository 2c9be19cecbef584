/*
 * Records device conditions (network, location, free RAM and storage, battery level, external
 * power) and converts them to and from a flat JSON object. Fields are boxed, so a value that was
 * never set stays null rather than 0. toJson and desiarialize use the same six keys. The battery
 * level is the only value whose JSON form differs from its field type.
 */
package com.sysabex.common.models;

import android.text.TextUtils;

import com.sysabex.common.utils.IJsonSerializable;
import com.sysabex.common.utils.JSONSerializeHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceEnvironment implements IJsonSerializable, Serializable {
    /**
     * Boxed types: null means the value is unset.
     */
    private Long _freeRam;
    private String _location;
    private Long _freeSpace;
    private String _network;
    private Integer _batteryLevel;
    private String _externalPower;

    public String getNetwork() {
        return _network;
    }

    public void setNetwork(String network) {
        _network = network;
    }

    public Long getFreeSpace() {
        return _freeSpace;
    }

    public void setFreeSpace(Long freeSpace) {
        _freeSpace = freeSpace;

    }

    public int getBatteryLevel() {
        return _batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        _batteryLevel = batteryLevel;
    }

    public String getExternalPower() {
        return _externalPower;
    }

    public void setExternalPower(String externalPower) {
        _externalPower = externalPower;
    }

    public Long getFreeRam() {
        return _freeRam;
    }

    public void setFreeRam(Long freeRam) {
        _freeRam = freeRam;

    }

    public String getLocation() {
        return _location;
    }

    public void setLocation(String _location) {
        this._location = _location;
    }

    @Override
    public JSONObject toJson() {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("network", getNetwork());
        properties.put("location", getLocation());
        properties.put("free_ram", getFreeRam());
        properties.put("free_space", getFreeSpace());
        // Sent as text with a percent sign, e.g. 80 becomes "80%". An unknown (null) level is left out.
        properties.put("battery_level", _batteryLevel == null ? null : _batteryLevel + "%");
        properties.put("external_power", getExternalPower());
        return JSONSerializeHelper.serialize(properties);
    }

    /**
     * Reads each key through JSONSerializeHelper, with the battery level read last. A
     * JSONException leaves the fields after the failing key null and still returns the object.
     */
    public static DeviceEnvironment desiarialize(JSONObject jsonObject) {
        DeviceEnvironment deviceEnvironment = new DeviceEnvironment();
        try {
            deviceEnvironment._network = JSONSerializeHelper.getString(jsonObject, "network");
            deviceEnvironment._location = JSONSerializeHelper.getString(jsonObject, "location");
            deviceEnvironment._freeRam = JSONSerializeHelper.getLong(jsonObject, "free_ram");
            deviceEnvironment._freeSpace = JSONSerializeHelper.getLong(jsonObject, "free_space");
            deviceEnvironment._externalPower = JSONSerializeHelper.getString(jsonObject, "external_power");
            String battery = JSONSerializeHelper.getString(jsonObject,
                    "battery_level");
            // battery level is stored with a trailing "%"
            if (!TextUtils.isEmpty(battery)) {
                // Every percent sign is stripped before parsing, e.g. "80%" gives 80; text that is
                // still not an integer, such as "full", raises NumberFormatException.
                deviceEnvironment._batteryLevel = Integer.parseInt(battery.replace("%", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            // Only the battery level is reset; the other fields were read before the parse and
            // keep their values.
            deviceEnvironment._batteryLevel = null;
        }

        return deviceEnvironment;
    }
}
