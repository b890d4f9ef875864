/*
 * Gives AppConfig's reader set a second home; this field holds the same EnumSet instance, not a
 * copy.
 */
package com.ixvaza.config;

import com.ixvaza.model.Constants;

import java.util.EnumSet;

public class ReaderRegistry {

    public static final EnumSet<Constants.ReaderType> supportedReaders = AppConfig.ReaderRegistry;
}
