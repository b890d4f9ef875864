/*
 * Fallback card type the resolver returns for short or unmatched numbers; its code is 3.
 */
package com.ixvaza.utils.card;

import com.ixvaza.utils.card.CardTypeResolver.CardType;

public class GenericCardType implements CardType {


    @Override
    public int getCode() {
        return 3;
    }

    @Override
    public String getName() {
        return "Generic";
    }
}
