package com.mimefen.smartdevices.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;

/**
 * Utility class to handle account specific stuff.
 */
public final class AccountUtils {
    /**
     * Both names are read from resources once, at class load, so App's context must exist before
     * first use.
     */
    private static final String accountType = App.getAppContext().getString(R.string.ACCOUNT_TYPE);
    private static final String accountName = App.getAppContext().getString(R.string.ACCOUNT_NAME);

    public static Account getAccount() {
        // A fresh Account each call; Account compares by name and type, so instances match across
        // calls.
        return new Account(accountName,accountType);
    }

    /**
     * Registers the app account and turns on automatic sync the first time; later calls may only
     * request a sync.
     */
    public static void setupSyncAccount(Context context, boolean updateImmediately) {
        // Create the account type and default account
        Account newAccount = getAccount();

        // Get an instance of the Android account manager
        AccountManager accountManager = (AccountManager) context.getSystemService(
                Context.ACCOUNT_SERVICE);

        // Add the account and enable automatic sync
         if (accountManager.addAccountExplicitly(newAccount, null, null)) {
             // Syncable and auto-sync are set only when the account was newly added, so existing
             // settings are left alone.
             String AUTHORITY = App.getAppContext().getString(R.string.AUTHORITIES);
             ContentResolver.setIsSyncable(newAccount, AUTHORITY, 1);
             ContentResolver.setSyncAutomatically(newAccount, AUTHORITY,true);
         } else if (updateImmediately) {
            // The account already existed, so a sync is requested only when the caller asked for
            // one.
            SyncAdapter.requestSync();
         }
    }
}
