/*
 * Declares an empty final class with no fields, constants or methods.
 */
package cn.telleto.android.digitize;

public final class DigitizeConstants {
}
