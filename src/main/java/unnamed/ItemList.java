package unnamed;

import java.util.Vector;

/**
 * A list kept in a variable as its elements' text joined by ';'. ItemList(String) reads that form
 * back, each element as a String.
 */
final class ItemList extends Vector {
    ItemList() {
    }

    ItemList(String text) {
        for (int from = 0; from < text.length(); ) {
            int end = text.indexOf(';', from);
            if (end == -1) end = text.length();
            addElement(text.substring(from, end));
            from = end + 1;
        }
    }

    public final synchronized String toString() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < size(); i++) {
            if (i > 0) text.append(';');
            text.append(elementAt(i));
        }
        return text.toString();
    }
}
