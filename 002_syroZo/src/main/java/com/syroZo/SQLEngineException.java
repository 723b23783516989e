/*
 * An exception whose text is built from a stored message: getMessage and toString both prefix it
 * with messages[0]. The no-argument constructor stores messages[1].
 */
package com.syroZo;

public class SQLEngineException extends Exception {
    /**
     * The message is kept here rather than passed to the superclass, so getMessage is overridden
     * to read it.
     */
    private String message;

    public SQLEngineException() {
        message = messages[1];
    }

    public SQLEngineException(
            String message) {
        this.message = message;
    }

    public String toString() {
        return messages[0] + message;
    }

    public String getMessage() {
        return messages[0] + message;
    }

    /**
     * Uses the same per-position XOR scheme as SQL with its own five keys, applied once per entry
     * when messages is initialised.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 54;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    private static String[] messages = {decode(""),
            decode("")};
}
