/*
 * The launcher activity. It takes the engine of the session (PlatformBridge.getSessionInstance),
 * finishes loading it, creates the app's messenger over its FlutterJNI and registers the channel
 * handlers: the update method channel "pmp/update" (UpdateMethodHandler), the file-picker event
 * channel (PlatformBridge kinds 5 and 4 with a PickerDelegate) and the secure-storage method
 * channel. Its content is the HostView with the keyboard dispatcher and accessibility bridge.
 */
package com.example.is_it_distylium;

import android.app.Activity;
import android.os.Bundle;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.Engine;
import unnamed.EngineLoader;
import unnamed.HandlerHolder;
import unnamed.HostView;
import unnamed.MessageBus;
import unnamed.PickerDelegate;
import unnamed.PlatformBridge;
import unnamed.Renderer;
import unnamed.SecureStorage;
import unnamed.UpdateMethodHandler;

public final class MainActivity extends Activity {
    /** Set while an APK inspection runs on inspectionExecutor. */
    public final AtomicBoolean inspectionRunning = new AtomicBoolean(false);
    public final Executor inspectionExecutor = Executors.newSingleThreadExecutor();
    public MessageBus messenger;
    public PickerDelegate pickerDelegate;
    public HostView hostView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EngineLoader loader = (EngineLoader) PlatformBridge.getSessionInstance().primary;
        try {
            loader.startInitialization(getApplicationContext());
            loader.ensureInitializationComplete(getApplicationContext());
        } catch (Exception e) {
            throw new IllegalStateException("Engine initialization failed", e);
        }
        messenger = new MessageBus(loader.flutterJni);

        messenger.setMessageHandler("pmp/update", new HandlerHolder(new UpdateMethodHandler(this)));

        PlatformBridge pickerEvents = new PlatformBridge(messenger);
        HandlerHolder pickerStream = new HandlerHolder(4, null);
        pickerDelegate = new PickerDelegate();
        pickerStream.target = pickerDelegate;
        messenger.setMessageHandler((String) pickerEvents.secondary, new PlatformBridge(pickerEvents, pickerStream));

        messenger.setMessageHandler("pmp/secure_storage", new HandlerHolder(new SecureStorage(this)));

        hostView = new HostView(this, new Engine(messenger, new Renderer(loader.flutterJni)));
        setContentView(hostView);
        hostView.requestFocus();
    }
}
