package ndt.mc.android.client.shared.definition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ndt.mc.shared.definition.thirdparty.Ex_AlarmInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceMonitorViewInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DevicePageInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceParameterInfo;
import ndt.mc.shared.definition.thirdparty.Ex_McAlarmInfo;
import ndt.mc.shared.definition.thirdparty.Ex_McResourcesInfo;
import ndt.mc.shared.definition.thirdparty.device.access.Ex_DeviceAlarmCount;
import ndt.mc.shared.definition.thirdparty.device.access.Ex_DeviceParameterValueInfo;
import ndt.mc.shared.definition.thirdparty.device.access.Ex_ParameterReadResponse;
import ndt.mc.shared.definition.thirdparty.device.access.Ex_ParameterWriteResponse;
import ndt.mc.shared.definition.thirdparty.device.access.Ex_WarnStatInfoOfDevice;

/**
 * 定义远程接口
 *
 */
public interface I_NdtMcAndroidRemoteApi {
	/**
	 * 获取报警信息
	 */
	public ArrayList<Ex_McAlarmInfo> getAlarms(long appId);
	/**
	 * Every method here is a remote call made through the Hessian proxy. It blocks until the
	 * server replies, so it must run off the Android main thread, as GetResourcesService does on
	 * its worker thread. Unlike getAlarms, this call takes no appId.
	 */
	public ArrayList<Ex_McAlarmInfo> getAllAlarms();
	/**
	 * Takes no arguments, like getAllAlarms above.
	 */
	public ArrayList<Ex_DeviceInfo> getAllDevicess();
	
	/*以字节数据下载/上传资源*/
	public byte[] downloadResourcesInCompatibleMode();
	/**
	 * Takes the byte-array form used by downloadResourcesInCompatibleMode; import_page is passed
	 * to the server unchanged.
	 */
	public boolean uploadResourcesInCompatibleMode(byte[] zip, boolean import_page);
	
	/*是否启用Mc内置Web服务器的设备访问写入;当前McResources的HashCode*/
	public boolean isEnableEmbededWebServerDeviceAccessWriting();
	/**
	 * Returns only the hash code the server reports for its current McResources, not the resources
	 * themselves.
	 */
	public int getnCurrentMcResourcesHashCode();
	
	/*获取当前Mc运行所必须的数据*/
	public Ex_McResourcesInfo downloadResources();
	
	
	/*Android客户端注册接口*/
	public boolean registerClient(long appId,ArrayList<String> localIps,int localUdpBindingPort, long heartBeatInterval);
	/*Android客户端注销接口*/
	public boolean unRegisterClient(long appId);
	/*是否启动了从设备到Android客户端的心跳包接收监听服务*/
	public boolean isEnableUdpClientHeartbeatReceivingServer();
	/**
	 * Read this port together with isEnableUdpClientHeartbeatReceivingServer above.
	 */
	public int getnUdpClientHeartbeatReceivingServerPort();
	
	/**
	 * The query methods below include several overloads with the same name. Hessian picks the
	 * server method by name unless overload support is turned on in the proxy factory, so that
	 * setting must stay on to call them.
	 */
	public List<Ex_AlarmInfo> AlarmRecordsQUery(Date startTime,Date endTime); 
	
	/**
	 * @param startTime 查询开始时间
	 * @param endTime 查询结束时间
	 * 查询所有的报警信息。
	 */

	public List<Ex_AlarmInfo> FacadeAlarmRecordsQUery(Date startTime,
			Date endTime) throws Exception;

	/**
	 * @param startTime 查询开始时间
	 * @param endTime 查询结束时间
	 * @param deviceUid 设备UID
	 * 根据startTime,endTime 和 deviceUid条件查询报警信息。
	 */
	public List<Ex_AlarmInfo> FacadeAlarmRecordsQUery(Date startTime,
			Date endTime, long deviceUid) throws Exception;

	/**
	 * @param startTime 查询开始时间
	 * @param endTime 查询结束时间
	 * @param alarmLevels 设备报警等级列表
	 * 根据startTime,endTime 和 alarmLevelList条件查询报警信息。
	 */
	public List<Ex_AlarmInfo> FacadeAlarmRecordsQUery(Date startTime,
			Date endTime, List<Integer> alarmLevels) throws Exception;

	/**
	 * @param startTime 查询开始时间
	 * @param endTime 查询结束时间
	 * 查询设备的报警总次数
	 */
	public List<Ex_DeviceAlarmCount> FacadegetAlarmCountBewteen(Date startTime,
			Date endTime) throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @param alarmType
	 */
	public List<Ex_DeviceAlarmCount> FacadegetAlarmCountBewteen(Date startTime,
			Date endTime, int alarmType) throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @param deviceName
	 * @return 根据startTime,endTime 和 deviceName条件查询报警信息。
	 */
	public List<Ex_AlarmInfo> FacadeAlarmRecordsQUery(Date startTime,
			Date endTime, String deviceName) throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @param deviceName
	 * @param alarmLevel
	 * @return 根据startTime,endTime 和 deviceName 、报警级别 AlarmLevel条件查询报警信息。
	 */
	public List<Ex_AlarmInfo> FacadeAlarmRecordsQUeryByAlarmLevel(
			Date startTime, Date endTime, String deviceName, Integer alarmLevel)
			throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @param alarmLevel
	 * @return 根据startTime,endTime 和 报警级别 AlarmLevel条件查询报警信息。
	 */
	public List<Ex_AlarmInfo> FacadeAlarmRecordsQUeryByAlarmLevel(
			Date startTime, Date endTime, Integer alarmLevel) throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @param alarmLevels 设备报警等级列表
	 * @param alarmLevel
	 * @return 根据startTime,endTIme,alarmLevelsList和 报警级别 AlarmLevel条件查询报警信息。
	 */
	public List<Ex_AlarmInfo> FacadeAlarmRecordsQUeryByAlarmLevel(
			Date startTime, Date endTime, List<Integer> alarmLevels,
			Integer alarmLevel) throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @return 根据startTime,endTime 条件查询报警信息。
	 */
	public List<Ex_AlarmInfo> FacadeAlarmRecordsQUeryByAlarmdescription(
			Date startTime, Date endTime) throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @param alarmDescription 报警描述
	 * @param deviceName 设备名称关键字
	 * @return 根据startTime,endTime 和deviceName 、报警关键字 alarmDescription条件查询报警信息。
	 */
	public List<Ex_AlarmInfo> FacadeAlarmRecordsQUeryByAlarmdescription(
			Date startTime, Date endTime, String alarmDescription,
			String deviceName) throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @param alarmDescription 报警描述
	 * @return 根据startTime,endTime 和 报警关键字 alarmDescription条件查询报警信息。
	 */
	public List<Ex_AlarmInfo> FacadeAlarmRecordsQUeryByAlarmdescription(
			Date startTime, Date endTime, String alarmDescription)
			throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @param alarmLevels 设备报警等级列表
	 * @param alarmdescription 报警描述
	 * @return 根据startTime,endTime 、alarmDescription和alarmLevelsList对StatInfo.status字段的值 条件查询报警信息。
	 */
	public List<Ex_AlarmInfo> FacadeAlarmRecordsQUeryByAlarmdescription(
			Date startTime, Date endTime, List<Integer> alarmLevels,
			String alarmdescription) throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @return 查询系统每天报警数据加总情况，用于统计报警。
	 */
	public List<Ex_WarnStatInfoOfDevice> FacadeAlarmRecordsStatistic(
			Date startTime, Date endTime) throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @param alarmLevels 设备报警等级列表
	 * @return 根据startTime,endTime 和 alarmLevels条件分页查询报警信息。
	 */
	public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUery(Date startTime,
			Date endTime, List<Integer> alarmLevels, int pageIndex, int pageSize)
			throws Exception;

	/**
	 * @param startTime 查询开始时间
	 * @param endTime 查询结束时间
	 * @param pageIndex 分页显示的当前页
	 * @param pageSize 分页显示当前页的信息数量
	 * 查询所有的报警信息。
	 */
	public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUery(Date startTime,
			Date endTime, int pageIndex, int pageSize) throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @param deviceUid 设备UID
	 * @return 根据startTime,endTime 和 deviceUid条件分页查询报警信息。
	 */
	public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUery(Date startTime,
			Date endTime, long deviceUid, int pageIndex, int pageSize)
			throws Exception;
	
	/**
	 * @param startTime
	 * @param endTime
	 * @param deviceName
	 * @return 根据startTime,endTime 和 deviceName条件查询报警信息。
	 */
	public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUery(Date startTime,
			Date endTime, String deviceName, int pageIndex, int pageSize)
			throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @param deviceName
	 * @param alarmLevel
	 * @return 根据startTime,endTime 和 deviceName 、报警级别 AlarmLevel条件查询报警信息。
	 */
	public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUeryByAlarmLevel(
			Date startTime, Date endTime, String deviceName, Integer alarmLevel,
			int pageIndex, int pageSize) throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @param alarmLevel
	 * @return 根据startTime,endTime 和 报警级别 AlarmLevel条件查询报警信息。
	 */
	public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUeryByAlarmLevel(
			Date startTime, Date endTime, Integer alarmLevel, int pageIndex,
			int pageSize) throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @param alarmLevels
	 * @param alarmLevel
	 * @return 根据startTime,endTIme,alarmLevelsList和 报警级别 AlarmLevel条件查询报警信息。
	 */
	public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUeryByAlarmLevel(
			Date startTime, Date endTime, List<Integer> alarmLevels,
			Integer alarmLevel, int pageIndex, int pageSize) throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @return 根据startTime,endTime 条件分页查询报警信息。
	 */
	public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUeryByAlarmdescription(
			Date startTime, Date endTime, int pageIndex, int pageSize)
			throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @param alarmDescription 报警描述
	 * @param deviceName 设备名称关键字
	 * @return 根据startTime,endTime 和deviceName 、报警关键字 alarmDescription条件查询报警信息。
	 */
	public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUeryByAlarmdescription(
			Date startTime, Date endTime, String alarmDescription,
			String deviceName, int pageIndex, int pageSize) throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @param alarmDescription 报警描述
	 * @return 根据startTime,endTime 和 报警关键字 alarmDescription条件查询报警信息。
	 */
	public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUeryByAlarmdescription(
			Date startTime, Date endTime, String alarmDescription,
			int pageIndex, int pageSize) throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @param alarmLevels 设备等级列表
	 * @param alarmdescription 报警描述
	 * @return 根据startTime,endTime 、alarmDescription和alarmLevelsList对StatInfo.status字段的值 条件查询报警信息。
	 */
	public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUeryByAlarmdescription(
			Date startTime, Date endTime, List<Integer> alarmLevels,
			String alarmdescription, int pageIndex, int pageSize)
			throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @return 分页查询设备的报警总次数
	 */
	public List<Ex_DeviceAlarmCount> PartFacadegetAlarmCountBewteen(
			Date startTime, Date endTime, int pageIndex, int pageSize)
			throws Exception;
	
	/**
	 * @param startTime
	 * @param endTime
	 * @param alarmType
	 * @return 根据startTime,endTime 和 alarmType条件分页查询设备的报警总次数
	 */
	public List<Ex_DeviceAlarmCount> PartFacadegetAlarmCountBewteen(
			Date startTime, Date endTime, int alarmType, int pageIndex,
			int pageSize) throws Exception;

	/**
	 * @param startTime
	 * @param endTime
	 * @return 分页查询系统每天报警数据加总情况
	 */
	public List<Ex_WarnStatInfoOfDevice> PartFacadeAlarmRecordsStatistic(
			Date startTime, Date endTime, int pageIndex, int pageSize)
			throws Exception;

	
	/**
	 * @param templateName 模板名称
	 * @param templateType 模板类型
	 * @param reportFormatType 文件格式
	 * @param startTime
	 * @param endTime
	 * @return 根据模板名称、类型、查询起止时间打印系统报警内容
	 */
	public byte[] PrintReport(String templateName, int templateType,
			int reportFormatType, Date startTime, Date endTime);
	
	/**
	 * @param Ex_DeviceMonitorViewInfo
	 * @param appId
	 * @return boolean
	 */
	public boolean RegisterDeviceParameterSampling(Ex_DeviceMonitorViewInfo Ex_DeviceMonitorViewInfo,long appId);
	

	/**
	 * Counterpart of RegisterDeviceParameterSampling; it takes the same view info and appId
	 * arguments.
	 */
	public boolean UnregisterDeviceParameterSampling(Ex_DeviceMonitorViewInfo Ex_DeviceMonitorViewInfo,long appId);

	/**
	 * @param device_uid 设备UID
	 * @return 刷新设备参数
	 */
	public List<Ex_ParameterReadResponse> RefreshParameters(long device_uid,Ex_DevicePageInfo singleViewInfoTreeRoot);
	
	/**
	 * @param device_uid
	 * @param parameterInfo
	 * @return 刷新设备参数
	 */
	public Ex_ParameterReadResponse RefreshParameter(long device_uid,Ex_DeviceParameterInfo parameterInfo);
	
	/**
	 * Like the other methods with no throws clause, a failure here reaches the caller as an
	 * unchecked HessianRuntimeException. The services in this package catch that before the
	 * general Exception.
	 */
	public Ex_ParameterWriteResponse SetParameter(long device_uid,Ex_DeviceParameterInfo parameterInfo,Ex_DeviceParameterValueInfo parameterValue);
}
