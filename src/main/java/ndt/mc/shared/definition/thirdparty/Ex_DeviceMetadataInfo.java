/*
 * Holds a device type and its parameter pages. infoConsitencePadding copies each page's index into
 * the parameters that page holds, so each parameter records its owning page.
 */
package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Ex_DeviceMetadataInfo  implements Serializable{

	@Override
	public String toString() {
		return "DeviceMetadataInfo{" + ", parameters=" + parameters + '}';
	}
	
    Ex_DeviceTypeInfo deviceType;
    //所有的参数分页信息：
    List<Ex_DevicePageInfo> parameters=new ArrayList<Ex_DevicePageInfo>();

    

    public Ex_DeviceTypeInfo getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(Ex_DeviceTypeInfo deviceType) {
		this.deviceType = deviceType;
	}

	public List<Ex_DevicePageInfo> getParameters() {
		return parameters;
	}

	public void setParameters(List<Ex_DevicePageInfo> parameters) {
		this.parameters = parameters;
	}
    
    /*
    完成一致性填充：为每个DeviceParameterInfo设置所属分页的索引
    */
    public void infoConsitencePadding()
    {
        // Null pages are skipped, but each non-null page must return a non-null list. A page with
        // index 2 holding two parameters sets nParentPageIndex to 2 on both. That field is
        // transient, so this pass is needed again after deserialization.
        for(Ex_DevicePageInfo page : parameters)
        {
            if(page==null) continue;
            for(Ex_DeviceParameterInfo parameter : page.getParameters()){
                parameter.setnParentPageIndex(page.getIndex());
            }
        }
    }
  
}
