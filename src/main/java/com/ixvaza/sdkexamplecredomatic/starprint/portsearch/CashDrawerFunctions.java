/*
 * Builds the command bytes, for one printer emulation, that fire a peripheral such as a cash
 * drawer on the given channel; the document holds only that command.
 */
package com.ixvaza.sdkexamplecredomatic.starprint.portsearch;

import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

public class CashDrawerFunctions {
    public static byte[] createData(StarIoExt.Emulation emulation, ICommandBuilder.PeripheralChannel channel) {
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.beginDocument();
        builder.appendPeripheral(channel);
        builder.endDocument();
        return builder.getCommands();
    }
}
