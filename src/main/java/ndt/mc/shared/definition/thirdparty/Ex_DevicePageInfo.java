/*
 * Groups device parameters into one page with an index and a name. A page can be marked as a
 * dynamic vector. It then also keeps a name prefix and two template parameters, one for a
 * parameter's name and one for its value.
 */
package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Ex_DevicePageInfo implements Serializable{

	@Override
	public String toString() {
		// Shows the page as its name followed by its index, e.g. "Power(3)"; a null name prints as
		// "null(3)".
		return Name + '(' + Index + ')' ;
	}

    /**
     * Defaults to 0. Ex_DeviceMetadataInfo.infoConsitencePadding copies this value into each
     * parameter in the list below.
     */
    int Index=0;
    String Name;   //分组的描述
    //该组下的下属参数:
    List<Ex_DeviceParameterInfo> parameters=new ArrayList<Ex_DeviceParameterInfo>();
  //是否是动态参数组
    boolean isDynamicVector = false;
    String  parameterPrefixName;//参数的前缀
    Ex_DeviceParameterInfo ParameterNameTemplete;//对应的参数名称的参数模版信息
    Ex_DeviceParameterInfo ParameterValueTemplete;   // 对应的参数值的参数模版信息
   

    public  String GetDescription()//返回本组的说明
    {
        return  "名称:" + Name+ ", \r\n索引:"+Index;
    }
   

    public int getIndex() {
		return Index;
	}

	public void setIndex(int index) {
		Index = index;
	}



	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public List<Ex_DeviceParameterInfo> getParameters() {
		return parameters;
	}

	/**
	 * Replaces the list reference. infoConsitencePadding iterates whatever getParameters returns,
	 * so passing null here makes that pass throw.
	 */
	public void setParameters(List<Ex_DeviceParameterInfo> parameters) {
		this.parameters = parameters;
	}

	
	public boolean isIsDynamicVector() {
		return isDynamicVector;
	}

	public void setIsDynamicVector(boolean isDynamicVector) {
		this.isDynamicVector = isDynamicVector;
	}

	public String getParameterPrefixName() {
		return parameterPrefixName;
	}

	public void setParameterPrefixName(String parameterPrefixName) {
		this.parameterPrefixName = parameterPrefixName;
	}

	public Ex_DeviceParameterInfo getParameterNameTemplete() {
		return ParameterNameTemplete;
	}

	public void setParameterNameTemplete(Ex_DeviceParameterInfo ParameterNameTemplete) {
		this.ParameterNameTemplete = ParameterNameTemplete;
	}

	public Ex_DeviceParameterInfo getParameterValueTemplete() {
		return ParameterValueTemplete;
	}

	public void setParameterValueTemplete(Ex_DeviceParameterInfo ParameterValueTemplete) {
		this.ParameterValueTemplete = ParameterValueTemplete;
	}

    
}
