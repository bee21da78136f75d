package com.netease.sdk.demo.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.dallevex.mtp.hyns.NS;
import com.dallevex.mtp.hyns.NSServer;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.tcp.CcStandInServer;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ntunisdk.SdkHuyaex;
import com.netease.ntunisdk.SdkMyApp;
import com.netease.pushclient.PushManager;
import com.tencent.ysdk.api.AntiAddictServer;
import com.tencent.ysdk.api.YSDKApi;
import com.netease.ntunisdk.base.SdkBase;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.standin.DanmuServer;
import com.evmeto.standin.LiveApiServer;
import com.evmeto.standin.LiveSdkApi;
import com.evmeto.livesdk.base.api.SDKHostAPI;
import com.netease.ntunisdk.SdkDouyuLive;
import android.app.Service;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import com.netease.ntunisdk.base.SdkMgr;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import live.DYLivecore;
import live.stub.DotCollector;
import live.stub.IngestServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The program's start: it plays the game engine and the UniSDK host under Robolectric. It starts the app and
 * the game's activity, registers the channel plug-ins, starts the stand-in servers, then reads one call of the
 * game per line and prints a line for each message the code sends back to the game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {
    /**
     * Printed as is by the help call; the argument words it lists (activity, context, player,
     * $name, null, listener) are the ones value recognises before falling back to JSON.
     */
    static final String HELP = String.join("\n",
            "uni <channel> <method> [args]      call a UniSDK channel plug-in",
            "call <Class|name> <method> [args]  call a static method, or a method of a kept object",
            "new <name> <Class> [args]          make an object and keep it under a name",
            "  args are JSON values; also: activity, context, player, $name, null, listener",
            "grant | deny                       answer the pending permission request",
            "result <code> [extras as JSON]     answer the activity started for a result",
            "wait [ms]                          let queued and background work run",
            "screen <file.png>                  write what the screen shows to a PNG",
            "views                              list the texts and id names of the views shown",
            "tap <id name|text>                 tap a view, or the link over these words",
            "type <id name|text> <text>         type text into a field",
            "quit");

    /**
     * Shared by value, which reads JSON arguments into parameter types through their generic
     * types, and by describe, which prints results as JSON.
     */
    private final Gson gson = new Gson();
    /**
     * Objects reachable as $name in arguments and as the target of call; start fills it and new
     * adds to it, a second new under one name replacing the first.
     */
    private final Map<String, Object> kept = new HashMap<>();
    // livesdk: the services started so far, and the number of start commands handed to them
    private final Map<Class<? extends Service>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Start ids handed to services: ++serviceStarts gives 1 to the first start, 2 to the next,
     * counted over all services together.
     */
    private int serviceStarts;
    /**
     * Kept in creation order by Tracker, so the last entry is the newest activity that top()
     * returns, and launchStartedActivities reads it backwards.
     */
    private final List<Activity> activities = new ArrayList<>();
    // the device's activity stack: each activity's controller, and the one resumed
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /**
     * Set by Tracker on resume and cleared only when that same activity pauses; null means none is
     * resumed, which endFinishedActivities takes as the cue to resume the new top.
     */
    private Activity resumed;
    // the device's clock follows real time: the real time (ms) it last caught up with
    private long clockSynced;
    /**
     * Permission requests already answered, so a later grant or deny skips a request that
     * getLastRequestedPermission still returns.
     */
    private final List<Object> answered = new ArrayList<>();
    /**
     * Set by run before start, because start's event printer and every later printer write through
     * this field.
     */
    private PrintStream out;
    /**
     * Set together with pendingResult by launchStartedActivities; answerResult delivers to this
     * activity and clears pendingResult, so a second result call fails until another start for a
     * result.
     */
    private Activity pendingResultActivity;
    private ShadowActivity.IntentForResult pendingResult;

    /**
     * Runs the class through JUnit so the Robolectric runner sets up the Android environment;
     * failures' stack traces are printed, and the exit status is 0 on success, 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Console.class);
        if (!result.wasSuccessful()) {
            result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The only test: the whole session is one test run over standard input and output.
     */
    @Test
    public void session() throws Exception {
        run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    /** Runs the console on the given input until it ends or says quit. */
    public void run(BufferedReader in, PrintStream out) throws Exception {
        // out is set first, as start and every printer use it.
        this.out = out;
        // The device clock's starting point in real milliseconds; idle advances the looper by the
        // time elapsed since this value.
        clockSynced = System.nanoTime() / 1_000_000;
        start();
        out.println("ready (help lists the calls)");
        // the device runs on between the lines: a reader hands them over while the main thread idles
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // Reading happens off the main thread, so a blocked readLine never stops the looper; end
        // of input or a read error queues quit, which ends the loop below.
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (java.io.IOException e) {
                out.println("error> " + e);
            }
            lines.add("quit");
        });
        // A daemon thread, so a reader still waiting on input does not hold the JVM open after
        // quit.
        reader.setDaemon(true);
        reader.start();
        for (String line; ; ) {
            // With no line within 10 ms the device still runs a turn, so callbacks and game
            // messages appear while the user is idle.
            if ((line = lines.poll(10, TimeUnit.MILLISECONDS)) == null) {
                idle();
                printMessages();
                continue;
            }
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so scripts can carry comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            try {
                // An error in one line is printed and the session goes on; reflective calls wrap
                // the callee's exception in InvocationTargetException, so its cause is printed
                // instead.
                execute(line);
            } catch (Throwable e) {
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                out.println("error> " + cause);
            }
            // After each line the device runs once and game messages are printed, so a call's
            // immediate effects show before the next line is read.
            idle();
            printMessages();
        }
    }

    /**
     * Order matters: Tracker is registered before the first launch so the game activity enters
     * activities, and that activity is then handed to the plug-ins and CC init below.
     */
    private void start() {
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Tracker());
        // the device: the lifecycle-process provider set up as the app starts, free storage, services
        // bound for real
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // The external storage reports 2097152 blocks in total (1 << 21), with 1048576 of them
        // free and available (1 << 20).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 21, 1 << 20, 1 << 20);
        System.setProperty("robolectric.bindRealServices", "true");
        // launch returns the activity after setup, so it is already created, started and resumed
        // when its player is kept.
        Activity game = launch(new Intent(app, UnityPlayerActivity.class));
        kept.put("player", ((UnityPlayerActivity) game).mUnityPlayer);
        SdkMgr.getInst().register(new SdkHuyaex(game));
        // the myapp channel, its anti-addiction page server, the game-event server, the push SDK
        SdkMgr.getInst().register(new SdkMyApp(game));
        try {
            YSDKApi.setAntiAddictPageUrl(new AntiAddictServer().getUrl());
            NS.setUrl(new NSServer().getUrl());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        PushManager.start(app);
        // the com.evmeto libraries' environment, the live platform's HTTP API and danmu
        // servers (kept as $liveApi and $danmuServer), the library hosts pointed at them
        try {
            DYEnvConfig.application = app;
            DYEnvConfig.context = DYEnvConfig.appContext = app;
            DanmuServer danmuServer = new DanmuServer();
            LiveApiServer liveApi = new LiveApiServer();
            liveApi.setDanmuServers(danmuServer.getHost(), danmuServer.getPort());
            // The stream name demo is the one addRoom below gives its room.
            liveApi.addStream("demo", 1280, 720, 4 * 1024 * 1024);
            kept.put("danmuServer", danmuServer);
            kept.put("liveApi", liveApi);
            // The three hosts share one server URL, and the dot URLs add paths to it, so a server
            // URL u gives u + /fish3/app and u + /black/list.
            DYHostAPI.videoServiceHost = DYHostAPI.mobileHost = DYHostAPI.ssoHost = liveApi.getUrl();
            DYHostAPI.dotServerUrl = DYHostAPI.dotTestHost = liveApi.getUrl() + "/fish3/app";
            DYHostAPI.pointBlackListUrl = liveApi.getUrl() + "/black/list";
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // the live push engine and its ingest stand-in. The engine's native part is the shadow
        // live.stub.ShadowRecordEngine (robolectric.properties of this package); "$ingest" keeps what each
        // stream received and "$push" is a push URL on it.
        DYLivecore.INSTANCE().init(app);
        // the device's H.264 and AAC encoders: Robolectric's codec, copying its input through
        for (String mime : new String[]{"video/avc", "audio/mp4a-latm"}) {
            // Input and output buffers are both 65536 bytes (1 << 16).
            ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
        }
        try {
            // start returns the server itself, so it can be kept at once; url("live") gives the
            // address kept as $push.
            IngestServer ingest = new IngestServer().start();
            kept.put("ingest", ingest);
            kept.put("push", ingest.url("live"));
            kept.put("dots", new DotCollector().start()); // the engine's dot reports (live.stub.ShadowDotHeart)
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // cc and ccrlsdk: the stand-in CC servers, the CC addresses and TCP host pointed at them, the game
        // activity and a printer of the SDK's events handed to CCRecordLiveSDKMgr
        try {
            CcStandInServer ccServer = new CcStandInServer();
            ccServer.pointUrlConstantsHere();
            AppConfig.setDebugTcpConnectIp(app, "127.0.0.1");
            AppConfig.setDebugTcpConnectPort(app, ccServer.getTcpPort());
            kept.put("ccserver", ccServer);
        } catch (java.io.IOException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Takes the game activity launched above; the callback prints each event's JSON as it
        // arrives, reading out at that moment.
        CCRecordLiveSDKMgr.init(game);
        CCRecordLiveSDKMgr.setCcLiveSdkCallback(json -> out.println("ccrlsdk> " + json));
        // livesdk: the douyu_live channel; the live SDK's platform endpoints on $liveApi ($liveSdk,
        // one room on the air playing "demo"), its pushes to $ingest, its danmu on $danmuServer; the
        // device lets the app draw over others
        SdkMgr.getInst().register(new SdkDouyuLive(game));
        LiveApiServer api = (LiveApiServer) kept.get("liveApi");
        DanmuServer danmu = (DanmuServer) kept.get("danmuServer");
        // The ingest base is url("") with one trailing slash removed, so paths can be appended to
        // it without doubling the slash.
        LiveSdkApi liveSdk = new LiveSdkApi(api, ((IngestServer) kept.get("ingest")).url("").replaceAll("/$", ""),
                danmu.getHost(), danmu.getPort());
        // The room plays stream demo, matching the stream added to liveApi above.
        liveSdk.addRoom("主播1", "房间1", "demo");
        kept.put("liveSdk", liveSdk);
        SDKHostAPI.apiHost = api.getUrl();
        ShadowSettings.setCanDrawOverlays(true);
        // A last idle runs the work the plug-ins queued while starting, before the ready line is
        // printed.
        idle();
    }

    /**
     * The first word picks the call; screen takes the rest of the line as a raw file name instead
     * of JSON, and with no name at all words[1] throws, which run prints as an error.
     */
    private void execute(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        if (words[0].equals("screen")) {
            screen(words[1]);
            return;
        }
        // Without arguments the list is empty, so calls that read args.get(0) fail with an index
        // error that run prints.
        List<JsonElement> args = words.length > 1 ? parse(words[1]) : new ArrayList<JsonElement>();
        switch (words[0]) {
            case "help":
                out.println(HELP);
                break;
            case "uni": {
                // The channel name comes first and the method second, the rest being its
                // arguments, e.g. uni ch m 1 "x" calls method m of channel ch with 1 and "x".
                SdkBase sdk = SdkMgr.getInst().getChannelSdk(args.get(0).getAsString());
                if (sdk == null) {
                    throw new IllegalArgumentException("no channel " + args.get(0));
                }
                invoke(sdk, sdk.getClass(), args.get(1).getAsString(), args.subList(2, args.size()));
                break;
            }
            case "call": {
                String target = args.get(0).getAsString();
                // A $ word names a kept object whose methods are called on it; otherwise, or when
                // nothing is kept under that name, the word is taken as a class name and only
                // static methods fit.
                Object object = target.startsWith("$") ? kept.get(target.substring(1)) : null;
                Class<?> type = object != null ? object.getClass() : Class.forName(target);
                invoke(object, type, args.get(1).getAsString(), args.subList(2, args.size()));
                break;
            }
            case "new": {
                Class<?> type = Class.forName(args.get(1).getAsString());
                List<JsonElement> rest = args.subList(2, args.size());
                // Constructors are tried in declared order and the first whose parameters accept
                // the arguments is used; setAccessible lets private ones be called.
                for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                    Object[] values = convert(constructor, rest);
                    if (values != null) {
                        constructor.setAccessible(true);
                        kept.put(args.get(0).getAsString(), constructor.newInstance(values));
                        out.println("= $" + args.get(0).getAsString());
                        return;
                    }
                }
                throw new IllegalArgumentException("no constructor of " + type.getName() + " takes " + rest);
            }
            case "grant":
            case "deny":
                answerPermissions(words[0].equals("grant"));
                break;
            case "result":
                // The optional second argument is a JSON object of extras, e.g. result 0
                // {"token":"abc"}.
                answerResult(args.get(0).getAsInt(), args.size() > 1 ? args.get(1) : null);
                break;
            case "wait":
                // wait with no value lasts 500 ms.
                waitFor(args.isEmpty() ? 500 : args.get(0).getAsLong());
                break;
            case "views":
                for (View root : roots()) {
                    listViews(root, "");
                }
                break;
            case "tap":
                // A view matched by id name or exact text is tapped; when none matches, find's
                // exception is rethrown only if no link covers the words either.
                try {
                    tap(find(args.get(0).getAsString()));
                } catch (IllegalArgumentException e) {
                    if (!tapLink(args.get(0).getAsString())) {
                        throw e;
                    }
                }
                break;
            case "type": {
                View view = find(args.get(0).getAsString());
                ((TextView) view).setText(args.get(1).getAsString());
                break;
            }
            default:
                throw new IllegalArgumentException("unknown call " + words[0] + " (help lists the calls)");
        }
    }

    /** The JSON values of a line, where a bare word is a string. */
    private static List<JsonElement> parse(String text) throws Exception {
        // Lenient reading lets bare words pass as strings and several values follow one another,
        // e.g. the text ch m 1 true gives "ch", "m", 1 and true.
        JsonReader reader = new JsonReader(new StringReader(text));
        reader.setLenient(true);
        List<JsonElement> values = new ArrayList<>();
        // Values are read until the text ends; text that no value can be read from throws, and run
        // prints the error.
        while (reader.peek() != JsonToken.END_DOCUMENT) {
            values.add(JsonParser.parseReader(reader));
        }
        return values;
    }

    /**
     * Searches the class, then each superclass, for a method of that name whose parameters accept
     * the arguments and calls the first that fits; with no target, instance methods are skipped.
     * Strings, numbers, booleans and null results print as they are, other results as JSON through
     * describe, and void methods print nothing.
     */
    private void invoke(Object target, Class<?> type, String name, List<JsonElement> args) throws Exception {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.getName().equals(name) || (target == null && !Modifier.isStatic(method.getModifiers()))) {
                    continue;
                }
                Object[] values = convert(method, args);
                if (values != null) {
                    // setAccessible lets private and package-private methods be called.
                    method.setAccessible(true);
                    Object result = method.invoke(target, values);
                    if (method.getReturnType() != void.class) {
                        out.println("= " + (result instanceof String || result == null || result.getClass().isPrimitive()
                                || result instanceof Number || result instanceof Boolean ? result : describe(result)));
                    }
                    return;
                }
            }
        }
        // Reached when no method of that name in the class chain accepts the arguments.
        throw new IllegalArgumentException("no method " + name + " of " + type.getName() + " takes " + args);
    }

    /** The arguments for a method or constructor, or null when they don't fit its parameters. */
    private Object[] convert(Executable executable, List<JsonElement> args) {
        // A count mismatch rejects at once; otherwise any RuntimeException value throws, Gson's
        // read errors included, marks this executable as unfit so the caller tries the next.
        Class<?>[] types = executable.getParameterTypes();
        Type[] generic = executable.getGenericParameterTypes();
        if (types.length != args.size()) {
            return null;
        }
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            try {
                values[i] = value(types[i], generic[i], args.get(i));
            } catch (RuntimeException e) {
                return null;
            }
        }
        return values;
    }

    /**
     * Turns one argument into a parameter value, or throws to reject the parameter. String words
     * are tried as kept names, reserved words and enum names before Gson; e.g. "$liveApi" for a
     * LiveApiServer parameter gives the kept server, while for a String parameter check rejects
     * it, and "$other" with nothing kept arrives as that text.
     */
    private Object value(Class<?> type, Type generic, JsonElement arg) {
        if (arg.isJsonPrimitive() && arg.getAsJsonPrimitive().isString()) {
            String word = arg.getAsString();
            if (word.startsWith("$") && kept.containsKey(word.substring(1))) {
                return check(type, kept.get(word.substring(1)));
            }
            switch (word) {
                case "activity":
                    // activity is the newest activity in the list, context is its application.
                    return check(type, top());
                case "context":
                    return check(type, top().getApplication());
                case "player":
                    return check(type, kept.get("player"));
                case "listener":
                    // listener only stands for an interface type; for any other type the word
                    // falls through and is read as an ordinary string.
                    if (type.isInterface()) {
                        return listener(type);
                    }
                    break;
                case "null":
                    // null fits only reference types; for a primitive the word falls through to
                    // the checks below.
                    if (!type.isPrimitive()) {
                        return null;
                    }
                    break;
            }
            if (type.isEnum()) {
                // Enum constants are looked up by exact name; an unknown name throws
                // IllegalArgumentException and rejects this parameter.
                return enumValue(type, word);
            }
        }
        // A String parameter given an object or array receives its JSON text, e.g. {"a":1} arrives
        // as the string {"a":1}.
        if (type == String.class && !(arg instanceof JsonPrimitive) && !(arg instanceof JsonNull)) {
            return arg.toString();
        }
        // Gson would read any value as an Object, so such parameters are rejected here and only
        // kept objects and reserved words can fill them.
        if (type == Object.class) {
            throw new IllegalArgumentException();
        }
        Object value = gson.fromJson(arg, generic);
        // Gson gives null for a JSON null, which a primitive can't hold.
        if (type.isPrimitive() && value == null) {
            throw new IllegalArgumentException();
        }
        // A bare word reaching any parameter other than String, an enum, a primitive, a Number or
        // Boolean is rejected even where Gson could read it.
        if (type != String.class && arg.isJsonPrimitive() && arg.getAsJsonPrimitive().isString() && !type.isEnum()
                && !type.isPrimitive() && !Number.class.isAssignableFrom(type) && type != Boolean.class) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String word) {
        return Enum.valueOf((Class<Enum>) type, word);
    }

    /**
     * Rejects a value that is not an instance of the parameter type; a null value is rejected too,
     * as isInstance(null) is false.
     */
    private static Object check(Class<?> type, Object value) {
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    /** A listener of any interface that prints every call it gets, as the engine's proxy objects do. */
    private Object listener(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // equals answers by identity, hashCode by identity hash, and the remaining Object
            // method, toString, with a fixed label, so the proxy can sit in sets and maps without
            // printing.
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return type.getSimpleName() + " listener";
                }
            }
            // Pending game messages print first, keeping the output in the order things happened.
            printMessages();
            StringBuilder call = new StringBuilder("listener> " + type.getSimpleName() + "." + method.getName() + "(");
            for (int i = 0; args != null && i < args.length; i++) {
                call.append(i > 0 ? ", " : "").append(args[i] instanceof String || args[i] == null
                        || args[i] instanceof Number || args[i] instanceof Boolean ? String.valueOf(args[i]) : describe(args[i]));
            }
            out.println(call.append(")"));
            Class<?> returns = method.getReturnType();
            // A boolean method gets false, other primitive results 0, and void or object results
            // null.
            return returns == boolean.class ? Boolean.FALSE : returns.isPrimitive() && returns != void.class ? 0 : null;
        });
    }

    /**
     * Falls back to String.valueOf when Gson can't serialize the object, including the
     * StackOverflowError that a cyclic object graph causes.
     */
    private String describe(Object value) {
        try {
            return gson.toJson(value);
        } catch (RuntimeException | StackOverflowError e) {
            return String.valueOf(value);
        }
    }

    private void printMessages() {
        // Each message from the engine prints on its own game> line.
        for (String message : UnityPlayer.takeMessages()) {
            out.println("game> " + message);
        }
    }

    /**
     * Advances the main looper's clock by the real milliseconds since the last sync, so posted
     * delays run on time: with 120 ms elapsed, every task due within them runs. Alarms fire next,
     * then the looper drains, the stack and services are updated, and it drains again so work
     * posted by those launches runs before the running services are listed.
     */
    private void idle() {
        long now = System.nanoTime() / 1_000_000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clockSynced));
        clockSynced = now;
        deliverAlarms();
        ShadowLooper.idleMainLooper();
        endFinishedActivities();
        launchStartedActivities();
        launchStartedServices();
        ShadowLooper.idleMainLooper();
        listRunningServices();
    }

    /** livesdk: starts (once) and hands each start to the app's services the code started. */
    private void launchStartedServices() {
        // Each queued start is taken in turn: a service seen before gets the new intent and a
        // start command, and a new one is built and created once first.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> service = services.get(type);
                // A start recorded for a bind of a service never started here is skipped, leaving
                // the service bound but not started.
                if (service == null && boundServices().contains(intent.getComponent())) {
                    continue;
                }
                if (service == null) {
                    services.put(type, service = Robolectric.buildService(type, intent).create());
                }
                service.withIntent(intent).startCommand(0, ++serviceStarts);
            } catch (ClassNotFoundException e) {
                // A start whose class is not found prints a line, and the loop goes on with the
                // next start.
                out.println("no service " + intent.getComponent().getClassName());
            }
        }
    }

    /**
     * The services bound now. Robolectric binds them for real, but lists each bind among the started
     * services too: such a bind is not a start.
     */
    @SuppressWarnings("unchecked")
    private static Set<ComponentName> boundServices() {
        try {
            // Reads Robolectric's private record of real binds by reflection; a missing field ends
            // in IllegalStateException. keySet is a view of that map, which is why
            // listRunningServices copies it before adding.
            Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Field real = ShadowInstrumentation.class.getDeclaredField("realBoundServices");
            real.setAccessible(true);
            Field records = real.getType().getDeclaredField("records");
            records.setAccessible(true);
            return ((Map<ComponentName, ?>) records.get(real.get(instrumentation))).keySet();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device lists the app's running services, bound or started, to the code that asks. */
    private void listRunningServices() {
        // Rebuilt on every idle from the bound services plus every service started here; nothing
        // is removed from services, so one started once stays listed.
        Application app = RuntimeEnvironment.getApplication();
        Set<ComponentName> names = new HashSet<>(boundServices());
        services.keySet().forEach(type -> names.add(new ComponentName(app, type)));
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ComponentName name : names) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = name;
            running.add(info);
        }
        // Replaces the activity manager's whole list each time.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** Delivers the alarms that came due, by the wall clock or the time since boot, as the device does. */
    private static void deliverAlarms() {
        // Wall-clock (RTC) alarms compare with System.currentTimeMillis, all others with
        // SystemClock.elapsedRealtime, the device clock that idle advances.
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(manager);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** Ends the activities that finished and resumes the one then on top, as the device does. */
    private void endFinishedActivities() {
        // A finished activity is paused if it was the resumed one, then stopped and destroyed,
        // which makes Tracker drop it; if any ended and nothing is resumed, the new top is
        // resumed, e.g. an activity finishing over the game brings the game back.
        boolean ended = false;
        // Iterates over a copy, because destroy removes the activity from activities through
        // Tracker.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.isFinishing() && controllers.containsKey(activity)) {
                ActivityController<? extends Activity> controller = controllers.remove(activity);
                (activity == resumed ? controller.pause() : controller).stop().destroy();
                ended = true;
            }
        }
        if (ended && !activities.isEmpty() && resumed == null && controllers.containsKey(top())) {
            controllers.get(top()).resume();
        }
    }

    private void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
            printMessages();
        }
    }

    /** Starts the app's own activities that the code asked for, keeping one started for a result. */
    private void launchStartedActivities() {
        // Robolectric keeps one list of starts for all activities: the newest activity still open
        // is taken as the one that asked
        List<Activity> newestFirst = new ArrayList<>(activities);
        java.util.Collections.reverse(newestFirst);
        // Activities already finishing are left out of the search for starts for a result.
        newestFirst.removeIf(Activity::isFinishing);
        List<Intent> forResults = new ArrayList<>();
        for (Activity activity : newestFirst) {
            ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
            // a plain start from an activity (request code -1) is also among the started activities below
            if (forResult != null && forResult.requestCode >= 0) {
                // Only the latest start for a result is kept as pending, so result answers that
                // one; earlier ones are still launched.
                pendingResultActivity = activity;
                pendingResult = forResult;
                out.println("started for result " + forResult.requestCode + ": " + forResult.intent);
                forResults.add(forResult.intent);
                launch(forResult.intent);
            }
        }
        for (Intent intent; (intent = shadowOf(top().getApplication()).getNextStartedActivity()) != null; ) {
            // a start for a result is among these too, and was launched above
            if (forResults.removeIf(intent::filterEquals)) {
                continue;
            }
            out.println("started: " + intent);
            launch(intent);
        }
    }

    /**
     * An intent with no component launches nothing and gives null. Otherwise the resumed activity
     * is paused, and setup takes the new one through create, start and resume, so it becomes the
     * top and the resumed one; a class that is not found prints a line and gives null.
     */
    private Activity launch(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // With nothing resumed, resumed is null and the lookup finds no controller.
            if (controllers.containsKey(resumed)) {
                controllers.get(resumed).pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            controllers.put(controller.get(), controller);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            out.println("no activity " + intent.getComponent().getClassName());
            return null;
        }
    }

    /**
     * Answers the first activity in creation order whose last request is unanswered; every
     * permission in it gets the same answer, e.g. a request for two permissions gets two grants or
     * two denials.
     */
    private void answerPermissions(boolean grant) {
        for (Activity activity : new ArrayList<>(activities)) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null || answered.contains(request)) {
                continue;
            }
            answered.add(request);
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            // Granting app-wide before the callback lets permission checks made inside
            // onRequestPermissionsResult already succeed.
            if (grant) {
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return;
        }
        throw new IllegalStateException("no permission request is pending");
    }

    /**
     * Extras are all put as strings, e.g. {"code":1} gives extra code with value "1"; a nested
     * object or array value throws from getAsString, and non-object extras throw from
     * getAsJsonObject.
     */
    private void answerResult(int resultCode, JsonElement extras) {
        if (pendingResult == null) {
            throw new IllegalStateException("no activity was started for a result");
        }
        Intent data = new Intent();
        if (extras != null) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, JsonElement> extra : extras.getAsJsonObject().entrySet()) {
                bundle.putString(extra.getKey(), extra.getValue().getAsString());
            }
            data.putExtras(bundle);
        }
        // Open activities of the started class, other than the caller, are finished first, as an
        // activity that gives a result closes; they end on the next idle.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != pendingResultActivity && pendingResult.intent.getComponent() != null
                    && activity.getClass().getName().equals(pendingResult.intent.getComponent().getClassName())) {
                activity.finish();
            }
        }
        shadowOf(pendingResultActivity).receiveResult(pendingResult.intent, resultCode, data);
        // Only pendingResult is cleared, and it alone decides whether a further result call is
        // accepted.
        pendingResult = null;
    }

    /**
     * The newest activity in the list; with the list empty, get(-1) throws.
     */
    private Activity top() {
        return activities.get(activities.size() - 1);
    }

    /** The windows shown, the activity's first, then dialogs and floating windows. */
    private static List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            // Windows that are not shown, and names whose root view is null, are left out.
            if (root != null && root.isShown()) {
                roots.add(root);
            }
        }
        return roots;
    }

    /**
     * The picture takes the first window's size, at least 1 by 1, on black; every window is drawn
     * over it in order, centred windows in the middle and others at their layout x and y, e.g. a
     * 400 by 300 dialog over a 1080 by 1920 activity lands at (340, 810).
     */
    private void screen(String file) throws Exception {
        View first = roots().get(0);
        int width = Math.max(first.getWidth(), 1);
        int height = Math.max(first.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : roots()) {
            int x = 0;
            int y = 0;
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
                // Gravity.CENTER needs both axes' centre bits; a gravity of 0 also counts as
                // centred, but the first window always stays at its own x and y.
                boolean centered = (params.gravity & Gravity.CENTER) == Gravity.CENTER || params.gravity == 0;
                x = centered && root != first ? (width - root.getWidth()) / 2 : params.x;
                y = centered && root != first ? (height - root.getHeight()) / 2 : params.y;
            }
            canvas.save();
            canvas.translate(x, y);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("wrote " + file + " (" + width + "x" + height + ")");
    }

    private void listViews(View view, String indent) {
        // A view that isn't VISIBLE is skipped with all its children; a view with neither id name
        // nor text isn't printed, but its children are, indented two more spaces per level.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (id != null || !text.isEmpty()) {
            out.println(indent + view.getClass().getSimpleName() + (id != null ? " id=" + id : "")
                    + (text.isEmpty() ? "" : " text=\"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                listViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        // NO_ID and ids below 0x7f000000 give null without a lookup, and a lookup that throws also
        // gives null.
        if (view.getId() == View.NO_ID || view.getId() < 0x7f000000) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Windows are searched last first, so a dialog's view wins over an activity view with the same
     * key; within a window the first match in depth-first order wins.
     */
    private View find(String key) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), key);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("no view shows " + key);
    }

    private static View find(View view, String key) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A view matches on its id name or, for a TextView, its whole text exactly; words that are
        // only part of a text can match only a link, through tapLink.
        if (key.equals(idName(view)) || view instanceof TextView && key.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the link (a clickable span of a shown text) that covers the given words, if one does. */
    private boolean tapLink(String words) {
        for (View root : roots()) {
            if (tapLink(root, words)) {
                return true;
            }
        }
        return false;
    }

    private static boolean tapLink(View view, String words) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
                // A link matches when the text it covers contains the words, e.g. terms matches a
                // link over Read the terms; the first match in window and depth order is clicked.
                if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().contains(words)) {
                    link.onClick(view);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapLink(((ViewGroup) view).getChildAt(i), words)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void tap(View view) {
        // Walks up from the view: the first level whose parent is an AdapterView gets an item
        // click at its position, otherwise the first clickable level, the view itself included,
        // gets performClick.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        // performClick returns false when the view has no click listener; only then is a touch
        // sent.
        if (!view.performClick()) {
            // a view that reads touches: a finger goes down and up on its middle
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f;
            float y = at[1] + view.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            // Both events carry the same down time, the up event 50 ms later, at the view's centre
            // in window coordinates.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /**
     * Keeps activities and resumed in step with every activity's lifecycle, so launch,
     * endFinishedActivities and answerResult work on the device's actual stack.
     */
    private class Tracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumed = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Pausing any other activity leaves resumed unchanged.
            resumed = activity == resumed ? null : resumed;
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
