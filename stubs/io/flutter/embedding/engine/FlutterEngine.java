package io.flutter.embedding.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ChannelCallHandler;
import unnamed.MethodCodecs;
import unnamed.MethodResult;
import unnamed.Messenger;

/**
 * Stand-in for the Flutter engine, which runs the Dart UI and can't run here. It plays the Dart
 * side of the channels: call() delivers a call from "Dart" to the channel's Java handler, and
 * every call the Java side sends to "Dart" is kept in sent, unanswered.
 */
public final class FlutterEngine implements Messenger {
    /** One call sent from the Java side to Dart. */
    public static final class Call {
        public final String channel;
        public final String method;
        public final Object arguments;

        Call(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }
    }

    /** The answer that Dart gets for one call; done once any of the three was called. */
    public static final class Reply implements MethodResult {
        public boolean done;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;
        public int answers;

        @Override
        public void success(Object result) {
            this.value = MethodCodecs.STANDARD.encode(result);
            answered();
        }

        @Override
        public void error(String code, String message, Object details) {
            this.errorCode = code;
            this.errorMessage = message;
            answered();
        }

        @Override
        public void notImplemented() {
            this.notImplemented = true;
            answered();
        }

        private void answered() {
            this.done = true;
            // A second answer only raises the count here, where the engine's reply throws
            // IllegalStateException when answered twice.
            this.answers++;
        }
    }

    public final Map<String, ChannelCallHandler> handlers = new HashMap<>();
    public final List<Call> sent = new ArrayList<>();

    @Override
    public void setHandler(String channel, ChannelCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, String method, Object arguments, MethodResult reply) {
        sent.add(new Call(channel, method, arguments));
    }

    /** A call from Dart. A channel with no handler answers not implemented, as the engine does. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        ChannelCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(method, MethodCodecs.STANDARD.encode(arguments), reply);
        }
        return reply;
    }
}
