/*
 * Declares an empty package-private class with no fields or methods.
 */
package cn.telleto.android.digitize.load;

class LoadStatus{
}
