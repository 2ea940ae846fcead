/*
 * Word list sources; NONE means none chosen yet, and builds nothing.
 */
package cn.telleto.android.digitize.load;

public enum ListMode {
	NONE, HISTORY, SCB, SC_EC, SC_CE
}
