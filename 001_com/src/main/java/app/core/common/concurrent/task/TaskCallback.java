/*
 * Declares no members of its own, so its contract is exactly that of Callback.
 */
package app.core.common.concurrent.task;

import callback.Callback;

public interface TaskCallback extends Callback {
}
