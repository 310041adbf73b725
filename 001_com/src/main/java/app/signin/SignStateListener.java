/*
 * Callbacks for a change in sign-in state and for a pending sign-in, each passed the current
 * SignInfo.
 */
package app.signin;

public interface SignStateListener {
    void onSignChanged(SignInfo signInfo);

    void onSignPending(SignInfo signInfo);
}
