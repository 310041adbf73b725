package com.torbedor.router.api;

/** A service found through the router by its path; made once, with its no-argument constructor. */
public interface IProvider {
}
