/*
 * A static helper that builds a StringJoiner from a delimiter, prefix and suffix.
 */
package app.text;

import java.util.StringJoiner;

public abstract class Joiners {

    public static StringJoiner newJoiner(CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        return new StringJoiner(delimiter,prefix,suffix);
    }


}
