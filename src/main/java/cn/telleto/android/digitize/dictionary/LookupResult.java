/*
 * Outcome of a lookup: a success flag, a message and the found sound, all empty by default.
 */
package cn.telleto.android.digitize.dictionary;

public class LookupResult {
	public boolean success = false;
	public String message = null;
	public SoundInfo sound = null;
}
