package com.yz.oaserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * OA server replacement for the yzoa app.
 *
 * The OA server the app was written against cannot be had; this is a small working stand-in for it, written from
 * the app's callers (retrofit/ApiService, retrofit/ApiServiceManager and the URLs the app builds itself). It answers
 * every path of ApiService and the full URLs (OASoft/findPublicKey, OASoft/login/getAppinfo, OASoft/findWebVersion,
 * OASoft/findPatchVersion, the test-model and module URLs of the former mock hosts, uploads and downloads), computing
 * each reply from the request and from its data file, stubs/server/data.json. Its online OAPlus pages and its web
 * packages come from the app's own web root, src/main/assets/www (server.webRoot of the data file).
 *
 * Beside it runs the MQTT broker the app's push service connects to ({@link MqttBroker}, Moquette in-process on
 * 127.0.0.1: at the data file's server.mqttPort, or at the system property oaserver.mqttPort where it is set, or at a
 * free port when the server's port is 0 or that property is 0); the server hands its address out as mqttHost and
 * publishes its push messages there.
 *
 * It listens on 127.0.0.1 only. Start: {@code java -cp <classes>:<gson>:<moquette-broker and its jars> com.yz.oaserver.OaServer [port]}
 * (default port 18080); in-process: {@link #start(int)} / {@link #stop()}. The data file is read from the system
 * property {@code oaserver.data}, else from stubs/server/data.json under the working directory, else from the
 * classpath resource /data.json. All state (tokens, read states, uploads, bindings) lives in memory and starts
 * afresh from the data file on every start.
 */
public class OaServer {

    public static final int DEFAULT_PORT = 18080;

    private static HttpServer server;

    private static MqttBroker broker;

    private static JsonObject state;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        port = start(port);
        System.out.println("OA server listening on http://127.0.0.1:" + port + "/, MQTT broker on tcp://127.0.0.1:" + broker.port());
    }

    /**
     * Starts the server on 127.0.0.1:port (0 = any free port) and returns the port it listens on.
     */
    public static synchronized int start(int port) throws IOException {
        stop();
        JsonObject data = loadData();
        broker = new MqttBroker(port == 0 ? 0 : Integer.getInteger("oaserver.mqttPort",
                data.getAsJsonObject("server").get("mqttPort").getAsInt()));
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.createContext("/", new OaHandler(data, broker));
        httpServer.start();
        server = httpServer;
        state = data;
        return httpServer.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (broker != null) {
            broker.stop();
            broker = null;
        }
    }

    /** The running server's data tree, as its requests have changed it (for the tests to look at). */
    public static synchronized JsonObject state() {
        return state;
    }

    private static JsonObject loadData() throws IOException {
        String path = System.getProperty("oaserver.data", "stubs/server/data.json");
        File file = new File(path);
        InputStream in = file.isFile() ? new FileInputStream(file) : OaServer.class.getResourceAsStream("/data.json");
        if (in == null) {
            throw new IOException("data file not found: " + file.getAbsolutePath());
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
