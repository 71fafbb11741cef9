/*
 * Wraps an integer code for a parameter's value type and converts it in three ways.
 * getCatgDescription gives a short Chinese label, toString gives the matching constant name, and
 * ParseCatg turns such a constant name back into a code. For codes 0 to 8, passing toString output
 * to ParseCatg restores the same code.
 */
package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;

/** * 多种类型的参数类型 */
public class Ex_DeviceParameterValueCatg implements Serializable{
    /** * 布尔型 */
    public final static int NDT_BoolValueType = 0;
    /** * 选择类型 */
    public final static int NDT_SelctionFromChoices = 1;
    /** * 整型 */
    public final static int NDT_IntegerValueType = 2;
    /** * 多选 */
    public final static int NDT_MutiSelection = 3;
    /** * 浮点类型 */
    public final static int NDT_FloatValueType = 4;
    /** * 字符串类型 */
    public final static int NDT_StringValueType = 5;
    /** * 操作的动作 */
    public final static int NDT_Operation = 6;
    /** * 其他 */
    public final static int NDT_Others = 7;
    /** * 日期时间显示的类型 */
    public final static int NDT_TimeDate = 8;
    /**
     * Codes 0 to 8 are meaningful. New instances start as NDT_Others (7).
     */
    int CagCode= NDT_Others;



    

	// 参数类型的文字描述:
    public String getCatgDescription()
    {
        // Stays "" when CagCode is outside 0 to 8, for example 9 or -1 set through setCagCode,
        // because the switch has no default branch.
        String strDescriptionValueCatg = "";
        switch (CagCode) {
        	case NDT_BoolValueType:
        			strDescriptionValueCatg = "布尔";
        			break;
        	case NDT_SelctionFromChoices:
        			strDescriptionValueCatg = "单选";
        			break;
        	case NDT_IntegerValueType:
        			strDescriptionValueCatg = "整形";
        			break;
        	case NDT_MutiSelection:
        			strDescriptionValueCatg = "多选";
        			break;
        	case NDT_FloatValueType:
        			strDescriptionValueCatg = "浮点";
        			break;
        	case NDT_StringValueType:
        			strDescriptionValueCatg = "字符串";
        			break;
        	case NDT_Operation:
        			strDescriptionValueCatg = "操作";
        			break;
        	case NDT_Others:
        			strDescriptionValueCatg = "其他";
        			break;
        	case NDT_TimeDate:
        			strDescriptionValueCatg = "日期";
        			break;
        }
        return strDescriptionValueCatg;
    }

    /**
     * Each returned label is exactly the constant's identifier, which is the text ParseCatg
     * accepts.
     */
    @Override
    public String toString() {
        String strValueType = ""; //默认返回空字符串
        switch (CagCode) {
        case NDT_BoolValueType:
        	strValueType = "NDT_BoolValueType";
            break;
        case NDT_SelctionFromChoices:
        	strValueType = "NDT_SelctionFromChoices";
            break;
        case NDT_IntegerValueType:
        	strValueType = "NDT_IntegerValueType";
            break;
        case NDT_MutiSelection:
        	strValueType = "NDT_MutiSelection";
            break;
        case NDT_FloatValueType:
        	strValueType = "NDT_FloatValueType";
            break;
        case NDT_StringValueType:
        	strValueType = "NDT_StringValueType";
            break;
        case NDT_Operation:
        	strValueType = "NDT_Operation";
            break;
        case NDT_Others:
        	strValueType = "NDT_Others";
            break;
        case NDT_TimeDate:
        	strValueType = "NDT_TimeDate";
            break;
        }
        return strValueType;
    }
    

    
    /**
     * Matches are exact and case-sensitive. Null, empty or unrecognized text such as
     * "BoolValueType" leaves CagCode unchanged and raises no error, so only getCagCode shows
     * whether parsing took effect.
     */
    public void ParseCatg(String strCatgDescription)//解析参数类型的描述字符串：
    {
    	if(strCatgDescription == null || strCatgDescription.isEmpty())
    		return;
    	//与字段一对一设计
        if(strCatgDescription.equals("NDT_BoolValueType"))
        	CagCode = NDT_BoolValueType;

        else if(strCatgDescription.equals("NDT_SelctionFromChoices"))
        	CagCode = NDT_SelctionFromChoices;

        else if(strCatgDescription.equals("NDT_IntegerValueType"))
        	CagCode = NDT_IntegerValueType;
 
        else if(strCatgDescription.equals("NDT_MutiSelection"))
        	CagCode = NDT_MutiSelection;
 
        else if(strCatgDescription.equals("NDT_FloatValueType"))
        	CagCode = NDT_FloatValueType;
 
        else if(strCatgDescription.equals("NDT_StringValueType"))
        	CagCode = NDT_StringValueType;
        
        else if(strCatgDescription.equals("NDT_Operation"))
        	CagCode = NDT_Operation;
  
        else if(strCatgDescription.equals("NDT_Others"))
        	CagCode = NDT_Others;

        else if (strCatgDescription.equals("NDT_TimeDate"))
        	CagCode = NDT_TimeDate;
    }
    

	/**
	 * Returns the raw code, which Ex_DeviceParameterInfo.setValueCatg compares with the integer
	 * and float codes.
	 */
	public int getCagCode() {
		return CagCode;
	}
	


	/**
	 * Accepts any int with no range check, and codes other than 0 to 8 make both description
	 * methods return "".
	 */
	public void setCagCode(int cagCode) {
		CagCode = cagCode;
	}

}
