/*
 * Tests the service-button link over MQTT against a ServiceButtonBackend on a free local port. The
 * app connects at start and loads the open requests. It then follows add and remove messages,
 * removes requests from the list screen and disconnects on Quit. Requests are pressed on the
 * backend, and each test waits on the floor plan's button text, which carries the count. Before
 * each test the Paho MqttService is bound by hand; after it, the client is disconnected and the
 * backend stopped.
 */
package evvivo.androidmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.ServiceButtonBackend;

@RunWith(RobolectricTestRunner.class)
public class MqttTest extends AppTestSupport {

    ServiceButtonBackend backend;

    @Before
    public void startBroker() throws Exception {
        // Port 0 lets the system pick a free port; closing the socket releases it for the backend.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        backend = new ServiceButtonBackend(port);
        // the host's part: Robolectric binds no service by itself
        Application app = RuntimeEnvironment.getApplication();
        // Registers the binder of a created MqttService under its component name, so the app's
        // bindService call gets it back.
        IBinder binder = Robolectric.buildService(MqttService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), binder);
    }

    @After
    public void stopBroker() throws Exception {
        // as Quit does, so that no callback of this test's client reaches the next test
        if (Globals.MqttClient != null && Globals.MqttClient.isConnected()) BaseActivity.DisconnectMqtt();
        // Stopping the backend only after the client has disconnected keeps the disconnect from
        // failing mid-way.
        backend.stop();
    }

    AndroidMenuActivity startWithBroker() throws Exception {
        enterSettings("DEBUG");
        // The broker URI goes in a second save, after the first save has filled in the other
        // settings.
        changeSetting(R.id.tbMqttServerUri, backend.uri);
        return startApp();
    }

    @Test
    public void startConnectsAndShowsTheOpenRequests() throws Exception {
        backend.press("/servicebutton/table/add", "Tafel 3: rekening");
        backend.press("/servicebutton/table/add", "Tafel 5: water");
        // Waiting until the backend holds both requests makes sure they are in the list the app
        // fetches at start.
        waitUntil(() -> backend.requests.size() == 2);
        AndroidMenuActivity floorPlan = startWithBroker();
        Button requests = floorPlan.findViewById(R.id.btnShowServiceButtonRequests);
        waitUntil(() -> requests.getText().toString().equals("Service verzoeken (2)"));
        // The requests keep the order in which they were received.
        assertEquals("Tafel 3: rekening", Globals.serviceButtonRequests.get(0));
        assertTrue(Globals.MqttClient.isConnected());
    }

    @Test
    public void addAndRemoveMessagesReachTheFloorPlan() throws Exception {
        AndroidMenuActivity floorPlan = startWithBroker();
        // the app subscribes to add and remove before it asks for the list
        waitUntil(() -> backend.listRequests == 1);
        Button requests = floorPlan.findViewById(R.id.btnShowServiceButtonRequests);
        backend.press("/servicebutton/table/add", "Tafel 1");
        waitUntil(() -> requests.getText().toString().equals("Service verzoeken (1)"));
        // Each add shows this toast and makes Globals.vibrator vibrate for 500 ms.
        assertTrue(ShadowToast.showedToast("  service verzoek ontvangen"));
        assertEquals(500, shadowOf(Globals.vibrator).getMilliseconds());
        // Adding Tafel 1 again is not counted: with Tafel 10 the count is 2, not 3.
        backend.press("/servicebutton/table/add", "Tafel 1");
        backend.press("/servicebutton/table/add", "Tafel 10");
        waitUntil(() -> requests.getText().toString().equals("Service verzoeken (2)"));

        // A remove drops the request whose text matches exactly, leaving Tafel 10 as the first
        // entry.
        backend.press("/servicebutton/table/remove", "Tafel 1");
        waitUntil(() -> requests.getText().toString().equals("Service verzoeken (1)"));
        assertEquals("Tafel 10", Globals.serviceButtonRequests.get(0));
    }

    @Test
    public void theFloorPlanShownAgainAfterAScreenAboveItClosesCountsTheRequests() throws Exception {
        enterSettings("DEBUG");
        changeSetting(R.id.tbMqttServerUri, backend.uri);
        SplashWindow splash = Robolectric.buildActivity(SplashWindow.class).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Controllers let the test pause and resume the floor plan in the order the host would,
        // with ShowPeople shown above it.
        ActivityController<AndroidMenuActivity> floorPlan = Robolectric.buildActivity(AndroidMenuActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        waitUntil(() -> backend.listRequests == 1);

        WifiAndMenuTest.select(floorPlan.get(), "Bediende");
        floorPlan.pause();
        ActivityController<ShowPeople> people = Robolectric.buildActivity(ShowPeople.class, shadowOf(floorPlan.get()).getNextStartedActivity()).setup();
        GridView waiters = people.get().findViewById(R.id.gvPeople);
        waiters.performItemClick(waiters.getAdapter().getView(1, null, waiters), 1, 0);
        people.pause();
        floorPlan.resume();
        // The screen above is destroyed only after the floor plan has resumed; an add after that
        // must still raise the count.
        people.stop().destroy();

        Button requests = floorPlan.get().findViewById(R.id.btnShowServiceButtonRequests);
        backend.press("/servicebutton/table/add", "Tafel 4: ober");
        waitUntil(() -> requests.getText().toString().equals("Service verzoeken (1)"));
    }

    @Test
    public void requestsScreenRemovesARowForEveryTerminalAndCloses() throws Exception {
        backend.press("/servicebutton/table/add", "Tafel 3: rekening");
        backend.press("/servicebutton/table/add", "Tafel 5: water");
        waitUntil(() -> backend.requests.size() == 2);
        AndroidMenuActivity floorPlan = startWithBroker();
        waitUntil(() -> Globals.serviceButtonRequests.size() == 2);
        floorPlan.findViewById(R.id.btnShowServiceButtonRequests).performClick();
        ServiceButtonListActivity screen = next(floorPlan, ServiceButtonListActivity.class);
        ListView list = screen.findViewById(R.id.serviceButtonCompleteList);
        assertEquals(2, list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Tafel 3: rekening", ((TextView) row.findViewById(R.id.serviceButtonListTV)).getText().toString());
        // The remove button publishes the row text, after which the row leaves both the screen's
        // list and the backend's list.
        row.findViewById(R.id.serviceButtonReqRemove).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        waitUntil(() -> backend.requests.size() == 1);
        assertEquals("Tafel 5: water", backend.requests.get(0));

        screen.findViewById(R.id.btnCloseServiceButtonListActivity).performClick();
        assertTrue(screen.isFinishing());
        // Closing the screen finishes it and opens the floor plan again.
        next(screen, AndroidMenuActivity.class);
    }

    @Test
    public void quitDisconnects() throws Exception {
        backend.press("/servicebutton/table/add", "Tafel 3: rekening");
        waitUntil(() -> backend.requests.size() == 1);
        AndroidMenuActivity floorPlan = startWithBroker();
        waitUntil(() -> Globals.serviceButtonRequests.size() == 1);
        WifiAndMenuTest.select(floorPlan, "Quit");
        assertTrue(floorPlan.isFinishing());
        // Quit clears the requests at once.
        assertTrue(Globals.serviceButtonRequests.isEmpty());
        // The disconnect finishes asynchronously, so the test waits for it.
        waitUntil(() -> !Globals.MqttClient.isConnected());
    }

    /**
     * With an empty broker URI, no client is made, the requests button is GONE and the floor plan
     * stays open.
     */
    @Test
    public void anEmptyUriSavedOnTheSettingsScreenStartsWithoutMqtt() {
        enterSettings("DEBUG");
        AndroidMenuActivity floorPlan = startApp();
        assertNull(Globals.MqttClient);
        assertEquals(View.GONE, floorPlan.findViewById(R.id.btnShowServiceButtonRequests).getVisibility());
        assertFalse(floorPlan.isFinishing());
    }
}
