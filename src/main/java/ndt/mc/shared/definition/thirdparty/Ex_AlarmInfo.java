package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable alarm record. Every field is a wrapper type or a Date, so a fresh instance has all
 * fields null. Callers must null-check before unboxing the level, ids or cancel flag.
 */
public class Ex_AlarmInfo implements Serializable {

    private String alarmdescription;
    private Integer alarmlevel;
    private Integer warnid;
    /**
     * The date getters and setters store and return the same Date object. Mutating it elsewhere
     * changes this record.
     */
    private Date occureddate;
    private Date releasedate;
    private Integer deviceid;
    private Boolean iscanceled;
    
    public Ex_AlarmInfo() {
    }

    /**
     * @return the alarmdescription
     */
    public String getAlarmdescription() {
        return alarmdescription;
    }

    /**
     * @param alarmdescription the alarmdescription to set
     */
    public void setAlarmdescription(String alarmdescription) {
        this.alarmdescription = alarmdescription;
    }

    /**
     * @return the alarmlevel
     */
    public Integer getAlarmlevel() {
        return alarmlevel;
    }

    /**
     * @param alarmlevel the alarmlevel to set
     */
    public void setAlarmlevel(Integer alarmlevel) {
        this.alarmlevel = alarmlevel;
    }

    /**
     * @return the warnid
     */
    public Integer getWarnid() {
        return warnid;
    }

    /**
     * @param warnid the warnid to set
     */
    public void setWarnid(Integer warnid) {
        this.warnid = warnid;
    }

    /**
     * @return the occureddate
     */
    public Date getOccureddate() {
        return occureddate;
    }

    /**
     * @param occureddate the occureddate to set
     */
    public void setOccureddate(Date occureddate) {
        this.occureddate = occureddate;
    }

    /**
     * @return the releasedate
     */
    public Date getReleasedate() {
        return releasedate;
    }

    /**
     * @param releasedate the releasedate to set
     */
    public void setReleasedate(Date releasedate) {
        this.releasedate = releasedate;
    }

    /**
     * @return the deviceid
     */
    public Integer getDeviceid() {
        return deviceid;
    }

    /**
     * @param deviceid the deviceid to set
     */
    public void setDeviceid(Integer deviceid) {
        this.deviceid = deviceid;
    }

    /**
     * @return the iscanceled
     */
    public Boolean getIscanceled() {
        return iscanceled;
    }

    /**
     * @param iscanceled the iscanceled to set
     */
    public void setIscanceled(Boolean iscanceled) {
        this.iscanceled = iscanceled;
    }

    
}
