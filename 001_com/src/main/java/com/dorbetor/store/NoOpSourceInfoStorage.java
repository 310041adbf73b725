/*
 * Storage that keeps nothing: every lookup returns null, and writes and closing do nothing.
 */
package com.dorbetor.store;

public class NoOpSourceInfoStorage implements EvictionPolicy {
  public NoOpSourceInfoStorage() {
  }

  @Override
  public SourceInfo getSourceInfo(String url) {
    return null;
  }

  @Override
  public void closeDatabase() {
  }

  @Override
  public void putSourceInfo(String url, SourceInfo sourceInfo) {
  }
}
