package com.mimefen.smartdevices.database;

import com.mimefen.smartdevices.mqtt.MqttConnectionManager.ConnectionStatus;

public class SessionState {

    long updatedAt = 0;

    public ConnectionStatus device;

    public UserContext zone;

    public Settings2 settings;

    private Boolean synced = false;

    public SessionState(long updatedAt, ConnectionStatus device,
                        UserContext zone, Settings2 settings,
                        Boolean synced){
        this.updatedAt = updatedAt;
        this.device = device;
        this.zone = zone;
        this.settings = settings;
        this.synced = synced;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public UserContext getZone() {
        return zone;
    }

    public Boolean getSynced() {
        return synced;
    }
}
