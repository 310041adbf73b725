/*
 * Declares an abstract subtype of AdCore that adds no members of its own.
 */
package com.dorbetor.store;

public abstract class AbstractAdBridge extends AdCore {
}
