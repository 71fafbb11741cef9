/*
 * Describes how one device parameter's value is converted: a read expression, a write expression,
 * a category number and the unit after conversion, linked to the parameter it applies to. isValide
 * checks that the expressions and unit are present as that parameter requires, and getDescription
 * renders the settings as text. The link to the parameter is transient, so it is lost on
 * serialization.
 */
package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;

public class Ex_NdtParameterValueConvertorConfigInfo implements Serializable
{

	public String getDescription()
	{
		String strDescription="";
		// Each part is added only when non-empty, while the category is always appended. Example:
		// read x*10, no write, unit V, category 1 gives 读取公式:x*10, 转换后的参数单位:V, 转换类型:1. With no
		// read expression the text begins with a comma.
		if(parameterGetExpression!=null&&parameterGetExpression.isEmpty()==false)
		{
			strDescription+="读取公式:"+parameterGetExpression;	
		}
		if(this.parameterSetExpression!=null&&parameterSetExpression.isEmpty()==false)
		{
			strDescription+=", 设置公式:"+parameterSetExpression;							
		}
		
		
		if((parameterUnitAfterConvertion!=null)&&(parameterUnitAfterConvertion.isEmpty()==false))
		{
			strDescription+=", 转换后的参数单位:"+parameterUnitAfterConvertion;				
		}

		strDescription+=", 转换类型:"+nCatgID;				
		
		
		return strDescription;		
	}
	
	@Override
	public String toString() 
	{
		return "NdtParameterValueConvertorConfigInfo{" + "targetParameter=" + this.targetParameter + ", parameterGetExpression=" + parameterGetExpression + ", parameterSetExpression=" + parameterSetExpression + ", nCatgID=" + nCatgID + ", parameterUnitAfterConvertion=" + parameterUnitAfterConvertion + '}';
	}
	
	public Ex_NdtParameterValueConvertorConfigInfo(Ex_DeviceParameterInfo targetParameter)
	{
		this.targetParameter=targetParameter;
	}
	
	public Ex_NdtParameterValueConvertorConfigInfo()
	{

	}
	
	
	public int getnCatgID() 
	{
		return nCatgID;
	}

	public void setnCatgID(int nCatgID) 
	{
		this.nCatgID = nCatgID;
	}

	
	
	transient Ex_DeviceParameterInfo targetParameter;/*要转换的参数*/
	public Ex_DeviceParameterInfo getTargetParameter()
	{
		return targetParameter;
	}

	public void setTargetParameter(Ex_DeviceParameterInfo targetParameter) 
	{
		this.targetParameter = targetParameter;
	}




	public boolean isValide()
	{
		// A read expression is required in every case.
		if(this.parameterGetExpression==null||parameterGetExpression.isEmpty())
		{
			return false;			
		}
		
		// Without a target, as after deserialization, only the read expression is checked.
		if(this.targetParameter!=null)
		{
			// Writable parameters also need a write expression; read-only ones do not.
			if(this.targetParameter.isParameterReadonly()==false)
			{
				if(this.parameterSetExpression==null||this.parameterSetExpression.isEmpty())
				{
					return false;										
				}
			}				
			
			// If the parameter has a unit, the converted unit must be given too. Example: a
			// writable parameter with unit V and both expressions set, but no converted unit,
			// returns false.
			if((this.targetParameter.getParameterUnit()!=null)&&(this.targetParameter.getParameterUnit().isEmpty()==false))
			{
				if(this.parameterUnitAfterConvertion==null||this.parameterUnitAfterConvertion.isEmpty())
				{
					return false;							
				}
				
			}
		}
		
		
		
		return true;
	}
	
	
	String parameterGetExpression;/*读取表达式*/

	public String getParameterGetExpression()
	{
		return parameterGetExpression;
	}

	public void setParameterGetExpression(String parameterGetExpression) 
	{
		this.parameterGetExpression = parameterGetExpression;
	}
	
	String parameterSetExpression;/*设置表达式*/

	public String getParameterSetExpression()
	{
		return parameterSetExpression;
	}

	public void setParameterSetExpression(String parameterSetExpression)
	{
		this.parameterSetExpression = parameterSetExpression;
	}
	
	int nCatgID;/*转换类型*/

	String parameterUnitAfterConvertion;/*转换后参数单位*/
	public String getParameterUnitAfterConvertion() 
	{
		return parameterUnitAfterConvertion;
	}

	public void setParameterUnitAfterConvertion(String parameterUnitAfterConvertion) 
	{
		this.parameterUnitAfterConvertion = parameterUnitAfterConvertion;
	}
	

}
