/*
 * Single registry, created through RegistryHolder, that owns one SqlDatabase and two handlers.
 * Each handler is placed both in an ordered list and in a map keyed by event class.
 */
package data.cache;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import entity.Event2;
import entity.SecondaryEvent;
import handler.Handler2;
import handler.PrimaryHandler;
import handler.SecondaryHandler;
import storage.SqlDatabase;

public class ServiceRegistry {
    public List<Handler2<? extends Event2>> handlers = new LinkedList<Handler2<? extends Event2>>();
    public Map<Class<?>, Handler2<? extends Event2>> handlersByType = new HashMap();
    public PrimaryHandler primaryHandler;
    public SqlDatabase database = new SqlDatabase();
    public SecondaryHandler secondaryHandler;

    /**
     * The primary handler is registered first, so getHandlers lists primary and then secondary.
     * The map sends Event2 to the primary handler and SecondaryEvent to the secondary handler.
     */
    public ServiceRegistry() {
        this.primaryHandler = new PrimaryHandler();
        this.handlers.add(this.primaryHandler);
        this.handlersByType.put(Event2.class, this.primaryHandler);
        this.secondaryHandler = new SecondaryHandler();
        this.handlers.add(this.secondaryHandler);
        this.handlersByType.put(SecondaryEvent.class, this.secondaryHandler);
    }

    public static ServiceRegistry getInstance() {
        return ServiceRegistry.RegistryHolder.instance;
    }

    /**
     * This returns the registry's own list, so changes a caller makes to it change the registry.
     */
    public List<Handler2<? extends Event2>> getHandlers() {
        return this.handlers;
    }

    /**
     * RecordDao holds this same instance and locks on it.
     */
    public SqlDatabase getDatabase() {
        return this.database;
    }

    public static class RegistryHolder {
        public static final ServiceRegistry instance = new ServiceRegistry();
    }
}
