/*
 * Pins what d_2.a and d_2.b must return when a collection is turned into an array, including
 * collections built by changing, whose size() disagrees with the count their iterator yields.
 */
package d.i.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CollectionToArrayTest {
    /** A collection whose size says one count while its iterator yields another. */
    private static AbstractCollection<Object> changing(int size, Object... elements) {
        return new AbstractCollection<Object>() {
            public Iterator<Object> iterator() { return Arrays.asList(elements).iterator(); }
            public int size() { return size; }
        };
    }

    @Test
    public void copiesIntoANewArray() {
        // Identity check: an empty collection must give back the very object held in the field
        // d_2.a.
        assertSame(d_2.a, d_2.a(Collections.emptyList()));
        assertArrayEquals(new Object[] {"x", "y"}, d_2.a(Arrays.asList("x", "y")));
        // Reported size 2, yet five elements come: all five must come back, so the copy cannot
        // stop at size().
        assertArrayEquals(new Object[] {1, 2, 3, 4, 5}, d_2.a(changing(2, 1, 2, 3, 4, 5)));
        // Reported size 5, yet three elements come: the result must have length 3, with no
        // trailing slots.
        assertArrayEquals(new Object[] {1, 2, 3}, d_2.a(changing(5, 1, 2, 3)));
    }

    @Test
    public void copiesIntoTheGivenArrayWhenItFits() {
        String[] one = {"old"};
        assertSame(one, d_2.b(Collections.emptyList(), one));
        assertNull(one[0]);

        String[] big = {"p", "q", "r", "s"};
        assertSame(big, d_2.b(Arrays.asList("x", "y"), big));
        // Two elements into four slots: slot 2 becomes null after the last element, and slot 3
        // keeps s.
        assertArrayEquals(new String[] {"x", "y", null, "s"}, big);

        String[] small = new String[1];
        List<String> three = Arrays.asList("x", "y", "z");
        Object[] copy = d_2.b(three, small);
        assertNotSame(small, copy);
        // One slot is too small for three, so a new array must come back, with the given array's
        // String[] type.
        assertEquals(String[].class, copy.getClass());
        assertArrayEquals(new String[] {"x", "y", "z"}, copy);
        assertArrayEquals(new Object[] {1, 2, 3, 4}, d_2.b(changing(1, 1, 2, 3, 4), new Object[1]));
        // Reported size 3 exceeds two slots, yet only one element comes: a length-1 array is
        // expected, not the given one.
        assertArrayEquals(new Object[] {1}, d_2.b(changing(3, 1), new Object[2]));
    }
}
