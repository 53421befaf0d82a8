package com.exam.myvids.host;

// Stand-in for the device's media session service (the system server's session routing and its
// binding of media browser services); not the real service. Under Robolectric a MediaSession is
// wired to an inert proxy, so transport controls never reach the session and controllers read no
// state. install() gives the app's MediaSessionManager a small in-process router instead: a
// controller's calls go to the session's callback, as the system forwards them, and controllers
// read the state and metadata the session last published. bindService() does the system's part
// of binding a MediaBrowserService: it creates the service and hands its binder to bindService().

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISession;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.service.media.MediaBrowserService;
import android.view.KeyEvent;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import static org.robolectric.Shadows.shadowOf;

public final class MediaSessionStandIn {

    /** For @Config(shadows = ...): the framework's own MediaController, which asks the session. */
    @Implements(MediaController.class)
    public static class RealMediaController {
    }

    private MediaSessionStandIn() {
    }

    /** Routes the sessions the app creates from now on through this stand-in. */
    public static void install(Context context) throws ReflectiveOperationException {
        MediaSessionManager manager = (MediaSessionManager) context.getApplicationContext()
                .getSystemService(Context.MEDIA_SESSION_SERVICE);
        Field service = MediaSessionManager.class.getDeclaredField("mService");
        service.setAccessible(true);
        service.set(manager, proxy(ISessionManager.class, (method, args) ->
                method.getName().equals("createSession") ? session((String) args[0], (ISessionCallback) args[1]) : null));
    }

    /** Creates the service and makes binding to it from the app return its browser binder. */
    public static <T extends Service> T bindService(Application app, Class<T> serviceClass) {
        T service = Robolectric.buildService(serviceClass).create().get();
        IBinder binder = service.onBind(new Intent(MediaBrowserService.SERVICE_INTERFACE).setClass(app, serviceClass));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass), binder);
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        return service;
    }

    private static ISession session(String packageName, ISessionCallback callback) {
        Object[] published = new Object[2]; // playback state, metadata
        ISessionController controller = proxy(ISessionController.class, (method, args) -> {
            switch (method.getName()) {
                case "getPlaybackState":
                    return published[0];
                case "getMetadata":
                    return published[1];
                case "getPackageName":
                    return packageName;
                case "sendMediaButton":
                    callback.onMediaButtonFromController((String) args[0], Process.myPid(), Process.myUid(),
                            new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                    return true;
                default:
                    forward(callback, method.getName(), args);
                    return null;
            }
        });
        return proxy(ISession.class, (method, args) -> {
            switch (method.getName()) {
                case "getController":
                    return controller;
                case "setPlaybackState":
                    published[0] = args[0];
                    return null;
                case "setMetadata":
                    published[1] = args[0];
                    return null;
                default:
                    return null;
            }
        });
    }

    /** A controller call such as play(pkg) or sendCustomAction(pkg, ...) to onPlay / onCustomAction(pkg, pid, uid, ...). */
    private static void forward(ISessionCallback callback, String name, Object[] args) throws ReflectiveOperationException {
        if (args == null || args.length == 0 || !(args[0] instanceof String)) {
            return;
        }
        String target = "on" + Character.toUpperCase(name.charAt(name.startsWith("send") ? 4 : 0))
                + name.substring(name.startsWith("send") ? 5 : 1);
        for (Method m : ISessionCallback.class.getMethods()) {
            if (m.getName().equals(target) && m.getParameterCount() == args.length + 2) {
                Object[] full = new Object[args.length + 2];
                full[0] = args[0];
                full[1] = Process.myPid();
                full[2] = Process.myUid();
                System.arraycopy(args, 1, full, 3, args.length - 1);
                m.invoke(callback, full);
                return;
            }
        }
    }

    private interface Handler {
        Object handle(Method method, Object[] args) throws Throwable;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        Binder binder = new Binder();
        InvocationHandler h = new InvocationHandler() {
            @Override
            public Object invoke(Object self, Method method, Object[] args) throws Throwable {
                switch (method.getName()) {
                    case "asBinder":
                        return binder;
                    case "hashCode":
                        return System.identityHashCode(self);
                    case "equals":
                        return self == args[0];
                    case "toString":
                        return type.getSimpleName() + " stand-in";
                    default:
                        Object result = handler.handle(method, args);
                        return result != null || !method.getReturnType().isPrimitive() ? result
                                : method.getReturnType() == boolean.class ? (Object) false
                                : method.getReturnType() == long.class ? (Object) 0L : (Object) 0;
                }
            }
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, h);
    }
}
