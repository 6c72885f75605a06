package app.numeric;

public final class LongFormatter {

    private LongFormatter() {
    }

    /** The decimal text of value, after the prefix held in buffer[0]. */
    public static String format(long value, String[] buffer) {
        return buffer[0] + value;
    }
}
