// Stand-in for the Bukkit API: the loaded plugins and their event handlers.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Handlers run in priority order, and a handler's exception stops the rest and reaches the caller,
 * where Bukkit logs it and goes on.
 */
public class PluginManager {

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Plugin> enabled = new ArrayList<>();
    private final List<Object[]> handlers = new ArrayList<>();

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public List<Plugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    public boolean isEnabled(Plugin plugin) {
        return enabled.contains(plugin);
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /**
     * Enables a second time a plugin that is already enabled, where Bukkit does nothing.
     */
    public void enablePlugin(Plugin plugin) {
        enabled.add(plugin);
        plugin.onEnable();
    }

    public void disablePlugin(Plugin plugin) {
        if (enabled.remove(plugin)) {
            plugin.onDisable();
            handlers.removeIf(h -> h[0] == plugin);
            Bukkit.getServer().getScheduler().cancelTasks(plugin);
        }
    }

    /** Registers each @EventHandler method, by the type of its one parameter. */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            // Takes any method with one parameter, whether or not that parameter is an event.
            if (h != null && m.getParameterCount() == 1) handlers.add(new Object[] {plugin, listener, m, h.priority()});
        }
        handlers.sort(Comparator.comparing(o -> (Comparable) o[3]));
    }

    public void callEvent(Object event) {
        for (Object[] h : new ArrayList<>(handlers)) {
            Method m = (Method) h[2];
            if (!m.getParameterTypes()[0].isInstance(event)) continue;
            try {
                m.invoke(h[1], event);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Could not pass event " + event.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
