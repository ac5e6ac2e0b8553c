/*
 * Declares the app's remote account and map-data operations together with the callback types they
 * report through. The operations range from sign-in and token handling to camera reports, folders,
 * object sync and account deletion. Most operations return void and take an observer, so their
 * outcome arrives later through a callback. OnInvokeObserver and OnSyncObserver are no-op base
 * classes that callers subclass to override only the callbacks they need, as the settings fragment
 * does with anonymous subclasses. Invoke failures carry an AuthErrorCode plus a text message.
 */
package com.norbetra.antiradar.profile;

import android.content.Context;

import com.norbetra.antiradar.core.DrivenProfile;
import com.norbetra.antiradar.core.MapBoundBox;
import com.norbetra.antiradar.core.MapFolder;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.MapPoint;
import com.norbetra.antiradar.profile.externalTypes.CameraType;
import com.norbetra.antiradar.profile.externalTypes.EventType;

import java.util.List;

import torsatia.TorsaTia;

public interface AuthService {

	/**
	 * getUrl, getToken and isSignedIn answer synchronously, unlike the observer-based calls.
	 */
	String getUrl();
	void initialize(Context mContext);
	void syncProfile(OnInvokeObserver onInvokeObserver);
	void refreshToken(OnInvokeObserver onInvokeObserver);
	void logOut(OnInvokeObserver onInvokeObserver);
	String getToken();
	void signInByProvider(ProfileSettings prof, OnInvokeObserver onInvokeObserver);
	void signIn(String userName, String password, OnInvokeObserver onInvokeObserver);
	/**
	 * Reports through OnSignObserver instead of OnInvokeObserver, which separates rejected
	 * credentials and invalid tokens from other failures.
	 */
	void signUp(String userName, String password, OnSignObserver onSignObserver, boolean isProfileSettings);
	void addCameraCorrection(MapObject obj, String description, String cameraName, int cameraDirection, long customPassCount, CameraCorrection.CameraCorrectionKind kind, String comment, OnInvokeObserver onInvokeObserver);
	void renameObject(long id, String newName, OnInvokeObserver onInvokeObserver);
	void updateObject(long id, String newName, int direction, OnInvokeObserver onInvokeObserver);
	void deleteObject(MapObject obj, OnInvokeObserver onInvokeObserver);
	void deleteObjects(List<MapObject> objIds, OnInvokeObserver onInvokeObserver);
	void updateFolder(long id, String newName, List<Integer> objTypes, OnInvokeObserver onInvokeObserver);
	void createFolder(MapFolder folder, OnInvokeObserver onInvokeObserver);
	void renameFolder(MapFolder folder, OnInvokeObserver onInvokeObserver);
	void deleteFolder(long id, OnInvokeObserver onInvokeObserver);
	void addObject(MapObject obj, OnInvokeObserver onInvokeObserver);
	void	verifyCode(String phoneNumber, long code,  OnInvokeObserver onInvokeObserver);
	void	getStatistics(OnInvokeObserver onInvokeObserver);
	void	updateObjects(MapObject[] objs, OnInvokeObserver onInvokeObserver);
	void	saveObjects(MapObject[] objs, OnInvokeObserver onInvokeObserver);
	void	removeObjects(MapObject[] objs, OnInvokeObserver onInvokeObserver);
	void	getUserInfo(OnInvokeObserver onInvokeObserver);
	void getObjectById(long objId, OnInvokeObserver onInvokeObserver);
	void getObjectsByIds(List<Integer> objToUpdate, OnInvokeObserver onInvokeObserver);
	void getObjectsPage(List<Integer> objToUpdate, int rowVersion, OnInvokeObserver onInvokeObserver);
	void getObjectsPageAt(List<Integer> objToUpdate, int rowVersion, OnInvokeObserver onInvokeObserver);
	void getObjectsInBounds(List<Integer> objToUpdate, int rowVersion, MapBoundBox bb, OnInvokeObserver onInvokeObserver);
	void getAccountDetails(OnInvokeObserver onInvokeObserver);
	void cancelRequest(OnInvokeObserver onInvokeObserver, long requestId);

	void getFolders(OnInvokeObserver onInvokeObserver);
	void getFolderByName(String folderName, OnInvokeObserver onInvokeObserver);
	boolean isSignedIn();
	void checkObject(MapObject obj, OnInvokeObserver onInvokeObserver);

	void searchObjects(String query, OnInvokeObserver onInvokeObserver);

    void getSettings(OnInvokeObserver onInvokeObserver);

	void sendLogs(List<String> header, OnInvokeObserver onInvokeObserver);

	void reportCamera(MapPoint location, EventType eventType, CameraType cameraType, int cameraDirection, double confidence, String cameraName, String comment, OnInvokeObserver onInvokeObserver);

	void getCamerasInBounds(List<Integer> typesToSync, MapBoundBox boundBox, OnInvokeObserver onInvokeObserver);

    void getCarProfiles(OnInvokeObserver onInvokeObserver);

	void signInWithCode(ProfileSettings credentials, OnInvokeObserver onInvokeObserver);

	void getSubscriptionStatus(OnInvokeObserver onInvokeObserver);

	void getNotifications(OnInvokeObserver onInvokeObserver);

	void getPlans(OnInvokeObserver onInvokeObserver);

	void getDrivenRoutes(int rowVersion, long driveId, OnInvokeObserver onInvokeObserver);

	/**
	 * Has exactly the same parameter list as sendCameraCorrections below; this interface does not
	 * distinguish the two.
	 */
	void reportCameraCorrections(List<Long> cameras, int cameraDirection, double lat, double lon, double confidence, int speedLimit, double bearing, String name, CameraCorrection.CameraCorrectionKind kind, String description, String placeType, int type, OnInvokeObserver onInvokeObserver);

	void getCameraCorrections(OnInvokeObserver onInvokeObserver);

	void getCorrection(long id, OnInvokeObserver onInvokeObserver);

	void getConfig(OnInvokeObserver onInvokeObserver);

	void sendFeedback(RouteInfo routeInfo, String message, OnInvokeObserver onInvokeObserver);

	/**
	 * The parameter is named onUploadObserver but is an OnInvokeObserver, not an OnUploadObserver.
	 */
	void uploadPhoto(TorsaTia entry, OnInvokeObserver onUploadObserver);

	void resetData(OnInvokeObserver onInvokeObserver);

	void uploadFolder(MapFolder folder, final OnInvokeObserver onInvokeObserver);
	void uploadObject(MapObject obj, final OnInvokeObserver onInvokeObserver);

	void clearCache(OnInvokeObserver onInvokeObserver);

	void sendCameraCorrections(List<Long> cameras, int cameraDirection, double lat, double lon, double confidence, int speedLimit, double bearing, String name, CameraCorrection.CameraCorrectionKind kind, String description, String placeType, int type, OnInvokeObserver onInvokeObserver);

	void uploadDrivenProfile(DrivenProfile profile, OnInvokeObserver onInvokeObserver);
	void getCameraCount(OnInvokeObserver onInvokeObserver);

	void logOutAll(OnInvokeObserver onInvokeObserver);

	void refreshSession(OnInvokeObserver onInvokeObserver);

	void changePassword(String oldPassword, String newPassword, String newPasswordCopy, OnInvokeObserver onInvokeObserver);

	void deleteAccount(OnInvokeObserver onInvokeObserver);

	/**
	 * Unlike OnInvokeObserver, this has no no-op base class, so every implementer must supply all
	 * four callbacks.
	 */
	interface OnSignObserver {
		void onSignSuccess();

		void onSignCredentialsFails();

		/**
		 *
		 * @param errorCode object with error info
		 */
		void onSignFail(AuthErrorCode errorCode, String errorText);

		void onInvalidToken();
	}

	/**
	 * The empty bodies let an anonymous subclass override only the callbacks it cares about, for
	 * example just onSyncSuccess, and ignore progress and failure.
	 */
	class OnSyncObserver implements IOnSyncObserver {
		@Override public void onSyncFail(String errorText) {	}
		@Override public void onSyncProgress(String status) {	}
		@Override public void onSyncSuccess() {	}
	}

	/**
	 * Failures here carry only a String, with no AuthErrorCode.
	 */
	interface IOnSyncObserver {
		/**
		 * 
		 * @param errorCode object with error info
		 */
		public void onSyncFail(String errorCode);
		public void onSyncProgress(String status);

		public void onSyncSuccess();
	}

	/**
	 * Has no default implementation, and its failure callback carries no error detail.
	 */
	interface OnUploadObserver {
		void onUploadFail();

		void onUploadSuccess();
	}

	/**
	 * Every callback defaults to doing nothing, so a subclass that overrides only onInvokeSuccess
	 * silently ignores failures.
	 */
	class OnInvokeObserver implements IOnInvokeObserver {
		@Override public void onInvokeFail(AuthErrorCode errorCode, String errorText) {	}
		@Override public void onInvokeSuccess() {	}
	}

	/**
	 * onInvokeSuccess takes no arguments, so the callback itself delivers no result value.
	 */
	interface IOnInvokeObserver {
		/**
		 * 
		 * @param errorCode object with error info
		 */
		public void onInvokeFail(AuthErrorCode errorCode, String errorText);

		public void onInvokeSuccess();
	}

	/**
	 * Declaration order fixes ordinal() and values(). The settings fragment passes these codes to
	 * NetworkHelper.showAuthErrorDialog for display.
	 */
	enum AuthErrorCode {
		WRONG_CREDENTIALS,
		UNKNOWN,
		NETWORK_ERROR,
		NETWORK_TIMEOUT,
		UNAUTHORIZED,
		BAD_REQUEST,
		OBJECT_ALREADY_EXISTS,
		METHOD_NOT_ALLOWED,
		UNSUPPORTED_OPERATION,
		TOO_MANY_REQUESTS,
		OBJECT_NOT_FOUND,
		INTERNAL_SERVER_ERROR,
		OUT_OF_MEMORY
	}
}
