/*
 * Read-only description of a model, serial number and manufacturer, filled by Gson from camelCase
 * JSON keys and exposed through getters only.
 */
package com.mimefen.smartdevices.things.model;

import com.google.gson.annotations.SerializedName;

public class DeviceDescription {

    @SerializedName("modelNumber")
    private String modelNumber;

    @SerializedName("modelName")
    private String modelName;

    @SerializedName("serialNumber")
    private String serialNumber;

    @SerializedName("manufacturer")
    private String manufacturer;

    /**
     * The JSON key is manufacturerURL while the field and getter spell it manufacturerUrl, so the
     * field can be renamed but the annotation must keep this exact key.
     */
    @SerializedName("manufacturerURL")
    private String manufacturerUrl;

    public DeviceDescription(String modelNumber, String modelName, String serialNumber,
                             String manufacturer, String manufacturerUrl) {
        this.modelNumber = modelNumber;
        this.modelName = modelName;
        this.serialNumber = serialNumber;
        this.manufacturer = manufacturer;
        this.manufacturerUrl = manufacturerUrl;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getModelName() {
        return modelName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getManufacturerUrl() {
        return manufacturerUrl;
    }
}
