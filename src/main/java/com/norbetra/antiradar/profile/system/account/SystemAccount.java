/*
 * Declares an abstract base with two private inner helpers built on Android's AccountManager. One
 * is a background AsyncTask that obtains the AccountManager for the application context. The other
 * is a callback that reads the auth token from a finished AccountManagerFuture and prints it.
 */
package com.norbetra.antiradar.profile.system.account;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.AsyncTask;
import android.os.Bundle;

import com.norbetra.antiradar.NavApplication;

public abstract class SystemAccount {
	
	private class DownloadXML extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			AccountManager am = AccountManager.get(NavApplication.get());
			
			return null;
		}
		
	}
	
	private class OnTokenAcquired implements AccountManagerCallback<Bundle> {
		@Override
		public void run(AccountManagerFuture<Bundle> result) {
			
			// Starts empty so that the print below still has a value when getResult throws, for
			// example on a canceled request or an authenticator failure.
			String token = "";
			try {
				 token  = result.getResult().getString(AccountManager.KEY_AUTHTOKEN);
				 System.out.println("a");
			} catch (Exception e) {
				System.out.println("a");
			}
			
			System.out.println(token);
			
		}

	}
	
	
}
