package unnamed;

/**
 * Sorts a list's rows by name, then builds their ids, notifies and selects as an unsorted list
 * does.
 */
final class ListSortTask extends Action {
    private final SelectableList list;

    ListSortTask(SelectableList list) {
        this.list = list;
    }

    public final void execute() {
        ItemList entries = list.entries;
        for (int i = 1; i < entries.size(); i++) {
            ListEntry entry = (ListEntry) entries.elementAt(i);
            int j = i;
            for (; j > 0 && ListEntry.getName((ListEntry) entries.elementAt(j - 1)).compareTo(ListEntry.getName(entry)) > 0; j--)
                entries.setElementAt(entries.elementAt(j - 1), j);
            entries.setElementAt(entry, j);
        }
        list.rowIds = list.buildIds();
        list.notifyChanged();
        list.selectItem(list.selectedIndex);
    }
}
