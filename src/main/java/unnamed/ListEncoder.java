/*
 * Encodes a string list as one preference string and back, for the kind 17 bridge's
 * setDeprecatedStringList and getPlatformEncodedStringList: a marker, then each item as "," and its
 * UTF-8 bytes in Base64, so empty items and empty lists survive.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class ListEncoder {
    private static final String PREFIX = "!list!";

    public String encode(List<String> list) {
        StringBuilder encoded = new StringBuilder(PREFIX);
        for (String item : list) {
            encoded.append(',').append(Base64.getEncoder().encodeToString(item.getBytes(ByteUtils.UTF_8)));
        }
        return encoded.toString();
    }

    /** Returns the list, or null when the string is not in this encoding. */
    public List<String> decode(String encoded) {
        if (!encoded.startsWith(PREFIX)) {
            return null;
        }
        String[] items = encoded.substring(PREFIX.length()).split(",", -1);
        List<String> list = new ArrayList<>();
        for (int i = 1; i < items.length; i++) {
            list.add(new String(Base64.getDecoder().decode(items[i]), ByteUtils.UTF_8));
        }
        return list;
    }
}
