// Stand-in for the service-button backend, which can't be had here. The buttons at the tables are
// devices that publish "/servicebutton/table/add" (and remove) with the request's text; this
// backend keeps the open requests from the add and remove topics and answers a terminal's
// initialListRequest (/servicebutton/table/c/... or /r/..., as the app builds them) with the
// requests joined by ";" on that terminal's /servicebutton/table/<clientId>/initialListResponse.
// It also starts the MQTT broker they all use: Moquette, in this JVM, on 127.0.0.1.
// Start: java stubs.ServiceButtonBackend PORT
package stubs;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class ServiceButtonBackend {

    private final Server broker = new Server();
    private final MqttClient client;
    public final String uri;
    /** The open requests, oldest first. */
    public final List<String> requests = new ArrayList<>();
    /** How many initial list requests came in. */
    public volatile int listRequests;

    public ServiceButtonBackend(int port) throws IOException, MqttException {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("allow_anonymous", "true");
        // Moquette sends CONNACK before it marks the connection as connected, and drops a
        // connection whose SUBSCRIBE comes in before that; it reports the connection to its
        // interceptors after marking it, so the backend subscribes once it is reported.
        CountDownLatch connected = new CountDownLatch(1);
        broker.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "servicebutton-backend";
            }

            @Override
            public void onConnect(InterceptConnectMessage msg) {
                if (msg.getClientID().equals(getID())) connected.countDown();
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }
        }));
        uri = "tcp://127.0.0.1:" + port;
        client = new MqttClient(uri, "servicebutton-backend", new MemoryPersistence());
        client.connect();
        try {
            if (!connected.await(30, TimeUnit.SECONDS)) throw new IOException("the broker did not report the backend's connection");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        client.subscribe("/servicebutton/table/#", (topic, message) -> handle(topic, new String(message.getPayload(), StandardCharsets.UTF_8)));
    }

    public static void main(String[] args) throws Exception {
        ServiceButtonBackend backend = new ServiceButtonBackend(Integer.parseInt(args[0]));
        System.out.println("MQTT broker and service-button backend at " + backend.uri);
    }

    private void handle(String topic, String text) throws MqttException {
        if (topic.equals("/servicebutton/table/add")) {
            synchronized (requests) {
                if (!requests.contains(text)) requests.add(text);
            }
        } else if (topic.equals("/servicebutton/table/remove")) {
            synchronized (requests) {
                requests.remove(text);
            }
        } else if (topic.endsWith("/initialListRequest")) {
            String[] levels = topic.split("/");
            String clientId = levels[levels.length - 2];
            String list;
            synchronized (requests) {
                list = String.join(";", requests);
            }
            listRequests++;
            // paho's callback thread can't publish; hand the reply to another thread
            new Thread(() -> {
                try {
                    client.publish("/servicebutton/table/" + clientId + "/initialListResponse", list.getBytes(StandardCharsets.UTF_8), 0, false);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    /** A service button at a table: publishes a message the way the device does. */
    public void press(String topic, String text) throws MqttException {
        client.publish(topic, new MqttMessage(text.getBytes(StandardCharsets.UTF_8)));
    }

    public void stop() throws MqttException {
        client.disconnect();
        client.close();
        broker.stopServer();
    }
}
