// Stand-in for the QPOS reader SDK's transaction type enum (obfuscated vendor name kept as it is).
package com.gardazo.xpos.a_2;

public enum m {
    GOODS, REFUND
}
