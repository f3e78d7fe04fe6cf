/*
 * Answers the app's HTTP requests from an in-memory JSON data tree. handle passes each exchange to
 * route, which first serves the paths open without login. For a fixed list of other paths it then
 * requires a live token issued by getToken, sent as a Bearer header or an access_token query
 * value, and answers 401 when that token is missing or expired. Any other path falls back to
 * staticFile. The handlers read and change the shared data tree and the token and attachment maps,
 * and sendNetCall and updateAllMsgInfo also publish JSON payloads through the MQTT broker.
 */
package com.yz.oaserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

/**
 * Routing and work of the OA server replacement (see {@link OaServer}). One method per path of the app's
 * retrofit/ApiService and per full URL the app builds; the data file's tree is the server's state and is changed in
 * place (read states, reminders, attachment style, device bindings, new coordination messages). Requests are handled
 * one at a time on the server's dispatcher thread.
 */
class OaHandler implements HttpHandler {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final KeyPair keyPair;
    /** access token -> {userID, expiry millis} */
    private final Map<String, Object[]> tokens = new HashMap<>();
    /** attachmentId -> {fileName, bytes} */
    private final Map<String, Object[]> attachments = new HashMap<>();
    private int sequence;
    private final MqttBroker broker;

    OaHandler(JsonObject data, MqttBroker broker) {
        this.data = data;
        this.broker = broker;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            this.keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement e : array(data, "attachments")) {
            JsonObject a = e.getAsJsonObject();
            attachments.put(str(a, "attachmentId"),
                    new Object[]{str(a, "fileName"), str(a, "content").getBytes(StandardCharsets.UTF_8)});
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(new Request(exchange));
        } catch (RuntimeException e) {
            reply = Reply.json(400, message("请求无法处理: " + e));
        }
        if (reply.status == 401) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
        }
        if (reply.fileName != null) {
            exchange.getResponseHeaders().set("Content-Disposition",
                    "attachment; filename*=UTF-8''" + URLEncoder.encode(reply.fileName, "UTF-8").replace("+", "%20"));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Request r) {
        switch (r.path) {
            case "OASoft/findPublicKey":
                return findPublicKey();
            case "OASoft/login/getAppinfo":
                return getAppinfo(r);
            case "checkBindStatus":
                return checkBindStatus(r);
            case "getToken":
                return getToken(r);
            case "OASoft/findWebVersion":
                return findWebVersion();
            case "OASoft/findPatchVersion":
                return findPatchVersion();
            case "getMobileTypeVersion":
                return getMobileTypeVersion(r);
            case "getModuleListById":
                return getModuleListById(r);
            case "addAppInfo":
                return addAppInfo(r);
            case "getNewsSummary":
                return getNewsSummary(r);
            case "getNewsDetail":
                return getNewsDetail(r);
            case "yz8/api/zhxt/getTestModelUI":
                return Reply.json(200, result(200, "获取成功", data.get("testModel")));
            case "OASoft/Attachment/SaveDocument":
                return saveDocument(r);
            case "download/download.action":
                return download(r);
            default:
                break;
        }
        JsonObject user = user(r);
        switch (r.path) {
            case "queryByUser":
            case "getDepartAndUserDatas":
            case "getMessageList":
            case "updateMsgInfo":
            case "getMessageInfo":
            case "updateAllMsgInfo":
            case "getModuleList":
            case "getModuleListByGroup":
            case "app/api/login/getMyModules":
            case "getUnreadCounts":
            case "getPortalInfo":
            case "getChannelData":
            case "sendNetCall":
            case "getMessageReminders":
            case "updateMessageReminder":
            case "updateAttachmentStyle":
            case "OASoft/Attachment/UploadFile":
            case "OASoft/Attachment/UploadFileForBlock":
                if (user == null) {
                    return Reply.json(401, oauthError("invalid_token", "登录已过期，请重新登录"));
                }
                break;
            default:
                return staticFile(r.path);
        }
        switch (r.path) {
            case "queryByUser":
                return queryByUser(user);
            case "getDepartAndUserDatas":
                return getDepartAndUserDatas(r);
            case "getMessageList":
                return getMessageList(r);
            case "updateMsgInfo":
                return updateMsgInfo(r);
            case "getMessageInfo":
                return getMessageInfo(r, user);
            case "updateAllMsgInfo":
                return updateAllMsgInfo(r, user);
            case "getModuleList":
                return modules(flatten(moduleTree(user), new JsonArray()));
            case "getModuleListByGroup":
            case "app/api/login/getMyModules":
                return modules(moduleTree(user));
            case "getUnreadCounts":
                return getUnreadCounts(user);
            case "getPortalInfo":
                return Reply.json(200, result2(200, "", visible(array(data, "portal"), user)));
            case "getChannelData":
                return getChannelData(r, user);
            case "sendNetCall":
                return sendNetCall(r, user);
            case "getMessageReminders":
                return Reply.json(200, result(200, "", reminders(user)));
            case "updateMessageReminder":
                return updateMessageReminder(r, user);
            case "updateAttachmentStyle":
                return updateAttachmentStyle(r, user);
            case "OASoft/Attachment/UploadFile":
                return uploadFile(r);
            default:
                return uploadFileForBlock(r);
        }
    }

    // ---- login: public key, server check, device binding, OAuth2 password grant, user info ----

    private Reply findPublicKey() {
        JsonObject key = new JsonObject();
        key.addProperty("publicKey", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
        JsonArray keys = new JsonArray();
        keys.add(key);
        return Reply.json(200, keys);
    }

    private Reply getAppinfo(Request r) {
        JsonObject params = r.json();
        JsonObject user = userBy("account", str(params, "account"));
        JsonObject result = new JsonObject();
        if (user != null && passwordMatches(user, decrypt(str(params, "password")))) {
            result.addProperty("status", "1");
            result.addProperty("message", "服务器验证成功");
            result.addProperty("mqttHost", "tcp://" + r.host() + ":" + broker.port());
        } else {
            result.addProperty("status", "0");
            result.addProperty("message", "账号或者密码错误");
        }
        return Reply.json(200, result);
    }

    private Reply checkBindStatus(Request r) {
        JsonObject params = r.json();
        JsonObject user = userBy("account", str(params, "account"));
        String deviceId = str(params, "deviceId");
        JsonObject result = new JsonObject();
        if (user == null) {
            result.addProperty("equipmentValidation", "1");
            result.addProperty("haveVerifiedEquipment", "0");
            result.addProperty("message", "账号不存在");
        } else if (!user.has("bindDevice") || !user.get("bindDevice").getAsBoolean()) {
            result.addProperty("equipmentValidation", "0");
            result.addProperty("haveVerifiedEquipment", "0");
            result.addProperty("message", "无需验证设备");
        } else {
            JsonArray devices = array(user, "devices");
            if (devices.size() == 0 && !deviceId.isEmpty()) {
                devices.add(deviceId);
            }
            boolean bound = devices.contains(new JsonPrimitive(deviceId));
            result.addProperty("equipmentValidation", "1");
            result.addProperty("haveVerifiedEquipment", bound ? "1" : "0");
            result.addProperty("message", bound ? "验证设备成功" : "该账号已绑定其他设备，请使用已绑定的设备登录");
        }
        return Reply.json(200, result);
    }

    private Reply getToken(Request r) {
        Map<String, String> form = r.form();
        boolean clientOk = false;
        for (JsonElement e : array(object(data, "server"), "clients")) {
            JsonObject client = e.getAsJsonObject();
            clientOk |= str(client, "client_id").equals(form.get("client_id"))
                    && str(client, "client_secret").equals(form.get("client_secret"));
        }
        if (!clientOk) {
            return Reply.json(401, oauthError("invalid_client", "客户端认证失败"));
        }
        if (!"password".equals(form.get("grant_type"))) {
            return Reply.json(400, oauthError("unsupported_grant_type", "不支持的授权类型"));
        }
        // username = account + "$" + RSA(password + timestamp); password = SHA-1(password), upper case
        String username = form.containsKey("username") ? form.get("username") : "";
        int dollar = username.lastIndexOf('$');
        JsonObject user = dollar > 0 ? userBy("account", username.substring(0, dollar)) : null;
        if (user == null || !passwordMatches(user, decrypt(username.substring(dollar + 1)))
                || !sha1(str(user, "password")).equalsIgnoreCase(form.get("password"))) {
            return Reply.json(400, oauthError("invalid_grant", "账号或者密码错误"));
        }
        long seconds = object(data, "server").get("tokenSeconds").getAsLong();
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Object[]{str(user, "userID"), System.currentTimeMillis() + seconds * 1000});
        JsonObject result = new JsonObject();
        result.addProperty("access_token", token);
        result.addProperty("token_type", "bearer");
        result.addProperty("expires_in", seconds);
        return Reply.json(200, result);
    }

    private Reply queryByUser(JsonObject user) {
        JsonObject department = find(array(data, "departments"), "deptID", str(user, "deptId"));
        JsonObject result = new JsonObject();
        result.addProperty("appUID", str(user, "userID"));
        result.addProperty("appUAC", str(user, "account"));
        result.addProperty("appUNM", str(user, "userName"));
        result.addProperty("appDepM", department == null ? "" : str(department, "deptName"));
        result.addProperty("userImage", str(user, "picUrl"));
        result.addProperty("headPhoto", str(user, "midPicUrl"));
        result.addProperty("attachmentStyle", str(user, "attachmentStyle"));
        return Reply.json(200, result);
    }

    /** The user of the request's access token (Authorization: Bearer, or access_token in the query), or null. */
    private JsonObject user(Request r) {
        String authorization = r.header("Authorization");
        String token = authorization.regionMatches(true, 0, "Bearer ", 0, 7) ? authorization.substring(7).trim() : "";
        if (token.isEmpty()) {
            token = r.query("access_token");
        }
        Object[] session = tokens.get(token);
        if (session == null || (Long) session[1] < System.currentTimeMillis()) {
            return null;
        }
        return userBy("userID", (String) session[0]);
    }

    private boolean passwordMatches(JsonObject user, String decrypted) {
        String password = str(user, "password");
        return decrypted != null && decrypted.startsWith(password)
                && decrypted.substring(password.length()).matches("\\d+");
    }

    private String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- contacts ----

    private Reply getDepartAndUserDatas(Request r) {
        String rootId = str(r.json(), "rootId");
        Set<String> deptIds = new HashSet<>();
        JsonArray departments = new JsonArray();
        for (JsonElement e : array(data, "departments")) {
            JsonObject d = e.getAsJsonObject();
            if (rootId.isEmpty() || "root".equals(rootId) || isWithin(d, rootId)) {
                deptIds.add(str(d, "deptID"));
                departments.add(d);
            }
        }
        JsonArray users = new JsonArray();
        for (JsonElement e : array(data, "users")) {
            JsonObject u = e.getAsJsonObject();
            if (deptIds.contains(str(u, "deptId"))) {
                JsonObject contact = new JsonObject();
                for (String key : new String[]{"userID", "userName", "deptId", "posiName", "isParttime", "picUrl", "midPicUrl"}) {
                    contact.addProperty(key, str(u, key));
                }
                users.add(contact);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("users", GSON.toJson(users));
        result.addProperty("departments", GSON.toJson(departments));
        return Reply.json(200, result);
    }

    private boolean isWithin(JsonObject department, String rootId) {
        for (JsonObject d = department; d != null; d = find(array(data, "departments"), "deptID", str(d, "deptParentID"))) {
            if (str(d, "deptID").equals(rootId)) {
                return true;
            }
        }
        return false;
    }

    // ---- messages ----

    private Reply getMessageList(Request r) {
        JsonObject params = r.json();
        String userId = str(params, "user_id");
        if (userBy("userID", userId) == null) {
            return Reply.json(200, result(404, "用户不存在", new JsonArray()));
        }
        long endTime = params.has("endTime") ? params.get("endTime").getAsLong() : 0;
        int setload = params.has("setload") ? params.get("setload").getAsInt() : -1;
        int pageSize = params.has("pageSize") && params.get("pageSize").getAsInt() > 0 ? params.get("pageSize").getAsInt() : 10;
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(data, "messages")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject receiver = find(array(m, "receivers"), "userId", userId);
            long sendTime = m.get("sendTime").getAsLong();
            // setload 1: the page older than endTime; otherwise the newest, or those newer than endTime
            if (receiver == null || (endTime > 0 && (setload == 1 ? sendTime >= endTime : sendTime <= endTime))) {
                continue;
            }
            JsonObject item = new JsonObject();
            for (String key : new String[]{"msgId", "title", "moduId", "callID", "callType", "msgUrl"}) {
                item.addProperty(key, str(m, key));
            }
            item.addProperty("sendTime", sendTime);
            item.addProperty("msgReceiveId", str(receiver, "msgReceiveId"));
            item.addProperty("readState", str(receiver, "readState"));
            JsonObject sender = userBy("userID", str(m, "sendUserId"));
            item.addProperty("sendUserName", sender == null ? "" : str(sender, "userName"));
            list.add(item);
        }
        list.sort(Comparator.comparingLong((JsonObject o) -> o.get("sendTime").getAsLong()).reversed());
        JsonArray page = new JsonArray();
        for (JsonObject item : list.subList(0, Math.min(pageSize, list.size()))) {
            page.add(item);
        }
        return Reply.json(200, result(200, "获取消息列表成功", page));
    }

    private Reply getMessageInfo(Request r, JsonObject user) {
        JsonObject params = r.json();
        String callId = str(params, "CallID");
        for (JsonElement e : array(data, "messages")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject receiver = find(array(m, "receivers"), "userId", str(user, "userID"));
            if (receiver != null && str(m, "msgUrl").equals(str(params, "msgUrl"))
                    && (callId.isEmpty() || callId.equals(str(m, "callID")))) {
                JsonObject info = object(m, "info").deepCopy();
                info.addProperty("title", str(m, "title"));
                info.addProperty("callId", str(m, "callID"));
                info.addProperty("haveRead", str(receiver, "readState"));
                if (str(info, "busType").isEmpty()) {
                    info.addProperty("busType", str(m, "callType"));
                }
                return Reply.json(200, info);
            }
        }
        return Reply.json(404, message("消息不存在"));
    }

    private Reply updateMsgInfo(Request r) {
        String msgReceiveId = str(r.json(), "msgReceiveId");
        for (JsonElement e : array(data, "messages")) {
            JsonObject receiver = find(array(e.getAsJsonObject(), "receivers"), "msgReceiveId", msgReceiveId);
            if (receiver != null) {
                receiver.addProperty("readState", "1");
                return Reply.json(200, result(200, "更新消息状态成功", new JsonPrimitive(msgReceiveId)));
            }
        }
        return Reply.json(200, result(404, "消息不存在", null));
    }

    private Reply updateAllMsgInfo(Request r, JsonObject user) {
        JsonObject params = r.json();
        String userId = str(user, "userID");
        if (!userId.equals(str(params, "userId"))) {
            return Reply.json(200, result(403, "无权更新其他用户的消息", null));
        }
        long sendTimeLong = params.has("sendTimeLong") ? params.get("sendTimeLong").getAsLong() : 0;
        int count = 0;
        for (JsonElement e : array(data, "messages")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject receiver = find(array(m, "receivers"), "userId", userId);
            if (receiver != null && "0".equals(str(receiver, "readState"))
                    && (sendTimeLong <= 0 || m.get("sendTime").getAsLong() <= sendTimeLong)) {
                receiver.addProperty("readState", "1");
                count++;
            }
        }
        // all read: the user's devices clear their message notifications (push messagetype 2)
        JsonObject clear = new JsonObject();
        clear.addProperty("receivinguUserid", userId);
        clear.addProperty("messagetype", 2);
        broker.publish(userId, GSON.toJson(clear));
        return Reply.json(200, result(200, "更新消息状态成功", new JsonPrimitive(String.valueOf(count))));
    }

    private int unreadCount(String userId, String moduId) {
        int count = 0;
        for (JsonElement e : array(data, "messages")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject receiver = find(array(m, "receivers"), "userId", userId);
            if (receiver != null && moduId.equals(str(m, "moduId")) && "0".equals(str(receiver, "readState"))) {
                count++;
            }
        }
        return count;
    }

    // ---- modules, unread counts, reminders, attachment style ----

    /** The module groups the user may see (all groups when user is null), with unread counts on the modules. */
    private JsonArray moduleTree(JsonObject user) {
        JsonArray groups = new JsonArray();
        for (JsonElement e : array(data, "modules")) {
            JsonObject group = e.getAsJsonObject().deepCopy();
            JsonArray sons = visible(array(group, "sonModule"), user);
            for (JsonElement son : sons) {
                son.getAsJsonObject().addProperty("unReadCount",
                        user == null ? 0 : unreadCount(str(user, "userID"), str(son.getAsJsonObject(), "moduId")));
            }
            if (sons.size() > 0) {
                group.add("sonModule", sons);
                groups.add(group);
            }
        }
        return groups;
    }

    private static JsonArray flatten(JsonArray groups, JsonArray into) {
        for (JsonElement e : groups) {
            into.addAll(array(e.getAsJsonObject(), "sonModule"));
        }
        return into;
    }

    private Reply modules(JsonArray moduleInfo) {
        JsonObject modules = new JsonObject();
        modules.add("moduleInfo", moduleInfo);
        return Reply.json(200, result(200, "获取列表成功", modules));
    }

    private Reply getModuleListById(Request r) {
        JsonObject group = find(moduleTree(user(r)), "moduId", r.query("id"));
        if (group == null) {
            return Reply.json(200, result(404, "模块不存在", null));
        }
        return modules(array(group, "sonModule"));
    }

    private Reply getUnreadCounts(JsonObject user) {
        JsonArray counts = new JsonArray();
        for (JsonElement e : flatten(moduleTree(user), new JsonArray())) {
            JsonObject count = new JsonObject();
            count.addProperty("moduId", str(e.getAsJsonObject(), "moduId"));
            count.add("unReadCount", e.getAsJsonObject().get("unReadCount"));
            counts.add(count);
        }
        return Reply.json(200, result(200, "获取未读信息成功", counts));
    }

    /** Reminder switches: one per web module (not the appkey- shortcuts) the user may see. */
    private JsonArray reminders(JsonObject user) {
        JsonArray reminders = new JsonArray();
        for (JsonElement e : flatten(moduleTree(user), new JsonArray())) {
            JsonObject module = e.getAsJsonObject();
            if (str(module, "moduUrl").startsWith("appkey-")) {
                continue;
            }
            String state = str(object(user, "reminders"), str(module, "moduId"));
            JsonObject reminder = new JsonObject();
            reminder.addProperty("moduId", str(module, "moduId"));
            reminder.addProperty("moduName", str(module, "moduName"));
            reminder.addProperty("state", state.isEmpty() ? "1" : state);
            reminders.add(reminder);
        }
        return reminders;
    }

    private Reply updateMessageReminder(Request r, JsonObject user) {
        JsonObject params = r.json();
        String moduId = str(params, "moduId");
        String state = str(params, "state");
        if (!str(user, "userID").equals(str(params, "userId"))) {
            return Reply.json(200, result(403, "无权修改其他用户的设置", null));
        }
        if (find(reminders(user), "moduId", moduId) == null || !(state.equals("0") || state.equals("1"))) {
            return Reply.json(200, result(400, "模块或状态无效", null));
        }
        if (!user.has("reminders")) {
            user.add("reminders", new JsonObject());
        }
        object(user, "reminders").addProperty(moduId, state);
        return Reply.json(200, result(200, "更新消息提醒成功", new JsonPrimitive(state)));
    }

    private Reply updateAttachmentStyle(Request r, JsonObject user) {
        String style = str(r.json(), "attachmentStyle");
        if (!(style.equals("0") || style.equals("1"))) {
            return Reply.json(200, result(400, "附件样式无效", null));
        }
        user.addProperty("attachmentStyle", style);
        return Reply.json(200, result(200, "更新附件样式成功", new JsonPrimitive(style)));
    }

    private Reply addAppInfo(Request r) {
        JsonObject params = r.json();
        JsonObject user = userBy("userID", str(params, "userId"));
        if (user == null) {
            return Reply.json(200, result(404, "用户不存在", null));
        }
        JsonObject appInfo = new JsonObject();
        appInfo.addProperty("targetKey", str(params, "targetKey"));
        appInfo.addProperty("time", System.currentTimeMillis());
        if (!user.has("appInfo")) {
            user.add("appInfo", new JsonArray());
        }
        array(user, "appInfo").add(appInfo);
        return Reply.json(200, result(200, "添加成功", new JsonPrimitive(str(params, "targetKey"))));
    }

    // ---- portal ----

    private Reply getChannelData(Request r, JsonObject user) {
        JsonObject params = r.json();
        String channelId = str(params, "channelId");
        String dsId = str(params, "dsId");
        boolean allowed = false;
        for (JsonElement e : visible(array(data, "portal"), user)) {
            for (JsonElement ds : array(e.getAsJsonObject(), "dsList")) {
                allowed |= channelId.equals(str(ds.getAsJsonObject(), "channelId"))
                        && dsId.equals(str(ds.getAsJsonObject(), "dsid"));
            }
        }
        JsonObject channel = object(object(data, "channels"), channelId);
        if (!allowed || !channel.has(dsId)) {
            return Reply.json(200, result2(allowed ? 404 : 403, allowed ? "数据源不存在" : "无权访问该数据", null));
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : array(channel, dsId)) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            JsonArray readBy = array(item, "readBy");
            item.remove("readBy");
            item.addProperty("hasRead", readBy.contains(new JsonPrimitive(str(user, "userID"))) ? "1" : "0");
            items.add(item);
        }
        return Reply.json(200, result2(200, "获取数据成功", items));
    }

    // ---- coordination ----

    private Reply sendNetCall(Request r, JsonObject user) {
        JsonObject params = r.json();
        JsonArray recipients = array(params, "RecipientList");
        String content = str(params, "SendContent").trim();
        String error = recipients.size() == 0 ? "请选择接收人" : content.isEmpty() ? "协同内容不能为空" : null;
        for (JsonElement e : recipients) {
            if (error == null && userBy("userID", e.getAsString()) == null) {
                error = "接收人不存在: " + e.getAsString();
            }
        }
        for (JsonElement e : array(params, "SlaveList")) {
            String fileId = str(e.getAsJsonObject(), "strfileId");
            if (error == null && !attachments.containsKey(fileId)) {
                error = "附件不存在: " + fileId;
            }
        }
        JsonObject result = new JsonObject();
        if (error != null) {
            result.addProperty("success", "0");
            result.addProperty("mes", error);
            return Reply.json(200, result);
        }
        JsonObject netCall = object(data, "netCall");
        String callId = "call" + System.currentTimeMillis() + "-" + (++sequence);
        JsonObject message = new JsonObject();
        message.addProperty("msgId", "msg-" + callId);
        message.addProperty("moduId", str(netCall, "moduId"));
        message.addProperty("title", content.length() > 30 ? content.substring(0, 30) + "…" : content);
        message.addProperty("content", content);
        message.addProperty("sendUserId", str(user, "userID"));
        message.addProperty("sendTime", System.currentTimeMillis());
        message.addProperty("callID", callId);
        message.addProperty("callType", "netCall");
        message.addProperty("msgUrl", "netCall/detail/" + callId);
        message.addProperty("callSms", params.has("CallSms") ? params.get("CallSms").getAsInt() : 0);
        message.add("attachments", array(params, "SlaveList"));
        JsonObject info = new JsonObject();
        info.addProperty("busType", "netCall");
        info.addProperty("busId", callId);
        info.addProperty("listType", "0");
        info.addProperty("callRefer", GSON.toJson(array(params, "CallIDs")));
        info.addProperty("phoneMsgUrl", str(netCall, "phoneMsgUrl") + callId);
        message.add("info", info);
        JsonArray receivers = new JsonArray();
        for (JsonElement e : recipients) {
            JsonObject receiver = new JsonObject();
            receiver.addProperty("userId", e.getAsString());
            receiver.addProperty("msgReceiveId", callId + "-" + e.getAsString());
            receiver.addProperty("readState", "0");
            receivers.add(receiver);
        }
        message.add("receivers", receivers);
        array(data, "messages").add(message);
        for (JsonElement e : receivers) {
            push(message, e.getAsJsonObject(), user);
        }
        result.addProperty("success", "1");
        result.addProperty("mes", "协同发送成功");
        result.addProperty("list", callId);
        return Reply.json(200, result);
    }

    /**
     * Publishes a new message to its receiver's topic, in the form the app's PushMessageManager reads: the alert,
     * the receiver's unread count, and in MsgDto.JcContent the business content (msgType call, the page url after
     * "@" under the offline web root, its serviceUrl on localhost for the app to put its own server in).
     */
    private void push(JsonObject message, JsonObject receiver, JsonObject sender) {
        String userId = str(receiver, "userId");
        JsonObject module = find(flatten(moduleTree(null), new JsonArray()), "moduId", str(message, "moduId"));
        JsonObject value = new JsonObject();
        value.addProperty("msgId", str(message, "msgId"));
        value.addProperty("callId", str(receiver, "msgReceiveId"));
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("value", value);
        JsonObject listParams = new JsonObject();
        listParams.addProperty("isList", "0");
        JsonObject read = new JsonObject();
        read.addProperty("msgId", str(message, "msgId"));
        read.addProperty("readState", str(receiver, "readState"));
        JsonObject content = new JsonObject();
        content.addProperty("msgType", "call");
        content.addProperty("url", str(message, "msgUrl") + "@file:///android_asset/www/OAPlus/view/"
                + str(object(message, "info"), "phoneMsgUrl").replace("../", "") + "&serviceUrl=http://localhost/");
        content.addProperty("pcMsgUrl", str(message, "msgUrl"));
        content.add("listParams", listParams);
        content.add("jsonObject", new JsonArray());
        content.getAsJsonArray("jsonObject").add(jsonObject);
        content.add("msgs", new JsonArray());
        content.getAsJsonArray("msgs").add(read);
        JsonObject dto = new JsonObject();
        dto.addProperty("JcFromEmpId", str(sender, "userID"));
        dto.addProperty("OaFromEmpId", str(sender, "userID"));
        dto.addProperty("AppId", str(message, "moduId"));
        dto.addProperty("MsgType", "call");
        dto.addProperty("AccessToken", "");
        dto.addProperty("Iwcode", str(message, "callType"));
        dto.addProperty("InvokeType", "mqtt");
        dto.addProperty("JcContent", GSON.toJson(content));
        int notRead = 0;
        for (JsonElement e : flatten(moduleTree(userBy("userID", userId)), new JsonArray())) {
            notRead += e.getAsJsonObject().get("unReadCount").getAsInt();
        }
        JsonObject push = new JsonObject();
        push.addProperty("alertTitle", module == null ? "" : str(module, "moduName"));
        push.addProperty("alertBod", str(sender, "userName") + "：" + str(message, "title"));
        push.addProperty("receivinguUserid", userId);
        push.addProperty("msgId", str(message, "msgId"));
        push.add("MsgDto", dto);
        push.addProperty("messagetype", 0);
        push.addProperty("notReadCount", String.valueOf(notRead));
        broker.publish(userId, GSON.toJson(push));
    }

    // ---- versions: app package, offline web package, patch ----

    private Reply getMobileTypeVersion(Request r) {
        JsonObject params = r.json();
        String current = str(params, "versionName");
        JsonObject newest = null;
        boolean force = false;
        for (JsonElement e : array(data, "appVersions")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("type").getAsInt() != (params.has("type") ? params.get("type").getAsInt() : 0)
                    || !str(v, "packageName").equals(str(params, "packageName"))) {
                continue;
            }
            if (newest == null || compareVersions(str(v, "nativeVersion"), str(newest, "nativeVersion")) > 0) {
                newest = v;
            }
            // a forced version between the client's and the newest makes the update forced
            force |= "1".equals(str(v, "isForce")) && compareVersions(str(v, "nativeVersion"), current) > 0;
        }
        if (newest == null) {
            return Reply.json(404, message("没有该应用的版本信息"));
        }
        JsonObject result = new JsonObject();
        result.addProperty("nativeVersion", str(newest, "nativeVersion"));
        result.addProperty("nativePath", str(newest, "nativePath"));
        result.addProperty("isForce", force ? "1" : "0");
        return Reply.json(200, result);
    }

    private Reply findWebVersion() {
        List<JsonObject> packages = sorted(array(data, "webPackages"), "version");
        if (packages.isEmpty()) {
            return Reply.json(404, message("没有离线包"));
        }
        JsonObject newest = packages.get(packages.size() - 1).deepCopy();
        byte[] file = fileBytes(str(newest, "path"));
        newest.addProperty("fileSize", String.valueOf(file == null ? 0 : file.length));
        if (packages.size() > 1) {
            JsonObject previous = packages.get(packages.size() - 2);
            byte[] previousFile = fileBytes(str(previous, "path"));
            newest.addProperty("preVersion", str(previous, "version"));
            newest.addProperty("preFileSize", String.valueOf(previousFile == null ? 0 : previousFile.length));
        }
        return Reply.json(200, newest);
    }

    private Reply findPatchVersion() {
        List<JsonObject> patches = sorted(array(data, "patches"), "version");
        if (patches.isEmpty()) {
            return Reply.json(404, message("没有补丁"));
        }
        return Reply.json(200, patches.get(patches.size() - 1));
    }

    private static List<JsonObject> sorted(JsonArray items, String versionKey) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : items) {
            list.add(e.getAsJsonObject());
        }
        list.sort((a, b) -> compareVersions(str(a, versionKey), str(b, versionKey)));
        return list;
    }

    /** Compares versions such as "1.0.5" or "1.0.4-2" number by number. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("[.-]");
        String[] y = b.split("[.-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && x[i].matches("\\d+") ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && y[i].matches("\\d+") ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    // ---- news ----

    private Reply getNewsSummary(Request r) {
        String newsId = r.query("newsId");
        int size = r.query("size").matches("\\d+") ? Integer.parseInt(r.query("size")) : 20;
        JsonObject result = new JsonObject();
        if (object(data, "news").has(newsId)) {
            JsonArray summaries = new JsonArray();
            for (JsonElement e : array(object(data, "news"), newsId)) {
                if (summaries.size() < size) {
                    JsonObject summary = e.getAsJsonObject().deepCopy();
                    summary.remove("body");
                    summary.remove("img");
                    summaries.add(summary);
                }
            }
            result.add(newsId, summaries);
        }
        return Reply.json(200, result);
    }

    private Reply getNewsDetail(Request r) {
        String postId = r.query("newsId");
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> channel : object(data, "news").entrySet()) {
            JsonObject article = find(channel.getValue().getAsJsonArray(), "postid", postId);
            if (article != null) {
                JsonObject detail = new JsonObject();
                for (String key : new String[]{"title", "source", "ptime", "body"}) {
                    detail.addProperty(key, str(article, key));
                }
                detail.add("img", article.get("img")); // as the data holds it: none when it has no pictures
                result.add(postId, detail);
            }
        }
        return Reply.json(200, result);
    }

    // ---- uploads and downloads ----

    /** Raw upload (body = the file; name in the UploadFileName header), answered as an UploadFileBean. */
    private Reply uploadFile(Request r) {
        String name = Request.urlDecode(r.header("UploadFileName"));
        byte[] content = r.body;
        if (r.isMultipart()) {
            for (Request.Part part : r.parts()) {
                if (!part.fileName.isEmpty()) {
                    name = part.fileName;
                    content = part.content;
                }
            }
        }
        if (name.isEmpty()) {
            name = "file";
        }
        String id = store(name, content);
        String url = downloadPath(id, name);
        JsonObject result = new JsonObject();
        result.addProperty("attachmentId", id);
        result.addProperty("fileName", name);
        result.addProperty("fileRealName", name);
        result.addProperty("fileExtension", extension(name));
        result.addProperty("docType", extension(name));
        result.addProperty("realUrl", url);
        result.addProperty("webUrl", r.base() + url);
        result.addProperty("localUrl", r.base() + url);
        result.addProperty("previewDocPath", url);
        return Reply.json(200, result);
    }

    /** Multipart upload with the file in "data" and its name in "name", answered as an UploadFileForBlockBean. */
    private Reply uploadFileForBlock(Request r) {
        String name = "";
        byte[] content = null;
        for (Request.Part part : r.parts()) {
            if ("data".equals(part.name)) {
                content = part.content;
                name = name.isEmpty() ? part.fileName : name;
            } else if ("name".equals(part.name)) {
                name = part.text();
            }
        }
        if (content == null) {
            return Reply.json(400, message("缺少上传文件"));
        }
        String id = store(name, content);
        JsonObject file = new JsonObject();
        file.addProperty("attachmentId", id);
        file.addProperty("name", name);
        file.addProperty("url", downloadPath(id, name));
        file.addProperty("previewDocPath", downloadPath(id, name));
        file.addProperty("docType", extension(name));
        JsonArray files = new JsonArray();
        files.add(file);
        JsonObject result = new JsonObject();
        result.add("files", files);
        return Reply.json(200, result);
    }

    /** A document saved in the office app: multipart DocId + file; replaces the attachment DocId. */
    private Reply saveDocument(Request r) {
        String docId = "";
        Request.Part file = null;
        for (Request.Part part : r.parts()) {
            if ("DocId".equals(part.name)) {
                docId = part.text();
            } else if ("file".equals(part.name)) {
                file = part;
            }
        }
        JsonObject result = new JsonObject();
        if (docId.isEmpty() || file == null) {
            result.addProperty("status", "400");
            result.addProperty("message", "缺少文档编号或文件");
        } else {
            attachments.put(docId, new Object[]{file.fileName, file.content});
            result.addProperty("status", "200");
            result.addProperty("message", "保存成功");
            result.addProperty("attachmentId", docId);
            result.addProperty("fileName", file.fileName);
        }
        return Reply.json(200, result);
    }

    private Reply download(Request r) {
        Object[] attachment = attachments.get(r.query("attachmentId"));
        if (attachment == null) {
            return Reply.json(404, message("附件不存在"));
        }
        String name = r.query("fileName").isEmpty() ? (String) attachment[0] : r.query("fileName");
        Reply reply = new Reply(200, contentType(name), (byte[]) attachment[1]);
        reply.fileName = name;
        return reply;
    }

    private String store(String name, byte[] content) {
        String id = "att" + System.currentTimeMillis() + "-" + (++sequence);
        attachments.put(id, new Object[]{name, content});
        return id;
    }

    private static String downloadPath(String id, String name) {
        try {
            return "download/download.action?attachmentId=" + id + "&fileName=" + URLEncoder.encode(name, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The web root's OAPlus pages, the web packages and the data file's "files" (app packages and patches). */
    private Reply staticFile(String path) {
        byte[] content = fileBytes(path);
        if (content == null) {
            return Reply.json(404, message("Not found: /" + path));
        }
        return new Reply(200, contentType(path), content);
    }

    private byte[] fileBytes(String path) {
        for (JsonElement e : array(data, "webPackages")) {
            if (str(e.getAsJsonObject(), "path").equals(path)) {
                return webPackage(str(e.getAsJsonObject(), "version"));
            }
        }
        if (path.startsWith("OAPlus/")) {
            Path page = webRoot().resolve(path);
            try {
                return Files.isRegularFile(page) ? Files.readAllBytes(page) : null;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        JsonElement file = object(data, "files").get(path);
        return file == null ? null : file.getAsString().getBytes(StandardCharsets.UTF_8);
    }

    /** The app's web root (server.webRoot of the data file), the folder of its OAPlus pages. */
    private Path webRoot() {
        return Paths.get(str(object(data, "server"), "webRoot"));
    }

    /** A web package: a zip of the web root's OAPlus pages under www/, its index page's title carrying the version. */
    private byte[] webPackage(String version) {
        Path root = webRoot();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> pages = Files.walk(root.resolve("OAPlus"))) {
            for (Path page : (Iterable<Path>) pages.filter(Files::isRegularFile).sorted()::iterator) {
                String name = root.relativize(page).toString().replace(File.separatorChar, '/');
                byte[] content = Files.readAllBytes(page);
                if (name.equals("OAPlus/index.html")) {
                    content = new String(content, StandardCharsets.UTF_8).replace("</title>", " " + version + "</title>")
                            .getBytes(StandardCharsets.UTF_8);
                }
                zip.putNextEntry(new ZipEntry("www/" + name));
                zip.write(content);
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    private static String contentType(String name) {
        switch (extension(name)) {
            case "html":
                return "text/html;charset=UTF-8";
            case "txt":
                return "text/plain;charset=UTF-8";
            case "json":
                return "application/json;charset=UTF-8";
            case "zip":
                return "application/zip";
            case "apk":
                return "application/vnd.android.package-archive";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            default:
                return "application/octet-stream";
        }
    }

    // ---- JSON helpers ----

    private JsonObject userBy(String key, String value) {
        return find(array(data, "users"), key, value);
    }

    /** The items the user may see: those without a "users" list, or whose list names the user (all for null). */
    private static JsonArray visible(JsonArray items, JsonObject user) {
        JsonArray result = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            if (user == null || !item.has("users") || array(item, "users").contains(user.get("userID"))) {
                item.remove("users");
                result.add(item);
            }
        }
        return result;
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            if (e.isJsonObject() && value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** BaseResult: code, success, message, data. */
    private static JsonObject result(int code, String message, JsonElement data) {
        JsonObject result = result2(code, message, data);
        result.addProperty("success", code == 200 ? "true" : "false");
        return result;
    }

    /** BaseResult2: code, message, data. */
    private static JsonObject result2(int code, String message, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        result.add("data", data);
        return result;
    }

    private static JsonObject message(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("message", message);
        return result;
    }

    private static JsonObject oauthError(String error, String description) {
        JsonObject result = new JsonObject();
        result.addProperty("error", error);
        result.addProperty("error_description", description);
        return result;
    }

    /** One answer: status, content type and body. */
    private static class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        String fileName;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json;charset=UTF-8",
                    GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }
    }
}
