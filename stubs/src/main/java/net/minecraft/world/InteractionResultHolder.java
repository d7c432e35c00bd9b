// Plain stand-in for Minecraft's InteractionResultHolder: how a use went, with the stack it leaves.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    /** Stand-in of InteractionResult: only the outcomes the holders below give. */
    public enum Result { SUCCESS, PASS, FAIL }

    private final Result result;
    private final T object;

    public InteractionResultHolder(Result result, T object) {
        this.result = result;
        this.object = object;
    }

    /** success, pass, fail */
    public static <T> InteractionResultHolder<T> m_19090_(T object) {
        return new InteractionResultHolder<>(Result.SUCCESS, object);
    }

    public static <T> InteractionResultHolder<T> m_19098_(T object) {
        return new InteractionResultHolder<>(Result.PASS, object);
    }

    public static <T> InteractionResultHolder<T> m_19100_(T object) {
        return new InteractionResultHolder<>(Result.FAIL, object);
    }
}
