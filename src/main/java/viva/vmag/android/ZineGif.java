/*
 * Declares an empty class with no fields or methods.
 */
package viva.vmag.android;

public class ZineGif {
}
