/*
 * Plain serializable record describing the sampling of one device parameter: device, page and
 * parameter IDs, interval, start, sample count, a file name, a task ID and an optional
 * value-convertor configuration. It holds no logic; every accessor reads or writes one field.
 */
package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;

public class Ex_McDeviceParameterSamplingRecordInfo implements Serializable {

    public long getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(long deviceID) {
        this.deviceID = deviceID;
    }
    long deviceID;

    public long getnSamplingInterval() {
        return nSamplingInterval;
    }

    public void setnSamplingInterval(long nSamplingInterval) {
        this.nSamplingInterval = nSamplingInterval;
    }
    long nSamplingInterval;

    public long getPageID() {
        return pageID;
    }

    public void setPageID(long pageID) {
        this.pageID = pageID;
    }
    long pageID;

    public long getParameterID() {
        return parameterID;
    }

    public void setParameterID(long parameterID) {
        this.parameterID = parameterID;
    }
    long parameterID;

    public String getRrdFileName() {
        return rrdFileName;
    }

    public void setRrdFileName(String rrdFileName) {
        this.rrdFileName = rrdFileName;
    }
    String rrdFileName;

    public int getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }
    int sampleCount;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }
    /**
     * Starts at 0, like every other numeric field here that has no initializer.
     */
    long start = 0;

    public String getTaskInfoID() {
        return taskInfoID;
    }

    public void setTaskInfoID(String taskInfoID) {
        this.taskInfoID = taskInfoID;
    }
    String taskInfoID;

    public Ex_NdtParameterValueConvertorConfigInfo getParameterValueConvertorConfigInfo()
	{
		return parameterValueConvertorConfigInfo;
	}

	public void setParameterValueConvertorConfigInfo(
			Ex_NdtParameterValueConvertorConfigInfo parameterValueConvertorConfigInfo) 
	{
		this.parameterValueConvertorConfigInfo = parameterValueConvertorConfigInfo;
	}

	/**
	 * Serialized with the record, but the convertor's own targetParameter is transient, so after
	 * deserialization that link is null and the convertor's isValide checks only its read
	 * expression.
	 */
	Ex_NdtParameterValueConvertorConfigInfo parameterValueConvertorConfigInfo;
}
