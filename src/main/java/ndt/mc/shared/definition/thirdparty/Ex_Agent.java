package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;

/**
 * Serializable record for one agent: id, IP, name, alarm and panel ports, and a timeout per
 * channel.
 */
public class Ex_Agent implements Serializable {

    private int agentId;

    private String agentIp;
    private String agentName;
    private int agnetAlarmPort;
    private int agnetPannelPort;

    /**
     * @return the agentId
     */
    public int getAgentId() {
        return agentId;
    }

    /**
     * @param agentId the agentId to set
     */
    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }

    /**
     * @return the agentIp
     */
    public String getAgentIp() {
        return agentIp;
    }

    /**
     * @param agentIp the agentIp to set
     */
    public void setAgentIp(String agentIp) {
        this.agentIp = agentIp;
    }

    /**
     * @return the agentName
     */
    public String getAgentName() {
        return agentName;
    }

    /**
     * @param agentName the agentName to set
     */
    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    /**
     * @return the agnetAlarmPort
     */
    public int getAgnetAlarmPort() {
        return agnetAlarmPort;
    }

    /**
     * @param agnetAlarmPort the agnetAlarmPort to set
     */
    public void setAgnetAlarmPort(int agnetAlarmPort) {
        this.agnetAlarmPort = agnetAlarmPort;
    }

    /**
     * @return the agnetPannelPort
     */
    public int getAgnetPannelPort() {
        return agnetPannelPort;
    }

    /**
     * @param agnetPannelPort the agnetPannelPort to set
     */
    public void setAgnetPannelPort(int agnetPannelPort) {
        this.agnetPannelPort = agnetPannelPort;
    }

    /**
     * Fields are separated by comma plus CRLF, so the text spans five lines. A null name or IP
     * prints as "null".
     */
    public String GetAgentDescription() {
        String strTemp = "名称:" + agentName + ",\r\n"
                + "ID:" + Long.toString(agentId) + ",\r\n"
                + "地址:" + agentIp + ",\r\n"
                + "报警端口:" + Integer.toString(agnetAlarmPort) + ",\r\n"
                + "命令端口:" + Integer.toString(agnetPannelPort);
        return strTemp;
    }
    
    // timeouts in milliseconds; setters ignore values below 500
    int nAlarmChannelTimeout = 2000;    
    int nCommandChannelTimeout = 3000;

    /**
     * @return the nAlarmChannelTimeout
     */
    public int getnAlarmChannelTimeout() {
        return nAlarmChannelTimeout;
    }

    /**
     * @param nAlarmChannelTimeout the nAlarmChannelTimeout to set
     */
    public void setnAlarmChannelTimeout(int nAlarmChannelTimeout) {
        // A rejected value is dropped silently and the old timeout stays. For example, setting 300
        // keeps the default 2000.
        if (nAlarmChannelTimeout >= 500) {
            this.nAlarmChannelTimeout = nAlarmChannelTimeout;
        }
    }

    /**
     * @return the nCommandChannelTimeout
     */
    public int getnCommandChannelTimeout() {
        return nCommandChannelTimeout;
    }

    /**
     * @param nCommandChannelTimeout the nCommandChannelTimeout to set
     */
    public void setnCommandChannelTimeout(int nCommandChannelTimeout) {
        // Same 500 ms floor as the alarm timeout. For example, setting 499 leaves 3000 in place.
        if (nCommandChannelTimeout >= 500) {
            this.nCommandChannelTimeout = nCommandChannelTimeout;
        }
    }
}
