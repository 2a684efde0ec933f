/*
 * Builds the app's styled AlertDialogs and starts the system check for location settings. Each
 * create method follows the same path: inflate a dialog layout, put the caller's title, message,
 * labels and click listeners on its views, build the dialog, and give its window a transparent
 * background inset by 40 px. The methods hand back an unshown dialog, so the caller calls show()
 * and owns dismissing it, except for the close icon in the device-delete dialog.
 * requestLocationSettings works apart from the dialogs: it asks Play services whether
 * high-accuracy location is on and passes the async result to a private handler, which may open
 * the system's own resolution prompt.
 */
package com.mimefen.smartdevices.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.ui.adapters.StatesSpinnerAdapter;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;

import static android.content.Context.LAYOUT_INFLATER_SERVICE;

public class DialogHelper {
    /**
     * Log tag used only by the location-settings handler, both for the Logcat message and for the
     * app logger warning.
     */
    private static String TAG = "CCDialog";
    /**
     * Request code passed to startResolutionForResult; the Activity sees it again in
     * onActivityResult when the settings prompt closes.
     */
    private static int REQUEST_CODE = 1;

    /**
     * The indeterminate spinner has no progress value to update, so the message is the only
     * content; cancelable, so Back or an outside tap closes it.
     */
    public static AlertDialog createProgressDialog(Context context, String message) {

        AlertDialog dialog;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because AlertDialog.Builder supplies the container through
        // setView.
        View alertLayout = inflater.inflate(R.layout.dialog_custom_view_progressbar, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(alertLayout);
        alert.setCancelable(true);

        TextView textView = alertLayout.findViewById(R.id.tvProgressbar);
        textView.setText(message);
        ProgressBar progressBar = alertLayout.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);

        dialog = alert.create();
        ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);
        // The transparent color lets the layout's own background show, and the 40 px inset pads
        // the content in from each window edge; a 1080 px wide window leaves 1000 px for the
        // dialog.
        InsetDrawable dialogBounds = new InsetDrawable(backgroundColor, 40);
        // getWindow() is non-null only after create(), so the background must be set after
        // building and not on the builder.
        dialog.getWindow().setBackgroundDrawable(dialogBounds);
        return dialog;
    }

    /**
     * The button's listener is the only action, and it does not close the dialog, so the listener
     * must call dismiss() if the dialog should go away.
     */
    public static AlertDialog createSingleButtonDialog(Context context, String heading, String message, View.OnClickListener onClickListener, String label) {
        AlertDialog dialog;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.dialog_custom_view_singlebtn, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(alertLayout);
        alert.setCancelable(true);

        Button positiveBtn = alertLayout.findViewById(R.id.btnPositive);
        positiveBtn.setText(label);
        positiveBtn.setOnClickListener(onClickListener);

        TextView titleTv = alertLayout.findViewById(R.id.tvTitle);
        titleTv.setText(heading);

        TextView messageTv = alertLayout.findViewById(R.id.tvContent);
        messageTv.setText(message);

        dialog = alert.create();
        ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable dialogBounds = new InsetDrawable(backgroundColor, 40);
        dialog.getWindow().setBackgroundDrawable(dialogBounds);
        return dialog;
    }

    /**
     * The negative listener comes before the positive one in the arguments, but the labels are
     * negativeMsg then positiveMsg; keep both in the same order at call sites. Neither button
     * dismisses the dialog.
     */
    public static AlertDialog createDoubleButtonDialog(Context context, String heading, String message, View.OnClickListener negativeBtnListener,
                                                       View.OnClickListener positiveBtnListener, String negativeMsg, String positiveMsg) {

        AlertDialog dialog;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.dialog_custom_view_doublebtn, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(alertLayout);
        alert.setCancelable(true);

        Button positiveBtn = alertLayout.findViewById(R.id.btnPositive);
        positiveBtn.setText(positiveMsg);
        positiveBtn.setOnClickListener(positiveBtnListener);

        Button negativeBtn = alertLayout.findViewById(R.id.btnNegative);
        negativeBtn.setText(negativeMsg);
        negativeBtn.setOnClickListener(negativeBtnListener);

        TextView titleTv = alertLayout.findViewById(R.id.tvTitle);
        titleTv.setText(heading);

        TextView messageTv = alertLayout.findViewById(R.id.tvContent);
        messageTv.setText(message);

        dialog = alert.create();
        ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable dialogBounds = new InsetDrawable(backgroundColor, 40);
        dialog.getWindow().setBackgroundDrawable(dialogBounds);
        return dialog;
    }


    /**
     * Only the phone number text is set; the edit and ok buttons keep the labels from the layout,
     * and the caller's listeners decide whether to dismiss.
     */
    public static AlertDialog createPhoneVerificationDialog(Context context, String phoneNumber, View.OnClickListener editListener,
                                                            View.OnClickListener okListener) {
        AlertDialog dialog;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.phonenumber_verification_dialog, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(alertLayout);
        alert.setCancelable(true);

        Button editBtn = alertLayout.findViewById(R.id.btnEdit);
        editBtn.setOnClickListener(editListener);

        Button okBtn = alertLayout.findViewById(R.id.btnOk);
        okBtn.setOnClickListener(okListener);

        TextView phoneTv = alertLayout.findViewById(R.id.tvPhoneNumber);
        phoneTv.setText(phoneNumber);

        dialog = alert.create();
        ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable dialogBounds = new InsetDrawable(backgroundColor, 40);
        dialog.getWindow().setBackgroundDrawable(dialogBounds);
        return dialog;
    }

    /**
     * Starts an async check and returns at once; any prompt appears later, when the Task
     * completes. context must be an Activity for the resolution prompt to open.
     */
    public static void requestLocationSettings(Context context) {

        LocationRequest myLocationRequest = LocationRequest.create();
        myLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(myLocationRequest);
        // setAlwaysShow asks the settings prompt to show without a "never" option, so the user is
        // prompted on every check that needs a change.
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> result =
                LocationServices.getSettingsClient(App.getContext()).checkLocationSettings(builder.build());

        // The listener runs on completion whether the check succeeded or failed, so success and
        // failure are both routed through the handler.
        result.addOnCompleteListener(task -> handleLocationSettingsResult(context, task));
    }

    private static void handleLocationSettingsResult(Context context, Task<LocationSettingsResponse> task) {
        try {
            // Rethrows a failed check as ApiException; on success it returns normally and nothing
            // more happens because settings already match the request.
            task.getResult(ApiException.class);
        } catch (ApiException exception) {
            // Status codes other than the two cases below fall through the switch and are ignored
            // with no log.
            switch (exception.getStatusCode()) {
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        // The cast holds because a RESOLUTION_REQUIRED status from this API
                        // carries a resolvable exception.
                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                        // If context is not an Activity, the cast throws ClassCastException, which
                        // the catch below logs like any failure to send the resolution intent.
                        resolvable.startResolutionForResult((Activity) context, REQUEST_CODE);
                    } catch (Exception e) {
                        Log.i(TAG, e.toString());
                    }
                    break;

                // Settings cannot be changed from a dialog, so the case only logs a warning and
                // the caller gets no signal.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    AppLogger.getInstance(App.getContext()).logWarning(TAG, "Location settings are inadequate, and cannot be " +
                            "fixed here. Dialog not created.");
                    break;
            }
        }
    }

    /**
     * The title, message and listeners are set; the buttons keep whatever text the layout gives
     * them. Listener order here is positive then negative, the reverse of
     * createDoubleButtonDialog.
     */
    public static AlertDialog createMasterControlDialog(Context mContext, String title, String message,
                                                        View.OnClickListener positiveBtnListener,
                                                        View.OnClickListener negativeBtnListener,
                                                        String negativeMsg, String positiveMsg) {

        AlertDialog dialog;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.things_master_control_dialog_layout, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setView(alertLayout);
        alert.setCancelable(true);

        Button positiveBtn = alertLayout.findViewById(R.id.btnPositive);
        positiveBtn.setOnClickListener(positiveBtnListener);

        Button negativeBtn = alertLayout.findViewById(R.id.btnNegative);
        negativeBtn.setOnClickListener(negativeBtnListener);

        TextView titleTv = alertLayout.findViewById(R.id.tvTitle);
        titleTv.setText(title);

        TextView messageTv = alertLayout.findViewById(R.id.tvContent);
        messageTv.setText(message);

        dialog = alert.create();
        ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable dialogBounds = new InsetDrawable(backgroundColor, 40);
        dialog.getWindow().setBackgroundDrawable(dialogBounds);
        return dialog;
    }

    /**
     * Same wiring as the master control dialog with the Wi-Fi settings layout: positive listener
     * first, and button text taken from the layout.
     */
    public static AlertDialog createWifiSettingsDialog(Context mContext, String title, String message,
                                                       View.OnClickListener positiveBtnListener,
                                                       View.OnClickListener negativeBtnListener, String negativeMsg, String positiveMsg) {

        AlertDialog dialog;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.things_wifi_settings_dialog, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setView(alertLayout);
        alert.setCancelable(true);

        Button positiveBtn = alertLayout.findViewById(R.id.btnPositive);
        positiveBtn.setOnClickListener(positiveBtnListener);

        Button negativeBtn = alertLayout.findViewById(R.id.btnNegative);
        negativeBtn.setOnClickListener(negativeBtnListener);

        TextView titleTv = alertLayout.findViewById(R.id.tvTitle);
        titleTv.setText(title);

        TextView messageTv = alertLayout.findViewById(R.id.tvContent);
        messageTv.setText(message);

        dialog = alert.create();
        ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable dialogBounds = new InsetDrawable(backgroundColor, 40);
        dialog.getWindow().setBackgroundDrawable(dialogBounds);
        return dialog;
    }


    /**
     * Same steps and argument order as createDoubleButtonDialog, using the double_btn_dialog
     * layout instead.
     */
    public static AlertDialog createDoubleBtnDialog(Context mContext, String title, String message,
                                                    View.OnClickListener negativeBtnListener,
                                                    View.OnClickListener positiveBtnListener, String negativeMsg, String positiveMsg) {

        AlertDialog dialog;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.double_btn_dialog, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setView(alertLayout);
        alert.setCancelable(true);

        Button positiveBtn = alertLayout.findViewById(R.id.btnPositive);
        positiveBtn.setText(positiveMsg);
        positiveBtn.setOnClickListener(positiveBtnListener);

        Button negativeBtn = alertLayout.findViewById(R.id.btnNegative);
        negativeBtn.setText(negativeMsg);
        negativeBtn.setOnClickListener(negativeBtnListener);

        TextView titleTv = alertLayout.findViewById(R.id.tvTitle);
        titleTv.setText(title);

        TextView messageTv = alertLayout.findViewById(R.id.tvContent);
        messageTv.setText(message);

        dialog = alert.create();
        ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable dialogBounds = new InsetDrawable(backgroundColor, 40);
        dialog.getWindow().setBackgroundDrawable(dialogBounds);
        return dialog;
    }

    /**
     * Like createDoubleBtnDialog but with its own layout and a close icon that closes the dialog
     * itself, without calling either button listener.
     */
    public static AlertDialog createDeviceDeleteDialog(Context mContext, String title, String message,
                                                       View.OnClickListener negativeBtnListener,
                                                       View.OnClickListener positiveBtnListener, String negativeMsg, String positiveMsg) {

        AlertDialog dialog;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.dialog_device_delete, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setView(alertLayout);
        alert.setCancelable(true);

        Button positiveBtn = alertLayout.findViewById(R.id.btnPositive);
        positiveBtn.setText(positiveMsg);
        positiveBtn.setOnClickListener(positiveBtnListener);

        Button negativeBtn = alertLayout.findViewById(R.id.btnNegative);
        negativeBtn.setText(negativeMsg);
        negativeBtn.setOnClickListener(negativeBtnListener);

        TextView titleTv = alertLayout.findViewById(R.id.tvTitle);
        titleTv.setText(title);

        TextView messageTv = alertLayout.findViewById(R.id.tvContent);
        messageTv.setText(message);

        // Looked up before create() but wired after it, since the click handler needs the built
        // dialog.
        ImageView closeDialogIv = alertLayout.findViewById(R.id.ivClose);
        dialog = alert.create();
        ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable dialogBounds = new InsetDrawable(backgroundColor, 40);
        dialog.getWindow().setBackgroundDrawable(dialogBounds);
        // The lambda can use dialog because it is assigned only once and so is effectively final.
        closeDialogIv.setOnClickListener(view -> {
            dismissDialog(dialog, view);
        });
        return dialog;
    }

    /**
     * Dismisses the dialog; the clicked view is not used.
     */
    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Takes positive then negative for both listeners and labels. setCancelable is not called, so
     * the builder's default applies. The caller reads the text through the TextWatcher, since the
     * EditText itself is not returned.
     */
    public static AlertDialog createEditTextDialog(Context context, String title, String message, View.OnClickListener positiveBtnListener,
                                                   View.OnClickListener negativeBtnListener, String positiveMsg, String negativeMsg,
                                                   TextWatcher textWatcher, boolean numericOnly) {
        AlertDialog dialog;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.dialog_with_edit_text, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(alertLayout);

        Button positiveBtn = alertLayout.findViewById(R.id.btnPositive);
        Button negativeBtn = alertLayout.findViewById(R.id.btnNegative);
        EditText messageEt = alertLayout.findViewById(R.id.etMessage);
        TextView titleTv = alertLayout.findViewById(R.id.tvTitle);

        titleTv.setText(title);
        messageEt.setText(message);
        positiveBtn.setText(positiveMsg);
        negativeBtn.setText(negativeMsg);

        positiveBtn.setOnClickListener(positiveBtnListener);
        negativeBtn.setOnClickListener(negativeBtnListener);
        // Added after setText, so the prefilled message does not reach the watcher; only later
        // edits do.
        messageEt.addTextChangedListener(textWatcher);
        // When false, the input type from the layout is kept.
        if (numericOnly) {
            messageEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        dialog = alert.create();
        ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable dialogBounds = new InsetDrawable(backgroundColor, 40);
        dialog.getWindow().setBackgroundDrawable(dialogBounds);
        return dialog;
    }

    /**
     * The spinner's items come from the caller's adapter, and the choice is reported through
     * spinnerListener; selectedItem must be a valid position in that adapter.
     */
    public static AlertDialog createSpinnerDialog(Context context, String title, String message, View.OnClickListener positiveBtnListener,
                                                  View.OnClickListener negativeBtnListener, String positiveMsg, String negativeMsg,
                                                  AdapterView.OnItemSelectedListener spinnerListener, StatesSpinnerAdapter adapter, int selectedItem) {
        AlertDialog dialog;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.dialog_with_spinner_view, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(alertLayout);

        Button positiveBtn = alertLayout.findViewById(R.id.btnPositive);
        Button negativeBtn = alertLayout.findViewById(R.id.btnNegative);
        TextView msgTextView = alertLayout.findViewById(R.id.tvMessageText);
        TextView titleTv = alertLayout.findViewById(R.id.tvTitle);
        Spinner spinner = alertLayout.findViewById(R.id.spinner);

        titleTv.setText(title);
        msgTextView.setText(message);
        positiveBtn.setText(positiveMsg);
        negativeBtn.setText(negativeMsg);
        positiveBtn.setOnClickListener(positiveBtnListener);
        negativeBtn.setOnClickListener(negativeBtnListener);
        // The adapter is set before the selection, since setSelection needs the items to be
        // present.
        spinner.setAdapter(adapter);
        spinner.setSelection(selectedItem);
        spinner.setOnItemSelectedListener(spinnerListener);
        dialog = alert.create();
        ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable dialogBounds = new InsetDrawable(backgroundColor, 40);
        dialog.getWindow().setBackgroundDrawable(dialogBounds);
        return dialog;
    }

}
