package listener;

/** Taps on a row of the notes list (chapter window), by adapter position. */
public interface HolderListener {
    void onClick(int position);

    void onLongClick(int position);
}
