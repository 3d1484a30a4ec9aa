package unnamed;

/**
 * Told when a row of the wallet's IC card list is tapped.
 */
public interface CardActionListener {
    void onCardActionRequested();
}
