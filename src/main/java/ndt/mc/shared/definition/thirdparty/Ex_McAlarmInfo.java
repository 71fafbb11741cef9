/*
 * Holds one alarm occurrence: warning ID, time, source device and server app IDs, plus an original
 * and an overridable level and description. Setting the original level or description also resets
 * its overridden copy, so overrides must be applied after the originals. toString and
 * getOccuredDateDescription format the time with the per-thread formatter.
 */
package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Ex_McAlarmInfo implements Serializable {
    /**
     * One formatter per thread, shared by all instances, as SimpleDateFormat is not thread-safe. As
     * a static field it is not serialized. Milliseconds follow a colon rather than a dot.
     */
    static ThreadLocal<SimpleDateFormat> sdf = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        }
    };

    public long getSourceDeviceID() {
        return sourceDeviceID;
    }

    public void setSourceDeviceID(long sourceDeviceID) {
        this.sourceDeviceID = sourceDeviceID;
    }
    /**
     * Zero until set; toString prints it only when occuredDate is non-null.
     */
    long sourceDeviceID = 0;

    @Override
    public String toString() {
        if (occuredDate != null) {
            // Prints the original level and description, not the overridden ones.
            return "nWarnID=" + nWarnID + ", occuredDate=" + sdf.get().format(occuredDate) + ", nLevel=" + nOriginalLevel + ", AlarmDescription=" + OriginalAlarmDescription + ", source=" + sourceDeviceID;
        } else {
            if (occuredDate != null) {
                return "nWarnID=" + nWarnID + ", occuredDate=" + sdf.get().format(occuredDate) + ", nLevel=" + nOriginalLevel + ", AlarmDescription=" + OriginalAlarmDescription + ", source=--";
            } else {
                // With no date both the time and the source are printed as --.
                return "nWarnID=" + nWarnID + ", occuredDate=--, nLevel=" + nOriginalLevel + ", AlarmDescription=" + OriginalAlarmDescription + ", source=--";
            }
        }
    }
    Date occuredDate;

    public Date getOccuredDate() {
        return occuredDate;
    }

    public String getOccuredDateDescription() {
        // Unlike toString, this expects occuredDate to be non-null.
        return sdf.get().format(occuredDate);
    }

    public void setOccuredDate(Date occuredDate) {
        this.occuredDate = occuredDate;
    }
    String OriginalAlarmDescription;
    int nOriginalLevel;
    int nWarnID;

    public String getOriginalAlarmDescription() {
        return OriginalAlarmDescription;
    }

    public void setOriginalAlarmDescription(String OriginalAlarmDescription) {
        this.OriginalAlarmDescription = OriginalAlarmDescription;
        // Resets the override, so calling this after setOverriddenAlarmDescription discards that
        // override.
        this.OverriddenAlarmDescription = OriginalAlarmDescription;
    }

    public int getnOriginalLevel() {
        return nOriginalLevel;
    }

    public void setnOriginalLevel(int nOriginalLevel) {
        this.nOriginalLevel = nOriginalLevel;
        // Same reset as for the description: calling this after setnOverriddenLevel discards the
        // overridden level.
        this.nOverriddenLevel = nOriginalLevel;
    }

    public int getnWarnID() {
        return nWarnID;
    }

    public void setnWarnID(int nWarnID) {
        this.nWarnID = nWarnID;
    }
    int nOverriddenLevel;
    String OverriddenAlarmDescription;

    public int getnOverriddenLevel() {
        return nOverriddenLevel;
    }

    public void setnOverriddenLevel(int nOverriddenLevel) {
        this.nOverriddenLevel = nOverriddenLevel;
    }

    public String getOverriddenAlarmDescription() {
        return OverriddenAlarmDescription;
    }

    public void setOverriddenAlarmDescription(String OverriddenAlarmDescription) {
        this.OverriddenAlarmDescription = OverriddenAlarmDescription;
    }
    /**
     * Defaults to 0; AppInstanceID has no initializer and so also starts at 0.
     */
    long nSourceServerAppID = 0;

    public long getnSourceServerAppID() {
        return nSourceServerAppID;
    }

    public void setnSourceServerAppID(long nSourceServerAppID) {
        this.nSourceServerAppID = nSourceServerAppID;
    }
    long AppInstanceID;

    public long getAppInstanceID() {
        return AppInstanceID;
    }

    public void setAppInstanceID(long AppInstanceID) {
        this.AppInstanceID = AppInstanceID;
    }
}
