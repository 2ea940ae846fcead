/*
 * Plain holder of a title, a count and a description, set through public fields.
 */
package cn.telleto.android.digitize.download;

public class DeviceInfo {
	public String title;
	public int count;
	public String description;

}
