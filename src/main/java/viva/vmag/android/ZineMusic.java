/*
 * Music entry adding playback fields to ZineObjectSimple's bytes; Volume is static, shared by all
 * instances.
 */
package viva.vmag.android;

public class ZineMusic extends ZineObjectSimple
{
	public static int Volume = 100;
	byte iIsLoop;
	int iDelay;
	public int id=0;
	public byte cmd = 0;
	public String musicType = "audio/mpeg";
}
