/*
 * Wires each engine to the restoration bytes, so that framework state survives the activity being
 * recreated. Subclasses override configureChannels, which runs last, after the engine and both
 * handlers exist.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's copy of the engine's activity: starts the engine, the restoration channel and the
 * system-bars plugin, then lets the subclass open its own channels.
 */
public class BaseActivity extends Activity {
    public static final String RESTORATION_KEY = "framework";

    public FlutterEngine engine;
    public RestorationChannelHandler restoration;
    public SystemBarsController systemBars;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.engine = new FlutterEngine();
        // Passing true enables restoration, so a "get" from Dart waits until setRestorationData
        // has run.
        this.restoration = new RestorationChannelHandler(this.engine, true);
        // A fresh start hands in null, which still counts as the data having arrived.
        this.restoration.setRestorationData(savedInstanceState != null ? savedInstanceState.getByteArray(RESTORATION_KEY) : null);
        // The activity is passed twice, likely as the context and as the window owner; the bridge
        // registers the flutter/platform handler when it is constructed.
        this.systemBars = new SystemBarsController(this, new PlatformBridge(this.engine), this);
        configureChannels(this.engine);
    }

    // Subclasses open their own channels here.
    public void configureChannels(Messenger messenger) {
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Resuming can reset the bars, so the last requested mode and flags are applied again.
        this.systemBars.reapply();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whatever bytes Dart last sent with "put". onCreate reads them back under the same
        // key.
        outState.putByteArray(RESTORATION_KEY, this.restoration.data);
    }
}
