// Stand-in for the Bukkit API: the services that plugins offer each other.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {

    private final Map<Class<?>, Object> services = new HashMap<>();

    public <T> void register(Class<T> service, T provider) {
        services.put(service, provider);
    }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Object p = services.get(service);
        return p == null ? null : new RegisteredServiceProvider<>(service.cast(p));
    }
}
