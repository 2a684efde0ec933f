/*
 * Static helpers shared across the app. Most helpers that need a Context use App.getContext()
 * rather than taking one. They cover request-code allocation backed by a persisted counter,
 * phone-number parsing and E.164 formatting through libphonenumber with a region from
 * getDefaultRegion, soft-keyboard control, last-known location lookup, and upgrade bookkeeping
 * that clears sync preferences. They also build device-type catalogs and launch messaging intents.
 * Several phone helpers read ProfileDetailsVM.getProfileDetails(), so they need loaded profile
 * details, while the messaging helpers use ContactsVM to choose between a chat app and SMS for
 * each number.
 */
package com.mimefen.smartdevices.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.database.PlaceRecord;
import com.mimefen.smartdevices.db.contacts.Contact;
import com.mimefen.smartdevices.db.contacts.ContactsVM;
import com.mimefen.smartdevices.things.model.ThingStatus;
import com.mimefen.smartdevices.things.ui.catalog.ThingSceneItem;
import com.mimefen.smartdevices.viewmodel.MyPlacesVM;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.io.BaseEncoding;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtils {

	/**
	 * Caches each app name's allocated request code for the life of the process. Nothing in this
	 * class removes entries, so a name keeps its code until the process ends.
	 */
	private  static  HashMap<String, Integer> requestCodes = new HashMap<>();

	/**
	 * These flags are filled by detectMessagingApps. Each one turns true once its exact package
	 * name is seen among the installed applications.
	 */
	private static boolean hasWhatsApp;
	private static boolean hasTachyon;
	private static boolean hasSkype;
	private static boolean hasFacebookMessenger;

	/**
	 * A new name takes the persisted counter plus one. For example, with nothing stored the
	 * default 10 becomes 11. The new value is saved back, so a later process continues from it
	 * instead of handing out codes that were already used.
	 */
	public static int getRequestCode(String appName){
		AppLogger.getInstance(App.getContext()).logTagged("CCUtils-Debug", "getRequestCode "+requestCodes.size());
		if(!requestCodes.containsKey(appName)){

			int id = PreferenceHelper.getInt("requestCodeID",10);
			id++;
			// After the increment, a value equal to Integer.MAX_VALUE is replaced by 0. The
			// counter therefore restarts at 0, and the next call hands out 1.
			if(id==Integer.MAX_VALUE){
				id=0;
			}
			PreferenceHelper.putInt("requestCodeID",id);
			requestCodes.put(appName, id);
		}
		AppLogger.getInstance(App.getContext()).logTagged("RequestCodeId",String.valueOf(requestCodes.get(appName)));
		return requestCodes.get(appName);
	}

	public static void detectMessagingApps(){

		hasWhatsApp = false;
		hasTachyon = false;
		hasFacebookMessenger = false;

		AppLogger.getInstance(App.getContext()).logError("CCUtils", "PackageCheck");

		// Flag 0 requests no extra metadata, because only package names are compared.
		List<ApplicationInfo> appListInfo = App.getContext().getPackageManager().getInstalledApplications(0);
		for(ApplicationInfo packageInfo: appListInfo)
		{
			switch(packageInfo.packageName){
				case "com.whatsapp":
					hasWhatsApp = true;
					break;
				case "com.google.android.apps.tachyon":
					hasTachyon = true;
					break;
				case "com.skype.raider":
					hasSkype = true;
					break;
				case "com.facebook.orca":
					hasFacebookMessenger = true;
					break;
			}

			if (hasTachyon &&  hasFacebookMessenger && hasWhatsApp){
				break;
			}
		}
	}

	public static LatLng toLatLng(PlaceRecord place)
	{
		return new LatLng(place.latitude, place.longitude);
	}

	/**
	 * Returns the national number and then the country code, both as digit strings. For example, a
	 * parse giving country 44 and national 2079460000 yields ["2079460000", "44"]. On a parse
	 * failure the list is empty, so callers must check the size before indexing.
	 */
	public static ArrayList<String> getPhoneNumberParts(String number)
	{
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		ArrayList<String> result = new ArrayList<String>();
		try{
			// A number without a leading + is read in the region from getDefaultRegion. That call
			// can itself throw outside the NumberParseException handler.
			Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number,getDefaultRegion());
			result.add(""+phoneNumber.getNationalNumber());
			result.add(""+phoneNumber.getCountryCode());
		}
		catch (NumberParseException e)
		{
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Stores the number type on the contact, plus a normalized number. Returns null for numbers
	 * that parse but are invalid or toll-free. On any exception it keeps the raw number and still
	 * returns the contact.
	 */
	public static Contact parseContactNumber(Contact contact, String number){
		try{
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number,getDefaultRegion());
			String type = phoneUtil.getNumberType(phoneNumber).name();
			contact.setNumberType(type);
			// Fixed-line and unknown types keep the raw input. Other types store the country code
			// and national number joined without a +; for example, country 91 and national
			// 9876543210 give 919876543210.
			if(type.equalsIgnoreCase("FIXED_LINE") || type.equalsIgnoreCase("UNKNOWN"))
				contact.setNumber(number);
			else
			{
				contact.setNumber(""+phoneNumber.getCountryCode()+phoneNumber.getNationalNumber());
			}

			if(phoneUtil.isValidNumber(phoneNumber) && !type.equalsIgnoreCase("TOLL_FREE"))
				return contact;

			return null;
		}
		catch (Exception  e)
		{

			// getDefaultRegion is evaluated again while building this message. If it raised the
			// exception being handled, the same exception propagates out of this handler.
			AppLogger.getInstance(App.getContext()).logTagged("CCUtils-Debug", "Non-Fatal Exception " +
					"unable to parse for phoneNumber: "+number+
			" at region "+getDefaultRegion()+Arrays.toString(e.getStackTrace()));
			contact.setNumber(number);
		}
		return contact;

	}

	/**
	 * The region comes from the network operator's country first, then the device locale's
	 * country. As a last resort it is derived from the profile's country code read as an integer.
	 */
	private static String getDefaultRegion(){
		TelephonyManager tm = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		if(tm!=null && !tm.getNetworkCountryIso().trim().isEmpty())
		{
			// ISO country code of the current registered operator.
			return tm.getNetworkCountryIso().toUpperCase();
		}
		else if(!App.getContext().getResources().getConfiguration().locale.getCountry().toUpperCase().trim().isEmpty()){
			// Locale.getCountry returns an ISO region code or an empty string, which is the form
			// PhoneNumberUtil.parse expects.
			return App.getContext().getResources().getConfiguration().locale.getCountry().toUpperCase();
		}
		else
		{
			// Throws NumberFormatException if the country code is not numeric, and
			// NullPointerException if there are no profile details.
			return PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(ProfileDetailsVM.getProfileDetails().getCountryCode()));
		}
	}

	/**
	 * Input that PhoneNumberUtils.isGlobalPhoneNumber accepts gets a + prepended without further
	 * checks. Other input is formatted for the region that matches the profile's numeric country
	 * code; for example, 91 maps to IN. When formatting returns null, the input is returned
	 * unchanged.
	 */
	public static String toE164Number(String number){

		if(PhoneNumberUtils.isGlobalPhoneNumber(number))
			return "+"+number;

		String newNumber = PhoneNumberUtils.formatNumberToE164(number, PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(
				Integer.parseInt(ProfileDetailsVM.getProfileDetails().getCountryCode())));
		if(newNumber==null)
			return number;
		return newNumber;
	}

	/**
	 * All four hideKeyboard overloads share one body: they hide the soft keyboard of the window
	 * holding the view. A null argument does nothing.
	 */
	public static void hideKeyboard(AutoCompleteTextView editText) {
		if (editText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	public static void hideKeyboard(EditText editText) {
		if (editText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * The View overload covers any view type. The other overloads are chosen by Java only when the
	 * static type is more specific.
	 */
	public static void hideKeyboard(View editText) {
		if (editText == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	public static void hideKeyboard(ViewGroup layout) {
		if (layout == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
		}
	}

	/**
	 * showSoftInput acts on the view that holds input focus, so the view should request focus
	 * before this is called.
	 */
	public static void showKeyboard(EditText editText){
		if(editText==null){
			return;
		}

		InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm!=null){
			imm.showSoftInput(editText, 0);
		}
	}

	/**
	 * The number is first normalized through toE164Number and then parsed with an empty default
	 * region. That parse succeeds only for text starting with +. For example, 919876543210 becomes
	 * +919876543210 and yields 91. A parse failure returns 0.
	 */
	public static int getPhoneNumberCountryCode(String number)
	{
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		int code = 0;
		try{
			String phoneNumberE164 =toE164Number(number);
			code = phoneUtil.parse(phoneNumberE164,"").getCountryCode();
		}
		catch (NumberParseException e)
		{
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * Only the first character is uppercased, using the default locale. A null str throws
	 * NullPointerException.
	 */
	public static String capitalize(String str)
	{
		if(str.isEmpty())
			return str;
		return String.valueOf(str.charAt(0)).toUpperCase() + str.substring(1);
	}

	/**
	 * Keeps the list's order, putting one array element per string.
	 */
	public static JSONArray toJsonArray(ArrayList<String> list) {
		JSONArray array = new JSONArray();
		for (String item : list) {
		    array.put(item);
        }
		return array;
	}

	/**
	 * Location.distanceTo returns the distance in metres on the WGS84 ellipsoid as a float, which
	 * is widened here. The provider names are only labels.
	 */
	public static double distanceBetween(double lat1, double lon1, double lat2, double lon2)
	{
		Location sourceLocation = new Location("SourceLocation");
		sourceLocation.setLatitude(lat1);
		sourceLocation.setLongitude(lon1);

		Location destinationLocation = new Location("DestinationLocation");
		destinationLocation.setLatitude(lat2);
		destinationLocation.setLongitude(lon2);

		return sourceLocation.distanceTo(destinationLocation);
	}

	/**
	 * A null region falls back to getDefaultRegion, so this can throw the same
	 * NumberFormatException or NullPointerException that getDefaultRegion throws.
	 */
	public static boolean isValidPhoneNumber(String number, String region) {

		if(region==null)
			region = getDefaultRegion();
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try{
			Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number,region);
			return phoneUtil.isValidNumber(phoneNumber);
		}
		catch (NumberParseException e)
		{
			e.printStackTrace();
		}

		// A number that fails to parse is reported as invalid here. Only numbers that parse go
		// through the validity check.
		return false;
	}

	/**
	 * The smart-category flag is set on every call. When the stored version code differs from the
	 * constant 95, a logged-in user gets the publish flag cleared, sync preferences removed and
	 * services reset. A first run with nothing stored reads 0, which also counts as different. The
	 * constant is then stored, so the reset runs once for each change of that constant.
	 */
	public static void checkAppUpgrade() {
        PreferenceHelper.putBoolean(App.getContext().getResources().getString(R.string.IS_SMART_CATEGORY_SELECTED),true);
		long lastVersionCode = PreferenceHelper.getLong(App.getContext().getResources().getString(R.string.lastVersion), 0L);
		if(lastVersionCode != 95L){
			if(ProfileDetailsVM.getProfileDetails()!=null &&
					ProfileDetailsVM.getProfileDetails().loggedIn){
				PreferenceHelper.putBoolean(App.getContext().getResources().getString(R.string.isPublishedNewVersion),false);
				clearSyncPreferences();
				ServiceHelper.resetServices();
			}
		}
		PreferenceHelper.putLong(App.getContext().getResources().getString(R.string.lastVersion),
				95L);
	}

	/**
	 * Removes the event sync timestamp and the three restore-success flags from the AppPreferences
	 * file. commit writes synchronously, so these keys are gone before checkAppUpgrade goes on to
	 * reset services.
	 */
	public static void clearSyncPreferences(){
		SharedPreferences preferences = App.getContext().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(App.getContext().getString(R.string.eventSyncTimeStamp));
		editor.remove(App.getContext().getString(R.string.isLastContactGroupsRestoreSuccessful));
		editor.remove(App.getContext().getString(R.string.isLastConnectionDetailsRestoreSuccessful));
		editor.remove(App.getContext().getString(R.string.isLastMyPlacesRestoreSuccessful));
		editor.commit();
	}

	public static void resetUserData() {
		MyPlacesVM.clearPlaces();
		ProfileDetailsVM.clearProfileDetails();
		ContactsVM.clearContacts();
	}

	/**
	 * Reads Resources.getSystem() rather than the app context. The value is in pixels.
	 */
	public static int getScreenHeight(){
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/**
	 * Scales by the display density and rounds to the nearest pixel. For example, 16 dp at density
	 * 2.0 gives 32, and 10 dp at 1.5 gives 15.
	 */
	public static int dpToPx(int dp) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,App.getContext().getResources().getDisplayMetrics());
		return Math.round(px);
	}
	/**
	 * Prefers the fix with the later timestamp, and ties go to the network fix. The result is null
	 * only when both providers return nothing.
	 */
	public static Location getBestLastKnownLocation()
	{
		Location gpsLoc = getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location networkLoc = getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if(gpsLoc == null)
			return networkLoc;
		else if(networkLoc == null)
			return gpsLoc;
		else
		{
			if(gpsLoc.getTime() > networkLoc.getTime())
				return gpsLoc;
			return networkLoc;
		}
	}

	/**
	 * Returns null when there is no LocationManager, when the provider is disabled, or when
	 * neither location permission is granted. It also returns null when the provider name is
	 * unknown, in which case the IllegalArgumentException is logged.
	 */
	public static Location getLastKnownLocation(String provider) {
		LocationManager locationManager = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		if (locationManager != null) {
			try {
				if (locationManager.isProviderEnabled(provider)) {
					// Either fine or coarse permission is enough. Checking first avoids the
					// SecurityException that getLastKnownLocation throws without permission.
					if (ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
					location = locationManager.getLastKnownLocation(provider);
				}
			}
			catch (IllegalArgumentException e)
			{
				AppLogger.getInstance(App.getContext()).logError("CCUtils-Debug", e.toString());
			}
		}

		return location;
	}

	/**
	 * Reads the mobile-data setting through a reflective call to getMobileDataEnabled. Any failure
	 * returns false, including a null service or a missing method.
	 */
	public static boolean isMobileDataEnabled(Context context){
		Object connectivityService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) connectivityService;

		try {
			// Class.forName on the object's own class name resolves to cm.getClass().
			// getDeclaredMethod sees only methods declared on that exact class, not inherited
			// ones.
			java.lang.Class cmClass = Class.forName(cm.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);

			return (Boolean) method.invoke(cm);
		} catch (Exception e) {
			AppLogger.getInstance(App.getContext()).logDebug("CCUtils-Debug", "Non-Fatal Exception at isMobileData(): "+e.getMessage());
		}
		return false;
	}


	/**
	 * A status whose type is fan, compared without case, offers only the fan and bulb entries.
	 * Every other type gets the default catalog, and a null type throws.
	 */
	public static ArrayList<ThingSceneItem> getDeviceTypesFor(ThingStatus status){
		if(status.getType().equalsIgnoreCase("fan")){
			ArrayList<ThingSceneItem> types = new ArrayList<>();
			types.add(new ThingSceneItem("fan","Fan",null,"",false));
			types.add(new ThingSceneItem("bulb","Bulb",null,"",false));
			return types;
		}
		return getDefaultDeviceTypes();
	}

	/**
	 * Builds a new list of 19 entries on each call, so a caller's changes never affect later
	 * calls.
	 */
	public static ArrayList<ThingSceneItem> getDefaultDeviceTypes() {
		ArrayList<ThingSceneItem> types = new ArrayList<>();
		types.add(new ThingSceneItem("socket","Socket",null,"",false));
		types.add(new ThingSceneItem("ac","AC",null,"",false));
		types.add(new ThingSceneItem("light","Light",null,"",false));
		types.add(new ThingSceneItem("fan","Fan",null,"",false));
		types.add(new ThingSceneItem("washing machine","Washing Machine",null,"",false));
		types.add(new ThingSceneItem("laptop","Laptop",null,"",false));
		types.add(new ThingSceneItem("refrigerator","Refrigerator",null,"",false));
		types.add(new ThingSceneItem("printer","Printer",null,"",false));
		types.add(new ThingSceneItem("wifi","Wifi",null,"",false));
		types.add(new ThingSceneItem("microwave","Microwave",null,"",false));
		types.add(new ThingSceneItem("tv","TV",null,"",false));
		types.add(new ThingSceneItem("light array","Light Array",null,"",false));
		types.add(new ThingSceneItem("geyser","Geyser",null,"",false));
		types.add(new ThingSceneItem("speaker","Speaker",null,"",false));
		types.add(new ThingSceneItem("water purifier","Water Purifier",null,"",false));
		types.add(new ThingSceneItem("chandelier","Chandelier",null,"",false));
		types.add(new ThingSceneItem("chimney","Chimney",null,"",false));
		types.add(new ThingSceneItem("exhaust fan","Exhaust Fan",null,"",false));
		types.add(new ThingSceneItem("projector","Projector",null,"",false));
		return types;
	}
	/**
	 * Only a JSON object is accepted. A top-level array such as [1,2] makes the constructor throw,
	 * so it returns false.
	 */
	public static Boolean isValidJson(String JSON_STRING) {


		try {
			new JSONObject(JSON_STRING);
			return true;
		} catch (Exception ex) {
			return false;
		}

	}




	/**
	 * @param phoneNumberE164 == phoneNumber to send the message
	 * @param message  == message to be send
	 */
	public static void sendMessage(String phoneNumberE164, String message) {
		// Uses the chat-app path when ContactsVM marks the number as a user, and SMS otherwise.
		// Any exception, including one from the lookup, is logged and swallowed here, while
		// failures to launch are handled inside each helper.
		try {
			if (ContactsVM.isWhatsAppUser(phoneNumberE164))
                sendWhatsAppMessage(phoneNumberE164, message);
			else
                sendSms(phoneNumberE164, message);
		} catch (Exception e) {
			AppLogger.getInstance(App.getContext()).logDebug("CCUtils-Debug", "Non-Fatal Exception: " + e);
		}
	}

	/**
	 * The split only chooses the path. If no number needs SMS, including an empty list, the chat
	 * app's share screen opens with the message and no recipient. Otherwise a generic chooser
	 * opens with the R.string.AppInviteText text. The numbers themselves go into neither intent.
	 */
	public static void sendInviteToMultipleUsers(ArrayList<String> phoneNumberE164, String message) {
		ArrayList<String> smsNumbers = new ArrayList<>();
		ArrayList<String> whatsAppNumbers = new ArrayList<>();

		for (int i = 0; i < phoneNumberE164.size(); i++) {
			if(ContactsVM.isWhatsAppUser(phoneNumberE164.get(i)))
				whatsAppNumbers.add(phoneNumberE164.get(i));
			else
				smsNumbers.add(phoneNumberE164.get(i));

		}


		AppLogger.getInstance(App.getContext()).logTagged("sendInviteToMultipleUser", whatsAppNumbers + " " + smsNumbers);
		if(smsNumbers.isEmpty()){
			openWhatsAppShare(message);
		} else {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT,  App.getContext().getResources().getString(R.string.AppInviteText));
			sendIntent.setType("text/plain");
			// FLAG_ACTIVITY_NEW_TASK is required because the application context is not an
			// Activity.
			App.getContext().startActivity(Intent.createChooser(sendIntent, "Choose Application").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
	/**
	 * A + is prepended to the number, so the argument should be digits without one. For example,
	 * 919876543210 becomes phone=+919876543210. If the activity fails to start, a toast is shown
	 * instead.
	 */
	private static void sendWhatsAppMessage(String phoneNumberE164, String message){
		try {
			Uri uri = Uri.parse("whatsapp://send?phone=" + '+' + phoneNumberE164 + "&text=" + message);
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			App.getContext().startActivity(sendIntent);
		} catch (Exception e) {
			Toast.makeText(App.getContext(), "Update the WhatsApp and try again", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The URI has no phone parameter, so the user picks the chat in the app. Failures are
	 * discarded without any message.
	 */
	private static void openWhatsAppShare(String message){
		try {
			Uri uri = Uri.parse("whatsapp://send?" + "text=" + message);
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			App.getContext().startActivity(sendIntent);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * The smsto: scheme with the sms_body extra opens a composer addressed to the number with the
	 * text filled in. The user still sends it.
	 */
	private static void sendSms(String phoneNumberE164, String message) {
		try {
			Uri uri = Uri.parse("smsto:" + phoneNumberE164);
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
			sendIntent.putExtra("sms_body", message);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			App.getContext().startActivity(sendIntent);
		} catch (Exception e) {
			Toast.makeText(App.getContext(), "Update the Message app and try again", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the package name, a bar, and the hex digest of the first signing certificate. It
	 * returns null when the package is not installed or has no signatures.
	 */
	public static String getAppSignature(PackageManager packageManager, String packageName) {
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (packageInfo == null || packageInfo.signatures == null || packageInfo.signatures.length == 0 || packageInfo.signatures[0] == null) {
				return null;
			}
			AppLogger.getInstance(App.getContext()).logError("CCUtils-Debug", "getSignature " +packageName+"|" + hashSignature(packageInfo.signatures[0]));

			return packageName+"|" + hashSignature(packageInfo.signatures[0]);

		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Computes SHA-1 over the certificate's encoded bytes, encoded as lowercase base16: 20 bytes
	 * give 40 hex characters. It returns null if the algorithm is unavailable.
	 */
	private static String hashSignature(Signature signature){
		//Create MessageDigest object for SHA1.
		byte[] cert = signature.toByteArray();
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] publicKey = md.digest(cert);
			return BaseEncoding.base16().lowerCase().encode(publicKey);
		}
		catch (NoSuchAlgorithmException ignored){		}
		return null;
	}

	/**
	 * Draws each character uniformly with SecureRandom from 62 symbols: lowercase letters,
	 * uppercase letters and digits. Size 0 gives an empty string, and a negative size throws from
	 * the StringBuilder constructor.
	 */
	public static String generateRandomString(int size){
		String charSequence = "abcdefghijklmnopqrstuvwxyz"
				+"abcdefghijklmnopqrstuvwxyz".toUpperCase() + "0123456789";

		SecureRandom random = new SecureRandom();
		StringBuilder builder = new StringBuilder(size);
		for(int i =0 ;i < size;i++){
			char randomChar = charSequence.charAt(random.nextInt(charSequence.length()));
			builder.append(randomChar);
		}
		return builder.toString();
	}

	/**
	 * An optional sign is allowed, and 101 gives 5. Digits other than 0 and 1, or values outside
	 * int range, throw NumberFormatException.
	 */
	public static int parseBinary(String str)
	{
		return Integer.parseInt(str, 2);
	}

	/**
	 * Negative numbers keep a minus sign rather than two's complement, so -5 gives -101, unlike
	 * Integer.toBinaryString.
	 */
	public  static  String toBinaryString(int num)
	{
		return Integer.toString(num,2);
	}

	/**
	 * Anything Double.parseDouble accepts counts as numeric, such as 1e3, NaN, Infinity or text
	 * with surrounding spaces. A null input throws NullPointerException, because only
	 * NumberFormatException is caught.
	 */
	public static boolean isNumeric(String str) {
		try {
			Double.parseDouble(str);
		} catch(NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * The range is 10^(n-1) to 10^n - 1. For example, n=3 gives m=100, so the result is 100 +
	 * nextInt(900), which falls between 100 and 999. Valid inputs are n from 1 to 9: n=0 makes m
	 * zero and nextInt throws, and beyond 9 the value 9 * m leaves int range.
	 */
	public static int randomNumberWithDigits(int n) {
		int m = (int) Math.pow(10, n - 1);
		return m + new Random().nextInt(9 * m);
	}

	/**
	 * For example, 212 gives 100 and 32 gives 0.
	 */
	public static float fahrenheitToCelsius(float deg)
	{
		return (deg - 32.0f)*5.0f/9;
	}

	/**
	 * For example, 100 gives 212, and 37 gives about 98.6 in float arithmetic.
	 */
	public static float celsiusToFahrenheit(float deg) {
		return (deg * 9.0f/5) + 32;
	}

}
