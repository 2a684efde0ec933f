/*
 * Account settings screen with a back button, a link to Wi-Fi SSID change and account deletion.
 * Deletion asks for confirmation in a two-button dialog, then calls the API's deleteUser with the
 * stored user token, an app key resource and the app signature. The asynchronous result goes to
 * deleteAccountCallback: success logs the user out, clears local data and closes the screen, and
 * any failure shows a dialog whose button also closes it. The activity and the callback share one
 * dialog field, so each new dialog replaces the reference to the previous one.
 */
package com.mimefen.smartdevices.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.response.ApiResponse;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.things.ui.ChangeWifiSSID;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserSettingsActivity extends AppCompatActivity {

    private ImageView backButton;
    private TextView removeAccountButton, changeWifiButton;
    private AlertDialog dialog;
    private UserDetails profile;
    private LinearLayout otherSettingsLayout;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_user_settings);
        backButton = (ImageView) findViewById(R.id.ivBack);
        removeAccountButton = (TextView) findViewById(R.id.tvRemoveAccount);
        changeWifiButton = (TextView) findViewById(R.id.tvChangeWifiSSID);
        otherSettingsLayout = (LinearLayout) findViewById(R.id.llOtherSetting);

        loadProfile();
        setClickListeners();
        // The other-settings section is always hidden. Only the listeners for the visible buttons
        // are attached.
        otherSettingsLayout.setVisibility(View.GONE);

    }

    private void loadProfile()
    {
        profile = ProfileDetailsVM.getProfileDetails();
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this::onBackClick);
        removeAccountButton.setOnClickListener(this::onRemoveAccountClick);
        changeWifiButton.setOnClickListener(this::onChangeWifiClick);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onRemoveAccountClick(View view) {



        View.OnClickListener deleteListener = this::onDeleteConfirmClick;
        View.OnClickListener cancelListener = this::onDeleteCancelClick;

        // An open dialog is dismissed before a new one is created, so repeated taps do not leave
        // orphaned dialogs on screen.
        if (dialog != null)
            dialog.dismiss();

        // The cancel listener goes in the first slot with the "Not Now" label, and delete goes in
        // the second slot with "Delete".
        dialog = DialogHelper.createDoubleButtonDialog(this,
                "Delete Account", getString(R.string.deleteAccountMsg),
                cancelListener,
                deleteListener,
                "Not Now", "Delete");

        dialog.show();
    }

    private void onDeleteConfirmClick(View view) {
        if (dialog != null)
            dialog.dismiss();

        // Requires the profile loaded in onCreate to be non-null for its token. The call is
        // enqueued, so the result arrives later in deleteAccountCallback.
        App.getInstance().apiService.deleteUser(profile.getUserToken(),
                App.getInstance().getResources().getString(R.string.key),
                CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName())
        ).enqueue(deleteAccountCallback);
    }

    private void onDeleteCancelClick(View view) {
        if (dialog != null)
            dialog.dismiss();
    }

    private void onChangeWifiClick(View view) {
        Intent intent = new Intent(this, ChangeWifiSSID.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    final Callback<ApiResponse> deleteAccountCallback = new Callback<ApiResponse>() {
        @Override
        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

            if (response.isSuccessful()) {
                AppLogger.getInstance(App.getInstance()).logTagged("deleteAccountCallBack", response.message());
                // The user is logged out before the local data is cleared, and the screen closes
                // without showing any message.
                ProfileDetailsVM.logout();
                App.getInstance().getDataManager().clearData();
                finish();

                return;
            } else {
                String errorMessage;
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    errorMessage = jsonObject.getString("error");

                } catch (Exception e) {
                    // If the error body cannot be parsed, the exception's message is shown
                    // instead, and it may be null.
                    errorMessage = e.getMessage();
                }

                String dialogTitle = getString(R.string.DIALOG_MESSAGE_TITLE);
                String cancelBackLabel = getString(R.string.DIALOG_CANCEL);

                // Here "this" is the anonymous callback, so the method references point to its own
                // private helpers, not to the activity.
                View.OnClickListener cancelListener = this::onErrorDialogClick;

                String finalErrorMessage = errorMessage;
                // The dialog is built through runOnUiThread, so it is created on the UI thread
                // whichever thread delivers the callback.
                runOnUiThread(() -> showErrorDialog(dialogTitle, finalErrorMessage, cancelListener, cancelBackLabel));
                AppLogger.getInstance(App.getInstance()).logTagged("deleteAccountCallBack", errorMessage);
            }
        }

        private void onErrorDialogClick(View view) {
            // Dismissing also finishes the activity, so any delete error closes the settings
            // screen.
            if (dialog != null) {
                dialog.dismiss();
                finish();
            }
        }

        /**
         * Just show popup message telling the status of the situation
         */
        private void showErrorDialog(String dialogTitle, String dialogDesc, View.OnClickListener listener, String negativeBtnLabel) {
            dialog = DialogHelper.createSingleButtonDialog(UserSettingsActivity.this, dialogTitle, dialogDesc, listener, negativeBtnLabel);
            dialog.show();
        }

        @Override
        public void onFailure(Call<ApiResponse> call, Throwable t) {
            // This covers network-level failures with no HTTP response. They get a fixed
            // server-error text instead of a parsed message.
            AppLogger.getInstance(App.getInstance()).logTagged("deleteAccountCallBack", t.getMessage());
            String dialogTitle = getString(R.string.DIALOG_SERVER_ERROR_TITLE);
            String dialogDesc = getString(R.string.DIALOG_SERVER_ERROR_MESSAGE);
            String negativeBtnLabel = getString(R.string.DIALOG_CANCEL);
            runOnUiThread(() -> showServerErrorDialog(dialogTitle, dialogDesc, this::onServerErrorClick, negativeBtnLabel));
        }

        private void onServerErrorClick(View view) {
            if (dialog != null) {
                dialog.dismiss();
                finish();
            }
        }

        /**
         * Just show popup message telling the status of the situation
         */
        private void showServerErrorDialog(String dialogTitle, String dialogDesc, View.OnClickListener listener, String negativeBtnLabel) {
            dialog = DialogHelper.createSingleButtonDialog(UserSettingsActivity.this, dialogTitle, dialogDesc, listener, negativeBtnLabel);
            dialog.show();
        }
    };
}
