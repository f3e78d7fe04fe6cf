package com.yz.oaserver;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The MQTT broker beside the OA server replacement: Moquette (io.moquette:moquette-broker) in-process on 127.0.0.1,
 * in memory only. The app's push service (service/MQTTService) connects to the address the server hands out as
 * checkServerSetting's mqttHost and subscribes to base/topic/&lt;userID&gt;; the server publishes its push messages
 * there.
 */
class MqttBroker {

    static final String TOPIC = "base/topic/";

    private final Server server = new Server();

    /** Starts the broker on 127.0.0.1:port (0 = any free port). */
    MqttBroker(int port) throws IOException {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        config.setProperty("netty.mqtt.message_size", String.valueOf(64 * 1024));
        server.startServer(new MemoryConfig(config));
    }

    int port() {
        return server.getPort();
    }

    /** Publishes a push message (JSON) to the user's topic. */
    void publish(String userId, String json) {
        server.internalPublish(MqttMessageBuilders.publish()
                .topicName(TOPIC + userId)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false)
                .payload(Unpooled.copiedBuffer(json, StandardCharsets.UTF_8))
                .build(), "oaserver");
    }

    /** Stops the broker; Netty's graceful shutdown waits out its quiet period (2 s), so it ends on a thread of its own. */
    void stop() {
        new Thread(server::stopServer, "mqtt-broker-stop").start();
    }
}
