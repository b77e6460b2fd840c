/*
 * Copies every element a FlagsViewModel yields into a List, choosing the return by element count.
 */
package sequences;

import app.ui.callbacks.EmptyListHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SequenceUtils extends SequenceBase {
    public static List toList(FlagsViewModel flagsViewModel) {
        Iterator iterator = flagsViewModel.iterator();
        // No elements returns the shared EmptyListHolder instance, exactly one takes a separate
        // return, and two or more build an ArrayList in iteration order.
        if (!iterator.hasNext()) {
            return EmptyListHolder.instance;
        }
        Object next = iterator.next();
        if (!iterator.hasNext()) {
            return com.bumptech.glide.d_2.q(next);
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        while (iterator.hasNext()) {
            arrayList.add(iterator.next());
        }
        return arrayList;
    }
}
