/*
 * Builds the hex configuration command that ReaderSession.loadConfig sends to the reader, plus
 * helpers for it. buildConfigCommand writes a global e0 block from the checksum, country and
 * currency codes, then appends one e2 block per Contact via buildConfigItem. buildConfigItem takes
 * its per-AID c8/c9/ca values from getAidTagValue, and the command ends with an e4 block.
 * buildChecksumHex turns the checksum of the reader serial into ASCII hex. isFirmwareSupported
 * gates EMV work on firmware version 7.0 or later.
 */
package com.ixvaza.payment.datecsDrdReader.reader;

import com.ixvaza.encoding.StringPadder;
import com.ixvaza.device.DatecsDevice;
import com.ixvaza.model.Contact;
import com.ixvaza.utils.ChecksumUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class EmvHelper {

    /**
     * Rebuilds the lookup table on every call; AIDs of the same group share one JSONObject. An
     * unknown AID or key, or a null AID, makes the lookup fail and yields null.
     */
    public static String getAidTagValue(String aid, String key){
        HashMap<String, JSONObject> values = new HashMap<>();
        try{
            JSONObject mastercard = new JSONObject();
            mastercard.put("c8", "0000000000");
            mastercard.put("c9", "fc50a8f800");
            mastercard.put("ca", "fc50a8a000");
            values.put("A0000000041010", mastercard);
            values.put("A0000000043060", mastercard);
            values.put("A0000000049999", mastercard);
            JSONObject visa = new JSONObject();
            visa.put("c8", "0010000000");
            visa.put("c9", "dc4004f800");
            visa.put("ca", "dc4000a800");
            values.put("A0000000031010", visa);
            values.put("A0000000032010", visa);
            values.put("A0000000038010", visa);
            JSONObject amex = new JSONObject();
            amex.put("c8", "0000000000");
            amex.put("c9", "0000000000");
            amex.put("ca", "0000000000");
            values.put("A0000000250100", amex);
            values.put("A0000000250000", amex);
        }catch (Exception ex){ex.printStackTrace();}
        JSONObject aid_obj;
        try{
            aid_obj = values.get(aid);
        }catch (Exception ex){
            aid_obj = null;
        }
        try{
            String result = aid_obj.getString(key);
            return result;
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Each length is one hex byte computed from the space-stripped text as hex characters / 2.
     * With an 8-byte checksum and 2-byte codes the e0 body is 43 bytes, so the block starts
     * "e02b". The e0 length covers only this body, and each item carries its own length. The e4
     * length 03 counts c1, 01 and one byte, so scheme_config is expected as two hex digits.
     */
    public static String buildConfigCommand(String checksum, String country_code, String currency_code, List<Contact> items, String scheme_config){
        String scheme_item;
        String body_data = "9f 35 01 21 9f 1e 08";
        body_data += checksum;
        body_data += "9f 1a 02 "+country_code;
        body_data += "9f 33 03 60 20 00 9f 40 05 60 00 00 A0 01 5f 2a 02 "+currency_code;
        body_data += "5f 36 01 02 "; //exponent
        String body = body_data.replace(" ", "");
        String body_lenght = StringPadder.padLeft(Integer.toHexString(body.length()/2), 2, '0');
        String tlv = "e0"+body_lenght+body;
        for(Contact item: items){
            scheme_item = buildConfigItem(item);
            tlv += scheme_item;
        }
        String scheme_global = "e4 03 c1 01 " + scheme_config;
        tlv += scheme_global;
        tlv = tlv.replace(" ", "");
        return tlv;
    }

    /**
     * Takes the AID from getPhone and the label from getEmail, both as hex text. An AID missing
     * from getAidTagValue returns "", so that contact drops out of the command. Example: a
     * 14-digit AID gives length 07 and an empty label gives 00, making a 42-byte body and the
     * prefix "e22a".
     */
    public static String buildConfigItem(Contact item){
        String scheme_aid = item.getPhone();
        String scheme_lebgth = StringPadder.padLeft(Integer.toHexString(scheme_aid.length()/2), 2, '0');
        String scheme_label;
        if (item.getEmail() == null)
            scheme_label = "";
        else
            scheme_label = item.getEmail();
        String label_lenght = StringPadder.padLeft(Integer.toHexString(scheme_label.length()/2), 2, '0');
        String c8 = getAidTagValue(scheme_aid, "c8");
        String c9 = getAidTagValue(scheme_aid, "c9");
        String ca = getAidTagValue(scheme_aid, "ca");
        if (c8 == null || c9 == null || ca == null) return "";
        String scheme_data = "9f 06 "+scheme_lebgth+scheme_aid+"9f 09 02 00 96 c2 01 01 c8 05 "+c8+"c9 05 "+c9+"ca 05"+" "+ca+"9f 1b "+label_lenght+scheme_label;
        scheme_data = scheme_data.replace(" ", "");
        String scheme_lebgth_global = StringPadder.padLeft(Integer.toHexString(scheme_data.length()/2), 2, '0');
        return "e2"+scheme_lebgth_global+scheme_data;
    }

    /**
     * Keeps the last eight characters of the checksum and left-pads shorter ones with '0'. It then
     * writes each character's code in hex, giving 16 hex digits (8 bytes) to match the 9f 1e 08
     * length in buildConfigCommand. Example: "00001A2B" becomes "3030303031413242".
     */
    public static String buildChecksumHex(String serial_number){
        String checksum_string = ChecksumUtils.calculate(serial_number);
        if (checksum_string.length() > 8) {
            checksum_string = checksum_string.substring(checksum_string.length() - 8, checksum_string.length());
        }
        checksum_string = StringPadder.padLeft(checksum_string, 8, '0');
        String hexString = "";
        try{
            char ch[] = checksum_string.toCharArray();
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < ch.length; i++) {
                hex.append(Integer.toHexString(ch[i]));
            }
            hexString = hex.toString().toUpperCase();
        }catch (Exception ex){ex.printStackTrace();}
        return hexString;
    }

    /**
     * The version string is parsed as a float, so "7.10" passes and "6.9" fails. A missing or
     * unparsable version such as "7.1.2" returns false.
     */
    public static boolean isFirmwareSupported(DatecsDevice device){
        try{
            String version = device.getFirmwareInfo().version;
            if (Float.valueOf(version) >= 7.0) {
                return true;
            }else{
                return false;
            }
        }catch (Exception ex){
            return false;
        }
    }

}
