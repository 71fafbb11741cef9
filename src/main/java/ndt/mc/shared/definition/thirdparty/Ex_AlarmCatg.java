/*
 * Stores one alarm category as an int code, with a separate free-text description, and converts
 * the code to and from text. toString and ParseCatg map between a code and the exact spelling of
 * its constant name, so their output and input match. The static getDescription maps a code to a
 * Chinese display label, and getCatgsAvailable lists the twelve codes in a fixed order. ID and
 * Desctiption are not kept in step: only the no-argument constructor derives the description from
 * the code, and setID and ParseCatg change the code alone.
 */
package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;

public class Ex_AlarmCatg implements Serializable {

    /**
     * Codes run from 0 to 10 without gaps, with UNDEFINED at -1. toString, ParseCatg,
     * getDescription and getCatgsAvailable each list them separately, so adding a category means
     * editing all four, or the new code prints as "UNDEFINED" and cannot be parsed back.
     */
    public static final int HARDWARE_FAULT = 0;
    public static final int FIRMWARE_FAULT = 1;
    public static final int INPUT_FAULT = 2;
    public static final int INPUT_VIDEO_FAULT = 3;
    public static final int INPUT_AUDIO_FAULT = 4;
    public static final int INPUT_SYN_FAULT = 5;
    public static final int INPUT_DATA_FAULT = 6;
    public static final int POWER_SUPPLY_FAULT = 7;
    public static final int OUTPUT_FAULT = 8;
    public static final int COMMUNICATION_FAULT = 9;
    public static final int ENVIRONMENT_FAULT = 10;
    public static final int UNDEFINED = -1;                // 未定义

    /**
     * Not range-checked: setID and the two-argument constructor store any int, including values
     * outside -1..10.
     */
    int ID;
    /**
     * Only the no-argument constructor derives this from ID; every other path leaves it exactly as
     * last set.
     */
    String Desctiption;

    @Override
    public String toString() {

        String strTemp = "";
        // Turns the code into its constant's name, for example ID 9 gives "COMMUNICATION_FAULT",
        // which ParseCatg turns back into 9.
        switch (ID) {
            case HARDWARE_FAULT: {
                strTemp = "HARDWARE_FAULT";
                break;
            }
            case FIRMWARE_FAULT: {
                strTemp = "FIRMWARE_FAULT";
                break;
            }
            case INPUT_FAULT: {
                strTemp = "INPUT_FAULT";
                break;
            }
            case INPUT_VIDEO_FAULT: {
                strTemp = "INPUT_VIDEO_FAULT";
                break;
            }
            case INPUT_AUDIO_FAULT: {
                strTemp = "INPUT_AUDIO_FAULT";
                break;
            }
            case INPUT_SYN_FAULT: {
                strTemp = "INPUT_SYN_FAULT";
                break;
            }
            case INPUT_DATA_FAULT: {
                strTemp = "INPUT_DATA_FAULT";
                break;
            }
            case POWER_SUPPLY_FAULT: {
                strTemp = "POWER_SUPPLY_FAULT";
                break;
            }
            case OUTPUT_FAULT: {
                strTemp = "OUTPUT_FAULT";
                break;
            }
            case COMMUNICATION_FAULT: {
                strTemp = "COMMUNICATION_FAULT";
                break;
            }
            case ENVIRONMENT_FAULT: {
                strTemp = "ENVIRONMENT_FAULT";
                break;
            }
            case UNDEFINED: {
                strTemp = "UNDEFINED";
                break;
            }
            // A code outside -1..10, such as 42, prints as "UNDEFINED". Parsing that string gives
            // -1, so the original value does not survive a round trip.
            default: {
                strTemp = "UNDEFINED";
                break;
            }
        }
        return strTemp;
    }

    /**
     * Needs an exact, case-sensitive match with a name that toString produces. Null, empty or
     * unknown text, such as "hardware_fault", leaves ID unchanged, and Desctiption is never
     * refreshed.
     */
    public void ParseCatg(String strCatgDescription) {

        if (strCatgDescription == null || strCatgDescription.isEmpty()) {
            return;
        }

        if (strCatgDescription.equals("HARDWARE_FAULT")) {
            ID = HARDWARE_FAULT;
        } else if (strCatgDescription.equals("FIRMWARE_FAULT")) {
            ID = FIRMWARE_FAULT;
        } else if (strCatgDescription.equals("INPUT_FAULT")) {
            ID = INPUT_FAULT;
        } else if (strCatgDescription.equals("INPUT_VIDEO_FAULT")) {
            ID = INPUT_VIDEO_FAULT;
        } else if (strCatgDescription.equals("INPUT_AUDIO_FAULT")) {
            ID = INPUT_AUDIO_FAULT;
        } else if (strCatgDescription.equals("INPUT_SYN_FAULT")) {
            ID = INPUT_SYN_FAULT;
        } else if (strCatgDescription.equals("INPUT_DATA_FAULT")) {
            ID = INPUT_DATA_FAULT;
        } else if (strCatgDescription.equals("POWER_SUPPLY_FAULT")) {
            ID = POWER_SUPPLY_FAULT;
        } else if (strCatgDescription.equals("OUTPUT_FAULT")) {
            ID = OUTPUT_FAULT;
        } else if (strCatgDescription.equals("COMMUNICATION_FAULT")) {
            ID = COMMUNICATION_FAULT;
        } else if (strCatgDescription.equals("ENVIRONMENT_FAULT")) {
            ID = ENVIRONMENT_FAULT;
        } else if (strCatgDescription.equals("UNDEFINED")) {
            ID = UNDEFINED;
        }
    }

    /**
     * @return the ID
     */
    public int getID() {
        return ID;
    }

    /**
     * Starts as UNDEFINED and fills the description from getDescription, so a new instance has a
     * code and label that agree.
     */
    public Ex_AlarmCatg() {
        this.ID = UNDEFINED;
        this.Desctiption = getDescription(this.ID);
    }

    /**
     * @param ID the ID to set
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    /**
     * @return the Desctiption
     */
    public String getDesctiption() {
        return Desctiption;
    }

    /**
     * @param Desctiption the Desctiption to set
     */
    public void setDesctiption(String Desctiption) {
        this.Desctiption = Desctiption;
    }

    /**
     * Stores both values as given, with no check that the description matches getDescription(ID).
     */
    public Ex_AlarmCatg(int ID, String Desctiption) {
        this.ID = ID;
        this.Desctiption = Desctiption;
    }

    /**
     * Static and independent of any instance. A code outside -1..10 gets the same label as
     * UNDEFINED.
     */
    public static String getDescription(int nID) {

        String strTemp = "";
        switch (nID) {
            case HARDWARE_FAULT: {
                strTemp = "硬件失效";
                break;
            }
            case FIRMWARE_FAULT: {
                strTemp = "固件失效";
                break;
            }
            case INPUT_FAULT: {
                strTemp = "输入失效";
                break;
            }
            case INPUT_VIDEO_FAULT: {
                strTemp = "输入视频失效";
                break;
            }
            case INPUT_AUDIO_FAULT: {
                strTemp = "输入音频失效";
                break;
            }
            case INPUT_SYN_FAULT: {
                strTemp = "输入同步失效";
                break;
            }
            case INPUT_DATA_FAULT: {
                strTemp = "输入数据失效";
                break;
            }
            case POWER_SUPPLY_FAULT: {
                strTemp = "供电失效";
                break;
            }
            case OUTPUT_FAULT: {
                strTemp = "输出失效";
                break;
            }
            case COMMUNICATION_FAULT: {
                strTemp = "通讯失效";
                break;
            }
            case ENVIRONMENT_FAULT: {
                strTemp = "环境异常";
                break;
            }
            case UNDEFINED: {
                strTemp = "无定义";
                break;
            }
            default: {
                strTemp = "无定义";
                break;
            }
        }
        return strTemp;
    }
    
    public static int[] getCatgsAvailable()
    {
        // The size of 12 matches the twelve assignments below exactly; one more assignment without
        // enlarging the array would throw ArrayIndexOutOfBoundsException. The codes come out
        // ascending from 0 to 10, with UNDEFINED (-1) last.
        int[] types = new int[12];
        int nCount = 0;
        types[nCount ++] = HARDWARE_FAULT;
        types[nCount ++] = FIRMWARE_FAULT;
        types[nCount ++] = INPUT_FAULT;
        types[nCount ++] = INPUT_VIDEO_FAULT;
        types[nCount ++] = INPUT_AUDIO_FAULT;
        types[nCount ++] = INPUT_SYN_FAULT;
        types[nCount ++] = INPUT_DATA_FAULT;
        types[nCount ++] = POWER_SUPPLY_FAULT;
        types[nCount ++] = OUTPUT_FAULT;
        types[nCount ++] = COMMUNICATION_FAULT;
        types[nCount ++] = ENVIRONMENT_FAULT;
        types[nCount ++] = UNDEFINED;

        return types;
    }
    
    
}
