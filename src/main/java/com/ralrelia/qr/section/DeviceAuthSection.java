/*
 * Encodes the other records' SNs relative to a base SN. For each, the base's last 12 hex digits
 * are subtracted from the record's, and the difference is written as a one-character length and
 * then the code, with "0" in front of negatives. Zero and repeated differences are skipped, and
 * the joined entries get a three-character length prefix.
 */
package com.ralrelia.qr.section;

import com.talvelio.api.lling.utils.Logger2;
import com.ralrelia.keys.model.KeyRecord;
import com.ralrelia.qr.util.CodeFormatter;

import java.util.ArrayList;
import java.util.List;

public class DeviceAuthSection extends Section {

    private List<String> snList;
    private String randomSerial;
    private String lengthPrefix;
    private StringBuilder builder;

    public DeviceAuthSection(String randomSN, List<KeyRecord> records){
        Logger2.log("DeviceAuthSection devices.size="+records.size());
        randomSerial = randomSN.substring(randomSN.length()-12);
        snList = new ArrayList<String>();
        for(KeyRecord device : records){
            String sn = device.getSnCode();
            snList.add(sn.substring(sn.length()-12));
        }
        builder = new StringBuilder();
        List<Long> numList = new ArrayList<Long>();
        Logger2.log("Random SN="+randomSerial);
        String str="";
        for(String sSerial : snList){
            Logger2.log("** SN="+sSerial);
            // Twelve hex digits are at most 48 bits, so both parses and the subtraction fit in a
            // long. Example: base 000000000010 and SN 00000000000C give diff -4, encoded as "0"
            // followed by the code for 4.
            long serial = Long.parseLong(sSerial, 16);
            long diff = serial - Long.parseLong(randomSerial, 16);
            if(diff!=0){
                if(diff<0) {
                    str = "0";
                }
                if(!numList.contains(diff)){
                    numList.add(diff);
                    String code = str + CodeFormatter.toCode(Math.abs(diff));
                    builder.append(CodeFormatter.toFixedCode(code.length(),1)+code);
                }
                // Reset after every nonzero diff, duplicates included, so a negative marker never
                // carries into the next entry.
                str = "";
            }
        }
        lengthPrefix = CodeFormatter.toFixedCode(builder.toString().length(), 3);
        content = lengthPrefix + builder.toString();
        Logger2.log("DeviceAuthSection.content=" + content);
    }


}
