// Plain stand-in for Forge's IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** An object's @SubscribeEvent instance methods, or a Class's @SubscribeEvent static methods, start listening. */
    void register(Object target);

    /** The consumer hears every posted event of the type it takes. */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** As above, heard in priority order; a cancelled event reaches it only when it receives cancelled ones. */
    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer);

    /** Hands the event to every listener of its type; true when one canceled it. */
    boolean post(Event event);
}
