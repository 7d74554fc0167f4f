package history;

/**
 * Tap on a search-history record.
 */
public interface OnHistoryItemClickListener {
    void onItemClick(String text);
}
