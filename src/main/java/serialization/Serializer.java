/*
 * Converts a serializable object to a single-line Base64 string by running Java object
 * serialization into a byte array and encoding it with NO_WRAP; deserialize reverses both steps,
 * so it reads only text produced this way.
 */
package serialization;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Turns a saved passenger (a serializable list) into a preference string and back: Base64 of Java serialization. */
public class Serializer {

    public static String serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing flushes the stream's buffered block data, so the bytes must be taken after this
        // call, not before.
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object deserialize(String text) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } finally {
            // Closed in finally so the stream is released whether readObject returns or throws.
            in.close();
        }
    }
}
