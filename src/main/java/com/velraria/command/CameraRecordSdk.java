/*
 * Wraps NetCore calls for a camera device. connect opens a session, sends a password check and
 * returns the user id that every other method takes. Each command method builds its text with
 * CommandBuilder and sends it under a fixed command code. A negative send result disconnects the
 * session and returns false, so any failed send ends the connection. parseResponse turns a reply
 * into a JSONObject, either from name="value"; pairs or as plain JSON, and CommandCallback relies
 * on it.
 */
package com.velraria.command;

import com.ndk.api.NetCore;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CameraRecordSdk {
	/**
	 * For example, "INEW-123456-ABCDE" matches: "INEW-", exactly six digits, a dash, then exactly
	 * five uppercase letters.
	 */
	public static String DEVICE_ID_PATTERN = "^INEW-[0-9]{6,6}-[A-Z]{5,5}$";
	public static int MIN_NAME_LENGTH = 3;
	public static int MAX_NAME_LENGTH = 31;
	public static String NAME_PATTERN = "^[0-9a-zA-Z]*$";

	public static boolean isValidDeviceId(String deviceId) {
		// The regex cannot match an empty string anyway; a null id throws because length() is
		// called first.
		if ((deviceId.length() > 0) && (deviceId.matches(DEVICE_ID_PATTERN)))
			return true;
		return false;
	}

	public static boolean isValidName(String name) {
		// Accepts only letters and digits, 3 to 31 characters long. "ab" fails on length and
		// "cam_1" fails on the pattern; a null name throws.
		return name.matches(NAME_PATTERN)
				&& name.length() >= MIN_NAME_LENGTH
				&& name.length() <= MAX_NAME_LENGTH;
	}

	/**
	 * @return 连接成功返回的 用户id ,失败 -1
	 */
	public static int connect(String ip, String password,
			Object callBack) {
		// A negative id means the connection failed, so no command is sent.
		int userId = NetCore.NMConnect(ip, callBack);
		if (userId < 0) {
			return -1;
		}

		String checkPassword = CommandBuilder.checkUserCommand(password);
		// send authcfg when connect
		if (NetCore.NMSendCmd(userId, 68,
				checkPassword, checkPassword.length()) < 0) {
			// The session that was just opened is closed, so the caller never gets an id for a
			// session whose password check could not be sent.
			disconnect(userId);
			return -1;
		}
		return userId;
	}

	public static void disconnect(int userId) {
		NetCore.NMDisConnect(userId);
	}

	public static boolean setQuality(int userId, int quality) {
		// Clamps quality to the range 10 to 90: 5 becomes 10, 95 becomes 90, and 50 is sent
		// unchanged.
		if (quality < 10)
			quality = 10;
		quality = quality > 90 ? 90 : quality;
		String setSnapCfg = CommandBuilder.snapCommand(quality);
		if (NetCore.NMSendCmd(userId, 386,
				setSnapCfg, setSnapCfg.length()) < 0) {
			disconnect(userId);
			return false;
		}
		return true;
	}

	public static boolean enableSpeech(int userId) {
		// enableSpeech and disableSpeech send the same talkcfg command with speed 2. They differ
		// only in the speech flag: 1 here and 0 in disableSpeech.
		String setTalk = CommandBuilder.talkConfigCommand(2, 1);
		if (NetCore.NMSendCmd(userId, 258,
				setTalk, setTalk.length()) < 0) {
			disconnect(userId);
			return false;
		}
		return true;
	}

	public static boolean disableSpeech(int userId) {
		String setTalk = CommandBuilder.talkConfigCommand(2, 0);
		if (NetCore.NMSendCmd(userId, 258,
				setTalk, setTalk.length()) < 0) {
			disconnect(userId);
			return false;
		}
		return true;
	}

	public static boolean requestReplayList(int userId, String year,
			String month, String day, String hour) {
		// CommandBuilder narrows the listing by which arguments are null: a null day and hour list
		// a whole month, and a null hour alone lists a day.
		String listreplay = CommandBuilder.replayListCommand(year, month, day, hour);
		if (NetCore.NMSendCmd(userId, 856,
				listreplay, listreplay.length()) < 0) {
			disconnect(userId);
			return false;
		}
		return true;
	}

	public static boolean playReplay(int userId, int year, int month, int day,
			int hour, int min, int sec) {
		// The ints become strings through concatenation, so month 3 is sent as "3", not "03".
		String startPlay = CommandBuilder.replayPlayCommand(
				"" + year, "" + month, "" + day, "" + hour, ""
						+ min, "" + sec);
		if (NetCore.NMSendCmd(userId, 842,
				startPlay, startPlay.length()) < 0) {
			disconnect(userId);
			return false;
		}
		return true;
	}

	public static boolean stopReplay(int userId) {
		String stopPlay = CommandBuilder.replayStopCommand();
		if (NetCore.NMSendCmd(userId, 846,
				stopPlay, stopPlay.length()) < 0) {
			disconnect(userId);
			return false;
		}
		return true;
	}

	public static boolean resumeReplay(int userId) {
		String contPlay = CommandBuilder.replayContCommand();
		if (NetCore.NMSendCmd(userId, 850,
				contPlay, contPlay.length()) < 0) {
			disconnect(userId);
			return false;
		}
		return true;
	}

	public static boolean pauseReplay(int userId) {
		String pausePlay = CommandBuilder.replayPauseCommand();
		if (NetCore.NMSendCmd(userId, 848,
				pausePlay, pausePlay.length()) < 0) {
			disconnect(userId);
			return false;
		}
		return true;
	}

	public static boolean setVolume(int userId, int percent) {
		// audioVolumeCommand clamps the value to 1..31, so a percent of 50 is sent as 31.
		String getAudioCfg = CommandBuilder.audioVolumeCommand(percent);
		if (NetCore.NMSendCmd(userId, 202,
				getAudioCfg, getAudioCfg.length()) < 0) {
			disconnect(userId);
			return false;
		}
		return true;
	}
	
	/**
	 * 处理返回的值
	 */
	public static JSONObject parseResponse(byte[] data) throws IllegalArgumentException {
		// The bytes are decoded with the platform default charset.
		String result = new String(data);
		JSONObject json=new JSONObject();
		// Key/value pairs are tried first, and the whole text is parsed as JSON only when no pair
		// is found. Any exception is caught, and json then keeps whatever was put so far, possibly
		// nothing.
		ArrayList<KeyValue> key = parseKeyValues(result);
		try {
			for (int i = 0; i < key.size(); i++) {
				json.put(key.get(i).getKey(), key.get(i).getValue());
			}
			if(key.size()<1){
				json=new JSONObject(result);
			}
		} catch (Exception ex) {
		}
		return json;
	}

	private static ArrayList<KeyValue> parseKeyValues(String response) {
		ArrayList<KeyValue> listKv = new ArrayList<KeyValue>();
		// Each match is the shortest run ending in ";". For example, var a="1"; var b="2"; gives
		// the segments var a="1"; and  var b="2";.
		String parttern = "(.*?);";
		Pattern p = Pattern.compile(parttern);
		Matcher m1 = p.matcher(response);
		while (m1.find()) {
			KeyValue kv = new KeyValue();
			String key = "";
			String sp = m1.group();
			String value = "";
			Matcher m = Pattern.compile("(.*?)=").matcher(sp);
			// Only the last match is kept. The key is the last run ending in "=", with every
			// "var", space and "=" removed, so  var b="2"; gives key "b".
			while (m.find()) {
				key = m
						.group()
						.replace("var", "")
						.replace(" ", "")
						.replace("=", "");
			}
			Matcher m2 = Pattern.compile("\"(.*?)\"").matcher(sp);
			while (m2.find()) {
				// The value is the last quoted string in the segment with its quotes removed; a
				// segment with no quotes keeps "".
				value = m2.group().replace("\"", "");
			}
			if (key != null) {
				kv.setKey(key);
				kv.setValue(value);
			}
			listKv.add(kv);
		}
		return listKv;
	}
}
