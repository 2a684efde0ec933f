/*
 * Storage for firmware update status rows keyed by MAC id: one-shot read, observable read, insert
 * and delete.
 */
package com.mimefen.smartdevices.things.model;

import android.arch.lifecycle.LiveData;

public interface FirmwareUpdateStatusDao {

    public FirmwareUpdateStatus findByMacId(String macId);

    public void insert(FirmwareUpdateStatus status);

    public int deleteByMacId(String macId);

    public LiveData<FirmwareUpdateStatus> observeByMacId(String macId);

}
