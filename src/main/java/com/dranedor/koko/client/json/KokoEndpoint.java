package com.dranedor.koko.client.json;

import com.dranedor.koko.agent.User;
import com.dranedor.koko.configuration.ApplicationConfig;
import com.dranedor.koko.configuration.DataDefinition;
import com.dranedor.koko.emotion.EmotionType;
import com.dranedor.koko.emotion.EmotionVector;
import com.dranedor.koko.events.ApplicationEvent;
import com.dranedor.koko.events.DataInstance;
import com.dranedor.koko.gson.CustomGson;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Endpoint bound to one application. userId stays null until initialize runs, and events and
 * emotion queries send it as it stands.
 */
public class KokoEndpoint extends JSONEndpoint{
	
	private static final String ENDPOINT_NAME = "koko";
	private static final String DEFAULT_HOST_NAME = "koko-server.example:8181";
	private static final String DEFAULT_CONTEXT_ROOT = "Koko_Endpoints";
	
	/**
	 * Hides the base class Gson. Because getGson is overridden, base-class code such as testServer
	 * also uses this custom instance.
	 */
	private static final Gson gson = CustomGson.getCustomGson();

	private String userId;
	private String appId;
	private Set<EmotionType> emotionTypes;
	private List<DataDefinition> dataDefinitions;
	
	/**
	 * Overrides the default constructor for JSONEndpoint by requiring
	 * a Koko application ID to be defined when creating a new instance
	 * of a KokoEndpoint.
	 * 
	 * The application needs to be defined so that the endpoint knows
	 * which applications it is trying to gather predictions and trends from.
	 * 
	 * @param appId
	 * 			The application ID for the application this endpoint will
	 * 			collect data for.
	 * @param emotionTypes
	 * 			A set of emotions to track/predict
	 * @param dataDefinitions
	 * 			The parameters used by the trending/prediction algorithm for this
	 * 			application.
	 */
	public KokoEndpoint(String appId, Set<EmotionType> emotionTypes, 
								List<DataDefinition> dataDefinitions){
		// The set and list are stored by reference, so later changes by the caller reach
		// registerApp.
		this.appId = appId;
		this.emotionTypes = emotionTypes;
		this.dataDefinitions = dataDefinitions;
	}
	
	/*
	 * Overridden getters for KokoEndpoint
	 */
	@Override
	protected Gson getGson(){
		return gson;
	}
	
	@Override
	public String getEndpointName() {
		return ENDPOINT_NAME;
	}
	
	@Override
	public String getDefaultHostName() {
		return DEFAULT_HOST_NAME;
	}
	
	@Override
	public String getDefaultContextRoot() {
		return DEFAULT_CONTEXT_ROOT;
	}	
	
	public String getUserId() {
		return userId;
	}

	public String getAppId() {
		return appId;
	}
	
	public Set<EmotionType> getEmotionTypes() {
		return emotionTypes;
	}

	public List<DataDefinition> getDataDefinitions() {
		return dataDefinitions;
	}
	
	/*
	 * Endpoint-specific API methods 
	 */
	/**
	 * A public method that initializes this Koko Endpoint so that it can
	 * be used to post events and retrieve predictions and trends.
	 * 
	 * @param userId
	 * 			The user ID associated with the current user.
	 * @param firstName
	 * 			The name the app refers to the current user by.
	 * @param lastName
	 * 			The last name to associate with the current user.
	 * 
	 * @throws JSONEndpointException
	 */
	public boolean initialize(String userId, String firstName, String lastName) throws JSONEndpointException{
		// Set the user ID for future use
		this.userId =  userId;
		
		// Make sure the app is registered in Koko
		boolean appRegistered = isAppRegistered();
		// Order matters: the app and the user must exist before registerAppUser links them. The
		// registration POSTs report only a 404 or an I/O failure, so the final boolean is the only
		// other sign of success.
		if (!appRegistered)
			registerApp();
		
		// Make sure the user is registered with Koko
		boolean userRegistered = isUserRegistered(userId);
		if (!userRegistered)
			registerUser(userId, firstName, lastName);
		
		// Make sure the user is registered with the app
		return registerAppUser(userId);
	}
	
	/**
	 * A public method that checks to see if this application is registered in
	 * the Koko database.
	 * 
	 * @return
	 * 			True, if the applicationID is registered in Koko.
	 */
	public boolean isAppRegistered() throws JSONEndpointException {
		// Prepare the parameters for the request
		HashMap<String, String> parameters = new HashMap<String, String>();
		// A GET on this path checks registration, and registerApp POSTs to the same path to
		// register.
		parameters.put("appId", appId);
		
		// Call the endpoint servlet
		String jsonResult = getData("JSON/RegisterApplication", parameters, true);
		
		// Return if the app is registered
		return gson.fromJson(jsonResult, boolean.class);
	}
	
	/**
	 * An private method that adds this application and model to the Koko database.
	 * 
	 * @throws JSONEndpointException
	 */
	private void registerApp() throws JSONEndpointException {
		// Initialize the ApplicationConfig object to send to the server
		ApplicationConfig appConfig = new ApplicationConfig();
		appConfig.setAppID(appId);
		// Every application registered here gets this same model ID.
		appConfig.setModelId("DecisionTreeModel-v01");
		appConfig.setEmotionTypes(emotionTypes);
		appConfig.setDataDefinitions(dataDefinitions);
		
		// convert the object to json form
		String json = gson.toJson(appConfig, ApplicationConfig.class);
		
		// Call the endpoint servlet
		sendData("JSON/RegisterApplication", json);
	}
	
	/**
	 * A public method that checks if the user ID associated with the user
	 * is linked to the Koko database. A user ID is not related to any
	 * applications. It is registered as an agent.
	 * 
	 * @param userId
	 * 				The user ID associated with the current user.
	 * 
	 * @return
	 * 			True, if the user ID has been registered with Koko.
	 */
	public boolean isUserRegistered(String userId) throws JSONEndpointException {
		// Prepare the parameters for the request
		HashMap<String, String> parameters = new HashMap<String, String>();
		// The GET checks the user, and registerUser POSTs to the same path.
		parameters.put("userId", userId);
		
		// Call the endpoint servlet
		String jsonResult = getData("JSON/RegisterUser", parameters, true);
		
		// Return if the user is registered
		return gson.fromJson(jsonResult, boolean.class);
	}
	
	/**
	 * A private method that adds a user ID to the Koko database.
	 * 
	 * @param userId
	 * 				The ID associated with the current user.
	 */
	private void registerUser(String userId, String firstName, String lastName) throws JSONEndpointException {
		// Initialize the User object to send to the server
		User user = new User();
		user.setUserId(userId);
		user.setFirstName(firstName);
		user.setLastName(lastName);
		
		// Convert the User object to a json String
		String json = gson.toJson(user, User.class);
		
		// Call the endpoint servlet
		sendData("JSON/RegisterUser", json);
	}
	
	/**
	 * A private method that adds a user to an application. This will add the
	 * relationship between an ApplicationID and a UserID.
	 * 
	 * @param userId
	 * 				The user ID associated with the current user.
	 * 
	 * @return
	 * 			The result reported by the server.
	 */
	private boolean registerAppUser(String userId) throws JSONEndpointException {
		// Prepare the parameters for the request
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("appId", appId);
		parameters.put("userId", userId);
		
		// Call the endpoint servlet
		String jsonResult = getData("JSON/RegisterApplicationUser", parameters, true);
		
		return gson.fromJson(jsonResult, boolean.class);
	}
	
	/**
	 * A public method that allows the user to send an event to the server.
	 * 
	 * eventContents - the contents of the event to send to the server
	 * 
	 * classifier - the actual emotion calculated by the user. If not specified,
	 * 				the event will simply be added to the Koko database.
	 * 
	 * @throws JSONEndpointException 
	 */
	public void sendEvent(List<DataInstance> eventContents, EmotionType classifier) throws JSONEndpointException{
		
		ApplicationEvent event = new ApplicationEvent(userId, appId, eventContents);
		
		String json = gson.toJson(event, ApplicationEvent.class);
		
		// With a classifier, the event is sent with "?classifier=<id>". Without one, it is only
		// stored.
		if(classifier != null){
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("classifier", classifier.getId() + "");
			sendData("JSON/ApplicationEvent", parameters, json);
			
		}else
			sendData("JSON/ApplicationEvent", json);
	}

	/**
	 * A public method that allows the user to retrieve a predicted emotion
	 * from the server.
	 * 
	 * @param eventContents	
	 * 					The settings of the event.
	 * 
	 * @return
	 * 			The emotion issued from the server.
	 * 
	 * @throws JSONEndpointException
	 */
	public EmotionVector getPredictedEmotion(List<DataInstance> eventContents) throws JSONEndpointException{
		ApplicationEvent event = new ApplicationEvent(userId, appId, eventContents);
		String json = gson.toJson(event, ApplicationEvent.class);
		
		// POST that reads the reply. Lines come back ending in "\n", so only an empty body returns
		// null instead of being parsed.
		String jsonResult = sendData("JSON/PredictEmotion", json, true, false);
		
		if(jsonResult != null && !jsonResult.equals(""))
			return gson.fromJson(jsonResult, EmotionVector.class);
		else
			return null;
	}
	
	/**
	 * A public method that allows the user to retrieve the current emotion
	 * of a user in an application assuming at least one event has been
	 * sent from the user's ID to the server.
	 * 
	 * @return
	 * 			The emotion issued from the server.
	 * 
	 * @throws JSONEndpointException
	 */
	public EmotionVector getCurrentEmotion() throws JSONEndpointException{
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("appId", appId);
		parameters.put("userId", userId);
		
		// Goes through getData, so the server must reply with a serialized String holding the
		// JSON.
		String jsonResult = getData("JSON/CurrentEmotion", parameters, true);
		
		if(jsonResult != null && !jsonResult.equals(""))
			return gson.fromJson(jsonResult, EmotionVector.class);
		else
			return null;
	}
}
