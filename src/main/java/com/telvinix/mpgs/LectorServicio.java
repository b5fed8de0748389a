/*
 * Posts a text body to a path appended to the helper's base URL and returns the response body as
 * one string. The HTTP work runs in an AsyncTask while the caller blocks for at most a given
 * number of seconds. LeePost stores the path, body and timeout in instance fields that the inner
 * task then reads, so one instance should serve one call at a time. The static url field is shared
 * by every instance and is overwritten by each constructor, while requests use the per-instance
 * helper's URL.
 */
package com.telvinix.mpgs;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.telvinix.controller.MitControllerHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LectorServicio {

	String resultado = "";
	private String aplicacion;
	private String parametros;
	private int tiempo;
	private MitControllerHelper helper = new MitControllerHelper(); 
	private static String url;
	public LectorServicio( String url ){
		helper.setURL(url);
		this.url = url;
	}
	
	public void setURL(String url){
		// Only takes effect while no URL is stored, so after a constructor has stored a non-null
		// URL this does nothing.
		if ( this.url == null ) {
			this.url = url;
			helper.setURL(url);
		}			
	}
	
	public String getURL(){
		return url;
	}
	
	private class classLeer extends AsyncTask<Void, Void, String>
	{
		protected String doInBackground(Void... params)
		{
			String results = "";
			OutputStreamWriter out = null;
			BufferedReader rd = null;
			try{
				URL url = new URL(helper.getURL() + aplicacion.trim());
				URLConnection conn = url.openConnection();
				// The same limit in seconds bounds both connecting and reading, converted here to
				// milliseconds.
				conn.setConnectTimeout(tiempo * 1000);
				conn.setReadTimeout(tiempo * 1000);
				conn.setDoOutput(true);
				out = new OutputStreamWriter(conn.getOutputStream());
				out.write(parametros);
				out.flush();
				rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				
			    while ((line = rd.readLine()) != null) { 
			    	// Lines are joined with no separator, so a multi-line response comes back as a
			    	// single line.
			    	results += line; 
			    } 
			    
			}
			catch (Exception e){
				e.getStackTrace();
				results = "error en lee post!";
  			}
			finally {
				try { if (out != null) out.close(); } catch (IOException e) { }
				try { if (rd != null) rd.close(); } catch (IOException e) { }
			}
			return results;
		}
	}
	
	/**************************************************************************
	*  Envia el nombre de la aplicacion y los parametros
	***************************************************************************/
	@SuppressLint("NewApi")
	public String LeePost(String aplicacion, String parametros, int time) throws IOException , TimeoutException
	{		
		this.aplicacion = aplicacion;
		this.parametros = parametros;
		
		// Zero selects the 90-second default, e.g. LeePost(p, x, 0) waits up to 90 s and each
		// socket limit becomes 90000 ms.
		if(time==0) time=90;
		this.tiempo = time;
		classLeer tarea = new classLeer();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
			try {
				// From Honeycomb on, the thread-pool executor runs the task alongside other tasks
				// rather than on the default serial queue; get blocks the caller for up to time
				// seconds.
				resultado = tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(time, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				// On timeout the task is interrupted and the exception reaches the caller instead
				// of a result string.
				tarea.cancel(true);
				throw e;
			} catch (InterruptedException e) {
				e.printStackTrace();
				resultado = "errorPost";
			} catch (ExecutionException e) {
				e.printStackTrace();
				resultado = "errorPost";
			}
		}
		else{
			try {
				resultado = tarea.execute().get(time, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				tarea.cancel(true);
				throw e;
			} catch (InterruptedException e) {
				e.printStackTrace();
				resultado = "errorPost";
			} catch (ExecutionException e) {
				e.printStackTrace();
				resultado = "errorPost";
			}
		}
		return resultado;
		}
}
