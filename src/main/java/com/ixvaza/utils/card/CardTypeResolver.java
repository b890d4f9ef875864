/*
 * Maps a card number to a CardType by matching its leading digits, and holds image addresses for
 * the card brands. detectCardType is the only public entry point. It applies the private prefix
 * tests in a fixed order and returns a new instance of the matching CardType implementation,
 * falling back to GenericCardType. CardType is the small interface those classes implement,
 * exposing a numeric code and a display name.
 */
package com.ixvaza.utils.card;

public class CardTypeResolver {

    public static String visaUrl = "https://s3.amazonaws.com/example-bucket/images/example-app/cards/visa.png";
    public static String mastercardUrl = "https://s3.amazonaws.com/example-bucket/images/example-app/cards/mastercard.png";
    public static String amexUrl = "https://s3.amazonaws.com/example-bucket/images/example-app/cards/amex.png";
    public static String genericUrl = "https://s3.amazonaws.com/example-bucket/images/example-app/cards/credito_generica.png";

    /**
     * Numbers under four characters skip every test and get GenericCardType, which also keeps the
     * four-character substring in isVisaElectron in range; a null number throws
     * NullPointerException. Example: "371200" fails isVisa, matches isAmex and yields
     * AmexCardType.
     */
    public static CardType detectCardType(String cardNumber) {
        if (cardNumber.length() >= 4) {
            if (isVisa(cardNumber)) {
                if (isVisaElectron(cardNumber)) {
                    return new VisaCardType();
                } else {
                    return new VisaCardType();
                }
            } else if (isAmex(cardNumber)) {
                return new AmexCardType();
            } else if (isMastercard(cardNumber)) {
                return new MasterCardType();
            } else if (isDiners(cardNumber)) {
                return new DinersCardType();
            }
        }
        return new GenericCardType();
    }


    private static boolean isVisa(String cardNumber) {
        return cardNumber.charAt(0) == '4';
    }

    private static boolean isVisaElectron(String cardNumber) {
        String iin = cardNumber.substring(0, 4);
        return iin.equals("4026") || iin.equals("4175") || iin.equals("4508") || iin.equals("4844") ||
                iin.equals("4913") || iin.equals("4917");
    }

    private static boolean isMastercard(String cardNumber) {
        String iin = cardNumber.substring(0, 2);
        return iin.equals("51") || iin.equals("52") || iin.equals("53") ||
                iin.equals("54") || iin.equals("55");
    }

    private static boolean isDiners(String cardNumber) {
        String iin = cardNumber.substring(0, 2);
        return iin.equals("30") || iin.equals("36") || iin.equals("38");
    }

    private static boolean isAmex(String cardNumber) {
        String iin = cardNumber.substring(0, 2);
        return iin.equals("34") || iin.equals("37");
    }



    public interface CardType {

        int getCode();

        String getName();

    }

}
