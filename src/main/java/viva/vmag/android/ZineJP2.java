/*
 * Marks a JP2 tile page background; its bytes are read like any ZineObjectSimple.
 */
package viva.vmag.android;

public class ZineJP2 extends ZineObjectSimple
{
}
