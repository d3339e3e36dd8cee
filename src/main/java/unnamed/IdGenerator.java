/*
 * Returns a random UUID in its 36-character string form.
 */
package unnamed;

import java.util.UUID;

public class IdGenerator {

    public static String newId() {
        return UUID.randomUUID().toString();
    }
}
