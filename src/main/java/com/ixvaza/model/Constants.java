/*
 * Holds the string keys, integer codes, limits, messages and small enums that other classes read
 * by name; it computes nothing and holds no instance state. Most string keys carry the com.ixvaza.
 * prefix so they stay distinct, though several do not, such as key_card_holder, called_from_menu
 * and error_code. The integer codes fall into two groups: small codes from 7 to 99 plus 999, and
 * error codes of 1000 and above, each paired with a message string. Nearly all members are static
 * final, so their constant values are copied into callers at compile time; the few without final
 * can be reassigned at run time.
 */
package com.ixvaza.model;

/**
 * Has only static members and an implicit public constructor, so an instance can be created but
 * carries no state of its own.
 */
public class Constants {
    
    public static final String KEY_ACTIVITY_CLASS = "com.ixvaza.activity_class";
    public static final String KEY_SETTING = "com.ixvaza.settings";
    /**
     * These four payment mode names are not final, so they are not compile-time constants: callers
     * read the current field value at run time, and an assignment anywhere changes it for every
     * reader.
     */
    public static String payment_demo = "demoPayment";
    public static String payment_normal = "normalPayment";
    public static String payment_refund = "refundPayment";
    public static String payment_annulation = "annulationPayment";
    public static final String KEY_SDK_RESPONSE = "com.ixvaza.sdk_response";
    public static final String KEY_USE_DECIDIR = "com.ixvaza.useDecidirWs";

    /**
     * 99 does not clash with any other code here; the request codes range from 7 to 72, plus 999.
     */
    public static final int RESULT_CODE_DELETE = 99;


    /**
     * All request codes in this class are distinct: 7, 18, 21, 26 to 29, 33, 35, 41 to 44, 55, 62
     * to 66, 68 to 72 and 999. Pick an unused value when adding one, so that no two codes compare
     * equal.
     */
    public static final int CODE_DIALOG_ACTIVITY = 21;
    public static final String KEY_LANGUAGE_CHANGED = "com.ixvaza.language_changed";
    public static final String KEY_BRANCH_CHANGED = "com.ixvaza.branch_changed";
    public static final String KEY_ACTION = "com.ixvaza.action";
    public static final String KEY_AMOUNT = "com.ixvaza.amount";
    public static final String KEY_ORDER = "com.ixvaza.order";
    public static final String KEY_PAYMENT = "com.ixvaza.payment";
    public static final String KEY_REFUND = "com.ixvaza.refund";
    public static final String KEY_ANNULATION = "com.ixvaza.annulation";
    public static final String KEY_AUTHENTICATION = "com.ixvaza.key_authentication_error";
    public static final String KEY_INSTALLMENT = "com.ixvaza.installment";
    public static final String KEY_INSTALLMENTS = "com.ixvaza.installments";
    /**
     * Unlike most keys, these two are not final and have no com.ixvaza. prefix.
     */
    public static String KEY_CARD_HOLDER = "key_card_holder";
    public static String KEY_CARD_NUMBER = "key_card_number";
    public static final String KEY_USER = "com.ixvaza.user";
    public static final String KEY_LOGIN_DATA = "com.ixvaza.login_data";
    public static final String KEY_CLIENTS = "com.ixvaza.clients";
    public static final String KEY_CLIENT_SALE_ID = "com.ixvaza.clientSaleId";
    public static final String KEY_CLIENT_HASH = "com.ixvaza.clientHash";
    public static final String KEY_HOLDER_DOCUMENT = "com.ixvaza.holder_document";
    public static final String KEY_HOLDER_DOCUMENT_TYPE = "com.ixvaza.card_holder_document_type";
    public static final String KEY_PAYMENT_METHOD_HASH = "com.ixvaza.paymentMethodHash";
    public static final String KEY_DEVICE_BRAND = "com.ixvaza.device_brand";
    public static final String KEY_DEVICE_OS = "com.ixvaza.device_os";
    public static final String KEY_DEVICE_MODEL = "com.ixvaza.device_model";
    public static final String KEY_DEVICE_ID = "com.ixvaza.device_id";
    /**
     * These three keys have no prefix, while the similar KEY_FROM_COMMMON below does.
     */
    public static final String KEY_FROM_MENU = "called_from_menu";
    public static final String KEY_FROM_SALE = "called_from_sale";
    public static final String KEY_FROM_DEMO = "called_for_demo";
    public static final String KEY_FROM_COMMMON = "com.ixvaza.called_from_common";
    public static final String KEY_FIRST_DEMO = "com.ixvaza.first_demo";
    public static final String KEY_DEMO = "com.ixvaza.demo";
    public static final String KEY_HISTORY = "com.ixvaza.history";
    public static final String KEY_HISTORY_OPERATION_ID = "com.ixvaza.operationId";
    public static final String KEY_HISTORY_OPERATION_SEND_INVOICE = "com.ixvaza.operation_send_invoice";
    /**
     * Holds the same string as KEY_CURRENCY_CODE, so a value stored under one key is found under
     * the other in any map keyed by these strings.
     */
    public static final String KEY_HISTORY_OPERATION_CURRENCY_CODE = "com.ixvaza.currency_code";
    public static final String KEY_HISTORY_SHOW_ANULATION = "com.ixvaza.operation_show_anulation";
    public static final String KEY_HISTORY_BASE_OPERATION_ID = "com.ixvaza.base_operationId";
    public static final String KEY_HISTORY_TRANSACTION_OPERATION_ID = "com.ixvaza.transaction_operationId";
    public static final String KEY_HISTORY_NEW_OPERATION_ID = "com.ixvaza.new_operationId";
    public static final String KEY_PRODUCT_TAXS = "com.ixvaza.product_tax_mode";
    public static final String KEY_SALE_TAXS = "com.ixvaza.sale_tax_mode";
    public static final String KEY_CREATE_TO_SEND_INVOICE = "com.ixvaza.create_to_send_invoice";
    public static final String KEY_INVOICE_NUMBER = "com.ixvaza.invoice_number";
    public static final String KEY_PROVINCE = "com.ixvaza.province";
    public static final String KEY_SECOND_ADDRESS = "com.ixvaza.second_address";
    public static final String KEY_BUY_READER_FLOW_CLASS_TO_GO = "com.ixvaza.class_to_go";
    /**
     * The batch keys use a plain key_ prefix rather than com.ixvaza.
     */
    public static final String KEY_BATCH_CLOUSURES = "key_batch_clousures";
    public static final String KEY_BATCH_CLOUSURE = "key_batch_clousure";
    public static final String KEY_BATCH_ID = "key_batch_id";
    public static final String KEY_CLASS_TO_GO_FROM_SALE = "key_class_to_go_from_sale";


    public static final int CODE_INSTALLMENTS = 70;
    public static final int CODE_PAYMENT_ACTIVITY = 71;
    public static final int CODE_FORCE_UPDATE = 62;
    public static final int CODE_CHOOSE_READER = 63;
    public static final int CODE_DIALOG_NO_NETWORK = 64;
    public static final int CODE_DIALOG_DUPLICATE_TRANSACTION = 65;
    public static final int CODE_DIALOG_CHECK_PEI_TOKEN = 66;
    public static final int CODE_DEFERRED_PAYMENT = 69;
    public static final int CODE_DIALOG_PAYMENT_ERROR = 68;
    public static final int CODE_CLOSE_BATCH_DIALOG_OK = 72;
    public static final int CODE_DIALOG_TIP = 18;
    public static final int CODE_CUSTOM_TIP = 27;
    public static final int CODE_DIALOG_TAX = 26;
    public static final int CODE_DIALOG_TAX_CUSTOM_AMOUNT_CONFIRM = 42;
    public static final int CODE_DIALOG_TAX_PERCENTAGE_CONFIRM = 43;
    public static final String KEY_LAST_USED_BLUEPAD_READER = "com.ixvaza.last_used_bluepadReader";
    public static final String KEY_INPUT_TEXT = "com.ixvaza.input_text";
    public static final String RESULT_KEY = "com.ixvaza.result";
    public static final int CODE_DIALOG_DISCOUNT = 7;
    public static final String DIALOG_DISCOUNT_KEY_VALUE = "discount_value";
    public static final String DIALOG_DISCOUNT_KEY_RESULT_TYPE = "discount_type";
    public static final int CODE_DIALOG_ACTIVITY_EMV = 44;
    public static final int CODE_DIALOG_ACTIVITY_PAY_CASH = 55;
    public static final String KEY_IS_TAX = "com.ixvaza.key_is_tax";
    public static final String KEY_IS_TAX_REFUND = "com.ixvaza.is_tax_refund";
    public static final String KEY_AMOUNT_TAX = "com.ixvaza.key_amount_tax";
    public static final String KEY_AMOUNT_PERCENTAGE = "com.ixvaza.key_amount_percentage";
    public static final String KEY_SUBTOTAL = "com.ixvaza.key_subtotal";
    public static final int CODE_RESTORE_PASSWORD_DIALOG = 41;
    public static final int CODE_DIALOG_CHANGE_PASSWORD = 35;
    public static final int CODE_SELECT_SUBSIDIARY_ACTIVITY = 28;
    public static final String PAYMENT_BALANCE_ITEM_EXTRA = "payment_balance_item_extra";
    public static final String PAYMENT_BALANCE_ITEM_ARRAY_EXTRA = "payment_balance_item_array_extra";
    public static final String SHOW_VIEW_DESCRIPTION = "show_view_description";
    public static final String SETTED_ITEM_IMAGE = "setted_image";


    /**
     * Codes 1001 to 1003 pair with ERROR_MESSAGE_UPDATE_SDK, ERROR_MESSAGE_NOT_LOGGED and
     * ERROR_MESSAGE_SESSION_EXPIRED further down. 1000 pairs with ERROR_MESSAGE_USER_CANCELED.
     */
    public static final int ERROR_CODE_UPDATE_SDK = 1001;

    public static final int ERROR_CODE_NOT_LOGGED = 1002;

    public static final int ERROR_CODE_SESSION_EXPIRED = 1003;

    /**
     * The declaration order fixes ordinal() and compareTo. Inserting or moving a constant shifts
     * the ordinal of every constant after it.
     */
    public enum EditAction {
        IMAGE_SAVE,
        EDIT,
        NEW,
        DELETE,
        SAVE
    }

    public static final String DELIVERY_ADDRESS_KEY = "key_delivery_address";
    public static final String TAKE_AWAY_SUBSIDIARY_KEY = "key_subsidiary";

    public static final String USER_COUNTRY_CODE = "USER_COUNTRY_CODE";

    public static final String ASK_CVV = "ask_cvv";
    public static final String ASK_DOCUMENT = "ask_document";
    public static final String VALUE_NO = "no";

    /**
     * KEY_CURRENCIES holds the same string as KEY_CURRENCY, so the two keys overwrite each other
     * when used in the same map.
     */
    public static final String KEY_COUNTRIES = "com.ixvaza.countries";
    public static final String KEY_CURRENCIES = "com.ixvaza.currency";
    public static final String KEY_PROCESS_PAYMENT = "com.ixvaza.process_payment";
    public static final String KEY_USER_TOKEN = "ixvaza.key_sdk_user_token";
    /**
     * 9999999.99 has no exact binary double form, so any comparison runs against the nearest
     * representable double, not the decimal value.
     */
    public static final double MAX_SALE_AMOUNT = 9999999.99;
    public static final String APP_LANGUAGE_CODE = "APP_LANGUAGE_CODE";

    public static final int CODE_DIALOG_OPTION_ACTIVITY_EXCHANGE = 29;

    public static final int CODE_DIALOG_OPTION_ACTIVITY_LANGUAGE = 33;

    /**
     * TipType and DiscountType both declare CUSTOM_AMOUNT and PERCENTAGE but are separate types,
     * so TipType.PERCENTAGE never equals DiscountType.PERCENTAGE. DiscountType.valueOf(tip.name())
     * works for those two but throws IllegalArgumentException for OPTION.
     */
    public enum TipType {
        OPTION,
        PERCENTAGE,
        CUSTOM_AMOUNT
    }

    public enum DiscountType {
        CUSTOM_AMOUNT,
        PERCENTAGE
    }

    /**
     * NONE is declared first, so it has ordinal 0.
     */
    public enum AdjustmentType {
        NONE,
        DISCOUNT,
        INTEREST
    }

    public enum ClientType {
        SIMPLE,
        NONE_CLIENT
    }

    public static final String KEY_DIALOG_OPTION = "com.ixvaza.dialog_option";
    /**
     * Same value as KEY_CURRENCIES above.
     */
    public static final String KEY_CURRENCY = "com.ixvaza.currency";
    public static final String KEY_INVOICE_SENDED = "com.ixvaza.invoice_sended";
    public static final String KEY_SDK_REFUND_ENABLE_PARTIAL_AMOUNT = "com.ixvaza.sdk_refund_enable_partial_amount";
    public static final String KEY_SDK_REFUND_OPERATION_ID = "com.ixvaza.sdk_refund_operation_id";
    public static final String KEY_SDK_AMOUNT = "com.ixvaza.sdk_amount";
    public static final String KEY_SDK_EXT_REF = "com.ixvaza.sdk_external_reference_number";
    public static final String KEY_CURRENCY_CODE = "com.ixvaza.currency_code";
    public static final String KEY_SDK_DESCRIPTION = "com.ixvaza.sdk_description";
    public static final String KEY_REFUND_PAYMENT_METHOD_NAME = "com.ixvaza.refund_payment_method_name";
    /**
     * These error keys lack the com.ixvaza. prefix and carry the ERROR_CODE_ and ERROR_MESSAGE_
     * pairs defined in this class.
     */
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_ERROR_MESSAGE = "error_message";
    public static final String KEY_DRD_SYNC_MODE = "com.ixvaza.drdSyncMode";
    public static final String KEY_READER_WORK = "com.ixvaza.user_reader_work";
    public static final String KEY_READER_FAILED = "com.ixvaza.user_reader_failed";
    public static final String KEY_BOUGHT_READER = "com.ixvaza.user_bougth_reader";
    public static final String KEY_BOUGHT_READER_NAME = "com.ixvaza.bought_reader_name";
    public static final String KEY_OPEN_FROM_INTENT = "ixvaza.openFromIntent";
    public static final String KEY_PAYMENT_METHODS = "com.ixvaza.payment_methods";
    public static final String KEY_SALE_ID = "com.ixvaza.saleId";
    public static final String KEY_USER_INTENT_EXTRA = "com.ixvaza.user_intent_extra";
    public static final String KEY_LAST_READER_CONFIG_VERSION = "com.ixvaza.last_reader_config_version";
    public static final String IXVAZA_HASH_KEY = "YOUR_HASH_KEY";
    /**
     * These reader ids are lower case, while the ReaderType names are upper case, and Enum.valueOf
     * is case-sensitive, so ReaderType.valueOf("drd50") throws. Upper-casing with Locale.ROOT maps
     * drd50, bluepad, gardazo and gardazo_pinpad onto ReaderType names. A Turkish locale would
     * turn the i in pinpad into a dotted capital. d180 and vi218 have no ReaderType constant.
     */
    public static final String bluepadReader = "bluepad";
    public static final String drd50Reader = "drd50";
    public static final String d180Reader = "d180";
    public static final String gardazoReader = "gardazo";
    public static final String gardazoReaderPinPad = "gardazo_pinpad";
    public static final String vi218Reader = "vi218";
    public static final String KEY_LAST_EMAIL_USED = "com.ixvaza.last_email_used";
    public static final String KEY_LAST_COUNTRY_CODE_USED = "com.ixvaza.last_country_code_used";
    public static final String KEY_LAST_USED_DSP_READER = "com.ixvaza.last_used_dspReader";
    /**
     * 99.99 keeps a percentage strictly below 100. Like MAX_SALE_AMOUNT, it is a double compared
     * by its nearest binary value.
     */
    public static final double MAX_PERCENTAGE_AMOUNT = 99.99;
    public static final String KEY_MAX_AMOUNT = "com.ixvaza.max_amount";
    public static final String KEY_MIN_AMOUNT = "com.ixvaza.min_amount";
    public static final String KEY_GPS = "com.ixvaza.key_gps";
    public static final String KEY_ERROR_READING_CARD_DATA = "com.ixvaza.error_reading_card_data";
    /**
     * Message texts differ in case: INVALID_CARD_TYPE and EMV_CARD_NOT_SUPPORTED are all lower
     * case, while the others start with a capital. String.equals treats those as different
     * strings.
     */
    public static final String CARD_NOT_AVAILABLE_SHOW_TRANSACTION_ABORTED = "Card not available. Show transaction aborted";
    public static final String CAN_T_USE_THIS_CARD = "Can't use this card";
    public static final String MUST_FALL_BACK_TO_MAGNETIC_STRIPE = "Must fall back to magnetic stripe";
    public static final String CARD_NOT_AVAILABLE = "Card not available";
    public static final String INVALID_COMMAND_NUMBER = "Invalid command number";
    public static final String INVALID_CARD_TYPE = "invalid card data";
    public static final String EMV_CARD_NOT_SUPPORTED = "emv card not supported";
    public final static String MONTH = "month";
    public final static String YEAR = "year";
    /**
     * PAYMENT_TYPE_ values are lower case and do not match PaymentType names by equals, whereas
     * PAYMENT_METHOD_CASH and PAYMENT_METHOD_CARD equal PaymentType.CASH.name() and CARD.name().
     * DEBIT has no PaymentType constant, and PREPAID has no PAYMENT_METHOD_ string.
     */
    public final static String PAYMENT_TYPE_CASH = "cash";
    public final static String PAYMENT_TYPE_CARD = "card";
    public final static String PAYMENT_TYPE_PREPAID = "prepaid";
    public final static String PAYMENT_METHOD_DEBIT = "DEBIT";
    public final static String PAYMENT_METHOD_CARD = "CARD";
    public final static String PAYMENT_METHOD_CASH = "CASH";
    public static final String KEY_WALLET_CARD = "com.ixvaza.wallet_card";

    public static final int ERROR_CODE_USER_CANCELED = 1000;
    /**
     * 9999 lies outside the 1000 to 1203 range of the other error codes.
     */
    public static final int ERROR_CODE_NO_NETWORK = 9999;
    public static final String ERROR_MESSAGE_USER_CANCELED = "User canceled";
    public static final String ERROR_MESSAGE_NOT_LOGGED= "User is not logged in";
    public static final String ERROR_MESSAGE_SESSION_EXPIRED = "Session expired";
    public static final String ERROR_MESSAGE_UPDATE_SDK = "Update SDK";
    public static final String ERROR_MESSAGE_NO_NETWORK = "No network available";

    /**
     * The 11xx codes cover amount and currency input. The 12xx codes below cover refunds.
     */
    public static final int ERROR_CODE_INVALID_AMOUNT = 1100;
    public static final String ERROR_MESSAGE_INVALID_AMOUNT = "Invalid amount";

    public static final int ERROR_CODE_INVALID_CURRENCY = 1101;
    public static final String ERROR_MESSAGE_INVALID_CURRENCY = "Invalid currency";

    public static final String BUY_READER_HASHMAP_DATA_KEY = "buyReaderHashmapDataKey";
    public static final String BUY_READER_DATA_KEY = "buyReaderDataKey";
    /**
     * 999 is the only request code above 99.
     */
    public static final int BUY_READER_CODE = 999;

    public static final String BARCODE = "barcode";
    /**
     * As a static final boolean with a constant initializer, true is copied into every caller at
     * compile time, so changing it takes effect only in recompiled callers.
     */
    public static final boolean IMAGE_FROM_CAMERA = true;

    public static final String INTENT_EXTRA_CAN_CHANGE_READER = "com.ixvaza.sdk.can_change_reader";
    public static final String INTENT_EXTRA_CAN_UPLOAD_COMMERCE_IMAGE = "com.ixvaza.sdk.can_upload_commerce_image";

    public static final int ERROR_CODE_INVALID_REFUND_AMOUNT = 1201;
    public static final String ERROR_MESSAGE_INVALID_REFUND_AMOUNT = "Invalid refund amount";

    public static final int ERROR_CODE_INVALID_OPERATION_ID = 1202;
    public static final String ERROR_MESSAGE_INVALID_OPERATION_ID = "Invalid operation id";

    public static final int ERROR_CODE_TRANSACTION_IS_ALREADY_REFUNDED = 1203;
    public static final String ERROR_MESSAGE_TRANSACTION_IS_ALREADY_REFUNDED = "Transaction is already refunded";

    public static final String APPLICATION_BISTRO = "bistro";

    /**
     * The constant names match PAYMENT_TYPE_ strings only after upper-casing, for example cash
     * becomes CASH.
     */
    public enum PaymentType {
        CASH,
        CARD,
        PREPAID
    }

    /**
     * Reordering these constants changes their ordinals, as with the other enums here.
     */
    public enum ReaderType {
        DRD50,
        BLUEPAD,
        GARDAZO,
        GARDAZO_PINPAD
    }

    // the reader models are the reader types
    public static final class ReaderModel {
        /**
         * These fields hold the very same enum instances, so ReaderModel.DRD50 == ReaderType.DRD50
         * is true. They are not compile-time constants and are read from the class at run time.
         * Only three of the four types appear, so GARDAZO_PINPAD is reachable only through
         * ReaderType.
         */
        public static final ReaderType DRD50 = ReaderType.DRD50;
        public static final ReaderType BLUEPAD = ReaderType.BLUEPAD;
        public static final ReaderType GARDAZO = ReaderType.GARDAZO;
    }

    /**
     * These three promotion keys are not final and have no prefix, so any code can reassign them
     * for all readers.
     */
    public static String INSTALLMENT_PROMOTION_NAME = "promotionName";
    public static String INSTALLMENT_PROMOTION_AMOUNT = "promotionAmount";
    public static String INSTALLMENT_PROMOTION_ID = "promotionId";
}
