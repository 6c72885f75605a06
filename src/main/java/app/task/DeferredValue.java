package app.task;

import kotlin.jvm.functions.Function0;

public final class DeferredValue extends ValueTask {
    final String name;
    final boolean enabled;
    final Function0 callback;

    public DeferredValue(String name, boolean enabled, Function0 callback) {
        super(name, enabled);
        this.name = name;
        this.enabled = enabled;
        this.callback = callback;
    }

    @Override
    public long getValue() {
        callback.invoke();
        return -1;
    }
}
