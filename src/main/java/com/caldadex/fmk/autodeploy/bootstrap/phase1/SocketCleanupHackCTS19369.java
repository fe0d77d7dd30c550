package com.caldadex.fmk.autodeploy.bootstrap.phase1;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

/**
 * Closes the idle keep-alive connections the JDK's HTTP client still holds from the downloads
 * before the application starts, so the application does not inherit sockets to the update server
 * that the server may drop at any time. Reaches into the JDK's HTTP internals (needs
 * --add-opens java.base/sun.net.www.http=ALL-UNNAMED); callers only log a failure.
 */
public class SocketCleanupHackCTS19369 {

    public static void applyHack() throws Exception {
        Class<?> httpClient = Class.forName("sun.net.www.http.HttpClient");
        Field kacField = httpClient.getDeclaredField("kac");
        kacField.setAccessible(true);
        Map<?, ?> cache = (Map<?, ?>) kacField.get(null);
        if (cache == null) {
            return;
        }

        Lock lock = null;
        try {
            Field lockField = cache.getClass().getDeclaredField("cacheLock");
            lockField.setAccessible(true);
            lock = (Lock) lockField.get(cache);
        } catch (NoSuchFieldException e) {
            // older JDKs synchronise on the cache itself
        }

        List<Object> idleClients = new ArrayList<Object>();
        if (lock != null) {
            lock.lock();
            try {
                takeAll(cache, idleClients);
            } finally {
                lock.unlock();
            }
        } else {
            synchronized (cache) {
                takeAll(cache, idleClients);
            }
        }

        Method closeServer = httpClient.getMethod("closeServer");
        for (Object client : idleClients) {
            closeServer.invoke(client);
        }
    }

    /**
     * Moves the HttpClients of all cache entries into clients and empties the cache.
     */
    private static void takeAll(Map<?, ?> cache, List<Object> clients) throws Exception {
        for (Object entries : cache.values()) {
            for (Object entry : (Collection<?>) entries) {
                Field hc = entry.getClass().getDeclaredField("hc");
                hc.setAccessible(true);
                clients.add(hc.get(entry));
            }
        }
        cache.clear();
    }
}
