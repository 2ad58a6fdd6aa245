/*
 * Runs one whole client session against KokoServerStub. It points a KokoEndpoint with three
 * emotions and two parameters at the server, checks the server, registers, and sends events. It
 * then prints a prediction and the user's current emotion. Every call after the server starts sits
 * inside the try, so the finally stops the server even when one of them throws.
 */
import com.dranedor.koko.client.json.KokoEndpoint;
import com.dranedor.koko.configuration.DataDefinition;
import com.dranedor.koko.configuration.DataType;
import com.dranedor.koko.emotion.EmotionType;
import com.dranedor.koko.events.DataInstance;
import com.dranedor.koko.stub.KokoServerStub;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What an app does with the library, against the stand-in Koko server in stubs/.
 * Not a test: run it with  mvn -B test -Dtest=KokoExample
 */
@RunWith(RobolectricTestRunner.class)
public class KokoExample {
	
	@Test
	public void run() throws Exception {
		// Port 0 lets the system pick a free port, which getPort reports.
		KokoServerStub server = new KokoServerStub(0);
		try {
			DataDefinition place = new DataDefinition("place", DataType.STRING);
			DataDefinition hour = new DataDefinition("hour", DataType.INT);
			KokoEndpoint endpoint = new KokoEndpoint("ExampleApp",
					EnumSet.of(EmotionType.HAPPY, EmotionType.SAD, EmotionType.ANGRY),
					Arrays.asList(place, hour));
			endpoint.setHostName("localhost:" + server.getPort());
			
			System.out.println("testServer: " + endpoint.testServer("localhost:" + server.getPort()));
			System.out.println("initialize: " + endpoint.initialize("user1", "Ada", "Lovelace"));
			
			List<DataInstance> morningAtHome = Arrays.asList(new DataInstance(place, "home"), new DataInstance(hour, 8));
			List<DataInstance> morningAtWork = Arrays.asList(new DataInstance(place, "work"), new DataInstance(hour, 8));
			List<DataInstance> eveningAtWork = Arrays.asList(new DataInstance(place, "work"), new DataInstance(hour, 19));
			endpoint.sendEvent(morningAtHome, EmotionType.HAPPY);
			endpoint.sendEvent(morningAtWork, EmotionType.SAD);
			endpoint.sendEvent(eveningAtWork, EmotionType.ANGRY);
			// This is sent without an emotion, so it becomes user1's latest event.
			endpoint.sendEvent(morningAtWork, null);
			System.out.println("sendEvent: 3 labelled events and 1 unlabelled event sent");
			
			// Under the stub's rule, (work, 19) shares both values only with the ANGRY event, so
			// ANGRY gets 1.0 and HAPPY and SAD get 0.0.
			System.out.println("getPredictedEmotion(work, 19): "
					+ endpoint.getPredictedEmotion(eveningAtWork).getEmotions());
			// The latest event, (work, 8), shares two values with the SAD event and one with each
			// of the others, so SAD gets 1.0.
			System.out.println("getCurrentEmotion: " + endpoint.getCurrentEmotion().getEmotions());
		} finally {
			server.stop();
		}
	}
}
