/*
 * Connects the app's account and data API to its native engines and stored settings. The parse and
 * apply methods take JSON from server responses. They either fill lists owned by the caller or
 * push values straight into RadarDetectorEngine, NavigationEngine, Setting and AppPreferences. The
 * build*Json methods read the same engines and settings back to produce request bodies, so most
 * JSON keys appear in matching read and write pairs. The build*Request methods wrap those bodies
 * in OkHttp requests under apiBase(), with a Basic header for client-level calls and a bearer
 * token for user calls. Most parse and apply methods catch and print their own exceptions, so a
 * bad field usually leaves work half done rather than reaching the caller.
 */
package com.norbetra.antiradar.profile;

import android.app.Activity;
import android.os.Build;
import android.util.Base64;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.audio.AudioEngine;
import com.norbetra.antiradar.core.DrivenProfile;
import com.norbetra.antiradar.core.HazardCategory;
import com.norbetra.antiradar.core.HazardFeature;
import com.norbetra.antiradar.core.HazardFeatureSeq;
import com.norbetra.antiradar.core.HazardType;
import com.norbetra.antiradar.core.LiveMapBoundBox;
import com.norbetra.antiradar.core.MapBoundBox;
import com.norbetra.antiradar.core.MapFolder;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.MapObjectCoord;
import com.norbetra.antiradar.core.MapPoint;
import com.norbetra.antiradar.core.TrackRecordingState;
import com.norbetra.antiradar.downloader.WebAssetManager;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.profile.externalTypes.CameraType;
import com.norbetra.antiradar.profile.externalTypes.CorrectionKindConverter;
import com.norbetra.antiradar.profile.externalTypes.EventType;
import com.norbetra.antiradar.profile.externalTypes.ExtTypeConverter;
import com.norbetra.antiradar.util.AngleUtils;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.UIHelper;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import navigation.ExternalNavigator;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.threads.BackgroundExecutor;
import torsatia.TorsaTia;
import uz.radaraniqlovchi.azizbek.R;

public abstract class NetworkHelper {
	
	/**
	 * Joins the pair as "user:password" and Base64-encodes it with NO_WRAP, so no line break ends
	 * up inside the header value. Example: "a" and "b" give "a:b", which encodes to "YTpi" and
	 * yields the header "Basic YTpi". The bytes come from String.getBytes(), which uses the
	 * platform default charset.
	 */
	static String buildBasicAuthHeader(String username, String password) {
		String loginPassword = username + ":" + password;
		String base64LoginPassword = Base64.encodeToString(loginPassword.getBytes(), Base64.NO_WRAP);
		return "Basic " + base64LoginPassword;
	}
	
	/**
	 * Puts a lowercase "bearer " scheme word in front of the token. Every user-scoped request
	 * below sends this as its Authorization header, while client-level calls use
	 * buildBasicAuthHeader instead.
	 */
	static String bearerHeader(String token) {
		return "bearer " + token;
	}
	
	/**
	 * The account and data API's base address, ending in "/": a setting, https://api.example/ by
	 * default. Every request builder below puts its path after it.
	 */
	static String apiBase() {
		return AppPreferences.getApiUrl();
	}
	
	/**
	 * Each notify helper hands the callback to BackgroundExecutor. Observers therefore run later on
	 * the UI thread, not on the caller's thread.
	 */
	static void notifySignSuccess(final AuthService.OnSignObserver observer) {
		BackgroundExecutor.post(new Runnable() {
			@Override
			public void run() {
				observer.onSignSuccess();
			}
		});
	}

	/**
	 * The observer gets the raw message twice: once classified by parseAuthError and once
	 * unchanged. It can show a dialog for the code and still keep the text. The classification
	 * runs inside the posted runnable, so it happens when the runnable executes, not at call time.
	 */
	static void notifySignFailure(final AuthService.OnSignObserver observer,
								  final String message) {
		BackgroundExecutor.post(new Runnable() {
			@Override
			public void run() {
				observer.onSignFail(parseAuthError(message), message);
			}
		});
	}
	
	/**
	 * Unlike notifySignFailure, this callback carries no message or error code; the observer
	 * learns the outcome from which method is called.
	 */
	static void notifySignCredentialsFailed(final AuthService.OnSignObserver observer) {
		BackgroundExecutor.post(new Runnable() {
			@Override
			public void run() {
				observer.onSignCredentialsFails();
			}
		});
	}
	
	static void notifyInvalidToken(final AuthService.OnSignObserver observer) {
		BackgroundExecutor.post(new Runnable() {
			@Override
			public void run() {
				observer.onInvalidToken();
			}
		});
	}
	
	protected static void notifyInvokeSuccess(final AuthService.OnInvokeObserver observer) {
		BackgroundExecutor.post(new Runnable() {
			@Override
			public void run() {
				observer.onInvokeSuccess();
			}
		});
	}
	
	/**
	 * The error code and details are captured as finals and delivered together. Every call in
	 * handleInvokeResponse passes an empty string as details, so observers of invoke calls get no
	 * server text.
	 */
	static void notifyInvokeFailure(final AuthService.OnInvokeObserver observer,
									final AuthService.AuthErrorCode errorCode,
									final String details) {
		BackgroundExecutor.post(new Runnable() {
			@Override
			public void run() {
				observer.onInvokeFail(errorCode, details);
			}
		});
	}
	
	/**
	 * Maps the HTTP status of an invoke-style call onto exactly one observer callback. The body is
	 * read only to pull out error_description, which matters solely in the 401 branch; every other
	 * status ignores it.
	 */
	static void handleInvokeResponse(int code, String response, AuthService.OnInvokeObserver observer) {
		String error_description = null;
		if( response != null && response.length() > 0 ) {
			try {
				// The "error" key is read first. If either key is missing, or the body is not a
				// JSON object, getString throws and error_description stays null. A 401 without
				// both fields therefore never starts the re-login below.
				JSONObject resp = new JSONObject(response);
				resp.getString("error");
				error_description = resp.getString("error_description");
			} catch(JSONException e) {
				error_description = null;
			}
		}

		// Only the listed statuses get their own code. Anything else, including other success
		// codes such as 201 or 204, is reported as an UNKNOWN failure and not as success.
		switch( code ) {
			case 200: {
				notifyInvokeSuccess(observer);
				break;
			}
			case 400: {
				notifyInvokeFailure(observer, AuthService.AuthErrorCode.BAD_REQUEST, "");
				break;
			}
			case 401: {
				// an expired access token triggers a silent re-login
				if( error_description != null &&
						error_description.startsWith("Invalid access token") ) {

					// This empty observer discards the result of the re-login, and nothing here
					// retries the original call. The caller still gets UNAUTHORIZED below and must
					// repeat the operation once a new token exists. The true argument goes to
					// AppProfile.signIn unchanged.
					AppProfile.INSTANCE.signIn(new AuthService.OnSignObserver() {
						@Override
						public void onSignSuccess() {

						}

						@Override
						public void onSignFail(AuthService.AuthErrorCode error, String details) {

						}

						@Override
						public void onSignCredentialsFails() {

						}

						@Override
						public void onInvalidToken() {

						}
					}, true);
				}

				// Reached for every 401, whether or not the re-login above was started, so the
				// observer never waits on the sign-in.
				notifyInvokeFailure(observer, AuthService.AuthErrorCode.UNAUTHORIZED, "");
				break;
			}
			case 404: {
				notifyInvokeFailure(observer, AuthService.AuthErrorCode.OBJECT_NOT_FOUND, "");
				break;
			}
			case 405: {
				notifyInvokeFailure(observer, AuthService.AuthErrorCode.METHOD_NOT_ALLOWED, "");
				break;
			}
			case 409: {
				notifyInvokeFailure(observer, AuthService.AuthErrorCode.OBJECT_ALREADY_EXISTS, "");
				break;
			}
			case 415: {
				notifyInvokeFailure(observer, AuthService.AuthErrorCode.UNSUPPORTED_OPERATION, "");
				break;
			}
			case 429: {
				notifyInvokeFailure(observer, AuthService.AuthErrorCode.TOO_MANY_REQUESTS, "");
				break;
			}
			case 500: {
				notifyInvokeFailure(observer, AuthService.AuthErrorCode.INTERNAL_SERVER_ERROR, "");
				break;
			}
			default:
				notifyInvokeFailure(observer, AuthService.AuthErrorCode.UNKNOWN, "");
		}
	}
	
	/**
	 * Turns a free-text failure message into an error code through fixed checks in order. First
	 * comes an exact, case-insensitive match for the wrong-credentials text, then case-sensitive
	 * prefixes for host-resolution and timeout messages. Example: "timeout after 10s" gives
	 * NETWORK_TIMEOUT, but "Timeout" falls through to UNKNOWN, as do null and "".
	 */
	static AuthService.AuthErrorCode parseAuthError(String details) {
		if( details == null || details.length() == 0 )
			return AuthService.AuthErrorCode.UNKNOWN;

		if( details.equalsIgnoreCase("wrong credentials") )
			return AuthService.AuthErrorCode.WRONG_CREDENTIALS;

		if( details.startsWith("Unable to resolve host") )
			return AuthService.AuthErrorCode.NETWORK_ERROR;

		if( details.startsWith("timeout") )
			return AuthService.AuthErrorCode.NETWORK_TIMEOUT;
		
		return AuthService.AuthErrorCode.UNKNOWN;
	}
	
	/**
	 * Shows one message dialog per listed code, with no listener attached. Codes without a case,
	 * such as UNAUTHORIZED, BAD_REQUEST or TOO_MANY_REQUESTS, show nothing at all, so callers that
	 * need feedback for them must handle it themselves.
	 */
	public static void showAuthErrorDialog(Activity activity, AuthService.AuthErrorCode errorCode) {

		switch(errorCode) {
			case WRONG_CREDENTIALS: {
				UIHelper.showMessageDialog(activity, R.string.sign_in_error_dialog, null);
				break;
			}
			case OBJECT_NOT_FOUND: {
				UIHelper.showMessageDialog(activity, R.string.op_user_not_found, null);
				break;
			}
			case OBJECT_ALREADY_EXISTS: {
				UIHelper.showMessageDialog(activity, R.string.op_user_already_exists, null);
				break;
			}
			case NETWORK_ERROR: {
				UIHelper.showMessageDialog(activity, R.string.op_network_error, null);
				break;
			}
			case NETWORK_TIMEOUT: {
				UIHelper.showMessageDialog(activity, R.string.op_network_timeout, null);
				break;
			}
			case UNKNOWN: {
				UIHelper.showMessageDialog(activity, R.string.op_unknown_error, null);
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * True when either string is null or has length zero; a string made only of spaces counts as
	 * present.
	 */
	static boolean anyNullOrEmpty(String s1, String s2) {
		return s1 == null || s2 == null || s1.length() == 0 || s2.length() == 0;
	}
	
	static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
	
	/**
	 * Appends one TimedMessage per entry, with "settings" as the text and "version" as the
	 * timestamp. The version is read as text and parsed with Long.parseLong, so a value such as
	 * "1.5" or "abc" throws. That entry alone is then skipped after its message is printed, and
	 * the loop carries on with the next one.
	 */
	static void parseSettingsVersions(List<TimedMessage> profileVersions, JSONArray settingsArray) {
		for(int i=0; i<settingsArray.length(); i++) {
			try {
				JSONObject version = settingsArray.getJSONObject(i);
				TimedMessage settingVersion = new TimedMessage();
				settingVersion.setText(version.getString("settings"));
				settingVersion.setTimestamp(Long.parseLong(version.getString("version")));
				profileVersions.add(settingVersion);
			} catch(Exception e) {
				System.out.println(e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Returns the timestamp of the first entry whose text equals profile, ignoring case, or -1
	 * when none does, so callers can tell a profile never stored from a real version. A null
	 * profile throws, because equalsIgnoreCase is called on it.
	 */
	static long findProfileVersion(String profile, List<TimedMessage> profileVersions) {
		for(TimedMessage version : profileVersions) {
			if( profile.equalsIgnoreCase(version.getText()) )
				return version.getTimestamp();
		}
		
		return -1L;
	}
	
	/**
	 * Allows at most six fraction digits, drops trailing zeros and rounds toward positive
	 * infinity. Example: 69.2401234 becomes "69.240124" and 69.5 stays "69.5". UK symbols fix the
	 * decimal separator to "." whatever the device locale, which matters because the result goes
	 * into a URL. Each call returns a new instance; DecimalFormat is not thread-safe, so instances
	 * should not be shared across threads.
	 */
	static DecimalFormat createCoordinateFormat() {
		DecimalFormat format = new DecimalFormat("#.######");
		format.setRoundingMode(RoundingMode.CEILING);
		DecimalFormatSymbols symbol = new DecimalFormatSymbols(Locale.UK);
		format.setDecimalFormatSymbols(symbol);
		return format;
	}
	
	/**
	 * Each payment entry becomes a TorsaTia, with paymentDate parsed by SystemHelper and cast to
	 * long. A bad entry is logged and skipped, and the loop goes on.
	 */
	static void parsePayments(List<TorsaTia> payments, JSONArray paymentArray) {
		for(int i=0; i<paymentArray.length(); i++) {
			try {
				JSONObject payment = paymentArray.getJSONObject(i);
				// The cast to long drops any fraction of the parsed seconds, so a value of 12.9 is
				// stored as 12.
				payments.add(new TorsaTia(payment.getString("product"), payment.getString("orderNumber"), (long) SystemHelper.parseDateToEpochSeconds(payment.getString("paymentDate"))));
			} catch(Exception e) {
				System.out.println(e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Builds one CameraCorrection per entry and appends it. Unlike the other parsers here, the try
	 * wraps the whole loop. The first entry with a missing or mistyped field therefore stops
	 * parsing: entries before it stay in the list, while that entry and every one after it are
	 * dropped.
	 */
	static void parseCameraCorrections(JSONArray cameraCorrectionArray, List<CameraCorrection> corrections) {
		try {
			for(int i=0; i<cameraCorrectionArray.length(); i++) {
				JSONObject cameraCorrection = cameraCorrectionArray.getJSONObject(i);
				CameraCorrection correction = new CameraCorrection();
			    correction.setId(cameraCorrection.getLong("id"));
			    correction.setLatitude(SystemHelper.parseDateToEpochSeconds(cameraCorrection.getString("createdAt")));
			    correction.setLongitude(cameraCorrection.getDouble("lat"));
			    correction.setBearing(cameraCorrection.getDouble("lon"));
			    correction.setDirection(cameraCorrection.getInt("radarDirection"));
			    correction.setConfidence(cameraCorrection.getInt("radarLimit"));
			    correction.setPriority(cameraCorrection.getInt("roadLimit"));
			    correction.setProcessed(cameraCorrection.getBoolean("backshot"));
			    correction.setAddress(cameraCorrection.getString("correction"));
			    correction.setTitle(cameraCorrection.getString("address"));
			    // A missing or JSON-null "review" ends up as an empty comment, so the comment is
			    // never null. The null check after getString is a second guard for the same rule.
			    if( !cameraCorrection.isNull("review") ) {
			    	String comment = cameraCorrection.getString("review");
			    	if( comment == null )
			    		comment = "";
				    correction.setComment(comment);
			    } else
				    correction.setComment("");
			    // The status checks and the type checks below are independent ifs, compared
			    // ignoring case. A value outside the listed words leaves that field at whatever a
			    // new CameraCorrection starts with. Example: status "Pending" sets no status at
			    // all.
			    String status = cameraCorrection.getString("status");	
			    if( status.equalsIgnoreCase("InReview") )
			    	correction.setStatus(CameraCorrection.CameraCorrectionStatus.InReview);
			    if( status.equalsIgnoreCase("Accepted") )
			    	correction.setStatus(CameraCorrection.CameraCorrectionStatus.Accepted);
			    if( status.equalsIgnoreCase("Rejected") )
			    	correction.setStatus(CameraCorrection.CameraCorrectionStatus.Rejected);
			    String type = cameraCorrection.getString("type");
			    if( type.equalsIgnoreCase("NewCamera") )
			    	correction.setType(CameraCorrection.CameraCorrectionType.NewCamera);
			    if( type.equalsIgnoreCase("Correction") )
			    	correction.setType(CameraCorrection.CameraCorrectionType.Correction);
			    corrections.add(correction);
			}
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends one TimedLabel per entry from uploadedAt, cameraId and fileName. cameraId is read as
	 * text and parsed to a long. Any failure, including a non-numeric id, skips that entry without
	 * printing anything.
	 */
	static void parseUploadedPictures(List<TimedLabel> pictures, JSONArray pictureArray) {
		for(int i=0; i<pictureArray.length(); i++) {
			try {
				JSONObject picture = pictureArray.getJSONObject(i);
				pictures.add(new TimedLabel(SystemHelper.parseDateToEpochSeconds(picture.getString("uploadedAt")),
				                            Long.parseLong(picture.getString("cameraId")), 
				                            picture.getString("fileName")));
			} catch(Exception e) {
				
			}
		}
	}
	
	/**
	 * x1,y1 and x2,y2 become the two corner points of a MapBoundBox, with each x passed to
	 * MapPoint first. The box version comes from the entry, and 0.0 is passed as the second
	 * LiveMapBoundBox argument. A bad entry is printed and skipped.
	 */
	static void parseBoundBoxes(List<LiveMapBoundBox> boxList, JSONArray boxArray) {
		for(int i=0; i<boxArray.length(); i++) {
			try {
				JSONObject box = boxArray.getJSONObject(i);
				MapBoundBox mapBox = new MapBoundBox(new MapPoint(box.getDouble("x1"), box.getDouble("y1")),
													 new MapPoint(box.getDouble("x2"), box.getDouble("y2")));
				boxList.add(new LiveMapBoundBox(box.getInt("version"), 0.0, mapBox));
			} catch(Exception e) {
				System.out.println(e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Converts each live object into a MapObject with a single coordinate: lon is passed before
	 * lat, with 0.0 as the third value. The same "type" string is converted twice, once by
	 * ExtTypeConverter.nameToCode and once through EventType.parse and objectToCode, and both
	 * results go into the object. A failing entry is printed and skipped, and the list keeps the
	 * rest.
	 */
	public static void parseObjects(List<MapObject> objectList, JSONArray objectArray) {
		for(int i=0; i<objectArray.length(); i++) {
			try {
				JSONObject object = objectArray.getJSONObject(i);
				MapObjectCoord[] coords = new MapObjectCoord[1];
				coords[0] = new MapObjectCoord(object.getDouble("lon"), object.getDouble("lat"), 0.0);
				int type = ExtTypeConverter.nameToCode(object.getString("type"));
				objectList.add(new MapObject(0,
				                             object.getInt("id"),
				                             4,
				                             type,
				                             0,
				                             object.getInt("radarLimit"),
				                             0,
				                             object.getInt("radarLength"),
				                             0,
				                             0.0,
				                             object.getDouble("dir"),
				                             ExtTypeConverter.objectToCode(EventType.parse(object.getString("type"))),
				                             object.getBoolean("visibility"),
                                             0L,
                                             object.getLong("veracity"),
                                             coords,
                                             object.getString("name"),
                                             "",
                                             "",
                                             "",
                                             "",
                                             "",
                                             object.getString("description")));
			} catch(JSONException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies the general settings object to the engines and stored settings in one fixed order.
	 * Each value is read with a throwing getter, so the first missing or mistyped key stops the
	 * method. Everything earlier in the sequence has already been applied and stays; everything
	 * later keeps its old value.
	 */
	static void applySettingsFromJson(JSONObject jsonSettings) {
		try {
			HazardType[] types = RadarDetectorEngine.nativeGetRoadObjects();
			JSONArray captureByWayObjects = jsonSettings.getJSONArray("captureByWayObjects");
			Set<Integer> wayObjects = new HashSet<>();
			for (int i = 0; i < captureByWayObjects.length(); i++) {
				wayObjects.add(captureByWayObjects.getInt(i));
			}
			// Road objects are matched by their index in the engine's array, not by an id. The
			// loop only switches objects on: a listed index that is off gets toggled, while an
			// object that is on but not listed stays on. Example: the list [0, 2] with index 1
			// already on leaves index 1 on.
			for (int i = 0; i < types.length; i++) {
				if (wayObjects.contains(i)) {
					if (!types[i].isEnabled()) {
						RadarDetectorEngine.nativeToggleRoadObject(i);
					}
				}
			}

			NavigationEngine.nativeSetMapHorizon(jsonSettings.getDouble("mapHorizon"));

			// "Hourly" gives 1, "Daily" gives 2, and any other text, including an unknown word,
			// gives 3. buildGeneralSettingsJson writes 3 back as "Fortnightly", so the value
			// round-trips. The period is stored in Setting and also passed to WebAssetManager, so
			// both hold the same value.
			int preferredImportSu = 0;
			if (jsonSettings.getString("radarDetectorAutoUpdate").equalsIgnoreCase("Hourly")) {
				preferredImportSu = 1;
			} else if (jsonSettings.getString("radarDetectorAutoUpdate").equalsIgnoreCase("Daily")) {
				preferredImportSu = 2;
			} else {
				preferredImportSu = 3;
			}
			Setting.setAutoUpdatePeriod(preferredImportSu);
			WebAssetManager.INSTANCE.setUpdatePeriod(preferredImportSu);

			RadarDetectorEngine.nativeSetRadarDetectorQuickSetting(jsonSettings.getInt("radarDetectorQuickSettings"));
			RadarDetectorEngine.nativeSetRadarDetectorVoteType(jsonSettings.getInt("radarDetectorVoteType"));
			Setting.setVoteMode(jsonSettings.getInt("radarDetectorVoteMode"));
			RadarDetectorEngine.nativeSetRadarDetectorVoteMobileOnly(jsonSettings.getBoolean("radarDetectorVoteMobileOnly"));
			Setting.setVoteMobileOnBackgroundWidget(jsonSettings.getBoolean("radarDetectorVoteOnBackgroundWidget"));

			// The output is stored in Setting and also passed to AudioEngine, so both hold the
			// same value. The false flag goes to setDesiredOutput unchanged.
			int soundOutput = jsonSettings.getInt("soundOutput");
			Setting.setVoiceDesiredOutput(soundOutput);
			AudioEngine audio = AudioEngine.INSTANCE;
			audio.setDesiredOutput(soundOutput, false);

			// SystemHelper turns the language code into the state AudioEngine takes, and the code
			// itself is stored as text. The null second argument is passed on unchanged.
			String preferredVoiceLanguage = jsonSettings.getString("preferredVoiceLanguage");
			audio.setLanguage(SystemHelper.getLanguageState(preferredVoiceLanguage), null);
			Setting.setVoiceLanguage(preferredVoiceLanguage);

			Setting.setSilentDuringCall(jsonSettings.getBoolean("silentDuringCall"));
			boolean duckMusic = jsonSettings.getBoolean("duckMusic");
			Setting.setSoundDucking(duckMusic);
			audio.setSoundDucking(duckMusic);

			Setting.setVoiceVolume(jsonSettings.getDouble("voiceVolume"));
			Setting.setSoundVolume(jsonSettings.getDouble("soundVolume"));

			AppPreferences.setWorkBackground(jsonSettings.getBoolean("workBackground"));

			AppPreferences.setActiveStartUpAppScheme(ExternalNavigator.packageForName(jsonSettings.getString("startUpNavigation")));

			Setting.setPipWindowType(jsonSettings.getInt("pipWindowType"));
			boolean idleAutoShutdown = jsonSettings.getBoolean("idleAutoShutdown");
			Setting.setGpsAutoTurnOff(idleAutoShutdown);
			LocationAnalyzer.INSTANCE.setGpsAutoTurnOff(idleAutoShutdown);
			Setting.setAlertUnlockScreen(jsonSettings.getBoolean("unlockScreen"));
			Setting.setBackgroundAlertPosition(jsonSettings.getInt("alertPosition"));

			Setting.setBackgroundWidgetSizeType(jsonSettings.getInt("backgroundWidgetSizeType"));
			Setting.setBackgroundWidgetAllowHazards(jsonSettings.getInt("backgroundWidgetAllowHazards"));
			Setting.setBackgroundWidgetTransparency(jsonSettings.getInt("backgroundWidgetTransparency"));
			Setting.setBackgroundWidgetMainColor(jsonSettings.getString("backgroundWidgetTextColor"));
			Setting.setBackgroundWidgetMainStartColor(jsonSettings.getString("backgroundWidgetMainStartColor"));
			Setting.setBackgroundWidgetMainEndColor(jsonSettings.getString("backgroundWidgetMainEndColor"));
			Setting.setBackgroundAlertSize(jsonSettings.getInt("alertSize"));
			// This comparison must run before setUseGoogleLocationService, because it needs the
			// stored old value. LocationAnalyzer is restarted only when the source actually
			// changes, for example from stored false to incoming true.
			boolean useGoogleServices = jsonSettings.getBoolean("useGoogleServices");
			if (useGoogleServices != Setting.isUseGoogleLocationService()) {
				LocationAnalyzer.INSTANCE.restart();
			}
			Setting.setUseGoogleLocationService(useGoogleServices);
			boolean gpsStatus = jsonSettings.getBoolean("gpsStatus");
			Setting.setGpsStatusCheck(gpsStatus);
			LocationAnalyzer.INSTANCE.setGpsStatusCheck(gpsStatus);

			NavigationEngine.nativeSetISUnits(jsonSettings.getBoolean("metricSystem"));

			Setting.setBackgroundNotificationsTransparencyBackground(jsonSettings.getBoolean("backgroundNotificationsLockTransparency"));
			Setting.setShowCamProOnBackgroundNotifications(jsonSettings.getBoolean("backgroundNotificationsCamPro"));
			Setting.setBackgroundNotificationsLightMode(jsonSettings.getInt("backgroundNotificationsLightMode"));

			AppPreferences.setStartOnBootEnabled(jsonSettings.getBoolean("serviceOnStartUp"));
			AppPreferences.setStartOnCharging(jsonSettings.getBoolean("serviceOnCharging"));
			AppPreferences.setStopOnCharging(jsonSettings.getBoolean("serviceOffCharging"));
			AppPreferences.setStartOnBluetooth(jsonSettings.getBoolean("serviceOnBluetooth"));
			AppPreferences.setStopOnBluetooth(jsonSettings.getBoolean("serviceOffBluetooth"));
			AppPreferences.setBluetoothAllDevices(jsonSettings.getBoolean("serviceBluetoothAllDevices"));
			// The device names go into a HashSet, so duplicates collapse and the server's order is
			// not kept.
			JSONArray bluetoothDevices = jsonSettings.getJSONArray("serviceBluetoothDevices");
			Set<String> bluetoothSet = new HashSet<>();
			for (int i = 0; i < bluetoothDevices.length(); i++) {
				bluetoothSet.add(bluetoothDevices.getString(i));
			}
			AppPreferences.setBluetoothDeviceList(bluetoothSet);
			AppPreferences.setStartOnDock(jsonSettings.getBoolean("serviceOnCarDock"));
			AppPreferences.setStopOnDock(jsonSettings.getBoolean("serviceOffCarDock"));
			AppPreferences.setStartOnGPS(jsonSettings.getBoolean("serviceOnGPS"));
			AppPreferences.setStopOnGPS(jsonSettings.getBoolean("serviceOffGPS"));
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads every profile entry into a DrivenProfile and then hands the whole list to
	 * applyProfiles. Entries that fail are printed and skipped, but applyProfiles still runs with
	 * the rest, even when the list ends up empty. Since applyProfiles toggles every enabled
	 * category, feature and sequence whose type is missing from its list, an empty array toggles
	 * all of them.
	 */
	static void parseRadarProfiles(JSONArray radarProfilesArray) {
		List<DrivenProfile> radarProfiles = new ArrayList<DrivenProfile>();
		for(int i=0; i<radarProfilesArray.length(); i++) {
			try {
				JSONObject radarProfile = radarProfilesArray.getJSONObject(i);
				
				// 0 = city, 1 = highway
				int roadType = radarProfile.getString("type").equalsIgnoreCase("City") ? 0 : 1;
				// Both flags count as on only for the word "Enabled", in any case; any other
				// value, such as "On" or "", counts as off.
				boolean status = radarProfile.getString("status").equalsIgnoreCase("Enabled");
				boolean hazardStatus = radarProfile.getString("hazardStatus").equalsIgnoreCase("Enabled");
				// The status passed to the constructor is the road-level switch, and the hazard
				// status is set separately just below. applyProfiles later sends the first to an
				// enabled call and puts the second into the profile's status field.
				DrivenProfile driven = new DrivenProfile(radarProfile.getInt("hazardType"), //type
				                                         radarProfile.getDouble("captureDistance"), //distance
				                                         radarProfile.getBoolean("alert"), //alert
				                                         radarProfile.getBoolean("voice"), //voice
				                                         radarProfile.getBoolean("shortVoice"), //shortVoice
				                                         radarProfile.getBoolean("radarZoneVoice"), //radarZoneVoice
				                                         radarProfile.getBoolean("backshot"), //backshot
				                                         radarProfile.getBoolean("vibro"), //vibro
				                                         radarProfile.getBoolean("beeper"), //beeper
				                                         radarProfile.getInt("beeperId"), //beeperId
				                                         radarProfile.getBoolean("sound"), //sound
				                                         radarProfile.getInt("soundId"), //soundId
				                                         radarProfile.getInt("soundOffId"), //soundOffId
				                                         radarProfile.getInt("warnTime"), //warnTime
				                                         radarProfile.getInt("speedLimit"), //warnSpeedLimit
				                                         radarProfile.getInt("speedExcess"), //warnSpeedExcess
				                                         status ? 1 : 0); //status
				// 99000 is the main city profile. Its alert flag marks the overlay-window permission
				// to be asked, as switching notifications on in settings does; nothing here clears it.
				if( driven.getHazardType() == 99000 &&
				    driven.isLocalNotifications() )
					Setting.setOverlapWindowsPermissionAsk(true);
				driven.setHazardStatus(hazardStatus ? 1 : 0);
				driven.setRoadType(roadType);
				radarProfiles.add(driven);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		applyProfiles(radarProfiles);
	}
	
	/**
	 * Builds one MapObject per entry, with all its points, and passes the whole array to the
	 * engine in one call. The array is sized from the input, so an entry that fails leaves a null
	 * slot, and the engine still receives that array. With an empty input no engine call is made
	 * at all.
	 */
	public static void applyUserObjects(JSONArray condemnedObjectsArray) {
		int nCount = condemnedObjectsArray.length();
		MapObject[] condemnedObjects = new MapObject[nCount];
		for(int i=0; i<condemnedObjectsArray.length(); i++) {
			try {
				JSONObject condemnedObject = condemnedObjectsArray.getJSONObject(i);
				JSONArray jsonPoints = condemnedObject.getJSONArray("points");
				MapObjectCoord[] coords = new MapObjectCoord[jsonPoints.length()];
				for(int j=0; j<jsonPoints.length(); j++) {
					JSONObject point = jsonPoints.getJSONObject(j);
					// Each point carries its own timestamp parsed from createdAt, plus segment id,
					// elevation, speed, course, hdop and vdop, in the order the constructor takes
					// them.
					coords[j] = new MapObjectCoord(point.getDouble("lon"), point.getDouble("lat"), SystemHelper.parseDateToEpochSeconds(point.getString("createdAt")), point.getInt("segId"), point.getDouble("ele"), point.getInt("speed"), point.getInt("course"), point.getInt("hdop"), point.getInt("vdop"));
				}
				// "Track" gives 1 and "Bookmark" gives 2, compared ignoring case; any other type
				// stays 0 and the object is still built.
				int type = 0;
				if( condemnedObject.getString("type").equalsIgnoreCase("Track") ) {
					type = 1;
				} else if( condemnedObject.getString("type").equalsIgnoreCase("Bookmark") ) {
					type = 2;
				}
				condemnedObjects[i] = new MapObject(0,
				                                    0,
				                                    type,
				                                    condemnedObject.getInt("subType"),
				                                    0,
				                                    0,
				                                    0,
				                                    0,
				                                    -1,
				                                    SystemHelper.parseDateToEpochSeconds(condemnedObject.getString("createdAt")),
				                                    0.0,
				                                    0,
				                                    condemnedObject.getBoolean("visibility"),
				                                    condemnedObject.getLong("externalId"),
				                                    -1,
				                                    coords,
				                                    condemnedObject.getString("folderName"),
				                                    condemnedObject.getString("name"),
				                                    condemnedObject.getString("category"),
				                                    condemnedObject.getString("color"),
				                                    condemnedObject.getString("address"),
				                                    "",
				                                    condemnedObject.getString("status"),
				                                    condemnedObject.getString("description"));
			} catch(JSONException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// push the data into the engine
		if( nCount > 0 )
			RadarDetectorEngine.nativeApplyUserMapObjects(condemnedObjects);
	}
	
	/**
	 * Follows the same pattern as applyUserObjects for fines and blocked hazards, with points that
	 * carry only position and time. An entry whose points array is empty is not built and leaves a
	 * null slot, as does any entry that throws. Nothing is sent when the input is empty.
	 */
	public static void applyUserFinesAndBlockedHazards(JSONArray condemnedObjectsArray) {
		int nCount = condemnedObjectsArray.length();
		MapObject[] condemnedObjects = new MapObject[nCount];
		for(int i=0; i<condemnedObjectsArray.length(); i++) {
			try {
				JSONObject condemnedObject = condemnedObjectsArray.getJSONObject(i);
				JSONArray jsonPoints = condemnedObject.getJSONArray("points");
				MapObjectCoord[] coords = new MapObjectCoord[jsonPoints.length()];
				for(int j=0; j<jsonPoints.length(); j++) {
					JSONObject point = jsonPoints.getJSONObject(j);
					coords[j] = new MapObjectCoord(point.getDouble("lon"), point.getDouble("lat"), SystemHelper.parseDateToEpochSeconds(point.getString("createdAt")));
				}
				if( coords.length > 0 ) {
					// Two separate ifs: "Fine" gives 5 and "BlockedHazard" gives 6, ignoring case.
					// These are the same labels buildBlockedHazardsAndFinesArray writes. Any other
					// type keeps 0 but is still added.
					int type = 0;
					if( condemnedObject.getString("type").equalsIgnoreCase("Fine") )
						type = 5;
					if( condemnedObject.getString("type").equalsIgnoreCase("BlockedHazard") )
						type = 6;
                    condemnedObjects[i] = new MapObject(0,
                                                        0,
                                                        type,
                                                        condemnedObject.getInt("extType"),
                                                        0,
                                                        0,
                                                        0,
                                                        0,
                                                        -1,
                                                        SystemHelper.parseDateToEpochSeconds(condemnedObject.getString("createdAt")),
                                                        0.0,
                                                        0,
                                                        condemnedObject.getBoolean("visibility"),
                                                        0L,
                                                        -1,
                                                        coords,
                                                        "",
                                                        condemnedObject.getString("name"),
                                                        "",
                                                        "",
                                                        "",
                                                        "",
                                                        condemnedObject.getString("status"),
                                                        condemnedObject.getString("description"));
				}
			} catch(JSONException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// push the data into the engine		
		if( nCount > 0 )
			RadarDetectorEngine.nativeApplyUserFinesAndBlockedHazards(condemnedObjects);
	}
	
	/**
	 * Builds camera MapObjects, each with a single coordinate and a flag word assembled from nine
	 * booleans. A failing entry leaves a null slot, and nothing is sent when the input is empty.
	 * createdAt is parsed twice, once for the coordinate and once for the object, from the same
	 * field.
	 */
	public static void applyUserSpeedCameras(JSONArray condemnedObjectsArray) {
		int nCount = condemnedObjectsArray.length();
		MapObject[] condemnedObjects = new MapObject[nCount];
        for(int i=0; i<condemnedObjectsArray.length(); i++) {
			try {
				JSONObject condemnedObject = condemnedObjectsArray.getJSONObject(i);
				MapObjectCoord[] coords = new MapObjectCoord[1];
				coords[0] = new MapObjectCoord(condemnedObject.getDouble("lon"), condemnedObject.getDouble("lat"), SystemHelper.parseDateToEpochSeconds(condemnedObject.getString("createdAt")));
				// Each boolean goes through the setBit helper named on its line. The chain starts
				// from 0 and threads the result on. buildCameraObjectJson reads the flags back
				// with the matching isBit helper for the same key, so each key must keep the same
				// helper in both places for its value to round-trip.
				int roadFlags = ExtTypeConverter.setBit1(0, condemnedObject.getBoolean("dedicatedLane"));
				roadFlags = ExtTypeConverter.setBit16(roadFlags, condemnedObject.getBoolean("roadSide"));
				roadFlags = ExtTypeConverter.setBit2(roadFlags, condemnedObject.getBoolean("crossRoad"));
				roadFlags = ExtTypeConverter.setBit8(roadFlags, condemnedObject.getBoolean("crossWalk"));
				roadFlags = ExtTypeConverter.setBit32(roadFlags, condemnedObject.getBoolean("rectangle"));
				roadFlags = ExtTypeConverter.setBit64(roadFlags, condemnedObject.getBoolean("pairStart"));
				roadFlags = ExtTypeConverter.setBit128(roadFlags, condemnedObject.getBoolean("pairEnd"));
				roadFlags = ExtTypeConverter.setBit256(roadFlags, condemnedObject.getBoolean("roadMarking"));
				roadFlags = ExtTypeConverter.setBit512(roadFlags, condemnedObject.getBoolean("various"));
				// The backshot flag is not put into roadFlags; it is folded into the camera type
				// code together with the subtype name.
				boolean backshot = condemnedObject.getBoolean("backshot");
                condemnedObjects[i] = new MapObject(0,
                                                    0,
                                                    3,
                                                    ExtTypeConverter.cameraTypeToCode(backshot, condemnedObject.getString("subType")),
                                                    0,
                                                    condemnedObject.getInt("radarLimit"),
                                                    roadFlags,
                                                    condemnedObject.getInt("radarLength"),
                                                    -1,
                                                    SystemHelper.parseDateToEpochSeconds(condemnedObject.getString("createdAt")),
                                                    condemnedObject.getDouble("dir"),
                                                    condemnedObject.getInt("dirCount"),
                                                    condemnedObject.getBoolean("visibility"),
                                                    condemnedObject.getLong("externalId"),
                                                    -1,
                                                    coords,
                                                    condemnedObject.getString("folderName"),
                                                    condemnedObject.getString("name"),
                                                    "",
                                                    "",
                                                    condemnedObject.getString("address"),
                                                    condemnedObject.getString("photo"),
                                                    condemnedObject.getString("status"),
                                                    condemnedObject.getString("description"));
            } catch(JSONException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// push the data into the engine
		if( nCount > 0 )
			RadarDetectorEngine.nativeApplyUserSpeedCameras(condemnedObjects);
	}
	
	/**
	 * Applies the navigation display settings to NavigationEngine, RadarDetectorEngine and Setting
	 * in order. As in the other apply methods, the first missing or mistyped key stops the rest,
	 * and settings already applied stay applied.
	 */
	static void applyNavigationSettings(JSONObject navigationSettings) {
		try {
			Setting.setShowZoomButtons(navigationSettings.getBoolean("zoomButtons"));
			NavigationEngine.nativeSetAutoZoom(navigationSettings.getBoolean("autoZoom"));
			NavigationEngine.nativeSetAutoZoomSimpleNav(navigationSettings.getBoolean("autoZoomHud"));
			NavigationEngine.nativeSetMovingType(navigationSettings.getBoolean("smoothMoving") ? 1 : 0);
			RadarDetectorEngine.nativeSetHighwayProfileBasedOnRoad(navigationSettings.getBoolean("highwayInCity"));
			RadarDetectorEngine.nativeSetSettlementName(navigationSettings.getBoolean("changingRoadProfileVoice"));
			JSONArray navigationObjectViews = navigationSettings.getJSONArray("navigationObjectView");
			Set<Integer> visualHazards = new HashSet<>();
			for (int i = 0; i < navigationObjectViews.length(); i++) {
				visualHazards.add(navigationObjectViews.getInt(i));
			}
			// listed categories are the hidden ones
			HazardCategory[] categories = RadarDetectorEngine.nativeGetHazardCategories();
			// Categories are toggled by array index but matched by type, and only when their
			// current state differs. Each category ends up hidden when its type is listed and
			// shown otherwise. Example: a listed type that is already hidden gets no call, and an
			// unlisted type that is shown gets none either.
			for (int i = 0; i < categories.length; i++) {
				if (visualHazards.contains(categories[i].getType())) {
					if (categories[i].isVisual()) {
						RadarDetectorEngine.nativeToggleHazardCategoryVisual(i);
					}
				} else {
					if (!categories[i].isVisual()) {
						RadarDetectorEngine.nativeToggleHazardCategoryVisual(i);
					}
				}
			}
			// lighting modes: 1 = day, 2 = night, 3 = auto
			if (navigationSettings.getString("dayMode").equalsIgnoreCase("Day")) {
				NavigationEngine.nativeMarkLightingMode(1);
			} else if (navigationSettings.getString("dayMode").equalsIgnoreCase("Night")) {
				NavigationEngine.nativeMarkLightingMode(2);
			} else if (navigationSettings.getString("dayMode").equalsIgnoreCase("Auto")) {
				NavigationEngine.nativeMarkLightingMode(3);
			}
			// The HUD view's mode is read from its own key and set separately, with the same three
			// words and numbers as the main mode. Any other word leaves its current mode as it is,
			// just as an unknown dayMode does above.
			if (navigationSettings.getString("dayModeHud").equalsIgnoreCase("Day")) {
				NavigationEngine.nativeMarkSimpleNavLightingMode(1);
			} else if (navigationSettings.getString("dayModeHud").equalsIgnoreCase("Night")) {
				NavigationEngine.nativeMarkSimpleNavLightingMode(2);
			} else if (navigationSettings.getString("dayModeHud").equalsIgnoreCase("Auto")) {
				NavigationEngine.nativeMarkSimpleNavLightingMode(3);
			}
			// The second argument, true, is passed to these three setters unchanged; the two
			// setters after them take only the value.
			NavigationEngine.nativeSetRadarDetectorZone(navigationSettings.getBoolean("showRadarZone"), true);
			NavigationEngine.nativeSetContrastColors(navigationSettings.getBoolean("contrastMap"), true);
			NavigationEngine.nativeSetTransparentBuildings(navigationSettings.getBoolean("transparentBuildings"), true);
			NavigationEngine.nativeSetBookmarkNames(navigationSettings.getBoolean("showBookmarkNames"));
			NavigationEngine.nativeSetAutoStartTrackRecording(navigationSettings.getBoolean("trackAutoStart"));
			NavigationEngine.nativeGetTrackRecordingState();
			NavigationEngine.nativeSetTrackRecordingStateCaptureRoad(navigationSettings.getBoolean("trackAlignByRoad"));
			NavigationEngine.nativeSetTrackRecordingStateMinDistance(navigationSettings.getDouble("trackPointsMinDistance"));
			NavigationEngine.nativeSetTrackRecordingStateHorPrecision(navigationSettings.getDouble("trackPointsAccuracy"));
			NavigationEngine.nativeSetSimpleNavNightColor(navigationSettings.getString("simpleNavNightColor"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies the speedometer settings to NavigationEngine. Each alert selector is spread over
	 * three setters, so choosing one mode also clears the other two. Index 0 is used for city and
	 * 1 for highway throughout.
	 */
	static void applySpeedometerSettings(JSONObject speedometerSettings) {
		try {
			Setting.setSpeedometerOn(speedometerSettings.getBoolean("showAlways"));
			NavigationEngine.nativeSetOnlyUnusualRoadRestrictions(speedometerSettings.getBoolean("onlyUnusualRestrictions"));
			NavigationEngine.nativeSetShowSpeedRestriction(speedometerSettings.getInt("limitShowType"));
			NavigationEngine.nativeSetSpeedRestriction(speedometerSettings.getInt("limit"));
			
			// alert types: 0 = voice, 1 = vibration, otherwise a sound id
			int limitType = speedometerSettings.getInt("limitType");
			if( limitType == 0 ) {
				NavigationEngine.nativeSetRestrictionVoice(true);
				NavigationEngine.nativeSetRestrictionVibro(false);
				NavigationEngine.nativeSetRestrictionSound(0);
			} else if( limitType == 1 ) {
				NavigationEngine.nativeSetRestrictionVoice(false);
				NavigationEngine.nativeSetRestrictionVibro(true);
				NavigationEngine.nativeSetRestrictionSound(0);
			} else {
				NavigationEngine.nativeSetRestrictionVoice(false);
				NavigationEngine.nativeSetRestrictionVibro(false);
				NavigationEngine.nativeSetRestrictionSound(limitType);
			}
			
			// City road signs are switched on or off first. Their alert type then follows the same
			// 0, 1 or sound-id rule as the speed restriction above.
			NavigationEngine.nativeSetRoadSignEnabled(0, speedometerSettings.getBoolean("roadSignsCity"));
			
			int roadSignsCityType = speedometerSettings.getInt("roadSignsCityType");
			if( roadSignsCityType == 0 ) {
				NavigationEngine.nativeSetRoadSignVoice(0, true);
				NavigationEngine.nativeSetRoadSignVibro(0, false);
				NavigationEngine.nativeSetRoadSignSound(0, 0);
			} else if( roadSignsCityType == 1 ) {
				NavigationEngine.nativeSetRoadSignVoice(0, false);
				NavigationEngine.nativeSetRoadSignVibro(0, true);
				NavigationEngine.nativeSetRoadSignSound(0, 0);
			} else {
				NavigationEngine.nativeSetRoadSignVoice(0, false);
				NavigationEngine.nativeSetRoadSignVibro(0, false);
				NavigationEngine.nativeSetRoadSignSound(0, roadSignsCityType);
			}
			// The switch sounds for city and highway are set between the two road-sign blocks.
			// They take plain sound ids, not the 0, 1 or sound scheme.
			NavigationEngine.nativeSetSwitchRoadRestrictionSoundId(0, speedometerSettings.getInt("switchRestrictionCity"));
			NavigationEngine.nativeSetSwitchRoadRestrictionSoundId(1, speedometerSettings.getInt("switchRestrictionHighway"));
			NavigationEngine.nativeSetRoadSignEnabled(1, speedometerSettings.getBoolean("roadSignsHighway"));
			
			int roadSignsHighwayType = speedometerSettings.getInt("roadSignsHighwayType");
			if( roadSignsHighwayType == 0 ) {
				NavigationEngine.nativeSetRoadSignVoice(1, true);
				NavigationEngine.nativeSetRoadSignVibro(1, false);
				NavigationEngine.nativeSetRoadSignSound(1, 0);
			} else if( roadSignsHighwayType == 1 ) {
				NavigationEngine.nativeSetRoadSignVoice(1, false);
				NavigationEngine.nativeSetRoadSignVibro(1, true);
				NavigationEngine.nativeSetRoadSignSound(1, 0);
			} else {
				NavigationEngine.nativeSetRoadSignVoice(1, false);
				NavigationEngine.nativeSetRoadSignVibro(1, false);
				NavigationEngine.nativeSetRoadSignSound(1, roadSignsHighwayType);
			}
			
			NavigationEngine.nativeSetUserSpeedRestriction(0, speedometerSettings.getInt("userLimitCity"));
			
			// The user-limit types are shifted: 0 is voice, 1 is vibration, and any other value n
			// selects sound profile n - 1. Example: 4 gives sound profile 3.
			// buildSpeedometerSettingsJson adds the 1 back, so 3 is written out as 4 again.
			int userLimitCityType = speedometerSettings.getInt("userLimitCityType");
			if( userLimitCityType == 0 ) {
				NavigationEngine.nativeSetRestrictionVoiceProfile(0, true);
				NavigationEngine.nativeSetRestrictionVibroProfile(0, false);
				NavigationEngine.nativeSetRestrictionSoundProfile(0, 0);
			} else if( userLimitCityType == 1 ) {
				NavigationEngine.nativeSetRestrictionVoiceProfile(0, false);
				NavigationEngine.nativeSetRestrictionVibroProfile(0, true);
				NavigationEngine.nativeSetRestrictionSoundProfile(0, 0);
			} else {
				NavigationEngine.nativeSetRestrictionVoiceProfile(0, false);
				NavigationEngine.nativeSetRestrictionVibroProfile(0, false);
				NavigationEngine.nativeSetRestrictionSoundProfile(0, userLimitCityType - 1);
			}
			
			NavigationEngine.nativeSetUserSpeedRestriction(1, speedometerSettings.getInt("userLimitHighway"));
			
			int userLimitHighwayType = speedometerSettings.getInt("userLimitHighwayType");
			if( userLimitHighwayType == 0 ) {
				NavigationEngine.nativeSetRestrictionVoiceProfile(1, true);
				NavigationEngine.nativeSetRestrictionVibroProfile(1, false);
				NavigationEngine.nativeSetRestrictionSoundProfile(1, 0);
			} else if( userLimitHighwayType == 1 ) {
				NavigationEngine.nativeSetRestrictionVoiceProfile(1, false);
				NavigationEngine.nativeSetRestrictionVibroProfile(1, true);
				NavigationEngine.nativeSetRestrictionSoundProfile(1, 0);
			} else {
				NavigationEngine.nativeSetRestrictionVoiceProfile(1, false);
				NavigationEngine.nativeSetRestrictionVibroProfile(1, false);
				NavigationEngine.nativeSetRestrictionSoundProfile(1, userLimitHighwayType - 1);
			}
			
			// The average-speed limits use the same meaning for 0 and 1 but no shift: any other
			// value goes to the sound setter as it is. Voice and vibration each have their own
			// setter with no arguments.
			NavigationEngine.nativeSetUserAverageSpeedRestrictionMin(speedometerSettings.getInt("averageLimitMin"));
			
			int averageLimitMinType = speedometerSettings.getInt("averageLimitMinType");
			if( averageLimitMinType == 0 ) {
				NavigationEngine.nativeSetUserAverageSpeedRestrictionMinVoice();
			} else if( averageLimitMinType == 1 ) {
				NavigationEngine.nativeSetUserAverageSpeedRestrictionMinVibro();
			} else {
				NavigationEngine.nativeSetUserAverageSpeedRestrictionMinSound(averageLimitMinType);
			}
			
			NavigationEngine.nativeSetUserAverageSpeedRestrictionMax(speedometerSettings.getInt("averageLimitMax"));
			
			int averageLimitMaxType = speedometerSettings.getInt("averageLimitMaxType");
			if( averageLimitMaxType == 0 ) {
				NavigationEngine.nativeSetUserAverageSpeedRestrictionMaxVoice();
			} else if( averageLimitMaxType == 1 ) {
				NavigationEngine.nativeSetUserAverageSpeedRestrictionMaxVibro();
			} else {
				NavigationEngine.nativeSetUserAverageSpeedRestrictionMaxSound(averageLimitMaxType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// hazard types: 99000/99001 = main city/highway profile, 8000..8999 = feature sequences, 9000+ = features
	private static void applyProfiles(List<DrivenProfile> profiles) {
		// Pushes each profile into the engine according to its hazard type range. It then toggles
		// every enabled category, feature and sequence whose type never appeared for that road.
		// The six sets record every type seen, whatever its status. A type that does appear gets
		// its enabled state from its own status flag instead of being toggled.
		Set<Integer> enabledCategoriesCity = new HashSet<Integer>();
		Set<Integer> enabledCategoriesHighway = new HashSet<Integer>();
		Set<Integer> enabledFeaturesCity = new HashSet<Integer>();
		Set<Integer> enabledFeaturesHighway = new HashSet<Integer>();
		Set<Integer> enabledSeqsCity = new HashSet<Integer>();
		Set<Integer> enabledSeqsHighway = new HashSet<Integer>();
		for(DrivenProfile profile : profiles) {
			if( profile.getHazardType() == 99000 ) {
				RadarDetectorEngine.nativeSetMainHazardProfile(0, DrivenProfile.getInnerDrivenProfile(profile));
			} else if( profile.getHazardType() == 99001 ) {
				RadarDetectorEngine.nativeSetMainHazardProfile(1, DrivenProfile.getInnerDrivenProfile(profile));
			} else if( profile.getHazardType() >= 8000 &&
					   profile.getHazardType() < 9000 ) {
				// Sequence types are moved back to engine numbering in place, so the profile
				// object itself changes: 8005 becomes 5. buildHazardProfileList adds the 8000
				// again when reading.
				profile.setHazardType(profile.getHazardType() - 8000);
				if( profile.getRoadType() == 0 )
					enabledSeqsCity.add(profile.getHazardType());
				else
					enabledSeqsHighway.add(profile.getHazardType());
				// The road-level status is captured before setStatus overwrites it with the hazard
				// status. The enabled call then uses the captured value, while the profile sent to
				// the engine carries the hazard status in its status field. Reordering these lines
				// would send the same flag to both calls.
				boolean status = (profile.getStatus() == 1);
				profile.setStatus(profile.getHazardStatus());
				RadarDetectorEngine.nativeSetHazardFeatureSeqEnabled(profile.getRoadType(), profile.getHazardType(), status);
				RadarDetectorEngine.nativeSetHazardFeatureSeqProfile(profile.getRoadType(), profile.getHazardType(), DrivenProfile.getInnerDrivenProfile(profile));
			} else if( profile.getHazardType() >= 9000 ) {
				// Features use the 9000 offset in the same way: 9003 on road type 1 switches
				// highway feature 3 and sets that feature's profile.
				profile.setHazardType(profile.getHazardType() - 9000);
				if( profile.getRoadType() == 0 )
					enabledFeaturesCity.add(profile.getHazardType());
				else
					enabledFeaturesHighway.add(profile.getHazardType());
				boolean status = (profile.getStatus() == 1);
				profile.setStatus(profile.getHazardStatus());
				RadarDetectorEngine.nativeSetHazardFeatureEnabled(profile.getRoadType(), profile.getHazardType(), status);
				RadarDetectorEngine.nativeSetHazardFeatureProfile(profile.getRoadType(), profile.getHazardType(), DrivenProfile.getInnerDrivenProfile(profile));
			} else {
				// Plain categories keep their type unchanged, and the same capture-then-overwrite
				// of the status applies.
				boolean status = (profile.getStatus() == 1);
				if( profile.getRoadType() == 0 )
					enabledCategoriesCity.add(profile.getHazardType());
				else
					enabledCategoriesHighway.add(profile.getHazardType());
				profile.setStatus(profile.getHazardStatus());
				RadarDetectorEngine.nativeSetHazardCategoryEnabled(profile.getRoadType(), profile.getHazardType(), status);
				RadarDetectorEngine.nativeSetHazardCategoryProfile(profile.getRoadType(), profile.getHazardType(), DrivenProfile.getInnerDrivenProfile(profile));
			}
		}
		// The three category lists below are checked separately for city and highway. A category
		// is toggled only while it is enabled and its type is missing from that road's set. The
		// 99000 and 99001 profiles never enter the sets, so they play no part in this pass.
		HazardCategory[] stationaryCamerasCategories = RadarDetectorEngine.nativeGetStationaryCamerasCategories();
		for(HazardCategory category : stationaryCamerasCategories) {
			if( category.isEnabledCity() && 
			    !enabledCategoriesCity.contains(category.getType()) )
				RadarDetectorEngine.nativeToggleHazardCategory(0, category.getType());
			if( category.isEnabledHighway() && 
				!enabledCategoriesHighway.contains(category.getType()) )
				RadarDetectorEngine.nativeToggleHazardCategory(1, category.getType());
		}
		HazardCategory[] lowCategories = RadarDetectorEngine.nativeGetLowHazardsCategories();
		for(HazardCategory category : lowCategories) {
			if( category.isEnabledCity() && 
				!enabledCategoriesCity.contains(category.getType()) )
				RadarDetectorEngine.nativeToggleHazardCategory(0, category.getType());
			if( category.isEnabledHighway() && 
				!enabledCategoriesHighway.contains(category.getType()) )
				RadarDetectorEngine.nativeToggleHazardCategory(1, category.getType());
		}
		HazardCategory[] liveCategories = RadarDetectorEngine.nativeGetLiveHazardsCategories();
		for(HazardCategory category : liveCategories) {
			if( category.isEnabledCity() && 
				!enabledCategoriesCity.contains(category.getType()) )
				RadarDetectorEngine.nativeToggleHazardCategory(0, category.getType());
			if( category.isEnabledHighway() && 
				!enabledCategoriesHighway.contains(category.getType()) )
				RadarDetectorEngine.nativeToggleHazardCategory(1, category.getType());
		}
		// Features and sequences are checked the same way against their own sets, using the engine
		// type without any offset.
		HazardFeature[] hazardFeatures = RadarDetectorEngine.nativeGetHazardFeatures();
		for(HazardFeature category : hazardFeatures) {
			if( category.isEnabledCity() &&
				!enabledFeaturesCity.contains(category.getType()) )
				RadarDetectorEngine.nativeToggleHazardFeature(0, category.getType());
			if( category.isEnabledHighway() &&
				!enabledFeaturesHighway.contains(category.getType()) )
				RadarDetectorEngine.nativeToggleHazardFeature(1, category.getType());
		}
		HazardFeatureSeq[] hazardSeqs = RadarDetectorEngine.nativeGetHazardFeatureSeqs();
		for(HazardFeatureSeq category : hazardSeqs) {
			if( category.isEnabledCity() &&
				!enabledSeqsCity.contains(category.getType()) )
				RadarDetectorEngine.nativeToggleHazardFeatureSeq(0, category.getType());
			if( category.isEnabledHighway() &&
				!enabledSeqsHighway.contains(category.getType()) )
				RadarDetectorEngine.nativeToggleHazardFeatureSeq(1, category.getType());
		}
	}
	
	/**
	 * Copies the user statistics counters into stats, reading each required key with a throwing
	 * getter. The first missing key stops the method, with earlier fields already set. Four text
	 * fields are optional and only set when their key exists, so an absent one keeps its previous
	 * value.
	 */
	static void applyUserStatistics(JSONObject userStatistics, RouteInfo stats) {
		try {
			stats.setPointId(userStatistics.getInt("cameraCreations"));
			stats.setRouteId(userStatistics.getInt("acceptedCreations"));
			stats.setSegmentIndex(userStatistics.getInt("cameraCorrections"));
			stats.setLength(userStatistics.getInt("acceptedCorrections"));
			stats.setWidth(userStatistics.getInt("liveObjectsCreations"));
			stats.setHeight(userStatistics.getInt("liveObjectsConfirmations"));
			stats.setRank(userStatistics.getInt("cameras"));
			stats.setZoom(userStatistics.getInt("tracks"));
			stats.setPriority(userStatistics.getInt("bookmarks"));
			stats.setCount(userStatistics.getInt("fines"));
			stats.setLimit(userStatistics.getInt("blockedHazards"));
			stats.setOffset(userStatistics.getInt("reputation"));
			stats.setDuration(userStatistics.getInt("premiumThreshold"));
			// The enabled flag is only ever switched on here. When it is already set, the purchase
			// list is not read at all. When no entry matches the fixed product name, compared
			// ignoring case, the flag stays as it was, so a stats object reused between calls
			// keeps an earlier true.
			if( !stats.isEnabled() ) {
				JSONArray purchases = userStatistics.getJSONArray("purchases");
				for(int i=0; i<purchases.length(); i++) {
					if( purchases.getString(i).equalsIgnoreCase("RussiaSpeedcamsProduct") ) {
						stats.setEnabled(true);
						break;
					}
				}
			}
			stats.setLevel(userStatistics.getInt("reputationNextLevel"));
			if( userStatistics.has("reputationNextLevelValue") )
				stats.setLabel(userStatistics.getString("reputationNextLevelValue"));
			if( userStatistics.has("reputationCurrentLevelValue") )
				stats.setRegion(userStatistics.getString("reputationCurrentLevelValue"));
			if( userStatistics.has("reputationCurrentLevelGreetings") )
				stats.setCountry(userStatistics.getString("reputationCurrentLevelGreetings"));
			if( userStatistics.has("recentRegionActivity") )
				stats.setDescription(userStatistics.getString("recentRegionActivity"));
			stats.setVersion(userStatistics.getInt("regionReputationPosition"));
			stats.setTotal(userStatistics.getInt("allRegionUserCount"));
			// The top-chart list is built fresh on each call and handed to setItems as a new list.
			List<String> items = new ArrayList<String>();
			JSONArray regionTopChart = userStatistics.getJSONArray("regionTopChart");
			for(int i=0; i<regionTopChart.length(); i++) {
				items.add(regionTopChart.getString(i));
			}
			stats.setItems(items);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies four values from the user config. A missing key stops the rest and leaves the earlier
	 * setters applied.
	 */
	static void applyUserConfig(JSONObject userConfig, ProfileSettings settings) {
		try {
			settings.setAlertLevel(userConfig.getInt("premiumThreshold"));
			settings.setRefreshInterval(userConfig.getInt("refreshLiveDataPeriod"));
			settings.setEnabled(userConfig.getBoolean("showReviewedCorrections"));
			settings.setCount(userConfig.getInt("reputation"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one MapFolder per entry and sends the array to the engine only when it is not empty.
	 * A failing entry leaves a null slot, and 0 is passed as the last constructor argument.
	 */
	static void applyFolders(JSONArray folders) {
		int nCount = folders.length();
		MapFolder[] mobileFolders = new MapFolder[nCount];
		for(int i=0; i<folders.length(); i++) {
			try {
				JSONObject folder = folders.getJSONObject(i);
				String name = folder.getString("name");
				int type = folder.getInt("type");
				int order = folder.getInt("orderType");
				boolean visibility = folder.getBoolean("visibility");
				String status = folder.getString("status");
				mobileFolders[i] = new MapFolder(name, status, visibility, type, order, 0);
			} catch(JSONException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// push the data into the engine
		if( nCount > 0 )
			RadarDetectorEngine.nativeApplyUserMapFolders(mobileFolders);
	}
	
	/**
	 * Refresh uses grant_type refresh_token with the token in a form body, and the client pair
	 * goes in a Basic header rather than a bearer token.
	 */
	static Request buildTokenRefreshRequest(String refreshToken) {
		RequestBody requestBody = new FormBodyBuilder()
			    .setMediaType("application/x-www-form-urlencoded")
			    .addParam("grant_type", "refresh_token")
			    .addParam("refresh_token", refreshToken)
			    .build();
		return new Request.Builder().url(apiBase() + "oauth/token")
									.addHeader("Authorization", buildBasicAuthHeader("CLIENT_ID", "CLIENT_SECRET"))
									.post(requestBody)
									.build();
	}
	
	/**
	 * Uses the password grant on the same oauth/token path as the refresh. The user's credentials
	 * go in the form body and the client pair in the Basic header.
	 */
	static Request buildLoginRequest(String userName, String password) {
		RequestBody requestBody = new FormBodyBuilder()
			    .setMediaType("application/x-www-form-urlencoded")
			    .addParam("grant_type", "password")
			    .addParam("username", userName)
			    .addParam("password", password)
			    .build();
		return new Request.Builder().url(apiBase() + "oauth/token")
									.addHeader("Authorization", buildBasicAuthHeader("CLIENT_ID", "CLIENT_SECRET"))
									.post(requestBody)
									.build();
	}
	
	/**
	 * The registration JSON comes from buildRegistrationJson and is sent with the Basic client
	 * header, since no user token exists before the account does.
	 */
	static Request buildRegistrationRequest(String email, String password, String locale) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildRegistrationJson(email, password, locale).toString());
		return new Request.Builder().url(apiBase() + "registration")
									.addHeader("Authorization", buildBasicAuthHeader("CLIENT_ID", "CLIENT_SECRET"))
									.post(body)
									.build();
	}
	
	/**
	 * Posts the given payment as JSON with the user's bearer token.
	 */
	static Request buildPaymentRequest(String token, TorsaTia latestPayment) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildPaymentJson(latestPayment).toString());
		return new Request.Builder().url(apiBase() + "user/payments")
									.addHeader("Authorization", bearerHeader(token))
									.post(body)
									.build();
	}
	
	/**
	 * Sends the review fields under the same "address" and "roadLimit" keys the correction bodies
	 * use.
	 */
	static Request buildReviewRequest(String token, long id, String name, int severity) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildReviewJson(id, name, severity).toString());
		return new Request.Builder().url(apiBase() + "user/review")
									.addHeader("Authorization", bearerHeader(token))
									.post(body)
									.build();
	}
	
	/**
	 * Posts a correction for an existing camera. The JSON takes position, limit and direction from
	 * the camera object and everything else from the arguments.
	 */
	static Request buildCorrectionPostRequest(String token, MapObject cameraObject, String name, String comment, int severity, long pictureId, CameraCorrection.CameraCorrectionKind kind, String kindValue) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildCameraCorrectionJson(cameraObject, name, comment, severity, pictureId, kind, kindValue).toString());
		return new Request.Builder().url(apiBase() + "user/reviewCorrection")
									.addHeader("Authorization", bearerHeader(token))
									.post(body)
									.build();
	}
	
	/**
	 * The form carries only userName, and the request uses the Basic client header, so no sign-in
	 * is needed.
	 */
	static Request buildResetPasswordRequest(String userName) {
		RequestBody requestBody = new FormBodyBuilder()
			    .setMediaType("application/x-www-form-urlencoded")
			    .addParam("userName", userName)
			    .build();
		return new Request.Builder().url(apiBase() + "registration/resetPassword")
									.addHeader("Authorization", buildBasicAuthHeader("CLIENT_ID", "CLIENT_SECRET"))
									.post(requestBody)
									.build();
	}
	
	/**
	 * The new password forms the whole plain-text body of a PATCH, with no JSON wrapper or form
	 * field around it.
	 */
	public static Request buildChangePasswordRequest(String token, String password) {
		RequestBody requestBody = new FormBodyBuilder()
				.setMediaType("text/plain")
				.setContent(password)
				.build();
		return new Request.Builder().url(apiBase() + "user/password")
				                    .addHeader("Authorization", bearerHeader(token))
				                    .patch(requestBody)
				                    .build();
	}
	
	/**
	 * The locale travels in a query string appended straight after the path, with no separator
	 * added here. The PATCH body is an empty JSON-typed string.
	 */
	static Request buildUpdateLocaleRequest(String token, String locale) {
		String urlParameters = new QueryStringBuilder()
		        .addParam("locale", locale)
		        .toQueryString();
		RequestBody requestBody = RequestBody.create(JSONService.MEDIA_TYPE_JSON, "");
		return new Request.Builder().url(apiBase() + "user/stateLocale" + urlParameters)
									.addHeader("Authorization", bearerHeader(token))
									.patch(requestBody)
									.build();
	}
	
	static Request buildRenameFolderRequest(String folderFrom, String folderTo, String token) {
		RequestBody requestBody = new FormBodyBuilder()
			    .setMediaType("application/x-www-form-urlencoded")
			    .addParam("fromName", folderFrom)
			    .addParam("toName", folderTo)
			    .build();
		return new Request.Builder().url(apiBase() + "user/collectionsFolderName")
									.addHeader("Authorization", bearerHeader(token))
									.post(requestBody)
									.build();
	}
	
	/**
	 * These GET requests set a Content-Type of text/plain even though they carry no body.
	 */
	static Request buildGetPicturesRequest(String token) {
		return new Request.Builder().url(apiBase() + "user/pictures")
				                    .addHeader("Authorization", bearerHeader(token))
				                    .addHeader("Content-Type", "text/plain")
		                            .get()
		                            .build();
	}
	
	static Request buildGetPictureRequest(String token, long id, String filePath) {
		// The same picture path serves GET, DELETE and the multipart POST below; only the method
		// tells them apart.
		return new Request.Builder().url(apiBase() + "user/picture/" + String.valueOf(id))
				                    .addHeader("Authorization", bearerHeader(token))
				                    .addHeader("Content-Type", "text/plain")
				                    .get()
				                    .build();
	}
	
	static Request buildDeletePictureRequest(String token, long id) {
		return new Request.Builder().url(apiBase() + "user/picture/" + String.valueOf(id))
						            .addHeader("Authorization", bearerHeader(token))
						            .addHeader("Content-Type", "text/plain")
						            .delete()
						            .build();
	}
	
	static Request buildUpdateCameraObjectRequest(String token, MapObject cameraObject) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildCameraObjectJson(cameraObject).toString());
		return new Request.Builder().url(apiBase() + "user/cameraObject")
									.addHeader("Authorization", bearerHeader(token))
									.patch(body)
									.build();
	}
	
	/**
	 * The MIME type comes from the file extension: "jpg" or "jpeg", in any case, gives image/jpeg,
	 * and every other extension, such as "webp", is sent as image/png. The part is named "picture"
	 * and keeps the file's own name. The file body is read by OkHttp when the request is written,
	 * not here.
	 */
	static Request buildUploadPictureRequest(String token, long id, String filePath) {
		final File sourceFile = new File(filePath);
		String type = SystemHelper.getFileExtension(filePath);
		String mimetype = type.equalsIgnoreCase("jpg") || 
						  type.equalsIgnoreCase("jpeg") ? "image/jpeg" : "image/png";
		MultipartBuilder multipartBuilder = new MultipartBuilder();
		multipartBuilder.type(MultipartBuilder.FORM);
		multipartBuilder.addFormDataPart("picture", sourceFile.getName(), RequestBody.create(MediaType.parse(mimetype), new File(filePath)));
		return new Request.Builder().url(apiBase() + "user/picture/" + String.valueOf(id))
		                            .addHeader("Authorization", bearerHeader(token))
		                            .addHeader("Content-Type", "multipart/form-data") 
                                    .addHeader("Accept","application/json")
		                            .post(multipartBuilder.build())
		                            .build();
	}

	/**
	 * Camera objects are deleted by id in the path, unlike collection objects, which use the type
	 * and externalId in the query.
	 */
	static Request buildDeleteCameraObjectRequest(String token, long id) {
		return new Request.Builder().url(apiBase() + "user/cameraObject/" + String.valueOf(id))
						            .addHeader("Authorization", bearerHeader(token))
						            .addHeader("Content-Type", "text/plain")
						            .delete()
						            .build();
	}
	
	/**
	 * Serialising a collection object with all its points can need a large string. An
	 * OutOfMemoryError here is caught and null is returned, so callers must check for null before
	 * sending.
	 */
	static Request buildAddCollectionObjectRequest(String token, MapObject obj) {
		try {
			RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildObjectWithPointsJson(obj).toString());
			return new Request.Builder().url(apiBase() + "user/collectionsObject")
					                    .addHeader("Authorization", bearerHeader(token))
					                    .post(body)
					                    .build();
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
	
	static Request buildUpdateCollectionObjectRequest(String token, MapObject obj) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildObjectWithPointsJson(obj).toString());
		return new Request.Builder().url(apiBase() + "user/collectionsObject")
				                    .addHeader("Authorization", bearerHeader(token))
				                    .patch(body)
				                    .build();
	}
	
	/**
	 * The object to delete is named by its type label and external id in the query string, not by
	 * an id in the path.
	 */
	static Request buildDeleteCollectionObjectRequest(String token, int type, long externalId) {
		String urlParameters = new QueryStringBuilder()
					                .addParam("type", ExtTypeConverter.codeToLabel(type))
					                .addParam("externalId", String.valueOf(externalId))
					                .toQueryString();
		return new Request.Builder().url(apiBase() + "user/collectionsObject" + urlParameters)
				                    .addHeader("Authorization", bearerHeader(token))
				                    .addHeader("Content-Type", "text/plain")
				                    .delete()
				                    .build();
	}

	/**
	 * Add, update and delete all send the same folder JSON, with POST, PATCH and DELETE
	 * respectively.
	 */
	static Request buildAddFolderRequest(MapFolder folder, String token) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildFolderJson(folder).toString());
		return new Request.Builder().url(apiBase() + "user/collectionsFolder")
				                    .addHeader("Authorization", bearerHeader(token))
				                    .post(body)
				                    .build();
	}
	
	static Request buildUpdateFolderRequest(MapFolder folder, String token) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildFolderJson(folder).toString());
		return new Request.Builder().url(apiBase() + "user/collectionsFolder")
				                    .addHeader("Authorization", bearerHeader(token))
				                    .patch(body)
				                    .build();
	}
	
	/**
	 * The folder JSON travels as the body of a DELETE, which OkHttp accepts through delete(body).
	 */
	static Request buildDeleteFolderRequest(MapFolder folder, String token) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildFolderJson(folder).toString());
		return new Request.Builder().url(apiBase() + "user/collectionsFolder")
				                    .addHeader("Authorization", bearerHeader(token))
				                    .delete(body)
				                    .build();
	}
	
	static Request buildGetSettingsObjectsRequest(String token) {
		return new Request.Builder().url(apiBase() + "user/settingsObjects")
				                    .addHeader("Authorization", bearerHeader(token))
				                    .get()
				                    .build();
	}
	
	/**
	 * Posts the engine's blocked hazards and registered fines together in one array.
	 */
	static Request buildUpdateSettingsObjectsRequest(String token) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildBlockedHazardsAndFinesArray().toString());
		return new Request.Builder().url(apiBase() + "user/settingsObjects")
				                    .addHeader("Authorization", bearerHeader(token))
				                    .post(body)
				                    .build();
	}
	
	static Request buildGetFoldersRequest(String token) {
		return new Request.Builder().url(apiBase() + "user/collectionsFolders")
                                    .addHeader("Authorization", bearerHeader(token))
                                    .addHeader("Content-Type", "text/plain")
                                    .get()
                                    .build();
	}
	
	/**
	 * Posts the engine's full folder list in one request.
	 */
	static Request buildUpdateFoldersRequest(String token) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildFoldersArray().toString());
		return new Request.Builder().url(apiBase() + "user/collectionsFolders")
				                    .addHeader("Authorization", bearerHeader(token))
				                    .post(body)
				                    .build();
	}
	
	/**
	 * Bookmarks and tracks share one path and are told apart only by the type value in the query.
	 */
	static Request buildGetBookmarksRequest(String token) {
		String urlParameters = new QueryStringBuilder()
					                .addParam("type", "Bookmark")
					                .toQueryString();
		return new Request.Builder().url(apiBase() + "user/collectionsObjects" + urlParameters)
				                    .addHeader("Authorization", bearerHeader(token))
				                    .addHeader("Content-Type", "text/plain")
				                    .get()
				                    .build();
	}
	
	static Request buildGetTracksRequest(String token) {
		String urlParameters = new QueryStringBuilder()
					                .addParam("type", "Track")
					                .toQueryString();
		return new Request.Builder().url(apiBase() + "user/collectionsObjects" + urlParameters)
				                    .addHeader("Authorization", bearerHeader(token))
				                    .addHeader("Content-Type", "text/plain")
				                    .get()
				                    .build();
	}
	
	static Request buildAddCameraObjectRequest(String token, MapObject obj) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildCameraObjectJson(obj).toString());
		return new Request.Builder().url(apiBase() + "user/cameraObject")
				                    .addHeader("Authorization", bearerHeader(token))
				                    .post(body)
				                    .build();
	}
	
	/**
	 * Posts every speed camera the engine holds in one array.
	 */
	static Request buildUpdateCamerasRequest(String token) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildSpeedCamerasArray().toString());
		return new Request.Builder().url(apiBase() + "user/camerasObjects")
				                    .addHeader("Authorization", bearerHeader(token))
				                    .post(body)
				                    .build();
	}
	
	static Request buildGetCamerasObjectsRequest(String token) {
		return new Request.Builder().url(apiBase() + "user/camerasObjects")
                                    .addHeader("Authorization", bearerHeader(token))
                                    .get()
                                    .build();
	}
	
	/**
	 * Uses the same out-of-memory guard as buildAddCollectionObjectRequest, here covering every
	 * recorded track at once; null means there is nothing to send.
	 */
	static Request buildUpdateTracksRequest(String token) {
		try {
			RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildTracksArray().toString());
			return new Request.Builder().url(apiBase() + "user/collectionsObjectsTrack")
					                    .addHeader("Authorization", bearerHeader(token))
					                    .post(body)
					                    .build();
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
	
	static Request buildBookmarksPostRequest(String token) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildBookmarksArray().toString());
		return new Request.Builder().url(apiBase() + "user/collectionsObjectsBookmark")
				                    .addHeader("Authorization", bearerHeader(token))
				                    .post(body)
				                    .build();
	}
	
	static Request buildUpdateNavigationSettingsRequest(String token) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildNavigationSettingsJson().toString());
		return new Request.Builder().url(apiBase() + "mobile/settingsNavigationV2")
									.addHeader("Authorization", bearerHeader(token))
									.post(body)
									.build();
	}
	
	/**
	 * The update and add requests post the same full profile array from buildRadarProfilesArray
	 * and differ only in their path.
	 */
	static Request buildUpdateRadarProfilesRequest(String token) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildRadarProfilesArray().toString());
		return new Request.Builder().url(apiBase() + "mobile/updateRadarDetectorProfiles")
									.addHeader("Authorization", bearerHeader(token))
									.post(body)
									.build();
	}
	
	static Request buildAddRadarProfilesRequest(String token) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildRadarProfilesArray().toString());
		return new Request.Builder().url(apiBase() + "mobile/addRadarDetectorProfiles")
									.addHeader("Authorization", bearerHeader(token))
									.post(body)
									.build();
	}
	
	/**
	 * Sends a single profile. Its hazard type must already carry the 8000 or 9000 offset, as in
	 * the list from buildHazardProfileList.
	 */
	static Request buildUpdateRadarProfileRequest(String token, DrivenProfile profile) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildRadarProfileJson(profile).toString());
		return new Request.Builder().url(apiBase() + "mobile/updateRadarDetectorProfile")
									.addHeader("Authorization", bearerHeader(token))
									.post(body)
									.build();
	}
	
	static Request buildGetGeneralSettingsRequest(String token) {
		return new Request.Builder().url(apiBase() + "mobile/settingsGeneral")
	                                .addHeader("Authorization", bearerHeader(token))
	                                .addHeader("Content-Type", "text/plain")
	                                .get()
	                                .build();
	}
	
	static Request buildUpdateGeneralSettingsRequest(String token) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildGeneralSettingsJson().toString());
		return new Request.Builder().url(apiBase() + "mobile/settingsGeneral")
									.addHeader("Authorization", bearerHeader(token))
									.post(body)
									.build();
	}
	
	static Request buildGetSpeedometerSettingsRequest(String token) {
		return new Request.Builder().url(apiBase() + "mobile/settingsSpeedometer")
	                                .addHeader("Authorization", bearerHeader(token))
	                                .addHeader("Content-Type", "text/plain")
	                                .get()
	                                .build();
	}
	
	static Request buildUpdateSpeedometerSettingsRequest(String token) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildSpeedometerSettingsJson().toString());
		return new Request.Builder().url(apiBase() + "mobile/settingsSpeedometer")
									.addHeader("Authorization", bearerHeader(token))
									.post(body)
									.build();
	}
	
	static Request buildGetNavigationSettingsRequest(String token) {
		return new Request.Builder().url(apiBase() + "mobile/settingsNavigationV2")
	                                .addHeader("Authorization", bearerHeader(token))
	                                .addHeader("Content-Type", "text/plain")
	                                .get()
	                                .build();
	}
	
	static Request buildGetOnlineStateRequest(String token) {
		return new Request.Builder().url(apiBase() + "mobile/onlineState")
	                                .addHeader("Authorization", bearerHeader(token))
	                                .get()
	                                .build();
	}
	
	static Request buildGetVersionsRequest(String token) {
		return new Request.Builder().url(apiBase() + "mobile/settingsVersions")
	                                .addHeader("Authorization", bearerHeader(token))
	                                .addHeader("Content-Type", "text/plain")
	                                .get()
	                                .build();
	}
	
	public static Request buildDeleteAccountRequest(String token) {
		return new Request.Builder().url(apiBase() + "user/delete")
	                                .addHeader("Authorization", bearerHeader(token))
	                                .addHeader("Content-Type", "text/plain")
	                                .delete()
	                                .build();
	}
	
	/**
	 * The version is sent as decimal text in a form field next to the settings name;
	 * parseSettingsVersions reads fields of the same two names.
	 */
	static Request buildSettingsVersionRequest(String token, String settings, long version) {
		RequestBody body = new FormBodyBuilder()
				.setMediaType("application/x-www-form-urlencoded")
			    .addParam("settings", settings)
			    .addParam("version", String.valueOf(version))
			    .build();
		return new Request.Builder().url(apiBase() + "mobile/settingsVersion")
									.addHeader("Authorization", bearerHeader(token))
									.post(body)
									.build();
	}
	
	/**
	 * No method is set, so OkHttp sends a GET. The version 6 asked for here is the same number
	 * buildRadarProfileJson writes for the listed hazard types.
	 */
	static Request buildGetRadarProfilesRequest(String token) {
		String urlParameters = new QueryStringBuilder()
	                .addParam("version", String.valueOf(6))
	                .toQueryString();
		return new Request.Builder().url(apiBase() + "mobile/getVersionRadarDetectorProfiles" + urlParameters)
									.addHeader("Authorization", bearerHeader(token))
									.build();
	}

	/**
	 * Builds the body of a new live report with fixed extras: a length of 150, live set to true
	 * and visibility on. The dirCount key carries the event type code from objectToCode, and dir
	 * is normalised through AngleUtils. If a put throws, the object is returned with only the keys
	 * added before the failure.
	 */
	static private JSONObject buildLiveObjectJson(MapPoint point, EventType type, CameraType cameraType, int radarLimit, double dir, String title, String comment) {
		JSONObject panicButtonDetails = new JSONObject();
		try {
			panicButtonDetails.put("lon", point.getLon());
			panicButtonDetails.put("lat", point.getLat());
			panicButtonDetails.put("type", type.toString());
			panicButtonDetails.put("subType", cameraType.toString());
			panicButtonDetails.put("radarLimit", radarLimit);
			panicButtonDetails.put("dir", AngleUtils.normalizeDegrees(dir));
			panicButtonDetails.put("dirCount", ExtTypeConverter.objectToCode(type));
			panicButtonDetails.put("radarLength", 150);
			panicButtonDetails.put("live", true);
			panicButtonDetails.put("name", title);
			panicButtonDetails.put("description", comment);
			panicButtonDetails.put("visibility", true);
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return panicButtonDetails;
	}

	static Request buildAddLiveObjectRequest(String token, MapPoint point, EventType type, CameraType cameraType, int radarLimit,
			double dir, String title, String comment) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildLiveObjectJson(point, type, cameraType, radarLimit,
				dir, title, comment).toString());
		return new Request.Builder().url(apiBase() + "live")
				                    .addHeader("Authorization", bearerHeader(token))
				                    .addHeader("Content-Type", "text/plain")
				                    .post(body)
				                    .build();
	}

	/**
	 * Formats the coordinates with createCoordinateFormat, so each has at most six decimals,
	 * rounded upward, with "." as separator. Top-left gives x1 (longitude) and y1 (latitude),
	 * bottom-right gives x2 and y2. The request uses the Basic client header and sets User-Agent
	 * with header(), which replaces any value already present.
	 */
	static Request buildGetBoundingBoxesRequest(int minZoom, MapBoundBox BB) {
		NumberFormat format = createCoordinateFormat();
		String urlParameters = new QueryStringBuilder()
					                .addParam("level", String.valueOf(minZoom))
					                .addParam("x1", format.format(BB.getPtTopLeft().getLon()))
					                .addParam("y1", format.format(BB.getPtTopLeft().getLat()))
					                .addParam("x2", format.format(BB.getPtBottomRight().getLon()))
					                .addParam("y2", format.format(BB.getPtBottomRight().getLat()))
					                .toQueryString();
		return new Request.Builder().url(apiBase() + "live/getBBoxesV2" + urlParameters)
                                    .addHeader("Authorization", NetworkHelper.buildBasicAuthHeader("CLIENT_ID", "CLIENT_SECRET"))
                                    .addHeader("Content-Type", "text/plain")
                                    .header("User-Agent", "Ok")
                                    .get()
                                    .build();
	}
	
	/**
	 * The corners are written with String.valueOf rather than the six-digit format, so 37.6
	 * becomes "37.6" and 0.0005 becomes "5.0E-4".
	 */
	static Request buildGetObjectsRequest(MapBoundBox BB) {
		String urlParameters = new QueryStringBuilder()
			                    .addParam("x1", String.valueOf(BB.getPtTopLeft().getLon()))
			                    .addParam("y1", String.valueOf(BB.getPtTopLeft().getLat()))
			                    .addParam("x2", String.valueOf(BB.getPtBottomRight().getLon()))
			                    .addParam("y2", String.valueOf(BB.getPtBottomRight().getLat()))
			                    .toQueryString();
		return new Request.Builder().url(apiBase() + "live/getObjectsV2" + urlParameters)
				                    .addHeader("Authorization", NetworkHelper.buildBasicAuthHeader("CLIENT_ID", "CLIENT_SECRET"))
				                    .addHeader("Content-Type", "text/plain")
				                    .get()
				                    .build();
	}
	
	/**
	 * Uses only the client header, so it can be called before any user is signed in.
	 */
	static Request buildGetStateRequest() {
		return new Request.Builder().url(apiBase() + "mobile/state")
				                    .addHeader("Authorization", NetworkHelper.buildBasicAuthHeader("CLIENT_ID", "CLIENT_SECRET"))
				                    .get()
				                    .build();
	}
	
	/**
	 * Lists corrections with the bearer token; the same path also receives POSTs from
	 * buildEditCorrectionRequest and buildReviewCorrectionRequest.
	 */
	static Request buildGetReviewCorrectionsRequest(String token) {
		return new Request.Builder().url(apiBase() + "user/reviewCorrection")
				                    .addHeader("Authorization", bearerHeader(token))
				                    .get()
				                    .build();
	}
	
	/**
	 * Edit and review build identical JSON through buildCorrectionJson. Edit authenticates as the
	 * user with the bearer token, and review as the client with the Basic header.
	 */
	static Request buildEditCorrectionRequest(String token, int type, double longitude, double latitude, double dir, int radarLimit,
			                                  double createdAt, String correction, CameraCorrection.CameraCorrectionKind kind, String kindValue, String review, int severity) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildCorrectionJson(type, longitude, latitude, dir, radarLimit, createdAt, correction, kind, kindValue, review, severity).toString());
		return new Request.Builder().url(apiBase() + "user/reviewCorrection")
				                    .addHeader("Authorization", bearerHeader(token))
				                    .post(body)
				                    .build();
	}
	
	static Request buildReviewCorrectionRequest(int type, double longitude, double latitude, double dir, int radarLimit,
			                                    double createdAt, String correction, CameraCorrection.CameraCorrectionKind kind, String kindValue, String review, int severity) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildCorrectionJson(type, longitude, latitude, dir, radarLimit, createdAt, correction, kind, kindValue, review, severity).toString());
		return new Request.Builder().url(apiBase() + "user/reviewCorrection")
				                    .addHeader("Authorization", NetworkHelper.buildBasicAuthHeader("CLIENT_ID", "CLIENT_SECRET"))
				                    .post(body)
				                    .build();
	}
	
	/**
	 * Sends only the correction id in the path, with an empty PATCH body.
	 */
	static Request buildReviewCorrectionPatchRequest(String token, long id) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, "");
		return new Request.Builder().url(apiBase() + "user/reviewCorrection/" + String.valueOf(id))
				                    .addHeader("Authorization", bearerHeader(token))
				                    .addHeader("Content-Type", "text/plain")
				                    .patch(body)
				                    .build();
	}
	
	/**
	 * Sends a batch of corrections built from MapObjects with the Basic header;
	 * buildReviewCorrectionsRequest below sends the same body to the same path with the bearer
	 * token.
	 */
	static Request buildReviewCorrectionsBasicRequest(MapObject[] corrections) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildCorrectionsArray(corrections).toString());
		return new Request.Builder().url(apiBase() + "user/reviewCorrections")
				                    .addHeader("Authorization", NetworkHelper.buildBasicAuthHeader("CLIENT_ID", "CLIENT_SECRET"))
				                    .post(body)
				                    .build();
	}
	
	static Request buildReviewCorrectionsRequest(String token, MapObject[] corrections) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildCorrectionsArray(corrections).toString());
		return new Request.Builder().url(apiBase() + "user/reviewCorrections")
                                    .addHeader("Authorization", bearerHeader(token))
                                    .post(body)
                                    .build();
	}
	
	/**
	 * Votes on live objects go out with the Basic client header, so they need no signed-in user.
	 */
	static Request buildVoteObjectsRequest(MapObject[] votes) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, buildVotesArray(votes).toString());
		return new Request.Builder().url(apiBase() + "live/voteObjectsByIds")
				                    .addHeader("Authorization", NetworkHelper.buildBasicAuthHeader("CLIENT_ID", "CLIENT_SECRET"))
				                    .post(body)
				                    .build();
	}
	
	/**
	 * Like and dislike differ only in their path; both send an empty PATCH with the object id in
	 * the URL.
	 */
	static Request buildLikeObjectRequest(int id) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, "");
		return new Request.Builder().url(apiBase() + "live/likeObjectById/" + String.valueOf(id))
                                    .addHeader("Authorization", NetworkHelper.buildBasicAuthHeader("CLIENT_ID", "CLIENT_SECRET"))
                                    .addHeader("Content-Type", "text/plain")
                                    .patch(body)
                                    .build();
	}
	
	static Request buildDislikeObjectRequest(int id) {
		RequestBody body = RequestBody.create(JSONService.MEDIA_TYPE_JSON, "");
		return new Request.Builder().url(apiBase() + "live/dislikeObjectById/" + String.valueOf(id))
                                    .addHeader("Authorization", NetworkHelper.buildBasicAuthHeader("CLIENT_ID", "CLIENT_SECRET"))
                                    .addHeader("Content-Type", "text/plain")
                                    .patch(body)
                                    .build();
	}

	/**
	 * The direction is cast to int, which truncates it, so 359.9 becomes 359. createdAt is left
	 * out when it is exactly 0.0. Devices with SDK 26 or higher use SystemHelper.epochSecondsToLocalDateTime,
	 * and older devices use the compat variant.
	 */
	static private JSONObject buildCorrectionJson(int type, double longitude, double latitude, double dir, int radarLimit,
			                                      double createdAt, String correction, CameraCorrection.CameraCorrectionKind kind, String kindValue, String review, int severity) {
		JSONObject json = new JSONObject();
		try {
			json.put("lon", longitude);
			json.put("lat", latitude);
			json.put("radarDirection", (int)dir);
			json.put("radarLimit", radarLimit);
			// The backshot flag is derived from the type by UIHelper rather than passed in.
			json.put("backshot", UIHelper.isBackshotCategory(type));
			json.put("kind", CorrectionKindConverter.kindName(kind));
			json.put("kindValue", kindValue);
			if( createdAt != 0.0 )
				json.put("createdAt", Build.VERSION.SDK_INT >= 26 ?
						              SystemHelper.epochSecondsToLocalDateTime(createdAt) : 
						              SystemHelper.epochSecondsToIsoString(createdAt));
			json.put("correction", correction);
			// The review text goes out under "address" and severity under "roadLimit", the same
			// keys buildReviewJson and buildCameraCorrectionJson use.
			json.put("address", review);
			json.put("roadLimit", severity);
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Reads only the first coordinate. An object with no coordinates throws on the first put, and
	 * that is caught, so an empty JSON object is returned. The direction is cast to int, so it is
	 * truncated.
	 */
	static private JSONObject buildCameraCorrectionJson(MapObject cameraObject, String name, String comment, int severity, long pictureId, CameraCorrection.CameraCorrectionKind kind, String kindValue) {
		JSONObject json = new JSONObject();
		try {
			json.put("lon", cameraObject.getCoords()[0].getLon());
			json.put("lat", cameraObject.getCoords()[0].getLat());
			json.put("radarLimit", cameraObject.getLimit());
			json.put("radarDirection", (int)cameraObject.getDir());
			json.put("backshot", UIHelper.isBackshotCategory(cameraObject.getRecordType()));
			json.put("correction", name);
			json.put("address", comment);
			json.put("pictureId", pictureId);
			json.put("kind", CorrectionKindConverter.kindName(kind));
			json.put("kindValue", kindValue);
			json.put("roadLimit", severity);
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	static private JSONObject buildRegistrationJson(String email, String password, String locale) {
		JSONObject json = new JSONObject();
		try {
			// A null locale, or one shorter than two characters, falls back to "En_en"; any other
			// value is sent unchanged.
			String deviceLocale = locale == null || locale.length() < 2 ? "En_en" : locale;
			JSONObject name = new JSONObject();
			name.put("nickName", email);
			name.put("password", password);
			JSONObject mail = new JSONObject();
			mail.put("email", email);
			JSONObject device = new JSONObject();
			device.put("system", "Android");
			device.put("systemVersion", Build.VERSION.SDK_INT);
			device.put("locale", deviceLocale);
			JSONObject application = new JSONObject();
			// The application name is read from resources through the application instance, and
			// the version field is a fixed constant rather than a value read from the package.
			application.put("name", NavApplication.get().getString(R.string.app_name));
			application.put("version", 3943);
			json.put("name", name);
			json.put("email", mail);
			json.put("device", device);
			json.put("application", application);
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	static private JSONObject buildReviewJson(long id, String name, int severity) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("address", name);
			json.put("roadLimit", severity);
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Turns a camera MapObject into the shape applyUserSpeedCameras reads: a single coordinate,
	 * flags split back into named booleans, and live fixed to false. Keys are added in order, so
	 * an exception partway, for example in the folder lookup, returns an object without any of the
	 * later keys.
	 */
	static private JSONObject buildCameraObjectJson(MapObject cameraObject) {
		JSONObject json = new JSONObject();
		try {
			json.put("lon", cameraObject.getCoords()[0].getLon());
			json.put("lat", cameraObject.getCoords()[0].getLat());
			json.put("type", ExtTypeConverter.codeToLabel(cameraObject.getType()));
			json.put("subType", ExtTypeConverter.cameraTypeName(cameraObject.getRecordType()));
			json.put("createdAt", Build.VERSION.SDK_INT >= 26 ?
								  SystemHelper.epochSecondsToLocalDateTime(cameraObject.getTime()) : 
								  SystemHelper.epochSecondsToIsoString(cameraObject.getTime()));
			json.put("radarLimit", cameraObject.getLimit());
			json.put("dir", AngleUtils.normalizeDegrees(cameraObject.getDir()));
			json.put("dirCount", cameraObject.getDirCount());
			json.put("radarLength", cameraObject.getLength());
			json.put("backshot", UIHelper.isBackshotCategory(cameraObject.getRecordType()));
			json.put("roadSide", ExtTypeConverter.isBit16(cameraObject.getFlags()));
			json.put("dedicatedLane", ExtTypeConverter.isBit1(cameraObject.getFlags()));
			json.put("crossRoad", ExtTypeConverter.isBit2(cameraObject.getFlags()));
			json.put("crossWalk", ExtTypeConverter.isBit8(cameraObject.getFlags()));
			json.put("rectangle", ExtTypeConverter.isBit32(cameraObject.getFlags()));
			json.put("pairStart", ExtTypeConverter.isBit64(cameraObject.getFlags()));
			json.put("pairEnd", ExtTypeConverter.isBit128(cameraObject.getFlags()));
			json.put("roadMarking", ExtTypeConverter.isBit256(cameraObject.getFlags()));
			json.put("various", ExtTypeConverter.isBit512(cameraObject.getFlags()));
			json.put("live", false);
			json.put("address", cameraObject.getAddress());
			json.put("name", cameraObject.getName());
			json.put("category", cameraObject.getCategory());
			json.put("color", cameraObject.getColor());
			json.put("description", cameraObject.getDesc());
			// The folder id is resolved to its name through NavigationEngine at call time, and
			// applyUserSpeedCameras reads that name back as folderName.
			json.put("folderName", NavigationEngine.nativeGetFolderById(cameraObject.getFolder()).getName());
			json.put("externalId", cameraObject.getExternalId());
			json.put("visibility", cameraObject.isVisibility());
			json.put("photo", cameraObject.getPhoto());
			json.put("status", cameraObject.getStatus());
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Adds one entry per camera, in the engine's order. A camera whose JSON failed partway is
	 * still added with the keys it got.
	 */
	static private JSONArray buildSpeedCamerasArray() {
		MapObject[] cameraObjects = NavigationEngine.nativeGetAllSpeedCameras();
		JSONArray camerasArray = new JSONArray();
		for(int i=0; i<cameraObjects.length; i++) {
			camerasArray.put(buildCameraObjectJson(cameraObjects[i]));
		}
		return camerasArray;
	}
	
	/**
	 * vote is "true" only when the flags equal exactly 1; 0, 2 or any other value gives "false".
	 * Both the vote and the object id are sent as JSON strings, not as a boolean and a number. An
	 * entry that throws is left out of the array.
	 */
	static private JSONArray buildVotesArray(MapObject[] votes) {
		JSONArray votesArray = new JSONArray();
		for(int i=0; i<votes.length; i++) {
			JSONObject jsonVote = new JSONObject();
			try {
				jsonVote.put("objectId", String.valueOf(votes[i].getObjectId()));
				jsonVote.put("createdAt", Build.VERSION.SDK_INT >= 26 ? 
										  SystemHelper.epochSecondsToLocalDateTime(votes[i].getTime()) : 
										  SystemHelper.epochSecondsToIsoString(votes[i].getTime()));
				jsonVote.put("vote", votes[i].getFlags() == 1 ? "true" : "false");
				votesArray.put(jsonVote);
			} catch(JSONException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return votesArray;
	}
	
	/**
	 * Maps each MapObject onto buildCorrectionJson. Its record subtype becomes the type, followed
	 * by the first coordinate, direction, limit and time. The flags are read twice, once for the
	 * kind and once for its value text. Correction and review are empty and severity is 0, and a
	 * time of exactly 0 leaves createdAt out.
	 */
	static private JSONArray buildCorrectionsArray(MapObject[] corrections) {
		JSONArray correctionsArray = new JSONArray();
		for(int i=0; i<corrections.length; i++) {
			correctionsArray.put(buildCorrectionJson(corrections[i].getRecordSubType(), 
					                                 corrections[i].getCoords()[0].getLon(), 
					                                 corrections[i].getCoords()[0].getLat(), 
					                                 corrections[i].getDir(),
					                                 corrections[i].getLimit(),
					                                 corrections[i].getTime(),
					                                 "", // correction
					                                 CorrectionKindConverter.toCorrectionKind(corrections[i].getFlags()),
					                                 CorrectionKindConverter.codeToString(corrections[i].getFlags()),
					                                 "", // review
					                                 0 // severity
					));
		}
		return correctionsArray;
	}
	
	/**
	 * Blocked hazards come first, then fines, in one array. Each is labelled "BlockedHazard" or
	 * "Fine", the words applyUserFinesAndBlockedHazards turns into 6 and 5.
	 */
	static private JSONArray buildBlockedHazardsAndFinesArray() {
		JSONArray objectsArray = new JSONArray();
		MapObject[] blockedHazards = RadarDetectorEngine.nativeGetBlockedHazards();
		for(int i=0; i<blockedHazards.length; i++) {
			objectsArray.put(buildSimpleObjectJson(blockedHazards[i], "BlockedHazard"));
		}
		MapObject[] regFines = RadarDetectorEngine.nativeGetRegisteredFines();
		for(int i=0; i<regFines.length; i++) {
			objectsArray.put(buildSimpleObjectJson(regFines[i], "Fine"));
		}
		return objectsArray;
	}
	
	static private JSONArray buildFoldersArray() {
		JSONArray foldersArray = new JSONArray();
		MapFolder[] folders = NavigationEngine.nativeGetFolders();
		for(int i=0; i<folders.length; i++) {
			foldersArray.put(buildFolderJson(folders[i]));
		}
		return foldersArray;
	}
	
	/**
	 * The status is always written as "Enabled", whatever the folder holds.
	 */
	static private JSONObject buildFolderJson(MapFolder folder) {
		JSONObject json = new JSONObject();
		try {
			json.put("name", folder.getName());
			json.put("type", folder.getType());
			json.put("orderType", folder.getOrder());
			json.put("visibility", folder.isVisibility());
			json.put("status", "Enabled");
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * seqId is each point's position in the array, counted from 0, while segId comes from the
	 * coordinate itself; for example, the third point gets seqId 2 whatever its segment. The
	 * status is always written as "Enabled".
	 */
	static private JSONObject buildObjectWithPointsJson(MapObject object) {
		JSONObject json = new JSONObject();
		try {
			JSONArray points = new JSONArray();
			MapObjectCoord[] coords = object.getCoords();
			for(int i=0, segId=0; i<coords.length; i++, segId++) {
				points.put(buildCoordJson(segId, coords[i]));
			}
			json.put("points", points);
			json.put("type", ExtTypeConverter.codeToLabel(object.getType()));
			json.put("createdAt", Build.VERSION.SDK_INT >= 26 ? 
								  SystemHelper.epochSecondsToLocalDateTime(object.getTime()) : 
								  SystemHelper.epochSecondsToIsoString(object.getTime()));
			json.put("address", object.getAddress());
			json.put("name", object.getName());
			json.put("category", object.getCategory());
			json.put("color", object.getColor());
			json.put("description", object.getDesc());
			json.put("folderName", NavigationEngine.nativeGetFolderById(object.getFolder()).getName());
			json.put("subType", object.getRecordType());
			json.put("externalId", object.getExternalId());
			json.put("visibility", object.isVisibility());
			json.put("status", "Enabled");
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	static private JSONArray buildTracksArray() {
		MapObject[] tracks = NavigationEngine.nativeGetAllTracks();
		JSONArray tracksArray = new JSONArray();
		for(int i=0; i<tracks.length; i++) {
			tracksArray.put(buildObjectWithPointsJson(tracks[i]));
		}
		return tracksArray;
	}
	
	static private JSONArray buildBookmarksArray() {
		MapObject[] bookmarks = NavigationEngine.nativeGetAllBookmarks();
		JSONArray bookmarksArray = new JSONArray();
		for(int i=0; i<bookmarks.length; i++) {
			bookmarksArray.put(buildObjectWithPointsJson(bookmarks[i]));
		}
		return bookmarksArray;
	}
	
	/**
	 * Uses the same point layout as buildObjectWithPointsJson but carries only the type label,
	 * name, description, visibility and the record type as extType, which
	 * applyUserFinesAndBlockedHazards reads back.
	 */
	static private JSONObject buildSimpleObjectJson(MapObject object, String type) {
		JSONObject json = new JSONObject();
		try {
			JSONArray points = new JSONArray();
			MapObjectCoord[] coords = object.getCoords();
			for(int i=0, segId=0; i<coords.length; i++, segId++) {
				points.put(buildCoordJson(segId, coords[i]));
			}
			json.put("points", points);
			json.put("type", type);
			json.put("extType", object.getRecordType());

			json.put("createdAt", Build.VERSION.SDK_INT >= 26 ? 
								  SystemHelper.epochSecondsToLocalDateTime(object.getTime()) : 
								  SystemHelper.epochSecondsToIsoString(object.getTime()));
			json.put("name", object.getName());
			json.put("description", object.getDesc());
			json.put("visibility", object.isVisibility());
			json.put("status", "Enabled");
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Each coordinate becomes one flat JSON object. seqId is the counter the caller passes in,
	 * separate from the coordinate's own segId.
	 */
	static private JSONObject buildCoordJson(int segId, MapObjectCoord coord) {
		JSONObject json = new JSONObject();
		try {
			json.put("lon", coord.getLon());
			json.put("lat", coord.getLat());
			json.put("createdAt", Build.VERSION.SDK_INT >= 26 ? 
								  SystemHelper.epochSecondsToLocalDateTime(coord.getCreatedAt()) : 
								  SystemHelper.epochSecondsToIsoString(coord.getCreatedAt()));
			json.put("segId", coord.getSegId());
			json.put("ele", coord.getEle());
			json.put("speed", coord.getSpeed());
			json.put("course", coord.getCourse());
			json.put("hdop", coord.getHdop());
			json.put("vdop", coord.getVdop());
			json.put("seqId", segId);
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Writes a profile in the shape parseRadarProfiles reads. The hazard type must already carry
	 * its 8000 or 9000 offset, as produced by buildHazardProfileList. noCameraSoundId and
	 * alertCount are fixed, and both descriptions are empty. Example for the version rule: 8005
	 * and 9007 get 6, while 9001 and 99000 get 0.
	 */
	static private JSONObject buildRadarProfileJson(DrivenProfile profile) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", profile.getRoadType() == 0 ? "City" : "Highway");
			json.put("hazardType", profile.getHazardType());
			json.put("status", profile.getStatus() == 1 ? "Enabled" : "Disabled");
			json.put("description", "");
			json.put("captureDistance", profile.getCaptureDistance());
			json.put("speedLimit", profile.getWarnSpeedLimit());
			json.put("speedExcess", profile.getWarnSpeedExcess());
			json.put("sound", profile.isSound());
			json.put("soundId", profile.getSoundId());
			json.put("warnTime", profile.getWarnTime());
			json.put("noCameraSoundId", "1");
			json.put("beeper", profile.isBeeper());
			json.put("beeperId", profile.getBeepId());
			json.put("vibro", profile.isVibro());
			json.put("alert", profile.isLocalNotifications());
			json.put("alertCount", 1);
			json.put("voice", profile.isVoice());
			json.put("shortVoice", profile.isShortVoice());
			json.put("radarZoneVoice", profile.isRadarDistanceVoice());
			json.put("soundOffId", profile.getSoundOffId());
			json.put("backshot", profile.isBackshotOnly());
			json.put("hazardStatus", profile.getHazardStatus() == 1 ? "Enabled" : "Disabled");
			json.put("hazardDescription", "");
			// these hazard types are sent with profile version 6, the rest with 0
			json.put("version", profile.getHazardType() == 7 || 
					            profile.getHazardType() == 12 || 
					            profile.getHazardType() == 13 || 
					            profile.getHazardType() == 14 || 
					            profile.getHazardType() == 15 || 
					            profile.getHazardType() == 16 || 
					            profile.getHazardType() == 17 || 
					            profile.getHazardType() == 18 || 
					            profile.getHazardType() == 19 || 
					            profile.getHazardType() == 20 || 
					            profile.getHazardType() == 9007 || 
					            (profile.getHazardType() >= 8000 && profile.getHazardType() < 9000) || 
					            profile.getHazardType() == 9008 ? 6 : 0);
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * A profile whose JSON throws is printed and dropped, and the others are kept. The list is
	 * read fresh from the engine on each call.
	 */
	static private JSONArray buildRadarProfilesArray() {
		List<DrivenProfile> profiles = buildHazardProfileList();
		JSONArray profilesArray = new JSONArray();
		for(DrivenProfile profile : profiles) {
			try {
				profilesArray.put(buildRadarProfileJson(profile));
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return profilesArray;
	}
	
	/**
	 * Reads the engine's whole profile state into a flat list: the two main profiles first, then a
	 * city entry and a highway entry for every category, feature and sequence, in that order.
	 * Features get 9000 and sequences 8000 added to their type, reversing what applyProfiles
	 * subtracts. Example: 10 categories, 3 features and 2 sequences give 2 + 2 × 15 = 32 profiles.
	 */
	static List<DrivenProfile> buildHazardProfileList() { 
		List<DrivenProfile> profiles = new ArrayList<DrivenProfile>(); 
		DrivenProfile allProfile; 
		allProfile = RadarDetectorEngine.nativeGetHazardProfile(0); 
		allProfile.setRoadType(0); 
		allProfile.setHazardType(99000); 
		// Both main profiles are always reported with status and hazard status switched on.
		allProfile.setStatus(1); 
		allProfile.setHazardStatus(1); 
		profiles.add(allProfile); 
		allProfile = RadarDetectorEngine.nativeGetHazardProfile(1); 
		allProfile.setRoadType(1); 
		allProfile.setHazardType(99001); 
		allProfile.setStatus(1); 
		allProfile.setHazardStatus(1); 
		profiles.add(allProfile); 
		DrivenProfile profile; 
		HazardCategory[] categories = RadarDetectorEngine.nativeGetHazardCategories(); 
		for( int i=0; i<categories.length; i++ ) { 
			HazardCategory category = categories[i]; 
			// The hazard status is on only when the category is enabled on that road and its
			// profile is enabled too, while the status reflects the road switch alone. Example:
			// enabled in the city with the profile disabled gives status 1 and hazard status 0.
			boolean cityHazardActive = (category.isEnabledCity() && 
			                            RadarDetectorEngine.nativeIsHazardCategoryProfileEnabled(0, 
			                                                                                     category.getType())); 
			// The profile objects returned by the engine are modified in place with type, flags
			// and road, and the list holds those same objects.
			profile = RadarDetectorEngine.nativeGetHazardCategoryProfile(0, 
				                                                         category.getType()); 
			profile.setHazardType(category.getType()); 
			profile.setStatus(category.isEnabledCity() ? 1 : 0); 
			profile.setHazardStatus(cityHazardActive ? 1 : 0); 
			profile.setRoadType(0); 
			profiles.add(profile); 
			boolean highwayHazardActive = (category.isEnabledHighway() && 
			                               RadarDetectorEngine.nativeIsHazardCategoryProfileEnabled(1, 
			                                                                                        category.getType())); 
			profile = RadarDetectorEngine.nativeGetHazardCategoryProfile(1, 
				                                                         category.getType()); 
			profile.setHazardType(category.getType()); 
			profile.setStatus(category.isEnabledHighway() ? 1 : 0); 
			profile.setHazardStatus(highwayHazardActive ? 1 : 0); 
			profile.setRoadType(1); 
			profiles.add(profile); 
		} 
		HazardFeature[] features = RadarDetectorEngine.nativeGetHazardFeatures(); 
		for( int i=0; i<features.length; i++ ) { 
			HazardFeature feature = features[i]; 
			boolean cityFeatureActive = (feature.isEnabledCity() && 
			                             RadarDetectorEngine.nativeIsHazardFeatureProfileEnabled(0, 
			                                                                                     feature.getType())); 
			profile = RadarDetectorEngine.nativeGetHazardFeatureProfile(0, 
				                                                         feature.getType()); 
			profile.setHazardType(feature.getType() + 9000); 
			profile.setStatus(feature.isEnabledCity() ? 1 : 0); 
			profile.setHazardStatus(cityFeatureActive ? 1 : 0); 
			profile.setRoadType(0); 
			profiles.add(profile); 
			boolean highwayFeatureActive = (feature.isEnabledHighway() &&
			                                RadarDetectorEngine.nativeIsHazardFeatureProfileEnabled(1,
			                                                                                        feature.getType()));
			profile = RadarDetectorEngine.nativeGetHazardFeatureProfile(1, 
				                                                         feature.getType()); 
			profile.setHazardType(feature.getType() + 9000); 
			profile.setStatus(feature.isEnabledHighway() ? 1 : 0); 
			profile.setHazardStatus(highwayFeatureActive ? 1 : 0); 
			profile.setRoadType(1); 
			profiles.add(profile); 
		} 
		HazardFeatureSeq[] seqs = RadarDetectorEngine.nativeGetHazardFeatureSeqs(); 
		for( int i=0; i<seqs.length; i++ ) { 
			HazardFeatureSeq seq = seqs[i]; 
			boolean cityFeatureActive = (seq.isEnabledCity() && 
			                             RadarDetectorEngine.nativeIsHazardFeatureSeqProfileEnabled(0, 
			                                                                                        seq.getType())); 
			profile = RadarDetectorEngine.nativeGetHazardFeatureSeqProfile(0, 
				seq.getType()); 
			profile.setHazardType(seq.getType() + 8000); 
			profile.setStatus(seq.isEnabledCity() ? 1 : 0); 
			profile.setHazardStatus(cityFeatureActive ? 1 : 0); 
			profile.setRoadType(0); 
			profiles.add(profile); 
			boolean highwayFeatureActive = (seq.isEnabledHighway() && 
			                                RadarDetectorEngine.nativeIsHazardFeatureSeqProfileEnabled(1, 
			                                                                                           seq.getType())); 
			profile = RadarDetectorEngine.nativeGetHazardFeatureSeqProfile(1, 
				                                                         seq.getType()); 
			profile.setHazardType(seq.getType() + 8000); 
			profile.setStatus(seq.isEnabledHighway() ? 1 : 0); 
			profile.setHazardStatus(highwayFeatureActive ? 1 : 0); 
			profile.setRoadType(1); 
			profiles.add(profile); 
		} 
		return profiles; 
	}

	/**
	 * Product and order number are copied as they are. The timestamp goes to the millisecond
	 * converters, with SDK 26 and above using the LocalDateTime form.
	 */
	static private JSONObject buildPaymentJson(TorsaTia payment) {
		JSONObject json = new JSONObject();
		try {
			json.put("product", payment.getName());
			json.put("orderNumber", payment.getValue());
			json.put("paymentDate", Build.VERSION.SDK_INT >= 26 ? 
					                SystemHelper.epochMillisToLocalDateTime(payment.getTimestamp()) : 
					                SystemHelper.epochMillisToIsoString(payment.getTimestamp()));
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Reads back each value applySettingsFromJson writes, under the same keys. Road objects are
	 * listed by the index of each enabled one, matching the index-based lookup on the way in.
	 */
	static private JSONObject buildGeneralSettingsJson() {
		JSONObject json = new JSONObject();
		try {
			HazardType[] roadObjects = RadarDetectorEngine.nativeGetRoadObjects();
			JSONArray enabledObjects = new JSONArray();
			for( int i=0; i<roadObjects.length; i++ ) {
				if( roadObjects[i].isEnabled() )
					enabledObjects.put(i);
			}
			json.put("captureByWayObjects", enabledObjects);
			json.put("mapHorizon", NavigationEngine.nativeGetMapHorizon());
			// Periods 1, 2 and 3 become "Hourly", "Daily" and "Fortnightly"; any other value
			// leaves the key out entirely.
			if( Setting.getAutoUpdatePeriod() == 1 )
				json.put("radarDetectorAutoUpdate", "Hourly");
			else if( Setting.getAutoUpdatePeriod() == 2 )
				json.put("radarDetectorAutoUpdate", "Daily");
			else if( Setting.getAutoUpdatePeriod() == 3 )
				json.put("radarDetectorAutoUpdate", "Fortnightly");
			json.put("radarDetectorQuickSettings", RadarDetectorEngine.nativeGetRadarDetectorCurrentQuickSetting());
			json.put("radarDetectorVoteType", RadarDetectorEngine.nativeGetRadarDetectorVoteType());
			json.put("radarDetectorVoteMode", Setting.getVoteMode());
			json.put("radarDetectorVoteMobileOnly", RadarDetectorEngine.nativeIsRadarDetectorVoteMobileOnly());
			json.put("radarDetectorVoteOnBackgroundWidget", Setting.isVoteMobileOnBackgroundWidget());
			json.put("soundOutput", Setting.getVoiceDesiredOutput());
			json.put("preferredVoiceLanguage", AudioEngine.INSTANCE.getPreferredVoiceLanguage());
			json.put("silentDuringCall", Setting.isSilentDuringCall());
			json.put("duckMusic", Setting.isSoundDucking());
			json.put("voiceVolume", Setting.getVoiceVolume());
			json.put("soundVolume", Setting.getSoundVolume());
			json.put("workBackground", AppPreferences.isWorkBackground());
			json.put("startUpNavigation", ExternalNavigator.nameForPackage(ExternalNavigator.getSelectedPackage()));
			json.put("pipWindowType", Setting.getPipWindowType());
			json.put("idleAutoShutdown", Setting.isGpsAutoTurnOff());
			json.put("unlockScreen", Setting.isAlertUnlockScreen());
			json.put("alertPosition", Setting.getBackgroundAlertPosition());
			json.put("backgroundWidgetSizeType", Setting.getBackgroundWidgetSizeType());
			json.put("backgroundWidgetAllowHazards", Setting.getBackgroundWidgetAllowHazards());
			json.put("backgroundWidgetTransparency", Setting.getBackgroundWidgetTransparency());
			json.put("backgroundWidgetTextColor", Setting.getBackgroundWidgetMainColor());
			json.put("backgroundWidgetMainStartColor", Setting.getBackgroundWidgetMainStartColor());
			json.put("backgroundWidgetMainEndColor", Setting.getBackgroundWidgetMainEndColor());
			json.put("alertSize", Setting.getBackgroundAlertSize());
			json.put("useGoogleServices", Setting.isUseGoogleLocationService());
			json.put("gpsStatus", Setting.isGpsStatusCheck());
			json.put("metricSystem", NavigationEngine.nativeIsISUnits());
			json.put("backgroundNotificationsLockTransparency", Setting.isBackgroundNotificationsTransparencyBackground());
			json.put("backgroundNotificationsCamPro", Setting.isShowCamProOnBackgroundNotifications());
			json.put("backgroundNotificationsLightMode", Setting.getBackgroundNotificationsLightMode());
			json.put("serviceOnStartUp", AppPreferences.isStartOnBootEnabled());
			json.put("serviceOnCharging", AppPreferences.isStartOnCharging());
			json.put("serviceOffCharging", AppPreferences.isStopOnCharging());
			json.put("serviceOnBluetooth", AppPreferences.isStartOnBluetooth());
			json.put("serviceOffBluetooth", AppPreferences.isStopOnBluetooth());
			json.put("serviceBluetoothAllDevices", AppPreferences.isBluetoothAllDevices());
			// The raw iterator puts each stored device name into the array in the set's iteration
			// order.
			Iterator iterator = AppPreferences.getBluetoothDeviceList().iterator();
			JSONArray devices = new JSONArray();
			while(iterator.hasNext())
				devices.put(iterator.next());
			json.put("serviceBluetoothDevices", devices);
			json.put("serviceOnCarDock", AppPreferences.isStartOnDock());
			json.put("serviceOffCarDock", AppPreferences.isStopOnDock());
			json.put("serviceOnGPS", AppPreferences.isStartOnGps());
			json.put("serviceOffGPS", AppPreferences.isStopOnGps());
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Mirrors applySpeedometerSettings. Voice is checked before vibration, so a state with both
	 * set is reported as 0, and the sound id is written only when neither is set.
	 */
	static private JSONObject buildSpeedometerSettingsJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("showAlways", Setting.isSpeedometerOn());
			json.put("onlyUnusualRestrictions", NavigationEngine.nativeIsOnlyUnusualRoadRestrictions());
			json.put("limitShowType", NavigationEngine.nativeGetShowSpeedRestriction());
			json.put("limit", NavigationEngine.nativeGetSpeedRestriction());
			if( NavigationEngine.nativeIsRestrictionVoice() )
				json.put("limitType", 0);
			else if( NavigationEngine.nativeIsRestrictionVibro() )
				json.put("limitType", 1);
			else
				json.put("limitType", NavigationEngine.nativeGetRestrictionSound());
			json.put("roadSignsCity", NavigationEngine.nativeIsRoadSignEnabled(0));
			if( NavigationEngine.nativeIsRoadSignVoice(0) )
				json.put("roadSignsCityType", 0);
			else if( NavigationEngine.nativeIsRoadSignVibro(0) )
				json.put("roadSignsCityType", 1);
			else
				json.put("roadSignsCityType", NavigationEngine.nativeGetRoadSignSound(0));
			json.put("roadSignsHighway", NavigationEngine.nativeIsRoadSignEnabled(1));
			if( NavigationEngine.nativeIsRoadSignVoice(1) )
				json.put("roadSignsHighwayType", 0);
			else if( NavigationEngine.nativeIsRoadSignVibro(1) )
				json.put("roadSignsHighwayType", 1);
			else
				json.put("roadSignsHighwayType", NavigationEngine.nativeGetRoadSignSound(1));
			json.put("switchRestrictionCity", NavigationEngine.nativeGetSwitchRoadRestrictionSoundId(0));
			json.put("switchRestrictionHighway", NavigationEngine.nativeGetSwitchRoadRestrictionSoundId(1));
			json.put("userLimitCity", NavigationEngine.nativeGetUserSpeedRestriction(0));
			// One is added to the sound profile so that applySpeedometerSettings, which subtracts
			// one, restores it; sound profile 3 is written as 4.
			if( NavigationEngine.nativeIsRestrictionVoiceProfile(0) )
				json.put("userLimitCityType", 0);
			else if( NavigationEngine.nativeIsRestrictionVibroProfile(0) )
				json.put("userLimitCityType", 1);
			else
				json.put("userLimitCityType", NavigationEngine.nativeGetRestrictionSoundProfile(0) + 1);
			json.put("userLimitHighway", NavigationEngine.nativeGetUserSpeedRestriction(1));
			if( NavigationEngine.nativeIsRestrictionVoiceProfile(1) )
				json.put("userLimitHighwayType", 0);
			else if( NavigationEngine.nativeIsRestrictionVibroProfile(1) )
				json.put("userLimitHighwayType", 1);
			else
				json.put("userLimitHighwayType", NavigationEngine.nativeGetRestrictionSoundProfile(1) + 1);
			// The average-speed types are written without a shift, matching the unshifted read in
			// applySpeedometerSettings.
			json.put("averageLimitMin", NavigationEngine.nativeGetUserAverageSpeedRestrictionMin());
			if( NavigationEngine.nativeIsUserAverageSpeedRestrictionMinVoice() )
				json.put("averageLimitMinType", 0);
			else if( NavigationEngine.nativeIsUserAverageSpeedRestrictionMinVibro() )
				json.put("averageLimitMinType", 1);
			else
				json.put("averageLimitMinType", NavigationEngine.nativeGetUserAverageSpeedRestrictionMinSound());
			json.put("averageLimitMax", NavigationEngine.nativeGetUserAverageSpeedRestrictionMax());
			if( NavigationEngine.nativeIsUserAverageSpeedRestrictionMaxVoice() )
				json.put("averageLimitMaxType", 0);
			else if( NavigationEngine.nativeIsUserAverageSpeedRestrictionMaxVibro() )
				json.put("averageLimitMaxType", 1);
			else
				json.put("averageLimitMaxType", NavigationEngine.nativeGetUserAverageSpeedRestrictionMaxSound());
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Lists the categories that are not visual, matching applyNavigationSettings, which hides
	 * every listed type. A lighting mode other than 1, 2 or 3 leaves dayMode or dayModeHud out of
	 * the JSON.
	 */
	static private JSONObject buildNavigationSettingsJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("zoomButtons", Setting.isShowZoomButtons());
			json.put("autoZoom", NavigationEngine.nativeIsAutoZoom());
			json.put("autoZoomHud", NavigationEngine.nativeIsAutoZoomSimpleNav());
			json.put("smoothMoving", NavigationEngine.nativeGetMovingType() == 1 ? true : false);
			json.put("highwayInCity", RadarDetectorEngine.nativeIsHighwayProfileBasedOnRoad());
			json.put("changingRoadProfileVoice", RadarDetectorEngine.nativeIsSettlementName());
			JSONArray visualHazards = new JSONArray();
			HazardCategory[] categories = RadarDetectorEngine.nativeGetHazardCategories();
			for( int i=0; i<categories.length; i++ ) {
				if( !categories[i].isVisual() )
					visualHazards.put(categories[i].getType());
			}
			json.put("navigationObjectView", visualHazards);
			if( NavigationEngine.nativeGetLightingMode() == 1 )
				json.put("dayMode", "Day");
			else if( NavigationEngine.nativeGetLightingMode() == 2 )
				json.put("dayMode", "Night");
			else if( NavigationEngine.nativeGetLightingMode() == 3 )
				json.put("dayMode", "Auto");
			if( NavigationEngine.nativeGetSimpleNavLightingMode() == 1 )
				json.put("dayModeHud", "Day");
			else if( NavigationEngine.nativeGetSimpleNavLightingMode() == 2 )
				json.put("dayModeHud", "Night");
			else if( NavigationEngine.nativeGetSimpleNavLightingMode() == 3 )
				json.put("dayModeHud", "Auto");
			json.put("showRadarZone", NavigationEngine.nativeIsRadarDetectorZone());
			json.put("contrastMap", NavigationEngine.nativeIsContrastColors());
			json.put("transparentBuildings", NavigationEngine.nativeIsTransparentBuildings());
			json.put("showBookmarkNames", NavigationEngine.nativeIsBookmarkNames());
			json.put("trackAutoStart", NavigationEngine.nativeIsAutoStartTrackRecording());
			// All three track settings come from one state object fetched once.
			TrackRecordingState trackState = NavigationEngine.nativeGetTrackRecordingState();
			json.put("trackAlignByRoad", trackState.isCaptureToRoad());
			json.put("trackPointsMinDistance", trackState.getMinDistance());
			json.put("trackPointsAccuracy", trackState.getHorPrecision());
			json.put("simpleNavNightColor", NavigationEngine.nativeGetSimpleNavNightColor());
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Streams the body into the file without holding it all in memory. Each pass reads up to 8192
	 * bytes into the sink's buffer and emit writes them out, until read returns -1 at the end of
	 * the source. Any exception is printed and not rethrown, so the caller cannot tell a complete
	 * file from a partial one.
	 */
	static void saveResponseBodyToFile(ResponseBody body, String filePath) {
		try {
			File destinationFile = new File(filePath);
		    body.contentLength();
		    Source source = body.source();
		    BufferedSink sink = Okio.buffer(Okio.sink(destinationFile));
		    Buffer sinkBuffer = sink.buffer();
		    int bufferSize = 8192;
		    // read appends straight into the sink's own buffer, so no separate copy sits between
		    // source and file.
		    while (source.read(sinkBuffer, bufferSize) != -1L) {
		        sink.emit();
		    }
		    sink.flush();
		    sink.close();
		    source.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
