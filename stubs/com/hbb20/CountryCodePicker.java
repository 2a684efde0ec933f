// Stand-in for CountryCodePicker, com.hbb20 (not served here): a TextView showing the selected country's calling code; tap or launchCountrySelectionDialog() lists the countries libphonenumber knows.
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends TextView {

    /** Told whenever the selected country changes. */
    public interface OnCountryChangeListener {
        void onCountrySelected();
    }

    private static final String FALLBACK_REGION = "US";

    private final String defaultNameCode;
    private String selectedNameCode;
    private OnCountryChangeListener onCountryChangeListener;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultNameCode = detectDefaultNameCode();
        selectedNameCode = defaultNameCode;
        showSelection();
        setClickable(true);
        setOnClickListener(v -> launchCountrySelectionDialog());
    }

    /** Calling code of the selected country, digits only (e.g. "91"). */
    public String getSelectedCountryCode() {
        return String.valueOf(phoneUtil().getCountryCodeForRegion(selectedNameCode));
    }

    /** The selected country's name in the device language. */
    public String getSelectedCountryName() {
        return displayName(selectedNameCode);
    }

    /** The selected country's ISO 3166 code (e.g. "IN"). */
    public String getSelectedCountryNameCode() {
        return selectedNameCode;
    }

    /** Calling code of the default country (the device locale's country), digits only. */
    public String getDefaultCountryCode() {
        return String.valueOf(phoneUtil().getCountryCodeForRegion(defaultNameCode));
    }

    /**
     * Selects the country with this calling code. Where several share it, the current or the
     * default country is kept if it matches, else the code's main country; an unknown code
     * selects the default country.
     */
    public void setCountryForPhoneCode(int countryCode) {
        PhoneNumberUtil util = phoneUtil();
        String region;
        if (util.getCountryCodeForRegion(selectedNameCode) == countryCode) {
            region = selectedNameCode;
        } else if (util.getCountryCodeForRegion(defaultNameCode) == countryCode) {
            region = defaultNameCode;
        } else {
            region = util.getRegionCodeForCountryCode(countryCode);
            if (!util.getSupportedRegions().contains(region)) {
                region = defaultNameCode;
            }
        }
        select(region);
    }

    public void setOnCountryChangeListener(OnCountryChangeListener onCountryChangeListener) {
        this.onCountryChangeListener = onCountryChangeListener;
    }

    /** Shows a dialog listing every country by name with its calling code; picking one selects it. */
    public void launchCountrySelectionDialog() {
        List<String> regions = new ArrayList<>(phoneUtil().getSupportedRegions());
        Collections.sort(regions, (a, b) -> displayName(a).compareToIgnoreCase(displayName(b)));
        String[] labels = new String[regions.size()];
        for (int i = 0; i < labels.length; i++) {
            String region = regions.get(i);
            labels[i] = displayName(region) + " (" + region + ") +" + phoneUtil().getCountryCodeForRegion(region);
        }
        new AlertDialog.Builder(getContext())
                .setTitle("Select country")
                .setItems(labels, (dialog, which) -> select(regions.get(which)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void select(String region) {
        boolean changed = !region.equals(selectedNameCode);
        selectedNameCode = region;
        showSelection();
        if (changed && onCountryChangeListener != null) {
            onCountryChangeListener.onCountrySelected();
        }
    }

    private void showSelection() {
        setText("(" + selectedNameCode + ") +" + getSelectedCountryCode());
    }

    private static String detectDefaultNameCode() {
        String country = Locale.getDefault().getCountry().toUpperCase(Locale.ROOT);
        return phoneUtil().getSupportedRegions().contains(country) ? country : FALLBACK_REGION;
    }

    private static String displayName(String region) {
        return new Locale("", region).getDisplayCountry();
    }

    private static PhoneNumberUtil phoneUtil() {
        return PhoneNumberUtil.getInstance();
    }
}
