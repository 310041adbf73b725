/*
 * Has no members, and its private constructor prevents instances from being created outside the
 * class.
 */
package sdk.build;

public final class Util2 {

    private Util2() {
    }
}
