/*
 * Holder that cannot be instantiated, because its only constructor is private.
 */
package immersion.config;

public final class ConstantsHolder {
  private ConstantsHolder() {}
}
