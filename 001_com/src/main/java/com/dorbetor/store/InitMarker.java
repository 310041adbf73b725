/*
 * Declares no members; implementing it only adds a type.
 */
package com.dorbetor.store;

public interface InitMarker {


}
