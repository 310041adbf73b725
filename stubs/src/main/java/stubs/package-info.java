/** Stand-ins for outside code that no registry serves. Each file says what it stands in for. */
package stubs;
