/*
 * Data binding id table; its only field, _all, is 0.
 */
package com.valdavel.audio.editing;

public class BR {
                                    public static final int _all=0;
                            }
