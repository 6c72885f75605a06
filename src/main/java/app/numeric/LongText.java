/*
 * Turns a long into text through LongFormatter, passing it a shared array.
 */
package app.numeric;

public abstract class LongText {

    /**
     * Every toText call passes this same static array.
     */
    private static final String[] buffer = new String[1];

    static {
        buffer[0] = "";
    }

    public static String toText(long value) {
        return LongFormatter.format( value, buffer );
    }

}
