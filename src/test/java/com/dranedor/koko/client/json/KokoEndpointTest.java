/*
 * Checks KokoEndpoint end to end against a KokoServerStub that each test starts on a free port and
 * stops afterwards, so stored apps, users and events never carry over between tests. Events are
 * built from the shared PLACE and HOUR definitions by event(place, hour). The prediction tests
 * pick their events so that the stub's nearest-match rule gives a known answer. Every test that
 * sends events or asks for emotions calls initialize first.
 */
package com.dranedor.koko.client.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranedor.koko.configuration.DataDefinition;
import com.dranedor.koko.configuration.DataType;
import com.dranedor.koko.emotion.EmotionType;
import com.dranedor.koko.emotion.EmotionVector;
import com.dranedor.koko.events.DataInstance;
import com.dranedor.koko.stub.KokoServerStub;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KokoEndpointTest {
	
	/**
	 * The stub matches instances by definition name and value in the JSON, so two instances of
	 * these definitions with equal values count as shared.
	 */
	private static final DataDefinition PLACE = new DataDefinition("place", DataType.STRING);
	private static final DataDefinition HOUR = new DataDefinition("hour", DataType.INT);
	
	private KokoServerStub server;
	private KokoEndpoint endpoint;
	
	@Before
	public void startServer() throws IOException {
		server = new KokoServerStub(0);
		endpoint = new KokoEndpoint("TestApp", EnumSet.of(EmotionType.HAPPY, EmotionType.SAD),
				Arrays.asList(PLACE, HOUR));
		endpoint.setHostName("localhost:" + server.getPort());
	}
	
	@After
	public void stopServer() {
		server.stop();
	}
	
	private static List<DataInstance> event(String place, int hour) {
		return Arrays.asList(new DataInstance(PLACE, place), new DataInstance(HOUR, hour));
	}
	
	@Test
	public void testServerAnswersOnlyWhereAServerIs() throws IOException {
		int closedPort;
		// Binding port 0 and closing the socket at once yields a port that this test no longer
		// listens on.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertTrue(endpoint.testServer("localhost:" + server.getPort()));
		assertFalse(endpoint.testServer("localhost:" + closedPort));
	}
	
	@Test
	public void initializeRegistersAppAndUser() throws JSONEndpointException {
		// A fresh stub holds no apps or users, so both checks are expected to be false before
		// initialize.
		assertFalse(endpoint.isAppRegistered());
		assertFalse(endpoint.isUserRegistered("user1"));
		
		assertTrue(endpoint.initialize("user1", "Ada", "Lovelace"));
		
		assertTrue(endpoint.isAppRegistered());
		assertTrue(endpoint.isUserRegistered("user1"));
	}
	
	@Test
	public void labelledEventsDrivePrediction() throws JSONEndpointException {
		endpoint.initialize("user1", "Ada", "Lovelace");
		endpoint.sendEvent(event("home", 8), null);
		// Only an unlabelled event is stored, so KokoServerStub.predict skips it, finds no nearest
		// event and answers an empty body, which is expected to come back as null.
		assertNull(endpoint.getPredictedEmotion(event("home", 8)));
		
		endpoint.sendEvent(event("home", 8), EmotionType.HAPPY);
		endpoint.sendEvent(event("work", 9), EmotionType.SAD);
		
		Map<EmotionType, Double> emotions = endpoint.getPredictedEmotion(event("work", 9)).getEmotions();
		// (work, 9) shares both values with the SAD event and none with the HAPPY one, so only the
		// SAD event is nearest: SAD 1.0, HAPPY 0.0.
		assertTrue(emotions.get(EmotionType.SAD) > emotions.get(EmotionType.HAPPY));
	}
	
	@Test
	public void currentEmotionIsThePredictionOfTheLatestEvent() throws JSONEndpointException {
		endpoint.initialize("user1", "Ada", "Lovelace");
		// This is a second endpoint for the same app and configuration, but for user2; the stub
		// predicts from the labelled events of the whole app, whichever user sent them.
		KokoEndpoint other = new KokoEndpoint("TestApp", endpoint.getEmotionTypes(), endpoint.getDataDefinitions());
		other.setHostName("localhost:" + server.getPort());
		other.initialize("user2", "Alan", "Turing");
		other.sendEvent(event("home", 8), EmotionType.HAPPY);
		other.sendEvent(event("work", 9), EmotionType.SAD);
		// user1 has no event yet, so the stub finds no latest event and replies with an empty
		// string, which is expected as null.
		assertNull(endpoint.getCurrentEmotion());
		
		endpoint.sendEvent(event("home", 8), null);
		
		EmotionVector current = endpoint.getCurrentEmotion();
		assertNotNull(current);
		// The unlabelled (home, 8) is user1's latest event and does not change predictions, since
		// the stub ignores events without a label. Against user2's events, HAPPY shares both
		// values and SAD none, so both sides are HAPPY 1.0 and SAD 0.0.
		assertEquals(endpoint.getPredictedEmotion(event("home", 8)).getEmotions(), current.getEmotions());
	}
	
	@Test
	public void unservedContextRootEndsInJSONEndpointException() throws JSONEndpointException {
		endpoint.initialize("user1", "Ada", "Lovelace");
		// The stub strips only the /Koko_Endpoints/ prefix, so requests under any other path match
		// no case and get a 404 with an empty body; both calls below are expected to throw.
		endpoint.setContextRoot("Other_Endpoints");
		try {
			endpoint.sendEvent(event("home", 8), EmotionType.HAPPY);
			fail("a POST answered 404");
		} catch (JSONEndpointException expected) {
		}
		try {
			endpoint.getCurrentEmotion();
			fail("a GET reply that is no serialized String");
		} catch (JSONEndpointException expected) {
		}
	}
}
