package app.compass;

import java.io.Serializable;

/**
 * Serializable type with no fields or methods.
 */
public class CompassState implements Serializable {
}
