// Stand-in for Fabric API's Event (net.fabricmc.fabric.api.event.Event; no phases); see README.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    /** The invoker: calls every registered listener, in registration order. */
    protected volatile T invoker;

    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
