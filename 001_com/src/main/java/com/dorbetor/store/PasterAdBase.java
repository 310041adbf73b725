/*
 * Abstract base for paster ads that adds nothing to AdCore.
 */
package com.dorbetor.store;

abstract public class PasterAdBase extends AdCore {
}
