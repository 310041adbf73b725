package chapfee;

/**
 * Chapter fee steps of the reading page.
 */
public class FeeHelper {

    /** Told of the outcome of a chapter fee step. */
    public interface Listener {
    }
}
