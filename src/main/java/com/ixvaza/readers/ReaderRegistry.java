/*
 * Exposes AppConfig.ReaderRegistry, the same EnumSet object, as the supported reader types.
 */
package com.ixvaza.readers;

import com.ixvaza.config.AppConfig;
import com.ixvaza.model.Constants;

import java.util.EnumSet;

public class ReaderRegistry {

    public static final EnumSet<Constants.ReaderType> supportedReaders = AppConfig.ReaderRegistry;
}
