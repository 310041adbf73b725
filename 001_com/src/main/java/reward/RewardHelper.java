package reward;

/**
 * Reward videos of the reading page.
 */
public class RewardHelper {

    /** Told of the outcome of a reward video. */
    public interface Callback {
    }
}
