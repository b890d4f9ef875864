/*
 * Picks the brand logo drawable for a card number: CardTypeResolver detects the type, and the
 * instanceof checks map the four recognised brand types to their own logos.
 */
package com.ixvaza.utils;

import android.content.Context;

import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.card.AmexCardType;
import com.ixvaza.utils.card.CardTypeResolver;
import com.ixvaza.utils.card.DinersCardType;
import com.ixvaza.utils.card.MasterCardType;
import com.ixvaza.utils.card.VisaCardType;

public class CardUtils {

    public static int getBrandLogoResId(Context context, String cardNumber) {
        // A null number, like a type outside the four brands, gives the generic card logo.
        if (cardNumber == null)
            return R.drawable.z_tc_generica;
        CardTypeResolver.CardType type = CardTypeResolver.detectCardType(cardNumber);
        if (type instanceof VisaCardType)
            return R.drawable.card_utils_visa;
        if (type instanceof MasterCardType)
            return R.drawable.card_utils_mastercard;
        if (type instanceof AmexCardType)
            return R.drawable.card_utils_amex;
        if (type instanceof DinersCardType)
            return R.drawable.card_utils_diners;
        return R.drawable.z_tc_generica;
    }
}
