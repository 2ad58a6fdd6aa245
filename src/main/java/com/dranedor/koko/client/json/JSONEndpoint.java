package com.dranedor.koko.client.json;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public abstract class JSONEndpoint {
	
	// Log control for the JSONEndpoint class
	private static final boolean DEBUG = true;
	private static final String LOG_TAG = "JSONEndpoint";
	
	private String hostName;
	private String contextRoot;
	
	/**
	 * A common Gson instance.
	 */
	protected static final Gson gson = new Gson();
	
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getContextRoot() {
		return contextRoot;
	}
	public void setContextRoot(String contextRoot) {
		this.contextRoot = contextRoot;
	}
	
	/*
	 * Getters
	 */
	/**
	 * An accessor method for the Gson field of a class that extends JSONEndpoint.
	 * 
	 * @return
	 * 			A Gson instance to use for deserializing JSON strings or serializing
	 * 			objects to JSON Strings.
	 */
	protected Gson getGson(){
		return gson;
	}

	/*
	 * Getters for properties that should be defined per endpoint
	 */
	/**
	 * A protected accessor method that allows extend classes to define the
	 * default host name of the Vandalizable endpoint. Default values for the
	 * host name and context root will only be used if the user has not previously
	 * set host and/or context root values.
	 * 
	 * @return
	 * 			A host name and port number in the form of
	 * 				<HOST>:<PORT>
	 */
	public abstract String getDefaultHostName();

	/**
	 * A protected accessor method that allows extend classes to define the
	 * default context root of the Vandalizable endpoint. Default values for the
	 * host name and context root will only be used if the user has not previously
	 * set host and/or context root values.
	 * 
	 * @return
	 * 			A url extension in the form of:
	 * 				<EXT_1>/<EXT_2>/.../
	 */
	public abstract String getDefaultContextRoot();
	
	/**
	 * A protected accessor method that allows extend classes to define the name of
	 * the Vandalizable Endpoint.
	 * 
	 * @return
	 * 			The name of the endpoint data is being retrieved from.
	 */
	public abstract String getEndpointName();

	/**
	 * Concatenates the host name and context root and returns the server address
	 * where a user is trying to send data to.
	 * 
	 * @return
	 * 			A fully qualified server address of the form:
	 * 				<HOST>:<PORT>/<EXT_1>/<EXT_2>/.../
	 */
	private String getServerAddress() {
		String serverAddress = null;
		
		// Host and context root fall back to their defaults independently. Example: hostName
		// "h:80" with contextRoot null and default root "r" gives "h:80/r/". Setting either one
		// back to null restores its default.
		if (hostName == null && contextRoot == null) {
			// Before a hostname or context root has been defined
			serverAddress = getDefaultHostName() + "/" + getDefaultContextRoot() + "/";
		} else if (hostName == null) {
			// Before a hostname has been defined
			serverAddress = getDefaultHostName() + "/" + contextRoot + "/";
		} else if (contextRoot == null) {
			// Before a context root has been defined
			serverAddress = hostName + "/" + getDefaultContextRoot() +  "/";
		} else {
			// After a hostname and context root have been defined
			serverAddress = hostName + "/" + contextRoot + "/";
		}

		return serverAddress;

	}
	
	/**
	 * A public method that allows users of the VandalizableOperations library
	 * to test their servername and context root before using any other part
	 * of the Vandalizable Operations library.
	 * 
	 * @param serverName
	 * 				The hostname and port number to test.
	 * 
	 * @return
	 * 			true, if the general Vandalizable service responds at the given serverName.
	 */
	public boolean testServer(String serverName) {
		
		// Keep track of the original hostName, in case this fails for some reason
		String currentHostName = hostName;
		boolean result = false;

		try {
			
			// For the server check to work, the hostName needs to be set with the given serverName
			hostName = serverName;
			// hostName is replaced only for this call, but any other request on this instance made
			// meanwhile also targets serverName. The reply must be a serialized String holding a
			// JSON boolean.
			String jsonResult = getData("ServiceTest", new HashMap<String, String>(), true);
			result = getGson().fromJson(jsonResult, boolean.class);
			
		} catch (JSONEndpointException endpointException) {
			// Only endpoint errors turn into false. A reply that Gson cannot read as a boolean
			// still propagates.
			result = false;
		} finally {
			// Restores the previous value even on failure, including null, which means the default
			// host again.
			hostName = currentHostName;
		}

		return result;

	}

	/**
	 * A protected method that is called after the servletPath is constructed and
	 * the map of parameters is defined, but before the data is retrieved. The
	 * intention behind this method is to allow endpoints that require initializations
	 * before data can be called (ie. attempting to regain a connection).
	 */
	protected void preGetRequest(HashMap<String, String> parameters){		
	}
	
	/*
	 * Common methods for data transport of all Vandalizable endpoints
	 */
	/**
	 * A private method to construct a servlet path out of the servletPath and
	 * parameters.
	 * 
	 * @param servletPath
	 * 				The extension on an endpoint that will be used to retrieve data.
	 * @param parameters
	 * 				A map that maps parameter names to values. The keys will act as the
	 * 				names of arguments and the values will act as the values of arguments.
	 * 				
	 * 				An example parameter where <KEY_0>=<VALUE_0>,<KEY_1>=<VALUE_1> would
	 * 				be of the form:
	 * 					?<KEY_0>=<VALUE_0>&<KEY_1>=<VALUE_1>
	 * 				The equals signs represent separators between parameter names and
	 * 				their values. The ampersands represent separators between parameter
	 * 				names and the next parameter.
	 * 
	 * @return
	 * 			The final servlet path that will be used to retrieve data from the server.
	 */
	private String computeServletPath(String servletPath, HashMap<String, String> parameters) throws JSONEndpointException{
		String servletURL;		
		try{			
			// Compute parameter String
			StringBuffer tempBuffer = new StringBuffer();
			// Parameters follow HashMap iteration order, not insertion order. Keys and values are
			// UTF-8 URL-encoded, so "a b" becomes "a+b".
			for (String key:parameters.keySet()){			
				tempBuffer.append(URLEncoder.encode(key, "UTF-8"));
				tempBuffer.append("=");
				tempBuffer.append(URLEncoder.encode(parameters.get(key), "UTF-8"));
				tempBuffer.append("&");
			}
			tempBuffer.insert(0, "?");				// Add ? at the front
			// Example: {k=v} builds "k=v&", then "?k=v&", then "?k=v". With an empty map the
			// buffer is just "?", which this delete removes, so no query string is added.
			tempBuffer.deleteCharAt(tempBuffer.length()-1);		// Remove the trailing &
			String parameterString = tempBuffer.toString();
		
			// Compute the servletPath
			servletURL = servletPath + parameterString;
			
		}catch(UnsupportedEncodingException e){
			// Every Java platform supports UTF-8, so this branch is not expected to run.
			throw new JSONEndpointException(
					"The request parameters were malformed.", 
					e);
		}		
		return servletURL;
	}

	/**
	 * A method that will get data from a Vandalizable servlet.
	 *
	 * @param servletPath
	 * 				A server extension that will be used to retrieve data. These
	 * 				extensions should only represent the servlet and do not have
	 * 				to worry about including the context root or server host.
	 * 				
	 * 				The initial ? does not need to be included in this String.
	 * 				Any extensions required for parameters should be defined in
	 * 				the parameters map.
	 * 			
	 * @param parameters
	 * 				A map that maps parameter names to values. The keys will act as the
	 * 				names of arguments and the values will act as the values of arguments.
	 * 				
	 * 				An example parameter where <KEY_0>=<VALUE_0>,<KEY_1>=<VALUE_1> would
	 * 				be of the form:
	 * 					?<KEY_0>=<VALUE_0>&<KEY_1>=<VALUE_1>
	 * 				The equals signs represent separators between parameter names and
	 * 				their values. The ampersands represent separators between parameter
	 * 				names and the next parameter.
	 * 
	 * @param requiresResponse
	 * 				True, if the requesting method expects a response. If they do, the
	 * 				attempt to read a response is made. Otherwise, only the request is
	 * 				made and a value representing the status code is returned.
	 * 
	 * @return
	 * 			The Java representation of the object retrieved from the server.
	 */
	protected String getData(String servletPath, HashMap<String, String> parameters, boolean requiresResponse) throws JSONEndpointException{

		// Runs before the URL is built, so parameters added here become part of the query.
		preGetRequest(parameters);

		String resultContent = null;
		
		// Start a timer here, for debugging
		long startTime = System.currentTimeMillis();

		// The servlet path is appended right after the address's trailing slash, so it should not
		// start with "/".
		String servletURL = "http://" + getServerAddress() + computeServletPath(servletPath, parameters);
		
		HttpClient client = new DefaultHttpClient();
		try{
			HttpContext localContext = new BasicHttpContext();

			HttpGet get = new HttpGet(servletURL);
			HttpResponse response = client.execute(get, localContext);

			if (requiresResponse) {
				// The body must be a Java-serialized String, not plain JSON text.
				InputStream is = response.getEntity().getContent();
	
				ObjectInputStream ois = new ObjectInputStream(is) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// Only java.lang.String may be resolved. Any other class in the stream
						// fails with InvalidClassException, which reaches the caller wrapped in
						// JSONEndpointException.
						if (!String.class.getName().equals(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Unexpected class in response");
						}
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						throw new InvalidClassException("Unexpected proxy class in response");
					}
				};
				
				resultContent = (String) ois.readObject();
	
				ois.close();
			} else {
				// If no response is wanted, return the status code returned
	  			int statusCode = response.getStatusLine().getStatusCode();
	  			
	  			// Both branches return the decimal code as text, such as "404". Unlike the POST
	  			// path, no status code raises an exception here.
	  			switch(statusCode){
	  			case HttpStatus.SC_OK:
	  				resultContent = HttpStatus.SC_OK + "";
	  				break;
	  			default:
	  				resultContent = statusCode + "";
	  			}
 			}

 		   }catch(IOException io){
 			   // Covers connection failures as well as a class rejected in the response stream.
 			   throw new JSONEndpointException(
 					   "Unable to access the " + getEndpointName() + " server.", 
 					   io);
 		   }catch(ClassNotFoundException cne){
 			   throw new JSONEndpointException(
 					   "The request for data was malformed.", 
 					   cne);
 		   }finally{
 			   // Closes this call's connections, whether or not the reply was read.
 			   client.getConnectionManager().shutdown();
 		   }

		// Stop the timer, and print info for developers
		if (DEBUG) {
			// Reached only on success, since a thrown exception skips the log.
			long endTime = System.currentTimeMillis();
			
			String infoString = "GET Request [" + (endTime - startTime) + "] " + servletURL;

			Log.d(LOG_TAG, infoString);
		}
 		   
 		return resultContent;
	}
	
	/**
	 * Allows the client to send data to the server in the form of a JSONized
	 * object. Note that there is no response from the server in this case.
	 * 
	 * @param servletPath
	 * 				A server extension that will be used to retrieve data. These
	 * 				extensions should only represent the servlet and do not have
	 * 				to worry about including the context root or server host.
	 * 				
	 * 				The initial ? does not need to be included in this String.
	 * 				Any extensions required for parameters should be defined in
	 * 				the parameters map.
	 * 			
	 * @param parameters
	 * 				A map that maps parameter names to values. The keys will act as the
	 * 				names of arguments and the values will act as the values of arguments.
	 * 				
	 * 				An example parameter where <KEY_0>=<VALUE_0>,<KEY_1>=<VALUE_1> would
	 * 				be of the form:
	 * 					?<KEY_0>=<VALUE_0>&<KEY_1>=<VALUE_1>
	 * 				The equals signs represent separators between parameter names and
	 * 				their values. The ampersands represent separators between parameter
	 * 				names and the next parameter.
	 * 
	 * @param jsonContent
	 * 				A JSON object represented by a String that will be used to send data to the
	 * 				servlet. This JSON String is built from a Gson object.
	 */
	protected void sendData(String servletPath, HashMap<String, String> parameters,
								String jsonContent) throws JSONEndpointException {
		// Never asks for a response and ignores the returned code, so only a 404 or an I/O failure
		// is reported.
		sendData(computeServletPath(servletPath, parameters), jsonContent, false, false);
	}
	
	/**
	 * DEPRECATED METHOD!
	 * 
	 * Sends the data with an OutputStreamWriter.
	 * 
	 * @param servletPath
	 * 				A server extension that will be used to retrieve data. These
	 * 				extensions should only represent the servlet and do not have
	 * 				to worry about including the context root or server host.
	 * 				
	 * 				The initial ? does not need to be included in this String.
	 * 				Any extensions required for parameters should be defined in
	 * 				the parameters map.
	 * 			
	 * @param parameters
	 * 				A map that maps parameter names to values. The keys will act as the
	 * 				names of arguments and the values will act as the values of arguments.
	 * 				
	 * 				An example parameter where <KEY_0>=<VALUE_0>,<KEY_1>=<VALUE_1> would
	 * 				be of the form:
	 * 					?<KEY_0>=<VALUE_0>&<KEY_1>=<VALUE_1>
	 * 				The equals signs represent separators between parameter names and
	 * 				their values. The ampersands represent separators between parameter
	 * 				names and the next parameter.
	 * 
	 * @param jsonContent
	 * 				A JSON object represented by a String that will be used to send data to the
	 * 				servlet. This JSON String is built from a Gson object.
	 * 
	 * @param requiresResponse
	 * 				True, if the requesting method expects a response. If they do, the
	 * 				attempt to read a response is made. Otherwise, only the request is
	 * 				made and a value representing the status code is returned.
	 */
	@Deprecated
	protected void sendData(String servletPath, HashMap<String, String> parameters,
			String jsonContent, boolean requiresResponse) throws JSONEndpointException {
		// The returned content is discarded even when requiresResponse is true.
		sendData(computeServletPath(servletPath, parameters), jsonContent, requiresResponse, false);
	}

	/**
	 * Allows the client to send data to the server in the form of a JSONized
 	 * object. Note that this method is only called if the included parameters
	 * are included as part of the servletPath.
	 * 
	 * 				An example parameter where <KEY_0>=<VALUE_0>,<KEY_1>=<VALUE_1> would
	 * 				be of the form:
	 * 					?<KEY_0>=<VALUE_0>&<KEY_1>=<VALUE_1>
	 * 				The equals signs represent separators between parameter names and
	 * 				their values. The ampersands represent separators between parameter
	 * 				names and the next parameter.
	 * 
	 * @param jsonContent
	 * 				A JSON object represented by a String that will be used to send data to the
	 * 				servlet. This JSON String is built from a Gson object.
	 */
	protected void sendData(String servletPath, String jsonContent) throws JSONEndpointException {
		// servletPath must already carry any "?key=value" query, encoded by the caller.
		sendData(servletPath, jsonContent, false, false);
	}
	
	/**
	 * The main workhorse for the sendData methods in this class.
	 * 
	 * @param servletPath
	 * 				A server extension that will be used to retrieve data. These
	 * 				extensions should only represent the servlet and do not have
	 * 				to worry about including the context root or server host.
	 * 				
	 * 				Any parameters must already be included in this String.
	 * 
	 * @param jsonContent
	 * 				A JSON object represented by a String that will be used to send data to the
	 * 				servlet. This JSON String is built from a Gson object.
	 * 
	 * @param requiresResponse
	 * 				True, if the requesting method expects a response. If they do, the
	 * 				attempt to read a response is made. Otherwise, only the request is
	 * 				made and a value representing the status code is returned.
	 * 
	 * @param useObjectOS
	 * 				True, to use an ObjectOutputStream to send the data to the server.
	 * 				Otherwise, an OutputStreamWriter will be used.
	 * 
	 * @return
	 *				The response of the server, if "requiresResponse" is set to true.
	 *				If set to false, the status code of the response; a 404 results
	 *				in an exception.
	 */
	protected String sendData(String servletPath, String jsonContent,
			 				boolean requiresResponse, boolean useObjectOS) throws JSONEndpointException {
		String resultContent = null;

		// Start a timer here, for debugging
		long startTime = System.currentTimeMillis();

		String servletURL = "http://" + getServerAddress() + servletPath;
		
		HttpURLConnection conn = null;
		try{
			// Create an HttpURLConnection to connect to the server
			URL url = new URL(servletURL);
			conn = (HttpURLConnection) url.openConnection();
			
			// Set up the HttpURLConnection to send data
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			
			// Write the data to the server
			if (useObjectOS){
				// With useObjectOS the body is a serialized String, not the "content=" form field.
				ObjectOutputStream oos = new ObjectOutputStream(conn.getOutputStream());
				oos.writeObject(jsonContent);
				oos.close();
			} else {
				OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
				// The body is "content=" followed by the JSON text unchanged, written in the
				// platform default charset.
				writer.write("content=" + jsonContent);
				writer.close();
			}
			
			// Only read input from the server if necessary
			if (requiresResponse) {
				// For an error status, getInputStream throws, so those replies also end as
				// JSONEndpointException.
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));					
			
				StringBuilder sb = new StringBuilder();
				String line = null;
				while((line = reader.readLine()) != null) {
					// Every line, the last included, gets "\n", so "true" comes back as "true\n".
					// An empty body gives "".
					sb.append(line + "\n");
				}
				reader.close();
			
				resultContent = sb.toString();
				
			} else {
				int responseCode = conn.getResponseCode();
				
				switch(responseCode){
				// Only 404 is treated as an error. Every other code, 500 included, is returned as
				// text.
				case HttpURLConnection.HTTP_NOT_FOUND:
					throw new JSONEndpointException(
	 					   "Unable to access the " + getEndpointName() + " server.");
				default:
					resultContent = responseCode + "";
				}
			}
		}catch(IOException io){
			throw new JSONEndpointException(
						"Unable to access the " + getEndpointName() + " server.", 
						io);
		}finally{
			// Closes the connection, whether or not the reply was read.
			if (conn != null)
				conn.disconnect();
		}
		
		// Stop the timer, and print info for developers
		if (DEBUG) {
			long endTime = System.currentTimeMillis();

			String infoString = "POST Request [" + (endTime - startTime) + "] " + servletURL;

			Log.d(LOG_TAG, infoString);
		}
		
		return resultContent;
	}

}
