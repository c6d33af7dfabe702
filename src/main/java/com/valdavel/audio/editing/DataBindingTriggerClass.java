/*
 * Empty class with no members; unused warnings are suppressed on it.
 */
package com.valdavel.audio.editing;

@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
