/*
 * Holds one alarm-evaluation algorithm as an int code, NDT_AlarmParse_Others by default, and
 * converts it to and from the constant's name. toString gives the exact name that ParseCatg
 * accepts, so a value written with one can be read back with the other. Codes that no constant
 * defines print as an empty string and cannot be parsed back.
 */
package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;

public class Ex_AlarmParseAlgorithmCatg implements Serializable{

    public static final int NDT_AlarmParse_Equal = 0;
    public static final int NDT_AlarmParse_Range = 1;
    public static final int NDT_AlarmParse_Others = 2;
    public static final int NDT_AlarmParse_Item_Found = 3;
    /**
     * The values jump from 3 to 5. No constant uses 4, so a CagCode of 4 prints as an empty
     * string.
     */
    public static final int NDT_AlarmParse_NotEqual = 5;
    public static final int NDT_AlarmParse_Item_NotFound = 6;
    public static final int NDT_AlarmParse_Ping = 7;
    public static final int NDT_AlarmParse_RawStringMapping = 8;
    public static final int NDT_AlarmParse_NotInRange = 9;

    /**
     * The starting value whenever ParseCatg gets null, empty or unknown text, or is never called.
     */
    int CagCode = NDT_AlarmParse_Others;

    @Override
    public String toString() {        
        
        String strTemp = "";
        switch (CagCode) {
            case NDT_AlarmParse_Equal: {
                strTemp = "NDT_AlarmParse_Equal";
                break;
            }
            case NDT_AlarmParse_Range: {
                strTemp = "NDT_AlarmParse_Range";
                break;
            }
            case NDT_AlarmParse_Others: {
                strTemp = "NDT_AlarmParse_Others";
                break;
            }
            case NDT_AlarmParse_Item_Found: {
                strTemp = "NDT_AlarmParse_Item_Found";
                break;
            }
            case NDT_AlarmParse_NotEqual: {
                strTemp = "NDT_AlarmParse_NotEqual";
                break;
            }
            case NDT_AlarmParse_Item_NotFound: {
                strTemp = "NDT_AlarmParse_Item_NotFound";
                break;
            }
            case NDT_AlarmParse_Ping: {
                strTemp = "NDT_AlarmParse_Ping";
                break;
            }
            case NDT_AlarmParse_RawStringMapping: {
                strTemp = "NDT_AlarmParse_RawStringMapping";
                break;
            }
            case NDT_AlarmParse_NotInRange: {
                strTemp = "NDT_AlarmParse_NotInRange";
                break;
            }
            // Unlike the alarm-category class, an unknown code gives "" rather than a name.
            // ParseCatg returns early on "", so the existing code is kept and the unknown value is
            // not restored.
            default: {
                strTemp = "";
                break;
            }
        }
        return strTemp;
    }

    /**
     * Case-sensitive exact match, for example "NDT_AlarmParse_Ping" sets 7. Null, empty or
     * unmatched text leaves CagCode as it was.
     */
    public void ParseCatg(String strCatgDescription) {

        if (strCatgDescription == null || strCatgDescription.isEmpty()) {
            return;
        }

        if (strCatgDescription.equals("NDT_AlarmParse_Equal")) {
            CagCode = NDT_AlarmParse_Equal;
        } else if (strCatgDescription.equals("NDT_AlarmParse_Range")) {
            CagCode = NDT_AlarmParse_Range;
        } else if (strCatgDescription.equals("NDT_AlarmParse_Others")) {
            CagCode = NDT_AlarmParse_Others;

        } else if (strCatgDescription.equals("NDT_AlarmParse_Item_Found")) {
            CagCode = NDT_AlarmParse_Item_Found;
        } else if (strCatgDescription.equals("NDT_AlarmParse_NotEqual")) {
            CagCode = NDT_AlarmParse_NotEqual;
        } else if (strCatgDescription.equals("NDT_AlarmParse_Item_NotFound")) {
            CagCode = NDT_AlarmParse_Item_NotFound;

        } else if (strCatgDescription.equals("NDT_AlarmParse_Ping")) {
            CagCode = NDT_AlarmParse_Ping;
        } else if (strCatgDescription.equals("NDT_AlarmParse_RawStringMapping")) {
            CagCode = NDT_AlarmParse_RawStringMapping;

        }  else if (strCatgDescription.equals("NDT_AlarmParse_NotInRange")) {
            CagCode = NDT_AlarmParse_NotInRange;

        }  
    }

    public int getCagCode() {
        return CagCode;
    }

    /**
     * No validation: a value outside the constants, such as 4, is stored and later prints as "".
     */
    public void setCagCode(int CagCode) {
        this.CagCode = CagCode;
    }

}
