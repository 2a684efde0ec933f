// Stand-in for the TTLock BLE lock SDK (not served here): the lock client; the locks are kept in memory and answer on the main thread.
package com.ttlock.bl.sdk.api;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ttlock.bl.sdk.callback.AddFingerprintCallback;
import com.ttlock.bl.sdk.callback.AddICCardCallback;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.CreateCustomPasscodeCallback;
import com.ttlock.bl.sdk.callback.DeleteFingerprintCallback;
import com.ttlock.bl.sdk.callback.DeleteICCardCallback;
import com.ttlock.bl.sdk.callback.DeletePasscodeCallback;
import com.ttlock.bl.sdk.callback.GetAllValidPasscodeCallback;
import com.ttlock.bl.sdk.callback.GetPasscodeInfoCallback;
import com.ttlock.bl.sdk.callback.LockCallback;
import com.ttlock.bl.sdk.callback.ModifyFingerprintPeriodCallback;
import com.ttlock.bl.sdk.callback.ModifyICCardPeriodCallback;
import com.ttlock.bl.sdk.callback.ModifyPasscodeCallback;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.entity.LockError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Each lock address gets one in-memory lock that keeps its lock state and the fingerprints, IC
 * cards and passcodes it was given. Every call needs Bluetooth on and non-empty lock data, runs
 * one operation per lock at a time, and answers through its callback on the main thread after a
 * short delay, as the radio round trip would. A scan finds one lock in setting mode, at the address
 * of the system property "ttlock.standin.address".
 */
public class TTLockClient {

    private static final int CONTROL_UNLOCK = 3;
    private static final int CONTROL_LOCK = 6;
    private static final int REQUEST_ENABLE_BT = 1;

    private static final long STEP_DELAY_MS = 300;
    private static final long SCAN_INTERVAL_MS = 1000;
    private static final String DEFAULT_SCAN_ADDRESS = "C4:7D:9A:1E:30:5B";

    private static TTLockClient instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Locks live only in this map, keyed by the upper-cased MAC, so their state is gone when the
     * process ends. The TTLock SDK instead reads and writes a real lock over Bluetooth.
     */
    private final Map<String, Lock> locks = new HashMap<>();
    private final Random random = new Random();
    private Context context;
    private Runnable scanTask;

    private static class Credential {
        long startDate;
        long endDate;

        Credential(long startDate, long endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
        }
    }

    private static class Lock {
        boolean locked = true;
        boolean busy;
        int battery = 90;
        int uniqueId;
        long nextFingerprintNumber = 1;
        final Map<String, Credential> fingerprints = new LinkedHashMap<>();
        final Map<String, Credential> cards = new LinkedHashMap<>();
        final Map<String, Credential> passcodes = new LinkedHashMap<>();
    }

    public static synchronized TTLockClient getDefault() {
        if (instance == null) {
            instance = new TTLockClient();
        }
        return instance;
    }

    public void prepareBTService(Context context) {
        // Only the application context is stored here and no Bluetooth service is started, unlike
        // the TTLock SDK.
        this.context = context.getApplicationContext();
    }

    public void stopBTService() {
        stopScanLock();
    }

    public boolean isBLEEnabled(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null && adapter.isEnabled();
    }

    public void requestBleEnable(Activity activity) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    public void startScanLock(ScanLockCallback callback) {
        stopScanLock();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            post(() -> callback.onFail(LockError.BLUETOOTH_OFF));
            return;
        }
        // No radio scan happens here, unlike the TTLock SDK, which reports the locks actually in
        // range. One setting-mode device is made up at the address from the system property, or
        // the default. Its name is "S202_" plus the last four hex digits of the address in lower
        // case, so "AA:BB:CC:DD:EE:FF" gives "S202_eeff".
        String address = System.getProperty("ttlock.standin.address", DEFAULT_SCAN_ADDRESS);
        ExtendedBluetoothDevice found = new ExtendedBluetoothDevice(adapter.getRemoteDevice(address),
                -60, advertisement("S202_" + address.replace(":", "").substring(8).toLowerCase(Locale.US), true));
        scanTask = new Runnable() {
            @Override
            public void run() {
                callback.onScanLockSuccess(found);
                // The same made-up device is reported again every second until stopScanLock
                // removes this task.
                mainHandler.postDelayed(this, SCAN_INTERVAL_MS);
            }
        };
        mainHandler.postDelayed(scanTask, STEP_DELAY_MS);
    }

    public void stopScanLock() {
        if (scanTask != null) {
            mainHandler.removeCallbacks(scanTask);
            scanTask = null;
        }
    }

    public void controlLock(int controlAction, String lockData, String lockMac, ControlLockCallback callback) {
        Lock lock = begin(lockData, lockMac, callback);
        if (lock == null) {
            return;
        }
        if (controlAction != CONTROL_LOCK && controlAction != CONTROL_UNLOCK) {
            finish(lock, () -> callback.onFail(LockError.INVALID_PARAM));
            return;
        }
        // Only the in-memory flag changes. The battery stays at 90 and lockTime comes from the
        // phone's clock, not from a lock.
        lock.locked = controlAction == CONTROL_LOCK;
        int uniqueId = ++lock.uniqueId;
        int lockTime = (int) (System.currentTimeMillis() / 1000);
        finish(lock, () -> callback.onControlLockSuccess(lock.battery, lockTime, uniqueId));
    }

    public void addFingerprint(long startDate, long endDate, String lockData, String lockMac, AddFingerprintCallback callback) {
        Lock lock = begin(lockData, lockMac, callback);
        if (lock == null) {
            return;
        }
        if (!validPeriod(startDate, endDate)) {
            finish(lock, () -> callback.onFail(LockError.INVALID_PARAM));
            return;
        }
        // No finger is read. Add mode is entered at 300 ms, collect counts 1 to 3 come at 600, 900
        // and 1200 ms, and the finished callback comes at 1500 ms.
        int totalCount = 4;
        mainHandler.postDelayed(() -> callback.onEnterAddMode(totalCount), STEP_DELAY_MS);
        for (int i = 1; i < totalCount; i++) {
            int currentCount = i;
            mainHandler.postDelayed(() -> callback.onCollectFingerprint(currentCount), STEP_DELAY_MS * (i + 1));
        }
        // The fingerprint is stored at once with a sequential number, before any of the progress
        // callbacks above have run.
        long number = lock.nextFingerprintNumber++;
        lock.fingerprints.put(Long.toString(number), new Credential(startDate, endDate));
        finish(lock, STEP_DELAY_MS * (totalCount + 1), () -> callback.onAddFingerprintFinished(number));
    }

    public void addICCard(long startDate, long endDate, String lockData, String lockMac, AddICCardCallback callback) {
        Lock lock = begin(lockData, lockMac, callback);
        if (lock == null) {
            return;
        }
        if (!validPeriod(startDate, endDate)) {
            finish(lock, () -> callback.onFail(LockError.INVALID_PARAM));
            return;
        }
        mainHandler.postDelayed(callback::onEnterAddMode, STEP_DELAY_MS);
        long cardNumber;
        do {
            // The card number is random instead of being read from a swiped card, and it is
            // redrawn until no stored card uses it.
            cardNumber = random.nextInt() & 0xFFFFFFFFL;
        } while (lock.cards.containsKey(Long.toString(cardNumber)));
        lock.cards.put(Long.toString(cardNumber), new Credential(startDate, endDate));
        long added = cardNumber;
        finish(lock, STEP_DELAY_MS * 4, () -> callback.onAddICCardSuccess(added));
    }

    public void createCustomPasscode(String passcode, long startDate, long endDate, String lockData, String lockMac,
                                     CreateCustomPasscodeCallback callback) {
        Lock lock = begin(lockData, lockMac, callback);
        if (lock == null) {
            return;
        }
        if (!validPasscode(passcode)) {
            finish(lock, () -> callback.onFail(LockError.PASSCODE_INVALID));
        } else if (!validPeriod(startDate, endDate)) {
            finish(lock, () -> callback.onFail(LockError.INVALID_PARAM));
        } else if (lock.passcodes.containsKey(passcode)) {
            finish(lock, () -> callback.onFail(LockError.PASSCODE_EXIST));
        } else {
            lock.passcodes.put(passcode, new Credential(startDate, endDate));
            finish(lock, () -> callback.onCreateCustomPasscodeSuccess(passcode));
        }
    }

    public void deleteFingerprint(String fingerprintNumber, String lockData, String lockMac, DeleteFingerprintCallback callback) {
        Lock lock = begin(lockData, lockMac, callback);
        if (lock != null) {
            remove(lock, lock.fingerprints, fingerprintNumber, callback, callback::onDeleteFingerprintSuccess);
        }
    }

    public void deleteICCard(String cardNumber, String lockData, String lockMac, DeleteICCardCallback callback) {
        Lock lock = begin(lockData, lockMac, callback);
        if (lock != null) {
            remove(lock, lock.cards, cardNumber, callback, callback::onDeleteICCardSuccess);
        }
    }

    public void deletePasscode(String passcode, String lockData, String lockMac, DeletePasscodeCallback callback) {
        Lock lock = begin(lockData, lockMac, callback);
        if (lock != null) {
            remove(lock, lock.passcodes, passcode, callback, callback::onDeletePasscodeSuccess);
        }
    }

    public void modifyFingerprintValidityPeriod(long startDate, long endDate, String fingerprintNumber, String lockData,
                                                String lockMac, ModifyFingerprintPeriodCallback callback) {
        Lock lock = begin(lockData, lockMac, callback);
        if (lock != null) {
            changePeriod(lock, lock.fingerprints, fingerprintNumber, startDate, endDate, callback, callback::onModifyPeriodSuccess);
        }
    }

    public void modifyICCardValidityPeriod(long startDate, long endDate, String cardNumber, String lockData,
                                           String lockMac, ModifyICCardPeriodCallback callback) {
        Lock lock = begin(lockData, lockMac, callback);
        if (lock != null) {
            changePeriod(lock, lock.cards, cardNumber, startDate, endDate, callback, callback::onModifyPeriodSuccess);
        }
    }

    /**
     * An empty new passcode keeps the old code and changes only its period.
     */
    public void modifyPasscode(String originalCode, String newCode, long startDate, long endDate, String lockData,
                               String lockMac, ModifyPasscodeCallback callback) {
        Lock lock = begin(lockData, lockMac, callback);
        if (lock == null) {
            return;
        }
        String code = TextUtils.isEmpty(newCode) ? originalCode : newCode;
        if (!lock.passcodes.containsKey(originalCode)) {
            finish(lock, () -> callback.onFail(LockError.RECORD_NOT_EXIST));
        } else if (!validPasscode(code)) {
            finish(lock, () -> callback.onFail(LockError.PASSCODE_INVALID));
        } else if (!validPeriod(startDate, endDate)) {
            finish(lock, () -> callback.onFail(LockError.INVALID_PARAM));
        } else if (!code.equals(originalCode) && lock.passcodes.containsKey(code)) {
            finish(lock, () -> callback.onFail(LockError.PASSCODE_EXIST));
        } else {
            lock.passcodes.remove(originalCode);
            lock.passcodes.put(code, new Credential(startDate, endDate));
            finish(lock, callback::onModifyPasscodeSuccess);
        }
    }

    /**
     * The list is a JSON array of {"keyboardPwd", "startDate", "endDate"} for every passcode still
     * valid now.
     */
    public void getAllValidPasscodes(String lockData, String lockMac, GetAllValidPasscodeCallback callback) {
        Lock lock = begin(lockData, lockMac, callback);
        if (lock == null) {
            return;
        }
        String list = passcodeList(lock, true);
        finish(lock, () -> callback.onGetAllValidPasscodeSuccess(list));
    }

    /**
     * The info is the JSON array of every passcode the lock holds, with the lock's clock.
     */
    public void getPasscodeInfo(String lockData, String lockMac, GetPasscodeInfoCallback callback) {
        Lock lock = begin(lockData, lockMac, callback);
        if (lock == null) {
            return;
        }
        String info = passcodeList(lock, false);
        // The reported lock time is the phone's current clock.
        long now = System.currentTimeMillis();
        finish(lock, () -> callback.onGetPasscodeInfoSuccess(info, now));
    }

    private Lock begin(String lockData, String lockMac, LockCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            post(() -> callback.onFail(LockError.BLUETOOTH_OFF));
            return null;
        }
        if (TextUtils.isEmpty(lockMac)) {
            post(() -> callback.onFail(LockError.LOCK_NOT_FOUND));
            return null;
        }
        if (TextUtils.isEmpty(lockData)) {
            post(() -> callback.onFail(LockError.LOCK_DATA_INVALID));
            return null;
        }
        Lock lock;
        synchronized (locks) {
            String key = lockMac.toUpperCase(Locale.US);
            lock = locks.get(key);
            if (lock == null) {
                lock = new Lock();
                locks.put(key, lock);
            }
            if (lock.busy) {
                post(() -> callback.onFail(LockError.LOCK_IS_BUSY));
                return null;
            }
            lock.busy = true;
        }
        return lock;
    }

    private void remove(Lock lock, Map<String, Credential> records, String key, LockCallback callback, Runnable onSuccess) {
        if (key == null || records.remove(key) == null) {
            finish(lock, () -> callback.onFail(LockError.RECORD_NOT_EXIST));
        } else {
            finish(lock, onSuccess);
        }
    }

    private void changePeriod(Lock lock, Map<String, Credential> records, String key, long startDate, long endDate,
                              LockCallback callback, Runnable onSuccess) {
        Credential credential = key != null ? records.get(key) : null;
        if (credential == null) {
            finish(lock, () -> callback.onFail(LockError.RECORD_NOT_EXIST));
        } else if (!validPeriod(startDate, endDate)) {
            finish(lock, () -> callback.onFail(LockError.INVALID_PARAM));
        } else {
            credential.startDate = startDate;
            credential.endDate = endDate;
            finish(lock, onSuccess);
        }
    }

    private void finish(Lock lock, Runnable answer) {
        finish(lock, STEP_DELAY_MS, answer);
    }

    private void finish(Lock lock, long delay, Runnable answer) {
        mainHandler.postDelayed(() -> {
            synchronized (locks) {
                lock.busy = false;
            }
            answer.run();
        }, delay);
    }

    private void post(Runnable answer) {
        mainHandler.post(answer);
    }

    /**
     * An end of 0 means permanent; otherwise the start must come before the end.
     */
    private static boolean validPeriod(long startDate, long endDate) {
        return endDate == 0 || startDate < endDate;
    }

    private static boolean validPasscode(String passcode) {
        return passcode != null && passcode.matches("[0-9]{4,9}");
    }

    private static String passcodeList(Lock lock, boolean validNowOnly) {
        long now = System.currentTimeMillis();
        JSONArray list = new JSONArray();
        try {
            for (Map.Entry<String, Credential> entry : lock.passcodes.entrySet()) {
                Credential credential = entry.getValue();
                if (validNowOnly && credential.endDate != 0
                        && (now < credential.startDate || now > credential.endDate)) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("keyboardPwd", entry.getKey());
                item.put("startDate", credential.startDate);
                item.put("endDate", credential.endDate);
                list.put(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list.toString();
    }

    /**
     * Flags, the lock service UUID 0x1910, the local name, and manufacturer data whose third byte
     * carries the setting-mode flag and whose fourth the battery level.
     */
    private static byte[] advertisement(String name, boolean settingMode) {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[3 + 4 + 2 + nameBytes.length + 6];
        int i = 0;
        record[i++] = 2;
        record[i++] = 0x01;
        record[i++] = 0x06;
        record[i++] = 3;
        record[i++] = 0x03;
        record[i++] = 0x10;
        record[i++] = 0x19;
        record[i++] = (byte) (nameBytes.length + 1);
        record[i++] = 0x09;
        System.arraycopy(nameBytes, 0, record, i, nameBytes.length);
        i += nameBytes.length;
        record[i++] = 5;
        record[i++] = (byte) 0xFF;
        record[i++] = 0x12;
        record[i++] = 0x34;
        record[i++] = (byte) (settingMode ? ExtendedBluetoothDevice.SETTING_MODE_FLAG : 0);
        record[i] = 90;
        return record;
    }
}
