/*
 * Card type the resolver returns for numbers starting 34 or 37; its code is 4.
 */
package com.ixvaza.utils.card;

import com.ixvaza.utils.card.CardTypeResolver.CardType;

public class AmexCardType implements CardType {


    @Override
    public int getCode() {
        return 4;
    }

    @Override
    public String getName() {
        return "American Express";
    }
}
