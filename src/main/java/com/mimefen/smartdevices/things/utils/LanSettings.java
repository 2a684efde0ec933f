package com.mimefen.smartdevices.things.utils;

/**
 * The fixed LAN addresses the device flows talk to, read in this one place. Each is a system
 * property whose default is the address the device firmware uses; runs and tests set the
 * properties to loopback addresses so nothing is sent to the real LAN addresses.
 */
public final class LanSettings {

    private LanSettings() {
    }

    /** The device's own setup page while the phone is joined to its access point. */
    public static String getDeviceSetupAddress() {
        return System.getProperty("smartdevices.deviceSetupAddress", "http://192.168.4.1/");
    }

    /** Host and port of the camera's HTTP API while the phone is joined to its access point. */
    public static String getCameraAddress() {
        return System.getProperty("smartdevices.cameraAddress", "192.168.10.1:8564");
    }

    /** Where the UDP scan and Wi-Fi messages are broadcast. */
    public static String getUdpBroadcastAddress() {
        return System.getProperty("smartdevices.udpBroadcastAddress", "255.255.255.255");
    }

    /** The devices' UDP port the messages are sent to. */
    public static int getUdpDevicePort() {
        return Integer.getInteger("smartdevices.udpDevicePort", 4211);
    }

    /** The UDP port the app listens on for the devices' announcements and replies. */
    public static int getUdpListenPort() {
        return Integer.getInteger("smartdevices.udpListenPort", 4211);
    }

    /** The SSDP multicast address of the UPnP search. */
    public static String getSsdpAddress() {
        return System.getProperty("smartdevices.ssdpAddress", "239.255.255.250");
    }

    public static int getSsdpPort() {
        return Integer.getInteger("smartdevices.ssdpPort", 1900);
    }
}
