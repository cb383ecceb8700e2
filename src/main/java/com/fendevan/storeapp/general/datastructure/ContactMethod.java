/*
 * Represents one contact method as a type, three text parameters, and verified and enabled flags,
 * and converts it to and from a pipe-separated text form. parseArrayString splits a chained string
 * on the delimiter and keeps only the entries that parse. Every public constructor chains down to
 * the five-argument one, which turns null parameters into empty strings.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;

// Format: type|param1|param2|param3|verified|enabled
// Several contact methods are chained with the delimiter into one string.
public class ContactMethod {
    public EnumContactMethod eType = EnumContactMethod.NONE;
    public EnumYesNo eVerified = EnumYesNo.NO;
    /**
     * No constructor sets eEnabled, and parse sets it only from a sixth field, so both otherwise
     * leave it enabled.
     */
    public EnumYesNo eEnabled = EnumYesNo.YES;

    public static final String delimiter = "````";

    public String param1 = "", param2 = "", param3 = ""; // parameter 1,2,3

    /**
     * Used by parse and clone, which fill the fields themselves.
     */
    private ContactMethod()
    {

    }

    public ContactMethod
            (
            EnumContactMethod eType,
            String param1)
    {
        this(eType, param1, "", "");
    }

    public ContactMethod
            (
            EnumContactMethod eType,
            String param1,
            EnumYesNo bVerified) {
        this(eType, param1, "", "", bVerified);
    }

    public ContactMethod
            (
            EnumContactMethod eType,
            String param1,
            String param2)
    {
        this(eType, param1, param2, "");
    }

    public ContactMethod
            (
            EnumContactMethod eType,
            String param1,
            String param2,
            String param3)
    {
        this(eType, param1, param2, param3, EnumYesNo.NO);
    }

    public ContactMethod
            (
            EnumContactMethod eType,
            String param1,
            String param2,
            String param3,
            EnumYesNo bVerified)
    {
        this.eType = eType;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;

        if (param1 == null)
            this.param1 = "";

        if (param2 == null)
            this.param2 = "";

        if (param3 == null)
            this.param3 = "";

        this.eVerified = bVerified;
    }

    @Override
    public ContactMethod clone()
    {
        ContactMethod cloneCM = new ContactMethod();
        cloneCM.eType = eType;
        cloneCM.param1 = param1;
        cloneCM.param2 = param2;
        cloneCM.param3 = param3;
        cloneCM.eVerified = eVerified;
        cloneCM.eEnabled = eEnabled;

        return cloneCM;
    }

    public static ArrayList<ContactMethod> parseArrayString(String sourceString)
    {
        ArrayList<ContactMethod> alTempCMs = new ArrayList<>();
        if (sourceString != null) {
            // String.split takes a regex and drops trailing empty pieces. A run of four backquotes
            // has no special meaning in a regex.
            String[] temp = sourceString.split(delimiter);

            for (int i = 0; i < temp.length; ++i) {
                ContactMethod cct = parse(temp[i]);

                // Entries that fail to parse are skipped. A null source skips the loop, and an
                // empty string yields one empty piece that parse rejects, so both give an empty
                // list.
                if (cct != null)
                    alTempCMs.add(cct);
            }
        }

        return alTempCMs;
    }

    public static ContactMethod parse(String sourceString) {
        ContactMethod aType = new ContactMethod();

        if (sourceString == null)
            return null;

        // The pipe is escaped because split treats it as regex alternation.
        String[] temp = sourceString.split("\\|");


        // At least a type and param1 are needed. A lone field such as "2" returns null, while
        // missing later fields keep their defaults: empty text, unverified and enabled.
        if (temp.length > 1) {
            aType.eType = EnumContactMethod.parse(temp[0]);

            // A null type from EnumContactMethod.parse rejects the whole entry.
            if (aType.eType == null)
                return null;

            aType.param1 = temp[1];

            if (temp.length > 2)
                aType.param2 = temp[2];

            if (temp.length > 3)
                aType.param3 = temp[3];

            if (temp.length > 4)
                aType.eVerified = EnumYesNo.parse(temp[4]);

            if (temp.length > 5)
                aType.eEnabled = EnumYesNo.parse(temp[5]);
        } else
            return null;

        return aType;
    }

    @Override
    public String toString() {
        // The type and flags are written as ordinals. Any pipe inside a parameter becomes a
        // full-width bar so that it cannot split the record, and parse does not turn it back.
        String str = this.eType.ordinal() + "|";

        str = str + (this.param1.replace("|", "｜")) + "|";
        str = str + (this.param2.replace("|", "｜")) + "|";
        str = str + this.param3.replace("|", "｜") + "|";
        str = str + (this.eVerified.ordinal()) + "|";
        str = str + this.eEnabled.ordinal();

        return str;
    }
}
