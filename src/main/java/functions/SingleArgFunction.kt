package functions

/**
 * A one-argument function that an object can implement, such as the inflate step handed to the
 * base activity.
 */
interface SingleArgFunction<P, R> : (P) -> R
