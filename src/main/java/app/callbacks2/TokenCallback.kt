package app.callbacks2

/** Receives the premium expiry (epoch millis) chosen in the admin date picker. */
interface TokenCallback : (Any?) -> Any?
