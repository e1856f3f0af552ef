package io.flutter.plugins.sharedpreferences;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import unnamed.CallableTask;
import unnamed.PreferencesSpec;

/**
 * Stand-in for the shared_preferences plugin's async API, which ships with Flutter's own packages
 * and isn't served here. clear() works on the plugin's preferences data store file (a protobuf
 * PreferenceMap: field 1 holds the entries, each with its key in field 1), synchronously.
 */
public final class SharedPreferencesAsyncApiRegistrar {
    public final Context context;
    public final PreferencesSpec spec;

    public SharedPreferencesAsyncApiRegistrar(Context context, PreferencesSpec spec) {
        this.context = context;
        this.spec = spec;
    }

    // Removes the entries whose keys are in allowList, or all of them when it is null.
    public Object clear(List allowList, Continuation continuation) {
        File file = (File) new CallableTask(context, spec, 1).compute();
        try {
            if (file.exists()) {
                UnknownFieldSet stored = UnknownFieldSet.parseFrom(Files.readAllBytes(file.toPath()));
                UnknownFieldSet.Field.Builder kept = UnknownFieldSet.Field.newBuilder();
                for (ByteString entry : stored.getField(1).getLengthDelimitedList()) {
                    List<ByteString> key = UnknownFieldSet.parseFrom(entry).getField(1).getLengthDelimitedList();
                    if (allowList != null && !key.isEmpty() && !allowList.contains(key.get(0).toStringUtf8())) {
                        kept.addLengthDelimited(entry);
                    }
                }
                // Overwrites the file in place, whereas DataStore writes a scratch file and
                // renames it over the old one.
                try (OutputStream out = new FileOutputStream(file)) {
                    UnknownFieldSet.newBuilder(stored).clearField(1).addField(1, kept.build()).build().writeTo(out);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to clear preferences", e);
        }
        // The continuation is never used; the work is finished before Unit is returned.
        return Unit.INSTANCE;
    }
}
