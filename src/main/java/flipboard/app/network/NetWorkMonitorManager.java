/*
 * Keeps one default-network callback and a map from receiver objects to their handler methods.
 * init registers the callback once and records the starting state. Each system callback recomputes
 * the state with currentState, and only a change from lastState is posted to the main looper.
 * There, every handler of every registered receiver gets the new value. Before init, or when no
 * connectivity service is found, currentState reports NONE.
 */
package flipboard.app.network;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watches the connection and tells registered objects when its kind changes. A registered object
 * is told through each of its public methods that take a single {@link NetWorkState}, on the main
 * thread.
 */
public class NetWorkMonitorManager {
    private static final NetWorkMonitorManager instance = new NetWorkMonitorManager();

    /**
     * ConcurrentHashMap lets register and unregister run on any thread while post iterates on the
     * main thread. Receivers are keyed by equals, so registering one again replaces its method
     * list.
     */
    private final Map<Object, List<Method>> receivers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConnectivityManager connectivityManager;
    /**
     * Only changes of kind are delivered: moving from one Wi-Fi network to another yields WIFI
     * both times and posts nothing.
     */
    private NetWorkState lastState;

    public static NetWorkMonitorManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        // Only the first successful call takes effect; if the service lookup gave null, the field
        // stays null and a later call tries again.
        if (connectivityManager != null) {
            return;
        }
        connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        // Recorded before the callback is registered, so the onAvailable that arrives at once for
        // an existing default network matches it and is not announced.
        lastState = currentState();
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                update();
            }

            @Override
            public void onLost(Network network) {
                update();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                update();
            }
        });
    }

    public NetWorkState currentState() {
        if (connectivityManager == null) {
            return NetWorkState.NONE;
        }
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return NetWorkState.NONE;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetWorkState.WIFI;
        }
        // Any transport other than Wi-Fi, cellular or ethernet among them, is reported as GPRS.
        return NetWorkState.GPRS;
    }

    private void update() {
        final NetWorkState state = currentState();
        if (state == lastState) {
            return;
        }
        lastState = state;
        // The computed state is captured here, so a later change cannot alter what this message
        // delivers.
        mainHandler.post(() -> post(state));
    }

    private void post(NetWorkState state) {
        for (Map.Entry<Object, List<Method>> entry : receivers.entrySet()) {
            for (Method method : entry.getValue()) {
                try {
                    method.invoke(entry.getKey(), state);
                } catch (Exception e) {
                    // A receiver method that throws is rethrown unchecked on the main thread, and
                    // the remaining methods are not called for this change.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public void register(Object receiver) {
        List<Method> methods = new ArrayList<>();
        // getMethods includes inherited public methods; a receiver with no matching method is
        // still stored, with an empty list.
        for (Method method : receiver.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (types.length == 1 && types[0] == NetWorkState.class) {
                methods.add(method);
            }
        }
        receivers.put(receiver, methods);
    }

    public void unregister(Object receiver) {
        // Until this runs the map keeps the receiver reachable; an unknown receiver is ignored.
        receivers.remove(receiver);
    }
}
