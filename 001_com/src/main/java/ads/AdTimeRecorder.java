package ads;

/**
 * Keeps the times of the ads shown on the reading page. The reader holds one; nothing is recorded
 * through it yet.
 */
public class AdTimeRecorder {
}
