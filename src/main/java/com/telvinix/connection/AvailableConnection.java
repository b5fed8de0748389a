/*
 * Answers two connectivity questions: whether the device has a connected network, and whether the
 * server answers at the given base URL plus "/mpgsWeb". The two instance methods are independent
 * of each other. The static isURLReachables combines both checks, testing the active network first
 * and only then opening an HTTP connection. Failures are turned into false rather than thrown.
 */
package com.telvinix.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.telvinix.utilities.Utilerias;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AvailableConnection {

	/**
	 * Check if there is any connectivity
	 */
	public boolean existInernetConection(Context activity) {
		boolean vuelta = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
			// A single network in CONNECTED state makes the result true; later iterations never
			// set it back to false.
			for (NetworkInfo net : netInfo) {
				if (net.getState() == NetworkInfo.State.CONNECTED) {
					vuelta = true;
				}
			}
		} else {
			Log.d("InternetConnection", "No network available ");
		}
		return vuelta;
	}

	/**
	 * Check if server it is available
	 */
	public boolean existServerConnection(String url, int timeout) {
		boolean isServer;
		try {
			URL myUrl = new URL(url+"/mpgsWeb");
			URLConnection connection = myUrl.openConnection();
			// URLConnection takes this connect timeout in milliseconds.
			connection.setConnectTimeout(timeout);
			connection.connect();
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
			// Reached as soon as connect() returns, so any host that accepts the connection counts
			// as available; no response code is read.
			isServer = true;
		} catch (Exception e) {
			Utilerias.println("****Timeout conecction: No server connection");
			isServer = false;
		}
		Utilerias.println("isServer: "+isServer);
		return isServer;
	}
	
	
	/**
     * check for valid connection
     * 
     * @param server
     * @return
     */
    public static boolean isURLReachables(Context context, String server, int timeout) {
    	ConnectivityManager cm = (ConnectivityManager) context
    			.getSystemService(Context.CONNECTIVITY_SERVICE);

    	NetworkInfo netInfo = cm.getActiveNetworkInfo();

    	// Without an active, connected network no request is attempted and false is returned.
    	if (netInfo != null && netInfo.isConnected()) {
                try {
                	Utilerias.println("****Timeout conecction "+timeout+" url "+server+"/mpgsWeb");
                        URL url = new URL(server+"/mpgsWeb");
                        HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                        urlc.setConnectTimeout(timeout); // Timeout 
                        try {
                                urlc.connect();
                                // Only HTTP 200 counts as reachable; any other status, including
                                // redirects and errors, returns false.
                                if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) { // Good response 
                                        return true;
                                } else {
                                        return false;
                                }
                        } finally {
                                // The finally block disconnects on both return paths, and also
                                // when connect or getResponseCode throws.
                                urlc.disconnect();
                        }
                } catch (MalformedURLException e1) {
                	Utilerias.println("****Timeout conecction: No server connection");
                        return false;
                } catch (IOException e) {
                	Utilerias.println("****Timeout conecction: No server connection");
                        return false;
                }
        }
        return false;
}
}
