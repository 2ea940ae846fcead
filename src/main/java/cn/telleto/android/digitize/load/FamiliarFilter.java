/*
 * Familiarity filters: every word, level-5 words, or all others.
 */
package cn.telleto.android.digitize.load;

public enum FamiliarFilter {
    ALL, YES, NO
}
