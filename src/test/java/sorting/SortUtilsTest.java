/*
 * Checks that SortUtils.sort orders a MediaItem list in place for every SortType. order sorts the
 * list and then joins the display names, so each expected string spells out the resulting order.
 */
package sorting;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.androidx.picker.MediaItem;
import com.github.lorlezo.sort.SortType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SortUtilsTest {

    static MediaItem item(String name, long modified, long duration, long size) {
        // The Uri joins the name length and the modified time, so item("b", 300, ...) gets
        // .../media/1300 and the three test items all differ.
        MediaItem item = new MediaItem(Uri.parse("content://media/external/video/media/" + name.length() + modified));
        item.setDisplayName(name);
        item.setDateModified(modified);
        item.setDuration(duration);
        item.setSize(size);
        return item;
    }

    static String order(List<MediaItem> items, SortType type) {
        SortUtils.sort(items, type);
        StringBuilder names = new StringBuilder();
        for (MediaItem item : items) {
            names.append(item.getDisplayName());
        }
        return names.toString();
    }

    @Test
    public void eachTypeOrdersByItsColumnAndDirection() {
        List<MediaItem> items = new ArrayList<>(List.of(
                item("b", 300, 1000, 50), item("C", 100, 3000, 20), item("a", 200, 2000, 90)));
        // Each call re-sorts the list left by the call before; all values differ, so no result
        // depends on that earlier order.
        assertEquals("baC", order(items, SortType.DATE_DESC));
        assertEquals("Cab", order(items, SortType.DATE_ASC));
        assertEquals("Cab", order(items, SortType.DURATION_DESC));
        assertEquals("baC", order(items, SortType.DURATION_ASC));
        // "abC" means names compare ignoring case, since by character code "C" would come before
        // "a".
        assertEquals("abC", order(items, SortType.NAME_A_Z));
        assertEquals("Cba", order(items, SortType.NAME_Z_A));
        assertEquals("abC", order(items, SortType.FILE_SIZE_DESC));
        assertEquals("Cba", order(items, SortType.FILE_SIZE_ASC));
    }
}
