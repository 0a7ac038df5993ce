package com.valrotra.speech_tool.backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that keeps members, their lines, templates and tutorials in memory and answers each
 * path the app calls under Constants.REQUEST_URL. It answers unpaid: a member has no validDate
 * and no tryTime, and no request can give one either; only a Java call on member(id) can.
 * Templates and tutorials have no request that makes them, so whoever starts the server puts them
 * in with putTemplate and putTutorial.
 */
public class BackendServer extends NanoHTTPD {
    private static final String[] SETTINGS = {"colorSize", "scrollSpeed", "transparency", "readAreaHeight",
            "fontColor", "backgroundColor", "fontColorText", "backgroundColorText"};
    private final Map<String, JSONObject> members = new HashMap<>();
    private final Map<String, List<JSONObject>> memberLines = new HashMap<>();
    private final Map<String, JSONObject> lines = new HashMap<>();
    private final Map<String, String> templates = new HashMap<>();
    private final Map<String, String> tutorials = new HashMap<>();

    /**
     * Port 0 takes an ephemeral port; start() begins serving.
     */
    public BackendServer(int port) {
        super("127.0.0.1", port);
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public void start() throws IOException {
        start(SOCKET_READ_TIMEOUT, true);
    }

    /**
     * The member with that id, made on first read with the settings at 0 and the colours, trial
     * and membership unset.
     */
    public synchronized JSONObject member(String id) throws JSONException {
        JSONObject member = members.get(id);
        if (member == null) {
            member = new JSONObject().put("id", id);
            for (String key : new String[]{"colorSize", "scrollSpeed", "transparency", "readAreaHeight", "tryCount"}) {
                member.put(key, 0);
            }
            for (String key : new String[]{"fontColor", "backgroundColor", "fontColorText", "backgroundColorText",
                    "tryTime", "validDate"}) {
                member.put(key, JSONObject.NULL);
            }
            members.put(id, member);
        }
        return member;
    }

    /**
     * Stores a new line of that member's and gives it back with its id.
     */
    public synchronized JSONObject addLine(String memberId, String title, String contentHtml) throws JSONException {
        JSONObject line = new JSONObject().put("id", String.valueOf(lines.size() + 1))
                .put("title", title).put("contentHtml", contentHtml);
        lines.put(line.getString("id"), line);
        List<JSONObject> own = memberLines.get(memberId);
        if (own == null) {
            own = new ArrayList<>();
            memberLines.put(memberId, own);
        }
        own.add(line);
        return line;
    }

    public synchronized void putTemplate(String id, String content) {
        templates.put(id, content);
    }

    public synchronized void putTutorial(String id, String courseIntroduce) {
        tutorials.put(id, courseIntroduce);
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            Map<String, String> files = new HashMap<>();
            String type = session.getHeaders().get("content-type");
            if (type != null && type.startsWith("multipart/") && !type.contains("charset")) {
                // The client writes the file's name in UTF-8 without saying so.
                session.getHeaders().put("content-type", type + "; charset=UTF-8");
            }
            if (session.getMethod() == Method.POST) {
                session.parseBody(files);
            }
            Object result = answer(session.getUri(), session.getParameters(), files);
            JSONObject reply = new JSONObject();
            if (result != null) {
                reply.put("result", result);
            } else {
                reply.put("message", "not found");
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", reply.toString());
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", String.valueOf(e));
        }
    }

    private synchronized Object answer(String uri, Map<String, List<String>> query, Map<String, String> files)
            throws Exception {
        String last = uri.substring(uri.lastIndexOf('/') + 1);
        if (uri.startsWith("/memberInfo/getMemberInfoForAPP/")) {
            return member(last);
        } else if (uri.equals("/memberInfo/updateSettingInfo")) {
            JSONObject body = new JSONObject(files.get("postData"));
            JSONObject member = member(body.getString("id"));
            for (String key : SETTINGS) {
                member.put(key, body.has(key) ? body.get(key) : JSONObject.NULL);
            }
            return member;
        } else if (uri.equals("/memberInfo/updateTryInfo")) {
            JSONObject body = new JSONObject(files.get("postData"));
            return member(body.getString("memberId")).put("tryCount", body.getInt("tryCount"));
        } else if (uri.equals("/client/linesContentInfo/importContentApp")) {
            String text = new String(Files.readAllBytes(Paths.get(files.get("file"))), StandardCharsets.UTF_8);
            return addLine(query.get("memberId").get(0), query.get("file").get(0), text);
        } else if (uri.equals("/client/linesContentInfo/getContentListForAPP")) {
            List<JSONObject> own = memberLines.get(query.get("memberId").get(0));
            int page = Integer.parseInt(query.get("currentPage").get(0));
            int size = Integer.parseInt(query.get("pageSize").get(0));
            JSONArray rows = new JSONArray();
            for (int i = (page - 1) * size; own != null && i < Math.min(own.size(), page * size); i++) {
                rows.put(new JSONObject(own.get(i).toString()));
            }
            return new JSONObject().put("rows", rows);
        } else if (uri.startsWith("/client/linesContentInfo/getContentDetail/")) {
            return lines.get(last);
        } else if (uri.startsWith("/template/template-info/getDetail/")) {
            return templates.containsKey(last) ? new JSONObject().put("content", templates.get(last)) : null;
        } else if (uri.startsWith("/tutorial/tutorialInfo/getDetail/")) {
            return tutorials.containsKey(last) ? new JSONObject().put("courseIntroduce", tutorials.get(last)) : null;
        }
        return null;
    }
}
