/*
 * Checks generated resource id classes by reflection. The ids helper reads each R's nested type
 * classes into sorted name-to-value maps. The tests then assert three things: every library R
 * holds exactly the app R's ids, the AdsAttrs styleable indices point at the matching attr ids,
 * and app ids are unique and packed as package byte, type byte and entry. Tests share only the
 * static class arrays.
 */
package ids;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.JalviVo.StickmanDismountStunts.R;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;

public class RTest {

    /**
     * The app R must stay first, because LIBRARIES is built by skipping index 0.
     */
    private static final Class<?>[] ALL = {
        R.class,
        com.google.android.gms.gass.R.class,
        com.zenbevio.purchasing.R.class,
        com.zenbevio.purchasing.googleplay.R.class
    };
    private static final Class<?>[] LIBRARIES = Arrays.copyOfRange(ALL, 1, ALL.length);

    /** type -> name -> value, read by reflection so that any id, new or changed, takes part. */
    private static Map<String, Map<String, Object>> ids(Class<?> r) throws IllegalAccessException {
        // TreeMap keeps types and names sorted, so key-set comparisons do not depend on reflection
        // order.
        Map<String, Map<String, Object>> types = new TreeMap<>();
        for (Class<?> type : r.getDeclaredClasses()) {
            Map<String, Object> names = new TreeMap<>();
            for (Field field : type.getDeclaredFields()) {
                // get(null) reads a static field; an instance field here would throw
                // NullPointerException.
                names.put(field.getName(), field.get(null));
            }
            types.put(type.getSimpleName(), names);
        }
        return types;
    }

    @Test
    public void everyLibraryRHoldsTheAppsIds() throws IllegalAccessException {
        Map<String, Map<String, Object>> app = ids(R.class);
        for (Class<?> library : LIBRARIES) {
            Map<String, Map<String, Object>> lib = ids(library);
            // Key sets are compared first, so lib.get(type) below cannot be null once this passes.
            assertEquals(library.getName(), app.keySet(), lib.keySet());
            for (String type : app.keySet()) {
                assertEquals(library.getName() + "." + type, app.get(type).keySet(), lib.get(type).keySet());
                for (Map.Entry<String, Object> id : app.get(type).entrySet()) {
                    Object other = lib.get(type).get(id.getKey());
                    String where = library.getName() + "." + type + "." + id.getKey();
                    // Arrays need assertArrayEquals, since assertEquals on two int[] compares
                    // references.
                    if (id.getValue() instanceof int[]) {
                        assertArrayEquals(where, (int[]) id.getValue(), (int[]) other);
                    } else {
                        assertEquals(where, id.getValue(), other);
                    }
                }
            }
        }
    }

    @Test
    public void adsAttrsIndicesPointAtTheAttrIds() throws IllegalAccessException {
        for (Class<?> r : ALL) {
            Map<String, Map<String, Object>> ids = ids(r);
            int[] adsAttrs = (int[]) ids.get("styleable").get("AdsAttrs");
            for (String attr : new String[] {"adSize", "adSizes", "adUnitId"}) {
                // Example: if AdsAttrs_adSize is 0, then adsAttrs[0] must equal attr.adSize.
                int index = (Integer) ids.get("styleable").get("AdsAttrs_" + attr);
                assertEquals(r.getName() + " " + attr, ids.get("attr").get(attr), adsAttrs[index]);
            }
        }
    }

    @Test
    public void appIdsAreUniqueAndFollowPackageTypeEntryLayout() throws IllegalAccessException {
        Map<Object, String> seen = new HashMap<>();
        Map<Integer, String> typeBytes = new HashMap<>();
        for (Map.Entry<String, Map<String, Object>> type : ids(R.class).entrySet()) {
            // Styleable values are arrays and indices, not packed ids, so they are left out of the
            // layout check.
            if (type.getKey().equals("styleable")) {
                continue;
            }
            Integer typeByte = null;
            for (Map.Entry<String, Object> id : type.getValue().entrySet()) {
                String name = type.getKey() + "." + id.getKey();
                int value = (Integer) id.getValue();
                // put returns the name already stored for this value, so null means the value is
                // new; otherwise the message names the clash.
                assertNull(name + " shares its id with " + seen.get(value), seen.put(value, name));
                // Example: 0x7f010002 >>> 24 gives 0x7f; the unsigned shift avoids sign extension.
                assertEquals(name + " package byte", 0x7f, value >>> 24);
                // The same example gives type byte 0x01.
                int valueType = (value >> 16) & 0xff;
                // The first id of a type fixes its type byte, which no other type may claim; every
                // later id in that type must match it.
                if (typeByte == null) {
                    typeByte = valueType;
                    assertNull(type.getKey() + " shares its type byte", typeBytes.put(typeByte, type.getKey()));
                }
                assertEquals(name + " type byte", (int) typeByte, valueType);
            }
        }
    }
}
