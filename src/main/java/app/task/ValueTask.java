package app.task;

/** A named task that yields a long value. */
public abstract class ValueTask {

    protected ValueTask(String name, boolean enabled) {
    }

    public abstract long getValue();
}
