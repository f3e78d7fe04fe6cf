package com.yz.oaserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the OA server replacement: path, query, headers and body, with the body readers the app's calls
 * need (JSON, form-urlencoded for the OAuth2 token call, multipart for uploads).
 */
class Request {

    final String path;
    final Map<String, String> query;
    final byte[] body;
    /**
     * The web application's folder ("app/", "oa/") of a request that came as a proxy request (an absolute URL, for
     * the fixed addresses the app names); "" for a request to this server's root. The path is what follows it.
     */
    final String folder;
    private final HttpExchange exchange;

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        String p = exchange.getRequestURI().getPath();
        p = p.startsWith("/") ? p.substring(1) : p;
        this.folder = exchange.getRequestURI().isAbsolute() ? p.substring(0, p.indexOf('/') + 1) : "";
        this.path = p.substring(folder.length());
        this.query = decodePairs(exchange.getRequestURI().getRawQuery());
        this.body = readAll(exchange.getRequestBody());
    }

    String header(String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    String query(String name) {
        String value = query.get(name);
        return value == null ? "" : value;
    }

    /** Host name the client used to reach this server (without the port); this server's own for a proxy request. */
    String host() {
        String host = header("Host");
        if (host.isEmpty() || exchange.getRequestURI().isAbsolute()) {
            return exchange.getLocalAddress().getHostString();
        }
        int colon = host.lastIndexOf(':');
        return colon > 0 && !host.endsWith("]") ? host.substring(0, colon) : host;
    }

    /** The address the client reached this server's root at: the web application's folder of a proxy request. */
    String base() {
        return "http://" + header("Host") + "/" + folder;
    }

    JsonObject json() {
        if (body.length == 0) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    Map<String, String> form() {
        return decodePairs(new String(body, StandardCharsets.UTF_8));
    }

    boolean isMultipart() {
        return header("Content-Type").toLowerCase().startsWith("multipart/form-data");
    }

    /** The parts of a multipart/form-data body. */
    List<Part> parts() {
        List<Part> parts = new ArrayList<>();
        String boundary = param(header("Content-Type"), "boundary");
        if (boundary.isEmpty()) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + headerEnd.length;
            int contentEnd = Math.max(contentStart, next - 2);
            parts.add(new Part(headers, Arrays.copyOfRange(body, contentStart, contentEnd)));
            pos = next;
        }
        return parts;
    }

    static class Part {
        final String name;
        final String fileName;
        final byte[] content;

        Part(String headers, byte[] content) {
            String disposition = "";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    disposition = line.substring(line.indexOf(':') + 1);
                }
            }
            this.name = param(disposition, "name");
            this.fileName = param(disposition, "filename");
            this.content = content;
        }

        String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    /** Value of a {@code key=value} parameter in a header such as Content-Type or Content-Disposition. */
    static String param(String header, String key) {
        for (String item : header.split(";")) {
            String[] pair = item.trim().split("=", 2);
            if (pair.length == 2 && pair[0].trim().equalsIgnoreCase(key)) {
                String value = pair[1].trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return "";
    }

    static String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static Map<String, String> decodePairs(String text) {
        Map<String, String> pairs = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return pairs;
        }
        for (String item : text.split("&")) {
            String[] pair = item.split("=", 2);
            pairs.put(urlDecode(pair[0]), pair.length > 1 ? urlDecode(pair[1]) : "");
        }
        return pairs;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
