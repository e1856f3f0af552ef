/*
 * Builds the launch Intent from system properties, launches MainActivity with Dart.launch, and
 * sends one call through Dart.call, with arguments made from JSON by plain. It then prints the
 * reply and drains the activity's record of calls sent to Dart and of started activities,
 * formatting values with show and Intents with describe. Because show and describe recurse, nested
 * maps, lists and chooser Intents print in full.
 */
package com.brarovia.filehub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity under Robolectric (its launcher intent, or with -Dview=FILE or
 * -Dsend=FILE an ACTION_VIEW or ACTION_SEND intent for that file), sends one call on
 * filehub/native as the Dart side (-Dcall=METHOD, -Dargs=JSON), and prints the answer, every call
 * the app sent to the Dart side, and every activity it started. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String view = System.getProperty("view");
        String send = System.getProperty("send");
        if (view != null) {
            // When both view and send are set, view wins; relative paths are made absolute so the
            // file URI is complete.
            intent = new Intent(Intent.ACTION_VIEW).setData(Uri.fromFile(new File(view).getAbsoluteFile()));
        } else if (send != null) {
            intent = new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(send).getAbsoluteFile()));
        }
        MainActivity activity = Dart.launch(intent);
        String method = System.getProperty("call", "getInitialIncoming");
        String args = System.getProperty("args");
        // A missing or empty args property sends null arguments.
        Object arguments = args == null || args.isEmpty() ? null : plain(new JSONTokener(args).nextValue());
        FlutterEngine.Reply reply = Dart.call(activity, method, arguments);
        // notImplemented is checked before errorCode, and anything else is treated as a value.
        if (reply.notImplemented) System.out.println("answer: not implemented");
        else if (reply.errorCode != null) System.out.println("answer: error " + reply.errorCode + ": " + reply.errorMessage);
        else System.out.println("answer: " + show(reply.value));
        for (FlutterEngine.Call call : activity.engine.sent) {
            System.out.println("sent to Dart: " + call.channel + " " + call.method + " " + show(call.arguments));
        }
        Intent started;
        // getNextStartedActivity removes each Intent it returns, so the loop ends once the queue
        // is empty.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("started: " + describe(started));
        }
    }

    /**
     * Turns org.json values into the plain maps and lists a method call carries. For example,
     * {"paths":["/a"]} becomes a LinkedHashMap from paths to a List holding "/a". Key order
     * follows the JSONObject's iteration, numbers and booleans stay as org.json parsed them, and
     * JSONObject.NULL becomes null.
     */
    private static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map map = new LinkedHashMap();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List list = new ArrayList();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(plain(((JSONArray) json).get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    private static String show(Object value) {
        // Byte arrays, such as APK icons, print only their length.
        if (value instanceof byte[]) return "<" + ((byte[]) value).length + " bytes>";
        // Backslashes are escaped before quotes, so a"b prints as "a\"b" and the added backslashes
        // are not doubled again.
        if (value instanceof String) return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            // The builder is longer than the opening bracket only after an item has been added, so
            // a separator goes before every item but the first.
            for (Object item : (List) value) sb.append(sb.length() > 1 ? ", " : "").append(show(item));
            return sb.append("]").toString();
        }
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Object e : ((Map) value).entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                sb.append(sb.length() > 1 ? ", " : "").append(show(entry.getKey())).append(": ").append(show(entry.getValue()));
            }
            return sb.append("}").toString();
        }
        return String.valueOf(value);
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder("action=" + intent.getAction() + " type=" + intent.getType() + " data=" + intent.getData());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // An Intent held as an extra, such as a chooser's target, is described in
                // parentheses by the same method.
                sb.append(" ").append(key).append("=").append(value instanceof Intent ? "(" + describe((Intent) value) + ")" : show(value));
            }
        }
        return sb.toString();
    }
}
